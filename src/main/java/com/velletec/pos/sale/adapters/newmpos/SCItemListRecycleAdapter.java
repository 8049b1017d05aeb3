/*
 * Shows cart item rows for a sale screen from a database Cursor by wrapping a CursorAdapter inside
 * a RecyclerView adapter. onCreateViewHolder asks the CursorAdapter to inflate a row, stores the
 * ViewHolder on the row as a tag and registers this adapter as the row click listener.
 * onBindViewHolder moves the cursor to the position and calls bindView, which copies the row's
 * columns by index into a fresh SCombinedItemListDataHolder, tags the row with it and fills the
 * views. Row clicks and the clear button go to the OnCartDetailsListner set by the caller.
 * Settings read in the constructor live in static fields, so the most recently constructed
 * adapter's values apply to every instance and to every ViewHolder.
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

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SCombinedItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * One instance of this adapter is the click listener for every row; which row was clicked is
 * recovered from the data holder tagged on the clicked view.
 */
public class SCItemListRecycleAdapter extends RecyclerView.Adapter<SCItemListRecycleAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Owns the cursor; item count, row inflation and binding all go through it.
     */
    private final CursorAdapter mCursorAdapter;
    private final Context mContext;

    /**
     * May be null; both the row click and the clear button check it at click time before calling
     * it.
     */
    public OnCartDetailsListner mListener;

    private final float width;

    private final boolean ledgerIntraSate, ledgerisRegular;
    private final int LID;
    private final String taxType, priceList;
    /**
     * Static, so each new adapter overwrites the value seen by all existing instances.
     */
    private static String transaction;

    private final AppDataStore dbUtils;

    /**
     * Set by the constructor and read by the ViewHolder constructor, so an adapter must be
     * constructed before any ViewHolder is created, or userSettings is dereferenced while null.
     */
    private static UserMenuSettings userSettings;
    private static ApplicationPermissions permissions;

    /**
     * Number of decimals used in the "%.Nf" amount formats; e.g. 3 turns 12.5 into "12.500".
     * Replaced from dbUtils in the constructor.
     */
    private static int currencyNOD = 2;

    private static boolean showAlias, showCode;

    /**
     * Loads the shared display settings first, then builds the CursorAdapter that reads them
     * during binding; c is the initial cursor and may later be swapped with changeCursor or
     * changeCursorOnly.
     */
    public SCItemListRecycleAdapter(Context context, Cursor c, int LID, boolean ledgerIntraState, boolean ledgerisRegular, String taxType, String priceList, String transaction) {

        this.ledgerIntraSate = ledgerIntraState;
        this.ledgerisRegular = ledgerisRegular;
        this.LID = LID;
        this.taxType = taxType;
        this.priceList = priceList;
        SCItemListRecycleAdapter.transaction = transaction;

        dbUtils = MRApplication.dbUtils;
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();

        mContext = context;
        currencyNOD = dbUtils.getCurrencyDecimals();
        showAlias = dbUtils.isShowItemAlias();
        showCode = dbUtils.isShowItemCode();

        // Screen width in pixels, taken once at construction.
        width = context.getResources().getDisplayMetrics().widthPixels;


        // It can be any object, which implements Cursor.
        mCursorAdapter = new CursorAdapter(context, c, 0) {

            // Rebuilds the row's data from the cursor's current row on every bind, then sets text,
            // visibility and highlight; every branch sets both states because recycled rows keep
            // whatever the previous item left.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Find the views.
                final ViewHolder holder = (ViewHolder) view.getTag(R.string.holder);
                // A new holder per bind, so the object later passed to onItemClick reflects the
                // cursor row at bind time, not any later edits.
                final SCombinedItemListDataHolder listUnitHolder = new SCombinedItemListDataHolder();

                // Columns are read by fixed index, from 1 through 99 (column 0 is not read), so
                // the query feeding this cursor must keep exactly this column order.
                listUnitHolder.ItemId = cursor.getInt(1);
                listUnitHolder.ItemName = cursor.getString(2);

                listUnitHolder.Unit = cursor.getString(3);
                listUnitHolder.HSN = cursor.getString(4);
                listUnitHolder.IGST = cursor.getDouble(5);
                listUnitHolder.SGST = cursor.getDouble(6);
                listUnitHolder.CGST = cursor.getDouble(7);
                listUnitHolder.CESS = cursor.getDouble(8);
                listUnitHolder.KFCESS = cursor.getDouble(9);

                listUnitHolder.EQty = cursor.getDouble(10);
                listUnitHolder.ERate = cursor.getDouble(11);
                // Blank selected unit falls back to the base unit in column 3; trim is called
                // directly, so these string columns must not be NULL.
                listUnitHolder.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);

                listUnitHolder.Rate = cursor.getDouble(13);
                listUnitHolder.Qty = cursor.getDouble(14);

                listUnitHolder.ClosingStock = cursor.getDouble(15);
                listUnitHolder.EDisc = cursor.getDouble(16);
                // A blank discount type falls back to the item-wise discount setting from dbUtils;
                // unlike SelectedUnit, the stored value here is trimmed.
                listUnitHolder.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                listUnitHolder.Disc = cursor.getDouble(18);
                // Column 22 is read ahead of 19 to 21; the fields are assigned by name, so the
                // read order does not matter.
                listUnitHolder.DiscAmt = cursor.getDouble(22);

                listUnitHolder.STotalAMT = cursor.getDouble(19);
                listUnitHolder.EFQty = cursor.getDouble(20);
                listUnitHolder.FQty = cursor.getDouble(21);
                // Additional discount always starts at zero on bind and is not read from the
                // cursor.
                listUnitHolder.AddDiscAmt = 0;
                listUnitHolder.ipRate = cursor.getDouble(23);
                listUnitHolder.ipDiscount = cursor.getDouble(24);

                listUnitHolder.ERTQty = cursor.getDouble(25);
                listUnitHolder.RTQty = cursor.getDouble(26);
                listUnitHolder.ERPDQty = cursor.getDouble(27);
                listUnitHolder.RPDQty = cursor.getDouble(28);
                listUnitHolder.EDQty = cursor.getDouble(29);
                listUnitHolder.DQty = cursor.getDouble(30);

                // Same blank-to-base-unit fallback as SelectedUnit, repeated for each quantity
                // kind's unit.
                listUnitHolder.RUnit = cursor.getString(31).trim().length() > 0 ? cursor.getString(31) :
                        cursor.getString(3);

                listUnitHolder.RERate = cursor.getDouble(32);
                listUnitHolder.RRate = cursor.getDouble(33);
                listUnitHolder.RDiscType = cursor.getString(34).trim();
                listUnitHolder.REDisc = cursor.getDouble(35);
                listUnitHolder.RDisc = cursor.getDouble(36);
                listUnitHolder.RDiscAmt = cursor.getDouble(37);

                listUnitHolder.RRTDisc = cursor.getDouble(38);
                listUnitHolder.RRTDiscAmt = cursor.getDouble(39);
                listUnitHolder.RDDisc = cursor.getDouble(40);
                listUnitHolder.RDDiscAmt = cursor.getDouble(41);

                listUnitHolder.RTDTotalAMT = cursor.getDouble(42);
                listUnitHolder.RTTotalAMT = cursor.getDouble(43);
                listUnitHolder.DTotalAMT = cursor.getDouble(44);

                listUnitHolder.RecItemStatus = cursor.getInt(45);
                listUnitHolder.SalesRate = cursor.getDouble(46);

                listUnitHolder.UnitType = cursor.getString(47);
                listUnitHolder.FirstUnit = cursor.getString(48);
                listUnitHolder.SecondUnit = cursor.getString(49);
                listUnitHolder.Conversion = cursor.getDouble(50);
                listUnitHolder.Denom = cursor.getDouble(51);

                listUnitHolder.MUNOD = cursor.getInt(52);
                listUnitHolder.ALTUNOD = cursor.getInt(53);

                listUnitHolder.ipUnit = cursor.getString(54).trim().length() > 0 ? cursor.getString(54) : cursor.getString(3);

                listUnitHolder.ConvQty = cursor.getDouble(55);
                listUnitHolder.FConvQty = cursor.getDouble(56);
                listUnitHolder.RTConvQty = cursor.getDouble(57);
                listUnitHolder.DConvQty = cursor.getDouble(58);
                listUnitHolder.RPConvQty = cursor.getDouble(59);
                listUnitHolder.RDConvQty = cursor.getDouble(60);

                listUnitHolder.QtyString = cursor.getString(61);
                listUnitHolder.FQtyString = cursor.getString(62);
                listUnitHolder.RTQtyString = cursor.getString(63);
                listUnitHolder.DQtyString = cursor.getString(64);
                listUnitHolder.RPQtyString = cursor.getString(65);
                listUnitHolder.RDQtyString = cursor.getString(66);

                listUnitHolder.FUnit = cursor.getString(67).trim().length() > 0 ? cursor.getString(67) :
                        cursor.getString(3);

                listUnitHolder.RTUnit = cursor.getString(68).trim().length() > 0 ? cursor.getString(68) :
                        cursor.getString(3);

                listUnitHolder.DUnit = cursor.getString(69).trim().length() > 0 ? cursor.getString(69) :
                        cursor.getString(3);

                listUnitHolder.RPUnit = cursor.getString(70).trim().length() > 0 ? cursor.getString(70) :
                        cursor.getString(3);

                listUnitHolder.RDUnit = cursor.getString(71).trim().length() > 0 ? cursor.getString(71) :
                        cursor.getString(3);
                listUnitHolder.SRUnit = cursor.getString(72).trim().length() > 0 ? cursor.getString(72) :
                        cursor.getString(3);
                listUnitHolder.MRUnit = cursor.getString(73).trim().length() > 0 ? cursor.getString(73) :
                        cursor.getString(3);

                listUnitHolder.AConvQty = cursor.getDouble(74);
                listUnitHolder.AFConvQty = cursor.getDouble(75);
                listUnitHolder.ARTConvQty =cursor.getDouble(76);
                listUnitHolder.ADConvQty = cursor.getDouble(77);
                listUnitHolder.ARPConvQty = cursor.getDouble(78);
                listUnitHolder.ARDConvQty = cursor.getDouble(79);

                // Falls back to ipUnit, which itself may already have fallen back to column 3,
                // giving the chain column 80, then 54, then 3; ipUnit must therefore be assigned
                // before this line.
                listUnitHolder.RateUnit = cursor.getString(80).trim().length() > 0 ? cursor.getString(80) :
                        listUnitHolder.ipUnit;

                listUnitHolder.RTRateUnit = cursor.getString(81).trim().length() > 0 ? cursor.getString(81) :
                        listUnitHolder.ipUnit;

                listUnitHolder.AClosingStock = cursor.getDouble(82);

                // These S-prefixed units fall back to the unit fields filled above, so they must
                // stay after those assignments.
                listUnitHolder.SBUnit = cursor.getString(83).trim().length() > 0 ? cursor.getString(83) :
                        listUnitHolder.SelectedUnit;
                listUnitHolder.SFUnit = cursor.getString(84).trim().length() > 0 ? cursor.getString(84) :
                        listUnitHolder.FUnit;
                listUnitHolder.SRTUnit = cursor.getString(85).trim().length() > 0 ? cursor.getString(85) :
                        listUnitHolder.RTUnit;
                listUnitHolder.SDUnit = cursor.getString(86).trim().length() > 0 ? cursor.getString(86) :
                        listUnitHolder.DUnit;
                listUnitHolder.SRPUnit = cursor.getString(87).trim().length() > 0 ? cursor.getString(87) :
                        listUnitHolder.RPUnit;
                listUnitHolder.SRDUnit = cursor.getString(88).trim().length() > 0 ? cursor.getString(88) :
                        listUnitHolder.RDUnit;

                listUnitHolder.ThirdUnit = cursor.getString(89);
                listUnitHolder.TUNOD = cursor.getInt(90);
                // A blank related-to value falls back to FirstUnit.
                listUnitHolder.TURelatedto = cursor.getString(91).trim().length() > 0 ? cursor.getString(91) :
                        listUnitHolder.FirstUnit;

                listUnitHolder.TConversion = cursor.getDouble(92);
                listUnitHolder.TDenom = cursor.getDouble(93);

                listUnitHolder.TConvQty = cursor.getDouble(94);
                listUnitHolder.TFConvQty = cursor.getDouble(95);

                listUnitHolder.Excise = cursor.getDouble(96);

                listUnitHolder.ItemCode = cursor.getString(97).trim();
                // Uses column 98 when it is non-blank, otherwise column 99, both trimmed; e.g. "
                // " and "ABC " give "ABC".
                listUnitHolder.Alias = cursor.getString(98).trim().isEmpty() ? cursor.getString(99).trim() : cursor.getString(98).trim();

                // The unit list is rebuilt only for "Simple" items; e.g. FirstUnit BOX, SecondUnit
                // PCS, ThirdUnit "Not Applicable" gives [BOX, PCS]. Blank or "Not Applicable"
                // units are skipped.
                if (listUnitHolder.UnitType.equals("Simple")) {
                    listUnitHolder.ArrayOfUnits.clear();

                    listUnitHolder.ArrayOfUnits.add(listUnitHolder.FirstUnit);
                    if (listUnitHolder.SecondUnit.trim().length() > 0 && !listUnitHolder.SecondUnit.trim().equals("Not Applicable")) {
                        listUnitHolder.ArrayOfUnits.add(listUnitHolder.SecondUnit);
                    }
                    if (listUnitHolder.ThirdUnit.trim().length() > 0 && !listUnitHolder.ThirdUnit.trim().equals("Not Applicable")) {
                        listUnitHolder.ArrayOfUnits.add(listUnitHolder.ThirdUnit);
                    }
                }

                float width = SCItemListRecycleAdapter.this.width;

                //Set tag for button reuse.
                view.setTag(R.string.itemListClickTag, listUnitHolder);

                // A row counts as entered when any of EQty, ERTQty, EDQty or ERPDQty is positive;
                // e.g. EQty 0 and ERTQty 2 highlights the row. The click tag set just before must
                // exist before any row click.
                if (!(listUnitHolder.EQty > 0) && !(listUnitHolder.ERTQty > 0) && !(listUnitHolder.EDQty > 0) && !(listUnitHolder.ERPDQty > 0)) {
                    holder.rateField.setVisibility(View.GONE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.rateField.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorHighlighter));// Highlighter Color
                }

                // The icon is cleared explicitly otherwise, since a recycled row may still show
                // it.
                if (listUnitHolder.RecItemStatus > 0 ) {
                    holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_active_item, 0, 0, 0);
                } else {
                    holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                holder.tvDisplayName.setText(listUnitHolder.ItemName);

                // An empty alias is always hidden; a non-empty one follows showAlias, overriding
                // the visibility set when the ViewHolder was built.
                if(listUnitHolder.Alias.isEmpty()) {
                    holder.tvItemAlias.setVisibility(View.GONE);
                } else {
                    holder.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
                    holder.tvItemAlias.setText(listUnitHolder.Alias);
                }

                if(listUnitHolder.ItemCode.isEmpty()) {
                    holder.tvItemCode.setVisibility(View.GONE);
                } else {
                    holder.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
                    holder.tvItemCode.setText(listUnitHolder.ItemCode);
                }


                // Adds the second-unit stock in brackets only when a real second unit exists,
                // giving text such as "CL.ST : 12 BOX (144 PCS)" depending on how
                // MRApplication.decimal formats the numbers.
                String availableStock = MRApplication.decimal.format(listUnitHolder.ClosingStock) + " " + listUnitHolder.FirstUnit +
                        (listUnitHolder.SecondUnit.trim().length() > 0 && !listUnitHolder.SecondUnit.trim().equals("Not Applicable") ? " (" + MRApplication.decimal.format(listUnitHolder.AClosingStock) + " " + listUnitHolder.SecondUnit + ")" : "");
                holder.tvBalanceStock.setText("CL.ST : " + availableStock);

                holder.tvQty.setText(listUnitHolder.Qty > 0 ? MRApplication.decimal.format(listUnitHolder.Qty) : "0");
                // The free-quantity field shows Qty plus FQty; e.g. Qty 10 and FQty 2 shows 12.
                holder.tvFreeQty.setText(listUnitHolder.Qty + listUnitHolder.FQty > 0 ? MRApplication.decimal.format(listUnitHolder.Qty + listUnitHolder.FQty) : "0");
                holder.tvReturn.setText(listUnitHolder.RTQty > 0 ? MRApplication.decimal.format(listUnitHolder.RTQty) : "0");
                holder.tvDReplace.setText(listUnitHolder.RPDQty > 0 ? MRApplication.decimal.format(listUnitHolder.RPDQty) : "0");
                holder.tvDReturn.setText(listUnitHolder.DQty > 0 ? MRApplication.decimal.format(listUnitHolder.DQty) : "0");

                // Zero or negative rates and discounts show a bare "0" instead of the formatted
                // decimals.
                holder.tvRate.setText(listUnitHolder.Rate > 0 ? String.format("%."+currencyNOD+"f",listUnitHolder.Rate) : "0");
                holder.tvDisc.setText(listUnitHolder.Disc > 0 ? String.format("%."+currencyNOD+"f", listUnitHolder.Disc) : "0");

                holder.tvRRate.setText(listUnitHolder.RRate > 0 ? String.format("%."+currencyNOD+"f",listUnitHolder.RRate) : "0");
                holder.tvRDisc.setText(listUnitHolder.RDisc > 0 ? String.format("%."+currencyNOD+"f", listUnitHolder.RDisc) : "0");

                // Amounts are always formatted, including zero and negatives, with currencyNOD
                // decimals.
                holder.tvSalesAmt.setText(String.format("%."+currencyNOD+"f", listUnitHolder.STotalAMT));
                holder.tvSalesReturnAmt.setText(String.format("%."+currencyNOD+"f", listUnitHolder.RTDTotalAMT));

                // Net of sales minus sales-return amount; e.g. 500 minus 120 with 2 decimals shows
                // "380.00".
                holder.tvTotal.setText(String.format("%."+currencyNOD+"f",
                        listUnitHolder.STotalAMT -  listUnitHolder.RTDTotalAMT));

                // Uses the same entered-row test as the highlight; the clear button appears only
                // on entered rows.
                if (!(listUnitHolder.EQty > 0) && !(listUnitHolder.ERTQty > 0) && !(listUnitHolder.EDQty > 0) && !(listUnitHolder.ERPDQty > 0)) {
                    holder.btnClear.setVisibility(View.GONE);
                    holder.rateField.setVisibility(View.GONE);
                } else {
                    holder.btnClear.setVisibility(View.VISIBLE);
                    holder.rateField.setVisibility(View.VISIBLE);
                }


                // A new listener on each bind captures this bind's holder, so after recycling the
                // button removes the item now shown, not the earlier one.
                holder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The listener is read when clicked, so one set after binding is still
                        // used.
                        SCItemListRecycleAdapter.OnCartDetailsListner mListener = SCItemListRecycleAdapter.this.mListener;

                        if (mListener != null) {
                            mListener.onRemoveItem(listUnitHolder.ItemId);
                        }
                    }
                });
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Inflated against the parent for layout params but not attached; RecyclerView
                // attaches it.
                View row = LayoutInflater.from(context).inflate(R.layout.sc_list_item_row, parent, false);
                return row;
            }
        };
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor; notifyDataSetChanged then makes
     * RecyclerView rebind every row from the new one.
     */
    public void changeCursor(Cursor mCursor) {
        mCursorAdapter.changeCursor(mCursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps and closes the old cursor without notifying; the caller must notify RecyclerView
     * itself, or its item count and rows can lag behind the new cursor.
     */
    public void changeCursorOnly(Cursor mCursor) {
        mCursorAdapter.changeCursor(mCursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it holds no cursor, so nothing is bound then.
        return mCursorAdapter.getCount();
    }

    /**
     * Reads the holder that bindView tagged on the clicked row and hands it to the listener, if
     * one is set.
     */
    @Override
    public void onClick(View view) {
        //Collect Data from tag.
        SCombinedItemListDataHolder listUnitHolder = (SCombinedItemListDataHolder) view.getTag(R.string.itemListClickTag);

        SCItemListRecycleAdapter.OnCartDetailsListner mListener = SCItemListRecycleAdapter.this.mListener;

        if (mListener != null) {
            mListener.onItemClick(listUnitHolder);
        }
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listener) {
        this.mListener = listener;
    }

    /**
     * The cursor must be moved first because bindView reads whatever row the cursor is currently
     * on.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Passing the binding operation to cursor loader
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    /**
     * Stores the ViewHolder under R.string.holder, the tag bindView reads; without it bindView
     * would get null for every row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the inflater job to the cursor-adapter
        View view =  mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);

        final ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        view.setTag(R.string.holder, viewHolder);
        return viewHolder;
    }

    /**
     * Looks up all row views once and applies the hide settings from userSettings, showAlias and
     * showCode; bindView later overrides alias and code visibility per row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain a member variable for any view that will be set
        // as you render a row.
        TextView tvOrderNo, tvDisplayName, tvBalanceStock,
        tvQty, tvFreeQty, tvReturn, tvDReplace, tvDReturn,
        tvRate, tvDisc, tvRRate, tvRDisc,

                tvSalesAmt, tvSalesReturnAmt,

        tvTotal, tvItemAlias, tvItemCode;
        View btnClear, rateField;

        // stores and recycles views as they are scrolled off screen
        public ViewHolder(View playNowView) {

            super(playNowView);
            tvOrderNo = playNowView.findViewById(R.id.tvOrderNo);
            tvDisplayName = playNowView.findViewById(R.id.tvDisplayName);
            tvBalanceStock = playNowView.findViewById(R.id.tvBalanceStock);

            tvQty = playNowView.findViewById(R.id.tvQty);
            tvFreeQty = playNowView.findViewById(R.id.tvFreeQty);
            tvReturn = playNowView.findViewById(R.id.tvReturn);
            tvDReplace = playNowView.findViewById(R.id.tvDReplace);
            tvDReturn = playNowView.findViewById(R.id.tvDReturn);
            tvRate = playNowView.findViewById(R.id.tvRate);
            tvDisc = playNowView.findViewById(R.id.tvDisc);

            tvRRate = playNowView.findViewById(R.id.tvRRate);
            tvRDisc = playNowView.findViewById(R.id.tvRDisc);

            tvSalesAmt = playNowView.findViewById(R.id.tvSalesAmt);
            tvSalesReturnAmt = playNowView.findViewById(R.id.tvSalesReturnAmt);

            tvTotal = playNowView.findViewById(R.id.tvTotal);
            btnClear = playNowView.findViewById(R.id.btnClear);
            rateField = playNowView.findViewById(R.id.rateField);

            tvItemAlias = playNowView.findViewById(R.id.tvItemAlias);
            tvItemCode = playNowView.findViewById(R.id.tvItemCode);

            // When userSettings.HDSC is 1 both the sale and return discount fields are hidden; any
            // other value shows them.
            if (userSettings.HDSC == 1) {
                tvDisc.setVisibility(View.GONE);
                tvRDisc.setVisibility(View.GONE);
            } else {
                tvDisc.setVisibility(View.VISIBLE);
                tvRDisc.setVisibility(View.VISIBLE);
            }

            // When userSettings.HCSK is 1 the closing-stock line is hidden.
            if (userSettings.HCSK == 1) {
                tvBalanceStock.setVisibility(View.GONE);
            } else {
                tvBalanceStock.setVisibility(View.VISIBLE);
            }

            if (showAlias) {
                tvItemAlias.setVisibility(View.VISIBLE);
            } else
                tvItemAlias.setVisibility(View.GONE);

            if (showCode) {
                tvItemCode.setVisibility(View.VISIBLE);
            } else
                tvItemCode.setVisibility(View.GONE);


        }
    }

    /**
     * Implemented by the screen hosting the list: onItemClick receives the bound row's data
     * holder, onRemoveItem the item id from column 1.
     */
    public interface OnCartDetailsListner {
        void onItemClick(SCombinedItemListDataHolder listUnitHolder);

        void onRemoveItem(int itemId);
    }
}
