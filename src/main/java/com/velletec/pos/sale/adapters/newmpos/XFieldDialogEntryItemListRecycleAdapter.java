/*
 * Lists cart entries that carry per-item extra-field detail lines, by wrapping a CursorAdapter
 * inside a RecyclerView adapter. The constructor saves ledger and tax context, and loads display
 * settings into static fields that the ViewHolder constructor reads when rows are created.
 * bindView reads the cursor row by column position into an SItemListDataHolder, which includes a
 * JSON list of detail entries. It then inflates one sub-row per entry into the holder's container.
 * The adapter itself handles row clicks. Row clicks and the clear button pass the row's data to
 * the registered OnCartDetailsListner only when a permission check passes.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import com.google.gson.Gson;

import java.util.List;

public class XFieldDialogEntryItemListRecycleAdapter extends RecyclerView.Adapter<XFieldDialogEntryItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    private final androidx.cursoradapter.widget.CursorAdapter mCursorAdapter;
    private final Context mContext;
    private final float width;
    private final boolean ledgerIntraSate, ledgerisRegular;
    private final int LID;
    private final String taxType, priceList;
    /**
     * Set through setOnCartDetailsListner. While it is null, row clicks and remove taps are
     * ignored.
     */
    public OnCartDetailsListner mListener;
    private static int currencyNOD = 2;
    private final AppDataStore dbUtils;
    /**
     * These static settings are overwritten by each constructor call. The static ViewHolder class
     * reads userSettings, showAlias and showCode, so an adapter must be constructed before any of
     * its holders.
     */
    private static UserMenuSettings userSettings;
    private static ApplicationPermissions permissions;
    private static boolean showAlias, showCode;
    private static String transaction;

    public XFieldDialogEntryItemListRecycleAdapter(Context context, Cursor cursor,
                                                   int LedgerId, boolean LedgerIntrastate, boolean LedgerisRegular,
                                                   String taxType, String priceList, String transactionType) {
        this.ledgerIntraSate = LedgerIntrastate;
        this.ledgerisRegular = LedgerisRegular;
        this.LID = LedgerId;
        this.taxType = taxType;
        this.priceList = priceList;
        transaction = transactionType;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        showAlias = dbUtils.isShowItemAlias();
        showCode = dbUtils.isShowItemCode();
        mContext = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 means the cursor is not observed for changes, so new data only arrives through
        // changeCursor.
        mCursorAdapter = new androidx.cursoradapter.widget.CursorAdapter(mContext, cursor, 0) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View v, Context context, Cursor cursor) {
                // The holder is the one tagged onto the view in onCreateViewHolder.
                ViewHolder holder = (ViewHolder) v.getTag(R.id.view_holder);
                SItemListDataHolder data = new SItemListDataHolder();
                // Column 0 is skipped. Columns 1 to 45 are read by position, so the query must
                // return them in this order.
                data.ItemId = cursor.getInt(1);// Item Id
                data.ItemName = cursor.getString(2);// Item Name
                data.Unit = cursor.getString(3);// Unit of that Item
                data.HSN = cursor.getString(4);// HSN Code
                data.IGST = cursor.getDouble(5);// Item's IGST Read
                data.SGST = cursor.getDouble(6);// Item's SGST Read
                data.CGST = cursor.getDouble(7);// Item's CGST Read
                data.CESS = cursor.getDouble(8);
                data.KFCESS = cursor.getDouble(9);
                data.ClosingStock = cursor.getDouble(10);
                data.ipRate = cursor.getDouble(11);
                data.ipDiscount = cursor.getDouble(12);
                data.minRate = cursor.getDouble(13);
                data.RecItemStatus = cursor.getInt(14);
                data.SalesRate = cursor.getDouble(15);
                data.UnitType = cursor.getString(16);
                data.FirstUnit = cursor.getString(17);
                data.SecondUnit = cursor.getString(18);
                data.Conversion = cursor.getDouble(19);
                data.Denom = cursor.getDouble(20);
                data.MUNOD = cursor.getInt(21);// Main unit number of decimal
                data.ALTUNOD = cursor.getInt(22);// Alternate of unit number of decimal
                // A blank sales or other unit name falls back to the item's main unit in column 3.
                // For example, "  " in column 23 trims to empty, so ipUnit becomes the column 3
                // value. These columns must not be null, because trim is called on them.
                data.ipUnit = cursor.getString(23).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(23);
                data.SRUnit = cursor.getString(24).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(24);
                data.MRUnit = cursor.getString(25).trim().length() <= 0 ? cursor.getString(3) : cursor.getString(25);
                data.AClosingStock = cursor.getDouble(26);
                // Column 27 holds a JSON array that Gson turns into the detail list. A null or
                // empty string gives a null list, which is handled further down.
                data.details = new Gson().fromJson(cursor.getString(27),
                        new TypeToken<List<SItemListDataHolder.XFieldDetails>>() {
                        }.getType());
                // When blank, SBUnit and SFUnit fall back to SelectedUnit and FUnit as the new
                // holder already holds them, because this method sets neither of those fields.
                data.SBUnit = cursor.getString(28).trim().length() <= 0 ? data.SelectedUnit : cursor.getString(28);
                data.SFUnit = cursor.getString(29).trim().length() <= 0 ? data.FUnit : cursor.getString(29);
                data.ThirdUnit = cursor.getString(30);
                data.TUNOD = cursor.getInt(31);
                // When blank, the unit that the third unit relates to defaults to FirstUnit, which
                // was read from column 17.
                data.TURelatedto = cursor.getString(32).trim().length() <= 0 ? data.FirstUnit : cursor.getString(32);
                data.TConversion = cursor.getDouble(33);
                data.TDenom = cursor.getDouble(34);
                data.Excise = cursor.getDouble(35);
                data.XFieldApplicable = cursor.getString(36);
                data.XFieldMainUnitName = cursor.getString(37);
                data.XFieldAlterUnit = cursor.getString(38);
                data.XFieldMUValue = cursor.getInt(39);
                data.XFieldConversion = cursor.getDouble(40);
                data.XFieldCoversionUnit = cursor.getString(41);
                data.XFieldWidth = cursor.getDouble(42);
                data.ItemCode = cursor.getString(43).trim();
                // The alias comes from column 44, or from column 45 when 44 is blank, and is
                // trimmed either way.
                data.Alias = cursor.getString(cursor.getString(44).trim().isEmpty() ? 45 : 44).trim();
                // For Simple items the unit list is rebuilt as FirstUnit, plus Second and Third
                // when they are neither blank nor "Not Applicable". For example, BOX, PCS and "Not
                // Applicable" give [BOX, PCS].
                if (data.UnitType.equals("Simple")) {
                    data.ArrayOfUnits.clear();
                    data.ArrayOfUnits.add(data.FirstUnit);
                    if (data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable"))
                        data.ArrayOfUnits.add(data.SecondUnit);
                    if (data.ThirdUnit.trim().length() > 0 && !data.ThirdUnit.trim().equals("Not Applicable"))
                        data.ArrayOfUnits.add(data.ThirdUnit);
                }

                float DisplayWidth = width;

                v.setTag(R.id.data_holder, data);

                // A positive RecItemStatus puts a red dot before the name. The else branch clears
                // it, because recycled rows would otherwise keep it.
                if (data.RecItemStatus > 0) {
                    holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_outline_red_dot, 0, 0, 0);
                } else {
                    holder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                holder.tvDisplayName.setText(data.ItemName);
                // Alias and code are shown only when they are non-empty and their setting is on.
                // Visibility is set again on every bind because the views are recycled.
                if (data.Alias.isEmpty())
                    holder.tvItemAlias.setVisibility(View.GONE);
                else {
                    holder.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
                    holder.tvItemAlias.setText(data.Alias);
                }
                if (data.ItemCode.isEmpty())
                    holder.tvItemCode.setVisibility(View.GONE);
                else {
                    holder.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
                    holder.tvItemCode.setText(data.ItemCode);
                }
                // Builds "<stock> <FirstUnit>" and appends " (<alt stock> <SecondUnit>)" only when
                // a real second unit exists. Both numbers go through the shared decimal formatter.
                String ClStock = MRApplication.decimal.format(data.ClosingStock) + " " +
                        data.FirstUnit +
                        (data.SecondUnit.trim().length() > 0 &&
                                !data.SecondUnit.trim().equals("Not Applicable") ? " (" +
                                MRApplication.decimal.format(data.AClosingStock) + " " + data.SecondUnit + ")" : "");
                holder.tvBalanceStock.setText("CL.ST : " + ClStock);

                holder.minFlater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

                // A recycled holder still holds the sub-rows from its previous item, so they must
                // be removed or the lines would pile up.
                holder.lvhDetails.removeAllViews();

                if (data.details != null) {

                    // Each detail entry gets its own freshly inflated sub-row, so colours and
                    // typefaces set for one entry cannot carry over to another.
                    for (int a = 0; a < data.details.size(); a++) {
                        View view = holder.minFlater.inflate(R.layout.row_cart_sub_entry, null, false);

                        TextView XField = view.findViewById(R.id.tvXFieldValue);
                        TextView Qtys = view.findViewById(R.id.tvQty);
                        TextView AQty = view.findViewById(R.id.tvAQty);
                        TextView RateU = view.findViewById(R.id.tvRateUnit);
                        TextView RateA = view.findViewById(R.id.tvRate);
                        TextView AmountA = view.findViewById(R.id.tvAmountA);
                        View FreeRow = view.findViewById(R.id.GroupFree);
                        TextView FXField = view.findViewById(R.id.tvFXField);
                        TextView QtyF = view.findViewById(R.id.tvQtyF);
                        TextView AQtyF = view.findViewById(R.id.tvAQtyF);
                        TextView RateF = view.findViewById(R.id.tvRateF);
                        TextView AmountF = view.findViewById(R.id.tvAmtF);

                        // The label is always shown when both XQty and XCount are positive.
                        // Otherwise it is blank when MPLG is 0 and shown for any other value.
                        if (data.details.get(a).XQty > 0 && data.details.get(a).XCount > 0) {
                            XField.setText(data.details.get(a).XField);
                        } else {
                            XField.setText((permissions.MPLG == 0 ? "" : data.details.get(a).XField));
                        }

                        // With MUNOD 2 and a ConvQty of 3.5 the line reads "3.50 BOX". The
                        // alternate quantity uses ALTUNOD decimals in parentheses, or is blank
                        // when there is no real second unit.
                        if (data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                            Qtys.setText(String.format("%." + data.MUNOD + "f", data.details.get(a).ConvQty) + " " + data.FirstUnit);
                            AQty.setText("(" + String.format("%." + data.ALTUNOD + "f", data.details.get(a).AConvQty) + " " + data.SecondUnit + ")");
                        } else {
                            Qtys.setText(String.format("%." + data.MUNOD + "f", data.details.get(a).ConvQty) + " " + data.FirstUnit);
                            AQty.setText("");
                        }
                        RateA.setText(String.format("%." + currencyNOD + "f", data.details.get(a).Rate));
                        RateU.setText("Per " + data.details.get(a).RateUnit);
                        AmountA.setText(String.format("%." + currencyNOD + "f", data.details.get(a).TotalAmt));

                        // The free-quantity line is filled only when the freeQty feature is 1 and
                        // the entry has either extra-field free quantities or converted free
                        // quantities in both units.
                        if (permissions.freeQty == 1) {

                            if ((data.details.get(a).XFQty > 0 && data.details.get(a).XFCount > 0) ||
                                    (data.details.get(a).FConvQty > 0 && data.details.get(a).AFConvQty > 0)) {
                                // The free label is blank when MPLG is 1 and shows XFField for any
                                // other value.
                                FXField.setText((permissions.MPLG == 1 ? "" : data.details.get(a).XFField));
                                FreeRow.setVisibility(View.VISIBLE);
                                if (data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                                    QtyF.setText(String.format("%." + data.MUNOD + "f", data.details.get(a).FConvQty) + " " + data.FirstUnit);
                                    AQtyF.setText("(" + String.format("%." + data.ALTUNOD + "f", data.details.get(a).AFConvQty) + " " + data.SecondUnit + ")");
                                } else {
                                    QtyF.setText(String.format("%." + data.MUNOD + "f", data.details.get(a).FConvQty) + " " + data.FirstUnit);
                                    AQtyF.setText("");
                                }
                                // Free lines carry no rate or amount, so both show "--".
                                RateF.setText("--");
                                AmountF.setText("--");

                            }

                        }

                        // A positive TotalStatus marks a summary entry. Its label is replaced by
                        // "Total" and it is drawn in bold red, while other entries keep the normal
                        // typeface.
                        if (data.details.get(a).TotalStatus > 0) {

                            XField.setText("Total");
                            XField.setTypeface(null, Typeface.BOLD);
                            Qtys.setTypeface(null, Typeface.BOLD);
                            AmountA.setTypeface(null, Typeface.BOLD);
                            XField.setTextColor(context.getResources().getColor(R.color.red));
                            Qtys.setTextColor(context.getResources().getColor(R.color.red));
                            RateA.setTextColor(context.getResources().getColor(R.color.red));
                            AmountA.setTextColor(context.getResources().getColor(R.color.red));

                        } else {
                            Qtys.setTypeface(null, Typeface.NORMAL);
                            AmountA.setTypeface(null, Typeface.NORMAL);
                        }

                        holder.lvhDetails.addView(view);

                    }
                } else {
                    // With no detail list, a single empty sub-row is added so the details area
                    // still has its layout.
                    View view = holder.minFlater.inflate(R.layout.row_cart_sub_entry, null, false);
                    holder.lvhDetails.addView(view);
                }
                // The clear button is hidden on every bind. Its listener applies the same
                // permission check as a row click.
                holder.btnClear.setVisibility(View.GONE);
                holder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal goes ahead when any one of these holds: O2S is 0, SVDU is 1, or
                        // the entry has no RefServerMId.
                        if (permissions.O2S == 0 || userSettings.SVDU == 1 || data.RefServerMId == 0) {
                            if (mListener != null)
                                mListener.onRemoveItem(data);
                        }
                    }
                });
            }

            @Override
            public View newView(Context context, final Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.row_cart_entry, parent, false);
            }

        };
    }

    /**
     * Swaps the cursor and rebinds every visible row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying, so the caller must tell the RecyclerView about the
     * change itself.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        // The data comes from the tag written in bindView, so only rows that have been bound can
        // report a click.
        SItemListDataHolder data = (SItemListDataHolder) v.getTag(R.id.data_holder);
        // Same check as for removal: if it fails, or no listener is set, the click does nothing.
        if (permissions.O2S == 0 || userSettings.SVDU == 1 || data.RefServerMId == 0) {
            if (mListener != null)
                mListener.onItemClick(data);
        }
    }

    public void setOnCartDetailsListner(OnCartDetailsListner listner) {
        mListener = listner;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bindView reads the cursor's current row, so the cursor must be positioned on this row
        // first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(v);
        // One listener, this adapter, serves every row. It tells rows apart by the data tag.
        v.setOnClickListener(this);
        v.setTag(R.id.view_holder, holder);
        return holder;
    }

    /**
     * Callbacks for the two row actions, each receiving the row's parsed data.
     */
    public interface OnCartDetailsListner {
        void onRemoveItem(SItemListDataHolder data);

        void onItemClick(SItemListDataHolder data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderNo;
        TextView tvDisplayName;
        TextView tvBalanceStock, tvItemAlias, tvItemCode;
        LinearLayout lvhDetails;
        View btnClear;
        /**
         * Set during bindView rather than here, and used to inflate the detail sub-rows.
         */
        LayoutInflater minFlater;

        public ViewHolder(View itemView) {
            super(itemView);

            tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            tvDisplayName = itemView.findViewById(R.id.tvDisplayName);
            tvBalanceStock = itemView.findViewById(R.id.tvBalanceStock);
            lvhDetails = itemView.findViewById(R.id.lvhDetails);
            btnClear = itemView.findViewById(R.id.btnClear);
            tvItemAlias = itemView.findViewById(R.id.tvItemAlias);
            tvItemCode = itemView.findViewById(R.id.tvItemCode);

            // HCSK 1 hides the balance stock for the life of this holder, because bindView never
            // changes its visibility. This reads the static settings, so the adapter constructor
            // must already have run.
            if (userSettings.HCSK == 1)
                tvBalanceStock.setVisibility(View.GONE);
            else
                tvBalanceStock.setVisibility(View.VISIBLE);

            // Only an initial state: bindView sets the alias and code visibility again for each
            // item.
            if (showAlias)
                tvItemAlias.setVisibility(View.VISIBLE);
            else
                tvItemAlias.setVisibility(View.GONE);

            if (showCode)
                tvItemCode.setVisibility(View.VISIBLE);
            else
                tvItemCode.setVisibility(View.GONE);

        }

    }
}
