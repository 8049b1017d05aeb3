/*
 * Shows the item lines of a sale or order held in a database Cursor as a RecyclerView list,
 * handing the actual row inflation and binding to an inner CursorAdapter. onCreateViewHolder asks
 * that CursorAdapter for a row, wraps it in a ViewHolder stored under the viewHolderTag tag and
 * makes this adapter the row's click listener. onBindViewHolder moves the cursor to the position
 * and calls bindView, which reads fixed column indexes into a new SItemListDataHolder, tags the
 * row with it and fills the text views. Row clicks and the clear button pass that holder to the
 * registered OnItemDetailsListner. The constructor reads permissions, user settings and currency
 * decimals once, and must run before any ViewHolder is built because ViewHolder reads the static
 * userPermission.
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
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class SalesItemListRecycleAdapter extends RecyclerView.Adapter<SalesItemListRecycleAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Number of decimals for rate and total, used as "%.<n>f"; the 2 is replaced by the database
     * value in the constructor.
     */
    private int currencyNOD = 2;
    Context mContext;
    CursorAdapter mCursorAdapter;
    public OnItemDetailsListner mListener;
    private final float width;
    /**
     * Static, so every constructor call overwrites it and all instances share the settings of the
     * most recently built adapter; ViewHolder reads it when each holder is created.
     */
    private static UserMenuSettings userPermission;
    private final ApplicationPermissions permissions;
    /**
     * Compared with "ORDER" in bindView to decide whether the stock columns 23 and 24 are read and
     * the stock colouring applied.
     */
    private final String Request;

    public SalesItemListRecycleAdapter(Context mContext, Cursor cursor, String Request) {
        this.mContext = mContext;
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        this.Request = Request;
        // Flags 0 means the CursorAdapter neither auto-requeries nor registers a content observer,
        // so new data only appears through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(this.mContext, cursor, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View itemView, Context context, Cursor cursor) {
                // The holder comes from the tag set in onCreateViewHolder, so bindView only works
                // on rows created there.
                final ViewHolder holder = (ViewHolder) itemView.getTag(R.id.viewHolderTag);
                final SItemListDataHolder dataHolder = new SItemListDataHolder();

                // Columns are read by fixed index starting at 1 (column 0 is never read), so the
                // query feeding this adapter must return columns in exactly this order.
                dataHolder.ItemId = cursor.getInt(1);
                // Appends to whatever url the holder starts with; for ItemId 42 the suffix is
                // "42.jpg".
                dataHolder.url +=dataHolder.ItemId+".jpg";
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
                // The blank test trims, but the stored unit is the untrimmed column 12; when it is
                // blank the base unit from column 3 is used.
                dataHolder.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                dataHolder.Rate = cursor.getDouble(13);
                dataHolder.Qty = cursor.getDouble(14);
                dataHolder.ClosingStock = cursor.getDouble(15);
                dataHolder.EDisc = cursor.getDouble(16);
                // Unlike SelectedUnit, the stored discount type is trimmed; a blank column falls
                // back to the item-wise discount setting from the database.
                dataHolder.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dataHolder.Disc = cursor.getDouble(18);
                // The discount amount is at column 22, read ahead of columns 19 to 21.
                dataHolder.DiscAmt = cursor.getDouble(22);
                dataHolder.TotalAMT = cursor.getDouble(19);
                dataHolder.EFQty = cursor.getDouble(20);
                dataHolder.FQty = cursor.getDouble(21);

                dataHolder.AddDiscAmt = 0.00;

                // Columns 23 and 24 are only read for orders when SOL is 1; otherwise
                // STKNegPermission and noSTKStatus keep the holder's defaults and the quantity
                // text colours are not touched.
                if(permissions.SOL == 1 && Request.equals("ORDER")){
                    dataHolder.STKNegPermission = cursor.getString(23);
                    dataHolder.noSTKStatus = cursor.getInt(24);
                    if (dataHolder.noSTKStatus > 0) {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.red));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.red));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        holder.tvItemName.setTextColor(context.getResources().getColor(R.color.blue));
                        holder.tvAQty.setTextColor(context.getResources().getColor(R.color.blue));
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.blue));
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
                dataHolder.ipUnit = cursor.getString(36);
                dataHolder.ConvQty = cursor.getDouble(37);
                dataHolder.FConvQty = cursor.getDouble(38);
                dataHolder.QtyString = cursor.getString(39);
                dataHolder.FQtyString = cursor.getString(40);
                // FUnit, SRUnit and MRUnit each fall back to the base unit in column 3 when their
                // own column is blank.
                dataHolder.FUnit = cursor.getString(41).trim().isEmpty() ? cursor.getString(3) : cursor.getString(41);
                dataHolder.SRUnit = cursor.getString(42).trim().isEmpty() ? cursor.getString(3) : cursor.getString(42);
                dataHolder.MRUnit = cursor.getString(43).trim().isEmpty() ? cursor.getString(3) : cursor.getString(43);
                dataHolder.AConvQty = cursor.getDouble(44);
                dataHolder.AFConvQty = cursor.getDouble(45);
                // Falls back to ipUnit (column 36), so this line must stay after ipUnit is set.
                dataHolder.RateUnit = cursor.getString(46).trim().length() > 0 ? cursor.getString(46) : dataHolder.ipUnit;
                dataHolder.AClosingStock = cursor.getDouble(47);
                dataHolder.SchemeEQty = cursor.getDouble(48);
                dataHolder.SchemeQty = cursor.getDouble(49);
                dataHolder.SchemeConvQty = cursor.getDouble(50);
                dataHolder.SchemeAConvQty = cursor.getDouble(51);
                dataHolder.XID = cursor.getInt(52);
                dataHolder.XField = cursor.getString(53).trim();
                dataHolder.XQty = cursor.getDouble(54);
                dataHolder.XCount = cursor.getDouble(55);
                // These fallbacks use the already resolved SelectedUnit and Unit, so they depend
                // on lines above having run first.
                dataHolder.SBUnit = cursor.getString(56).trim().length() > 0 ? cursor.getString(56) : dataHolder.SelectedUnit;
                dataHolder.SFUnit = cursor.getString(57).trim().length() > 0 ? cursor.getString(57) : dataHolder.Unit;
                dataHolder.ThirdUnit = cursor.getString(58);
                dataHolder.TUNOD = cursor.getInt(59);
                // The third unit's related-to unit defaults to FirstUnit when blank.
                dataHolder.TURelatedto = cursor.getString(60).trim().length() > 0 ? cursor.getString(60) : dataHolder.FirstUnit;
                dataHolder.TConversion = cursor.getDouble(61);
                dataHolder.TDenom = cursor.getDouble(62);
                dataHolder.TConvQty = cursor.getDouble(63);
                dataHolder.TFConvQty = cursor.getDouble(64);
                dataHolder.Excise = cursor.getDouble(65);

                dataHolder.XFieldApplicable = cursor.getString(66);
                dataHolder.XFieldMainUnitName = cursor.getString(67);
                dataHolder.XFieldAlterUnit = cursor.getString(68);
                dataHolder.XFieldMUValue = cursor.getInt(69);
                dataHolder.XFieldConversion = cursor.getDouble(70);
                dataHolder.XFieldCoversionUnit = cursor.getString(71);
                dataHolder.XFieldWidth = cursor.getDouble(72);
                dataHolder.ItemCode = cursor.getString(73).trim();
                // Alias is column 74 unless that is blank, in which case column 75 is used; either
                // is trimmed.
                dataHolder.Alias = cursor.getString(cursor.getString(74).trim().isEmpty() ? 75 : 74).trim();

                dataHolder.XFField = cursor.getString(76);
                dataHolder.XFQty = cursor.getDouble(77);
                dataHolder.XFCount = cursor.getDouble(78);

                // Only "Simple" unit types get a rebuilt unit list: FirstUnit always, then Second
                // and Third unless blank or "Not Applicable"; e.g. Box, Not Applicable, Pcs gives
                // [Box, Pcs].
                if (dataHolder.UnitType.equals("Simple")) {
                    dataHolder.ArrayOfUnits.clear();
                    dataHolder.ArrayOfUnits.add(dataHolder.FirstUnit);
                    if (dataHolder.SecondUnit.trim().length() > 0 && !dataHolder.SecondUnit.trim().equals("Not Applicable")) {
                        dataHolder.ArrayOfUnits.add(dataHolder.SecondUnit);
                    }
                    if (dataHolder.ThirdUnit.trim().length() > 0 && !dataHolder.ThirdUnit.trim().equals("Not Applicable")) {
                        dataHolder.ArrayOfUnits.add(dataHolder.ThirdUnit);
                    }
                }

                // Stored on the row so onClick can hand the same holder to the listener.
                itemView.setTag(R.id.SaleItemListHolder, dataHolder);

                holder.tvItemName.setText(dataHolder.ItemName);
                holder.tvXField.setText(dataHolder.XField);
                // && binds tighter than ||, so the field shows whenever MPLG is 1, or otherwise
                // only when XID, XQty and XCount are all positive.
                if(dataHolder.XID > 0 && dataHolder.XQty > 0 && dataHolder.XCount > 0 || permissions.MPLG == 1){
                    holder.tvXField.setVisibility(View.VISIBLE);
                }else{
                    holder.tvXField.setVisibility(View.GONE);
                }
                // With a secondary unit, AQty shows converted, free and scheme quantity summed in
                // FirstUnit and BQty the converted quantity alone; ConvQty 2, FConvQty 1,
                // SchemeConvQty 0 and MUNOD 2 give "3.00 Box" and "2.00 Box". The second-unit
                // lines do the same in parentheses with ALTUNOD decimals.
                if (dataHolder.SecondUnit.trim().length() > 0 && !dataHolder.SecondUnit.trim().equals("Not Applicable")) {
                    holder.tvAQty.setText(String.format("%." + dataHolder.MUNOD + "f", (dataHolder.ConvQty + dataHolder.FConvQty + dataHolder.SchemeConvQty)) + " " + dataHolder.FirstUnit);
                    holder.tvBQty.setText(String.format("%." + dataHolder.MUNOD + "f", dataHolder.ConvQty) + " " + dataHolder.FirstUnit);
                    holder.tvSecondAQty.setText("(" + String.format("%." + dataHolder.ALTUNOD + "f", (dataHolder.AConvQty + dataHolder.AFConvQty + dataHolder.SchemeAConvQty)) + " " + dataHolder.SecondUnit + ")");
                    holder.tvSecondBQty.setText("(" + String.format("%." + dataHolder.ALTUNOD + "f", (dataHolder.AConvQty)) + " " + dataHolder.SecondUnit + ")");
                } else {
                    // Without a secondary unit, quantities are shown in SelectedUnit with MUNOD
                    // decimals if it equals FirstUnit, else ALTUNOD; the second-unit texts are
                    // cleared so a recycled row shows no stale values.
                    holder.tvAQty.setText(String.format("%." + (dataHolder.SelectedUnit.equals(dataHolder.FirstUnit) ? dataHolder.MUNOD : dataHolder.ALTUNOD) + "f", (dataHolder.FQty + dataHolder.Qty + dataHolder.SchemeQty)) + " " + dataHolder.SelectedUnit);
                    holder.tvBQty.setText(String.format("%." + (dataHolder.SelectedUnit.equals(dataHolder.FirstUnit) ? dataHolder.MUNOD : dataHolder.ALTUNOD) + "f", (dataHolder.Qty)) + " " + dataHolder.SelectedUnit);
                    holder.tvSecondAQty.setText("");
                    holder.tvSecondBQty.setText("");
                }
                // Only the IGST rate is shown as the tax percentage.
                holder.tvTax.setText(MRApplication.decimal.format(dataHolder.IGST) + "%");
                holder.tvRate.setText(String.format("%." + currencyNOD + "f", dataHolder.Rate));
                holder.tvDisc.setText(MRApplication.decimal.format(dataHolder.Disc));
                holder.tvTotal.setText(String.format("%." + currencyNOD + "f", dataHolder.TotalAMT));
                holder.tvRateUnit.setText("Per " + dataHolder.RateUnit);

                // A new listener is set on each bind and captures this row's holder, so a recycled
                // row reports its current item.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onRemoved(dataHolder);
                    }
                });
                // Runs after the stock colouring, so the item name colour is decided here by
                // minRateBlock; the quantity colours set above remain.
                if (dataHolder.minRateBlock > 0) {
                    holder.tvItemName.setTextColor(context.getResources().getColor(R.color.red));
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.tvItemName.setTextColor(context.getResources().getColor(R.color.blue));
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.blue));
                }
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup group) {
                // Inflated without attaching; RecyclerView attaches it.
                return LayoutInflater.from(context).inflate(R.layout.sales_rc_summary_item, group, false);

            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor; notifyDataSetChanged then rebinds
     * every visible row from the new one.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps (and closes the old cursor) without notifying, so the list keeps showing old rows
     * until the caller issues its own notify call, while getItemCount already reports the new
     * count.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it holds no valid cursor, giving an empty list.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View view) {
        // Reads the holder bindView stored on the row, so the listener gets the same object the
        // row was drawn from.
        SItemListDataHolder dataholder = (SItemListDataHolder) view.getTag(R.id.SaleItemListHolder);
        if (mListener != null){
            mListener.onItemClick(dataholder);
        }
    }

    /**
     * Only one listener is held; passing null silences both callbacks because each call is
     * null-checked.
     */
    public void setOnItemDetailsListner(OnItemDetailsListner mListener) {
        this.mListener = mListener;
    }

    public interface OnItemDetailsListner {
        void onRemoved(SItemListDataHolder dataHolder);
        void onItemClick(SItemListDataHolder dataHolder);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // bindView reads from the cursor's current row, so the cursor must be moved to the
        // position first; the move result is not checked.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public SalesItemListRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cursor argument is unused by newView, which only inflates the layout.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        SalesItemListRecycleAdapter.ViewHolder holder = new SalesItemListRecycleAdapter.ViewHolder(view);

        // Linking the listener methods to the view
        view.setOnClickListener(this);

        // This tag is how bindView finds the holder for a row.
        view.setTag(R.id.viewHolderTag, holder);

        return holder;
    }

    /**
     * Caches the row's views; the discount and tax visibility is fixed when the holder is created,
     * so settings changed later only affect holders created afterwards.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemName;
        TextView tvAQty;
        TextView tvBQty;
        TextView tvRate;
        TextView tvDisc;
        TextView tvTotal;
        TextView tvTax;
        TextView tvSecondAQty;
        TextView tvSecondBQty;
        TextView tvRateUnit;
        View btnClear;
        TextView tvXField;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.sales_summ_added_item_title);
            tvAQty = itemView.findViewById(R.id.sails_summ_added_item_AQty);
            tvBQty = itemView.findViewById(R.id.sails_summ_added_item_BQty);
            tvRate = itemView.findViewById(R.id.sales_summ_added_item_Qty);
            tvDisc = itemView.findViewById(R.id.sales_summ_added_item_disc_amt);
            tvTotal = itemView.findViewById(R.id.sales_summ_added_item_total_amt);
            tvTax = itemView.findViewById(R.id.sales_summ_added_item_tax_amt);
            tvSecondAQty = itemView.findViewById(R.id.sails_summ_added_item_second_AQty);
            tvSecondBQty = itemView.findViewById(R.id.sails_summ_added_item_second_BQty);
            tvRateUnit = itemView.findViewById(R.id.sales_summ_added_item_unit);
            btnClear = itemView.findViewById(R.id.clear_image);
            tvXField = itemView.findViewById(R.id.sales_summ_added_item_xField);

            // HDSC equal to 1 hides the discount column.
            if (userPermission.HDSC == 1) {
                tvDisc.setVisibility(View.GONE);
            }
            else {
                tvDisc.setVisibility(View.VISIBLE);
            }

            // Tax is shown only when both isHideTaxPerc and isXfSingleEntryView return false.
            if(!MRApplication.dbUtils.isHideTaxPerc() && !MRApplication.dbUtils.isXfSingleEntryView()){
                tvTax.setVisibility(View.VISIBLE);
            }else{
                tvTax.setVisibility(View.GONE);
            }
        }
    }
}
