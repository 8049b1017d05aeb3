/*
 * Shows the items of a party's last bill as a RecyclerView list, with a checkbox on each row that
 * adds the item to or removes it from the party's ItemDetailsCart rows. The RecyclerView callbacks
 * pass all view work to a wrapped CursorAdapter. onCreateViewHolder inflates through newView and
 * tags the view with its ViewHolder. onBindViewHolder moves the cursor and calls bindView, which
 * reads the row into a LastBillItemListDataHolder, fills the views and attaches the checkbox
 * listener. Checking a row calls saveQty, which prices the item from its E-prefixed values, writes
 * the cart row and notifies mListener; unchecking calls removeItem.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.LastBillItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import app.data.AppDataStore;

import java.math.BigDecimal;

public class LastItemListRecycleAdapter extends RecyclerView.Adapter<LastItemListRecycleAdapter.ViewHolder> implements android.view.View.OnClickListener {

    private final float width;
    private final UserMenuSettings userSettings;
    /**
     * Static, so it is shared by every instance, and each constructor call overwrites it.
     */
    private static ApplicationPermissions permissions;
    private final AppDataStore dbUtils;
    /**
     * Static like permissions: the last adapter constructed sets the value seen by all instances.
     */
    private static String transaction;
    private final String priceList;
    private final int LID;
    private final Context mContext;
    private final String taxType;

    /**
     * Decimal places for currency text and rounding. Every constructor call overwrites it from
     * dbUtils, so the default of 2 only lasts until the first adapter is built.
     */
    private static int currencyNOD = 2;
    private final boolean ledgerisRegular;
    private final boolean ledgerIntraSate;


    /**
     * Callbacks for the screen that hosts the list. onItemQtyEnetered fires after saveQty writes a
     * cart row and from onClick.
     */
    public interface OnLastBillDetailsListner {
        void onItemQtyEnetered(LastBillItemListDataHolder dataHolder);

        void onRemoveItem(int cartItemsCount);
    }

    public OnLastBillDetailsListner mListener;

    /**
     * Holds the cursor and does the inflating and binding. This RecyclerView adapter only forwards
     * position and count to it.
     */
    private final CursorAdapter mCursorAdapter;


    public LastItemListRecycleAdapter(final Context context, Cursor c, final int Lid, final boolean lIsIntraSate, final boolean isRegular, final String taxType, final String pricaList, final String trns) {
        this.ledgerIntraSate = lIsIntraSate;
        this.ledgerisRegular = isRegular;
        this.LID = Lid;
        this.taxType = taxType;
        this.priceList = pricaList;
        this.transaction = trns;
        this.dbUtils = MRApplication.dbUtils;
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        this.mContext = context;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 means the CursorAdapter neither requeries nor observes content changes, so new
        // data arrives only through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(context, c, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // Set in onCreateViewHolder, so bindView works only on views that
                // onCreateViewHolder created.
                final ViewHolder ViewHolder = (LastItemListRecycleAdapter.ViewHolder) view.getTag(R.id.viewholder);

                final LastBillItemListDataHolder dh = new LastBillItemListDataHolder();

                // Column indexes are fixed positions in the caller's query. Columns 0, 25 and 26
                // are not read, and column 22 is read before 19.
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
                // A blank selected unit falls back to the item's base unit in column 3. A null
                // column throws on trim.
                dh.SelectedUnit = cursor.getString(12).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(12);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                // A blank discount type falls back to the app-wide item discount setting. saveQty
                // treats "Perc" as a percentage and any other value as an amount per unit.
                dh.DiscType = cursor.getString(17).trim().length() <= 0 ? MRApplication.dbUtils.getItemWiseDiscount() : cursor.getString(17).trim();
                dh.Disc = cursor.getDouble(18);
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                dh.ipRate = cursor.getDouble(23);
                dh.ipDiscount = cursor.getDouble(24);
                dh.cartId = cursor.getInt(27);
                dh.ipUnit = cursor.getString(28).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(28);
                dh.ConvQty = cursor.getDouble(29);
                dh.FConvQty = cursor.getDouble(30);
                dh.QtyString = cursor.getString(31);
                dh.FQtyString = cursor.getString(32);
                dh.FUnit = cursor.getString(33).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(33);
                dh.AConvQty = cursor.getDouble(34);
                dh.AFConvQty = cursor.getDouble(35);
                // A blank rate unit falls back to ipUnit, which may itself already be the column 3
                // fallback.
                dh.RateUnit = cursor.getString(36).trim().length() <= 0 ? dh.ipUnit : cursor.getString(36);

                // Lets onClick recover this row's data from the view alone.
                view.setTag(R.id.viewholdertemp, dh);

                ViewHolder.tvDisplayName.setText(dh.ItemName);
                ViewHolder.tvUnit.setText(dh.SelectedUnit);
                ViewHolder.etQty.setText(String.format("%.3f", (BigDecimal.valueOf(dh.Qty))));
                ViewHolder.etFQty.setText(String.format("%.3f", (BigDecimal.valueOf(dh.FQty))));

                // The old listener is removed before setChecked, so restoring the state of a
                // recycled view cannot trigger saveQty or removeItem for this row.
                ViewHolder.cbSelect.setOnCheckedChangeListener(null);
                // A row counts as in the cart when the query returned a non-zero cart id.
                ViewHolder.cbSelect.setChecked(dh.cartId > 0);

                ViewHolder.tvRate.setText(String.format("%." + currencyNOD + "f", (dh.Rate)));
                ViewHolder.tvDisc.setText(MRApplication.decimal.format(dh.Disc) + "%");

                // Net line total, e.g. Qty 2 at Rate 50 with DiscAmt 10 shows 90.00 when
                // currencyNOD is 2.
                double totAmt = dh.Qty * dh.Rate - dh.DiscAmt;

                totAmt = MRApplication.dbUtils.roundValue(totAmt, currencyNOD);
                ViewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", BigDecimal.valueOf(totAmt)));
                ViewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // saveQty runs only for rows that had no cart id when bound.
                            if (dh.cartId == 0)
                                saveQty(dh, ViewHolder);
                        } else {
                            removeItem(dh, ViewHolder);

                        }
                    }
                });

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Inflated unattached. The RecyclerView attaches the view itself.
                return LayoutInflater.from(context).inflate(R.layout.item_data_list, parent, false);
            }
        };


    }

    /**
     * Deletes the cart rows for this party and item in this company. The holder's fields are left
     * as they were.
     */
    private void removeItem(final LastBillItemListDataHolder dataHolder, final ViewHolder ViewHolder) {


        MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dataHolder.ItemId)});


    }

    /**
     * Builds and stores the cart row for one item from the entered values: E-prefixed quantity,
     * free quantity and rate, with the base unit. It then calculates the tax-exclusive rate, the
     * discount and the net total. dataHolder is changed in place, and the same object is passed to
     * mListener.
     */
    private void saveQty(final LastBillItemListDataHolder dataHolder, final ViewHolder ViewHolder
    ) {

        // Deleting first keeps at most one cart row per party and item in this company. The later
        // existence check therefore finds no row and the insert branch runs.
        MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dataHolder.ItemId)});

        String ipUnit = dataHolder.Unit;
        dataHolder.Qty = dataHolder.EQty;
        dataHolder.FQty = dataHolder.EFQty;
        dataHolder.SelectedUnit = ipUnit;
        dataHolder.Rate = dataHolder.ERate;

        // Only the exact setting value "Yes" counts as inclusive. Otherwise ERate is stored
        // unchanged as Rate.
        boolean inclusiveRate = MRApplication.dbUtils.getInclusiveRate().equals("Yes");

        if (inclusiveRate) {

            double IGstAmt = 0, taxRate = 0, cessRate = 0;

            taxRate = dataHolder.IGST;
            cessRate = dataHolder.CESS;

            // Strip the tax included in the entered rate
            IGstAmt = dataHolder.ERate - ((dataHolder.ERate * (taxRate + cessRate)) / (taxRate + cessRate + 100));

            // Example: ERate 118 with IGST 18 and CESS 0 gives 118 - 118*18/118 = 100.
            dataHolder.Rate = MRApplication.dbUtils.roundValue(IGstAmt, currencyNOD);

            if (dbUtils.isLegacyRounding()) {
                // The KFCESS recalculation applies only when legacy rounding and legacy tax mode
                // are both on, for an intra-state ledger that is not regular. It replaces the rate
                // computed above.
                if (ledgerIntraSate && !ledgerisRegular) {

                    if (dbUtils.isLegacyTaxMode()) {
                        taxRate = dataHolder.IGST;
                        cessRate = dataHolder.CESS;
                        double kfcessRate = dataHolder.KFCESS;

                        IGstAmt = dataHolder.ERate - ((dataHolder.ERate * (taxRate + cessRate
                                + kfcessRate)) / (taxRate + cessRate + kfcessRate + 100));

                        // Example: ERate 119 with IGST 18, CESS 0 and KFCESS 1 gives 119 -
                        // 119*19/119 = 100.
                        dataHolder.Rate = MRApplication.dbUtils.roundValue(IGstAmt, currencyNOD);
                    }

                }
            }
        }

        double totalamt = dataHolder.Qty * dataHolder.Rate;


        // Gross total before discount. The discount percentage is computed against this rounded
        // value.
        totalamt = MRApplication.dbUtils.roundValue(totalamt, currencyNOD);

        dataHolder.DiscAmt = dataHolder.EDisc;

        // Example: Qty 2 at Rate 100 gives 200. "Perc" with EDisc 10 gives DiscAmt 20 and Disc 10.
        // Any other type treats EDisc as an amount per unit: EDisc 5 gives DiscAmt 10 and Disc
        // 10*100/200 = 5.
        if (dataHolder.DiscType.equals("Perc")) {
            dataHolder.DiscAmt = MRApplication.dbUtils.roundValue((totalamt * dataHolder.EDisc / 100), currencyNOD);
            dataHolder.Disc = dataHolder.EDisc;

        } else {

            dataHolder.DiscAmt = MRApplication.dbUtils.roundValue((dataHolder.EDisc * dataHolder.Qty), currencyNOD);

            // When Rate or Qty is not positive, Disc keeps the value read from the cursor. This
            // also avoids dividing by a zero total.
            if (dataHolder.Rate > 0 && dataHolder.Qty > 0) {
                dataHolder.Disc = (MRApplication.dbUtils.roundValue(dataHolder.DiscAmt * 100 / totalamt, currencyNOD));
            }

        }


        // TotalAMT is stored net of discount, which matches the total that bindView shows.
        totalamt = totalamt - dataHolder.DiscAmt;

        ContentValues values = new ContentValues();


        values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        values.put("PartyID", LID);
        values.put("ItemId", dataHolder.ItemId);
        values.put("EQty", dataHolder.EQty);
        values.put("ERate", dataHolder.ERate);
        values.put("Unit", dataHolder.Unit);
        values.put("Rate", dataHolder.Rate);
        values.put("Qty", dataHolder.Qty);
        values.put("Disc", dataHolder.Disc);
        values.put("DiscAmt", dataHolder.DiscAmt);
        values.put("TotalAMT", totalamt);
        values.put("EDisc", dataHolder.EDisc);
        values.put("DiscType", dataHolder.DiscType);
        values.put("EFQty", dataHolder.EFQty);
        values.put("FQty", dataHolder.FQty);
        values.put("PriceList", priceList);
        values.put("IPLRate", dataHolder.ipRate);
        values.put("IPLUnit", dataHolder.ipUnit);
        values.put("ConvQty", dataHolder.ConvQty);
        values.put("FConvQty", dataHolder.FConvQty);
        values.put("QtyString", dataHolder.QtyString);
        values.put("FQtyString", dataHolder.FQtyString);
        values.put("FUnit", dataHolder.FUnit);
        values.put("AConvQty", dataHolder.AConvQty);
        values.put("AFConvQty", dataHolder.AFConvQty);
        values.put("RateUnit", dataHolder.RateUnit);
        // A new cart row always starts with ServerMId 0.
        values.put("ServerMId", 0);

        String SQLquery = "SELECT ItemID From ItemDetailsCart WHERE PartyID=? And CompanyId=? and ItemID=?";
        Cursor c = MRApplication.db.rawQuery(SQLquery, new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dataHolder.ItemId)});
        // The cursor is closed on both branches. The update branch applies only if a row survived
        // the delete above.
        if (c != null && c.getCount() > 0) {
            MRApplication.db.update("ItemDetailsCart", values, "PartyID=? And CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dataHolder.ItemId)});
            c.close();
        } else {
            if (c != null) c.close();
            MRApplication.db.insert("ItemDetailsCart", null, values);
        }

        if (mListener != null)
            mListener.onItemQtyEnetered(dataHolder);
    }


    /**
     * Caches the row's views once per inflated layout. bindView retrieves it through the
     * R.id.viewholder tag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNo;
        TextView tvDisplayName;
        TextView etQty;
        TextView etFQty;
        TextView tvUnit;
        TextView tvRate;
        TextView tvDisc;
        TextView tvTotal;
        CheckBox cbSelect;
        MaterialButtonToggleGroup.OnButtonCheckedListener mcheckChange;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderNo = itemView.findViewById(R.id.tv_min_bill);
            tvDisplayName = itemView.findViewById(R.id.tv_display_name);
            etQty = itemView.findViewById(R.id.et_Qty);
            etFQty = itemView.findViewById(R.id.et_F_Qty);
            tvUnit = itemView.findViewById(R.id.tv_unit);
            tvRate = itemView.findViewById(R.id.et_rate);
            tvDisc = itemView.findViewById(R.id.tv_qd_dsc);
            tvTotal = itemView.findViewById(R.id.et_total);
            cbSelect = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor. The RecyclerView is then told to
     * rebind every row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps and closes the old cursor without notifying the RecyclerView, so the caller must
     * trigger a refresh itself if the row count or contents changed.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no valid cursor is set.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // Uses the data stored by bindView. A view that was never bound has no such tag, and the
        // listener then receives null.
        LastBillItemListDataHolder dataHolder = (LastBillItemListDataHolder) v.getTag(R.id.viewholdertemp);

        if (mListener != null) {
            mListener.onItemQtyEnetered(dataHolder);

        }

    }

    public void setOnLastBillDetailsListner(OnLastBillDetailsListner mListener) {
        this.mListener = mListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // bindView reads whatever row the cursor is on, so the cursor must be moved before
        // binding.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        final ViewHolder holder = new ViewHolder(v);
        // Stores the holder on the view so bindView, which receives only the view, can reach its
        // fields.
        v.setTag(R.id.viewholder, holder);

        return holder;
    }

}
