/*
 * Binds each row of a cart-style item cursor to an editable list row with quantity, free quantity,
 * rate and discount fields, and writes each accepted edit to the ItemDetailsCart table. A
 * RecyclerView adapter wraps a CursorAdapter: onCreateViewHolder and onBindViewHolder call its
 * newView and bindView. bindView copies the current cursor row into a fresh SItemListDataHolder,
 * which the row's watchers and listeners capture. The watchers run stock checks and price lookup
 * (priceListDetails, pricelistPrice), convert quantities between up to three units, then call
 * saveQty or removeItem. Settings, permissions and the transaction kind are static fields set by
 * the constructor, so the constructor must run before any ViewHolder is built.
 */
package com.velletec.pos.sale.adapters.newmpos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

/**
 * Row clicks, where this adapter is registered as a click listener, pass the data holder tagged on
 * the row to the listener; all cart writes happen inside the watchers built in bindView.
 */
public class SItemListRecycleDesign2Adapter extends RecyclerView.Adapter<SItemListRecycleDesign2Adapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * These fields are static, so all instances share one copy and the latest constructor call
     * wins; the static ViewHolder constructor reads permissions and transaction from here.
     */
    private static UserMenuSettings userSettings;
    private static ApplicationPermissions permissions;
    /**
     * Owns the cursor and the row layout; this adapter only forwards position and view calls to
     * it.
     */
    private final CursorAdapter mCursorAdapter;
    private final float width;
    /**
     * Price list name; an empty string skips the ItemPrice lookup in pricelistPrice, and the value
     * is stored as-is in each saved cart row.
     */
    private final String priceList;
    /**
     * Cached at construction and used by saveQty and the watchers, while removeItem asks dbUtils
     * again.
     */
    private static boolean isFreeItemScheme;
    /**
     * Party id used in every cart query, insert, update and delete, and in the last-rate lookup.
     */
    private final int LID;
    private final app.data.AppDataStore dbUtils;
    /**
     * Decimal places for money values; the constructor replaces the default of 2 with
     * dbUtils.getCurrencyDecimals().
     */
    private static int currencyNOD = 2;
    /**
     * Compared against "SALES", "SALEORDER" and "SALESRETURN" to choose stock checks, discount
     * sources and which detail tables the last-rate query reads.
     */
    private static String transaction;
    /**
     * Used only in saveQty, together with the legacy flags, to decide whether KFCESS is also taken
     * out of an inclusive rate.
     */
    private final boolean ledgerIntraSate, ledgerisRegular;
    private final String taxType;
    /**
     * When ismultipleBarcode is true, the rate comes from the row's barcode price and unit instead
     * of the price list, and saveQty saves XBarUnit as the unit.
     */
    private static boolean ismultipleBarcode = false, CounterD2;


    /**
     * Null until setOnCartDetailsListner is called; each call site checks for null, so with no
     * listener the notification is skipped.
     */
    public OnCartDetailsListner mListener;

    /**
     * Per-instance and static settings are stored first and the inner CursorAdapter is built last;
     * no rows are bound here, and a null cursor gives a count of zero.
     */
    public SItemListRecycleDesign2Adapter(Context context, Cursor c, int pLID, boolean p_ledgerIntraSate, boolean p_ledgerisRegular, String pTaxType, String pLstName, String Trans) {
        ledgerIntraSate = p_ledgerIntraSate;
        ledgerisRegular = p_ledgerisRegular;
        LID = pLID;
        taxType = pTaxType;
        priceList = pLstName;
        transaction = Trans;
        dbUtils = MRApplication.dbUtils;
        isFreeItemScheme = dbUtils.isFreeItemScheme();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        mContext = context;
        currencyNOD = dbUtils.getCurrencyDecimals();
        ismultipleBarcode = dbUtils.isMultipleBarcode();
        CounterD2 = userSettings.CD2 == 1;

        // The screen width in pixels is kept in width and copied into a local in bindView.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;

        // Flags 0 means the CursorAdapter neither requeries nor observes content changes, so the
        // list only changes when changeCursor or changeCursorOnly swaps the cursor.
        mCursorAdapter = new CursorAdapter(context, c, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Inflated without attaching, because RecyclerView attaches the view itself;
                // onCreateViewHolder then tags it with its ViewHolder.
                return LayoutInflater.from(context).inflate(R.layout.select_item_home_row, parent, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                // The view must come from onCreateViewHolder, which sets this tag.
                ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.viewholder);

                // A new holder is made on every bind, and each watcher and listener below captures
                // this instance. Edits update it but never the cursor row, which keeps its old
                // values until a new cursor is supplied.
                final SItemListDataHolder dh = new SItemListDataHolder();

                // Columns are read by index starting at 1, so the query behind the cursor must
                // return exactly this column order; column 0 is not read.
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
                // A blank stored unit falls back to column 3 (Unit). The same fallback pattern
                // lets later unit fields default to Unit, ipUnit, SelectedUnit, FUnit or
                // FirstUnit.
                dh.SelectedUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                // A blank discount type takes the item-wise discount setting; saveQty treats
                // "Perc" as a percentage and any other value as an amount per unit.
                dh.DiscType = cursor.getString(17).trim().length() > 0 ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21);
                // The additional discount starts at zero on every bind.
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
                dh.RateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : dh.ipUnit;
                dh.AClosingStock = cursor.getDouble(48);
                dh.SBUnit = cursor.getString(49).trim().length() > 0 ? cursor.getString(49) : dh.SelectedUnit;
                dh.SFUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50) : dh.FUnit;

                dh.ThirdUnit = cursor.getString(51).trim();
                dh.TUNOD = cursor.getInt(52);
                dh.TURelatedto = cursor.getString(53).trim().length() > 0 ? cursor.getString(53) : dh.FirstUnit;
                dh.TConversion = cursor.getDouble(54);
                dh.TDenom = cursor.getDouble(55);
                dh.TConvQty = cursor.getDouble(56);
                dh.TFConvQty = cursor.getDouble(57);

                dh.XBarcode = cursor.getString(58).trim();
                dh.XBarUnit = cursor.getString(59).trim().length() > 0 ? cursor.getString(59) : dh.FirstUnit;
                dh.XBarPrice = cursor.getDouble(60);
                dh.XBarPriceType = cursor.getString(61).trim();

                // ArrayOfUnits is rebuilt only for "Simple" items. FirstUnit always comes first,
                // and SecondUnit and ThirdUnit are added when they are not blank and not "Not
                // Applicable". A size above 1 later switches the stock checks to converted
                // quantities. For other unit types the list is not touched here.
                if (dh.UnitType.equals("Simple")) {
                    dh.ArrayOfUnits.clear();
                    dh.ArrayOfUnits.add(dh.FirstUnit);

                    if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")) {
                        dh.ArrayOfUnits.add(dh.SecondUnit);
                    }

                    if (dh.ThirdUnit.trim().length() > 0 && !dh.ThirdUnit.trim().equals("Not Applicable")) {
                        dh.ArrayOfUnits.add(dh.ThirdUnit);
                    }
                }

                float rowItemWidth = width;


                // onClick reads this tag back to find the data holder for a clicked row.
                view.setTag(R.id.SIDataHolder, dh);

                if (permissions.O2S == 0 || userSettings.SVDU == 1) {
                    viewHolder.etQty.setEnabled(true);
                    viewHolder.etFQty.setEnabled(true);
                    viewHolder.etRate.setEnabled(false);
                    viewHolder.etDisc.setEnabled(false);
                } else {
                    if (dh.RefServerMId != 0) {
                        viewHolder.etQty.setEnabled(false);
                        viewHolder.etFQty.setEnabled(false);
                        viewHolder.etRate.setEnabled(false);
                        viewHolder.etDisc.setEnabled(false);
                    } else {
                        viewHolder.etQty.setEnabled(true);
                        viewHolder.etFQty.setEnabled(true);
                        viewHolder.etRate.setEnabled(true);
                        viewHolder.etDisc.setEnabled(true);
                    }
                }

                // Rate stays editable unless userSettings.E is 0 and no quantity has been entered;
                // discount follows the same rule with userSettings.I.
                if (userSettings.E == 0 && dh.EQty <= 0)
                    viewHolder.etRate.setEnabled(false);
                else
                    viewHolder.etRate.setEnabled(true);

                if (userSettings.I == 0 && dh.EQty <= 0)
                    viewHolder.etDisc.setEnabled(false);
                else
                    viewHolder.etDisc.setEnabled(true);


                viewHolder.tvDisplayName.setText(dh.ItemName);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("");
                if (dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable"))
                    stringBuilder.append(" (").append(dh.AClosingStock).append(" ").append(dh.SecondUnit).append(")");

                viewHolder.tvUnit.setText(dh.SBUnit);

                // The displayed total is recomputed from the stored values: Qty 3, Rate 50 and
                // DiscAmt 15 with two decimals gives "135.00".
                double total = MRApplication.dbUtils.roundValue(dh.Qty * dh.Rate - dh.DiscAmt, currencyNOD);

                // The format string is built from currencyNOD, so 2 gives "%.2f".
                viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", total));


                // Rows are recycled, so the previous bind's watchers, which captured the previous
                // row's holder, are removed before new ones are added; without this one edit would
                // save into several items.
                if (viewHolder.mTextWatcher != null)
                    viewHolder.etQty.removeTextChangedListener(viewHolder.mTextWatcher);
                if (viewHolder.mTextWatcher3 != null)
                    viewHolder.etFQty.removeTextChangedListener(viewHolder.mTextWatcher3);
                if (viewHolder.mTextWatcher1 != null)
                    viewHolder.etRate.removeTextChangedListener(viewHolder.mTextWatcher1);
                if (viewHolder.mTextWatcher2 != null)
                    viewHolder.etDisc.removeTextChangedListener(viewHolder.mTextWatcher2);


                // Quantity watcher. It acts only on edits made while etQty has focus, so text set
                // from code while the field is unfocused does not trigger a save.
                viewHolder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (viewHolder.etQty.hasFocus()) {
                            String value = s.toString().trim();
                            // Only the exact strings "." and "0" count as empty; "0.0" or "00"
                            // parse to zero and reach the removeItem branch below.
                            if ((value.length() > 0) && !value.equals(".") && !value.equals("0")) {
                                dh.EQty = Double.parseDouble(value);
                                // The new quantity is converted into the other units before
                                // priceListDetails runs, because the price-slab query reads
                                // dh.EQty and pricelistPrice copies a converted quantity into Qty.
                                updateEQtyConversion(dh);
                                priceListDetails(viewHolder, dh);


                                // Rate, discount and free quantity are re-read from their fields
                                // because priceListDetails may just have replaced the rate and
                                // discount text; blank, "0" or "." count as zero.
                                double tRate = 0, tDisc = 0, tQty = 0;
                                if (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) {
                                    tRate = Double.parseDouble(viewHolder.etRate.getText().toString().trim());
                                }
                                dh.ERate = tRate;
                                if (viewHolder.etDisc.getText().toString().trim().length() > 0 && !viewHolder.etDisc.getText().toString().trim().equals("0") && !viewHolder.etDisc.getText().toString().trim().equals(".")) {
                                    tDisc = Double.parseDouble(viewHolder.etDisc.getText().toString().trim());
                                }
                                dh.EDisc = tDisc;

                                if (viewHolder.etFQty.getText().toString().trim().length() > 0 && !viewHolder.etFQty.getText().toString().trim().equals("0") && !viewHolder.etFQty.getText().toString().trim().equals(".")) {
                                    tQty = Double.parseDouble(viewHolder.etFQty.getText().toString().trim());
                                }

                                dh.EFQty = tQty;
                                updateEFQtyConversion(dh);


                                if (dh.EQty > 0) {
                                    // Stock is checked only when negative stock is disallowed for
                                    // the current transaction: sales when isNegativeStock is
                                    // false, sale orders when isOrderNegStk is false. Any other
                                    // case skips the check and saves.
                                    if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {

                                        // With free item schemes on, the quantities from
                                        // getSchemeQty for "MAIN" and "ALT" are subtracted from
                                        // the matching closing stock.
                                        double schemeAltQty = 0, schemeQuery = 0;
                                        if (isFreeItemScheme) {
                                            schemeQuery = dbUtils.getSchemeQty(dh.ItemId, "MAIN");
                                            schemeAltQty = dbUtils.getSchemeQty(dh.ItemId, "ALT");
                                        }
                                        double eqt = 0, efqt = 0;

                                        // For items with more than one unit, the comparison uses
                                        // converted quantities: ConvQty values when Denom exceeds
                                        // Conversion, AConvQty values otherwise. Single-unit items
                                        // compare the entered quantities directly.
                                        if (dh.ArrayOfUnits.size() > 1) {
                                            if (dh.Denom > dh.Conversion) {
                                                eqt = dh.ConvQty;
                                                efqt = dh.FConvQty;
                                            } else {
                                                eqt = dh.AConvQty;
                                                efqt = dh.AFConvQty;
                                            }
                                        } else {
                                            eqt = dh.EQty;
                                            efqt = dh.EFQty;
                                        }

                                        double tCQty = eqt + efqt;
                                        // The stock to compare against matches the values chosen
                                        // above: AClosingStock minus the ALT scheme quantity when
                                        // AConvQty values were used, otherwise ClosingStock minus
                                        // the MAIN scheme quantity. Example for a single unit:
                                        // ClosingStock 10, scheme 2, EQty 5 and EFQty 4 give 9
                                        // against 8, so the entry is refused or confirmed below.
                                        double tStk = dh.ArrayOfUnits.size() > 1 ? !(dh.Denom > dh.Conversion) ? (dh.AClosingStock - schemeAltQty) : (dh.ClosingStock - schemeQuery) : (dh.ClosingStock - schemeQuery);


                                        if (tCQty <= tStk) {
                                            saveQty(dh, viewHolder);
                                        } else {
                                            // For sales with negative stock disallowed, the first
                                            // condition holds and the entry is refused. For sale
                                            // orders, the confirmation dialog appears only when
                                            // both permissions.SOL and userSettings.LSH are
                                            // nonzero.
                                            if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userSettings.LSH == 0))) {
                                                // etQty still has focus, so clearing it re-enters
                                                // this watcher with an empty value, which takes the
                                                // zero-quantity path and saves.
                                                viewHolder.etQty.setText("");
                                                Utils.showToast(("Insufficient Stock"), 1);
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(dh.ItemName + " has Only " + dh.ClosingStock + " " + dh.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                                builder.setTitle("Warning");
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Yes records the override in STKNegPermission,
                                                        // which saveQty writes to the cart row.
                                                        dh.STKNegPermission = "Yes";
                                                        saveQty(dh, viewHolder);
                                                    }
                                                });
                                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        viewHolder.etQty.setText("");
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.create();
                                                builder.show();
                                            }
                                        }
                                    } else {
                                        saveQty(dh, viewHolder);
                                    }
                                } else {
                                    // Reached for a parsed quantity of zero or below; removeItem
                                    // still saves if a free quantity remains.
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                // An empty, "0" or "." quantity clears rate and discount and saves
                                // a zero-quantity row instead of deleting it. The cleared fields
                                // are unfocused, so their watchers do not fire. Removal is left to
                                // the focus-loss listener or the clear button, which ask the
                                // listener.
                                dh.EQty = 0.0;
                                viewHolder.etRate.setText("");
                                viewHolder.etDisc.setText("");
                                saveQty(dh, viewHolder);
                            }
                        }
                    }
                };

                // Free-quantity watcher, following the quantity watcher: the paid quantity is
                // re-read from etQty, both conversions are refreshed, price lookup runs, and the
                // same stock check is applied to the combined quantity.
                viewHolder.mTextWatcher3 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (viewHolder.etFQty.hasFocus()) {
                            String tftQty = s.toString().trim();
                            if (tftQty.length() > 0 && !tftQty.equals(".") && !tftQty.equals("0")) {
                                dh.EFQty = Double.parseDouble(tftQty);

                                double tRate = 0, tDisc = 0, tQty = 0;
                                if (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) {
                                    tQty = Double.parseDouble(viewHolder.etQty.getText().toString().trim());
                                }
                                dh.EQty = tQty;

                                updateEFQtyConversion(dh);
                                updateEQtyConversion(dh);
                                priceListDetails(viewHolder, dh);

                                if (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) {
                                    tRate = Double.parseDouble(viewHolder.etRate.getText().toString().trim());
                                }
                                dh.ERate = tRate;

                                if (viewHolder.etDisc.getText().toString().trim().length() > 0 && !viewHolder.etDisc.getText().toString().trim().equals("0") && !viewHolder.etDisc.getText().toString().trim().equals(".")) {
                                    tDisc = Double.parseDouble(viewHolder.etDisc.getText().toString().trim());
                                }

                                dh.EDisc = tDisc;


                                // A free quantity of zero or below goes to removeItem, which still
                                // saves if a paid quantity remains.
                                if (dh.EFQty > 0) {

                                    if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {


                                        double schemeAltQty = 0, schemeQuery = 0;
                                        if (isFreeItemScheme) {
                                            schemeQuery = dbUtils.getSchemeQty(dh.ItemId, "MAIN");
                                            schemeAltQty = dbUtils.getSchemeQty(dh.ItemId, "ALT");
                                        }

                                        double eqt = 0, efqt = 0;

                                        if (dh.ArrayOfUnits.size() > 1) {
                                            if (dh.Denom > dh.Conversion) {
                                                eqt = dh.ConvQty;
                                                efqt = dh.FConvQty;
                                            } else {
                                                eqt = dh.AConvQty;
                                                efqt = dh.AFConvQty;
                                            }
                                        } else {
                                            eqt = dh.EQty;
                                            efqt = dh.EFQty;
                                        }

                                        double tCQty = eqt + efqt;
                                        double tStk = dh.ArrayOfUnits.size() > 1 ? !(dh.Denom > dh.Conversion) ? (dh.AClosingStock - schemeAltQty) : (dh.ClosingStock - schemeQuery) : (dh.ClosingStock - schemeQuery);


                                        if (tCQty <= tStk) {
                                            saveQty(dh, viewHolder);
                                        } else {
                                            // Same outcome as the quantity watcher: sales with
                                            // negative stock disallowed are refused, and sale
                                            // orders ask only when permissions.SOL and
                                            // userSettings.LSH are both nonzero.
                                            if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userSettings.LSH == 0))) {
                                                viewHolder.etFQty.setText("");
                                                Utils.showToast(("Insufficient Stock"), 1);
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(dh.ItemName + " has Only " + dh.ClosingStock + " " + dh.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                                builder.setTitle("Warning");
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dh.STKNegPermission = "Yes";
                                                        saveQty(dh, viewHolder);

                                                    }
                                                });
                                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        viewHolder.etFQty.setText("");
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.create();
                                                builder.show();
                                            }
                                        }
                                    } else {
                                        saveQty(dh, viewHolder);
                                    }
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                // An emptied free quantity clears rate and discount only when no
                                // paid quantity is left; removeItem then either saves the
                                // remaining paid quantity or deletes the cart rows.
                                dh.EFQty = 0.0;
                                if (!(dh.EQty > 0)) {
                                    viewHolder.etRate.setText("");
                                    viewHolder.etDisc.setText("");
                                }
                                removeItem(dh, viewHolder);
                            }
                        }
                    }
                };
                viewHolder.etQty.addTextChangedListener(viewHolder.mTextWatcher);
                viewHolder.etFQty.addTextChangedListener(viewHolder.mTextWatcher3);

                // Taps on the drawables of etQty only show a toast; rightClick returns true and
                // leftClick returns false.
                viewHolder.rightClick = new DrawableClickListener.RightDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast(("RIGHT"), 1);
                        return true;
                    }
                };

                viewHolder.leftClick = new DrawableClickListener.LeftDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast(("LEFT"), 1);
                        return false;
                    }
                };
                viewHolder.etQty.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The right drawable handler runs first and the left one only when it
                        // returns false; when the combined result is false, the touch goes on to
                        // the EditText's own handling, so focus and typing still work.
                        return viewHolder.rightClick.onTouch(v, event) || viewHolder.leftClick.onTouch(v, event);
                    }
                });

                // Rate watcher. It saves only when the quantity field holds a positive number and
                // otherwise calls removeItem; clearing the rate zeroes ERate and Rate and then
                // saves.
                viewHolder.mTextWatcher1 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (viewHolder.etRate.hasFocus()) {
                            String value = s.toString().trim();

                            if (value.length() > 0 && !value.equals(".") && !value.equals("0")) {
                                dh.ERate = Double.parseDouble(value.trim());

                                double tQty = 0;
                                if (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) {
                                    tQty = Double.parseDouble(viewHolder.etQty.getText().toString().trim());
                                }
                                dh.EQty = tQty;
                                double tRate = 0;
                                if (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) {
                                    tRate = Double.parseDouble(viewHolder.etRate.getText().toString().trim());
                                }
                                dh.ERate = tRate;


                                if (tQty > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                dh.ERate = 0.0;
                                dh.Rate = 0.0;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }
                };

                viewHolder.etRate.addTextChangedListener(viewHolder.mTextWatcher1);


                // Discount watcher. A discount is saved only when a quantity is entered and
                // dh.Rate from the last save is above zero. Otherwise removeItem runs, and it
                // saves anyway if either quantity is positive. Clearing the field zeroes EDisc,
                // Disc and DiscAmt before saving.
                viewHolder.mTextWatcher2 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (viewHolder.etDisc.hasFocus()) {
                            String value = s.toString().trim();

                            if (value.length() > 0 && !value.equals(".") && !value.equals("0")) {
                                dh.EDisc = Double.parseDouble(value);
                                double tQty = 0;

                                if (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) {
                                    tQty = Double.parseDouble(viewHolder.etQty.getText().toString().trim());
                                }
                                dh.EQty = tQty;

                                if (tQty > 0 && dh.Rate > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                dh.EDisc = 0.0;
                                dh.Disc = 0.0;
                                dh.DiscAmt = 0.0;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }
                };

                viewHolder.etDisc.addTextChangedListener(viewHolder.mTextWatcher2);


                // Field text is filled after the watchers are attached; each watcher acts only
                // while its field has focus, so this normally writes nothing to the cart.
                // Quantities go through MRApplication.decimal, rate and discount through
                // String.valueOf, and zero shows as blank.
                viewHolder.etRate.setText(dh.ERate > 0 ? String.valueOf(dh.ERate) : "");
                viewHolder.etQty.setText(dh.EQty > 0 ? MRApplication.decimal.format(dh.EQty) : "");
                viewHolder.etDisc.setText(dh.EDisc > 0 ? String.valueOf(dh.EDisc) : "");
                viewHolder.etFQty.setText(dh.EFQty > 0 ? MRApplication.decimal.format(dh.EFQty) : "");

                if (dh.EQty > 0) {
                    viewHolder.btnClear.setVisibility(View.VISIBLE);
                    if (userSettings.E == 0 && dh.EQty <= 0)
                        viewHolder.etRate.setEnabled(false);
                    else
                        viewHolder.etRate.setEnabled(true);

                    if (userSettings.I == 0 && dh.EQty <= 0)
                        viewHolder.etDisc.setEnabled(false);
                    else
                        viewHolder.etDisc.setEnabled(true);

                } else {
                    if (dh.EFQty > 0)
                        viewHolder.btnClear.setVisibility(View.VISIBLE);
                    else
                        viewHolder.btnClear.setVisibility(View.GONE);

                    if (userSettings.E == 0 && dh.EQty <= 0)
                        viewHolder.etRate.setEnabled(false);
                    else
                        viewHolder.etRate.setEnabled(true);

                    if (userSettings.I == 0 && dh.EQty <= 0)
                        viewHolder.etDisc.setEnabled(false);
                    else
                        viewHolder.etDisc.setEnabled(true);
                }


                // tvAQty shows the quantity in another unit. When the bill unit is FirstUnit, it
                // shows the SecondUnit quantity; when it is SecondUnit, the FirstUnit quantity.
                // For ThirdUnit it shows whichever unit the third unit is related to. Example:
                // AConvQty 24, ALTUNOD 0 and SecondUnit "B" show "24 B". If SBUnit matches none of
                // these, the text is left as it was.
                viewHolder.tvRatePer.setText(dh.RateUnit);
                if (dh.SBUnit.equals(dh.FirstUnit)) {
                    viewHolder.tvAQty.setText(String.format("%." + dh.ALTUNOD + "f", dh.AConvQty) + " " + dh.SecondUnit);
                } else if (dh.SBUnit.equals(dh.SecondUnit)) {
                    viewHolder.tvAQty.setText(String.format("%." + dh.MUNOD + "f", dh.ConvQty) + " " + dh.FirstUnit);
                } else if (dh.SBUnit.equals(dh.ThirdUnit)) {
                    if (dh.TURelatedto.equals(dh.FirstUnit))
                        viewHolder.tvAQty.setText(String.format("%." + dh.MUNOD + "f", dh.ConvQty) + " " + dh.FirstUnit);
                    else
                        viewHolder.tvAQty.setText(String.format("%." + dh.ALTUNOD + "f", dh.AConvQty) + " " + dh.SecondUnit);
                }
                // Clear only asks the listener to remove the item; the adapter itself deletes
                // nothing here.
                viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onRemoveItem(dh);
                    }
                });

                // When focus leaves the quantity field with no positive dh.EQty, the listener is
                // asked to remove the item; only dh.EQty is checked.
                viewHolder.etQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            if (dh.EQty <= 0) {
                                if (mListener != null) mListener.onRemoveItem(dh);
                            }
                        }
                    }
                });

            }
        };
    }


    /**
     * Fills etRate, and sometimes etDisc, for the current quantity. Without multiple barcodes and
     * with permissions.LBR at 0, it uses the price list. With LBR nonzero, it first tries this
     * party's last rate for the item and unit, and falls back to the price list when none is
     * found. With multiple barcodes, the barcode's unit and price are used directly.
     */
    private void priceListDetails(ViewHolder viewHolder, SItemListDataHolder dh) {
        if (!ismultipleBarcode) {
            if (permissions.LBR == 0) {
                pricelistPrice(viewHolder, dh);
            } else {

                String txn = "SalesDetails", txn_m = "SalesMaster";
                if (transaction.equals("SALEORDER")) {
                    txn = "SalesOrderDetails";
                    txn_m = "SalesOrderMaster";
                }

                // Sale orders read the order tables and every other transaction reads the sales
                // tables. With MAX(sd.MID) and GROUP BY, SQLite takes the other selected columns
                // from the row with the highest MID, so columns 3 and 4 are the rate and discount
                // of this party's latest matching line.
                Cursor l_clc = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from " + txn + " sd " +
                        " LEFT JOIN " + txn_m + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE " +
                        " Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId), dh.SelectedUnit});

                if (l_clc != null) {
                    if (l_clc.getCount() > 0) {
                        l_clc.moveToPosition(0);

//                                    If, EnteredRate is Zero then check last Rate is Avaialble or not and if Avaialble, then fill in Rate Field
//                                    If. Last Rate is Zero then consider ItemMaster Rate Field as Rate.
                        if (dh.ERate > 0) {
                            // With a rate already entered, the field is reset to SalesRate or
                            // blank; otherwise it takes the last rate, then SalesRate, then blank.
                            viewHolder.etRate.setText(dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
                        } else
                            viewHolder.etRate.setText(l_clc.getDouble(3) > 0 ? String.format(MRApplication.decimal.format(l_clc.getDouble(3))) : dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");

//                                    The last discount is filled only when no discount has been entered
                        if (!(dh.EDisc > 0)) {
                            // The last discount from this query is used only when
                            // isPartyItemLastDis is false or the transaction is a sales return;
                            // pricelistPrice has the matching getEnteredDiscount branch.
                            if (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN"))
                                viewHolder.etDisc.setText(l_clc.getDouble(4) > 0 ? String.format(MRApplication.decimal.format(l_clc.getDouble(4))) : "");
                        }
                        l_clc.close();
                    } else {
                        if (l_clc != null)
                            l_clc.close();
                        pricelistPrice(viewHolder, dh);
                    }
                } else {
                    pricelistPrice(viewHolder, dh);
                }
            }
        } else {
//                          RateUnit is taken from the multiple barcode unit
            dh.RateUnit = dh.XBarUnit;
//                          Rate Field will be updated according to multiple barcode entered details
            viewHolder.etRate.setText(dh.XBarPrice > 0 ? String.format(MRApplication.decimal.format(dh.XBarPrice)) : "");

        }
    }

    /**
     * Resolves the rate unit and quantity, then fills rate and discount from the named price list.
     * An ipUnit that matches none of the three units is replaced by SelectedUnit, and so is
     * RateUnit. Qty then takes the converted quantity in that unit. Without a price list, or with
     * no matching price row, the rate falls back to SalesRate, or blank when that is zero.
     */
    private void pricelistPrice(ViewHolder viewHolder, SItemListDataHolder dh) {
        if (!dh.ipUnit.equalsIgnoreCase(dh.FirstUnit) && !dh.ipUnit.equalsIgnoreCase(dh.SecondUnit) && !dh.ipUnit.equalsIgnoreCase(dh.ThirdUnit))
            dh.RateUnit = dh.ipUnit = dh.SelectedUnit;

        if (dh.ipUnit.equals(dh.FirstUnit)) {
            dh.Qty = dh.ConvQty;
            dh.SelectedUnit = dh.FirstUnit;
        } else if (dh.ipUnit.equals(dh.SecondUnit)) {
            dh.Qty = dh.AConvQty;
            dh.SelectedUnit = dh.SecondUnit;
        } else if (dh.ipUnit.equals(dh.ThirdUnit)) {
            dh.Qty = dh.TConvQty;
            dh.SelectedUnit = dh.ThirdUnit;
        }
        // An empty RateUnit falls back to the base Unit; the value is also the ifnull default in
        // the query below.
        dh.RateUnit = dh.RateUnit.length() > 0 ? dh.RateUnit : dh.Unit;

        if (priceList.length() > 0) {
//                                    The party's last entered discount is filled only when no discount has been entered
            if (!(dh.EDisc > 0)) {
                // The party's last discount applies only when no discount has been typed and
                // isPartyItemLastDis is on outside sales returns; the price-list discount below
                // covers the other case.
                if (dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {
                    double dValue = MRApplication.dbUtils.getEnteredDiscount(dh.ItemId, LID, transaction);
                    viewHolder.etDisc.setText(dValue > 0 ? String.format(MRApplication.decimal.format(dValue)) : "");
                }
            }

            // Quantity slab match: a row applies when FromQty is 0 or at most EQty, and ToQty is 0
            // or above EQty. So FromQty 10 and ToQty 50 match EQty 20 but not EQty 50. Only the
            // first returned row is used, and a null Unit becomes the current RateUnit.
            Cursor plc = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,?) as Unit from ItemPrice " +
                    "WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{dh.RateUnit, MRApplication.dbUtils.getCompanyId(), priceList,
                    String.valueOf(dh.ItemId), String.valueOf(dh.EQty), String.valueOf(dh.EQty)});

            if (plc != null) {
                if (plc.getCount() > 0) {
                    plc.moveToPosition(0);
                    // The matched row's unit becomes the rate unit, which tvRatePer shows after
                    // the next save.
                    dh.RateUnit = plc.getString(2).trim();
                    viewHolder.etRate.setText(plc.getDouble(0) > 0 ? String.format(MRApplication.decimal.format(plc.getDouble(0))) : dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");

                    if (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")) {
                        viewHolder.etDisc.setText(plc.getDouble(1) > 0 ? String.format(MRApplication.decimal.format(plc.getDouble(1))) : "");
                    }
                } else {
                    viewHolder.etRate.setText(dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
                }
                if (plc != null)
                    plc.close();
            } else {
                viewHolder.etRate.setText(dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
            }
        } else {
            viewHolder.etRate.setText(dh.SalesRate > 0 ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
        }
    }
    /**
     * Either saves, when a paid or free quantity remains, or clears the item from the cart.
     * Clearing zeroes the pricing fields and deletes the cart rows. When free item schemes are on
     * and hasSchemeInCart reports one for this item, a zeroed row with ServerMId 0 and a blank
     * PriceList is inserted back. onUpdateTotal runs in both cases.
     */
    private void removeItem(SItemListDataHolder dh, ViewHolder viewHolder) {
        if(dh.EFQty > 0 || dh.EQty >0){
            saveQty(dh, viewHolder);
        }else {
            dh.ERate = 0.0;
            dh.Rate = 0.0;
            dh.Disc = 0.0;
            dh.EDisc = 0.0;
            dh.DiscAmt = 0.0;

            // This matches no XBarcode, so it removes the item's cart rows for every barcode under
            // this party, company and ServerMId.
            MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});

            // Asks dbUtils again here instead of using the cached isFreeItemScheme flag.
            if (dbUtils.isFreeItemScheme()) {
                if (dbUtils.hasSchemeInCart(LID, dh.ItemId, 0)) {
                    ContentValues cv = new ContentValues();
                    cv.clear();

                    cv.put("CompanyId", dbUtils.getCompanyId());
                    cv.put("PartyID", LID);
                    cv.put("ItemId", dh.ItemId);
                    cv.put("EQty", 0.0);
                    cv.put("ERate", 0.0);
                    cv.put("Unit", dh.Unit);
                    cv.put("Rate", 0.0);
                    cv.put("Qty", 0.0);
                    cv.put("Disc", 0.0);
                    cv.put("DiscAmt", 0.0);
                    cv.put("TotalAMT", 0.0);
                    cv.put("EDisc", 0.0);
                    cv.put("DiscType", dbUtils.getItemWiseDiscount());
                    cv.put("EFQty", 0.0);
                    cv.put("FQty", 0.0);
                    cv.put("STKNegPermission", "No");
                    cv.put("PriceList", "");
                    cv.put("ServerMId", 0);
                    cv.put("IPLRate", 0.0);
                    cv.put("IPLUnit", dh.ipUnit);
                    cv.put("ConvQty", 0.0);
                    cv.put("FConvQty", 0.0);
                    cv.put("QtyString", "");
                    cv.put("FQtyString", "");
                    cv.put("FUnit", dh.Unit);
                    cv.put("AConvQty", 0);
                    cv.put("AFConvQty", 0);
                    cv.put("RateUnit", dh.RateUnit);
                    cv.put("SBUnit", dh.SBUnit);
                    cv.put("SFUnit", dh.SFUnit);
                    cv.put("TConvQty", dh.TConvQty);
                    cv.put("TFConvQty", dh.TFConvQty);
                    cv.put("XBarcode", dh.XBarcode);
                    cv.put("XBarUnit", dh.XBarUnit);
                    cv.put("XBarPrice", dh.XBarPrice);
                    cv.put("XBarPriceType", dh.XBarPriceType);

                    MRApplication.db.insert("ItemDetailsCart", null, cv);
                }
            }
            // Clearing hides the clear button and locks rate and discount; the next save or bind
            // sets them again.
            viewHolder.btnClear.setVisibility(View.GONE);
            viewHolder.etRate.setEnabled(false);
            viewHolder.etDisc.setEnabled(false);
        }
        if (mListener != null) mListener.onUpdateTotal();
    }

    /**
     * Computes and stores the cart row for the current entries. Conversions are refreshed, the
     * saved unit and quantity are chosen, tax is taken out of inclusive rates, and the discount is
     * applied. Then the existing row for this party, company, item, ServerMId and barcode is
     * updated, or a new one is inserted. When free item schemes are on, scheme rows whose
     * SchemeFor equals this item are deleted first. It ends by refreshing the total, rate unit and
     * other-unit quantity views and calling onItemQtyEnetered.
     */
    private void saveQty(SItemListDataHolder dh, ViewHolder viewHolder) {
        if (isFreeItemScheme) {
            MRApplication.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
        }

        updateEQtyConversion(dh);
        updateEFQtyConversion(dh);

        // Without multiple barcodes, the saved unit follows ipUnit and defaults to Unit when
        // ipUnit matches no unit; Qty then keeps its previous value. With multiple barcodes, the
        // barcode unit is saved and Qty is the converted quantity for that unit.
        if (!ismultipleBarcode) {
            dh.SelectedUnit = dh.Unit;
            if (dh.ipUnit.equals(dh.FirstUnit)) {
                dh.Qty = dh.ConvQty;
                dh.SelectedUnit = dh.FirstUnit;
            } else if (dh.ipUnit.equals(dh.SecondUnit)) {
                dh.Qty = dh.AConvQty;
                dh.SelectedUnit = dh.SecondUnit;
            } else if (dh.ipUnit.equals(dh.ThirdUnit)) {
                dh.Qty = dh.TConvQty;
                dh.SelectedUnit = dh.ThirdUnit;
            }
        } else {
            dh.SelectedUnit = dh.XBarUnit;
            if (dh.SelectedUnit.equals(dh.FirstUnit)) {
                dh.Qty = dh.ConvQty;
            } else if (dh.XBarUnit.equals(dh.SecondUnit)) {
                dh.Qty = dh.AConvQty;
            } else if (dh.XBarUnit.equals(dh.ThirdUnit)) {
                dh.Qty = dh.TConvQty;
            }
        }
        dh.Rate = dh.ERate;
//        Inclusive rate: the tax is taken out of the entered rate
        if ((MRApplication.dbUtils.getInclusiveRate()).equals("Yes") || dh.XBarPriceType.equals("Yes")) {
            // Example: ERate 118 with IGST 18 and CESS 0 gives 118 - 18*118/118 = 100. The formula
            // runs when inclusive rates are on, or for barcode prices whose XBarPriceType is
            // "Yes".
            dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - ((dh.IGST + dh.CESS) * dh.ERate / (dh.IGST + dh.CESS + 100)), currencyNOD);

//            KFCESS is taken out as well for intra-state parties that are not regular
            if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                // Example: ERate 119 with IGST 18, CESS 0 and KFCESS 1 gives 119 - 19*119/119 =
                // 100; this replaces the value from the line above only when all four conditions
                // hold.
                dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - ((dh.IGST + dh.CESS + dh.KFCESS) * dh.ERate / (dh.IGST + dh.CESS + dh.KFCESS + 100)), currencyNOD);
            }
        }


        // Gross line value before discount, rounded to currencyNOD places.
        double total = MRApplication.dbUtils.roundValue(dh.Qty * dh.Rate, currencyNOD);

        dh.DiscAmt = dh.EDisc;
        // Percentage: Qty 2 at Rate 100 gives 200, and EDisc 10 gives DiscAmt 20 with Disc 10.
        // Amount per unit: EDisc 5 on Qty 2 gives DiscAmt 10 and Disc 10*100/200 = 5. Disc is
        // recomputed only when Rate and Qty are both positive, so a zero total is never divided
        // by.
        if (dh.DiscType.equals("Perc")) {
            dh.DiscAmt = MRApplication.dbUtils.roundValue(dh.EDisc * total / 100, currencyNOD);
            dh.Disc = dh.EDisc;
        } else {
            dh.DiscAmt = MRApplication.dbUtils.roundValue((dh.EDisc * dh.Qty), currencyNOD);
            if (dh.Rate > 0 && dh.Qty > 0) {
                dh.Disc = MRApplication.dbUtils.roundValue(dh.DiscAmt * 100 / total, currencyNOD);
            }
        }

        // Net total after discount, 180 in the percentage example above, is shown and written to
        // TotalAMT.
        total = total - dh.DiscAmt;

        viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", total));

        // Qty is the converted quantity in the saved unit, while FQty was copied straight from
        // EFQty by updateEFQtyConversion.
        ContentValues cv = new ContentValues();
        cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cv.put("PartyID", LID);
        cv.put("ItemId", dh.ItemId);
        cv.put("EQty", dh.EQty);
        cv.put("ERate", dh.ERate);
        cv.put("Unit", dh.SelectedUnit);
        cv.put("Rate", dh.Rate);
        cv.put("Qty", dh.Qty);
        cv.put("Disc", dh.Disc);
        cv.put("DiscAmt", dh.DiscAmt);
        cv.put("TotalAMT", total);
        cv.put("EDisc", dh.EDisc);
        cv.put("DiscType", dh.DiscType);
        cv.put("EFQty", dh.EFQty);
        cv.put("FQty", dh.FQty);
        cv.put("STKNegPermission", dh.STKNegPermission);
        cv.put("PriceList", priceList);
        cv.put("ServerMId", dh.RefServerMId);
        cv.put("IPLRate", dh.ipRate);
        cv.put("IPLUnit", dh.ipUnit);
        cv.put("ConvQty", dh.ConvQty);
        cv.put("FConvQty", dh.FConvQty);
        cv.put("QtyString", dh.QtyString);
        cv.put("FQtyString", dh.FQtyString);
        cv.put("FUnit", dh.FUnit);
        cv.put("AConvQty", dh.AConvQty);
        cv.put("AFConvQty", dh.AFConvQty);
        cv.put("RateUnit", dh.RateUnit);
        cv.put("TConvQty", dh.TConvQty);
        cv.put("TFConvQty", dh.TFConvQty);
        cv.put("XBarcode", dh.XBarcode);
        cv.put("XBarUnit", dh.XBarUnit);
        cv.put("XBarPrice", dh.XBarPrice);
        cv.put("XBarPriceType", dh.XBarPriceType);

        // Cart rows are keyed by party, company, item, ServerMId and XBarcode, so each barcode of
        // one item has its own row.
        Cursor c_checkExist = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? And CompanyId=? and ItemID=? and ServerMId=? and XBarcode=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId), dh.XBarcode});
        if (c_checkExist != null && c_checkExist.getCount() > 0) {
            MRApplication.db.update("ItemDetailsCart", cv, "PartyID=? And CompanyId=? and ItemID=? and ServerMId=? and XBarcode=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId), dh.XBarcode});
            viewHolder.btnClear.setVisibility(View.VISIBLE);
            if (userSettings.E == 0 && dh.EQty <= 0)
                viewHolder.etRate.setEnabled(false);
            else
                viewHolder.etRate.setEnabled(true);

            if (userSettings.I == 0 && dh.EQty <= 0)
                viewHolder.etDisc.setEnabled(false);
            else
                viewHolder.etDisc.setEnabled(true);
            if (c_checkExist != null)
                c_checkExist.close();
        } else {
            if (c_checkExist != null)
                c_checkExist.close();
            MRApplication.db.insert("ItemDetailsCart", null, cv);
            viewHolder.btnClear.setVisibility(View.VISIBLE);
            viewHolder.etRate.setEnabled(dh.EQty > 0);
        }

        viewHolder.tvRatePer.setText(dh.RateUnit);
        // Only two cases here: FirstUnit shows the SecondUnit quantity, and any other unit,
        // ThirdUnit included, shows the FirstUnit quantity.
        if (dh.SelectedUnit.equals(dh.FirstUnit))
            viewHolder.tvAQty.setText(String.format("%." + dh.ALTUNOD + "f", dh.AConvQty) + " " + dh.SecondUnit);
        else
            viewHolder.tvAQty.setText(String.format("%." + dh.MUNOD + "f", dh.ConvQty) + " " + dh.FirstUnit);


        // Called only after the row has been written to the cart table.
        if (mListener != null) mListener.onItemQtyEnetered(dh);


    }

    /**
     * Free-quantity version of updateEQtyConversion. It picks the branch by FUnit and SFUnit and
     * fills FConvQty, AFConvQty, TFConvQty and FQtyString. FQty is set to EFQty for every unit
     * type, including items that are not "Simple".
     */
    private void updateEFQtyConversion(SItemListDataHolder dh) {
        if (dh.UnitType.trim().equals("Simple")) {
            if (dh.FUnit.equals(dh.Unit)) {
                dh.FConvQty = dbUtils.roundValue(dh.EFQty, dh.MUNOD);
                // Example with Conversion 12 and Denom 1: EFQty 2 in Unit gives FConvQty 2 and
                // AFConvQty 24.
                dh.AFConvQty = dbUtils.roundValue((dh.EFQty * dh.Conversion / dh.Denom), dh.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SFUnit.equals(dh.SecondUnit)) {
                dh.FConvQty = 0.0;
                if (dh.Conversion > 0) dh.FConvQty = dbUtils.roundValue((dh.EFQty * dh.Denom / dh.Conversion), dh.MUNOD);
                dh.AFConvQty = dbUtils.roundValue(dh.EFQty, dh.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SFUnit.equals(dh.ThirdUnit)) {
                //Here ThirdUnit Selection E=8 is considered as First Unit  E=8 * Denom 1/ Conversion 2000  => 0.004
                dh.FConvQty = 0;
                dh.AFConvQty = 0;
                dh.TFConvQty = dbUtils.roundValue(dh.EFQty, dh.TUNOD);
                if (dh.TURelatedto.equals(dh.FirstUnit)) {
                    if (dh.TConversion > 0) dh.FConvQty = dbUtils.roundValue((dh.TFConvQty * dh.TDenom / dh.TConversion), dh.MUNOD);
                    dh.AFConvQty = dbUtils.roundValue((dh.FConvQty * dh.Conversion / dh.Denom), dh.ALTUNOD);

                } else {
                    if (dh.TConversion > 0) dh.AFConvQty = dbUtils.roundValue((dh.TFConvQty * dh.TDenom / dh.TConversion), dh.ALTUNOD);

                    if (dh.Conversion > 0) dh.FConvQty = dbUtils.roundValue((dh.AFConvQty * dh.Denom / dh.Conversion), dh.MUNOD);
                }
            }
            dh.FQtyString = (dh.FConvQty) + dh.FirstUnit + ((dh.AFConvQty > 0) ? ("=" + dh.AFConvQty + dh.SecondUnit) : "");
        }
        dh.FQty = dh.EFQty;
    }

    /**
     * For "Simple" items, converts dh.EQty into the FirstUnit quantity (ConvQty), the SecondUnit
     * quantity (AConvQty) and the ThirdUnit quantity (TConvQty), and builds QtyString. The first
     * branch compares SelectedUnit with Unit; the others compare SBUnit with SecondUnit and
     * ThirdUnit. When none match, nothing is recomputed, and other unit types keep their stored
     * values.
     */
    private void updateEQtyConversion(SItemListDataHolder dh) {
        if (dh.UnitType.trim().equals("Simple")) {
            if (dh.SelectedUnit.equals(dh.Unit)) {
                dh.ConvQty = dbUtils.roundValue(dh.EQty, dh.MUNOD);
                // Example with Conversion 12 and Denom 1: EQty 2 gives ConvQty 2 and AConvQty 24;
                // in the SecondUnit branch, EQty 24 gives ConvQty 24*1/12 = 2.
                dh.AConvQty = dbUtils.roundValue((dh.EQty * dh.Conversion / dh.Denom), dh.ALTUNOD);
                updateTQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SBUnit.equals(dh.SecondUnit)) {
                dh.ConvQty = 0.0;
                if (dh.Conversion > 0) dh.ConvQty = dbUtils.roundValue((dh.EQty * dh.Denom / dh.Conversion), dh.MUNOD);
                dh.AConvQty = dbUtils.roundValue(dh.EQty, dh.ALTUNOD);
                updateTQty_wr_MainUnit_AltUnit(dh);
            } else if (dh.SBUnit.equals(dh.ThirdUnit)) {
                //Here ThirdUnit Selection E=8 is considered as First Unit  E=8 * Denom 1/ Conversion 2000  => 0.004
                dh.ConvQty = 0;
                dh.AConvQty = 0;
                dh.TConvQty = dbUtils.roundValue(dh.EQty, dh.TUNOD);
                // When the third unit is related to FirstUnit, TConversion 1000, TDenom 1 and EQty
                // 500 give ConvQty 0.5, and then AConvQty 0.5*12/1 = 6 with Conversion 12.
                // Otherwise the SecondUnit quantity is derived first and the FirstUnit quantity
                // from it.
                if (dh.TURelatedto.equals(dh.FirstUnit)) {
                    if (dh.TConversion > 0) dh.ConvQty = dbUtils.roundValue((dh.TConvQty * dh.TDenom / dh.TConversion), dh.MUNOD);
                    dh.AConvQty = dbUtils.roundValue((dh.ConvQty * dh.Conversion / dh.Denom), dh.ALTUNOD);
                } else {
                    if (dh.TConversion > 0) dh.AConvQty = dbUtils.roundValue((dh.TConvQty * dh.TDenom / dh.TConversion), dh.ALTUNOD);

                    if (dh.Conversion > 0) dh.ConvQty = dbUtils.roundValue((dh.AConvQty * dh.Denom / dh.Conversion), dh.MUNOD);
                }
            }
            // Built from Java double text, so ConvQty 2, AConvQty 24, FirstUnit "A" and SecondUnit
            // "B" give "2.0A=24.0B"; a zero SecondUnit quantity leaves only "2.0A".
            dh.QtyString = (dh.ConvQty) + dh.FirstUnit + ((dh.AConvQty > 0) ? ("=" + dh.AConvQty + dh.SecondUnit) : "");
        }
    }

    /**
     * Derives TFConvQty from FConvQty when TURelatedto equals Unit, otherwise from AFConvQty,
     * scaled by TConversion over TDenom and rounded to TUNOD places; it runs after the FirstUnit
     * and SecondUnit free-quantity branches so the ThirdUnit value stays in step.
     */
    private void updateTFQty_wr_MainUnit_AltUnit(SItemListDataHolder dh) {
        if (dh.ThirdUnit.trim().length() >= 0) {
            if (dh.TURelatedto.equals(dh.Unit)) {
                dh.TFConvQty = dbUtils.roundValue((dh.FConvQty * dh.TConversion / dh.TDenom), dh.TUNOD);
            } else {
                dh.TFConvQty = dbUtils.roundValue((dh.AFConvQty * dh.TConversion / dh.TDenom), dh.TUNOD);
            }
        }
    }

    /**
     * Example: ConvQty 2, TConversion 1000 and TDenom 1 give TConvQty 2000 when TURelatedto equals
     * Unit; otherwise AConvQty is scaled the same way.
     */
    private void updateTQty_wr_MainUnit_AltUnit(SItemListDataHolder dh) {
        if (dh.ThirdUnit.trim().length() >= 0) {
            if (dh.TURelatedto.equals(dh.Unit)) {
                dh.TConvQty = dbUtils.roundValue((dh.ConvQty * dh.TConversion / dh.TDenom), dh.TUNOD);
            } else {
                dh.TConvQty = dbUtils.roundValue((dh.AConvQty * dh.TConversion / dh.TDenom), dh.TUNOD);
            }
        }
    }


    /**
     * Swaps the cursor and redraws every row; CursorAdapter.changeCursor closes the old cursor, so
     * callers must not keep using it.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor without notifying the RecyclerView, so the item count changes but visible
     * rows keep their old binding until a notify call; the old cursor is closed as in
     * changeCursor.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 while it has no valid cursor.
        return mCursorAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        SItemListDataHolder dh = (SItemListDataHolder) v.getTag(R.id.SIDataHolder);
        if (mListener != null) mListener.onItemQtyEnetered(dh);
    }

    /**
     * Row callbacks. onItemQtyEnetered comes after saveQty writes a row, and from onClick.
     * onUpdateTotal comes after removeItem. onRemoveItem comes from the clear button, or when
     * etQty loses focus with no positive quantity.
     */
    public interface OnCartDetailsListner {
        void onItemQtyEnetered(SItemListDataHolder dh);

        void onUpdateTotal();

        void onRemoveItem(SItemListDataHolder dh);

    }

    public void setOnCartDetailsListner(OnCartDetailsListner mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cursor must be moved to the row first, because bindView reads columns from the
        // cursor's current position.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // newView ignores the cursor; the tag set here is what bindView reads back to find this
        // holder.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder vh = new ViewHolder(view);
        view.setTag(R.id.viewholder, vh);
        return vh;
    }


    /**
     * Holds the row's views plus the watchers and drawable listeners from the last bind, so the
     * next bind can detach them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDisplayName, tvAQty, tvTotal;
        EditText etQty, etFQty, etRate, etDisc;
        TextView tvUnit;
        View btnClear;
        TextView tvRatePer;
        TextWatcher mTextWatcher, mTextWatcher1, mTextWatcher2, mTextWatcher3;
        View.OnFocusChangeListener mRateFocus;

        DrawableClickListener.RightDrawableClickListener rightClick;
        DrawableClickListener.LeftDrawableClickListener leftClick;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDisplayName = itemView.findViewById(R.id.ItemName);
            tvAQty = itemView.findViewById(R.id.ItemAQty);
            etQty = itemView.findViewById(R.id.Qty);
            etFQty = itemView.findViewById(R.id.FQty);
            etRate = itemView.findViewById(R.id.Rate);
            etDisc = itemView.findViewById(R.id.Disc);
            tvTotal = itemView.findViewById(R.id.Total);
            tvUnit = itemView.findViewById(R.id.ItemUnit);
            btnClear = itemView.findViewById(R.id.ClearImage);
            tvRatePer = itemView.findViewById(R.id.RatePer);

            etQty.setFocusable(true);
            etFQty.setFocusable(false);

            // Reads the static transaction, permissions and userSettings set by the adapter
            // constructor. The free-quantity field is shown only when permissions.freeQty is 1
            // outside sales returns, and the discount field is hidden when userSettings.HDSC is 1.
            if (permissions.freeQty == 1 && !transaction.equals("SALESRETURN"))
                etFQty.setVisibility(View.VISIBLE);
            else
                etFQty.setVisibility(View.GONE);

            if (userSettings.HDSC == 1)
                etDisc.setVisibility(View.GONE);
            else
                etDisc.setVisibility(View.VISIBLE);

        }
    }
}
