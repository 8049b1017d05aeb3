/*
 * Shows the items of a production bill of materials in a RecyclerView by wrapping a CursorAdapter,
 * which does the row inflation and binding. onCreateViewHolder inflates a row through the wrapped
 * adapter's newView and tags the new ViewHolder on the row view. onBindViewHolder moves the shared
 * cursor to the row, then calls bindView. bindView reads that row into a PBOMItemListDataHolder,
 * attaches it to the view and fills the text views. The request string given to the constructor
 * decides when the per-unit cost is shown.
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
import com.velletec.pos.sale.datatypes.newmpos.PBOMItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class ProductionBOMItemListRecycleAdapter extends RecyclerView.Adapter<ProductionBOMItemListRecycleAdapter.ViewHolder> {
    Context mContext;
    CursorAdapter mCursorAdapter;
    private final float width;
    private final ApplicationPermissions permissions;
    private final String Request;
    /**
     * Number of decimals used for rate and total; it starts at 2 and the constructor replaces it
     * with the database's currency setting.
     */
    private int currencyNOD = 2;

    public ProductionBOMItemListRecycleAdapter(Context mContext, Cursor c, String request) {
        this.mContext = mContext;
        permissions = Utils.getApplicationFeatures();
        width = mContext.getResources().getDisplayMetrics().widthPixels;

        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        Request = request;
        // The wrapped adapter is never attached to a list; it holds the cursor and supplies
        // newView and bindView for this RecyclerView adapter.
        mCursorAdapter = new CursorAdapter(mContext, c, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The holder tag is set in onCreateViewHolder, so this only works for views
                // created by this adapter.
                ViewHolder vh = (ViewHolder) view.getTag(R.id.view_holder_key);
                PBOMItemListDataHolder currentItem = new PBOMItemListDataHolder();

                // Columns are read by position, so the query must keep this order; columns 0 and
                // 18 to 23 are skipped, and the unit rate comes from column 24.
                currentItem.PRDItemID = cursor.getInt(1);
                currentItem.EPRDQty = cursor.getDouble(2);
                currentItem.SelectedUnit = cursor.getString(3);
                currentItem.PRDQty = cursor.getDouble(4);
                currentItem.PRDUnit = cursor.getString(5);
                currentItem.BOMName = cursor.getString(6);
                currentItem.BOMItemName = cursor.getString(7);
                currentItem.BOMItemQty = cursor.getDouble(8);
                currentItem.BOMItemUnit = cursor.getString(9);
                currentItem.BOMItemRate = cursor.getDouble(10);
                currentItem.BOMItemType = cursor.getString(11);
                currentItem.TotalAMT = cursor.getDouble(12);
                currentItem.BOMConvQty = cursor.getDouble(13);
                currentItem.BOMAConvQty = cursor.getDouble(14);
                currentItem.BOMQtyString = cursor.getString(15);
                currentItem.CompanyId = cursor.getInt(16);
                currentItem.Godown = cursor.getString(17);
                currentItem.UnitRate = cursor.getDouble(24);

                // Keeps the parsed row on the view, so code holding the view can read its values
                // without the cursor.
                view.setTag(R.id.data_holder_key, currentItem);

                vh.tvItemName.setText(currentItem.BOMItemName);

                // A "COMPONENT" request always hides the unit cost, and any other request besides
                // "PRODUCTION" always shows it. Under "PRODUCTION" it depends on the item: a
                // "Component" row hides it, and every other type shows it.
                if (!Request.equals("PRODUCTION")) {
                    if (Request.equals("COMPONENT")) {
                        vh.tvPerCost.setText("");
                        vh.tvPerCost.setVisibility(View.GONE);
                    } else {
                        vh.tvPerCost.setText(MRApplication.decimal.format(currentItem.UnitRate));
                        vh.tvPerCost.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (currentItem.BOMItemType.equals("Component")) {
                        vh.tvPerCost.setText("");
                        vh.tvPerCost.setVisibility(View.GONE);
                    }else {
                        vh.tvPerCost.setText(MRApplication.decimal.format(currentItem.UnitRate));
                        vh.tvPerCost.setVisibility(View.VISIBLE);
                    }
                }

                vh.tvQty.setText(MRApplication.decimal.format(currentItem.BOMItemQty));
                // The icon is set only for a positive quantity; zero or less clears it explicitly,
                // because rows are reused and would otherwise keep a previous row's icon.
                if (currentItem.BOMItemQty > 0) {
                    if (currentItem.BOMItemType.equals("Component")) {
                        vh.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.product_small, 0, 0, 0);
                    }else {
                        vh.tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.service_small, 0, 0, 0);
                    }
                }else {
                    vh.tvItemName.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                }
                // The pattern is built from currencyNOD: with 3 decimals and a rate of 12.5 it
                // becomes "%.3f", giving "12.500".
                vh.tvRate.setText(String.format("%." + currencyNOD + "f", currentItem.BOMItemRate));
                vh.tvTotal.setText(String.format("%." + currencyNOD + "f", currentItem.TotalAMT));
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.item_row_production_bom_item, parent, false);
            }
        };
    }

    /**
     * Swaps the cursor and redraws every row; the wrapped CursorAdapter closes the old cursor.
     */
    public void changeCursor(Cursor c) {
        mCursorAdapter.changeCursor(c);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the caller must trigger the refresh
     * itself.
     */
    public void changeCursorOnly(Cursor c){
        mCursorAdapter.changeCursor(c);
    }

    @Override
    public int getItemCount() {
        // The wrapped adapter reports 0 when it has no cursor, so the list is then empty.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Cursor cursor = mCursorAdapter.getCursor();
        // bindView reads whatever row the cursor is on, so the cursor must be positioned first.
        cursor.moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        final ViewHolder viewHolder = new ViewHolder(root);
        root.setTag(R.id.view_holder_key, viewHolder);
        return viewHolder;
    }

    /**
     * Looks up the row's five text views once, so binding does not search the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName, tvQty, tvRate, tvTotal, tvPerCost;

        public ViewHolder(View itemView) {
            super(itemView);

            tvPerCost = itemView.findViewById(R.id.tvPerCost);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvTotal = itemView.findViewById(R.id.tvTotal);
        }
    }
}
