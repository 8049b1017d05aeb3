/*
 * A RecyclerView adapter that delegates inflation and binding to a wrapped androidx CursorAdapter,
 * listing order approvals with number, party, date, amount, status and godown. onCreateViewHolder
 * builds the row through the wrapped newView, creates a ViewHolder and tags the view with it.
 * onBindViewHolder moves the cursor to the position, then calls the wrapped bindView, which reads
 * that holder, fills an OADataHolder and tags the view with it. Row clicks read the tagged data
 * and pass it to the listener. changeCursor swaps the data and refreshes the list;
 * changeCursorOnly swaps without notifying.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.OADataHolder;

public class OrderApprovalListRecycleAdapter extends RecyclerView.Adapter<OrderApprovalListRecycleAdapter.ViewHolder>
        implements View.OnClickListener{

    /**
     * Owns the cursor. The row count, inflation and binding all come from this inner adapter.
     */
    private final CursorAdapter mCursorAdapter;
    private final Context mContext;
    /**
     * Static, so the value loaded by the most recently constructed instance applies to every
     * instance.
     */
    private static int currencyNOD = 2;
    private final AppDataStore dbUtils = MRApplication.dbUtils;

    public OnOrderApprovalListner mListener;

    //Get Screen Width
    private final float width;

    /**
     * The decimal count is loaded first so that every later bind formats amounts with it.
     */
    public OrderApprovalListRecycleAdapter(Context context, Cursor cursor){

        //Get Currency Number of Decimals
        currencyNOD = dbUtils.getCurrencyDecimals();

        mContext = context;
        // Screen width in pixels, read once at construction.
        width = mContext.getResources().getDisplayMetrics().widthPixels;

        // With flags 0 it registers no content observer, so database changes reach the list only
        // through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(context, cursor, 0) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return LayoutInflater.from(context).inflate(R.layout.order_approval_list_row, viewGroup, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                //Get Views
                ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG_ViewHolder);

                //Data Holder
                OADataHolder data = new OADataHolder();
                // Columns 1 to 12 are read at fixed positions; column 0 is not read.
                data.ServerId = cursor.getInt(1);
                data.OrderNo = cursor.getString(2);
                data.VchDate = cursor.getString(3);
                data.Party = cursor.getString(4);
                data.Address = cursor.getString(5);
                data.Address2 = cursor.getString(6);
                data.Address3 = cursor.getString(7);
                data.Amount = cursor.getDouble(8);
                data.TImportStatus = cursor.getString(9);
                data.ApprovedBy = cursor.getString(10);
                data.ApprovedOn = cursor.getString(11);
                // The godown name is trimmed so surrounding spaces do not appear in the row.
                data.Godown = cursor.getString(12).trim();


                //Store Data Holder
                view.setTag(R.id.TAG_DATA, data);

                holder.tvVoucherNo.setText(data.OrderNo);
                holder.tvParty.setText(data.Party);
                holder.tvDate.setText(data.VchDate);
                holder.tvAmount.setText(String.format("%." + currencyNOD + "f", data.Amount));

                // The status is mapped as follows: "No" becomes Pending in yellow, "X" becomes
                // Rejected in red, and any other value becomes Accepted in green.
                switch (data.TImportStatus){
                    case "No":
                        holder.tvApprovalStatus.setText("Pending");
                        // getColor on Context needs API 23; older devices use the Resources path
                        // for the same colour.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.tvApprovalStatus.setTextColor(context.getColor(R.color.yellow_active));
                        }else{
                            holder.tvApprovalStatus.setTextColor(context.getResources().getColor(R.color.yellow_active));
                        }
                        break;

                    case "X":
                        holder.tvApprovalStatus.setText("Rejected");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.tvApprovalStatus.setTextColor(context.getColor(R.color.red_active));
                        }else{
                            holder.tvApprovalStatus.setTextColor(context.getResources().getColor(R.color.red_active));
                        }
                        break;

                    default:
                        holder.tvApprovalStatus.setText("Accepted");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.tvApprovalStatus.setTextColor(context.getColor(R.color.green_text));
                        }else{
                            holder.tvApprovalStatus.setTextColor(context.getResources().getColor(R.color.green_text));
                        }
                        break;

                }

                holder.tvGodown.setText(data.Godown);

            }

        };

    }

    /**
     * RecyclerView does not observe the inner adapter, so the notify is needed for the list to
     * redraw. CursorAdapter.changeCursor also closes the previous cursor.
     */
    public void changeCursor(Cursor cursor){
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * getItemCount reflects the new cursor immediately, but nothing is redrawn; the caller must
     * issue a matching notify call before the list next lays out.
     */
    public void changeCursorOnly(Cursor cursor){
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it holds no cursor, so a null cursor yields an empty list.
        return mCursorAdapter.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cursor is passed only because newView's signature requires it; the newView here just
        // inflates.
        Cursor cursor = mCursorAdapter.getCursor();
        View view = mCursorAdapter.newView(mContext, cursor, parent);
        ViewHolder viewHolder = new ViewHolder(view);

        // One listener, this adapter, serves every row; onClick tells rows apart by the data each
        // row is tagged with.
        view.setOnClickListener(this);
        view.setTag(R.id.TAG_ViewHolder,viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The wrapped bindView reads from the cursor's current row, so the move must happen first.
        // For example, position 3 binds the fourth row of the result.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public void onClick(View v) {
        // Reads the data stored by the most recent bind, so the listener receives the order
        // currently shown in that row.
        OADataHolder data = (OADataHolder) v.getTag(R.id.TAG_DATA);
        if (mListener != null){
            mListener.onItemClick(data);
        }
    }

    //Interface for Events
    public interface OnOrderApprovalListner{
        void onItemClick(OADataHolder data);
    }

    public void setOnOrderApprovalListner(OrderApprovalListRecycleAdapter.OnOrderApprovalListner event){
        mListener = event;
    }

    /**
     * Static, so it holds no reference to the adapter; its views are looked up once when the
     * holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvVoucherNo;
        TextView tvParty;
        TextView tvDate;
        TextView tvAmount;
        TextView tvApprovalStatus;
        TextView tvApprovalMsg;
        TextView tvGodown;

        public ViewHolder(View view) {
            super(view);
            //Get Views
            tvVoucherNo = (TextView) view.findViewById(R.id.tvVoucherNo);
            tvParty = (TextView) view.findViewById(R.id.tvParty);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvApprovalStatus = (TextView) view.findViewById(R.id.tvApprovalStatus);
            tvApprovalMsg = (TextView) view.findViewById(R.id.tvApprovalMsg);
            tvGodown = (TextView) view.findViewById(R.id.tvGodownfield);
        }

    }


}
