/*
 * Fills each row of an overdue summary list from one cursor row, reading values by fixed column
 * position rather than by name. newView only inflates the row layout, and bindView looks up its
 * views on every bind. bindView copies the row into a DataHolder tagged on the view, writes party,
 * voucher, date, amount and days, then sets colours. The overdue settings are read once in the
 * constructor, so every bind compares against the threshold that was current when the adapter was
 * built.
 */
package com.velletec.pos.sale.adapters.newmpos;

import app.db.schema.SyncStatus;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

public class OverdueSummaryReportAdapter extends CursorAdapter {

    /**
     * Read in the constructor and used on every bind to decide whether the voucher number and days
     * are shown in the highlight colour.
     */
    private SyncStatus overDueSettings = null;
    private final int currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();

    public OverdueSummaryReportAdapter(Context context, Cursor cursor, int flags) {
        // The flags argument is not forwarded; 0 is always passed to the superclass.
        super(context, cursor, 0);
        overDueSettings = MRApplication.dbUtils.getOverDueInfo();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DataHolder dh = new DataHolder();
        TextView tvVchNo = (TextView) view.findViewById(R.id.tvVchNo);
        TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView OverDueAgeing = (TextView) view.findViewById(R.id.tvDays);
        TextView Party = (TextView) view.findViewById(R.id.tvSubtitle);
        // Columns 1, 2, 3, 5, 6, 8, 9 and 10 are read by index, so the query feeding this adapter
        // must keep that column order; columns 0, 4 and 7 are not read here.
        dh.Date = cursor.getString(1);
        dh.VChNo = cursor.getString(2);
        dh.outstanding = cursor.getDouble(3);
        dh.Ageing = cursor.getInt(5);
        dh.tranMode = cursor.getString(6);
        dh.OverDueAgeing = cursor.getInt(8);
        dh.Party = cursor.getString(9).trim();
        dh.CompanyId = cursor.getInt(10);
        // Stores the row values on the view so that code holding the view can read them without
        // going back to the cursor.
        view.setTag(R.id.tag_DataHolder, dh);
        Party.setText(dh.Party);
        tvVchNo.setText(dh.VChNo);
        tvDate.setText(dh.Date);

        // A negative outstanding is shown as its absolute value in red, for example -150.5 with 2
        // decimals becomes "tranMode 150.50"; zero and positive values are shown in blue.
        if (dh.outstanding < 0) {
            // The format string is built at run time, so 2 decimals gives "%.2f".
            tvAmount.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", dh.outstanding * -1));
            tvAmount.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            tvAmount.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", dh.outstanding));
            tvAmount.setTextColor(context.getResources().getColor(R.color.blue));
        }
        OverDueAgeing.setText(dh.OverDueAgeing + " Days");

        // The comparison is strict: with a count of 30, a voucher 30 days overdue keeps the normal
        // colour and one 31 days overdue turns red.
        if (overDueSettings.enabled && dh.OverDueAgeing > overDueSettings.count) {
            // Context.getColor exists only from API 23, so older devices use the Resources
            // overload instead.
            if (Build.VERSION.SDK_INT >= 23) {
                tvVchNo.setTextColor(context.getColor(R.color.red_amt));
                OverDueAgeing.setTextColor(context.getColor(R.color.red_amt));
            } else {
                tvVchNo.setTextColor(context.getResources().getColor(R.color.red_amt));
                OverDueAgeing.setTextColor(context.getResources().getColor(R.color.red_amt));
            }
        } else {
            // Both branches set a colour because row views are recycled, and a row that was red
            // would otherwise stay red.
            if (Build.VERSION.SDK_INT >= 23) {
                tvVchNo.setTextColor(context.getColor(R.color.colorPrimaryDark));
                OverDueAgeing.setTextColor(context.getColor(R.color.colorPrimaryDark));
            } else {
                tvVchNo.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                OverDueAgeing.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_overduesummary_list, parent, false);
        return view;
    }

    public class DataHolder {
        public String Date;
        public String VChNo;
        public double outstanding;
        public int Ageing = 0;
        public String tranMode = "";
        public int OverDueAgeing = 0;
        public String Party = "";
        public int CompanyId = 0;
    }
}
