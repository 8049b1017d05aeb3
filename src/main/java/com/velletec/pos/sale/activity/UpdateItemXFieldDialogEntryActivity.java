/*
 * Runs the quantity entry screen for one item line of a sales or sale order cart, which is stored
 * in ExtraQtyFieldsCart. The item holder comes in through the intent. Typed quantities, or
 * quantities derived from the X fields, are converted between the item's first, second and third
 * units. A rate comes from the party's last bill or from a price list, a discount is applied, and
 * a SQLite query rounds each tax. On save the stock and minimum rate are checked and the row is
 * written. Edit watchers and spinner callbacks funnel into QtyEntryManagement,
 * FreeQtyEntryManagement and updateToal, which all change the one shared holder `data`.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.LinkedHashMap;

/**
 * Registers itself as the click listener for save, cancel and the price list box, as the selection
 * listener for the three unit spinners, and as the focus listener for the X quantity boxes.
 */
public class UpdateItemXFieldDialogEntryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
    private TextView tvDisplayName, tvBalanceStock, tvUnit, tvQtyString, tvTotal, tvminRate, tvFQtyString, lblCross, lblFCross, tvItemAlias, tvItemCode;
    private Spinner spUnit, spUnit2, spUnit3;
    private EditText etQty, etRate, etDisc, etFQty, etXQty, etXCount, etXFQty, etXFCount, etXPriceList;
    private ImageView ivItemImage;
    private View btnCancel, btnSave, vwDiscount, FQtyField, XField, FXField, XMPLField, rateField;
    private LinearLayout llTaxField;
    /**
     * Starts as "SALES" but is replaced in onCreate by the "FROM" extra. The stock checks and the
     * table choice in priceListDetails compare it with "SALES", "SALEORDER" and "SALESRETURN".
     */
    private String transaction = "SALES";
    /**
     * SelectedUnit follows spUnit, the billed quantity unit. SelectedUnit2 follows spUnit2, the
     * free quantity unit. SelectedUnit3 follows spUnit3, the rate unit, and updateToal uses it to
     * pick which converted quantity is billed.
     */
    private String SelectedUnit = "", SelectedUnit2 = "", SelectedUnit3 = "";
    private String taxType,priceList,selectedPriceList;
    /**
     * A LinkedHashMap keeps insertion order, so the tax rows appear in the order they are put:
     * TOTAL first, then excise, the GST parts or VAT, and finally CESS.
     */
    private LinkedHashMap<String, Double> ledger = null;
    /**
     * initFlag and initFlagRate start true in onCreate. They make the first onItemSelected
     * callback of spUnit and spUnit3, which fires after the adapters are set, skip the price
     * refresh.
     */
    private boolean ledgerIntraSate, ledgerisRegular, initFlag, initFlagRate;
    /**
     * onCreate makes both names refer to the same deserialized holder, so a change through either
     * one is seen through the other.
     */
    private SItemListDataHolder dataSr,data;
    private LayoutInflater minFlater;
    private final boolean isFreeItemScheme = false;
    /**
     * Subtracted from the closing stock in every stock comparison. Nothing in this class assigns
     * them, so they stay 0 and the limit equals the closing stock.
     */
    private double schemeConvQty = 0, schemeAConvQty = 0;
    /**
     * Party ledger id from the "LID" intent extra. It filters the last bill rate query and the
     * last discount lookup, and it is written with the cart row.
     */
    private int LID;
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermissions;
    private int currencyNOD;
    /**
     * Values parsed from the four X boxes. Empty, "0" and "." all parse as 0, and saveQty stores
     * these numbers in the XQty, XCount, XFQty and XFCount columns.
     */
    private double xQty=0,xCount=0,xfQty=0,xfCount=0;

    private TextInputLayout XQtyField,XCountField,XPLField,XFQtyField,XFCountField;
    /**
     * Read once in onCreate from the settings. saveQty uses it as the unit word in the plain "qty
     * X count" description.
     */
    private String XUnit="";
    private boolean UPDATESTATUS=false;

    /**
     * Handles a new billed quantity. It stores EQty, converts it into the other units, refreshes
     * the rate, then syncs rate, discount and free quantity from their boxes. When negative stock
     * is not allowed it compares the total taken against the closing stock, and it finishes by
     * recomputing the total. A null string would fail at the first length call.
     */
    private void QtyEntryManagement(String qty){
        // Empty, "." and "0" count as no quantity and take the reset branch below. Note that
        // "0.0", which updateBillQty passes for a zero result, does not match, so it parses to
        // EQty 0 and reaches the final updateToal.
        if (qty.length() > 0 && !qty.equals(".") && !qty.equals("0")) {
            data.EQty = Double.parseDouble(qty);

            // The conversion must run before priceListDetails, because pricelistPrice reads
            // ConvQty, AConvQty or TConvQty as the Qty it matches against ItemPrice quantity
            // slabs.
            updateEQtyConversion();
            priceListDetails();

            double rate=0.0;
            // priceListDetails may have just rewritten etRate. Because etRate is not focused, that
            // setText does not run the rate watcher's logic, so ERate is re-read here from the box
            // to keep it in step.
            if (etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))  rate=Double.parseDouble(etRate.getText().toString().trim());
            data.ERate=rate;
            double disc=0.0;
            if (etDisc.getText().toString().trim().length()>0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))  disc=Double.parseDouble(etDisc.getText().toString().trim());
            data.EDisc = disc;
            double freeqty=0.0;
            if (etFQty.getText().toString().trim().length()>0 && !etFQty.getText().toString().trim().equals("0") && !etFQty.getText().toString().trim().equals("."))  freeqty=Double.parseDouble(etFQty.getText().toString().trim());
            data.EFQty = freeqty;
            // The free quantity is converted again because the stock check below adds the free
            // quantity to the billed quantity in the same unit.
            updateEFQtyConversion();


            if (data.EQty>0){
                // Java groups this as (SALES and negative stock off) or (SALEORDER and order
                // negative stock off). Any other transaction, or a setting that allows negative
                // stock, skips the check and goes straight to the total.
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")){

                    double convqty,afconvqty;
                    // The comparison unit comes from the conversion pair. AConvQty = ConvQty *
                    // Conversion / Denom, so with Conversion 12 and Denom 1 it compares second
                    // unit amounts (2 first is 24 second). With Conversion 1 and Denom 10 it
                    // compares first unit amounts. A single unit item uses the entered values
                    // directly.
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            convqty=data.ConvQty;
                            afconvqty=data.FConvQty;
                        }else{
                            convqty=data.AConvQty;
                            afconvqty=data.AFConvQty;
                        }
                    }else{
                        convqty=data.EQty;
                        afconvqty=data.EFQty;
                    }
                    // Free goods leave stock too, so billed plus free is what must fit. For
                    // example, 20 billed and 4 free against a closing stock of 22 fails the test.
                    double enteredQty=convqty+afconvqty;


                    // The closing stock is taken in the same unit chosen for enteredQty just
                    // above. ClosingStock pairs with ConvQty and AClosingStock pairs with
                    // AConvQty.
                    double closingStk = 0;
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            closingStk=data.ClosingStock-schemeConvQty;
                        }else{
                            closingStk=data.AClosingStock-schemeAConvQty;
                        }
                    }else{
                        closingStk=data.ClosingStock-schemeConvQty;
                    }

                    if (enteredQty <= closingStk) {
                        updateToal();
                    } else if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                            && (permissions.SOL==0 || userPermissions.LSH==0)) {
                        // This is the hard block, where negative stock cannot be confirmed. It
                        // wipes quantity, rate, discount and the converted amounts. If etQty is
                        // focused, clearing it re-enters this method through mTextWatcher with an
                        // empty string, which then takes the reset branch.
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
                        data.QtyString = "";
                        tvQtyString.setText("");
                        Utils.showToast("Insufficient Stock",1);
                    } else if (!data.STKNegPermission.equals("Yes")) {
                        // When a confirmation is allowed and not yet given, the user is asked. Yes
                        // stores "Yes" in STKNegPermission, so later checks skip this dialog, and
                        // then computes the total. No clears the line the same way as the hard
                        // block.
                        AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemXFieldDialogEntryActivity.this);
                        alert.setMessage(data.ItemName +" has Only "+data.ClosingStock+" "+ data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
                        alert.setTitle("Warning");
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                data.STKNegPermission = "Yes";
                                updateToal();
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                                data.QtyString = "";
                                tvQtyString.setText("");
                                dialog.dismiss();
                            }
                        });
                        alert.create();
                        alert.show();
                    } else {
                        // Permission was already granted for this line, so an over-stock quantity
                        // is accepted without asking again.
                        updateToal();
                    }

                } else {
                    updateToal();
                }
            }else{
                updateToal();
            }


        }else{
            // With no usable quantity, the rate, discount and converted amounts are also cleared.
            // The total is still recomputed, so the display and ledger fall back to zero.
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
            data.QtyString = "";
            tvQtyString.setText("");
            updateToal();
        }
    }

    /**
     * The free quantity version of QtyEntryManagement. It stores and converts EFQty and runs the
     * same stock test on billed plus free. When the test fails it only clears the free fields,
     * leaving the billed quantity, rate and discount as they are.
     */
    private void FreeQtyEntryManagement(String qty){
        if (qty.length() > 0 && !qty.equals(".") && !qty.equals("0")) {
            data.EFQty = Double.parseDouble(qty);
            updateEFQtyConversion();
            if (data.EFQty>0){
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")){

                    double convqty,afconvqty;
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            convqty=data.ConvQty;
                            afconvqty=data.FConvQty;
                        }else{
                            convqty=data.AConvQty;
                            afconvqty=data.AFConvQty;
                        }
                    }else{
                        convqty=data.EQty;
                        afconvqty=data.EFQty;
                    }
                    double enteredQty=convqty+afconvqty;


                    double closingStk = 0;
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            closingStk=data.ClosingStock-schemeConvQty;
                        }else{
                            closingStk=data.AClosingStock-schemeAConvQty;
                        }
                    }else{
                        closingStk=data.ClosingStock-schemeConvQty;
                    }

                    if (enteredQty<= closingStk) {
                        updateToal();
                    } else {
                        // This condition is grouped like the one above. The hard block removes
                        // only the free amounts and shows the "Insufficient Stock" toast.
                        if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                                && (permissions.SOL==0 || userPermissions.LSH==0)) {
                            etFQty.setText("");
                            data.EFQty = 0;
                            data.FQty = 0;
                            data.FConvQty = 0;
                            data.AFConvQty = 0;
                            data.FQtyString = "";
                            tvFQtyString.setText("");
                            Utils.showToast("Insufficient Stock",1);
                        } else {
                            // In this branch the dialog is shown whenever the hard block does not
                            // apply, even if permission was granted before. Yes only records the
                            // permission, which lets the save path skip its own dialog. No clears
                            // the free fields.
                            AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemXFieldDialogEntryActivity.this);
                            alert.setMessage(data.ItemName +" has Only "+data.ClosingStock+" "+ data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
                            alert.setTitle("Warning");
                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    data.STKNegPermission = "Yes";
                                }
                            });
                            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    etFQty.setText("");
                                    data.EFQty = 0;
                                    data.FQty = 0;
                                    data.FConvQty = 0;
                                    data.AFConvQty = 0;
                                    data.FQtyString = "";
                                    tvFQtyString.setText("");
                                    dialog.dismiss();
                                }
                            });
                            alert.create();
                            alert.show();
                        }
                    }

                } else {
                    updateToal();
                }
            }else{
                updateToal();
            }

        }else{
            // An empty, "." or "0" free entry zeroes every free amount, then the total is
            // recomputed.
            data.EFQty = 0;
            data.FQty = 0;
            data.FConvQty = 0;
            data.AFConvQty = 0;
            data.FQtyString = "";
            tvFQtyString.setText("");
            updateToal();
        }
    }


    /**
     * Acts only while etQty has focus. Text that code sets while the box is unfocused, such as
     * from updateBillQty or a reset, does not re-run the quantity logic and cannot loop.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (etQty.hasFocus()) {
                String qty = s.toString().trim();

                // A typed quantity overrides the X fields, so they are cleared. Their watchers
                // call updateBillQty, which only re-parses xQty and xCount to 0 because etQty
                // still has focus.
                etXQty.setText("");
                etXCount.setText("");
                QtyEntryManagement(qty);
            }
        }
    };
    /**
     * Watches the free quantity box and, like mTextWatcher, acts only while that box has focus, so
     * text set by updateFreeQty is ignored.
     */
    TextWatcher mTextWatcher3 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (etFQty.hasFocus()) {
                String qty = s.toString().trim();

                FreeQtyEntryManagement(qty);
            }
        }
    };
    /**
     * Rate box watcher. It acts on typing only, takes the current quantity from etQty and re-runs
     * the unit conversion. This makes updateToal multiply by an up to date Qty even if the
     * quantity box changed without focus.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (etRate.hasFocus()) {
                String rate = s.toString().trim();
                if (rate.length() > 0 && !rate.equals(".") && !rate.equals("0")) {

                    data.ERate = Double.parseDouble(rate.trim());

                    double qty=0.0;
                    if (etQty.getText().toString().trim().length()>0 && !etQty.getText().toString().trim().equals("0") &&!etQty.getText().toString().trim().equals(".")) qty=Double.parseDouble(etQty.getText().toString().trim());
                    data.EQty=qty;
                    updateEQtyConversion();

                    double edisc=0.0;
                    // This reads the same etRate text as the argument s, so ERate ends up with the
                    // value just parsed. Both branches below call updateToal.
                    if (etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") &&!etRate.getText().toString().trim().equals(".")) edisc=Double.parseDouble(etRate.getText().toString().trim());
                    data.ERate=edisc;

                    if (qty>0){
                        updateToal();
                    }else{
                        updateToal();
                    }

                } else {
                    // An empty, "." or "0" rate zeroes both the entered and the effective rate,
                    // giving a line total of zero.
                    data.ERate = 0;
                    data.Rate = 0;
                    updateToal();
                }
            }

        }
    };
    /**
     * Discount box watcher. It stores EDisc, refreshes the quantity conversion from etQty, and
     * recomputes the total, where updateToal turns EDisc into DiscAmt and Disc.
     */
    TextWatcher mTextWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (etDisc.hasFocus()) {
                String disc = s.toString().trim();
                if (disc.length() > 0 && !disc.equals(".") && !disc.equals("0")) {

                    data.EDisc = Double.parseDouble(disc);


                    double qty=0.0;
                    if (etQty.getText().toString().trim().length()>0 && !etQty.getText().toString().trim().equals("0") &&!etQty.getText().toString().trim().equals(".")) qty=Double.parseDouble(etQty.getText().toString().trim());
                    data.EQty=qty;
                    updateEQtyConversion();

                    if (qty > 0&& data.Rate>0) {
                        updateToal();
                    } else {
                        updateToal();
                    }

                } else {
                    // Clearing the discount also clears DiscAmt, because updateToal rebuilds it
                    // from EDisc and the old amount must not carry over.
                    data.EDisc = 0;
                    data.Disc = 0;
                    data.DiscAmt=0;
                    updateToal();
                }
            }
        }
    };
    /**
     * The X quantity and X count watchers have no focus test. Every change rebuilds the billed
     * quantity, and updateBillQty itself skips the rebuild while etQty is focused.
     */
    TextWatcher mTextWatcher4 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBillQty();
        }
    };
    TextWatcher mTextWatcher5 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBillQty();
        }
    };
    /**
     * The free X quantity and free X count watchers do the same through updateFreeQty.
     */
    TextWatcher mTextWatcher6 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateFreeQty();
        }
    };
    TextWatcher mTextWatcher7 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateFreeQty();

        }
    };

    /**
     * Chooses the rate source. When LBR is 0 the price list is used. Otherwise it uses the latest
     * earlier rate and discount billed to this party for this item in the selected unit, falling
     * back to the price list when no such row exists. It ends by recomputing the total.
     */
    private void priceListDetails(){
        if (permissions.LBR == 0){
            pricelistPrice();
        }else {
            // Sale orders look at the sale order tables and every other transaction looks at the
            // sales tables, each a detail table joined to its master for the party.
            String table="",table1="";
            if (transaction.equals("SALEORDER")){
                table1="SalesOrderDetails";
                table="SalesOrderMaster";
            }else{
                table1="SalesDetails";
                table="SalesMaster";
            }


            // SQLite fills bare columns in a query with a single MAX() from the row holding that
            // maximum, so Rate, Discount and RateUnit come from the detail row with the highest
            // MID for this company and item. Column indexes are 3 Rate, 4 Discount and 6 RateUnit.
            Cursor cursor3 = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.RateUnit,sd.Unit  from "+table1 +" sd  LEFT JOIN "+table +" sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE Group By sd.CompanyId,sd.ItemID",new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(data.ItemId),data.SelectedUnit});
            if (cursor3!=null){
                if (cursor3.getCount()>0){
                    cursor3.moveToPosition(0);

                    // The stored rate is used only when its unit matches the rate unit now
                    // selected. Otherwise both boxes are blanked, because a rate in another unit
                    // would price the quantity wrongly.
                    if (SelectedUnit3.equalsIgnoreCase(cursor3.getString(6).trim())){
                        if (cursor3.getDouble(3)>0){
                            // Fallback order is the last billed rate, then the item SalesRate,
                            // then the current ERate, then blank. For example, a last rate of 0
                            // with a SalesRate of 45 gives 45.
                            etRate.setText(cursor3.getDouble(3) > 0 ? String.format(MRApplication.decimal.format(cursor3.getDouble(3))) : (data.SalesRate>0?String.format(MRApplication.decimal.format(data.SalesRate)):(data.ERate>0?String.format(MRApplication.decimal.format(data.ERate)):"")));
                            data.ERate = cursor3.getDouble(3) > 0 ? cursor3.getDouble(3) : (data.SalesRate>0?data.SalesRate:(data.ERate>0?data.ERate:0));
                        }else{
                            etRate.setText(data.SalesRate>0?String.format(MRApplication.decimal.format(data.SalesRate)):(data.ERate>0?String.format(MRApplication.decimal.format(data.ERate)):""));
                            data.ERate = data.SalesRate>0?data.SalesRate:(data.ERate>0?data.ERate:0);
                        }

                        // This branch is left empty on purpose. An entered discount is kept, and
                        // when the party item last discount setting applies outside sales returns,
                        // the stored discount is not copied.
                        if (data.EDisc > 0 || (BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN"))) {

                        } else {
                            // The discount from the last bill replaces the box when it is
                            // positive. Otherwise the current EDisc is kept or the box is blanked.
                            etDisc.setText(cursor3.getDouble(4) > 0 ? String.format(MRApplication.decimal.format(cursor3.getDouble(4))) : (data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : ""));
                            data.EDisc = cursor3.getDouble(4) > 0 ? cursor3.getDouble(4) : (data.EDisc > 0 ? data.EDisc : 0);
                        }
                    }else{
                        etRate.setText("");
                        etDisc.setText("");
                    }
                    cursor3.close();
                }else{
                    // The cursor is closed before falling back, since pricelistPrice opens its own
                    // cursor.
                    cursor3.close();
                    pricelistPrice();

                }
            }else {
                pricelistPrice();
            }
            // The total is recomputed here only on the last bill path. The LBR 0 path returns
            // after pricelistPrice and leaves the total to its caller.
            updateToal();
        }
    }

    /**
     * Sets the rate and discount from the ItemPrice slab for the chosen price list that contains
     * the current quantity. It falls back to the item SalesRate when there is no list, no row or
     * no cursor. At the end it re-syncs the rate unit spinner.
     */
    private void pricelistPrice(){
        // When ipUnit is none of the item's three units it is replaced by the billed unit, so the
        // branch below always finds a quantity to use for the slab.
        if (!(data.ipUnit.equalsIgnoreCase(data.FirstUnit) || data.ipUnit.equalsIgnoreCase(data.SecondUnit) || data.ipUnit.equalsIgnoreCase(data.ThirdUnit)))
            data.ipUnit = data.SelectedUnit;

        // Qty is taken in the price list unit. For example, an ipUnit equal to SecondUnit uses
        // AConvQty, so a 24 second unit entry matches a slab stated in second units.
        if (data.ipUnit.equals(data.FirstUnit)) {
            data.Qty = data.ConvQty;
            data.SelectedUnit = data.FirstUnit;
        }else if (data.ipUnit.equals(data.SecondUnit)) {
            data.Qty = data.AConvQty;
            data.SelectedUnit = data.SecondUnit;
        }else if (data.ipUnit.equals(data.ThirdUnit)) {
            data.Qty = data.TConvQty;
            data.SelectedUnit = data.ThirdUnit;
        }

        // This is the default rate unit, kept when no price row gives its own unit.
        data.RateUnit = SelectedUnit3;
        // An empty priceList extra skips the lookup and goes straight to the SalesRate fallback at
        // the end.
        if (priceList.length() > 0){
            // When no discount is entered and the last discount setting applies outside returns,
            // the party's last discount for this item is loaded from the database layer.
            if (!(data.EDisc > 0) && (BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN"))) {
                double disc = MRApplication.dbUtils.getEnteredDiscount(data.ItemId,LID,transaction);
                data.EDisc =disc;
                etDisc.setText(disc > 0 ? String.format(MRApplication.decimal.format(disc)) : "");
            }

            // FromQty and ToQty bound a half open slab, where 0 means open on that side. A Qty of
            // 15 matches From 10 and To 20 but not To 15, because ToQty must be greater than Qty.
            // Only the first returned row is read.
            Cursor cursor3 = MRApplication.db.rawQuery("SELECT Rate,Discount,Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  And (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), selectedPriceList, String.valueOf(data.ItemId), String.valueOf(data.Qty), String.valueOf(data.Qty)});
            if (cursor3 != null) {
                if (cursor3.getCount() > 0) {
                    cursor3.moveToPosition(0);
                    // The row's unit becomes the rate unit, and the spinner follows it at the end
                    // of this method.
                    data.RateUnit = cursor3.getString(2).trim();
                    data.ERate = cursor3.getDouble(0) > 0 ? cursor3.getDouble(0) : (data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0));

                    etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");

                    // This is left empty so the last discount loaded above, or the entered
                    // discount, is not replaced by the price list discount.
                    if (BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {

                    } else {
                        // With the multi dialog setting and a stored detail row, the discount goes
                        // into that first detail row instead of into data.EDisc.
                        if (BaseActivity.dbUtils.isXFieldMualtuDialog()) {
                            if (data.details != null && data.details.size() > 0) {
                                data.details.get(0).EDisc = cursor3.getDouble(1) > 0 ? cursor3.getDouble(1) : (data.details.get(0).EDisc > 0 ? data.details.get(0).EDisc : 0);
                                etDisc.setText(data.details.get(0).EDisc > 0 ? String.format(MRApplication.decimal.format(data.details.get(0).EDisc)) : "");
                            }else{
                                data.EDisc = cursor3.getDouble(1) > 0 ? cursor3.getDouble(1) : (data.EDisc > 0 ? data.EDisc : 0);
                                etDisc.setText(data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
                            }
                        }else{
                            data.EDisc = cursor3.getDouble(1) > 0 ? cursor3.getDouble(1) : (data.EDisc > 0 ? data.EDisc : 0);
                            etDisc.setText(data.EDisc > 0 ? String.format(MRApplication.decimal.format(data.EDisc)) : "");
                        }
                    }
                } else {
                    // No slab covers this quantity, so the item SalesRate is used if positive,
                    // otherwise the current ERate.
                    data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                    etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                }
                cursor3.close();
            }else{
                // With no cursor at all, the SalesRate fallback in multi dialog mode writes to the
                // first detail row and leaves data.ERate alone.
                if (BaseActivity.dbUtils.isXFieldMualtuDialog()){
                    if (data.details != null && data.details.size() > 0) {
                        data.details.get(0).ERate= data.SalesRate > 0 ? data.SalesRate : (data.details.get(0).ERate > 0 ? data.details.get(0).ERate : 0);
                        etRate.setText(data.details.get(0).ERate > 0 ? String.format(MRApplication.decimal.format(data.details.get(0).ERate)) : "");
                    }
                } else {
                    data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                    etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
                }
            }
        }else{
            // The same fallback as above, used when no price list is set.
            if (BaseActivity.dbUtils.isXFieldMualtuDialog()){
                if (data.details != null && data.details.size() > 0) {
                    data.details.get(0).ERate= data.SalesRate > 0 ? data.SalesRate : (data.details.get(0).ERate > 0 ? data.details.get(0).ERate : 0);
                    etRate.setText(data.details.get(0).ERate > 0 ? String.format(MRApplication.decimal.format(data.details.get(0).ERate)) : "");
                }
            } else {
                data.ERate = data.SalesRate > 0 ? data.SalesRate : (data.ERate > 0 ? data.ERate : 0);
                etRate.setText(data.ERate > 0 ? String.format(MRApplication.decimal.format(data.ERate)) : "");
            }
        }

        // An empty RateUnit falls back to the item Unit. Moving spUnit3 to a different position
        // can later fire onItemSelected, which then runs its spUnit3 branch.
        SelectedUnit3 = (data.RateUnit.trim().length() > 0 ? data.RateUnit : data.Unit).trim();
        spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
    }

    /**
     * Builds the cart row from the current holder and the X boxes, inserts it or updates it by
     * XID, and closes the screen. It is reached only after the checks in onClick pass.
     */
    private void saveQty(){

        // The boxes are parsed again rather than taken from the fields, so the stored XQty,
        // XCount, XFQty and XFCount match what is visible at save time.
        xQty = !etXQty.getText().toString().trim().isEmpty() && !etXQty.getText().toString().trim().equals("0") && !etXQty.getText().toString().trim().equals(".") ? Double.parseDouble(etXQty.getText().toString().trim()) : 0;
        xCount = !etXCount.getText().toString().trim().isEmpty() && !etXCount.getText().toString().trim().equals("0") && !etXCount.getText().toString().trim().equals(".") ? Double.parseDouble(etXCount.getText().toString().trim()) : 0;
        xfQty = !etXFQty.getText().toString().trim().isEmpty() && !etXFQty.getText().toString().trim().equals("0") && !etXFQty.getText().toString().trim().equals(".") ? Double.parseDouble(etXFQty.getText().toString().trim()) : 0;
        xfCount = !etXFCount.getText().toString().trim().isEmpty() && !etXFCount.getText().toString().trim().equals("0") && !etXFCount.getText().toString().trim().equals(".") ? Double.parseDouble(etXFCount.getText().toString().trim()) : 0;

        // xffield stays empty in price list mode, where the XFField column gets an empty string.
        String xfield="",xffield="";

        // In price list mode the XField column holds the chosen price list name. onCreate reads it
        // back from data.XField to preselect the list.
        if (permissions.MPLG==1){
            xfield=selectedPriceList;
        }else{
            // This is the plain description: the two numbers formatted by MRApplication.decimal
            // and joined as "qty XUnit X count Count".
            xfield=MRApplication.decimal.format(xQty)+" "+XUnit+" X "+MRApplication.decimal.format(xCount)+" Count";
            xffield=MRApplication.decimal.format(xfQty)+" "+XUnit+" X "+MRApplication.decimal.format(xfCount)+" Count";

            // Items with their own X field definition use their main and alternate unit names.
            // Multi dialog items with a real second unit describe the entry as first unit amount
            // "&" second unit amount.
            if (data.XFieldApplicable.equals("Yes")){
                xfield=MRApplication.decimal.format(xQty)+" "+data.XFieldMainUnitName+" X "+MRApplication.decimal.format(xCount)+" "+data.XFieldAlterUnit;
                xffield=MRApplication.decimal.format(xfQty)+" "+data.XFieldMainUnitName+" X "+MRApplication.decimal.format(xfCount)+" "+data.XFieldAlterUnit;
            }else if (BaseActivity.dbUtils.isXFieldMualtuDialog() && data.SecondUnit.trim().length()>0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                xfield=MRApplication.decimal.format(xQty)+" "+data.FirstUnit+" & "+MRApplication.decimal.format(xCount)+" "+data.SecondUnit;
                xffield=MRApplication.decimal.format(xfQty)+" "+data.FirstUnit+" & "+MRApplication.decimal.format(xfCount)+" "+data.SecondUnit;
            }

        }



        // The row stores both entered values (EQty, EFQty, ERate, EDisc) and derived values (Qty,
        // the conversions, Rate, Disc, DiscAmt, TotalAMT), plus the billing, free and rate units.
        ContentValues cv=new ContentValues();
        cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cv.put("LID",LID);
        cv.put("ItemId", data.ItemId);
        cv.put("XField",xfield);
        cv.put("PriceList",selectedPriceList);
        cv.put("IPLRate",data.ipRate);
        cv.put("IPLUnit",data.ipUnit);
        cv.put("XQty",xQty);
        cv.put("XCount",xCount);
        cv.put("EQty",data.EQty);
        cv.put("Qty",data.Qty);
        cv.put("ConvQty",data.ConvQty);
        cv.put("AConvQty",data.AConvQty);
        cv.put("QtyString",data.QtyString);
        cv.put("BUnit",data.SelectedUnit);
        cv.put("EFQty",data.EFQty);
        cv.put("FQty",data.FQty);
        cv.put("FConvQty",data.FConvQty);
        cv.put("AFConvQty",data.AFConvQty);
        cv.put("FQtyString",data.FQtyString);
        cv.put("FUnit",data.FUnit);
        cv.put("ERate",data.ERate);
        cv.put("Rate",data.Rate);
        cv.put("RateUnit",data.RateUnit);
        cv.put("DiscType",data.DiscType);
        cv.put("EDisc",data.EDisc);
        cv.put("Disc",data.Disc);
        cv.put("DiscAmt",data.DiscAmt);
        cv.put("TotalAMT",data.TotalAMT);
        cv.put("SBUnit",data.SBUnit);
        cv.put("SFUnit",data.SFUnit);
        cv.put("TConvQty",data.TConvQty);
        cv.put("TFConvQty",data.TFConvQty);
        cv.put("XFField",xffield);
        cv.put("XFQty",xfQty);
        cv.put("XFCount",xfCount);



        // A positive XID marks an existing cart row, which setEntryScreenDetails takes from the
        // first detail row in multi dialog mode. Otherwise a new row is inserted.
        if (data.XID<=0) {
            MRApplication.db.insert("ExtraQtyFieldsCart", null, cv);
        }else{
            MRApplication.db.update("ExtraQtyFieldsCart",cv,"_id=?",new String[]{String.valueOf(data.XID)});
        }
        finish();

    }

    private void updateFreeQty(){
        // The X values are always refreshed, even when the derived quantity is not, so saveQty and
        // later calls see current numbers.
        xfQty = etXFQty.getText().toString().trim().length() > 0 && !etXFQty.getText().toString().trim().equals("0") && !etXFQty.getText().toString().trim().equals(".") ? Double.parseDouble(etXFQty.getText().toString().trim()) : 0;
        xfCount = etXFCount.getText().toString().trim().length() > 0 && !etXFCount.getText().toString().trim().equals("0") && !etXFCount.getText().toString().trim().equals(".") ? Double.parseDouble(etXFCount.getText().toString().trim()) : 0;

        // A focused free quantity box means the user is typing it, and the typed value wins over
        // the X fields.
        if (!etFQty.hasFocus()) {

            double frqty=0;

            // Outside multi dialog mode the quantity is a product of the X values.
            // XFieldCoversionUnit picks whether to round to the first unit's or the alternate
            // unit's decimals.
            if (!BaseActivity.dbUtils.isXFieldMualtuDialog()){
                if (data.XFieldMUValue == 0) {

                    // Apart from rounding Conversion squared, this equals xfQty * Width * xfCount
                    // * Conversion. With xfQty 6, Conversion 12, Width 2 and count 3 it gives
                    // (6/12)*2*3*144 = 432.
                    frqty=BaseActivity.dbUtils.roundValue((xfQty/data.XFieldConversion)*data.XFieldWidth*xfCount*BaseActivity.dbUtils.roundValue((data.XFieldConversion*data.XFieldConversion),2),data.XFieldCoversionUnit.equals(data.FirstUnit)?data.MUNOD:data.ALTUNOD);
                    etFQty.setText(frqty > 0 ? String.valueOf(frqty) : "");

                }else{
                    // A non-zero XFieldMUValue uses a plain product. For example, 2 * Width 1.5 *
                    // count 4 = 12.
                    frqty=BaseActivity.dbUtils.roundValue(xfQty*data.XFieldWidth*xfCount,data.XFieldCoversionUnit.equals(data.FirstUnit)?data.MUNOD:data.ALTUNOD);
                    etFQty.setText(frqty > 0 ? String.valueOf(frqty) : "");

                }
            }else{
                if (BaseActivity.dbUtils.isXFieldMualtuDialog() && data.SecondUnit.trim().length()>0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                    // The first box holds whole first units and the second holds second units,
                    // which are converted back by Denom / Conversion. With Conversion 12 and Denom
                    // 1, 2 first and 6 second give 2.5.
                    frqty=xfQty+BaseActivity.dbUtils.roundValue((xfCount*data.Denom/data.Conversion),data.MUNOD);
                    etFQty.setText(frqty > 0 ? String.valueOf(frqty) : "");
                }else{
                    // Without a real second unit the X fields do not contribute, so the current
                    // free quantity is kept and re-applied.
                    frqty = etFQty.getText().toString().trim().length() > 0 && !etFQty.getText().toString().trim().equals("0") && !etFQty.getText().toString().trim().equals(".") ? Double.parseDouble(etFQty.getText().toString().trim()) : 0;

                    etFQty.setText(frqty > 0 ? String.valueOf(frqty) : "");
                }
            }

            // etFQty is unfocused here, so its watcher ignores the setText above and the handler
            // is called directly. A zero result is passed as "0.0", which zeroes EFQty and
            // recomputes the total.
            FreeQtyEntryManagement(String.valueOf(frqty));
        }
    }


    private void updateBillQty(){
        // Parses the bill X boxes for the same reasons as updateFreeQty, which this method mirrors
        // for the billed quantity.
        xQty = etXQty.getText().toString().trim().length() > 0 && !etXQty.getText().toString().trim().equals("0") && !etXQty.getText().toString().trim().equals(".") ? Double.parseDouble(etXQty.getText().toString().trim()) : 0;
        xCount = etXCount.getText().toString().trim().length() > 0 && !etXCount.getText().toString().trim().equals("0") && !etXCount.getText().toString().trim().equals(".") ? Double.parseDouble(etXCount.getText().toString().trim()) : 0;

        // A focused etQty means the user is typing the quantity. mTextWatcher has just cleared the
        // X boxes, and this must not overwrite the typed value.
        if (!etQty.hasFocus()) {

            double qty=0;

            if (!BaseActivity.dbUtils.isXFieldMualtuDialog()){
                if (data.XFieldMUValue == 0) {

                    // The same area style formula as the free case. With xQty 6, Conversion 12,
                    // Width 2 and count 3 the billed quantity is 432, rounded to the decimals of
                    // the unit named by XFieldCoversionUnit.
                    qty=BaseActivity.dbUtils.roundValue((xQty/data.XFieldConversion)*data.XFieldWidth*xCount*BaseActivity.dbUtils.roundValue((data.XFieldConversion*data.XFieldConversion),2),data.XFieldCoversionUnit.equals(data.FirstUnit)?data.MUNOD:data.ALTUNOD);
                    etQty.setText(qty > 0 ? String.valueOf(qty) : "");

                }else{
                    // A non-zero XFieldMUValue multiplies quantity, width and count directly.
                    qty=BaseActivity.dbUtils.roundValue(xQty*data.XFieldWidth*xCount,data.XFieldCoversionUnit.equals(data.FirstUnit)?data.MUNOD:data.ALTUNOD);
                    etQty.setText(qty > 0 ? String.valueOf(qty) : "");

                }
            }else{

                if (BaseActivity.dbUtils.isXFieldMualtuDialog() && data.SecondUnit.trim().length()>0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                    // First unit plus second unit converted to first units. With Conversion 12 and
                    // Denom 1, 3 and 18 give 3 + 1.5 = 4.5, rounded to MUNOD.
                    qty=xQty+BaseActivity.dbUtils.roundValue((xCount*data.Denom/data.Conversion),data.MUNOD);
                    etQty.setText(qty > 0 ? String.valueOf(qty) : "");
                }else{
                    // Without a second unit the existing quantity text is parsed and written back
                    // unchanged.
                    qty = etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals(".") ? Double.parseDouble(etQty.getText().toString().trim()) : 0;

                    etQty.setText(qty > 0 ? String.valueOf(qty) : "");
                }
            }

            // The call is direct because mTextWatcher ignores the unfocused setText.
            // String.valueOf(0.0) is "0.0", which passes the empty test in QtyEntryManagement and
            // parses to EQty 0.
            QtyEntryManagement(String.valueOf(qty));
        }
    }


    /**
     * Puts zero rows for each tax that applies to this bill, so the ledger shows the right tax
     * names before any amount exists. The keys match those written by updateSubTotalLedger.
     */
    private void setEmptyLedgers() {
        if (permissions.EXCS == 1) ledger.put("EXCISE", 0.0);
        // GST inside the state splits into SGST and CGST. KFCESS is added only for a non-regular
        // party under legacy rounding. Across states a single IGST applies. VAT uses one VAT row.
        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyRounding()) ledger.put("KFCESS", 0.0);
            } else {
                ledger.put("IGST", 0.0);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }
        if (permissions.CESS == 1) ledger.put("CESS", 0.0);
    }

    private void setEntryScreenDetails() {

        if (userPermissions != null) {
            etRate.setEnabled(userPermissions.E != 0);
            etDisc.setEnabled(userPermissions.I != 0);
            vwDiscount.setVisibility(userPermissions.HDSC == 1 ? View.GONE : View.VISIBLE);
        }

        // The quantity and free unit spinners are never editable here. AUT only decides whether
        // the rate unit can be changed.
        if (permissions.AUT==1){
            spUnit.setEnabled(false);
            spUnit2.setEnabled(false);
            spUnit3.setEnabled(true);
        }else{
            spUnit.setEnabled(false);
            spUnit2.setEnabled(false);
            spUnit3.setEnabled(false);
        }
        // TOTAL is put before setEmptyLedgers so it heads the LinkedHashMap order.
        ledger.put("TOTAL", 0.0);
        setEmptyLedgers();

        tvDisplayName.setText(dataSr.ItemName);

        // Alias and code appear only when they are non-empty and their display setting is on. This
        // refines the visibility set earlier in onCreate.
        if (data.Alias.isEmpty()){
            tvItemAlias.setVisibility(View.GONE);
        }else{
            tvItemAlias.setVisibility(BaseActivity.dbUtils.isShowItemAlias()?View.VISIBLE:View.GONE);
            tvItemAlias.setText(data.Alias);
        }


        if (data.ItemCode.isEmpty()){
            tvItemCode.setVisibility(View.GONE);
        }else{
            tvItemCode.setVisibility(BaseActivity.dbUtils.isShowItemCode()?View.VISIBLE:View.GONE);
            tvItemCode.setText(data.ItemCode);
        }

        // Shows the closing stock in the first unit, and in brackets the second unit stock when a
        // real second unit exists. "Not Applicable" counts as no second unit.
        tvBalanceStock.setText("CL.ST : " + MRApplication.decimal.format(dataSr.ClosingStock)+" "+dataSr.FirstUnit + (dataSr.SecondUnit.trim().length()>0 && !dataSr.SecondUnit.trim().equals("Not Applicable")?" ("+MRApplication.decimal.format(dataSr.AClosingStock)+" "+dataSr.SecondUnit+")":""));
        tvUnit.setText(dataSr.Unit);
        SelectedUnit=dataSr.SBUnit;
        SelectedUnit2=dataSr.SFUnit;
        // The rate unit defaults to the item's unit when no rate unit is stored. The three
        // spinners then select the saved units by their index in ArrayOfUnits.
        SelectedUnit3=(dataSr.RateUnit.trim().length()>0?dataSr.RateUnit:dataSr.Unit).trim();
        spUnit.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item_left, dataSr.ArrayOfUnits));
        spUnit2.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item_left, dataSr.ArrayOfUnits));
        spUnit3.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item_left, dataSr.ArrayOfUnits));
        spUnit.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit));
        spUnit2.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit2));
        spUnit3.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit3));
        tvminRate.setText(dataSr.minRate>0?String.format("%." + currencyNOD + "f", dataSr.minRate) + " " + data.Unit : "NA");

        // These setText calls run before onCreate attaches the watchers, so they fill the boxes
        // without running the entry handlers.
        etQty.setText(dataSr.EQty > 0 ? String.valueOf(dataSr.EQty) : "");
        etFQty.setText(dataSr.EFQty > 0 ? String.valueOf(dataSr.EFQty) : "");

        data.ERate = dataSr.ERate;

        etRate.setText(dataSr.ERate > 0 ? String.valueOf(dataSr.ERate) : "");

        etDisc.setText(dataSr.EDisc > 0 ? String.valueOf(dataSr.EDisc) : "");

        // X boxes are filled only outside price list mode, which shows a price list picker
        // instead.
        if (permissions.MPLG!=1){

            if (data.XFieldApplicable.equals("Yes")){
                // When XFieldMUValue is 1 the X quantity is fixed at the conversion factor and
                // locked. For an existing row only the counts are restored.
                if (data.XFieldMUValue==1) {
                    etXQty.setText(MRApplication.decimal.format(data.XFieldMUValue * data.XFieldConversion));
                    etXQty.setEnabled(false);
                    etXFQty.setText(MRApplication.decimal.format(data.XFieldMUValue * data.XFieldConversion));
                    etXFQty.setEnabled(false);

                    if (data.XID>0){
                        etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");

                        etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");
                    }

                }else{
                    etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
                    etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");
                    etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
                    etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");
                }
            }else{
                etXQty.setText(dataSr.XQty > 0 ? MRApplication.decimal.format(dataSr.XQty) : "");
                etXCount.setText(dataSr.XCount > 0 ? MRApplication.decimal.format(dataSr.XCount) : "");
                etXFQty.setText(dataSr.XFQty > 0 ? MRApplication.decimal.format(dataSr.XFQty) : "");
                etXFCount.setText(dataSr.XFCount > 0 ? MRApplication.decimal.format(dataSr.XFCount) : "");


                // Multi dialog mode shows "&" between the two boxes, which mean first unit and
                // second unit amounts. The first stored detail row supplies the values and its _id
                // becomes XID, so save updates that row.
                if (BaseActivity.dbUtils.isXFieldMualtuDialog()){
                    lblCross.setText("&");
                    lblFCross.setText("&");

                    if (data.details != null && data.details.size() > 0) {

                        data.XID= data.details.get(0)._id;
                        etXQty.setText(data.details.get(0).XQty > 0 ? MRApplication.decimal.format(data.details.get(0).XQty) : "");
                        etXCount.setText(data.details.get(0).XCount > 0 ? MRApplication.decimal.format(data.details.get(0).XCount) : "");
                        etXFQty.setText(data.details.get(0).XFQty > 0 ? MRApplication.decimal.format(data.details.get(0).XFQty) : "");
                        etXFCount.setText(data.details.get(0).XFCount > 0 ? MRApplication.decimal.format(data.details.get(0).XFCount) : "");

                        // Without a real second unit the X boxes do not drive quantity, so the
                        // stored converted quantities go straight into the quantity boxes.
                        if (!(data.SecondUnit.trim().length()>0 && !data.SecondUnit.trim().equals("Not Applicable"))){
                            etQty.setText(data.details.get(0).ConvQty > 0 ? MRApplication.decimal.format(data.details.get(0).ConvQty) : "");
                            etFQty.setText(data.details.get(0).FConvQty > 0 ? MRApplication.decimal.format(data.details.get(0).FConvQty) : "");
                        }
                        etRate.setText(data.details.get(0).ERate > 0 ? MRApplication.decimal.format(data.details.get(0).ERate) : "");
                        etDisc.setText(data.details.get(0).EDisc > 0 ? MRApplication.decimal.format(data.details.get(0).EDisc) : "");

                        // These rebuild the quantities from the restored X values. They act only
                        // while etQty and etFQty lack focus, which is checked inside them.
                        updateBillQty();
                        updateFreeQty();
                    }

                }
            }

        }

        // With the skip quantity setting and nothing entered, the line starts at 1. This repeats
        // QtyEntryManagement's steps because the watcher is not yet attached to react to setText.
        if(BaseActivity.dbUtils.isSkipQtyEntry() && data.EQty == 0 &&data.EFQty == 0) {
            etQty.setText("1");

            // Setting EQty directly makes updateEQtyConversion below work from 1 before the price
            // lookup reads the converted Qty.
            data.EQty = 1;

            updateEQtyConversion();
            priceListDetails();

            double rate=0.0;
            if (etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))  rate=Double.parseDouble(etRate.getText().toString().trim());
            data.ERate=rate;
            double disc=0.0;
            if (etDisc.getText().toString().trim().length()>0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))  disc=Double.parseDouble(etDisc.getText().toString().trim());
            data.EDisc = disc;
            double freeqty=0.0;
            if (etFQty.getText().toString().trim().length()>0 && !etFQty.getText().toString().trim().equals("0") && !etFQty.getText().toString().trim().equals("."))  freeqty=Double.parseDouble(etFQty.getText().toString().trim());
            data.EFQty = freeqty;
            updateEFQtyConversion();


            if (data.EQty>0){
                if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")){

                    double convqty,afconvqty;
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            convqty=data.ConvQty;
                            afconvqty=data.FConvQty;
                        }else{
                            convqty=data.AConvQty;
                            afconvqty=data.AFConvQty;
                        }
                    }else{
                        convqty=data.EQty;
                        afconvqty=data.EFQty;
                    }
                    double enteredQty=convqty+afconvqty;


                    double closingStk = 0;
                    if (data.ArrayOfUnits.size()>1){
                        if (data.Denom > data.Conversion){
                            closingStk=data.ClosingStock-schemeConvQty;
                        }else{
                            closingStk=data.AClosingStock-schemeAConvQty;
                        }
                    }else{
                        closingStk=data.ClosingStock-schemeConvQty;
                    }

                    // On failure, the hard block clears etQty and calls QtyEntryManagement with an
                    // empty string to reset every dependent value, since no watcher does this yet.
                    if (!(enteredQty <= closingStk)) {
                        if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                                && (permissions.SOL==0 || userPermissions.LSH==0)) {
                            etQty.setText("");
                            QtyEntryManagement("");
                            Utils.showToast("Insufficient Stock",1);
                        } else if (!data.STKNegPermission.equals("Yes")) {
                            // Yes only records the permission. The later total call still computes
                            // the line with the over-stock quantity. No resets the line through
                            // QtyEntryManagement.
                            AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemXFieldDialogEntryActivity.this);
                            alert.setMessage(data.ItemName +" has Only "+data.ClosingStock+" "+ data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
                            alert.setTitle("Warning");
                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    data.STKNegPermission = "Yes";
                                }
                            });
                            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    etQty.setText("");
                                    QtyEntryManagement("");
                                    dialog.dismiss();
                                }
                            });
                            alert.create();
                            alert.show();
                        }
                    }

                }
            }
        }
        // Runs on every path, so the total and tax rows are filled even when the line starts
        // empty.
        updateToal();
    }

    /**
     * The stored minimum rate is per first unit. When rates are in the second unit it is scaled by
     * Denom / Conversion, so 120 with Conversion 12 and Denom 1 shows 10. The label shows "NA"
     * when there is no minimum.
     */
    private void updateMinRateView() {
        double minrate = data.minRate;
        if (data.RateUnit.equals(data.SecondUnit))
            minrate = BaseActivity.dbUtils.roundValue(((data.minRate * data.Denom) / data.Conversion), currencyNOD);

        tvminRate.setText(dataSr.minRate>0?String.format("%." + currencyNOD + "f", minrate) + " " + data.RateUnit : "NA");
    }

    private void updateLedgerView() {
        // Rebuilt from scratch on every call so rows for taxes dropped from the ledger do not
        // remain.
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // One inflated row per ledger entry, in insertion order, with amounts formatted to
        // currencyNOD decimals.
        for (String leg : ledger.keySet()) {
            View item = minFlater.inflate(R.layout.ledger_item, null, false);
            TextView ledgerName = item.findViewById(R.id.tvTaxName);
            TextView ledgerValue = item.findViewById(R.id.tvTaxAmt);
            ledgerName.setText(leg);
            ledgerValue.setText(String.format("%." + currencyNOD + "f", ledger.get(leg)));
            llTaxField.addView(item);
        }
    }

    /**
     * Fills the ledger from data.TotalAMT and returns the line total including every applicable
     * tax. SQLite's round() does the arithmetic through a SELECT with literal numbers and no
     * table.
     */
    private double updateSubTotalLedger() {
        double totalAmount = data.TotalAMT;
        // Cleared first so that keys from an earlier tax set do not survive. TOTAL is then
        // re-added at the head.
        ledger.clear();
        if (data.TotalAMT > 0) {
            ledger.put("TOTAL", totalAmount);

            String excise = "0";
            // Excise is a percent of the line amount. Its rounded expression is embedded as text
            // so the GST, CESS and KFCESS bases below include it.
            if (permissions.EXCS == 1) excise = "round((" + (data.TotalAMT * data.Excise) + "/100)+0.00000000000009," + currencyNOD + ")";

            // The tiny constant added before each round() lifts results that sit just below a
            // rounding midpoint because of binary doubles. Result columns are 0 subTotal, 1
            // subTotal2, 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC, 7 Excise.
            String query = "SELECT " +
                    data.TotalAMT + " subTotal," +
                    "round(" + data.TotalAMT + "+0.00000000000009," + currencyNOD + ") subTotal2," +
                    "round(((" + data.TotalAMT + "+" + excise + ")*" + data.SGST + "/100)+0.00000000000009," + currencyNOD + ") SGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + excise + ")*" + data.CGST + "/100)+0.00000000000009," + currencyNOD + ") CGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + excise + ")*" + data.IGST + "/100)+0.00000000000009," + currencyNOD + ") IGSTAmt," +
                    "round(((" + data.TotalAMT + "+" + excise + ")*" + data.CESS + "/100)+0.00000000000009," + currencyNOD + ") CESSAmt," +
                    "round(((" + data.TotalAMT + "+" + excise + ")*" + data.KFCESS + "/100)+0.00000000000009," + currencyNOD + ") KFCAmt," +
                    excise + " ExciseAmt ";

            // A worked case with TotalAMT 1000, no excise and SGST and CGST at 9 each: columns 2
            // and 3 give 90, and the returned amount is 1180.
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToPosition(0);
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cursor.getDouble(7));
                    totalAmount = totalAmount + cursor.getDouble(7);
                }
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {

                        ledger.put("SGST", cursor.getDouble(2));
                        totalAmount = totalAmount + cursor.getDouble(2);

                        ledger.put("CGST", cursor.getDouble(3));
                        totalAmount = totalAmount + cursor.getDouble(3);

                        if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cursor.getDouble(6));
                            totalAmount = totalAmount + cursor.getDouble(6);
                        }

                    } else {
                        ledger.put("IGST", cursor.getDouble(4));
                        totalAmount = totalAmount + cursor.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT reads column 4, so its amount is computed from the item's IGST rate.
                    ledger.put("VAT", cursor.getDouble(4));
                    totalAmount = totalAmount + cursor.getDouble(4);
                }
                if (permissions.CESS == 1) {
                    ledger.put("CESS", cursor.getDouble(5));
                    totalAmount = totalAmount + cursor.getDouble(5);
                }
                cursor.close();
            }
        } else {
            // With a zero or negative amount no query runs. The zero rows keep the tax names
            // visible.
            ledger.put("TOTAL", totalAmount);
            setEmptyLedgers();
        }

        if (ledger != null && ledger.size() > 0) {
            updateLedgerView();
        }
        return totalAmount;
    }

    /**
     * Computes the line amount in the rate unit. It picks Qty for SelectedUnit3, strips included
     * tax from the rate when rates are tax inclusive, applies a percent or per unit discount,
     * stores TotalAMT, and shows the total with taxes.
     */
    private void updateToal() {
        // Qty must be in the rate unit for Qty * Rate to make sense. With a second unit rate it is
        // AConvQty. A rate unit matching none of the three leaves Qty as it was.
        if (SelectedUnit3.equals(data.FirstUnit)) {
            data.Qty = data.ConvQty;
            data.SelectedUnit = data.FirstUnit;
        } else if (SelectedUnit3.equals(data.SecondUnit)) {
            data.Qty = data.AConvQty;
            data.SelectedUnit = data.SecondUnit;
        }else if (SelectedUnit3.equals(data.ThirdUnit)) {
            data.Qty = data.TConvQty;
            data.SelectedUnit = data.ThirdUnit;
        }
        // The effective rate equals the entered rate unless the inclusive rate setting is "Yes".
        data.Rate = data.ERate;
        if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
            // Removes the included tax. With ERate 118, IGST 18 and CESS 0 it gives 118 -
            // 18*118/118 = 100. IGST is used for both intra and inter state lines here.
            data.Rate = MRApplication.dbUtils.roundValue(data.ERate - (data.IGST + data.CESS) * data.ERate / (data.IGST + data.CESS + 100.0), currencyNOD);
            // Under legacy rounding for a non-regular intra state party in legacy tax mode, KFCESS
            // is also removed from the inclusive rate.
            if (BaseActivity.dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && BaseActivity.dbUtils.isLegacyTaxMode()) {
                data.Rate = MRApplication.dbUtils.roundValue(data.ERate - (data.IGST + data.CESS + data.KFCESS) * data.ERate / (data.IGST + data.CESS + data.KFCESS + 100.0), currencyNOD);
            }
        }
        // Rounded to the currency decimals before discounting, so the discount works on the same
        // amount the customer sees.
        double total = MRApplication.dbUtils.roundValue((data.Qty * data.Rate), currencyNOD);

        //Cal Disc Start
        data.DiscAmt = data.EDisc;
        // "Perc" treats EDisc as a percent of the line, and Disc keeps that percent.
        if (data.DiscType.equals("Perc")) {
            data.DiscAmt = MRApplication.dbUtils.roundValue(((data.EDisc * total) / 100), currencyNOD);
            data.Disc = data.EDisc;
        } else {
            // Any other type treats EDisc as an amount per unit. With Qty 10, Rate 50 and EDisc 5,
            // DiscAmt is 50 and Disc is 10 percent.
            data.DiscAmt = MRApplication.dbUtils.roundValue((data.EDisc * data.Qty), currencyNOD);
            // The percent is derived only with a positive rate and quantity, which keeps total
            // from being zero in the division.
            if (data.Rate > 0 && data.Qty > 0)
                data.Disc = MRApplication.dbUtils.roundValue(((data.DiscAmt * 100) / total), currencyNOD);
        }
        // Cal Disc End
        data.TotalAMT = total - data.DiscAmt;

        // The returned value includes the taxes, so tvTotal shows the taxed total while
        // data.TotalAMT stays pre-tax.
        double amount = updateSubTotalLedger();
        tvTotal.setText(String.format("%." + currencyNOD + "f", amount));
    }

    /**
     * Created as a field initializer because registerForActivityResult has to be called before the
     * activity reaches the started state.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // This local `data` is the result Intent and hides the item holder field
                        // inside the callback.
                        Intent data = result.getData();
                        // Only a "MULTIPRICELIST" reply changes the list. The chosen name is
                        // shown, and the rate and total are then refreshed for it.
                        if (data.getStringExtra("FILTER").equals("MULTIPRICELIST")) {
                            selectedPriceList = data.getStringExtra("NAME");
                            etXPriceList.setText(selectedPriceList);
                            UpdateItemXFieldDialogEntryActivity.this.priceListDetails();
                            UpdateItemXFieldDialogEntryActivity.this.updateToal();
                        }
                    }
                }
            });

    /**
     * Handles cancel, which closes without saving, the price list picker, and save. Save validates
     * quantity, stock and minimum rate before saveQty writes the row.
     */
    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            this.finish();
        }else if (view==etXPriceList){

            // Passes the bill's main price list so the picker can relate the choices to it. The
            // reply arrives in activityResultforPriceList.
            Intent intent = new Intent(UpdateItemXFieldDialogEntryActivity.this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "MULTIPRICELIST");
            intent.putExtra("MAINPRICELIST", priceList);
            activityResultforPriceList.launch(intent);
        } else if (view == btnSave) {
            // A line needs some billed or free quantity. A line with free goods only may be saved.
            if (data.EQty <= 0 && data.EFQty <= 0) {
                Utils.showToast("Enter Quantity", 1);
                return;
            }

            // Same grouping as in the entry handlers: the check runs only when negative stock is
            // off for the current transaction type.
            if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")){

                // Total taken and the limit are chosen in the same unit as in QtyEntryManagement.
                double convqty,afconvqty;
                if (data.ArrayOfUnits.size()>1){
                    if (data.Denom > data.Conversion){
                        convqty=data.ConvQty;
                        afconvqty=data.FConvQty;
                    }else{
                        convqty=data.AConvQty;
                        afconvqty=data.AFConvQty;
                    }
                }else{
                    convqty=data.EQty;
                    afconvqty=data.EFQty;
                }
                double enteredQty=convqty+afconvqty;


                double closingStk = 0;
                if (data.ArrayOfUnits.size()>1){
                    if (data.Denom > data.Conversion){
                        closingStk=data.ClosingStock-schemeConvQty;
                    }else{
                        closingStk=data.AClosingStock-schemeAConvQty;
                    }
                }else{
                    closingStk=data.ClosingStock-schemeConvQty;
                }

                // In X quantity entry or MPLG mode (not the multi dialog), other cart rows of this
                // item already claim stock. Their summed quantity, excluding this row by _id, is
                // taken off the closing stock. The column summed is in the same unit as the
                // closing stock above.
                if ((BaseActivity.dbUtils.hasXQtyEntry() || permissions.MPLG==1) && !BaseActivity.dbUtils.isXFieldMualtuDialog()){
                    Cursor cursor = db.rawQuery("Select  ItemID,SUM(ConvQty),SUM(AConvQty) from ExtraQtyFieldsCart WHERE ItemID=? AND _id!=?", new String[]{String.valueOf(data.ItemId), String.valueOf(data.XID)});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToPosition(0);
                            closingStk=closingStk-((data.ArrayOfUnits.size()>1 && !(data.Denom > data.Conversion))?cursor.getDouble(2):cursor.getDouble(1));
                        }
                        cursor.close();
                    }
                }

                // This is left empty because a quantity within stock simply falls through to the
                // rate check below.
                if (enteredQty <= closingStk) {
                } else {
                    // The hard block stops the save with a toast.
                    if (!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES") || !BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
                            && (permissions.SOL==0 || userPermissions.LSH==0)) {
                        Utils.showToast("Insufficient Stock",1);
                        return;
                    } else if (!data.STKNegPermission.equals("Yes")) {
                        // When permission is not yet given the user is asked, and the save returns
                        // either way. A line already granted "Yes" skips this and goes on to the
                        // rate check.
                        AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemXFieldDialogEntryActivity.this);
                        alert.setMessage(data.ItemName +" has Only "+data.ClosingStock+" "+ data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
                        alert.setTitle("Warning");
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                data.STKNegPermission = "Yes";
                                // Yes records the permission and re-runs this handler for the save
                                // button, so the stock test passes and every later check still
                                // runs. No just closes the dialog.
                                UpdateItemXFieldDialogEntryActivity.this.onClick(btnSave);
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.create();
                        alert.show();
                        return;
                    }
                }
            }


            // The minimum rate is checked only when ZRI is 1. It is converted for second unit
            // rates, so 120 per first unit with Conversion 12 and Denom 1 becomes 10.
            double minqty = data.minRate;
            // Inclusive rates are compared before tax is removed, using the entered ERate.
            // Otherwise the effective Rate is compared.
            if (BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
                if (data.RateUnit.equals(data.SecondUnit))
                    minqty = BaseActivity.dbUtils.roundValue(((data.minRate * data.Denom) / data.Conversion), currencyNOD);
                if (userPermissions.ZRI == 1 && data.ERate < minqty) {
                    Utils.showToast("Rate Should be min . " + minqty,1);
                    return;
                }
            } else {
                if (data.RateUnit.equals(data.SecondUnit))
                    minqty = BaseActivity.dbUtils.roundValue(((data.minRate * data.Denom) / data.Conversion), currencyNOD);
                if (userPermissions.ZRI == 1 && data.Rate < minqty) {
                    Utils.showToast("Rate Should be min . " + minqty,1);
                    return;
                }
            }

            // Reached only after every check passes. saveQty writes the row and finishes the
            // activity.
            saveQty();

        }
    }

    /**
     * Builds the screen. It loads settings, finds the views, reads the intent, shapes the X area
     * for the mode, and fills the values. Watchers and listeners are attached last, so the initial
     * fill does not run the entry handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_qty_field_xdialog_entry);
        // Fills the BaseActivity database fields that the rest of this class reads as
        // BaseActivity.dbUtils and db.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();
        userPermissions = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        initFlag = true;
        initFlagRate = true;
        XUnit=dbUtils.getXFieldUnit();
        tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
        tvBalanceStock = (TextView) findViewById(R.id.tvBalanceStock);
        etQty = (EditText) findViewById(R.id.etQty);
        etFQty = (EditText) findViewById(R.id.f_etQty);
        etRate = (EditText) findViewById(R.id.etRate);
        etDisc = (EditText) findViewById(R.id.etDisc);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        ivItemImage = (ImageView) findViewById(R.id.ivImage);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);
        tvminRate = (TextView) findViewById(R.id.tvMinRate);
        spUnit = (Spinner) findViewById(R.id.spUnit);
        spUnit2 = (Spinner) findViewById(R.id.spUnit2);

        tvQtyString = (TextView) findViewById(R.id.tvQtyString);
        tvFQtyString = (TextView) findViewById(R.id.f_tvQtyString);

        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        FQtyField = findViewById(R.id.FQtyField);
        spUnit3 = (Spinner) findViewById(R.id.spUnit3);


        etXQty = (EditText) findViewById(R.id.etXQty);
        etXCount = (EditText) findViewById(R.id.etXCount);
        etXFQty = (EditText) findViewById(R.id.f_etXQty);
        etXFCount = (EditText) findViewById(R.id.f_etXCount);

        XQtyField = (TextInputLayout)findViewById(R.id.XQtyField);
        XCountField = (TextInputLayout)findViewById(R.id.XCountField);
        XField = findViewById(R.id.XField);

        vwDiscount = findViewById(R.id.vwDiscount);

        lblCross = (TextView) findViewById(R.id.lblCross);

        tvItemAlias = (TextView) findViewById(R.id.tvItemAlias);
        tvItemCode = (TextView) findViewById(R.id.tvItemCode);

        FXField = findViewById(R.id.FXField);
        XMPLField = findViewById(R.id.XMPLField);
        XPLField = (TextInputLayout)findViewById(R.id.XPLField);
        etXPriceList = (EditText) findViewById(R.id.etXPriceList);

        XFQtyField = (TextInputLayout)findViewById(R.id.XFQtyField);
        XFCountField = (TextInputLayout)findViewById(R.id.XFCountField);
        lblFCross = (TextView) findViewById(R.id.f_lblCross);


        // When HCSK is 1 the closing stock line is hidden.
        if (userPermissions.HCSK == 1) {
            tvBalanceStock.setVisibility(View.GONE);
        }else{
            tvBalanceStock.setVisibility(View.VISIBLE);
        }
        if (BaseActivity.dbUtils.isShowItemAlias()){
            tvItemAlias.setVisibility(View.VISIBLE);
        }else{
            tvItemAlias.setVisibility(View.GONE);
        }
        if (BaseActivity.dbUtils.isShowItemCode()){
            tvItemCode.setVisibility(View.VISIBLE);
        }else{
            tvItemCode.setVisibility(View.GONE);
        }

        // Reads "FROM" directly because transaction is only assigned from it a few lines below.
        // Free quantity is hidden for sales returns and when the feature is off.
        if (permissions.freeQty != 1 || "SALESRETURN".equals(getIntent().getStringExtra("FROM"))) {
            FQtyField.setVisibility(View.GONE);
        }

        // A missing "FROM" extra leaves transaction null, and later equals calls on it would then
        // fail.
        transaction = getIntent().getStringExtra("FROM");
        LID = getIntent().getIntExtra("LID", 0);
        ledgerIntraSate = getIntent().getBooleanExtra("INTRASTATE", false);
        ledgerisRegular = getIntent().getBooleanExtra("REGULARSTATUS", false);
        taxType = getIntent().getStringExtra("TAXTTYPE");
        priceList=getIntent().getStringExtra("PRICELIST");
        UPDATESTATUS=getIntent().getBooleanExtra("UPDATESTATUS",false);
        dataSr = (SItemListDataHolder) getIntent().getSerializableExtra("DATA");

        // Both names now refer to the deserialized holder, which is this screen's working copy.
        // Only saveQty persists it.
        data = dataSr;
        // The item's own price list overrides the bill's list when present.
        selectedPriceList=data.PriceList.isEmpty()?priceList:data.PriceList;




        // Created before setEntryScreenDetails, which writes the first ledger keys into it.
        ledger = new LinkedHashMap<String, Double>();


        // In price list mode the X boxes are replaced by a picker. The previously saved list name,
        // kept in data.XField by saveQty, is restored when present.
        if (permissions.MPLG==1) {
            XField.setVisibility(View.GONE);
            FXField.setVisibility(View.GONE);
            XMPLField.setVisibility(View.VISIBLE);
            XPLField.setHint(getResources().getString(R.string.selSettingsPLHint2));
            selectedPriceList = data.XField.trim().isEmpty()?priceList:data.XField.trim();
            etXPriceList.setText(selectedPriceList);
        } else {
            XMPLField.setVisibility(View.GONE);

            // Hints name the units that the two boxes stand for in each mode. In plain mode the
            // whole X area is hidden and gets the generic unit and "Count" hints.
            if (data.XFieldApplicable.equals("Yes")) {
                XFQtyField.setHint(data.XFieldMainUnitName);
                XFCountField.setHint(data.XFieldAlterUnit);

                XQtyField.setHint(data.XFieldMainUnitName);
                XCountField.setHint(data.XFieldAlterUnit);
            } else if (BaseActivity.dbUtils.isXFieldMualtuDialog() && data.SecondUnit.trim().length()>0 && !data.SecondUnit.trim().equals("Not Applicable")) {
                // Multi dialog items with a real second unit show the X area as a first unit box
                // and a second unit box.
                XField.setVisibility(View.VISIBLE);
                XFQtyField.setHint(data.FirstUnit);
                XFCountField.setHint(data.SecondUnit);
                XQtyField.setHint(data.FirstUnit);
                XCountField.setHint(data.SecondUnit);
            } else {
                XField.setVisibility(View.GONE);
                FXField.setVisibility(View.GONE);

                XQtyField.setHint(dbUtils.getXFieldUnit());
                XFQtyField.setHint(dbUtils.getXFieldUnit());
                XCountField.setHint("Count");
                XFCountField.setHint("Count");
            }
        }

        // Must run after the intent fields, holder, ledger and hints are set, and before the
        // watchers are added.
        setEntryScreenDetails();

        // Attached after the initial fill. Each quantity, rate and discount watcher still acts
        // only on its own focused box.
        etRate.addTextChangedListener(mTextWatcher1);
        etDisc.addTextChangedListener(mTextWatcher2);
        etQty.addTextChangedListener(mTextWatcher);
        etFQty.addTextChangedListener(mTextWatcher3);

        // The X watchers have no focus test and rebuild quantities on every change from here on.
        etXQty.addTextChangedListener(mTextWatcher4);
        etXCount.addTextChangedListener(mTextWatcher5);
        etXFQty.addTextChangedListener(mTextWatcher6);
        etXFCount.addTextChangedListener(mTextWatcher7);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Spinners notify an initial selection after this point. initFlag and initFlagRate absorb
        // the first call of spUnit and spUnit3.
        spUnit.setOnItemSelectedListener(this);
        spUnit2.setOnItemSelectedListener(this);
        spUnit3.setOnItemSelectedListener(this);
        // Only the bill X boxes get focus callbacks, and onFocusChange acts on etXQty alone.
        etXQty.setOnFocusChangeListener(this);
        etXCount.setOnFocusChangeListener(this);
        etXPriceList.setOnClickListener(this);

    }

    /**
     * Each spinner writes its unit into the holder and recomputes the conversions and total. The
     * first callback of spUnit and spUnit3 skips the price refresh.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            // After the first callback, a new billed unit also becomes the rate unit and the price
            // is looked up again, so rate and quantity stay in the same unit.
            case R.id.spUnit:
                SelectedUnit = ((TextView) view).getText().toString().trim();
                data.SBUnit = SelectedUnit;
                updateEQtyConversion();

                if (!initFlag) {
                    SelectedUnit3 = SelectedUnit;
                    spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
                    priceListDetails();
                    initFlag = false;
                } else {
                    initFlag = false;
                }
                updateToal();
                break;
            // The free unit has no rate of its own. Only the free conversions and the total are
            // refreshed.
            case R.id.spUnit2:
                SelectedUnit2 = ((TextView) view).getText().toString().trim();
                data.FUnit = SelectedUnit2;
                data.SFUnit = SelectedUnit2;
                updateEFQtyConversion();
                updateToal();
                break;
            // After the first callback, with LBR 0, a rate unit equal to the price list unit
            // reloads the list price. Any other unit blanks the rate so a price in the wrong unit
            // is not kept.
            case R.id.spUnit3:
                SelectedUnit3 = ((TextView) view).getText().toString().trim();
                data.RateUnit = SelectedUnit3;
                if (!initFlagRate) {
                    if (permissions.LBR == 0){
                        if (SelectedUnit3.equals(data.ipUnit))
                            priceListDetails();
                        else {
                            etRate.setText("");
                            data.Rate=0;
                            data.ERate=0;
                        }
                    }else {
                        priceListDetails();
                    }
                    initFlagRate = false;
                } else {
                    initFlagRate = false;
                }
                // The minimum rate label follows the new rate unit before the total is recomputed.
                updateMinRateView();
                updateToal();
                break;
        }
    }

    /**
     * Puts each spinner back on the unit last recorded for it.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        switch (adapterView.getId()) {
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
     * For items whose UnitType is "Simple", derives the first, second and third unit amounts of
     * EQty from the billed unit SBUnit and sets the conversion text. Other unit types leave the
     * converted fields unchanged.
     */
    private void updateEQtyConversion() {
        // Conversion and Denom relate the first two units as AConvQty = ConvQty * Conversion /
        // Denom. For example, 2 first units with Conversion 12 and Denom 1 give 24 second units.
        if (data.UnitType.trim().equals("Simple")) {
            // Each amount is rounded to its unit's decimals, MUNOD for the first and ALTUNOD for
            // the second. The third unit amount is then derived from these.
            if (data.SBUnit.equals(data.Unit)) {
                data.ConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.MUNOD);
                data.AConvQty = BaseActivity.dbUtils.roundValue(data.EQty * data.Conversion / data.Denom, data.ALTUNOD);
                tvQtyString.setText(data.AConvQty > 0 ? MRApplication.decimal.format(data.AConvQty) + data.SecondUnit : "");
                updateTQty_wr_MainUnit_AltUnit();
            }else if (data.SBUnit.equals(data.SecondUnit)) {
                // The inverse conversion is guarded by Conversion > 0. For example, 24 second
                // units with Conversion 12 and Denom 1 give 2 first units. Otherwise ConvQty stays
                // 0.
                data.ConvQty = 0;
                if (data.Conversion > 0)
                    data.ConvQty = BaseActivity.dbUtils.roundValue(data.EQty * data.Denom / data.Conversion, data.MUNOD);
                data.AConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.ALTUNOD);
                tvQtyString.setText(data.ConvQty > 0 ? MRApplication.decimal.format(data.ConvQty) + data.FirstUnit : "");
                updateTQty_wr_MainUnit_AltUnit();
            }else if (data.SBUnit.equals(data.ThirdUnit)) {
                // A third unit entry converts through the unit it is related to, then on to the
                // remaining one. For example, 12 third units with TConversion 6 and TDenom 1
                // related to the first unit give 2 first units and, with Conversion 12, 24 second
                // units.
                data.ConvQty = 0;
                data.AConvQty = 0;
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.EQty, data.TUNOD);
                if (data.TURelatedto.equals(data.FirstUnit)) {
                    if (data.TConversion > 0)
                        data.ConvQty = BaseActivity.dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    data.AConvQty = BaseActivity.dbUtils.roundValue(data.ConvQty * data.Conversion / data.Denom, data.ALTUNOD);
                } else {
                    if (data.TConversion > 0)
                        data.AConvQty = BaseActivity.dbUtils.roundValue(data.TConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    if (data.Conversion > 0)
                        data.ConvQty = BaseActivity.dbUtils.roundValue(data.AConvQty * data.Denom / data.Conversion, data.MUNOD);
                }
                tvQtyString.setText(data.ConvQty + data.FirstUnit + (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit : ""));
            }
            // Built by plain string concatenation of the doubles, for example "2.0" plus FirstUnit
            // plus "=24.0" plus SecondUnit. It is saved as QtyString with the cart row.
            data.QtyString = data.ConvQty + data.FirstUnit + (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit : "");
        }
    }

    /**
     * Derives the third unit amount from the first or second unit amount, whichever the third unit
     * is related to. For example, ConvQty 2 with TConversion 6 and TDenom 1 gives 12, the inverse
     * of the third unit case above.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.ConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }else{
                data.TConvQty = BaseActivity.dbUtils.roundValue(data.AConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }

    /**
     * The free quantity counterpart, deriving TFConvQty from FConvQty or AFConvQty.
     */
    private void updateTFQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            if (data.TURelatedto.equals(data.Unit)) {
                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.FConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }else{
                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.AFConvQty * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }
    /**
     * The free quantity version of updateEQtyConversion. It works from SFUnit and writes FConvQty,
     * AFConvQty, TFConvQty and FQtyString.
     */
    private void updateEFQtyConversion() {
        if (data.UnitType.trim().equals("Simple")) {
            // A free entry in the first unit converts forward. For example, 3 first units give 36
            // second units with Conversion 12 and Denom 1.
            if (data.SFUnit.equals(data.FirstUnit)) {
                data.FConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.MUNOD);
                data.AFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty * data.Conversion / data.Denom, data.ALTUNOD);
                tvFQtyString.setText(data.AFConvQty > 0 ? MRApplication.decimal.format(data.AFConvQty) + data.SecondUnit : "");
                updateTFQty_wr_MainUnit_AltUnit();
            } else if (data.SFUnit.equals(data.SecondUnit)) {
                // A second unit free entry converts back only when Conversion is positive.
                // Otherwise FConvQty stays 0.
                data.FConvQty = 0;
                if (data.Conversion > 0)
                    data.FConvQty = BaseActivity.dbUtils.roundValue(data.EFQty * data.Denom / data.Conversion, data.MUNOD);
                data.AFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.ALTUNOD);
                tvFQtyString.setText(data.FConvQty > 0 ? MRApplication.decimal.format(data.FConvQty) + data.FirstUnit : "");
                updateTFQty_wr_MainUnit_AltUnit();
            }
            else if (data.SFUnit.equals(data.ThirdUnit)) {
                // Both amounts are zeroed first so that a zero TConversion or Conversion leaves 0
                // instead of a stale value.
                data.FConvQty=0;
                data.AFConvQty=0;
                data.TFConvQty = BaseActivity.dbUtils.roundValue(data.EFQty, data.TUNOD);
                if (data.TURelatedto.equals(data.FirstUnit)) {
                    if (data.TConversion > 0)
                        data.FConvQty = BaseActivity.dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.MUNOD);
                    data.AFConvQty = BaseActivity.dbUtils.roundValue(data.FConvQty * data.Conversion / data.Denom, data.ALTUNOD);
                } else {
                    if (data.TConversion > 0)
                        data.AFConvQty = BaseActivity.dbUtils.roundValue(data.TFConvQty * data.TDenom / data.TConversion, data.ALTUNOD);
                    if (data.Conversion > 0)
                        data.FConvQty = BaseActivity.dbUtils.roundValue(data.AFConvQty * data.Denom / data.Conversion, data.MUNOD);
                }
                tvFQtyString.setText(data.FConvQty + data.FirstUnit + (data.AFConvQty > 0 ? "=" + data.AFConvQty + data.SecondUnit : ""));

            }
            // Saved as FQtyString, in the same text form as QtyString.
            data.FQtyString = data.FConvQty + data.FirstUnit + (data.AFConvQty > 0 ? "=" + data.AFConvQty + data.SecondUnit : "");
        }
        // FQty is set for every unit type, including types the conversions above skip.
        data.FQty = data.EFQty;
    }


    /**
     * While etXQty has focus the quantity box is disabled, so the X entry alone drives the billed
     * quantity. It is enabled again when focus leaves.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.etXQty:
                etQty.setEnabled(!b);
                break;
        }
    }
}
