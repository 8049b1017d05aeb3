/*
 * Records the end of a customer visit, either a check-out or a skip. It sends the current
 * location, a reverse-geocoded address, the user's remarks, and per-voucher-type counts and totals
 * to the server, then saves the returned visit rows locally. onCreate reads the request kind,
 * ledger id and name from the launching intent and starts a location fix, which
 * checkOutSkipRequest later depends on. The submit button stays disabled while a request is in
 * flight and is re-enabled whenever the request is refused or fails. The screen finishes with
 * RESULT_OK only after the server reports success.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckOutSkipActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnStartDate;
    private EditText etRemarks;
    private View btnCancel, btnInOut;
    /**
     * Request kind from the REQUEST extra; onCreate replaces this CHECKOUT default and also uses
     * it in the title.
     */
    private String Request = "CHECKOUT";
    /**
     * Ledger name and id from the LNAME and LID extras; both are sent with the request.
     */
    private String LName = "";
    private int LID = 0;

    /**
     * Builds and sends the visit register request. It reads the last known location and stops
     * updates before checking it, so a missing fix asks for a new one and leaves the user to tap
     * again instead of waiting here.
     */
    private void checkOutSkipRequest() {
        Location loc = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();
        if (loc == null) {
            Utils.showToast("Location Not found Try Again", Toast.LENGTH_LONG);
            MRApplication.locationController.findCurrentLocation();
            btnInOut.setEnabled(true);
            return;
        }
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest apiRequest = new APIRequest("");
            apiRequest.put("type", "Android_MPOSLedgerVistRegister3");
            apiRequest.put("customerId", dbUtils.getCustomerId());
            apiRequest.put("userId", dbUtils.getAppUser());
            apiRequest.put("TripId", String.valueOf(dbUtils.getActiveTripId()));
            apiRequest.put("LID", String.valueOf(LID));
            apiRequest.put("LedgerName", LName);
            // The value is trimmed before comparing, so " SKIP " sends 0 while CHECKOUT or any
            // other value sends 1.
            apiRequest.put("CheckStatus", Request.trim().equals("SKIP") ? "0" : "1");
            apiRequest.put("Remarks", etRemarks.getText().toString().trim());
            apiRequest.put("Active", String.valueOf(0));
            // Each voucher type sends a count and an amount taken from the local visit data, and
            // amounts go through the shared decimal format as strings.
            apiRequest.put("OrderCount", String.valueOf(dbUtils.getVisitVoucherCount("ORDER")));
            apiRequest.put("OrderValue", MRApplication.decimal.format(dbUtils.getVisitVoucherAmount("ORDER")));
            apiRequest.put("ReceiptCount", String.valueOf(dbUtils.getVisitVoucherCount("RECEIPT")));
            apiRequest.put("ReceiptValue", MRApplication.decimal.format(dbUtils.getVisitVoucherAmount("RECEIPT")));
            apiRequest.put("salesCount", String.valueOf(dbUtils.getVisitVoucherCount("SALES")));
            apiRequest.put("SalesValue", MRApplication.decimal.format(dbUtils.getVisitVoucherAmount("SALES")));
            apiRequest.put("SRCount", String.valueOf(dbUtils.getVisitVoucherCount("SALESRETURN")));
            apiRequest.put("SRValue", MRApplication.decimal.format(dbUtils.getVisitVoucherAmount("SALESRETURN")));
            apiRequest.put("PayCount", String.valueOf(dbUtils.getVisitVoucherCount("PAYMENT")));
            apiRequest.put("PayValue", MRApplication.decimal.format(dbUtils.getVisitVoucherAmount("PAYMENT")));
            // UID carries the local visit id, the same value onCreate tests to choose the date
            // label.
            apiRequest.put("UID", String.valueOf(dbUtils.getVisitId()));
            apiRequest.put("Latitude", String.valueOf(loc.getLatitude()));
            apiRequest.put("Longitude", String.valueOf(loc.getLongitude()));
            apiRequest.put("Accuracy", String.valueOf(loc.getAccuracy()));
            List<Address> address = null;
            Geocoder geo = new Geocoder(MRApplication.mContext, Locale.getDefault());
            try {
                // Asks for at most one match; an IOException is printed and leaves address null.
                address = geo.getFromLocation(
                        loc.getLatitude(),
                        loc.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // locAddress is the first line of the first match, or an empty string when geocoding
            // failed or found nothing, so the key is sent in every case.
            if (address != null) {
                if (address.size() > 0)
                    apiRequest.put("locAddress", address.get(0).getAddressLine(0));
                else
                    apiRequest.put("locAddress", "");
            } else {
                apiRequest.put("locAddress", "");
            }

            // The call runs asynchronously, and Retrofit delivers these callbacks on the Android
            // main thread, so they can update views directly.
            Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getAppUrl(), apiRequest);
            call.enqueue(new Callback<APIResponse>() {
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    // A transport failure shows the exception's message and lets the user retry.
                    Utils.showToast(t.getMessage(), Toast.LENGTH_LONG);
                    hideProgressDialog();
                    btnInOut.setEnabled(true);
                }

                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            // Only the first result set in DATA is read; each entry is a Gson map
                            // from column name to value.
                            ArrayList<Object> allData = response.body().d.DATA.get(0);
                            if (allData != null && allData.size() > 0) {
                                for (int i = 0; i < allData.size(); i++) {
                                    LinkedTreeMap rowData = (LinkedTreeMap) allData.get(i);
                                    if (rowData != null && rowData.size() > 0) {
                                        ContentValues insertRow = new ContentValues();
                                        for (Object colName : rowData.keySet()) {
                                            // The four id and flag columns go through
                                            // getIntFromExpression and are stored as the string
                                            // form of its result. Every other column is stored as
                                            // trimmed text, and a null value becomes an empty
                                            // string in both branches.
                                            switch (colName.toString()) {
                                                case "TripId":
                                                case "VisitId":
                                                case "CheckStatus":
                                                case "Active":
                                                    insertRow.put(colName.toString().trim(), String.valueOf(rowData.get(colName) == null ? "" : dbUtils.getIntFromExpression(rowData.get(colName).toString().trim())));
                                                    break;
                                                default:
                                                    insertRow.put(colName.toString().trim(), rowData.get(colName) == null ? "" : rowData.get(colName).toString().trim());
                                                    break;

                                            }

                                        }
                                        // The existing-or-new decision and the update key both use
                                        // the response's ID, not a value from the row, so every
                                        // row in the set targets that one visit.
                                        if (dbUtils.hasVisit(response.body().d.getID())) {
                                            db.update("VisitManagement", insertRow, "VisitId=?",new String[]{String.valueOf(response.body().d.getID())});
                                        } else {
                                            db.insert("VisitManagement", null, insertRow);
                                        }
                                    }
                                }
                            }
                            // The button stays disabled on success because the screen is finishing
                            // and hands RESULT_OK back to the caller.
                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                            hideProgressDialog();
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                            hideProgressDialog();
                            btnInOut.setEnabled(true);
                        }
                    } else {
                        // An HTTP error status shows the response message, and nothing is written
                        // locally.
                        Utils.showToast(response.message(), Toast.LENGTH_LONG);
                        hideProgressDialog();
                        btnInOut.setEnabled(true);
                    }
                }
            });
        } else {
            Utils.showNoNetworkToast();
            btnInOut.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnInOut) {
            // Disabled first so repeated taps don't send duplicate requests. It is re-enabled when
            // validation or the request fails.
            btnInOut.setEnabled(false);
            // Remarks are required, and text made only of spaces counts as empty.
            if (etRemarks.getText().toString().trim().length() <= 0) {
                etRemarks.setError("Please Enter Remarks");
                btnInOut.setEnabled(true);
                return;
            }
            checkOutSkipRequest();
        } else if (v == btnCancel) {
            // Cancel returns RESULT_CANCELED with an empty intent and sends nothing.
            Intent retData = new Intent();
            setResult(RESULT_CANCELED, retData);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_skip_detail);
        // Shared database, helpers and calendar come from the application object.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        calendar = MRApplication.calender;
        // Requests a fix early so one is more likely to be ready by the time the user submits.
        MRApplication.locationController.findCurrentLocation();
        btnStartDate = findViewById(R.id.btnDate);
        etRemarks = findViewById(R.id.etRemarks);
        btnCancel = findViewById(R.id.btnCancel);
        btnInOut = findViewById(R.id.btnInOut);
        Request = getIntent().getStringExtra("REQUEST");
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        // For example, "CHECKOUT : " followed by the ledger name.
        getSupportActionBar().setTitle(Request + " : " + LName);
        // A positive local visit id means a check-in exists, so its date is shown. Otherwise
        // today's date in the shared format is shown as the skip date.
        if (dbUtils.getVisitId() > 0) {
            btnStartDate.setText("Check In On " + dbUtils.getVisitDate());
        } else {
            btnStartDate.setText("Skip On " + MRApplication.dateFormat.format(calendar.getTime()));
        }
        btnCancel.setOnClickListener(this);
        btnInOut.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates that onCreate started, in case the screen closes without
        // submitting.
        MRApplication.locationController.removeLocationUpdate();
    }
}
