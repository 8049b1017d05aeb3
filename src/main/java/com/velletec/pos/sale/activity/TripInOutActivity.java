/*
 * Runs the screen that starts or ends a trip. It reads the active TripManagement row into a
 * TripInOutEntry, shows start and end times and odometer fields, and can capture a photo. It then
 * posts a trip-in or trip-out request with the current location. The request is a multipart upload
 * when a photo exists and a plain request otherwise. On success both paths write the first
 * response data set into TripManagement and an optional second set into VoucherTypeMaster.
 * TrackingLocation then either starts the location tracking service or stops it and uploads
 * pending tracked points. The trip and imageFile fields carry state between the form setup, the
 * camera callback and the send step.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.CompressFile;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.networknew.APIResponseAttach;
import com.velletec.pos.sale.services.LocationTrackService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the in/out, cancel, image and godown views, so onClick dispatches
 * on the view id.
 */
public class TripInOutActivity extends BaseActivity implements View.OnClickListener{

	private TextView btnStartDate,btnEndDate,btnInOut,btnCancel;
	private EditText etStartingKm,etEndingKm,etGodown;
    private ImageView ivCImage;
    private View btnImage,TripImageView;
    /**
     * Created once in onCreate and never advanced, so every formatted "now" on this screen is the
     * moment the activity was created, even after a resume.
     */
    private Calendar cal;
    private String dateTime,fileContentType;
    /**
     * Null means no photo. dispatchTakePictureIntent sets it before the camera opens and a
     * cancelled capture clears it. sendInOutRequest picks the multipart path whenever it is
     * non-null and swaps it for the compressed file before uploading.
     */
    private File imageFile = null;
    /**
     * Set by createImageFile to the absolute path of the newest temp image.
     */
    String currentPhotoPath;
    /**
     * Built by setTripInOutForm. A TripId of "0" means no active trip was found, which makes the
     * next send a trip-in; any other value makes it a trip-out.
     */
    private TripInOutEntry trip;
    /**
     * Read for the flags TFM, TII and TOI, each compared only against 1 in the checks below.
     */
    private UserMenuSettings userMenuSettings;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED. The returned NAME goes into the godown field
     * only when the result echoes FILTER "ROUTE", the same filter that onClick sends.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {

                        Intent intent = result.getData();
                        String filter = intent.getStringExtra("FILTER");
                        if(filter.equals("ROUTE"))
                        {
                            String route = intent.getStringExtra("NAME");
                            etGodown.setText(route);
                        }
                    }
                }
            }
    );
    /**
     * The camera writes straight to the URI passed in EXTRA_OUTPUT, so the result intent carries
     * no image and the preview loads imageFile itself.
     */
    ActivityResultLauncher<Intent> requestResponse = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode()== RESULT_OK){
                        if (imageFile != null) {
                            Picasso.get().load(imageFile).placeholder(R.color.image_placeholder).into(ivCImage);
                            Utils.showToast("Got Attachment", 1);
                        } else {
                            Utils.showToast("Error Attachment", 1);
                        }
                    }if(result.getResultCode()== RESULT_CANCELED) {
                        // Dropping the reference keeps the temp file that createImageFile made
                        // from being uploaded when no picture was taken.
                        imageFile = null;
                        Utils.showToast("Cancel Attachment", 1);
                    }
                }
            }
    );

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_inout);
		
		cal = Calendar.getInstance();

        // Points the inherited dbUtils and db at the application-wide instances; setTripInOutForm
        // queries them a few steps later.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;

        onWindowFocusChanged(false);
        // Asks for a location fix early. sendInOutRequest later reads getCurrentLocation and stops
        // with a toast if it is still null.
        MRApplication.locationController.findCurrentLocation();
        userMenuSettings = Utils.getUserSettings();
		btnStartDate = (TextView)findViewById(R.id.btn_start_date);
		btnEndDate = (TextView)findViewById(R.id.btn_end_date);
		btnInOut = (TextView)findViewById(R.id.btn_in_out);
		btnCancel = (TextView)findViewById(R.id.btn_cancel_trip);
		
		etStartingKm = (EditText)findViewById(R.id.et_starting_km);
		etEndingKm = (EditText)findViewById(R.id.et_ending_km);
        etGodown = (EditText)findViewById(R.id.et_godown);
        btnImage = findViewById(R.id.btn_image);
        ivCImage = findViewById(R.id.iv_image);
        TripImageView = findViewById(R.id.LLTripImage);
		
		// Must run before the listeners are attached, because onClick reads trip, which this call
		// creates.
		setTripInOutForm();
		
		btnInOut.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
        btnImage.setOnClickListener(this);
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Because cal is not refreshed, this repeats the timestamp taken in onCreate rather than
        // the resume time.
        dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cal.getTime());
        // An active trip shows its stored start time and uses now as the end time. Without one,
        // now is the start time and the end label is hidden.
        if(dbUtils.getActiveTripId()>0) {
            btnStartDate.setText(dbUtils.getStartDateTime());
            btnEndDate.setText(dateTime);
        } else {
            btnStartDate.setText(dateTime);
            btnEndDate.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only after a successful server reply has updated TripManagement, so getActiveTripId
     * reflects the state the server returned. If a trip is still active, the tracking service
     * starts and the screen closes. Otherwise the service stops and pending tracked locations are
     * uploaded before the screen closes.
     */
    private void TrackingLocation() {
        if(dbUtils.getActiveTripId()>0) {
            // From Android O a background start of a service is restricted, so
            // startForegroundService is used there; the service is then expected to call
            // startForeground.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                MRApplication.mContext.startForegroundService(new Intent(this, LocationTrackService.class));
            } else {
                MRApplication.mContext.startService(new Intent(MRApplication.mContext, LocationTrackService.class));
            }
            this.finish();
        } else {
            // Stops tracking before the upload, so no new points are added to
            // LocationTrackingMaster while the pending Status=0 rows are being read.
            MRApplication.mContext.stopService(new Intent(MRApplication.mContext, LocationTrackService.class));

            sendLocationstoServer();
        }
    }

    /**
     * Resets both odometer values on the entry and in the form. The ending field is filled from
     * trip.EndingKm, which has just been set to "".
     */
    private void clearFields() {
        trip.startingKm = "";
        trip.EndingKm = "";
        etStartingKm.setText("");
        etEndingKm.setText(trip.EndingKm);
    }

    /**
     * The file name prefix is the active trip id, an underscore and a yyyyMMdd_HHmmss stamp; for
     * trip 12 it starts with "12_". createTempFile adds random characters and ".jpg", so two shots
     * in the same second still get distinct files in the app-specific external Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = dbUtils.getActiveTripId()+ "_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing when no camera app resolves the intent, so imageFile keeps any earlier photo.
     * If the temp file cannot be created, imageFile becomes null and the camera is not opened.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.toString();
            }
            // Assigned before the launch so the result callback can load the same file into the
            // preview.
            imageFile = photoFile;
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for this package, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        MRApplication.mContext.getPackageName() + ".fileprovider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                requestResponse.launch(takePictureIntent);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_cancel_trip:
			finish();
			break;
		case R.id.btn_in_out:

			// With no active trip, all trip-in checks happen inside sendInOutRequest, and no
			// progress dialog is shown first. The trip-out branch below checks here first and
			// shows the dialog only when it is about to send.
			if(trip.TripId.equals("0")) {
                sendInOutRequest();
            } else {
                // An ending km is required only when TFM is 1; otherwise a blank entry is sent as
                // "0". Example: TFM 1 and blank gives "Please Enter Ending Km"; TFM 0 and blank
                // stores "0" and skips the comparison below through the OR.
                if (etEndingKm.getText().toString().trim().length() > 0 || userMenuSettings.TFM != 1) {
                    trip.EndingKm = etEndingKm.getText().toString().trim().length() > 0 ? etEndingKm.getText().toString().trim() : "0";

                    // When TFM is 1 the end must be strictly greater. A start of 120.00 and an end
                    // of 150 passes, while an end of 120 is rejected with the toast below.
                    if (Double.parseDouble(trip.EndingKm) > Double.parseDouble(trip.startingKm) || userMenuSettings.TFM != 1) {
                        // Pending transactions block the trip-out. Choosing Yes only starts
                        // sendAllTransactionstoServer, so the user has to tap the in/out button
                        // again afterwards to end the trip.
                        if (dbUtils.hasAnyPending()) {
                            AlertDialog.Builder dailog = new AlertDialog.Builder(this);
                            dailog.setMessage("Transaction pending to server.Please sent and try again.\nDo you want to sent?");
                            dailog.setTitle("Alert");
                            dailog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Utils.isNetworkAvailable()) {
                                        sendAllTransactionstoServer("No");
                                    } else {
                                        Utils.showToast("No Network Connection", 1);
                                    }
                                }
                            });
                            dailog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dailog.show();
                        } else {
                            if (Utils.isNetworkAvailable()) {
                                // The dialog is shown before sendInOutRequest repeats these
                                // checks. Every trip-out failure inside it calls
                                // hideProgressDialog for that reason.
                                showProgressDialog();
                                sendInOutRequest();
                            } else {
                                Utils.showNoNetworkToast();
                            }
                        }
                    } else {
                        Utils.showToast("Ending Km should be more than Start Km", 1);
                    }
                } else {
                    Utils.showToast("Please Enter Ending Km",1);
                }
            }
			
			break;
        // setTripInOutForm attaches this listener only when GSW is 1 and no trip is active, so the
        // godown picker is reachable only in that case.
        case R.id.et_godown:

            Intent intent = new Intent(this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "ROUTE");
            activityResultforGodown.launch(intent);

            break;
        case R.id.btn_image:
            dispatchTakePictureIntent();
            break;
		}
		
	}

    /**
     * Fills the godown from saved settings and sets the date labels. It shows the image row by TII
     * for a trip-out or TOI for a trip-in, then loads the first Active=1 trip into a new entry.
     * The label branch uses getActiveTripId, while the entry comes from a separate query on the
     * same table.
     */
    private void setTripInOutForm() {

        etGodown.setText(dbUtils.getGodown());

        dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cal.getTime());

        if(dbUtils.getActiveTripId()>0) {
            btnStartDate.setText(dbUtils.getStartDateTime());
            btnEndDate.setText(dateTime);

            if(userMenuSettings.TII==1) {
                TripImageView.setVisibility(View.VISIBLE);
            } else {
                TripImageView.setVisibility(View.GONE);
            }
        } else {
            btnStartDate.setText(dateTime);
            btnEndDate.setVisibility(View.GONE);

            if(Utils.getApplicationFeatures().GSW == 1)
                etGodown.setOnClickListener(this);

            if(userMenuSettings.TOI==1) {
                TripImageView.setVisibility(View.VISIBLE);
            } else {
                TripImageView.setVisibility(View.GONE);
            }
        }

        trip = new TripInOutEntry();

        // Columns are read by position: 1 as TripId, 5 as starting km, 6 as ending km and 9 as
        // Active. Any change to the TripManagement column order shifts these values.
        Cursor c = db.rawQuery("SELECT * FROM TripManagement WHERE Active=1", null);
        if (c != null) {
            if(c.getCount()>0) {
                c.moveToFirst();
                btnInOut.setText(R.string.trip_out);

                trip.TripId = c.getString(1);
                trip.startingKm = MRApplication.decimal.format(c.getDouble(5));
                // An ending km of zero or less shows as blank, so an ending value of 0.0 leaves
                // the field empty instead of showing a formatted zero.
                trip.EndingKm = c.getDouble(6) > 0 ? MRApplication.decimal.format(c.getDouble(6)) : "";
                trip.Active = c.getString(9);

                etStartingKm.setText(trip.startingKm);
                // During a trip the starting km is fixed and only the ending km can be edited; a
                // trip-in reverses this below.
                etStartingKm.setEnabled(false);
                etEndingKm.setEnabled(true);
            } else {
                // With no active row, Active keeps its default "0" and startingKm stays null until
                // sendInOutRequest reads the form.
                trip.TripId = "0";
                btnInOut.setText(R.string.trip_in);
                etEndingKm.setEnabled(false);
            }
            c.close();
        }
    }

    /**
     * Checks the input for the current direction and reads the location. It then sends either the
     * compressed photo as a multipart request or a plain request, and handles both responses the
     * same way. The trip-out checks repeat onClick's because this method is also the only
     * validation for a trip-in.
     */
    private void sendInOutRequest() {
        String startKm, endKm;

        // A null TripId is treated like "0" and goes down the trip-in branch.
        if(trip.TripId != null && !trip.TripId.equals("0")) {
            if (etEndingKm.getText().toString().trim().length() > 0 || userMenuSettings.TFM != 1) {
                endKm = etEndingKm.getText().toString().trim().length() > 0 ? etEndingKm.getText().toString().trim() : "0";
                trip.EndingKm = endKm;

                if (Double.parseDouble(trip.EndingKm) > Double.parseDouble(trip.startingKm) || userMenuSettings.TFM != 1) {

                    // TII set to 1 makes a photo mandatory to end a trip; TOI does the same for
                    // starting one below. The trip-in failures do not hide a dialog because
                    // onClick shows none before a trip-in.
                    if(userMenuSettings.TII==1 && imageFile==null) {
                        hideProgressDialog();
                        Utils.showToast("Please take an image for trip end", 1);
                        return;
                    }

                } else {
                    hideProgressDialog();
                    Utils.showToast("Ending Km should be more than Start Km", 1);
                    return;
                }
            } else {
                hideProgressDialog();
                Utils.showToast("Please Enter Ending Km", 1);
                return;
            }
        } else {
            if (etStartingKm.getText().toString().trim().length() > 0 || userMenuSettings.TFM != 1) {
                // A blank starting km is sent as "0" when TFM is not 1.
                startKm = etStartingKm.getText().toString().trim().length() > 0 ? etStartingKm.getText().toString().trim() : "0";
                trip.startingKm = startKm;

                if(userMenuSettings.TOI==1 && imageFile==null) {
                    Utils.showToast("Please take an image for trip start", 1);
                    return;
                }
            } else {
                Utils.showToast("Please Enter Starting Km", 1);
                return;
            }
        }

        // Location updates are stopped once a value has been read. If that value is null, a new
        // lookup starts so that a retry has a chance of finding a fix.
        final Location location = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();

        if (location == null) {
            hideProgressDialog();
            Utils.showToast("Location Not found Try Again",1);
            MRApplication.locationController.findCurrentLocation();

            return;
        }

        if(imageFile!=null) {
            if (Utils.isNetworkAvailable()) {
                showProgressDialog();

                // imageFile is replaced with the file that CompressFile returns, and all later
                // steps upload that file.
                imageFile = CompressFile.getCompressedImageFile(imageFile, this);

                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

                // Create MultipartBody.Part using file request-body,file name and part name
                MultipartBody.Part part = MultipartBody.Part.createFormData("attachment", imageFile.getName(), requestBody);

                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude()),locAddress="";
                String accuracy = String.valueOf(location.getAccuracy());
                // Reverse geocoding asks for a single address. An IOException or an empty result
                // leaves locAddress as "".
                Geocoder gc = new Geocoder(MRApplication.mContext, Locale.getDefault());
                List<Address> addresses = null;

                try {
                    addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (addresses != null)
                    if (addresses.size() > 0)
                        locAddress = addresses.get(0).getAddressLine(0);

                // The arguments are positional and must follow the order of
                // apiCreateTripWithAttachmentNew's parameters. A blank EndingKm is sent as "0.0",
                // so a trip-in with its default "" sends "0.0". Active is sent as trip.Active only
                // when TripId is "0", and as "0" otherwise.
                MRApplication.api.apiCreateTripWithAttachmentNew(dbUtils.getCustomerUrl(), "Android_MPOSTripManagement4", dbUtils.getCustomerId(),
                        dbUtils.getAppUser(), etGodown.getText().toString().trim(), trip.startingKm, trip.EndingKm.length() > 0 ? trip.EndingKm : "0.0",
                        trip.TripId.equals("0") ? trip.Active : "0", trip.TripId, dbUtils.getCompanyId(),
                        dbUtils.isSoVchNoUserwise() ? "Yes" : "No", Utils.getApplicationFeatures().GSW == 1 ? "Yes" : "No",
                        "Yes", latitude, longitude, accuracy,
                        locAddress, part)
                        .enqueue(new Callback<APIResponseAttach>() {
                            @Override
                            public void onResponse(Call<APIResponseAttach> call, Response<APIResponseAttach> response) {
 
                                ArrayList<Object> data = null;
                                ContentValues cv = new ContentValues(), voucher = new ContentValues();
                                try {
                                    if (response != null) {
                                        if (response.isSuccessful()) {
                                            if (response.body().isSuccess()) {

                                                // The chosen godown is saved only once the server
                                                // accepts the request, so a failed send keeps the
                                                // previous setting.
                                                dbUtils.saveAppSetting("Godown",etGodown.getText().toString());

                                                // DATA holds row sets. The first set holds trip
                                                // rows, and each JSON key becomes a TripManagement
                                                // column of the same name.
                                                data = response.body().DATA.get(0);

                                                cv = new ContentValues();
                                                voucher = new ContentValues();

                                                if (data != null) {
                                                    if (data.size() > 0) {
                                                        for (int i = 0; i < data.size(); i++) {
                                                            LinkedTreeMap r = (LinkedTreeMap) data.get(i);
                                                            if (r != null) {
                                                                if (r.size() > 0) {

                                                                    cv.clear();
                                                                    for (Object obj : r.keySet()) {
                                                                        switch (obj.toString()) {
                                                                            case "TripId":
                                                                                // TripId goes through getIntFromExpression before it is
                                                                                // stored. A null value becomes an empty string,
                                                                                // because String.valueOf receives "" in that case.
                                                                                cv.put(obj.toString().trim(), String.valueOf(r.get(obj) == null ? "" : dbUtils.getIntFromExpression(r.get(obj).toString().trim())));
                                                                                break;
                                                                            default:
                                                                                cv.put(obj.toString().trim(), r.get(obj) == null ? "" : r.get(obj).toString().trim());
                                                                                break;
                                                                        }
                                                                    }

                                                                    // The update or insert choice uses the response's
                                                                    // ID, not the TripId inside the row. Every row in
                                                                    // the set is matched against that same ID.
                                                                    if (dbUtils.hasTrip(response.body().ID)) {
                                                                        db.update("TripManagement", cv, "TripId=?", new String[]{String.valueOf(response.body().ID)});
                                                                    } else {
                                                                        db.insert("TripManagement", null, cv);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // The second set is optional and holds voucher type
                                                // rows to merge into VoucherTypeMaster.
                                                if (response.body().DATA.size() > 1) {
                                                    data = response.body().DATA.get(1);

                                                    if (data != null) {
                                                        if (data.size() > 0) {
                                                            for (int i = 0; i < data.size(); i++) {
                                                                LinkedTreeMap r = (LinkedTreeMap) data.get(i);
                                                                if (r != null) {
                                                                    if (r.size() > 0) {

                                                                        cv.clear();
                                                                        for (Object obj : r.keySet()) {
                                                                            cv.put(obj.toString().trim(), r.get(obj) == null ? "" : r.get(obj).toString().trim());
                                                                        }

                                                                        // For a known voucher type, the value from
                                                                        // getVoucherNumber is compared with the server's
                                                                        // CNo. If it is not higher, the whole row is
                                                                        // overwritten. If it is higher, only SNo, Prefix,
                                                                        // Sufix, Width and Declaration are updated, so a
                                                                        // local 15 against a server CNo of 12 keeps 15.
                                                                        if (dbUtils.hasVoucherType(r.get("VoucherType").toString().trim())) {
                                                                            if (dbUtils.getVoucherNumber(r.get("VoucherType").toString().trim()) <= dbUtils.getIntFromExpression(r.get("CNo").toString().trim())) {
                                                                                // The row is matched on the current company, godown
                                                                                // and FinId, with the godown compared
                                                                                // case-insensitively through COLLATE NOCASE.
                                                                                db.update("VoucherTypeMaster", cv, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                                                                                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), r.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                                                            } else {
                                                                                voucher.clear();
                                                                                voucher.put("SNo", r.get("SNo").toString().trim());
                                                                                voucher.put("Prefix", r.get("Prefix").toString().trim());
                                                                                voucher.put("Sufix", r.get("Sufix").toString().trim());
                                                                                voucher.put("Width", r.get("Width").toString().trim());
                                                                                voucher.put("Declaration", r.get("Declaration").toString().trim());

                                                                                db.update("VoucherTypeMaster", voucher, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                                                                                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), r.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                                                            }
                                                                        } else {
                                                                            db.insert("VoucherTypeMaster", null, cv);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // On success the message is shown before
                                                // TrackingLocation, which may start the tracking
                                                // service or begin the location upload; finish then
                                                // closes the screen.
                                                Utils.showToast(response.body().getMessage(), 1);
                                                TrackingLocation();
                                                hideProgressDialog();
                                                finish();
                                            } else {
                                                hideProgressDialog();
                                                Utils.showToast(response.body().getMessage(), 1);
                                            }
                                        }
                                    }

                                    // Also reached for a null or non-successful HTTP response,
                                    // which has no other branch here, so the dialog is always
                                    // dismissed.
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    Log.e("DA Attachment :", e.toString());
                                    hideProgressDialog();
                                }

                            }

                            @Override
                            public void onFailure(Call<APIResponseAttach> call, Throwable t) {
                                hideProgressDialog();
                                Utils.showToast(t.getMessage(), 1);
                            }
                        });
            } else {
                Utils.showNoNetworkToast();
            }
        } else {    // WITHOUT ATTACHMENT
            if (Utils.isNetworkAvailable()) {
                showProgressDialog();
                final APIRequest request = new APIRequest("");

                request.put("type", "Android_MPOSTripManagement4");
                request.put("customerId", dbUtils.getCustomerId());
                request.put("userId", dbUtils.getAppUser());
                request.put("godown", etGodown.getText().toString().trim());
                request.put("startKm", trip.startingKm);
                request.put("endKm", trip.EndingKm.length() > 0 ? trip.EndingKm : "0.0");
                request.put("Active", trip.TripId.equals("0") ? trip.Active : "0");
                request.put("UID", trip.TripId);
                request.put("CompanyId", dbUtils.getCompanyId());
                request.put("VoucherNoByUserId", dbUtils.isSoVchNoUserwise() ? "Yes" : "No");
                request.put("GodownSwitch",Utils.getApplicationFeatures().GSW==1?"Yes":"No");
                request.put("Latitude", String.valueOf(location.getLatitude()));
                request.put("Longitude", String.valueOf(location.getLongitude()));
                request.put("Accuracy", String.valueOf(location.getAccuracy()));


                Geocoder gc = new Geocoder(MRApplication.mContext, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The address key is always present; it is empty when geocoding fails or finds
                // nothing.
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        request.put("locAddress", addresses.get(0).getAddressLine(0));
                    } else {
                        request.put("locAddress", "");
                    }
                } else {
                    request.put("locAddress", "");
                }

                // Here the reply is wrapped in a d object. Otherwise it is handled like the
                // attachment reply: trip rows first, then optional voucher rows.
                MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<APIResponse> call, @NonNull Response<APIResponse> response) {

                        ArrayList<Object> data = null;
                        ContentValues cv = new ContentValues(), voucher = new ContentValues();
                        if (response.isSuccessful()) {
                            if (response.body().d.isSuccess()) {

                                dbUtils.saveAppSetting("Godown",etGodown.getText().toString());

                                data = response.body().d.DATA.get(0);

                                cv = new ContentValues();
                                voucher = new ContentValues();

                                if (data != null) {
                                    if (data.size() > 0) {
                                        for (int i = 0; i < data.size(); i++) {
                                            LinkedTreeMap r = (LinkedTreeMap) data.get(i);
                                            if (r != null) {
                                                if (r.size() > 0) {

                                                    cv.clear();
                                                    for (Object obj : r.keySet()) {
                                                        switch (obj.toString()) {
                                                            case "TripId":
                                                                cv.put(obj.toString().trim(), String.valueOf(r.get(obj) == null ? "" : dbUtils.getIntFromExpression(r.get(obj).toString().trim())));
                                                                break;
                                                            default:
                                                                cv.put(obj.toString().trim(), r.get(obj) == null ? "" : r.get(obj).toString().trim());
                                                                break;
                                                        }
                                                    }

                                                    // The update or insert choice again uses the reply's
                                                    // ID for every row in the first set.
                                                    if (dbUtils.hasTrip(response.body().d.getID())) {
                                                        db.update("TripManagement", cv, "TripId=?", new String[]{String.valueOf(response.body().d.getID())});
                                                    } else {
                                                        db.insert("TripManagement", null, cv);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (response.body().d.DATA.size() > 1) {
                                    data = response.body().d.DATA.get(1);

                                    if (data != null) {
                                        if (data.size() > 0) {
                                            for (int i = 0; i < data.size(); i++) {
                                                LinkedTreeMap r = (LinkedTreeMap) data.get(i);
                                                if (r != null) {
                                                    if (r.size() > 0) {

                                                        cv.clear();
                                                        for (Object obj : r.keySet()) {
                                                            cv.put(obj.toString().trim(), r.get(obj) == null ? "" : r.get(obj).toString().trim());
                                                        }

                                                        // Applies the same rule as the attachment path: a
                                                        // full overwrite unless the local voucher number is
                                                        // above the server's CNo, and in that case only the
                                                        // format fields change.
                                                        if (dbUtils.hasVoucherType(r.get("VoucherType").toString().trim())) {
                                                            if (dbUtils.getVoucherNumber(r.get("VoucherType").toString().trim()) <= dbUtils.getIntFromExpression(r.get("CNo").toString().trim())) {
                                                                db.update("VoucherTypeMaster", cv, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                                                                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), r.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                                            } else {
                                                                voucher.clear();
                                                                voucher.put("SNo", r.get("SNo").toString().trim());
                                                                voucher.put("Prefix", r.get("Prefix").toString().trim());
                                                                voucher.put("Sufix", r.get("Sufix").toString().trim());
                                                                voucher.put("Width", r.get("Width").toString().trim());
                                                                voucher.put("Declaration", r.get("Declaration").toString().trim());

                                                                db.update("VoucherTypeMaster", voucher, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                                                                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), r.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                                            }
                                                        } else {
                                                            db.insert("VoucherTypeMaster", null, cv);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                Utils.showToast(response.body().d.getMessage(), 1);
                                TrackingLocation();
                                hideProgressDialog();
                                finish();
                            } else {
                                hideProgressDialog();
                                Utils.showToast(response.body().d.getMessage(), 1);
                            }
                        } else {
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<APIResponse> call, @NonNull Throwable t) {
                        hideProgressDialog();
                        Utils.showToast(t.getMessage(), 1);
                    }
                });
            } else {
                Utils.showNoNetworkToast();
            }
        }
    }

    /**
     * Without a network this does nothing, and the screen is closed by the caller's own finish.
     * With tracking data present, the upload closes the screen once it ends; with none, the screen
     * closes at once.
     */
    private void sendLocationstoServer() {
        if(Utils.isNetworkAvailable()) {
            if (MRApplication.dbUtils.hasLocationTracking()) {
                sendLocations();
            } else {
                finish();
            }
        }
    }

    /**
     * executorService and mainHandler are inherited. The blocking upload runs on the executor, and
     * the finish step is posted back to the main thread after it returns.
     */
    public void sendLocations()
    {
        // Upload in the background, then check again on the main thread
        executorService.submit(() -> {
            doSendLocations();
            mainHandler.post(this::onSendLocationsPostExecute);
        });
    }
    /**
     * Collects every unsent LocationTrackingMaster row (Status=0) in _id order into one batch.
     * Each row is a map of column alias to string, with null stored as "". The batch is sent in a
     * single synchronous call, so this must not run on the main thread.
     */
    private void doSendLocations()
    {
        APIRequest request;
        ArrayList<AbstractMap<String, String>> details = new ArrayList<>();
        AbstractMap<String, String> row;
        ContentValues cv = new ContentValues();

        // The ifnull defaults give Provider "NA", DistanceKm, Speed and BatteryStatus 0, and
        // locationAddress "". _id is sent as AndroidID so the server can report back which local
        // rows it stored.
        Cursor c = MRApplication.db.rawQuery("SELECT _id As AndroidID,customerId,TripId,TrackTime,latitude,longitude,accuracy,ifnull(Provider,'NA') as Provider,ifnull(DistanceKm,0) as DistanceKm,ifnull(Speed,0) as Speed,ifnull(BatteryStatus,0) as BatteryStatus,ifnull(locationAddress,'') as locationAddress FROM LocationTrackingMaster WHERE Status=0 ORDER BY _id", null);
        if (c != null) {
            if (c.getCount() > 0) {

                request = new APIRequest("");
                request.put("type", "Android_MPOS_LocationTrackNew");
                request.put("customerId", MRApplication.dbUtils.getCustomerId());
                // The trip id is read at send time; after a trip-out it is whatever
                // getActiveTripId returns then.
                request.put("TripId", String.valueOf(MRApplication.dbUtils.getActiveTripId()));
                request.put("userId", MRApplication.dbUtils.getAppUser());
                request.put("Godown", MRApplication.dbUtils.getGodown());

                details.clear();

                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);

                    row = new LinkedHashMap<>();

                    for (String col : c.getColumnNames())
                        row.put(col, (c.getString(c.getColumnIndexOrThrow(col)) == null ? "" : c.getString(c.getColumnIndexOrThrow(col))));


                    details.add(row);
                }

                // The details list is sent as one JSON string value, not as nested request fields.
                request.put("details", new Gson().toJson(details));

                try {
                    Response<APIResponse> response;
                    response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();

                    System.out.println("### SERVICE : RESPONSE  :MAIN :" + response.isSuccessful());

                    if (response.isSuccessful()) {
                        APIResponse apiResponse = response.body();
                        System.out.println("### SERVICE : RESPONSE  :SUB :" + apiResponse.d.Message);

                        if (apiResponse.d.isSuccess()) {
                            ArrayList<Object> data = apiResponse.d.DATA.get(0);

                            if (data != null) {
                                if (data.size() > 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        LinkedTreeMap r = (LinkedTreeMap) data.get(i);
                                        if (r != null) {
                                            if (r.size() > 0) {
                                                cv.clear();
                                                for (Object obj : r.keySet()) {
                                                    // Every value in every returned row is treated as a
                                                    // local _id and that row is marked sent. A returned
                                                    // row with the value 42 sets Status=1 on _id 42.
                                                    // Rows that are not echoed back stay at 0 and are
                                                    // sent again next time.
                                                    MRApplication.db.execSQL("UPDATE LocationTrackingMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(MRApplication.dbUtils.getIntFromExpression(r.get(obj).toString().trim()))});
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException ie) {
                    System.out.println("### SERVICE : CRASH  : " + ie);
                    ie.printStackTrace();
                }

            }
            // The cursor is closed whether or not rows were found or the request failed with an
            // IOException.
            c.close();
        }
    }

    /**
     * Runs on the main thread after the batch. Rows the server did not accept keep Status=0.
     */
    private void onSendLocationsPostExecute()
    {
        // Closes the screen whether or not the upload went through.
        finish();
    }

    /**
     * Holds the form values as strings. A TripId of "0" means no active trip, an EndingKm of ""
     * means no ending value yet, and startingKm stays null until setTripInOutForm or
     * sendInOutRequest sets it.
     */
    private class TripInOutEntry{
		
		String startingKm,EndingKm="",Active="0",TripId="0";
	}
	
}
