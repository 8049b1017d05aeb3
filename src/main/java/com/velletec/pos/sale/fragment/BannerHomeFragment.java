/*
 * Draws a pie chart of the share of sales, orders, receipts and sales returns on one date,
 * starting with today. The chart, the date label, the context, the data store and the chosen date
 * are static fields. This lets the static nested DatePickerFragment redraw the chart through the
 * static setChart. onCreate sets the data store and context, and onCreateView then finds the views
 * and calls setDate to draw today's chart. Tapping the date opens the picker, and its onDateSet
 * stores the new date and redraws.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class BannerHomeFragment extends Fragment implements View.OnClickListener {

    private static Context mContext;
    private static AppDataStore dbUtils;
    private static PieChart pieChart;
    private SimpleDateFormat sdf;
    private Calendar cal;
    private SQLiteDatabase db;
    private static TextView tvDate;
    private static String selectedDate;

    public BannerHomeFragment() {
        // Required empty public constructor
    }

    public static BannerHomeFragment newInstance() {
        BannerHomeFragment fragment = new BannerHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private static void setChart(String date) {
        // Each slice is that type's share of the four counts as a percentage, passed through
        // roundValue with 0 places. For example, counts of 3 sales, 1 order, 0 receipts and 1
        // return give a total of 5 and shares of 60, 20, 0 and 20.
        int saleInvCount = 0, orderInvCount = 0, recInvCount = 0, returnInvCount = 0, totalCount = 0;
        int saleInv, orderInv, recInv, returnInv;
        saleInvCount = dbUtils.getCountByDate("SALES", date);
        orderInvCount = dbUtils.getCountByDate("ORDER", date);
        returnInvCount = dbUtils.getCountByDate("SALESRETURN", date);
        recInvCount = dbUtils.getCountByDate("RECEIPT", date);
        totalCount = saleInvCount + orderInvCount + returnInvCount + recInvCount;
        // A total of zero skips the division and leaves an empty chart.
        if (totalCount > 0) {
            saleInv = (int) dbUtils.roundValue((float) saleInvCount / totalCount * 100.0F, 0);
            orderInv = (int) dbUtils.roundValue((float) orderInvCount / totalCount * 100.0F, 0);
            recInv = (int) dbUtils.roundValue((float) recInvCount / totalCount * 100.0F, 0);
            returnInv = (int) dbUtils.roundValue((float) returnInvCount / totalCount * 100.0F, 0);
            // Clearing first stops slices from an earlier date from piling up with the new ones.
            pieChart.clearChart();
            pieChart.addPieSlice(new PieModel("Sales", (float) saleInv, mContext.getResources().getColor(R.color.salesColor)));
            pieChart.addPieSlice(new PieModel("Order", (float) orderInv, mContext.getResources().getColor(R.color.orderColor)));
            pieChart.addPieSlice(new PieModel("Receipt", (float) recInv, mContext.getResources().getColor(R.color.recColor)));
            pieChart.addPieSlice(new PieModel("Sales Return", (float) returnInv, mContext.getResources().getColor(R.color.salesReturnColor)));
            pieChart.startAnimation();
        } else {
            pieChart.clearChart();
        }
    }

    private void setDate() {
        Calendar cal;
        int y, m, d;
        // Both branches give a month that counts from 0, which is why 1 is added afterwards.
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
        m = m + 1;
        // Month and day are padded to two digits, so March 7 becomes "03" and "07". The label
        // wraps the date in "<< " and " >>".
        tvDate.setText("<< " + y + "-" + ((m < 10) ? "0" + m : m) + "-" + ((d < 10) ? "0" + d : d) + " >>");
        // selectedDate holds the same yyyy-MM-dd string without the arrows, which is the form
        // getCountByDate receives.
        selectedDate = y + "-" + ((m < 10) ? "0" + m : m) + "-" + ((d < 10) ? "0" + d : d);
        setChart(selectedDate);
    }

    @Override
    public void onClick(View view) {
        if (view == tvDate) {
            DialogFragment newFragment = new BannerHomeFragment.DatePickerFragment();
            newFragment.show(getChildFragmentManager(), "Select Date");
        }
    }

    /**
     * A static nested class can be recreated by the framework without an outer instance. It
     * reaches the chart and label only through the outer class's static fields.
     */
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
            // The label set above is not zero-padded, but selectedDate is. Month index 2 and day 5
            // show as "-3-5" in the label and are stored as "-03-05".
            selectedDate = (year) + "-" + (((month + 1) < 10) ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? "0" + day : day);
            setChart(selectedDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        cal = Calendar.getInstance();
        db = MRApplication.db;
        // dbUtils and mContext must be set here, before onCreateView's setDate calls setChart.
        dbUtils = MRApplication.dbUtils;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The application context supplies the colour resources used by setChart.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_banner_home, container, false);

        pieChart = (PieChart) view.findViewById(R.id.pieChart);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        setDate();
        tvDate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The static views are cleared only if they still belong to this instance's view. A newer
        // instance may already have replaced them, and its references are kept.
        if (view != null && tvDate == view.findViewById(R.id.tvDate)) {
            pieChart = null;
            tvDate = null;
        }
        super.onDestroyView();
    }
}
