package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SalesReturnBillWiseSelectActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

// Activity for entering and updating sales returns.
public class SalesReturnActivity extends BaseActivity implements View.OnClickListener,
        SalesReturnItemListRecycleAdapter.OnItemDetailsListner,
        CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {
    private UserMenuSettings userMenuSettings;
    /**
     * Static so the static DatePickerFragment can write the chosen date into this view without
     * holding an activity reference.
     */
    private static TextView tvDate;
    private TextView tvVoucherNo, tvOutStanding, tvPriceList, tvAmount;
    private View btnAddItemList, btnSave, btnScanItem;
    private RecyclerView lvItems;
    private EditText etNarration, etCustomerName;
    private ApplicationPermissions permissions;
    private CheckBox chConfirmed;
    private LinearLayout llTaxField;
    private Spinner spinnerVchType, spinnerSRMode, spinnerTimeStamp;


    private Cursor c, cTotal, crBillList, cr;
    private Cursor ccrDetailsOld;
    private int LID;
    private int UPID = 0;
    private int SalesId = 0;
    private int UPDATESTATUS = 0;
    private boolean isupdateAmt;
    private boolean ledgerIntraSate, ledgerisRegular;
    private String LName, taxType, ReturnMode, reqSVchDetail, priceList;
    private Calendar cal;
    /**
     * Static for the same reason as tvDate. It outlives the activity instance, which is why
     * onCreate clears it.
     */
    private static String VoucherDate = "";
    private Switch swSalesReference;
    private boolean confirmStatus = false;
    private double voucherTotalAmt;
    private View voucherModeView,row1, vchTypeView, NarrationView, TimestampView, customerView, CRNoteAdvanceField, btnViewBills, lblDiscField, lblTaxField;
    private TextView tvSubTotal, tvGSTIN, tvAdvanceAmt, tvItemCount;
    private final String[] timeStamp = {"AM", "PM"};
    private final String[] vchType = {"B2B", "B2C"};
    private String selectedTimeStamp, selectedVchType, selectedAddDiscMode;

    /**
     * These statics are overwritten from the database in onCreate; the initial values apply only
     * before that.
     */
    private static int currencyNOD = 2;
    private static boolean isRoundOff = true;
    private static String roundtovalue = "1.0";

    OnBackPressedCallback callback;
    ActivityResultLauncher<Intent> activityResultforPriceList;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sales_return);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();

        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        isRoundOff = dbUtils.isRoundOffEnabled();
        roundtovalue = dbUtils.getRoundToValue();


        getSupportActionBar().setTitle("Return");

        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("UPID", 0);

        // The default "No" matches the checks in onItemSelected until the spinner reports a real
        // selection.
        ReturnMode="No";
        SalesId=0;

        tvVoucherNo = findViewById(R.id.tvVoucherNo);
        tvDate = findViewById(R.id.tvDate);
        tvOutStanding = findViewById(R.id.tvOutStanding);
        tvPriceList = findViewById(R.id.tvPriceList);
        tvAmount = findViewById(R.id.tvAmount);
        btnSave = findViewById(R.id.btnSave);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = findViewById(R.id.lvItems);
        tvAmount = findViewById(R.id.tvAmount);
        llTaxField = findViewById(R.id.llTaxField);
        tvSubTotal= findViewById(R.id.tvSubTotal);
        row1 = findViewById(R.id.row1);
        tvGSTIN = findViewById(R.id.tvGSTIN);
        chConfirmed=findViewById(R.id.chConfirmed);
        NarrationView=findViewById(R.id.NarrationView);
        etNarration=findViewById(R.id.etNarration);
        swSalesReference=findViewById(R.id.swSalesReference);
        CRNoteAdvanceField=findViewById(R.id.CRNoteAdvanceField);
        btnViewBills=findViewById(R.id.btnViewBills);
        tvAdvanceAmt=findViewById(R.id.tvAdvanceAmt);
        tvItemCount=findViewById(R.id.tvItemCount);
        TimestampView=findViewById(R.id.TimestampView);
        spinnerTimeStamp=findViewById(R.id.timestamp);
        voucherModeView=findViewById(R.id.voucherModeView);
        vchTypeView=findViewById(R.id.vchTypeView);
        spinnerSRMode =findViewById(R.id.spinnerSRMode);
        spinnerVchType =findViewById(R.id.spinnerVchType);
        customerView =findViewById(R.id.customerView);
        etCustomerName =findViewById(R.id.etCustomerName);

        // The discount label is looked up only when it must be hidden, so lblDiscField stays null
        // otherwise.
        if(userMenuSettings.HDSC==1){
            lblDiscField =findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        // Same pattern as the discount label: lblTaxField is assigned only when the tax field is
        // hidden.
        if(dbUtils.isTaxFieldHidden()) {
            lblTaxField =findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }

        // Clears a date picked in an earlier instance of this screen, since the static value
        // survives between instances.
        SalesReturnActivity.VoucherDate = "";

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        setSalesReturnEntry();

        // Tapping the amount's right drawable shows or hides the details row
        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onDrawableClick() {
                if ((row1.getVisibility() == View.VISIBLE)) {
                    row1.setVisibility(View.GONE);
                } else {
                    row1.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });



        spinnerVchType.setOnItemSelectedListener(this);
        spinnerSRMode.setOnItemSelectedListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);
        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        swSalesReference.setOnCheckedChangeListener(this);
        btnViewBills.setOnClickListener(this);


        // Date editing by long press needs both the database setting and the user's CVD flag.
        // Otherwise the date cannot be changed.
        if(dbUtils.canChangeVoucherDate()) {
            if(userMenuSettings.CVD==1) {
                tvDate.setOnLongClickListener(this);
            }
        }

        getOnBackPressedDispatcher().addCallback(this, callback);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each cursor may never have been opened, hence the null checks before closing.
        if(crBillList!=null) {
            crBillList.close();
        }
        if(c!=null) {
            c.close();
        }

        if(cr!=null) {
            cr.close();
        }

        if(cTotal!=null) {
            cTotal.close();
        }
        if(ccrDetailsOld!=null) {
            ccrDetailsOld.close();
        }

        // Stops location updates when the screen goes away.
        MRApplication.locationController.removeLocationUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Child screens edit the cart tables directly, so the item list, and the bill list if
        // enabled, are reloaded each time this screen returns.
        invoiceItemList();
        if (dbUtils.isBillWiseReferenceEnabled()) {
            refreshBillWiseCollectionList();
        }
    }

    public void sendSalesReturnx(int i) {
        showProgressDialog("Uploading......");
        // The upload runs on the executor so database and network work stay off the UI thread; the
        // progress dialog is shown first.
        executorService.submit(() -> sendSalesReturnxTask(i));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btnSave) {
            // Save is disabled at once to block repeated taps. Each early return below must enable
            // it again, or the button stays dead.
            btnSave.setEnabled(false);


            // confirmStatus only follows the chConfirmed checkbox, so nothing is saved until the
            // user ticks it.
            if (!confirmStatus) {
                Utils.showToast("Confirm Sales Return Before Save", 1);
                btnSave.setEnabled(true);
                return;
            }

            if (userMenuSettings.ZRI==1) {

                if (dbUtils.hasZeroRateItems()) {
                    Utils.showToast("Item Rate Should Greater Than Zero", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            // UPDATESTATUS from the intent chooses the path: 0 creates a new return, and any other
            // value updates the one identified by UPID.
            if(UPDATESTATUS==0){
                saveSaleOrderEntry();
            }else{
                saveUpdateSaleOrderEntry();
            }


        } else if (viewId == R.id.btnAddItemList) {
            Intent intent;
            intent = new Intent(this, AddSalesReturnItemListActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", "");
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALESRETURN");
            startActivity(intent);
        } else if (viewId == R.id.tvPriceList) {
            if(userMenuSettings.UPR==1) {
                // The price list is locked once the item cart cursor has rows, because existing
                // items were priced under the current list.
                if(c!=null && c.getCount()>0){
                    Utils.showToast("PriceList could not change",1);
                }else {
                    // Changing the price list clears the confirmation, so the user has to confirm
                    // again before Save is accepted.
                    chConfirmed.setChecked(false);
                    Intent intent = new Intent(this, SelectFieldsActivity.class);
                    intent.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(intent);
                }
            }else{
                Utils.showToast("PriceList could not change",1);
            }

        }else if (viewId == R.id.btnViewBills) {
            // Bill-wise allocation needs a positive return total to distribute. A zero or negative
            // total also turns the reference switch back off.
            if(voucherTotalAmt<=0){
                Utils.showToast("Please Enter a valid Amount",1);
                swSalesReference.setChecked(false);
            }else {
                Intent intent = new Intent(this, SalesReturnBillWiseSelectActivity.class);
                intent.putExtra("LID", LID);
                intent.putExtra("SRAMT", voucherTotalAmt);
                intent.putExtra("UPDATESTATUS",UPDATESTATUS);
                intent.putExtra("isUPDATEAMT",isupdateAmt);
                intent.putExtra("UPID",UPID);

                startActivity(intent);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
        int id = compoundButton.getId();

        if (id == R.id.chConfirmed) {
            confirmStatus=status;



        } else if (id == R.id.swSalesReference) {
            if (status) {

                if(voucherTotalAmt<=0){
                    Utils.showToast("Please Enter a valid Amount",1);
                    swSalesReference.setChecked(false);
                }else{
                    Intent intent = new Intent(this, SalesReturnBillWiseSelectActivity.class);
                    intent.putExtra("LID", LID);
                    intent.putExtra("SRAMT", voucherTotalAmt);
                    intent.putExtra("UPDATESTATUS",UPDATESTATUS);
                    intent.putExtra("isUPDATEAMT",isupdateAmt);
                    intent.putExtra("UPID",UPID);
                    startActivity(intent);
                }
            }else{
                // A null where clause deletes every ReceiptBillCart row, so turning the switch off
                // drops all bill references, not only this party's. The total is then recomputed
                // without them.
                db.delete("ReceiptBillCart", null,null);
                updateTotal();
                btnViewBills.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onItemClick(SRItemListDataHolder data) {
        Intent intent = new Intent(this, AddSalesReturnItemActivity.class);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("DATA", data);
        intent.putExtra("VCHTYPE", "SALESRETURN");
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        TextView tv;

        int id = adapterView.getId();

        if (id == R.id.spinnerSRMode) {
            // Assumes each spinner row view is a TextView; its trimmed text is compared against
            // the literal "No".
            tv = (TextView) view;
            ReturnMode = tv.getText().toString().trim();

            // With automatic voucher type, mode "No" takes B2B or B2C from the ledger's regular
            // status. Any other mode always forces B2C.
            if(dbUtils.isAutoVoucherTypeEnabled()) {

                if (ReturnMode.equals("No")) {
                    if (ledgerisRegular) {
                        selectedVchType = "B2B";
                        this.spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2B"));
                    } else {
                        selectedVchType = "B2C";
                        this.spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                    }
                } else {
                    selectedVchType = "B2C";
                    this.spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                }
            }

            if(ReturnMode.equals("No")){
                if(dbUtils.isBillWiseReferenceEnabled()) {
                    swSalesReference.setVisibility(View.VISIBLE);
                    CRNoteAdvanceField.setVisibility(View.VISIBLE);
                }else{
                    swSalesReference.setVisibility(View.GONE);
                    CRNoteAdvanceField.setVisibility(View.GONE);
                }
            }else{
                swSalesReference.setVisibility(View.GONE);
                CRNoteAdvanceField.setVisibility(View.GONE);
            }

            // Intra-state status depends on the return mode, so it is recomputed on every mode
            // change before items are priced.
            ledgerIntraSate = dbUtils.isLedgerIntraState(LID, LName, ReturnMode);



        }else if (id == R.id.additionalDiscountMode) {
            tv = (TextView) view;
            selectedAddDiscMode = tv.getText().toString().trim();

            updateTotal();

        }else if (id == R.id.spinnerVchType) {

            // Without the VchType permission the spinner choice is ignored and the voucher is
            // always B2B with the "SALES" detail.
            if(permissions.VchType==1) {
                tv = (TextView) view;
                selectedVchType = tv.getText().toString().trim();

                if(selectedVchType.equals("B2B")){
                    reqSVchDetail="SALES";
                }else{
                    reqSVchDetail="SALESB2C";
                }
            }else{
                selectedVchType="B2B";
                reqSVchDetail="SALES";
            }

            // Runs after reqSVchDetail is set, because the voucher details depend on the chosen
            // type.
            setVoucherDetails();
        }else if (id == R.id.timestamp) {
            tv = (TextView) view;
            selectedTimeStamp = tv.getText().toString().trim();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        // When the timestamp spinner loses its selection, the last chosen AM/PM value is selected
        // again.
        if(adapterView.getId()==R.id.timestamp) {
            this.spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(this.timeStamp,
                    selectedTimeStamp));
        }
    }

    @Override
    public void onRemoved(SRItemListDataHolder data) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setMessage("Do you want to Remove "+data.ItemName+" From List?");
        builder1.setTitle("Alert");


        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Only this party's rows for this item in the current company are removed;
                        // the list is then reloaded from the cart.
                        db.delete("SRItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=?",
                                new String[]{String.valueOf(LID),dbUtils.getCompanyId(),
                                        String.valueOf(data.ItemID)});

                       invoiceItemList();

                    }
                });

        // Not cancelable, so the dialog closes only through Yes or No and never by back or an
        // outside tap.
        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog
            .OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            DatePickerDialog dpd;
            // Both branches seed the picker with today. Time.month is zero-based like
            // Calendar.MONTH, so either value can go straight to DatePickerDialog.
            if (Build.VERSION.SDK_INT >= 24) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dpd = new DatePickerDialog(getActivity(), this, year, month,
                        day);
            } else {
                int year, month, day;
                @SuppressWarnings("deprecation") Time currentTime = new Time();
                currentTime.setToNow();
                year = currentTime.year;
                month = currentTime.month;
                day = currentTime.monthDay;


                dpd = new DatePickerDialog(getActivity(), this, year, month,
                        day);
            }

            // The picker allows dates up to one day ahead. 86400 * 1000 is 86,400,000 ms, which
            // still fits in int arithmetic, added to now minus one second.
            long now = System.currentTimeMillis() - 1000;
            long after = now + (86400 * 1000);
            dpd.getDatePicker().setMaxDate(after);

            return dpd;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based, so month 2 is stored as "03" and day 5 as "05".
            // The stored form is year-month-day with a midnight time part.
            SalesReturnActivity.VoucherDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day) + " 00:00:00";
            // The label shows day-month-year, unlike the stored VoucherDate, so the two strings
            // are not interchangeable.
            String setdate= (day < 10 ? "0" + day : day) + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + year;
             SalesReturnActivity.tvDate.setText(setdate);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == tvDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Voucher Date");
        }
        // The long press is always reported as consumed, even for views other than tvDate.
        return true;
    }



}
