/*
 * Collects one receipt payment (Cash, Cheque or UPI) for a sale and returns it to the caller as a
 * ReceiptDetails in the result intent under ReceiptDATA. onCreate reads the voucher id, voucher
 * number, sales amount, update flag and optional receipt from the launching intent. setForm then
 * fills the form from defaults (setDetails) or from the passed receipt (setDetailsUpdate). The
 * radio buttons keep receiptMode and receipt.receieptMode in step. Submit calls savePayment
 * directly, or for UPI first opens UpiQrActivity and saves only on a success code; Cancel and back
 * return the receipt with RESULT_CANCELED, while Clear resets it and returns RESULT_OK.
 */
package com.velletec.pos.sale.activity;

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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReceiptDialogActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Static so the static DatePickerFragment can write the picked date into this button and into
     * chequeDate; being static, both are shared by every instance of this activity.
     */
    private static TextView btnChequeDate;
    private static String chequeDate;
    private RadioButton rbCash, rbCheque, rbUPI;
    private View btnSubmit, chequeDetails;
    private EditText etAmount, etChequeNo, etBankName, etBranchName, etNarration;
    private Spinner spinnerAccount;
    private String account, vdate;
    /**
     * Set from the VCHID extra for a new receipt or from receipt.invoiceNo when updating, then
     * copied into the receipt by savePayment.
     */
    private int invoiceNo;
    private double amount, salesamount;
    private TextView tvInvNo;
    /**
     * updateStatus comes from the UPDATE extra: 0 makes setForm call setDetails, and any other
     * value calls setDetailsUpdate.
     */
    private int updateStatus, vchID, zeroFillCount;
    private boolean salesInvoiceUpdateStatus;
    private String voucherNO;

    /**
     * Never null once onCreate has run; the listeners, Clear and savePayment write into it
     * directly.
     */
    private ReceiptDetails receipt = null;
    private ArrayList<String> arrayAccount = null;
    /**
     * Kept open after setAccoundField so setDetailsUpdate can find the spinner position of the
     * saved account; it is closed in onDestroy.
     */
    Cursor accountcursor;
    private View btnCancel, btnClear;
    /**
     * Holds "Cash", "UPI" or "Cheque"; savePayment compares it with "Cheque" to decide which
     * fields to check and copy.
     */
    private String receiptMode;

    /**
     * Back behaves like Cancel: the receipt goes back unchanged with RESULT_CANCELED.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ReceiptDATA", receipt);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    };


    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> upiResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult resultData) {
            if (resultData.getResultCode() == RESULT_OK) {
                Intent data = resultData.getData();

                String resMesg = "";
                // Only 200 counts as success; a missing RESULTCODE defaults to 0 and takes the
                // failure branch, which only shows the message.
                int responseCode = data.getIntExtra("RESULTCODE", 0);
                if (responseCode == 200) {
                    resMesg = data.getStringExtra("RESULTMSG");
                    Utils.showToast(resMesg, 1);
                    // savePayment re-validates the amount and finishes with RESULT_OK, so a
                    // successful UPI payment also closes this screen.
                    savePayment();
                } else {
                    resMesg = data.getStringExtra("RESULTMSG");
                    Utils.showToast(resMesg, 1);
                }
            } else if (resultData.getResultCode() == RESULT_CANCELED) {
                // Result codes other than OK and CANCELED show nothing.
                Utils.showToast("Transaction Cancel", 1);
            }

        }
    });

    private void requestUIP() {
        // Empty text or a lone "." parses as 0, which the next check rejects; any other text
        // parseDouble cannot read throws NumberFormatException.
        amount = Double.parseDouble((!etAmount.getText().toString().trim().equals("") && !etAmount.getText().toString().trim().equals(".")) ? etAmount.getText().toString().trim() : "0");
        if (amount <= 0) {
            Utils.showToast("Please Enter a valid Amount", 1);
            return;
        }

        // The limit applies only when dbUtils.isArAdvanceAmt() is false. An amount equal to the sales amount
        // passes. With sales 500 and an entry of 600, the field resets to 500 for a new receipt
        // (invoiceNo 0), else to the saved receipt amount.
        if (!dbUtils.isArAdvanceAmt()) {
            if (salesamount < amount) {
                Utils.showToast("Receipt Amount Should be less than Sales Amount", 1);
                if (receipt.invoiceNo == 0)
                    etAmount.setText(String.valueOf(salesamount));
                else
                    etAmount.setText(String.valueOf(receipt.amount));
                return;
            }
        }

        // The amount goes to UpiQrActivity as VCHAMT, and its result is handled by upiResponse
        // above.
        Intent intent = new Intent(ReceiptDialogActivity.this, UpiQrActivity.class);
        intent.putExtra("VCHAMT", amount);
        intent.putExtra("VOUCHERNO", "TEST");
        upiResponse.launch(intent);


    }

    private void savePayment() {

        // The same amount parsing and sales limit as in requestUIP, repeated because Cash and
        // Cheque reach this method directly from Submit.
        amount = Double.parseDouble((!etAmount.getText().toString().trim().equals("") && !etAmount.getText().toString().trim().equals(".")) ? etAmount.getText().toString().trim() : "0");
        if (amount <= 0) {
            Utils.showToast("Please Enter a valid Amount", 1);
            return;
        }

        if (!dbUtils.isArAdvanceAmt()) {
            if (salesamount < amount) {
                Utils.showToast("Receipt Amount Should be less than Sales Amount", 1);
                if (receipt.invoiceNo == 0)
                    etAmount.setText(String.valueOf(salesamount));
                else
                    etAmount.setText(String.valueOf(receipt.amount));
                return;
            }
        }
        // Cheque needs an account other than "Select" and a non-blank cheque number; bank, branch
        // and date are not checked.
        if (receiptMode.equals("Cheque")) {
            if (account.length() <= 0 || account.equals("Select")) {
                Utils.showToast("Please Select Account Details", 1);
                return;
            }
            if (etChequeNo.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Details", 1);
                return;
            }
        } else {
            // For non-cheque modes the account name becomes the mode name; this reads
            // receipt.receieptMode, which onCheckedChanged sets together with receiptMode.
            if (receipt.receieptMode.equals("UPI"))
                account = "UPI";
            else
                account = "Cash";
        }

        // Only the fields set below change; other receipt fields, such as narration, keep the
        // values the caller passed in.
        receipt.invoiceNo = invoiceNo;
        receipt.voucherNo = tvInvNo.getText().toString().trim();
        receipt.receieptMode = receiptMode;
        receipt.amount = amount;
        receipt.account = account;
        // Cheque fields are copied only in Cheque mode; in other modes they keep whatever values
        // the receipt already had.
        if (receiptMode.equals("Cheque")) {
            receipt.account = account;
            receipt.chequeDate = chequeDate;
            receipt.chequeNo = etChequeNo.getText().toString().trim();
            receipt.bankName = etBankName.getText().toString().trim();
            receipt.branchName = etBranchName.getText().toString().trim();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ReceiptDATA", receipt);
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Spinner rows come from column index 2 of the BankLedger rows whose CompanyId matches
     * dbUtils.getCompanyId(). The index is positional, so it depends on the table's column order.
     */
    private void setAccoundField() {
        arrayAccount = new ArrayList<>();
        Cursor cursor = db.rawQuery("Select * FROM  BankLedger WHERE CompanyId=? ", new String[]{
                dbUtils.getCompanyId()
        });
        // Every matching row is added, so a company with no BankLedger rows gets an empty spinner;
        // the cursor replaces any earlier accountcursor.
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                arrayAccount.add(cursor.getString(2));
            }
            accountcursor = cursor;
        }
        ArrayAdapter<String> spinnerBankArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_account_item, arrayAccount);
        spinnerAccount.setAdapter(spinnerBankArrayAdapter);
    }

    /**
     * For a new receipt, the amount starts at the full sales amount, the invoice number comes from
     * VCHID and the cheque date starts at today.
     */
    private void setDetails() {
        account = "Cash";
        amount = salesamount;
        etAmount.setText(String.valueOf(amount));
        invoiceNo = vchID;
        tvInvNo.setText(voucherNO);
        setAccoundField();
        Calendar c = Calendar.getInstance();
        vdate = new SimpleDateFormat("yyyy-MM-dd ").format(c.getTime());
        btnChequeDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        // chequeDate is read back from the button so both hold the same yyyy-MM-dd text.
        chequeDate = btnChequeDate.getText().toString().trim();
    }

    private void setDetailsUpdate() {
        account = receipt.account;
        invoiceNo = receipt.invoiceNo;
        tvInvNo.setText(receipt.voucherNo);
        setAccoundField();
        try {
            // A blank chequeDate leaves the button with its layout text; a parse failure is only
            // printed and likewise leaves the button unchanged.
            if (receipt.chequeDate.trim().length() > 0) {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(receipt.chequeDate);
                // Parsing and formatting again writes month and day with two digits, so a date
                // stored by onDateSet as "-4-5" is shown as "-04-05".
                btnChequeDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        etAmount.setText(receipt.amount + "");
        receiptMode = receipt.receieptMode;
        // Read after the button is set, so chequeDate matches either the parsed date or the
        // button's existing text.
        chequeDate = btnChequeDate.getText().toString().trim();
        // Any mode other than Cash or UPI, including unexpected text, is treated as Cheque.
        if (receiptMode.trim().equals("Cash")) {
            rbCash.setChecked(true);
            rbCheque.setChecked(false);
            rbUPI.setChecked(false);
            chequeDetails.setVisibility(View.GONE);

        } else if (receiptMode.trim().equals("UPI")) {
            rbCash.setChecked(false);
            rbCheque.setChecked(false);
            rbUPI.setChecked(true);
            chequeDetails.setVisibility(View.GONE);
        } else {
            rbCheque.setChecked(true);
            rbCash.setChecked(false);
            rbUPI.setChecked(false);
            chequeDetails.setVisibility(View.VISIBLE);
            // Falls back to position 0 when no row matches; the search reads column 2, the same
            // column setAccoundField put in the spinner, so row j is spinner position j.
            int pos = 0;
            if (accountcursor != null) {
                if (accountcursor.getCount() > 0) {
                    for (int j = 0; j < accountcursor.getCount(); j++) {
                        accountcursor.moveToPosition(j);
                        if (accountcursor.getString(2).trim().equals(account)) {
                            pos = j;
                            break;
                        }
                    }
                    spinnerAccount.setSelection(pos);
                }
            }
        }
        // The cheque text fields are filled for every mode, though they are hidden for Cash and
        // UPI.
        etBankName.setText(receipt.bankName);
        etBranchName.setText(receipt.branchName);
        etChequeNo.setText(receipt.chequeNo);
    }

    /**
     * The UPI option is shown only when dbUtils.isUpidCompany() is true. Clear is hidden when SINVOICEUPDATE
     * is set. onCreate always hands it a receipt, a new one when none was passed.
     */
    private void setForm() {
        if (salesInvoiceUpdateStatus)
            btnClear.setVisibility(View.GONE);
        if (dbUtils.isUpidCompany())
            rbUPI.setVisibility(View.VISIBLE);
        else
            rbUPI.setVisibility(View.GONE);
        // onCreate attaches the radio listeners only after setForm, so this setChecked call does
        // not reach onCheckedChanged; receiptMode is set here by hand instead.
        rbCash.setChecked(true);
        receiptMode = "Cash";
        if (receipt != null) {
            if (updateStatus == 0)
                setDetails();
            else
                setDetailsUpdate();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case acts only when a button becomes checked. Both receiptMode and
        // receipt.receieptMode are updated because savePayment reads the first and onClick reads
        // the second.
        switch (compoundButton.getId()) {
            case R.id.rb_cash:
                if (isChecked) {
                    receiptMode = "Cash";
                    receipt.receieptMode = "Cash";
                    chequeDetails.setVisibility(View.GONE);
                }

                break;
            case R.id.rb_UPI:
                if (isChecked) {
                    receiptMode = "UPI";
                    receipt.receieptMode = "UPI";
                    chequeDetails.setVisibility(View.GONE);
                }

                break;
            case R.id.rb_cheque:
                if (isChecked) {
                    receiptMode = "Cheque";
                    receipt.receieptMode = "Cheque";
                    chequeDetails.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel returns the receipt with RESULT_CANCELED, just as back does.
        if (view == btnCancel) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ReceiptDATA", receipt);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else if (view == btnChequeDate) {
            // The fragment reports the picked date through the static btnChequeDate and chequeDate
            // fields.
            DialogFragment newFragment = new ReceiptDialogActivity.DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Cheque date");
        } else if (view == btnSubmit) {
            // Only UPI goes through the QR screen first; every other mode saves at once.
            if (!receipt.receieptMode.equals("UPI"))
                savePayment();
            else
                requestUIP();
        } else if (view == btnClear) {
            // Clear resets the receipt to a zero Cash receipt and returns it as RESULT_OK, so the
            // caller takes the cleared receipt as the result; invoiceNo and voucherNo are left
            // unchanged.
            receipt.amount = 0;
            receipt.receieptMode = "Cash";
            receipt.account = "Cash";
            receipt.chequeDate = "";
            receipt.chequeNo = "";
            receipt.bankName = "";
            receipt.branchName = "";
            receipt.narration = "";
            receipt.recStatus = 0;
            receipt.CollectionAmount = 0;
            receipt.discType = "AMT";
            receipt.EDisc = 0;
            receipt.Disc = 0;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ReceiptDATA", receipt);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receipt);
        // Puts the application-wide database helpers into the dbUtils and db fields that this
        // class uses but does not declare, taken from BaseActivity.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        chequeDetails = findViewById(R.id.chequedetails);
        rbCash = findViewById(R.id.rb_cash);
        rbCheque = findViewById(R.id.rb_cheque);
        tvInvNo = findViewById(R.id.tv_invno);
        btnSubmit = findViewById(R.id.btn_submit);
        btnCancel = findViewById(R.id.btn_cancel);
        btnChequeDate = findViewById(R.id.btn_cheque_date);
        spinnerAccount = findViewById(R.id.spinner_account);
        etAmount = findViewById(R.id.et_amount);
        etChequeNo = findViewById(R.id.et_cheque_no);
        etBankName = findViewById(R.id.et_bank_name);
        etBranchName = findViewById(R.id.et_branch_name);
        rbUPI = findViewById(R.id.rb_UPI);
        btnClear = findViewById(R.id.btn_clear);

        // updateStatus 0 means a new receipt. The receipt extra may be absent; a new Cash
        // receipt then stands in for it, as the sales screens start one.
        vchID = getIntent().getIntExtra("VCHID", 0);
        voucherNO = getIntent().getStringExtra("VoucherNo");
        salesamount = getIntent().getDoubleExtra("salesAMT", 0);
        receipt = (ReceiptDetails) getIntent().getSerializableExtra("ReceiptDATA");
        if (receipt == null) {
            receipt = new ReceiptDetails();
            receipt.receieptMode = "Cash";
        }
        updateStatus = getIntent().getIntExtra("UPDATE", 0);
        salesInvoiceUpdateStatus = getIntent().getBooleanExtra("SINVOICEUPDATE", false);
        // Runs before the listeners below are attached, so its setChecked calls do not trigger
        // onCheckedChanged.
        setForm();
        rbCash.setOnCheckedChangeListener(this);
        rbCheque.setOnCheckedChangeListener(this);
        rbUPI.setOnCheckedChangeListener(this);
        spinnerAccount.setOnItemSelectedListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChequeDate.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        // Registered with this activity as lifecycle owner, so back presses go to callback while
        // the activity is alive.
        getOnBackPressedDispatcher().addCallback(ReceiptDialogActivity.this, callback);
    }

    @Override
    protected void onDestroy() {
        // Closes the BankLedger cursor that setAccoundField kept for setDetailsUpdate.
        if (accountcursor != null)
            accountcursor.close();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ReceiptDATA", receipt);
        setResult(RESULT_CANCELED, returnIntent);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // account takes the shown text of the chosen row, which is the BankLedger column 2 value.
        TextView spinnerText = ((TextView) view);
        account = spinnerText.getText().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        spinnerAccount.setSelection(0);
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c;
            int year;
            int month;
            int day;
            // API 24 and above read today's date from Calendar, older versions from
            // android.text.format.Time; both give the zero-based month that DatePickerDialog
            // expects.
            if (Build.VERSION.SDK_INT >= 24) {
                c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                Time now = new Time();
                now.setToNow();
                year = now.year;
                month = now.month;
                day = now.monthDay;
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is the current time, so dates before today cannot be picked.
            d.getDatePicker().setMinDate(System.currentTimeMillis());
            return d;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month is zero-based, hence +1; month and day are not zero-padded, so month index
            // 3 with day 5 gives "-4-5".
            btnChequeDate.setText(year + "-" + (month + 1) + "-" + day);
            chequeDate = year + "-" + (month + 1) + "-" + day;
        }
    }

}
