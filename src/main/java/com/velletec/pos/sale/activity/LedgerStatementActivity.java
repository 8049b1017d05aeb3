/*
 * Shows one ledger's statement for a chosen date range, with opening, period and closing totals,
 * and lets the user print it, share it as a PDF or open a single voucher. onCreate wires the
 * views, empties the local LedgerStatementMaster table and sets both dates to today. onResume, a
 * swipe or a picked date calls requestLedgerStatements, which fetches rows on a single background
 * thread, stores them in the local table and the totals in static fields, then returns to the main
 * thread where searchTrasactions re-reads the table. All screen state is static, so the nested
 * DatePickerFragment, the executor task and print/share all read and write the same fields.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LedgerStatementAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;
import com.velletec.pos.sale.sharepdf.CreateLedgerSatetmentReportPDF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click, refresh, long-press and item-click listener, so every handler below runs
 * on the main thread except the body of doGetLedgerStatementMaster.
 */
public class LedgerStatementActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LedgerStatementAdapter.OnLedgerStatementListner, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Static so the static DatePickerFragment can write the picked date back into this label.
     */
    static TextView btnFromDate;

    static TextView btnToDate;

    private static View btnPrint;

    private static View btnShare;

    static EditText etSearch;

    private static SwipeRefreshLayout swipeRefresh;

    private static ListView listView;

    private static TextView tvOpeingDrAmount;

    private static TextView tvOpeningCrAmount;

    private static TextView tvCurrentDrAmount;

    private static TextView tvCurrentCrAmount;

    private static TextView tvClosingDrAmount;

    private static TextView tvClosingCrAmount;

    /**
     * Both bounds are "year-MM-dd" strings with zero-padded month and day, the form SQLite date()
     * yields, so the text comparisons in searchTrasactions order correctly.
     */
    private static String fromDate;

    private static String toDate;

    /**
     * Cursor from the latest search; createLSReportemail reuses it, so a shared PDF holds exactly
     * the rows on screen, search filter included.
     */
    private static Cursor crMaster;

    /**
     * Sign carries the side: a negative value is shown as a positive amount in the Dr column, a
     * positive one in the Cr column.
     */
    private static double openingBalance;

    private static double currentBalance;

    private static double closingBalance;

    private static double crTotal;

    private static double drTotal;

    private static ApplicationPermissions permissions;

    private static LedgerStatementAdapter adapter;

    /**
     * Ledger id from the launching intent, 0 when the extra is absent; sent to the server and to
     * the printer screens.
     */
    private static int LID = 0;

    private static String LNAME = "";

    /**
     * Set to 1 or 2 in onClick before the picker opens; onDateSet reads it to decide which bound
     * to replace.
     */
    private static int dateSelectionFlag;

    /**
     * Number of decimals for amounts, spliced into the format string, e.g. 3 gives "%.3f".
     */
    private static int currencyNOD = 2;

    /**
     * One worker thread, so overlapping refreshes run one after another instead of writing the
     * table at the same time.
     */
    private static final ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mpos_ledger_statement);

        // The shared database handles must be assigned before the delete below and before any
        // query.
        BaseActivity.db = MRApplication.db;

        BaseActivity.dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();

        // Read once per onCreate; the background task and UI posts reuse this value.
        currencyNOD = BaseActivity.dbUtils.getCurrencyDecimals();

        LID = getIntent().getIntExtra("LID", 0);

        LNAME = getIntent().getStringExtra("LNAME");

        getSupportActionBar().setTitle(LNAME);

        // Emptied at start so rows left from another ledger never show before the first fetch
        // returns.
        BaseActivity.db.delete("LedgerStatementMaster", null, null);

        btnFromDate = (TextView) findViewById(R.id.etFromDate);

        btnToDate = (TextView) findViewById(R.id.etToDate);

        listView = (ListView) findViewById(R.id.listView);

        btnPrint = findViewById(R.id.btnPrint);

        btnShare = findViewById(R.id.btnShare);

        etSearch = (EditText) findViewById(R.id.etSearch);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        tvOpeingDrAmount = (TextView) findViewById(R.id.tvOpeingDrAmount);

        tvOpeningCrAmount = (TextView) findViewById(R.id.tvOpeningCrAmount);

        tvCurrentDrAmount = (TextView) findViewById(R.id.tvCurrentDrAmount);

        tvCurrentCrAmount = (TextView) findViewById(R.id.tvCurrentCrAmount);

        tvClosingDrAmount = (TextView) findViewById(R.id.tvClosingDrAmount);

        tvClosingCrAmount = (TextView) findViewById(R.id.tvClosingCrAmount);

        // Needs btnFromDate and btnToDate already found, since it writes today's date into them.
        setDates();

        btnFromDate.setOnClickListener(this);

        btnToDate.setOnClickListener(this);

        listView.setOnItemLongClickListener(this);

        btnPrint.setOnClickListener(this);

        btnShare.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);

        // Opening voucher details is gated by the LSD feature flag; without it, taps on rows do
        // nothing.
        if (permissions.LSD == 1) {
            listView.setOnItemClickListener(this);
        }

        // Each edit re-queries only the local table, so searching works on already fetched rows
        // without a network call.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                searchTrasactions();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next instance builds a fresh adapter for its own ListView, because
        // searchTrasactions reuses any non-null adapter.
        adapter = null;
    }

    /**
     * Runs the request synchronously via call.execute(), so it must be called off the main thread.
     * Returns the statement rows, or null on an unsuccessful HTTP status, empty body, server
     * failure flag or IOException.
     */
    private static ArrayList<Object> doGetLedgerStatementMaster() {

        APIRequest request = new APIRequest("");

        request.put("type", "Android_MPOS_GetLedgerStatementMasterNew1");

        request.put("customerId", BaseActivity.dbUtils.getCustomerId());

        request.put("companyId", BaseActivity.dbUtils.getCompanyId());

        request.put("LedgerId", String.valueOf(LID));

        request.put("FromDate", fromDate);

        request.put("ToDate", toDate);

        Call<APIResponse> call = MRApplication.api.apiCommonRequest(BaseActivity.dbUtils.getCustomerUrl(), request);

        try {

            Response<APIResponse> response = call.execute();

            if (response.isSuccessful()) {

                if (response.body() != null) {

                    if (response.body().d.isSuccess()) {

                        // DATA is read as two result sets: index 0 holds the statement rows, index
                        // 1 the totals row.
                        ArrayList<Object> arrayBag = response.body().d.DATA.get(0);

                        ArrayList<Object> arrayBag1 = response.body().d.DATA.get(1);

                        if (arrayBag != null && arrayBag.size() > 0) {

                            // Deleted only when new rows arrived; an empty first result set leaves
                            // earlier rows in the table.
                            BaseActivity.db.delete("LedgerStatementMaster", null, null);

                            ContentValues values = new ContentValues();

                            LinkedTreeMap row;

                            for (int i = 0; i < arrayBag.size(); i++) {
                                row = (LinkedTreeMap) arrayBag.get(i);
                                if (row != null && row.size() > 0) {
                                    // One ContentValues is reused, so it is cleared per row to
                                    // keep keys from the previous row out of the insert.
                                    values.clear();
                                    for (Object key : row.keySet()) {
                                        // Each JSON key becomes a column name and each value is
                                        // stored as trimmed text; a null value is stored as an
                                        // empty string.
                                        values.put(key.toString().trim(), row.get(key) == null ? "" : row.get(key).toString().trim());
                                    }

                                    // Inserting Row
                                    BaseActivity.db.insert("LedgerStatementMaster", null, values);
                                }
                            }
                        }

                        if (arrayBag1 != null && arrayBag1.size() > 0) {

                            LinkedTreeMap row;

                            for (int i = 0; i < arrayBag1.size(); i++) {
                                row = (LinkedTreeMap) arrayBag1.get(i);
                                if (row != null && row.size() > 0) {

                                    // A missing key or non-numeric text throws a RuntimeException
                                    // here, which getLedgerStatementMaster catches so the spinner
                                    // still stops.
                                    openingBalance = Double.parseDouble(row.get("OpeningBalance").toString());

                                    currentBalance = Double.parseDouble(row.get("CurrentTotal").toString());

                                    closingBalance = Double.parseDouble(row.get("ClosingBalance").toString());

                                    crTotal = Double.parseDouble(row.get("CrTotal").toString());

                                    drTotal = Double.parseDouble(row.get("DrTotal").toString());

                                    // Posted to the main looper because this code runs on the
                                    // executor thread; the lambda reads the static totals when it
                                    // runs, not when posted.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        // Example with currencyNOD 2: openingBalance -150.5 shows
                                        // "150.50" under Dr and blanks Cr; 80 shows "80.00" under
                                        // Cr and blanks Dr.
                                        if (openingBalance < 0) {
                                            tvOpeingDrAmount.setText(String.format("%." + currencyNOD + "f", (openingBalance * -1.0d)));
                                            tvOpeningCrAmount.setText("");
                                        } else {
                                            tvOpeningCrAmount.setText(String.format("%." + currencyNOD + "f", (openingBalance)));
                                            tvOpeingDrAmount.setText("");
                                        }

                                        // Period debit and credit totals are shown as sent, unlike
                                        // the opening and closing values which are split by sign.
                                        tvCurrentDrAmount.setText(String.format("%." + currencyNOD + "f", (drTotal)));
                                        tvCurrentCrAmount.setText(String.format("%." + currencyNOD + "f", (crTotal)));

                                        if (closingBalance < 0) {
                                            tvClosingDrAmount.setText(String.format("%." + currencyNOD + "f", (closingBalance * -1.0d)));
                                            tvClosingCrAmount.setText("");
                                        } else {
                                            tvClosingCrAmount.setText(String.format("%." + currencyNOD + "f", (closingBalance)));
                                            tvClosingDrAmount.setText("");
                                        }
                                    });

                                }
                            }
                        }

                        // Returned even when empty, so callers can tell a success with no rows
                        // from a failure, which yields null.
                        return arrayBag;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Submits the fetch to the shared single-thread executor and hands the result back to the main
     * thread through a main-looper Handler.
     */
    private static void getLedgerStatementMaster() {

        ExecutorService executor = fetchExecutor;

        Handler handler = new Handler(Looper.getMainLooper());

        executor.submit(() -> {

            ArrayList<Object> result = null;

            try {
                // RuntimeException, such as a parse failure, is caught so the post below still
                // runs with a null result.
                result = doGetLedgerStatementMaster();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            final ArrayList<Object> response = result;

            // The post-execute step always runs on the main thread because it touches views.
            handler.post(() -> onGetLedgerStatementMasterPostExecute(response));

        });

    }

    /**
     * The response argument is ignored; the list is rebuilt from the table so the current dates
     * and search text apply.
     */
    private static void onGetLedgerStatementMasterPostExecute(final ArrayList<Object> response) {

        swipeRefresh.setRefreshing(false);

        searchTrasactions();

    }

    /**
     * Picks a printer screen from the device server id; which ids are accepted depends on whether
     * the printer flag reads "Yes". Both branches send the same report extras, including the
     * totals from the last fetch.
     */
    private void printData() {

        if (BaseActivity.dbUtils.getPrinterEnabled().equals("Yes")) {
            String printerType = BaseActivity.dbUtils.getDeviceServerId();

            Intent in = null;

            // Ids not listed leave the intent null, which ends in the "Printer Not Configured"
            // toast.
            switch (printerType) {
                case "1"://TMP20

                    in = new Intent(this, PrinterEpsonTMP20Activity.class);

                    break;

                case "2"://TMP80

                    in = new Intent(this, PrinterEpsonTMP80Activity.class);

                    break;

                case "3"://iprint marvel

                    in = new Intent(this, BluetoothChat.class);

                    break;
                case "4"://imin
                case "5"://imin

                    in = new Intent(this, PrintSOSunmiActivity.class);

                    break;
                case "6"://sunmi
                    in = new Intent(this, PrintSOSunmi.class);
                    break;
                case "7"://sunmi 80mm

                    in = new Intent(this, PrintSOSunmi80mm.class);

                    break;

                case "8"://sunmi with mac address
                case "9":

                    in = new Intent(this, PrintSOSunmiActivity.class);

                    break;

                case "19"://gprinter

                    in = new Intent(this, GprinterActivity.class);

                    break;

                case "10"://sunmi with mac address

                    in = new Intent(this, PrintSOSunmi80Activity.class);

                    break;

                case "11"://ngx 2 inch

                    in = new Intent(this, PrinterNgx2InchActivity.class);

                    break;

                case "12"://ngx 3 inch

                    in = new Intent(this, PrinterNgx3InchActivity.class);

                    break;

                case "13"://TVS 58mm

                    in = new Intent(this, PrinterTVS58Activity.class);

                    break;

                case "14"://TVS 80mm

                    in = new Intent(this, PrinterTVS58Activity.class);

                    break;

                case "16"://sewoo 4 inch

                    in = new Intent(this, PrinterSewoo3InchActivity.class);

                    break;

                case "17"://bixolon 4 inch

                    in = new Intent(this, PrinterSewoo3InchActivity.class);

                    break;

                case "20"://BPOS BT80

                    in = new Intent(this, PrinterBPOSBT80Activity.class);

                    break;

                case "22"://Rugtek

                    in = new Intent(this, PrinterBP02Activity.class);

                    break;

                case "25"://Rugtek

                    in = new Intent(this, PrinterRP82Activity.class);

                    break;

                case "27"://Thermal Printer

                    in = new Intent(this, ThermalPrinterActivity.class);

                    break;

            }

            if (in != null) {

                // TYPE "LSREPORT" with these extras tells the printer screen what to print; the
                // date range and totals match what is on screen.
                in.putExtra("TYPE", "LSREPORT");

                in.putExtra("ID", 0);

                in.putExtra("FROM", "");

                in.putExtra("FROMDATE", fromDate);

                in.putExtra("TODATE", toDate);

                in.putExtra("FILTER", "");

                in.putExtra("XREQUEST", 0);

                in.putExtra("LID", LID);

                in.putExtra("LNAME", LNAME);

                in.putExtra("OPENINGBAL", openingBalance);

                in.putExtra("CURRENTBAL", currentBalance);

                in.putExtra("CLOSINGBAL", closingBalance);

                in.putExtra("CRTOTAL", crTotal);

                in.putExtra("DRTOTAL", drTotal);

                startActivity(in);
            } else {
                Utils.showToast("Printer Not Configured", 1);
            }
        } else {
            // With the printer flag not "Yes", only ids 15, 18 and 23 open a print screen.
            String printerType = BaseActivity.dbUtils.getDeviceServerId();

            Intent in = null;

            switch (printerType) {
                case "15"://smartpos

                    in = new Intent(this, PrintSOSunmiActivity.class);

                    break;

                case "18"://regular printer

                    in = new Intent(this, PrintDocumentActivity.class);

                    break;

                case "23"://Rugtek

                    in = new Intent(this, PrinterRP82Activity.class);

                    break;

            }

            if (in != null) {

                in.putExtra("TYPE", "LSREPORT");

                in.putExtra("ID", 0);

                in.putExtra("FROM", "");

                in.putExtra("FROMDATE", fromDate);

                in.putExtra("TODATE", toDate);

                in.putExtra("FILTER", "");

                in.putExtra("XREQUEST", 0);

                in.putExtra("LID", LID);

                in.putExtra("LNAME", LNAME);

                in.putExtra("OPENINGBAL", openingBalance);

                in.putExtra("CURRENTBAL", currentBalance);

                in.putExtra("CLOSINGBAL", closingBalance);

                in.putExtra("CRTOTAL", crTotal);

                in.putExtra("DRTOTAL", drTotal);

                startActivity(in);
            } else {
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the PDF through CreateLedgerSatetmentReportPDF from company details, a header row and
     * crMaster; any exception is swallowed, so shareData then finds no file and shares nothing.
     */
    private void createLSReportemail(String fileName) {

        try {

            Cursor crComp = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{BaseActivity.dbUtils.getCompanyId()});

            // Report header row: ledger name, from date, to date
            Cursor crDateadCustomerID = db.rawQuery("Select ?,?,?", new String[]{String.valueOf(LNAME), String.valueOf(fromDate), String.valueOf(toDate)});

            // Uses the cursor and totals left by the last search and fetch, so the PDF matches the
            // screen at the moment Share is tapped.
            new CreateLedgerSatetmentReportPDF(this, crComp, crDateadCustomerID, crMaster, openingBalance, currentBalance, closingBalance, crTotal, drTotal, fileName);

        } catch (Exception e) {

            e.toString();
        }
    }

    /**
     * Shows the refresh spinner only when a fetch is started;
     * onGetLedgerStatementMasterPostExecute hides it again.
     */
    private static void requestLedgerStatements() {

        if (Utils.isNetworkAvailable()) {

            swipeRefresh.setRefreshing(true);

            getLedgerStatementMaster();

        } else {

            Utils.showNoNetworkToast();

        }

    }

    /**
     * Filters the local table by both dates, the current company and the search text against
     * voucher number or type, ordered by voucher date. An empty search gives the pattern "%%",
     * which matches every non-null value.
     */
    private static void searchTrasactions() {

        crMaster = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
                " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{fromDate, toDate, BaseActivity.dbUtils.getCompanyId(), "%" + etSearch.getText().toString().trim() + "%", "%" + etSearch.getText().toString().trim() + "%"});

        if (crMaster != null) {

            if (crMaster.getCount() > 0) {

                // The adapter is built on the first non-empty result; later results swap the
                // cursor into the same adapter.
                if (adapter == null) {

                    adapter = new LedgerStatementAdapter(MRApplication.mContext, crMaster);

                    listView.setAdapter(adapter);

                } else {

                    adapter.changeCursor(crMaster);

                    adapter.notifyDataSetChanged();

                    listView.setAdapter(adapter);
                }
            } else {

                // With no matching rows the list is emptied and the adapter dropped, so the next
                // non-empty result creates a new one.
                adapter = null;

                listView.setAdapter(null);
            }
        }

    }

    @Override
    public void onRefresh() {

        // A swipe runs the same path as a date change: a network fetch followed by a local
        // re-query.
        requestLedgerStatements();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches on every resume, including on return from a printer or details screen, so the
        // list reflects the server each time.
        requestLedgerStatements();

    }

    /**
     * Sets both bounds to today. Calendar months start at 0, hence month + 1: month index 2 and
     * day 5 give "-03-05" after the year.
     */
    private void setDates() {

        int year = 0, month = 0, day = 0;

        // API 24 and above use Calendar; older versions fall back to the older Time class for the
        // same fields.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            Calendar c = Calendar.getInstance();

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        } else {

            Time now = new Time();

            now.setToNow();

            year = now.year;
            month = now.month;
            day = now.monthDay;
        }

        fromDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
        toDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);

        btnFromDate.setText(fromDate);
        btnToDate.setText(toDate);

    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by identity against the stored static views.
        if (v == btnFromDate) {

            dateSelectionFlag = 1;

            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "From Date");

        } else if (v == btnToDate) {

            dateSelectionFlag = 2;

            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "To Date");

        } else if (v == btnShare) {

            shareData();

        } else if (v == btnPrint) {

            printData();

        }

    }

    /**
     * Static nested fragment with no reference to the activity; it works through the activity's
     * static fields and requestLedgerStatements.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            int year = 0, month = 0, day = 0;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                Calendar c = Calendar.getInstance();

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

            } else {

                Time now = new Time();

                now.setToNow();

                year = now.year;
                month = now.month;
                day = now.monthDay;
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // Dates after today cannot be picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            return dialog;

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Only the bound chosen in onClick changes; each pick starts a new fetch with the
            // updated range.
            switch (dateSelectionFlag) {

                case 1:

                    // The picker month is 0-based like Calendar, so 1 is added before
                    // zero-padding.
                    fromDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);

                    btnFromDate.setText(fromDate);

                    requestLedgerStatements();

                    break;

                case 2:

                    toDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);

                    btnToDate.setText(toDate);

                    requestLedgerStatements();
                    break;
            }

        }

    }

    /**
     * Adapter callback; it only shows a toast here.
     */
    @Override
    public void onSendEmailRequest(LedgerStatementData data) {

        Utils.showToast("Send Request", Toast.LENGTH_LONG);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's data object is read from the tag R.id.TAG_DATA on the row view.
        final LedgerStatementData data = (LedgerStatementData) view.getTag(R.id.TAG_DATA);

        if (BaseActivity.dbUtils.isEmailRequestEnabled()) {

            requestSendEmailAlert(data);

        }

        // Returns true whether or not the prompt is shown, so a long press never also fires the
        // item click.
        return true;
    }

    /**
     * Asks for confirmation, then opens an email chooser addressed to the stored email with the
     * voucher type and number in the body.
     */
    private void requestSendEmailAlert(final LedgerStatementData data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you want to send email request for " + data.VchType + " ,Inv No : " + data.VchNo + "?");

        builder.setTitle("Alert");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String message = "Please send invoice details of " + data.VchType + " ,Inv No : " + data.VchNo + ".";

                // Open one email client
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{BaseActivity.dbUtils.getEmail()}); // recipients

                intent.putExtra(Intent.EXTRA_SUBJECT, "Invoice reques from mobile device");
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // The message/rfc822 type narrows the chooser toward email apps.
                intent.setType("message/rfc822");

                startActivity(Intent.createChooser(intent, "Choose an Email client :"));

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passes the server id, ledger name and the whole row object to the details screen.
        LedgerStatementData data = (LedgerStatementData) view.getTag(R.id.TAG_DATA);

        Intent intent = new Intent(this, LedgerStatementDetailsActivity.class);

        intent.putExtra("SERVERID", data.ServerID);

        intent.putExtra("LNAME", LNAME);

        intent.putExtra("DATA", data);

        startActivity(intent);
    }

    /**
     * Builds the PDF synchronously, then looks for it under Documents/MPOS2.O/Share/ and shares it
     * only if it exists there. The timestamp in the name makes each share a new file.
     */
    private void shareData() {

        String fileName = "LedgerStatement_" + Calendar.getInstance().getTimeInMillis() + ".pdf";

        //Generate PDF
        createLSReportemail(fileName);

        // Getting PDF file path
        File path;

        // From Android 11 the public Documents directory is used; below that the same path is
        // built from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        } else {
            path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }

        // Ensures the folder exists before the file lookup.
        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(path, fileName);

        if (file.exists()) {

            // A content URI from FileProvider is shared instead of a file path; the authority
            // string must match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets any app that accepts a stream appear in the chooser.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            intent.putExtra(Intent.EXTRA_SUBJECT, " Share Reports");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share Invoice"));
        }
    }
}
