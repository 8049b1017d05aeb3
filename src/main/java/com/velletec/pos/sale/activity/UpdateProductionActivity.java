/*
 * Collects one production entry (a produced item, a BOM for that item, and a quantity in one of
 * the item's units) and hands it back to the calling screen as a result. Item and BOM picks both
 * go to SelectFieldsActivity through one result launcher, and a FILTER extra tells the two apart.
 * When an item comes back, its unit data is read from ItemMaster into the shared ItemData holder,
 * which feeds the unit spinner. Typing a quantity or changing the unit recomputes the main,
 * alternate and third-unit quantities and shows the converted text. Save checks item, BOM and
 * quantity, then returns ItemData with the item id, item name and BOM name.
 */
package com.velletec.pos.sale.activity;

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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ItemDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class UpdateProductionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;


    private EditText etItemName, etBOMName, etQty;
    private Spinner spUnit;
    private TextView tvQtyString;

    private View btnCancel, btnSave;
    private String ItemName, BOMName, SelectedUnit;
    /**
     * UPID comes from the "ID" extra and only gates prefilling; ItemID 0 means no item has been
     * chosen yet.
     */
    private int UPID, ItemID;
    /**
     * Set in onCreate and cleared by the first spinner selection.
     */
    private boolean initFlag;
    /**
     * Holds the unit setup, the entered quantity and the derived quantities; it is replaced by the
     * caller's copy when one is passed in.
     */
    private ItemDataHolder ItemData = null;

    /**
     * Handles both pickers; results other than RESULT_OK are ignored, and the FILTER extra of the
     * result decides which field is filled.
     */
    ActivityResultLauncher<Intent> activityResultforProductionDetails = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();

                if (data.getStringExtra("FILTER").equals("ITEM_FOR_PRODUCTION")) {
                    ItemName = data.getStringExtra("NAME");
                    // The id is compared before ItemID is overwritten below, so picking a
                    // different item clears the BOM chosen for the old one; re-picking the same
                    // item keeps it.
                    if (data.getIntExtra("ID", 0) != ItemID) {
                        BOMName = "";
                        etBOMName.setText(BOMName);
                    }
                    ItemID = data.getIntExtra("ID", 0);
                    etItemName.setText(ItemName);
                    // Must run after ItemID is updated, because the query reads it.
                    setItemDetails();
                } else if (data.getStringExtra("FILTER").equals("BOM_FOR_PRODUCTION")) {
                    BOMName = data.getStringExtra("NAME");
                    etBOMName.setText(BOMName);
                }
            }
        }
    });

    private void setItemDetails() {

        // The ifnull defaults keep later trim() calls and divisions from meeting nulls: UnitType
        // falls back to Simple, FirstUnit to Unit, Denom and TDenom to 1, and MUNOD and ALTUNOD to
        // 3. Rows are limited to the current company.
        Cursor cur = db.rawQuery("SELECT  ID,ItemName,Unit,ifnull(UnitType,'Simple'),ifnull(FirstUnit,Unit),ifnull(SecondUnit,''),ifnull(Conversion,0),ifnull(Denom,1),ifnull(MUNOD,3),ifnull(ALTUNOD,3)," +
                "ifnull(TUnit,''),ifnull(TUNOD,0),ifnull(TURelatedto,''),ifnull(TConversion,0),ifnull(TDenom,1) FROM ItemMaster WHERE ID=? and CompanyId=?", new String[]{String.valueOf(ItemID), dbUtils.getCompanyId()});

        if (cur != null) {
            if (cur.getCount() > 0) {
                // Only the first matching row is used.
                cur.moveToPosition(0);
                ItemData.ItemId = cur.getInt(0);
                ItemData.ItemName = cur.getString(1).trim();
                ItemData.Unit = cur.getString(2).trim();
                ItemData.UnitType = cur.getString(3).trim();
                ItemData.FirstUnit = cur.getString(4).trim();
                ItemData.SecondUnit = cur.getString(5).trim();
                ItemData.Conversion = cur.getDouble(6);
                ItemData.Denom = cur.getDouble(7);
                ItemData.MUNOD = cur.getInt(8);
                ItemData.ALTUNOD = cur.getInt(9);

                ItemData.ThirdUnit = cur.getString(10).trim();
                ItemData.TUNOD = cur.getInt(11);
                ItemData.TURelatedto = cur.getString(12).trim();
                ItemData.TConversion = cur.getDouble(13);
                ItemData.TDenom = cur.getDouble(14);

                // Only Simple items rebuild the unit list, in the order FirstUnit, SecondUnit,
                // ThirdUnit. Blank units and "Not Applicable" are skipped. Clearing first drops
                // the units of a previously picked item.
                if (ItemData.UnitType.equals("Simple")) {
                    ItemData.ArrayOfUnits.clear();
                    ItemData.ArrayOfUnits.add(ItemData.FirstUnit);
                    if (ItemData.SecondUnit.trim().length() > 0 && !ItemData.SecondUnit.trim().equals("Not Applicable"))
                        ItemData.ArrayOfUnits.add(ItemData.SecondUnit);

                    if (ItemData.ThirdUnit.trim().length() > 0 && !ItemData.ThirdUnit.trim().equals("Not Applicable"))
                        ItemData.ArrayOfUnits.add(ItemData.ThirdUnit);
                }
            }
            cur.close();
        }

        // Keeps a unit the user already chose, else the item's Unit. The spinner is positioned by
        // that unit's index in ArrayOfUnits.
        SelectedUnit = SelectedUnit.trim().length() > 0 ? SelectedUnit.trim() : ItemData.Unit;
        spUnit.setAdapter(new ArrayAdapter<String>(this, R.layout.production_spinner_textview, ItemData.ArrayOfUnits));
        spUnit.setSelection(ItemData.ArrayOfUnits.indexOf(SelectedUnit));
    }

    /**
     * Used when editing an existing entry: it fills the fields from the intent values and the
     * ItemData passed in, with no database read.
     */
    private void setProductionDetails() {

        etItemName.setText(ItemName);
        etBOMName.setText(BOMName);
        // A zero quantity leaves the field empty instead of showing 0.
        etQty.setText(ItemData.EQty > 0 ? MRApplication.decimal.format(ItemData.EQty) : "");

        SelectedUnit = SelectedUnit.trim().length() > 0 ? SelectedUnit.trim() : ItemData.Unit;
        spUnit.setAdapter(new ArrayAdapter<String>(this, R.layout.production_spinner_textview, ItemData.ArrayOfUnits));
        spUnit.setSelection(ItemData.ArrayOfUnits.indexOf(SelectedUnit));
    }

    /**
     * Converts ItemData.EQty from the selected unit into the main quantity (ConvQty) and the
     * alternate quantity (AConvQty) using Conversion/Denom. It then shows the quantity in the
     * other unit. For example, with Conversion 12 and Denom 1, entering 10 in FirstUnit gives
     * AConvQty 120 shown with SecondUnit.
     */
    private void updateEQtyConversion() {

        if (ItemData.UnitType.trim().equals("Simple")) {
            if (ItemData.SelectedUnit.equals(ItemData.FirstUnit)) {
                ItemData.ConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.MUNOD);
                ItemData.AConvQty = dbUtils.roundValue((ItemData.EQty * ItemData.Conversion / ItemData.Denom), ItemData.ALTUNOD);
                tvQtyString.setText(ItemData.AConvQty > 0 ? MRApplication.decimal.format(ItemData.AConvQty) + ItemData.SecondUnit : "");
                updateTQty_wr_MainUnit_AltUnit();

            } else if (ItemData.SelectedUnit.equals(ItemData.SecondUnit)) {
                // A zero Conversion leaves ConvQty at 0 instead of dividing. For example, 24 in
                // SecondUnit with Conversion 12 and Denom 1 gives ConvQty 2.
                ItemData.ConvQty = 0;
                if (ItemData.Conversion > 0)
                    ItemData.ConvQty = dbUtils.roundValue((ItemData.EQty * ItemData.Denom / ItemData.Conversion), ItemData.MUNOD);

                ItemData.AConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.ALTUNOD);
                tvQtyString.setText(ItemData.ConvQty > 0 ? MRApplication.decimal.format(ItemData.ConvQty) + ItemData.FirstUnit : "");
                updateTQty_wr_MainUnit_AltUnit();

            } else if (ItemData.SelectedUnit.equals(ItemData.ThirdUnit)) {
                ItemData.ConvQty = 0;
                ItemData.AConvQty = 0;

                ItemData.TConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.TUNOD);
                if (ItemData.TURelatedto.equals(ItemData.FirstUnit)) {
                    if (ItemData.TConversion > 0)
                        ItemData.ConvQty = dbUtils.roundValue(((ItemData.TConvQty * ItemData.TDenom) / ItemData.TConversion), ItemData.MUNOD);
                    ItemData.AConvQty = dbUtils.roundValue((ItemData.ConvQty * ItemData.Conversion / ItemData.Denom), ItemData.ALTUNOD);
                } else {
                    if (ItemData.TConversion > 0)
                        ItemData.AConvQty = dbUtils.roundValue(((ItemData.TConvQty * ItemData.TDenom) / ItemData.TConversion), ItemData.ALTUNOD);

                    if (ItemData.Conversion > 0)
                        ItemData.ConvQty = dbUtils.roundValue(((ItemData.AConvQty * ItemData.Denom) / ItemData.Conversion), ItemData.MUNOD);
                }

                // Unlike the other branches, this text is shown even when ConvQty is 0.
                tvQtyString.setText(ItemData.ConvQty + ItemData.FirstUnit + (ItemData.AConvQty > 0 ? "=" + ItemData.AConvQty + ItemData.SecondUnit : ""));
            }
            // Built for every Simple branch: the main quantity and FirstUnit, then "=" with the
            // alternate quantity and SecondUnit only when that quantity is positive.
            ItemData.QtyString = ItemData.ConvQty + ItemData.FirstUnit + (ItemData.AConvQty > 0 ? "=" + ItemData.AConvQty + ItemData.SecondUnit : "");
        }
    }

    /**
     * Derives the third-unit quantity from the main quantity when TURelatedto equals Unit, and
     * from the alternate quantity otherwise. For example, ConvQty 2 with TConversion 10 and TDenom
     * 1 gives TConvQty 20.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (ItemData.ThirdUnit.trim().length() >= 0) {
            if (ItemData.TURelatedto.equals(ItemData.Unit))
                ItemData.TConvQty = dbUtils.roundValue((ItemData.ConvQty * ItemData.TConversion / ItemData.TDenom), ItemData.TUNOD);
            else
                ItemData.TConvQty = dbUtils.roundValue((ItemData.AConvQty * ItemData.TConversion / ItemData.TDenom), ItemData.TUNOD);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnSave) {
            // Input that is empty, "0" or "." is not parsed and stays 0, so the check below
            // rejects it; other zero forms such as "0.0" parse and are rejected there too.
            double EQty = 0;


            if (ItemID == 0) {
                Utils.showToast("Select production item", 1);
                return;
            }

            if (BOMName.trim().length() <= 0) {
                Utils.showToast("Select BOM of selected item", 1);
                return;
            }

            if (etQty.getText().toString().trim().length() > 0 && !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals(".")) {
                EQty = Double.parseDouble(etQty.getText().toString().trim());
            }

            if (EQty <= 0) {
                Utils.showToast("Please enter production quantity", 1);
                return;
            }

            // Stored before building the result so the returned holder carries the confirmed
            // quantity.
            ItemData.EQty = EQty;
            Intent extre = new Intent();
            extre.putExtra("ITEMID", ItemID);
            extre.putExtra("ITEMNAME", ItemName);
            extre.putExtra("BOMNAME", BOMName);
            extre.putExtra("ITEMDATA", ItemData);
            setResult(RESULT_OK, extre);
            finish();
        } else if (v == etItemName) {
            Intent i = new Intent(this, SelectFieldsActivity.class);
            i.putExtra("FILTER", "ITEM_FOR_PRODUCTION");
            activityResultforProductionDetails.launch(i);
        } else if (v == etBOMName) {

            // The BOM picker is filtered by ITEMID, so an item must be chosen first.
            if (ItemID <= 0) {
                Utils.showToast("Please Select Item", 1);
                return;
            }

            Intent i = new Intent(this, SelectFieldsActivity.class);
            i.putExtra("FILTER", "BOM_FOR_PRODUCTION");
            i.putExtra("ITEMID", ItemID);
            activityResultforProductionDetails.launch(i);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_update_production);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        // Defaults are set before the intent is read; a missing ITEMNAME extra leaves ItemName
        // null, while a missing BOMNAME is turned back into an empty string.
        initFlag = true;
        ItemID = 0;
        ItemName = "";
        BOMName = "";
        SelectedUnit = "";
        ItemData = new ItemDataHolder();

        UPID = getIntent().getIntExtra("ID", 0);
        ItemID = getIntent().getIntExtra("ITEMID", 0);
        ItemName = getIntent().getStringExtra("ITEMNAME");
        BOMName = getIntent().getStringExtra("BOMNAME");
        if (BOMName == null)
            BOMName = "";
        // A holder passed by the caller replaces the fresh one, bringing its unit list and
        // quantity with it.
        if (getIntent().hasExtra("ITEMDATA"))
            ItemData = (ItemDataHolder) getIntent().getSerializableExtra("ITEMDATA");

        etItemName = (EditText) findViewById(R.id.ETPRODUCTMODALITEMNAME);
        etBOMName = (EditText) findViewById(R.id.ETPRODUCTMODABOMNAME);
        etQty = (EditText) findViewById(R.id.ETPRODUCTMODAQTY);

        btnSave = findViewById(R.id.BTNPRODUCTMODASAVE);
        btnCancel = findViewById(R.id.BTNPRODUCTMODACANCEL);

        spUnit = (Spinner) findViewById(R.id.SPUnit);
        tvQtyString = (TextView) findViewById(R.id.tvQtyString);


        // The form is prefilled only when an item id was passed in.
        if (UPID >= 0 && ItemID > 0) {
            setProductionDetails();
        }

        etQty.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Text set while the field lacks focus, such as the prefill, is skipped, so only
                // typing recomputes quantities.
                if (etQty.hasFocus()) {
                    String EQty = s.toString().trim();

                    if (EQty.length() > 0 && !EQty.equals(".") && !EQty.equals("0")) {
                        ItemData.EQty = Double.parseDouble(EQty);
                        updateEQtyConversion();
                    } else {
                        // Resets the quantity and recomputes, then clears the converted text that
                        // the recompute may have written.
                        ItemData.EQty = 0;
                        updateEQtyConversion();
                        tvQtyString.setText("");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etItemName.setOnClickListener(this);
        etBOMName.setOnClickListener(this);
        spUnit.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {

        if (parent.getId() == spUnit.getId()) {
            // The spinner row's text is the unit name. It is copied into ItemData because
            // updateEQtyConversion matches against ItemData.SelectedUnit.
            SelectedUnit = ((TextView) itemSelected).getText().toString().trim();
            ItemData.SelectedUnit = SelectedUnit;
            updateEQtyConversion();
            if (!initFlag) {
            } else
                initFlag = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent.getId() == spUnit.getId()) {

            // Restores the stored unit by its index in ArrayOfUnits.
            spUnit.setSelection(ItemData.ArrayOfUnits.indexOf(SelectedUnit));
        }
    }
}
