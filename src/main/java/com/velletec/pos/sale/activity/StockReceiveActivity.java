/*
 * Lists stock transfer receipts for the current company whose destination godown is the user's
 * godown, within a from/to date range that starts as today. The dates, views and cursor sit in
 * static fields shared with the static DatePickerFragment, which writes the chosen date back and
 * requeries. dateSelectionFlag must be set before the picker is shown so the fragment knows which
 * end to change. Each onResume runs StockInSync, which attempts a server step when online and then
 * refreshes the list from the local table. Tapping a row opens the details screen with that row's
 * StockInData.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.StockJournalInAdapter;
import com.velletec.pos.sale.datatypes.newmpos.StockInData;
import com.velletec.pos.sale.helper.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StockReceiveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static so the nested static fragment can reach them; onDestroy clears the view references
     * only when they belong to this instance.
     */
    private static TextView btnFromDate, btnToDate;
    private static String fromDate, toDate;
    private static ListView listView;
    private static Cursor crStockIN;
    private static StockJournalInAdapter adapter;
    /**
     * 1 means the from date is being picked and 2 the to date; any other value makes onDateSet do
     * nothing.
     */
    private static int dateSelectionFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_received_activity);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        btnFromDate = findViewById(R.id.btnFromDate);
        btnToDate = findViewById(R.id.btnToDate);
        listView = findViewById(R.id.listView);

        setDates();
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * The list query runs in every case: when getStockInMasterMasters returns true or false, when
     * it throws, and when there is no network.
     */
    private void StockInSync() {
        if (Utils.isNetworkAvailable()) {
            try {
                if (getStockInMasterMasters())
                    searchStockJournalIN();
                else
                    searchStockJournalIN();
            } catch (Exception e) {
                e.printStackTrace();
                searchStockJournalIN();
            }
        } else {
            searchStockJournalIN();
        }
    }

    /**
     * Stored dates are unpadded, such as "-3-5" for month 3, day 5; parsing and reformatting turns
     * them into "-03-05", which date(Date) comparisons need. If parsing fails, the raw strings are
     * used.
     */
    private static void searchStockJournalIN() {
        String finalFromDate = fromDate;
        String finalToDate = toDate;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            finalFromDate = dateFormat.format(dateFormat.parse(fromDate));
            finalToDate = dateFormat.format(dateFormat.parse(toDate));
        } catch (Exception e) {
        }
        // The godown comparison ignores case through COLLATE NOCASE.
        crStockIN = db.rawQuery("SELECT _id,VchID,Date,VchNo,ItemCount as TotalItems,Status,SGodown as FromRoute,ServerID FROM StockTransferReceiveMaster WHERE CompanyId=? and date(Date)>=? and date(Date)<=? AND DGodown=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), finalFromDate, finalToDate, dbUtils.getGodown()});
        if (adapter == null) {
            adapter = new StockJournalInAdapter(MRApplication.mContext, crStockIN);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(crStockIN);
            listView.setAdapter(adapter);
        }

        adapter = new StockJournalInAdapter(MRApplication.mContext, crStockIN);
        listView.setAdapter(adapter);
    }

    /**
     * Uses Calendar on API 24+ and Time below. The month is zero-based in both, hence the + 1.
     */
    private void setDates() {
        int mYear, mMonth, mDay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            Time t = new Time();
            t.setToNow();
            mYear = t.year;
            mMonth = t.month;
            mDay = t.monthDay;
        }
        btnFromDate.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
        btnToDate.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);

        fromDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
        toDate = mYear + "-" + (mMonth + 1) + "-" + mDay;
    }

    @Override
    public void onClick(View view) {
        if (view == btnFromDate) {
            dateSelectionFlag = 1;
            StockReceiveActivity.DatePickerFragment df = new StockReceiveActivity.DatePickerFragment();
            df.show(getSupportFragmentManager(), "From Date");
        } else if (view == btnToDate) {
            dateSelectionFlag = 2;
            StockReceiveActivity.DatePickerFragment df = new StockReceiveActivity.DatePickerFragment();
            df.show(getSupportFragmentManager(), "To Date");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StockInSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (crStockIN != null)
            crStockIN.close();
        // The context check stops a destroyed instance from clearing views that a newer instance
        // has already stored in the shared static fields.
        if (listView != null && listView.getContext() == this) {
            btnFromDate = null;
            btnToDate = null;
            listView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's data object is read from the view tag rather than from the cursor.
        StockInData stockInData = (StockInData) view.getTag(R.id.tag_datadolder);
        Intent intent = new Intent(this, StockReceiveDetailsActivity.class);
        intent.putExtra("DATA", stockInData);
        startActivity(intent);
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int mYear, mMonth, mDay;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
            } else {
                Time t = new Time();
                t.setToNow();
                mYear = t.year;
                mMonth = t.month;
                mDay = t.monthDay;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
            // The picker always opens on today and cannot go past the current moment, so future
            // dates cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The chosen month is zero-based, so it is stored + 1 in the same unpadded form as
            // setDates, and the list is requeried right away.
            switch (dateSelectionFlag) {
                case 1:
                    btnFromDate.setText(year + "-" + (month + 1) + "-" + day);
                    fromDate = year + "-" + (month + 1) + "-" + day;
                    searchStockJournalIN();
                    break;
                case 2:
                    btnToDate.setText(year + "-" + (month + 1) + "-" + day);
                    toDate = year + "-" + (month + 1) + "-" + day;
                    searchStockJournalIN();
                    break;
            }
        }
    }
}
