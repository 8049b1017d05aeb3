/*
 * Shows visit reports in a RecyclerView by wrapping a CursorAdapter that does the per-row work.
 * onCreateViewHolder inflates a row through the wrapped newView and stores the ViewHolder as a tag
 * on the row view. onBindViewHolder moves the shared cursor to the row, then calls the wrapped
 * bindView. bindView reads that row's columns by position into a VisitReportDataHolder, tags the
 * view with it and fills in the text. Callers replace the data with changeCursor, or with
 * changeCursorOnly when they notify the RecyclerView themselves.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.VisitReportDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class VisitReportsRecycleAdapter extends RecyclerView.Adapter<VisitReportsRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Decimal places for money values, turned into a format pattern such as "%.2f". It is static,
     * so each constructor call overwrites it for every instance.
     */
    private static int currencyNOD = 2;
    private static ApplicationPermissions permissions;
    private androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    private Context mContext;
    private float width;
    private AppDataStore dbUtils = MRApplication.dbUtils;

    public VisitReportsRecycleAdapter(Context context, Cursor cursor) {
        currencyNOD = dbUtils.getCurrencyDecimals();
        permissions = Utils.getApplicationFeatures();
        mContext = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 means the wrapped adapter does not watch the cursor for changes, so new data
        // only appears through changeCursor.
        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(mContext, cursor, 0) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View v, Context context, Cursor cursor) {
                // The holder comes from the tag set in onCreateViewHolder, so rows must be created
                // there and not directly through newView.
                ViewHolder holder = (ViewHolder) v.getTag(R.id.view_holder);
                VisitReportDataHolder data = new VisitReportDataHolder();
                // Columns are read by position 0 to 16, so the query behind the cursor must return
                // them in exactly this order.
                data.ServerId = cursor.getInt(0);
                data.LedgerName = cursor.getString(1);
                data.CheckInTime = cursor.getString(2);
                data.CheckOutTime = cursor.getString(3);
                data.InLatitude = cursor.getDouble(4);
                data.InLongitude = cursor.getDouble(5);
                data.OutLatitude = cursor.getDouble(6);
                data.OutLongitude = cursor.getDouble(7);
                data.Remarks = cursor.getString(8);
                data.OrderCount = cursor.getInt(9);
                data.OrderValue = cursor.getDouble(10);
                data.ReceiptCount = cursor.getInt(11);
                data.ReceiptValue = cursor.getDouble(12);
                data.PurposeOfVisit = cursor.getString(13);
                data.ContactNo = cursor.getString(14);
                data.ContactPerson = cursor.getString(15);
                data.Designation = cursor.getString(16);

                // Tags the view with the row data so code that receives the view can get the visit
                // back without the cursor.
                v.setTag(R.id.data_holder, data);
                holder.tvLedgerName.setText(data.LedgerName);
                holder.tvPurposeOfVisit.setText(data.PurposeOfVisit);
                holder.tvCheckIN.setText(data.CheckInTime);
                // PurposeOfVisit must be non-null here. REGULAR visits show order and receipt
                // totals, and any other purpose shows contact number and designation instead.
                if (data.PurposeOfVisit.equals("REGULAR")) {
                    holder.OtherVisitDetails.setVisibility(View.GONE);
                    holder.CustomerVisitDetails.setVisibility(View.VISIBLE);
                    holder.tvOrderCount.setText(data.OrderCount + "");
                    // With currencyNOD 2 the pattern is "%.2f", so an OrderValue of 1234.5 is
                    // shown as "1234.50".
                    holder.tvOrderValue.setText(String.format("%." + currencyNOD + "f", data.OrderValue));
                    holder.tvRecCount.setText(data.ReceiptCount + "");
                    holder.tvRecValue.setText(String.format("%." + currencyNOD + "f", data.ReceiptValue));
                } else {
                    holder.OtherVisitDetails.setVisibility(View.VISIBLE);
                    holder.CustomerVisitDetails.setVisibility(View.GONE);
                    holder.tvContactNo.setText(data.ContactNo);
                    holder.tvDesignation.setText(data.Designation);
                }

                // Only REGULAR gets the blue bullet, and every other purpose falls to the green
                // one.
                switch(data.PurposeOfVisit) {
                    case "REGULAR":
                        holder.tvPurposeOfVisit.setBackground(context.getDrawable(R.drawable.blue_small_bullet));
                        break;
                    default:
                        holder.tvPurposeOfVisit.setBackground(context.getDrawable(R.drawable.green_small_bullet));
                        break;
                }
                // A check-out time of 1900-01-01 means the visit has not been checked out yet
                holder.tvCheckOUT.setText(data.CheckOutTime.equals("1900-01-01 00:00:00") ? "" : data.CheckOutTime);
            }

            @Override
            public View newView(Context context, final Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.row_visit_report, parent, false);
            }

        };
    }

    /**
     * Swaps the cursor and then makes the RecyclerView rebind every visible row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying, so rows already on screen keep their old content until
     * the caller notifies the RecyclerView.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // The count comes from the wrapped adapter, which reports 0 while it has no valid cursor.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads whatever row the cursor is on, so the cursor must be moved first or the
        // wrong visit is shown.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row layout, so viewType is not used.
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(v);
        // This tag is what bindView reads back to reach the cached child views.
        v.setTag(R.id.view_holder, holder);
        return holder;
    }

    @Override
    public void onClick(View v) {

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvLedgerName, tvPurposeOfVisit,
                tvOrderCount, tvOrderValue,
                tvRecCount, tvRecValue,
                tvCheckIN, tvCheckOUT,
                tvDesignation, tvContactNo;
        /**
         * Two alternative sections that bindView switches between, so that exactly one is visible
         * for each row.
         */
        View CustomerVisitDetails, OtherVisitDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLedgerName = itemView.findViewById(R.id.tvLedgerName);
            tvPurposeOfVisit = itemView.findViewById(R.id.tvPurposeOfVisit);
            tvOrderCount = itemView.findViewById(R.id.tvOrderCount);
            tvOrderValue = itemView.findViewById(R.id.tvOrderValue);
            tvRecCount = itemView.findViewById(R.id.tvRecCount);
            tvRecValue = itemView.findViewById(R.id.tvRecValue);
            tvCheckIN = itemView.findViewById(R.id.tvCheckIN);
            tvCheckOUT = itemView.findViewById(R.id.tvCheckOUT);
            CustomerVisitDetails = itemView.findViewById(R.id.GroupCustomerVisitDetails);
            OtherVisitDetails = itemView.findViewById(R.id.GroupOtherVisitDetails);
            tvDesignation = itemView.findViewById(R.id.tvDesignation);
            tvContactNo = itemView.findViewById(R.id.tvContactNo);
        }

    }
}
