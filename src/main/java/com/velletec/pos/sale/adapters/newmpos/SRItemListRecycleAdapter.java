/*
 * Shows the rows of a database cursor as item rows in a RecyclerView by wrapping a CursorAdapter.
 * onCreateViewHolder has the wrapped adapter inflate a row, tags the row with its ViewHolder and
 * registers this class for clicks and long clicks. onBindViewHolder moves the cursor to the row's
 * position and calls bindView, which copies the columns into a new SRItemListDataHolder, tags the
 * row with it and fills the text views. A click hands that tagged holder to the
 * OnCartDetailsListner. Settings that the constructor stores in static fields are also read by the
 * ViewHolder constructor, so an adapter must exist before any ViewHolder is built.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class SRItemListRecycleAdapter extends RecyclerView.Adapter<SRItemListRecycleAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call; every
     * ViewHolder constructor reads its HCSK value.
     */
    private static UserMenuSettings userSettings;
    Context mContext;
    CursorAdapter mCursorAdapter;
    public OnCartDetailsListner mListener;
    /**
     * Digits shown after the decimal point for rate and amount. The constructor replaces the
     * default of 2 with getCurrencyDecimals(); a value of 3 builds "%.3f", so 12.5 is shown as
     * "12.500".
     */
    private int currencyNOD = 2;
    private final int LID;
    private final boolean ledgerIntraSate;
    private final boolean ledgerisRegular;
    private final String taxType;
    private final String priceList;
    private final AppDataStore dbUtils;
    /**
     * Static like userSettings: it is set in the constructor and read both in bindView and in the
     * ViewHolder constructor.
     */
    private static boolean showAlias;
    private static boolean showCode;
    private final float width;

    /**
     * Reads the currency decimals and the alias/code display flags from MRApplication.dbUtils
     * first, and only then builds the wrapped CursorAdapter that does the actual row inflation and
     * binding.
     */
    public SRItemListRecycleAdapter(Context context, final Cursor data, int LID, boolean ledgerIntraSate, boolean ledgerisRegular, String taxType, String priceList) {
        userSettings = Utils.getUserSettings();
        this.ledgerIntraSate = ledgerIntraSate;
        this.ledgerisRegular = ledgerisRegular;
        this.LID = LID;
        this.taxType = taxType;
        this.priceList = priceList;
        this.dbUtils = MRApplication.dbUtils;
        currencyNOD = this.dbUtils.getCurrencyDecimals();
        showAlias = this.dbUtils.isShowItemAlias();
        showCode = this.dbUtils.isShowItemCode();
        this.mContext = context;
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 turn off both auto-requery and content-observer registration, so the adapter
        // only sees new data when a cursor is passed to changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(mContext, data, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // attachToRoot is false because the RecyclerView itself adds the row to the
                // parent.
                return LayoutInflater.from(context).inflate(R.layout.item_item_list_mpos, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The ViewHolder was stored under R.id.cell in onCreateViewHolder, so bindView
                // works only on views created there.
                ViewHolder holder = (ViewHolder) view.getTag(R.id.cell);
                // A fresh holder is built on every bind from fixed column positions, so the query
                // must keep its column order; column 0 is never read here.
                SRItemListDataHolder holderValue = new SRItemListDataHolder();
                holderValue.ItemID = cursor.getInt(1);
                holderValue.ItemName = cursor.getString(2);
                holderValue.Unit = cursor.getString(3);
                holderValue.HSN = cursor.getString(4);
                holderValue.IGST = cursor.getDouble(5);
                holderValue.SGST = cursor.getDouble(6);
                holderValue.CGST = cursor.getDouble(7);
                holderValue.CESS = cursor.getInt(8);
                holderValue.KFCESS = cursor.getDouble(9);
                holderValue.ERTQty = cursor.getDouble(10);
                holderValue.ERate = cursor.getDouble(11);
                // Every string column that is trimmed must not be null. When column 12 is blank
                // after trimming, the base unit from column 3 is used instead, so "  " with column
                // 3 "Box" gives "Box".
                holderValue.SelectedUnit = cursor.getString(12).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(12);
                holderValue.SelectedUnit = holderValue.SelectedUnit.trim();
                holderValue.Rate = cursor.getDouble(13);
                holderValue.RTQty = cursor.getDouble(14);
                holderValue.ClosingStock = cursor.getDouble(15);
                holderValue.EDisc = cursor.getDouble(16);
                holderValue.DiscType = cursor.getString(17);
                holderValue.Disc = cursor.getDouble(18);
                holderValue.TotalAMT = cursor.getDouble(19);
                holderValue.EFQty = cursor.getDouble(20);
                holderValue.FQty = cursor.getDouble(21);
                holderValue.DiscAmt = cursor.getDouble(22);
                holderValue.ERPQty = cursor.getDouble(23);
                holderValue.RPQty = cursor.getDouble(24);
                holderValue.EDQty = cursor.getDouble(25);
                holderValue.DQty = cursor.getDouble(26);
                holderValue.PriceList = cursor.getString(27).trim();
                holderValue.RTDisc = cursor.getDouble(28);
                holderValue.RTDiscval = cursor.getDouble(29);
                holderValue.RTTotalAMT = cursor.getDouble(30);
                holderValue.DDisc = cursor.getDouble(31);
                holderValue.DDiscval = cursor.getDouble(32);
                holderValue.DTotalAMT = cursor.getDouble(33);
                holderValue.SalesRate = cursor.getDouble(34);
                holderValue.UnitType = cursor.getString(35);
                holderValue.FirstUnit = cursor.getString(36);
                holderValue.SecondUnit = cursor.getString(37);
                holderValue.Conversion = cursor.getDouble(38);
                holderValue.Denom = cursor.getDouble(39);
                holderValue.MUNOD = cursor.getInt(40);
                holderValue.ALTUNOD = cursor.getInt(41);
                // Populate ArrayOfUnits based on UnitType
                if (holderValue.UnitType.equals("Simple")) {
                    holderValue.ArrayOfUnits.clear();
                    holderValue.ArrayOfUnits.add(holderValue.FirstUnit);
                    // A second unit counts only when it is non-blank and not "Not Applicable"; the
                    // same test decides the stock and quantity text further down.
                    if (holderValue.SecondUnit.trim().length() > 0 && !holderValue.SecondUnit.trim().equals("Not Applicable")) {
                        holderValue.ArrayOfUnits.add(holderValue.SecondUnit);
                    }
                }
                holderValue.ipRate = cursor.getDouble(42);
                // ipUnit, DUnit, RPUnit, RDUnit and RateUnit below all fall back to the column 3
                // unit in the same way when their own column is blank.
                holderValue.ipUnit = cursor.getString(43).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(43);
                holderValue.ipUnit = holderValue.ipUnit.trim();
                holderValue.ConvQty = cursor.getDouble(44);
                holderValue.DConvQty = cursor.getDouble(45);
                holderValue.RPConvQty = cursor.getDouble(46);
                holderValue.RDConvQty = cursor.getDouble(47);
                holderValue.QtyString = cursor.getString(48);
                holderValue.DQtyString = cursor.getString(49);
                holderValue.RPQtyString = cursor.getString(50);
                holderValue.RDQtyString = cursor.getString(51);
                holderValue.DUnit = cursor.getString(52).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(52);
                holderValue.DUnit = holderValue.DUnit.trim();
                holderValue.RPUnit = cursor.getString(53).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(53);
                holderValue.RPUnit = holderValue.RPUnit.trim();
                holderValue.RDUnit = cursor.getString(54).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(54);
                holderValue.RDUnit = holderValue.RDUnit.trim();
                holderValue.AConvQty = cursor.getDouble(55);
                holderValue.ADConvQty = cursor.getDouble(56);
                holderValue.ARPConvQty = cursor.getDouble(57);
                holderValue.ARDConvQty = cursor.getDouble(58);
                holderValue.RateUnit = cursor.getString(59).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(59);
                holderValue.RateUnit = holderValue.RateUnit.trim();
                holderValue.AClosingStock = cursor.getDouble(60);
                // These four fall back to units that are already resolved, not to column 3. A
                // blank column 61 gives SelectedUnit, which is column 12 or else column 3, so
                // SelectedUnit has to be set before this line.
                holderValue.SRTUnit = cursor.getString(61).trim().length() <= 0 ? holderValue.SelectedUnit : cursor.getString(61);
                holderValue.SDUnit = cursor.getString(62).trim().length() <= 0 ? holderValue.DUnit : cursor.getString(62);
                holderValue.SRPUnit = cursor.getString(63).trim().length() <= 0 ? holderValue.RPUnit : cursor.getString(63);
                holderValue.SRDUnit = cursor.getString(64).trim().length() <= 0 ? holderValue.RDUnit : cursor.getString(64);
                holderValue.Excise = cursor.getDouble(65);
                // ItemCode, and Alias falling back to column 68 when column 67 is empty
                holderValue.ItemCode = cursor.getString(66).trim();
                // When both columns are blank, Alias ends up empty and the alias view is hidden
                // further down.
                holderValue.Alias = cursor.getString(cursor.getString(67).trim().isEmpty() ? 68 : 67).trim();

                // Replaced on every bind, so onClick and onLongClick always get the data last
                // bound to this recycled row.
                view.setTag(R.id.item, holderValue);

                // Views from the holder
                TextView tvDisplayName = holder.tvDisplayName;
                TextView tvBalanceStock = holder.tvBalanceStock;
                TextView tvRQty = holder.tvRQty;
                TextView tvRTQty = holder.tvRTQty;
                TextView tvDQty = holder.tvDQty;
                TextView tvARQty = holder.tvARQty;
                TextView tvARTQty = holder.tvARTQty;
                TextView tvADQty = holder.tvADQty;


                TextView tvRate = holder.tvRate;
                TextView tvRatePer = holder.tvRatePer;
                TextView tvAmount = holder.tvAmount;

                // Set color based on quantities
                if (holderValue.ERTQty > 0 || holderValue.EDQty > 0 || holderValue.ERPQty > 0) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.color_back_mpos));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.mpos));
                }

                // Set text values
                tvDisplayName.setText(holderValue.ItemName);

                // Set ItemAlias visibility and text based on showAlias
                if (holderValue.Alias.isEmpty()) {
                    holder.tvItemAlias.setVisibility(View.GONE);
                } else {
                    holder.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
                    holder.tvItemAlias.setText(holderValue.Alias);
                }

                // Set ItemCode visibility and text based on showCode
                if (holderValue.ItemCode.isEmpty()) {
                    holder.tvItemCode.setVisibility(View.GONE);
                } else {
                    holder.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
                    holder.tvItemCode.setText(holderValue.ItemCode);
                }

                // Create stock display string with primary and alternate units
                String stockDisplay = MRApplication.decimal.format(holderValue.ClosingStock) + " " + holderValue.FirstUnit;

                // Add alternate unit stock if a second unit exists
                if (holderValue.SecondUnit.trim().length() > 0 && !holderValue.SecondUnit.trim().equals("Not Applicable")) {
                    double alternateStock = holderValue.AClosingStock; // Alternate quantity
                    String alternateUnit = holderValue.SecondUnit;

                    stockDisplay += " (" + MRApplication.decimal.format(alternateStock) + " " + alternateUnit + ")";
                }
                tvBalanceStock.setText("CL.ST : " + stockDisplay);

                // Display quantities with both units if available
                if (holderValue.SecondUnit.trim().length() > 0 && !holderValue.SecondUnit.trim().equals("Not Applicable")) {
                    // MUNOD sets the decimals for first-unit quantities: MUNOD 2, RDConvQty 1.5
                    // and FirstUnit "Box" give "1.50 Box". tvRQty shows RDConvQty, tvRTQty shows
                    // ConvQty and tvDQty shows DConvQty.
                    tvRQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.RDConvQty) + " " + holderValue.FirstUnit);
                    tvRTQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.ConvQty) + " " + holderValue.FirstUnit);
                    tvDQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.DConvQty) + " " + holderValue.FirstUnit);

                    // The alternate quantities use ALTUNOD decimals and are wrapped in
                    // parentheses, for example ALTUNOD 0, ARDConvQty 12 and SecondUnit "Pcs" give
                    // "(12 Pcs)".
                    tvARQty.setText("(" + String.format("%." + holderValue.ALTUNOD + "f", holderValue.ARDConvQty) + " " + holderValue.SecondUnit + ")");
                    tvARTQty.setText("(" + String.format("%." + holderValue.ALTUNOD + "f", holderValue.AConvQty) + " " + holderValue.SecondUnit + ")");
                    tvADQty.setText("(" + String.format("%." + holderValue.ALTUNOD + "f", holderValue.ADConvQty) + " " + holderValue.SecondUnit + ")");

                } else {
                    tvRQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.RDConvQty) + " " + holderValue.FirstUnit);
                    tvRTQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.ConvQty) + " " + holderValue.FirstUnit);
                    tvDQty.setText(String.format("%." + holderValue.MUNOD + "f", holderValue.DConvQty) + " " + holderValue.FirstUnit);
                    // These views are cleared explicitly so that a recycled row does not keep
                    // alternate-unit text from an earlier item.
                    tvARQty.setText("");
                    tvARTQty.setText("");
                    tvADQty.setText("");
                }

                double rate = holderValue.Rate;
                // Rate and amount both use currencyNOD decimals, and String.format follows the
                // default locale's decimal separator.
                tvRate.setText(String.format("%." + currencyNOD + "f", rate));
                tvRatePer.setText("Per " + holderValue.RateUnit);
                tvAmount.setText(String.format("%." + currencyNOD + "f", holderValue.TotalAMT));
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor; notifyDataSetChanged then makes the
     * RecyclerView recount the rows and rebind them.
     */
    public void changeCursor(Cursor newCursor) {
        mCursorAdapter.changeCursor(newCursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor (closing the old one) without notifying, so the caller must send a
     * RecyclerView change notification itself, or the list keeps showing stale rows and counts.
     */
    public void changeCursorOnly(Cursor newCursor) {
        mCursorAdapter.changeCursor(newCursor);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the wrapped cursor and is 0 when the CursorAdapter has no
        // cursor.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View view) {
        // The holder comes from the R.id.item tag that bindView set; no callback is made when no
        // listener is registered.
        SRItemListDataHolder currentLedgerDataHolder = (SRItemListDataHolder) view.getTag(R.id.item);
        if (null != mListener) {
            mListener.onItemQtyEnetered(currentLedgerDataHolder);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        SRItemListDataHolder currentDataHolder = (SRItemListDataHolder) v.getTag(R.id.item);
        // A remove request is sent only when at least one entered quantity is positive. The method
        // returns true in every case, which consumes the long press so no click follows it.
        if (currentDataHolder.ERTQty > 0 || currentDataHolder.ERPQty > 0 || currentDataHolder.EDQty > 0) {
            if (null != mListener) {
                mListener.onRemoveItem(currentDataHolder);
            }
        }

        return true;
    }

    /**
     * Interface for callback invocation.
     */
    public interface OnCartDetailsListner {
        /**
         * Called on a row tap with the data bound to that row.
         */
        void onItemQtyEnetered(SRItemListDataHolder currentDataHolder);

        /**
         * Called on a long press, but only for rows that already have a positive entered quantity.
         */
        void onRemoveItem(SRItemListDataHolder currentDataHolder);
    }

    /**
     * Sets the callback listener.
     */
    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        // The listener is a single slot; each call replaces any listener set before.
        mListener = listener;
    }

    // Bind views to the row in the RecyclerView
    @Override
    public void onBindViewHolder(ViewHolder holderView, final int position) {
        // The cursor must be positioned first because bindView reads whichever row the cursor is
        // currently on.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holderView.itemView, mContext, mCursorAdapter.getCursor());
    }

    // Inflate the layout when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The wrapped newView only inflates the layout and does not read the cursor it is given.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder viewHolder = new ViewHolder(view);
        // bindView reads this tag to find the views, so it must be set before the row is ever
        // bound.
        view.setTag(R.id.cell, viewHolder);
        // One shared listener serves every row; the row's R.id.item tag tells the listener which
        // item was tapped.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return viewHolder;
    }

    // Holds the views of a row
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNo, tvDisplayName, tvBalanceStock, tvRQty, tvRTQty, tvDQty,
                tvARQty, tvARTQty, tvADQty, tvRate, tvRatePer, tvAmount, tvItemAlias,
                tvItemCode;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderNo = (TextView) itemView.findViewById(R.id.tvOrderNo);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tvDisplayName);
            tvBalanceStock = (TextView) itemView.findViewById(R.id.tvBalanceStock);
            tvRQty = (TextView) itemView.findViewById(R.id.tvRQty);
            tvRTQty = (TextView) itemView.findViewById(R.id.tvRTQty);
            tvDQty = (TextView) itemView.findViewById(R.id.tvDQty);
            tvARQty = (TextView) itemView.findViewById(R.id.tvARQty);
            tvARTQty = (TextView) itemView.findViewById(R.id.tvARTQty);
            tvADQty = (TextView) itemView.findViewById(R.id.tvADQty);

            tvRate = (TextView) itemView.findViewById(R.id.tvRate);
            tvRatePer = (TextView) itemView.findViewById(R.id.tvRatePer);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvItemAlias = (TextView) itemView.findViewById(R.id.tvItemAlias);
            tvItemCode = (TextView) itemView.findViewById(R.id.tvItemCode);

            // The stock line is hidden when HCSK is 1; this is decided once per holder and
            // bindView never changes it.
            if (userSettings.HCSK == 1) {
                tvBalanceStock.setVisibility(View.GONE);
            } else {
                tvBalanceStock.setVisibility(View.VISIBLE);
            }

            // Initial visibility based on the alias and code settings
            if (showAlias) {
                tvItemAlias.setVisibility(View.VISIBLE);
            } else {
                tvItemAlias.setVisibility(View.GONE);
            }

            if (showCode) {
                tvItemCode.setVisibility(View.VISIBLE);
            } else {
                tvItemCode.setVisibility(View.GONE);
            }
        }
    }
}
