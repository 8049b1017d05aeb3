/*
 * Shows item entry rows from a database cursor in a RecyclerView by wrapping an androidx
 * CursorAdapter. onCreateViewHolder has the wrapped adapter inflate the row, stores the ViewHolder
 * in the view's R.id.holder tag and registers this adapter as the row click listener.
 * onBindViewHolder moves the shared cursor to the position, and bindView reads its columns into a
 * new GRNGRVItemListDataHolder kept in the R.id.data_holder tag. A row click passes that holder to
 * onItemClick and the clear button passes it to onRemoveItem. New data should arrive through
 * changeCursor, or through changeCursorOnly followed by the caller's own notify call.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GRNGRVItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class GRNGRVEntryItemListRecycleAdapter extends RecyclerView.Adapter<GRNGRVEntryItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Static, so each new adapter overwrites the value for every instance with the latest result
     * of getCurrencyDecimals; 2 holds only until the first constructor runs.
     */
    private static int currencyNOD = 2;
    private final SQLiteDatabase db;
    private final androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    private final Context mContext;
    private final AppDataStore dbUtils;
    private final UserMenuSettings userSettings;
    public OnCartDetailsListner mListener;
    private final float width;
    private final int LID;
    /**
     * Static like currencyNOD, so it is replaced each time an adapter is constructed.
     */
    private static ApplicationPermissions permissions;

    /**
     * Reads db and dbUtils from MRApplication's static fields, so those must already be set when
     * the adapter is built.
     */
    public GRNGRVEntryItemListRecycleAdapter(final Context context, final Cursor cursor, final int lid) {
        LID = lid;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        
        mContext = context;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;

        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(context, cursor, 0) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindView(View view, Context context, Cursor cursor) {

                // This tag is set only by onCreateViewHolder, so bindView needs views created
                // there; any other view has no holder here.
                ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);

                final GRNGRVItemListDataHolder dh = new GRNGRVItemListDataHolder();
                // Columns are read by index from 1 to 24 and column 0 is skipped, so the query's
                // column order must match these indexes exactly.
                dh.ItemId = cursor.getInt(1);
                dh.ItemName = cursor.getString(2);
                dh.Unit = cursor.getString(3);
                dh.EQty = cursor.getDouble(4);
                // A blank column 5 falls back to the unit in column 3; for example, "  " trims to
                // empty and column 3 is used. Columns 5, 17 and 20 are trimmed, so they must not
                // be null.
                dh.SelectedUnit = (cursor.getString(5).trim().length() <= 0 ? cursor.getString(3) : cursor
                        .getString(5));
                dh.Qty = cursor.getDouble(6);
                dh.UnitType = cursor.getString(7);
                dh.FirstUnit = cursor.getString(8);
                dh.SecondUnit = cursor.getString(9);
                dh.Conversion = cursor.getDouble(10);
                dh.Denom = cursor.getDouble(11);
                dh.MUNOD = cursor.getInt(12);
                dh.ALTUNOD = cursor.getInt(13);
                dh.ConvQty = cursor.getDouble(14);
                dh.QtyString = cursor.getString(15);
                dh.AConvQty = cursor.getDouble(16);

                // A blank column 17 falls back to SelectedUnit, which may itself already be the
                // column 3 fallback.
                dh.SBUnit = (cursor.getString(17).trim().length() <= 0 ? dh.SelectedUnit : cursor
                        .getString(17));
                dh.ThirdUnit = cursor.getString(18);
                dh.TUNOD = cursor.getInt(19);
                dh.TURelatedto = (cursor.getString(20).trim().length() <= 0 ? dh.FirstUnit : cursor
                        .getString(20));

                dh.TConversion = cursor.getDouble(21);
                dh.TDenom = cursor.getDouble(22);
                dh.TConvQty = cursor.getDouble(23);
                dh.LItemName = cursor.getString(24);
                // Only "Simple" unit types get a unit list. The first unit is always added, while
                // the second and third are added only when non-blank and not "Not Applicable". For
                // example, first "Box", second "Not Applicable" and third "Pcs" give [Box, Pcs].
                if (dh.UnitType.equals("Simple")) {

                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);

                    if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.SecondUnit);

                    if (dh.ThirdUnit.trim().length() > 0 && !dh.ThirdUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.ThirdUnit);
                }
                final float parent_width = width;

                // A fresh holder is tagged on every bind, so onClick always gets the row currently
                // shown in this recycled view.
                view.setTag(R.id.data_holder, dh);

                // Both branches are needed because views are recycled: a row with an entered
                // quantity gets the highlight color and the rate field, and any other row must
                // have both reset.
                if (dh.EQty > 0) {
                    holder.rateField.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.op_pg_row_bg_color));
                } else {
                    holder.rateField.setVisibility(View.GONE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.row_background));
                }

                holder.tvDisplayName.setText(dh.ItemName);
                // Uses MUNOD decimals when the selected unit is the first unit, otherwise ALTUNOD.
                // For example, EQty 2.5 with MUNOD 3 gives "2.500 Box". A quantity of zero or less
                // prints zero with the unit on a second line: "0.000\nBox".
                holder.tvQty.setText(dh.EQty > 0 ? String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f",
                        dh.EQty) + " " + dh.SelectedUnit : String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f",
                        0.0) + "\n" + dh.SelectedUnit);

                if (dh.EQty > 0) {
                    holder.btnClear.setVisibility(View.VISIBLE);
                } else {
                    holder.btnClear.setVisibility(View.GONE);
                }
                // The click handler is replaced on each bind and captures that bind's dh.
                // mListener is read at click time, so a listener set later still applies.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (mListener != null)
                            mListener.onRemoveItem(dh);
                    }
                });
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.new_purchase_item_cart_row, viewGroup, false);
                return view;
            }

        };

    }

    /**
     * The androidx changeCursor closes the old cursor, so callers must not keep using it.
     * notifyDataSetChanged then redraws every row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView; the caller must notify, or the item
     * count and rows can stay stale.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it has no valid cursor, so a null cursor shows an empty
        // list.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // The tag comes from bindView; a view that has not been bound yet passes null to the
        // listener.
        final GRNGRVItemListDataHolder dh = (GRNGRVItemListDataHolder) v.getTag(R.id.data_holder);
        if (mListener != null)
            mListener.onItemClick(dh);
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listener) {

        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads whatever row the shared cursor points at, so this move must come right
        // before it.
        mCursorAdapter.getCursor().moveToPosition(position);

        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);

        ViewHolder holder = new ViewHolder(view);
        // One listener, this adapter, serves every row; each row is identified by its data_holder
        // tag, not by its position.
        view.setOnClickListener(this);
        view.setTag(R.id.holder, holder);

        return holder;
    }

    /**
     * Caches the row's child views, which are looked up once per inflated row instead of on every
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDisplayName;
        TextView tvQty;
        View rateField;
        View btnClear;

        public ViewHolder(View view) {
            super(view);
            tvDisplayName = (TextView) view.findViewById(R.id.tvdisplay_name);
            tvQty = (TextView) view.findViewById(R.id.tvqty);
            btnClear = view.findViewById(R.id.btnclear);
            rateField = view.findViewById(R.id.trratefield);

        }

    }

    /**
     * Callbacks for the host screen; both receive the holder built for the clicked row.
     */
    public interface OnCartDetailsListner {
        void onItemClick(GRNGRVItemListDataHolder productItem);

        void onRemoveItem(GRNGRVItemListDataHolder productItem);
    }

}
