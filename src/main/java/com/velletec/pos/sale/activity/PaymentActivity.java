/*
 * Records a payment voucher for one party, whose id and name arrive as the "LID" and "LNAME"
 * intent extras, paid either in cash or by cheque. onCreate runs setPaymentEntry, which reads the
 * next PAYMENT number from VoucherTypeMaster, loads the bank accounts and shows the party's
 * outstanding balance. Submit calls savePayment, which writes a PaymentMaster row and a negated
 * BillWiseOutstanding row and advances the voucher counter. It then either offers an upload, done
 * by sendPaymentx and doSendPaymentx on a worker thread, or goes straight to the report details
 * screen. The static chequeDate and btnChequeDate fields are shared with the nested
 * DatePickerFragment.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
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

import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

/**
 * The activity is its own listener for clicks, radio toggles and the account spinner. onCreate
 * registers these listeners only after setPaymentEntry has created receipt, so no callback finds
 * receipt null.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private RadioButton rbCash, rbCheque;
    private View chequeDetails, btnCancel, btnSubmit;
    /**
     * Static so the static DatePickerFragment can write the chosen date back to the label.
     * onDestroy clears it only while it still points at this instance's view.
     */
    private static TextView btnChequeDate;
    Cursor accountcursor;
    /**
     * Unpadded "year-month-day" text written by DatePickerFragment.onDateSet and reset to "" by
     * setPaymentEntry. savePayment copies it into receipt only in cheque mode.
     */
    private static String chequeDate;
    private EditText etAmount, etBankName, etChequeNo, etBranchName, etNarration;
    private Spinner spinnerAccount;
    /**
     * Carries mode, account and cheque fields between the listeners and savePayment. On cancel it
     * is also returned to the caller as the "ReceiptDATA" extra.
     */
    private ReceiptDetails receipt = null;
    private TextView tvInvNo, tvOutStanding;
    /**
     * vchID is the counter value read by setVoucherDetails, and invoiceNo copies it for storage as
     * VchId.
     */
    private int invoiceNo, vchID;
    /**
     * voucherNO is the shown number: prefix, then the zero-padded counter, then suffix.
     * voucherNumer is the padded counter alone. prefix and suffix are also saved as separate
     * columns.
     */
    private String voucherNO, prefix = "", suffix = "", voucherNumer = "";
    private Calendar cal;
    private ArrayList<String> arrayAccount = null;
    /**
     * openingBalance is the party's outstanding sum shown on screen. amount is the parsed entry
     * that savePayment validates and stores.
     */
    private double openingBalance, closingSalesBalance, closingBalance, amount;
    /**
     * LID of 0 means no PartyMaster id, so getCustomerDetails looks the party up by name instead.
     */
    private int updateStatus, zeroFillCount, LID;
    /**
     * The party fields are filled by getCustomerDetails and copied into the PaymentMaster row.
     * vdate is set to today's date followed by a trailing space.
     */
    private String LName, LAddress, LAddress2, LAddress3, vdate, Mobile, Phone, Email, CST, TIN, GSTIN,
            State, StateCode, parent;
    private View NarrationView;
    /**
     * Number of decimals for displayed amounts; stays 2 until onCreate reads the configured value.
     * For example, 3 builds the format "%.3f".
     */
    private int currencyNOD = 2;
    private String PinCode, MailingName = "";


    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,VoucherAmount,PartyID,Party,Address," +
                    "Address2,Address3,Mob,Email," +
                    "GSTIN as PartyGSTIN,State as PartyState" +
                    ",partyParent as LEDGERPARENT" +
                    ",RMode," +
                    "Account," +
                    "chqdate," +
                    "chqno," +
                    "Bankname," +
                    "Brname," +
                    "Narration,Status as OrderStatus,Lattitude,longitude,accuracy" +
                    "," +
                    "Prefix," +
                    "Suffix,VoucherNumber" +
                    ",TripId,VisitId" +
                    ",ifnull(Godown,?) as Godown" +
                    ",ifnull(PINCode,'') as PINCode" +
                    " FROM PaymentMaster WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";

    /**
     * Reads the still-unsent PaymentMaster row with _id equal to ID, builds one request from it,
     * and executes the call synchronously. On a successful reply it marks the row and its ledger
     * entry as uploaded. It returns true only in that case. It returns false when the row is
     * missing or already sent, when the reply fails, or on an IOException.
     */
    private boolean doSendPaymentx(int ID) {
        Cursor cursor = null;
        try {
            // The arguments follow the placeholders in order: the godown used as the ifnull
            // fallback, then company, user and row id.
            cursor = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        APIRequest request = new APIRequest("");
                        request.put("type", "Android_MPOS_PaymentMaster");
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());
                        // Every column alias in UPLOAD_SQL becomes a request key, so renaming an
                        // alias changes the field name the server receives.
                        for (String colName : cursor.getColumnNames()) {
                            switch (colName) {
                                case "VoucherAmount":
                                    // VoucherAmount is read as a double and sent as text, e.g.
                                    // 150.5 becomes "150.5". Other columns go as strings, with
                                    // null sent as "".
                                    request.put(colName, String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(colName))));
                                    break;
                                default:
                                    request.put(colName, cursor.getString(cursor.getColumnIndexOrThrow(colName)) == null ? "" : cursor.getString(cursor.getColumnIndexOrThrow(colName)));
                                    break;
                            }

                        }
                        // execute() blocks until the server answers, which is why this method runs
                        // on the executor and not on the main thread.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse apiResponse = response.body();
                            if (apiResponse != null && apiResponse.d.isSuccess()) {
                                // The row is chosen by the d.ID in the reply, not by the ID
                                // parameter, and its UploadedServerID is set from d.ServerID.
                                // Setting Status to 1 keeps UPLOAD_SQL from selecting the row
                                // again.
                                MRApplication.db.execSQL("UPDATE PaymentMaster SET Status=1,UploadedServerID=" + apiResponse.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(apiResponse.d.ID)});
                                // The ledger row is matched by AppID, which savePayment set to the
                                // PaymentMaster _id, together with VoucherType "PAYMENT".
                                MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(apiResponse.d.ID), "PAYMENT"});
                                // Closed here because the early return skips the close further
                                // down.
                                cursor.close();
                                return true;
                            }
                        }
                    }
                }
                cursor.close();
            }
        } catch (IOException e) {
            // After a network failure the row stays at Status=0, so a later send can still pick it
            // up.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Resets the party fields to "", then queries PartyMaster by id when LID is non-zero, or
     * NewPartyMaster by name otherwise. When LID is 0 and the name is "Cash", no query runs and
     * the fields stay empty. Values are read by position from 3 to 16.
     */
    private void getCustomerDetails() {
        LAddress = "";
        Mobile = "";
        Phone = "";
        Email = "";
        CST = "";
        TIN = "";
        GSTIN = "";
        State = "";
        StateCode = "";
        parent = "";
        PinCode = "";
        MailingName = "";
        Cursor cursor = null;
        if (LID != 0) {
            cursor = MRApplication.db
                    .rawQuery(
                            "SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                                    + "Mob,Phone,Email,CST,TIN,GSTIN,State," +
                                    "StateCode," +
                                    "parent," +
                                    "ifnull(PINCode,'') as PINCode" +
                                    ",MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",
                            new String[]{dbUtils.getCompanyId(), String
                                    .valueOf(LID)});
        } else if (!LName
                .equals("Cash")) {
            // Column order must match the PartyMaster query above
            cursor = MRApplication.db
                    .rawQuery(
                            "SELECT  CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State," +
                                    "StateCode," +
                                    "parent," +
                                    "'' as PINCode" +
                                    ",'' as MailingName FROM NewPartyMaster WHERE CompanyId=?"
                                    + " AND Party like ? ORDER BY PARTY",
                            new String[]{dbUtils.getCompanyId(), LName});
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // Index 3 is Address; positions 0 to 2 (_id, ID and Party) are not read.
                LAddress = cursor.getString(3);
                LAddress2 = cursor.getString(4);
                LAddress3 = cursor.getString(5);
                Mobile = cursor.getString(6);
                Phone = cursor.getString(7);
                Email = cursor.getString(8);
                CST = cursor.getString(9);
                TIN = cursor.getString(10);
                GSTIN = cursor.getString(11);
                State = cursor.getString(12);
                StateCode = cursor.getString(13);
                parent = cursor.getString(14);
                PinCode = cursor.getString(15);
                // Only MailingName is null-guarded and trimmed; the other fields keep whatever the
                // cursor returns.
                MailingName = cursor.getString(16) == null ? "" : cursor.getString(16).trim();
            }
            cursor.close();
        }
    }

    /**
     * Runs on the main thread through mainHandler. The upload status is not checked, so the
     * details screen opens whether or not the upload succeeded.
     */
    private void onSendPaymentxPostExecute(boolean status, int ID) {
        resetScreen(ID);
        hideProgressDialog();
    }

    /**
     * Opens the report details for this payment, with REQUEST "PAYMENT" and ID set to the
     * PaymentMaster _id. It then finishes this screen, so Back does not return to the filled form.
     */
    private void resetScreen(int ID) {
        Intent intent = new Intent(PaymentActivity.this, TransactionReceiptPaymentReportDetailsActivity.class);
        intent.putExtra("REQUEST", "PAYMENT");
        intent.putExtra("ID", ID);
        startActivity(intent);
        finish();
    }

    /**
     * Validates the input, fills receipt, inserts the voucher, advances the counter and inserts
     * the ledger row, then offers an upload or moves on. Every early return re-enables btnSubmit,
     * which onClick disabled before calling this method.
     */
    @SuppressLint("SimpleDateFormat")
    private void savePayment() {
        // Blank input or a lone "." becomes "0", which the next check rejects. For example, "12.5"
        // parses to 12.5 and passes.
        String amt = etAmount.getText().toString().trim().equals("")
                || etAmount.getText().toString().trim().equals(".")
                ? "0"
                : etAmount.getText().toString().trim();
        amount = Double.parseDouble(amt);
        if (amount <= 0) {
            Utils.showToast("Please Enter a valid Amount",1);
            btnSubmit.setEnabled(true);
            return;
        }

        // Cheque mode needs a real account (not "Select"), a cheque number and a cheque date. Any
        // other mode forces the account to "Cash".
        if (receipt.receieptMode.equals("Cheque")) {
            // receipt.account holds the spinner text last copied by onItemSelected.
            if (receipt.account.length() <= 0 || receipt.account.equals("Select")) {
                Utils.showToast("Please Select Account Details",1);
                btnSubmit.setEnabled(true);
                return;
            }
            if (etChequeNo.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Details",1);
                btnSubmit.setEnabled(true);
                return;
            }
            if (btnChequeDate.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Date",1);
                btnSubmit.setEnabled(true);
                return;
            }
        } else {
            receipt.account = "Cash";
        }

        receipt.invoiceNo = invoiceNo;
        // tvInvNo shows voucherNO, as set by setPaymentEntry.
        receipt.voucherNo = tvInvNo.getText().toString().trim();
        receipt.amount = amount;
        // Cheque fields are copied only in cheque mode; in cash mode they keep whatever receipt
        // already held.
        if (receipt.receieptMode.equals("Cheque")) {
            receipt.account = receipt.account;
            receipt.chequeDate = chequeDate;
            receipt.chequeNo = etChequeNo.getText().toString()
                    .trim();
            receipt.bankName = etBankName.getText().toString()
                    .trim();
            receipt.branchName = etBranchName.getText().toString()
                    .trim();
        }
        // Must run before the values are built so the address and contact columns describe this
        // party.
        getCustomerDetails();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat timestampFormat;
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // cal was created in onCreate and is never updated, so VoucherDate, CreatedTime and
        // UpdatedTime all record when the screen opened, not when Save was pressed.
        String currentDateandTime = timestampFormat.format(cal
                .getTime());

        ContentValues values = new ContentValues();
        values.put("VchId", receipt.invoiceNo);
        values.put("VoucherNo", receipt.voucherNo);
        values.put("VoucherDate", currentDateandTime);
        values.put("PartyID", LID);
        values.put("Party", LName);
        values.put("Address", LAddress);
        values.put("Address2", LAddress2);
        values.put("Address3", LAddress3);
        values.put("RMode", receipt.receieptMode);
        values.put("Account", receipt.account);
        values.put("chqdate", receipt.chequeDate);
        values.put("chqno", receipt.chequeNo);
        values.put("Bankname", receipt.bankName);
        values.put("Brname", receipt.branchName);
        values.put("VoucherAmount", receipt.amount);
        values.put("Status", 0);
        values.put("Narration", etNarration.getText().toString()
                .trim());
        // These zeros are overwritten below once the location controller has been asked for a fix.
        values.put("lattitude", 0);
        values.put("longitude", 0);
        values.put("accuracy", 0);
        values.put("UserID", dbUtils.getAppUser());
        values.put("CompanyId", dbUtils.getCompanyId());
        values.put("Mob", Mobile);
        values.put("Email", Email);
        values.put("GSTIN", GSTIN);
        values.put("State", State);
        values.put("partyParent", parent);
        values.put("Prefix", prefix);
        values.put("Suffix", suffix);
        values.put("VoucherNumber", voucherNumer);
        values.put("Godown", dbUtils.getGodown());
        values.put("TripId", dbUtils.getActiveTripId());
        values.put("VisitId", dbUtils.getVisitId());

        // The location search started in onCreate. Updates stop right after reading, and without a
        // fix the row stores 0, 0 and 0.
        Location currentLocation = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();
        if (currentLocation != null) {
            values.put("lattitude", currentLocation.getLatitude());
            values.put("longitude", currentLocation.getLongitude());
            values.put("accuracy", currentLocation.getAccuracy());
        } else {
            values.put("lattitude", 0);
            values.put("longitude", 0);
            values.put("accuracy", 0);
        }
        values.put("CCStatus", 0);
        values.put("FinId", dbUtils.getFinId());
        values.put("CreatedTime", currentDateandTime);
        values.put("UpdatedTime", currentDateandTime);
        values.put("PINCode", PinCode);
        values.put("MailingName", MailingName);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long ID = db.insert("PaymentMaster", null, values);
        // Uses the same filters as setVoucherDetails, so the next payment gets the next number.
        // For example, if counter 7 was used here, it becomes 8.
        db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{
                dbUtils.getCompanyId(), dbUtils.getGodown(), "PAYMENT", String.valueOf(dbUtils.getFinId())
        });
        values = new ContentValues();
        values.clear();
        values.put("CompanyId", dbUtils.getCompanyId());
        values.put("PartyID", LID);
        values.put("Party", LName);
        values.put("VchDate", currentDateandTime);
        values.put("VchID", receipt.invoiceNo);
        values.put("vchNo", receipt.voucherNo);
        values.put("VoucherType", "PAYMENT");
        // Payments are stored negated, e.g. 500.00 becomes -500.00. AppID links this row back to
        // the PaymentMaster row so doSendPaymentx can mark it.
        values.put("AMOUNT", receipt.amount * -1);
        values.put("AppID", ID);
        values.put("Status", 0);
        values.put("UserId", dbUtils.getAppUser());
        db.insert("BillWiseOutstanding", null, values);

        Utils.showToast("Payment Saved",1);
        // When the sync alert setting is on, the user is asked whether to upload now. Otherwise
        // the screen goes straight to the details.
        if (dbUtils.isSyncAlert()) {
            sendToServerRequest((int) ID);
        } else {
            resetScreen((int) ID);
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. "No" opens the details without
     * uploading; "Yes" uploads in the background and then opens the details.
     */
    private void sendToServerRequest(final int ID) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Payment?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetScreen(ID);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendPaymentx(ID);
            }
        });
        builder.setCancelable(false);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the spinner with column 2 of each BankLedger row for the company, in cursor order. The
     * first item becomes the initial selection, which onItemSelected copies into receipt.account.
     */
    private void setAccoundField() {
        arrayAccount = new ArrayList<>();
        Cursor cursor = db.rawQuery(
                "Select * FROM  BankLedger WHERE CompanyId=? ",
                new String[]{dbUtils.getCompanyId()});
        if (cursor != null) {
            for (int i1 = 0; i1 < cursor.getCount(); i1++) {
                cursor.moveToPosition(i1);
                String bank = cursor.getString(2);
                arrayAccount.add(bank);
            }
            cursor.close();
        }
        ArrayAdapter<String> adapterAccounts = new ArrayAdapter<>(
                PaymentActivity.this,
                R.layout.simple_spinner_dropdown_item, arrayAccount);
        spinnerAccount.setAdapter(adapterAccounts);

    }

    /**
     * Sets the screen's starting state: narration visibility and default text, voucher number,
     * cash mode, a fresh receipt, an empty amount, the account list, a cleared cheque date and the
     * outstanding balance.
     */
    private void setPaymentEntry() {
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            String narration = "";
            if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
                narration = dbUtils.getSalesman();
                // Joins the salesman names. If both are non-empty the result is "A,B"; if only the
                // second is non-empty it is used alone; otherwise the first is kept unchanged.
                narration = (dbUtils.getSalesman2().length() > 0) ? ((narration
                        .trim().length() > 0) ? (narration
                        + ","
                        + dbUtils.getSalesman2()
                        .trim())
                        : dbUtils.getSalesman2())
                        : narration;
                etNarration.setText(narration.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }

        setVoucherDetails();
        // Runs before the listeners are registered, so no callback fires while receipt is still
        // null.
        rbCash.setChecked(true);
        receipt = new ReceiptDetails();
        receipt.invoiceNo = vchID;
        receipt.voucherNo = voucherNO;
        receipt.receieptMode = "Cash";

        amount = 0;

        // amount was just set to 0, so the field starts empty.
        etAmount.setText(String.valueOf((amount > 0) ? amount : ""));

        invoiceNo = vchID;
        tvInvNo.setText(voucherNO);
        setAccoundField();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd ");
        vdate = simpleDateformat.format(cal.getTime());
        btnChequeDate.setText("");
        chequeDate = "";

        // The sign chooses the display. A negative sum shows NetOutStanding in green with the sign
        // removed, e.g. -250 with 2 decimals shows "250.00". A positive sum shows
        // OutStandingAmount in red, and zero shows the bare number.
        double ob = dbUtils.getOutstandingSum(LID, LName);
        openingBalance = ob;

        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(
                    R.string.NetOutStanding)
                    + " "
                    + String.format("%." + currencyNOD + "f", openingBalance
                    * -1));
            tvOutStanding.setTextColor(getResources().getColor(
                    R.color.primary_green));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(
                    R.string.OutStandingAmount)
                    + " "
                    + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(
                    R.color.red));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(
                    R.color.red));
        }
    }

    /**
     * Reads the PAYMENT row for the company, godown (case-insensitive) and financial year, and the
     * last matching row wins. With no match the counter is 1, the width 4, and there is no prefix
     * or suffix. For example, prefix "P", counter 7, width 4 and empty suffix give "P0007"; width
     * 0 gives "P7".
     */
    private void setVoucherDetails() {
        String prx = "", sfx = "";
        vchID = 1;
        int width = 4;
        Cursor cursor = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{
                dbUtils.getCompanyId(), dbUtils.getGodown(), "PAYMENT", String.valueOf(dbUtils.getFinId())
        });
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    prx = cursor.getString(1);
                    sfx = cursor.getString(2);
                    vchID = cursor.getInt(3);
                    width = cursor.getInt(4);
                }
            }
            cursor.close();
        }
        prefix = prx;
        suffix = sfx;
        voucherNumer = String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID);
        voucherNO = prx + String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID) + sfx;
    }

    /**
     * Each branch sets the mode and the cheque panel for both the checked and unchecked events, so
     * the toggle event from either button keeps receipt in step with the view.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rbCash:
                if (isChecked) {
                    receipt.receieptMode = "Cash";
                    chequeDetails.setVisibility(View.GONE);
                } else {
                    receipt.receieptMode = "Cheque";
                    chequeDetails.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rbCheque:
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
     * Cancel returns RESULT_CANCELED with receipt. The date label opens the picker, and Submit
     * saves the payment.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ReceiptDATA", receipt);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        } else if (v == btnChequeDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Cheque date");
        } else if (v == btnSubmit) {
            // Disabled first so a second tap cannot insert a second row. savePayment re-enables it
            // only when validation fails; otherwise the screen moves on.
            btnSubmit.setEnabled(false);
            savePayment();
        }
    }

    /**
     * Order matters: dbUtils and db are assigned and the views found before setPaymentEntry uses
     * them. The location search starts early so a fix may be ready by save time. Listeners are
     * registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        cal = Calendar.getInstance();
        currencyNOD = dbUtils.getCurrencyDecimals();
        // LID defaults to 0 when the extra is absent. LName serves as the title and as the key for
        // the name lookup.
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        getSupportActionBar().setTitle(LName);
        getSupportActionBar().setSubtitle("Payment");
        MRApplication.locationController.findCurrentLocation();
        chequeDetails = findViewById(R.id.chequeDetails);
        rbCash = (RadioButton) findViewById(R.id.rbCash);
        rbCheque = (RadioButton) findViewById(R.id.rbCheque);
        tvInvNo = (TextView) findViewById(R.id.tvInvNo);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        btnChequeDate = (TextView) findViewById(R.id.btnChequeDate);
        spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etChequeNo = (EditText) findViewById(R.id.etChequeNo);
        etBankName = (EditText) findViewById(R.id.etBankName);
        etBranchName = (EditText) findViewById(R.id.etBranchName);
        tvOutStanding = (TextView) findViewById(R.id.tvOutStanding);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);
        setPaymentEntry();

        rbCash.setOnCheckedChangeListener(this);
        rbCheque.setOnCheckedChangeListener(this);
        spinnerAccount.setOnItemSelectedListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChequeDate.setOnClickListener(this);
    }

    /**
     * Stops location updates. The static label is cleared only if it is this activity's view, so a
     * newer instance that already replaced it keeps its reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MRApplication.locationController.removeLocationUpdate();
        if (btnChequeDate == findViewById(R.id.btnChequeDate)) {
            btnChequeDate = null;
        }
    }

    /**
     * The row view is cast to TextView because the adapter uses simple_spinner_dropdown_item. Its
     * text becomes the account.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
        TextView textSelected = (TextView) view;
        receipt.account = textSelected.getText().toString();
    }

    /**
     * Falls back to the first account.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        spinnerAccount.setSelection(0);
    }

    /**
     * Shows a progress dialog and runs doSendPaymentx on executorService. The result is posted
     * back to the main thread, where the dialog is hidden and the details screen opens.
     */
    public void sendPaymentx(int ID) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean status = doSendPaymentx(ID);
            mainHandler.post(() -> onSendPaymentxPostExecute(status, ID));
        });
    }

    /**
     * Cheque date picker. As a static nested fragment it reaches the activity's state only through
     * the static chequeDate and btnChequeDate fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year, month, day;
            // On API N and above, the current date comes from Calendar; on older levels it comes
            // from android.text.format.Time. Both give a zero-based month, as DatePickerDialog
            // expects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                Time time = new Time();
                time.setToNow();
                year = time.year;
                month = time.month;
                day = time.monthDay;
            }
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is the current moment, so past days cannot be chosen but today can.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show and keep the chosen cheque date
            btnChequeDate.setText(year + "-" + (month + 1) + "-" + day);
            // The month is zero-based, hence the +1. The label and the stored value get the same
            // unpadded text, e.g. month index 2 and day 5 end in "-3-5".
            chequeDate = year + "-" + (month + 1) + "-" + day;
        }
    }
}
