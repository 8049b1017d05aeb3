/*
 * Creates or edits a customer receipt voucher in the local SQLite database, posts it against the
 * party's outstanding bills and balances, and can upload it to the server. onCreate reads
 * UPDATESTATUS and UPID from the intent, binds the views and calls setReceieptEntry, which
 * prepares an empty new receipt or loads an existing ReceiptMaster row. Text watchers and onResume
 * keep the amount, discount and advance fields current through updateTotal. Bills picked for
 * allocation are read back from the ReceiptBillCart table, joined with BillWiseDetails, into
 * crBillList. Submit validates the entry and calls savePayment or saveUpdatePayment; UPI receipts
 * go through UpiQrActivity first. After saving, the user is either asked whether to upload
 * (sendReceiptx) or the screen closes through resetScreen.
 */
package com.velletec.pos.sale.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.ReceiptBillWiseSelectActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.ReceiptBillSelectedListAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Acts as its own listener for the radio buttons, spinner, clicks and long clicks; each callback
 * identifies its source by comparing views or ids.
 */
public class ReceiptActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnLongClickListener {
    /**
     * Static so that the static nested date-picker fragments can write to them, because those
     * fragments hold no reference to the activity instance; onDestroy clears the two views.
     */
    private static TextView btnChequeDate, tvDate;
    /**
     * chequeDate is stored as year-month-day, unpadded when it comes from the picker. VoucherDate
     * stays empty until DatePickerFragment2 sets it and is reset in onCreate; both save methods
     * replace it with a default unless a picked date is allowed.
     */
    private static String chequeDate, VoucherDate = "";

    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    /**
     * Created by setNewReceiptEntry or setUpdateReceiptEntry; the radio and spinner listeners
     * write the mode and account into it, so it must exist before those listeners are registered
     * in onCreate.
     */
    private ReceiptDetails receipt = null;
    private View btnCancel, btnSubmit, btnAddItemList, AddDiscField, BillwiseField, NarrationView;
    private EditText etAmount, etChequeNo, etBankName, etAddDisc, etBranchName, etNarration;
    private RadioButton rbCash, rbCheque, rbUPI;
    private Spinner spinnerAccount;
    private TextView tvInvNo, tvOutStanding, tvAdvanceAmt, tvTotalCollection, tvCostCenter;
    private View chequeDetails, vwCostCenter;
    /**
     * enteredAmount is the gross amount typed in, and amount is that figure after the extra
     * discount. recAdvamount is amount minus dbUtils.getReceiptCollectionRounded(LID). All three are recomputed by
     * updateTotal.
     */
    private double openingBalance, amount, enteredAmount, recAdvamount, closingBalance, closingSalesBalance;
    private ArrayList<String> arrayAccount = null;
    /**
     * For a new receipt both hold the CNo counter read by setVoucherDetails (1 when no counter row
     * matches); for an edit both hold the stored VchId.
     */
    private int invoiceNo, vchID;
    /**
     * prefix, suffix and voucherNumer are filled by setVoucherDetails and written only on insert;
     * the field vdate is the stored voucher date of an edited receipt and is the fallback
     * VoucherDate in saveUpdatePayment.
     */
    private String MailingName = "", prefix = "", suffix = "", voucherNO, vdate, voucherNumer = "";
    Cursor accountcursor;
    /**
     * 0 means a new receipt, and any other value edits the ReceiptMaster row whose _id is UPID;
     * both come from the launching intent.
     */
    private int UPDATESTATUS = 0;
    private int UPID = 0;
    /**
     * crBillList holds the selected bills from refreshBillWiseCollectionList. ccrDetailsOld holds
     * the edited receipt's earlier ReceiptDetails rows, which saveUpdatePayment reverses before
     * writing new ones.
     */
    private Cursor crBillList, ccrDetailsOld = null;
    private ListView listView;
    private ReceiptBillSelectedListAdapter adapter;
    private double recamountOld = 0, recAddDisc = 0, recAddDiscOld = 0;
    /**
     * Set to true once the user accepts the bill-selection reset in updateTotal and passed to the
     * bill selection screen as isUPDATEAMT.
     */
    private boolean isupdateAmt = false;
    /**
     * Captured once in onCreate, so the default voucher date and the Created/Updated times come
     * from when the screen opened, not from when Save is pressed.
     */
    private Calendar cal;

    private int LID;
    private String LName, LAddress, LAddress2, LAddress3, Mobile, Phone,
            Email, CST, TIN, GSTIN, State, StateCode, parent, PinCode;

    /**
     * Number of decimals used in every format and ROUND call. It is replaced from dbUtils.getCurrencyDecimals() in
     * onCreate before anything is shown.
     */
    private int currencyNOD = 2;

    /**
     * Fills the account spinner with the third column of every BankLedger row for the current
     * company, in cursor order; this list is also what setUpdateReceiptEntry searches with
     * indexOf.
     */
    private void setAccoundField() {
        arrayAccount = new ArrayList<>();
        Cursor cursor;
        cursor = db.rawQuery("Select * FROM  BankLedger WHERE CompanyId=? ",
                new String[]{dbUtils.getCompanyId()});

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                arrayAccount.add(cursor.getString(2));
            }
            cursor.close();
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                R.layout.spinner_account_item, arrayAccount);
        spinnerAccount.setAdapter(aa);
    }

    /**
     * Reads the RECEIPT counter row for this company, godown (case-insensitive) and financial
     * year; if several rows match, the last one wins, and if none match the defaults are number 1,
     * width 4 and no prefix or suffix.
     */
    private void setVoucherDetails() {
        Cursor cursor;
        vchID = 1;
        String prefix = "";
        String sufix = "";
        int width = 4;

        cursor = db.rawQuery("SELECT " +
                "VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster" +

                " WHERE " +
                "CompanyID=? " +
                "AND Godown=? COLLATE NOCASE " +
                "AND (VoucherType=?) " +
                "AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                prefix = cursor.getString(1);
                sufix = cursor.getString(2);
                vchID = cursor.getInt(3);
                width = cursor.getInt(4);
            }
            cursor.close();
        }

        this.prefix = prefix;
        this.suffix = sufix;

        // A positive width zero-pads the counter and zero or negative prints it plain. Example:
        // prefix "R/", CNo 7, width 4 and suffix "" give voucherNumer "0007" and voucherNO
        // "R/0007".
        voucherNumer = String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID);
        voucherNO = prefix + String.format(width > 0 ? "%0" + width + "d" : "%d", vchID) + sufix;
    }

    /**
     * Prepares a blank cash receipt for the party passed in the intent and shows its next voucher
     * number and the party's current balance.
     */
    private void setNewReceiptEntry() {
        // && binds tighter than ||, so this reads BWR == 1 && (hasOutstandingDetails(LID) || (isNewSaleInReference() && hasNegativeBillBalance(LID))).
        if (permissions.BWR == 1 && (dbUtils.hasOutstandingDetails(LID) || dbUtils.isNewSaleInReference() && dbUtils.hasNegativeBillBalance(LID))) {
            BillwiseField.setVisibility(View.VISIBLE);
        } else {
            BillwiseField.setVisibility(View.GONE);
        }

        // Must run before invoiceNo is assigned, because invoiceNo copies the vchID it sets.
        setVoucherDetails();

        rbCash.setChecked(true);
        receipt = new ReceiptDetails();
        invoiceNo = vchID;
        receipt.invoiceNo = invoiceNo;
        tvInvNo.setText(voucherNO);
        receipt.voucherNo = voucherNO;

        // Set directly because rbCash.setChecked above runs before onCheckedChanged is registered,
        // so the listener does not record the mode.
        receipt.receieptMode = "Cash";
        amount = 0.0;
        enteredAmount = 0.0;
        // amount is 0 here, so the ternary yields "" and the field starts empty rather than
        // showing "0.0".
        etAmount.setText(String.valueOf(amount > 0 ? amount : ""));

        setAccoundField();

        Calendar calendar = Calendar.getInstance();
        // The pattern ends with a space; the result goes only into the field vdate, which new
        // receipts do not use when saving.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        vdate = sdf.format(calendar.getTime());
        btnChequeDate.setText("");
        chequeDate = btnChequeDate.getText().toString().trim();

        // The sign sets the label. Example: -250 shows the advance caption with "250.00" in green
        // at two decimals; 400 shows the outstanding caption in red; 0 shows just "0.00" in red.
        openingBalance = dbUtils.getOutstandingSum(LID, LName);
        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(R.string.customer_advance) + " " + String.format("%." + currencyNOD + "f", -1 * openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.green));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.customer_outstanding) + " " + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red));
        }

        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
    }

    /**
     * Loads the ReceiptMaster row with _id UPID into the form and, when bill-wise receipts are
     * enabled, copies its old bill allocations into ReceiptBillCart so the selection list shows
     * them as selected.
     */
    private void setUpdateReceiptEntry() {
        Cursor cursor;
        rbCash.setChecked(true);
        receipt = new ReceiptDetails();

        // Accounts are loaded before the row is read so that setSelection can find the stored
        // account by its position in arrayAccount.
        setAccoundField();

        // VoucherAmount is rounded to currencyNOD decimals in SQL, and the IFNULL defaults make
        // the cost-center columns never null for rows that lack them.
        cursor = db.rawQuery("SELECT " +
                "VchId,VoucherNo,PartyID,Party,VoucherDate,round(VoucherAmount+0.00000000000009," + currencyNOD + ") as VoucherAmount," +
                "RMode,Account,chqdate,chqno,Bankname," +
                "Brname,Narration,DiscountType,EDiscount," +
                "IFNULL(HasCostCenter,'No') AS HasCostCenter," +
                "IFNULL(CostCenterMode,'SINGLE') as CostCenterMode," +
                "IFNULL(CostCenter,'') as CostCenter FROM ReceiptMaster" +

                " WHERE " +
                "_id=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        // This local shadows the field; it is copied into this.vdate after the cursor is read.
        String vdate = "";
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                // The party comes from the stored row, not from the intent, for edits.
                LID = cursor.getInt(2);
                LName = cursor.getString(3);

                amount = cursor.getDouble(5);
                recamountOld = amount;

                vdate = cursor.getString(4);

                // The text watchers are not registered yet when this runs, so this does not
                // trigger updateTotal; onResume recomputes the totals later.
                etAmount.setText(String.valueOf(amount > 0 ? amount : ""));
                invoiceNo = cursor.getInt(0);
                vchID = invoiceNo;
                voucherNO = cursor.getString(1);
                tvInvNo.setText(voucherNO);
                receipt.account = cursor.getString(7);
                spinnerAccount.setSelection(arrayAccount.indexOf(receipt.account));

                // Any stored mode other than "Cash" or "UPI" is shown as a cheque, with its cheque
                // number, date, bank and branch restored.
                receipt.receieptMode = cursor.getString(6);
                if (receipt.receieptMode.equals("Cash")) {
                    rbCash.setChecked(true);
                } else if (receipt.receieptMode.equals("UPI")) {
                    rbUPI.setChecked(true);
                } else {
                    rbCheque.setChecked(true);
                    chequeDetails.setVisibility(View.VISIBLE);
                    etChequeNo.setText(cursor.getString(9));

                    chequeDate = cursor.getString(8);
                    btnChequeDate.setText(chequeDate);

                    etBankName.setText(cursor.getString(10));
                    etBranchName.setText(cursor.getString(11));
                }

                etNarration.setText(cursor.getString(12).trim());

                // A stored discount of zero or less leaves the discount field empty.
                etAddDisc.setText(String.valueOf(cursor.getDouble(14) > 0 ? cursor.getDouble(14) : ""));

                // HasCostCenter is "No" whenever the column is null, so the cost-center label is
                // filled only for rows saved with "Yes".
                if (cursor.getString(15).equals("Yes")) {
                    tvCostCenter.setText(cursor.getString(17).trim());
                }
            }

            tvDate.setText(dbUtils.getDateOf(vdate));

            if (permissions.BWR == 1) {
                // This cursor stays open after loading because saveUpdatePayment walks it again to
                // reverse the old amounts; it is closed there or in onDestroy.
                ccrDetailsOld = db.rawQuery("Select MODID,Amount,companyId,BillName from ReceiptDetails"
                        + " WHERE MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                if (ccrDetailsOld != null) {
                    // One cart row per old detail with selectStatus 1;
                    // refreshBillWiseCollectionList matches cart rows to bills by BName and
                    // CompanyId, so BName must match the bill name.
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
                        ccrDetailsOld.moveToPosition(i);

                        values.clear();
                        values.put("LID", LID);
                        values.put("MODID", ccrDetailsOld.getInt(0));
                        values.put("CollectionAmt", ccrDetailsOld.getDouble(1));
                        values.put("CompanyId", ccrDetailsOld.getInt(2));
                        values.put("selectStatus", 1);
                        values.put("BName", ccrDetailsOld.getString(3));

                        db.insert("ReceiptBillCart", null, values);
                    }

                    // The bill-wise section stays visible while the receipt already has
                    // allocations, even if the party has no outstanding details now.
                    if (ccrDetailsOld.getCount() > 0) {
                        BillwiseField.setVisibility(View.VISIBLE);
                    } else {
                        if (permissions.BWR == 1 && dbUtils.hasOutstandingDetails(LID)) {
                            BillwiseField.setVisibility(View.VISIBLE);
                        } else {
                            BillwiseField.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (permissions.BWR == 1 && dbUtils.hasOutstandingDetails(LID)) {
                        BillwiseField.setVisibility(View.VISIBLE);
                    } else {
                        BillwiseField.setVisibility(View.GONE);
                    }
                }
            }

            cursor.close();
        }

        // Keeps the stored voucher date so that saveUpdatePayment can keep it when no new date is
        // chosen.
        this.vdate = vdate;

        // Same balance display as for a new receipt, computed for the party read from the row.
        openingBalance = dbUtils.getOutstandingSum(LID, LName);
        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(R.string.customer_advance) + " " + String.format("%." + currencyNOD + "f", -1 * openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.green));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.customer_outstanding) + " " + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Applies the configuration flags to the optional sections, empties the bill cart, then loads
     * either a new or an existing receipt and puts the party name in the action bar.
     */
    private void setReceieptEntry() {
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            // The narration starts as dbUtils.getSalesman(), with dbUtils.getSalesman2() appended after a comma when
            // both are non-blank. Example: "A" and "B" give "A,B".
            if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
                String narr = dbUtils.getSalesman();

                if (dbUtils.getSalesman2().length() > 0) {
                    if (narr.trim().length() > 0) {
                        narr = narr + "," + dbUtils.getSalesman2().trim();
                    } else {
                        narr = dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(narr.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }


        // The cost-center row is shown only when the flag is on; both save methods use the same
        // flag to decide whether a cost center is stored.
        if (dbUtils.isCostCenterInReceipt()) {
            vwCostCenter.setVisibility(View.VISIBLE);
        } else {
            vwCostCenter.setVisibility(View.GONE);
        }

        if (dbUtils.isAddDiscInReceipt()) {
            AddDiscField.setVisibility(View.VISIBLE);
        } else {
            AddDiscField.setVisibility(View.GONE);
        }

        // The UPI option is hidden unless the company is set up for it.
        if (dbUtils.isUpidCompany()) {
            rbUPI.setVisibility(View.VISIBLE);
        } else {
            rbUPI.setVisibility(View.GONE);
        }

        //clear cart
        db.delete("ReceiptBillCart", null, null);

        // The cart was emptied of all rows just above, so a new receipt starts with no bills and
        // an edit rebuilds the cart from its own details only.
        if (UPDATESTATUS == 0) {
            // LID defaults to 0 when missing, which makes getCustomerDetails look the party up by
            // name instead of by ID.
            LID = getIntent().getIntExtra("LID", 0);
            LName = getIntent().getStringExtra("LNAME");

            setNewReceiptEntry();
        } else {
            setUpdateReceiptEntry();
        }

        getSupportActionBar().setSubtitle(LName);
    }

    /**
     * Fills the party address and contact fields used by savePayment. A nonzero LID is looked up
     * in PartyMaster by ID; otherwise a party not named "Cash" is looked up in NewPartyMaster with
     * LIKE on the name; for "Cash" nothing is read and the fields stay as set at the start.
     */
    private void getCustomerDetails() {
        Cursor cursor;

        // LAddress2 and LAddress3 are not cleared here; they change only when a row is found.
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

        if (LID != 0) {
            cursor = db.rawQuery("SELECT " +
                    "ID as _id,ID,Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                    "Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName" +

                    " FROM PartyMaster" +

                    " WHERE " +
                    "CompanyID=?  " +
                    "AND ID=? " +
                    "ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        } else {
            if (!LName.equals("Cash")) {
                // Address2/Address3 placeholders keep the column positions of the PartyMaster query
                cursor = db.rawQuery("SELECT " +
                        " CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName" +

                        " FROM NewPartyMaster" +

                        " WHERE " +
                        "CompanyId=? AND Party like ?" +

                        " ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), LName});

            } else {
                cursor = null;
            }
        }

        if (cursor != null) {
            // Only the first matching row is used, so with several LIKE matches in NewPartyMaster
            // the one first in PARTY order wins.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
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
                // MailingName is null-checked because the NewPartyMaster query returns '' while
                // PartyMaster may hold null.
                MailingName = cursor.getString(16) == null ? "" : cursor.getString(16).trim();
            }
            cursor.close();
        }
    }

    /**
     * Inserts a new ReceiptMaster row and, in the same pass, the bill allocations, outstanding
     * adjustments, the advance entry, the BillWiseOutstanding ledger row and an optional SMS queue
     * row, then increments the voucher counter.
     */
    private void savePayment() {
        // Recomputed first so the checks below see the current text of the amount and discount
        // fields.
        updateTotal();

        // Every early return re-enables Submit, because onClick disabled it before calling here. A
        // zero or negative gross amount is rejected first, then a discount larger than the amount,
        // which makes the net amount negative.
        if (enteredAmount <= 0) {
            Utils.showToast("Please Enter a valid Amount", 1);
            btnSubmit.setEnabled(true);
            return;
        } else if (amount < 0) {
            Utils.showToast("Invalid Receipt Entry", 1);
            btnSubmit.setEnabled(true);
            return;
        }

        // A cheque needs a real account (not blank and not "Select"), a cheque number and a date;
        // UPI and cash receipts get a fixed account name instead of the spinner value.
        if (receipt.receieptMode.equals("Cheque")) {
            if (receipt.account.length() <= 0 || receipt.account.equals("Select")) {
                Utils.showToast("Please Select Account Details", 1);
                btnSubmit.setEnabled(true);
                return;
            } else if (etChequeNo.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Details", 1);
                btnSubmit.setEnabled(true);
                return;
            } else if (btnChequeDate.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Date", 1);
                btnSubmit.setEnabled(true);
                return;
            }
        } else if (receipt.receieptMode.equals("UPI")) {
            receipt.account = "UPI";
        } else {
            receipt.account = "Cash";
        }

        receipt.invoiceNo = invoiceNo;
        receipt.voucherNo = tvInvNo.getText().toString().trim();
        receipt.amount = enteredAmount;
        receipt.CollectionAmount = amount;
        // The discount is always saved as a flat amount, and the same figure goes into both Disc
        // and EDisc.
        receipt.discType = "AMT";
        receipt.Disc = recAddDisc;
        receipt.EDisc = recAddDisc;

        if (receipt.receieptMode.equals("Cheque")) {
            receipt.account = receipt.account;
            receipt.chequeDate = chequeDate;
            receipt.chequeNo = etChequeNo.getText().toString().trim();
            receipt.bankName = etBankName.getText().toString().trim();
            receipt.branchName = etBranchName.getText().toString().trim();
        }


        // Loads the party's address and contact fields used in the insert below.
        getCustomerDetails();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String vdate = sdf.format(cal.getTime());

        // With no date picked, the voucher date defaults to the time captured in cal when the
        // screen opened.
        if (VoucherDate.trim().length() <= 0) {
            VoucherDate = vdate;
        }

        // A date picked on the voucher-date field is honoured only when dbUtils.isChangeVchDate() and CVD == 1.
        // This matches the condition under which onCreate makes that field long-clickable.
        if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
            VoucherDate = vdate;
        }

        // The zero location columns here are overwritten below by either the current fix or zeros
        // again.
        ContentValues values = new ContentValues();

        values.put("VchId", receipt.invoiceNo);
        values.put("VoucherNo", receipt.voucherNo);
        values.put("VoucherDate", VoucherDate);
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
        values.put("Narration", etNarration.getText().toString());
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
        values.put("salesID", 0);

        // Location updates are stopped right after reading the fix; with no fix, latitude,
        // longitude and accuracy are saved as 0.
        Location location = MRApplication.locationController.getCurrentLocation();
        MRApplication.locationController.removeLocationUpdate();
        if (location != null) {
            values.put("lattitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
        } else {
            values.put("lattitude", 0);
            values.put("longitude", 0);
            values.put("accuracy", 0);
        }

        values.put("Prefix", prefix);
        values.put("Suffix", suffix);
        values.put("VoucherNumber", voucherNumer);
        values.put("Godown", dbUtils.getGodown());
        values.put("TripId", dbUtils.getActiveTripId());
        values.put("VisitId", dbUtils.getVisitId());
        values.put("HasBillWise", "No");
        values.put("BillCount", 0);
        // Stored as the advance plus the discount, and replaced by the plain advance when bills
        // are allocated below. Example: amount 1000 with discount 50 nets 950; with a collection
        // of 700 the advance is 250, so 300 is stored here, or 250 once bills are selected.
        values.put("AdvanceAmt", recAdvamount + receipt.Disc);
        values.put("Discount", receipt.Disc);
        values.put("ReceivedAmt", receipt.CollectionAmount);
        values.put("DiscountType", receipt.discType);
        values.put("EDiscount", receipt.EDisc);
        values.put("CCStatus", 0);
        values.put("FinId", dbUtils.getFinId());
        values.put("CreatedTime", vdate);
        values.put("UpdatedTime", vdate);
        values.put("PINCode", PinCode);

        values.put("HasCostCenter", "No");
        values.put("CostCenterMode", "SINGLE");
        values.put("CostCenter", "");

        // The cost center is saved only when the flag is on; otherwise the "No"/"SINGLE"/""
        // defaults above remain.
        if (dbUtils.isCostCenterInReceipt()) {
            values.put("HasCostCenter", "Yes");
            values.put("CostCenterMode", "SINGLE");
            values.put("CostCenter", tvCostCenter.getText().toString().trim());
        }

        values.put("MailingName", MailingName);
        // rowID becomes the MID of every detail row and the AppID of the ledger row below. The
        // counter update that follows uses the same four keys as setVoucherDetails, so the next
        // new receipt gets CNo plus one.
        long rowID = db.insert("ReceiptMaster", null, values);

        //Update the Master Number
        db.execSQL("UPDATE VoucherTypeMaster" +
                        " SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});

        // Bill-wise posting runs only with the BWR permission; without it the receipt keeps
        // HasBillWise "No" and no outstanding tables are changed.
        if (permissions.BWR == 1) {
            ContentValues values1 = new ContentValues();
            ContentValues values2 = new ContentValues();
            //Bill Wise Outstanding Details
            if (crBillList != null && crBillList.getCount() > 0) {
                //ReceiptMaster
                values.clear();
                // values is reused after clear, so this update changes only these three columns of
                // the row just inserted.
                values.put("HasBillWise", "Yes");
                values.put("BillCount", crBillList.getCount());
                values.put("AdvanceAmt", recAdvamount);
                db.update("ReceiptMaster", values, "_id=?", new String[]{String.valueOf(rowID)});
                // Receipt Details
                for (int i = 0; i < crBillList.getCount(); i++) {
                    // crBillList columns, by position: 1 is the bill ID (ServerODID for TALLY
                    // bills, else 0), 2 the bill name, 3 the bill date, 4 the summed BillAmt, 5
                    // the summed balance, 6 the company and 7 the amount collected against the
                    // bill.
                    crBillList.moveToPosition(i);

                    values1.clear();
                    values1.put("MID", rowID);
                    values1.put("MODID", crBillList.getInt(1));
                    values1.put("BillName", crBillList.getString(2));
                    values1.put("BillAmount", crBillList.getDouble(4));
                    values1.put("BalanceAmt", crBillList.getDouble(5));
                    values1.put("Amount", crBillList.getDouble(7));
                    values1.put("CompanyId", crBillList.getInt(6));
                    db.insert("ReceiptDetails", null, values1);

                    //OUTSTANDING DETAILS
                    db.execSQL("UPDATE OutstandingDetails" +
                            " SET FINBAL=ROUND(FINBAL+" + crBillList.getDouble(7) + "+0.00000000000009," + currencyNOD + ")" +
                            " WHERE" +
                            " ID=? and CompanyId=?", new String[]{crBillList.getString(1), crBillList.getString(6)});

                    // Each bill's collection is also added to the party's master outstanding,
                    // found through getOutstandingId(LID).
                    db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+" + crBillList.getDouble(7) + "+0.00000000000009," + currencyNOD + ")" +
                            " WHERE" +
                            " ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                    // A bill with zero collection still gets a ReceiptDetails row but no
                    // BillWiseDetails row.
                    if (!(crBillList.getDouble(7) == 0)) {
                        values2.clear();
                        values2.put("CompanyId", dbUtils.getCompanyId());
                        values2.put("MID", rowID);
                        values2.put("PartyId", LID);
                        values2.put("BDate", crBillList.getString(3));
                        values2.put("BName", crBillList.getString(2));
                        values2.put("BillBalance", crBillList.getDouble(7));
                        values2.put("RefIdIn", rowID);
                        values2.put("RefInVoucher", "RECEIPT");
                        values2.put("Status", 0);
                        values2.put("VchDate", VoucherDate);
                        values2.put("ServerODID", 0);
                        values2.put("BillAmt", 0);
                        db.insert("BillWiseDetails", null, values2);
                    }
                }
            }

            // The positive advance becomes its own BillWiseDetails entry named after the voucher
            // number, with BillAmt equal to the advance; bill rows above carry BillAmt 0, so
            // saveUpdatePayment's SUM(BillAmt) reversal finds only this advance.
            if (recAdvamount > 0) {
                values2.clear();
                values2.put("CompanyId", dbUtils.getCompanyId());
                values2.put("MID", rowID);
                values2.put("PartyId", LID);
                values2.put("BDate", VoucherDate);
                values2.put("BName", receipt.voucherNo);
                values2.put("BillBalance", recAdvamount);
                values2.put("RefIdIn", rowID);
                values2.put("RefInVoucher", "RECEIPT");
                values2.put("Status", 0);
                values2.put("VchDate", VoucherDate);
                values2.put("ServerODID", 0);
                values2.put("BillAmt", recAdvamount);
                db.insert("BillWiseDetails", null, values2);
                //Updating the main Outstanding
                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+" + recAdvamount + "+0.00000000000009," + currencyNOD + ")" +
                        " WHERE" +
                        " ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
            }
        }

        // One BillWiseOutstanding row per receipt, keyed by AppID; saveUpdatePayment later updates
        // this row and a successful upload marks it with Status 1.
        ContentValues values1 = new ContentValues();
        values1.clear();
        values1.put("CompanyId", dbUtils.getCompanyId());

        values1.put("PartyID", LID);
        values1.put("Party", LName);
        values1.put("VchDate", VoucherDate);
        values1.put("VoucherType", "RECEIPT");
        values1.put("vchNo", receipt.voucherNo);
        values1.put("VchID", receipt.invoiceNo);
        values1.put("AMOUNT", receipt.amount);
        values1.put("AppID", rowID);
        values1.put("Status", 0);
        values1.put("UserId", dbUtils.getAppUser());

        db.insert("BillWiseOutstanding", null, values1);

        // An SMS record is queued only with the RSMS permission and a non-empty party mobile; the
        // outstanding figure is read after all the writes above.
        if (permissions.RSMS == 1 && dbUtils.getPartyMobile(LID).length() > 0) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("CustomerID", dbUtils.getCustomerId());
            dataToInsert.put("UserId", dbUtils.getAppUser());
            dataToInsert.put("UserName", dbUtils.getUserName());
            dataToInsert.put("TYPE", "RECEIPT");
            dataToInsert.put("VchNo", receipt.voucherNo);
            dataToInsert.put("Amount", receipt.amount);
            dataToInsert.put("DATE", VoucherDate);
            dataToInsert.put("Outstanding", dbUtils.getOutstandingSum(LID, LName));
            dataToInsert.put("LID", LID);
            dataToInsert.put("LName", LName);
            dataToInsert.put("Narration", etNarration.getText().toString().trim());
            dataToInsert.put("CompanyId", dbUtils.getCompanyId());
            dataToInsert.put("CompanyName", dbUtils.getCompanyName());
            dataToInsert.put("PStatus", 0);
            dataToInsert.put("TransactionMode", receipt.receieptMode);
            dataToInsert.put("ToNumber", dbUtils.getPartyMobile(LID));

            try {
                // Shows the new row id followed by " S".
                Utils.showToast(db.insert("SMSRegisterMaster", null, dataToInsert) + " S", 1);
            } catch (Exception e) {
                Utils.showToast(e.toString(), 1);
            }
        }
        Utils.showToast("Receiept Saved", 1);

        // When dbUtils.isSyncAlert() holds, the user is asked whether to upload before the screen closes.
        // Otherwise the screen closes straight away.
        if (dbUtils.isSyncAlert()) {
            // rowID is narrowed from long to int for the upload and report screens.
            sendToServerRequest((int) rowID);
        } else {
            resetScreen((int) rowID);
        }
    }

    /**
     * Updates an existing receipt. Unlike savePayment it does not call updateTotal, so it uses the
     * amounts last computed by the text watchers or onResume. Old allocations are reversed and
     * deleted before the new ones are written.
     */
    private void saveUpdatePayment() {
        if (enteredAmount <= 0) {
            Utils.showToast("Please Enter a valid Amount", 1);
            btnSubmit.setEnabled(true);
            return;
        } else if (amount < 0) {
            Utils.showToast("Invalid Receipt Entry", 1);
            btnSubmit.setEnabled(true);
            return;
        }

        if (receipt.receieptMode.equals("Cheque")) {
            if (receipt.account.length() <= 0 || receipt.account.equals("Select")) {
                Utils.showToast("Please Select Account Details", 1);
                btnSubmit.setEnabled(true);
                return;
            } else if (etChequeNo.getText().toString().trim().length() <= 0) {
                Utils.showToast("Please Enter Cheque Details", 1);
                btnSubmit.setEnabled(true);
                return;
            }
        } else if (receipt.receieptMode.equals("UPI")) {
            receipt.account = "UPI";
        } else {
            receipt.account = "Cash";
        }
        // This timestamp is used only for UpdatedTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String vdate = sdf.format(cal.getTime());


        receipt.invoiceNo = invoiceNo;
        receipt.voucherNo = tvInvNo.getText().toString().trim();
        receipt.amount = enteredAmount;
        receipt.CollectionAmount = amount;
        receipt.discType = "AMT";
        receipt.Disc = recAddDisc;
        receipt.EDisc = recAddDisc;

        if (receipt.receieptMode.equals("Cheque")) {
            receipt.account = receipt.account;
            receipt.chequeDate = chequeDate;
            receipt.chequeNo = etChequeNo.getText().toString().trim();
            receipt.bankName = etBankName.getText().toString().trim();
            receipt.branchName = etBranchName.getText().toString().trim();
        }


        // With no date picked, the edited receipt keeps its stored voucher date rather than taking
        // today's date.
        if (VoucherDate.trim().length() <= 0) {
            VoucherDate = this.vdate;
        }

        if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
            VoucherDate = this.vdate;
        }

        // The update touches fewer columns than the insert: party name, address, location, prefix
        // and suffix keep their stored values. Status goes back to 0, which makes uploadSql's
        // Status=0 filter pick the receipt up again.
        ContentValues values = new ContentValues();

        values.put("VchId", receipt.invoiceNo);
        values.put("VoucherNo", receipt.voucherNo);
        values.put("VoucherDate", VoucherDate);
        values.put("PartyID", LID);
        values.put("RMode", receipt.receieptMode);
        values.put("Account", receipt.account);
        values.put("chqdate", receipt.chequeDate);
        values.put("chqno", receipt.chequeNo);
        values.put("Bankname", receipt.bankName);
        values.put("Brname", receipt.branchName);
        values.put("VoucherAmount", receipt.amount);
        values.put("Narration", etNarration.getText().toString().trim());

        values.put("Status", 0);
        values.put("HasBillWise", "No");
        values.put("BillCount", 0);
        values.put("AdvanceAmt", recAdvamount + receipt.Disc);
        values.put("Discount", receipt.Disc);
        values.put("ReceivedAmt", receipt.CollectionAmount);
        values.put("DiscountType", receipt.discType);
        values.put("EDiscount", receipt.EDisc);
        values.put("UpdatedTime", vdate);

        values.put("HasCostCenter", "No");
        values.put("CostCenterMode", "SINGLE");
        values.put("CostCenter", "");

        if (dbUtils.isCostCenterInReceipt()) {
            values.put("HasCostCenter", "Yes");
            values.put("CostCenterMode", "SINGLE");
            values.put("CostCenter", tvCostCenter.getText().toString().trim());
        }

        db.update("ReceiptMaster", values, "_id=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});

        // Reversal order: subtract each old detail amount from its OutstandingDetails row (only
        // for MODID above 0) and from OutstandingMaster, subtract the stored advance, then delete
        // the old rows. Example: an old 400 on a bill plus a 100 advance lower FIN by 400 and then
        // by 100 before the new figures are added.
        if (permissions.BWR == 1) {
            //delete previous details
            if (ccrDetailsOld != null) {
                for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
                    ccrDetailsOld.moveToPosition(i);
                    if (ccrDetailsOld.getInt(0) > 0) {
                        db.execSQL("UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL-(" + ccrDetailsOld.getDouble(1) + ")+0.00000000000009," + currencyNOD + ")" +
                                        " WHERE" +
                                        " ID=? and CompanyId=? ",
                                new String[]{ccrDetailsOld.getString(0), ccrDetailsOld.getString(2)});
                    }
                    db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + ccrDetailsOld.getDouble(1) + ")+0.00000000000009," + currencyNOD + ") " +
                            " WHERE" +
                            " ID=? and CompanyId=? ", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                }

                // The four bound values are, in order, the receipt id and company for the
                // subquery, then the outstanding id and company for the row to change.
                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(SELECT IFNULL(SUM(BillAmt),0) FROM BillWiseDetails WHERE MID=? and CompanyId=? and RefInVoucher='RECEIPT')+0.00000000000009," + currencyNOD + ") " +
                        " WHERE" +
                        " ID=? and CompanyId=? ", new String[]{String.valueOf(UPID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                db.delete("ReceiptDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                // Closed here after use; onDestroy also calls close on it.
                ccrDetailsOld.close();
            }

            // From here the new allocations are posted exactly as in savePayment, with UPID in
            // place of the new row id.
            ContentValues values1 = new ContentValues();
            ContentValues values2 = new ContentValues();
            //Bill Wise Outstanding Details
            if (crBillList != null && crBillList.getCount() > 0) {
                //ReceiptMaster
                values.clear();
                values.put("HasBillWise", "Yes");
                values.put("BillCount", crBillList.getCount());
                values.put("AdvanceAmt", recAdvamount);
                // Matched by _id alone, whereas the earlier update also filtered by CompanyId.
                db.update("ReceiptMaster", values, "_id=?", new String[]{String.valueOf(UPID)});
                // Receipt Details
                for (int i = 0; i < crBillList.getCount(); i++) {
                    crBillList.moveToPosition(i);

                    values1.clear();
                    values1.put("MID", UPID);
                    values1.put("MODID", crBillList.getInt(1));
                    values1.put("BillName", crBillList.getString(2));
                    values1.put("BillAmount", crBillList.getDouble(4));
                    values1.put("BalanceAmt", crBillList.getDouble(5));
                    values1.put("Amount", crBillList.getDouble(7));
                    values1.put("CompanyId", crBillList.getInt(6));
                    db.insert("ReceiptDetails", null, values1);

                    //OUTSTANDING DETAILS
                    db.execSQL("UPDATE OutstandingDetails" +
                            " SET FINBAL=ROUND(FINBAL+" + crBillList.getDouble(7) + "+0.00000000000009," + currencyNOD + ")" +
                            " WHERE ID=? and CompanyId=?", new String[]{crBillList.getString(1), crBillList.getString(6)});
                    //MASTER OUTSTANDING
                    db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+" + crBillList.getDouble(7) + "+0.00000000000009," + currencyNOD + ")" +
                            " WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                    if (!(crBillList.getDouble(7) == 0)) {
                        values2.clear();
                        values2.put("CompanyId", dbUtils.getCompanyId());
                        values2.put("MID", UPID);
                        values2.put("PartyId", LID);
                        values2.put("BDate", crBillList.getString(3));
                        values2.put("BName", crBillList.getString(2));
                        values2.put("BillBalance", crBillList.getDouble(7));
                        values2.put("RefIdIn", UPID);
                        values2.put("RefInVoucher", "RECEIPT");
                        values2.put("Status", 0);
                        values2.put("VchDate", VoucherDate);
                        values2.put("ServerODID", 0);
                        values2.put("BillAmt", 0);
                        db.insert("BillWiseDetails", null, values2);
                    }
                }
            }

            if (recAdvamount > 0) {
                values2.clear();
                values2.put("CompanyId", dbUtils.getCompanyId());
                values2.put("MID", UPID);
                values2.put("PartyId", LID);
                values2.put("BDate", VoucherDate);
                values2.put("BName", receipt.voucherNo);
                values2.put("BillBalance", recAdvamount);
                values2.put("RefIdIn", UPID);
                values2.put("RefInVoucher", "RECEIPT");
                values2.put("Status", 0);
                values2.put("VchDate", VoucherDate);
                values2.put("ServerODID", 0);
                values2.put("BillAmt", recAdvamount);
                db.insert("BillWiseDetails", null, values2);
                //Updating the main Outstanding
                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+" + recAdvamount + "+0.00000000000009," + currencyNOD + ")" +
                        " WHERE" +
                        " ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
            }
        }

        ContentValues values1 = new ContentValues();
        values1.clear();
        values1.put("CompanyId", dbUtils.getCompanyId());

        values1.put("PartyID", LID);
        values1.put("Party", LName);
        values1.put("VchDate", VoucherDate);
        values1.put("VoucherType", "RECEIPT");
        values1.put("vchNo", receipt.voucherNo);
        values1.put("VchID", receipt.invoiceNo);
        values1.put("AMOUNT", receipt.amount);
        values1.put("AppID", UPID);
        values1.put("Status", 0);
        values1.put("UserId", dbUtils.getAppUser());

        // Updates the existing ledger row found by AppID, company and type instead of inserting a
        // new one.
        db.update("BillWiseOutstanding", values1, "AppID=? and CompanyId=? AND VoucherType=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId(), "RECEIPT"});

        if (permissions.RSMS == 1 && dbUtils.getPartyMobile(LID).length() > 0) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("CustomerID", dbUtils.getCustomerId());
            dataToInsert.put("UserId", dbUtils.getAppUser());
            dataToInsert.put("UserName", dbUtils.getUserName());
            dataToInsert.put("TYPE", "RECEIPT");
            dataToInsert.put("VchNo", receipt.voucherNo);
            dataToInsert.put("Amount", receipt.amount);
            dataToInsert.put("DATE", VoucherDate);
            dataToInsert.put("Outstanding", dbUtils.getOutstandingSum(LID, LName));
            dataToInsert.put("LID", LID);
            dataToInsert.put("LName", LName);
            dataToInsert.put("Narration", etNarration.getText().toString().trim());
            dataToInsert.put("CompanyId", dbUtils.getCompanyId());
            dataToInsert.put("CompanyName", dbUtils.getCompanyName());
            dataToInsert.put("PStatus", 0);
            dataToInsert.put("TransactionMode", receipt.receieptMode);
            dataToInsert.put("ToNumber", dbUtils.getPartyMobile(LID));

            // Each update queues another SMS record, under the same conditions as a new receipt.
            db.insert("SMSRegisterMaster", null, dataToInsert);
        }

        Utils.showToast("Receipt Update Successfully", 1);

        if (dbUtils.isSyncAlert()) {
            sendToServerRequest(UPID);
        } else {
            resetScreen(UPID);
        }
    }

    /**
     * Asks whether to upload the receipt; the dialog cannot be dismissed without a choice. "No"
     * closes the screen straight away, and "Yes" starts the upload, whose completion also closes
     * it.
     */
    private void sendToServerRequest(int UPID) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Do you want to Upload Receipt?");
        alert.setTitle("Alert");

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(UPID);
            }
        });

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendReceiptx(UPID);
            }
        });

        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * With RSMS, sends a broadcast whose action is the package name plus ".SENDSMS". A new receipt
     * then opens the receipt report screen for the given id; an edit just finishes.
     */
    private void resetScreen(int id) {
        if (permissions.RSMS == 1) {
            Intent receiverIntent = new Intent(getPackageName() + ".SENDSMS");
            sendBroadcast(receiverIntent);
        }

        if (UPDATESTATUS == 0) {
            Intent intent = new Intent(this, TransactionReceiptPaymentReportDetailsActivity.class);
            intent.putExtra("REQUEST", "RECEIPT");
            intent.putExtra("ID", id);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Recomputes the totals from the two text fields; it runs on every edit and on resume.
     * Example: amount 1000 with discount 50 gives a collection of 950; if getReceiptCollectionRounded(LID) is 700, the
     * advance is 250. An empty field or a lone "." counts as 0.
     */
    private void updateTotal() {
        // The checks treat blank text and a lone "." as 0.
        double enteredBal, receiptadv;
        if (etAmount.getText().toString().trim().length() > 0 &&
                !etAmount.getText().toString().trim().equals("") &&
                !etAmount.getText().toString().trim().equals(".")) {
            enteredBal = Double.parseDouble(etAmount.getText().toString().trim());
        } else {
            enteredBal = 0.0;
        }

        amount = enteredBal;
        enteredAmount = enteredBal;

        if (etAddDisc.getText().toString().trim().length() > 0 &&
                !etAddDisc.getText().toString().trim().equals("") &&
                !etAddDisc.getText().toString().trim().equals(".")) {
            recAddDisc = Double.parseDouble(etAddDisc.getText().toString().trim());
        } else {
            recAddDisc = 0.0;
        }

        // Example: 1000 entered with a discount of 50 leaves 950 as the collection shown.
        amount = amount - recAddDisc;

        tvTotalCollection.setText(String.format("%." + currencyNOD + "f", amount));

        receiptadv = dbUtils.getReceiptCollectionRounded(LID);
        recAdvamount = amount - receiptadv;
        tvAdvanceAmt.setText(String.format("%." + currencyNOD + "f", recAdvamount));

        // Shown when the advance goes negative while bills are selected. OK empties the whole cart
        // and requeries, which leaves crBillList empty, so the recursive updateTotal call does not
        // show this dialog again.
        if (recAdvamount < 0 && crBillList != null && crBillList.getCount() > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Bill Selection will reset.\n Select Bills Again");
            alert.setTitle("Alert");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    db.delete("ReceiptBillCart", null, null);
                    refreshBillWiseCollectionList();
                    updateTotal();
                    isupdateAmt = true;
                }
            });
            alert.setCancelable(false);
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    /**
     * Requires a positive gross amount, then sends the net amount to the UPI QR screen; the
     * receipt is saved only when upiResponse reports success.
     */
    private void requestUIP() {
        if (enteredAmount <= 0) {
            Utils.showToast("Please Enter a valid Amount", 1);
            btnSubmit.setEnabled(true);
            return;
        }

        Intent intent = new Intent(ReceiptActivity.this, UpiQrActivity.class);
        intent.putExtra("VCHAMT", amount);
        intent.putExtra("VOUCHERNO", "TEST");
        upiResponse.launch(intent);
    }

    /**
     * Order matters here: the database handles and currencyNOD are set before setReceieptEntry
     * loads data, and all listeners and text watchers are attached after it, so loading a receipt
     * does not fire them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newreceipt);

        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;

        cal = Calendar.getInstance();
        // Location tracking starts here and is stopped when a receipt is saved or in onDestroy.
        MRApplication.locationController.findCurrentLocation();

        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();

        getSupportActionBar().setTitle("Receipt");

        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("UPID", 0);
        // Cleared because the static value could remain from an earlier instance of this screen.
        VoucherDate = "";

        chequeDetails = findViewById(R.id.layoutcheque);
        rbCash = (RadioButton) findViewById(R.id.rb_cash);
        rbCheque = (RadioButton) findViewById(R.id.rb_cheque);
        tvInvNo = (TextView) findViewById(R.id.Rentry_Invoice_Number);
        btnSubmit = findViewById(R.id.btn_Submit);
        btnCancel = findViewById(R.id.btn_Cancel);
        btnChequeDate = (TextView) findViewById(R.id.btn_cheque_date);
        spinnerAccount = (Spinner) findViewById(R.id.sp_account);
        etAmount = (EditText) findViewById(R.id.Rentry_Amount);
        etChequeNo = (EditText) findViewById(R.id.et_cheque_no);
        etBankName = (EditText) findViewById(R.id.etRBankname);
        etBranchName = (EditText) findViewById(R.id.etRBranchName);
        tvOutStanding = findViewById(R.id.Rentry_OutStanding);
        rbUPI = findViewById(R.id.rb_Upi);

        BillwiseField = findViewById(R.id.BillwiseField);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        listView = (ListView) findViewById(R.id.listView);
        tvAdvanceAmt = (TextView) findViewById(R.id.Rentry_AdvanceAmt);
        NarrationView = findViewById(R.id.NarrationField);
        etNarration = (EditText) findViewById(R.id.etRNarration);
        tvDate = (TextView) findViewById(R.id.r_date);
        tvTotalCollection = findViewById(R.id.Rentry_TotalCollection);

        etAddDisc = (EditText) findViewById(R.id.etRAddDisc);
        AddDiscField = findViewById(R.id.AddDiscField);

        vwCostCenter = findViewById(R.id.vwCostCenter);
        tvCostCenter = findViewById(R.id.tvCostCenter);

        setReceieptEntry();

        rbCash.setOnCheckedChangeListener(this);
        rbCheque.setOnCheckedChangeListener(this);
        rbUPI.setOnCheckedChangeListener(this);
        spinnerAccount.setOnItemSelectedListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChequeDate.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        tvCostCenter.setOnClickListener(this);

        // The voucher date can be changed only under the same two flags that the save methods
        // check before keeping a picked date.
        if (dbUtils.isChangeVchDate() && userMenuSettings.CVD == 1) {
            tvDate.setOnLongClickListener(this);
        }

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the amount recomputes the net total and the advance.
                updateTotal();
            }
        });

        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotal();
            }
        });
    }

    /**
     * Only the button that becomes checked acts; the cheque details are shown for cheques and
     * hidden for cash and UPI.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_cash:
                if (isChecked) {
                    receipt.receieptMode = "Cash";
                    chequeDetails.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_cheque:
                if (isChecked) {
                    receipt.receieptMode = "Cheque";
                    chequeDetails.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rb_Upi:
                if (isChecked) {
                    receipt.receieptMode = "UPI";
                    chequeDetails.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Submit is disabled at once and re-enabled on every failed check; UPI receipts go to the QR
     * screen first, other modes save directly as new or edited receipts.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            Intent intent = new Intent();
            // Cancel returns the current receipt object with RESULT_CANCELED.
            intent.putExtra("ReceiptDATA", receipt);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v == btnChequeDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Cheque date");
        } else if (v == btnSubmit) {
            btnSubmit.setEnabled(false);

            if (dbUtils.isCostCenterInReceipt() && tvCostCenter.getText().toString().trim().isEmpty()) {
                Utils.showToast("Select cost center", 1);
                btnSubmit.setEnabled(true);
                return;
            }

            if (!receipt.receieptMode.equals("UPI")) {
                if (UPDATESTATUS == 0) {
                    savePayment();
                } else {
                    saveUpdatePayment();
                }
            } else {
                requestUIP();
            }
        } else if (v == btnAddItemList) {
            // The bill selection screen gets the net amount together with the new-or-edit state
            // and UPID; the cart it changes is read again in onResume.
            if (enteredAmount <= 0) {
                Utils.showToast("Please Enter a valid Amount", 1);
                return;
            }

            Intent intent = new Intent(this, ReceiptBillWiseSelectActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("RECAMT", amount);
            intent.putExtra("UPDATESTATUS", UPDATESTATUS);
            intent.putExtra("isUPDATEAMT", isupdateAmt);
            intent.putExtra("UPID", UPID);
            startActivity(intent);
        } else if (v == tvCostCenter) {
            Intent intent = new Intent(this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "COSTCENTER");

            activityResultforCostCenter.launch(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true in every case, so the long click is always consumed.
        if (v == tvDate) {
            new DatePickerFragment2().show(getSupportFragmentManager(), "Voucher Date");
        }
        return true;
    }

    /**
     * Re-reads the selected bills and recomputes the totals each time the screen returns to the
     * front, for example after the bill selection screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (permissions.BWR == 1) {
            refreshBillWiseCollectionList();
        }

        updateTotal();
    }

    /**
     * Builds the selected-bill cursor by joining BillWiseDetails with the cart on bill name and
     * company and summing per bill. Requiring selectStatus != 0 drops bills with no cart row,
     * because the null from the left join fails that test.
     */
    private void refreshBillWiseCollectionList() {
        closingSalesBalance = 0;
        closingBalance = dbUtils.getReceiptCollectionRounded(LID);
        String billBalanceParam = "";
        // With the cross-reference flag any nonzero balance qualifies; without it only negative
        // balances do.
        if (dbUtils.isCrDrRefInReceipt()) {
            billBalanceParam = billBalanceParam + " and BillBalance!=0.0";
        } else {
            billBalanceParam = billBalanceParam + " and BillBalance<0.0";
        }

        String upidParam = " ";

        // When editing, the receipt's own BillWiseDetails rows are left out so its earlier
        // allocation is not listed as an open bill.
        if (UPDATESTATUS == 1) {
            if (UPID > 0) {
                upidParam = " and MID!=" + UPID + " ";
            }
        }

        crBillList = db.rawQuery("SELECT " +

                "_id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE 0 END ID,bwd.BName," +
                "bwd.BDate,SUM(ifnull(bwd.BillAmt,0)) BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0) CollectionAmt," +
                "ifnull(rbc.selectStatus,0.0) as selectStatus" +

                " From BillWiseDetails bwd" +

                " LEFT JOIN ReceiptBillCart rbc on bwd.BName=rbc.BName and" +
                " bwd.CompanyId=rbc.CompanyId" +

                " Where bwd.companyId=? and bwd.PartyId=? " + upidParam + billBalanceParam + " and rbc.selectStatus!=0" +

                " GROUP BY bwd.companyId,bwd.BName",

                new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});

        // The first call creates the adapter; later calls swap the cursor on the list's UI thread
        // through post.
        if (adapter == null) {
            adapter = new ReceiptBillSelectedListAdapter(this, crBillList);
            listView.setAdapter(adapter);
        } else {
            listView.post(new Runnable() {
                public void run() {
                    adapter.changeCursor(crBillList);
                    listView.invalidate();
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the label of the spinner row directly, which assumes the item layout's root view
        // is a TextView.
        receipt.account = ((TextView) view).getText().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        spinnerAccount.setSelection(0);
    }

    /**
     * Closes the cursors and stops location updates. The static views are cleared only when tvDate
     * still belongs to this instance, so a newer instance's views are left in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (crBillList != null) {
            crBillList.close();
        }

        if (ccrDetailsOld != null) {
            ccrDetailsOld.close();
        }

        if (tvDate != null && tvDate == findViewById(R.id.r_date)) {
            tvDate = null;
            btnChequeDate = null;
        }

        MRApplication.locationController.removeLocationUpdate();
    }

    /**
     * Picks the cheque date starting from today and blocks earlier days; the result goes into the
     * static btnChequeDate and chequeDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
            // Both branches produce today's year, zero-based month and day.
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

            DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, year, month, day);
            dlg.getDatePicker().setMinDate(System.currentTimeMillis());
            return dlg;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is zero-based, so it is shifted by one. Example: day 5 of the third month
            // shows 5-3-<year> and stores <year>-3-5, neither padded.
            btnChequeDate.setText(day + "-" + (month + 1) + "-" + year);
            chequeDate = year + "-" + (month + 1) + "-" + day;
        }
    }

    /**
     * Picks the voucher date with no lower limit; the upper limit comes from the current time.
     */
    public static class DatePickerFragment2 extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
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
            DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, year, month, day);

            long currentYear = System.currentTimeMillis();
            // Subtracting a negative number adds 86399000 milliseconds to the current time to set
            // the latest selectable moment.
            dlg.getDatePicker().setMaxDate(currentYear - (-86399000));

            return dlg;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stored zero-padded with a midnight time and shown day first. Example: day 7 of month
            // index 0 stores <year>-01-07 00:00:00 and shows 07-01-<year>.
            VoucherDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : month + 1) + "-" + (day < 10 ? "0" + day : day) + " 00:00:00";
            String days = (day < 10 ? "0" + day : "" + day) + "-" + (month + 1 < 10 ? "0" + (month + 1) : month + 1) + "-" + year;
            tvDate.setText(days);
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires; it fills the cost center only for a successful COSTCENTER reply.
     */
    ActivityResultLauncher<Intent> activityResultforCostCenter = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data.getStringExtra("FILTER").equals("COSTCENTER")) {
                    final String CostCenterName = data.getStringExtra("NAME");
                    tvCostCenter.setText(CostCenterName);
                }
            }
        }
    });

    /**
     * A reply with RESULTCODE 200 saves the receipt the same way Submit does for other modes; any
     * other code or a cancel shows a message and re-enables Submit.
     */
    ActivityResultLauncher<Intent> upiResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                int upiResultCode = data.getIntExtra("RESULTCODE", 0);
                String resultMsg = data.getStringExtra("RESULTMSG");

                if (upiResultCode == 200) {
                    Utils.showToast(resultMsg, 1);
                    if (UPDATESTATUS == 0) {
                        savePayment();
                    } else {
                        saveUpdatePayment();
                    }
                } else {
                    Utils.showToast(resultMsg, 1);
                    btnSubmit.setEnabled(true);
                }

            } else if (result.getResultCode() == RESULT_CANCELED) {
                Utils.showToast("Transaction Cancel", 1);
                btnSubmit.setEnabled(true);
            }
        }
    });

    /**
     * Runs the upload on executorService and posts the result back through mainHandler, so the
     * database and network calls stay off the UI thread while the progress dialog shows.
     */
    public void sendReceiptx(int id) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean result = doSendReceiptx(id);

            mainHandler.post(() -> onSendReceiptxPostExecute(result, id));
        });
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static String uploadSql(int currencyNOD) {
        // Every column alias becomes a request key in doSendReceiptx, and AdvanceAmt is rounded to
        // the given number of decimals before it is sent.
        return "SELECT " +

                    "_id as AndroidId,VchId,VoucherNo,VoucherDate,VoucherAmount,PartyID,Party,Address," +
                    "Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,RMode,Account,chqdate,chqno,Bankname," +
                    "Brname,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix," +
                    "Suffix,VoucherNumber,TripId,VisitId,ifnull(HasBillWise,'No') as HasBillWise,ifnull(BillCount,0) as BillCount," +
                    "ROUND(ifnull(AdvanceAmt,0)+0.00000000000009," + currencyNOD + ") as AdvanceAmt,ifnull(Discount,0) as Discount,ifnull(ReceivedAmt,0) as ReceivedAmt," +
                    "ifnull(Godown,?) as Godown,ifnull(PINCode,'') as PINCode,IFNULL(HasCostCenter,'No') AS HasCostCenter," +
                    "IFNULL(CostCenterMode,'SINGLE') as CostCenterMode,IFNULL(CostCenter,'') as CostCenter" +

                    " FROM ReceiptMaster" +

                    " WHERE Status=0 and" +

                    " CompanyId=? and UserId=? and _id=?" +

                    " Order by _id";
    }

    /**
     * Uploads the receipt with the given id and its bill details; it returns true after the first
     * upload the server accepts and false otherwise, including when an IOException is caught.
     */
    private boolean doSendReceiptx(int id) {
        Cursor crReceipt = null;
        try {
            // The first bound value fills ifnull(Godown,?) in the select list, so dbUtils.getGodown()
            // must stay ahead of the WHERE parameters. The Status=0 filter means a receipt that is
            // already uploaded returns no rows, and the method then returns false.
            crReceipt = db.rawQuery(uploadSql(currencyNOD), new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), dbUtils.getAppUser(), String.valueOf(id)});
            if (crReceipt != null) {
                if (crReceipt.getCount() > 0) {
                    for (int i = 0; i < crReceipt.getCount(); i++) {
                        crReceipt.moveToPosition(i);
                        Cursor crReceiptDetails = null;
                        List<Map<String, String>> detailList = new ArrayList<>();
                        crReceiptDetails = db.rawQuery(
                                "SELECT " +
                                        "_id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId" +

                                        " FROM ReceiptDetails" +

                                        " WHERE MID=?", new String[]{crReceipt.getString(0)});

                        // The request carries fixed type, customer, company and user keys plus
                        // every column of the row; the three amount columns go through
                        // MRApplication.decimal, and null values are sent as "".
                        APIRequest request = new APIRequest("");
                        request.put("type", "Android_MPOS_ReceiptMaster");
                        request.put("customerId", dbUtils.getCustomerId());
                        request.put("companyId", dbUtils.getCompanyId());
                        request.put("userId", dbUtils.getAppUser());
                        for (String ColumnName : crReceipt.getColumnNames()) {
                            switch (ColumnName) {
                                case "AdvanceAmt": {
                                    request.put(ColumnName, MRApplication.decimal.format(crReceipt.getDouble(crReceipt.getColumnIndexOrThrow(ColumnName))));
                                    break;
                                }

                                case "ReceivedAmt": {
                                    request.put(ColumnName, MRApplication.decimal.format(crReceipt.getDouble(crReceipt.getColumnIndexOrThrow(ColumnName))));
                                    break;
                                }

                                case "VoucherAmount": {
                                    request.put(ColumnName, MRApplication.decimal.format(crReceipt.getDouble(crReceipt.getColumnIndexOrThrow(ColumnName))));
                                    break;
                                }

                                default: {
                                    request.put(ColumnName, crReceipt.getString(crReceipt.getColumnIndexOrThrow(ColumnName)) == null ? "" : crReceipt.getString(crReceipt.getColumnIndexOrThrow(ColumnName)));
                                    break;
                                }
                            }
                        }

                        // A receipt with no detail rows still sends exactly one placeholder detail
                        // with zero amounts and its own MID.
                        detailList.clear();
                        if (crReceiptDetails != null) {
                            if (crReceiptDetails.getCount() > 0) {
                                for (int j = 0; j < crReceiptDetails.getCount(); j++) {
                                    crReceiptDetails.moveToPosition(j);

                                    Map<String, String> row = new LinkedHashMap<>();
                                    for (String columnName : crReceiptDetails.getColumnNames()) {
                                        switch (columnName) {
                                            case "BalanceAmt": {
                                                row.put(columnName, MRApplication.decimal.format(crReceiptDetails.getDouble(crReceiptDetails.getColumnIndexOrThrow(columnName))));
                                                break;
                                            }

                                            case "BillAmount": {
                                                row.put(columnName, MRApplication.decimal.format(crReceiptDetails.getDouble(crReceiptDetails.getColumnIndexOrThrow(columnName))));
                                                break;
                                            }

                                            case "Amount": {
                                                row.put(columnName, MRApplication.decimal.format(crReceiptDetails.getDouble(crReceiptDetails.getColumnIndexOrThrow(columnName))));
                                                break;
                                            }

                                            default: {
                                                row.put(columnName, crReceiptDetails.getString(crReceiptDetails.getColumnIndexOrThrow(columnName)) == null ? "" : crReceiptDetails.getString(crReceiptDetails.getColumnIndexOrThrow(columnName)));
                                                break;
                                            }
                                        }
                                    }
                                    detailList.add(row);
                                }
                            } else {
                                Map<String, String> row = new LinkedHashMap<>();
                                row.put("AndroidId", "0");
                                row.put("MID", crReceipt.getString(0));

                                row.put("MODID", "0");
                                row.put("BillName", "");
                                row.put("BillAmount", "0.0");
                                row.put("BalanceAmt", "0.0");
                                row.put("Amount", "0.0");
                                row.put("CompanyId", dbUtils.getCompanyId());
                                detailList.add(row);
                            }

                            crReceiptDetails.close();
                        } else {
                            Map<String, String> row = new LinkedHashMap<>();
                            row.put("AndroidId", "0");
                            row.put("MID", crReceipt.getString(0));

                            row.put("MODID", "0");
                            row.put("BillName", "");
                            row.put("BillAmount", "0.0");
                            row.put("BalanceAmt", "0.0");
                            row.put("Amount", "0.0");
                            row.put("CompanyId", dbUtils.getCompanyId());
                            detailList.add(row);
                        }

                        // The details travel as one JSON string inside the request, not as a
                        // nested object.
                        request.put("details", new com.google.gson.Gson().toJson(detailList));

                        // execute is synchronous, which is acceptable here only because this
                        // method runs on the executor thread.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(
                                dbUtils.getCustomerUrl(), request).execute();

                        if (response != null && response.isSuccessful()) {
                            APIResponse Data = response.body();
                            // On success, the row id returned by the server marks the receipt, its
                            // ledger row, any combined entry and its bill-wise rows as uploaded,
                            // and the server's ID is stored.
                            if (Data != null && Data.d.isSuccess()) {
                                db.execSQL("UPDATE ReceiptMaster" +
                                        " SET Status=1,UploadedServerID=" + Data.d.ServerID +
                                        " WHERE _id=?", new String[]{String.valueOf(Data.d.ID)});

                                db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?",
                                        new String[]{String.valueOf(Data.d.ID), "RECEIPT"});

                                db.execSQL("UPDATE CombinedEntryMaster SET RECStatus=1 WHERE RECMID=?",
                                        new String[]{String.valueOf(Data.d.ID)});

                                db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?",
                                        new String[]{String.valueOf(Data.d.ID), "RECEIPT"});
                                crReceipt.close();
                                return true;
                            }
                        }
                    }
                }
                crReceipt.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (crReceipt != null) {
                crReceipt.close();
            }
        }
        return false;
    }

    /**
     * The screen closes whether or not the upload succeeded, and the progress dialog is then
     * hidden.
     */
    private void onSendReceiptxPostExecute(boolean result, int id) {
        resetScreen(id);
        hideProgressDialog();
    }
}
