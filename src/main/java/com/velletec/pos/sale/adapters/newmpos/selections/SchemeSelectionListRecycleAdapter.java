/*
 * Shows the free-item scheme offers for one party in a RecyclerView by wrapping a CursorAdapter.
 * onCreateViewHolder asks the cursor adapter to inflate a row and tags the row with its holder.
 * onBindViewHolder moves the shared cursor to the position and lets bindView fill the row from
 * column indexes 1 to 27. Ticking a row writes the offer into SchemeDetailsCart through saveQty
 * and may add a zeroed ItemDetailsCart row for the free item; unticking goes through removeItem.
 * Both paths notify the registered OnCartDetailsListner, and every cart query is scoped by the
 * party id given at construction.
 */
package com.velletec.pos.sale.adapters.newmpos.selections;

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
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.SchemeSelectionDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class SchemeSelectionListRecycleAdapter extends RecyclerView.Adapter<SchemeSelectionListRecycleAdapter.ViewHolder>
        implements View.OnClickListener {

    Context mContext;
    private final AppDataStore dbUtils;
    /**
     * Screen width in pixels, read once at construction.
     */
    private final float width;
    /**
     * Replaced in the constructor by the store's company id, then used in the cart and ItemMaster
     * where clauses.
     */
    private String companyId = "0";
    /**
     * Party id for every cart row this adapter writes or deletes (the PartyID column).
     */
    private int LID = 0;

    /**
     * Owns the cursor; the RecyclerView adapter hands count, view creation and binding to it.
     */
    CursorAdapter mCursorAdapter;

    public SchemeSelectionListRecycleAdapter(Context context, Cursor initialCursor, int LID) {
        this.companyId = MRApplication.dbUtils.getCompanyId();
        this.LID = LID;
        dbUtils = MRApplication.dbUtils;
        mContext = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 register no content observer and turn off auto-requery, so new data arrives only
        // through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(mContext, initialCursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {

                // Inflated against the parent for layout params but not attached, since
                // RecyclerView attaches rows itself.
                final View view = LayoutInflater.from(context).inflate(R.layout.adapter_listitem_newmpos_scheme_selection, parent, false);
                return view;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // onCreateViewHolder stores the holder under R.id.viewholder; without that tag
                // this would be null and the row could not be bound.
                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.viewholder);

                // A fresh holder per bind, so the click listener below closes over this row's
                // values as they were at bind time; column 0 is never read.
                final SchemeSelectionDataHolder dh = new SchemeSelectionDataHolder();

                // itemID is the item the scheme is for (saved as SchemeFor), while ItemDiscount in
                // column 9 is the free item's id (saved as ItemId).
                dh.itemID = cursor.getInt(1);

                dh.ConvQty = cursor.getDouble(2);
                dh.FConvQty = cursor.getDouble(3);

                dh.AConvQty = cursor.getDouble(4);
                dh.AFConvQty = cursor.getDouble(5);

                dh.FirstUnit = cursor.getString(6);
                dh.SecondUnit = cursor.getString(7);
                dh.SchemeApplicable = cursor.getString(8);

                dh.ItemDiscount = cursor.getInt(9);
                dh.SchemeQty = cursor.getDouble(10);
                dh.SchemeUnit = cursor.getString(11);
                dh.ItemDiscQty = cursor.getDouble(12);
                dh.ItemDiscUnit = cursor.getString(13);
                dh.SchemeAppliedQty = cursor.getDouble(14);
                dh.ItemName = cursor.getString(15);
                dh.CLQTY = cursor.getDouble(16);
                dh.ACLQTY = cursor.getDouble(17);

                dh.Selected = cursor.getInt(18);

                dh.ForItem = cursor.getString(19);

                dh.Conversion = cursor.getDouble(20);
                dh.Denom = cursor.getDouble(21);
                dh.MUNOD = cursor.getInt(22);
                dh.ALTUNOD = cursor.getInt(23);
                // Column 24 must be non-null, because trim is called on it directly.
                dh.UnitType = cursor.getString(24).trim();
                dh.EQty = cursor.getDouble(25);
                dh.Qty = cursor.getDouble(26);
                dh.Unit = cursor.getString(27);
                final float viewWidth = width;

                view.setTag(R.id.position, dh);
                viewHolder.tvFreeItemName.setText(dh.ItemName);
                // Three decimals, so an applied quantity of 2.5 shows as "2.500".
                viewHolder.tvOfferQty.setText(String.format("%.3f", dh.SchemeAppliedQty));
                viewHolder.tvOffreUnit.setText(dh.SchemeUnit);
                // The quote string gets the applied quantity with the scheme unit, the free item
                // name, ConvQty with the scheme unit, and ForItem, in that order.
                viewHolder.tvOfferQuote.setText(context.getString(R.string.msg_scheme_item_application_one_qty_description,
                        String.format("%.3f", dh.SchemeAppliedQty) + " " + dh.SchemeUnit,
                        dh.ItemName,
                        String.format("%.3f", dh.ConvQty) + " " + dh.SchemeUnit,
                        dh.ForItem));

                viewHolder.cbSelect.setChecked(dh.Selected == 1);
                // Replaces any listener from an earlier bind, so a recycled row acts only on its
                // current data.
                viewHolder.mCLicListner = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The checkbox has already toggled when onClick runs, so isChecked is the
                        // new state.
                        if (((CheckBox) view).isChecked()) {

                            // When negative stock is allowed the offer is saved without a stock
                            // check.
                            if (dbUtils.isNegativeStock()) {
                                saveQty(dh, viewHolder);
                            } else {
                                // Available stock is CLQTY minus the scheme quantity already taken
                                // for this free item. With CLQTY 10, sQty 8 and an applied
                                // quantity of 3, 2 < 3, so a new selection is refused and
                                // unticked; a row that was already selected is left as it is and
                                // nothing is saved.
                                Double sQty = dbUtils.getSchemeQty(dh.ItemDiscount, "MAIN");
                                if ((dh.CLQTY - sQty) < dh.SchemeAppliedQty) {
                                    if (dh.Selected == 0) {
                                        Utils.showToast("Insufficent stock", Toast.LENGTH_LONG);
                                        viewHolder.cbSelect.setChecked(false);
                                    }
                                } else {
                                    saveQty(dh, viewHolder);
                                }
                            }
                        } else {
                            removeItem(dh, viewHolder);
                        }
                    }
                };

                viewHolder.cbSelect.setOnClickListener(viewHolder.mCLicListner);

            }
        };
    }

    /**
     * Deletes the scheme row keyed by company, party, free item and scheme-for item. If
     * hasSchemeInCart then reports none for the free item, it also drops that item's
     * ItemDetailsCart rows whose EQty and EFQty are both at most zero, so rows holding entered
     * quantities survive.
     */
    private void removeItem(SchemeSelectionDataHolder dh, ViewHolder vh) {
        MRApplication.db.delete("SchemeDetailsCart", "CompanyId=? and PartyID=? AND ItemID=? AND SchemeFor=?", new String[]{companyId, String.valueOf(LID), String.valueOf(dh.ItemDiscount), String.valueOf(dh.itemID)});
        dh.Selected = 0;
        if (!MRApplication.dbUtils.hasSchemeInCart(LID, dh.ItemDiscount, 0)) {
            String sql = "DELETE From ItemDetailsCart WHERE PartyID=? and ItemID=? and EQty<=0.0 and EFQty<=0.0";
            MRApplication.db.execSQL(sql, new String[]{String.valueOf(LID), String.valueOf(dh.ItemDiscount)});
        }

        if (mListener != null)
            mListener.onRemoveSelection();
    }

    /**
     * Builds the SchemeDetailsCart row with zero discount and Qty set to the applied quantity.
     * Only the "Simple" unit type recomputes quantities; other types keep ConvQty and AConvQty at
     * 0. It then makes sure the free item has an ItemDetailsCart row and notifies the listener.
     */
    private void saveQty(SchemeSelectionDataHolder dh, ViewHolder vh) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put("CompanyId", companyId);
        values.put("PartyID", LID);
        values.put("SchemeFor", dh.itemID);
        values.put("ItemId", dh.ItemDiscount);
        values.put("DiscType", "AMT");
        values.put("EDisc", 0.0);
        values.put("DiscAmt", 0.0);
        values.put("EQty", dh.SchemeAppliedQty);
        values.put("Qty", dh.SchemeAppliedQty);
        values.put("Unit", dh.ItemDiscUnit);
        values.put("ConvQty", 0.0);
        values.put("AConvQty", 0.0);
        // Same unit as the first unit: applied 2, Conversion 12, Denom 1 gives Qty 2 and AConvQty
        // 24. Otherwise the applied quantity is in the second unit, so 24 becomes Qty 2 and
        // AConvQty stays 24, each rounded to its unit's decimals.
        if (dh.UnitType.trim().equals("Simple")) {
            if (dh.FirstUnit.equals(dh.ItemDiscUnit)) {
                dh.Qty = dbUtils.roundValue(dh.SchemeAppliedQty, dh.MUNOD);
                values.put("ConvQty", dh.Qty);
                values.put("AConvQty", dbUtils.roundValue((dh.SchemeAppliedQty * dh.Conversion) / dh.Denom, dh.ALTUNOD));
                values.put("Qty", dh.Qty);
            } else {
                // Guards the division; with Conversion at or below 0, Qty keeps the raw applied
                // quantity and ConvQty stays 0.
                if (dh.Conversion > 0) {
                    dh.Qty = dbUtils.roundValue((dh.SchemeAppliedQty * dh.Denom) / dh.Conversion, dh.MUNOD);
                    values.put("ConvQty", dh.Qty);
                    values.put("Qty", dh.Qty);
                }
                values.put("AConvQty", dbUtils.roundValue(dh.SchemeAppliedQty, dh.ALTUNOD));
            }
        }
        // Marked selected before the write, so later clicks on this row see it as selected.
        dh.Selected = 1;

        // Update when the key already exists, otherwise insert, so one scheme row is kept per
        // company, party, free item and scheme-for item.
        if (MRApplication.dbUtils.hasSchemeInCart(LID, dh.ItemDiscount, dh.itemID)) {
            MRApplication.db.update("SchemeDetailsCart", values, "CompanyId=? and PartyID=? AND ItemID=? AND SchemeFor=?", new String[]{companyId, String.valueOf(LID), String.valueOf(dh.ItemDiscount), String.valueOf(dh.itemID)});
        } else {
            MRApplication.db.insert("SchemeDetailsCart", null, values);
        }

        // Checks by party and free item only; the company is not part of this check.
        Cursor c1 = MRApplication.db.rawQuery("SELECT 1 From ItemDetailsCart WHERE PartyID=? and ItemID=? ", new String[]{String.valueOf(LID), String.valueOf(dh.ItemDiscount)});
        boolean itemDetailExist = false;
        if (c1 != null) {
            itemDetailExist = c1.getCount() > 0;
            c1.close();
        }
        // Adds a placeholder cart line for the free item, with every quantity, rate and discount
        // zero and every unit taken from ItemMaster's Unit. If ItemMaster has no such item,
        // nothing is added, but the scheme row written above stays.
        if (!itemDetailExist) {
            Cursor c = MRApplication.db.rawQuery("SELECT " +
                    "im.ID as ItemID," +                    //(0)
                    "im.ItemName," +                        //(1)
                    "im.Unit," +                            //(2)
                    "im.HSN," +                             //(3)
                    "im.IGST," +                            //(4)
                    "im.SGST," +                            //(5)
                    "im.CGST," +                            //(6)
                    "im.CESS," +                            //(7)
                    "im.KFC," +                             //(8)
                    "im.UnitType," +                        //(9)
                    "im.FirstUnit," +                       //(10)
                    "im.SecondUnit," +                      //(11)
                    "im.Conversion," +                      //(12)
                    "im.Denom," +                           //(13)
                    "ifnull(im.MUNOD,3) as MUNOD," +        //(14)
                    "ifnull(im.ALTUNOD,3) as ALTUNOD," +    //(15)
                    "ifnull(im.SRUnit,im.Unit) SRUnit," +   //(16)
                    "ifnull(im.MRUnit,im.Unit) as MRUnit " +//(17)
                    "From ItemMaster as im " +
                    "WHERE CompanyId=? and ID=? ", new String[]{String.valueOf(companyId), String.valueOf(dh.ItemDiscount)});
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToPosition(0);
                    values.clear();
                    values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    values.put("PartyID", LID);
                    values.put("ItemId", c.getInt(0));
                    values.put("EQty", 0.0);
                    values.put("ERate", 0.0);
                    values.put("Unit", c.getString(2));
                    values.put("Rate", 0.0);
                    values.put("Qty", 0.0);
                    values.put("Disc", 0.0);
                    values.put("DiscAmt", 0.0);
                    values.put("TotalAMT", 0.0);
                    values.put("EDisc", 0.0);
                    values.put("DiscType", MRApplication.dbUtils.getItemWiseDiscount());
                    values.put("EFQty", 0.0);
                    values.put("FQty", 0.0);
                    values.put("STKNegPermission", "No");
                    values.put("PriceList", "");
                    values.put("ServerMId", 0);
                    values.put("IPLRate", 0.0);
                    values.put("IPLUnit", c.getString(2));
                    values.put("ConvQty", 0.0);
                    values.put("FConvQty", 0.0);
                    values.put("QtyString", "");
                    values.put("FQtyString", "");
                    values.put("FUnit", c.getString(2));
                    values.put("AConvQty", 0);
                    values.put("AFConvQty", 0);
                    values.put("RateUnit", c.getString(2));
                    MRApplication.db.insert("ItemDetailsCart", null, values);
                }
                c.close();
            }
        }

        // Called even when the placeholder was not inserted.
        if (mListener != null)
            mListener.onAddSelectionEnetered();
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor; notifyDataSetChanged then redraws
     * every row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the data without notifying, so rows on screen keep their old content until the next
     * notification or bind.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter returns 0 when it holds no cursor, so a null cursor shows an empty list.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // Forwards a click on any view registered with this adapter as an add notification.
        if (mListener != null) {
            mListener.onAddSelectionEnetered();
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFreeItemName;
        TextView tvOfferQty;
        TextView tvOffreUnit;
        TextView tvOfferQuote;
        CheckBox cbSelect;

        /**
         * The click listener last installed by bindView for this row.
         */
        View.OnClickListener mCLicListner;
        CompoundButton.OnCheckedChangeListener mchangeListner;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFreeItemName = (TextView) itemView.findViewById(R.id.tvFreeItemName);
            tvOfferQty = (TextView) itemView.findViewById(R.id.tvOfferQty);
            tvOffreUnit = (TextView) itemView.findViewById(R.id.tvOffreUnit);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cbSelect);
            tvOfferQuote = (TextView) itemView.findViewById(R.id.tvOfferQuote);

        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Needs a non-null cursor; positioning it first is what makes bindView's index reads hit
        // the right row.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // newView only inflates, so the cursor argument's position does not matter here.
        final View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        final ViewHolder holder = new ViewHolder(view);
        // Stored so bindView can get the holder back from the row view.
        view.setTag(R.id.viewholder, holder);
        return holder;
    }

    /**
     * Callbacks raised after a scheme selection is saved or removed.
     */
    public interface OnCartDetailsListner {
        void onAddSelectionEnetered();

        void onRemoveSelection();
    }

    /**
     * When null, selection changes update the database without notifying anyone.
     */
    public OnCartDetailsListner mListener;

    public void setOnCartDetailsListner(OnCartDetailsListner mListener) {
        this.mListener = mListener;
    }

}
