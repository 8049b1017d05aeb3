package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import activityresult.ResultLauncher;
import barcodescan.ScanBuilder;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListActivity;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

/**
 * Sales entry screen: one class handles clicks, the confirm checkbox, the collection-mode switch
 * and the other widget callbacks, so every branch below is chosen by which view fired.
 */
public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private static int dateFilter = 0;
    private ReceiptDetails receipt = null;

    private static LedgerConsigneeAddressData consigneeData;
    private TextView tvPriceList;
    private View cashTenderedField;
    private View btnSOtoS;
    private TextView lblcupi;
    private TextView btnSchemeOffer;
    private TextView btnChangeAddress;
    private double voucherTotalAmt;
    private CheckBox chConfirmed;
    private boolean confirmStatus = false;

    private EditText etRecAmt, etLPONO;
    private View btnAddItemList;
    private View btnSave, btnScanItem;
    private static EditText etLPONODate;
    private boolean RMode = false;
    private String RefStatus;
    private Switch swColectionMode;
    private UserMenuSettings userMenuSettings;

    private Cursor c;

    private int LID, vchID2;
    private String LName, priceList, voucherNO2, selectedsalesMode;

    private ApplicationPermissions permissions;

    private String PMode, BankName, CardNo, BReference, UReference;
    private double cashAmount, cardAmount, upiAmount;

    ResultLauncher<Intent> activityResultforReceiept, activityResultforOrderReferance, responseSMode, responseSPOSMode,
            activityforConsigneeResult;
    ResultLauncher<Intent> activityResultforPriceList;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.chConfirmed:

                confirmStatus = isChecked;

                break;
            case R.id.swColectionMode:

                if (isChecked) {

                    // A voucher with no positive total cannot be collected against. Unchecking the
                    // switch changes its state, so if this activity is its listener, this method
                    // runs again with isChecked false and clears the payment fields before the
                    // return.
                    if (voucherTotalAmt <= 0) {
                        Utils.showToast("Please Check Voucher AMT", 1);
                        swColectionMode.setChecked(false);
                        return;
                    }

                    // RMode is set before the branches, so it is also true on the account path,
                    // where no screen is opened.
                    RMode = true;

                    if (!BaseActivity.dbUtils.isPosCollectionEnabled()) {

                        if (BaseActivity.dbUtils.isPaymentModeSelectionEnabled()) {

                            Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                            intent.putExtra("PMODE", PMode);
                            intent.putExtra("BANK", BankName);
                            intent.putExtra("CARDNO", CardNo);
                            intent.putExtra("BREFERENCE", BReference);
                            intent.putExtra("UREFERENCE", UReference);

                            responseSMode.launch(intent);

                            cashTenderedField.setVisibility(View.GONE);

                        } else {
                            // With account collection set to "Yes", the mode and default bank are
                            // filled in directly and no selection screen opens, so the cash
                            // tendered field keeps its visibility.
                            if (BaseActivity.dbUtils.getAccountCollectionMode().equals("Yes")) {

                                PMode = "Account";
                                BankName = BaseActivity.dbUtils.getDefaultBankName();

                            } else {
                                Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                                intent.putExtra("PMODE", PMode);
                                intent.putExtra("BANK", BankName);
                                intent.putExtra("CARDNO", CardNo);
                                intent.putExtra("BREFERENCE", BReference);
                                intent.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intent);

                                cashTenderedField.setVisibility(View.GONE);
                            }
                        }

                    } else {

                        // POS collection always uses mode "POS" and sends the voucher total and
                        // earlier card and UPI amounts, so the screen can show the current split.
                        PMode = "POS";

                        Intent intent = new Intent(SalesActivity.this, SalesPOSCollectionActivity.class);

                        intent.putExtra("VCHAMT", voucherTotalAmt);
                        intent.putExtra("BANK", BankName);
                        intent.putExtra("CARDNO", CardNo);
                        intent.putExtra("BREFERENCE", BReference);
                        intent.putExtra("UREFERENCE", UReference);
                        intent.putExtra("CARDAMT", cardAmount);
                        intent.putExtra("UPIAMT", upiAmount);

                        responseSPOSMode.launch(intent);
                    }

                } else {
                    RMode = false;
                    // Turning collection off drops every payment detail and amount. The cash
                    // tendered field returns only when CSL is 1.
                    PMode = CardNo = BankName = BReference = UReference = "";
                    cardAmount = cashAmount = upiAmount = 0;

                    updateposCollection();
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }

    }

    @Override
    public void onClick(View v) {

        if (v == btnSave) {

            // Disabled first so a second tap cannot start another save. Every rejected check below
            // re-enables it before returning, and on success it stays disabled in this method.
            v.setEnabled(false);


            if (!BaseActivity.dbUtils.isExcessReceiptAllowed()) {
                // receipt must be set by now, since its amount is read here. Unless excess
                // receipts are allowed, a receipt of 600 on a 500 voucher is rejected.
                if (receipt.amount > 0 && receipt.amount > voucherTotalAmt) {

                    Utils.showToast("Please Correct Receipt Amount", 1);

                    btnSave.setEnabled(true);
                    return;
                }
            }

            if (dbUtils.hasItemsBelowMinRate()) {
                showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
                return;
            }

            if (!confirmStatus) {
                Utils.showToast("Confirm Sales Before Save", 1);
                btnSave.setEnabled(true);
                return;
            }

            if (userMenuSettings.ZRI == 1) {

                if (BaseActivity.dbUtils.hasZeroRateItems()) {

                    Utils.showToast("Item Rate Should Greater Than Zero", 1);

                    btnSave.setEnabled(true);

                    return;
                }
            }


            // The LPO date is needed only when an LPO number has been entered.
            if (BaseActivity.dbUtils.isLpoDateRequired() && !etLPONO.getText().toString().trim().isEmpty() && etLPONODate.getText().toString().trim().length() <= 0) {

                Utils.showToast("Please select LPO Date", 1);

                btnSave.setEnabled(true);

                return;
            }

            // Credit sales are blocked for ledgers that fail any of the enabled checks
            if (BaseActivity.dbUtils.isBillingBlockEnabled() && BaseActivity.dbUtils.isCreditControlEnabled() && !selectedsalesMode.equals("Yes")) {
                // A ledger is flagged if any enabled check hits: overdue bills, credit limit
                // already exceeded with no added amount, or pending bills. selectedsalesMode must
                // be non-null here, because equals is called on it.
                if ((BaseActivity.dbUtils.isOverdueBlockEnabled() && BaseActivity.dbUtils.hasOverdueBills(LID)) || ((BaseActivity.dbUtils.isCreditLimitBlockEnabled() && BaseActivity.dbUtils.isCreditLimitExceeded(LID, 0)) || (BaseActivity.dbUtils.isPendingBillBlockEnabled() && BaseActivity.dbUtils.hasPendingBills(LID)))) {
                    // Without AR permission, a flagged ledger cannot be billed at all.
                    if (permissions.AR == 0) {
                        Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                        btnSave.setEnabled(true);
                        return;
                    } else {
                        // With AR, only a receipt that leaves a balance is refused, for example
                        // voucher 1000 with receipt 400. A zero receipt skips this and falls to
                        // the limit check on the full 1000.
                        if (receipt.amount > 0 && voucherTotalAmt - receipt.amount > 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (BaseActivity.dbUtils.isCreditLimitBlockEnabled() && BaseActivity.dbUtils.isCreditLimitExceeded(LID, voucherTotalAmt - receipt.amount)) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                } else if (BaseActivity.dbUtils.isCreditLimitBlockEnabled() && BaseActivity.dbUtils.isCreditLimitExceeded(LID, voucherTotalAmt)) {
                    Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            saveSaleEntry();
        } else if (v == btnScanItem) {

            ScanBuilder scanBuilder = new ScanBuilder(SalesActivity.this);

            scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);

            scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");

            scanBuilder.setOrientationLocked(true);

            scanBuilder.setBeepEnabled(false);

            scanBuilder.initiateScan();

        } else if (v == btnAddItemList) {

            // Changing items clears confirmation, so the sale must be confirmed again before
            // saving.
            chConfirmed.setChecked(false);


            Intent intent;

            intent = new Intent(this, AddSalesItemListActivity.class);

            // Later assignments override earlier ones. XField entry or MPLG wins over everything,
            // then dialog entry (AUT or the setting), then item images. In group-wise mode, dialog
            // entry ignores the image option.
            if (permissions.groupwise == 1) {


                intent = new Intent(this, AddSalesGroupWiseItemListNewActivity.class);

                if (permissions.AUT == 1 || BaseActivity.dbUtils.isDialogEntryEnabled()) {

                    intent = new Intent(this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);

                } else {

                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesGroupWiseItemWithImageListActivity.class);
                    }

                }

                if (BaseActivity.dbUtils.isXFieldEntryEnabled() || permissions.MPLG == 1) {

                    intent = new Intent(this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }

            } else {

                if (permissions.AUT == 1 || BaseActivity.dbUtils.isDialogEntryEnabled()) {

                    intent = new Intent(this, AddSalesDialogEntryItemListActivity.class);

                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else {
                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesItemWithImageListActivity.class);
                    }
                }

                if (BaseActivity.dbUtils.isXFieldEntryEnabled() || permissions.MPLG == 1) {

                    intent = new Intent(this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }

            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", selectedsalesMode);
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALES");

            startActivity(intent);

        } else if (v == etRecAmt) {

            // Editing the receipt also clears confirmation.
            chConfirmed.setChecked(false);

            Intent intent = new Intent(this, ReceiptDialogActivity.class);

            intent.putExtra("VCHID", vchID2);
            intent.putExtra("VoucherNo", voucherNO2);
            intent.putExtra("salesAMT", voucherTotalAmt);

            intent.putExtra("ReceiptDATA", receipt);
            // UPDATE is 1 when a receipt amount already exists, so the dialog edits that receipt
            // instead of starting a new one.
            intent.putExtra("UPDATE", receipt.amount > 0 ? 1 : 0);

            activityResultforReceiept.launch(intent);

        } else if (v == tvPriceList) {

            // The price list can be changed only with UPR set and while the cursor c is null or
            // has no rows.
            if (userMenuSettings.UPR == 1) {

                if (c != null && c.getCount() > 0) {
                    Utils.showToast("PriceList could not change", 1);
                } else {

                    chConfirmed.setChecked(false);

                    Intent intent = new Intent(this, SelectFieldsActivity.class);

                    intent.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(intent);
                }
            } else Utils.showToast("PriceList could not change", 1);

        } else if (v == btnSOtoS) {
            Intent intent = new Intent(this, OrderPendingListActivity.class);

            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SERVERID", 0);
            intent.putExtra("REFSTATUS", RefStatus);
            activityResultforOrderReferance.launch(intent);

        } else if (v == lblcupi) {

            // Reopens the collection screen only while the switch is on. The choice here depends
            // only on the POS collection setting, not on the payment-mode or account settings used
            // when the switch is turned on.
            if (swColectionMode.isChecked()) {

                if (!BaseActivity.dbUtils.isPosCollectionEnabled()) {
                    Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                    intent.putExtra("PMODE", PMode);
                    intent.putExtra("BANK", BankName);
                    intent.putExtra("CARDNO", CardNo);
                    intent.putExtra("BREFERENCE", BReference);
                    intent.putExtra("UREFERENCE", UReference);

                    responseSMode.launch(intent);
                } else {

                    Intent intent = new Intent(SalesActivity.this, SalesPOSCollectionActivity.class);

                    intent.putExtra("VCHAMT", voucherTotalAmt);
                    intent.putExtra("BANK", BankName);
                    intent.putExtra("CARDNO", CardNo);
                    intent.putExtra("BREFERENCE", BReference);
                    intent.putExtra("UREFERENCE", UReference);
                    intent.putExtra("CARDAMT", cardAmount);
                    intent.putExtra("UPIAMT", upiAmount);

                    responseSPOSMode.launch(intent);
                }
            }

        } else if (v == btnSchemeOffer) {
            Intent intent = new Intent(SalesActivity.this, SchemeSelectionActivity.class);

            intent.putExtra("LID", LID);
            intent.putExtra("REQUEST", "SALES");

            startActivity(intent);

        } else if (v == etLPONODate) {

            dateFilter = 1;

            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "LPO Date");

        } else if (v == btnChangeAddress) {
            Intent intent = new Intent(this, ConsigneeAddressActivity.class);
            // Passes the currently held consignee data so the address screen starts from it.
            intent.putExtra("DATA", consigneeData);
            intent.putExtra("LID", LID);
            activityforConsigneeResult.launch(intent);
        }
    }


}
