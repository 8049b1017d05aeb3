/*
 * Shows a petty expense report: it lists vouchers dated between a from and a to date for the
 * current company and app user, filtered by voucher-number text and, when the GSW permission is 1,
 * by godown, with a count and amount total panel. The screen state sits in static fields so that
 * the static DatePickerFragment and the static searchTrasactions can reach the views, dates and
 * cursors. onCreate binds the views and sets both dates to today. onResume, each picked date and
 * each search-text change rerun searchTrasactions, which swaps in new cursors and then rebuilds
 * the list and totals. Print sends the dates to a printer activity chosen by device server id.
 * Share builds a PDF from the current cursors and offers it through a chooser.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.PettyExpenseReportAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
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
import com.velletec.pos.sale.sharepdf.CreatePettyExpenseReportPDF;

import java.io.File;
import java.util.Calendar;

/**
 * Petty Expense Report Screen
 * Shows list of petty expenses with search, date filter, PDF share and Print
 */
public class PettyExpenseReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * onCreate replaces this default with the intent's "FROM" extra, which may be null; the query,
     * totals and item-click code treat null the same as "PETTYEXPENSE".
     */
    private static String Request = "PETTYEXPENSE";
    /**
     * Dates are held as yyyy-MM-dd text because the queries compare them with SQLite
     * date(VoucherDate) strings; both ends of the range are inclusive.
     */
    private static String fromDate, toDate;
    static TextView btnFromDate, btnToDate;
    /**
     * Set by onClick before the picker opens: 1 means the from date is being chosen, 2 means the
     * to date; onDateSet reads it to know which end to change.
     */
    private static int dateSelectionFlag = 0;
    /**
     * crMaster feeds the list adapter and the PDF; crTotalMaster holds the single aggregate row
     * for the totals panel and the PDF.
     */
    private static Cursor crMaster = null, crTotalMaster = null;
    private static LayoutInflater minFlater;
    private static PettyExpenseReportAdapter adapter;
    private static ListView listView;
    private static View btnPrint, btnShare;
    static EditText etSearch;
    private static LinearLayout FieldView;
    private static ApplicationPermissions permissions;

    /**
     * Rebuilds the totals panel from scratch each call, as a header row plus a total row, so
     * repeated searches never stack old rows.
     */
    private static void UpdateTotalLayout() {
        FieldView.removeAllViews();
        minFlater = (LayoutInflater) MRApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (crTotalMaster != null) {
            // Header row
            View row = minFlater.inflate(R.layout.rpt_header_layout, null, false);
            TextView txt1 = (TextView) row.findViewById(R.id.label);
            TextView txt2 = (TextView) row.findViewById(R.id.product_count);
            TextView txt3 = (TextView) row.findViewById(R.id.product_cost);
            txt1.setText("");
            txt2.setText("Count");
            txt3.setText("Amount");
            FieldView.addView(row);

            // Total row
            crTotalMaster.moveToPosition(0);
            View row1 = minFlater.inflate(R.layout.rpt_header_layout, null, false);
            TextView txt4 = (TextView) row1.findViewById(R.id.label);
            TextView txt5 = (TextView) row1.findViewById(R.id.product_count);
            TextView txt6 = (TextView) row1.findViewById(R.id.product_cost);
            txt4.setText("Total");
            txt5.setTypeface(Typeface.DEFAULT_BOLD);
            txt6.setTypeface(Typeface.DEFAULT_BOLD);
            // Column 1 is SUM(1), the voucher count, and column 0 is SUM(ExpenseAmount); the
            // display order is the reverse of the query order.
            txt5.setText(crTotalMaster.getString(1));
            txt6.setText(crTotalMaster.getString(0));
            FieldView.addView(row1);
        }
    }

    /**
     * Builds the report PDF from the company row, a one-row cursor of godown and dates, and the
     * cursors the screen is currently showing, so it matches the visible filter.
     */
    private void createsalesReportemail(String filePath) {
        try {
            Cursor crCompanyMaster = db.rawQuery("select  * from CompanyMaster Where CompanyId=?",
                    new String[]{dbUtils.getCompanyId()});
            // Selecting only literal values yields one row whose columns are the godown, fromDate
            // and toDate.
            Cursor crShareMaster = db.rawQuery("Select ?,'" + fromDate + "','" + toDate + "'", new String[]{dbUtils.getGodown()});
            new CreatePettyExpenseReportPDF(PettyExpenseReportActivity.this, crCompanyMaster, crShareMaster, crMaster, crTotalMaster, filePath);
        } catch (Exception e) {
            // Any failure leaves no file, and shareData then finds nothing to share.
            e.toString();
            Utils.showToast("Unable to create report PDF", Toast.LENGTH_LONG);
        }
    }

    /**
     * getPrinterEnabled chooses between two sets of printer codes. In the "Yes" set, 4 and 5 share one activity
     * and 8 and 9 share another. In the other set, 23 opens the same activity that 25 opens in the
     * first set. Any code not listed shows a toast and nothing else.
     */
    private void printActivity() {
        // Both branches attach the same extras, so the printer activity receives the report type
        // and the date range but no voucher ID or filter text.
        Intent intent = null;
        if (dbUtils.getPrinterEnabled().equals("Yes")) {
            switch (dbUtils.getDeviceServerId()) {
                case "1": intent = new Intent(this, PrinterEpsonTMP20Activity.class); break;
                case "2": intent = new Intent(this, PrinterEpsonTMP80Activity.class); break;
                case "3": intent = new Intent(this, BluetoothChat.class); break;
                case "4":
                case "5": intent = new Intent(this, PrintSOSunmiActivity.class); break;
                case "6": intent = new Intent(this, PrintSOSunmi.class); break;
                case "7": intent = new Intent(this, PrintSOSunmi80mm.class); break;
                case "8":
                case "9": intent = new Intent(this, PrintSOSunmiActivity.class); break;
                case "10": intent = new Intent(this, PrintSOSunmi80Activity.class); break;
                case "11": intent = new Intent(this, PrinterNgx2InchActivity.class); break;
                case "12": intent = new Intent(this, PrinterNgx3InchActivity.class); break;
                case "13": intent = new Intent(this, PrinterTVS58Activity.class); break;
                case "14": intent = new Intent(this, PrinterTVS58Activity.class); break;
                case "16": intent = new Intent(this, PrinterSewoo3InchActivity.class); break;
                case "17": intent = new Intent(this, PrinterSewoo3InchActivity.class); break;
                case "19": intent = new Intent(this, GprinterActivity.class); break;
                case "20": intent = new Intent(this, PrinterBPOSBT80Activity.class); break;
                case "22": intent = new Intent(this, PrinterBP02Activity.class); break;
                case "25": intent = new Intent(this, PrinterRP82Activity.class); break;
                case "27": intent = new Intent(this, ThermalPrinterActivity.class); break;
            }
            if (intent != null) {
                // TYPE is Request plus "REPORT", for example "PETTYEXPENSEREPORT" for the default
                // request.
                intent.putExtra("TYPE", Request + "REPORT");
                intent.putExtra("ID", 0);
                intent.putExtra("FROM", "");
                intent.putExtra("FROMDATE", fromDate);
                intent.putExtra("TODATE", toDate);
                intent.putExtra("FILTER", "");
                intent.putExtra("XREQUEST", 0);
                intent.putExtra("LID", 0);
                intent.putExtra("LNAME", "");
                startActivity(intent);
            } else {
                Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
            }
        } else {
            switch (dbUtils.getDeviceServerId()) {
                case "15": intent = new Intent(this, PrintSOSunmiActivity.class); break;
                case "18": intent = new Intent(this, PrintDocumentActivity.class); break;
                case "23": intent = new Intent(this, PrinterRP82Activity.class); break;
            }
            if (intent != null) {
                intent.putExtra("TYPE", Request + "REPORT");
                intent.putExtra("ID", 0);
                intent.putExtra("FROM", "");
                intent.putExtra("FROMDATE", fromDate);
                intent.putExtra("TODATE", toDate);
                intent.putExtra("FILTER", "");
                intent.putExtra("XREQUEST", 0);
                intent.putExtra("LID", 0);
                intent.putExtra("LNAME", "");
                startActivity(intent);
            } else {
                // The two branches report a missing printer with different messages and durations.
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs both queries with the current dates, search text and godown rule, then updates the list
     * and totals; it is static so the date picker fragment can call it.
     */
    private static void searchTrasactions() {
        String from = fromDate;
        String to = toDate;
        String textFilter = "";
        // The previous cursors are kept so they can be closed once their replacements exist, which
        // keeps the adapter from ever holding a cursor that is already closed.
        Cursor oldMaster = crMaster, oldTotal = crTotalMaster;

        // A single space means no godown clause, so the concatenated SQL is unchanged when GSW is
        // not 1.
        String godown_filter = " ";
        // When GSW is 1, rows are limited to the current godown getGodown, compared without regard to
        // case.
        if (permissions.GSW == 1) {
            switch (Request == null ? "PETTYEXPENSE" : Request) {
                case "STOCKTRANSFER":
                case "STOCKREQUEST":
                    // Doubling single quotes keeps a godown name such as Joe's inside one SQL
                    // literal ('Joe''s').
                    godown_filter = " AND Godown='" + dbUtils.getGodown().replace("'", "''") + "'" + " COLLATE NOCASE";
                    break;
                default:
                    godown_filter = " AND Godown='" + dbUtils.getGodown().replace("'", "''") + "'" + " COLLATE NOCASE";
            }
        }

        if (Request == null || Request.equals("PETTYEXPENSE")) {
            // Search text is bound as a query argument
            String searchText = "%" + etSearch.getText().toString().trim() + "%";
            textFilter = " AND (VoucherNo like ?) ";
            // The details column is a JSON array string per voucher, built from
            // PettyExpenseDetails with backslashes escaped before quotes in Particulars. Two
            // detail rows give "[{...},{...}]". The LEFT JOIN keeps vouchers that have no details,
            // with details NULL.
            crMaster = db.rawQuery(
                "SELECT pm._id,pm._id as ID,pm.VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details " +
                "FROM PettyExpenseMaster pm LEFT JOIN " +
                "(SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                "(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID" +
                ") pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + textFilter + godown_filter + " ORDER BY _id desc",
                new String[]{from, to, dbUtils.getCompanyId(), dbUtils.getAppUser(), searchText});
            // The totals use the same WHERE clause and the same five arguments in the same order
            // as the list, so count and amount always describe the rows shown; ORDER BY has no
            // effect on the single aggregate row.
            crTotalMaster = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + textFilter + godown_filter + " ORDER BY _id desc",
                new String[]{from, to, dbUtils.getCompanyId(), dbUtils.getAppUser(), searchText});
            if (oldTotal != null) oldTotal.close();
            if (oldMaster != null) oldMaster.close();
        }

        if (crMaster != null) {
            // An empty result drops the adapter and clears the list; the next non-empty result
            // then creates a fresh adapter.
            if (crMaster.getCount() > 0) {
                if (adapter == null) {
                    adapter = new PettyExpenseReportAdapter(MRApplication.mContext, crMaster, Request);
                    listView.setAdapter(adapter);
                } else {
                    adapter.changeCursor(crMaster);
                    adapter.notifyDataSetChanged();
                    // The adapter is set again even after changeCursor, so the list rebinds from
                    // its first row.
                    listView.setAdapter(adapter);
                }
            } else {
                adapter = null;
                listView.setAdapter(adapter);
            }
        }
        if (Request == null || Request.equals("PETTYEXPENSE")) {
            UpdateTotalLayout();
        }
    }

    /**
     * Both labels and both filter strings start at today, so the first load shows only today's
     * vouchers. Calendar and Time both give a zero-based month, hence the +1; month 2, day 5
     * becomes "-03-05" after zero padding.
     */
    private void setDates() {
        int year, month, day;
        if (Build.VERSION.SDK_INT >= 24) {
            final Calendar c = Calendar.getInstance();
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
        btnFromDate.setText(year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                + ((day < 10) ? "0" + day : day));
        btnToDate.setText(year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                + ((day < 10) ? "0" + day : day));
        fromDate = year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                + ((day < 10) ? "0" + day : day);
        toDate = year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                + ((day < 10) ? "0" + day : day);
    }

    /**
     * A fragment has to be a public static class with a no-argument constructor for the framework
     * to re-create it, so it reaches the activity only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
            if (Build.VERSION.SDK_INT >= 24) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                Time time = new Time();
                time.setToNow();
                year = time.year;
                month = time.month;
                day = time.monthDay;
            }
            // The picker always opens at today rather than at the date already chosen.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The maximum date is now, so no future date can be picked.
            datePicker.setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            // Nothing checks that from is not after to; such a range matches no rows and the list
            // empties. Any flag other than 1 or 2 does nothing.
            switch (dateSelectionFlag) {
                case 1:
                    fromDate = year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                            + ((day < 10) ? "0" + day : day);
                    PettyExpenseReportActivity.btnFromDate.setText(fromDate);
                    searchTrasactions();
                    break;
                case 2:
                    toDate = year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"
                            + ((day < 10) ? "0" + day : day);
                    PettyExpenseReportActivity.btnToDate.setText(toDate);
                    searchTrasactions();
                    break;
            }
        }
    }

    /**
     * The millisecond timestamp keeps each PDF name unique. Only the "PETTYEXPENSE" request writes
     * a PDF; any other request just looks for a fixed name.
     */
    private void shareData() {
        File file = null;
        File directory = null;
        String fileName = "";
        Calendar c = Calendar.getInstance();

        switch (Request) {
            case "PETTYEXPENSE":
                fileName = "PettyExpenseReport_" + c.getTimeInMillis() + ".pdf";
                createsalesReportemail(fileName);
                break;
            default:
                fileName = "MPOS2.O";
                break;
        }

        // From Android 11 the public Documents directory is used; before that the path is built
        // from the external storage root, and both end in MPOS2.O/Share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        } else {
            directory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                    Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        file = new File(directory, fileName);
        // The share intent is sent only if the file exists, so a failed PDF shows only the toast
        // from createsalesReportemail and no chooser.
        if (file.exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("*/*");
            intentShareFile.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, " Share Reports");
            // FileProvider needs the authority to match a provider declared in the app manifest;
            // otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intentShareFile, "Share Invoice"));
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the dialog opens because onDateSet has only the flag to tell
        // which date it is setting.
        if (v == btnFromDate) {
            dateSelectionFlag = 1;
            new DatePickerFragment().show(getSupportFragmentManager(), "From Date");
        } else if (v == btnToDate) {
            dateSelectionFlag = 2;
            new DatePickerFragment().show(getSupportFragmentManager(), "To Date");
        } else if (v == btnPrint) {
            printActivity();
        } else if (v == btnShare) {
            shareData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_report);

        // These come from the application object, so the static query code can run without an
        // activity reference.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Permissions must be loaded before the first searchTrasactions, which reads GSW.
        permissions = Utils.getApplicationFeatures();

        Request = getIntent().getStringExtra("FROM");

        btnFromDate = (TextView) findViewById(R.id.btnFromDate);
        btnToDate = (TextView) findViewById(R.id.btnToDate);
        listView = (ListView) findViewById(R.id.history_listing_ews_pos);
        btnPrint = findViewById(R.id.imgPrint);
        btnShare = findViewById(R.id.imgShare);
        etSearch = (EditText) findViewById(R.id.etSearch);
        FieldView = (LinearLayout) findViewById(R.id.FieldView);

        btnPrint.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);

        // Dates are set before onResume runs the first query, so that query always has a range.
        setDates();

        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        btnPrint.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns both queries and rebuilds the list and totals.
                searchTrasactions();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursors are closed here, and static view references are cleared so static fields do
        // not keep a destroyed activity's views alive.
        if (crMaster != null) crMaster.close();
        if (crTotalMaster != null) crTotalMaster.close();
        adapter = null;
        btnFromDate = null;
        btnToDate = null;
        listView = null;
        btnPrint = null;
        btnShare = null;
        etSearch = null;
        FieldView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // The adapter stores the row's PettyExpenseData under R.id.tag_DataHolder; its stId is passed
        // as the voucher ID.
        PettyExpenseData expenseData = (PettyExpenseData) view.getTag(R.id.tag_DataHolder);

        if (Request == null || Request.equals("PETTYEXPENSE")) {
            intent = new Intent(this, PettyExpensesReportDetailsActivity.class);
        }

        // The detail screen receives the request type and the voucher ID taken from the tapped
        // row.
        intent.putExtra("REQUEST", Request);
        intent.putExtra("ID", expenseData.stId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on each resume makes changes made on other screens show when the user
        // returns.
        searchTrasactions();
    }
}
