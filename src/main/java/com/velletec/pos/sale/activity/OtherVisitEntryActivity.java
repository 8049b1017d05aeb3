/*
 * Runs one screen for recording a visit whose form is shaped by a visit category stored in the
 * local AdditionalVisitCategoryMaster table and chosen by MENUID. When a visit is already open,
 * onCreate first refreshes that table from the server and only then calls getVisitDetails;
 * otherwise it calls getVisitDetails straight away. getVisitDetails fills the shared `data` field
 * that back handling, validation and saving all read, so `data` stays null until it has run.
 * Saving checks the category's mandatory flags and then sends either a form request or a multipart
 * request with a camera photo. The rows the server returns are written into VisitManagement. With
 * ByVisitMarking set, the screen works as check in and check out: Active is 1 only while no visit
 * is open, and after a save resetEntryScreen either reloads this screen or leaves it.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.CustomerCategoryMasterData;
import com.velletec.pos.sale.helper.CompressFile;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.networknew.APIResponseAttach;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.internal.LinkedTreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherVisitEntryActivity extends BaseActivity implements View.OnClickListener {

    private EditText etCustomerName;
    private EditText etAddress1, etAddress2, etAddress3;
    private EditText etPinNo;
    private EditText etPlace;
    private EditText etCountry;
    private EditText etState;
    private EditText etContatctPerson;
    private EditText etDesignation;
    private EditText etContatctNo;
    private EditText etEmail;
    private View btnCancel;
    private TextView btnSave;
    private EditText etRemarks;
    private View btnImage;
    private ImageView ivCImage;
    private View vwOtherVisitFullDetails;
    private TextInputLayout CustomerNameField;
    private TextInputLayout Address1Field;
    private TextInputLayout Address2Field;
    private TextInputLayout Address3Field;
    private TextInputLayout PinNoField;
    private TextInputLayout PlaceField;
    private TextInputLayout CountryField;
    private TextInputLayout StateField;
    private TextInputLayout ContatctPersonField;
    private TextInputLayout DesignationField;
    private TextInputLayout ContatctNoField;
    private TextInputLayout EmailField;
    private View VisitImageView;
    private TextView headingLabel;
    /**
     * Set by the first back press while a visit is open and cleared by a delayed task 2000 ms
     * later; a second press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set to 0 here and again in onCreate and assigned nowhere else in this class, so the
     * initVISITID == 0 checks always pick OtherVisitActivity over HomeActivity.
     */
    private int initVISITID = 0;
    /**
     * Server id of the visit category to show, read from the "MENUID" extra. When it is 0 and a
     * visit is open, getVisitDetails replaces it with the stored visit category id, and
     * resetEntryScreen passes it on when the screen restarts.
     */
    private int MENUID = 0;
    /**
     * Category settings built by getVisitDetails; each flag decides whether a field is shown,
     * whether it is mandatory, and whether the screen behaves as check in / check out.
     */
    private CustomerCategoryMasterData data = null;
    /**
     * Photo taken by the camera. It is set before the camera opens, cleared on cancel, and swapped
     * for a compressed copy just before upload; when it is non-null at save time, the multipart
     * path is used.
     */
    private File imageFile = null;
    String currentPhotoPath;
    private String fileContentType;
    /**
     * Back handling has three cases: without visit marking it finishes; with visit marking and an
     * open visit it needs a double press; with visit marking and no open visit it opens
     * OtherVisitActivity with FROM=VISIT and finishes.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (data.ByVisitMarking) {
                if (dbUtils.getVisitId() > 0) {
                    if (doubleBackToExitPressedOnce) {
                        finish();
                    }
                    doubleBackToExitPressedOnce = true;
                    Utils.showToast("Please click BACK again to exit", Toast.LENGTH_LONG);
                    // Posted to the main looper so the flag is reset on the UI thread, which is
                    // the thread that reads it in handleOnBackPressed.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                } else {
                    Intent in = new Intent(OtherVisitEntryActivity.this, HomeActivity.class);
                    if (initVISITID == 0) {
                        in = new Intent(OtherVisitEntryActivity.this, OtherVisitActivity.class);
                        in.putExtra("FROM", "VISIT");
                    }
                    startActivity(in);
                    finish();
                }
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_visit);

        // db and dbUtils are not declared in this class, so they are fields from a superclass;
        // here they point at the application-wide instances.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Starts a location lookup as soon as the screen opens so that a fix may be ready when
        // Save is pressed; both save methods and onDestroy stop the updates.
        MRApplication.locationController.findCurrentLocation();
        initVISITID = 0;
        CustomerNameField = findViewById(R.id.tip_CustomerName);
        Address1Field = findViewById(R.id.tip_address1);
        Address2Field = findViewById(R.id.tip_address2);
        Address3Field = findViewById(R.id.tip_address3);
        PinNoField = findViewById(R.id.tip_PINNo);
        PlaceField = findViewById(R.id.tip_Place);
        CountryField = findViewById(R.id.tip_Country);
        StateField = findViewById(R.id.tip_State);
        ContatctPersonField = findViewById(R.id.tip_ContactPerson);
        DesignationField = findViewById(R.id.tip_Designation);
        ContatctNoField = findViewById(R.id.tip_ContactNo);
        EmailField = findViewById(R.id.tip_Email);

        headingLabel = findViewById(R.id.lblHeading);
        etCustomerName = findViewById(R.id.etCustomerName);
        etAddress1 = findViewById(R.id.etAddress1);
        etAddress2 = findViewById(R.id.etAddress2);
        etAddress3 = findViewById(R.id.etAddress3);
        etPinNo = findViewById(R.id.etPinNo);
        etPlace = findViewById(R.id.etPlace);
        etCountry = findViewById(R.id.etCountry);
        etState = findViewById(R.id.etState);
        etContatctPerson = findViewById(R.id.etContatctPerson);
        etDesignation = findViewById(R.id.etDesignation);
        etContatctNo = findViewById(R.id.etContatctNo);
        etEmail = findViewById(R.id.etEmail);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);
        etRemarks = findViewById(R.id.etRemarks);
        btnImage = findViewById(R.id.btnImage);
        ivCImage = findViewById(R.id.ivCImage);
        VisitImageView = findViewById(R.id.tip_Image);
        vwOtherVisitFullDetails = findViewById(R.id.vwOtherVisitFullDetails);
        Intent intent = getIntent();
        MENUID = intent.getIntExtra("MENUID", 0);
        // An open visit needs fresh category settings, so the server refresh runs first and
        // getVisitDetails is called from its callbacks; with no open visit the local table is used
        // as it stands.
        if (dbUtils.getVisitId() > 0) {
            getVisitCategoryMenu();
        } else {
            getVisitDetails();
        }
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        // Tied to this activity's lifecycle, so the callback only receives back presses while the
        // activity is active.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates even when a save already did, so leaving the screen without
        // saving does not keep them running.
        MRApplication.locationController.removeLocationUpdate();
    }

    /**
     * Sends the visit without an attachment through the common API endpoint. It adds every form
     * field, the category FilterCode as PurposeOfVisit, the open visit id as UID and the device
     * location. On success it writes the returned rows into VisitManagement.
     */
    private void SaveOtherVisitEntry() {
        String locAddress = "";
        // Takes whatever location the controller holds at this moment and then stops further
        // updates; a null result is handled by sending zero coordinates.
        Location location1 = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();
        // Active is 1 only for a check in, meaning visit marking with no open visit. For example,
        // ByVisitMarking with visit id 0 sends Active "1" and UID "0", while with visit id 57 it
        // sends Active "0" and UID "57".
        int active = 0;
        if (data.ByVisitMarking) {
            if (dbUtils.getVisitId() == 0) {
                active = 1;
            }
        }
        // With no network nothing is sent; the button that onClick disabled is enabled again so
        // the user can retry.
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOSLedgerVistRegister3");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("userId", dbUtils.getAppUser());
            request.put("TripId", String.valueOf(dbUtils.getActiveTripId()));
            request.put("LID", String.valueOf(0));
            request.put("LedgerName", etCustomerName.getText().toString().trim());
            request.put("CheckStatus", "1");
            request.put("Remarks", etRemarks.getText().toString().trim());
            request.put("Active", String.valueOf(active));
            request.put("PurposeOfVisit", data.FilterCode);
            request.put("ContactNo", etContatctNo.getText().toString().trim());
            request.put("ContactPerson", etContatctPerson.getText().toString().trim());
            request.put("Designation", etDesignation.getText().toString().trim());
            request.put("Address1", etAddress1.getText().toString().trim());
            request.put("Address2", etAddress2.getText().toString().trim());
            request.put("Address3", etAddress3.getText().toString().trim());
            request.put("Pin", etPinNo.getText().toString().trim());
            request.put("City", etPlace.getText().toString().trim());
            request.put("Country", etCountry.getText().toString().trim());
            request.put("State", etState.getText().toString().trim());
            request.put("Email", etEmail.getText().toString().trim());
            request.put("UID", String.valueOf(dbUtils.getVisitId()));

            // Without a location fix, latitude, longitude and accuracy go out as "0" and
            // locAddress as an empty string.
            if (location1 != null) {
                request.put("Latitude", String.valueOf(location1.getLatitude()));
                request.put("Longitude", String.valueOf(location1.getLongitude()));
                request.put("Accuracy", String.valueOf(location1.getAccuracy()));
                // getFromLocation is asked for at most one result. An IOException leaves the list
                // null, and both a null and an empty list send an empty locAddress; otherwise the
                // first address line is sent.
                Geocoder geocoder = new Geocoder(MRApplication.mContext, Locale.getDefault());
                List<Address> listAddresses = null;
                try {
                    listAddresses = geocoder.getFromLocation(location1.getLatitude(), location1.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listAddresses != null) {
                    if (listAddresses.size() > 0) {
                        locAddress = listAddresses.get(0).getAddressLine(0);
                        request.put("locAddress", locAddress);
                    } else {
                        request.put("locAddress", locAddress);
                    }
                } else {
                    request.put("locAddress", locAddress);
                }
            } else {
                request.put("Latitude", "0");
                request.put("Longitude", "0");
                request.put("Accuracy", "0");
                request.put("locAddress", "");
            }
            // Retrofit on Android runs these callbacks on the main thread, so they can touch views
            // and the progress dialog directly.
            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    // An HTTP error only hides the progress dialog and enables the button again;
                    // no message is shown.
                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            // The first result set holds the saved visit rows, and each row
                            // arrives from Gson as a LinkedTreeMap keyed by column name.
                            ArrayList<Object> olst = response.body().d.DATA.get(0);
                            if (olst != null && olst.size() > 0) {
                                for (int p = 0; p < olst.size(); p++) {
                                    LinkedTreeMap settings = (LinkedTreeMap) olst.get(p);
                                    if (settings != null && settings.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        // Each key, trimmed, becomes a VisitManagement column, and
                                        // every value is stored as a string; a null value becomes
                                        // an empty string.
                                        for (Object key : settings.keySet()) {
                                            switch (key.toString()) {
                                                // Numeric columns are normalised before being stored
                                                case "CheckStatus":
                                                case "TripId":
                                                case "Active":
                                                case "VisitId":
                                                    values.put(key.toString().trim(), String.valueOf(settings.get(key) != null ? dbUtils.getIntFromExpression(settings.get(key).toString().trim()) : ""));
                                                    break;
                                                default:
                                                    values.put(key.toString().trim(), String.valueOf(settings.get(key) != null ? settings.get(key).toString().trim() : ""));
                                                    break;
                                            }
                                        }
                                        // Every row in the set is matched against the same
                                        // response-level ID. If a visit with that id already
                                        // exists it is updated, otherwise the row is inserted.
                                        if (dbUtils.hasVisit(response.body().d.getID())) {
                                            db.update("VisitManagement", values, "VisitId=?", new String[]{String.valueOf(response.body().d.getID())});
                                        } else {
                                            db.insert("VisitManagement", null, values);
                                        }
                                    }
                                }
                            }
                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                            hideProgressDialog();
                            // A visit-marking save goes to resetEntryScreen, which reloads or
                            // leaves the screen depending on the stored visit id; any other
                            // category just closes.
                            if (data.ByVisitMarking) {
                                resetEntryScreen();
                            } else {
                                finish();
                            }
                        } else {
                            // The server rejected the save, so its message is shown and the form
                            // stays open with Save enabled.
                            Utils.showToast(response.body().d.getMessage(), Toast.LENGTH_LONG);
                            hideProgressDialog();
                            btnSave.setEnabled(true);
                        }
                    } else {
                        hideProgressDialog();
                        btnSave.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showToast(t.getMessage(), Toast.LENGTH_LONG);
                    hideProgressDialog();
                    btnSave.setEnabled(true);
                }
            });
        } else {
            Utils.showNoNetworkToast();
            btnSave.setEnabled(true);
        }
    }

    /**
     * Sends the same visit data as SaveOtherVisitEntry, but as a multipart upload with the photo
     * in a part named "attachment". It does nothing when imageFile is null, and onClick only calls
     * it when a photo exists.
     */
    private void SaveOtherVisitEntryWithAttach() {
        String locAddress = "";
        String rqLatitude = "", rqLongitude = "", rqAccuracy = "";
        Location location1 = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();
        int active = 0;
        if (data.ByVisitMarking) {
            if (dbUtils.getVisitId() == 0) {
                active = 1;
            }
        }
        if (imageFile != null) {
            // The compressed file replaces imageFile, so the upload and its file name use the
            // compressed copy.
            imageFile = CompressFile.getCompressedImageFile(imageFile, OtherVisitEntryActivity.this);
            MediaType type = MediaType.parse("multipart/form-data");
            // The file is wrapped as the body of the multipart part; the part's filename is the
            // name of the compressed file.
            RequestBody reqFile = RequestBody.create(type, imageFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("attachment", imageFile.getName(), reqFile);
            if (location1 != null) {
                rqLatitude = String.valueOf(location1.getLatitude());
                rqLongitude = String.valueOf(location1.getLongitude());
                rqAccuracy = String.valueOf(location1.getAccuracy());
                Geocoder geocoder = new Geocoder(MRApplication.mContext, Locale.getDefault());
                List<Address> listAddresses = null;
                try {
                    listAddresses = geocoder.getFromLocation(location1.getLatitude(), location1.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listAddresses != null) {
                    if (listAddresses.size() > 0) {
                        locAddress = listAddresses.get(0).getAddressLine(0);
                    }
                }
            } else {
                rqLatitude = "0";
                rqLongitude = "0";
                rqAccuracy = "0";
                locAddress = "";
            }
            // The arguments are positional and must match the parameter order of
            // apiCreateOtherVisitWithAttachmentNew. Here Country, State and Place follow the PIN,
            // which is not the key order used in SaveOtherVisitEntry.
            Call<APIResponseAttach> call = MRApplication.api.apiCreateOtherVisitWithAttachmentNew(dbUtils.getCustomerUrl(), "Android_MPOSLedgerVistRegister3", dbUtils.getCustomerId(), dbUtils.getAppUser(), String.valueOf(dbUtils.getActiveTripId()), String.valueOf(0), etCustomerName.getText().toString().trim(), "1", etRemarks.getText().toString().trim(), String.valueOf(active), data.FilterCode, etContatctNo.getText().toString().trim(), etContatctPerson.getText().toString().trim(), etDesignation.getText().toString().trim(), etAddress1.getText().toString().trim(), etAddress2.getText().toString().trim(), etAddress3.getText().toString().trim(), etPinNo.getText().toString().trim(), etCountry.getText().toString().trim(), etState.getText().toString().trim(), etPlace.getText().toString().trim(), etEmail.getText().toString().trim(), "Yes", String.valueOf(dbUtils.getVisitId()), rqLatitude, rqLongitude, rqAccuracy, locAddress, body);

            call.enqueue(new Callback<APIResponseAttach>() {
                @Override
                public void onResponse(Call<APIResponseAttach> call, Response<APIResponseAttach> response) {
                    // This response type has its fields directly on the body, not under d as
                    // APIResponse does. Any exception while reading it is caught below, logged,
                    // shown, and Save is enabled again.
                    ContentValues values = new ContentValues();
                    try {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (response.body().isSuccess()) {
                                    ArrayList<Object> olst = response.body().DATA.get(0);
                                    if (olst != null && olst.size() > 0) {
                                        for (int p = 0; p < olst.size(); p++) {
                                            LinkedTreeMap settings = (LinkedTreeMap) olst.get(p);
                                            if (settings != null && settings.size() > 0) {
                                                values = new ContentValues();
                                                for (Object key : settings.keySet()) {
                                                    switch (key.toString()) {
                                                        case "CheckStatus":
                                                        case "TripId":
                                                        case "Active":
                                                        case "VisitId":
                                                            values.put(key.toString().trim(), String.valueOf(settings.get(key) != null ? dbUtils.getIntFromExpression(settings.get(key).toString().trim()) : ""));
                                                            break;
                                                        default:
                                                            values.put(key.toString().trim(), String.valueOf(settings.get(key) != null ? settings.get(key).toString().trim() : ""));
                                                            break;
                                                    }
                                                }
                                                // As in the plain save, each returned row is matched
                                                // against the body's single ID: an existing visit is
                                                // updated, otherwise the row is inserted.
                                                if (dbUtils.hasVisit(response.body().ID)) {
                                                    db.update("VisitManagement", values, "VisitId=?", new String[]{String.valueOf(response.body().ID)});
                                                } else {
                                                    db.insert("VisitManagement", null, values);
                                                }
                                            }
                                        }
                                    }
                                    Utils.showToast(response.body().getMessage(), Toast.LENGTH_LONG);
                                    hideProgressDialog();
                                    if (data.ByVisitMarking) {
                                        resetEntryScreen();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    // The server rejected the upload, so its message is shown and
                                    // Save is enabled again; the progress dialog is hidden after
                                    // this branch.
                                    Utils.showToast(response.body().getMessage(), Toast.LENGTH_LONG);
                                    btnSave.setEnabled(true);
                                }

                            } else {
                                // An HTTP error shows no message; it only enables Save again.
                                btnSave.setEnabled(true);
                            }
                        }
                        // Runs after every path that does not throw, including success, where the
                        // dialog has already been hidden.
                        hideProgressDialog();
                    } catch (Exception ex) {
                        Log.e("DA Attachment :", ex.toString());
                        hideProgressDialog();
                        Utils.showToast(ex.getMessage(), Toast.LENGTH_LONG);
                        btnSave.setEnabled(true);
                    }

                }

                // Network or conversion failure: the error text is shown and Save is enabled again
                // so the upload can be retried.
                @Override
                public void onFailure(Call<APIResponseAttach> call, Throwable t) {
                    hideProgressDialog();
                    Utils.showToast(t.getMessage(), Toast.LENGTH_LONG);
                    btnSave.setEnabled(true);
                }
            });
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory for the camera to write into.
     * The name is the active trip id, an underscore and a yyyyMMdd_HHmmss stamp, so trip 12 gives
     * a prefix such as "12_" plus the stamp, and createTempFile adds random digits before ".jpg"
     * so names do not clash.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = dbUtils.getActiveTripId() + "_" + timeStamp;
        // getExternalFilesDir can return null, and File.createTempFile then falls back to the
        // default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Opens the camera only when some app can handle ACTION_IMAGE_CAPTURE; if none can, nothing
     * happens and imageFile keeps its previous value.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // When the file cannot be created, photoFile stays null, imageFile is then
                // cleared, and the camera is not opened.
                ex.toString();
            }
            // imageFile is set before the camera result arrives; the result callback clears it
            // again if the user cancels.
            imageFile = photoFile;
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest with the
                // package name plus ".fileprovider"; the returned content Uri lets the camera app
                // write into this app's private file.
                Uri photoUri = FileProvider.getUriForFile(this, MRApplication.mContext.getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Because EXTRA_OUTPUT is set, the camera writes the full image to the file
                // instead of returning a thumbnail in the result intent.
                requestResponse.launch(takePictureIntent);
            }
        }
    }

    /**
     * Registered while the activity object is being built, as the Activity Result API requires
     * registration before the activity is started.
     */
    ActivityResultLauncher<Intent> requestResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            // -1 is the value of RESULT_OK. The preview is loaded from the file the camera wrote,
            // and the placeholder is shown until Picasso finishes loading it.
            if (activityResultData.getResultCode() == -1) {
                if (imageFile != null) {
                    Picasso.get().load(imageFile).placeholder(R.drawable.ic_product).into(ivCImage);
                    Utils.showToast("Got Attachment", Toast.LENGTH_LONG);
                } else {
                    Utils.showToast("Error Attachment", Toast.LENGTH_LONG);
                }
            } else if (activityResultData.getResultCode() == RESULT_CANCELED) {
                imageFile = null;
                Utils.showToast("Cancel Attachment", Toast.LENGTH_LONG);
            }
        }
    });

    /**
     * Refreshes this company's visit categories from the server and then shows the form.
     * getVisitDetails runs after every outcome, so the screen falls back to whatever rows are
     * stored locally.
     */
    private void getVisitCategoryMenu() {
        showProgressDialog();
        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_GetAdditionalVisitCategoryNew");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());
        MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().d.isSuccess()) {
                        // First result set holds the INSERT statement, the second its value rows
                        ArrayList<Object> olst = response.body().d.DATA.get(0);
                        ArrayList<Object> valueRows = response.body().d.DATA.get(1);
                        String insertValues = "";
                        // The INSERT text comes from the "insertString" field of the first row; it
                        // is empty when that set has no rows.
                        String script = olst != null && olst.size() > 0 ? (String) ((LinkedTreeMap) olst.get(0)).get("insertString") : "";

                        if (valueRows != null && valueRows.size() > 0) {
                            for (int p = 0; p < valueRows.size(); p++) {
                                LinkedTreeMap settings = (LinkedTreeMap) valueRows.get(p);
                                // Joins each row's insertValues with commas and no leading comma,
                                // so rows A, B and C give "A,B,C", ready to append to the INSERT
                                // text.
                                if (insertValues.trim().length() <= 0) {
                                    insertValues = insertValues + (String) settings.get("insertValues");
                                } else {
                                    insertValues = insertValues + "," + settings.get("insertValues");
                                }
                            }
                            // Delete and insert share one transaction. If the insert throws,
                            // setTransactionSuccessful is skipped and endTransaction rolls back
                            // the delete as well, so the old categories stay.
                            db.beginTransaction();
                            try {
                                db.delete("AdditionalVisitCategoryMaster", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                                Utils.insertServerRows(db, "AdditionalVisitCategoryMaster", script, insertValues);
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                Log.e("Visit Category :", ex.toString());
                            } finally {
                                db.endTransaction();
                            }
                        } else {
                            // An empty value set means the company has no categories, so its rows
                            // are removed; getVisitDetails then finds no match and closes the
                            // screen.
                            db.delete("AdditionalVisitCategoryMaster", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                        }
                    }
                }
                // Called before the dialog is hidden, whether or not the response was usable.
                getVisitDetails();
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // On network failure the screen is still built from the local table after the
                // error toast.
                Utils.showNetworkErrorToast();
                getVisitDetails();
                hideProgressDialog();
            }
        });

    }

    /**
     * Rebuilds `data` from the local category row for MENUID, fills the name from the open visit,
     * and shows or hides each field group. If no category is found it shows a toast and finishes.
     */
    private void getVisitDetails() {
        data = new CustomerCategoryMasterData();
        // With no MENUID extra and a visit open, the category stored with that visit is used
        // instead.
        if (MENUID == 0) {
            if (dbUtils.getVisitId() > 0) {
                MENUID = dbUtils.getVisitCategoryId();
            }
        }
        // SELECT * is read by column position below, so the indexes depend on the table's column
        // order; indexes 1 and 2 are not read.
        Cursor c = db.rawQuery("SELECT * FROM AdditionalVisitCategoryMaster WHERE CompanyId=? and ServerID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(MENUID)});
        if (c != null) {
            if (c.moveToPosition(0)) {
                data.ServerID = c.getInt(0);
                data.VisitCategoryName = c.getString(3).trim();
                // Flags are stored as text and only the exact string "Yes" counts as true.
                data.Name = c.getString(4).equals("Yes");
                data.NameMandatory = c.getString(5).equals("Yes");
                data.Address = c.getString(6).equals("Yes");
                data.AddressMandatory = c.getString(7).equals("Yes");
                data.PinNo = c.getString(8).equals("Yes");
                data.PinMandatory = c.getString(9).equals("Yes");
                data.Place = c.getString(10).equals("Yes");
                data.Country = c.getString(11).equals("Yes");
                data.State = c.getString(12).equals("Yes");
                data.ContactPerson = c.getString(13).equals("Yes");
                data.CPMandatory = c.getString(14).equals("Yes");
                data.Designation = c.getString(15).equals("Yes");
                data.DesignationMandatory = c.getString(16).equals("Yes");
                data.ContactNo = c.getString(17).equals("Yes");
                data.CNMandatory = c.getString(18).equals("Yes");
                data.Email = c.getString(19).equals("Yes");
                data.VisitImage = c.getString(20).equals("Yes");
                data.VisitImageMandatory = c.getString(21).equals("Yes");
                // FilterCode is sent to the server as PurposeOfVisit in both save methods.
                data.FilterCode = c.getString(22).trim();
                data.ByVisitMarking = c.getString(23).trim().equals("Yes");
            }
            c.close();
        }
        // Fills the name from the active VisitManagement row of the open visit; with visit id 0 it
        // looks for VisitId 0, and nothing is filled if no row matches.
        Cursor cs = db.rawQuery("SELECT ifnull(LedgerName,'') as LedgerName From VisitManagement WHERE Active=1 AND VisitId=?", new String[]{String.valueOf(dbUtils.getVisitId())});
        if (cs != null) {
            if (cs.getCount() > 0) {
                cs.moveToPosition(0);
                etCustomerName.setText(cs.getString(0).trim());
            }
            cs.close();
        }
        // A ServerID of 0 is taken to mean that no category row was found.
        if (data.ServerID != 0) {
            getSupportActionBar().setTitle(data.VisitCategoryName);
            headingLabel.setText("Manage " + data.VisitCategoryName);
            if (data.Name) {
                CustomerNameField.setVisibility(View.VISIBLE);
            } else {
                CustomerNameField.setVisibility(View.GONE);
            }
            // For visit-marking categories, an open visit shows the full detail section and a
            // Check OUT button, while no open visit hides it for a Check IN. Other categories keep
            // the layout's own visibility and button text.
            if (data.ByVisitMarking) {
                if (dbUtils.getVisitId() > 0) {
                    vwOtherVisitFullDetails.setVisibility(View.VISIBLE);
                    btnSave.setText("Check OUT");
                } else {
                    vwOtherVisitFullDetails.setVisibility(View.GONE);
                    btnSave.setText("Check IN");
                }
            }
            // Only visibility is set here; the matching mandatory flags are enforced in onClick.
            if (data.Address) {
                Address1Field.setVisibility(View.VISIBLE);
                Address2Field.setVisibility(View.VISIBLE);
                Address3Field.setVisibility(View.VISIBLE);
            } else {
                Address1Field.setVisibility(View.GONE);
                Address2Field.setVisibility(View.GONE);
                Address3Field.setVisibility(View.GONE);
            }
            if (data.PinNo) {
                PinNoField.setVisibility(View.VISIBLE);
            } else {
                PinNoField.setVisibility(View.GONE);
            }
            if (data.Place) {
                PlaceField.setVisibility(View.VISIBLE);
            } else {
                PlaceField.setVisibility(View.GONE);
            }
            if (data.Country) {
                CountryField.setVisibility(View.VISIBLE);
            } else {
                CountryField.setVisibility(View.GONE);
            }
            if (data.State) {
                StateField.setVisibility(View.VISIBLE);
            } else {
                StateField.setVisibility(View.GONE);
            }
            if (data.ContactPerson) {
                ContatctPersonField.setVisibility(View.VISIBLE);
            } else {
                ContatctPersonField.setVisibility(View.GONE);
            }
            if (data.Designation) {
                DesignationField.setVisibility(View.VISIBLE);
            } else {
                DesignationField.setVisibility(View.GONE);
            }
            if (data.ContactNo) {
                ContatctNoField.setVisibility(View.VISIBLE);
            } else {
                ContatctNoField.setVisibility(View.GONE);
            }
            if (data.Email) {
                EmailField.setVisibility(View.VISIBLE);
            } else {
                EmailField.setVisibility(View.GONE);
            }
            if (data.VisitImage) {
                VisitImageView.setVisibility(View.VISIBLE);
            } else {
                VisitImageView.setVisibility(View.GONE);
            }
        } else {
            Utils.showToast("Visit Category not available", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Runs after a successful visit-marking save. If a visit id is now stored, the screen restarts
     * in its check-out form; if not, the user is taken to OtherVisitActivity.
     */
    private void resetEntryScreen() {
        if (dbUtils.getVisitId() > 0) {
            // Reuses the launching intent but makes sure MENUID is set, so the restarted screen
            // loads the same category even if the value came from the stored visit.
            Intent intent = getIntent();
            Bundle extras = new Bundle();
            extras.putInt("MENUID", MENUID);
            intent.putExtras(extras);
            // No transition animations before and after finish, plus FLAG_ACTIVITY_NO_ANIMATION,
            // so the restart does not show as a new screen sliding in.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else {
            Intent i = new Intent(this, HomeActivity.class);
            if (initVISITID == 0) {
                i = new Intent(this, OtherVisitActivity.class);
                i.putExtra("FROM", "VISIT");
            }
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            finish();
        } else if (id == R.id.btnSave) {
            // Save is disabled at once so a double tap cannot send twice; every validation failure
            // and every failed send enables it again.
            btnSave.setEnabled(false);
            // A field is only required when its category shows it and also marks it mandatory; the
            // name check runs for check in and check out alike.
            if (data.Name) {
                if (data.NameMandatory) {
                    if (etCustomerName.getText().toString().trim().length() <= 0) {
                        etCustomerName.setError("Enter Customer Name");
                        Utils.showToast("Enter Customer Name", Toast.LENGTH_LONG);
                        btnSave.setEnabled(true);
                        return;
                    }
                }
            }
            // When checking in by visit marking only the name is required
            if (!data.ByVisitMarking || dbUtils.getVisitId() > 0) {
                // For the address only Address1 is checked; Address2 and Address3 may stay empty.
                if (data.Address) {
                    if (data.AddressMandatory) {
                        if (etAddress1.getText().toString().trim().length() <= 0) {
                            etAddress1.setError("Enter Address1");
                            Utils.showToast("Enter Address1", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
                if (data.PinNo) {
                    if (data.PinMandatory) {
                        if (etPinNo.getText().toString().trim().length() <= 0) {
                            etPinNo.setError("Enter PIN Number");
                            Utils.showToast("Enter PIN Number", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
                if (data.ContactPerson) {
                    if (data.CPMandatory) {
                        if (etContatctPerson.getText().toString().trim().length() <= 0) {
                            etContatctPerson.setError("Enter Contatct Person");
                            Utils.showToast("Enter Contatct Person", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
                if (data.Designation) {
                    if (data.DesignationMandatory) {
                        if (etDesignation.getText().toString().trim().length() <= 0) {
                            etDesignation.setError("Enter Designation");
                            Utils.showToast("Enter Designation", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
                if (data.ContactNo) {
                    if (data.CNMandatory) {
                        if (etContatctNo.getText().toString().trim().length() <= 0) {
                            etContatctNo.setError("Enter Contatct Number");
                            Utils.showToast("Enter Contatct Number", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
                // When a photo is required, one must have been taken before Save, since imageFile
                // is cleared on a cancelled capture.
                if (data.VisitImage) {
                    if (data.VisitImageMandatory) {
                        if (imageFile == null) {
                            Utils.showToast("Attachament is mandatory", Toast.LENGTH_LONG);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
            }

            // The upload path is chosen by whether a photo exists, not by the category flags, so
            // an optional photo that was taken is still uploaded.
            if (imageFile != null) {
                SaveOtherVisitEntryWithAttach();
            } else {
                SaveOtherVisitEntry();
            }
        } else if (id == R.id.btnImage) {
            // Opens the camera; the result arrives in requestResponse, which sets or clears
            // imageFile.
            dispatchTakePictureIntent();
        }
    }
}
