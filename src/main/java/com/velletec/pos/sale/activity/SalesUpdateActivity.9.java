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
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velletec.pos.sale.R;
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
 * Edit screen for an existing sale. Saving runs a fixed chain of checks, and each failed check
 * re-enables Save before it returns.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private View btnScanItem;

    private View btnAddItemList, btnSave;
    private TextView btnChangeAddress;
    private TextView btnSchemeOffer;
    private boolean confirmStatus = false;
    private CheckBox chConfirmed;
    private EditText etLPONO;
    private static EditText etLPONODate;
    private EditText etRecAmt;
    private Switch swColectionMode;


    private static LedgerConsigneeAddressData consigneeData;

    private TextView lblcupi;

    private static int dateFilter;
    private ReceiptDetails receipt = null;
    /**
     * A value above zero makes the receipt dialog reuse vchID2 and voucherNO2 instead of the new
     * voucher pair.
     */
    private int salesrecId = 0;
    private boolean RMode = false;
    private Cursor c;
    private View cashTenderedField;


    private String PMode,
            BankName, CardNo, BReference, UReference;
    private double cardAmount, upiAmount;
    private String selectedsalesMode;
    private int LID, ID;
    private String LName;
    private String priceList;
    private double voucherTotalAmt;
    private TextView tvPriceList;
    private ApplicationPermissions permissions;

    private int vchID2, vchID2New;
    private String voucherNO2, voucherNO2New;
    private UserMenuSettings userMenuSettings;

    /**
     * Amounts stored before this edit. The credit checks in onClick use their difference so the
     * edited invoice is measured against what was already posted.
     */
    private double salesVoucherAmountOld, recVoucherAmountOld;

    ActivityResultLauncher<Intent> activityforConsigneeResult;
    ActivityResultLauncher<Intent> activityResultforPriceList;
    ActivityResultLauncher<Intent> activityResultforReceiept;
    ActivityResultLauncher<Intent> responseSMode;
    ActivityResultLauncher<Intent> responseSPOSMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This returns null for requests that did not come from the scanner, so those fall through
        // to super.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan was cancelled. The code is trimmed before lookup.
            if (scanResult.getContents() == null) {
                Utils.showToast("Cancelled", 1);
            } else {
                SearchAndAddBarCodeItem(scanResult.getContents().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        switch (id) {
            case R.id.ch_Confirmed:

                // Save is refused while this is false. Opening the item list or price list unticks
                // the box, so the sale must be confirmed again afterwards.
                confirmStatus = isChecked;
                break;
            case R.id.sw_collection_mode:
                if (isChecked) {
                    // Collection mode needs a positive voucher total.
                    if (voucherTotalAmt > 0) {
                        RMode = true;
                        if (!dbUtils.a2()) {
                            if (dbUtils.X4()) {
                                Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPaymentModeSelectionActivity.class);
                                intentCheque.putExtra("PMODE", PMode);
                                intentCheque.putExtra("BANK", BankName);
                                intentCheque.putExtra("CARDNO", CardNo);
                                intentCheque.putExtra("BREFERENCE", BReference);
                                intentCheque.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intentCheque);
                                cashTenderedField.setVisibility(View.GONE);
                            } else if (dbUtils.M0().equals("Yes")) {
                                PMode = "Account";
                                BankName = dbUtils.j0();

                            } else {
                                Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPaymentModeSelectionActivity.class);
                                intentCheque.putExtra("PMODE", PMode);
                                intentCheque.putExtra("BANK", BankName);
                                intentCheque.putExtra("CARDNO", CardNo);
                                intentCheque.putExtra("BREFERENCE", BReference);
                                intentCheque.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intentCheque);
                                cashTenderedField.setVisibility(View.GONE);
                            }

                        } else {
                            // PMode is set here because the POS screen is not passed a mode to
                            // return.
                            PMode = "POS";
                            Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPOSCollectionActivity.class);
                            intentCheque.putExtra("VCHAMT", voucherTotalAmt);
                            intentCheque.putExtra("BANK", BankName);
                            intentCheque.putExtra("CARDNO", CardNo);
                            intentCheque.putExtra("BREFERENCE", BReference);
                            intentCheque.putExtra("UREFERENCE", UReference);
                            intentCheque.putExtra("CARDAMT", cardAmount);
                            intentCheque.putExtra("UPIAMT", upiAmount);

                            responseSPOSMode.launch(intentCheque);

                        }


                    } else {
                        Utils.showToast("Please Check Voucher AMT", 1);
                        // Unchecking fires this listener again with false, which clears the
                        // payment fields below.
                        swColectionMode.setChecked(false);
                    }
                } else {
                    // All payment details are cleared so stale values cannot be carried into a
                    // later collection.
                    RMode = false;
                    PMode = "";
                    BankName = "";
                    CardNo = "";
                    BReference = "";
                    UReference = "";
                    // The cash field comes back only when CSL is 1.
                    if (userMenuSettings.CSL == 1)
                        cashTenderedField.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            // Disabled first so repeated taps cannot start a second save. Every early return below
            // re-enables it.
            btnSave.setEnabled(false);
            if (!dbUtils.m2()) {
                // A receipt larger than the voucher total is rejected. A zero receipt passes.
                if (receipt.amount > 0 && receipt.amount > voucherTotalAmt) {
                    Utils.showToast("Please Correct Receipt Amount", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            if (dbUtils.f4()) {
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
                if (dbUtils.T4()) {
                    Utils.showToast("Item Rate Should Greater Than Zero", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            if (dbUtils.a1()) {
                // An LPO number needs a date. A date without a number is accepted.
                if (etLPONO.getText().toString().trim().length() > 0 && etLPONODate.getText().toString().trim().length() <= 0) {
                    Utils.showToast("Please select LPO Date", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }


            if (dbUtils.K() && dbUtils.L()) {
                // This is the old unpaid balance, negated. For example, old sales 1000 and old
                // receipt 400 give -600.
                double diff = (salesVoucherAmountOld - recVoucherAmountOld) * -1;
                // When selectedsalesMode is "Yes", none of the blocking checks run.
                if (!selectedsalesMode.equals("Yes")) {
                    if ((dbUtils.X1() && dbUtils.U1(LID))
                            || (dbUtils.W1() && dbUtils.S1(LID, diff))
                            || (dbUtils.Z1() && dbUtils.V1(LID))) {
                        // With AR at 0, any of the three conditions blocks the save outright.
                        if (permissions.AR == 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (receipt.amount > 0 && (voucherTotalAmt - receipt.amount) > 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (dbUtils.W1() && dbUtils.S1(LID, diff + (voucherTotalAmt - receipt.amount))) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    } else {
                        // With no condition matched, the whole new total is added to diff. For
                        // example, -600 + 1200 = 600.
                        if (dbUtils.W1() && dbUtils.S1(LID, diff + voucherTotalAmt)) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
            }

            saveSaleEntry();
        } else if (v == btnScanItem) {
            final IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        } else if (v == btnAddItemList) {
            // Unticking forces the sale to be confirmed again after items change.
            chConfirmed.setChecked(false);

            Intent i = new Intent(this, AddSalesItemListActivity.class);
            // Later assignments override earlier ones. L3() or MPLG wins over every other choice,
            // then AUT or i(), then itemImage.
            if (permissions.groupwise == 1) {
                i = new Intent(this, AddSalesGroupWiseItemListNewActivity.class);
                if (permissions.AUT == 1 || dbUtils.i()) {
                    i = new Intent(this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);
                } else {
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesGroupWiseItemWithImageListActivity.class);
                    }
                }
                if (dbUtils.L3() || permissions.MPLG == 1) {
                    i = new Intent(this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }
            } else {
                if (permissions.AUT == 1 || dbUtils.i()) {
                    i = new Intent(this, AddSalesDialogEntryItemListActivity.class);
                    // In the non-group-wise list, itemImage turns the dialog-entry screen into its
                    // image variant.
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else {
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesItemWithImageListActivity.class);
                    }
                }
                if (dbUtils.L3() || permissions.MPLG == 1) {
                    i = new Intent(this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }

            i.putExtra("LID", LID);
            i.putExtra("LNAME", LName);
            i.putExtra("SMODE", selectedsalesMode);
            i.putExtra("PRICELIST", priceList);
            i.putExtra("VCHTYPE", "SALES");
            i.putExtra("ISUPDATE", true);
            i.putExtra("MASTERID", ID);

            startActivity(i);

        } else if (v == etRecAmt) {

            Intent intent = new Intent(this, ReceiptDialogActivity.class);

            if (salesrecId > 0) {
                intent.putExtra("VCHID", vchID2);
                intent.putExtra("VoucherNo", voucherNO2);
            } else {
                intent.putExtra("VCHID", vchID2New);
                intent.putExtra("VoucherNo", voucherNO2New);
            }
            Utils.showToast("AMT : " + voucherTotalAmt, 1);
            intent.putExtra("salesAMT", voucherTotalAmt);
            intent.putExtra("ReceiptDATA", receipt);
            // UPDATE 1 tells the dialog that a receipt amount already exists.
            if (receipt.amount > 0) {
                intent.putExtra("UPDATE", 1);
            } else {
                intent.putExtra("UPDATE", 0);
            }
            if (salesrecId > 0) {
                intent.putExtra("SINVOICEUPDATE", true);
            } else {
                intent.putExtra("SINVOICEUPDATE", false);
            }
            activityResultforReceiept.launch(intent);

        } else if (v == tvPriceList) {
            // The price list is locked once the cursor holds any rows.
            if (c != null && c.getCount() > 0) {
                Utils.showToast("PriceList could not change", 1);
            } else {
                chConfirmed.setChecked(false);
                Intent i = new Intent(this, SelectFieldsActivity.class);
                i.putExtra("FILTER", "PRICELIST");
                activityResultforPriceList.launch(i);
            }

        } else if (v == lblcupi) {
            // The label acts only while collection mode is on. It reopens the same screen that the
            // switch chose.
            if (swColectionMode.isChecked()) {
                if (!dbUtils.a2()) {
                    Intent intentCheque = new Intent(this, SalesPaymentModeSelectionActivity.class);
                    intentCheque.putExtra("PMODE", PMode);
                    intentCheque.putExtra("BANK", BankName);
                    intentCheque.putExtra("CARDNO", CardNo);
                    intentCheque.putExtra("BREFERENCE", BReference);
                    intentCheque.putExtra("UREFERENCE", UReference);

                    responseSMode.launch(intentCheque);
                } else {
                    Intent intentCheque = new Intent(this, SalesPOSCollectionActivity.class);
                    intentCheque.putExtra("VCHAMT", voucherTotalAmt);
                    intentCheque.putExtra("BANK", BankName);
                    intentCheque.putExtra("CARDNO", CardNo);
                    intentCheque.putExtra("BREFERENCE", BReference);
                    intentCheque.putExtra("UREFERENCE", UReference);
                    intentCheque.putExtra("CARDAMT", cardAmount);
                    intentCheque.putExtra("UPIAMT", upiAmount);

                    responseSPOSMode.launch(intentCheque);
                }
            }
        } else if (v == btnSchemeOffer) {
            Intent intent = new Intent(this, SchemeSelectionActivity.class);
            intent.putExtra("LID", LID);

            intent.putExtra("REQUEST", "SALES");
            intent.putExtra("ISUPDATE", true);
            intent.putExtra("MASTERID", ID);
            startActivity(intent);

        } else if (v == etLPONODate) {
            // Set before the picker is shown, marking the LPO date as the field being picked.
            dateFilter = 1;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "LPO Date");

        } else if (v == btnChangeAddress) {
            Intent i = new Intent(this, ConsigneeAddressActivity.class);
            i.putExtra("DATA", consigneeData);
            i.putExtra("LID", LID);
            activityforConsigneeResult.launch(i);
        }
    }

}
