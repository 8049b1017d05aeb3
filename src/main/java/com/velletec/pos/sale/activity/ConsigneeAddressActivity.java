/*
 * Edits one consignee address and hands it back to the activity that started it. An incoming DATA
 * record, or a new one, may prefill the form. Three pickers fill parts of it: one for country, one
 * for state and one for a whole saved consignee. They all share a single result launcher and are
 * told apart by the FILTER extra that comes back. Country and state are held twice, as a display
 * name and a database id. The ids exist only in this screen, where they gate the state picker and
 * the state check on save. Save and Clear both write into the same record and finish with
 * RESULT_OK under DATA_CONSIGNEE.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectConsigneeDetailsActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.helper.Utils;

import java.util.Objects;

public class ConsigneeAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; its gstTax value sets the GSTIN label and whether a stored GSTIN is
     * shown.
     */
    private ApplicationPermissions permissions;
    private EditText edtName, edtAddress, edtAddress2, edtAddress3, edtCity, edtPinCode, edtPhone, edtEmail;
    private EditText txtCountry, txtState;
    private View btnSave,btnClear,btnAddConsignee;
    private View GSTINField;
    private TextView lblGSTIN;
    private EditText edtGSTIN;
    /**
     * Never null after onCreate, so save and clear can always write into it; a consignee picked
     * later replaces it.
     */
    private LedgerConsigneeAddressData consigneeData;
    private String selectedCountry = "";
    private String selectedState = "";
    /**
     * An id of 0 means nothing is selected; the state picker and the save-time state check both
     * key off selectedCountryId.
     */
    private int selectedCountryId = 0;
    private int selectedStateId = 0;
    /**
     * Taken from the LID extra with a default of 0 and only forwarded to the consignee picker.
     */
    private int LID = 0;

    @SuppressLint({"SetTextI18n", "MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignee_address);

        // Pads the root layout by the system bar insets so the form is not drawn under the status
        // or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();

        Objects.requireNonNull(getSupportActionBar()).setTitle("Consignee Address");
        edtName = findViewById(R.id.edtName);
        edtAddress = findViewById(R.id.edtAddress);
        edtAddress2 = findViewById(R.id.edtAddress2);
        edtAddress3 = findViewById(R.id.edtAddress3);
        edtCity = findViewById(R.id.edtCity);
        edtPinCode = findViewById(R.id.edtPinCode);
        txtCountry = findViewById(R.id.txtCountry);
        txtState = findViewById(R.id.txtState);
        edtPhone = findViewById(R.id.edtPhone);
        edtEmail = findViewById(R.id.edtEmail);

        btnSave = findViewById(R.id.btnSave);
        btnClear = findViewById(R.id.btnClear);
        btnAddConsignee = findViewById(R.id.btnAddConsignee);
        GSTINField = findViewById(R.id.GSTINField);
        lblGSTIN = findViewById(R.id.lblGSTIN);
        edtGSTIN = findViewById(R.id.edtGSTIN);

        // gstTax 0 labels the tax field "TRN No", 1 labels it "GSTRN", and any other value leaves
        // both label and hint blank.
        switch (permissions.gstTax) {
            case 0: {
                lblGSTIN.setText("TRN No");
                edtGSTIN.setHint("TRN No");
                break;
            }
            case 1: {
                lblGSTIN.setText("GSTRN");
                edtGSTIN.setHint("GSTRN");
                break;
            }
            default: {
                lblGSTIN.setText("");
                edtGSTIN.setHint("");
                break;
            }
        }

        LID = getIntent().getIntExtra("LID", 0);
        // From API 33 the typed overload is used; older versions fall back to the untyped call and
        // a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            consigneeData = getIntent().getSerializableExtra("DATA", LedgerConsigneeAddressData.class);
        } else {
            consigneeData = (LedgerConsigneeAddressData) getIntent().getSerializableExtra("DATA");
        }
        if (consigneeData == null) {
            consigneeData = new LedgerConsigneeAddressData();
        }

        // The form is prefilled only when the passed record has a non-blank name. Otherwise it
        // starts empty, but Save and Clear still write into this same record (a new one when
        // none was passed).
        if(consigneeData!=null && !consigneeData.ConsigneeName.trim().isEmpty()) {
            setConsigneeDetails();
        }

        btnSave.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        txtCountry.setOnClickListener(this);
        txtState.setOnClickListener(this);
        btnAddConsignee.setOnClickListener(this);
    }

    /**
     * Registered as a field initializer, which happens before the activity starts, as AndroidX
     * requires for result launchers. All three pickers return through this one callback.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled picker is ignored and the form keeps its current values.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent mIntent = result.getData();
                if (mIntent.getStringExtra("FILTER").equals("COUNTRY")) {
                    // The previous id is kept to detect a real change. With country id 5 selected,
                    // picking id 5 again keeps the state, while picking id 7 blanks it.
                    int cID = selectedCountryId;
                    selectedCountry = mIntent.getStringExtra("NAME");
                    selectedCountryId = mIntent.getIntExtra("ID", 0);
                    txtCountry.setText(selectedCountry);
                    // A different country invalidates the chosen state
                    if (cID!=selectedCountryId) {
                        selectedState = "";
                        selectedStateId = 0;
                        txtState.setText(selectedState);
                    }
                }else if (mIntent.getStringExtra("FILTER").equals("STATE")) {
                    selectedState = mIntent.getStringExtra("NAME");
                    selectedStateId = mIntent.getIntExtra("ID", 0);
                    txtState.setText(selectedState);
                }else if (mIntent.getStringExtra("FILTER").equals("CONSIGNEE")) {
                    // The consignee picker returns a full record, which replaces consigneeData;
                    // setConsigneeDetails then refills every field and looks the ids up again.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                        consigneeData = mIntent.getSerializableExtra("DATA", LedgerConsigneeAddressData.class);
                    }else{
                        consigneeData = (LedgerConsigneeAddressData) mIntent.getSerializableExtra("DATA");
                    }
                    setConsigneeDetails();
                }
            }
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Checks run in order and stop at the first failure: name, first address line,
            // country, then state.
            case R.id.btnSave:{
                if(edtName.getText().toString().trim().isEmpty()){
                    edtName.setError("Enter Consignee Name");
                    Utils.showToast("Enter Consignee Name", 1);
                    return;
                }else if(edtAddress.getText().toString().trim().isEmpty()){
                    edtAddress.setError("Enter Consignee Address1");
                    Utils.showToast("Enter Consignee Address1", 1);
                    return;
                }else if(txtCountry.getText().toString().trim().isEmpty()){
                    Utils.showToast("Select COUNTRY", 1);
                    return;
                }else if(txtState.getText().toString().trim().isEmpty() && dbUtils.hasStates(selectedCountryId)){
                    Utils.showToast("select STATE", 1);
                    return;
                }
                saveAndReturnConsigneeDetails();
                break;
            }
            case R.id.btnClear:{
                clearConsigneeAddressFields();
                break;
            }
            case R.id.btnAddConsignee: {
                Intent intent = new Intent(ConsigneeAddressActivity.this, SelectConsigneeDetailsActivity.class);
                intent.putExtra("FILTER", "CONSIGNEE");
                // LID is forwarded unchanged so the picker can scope its list.
                intent.putExtra("LID", LID);
                activityforResult.launch(intent);
                break;
            }
            case R.id.txtCountry:{
                Intent intent = new Intent(ConsigneeAddressActivity.this, SelectFieldsActivity.class);
                intent.putExtra("FILTER", "COUNTRY");
                activityforResult.launch(intent);
                break;
            }
            case R.id.txtState:{
                // The state list is filtered by country, so without a country id the picker is not
                // opened.
                if(selectedCountryId!=0) {
                    Intent intent = new Intent(ConsigneeAddressActivity.this, SelectFieldsActivity.class);
                    intent.putExtra("FILTER", "STATE");
                    intent.putExtra("COUNTRYID", selectedCountryId);
                    activityforResult.launch(intent);
                }else{
                    Utils.showToast("Select Country", 1);
                }
                break;
            }
        }
    }
    /**
     * Overwrites every field of the held record with trimmed form values and sets ServerId to 0.
     * It returns the record as RESULT_OK and closes the screen.
     */
    private void saveAndReturnConsigneeDetails(){
        consigneeData.ServerId = 0;
        consigneeData.ConsigneeName = edtName.getText().toString().trim();
        consigneeData.Address1 = edtAddress.getText().toString().trim();
        consigneeData.Address2 = edtAddress2.getText().toString().trim();
        consigneeData.Address3 = edtAddress3.getText().toString().trim();
        consigneeData.City = edtCity.getText().toString().trim();
        consigneeData.PinCode = edtPinCode.getText().toString().trim();
        // Country and state come from the selection fields, not the text views; each selection
        // path sets both together.
        consigneeData.Country = selectedCountry;
        consigneeData.State = selectedState;
        consigneeData.ContactNo = edtPhone.getText().toString().trim();
        consigneeData.Email = edtEmail.getText().toString().trim();
        consigneeData.GSTIN = edtGSTIN.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("DATA_CONSIGNEE", consigneeData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * Blanks the text fields of the record but keeps the selected country and state. Like save, it
     * finishes with RESULT_OK, so the caller receives an emptied record rather than a
     * cancellation.
     */
    private void clearConsigneeAddressFields(){
        consigneeData.ServerId = 0;
        consigneeData.ConsigneeName = "";
        consigneeData.Address1 = "";
        consigneeData.Address2 = "";
        consigneeData.Address3 = "";
        consigneeData.City = "";
        consigneeData.PinCode = "";
        consigneeData.Country = selectedCountry;
        consigneeData.State = selectedState;
        consigneeData.ContactNo = "";
        consigneeData.Email = "";
        consigneeData.GSTIN = "";
        Intent intent = new Intent();
        intent.putExtra("DATA_CONSIGNEE", consigneeData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * Country and state are held by name, and their ids are resolved again through dbUtils.getCountryId and
     * dbUtils.getStateId. The state lookup takes the country id, so the country must be resolved first.
     */
    private void setConsigneeDetails(){
        edtName.setText(consigneeData.ConsigneeName);
        edtAddress.setText(consigneeData.Address1);
        edtAddress2.setText(consigneeData.Address2);
        edtAddress3.setText(consigneeData.Address3);
        edtCity.setText(consigneeData.City);
        edtPinCode.setText(consigneeData.PinCode);
        // A stored country name of "India" becomes whatever id dbUtils.getCountryId finds for it.
        // That id then scopes the state lookup on the next lines.
        selectedCountry = consigneeData.Country;
        selectedCountryId = dbUtils.getCountryId(selectedCountry);
        selectedState = consigneeData.State;
        selectedStateId = dbUtils.getStateId(selectedState,selectedCountryId);
        txtCountry.setText(selectedCountry);
        txtState.setText(selectedState);
        edtPhone.setText(consigneeData.ContactNo);
        edtEmail.setText(consigneeData.Email);
        // The stored GSTIN is only put into the field for gstTax 0 or 1; for other values only the
        // hint is blanked.
        if(permissions.gstTax==0 || permissions.gstTax==1) {
            edtGSTIN.setText(consigneeData.GSTIN);
        }else{
            edtGSTIN.setHint("");
        }
    }
}
