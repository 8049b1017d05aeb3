/*
 * Runs the order-entry screen for one party, whose ID and name arrive in the launching intent. On
 * open it empties the cart tables, loads voucher numbering, tax ledgers and party facts, and
 * optionally pulls the item master and stock from the server. Other activities fill
 * ItemDetailsCart or ExtraQtyFieldsCart; every onResume re-queries that cart into the list and
 * recomputes totals into the ordered `ledger` map. Saving writes SalesOrderMaster and its child
 * rows, deducts stock and advances the voucher counter. With SOL on, the order is uploaded at once
 * and rolled back if the upload fails.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is the listener for its own buttons, spinners, the confirm checkbox, the long press
 * on the date and both cart adapters' callbacks. Each handler therefore tells its events apart by
 * comparing the view object or its id.
 */
public class SalesOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener,
        View.OnLongClickListener {

    private View TimestampView, btnAddItemList, btnScanItem, btnChangeAddress;
    private TextView btnSchemeOffer;
    private View lblDiscField, lblTaxField, addDiscField, row1, vchTypeView, NarrationView, DDView, GSTNView;
    private TextView tvVoucherNo, tvSubTotal, tvPriceList, tvOutStanding, tvAmount, tvItemCount, tvGSTIN;
    /**
     * Static so the static nested DatePickerFragment can write the picked voucher date into it; it
     * refers to the view of the most recently created instance of this screen.
     */
    private static TextView tvDate;
    private EditText etAddDisc, etNarration;
    /**
     * Static for the same reason as tvDate: DatePickerFragment writes the chosen delivery date
     * here as yyyy-MM-dd.
     */
    private static EditText etDeliveryDate;

    private RecyclerView lvItems;
    private SalesItemListRecycleAdapter adapter;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;

    private View btnSave;
    private Spinner spinnerDiscMode, spinnerVchType, spinnerTimeStamp;
    private LinearLayout llTaxField;

    /**
     * Read from dbUtils in onCreate. When true, setSalesOrderDetailsEntry adds a "Round Off"
     * ledger entry and updateTotal fills it with the adjustment from the round-off switch.
     */
    private static boolean isRoundOff=true;
    private CheckBox chConfirmed;

    /**
     * itemCursor backs the visible list and is rebuilt by invoiceItemList. cartCursor holds the
     * save-time rows built by hasItemsInCart and is read column by column in saveSaleOrderEntry.
     * Both are closed in onDestroy.
     */
    private Cursor itemCursor,cartCursor;

    /**
     * EAddDisc is the number typed in etAddDisc. AddDiscAmt is that value turned into currency by
     * the selected mode: in "Per" mode, 5 on a sub total of 2000 gives 100.00. AddDiscAmt is also
     * spliced as a literal into the tax and TCS SQL of later queries.
     */
    private double AddDiscAmt, EAddDisc;
    private LayoutInflater minFlater;
    private String taxType;
    private Calendar cal;
    /**
     * Shared by updateTotal and saveSaleOrderEntry for their aggregate queries. Each user closes
     * it after reading, and onDestroy closes it again if it is still set.
     */
    private Cursor cTotal;

    /**
     * vchID1 is the CNo read from the matching VoucherTypeMaster row, or 1 when no row matches. It
     * is saved as VchId and InvNo and links every child row of an order.
     */
    private int vchID1, LID;
    /**
     * reqSVchDetail is either "ORDER" or "ORDERB2C". It selects which VoucherTypeMaster row
     * setVoucherDetails uses, and it follows selectedVchType B2B or B2C.
     */
    private String LName, selectedTimeStamp, selectedVchType, reqSVchDetail, selectedAddDiscMode, voucherNO1;
    /**
     * VoucherDate is static so the picker can set it as "yyyy-MM-dd 00:00:00". An empty value
     * means the save uses the current time. roundtovalue is the string matched by the round-off
     * switch in updateTotal.
     */
    private static String VoucherDate = "", roundtovalue="1.0";
    /**
     * currencyNOD is the number of decimals used in every SQL round and String.format. dateFilter
     * tells the shared date picker its target: 0 is the voucher date, capped at the end of today,
     * and 1 is the delivery date, with today as the minimum.
     */
    private static int currencyNOD = 2, dateFilter;
    /**
     * voucherTotalAmt is rebuilt from zero on each updateTotal. It gathers line totals, taxes,
     * discount, TCS and round-off, and it is stored as VoucherAmount at save.
     */
    private double voucherTotalAmt, openingBalance, closingBalance, closingSalesBalance;
    /**
     * Assigned only when the LDS flag is 1 and LID is positive. When true, updateTotal fills
     * etAddDisc from the party's discount slab for the current gross amount.
     */
    private static boolean hasLedgerDiscoundSlab;
    /**
     * Written on the executor thread in doGetItemMasterx and read on the main thread in
     * onGetItemMasterxPostExecute. It decides whether stock rows are written.
     */
    private boolean hasItemDetails;

    private ArrayAdapter<String>  adapterVchType,adapterTimeStamp,adapterDiscMode;
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    /**
     * Maps ledger name to amount in insertion order. The keys added in setSalesOrderDetailsEntry
     * decide which rows updateLedgerView shows and which rows saveSaleOrderEntry stores, and in
     * what order.
     */
    private LinkedHashMap<String, Double> ledger = null;
    /**
     * ledgerIntraSate chooses SGST plus CGST (true) or IGST (false) throughout the tax maths.
     * ledgerisRegular reflects whether the party has a GSTIN, and ledgerisTCSApplicable adds the
     * TCS computation.
     */
    private boolean  ledgerisRegular, ledgerIntraSate, ledgerisTCSApplicable;
    private String priceList, GSTIN, ledgerGSTN, ledgerPAN,LAddress, LAddress2, LAddress3, Mobile, Phone, Email, CST, TIN,State,StateCode, parent, MailingName="";
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    /**
     * Mirrors chConfirmed. The save is refused while it is false. Adding items, changing the price
     * list or finding a below-minimum rate unchecks the box, so the user must confirm again.
     */
    private boolean confirmStatus=false;
    /**
     * The parts of the voucher number kept separately for the master row. voucherNumer is the
     * zero-padded counter, and the suffix may carry "/user".
     */
    private String prefix="",suffix="",voucherNumer="",PinCode;
    private final String[] vchType = {"B2B", "B2C"};
    /**
     * Static. It is sent to ConsigneeAddressActivity as DATA and replaced by that screen's
     * DATA_CONSIGNEE result. A non-empty ConsigneeName makes the save write a consignee row.
     */
    private static LedgerConsigneeAddressData consigneeData;

    /**
     * Back press asks for confirmation only when the last loaded cart list has rows. An empty or
     * unloaded cart finishes the screen at once.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesOrderActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                finish();
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order_new);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // Round-off, decimals and round-to value are read once here. Changes to these settings
        // take effect only when the screen is reopened.
        isRoundOff = dbUtils.isRoundOff();

        // A missing LID extra defaults to 0. Zero hides the last-bill menu, skips the slab lookup
        // and makes getCustomerDetails look the party up by name.
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        getSupportActionBar().setTitle(LName);
        getSupportActionBar().setSubtitle("Order");
        // Starts a location fix early so one is likely ready at save time. saveSaleOrderEntry
        // reads it and stops updates, and onDestroy also stops them.
        MRApplication.locationController.findCurrentLocation();
        currencyNOD= dbUtils.getCurrencyDecimals();
        roundtovalue=dbUtils.getRoundOffValue();
        // The discount slab check runs only under the LDS flag and for a known party ID. The
        // result drives the automatic discount in updateTotal.
        if(permissions.LDS==1) {
            if (LID > 0) {
                hasLedgerDiscoundSlab = dbUtils.hasDiscSlab( LID, LName);
            }
        }
        // A fresh, empty consignee replaces any left in the static field by an earlier order. With
        // an empty ConsigneeName, no consignee row is saved.
        consigneeData = new LedgerConsigneeAddressData();

        addDiscField = findViewById(R.id.addDiscField);
        spinnerDiscMode = (Spinner) findViewById(R.id.spinnerDiscMode);
        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvOutStanding = (TextView) findViewById(R.id.tvOutStanding);
        tvPriceList = (TextView) findViewById(R.id.tvPriceList);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        chConfirmed = (CheckBox) findViewById(R.id.chConfirmed);
        btnSave = findViewById(R.id.btnSave);
        addDiscField = findViewById(R.id.addDiscField);
        etAddDisc = (EditText) findViewById(R.id.etAddDisc);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        row1 = findViewById(R.id.row1);
        tvGSTIN = (TextView) findViewById(R.id.tvGSTIN);
        spinnerVchType = (Spinner) findViewById(R.id.spinnerVchType);
        vchTypeView = findViewById(R.id.vchTypeView);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);
        etDeliveryDate = (EditText) findViewById(R.id.etDeliveryDate);
        DDView = findViewById(R.id.DDView);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        btnSchemeOffer = (TextView) findViewById(R.id.btnSchemeOffer);
        GSTNView = findViewById(R.id.GSTNView);
        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = (Spinner) findViewById(R.id.spinnerTimeStamp);
        btnChangeAddress = findViewById(R.id.btnChangeAddress);

        if(permissions.CA==1){
            btnChangeAddress.setVisibility(View.VISIBLE);
        }else{
            btnChangeAddress.setVisibility(View.GONE);
        }

        if (dbUtils.isGstDisplay()) {
            GSTNView.setVisibility(View.VISIBLE);
        } else {
            GSTNView.setVisibility(View.GONE);
        }

        if (userMenuSettings.HDSC == 1) {
            lblDiscField = findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        // The tax-percentage header is hidden for both settings, because the consolidated XField
        // list uses its own row layout.
        if (dbUtils.isHideTaxPerc() || dbUtils.isXfSingleEntryView()) {
            lblTaxField = findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), DividerItemDecoration.VERTICAL));
        // Both fields are static and outlive earlier instances. They are reset here so a date
        // picked in a previous order is not reused.
        dateFilter = 0;
        VoucherDate = "";

        // Must run after the views are bound, because it fills them. It also empties the cart
        // tables before onResume loads the list.
        setSalesOrderDetailsEntry();

        // With SOL on, the item master and closing stock are refreshed from the server before
        // items are chosen.
        if(permissions.SOL==1){
            requestForLiveStock();
        }

        // Under LDS, updateTotal sets this field's text from the slab itself. Recomputing from the
        // watcher in that mode would re-enter updateTotal through its own setText, so the watcher
        // acts only when LDS is 0.
        etAddDisc.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (permissions.LDS == 0) {
                    updateTotal();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A tap on the right-hand drawable of the amount toggles row1, the breakdown row.
        // Returning false leaves the touch to normal handling.
        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onDrawableClick() {
                if (row1.getVisibility() == View.VISIBLE) {
                    row1.setVisibility(View.GONE);
                } else {
                    row1.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        spinnerVchType.setOnItemSelectedListener(this);
        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerVchType.setOnItemSelectedListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);
        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);
        // The long press that opens the voucher-date picker is wired only when date change is
        // allowed globally and for this user, and no fixed default date is configured.
        if (dbUtils.isChangeVchDate()) {
            if (userMenuSettings.CVD == 1) {
                if (!dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
                    tvDate.setOnLongClickListener(this);
                }
            }
        }
        // The delivery-date field opens the picker only when the setting is on. Otherwise it is
        // hidden by setSalesOrderDetailsEntry.
        if (dbUtils.isOrderDeliveryDate()) {
            etDeliveryDate.setOnClickListener(this);
        }
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sales_order_entry_list, menu);
        // With no party ID the last-bill item is hidden, and returning false stops the menu from
        // being shown at all.
        MenuItem item = menu.findItem(R.id.action_last_nbill);
        if(LID==0){
            item.setVisible(false);
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        if(view==btnSave){
            // The button is disabled first so repeated taps cannot start two saves. Every early
            // return below enables it again, and saveSaleOrderEntry enables it only when the cart
            // is empty.
            btnSave.setEnabled(false);
            // A below-minimum rate also clears the confirmation, so the user must fix the rate and
            // confirm again.
            if(dbUtils.hasBelowMinimumRateItems()){
                chConfirmed.setChecked(false);
                showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
                return;
            }

            if(!confirmStatus){
                Utils.showToast("Confirm Order Before Save",1);
                btnSave.setEnabled(true);
                return;
            }
            if(userMenuSettings.ZRI==1 && dbUtils.hasZeroRateCartItems()) {
                Utils.showToast("Item Rate Should Greater Than Zero", 1);
                btnSave.setEnabled(true);
                return;
            }

            if(dbUtils.isOrderDeliveryDate()){
                if(etDeliveryDate.getText().toString().trim().length()<=0) {
                    Utils.showToast("Please Select Date Of Delivery",1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            // With SOL on, the order is uploaded right after it is written and rolled back on
            // failure. Checking the network before writing avoids an insert that would only be
            // deleted.
            if(permissions.SOL==1) {
                if (!Utils.isNetworkAvailable()) {
                    Utils.showNoNetworkToast();
                    btnSave.setEnabled(true);
                    return;
                }
            }
            saveSaleOrderEntry();
        }else if (view == btnScanItem) {
        }else if (view == btnAddItemList){
            // Adding items changes the totals, so the earlier confirmation is cleared. Later
            // intent assignments override earlier ones. For example, with groupwise 1, AUT 1 and
            // an XQty entry, the group-wise XField dialog screen is the one opened.
            chConfirmed.setChecked(false);
            Intent intent = new Intent(SalesOrderActivity.this, AddSalesItemListActivity.class);
            if (permissions.groupwise == 1) {
                intent = new Intent(SalesOrderActivity.this, AddSalesGroupWiseItemListNewActivity.class);
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);
                } else if (permissions.itemImage == 1) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesGroupWiseItemWithImageListActivity.class);
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }
            } else {
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesDialogEntryItemListActivity.class);
                    if (permissions.itemImage == 1) {
                        intent = new Intent(SalesOrderActivity.this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else if (permissions.itemImage == 1) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesItemWithImageListActivity.class);
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    intent = new Intent(SalesOrderActivity.this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }
            // The item screens receive the party, the current priceList and VCHTYPE "SALEORDER".
            // They are expected to write into the cart tables that invoiceItemList reads on
            // return.
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", "");
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALEORDER");
            startActivity(intent);
        }else if(view==tvPriceList) {
            // The price list may change only when UPR is 1 and the cart is empty, since the rates
            // in the cart came from the current list.
            if (userMenuSettings.UPR == 1) {
                if (itemCursor != null && itemCursor.getCount() > 0) {
                    Utils.showToast("PriceList could not change", 1);
                } else {
                    chConfirmed.setChecked(false);
                    Intent in = new Intent(SalesOrderActivity.this, SelectFieldsActivity.class);
                    in.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(in);
                }
            }else{
                Utils.showToast("PriceList could not change",1);
            }
        }else if(view==etDeliveryDate){
            // Setting dateFilter to 1 before showing the picker makes it set today as the minimum
            // date and write into etDeliveryDate.
            dateFilter = 1;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Delivery Date");
        }else if(view==btnSchemeOffer){
            Intent intent=new Intent(SalesOrderActivity.this,SchemeSelectionActivity.class);
            intent.putExtra("LID",LID);
            intent.putExtra("REQUEST","ORDER");
            startActivity(intent);
        }else if (view == btnChangeAddress) {
            Intent intent = new Intent(SalesOrderActivity.this, ConsigneeAddressActivity.class);
            // The current consignee is passed in, so the address screen can show and edit it. The
            // result replaces consigneeData.
            intent.putExtra("DATA", consigneeData);
            intent.putExtra("LID", LID);
            activityforConsigneeResult.launch(intent);
        }
    }

    /**
     * Accepts a result only when it comes back OK with FILTER "PRICELIST". The chosen NAME becomes
     * priceList, which is passed to the item screens and stored with the order.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if(data.getStringExtra("FILTER").equals("PRICELIST")){
                     priceList=data.getStringExtra("NAME");
                    tvPriceList.setText(priceList);
                }
            }
        }
    });

    /**
     * On Android 13 and later the typed getSerializableExtra overload is used, and older versions
     * use a cast. A cancelled result or one without data leaves the previous consignee in place.
     */
    ActivityResultLauncher<Intent> activityforConsigneeResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        consigneeData = data.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
                    } else {
                        consigneeData = (LedgerConsigneeAddressData) data.getSerializableExtra("DATA_CONSIGNEE");
                    }
                }
            }
        }
    });

    @Override
    public void onItemClick(SItemListDataHolder holder) {
        // The edit screen is chosen in the same override order as in onClick. With an XQty entry
        // or MPLG, the consolidated variant wins when the single-entry view is on. The tax context
        // and price list travel with the item so the editor can recompute the line.
        Intent intent = new Intent(SalesOrderActivity.this, UpdateItemEntryActivity.class);
        if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
            intent = new Intent(SalesOrderActivity.this, UpdateItemDialogEntryActivity.class);
        }
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            intent = new Intent(SalesOrderActivity.this, UpdateItemXFieldDialogEntryActivity.class);
            if (dbUtils.isXfSingleEntryView()) {
                intent = new Intent(SalesOrderActivity.this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
        }
        intent.putExtra("FROM", "SALEORDER");
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("DATA", holder);
        startActivity(intent);
    }

    @Override
    public void onRemoveItem(SItemListDataHolder holder) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int viewId = adapterView.getId();
        if (viewId == R.id.spinnerDiscMode) {
            // The mode is read from the selected row's text ("Amt" or "Per") and the totals are
            // recomputed at once.
            selectedAddDiscMode = ((TextView) view).getText().toString().trim();
            updateTotal();
        } else if (viewId == R.id.spinnerVchType) {
            // When the VchType flag is off, the voucher type is forced to B2B/ORDER whatever the
            // spinner shows. The voucher number is then reloaded for the chosen type.
            if(permissions.VchType==1) {
                selectedVchType = ((TextView) view).getText().toString().trim();
                if (selectedVchType.equals("B2B")) {
                    reqSVchDetail = "ORDER";
                } else {
                    reqSVchDetail = "ORDERB2C";
                }
            }else{
                selectedVchType = "B2B";
                reqSVchDetail = "ORDER";
            }
            setVoucherDetails();
        } else if (viewId == R.id.spinnerTimeStamp) {
            selectedTimeStamp = ((TextView) view).getText().toString().trim();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        int viewId = adapterView.getId();
        if (viewId == R.id.spinnerDiscMode) {
            // Re-selects the last stored value. getPositionOfArrayString falls back to position 0
            // when the value is not in the array.
            spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
        } else if (viewId == R.id.spinnerVchType) {
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchType));
        } else if (viewId == R.id.spinnerTimeStamp) {
            spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.chConfirmed) {
            // The only state the checkbox drives; onClick refuses the save while it is false.
            confirmStatus=isChecked;
        }
    }

    /**
     * Shared by both date fields. It reads the static dateFilter to decide limits and target, so
     * the caller sets dateFilter before showing it. The dialog opens on today, taken from Calendar
     * on API 24 and later and from Time before that.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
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

            DatePickerDialog dialog = new DatePickerDialog(getActivity(),  this, year, month, day);
            if (dateFilter == 0) {
                // voucher date may be picked up to the end of today
                long today = System.currentTimeMillis();
                // One day less one second in milliseconds is 86,400,000 − 1,000 = 86,399,000. The
                // cap is therefore the current instant plus that amount, which the existing
                // comment treats as the end of today. The product fits in an int.
                dialog.getDatePicker().setMaxDate(today + (1000 * 60 * 60 * 24 - 1000));
            } else{
                // Delivery dates before the current moment cannot be picked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (dateFilter == 0) {
                // DatePicker months are zero-based, hence month + 1. Month and day are
                // zero-padded: month index 2 and day 5 give "-03-05 00:00:00" after the year for
                // storage, while the screen shows "05-03-" before the year.
                VoucherDate = (year + "-" + (((month + 1) < 10)?"0"+ (month + 1):(month + 1)) + "-"
                        + ((day < 10)?"0"+day:day)+" 00:00:00");
                String voucherDate=( ((day < 10)?"0"+day:day) + "-" + ((month + 1 < 10)?"0"+(month + 1):(month + 1))  + "-" + year);
                tvDate.setText(voucherDate);
            } else if (dateFilter == 1) {
                // The delivery date is stored as yyyy-MM-dd without a time and saved as typed into
                // DeliveryDate.
                etDeliveryDate.setText(year + "-" + (((month + 1) < 10)?"0"+ (month + 1):(month + 1)) + "-"
                        + ((day < 10)?"0"+day:day));
            }
        }
    }

    private void requestForLiveStock() {
        // Without a network this only shows a toast, and the screen keeps using the local item
        // data.
        if (Utils.isNetworkAvailable()) {
            getItemMasterx();
        } else {
            Utils.showNoNetworkToast();
        }
    }

    public void getItemMasterx() {
        // hasItemDetails is reset before the task is submitted, so the post-execute step sees only
        // this run's outcome. The network call runs on executorService, and the result is handed
        // back on mainHandler.
        showProgressDialog("Get ItemMaster Master Data.....");
        hasItemDetails=false;

        executorService.submit(() -> {
            ArrayList<Object> arrayList = doGetItemMasterx();
            mainHandler.post(() ->  onGetItemMasterxPostExecute(arrayList));
        });
    }

    /**
     * Asks the server for item master rows changed since the stored sync time and upserts each one
     * into ItemMaster. It returns the list on a successful reply, even if the list is empty, and
     * returns null on an unsuccessful reply or an IOException.
     */
    private ArrayList<Object> doGetItemMasterx() {
        APIRequest apiRequest = new APIRequest("");
        apiRequest.put("type", "Android_MPOS_GetItemMaster12a");
        apiRequest.put("customerId", dbUtils.getCustomerId());
        apiRequest.put("companyId", dbUtils.getCompanyId());
        apiRequest.put("userId", dbUtils.getAppUser());
        apiRequest.put("godownSwitchPermission", String.valueOf(Utils.getApplicationFeatures().GSW));
        apiRequest.put("userGodown", dbUtils.getGodown());
        apiRequest.put("filterPermission", String.valueOf(Utils.getApplicationFeatures().ItemFltr));
        apiRequest.put("lastSyncTime", dbUtils.getImSyncTime());
        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest);

        try {
            Response<APIResponse> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    if (response.body().d.isSuccess()) {
                        ArrayList<ArrayList<Object>> itemMasterDetailsList = response.body().d.DATA;
                        // Only the first result set in DATA is used.
                        ArrayList<Object> itemDetailsList = itemMasterDetailsList.get(0);
                        if (itemDetailsList != null && itemDetailsList.size() > 0) {
                            hasItemDetails=true;
                            LinkedTreeMap resultRow;
                            ContentValues values = new ContentValues();
                            for (int itemListIndex = 0; itemListIndex < itemDetailsList.size(); itemListIndex++) {
                                resultRow = (LinkedTreeMap) itemDetailsList.get(itemListIndex);
                                if (resultRow != null && resultRow.size() > 0) {
                                    values.clear();
                                    for (Object key : resultRow.keySet()) {
                                        // Every returned column is copied as a trimmed string,
                                        // with null becoming "". The server's column names must
                                        // therefore match ItemMaster's columns.
                                        values.put(key.toString().trim(), resultRow.get(key) == null ? "" : resultRow.get(key).toString().trim());
                                    }
                                    // ID is parsed with getIntFromExpression. An existing
                                    // company/ID row is updated, otherwise a new one is inserted.
                                    if (dbUtils.hasItem(dbUtils.getIntFromExpression(resultRow.get("ID").toString().trim()))) {
                                        db.update("ItemMaster", values,"CompanyId=? and ID=?",new String[]{dbUtils.getCompanyId(),String.valueOf(dbUtils.getIntFromExpression(resultRow.get("ID").toString().trim()))});
                                    } else {
                                        db.insert("ItemMaster", null, values);
                                    }
                                }
                            }
                        }
                        // The sync time advances only after a successful reply, so a failed call
                        // retries the same window next time.
                        dbUtils.setImSyncTime(dbUtils.getLastItemUpdate());
                        return itemDetailsList;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onGetItemMasterxPostExecute(ArrayList<Object> arrayList) {
        // The stock step runs only when rows arrived, and approvedUdateStocks hides the progress
        // dialog itself. The else branch hides it directly.
        if(hasItemDetails){
            approvedUdateStocks(arrayList);
        }else{
            hideProgressDialog();
        }
    }

    /**
     * Writes each returned item's ItemClosingStock into ItemMasterStock for the current godown. It
     * zeroes DQty and RPDQty and stamps the time from MRApplication.calender. A row is updated
     * when hasItemGodownStock finds one and inserted otherwise.
     */
    private void approvedUdateStocks(ArrayList<Object> itemDetailsList) {
        LinkedTreeMap resultRow;
        Calendar calender = MRApplication.calender;
        ContentValues values = new ContentValues();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calender.getTime());
        if (itemDetailsList != null && itemDetailsList.size() > 0) {
            for (int itemListIndex = 0; itemListIndex < itemDetailsList.size(); itemListIndex++) {
                resultRow = (LinkedTreeMap) itemDetailsList.get(itemListIndex);
                if (resultRow != null && resultRow.size() > 0) {
                    values.clear();
                    values.put("ItemID", resultRow.get("ID").toString().trim());
                    values.put("ItemName", resultRow.get("ItemName").toString().trim());
                    values.put("CompanyId", dbUtils.getCompanyId());
                    values.put("MLSTKQty", resultRow.get("ItemClosingStock").toString().trim());
                    values.put("Date", currentDate);
                    values.put("Unit", resultRow.get("Unit").toString().trim());
                    values.put("DQty", 0);
                    values.put("RPDQty", 0);
                    values.put("TripId", dbUtils.getTripId());
                    values.put("Godown",dbUtils.getGodown());
                    if (!dbUtils.hasItemGodownStock(dbUtils.getIntFromExpression(resultRow.get("ID").toString().trim()))) {
                        db.insert("ItemMasterStock", null, values);
                    } else {
                        db.update("ItemMasterStock", values, "ItemID=? and CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{String.valueOf(dbUtils.getIntFromExpression(resultRow.get("ID").toString().trim())), dbUtils.getCompanyId(),dbUtils.getGodown()});
                    }
                }
            }
        }
        hideProgressDialog();
    }

    private void invoiceItemList() {
        // The defaults describe the plain cart, ItemDetailsCart keyed by PartyID. The literal
        // placeholder columns give both cart tables the same column set for
        // SalesItemListRecycleAdapter.
        String party="ic.PartyID=? ",table="ItemDetailsCart", xField="0 as XID,'' as XField,0 as XQty,0 as XCount ",sMID="ifnull(ic.ServerMId,0) as ServerMId";
        String STKNegPermission="ic.STKNegPermission ",Unit="ifnull(ic.Unit,im.Unit) Unit",xField2="'' as XFField,0 as XFQty,0 as XFCount ";
        // Outside the consolidated single-entry view, each cart row is listed separately. With an
        // XQty entry or MPLG, ExtraQtyFieldsCart keyed by LID is used, and its real XField columns
        // replace the placeholders.
        if (!dbUtils.isXfSingleEntryView()) {
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                table = "ExtraQtyFieldsCart" ;
                party="ic.LID=? ";
                xField="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                xField2="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
                sMID="0 as ServerMId";
                Unit="ifnull(ic.BUnit,im.Unit) Unit";
                STKNegPermission="'No' as STKNegPermission";
            }
            String Rate="ifnull(ic.Rate,0)", TotalAmt="ifnull(ic.TotalAMT,0)";
            // With inclusive-rate display on, the list shows ERate and grosses the total up by
            // IGST+CESS+KFC. For example, 100 with IGST 18, CESS 0 and KFC 1 gives 100 × 119 / 100
            // = 119.00.
            if(dbUtils.isEListWithIncRate()){
                if(dbUtils.getInclusiveRate().equals("Yes")){
                    Rate="ifnull(ic.ERate,0)";
                    TotalAmt="Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+currencyNOD+")";
                }
            }

            String liveStockQuery="";
            String liveStockQuery2="0 as noSTKStatus ";
            // With SOL on, LiveItemStockMasterResponse is joined. noSTKStatus becomes the matched
            // ItemID, or 0 when the item is absent there. That table is refilled from a status-3
            // upload reply in doSendSalesOrderx.
            if(permissions.SOL==1) {
                liveStockQuery="LEFT JOIN LiveItemStockMasterResponse lsd on ic.ItemID=lsd.ItemID  and ic.CompanyId=lsd.CompanyId ";
                liveStockQuery2=STKNegPermission+",ifnull(lsd.ItemID,0) as noSTKStatus ";
            }else{
                liveStockQuery2=STKNegPermission+","+liveStockQuery2;
            }
            // minRateBlock is the ItemID when the item's LocalLed (returned as minRate) exceeds
            // ERate and EQty is positive, and 0 otherwise; sorting on it descending lists such
            // items first. The sdc subquery totals scheme quantities per item. The arguments
            // follow the placeholders in order: godown in the stock join, then party, then
            // company.
            itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," +
                    Unit + ","+Rate+" Rate,ifnull(Qty,0) Qty,ifnull(ism.MLSTKQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType," +
                    "ifnull(Disc,0) Disc,"+TotalAmt+" TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,"+liveStockQuery2+",ifnull(im.LocalLed,0) as minRate," +
                    "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)>ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate," +
                    sMID + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString," +
                    "ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                    "ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.AMLSTKQty,0) as ACLQty1,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                    xField+",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto," +
                    "ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise," +
                    "ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit," +
                    "ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit," +
                    "ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName," +
                    xField2 +
                    "FROM " + table + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on ic.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "+liveStockQuery+"" +
                    "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                    "WHERE  " + party + " AND ic.CompanyID=? Order by minRateBlock desc", new String[]{dbUtils.getGodown(), String.valueOf(LID),dbUtils.getCompanyId()});

            // The adapter is created once. Later refreshes swap the cursor inside lvItems.post, so
            // the change happens on the view's next pass instead of during the current callback.
            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this, itemCursor, "ORDER");
                adapter.setOnItemDetailsListner(this);
                lvItems.setAdapter(adapter);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(itemCursor);
                        lvItems.invalidate();
                    }
                });
            }
        } else {
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                // In the consolidated view with extra quantities, a subquery collapses
                // ExtraQtyFieldsCart to one row per company, party and item, with quantities and
                // totals summed.
                table = "(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) XQty,SUM(XCount) as XCount,PriceList,IPLRate,IPLUnit," +
                        " SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty,'' as QtyString,BUnit,SUM(EFQty) as EFQty,SUM(FQTY) as FQty," +
                        "SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty,'' as FQtyString,FUnit,ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit," +
                        "SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID)";
                party=" ic.LID=? ";
            }
            // TotalRate is the average rate over all XField rows of an item: 250 total over 10
            // converted units gives 25.00. The inclusive variants gross each total up by
            // IGST+CESS+KFC before summing.
            String RateTotal = "SUM(TotalAmt)", TotalAmt = "TotalAmt", Rate = "Rate", TotalRate = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
            if (dbUtils.isEListWithIncRate()) {
                if (dbUtils.getInclusiveRate().equals("Yes")) {
                    RateTotal = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009,"+currencyNOD+"))";
                    TotalAmt = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009,"+currencyNOD+")";
                    Rate = "ERate";
                    TotalRate = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009,"+currencyNOD+"))/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
                }
            }
            // The details column is text holding a JSON array per item. It has one object per
            // ExtraQtyFieldsCart row with TotalStatus 0, then a "Total " object with TotalStatus 1
            // carrying summed quantities, the average rate and the summed amount. The arguments
            // are godown, party for the xqty join, party for the WHERE clause, then company.
            itemCursor = db.rawQuery(" SELECT ic._id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST," +
                    "im.SGST,im.CGST,im.CESS,im.KFC, ifnull(ism.MLSTKQty,0) CLQty1,ifnull(ic.IPLRate,0) IPLRate,0 as  ipDiscount,"
                    + "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)>ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,"
                    + " 0 as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom, ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLUnit,im.Unit) ipUnit," +
                    "ifnull(im.SRUnit,im.Unit) SRUnit, ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ism.AMLSTKQty,0) ACLQty1,xqty.details,ifnull(ic.SBUnit,im.Unit) as SBUnit," +
                    "ifnull(ic.SBUnit,im.Unit) as SFUnit, ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto, ifnull(im.TConversion,0) as TConversion," +
                    "ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise, ifnull(XFieldApplicable,'No') as XFieldApplicable," +
                    "ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, ifnull(XFieldAlterUnit,'') as XFieldAlterUnit," +
                    "ifnull(XFieldMUValue,0) as XFieldMUValue, ifnull(XFieldConversion,1) as XFieldConversion," +
                    "ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit, ifnull(XFieldWidth,1.0) as XFieldWidth," +
                    "ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName " +
                    " FROM " + table + " ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID " +
                    " and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE  " +
                    " LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM (" +
                    " SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||'," +
                    "\"AConvQty\":'||AConvQty||',\"Rate\":'||" + Rate + "||',\"TotalAmt\":'||" + TotalAmt + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||'," +
                    "\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') " +
                    "as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID UNION ALL " +
                    "SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||'," +
                    "\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') " +
                    "as  jsonObj FROM ( SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty," +
                    "(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty," + TotalRate + " as Rate," + RateTotal + " as  TotalAmt," +
                    "SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId " +
                    "GROUP BY  efq.CompanyId,LID,ItemID ) GROUP BY CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? " +
                    " WHERE " + party + " and ic.CompanyID=? Order by minRateBlock desc", new String[]{dbUtils.getGodown(), String.valueOf(LID), String.valueOf(LID),dbUtils.getCompanyId()});

            if (adapter1 == null) {
                // The tax context, price list and voucher type are handed over when the adapter is
                // built. Later refreshes only swap the cursor.
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, itemCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, selectedVchType);
                adapter1.setOnCartDetailsListner(this);
                lvItems.setAdapter(adapter1);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.changeCursor(itemCursor);
                        lvItems.invalidate();
                    }
                });
            }
        }
        // The count shown is the number of rows in the list, which means cart lines, or items in
        // the consolidated view.
        if (itemCursor!=null && itemCursor.getCount()>0){
            tvItemCount.setText("Item Count : "+itemCursor.getCount());
        }else{
            tvItemCount.setText("Item Count : 0");
        }
        // Totals are recomputed after every list reload, so the ledger panel and amount always
        // follow the cart.
        updateTotal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursors held in fields and stops location updates, which may still be running
        // if the screen is left without saving.
        if(itemCursor!=null)
            itemCursor.close();
        if(cartCursor!=null)
            cartCursor.close();
        if(cTotal!=null)
            cTotal.close();
        MRApplication.locationController.removeLocationUpdate();
    }

    /**
     * The scheme button is shown only when schemes apply to ORDER. The red icon appears when
     * hasSchemeInCart(LID, 0, 0) reports details for this party.
     */
    private void schemeManagement() {
        // The scheme icon is reset to the normal one on each call, so the red one appears only
        // while hasSchemeInCart still reports details.
        if(dbUtils.hasApplicableScheme("ORDER")){
            btnSchemeOffer.setVisibility(View.VISIBLE);
            btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scheme_on , 0, 0, 0);
            if(dbUtils.hasSchemeInCart(LID,0,0)) {
                btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scheme_red_on , 0, 0, 0);
            }
        }else{
            btnSchemeOffer.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes all rows of the four cart tables, for every party. A cart left from any earlier
     * entry is discarded when this screen opens.
     */
    private void clearItemCartDetails() {
        db.delete("ItemDetailsCart", null, null);
        db.delete("ExtraQtyFieldsCart", null, null);
        db.delete("LiveItemStockMasterResponse", null, null);
        db.delete("SchemeDetailsCart", null, null);
    }

    private void setSalesOrderDetailsEntry() {
        // The default AM/PM comes from the current time, upper-cased. When the timestamp selector
        // is shown, the value last used for ORDER replaces it.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        if(dbUtils.isTimeStamp()){
            if(dbUtils.isSotimeStamp()){
                if(userMenuSettings.TMS==1) {
                    TimestampView.setVisibility(View.VISIBLE);
                    selectedTimeStamp=dbUtils.getLastTimeStamp("ORDER",selectedTimeStamp);
                    adapterTimeStamp = new ArrayAdapter<>(this, R.layout.spinner_item, timeStamp);
                    spinnerTimeStamp.setAdapter(adapterTimeStamp);
                    spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                }else{
                    TimestampView.setVisibility(View.GONE);
                }
            }else{
                TimestampView.setVisibility(View.GONE);
            }
        }else{
            TimestampView.setVisibility(View.GONE);
        }

        if(dbUtils.isNarration()){
            NarrationView.setVisibility(View.VISIBLE);
            // The narration is prefilled with the salesman names joined by a comma: "A" and "B"
            // give "A,B", and an empty first name gives just the second.
            if(dbUtils.getSmsNarrationFlag().equals("Yes")){
                String narration=dbUtils.getSalesman();
                if(dbUtils.getSalesman2().length()>0){
                    if(narration.trim().length()>0){
                        narration=narration+","+dbUtils.getSalesman2().trim();
                    }else{
                        narration=dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(narration.trim());
            }
        }else{
            NarrationView.setVisibility(View.GONE);
        }
        if(dbUtils.isOrderDeliveryDate()){
            DDView.setVisibility(View.VISIBLE);
            etDeliveryDate.setText("");
        }else{
            DDView.setVisibility(View.GONE);
            etDeliveryDate.setText("");
        }

        // Runs before onResume's first invoiceItemList, so the first list and totals come from an
        // empty cart.
        clearItemCartDetails();
        // With a fixed default, VoucherDate is set to it and shown. Otherwise today is shown,
        // VoucherDate stays empty, and the save later substitutes the current time.
        if (dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
            VoucherDate=dbUtils.getVoucherDateDefault();
            tvDate.setText(VoucherDate);
        } else {
            tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        }
        selectedVchType="B2B";
        reqSVchDetail = "ORDER";
        selectedAddDiscMode = "Amt";
        // The party's state match, GSTIN, price list, TCS flag and PAN are read once. They fix the
        // tax keys and the SQL branches used for the rest of the screen's life.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, "");
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        priceList = dbUtils.getPriceList(LID, LName,Utils.getdefaultPrice());
        ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
        tvGSTIN.setText(ledgerGSTN);
        ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
        ledgerPAN = dbUtils.getPanNumber(LID, LName);
        // taxType ends up as whatever Utils.gettaxType returns, trimmed. "GST" and "VAT" choose
        // tax keys below, and any other value adds no tax ledger.
        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        ledger = new LinkedHashMap<>();
        tvPriceList.setText(priceList);

        // A party with a GSTIN starts as B2B and one without starts as B2C. The spinner's
        // selection callback then reloads the voucher number for that type.
        if(dbUtils.isOrderVchType()){
            adapterVchType = new ArrayAdapter<>(this, R.layout.spinner_item, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            if (ledgerGSTN.trim().length() > 0) {
                selectedVchType = vchType[0];
            } else {
                selectedVchType = vchType[1];
            }
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchType));
        }else{
            vchTypeView.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc()) {
            adapterDiscMode = new ArrayAdapter<>(this, R.layout.spinner_item, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
            // Under LDS the slab decides the discount as a percentage, so the mode is fixed to
            // "Per" and both controls are disabled.
            if(permissions.LDS==1){
                selectedAddDiscMode="Per";
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, "Per"));
                spinnerDiscMode.setEnabled(false);
                etAddDisc.setEnabled(false);
            }
        } else {
            addDiscField.setVisibility(View.GONE);
        }
        // An item-wise Discount key is inserted before the tax keys and a bill-wise one after
        // CESS. Because the map keeps insertion order, this sets both the panel order and the
        // order of saved ledger rows.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.00);
        }
        if(permissions.EXCS==1)
            ledger.put("EXCISE", 0.00);

        if (taxType.equals("GST")) {
            // Intra-state gets SGST and CGST. KFCESS is added only for an intra-state party
            // without a GSTIN when legacy rounding is on. Inter-state gets IGST alone.
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.00);
                ledger.put("CGST", 0.00);
                if(!ledgerisRegular) {
                    if (dbUtils.isLegacyRounding() ) {
                        ledger.put("KFCESS", 0.00);
                    }
                }
            } else {

                ledger.put("IGST", 0.00);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.00);
        }

        if (permissions.CESS==1) {
            ledger.put("CESS", 0.00);
        }
        if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.00);
        }

        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.00);
        }

        if(isRoundOff) {
            ledger.put("Round Off", 0.00);
        }

        // Loads the voucher number for the default type. The spinner callback may reload it once
        // the vch type adapter reports its selection.
        setVoucherDetails();
        openingBalance = dbUtils.getOutstandingSum(LID, LName);
        // A negative outstanding amount is shown with the cr string in green, and a positive one
        // with the dr string in dark red. With two decimals, −1500.5 shows as the cr string
        // followed by "1500.50".
        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(R.string.cr) + " " + String.format("%."+currencyNOD+"f", openingBalance * -1));
            tvOutStanding.setTextColor(getResources().getColor(R.color.green));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.dr) + " " + String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red_dark));
        } else {
            tvOutStanding.setText(String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red_dark));
        }
        // The balances and total start at zero, and updateTotal fills the total on the first
        // resume.
        closingSalesBalance = 0;
        closingBalance = 0;
        voucherTotalAmt=0;
    }

    /**
     * Returns the index of the first exact match, or 0 when the value is absent or null. Callers
     * therefore fall back to the first entry.
     */
    private int getPositionOfArrayString(String[] arrayString, String value) {
        int position = 0;
        for (int index = 0; index < arrayString.length; index++) {
            if (arrayString[index].equals(value)) {
                position = index;
                break;
            }
        }
        return position;
    }

    /**
     * Reads both ORDER and ORDERB2C rows for the company, godown and financial year, and keeps the
     * one matching reqSVchDetail. With no match the prefix and suffix are empty, the number is 1
     * and the width is 4.
     */
    private void setVoucherDetails() {
        String r_Prefix = "", r_Suffix = "";
        int width=4;
        vchID1 = 1;
        Cursor c = db.rawQuery("SELECT VoucherType,Prefix," +
                "Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(), "ORDER", "ORDERB2C",String.valueOf(dbUtils.getFinId())});
        if (c != null) {
            if (c.getCount() > 0) {
                for (int row = 0; row < c.getCount(); row++) {
                    c.moveToPosition(row);
                    if (c.getString(0).trim().equals(reqSVchDetail)) {
                        r_Prefix = c.getString(1);
                        r_Suffix = c.getString(2);
                        vchID1 = c.getInt(3);
                        width=c.getInt(4);
                    }
                }
            }
            c.close();
        }
        prefix=r_Prefix;
        suffix=r_Suffix+(dbUtils.isSoVchNoUserwise()?"/"+dbUtils.getAppUser():"");
        // A positive width zero-pads the counter: width 4 and CNo 27 give "0027", while width 0
        // uses plain "%d". With prefix "SO/" and user-wise numbering for user u1, the voucher
        // number becomes "SO/0027/u1".
        voucherNumer=String.format((width>0?"%0"+width+"d":"%d"), vchID1);
        voucherNO1=r_Prefix + String.format((width>0?"%0"+width+"d":"%d"), vchID1)+suffix;
        tvVoucherNo.setText("# : "+voucherNO1);
    }

    private void updateLedgerView() {
        // The panel is rebuilt from scratch on each call, one row per ledger key in insertion
        // order, with amounts formatted to currencyNOD decimals.
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        for (String key : ledger.keySet()) {
            View ledgerItem = minFlater.inflate(R.layout.ledgers_update_list_row, null, false);
            TextView tvLedgerName = (TextView) ledgerItem.findViewById(R.id.tvLedgerName);
            TextView tvAmount = (TextView) ledgerItem.findViewById(R.id.tvTaxAmount);
            tvLedgerName.setText(key);
            tvAmount.setText(String.format("%."+currencyNOD+"f", ledger.get(key)));
            llTaxField.addView(ledgerItem);
        }
    }

    /**
     * Computes the gross amount used for the discount-slab lookup. It sums line totals, taxes,
     * CESS, excise and TCS over lines with a positive TotalAMT, then rounds to whole currency. For
     * example, one intra-state line of 1000 at SGST 9 and CGST 9 gives 1000 + 90 + 90 = 1180.
     */
    private double getSlabCheckingVoucherAmt() {
        double LSVchAmt=0;
        String table = "ItemDetailsCart",party="ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            table = "ExtraQtyFieldsCart";
            party="ic.LID=?";
        }

        String excise = "0";
        if(permissions.EXCS==1)
            excise="round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009,"+currencyNOD+")";
        double tcsRate;
        String logTcsAmount="0";
        if(ledgerisTCSApplicable){
            // The PAN's trimmed length is passed, so an empty PAN gives 0. TCS is (lines plus
            // taxes minus AddDiscAmt) × rate / 100: 1180 at a rate of 0.1 gives 1.18. The
            // AddDiscAmt used is the one left by the previous updateTotal.
            tcsRate=dbUtils.getTcsRate(ledgerPAN.trim().length());
            logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*SGST/100)+0.00000000000009,"+currencyNOD+")" +
                    "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CGST/100)+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                    "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+excise+")-"+AddDiscAmt+")*"+tcsRate+"/100)+0.00000000000009,"+currencyNOD+")";
            if (!ledgerIntraSate) {
                logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*IGST/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+excise+")-"+AddDiscAmt+")*" + tcsRate + "/100)+0.00000000000009,"+currencyNOD+")";
            }
        }

        // GST sums SGST, CGST and KFC for intra-state and IGST otherwise. VAT applies the IGST
        // column as its rate, and other tax types add nothing. CESS is included only when that
        // flag is 1.
        String query="SELECT ROUND(IFNULL(SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) " +
                "+ (CASE WHEN '"+taxType+"'='GST' THEN CASE WHEN " + (ledgerIntraSate?1:0) + "=1 " +
                "THEN SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*SGST/100)+0.00000000000009," + currencyNOD + ")) + " +
                "SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*CGST/100)+0.00000000000009," + currencyNOD + ")) +SUM(round(" +
                "((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009," + currencyNOD + ")) ELSE SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*IGST/100)+0.00000000000009," + currencyNOD + ")) " +
                "END ELSE CASE WHEN '"+taxType+"'='VAT' THEN SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*IGST/100)+0.00000000000009," + currencyNOD + ")) " +
                "ELSE 0 END END +(CASE WHEN "+permissions.CESS+"=1 " +
                "THEN SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009," + currencyNOD + ")) ELSE 0 END) + "+logTcsAmount+"+ SUM("+excise+")),0)+0.00000000000009,0) as Total " +
                " FROM " + table + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+party+"  " +
                "and ic.CompanyID=?  and ic.TotalAMT>0";
        Cursor c = db.rawQuery(query, new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                LSVchAmt = c.getDouble(0);
            }
            c.close();
        }
        return LSVchAmt;
    }

    /**
     * Recomputes every ledger amount and the voucher total from the cart. It also sets etAddDisc
     * under LDS and then redraws the ledger panel. It runs after every list reload and on
     * discount-mode or discount-text changes.
     */
    private void updateTotal() {
        String discExcise = "0";
        voucherTotalAmt = 0;
        String table = "ItemDetailsCart",party="ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            table = "ExtraQtyFieldsCart";
            party="ic.LID=?";
        }

        // The first pass sums the raw line totals, reading column 0, the unrounded sum. The result
        // is the sub total shown and the base for percentage discounts and per-line discount
        // shares.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2  " +
                "FROM " + table + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+party+"  " +
                "and ic.CompanyID=? and ic.TotalAMT>0", new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        double subTotal2Amt = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subTotal2Amt = cTotal.getDouble(0);
                voucherTotalAmt += cTotal.getDouble(0);
            }
            cTotal.close();
        }
        // Under LDS with a slab, the discount text is replaced by the slab's value for the current
        // gross amount. It is then parsed below like typed input.
        if(permissions.LDS==1) {
            if (hasLedgerDiscoundSlab) {
                double amt = getSlabCheckingVoucherAmt();
                etAddDisc.setText(dbUtils.getDiscountSlab(LID, LName, amt));
            }
        }
        // Empty text or a lone "." counts as 0, so a half-typed number never reaches parseDouble.
        EAddDisc = (etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0);
        tvSubTotal.setText(String.format("%."+currencyNOD+"f", voucherTotalAmt));

        if (dbUtils.isAdditionalDisc()) {
            // An item-wise discount is applied before taxes. "Per" 5 on a sub total of 2000 gives
            // 100.00, stored as −100. Zero or negative amounts are stored unchanged.
            if (dbUtils.isAddDiscItemWise()) {
                if (selectedAddDiscMode.equals("Amt")) {
                    AddDiscAmt = EAddDisc;
                } else {
                    AddDiscAmt = dbUtils.roundValue((EAddDisc * subTotal2Amt) / 100, currencyNOD);
                }
                if (AddDiscAmt > 0) {
                    ledger.put("Discount", AddDiscAmt * -1);
                } else {
                    ledger.put("Discount", AddDiscAmt);
                }
                voucherTotalAmt += AddDiscAmt * -1;
            }
        } else {
            AddDiscAmt = 0;
            voucherTotalAmt += 0;
        }

        String excise = "0";
        if (permissions.EXCS == 1)
            excise="round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009,"+currencyNOD+")";

        String logTcsAmount="0";
        if(ledgerisTCSApplicable){
            double tcsRate=dbUtils.getTcsRate(ledgerPAN.trim().length());
            logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*SGST/100)+0.00000000000009,"+currencyNOD+")" +
                    "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CGST/100)+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                    "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+excise+")-"+AddDiscAmt+")*"+tcsRate+"/100)+0.00000000000009,"+currencyNOD+")";
            if (!ledgerIntraSate) {
                logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)+"+excise+")*IGST/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+excise+")-"+AddDiscAmt+")*" + tcsRate + "/100)+0.00000000000009,"+currencyNOD+")";
            }
        }

        // The result columns are read by position: 0 sub total, 1 rounded sub total, 2 SGST, 3
        // CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS, 8 excise. Reordering columns here breaks the reads
        // below.
        String query="SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")) subTotal2," +
                "SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*SGST/100)+0.00000000000009,"+currencyNOD+")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*CGST/100)+0.00000000000009,"+currencyNOD+")) CGSTAmt," +
                "SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*IGST/100)+0.00000000000009,"+currencyNOD+")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*CESS/100)+0.00000000000009,"+currencyNOD+")) CESSAmt," +
                "SUM(round(((ifnull(ic.TotalAMT,0)+"+excise+")*KFC/100)+0.00000000000009,"+currencyNOD+")) KFCAmt,"+logTcsAmount+" as TCSAmt,SUM("+excise+") as ExciseAmt  FROM "+table+" ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+party+"  " +
                "and ic.CompanyID=?  and ic.TotalAMT>0";

        // Each line's tax base is reduced by its proportional share of the discount. AddDiscAmt
        // 100 on a sub total of 2000 gives a 500 line a share of 25, so SGST at 9% is taken on 475
        // = 42.75.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            // taxes are computed on each item's total less its share of the additional discount
            if(permissions.EXCS==1)
                discExcise="round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+"))*Excise/100)+0.00000000000009,"+currencyNOD+")";
            if(ledgerisTCSApplicable){
                double tcsRate=dbUtils.getTcsRate(ledgerPAN.trim().length());
                logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*SGST/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*CGST/100)+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                        "+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+discExcise+")-"+AddDiscAmt+")*" + tcsRate + "/100)+0.00000000000009,"+currencyNOD+")";
                if (!ledgerIntraSate) {
                    logTcsAmount="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*IGST/100)+0.00000000000009,"+currencyNOD+")" +
                            "+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*CESS/100)+0.00000000000009,"+currencyNOD+")" +
                            "+round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+discExcise+")-"+AddDiscAmt+")*" + tcsRate + "/100)+0.00000000000009,"+currencyNOD+")";
                }
            }

            query="SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")) subTotal2," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*SGST/100)+0.00000000000009,"+currencyNOD+")) SGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*CGST/100)+0.00000000000009,"+currencyNOD+")) CGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*IGST/100)+0.00000000000009,"+currencyNOD+")) IGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*CESS/100)+0.00000000000009,"+currencyNOD+")) CESSAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal2Amt+")+"+discExcise+")*KFC/100)+0.00000000000009,"+currencyNOD+")) KFCAmt," +
                    logTcsAmount+" as TCSAmt,SUM("+discExcise+") as ExciseAmt  FROM "+table+" ic " +
                    "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+party+"  and ic.CompanyID=? and ic.TotalAMT>0";
        }

        cTotal = db.rawQuery(query, new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                // Each ledger value is put into the map and added to the total in the same step,
                // so the panel and the total use the same figures.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt += cTotal.getDouble(2);
                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt += cTotal.getDouble(3);
                        if(!ledgerisRegular){
                            if (dbUtils.isLegacyRounding()) {
                                ledger.put("KFCESS", cTotal.getDouble(6));
                                voucherTotalAmt += cTotal.getDouble(6);
                            }
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT reads column 4, because VAT rates sit in the IGST column of ItemMaster.
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt += cTotal.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }
                if (dbUtils.isAdditionalDisc()) {
                    // A bill-wise discount is taken after taxes, so taxes were computed on the
                    // undiscounted totals. It uses the same sign rule as the item-wise case.
                    if (!dbUtils.isAddDiscItemWise()) {
                        if (selectedAddDiscMode.equals("Amt")) {
                            AddDiscAmt = EAddDisc;
                        } else {
                            AddDiscAmt = dbUtils.roundValue((subTotal2Amt * EAddDisc) / 100, currencyNOD);
                        }
                        if (AddDiscAmt > 0) {
                            ledger.put("Discount", AddDiscAmt * -1);
                        } else {
                            ledger.put("Discount", AddDiscAmt);
                        }
                        voucherTotalAmt += AddDiscAmt * -1;
                    }
                } else {
                    AddDiscAmt = 0;
                    voucherTotalAmt += 0;
                }

                if (ledgerisTCSApplicable) {
                    // TCS is rounded to whole currency before it is stored and added.
                    ledger.put("TCS", dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7),0);
                }

                if(isRoundOff) {
                    double roundOffAmt=0.00;
                    double roundedTotalAmt = dbUtils.roundValue(voucherTotalAmt,0);
                    // afterDot is the fractional part scaled to whole minor units: with two
                    // decimals, 1234.37 gives 37.
                    double afterDot = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt)*Math.pow(10, currencyNOD),0);

                    switch (roundtovalue){
                        case "0.25":
                        case "0.025":
                        case "0.250":
                            // Rounds to the nearest quarter. 1234.37 leaves 37 % 25 = 12, and 0.12
                            // is within 0.12, so the adjustment is −0.12 and the total becomes
                            // 1234.25. 1234.40 leaves 15, so 0.25 − 0.15 = +0.10 and the total
                            // becomes 1234.50.
                            if (afterDot != 0 && afterDot != 50 && afterDot != 25 && afterDot != 75) {
                                double dotValue = afterDot % 25;
                                dotValue = dotValue * Math.pow(10, -1 * currencyNOD);
                                roundOffAmt = dotValue;
                                if (dotValue > 0 && dotValue <= Math.pow(10, -1 * currencyNOD) * 12) {
                                    roundOffAmt = dotValue * -1;
                                } else {
                                    if (dotValue != 0) {
                                        roundOffAmt = (Math.pow(10, -1 * currencyNOD) * 25) - dotValue;
                                    }
                                }
                            } else {
                                roundOffAmt = 0;
                            }
                            break;
                        case "0.50":
                        case "0.050":
                        case "0.500":
                            // Rounds to the nearest half. 1234.20 leaves 0.20, which is within
                            // 0.24, so the adjustment is −0.20 and the total becomes 1234.00.
                            // 1234.30 leaves 0.30, so the adjustment is +0.20 and the total
                            // becomes 1234.50.
                            if (afterDot != 0 && afterDot != 50) {
                                double dotValue = afterDot % 50;
                                dotValue = dotValue * Math.pow(10, -1 * currencyNOD);
                                roundOffAmt = dotValue;
                                if (dotValue > 0 && dotValue <= Math.pow(10, -1 * currencyNOD) * 24) {
                                    roundOffAmt = dotValue * -1;
                                } else {
                                    if (dotValue != 0) {
                                        roundOffAmt = (Math.pow(10, -1 * currencyNOD) * 50) - dotValue;
                                    }
                                }
                            } else {
                                roundOffAmt = 0;
                            }
                            break;
                        default:
                            // Any other value rounds to the nearest whole unit: 1234.56 becomes
                            // 1235, an adjustment of +0.44.
                            roundOffAmt = roundedTotalAmt - voucherTotalAmt;
                    }
                    ledger.put("Round Off", dbUtils.roundValue(roundOffAmt,currencyNOD));
                    voucherTotalAmt += dbUtils.roundValue(roundOffAmt,currencyNOD);
                }
                // The total is rounded once more to currencyNOD decimals to drop floating-point
                // residue from the additions before it is shown and later saved.
                voucherTotalAmt= dbUtils.roundValue(voucherTotalAmt,currencyNOD);
                tvAmount.setText(String.format("%."+currencyNOD+"f", voucherTotalAmt));
            }
            cTotal.close();
        }
        updateLedgerView();
    }

    /**
     * Builds the save-time query into cartCursor, one row per cart line. Each row carries its tax,
     * CESS and excise amounts and its share of the additional discount. subTotal is the divisor
     * for that share. It returns true only when the cart has rows.
     */
    private boolean hasItemsInCart(int LID,double subTotal) {
        String table, party, MID, Unit, xCField, STKNegPermission, xField2;
        if (!dbUtils.hasXQtyEntry() && permissions.MPLG != 1){
            table="ItemDetailsCart";
            party="ic.PartyID=? ";
            MID="ifnull(ic.ServerMId,0) as ServerMId";
            Unit="ifnull(ic.Unit,im.Unit) Unit";
            xCField="0 as XID,'' as XField,0 as XQty,0 as XCount ";
            STKNegPermission="ifnull(ic.STKNegPermission,'No') as STKNegPermission";
            xField2="'' as XFField,0 as XFQty,0 as XFCount ";
        }else{
            STKNegPermission="'No' as STKNegPermission";
            table = "ExtraQtyFieldsCart";
            party="ic.LID=? ";
            MID="0 as ServerMId";
            Unit="ifnull(ic.BUnit,im.Unit) Unit";
            xCField="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xField2="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        }

        boolean itemWiseDisc = dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise();
        String taxTx, cessTx, excise;
        // gstTax 1 uses CGST plus SGST for intra-state and IGST otherwise, with each part rounded
        // before summing. gstTax 0 uses the VAT column. Any other value makes the tax, CESS and
        // excise all 0.
        if (permissions.gstTax == 1) {
            if (itemWiseDisc) {
                excise = permissions.EXCS == 1
                        ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")"
                        : "0";
                String igstTx = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                taxTx = ledgerIntraSate
                        ? "round(((round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*CGST/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")"
                        : igstTx;
                cessTx = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            } else {
                excise = permissions.EXCS == 1
                        ? "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")"
                        : "0";
                String igstTx = "round(((((ifnull(ic.TotalAMT,0)+" + excise + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                taxTx = ledgerIntraSate
                        ? "round(((round(((ifnull(ic.TotalAMT,0)+" + excise + ")*CGST/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)+" + excise + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")"
                        : igstTx;
                cessTx = "round(((((ifnull(ic.TotalAMT,0)+" + excise + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        } else if (permissions.gstTax == 0) {
            if (itemWiseDisc) {
                excise = permissions.EXCS == 1
                        ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")"
                        : "0";
                taxTx = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessTx = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + excise + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            } else {
                excise = permissions.EXCS == 1
                        ? "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")"
                        : "0";
                taxTx = "round(((((ifnull(ic.TotalAMT,0)+" + excise + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessTx = "round(((((ifnull(ic.TotalAMT,0)+" + excise + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        } else {
            taxTx = "0";
            cessTx = "0";
            excise = "0";
        }

        String addDiscTx = "0";
        if (itemWiseDisc) {
            // The per-line discount share is rounded to currencyNOD decimals: AddDiscAmt 100,
            // subTotal 2000 and a line of 500 give 25.00. The item-wise tax bases above subtract
            // this same rounded share.
            addDiscTx = "round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")";
        }

        // saveSaleOrderEntry reads the columns by position, including ItemID 1, Unit 12, Rate 13,
        // Qty 14, TotalAMT 19, AddDiscAmount 23, taxAmt 25, ConvQty 32, the scheme quantities 41
        // to 44, the XField group 45 to 48, exciseAmt 54, MUNOD 55, ALTUNOD 56 and ItemCode 60.
        // Quotes in priceList are doubled so O'Neil becomes the SQL literal O''Neil.
        Cursor cursor =db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"
                + Unit + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount()
                + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt," + addDiscTx + " AddDiscAmount,im.SalesLedger,"
                + taxTx + " taxAmt," + cessTx + " cessAmt," + STKNegPermission + ",ifnull(ic.PriceList,'" + String.valueOf(priceList).replace("'", "''") + "') as PriceList,"
                + MID
                + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                + xCField
                + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise,"
                + excise + " as exciseAmt,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD," + xField2
                + ",ifnull(im.ItemCode,'') as ItemCode FROM " + table
                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "
                + party + " AND ic.CompanyID=? ", new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        cartCursor=cursor;
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Clears this party's ItemDetailsCart rows and all of ExtraQtyFieldsCart. It then opens the
     * report for the saved order ID and finishes the screen.
     */
    private void resetScreen(int sId) {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", null, null);
        Intent intent = new Intent(SalesOrderActivity.this, TransactionsReportDetailsActivity.class);
        intent.putExtra("REQUEST","ORDER");
        intent.putExtra("ID",sId);
        startActivity(intent);
        finish();
    }

    private void saveSaleOrderEntry() {
        btnSave.setEnabled(false);

        String table="ItemDetailsCart";
        String party="ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            table = "ExtraQtyFieldsCart";
            party="ic.LID=?";
        }
        // This sub total has no positive-total filter, unlike updateTotal. It is the divisor for
        // the per-line discount share written at save.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM "+table+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE "+party+"  and ic.CompanyID=? "
                , new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        double subTotal2Amt = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subTotal2Amt = cTotal.getDouble(0);
            }
            cTotal.close();
        }

        if(hasItemsInCart(LID,subTotal2Amt)){
            ContentValues values = new ContentValues();
            ContentValues lValues = new ContentValues();
            ContentValues ledgerValues=new ContentValues();

            // Refreshes the address, GSTIN, state and parent fields from the party tables just
            // before they are written.
            getCustomerDetails();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // An empty VoucherDate becomes now. The current time is then forced unless date change
            // is allowed and the user has CVD 1, so a picked or default date survives only in that
            // case.
            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = currentDate;
            }
            if(dbUtils.isChangeVchDate()) {
                if (userMenuSettings.CVD == 1) {
                    if (!dbUtils.getVoucherDateDefaultFlag().equals("Yes") && VoucherDate.trim().length() <= 0) {
                        VoucherDate=currentDate;
                    }
                }else{
                    VoucherDate=currentDate;
                }
            }else{
                VoucherDate=currentDate;
            }
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("Address", LAddress);
            values.put("Address2",LAddress2);
            values.put("Address3", LAddress3);
            values.put("Email", Email);
            values.put("Mob", Mobile);
            values.put("VoucherDate",VoucherDate);
            // The amount is the one left by the last updateTotal. invoiceItemList runs it on every
            // resume, so the saved amount matches what was displayed.
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList",priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("ItemCount", cartCursor.getCount());
            values.put("GSTIN", GSTIN);
            values.put("State", State);
            values.put("addDiscType", selectedAddDiscMode);
            values.put("addDiscEntered", (etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")  ? etAddDisc.getText().toString().trim() : ""));
            values.put("partyParent", parent);
            values.put("VchType", selectedVchType);
            values.put("InvNo", vchID1);

            // The location is read once and updates stop immediately. Without a fix, latitude,
            // longitude and accuracy are stored as 0.
            Location currentLocation = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();
            if (currentLocation != null) {
                values.put("Lattitude", currentLocation.getLatitude());
                values.put("Longitude", currentLocation.getLongitude());
                values.put("accuracy",  currentLocation.getAccuracy());
            } else {
                values.put("Lattitude",0);
                values.put("Longitude",0);
                values.put("accuracy",0);
            }
            values.put("Prefix", prefix);
            values.put("Suffix", suffix);
            values.put("VoucherNumber", voucherNumer);
            values.put("Godown", dbUtils.getGodown());
            values.put("TripId", dbUtils.getTripId());
            values.put("VisitId", dbUtils.getVisitId());
            values.put("FinId",dbUtils.getFinId());
            values.put("STOCKSTATUS", dbUtils.getNegPermissionCount());
            values.put("CreatedTime",currentDate);
            values.put("UpdatedTime",currentDate);

            // Without the delivery-date setting, the delivery date is derived from the voucher
            // date through getDateOf.
            if (dbUtils.isOrderDeliveryDate()) {
                values.put("DeliveryDate", etDeliveryDate.getText().toString().trim());
            } else {
                values.put("DeliveryDate", dbUtils.getDateOf(VoucherDate));
            }

             // When order approval is on, TImportStatus starts as "No"; otherwise it is "Yes".
             values.put("TImportStatus", (dbUtils.isOrderApproval()?"No":"Yes"));

            values.put("TimeStampValue", selectedTimeStamp);

            if(permissions.CA==1 && consigneeData != null && !consigneeData.ConsigneeName.isEmpty()) {
                values.put("HasConsigneeDetails", "Yes");
            }else{
                values.put("HasConsigneeDetails", "No");
            }

            values.put("PINCode",PinCode);

            values.put("MailingName",MailingName);

            // SQLiteDatabase.insert returns the new row ID, or −1 on error. That value is used as
            // MID for every child row and as the upload key.
            long id  = db.insert("SalesOrderMaster", null, values);
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                lValues.put("MID", id);
                lValues.put("VchId", vchID1);
                lValues.put("ItemID", cartCursor.getInt(1));
                lValues.put("ItemName", cartCursor.getString(2));
                lValues.put("Qty", cartCursor.getDouble(14));
                lValues.put("Unit", cartCursor.getString(12));
                lValues.put("Rate", cartCursor.getDouble(13));
                lValues.put("Vat", cartCursor.getDouble(5));
                lValues.put("VatAmt", cartCursor.getDouble(25));
                lValues.put("total", cartCursor.getDouble(19));
                lValues.put("disc", cartCursor.getDouble(18));
                lValues.put("discval", cartCursor.getDouble(22));
                lValues.put("Ledger", cartCursor.getDouble(24));
                lValues.put("CompanyId", dbUtils.getCompanyId());
                lValues.put("IGST", cartCursor.getDouble(5));
                lValues.put("CGST", cartCursor.getDouble(7));
                lValues.put("SGST", cartCursor.getDouble(6));
                lValues.put("CESS", cartCursor.getDouble(8));
                lValues.put("HSN", (cartCursor.getString(4).trim().contains("Not Found") ? "" : cartCursor.getString(4).trim()));
                lValues.put("enteredRate", cartCursor.getDouble(11));
                lValues.put("KFC", cartCursor.getDouble(9));
                lValues.put("EnteredDisc", cartCursor.getDouble(16));
                lValues.put("adddiscVal", cartCursor.getDouble(23));
                lValues.put("eneteredQty", cartCursor.getDouble(10));
                // Scheme quantities are folded into the free quantities: entered free = EFQty +
                // SEQty, free = FQty + SQty, and the same applies to the converted free
                // quantities. They are also kept separately in the S columns.
                lValues.put("enteredFQty", cartCursor.getDouble(20)+cartCursor.getDouble(41));
                lValues.put("fQty", cartCursor.getDouble(21)+cartCursor.getDouble(42));
                lValues.put("CESSAmt", cartCursor.getDouble(26));
                lValues.put("STKNegPermission", cartCursor.getString(27));
                lValues.put("DiscType", cartCursor.getString(17));
                lValues.put("PriceList", cartCursor.getString(28));
                lValues.put("IPLRate", cartCursor.getDouble(30));
                lValues.put("IPLUnit",cartCursor.getString(31));
                lValues.put("ConvQty", cartCursor.getDouble(32));
                lValues.put("FConvQty", cartCursor.getDouble(33)+cartCursor.getDouble(43));
                lValues.put("QtyString", cartCursor.getString(34));
                lValues.put("FQtyString",cartCursor.getString(35));
                lValues.put("FUnit",cartCursor.getString(36));
                lValues.put("AConvQty",cartCursor.getDouble(37));
                lValues.put("AFConvQty",cartCursor.getDouble(38)+cartCursor.getDouble(44));
                lValues.put("RateUnit",cartCursor.getString(39));
                lValues.put("LItemName",cartCursor.getString(40));
                lValues.put("SEQty",cartCursor.getDouble(41));
                lValues.put("SQty",cartCursor.getDouble(42));
                lValues.put("SConvQty",cartCursor.getDouble(43));
                lValues.put("SAConvQty",cartCursor.getDouble(44));
                lValues.put("XID",cartCursor.getInt(45));
                lValues.put("XField",cartCursor.getString(46));
                lValues.put("XQty",cartCursor.getDouble(47));
                lValues.put("XCount",cartCursor.getDouble(48));
                lValues.put("SBUnit",cartCursor.getString(49));
                lValues.put("SFUnit",cartCursor.getString(50));
                lValues.put("TConvQty",cartCursor.getDouble(51));
                lValues.put("TFConvQty",cartCursor.getDouble(52));
                lValues.put("XBarcode","");
                lValues.put("XBarUnit","");
                lValues.put("XBarPrice",0);
                lValues.put("XBarPriceType","");
                lValues.put("Excise",cartCursor.getDouble(53));
                lValues.put("ExciseAmt",cartCursor.getDouble(54));
                lValues.put("XFField",cartCursor.getString(57));
                lValues.put("XFQty",cartCursor.getDouble(58));
                lValues.put("XFCount",cartCursor.getDouble(59));
                lValues.put("ItemCode",cartCursor.getString(60).trim());
                db.insert("SalesOrderDetails", null, lValues);

                // Deducts the main-unit stock (ConvQty + FConvQty + SConvQty) rounded to MUNOD
                // digits, and the alternate unit likewise with ALTUNOD. For example, stock 50 with
                // 10 sold, 2 free and 1 scheme leaves 37.
                db.execSQL("UPDATE ItemMasterStock SET MLSTKQty=ROUND(MLSTKQty-"+(cartCursor.getDouble(32)+cartCursor.getDouble(33)+cartCursor.getDouble(43))+","+cartCursor.getInt(55)+"),AMLSTKQty=ROUND(AMLSTKQty-"+(cartCursor.getDouble(37)+cartCursor.getDouble(38)+cartCursor.getDouble(44))+","+cartCursor.getInt(56)+") " +
                        "WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cartCursor.getString(1), dbUtils.getCompanyId(),dbUtils.getGodown()});
            }

            if(dbUtils.isXfSingleEntryView()){
                // In the consolidated view, the just-saved details are also copied grouped by
                // item, with quantities and amounts summed into one row per item.
                db.execSQL( "Insert into SalesOrderXFSingleDetails "+
                        "Select MID,VchId,ItemID,ItemName,SUM(Qty) as Qty,Unit,Rate,Vat,Sum(VatAmt) as VatAmt,SUM(total) as total,disc,SUM(discval) as discval," +
                        "Ledger,companyId,IGST,CGST,SGST,CESS,HSN,enteredRate,KFC,EnteredDisc,SUM(eneteredQty) as eneteredQty,SUM(enteredFQty) as enteredFQty," +
                        "SUM(fQty) as fQty,adddiscVal,SUM(CESSAmt) as CESSAmt,'No' as STKNegPermission,DiscType,PriceList," +
                        "IPLRate,IPLUnit,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,'' as QtyString,'' as FQtyString," +
                        "FUnit,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty,RateUnit,LItemName," +
                        "SUM(SEQty) as SEQty,SUM(SQty) as SQty,SUM(SConvQty) as SConvQty,SUM(SAConvQty) as SAConvQty," +
                        "0 as XID,'' as XField,SUM(XQty) as  XQty,SUM(XCount) as XCount,SBUnit,SFUnit," +
                        "SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty," +
                        "XBarcode,XBarUnit,XBarPrice,XBarPriceType," +
                        "Excise,SUM(ExciseAmt) as ExciseAmt,'' as XFField,SUM(XFQty) as  XFQty,SUM(XFCount) as XFCount,ifnull(ItemCode,'') as ItemCode" +
                        " FROM SalesOrderDetails WHERE MID=? and CompanyId=? GROUP BY MID,CompanyId,ItemId",new String[]{String.valueOf(id),dbUtils.getCompanyId()});
            }

            // Scheme rows for this party are copied into SalesOrderSchemeDetails under the same
            // MID.
            if(dbUtils.isFreeItemScheme()){
                Cursor schemeCursor =db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM " +
                        "SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
                if (schemeCursor != null) {
                    for (int i = 0; i < schemeCursor.getCount(); i++) {
                        schemeCursor.moveToPosition(i);
                        lValues.clear();
                        lValues.put("MID", id);
                        lValues.put("VchId", vchID1);
                        lValues.put("CompanyId", schemeCursor.getInt(0));
                        lValues.put("SchemeFor", schemeCursor.getInt(1));
                        lValues.put("ItemId", schemeCursor.getInt(2));
                        lValues.put("DiscType", schemeCursor.getString(3).trim());
                        lValues.put("EDisc", schemeCursor.getDouble(4));
                        lValues.put("DiscAmt", schemeCursor.getDouble(5));
                        lValues.put("EQty", schemeCursor.getDouble(6));
                        lValues.put("Qty", schemeCursor.getDouble(7));
                        lValues.put("Unit", schemeCursor.getString(8).trim());
                        lValues.put("ConvQty",schemeCursor.getDouble(9));
                        lValues.put("AConvQty",schemeCursor.getDouble(10));
                        db.insert("SalesOrderSchemeDetails", null, lValues);
                    }
                    schemeCursor.close();
                }
            }

            // Every ledger key is saved, zeros included, in map order. These rows are the ledger
            // set uploaded unless taxSeprate is 1.
            for (String key : ledger.keySet()) {
                ledgerValues.clear();
                ledgerValues.put("MID", id);
                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                ledgerValues.put("VchId", vchID1);
                ledgerValues.put("Ledger", key);
                ledgerValues.put("Amount", ledger.get(key));
                db.insert("SalesOrderLedgerDetails", null, ledgerValues);
            }

            // Groups the saved lines by their CGST/SGST/IGST rate triple and computes each tax on
            // total minus adddiscVal. Columns: 0 taxable total, 1 CGST rate, 2 SGST rate, 3 CGST
            // amount, 4 SGST amount, 5 IGST amount, 6 IGST rate. Two 18% IGST lines of 500 and 300
            // give one row with 90 + 54 = 144.
            Cursor c1 = db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST," +
                    "round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot," +
                    "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot," +
                    "round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot,IGST from SalesOrderDetails  where MID=" + id +" and CompanyId="+dbUtils.getCompanyId()+" and total>0 " +
                    " group by CGST,SGST,IGST", null);
            if (c1 != null) {
                if (c1.getCount() > 0 ) {
                    // In SalesOrderLedgerDetails2 the item-wise Discount comes first, followed by
                    // one tax row per rate named like "IGST@" plus the rate formatted by
                    // MRApplication.decimal.
                    if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                        ledgerValues.clear();
                        ledgerValues.put("MID", id);
                        ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                        ledgerValues.put("VchId", vchID1);
                        ledgerValues.put("Ledger", "Discount");
                        ledgerValues.put("Amount", ledger.get("Discount"));
                        db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                    }
                    if(permissions.gstTax==1){
                        if (!ledgerIntraSate) {
                            for (int i = 0; i < c1.getCount(); i++) {
                                c1.moveToPosition(i);
                                String igstLedger = "IGST@" + MRApplication.decimal.format(c1.getDouble(6));
                                ledgerValues.clear();
                                ledgerValues.put("MID", id);
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", igstLedger);
                                ledgerValues.put("Amount", c1.getDouble(5));
                                db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                            }
                        }else{
                            for (int i = 0; i < c1.getCount(); i++) {
                                c1.moveToPosition(i);
                                String cgstLedger = "CGST@" + MRApplication.decimal.format(c1.getDouble(1));
                                ledgerValues.clear();
                                ledgerValues.put("MID", id);
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", cgstLedger);
                                ledgerValues.put("Amount", c1.getDouble(3));
                                db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                                String sgstLedger = "SGST@" + MRApplication.decimal.format(c1.getDouble(2));
                                ledgerValues.clear();
                                ledgerValues.put("MID", id);
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", sgstLedger);
                                ledgerValues.put("Amount", c1.getDouble(4));
                                db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                            }
                        }
                    }else if (permissions.gstTax==0){
                        for (int i = 0; i < c1.getCount(); i++) {
                            c1.moveToPosition(i);
                            // VAT rows take the rate from the IGST column and the amount from the
                            // IGST total, matching how updateTotal computes VAT.
                            String vatLedger = "VAT@" + MRApplication.decimal.format(c1.getDouble(6));
                            ledgerValues.clear();
                            ledgerValues.put("MID", id);
                            ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", vatLedger);
                            ledgerValues.put("Amount", c1.getDouble(5));
                            db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                        }
                    }
                    // After the per-rate rows, only CESS, TCS, Round Off and a bill-wise Discount
                    // are copied from the map. The other tax keys are replaced by the per-rate
                    // rows.
                    for (String key : ledger.keySet()) {
                        if (key.equals("CESS") || key.equals("TCS") || key.equals("Round Off") ) {
                            ledgerValues.clear();
                            ledgerValues.put("MID", id);
                            ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", key);
                            ledgerValues.put("Amount", ledger.get(key));
                            db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                        } else {
                            if (key.equals("Discount")) {
                                if (dbUtils.isAdditionalDisc()) {
                                    if (!dbUtils.isAddDiscItemWise()) {
                                        ledgerValues.clear();
                                        ledgerValues.put("MID", id);
                                        ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                        ledgerValues.put("VchId", vchID1);
                                        ledgerValues.put("Ledger", key);
                                        ledgerValues.put("Amount", ledger.get(key));
                                        db.insert("SalesOrderLedgerDetails2", null, ledgerValues);
                                    }
                                }
                            }
                        }
                    }
                }
                c1.close();
            }

            cartCursor.close();

            if(permissions.CA==1){
                if (consigneeData != null && !consigneeData.ConsigneeName.isEmpty()) {
                    ContentValues clValues = new ContentValues();
                    clValues.put("MID", id);
                    clValues.put("VchId", vchID1);
                    clValues.put("CompanyId", dbUtils.getCompanyId());
                    clValues.put("ConsigneeName", consigneeData.ConsigneeName.trim());
                    clValues.put("Address1", consigneeData.Address1.trim());
                    clValues.put("Address2", consigneeData.Address2.trim());
                    clValues.put("Address3", consigneeData.Address3.trim());
                    clValues.put("City", consigneeData.City);
                    clValues.put("Country", consigneeData.Country);
                    clValues.put("State", consigneeData.State);
                    clValues.put("PinCode", consigneeData.PinCode);
                    clValues.put("Email", consigneeData.Email);
                    clValues.put("ContactNo", consigneeData.ContactNo);
                    clValues.put("GSTIN", consigneeData.GSTIN);
                    db.insert("SalesOrderConsigneeAddressDetails", null, clValues);
                }
            }
            // The counter of the type just used is advanced, so the next order gets the next
            // number. deleteSalesOrderByIdForLive steps it back.
            if(selectedVchType.equals("B2B")){
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(), "ORDER",String.valueOf(dbUtils.getFinId())});
            }else{
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(), "ORDERB2C",String.valueOf(dbUtils.getFinId())});
            }

            // With SOL the order is uploaded at once and its fate depends on the reply. Otherwise
            // it stays saved locally, and the user may be asked whether to upload now.
            if(permissions.SOL==1) {
                sendSalesOrderx((int) id);
            }else{
                Utils.showToast("Sales Order  Saved", 1);
                if (dbUtils.isSyncAlert()) {
                    sendToServerRequest((int) id);
                } else {
                    resetScreen((int) id);
                }
            }
        }else{
            Utils.showToast("Please Select Items",1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * "No" keeps the order local and leaves the screen. "Yes" uploads, and both paths end in
     * resetScreen when SOL is off.
     */
    private void sendToServerRequest(final int sId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Order?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(sId);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSalesOrderx(sId);
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the upload on executorService and hands the boolean result back to the main thread with
     * the order ID.
     */
    public void sendSalesOrderx(int id) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean result = doSendSalesOrderx(id);
            mainHandler.post(() ->  onSendSalesOrderxPostExecute(result, id));
        });
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static String uploadSql() {
        // Selects only rows with Status 0, so an order already marked uploaded is never sent
        // again. The arguments are company, user and order ID. STOCKSTATUS 0 becomes 'No' and
        // anything else 'Yes', and quotes in the godown literal are doubled.
        return "SELECT _id as AndroidId,VchId,VoucherNo,VchType as VchType,VoucherDate,VoucherAmount,PartyID,Party,Address," +
                    "Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,PriceList,Narration,Status as OrderStatus," +
                    "Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,CASE WHEN ifnull(STOCKSTATUS,0)=0 THEN 'No' ELSE 'Yes' END as StockNegPermission" +
                    ",ifnull(DeliveryDate,'') as DeliveryDate,ifnull(Godown,'"+String.valueOf(MRApplication.dbUtils.getGodown()).replace("'", "''")+"') as Godown,ifnull(TImportStatus,'Yes') as TImportStatus," +
                    "ifnull(TimeStampValue,'') as TimeStampValue,ifnull(HasConsigneeDetails,'') as HasConsigneeDetails,ifnull(PINCode,'') as PINCode  " +
                    "FROM SalesOrderMaster WHERE Status=0 and CompanyId=? and UserId=? and _id=? " +
                    "Order by _id";
    }

    /**
     * Sends one order's master row with its details, ledgers, scheme and consignee lists as JSON
     * strings. It returns true only when the server reports success and the row has been marked
     * uploaded.
     */
    private boolean doSendSalesOrderx(int id) {
        Cursor master = null;
        try {
            String ledgerTableName="SalesOrderLedgerDetails";
            // With taxSeprate 1 the per-rate ledger rows are sent; otherwise the rows copied from
            // the ledger map are sent.
            if(Utils.getApplicationFeatures().taxSeprate==1){
                ledgerTableName="SalesOrderLedgerDetails2";
            }
            master = MRApplication.db.rawQuery(uploadSql(), new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(id)});
            if (master != null) {
                if (master.getCount() > 0) {
                    for (int cursorIndex = 0; cursorIndex < master.getCount(); cursorIndex++) {
                        master.moveToPosition(cursorIndex);
                        ArrayList<LinkedHashMap<String, String>> detailsList = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> ledgerList = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> schemeDetailsList = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> consigneeDetailsList = new ArrayList<>();

                        APIRequest apiRequest = new APIRequest("");
                        if(permissions.SOL==1){
                            apiRequest.put("type", "Android_MPOS_OrderMasterLive15");
                        }else{
                            apiRequest.put("type", "Android_MPOS_OrderMaster15");
                        }

                        Cursor detailsCursor = MRApplication.db.rawQuery("SELECT * FROM SalesOrderDetails WHERE MID=?", new String[]{master.getString(0)});
                        Cursor ledgerCursor = MRApplication.db.rawQuery("SELECT * FROM " + ledgerTableName + " WHERE MID=?", new String[]{master.getString(0)});
                        Cursor schemeDetailsCursor = MRApplication.db.rawQuery("SELECT * FROM SalesOrderSchemeDetails WHERE MID=?", new String[]{master.getString(0)});
                        Cursor consigneeDetailsCursor = MRApplication.db.rawQuery("SELECT * FROM SalesOrderConsigneeAddressDetails WHERE MID=?", new String[]{master.getString(0)});

                        apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                        apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                        apiRequest.put("userId", MRApplication.dbUtils.getAppUser());
                        // Every master column is sent as a string, with null becoming "".
                        // VoucherAmount is read through getDouble so it goes as a decimal number
                        // rather than stored text.
                        for (String columnName : master.getColumnNames()) {
                            switch (columnName) {
                                case "VoucherAmount":
                                    apiRequest.put(columnName, String.valueOf(master.getDouble(master.getColumnIndexOrThrow(columnName))));
                                    break;
                                default:
                                    apiRequest.put(columnName, master.getString(master.getColumnIndexOrThrow(columnName)) == null ? "" : master.getString(master.getColumnIndexOrThrow(columnName)));
                            }
                        }
                        LinkedHashMap<String, String> mapDetails;
                        detailsList.clear();
                        if (detailsCursor != null) {
                            if (detailsCursor.getCount() > 0) {
                                for (int detailRowIndex = 0; detailRowIndex < detailsCursor.getCount(); detailRowIndex++) {
                                    detailsCursor.moveToPosition(detailRowIndex);
                                    mapDetails = new LinkedHashMap<>();
                                    // Quantity and amount columns are formatted with
                                    // MRApplication.decimal. All other columns go as stored text,
                                    // with null becoming "".
                                    for (String columnName : detailsCursor.getColumnNames()) {
                                        switch (columnName) {
                                            case "Qty":
                                            case "eneteredQty":
                                            case "enteredFQty":
                                            case "fQty":
                                            case "EnteredDisc":
                                            case "ConvQty":
                                            case "FConvQty":
                                            case "AConvQty":
                                            case "AFConvQty":
                                            case "SEQty":
                                            case "SQty":
                                            case "SConvQty":
                                            case "SAConvQty":
                                            case "XQty":
                                            case "XCount":
                                            case "TConvQty":
                                            case "TFConvQty":
                                            case "ExciseAmt":
                                            case "Rate":
                                            case "VatAmt":
                                            case "discval":
                                            case "enteredRate":
                                            case "CESSAmt":
                                            case "XBarPrice":
                                            case "total":
                                                mapDetails.put(columnName, MRApplication.decimal.format(detailsCursor.getDouble(detailsCursor.getColumnIndexOrThrow(columnName))));
                                                break;
                                            default:
                                                mapDetails.put(columnName, detailsCursor.getString(detailsCursor.getColumnIndexOrThrow(columnName)) == null ? "" : detailsCursor.getString(detailsCursor.getColumnIndexOrThrow(columnName)));
                                        }
                                    }
                                    detailsList.add(mapDetails);
                                }
                            }
                            detailsCursor.close();
                        }
                        LinkedHashMap<String, String> ledger;
                        ledgerList.clear();
                        if (ledgerCursor != null) {
                            if (ledgerCursor.getCount() > 0) {
                                for (int ledgerRowIndex = 0; ledgerRowIndex < ledgerCursor.getCount(); ledgerRowIndex++) {
                                    ledgerCursor.moveToPosition(ledgerRowIndex);
                                    ledger = new LinkedHashMap<>();
                                    for (String columnName : ledgerCursor.getColumnNames()) {
                                        switch (columnName) {
                                            case "Amount":
                                            case "Rate":
                                                ledger.put(columnName, String.valueOf(ledgerCursor.getDouble(ledgerCursor.getColumnIndexOrThrow(columnName))));
                                                break;
                                            default:
                                                ledger.put(columnName, ledgerCursor.getString(ledgerCursor.getColumnIndexOrThrow(columnName)) == null ? "0" : ledgerCursor.getString(ledgerCursor.getColumnIndexOrThrow(columnName)));
                                        }
                                    }
                                    ledgerList.add(ledger);
                                }
                            } else {
                                // When no ledger rows exist, a single zero row is sent so the
                                // ledgers list is never empty. The scheme and consignee lists
                                // below follow the same rule.
                                ledger = new LinkedHashMap<>();
                                ledger.put("MID", master.getString(0));
                                ledger.put("VchId", "0");
                                ledger.put("Ledger", "");
                                ledger.put("Rate", "0.0");
                                ledger.put("Amount", "0.0");
                                ledger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                ledgerList.add(ledger);
                            }
                            ledgerCursor.close();
                        } else {
                            ledger = new LinkedHashMap<>();
                            ledger.put("MID", master.getString(0));
                            ledger.put("VchId", "0");
                            ledger.put("Ledger", "");
                            ledger.put("Rate", "0.0");
                            ledger.put("Amount", "0.0");
                            ledger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            ledgerList.add(ledger);
                        }
                        LinkedHashMap<String, String> schemeDetails;
                        schemeDetailsList.clear();
                        if (schemeDetailsCursor != null) {
                            if (schemeDetailsCursor.getCount() > 0) {
                                for (int schemeRowIndex = 0; schemeRowIndex < schemeDetailsCursor.getCount(); schemeRowIndex++) {
                                    schemeDetailsCursor.moveToPosition(schemeRowIndex);
                                    schemeDetails = new LinkedHashMap<>();
                                    for (String columnName : schemeDetailsCursor.getColumnNames()) {
                                        schemeDetails.put(columnName, schemeDetailsCursor.getString(schemeDetailsCursor.getColumnIndexOrThrow(columnName)) == null ? "0" : schemeDetailsCursor.getString(schemeDetailsCursor.getColumnIndexOrThrow(columnName)));
                                    }
                                    schemeDetailsList.add(schemeDetails);
                                }
                            } else {
                                schemeDetails = new LinkedHashMap<>();
                                schemeDetails.put("MID", master.getString(0));
                                schemeDetails.put("VchId", "0");
                                schemeDetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                schemeDetails.put("SchemeFor", "0");
                                schemeDetails.put("ItemId", "0");
                                schemeDetails.put("DiscType", "AMT");
                                schemeDetails.put("EDisc", "0");
                                schemeDetails.put("DiscAmt", "0");
                                schemeDetails.put("EQty", "0");
                                schemeDetails.put("Qty", "0");
                                schemeDetails.put("Unit", "");
                                schemeDetails.put("ConvQty", "0");
                                schemeDetails.put("AConvQty", "0");
                                schemeDetailsList.add(schemeDetails);
                            }
                            schemeDetailsCursor.close();
                        } else {
                            schemeDetails = new LinkedHashMap<>();
                            schemeDetails.put("MID", master.getString(0));
                            schemeDetails.put("VchId", "0");
                            schemeDetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            schemeDetails.put("SchemeFor", "0");
                            schemeDetails.put("ItemId", "0");
                            schemeDetails.put("DiscType", "AMT");
                            schemeDetails.put("EDisc", "0");
                            schemeDetails.put("DiscAmt", "0");
                            schemeDetails.put("EQty", "0");
                            schemeDetails.put("Qty", "0");
                            schemeDetails.put("Unit", "");
                            schemeDetails.put("ConvQty", "0");
                            schemeDetails.put("AConvQty", "0");
                            schemeDetailsList.add(schemeDetails);
                        }

                        LinkedHashMap<String, String> consigneeDetails;
                        consigneeDetailsList.clear();
                        if (consigneeDetailsCursor != null && consigneeDetailsCursor.getCount() > 0) {
                            for (int consigneeRowIndex = 0; consigneeRowIndex < consigneeDetailsCursor.getCount(); consigneeRowIndex++) {
                                consigneeDetailsCursor.moveToPosition(consigneeRowIndex);
                                consigneeDetails = new LinkedHashMap<>();
                                for (String columnName : consigneeDetailsCursor.getColumnNames()) {
                                    consigneeDetails.put(columnName, consigneeDetailsCursor.getString(consigneeDetailsCursor.getColumnIndexOrThrow(columnName)) == null ? "0" : consigneeDetailsCursor.getString(consigneeDetailsCursor.getColumnIndexOrThrow(columnName)));
                                }
                                consigneeDetailsList.add(consigneeDetails);
                            }
                            consigneeDetailsCursor.close();
                        } else {
                            consigneeDetails = new LinkedHashMap<>();
                            consigneeDetails.put("MID", master.getString(0));
                            consigneeDetails.put("VchId", "0");
                            consigneeDetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            consigneeDetails.put("ConsigneeName", "NA");
                            consigneeDetails.put("Address1", "");
                            consigneeDetails.put("Address2", "");
                            consigneeDetails.put("Address3", "");
                            consigneeDetails.put("City", "");
                            consigneeDetails.put("Country", "");
                            consigneeDetails.put("State", "");
                            consigneeDetails.put("PinCode", "");
                            consigneeDetails.put("Email", "");
                            consigneeDetails.put("ContactNo", "");
                            consigneeDetails.put("GSTIN", "");
                            consigneeDetailsList.add(consigneeDetails);
                            if (consigneeDetailsCursor != null) {
                                consigneeDetailsCursor.close();
                            }
                        }

                        Response<APIResponse> response;
                        apiRequest.put("details", new Gson().toJson(detailsList));
                        apiRequest.put("ledgers", new Gson().toJson(ledgerList));
                        apiRequest.put("schemedetails", new Gson().toJson(schemeDetailsList));
                        apiRequest.put("consigneedetails", new Gson().toJson(consigneeDetailsList));
                        Call<APIResponse> call = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), apiRequest);
                        response = call.execute();
                        if (response != null && response.isSuccessful()) {
                            APIResponse apiResponse = response.body();
                            if (apiResponse != null && apiResponse.d.isSuccess()) {
                                // Success marks the row Status 1 and stores the server ID. The row
                                // is located by the ID echoed in the reply.
                                String query = "UPDATE SalesOrderMaster SET Status=1,UploadedServerID=" + apiResponse.d.ServerID + " WHERE _id=?";
                                MRApplication.db.execSQL(query, new String[]{String.valueOf(apiResponse.d.ID)});
                                master.close();
                                return true;
                            } else {
                                // On status 3 the order named in the reply is removed.
                                // LiveItemStockMasterResponse is rebuilt from DATA[0], and
                                // invoiceItemList joins that table to set noSTKStatus on the
                                // listed items.
                                if (apiResponse != null && apiResponse.d.Status == 3){
                                    deleteSalesOrderByIdForLive(apiResponse.d.ID);
                                    db.delete("LiveItemStockMasterResponse", null, null);
                                    ArrayList<Object> itemDetailsList = apiResponse.d.DATA.get(0);
                                    LinkedTreeMap resultRow;
                                    if (itemDetailsList != null && itemDetailsList.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        for (int itemListIndex = 0; itemListIndex < itemDetailsList.size(); itemListIndex++) {
                                            resultRow = (LinkedTreeMap) itemDetailsList.get(itemListIndex);
                                            if (resultRow != null && resultRow.size() > 0) {
                                                values.clear();
                                                for (Object key : resultRow.keySet()) {
                                                    values.put(key.toString().trim(), resultRow.get(key) == null ? "" : resultRow.get(key).toString().trim());
                                                }
                                                db.insert("LiveItemStockMasterResponse", null, values);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                master.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (master != null) master.close();
        }
        // Any other reply, or an IOException, ends here as false, and the caller decides whether
        // to roll back.
        return false;
    }

    /**
     * With SOL, success shows the toast and leaves the screen. Failure deletes the local order,
     * reloads the list so stock flags show, and enables Save again. Without SOL the screen is left
     * either way, keeping the order for a later upload.
     */
    private void onSendSalesOrderxPostExecute(boolean status, int soId) {
        hideProgressDialog();
        if(permissions.SOL==1) {
            if (status) {
                Utils.showToast("Sales Order  Saved", 1);
                resetScreen(soId);
            } else  {
                Utils.showToast("Failed! Please Check your Stock or Network ", 1);
                deleteSalesOrderByIdForLive(soId);
                invoiceItemList();
                btnSave.setEnabled(true);
            }
        } else {
            resetScreen(soId);
        }
    }

    /**
     * Undoes a saved order: removes the master, detail, ledger, scheme and consignee rows, returns the deducted stock
     * and steps the voucher counter back.
     */
    private void deleteSalesOrderByIdForLive(int sId) {
            // The master row is removed first, and its result gates the counter step at the end.
            // If the row is already gone, for example after a status-3 reply, a second call leaves
            // the counter alone.
            int removed = db.delete("SalesOrderMaster", "CompanyId=? AND _id=?", new String[]{dbUtils.getCompanyId(),String.valueOf(sId)});
            Cursor cursor = MRApplication.db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty FROM SalesOrderDetails WHERE MID=?",
                    new String[]{String.valueOf(sId)});
            String query= "";
            if (cursor != null) {
                for (int row = 0; row < cursor.getCount(); row++) {
                    cursor.moveToPosition(row);
                    // Returns ConvQty + FConvQty to stock. The saved FConvQty already includes the
                    // scheme quantity, so 10 + (2 + 1) returns the same 13 the save deducted.
                    // Unlike the save, no rounding is applied.
                    double RPStock=cursor.getDouble(1) + cursor.getDouble(2);
                    double ARPStock=cursor.getDouble(3) + cursor.getDouble(4);
                    query = "UPDATE ItemMasterStock SET MLSTKQty=MLSTKQty+"+RPStock+
                            ", AMLSTKQty=AMLSTKQty+"+ARPStock+
                            " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ";
                    db.execSQL(query, new String[]{cursor.getString(0),dbUtils.getCompanyId(),dbUtils.getGodown()});
                }
                cursor.close();
            }
            db.delete("SalesOrderDetails", "MID=?", new String[]{String.valueOf(sId)});
            db.delete("SalesOrderLedgerDetails", "MID=?", new String[]{String.valueOf(sId)});
            db.delete("SalesOrderLedgerDetails2", "MID=?", new String[]{String.valueOf(sId)});
            db.delete("SalesOrderSchemeDetails", "MID=?", new String[]{String.valueOf(sId)});
            db.delete("SalesOrderConsigneeAddressDetails", "MID=?", new String[]{String.valueOf(sId)});
            db.delete("SalesOrderXFSingleDetails", "MID=?", new String[]{String.valueOf(sId)});
            // The counter of the currently selected type is decremented, the type the save
            // advanced.
            if(removed>0 && selectedVchType.equals("B2B")){
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo-1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(), "ORDER",String.valueOf(dbUtils.getFinId())});
            }else if(removed>0){
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo-1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(), "ORDERB2C",String.valueOf(dbUtils.getFinId())});
            }
    }

    /**
     * Fills the address and tax fields written at save. A non-zero ID reads PartyMaster. ID 0 with
     * a name other than "Cash" reads NewPartyMaster by name with LIKE, so % or _ in the name act
     * as wildcards. "Cash" leaves the fields reset. Only the first row is used.
     */
    private void getCustomerDetails() {
        LAddress="";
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
        MailingName="";
        Cursor c = null;
        if(LID!=0){
            c = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode," +
                    "MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(),String.valueOf(LID)});
        }else if (LID == 0 && !LName.equals("Cash")) {
            c = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,"+
                    "GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(),LName});
        }

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                LAddress = c.getString(3);
                LAddress2 = c.getString(4);
                LAddress3 = c.getString(5);
                Mobile = c.getString(6);
                Phone = c.getString(7);
                Email = c.getString(8);
                CST = c.getString(9);
                TIN = c.getString(10);
                GSTIN = c.getString(11);
                State = c.getString(12);
                StateCode = c.getString(13);
                parent = c.getString(14);
                PinCode=c.getString(15);
                MailingName=c.getString(16).trim();
            }
            c.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the last-bill screen for this party. The item is only reachable when LID is
        // non-zero, because onCreateOptionsMenu hides the menu otherwise.
        if (item.getItemId() == R.id.action_last_nbill) {
            Intent intent = new Intent(SalesOrderActivity.this, LastBillDetailsActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("REQUEST","SALEORDER");
            intent.putExtra("SMODE","");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scheme free rows (EQty and EFQty not above 0) cannot be removed by hand; the list is just
     * reloaded. Removing an item also drops its scheme free item and scheme rows, and a
     * zero-quantity row is put back when hasSchemeInCart still reports details for it.
     */
    @Override
    public void onRemoved(SItemListDataHolder _m) {
        if(dbUtils.isFreeItemScheme()){
            // A matching row with no entered quantity and no entered free quantity marks a scheme
            // free line. The check runs only when free-item schemes are on.
            Cursor cursor =db.rawQuery("SELECT 1 From ItemDetailsCart WHERE PartyID=? and CompanyId=? and ItemID=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(_m.ItemId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SalesOrderActivity.this);
                    builder.setMessage(_m.ItemName + " Could not delete,\nItem is Scheme offer.");
                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invoiceItemList();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    cursor.close();
                    return;
                }else{
                    cursor.close();
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Remove " + _m.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The plain cart row goes by item. The XField row goes by its own _id (XID), so
                // only that one line of an item is removed.
                db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(_m.ItemId)});
                db.delete("ExtraQtyFieldsCart","LID=? And CompanyId=? and ItemId=? and _id=?",new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(_m.ItemId),String.valueOf(_m.XID)});
                if(dbUtils.isFreeItemScheme()){
                    // The free line tied to this item through getSchemeItemId is dropped, together
                    // with the scheme rows granted for it (SchemeFor equals this item).
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(dbUtils.getSchemeItemId(LID,_m.ItemId))});
                    db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(_m.ItemId)});

                    if(dbUtils.hasSchemeInCart(LID,_m.ItemId,0)){
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("CompanyId", dbUtils.getCompanyId());
                        values.put("PartyID", LID);
                        values.put("ItemId", _m.ItemId);
                        values.put("EQty", 0.00);
                        values.put("ERate", 0.00);
                        values.put("Unit", _m.Unit);
                        values.put("Rate", 0.00);
                        values.put("Qty", 0.00);
                        values.put("Disc", 0.00);
                        values.put("DiscAmt", 0.00);
                        values.put("TotalAMT",0.00);
                        values.put("EDisc", 0.00);
                        values.put("DiscType", dbUtils.getItemWiseDiscount());
                        values.put("EFQty", 0.00);
                        values.put("FQty", 0.00);
                        values.put("STKNegPermission", "No");
                        values.put("PriceList", "");
                        values.put("ServerMId", 0);
                        values.put("IPLRate", 0.00);
                        values.put("IPLUnit", _m.ipUnit);
                        values.put("ConvQty", 0.00);
                        values.put("FConvQty", 0.00);
                        values.put("QtyString","");
                        values.put("FQtyString","");
                        values.put("FUnit",_m.Unit);
                        values.put("AConvQty",0);
                        values.put("AFConvQty",0);
                        values.put("RateUnit",_m.RateUnit);
                        values.put("SBUnit",_m.Unit);
                        values.put("SFUnit",_m.Unit);
                        MRApplication.db.insert("ItemDetailsCart", null, values);
                    }
                    // The scheme icon is refreshed before the list, so the red marker reflects the
                    // cart after removal.
                    schemeManagement();
                }
                invoiceItemList();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list and totals each time the screen returns from an item or edit screen,
        // since those screens change the cart tables directly.
        invoiceItemList();
        // The min-rate alert takes priority, and the scheme button is refreshed only when no item
        // is below its minimum rate.
        if(dbUtils.hasBelowMinimumRateItems()){
            showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
        }else if(dbUtils.isFreeItemScheme()){
            schemeManagement();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(view==tvDate){
            // dateFilter 0 makes the picker cap at the end of today and write VoucherDate and
            // tvDate. Returning true consumes the long press.
            dateFilter=0;
            DialogFragment newFragment = new SalesOrderActivity.DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Voucher Date");
        }
        return true;
    }
}
