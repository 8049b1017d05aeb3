/*
 * Shows one party's item rows from a cursor in a RecyclerView, where the user types quantity, free
 * quantity, rate and discount, and writes every edit to the ItemDetailsCart table. A private
 * CursorAdapter inflates and binds the rows. onCreateViewHolder and onBindViewHolder only move the
 * cursor and hand off to it. Each bind builds a fresh SItemListDataHolder from fixed cursor column
 * positions and attaches text watchers to the row. The watchers pass that holder through unit
 * conversion, price lookup and a stock check, then call saveQty or removeItem. Static fields set
 * in the constructor are also read by ViewHolder, so an adapter must be built before any holder
 * exists. Results leave through the OnCartDetailsListner callbacks.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

/**
 * Also serves as a click listener that forwards the clicked row's holder. Cart rows are matched on
 * LID, the company id from dbUtils, the item id and RefServerMId.
 */
public class SItemListRecycleAdapter extends RecyclerView.Adapter<SItemListRecycleAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Taken from MRApplication.dbUtils. It supplies the settings flags, rounding, scheme lookups
     * and the company id used in every query here.
     */
    private final AppDataStore dbUtils;
    /**
     * Holds the cursor. changeCursor swaps it, and getItemCount reads its count.
     */
    private final CursorAdapter mCursorAdapter;
    /**
     * Bound as PartyID or PartyId in every cart delete, sales-history query and party-discount
     * lookup in this adapter.
     */
    private final int LID;
    /**
     * ledgerIntraSate and ledgerisRegular are read only in saveQty. There, together with the
     * legacy rounding and tax-mode flags, they decide whether KFCESS joins the inclusive-rate
     * back-calculation.
     */
    private final boolean ledgerIntraSate;
    private final boolean ledgerisRegular;
    private final String taxType;
    /**
     * When empty, pricelistPrice skips the ItemPrice lookup and offers SalesRate. It is also
     * written into the PriceList column of each saved cart row.
     */
    private final String priceList;
    private final Context mContext;
    private final float width;
    /**
     * These statics are shared by all instances and overwritten by each constructor call. The
     * static nested ViewHolder reads permissions, userSettings, transaction, showAlias and
     * showCode from here.
     */
    private static boolean isFreeItemScheme;
    private static UserMenuSettings userSettings;
    private static ApplicationPermissions permissions;
    /**
     * Sets the decimals for currency rounding and for the "%.Nf" display patterns. The constructor
     * replaces it with dbUtils.getCurrencyDecimals(); the 2 holds only until then.
     */
    private static int currencyNOD = 2;
    private static boolean showAlias;
    private static boolean showCode;
    /**
     * Compared against "SALES", "SALEORDER" and "SALESRETURN" to choose the stock rules, the
     * history tables and the discount source.
     */
    private static String transaction;

    /**
     * Caches the scheme flag, currency decimals, alias and code flags, user settings and
     * permissions once. Other flags, such as the negative-stock and inclusive-rate settings, are
     * asked of dbUtils again on each edit.
     */
    public SItemListRecycleAdapter(Context context, Cursor cursor, int pid, boolean intraState, boolean ledgerisRegular, String taxType, String priceList, String transactionType) {
        this.ledgerIntraSate = intraState;
        this.ledgerisRegular = ledgerisRegular;
        this.LID = pid;
        this.taxType = taxType;
        this.priceList = priceList;
        transaction = transactionType;
        dbUtils = MRApplication.dbUtils;
        isFreeItemScheme = dbUtils.isFreeItemScheme();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        this.mContext = context;
        currencyNOD = dbUtils.getCurrencyDecimals();
        showAlias = dbUtils.isShowItemAlias();
        showCode = dbUtils.isShowItemCode();
        width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Flags 0 means the CursorAdapter neither requeries nor watches for content changes. New
        // data reaches the rows only through changeCursor or changeCursorOnly.
        mCursorAdapter = new CursorAdapter(context, cursor, 0) {

            // Runs from onBindViewHolder after the shared cursor has been moved to the row. The
            // holder is rebuilt from the cursor on every bind, so the row shows what the cursor
            // holds, not earlier in-memory edits, until a new cursor is supplied.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindView(View view, final Context context, final Cursor cursor) {
                // This tag is set in onCreateViewHolder. bindView depends on every row view coming
                // from there.
                final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.holder);
                final SItemListDataHolder dh = new SItemListDataHolder();
                // Column positions are fixed, so the query feeding this adapter must return its
                // columns in exactly this order. Index 0 is not read here. DiscAmt comes from
                // column 22, while TotalAMT comes from column 19.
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
                // A stored unit that is blank after trimming falls back to the item's base unit in
                // column 3. ipUnit, FUnit, SRUnit and MRUnit below follow the same pattern.
                dh.SelectedUnit = (cursor.getString(12).trim().length() > 0) ? cursor.getString(12) : cursor.getString(3);
                dh.Rate = cursor.getDouble(13);
                dh.Qty = cursor.getDouble(14);
                dh.ClosingStock = cursor.getDouble(15);
                dh.EDisc = cursor.getDouble(16);
                // A blank discount type falls back to the company-wide default from
                // getItemWiseDiscount; a non-blank one is stored trimmed.
                dh.DiscType = (cursor.getString(17).trim().length() > 0) ? cursor.getString(17).trim() : MRApplication.dbUtils.getItemWiseDiscount();
                dh.Disc = cursor.getDouble(18);
                dh.DiscAmt = cursor.getDouble(22);
                dh.TotalAMT = cursor.getDouble(19);
                dh.EFQty = cursor.getDouble(20);
                dh.FQty = cursor.getDouble(21); //Free Qty
                dh.AddDiscAmt = 0;
                dh.ipRate = cursor.getDouble(23);
                dh.ipDiscount = cursor.getDouble(24);
                // The stored negative-stock flag. The warning dialog below sets it to "Yes", and
                // saveQty writes it back into the cart row.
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
                dh.ipUnit = (cursor.getString(37).trim().length() > 0) ? cursor.getString(37) : cursor.getString(3);
                dh.ConvQty = cursor.getDouble(38);
                dh.FConvQty = cursor.getDouble(39);

                dh.QtyString = cursor.getString(40);
                dh.FQtyString = cursor.getString(41);
                dh.FUnit = (cursor.getString(42).trim().length() > 0) ? cursor.getString(42) : cursor.getString(3);
                dh.SRUnit = (cursor.getString(43).trim().length() > 0) ? cursor.getString(43) : cursor.getString(3);
                dh.MRUnit = (cursor.getString(44).trim().length() > 0) ? cursor.getString(44) : cursor.getString(3);

                dh.AConvQty = cursor.getDouble(45);
                dh.AFConvQty = cursor.getDouble(46);
                // These fallbacks chain on values resolved above: RateUnit falls back to ipUnit,
                // SBUnit to SelectedUnit, SFUnit to FUnit and TURelatedto to FirstUnit. They must
                // stay after the lines they read.
                dh.RateUnit = (cursor.getString(47).trim().length() > 0) ? cursor.getString(47) : dh.ipUnit;
                dh.AClosingStock = cursor.getDouble(48);
                dh.SBUnit = (cursor.getString(49).trim().length() > 0) ? cursor.getString(49) : dh.SelectedUnit;
                dh.SFUnit = (cursor.getString(50).trim().length() > 0) ? cursor.getString(50) : dh.FUnit;
                dh.ThirdUnit = cursor.getString(51);
                dh.TUNOD = cursor.getInt(52);
                dh.TURelatedto = (cursor.getString(53).trim().length() > 0) ? cursor.getString(53) : dh.FirstUnit;

                dh.TConversion = cursor.getDouble(54);
                dh.TDenom = cursor.getDouble(55);
                dh.TConvQty = cursor.getDouble(56);
                dh.TFConvQty = cursor.getDouble(57);
                dh.Excise = cursor.getDouble(58);

                // The item code and alias are trimmed, so the isEmpty tests further down treat
                // whitespace-only values as absent.
                dh.ItemCode = cursor.getString(59).trim();
                // Reads column 60, unless that column is blank after trimming; then column 61 is
                // used instead.
                dh.Alias = cursor.getString(cursor.getString(60).trim().isEmpty()?61:60).trim();
                // The unit list is rebuilt only for "Simple" unit types, and a second or third
                // unit that is blank or "Not Applicable" is left out. When the list holds more
                // than one entry, the stock check switches to converted quantities.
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

                float rWidth = width;

                // Stored on the view so onClick can get this row's holder back from the clicked
                // view.
                view.setTag(R.id.cartItems, dh);

                // When permissions.O2S is nonzero and userSettings.SVDU is not 1, rows that carry
                // a RefServerMId are locked against editing. Otherwise the quantity fields stay
                // editable.
                if (permissions.O2S != 0 && userSettings.SVDU != 1) {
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
                } else {
                    viewHolder.etQty.setEnabled(true);
                    viewHolder.etFQty.setEnabled(true);
                    viewHolder.etRate.setEnabled(false);
                    viewHolder.etDisc.setEnabled(false);
                }

                // These run after the branch above, so the final enabled state of the rate and
                // discount fields follows userSettings.E and userSettings.I alone.
                viewHolder.etRate.setEnabled(userSettings.E != 0);
                viewHolder.etDisc.setEnabled(userSettings.I != 0);

                if (dh.RecItemStatus > 0) {
                    viewHolder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reconciled, 0, 0, 0);
                } else {
                    viewHolder.tvDisplayName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The rate header appears only for a positive main quantity. A free quantity alone
                // leaves the header hidden but still tints the row green below.
                if (dh.EQty > 0) {
                    viewHolder.rateField.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rateField.setVisibility(View.GONE);
                }

                if (dh.EQty > 0 || dh.EFQty > 0) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.transparent_green));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                viewHolder.tvDisplayName.setText(dh.ItemName);
                // The alias and code lines appear only when the value is non-blank and the
                // matching show flag is set.
                if (dh.Alias.isEmpty()) {
                    viewHolder.tvItemAlias.setVisibility(View.GONE);
                } else {
                    viewHolder.tvItemAlias.setVisibility(showAlias?View.VISIBLE:View.GONE);
                    viewHolder.tvItemAlias.setText(dh.Alias);
                }
                if (dh.ItemCode.isEmpty()) {
                    viewHolder.tvItemCode.setVisibility(View.GONE);
                } else {
                    viewHolder.tvItemCode.setVisibility(showCode?View.VISIBLE:View.GONE);
                    viewHolder.tvItemCode.setText(dh.ItemCode);
                }
                // The main-unit stock always appears. The alternate-unit stock is added in
                // parentheses when a real second unit exists. Both numbers are formatted with
                // MRApplication.decimal.
                String clStock = MRApplication.decimal.format(dh.ClosingStock) + " " + dh.FirstUnit + ((dh.SecondUnit.trim().length() > 0 && !dh.SecondUnit.trim().equals("Not Applicable")) ? " (" + MRApplication.decimal.format(dh.AClosingStock) + " " + dh.SecondUnit + ")" : "");
                viewHolder.tvBalanceStock.setText("CL.ST : " + clStock);

                // The pattern is built from currencyNOD; with 2 decimals, 12.5 shows as 12.50.
                viewHolder.tvRate.setText(String.format("%." + currencyNOD + "f", dh.ipRate));
                viewHolder.tvUnit.setText(dh.SelectedUnit);
                // Uses the stored Qty, Rate and DiscAmt rather than the entered fields. Qty 5,
                // Rate 100 and DiscAmt 50 round to 450.
                double total = MRApplication.dbUtils.roundValue((dh.Qty * dh.Rate) - dh.DiscAmt, currencyNOD);
                viewHolder.tvTotal.setText(String.format("%." + currencyNOD + "f", total));

                // A recycled view still carries the watchers from its previous binding, each tied
                // to an older holder. Removing them first stops one keystroke from saving several
                // items.
                if (viewHolder.mTextWatcher != null) {
                    viewHolder.etQty.removeTextChangedListener(viewHolder.mTextWatcher);
                }
                if (viewHolder.mTextWatcher3 != null) {
                    viewHolder.etFQty.removeTextChangedListener(viewHolder.mTextWatcher3);
                }
                if (viewHolder.mTextWatcher1 != null) {
                    viewHolder.etRate.removeTextChangedListener(viewHolder.mTextWatcher1);
                }
                if (viewHolder.mTextWatcher2 != null) {
                    viewHolder.etDisc.removeTextChangedListener(viewHolder.mTextWatcher2);
                }

                // Main-quantity watcher. It acts only while etQty has focus, so text set by code
                // into an unfocused field, including the refill at the end of bindView, saves
                // nothing.
                viewHolder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (viewHolder.etQty.hasFocus()) {
                            String strQty = editable.toString().trim();
                            // An empty string, "." or "0" counts as cleared. Other strings that
                            // parse to zero, such as "0.0", pass this test and then reach
                            // removeItem through the EQty check below.
                            if (strQty.length() > 0 && !strQty.equals(".") && !strQty.equals("0")) {
                                dh.EQty = Double.parseDouble(strQty);
                                // Conversion runs first for two reasons. pricelistPrice copies
                                // ConvQty, AConvQty or TConvQty into Qty, and the stock check
                                // below reads the converted quantities.
                                updateEQtyConversion(dh);
                                // Fills etRate and etDisc, which lack focus, so their own watchers
                                // stay silent. The next lines read the displayed values back into
                                // ERate, EDisc and EFQty using the same blank, "." and "0" rule.
                                priceListDetails(viewHolder, dh);
                                double setRate = (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etRate.getText().toString().trim()) : 0.0;
                                dh.ERate = setRate;

                                double setDSC = (viewHolder.etDisc.getText().toString().trim().length() > 0 && !viewHolder.etDisc.getText().toString().trim().equals("0") && !viewHolder.etDisc.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etDisc.getText().toString().trim()) : 0.0;
                                dh.EDisc = setDSC;

                                double setFQty = (viewHolder.etFQty.getText().toString().trim().length() > 0 && !viewHolder.etFQty.getText().toString().trim().equals("0") && !viewHolder.etFQty.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etFQty.getText().toString().trim()) : 0.0;
                                dh.EFQty = setFQty;
                                // Free-quantity conversion is refreshed too, because the stock
                                // limit below counts main and free quantities together.
                                updateEFQtyConversion(dh);

                                // Because && binds tighter than ||, the test is: negative stock
                                // off and SALES, or order negative stock off and SALEORDER. Any
                                // other transaction type, including SALESRETURN, saves without a
                                // check.
                                if (dh.EQty > 0) {
                                    // Stock is checked only where negative stock is not allowed
                                    if (!dbUtils.isNegativeStock() && transaction.equals("SALES") || !dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {
                                        double mainSchemeQty = 0;
                                        double altSchemeQty = 0;
                                        // Quantity already committed to free-item schemes for this
                                        // item is deducted from the available stock only when the
                                        // scheme feature is on.
                                        if (isFreeItemScheme) {
                                            mainSchemeQty = dbUtils.getSchemeQty(dh.ItemId, "MAIN");
                                            altSchemeQty = dbUtils.getSchemeQty(dh.ItemId, "ALT");
                                        }
                                        double pqty = 0.0;
                                        double pfqty = 0.0;
                                        // With several units and Denom 1, Conversion 12, Denom is
                                        // not above Conversion. So entered is AConvQty plus
                                        // AFConvQty, and the limit is AClosingStock minus the ALT
                                        // scheme quantity. With a single unit, EQty 7 plus EFQty 2
                                        // is 9, against ClosingStock 10 minus a MAIN scheme
                                        // quantity of 2, which is 8. The entry is refused.
                                        if (dh.ArrayOfUnits.size() > 1) {
                                            if (dh.Denom > dh.Conversion) {
                                                pqty = dh.ConvQty;
                                                pfqty = dh.FConvQty;
                                            } else {
                                                pqty = dh.AConvQty;
                                                pfqty = dh.AFConvQty;
                                            }
                                        } else {
                                            pqty = dh.EQty;
                                            pfqty = dh.EFQty;
                                        }
                                        double entered = pqty + pfqty;
                                        double stklimit = (dh.ArrayOfUnits.size() > 1) ? ((dh.Denom > dh.Conversion) ? (dh.ClosingStock - mainSchemeQty) : (dh.AClosingStock - altSchemeQty)) : (dh.ClosingStock - mainSchemeQty);
                                        // Entries up to and including the limit are saved
                                        // directly.
                                        if (entered <= stklimit) {
                                            saveQty(dh, viewHolder);
                                        } else {
                                            // For SALES the first clause repeats the outer test,
                                            // so the toast runs. The dialog is reached only for
                                            // SALEORDER with permissions.SOL and userSettings.LSH
                                            // both nonzero; the extra condition applies only to
                                            // the SALEORDER arm because && binds tighter.
                                            if (!dbUtils.isNegativeStock() && transaction.equals("SALES") || !dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userSettings.LSH == 0)) {
                                                // Blanking etQty while it still has focus runs this
                                                // watcher again with an empty string. That zeroes
                                                // EQty, blanks rate and discount, and calls
                                                // removeItem.
                                                viewHolder.etQty.setText("");
                                                Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                            } else {
                                                AlertDialog.Builder dlgAlt = new AlertDialog.Builder(context);
                                                // The message quotes ClosingStock in the base Unit,
                                                // even when the limit above was taken from the
                                                // alternate-unit stock.
                                                dlgAlt.setMessage(dh.ItemName + " has Only " + dh.ClosingStock + " " + dh.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                                dlgAlt.setTitle("Warning");
                                                dlgAlt.setPositiveButton("Yes",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Marks this line as allowed to go negative before
                                                                // saving. saveQty stores the flag in the cart row.
                                                                dh.STKNegPermission = "Yes";
                                                                saveQty(dh, viewHolder);
                                                            }
                                                        });
                                                dlgAlt.setNegativeButton("No",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Declining blanks the quantity field, so the entry
                                                                // above the limit is not saved from this dialog.
                                                                viewHolder.etQty.setText("");
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                dlgAlt.create();
                                                dlgAlt.show();
                                            }
                                        }
                                    } else {
                                        // Negative stock is allowed for this transaction type, so
                                        // the entry is saved with no limit check.
                                        saveQty(dh, viewHolder);
                                    }
                                } else removeItem(dh, viewHolder);
                            } else {
                                // Clearing the quantity also blanks the unfocused rate and
                                // discount fields. removeItem then keeps the cart row only if a
                                // free quantity remains.
                                dh.EQty = 0.0;
                                viewHolder.etRate.setText("");
                                viewHolder.etDisc.setText("");
                                removeItem(dh, viewHolder);
                            }
                        }
                    }
                };

                // Free-quantity watcher. It mirrors the main watcher but starts from EFQty and
                // reads EQty back from etQty. Both conversions run because the stock limit
                // compares the main and free quantities together.
                viewHolder.mTextWatcher3 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (viewHolder.etFQty.hasFocus()) {
                            String strQty = editable.toString().trim();
                            if (strQty.length() > 0 && !strQty.equals(".") && !strQty.equals("0")) {
                                dh.EFQty = Double.parseDouble(strQty);
                                double setQty = (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etQty.getText().toString().trim()) : 0.0;
                                dh.EQty = setQty;
                                updateEFQtyConversion(dh);
                                updateEQtyConversion(dh);
                                priceListDetails(viewHolder, dh);
                                double setRate = (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etRate.getText().toString().trim()) : 0.0;
                                dh.ERate = setRate;

                                double setDSC = (viewHolder.etDisc.getText().toString().trim().length() > 0 && !viewHolder.etDisc.getText().toString().trim().equals("0") && !viewHolder.etDisc.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etDisc.getText().toString().trim()) : 0.0;
                                dh.EDisc = setDSC;
                                // The stock check uses the same formula as the main watcher.
                                // Raising only the free quantity can therefore push the combined
                                // entry past the limit.
                                if (dh.EFQty > 0) {
                                    if (!dbUtils.isNegativeStock() && transaction.equals("SALES") || !dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {
                                        double mainSchemeQty = 0;
                                        double altSchemeQty = 0;
                                        if (isFreeItemScheme) {
                                            mainSchemeQty = dbUtils.getSchemeQty(dh.ItemId, "MAIN");
                                            altSchemeQty = dbUtils.getSchemeQty(dh.ItemId, "ALT");
                                        }
                                        double pqty = 0.0;
                                        double pfqty = 0.0;
                                        if (dh.ArrayOfUnits.size() > 1) {
                                            if (dh.Denom > dh.Conversion) {
                                                pqty = dh.ConvQty;
                                                pfqty = dh.FConvQty;
                                            } else {
                                                pqty = dh.AConvQty;
                                                pfqty = dh.AFConvQty;
                                            }
                                        } else {
                                            pqty = dh.EQty;
                                            pfqty = dh.EFQty;
                                        }
                                        double entered = pqty + pfqty;
                                        double stklimit = (dh.ArrayOfUnits.size() > 1) ? ((dh.Denom > dh.Conversion) ? (dh.ClosingStock - mainSchemeQty) : (dh.AClosingStock - altSchemeQty)) : (dh.ClosingStock - mainSchemeQty);
                                        if (entered <= stklimit) {
                                            saveQty(dh, viewHolder);
                                        } else {
                                            if (!dbUtils.isNegativeStock() && transaction.equals("SALES") || !dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userSettings.LSH == 0)) {
                                                // Blanking etFQty while it still has focus runs this
                                                // watcher again with an empty string. That goes
                                                // through removeItem, which saves instead when a
                                                // main quantity is still positive.
                                                viewHolder.etFQty.setText("");
                                                Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                            } else {
                                                AlertDialog.Builder dlgAlt = new AlertDialog.Builder(context);
                                                dlgAlt.setMessage(dh.ItemName + " has Only " + dh.ClosingStock + " " + dh.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                                dlgAlt.setTitle("Warning");
                                                dlgAlt.setPositiveButton("Yes",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dh.STKNegPermission = "Yes";
                                                                saveQty(dh, viewHolder);
                                                            }
                                                        });
                                                dlgAlt.setNegativeButton("No",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                viewHolder.etFQty.setText("");
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                dlgAlt.create();
                                                dlgAlt.show();
                                            }
                                        }
                                    } else {
                                        saveQty(dh, viewHolder);
                                    }
                                } else removeItem(dh, viewHolder);
                            } else {
                                // Rate and discount are blanked only when no main quantity
                                // remains. removeItem then either saves the main quantity again or
                                // deletes the cart row.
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

                // Both quantity watchers are attached before the refill below; the focus checks
                // keep that refill from saving.
                viewHolder.etQty.addTextChangedListener(viewHolder.mTextWatcher);
                viewHolder.etFQty.addTextChangedListener(viewHolder.mTextWatcher3);
                viewHolder.rightClick = new DrawableClickListener.RightDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast("RIGHT", Toast.LENGTH_LONG);
                        return true;
                    }
                };

                viewHolder.leftClick = new DrawableClickListener.LeftDrawableClickListener(viewHolder.etQty) {
                    @Override
                    public boolean onDrawableClick() {
                        Utils.showToast("LEFT", Toast.LENGTH_LONG);
                        return false;
                    }
                };
                // || stops at the first true result, so the left-drawable listener is asked only
                // when the right one returns false for this event.
                viewHolder.etQty.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return viewHolder.rightClick.onTouch(v, event) || viewHolder.leftClick.onTouch(v, event);
                    }
                });
                // Rate watcher, active only while etRate has focus. A positive rate is saved when
                // the typed quantity is positive; otherwise removeItem runs.
                viewHolder.mTextWatcher1 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (viewHolder.etRate.hasFocus()) {
                            String strRate = editable.toString().trim();
                            if (strRate.length() > 0 && !strRate.equals(".") && !strRate.equals("0")) {
                                dh.ERate = Double.parseDouble(strRate.trim());
                                double setQty = (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etQty.getText().toString().trim()) : 0.0;
                                dh.EQty = setQty;

                                double setRate = (viewHolder.etRate.getText().toString().trim().length() > 0 && !viewHolder.etRate.getText().toString().trim().equals("0") && !viewHolder.etRate.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etRate.getText().toString().trim()) : 0.0;
                                dh.ERate = setRate;

                                if (setQty > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }

                            } else {
                                // Clearing the rate zeroes ERate and Rate and then saves. saveQty
                                // recomputes Rate from ERate, so the row is stored with a zero
                                // rate.
                                dh.ERate = 0.0;
                                dh.Rate = 0.0;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }
                };
                viewHolder.etRate.addTextChangedListener(viewHolder.mTextWatcher1);
                // Discount watcher, active only while etDisc has focus. It tests the holder's
                // stored Rate, which comes from the cursor or an earlier save, not the typed
                // ERate.
                viewHolder.mTextWatcher2 = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (viewHolder.etDisc.hasFocus()) {
                            String strDisc = editable.toString().trim();
                            if (strDisc.length() > 0 && !strDisc.equals(".") && !strDisc.equals("0")) {
                                dh.EDisc = Double.parseDouble(strDisc);
                                double setQty = (viewHolder.etQty.getText().toString().trim().length() > 0 && !viewHolder.etQty.getText().toString().trim().equals("0") && !viewHolder.etQty.getText().toString().trim().equals(".")) ? Double.parseDouble(viewHolder.etQty.getText().toString().trim()) : 0.0;
                                dh.EQty = setQty;
                                if (setQty > 0 && dh.Rate > 0) {
                                    saveQty(dh, viewHolder);
                                } else {
                                    removeItem(dh, viewHolder);
                                }
                            } else {
                                // Clearing the discount zeroes the entered value, the percentage
                                // and the amount before saving, so the cart row loses its
                                // discount.
                                dh.EDisc = 0.0;
                                dh.Disc = 0;
                                dh.DiscAmt = 0;
                                saveQty(dh, viewHolder);
                            }
                        }
                    }
                };
                viewHolder.etDisc.addTextChangedListener(viewHolder.mTextWatcher2);

                // Values that are not positive show as blank fields rather than 0. The watchers
                // are already attached but ignore this because the fields lack focus.
                viewHolder.etRate.setText(dh.ERate > 0 ? MRApplication.decimal.format(dh.ERate) : "");
                viewHolder.etQty.setText(dh.EQty > 0 ? MRApplication.decimal.format(dh.EQty) : "");
                viewHolder.etDisc.setText(dh.EDisc > 0 ? MRApplication.decimal.format(dh.EDisc) : "");
                viewHolder.etFQty.setText(dh.EFQty > 0 ? MRApplication.decimal.format(dh.EFQty) : "");

                // The clear button shows when either quantity is positive. The rate header needs a
                // positive main quantity.
                if (dh.EQty > 0) {
                    viewHolder.btnClear.setVisibility(View.VISIBLE);
                    viewHolder.rateField.setVisibility(View.VISIBLE);
                } else {
                    if (dh.EFQty > 0) {
                        viewHolder.btnClear.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.btnClear.setVisibility(View.GONE);
                    }
                    viewHolder.rateField.setVisibility(View.GONE);
                }

                // Uses the same lock rule as the field-enabling block: server-linked rows under
                // O2S without SVDU 1 cannot be cleared. Removal itself is left to the listener and
                // is skipped when none is set.
                viewHolder.btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissions.O2S != 0 && userSettings.SVDU != 1) {
                            if (dh.RefServerMId != 0) {
                                //Do nothing
                            } else if (mListener != null) {
                                mListener.onRemoveItem(dh);
                            }
                        } else if (mListener != null) {
                            mListener.onRemoveItem(dh);
                        }
                    }
                });

            }

            // Inflates without attaching to the parent. onCreateViewHolder then tags the view with
            // its holder.
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.pos_item_recycle_adapter, parent, false);
            }
        };
    }

    /**
     * When permissions.LBR is 0, rates come straight from the price list. Otherwise the rate and
     * discount last recorded for this party, item and unit are read from sales or sale-order
     * history. The price list is used when no history row exists or the query returns null.
     */
    private void priceListDetails(ViewHolder holder, SItemListDataHolder dh) {
        if (permissions.LBR == 0) {
            pricelistPrice(holder, dh);
        } else {
            String strSql = "";
            // SALEORDER reads SalesOrderDetails and SalesOrderMaster. Every other type,
            // SALESRETURN included, reads SalesDetails and SalesMaster.
            String TABLE = (transaction.equals("SALEORDER") ? "SalesOrder" : "Sales");
            String MASTER = (transaction.equals("SALEORDER") ? "SalesOrderMaster" : "SalesMaster");
            // Grouping by company and item with MAX(sd.MID) makes SQLite take the other columns
            // from the row with the largest MID. RateUnit is matched against SelectedUnit without
            // regard to case.
            strSql = " Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.RateUnit,sd.Unit  from " + TABLE + "Details sd  LEFT JOIN " + MASTER + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE Group By sd.CompanyId,sd.ItemID";

            Cursor plrs = MRApplication.db.rawQuery(strSql, new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(dh.ItemId), dh.SelectedUnit});

            if (plrs != null) {
                if (plrs.getCount() > 0) {
                    plrs.moveToPosition(0);

                    // The history rate is preferred when positive. Otherwise the field shows
                    // SalesRate, or stays blank with ERate kept as it was when SalesRate is not
                    // positive.
                    if (plrs.getDouble(3) > 0) {
                        holder.etRate.setText(String.format(MRApplication.decimal.format(plrs.getDouble(3))));
                        dh.ERate = (plrs.getDouble(3) > 0) ? plrs.getDouble(3) : (dh.SalesRate > 0 ? dh.SalesRate : (dh.ERate > 0 ? dh.ERate : 0.0));
                    } else {
                        holder.etRate.setText((dh.SalesRate > 0) ? String.format(MRApplication.decimal.format(dh.SalesRate)) : "");
                        dh.ERate = (dh.SalesRate > 0 ? dh.SalesRate : (dh.ERate > 0 ? dh.ERate : 0.0));
                    }

                    // The history discount is offered only when none is entered yet and either
                    // party-last-discount is off or this is a sales return. pricelistPrice uses
                    // the opposite condition to pick its own discount source.
                    if (!(dh.EDisc > 0) && (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN"))) {
                        holder.etDisc.setText((plrs.getDouble(4) > 0) ? String.format(MRApplication.decimal.format(plrs.getDouble(4))) : "");
                        dh.EDisc = (plrs.getDouble(4) > 0) ? plrs.getDouble(4) : (dh.EDisc > 0 ? dh.EDisc : 0.0);
                    }
                    plrs.close();

                } else {
                    plrs.close();
                    pricelistPrice(holder, dh);
                }
            } else {
                pricelistPrice(holder, dh);
            }
        }
    }

    /**
     * Normalises the price-list unit and Qty, then fills etRate, and sometimes etDisc, from the
     * ItemPrice slab matching the entered quantity. With no price list or no matching slab, the
     * rate field shows SalesRate or stays blank. It writes only field text and units; the calling
     * watcher copies the text into ERate.
     */
    private void pricelistPrice(ViewHolder holder, SItemListDataHolder dh) {
        // An ipUnit that is none of the item's three units is replaced by the current
        // SelectedUnit, in both ipUnit and RateUnit.
        if ((!dh.ipUnit.equalsIgnoreCase(dh.FirstUnit)) && (!dh.ipUnit.equalsIgnoreCase(dh.SecondUnit)) && (!dh.ipUnit.equalsIgnoreCase(dh.ThirdUnit))) {
            dh.RateUnit = dh.ipUnit = dh.SelectedUnit;
        }

        // Qty takes the converted quantity for ipUnit. If ipUnit still matches no unit, Qty and
        // SelectedUnit keep their previous values.
        if (dh.ipUnit.equalsIgnoreCase(dh.FirstUnit)) {
            dh.Qty = dh.ConvQty;
            dh.SelectedUnit = dh.FirstUnit;
        } else if (dh.ipUnit.equalsIgnoreCase(dh.SecondUnit)) {
            dh.Qty = dh.AConvQty;
            dh.SelectedUnit = dh.SecondUnit;
        } else if (dh.ipUnit.equalsIgnoreCase(dh.ThirdUnit)) {
            dh.Qty = dh.TConvQty;
            dh.SelectedUnit = dh.ThirdUnit;
        }

        // An empty RateUnit falls back to the base Unit; it also serves as the NULL default for
        // the slab query's Unit column.
        dh.RateUnit = (dh.RateUnit.length() > 0) ? dh.RateUnit : dh.Unit;
        if (priceList.length() > 0) {
            // In party-last-discount mode, outside sales returns, the discount last entered for
            // this item and party is shown when none is typed. The price-list discount below is
            // then skipped by the opposite condition.
            if (dh.EDisc<=0 && (dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN"))) {
                double disc = MRApplication.dbUtils.getEnteredDiscount(dh.ItemId, LID, transaction);
                holder.etDisc.setText((disc > 0) ? String.format(MRApplication.decimal.format(disc)) : "");
            }
            // A slab matches when FromQty is 0 or at most EQty, and ToQty is 0 or above EQty. With
            // EQty 10, a 5–20 slab matches, but a 1–10 slab does not because ToQty must exceed 10.
            // Only the first returned row is used.
            Cursor plrs = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,?) as Unit from ItemPrice " + "WHERE CompanyId=? AND PriceList=? COLLATE NOCASE  AND ItemID=?  and " + "(FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{dh.RateUnit, MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(dh.ItemId),
                    String.valueOf(dh.EQty), String.valueOf(dh.EQty)});

            if (plrs != null) {
                if (plrs.getCount() > 0) {
                    plrs.moveToPosition(0);
                    // The matched row's unit, or the RateUnit fallback when the row's Unit is
                    // NULL, becomes RateUnit. saveQty stores it.
                    dh.RateUnit = plrs.getString(2).trim();

                    // A slab rate of 0 or less falls back to SalesRate, and then to a blank field.
                    holder.etRate.setText((plrs.getDouble(0) > 0) ? String.format(MRApplication.decimal.format(plrs.getDouble(0))) : ((dh.SalesRate > 0) ? MRApplication.decimal.format(dh.SalesRate) : ""));
                    if (!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")) {
                        holder.etDisc.setText((plrs.getDouble(1) > 0) ? String.format(MRApplication.decimal.format(plrs.getDouble(1))) : "");
                    }
                } else {
                    holder.etRate.setText((dh.SalesRate > 0) ? MRApplication.decimal.format(dh.SalesRate) : "");
                }
                plrs.close();
            } else {
                holder.etRate.setText((dh.SalesRate > 0) ? MRApplication.decimal.format(dh.SalesRate) : "");
            }
        } else {
            holder.etRate.setText((dh.SalesRate > 0) ? MRApplication.decimal.format(dh.SalesRate) : "");
        }
    }

    /**
     * A line that still has a positive main or free quantity is saved again through saveQty. Only
     * when both are zero are the money fields reset and the cart row deleted. onUpdateTotal fires
     * in both cases.
     */
    private void removeItem(SItemListDataHolder dh, ViewHolder holder) {
        if ((dh.EFQty > 0 || dh.EQty > 0)) {
            saveQty(dh, holder);
        } else {
            dh.ERate = 0;
            dh.Rate = 0;
            dh.Disc = 0;
            dh.EDisc = 0;
            dh.DiscAmt = 0;
            // Deletes by the same party, company, item and RefServerMId key that saveQty writes.
            MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
            // Keep an empty cart row while the item still has scheme details
            if (dbUtils.isFreeItemScheme() && dbUtils.hasSchemeInCart(LID, dh.ItemId, 0)) {
                // The placeholder row is all zeros with ServerMId 0. It uses the base Unit for
                // Unit, FUnit, SBUnit and SFUnit, and the company default discount type.
                double iQty = 0, iFQty = 0;
                ContentValues initialValues;
                initialValues = new ContentValues();
                initialValues.clear();
                initialValues.put("CompanyId", dbUtils.getCompanyId());
                initialValues.put("PartyID", LID);
                initialValues.put("ItemId", dh.ItemId);
                initialValues.put("EQty", iQty);
                initialValues.put("ERate", iQty);
                initialValues.put("Unit", dh.Unit);
                initialValues.put("Rate", iQty);
                initialValues.put("Qty", iQty);
                initialValues.put("Disc", iQty);
                initialValues.put("DiscAmt", iQty);
                initialValues.put("TotalAMT", iQty);
                initialValues.put("EDisc", iQty);
                initialValues.put("DiscType", dbUtils.getItemWiseDiscount());
                initialValues.put("EFQty", iFQty);
                initialValues.put("FQty", iFQty);
                initialValues.put("STKNegPermission", "No");
                initialValues.put("PriceList", "");
                initialValues.put("ServerMId", 0);
                initialValues.put("IPLRate", iFQty);
                initialValues.put("IPLUnit", dh.ipUnit);
                initialValues.put("ConvQty", iFQty);
                initialValues.put("FConvQty", iFQty);
                initialValues.put("QtyString", "");
                initialValues.put("FQtyString", "");

                initialValues.put("FUnit", dh.Unit);
                initialValues.put("AConvQty", 0);
                initialValues.put("AFConvQty", 0);
                initialValues.put("RateUnit", dh.RateUnit);
                initialValues.put("SBUnit", dh.Unit);
                initialValues.put("SFUnit", dh.Unit);
                MRApplication.db.insert("ItemDetailsCart", null, initialValues);
            }
            // The cleared row hides its clear button and rate header at once, without waiting for
            // a rebind.
            holder.btnClear.setVisibility(View.GONE);
            holder.rateField.setVisibility(View.GONE);
        }

        // Fires after either path. When saveQty ran, the listener has already received
        // onItemQtyEnetered.
        if (mListener != null) {
            mListener.onUpdateTotal();
        }
    }

    /**
     * Clears the item's old cart row, and with schemes on, the scheme rows tied to the item. It
     * then recalculates conversions, net rate, discount and total, writes the row, and reports it
     * through onItemQtyEnetered. The row's displayed total is updated at once.
     */
    private void saveQty(SItemListDataHolder dh, ViewHolder holder) {
        MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
        if (isFreeItemScheme) {
            // With free-item schemes on, this clears zero-quantity cart rows of the scheme item
            // linked to this item, and every SchemeDetailsCart row whose SchemeFor is this item.
            MRApplication.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, dh.ItemId))});
            MRApplication.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId)});
        }

        ContentValues initialValues;
        // SelectedUnit is reset to the base unit, then overwritten by whichever unit matches
        // ipUnit. With no match, the base unit stays.
        dh.SelectedUnit = dh.Unit;
        updateEQtyConversion(dh);
        updateEFQtyConversion(dh);
        if (dh.ipUnit.equalsIgnoreCase(dh.FirstUnit)) {
            dh.Qty = dh.ConvQty;
            dh.SelectedUnit = dh.FirstUnit;
        } else if (dh.ipUnit.equalsIgnoreCase(dh.SecondUnit)) {
            dh.Qty = dh.AConvQty;
            dh.SelectedUnit = dh.SecondUnit;
        } else if (dh.ipUnit.equalsIgnoreCase(dh.ThirdUnit)) {
            dh.Qty = dh.TConvQty;
            dh.SelectedUnit = dh.ThirdUnit;
        }
        // Inclusive rates are back-calculated as ERate minus (IGST+CESS)·ERate/(IGST+CESS+100).
        // ERate 118 with IGST 18 and CESS 0 gives 118 − 2124/118 = 100.
        dh.Rate = dh.ERate;
        if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
            dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - (((dh.IGST + dh.CESS) * dh.ERate) / (dh.IGST + dh.CESS + 100)), currencyNOD);
            // In legacy rounding with legacy tax mode, for an intra-state ledger that is not
            // regular, KFCESS joins both sums of the same formula.
            if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                dh.Rate = MRApplication.dbUtils.roundValue(dh.ERate - (((dh.IGST + dh.CESS + dh.KFCESS) * dh.ERate) / (dh.IGST + dh.CESS + dh.KFCESS + 100)), currencyNOD);
            }
        }

        // iAmt is Qty times the net Rate, rounded to currency decimals. Qty 5 at Rate 100 gives
        // 500.
        double iAmt = MRApplication.dbUtils.roundValue(dh.Qty * dh.Rate, currencyNOD);
        dh.DiscAmt = dh.EDisc;
        // For "Perc", EDisc is a percentage: 10 on an iAmt of 500 gives DiscAmt 50 and Disc 10.
        if ((dh.DiscType.equals("Perc"))) {
            dh.DiscAmt = MRApplication.dbUtils.roundValue((dh.EDisc * iAmt) / 100, currencyNOD);
            dh.Disc = dh.EDisc;
        } else {
            // Any other type treats EDisc as an amount per unit. 10 × Qty 5 is DiscAmt 50, and
            // Disc is 50×100/500 = 10. Disc keeps its old value when Rate or Qty is not positive.
            dh.DiscAmt = MRApplication.dbUtils.roundValue(dh.EDisc * dh.Qty, currencyNOD);
            if (dh.Rate > 0 && dh.Qty > 0) {
                dh.Disc = MRApplication.dbUtils.roundValue((dh.DiscAmt * 100) / iAmt, currencyNOD);
            }
        }

        // finalAmount is the tax-exclusive net and is what TotalAMT stores.
        double finalAmount = iAmt - dh.DiscAmt;
        // With inclusive rates and the list-with-inclusive-rate option, only the displayed total
        // adds all tax percentages back. 450 × 118/100 = 531 for 18% IGST, while the stored total
        // stays 450.
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            double incAmount = dbUtils.roundValue((finalAmount * (100 + dh.IGST + dh.CESS + dh.KFCESS)) / 100, currencyNOD);
            holder.tvTotal.setText(String.format("%." + currencyNOD + "f", incAmount));
        } else {
            holder.tvTotal.setText(String.format("%." + currencyNOD + "f", finalAmount));
        }
        // Cart row columns: Unit gets SelectedUnit, TotalAMT the tax-exclusive amount, and
        // PriceList the adapter's list name.
        initialValues = new ContentValues();
        initialValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        initialValues.put("PartyID", LID);
        initialValues.put("ItemId", dh.ItemId);
        initialValues.put("EQty", dh.EQty);
        initialValues.put("ERate", dh.ERate);
        initialValues.put("Unit", dh.SelectedUnit);
        initialValues.put("Rate", dh.Rate);
        initialValues.put("Qty", dh.Qty);
        initialValues.put("Disc", dh.Disc);
        initialValues.put("DiscAmt", dh.DiscAmt);
        initialValues.put("TotalAMT", finalAmount);
        initialValues.put("EDisc", dh.EDisc);
        initialValues.put("DiscType", dh.DiscType);
        initialValues.put("EFQty", dh.EFQty);
        initialValues.put("FQty", dh.FQty);
        initialValues.put("STKNegPermission", dh.STKNegPermission);
        initialValues.put("PriceList", priceList);
        initialValues.put("ServerMId", dh.RefServerMId);
        initialValues.put("IPLRate", dh.ipRate);
        initialValues.put("IPLUnit", dh.ipUnit);
        initialValues.put("ConvQty", dh.ConvQty);
        initialValues.put("FConvQty", dh.FConvQty);
        initialValues.put("QtyString", dh.QtyString);
        initialValues.put("FQtyString", dh.FQtyString);
        initialValues.put("FUnit", dh.FUnit);
        initialValues.put("AConvQty", dh.AConvQty);
        initialValues.put("AFConvQty", dh.AFConvQty);
        initialValues.put("RateUnit", dh.RateUnit);
        initialValues.put("SBUnit", dh.SBUnit);
        initialValues.put("SFUnit", dh.SFUnit);
        initialValues.put("TConvQty", dh.TConvQty);
        initialValues.put("TFConvQty", dh.TFConvQty);
        // Chooses update or insert for the same key. Either way the clear button shows and the
        // rate header follows EQty.
        Cursor plrs = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? And CompanyId=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
        if (plrs != null && plrs.getCount() > 0) {
            MRApplication.db.update("ItemDetailsCart", initialValues, "PartyID=? And CompanyId=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dh.ItemId), String.valueOf(dh.RefServerMId)});
            holder.btnClear.setVisibility(View.VISIBLE);
            if(dh.EQty>0) {
                holder.rateField.setVisibility(View.VISIBLE);
            }else{
                holder.rateField.setVisibility(View.GONE);
            }
                plrs.close();
        } else {
            if (plrs != null) {
                plrs.close();
            }
            MRApplication.db.insert("ItemDetailsCart", null, initialValues);
            holder.btnClear.setVisibility(View.VISIBLE);
            if(dh.EQty>0) {
                holder.rateField.setVisibility(View.VISIBLE);
            }else{
                holder.rateField.setVisibility(View.GONE);
            }
        }
        // Every save, including those from the dialog's Yes button, ends here.
        if (mListener != null) {
            mListener.onItemQtyEnetered(dh);
        }
    }

    /**
     * For "Simple" unit types, this converts the free quantity into main (FConvQty), alternate
     * (AFConvQty) and third (TFConvQty) units according to which unit SFUnit names. Each figure is
     * rounded to that unit's decimals, then FQtyString is rebuilt. FQty is set to EFQty for every
     * unit type.
     */
    private void updateEFQtyConversion(SItemListDataHolder sdh) {
        //Stores Qty
        if (sdh.UnitType.trim().equals("Simple")) {
            if (sdh.SFUnit.equalsIgnoreCase(sdh.Unit)) {
                // When free quantity is entered in the base unit, EFQty 3 with Conversion 12 and
                // Denom 1 gives FConvQty 3 and AFConvQty 36.
                sdh.FConvQty = dbUtils.roundValue(sdh.EFQty, sdh.MUNOD);
                sdh.AFConvQty = dbUtils.roundValue((sdh.EFQty * sdh.Conversion / sdh.Denom), sdh.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit(sdh);
            } else if (sdh.SFUnit.equalsIgnoreCase(sdh.SecondUnit)) {
                // When free quantity is entered in the second unit, EFQty 24 with Denom 1 and
                // Conversion 12 gives FConvQty 2 and AFConvQty 24.
                sdh.FConvQty = 0.0;
                // When Conversion is 0, FConvQty stays 0.
                if (sdh.Conversion > 0) {
                    sdh.FConvQty = dbUtils.roundValue((sdh.EFQty * sdh.Denom / sdh.Conversion), sdh.MUNOD);
                }
                sdh.AFConvQty = dbUtils.roundValue(sdh.EFQty, sdh.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit(sdh);

            } else if (sdh.SFUnit.equalsIgnoreCase(sdh.ThirdUnit)) {
                // When free quantity is entered in the third unit, TFConvQty takes EFQty. It then
                // converts to the unit TURelatedto names, and from there to the other unit. The
                // TConversion step yields 0 when TConversion is not positive.
                sdh.FConvQty = sdh.AFConvQty = 0.0;
                sdh.TFConvQty = dbUtils.roundValue((sdh.EFQty), sdh.TUNOD);
                if (sdh.TURelatedto.equals(sdh.FirstUnit)) {
                    sdh.FConvQty = sdh.TConversion > 0 ? dbUtils.roundValue((sdh.TFConvQty * sdh.TDenom / sdh.TConversion), sdh.MUNOD) : 0;
                    sdh.AFConvQty = dbUtils.roundValue((sdh.FConvQty * sdh.Conversion / sdh.Denom), sdh.ALTUNOD);
                } else {
                    sdh.AFConvQty = sdh.TConversion > 0 ? dbUtils.roundValue((sdh.TFConvQty * sdh.TDenom / sdh.TConversion), sdh.ALTUNOD) : 0.0;
                    sdh.FConvQty = sdh.Conversion > 0 ? dbUtils.roundValue((sdh.AFConvQty * sdh.Denom / sdh.Conversion), sdh.MUNOD) : 0.0;
                }
            }
            // FConvQty 2.0 and AFConvQty 24.0 give "2.0" + FirstUnit + "=24.0" + SecondUnit. The
            // alternate part is dropped when AFConvQty is not positive.
            sdh.FQtyString = sdh.FConvQty + sdh.FirstUnit + ((sdh.AFConvQty > 0) ? ("=" + sdh.AFConvQty + sdh.SecondUnit) : (""));
        }
        sdh.FQty = sdh.EFQty;
    }

    /**
     * Does the same for the main quantity, keyed on SBUnit, and rebuilds QtyString. Other unit
     * types leave ConvQty, AConvQty and TConvQty as the cursor supplied them, so saveQty takes Qty
     * from those stored values.
     */
    private void updateEQtyConversion(SItemListDataHolder sdh) {
        //Stores Qty
        if (sdh.UnitType.trim().equals("Simple")) {
            if (sdh.SBUnit.equalsIgnoreCase(sdh.Unit)) {
                // In the base unit, EQty 3 with Conversion 12 and Denom 1 gives ConvQty 3 and
                // AConvQty 36.
                sdh.ConvQty = dbUtils.roundValue(sdh.EQty, sdh.MUNOD);
                sdh.AConvQty = dbUtils.roundValue((sdh.EQty * sdh.Conversion / sdh.Denom), sdh.ALTUNOD);
                updateTQty_wr_MainUnit_AltUnit(sdh);
            } else if (sdh.SBUnit.equalsIgnoreCase(sdh.SecondUnit)) {
                sdh.ConvQty = 0.0;
                // In the second unit, EQty 24 with Denom 1 and Conversion 12 gives ConvQty 2 and
                // AConvQty 24. A Conversion that is not positive leaves ConvQty at 0.
                sdh.ConvQty = (sdh.Conversion > 0) ? dbUtils.roundValue((sdh.EQty * sdh.Denom / sdh.Conversion), sdh.MUNOD) : 0.0;
                sdh.AConvQty = dbUtils.roundValue(sdh.EQty, sdh.ALTUNOD);
                updateTQty_wr_MainUnit_AltUnit(sdh);
            } else if (sdh.SBUnit.equalsIgnoreCase(sdh.ThirdUnit)) {
                sdh.ConvQty = sdh.AConvQty = 0.0;
                // In the third unit related to FirstUnit, EQty 12 with TDenom 1 and TConversion 6
                // gives ConvQty 2; AConvQty follows from ConvQty through Conversion and Denom.
                sdh.TConvQty = dbUtils.roundValue((sdh.EQty), sdh.TUNOD);
                if (sdh.TURelatedto.equals(sdh.FirstUnit)) {
                    sdh.ConvQty = sdh.TConversion > 0 ? dbUtils.roundValue((sdh.TConvQty * sdh.TDenom / sdh.TConversion), sdh.MUNOD) : 0.0;
                    sdh.AConvQty = dbUtils.roundValue((sdh.ConvQty * sdh.Conversion / sdh.Denom), sdh.ALTUNOD);
                } else {
                    sdh.AConvQty = sdh.TConversion > 0 ? dbUtils.roundValue((sdh.TConvQty * sdh.TDenom / sdh.TConversion), sdh.ALTUNOD) : 0.0;
                    sdh.ConvQty = sdh.Conversion > 0 ? dbUtils.roundValue((sdh.AConvQty * sdh.Denom / sdh.Conversion), sdh.MUNOD) : 0.0;
                }
            }
            // Example: "3.0" + FirstUnit + "=36.0" + SecondUnit. The alternate part is omitted
            // when AConvQty is not positive.
            sdh.QtyString = sdh.ConvQty + sdh.FirstUnit + ((sdh.AConvQty > 0) ? ("=" + sdh.AConvQty + sdh.SecondUnit) : (""));
        }
    }

    /**
     * Derives the third-unit free quantity from the main figure when TURelatedto equals Unit, and
     * from the alternate figure otherwise. FConvQty 2 with TConversion 6 and TDenom 1 gives
     * TFConvQty 12.
     */
    private void updateTFQty_wr_MainUnit_AltUnit(SItemListDataHolder sdh) {
        if (sdh.ThirdUnit.trim().length() >= 0) {
            if (sdh.TURelatedto.equals(sdh.Unit)) {
                sdh.TFConvQty = dbUtils.roundValue(sdh.FConvQty * sdh.TConversion / sdh.TDenom, sdh.TUNOD);
            } else {
                sdh.TFConvQty = dbUtils.roundValue(sdh.AFConvQty * sdh.TConversion / sdh.TDenom, sdh.TUNOD);
            }
        }
    }

    /**
     * Derives the third-unit quantity the same way from ConvQty or AConvQty. ConvQty 3 with
     * TConversion 6 and TDenom 1 gives TConvQty 18, rounded to TUNOD.
     */
    private void updateTQty_wr_MainUnit_AltUnit(SItemListDataHolder sdh) {
        if (sdh.ThirdUnit.trim().length() >= 0) {
            if (sdh.TURelatedto.equals(sdh.Unit)) {
                sdh.TConvQty = dbUtils.roundValue(sdh.ConvQty * sdh.TConversion / sdh.TDenom, sdh.TUNOD);
            } else {
                sdh.TConvQty = dbUtils.roundValue(sdh.AConvQty * sdh.TConversion / sdh.TDenom, sdh.TUNOD);
            }
        }
    }

    /**
     * CursorAdapter.changeCursor closes the previous cursor. All rows are then rebound, which
     * rebuilds every holder from the new data.
     */
    public void changeCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor, which also closes the old one, without notifying RecyclerView. Visible
     * rows are not rebound until a later notify.
     */
    public void changeCursorOnly(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
    }

    /**
     * Every call site checks this for null, so running without a listener only skips the
     * callbacks.
     */
    public OnCartDetailsListner mListener;

    /**
     * The count comes from the CursorAdapter, which reports 0 when it has no cursor.
     */
    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    /**
     * Reads the holder that bindView stored under R.id.cartItems and forwards it as an
     * entered-quantity event.
     */
    @Override
    public void onClick(View v) {
        SItemListDataHolder dh = (SItemListDataHolder) v.getTag(R.id.cartItems);

        if (mListener != null) {
            mListener.onItemQtyEnetered(dh);
        }
    }

    /**
     * onItemQtyEnetered follows every saveQty and onClick. onUpdateTotal follows every removeItem.
     * onRemoveItem comes from the clear button.
     */
    public interface OnCartDetailsListner {
        void onItemQtyEnetered(SItemListDataHolder sdh);

        void onUpdateTotal();

        void onRemoveItem(SItemListDataHolder sdh);
    }


    public void setOnCartDetailsListner(OnCartDetailsListner mListener) {
        this.mListener = mListener;
    }

    /**
     * bindView reads the cursor's current row, so the shared cursor must be moved to this position
     * first; each bind moves it again.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Cursor cursor = mCursorAdapter.getCursor();
        cursor.moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    /**
     * Tags the view with its holder under R.id.holder, which bindView reads to reach the row's
     * fields.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        ViewHolder mHolder = new ViewHolder(v);
        v.setTag(R.id.holder, mHolder);
        return mHolder;
    }

    /**
     * Holds the row's views, plus the watchers and drawable listeners of its current binding, so
     * the next bind can detach them before attaching new ones.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNo;
        TextView tvDisplayName;
        View btnClear;
        TextView tvBalanceStock;
        EditText etQty;
        EditText etFQty;
        EditText etRate;
        EditText etDisc;
        TextView tvItemAlias;
        TextView tvItemCode;
        TextView tvTotal;
        TextView tvRate;
        TextView tvUnit;
        View vwDiscField;

        DrawableClickListener.RightDrawableClickListener rightClick;
        DrawableClickListener.LeftDrawableClickListener leftClick;

        View.OnFocusChangeListener mRateFocus;

        /**
         * mTextWatcher serves the main quantity, mTextWatcher1 the rate, mTextWatcher2 the
         * discount and mTextWatcher3 the free quantity.
         */
        TextWatcher mTextWatcher;

        TextWatcher mTextWatcher1;

        TextWatcher mTextWatcher2;

        TextWatcher mTextWatcher3;

        /**
         * Looked up by R.id.header. It is shown only while the main quantity is positive.
         */
        View rateField;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            tvDisplayName = itemView.findViewById(R.id.tvIName);
            tvBalanceStock = itemView.findViewById(R.id.tvClStk);
            etQty = itemView.findViewById(R.id.tvItemQty);
            etFQty = itemView.findViewById(R.id.tvItemFQty);
            etRate = itemView.findViewById(R.id.tvItemRate);
            etDisc = itemView.findViewById(R.id.tvItemDiscount);
            tvTotal = itemView.findViewById(R.id.tvAmount);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvUnit = itemView.findViewById(R.id.tvUnit);
            btnClear = itemView.findViewById(R.id.clear);

            rateField = itemView.findViewById(R.id.header);

            vwDiscField = itemView.findViewById(R.id.vwDiscField);
            tvItemAlias = itemView.findViewById(R.id.itemAlias);
            tvItemCode = itemView.findViewById(R.id.itemCode);
            // The layout choice runs once per holder from the static settings. The free-quantity
            // field shows only when permissions.freeQty is 1 and this is not a sales return;
            // otherwise it is hidden and the quantity field uses the full-width background.
            if (permissions.freeQty == 1 && !(transaction.equals("SALESRETURN"))) {
                etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.edittext_round));
                etFQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.edittext_round1));
            } else {
                etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.edittext_round_full));
                etFQty.setVisibility(View.GONE);
            }

            // HDSC set to 1 hides the discount area, and HCSK set to 1 hides the closing-stock
            // line. Any other value shows them.
            if (userSettings.HDSC == 1) {
                vwDiscField.setVisibility(View.GONE);
            } else {
                vwDiscField.setVisibility(View.VISIBLE);
            }

            if (userSettings.HCSK == 1) {
                tvBalanceStock.setVisibility(View.GONE);
            } else {
                tvBalanceStock.setVisibility(View.VISIBLE);
            }
            // Sets the initial alias and code visibility. bindView narrows it per row, hiding each
            // line when the value is blank.
            if(showAlias){
                tvItemAlias.setVisibility(View.VISIBLE);
            }else{
                tvItemAlias.setVisibility(View.GONE);
            }
            if(showCode){
                tvItemCode.setVisibility(View.VISIBLE);
            }else{
                tvItemCode.setVisibility(View.GONE);
            }

        }

    }
}
