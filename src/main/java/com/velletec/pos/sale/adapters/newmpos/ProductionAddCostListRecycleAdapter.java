/*
 * Lists ledgers that can carry an additional production cost, letting the user enter each one as a
 * percentage of the production cost or as a fixed amount. A RecyclerView adapter wraps a
 * CursorAdapter: onCreateViewHolder has the inner adapter inflate a row, and onBindViewHolder
 * moves the cursor to the position and delegates to the inner bindView. Entries are saved to the
 * ProductionAdditionalCostCart table, with any row for the same LID deleted first, and reported
 * through OnCartDetailsListner. currencyNOD and permissions are static, so each new instance
 * overwrites the values seen by all instances.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ProductionAdditionalCostDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class ProductionAddCostListRecycleAdapter extends RecyclerView.Adapter<ProductionAddCostListRecycleAdapter.ViewHolder> implements View.OnClickListener {
    private static int currencyNOD = 2;

    private static ApplicationPermissions permissions;
    private final Context mContext;
    private final CursorAdapter mCursorAdapter;
    public OnCartDetailsListner mListener;
    private final float width;
    private final AppDataStore dbUtils = MRApplication.dbUtils;
    private final UserMenuSettings userSettings = Utils.getUserSettings();

    public ProductionAddCostListRecycleAdapter(Context context, Cursor cursor) {
        permissions = Utils.getApplicationFeatures();
        mContext = context;
        currencyNOD = dbUtils.getCurrencyDecimals();
        width = context.getResources().getDisplayMetrics().widthPixels;
        // The inner adapter reads the ViewHolder from viewTag, which onCreateViewHolder sets after
        // newView returns, so rows must be created through this outer adapter.
        mCursorAdapter = new CursorAdapter(context, cursor, 0) {


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.viewTag);
                final ProductionAdditionalCostDataHolder dh = new ProductionAdditionalCostDataHolder();
                // Columns 1 to 6 are read by position; the type in column 5 is trimmed before it
                // is compared with "AMT" and "Per".
                dh.LID = cursor.getInt(1);
                dh.LName = cursor.getString(2);
                dh.MailingName = cursor.getString(3);
                dh.EValue = cursor.getDouble(4);
                dh.EValueType = cursor.getString(5).trim();
                dh.ProductionCost = cursor.getDouble(6);
                final float itemWidth = width;
                view.setTag(R.id.tag_DataHolder, dh);
                viewHolder.tvLeaderName.setText(dh.MailingName);
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire the previous row's listener and save into the cart.
                viewHolder.swPercentage.setOnCheckedChangeListener(null);
                // Checked means a fixed amount; any value other than "AMT" leaves the switch in
                // percentage mode.
                viewHolder.swPercentage.setChecked(dh.EValueType.equals("AMT"));
                double TotalCost = dh.EValue;
                // Percentage example: a production cost of 2000 with EValue 5 gives 2000 * 5 / 100
                // = 100.00. Any type other than "Per" is treated as an amount and only rounded.
                if (dh.EValueType.equals("Per"))
                    TotalCost = MRApplication.dbUtils.roundValue((dh.ProductionCost * dh.EValue) / 100, currencyNOD);
                else
                    TotalCost = MRApplication.dbUtils.roundValue(dh.EValue, currencyNOD);
                viewHolder.tvTotalCost.setText(String.format("%." + currencyNOD + "f", TotalCost));
                // The previous watcher is detached before setText, or filling in this row's value
                // would trigger the watcher belonging to the row the view last showed.
                if (viewHolder.mTextWatcher != null)
                    viewHolder.etPercentage.removeTextChangedListener(viewHolder.mTextWatcher);

                // A zero or negative value leaves the field empty so the hint shows instead.
                viewHolder.etPercentage.setText(dh.EValue > 0 ? MRApplication.decimal.format(dh.EValue) : "");

                TextWatcher mTextWatcher = new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only edits the user makes while the field has focus are saved;
                        // programmatic text changes are ignored.
                        if (viewHolder.etPercentage.hasFocus()) {
                            final String changedVal = s.toString().trim();
                            // Empty text, ".", and "0" count as no value: the total shows zero and
                            // the cart row is removed. Other text that parses to zero, such as
                            // "0.0", also reaches removeItem.
                            if (changedVal.length() > 0 && !changedVal.equals(".") && !changedVal.equals("0")) {
                                dh.EValue = Double.parseDouble(changedVal);
                                if (dh.EValue > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                dh.EValue = 0;
                                viewHolder.tvTotalCost.setText(String.format("%." + currencyNOD + "f", 0.0));
                                removeItem(dh, viewHolder);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                };
                // Kept on the holder so the next bind of this view can detach it.
                viewHolder.mTextWatcher = mTextWatcher;
                viewHolder.etPercentage.addTextChangedListener(viewHolder.mTextWatcher);
                viewHolder.swPercentage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only edits the user makes while the field has focus are saved;
                        // programmatic text changes are ignored.
                        viewHolder.etPercentage.setHint(isChecked ? R.string.amount : R.string.percent);
                        // With a value present, saveQty reads the new switch state and recomputes
                        // the total under the other mode.
                        if (!viewHolder.etPercentage.getText().toString().trim().isEmpty())
                            saveQty(dh, viewHolder);
                    }
                });
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.newmpos_custom_production_additional_cost_item, parent, false);
                return view;
            }
        };
    }

    /**
     * Deletes every cart row for this LID and asks the listener to recompute totals.
     */
    private void removeItem(ProductionAdditionalCostDataHolder dh, ViewHolder viewHolder) {
        MRApplication.db.delete("ProductionAdditionalCostCart", "LID=?", new String[]{String.valueOf(dh.LID)});
        if (mListener != null) {
            mListener.onUpdateTotal();
        }
    }

    private void saveQty(ProductionAdditionalCostDataHolder dh, ViewHolder viewHolder) {
        // Deleting before inserting keeps at most one cart row per LID among the rows this adapter
        // writes.
        MRApplication.db.delete("ProductionAdditionalCostCart", "LID=?", new String[]{String.valueOf(dh.LID)});
        // The type is taken from the switch at save time, so a toggle changes the stored type
        // without a new value being typed.
        dh.EValueType = viewHolder.swPercentage.isChecked() ? "AMT" : "Per";
        double TotalCost = dh.EValue;
        if (dh.EValueType.equals("Per"))
            TotalCost = MRApplication.dbUtils.roundValue((dh.ProductionCost * dh.EValue) / 100, currencyNOD);
        else
            TotalCost = MRApplication.dbUtils.roundValue(dh.EValue, currencyNOD);
        viewHolder.tvTotalCost.setText(String.format("%." + currencyNOD + "f", TotalCost));
        ContentValues cv = new ContentValues();
        // The cart row is stamped with the current company id, alongside the ledger fields and the
        // entered value and type.
        cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cv.put("LID", dh.LID);
        cv.put("LNAME", dh.LName);
        cv.put("MailingName", dh.MailingName);
        cv.put("EValue", dh.EValue);
        cv.put("EValueType", dh.EValueType);
        MRApplication.db.insert("ProductionAdditionalCostCart", null, cv);
        if (mListener != null) {
            mListener.onItemQtyEnetered(dh);
        }
    }

    /**
     * The inner changeCursor closes the old cursor; notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }
    /**
     * Swaps the cursor without notifying RecyclerView, so visible rows, including a field being
     * edited, are not rebound until something else refreshes them.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }
    public int getItemCount() {
        // Counts rows in the inner adapter's cursor; with no cursor set, CursorAdapter reports 0.
        return mCursorAdapter.getCount();
    }

    public void onClick(View v) {
        SItemListDataHolder dh = (SItemListDataHolder) v.getTag(R.id.tag_DataHolder);
    }

    public void setOnCartDetailsListner(OnCartDetailsListner onCartDetailsListner) {
        mListener = onCartDetailsListner;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // bindView reads the cursor's current row, so the cursor must be moved to this position
        // first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(view);
        // The tag is set here rather than in the inner newView, and the inner bindView depends on
        // it.
        view.setTag(R.id.viewTag, holder);
        return holder;
    }

    /**
     * Callbacks for cart changes: onUpdateTotal after a removal and onItemQtyEnetered after a
     * save.
     */
    public interface OnCartDetailsListner {
        void onUpdateTotal();

        void onItemQtyEnetered(ProductionAdditionalCostDataHolder dh);

        void onRemoveItem(ProductionAdditionalCostDataHolder dh);
    }

    /**
     * Looks up the row's views once; mTextWatcher stays null until the first bind attaches one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLeaderName, tvTotalCost;
        EditText etPercentage;
        Switch swPercentage;
        TextWatcher mTextWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLeaderName = itemView.findViewById(R.id.tvLeaderName);
            etPercentage = itemView.findViewById(R.id.etPercentage);
            tvTotalCost = itemView.findViewById(R.id.tvTotalCost);
            swPercentage = itemView.findViewById(R.id.swPercentage);
        }
    }
}
