package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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
 * Sales voucher entry screen for one ledger, taken from the LID and LNAME extras. The activity is
 * itself the listener for clicks, spinners, checkboxes, editor actions, focus and long clicks, so
 * each handler branches on the view it was given.
 */
public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {
    OnBackPressedCallback callback;

    private Cursor c, cr;
    private Cursor cTotal;
    private int LID;
    private String LName, reqSVchDetail;

    private TextView tvItemCount, tvOutStanding, lblcupi, tvPriceList;
    private static TextView tvDate;
    private Calendar cal;
    private static int dateFilter;
    private static String VoucherDate = "";
    private TextView btnSchemeOffer, btnChangeAddress;

    private final String[] cashSale = {"Yes", "No"};// cash Sale
    private final String[] vchType = {"B2B", "B2C"};// Voucher Type
    private final String[] discMode = {"Amt", "Per"};// Add Disc Mode
    private final String[] timeStamp = {"AM", "PM"};// Timestamp
    private Spinner spinnerSalesMode, spinnerVchType, spinnerDiscMode, spinnerTimeStamp;
    private String selectedsalesMode, selectedVchType, selectedAddDiscMode, selectedTimeStamp;
    private LinearLayout llTaxField;
    private View salesModeView, vchTypeView, NarrationView, ReceieptView, btnSOtoS, CollectionModeView, AutoReceiptView, LPONOView, GSTNView, TimestampView;
    private View addDiscField, customerView, cashTenderedField;
    private static String roundtovalue = "1.0";
    private static int currencyNOD = 2;
    private static boolean isRoundOff = true;
    private EditText etAddDisc;
    private EditText etRecAmt, etCashTendered;
    private EditText etCustomerName;

    private EditText etNarration;
    private TextView tvCashTenderedBalance;
    private static EditText etLPONODate;
    private EditText etLPONO;
    private EditText etBarcode;
    private Switch swColectionMode;
    private TextView tvSubTotal, tvAmount, tvVoucherNo, tvGSTIN;
    private CheckBox chConfirmed;
    private View btnAddItemList, btnSave, btnScanItem, lblDiscField, lblTaxField;
    private RecyclerView lvItems;
    private View row1;
    private static boolean hasLedgerDiscoundSlab;

    private String taxType, priceList;
    private static LedgerConsigneeAddressData consigneeData;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    private boolean ledgerIntraSate, ledgerisRegular;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        // The rounding and currency values are static, so every instance shares them. They are
        // read again on each onCreate.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOffEnabled();
        roundtovalue = dbUtils.getRoundToValue();

        // LID is 0 when the extra is absent. The details menu is hidden for 0, and barcode lookup
        // accepts 0 only for the "Cash" ledger.
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        getSupportActionBar().w("Sales");
        getSupportActionBar().v(LName);
        // The slab lookup runs only with LDS on and a real ledger. Otherwise the static
        // hasLedgerDiscoundSlab keeps whatever value an earlier instance left.
        if (permissions.LDS == 1 && LID > 0) {
            hasLedgerDiscoundSlab = dbUtils.hasLedgerDiscountSlab(LID, LName);
        }

        // Consignee data is static, so a fresh object here replaces the one left by any earlier
        // instance.
        consigneeData = new LedgerConsigneeAddressData();


        row1 = findViewById(R.id.row1);
        salesModeView = findViewById(R.id.salesModeView);
        vchTypeView = findViewById(R.id.vchTypeView);
        addDiscField = findViewById(R.id.addDiscField);

        spinnerSalesMode = (Spinner) findViewById(R.id.spinnerSalesMode);
        spinnerVchType = (Spinner) findViewById(R.id.spinnerVchType);
        spinnerDiscMode = (Spinner) findViewById(R.id.spinnerDiscMode);

        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvOutStanding = (TextView) findViewById(R.id.tvOutStanding);
        tvPriceList = (TextView) findViewById(R.id.tvPriceList);
        tvAmount = (TextView) findViewById(R.id.tvAmount);

        btnSave = findViewById(R.id.btnSave);

        addDiscField = findViewById(R.id.addDiscField);
        etAddDisc = (EditText) findViewById(R.id.etAddDisc);
        etRecAmt = (EditText) findViewById(R.id.etRecAmt);
        etCustomerName = (EditText) findViewById(R.id.etCustomerName);

        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);

        ReceieptView = findViewById(R.id.ReceieptView);
        tvGSTIN = (TextView) findViewById(R.id.tvGSTIN);
        chConfirmed = (CheckBox) findViewById(R.id.chConfirmed);

        customerView = findViewById(R.id.customerView);

        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);

        AutoReceiptView = findViewById(R.id.AutoReceiptView);
        CollectionModeView = findViewById(R.id.CollectionModeView);
        swColectionMode = (Switch) findViewById(R.id.swColectionMode);
        btnSOtoS = findViewById(R.id.btnSOtoS);

        etBarcode = (EditText) findViewById(R.id.etBarcode);
        cashTenderedField = findViewById(R.id.cashTenderedField);
        etCashTendered = (EditText) findViewById(R.id.etCashTendered);
        tvCashTenderedBalance = (TextView) findViewById(R.id.tvCashTenderedBalance);
        lblcupi = (TextView) findViewById(R.id.lblcupi);
        btnSchemeOffer = (TextView) findViewById(R.id.btnSchemeOffer);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        LPONOView = findViewById(R.id.LPONOView);
        etLPONO = (EditText) findViewById(R.id.etLPONO);
        etLPONODate = (EditText) findViewById(R.id.etLPONODate);
        GSTNView = findViewById(R.id.GSTNView);

        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = (Spinner) findViewById(R.id.spinnerTimeStamp);
        btnChangeAddress = (TextView) findViewById(R.id.btnChangeAddress);
        if (permissions.CA == 1) {
            btnChangeAddress.setVisibility(View.VISIBLE);
        } else
            btnChangeAddress.setVisibility(View.GONE);

        if (dbUtils.isGstnEnabled()) {
            GSTNView.setVisibility(View.VISIBLE);
        } else
            GSTNView.setVisibility(View.GONE);

        if (userMenuSettings.HDSC == 1) {
            // This label is looked up only when it has to be hidden, so the field stays null
            // otherwise.
            lblDiscField = findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        if (dbUtils.isTaxFieldHidden() || dbUtils.isConsolidatedEntry()) {
            lblTaxField = findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }

        // CSL chooses between typed barcode entry and the scan button. Exactly one of the two is
        // shown.
        if (userMenuSettings.CSL == 1) {
            btnScanItem.setVisibility(View.GONE);
            etBarcode.setVisibility(View.VISIBLE);
        } else {
            btnScanItem.setVisibility(View.VISIBLE);
            etBarcode.setVisibility(View.GONE);
        }

        cal = Calendar.getInstance();
        // VoucherDate is static, so it is cleared here to stop a date picked on an earlier sales
        // screen from carrying over.
        VoucherDate = "";

        lvItems.setLayoutManager(new LinearLayoutManager(SalesActivity.this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(),
                LinearLayoutManager.VERTICAL));

        // This runs before the spinner listeners are attached. A spinner still reports its initial
        // selection after layout, so each selection handler runs at least once.
        setSalesDetailsEntry();

        etAddDisc.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // With ledger discount slabs on (LDS 1), typing an additional discount does not
                // recompute the total.
                if (permissions.LDS == 0)
                    updateTotal();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {

                // The right-hand icon on the amount toggles the row1 breakdown between shown and
                // hidden.
                if (row1.getVisibility() == View.VISIBLE)
                    row1.setVisibility(View.GONE);
                else
                    row1.setVisibility(View.VISIBLE);
                return false;
            }
        });

        etCashTendered.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The tendered balance is refreshed after every edit, including when the field is
                // cleared.
                UpdateCashTendered();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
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
        btnSOtoS.setOnClickListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);

        if (userMenuSettings.CSL == 1) {
            etBarcode.setOnEditorActionListener(this);
            // The list's focus listener is needed only in barcode mode, where focus must go back
            // to the barcode field.
            lvItems.setOnFocusChangeListener(this);

            // The left icon on the barcode field opens the camera scanner, locked in orientation
            // and with the beep off.
            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {

                    //Open AnyOrientationCaptureActivity Class to get results
                    BarcodeScan.ScanBuilder scanBuilder = new BarcodeScan.ScanBuilder(SalesActivity.this);
                    scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");
                    scanBuilder.setOrientationLocked(true);
                    scanBuilder.setBeepEnabled(false);

                    scanBuilder.initiateScan();
                    return true;
                }

            });
        }

        // Long-pressing the date to change it needs three things: the voucher date is editable,
        // the user setting CVD is 1, and the voucher-date lock is not "Yes".
        if (dbUtils.isVoucherDateEditable() && userMenuSettings.CVD == 1) {
            if (!dbUtils.getLockVoucherDate().equals("Yes"))
                tvDate.setOnLongClickListener(this);
        }
        lblcupi.setOnClickListener(this);
        etLPONODate.setOnClickListener(this);

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_details, menu);

        MenuItem item = menu.findItem(R.id.action_item_details);
        // Without a ledger the details item is hidden, and returning false stops the menu from
        // being shown at all.
        if (LID == 0) {
            item.setVisible(false);
            return false;
        } else
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three cursors are closed when the screen goes. Location updates started in onCreate
        // are stopped, and the cart is cleared.
        if (c != null)
            c.close();
        if (cr != null)
            cr.close();
        if (cTotal != null)
            cTotal.close();
        MRApplication.locationController.removeLocationUpdate();
        clearItemCartDetails();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts Done, Next, or a hardware Enter key-down, so both the soft keyboard and a
        // scanner that ends its input with Enter trigger the lookup.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                // Barcode lookup runs only for a real ledger (LID above 0) or for the cash
                // customer, which has LID 0 and the name "Cash".
                if ((LID == 0 && LName.equals("Cash")) || LID > 0) {
                    SearchAndAddBarCodeItem(etBarcode.getText().toString().trim());
                }
            }

            // Every editor action is consumed, whichever branch ran, so the keyboard never moves
            // focus out of the barcode field by itself.
            return true;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any other view that loses or gains focus asks for it again. When the item list gains
        // focus, focus is passed to the barcode field so the next scan still lands there.
        if (v.getId() != R.id.lvItems)
            v.requestFocus();
        else if (hasFocus)
            setFocusOnBarCode();
    }


    @Override
    public void onItemClick(SItemListDataHolder data) {
        // Opening any line unchecks confirmation, so the voucher has to be confirmed again after
        // the item screen returns.
        chConfirmed.setChecked(false);
        // An item can be edited unless order-to-sale (O2S) is on and the line came from a server
        // order (RefServerMId not 0). SVDU 1 allows editing anyway.
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            Intent i = new Intent(SalesActivity.this, UpdateItemEntryActivity.class);
            // Later checks override earlier ones: the dialog screen replaces the plain one, the
            // XField screen replaces both, and the consolidated XField screen replaces that.
            if (permissions.AUT == 1 || dbUtils.isDialogItemEntry())
                i = new Intent(SalesActivity.this,
                        UpdateItemDialogEntryActivity.class);
            if (dbUtils.isXFieldItemEntry() || permissions.MPLG == 1) {
                i = new Intent(SalesActivity.this,
                        UpdateItemXFieldDialogEntryActivity.class);
                if (dbUtils.isConsolidatedEntry())
                    i = new Intent(SalesActivity.this,
                            UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
            i.putExtra("FROM", "SALES");
            i.putExtra("LID", LID);
            i.putExtra("INTRASTATE", ledgerIntraSate);
            i.putExtra("REGULARSTATUS", ledgerisRegular);
            i.putExtra("TAXTTYPE", taxType);
            i.putExtra("PRICELIST", priceList);
            i.putExtra("DATA", data);
            i.putExtra("UPDATESTATUS", true);

            startActivity(i);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3) {

        switch (arg0.getId()) {
            case R.id.spinnerVchType:
                // With the VchType permission off, the type is forced to B2B and the SALES series,
                // whatever the spinner shows.
                if (permissions.VchType == 1) {
                    selectedVchType = ((TextView) view).getText().toString()
                            .trim();
                    if (selectedVchType.equals("B2B"))
                        reqSVchDetail = "SALES";
                    else
                        reqSVchDetail = "SALESB2C";

                } else {
                    selectedVchType = "B2B";
                    reqSVchDetail = "SALES";
                }
                setVoucherDetails();
                break;
            case R.id.spinnerDiscMode:
                selectedAddDiscMode = ((TextView) view).getText().toString()
                        .trim();
                updateTotal();
                break;
            case R.id.spinnerSalesMode:
                selectedsalesMode = ((TextView) view).getText().toString().trim();

                // When the voucher type follows the sales mode, a credit sale ("No") becomes B2B
                // only for a regular ledger, and a cash sale is always B2C. setSelection calls
                // this listener again for spinnerVchType when the position changes, and that call
                // reruns setVoucherDetails.
                if (dbUtils.isVchTypeBySalesMode()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2B"));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2C"));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2C"));
                    }
                }

                // Credit sales may show auto receipt (AR). Cash sales show collection mode
                // instead, and show cash tendered only when CSL is on.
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

                // Intra-state status depends on the sales mode, so it is looked up again on every
                // mode change.
                ledgerIntraSate = dbUtils.isLedgerIntraState(LID, LName, selectedsalesMode);
                break;
            case R.id.spinnerTimeStamp:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (view == tvDate) {
            dateFilter = 0;
            new DatePickerFragment().show(getSupportFragmentManager(),
                    "Voucher Date");
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

        switch (arg0.getId()) {
            case R.id.spinnerVchType:
                // With nothing selected, each spinner goes back to the last remembered text,
                // mapped back to its position.
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchType));
                break;
            case R.id.spinnerDiscMode:
                spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;
            case R.id.spinnerSalesMode:
                spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.spinnerTimeStamp:
                spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_item_details) {
            Intent i = new Intent(SalesActivity.this,
                    LastBillDetailsActivity.class);
            i.putExtra("LID", LID);
            i.putExtra("LNAME", LName);
            i.putExtra("REQUEST", "SALES");
            // The last-bill screen gets the current sales mode, so it can differ from the mode the
            // voucher opened with.
            i.putExtra("SMODE", selectedsalesMode);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

}
