/*
 * Shows stock-transfer item rows from a database cursor and saves typed quantities to the
 * STItemDetailsCart table. The adapter wraps a CursorAdapter. onCreateViewHolder calls its newView
 * and stores the ViewHolder as a view tag. onBindViewHolder moves the cursor to the row and calls
 * bindView, which builds a data holder from the columns and wires listeners. Each quantity edit is
 * checked against closing stock, then saveQty or removeItem changes the cart row and notifies the
 * listener. The constructor sets the static dbUtils, userSettings and permissions, which
 * ViewHolder reads, so an adapter must exist before any holder is built.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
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
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import app.data.AppDataStore;

public class STItemListRecycleAdapter extends RecyclerView.Adapter<STItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Static so the static ViewHolder can read them; every constructor call reassigns them, so the
     * most recently built adapter sets them for all holders.
     */
    public static AppDataStore dbUtils;
    public static UserMenuSettings userSettings;
    public static ApplicationPermissions permissions;
    /**
     * Holds the cursor and the row binding logic; the RecyclerView methods below only delegate to
     * it.
     */
    CursorAdapter mCursorAdapter;

    /**
     * May be null; every call site checks it before use.
     */
    public OnCartDetailsListner mListener;
    /**
     * String variable to hold type of module that component is attached to
     */
    public String Request="STOCKTRANSFER";
    Context mContext;
    /**
     * Variable stores the negative stock is allowed
     */
    public boolean isNegStockAllowed;
    /**
     * Variable to hold width
     */
    private final float width;

    /**
     * The negative-stock flag is read once here, so a later change to that setting is seen only by
     * a new adapter. MRApplication.dbUtils must already be set, because it is used right away.
     */
    public STItemListRecycleAdapter(Context context, Cursor cursor,String request) {
        userSettings = Utils.getUserSettings();
        Request=request;
        mContext = context;
        dbUtils = MRApplication.dbUtils;
        isNegStockAllowed = dbUtils.isTransferNegStk();
        final Resources resources = mContext.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        width = metrics.widthPixels;
        permissions = Utils.getApplicationFeatures();
        // Flag 0 registers no auto-requery or content observer, so new data reaches the list only
        // through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(final View view, Context context, Cursor cursor) {
                // Set in onCreateViewHolder; bindView relies on the view having gone through it.
                ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.submitOrdersListViewId);
                // A fresh holder on each bind, captured by the listeners made below, so they act
                // on the row shown by this bind.
                final STItemListDataHolder dh = new STItemListDataHolder();
                // Columns are read by position, so the query that feeds this cursor must keep this
                // column order; column 0 is not read.
                dh.ItemId = cursor.getInt(1);
                dh.ItemName = cursor.getString(2);
                dh.Unit = cursor.getString(3).trim();
                dh.EQty = cursor.getDouble(4);
                dh.Qty = cursor.getDouble(6);
                dh.ClosingStock = cursor.getDouble(7);
                // A blank column 5 falls back to the base unit; for example "" gives selectedUnit
                // = Unit.
                dh.selectedUnit=cursor.getString(5).trim().length()>0?
                        cursor.getString(5).trim():dh.Unit;

                dh.EDQty = cursor.getDouble(8);
                dh.DQty = cursor.getDouble(9);
                dh.UnitType = cursor.getString(10);
                dh.FirstUnit = cursor.getString(11);
                dh.SecondUnit = cursor.getString(12);
                dh.Conversion = cursor.getDouble(13);
                dh.Denom = cursor.getDouble(14);
                dh.MUNOD = cursor.getInt(15);
                dh.ALTUNOD = cursor.getInt(16);
                // Only "Simple" items fill ArrayOfUnits. The second unit is added only when it is
                // non-blank and not "Not Applicable", so a size above 1 later means a two-unit
                // item.
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);
                    if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")) {
                        dh.ArrayOfUnits.add(dh.SecondUnit);
                    }
                }

                // Same blank fallback as selectedUnit, for the unit read from column 17.
                dh.DUnit=cursor.getString(17).trim().length()>0?
                        cursor.getString(17).trim():dh.Unit;

                dh.ConvQty = cursor.getDouble(18);
                dh.DConvQty = cursor.getDouble(19);
                dh.QtyString = cursor.getString(20);
                dh.DQtyString = cursor.getString(21);
                dh.AConvQty = cursor.getDouble(22);
                dh.ADConvQty = cursor.getDouble(23);
                // Read by name rather than position; getColumnIndexOrThrow throws if the query
                // lacks ACLQty1.
                dh.AClosingStock = cursor.getDouble(cursor.getColumnIndexOrThrow("ACLQty1"));

                final float containerWidth = width;
                // Read back by onClick to get this row's data.
                view.setTag(R.id.linearLayout_submitQuotation, dh);
                viewHolder.tvDisplayName.setText(dh.ItemName);
                // For example, ClosingStock 12 BOX and AClosingStock 144 PCS give "12 BOX (144
                // PCS)", with the numbers shaped by MRApplication.decimal; without a real second
                // unit only "12 BOX" shows.
                String balanceString = MRApplication.decimal.format(dh.ClosingStock) + " " + dh.FirstUnit +
                        (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")
                                ? " (" + MRApplication.decimal.format(dh.AClosingStock) + " " + dh.SecondUnit + ")" : "");
                viewHolder.tvBalanceStock.setText("CL.ST : " + balanceString);
                // In this mode a tap on the quantity field hands the row to the listener instead
                // of accepting typed input.
                if (permissions.AUT != 0 && dbUtils.isAutInTransfer()) {
                    viewHolder.etQty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mListener != null)
                                mListener.onItemQtyEnetered(dh);
                        }
                    });
                } else {
                    // Holders are recycled, so the previous bind's watcher is removed here;
                    // otherwise it would keep writing to the item that was shown before.
                    if (viewHolder.mTextWatcher != null) {
                        viewHolder.etQty.removeTextChangedListener(viewHolder.mTextWatcher);
                    }
                }
                viewHolder.tvUnit.setText(dh.selectedUnit);
                viewHolder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Acts only while the field has focus, so the setText below, during an
                        // unfocused bind, does not save or remove anything.
                        if (viewHolder.etQty.hasFocus()) {
                            String strQty = editable.toString().trim();
                            // Empty text, "." or "0" removes the cart row. Text such as "0.0"
                            // passes this test, parses to 0 and is removed by the EQty > 0 branch.
                            if (strQty.length() > 0 && !strQty.equals(".") && !strQty.equals("0")) {
                                dh.EQty = Double.parseDouble(strQty.trim());
                                // Mutates dh and returns the same object, so orderDetails and dh
                                // are one holder.
                                STItemListDataHolder orderDetails = updateEQtyConversion(dh);

                                if (dh.EQty > 0) {
                                    // The stock check runs only for request types other than
                                    // STOCKREQUEST and PHYSICALSTOCK, and only when negative stock
                                    // is not allowed.
                                    if (!Request.equals("STOCKREQUEST") && !Request.equals("PHYSICALSTOCK")) {
                                        if (!isNegStockAllowed) {
                                            double val;
                                            // For two-unit items, Denom vs Conversion picks the
                                            // unit the comparison uses. With Conversion 12 and
                                            // Denom 1, entering 2 BOX gives AConvQty 24, which is
                                            // checked against AClosingStock; 24 <= 144 saves.
                                            if (orderDetails.ArrayOfUnits.size() > 1) {
                                                if (orderDetails.Denom > orderDetails.Conversion) {
                                                    val = orderDetails.ConvQty;
                                                } else {
                                                    val = orderDetails.AConvQty;
                                                }
                                            } else {
                                                val = dh.EQty;
                                            }
                                            double ClosingStk = 0;
                                            if (orderDetails.ArrayOfUnits.size() > 1) {
                                                if (orderDetails.Denom > orderDetails.Conversion) {
                                                    ClosingStk = orderDetails.ClosingStock;
                                                } else {
                                                    ClosingStk = orderDetails.AClosingStock;
                                                }
                                            } else {
                                                ClosingStk = dh.ClosingStock;
                                            }
                                            // A quantity equal to the closing stock is accepted.
                                            if (val <= ClosingStk) {
                                                saveQty(dh, viewHolder);
                                            } else {
                                                // Clearing the still-focused field fires this
                                                // watcher again with empty text, which calls
                                                // removeItem and drops any saved row for the item.
                                                viewHolder.etQty.setText("");
                                                Utils.showToast("Insufficient Stock", 1);
                                            }
                                        } else {
                                            saveQty(dh, viewHolder);
                                        }
                                    } else {
                                        saveQty(dh, viewHolder);
                                    }
                                } else {
                                    removeItem(orderDetails, viewHolder);
                                }
                            } else {
                                removeItem(dh, viewHolder);
                            }
                        }
                    }
                };
                viewHolder.etQty.addTextChangedListener(viewHolder.mTextWatcher);
                viewHolder.etQty.setText(dh.EQty > 0 ? MRApplication.decimal.format(dh.EQty) : "");
                if (dh.EQty > 0) {
                    viewHolder.btnClear.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnClear.setVisibility(View.GONE);
                }
                // Passes only the item id to the listener; the cart table is not touched here.
                viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onRemoveItem(dh.ItemId);
                        }
                    }
                });
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // attachToRoot is false because RecyclerView attaches the row itself.
                return LayoutInflater.from(context)
                        .inflate(R.layout.st_item_details, parent, false);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // The tag is set in bindView, so a view that was never bound yields null here.
        STItemListDataHolder dh=(STItemListDataHolder)view.getTag(R.id.linearLayout_submitQuotation);
        if(mListener != null)
            mListener.onItemQtyEnetered(dh);
    }

    /**
     * Deletes the item's row for the current company, hides the clear button, then tells the
     * listener the cart changed.
     */
    private void removeItem(STItemListDataHolder dh, ViewHolder viewHolder) {
        MRApplication.db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?",
                new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
        viewHolder.btnClear.setVisibility(View.GONE);
        if (mListener != null)
            mListener.onUpdateItem();
    }

    /**
     * Deletes any existing row, copies EQty into Qty and recomputes the conversions before
     * building the row values.
     */
    private void saveQty(STItemListDataHolder dh, ViewHolder viewHolder) {
        MRApplication.db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?",
                new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
        dh.Qty = dh.EQty;
        updateEQtyConversion(dh);
        ContentValues values = new ContentValues();
        values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        values.put("ItemId", dh.ItemId);
        values.put("EQty", dh.EQty);
        values.put("Unit", dh.Unit);
        values.put("Qty", dh.Qty);
        // PrimQty stores the same value as Qty.
        values.put("PrimQty", dh.Qty);
        values.put("DUnit", dh.DUnit);
        values.put("ConvQty", dh.ConvQty);
        values.put("DConvQty", dh.DConvQty);
        values.put("QtyString", dh.QtyString);
        values.put("DQtyString", dh.DQtyString);
        values.put("AConvQty", dh.AConvQty);
        values.put("ADConvQty", dh.ADConvQty);
        // Updates when a row for this company and item is found, otherwise inserts; either way the
        // clear button is shown and the cursor is closed.
        String query = "SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?";
        Cursor itemCursor = MRApplication.db.rawQuery(query, new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
        if (itemCursor != null && itemCursor.getCount() > 0) {
            MRApplication.db.update("STItemDetailsCart", values, "CompanyId=? and ItemID=?",
                    new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
            viewHolder.btnClear.setVisibility(View.VISIBLE);
            itemCursor.close();
        } else {
            if (itemCursor != null) {
                itemCursor.close();
            }
            MRApplication.db.insert("STItemDetailsCart", null, values);
            viewHolder.btnClear.setVisibility(View.VISIBLE);
        }

        // Called after the database write, so the listener sees the saved row.
        if (mListener != null) {
            mListener.onItemQtyEnetered(dh);
        }
    }

    /**
     * Only "Simple" items are changed; others pass through as they are. Results are rounded with
     * dbUtils.roundValue to MUNOD places for the first unit and ALTUNOD places for the second.
     */
    private STItemListDataHolder updateEQtyConversion(STItemListDataHolder orderDetails) {
        //ConvQty
        if (orderDetails.UnitType.trim().equals("Simple")) {
            // Entry in the base unit: the second-unit value is EQty * Conversion / Denom. Entry in
            // the other unit: ConvQty is EQty * Denom / Conversion. For example, 24 PCS with
            // Conversion 12 and Denom 1 gives ConvQty 2 and AConvQty 24.
            if (orderDetails.selectedUnit.equals( orderDetails.Unit)) {
                orderDetails.ConvQty = dbUtils.roundValue(orderDetails.EQty, orderDetails.MUNOD);
                orderDetails.AConvQty = dbUtils.roundValue(orderDetails.EQty * orderDetails.Conversion / orderDetails.Denom, orderDetails.ALTUNOD);
            } else {
                orderDetails.ConvQty = 0;
                // Without a positive Conversion, ConvQty stays 0 and no division takes place.
                if (orderDetails.Conversion > 0) {
                    orderDetails.ConvQty = dbUtils.roundValue(orderDetails.EQty * orderDetails.Denom / orderDetails.Conversion, orderDetails.MUNOD);
                }
                orderDetails.AConvQty = dbUtils.roundValue(orderDetails.EQty, orderDetails.ALTUNOD);
            }

            // Double concatenation gives text like "2.0BOX=24.0PCS". The "=" part is left out when
            // AConvQty is not positive.
            orderDetails.QtyString = orderDetails.ConvQty + orderDetails.FirstUnit + (orderDetails.AConvQty > 0 ? "=" + orderDetails.AConvQty + orderDetails.SecondUnit : "");

        }

        //DConvQty
        if (orderDetails.UnitType.trim().equals("Simple")) {
            // The same conversion, applied to EDQty in DUnit to fill DConvQty, ADConvQty and
            // DQtyString.
            if (orderDetails.DUnit.equals(orderDetails.Unit)) {
                orderDetails.DConvQty = dbUtils.roundValue(orderDetails.EDQty, orderDetails.MUNOD);
                orderDetails.ADConvQty = dbUtils.roundValue(orderDetails.EDQty * orderDetails.Conversion / orderDetails.Denom, orderDetails.ALTUNOD);
            } else {
                orderDetails.DConvQty = 0;
                if (orderDetails.Conversion > 0) {
                    orderDetails.DConvQty = dbUtils.roundValue(orderDetails.EDQty * orderDetails.Denom / orderDetails.Conversion, orderDetails.MUNOD);
                }
                orderDetails.ADConvQty = dbUtils.roundValue(orderDetails.EDQty, orderDetails.ALTUNOD);
            }
            orderDetails.DQtyString = orderDetails.DConvQty + orderDetails.FirstUnit + (orderDetails.ADConvQty > 0 ? "=" + orderDetails.ADConvQty + orderDetails.SecondUnit : "");

        }

        return orderDetails;
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }


    /**
     * Swaps and closes the old cursor without notifying the RecyclerView; the caller must notify,
     * or rows keep showing old data.
     */
    public void changeCursorOnly(Cursor cursor){
        mCursorAdapter.changeCursor(cursor);
    }

    /**
     * Reads the static settings set by the constructor. HCSK == 1 hides the balance-stock line.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderNo;
        TextView tvDisplayName;
        TextView tvBalanceStock;
        EditText etQty;
        TextView tvUnit;
        TextWatcher mTextWatcher;
        View btnClear;

        public ViewHolder(View view) {
            super(view);
            tvOrderNo = view.findViewById(R.id.textView_order_no);
            tvDisplayName = view.findViewById(R.id.textView_name);
            tvBalanceStock = view.findViewById(R.id.item_tv_bal_stock);
            etQty = view.findViewById(R.id.soItemListQty);
            tvUnit = view.findViewById(R.id.textView_unit);
            btnClear = view.findViewById(R.id.item_iv_reset);
            if (userSettings.HCSK == 1) {
                tvBalanceStock.setVisibility(View.GONE);
            } else {
                tvBalanceStock.setVisibility(View.VISIBLE);
            }
            // A non-focusable field never gains focus, so the hasFocus check in the watcher keeps
            // typed input from saving, and taps go to the click listener.
            if (permissions.AUT == 1 && dbUtils.isAutInTransfer()) {
                etQty.setFocusable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads the cursor's current row, so the cursor must be moved first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder viewHolder = new ViewHolder(view);
        // Stored under the id bindView reads to find the holder.
        view.setTag(R.id.submitOrdersListViewId, viewHolder);
        return viewHolder;
    }

    /**
     * Callbacks for cart changes: onUpdateItem after a removal, onRemoveItem from the clear
     * button, and onItemQtyEnetered after a save or a tap.
     */
    public interface OnCartDetailsListner {
        void onUpdateItem();

        void onRemoveItem(int itemId);

        void onItemQtyEnetered(STItemListDataHolder dh);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnCartDetailsListner(OnCartDetailsListner mListener) {
        this.mListener = mListener;
    }
}
