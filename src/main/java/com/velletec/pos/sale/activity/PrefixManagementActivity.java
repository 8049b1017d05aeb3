/*
 * Lets the user edit the voucher-number prefix of each voucher type for the current company and
 * godown. onCreate binds the views and calls setPrefixForm, which hides rows that app features or
 * the user menu disable and then loads each EditText from VoucherTypeMaster. Save writes every
 * field back with one UPDATE per voucher type, shows a toast and closes the screen. Both steps
 * select rows by dbUtils.getCompanyId() and getGodown().
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

public class PrefixManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvCompanyName, tvGodownName;
    private EditText etSOPrefix, etSPrefix, etSRPrefix, etRPrefix, etPPrefix, etSTPrefix, etSB2CPrefix,etSOB2CPrefix,
            etComVchPrefix,etPurPrefix,etPurRTPrefix;
    private View btnSave;
    /**
     * Row containers hidden by setPrefixForm; the purchase, purchase return and common voucher
     * fields have no container here and are never hidden.
     */
    private View FieldSO, FieldS, FieldR, FieldSR, FieldP, FieldST, FieldSB2C,FieldSOB2C;

    private SQLiteDatabase db;
    private AppDataStore dbUtils;

    private ApplicationPermissions permissions;
    private UserMenuSettings userMenu;

    /**
     * One ContentValues is reused, and each put replaces its single "Prefix" key, so every update
     * writes only that field's trimmed text, e.g. " INV " is stored as "INV" on the SALES row.
     * Hidden fields are written too, with the value they were loaded with. An update that matches
     * no row changes nothing and raises no error.
     */
    private void savePrefrixSettings() {
        ContentValues cv = new ContentValues();
        cv.put("Prefix", etSOPrefix.getText().toString().trim());
        // COLLATE NOCASE makes the godown match ignore case for the ORDER and SALES rows, so
        // "Main" matches a stored "MAIN"; the later updates compare exactly.
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=?  COLLATE NOCASE and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "ORDER"});

        cv.put("Prefix", etSPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=?  COLLATE NOCASE and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALES"});

        cv.put("Prefix", etSRPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALESRETURN"});

        cv.put("Prefix", etRPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT"});

        cv.put("Prefix", etPPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PAYMENT"});

        cv.put("Prefix", etSTPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER"});

        cv.put("Prefix", etSB2CPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALESB2C"});

        cv.put("Prefix", etSOB2CPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "ORDERB2C"});

        cv.put("Prefix", etPurPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PURCHASE"});

        cv.put("Prefix", etPurRTPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PURCHASERETURN"});

        cv.put("Prefix", etComVchPrefix.getText().toString().trim());
        db.update("VoucherTypeMaster", cv, "CompanyID=? and Godown=? and VoucherType=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "COMMONVOUCHER"});

        Utils.showToast("Update Prefix Successfully", Toast.LENGTH_LONG);
        finish();
    }

    /**
     * A row is hidden when its feature flag or its user menu flag is 0. The B2C rows are also
     * hidden when the base feature is on but VchType is 0. Example: sales=1, S=1 and VchType=0
     * keep FieldS visible and hide FieldSB2C.
     */
    private void setPrefixForm() {
        if (permissions.sales == 0 || userMenu.S == 0)
        {
            FieldS.setVisibility(View.GONE);
            FieldSB2C.setVisibility(View.GONE);
        }
        if (permissions.salesOrder == 0 || userMenu.SO == 0) FieldSO.setVisibility(View.GONE);
        if (permissions.salesReturn == 0 || userMenu.SR == 0) FieldSR.setVisibility(View.GONE);
        if (permissions.receipt == 0 || userMenu.R == 0) FieldR.setVisibility(View.GONE);
        if (permissions.payment == 0 || userMenu.P == 0) FieldP.setVisibility(View.GONE);
        if (permissions.stockTransfer == 0 || userMenu.ST == 0) FieldST.setVisibility(View.GONE);
        if(permissions.sales == 1 && permissions.VchType == 0) FieldSB2C.setVisibility(View.GONE);
        if(permissions.salesOrder == 1 && permissions.VchType == 0) FieldSOB2C.setVisibility(View.GONE);

        // Only column 0 (type) and column 1 (prefix) are read, by index, so the aliases in the
        // select list do not affect the loop.
        Cursor cr = db.rawQuery("SELECT VoucherType,Prefix VARCHAR,Sufix VARCHAR,Width INTEGER FROM VoucherTypeMaster" +
                " WHERE CompanyID=? and Godown=? COLLATE NOCASE", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()});
        if (cr != null) {
            if (cr.getCount() > 0) {
                for (int i = 0; i < cr.getCount(); i++) {
                    cr.moveToPosition(i);
                    // Unknown voucher types are ignored. If a type appears twice, the later row's
                    // prefix wins.
                    switch (cr.getString(0)) {
                        case "ORDER":
                            etSOPrefix.setText(cr.getString(1));
                            break;
                        case "SALES":
                            etSPrefix.setText(cr.getString(1));
                            break;
                        case "SALESRETURN":
                            etSRPrefix.setText(cr.getString(1));
                            break;
                        case "RECEIPT":
                            etRPrefix.setText(cr.getString(1));
                            break;
                        case "PAYMENT":
                            etPPrefix.setText(cr.getString(1));
                            break;
                        case "STOCKTRANSFER":
                            etSTPrefix.setText(cr.getString(1));
                            break;
                        case "SALESB2C":
                            etSB2CPrefix.setText(cr.getString(1));
                            break;
                        case "ORDERB2C":
                            etSOB2CPrefix.setText(cr.getString(1));
                            break;
                        case "PURCHASE":
                            etPurPrefix.setText(cr.getString(1));
                            break;
                        case "PURCHASERETURN":
                            etPurRTPrefix.setText(cr.getString(1));
                            break;
                        case "COMMONVOUCHER":
                            etComVchPrefix.setText(cr.getString(1));
                            break;
                    }
                }
            }
            cr.close();
        }
    }



    @Override
    public void onClick(View v) {
        // btnSave is the only view given this listener.
        if (v == btnSave) {
            savePrefrixSettings();
        }
    }

    /**
     * db, dbUtils, permissions and userMenu must be set before setPrefixForm, which reads all
     * four.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefix_master);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenu = Utils.getUserSettings();

        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvGodownName = findViewById(R.id.tvGodownlist);

        etSOPrefix = findViewById(R.id.etPSO);
        etSPrefix = findViewById(R.id.etPS);
        etSRPrefix = findViewById(R.id.etPSR);
        etRPrefix = findViewById(R.id.etPR);
        etPPrefix = findViewById(R.id.etPP);
        etSTPrefix = findViewById(R.id.etPST);
        etSB2CPrefix = findViewById(R.id.etPSB2C);

        btnSave = findViewById(R.id.actionSave);

        FieldSO = findViewById(R.id.layoutSO);
        FieldS = findViewById(R.id.layoutS);
        FieldR = findViewById(R.id.layoutR);
        FieldSR = findViewById(R.id.layoutSR);
        FieldP = findViewById(R.id.layoutP);
        FieldST = findViewById(R.id.layoutST);
        FieldSB2C = findViewById(R.id.layoutB2C);
        FieldSOB2C = findViewById(R.id.layoutSOB2C);
        etSOB2CPrefix = findViewById(R.id.etPSOB2C);
        etPurPrefix = findViewById(R.id.etPPur);
        etPurRTPrefix = findViewById(R.id.etPPurR);
        etComVchPrefix = findViewById(R.id.etPVch);

        tvCompanyName.setText(dbUtils.getCompanyName());
        tvGodownName.setText(dbUtils.getGodown());

        btnSave.setOnClickListener(this);

        setPrefixForm();


    }
}
