/*
 * Lets the user fill in a party form and send it to the server, either as a new party or, when the
 * starting intent carries a nonzero "LID" extra, as an edit of that PartyMaster row. onCreate
 * binds the views and fills defaults from dbUtils, and in edit mode it also loads the stored row.
 * Clicks then open picker screens, whose results come back through the registered launchers and
 * are kept in the selected* fields. Saving validates the form and sends a JSON request, or a
 * multipart request when a camera photo exists. Rows returned by the server are written into
 * PartyMaster, an SMS compose screen may open for the admin, and the activity finishes on success.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.CompressFile;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.networknew.APIResponseAttach;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.google.gson.internal.LinkedTreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click and spinner listener. onCreate registers this on the clickable
 * views and on the tax-type spinner, and onClick tells the views apart by identity.
 */
public class CreateNewParty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText edtParty, edtAddress, edtAddress2, edtAddress3, edtCreditLimit, edtMobile, edtPhone, edtGSTIN, edtEmail;
    private EditText txtCountry, txtState, etPriceList, etLedgerGroup, edtPinCode;
    private TextView btnLocation, btnOrderNo, tvTaxNoDetails;
    private View CustomerImageView;
    private View btnImage;
    private ImageView ivCImage;
    private Spinner spinnerType;
    private final ArrayAdapter<String> typeAdapter = null;
    private String[] Price;
    private Button btnSave;
    String selectedcType;
    /**
     * Zero means a new party is being created; any other value is the PartyMaster ID being edited,
     * read from the "LID" extra. It decides whether saved rows are inserted or updated and whether
     * setLedgerDetails runs, and it is sent to the server as "UPID".
     */
    private int UPID = 0;
    /**
     * Spinner entries in display order. getposition maps a stored tax type back to its index here,
     * so reordering changes which row a stored value selects.
     */
    String[] ctype = {"Regular", "Unregistered", "Composition"};
    private String selectPriceList;
    /**
     * Names chosen in the pickers. The state is cleared whenever a different country id is picked.
     */
    private String selectedCountry = "", selectedState = "", selectedLedgerParent;
    /**
     * Set only by the "LEDGERORDER" picker result and sent as "OrderNo"; it starts at 0.
     */
    int SelectedOrderNo;
    private Cursor ledgerGroupCr;
    String currentPhotoPath;
    /**
     * Zero means nothing chosen: saving refuses a zero country id, and the state picker will not
     * open until a country id is set.
     */
    private int selectedCountryId = 0, selectedStateId = 0;
    /**
     * A latitude of exactly 0 is treated as no location picked.
     */
    private double latitude = 0.0, longitude = 0.0, accuracy = 0.0;
    /**
     * Non-null means a photo is pending, and the save button then routes to
     * saveNewPartyWithAttach. It is set before the camera opens and cleared when the camera is
     * cancelled; the attach path replaces it with the compressed file.
     */
    private File imageFile = null;
    private String fileContentType;
    private View ledgerGroupField, formFieldView, FieldPriceList;
    /**
     * Both are read once in onCreate, and onClick and the save methods consult them afterwards.
     */
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;

    /**
     * Creates an empty JPEG file in the app's external Pictures directory for the camera to write
     * into. The name is the active trip id, an underscore and the time as yyyyMMdd_HHmmss, so trip
     * id 42 gives a name that begins "42_". createTempFile appends its own random digits before
     * ".jpg", so two shots in the same second still get separate files.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = dbUtils.getActiveTripId() + "_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Stored so the full path of the last created file stays available on the activity.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera with its output directed to a fresh file. If no camera app can handle the
     * intent, nothing happens and imageFile keeps its value. If the file cannot be created, the
     * IOException is swallowed, imageFile becomes null and the camera is not launched.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                String s = ex.toString();
            }
            // Assigned before launch because, with EXTRA_OUTPUT set, the camera writes into the
            // file and returns no image data, so requestResponse can find the photo only through
            // this field.
            imageFile = photoFile;
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider" and must match the
                // FileProvider declared in the manifest, or getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this, MRApplication.mContext.getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                requestResponse.launch(takePictureIntent);
            }
        }
    }


    /**
     * Returns the index in ctype whose trimmed text equals the trimmed argument, or 0 when none
     * does. For example "Composition" gives 2 and " Regular " gives 0 after trimming. An unknown
     * value also gives 0, so the spinner falls back to "Regular".
     */
    private int getposition(String cType) {
        int pos = 0;
        for (int i = 0; i < ctype.length; i++) {
            if (ctype[i].trim().equals(cType.trim())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the activity reaches the STARTED state; registering inside a click handler would
     * throw. This one takes the "NAME" extra returned by LedgerParentActivity as the ledger group.
     */
    ActivityResultLauncher<Intent> activityforResultLedgerParent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    selectedLedgerParent = intent.getStringExtra("NAME");
                    etLedgerGroup.setText(selectedLedgerParent);
                }
            });

    /**
     * Missing extras default to 0. The icon changes only when latitude is not 0, the same test that
     * later decides whether hasLocation is sent as "Yes".
     */
    ActivityResultLauncher<Intent> responseLocation = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    latitude = intent.getDoubleExtra("LATITUDE", 0);
                    longitude = intent.getDoubleExtra("LONGITUDE", 0);
                    accuracy = intent.getDoubleExtra("ACCURACY", 0);
                    if (latitude != 0) {
                        btnLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_selected, 0, 0, 0);
                    }
                }
            });

    /**
     * Shared by the country, state and price-list pickers of SelectFieldsActivity and by
     * LedgerOrderNoActivity. The "FILTER" extra echoed back selects which fields the result fills,
     * and a result whose FILTER matches none of the four leaves everything unchanged.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    int temp = 0;
                    if (intent.getStringExtra("FILTER").equals("COUNTRY")) {
                        temp = selectedCountryId;
                        selectedCountry = intent.getStringExtra("NAME");
                        selectedCountryId = intent.getIntExtra("ID", 0);
                        txtCountry.setText(selectedCountry);
                        // The state belongs to the old country, so it is cleared only when the id
                        // actually changes. Moving from country id 1 to 2 empties the state and
                        // its id, while picking country 1 again keeps the chosen state.
                        if (temp != selectedCountryId) {
                            selectedState = "";
                            selectedStateId = 0;
                            txtState.setText(selectedState);
                        }
                    } else if (intent.getStringExtra("FILTER").equals("STATE")) {
                        selectedState = intent.getStringExtra("NAME");
                        selectedStateId = intent.getIntExtra("ID", 0);
                        txtState.setText(selectedState);
                    } else if (intent.getStringExtra("FILTER").equals("PRICELIST")) {
                        selectPriceList = intent.getStringExtra("NAME");
                        etPriceList.setText(selectPriceList);
                    } else if (intent.getStringExtra("FILTER").equals("LEDGERORDER")) {
                        SelectedOrderNo = intent.getIntExtra("ORDERNO", 0);
                        // The button shows the safety string resource followed by the number in
                        // brackets; order number 5, for example, appends " (5)".
                        btnOrderNo.setText(getResources().getString(R.string.safety) + " (" + SelectedOrderNo + ")");
                    }
                }
            });


    /**
     * Handles the camera's return. On RESULT_OK it shows the file written through EXTRA_OUTPUT in
     * ivCImage via Picasso, with a placeholder until the image loads. On cancel it drops
     * imageFile, so the next save uses the path without an attachment; any other result code
     * leaves imageFile as it is.
     */
    ActivityResultLauncher<Intent> requestResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (imageFile != null) {
                        Picasso.get()
                                .load(imageFile)
                                .placeholder(R.drawable.customer_place_holder)
                                .into(ivCImage);
                        Utils.showToast("Got Attachment", 1);
                    } else {
                        Utils.showToast("Error Attachment", 1);
                    }
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    imageFile = null;
                    Utils.showToast("Cancel Attachment", 1);
                }
            });

    /**
     * Sends the form as one JSON request without a photo and mirrors the server's reply into
     * PartyMaster. The ledger group check runs first, then the network check. On success the
     * activity finishes; a server-side failure, an HTTP error or a transport failure only shows a
     * toast and hides the progress dialog, leaving the form open for another try.
     */
    private void saveNewParty() {
        String ledgerGroup = selectedLedgerParent;
        // When permissions.LG is 1, a nonblank ledger group is required; otherwise the group is
        // sent as an empty string, whatever the field holds.
        if (permissions.LG == 1) {
            if ((ledgerGroup.equals("")) || (ledgerGroup.trim().length() <= 0)) {
                Toast.makeText(this, "Please Select Ledger Group", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            ledgerGroup = "";
        }
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            String type = "Android_MPOS_CreateNewParty3";
            // The local companyId holds dbUtils.getCustomerId and goes out under "customerId",
            // while CompanyID holds dbUtils.getCompanyId and goes out under "companyId".
            String companyId = dbUtils.getCustomerId();
            String CompanyID = dbUtils.getCompanyId();
            String userId = dbUtils.getAppUser();
            String LedgerName = edtParty.getText().toString().trim();
            String Address = edtAddress.getText().toString().trim();
            String Address2 = edtAddress2.getText().toString().trim();
            String Address3 = edtAddress3.getText().toString().trim();
            String Mob = edtMobile.getText().toString().trim();
            String Phone = edtPhone.getText().toString().trim();
            String Email = edtEmail.getText().toString().trim();
            String GSTIN = edtGSTIN.getText().toString().trim();
            String State = txtState.getText().toString().trim();
            // The state code is looked up from the selected state name, not typed by the user.
            String StateCode = dbUtils.getStateCode(selectedState);
            String Outstand = "0.00";
            // "All" is replaced by "Sundry Debtors" before it becomes "Parent".
            if (ledgerGroup.equals("All")) {
                ledgerGroup = "Sundry Debtors";
            }
            String Parent = ledgerGroup;
            String PriceList = selectPriceList;
            String TaxType = selectedcType;
            String filterPermission = String.valueOf(Utils.getApplicationFeatures().LFltr);

            String hasLocation = (latitude != 0) ? "Yes" : "No";
            String lat = String.valueOf(latitude);
            String lon = String.valueOf(longitude);
            String ax = String.valueOf(accuracy);
            String hasUpdation = "Yes";
            // This local String hides the int field of the same name, so the field is read through
            // this.
            String SelectedOrderNo = String.valueOf(this.SelectedOrderNo);
            String Country = txtCountry.getText().toString().trim();
            String PINCode = edtPinCode.getText().toString().trim();

            // Every value goes out as a string, numbers included; latitude 12.5 is sent as "12.5"
            // and UPID 0 as "0".
            APIRequest jsonObject = new APIRequest("");
            jsonObject.put("type", type);
            jsonObject.put("customerId", companyId);
            jsonObject.put("companyId", CompanyID);
            jsonObject.put("userId", userId);
            jsonObject.put("LedgerName", LedgerName);
            jsonObject.put("Address", Address);
            jsonObject.put("Address2", Address2);
            jsonObject.put("Address3", Address3);
            jsonObject.put("Mobile", Mob);
            jsonObject.put("Phone", Phone);
            jsonObject.put("Email", Email);
            jsonObject.put("GSTIN", GSTIN);
            jsonObject.put("State", State);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("Outstand", Outstand);
            jsonObject.put("Parent", Parent);
            jsonObject.put("PriceList", PriceList);
            jsonObject.put("TaxType", TaxType);
            jsonObject.put("filterPermission", filterPermission);
            jsonObject.put("hasLocation", hasLocation);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
            jsonObject.put("accuracy", ax);
            jsonObject.put("hasUpdation", hasUpdation);
            jsonObject.put("OrderNo", SelectedOrderNo);
            jsonObject.put("Country", Country);
            jsonObject.put("PINCode", PINCode);
            jsonObject.put("UPID", String.valueOf(UPID));
            // The request runs asynchronously. The callback runs after this method has returned,
            // and the progress dialog stays up until one of its branches hides it.
            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), jsonObject).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            // DATA is expected to hold at least two lists. Index 0 carries full
                            // party rows to store, and index 1 carries ID and OrderNo pairs for
                            // existing rows.
                            ArrayList<Object> DATANew = response.body().d.DATA.get(0);
                            ArrayList<Object> MsgList = response.body().d.DATA.get(1);
                            if (DATANew != null && DATANew.size() > 0) {
                                String PartyName = "", Address = "", Address2 = "", Mob = "";
                                // Each row is a Gson map. Every key, trimmed, becomes a
                                // PartyMaster column name, and every value is stored as trimmed
                                // text, with null stored as "". A row with Party "ABC" and Mob
                                // null becomes Party="ABC", Mob="".
                                for (int i = 0; i < DATANew.size(); i++) {
                                    LinkedTreeMap rowData = (LinkedTreeMap) DATANew.get(i);
                                    if (rowData != null && rowData.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        for (Object s : rowData.keySet()) {
                                            values.put(s.toString().trim(), rowData.get(s) == null ? "" : rowData.get(s).toString().trim());
                                        }
                                        // In edit mode the row matching the edited ID in the
                                        // current company is updated. In create mode the row is
                                        // inserted as returned.
                                        if (UPID != 0) {
                                            db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                                        } else {
                                            db.insert("PartyMaster", null, values);
                                        }
                                        // When admin SMS is on, an SMS compose screen opens for
                                        // each stored row, prefilled with the admin number and a
                                        // summary. The message is built inside a try, so a row
                                        // missing any of Party, Address, Address2, Address3 or Mob
                                        // skips the SMS without stopping the save.
                                        if (dbUtils.isAdminSms()) {
                                            try {
                                                PartyName = (rowData.get("Party").toString().trim());
                                                Address = (rowData.get("Address").toString().trim());
                                                // Optional parts get a leading comma only when
                                                // nonblank. With Party "ABC", Address "Main St",
                                                // Address2 "", Address3 "Block B" and Mob
                                                // "9876543210", msg becomes "ABC,Main St,Block
                                                // B,Mob:9876543210".
                                                Address2 = ((rowData.get("Address2").toString().trim().length() > 0) ? "," + rowData.get("Address2").toString().trim() : "");
                                                Address2 = (Address2 + ((rowData.get("Address3").toString().trim().length() > 0) ? "," + rowData.get("Address3").toString().trim() : ""));
                                                Mob = ((rowData.get("Mob").toString().trim().length() > 0) ? ",Mob:" + rowData.get("Mob").toString().trim() : "");
                                                String msg = PartyName + "," + Address + Address2 + Mob;
                                                String Date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a")
                                                        .format(Calendar.getInstance().getTime());
                                                String CompanyName = dbUtils.getCompanyName();
                                                // The lederCreate string resource is formatted with
                                                // four arguments in order: company name, the
                                                // summary, the current time as dd-MM-yyyy HH:mm:ss
                                                // a, and the SMS signature.
                                                msg = getString(R.string.lederCreate, CompanyName, msg, Date, dbUtils.getSmsSignature());
                                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                                smsIntent.setData(Uri.parse("sms:"));
                                                smsIntent.putExtra("address", dbUtils.getAdminMobile());
                                                smsIntent.putExtra("sms_body", msg);
                                                // ACTION_VIEW on an "sms:" URI opens the messaging
                                                // app with address and body filled in; the user
                                                // still has to send the message.
                                                startActivity(smsIntent);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            }
                            // Only OrderNo is written from these rows, and ID selects the target
                            // row. This update matches on both ID and CompanyId. A row with
                            // no "ID" key leaves SPID at 0, so the update matches ID 0.
                            if (MsgList != null && MsgList.size() > 0) {
                                for (int i = 0; i < MsgList.size(); i++) {
                                    LinkedTreeMap rowData = (LinkedTreeMap) MsgList.get(i);
                                    if (rowData != null && rowData.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        int SPID = 0;
                                        for (Object s : rowData.keySet()) {
                                            switch (s.toString()) {
                                                case "ID":
                                                    SPID = dbUtils.getIntFromExpression(rowData.get(s).toString().trim());
                                                    break;
                                                case "OrderNo":
                                                    values.put(s.toString().trim(), (rowData.get(s) == null ? "" : rowData.get(s).toString().trim()));
                                                    break;
                                            }
                                        }
                                        db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(SPID), dbUtils.getCompanyId()});
                                    }
                                }
                            }
                            // On success the server message is shown, the dialog is hidden and the
                            // form closes.
                            Utils.showToast(response.body().d.Message, 1);
                            hideProgressDialog();
                            finish();
                        } else {
                            Utils.showToast(response.body().d.Message, 1);
                            hideProgressDialog();
                        }
                    } else {
                        // An HTTP error shows the status message from Retrofit's response.
                        Utils.showToast(response.message(), 1);
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showNetworkErrorToast();
                    hideProgressDialog();
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }

    /**
     * Applies the same validation and ledger-group rules as saveNewParty. When a photo is pending
     * and the network is up, it sends everything as one multipart request with the compressed
     * image attached. The JSON branch runs only when imageFile is null and the network is up; with
     * a photo but no network, the no-network toast shows.
     */
    private void saveNewPartyWithAttach() {
        String ledgerGroup = selectedLedgerParent;
        if (permissions.LG == 1) {
            if ((ledgerGroup.equals("")) || (ledgerGroup.trim().length() <= 0)) {
                Toast.makeText(this, "Please Select Ledger Group", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            ledgerGroup = "";
        }
        if (imageFile != null && Utils.isNetworkAvailable()) {
            showProgressDialog();
            // Compression happens on the calling thread before the upload. The field is
            // reassigned, so later reads, including the file name sent, refer to the compressed
            // file.
            imageFile = CompressFile.getCompressedImageFile(imageFile, this);
            // The image is sent as a form part named "attachment", carrying the file's own name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
            MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("attachment", imageFile.getName(), requestBody);
            String Tag = "";
            // Arguments are positional, so their order must match the parameter order of
            // apiCreateNewPartyWithAttachmentNew. The leading values follow the JSON keys of
            // saveNewParty, with "All" mapped to "Sundry Debtors" inline. They are followed by
            // "Yes", the file name, an empty tag, "image/jpg" and the file part.
            MRApplication.api.apiCreateNewPartyWithAttachmentNew(
                    dbUtils.getCustomerUrl(),
                    "Android_MPOS_CreateNewParty3",
                    dbUtils.getCustomerId(),
                    dbUtils.getCompanyId(),
                    dbUtils.getAppUser(),
                    edtParty.getText().toString().trim(),
                    edtAddress.getText().toString().trim(),
                    edtAddress2.getText().toString().trim(),
                    edtAddress3.getText().toString().trim(),
                    edtMobile.getText().toString().trim(),
                    edtPhone.getText().toString().trim(),
                    edtEmail.getText().toString().trim(),
                    edtGSTIN.getText().toString().trim(),
                    txtState.getText().toString().trim(),
                    dbUtils.getStateCode(selectedState),
                    "0.0",
                    (ledgerGroup.equals("All")) ? "Sundry Debtors" : ledgerGroup,
                    selectPriceList,
                    selectedcType,
                    String.valueOf(Utils.getApplicationFeatures().LFltr),
                    (latitude != 0) ? "Yes" : "No",
                    String.valueOf(latitude),
                    String.valueOf(longitude),
                    String.valueOf(accuracy), "Yes",
                    String.valueOf(SelectedOrderNo),
                    txtCountry.getText().toString().trim(),
                    edtPinCode.getText().toString().trim(), String.valueOf(UPID),
                    "Yes",
                    imageFile.getName(),
                    Tag,
                    "image/jpg",
                    fileToUpload).enqueue(new Callback<APIResponseAttach>() {
                @Override
                public void onResponse(Call<APIResponseAttach> call, Response<APIResponseAttach> response) {
                    // The whole handler sits in one try. Any exception while storing rows or
                    // building the SMS is logged under "DA Attachment :" and the dialog is hidden;
                    // finish is then not reached.
                    try {
                        if ((response != null) && response.isSuccessful()) {
                            // This response type carries the success flag, DATA and Message
                            // directly, without the d wrapper that APIResponse uses.
                            if (response.body().isSuccess()) {
                                ArrayList<Object> DATANew = response.body().DATA.get(0);
                                ArrayList<Object> MsgList = response.body().DATA.get(1);
                                if (DATANew != null && DATANew.size() > 0) {
                                    for (int i = 0; i < DATANew.size(); i++) {
                                        LinkedTreeMap rowData = (LinkedTreeMap) DATANew.get(i);
                                        if (rowData != null && rowData.size() > 0) {
                                            ContentValues values = new ContentValues();
                                            for (Object s : rowData.keySet()) {
                                                values.put(s.toString().trim(), rowData.get(s) == null ? "" : rowData.get(s).toString().trim());
                                            }
                                            // The same insert-or-update rule on PartyMaster
                                            // applies as in saveNewParty.
                                            if (UPID != 0)
                                                db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                                            else
                                                db.insert("PartyMaster", null, values);

                                            if (dbUtils.isAdminSms()) {
                                                // Reads the values just stored, so null server
                                                // values appear here as "". There is no inner try
                                                // around this block; a failure goes to the outer
                                                // catch.
                                                String PartyName = values.getAsString("Party");
                                                String Address = values.getAsString("Address");
                                                String Address2 = ((values.getAsString("Address2").length() > 0) ? "," + values.getAsString("Address2") : "");
                                                Address2 = (Address2 + ((values.getAsString("Address3").length() > 0) ? "," + values.getAsString("Address3") : ""));
                                                String Mob = ((values.getAsString("Mob").length() > 0) ? ",Mob:" + values.getAsString("Mob") : "");
                                                String msg = PartyName + "," + Address + Address2 + Mob;
                                                String Date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a")
                                                        .format(Calendar.getInstance().getTime());
                                                msg = getString(R.string.lederCreate, dbUtils.getCompanyName(), msg, Date, dbUtils.getSmsSignature());
                                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                                smsIntent.setData(Uri.parse("sms:"));
                                                smsIntent.putExtra("address", dbUtils.getAdminMobile());
                                                smsIntent.putExtra("sms_body", msg);
                                                startActivity(smsIntent);
                                            }
                                        }
                                    }
                                }
                                // The same ID-and-OrderNo update as in saveNewParty: only OrderNo
                                // is written, and the row is chosen by ID and company.
                                if (MsgList != null && MsgList.size() > 0) {
                                    for (int i = 0; i < MsgList.size(); i++) {
                                        LinkedTreeMap rowData = (LinkedTreeMap) MsgList.get(i);
                                        if (rowData != null && rowData.size() > 0) {
                                            ContentValues values = new ContentValues();
                                            int SPID = 0;
                                            for (Object s : rowData.keySet()) {
                                                switch (s.toString()) {
                                                    case "ID":
                                                        SPID = dbUtils.getIntFromExpression(rowData.get(s).toString().trim());
                                                        break;
                                                    case "OrderNo":
                                                        values.put(s.toString().trim(), (rowData.get(s) == null ? "" : rowData.get(s).toString().trim()));
                                                        break;
                                                }
                                            }
                                            db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(SPID), dbUtils.getCompanyId()});
                                        }
                                    }
                                }
                                // A fixed text is shown here rather than the server's Message.
                                Utils.showToast("Party Created Successfully Saved", 1);
                                finish();
                            } else {
                                Utils.showToast(response.body().Message, 1);
                                hideProgressDialog();
                            }
                        }
                        // Runs after every branch that does not throw, including after finish on
                        // success. It also runs after an unsuccessful HTTP response, which shows
                        // no toast on this path.
                        hideProgressDialog();
                    } catch (Exception ex) {
                        Log.e("DA Attachment :", ex.toString());
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponseAttach> call, Throwable t) {
                    // A transport failure only hides the dialog, without a toast.
                    hideProgressDialog();
                }
            });
            // With the photo sent, the JSON request below must not create the party a second time.
        } else if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            // The fields are gathered and trimmed as in saveNewParty, and "All" is again mapped to
            // "Sundry Debtors".
            String type = "Android_MPOS_CreateNewParty3";
            String companyId = dbUtils.getCustomerId();
            String CompanyID = dbUtils.getCompanyId();
            String userId = dbUtils.getAppUser();
            String LedgerName = edtParty.getText().toString().trim();
            String Address = edtAddress.getText().toString().trim();
            String Address2 = edtAddress2.getText().toString().trim();
            String Address3 = edtAddress3.getText().toString().trim();
            String Mob = edtMobile.getText().toString().trim();
            String Phone = edtPhone.getText().toString().trim();
            String Email = edtEmail.getText().toString().trim();
            String GSTIN = edtGSTIN.getText().toString().trim();
            String State = txtState.getText().toString().trim();
            String StateCode = dbUtils.getStateCode(selectedState);
            String Outstand = "0.00";
            if (ledgerGroup.equals("All")) {
                ledgerGroup = "Sundry Debtors";
            }
            String Parent = ledgerGroup;
            String PriceList = selectPriceList;
            String TaxType = selectedcType;
            String filterPermission = String.valueOf(Utils.getApplicationFeatures().LFltr);

            String hasLocation = (latitude != 0) ? "Yes" : "No";
            String lat = String.valueOf(latitude);
            String lon = String.valueOf(longitude);
            String ax = String.valueOf(accuracy);
            String hasUpdation = "Yes";
            String SelectedOrderNo = String.valueOf(this.SelectedOrderNo);
            String Country = txtCountry.getText().toString().trim();
            APIRequest jsonObject = new APIRequest("");
            jsonObject.put("type", type);
            jsonObject.put("customerId", companyId);
            jsonObject.put("companyId", CompanyID);
            jsonObject.put("userId", userId);
            jsonObject.put("LedgerName", LedgerName);
            jsonObject.put("Address", Address);
            jsonObject.put("Address2", Address2);
            jsonObject.put("Address3", Address3);
            jsonObject.put("Mobile", Mob);
            jsonObject.put("Phone", Phone);
            jsonObject.put("Email", Email);
            jsonObject.put("GSTIN", GSTIN);
            jsonObject.put("State", State);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("Outstand", Outstand);
            jsonObject.put("Parent", Parent);
            jsonObject.put("PriceList", PriceList);
            jsonObject.put("TaxType", TaxType);
            jsonObject.put("filterPermission", filterPermission);
            jsonObject.put("hasLocation", hasLocation);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
            jsonObject.put("accuracy", ax);
            jsonObject.put("hasUpdation", hasUpdation);
            jsonObject.put("OrderNo", SelectedOrderNo);
            jsonObject.put("Country", Country);
            jsonObject.put("UPID", String.valueOf(UPID));

            // The reply is handled as in saveNewParty, except that the SMS text is read from the
            // stored values without an inner try.
            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), jsonObject).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            ArrayList<Object> DATANew = response.body().d.DATA.get(0);
                            ArrayList<Object> MsgList = response.body().d.DATA.get(1);
                            if (DATANew != null && DATANew.size() > 0) {

                                for (int i = 0; i < DATANew.size(); i++) {
                                    LinkedTreeMap rowData = (LinkedTreeMap) DATANew.get(i);
                                    if (rowData != null && rowData.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        for (Object s : rowData.keySet()) {
                                            values.put(s.toString().trim(), rowData.get(s) == null ? "" : rowData.get(s).toString().trim());
                                        }
                                        if (UPID != 0)
                                            db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                                        else
                                            db.insert("PartyMaster", null, values);
                                        if (dbUtils.isAdminSms()) {
                                            String PartyName = values.getAsString("Party");
                                            String Address = values.getAsString("Address");
                                            String Address2 = ((values.getAsString("Address2").length() > 0) ? "," + values.getAsString("Address2") : "");
                                            Address2 = (Address2 + ((values.getAsString("Address3").length() > 0) ? "," + values.getAsString("Address3") : ""));
                                            String Mob = ((values.getAsString("Mob").length() > 0) ? ",Mob:" + values.getAsString("Mob") : "");
                                            String msg = PartyName + "," + Address + Address2 + Mob;
                                            String Date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a")
                                                    .format(Calendar.getInstance().getTime());
                                            msg = getString(R.string.lederCreate, dbUtils.getCompanyName(), msg, Date, dbUtils.getSmsSignature());
                                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                            smsIntent.setData(Uri.parse("sms:"));
                                            smsIntent.putExtra("address", dbUtils.getAdminMobile());
                                            smsIntent.putExtra("sms_body", msg);
                                            startActivity(smsIntent);
                                        }
                                    }
                                }
                            }

                            if (MsgList != null && MsgList.size() > 0) {
                                for (int i = 0; i < MsgList.size(); i++) {
                                    LinkedTreeMap rowData = (LinkedTreeMap) MsgList.get(i);
                                    if (rowData != null && rowData.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        int SPID = 0;
                                        for (Object s : rowData.keySet()) {
                                            switch (s.toString()) {
                                                case "ID":
                                                    SPID = dbUtils.getIntFromExpression(rowData.get(s).toString().trim());
                                                    break;
                                                case "OrderNo":
                                                    values.put(s.toString().trim(), (rowData.get(s) == null ? "" : rowData.get(s).toString().trim()));
                                                    break;
                                            }
                                        }
                                        db.update("PartyMaster", values, "ID=? and CompanyId=?", new String[]{String.valueOf(SPID), dbUtils.getCompanyId()});
                                    }
                                }
                            }
                            Utils.showToast(response.body().d.Message, 1);
                            hideProgressDialog();
                            finish();
                        } else {
                            Utils.showToast(response.body().d.Message, 1);
                            hideProgressDialog();
                        }
                    } else {
                        Utils.showToast(response.message(), 1);
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showNetworkErrorToast();
                    hideProgressDialog();
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }

    /**
     * Fills the form from the PartyMaster row whose ID is UPID in the current company. It is
     * called from onCreate after the defaults are set, so the values found here overwrite them.
     * When no row matches, the form keeps the defaults.
     */
    @SuppressLint("Range")
    private void setLedgerDetails() {
        // The company id is bound twice, once for the outstanding subquery and once for the outer
        // filter. The LEFT JOIN adds each party's summed BillWiseOutstanding amount, skipping
        // PartyID 0, and leaves it null for parties with no bills. The address fields, hasImage
        // and PINCode are wrapped in ifnull.
        Cursor cursor = db.rawQuery("SELECT ID as _id,ID,pm.Party,ifnull(Address,'') as Address," +
                "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                "Mob,Phone,bwo.OutStand,hasLocation,latitude,longitude," +
                "accuracy,State,StateCode,parent,PriceList,TaxType,Email,GSTIN,ifnull(hasImage,'No'),Country,ifnull(PINCode,'') as PINCode FROM PartyMaster pm LEFT JOIN (SELECT CompanyId,PartyID,SUM(AMOUNT) OutStand " +
                "FROM BillWiseOutstanding WHERE CompanyId=? and not PartyID=0 GROUP BY CompanyId,PartyID) bwo on pm.ID=bwo.PartyID " +
                " WHERE pm.CompanyID=? AND pm.ID=?  ", new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId(), String.valueOf(UPID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                // Columns are read by position, from 2 for Party up to 21 for Country, so the
                // SELECT list and these indices must change together. Only PINCode is looked up by
                // name.
                edtParty.setText(cursor.getString(2).trim());
                edtAddress.setText(cursor.getString(3).trim());
                edtAddress2.setText(cursor.getString(4).trim());
                edtAddress3.setText(cursor.getString(5).trim());
                edtMobile.setText(cursor.getString(6).trim());
                edtPinCode.setText(cursor.getString(cursor.getColumnIndexOrThrow("PINCode")).trim());
                edtPhone.setText(cursor.getString(7).trim());
                edtEmail.setText(cursor.getString(18).trim());
                edtGSTIN.setText(cursor.getString(19).trim());
                selectedState = cursor.getString(13).trim();
                txtState.setText(selectedState);
                // A blank stored country keeps the default country and its id set in onCreate.
                if (cursor.getString(21).trim().length() > 0) {
                    selectedCountry = cursor.getString(21).trim();
                    selectedCountryId = dbUtils.getCountryId(selectedCountry);
                    txtCountry.setText(selectedCountry);
                }
                // The state id is resolved against whichever country id is now set, stored or
                // default.
                selectedStateId = dbUtils.getStateId(selectedState, selectedCountryId);
                selectPriceList = cursor.getString(16).trim();
                etPriceList.setText(selectPriceList);

                // A stored tax type not in ctype puts the spinner on "Regular" through
                // getposition.
                selectedcType = cursor.getString(17).trim();
                int position = getposition(selectedcType);
                spinnerType.setSelection(position);

                // Read without trim, unlike the other columns.
                selectedLedgerParent = cursor.getString(15);
                etLedgerGroup.setText(selectedLedgerParent);
                // In edit mode the photo section is hidden, overriding the visibility set from
                // userMenuSettings.CI earlier in onCreate.
                CustomerImageView.setVisibility(View.GONE);
            }
            cursor.close();
        }
    }

    /**
     * Order matters here. db and dbUtils must be assigned before the defaults are read, and UPID
     * must be read before the edit-mode checks. setLedgerDetails runs after the defaults so that
     * stored values replace them, and the listeners are attached last, after the form is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_party);
        MRApplication.locationController.findCurrentLocation();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        edtParty = findViewById(R.id.edtParty);
        edtAddress = findViewById(R.id.edtAddress);
        edtAddress2 = findViewById(R.id.edtAddress2);
        edtAddress3 = findViewById(R.id.edtAddress3);
        edtMobile = findViewById(R.id.edtMobile);
        edtPhone = findViewById(R.id.edtPhone);
        edtEmail = findViewById(R.id.edtEmail);
        edtGSTIN = findViewById(R.id.edtGSTIN);
        edtCreditLimit = findViewById(R.id.edtCreditLimit);
        etPriceList = findViewById(R.id.etPriceList);
        etLedgerGroup = findViewById(R.id.etLedgerGroup);
        btnSave = findViewById(R.id.btnSave);
        txtCountry = findViewById(R.id.txtCountry);
        txtState = findViewById(R.id.txtState);
        spinnerType = findViewById(R.id.spinnCustomerType);
        btnLocation = findViewById(R.id.btnLocation);
        btnOrderNo = findViewById(R.id.btnOrderNo);
        tvTaxNoDetails = findViewById(R.id.tvTaxNoDetails);
        CustomerImageView = findViewById(R.id.CustomerImageView);
        btnImage = findViewById(R.id.btnImage);
        ivCImage = findViewById(R.id.ivCImage);
        edtPinCode = findViewById(R.id.edtPinCode);
        ledgerGroupField = findViewById(R.id.ledgerGroupField);
        formFieldView = findViewById(R.id.formFieldView);
        FieldPriceList = findViewById(R.id.FieldPriceList);
        btnOrderNo.setVisibility(View.INVISIBLE);
        // gstTax 0 labels the tax field "TRN No" and 1 labels it "GSTRN"; any other value blanks
        // both label and hint. Separately, a value of 1000 hides the field below.
        switch (permissions.gstTax) {
            case 0:
                tvTaxNoDetails.setText("TRN No");
                edtGSTIN.setHint("TRN No");
                break;
            case 1:
                tvTaxNoDetails.setText("GSTRN");
                edtGSTIN.setHint("GSTRN");
                break;
            default:
                tvTaxNoDetails.setText("");
                edtGSTIN.setHint("");
                break;
        }
        // A missing "LID" extra gives 0, which means create mode.
        UPID = getIntent().getIntExtra("LID", 0);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_textvieww, ctype);
        spinnerType.setAdapter(arrayAdapter);
        // Defaults for a new party: the first tax type, the country and state names from dbUtils
        // with their ids, no price list and order number 0.
        selectedcType = "Regular";
        spinnerType.setSelection(0);
        selectedCountry = dbUtils.getCountryName();
        selectedCountryId = dbUtils.getCountryId(selectedCountry);
        selectedState = dbUtils.getStateName();
        selectedStateId = dbUtils.getStateId(selectedState, selectedCountryId);
        txtCountry.setText(selectedCountry);
        txtState.setText(selectedState);
        selectPriceList = "";
        SelectedOrderNo = 0;
        etPriceList.setText("");
        if (permissions.gstTax != 1000) {
            edtGSTIN.setVisibility(View.VISIBLE);
        } else {
            edtGSTIN.setVisibility(View.GONE);
        }
        // When permissions.LG is 0, the ledger group field is hidden. Otherwise it is shown and
        // prefilled from dbUtils.getLedgerGroupName.
        if (permissions.LG == 0) {
            ledgerGroupField.setVisibility(View.GONE);
        } else {
            ledgerGroupField.setVisibility(View.VISIBLE);
            selectedLedgerParent = dbUtils.getLedgerGroupName();
            etLedgerGroup.setText(selectedLedgerParent);
        }
        if (userMenuSettings.CI == 1) {
            CustomerImageView.setVisibility(View.VISIBLE);
        } else {
            CustomerImageView.setVisibility(View.GONE);
        }
        // When userMenuSettings.ELB is 1 and a party is being edited, the form field group, the
        // price list, the ledger group and the location button are disabled.
        if (userMenuSettings.ELB == 1 && UPID != 0) {
            setViewAndChildrenEnabled(formFieldView, false);
            setViewAndChildrenEnabled(FieldPriceList, false);
            setViewAndChildrenEnabled(ledgerGroupField, false);
            btnLocation.setEnabled(false);
        }
        if (UPID != 0) {
            setLedgerDetails();
        }
        txtState.setOnClickListener(this);
        txtCountry.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        spinnerType.setOnItemSelectedListener(this);
        btnLocation.setOnClickListener(this);
        etPriceList.setOnClickListener(this);
        etLedgerGroup.setOnClickListener(this);
        btnOrderNo.setOnClickListener(this);
        btnImage.setOnClickListener(this);
    }

    /**
     * Recursively enables or disables a view and, if it is a ViewGroup, every descendant, depth
     * first. Disabling only the parent would leave its children clickable.
     */
    private static void setViewAndChildrenEnabled(
            View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup vg) {
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                setViewAndChildrenEnabled(vg.getChildAt(idx), enabled);
            }
        }

    }

    /**
     * Dispatches by comparing the clicked view with the stored fields. Picker views launch another
     * screen and return. Save validates in the order name, address, mobile, country, state, PIN
     * code, and stops at the first failure with a message.
     */
    @Override
    public void onClick(View view) {
        if (view == txtCountry) {
            Intent i = new Intent(this, SelectFieldsActivity.class);
            i.putExtra("FILTER", "COUNTRY");
            activityforResult.launch(i);
            return;
        } else if (view == txtState) {
            // The state picker needs the country id, passed as "COUNTRYID"; without a country only
            // a toast appears.
            if (selectedCountryId != 0) {
                Intent i = new Intent(this, SelectFieldsActivity.class);
                i.putExtra("FILTER", "STATE");
                i.putExtra("COUNTRYID", selectedCountryId);
                activityforResult.launch(i);
            } else
                Utils.showToast("Select Country", 1);
            return;
        } else if (view == btnSave) {
            // matches("") tests for an exactly empty field.
            if (edtParty.getText().toString().matches("")) {
                Toast.makeText(this, "Please Enter Party Name", Toast.LENGTH_SHORT).show();
                edtParty.requestFocus();
                return;
            }
            if (edtAddress.getText().toString().matches("")) {
                Toast.makeText(this, "Please Enter Address", Toast.LENGTH_SHORT).show();
                edtAddress.requestFocus();
                return;
            }
            // Only length is checked: the mobile number must be at least 10 characters after
            // trimming, so "98765" is rejected.
            if ((edtMobile.getText().toString().matches("")) || (edtMobile.getText().toString().trim().length() < 10)) {
                Toast.makeText(this, "Please Valid Mobile No", Toast.LENGTH_SHORT).show();
                edtMobile.requestFocus();
                return;
            }
            if (selectedCountryId == 0) {
                Utils.showToast("Please select COUNTRY", 1);
                return;
            }
            // State is required only for countries that dbUtils.hasStates reports.
            if (selectedStateId == 0 && dbUtils.hasStates(selectedCountryId)) {
                Utils.showToast("Please select STATE", 1);
                return;
            }
            // With permissions.IEI set to 1, the PIN code becomes mandatory.
            if (permissions.IEI == 1) {
                if (edtPinCode.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter pincode", Toast.LENGTH_SHORT).show();
                    edtPinCode.requestFocus();
                    return;
                }
            }
            // A pending photo selects the multipart save; otherwise the plain JSON save runs.
            if (imageFile != null) {
                saveNewPartyWithAttach();
            } else
                saveNewParty();

        } else if (view == btnLocation) {
            // The current coordinates are passed in so the picker can start from them, with "FROM"
            // set to "PICK".
            Intent intent = new Intent(this, LedgerLocationPickerActivity.class);
            intent.putExtra("FROM", "PICK");
            intent.putExtra("LATITUDE", latitude);
            intent.putExtra("LONGITUDE", longitude);
            intent.putExtra("ACCURACY", accuracy);
            responseLocation.launch(intent);
            return;
        } else if (view == etLedgerGroup) {
            Intent intent = new Intent(this, LedgerParentActivity.class);
            activityforResultLedgerParent.launch(intent);
            return;
        } else if (view == etPriceList) {
            // In edit mode the price list can change only if userMenuSettings.UPR is 1. In create
            // mode, UPR 0 or 1 both allow it. For example, UPR 0 while editing shows the "could
            // not change" toast.
            if ((userMenuSettings.UPR == 1) || (UPID == 0 && (userMenuSettings.UPR == 0))) {
                Intent intent = new Intent(this, SelectFieldsActivity.class);
                intent.putExtra("FILTER", "PRICELIST");
                activityforResult.launch(intent);
            } else
                Utils.showToast("PriceList could not change", 1);
            return;
        } else if (view == btnOrderNo) {
            // The current order number is passed as "ORDERNO", and "FILTER" is set to
            // "LEDGERORDER" so the shared launcher routes the result back.
            Intent intent = new Intent(this, LedgerOrderNoActivity.class);
            intent.putExtra("FILTER", "LEDGERORDER");
            intent.putExtra("ORDERNO", SelectedOrderNo);
            activityforResult.launch(intent);
        } else if (view == btnImage) {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Sends a text directly through SmsManager with no compose screen, which needs the SEND_SMS
     * permission. No sent or delivery intents are given, so "Message Sent" only means the call did
     * not throw. Any exception shows its message instead.
     */
    public void sendSMS(String number, String msg) {
        try {
            SmsManager smgr = SmsManager.getDefault();
            smgr.sendTextMessage(number, null, msg, null, null);
            Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The tax type is taken from the text of the chosen spinner row, so it matches a ctype entry.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnCustomerType:
                selectedcType = ((TextView) view).getText().toString().trim();
                break;
        }
    }

    /**
     * With nothing selected, the spinner is put back on "Regular" at index 0.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spinnCustomerType:
                spinnerType.setSelection(0);
                break;
        }
    }
}
