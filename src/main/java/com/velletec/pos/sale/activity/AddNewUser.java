/*
 * Edits one user account of the current customer. The form either loads an existing user from the
 * local UserDetails table or starts from default flags, lets an admin toggle per-user menu
 * permissions, and sends the result to the customer's server. Each checkbox writes a 0/1 flag into
 * a shared UserMenuSettings object, and on save Gson turns that object into the UserPermission
 * request field. Company and godown assignments are staged in the UserCompanyMappingTemp and
 * UserGodownMappingTemp tables: onCreate empties them, ShowUserDetails refills them for an
 * existing user, the two list screens edit them, and saveUserDetails reads them back. onCreate
 * must bind views and load permissions and settings before any checkbox is filled, and it attaches
 * listeners only afterwards.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.usercompany.UserCompanyListActivity;
import com.velletec.pos.sale.activity.usercompany.UserGodownListActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One screen serves both create and edit: UPID is 0 for a new user and the row ID otherwise, and
 * the same save request carries it either way. The activity is its own click and checked-change
 * listener, dispatching on view identity and on view ID respectively.
 */
public class AddNewUser extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private EditText etFullName, etUserName, etPassword, etMobile, etEmail, etGodown;
    private Spinner typ;
    private View btnSave;
    private View btnDelete;
    private View btnCancel;
    private TextView btnCompanyList;
    private TextView btnGodownList;
    private CheckBox cbSales;
    private CheckBox cbSalesOrder;
    private CheckBox cbReceipt, cbSalesReturn, cbPaymnet, cbST, cbRate, cbDiscount, cbCSW, cbZRIE;
    /**
     * Holds the flags being edited, where each field is 1 for on and 0 for off. It is replaced
     * wholesale when a stored permission JSON is parsed, then changed in place by onCheckedChanged
     * and sent as JSON on save.
     */
    private UserMenuSettings menuSettings;
    /**
     * Row ID of the user being edited, read from the "ID" extra; 0 means a new user. It is passed
     * to the server, to the temp-mapping copies and to both list screens as "USERID".
     */
    private int UPID = 0;
    private final String devieID = "";
    private View userSettingsField;
    private CheckBox cbUpdate;
    private CheckBox cbLBStock;
    private CheckBox cbPartyCreation;
    private CheckBox cbUpdatePriceList;
    private CheckBox cbTripFieldMan;
    private Switch swIsCounterSale;
    /**
     * Container of the counter-sale-only options; it is visible only while the counter-sale switch
     * (CSL) is on.
     */
    private View CouterSalesViews;
    private CheckBox cbDesign2;
    private CheckBox cbChangeVchDateByUser;
    private CheckBox cbStockRequest;
    private CheckBox cbSalesDetailEditing;
    /**
     * Application-wide feature flags from Utils.getApplicationFeatures(). When a feature is 0,
     * onCreate hides several tied boxes, and several are shown unchecked on load even if the
     * user's own flag is 1.
     */
    private ApplicationPermissions permissions;
    private CheckBox cbUpdateLastTransaction;
    private CheckBox cbCheckInforOrder;
    private CheckBox cbGRNGRV;
    private CheckBox cbPhysicalStock;
    private CheckBox cbOrderApproval;
    private CheckBox cbCustomerImage;
    private CheckBox cbDeliveryNote;
    private CheckBox cbProduction;
    private CheckBox cbHideLS;
    private CheckBox cbOtherVisit;
    private CheckBox cbTripStartImage;
    private CheckBox cbTripEndImage;
    private CheckBox cbDamageStock;
    private CheckBox cbUnloadStock;
    private CheckBox cbShowMainLocationStock;
    private CheckBox cbHideDiscount;
    private CheckBox cbOtherMenu;
    private CheckBox cbHideClosingStock;
    private CheckBox cbVisitCheckInImage;
    private CheckBox cbEditCustomerBlock;
    private CheckBox cbTimeStampSelection;
    private CheckBox cbSummaryReportRate;

    /**
     * Fills the form for an existing user. It reads the UserDetails row matching UPID and the
     * current customer ID, copies columns 0 to 5 into the text fields, parses column 6 as the
     * permission JSON, and sets each checkbox from it combined with the application permissions.
     * onCreate calls it before listeners exist, so these setChecked calls do not write back into
     * menuSettings.
     */
    private void ShowUserDetails() {
        Cursor cursor = db.rawQuery("Select " +
                        "Fullname,username," +
                        "pass,mobile,Email,godown,UserPermission,Status," +
                        "CompanyCount,GodownCount  " +
                        "from UserDetails Where ID =?" +
                        " and CustID=?",
                new String[]{String.valueOf(UPID), String.valueOf(dbUtils.getCustomerId())});
        // With no matching row, the text fields and boxes keep their layout state and menuSettings
        // stays the default object from onCreate; only the mapping copy below still runs.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                etFullName.setText(cursor.getString(0));
                etUserName.setText(cursor.getString(1));
                etPassword.setText(cursor.getString(2));
                etMobile.setText(cursor.getString(3));
                etEmail.setText(cursor.getString(4));
                etGodown.setText(cursor.getString(5));
                // A null or empty permission column leaves menuSettings as the object created in
                // onCreate; a non-empty one is trimmed and replaces it entirely.
                if (cursor.getString(6) != null && cursor.getString(6).length() > 0)
                    menuSettings = new com.google.gson.Gson().fromJson(cursor.getString(6).trim(), UserMenuSettings.class);
                // Columns 8 and 9 are the stored company and godown counts, and any non-zero count
                // shows the "assigned" icon. onResume runs right after onCreate and resets both
                // icons from dbUtils.hasUserMapping, so these settings are short-lived.
                if (cursor.getInt(8) != 0)
                    btnCompanyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_assigned, 0, 0, 0);
                else
                    btnCompanyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_not_assigned, 0, 0, 0);

                if (cursor.getInt(9) != 0)
                    btnGodownList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_assigned, 0, 0, 0);
                else
                    btnGodownList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_not_assigned, 0, 0, 0);

                // Each box is checked only when its flag is exactly 1; any other stored value
                // shows unchecked.
                cbSales.setChecked(menuSettings.S == 1);
                cbSalesOrder.setChecked(menuSettings.SO == 1);
                cbReceipt.setChecked(menuSettings.R == 1);
                cbSalesReturn.setChecked(menuSettings.SR == 1);
                cbPaymnet.setChecked(menuSettings.P == 1);
                cbST.setChecked(menuSettings.ST == 1);
                cbDiscount.setChecked(menuSettings.I == 1);
                cbRate.setChecked(menuSettings.E == 1);
                // Display only: with the CSW feature off the box shows unchecked, while
                // menuSettings.CSW keeps its loaded value until the box is toggled.
                cbCSW.setChecked(menuSettings.CSW == 1 && permissions.CSW == 1);
                cbZRIE.setChecked(menuSettings.ZRI == 1);
                cbUpdate.setChecked(menuSettings.UP == 1);
                cbLBStock.setChecked(menuSettings.LSH == 1);
                cbPartyCreation.setChecked(menuSettings.PC == 1);
                cbUpdatePriceList.setChecked(menuSettings.UPR == 1);
                cbTripFieldMan.setChecked(menuSettings.TFM == 1);
                swIsCounterSale.setChecked(menuSettings.CSL == 1);
                if (menuSettings.CSL == 1) {
                    CouterSalesViews.setVisibility(View.VISIBLE);
                    // Design 2 is shown checked only inside an enabled counter-sale section.
                    // Otherwise the box is cleared, which here changes only the box and not CD2.
                    cbDesign2.setChecked(menuSettings.CD2 == 1);
                } else {
                    CouterSalesViews.setVisibility(View.GONE);
                    cbDesign2.setChecked(false);
                }
                cbChangeVchDateByUser.setChecked(menuSettings.CVD == 1);
                cbStockRequest.setChecked(menuSettings.STR == 1);
                // When the O2S feature is off, onCreate hides this box and it is simply shown
                // checked; SVDU itself is not changed.
                cbSalesDetailEditing.setChecked(permissions.O2S == 0 || menuSettings.SVDU == 1);
                // ULT is allowed only while UP is 0. A user with UP set gets ULT forced to 0 and
                // the box hidden, so a save then stores ULT as 0. Example: stored UP=1 and ULT=1
                // give a hidden, unchecked box and ULT=0.
                if (menuSettings.UP == 0)
                    cbUpdateLastTransaction.setVisibility(View.VISIBLE);
                else {
                    menuSettings.ULT = 0;
                    cbUpdateLastTransaction.setVisibility(View.GONE);
                }
                cbUpdateLastTransaction.setChecked(menuSettings.ULT == 1);

                // Without both the VISIT and sales-order features the box is hidden and unchecked,
                // but ORC is forced to 1, so the saved JSON carries 1 whatever value was loaded.
                if (permissions.VISIT == 0 || permissions.salesOrder == 0) {
                    cbCheckInforOrder.setChecked(false);
                    menuSettings.ORC = 1;
                } else
                    cbCheckInforOrder.setChecked(menuSettings.ORC == 1);

                cbCustomerImage.setChecked(menuSettings.CI == 1);
                // These boxes need the matching application feature as well as the user flag; the
                // flag in menuSettings is left as loaded.
                cbGRNGRV.setChecked(permissions.GRN == 1 && menuSettings.GRV == 1);
                cbPhysicalStock.setChecked(permissions.PHS == 1 && menuSettings.PS == 1);
                cbOrderApproval.setChecked(menuSettings.OA == 1);
                cbDeliveryNote.setChecked(permissions.DLN == 1 && menuSettings.DVN == 1);
                cbProduction.setChecked(permissions.PRD == 1 && menuSettings.PRD == 1);
                cbHideLS.setChecked(permissions.LS == 1 && menuSettings.HLS == 1);
                cbOtherVisit.setChecked(menuSettings.OV == 1);
                cbTripStartImage.setChecked(permissions.trip == 1 && menuSettings.TOI == 1);
                cbTripEndImage.setChecked(permissions.trip == 1 && menuSettings.TII == 1);
                // Damage and unload stock also depend on the user's own stock-transfer flag ST.
                // This matches the cascade in onCheckedChanged that clears both boxes when ST is
                // unchecked.
                cbDamageStock.setChecked(permissions.stockTransfer == 1 && menuSettings.ST == 1 && menuSettings.DST == 1);
                cbUnloadStock.setChecked(permissions.stockTransfer == 1 && menuSettings.ST == 1 && menuSettings.UST == 1);
                cbShowMainLocationStock.setChecked(menuSettings.MLST == 1);
                cbHideDiscount.setChecked(menuSettings.HDSC == 1);
                cbOtherMenu.setChecked(menuSettings.OTHM == 1);
                cbHideClosingStock.setChecked(menuSettings.HCSK == 1);
                cbVisitCheckInImage.setChecked(permissions.VISIT == 1 && menuSettings.VII == 1);
                cbEditCustomerBlock.setChecked(menuSettings.ELB == 1);
                cbTimeStampSelection.setChecked(menuSettings.TMS == 1);
                cbSummaryReportRate.setChecked(menuSettings.SRRate == 1);
            }

            // Closed only inside the null check, since a null cursor has nothing to release.
            cursor.close();
        }
        // Copies the user's stored company and godown assignments into the temp tables that
        // onCreate has just emptied. It runs even when no UserDetails row was found, and the list
        // screens and saveUserDetails work from these copies.
        dbUtils.copyCompanyMappingTemp(UPID);
        dbUtils.copyGodownMappingTemp(UPID);
    }

    /**
     * Asks for confirmation, then sends a delete request for UPID. The dialog buttons run on the
     * UI thread and the request runs asynchronously.
     */
    private void deleteUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete ?");
        builder.setTitle("Delete");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When offline, only a toast is shown and nothing is sent.
                if (Utils.isNetworkAvailable()) {
                    showProgressDialog();
                    APIRequest request = new APIRequest("");
                    request.put("type", "Android_Delete_MPOS_UserMaster");
                    request.put("AppCode", dbUtils.getRegistrationField4());
                    request.put("CustomerId", dbUtils.getCustomerId());
                    request.put("fullname", etFullName.getText().toString().trim());
                    // The request carries UStatus "0" where the save request sends "1". The full
                    // name is taken from the current field text, which may have been edited.
                    request.put("UStatus", "0");
                    request.put("UPID", String.valueOf(UPID));
                    // Retrofit delivers these callbacks on the Android main thread, so they can
                    // touch views and call finish directly.
                    MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                        @Override
                        public void onResponse(Call<APIResponse> call, final Response<APIResponse> response) {
                            if (response.isSuccessful()) {
                                // The server's own success flag is in body().d. An HTTP success
                                // with a failed d only shows the server message and leaves the
                                // screen open; only a reported success closes it with finish().
                                if (response.body().d.isSuccess()) {
                                    Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                                    finish();
                                } else
                                    Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                            } else
                                Utils.showToast(response.message(), Toast.LENGTH_LONG);
                            // Reached on every onResponse branch, so the progress dialog opened
                            // before the call is always dismissed, as it is in onFailure.
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<APIResponse> call, Throwable t) {
                            Utils.showNetworkErrorToast();
                            hideProgressDialog();
                        }
                    });

                } else
                    Utils.showNoNetworkToast();
            }
        });

        // Declining only dismisses the dialog; no request is made.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sets the boxes from menuSettings for a new user, after onCreate has filled in the default
     * flags. It mirrors the loading part of ShowUserDetails with two differences: the sales-detail
     * box follows SVDU alone, and the order check-in box follows ORC with no feature override.
     */
    private void initialcheckBox() {
        cbSales.setChecked(menuSettings.S == 1);
        cbSalesOrder.setChecked(menuSettings.SO == 1);
        cbReceipt.setChecked(menuSettings.R == 1);
        cbSalesReturn.setChecked(menuSettings.SR == 1);
        cbPaymnet.setChecked(menuSettings.P == 1);
        cbST.setChecked(menuSettings.ST == 1);
        cbDiscount.setChecked(menuSettings.I == 1);
        cbRate.setChecked(menuSettings.E == 1);
        cbCSW.setChecked(menuSettings.CSW == 1 && permissions.CSW == 1);
        cbZRIE.setChecked(menuSettings.ZRI == 1);
        cbUpdate.setChecked(menuSettings.UP == 1);
        cbLBStock.setChecked(menuSettings.LSH == 1);
        cbPartyCreation.setChecked(menuSettings.PC == 1);
        cbUpdatePriceList.setChecked(menuSettings.UPR == 1);
        cbTripFieldMan.setChecked(menuSettings.TFM == 1);
        swIsCounterSale.setChecked(menuSettings.CSL == 1);
        if (menuSettings.CSL == 1) {
            CouterSalesViews.setVisibility(View.VISIBLE);
            cbDesign2.setChecked(menuSettings.CD2 == 1);
        } else {
            CouterSalesViews.setVisibility(View.GONE);
            cbDesign2.setChecked(false);
        }
        cbChangeVchDateByUser.setChecked(menuSettings.CVD == 1);
        cbSalesDetailEditing.setChecked(menuSettings.SVDU == 1);
        if (menuSettings.UP == 0)
            cbUpdateLastTransaction.setVisibility(View.VISIBLE);
        else {
            // Same UP/ULT rule as on load: with UP=1, ULT is forced to 0 and its box hidden.
            menuSettings.ULT = 0;
            cbUpdateLastTransaction.setVisibility(View.GONE);
        }
        cbUpdateLastTransaction.setChecked(menuSettings.ULT == 1);
        // When the VISIT or sales-order feature is off, onCreate has already hidden and unchecked
        // this box. The default ORC is 0, so it stays unchecked here.
        cbCheckInforOrder.setChecked(menuSettings.ORC == 1);
        cbGRNGRV.setChecked(permissions.GRN == 1 && menuSettings.GRV == 1);
        cbPhysicalStock.setChecked(permissions.PHS == 1 && menuSettings.PS == 1);
        cbOrderApproval.setChecked(menuSettings.OA == 1);
        cbDeliveryNote.setChecked(permissions.DLN == 1 && menuSettings.DVN == 1);
        cbProduction.setChecked(permissions.PRD == 1 && menuSettings.PRD == 1);
        cbHideLS.setChecked(permissions.LS == 1 && menuSettings.HLS == 1);
        cbOtherVisit.setChecked(menuSettings.OV == 1);
        cbTripStartImage.setChecked(permissions.trip == 1 && menuSettings.TOI == 1);
        cbTripEndImage.setChecked(permissions.trip == 1 && menuSettings.TII == 1);
        cbDamageStock.setChecked(permissions.stockTransfer == 1 && menuSettings.ST == 1 && menuSettings.DST == 1);
        cbUnloadStock.setChecked(permissions.stockTransfer == 1 && menuSettings.ST == 1 && menuSettings.UST == 1);
        cbShowMainLocationStock.setChecked(menuSettings.MLST == 1);
        cbHideDiscount.setChecked(menuSettings.HDSC == 1);
        cbOtherMenu.setChecked(menuSettings.OTHM == 1);
        cbHideClosingStock.setChecked(menuSettings.HCSK == 1);
        cbVisitCheckInImage.setChecked(permissions.VISIT == 1 && menuSettings.VII == 1);
        cbEditCustomerBlock.setChecked(menuSettings.ELB == 1);
        cbTimeStampSelection.setChecked(menuSettings.TMS == 1);
        cbSummaryReportRate.setChecked(menuSettings.SRRate == 1);
    }

    /**
     * Validates the form, then builds and sends the create-or-update request. Each check stops at
     * the first empty field and marks it with setError, and the request is sent only after all
     * checks pass.
     */
    private void saveUserDetails() {
        if (etFullName.getText().toString().trim().length() <= 0) {
            etFullName.setError("Enter Full Name");
            return;
        }
        if (etUserName.getText().toString().trim().length() <= 0) {
            etUserName.setError("Enter User Name");
            return;
        }
        // A password is required only for a new user (UPID 0); when editing, a blank field is sent
        // as an empty string.
        if (UPID == 0 && etPassword.getText().toString().trim().length() <= 0) {
            etPassword.setError("Enter Passwrod");
            return;
        }
        // Godown/Device is required in both modes.
        if (etGodown.getText().toString().trim().length() <= 0) {
            etGodown.setError("Enter Godown/Device");
            return;
        } else {
            if (Utils.isNetworkAvailable()) {
                showProgressDialog();
                APIRequest request = new APIRequest("");
                // Each list holds one map per staged row, keyed by column name, and is later sent
                // as a JSON array.
                ArrayList<AbstractMap<String, String>> CompanyDetails = new ArrayList<>();
                ArrayList<AbstractMap<String, String>> GodownDetails = new ArrayList<>();
                // Reads the staged assignments edited through the two list screens. The temp
                // tables are not filtered by user, because onCreate empties them and only this
                // user's mappings are copied in.
                Cursor companyAss = db.rawQuery("SELECT CompanyId FROM UserCompanyMappingTemp", null);
                Cursor GodownAss = db.rawQuery("SELECT CompanyId,GodownName FROM UserGodownMappingTemp", null);

                // The same request type is used for create and update; the only mode signal sent
                // is UPID, which is 0 for a new user.
                request.put("type", "Android_Create_MPOS_UserMaster2");
                request.put("AppCode", dbUtils.getRegistrationField4());
                request.put("CustomerId", dbUtils.getCustomerId());
                request.put("fullname", etFullName.getText().toString().trim());
                request.put("username", etUserName.getText().toString().trim());
                request.put("password", etPassword.getText().toString().trim());
                request.put("DeviceID", "");
                request.put("Mobile", etMobile.getText().toString().trim());
                request.put("Email", etEmail.getText().toString().trim());
                request.put("Godown", etGodown.getText().toString().trim());
                // The whole flag object, including any flags forced on load, is sent as one JSON
                // string.
                request.put("UserPermission", new com.google.gson.Gson().toJson(menuSettings));
                request.put("UStatus", "1");
                request.put("UisAdmin", "0");
                // Counts are the real row counts, so an empty table sends "0" even though a
                // placeholder entry is added to the details list below.
                request.put("CompanyCount", String.valueOf(companyAss.getCount()));
                request.put("GodownCount", String.valueOf(GodownAss.getCount()));
                request.put("UPID", String.valueOf(UPID));

                CompanyDetails.clear();
                if (companyAss.getCount() > 0) {
                    for (int i = 0; i < companyAss.getCount(); i++) {
                        companyAss.moveToPosition(i);
                        AbstractMap<String, String> hashMap = new LinkedHashMap<>();
                        for (String s : companyAss.getColumnNames()) {
                            // Null column values become empty strings so each map holds only
                            // strings. Example: rows with CompanyId 5 and 7 give
                            // [{"CompanyId":"5"},{"CompanyId":"7"}] with CompanyCount "2".
                            hashMap.put(s, companyAss.getString(companyAss.getColumnIndexOrThrow(s)) == null ? "" : companyAss.getString(companyAss.getColumnIndexOrThrow(s)));
                        }
                        CompanyDetails.add(hashMap);
                    }
                } else {
                    // With no assignments the list still holds one entry with CompanyId "0", so
                    // details never serializes to an empty array.
                    AbstractMap<String, String> hashMap1 = new LinkedHashMap<>();
                    hashMap1.put("CompanyId", "0");
                    CompanyDetails.add(hashMap1);
                }
                companyAss.close();

                GodownDetails.clear();
                // Godown rows carry both CompanyId and GodownName. Example: one row (3, "Main")
                // becomes [{"CompanyId":"3","GodownName":"Main"}].
                if (GodownAss.getCount() > 0) {
                    for (int i = 0; i < GodownAss.getCount(); i++) {
                        GodownAss.moveToPosition(i);
                        AbstractMap<String, String> hashMap = new LinkedHashMap<>();
                        for (String s : GodownAss.getColumnNames()) {
                            hashMap.put(s, GodownAss.getString(GodownAss.getColumnIndexOrThrow(s)) == null ? "" : GodownAss.getString(GodownAss.getColumnIndexOrThrow(s)));
                        }
                        GodownDetails.add(hashMap);
                    }
                } else {
                    // Placeholder used when there are no godowns: CompanyId "0" with an empty
                    // GodownName.
                    AbstractMap<String, String> hashMap1 = new LinkedHashMap<>();
                    hashMap1.put("CompanyId", "0");
                    hashMap1.put("GodownName", "");
                    GodownDetails.add(hashMap1);
                }
                GodownAss.close();

                // Both lists are serialized by Gson into JSON strings before being put into the
                // request.
                request.put("details", new com.google.gson.Gson().toJson(CompanyDetails));
                request.put("godowndetails", new com.google.gson.Gson().toJson(GodownDetails));
                // Same handling as the delete callback: finish only when body().d reports success,
                // show a toast otherwise, and always hide the progress dialog.
                MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                    @Override
                    public void onResponse(Call<APIResponse> call, final Response<APIResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().d.isSuccess()) {
                                Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                                finish();
                            } else
                                Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                        } else
                            Utils.showToast(response.message(), Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<APIResponse> call, Throwable t) {
                        Utils.showNetworkErrorToast();
                        hideProgressDialog();
                    }
                });
            } else
                Utils.showNoNetworkToast();
        }

    }

    /**
     * Copies each toggle into its menuSettings flag as 1 or 0, keyed by view ID. Some cases also
     * clear dependent boxes. Because those boxes have listeners too, clearing one re-enters this
     * method and zeroes its flag as well, but only if its state actually changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sales:
                if (isChecked)
                    menuSettings.S = 1;
                else
                    menuSettings.S = 0;
                break;
            case R.id.cb_sales_order:
                if (isChecked)
                    menuSettings.SO = 1;
                else
                    menuSettings.SO = 0;
                break;
            case R.id.cb_sales_return:
                if (isChecked)
                    menuSettings.SR = 1;
                else
                    menuSettings.SR = 0;
                break;

            case R.id.cb_receipt:
                if (isChecked)
                    menuSettings.R = 1;
                else
                    menuSettings.R = 0;
                break;
            case R.id.cb_payment:
                if (isChecked)
                    menuSettings.P = 1;
                else
                    menuSettings.P = 0;
                break;
            case R.id.cb_st:
                // Unchecking ST clears damage and unload stock, which re-enters here and sets DST
                // and UST to 0. This keeps them consistent with the ST requirement applied on
                // load.
                if (isChecked)
                    menuSettings.ST = 1;
                else {
                    menuSettings.ST = 0;
                    cbDamageStock.setChecked(false);
                    cbUnloadStock.setChecked(false);
                }
                break;
            case R.id.cb_rate_editing:
                if (isChecked)
                    menuSettings.E = 1;
                else
                    menuSettings.E = 0;
                break;
            case R.id.cb_discount:
                if (isChecked)
                    menuSettings.I = 1;
                else
                    menuSettings.I = 0;
                break;
            case R.id.cb_visit_csw:
                if (isChecked)
                    menuSettings.CSW = 1;
                else
                    menuSettings.CSW = 0;
                break;
            case R.id.cb_print_report:
                if (isChecked)
                    menuSettings.ZRI = 1;
                else
                    menuSettings.ZRI = 0;
                break;
            case R.id.cb_update:
                // Turning UP on hides and clears the last-transaction box and forces ULT to 0.
                // Turning UP off shows the box again with ULT's current value, which is 0 after
                // any earlier UP-on, so the previous choice is not restored.
                if (isChecked) {
                    menuSettings.UP = 1;
                    cbUpdateLastTransaction.setVisibility(View.GONE);
                    cbUpdateLastTransaction.setChecked(false);
                    menuSettings.ULT = 0;
                } else {
                    menuSettings.UP = 0;
                    cbUpdateLastTransaction.setVisibility(View.VISIBLE);
                    cbUpdateLastTransaction.setChecked(menuSettings.ULT == 1);
                }
                break;
            case R.id.cb_show_last_Stock:
                if (isChecked)
                    menuSettings.LSH = 1;
                else
                    menuSettings.LSH = 0;
                break;
            case R.id.cb_party_creation:
                if (isChecked)
                    menuSettings.PC = 1;
                else
                    menuSettings.PC = 0;
                break;
            case R.id.cb_update_pricelist:
                if (isChecked)
                    menuSettings.UPR = 1;
                else
                    menuSettings.UPR = 0;
                break;
            case R.id.cb_trip_field_man:
                if (isChecked)
                    menuSettings.TFM = 1;
                else
                    menuSettings.TFM = 0;
                break;
            case R.id.sw_is_counter_sale:
                // Turning counter sale off hides its section and clears Design 2, which re-enters
                // here and sets CD2 to 0. Turning it on does not restore CD2.
                if (isChecked) {
                    menuSettings.CSL = 1;
                    CouterSalesViews.setVisibility(View.VISIBLE);
                } else {
                    menuSettings.CSL = 0;
                    CouterSalesViews.setVisibility(View.GONE);
                    cbDesign2.setChecked(false);
                }
                break;
            case R.id.cb_enable_CD2:
                if (isChecked)
                    menuSettings.CD2 = 1;
                else
                    menuSettings.CD2 = 0;
                break;
            case R.id.cb_change_date:
                if (isChecked)
                    menuSettings.CVD = 1;
                else
                    menuSettings.CVD = 0;
                break;
            case R.id.cb_stock_request:
                if (isChecked)
                    menuSettings.STR = 1;
                else
                    menuSettings.STR = 0;
                break;
            case R.id.cb_sales_details_editing:
                if (isChecked)
                    menuSettings.SVDU = 1;
                else
                    menuSettings.SVDU = 0;
                break;
            case R.id.cb_update_last_transaction:
                if (isChecked)
                    menuSettings.ULT = 1;
                else
                    menuSettings.ULT = 0;
                break;
            case R.id.cb_order_check_in:
                if (isChecked)
                    menuSettings.ORC = 1;
                else
                    menuSettings.ORC = 0;
                break;
            case R.id.cb_customer_image:
                if (isChecked)
                    menuSettings.CI = 1;
                else
                    menuSettings.CI = 0;
                break;
            case R.id.cb_grn_grv:
                if (isChecked)
                    menuSettings.GRV = 1;
                else
                    menuSettings.GRV = 0;
                break;
            case R.id.cb_physical_stock:
                if (isChecked)
                    menuSettings.PS = 1;
                else
                    menuSettings.PS = 0;
                break;
            case R.id.cb_Order_Approval:
                if (isChecked)
                    menuSettings.OA = 1;
                else
                    menuSettings.OA = 0;
                break;
            case R.id.cb_delivery_note:
                if (isChecked)
                    menuSettings.DVN = 1;
                else
                    menuSettings.DVN = 0;
                break;
            case R.id.cb_production:
                if (isChecked)
                    menuSettings.PRD = 1;
                else
                    menuSettings.PRD = 0;
                break;
            case R.id.cb_hide_Ls:
                if (isChecked)
                    menuSettings.HLS = 1;
                else
                    menuSettings.HLS = 0;
                break;
            case R.id.cb_other_visit:
                if (isChecked)
                    menuSettings.OV = 1;
                else
                    menuSettings.OV = 0;
                break;
            case R.id.cb_trip_start_image:
                if (isChecked)
                    menuSettings.TOI = 1;
                else
                    menuSettings.TOI = 0;
                break;
            case R.id.cb_trip_end_image:
                if (isChecked)
                    menuSettings.TII = 1;
                else
                    menuSettings.TII = 0;
                break;
            case R.id.cb_damage_stock:
                if (isChecked)
                    menuSettings.DST = 1;
                else
                    menuSettings.DST = 0;
                break;
            case R.id.cb_unload_stock:
                if (isChecked)
                    menuSettings.UST = 1;
                else
                    menuSettings.UST = 0;
                break;
            case R.id.cb_show_main_location_stock:
                if (isChecked)
                    menuSettings.MLST = 1;
                else
                    menuSettings.MLST = 0;
                break;
            case R.id.cb_hide_discount:
                if (isChecked)
                    menuSettings.HDSC = 1;
                else
                    menuSettings.HDSC = 0;
                break;
            case R.id.cb_other_menu:
                if (isChecked)
                    menuSettings.OTHM = 1;
                else
                    menuSettings.OTHM = 0;
                break;
            case R.id.cb_hide_close_stock:
                if (isChecked)
                    menuSettings.HCSK = 1;
                else
                    menuSettings.HCSK = 0;
                break;
            case R.id.cb_visit_image:
                if (isChecked)
                    menuSettings.VII = 1;
                else
                    menuSettings.VII = 0;
                break;
            case R.id.cb_edit_customer_bloack:
                // Same 1/0 mapping as the if/else cases above, written as a conditional
                // expression.
                menuSettings.ELB = isChecked ? 1 : 0;
                break;
            case R.id.cb_time_stamp_selection:
                menuSettings.TMS = isChecked ? 1 : 0;
                break;
            case R.id.cb_rate_summary:
                menuSettings.SRRate = isChecked ? 1 : 0;
                break;
        }
    }

    /**
     * Buttons are matched by reference to the views stored in onCreate; clicks from any other view
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == btnDelete)
            deleteUser();
        else if (v == btnCancel)
            finish();
        else if (v == btnSave)
            saveUserDetails();
        else if (v == btnCompanyList) {
            // Both list screens receive UPID as "USERID" and edit the temp mapping tables;
            // onResume refreshes the icons when the user returns.
            Intent intent = new Intent(this, UserCompanyListActivity.class);
            intent.putExtra("USERID", UPID);
            startActivity(intent);
        } else if (v == btnGodownList) {
            Intent intent = new Intent(this, UserGodownListActivity.class);
            intent.putExtra("USERID", UPID);
            startActivity(intent);
        }
    }

    /**
     * Binds views, loads application permissions, hides options for features that are off, and
     * empties the temp mapping tables. It then either loads the user given by the "ID" extra or
     * fills default flags for a new one. Listeners are attached last so the programmatic checks
     * made while loading do not fire onCheckedChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);
        // Points the shared static database handles at the application's instances before any
        // query in this activity uses db or dbUtils.
        BaseActivity.db = MRApplication.db;
        BaseActivity.dbUtils = MRApplication.dbUtils;

        etFullName = (EditText) findViewById(R.id.et_full_name);
        etUserName = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etEmail = (EditText) findViewById(R.id.et_email);
        etGodown = (EditText) findViewById(R.id.et_godown);
        typ = (Spinner) findViewById(R.id.sp_typ);
        btnSave = findViewById(R.id.btn_save);
        btnDelete = findViewById(R.id.btn_Delele);
        btnCancel = findViewById(R.id.btn_cancel);
        cbSales = (CheckBox) findViewById(R.id.cb_sales);
        cbSalesOrder = findViewById(R.id.cb_sales_order);
        cbReceipt = (CheckBox) findViewById(R.id.cb_receipt);
        cbSalesReturn = (CheckBox) findViewById(R.id.cb_sales_return);
        cbPaymnet = (CheckBox) findViewById(R.id.cb_payment);
        cbST = (CheckBox) findViewById(R.id.cb_st);
        cbRate = (CheckBox) findViewById(R.id.cb_rate_editing);
        cbDiscount = (CheckBox) findViewById(R.id.cb_discount);
        cbCSW = (CheckBox) findViewById(R.id.cb_visit_csw);
        cbZRIE = (CheckBox) findViewById(R.id.cb_print_report);
        // Must be set before ShowUserDetails or initialcheckBox runs, since both read it for the
        // gated boxes.
        permissions = Utils.getApplicationFeatures();
        // Default object, kept for a new user and for an existing user with no stored permission
        // JSON.
        menuSettings = new UserMenuSettings();
        userSettingsField = findViewById(R.id.ll_user_settings);
        cbUpdate = (CheckBox) findViewById(R.id.cb_update);
        cbLBStock = (CheckBox) findViewById(R.id.cb_show_last_Stock);
        cbPartyCreation = (CheckBox) findViewById(R.id.cb_party_creation);
        cbUpdatePriceList = (CheckBox) findViewById(R.id.cb_update_pricelist);
        cbTripFieldMan = (CheckBox) findViewById(R.id.cb_trip_field_man);
        swIsCounterSale = (Switch) findViewById(R.id.sw_is_counter_sale);
        cbChangeVchDateByUser = (CheckBox) findViewById(R.id.cb_change_date);
        btnCompanyList = (TextView) findViewById(R.id.btn_company_list);
        cbStockRequest = (CheckBox) findViewById(R.id.cb_stock_request);
        cbSalesDetailEditing = (CheckBox) findViewById(R.id.cb_sales_details_editing);
        cbUpdateLastTransaction = (CheckBox) findViewById(R.id.cb_update_last_transaction);
        cbCheckInforOrder = (CheckBox) findViewById(R.id.cb_order_check_in);
        cbCustomerImage = (CheckBox) findViewById(R.id.cb_customer_image);
        CouterSalesViews = findViewById(R.id.csl_views);
        cbDesign2 = (CheckBox) findViewById(R.id.cb_enable_CD2);
        cbGRNGRV = (CheckBox) findViewById(R.id.cb_grn_grv);
        cbPhysicalStock = (CheckBox) findViewById(R.id.cb_physical_stock);
        cbOrderApproval = (CheckBox) findViewById(R.id.cb_Order_Approval);
        cbDeliveryNote = (CheckBox) findViewById(R.id.cb_delivery_note);
        cbProduction = (CheckBox) findViewById(R.id.cb_production);
        cbHideLS = (CheckBox) findViewById(R.id.cb_hide_Ls);
        cbOtherVisit = (CheckBox) findViewById(R.id.cb_other_visit);
        cbTripStartImage = (CheckBox) findViewById(R.id.cb_trip_start_image);
        cbTripEndImage = (CheckBox) findViewById(R.id.cb_trip_end_image);
        cbDamageStock = (CheckBox) findViewById(R.id.cb_damage_stock);
        cbUnloadStock = (CheckBox) findViewById(R.id.cb_unload_stock);
        cbShowMainLocationStock = (CheckBox) findViewById(R.id.cb_show_main_location_stock);
        cbHideDiscount=(CheckBox) findViewById(R.id.cb_hide_discount);
        cbOtherMenu=(CheckBox) findViewById(R.id.cb_other_menu);
        cbHideClosingStock=findViewById(R.id.cb_hide_close_stock);
        cbVisitCheckInImage=findViewById(R.id.cb_visit_image);
        cbEditCustomerBlock=findViewById(R.id.cb_edit_customer_bloack);
        cbTimeStampSelection=findViewById(R.id.cb_time_stamp_selection);
        cbSummaryReportRate=findViewById(R.id.cb_rate_summary);
        btnGodownList = (TextView) findViewById(R.id.btn_Godown_list);
        // Order check-in needs both the visit and sales-order features; the same box is hidden
        // again below when only sales order is off.
        if (permissions.VISIT == 0 || permissions.salesOrder == 0) {
            cbCheckInforOrder.setChecked(false);
            cbCheckInforOrder.setVisibility(View.GONE);
        }

        if (permissions.VISIT == 1)
            cbVisitCheckInImage.setVisibility(View.VISIBLE);
         else
            cbVisitCheckInImage.setVisibility(View.GONE);

        // Boxes for disabled features are hidden here. Hiding does not change their checked state
        // or flags, so loaded flags for hidden boxes are still sent on save.
        if (permissions.sales == 0)
            cbSales.setVisibility(View.GONE);
        if (permissions.salesOrder == 0) {
            cbSalesOrder.setVisibility(View.GONE);
            cbCheckInforOrder.setChecked(false);
            cbCheckInforOrder.setVisibility(View.GONE);
            cbOrderApproval.setVisibility(View.GONE);
        }
        if (permissions.salesReturn == 0)
            cbSalesReturn.setVisibility(View.GONE);
        if (permissions.receipt == 0)
            cbReceipt.setVisibility(View.GONE);
        if (permissions.payment == 0)
            cbPaymnet.setVisibility(View.GONE);
        // Damage and unload stock are hidden together with stock transfer, because on load they
        // also require ST.
        if (permissions.stockTransfer == 0) {
            cbST.setVisibility(View.GONE);
            cbDamageStock.setVisibility(View.GONE);
            cbUnloadStock.setVisibility(View.GONE);
        }
        if (permissions.SOL == 0)
            cbLBStock.setVisibility(View.GONE);
        // The CSW box is cleared here before any listener exists, so this does not change
        // menuSettings.CSW.
        if (permissions.CSW == 0) {
            cbCSW.setChecked(false);
            cbCSW.setVisibility(View.GONE);

        }
        if (permissions.trip == 1) {
            cbTripFieldMan.setVisibility(View.VISIBLE);
            cbTripStartImage.setVisibility(View.VISIBLE);
            cbTripEndImage.setVisibility(View.VISIBLE);
        } else {
            cbTripFieldMan.setVisibility(View.GONE);
            cbTripStartImage.setVisibility(View.GONE);
            cbTripEndImage.setVisibility(View.GONE);
        }
        if (permissions.STR == 1)
            cbStockRequest.setVisibility(View.VISIBLE);
        else
            cbStockRequest.setVisibility(View.GONE);
        if (permissions.O2S == 1)
            cbSalesDetailEditing.setVisibility(View.VISIBLE);
        else
            cbSalesDetailEditing.setVisibility(View.GONE);
        if (permissions.GRN == 1)
            cbGRNGRV.setVisibility(View.VISIBLE);
        else
            cbGRNGRV.setVisibility(View.GONE);
        if (permissions.PHS == 1)
            cbPhysicalStock.setVisibility(View.VISIBLE);
        else
            cbPhysicalStock.setVisibility(View.GONE);
        if (permissions.DLN == 1)
            cbDeliveryNote.setVisibility(View.VISIBLE);
        else
            cbDeliveryNote.setVisibility(View.GONE);
        if (permissions.PRD == 1)
            cbProduction.setVisibility(View.VISIBLE);
        else
            cbProduction.setVisibility(View.GONE);
        if (permissions.LS == 1)
            cbHideLS.setVisibility(View.VISIBLE);
        else
            cbHideLS.setVisibility(View.GONE);
        // The godown list button is offered only when the GSW feature is on.
        if (permissions.GSW == 1)
            btnGodownList.setVisibility(View.VISIBLE);
        else
            btnGodownList.setVisibility(View.GONE);

        // Clears staged mappings left over from an earlier user before this screen stages its own;
        // ShowUserDetails then copies in this user's rows.
        db.execSQL("DELETE FROM UserCompanyMappingTemp");
        db.execSQL("DELETE FROM UserGodownMappingTemp");
        // Read after the temp tables are cleared and before loading, so the copy and all later
        // requests use this ID.
        UPID = getIntent().getIntExtra("ID", 0);
        if (UPID != 0) {
            ShowUserDetails();
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            // Defaults for a new user: S, SO, R, P, SR, ST, E, I, TFM, SVDU, OTHM and SRRate are
            // set to 1 (12 flags), and every other field set here is 0.
            menuSettings.S = 1;
            menuSettings.SO = 1;
            menuSettings.R = 1;
            menuSettings.P = 1;
            menuSettings.SR = 1;
            menuSettings.ST = 1;
            menuSettings.E = 1;
            menuSettings.I = 1;
            menuSettings.ZRI = 0;
            menuSettings.UP = 0;
            menuSettings.LSH = 0;
            menuSettings.PC = 0;
            menuSettings.UPR = 0;
            menuSettings.CSW = 0;
            menuSettings.TFM = 1;
            menuSettings.CSL = 0;
            menuSettings.CVD = 0;
            menuSettings.STR = 0;
            menuSettings.SVDU = 1;
            menuSettings.ULT = 0;
            menuSettings.ORC = 0;
            menuSettings.CI = 0;
            menuSettings.CD2 = 0;
            menuSettings.GRV = 0;
            menuSettings.PS = 0;
            menuSettings.OA = 0;
            menuSettings.DVN = 0;
            menuSettings.PRD = 0;
            menuSettings.HLS = 0;
            menuSettings.OV = 0;
            menuSettings.TOI = 0;
            menuSettings.TII = 0;
            menuSettings.DST = 0;
            menuSettings.UST = 0;
            menuSettings.MLST = 0;
            menuSettings.HDSC = 0;
            menuSettings.HCSK = 0;
            menuSettings.OTHM = 1;
            menuSettings.VII = 0;
            menuSettings.ELB = 0;
            menuSettings.TMS = 0;
            menuSettings.SRRate = 1;
            // Runs before listeners are attached, so checking the boxes does not write back into
            // menuSettings.
            initialcheckBox();
        }

        // Every checkbox and the counter-sale switch share this activity as listener, so the
        // switch statement in onCheckedChanged covers all of them.
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCompanyList.setOnClickListener(this);
        cbSales.setOnCheckedChangeListener(this);
        cbSalesOrder.setOnCheckedChangeListener(this);
        cbSalesReturn.setOnCheckedChangeListener(this);
        cbReceipt.setOnCheckedChangeListener(this);
        cbPaymnet.setOnCheckedChangeListener(this);
        cbST.setOnCheckedChangeListener(this);
        cbRate.setOnCheckedChangeListener(this);
        cbDiscount.setOnCheckedChangeListener(this);
        cbCSW.setOnCheckedChangeListener(this);
        cbZRIE.setOnCheckedChangeListener(this);
        cbUpdate.setOnCheckedChangeListener(this);
        cbLBStock.setOnCheckedChangeListener(this);
        cbPartyCreation.setOnCheckedChangeListener(this);
        cbUpdatePriceList.setOnCheckedChangeListener(this);
        cbTripFieldMan.setOnCheckedChangeListener(this);
        swIsCounterSale.setOnCheckedChangeListener(this);
        cbChangeVchDateByUser.setOnCheckedChangeListener(this);
        cbStockRequest.setOnCheckedChangeListener(this);
        cbSalesDetailEditing.setOnCheckedChangeListener(this);
        cbUpdateLastTransaction.setOnCheckedChangeListener(this);
        cbCheckInforOrder.setOnCheckedChangeListener(this);
        cbCustomerImage.setOnCheckedChangeListener(this);
        cbDesign2.setOnCheckedChangeListener(this);
        cbOrderApproval.setOnCheckedChangeListener(this);
        cbGRNGRV.setOnCheckedChangeListener(this);
        cbPhysicalStock.setOnCheckedChangeListener(this);
        cbDeliveryNote.setOnCheckedChangeListener(this);
        cbProduction.setOnCheckedChangeListener(this);
        cbHideLS.setOnCheckedChangeListener(this);
        cbOtherVisit.setOnCheckedChangeListener(this);
        cbTripStartImage.setOnCheckedChangeListener(this);
        cbTripEndImage.setOnCheckedChangeListener(this);
        cbDamageStock.setOnCheckedChangeListener(this);
        cbUnloadStock.setOnCheckedChangeListener(this);
        cbShowMainLocationStock.setOnCheckedChangeListener(this);
        cbHideDiscount.setOnCheckedChangeListener(this);
        cbOtherMenu.setOnCheckedChangeListener(this);
        cbHideClosingStock.setOnCheckedChangeListener(this);
        cbVisitCheckInImage.setOnCheckedChangeListener(this);
        cbEditCustomerBlock.setOnCheckedChangeListener(this);
        cbTimeStampSelection.setOnCheckedChangeListener(this);
        cbSummaryReportRate.setOnCheckedChangeListener(this);
        btnGodownList.setOnClickListener(this);
    }

    /**
     * Runs after onCreate and again after returning from the company or godown list. It refreshes
     * the visibility of the user settings section and both assignment icons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Feature flags are read again here rather than taken from the permissions field; with
        // userControl 0 the whole settings section is hidden.
        if (Utils.getApplicationFeatures().userControl == 0)
            userSettingsField.setVisibility(View.GONE);
        else
            userSettingsField.setVisibility(View.VISIBLE);

        // Icons follow dbUtils.hasUserMapping for UPID and override the count-based icons set in
        // ShowUserDetails, so edits made in the list screens show up on return.
        if (dbUtils.hasUserMapping("COMPANY", 1, UPID))
            btnCompanyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_assigned, 0, 0, 0);
        else
            btnCompanyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_not_assigned, 0, 0, 0);

        if (dbUtils.hasUserMapping("GODOWN", 1, UPID))
            btnGodownList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_assigned, 0, 0, 0);
        else
            btnGodownList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_not_assigned, 0, 0, 0);
    }
}
