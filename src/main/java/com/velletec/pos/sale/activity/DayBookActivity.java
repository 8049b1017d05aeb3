/*
 * Shows a day book: one list of sales, receipts, orders, payments and sales returns for the
 * current company and user, limited to a date range and a search text. onCreate reads the intent
 * and binds the views, then setDates sets both dates to today and runs the first query. Later
 * queries run from the search box's text watcher and from the date picker's onDateSet. The
 * activity and the nested picker fragment share all of this state through static fields. The
 * picker learns which date to change from dateSelectionFlag, which onClick sets just before
 * showing it.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.DayBookListAdaptor;
import com.velletec.pos.sale.adapters.newmpos.LastTransactionListAdaptor;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * All fields are static so that the static DatePickerFragment can read and update the dates, the
 * views and the list without holding a reference to the activity.
 */
public class DayBookActivity extends BaseActivity implements View.OnClickListener {

    private static EditText etSearch;
    private static TextView btnFromDate, btnToDate;
    /**
     * Holds 1 while the from-date picker is open and 2 for the to-date picker; onDateSet ignores
     * any other value.
     */
    private static int dateSelectionFlag = 0;
    private static DayBookListAdaptor adaptor = null;
    private static LastTransactionListAdaptor LTadaptor = null;
    /**
     * The cursor that the list adapter is reading, kept so the next query can close it once it has
     * been replaced.
     */
    private static Cursor shownCursor = null;
    private static String LNAME = "", fromDate, toDate;
    /**
     * XRequest is 1 when the caller passed a party through the "XFROM" extra; only then is partyId
     * used to filter rows.
     */
    private static int XRequest = 0, partyId = 0;
    private static ListView listView;
    private static ApplicationPermissions permissions;
    private static View btnPrint, btnShare;

    public DayBookActivity() {
    }


    /**
     * Builds one UNION query over the five voucher tables, binds its parameters in the order of
     * the placeholders, and swaps the result into the list.
     */
    private static void fillLastTransListView() {

        String query1="", query2="";
        // With the GSW permission set, rows are also limited to the app's current godown, compared
        // without regard to case.
        boolean godownFilter = permissions.GSW == 1;

        // partyId is an int, so it is joined straight into the SQL; it applies only when the
        // activity was opened for a party.
        String FILTERByID = " and PartyID=" + partyId + " ";
        if (XRequest != 1)
            FILTERByID = " ";

        if (godownFilter)
            query2 = " AND Godown=? COLLATE NOCASE";
        else
            query2 = " ";


        // The outer WHERE compares date(vDate) with fromDate and toDate as strings, so both must
        // be zero-padded yyyy-MM-dd. The search text is tested against party name, voucher number
        // and transaction type.
        query1 = "SELECT _id,vchNo,PartyID,Party,vDate,AMT,CompanyId,UserID,InvNo,transType FROM " +
                " (Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,InvNo,'Sales' transType,Godown From SalesMaster" +
                " union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Receipt' transType,Godown From ReceiptMaster" +
                " union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,InvNo,'Order' transType,Godown From SalesOrderMaster" +
                " union  Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Payment' transType,Godown From PaymentMaster" +
                " union Select _id,VoucherNo vchNo,PartyID,Party,VoucherDate vDate,VoucherAmount AMT,CompanyId,UserID,VchId InvNo,'Sales Return',Godown transType From SalesReturnMaster)" +
                " trans WHERE trans.CompanyId=? and date(trans.vDate)>=? and date(trans.vDate)<=? and trans.UserID=? and (Party like ? OR vchNo like ? OR transType like ? ) " + FILTERByID + query2 + " Order by trans.vDate desc";


        // The search term is bound three times, once for each LIKE. For a search of "ab", each
        // gets "%ab%", and an empty box gives "%%", which matches every row.
        String[] params1 = new String[]{dbUtils.getCompanyId(), fromDate, toDate, dbUtils.getAppUser(), "%" + etSearch.getText().toString().trim() + "%", "%" + etSearch.getText().toString().trim() + "%", "%" + etSearch.getText().toString().trim() + "%"};

        // The godown placeholder comes last in the query
        if (godownFilter) {
            // Grows the array by one slot so the godown value lands on the last placeholder, after
            // the three search terms.
            params1 = Arrays.copyOf(params1, params1.length + 1);
            params1[params1.length - 1] = String.valueOf(dbUtils.getGodown());
        }


        Cursor lastTran = BaseActivity.db.rawQuery(query1, params1);
        // The old cursor is closed only after the new adapter is set, so the list never reads from
        // a closed cursor.
        Cursor previousCursor = shownCursor;
        shownCursor = null;


        // For an empty result the adapter is removed and the cursor is closed at once, because
        // nothing else holds it.
        if (lastTran != null && lastTran.getCount() > 0) {
            LTadaptor = new LastTransactionListAdaptor(MRApplication.mContext, lastTran, 0);
            listView.setAdapter(LTadaptor);
            shownCursor = lastTran;
        } else {
            LTadaptor = null;
            listView.setAdapter(null);
            if (lastTran != null)
                lastTran.close();
        }
        if (previousCursor != null)
            previousCursor.close();


    }

    /**
     * Sets both dates to today, then runs the query. The button text pads only the day, while
     * fromDate and toDate also pad the month, because the query needs that form.
     */
    private void setDates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            btnFromDate.setText(mYear + "-" + (mMonth + 1) + "-" + (mDay < 10 ? "0" + mDay : mDay));
            btnToDate.setText(mYear + "-" + (mMonth + 1) + "-" + (mDay < 10 ? "0" + mDay : mDay));

            // Calendar months start at zero. Month 2 becomes "03", and day 5 becomes "05".
            fromDate = mYear + "-" + ((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-" + (mDay < 10 ? "0" + mDay : mDay);
            toDate = mYear + "-" + ((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-" + (mDay < 10 ? "0" + mDay : mDay);
        } else {
            // Below Android N, android.text.format.Time supplies the same fields. Its month also
            // starts at zero, so the same +1 and padding apply.
            Time now = new Time();
            now.setToNow();

            btnFromDate.setText(now.year + "-" + (now.month + 1) + "-" + (now.monthDay < 10 ? "0" + now.monthDay : now.monthDay));
            btnToDate.setText(now.year + "-" + (now.month + 1) + "-" + (now.monthDay < 10 ? "0" + now.monthDay : now.monthDay));

            fromDate = now.year + "-" + ((now.month + 1) < 10 ? ("0" + (now.month + 1)) : (now.month + 1)) + "-" + (now.monthDay < 10 ? "0" + now.monthDay : now.monthDay);
            toDate = now.year + "-" + ((now.month + 1) < 10 ? ("0" + (now.month + 1)) : (now.month + 1)) + "-" + (now.monthDay < 10 ? "0" + now.monthDay : now.monthDay);

        }
        fillLastTransListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daybook_w);

        BaseActivity.db = MRApplication.db;
        BaseActivity.dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();

        etSearch = (EditText) findViewById(R.id.etSearch);
        btnFromDate = findViewById(R.id.btnFromDate);
        btnToDate = findViewById(R.id.btnToDate);
        listView = (ListView)findViewById(R.id.listView);

        // The party extras must be read before setDates, because setDates runs the first query
        // with partyId.
        XRequest = getIntent().getIntExtra("XFROM", 0);

        if (XRequest == 1) {
            partyId = getIntent().getIntExtra("LID", 0);
            LNAME = getIntent().getStringExtra("LNAME");
        }

        btnPrint = findViewById(R.id.btnPrint);
        btnShare = findViewById(R.id.btnShare);

        // Runs after every view is found, because the query reads etSearch and fills listView.
        setDates();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs a new query, and that query closes the cursor it replaces.
                fillLastTransListView();
            }
        });


        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View view) {

            // Sets the flag before showing the dialog, because onDateSet uses it to pick which
            // date to update.
            if (view == btnFromDate) {
                dateSelectionFlag = 1;
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "From Date");
            } else if (view == btnToDate) {
                dateSelectionFlag = 2;
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "To Date");
            }

    }

    /**
     * A static nested fragment that reaches the activity's state only through its static fields.
     * It always opens on today's date, not on the date already chosen.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // When a reports period is set, the picker's range is bounded using values from
            // dbUtils.getEpochRange for the current period filter.
            if (dbUtils.isReportsPeriod()) {

                switch (dbUtils.getPeriodFilter()) {
                    // Max and min get the same value, so the picker can offer only one point.
                    case "CURRENT":
                        datePickerDialog.getDatePicker().setMaxDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(),false));
                        datePickerDialog.getDatePicker().setMinDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(),false));
                        break;
                    // For these periods the max comes from getEpochRange(..., false) and the min
                    // from getEpochRange(..., true).
                    case "WEEKLY":
                    case "MONTHLY":
                    case "YEARLY":
                        datePickerDialog.getDatePicker().setMaxDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(),false));
                        datePickerDialog.getDatePicker().setMinDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(),true));
                        break;
                }
            }


            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            switch (dateSelectionFlag) {
                // Pads month and day the same way as setDates, so the string comparison in the
                // query still holds.
                case 1:
                    fromDate = year + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
                    btnFromDate.setText(fromDate);
                    fillLastTransListView();
                    break;
                case 2:
                    toDate = year + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
                    btnToDate.setText(toDate);
                    fillLastTransListView();
                    break;
            }

        }
    }
}
