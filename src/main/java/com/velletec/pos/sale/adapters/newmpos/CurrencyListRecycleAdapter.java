/*
 * Lists currency denominations from a cursor in a RecyclerView and lets the user type a count for
 * each note, keeping a cart table in step. A CursorAdapter is wrapped for its cursor, newView and
 * bindView. onCreateViewHolder and onBindViewHolder delegate to it, moving the shared cursor to
 * the row first. Each bind attaches a TextWatcher that, while the count field has focus, parses
 * the count. It then either saves the count and amount to CashCollectionDetailsCart or deletes
 * that denomination's row, and then calls the optional listener.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.CurrencyDenomDataHolder;

public class CurrencyListRecycleAdapter extends RecyclerView.Adapter<CurrencyListRecycleAdapter.ViewHolder> {

    CursorAdapter mCursorAdapter;
    Context mContext;
    public OnCartCurrencyDetailsListner mListener;
    private final float width;
    /**
     * Number of decimals in every amount format string here. It is 2 until the constructor
     * replaces it with the value from dbUtils, so "%.2f" prints 150.5 as "150.50".
     */
    private int currencyNOD = 2;


    public CurrencyListRecycleAdapter(Context context, Cursor c) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        // The anonymous CursorAdapter supplies the cursor and the row layout. Its bindView expects
        // the ViewHolder that onCreateViewHolder stored under R.id.Holder.
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {
            @SuppressLint("ClickableViewAccessibility")
            public void bindView(final View view, Context context, final Cursor cursor) {

                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.Holder);
                final CurrencyDenomDataHolder dataHolder = new CurrencyDenomDataHolder();
                // Column order: 0 id, 1 DID, 2 currency name, 3 display name, 4 denomination
                // value, 5 count, 6 amount.
                dataHolder.id = cursor.getInt(0);
                dataHolder.DID = cursor.getInt(1);
                dataHolder.CurrencyDName = cursor.getString(2);
                dataHolder.DisplayName = cursor.getString(3);
                dataHolder.CurrencyDValue = cursor.getDouble(4);
                dataHolder.CurrencyCount = cursor.getInt(5);
                dataHolder.Amount = cursor.getDouble(6);

                view.setTag(R.id.Holder2, dataHolder);
                viewHolder.tvCurrency.setText(dataHolder.DisplayName);
                // Views are recycled. The previous bind's watcher must be removed before the
                // setText calls below, or they and typing here would write the earlier row's
                // denomination.
                if (viewHolder.mTextWatcher != null) {
                    viewHolder.etCurrencyCount.removeTextChangedListener(viewHolder.mTextWatcher);
                }
                // A zero count shows an empty field rather than "0".
                viewHolder.etCurrencyCount.setText(dataHolder.CurrencyCount == 0 ? "" : String.valueOf(dataHolder.CurrencyCount));
                viewHolder.tvAmount.setText(String.format("%." + currencyNOD + "f", dataHolder.Amount));

                viewHolder.mTextWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        // Only changes made while the field has focus touch the cart; text changes
                        // on an unfocused field are ignored.
                        if (viewHolder.etCurrencyCount.hasFocus()) {

                            String qty = s.toString().trim();
                            // Empty text, a lone "." and a lone "0" clear the row. Other text is
                            // parsed as a double and truncated, so "12.7" gives a count of 12. A
                            // value that truncates to 0, such as "0.5", still takes the remove
                            // path but leaves the shown amount as it was.
                            if (qty.length() > 0 && !qty.equals(".") && !qty.equals("0")) {
                                dataHolder.CurrencyCount = (int) Double.parseDouble(qty.trim());
                                if (dataHolder.CurrencyCount > 0) {
                                    saveQty(dataHolder, viewHolder);
                                } else {
                                    removeItem(dataHolder, viewHolder);
                                }

                            } else {
                                // Resets the in-memory row and shows a zero amount before the cart
                                // row is deleted.
                                dataHolder.CurrencyCount = 0;
                                dataHolder.Amount = 0;
                                viewHolder.tvAmount.setText(String.format("%." + currencyNOD + "f", dataHolder.Amount));
                                removeItem(dataHolder, viewHolder);

                            }

                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                };
                // Added after the setText calls above, so filling the field during bind does not
                // fire it.
                viewHolder.etCurrencyCount.addTextChangedListener(viewHolder.mTextWatcher);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                View retView = LayoutInflater.from(context).inflate(R.layout.row_item_spinner_cash_collection, parent, false);
                return retView;
            }
        };
    }

    /**
     * Deletes every cart row for this denomination's DID, then tells the listener, if one is set.
     */
    private void removeItem(CurrencyDenomDataHolder dataholder, ViewHolder viewHolder) {
        MRApplication.db.delete("CashCollectionDetailsCart", "CurrencyDID=?", new String[]{String.valueOf(dataholder.DID)});
        if (mListener != null) {
            mListener.onRemoveItem(dataholder);
        }
    }

    /**
     * Computes the amount as count times denomination value, e.g. 3 notes of 50.0 give 150.0, and
     * shows it. It then writes CurrencyDID, CurrencyCount and TotalAmount to the cart: any row for
     * the DID is deleted first, then a row found by the SELECT is updated, and otherwise one is
     * inserted. The listener is told last.
     */
    private void saveQty(CurrencyDenomDataHolder dataholder, ViewHolder viewHolder) {
        MRApplication.db.delete("CashCollectionDetailsCart", "CurrencyDID=?", new String[]{String.valueOf(dataholder.DID)});
        double amt = dataholder.CurrencyCount * dataholder.CurrencyDValue;
        viewHolder.tvAmount.setText(String.format("%." + currencyNOD + "f", amt));
        ContentValues cv = new ContentValues();
        cv.put("CurrencyDID", dataholder.DID);
        cv.put("CurrencyCount", dataholder.CurrencyCount);
        cv.put("TotalAmount", amt);
        Cursor c = MRApplication.db.rawQuery("SELECT CurrencyDID From CashCollectionDetailsCart WHERE CurrencyDID=?", new String[]{String.valueOf(dataholder.DID)});
        if (c != null && c.getCount() > 0) {
            MRApplication.db.update("CashCollectionDetailsCart", cv, "CurrencyDID=?", new String[]{String.valueOf(dataholder.DID)});
        } else {
            MRApplication.db.insert("CashCollectionDetailsCart", null, cv);
        }
        if (c != null) {
            c.close();
        }
        if (mListener != null) {
            mListener.onItemQtyEnetered(dataholder);
        }
    }


    /**
     * Swaps the cursor (CursorAdapter.changeCursor closes the old one) and redraws all rows.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the rows on screen keep their
     * content until they are rebound.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the wrapped adapter's cursor.
        return mCursorAdapter.getCount();
    }

    public void setOnCartCurrencyDetailsListner(OnCartCurrencyDetailsListner listener) {
        this.mListener = listener;
    }

    @Override
    public CurrencyListRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view gets its ViewHolder as a tag here, which bindView reads back.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(R.id.Holder, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads from the cursor's current row, so the cursor must be moved to this
        // position first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The watcher installed by the last bind, kept so the next bind can remove it.
         */
        TextWatcher mTextWatcher;
        TextView tvCurrency;
        EditText etCurrencyCount;
        TextView tvAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCurrency = (TextView) itemView.findViewById(R.id.tvCurrency);
            etCurrencyCount = (EditText) itemView.findViewById(R.id.etCurrencyCount);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
        }
    }

    /**
     * Both callbacks fire after the cart table has been written or deleted for that row.
     */
    public interface OnCartCurrencyDetailsListner {
        void onItemQtyEnetered(CurrencyDenomDataHolder currencyDataHolder);

        void onRemoveItem(CurrencyDenomDataHolder currencyDataHolder);

    }


}
