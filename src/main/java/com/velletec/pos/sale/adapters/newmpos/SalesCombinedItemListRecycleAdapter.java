/*
 * Shows sale rows from a database Cursor in a RecyclerView by handing view creation and binding to
 * an inner CursorAdapter. onCreateViewHolder inflates a row through newView, stores its ViewHolder
 * as a view tag and makes this adapter the row's click listener. onBindViewHolder moves the cursor
 * to the position and calls bindView, which copies the row's columns into a new
 * SCombinedItemListDataHolder, tags the view with it and fills the sale and return fields. Row
 * clicks reach onItemClick through that tag, and the clear button reaches onRemoved. The static
 * userMenuSettings is written by each constructor and read when each ViewHolder is built.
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
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SCombinedItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * Implements View.OnClickListener so that one listener, this adapter, serves the click of every
 * row view.
 */
public class SalesCombinedItemListRecycleAdapter extends RecyclerView.Adapter<SalesCombinedItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Compared with "ORDER" in bindView; together with permissions.SOL it decides whether rows are
     * coloured by stock status.
     */
    private final String Request;
    Context mContext;
    public OnItemDetailsListner mListener;
    CursorAdapter mCursorAdapter;
    private final ApplicationPermissions permissions;

    /**
     * Static, so it is shared by every instance and replaced by the most recent constructor call;
     * the static ViewHolder reads it, so an adapter must be constructed before any holder is
     * created.
     */
    private static UserMenuSettings userMenuSettings;
    /**
     * Number of decimals for money fields; the default of 2 is replaced in the constructor, e.g. a
     * value of 3 builds the pattern "%.3f" and shows 12.5 as "12.500".
     */
    private int currencyNOD = 2;

    /**
     * Screen width in pixels, read once when the adapter is constructed.
     */
    private final float width;

    public SalesCombinedItemListRecycleAdapter(Context context, Cursor cursor, String req) {
        mContext = context;

        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        width = context.getResources().getDisplayMetrics().widthPixels;

        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();

        Request = req;
        // Flags 0 registers no content observer, so new data is shown only through changeCursor or
        // changeCursorOnly.
        mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Inflated with attachToRoot false so that the parent supplies layout params while
                // the RecyclerView does the attaching.
                View view = LayoutInflater.from(context).inflate(R.layout.sales_item_list_row, parent, false);
                return view;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // The holder was stored under this tag in onCreateViewHolder, so bindView works
                // only on views created there.
                ViewHolder holder = (ViewHolder) view.getTag(R.id.viewHolder);

                // A fresh holder per bind lets the clear-button listener and the view tag keep
                // this row's values after the cursor moves on.
                final SCombinedItemListDataHolder dh = new SCombinedItemListDataHolder();

                dh.ItemId = cursor.getInt(1);
                dh.ItemName = cursor.getString(2);
                dh.Unit = cursor.getString(3);
                dh.HSN = cursor.getString(4);
                dh.IGST = cursor.getDouble(5);
                dh.SGST = cursor.getDouble(6);
                dh.CGST = cursor.getDouble(7);
                dh.CESS = cursor.getDouble(8);
                dh.KFCESS = cursor.getDouble(9);
                dh.EQty = cursor.getDouble(10);
                dh.ERate = cursor.getDouble(11);
                // A blank selected unit falls back to the base unit in column 3; since trim is
                // called on the value, these unit columns must not be NULL.
                dh.SelectedUnit = (cursor.getString(12).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(12);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                String disctype = cursor.getString(17).trim();
                // A blank discount type falls back to the item-wise default from the database
                // helper.
                dh.DiscType = (disctype.length() > 0) ? disctype : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                // The discount amount comes from column 22, out of sequence; columns 19 to 21
                // follow on the next lines.
                dh.DiscAmt = cursor.getDouble(22);
                dh.STotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);

                dh.ERTQty = cursor.getDouble(23);
                dh.RTQty = cursor.getDouble(24);

                dh.ERPDQty = cursor.getDouble(25);
                dh.RPDQty = cursor.getDouble(26);

                dh.EDQty = cursor.getDouble(27);
                dh.DQty = cursor.getDouble(28);

                dh.RUnit = (cursor.getString(29).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(29);
                dh.RERate = cursor.getDouble(30);
                dh.RRate = cursor.getDouble(31);
                String Rdisctype = cursor.getString(32).trim();
                // Unlike DiscType, a blank value here is kept as it is, with no default applied.
                dh.RDiscType = Rdisctype;
                dh.REDisc = cursor.getDouble(33);
                dh.RDisc = cursor.getDouble(34);
                dh.RDiscAmt = cursor.getDouble(35);
                dh.RRTDisc = cursor.getDouble(36);
                dh.RRTDiscAmt = cursor.getDouble(37);
                dh.RDDisc = cursor.getDouble(38);
                dh.RDDiscAmt = cursor.getDouble(39);
                dh.RTDTotalAMT = cursor.getDouble(40);
                dh.RTTotalAMT = cursor.getDouble(41);
                dh.DTotalAMT = cursor.getDouble(42);
                dh.SalesRate = cursor.getDouble(43);
                dh.UnitType = cursor.getString(44);
                dh.FirstUnit = cursor.getString(45);
                dh.SecondUnit = cursor.getString(46);
                dh.Conversion = cursor.getDouble(47);
                dh.Denom = cursor.getDouble(48);
                dh.MUNOD = cursor.getInt(49);
                dh.ALTUNOD = cursor.getInt(50);

                dh.ipUnit = (cursor.getString(51).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(51);

                dh.ConvQty = cursor.getDouble(52);
                dh.FConvQty = cursor.getDouble(53);
                dh.RTConvQty = cursor.getDouble(54);
                dh.DConvQty = cursor.getDouble(55);
                dh.RPConvQty = cursor.getDouble(56);
                dh.RDConvQty = cursor.getDouble(57);

                dh.QtyString = cursor.getString(58);
                dh.FQtyString = cursor.getString(59);
                dh.RTQtyString = cursor.getString(60);
                dh.DQtyString = cursor.getString(61);
                dh.RPQtyString = cursor.getString(62);
                dh.RDQtyString = cursor.getString(63);


                dh.FUnit = (cursor.getString(64).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(64);
                dh.RTUnit = (cursor.getString(65).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(65);
                dh.DUnit = (cursor.getString(66).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(66);
                dh.RPUnit = (cursor.getString(67).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(67);
                dh.RDUnit = (cursor.getString(68).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(68);
                dh.SRUnit = (cursor.getString(69).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(69);
                dh.MRUnit = (cursor.getString(70).trim().length() <= 0) ? cursor.getString(3) : cursor.getString(70);

                dh.AConvQty = cursor.getDouble(71);
                dh.AFConvQty = cursor.getDouble(72);
                dh.ARTConvQty = cursor.getDouble(73);
                dh.ADConvQty = cursor.getDouble(74);
                dh.ARPConvQty = cursor.getDouble(75);
                dh.ARDConvQty = cursor.getDouble(76);

                // The fallback chains: with column 77 and column 51 both blank, ipUnit already
                // holds column 3, so RateUnit ends up as the base unit.
                dh.RateUnit = (cursor.getString(77).trim().length() <= 0) ? dh.ipUnit : cursor.getString(77);
                dh.RTRateUnit = (cursor.getString(78).trim().length() <= 0) ? dh.ipUnit : cursor.getString(78);

                dh.AClosingStock = cursor.getDouble(79);
                // These defaults read units resolved above, so the lines filling SelectedUnit and
                // FUnit through RDUnit must stay before this block.
                dh.SBUnit = (cursor.getString(80).trim().length() <= 0) ? dh.SelectedUnit : cursor.getString(80);
                dh.SFUnit = (cursor.getString(81).trim().length() <= 0) ? dh.FUnit : cursor.getString(81);
                dh.SRTUnit = (cursor.getString(82).trim().length() <= 0) ? dh.RTUnit : cursor.getString(82);
                dh.SDUnit = (cursor.getString(83).trim().length() <= 0) ? dh.DUnit : cursor.getString(83);
                dh.SRPUnit = (cursor.getString(84).trim().length() <= 0) ? dh.RPUnit : cursor.getString(84);
                dh.SRDUnit = (cursor.getString(85).trim().length() <= 0) ? dh.RDUnit : cursor.getString(85);
                dh.ThirdUnit = cursor.getString(86);
                dh.TUNOD = cursor.getInt(87);
                // A blank related-to unit defaults to the first unit.
                dh.TURelatedto = (cursor.getString(88).trim().length() <= 0) ? dh.FirstUnit : cursor.getString(88);

                dh.TConversion = cursor.getDouble(89);
                dh.TDenom = cursor.getDouble(90);
                dh.TConvQty = cursor.getDouble(91);
                dh.TFConvQty = cursor.getDouble(92);

                dh.ItemCode = cursor.getString(93).trim();
                // Fall back to column 95 when column 94 is blank
                dh.Alias = cursor.getString((cursor.getString(94).trim().isEmpty()) ? 95 : 94).trim();

                // Only "Simple" unit types get a unit list: the first unit always, then the second
                // and third when not blank and not "Not Applicable"; e.g. "Box", "" and "Pcs" give
                // [Box, Pcs].
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);
                    if (!dh.SecondUnit.trim().isEmpty() && dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")) {
                        dh.ArrayOfUnits.add(dh.SecondUnit);
                    }
                    if (!dh.ThirdUnit.trim().isEmpty() && dh.ThirdUnit.trim().length() > 0 && !dh.ThirdUnit.trim().equals("Not Applicable")) {
                        dh.ArrayOfUnits.add(dh.ThirdUnit);
                    }
                }

                // The additional discount starts at zero for each bind.
                dh.AddDiscAmt = 0.00d;

                // Column 23 is read again here as an int status; a value above zero paints the
                // name and both quantities red, zero or less paints them black, and outside this
                // branch the colours are not touched.
                if (permissions.SOL == 1 && Request.equals("ORDER")) {

                    dh.noSTKStatus = cursor.getInt(23);
                    if (dh.noSTKStatus > 0) {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.red_color));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.red_color));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.red_color));

                    } else {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.black));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.black));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.black));

                    }
                }

                // Stored under item_details_list so onClick can recover the bound data from the
                // clicked view.
                view.setTag(R.id.item_details_list, dh);

                holder.tvItemName.setText(dh.ItemName);
                // The first quantity field shows the sum of FQty and Qty to three places, e.g. 1
                // and 4 show "5.000".
                holder.tvAQty.setText(String.format("%.3f", (dh.FQty + dh.Qty)));
                holder.tvBQty.setText(String.format("%.3f", (dh.Qty)));
                holder.tvUnit.setText(dh.Unit);
                holder.tvTax.setText(MRApplication.decimal.format(dh.IGST) + "%");

                // The pattern is built from currencyNOD, so with 2 decimals a rate of 7.5 shows
                // "7.50".
                holder.tvRate.setText(String.format("%." + currencyNOD + "f", dh.Rate));

                holder.tvDisc.setText(MRApplication.decimal.format(dh.Disc));
                holder.tvTotal.setText(String.format("%." + currencyNOD + "f", dh.STotalAMT));


                // Shows the sum of the values read from columns 24 and 28, to three places.
                holder.tvRTQty.setText(String.format("%.3f", (dh.RTQty + dh.DQty)));
                holder.tvRPDQty.setText(String.format("%.3f", (dh.RPDQty)));

                holder.tvRUnit.setText(dh.RUnit);

                // The return side shows the same IGST percentage as the sale side.
                holder.tvRTax.setText(MRApplication.decimal.format(dh.IGST) + "%");

                holder.tvRRate.setText(String.format("%." + currencyNOD + "f", dh.RRate));

                holder.tvRDisc.setText(MRApplication.decimal.format(dh.RDisc));
                holder.tvRTTotal.setText(String.format("%." + currencyNOD + "f", dh.RTDTotalAMT));

                // The row total is the sale total minus the return total, e.g. 250 and 40 with 2
                // decimals show "210.00".
                holder.tvItemTotal.setText(String.format("%." + currencyNOD + "f", (dh.STotalAMT - dh.RTDTotalAMT)));

                // A new listener is set on every bind, replacing the one from the view's previous
                // row, so the button always removes the row shown now.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {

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
     * CursorAdapter.changeCursor closes the previous cursor; the notification then makes the
     * RecyclerView rebind every visible row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();

    }

    /**
     * Swaps the data without notifying, so rows already on screen keep their old content until
     * some later refresh, even though getItemCount already reflects the new cursor.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);// No data set change notification
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the inner adapter, which reports 0 when it has no cursor.
        return mCursorAdapter.getCount();
    }

    /**
     * The tag is set only in bindView, so a view that has not been bound yet yields a null holder.
     */
    @Override
    public void onClick(View v) {
        SCombinedItemListDataHolder dh = (SCombinedItemListDataHolder) v.getTag(R.id.item_details_list);

        if (mListener != null) {
            mListener.onItemClick(dh);
        }
    }

    /**
     * Passing null turns off both the row-click and removal callbacks.
     */
    public void setOnItemDetailsListner(OnItemDetailsListner listener) {
        mListener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewBinder, int i) {
        // bindView reads whatever row the cursor is on, so the cursor must be moved to the
        // position first.
        mCursorAdapter.getCursor().moveToPosition(i);
        mCursorAdapter.bindView(viewBinder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflation is delegated to the inner adapter's newView so the row layout is defined in
        // one place.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), viewGroup);
        ViewHolder holder = new ViewHolder(view);
        // Every row shares this adapter as its click listener; onClick tells rows apart by their
        // tags.
        view.setOnClickListener(this);
        view.setTag(R.id.viewHolder, holder);
        return holder;
    }

    /**
     * Callbacks for the host: onItemClick for a tap on a row, onRemoved for its clear button, each
     * given the row's bound data.
     */
    public interface OnItemDetailsListner {
        void onItemClick(SCombinedItemListDataHolder dh);

        void onRemoved(SCombinedItemListDataHolder dh);
    }

    /**
     * Looks up the row's views once at creation so bindView can set them without searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemName;
        TextView tvAQty;
        TextView tvBQty;
        TextView tvUnit;
        TextView tvTax;
        TextView tvRate;

        TextView tvDisc;
        TextView tvTotal;

        TextView tvRTQty;
        TextView tvRPDQty;
        TextView tvRUnit;
        TextView tvRTax;
        TextView tvRRate;
        TextView tvRDisc;
        TextView tvRTTotal;

        TextView tvItemTotal;

        View btnClear;

        public ViewHolder(View view) {
            super(view);

            tvItemName = view.findViewById(R.id.textViewItemName);
            tvAQty = view.findViewById(R.id.textViewAQty);
            tvBQty = view.findViewById(R.id.textViewBQty);
            tvUnit = view.findViewById(R.id.textViewUnit);
            tvTax = view.findViewById(R.id.textViewTax);
            tvRate = view.findViewById(R.id.tvRate);
            tvDisc = view.findViewById(R.id.textViewDisc);
            tvTotal = view.findViewById(R.id.textViewTotal);

            tvRTQty = view.findViewById(R.id.textViewRTQty);
            tvRPDQty = view.findViewById(R.id.textViewRPDQty);
            tvRUnit = view.findViewById(R.id.textViewRUnit);
            tvRTax = view.findViewById(R.id.textViewRTax);
            tvRRate = view.findViewById(R.id.textViewRRate);
            tvRDisc = view.findViewById(R.id.textViewRDisc);
            tvRTTotal = view.findViewById(R.id.tvRTTotal);

            tvItemTotal = view.findViewById(R.id.textViewItemTotal);
            btnClear = view.findViewById(R.id.btnClearCart);

            // Visibility is fixed here from the static settings when the holder is created, so
            // later changes to the settings do not reach holders that already exist.
            if (userMenuSettings.HDSC == 1) {
                tvDisc.setVisibility(View.GONE);
                tvRDisc.setVisibility(View.GONE);
            } else {
                tvDisc.setVisibility(View.VISIBLE);
                tvRDisc.setVisibility(View.VISIBLE);
            }

            // Both tax percentage fields are hidden when either database setting is on and shown
            // only when both are off.
            if (MRApplication.dbUtils.isHideTaxPerc() || MRApplication.dbUtils.isXfSingleEntryView()) {
                tvTax.setVisibility(View.GONE);
                tvRTax.setVisibility(View.GONE);
            } else {
                tvTax.setVisibility(View.VISIBLE);
                tvRTax.setVisibility(View.VISIBLE);
            }


        }
    }
}
