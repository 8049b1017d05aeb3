/*
 * Edits one existing payment voucher. onCreate reads the row id from the "UPID" extra, and
 * setPaymentEntry loads that PaymentMaster row into the form and shows the party's outstanding
 * balance. The radio buttons, account spinner and date picker then keep the shared receipt object
 * in step with the user's edits. On submit, savePayment checks the amount and, for cheques, the
 * account, number and date. It then rewrites the PaymentMaster row and the matching PAYMENT row in
 * BillWiseOutstanding, storing the amount negated there.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import app.data.AppDataStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for the radio buttons, the buttons and the account spinner, so every
 * callback writes into the single receipt built in setPaymentEntry.
 */
public class PaymentUpdateActivity extends AppCompatActivity implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener, AdapterView.OnItemSelectedListener{

	/** Declare Object Representation */
	private RadioButton rbCash;
	private RadioButton rbCheque;
	private View chequeDetails;
	private EditText etChequeNo;
	private Spinner spinnerAccount;
	private EditText etAmount;
	/**
	 * DatePickerFragment writes the picked date back through its host activity.
	 */
	private TextView btnChequeDate;
	private EditText etNarration;
	private EditText etBankName;
	private EditText etBranchName;
	private TextView tvOutStanding;
	private View btnSubmit,NarrationView;
	private View btnCancel;
	private TextView tvInvNo;
	/**
	 * ID is the PaymentMaster _id being edited; it keys both updates and is matched against AppID
	 * in BillWiseOutstanding.
	 */
	private int zeroFillCount, ID;

	private int LID;
	private String LName;
	/**
	 * Static so the static DatePickerFragment can write the picked date that savePayment later
	 * stores. It starts as the stored chqdate and changes only when a date is picked.
	 */
	private static String chequeDate;
	private int updateStatus;
	private ReceiptDetails receipt = null;
	private ArrayList<String> arrayAccount = null;
	Cursor accountcursor;

	private AppDataStore dbUtils = null;
    private SQLiteDatabase db;


	private String selectedAccount;
	private String vdate;
	private double openingBalance;
	private double closingBalance;
	private double closingSalesBalance;
	private int invoiceNo;
    /**
     * Decimal places used when formatting the outstanding balance; 2 until onCreate reads the
     * configured value.
     */
    private int currencyNOD = 2;

	private int vchID;
	private String voucherNO;
	private Calendar cal;
	private double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_entry);
		// Both come from application-wide statics, so they must be set up before this screen
		// opens.
		dbUtils = MRApplication.dbUtils;
		db = MRApplication.db;
        currencyNOD = dbUtils.getCurrencyDecimals();
		cal = Calendar.getInstance();

		// Without the extra, ID is 0 and both the load and the updates key on _id 0.
		ID = getIntent().getIntExtra("UPID",0);

		getSupportActionBar().setSubtitle("Payment");

		chequeDetails = findViewById(R.id.llCheuqeDetails);
		rbCash = (RadioButton) findViewById(R.id.rb_cash);
		rbCheque = (RadioButton) findViewById(R.id.rb_cheque);
		tvInvNo = (TextView)findViewById(R.id.tvvocharNo);

		btnSubmit = findViewById(R.id.btn_submit);
		/** Initialize Back button */
		btnCancel = findViewById(R.id.btn_cancel);
		btnChequeDate = (TextView) findViewById(R.id.btn_chequeDate);

		spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
		etAmount = (EditText) findViewById(R.id.etAmount);
		etChequeNo =(EditText) findViewById(R.id.etChequeNo);
		etBankName = (EditText)findViewById(R.id.etBankName);
		etBranchName = (EditText)findViewById(R.id.etBranchName);
		tvOutStanding = (TextView) findViewById(R.id.tvOutsanding);
		NarrationView = findViewById(R.id.layoutNarration);
		etNarration = (EditText)findViewById(R.id.et_narration);

		// Runs before the listeners are attached, so the setChecked calls made while loading do
		// not fire onCheckedChanged; the mode is copied from the row instead.
		setPaymentEntry();
		/** set onClickListener on Radio buttons */
		rbCash.setOnCheckedChangeListener(this);
		rbCheque.setOnCheckedChangeListener(this);
		spinnerAccount.setOnItemSelectedListener(this);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnChequeDate.setOnClickListener(this);
	}


	private void savePayment() {

		// An empty field or a lone "." counts as 0, which the next check rejects.
		amount = Double.parseDouble((!(etAmount.getText().toString().trim().equals("")) && !(etAmount.getText().toString().trim().equals("."))) ? etAmount.getText().toString().trim() :"0");

		// Each failed check re-enables the button, because onClick disabled it before calling this
		// method.
		if(amount<=0){
			Utils.showToast("Please Enter a valid Amount", 1);
			btnSubmit.setEnabled(true);
			return;
		}

		// Cheque mode needs an account other than empty or "Select", plus a non-blank cheque
		// number and date label.
		if(receipt.receieptMode.equals("Cheque")){
			// Account validation
			if (receipt.account.length() <= 0 || receipt.account.equals("Select")) {
				Utils.showToast( "Please Select Account Details", 1);
				btnSubmit.setEnabled(true);
				return;
			}
			// Cheque No. & Chaque date validation
			if (etChequeNo.getText().toString().trim().length() <= 0) {
				Utils.showToast( "Please Enter Cheque Details",1);
				btnSubmit.setEnabled(true);
				return;
			}
			if (btnChequeDate.getText().toString().trim().length() <= 0) {
				Utils.showToast( "Please Enter Cheque Date", 1);
				btnSubmit.setEnabled(true);
				return;
			}
		} else {
			// For cash, the spinner choice is ignored and the account becomes the literal "Cash".
			receipt.account = "Cash";
		}

		// invoiceNo holds the VchId loaded from the row, so VchId is written back unchanged.
		receipt.invoiceNo = invoiceNo;
		receipt.voucherNo = tvInvNo.getText().toString().trim();
		receipt.amount = amount;
		
		// Cheque fields are copied only in cheque mode; for cash they keep the values the new
		// ReceiptDetails holds.
		if(receipt.receieptMode.equals("Cheque")){
			receipt.account =receipt.account;
			receipt.chequeDate = chequeDate;
			receipt.chequeNo = etChequeNo.getText().toString().trim();
			receipt.bankName = etBankName.getText().toString().trim();
			receipt.branchName = etBranchName.getText().toString().trim();
		}

		// cal is captured in onCreate, so UpdatedTime records when the screen opened, not when it
		// was saved.
		String updatedTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(cal.getTime());

		ContentValues cv = new ContentValues();
		cv.put("VchId", receipt.invoiceNo);
		cv.put("VoucherNo", receipt.voucherNo);
		cv.put("VoucherDate", vdate);
		cv.put("PartyID", LID);
		cv.put("Party", LName);
		cv.put("RMode", receipt.receieptMode);
		cv.put("Account", receipt.account);
		cv.put("chqdate",receipt.chequeDate);
		cv.put("chqno",receipt.chequeNo);
		cv.put("Bankname",receipt.bankName);
		cv.put("Brname",receipt.branchName);

		cv.put("VoucherAmount", receipt.amount);
		cv.put("Narration",etNarration.getText().toString().trim());
		cv.put("Status", 0);

		cv.put("UserID", dbUtils.getAppUser());
		cv.put("CompanyId", dbUtils.getCompanyId());
        cv.put("UpdatedTime",updatedTime);
		// The update is limited to this row within the current company and puts Status back to 0.
		db.update("PaymentMaster",cv,"_id=? AND CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

		ContentValues updatebilloutstanding = new ContentValues();
		updatebilloutstanding.clear();
		updatebilloutstanding.put("CompanyId", dbUtils.getCompanyId());
		updatebilloutstanding.put("PartyID", LID);
		updatebilloutstanding.put("Party", LName);
		updatebilloutstanding.put("VchDate", vdate);
		updatebilloutstanding.put("VchID",  receipt.invoiceNo);
		updatebilloutstanding.put("vchNo",  receipt.voucherNo);
		updatebilloutstanding.put("VoucherType","PAYMENT");
		// A payment is stored as a negative outstanding entry; an amount of 150 becomes -150.0.
		updatebilloutstanding.put("AMOUNT", receipt.amount * -1.0);
		updatebilloutstanding.put("AppID",ID);

		updatebilloutstanding.put("Status",0);
		updatebilloutstanding.put("UserId", dbUtils.getAppUser());

		// Finds the outstanding row by AppID, company and type. If none matches, nothing is
		// written.
		db.update("BillWiseOutstanding", updatebilloutstanding, "AppID=? and CompanyId=? AND VoucherType=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId(),"PAYMENT"});

		Utils.showToast("Payment Updated Successfully", 1);
		finish();
	}


	private void setAccoundField() {

		arrayAccount = new ArrayList<>();


		// Column 2 of each BankLedger row supplies the spinner text. Row order sets the positions
		// that indexOf looks up later.
		Cursor cursor = db.rawQuery("Select * FROM  BankLedger WHERE CompanyId=? ", new String[]{dbUtils.getCompanyId()});

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				arrayAccount.add(cursor.getString(2));
			}
			cursor.close();
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item, arrayAccount);
		spinnerAccount.setAdapter(dataAdapter);

	}

	private void setPaymentEntry() {

		if(dbUtils.isNarration()){
			NarrationView.setVisibility(View.VISIBLE);
			// Joins the two salesman names with a comma, "A" and "B" giving "A,B"; with an empty
			// first name only the second is used.
			if(dbUtils.getSmsNarrationFlag().equals("Yes")){
				String Narration = dbUtils.getSalesman();
				if(dbUtils.getSalesman2().length() > 0){
					if(Narration.trim().length() >0){
						Narration += "," + dbUtils.getSalesman2().trim();
					} else {
						Narration = dbUtils.getSalesman2();
					}
				}
				etNarration.setText(Narration.trim());
			}
		} else {
			NarrationView.setVisibility(View.GONE);
		}

		// Cash is the default until the stored mode is read.
		rbCash.setChecked(true);

		// Fresh receipt for this edit; the listeners and savePayment all write into it.
		receipt = new ReceiptDetails();

		setAccoundField();


		String Qry = "SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,RMode,Account,chqdate," +
				"chqno,Bankname,Brname,Narration FROM PaymentMaster WHERE _id=? AND CompanyId=?";

		vdate = "";
		Cursor cur = db.rawQuery(Qry,new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
		if(cur != null){
			if(cur.getCount() > 0){
				cur.moveToPosition(0);
				LID = cur.getInt(2);
				LName = cur.getString(3);
				amount = cur.getDouble(5);
				vdate = cur.getString(4);
				// The ternary boxes to Object, so 250.0 shows as "250.0", while zero or a negative
				// amount leaves the field empty.
				etAmount.setText(String.valueOf(amount>0? amount:""));
				vchID = cur.getInt(0);
				invoiceNo = vchID;
				voucherNO = cur.getString(1);
				tvInvNo.setText(voucherNO);

				selectedAccount = cur.getString(7);

				// Selects the spinner row whose text equals the stored account name.
				spinnerAccount.setSelection(arrayAccount.indexOf(selectedAccount));
				receipt.account = selectedAccount;

				receipt.receieptMode = cur.getString(6);

				// Any mode other than "Cash" is treated as a cheque, and the cheque fields are
				// filled and shown.
				if (receipt.receieptMode.equals("Cash")) {
					rbCash.setChecked(true);
				} else{
					rbCheque.setChecked(true);
					chequeDetails.setVisibility(View.VISIBLE);
					etChequeNo.setText(cur.getString(9));
					chequeDate = cur.getString(8);
					btnChequeDate.setText(chequeDate);
					etBankName.setText(cur.getString(10));
					etBranchName.setText(cur.getString(11));
				}

				// The stored narration replaces any salesman text filled in above.
				etNarration.setText(cur.getString(12).trim());

			}
			cur.close();
		}

		getSupportActionBar().setTitle(LName);
		/** get current date */
		Calendar calendar = Calendar.getInstance();

		// A negative sum is an advance, shown in red with its sign flipped. With 2 decimals,
		// -120.5 shows as the advance label plus "120.50".
		openingBalance = dbUtils.getOutstandingSum(LID, LName);

		// show the party's outstanding balance

		if (openingBalance < 0) {
			tvOutStanding.setText(getResources().getString(R.string.advance) + " " + String.format("%." + currencyNOD + "f", -1 * openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(R.color.red));
		} else if (openingBalance > 0) {
			tvOutStanding.setText(getResources().getString(R.string.due) + " " + String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(R.color.blue));
		} else {
			tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	/**
	 * Method to set onItemSelected on spinner
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		// Takes the text of the selected row's view, so the account is stored by name, not by
		// position.
		receipt.account = ((TextView) arg1).getText().toString();		
	}

	/**
	 * Method to set onNothingSelected on spinner
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		spinnerAccount.setSelection(0);
	}

	/**
	 * Method to set onCheckedChanged
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching modes fires for both buttons, one unchecked and one checked; each sets the
		// same mode, so the final state agrees.
		switch (buttonView.getId()) {
		case R.id.rb_cash:
			if (isChecked) {
				receipt.receieptMode = "Cash";
				chequeDetails.setVisibility(View.GONE);
			} else {
				receipt.receieptMode = "Cheque";
				chequeDetails.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.rb_cheque:
			if (isChecked) {
				receipt.receieptMode = "Cheque";
				chequeDetails.setVisibility(View.VISIBLE);
			} else {
				receipt.receieptMode = "Cash";
				chequeDetails.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Method to set on Click
	 */
	@Override
	public void onClick(View v) {

		if (v == btnCancel) {
			/** set data and result to cancel and finish activity */
			Intent output = new Intent();
			output.putExtra("ReceiptDATA", receipt);
			setResult(RESULT_CANCELED, output);
			finish();
		} else if (v == btnChequeDate) {
			/** initiate date picker dialog */
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "Cheque date");
		} else if (v == btnSubmit){
			// Disabling blocks a second tap while saving. savePayment re-enables it on a failed
			// check and finishes on success.
			btnSubmit.setEnabled(false);
			savePayment();
		}
	}

	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			int year, month, day;
			// Both branches yield a month counted from 0, which the DatePickerDialog constructor
			// expects.
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				Time today = new Time();
				today.setToNow();
				year = today.year;
				month = today.month;
				day = today.monthDay;
			}
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog  dialog =	new DatePickerDialog(getActivity(), this, year, month, day);
			// Dates before the current moment cannot be picked.
			dialog.getDatePicker().setMinDate(System.currentTimeMillis());
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			((PaymentUpdateActivity) getActivity()).btnChequeDate.setText(day + "-" + (month + 1) + "-" + year);
			chequeDate = year + "-" + (month + 1) + "-" + day;

		}
	}

	/**
	 * Restarts this screen with its own intent plus the party id and name, with window animations
	 * turned off.
	 */
	private void resetScreen() {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();

		bundle.putInt("LID", LID);
		bundle.putString("LNAME", LName);

		intent.putExtras(bundle);

		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
