/*
 * Runs a server-approved database import. On open it asks the server for an import request and
 * keeps the returned request ID, which enables the verification field and the save button. Saving
 * sends that ID with the typed code, and only a successful reply opens the system file chooser.
 * The chosen file's content URI goes to the database import routine, and then the process exits.
 * requestID is the shared state: it is set by the request callbacks, read by updateScreen and
 * onClick, and reset to 0 when the request call fails.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velletec.pos.sale.DBExportImport;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImportRequestActivity extends BaseActivity implements View.OnClickListener {

    private EditText etVerification;
    private View btnSave, btnresend, btnCancel;
    private int requestID;
    /**
     * Registered in the constructor because the Activity Result API needs registration before the
     * activity reaches STARTED; results come back to the lambda below.
     */
    private ActivityResultLauncher<Intent> filePickerLauncher;
    public ImportRequestActivity() {
        // Register the launcher and handle the result
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The callback runs the import only on RESULT_OK with a non-null intent and a
                    // non-null data URI. A cancelled or empty pick is ignored without a message.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri contentUri = data.getData();
                            if (contentUri != null) {
                                handleFileSelection(contentUri);
                            }
                        }
                    }
                }
        );
    }
    /**
     * For a content URI, the name is the DISPLAY_NAME column of the first row from the content
     * resolver. When that gives nothing, the name is the part of the URI path after the last '/'.
     * For example, "/docs/backup.db" yields "backup.db", and a path with no '/' is returned whole.
     */
    private String getFileName(Uri uri) {
        String fileName = null;

        // Check URI scheme
        if (uri.getScheme().equals("content")) {
            // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws because
            // the provider has no display-name column.
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    fileName = cursor.getString(columnIndex);
                }
            }
        }

        // Fallback if URI doesn't have a display name
        if (fileName == null) {
            fileName = uri.getPath();
            int cutAt = fileName.lastIndexOf('/');
            if (cutAt != -1) {
                fileName = fileName.substring(cutAt + 1);
            }
        }

        return fileName;
    }
    /**
     * The toast shows the raw URI path, not the resolved display name. System.exit(0) runs as soon
     * as the import call returns, so nothing in this activity executes after it.
     */
    private void handleFileSelection(Uri contentUri) {
        // Handle the selected file (e.g., display its name or process it)
        getFileName(contentUri);
        Utils.showToast("Selected file: " + contentUri.getPath(),Toast.LENGTH_LONG);
        DBExportImport.ImportDatabse(this,contentUri);
        System.exit(0);
    }
    private void openFilePicker() {
        // Create an intent to open/select a file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");  // You can specify the type of file you want to select (e.g., "image/*" for images)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Launch the file picker
        filePickerLauncher.launch(Intent.createChooser(intent, "Select a file"));
    }
    /**
     * Sends the stored requestID and the trimmed code for verification. A successful reply opens
     * the file picker. In every outcome the progress dialog shown first is hidden again in
     * whichever callback runs.
     */
    private void requestApprovalForImportDB() {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest requestModel = new APIRequest("");
            requestModel.put("type", "Android_Activation_ImportDBRequestVerification");
            requestModel.put("customerId", String.valueOf(dbUtils.getRegistrationId()));
            requestModel.put("RequestId", String.valueOf(requestID));
            requestModel.put("VerificationCode", etVerification.getText().toString().trim());
            // Both server calls use the same common endpoint at dbUtils.getAppUrl(); the "type"
            // field tells them apart.
            Call<APIResponse> checkDbAction = MRApplication.api.apiCommonRequest(dbUtils.getAppUrl(),requestModel);
            checkDbAction.enqueue(new Callback<APIResponse>() {
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    // Handle failure (Network Error)
                    Utils.showNetworkErrorToast();
                    hideProgressDialog();
                }
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    // Handle the response on success
                    if (response.isSuccessful() && response.body().d.isSuccess()) {
                        openFilePicker();

                    }
                    // The server's message is shown whether or not verification passed, so a
                    // rejected code still shows the server's explanation.
                    hideProgressDialog();
                    if (response.body() != null) {
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                    } else {
                        Utils.showNetworkErrorToast();
                    }
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }
    /**
     * Asks the server to open an import request for this customer and app user, with an empty
     * reason. It runs on screen start and again on each resend.
     */
    private void requestForImportDB() {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest requestModel = new APIRequest("");
            requestModel.put("type", "Android_Activation_ImportDBRequest");
            requestModel.put("customerId", String.valueOf(dbUtils.getRegistrationId()));
            requestModel.put("UserId", dbUtils.getAppUser());
            requestModel.put("Reason", "");
            Call<APIResponse> checkDbAction = MRApplication.api.apiCommonRequest(dbUtils.getAppUrl(),requestModel);
            checkDbAction.enqueue(new Callback<APIResponse>() {
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    // Handle failure (Network Error)
                    Utils.showNetworkErrorToast();
                    // A network failure drops any earlier ID, so updateScreen disables code entry
                    // until a new request succeeds.
                    requestID = 0;
                    updateScreen();
                    hideProgressDialog();
                }
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    // Handle the response on success
                    if (response.isSuccessful() && response.body().d.isSuccess()) {
                        // A successful but unrejected response that is not a success leaves
                        // requestID unchanged. A returned ID above 0 enables the inputs, and 0 or
                        // below keeps them disabled.
                        requestID = response.body().d.ID;
                        updateScreen();
                    }
                    hideProgressDialog();
                    if (response.body() != null) {
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                    } else {
                        Utils.showNetworkErrorToast();
                    }
                }
            });
        } else {
            Utils.showNoNetworkToast();
        }
    }
    /**
     * Always clears the code field, so a resend wipes any code already typed. The enabled state
     * follows requestID: for example 57 enables both views, and 0 disables them.
     */
    private void updateScreen() {
        etVerification.setText("");
        if (requestID > 0) {
            etVerification.setEnabled(true);
            btnSave.setEnabled(true);
        } else {
            etVerification.setEnabled(false);
            btnSave.setEnabled(false);
        }
    }
    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            // An empty code is blocked only while a request ID exists; the save button is disabled
            // otherwise.
            if (requestID > 0 && etVerification.getText().toString().trim().isEmpty()) {
                etVerification.setError("Enter verification code");
                return;
            }
            requestApprovalForImportDB();
        } else if (view == btnCancel) {
            finish();
        } else if (view == btnresend) {
            // A resend asks for a fresh request and replaces requestID with the new ID.
            requestForImportDB();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_import_request);
        // With edge-to-edge on, the root view is padded by the system-bar insets so content is not
        // drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        // Starting at 0 and calling updateScreen before the request keeps the inputs disabled
        // until the server returns an ID.
        requestID = 0;
        btnSave = findViewById(R.id.prdlistSave);
        btnresend = findViewById(R.id.conversionForm);
        btnCancel = findViewById(R.id.btnCancle);
        etVerification = findViewById(R.id.reqConvref);

        updateScreen();
        requestForImportDB();
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnresend.setOnClickListener(this);

    }
}
