/*
 * Lets the user enter a quantity for one item passed in the launching Intent, choose which of up
 * to three units it is measured in, and store the result as a row of the
 * GoodsReceiveNoteDetailsCart table. The item object is shared mutable state: the text watcher and
 * the unit spinner write EQty and SBUnit into it. updateEQtyConversion then derives the main,
 * alternate and third unit quantities and the display string, and setQtyOfSelectedUnit copies the
 * one matching the chosen unit into Qty. Save refuses a non-positive quantity; otherwise it writes
 * the cart row keyed by LID, item and company, and closes the screen.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GRNGRVItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class UpdateGRNGRVItemDialogEntryActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    private View btnCancel, btnSave;
    private TextView tvDisplayName, tvUnit, tvQtyString;
    private EditText etQty;
    private Spinner spUnit;
    private boolean initFlag;
    private String SelectedUnit = "";
    private UserMenuSettings userPermissions;
    private ApplicationPermissions permissions;
    /**
     * data and dataSr point to the same deserialized object, so every edit made through data is
     * also visible through dataSr.
     */
    private GRNGRVItemListDataHolder data, dataSr;
    private int LID;
    private int currencyNOD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_edittext_dealyout);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userPermissions = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        initFlag = true;
        Intent in = getIntent();
        // LID is part of the cart row key and defaults to 0 when the extra is absent.
        LID = in.getIntExtra("LID", 0);
        dataSr = (GRNGRVItemListDataHolder) in.getSerializableExtra("DATA");
        data = dataSr;
        tvDisplayName = findViewById(R.id.tv_name);
        etQty = findViewById(R.id.et_addText);
        tvUnit = findViewById(R.id.tv_unit);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSave = findViewById(R.id.btn_save);
        spUnit = findViewById(R.id.sp_unit);
        tvQtyString = findViewById(R.id.tv_QtyString);
        // The screen is filled before the listeners are attached, so the text set here is not seen
        // by mTextWatcher.
        setEntryScreenDetails();
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etQty.addTextChangedListener(mTextWatcher);
        spUnit.setOnItemSelectedListener(this);
    }

    /**
     * Any existing cart row for this LID, item and company is deleted first, so saving always
     * leaves at most one row for that key, built from the current values in data.
     */
    private void saveQty() {
        MRApplication.db.delete("GoodsReceiveNoteDetailsCart", "LID=? and ItemID=? and CompanyId=?",
                new String[]{String.valueOf(LID), String.valueOf(data.ItemId), dbUtils.getCompanyId()});
        ContentValues cv = new ContentValues();
        cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cv.put("LID", LID);
        cv.put("ItemId", data.ItemId);
        cv.put("ItemName", data.ItemName);
        cv.put("eneteredQty", data.EQty);
        cv.put("Unit", data.SelectedUnit);
        cv.put("Qty", data.Qty);
        cv.put("ConvQty", data.ConvQty);
        cv.put("QtyString", data.QtyString);
        cv.put("AConvQty", data.AConvQty);
        cv.put("SBUnit", data.SBUnit);
        cv.put("TConvQty", data.TConvQty);
        cv.put("LItemName", data.LItemName);
        Cursor cur = MRApplication.db.rawQuery(
                "SELECT ItemID From GoodsReceiveNoteDetailsCart WHERE LID=? and ItemID=? and CompanyId=?",
                new String[]{String.valueOf(LID), String.valueOf(data.ItemId), dbUtils.getCompanyId()});
        if (cur != null && cur.getCount() > 0) {
            MRApplication.db.update("GoodsReceiveNoteDetailsCart", cv, "LID=? and ItemID=? and CompanyId=?",
                    new String[]{String.valueOf(LID), String.valueOf(data.ItemId), dbUtils.getCompanyId()});
            cur.close();
        } else {
            MRApplication.db.insert("GoodsReceiveNoteDetailsCart", null, cv);
            if (cur != null) cur.close();
        }
        // Closing the activity after the write returns control to the caller.
        finish();
    }

    private void setEntryScreenDetails() {
        // The unit spinner can only be changed when the AUT feature value is 1; otherwise the unit
        // stored in SBUnit stays fixed.
        spUnit.setEnabled(permissions.AUT == 1);
        tvDisplayName.setText(dataSr.ItemName);
        tvUnit.setText(dataSr.SelectedUnit);
        SelectedUnit = dataSr.SBUnit;
        spUnit.setAdapter(new ArrayAdapter<String>(this,
                R.layout.row_spinner_layout, dataSr.ArrayOfUnits));
        spUnit.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit));
        // A stored quantity of 0 or less shows an empty field instead of a number.
        etQty.setText(dataSr.EQty > 0 ? MRApplication.decimal
                .format(dataSr.EQty) : "");
        // When isAutInTransfer() holds and no quantity was entered yet, the entry defaults to 1 and its
        // conversions are computed straight away.
        if (dbUtils.isAutInTransfer() && data.EQty == 0) {
            etQty.setText("1");
            data.EQty = 1;
            updateEQtyConversion();
            setQtyOfSelectedUnit();
        }
    }

    /**
     * Qty takes the converted quantity of whichever unit is selected; if the selection matches
     * none of the three unit names, Qty keeps its previous value.
     */
    private void setQtyOfSelectedUnit() {
        if (SelectedUnit.equalsIgnoreCase(data.FirstUnit)) {
            data.Qty = data.ConvQty;
        } else if (SelectedUnit.equalsIgnoreCase(data.SecondUnit)) {
            data.Qty = data.AConvQty;
        } else if (SelectedUnit.equalsIgnoreCase(data.ThirdUnit)) {
            data.Qty = data.TConvQty;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable editable) {
            // Only edits made while the field has focus are processed, so programmatic setText
            // calls made without focus leave data unchanged.
            if (etQty.hasFocus()) {
                String str = editable.toString().trim();
                double EQty;
                // Empty text, a lone "." and "0" are all treated as no quantity, which clears
                // every derived quantity and the display string.
                if (str.length() > 0 && !str.equals(".") && !str.equals("0")) {
                    EQty = Double.parseDouble(str);
                    data.EQty = EQty;
                    updateEQtyConversion();
                    setQtyOfSelectedUnit();
                } else {
                    data.EQty = 0;
                    data.Qty = 0;
                    data.ConvQty = 0;
                    data.AConvQty = 0;
                    data.TConvQty = 0;
                    data.QtyString = "";
                    tvQtyString.setText("");
                }
            }

        }
    };

    /**
     * Conversions run only for the "Simple" unit type. For any other type, all derived fields keep
     * their previous values.
     */
    private void updateEQtyConversion() {

        if (data.UnitType.trim().equals("Simple")) {
            if (data.SBUnit.equalsIgnoreCase(data.Unit)) {
                data.ConvQty = dbUtils.roundValue(data.EQty, data.MUNOD);// ConvQty
                // Main to alternate is EQty * Conversion / Denom, e.g. 3 entered with Conversion
                // 12 and Denom 1 gives 36 before roundValue is applied.
                data.AConvQty = dbUtils.roundValue(
                        data.EQty * data.Conversion / data.Denom, // AConvQty
                        data.ALTUNOD);
                tvQtyString
                        .setText(data.AConvQty > 0 ? MRApplication.decimal
                                .format(data.AConvQty)
                                + data.SecondUnit : "");
                updateTQty_wr_MainUnit_AltUnit(); // TQTY CONV
            } else if (data.SBUnit.equalsIgnoreCase(data.SecondUnit)) {

                // The zero check avoids dividing by Conversion; for example, 36 entered in the
                // second unit with Conversion 12 and Denom 1 gives ConvQty 3.
                data.ConvQty = 0; // ConvQty
                if (data.Conversion > 0) {
                    data.ConvQty = dbUtils.roundValue(
                            data.EQty * data.Denom / data.Conversion,
                            data.MUNOD);
                }

                data.AConvQty = dbUtils.roundValue(data.EQty, data.ALTUNOD); // AConvQty
                tvQtyString
                        .setText(data.ConvQty > 0 ? MRApplication.decimal
                                .format(data.ConvQty)
                                + data.FirstUnit : "");
                updateTQty_wr_MainUnit_AltUnit(); // TQTY CONV
            } else if (data.SBUnit.equalsIgnoreCase(data.ThirdUnit)) {
                // Both quantities start at 0, so they stay 0 if the matching conversion factor is
                // not positive.
                data.ConvQty = 0; // ConvQty
                data.AConvQty = 0; // AConvQty
                data.TConvQty = dbUtils.roundValue(data.EQty, data.TUNOD);
                // The third unit is converted to the main unit when it is related to it; for
                // example, TConvQty 24 with TDenom 1 and TConversion 2 gives ConvQty 12, which
                // then becomes AConvQty through Conversion/Denom.
                if (data.TURelatedto.equalsIgnoreCase(data.FirstUnit)) { // TQTY
                    // CONV
                    if (data.TConversion > 0) {
                        data.ConvQty = dbUtils.roundValue(data.TConvQty
                                * data.TDenom / data.TConversion, data.MUNOD);
                    }
                    data.AConvQty = dbUtils.roundValue(data.ConvQty
                            * data.Conversion / data.Denom, data.ALTUNOD);

                } else { // TU Conv with Alt Unit

                    if (data.TConversion > 0) {
                        data.AConvQty = dbUtils.roundValue(data.TConvQty
                                * data.TDenom / data.TConversion, data.ALTUNOD);
                    }
                    if (data.Conversion > 0) {
                        data.ConvQty = dbUtils.roundValue(data.AConvQty
                                * data.Denom / data.Conversion, data.MUNOD);
                    }
                }

                tvQtyString.setText(""
                        + data.ConvQty
                        + data.FirstUnit
                        + (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit
                        : ""));
            }
            // The stored string concatenates raw doubles, so ConvQty 3 yields "3.0" followed by
            // FirstUnit, and "=" plus the alternate amount is appended only when AConvQty is
            // positive.
            data.QtyString = ""
                    + data.ConvQty
                    + data.FirstUnit
                    + (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit
                    : "");
        }
    }

    /**
     * Recomputes the third-unit quantity after the main and alternate quantities are set, scaling
     * by TConversion/TDenom from whichever unit TURelatedto names.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (data.ThirdUnit.trim().length() >= 0) {
            // The comparison is case-sensitive; for example, ConvQty 3 with TConversion 12 and
            // TDenom 1 gives TConvQty 36.
            if (data.TURelatedto.equals(data.Unit)) {
                data.TConvQty = dbUtils.roundValue(data.ConvQty // TCONV WR to MAIN
                        * data.TConversion / data.TDenom, data.TUNOD);
            } else {
                data.TConvQty = dbUtils.roundValue(data.AConvQty // TCONV WR to ALT
                        * data.TConversion / data.TDenom, data.TUNOD);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent.getId() == R.id.sp_unit) {
            // The chosen unit is read from the row's displayed text, trimmed, and becomes the unit
            // in which the entered quantity is interpreted.
            SelectedUnit = ((TextView) view).getText().toString().trim();
            data.SBUnit = SelectedUnit;
            // Only the conversions are refreshed here; Qty is not recomputed on a unit change.
            updateEQtyConversion();
            if (!initFlag) {
                initFlag = false;

            } else {
                initFlag = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent.getId() == R.id.sp_unit) {
            // Restores the spinner to the last chosen unit, so it never stays without a selection.
            spUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit));
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnSave) {
            // Save is blocked while no positive quantity has been entered; the toast explains why
            // nothing happens.
            if (data.EQty <= 0) {
                Utils.showToast("Enter Quantity", 1);
                return;
            }
            saveQty();
        }
    }
}
