/*
 * Shows a sale's item lines from a database Cursor in a RecyclerView by wrapping an androidx
 * CursorAdapter and reusing its newView and bindView. onCreateViewHolder inflates a row through
 * newView, stores a ViewHolder under the tag_view_holder key and makes this adapter the row's
 * click listener. onBindViewHolder moves the cursor to the position and calls bindView. bindView
 * reads the row's columns into a fresh SItemListDataHolder, tags the row view with it under
 * R.id.MD and fills the text views. Row clicks read that tag back and go to onItemClick, while the
 * clear button reports onRemoved.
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

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * One click listener serves every row, and the clicked row's data comes from its view tag, not
 * from the adapter position.
 */
public class SalesItemListRecycleDisplatAdapter extends RecyclerView.Adapter<SalesItemListRecycleDisplatAdapter.ViewHolder> implements View.OnClickListener {

    Context mContext;
    private final float width;
    public OnItemDetailsListner mListener;

    /**
     * Static, so every ViewHolder reads the settings loaded by the most recently constructed
     * adapter.
     */
    private static UserMenuSettings userMenuSettings;
    /**
     * Starts at 2, but the constructor replaces it with the database's currency decimal count,
     * which sets the digits shown for rate and total.
     */
    private int currencyNOD=2;
    /**
     * Used only for cursor handling and its newView/bindView logic; the RecyclerView is never
     * given this adapter.
     */
    androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;

    private final ApplicationPermissions permissions;
    /**
     * Compared with "ORDER" in bindView to decide whether the stock columns 23 and 24 are read.
     */
    private final String Request;

    /**
     * Both callbacks receive the data holder built during the row's last bind, not a live cursor
     * row.
     */
    public interface OnItemDetailsListner {
        void onItemClick(SItemListDataHolder holder);

        void onRemoved(SItemListDataHolder holder);
    }

    public SalesItemListRecycleDisplatAdapter(Context context, Cursor cr, String Request) {
        this.mContext = context;

        this.permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        width = context.getResources().getDisplayMetrics().widthPixels;
        currencyNOD=MRApplication.dbUtils.getCurrencyDecimals();
        this.Request=Request;

        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(mContext, cr, 0) {

            @Override
            public View newView(Context context, Cursor cursor, final ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.new_sale_item_list_row, parent, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(final View view, final Context context, Cursor cursor) {
                // The row view keeps its ViewHolder and its data holder under two separate tag keys
                ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder);
                // A new data holder on each bind, so a recycled row carries no values from the
                // item it showed before.
                final SItemListDataHolder dataHolder = new SItemListDataHolder();
                // Columns are read by fixed index, so the query feeding this cursor must keep this
                // column order; column 0 is not read here.
                dataHolder.ItemId = cursor.getInt(1);
                dataHolder.ItemName = cursor.getString(2);
                dataHolder.Unit = cursor.getString(3);
                dataHolder.HSN = cursor.getString(4);
                dataHolder.IGST = cursor.getDouble(5);
                dataHolder.SGST = cursor.getDouble(6);
                dataHolder.CGST = cursor.getDouble(7);
                dataHolder.CESS = cursor.getDouble(8);
                dataHolder.KFCESS = cursor.getDouble(9);
                dataHolder.EQty = cursor.getDouble(10);
                dataHolder.ERate = cursor.getDouble(11);
                // A blank selected unit falls back to the base unit in column 3; for example "  "
                // trims to length 0, so column 3 is used.
                dataHolder.SelectedUnit = cursor.getString(12).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(12);
                dataHolder.Rate = cursor.getDouble(13);
                dataHolder.Qty = cursor.getDouble(14);
                dataHolder.ClosingStock = cursor.getDouble(15);
                dataHolder.EDisc = cursor.getDouble(16);
                // A blank discount type falls back to the item-wise discount setting from the
                // database; a non-blank one is stored trimmed.
                dataHolder.DiscType = cursor.getString(17).trim().length() <= 0 ? MRApplication.dbUtils.getItemWiseDiscount() : cursor.getString(17).trim();
                dataHolder.Disc = cursor.getDouble(18);
                // The discount amount comes from column 22, which is read ahead of columns 19 to
                // 21.
                dataHolder.DiscAmt=cursor.getDouble(22);
                dataHolder.TotalAMT = cursor.getDouble(19);
                dataHolder.EFQty = cursor.getDouble(20);
                dataHolder.FQty = cursor.getDouble(21);
                dataHolder.AddDiscAmt = 0.0;

                // Columns 23 and 24 are read only when SOL is 1 and the screen is an order;
                // otherwise those fields keep their defaults and no colors change here. The
                // item-name color set here is later replaced by the minimum-rate check, so only
                // the two quantity views keep the stock color.
                if (permissions.SOL == 1 && Request.equals("ORDER")) {
                    dataHolder.STKNegPermission = cursor.getString(23);
                    dataHolder.noSTKStatus = cursor.getInt(24);
                    if (dataHolder.noSTKStatus > 0) {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.red));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.red));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.btn_blue));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.btn_blue));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.btn_blue));
                    }
                }

                dataHolder.minRate = cursor.getDouble(25);
                dataHolder.minRateBlock = cursor.getInt(26);
                dataHolder.SalesRate = cursor.getDouble(27);
                dataHolder.RefServerMId = cursor.getInt(28);
                dataHolder.UnitType = cursor.getString(29);
                dataHolder.FirstUnit = cursor.getString(30);
                dataHolder.SecondUnit = cursor.getString(31);
                dataHolder.Conversion = cursor.getDouble(32);
                dataHolder.Denom = cursor.getDouble(33);
                dataHolder.MUNOD = cursor.getInt(34);
                dataHolder.ALTUNOD = cursor.getInt(35);

                // The unit list is rebuilt only for "Simple" items; for other types ArrayOfUnits
                // keeps whatever the new holder starts with.
                if (dataHolder.UnitType.equals("Simple")) {
                    dataHolder.ArrayOfUnits.clear();
                    dataHolder.ArrayOfUnits.add(dataHolder.FirstUnit);
                    // The second unit is offered only when it is non-blank and not "Not
                    // Applicable".
                    if (dataHolder.SecondUnit.trim().length() > 0 && !dataHolder.SecondUnit.trim().equals("Not Applicable"))
                        dataHolder.ArrayOfUnits.add(dataHolder.SecondUnit);
                }

                dataHolder.ipUnit = cursor.getString(36);
                dataHolder.ConvQty = cursor.getDouble(37);
                dataHolder.FConvQty = cursor.getDouble(38);
                dataHolder.QtyString = cursor.getString(39);
                dataHolder.FQtyString = cursor.getString(40);
                dataHolder.FUnit = cursor.getString(41).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(41);
                dataHolder.SRUnit = cursor.getString(42).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(42);
                dataHolder.MRUnit = cursor.getString(43).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(43);
                dataHolder.AConvQty = cursor.getDouble(44);
                dataHolder.AFConvQty = cursor.getDouble(45);
                // A blank rate unit falls back to ipUnit from column 36, not to the column 3 base
                // unit that the other unit fallbacks use.
                dataHolder.RateUnit = cursor.getString(46).trim().length() <= 0 ? dataHolder.ipUnit : cursor.getString(46);
                dataHolder.AClosingStock = cursor.getDouble(47);

                // onClick reads this tag to pass the row's data to the listener.
                view.setTag(R.id.MD, dataHolder);

                holder.tvItemName.setText(dataHolder.ItemName);

                // With a real second unit, both base and alternate quantities are shown; for
                // example MUNOD 2, ConvQty 3, FConvQty 1 and FirstUnit "Box" give "4.00 Box" on
                // the A view and "3.00 Box" on the B view.
                if (dataHolder.SecondUnit.trim().length() > 0 && !dataHolder.SecondUnit.trim().equals("Not Applicable")) {
                    holder.tvAQty.setText(String.format("%." + dataHolder.MUNOD + "f", dataHolder.ConvQty + dataHolder.FConvQty) + " " + dataHolder.FirstUnit);
                    holder.tvBQty.setText(String.format("%." + dataHolder.MUNOD + "f", dataHolder.ConvQty) + " " + dataHolder.FirstUnit);
                    // Alternate-unit figures use ALTUNOD decimals and are wrapped in parentheses;
                    // AConvQty 6, AFConvQty 2 and ALTUNOD 0 give "(8 " followed by the second unit
                    // and ")".
                    holder.tvSecondAQty.setText("(" + String.format("%." + dataHolder.ALTUNOD + "f", dataHolder.AConvQty + dataHolder.AFConvQty) + " " + dataHolder.SecondUnit + ")");
                    holder.tvSecondBQty.setText("(" + String.format("%." + dataHolder.ALTUNOD + "f", dataHolder.AConvQty) + " " + dataHolder.SecondUnit + ")");
                } else {
                    // Single-unit rows show the selected unit, with MUNOD decimals when it is the
                    // first unit and ALTUNOD otherwise; Qty 5, FQty 1 and MUNOD 0 show "6" on the
                    // A view and "5" on the B view, because only A adds the free quantity.
                    holder.tvAQty.setText(String.format("%." + (dataHolder.SelectedUnit.equals(dataHolder.FirstUnit)?dataHolder.MUNOD:dataHolder.ALTUNOD) + "f", dataHolder.FQty + dataHolder.Qty) + " " + dataHolder.SelectedUnit);
                    holder.tvBQty.setText(String.format("%." + (dataHolder.SelectedUnit.equals(dataHolder.FirstUnit)?dataHolder.MUNOD:dataHolder.ALTUNOD) + "f", dataHolder.Qty) + " " + dataHolder.SelectedUnit);
                    // Cleared so a recycled row does not keep a previous item's second-unit text.
                    holder.tvSecondAQty.setText("");
                    holder.tvSecondBQty.setText("");
                }
                // Only IGST is shown as the tax percentage.
                holder.tvTax.setText(MRApplication.decimal.format(dataHolder.IGST) + "%");
                holder.tvRate.setText(String.format("%." + currencyNOD + "f", dataHolder.Rate));
                holder.tvDisc.setText(MRApplication.decimal.format(dataHolder.Disc));
                holder.tvTotal.setText(String.format("%." + currencyNOD + "f", dataHolder.TotalAMT));
                holder.tvRateUnit.setText("Per "+dataHolder.RateUnit);
                holder.btnClear.setVisibility(View.GONE);

                // The listener captures this bind's data holder, so a removal reports the item
                // currently shown in the row.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRemoved(dataHolder);
                        }
                    }
                });

                // A positive minRateBlock turns the name and rate red; otherwise both are reset to
                // blue, which matters because row views are recycled.
                if (dataHolder.minRateBlock > 0) {
                    holder.tvItemName.setTextColor(context.getResources().getColor(R.color.red));
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.tvItemName.setTextColor(context.getResources().getColor(R.color.btn_blue));
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.btn_blue));
                }
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor; this method also refreshes every row.
     */
    public void changeCursor(Cursor cr) {
        mCursorAdapter.changeCursor(cr);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the caller has to trigger the
     * refresh itself or the list keeps showing the old rows and count.
     */
    public void changeCursorOnly(Cursor cr) {
        mCursorAdapter.changeCursor(cr);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it holds no valid cursor, so a null cursor gives an empty
        // list.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // The tag is set in bindView, so this is null for a row clicked before its first bind.
        SItemListDataHolder dataHolder = (SItemListDataHolder) v.getTag(R.id.MD);
        if (mListener != null) {
            mListener.onItemClick(dataHolder);
        }
    }

    public void setOnItemDetailsListner(OnItemDetailsListner onItemDetailsListner) {
        this.mListener = onItemDetailsListner;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads the cursor's current row, so the move to the position has to come first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // newView ignores the cursor and inflates against the parent without attaching to it.
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder vh = new ViewHolder(v);
        v.setOnClickListener(this);
        // bindView looks the holder up by this key, so it has to be set here before the first
        // bind.
        v.setTag(R.id.tag_view_holder, vh);
        return vh;
    }

    /**
     * Finds the row's views once, so each bind only sets text, colors and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemName, tvAQty, tvBQty, tvRate, tvDisc, tvTotal, tvTax, tvSecondAQty, tvSecondBQty, tvRateUnit;

        View btnClear;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvAQty = itemView.findViewById(R.id.tvAQty);
            tvBQty = itemView.findViewById(R.id.tvBQty);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvDisc = itemView.findViewById(R.id.tvDisc);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvTax = itemView.findViewById(R.id.tvTax);
            tvSecondAQty = itemView.findViewById(R.id.tvSecondAQty);
            tvSecondBQty = itemView.findViewById(R.id.tvSecondBQty);
            tvRateUnit = itemView.findViewById(R.id.tvRateUnit);

            btnClear = itemView.findViewById(R.id.btnClear);

            // HDSC is read when the holder is built, so a later settings change affects only
            // holders created after it.
            if(userMenuSettings.HDSC == 1)
            {
                tvDisc.setVisibility(View.GONE);
            }
            else
            {
                tvDisc.setVisibility(View.VISIBLE);
            }

        }
    }
}
