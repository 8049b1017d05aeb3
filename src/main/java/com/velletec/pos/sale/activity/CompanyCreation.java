/*
 * Screen for creating, editing and deleting one company master record, which is sent to a server
 * API rather than written locally. onCreate binds the form, applies feature flags, reads defaults
 * from dbUtils and, when the intent carries a nonzero "ID", loads that row from the local
 * CompanyMaster table. Checkboxes, the type spinner and the country/state pickers update shared
 * selection fields. saveCompany validates those fields and posts them asynchronously, and the
 * activity finishes on a successful reply. The country and state pickers run through a result
 * launcher, and a country change recomputes the state and the financial start date.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the checkboxes, the type spinner and all clickable views; onClick
 * tells sources apart by comparing the View reference.
 */
public class CompanyCreation extends BaseActivity implements CompoundButton.OnCheckedChangeListener,AdapterView.OnItemSelectedListener, View.OnClickListener {

	private EditText etCmpId, etCmpName;

	private ApplicationPermissions permissions;
	private EditText txtdisplay, txtaddress1, txtaddress2, txtaddress3, txtphone,
			txtmobile, txtemail, txtGSTIN,txtPinCode,
			txtCountry, txtState;
	private EditText etPa,etPn,etCu;
	private EditText etBankName,etBranchName,etAccountNo,etIFSC;
	private View btnSave, btnCancel, btnDelete,EstimateCompanyName,ExciseNoFields,upidConfigDetails,bankConfigDetails,smsConfigDetails;
	private Spinner spinnerType;
	private CheckBox cbisUPID,cbBankDetails,cbisAdminSms;
	String selectedcType;
	/**
	 * Static so that the static nested DatePickerFragment, which has no reference to the activity,
	 * can write the chosen date into it.
	 */
	private static EditText etFinancialDate;
	private EditText etAdminMobile,etFSSAINo,etGPAYNo,etExciseNo;

	private Switch swRepeatEveryYear;

	private EditText txtCompanyName2;

	/**
	 * Row ID taken from the launching intent's "ID" extra; 0 means a new company, and any other
	 * value puts the screen in edit mode and is sent as "UID" on save and delete.
	 */
	private int UPID = 0;
	/**
	 * Holds 1 or 0 to mirror cbisUPID; it is set both by onCheckedChanged and directly by
	 * ShowCompanyDetails, and saveCompany uses it to decide whether the pa/pn/cu fields are
	 * required.
	 */
	private int paymentUPID = 0;
	/**
	 * The order fixes the spinner positions: getposition returns an index into this array, so 0 is
	 * "Regular", which is also the fallback.
	 */
	String[] ctype={"Regular","Unregistered","Composition"};
	/**
	 * These selections are static, so they outlive a single screen; onCreate reloads them from
	 * dbUtils each time, and edit mode then overwrites them from the stored row.
	 */
	private static int selectedCountryId=0;
	private static int selectedStateId=0;
	private static String selectedCountry="";
	private static String selectedState="";
	private TextView tvTaxNoDetails;
	private String AppURL="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_creation);
		Intent i1 = getIntent();

		db = MRApplication.db;
		dbUtils=MRApplication.dbUtils;

		// Feature flags read here decide the tax-number label and whether the estimate-name and
		// excise sections are shown.
		permissions=Utils.getApplicationFeatures();

		etCmpId = (EditText) findViewById(R.id.txtID);
		etCmpName = (EditText) findViewById(R.id.txtCmpName);
		txtdisplay = (EditText) findViewById(R.id.txtDisplay);
		txtaddress1 = (EditText) findViewById(R.id.txtAddress1);
		txtaddress2 = (EditText) findViewById(R.id.txtAddress2);
		txtaddress3 = (EditText) findViewById(R.id.txtAddress3);
		txtphone = (EditText) findViewById(R.id.txtPhone);
		txtmobile = (EditText) findViewById(R.id.txtmobile);
		txtemail = (EditText) findViewById(R.id.txtEmail);
		txtGSTIN = (EditText) findViewById(R.id.txtGSTIN);
		txtCountry = (EditText) findViewById(R.id.txtCountry);
		txtState = (EditText) findViewById(R.id.txtState);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		cbisUPID=(CheckBox)findViewById(R.id.cbisUPID);
		etPa = (EditText) findViewById(R.id.etPa);
		etPn = (EditText) findViewById(R.id.etPn);
		etCu = (EditText) findViewById(R.id.etCu);
		upidConfigDetails=findViewById(R.id.upidConfigDetails);
		txtPinCode=(EditText)findViewById(R.id.txtPinCode);
		etBankName=(EditText)findViewById(R.id.etBankName);
		etBranchName=(EditText)findViewById(R.id.etBranchName);
		etAccountNo=(EditText)findViewById(R.id.etAccountNo);
		etIFSC=(EditText)findViewById(R.id.etIFSC);
		cbBankDetails=(CheckBox)findViewById(R.id.cbBankDetails);
		bankConfigDetails=findViewById(R.id.bankConfigDetails);

		txtCompanyName2 = (EditText) findViewById(R.id.txtCompanyName2);
		EstimateCompanyName=findViewById(R.id.EstimateCompanyName);

		etFinancialDate=(EditText)findViewById(R.id.etFinancialDate);
		swRepeatEveryYear=(Switch)findViewById(R.id.swRepeatEveryYear);
		tvTaxNoDetails=(TextView)findViewById(R.id.tvTaxNoDetails);
		cbisAdminSms=(CheckBox)findViewById(R.id.cbisAdminSms);
		etAdminMobile=(EditText)findViewById(R.id.etAdminMobile);
		smsConfigDetails=findViewById(R.id.smsConfigDetails);
		etFSSAINo=(EditText)findViewById(R.id.etFSSAINo);
		etGPAYNo=(EditText)findViewById(R.id.etGPAYNo);
		etExciseNo=(EditText)findViewById(R.id.etExciseNo);
		ExciseNoFields=findViewById(R.id.ExciseNoFields);

		// gstTax picks the label and hint of the tax number field: 0 gives "TRN No", 1 gives
		// "GSTRN", and any other value leaves both blank.
		switch (permissions.gstTax) {
			case 0:
				tvTaxNoDetails.setText("TRN No");
				txtGSTIN.setHint("TRN No");
				break;
			case 1:
				tvTaxNoDetails.setText("GSTRN");
				txtGSTIN.setHint("GSTRN");
				break;
			default:
				tvTaxNoDetails.setText("");
				txtGSTIN.setHint("");
				break;
		}


		// The spinner shows ctype in its order; selectedcType starts as "Regular" to match
		// position 0 until the user or a stored record changes it.
		ArrayAdapter adapter=new ArrayAdapter(this, R.layout.spinner_item, ctype);
		spinnerType.setAdapter(adapter);
		selectedcType = "Regular";
		spinnerType.setSelection(0);

		AppURL = dbUtils.getAppUrl();

		btnSave = findViewById(R.id.btnSave);
		btnCancel = findViewById(R.id.btnCancel);
		btnDelete = findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.GONE);

		// The default country and state come from dbUtils by name, and their IDs are looked up
		// from those names; an ID of 0 later blocks saving until a pick is made.
		selectedCountry=dbUtils.getCountryName();
		selectedCountryId=dbUtils.getCountryId(selectedCountry);
		selectedState=dbUtils.getStateName();
		selectedStateId=dbUtils.getStateId(selectedState,selectedCountryId);
		txtCountry.setText(selectedCountry);
		txtState.setText(selectedState);

		// Each section is shown only when its flag equals 1. The excise text is cleared in both
		// branches, so ExciseNo posts as empty unless edit mode loads it while EXCS is 1.
		if(permissions.EST==1){
			EstimateCompanyName.setVisibility(View.VISIBLE);
		}else {
			EstimateCompanyName.setVisibility(View.GONE);
		}
		if(permissions.EXCS==1){
			ExciseNoFields.setVisibility(View.VISIBLE );
			etExciseNo.setText("");
		}else{
			ExciseNoFields.setVisibility(View.GONE );
			etExciseNo.setText("");
		}

		UPID = i1.getIntExtra("ID", 0);

		// The delete button starts hidden and is shown only when an existing record is loaded.
		if (UPID != 0) {
			ShowCompanyDetails(UPID);
			btnDelete.setVisibility(View.VISIBLE);
		}

		// Listeners are attached after ShowCompanyDetails, so its setChecked calls do not reach
		// onCheckedChanged; that is why the loader sets section visibility and paymentUPID itself.
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		txtState.setOnClickListener(this);
		txtCountry.setOnClickListener(this);
		cbisUPID.setOnCheckedChangeListener(this);
		cbBankDetails.setOnCheckedChangeListener(this);
		etFinancialDate.setOnClickListener(this);
		cbisAdminSms.setOnCheckedChangeListener(this);
		spinnerType.setOnItemSelectedListener(this);
	}

	/**
	 * Copies one CompanyMaster row, selected by ID, into the form and the shared selection fields.
	 * The reads go by column position, so the SELECT list order must stay in step with the indexes
	 * below. The last five columns use ifnull defaults of 'No' or '', so they come back non-null
	 * before trim is called.
	 */
	private void ShowCompanyDetails(int id) {
		String UPIQuery = "Select companyId,CompanyName, DisplayName,Address1,Address2,Address3,PinCode,Phone,mobile,Email, CompanyType,GSTIN,Declaration, CustomerId,CountryId,Country,StateId,State,isUPID,pa,pn,cu,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,Status,CompanyName2,FinancialDate,RepeatEveryYear,ifnull(IsAdminSMS,'No') as IsAdminSMS,ifnull(AdminMobileNo,'') as AdminMobileNo,ifnull(FSSAINo,'') as FSSAINo,ifnull(GPAYNo,'') as GPAYNo,ifnull(ExciseNo,'') as ExciseNo   from CompanyMaster Where ID = ?";
		Cursor c = db.rawQuery(UPIQuery, new String[] { String.valueOf(id) });
		if (c != null) {
			// When no row matches, the form keeps its defaults, but the caller still shows the
			// delete button.
			if (c.getCount() > 0) {
				c.moveToFirst();
				etCmpId.setText(c.getString(0));
				// The company ID is locked in edit mode, so it cannot be changed on an existing
				// record.
				etCmpId.setEnabled(false);
				etCmpId.setFocusable(false);
				etCmpName.setText(c.getString(1));
				etCmpName.requestFocus();
				txtdisplay.setText(c.getString(2));
				txtaddress1.setText(c.getString(3));
				txtaddress2.setText(c.getString(4));
				txtaddress3.setText(c.getString(5));
				txtPinCode.setText(c.getString(6));
				txtphone.setText(c.getString(7));
				txtmobile.setText(c.getString(8));
				txtemail.setText(c.getString(9));
				txtGSTIN.setText(c.getString(11));
				// Column 10 holds the company type, and getposition maps it back to a spinner
				// index, falling back to 0 for unknown text.
				selectedcType=c.getString(10);
				spinnerType.setSelection(getposition(selectedcType));
				selectedCountry=c.getString(15);
				selectedCountryId=c.getInt(14);
				selectedState=c.getString(17);
				selectedStateId=c.getInt(16);
				txtCountry.setText(selectedCountry);
				txtState.setText(selectedState);
				paymentUPID=c.getInt(18);

				// The UPI fields are filled only when column 18 is 1; otherwise they are blanked,
				// so a save from this state posts empty pa/pn/cu values.
				if(paymentUPID==1){
					cbisUPID.setChecked(true);
					upidConfigDetails.setVisibility(View.VISIBLE);
					etPa.setText(c.getString(19));
					etPn.setText(c.getString(20));
					etCu.setText(c.getString(21));
				}else{
					cbisUPID.setChecked(false);
					upidConfigDetails.setVisibility(View.GONE);
					etPa.setText("");
					etPn.setText("");
					etCu.setText("");
				}

				// Both branches fill the bank fields, so values stored while the flag was "No"
				// stay in the hidden fields and are posted again on save, with isBankDetails sent
				// as "No".
				if(c.getString(22).equals("Yes")){
					cbBankDetails.setChecked(true);
					bankConfigDetails.setVisibility(View.VISIBLE);
					etBankName.setText(c.getString(23).trim());
					etBranchName.setText(c.getString(24).trim());
					etAccountNo.setText(c.getString(25).trim());
					etIFSC.setText(c.getString(26).trim());
				}else{
					cbBankDetails.setChecked(false);
					bankConfigDetails.setVisibility(View.GONE);
					etBankName.setText(c.getString(23).trim());
					etBranchName.setText(c.getString(24).trim());
					etAccountNo.setText(c.getString(25).trim());
					etIFSC.setText(c.getString(26).trim());
				}

				// The computed financial year start is written first and then overwritten by the
				// stored FinancialDate, so in edit mode the stored value is what the user sees.
				setDates();

				txtCompanyName2.setText(c.getString(28).trim());
				etFinancialDate.setText(c.getString(29).trim());
				swRepeatEveryYear.setChecked(c.getString(30).trim().equals("Yes"));

				cbisAdminSms.setChecked(c.getString(31).trim().equals("Yes"));
				// The SMS section is only made visible here, never hidden, so it stays as the
				// layout left it when the flag is "No".
				if(cbisAdminSms.isChecked()){
					smsConfigDetails.setVisibility(View.VISIBLE);
				}
				etAdminMobile.setText(c.getString(32).trim());
				etFSSAINo.setText(c.getString(33).trim());
				etGPAYNo.setText(c.getString(34).trim());
				if(permissions.EXCS==1){
					etExciseNo.setText(c.getString(35).trim());
				}
			}
			c.close();
		}
	}

	/**
	 * Linear search comparing trimmed strings, returning the first match. For example,
	 * "Composition " returns 2, while an unmatched value returns 0, which is "Regular".
	 */
	private int getposition(String selectedcType) {
		int pos = 0;
		for (int i = 0; i < ctype.length; i++) {
			if(ctype[i].trim().equals(selectedcType.trim())){
				pos=i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Each checkbox toggles its own config section. Unticking admin SMS also clears the mobile
	 * number, so it is not posted, while unticking UPI or bank details keeps the typed values.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.cbisUPID:
				if(isChecked){
					paymentUPID=1;
					upidConfigDetails.setVisibility(View.VISIBLE);
				}else{
					paymentUPID=0;
					upidConfigDetails.setVisibility(View.GONE);
				}
				break;
			case R.id.cbisAdminSms:
				if(isChecked){
					smsConfigDetails.setVisibility(View.VISIBLE);
				}else{
					etAdminMobile.setText("");
					smsConfigDetails.setVisibility(View.GONE);
				}
				break;
			case R.id.cbBankDetails:
				if(isChecked){
					bankConfigDetails.setVisibility(View.VISIBLE);
				}else{
					bankConfigDetails.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Validation stops at the first failure. Company ID, name and display name are always
	 * required. The bank fields are required only when cbBankDetails is ticked, pa/pn/cu only when
	 * paymentUPID is 1, the admin mobile only when SMS is ticked, and country always. Only after
	 * every check passes is the request built and sent.
	 */
	private void saveCompany() {
		if (etCmpId.getText().toString().trim().length() <= 0) {
			Toast.makeText(CompanyCreation.this, "Please Enter Company Id",
					Toast.LENGTH_LONG).show();
			etCmpId.requestFocus();
			return;
		}
		if (etCmpName.getText().toString().trim().length() <= 0) {
			Toast.makeText(CompanyCreation.this, "Please Enter Company Name",
					Toast.LENGTH_LONG).show();
			etCmpName.requestFocus();
			return;
		}
		if (txtdisplay.getText().toString().trim().length() <= 0) {
			Toast.makeText(CompanyCreation.this,
					"Please Enter Company Display Name", Toast.LENGTH_LONG)
					.show();
			txtdisplay.requestFocus();
			return;
		}

		if(cbBankDetails.isChecked()){
			if (etBankName.getText().toString().trim().length() <= 0) {
				etBankName.setError("Enter Bank Name");
				Utils.showToast("Please Enter Bank Name", Toast.LENGTH_LONG);
				return;
			}
			if (etBranchName.getText().toString().trim().length() <= 0) {
				etBranchName.setError("Enter Branch Name");
				Utils.showToast("Please Enter Branch Name", Toast.LENGTH_LONG);
				return;
			}
			if (etAccountNo.getText().toString().trim().length() <= 0) {
				etAccountNo.setError("Enter Account Number");
				Utils.showToast("Please Enter Account Number", Toast.LENGTH_LONG);
				return;
			}
			if (etIFSC.getText().toString().trim().length() <= 0) {
				etIFSC.setError("Enter IFSC Code");
				Utils.showToast("Please Enter IFSC Code", Toast.LENGTH_LONG);
				return;
			}
		}

		if(paymentUPID==1){
			if (etPa.getText().toString().trim().length() <= 0) {
				etPa.setError("Enter Payment Address");
				Utils.showToast("Please Enter Payment Address in UPI", Toast.LENGTH_LONG);
				return;
			}
			if (etPn.getText().toString().trim().length() <= 0) {
				etPn.setError("Enter Payment Name");
				Utils.showToast("Please Enter Payment Name in UPI", Toast.LENGTH_LONG);
				return;
			}
			if (etCu.getText().toString().trim().length() <= 0) {
				etCu.setError("Enter Currency");
				Utils.showToast("Please Enter Currency in UPI", Toast.LENGTH_LONG);
				return;
			}
		}
		

		if(cbisAdminSms.isChecked()){
			if (etAdminMobile.getText().toString().trim().length() <= 0) {
				Utils.showToast("Please enter valid company mobile number", Toast.LENGTH_LONG);
				return;
			}
		}

		if(selectedCountryId==0){
			Utils.showToast("Please select COUNTRY", Toast.LENGTH_LONG);
			return;
		}
		// the state is only required for countries that have states
		if(selectedStateId==0 && dbUtils.hasStates(selectedCountryId)){
			Utils.showToast("Please select STATE", Toast.LENGTH_LONG);
			return;
		}

		// Without a network nothing is queued; the user just sees a toast and the form stays as it
		// is.
		if(Utils.isNetworkAvailable()){
			showProgressDialog();
			// Every form value is posted as a trimmed string keyed by its column name. Booleans
			// become "Yes"/"No" except isUPID, which is sent as "1"/"0", and UID distinguishes the
			// record being saved.
			APIRequest request=new APIRequest("");
			request.put("type","Android_Create_MPOS_CompanyMaster3");
			request.put("companyId",etCmpId.getText().toString().trim());
			request.put("CompanyName",etCmpName.getText().toString().trim());
			request.put("DisplayName",txtdisplay.getText().toString().trim());
			request.put("Address1",txtaddress1.getText().toString().trim());
			request.put("Address2",txtaddress2.getText().toString().trim());
			request.put("Address3",txtaddress3.getText().toString().trim());
			request.put("PinCode",txtPinCode.getText().toString().trim());
			request.put("Phone",txtphone.getText().toString().trim());
			request.put("mobile",txtmobile.getText().toString().trim());
			request.put("Email",txtemail.getText().toString().trim());
			request.put("CompanyType",selectedcType);
			request.put("GSTIN",txtGSTIN.getText().toString().trim());
			request.put("Declaration","");
			request.put("CustomerId",dbUtils.getCustomerId());
			request.put("CountryId",String.valueOf(selectedCountryId));
			request.put("Country",selectedCountry);
			request.put("StateId",String.valueOf(selectedStateId));
			request.put("State",selectedState);
			request.put("isUPID",String.valueOf(paymentUPID));
			request.put("pa",etPa.getText().toString().trim());
			request.put("pn",etPn.getText().toString().trim());
			request.put("cu",etCu.getText().toString().trim());
			request.put("isBankDetails",cbBankDetails.isChecked()?"Yes":"No");
			request.put("BankName",etBankName.getText().toString().trim());
			request.put("BranchName",etBranchName.getText().toString().trim());
			request.put("AccountNo",etAccountNo.getText().toString().trim());
			request.put("IFSCCode",etIFSC.getText().toString().trim());
			request.put("CStatus","1");
			request.put("CompanyName2",txtCompanyName2.getText().toString().trim());
			request.put("FinancialDate",etFinancialDate.getText().toString().trim());
			request.put("RepeatEveryYear",swRepeatEveryYear.isChecked()?"Yes":"No");
			request.put("IsAdminSMS",cbisAdminSms.isChecked()?"Yes":"No");
			request.put("AdminMobileNo",etAdminMobile.getText().toString().trim());
			request.put("FSSAINo",etFSSAINo.getText().toString().trim());
			request.put("GPAYNo",etGPAYNo.getText().toString().trim());
			request.put("ExciseNo",etExciseNo.getText().toString().trim());
			request.put("UID",String.valueOf(UPID));

			// The call runs asynchronously; both callbacks hide the progress dialog. Only a
			// successful HTTP reply whose d.isSuccess() is true closes the screen, while any other
			// outcome shows a message and leaves the form open for another try.
			MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),request).enqueue(new Callback<APIResponse>() {
				@Override
				public void onFailure(Call<APIResponse> call, Throwable e) {
					Utils.showNetworkErrorToast();
					hideProgressDialog();
				}

				@Override
				public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
					hideProgressDialog();
					if (response.isSuccessful()) {
						if (response.body().d.isSuccess()) {
							Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
							finish();
						} else {
							Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
						}
					} else {
						Utils.showToast(response.message(),Toast.LENGTH_LONG);
					}
				}
			});
		}else {
			Utils.showNoNetworkToast();
		}
	}

	/**
	 * Lets the user pick the financial date. The dialog opens on today, and setMaxDate blocks any
	 * later day.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			int year;
			int month;
			int day;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				Time today = new Time();
				today.setToNow();
				year = today.year;
				month = today.month;
				day = today.monthDay;
			}

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			etFinancialDate.setText(
					year+"-"+(month+1<10?("0"+(month+1)):(month+1))+"-"+(day<10?("0"+day):day));
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the screen without saving anything.
		if (v == btnCancel) {
			etCmpId.setText("");
			etCmpName.setText("");
			finish();
		} else if (v == btnDelete) {
			// A delete sends only the customer ID and UID, and it closes the screen only when the
			// server reports success.
			if (Utils.isNetworkAvailable()){
				showProgressDialog();
				APIRequest request=new APIRequest("");
				request.put("type","Android_Delete_MPOS_CompanyMaster");
				request.put("CustomerId",dbUtils.getCustomerId());
				request.put("UID",String.valueOf(UPID));
				MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),request).enqueue(new Callback<APIResponse>() {
					@Override
					public void onFailure(Call<APIResponse> call, Throwable e) {
						Utils.showToast("Network Error ,Please Try Again",Toast.LENGTH_LONG);
						hideProgressDialog();
					}

					@Override
					public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
						hideProgressDialog();
						if (response.isSuccessful()) {
							if (response.body().d.isSuccess()) {
								Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
								finish();
							} else {
								Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
							}
						} else {
							Utils.showToast(response.message(),Toast.LENGTH_LONG);
						}
					}
				});
			}else {
				Utils.showNoNetworkToast();
			}
		} else if (v == txtCountry) {
			// Country and state are chosen in SelectFieldsActivity, with the "FILTER" extra naming
			// the list; the result comes back through activityforResult.
			Intent intent1 = new Intent(CompanyCreation.this, SelectFieldsActivity.class);
			intent1.putExtra("FILTER", "COUNTRY");
			activityforResult.launch(intent1);
		} else if (v == txtState) {
			// The state list is filtered by country, so a country must be picked first.
			if (selectedCountryId != 0) {
				Intent intent2 = new Intent(CompanyCreation.this, SelectFieldsActivity.class);
				intent2.putExtra("FILTER", "STATE");
				intent2.putExtra("COUNTRYID", selectedCountryId);
				activityforResult.launch(intent2);
			} else {
				Utils.showToast("Select Country", Toast.LENGTH_LONG);
			}
		} else if (v == btnSave) {
			saveCompany();
		}else if(v==etFinancialDate){
			// The fragment writes straight into the static etFinancialDate; the tag is only the
			// fragment manager's label.
			CompanyCreation.DatePickerFragment newFragment = new CompanyCreation.DatePickerFragment();
			newFragment.show(getSupportFragmentManager(),"Cheque date");
		}

	}

	/**
	 * Fills etFinancialDate with the first day of the financial year, worked out from today and
	 * selectedCountry. The start month is 04 for "India" and 01 otherwise. For India the year is
	 * last year whenever the zero-based month from Calendar or Time is below 3, which covers January
	 * through March; otherwise it is this year. Example: for India in June (month 5) the text becomes "<this year>-04-01"; in March
	 * (month 2) it becomes "<last year>-04-01".
	 */
	private void setDates() {
		// The day is read but not used, because the start day is fixed at 1.
		int year;
		int month;
		int day;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		} else {
			Time today = new Time();
			today.setToNow();
			year = today.year;
			month = today.month;
			day = today.monthDay;
		}

		int syear;
		int smon=4;
		int sday=1;
		if(selectedCountry.equals("India")){
			if(month<3){
				syear=year-1;
			}else{
				syear=year;
			}
		}else{
			smon=1;
			syear=year;
		}
		// With sday fixed at 1, the day part is always "01", and smon is padded to two digits,
		// giving "04" or "01".
		etFinancialDate.setText(syear+"-"+(smon<10?("0"+smon):smon)+"-"+("0"+sday));
	}

	/**
	 * Registered as a field initializer, so the launcher exists before onCreate, in line with the
	 * Activity Result API's rule that registration happen before the activity starts. The returned
	 * "FILTER" extra says whether a country or a state was picked.
	 */
	ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if(result.getResultCode()== Activity.RESULT_OK){
				Intent data=result.getData();
				if(data.getStringExtra("FILTER").equals("COUNTRY")){
					// The previous ID is kept so that the state is cleared only when the country
					// really changes; picking the same country again keeps the chosen state.
					int oldCountryId = selectedCountryId;
					selectedCountry=data.getStringExtra("NAME");
					selectedCountryId=data.getIntExtra("ID",0);
					txtCountry.setText(selectedCountry);
					// UPI is offered only for "India". Unticking cbisUPID here runs
					// onCheckedChanged, which resets paymentUPID to 0 and hides the UPI fields.
					if(!selectedCountry.equals("India")){
						cbisUPID.setChecked(false);
						cbisUPID.setVisibility(View.INVISIBLE);
					}else{
						cbisUPID.setVisibility(View.VISIBLE);
					}

					if(oldCountryId!=selectedCountryId){
						selectedState="";
						selectedStateId=0;
						txtState.setText(selectedState);
					}
					// Every country pick recomputes the financial year start, replacing any date
					// that was loaded or picked before.
					setDates();
				}else if(data.getStringExtra("FILTER").equals("STATE")){
					selectedState=data.getStringExtra("NAME");
					selectedStateId=data.getIntExtra("ID",0);
					txtState.setText(selectedState);
				}
			}
		}
	});

	/**
	 * Reads the type from the selected row's text, which relies on spinner_item being a TextView.
	 * Any type other than "Regular" clears the tax number field.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedcType=((TextView)view).getText().toString().trim();
		if(!selectedcType.equals("Regular")){
			txtGSTIN.setText("");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Restores the spinner to the last known type through a utility lookup over ctype.
		spinnerType.setSelection(Utils.getPositionOfArrayString(ctype,selectedcType));
	}
}
