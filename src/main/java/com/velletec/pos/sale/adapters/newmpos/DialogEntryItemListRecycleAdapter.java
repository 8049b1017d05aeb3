/*
 * Shows a cart or item list in a RecyclerView by wrapping a CursorAdapter that reads one row per
 * item from a database cursor. onCreateViewHolder inflates the row through the wrapped adapter's
 * newView and stores the holder on the view, and onBindViewHolder moves the cursor to the position
 * before calling bindView. bindView copies the row's columns into an SItemListDataHolder, tags the
 * view with it and fills the text views. Row clicks and the clear button pass that holder to the
 * registered listener only when a permission check passes. Display settings live in static fields
 * that the constructor sets and the holders read.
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

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class DialogEntryItemListRecycleAdapter extends RecyclerView.Adapter<DialogEntryItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Caches the row's views and sets the visibility of stock, alias and code once, from the
     * static settings. The constructor must therefore have run before any holder is created, which
     * onCreateViewHolder ensures.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView
                tvOrderNo,
                tvDisplayName,
                tvBalanceStock,
                tvQty,
                tvFreeQty,
                tvActualAQty,
                tvActualBQty,
                tvRate,
                tvDisc,
                tvTotal,
                tvItemAlias,
                tvItemCode;

        View
                btnClear,rateField;

        public ViewHolder(View itemView) {
            super(itemView);

            tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            tvDisplayName = itemView.findViewById(R.id.tvDisplayName);
            tvBalanceStock = itemView.findViewById(R.id.tvBalanceStock);
            tvQty = itemView.findViewById(R.id.tvQty);
            tvFreeQty = itemView.findViewById(R.id.tvFreeQty);
            tvActualBQty = itemView.findViewById(R.id.tvActualBQty);
            tvActualAQty = itemView.findViewById(R.id.tvActualAQty);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvDisc = itemView.findViewById(R.id.tvDisc);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            btnClear = itemView.findViewById(R.id.btnClear);
            rateField = itemView.findViewById(R.id.rateField);
            tvItemAlias = itemView.findViewById(R.id.tvItemAlias);
            tvItemCode = itemView.findViewById(R.id.tvItemCode);


            // Balance stock is hidden only when HCSK equals 1, and bindView never changes this
            // visibility again.
            if (userSettings.HCSK == 1) {
                tvBalanceStock.setVisibility(View.GONE);
            } else {
                tvBalanceStock.setVisibility(View.VISIBLE);
            }

            // These alias and code visibilities are first guesses: bindView sets both again for
            // each row, because it also checks whether the row has a value.
            if (showAlias) {
                tvItemAlias.setVisibility(View.VISIBLE);
            } else {
                tvItemAlias.setVisibility(View.GONE);
            }
            if (showCode) {
                tvItemCode.setVisibility(View.VISIBLE);
            } else {
                tvItemCode.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Shared application store, used here to read currency decimals, the alias and code flags and
     * the default discount type.
     */
    private final AppDataStore dbUtils;
    /**
     * Static, so every adapter instance shares the permissions and settings loaded by the most
     * recently built adapter.
     */
    private static ApplicationPermissions permissions;
    private static UserMenuSettings userSettings;
    private final Context mContext;

    private final float width;

    private final CursorAdapter mCursorAdapter;

    /**
     * Holds the is_interState argument exactly as passed.
     */
    private final boolean ledgerIntraSate;
    private final boolean ledgerisRegular;
    private final int LID;
    private final String taxType;
    private final String priceList;
    /**
     * Static, so a new adapter replaces the value seen by all instances; it is only assigned in
     * the code shown.
     */
    private static String transaction;
    private static boolean
            showAlias,
            showCode;

    /**
     * Loads the shared settings before it builds the CursorAdapter, because the holders and
     * bindView read them.
     */
    public DialogEntryItemListRecycleAdapter(Context context, Cursor cursor, int ledgerId, boolean is_interState, boolean ledgerisRegular, String taxType, String priceList, String transaction) {

        ledgerIntraSate = is_interState;
        this.ledgerisRegular = ledgerisRegular;
        LID = ledgerId;
        this.taxType = taxType;
        this.priceList = priceList;
        DialogEntryItemListRecycleAdapter.transaction = transaction;

        dbUtils = MRApplication.dbUtils;
        // Replaces the default of 2 in the static currencyNOD, so all rate, discount and total
        // text uses the store's currency decimals.
        currencyNOD = dbUtils.getCurrencyDecimals();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        mContext = context;
        showAlias = dbUtils.isShowItemAlias();
        showCode = dbUtils.isShowItemCode();
        width = context.getResources().getDisplayMetrics().widthPixels;

        // flags 0 means the wrapped CursorAdapter registers no content observer and does not
        // requery automatically. Callers must refresh data through changeCursor.
        mCursorAdapter = new CursorAdapter(context, cursor, 0) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, final Cursor cursor) {
                // Set by onCreateViewHolder under R.id.viewholder, so this only works for views
                // made by this adapter.
                ViewHolder h = (ViewHolder) view.getTag(R.id.viewholder);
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
                // A blank selected unit falls back to column 3, the item's base unit. Several
                // later unit columns use the same fallback.
                dh.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                dh.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                // DiscAmt comes from column 22, read before TotalAMT at 19, so the data holder
                // fields do not follow column order.
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                dh.AddDiscAmt = 0;
                dh.ipRate = cursor.getDouble(23);
                dh.ipDiscount = cursor.getDouble(24);
                dh.STKNegPermission = cursor.getString(25).trim();
                dh.minRate = cursor.getDouble(26);
                dh.RecItemStatus = cursor.getInt(27);
                dh.SalesRate = cursor.getDouble(28);
                dh.RefServerMId = cursor.getInt(29);
                dh.UnitType = cursor.getString(30);
                dh.FirstUnit = cursor.getString(31);
                dh.SecondUnit = cursor.getString(32);
                dh.Conversion = cursor.getDouble(33);
                dh.Denom = cursor.getDouble(34);
                dh.MUNOD = cursor.getInt(35);
                dh.ALTUNOD = cursor.getInt(36);
                dh.ipUnit = cursor.getString(37).trim().length() > 0 ? cursor.getString(37) : cursor.getString(3);
                dh.ConvQty = cursor.getDouble(38);
                dh.FConvQty = cursor.getDouble(39);
                dh.QtyString = cursor.getString(40);
                dh.FQtyString = cursor.getString(41);
                dh.FUnit = cursor.getString(42).trim().length() > 0 ? cursor.getString(42) : cursor.getString(3);
                dh.SRUnit = cursor.getString(43).trim().length() > 0 ? cursor.getString(43) : cursor.getString(3);
                dh.MRUnit = cursor.getString(44).trim().length() > 0 ? cursor.getString(44) : cursor.getString(3);
                dh.AConvQty = cursor.getDouble(45);
                dh.AFConvQty = cursor.getDouble(46);
                // A blank rate unit falls back to ipUnit, which may itself already have fallen
                // back to column 3.
                dh.RateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : dh.ipUnit;
                dh.AClosingStock = cursor.getDouble(48);
                dh.SBUnit = cursor.getString(49).trim().length() > 0 ? cursor.getString(49) : dh.SelectedUnit;
                dh.SFUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50) : dh.SelectedUnit;
                dh.ThirdUnit = cursor.getString(51);
                dh.TUNOD = cursor.getInt(52);
                // A blank third-unit reference falls back to the first unit.
                dh.TURelatedto = cursor.getString(53).trim().length() > 0 ? cursor.getString(53) : dh.FirstUnit;
                dh.TConversion = cursor.getDouble(54);
                dh.TDenom = cursor.getDouble(55);
                dh.TConvQty = cursor.getDouble(56);
                dh.TFConvQty = cursor.getDouble(57);
                dh.Excise = cursor.getDouble(58);
                dh.ItemCode = cursor.getString(59).trim();
                // Alias falls back to column 61 when column 60 is blank
                dh.Alias = cursor.getString(cursor.getString(60).trim().isEmpty() ? 61 : 60).trim();

                // For Simple unit types the unit list is rebuilt from scratch with the first unit,
                // then the second and third units only when they are non-blank and not "Not
                // Applicable".
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);
                    if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.SecondUnit);
                    if (dh.ThirdUnit.trim().length() > 0 && !dh.ThirdUnit.trim().equals("Not Applicable"))
                        dh.ArrayOfUnits.add(dh.ThirdUnit);
                }

                float w = (width);

                // onClick reads this tag later, so the click always sees the data from the latest
                // bind.
                view.setTag(R.id.info, dh);

                // Rows with an entered quantity get a grey background. Both branches are needed
                // because recycled views keep their previous colour.
                if (dh.EQty > 0) {
                    h.rateField.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.gainsboro));
                } else {
                    h.rateField.setVisibility(View.GONE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.white1));
                }

                // An icon shows only when RecItemStatus is positive, and it is cleared otherwise
                // so recycled rows drop it.
                if (dh.RecItemStatus > 0) h.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.poleto_mediun, 0, 0, 0);
                else h.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                h.tvDisplayName.setText(dh.ItemName);

                // An empty alias hides the view whatever the setting. Otherwise the showAlias
                // setting decides.
                if (dh.Alias.isEmpty()) {
                    h.tvItemAlias.setVisibility(View.GONE);
                } else {
                    h.tvItemAlias.setVisibility(showAlias ? View.VISIBLE : View.GONE);
                    h.tvItemAlias.setText(dh.Alias);
                }

                if (dh.ItemCode.isEmpty()) {
                    h.tvItemCode.setVisibility(View.GONE);
                } else {
                    h.tvItemCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
                    h.tvItemCode.setText(dh.ItemCode);
                }

                // Builds the closing stock in the first unit. When a real second unit exists, the
                // alternate stock follows in brackets, e.g. units Box and Pcs give "<stock> Box
                // (<alt stock> Pcs)".
                String balStockString =
                        MRApplication.decimal.format(dh.ClosingStock) +
                                " " +
                                dh.FirstUnit +
                                (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable") ? (" (" + MRApplication.decimal.format(dh.AClosingStock) + " " + dh.SecondUnit + ")") : "");
                h.tvBalanceStock.setText("CL.ST : " + balStockString);


                // The decimals follow the selected unit: MUNOD if it is the first unit, else
                // ALTUNOD. Example: EQty 3.5, ALTUNOD 2, selected unit Pcs ≠ first unit gives
                // "3.50\nPcs". Zero or negative quantities print 0 with the same decimals.
                h.tvQty.setText((dh.EQty > 0 ? String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", dh.EQty) : String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", 0.00)) + "\n" + dh.SelectedUnit);
                // The free quantity uses the selected unit's decimal count but is labelled with
                // FUnit.
                h.tvFreeQty.setText((dh.EFQty > 0 ? String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", dh.EFQty) : String.format("%." + (dh.FirstUnit.equals(dh.SelectedUnit) ? dh.MUNOD : dh.ALTUNOD) + "f", 0.00)) + "\n" + dh.FUnit);

                // When the rate unit is the first unit, converted quantities use ConvQty/FConvQty
                // with MUNOD. Otherwise they use the A-prefixed fields with ALTUNOD. The second
                // line shows billed plus free, e.g. ConvQty 10, FConvQty 2, MUNOD 0 gives "10" and
                // "12".
                if (dh.RateUnit.equals(dh.FirstUnit)) {
                    h.tvActualBQty.setText((dh.ConvQty > 0 ? String.format("%." + dh.MUNOD + "f", dh.ConvQty) : String.format("%." + dh.MUNOD + "f", 0.00)) + "\n" + dh.RateUnit);
                    h.tvActualAQty.setText(((dh.ConvQty + dh.FConvQty) > 0 ? String.format("%." + dh.MUNOD + "f", (dh.ConvQty + dh.FConvQty)) : String.format("%." + dh.MUNOD + "f", 0.00)) + "\n" + dh.RateUnit);
                } else {
                    h.tvActualBQty.setText((dh.AConvQty > 0 ? String.format("%." + dh.ALTUNOD + "f", dh.AConvQty) : String.format("%." + dh.ALTUNOD + "f", 0.00)) + "\n" + dh.RateUnit);
                    h.tvActualAQty.setText(((dh.AConvQty + dh.AFConvQty) > 0 ? String.format("%." + dh.ALTUNOD + "f", (dh.AConvQty + dh.AFConvQty)) : String.format("%." + dh.ALTUNOD + "f", 0.00)) + "\n" + dh.RateUnit);
                }

                // A positive rate shows with currency decimals and its unit. Otherwise a plain "0"
                // with no unit appears. The total is always formatted, whatever its sign.
                h.tvRate.setText(dh.Rate > 0 ? String.format("%." + currencyNOD + "f", dh.Rate) + "\n" + dh.RateUnit : "0");
                h.tvDisc.setText(dh.Disc > 0 ? String.format("%." + currencyNOD + "f", dh.Disc) : "0");
                h.tvTotal.setText(String.format("%." + currencyNOD + "f", dh.TotalAMT));

                // This runs after the earlier check, so it decides the final rateField visibility:
                // a row with only a free quantity also shows the rate field and clear button.
                if ((dh.EQty > 0) || (dh.EFQty > 0)) {
                    h.btnClear.setVisibility(View.VISIBLE);
                    h.rateField.setVisibility(View.VISIBLE);
                } else {
                    h.btnClear.setVisibility(View.GONE);
                    h.rateField.setVisibility(View.GONE);
                }

                // A new listener is attached on every bind so it captures this row's data holder.
                // The same gate as onClick applies: O2S is 0, SVDU is 1 or the item has no
                // RefServerMId.
                h.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissions.O2S == 0 || userSettings.SVDU == 1 || dh.RefServerMId == 0) {
                            if (mListener!=null) mListener.onRemoveItem(dh);
                        }
                    }
                });

            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // The cursor is not used. Each row inflates s_item_list_row without attaching it,
                // as RecyclerView requires.
                View itemView = LayoutInflater.from(context).inflate(R.layout.s_item_list_row, parent, false);
                return itemView;
            }


        };
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor, and the notify call redraws every row.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying, so the caller must send the matching RecyclerView
     * notification itself or the shown rows and the count fall out of step.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 when it has no valid cursor, so a null cursor shows an empty
        // list.
        return mCursorAdapter.getCount();
    }

    /**
     * Handles taps on the whole row, registered in onCreateViewHolder. It relies on bindView
     * having tagged the view with its data holder.
     */
    @Override
    public void onClick(View view) {
        SItemListDataHolder dh = (SItemListDataHolder) view.getTag(R.id.info);
        if (permissions.O2S == 0 || userSettings.SVDU == 1 || dh.RefServerMId == 0) {
            if (mListener!=null) mListener.onItemClick(dh);
        }
    }

    /**
     * Callback for the screen that owns the list. Both methods receive the bound row's data
     * holder.
     */
    public interface OnCartDetailsListner {
        void onItemClick(SItemListDataHolder dh);
        void onRemoveItem(SItemListDataHolder dh);
    }

    /**
     * May be null. Both click paths check it before calling.
     */
    public OnCartDetailsListner mListener;

    public void setOnCartDetailsListner(OnCartDetailsListner listner) {
        mListener = listner;
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // bindView reads the cursor's current row, so it must be moved to the position first.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder holder = new ViewHolder(view);
        // One shared listener serves all rows. The row data is found through the view's R.id.info
        // tag, not through the position.
        view.setOnClickListener(this);
        view.setTag(R.id.viewholder, holder);

        return holder;
    }

    /**
     * Default number of decimals for money text, replaced by the store value each time an adapter
     * is built.
     */
    private static int currencyNOD=2;
}
