package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

/**
 * One instance listens for its spinners, buttons, item list, barcode field and date label. The
 * shared handlers branch on the view id, so a new widget using these callbacks needs its own case.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * getPositionOfArrayString turns a stored text back into an index in these arrays for
     * setSelection. The entry order here sets the position that gets restored.
     */
    private final String[] cashSale = {"Yes", "No"};
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    OnBackPressedCallback callback;
    private boolean ledgerIntraSate, ledgerisRegular;
    private int ID, LID;
    private String LName, reqSVchDetail, selectedVchType, selectedVchTypeTemp,
            selectedsalesMode, selectedAddDiscMode, selectedTimeStamp, taxType, priceList;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    private Spinner spinnerSalesMode, spinnerDiscMode, spinnerVchType, spinnerTimeStamp;
    private TextView tvVoucherNo, tvOutStanding, tvAmount, tvSubTotal, tvGSTIN,
            tvCashTenderedBalance, lblcupi, tvPriceList, tvItemCount, btnSchemeOffer, btnChangeAddress;
    private EditText etBarcode;
    private CheckBox chConfirmed;
    private View salesModeView, vchTypeView, addDiscField, lblDiscField, btnScanItem, row1,
            ReceieptView, NarrationView, AutoReceiptView, CollectionModeView, btnSave,
            lblTaxField, cashTenderedField, btnAddItemList, LPONOView, GSTNView, TimestampView;
    private LinearLayout llTaxField;
    private RecyclerView lvItems;
    private EditText etCustomerName, etAddDisc, etRecAmt, etNarration, etCashTendered, etLPONO;
    /**
     * These static fields are shared by every instance and outlive the activity. onCreate resets
     * VoucherDate and reloads the rounding settings so values from an earlier screen are not
     * reused.
     */
    private static EditText etLPONODate;
    private static LedgerConsigneeAddressData consigneeData;
    private Switch swColectionMode;
    private static String VoucherDate = "";
    private Calendar cal;
    private Cursor c, cr, cTotal;
    private static TextView tvDate;
    /**
     * currencyNOD stays 2 and rounding stays on with "1.0" only until onCreate reads the stored
     * settings.
     */
    private static int dateFilter, currencyNOD = 2;
    private static boolean isRoundOff = true;
    private static String roundtovalue = "1.0";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_entry);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // Settings are read here, before the listeners below can call updateTotal or
        // UpdateCashTendered.
        currencyNOD = dbUtils.getCurrencyNOD();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundToValue();
        consigneeData = new LedgerConsigneeAddressData();

        // A missing "ID" extra leaves ID at 0.
        ID = getIntent().getIntExtra("ID", 0);

        getSupportActionBar().setTitle("Sales");
        salesModeView = findViewById(R.id.layout4);
        vchTypeView = findViewById(R.id.layout5);
        addDiscField = findViewById(R.id.layout76);
        spinnerSalesMode = findViewById(R.id.spinner1);
        spinnerVchType = findViewById(R.id.spinner2);
        spinnerDiscMode = findViewById(R.id.spinner3);

        tvVoucherNo = findViewById(R.id.tvVNo);
        tvDate = findViewById(R.id.tvDate);
        tvOutStanding = findViewById(R.id.tvOutStanding);
        tvPriceList = findViewById(R.id.tvPriceList);
        tvAmount = findViewById(R.id.tvAmount);
        btnSave = findViewById(R.id.button7);
        addDiscField = findViewById(R.id.layout76);
        etAddDisc = findViewById(R.id.etAddDisc);
        etRecAmt = findViewById(R.id.etReceivedAmount);
        etCustomerName = findViewById(R.id.etCustomerName);
        btnAddItemList = findViewById(R.id.button_add_item);
        btnScanItem = findViewById(R.id.button_scanner);
        lvItems = findViewById(R.id.itemsRecycleView);
        tvAmount = findViewById(R.id.tvAmount);
        llTaxField = findViewById(R.id.labelAti);
        tvSubTotal = findViewById(R.id.tvSubTotal);

        row1 = findViewById(R.id.row1);
        ReceieptView = findViewById(R.id.ReceieptView);
        tvGSTIN = findViewById(R.id.tvGstin);
        chConfirmed = findViewById(R.id.chConfirmed);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = findViewById(R.id.etNarration);
        AutoReceiptView = findViewById(R.id.AutoReceiptView);
        CollectionModeView = findViewById(R.id.CollectionModeView);
        swColectionMode = findViewById(R.id.swColectionMode);
        etBarcode = findViewById(R.id.etBarCode);
        cashTenderedField = findViewById(R.id.CashTenderedField);
        etCashTendered = findViewById(R.id.etCashTendered);
        tvCashTenderedBalance = findViewById(R.id.tvCashTenderedBalance);
        lblcupi = findViewById(R.id.lbl_cupi);
        btnSchemeOffer = findViewById(R.id.button_scheme);
        tvItemCount = findViewById(R.id.itemCount);
        LPONOView = findViewById(R.id.LPONOView);
        etLPONO = findViewById(R.id.etLPONO);
        etLPONODate = findViewById(R.id.etLPONODate);
        GSTNView = findViewById(R.id.GSTNView);
        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = findViewById(R.id.spinner7);
        btnChangeAddress = findViewById(R.id.button_address);

        if (permissions.CA == 1)
            btnChangeAddress.setVisibility(View.VISIBLE);
        else
            btnChangeAddress.setVisibility(View.GONE);

        if (dbUtils.isGSTNVisible())
            GSTNView.setVisibility(View.VISIBLE);
        else
            GSTNView.setVisibility(View.GONE);

        // lblDiscField is looked up only when HDSC is 1, so it stays null otherwise. Any later use
        // must check for null.
        if (userMenuSettings.HDSC == 1) {
            lblDiscField = findViewById(R.id.labelDisc);
            lblDiscField.setVisibility(View.GONE);
        }
        // lblTaxField likewise stays null unless the tax field is hidden or entry is consolidated.
        if (dbUtils.isTaxFieldHidden() ||
                dbUtils.isConsolidatedEntry()) {
            lblTaxField = findViewById(R.id.labelTax);
            lblTaxField.setVisibility(View.GONE);
        }
        // VoucherDate is static, so it is cleared here to stop a date picked on an earlier screen
        // from carrying over.
        VoucherDate = "";
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), DividerItemDecoration.VERTICAL));
        // This runs before the text watchers are attached, so text it sets in etAddDisc or
        // etCashTendered does not trigger updateTotal or UpdateCashTendered.
        setSalesDetailsEntry();
        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With LDS at 0 the total is recalculated on every edit of the additional
                // discount. With LDS at 1 the total is not recalculated from here.
                if (permissions.LDS == 0)
                    updateTotal();
            }
        });
        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {
                // Tapping the right-hand drawable of the amount shows or hides row1.
                if (row1.getVisibility() == View.VISIBLE)
                    row1.setVisibility(View.GONE);
                else
                    row1.setVisibility(View.VISIBLE);
                return false;
            }

        });
        etCashTendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tendered balance is recomputed on every keystroke, including when the field
                // is cleared.
                UpdateCashTendered();
            }
        });

        spinnerVchType.setOnItemSelectedListener(this);
        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerSalesMode.setOnItemSelectedListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);
        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        etRecAmt.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        swColectionMode.setOnCheckedChangeListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);

        // Both branches install the same scan handler on the left drawable. Only CSL 1 also adds
        // items when Enter is pressed and sends focus back from the item list.
        if (userMenuSettings.CSL == 1) {
            etBarcode.setOnEditorActionListener(this);
            lvItems.setOnFocusChangeListener(this);
            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {
                    IntentIntegrator integrator = new IntentIntegrator(SalesUpdateActivity.this);
                    integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
                    integrator.l(true);
                    integrator.j(false);
                    integrator.initiateScan();
                    return true;
                }
            });
        } else {
            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {
                    IntentIntegrator integrator = new IntentIntegrator(SalesUpdateActivity.this);
                    integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
                    integrator.l(true);
                    integrator.j(false);
                    integrator.initiateScan();
                    return true;
                }
            });
        }

        // The date can be changed by long press only when all three settings allow it. The lock
        // text must be exactly "Yes" to block it.
        if (dbUtils.isVoucherDateEditable() &&
                userMenuSettings.CVD == 1 && !dbUtils.getVoucherDateLock().equals("Yes"))
            tvDate.setOnLongClickListener(this);

        lblcupi.setOnClickListener(this);
        etLPONODate.setOnClickListener(this);

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (c != null) c.close();
        if (cr != null) cr.close();
        if (cTotal != null) cTotal.close();
        clearItemCartDetails();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Next and a hardware Enter key-down all count as submit. Returning true consumes
        // the action, so focus stays on the barcode field.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A blank code shows a toast and keeps focus; nothing is searched.
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                // A barcode item is added only for a chosen party (LID above 0) or for "Cash" with
                // LID 0. Otherwise Enter does nothing.
                if ((LID == 0 && LName.equals("Cash")) || LID > 0)
                    SearchAndAddBarCodeItem(etBarcode.getText().toString().trim());
            }
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the item list takes focus, focus is handed back to the barcode field so the next
        // scan lands there.
        if (v.getId() == R.id.itemsRecycleView) {
            if (hasFocus) {
                setFocusOnBarCode();
            }
        } else {
            v.requestFocus();
        }

    }

    @Override
    public void onItemClick(SItemListDataHolder data) {
        // Opening an item clears the confirmed check, so the sale has to be confirmed again after
        // the edit.
        chConfirmed.setChecked(false);
        // An item can be edited when O2S is off, when SVDU is on, or when the item has no server
        // entry (RefServerMId 0). Otherwise the click is ignored.
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            // Later assignments win. XField or MPLG entry overrides the dialog screen, and the
            // consolidated variant applies only inside that XField case.
            Intent intent = new Intent(this, UpdateItemEntryActivity.class);
            if (permissions.AUT == 1 || dbUtils.isDialogItemEntry())
                intent = new Intent(this, UpdateItemDialogEntryActivity.class);
            if (dbUtils.isXFieldItemEntry() || permissions.MPLG == 1) {
                intent = new Intent(this, UpdateItemXFieldDialogEntryActivity.class);
                if (dbUtils.isConsolidatedEntry())
                    intent = new Intent(this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
            intent.putExtra("FROM", "SALES");
            intent.putExtra("LID", LID);
            intent.putExtra("INTRASTATE", ledgerIntraSate);
            intent.putExtra("REGULARSTATUS", ledgerisRegular);
            intent.putExtra("TAXTTYPE", taxType);
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("DATA", data);
            // UPDATESTATUS true tells the entry screen it is editing an existing cart row.
            intent.putExtra("UPDATESTATUS", true);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        switch (parent.getId()) {
            case R.id.spinner1:
                selectedsalesMode = ((TextView) view).getText().toString().trim();
                // With automatic voucher type, a cash sale ("Yes") is always B2C. A credit sale
                // ("No") is B2B for regular ledgers and B2C otherwise.
                if (dbUtils.isAutoVchTypeBySalesMode()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                    }
                }
                // A credit sale hides collection mode and cash tendered, and shows auto receipt
                // only with AR. A cash sale shows collection mode, and shows cash tendered only
                // when CSL is 1.
                if (selectedsalesMode.equals("No")) {
                    if (permissions.AR == 1)
                        AutoReceiptView.setVisibility(View.VISIBLE);
                    else
                        AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);

                } else {
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);

                    if (userMenuSettings.CSL == 1)
                        cashTenderedField.setVisibility(View.VISIBLE);
                    else
                        cashTenderedField.setVisibility(View.GONE);
                }
                // Intra-state status depends on the sales mode, so it is recomputed on every
                // change of it.
                ledgerIntraSate = dbUtils.isLedgerIntraState(LID, LName, selectedsalesMode);
                break;
            case R.id.spinner2:
                // Without the VchType permission the spinner value is ignored, and the voucher is
                // always B2B with "SALES".
                if (permissions.VchType == 1) {
                    selectedVchType = ((TextView) view).getText().toString().trim();
                    if (selectedVchType.equals("B2B"))
                        reqSVchDetail = "SALES";
                    else
                        reqSVchDetail = "SALESB2C";
                } else {
                    selectedVchType = "B2B";
                    reqSVchDetail = "SALES";
                }
                break;
            case R.id.spinner3:
                // A discount-mode change always recalculates, whatever LDS is set to.
                selectedAddDiscMode = ((TextView) view).getText().toString().trim();
                updateTotal();
                break;
            case R.id.spinner7:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == tvDate) {
            // dateFilter 0 marks the picker as choosing the voucher date. It is static so it can
            // be read outside this instance.
            dateFilter = 0;
            new DatePickerFragment().show(getSupportFragmentManager(), "Voucher Date");
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When nothing is selected, each spinner goes back to the position of its last stored
        // text.
        switch (parent.getId()) {
            case R.id.spinner1:
                spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.spinner2:
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                break;
            case R.id.spinner3:
                spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;
            case R.id.spinner7:
                spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
        }
    }

    @Override
    public void onRemoved(SItemListDataHolder data) {
        if (dbUtils.isSchemeEnabled()) {
            // Items added as a scheme offer (no entered quantity) cannot be removed by hand
            String isSchemeOffer = "SELECT 1 From ItemDetailsCart WHERE PartyID=? and CompanyId=? and ItemID=? and EQty<=0.0 and EFQty<=0.0";
            Cursor cursor = db.rawQuery(isSchemeOffer, new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
            // The cursor is closed on both paths: before the alert when a scheme row exists, and
            // after the check otherwise.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(data.ItemName + " Could not delete,\nItem is Scheme offer.");
                    alertDialog.setTitle("Alert");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK reloads the list from the cart, since nothing was deleted.
                            invoiceItemList();
                        }
                    });
                    alertDialog.setCancelable(false);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    return;
                }
                cursor.close();
            }
        }
        // This is the same edit rule as onItemClick. Items outside it get no prompt and stay in
        // the cart.
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Do you want to Remove " + data.ItemName + " From List?");
            alertDialog.setTitle("Alert");
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The ServerMId match limits the delete to the cart row of this entry. The XID
                    // match does the same for its extra-quantity row.
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId)});
                    db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.XID)});
                    if (dbUtils.isSchemeEnabled()) {
                        // The free item linked to this one is removed, along with the scheme rows
                        // where this item is SchemeFor.
                        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeOfferItemId(LID, data.ItemId))});
                        db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});

                        // When hasSchemeOffer still reports an offer, a zero row for this item is
                        // inserted back. With EQty and EFQty at 0.0 it matches the scheme-offer
                        // check above, so it cannot be removed by hand.
                        if (dbUtils.hasSchemeOffer(LID, data.ItemId, 0)) {
                            ContentValues values = new ContentValues();
                            values.clear();
                            values.put("CompanyId", dbUtils.getCompanyId());
                            values.put("PartyID", LID);
                            values.put("ItemId", data.ItemId);
                            values.put("EQty", 0.0);
                            values.put("ERate", 0.0);
                            values.put("Unit", data.Unit);
                            values.put("Rate", 0.0);
                            values.put("Qty", 0.0);
                            values.put("Disc", 0.0);
                            values.put("DiscAmt", 0.0);
                            values.put("TotalAMT", 0.0);
                            values.put("EDisc", 0.0);
                            values.put("DiscType", data.UnitType);
                            values.put("EFQty", 0.0);
                            values.put("FQty", 0.0);
                            values.put("STKNegPermission", "No");
                            values.put("PriceList", "");
                            values.put("ServerMId", 0);
                            values.put("IPLRate", 0.0);
                            values.put("IPLUnit", data.ipUnit);
                            values.put("ConvQty", 0.0);
                            values.put("FConvQty", 0.0);
                            values.put("QtyString", "");
                            values.put("FQtyString", "");
                            values.put("FUnit", data.Unit);
                            values.put("AConvQty", 0);
                            values.put("AFConvQty", 0);
                            values.put("RateUnit", data.RateUnit);
                            MRApplication.db.insert("ItemDetailsCart", null, values);
                        }

                        // Scheme rows are rebuilt after the cart changes, and then the list is
                        // reloaded from the cart.
                        schemeManagement();
                    }
                    invoiceItemList();
                }
            });
            alertDialog.setCancelable(false);
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

}
