/*
 * Shows ledger rows from a database Cursor in a RecyclerView by wrapping a CursorAdapter that
 * inflates and binds each row. onCreateViewHolder asks the wrapped adapter for a row view, builds
 * a ViewHolder and stores it as a view tag. onBindViewHolder moves the shared cursor to the row's
 * position and calls bindView, which reads that tag, copies the row's columns into a DataHolder,
 * fills the text views and tags the view with the DataHolder. A click on a row reads that
 * DataHolder back and passes it to the registered OnItemSelectListner.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

public class LedgerListAdaptor2 extends RecyclerView.Adapter<LedgerListAdaptor2.ViewHolder> implements View.OnClickListener {
    /**
     * Owns the Cursor; it is created with flags 0, so no content observer is registered and new
     * data only arrives through changeCursor or changeCursorOnly.
     */
    CursorAdapter mCursorAdapter;
    Context mContext;
    public OnItemSelectListner mListener;
    private final ApplicationPermissions permissions;
    private UserMenuSettings userSettings;
    /**
     * Sets how many decimals the outstanding amount shows. The constructor replaces it with
     * MRApplication.dbUtils.getCurrencyDecimals().
     */
    private int currencyNOD = 2;

    public class DataHolder {
        public int lId;
        public String fullName;
        public String Address1;
        public String mobile;
        public String phone;
        public double outstanding;
        public String tranMode = "";
        public String GSTIN = "";
    }

    public LedgerListAdaptor2(Context cxt, Cursor c) {
        this.mContext = cxt;
        permissions = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View v, Context context, @SuppressLint("RecyclerView") Cursor cursor) {
                // The holder is stored under this tag in onCreateViewHolder, which must run before
                // any bind of the view.
                ViewHolder holder = (ViewHolder) v.getTag(R.id.list_row_View_Holder);
                DataHolder dh = new DataHolder();
                // Columns are read by fixed index, skipping columns 0 and 8, so the query feeding
                // this adapter must keep this column order.
                dh.lId = cursor.getInt(1);
                dh.fullName = cursor.getString(2);
                dh.Address1 = cursor.getString(3);
                dh.mobile = cursor.getString(4);
                dh.phone = cursor.getString(5);
                dh.outstanding = cursor.getDouble(6);
                dh.tranMode = cursor.getString(7);
                dh.GSTIN = cursor.getString(9);
                // Saved on the row so onClick can hand the row's data to the listener without
                // touching the cursor again.
                v.setTag(R.id.list_item_data_holder, dh);
                holder.txtfullname.setText(dh.fullName);
                holder.txtAddress1.setText(dh.fullName);
                holder.txtAddress1.setText(dh.Address1);
                String longstr;
                String showNumber = "";
                // Mobile wins when it has any non-blank text, otherwise phone is shown; both
                // columns must be non-null because trim is called on them.
                if (!dh.mobile.trim().isEmpty()) {
                    showNumber = dh.mobile;
                } else {
                    showNumber = dh.phone;
                }
                longstr = showNumber.trim();
                holder.txtPhone.setText(longstr);

                // Negative balances are shown as positive in the error colour: with currencyNOD 2,
                // -150.5 becomes the tranMode text, a space and "150.50". A zero balance gets no
                // tranMode prefix and shows "0.00".
                if (dh.outstanding < 0) {
                    holder.txtOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", (dh.outstanding * -1)));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor((R.color.error)));
                } else if (dh.outstanding > 0) {
                    holder.txtOutStanding.setText(dh.tranMode + " " + String.format("%." + currencyNOD + "f", dh.outstanding));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor(R.color.textColor));
                } else {
                    holder.txtOutStanding.setText(String.format("%." + currencyNOD + "f", dh.outstanding));
                    holder.txtOutStanding.setTextColor(context.getResources().getColor(R.color.textColor));
                }
                holder.tvGSTIN.setText(dh.GSTIN.toUpperCase());
                // A blank or whitespace-only GSTIN hides the label with GONE, so it takes no space
                // in the row.
                if (dh.GSTIN.trim().isEmpty()) {
                    holder.tvGSTIN.setVisibility(View.GONE);
                } else {
                    holder.tvGSTIN.setVisibility(View.VISIBLE);
                }
                // INVISIBLE, unlike GONE, keeps the space the phone field takes in the layout.
                if (dh.mobile.trim().length() <= 0 && dh.phone.trim().length() <= 0) {
                    holder.txtPhone.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtPhone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.item_ledger_list_2, parent, false);
                return v;
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor; the notify then makes the
     * RecyclerView re-read the count and rebind visible rows.
     */
    public void changeCursor(Cursor cs) {
        this.mCursorAdapter.changeCursor(cs);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the caller must send its own notify
     * call before the list reflects the new data.
     */
    public void changeCursorOnly(Cursor cs) {
        this.mCursorAdapter.changeCursor(cs);
    }

    @Override
    public int getItemCount() {
        return this.mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View view) {
        DataHolder dh = (DataHolder) view.getTag(R.id.list_item_data_holder);
        if (mListener != null) {
            mListener.onItemClick(dh);
        }
    }

    public interface OnItemSelectListner {
        public void onItemClick(DataHolder dh);
    }

    public void setOnItemDetailsListner(OnItemSelectListner listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull LedgerListAdaptor2.ViewHolder holder, int position) {
        // bindView reads whatever row the shared cursor points at, so this move must come first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public LedgerListAdaptor2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(v);
        // This adapter is the one click listener for every row; the holder tag set next is what
        // bindView reads.
        v.setOnClickListener(this);
        v.setTag(R.id.list_row_View_Holder, holder);
        return holder;
    }

    /**
     * Looks up the row's views once per created view; each id must exist in item_ledger_list_2, or
     * the field is null and bindView fails on it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtfullname;
        TextView txtAddress1;
        TextView txtOutStanding;
        TextView txtPhone;
        TextView tvGSTIN;

        public ViewHolder(View view) {
            super(view);
            txtfullname = view.findViewById(R.id.tvAmt);
            txtAddress1 = view.findViewById(R.id.txt_address1);
            txtOutStanding = view.findViewById(R.id.txt_outStanding);
            txtPhone = view.findViewById(R.id.txt_phone);
            tvGSTIN = view.findViewById(R.id.tvVoucherNo);
        }
    }
}
