/*
 * Runs the sign-in screen of the sale app. It checks the entered username and password, posts them
 * with device details to the customer's server, and stores the returned login, trip, visit,
 * company and godown rows in local tables. The first LoginDetails row then sets the session
 * settings. Admin users go straight to AdminHomeActivity. Other users pick a company in
 * CompanyList, and that result starts a second request that imports voucher numbering, common
 * settings, print formats and printer details before opening the working screen. If that second
 * request has no network or is rejected by the server, the session settings and LoginDetails are
 * cleared.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.DeviceAndAndroidDetails;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.services.LocationTrackService;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppLogin extends BaseActivity {

    EditText etUserName, etPassword;
    CheckBox chkShowPassword;
    /**
     * deviceBanner is the panel that btnInfo shows and hides; it holds the manufacturer and model
     * text views.
     */
    View btnLogin, btnCancel, btnInfo, deviceBanner;
    /**
     * Filled from MRApplication in onCreate and read again by getLoginDetails, which sends its
     * fields to the server.
     */
    private DeviceAndAndroidDetails deviceDetails;

    private TextView tvDeviceMan, tvDeviceModel;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. LoadCompany launches it for non-admin users to open CompanyList.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult resultData) {
            // On success CompanyList returns CompanyID as an int extra, which defaults to 0 if
            // absent, and the company name under NAME. Both are saved, and loadSettings runs
            // before getVoucherDetails, whose request reads the company id and godown back from
            // dbUtils.
            if (resultData.getResultCode() == RESULT_OK) {
                Intent data = resultData.getData();
                dbUtils.saveAppSetting("CompanyID", String.valueOf(data.getIntExtra("CompanyID", 0)));
                dbUtils.saveAppSetting("CompanyName", data.getStringExtra("NAME"));
                dbUtils.loadSettings();
                getVoucherDetails();
            } else if (resultData.getResultCode() == RESULT_CANCELED) {
                MRApplication.dbUtils.saveAppSetting("CustID", "");
                MRApplication.dbUtils.saveAppSetting("AppUser", "");
                MRApplication.dbUtils.saveAppSetting("IsAdmin", "");
                MRApplication.dbUtils.saveAppSetting("Godown", "");
                MRApplication.dbUtils.saveAppSetting("CompanyID", "");
                MRApplication.dbUtils.saveAppSetting("CompanyName", "");
                MRApplication.db.delete("LoginDetails", null, null);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_login);
        // Points the shared database helpers at the application-wide instances before any code
        // below uses them.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        deviceDetails = MRApplication.getAndroidAndDetails();
        // Device details are written to the settings only when settings already exist and the
        // application could supply the details.
        if (MRApplication.dbUtils.hasAppSettings() && deviceDetails != null) {
            dbUtils.saveAppSetting("Manufacturer", deviceDetails.manufacturer);
            dbUtils.saveAppSetting("Model", deviceDetails.model);
            dbUtils.saveAppSetting("AndroidID", deviceDetails.m_androidId);
            dbUtils.saveAppSetting("Android_Version", String.valueOf(deviceDetails.version));
            dbUtils.saveAppSetting("VersionRelease", deviceDetails.versionRelease);
        }

        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        chkShowPassword = findViewById(R.id.chkShowPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnCancel = findViewById(R.id.btnCancel);
        tvDeviceMan = findViewById(R.id.tvDeviceMan);
        tvDeviceModel = findViewById(R.id.tvDeviceModel);
        btnInfo = findViewById(R.id.btnInfo);
        deviceBanner = findViewById(R.id.deviceBanner);

        // Shows manufacturer and model in the banner, which is hidden or shown by btnInfo.
        tvDeviceMan.setText(deviceDetails.manufacturer);
        tvDeviceModel.setText(deviceDetails.model);

        chkShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method shows the password as plain text. Unchecking the
                // box puts a fresh PasswordTransformationMethod back to mask it again.
                if (chkShowPassword.isChecked()) {
                    etPassword.setTransformationMethod(null);

                } else {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a username of only spaces counts as empty. The
                // username is checked before the password, and focus moves to the first empty
                // field.
                if (etUserName.getText().toString().trim().length() <= 0) {
                    Toast.makeText(AppLogin.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                    etUserName.requestFocus();
                    return;
                }
                if (etPassword.getText().toString().trim().length() <= 0) {
                    Toast.makeText(AppLogin.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    etPassword.requestFocus();
                    return;
                }

                // Runs only when both fields hold non-blank text.
                getLoginDetails();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without touching any stored settings or tables.
                finish();
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE, so the hidden banner takes no space in the
                // layout.
                if (deviceBanner.getVisibility() == View.VISIBLE) {
                    deviceBanner.setVisibility(View.GONE);
                } else {
                    deviceBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the login request and, if the server accepts it, rewrites the local login, trip,
     * visit, company and godown tables from the response, then hands over to LoadCompany. Every
     * completion path hides the progress dialog.
     */
    private void getLoginDetails() {
        // Without a network no request is made and no table changes.
        if (!Utils.isNetworkAvailable()) {
            Utils.showNoNetworkToast();
            this.hideProgressDialog();
            return;
        }
        this.showProgressDialog();
        // The type field selects the server operation. customerCode comes from the registration
        // data, credentials are sent trimmed, and the request goes to the customer-specific URL
        // from dbUtils.
        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_UserLoginNew4");
        request.put("customerCode", dbUtils.getRegistrationField4());
        request.put("username", etUserName.getText().toString().trim());
        request.put("password", etPassword.getText().toString().trim());
        request.put("AndroidID", deviceDetails.m_androidId);
        request.put("AndroidOSAPIVersion", String.valueOf(deviceDetails.version));
        request.put("AndroidOSVersion", deviceDetails.versionRelease);
        request.put("DeviceManufacture", deviceDetails.manufacturer);
        request.put("DeviceModel", deviceDetails.model);
        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    // DATA is a list of result sets addressed by position. This code reads sets 0,
                    // 1, 3, 4 and 5: logins, trips, visits, companies and godowns.
                    if (response.body().d.isSuccess()) {
                        /*0 Login Details
                        1 Trip Details
                        3 Visit Details*/
                        ArrayList<Object> logins = response.body().d.DATA.get(0);
                        ArrayList<Object> trips = response.body().d.DATA.get(1);
                        ArrayList<Object> visits = response.body().d.DATA.get(3);
                        ArrayList<Object> companies = response.body().d.DATA.get(4);
                        ArrayList<Object> godowns = response.body().d.DATA.get(5);
                        // Mapping tables are cleared before the lists are checked. If the response
                        // carries no companies or godowns, the user ends up with no mappings. The
                        // Temp tables are cleared here but not refilled.
                        db.delete("UserCompanyMapping", null, null);
                        db.delete("UserCompanyMappingTemp", null, null);
                        db.delete("UserGodownMapping", null, null);
                        db.delete("UserGodownMappingTemp", null, null);
                        // LoginDetails is replaced only when the response has login rows.
                        // Otherwise the previous rows stay, and LoadCompany reads those.
                        if (logins != null && logins.size() > 0) {
                            db.delete("LoginDetails", null, null);
                            for (int i = 0; i < logins.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) logins.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                ContentValues values = new ContentValues();
                                // Each key of the JSON object becomes a column name and each value
                                // its text. A null becomes an empty string, and surrounding spaces
                                // are trimmed from both key and value.
                                for (Object key : rs.keySet()) {
                                    values.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("LoginDetails", null, values);
                            }
                        }
                        // Trips follow the same replace-only-when-present rule as logins.
                        if (trips != null && trips.size() > 0) {
                            db.delete("TripManagement", null, null);
                            for (int i = 0; i < trips.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) trips.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                ContentValues values = new ContentValues();
                                for (Object key : rs.keySet()) {
                                    values.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("TripManagement", null, values);
                            }
                        }

                        //visit details
                        if (visits != null && visits.size() > 0) {
                            // Visits are never wiped. Each row updates the local visit with the
                            // same VisitId or is inserted as a new one.
                            for (int i = 0; i < visits.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) visits.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                ContentValues values = new ContentValues();
                                for (Object key : rs.keySet()) {
                                    // These four columns go through dbUtils.getIntFromExpression
                                    // and are stored as the text of the resulting int. All other
                                    // columns keep the trimmed server text.
                                    switch (key.toString()) {
                                        case "CheckStatus":
                                        case "TripId":
                                        case "Active":
                                        case "VisitId":
                                            values.put(key.toString().trim(), rs.get(key) == null ? "" : String.valueOf(dbUtils.getIntFromExpression(rs.get(key).toString().trim())));
                                            break;
                                        default:
                                            values.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                            break;
                                    }
                                }
                                // A row without VisitId gets 0, and hasVisit(0) then decides
                                // between update and insert.
                                int visitId = rs.get("VisitId") == null ? 0 : dbUtils.getIntFromExpression(rs.get("VisitId").toString().trim());
                                if (dbUtils.hasVisit(visitId)) {
                                    db.update("VisitManagement", values, "VisitId=?", new String[]{String.valueOf(visitId)});
                                } else {
                                    db.insert("VisitManagement", null, values);
                                }
                            }
                        }
                        // Inserted into UserCompanyMapping, which was emptied earlier in this
                        // callback, so no duplicates build up across logins.
                        if (companies != null && companies.size() > 0) {
                            for (int i = 0; i < companies.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) companies.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                ContentValues values = new ContentValues();
                                for (Object key : rs.keySet()) {
                                    values.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("UserCompanyMapping", null, values);
                            }
                        }
                        // Same pattern as companies, into the UserGodownMapping table emptied
                        // above.
                        if (godowns != null && godowns.size() > 0) {
                            for (int i = 0; i < godowns.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) godowns.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                ContentValues values = new ContentValues();
                                for (Object key : rs.keySet()) {
                                    values.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("UserGodownMapping", null, values);
                            }
                        }
                        // Runs only after every table is written, because it reads LoginDetails
                        // and the trip godown.
                        LoadCompany();
                        hideProgressDialog();
                    } else {
                        // The server rejected the login. Its message is shown and no stored data
                        // changes.
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }
                } else {
                    // an unsuccessful response carries no body
                    if (response.body() != null) {
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                    } else {
                        Utils.showNetworkErrorToast();
                    }
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // Transport failure, such as a timeout or an unreachable host. Only a toast is
                // shown and the tables stay as they were.
                Utils.showNetworkErrorToast();
                hideProgressDialog();
            }
        });

    }

    /**
     * Turns the stored login row into session settings, then routes non-admin users to the company
     * picker and everyone else to the admin home.
     */
    private void LoadCompany() {
        Cursor cur = dbUtils.getLoginDetails();
        if (cur != null) {
            if (cur.getCount() > 0) {
                // Only the first row is used, and columns are read by position: 0 AppUser, 1
                // CustID, 5 IsAdmin, 6 Godown. Changing the column order of the getLoginDetails
                // cursor changes what is saved here.
                cur.moveToPosition(0);
                dbUtils.saveAppSetting("CustID", cur.getString(1));
                dbUtils.saveAppSetting("AppUser", cur.getString(0));
                dbUtils.saveAppSetting("IsAdmin", cur.getString(5));
                // The godown is saved only when non-blank. With the GSW feature equal to 1 it is
                // then replaced by the godown of the trip.
                if (cur.getString(6) != null && cur.getString(6).trim().length() > 0) {
                    dbUtils.saveAppSetting("Godown", cur.getString(6));
                    if (Utils.getApplicationFeatures().GSW == 1) {
                        dbUtils.saveAppSetting("Godown", dbUtils.getTripGodown());
                    }
                }
            }
            cur.close();
        }
        // Compares the stored IsAdmin text with "0". For example, "0" opens CompanyList for a
        // result, while "1" or any other value opens AdminHomeActivity.
        if (dbUtils.getIsAdmin().equals("0")) {
            Intent i = new Intent(AppLogin.this, CompanyList.class);
            activityforResult.launch(i);
        } else {
            startActivity(new Intent(AppLogin.this, AdminHomeActivity.class));
            // finish removes the login screen so Back from the admin home does not return to it.
            // The non-admin branch keeps this activity alive to receive the picker result.
            finish();
        }
    }

    /**
     * Imports the voucher numbering and print settings for the chosen company and godown. On
     * success it starts the screen the session should resume in.
     */
    private void getVoucherDetails() {
        // No network leaves a company half selected, so the whole session is cleared. No toast is
        // shown on this path.
        if (!Utils.isNetworkAvailable()) {
            MRApplication.dbUtils.saveAppSetting("CustID", "");
            MRApplication.dbUtils.saveAppSetting("AppUser", "");
            MRApplication.dbUtils.saveAppSetting("IsAdmin", "");
            MRApplication.dbUtils.saveAppSetting("Godown", "");
            MRApplication.dbUtils.saveAppSetting("CompanyID", "");
            MRApplication.dbUtils.saveAppSetting("CompanyName", "");
            MRApplication.db.delete("LoginDetails", null, null);
            return;
        }
        this.showProgressDialog("Voucher No Import......");
        // Every request field comes from settings saved by LoadCompany and the company picker
        // result.
        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_LoggedVoucherDetails50");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("userId", dbUtils.getAppUser());
        request.put("companyId", dbUtils.getCompanyId());
        request.put("godown", dbUtils.getGodown());
        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        call.enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().d.isSuccess()) {
                        /*0 Voucher Details
                        1 Common Settings
                        2 Reg Print Format
                        3 Printer Details*/
                        ArrayList<Object> vouchers = response.body().d.DATA.get(0);
                        ArrayList<Object> commonsettings = response.body().d.DATA.get(1);
                        ArrayList<Object> regularPrintSettings = response.body().d.DATA.get(2);
                        ArrayList<Object> printerDetails = response.body().d.DATA.get(3);

                        // Both ContentValues objects are reused for every row and cleared before
                        // each use, so columns from one row cannot leak into the next.
                        ContentValues values = new ContentValues();
                        ContentValues vValue = new ContentValues();
                        //Voucher Details
                        if (vouchers != null && vouchers.size() > 0) {
                            for (int i = 0; i < vouchers.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) vouchers.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                vValue.clear();
                                for (Object key : rs.keySet()) {
                                    vValue.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                // An existing voucher type for the current financial year is
                                // updated; an unknown one is inserted with every column the server
                                // sent.
                                if (dbUtils.hasVoucherTypeFin(rs.get("VoucherType").toString().trim())) {
                                    // Keeps the higher local counter. If getVoucherNumber gives 90
                                    // and CNo is "100", then 90 <= 100 and the whole server row
                                    // overwrites the local one. If it gives 120, only the format
                                    // columns below are updated and the local numbering stays.
                                    if (dbUtils.getVoucherNumber(rs.get("VoucherType").toString().trim()) <= dbUtils.getIntFromExpression(rs.get("CNo").toString().trim())) {
                                        // Matches on company, godown, voucher type and FinId.
                                        // COLLATE NOCASE makes only the godown comparison ignore
                                        // letter case.
                                        db.update("VoucherTypeMaster", vValue, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), rs.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                    } else {
                                        // Partial update of SNo, Prefix, Sufix, Width and
                                        // Declaration. Every other column of the local voucher
                                        // type row is left alone.
                                        values.clear();
                                        values.put("SNo", rs.get("SNo").toString().trim());
                                        values.put("Prefix", rs.get("Prefix").toString().trim());
                                        values.put("Sufix", rs.get("Sufix").toString().trim());
                                        values.put("Width", rs.get("Width").toString().trim());
                                        values.put("Declaration", rs.get("Declaration").toString().trim());
                                        db.update("VoucherTypeMaster", values, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), rs.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                    }
                                } else {
                                    db.insert("VoucherTypeMaster", null, vValue);
                                }
                            }
                        }
                        //Common Settings
                        if (commonsettings != null && commonsettings.size() > 0) {
                            // Only the current company's settings are replaced; rows of other
                            // companies stay in the table.
                            db.delete("CommonSettings", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                            for (int i = 0; i < commonsettings.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) commonsettings.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                vValue.clear();
                                for (Object key : rs.keySet()) {
                                    vValue.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("CommonSettings", null, vValue);
                            }
                        }
                        //Regular Print Settings
                        if (regularPrintSettings != null && regularPrintSettings.size() > 0) {
                            for (int i = 0; i < regularPrintSettings.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) regularPrintSettings.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                vValue.clear();
                                // sid stays 0 when the row has no ServerId key. Deleting by
                                // ServerId before inserting makes a repeated import replace a
                                // format instead of duplicating it.
                                int sid = 0;
                                for (Object key : rs.keySet()) {
                                    if (key.equals("ServerId")) {
                                        sid = dbUtils.getIntFromExpression(rs.get(key).toString().trim());
                                    }
                                    vValue.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.delete("RegularPrintFormatDetails", "ServerId=?", new String[]{String.valueOf(sid)});
                                db.insert("RegularPrintFormatDetails", null, vValue);
                            }
                        }

                        //Printer Details
                        if (printerDetails != null && printerDetails.size() > 0) {
                            // Printer details are wiped entirely, but only when the response
                            // brings new rows.
                            db.delete("PrinterMasterDetails", null, null);
                            for (int i = 0; i < printerDetails.size(); i++) {
                                LinkedTreeMap rs = (LinkedTreeMap) printerDetails.get(i);
                                if (rs == null || rs.size() <= 0)
                                    continue;
                                vValue.clear();
                                for (Object key : rs.keySet()) {
                                    vValue.put(key.toString().trim(), rs.get(key) == null ? "" : rs.get(key).toString().trim());
                                }
                                db.insert("PrinterMasterDetails", null, vValue);
                            }
                        }
                        // HomeActivity is the destination unless an open visit below selects
                        // another screen.
                        Intent i = new Intent(AppLogin.this, HomeActivity.class);
                        // The location service starts only when the trip feature is on and a trip
                        // is active.
                        if (Utils.getApplicationFeatures().trip == 1 && dbUtils.getActiveTripId() > 0) {
                            TrackingLocation();
                        }

                        // With the VISIT feature, an open visit resumes in
                        // LedgerTransactionActivity. A visit with a non-zero category or a purpose
                        // other than "REGULAR" resumes in OtherVisitEntryActivity instead.
                        if (Utils.getApplicationFeatures().VISIT == 1) {
                            if (dbUtils.getVisitId() > 0) {
                                i = new Intent(AppLogin.this, LedgerTransactionActivity.class);
                                // For example, category 0 with purpose "REGULAR" keeps the ledger
                                // screen and passes the visit's ledger id and name. Category 2, or
                                // purpose "DEMO", switches to the other-visit screen without those
                                // extras.
                                if (dbUtils.getVisitCategoryId() != 0 || !dbUtils.getPurposeOfVisit().equals("REGULAR")) {
                                    i = new Intent(AppLogin.this, OtherVisitEntryActivity.class);
                                } else {
                                    i.putExtra("LID", dbUtils.getVisitLedgerId());
                                    i.putExtra("LNAME", dbUtils.getVisitLedgerName());
                                }
                            }
                        } else if (Utils.getUserSettings().OV == 1 && dbUtils.getVisitId() > 0) {
                            // Without the VISIT feature, the OV user setting still resumes a
                            // non-regular open visit. A regular one falls back to HomeActivity.
                            if (dbUtils.getVisitCategoryId() != 0 || !dbUtils.getPurposeOfVisit().equals("REGULAR")) {
                                i = new Intent(AppLogin.this, OtherVisitEntryActivity.class);
                            }
                        }

                        // Finishing here removes the login screen from the back stack once the
                        // session is fully set up.
                        startActivity(i);
                        finish();
                        hideProgressDialog();
                    } else {
                        // The server refused the voucher import, so the session is cleared before
                        // its message is shown, forcing a fresh login.
                        MRApplication.dbUtils.saveAppSetting("CustID", "");
                        MRApplication.dbUtils.saveAppSetting("AppUser", "");
                        MRApplication.dbUtils.saveAppSetting("IsAdmin", "");
                        MRApplication.dbUtils.saveAppSetting("Godown", "");
                        MRApplication.dbUtils.saveAppSetting("CompanyID", "");
                        MRApplication.dbUtils.saveAppSetting("CompanyName", "");
                        MRApplication.db.delete("LoginDetails", null, null);
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                        hideProgressDialog();
                    }
                } else {
                    // An HTTP error status clears the session in the same way as a rejection.
                    MRApplication.dbUtils.saveAppSetting("CustID", "");
                    MRApplication.dbUtils.saveAppSetting("AppUser", "");
                    MRApplication.dbUtils.saveAppSetting("IsAdmin", "");
                    MRApplication.dbUtils.saveAppSetting("Godown", "");
                    MRApplication.dbUtils.saveAppSetting("CompanyID", "");
                    MRApplication.dbUtils.saveAppSetting("CompanyName", "");
                    MRApplication.db.delete("LoginDetails", null, null);
                    // an unsuccessful response carries no body
                    if (response.body() != null) {
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                    } else {
                        Utils.showNetworkErrorToast();
                    }
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // Unlike the other failure paths, a transport failure keeps the session settings
                // saved by LoadCompany and the picker result.
                Utils.showNetworkErrorToast();
                hideProgressDialog();
            }
        });
    }

    /**
     * Starts or stops LocationTrackService depending on whether dbUtils reports an active trip.
     * The application context is used, so the service is not tied to this activity's lifetime.
     */
    private void TrackingLocation() {
        if (dbUtils.getActiveTripId() > 0) {
            // From Android 8.0 a long-running service is started with startForegroundService,
            // which requires the service to call startForeground shortly afterwards. Older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MRApplication.mContext.startForegroundService(new Intent(MRApplication.mContext, LocationTrackService.class));
            } else {
                MRApplication.mContext.startService(new Intent(MRApplication.mContext, LocationTrackService.class));
            }
        } else {
            // With no active trip the service is stopped; stopService on a service that is not
            // running has no effect.
            MRApplication.mContext.stopService(new Intent(MRApplication.mContext, LocationTrackService.class));
        }
    }
}
