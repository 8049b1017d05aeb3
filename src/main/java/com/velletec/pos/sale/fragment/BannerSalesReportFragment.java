/*
 * Shows the sales, order, receipt and sales-return amounts and the item counts for one date,
 * starting with today, using a date picker to change it. The views, data store, date and decimal
 * count are static, so the static nested DatePickerFragment can refresh them through
 * setBannerReport. onCreate reads the currency decimals, and onCreateView finds the views and runs
 * setDate for today. onResume refreshes the figures for the stored date. Because onCreateView runs
 * setDate, a recreated view goes back to today.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

import java.util.Calendar;

public class BannerSalesReportFragment extends Fragment implements View.OnClickListener {

    private static Context mContext;
    private static AppDataStore dbUtils;
    private static TextView tvSalesItemCount, tvOrderItemCount, tvSalesReturnItemCount;
    private static TextView tvRecAmt, tvSalesReturnAmt, tvOrderAmt, tvSalesAmt;
    private static TextView tvDate;
    private static String selectedDate;
    /**
     * Stays at 2 until onCreate reads the currency decimals from dbUtils.
     */
    private static int currencyNOD = 2;

    private static SQLiteDatabase db;
    private Calendar cal;


    public BannerSalesReportFragment() {
        // Required empty public constructor
    }

    public static BannerSalesReportFragment newInstance() {
        BannerSalesReportFragment fragment = new BannerSalesReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static void setBannerReport(String date) {
        // The format pattern is built from currencyNOD: a value of 2 gives "%.2f", which shows
        // 12.5 as "12.50".
        tvSalesAmt.setText(String.format("%." + currencyNOD + "f", dbUtils.getSalesAmountByDate("SALES", date)));
        tvOrderAmt.setText(String.format("%." + currencyNOD + "f", dbUtils.getSalesAmountByDate("ORDER", date)));
        tvRecAmt.setText(String.format("%." + currencyNOD + "f", dbUtils.getSalesAmountByDate("RECEIPT", date)));
        tvSalesReturnAmt.setText(String.format("%." + currencyNOD + "f", dbUtils.getSalesAmountByDate("SALESRETURN", date)));
        // Item counts are shown for sales, orders and returns; receipts show only an amount.
        tvSalesItemCount.setText(String.valueOf(dbUtils.getItemCountByDate("SALES", date)));
        tvOrderItemCount.setText(String.valueOf(dbUtils.getItemCountByDate("ORDER", date)));
        tvSalesReturnItemCount.setText(String.valueOf(dbUtils.getItemCountByDate("SALESRETURN", date)));

    }

    private void setDate() {
        Calendar cal;
        int y, m, d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cal = Calendar.getInstance();
            y = cal.get(Calendar.YEAR);
            m = cal.get(Calendar.MONTH);
            d = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            Time now = new Time();
            now.setToNow();
            y = now.year;
            m = now.month;
            d = now.monthDay;
        }
        // Both branches above give a month that counts from 0, so 1 is added before the string is
        // built.
        m = m + 1;
        // Month and day are padded to two digits, and the label wraps the date in "<< " and " >>".
        tvDate.setText("<< " + y + "-" + ((m < 10) ? "0" + m : m) + "-" + ((d < 10) ? "0" + d : d) + " >>");
        // selectedDate holds the unwrapped yyyy-MM-dd form that the data store queries receive.
        selectedDate = y + "-" + ((m < 10) ? "0" + m : m) + "-" + ((d < 10) ? "0" + d : d);
        setBannerReport(selectedDate);
    }

    @Override
    public void onClick(View view) {
        if (view == tvDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getChildFragmentManager(), "Select Date");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        cal = Calendar.getInstance();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        mContext = getActivity().getApplicationContext();
        // This sets the decimals before onCreateView first formats any amount.
        currencyNOD = dbUtils.getCurrencyDecimals();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_banner_sales_report, container, false);
        tvSalesItemCount = (TextView) view.findViewById(R.id.tvSaleItemCount);
        tvOrderItemCount = (TextView) view.findViewById(R.id.tvOrderItemCount);
        tvSalesReturnItemCount = (TextView) view.findViewById(R.id.tvSalesReturnItemCount);
        tvSalesAmt = (TextView) view.findViewById(R.id.tvSalesAmt);
        tvOrderAmt = (TextView) view.findViewById(R.id.tvOrderAmt);
        tvRecAmt = (TextView) view.findViewById(R.id.tvRecAmt);
        tvSalesReturnAmt = (TextView) view.findViewById(R.id.tvSalesReturnAmt);
        tvDate = (TextView) view.findViewById(R.id.tvDate);

        // This also sets selectedDate before onResume runs, so onResume's refresh has a date to
        // query.
        setDate();
        tvDate.setOnClickListener(this);

        return view;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The static views are cleared only if they still belong to this instance's view, so a
        // newer instance's references survive.
        if (view != null && tvDate == view.findViewById(R.id.tvDate)) {
            tvSalesItemCount = tvOrderItemCount = tvSalesReturnItemCount = null;
            tvRecAmt = tvSalesReturnAmt = tvOrderAmt = tvSalesAmt = tvDate = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads every figure for the stored date whenever the fragment comes back to the
        // foreground.
        setBannerReport(selectedDate);
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar cal;
            int y, m, d;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cal = Calendar.getInstance();
                y = cal.get(Calendar.YEAR);
                m = cal.get(Calendar.MONTH);
                d = cal.get(Calendar.DATE);
            } else {
                Time now = new Time();
                now.setToNow();
                y = now.year;
                m = now.month;
                d = now.monthDay;
            }
            DatePickerDialog dp = new DatePickerDialog(getActivity(), this,
                    y, m, d);
            // Capping the picker at the current time stops future dates from being chosen.
            dp.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dp;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            tvDate.setText("<< " + (year) + "-" + (month + 1) + "-" + day + " >>");
            // The label set above is unpadded, while selectedDate is padded: month index 2 and day
            // 5 are stored as "-03-05".
            selectedDate = (year) + "-" + (((month + 1) < 10) ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? "0" + day : day);
            setBannerReport(selectedDate);
        }
    }
}
