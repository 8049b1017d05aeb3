/*
 * Runs the quantity entry screen for one item of a sales-type voucher, where billed and free
 * quantities can be typed directly or derived from X-field inputs (a quantity times a count) and
 * each entry is stored as a row of ExtraQtyFieldsCart for the party LID and item. Text watchers
 * and spinner callbacks feed every change through unit conversion (updateEQtyConversion,
 * updateEFQtyConversion), price or history lookup, a stock check, and finally updateToal, which
 * recomputes discount, taxes and the displayed total. The SItemListDataHolder held in data, with
 * dataSr pointing at the same object, is the shared working state that most steps read and write.
 * Saving goes through AddListItem's stock and minimum-rate checks into saveQty, which writes the
 * row and restarts this screen with a cleared entry. The list below the form is loaded in
 * onResume, after Clear and after removals, and a picked row is loaded back into the form for
 * editing.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListXFiledConsolidatedRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.LinkedHashMap;

/**
 * The screen is its own click, spinner, editor-action and focus listener, so each callback
 * dispatches on the view or spinner id; onItemClick and onRemoved come from the adapter of stored
 * rows.
 */
public class UpdateItemXFieldDialogForConsolidatedEntryActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SalesItemListXFiledConsolidatedRecycleAdapter.OnItemDetailsListner,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Default voucher type, replaced in onCreate by the FROM extra. Stock checks compare it with
     * SALES and SALEORDER, while discount lookups and the free-quantity block treat SALESRETURN
     * differently.
     */
    private String transaction = "SALES";

    /**
     * Party key from the LID extra; it scopes ExtraQtyFieldsCart rows through their LID column,
     * ItemDetailsCart rows through PartyID, price history, and scheme lookups. It defaults to 0
     * when the extra is missing.
     */
    private int LID;
    private TextView tvDisplayName, tvBalanceStock, tvTotal, tvQtyString, tvFQtyString;
    private ImageView ivItemImage;
    private View btnCancel, btnSave;
    private View btnSubmit, btnClear;
    private View FQtyField;
    private View rateField, vwDiscount;

    private TextView tvUnit;
    private EditText etQty, etFQty, etRate, etDisc, etXQty, etXCount, etXFQty, etXFCount;
    private TextInputLayout XQtyField, XCountField, XFQtyField, XFCountField;
    private View XField, FXField;
    private Spinner spUnit, spUnit2, spUnit3;
    private TextView tvminRate;
    private TextView tvItemAlias, tvItemCode, lblCross, lblFCross;
    /**
     * SelectedUnit is the billed-quantity unit, mirrored into data.SBUnit. SelectedUnit2 is the
     * free-quantity unit, mirrored into data.SFUnit. SelectedUnit3 is the rate unit, and
     * updateToal uses it to choose which converted quantity is multiplied by the rate.
     */
    private String SelectedUnit = "", SelectedUnit2 = "", SelectedUnit3 = "";

    private String priceList;
    private String taxType;
    private boolean ledgerIntraSate, ledgerisRegular;
    /**
     * A LinkedHashMap keeps insertion order, so the tax panel lists TOTAL first and then the tax
     * rows in the order setEmptyLedgers or updateSubTotalLedger add them.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private LayoutInflater minFlater;
    private LinearLayout llTaxField;
    /**
     * Decimal places for money. Every roundValue on amounts and every %.Nf format in this screen
     * uses this value.
     */
    private int currencyNOD;
    /**
     * The entry being edited. onCreate, resetDataEntries and onItemClick make dataSr refer to the
     * same object as data, so a write through either name is seen through both.
     */
    private SItemListDataHolder data, dataSr;
    private final boolean isFreeItemScheme = false;
    /**
     * Subtracted from closing stock in each stock check. The first is used against first-unit
     * stock and the second against second-unit stock.
     */
    private double schemeConvQty = 0, schemeAConvQty = 0;
    /**
     * Both are set true in onCreate. The first selection event of spUnit and spUnit3, which a
     * Spinner delivers after its adapter and selection are set, then only clears the flag instead
     * of running a price lookup that would overwrite the rate.
     */
    private boolean initFlag, initFlagRate;
    private RecyclerView lvItems;
    /**
     * Kept in a field because invoiceItemList hands it to a Runnable posted to the list, and that
     * Runnable runs after the method has returned.
     */
    private Cursor c;
    private UserMenuSettings userPermissions;
    private ApplicationPermissions permissions;
    private SalesItemListXFiledConsolidatedRecycleAdapter adapter;
    /**
     * Parsed X-field inputs, refreshed by updateBillQty, updateFreeQty and saveQty. A blank field,
     * "0" or "." is read as 0.
     */
    private double xQty = 0, xCount = 0, xfQty = 0, xfCount = 0;//Entered Qty
    /**
     * Read once in onCreate. It is the unit label in the saved XField text when the item has no
     * X-field setup of its own.
     */
    private String XUnit = "";
    private boolean UPDATESTATUS = false;

    /**
     * Acts only while etQty has focus, so the values updateBillQty writes into etQty are not
     * handled twice; that path calls QtyEntryManagement itself. Typing here clears both X inputs,
     * and their watchers then skip their work because etQty still holds focus.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (etQty.hasFocus()) {
                String Qty = s.toString().trim();
                etXQty.setText("");
                etXCount.setText("");
                QtyEntryManagement(Qty);
            }
        }
    };

    /**
     * Reacts only to typing in etFQty. updateFreeQty calls FreeQtyEntryManagement directly when it
     * fills the field programmatically.
     */
    TextWatcher mTextWatcher3 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (etFQty.hasFocus()) {
                String Qty = s.toString().trim();
                FreeQtyEntryManagement(Qty);
            }
        }
    };

    /**
     * A rate that is not blank, "." or "0" is stored in data.ERate. The quantity is then re-read
     * from etQty and reconverted before updateToal. Any other text zeroes ERate and Rate first.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (etRate.hasFocus()) {
                String Rate = s.toString().trim();

                if (Rate.length() > 0 && !Rate.equals(".") && !Rate.equals("0")) {
                    data.ERate = Double.parseDouble(Rate.trim());
                    double EQty = 0;
                    if (etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString()
                            .trim().equals("0") && !etQty.getText().toString().trim().equals(".")) {
                        EQty = Double.parseDouble(etQty.getText().toString().trim());
                    }

                    data.EQty = EQty;
                    updateEQtyConversion();

                    // The rate is parsed again from the same field after the conversion. Both
                    // branches below call updateToal, so the total refreshes even before a
                    // quantity is entered.
                    double Rate2 = 0;
                    if (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString()
                            .trim().equals("0") && !etRate.getText().toString().trim().equals(".")) {
                        Rate2 = Double.parseDouble(etRate.getText().toString().trim());
                    }
                    data.ERate = Rate2;

                    /***Calculate total Amount***/
                    if (EQty > 0) {
                        updateToal();
                    } else {
                        updateToal();
                    }
                } else {
                    data.ERate = 0;
                    data.Rate = 0;
                    updateToal();
                }
            }
        }
    };

    /**
     * Follows the same pattern as the rate watcher. A value goes into data.EDisc and the total is
     * recomputed; clearing the field zeroes EDisc, Disc and DiscAmt before updateToal.
     */
    TextWatcher mTextWatcher2 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (etDisc.hasFocus()) {
                String disc = s.toString().trim();
                if (disc.length() > 0 && !disc.equals(".") && !disc.equals("0")) {
                    data.EDisc = Double.parseDouble(disc);
                    double EQty = 0;
                    if (etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString()
                            .trim().equals("0") && !etQty.getText().toString().trim().equals(".")) {
                        EQty = Double.parseDouble(etQty.getText().toString().trim());
                    }
                    data.EQty = EQty;

                    updateEQtyConversion();

                    /***Calculate total Amount***/
                    if (EQty > 0 && data.Rate > 0) {
                        updateToal();
                    } else {
                        updateToal();
                    }
                } else {
                    data.EDisc = 0;
                    data.Disc = 0;
                    data.DiscAmt = 0;
                    updateToal();
                }
            }
        }
    };


    /**
     * Each change to the X quantity or X count recomputes the billed quantity from both fields.
     * Neither watcher checks focus, so programmatic setText calls on the X fields also recompute
     * the quantity, unless etQty holds focus.
     */
    TextWatcher mTextWatcher4 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            updateBillQty();
        }
    };
    TextWatcher mTextWatcher5 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            updateBillQty();
        }
    };


    /*************** Free Qty ********/
    TextWatcher mTextWatcher6 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Free-quantity counterpart of the X pair above: each change recomputes the free quantity
        // from the free X quantity and count.
        public void afterTextChanged(Editable s) {
            updateFreeQty();
        }
    };
    TextWatcher mTextWatcher7 = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            updateFreeQty();
        }
    };

    /**
     * Validates the entry, then saves it. A billed or free quantity must be positive. When
     * negative stock is not allowed for this voucher type, billed plus free quantity must fit the
     * available stock or be confirmed. When ZRI is 1, the rate must reach the minimum rate. Only
     * then does saveQty run.
     */
    private void AddListItem() {

        if (data.EQty <= 0 && data.EFQty <= 0) {
            Utils.showToast("Enter Quantity", 1);
            return;
        }
        /*Stock Deduction if -Ve qty not allowed*/
        if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {

            // Both sides are compared in one unit. With more than one unit, Denom > Conversion
            // selects first-unit figures (ConvQty, ClosingStock) and anything else selects
            // second-unit figures. Example: with Conversion 12 and Denom 1, 2 first units plus no
            // free quantity is compared as AConvQty 24 against AClosingStock.
            double totalQty = 0, availableStock = 0;
            if (data.ArrayOfUnits.size() > 1) {
                totalQty = data.Denom > data.Conversion ? data.ConvQty + data.FConvQty : data.AConvQty + data.AFConvQty;
            } else {
                totalQty = data.EQty + data.EFQty;
            }

            if (data.ArrayOfUnits.size() > 1) {
                availableStock = data.Denom > data.Conversion ? data.ClosingStock - schemeConvQty : data.AClosingStock - schemeAConvQty;
            } else {
                availableStock = data.ClosingStock - schemeConvQty;
            }

            if (BaseActivity.dbUtils.hasXQtyEntry()) {
                // In X-quantity mode, the quantity in ExtraQtyFieldsCart rows of this party and
                // item other than this entry (_id != XID) is also taken off. An aggregate without
                // GROUP BY always yields one row; when nothing matches, the sums are NULL and read
                // as 0. Column 2, the second-unit sum, is used when availableStock above is in the
                // second unit.
                Cursor cursor = BaseActivity.db.rawQuery("Select  ItemID,SUM(ConvQty),SUM(AConvQty) from ExtraQtyFieldsCart WHERE _id!=? AND LID=? AND CompanyId=? AND ItemId=?", new String[]{String.valueOf(data.XID), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToPosition(0);
                        double ConvQty = cursor.getDouble(1);
                        if (data.ArrayOfUnits.size() > 1 && !(data.Denom > data.Conversion)) {
                            ConvQty = cursor.getDouble(2);
                        }
                        availableStock = availableStock - ConvQty;
                    }
                    cursor.close();
                }
            }

            // Within stock nothing is done here, and control falls through to the minimum-rate
            // check.
            if (totalQty <= availableStock) {

            } else {
                // && binds tighter than ||, so the SOL/LSH clause qualifies only the SALEORDER
                // half. For SALES this test repeats the outer one and is true here, so a SALES
                // entry over stock stops with the toast. Only a SALEORDER with both SOL and LSH
                // non-zero reaches the confirmation.
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                        && (permissions.SOL == 0 || userPermissions.LSH == 0)) {
                    Utils.showToast("Insufficient Stock", 1);
                    return;
                }

                // show() does not wait for an answer, so this method returns once the dialog is
                // shown, unless negative stock was already accepted. Yes sets STKNegPermission on
                // data and runs AddListItem again to reach the rate check and saveQty.
                if (!data.STKNegPermission.equals("Yes")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemXFieldDialogForConsolidatedEntryActivity.this);
                    // The message shows first-unit ClosingStock and data.Unit even when the
                    // comparison above used second-unit figures.
                    builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\n" + "Do you want to add Item with NEGATIVE stock?");
                    builder.setTitle("Warning");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            data.STKNegPermission = "Yes";
                            AddListItem();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                    return;
                }
            }
        }

        // minRate is held per first unit and is converted when the rate unit is the second unit.
        // Example: minRate 120, Denom 1, Conversion 12 gives 10. With inclusive rates the entered
        // ERate is compared; otherwise Rate is compared, which updateToal sets equal to ERate in
        // that mode.
        if (BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
            double minRate = data.minRate;
            if (data.RateUnit.equalsIgnoreCase(data.SecondUnit)) {
                minRate = BaseActivity.dbUtils.roundValue((data.minRate * data.Denom) / data.Conversion, currencyNOD);
            }

            if (userPermissions.ZRI == 1) {
                if (data.ERate >= minRate) {
                } else {
                    Utils.showToast("Rate Should be min . " + minRate, 1);
                    return;
                }
            }

        } else {

            double minRate = data.minRate;
            if (data.RateUnit.equalsIgnoreCase(data.SecondUnit)) {
                minRate = BaseActivity.dbUtils.roundValue((data.minRate * data.Denom) / data.Conversion, currencyNOD);
            }

            if (userPermissions.ZRI == 1) {
                if (data.Rate >= minRate) {
                } else {
                    Utils.showToast("Rate Should be min . " + minRate, 1);
                    return;
                }
            }
        }
        // Reached only when every check passed or negative stock was already accepted.
        saveQty();
    }

    /***************Free Qty Entry Management****************/
    private void FreeQtyEntryManagement(String Qty) {
        // Stores and converts a new free quantity, then repeats the stock check on billed plus
        // free quantity. Unlike the billed path, the confirmation is shown even when
        // STKNegPermission is already Yes, and Yes here only records the answer without
        // recomputing the total. Blank, "." or "0" clears every free-quantity field and recomputes
        // the total.
        if (Qty.length() > 0 && !Qty.equals(".") && !Qty.equals("0")) {
            data.EFQty = Double.parseDouble(Qty);
            updateEFQtyConversion();
            if (data.EFQty > 0) {
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {
                    double totalQty = 0, availableStock = 0;
                    if (data.ArrayOfUnits.size() > 1) {
                        totalQty = data.Denom > data.Conversion ? data.ConvQty + data.FConvQty : data.AConvQty + data.AFConvQty;
                    } else {
                        totalQty = data.EQty + data.EFQty;
                    }

                    if (data.ArrayOfUnits.size() > 1) {
                        availableStock = data.Denom > data.Conversion ? data.ClosingStock - schemeConvQty : data.AClosingStock - schemeAConvQty;
                    } else {
                        availableStock = data.ClosingStock - schemeConvQty;
                    }

                    if (totalQty <= availableStock) {
                        updateToal();
                    } else {
                        // Same precedence as in AddListItem. A SALES entry over stock clears the
                        // free quantity and stops here, while a SALEORDER does so only when SOL or
                        // LSH is 0.
                        if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                                && (permissions.SOL == 0 || userPermissions.LSH == 0)) {
                            etFQty.setText("");
                            data.EFQty = 0.0;
                            data.FQty = 0.0;
                            data.FConvQty = 0.0;
                            data.AFConvQty = 0.0;
                            data.FQtyString = "";
                            tvFQtyString.setText("");

                            Utils.showToast("Insufficient Stock", 1);
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemXFieldDialogForConsolidatedEntryActivity.this);
                        builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\n" + "Do you want to add Item with NEGATIVE stock?");
                        builder.setTitle("Warning");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                data.STKNegPermission = "Yes";
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                etFQty.setText("");
                                data.EFQty = 0.0;
                                data.FQty = 0.0;
                                data.FConvQty = 0.0;
                                data.AFConvQty = 0.0;
                                data.FQtyString = "";
                                tvFQtyString.setText("");
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                } else {
                    updateToal();
                }
            } else {
                updateToal();
            }

        } else {
            data.EFQty = 0.0;
            data.FQty = 0.0;
            data.FConvQty = 0.0;
            data.AFConvQty = 0.0;
            data.FQtyString = "";
            tvFQtyString.setText("");
            updateToal();
        }

    }

    /**
     * Handles a new billed quantity for the quantity watcher, updateBillQty and quick entry. It
     * stores and converts the quantity, reloads rate and discount through priceListDetails, reads
     * rate, discount and free quantity back from their fields, then runs the stock check before
     * updateToal.
     */
    private void QtyEntryManagement(String Qty) {
        // updateBillQty passes String.valueOf(0.0), which is "0.0" and passes this test. It parses
        // to 0, so after the price lookup only updateToal runs, skipping the reset branch that
        // clears rate, discount and STKNegPermission.
        if (Qty.length() > 0 && !Qty.equals(".") && !Qty.equals("0")) {
            /**Stock Availability**/
            data.EQty = Double.parseDouble(Qty);
            updateEQtyConversion();

            // priceListDetails can rewrite etRate and etDisc, so their values are read back below
            // instead of kept from before the lookup.
            priceListDetails();
            double Rate2 = 0, EDisc = 0, EFQty = 0;
            if (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString()
                    .trim().equals("0") && !etRate.getText().toString().trim().equals(".")) {
                Rate2 = Double.parseDouble(etRate.getText().toString().trim());
            }
            data.ERate = Rate2;

            if (etDisc.getText().toString().trim().length() > 0 && !etDisc.getText().toString()
                    .trim().equals("0") && !etDisc.getText().toString().trim().equals(".")) {
                EDisc = Double.parseDouble(etDisc.getText().toString().trim());
            }
            data.EDisc = EDisc;

            if (etFQty.getText().toString().trim().length() > 0 && !etFQty.getText().toString()
                    .trim().equals("0") && !etFQty.getText().toString().trim().equals(".")) {
                EFQty = Double.parseDouble(etFQty.getText().toString().trim());
            }
            data.EFQty = EFQty;
            updateEFQtyConversion();

            if (data.EQty > 0) {
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {
                    double totalQty = 0, availableStock = 0;
                    if (data.ArrayOfUnits.size() > 1) {
                        totalQty = data.Denom > data.Conversion ? data.ConvQty + data.FConvQty : data.AConvQty + data.AFConvQty;
                    } else {
                        totalQty = data.EQty + data.EFQty;
                    }

                    if (data.ArrayOfUnits.size() > 1) {
                        availableStock = data.Denom > data.Conversion ? data.ClosingStock - schemeConvQty : data.AClosingStock - schemeAConvQty;
                    } else {
                        availableStock = data.ClosingStock - schemeConvQty;
                    }

                    if (totalQty <= availableStock) {
                        updateToal();
                    } else {
                        // As in AddListItem, a SALES entry over stock resets the whole entry here.
                        // A SALEORDER is reset only when SOL or LSH is 0.
                        if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                                && (permissions.SOL == 0 || userPermissions.LSH == 0)) {
                            etQty.setText("");

                            data.EQty = 0.0;
                            data.Qty = 0.0;

                            data.ERate = 0.0;
                            data.Rate = 0.0;

                            data.EDisc = 0.0;
                            data.Disc = 0.0;
                            etRate.setText("");
                            etDisc.setText("");
                            data.STKNegPermission = "No";
                            data.ConvQty = 0.0;
                            data.AConvQty = 0.0;
                            data.QtyString = "";
                            tvQtyString.setText("");
                            Utils.showToast("Insufficient Stock", 1);
                            return;
                        }

                        // Once negative stock has been accepted for this entry, later quantity
                        // edits skip the question.
                        if (data.STKNegPermission.equals("Yes")) {
                            updateToal();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemXFieldDialogForConsolidatedEntryActivity.this);
                            builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\n" + "Do you want to add Item with NEGATIVE stock?");
                            builder.setTitle("Warning");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    data.STKNegPermission = "Yes";
                                    updateToal();
                                }
                            });
                            // No undoes the entry the same way as the insufficient-stock branch
                            // above.
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    etQty.setText("");
                                    data.EQty = 0.0;
                                    data.Qty = 0.0;

                                    data.ERate = 0.0;
                                    data.Rate = 0.0;

                                    data.EDisc = 0.0;
                                    data.Disc = 0.0;
                                    etRate.setText("");
                                    etDisc.setText("");

                                    data.STKNegPermission = "No";
                                    data.ConvQty = 0.0;
                                    data.AConvQty = 0.0;
                                    data.QtyString = "";
                                    tvQtyString.setText("");
                                    dialog.dismiss();
                                }
                            });
                            builder.create();
                            builder.show();
                        }
                    }
                } else {
                    updateToal();
                }
            } else {
                updateToal();
            }

        } else {
            // Rate, discount and the negative-stock answer are cleared along with the quantity, so
            // the next quantity starts a fresh lookup and check.
            data.EQty = 0.0;
            data.Qty = 0.0;

            data.ERate = 0.0;
            data.Rate = 0.0;

            data.EDisc = 0.0;
            data.Disc = 0.0;
            etRate.setText("");
            etDisc.setText("");

            data.STKNegPermission = "No";
            data.ConvQty = 0.0;
            data.AConvQty = 0.0;
            data.QtyString = "";
            tvQtyString.setText("");
            updateToal();
        }
    }

    /**
     * Loads the stored cart rows for this party and item into the list. hasXQtyEntry chooses the
     * source. ExtraQtyFieldsCart is matched on LID and supplies its own X columns, with _id as
     * XID. ItemDetailsCart is matched on PartyID and gets constant X columns, so the adapter
     * always receives the same column set.
     */
    private void invoiceItemList() {
        String STKNegPermission = ",'No' as STKNegPermission,0 as noSTKStatus", tbName = "ExtraQtyFieldsCart", selelction = "ic.LID=? ", ServerMId = "0 as ServerMId", Unit = "ifnull(ic.BUnit,im.Unit) Unit", xField = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ", xfField = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        String RateValue = "ifnull(Rate,0)", TAmt = "ifnull(TotalAMT,0)";

        if (!BaseActivity.dbUtils.hasXQtyEntry()) {
            STKNegPermission = ",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
            tbName = "ItemDetailsCart";
            selelction = "ic.PartyID=? ";
            ServerMId = "ifnull(ic.ServerMId,0) as ServerMId";
            Unit = "ifnull(ic.Unit,im.Unit) Unit";
            xField = "0 as XID,'' as XField,0 as XQty,0 as XCount ";
            xfField = "'' as XFField,0 as XFQty,0 as XFCount ";
        }

        // With inclusive-rate listing, the rows show the entered rate and a tax-inclusive total.
        // Example: TotalAMT 100 with IGST 18 and no CESS or KFC shows 118. The tiny constant lifts
        // values that floating point stores just below a rounding midpoint.
        if (BaseActivity.dbUtils.isEListWithIncRate() && BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
            RateValue = "ifnull(ERate,0)";
            TAmt = "Round(ifnull(TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
        } else {
            RateValue = "ifnull(Rate,0)";
            TAmt = "ifnull(TotalAMT,0)";
        }

        String s1;

        // minRateBlock is the item id when the minimum rate (LocalLed) exceeds the entered rate on
        // a row with quantity, and 0 otherwise; the ORDER BY lists such rows first. The sdc
        // subquery sums SchemeDetailsCart quantities and is joined on company and item only.
        s1 = "SELECT ic.ItemID as _id,"
                + "ic.ItemID as ItemID,"
                + "im.ItemName,"
                + "im.Unit,"
                + "HSN,"
                + "IGST,"
                + "SGST,"
                + "CGST,"
                + "CESS,"
                + "KFC,"
                + "ifnull(ic.EQty,0) EQty,"
                + "ifnull(ERate,0) ERate,"
                + Unit + ","
                + RateValue + " Rate,"
                + "ifnull(ic.Qty,0) Qty,"
                + "ifnull(ism.CLQty,0) CLQty,"
                + "ifnull(ic.EDisc,0) EDisc,"
                + "ifnull(ic.DiscType,'" + BaseActivity.dbUtils.getItemWiseDiscount() + "') DiscType,"
                + "ifnull(ic.Disc,0) Disc,"
                + TAmt + " TotalAMT,"
                + "ifnull(EFQty,0) EFQty,"
                + "ifnull(FQty,0) FQty,"
                + "ifnull(ic.DiscAmt,0) DiscAmt"
                + STKNegPermission + ","
                + "ifnull(im.LocalLed,0) as minRate,"
                + "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,"
                + "im.SalesRate,"
                + ServerMId + ","
                + "im.UnitType,"
                + "im.FirstUnit,"
                + "im.SecondUnit,"
                + "im.Conversion,"
                + "im.Denom,"
                + "ifnull(im.MUNOD,3) as MUNOD,"
                + "ifnull(im.ALTUNOD,3) as ALTUNOD,"
                + "ic.IPLUnit as ipUnit,"
                + "ifnull(ic.ConvQty,0) as ConvQty,"
                + "ifnull(ic.FConvQty,0) as FConvQty,"
                + "ifnull(ic.QtyString,'') as QtyString,"
                + "ifnull(ic.FQtyString,'') as FQtyString,"
                + "ifnull(ic.FUnit,'') as FUnit,"
                + "ifnull(im.SRUnit,im.Unit) SRUnit,"
                + "ifnull(im.MRUnit,im.Unit) as MRUnit,"
                + "ifnull(ic.AConvQty,0) as AConvQty,"
                + "ifnull(ic.AFConvQty,0) as AFConvQty,"
                + "ifnull(ic.RateUnit,'') as RateUnit,"
                + "ifnull(ism.ACLQty,0) as ACLQty1,"
                + "ifnull(sdc.sEQty,0) SEQty,"
                + "ifnull(sdc.sQty,0) SQty,"
                + "ifnull(sdc.sConvQty,0) as SConvQty,"
                + "ifnull(sdc.sAConvQty,0) as SAConvQty,"
                + xField + ","
                + "ifnull(ic.SBUnit,im.Unit) as SBUnit,"
                + "ifnull(ic.SFUnit,im.Unit) as SFUnit,"
                + "ifnull(im.TUnit,'') as ThirdUnit,"
                + "ifnull(im.TUNOD,0) as TUNOD,"
                + "ifnull(TURelatedto,im.Unit) as TURelatedto,"
                + "ifnull(im.TConversion,0) as TConversion,"
                + "ifnull(im.TDenom,1) as TDenom,"
                + "ifnull(ic.TConvQty,0) as TConvQty,"
                + "ifnull(ic.TFConvQty,0) as TFConvQty,"
                + "ifnull(im.Excise,0) as Excise,"
                + "ifnull(XFieldApplicable,'No') as XFieldApplicable,"
                + "ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,"
                + "ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,"
                + "ifnull(XFieldMUValue,0) as XFieldMUValue,"
                + "ifnull(XFieldConversion,1) as XFieldConversion,"
                + "ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,"
                + "ifnull(XFieldWidth,1.0) as XFieldWidth,"
                + "ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas" + ","
                + "ifnull(im.LocalName,'') as LocalName,"
                + xfField
                + "FROM " + tbName + " ic "
                + "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
                + "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
                + "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID "
                + "WHERE  " + selelction
                + " AND ic.CompanyID=? and ic.ItemId=? Order by minRateBlock desc";

        // Placeholders bind in text order. The godown condition sits in the ItemMasterStock join
        // before the WHERE, so it comes first, followed by LID or PartyID, company and item.
        c = BaseActivity.db.rawQuery(s1, new String[]{
                BaseActivity.dbUtils.getGodown(),
                String.valueOf(LID),
                BaseActivity.dbUtils.getCompanyId(),
                String.valueOf(data.ItemId)
        });
        // The first load creates and attaches the adapter. Later loads post the cursor swap to the
        // list's message queue, which is why the cursor is held in c.
        if (adapter == null) {
            adapter = new SalesItemListXFiledConsolidatedRecycleAdapter(this, c, "SALES");
            adapter.setOnItemDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(c);
                    lvItems.invalidate();
                }
            });
        }
    }

    /**
     * Fills rate and discount for the current unit. When LBR is 0 the price list is used.
     * Otherwise the last rate and discount entered for this party and item in the selected unit
     * come from sales or sales-order history, falling back to the price list when no row exists,
     * and the total is then recomputed.
     */
    private void priceListDetails() {
        /***** Display Last Rate & last Disc********/
        if (permissions.LBR == 0) {
            pricelistPrice();
        } else {
            String tblMaster = "SalesMaster", tblDetails = "SalesDetails";
            if (transaction.equals("SALEORDER")) {
                tblMaster = "SalesOrderMaster";
                tblDetails = "SalesOrderDetails";
            }
            // With a single MAX aggregate, SQLite takes the other bare columns from the row that
            // holds MAX(MID), so Rate and Discount come from the latest voucher in each company
            // and item group.
            Cursor c1 = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID"
                    + ",sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.RateUnit,sd.Unit "
                    + " from " + tblDetails + " sd "
                    + " LEFT JOIN " + tblMaster + " sm "
                    + "On sd.MID=sm._id and sd.CompanyId=sm.CompanyId"
                    + " Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE Group By sd.CompanyId,sd.ItemID", new String[]{
                    String.valueOf(LID),
                    MRApplication.dbUtils.getCompanyId(),
                    String.valueOf(data.ItemId),
                    data.SelectedUnit
            });
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    c1.moveToPosition(0);
                    // Column 6 is the row's RateUnit. Rate and discount are applied only when it
                    // matches the rate spinner's unit; otherwise both fields are cleared.
                    String Unit = c1.getString(6).trim();
                    if (SelectedUnit3.equalsIgnoreCase(Unit)) {
                        if (c1.getDouble(3) > 0) {
                            // The rate falls back in order: last entered rate, then item
                            // SalesRate, then the current ERate, then an empty field.
                            etRate.setText(c1.getDouble(3) > 0 ? String.format(MRApplication.decimal.format(c1.getDouble(3))) : (data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : (data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "")));
                            data.ERate = c1.getDouble(3) > 0 ? c1.getDouble(3) : (data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0));
                        } else {
                            etRate.setText(data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : (data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : ""));
                            data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                        }

                        // The history discount is applied only when no discount is entered and the
                        // party-item last-discount setting is off or this is a sales return.
                        if (data.EDisc > 0 || (BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN"))) {
                        } else {
                            etDisc.setText(c1.getDouble(4) > 0 ? String.format(MRApplication.decimal.format(c1.getDouble(4))) : (data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : ""));
                            data.EDisc = c1.getDouble(4) > 0 ? c1.getDouble(4) : (data.EDisc > 0 ? data.EDisc : 0);
                        }
                    } else {
                        etRate.setText("");
                        etDisc.setText("");
                    }
                    c1.close();
                } else {
                    c1.close();
                    pricelistPrice();
                }
            } else {
                pricelistPrice();
            }

            updateToal();

        }

    }

    /**
     * Sets the rate, and possibly the discount, from the price-list slab matching the quantity in
     * the price unit. It falls back to SalesRate when there is no price list or no slab matches,
     * then syncs the rate spinner.
     */
    private void pricelistPrice() {

        // An ipUnit that is none of the item's three units is replaced by the selected billed
        // unit, and RateUnit takes the same value.
        if (data.ipUnit.equalsIgnoreCase(data.FirstUnit)
                || data.ipUnit.equalsIgnoreCase(data.SecondUnit)
                || data.ipUnit.equalsIgnoreCase(data.ThirdUnit)) {

        } else {
            data.RateUnit = data.ipUnit = data.SelectedUnit;
        }

        // Qty becomes the converted quantity in ipUnit, which is the figure the price slabs below
        // are matched against.
        if (data.ipUnit.equalsIgnoreCase(data.FirstUnit)) {
            data.Qty = data.ConvQty;
            data.SelectedUnit = data.FirstUnit;
        } else if (data.ipUnit.equalsIgnoreCase(data.SecondUnit)) {
            data.Qty = data.AConvQty;
            data.SelectedUnit = data.SecondUnit;
        } else if (data.ipUnit.equalsIgnoreCase(data.ThirdUnit)) {
            data.Qty = data.TConvQty;
            data.SelectedUnit = data.ThirdUnit;
        }
        // RateUnit then follows the rate spinner; a matching price-list row overrides it with its
        // own Unit.
        data.RateUnit = SelectedUnit3;

        // When no discount is entered and the last-discount setting applies outside sales returns,
        // the discount previously entered for this party and item is loaded before the price-list
        // lookup.
        if (priceList.length() > 0) {
            if (!(data.EDisc > 0) && BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {
                double discount = MRApplication.dbUtils.getEnteredDiscount(data.ItemId, LID, transaction);
                data.EDisc = discount;
                etDisc.setText(discount > 0 ? String.format(MRApplication.decimal.format(discount)) : "");
            }
            // Slabs are half-open, FromQty <= Qty < ToQty, with 0 on either side meaning no bound.
            // Example: Qty 10 matches a 5-to-20 slab but not a 1-to-10 slab. When several rows
            // match, the first one returned is used.
            Cursor c1 = MRApplication.db.rawQuery("SELECT Rate,Discount,Unit from ItemPrice"
                            + " WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=? "
                            + " And (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                    new String[]{
                            MRApplication.dbUtils.getCompanyId(),
                            priceList,
                            String.valueOf(data.ItemId),
                            String.valueOf(data.Qty),
                            String.valueOf(data.Qty)
                    });
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    c1.moveToPosition(0);
                    data.RateUnit = c1.getString(2).trim();
                    data.ERate = c1.getDouble(0) > 0 ? c1.getDouble(0) : (data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0));
                    etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                    // The price-list discount replaces the entered one only when the last-discount
                    // setting is off or this is a sales return, the mirror of the check above.
                    if (!BaseActivity.dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")) {
                        data.EDisc = c1.getDouble(1) > 0 ? c1.getDouble(1) : 0;
                        etDisc.setText(data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
                    }
                } else {
                    data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                    etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                }
                c1.close();
            } else {
                data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
            }
        } else {
            data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
            etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
        }
        // The rate spinner follows the final RateUnit, or the item Unit when RateUnit is blank.
        SelectedUnit3 = (data.RateUnit.trim().length() > 0 ? data.RateUnit : data.Unit).trim();
        spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
    }

    /**
     * Zeroes the per-entry fields of data, including quantities, X values, discount, amounts,
     * rates and XID, so the next save inserts a new ExtraQtyFieldsCart row. Item master fields
     * such as units, conversions, stock, SalesRate and minRate are kept, as are STKNegPermission
     * and RateUnit.
     */
    private void resetDataEntries() {
        data.XID = 0;
        data.XField = "";
        data.XQty = 0;
        data.XCount = 0;
        data.EQty = 0;
        data.Qty = 0;
        data.ConvQty = 0;
        data.AConvQty = 0;
        data.QtyString = "";
        data.SelectedUnit = "";
        data.EFQty = 0;
        data.FQty = 0;
        data.FConvQty = 0;
        data.AFConvQty = 0;
        data.FQtyString = "";
        data.FUnit = "";
        data.EDisc = 0;
        data.Disc = 0;
        data.DiscAmt = 0;
        data.TotalAMT = 0;
        data.TConvQty = 0;
        data.TFConvQty = 0;
        data.XFField = "";
        data.XFQty = 0;
        data.XFCount = 0;
        data.Rate = 0;
        data.ERate = 0;

        // dataSr is pointed at the same object, so display code that reads dataSr sees the cleared
        // values.
        dataSr = data;
    }

    /**
     * Writes the current entry to ExtraQtyFieldsCart and restarts this screen for the next entry.
     * The X inputs are parsed again here instead of relying on the fields last set by the
     * watchers.
     */
    private void saveQty() {
        xQty = etXQty.getText().toString().trim().length() > 0
                && !etXQty.getText().toString().trim().equals("0")
                && !etXQty.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXQty.getText().toString().trim()) : 0.0;
        xCount = etXCount.getText().toString().trim().length() > 0
                && !etXCount.getText().toString().trim().equals("0")
                && !etXCount.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXCount.getText().toString().trim()) : 0.0;

        xfQty = !etXFQty.getText().toString().trim().isEmpty()
                && !etXFQty.getText().toString().trim().equals("0")
                && !etXFQty.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXFQty.getText().toString().trim()) : 0.0;
        xfCount = !etXFCount.getText().toString().trim().isEmpty()
                && !etXFCount.getText().toString().trim().equals("0")
                && !etXFCount.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXFCount.getText().toString().trim()) : 0.0;

        // The saved XField and XFField texts depend on settings. They are empty when MPLG is 1.
        // Otherwise they read "<xQty> <XUnit> X <xCount> Count", or use the item's main and alter
        // unit names when it has its own X-field setup, or read "<xQty> <first unit> & <xCount>
        // <second unit>" in multi-unit dialog mode when the item has a real second unit.
        String tempXField = "", fXField = "";
        if (permissions.MPLG == 1) {
            tempXField = "";
            fXField = "";
        } else {
            tempXField = MRApplication.decimal.format(xQty) + " " + XUnit + " X " + MRApplication.decimal.format(xCount) + " Count";
            fXField = MRApplication.decimal.format(xfQty) + " " + XUnit + " X " + MRApplication.decimal.format(xfCount) + " Count";
            if (data.XFieldApplicable.equals("Yes")) {
                tempXField = MRApplication.decimal.format(xQty) + " " + data.XFieldMainUnitName + " X " + MRApplication.decimal.format(xCount) + " " + data.XFieldAlterUnit;
                fXField = MRApplication.decimal.format(xfQty) + " " + data.XFieldMainUnitName + " X " + MRApplication.decimal.format(xfCount) + " " + data.XFieldAlterUnit;
            } else if (BaseActivity.dbUtils.isXFieldMualtuDialog() && data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                tempXField = MRApplication.decimal.format(xQty) + " " + data.FirstUnit + " & " + MRApplication.decimal.format(xCount) + " " + data.SecondUnit;
                fXField = MRApplication.decimal.format(xfQty) + " " + data.FirstUnit + " & " + MRApplication.decimal.format(xfCount) + " " + data.SecondUnit;
            }
        }

        ContentValues values = new ContentValues();
        values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        values.put("LID", LID);
        values.put("ItemId", data.ItemId);
        values.put("XField", tempXField);

        values.put("PriceList", priceList);
        values.put("IPLRate", data.ipRate);
        values.put("IPLUnit", data.ipUnit);
        values.put("XQty", xQty);
        values.put("XCount", xCount);
        values.put("EQty", data.EQty);
        values.put("Qty", data.Qty);
        values.put("ConvQty", data.ConvQty);
        values.put("AConvQty", data.AConvQty);
        values.put("QtyString", data.QtyString);
        values.put("BUnit", data.SelectedUnit);/*For Base Selected UNIT*/

        values.put("EFQty", data.EFQty);
        values.put("FQty", data.FQty);
        values.put("FConvQty", data.FConvQty);
        values.put("AFConvQty", data.AFConvQty);
        values.put("FQtyString", data.FQtyString);
        values.put("FUnit", data.FUnit);

        values.put("ERate", data.ERate);
        values.put("Rate", data.Rate);
        values.put("RateUnit", data.RateUnit);

        values.put("DiscType", data.DiscType);
        values.put("EDisc", data.EDisc);
        values.put("Disc", data.Disc);
        values.put("DiscAmt", data.DiscAmt);
        values.put("TotalAMT", data.TotalAMT);

        values.put("SBUnit", data.SBUnit);
        values.put("SFUnit", data.SFUnit);
        /*For third Qty quantity*/
        values.put("TConvQty", data.TConvQty);
        values.put("TFConvQty", data.TFConvQty);


        values.put("XFField", fXField);
        values.put("XFQty", xfQty);
        values.put("XFCount", xfCount);

        // An XID of 0 means a new row. A positive XID, set when a stored row was picked from the
        // list, updates that row by _id.
        if (data.XID <= 0) {
            MRApplication.db.insert("ExtraQtyFieldsCart", null, values);
        } else {
            MRApplication.db.update("ExtraQtyFieldsCart", values, "_id=?", new String[]{String.valueOf(data.XID)});
        }

        // The same intent restarts the screen with the voucher settings and a cleared entry.
        // resetDataEntries runs before DATA is put, so the restarted screen opens blank. finish
        // comes before startActivity, and the zero transitions plus the NO_ANIMATION flag make the
        // swap without animation.
        Intent intent = getIntent();
        intent.putExtra("FROM", transaction);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE", transaction);
        resetDataEntries();
        intent.putExtra("DATA", data);
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);

        startActivity(intent);
    }

    /**
     * Adds a zero row for each tax that applies, so the panel shows its labels before any amount
     * exists. The keys and conditions match those used in updateSubTotalLedger.
     */
    private void setEmptyLedgers() {
        if (permissions.EXCS == 1) {
            ledger.put("EXCISE", 0.00);
        }
        if (taxType.equals("GST")) {

            if (ledgerIntraSate) {
                ledger.put("SGST", 0.00);
                ledger.put("CGST", 0.00);
                if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyRounding()) {
                    ledger.put("KFCESS", 0.00);
                }
            } else {
                ledger.put("IGST", 0.00);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.00);
        }

        if (permissions.CESS == 1) {
            ledger.put("CESS", 0.00);
        }
    }

    /**
     * Fills the form from dataSr: permissions, tax panel, item labels, stock, unit spinners and
     * quantity fields. With quick entry it then sets quantity 1 and checks stock, and it always
     * ends by recomputing the total. In onCreate it runs before any watcher is attached; from
     * Clear, the X-field watchers fire on its setText calls.
     */
    private void setEntryScreenDetails() {


        /*******PERMISSION CHECKING********/

        if (userPermissions != null) {
            etRate.setEnabled(userPermissions.E == 0 ? false : true);
            etDisc.setEnabled(userPermissions.I == 0 ? false : true);
            vwDiscount.setVisibility(userPermissions.HDSC == 1 ? View.GONE : View.VISIBLE);
        }

        // When AUT is 1, only the rate spinner starts enabled; the non-X-field branch below
        // enables all three spinners in that case.
        if (permissions.AUT == 1) {
            spUnit.setEnabled(false);
            spUnit2.setEnabled(false);
            spUnit3.setEnabled(true);
        } else {
            spUnit.setEnabled(false);
            spUnit2.setEnabled(false);
            spUnit3.setEnabled(false);
        }

        /*****Adding Ledgers to View******/
        if (BaseActivity.dbUtils.getInclusiveRate().equals("No")) {
            llTaxField.setVisibility(View.VISIBLE);
            ledger.put("TOTAL", 0.00);
            setEmptyLedgers();
        } else {
            llTaxField.setVisibility(View.GONE);
        }

        // The name comes from dataSr. Alias and code below are shown only when they are non-empty
        // and their display setting is on.
        tvDisplayName.setText(dataSr.ItemName);

        /****Bind Details from Array List****/
        if (data.Alias.isEmpty()) {
            tvItemAlias.setVisibility(View.GONE);
        } else {
            tvItemAlias.setVisibility(BaseActivity.dbUtils.isShowItemAlias() ? View.VISIBLE : View.GONE);
            tvItemAlias.setText(data.Alias);
        }

        if (data.ItemCode.isEmpty()) {
            tvItemCode.setVisibility(View.GONE);
        } else {
            tvItemCode.setVisibility(BaseActivity.dbUtils.isShowItemCode() ? View.VISIBLE : View.GONE);
            tvItemCode.setText(data.ItemCode);
        }

        // Example: ClosingStock 5 and AClosingStock 60 with a second unit give "CL.ST : 5 <first
        // unit> (60 <second unit>)". With no second unit, or "Not Applicable", only the first part
        // is shown.
        String s = MRApplication.decimal.format(dataSr.ClosingStock) + " " + dataSr.FirstUnit + ((dataSr.SecondUnit.trim().length() > 0 && !dataSr.SecondUnit.trim().equals("Not Applicable")) ? " (" + MRApplication.decimal.format(dataSr.AClosingStock) + " " + dataSr.SecondUnit + ")" : "");
        tvBalanceStock.setText("CL.ST : " + s);

        tvUnit.setText(dataSr.Unit);

        SelectedUnit = dataSr.SBUnit;
        SelectedUnit2 = dataSr.SFUnit;
        SelectedUnit3 = (dataSr.RateUnit.trim().length() > 0 ? dataSr.RateUnit : dataSr.Unit).trim();

        spUnit.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));
        spUnit2.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));
        spUnit3.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));

        // Each spinner is positioned by indexOf in the item's unit list. The selection events this
        // causes are the first ones skipped through initFlag and initFlagRate.
        spUnit.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit));
        spUnit2.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit2));
        spUnit3.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit3));

        // The label starts in data.Unit; updateMinRateView later shows it in the rate unit.
        tvminRate.setText(dataSr.minRate > 0 ? String.format("%." + currencyNOD + "f", dataSr.minRate) + " " + data.Unit
                : "NA");


        // Every field is cleared before refilling, so after Clear nothing from the previous entry
        // remains.
        etXQty.setText("");
        etXCount.setText("");
        etQty.setText("");
        etXFQty.setText("");
        etXFCount.setText("");
        etFQty.setText("");
        etRate.setText("");
        etDisc.setText("");

        // With XFieldMUValue 1, the X quantity is fixed at XFieldMUValue × XFieldConversion and
        // only the count is typed. Otherwise the stored X values are shown. Both cases disable
        // etQty, so the billed quantity comes only from the X fields.
        if (data.XFieldApplicable.equals("Yes")) {
            if (data.XFieldMUValue == 1) {
                etXQty.setText(MRApplication.decimal.format(dataSr.XFieldMUValue * dataSr.XFieldConversion));
                etXQty.setEnabled(false);

                etXFQty.setText(MRApplication.decimal.format(dataSr.XFieldMUValue * dataSr.XFieldConversion));
                etXFQty.setEnabled(false);

                etQty.setEnabled(false);

                etXCount.requestFocus();
            } else {
                etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
                etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

                etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
                etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");

                etQty.setEnabled(false);
                etFQty.setEnabled(false);

                etXQty.requestFocus();
            }
        } else {
            // Without an item X-field setup, the quantity fields stay editable and the stored
            // values are shown in them.
            if (permissions.AUT == 1) {
                spUnit.setEnabled(true);
                spUnit2.setEnabled(true);
                spUnit3.setEnabled(true);
            } else {
                spUnit.setEnabled(false);
                spUnit2.setEnabled(false);
                spUnit3.setEnabled(false);
            }

            etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
            etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

            etQty.setText(dataSr.EQty > 0 ? MRApplication.decimal.format(dataSr.EQty) : "");
            etQty.setEnabled(true);

            etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
            etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");
            etFQty.setText(dataSr.EFQty > 0 ? MRApplication.decimal.format(dataSr.EFQty) : "");
            etFQty.setEnabled(true);
        }

        /*********For Quick Entry******/
        if (BaseActivity.dbUtils.isSkipQtyEntry()) {
            if (data.EQty == 0 && data.EFQty == 0) {
                etQty.setText("1");
                data.EQty = 1;
                updateEQtyConversion();
                priceListDetails();

                double Rate = 0, EDisc = 0, EFQty = 0;
                if (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString()
                        .trim().equals("0") && !etRate.getText().toString().trim().equals(".")) {
                    Rate = Double.parseDouble(etRate.getText().toString().trim());
                }
                data.ERate = Rate;

                if (etDisc.getText().toString().trim().length() > 0 && !etDisc.getText().toString()
                        .trim().equals("0") && !etDisc.getText().toString().trim().equals(".")) {
                    EDisc = Double.parseDouble(etDisc.getText().toString().trim());
                }
                data.EDisc = EDisc;

                if (etFQty.getText().toString().trim().length() > 0 && !etFQty.getText().toString()
                        .trim().equals("0") && !etFQty.getText().toString().trim().equals(".")) {
                    EFQty = Double.parseDouble(etFQty.getText().toString().trim());
                }
                data.EFQty = EFQty;
                updateEFQtyConversion();

                if (data.EQty > 0) {
                    if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")) {
                        double totalQty = 0, availableStock = 0;
                        if (data.ArrayOfUnits.size() > 1) {
                            totalQty = data.Denom > data.Conversion ? data.ConvQty + data.FConvQty : data.AConvQty + data.AFConvQty;
                        } else {
                            totalQty = data.EQty + data.EFQty;
                        }

                        if (data.ArrayOfUnits.size() > 1) {
                            availableStock = data.Denom > data.Conversion ? data.ClosingStock - schemeConvQty : data.AClosingStock - schemeAConvQty;
                        } else {
                            availableStock = data.ClosingStock - schemeConvQty;
                        }

                        if (totalQty <= availableStock) {
                        } else {
                            // A SALES entry over stock clears the quantity here, and
                            // QtyEntryManagement("") then resets quantity, rate, discount and the
                            // negative-stock answer.
                            if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                                    && (permissions.SOL == 0 || userPermissions.LSH == 0)) {
                                etQty.setText("");
                                QtyEntryManagement("");

                                Utils.showToast("Insufficient Stock", 1);
                            } else if (data.STKNegPermission.equals("Yes")) {

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemXFieldDialogForConsolidatedEntryActivity.this);
                                builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\n" + "Do you want to add Item with NEGATIVE stock?");
                                builder.setTitle("Warning");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        data.STKNegPermission = "Yes";
                                    }

                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        etQty.setText("");
                                        QtyEntryManagement("");
                                        dialog.dismiss();
                                    }
                                });
                                builder.create();
                                builder.show();
                            }
                        }
                    }
                }
            }
        }

        // Runs in every case, including while a stock dialog is open, since show() does not wait
        // for an answer.
        updateToal();
    }

    /**
     * Recomputes the billed quantity from the X quantity and count and passes it to
     * QtyEntryManagement. It is skipped while etQty has focus, so a quantity typed directly, which
     * clears the X fields, is not overwritten.
     */
    private void updateBillQty() {
        xQty = etXQty.getText().toString().trim().length() > 0
                && !etXQty.getText().toString().trim().equals("0") &&
                !etXQty.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXQty.getText().toString().trim()) : 0.0;
        xCount = etXCount.getText().toString().trim().length() > 0
                && !etXCount.getText().toString().trim().equals("0") &&
                !etXCount.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXCount.getText().toString().trim()) : 0.0;

        if (etQty.hasFocus()) {

        } else {
            double Qty = 0.0;
            // With XFieldMUValue 0, Qty = xQty / XFieldConversion × XFieldWidth × xCount ×
            // round(XFieldConversion², 2). Example: xQty 6, conversion 2, width 1 and count 3 give
            // 6/2×1×3×4 = 36. Otherwise Qty = xQty × width × count, which is 18 for the same
            // inputs. Decimals follow MUNOD when the conversion unit is the first unit, and
            // ALTUNOD otherwise.
            if (data.XFieldMUValue == 0) {
                Qty = BaseActivity.dbUtils.roundValue(xQty / data.XFieldConversion * data.XFieldWidth * xCount * BaseActivity.dbUtils.roundValue((data.XFieldConversion * data.XFieldConversion), 2),
                        data.XFieldCoversionUnit.equalsIgnoreCase(data.FirstUnit) ? data.MUNOD : data.ALTUNOD);
            } else {
                Qty = BaseActivity.dbUtils.roundValue(xQty * data.XFieldWidth * xCount, data.XFieldCoversionUnit.equalsIgnoreCase(data.FirstUnit) ? data.MUNOD : data.ALTUNOD);
            }

            // etQty has no focus here, so its watcher ignores this setText, and the explicit call
            // below handles the value.
            etQty.setText(Qty > 0 ? String.valueOf(Qty) : "");
            QtyEntryManagement(String.valueOf(Qty));
        }
    }

    /**
     * Converts the free quantity from SFUnit into first-unit FConvQty, second-unit AFConvQty and
     * third-unit TFConvQty, each rounded to its unit's decimals. Only UnitType "Simple" is
     * converted; FQty takes EFQty for every type.
     */
    private void updateEFQtyConversion() {
        if (data.UnitType.trim().equals("Simple")) {
            // For a free quantity entered in the first unit, the second-unit figure is EFQty ×
            // Conversion / Denom. Example: 2 with Conversion 12 and Denom 1 gives 24.
            if (data.SFUnit.equalsIgnoreCase(data.FirstUnit)) {
                data.FConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.MUNOD);
                data.AFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty * data.Conversion / data.Denom, data.ALTUNOD);

                tvFQtyString.setText(data.AFConvQty > 0 ? MRApplication.decimal.format(data.AFConvQty) + data.SecondUnit : "");
                updateTFQty_wr_MainUnit_AltUnit();
            } else if (data.SFUnit.equalsIgnoreCase(data.SecondUnit)) {
                // For the second unit, the first-unit figure is EFQty × Denom / Conversion, left
                // at 0 when Conversion is 0 so there is no division by zero.
                data.FConvQty = 0;
                if (data.Conversion > 0) {
                    data.FConvQty = BaseActivity.dbUtils.roundValue(data.EFQty * data.Denom / data.Conversion, data.MUNOD);
                }

                data.AFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.ALTUNOD);

                tvFQtyString.setText(data.FConvQty > 0 ? MRApplication.decimal.format(data.FConvQty) + data.FirstUnit : "");
                updateTFQty_wr_MainUnit_AltUnit();
            } else if (data.SFUnit.equalsIgnoreCase(data.ThirdUnit)) {
                // For the third unit, the quantity converts through TDenom / TConversion into the
                // unit named by TURelatedto, then into the other main unit. Example: TConversion
                // 10, TDenom 1 and 20 entered, related to the first unit, give FConvQty 2 and then
                // AFConvQty 2 × Conversion / Denom.
                data.FConvQty = 0;
                data.AFConvQty = 0;

                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.TUNOD);

                if (data.TURelatedto.equals(data.FirstUnit)) {
                    if (data.TConversion > 0) {
                        data.FConvQty = BaseActivity.dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    }
                    data.AFConvQty = BaseActivity.dbUtils.roundValue(data.FConvQty * data.Conversion / data.Denom, data.ALTUNOD);

                } else {
                    if (data.TConversion > 0) {
                        data.AFConvQty = BaseActivity.dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    }
                    if (data.Conversion > 0) {
                        data.FConvQty = BaseActivity.dbUtils.roundValue(data.AFConvQty * data.Denom / data.Conversion, data.MUNOD);
                    }
                }

                tvFQtyString.setText(data.FConvQty + data.FirstUnit + ((data.AFConvQty > 0) ? "=" + data.AFConvQty + data.SecondUnit : ""));


            }

            // Concatenating doubles gives text such as "2.0<first unit>=24.0<second unit>", and
            // the second part is dropped when AFConvQty is 0. When SFUnit matches none of the
            // three units, the converted figures keep their previous values.
            data.FQtyString = data.FConvQty + data.FirstUnit + ((data.AFConvQty > 0) ? "=" + data.AFConvQty + data.SecondUnit : "");

        }
        data.FQty = data.EFQty;
    }

    /**
     * Billed-quantity counterpart of updateEFQtyConversion, driven by SBUnit. It fills ConvQty,
     * AConvQty, TConvQty and QtyString but not Qty, which updateToal sets from the rate unit. The
     * first branch compares SBUnit with data.Unit rather than FirstUnit.
     */
    private void updateEQtyConversion() {
        if (data.UnitType.trim().equals("Simple")) {
            if (data.SBUnit.equalsIgnoreCase(data.Unit)) {
                data.ConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.MUNOD);
                data.AConvQty = BaseActivity.dbUtils.roundValue(data.EQty * data.Conversion / data.Denom, data.ALTUNOD);
                tvQtyString.setText(data.AConvQty > 0 ? MRApplication.decimal.format(data.AConvQty) + data.SecondUnit : "");

                updateTQty_wr_MainUnit_AltUnit();
            } else if (data.SBUnit.equalsIgnoreCase(data.SecondUnit)) {
                data.ConvQty = 0;
                if (data.Conversion > 0) {
                    data.ConvQty = BaseActivity.dbUtils.roundValue(data.EQty * data.Denom / data.Conversion, data.MUNOD);
                }

                data.AConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.ALTUNOD);
                tvQtyString.setText(data.ConvQty > 0 ? MRApplication.decimal.format(data.ConvQty) + data.FirstUnit : "");
                updateTQty_wr_MainUnit_AltUnit();
            } else if (data.SBUnit.equalsIgnoreCase(data.ThirdUnit)) {
                data.ConvQty = 0;
                data.AConvQty = 0;
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.TUNOD);

                if (data.TURelatedto.equals(data.FirstUnit)) {
                    if (data.TConversion > 0) {
                        data.ConvQty = BaseActivity.dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    }
                    data.AConvQty = BaseActivity.dbUtils.roundValue(data.ConvQty * data.Conversion / data.Denom, data.ALTUNOD);

                } else {
                    if (data.TConversion > 0) {
                        data.AConvQty = BaseActivity.dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    }
                    if (data.Conversion > 0) {
                        data.ConvQty = BaseActivity.dbUtils.roundValue(data.AConvQty * data.Denom / data.Conversion, data.MUNOD);
                    }
                }
                tvQtyString.setText(data.ConvQty + data.FirstUnit + ((data.AConvQty > 0) ? "=" + data.AConvQty + data.SecondUnit : ""));
            }
            data.QtyString = data.ConvQty + data.FirstUnit + ((data.AConvQty > 0) ? "=" + data.AConvQty + data.SecondUnit : "");
        }
    }

    /**
     * Free-quantity counterpart of updateBillQty. It uses the free X fields, is skipped while
     * etFQty has focus, and applies the same formula and rounding.
     */
    private void updateFreeQty() {
        xfQty = etXFQty.getText().toString().trim().length() > 0
                && !etXFQty.getText().toString().trim().equals("0") &&
                !etXFQty.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXFQty.getText().toString().trim()) : 0.0;
        xfCount = etXFCount.getText().toString().trim().length() > 0
                && !etXFCount.getText().toString().trim().equals("0") &&
                !etXFCount.getText().toString().trim().equals(".")
                    ? Double.parseDouble(etXFCount.getText().toString().trim()) : 0.0;

        if (etFQty.hasFocus()) {

        } else {
            double Qty = 0.0;
            if (data.XFieldMUValue == 0) {
                Qty = BaseActivity.dbUtils.roundValue(xfQty / data.XFieldConversion * data.XFieldWidth * xfCount * BaseActivity.dbUtils.roundValue((data.XFieldConversion * data.XFieldConversion), 2),
                        data.XFieldCoversionUnit.equalsIgnoreCase(data.FirstUnit) ? data.MUNOD : data.ALTUNOD);
            } else {
                Qty = BaseActivity.dbUtils.roundValue(xfQty * data.XFieldWidth * xfCount, data.XFieldCoversionUnit.equalsIgnoreCase(data.FirstUnit) ? data.MUNOD : data.ALTUNOD);
            }
            etFQty.setText(Qty > 0 ? String.valueOf(Qty) : "");
            FreeQtyEntryManagement(String.valueOf(Qty));
        }


    }

    /**
     * Rebuilds the tax panel on each call, inflating one label-and-value row per ledger entry in
     * map order and formatting values to currencyNOD decimals.
     */
    private void updateLedgerView() {
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String key : ledger.keySet()) {
            View view = minFlater.inflate(R.layout.billamount_label_list_layout, null, false);
            TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
            TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

            tvLabel.setText(key);
            tvValue.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));

            llTaxField.addView(view);
        }
    }

    /**
     * Shows the minimum rate in the current rate unit, converted for the second unit as in
     * AddListItem. It shows "NA" when the item's minRate is not positive.
     */
    private void updateMinRateView() {

        double minRate = data.minRate;
        if (data.RateUnit.equalsIgnoreCase(data.SecondUnit)) {
            minRate = BaseActivity.dbUtils.roundValue((data.minRate * data.Denom) / data.Conversion, currencyNOD);
        }
        tvminRate.setText(dataSr.minRate > 0 ? String.format("%." + currencyNOD + "f", minRate) + " " + data.RateUnit
                : "NA");
    }

    /**
     * Rebuilds the ledger from data.TotalAMT and returns the grand total. Tax amounts are rounded
     * by SQLite through a SELECT of literal expressions, each applied to TotalAMT plus excise.
     * Example: TotalAMT 100, intra-state GST with SGST 9 and CGST 9, and no excise or CESS give
     * TOTAL 100, SGST 9 and CGST 9, and return 118.
     */
    private double updateSubTotalLedger() {
        double Total = data.TotalAMT;
        // Cleared first so rows from an earlier amount or tax setup do not remain.
        ledger.clear();
        if (data.TotalAMT > 0) {
            ledger.put("TOTAL", Total);
            String exciseRow;
            if (permissions.EXCS == 1) {
                // Excise is rounded on its own and then added into the base of every other tax.
                exciseRow = "round((" + (data.TotalAMT * data.Excise) + "/100)+0.00000000000009," + currencyNOD + ")";
            } else {
                exciseRow = "0";
            }
            String qry = "SELECT " +
                    data.TotalAMT + " subTotal," +
                    "round(" + data.TotalAMT + "+0.00000000000009," + currencyNOD + ") subTotal2," +
                    "round(((" + data.TotalAMT + "+" + exciseRow + ")*" + data.SGST + "/100)+0.00000000000009," + currencyNOD + ") SGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + exciseRow + ")*" + data.CGST + "/100)+0.00000000000009," + currencyNOD + ") CGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + exciseRow + ")*" + data.IGST + "/100)+0.00000000000009," + currencyNOD + ") IGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + exciseRow + ")*" + data.CESS + "/100)+0.00000000000009," + currencyNOD + ") CESSAmt," +
                    "round(((" + data.TotalAMT + "+" + exciseRow + ")*" + data.KFCESS + "/100)+0.00000000000009," + currencyNOD + ") KFCAmt," +
                    exciseRow + " ExciseAmt ";
            // A SELECT without FROM yields exactly one row, so moving to position 0 is enough.
            Cursor c1 = BaseActivity.db.rawQuery(qry, null);
            if (c1 != null) {
                c1.moveToPosition(0);

                // Each tax put into the ledger is also added to Total, so the figure shown in
                // tvTotal includes excise, taxes and CESS.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", c1.getDouble(7));
                    Total = Total + c1.getDouble(7);
                }

                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", c1.getDouble(2));
                        Total = Total + c1.getDouble(2);
                        ledger.put("CGST", c1.getDouble(3));
                        Total = Total + c1.getDouble(3);
                        if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", c1.getDouble(6));
                            Total = Total + c1.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", c1.getDouble(4));
                        Total = Total + c1.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT takes column 4, the amount computed with data.IGST.
                    ledger.put("VAT", c1.getDouble(4));
                    Total = Total + c1.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", c1.getDouble(5));
                    Total = Total + c1.getDouble(5);
                }
                c1.close();
            }

        } else {
            // With no amount, only TOTAL 0 is kept, plus the zero tax rows when rates are
            // exclusive.
            ledger.put("TOTAL", Total);

            if (BaseActivity.dbUtils.getInclusiveRate().equals("No")) {
                setEmptyLedgers();
            }
        }

        // The panel is redrawn only for exclusive rates, matching its visibility in
        // setEntryScreenDetails.
        if (ledger != null && ledger.size() > 0 && BaseActivity.dbUtils.getInclusiveRate().equals("No")) {
            updateLedgerView();
        }
        return Total;
    }

    /**
     * Derives the third-unit free quantity from the main unit named by TURelatedto, compared here
     * with data.Unit: FConvQty × TConversion / TDenom, so 2 with TConversion 10 and TDenom 1 gives
     * 20. The length check holds for every string, so this runs even for items without a third
     * unit.
     */
    private void updateTFQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {
                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.FConvQty * data.TConversion / data.TDenom, data.TUNOD);
            } else {
                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.AFConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }

    /**
     * Billed counterpart of the method above, deriving TConvQty from ConvQty or AConvQty by the
     * same rule.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.ConvQty * data.TConversion / data.TDenom, data.TUNOD);
            } else {
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.AConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }

    /**
     * Recomputes Qty, Rate, discount and TotalAMT, then the ledger and the displayed total; nearly
     * every input change ends here. Qty is the converted quantity in the rate unit, so amount is
     * quantity × rate in one unit. Example: 2 first units priced per second unit with Conversion
     * 12 bill 24 × rate. If SelectedUnit3 matches no unit, Qty keeps its previous value.
     */
    private void updateToal() {

        if (SelectedUnit3.equals(data.FirstUnit)) {
            data.Qty = data.ConvQty;
            data.SelectedUnit = data.FirstUnit;
        } else if (SelectedUnit3.equals(data.SecondUnit)) {
            data.Qty = data.AConvQty;
            data.SelectedUnit = data.SecondUnit;
        } else if (SelectedUnit3.equals(data.ThirdUnit)) {
            data.Qty = data.TConvQty;
            data.SelectedUnit = data.ThirdUnit;
        }
        data.Rate = data.ERate;

        // Inclusive rates have IGST and CESS backed out: Rate = ERate − (IGST+CESS)×ERate /
        // (IGST+CESS+100). Example: ERate 118 with IGST 18 gives 100. For a non-regular
        // intra-state party under legacy rounding and legacy tax mode, KFCESS is backed out as
        // well.
        if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
            data.Rate = MRApplication.dbUtils.roundValue(data.ERate - (((data.IGST + data.CESS) * data.ERate) / (data.IGST + data.CESS + 100)), currencyNOD);
            if (BaseActivity.dbUtils.isLegacyRounding()) {
                if (ledgerIntraSate) {
                    if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyTaxMode()) {
                        data.Rate = MRApplication.dbUtils.roundValue(data.ERate - (((data.IGST + data.CESS + data.KFCESS) * data.ERate) / (data.IGST + data.CESS + data.KFCESS + 100)), currencyNOD);
                    }
                }
            }
        }

        /*** Calculate total Qty***/
        double Amount = MRApplication.dbUtils.roundValue(data.Qty * data.Rate, currencyNOD);

        // For "Perc", EDisc is a percentage of Amount: 10 on 100 gives DiscAmt 10 and TotalAMT 90.
        // Otherwise EDisc is a per-unit amount: 2 × Qty 5 at rate 100 gives DiscAmt 10, and Disc
        // stores it as a percentage of Amount, 2. Disc is left unchanged when rate or quantity is
        // zero.
        data.DiscAmt = data.EDisc;

        if (data.DiscType.equals("Perc")) {
            data.DiscAmt = MRApplication.dbUtils.roundValue(data.EDisc * Amount / 100, currencyNOD);
            data.Disc = data.EDisc;
        } else {
            data.DiscAmt = MRApplication.dbUtils.roundValue(data.EDisc * data.Qty, currencyNOD);
            if (data.Rate > 0 && data.Qty > 0) {
                data.Disc = MRApplication.dbUtils.roundValue(((data.DiscAmt * 100) / Amount), currencyNOD);
            }
        }
        data.TotalAMT = Amount - data.DiscAmt;

        double Total = updateSubTotalLedger();
        tvTotal.setText(String.format("%." + currencyNOD + "f", Total));
    }

    /**
     * Cancel and Submit both just close the screen, because saveQty has already written each row.
     * Clear resets the entry, refills the form from the cleared dataSr and reloads the list. Save
     * runs AddListItem.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCancel || v == btnSubmit) {
            finish();
        } else if (v == btnClear) {
            resetDataEntries();
            setEntryScreenDetails();
            invoiceItemList();
        } else if (v == btnSave) {
            AddListItem();
        }
    }

    /**
     * Keyboard Done, Next or Enter moves through the form. An empty field other than discount
     * keeps focus and shows a toast. With ZRI 1 and no positive rate, focus moves to the rate. It
     * saves when the action came from the discount field, HDSC is non-zero or a positive discount
     * is entered; otherwise focus moves to discount. Returning true consumes every action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (v != etDisc && v.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter required fields", Toast.LENGTH_SHORT).show();
                v.requestFocus();
            } else {
                if (userPermissions.ZRI == 1 && (etRate.getText().toString().trim().isEmpty() || data.ERate <= 0)) {
                    etRate.requestFocus();
                } else if (v == etDisc || userPermissions.HDSC != 0 || (!etDisc.getText().toString().trim().isEmpty() && data.EDisc > 0)) {
                    AddListItem();
                } else {
                    etDisc.requestFocus();
                }
            }
        }

        return true;
    }

    /**
     * Only etXQty is handled: while it has focus, etQty is disabled. etXCount registers this
     * listener too, but nothing happens for it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.etXQty) {
            etQty.setEnabled(!hasFocus);
        }
    }

    /**
     * Replaces the working entry with the picked stored row, dropping any unsaved changes to the
     * previous one; the row's XID makes the next save update it. The unit spinners and their
     * selections are rebuilt from the row's units.
     */
    @Override
    public void onItemClick(SItemListDataHolder data) {
        this.data = this.dataSr = data;
        /****Bind Details from Array List****/
        tvUnit.setText(data.Unit);
        SelectedUnit = dataSr.SBUnit;
        SelectedUnit2 = dataSr.SFUnit;
        SelectedUnit3 = (dataSr.RateUnit.trim().length() > 0 ? dataSr.RateUnit : dataSr.Unit).trim();

        spUnit.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));
        spUnit2.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));
        spUnit3.setAdapter(new ArrayAdapter(this, R.layout.spinner_text_item, dataSr.ArrayOfUnits));

        spUnit.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit));
        spUnit2.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit2));
        spUnit3.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit3));

        tvminRate.setText(dataSr.minRate > 0 ? String.format("%." + currencyNOD + "f", dataSr.minRate) + " " + data.Unit
                : "NA");


        etQty.setText(data.EQty > 0 ? MRApplication.decimal.format(data.EQty) : "");
        etFQty.setText(data.EFQty > 0 ? MRApplication.decimal.format(data.EFQty) : "");

        etQty.setEnabled(true);
        etFQty.setEnabled(true);

        // Follows the same X-field rules as setEntryScreenDetails, except that with a fixed X
        // quantity the counts are filled only for a stored row with XID > 0.
        if (data.XFieldApplicable.equals("Yes")) {
            if (data.XFieldMUValue == 1) {
                etXQty.setText(MRApplication.decimal.format(data.XFieldMUValue * data.XFieldConversion));
                etXQty.setEnabled(false);

                etXFQty.setText(MRApplication.decimal.format(data.XFieldMUValue * data.XFieldConversion));
                etXFQty.setEnabled(false);

                etQty.setEnabled(false);

                if (data.XID > 0) {
                    etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

                    etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");
                }
            } else {
                etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
                etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

                etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
                etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");

                etQty.setEnabled(false);

            }

        } else {
            etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
            etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

            etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
            etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");

            // In multi-unit dialog mode the separators show "&", and the first detail row, if any,
            // supplies XID, X values, rate and discount. Plain quantities are copied only for
            // items without a second unit, and updateBillQty then recomputes the quantity from the
            // X values.
            if (BaseActivity.dbUtils.isXFieldMualtuDialog()) {
                lblCross.setText("&");
                lblFCross.setText("&");

                if (data.details != null && data.details.size() > 0) {
                    data.XID = data.details.get(0)._id;
                    etXQty.setText(data.details.get(0).XQty > 0 ? MRApplication.decimal.format(data.details.get(0).XQty) : "");
                    etXCount.setText(data.details.get(0).XCount > 0 ? MRApplication.decimal.format(data.details.get(0).XCount) : "");
                    etXFQty.setText(data.details.get(0).XFQty > 0 ? MRApplication.decimal.format(data.details.get(0).XFQty) : "");
                    etXFCount.setText(data.details.get(0).XFCount > 0 ? MRApplication.decimal.format(data.details.get(0).XFCount) : "");
                    if (!(data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable"))) {
                        etQty.setText(data.details.get(0).ConvQty > 0 ? MRApplication.decimal.format(data.details.get(0).ConvQty) : "");
                        etFQty.setText(data.details.get(0).FConvQty > 0 ? MRApplication.decimal.format(data.details.get(0).FConvQty) : "");
                    }

                    etRate.setText(data.details.get(0).ERate > 0 ? MRApplication.decimal.format(data.details.get(0).ERate) : "");
                    etDisc.setText(data.details.get(0).EDisc > 0 ? MRApplication.decimal.format(data.details.get(0).EDisc) : "");

                    updateBillQty();
                }
            }
        }
        // These run after every branch above, so the rate and discount shown are data.ERate and
        // data.EDisc, replacing any values loaded from details.
        etRate.setText(data.ERate > 0 ? MRApplication.decimal.format(data.ERate) : "");
        etDisc.setText(data.EDisc > 0 ? MRApplication.decimal.format(data.EDisc) : "");
    }

    /**
     * The removal question is shown only when O2S is 0, SVDU is 1 or the row has no RefServerMId.
     * Yes deletes the matching ItemDetailsCart row by ServerMId and the ExtraQtyFieldsCart row by
     * XID, so other X rows for the item remain. Scheme rows are then handled and the list is
     * reloaded.
     */
    @Override
    public void onRemoved(SItemListDataHolder data) {
        if (permissions.O2S == 0 || userPermissions.SVDU == 1 || data.RefServerMId == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemXFieldDialogForConsolidatedEntryActivity.this);
            builder.setMessage("Do you want to Remove " + data.ItemName + " From List?");
            builder.setTitle("Alert");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and ServerMId=?", new String[]{
                            String.valueOf(LID),
                            BaseActivity.dbUtils.getCompanyId(),
                            String.valueOf(data.ItemId),
                            String.valueOf(data.RefServerMId)
                    });

                    BaseActivity.db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?", new String[]{
                            String.valueOf(LID),
                            BaseActivity.dbUtils.getCompanyId(),
                            String.valueOf(data.ItemId),
                            String.valueOf(data.XID)
                    });

                    // With free-item schemes on, the scheme item's empty row and this item's
                    // scheme rows are deleted too. If hasSchemeInCart still reports details for
                    // the item, a zero-quantity ItemDetailsCart row is inserted for it.
                    if (BaseActivity.dbUtils.isFreeItemScheme()) {
                        BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{
                                String.valueOf(LID),
                                BaseActivity.dbUtils.getCompanyId(),
                                String.valueOf(BaseActivity.dbUtils.getSchemeItemId(LID, data.ItemId))
                        });
                        BaseActivity.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{
                                String.valueOf(LID),
                                BaseActivity.dbUtils.getCompanyId(),
                                String.valueOf(data.ItemId)
                        });
                        /*clear Schemeitem details if schemeitem id exists in schemeitem list */
                        if (BaseActivity.dbUtils.hasSchemeInCart(LID, data.ItemId, 0)) {
                            ContentValues values = new ContentValues();
                            values.clear();
                            values.put("CompanyId", BaseActivity.dbUtils.getCompanyId());
                            values.put("PartyID", LID);
                            values.put("ItemId", data.ItemId);
                            values.put("EQty", 0.0);
                            values.put("ERate", 0.0);
                            values.put("Unit", data.Unit);
                            values.put("Rate", 0.0);
                            values.put("Qty", 0.0);
                            values.put("Disc", 0.0);
                            values.put("DiscAmt", 0.0);
                            values.put("TotalAMT", 0.0);
                            values.put("EDisc", 0.0);
                            values.put("DiscType", BaseActivity.dbUtils.getItemWiseDiscount());
                            values.put("EFQty", 0.0);
                            values.put("FQty", 0.0);
                            values.put("STKNegPermission", "No");
                            values.put("PriceList", "");
                            values.put("ServerMId", 0);
                            values.put("IPLRate", 0.0);
                            values.put("IPLUnit", data.ipUnit);
                            values.put("ConvQty", 0.0);
                            values.put("FConvQty", 0.0);
                            values.put("QtyString", "");
                            values.put("FQtyString", "");
                            values.put("FUnit", data.Unit);

                            values.put("AConvQty", 0);
                            values.put("AFConvQty", 0);

                            /*For SRates Unit*/
                            values.put("RateUnit", data.RateUnit);

                            /*For Base Selected UNIT*/
                            values.put("SBUnit", data.Unit);
                            values.put("SFUnit", data.Unit);
                            /*For third Qty quantity*/
                            values.put("TConvQty", 0);
                            values.put("TFConvQty", 0);

                            MRApplication.db.insert("ItemDetailsCart", null, values);
                        }
                    }
                    // The list is reloaded only after Yes; No leaves it as it was.
                    invoiceItemList();
                }
            });
            // Not cancelable, so the user must answer Yes or No.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Loads settings and views, reads the voucher context and the entry from the intent, clears
     * the entry and fills the form. The watchers and listeners are attached only after that, so
     * the initial fill does not run the entry logic. The list itself first loads in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfielddialog_item_qty_entry_xfields_consolidated_layout);

        // The inherited db and dbUtils are assigned from MRApplication before the feature,
        // settings and decimal reads below.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();
        userPermissions = Utils.getUserSettings();

        currencyNOD = dbUtils.getCurrencyDecimals();
        initFlag = true;
        initFlagRate = true;

        XUnit = BaseActivity.dbUtils.getXFieldUnit();

        tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
        tvBalanceStock = (TextView) findViewById(R.id.tvBalanceStock);
        etQty = (EditText) findViewById(R.id.etQty);
        etFQty = (EditText) findViewById(R.id.etFQty);
        etRate = (EditText) findViewById(R.id.etRate);
        etDisc = (EditText) findViewById(R.id.etDisc);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

        ivItemImage = (ImageView) findViewById(R.id.ivItemImage);

        tvUnit = (TextView) findViewById(R.id.tvUnit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);
        tvminRate = (TextView) findViewById(R.id.tvminRate);
        spUnit = (Spinner) findViewById(R.id.spUnit);
        spUnit2 = (Spinner) findViewById(R.id.spUnit2);
        tvQtyString = (TextView) findViewById(R.id.tvQtyString);
        tvFQtyString = (TextView) findViewById(R.id.tvFQtyString);
        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        FQtyField = findViewById(R.id.FQtyField);
        spUnit3 = (Spinner) findViewById(R.id.spUnit3); /*Custom Unit*/

        etXQty = findViewById(R.id.etXQty);
        etXCount = findViewById(R.id.etXCount);
        etXFQty = findViewById(R.id.etXFQty);
        etXFCount = findViewById(R.id.etXFCount);

        XQtyField = findViewById(R.id.XQtyField);
        XCountField = findViewById(R.id.XCountField);
        XField = findViewById(R.id.XField);
        FXField = findViewById(R.id.FXField);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnClear = findViewById(R.id.btnClear);
        vwDiscount = findViewById(R.id.vwDiscount);
        tvItemAlias = findViewById(R.id.tvItemAlias);
        tvItemCode = findViewById(R.id.tvItemCode);
        lblCross = findViewById(R.id.lblCross);

        XFQtyField = findViewById(R.id.XFQtyField);
        XFCountField = findViewById(R.id.XFCountField);
        lblFCross = findViewById(R.id.lblFCross);
        lvItems = findViewById(R.id.lvItems);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), DividerItemDecoration.VERTICAL));

        if (userPermissions.HCSK == 1) {
            tvBalanceStock.setVisibility(View.GONE);
        } else {
            tvBalanceStock.setVisibility(View.VISIBLE);
        }

        // The free-quantity block is hidden when freeQty is off or for a sales return. The FROM
        // extra is read directly here because transaction is assigned just after.
        if (permissions.freeQty != 1 || "SALESRETURN".equals(getIntent().getStringExtra("FROM"))) {
            FQtyField.setVisibility(View.GONE);
        }

        /*Getting Bundle values*/
        transaction = getIntent().getStringExtra("FROM");
        LID = getIntent().getIntExtra("LID", 0);
        ledgerIntraSate = getIntent().getBooleanExtra("INTRASTATE", false);
        ledgerisRegular = getIntent().getBooleanExtra("REGULARSTATUS", false);
        taxType = getIntent().getStringExtra("TAXTTYPE");
        priceList = getIntent().getStringExtra("PRICELIST");
        UPDATESTATUS = getIntent().getBooleanExtra("UPDATESTATUS", false);

        // data and dataSr both refer to the entry from the DATA extra.
        data = dataSr = (SItemListDataHolder) getIntent().getSerializableExtra("DATA");

        ledger = new LinkedHashMap<>();

        // The entry fields are cleared here too, so the screen opens for a new row even when DATA
        // still carried quantities.
        resetDataEntries();

        if (BaseActivity.dbUtils.isShowItemAlias()) {
            tvItemAlias.setVisibility(View.VISIBLE);
        } else {
            tvItemAlias.setVisibility(View.GONE);
        }

        if (BaseActivity.dbUtils.isShowItemCode()) {
            tvItemCode.setVisibility(View.VISIBLE);
        } else {
            tvItemCode.setVisibility(View.GONE);
        }

        // Items with their own X-field setup label the X inputs with their unit names. Other items
        // hide both X blocks and fall back to the global X unit and "Count".
        if (data.XFieldApplicable.equals("Yes")) {
            XQtyField.setHint(data.XFieldMainUnitName);
            XCountField.setHint(data.XFieldAlterUnit);

            XFQtyField.setHint(data.XFieldMainUnitName);
            XFCountField.setHint(data.XFieldAlterUnit);
        } else {
            XField.setVisibility(View.GONE);
            FXField.setVisibility(View.GONE);

            XQtyField.setHint(BaseActivity.dbUtils.getXFieldUnit());
            XFQtyField.setHint(BaseActivity.dbUtils.getXFieldUnit());


            XCountField.setHint("Count");
            XFCountField.setHint("Count");
        }


        /****Bind Details from Array List****/
        setEntryScreenDetails();

        // Attached after setEntryScreenDetails, so the setText calls it made do not trigger these
        // watchers.
        etRate.addTextChangedListener(mTextWatcher1);
        etDisc.addTextChangedListener(mTextWatcher2);
        etQty.addTextChangedListener(mTextWatcher);
        etFQty.addTextChangedListener(mTextWatcher3);

        etXQty.addTextChangedListener(mTextWatcher4);
        etXCount.addTextChangedListener(mTextWatcher5);

        etXFQty.addTextChangedListener(mTextWatcher6);
        etXFCount.addTextChangedListener(mTextWatcher7);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        spUnit.setOnItemSelectedListener(this);
        spUnit2.setOnItemSelectedListener(this);
        spUnit3.setOnItemSelectedListener(this); /*Custom Unit*/

        etXQty.setOnFocusChangeListener(this);
        etXCount.setOnFocusChangeListener(this);
        btnSubmit.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // Only etXCount, etQty, etRate and etDisc respond to keyboard actions.
        etXCount.setOnEditorActionListener(this);
        etQty.setOnEditorActionListener(this);
        etRate.setOnEditorActionListener(this);
        etDisc.setOnEditorActionListener(this);
    }

    /**
     * Changing the billed unit reconverts the quantity and, after the first event, also sets the
     * rate unit and runs a fresh price lookup. The free unit reconverts the free quantity. The
     * rate unit refreshes the price and the minimum-rate label; with LBR 0 the price is refreshed
     * only when the unit equals ipUnit, otherwise the rate is cleared. Every case ends in
     * updateToal.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spUnit:
                SelectedUnit = ((TextView) view).getText().toString().trim();

                data.SBUnit = SelectedUnit;
                updateEQtyConversion();
                if (!initFlag) {
                    SelectedUnit3 = SelectedUnit;
                    // Moving spUnit3 here can deliver its own selection event, which then runs the
                    // rate-unit case below as well.
                    spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
                    priceListDetails();
                    initFlag = false;
                } else {
                    initFlag = false;
                }

                updateToal();
                break;

            case R.id.spUnit2:
                SelectedUnit2 = ((TextView) view).getText().toString().trim();
                data.FUnit = SelectedUnit2;
                data.SFUnit = SelectedUnit2;
                updateEFQtyConversion();
                updateToal();
                break;

            /*============For Custom Units at Position===3========*/
            case R.id.spUnit3:
                SelectedUnit3 = ((TextView) view).getText().toString().trim();
                data.RateUnit = SelectedUnit3;

                if (!initFlagRate) {
                    if (permissions.LBR == 0) {
                        if (SelectedUnit3.equals(data.ipUnit)) {
                            priceListDetails();
                        } else {
                            // etRate is cleared while it has no focus, so the rate watcher ignores
                            // it; Rate and ERate are zeroed directly instead.
                            etRate.setText("");
                            data.Rate = 0.0;
                            data.ERate = 0.0;
                        }
                    } else {
                        priceListDetails();
                    }
                    initFlagRate = false;
                } else {
                    initFlagRate = false;
                }
                updateMinRateView();
                updateToal();
                break;
        }
    }

    /**
     * Puts each spinner back on its last chosen unit when it reports no selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spUnit:
                spUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit));
                break;
            case R.id.spUnit2:
                spUnit2.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit2));
                break;
            case R.id.spUnit3:
                spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
                break;
        }
    }

    /**
     * Reloads the stored rows whenever the screen returns to the foreground, which also covers the
     * first load after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invoiceItemList();
    }
}
