/*
 * Lets the user edit one cart line for an item passed in through the Intent (quantity, free
 * quantity, rate and discount), recomputes the line amount and tax ledgers on every edit, and
 * writes the line into the ItemDetailsCart table on save. onCreate reads the extras and settings,
 * binds views and fills them through setEntryScreenDetails, and only then attaches the four
 * TextWatchers, so the initial setText calls never reach them. Each watcher parses its field into
 * the shared SItemListDataHolder, converts entered quantities into the first, second and third
 * units, checks stock where negative stock is not allowed, and ends in updateToal. updateToal
 * derives Qty, Rate, discount and TotalAMT, then has updateSubTotalLedger compute tax amounts in
 * SQLite and redraw the ledger rows. onClick checks quantity and minimum rate before saveQty
 * stores the row and finishes the activity.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.LinkedHashMap;

/**
 * The db and dbUtils fields used throughout are inherited from BaseActivity and assigned in
 * onCreate from MRApplication; the activity is also the click listener for both buttons.
 */
@SuppressLint("Range")
public class UpdateItemEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Feature flags from Utils.getApplicationFeatures(); freeQty, LBR, EXCS, CESS and SOL decide
     * which fields, price sources, stock rules and tax ledgers apply.
     */
    private ApplicationPermissions permissions;
    /**
     * Decimal places for money: used by every roundValue call on amounts, by the SQL round() calls
     * and by each "%.Nf" format on this screen.
     */
    private int currencyNOD;
    private UserMenuSettings userPermissions;
    /**
     * Replaced in onCreate by the FROM extra and compared against SALES, SALEORDER and
     * SALESRETURN.
     */
    private String transaction = "SALES";

    /**
     * The line being edited, deserialized from the DATA extra; the watchers and calculations read
     * and write its fields directly, and saveQty persists them.
     */
    private SItemListDataHolder data;

    private TextView tvDisplayName, tvBalanceStock, tvUnit;
    private TextView tvminRate;

    /**
     * Fetched again on each updateLedgerView call, before the Runnable there inflates the rows
     * with it.
     */
    private LayoutInflater minFlater;
    private EditText etQty, etFQty;
    private EditText etRate, etDisc;
    private TextView tvTotal;
    private ImageView ivItemImage;
    private View btnCancel, btnSave;
    private View rateField;
    /**
     * Ledger name to amount. Being a LinkedHashMap, rows render in insertion order, with TOTAL
     * first. Keys are only put, never removed, so once a ledger appears it keeps its row and
     * position.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private LinearLayout llTaxField;
    private TextView tvItemAlias, tvItemCode;
    /**
     * Read once in onCreate; when true, setEntryScreenDetails loads the scheme quantities below.
     */
    private boolean isFreeItemScheme = false;
    /**
     * Scheme quantities from dbUtils.getSchemeQty for MAIN and ALT; subtracted from closing stock
     * in both quantity watchers' stock checks, and zero when the scheme feature is off.
     */
    private double schemeConvQty = 0, schemeAConvQty = 0;
    private View vwDiscount;
    /**
     * Party id from the LID extra (0 if absent); used as PartyID in cart rows and as PartyId in
     * the last-rate query.
     */
    private int LID;
    /**
     * ledgerIntraSate picks SGST plus CGST over IGST; when it is true, ledgerisRegular is false
     * and legacy rounding is on, the KFCESS ledger is added as well.
     */
    private boolean ledgerIntraSate, ledgerisRegular;
    /**
     * taxType selects GST or VAT ledgers; any other value leaves only the optional EXCISE and
     * CESS. A non-empty priceList makes pricelistPrice query ItemPrice.
     */
    private String taxType, priceList;


    /**
     * Free-quantity watcher. It acts only while etFQty has focus, so text set from code while
     * another field is focused is ignored.
     */
    @SuppressLint("SetTextI18n")
    TextWatcher mTextWatcher3 = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            if (etFQty.hasFocus()) {
                String mQty = s.toString().trim();
                // "0" and "." skip parsing and are treated like an empty field, zeroing every free
                // quantity. Text such as "0.0" or "00" still parses to 0 and takes the EFQty > 0
                // false branch, which skips the stock check.
                if (mQty.length() > 0 && !mQty.equals(".") && !mQty.equals("0")) {
                    data.EFQty = Double.parseDouble(mQty);
                    // Conversion must run first so FConvQty and AFConvQty, which the stock check
                    // compares, reflect this keystroke.
                    updateEFQtyConversion();

                    if (data.EFQty > 0) {
                        // The stock check applies only to SALES when dbUtils.isNegativeStock() is
                        // false, or to SALEORDER when isOrderNegStk() is false; every other case,
                        // such as SALESRETURN, goes straight to updateToal.
                        if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {
                            // if No Negative Stock

                            double DataQty = 0;
                            // Demand is paid plus free quantity in one unit: with more than one
                            // unit, the first unit when Denom > Conversion and the second
                            // otherwise; with a single unit, the raw entered values. Example:
                            // Denom 12 and Conversion 1 give DataQty = ConvQty + FConvQty.
                            if (data.ArrayOfUnits.size() > 1) {
                                if (data.Denom > data.Conversion) {
                                    DataQty = data.ConvQty + data.FConvQty;
                                } else
                                    DataQty = data.AConvQty + data.AFConvQty;
                            } else
                                DataQty = data.EQty + data.EFQty;


                            // Stock and scheme quantity are chosen by the same unit rule as
                            // DataQty, so both sides of the comparison are in the same unit.
                            double Stk = 0;
                            double SchemeQty = 0;
                            if (data.ArrayOfUnits.size() > 1) {
                                if (data.Denom > data.Conversion) {
                                    Stk = data.ClosingStock;
                                    SchemeQty = schemeConvQty;
                                } else {
                                    Stk = data.AClosingStock;
                                    SchemeQty = schemeAConvQty;
                                }
                            } else {
                                Stk = data.ClosingStock;
                                SchemeQty = schemeConvQty;
                            }
                            // Example: ClosingStock 10, schemeConvQty 2, ConvQty 6 and FConvQty 3
                            // give 9 > 8, so the entry goes to the rejection path; a total of 8
                            // would pass.
                            if (DataQty <= Stk - SchemeQty) {
                                updateToal();
                            } else {
                                // This repeats the outer test, but the SALEORDER part also needs
                                // permissions.SOL or userPermissions.LSH to be 0. So sales and
                                // most sale orders are rejected outright, and only a sale order
                                // with both non-zero reaches the confirmation dialog.
                                if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userPermissions.LSH == 0))) {

                                    // etFQty still has focus, so clearing it fires this watcher
                                    // again through its empty branch, which zeroes the free fields
                                    // once more and calls updateToal.
                                    etFQty.setText("");
                                    data.EFQty = 0;
                                    data.FQty = 0;
                                    data.FConvQty = 0;
                                    data.AFConvQty = 0;
                                    Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                    return;
                                }
                                // The dialog is non-blocking: this call returns before the user
                                // answers. Its message quotes ClosingStock and Unit whichever unit
                                // was compared. Choosing Yes records STKNegPermission only; the
                                // total refreshes on the next edit that reaches updateToal.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemEntryActivity.this);
                                builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                builder.setTitle("Warning");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        data.STKNegPermission = "Yes";
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // As the field still has focus, clearing it here also runs
                                        // the watcher's empty branch.
                                        etFQty.setText("");
                                        data.EFQty = 0;
                                        data.FQty = 0;
                                        data.FConvQty = 0;
                                        data.AFConvQty = 0;

                                        dialog.dismiss();
                                    }
                                });

                                builder.create();
                                builder.show();
                            }
                        } else {
                            // If negative stock
                            updateToal();
                        }

                    } else {
                        updateToal();
                    }

                } else {
                    // if user clears qty field
                    data.EFQty = 0;
                    data.FQty = 0;
                    data.FConvQty = 0;
                    data.AFConvQty = 0;
                    updateToal();
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };


    /**
     * Paid-quantity watcher, active only while etQty has focus. Each valid keystroke converts the
     * quantity and looks up the price. It then reads rate, discount and free quantity back from
     * their fields, because priceListDetails may have just rewritten etRate and etDisc without
     * their own watchers firing.
     */
    @SuppressLint("SetTextI18n")
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            if (etQty.hasFocus()) {
                String mQty = s.toString().trim();
                if (mQty.length() > 0 && !mQty.equals(".") && !mQty.equals("0")) {
                    data.EQty = Double.parseDouble(mQty);
                    updateEQtyConversion();
                    // Runs after conversion because pricelistPrice matches ItemPrice quantity
                    // slabs against EQty and sets Qty from the converted quantities.
                    priceListDetails();

                    // The field text decides: an empty, "0" or "." field becomes 0.
                    Double rate = 0.0;
                    if (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals(".")) {
                        rate = Double.parseDouble(etRate.getText().toString().trim());
                    }
                    data.ERate = rate;

                    Double disc = 0.0;
                    if (etDisc.getText().toString().trim().length() > 0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals(".")) {
                        disc = Double.parseDouble(etDisc.getText().toString().trim());
                    }
                    data.EDisc = disc;

                    Double fQty = 0.0;
                    if (etFQty.getText().toString().trim().length() > 0 && !etFQty.getText().toString().trim().equals("0") && !etFQty.getText().toString().trim().equals(".")) {
                        fQty = Double.parseDouble(etFQty.getText().toString().trim());
                    }
                    data.EFQty = fQty;
                    // The free quantity is converted again so the stock check below sees its
                    // current FConvQty and AFConvQty.
                    updateEFQtyConversion();

                    if (data.EQty > 0) {
                        // Same stock rule and unit choice as in the free-quantity watcher.
                        if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {
                            // if No Negative Stock
                            double DataQty = 0;
                            if (data.ArrayOfUnits.size() > 1) {
                                if (data.Denom > data.Conversion) {
                                    DataQty = data.ConvQty + data.FConvQty;
                                } else
                                    DataQty = data.AConvQty + data.AFConvQty;
                            } else
                                DataQty = data.EQty + data.EFQty;


                            double Stk = 0;
                            double SchemeQty = 0;
                            if (data.ArrayOfUnits.size() > 1) {
                                if (data.Denom > data.Conversion) {
                                    Stk = data.ClosingStock;
                                    SchemeQty = schemeConvQty;
                                } else {
                                    Stk = data.AClosingStock;
                                    SchemeQty = schemeAConvQty;
                                }
                            } else {
                                Stk = data.ClosingStock;
                                SchemeQty = schemeConvQty;
                            }
                            if (DataQty <= Stk - SchemeQty) {
                                updateToal();
                            } else {
                                // Same narrowing as in the free-quantity watcher. Rejection clears
                                // quantity, rate and discount together and withdraws
                                // negative-stock consent.
                                if ((!dbUtils.isNegativeStock() && transaction.equals("SALES")) || (!dbUtils.isOrderNegStk() && transaction.equals("SALEORDER") && (permissions.SOL == 0 || userPermissions.LSH == 0))) {
                                    // etQty keeps focus, so this clear fires the empty branch,
                                    // which also zeroes TConvQty and refreshes the total.
                                    etQty.setText("");
                                    data.EQty = 0;
                                    data.Qty = 0;
                                    data.ERate = 0;
                                    data.Rate = 0;
                                    data.EDisc = 0;
                                    data.Disc = 0;
                                    etRate.setText("");
                                    etDisc.setText("");
                                    data.STKNegPermission = "No";
                                    data.ConvQty = 0;
                                    data.AConvQty = 0;
                                    Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
                                    return;
                                }
                                // Once the user has accepted negative stock for this line, later
                                // quantity edits skip the dialog. STKNegPermission goes back to
                                // "No" only when the quantity is cleared or rejected.
                                if (!data.STKNegPermission.equals("Yes")) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(UpdateItemEntryActivity.this);
                                    builder.setMessage(data.ItemName + " has Only " + data.ClosingStock + " " + data.Unit + ".\nDo you want to add Item with NEGATIVE stock?");
                                    builder.setTitle("Warning");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unlike the free-quantity dialog, Yes here refreshes
                                            // the total at once.
                                            data.STKNegPermission = "Yes";
                                            updateToal();
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // No wipes quantity, rate and discount as one set. The
                                            // cleared etQty re-enters this watcher's empty branch.
                                            etQty.setText("");
                                            data.EQty = 0;
                                            data.Qty = 0;
                                            data.ERate = 0;
                                            data.Rate = 0;
                                            data.EDisc = 0;
                                            data.Disc = 0;
                                            etRate.setText("");
                                            etDisc.setText("");
                                            data.STKNegPermission = "No";
                                            data.ConvQty = 0;
                                            data.AConvQty = 0;

                                            dialog.dismiss();
                                        }
                                    });

                                    builder.create();
                                    builder.show();
                                } else {
                                    updateToal();
                                }
                            }
                        } else {
                            // If negative stock is available
                            updateToal();
                        }

                    } else {
                        updateToal();
                    }
                } else {
                    // if user clears qty field
                    data.EQty = 0;
                    // Clearing the quantity also clears rate and discount and withdraws consent,
                    // so the next quantity starts a fresh price lookup and stock prompt. The rate
                    // and discount watchers ignore the setText calls below because etQty holds
                    // focus.
                    data.Qty = 0;
                    data.ERate = 0;
                    data.Rate = 0;
                    data.EDisc = 0;
                    data.Disc = 0;
                    etRate.setText("");
                    etDisc.setText("");
                    data.STKNegPermission = "No";
                    data.ConvQty = 0;
                    data.AConvQty = 0;
                    data.TConvQty = 0;
                    updateToal();


                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Rate watcher, active only while etRate has focus. It re-reads and reconverts the quantity
     * shown in etQty so the total uses it. Both arms of the qty test call updateToal, so a rate
     * with no quantity gives a zero amount.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            if (etRate.hasFocus()) {
                String mRate = s.toString().trim();
                if (mRate.length() > 0 && !mRate.equals(".") && !mRate.equals("0")) {
                    data.ERate = Double.parseDouble(mRate.trim());
                    Double qty = 0.0;
                    if (etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals(".")) {
                        qty = Double.parseDouble(etQty.getText().toString().trim());
                    }
                    data.EQty = qty;
                    updateEQtyConversion();

                    Double rate = 0.0;
                    if (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals(".")) {
                        rate = Double.parseDouble(etRate.getText().toString().trim());
                    }
                    data.ERate = rate;
                    if (qty > 0) {
                        updateToal();
                    } else {
                        updateToal();
                    }
                } else {
                    // ERate is zeroed because updateToal copies Rate from ERate; the line amount
                    // becomes 0.
                    data.ERate = 0;
                    data.Rate = 0;

                    //if user clears Rate field
                    updateToal();
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };


    /**
     * Discount watcher, active only while etDisc has focus. EDisc holds the entered value, which
     * updateToal reads as a percent or as an amount per unit according to DiscType.
     */
    TextWatcher mTextWatcher2 = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            if (etDisc.hasFocus()) {
                String mDiscPerc = s.toString().trim();
                if (mDiscPerc.length() > 0 && !mDiscPerc.equals(".") && !mDiscPerc.equals("0")) {
                    data.EDisc = Double.parseDouble(mDiscPerc);
                    Double qty = 0.0;
                    if (etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals(".")) {
                        qty = Double.parseDouble(etQty.getText().toString().trim());
                    }
                    data.EQty = qty;
                    updateEQtyConversion();

                    if (qty > 0 && data.Rate > 0) {
                        updateToal();
                    } else {
                        updateToal();
                    }
                } else {
                    // With EDisc at 0, updateToal computes DiscAmt as 0 and leaves Disc at 0.
                    data.EDisc = 0;
                    data.Disc = 0;
                    data.DiscAmt = 0;

                    updateToal();
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * The Intent must carry FROM, TAXTTYPE, PRICELIST and DATA: their values are dereferenced
     * later with no null check. db and dbUtils are assigned before any settings are read through
     * them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_item_entry);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userPermissions = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        isFreeItemScheme = dbUtils.isFreeItemScheme();


        Intent intent = getIntent();
        transaction = intent.getStringExtra("FROM");
        LID = intent.getIntExtra("LID", 0);
        ledgerIntraSate = intent.getBooleanExtra("INTRASTATE", false);
        ledgerisRegular = intent.getBooleanExtra("REGULARSTATUS", false);
        taxType = intent.getStringExtra("TAXTTYPE");
        priceList = intent.getStringExtra("PRICELIST");
        data = (SItemListDataHolder) intent.getSerializableExtra("DATA");

        // The ledger map must exist before setEntryScreenDetails seeds it.
        ledger = new LinkedHashMap<>();
        tvDisplayName = findViewById(R.id.tvItemNameEntry);
        tvBalanceStock = findViewById(R.id.tvBalancestock);
        etQty = findViewById(R.id.etQty);
        etFQty = findViewById(R.id.etQtyF);
        etRate = findViewById(R.id.etRate);
        etDisc = findViewById(R.id.etDisc);
        tvTotal = findViewById(R.id.tvTotal);
        ivItemImage = findViewById(R.id.ivItemImage);
        tvUnit = findViewById(R.id.tvUnit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);
        tvminRate = findViewById(R.id.tvminRate);
        llTaxField = findViewById(R.id.llTaxField);
        vwDiscount = findViewById(R.id.vwDiscount);
        tvItemAlias = findViewById(R.id.tvItemAlias);
        tvItemCode = findViewById(R.id.tvItemCodeEntry);


        // The free-quantity field shows only when permissions.freeQty is 1 and this is not a sales
        // return; otherwise it is hidden and etQty gets the all-round border.
        if (permissions.freeQty == 1 && !transaction.equals("SALESRETURN")) {
            etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.border_left_qty));
            etFQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.border_right_qty));
        } else {
            etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.border_all_round));
            etFQty.setVisibility(View.GONE);
        }

        //User Permissions
        if (userPermissions.HCSK == 1) {
            // HCSK set to 1 hides the closing-stock line.
            tvBalanceStock.setVisibility(View.GONE);
        } else {
            tvBalanceStock.setVisibility(View.VISIBLE);
        }

        // setEntryScreenDetails re-applies these two visibilities and also hides a view whose
        // alias or code is empty.
        if (dbUtils.isShowItemAlias()) {
            tvItemAlias.setVisibility(View.VISIBLE);
        } else {
            tvItemAlias.setVisibility(View.GONE);
        }
        if (dbUtils.isShowItemCode()) {
            tvItemCode.setVisibility(View.VISIBLE);
        } else {
            tvItemCode.setVisibility(View.GONE);
        }

        // Fields are filled before the watchers are attached, so this initial text triggers no
        // stock checks or price lookups.
        setEntryScreenDetails();

        etRate.addTextChangedListener(mTextWatcher1);
        etDisc.addTextChangedListener(mTextWatcher2);
        etQty.addTextChangedListener(mTextWatcher);
        etFQty.addTextChangedListener(mTextWatcher3);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Supplies rate and discount for the current quantity. With permissions.LBR at 0 it uses
     * pricelistPrice. Otherwise it looks up the rate and discount last entered for this party,
     * item and rate unit in past sales or sale orders, and falls back to pricelistPrice when there
     * is no such row.
     */
    private void priceListDetails() {
        if (permissions.LBR == 0) {
            pricelistPrice();
        } else {
            // SALEORDER reads the order tables; SALES and SALESRETURN both read the sales tables.
            String SalesDetail = "SalesDetails", SalesMaster = "SalesMaster";
            if (transaction.equals("SALEORDER")) {
                SalesDetail = "SalesOrderDetails";
                SalesMaster = "SalesOrderMaster";
            }
            // MAX(MID) with GROUP BY company and item gives at most one row. SQLite takes the bare
            // columns of a single-MAX aggregate from the row holding the maximum, so Rate and
            // Discount come from the latest matching entry. RateUnit is matched against
            // SelectedUnit case-insensitively.
            final Cursor cursor = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId," +
                    "sd.RateUnit,sd.Unit  from " + SalesDetail + " sd " +
                    " LEFT JOIN " + SalesMaster + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId" +
                    " Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE" +
                    " Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(data.ItemId), data.SelectedUnit});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    // Fallback order for the rate: the previous entered rate, then SalesRate, then
                    // the current ERate, else an empty field and 0. Example: previous 0, SalesRate
                    // 0, ERate 45 keeps 45.
                    if (cursor.getDouble(3) > 0) {
                        etRate.setText(cursor.getDouble(3) > 0 ? String.format(MRApplication.decimal.format(cursor.getDouble(3))) : data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                        data.ERate = cursor.getDouble(3) > 0 ? cursor.getDouble(3) : data.SalesRate > 0 ? data.SalesRate : data.ERate > 0 ? data.ERate : 0;

                    } else {
                        etRate.setText(data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                        data.ERate = data.SalesRate > 0 ? data.SalesRate : data.ERate > 0 ? data.ERate : 0;
                    }

                    // The discount from history applies only when none has been entered and either
                    // the last-discount setting is off or this is a sales return; otherwise the
                    // current discount stays.
                    if (data.EDisc > 0 || (dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN"))) {
                        cursor.close();
                        return;
                    }
                    etDisc.setText(cursor.getDouble(4) > 0 ? String.format(MRApplication.decimal.format(cursor.getDouble(4))) : data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
                    data.EDisc = cursor.getDouble(4) > 0 ? cursor.getDouble(4) : data.EDisc > 0 ? data.EDisc : 0;
                    cursor.close();

                } else {
                    cursor.close();
                    pricelistPrice();
                }
            } else {
                pricelistPrice();
            }
        }
    }

    /**
     * Snaps ipUnit to one of the three unit names, sets Qty and SelectedUnit to match it, then
     * fills the fields from the ItemPrice slab for priceList and EQty, falling back to SalesRate,
     * then ERate. It writes only field text, not ERate or EDisc; the quantity watcher reads those
     * fields afterwards.
     */
    private void pricelistPrice() {

        // An ipUnit that matches none of the three units is replaced by SelectedUnit, and RateUnit
        // changes with it.
        if (!data.ipUnit.equalsIgnoreCase(data.FirstUnit) && !data.ipUnit.equalsIgnoreCase(data.SecondUnit) && !data.ipUnit.equalsIgnoreCase(data.ThirdUnit)) {
            data.ipUnit = data.SelectedUnit;
            data.RateUnit = data.SelectedUnit;
        }
        // Same unit-to-quantity mapping as at the start of updateToal.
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
        // An empty RateUnit falls back to the base Unit.
        data.RateUnit = data.RateUnit.length() > 0 ? data.RateUnit : data.Unit;


        if (priceList.length() > 0) {

            // With no entered discount and the last-discount setting on (not for returns), the
            // party's last discount fills the field. The ItemPrice discount below is skipped under
            // the same setting.
            if (!(data.EDisc > 0) && dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {

                double discDB = MRApplication.dbUtils.getEnteredDiscount(data.ItemId, LID, transaction);
                etDisc.setText(discDB > 0 ? String.format(MRApplication.decimal.format(discDB)) : data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
            }


            // A row matches when FromQty is 0 or at most EQty, and ToQty is 0 or greater than
            // EQty. Slabs 0–10 and 10–0 with EQty 10 match only the second, since ToQty 10 is not
            // above 10. Only the first row is used, and a null Unit falls back to RateUnit.
            final Cursor cursor = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,?) as Unit from ItemPrice " +
                    "WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{data.RateUnit, MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(data.ItemId), String.valueOf(data.EQty), String.valueOf(data.EQty)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    // The matched row's unit becomes the line's RateUnit.
                    data.RateUnit = cursor.getString(2).trim();
                    etRate.setText(cursor.getDouble(0) > 0 ? String.format(MRApplication.decimal.format(cursor.getDouble(0))) : data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                    if ((!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN"))) {

                        etDisc.setText(cursor.getDouble(1) > 0 ? String.format(MRApplication.decimal.format(cursor.getDouble(1))) : data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
                    }

                } else
                    etRate.setText(data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                cursor.close();

            } else {
                etRate.setText(data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
            }


        } else
            etRate.setText(data.SalesRate > 0 ? String.format(MRApplication.decimal.format(data.SalesRate)) : data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
    }

    /**
     * Stores the line. It first deletes any row for this party, item and ServerMId, then updates
     * or inserts with the same key.
     */
    private void saveQty() {

        MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId)});

        if (dbUtils.isFreeItemScheme()) {
            // getSchemeItemId(LID, ItemId) names the free item; only its rows with neither paid
            // nor free quantity are deleted, and all scheme rows for this item are dropped.
            db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                    new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, data.ItemId))});
            db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
        }

        // The values mirror the holder. Unit and FUnit both take SelectedUnit, and PriceList is
        // this screen's priceList.
        ContentValues values = new ContentValues();
        values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        values.put("PartyID", LID);
        values.put("ItemId", data.ItemId);
        values.put("EQty", data.EQty);
        values.put("ERate", data.ERate);
        values.put("Unit", data.SelectedUnit);

        values.put("Rate", data.Rate);
        values.put("Qty", data.Qty);

        values.put("Disc", data.Disc);
        values.put("DiscAmt", data.DiscAmt);
        values.put("TotalAMT", data.TotalAMT);
        values.put("EDisc", data.EDisc);
        values.put("DiscType", data.DiscType);
        values.put("EFQty", data.EFQty);
        values.put("FQty", data.FQty);
        values.put("STKNegPermission", data.STKNegPermission);
        values.put("PriceList", priceList);
        values.put("ServerMId", data.RefServerMId);
        values.put("IPLRate", data.ipRate);
        values.put("IPLUnit", data.ipUnit);
        values.put("ConvQty", data.ConvQty);
        values.put("FConvQty", data.FConvQty);
        values.put("QtyString", data.QtyString);
        values.put("FQtyString", data.FQtyString);

        values.put("FUnit", data.SelectedUnit);
        values.put("AConvQty", data.AConvQty);
        values.put("AFConvQty", data.AFConvQty);
        values.put("RateUnit", data.RateUnit);
        values.put("SBUnit", data.SBUnit);
        values.put("SFUnit", data.SFUnit);
        values.put("TConvQty", data.TConvQty);
        values.put("TFConvQty", data.TFConvQty);


        // finish() runs only when the write completes; an exception skips it, so the screen stays
        // open.
        try {
            Cursor cursor = db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=? and ServerMId=?",
                    new String[]{String.valueOf(LID), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId)});
            if (cursor != null && cursor.getCount() > 0) {
                MRApplication.db.update("ItemDetailsCart", values, "PartyID=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), String.valueOf(data.ItemId), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId)});
                cursor.close();

            } else {
                if (cursor != null)
                    cursor.close();
                MRApplication.db.insert("ItemDetailsCart", null, values);
            }

            this.finish();
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Adds a zero amount for each tax ledger that applies, under the same conditions
     * updateSubTotalLedger uses, so an empty line shows the same rows. Re-putting an existing key
     * keeps its position in the LinkedHashMap, so rows never reorder.
     */
    @SuppressLint("SetTextI18n")
    private void setEmptyLedgers() {
        if (permissions.EXCS == 1)
            ledger.put("EXCISE", 0.0);

        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular && dbUtils.isLegacyRounding())
                    ledger.put("KFCESS", 0.0);
            } else {
                ledger.put("IGST", 0.0);
            }

        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }

        if (permissions.CESS == 1)
            ledger.put("CESS", 0.0);
    }


    /**
     * Sets TOTAL before the tax keys so TOTAL renders first, copies the holder into labels and
     * fields, loads scheme quantities and computes the initial total.
     */
    @SuppressLint("SetTextI18n")
    private void setEntryScreenDetails() {

        if (userPermissions != null) {
            etRate.setEnabled(userPermissions.E != 0);
            etDisc.setEnabled(userPermissions.I != 0);

            vwDiscount.setVisibility(userPermissions.HDSC == 1 ? View.GONE : View.VISIBLE);
        }


        ledger.put("TOTAL", 0.0);
        setEmptyLedgers();
        tvDisplayName.setText(data.ItemName);
        if (!data.Alias.isEmpty()) {
            tvItemAlias.setVisibility(dbUtils.isShowItemAlias() ? View.VISIBLE : View.GONE);
            tvItemAlias.setText(data.Alias);
        } else
            tvItemAlias.setVisibility(View.GONE);
        if (!data.ItemCode.isEmpty()) {
            tvItemCode.setVisibility(dbUtils.isShowItemCode() ? View.VISIBLE : View.GONE);
            tvItemCode.setText(data.ItemCode);
        } else
            tvItemCode.setVisibility(View.GONE);
        String balQty;
        // Closing stock in the first unit, with the second-unit stock in brackets unless
        // SecondUnit is blank or "Not Applicable"; numbers use MRApplication.decimal.
        balQty = MRApplication.decimal.format(data.ClosingStock) + " " + data.FirstUnit + (data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable") ? " (" + MRApplication.decimal.format(data.AClosingStock) + " " + data.SecondUnit + ")" : "");
        tvBalanceStock.setText("CL.ST : " + balQty);
        tvUnit.setText(data.SelectedUnit);
        // Example: currencyNOD 2 and minRate 5 show "5.00"; a zero minRate shows "NA".
        tvminRate.setText(data.minRate > 0.0 ? String.format("%." + currencyNOD + "f", data.minRate) : "NA");
        etQty.setText(data.EQty > 0 ? MRApplication.decimal.format(data.EQty) : "");
        etFQty.setText(data.FQty > 0 ? MRApplication.decimal.format(data.FQty) : "");
        etRate.setText(data.ERate > 0 ? MRApplication.decimal.format(data.ERate) : "");
        etDisc.setText(data.EDisc > 0 ? MRApplication.decimal.format(data.EDisc) : "");
        // Reset before the optional load so a disabled scheme feature leaves no stale quantities.
        schemeConvQty = 0;
        schemeAConvQty = 0;
        if (isFreeItemScheme) {
            schemeConvQty = dbUtils.getSchemeQty(data.ItemId, "MAIN");
            schemeAConvQty = dbUtils.getSchemeQty(data.ItemId, "ALT");
        }
        updateToal();
    }

    /**
     * Converts the free quantity from its entry unit SFUnit into first, second and third units,
     * only for the "Simple" unit type. Each result is rounded to that unit's decimals. FQty is set
     * from EFQty for every unit type.
     */
    private void updateEFQtyConversion() {

        if (data.UnitType.trim().equals("Simple")) {

            if (data.SFUnit.equalsIgnoreCase(data.Unit)) { //FirstUnit

                // Example: Conversion 1, Denom 12, EFQty 24 give FConvQty 24 and AFConvQty 24 × 1
                // / 12 = 2.
                data.FConvQty = dbUtils.roundValue(data.EFQty, data.MUNOD);
                data.AFConvQty = dbUtils.roundValue(data.EFQty * data.Conversion / data.Denom, data.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit();
            } else if (data.SFUnit.equalsIgnoreCase(data.SecondUnit)) { //SecondUnit
                // This inverts the first-unit rule; a Conversion of 0 leaves FConvQty at 0 instead
                // of dividing by zero.
                data.FConvQty = 0;
                if (data.Conversion > 0)
                    data.FConvQty = dbUtils.roundValue(data.EFQty * data.Denom / data.Conversion, data.MUNOD);


                data.AFConvQty = dbUtils.roundValue(data.EFQty, data.ALTUNOD);
                updateTFQty_wr_MainUnit_AltUnit();
            } else if (data.SFUnit.equals(data.ThirdUnit)) { //ThirdUnit
                data.FConvQty = 0;
                data.AFConvQty = 0;
                data.TFConvQty = dbUtils.roundValue(data.EFQty, data.TUNOD);

                // The third unit converts through whichever unit TURelatedto names: through the
                // first unit with TDenom/TConversion and then on to the second, or otherwise
                // through the second and then back to the first.
                if (data.TURelatedto.equals(data.FirstUnit)) {
                    if (data.TConversion > 0) {
                        data.FConvQty = dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    }
                    data.AFConvQty = dbUtils.roundValue(data.FConvQty * data.Conversion / data.Denom, data.ALTUNOD);
                } else {
                    if (data.TConversion > 0) {
                        data.AFConvQty = dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    }
                    if (data.Conversion > 0) {
                        data.FConvQty = dbUtils.roundValue(data.AFConvQty * data.Denom / data.Conversion, data.MUNOD);
                    }
                }
            }

            // Built by double-to-string concatenation, e.g. 24.0 and "Nos" with 2.0 and "Box" give
            // "24.0Nos=2.0Box"; the part after "=" appears only when AFConvQty > 0.
            data.FQtyString = data.FConvQty + data.FirstUnit +
                    (data.AFConvQty > 0 ? "=" + data.AFConvQty + data.SecondUnit : "");

        }

        data.FQty = data.EFQty;


    }

    /**
     * Same conversion as the free-quantity one, for the paid quantity from SBUnit; Qty itself is
     * left for updateToal to set.
     */
    private void updateEQtyConversion() {
        if (data.UnitType.trim().equals("Simple")) {
            if (data.SBUnit.equalsIgnoreCase(data.Unit)) {//First Unit

                data.ConvQty = dbUtils.roundValue(data.EQty, data.MUNOD);
                data.AConvQty = dbUtils.roundValue(data.EQty * data.Conversion / data.Denom, data.ALTUNOD);

                updateTQty_wr_MainUnit_AltUnit();

            } else if (data.SBUnit.equalsIgnoreCase(data.SecondUnit)) {//Second Unit
                data.ConvQty = 0;
                if (data.Conversion > 0) {
                    data.ConvQty = dbUtils.roundValue(data.EQty * data.Denom / data.Conversion, data.MUNOD);
                }


                data.AConvQty = dbUtils.roundValue(data.EQty, data.ALTUNOD);
                updateTQty_wr_MainUnit_AltUnit();

            } else if (data.SBUnit.equalsIgnoreCase(data.ThirdUnit)) { //Third Unit

                data.ConvQty = 0;
                data.AConvQty = 0;
                data.TConvQty = dbUtils.roundValue(data.EQty, data.TUNOD);

                // Example: TURelatedto is the first unit, TDenom 1, TConversion 6, EQty 12 give
                // TConvQty 12, then ConvQty 12 × 1 / 6 = 2, then AConvQty from ConvQty.
                if (data.TURelatedto.equalsIgnoreCase(data.FirstUnit)) {
                    if (data.TConversion > 0) {
                        data.ConvQty = dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    }
                    data.AConvQty = dbUtils.roundValue(data.ConvQty * data.Conversion / data.Denom, data.ALTUNOD);
                } else {
                    if (data.TConversion > 0) {
                        data.AConvQty = dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    }
                    if (data.Conversion > 0) {
                        data.ConvQty = dbUtils.roundValue(data.AConvQty * data.Denom / data.Conversion, data.MUNOD);
                    }
                }

            }


            // Same format as FQtyString, from the paid conversions.
            data.QtyString = data.ConvQty + data.FirstUnit +
                    (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit : "");

        }


    }

    /**
     * Rebuilds the tax rows from scratch: removes all children, then inflates one single_ledger
     * row per key in map order, with the amount shown to currencyNOD decimals. The callers run on
     * the UI thread, so runOnUiThread runs the body at once.
     */
    @SuppressLint("SetTextI18n")
    private void updateLedgerView() {
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UpdateItemEntryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String key : ledger.keySet()) {
                    final View view = UpdateItemEntryActivity.this.minFlater.inflate(R.layout.single_ledger, null, false);
                    TextView ledgername = (TextView) view.findViewById(R.id.LedgerName);
                    TextView ledgeramount = (TextView) view.findViewById(R.id.LedgerAmount);
                    ledgername.setText(key);
                    ledgeramount.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
                    llTaxField.addView(view);
                }
            }
        });
    }


    /**
     * Returns the line amount plus its taxes. For a positive TotalAMT it builds a SELECT from
     * literal numbers so SQLite's round() yields each tax as (TotalAMT + excise) × percent / 100
     * to currencyNOD places, excise being TotalAMT × Excise / 100. Only the ledgers that apply are
     * stored and added in.
     */
    private double updateSubTotalLedger() {
        double subTotal = data.TotalAMT;
        if (subTotal > 0) {
            ledger.put("TOTAL", subTotal);
            String ExciseAmt = "0";
            if (permissions.EXCS == 1) {
                ExciseAmt = "round((" + data.TotalAMT * data.Excise + "/100)+0.00000000000009," + currencyNOD + ")";
            }
            String MySql = "SELECT " + data.TotalAMT + " subTotal,round(" + data.TotalAMT + "+0.00000000000009," + currencyNOD + ") subTotal2,round(((" +
                    data.TotalAMT + "+" + ExciseAmt + ")*" + data.SGST + "/100)+0.00000000000009," + currencyNOD + ") SGSTAmt,round(((" + data.TotalAMT +
                    "+" + ExciseAmt + ")*" + data.CGST + "/100)+0.00000000000009," + currencyNOD + ") CGSTAmt,round(((" + data.TotalAMT + "+" + ExciseAmt +
                    ")*" + data.IGST + "/100)+0.00000000000009," + currencyNOD + ") IGSTAmt,round(((" + data.TotalAMT + "+" + ExciseAmt + ")*" + data.CESS +
                    "/100)+0.00000000000009," + currencyNOD + ") CESSAmt,round(((" + data.TotalAMT + "+" + ExciseAmt + ")*" + data.KFCESS +
                    "/100)+0.00000000000009," + currencyNOD + ") KFCAmt," + ExciseAmt + " ExciseAmt ";
            final Cursor cursor = BaseActivity.db.rawQuery(MySql, null);
            if (cursor != null) {
                cursor.moveToPosition(0);
                // Column indexes follow the SELECT order: 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6
                // KFCESS, 7 excise. Example: TotalAMT 1000 with SGST 9 and CGST 9, intrastate, no
                // excise, gives 90 + 90 and returns 1180.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cursor.getDouble(7));
                    subTotal += cursor.getDouble(7);
                }
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cursor.getDouble(2));
                        subTotal += cursor.getDouble(2);
                        ledger.put("CGST", cursor.getDouble(3));
                        subTotal += cursor.getDouble(3);

                        if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cursor.getDouble(6));
                            subTotal += cursor.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cursor.getDouble(4));
                        subTotal += cursor.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT takes column 4, the amount computed from the IGST percentage.
                    ledger.put("VAT", cursor.getDouble(4));
                    subTotal += cursor.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", cursor.getDouble(5));
                    subTotal += cursor.getDouble(5);
                }

                cursor.close();
            }
        } else {
            // A zero or negative amount returns TotalAMT unchanged and re-zeroes the tax rows.
            ledger.put("TOTAL", subTotal);
            setEmptyLedgers();
        }
        if (ledger != null && ledger.size() > 0) {
            updateLedgerView();
        }


        return subTotal;
    }

    /**
     * Derives the free third-unit quantity from the first or second unit, whichever TURelatedto
     * names; it needs FConvQty and AFConvQty set first. Example: FConvQty 2, TConversion 6, TDenom
     * 1 give 12.
     */
    private void updateTFQty_wr_MainUnit_AltUnit() {

        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {  //MainUnit Related to ThirdUnit
                data.TFConvQty = dbUtils.roundValue(data.FConvQty * data.TConversion / data.TDenom, data.TUNOD);
            } else { //Second Unit related to ThirdUnit
                data.TFConvQty = dbUtils.roundValue(data.AFConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }

    }

    /**
     * Paid-quantity counterpart: ConvQty 2, TConversion 6 and TDenom 1 give TConvQty 12.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {  //MainUnit Related to Third Unit
                data.TConvQty = dbUtils.roundValue(data.ConvQty * data.TConversion / data.TDenom, data.TUNOD);

            } else { //Second Unit Related to ThirdUnit
                data.TConvQty = dbUtils.roundValue(data.AConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }


    /**
     * Recomputes the line: it maps ipUnit to Qty and SelectedUnit, derives the tax-exclusive Rate,
     * applies the discount to get TotalAMT, then computes taxes and shows the grand total.
     */
    private void updateToal() {

        //------- ConvQty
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

        //------- Rate
        data.Rate = data.ERate;

        if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
            // For inclusive rates the combined IGST and CESS percentage is taken out, whatever the
            // tax type. Example: ERate 118, IGST 18, CESS 0 give 118 − 18 × 118 / 118 = 100.
            data.Rate = dbUtils.roundValue(data.ERate - ((data.IGST + data.CESS) * data.ERate / (data.IGST + data.CESS + 100)), currencyNOD);
            // KFCESS joins the percentage only when legacy rounding, intrastate, non-regular and
            // legacy tax mode all hold.
            if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                data.Rate = dbUtils.roundValue(data.ERate - ((data.IGST + data.CESS + data.KFCESS) * data.ERate / (data.IGST + data.CESS + data.KFCESS + 100)), currencyNOD);
            }

        }


        double TotAmt = dbUtils.roundValue(data.Qty * data.Rate, currencyNOD);

        data.DiscAmt = data.EDisc;
        // With "Perc", EDisc is a percent of TotAmt. Otherwise it is an amount per unit times Qty,
        // and Disc is worked back as a percent. Example: Qty 10 at Rate 50 gives 500; 10 Perc
        // gives DiscAmt 50; 5 per unit gives DiscAmt 50 and Disc 10.
        if (data.DiscType.equals("Perc")) {
            data.DiscAmt = dbUtils.roundValue(data.EDisc * TotAmt / 100, currencyNOD) ;
            data.Disc = data.EDisc;
        } else {
            data.DiscAmt = dbUtils.roundValue(data.EDisc * data.Qty, currencyNOD) ;
            // The guard keeps TotAmt from being zero in the division; otherwise Disc keeps its
            // earlier value.
            if (data.Rate > 0 && data.Qty > 0)
                data.Disc = dbUtils.roundValue(100 * data.DiscAmt / TotAmt, currencyNOD) ;
        }

        // Both parts are already rounded, so the difference needs no further rounding.
        data.TotalAMT = TotAmt - data.DiscAmt;

        double totalTaxWithItem = updateSubTotalLedger();
        tvTotal.setText(String.format("%." + currencyNOD + "f", totalTaxWithItem));
    }

    /**
     * Save needs a positive quantity or free quantity and a rate not below minRate. With inclusive
     * rates the entered ERate is checked, otherwise the tax-exclusive Rate from updateToal.
     * Example: minRate 100, inclusive, ERate 118 passes even though Rate is 100.
     */
    @Override
    public void onClick(final View v) {

        if (v == btnCancel) {
            UpdateItemEntryActivity.this.finish();
        } else if (v == btnSave) {
            if (data.EQty <= 0 && data.EFQty <= 0) {
                Utils.showToast("Enter Quantity", Toast.LENGTH_LONG);
                return;
            }


            if (dbUtils.getInclusiveRate().equals("Yes")) {
                if (data.ERate < data.minRate) {
                    Utils.showToast("Rate Should be min . " + data.minRate, Toast.LENGTH_LONG);
                    return;
                }
            } else {
                if (data.Rate < data.minRate) {
                    Utils.showToast("Rate Should be min . " + data.minRate, Toast.LENGTH_LONG);
                    return;
                }
            }
            saveQty();
        }
    }
}
