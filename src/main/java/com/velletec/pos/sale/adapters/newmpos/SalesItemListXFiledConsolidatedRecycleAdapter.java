/*
 * Shows the line items of a sale from a database cursor by wrapping a CursorAdapter inside a
 * RecyclerView adapter. onCreateViewHolder has the wrapped adapter inflate a row, then stores a
 * ViewHolder on that row as a tag. onBindViewHolder moves the cursor to the row's position and
 * calls bindView, which copies the columns into a new SItemListDataHolder, stores it as a second
 * tag on the row and fills the text views. Row clicks and the clear button pass that holder to the
 * registered listener. Columns are read by fixed index, so the query feeding the cursor must keep
 * that column layout.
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
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class SalesItemListXFiledConsolidatedRecycleAdapter extends RecyclerView.Adapter<SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder> implements View.OnClickListener {

    Context mContext;

    private final float width;
    public OnItemDetailsListner mListener;
    /**
     * Static, so each new adapter overwrites the value seen by every instance.
     */
    private static UserMenuSettings userPermission = null;
    private final ApplicationPermissions permissions;
    /**
     * Decimal places for rate and total; the constructor replaces the default of 2 with the stored
     * currency decimals. For example, 3 builds "%.3f", so 12.5 shows as "12.500".
     */
    private int currencyNOD = 2;

    /**
     * Compared with "ORDER" in bindView to decide whether the stock columns 23 and 24 are read.
     */
    private final String Request;
    CursorAdapter mCursorAdapter;

    public SalesItemListXFiledConsolidatedRecycleAdapter(Context context, Cursor c, String Request) {
        mContext = context;
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        width = context.getResources().getDisplayMetrics().widthPixels;
        this.currencyNOD  =  MRApplication.dbUtils.getCurrencyDecimals();
        this.Request = Request;
        // The wrapped adapter holds the cursor and supplies newView and bindView. Flags 0 means it
        // neither requeries automatically nor registers a content observer.
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View convertView, Context context, Cursor cursor) {
                // The holder was stored under R.id.ListAdepter by onCreateViewHolder, so bindView
                // works only on rows created there.
                SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder holder = (SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder) convertView.getTag(R.id.ListAdepter);
                final SItemListDataHolder dh = new SItemListDataHolder();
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
                // An empty or whitespace-only column 12 falls back to the base unit in column 3.
                dh.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock= cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                // A blank discount type falls back to the item-wise discount setting held by
                // dbUtils.
                dh.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                // The discount amount comes from column 22, out of order with the columns around
                // it.
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                dh.AddDiscAmt = 0.0;

                // Stock status is read only for orders when SOL is 1. In that case, a positive
                // noSTKStatus turns the quantity red.
                if (permissions.SOL == 1 && Request.equals("ORDER")) {
                    dh.STKNegPermission = cursor.getString(23);
                    dh.noSTKStatus = cursor.getInt(24);
                    if (dh.noSTKStatus > 0) {
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.Red));
                    }else{
                        holder.tvBQty.setTextColor(context.getResources().getColor(R.color.popup_header_background));
                    }
                }


                dh.minRate = cursor.getDouble(25);
                dh.minRateBlock = cursor.getInt(26);
                dh.SalesRate = cursor.getDouble(27);
                dh.RefServerMId = cursor.getInt(28);

                dh.UnitType = cursor.getString(29);
                dh.FirstUnit = cursor.getString(30);
                dh.SecondUnit = cursor.getString(31);
                dh.Conversion = cursor.getDouble(32);
                dh.Denom = cursor.getDouble(33);
                dh.MUNOD = cursor.getInt(34);
                dh.ALTUNOD = cursor.getInt(35);
                dh.ipUnit = cursor.getString(36);
                dh.ConvQty = cursor.getDouble(37);
                dh.FConvQty = cursor.getDouble(38);
                dh.QtyString = cursor.getString(39);
                dh.FQtyString = cursor.getString(40);

                // FUnit, SRUnit and MRUnit each fall back to the base unit in column 3 when blank.
                dh.FUnit = cursor.getString(41).trim().length() > 0 ? cursor.getString(41) : cursor.getString(3);
                dh.SRUnit = cursor.getString(42).trim().length() > 0 ? cursor.getString(42) : cursor.getString(3);
                dh.MRUnit = cursor.getString(43).trim().length() > 0 ? cursor.getString(43) : cursor.getString(3);

                dh.AConvQty = cursor.getDouble(44);
                dh.AFConvQty = cursor.getDouble(45);
                // Falls back to ipUnit (column 36); the row later shows it as "Per <unit>".
                dh.RateUnit = cursor.getString(46).trim().length() > 0 ? cursor.getString(46) : dh.ipUnit;
                dh.AClosingStock= cursor.getDouble(47);

                ////// Scheme Data

                dh.SchemeEQty = cursor.getDouble(48);
                dh.SchemeQty = cursor.getDouble(49);
                dh.SchemeConvQty = cursor.getDouble(50);
                dh.SchemeAConvQty = cursor.getDouble(51);

                dh.XID = cursor.getInt(52);
                dh.XField = cursor.getString(53).trim();
                dh.XQty = cursor.getDouble(54);
                dh.XCount = cursor.getDouble(55);
                // These fall back to fields already resolved above, so they must stay after
                // SelectedUnit and Unit are set.
                dh.SBUnit = cursor.getString(56).trim().length() > 0 ? cursor.getString(56) : dh.SelectedUnit;
                dh.SFUnit = cursor.getString(57).trim().length() > 0 ? cursor.getString(57) : dh.Unit;

                dh.ThirdUnit = cursor.getString(58);
                dh.TUNOD = cursor.getInt(59);
                // A blank related-to unit for the third unit falls back to FirstUnit.
                dh.TURelatedto = cursor.getString(60).trim().length() > 0 ? cursor.getString(60) : dh.FirstUnit;
                dh.TConversion = cursor.getDouble(61);
                dh.TDenom = cursor.getDouble(62);
                dh.TConvQty = cursor.getDouble(63);
                dh.TFConvQty = cursor.getDouble(64);

                dh.Excise = cursor.getDouble(65);
                dh.XFieldApplicable = cursor.getString(66);
                dh.XFieldMainUnitName = cursor.getString(67);
                dh.XFieldAlterUnit = cursor.getString(68);
                dh.XFieldMUValue = cursor.getInt(69);
                dh.XFieldConversion = cursor.getDouble(70);
                dh.XFieldCoversionUnit = cursor.getString(71);
                dh.XFieldWidth = cursor.getDouble(72);
                dh.ItemCode = cursor.getString(73).trim();
                // Uses column 74 unless it is blank, then column 75. For example, a blank 74 with
                // "ABC" in 75 gives Alias "ABC".
                dh.Alias = cursor.getString(cursor.getString(74).trim().isEmpty() ? 75 : 74).trim();
                dh.XFField = cursor.getString(76);
                dh.XFQty= cursor.getDouble(77);
                dh.XFCount= cursor.getDouble(78);


                // For the "Simple" unit type, the unit list is the first unit, then the second and
                // third units if each is non-blank and not "Not Applicable". Other unit types
                // leave the list as the data holder builds it.
                if (cursor.getString(29).equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(cursor.getString(30));
                    if (cursor.getString(31).trim().length() > 0 && !cursor.getString(31).trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(cursor.getString(31));
                    if (cursor.getString(58).trim().length() > 0 && !cursor.getString(58).trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(cursor.getString(58));
                }

                // onClick reads this holder back from the same tag, so a row reports the item it
                // was last bound to.
                convertView.setTag(R.id.tag, dh);

                  holder.tvXField.setText(dh.XField);
                // The XField line is visible only when XID, XQty and XCount are all positive.
                if(dh.XID>0 && dh.XQty>0 && dh.XCount>0){
                    holder.tvXField.setVisibility(View.VISIBLE);
                }else{
                    holder.tvXField.setVisibility(View.GONE);
                }
                // When a real second unit exists, both quantities are shown. For example, MUNOD 2,
                // ConvQty 1.5 and "Box", with ALTUNOD 0, AConvQty 18 and "Pcs", gives "1.50 Box"
                // and "(18 Pcs)".
                if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")) {

                    holder.tvBQty.setText(String.format("%."+dh.MUNOD+"f", dh.ConvQty)+" " + dh.FirstUnit);
                    holder.tvSecondBQty.setText( "("+String.format("%."+dh.ALTUNOD+"f", dh.AConvQty)+" "+dh.SecondUnit + ")");


                } else {
                    // Decimals depend on whether the selected unit is the first unit. For example,
                    // SelectedUnit equal to FirstUnit "Kg" with MUNOD 3 and Qty 2 gives "2.000
                    // Kg"; any other unit uses ALTUNOD.
                    String temp  = "%."+(dh.SelectedUnit.equals(dh.FirstUnit)? dh.MUNOD : dh.ALTUNOD)+"f";
                    holder.tvBQty.setText( String.format(temp, dh.Qty)+" " + dh.SelectedUnit);
                    // Blanking the second line stops a recycled row from showing the previous
                    // item's alternate quantity.
                    holder.tvSecondBQty.setText("");
                }

                holder.tvRate.setText(String.format("%."+SalesItemListXFiledConsolidatedRecycleAdapter.this.currencyNOD+"f", dh.Rate));
                holder.tvTotal.setText(String.format("%."+SalesItemListXFiledConsolidatedRecycleAdapter.this.currencyNOD+"f", dh.TotalAMT));
                holder.tvRateUnit.setText("Per " + dh.RateUnit);


                // Set on every bind so the click captures this row's holder. mListener is read at
                // click time, so a listener registered later still receives it.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null){
                            mListener.onRemoved(dh);
                        }
                    }
                });

                /**
                 * Function : To notify the user to change the selected item's rate when there is block in rate
                 */

                if(dh.minRateBlock>0){
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.Red));
                }else{
                    holder.tvRate.setTextColor(context.getResources().getColor(R.color.popup_header_background));
                }
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.item_sale_ilist3, parent, false);
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor; notifyDataSetChanged then makes the list
     * rebind every row from the new one.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying, so the list keeps its old item count and rows until the
     * caller notifies it; rows bound afterwards read the new cursor.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter returns 0 when it holds no cursor, so a null cursor gives an empty list.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View view) {

        // The holder was put on the row by bindView under R.id.tag.
        final SItemListDataHolder item = ((SItemListDataHolder) view.getTag(R.id.tag));
        if(mListener != null){
            mListener.onItemClick(item);
        }
    }


    public void setOnItemDetailsListner(OnItemDetailsListner listner) {
        mListener = listner;
    }

    /**
     * Callbacks for the sale screen: onItemClick for a tap on a row, onRemoved for its clear
     * button, each given the row's data holder.
     */
    public interface OnItemDetailsListner {

        void onItemClick(final SItemListDataHolder item);
        void onRemoved(final SItemListDataHolder item);
    }


    @Override
    public void onBindViewHolder(SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder holder, int position) {

        // bindView reads whichever row the cursor is on, so the cursor must be moved to this
        // position first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder holder = new SalesItemListXFiledConsolidatedRecycleAdapter.ViewHolder(view);
        // One listener, this adapter, serves every row; the item to report is found from the row's
        // tag, not from the position.
        view.setOnClickListener(this);
        view.setTag(R.id.ListAdepter, holder);
        return holder;
    }

    /**
     * Only caches the row's views; bindView fills them and sets their colours.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBQty, tvRate, tvTotal,tvSecondBQty,tvRateUnit,tvXField;
        View btnClear;
        public ViewHolder(View view) {
            super(view);
            tvBQty = view.findViewById(R.id.tvBQty);
            tvRate = view.findViewById(R.id.tvRate);
            tvTotal = view.findViewById(R.id.tvTotal);
            tvSecondBQty = view.findViewById(R.id.tvSecondBQty);
            tvRateUnit = view.findViewById(R.id.tvRateUnit);
            btnClear =  view.findViewById(R.id.btnClear);
            tvXField = view.findViewById(R.id.tvXField);
        }
    }


}
