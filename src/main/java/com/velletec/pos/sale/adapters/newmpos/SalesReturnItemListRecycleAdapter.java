/*
 * Shows the rows of a sales-return item cursor in a RecyclerView by handing view creation and
 * binding to a wrapped CursorAdapter. onCreateViewHolder inflates a row through newView, tags it
 * with its ViewHolder and makes this adapter its click listener. onBindViewHolder moves the cursor
 * to the position and calls bindView, which copies the row into an SRItemListDataHolder, stores
 * that holder as a view tag and fills the text views. A row click and a clear-button click each
 * pass the bound holder to the registered OnItemDetailsListner. Currency decimals and user
 * settings are read once, in the constructor.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class SalesReturnItemListRecycleAdapter extends RecyclerView.Adapter<SalesReturnItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and overwritten by each constructor call; the
     * static ViewHolder reads it when a holder is created.
     */
    private static UserMenuSettings userMenuSettings;
    private final float width;
    /**
     * Holds the cursor and supplies the item count, row inflation and row binding; RecyclerView
     * never calls its getView.
     */
    CursorAdapter mCursorAdapter;
    Context mContext;
    public OnItemDetailsListner mListener;
    /**
     * Number of decimals for money fields, replaced in the constructor by the database setting;
     * with 2 the pattern becomes "%.2f", so a rate of 12.5 shows as "12.50".
     */
    private int currencyNOD = 2;

    public SalesReturnItemListRecycleAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        userMenuSettings = Utils.getUserSettings();
        width = context.getResources().getDisplayMetrics().widthPixels;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        this.mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.item_sales_return_invoice_item_list, parent, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, final Cursor cursor) {

                // The ViewHolder tag is set in onCreateViewHolder, which always runs before a view
                // is bound.
                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_viewholder);
                // A new holder is built on each bind, so listeners get a snapshot of the row as it
                // was at bind time.
                final SRItemListDataHolder dh = new SRItemListDataHolder();
                dh.ItemID = cursor.getInt(1);
                dh.ItemName = cursor.getString(2);
                dh.Unit = cursor.getString(3);
                dh.HSN = cursor.getString(4);
                dh.IGST = cursor.getDouble(5);
                dh.SGST = cursor.getDouble(6);
                dh.CGST = cursor.getDouble(7);
                dh.CESS = cursor.getInt(8);
                dh.KFCESS = cursor.getDouble(9);
                dh.ERTQty = cursor.getDouble(10);
                dh.ERate = cursor.getDouble(11);
                // A blank selected unit in column 12 falls back to the base unit in column 3, so
                // with column 12 set to "  " the base unit is used.
                dh.SelectedUnit = (cursor.getString(12).trim().length() > 0) ? cursor.getString(12) : cursor.getString(3);
                dh.SelectedUnit = dh.SelectedUnit.trim();
                dh.Rate = cursor.getDouble(13);
                dh.RTQty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                dh.DiscType = cursor.getString(17);
                dh.Disc = cursor.getDouble(18);
                dh.TotalAMT = cursor.getDouble(19);

                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                dh.DiscAmt = cursor.getDouble(22);

                dh.ERPQty = cursor.getDouble(23);
                dh.RPQty = cursor.getDouble(24);

                dh.EDQty = cursor.getDouble(25);
                dh.DQty = cursor.getDouble(26);
                dh.PriceList = cursor.getString(27).trim();
                dh.RTDisc = cursor.getDouble(28);
                dh.RTDiscval = cursor.getDouble(29);
                dh.RTTotalAMT = cursor.getDouble(30);
                dh.DDisc = cursor.getDouble(31);
                dh.DDiscval = cursor.getDouble(32);
                dh.DTotalAMT = cursor.getDouble(33);
                dh.SalesRate = cursor.getDouble(34);

                dh.UnitType = cursor.getString(35);
                dh.FirstUnit = cursor.getString(36);
                dh.SecondUnit = cursor.getString(37);
                dh.Conversion = cursor.getDouble(38);
                dh.Denom = cursor.getDouble(39);
                dh.MUNOD = cursor.getInt(40);
                dh.ALTUNOD = cursor.getInt(41);

                // For a "Simple" unit type the unit choices are the first unit, plus the second
                // unit only when it is not blank and not "Not Applicable".
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);
                    if ((dh.SecondUnit.trim().length() > 0) && (!dh.SecondUnit.trim().equals("Not Applicable"))) {
                        dh.ArrayOfUnits.add(dh.SecondUnit);
                    }
                }
                dh.ipRate = cursor.getDouble(42);
                dh.ipUnit = (cursor.getString(43).trim().length() > 0) ? cursor.getString(43) : cursor.getString(3);
                dh.ipUnit = dh.ipUnit.trim();

                dh.ConvQty = cursor.getDouble(44);
                dh.DConvQty = cursor.getDouble(45);

                dh.RPConvQty = cursor.getDouble(46);
                dh.RDConvQty = cursor.getDouble(47);

                dh.QtyString = cursor.getString(48);
                dh.DQtyString = cursor.getString(49);
                dh.RPQtyString = cursor.getString(50);
                dh.RDQtyString = cursor.getString(51);

                // Each of these three units falls back to the base unit in column 3 when its own
                // column is blank.
                dh.DUnit = (cursor.getString(52).trim().length() > 0) ? cursor.getString(52) : cursor.getString(3);
                dh.RPUnit = (cursor.getString(53).trim().length() > 0) ? cursor.getString(53) : cursor.getString(3);
                dh.RDUnit = (cursor.getString(54).trim().length() > 0) ? cursor.getString(54) : cursor.getString(3);

                dh.DUnit = dh.DUnit.trim();
                dh.RPUnit = dh.RPUnit.trim();
                dh.RDUnit = dh.RDUnit.trim();

                dh.AConvQty = cursor.getDouble(55);
                dh.ADConvQty = cursor.getDouble(56);

                dh.ARPConvQty = cursor.getDouble(57);
                dh.ARDConvQty = cursor.getDouble(58);

                dh.RateUnit = (cursor.getString(59).trim().length() > 0) ? cursor.getString(59).trim() : cursor.getString(3).trim();

                dh.AClosingStock = cursor.getDouble(60);

                // These units fall back to units already resolved above, so they must be read
                // after SelectedUnit, DUnit, RPUnit and RDUnit.
                dh.SRTUnit = (cursor.getString(61).trim().length() > 0) ? cursor.getString(61).trim() : dh.SelectedUnit;
                dh.SDUnit = (cursor.getString(62).trim().length() > 0) ? cursor.getString(62).trim() : dh.DUnit;
                dh.SRPUnit = (cursor.getString(63).trim().length() > 0) ? cursor.getString(63).trim() : dh.RPUnit;
                dh.SRDUnit = (cursor.getString(64).trim().length() > 0) ? cursor.getString(64).trim() : dh.RDUnit;

                dh.Excise = cursor.getDouble(65);

                dh.ItemCode = cursor.getString(66).trim();
                // Alias falls back to column 68 when column 67 is empty
                dh.Alias = cursor.getString((cursor.getString(67).trim().isEmpty() ? 68 : 67)).trim();

                // Stored so that onClick can read the bound row back from the clicked view.
                view.setTag(R.id.tag_datadolder, dh);


                viewHolder.tvItemName.setText(dh.ItemName);
                // With a usable second unit, both units are shown from the converted quantities;
                // for example ConvQty 3, DConvQty 1 and MUNOD 0 give "4 " plus the first unit for
                // the return quantity.
                if ((dh.SecondUnit.trim().length() > 0) && (!dh.SecondUnit.trim().equals("Not Applicable"))) {
                    viewHolder.tvSecondRPQty.setText("(" + String.format("%." + dh.ALTUNOD + "f", dh.ARPConvQty) + " " + dh.SecondUnit + ")");
                    viewHolder.tvSecondRTQty.setText("(" + String.format("%." + dh.ALTUNOD + "f", (dh.AConvQty + dh.ADConvQty)) + " " + dh.SecondUnit + ")");
                    viewHolder.tvRPQty.setText(String.format("%." + dh.MUNOD + "f", dh.RPConvQty) + " " + dh.FirstUnit);
                    viewHolder.tvRTQty.setText(String.format("%." + dh.MUNOD + "f", (dh.ConvQty + dh.DConvQty)) + " " + dh.FirstUnit);
                } else {
                    // Clearing is needed because a recycled view may still hold second-unit text
                    // from an earlier row.
                    viewHolder.tvSecondRPQty.setText("");
                    viewHolder.tvSecondRTQty.setText("");
                    // Decimals follow the selected unit: MUNOD when it equals the first unit,
                    // otherwise ALTUNOD; for example MUNOD 2 and RPQty 1.5 show "1.50" plus the
                    // unit.
                    viewHolder.tvRPQty.setText(String.format("%." + (dh.SelectedUnit.equals(dh.FirstUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", dh.RPQty) + " " + dh.SelectedUnit);
                    viewHolder.tvRTQty.setText(String.format("%." + (dh.SelectedUnit.equals(dh.FirstUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", (dh.RTQty + dh.DQty)) + " " + dh.SelectedUnit);
                }
                // Tax and discount use the application's shared decimal formatter, not
                // currencyNOD.
                viewHolder.tvTax.setText(MRApplication.decimal.format(dh.IGST));
                viewHolder.tvRate.setText(String.format("%." + currencyNOD + "f", dh.Rate));
                viewHolder.tvDisc.setText(MRApplication.decimal.format(dh.Disc));
                viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", dh.TotalAMT));
                viewHolder.tvRateUnit.setText("Per " + dh.RateUnit);

                // A new listener is set on each bind, replacing the one from the view's previous
                // row and capturing this row's holder.
                viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRemoved(dh);
                        }
                    }
                });

            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor; notifyDataSetChanged then makes the
     * RecyclerView rebind against the new one.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying, so the visible rows and item count stay stale until the
     * caller triggers a refresh.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // The holder was set as a tag in bindView for this row view.
        SRItemListDataHolder holderData = (SRItemListDataHolder) v.getTag(R.id.tag_datadolder);
        if (mListener != null) {
            mListener.onItemClick(holderData);
        }
    }

    public void setOnItemDetailsListner(OnItemDetailsListner l) {
        mListener = l;
    }

    @Override
    public void onBindViewHolder(SalesReturnItemListRecycleAdapter.ViewHolder holder, int position) {
        // The cursor must be moved first, because bindView reads whatever row the cursor is on.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public SalesReturnItemListRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder vh = new ViewHolder(v);
        // A row click goes to this adapter's onClick; the clear button has its own listener set in
        // bindView.
        v.setOnClickListener(this);
        v.setTag(R.id.tag_viewholder, vh);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemName, tvRPQty, tvRTQty, tvTax, tvRate, tvDisc, tvTotal, tvSecondRPQty, tvSecondRTQty, tvRateUnit;
        TextView btnClear;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemName = (TextView) itemView.findViewById(R.id.tvItemName);
            tvRTQty = (TextView) itemView.findViewById(R.id.tvRTQty);
            tvRPQty = (TextView) itemView.findViewById(R.id.tvRPQty);
            tvTax = (TextView) itemView.findViewById(R.id.tvTax);
            tvRate = (TextView) itemView.findViewById(R.id.tvRate);
            tvDisc = (TextView) itemView.findViewById(R.id.tvDisc);
            tvTotal = (TextView) itemView.findViewById(R.id.tvTotal);
            btnClear = (TextView) itemView.findViewById(R.id.btnClear);

            tvSecondRTQty = (TextView) itemView.findViewById(R.id.tvSecondRTQty);
            tvSecondRPQty = (TextView) itemView.findViewById(R.id.tvSecondRPQty);
            tvRateUnit = (TextView) itemView.findViewById(R.id.tvRateUnit);

            // An HDSC value of 1 hides the discount column; visibility is set only when a holder
            // is created, so later setting changes reach only new holders.
            if (userMenuSettings.HDSC == 1) {
                tvDisc.setVisibility(View.GONE);
            } else {
                tvDisc.setVisibility(View.VISIBLE);
            }

            // The tax column is hidden when the database setting asks for it.
            if (MRApplication.dbUtils.isHideTaxPerc()) {
                tvTax.setVisibility(View.GONE);
            } else {
                tvTax.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemDetailsListner {
        void onItemClick(SRItemListDataHolder item);

        void onRemoved(SRItemListDataHolder dh);
    }
}
