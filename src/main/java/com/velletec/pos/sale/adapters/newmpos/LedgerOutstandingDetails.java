/*
 * Binds each row of an outstanding-ledger cursor into a list row showing voucher number, date,
 * outstanding amount and overdue days. The constructor loads the overdue settings, and the
 * currency decimal count is read when the adapter is created. bindView reads fixed cursor column
 * positions into a DataHolder and tags the row view with it. It then colours the amount by its
 * sign and colours the voucher and overdue text by comparing overdue days against the configured
 * threshold. newView only inflates the row, so view lookups happen on every bind.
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

public class LedgerOutstandingDetails extends CursorAdapter {
    /**
     * Loaded once in the constructor; bindView reads its enabled flag and count for every row, so
     * it must be set before any row is bound.
     */
    private SyncStatus overDueSettings = null;
    /**
     * Decimal places for amounts, read when the adapter is created; with a value of 2 the format
     * string becomes "%.2f".
     */
    private final int currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();

    public LedgerOutstandingDetails( Context context, Cursor c, int flags) {
        super(context, c, 0);
        overDueSettings = MRApplication.dbUtils.getOverDueInfo();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //Data Holder
        DataHolder data = new DataHolder();

        // Views are looked up on every bind because newView caches no holder for this layout.
        TextView tvVchNo = (TextView) view.findViewById(R.id.tvVchNo);
        TextView tvOutstanding = (TextView) view.findViewById(R.id.tvOutstanding);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvOverDue = (TextView) view.findViewById(R.id.tvOverDue);

        // Column positions are fixed: 1 date, 2 voucher number, 3 outstanding, 5 ageing, 6
        // transaction mode, 8 overdue days. The query feeding this adapter must keep that order.
        data.Date = cursor.getString(1);
        data.VChNo = cursor.getString(2);

        //Main Amount
        data.outstanding = cursor.getDouble(3);
        data.Ageing = cursor.getInt(5);
        data.tranMode = cursor.getString(6);
        data.OverDueAgeing = cursor.getInt(8);

        //Store Data Holder
        view.setTag(R.id.TAG_DATA, data);
        tvVchNo.setText(data.VChNo);
        tvDate.setText(data.Date);

        // A negative outstanding amount is shown as its absolute value after the mode, in the
        // error colour. For example, -150.5 with mode "Cr" and 2 decimals shows "Cr 150.50". Zero
        // or a positive amount is shown as is, in green.
        if(data.outstanding<0){
            tvOutstanding.setText(data.tranMode + " " + String.format("%." + currencyNOD + "f" ,  data.outstanding *-1));
            tvOutstanding.setTextColor(context.getResources().getColor(R.color.error_text));
        }else {
            tvOutstanding.setText(data.tranMode + " " + String.format("%." + currencyNOD + "f" ,  data.outstanding));
            tvOutstanding.setTextColor(context.getResources().getColor(R.color.green_text));
        }

        tvOverDue.setText(data.OverDueAgeing + " Days");

        // The overdue test is strict. With a count of 30, a row at 30 days stays blue and a row at
        // 31 turns red. When the setting is disabled, every row is blue.
        if(overDueSettings.enabled && data.OverDueAgeing > overDueSettings.count){

            // Context.getColor exists only from API 23 (M); older devices resolve the same colour
            // resource through Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvVchNo.setTextColor(context.getColor(R.color.red_active));
                tvOverDue.setTextColor(context.getColor(R.color.red_active));
            }else{
                tvVchNo.setTextColor(context.getResources().getColor(R.color.red_active));
                tvOverDue.setTextColor(context.getResources().getColor(R.color.red_active));
            }

        }else{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvVchNo.setTextColor(context.getColor(R.color.blue_active));
                tvOverDue.setTextColor(context.getColor(R.color.blue_active));
            }else{
                tvVchNo.setTextColor(context.getResources().getColor(R.color.blue_active));
                tvOverDue.setTextColor(context.getResources().getColor(R.color.blue_active));
            }

        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false so the list attaches the row itself, while layout params still
        // come from the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.ledger_outstanding_list_row, viewGroup, false);
        return view;
    }

    /**
     * Per-row snapshot of cursor values, stored on the row view under TAG_DATA so code holding the
     * view can read back what was bound.
     */
    public class DataHolder{
        public String VChNo;
        public String Date;
        public double outstanding;
        public int Ageing;
        public String tranMode;
        public int OverDueAgeing;

        /**
         * These defaults hold only until bindView overwrites the fields from the cursor.
         */
        public DataHolder(){
            Ageing = 0;
            tranMode = "";
            OverDueAgeing = 0;
        }
    }

}
