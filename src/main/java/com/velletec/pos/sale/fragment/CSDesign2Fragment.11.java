package com.velletec.pos.sale.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import activityresult.ResultLauncher;
import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.ReceiptDialogActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * These are static, so every instance of this fragment shares them; onCreate reloads them from
     * dbUtils each time a fragment is created, so the newest instance's settings apply to all.
     */
    private static boolean isRoundOff = true;
    private static int currencyNOD = 2;
    private static String roundtovalue = "1.0";
    private static int dateFilter = 0;
    /**
     * Reset to empty in onCreate so a date picked in an earlier instance does not carry into a new
     * entry.
     */
    private static String VoucherDate = "";
    private static TextView tvDate;
    private final String[] cashSale = {"Yes", "No"};
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    private int LID, HOLDID, salesrecId;
    private String LName;
    private Spinner spinnerVchType, spinnerSalesMode, spinnerDiscMode, spinnerTimeStamp;
    private View salesModeView, vchTypeView, btnSave, NarrationView, AutoReceiptView, POSCollectionView, TimestampView,
            CashDetails, CardDetails, UPIDetails;
    private View addDiscField;
    private EditText etRecAmt, etAddDisc, etCustomerName, etNarration, etBarcode;
    private RecyclerView lvItems;
    private View etDisc, btnHold, btnSelectCustomer;
    private TextView btnCash, btnCard, btnUPI;
    private View vwCash, vwCard, vwUPI;
    private TextView tvVoucherNo, tvItemCount, tvAmount, tvSubTotal, etHFQty, tvPriceList;
    private EditText etCashAmount, etCardAmount, etUPIAmount, etCashTendered, etBankName, etCardNo, etReference, etUReference;
    private View cashTenderedField;
    private TextView tvCashTenderedBalance;
    private LinearLayout llTaxField;
    private Calendar cal;
    private String selectedsalesMode, selectedVchType, selectedAddDiscMode, selectedTimeStamp;
    private String voucherNO2;
    private int vchID2;
    private double voucherTotalAmt = 0.0;
    private ReceiptDetails receipt = null;

    private boolean ledgerisRegular, ledgerIntraSate;
    private int UPID = 0, UPDATESTATUS = 0;
    private String reqSVchDetail;
    private OnFragmentListner mListener;
    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private Cursor c, cr, cTotal;
    private ApplicationPermissions permission, permissions;
    private UserMenuSettings userSettings;

    //activity result
    ResultLauncher<Intent> activityResultforPriceList;
    ResultLauncher<Intent> activityResultforBank;
    ResultLauncher<Intent> activityResultforReceiept;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentListner. Any other host fails here, at attach
        // time, rather than later when a sale is saved or held.
        if (context instanceof OnFragmentListner) {
            mListener = (OnFragmentListner) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            // Disabled before any check so a second tap cannot start a second save. Every
            // validation failure below re-enables it before returning.
            btnSave.setEnabled(false);

            if (dbUtils.hasMinRateBlock()) {
                showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
                return;
            }
            // The zero-rate check runs only when the ZRI setting is 1. The min-rate check before
            // it always runs.
            if (userSettings.ZRI == 1 && dbUtils.hasInvalidRates()) {
                Utils.showToast("Item Rate Should Greater Than Zero", 1);
                btnSave.setEnabled(true);
                return;
            }
            // UPDATESTATUS comes from the arguments and defaults to 0, so a plain new sale takes
            // the first branch and any nonzero value edits an existing entry.
            if (UPDATESTATUS == 0)
                saveSaleEntry();
            else
                saveUpdateSaleEntry();
        } else if (view == tvPriceList) {
            // The price list can only change while the cart is still empty
            if (userSettings.UPR == 1 && (c == null || c.getCount() <= 0)) {
                Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
                intent.putExtra("FILTER", "PRICELIST");
                activityResultforPriceList.launch(intent);
            } else
                Utils.showToast("PriceList could not change", 1);
        } else if (view == btnCash) {
            // Only the chosen tab's underline is shown. The other underlines use INVISIBLE so they
            // keep their space and the tab row does not shift.
            vwCash.setVisibility(View.VISIBLE);
            vwCard.setVisibility(View.INVISIBLE);
            vwUPI.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.VISIBLE);
            CardDetails.setVisibility(View.GONE);
            UPIDetails.setVisibility(View.GONE);
            // Only the cash tab shows the tendered-amount field. The card and UPI tabs hide it.
            cashTenderedField.setVisibility(View.VISIBLE);
        } else if (view == btnCard) {
            vwCard.setVisibility(View.VISIBLE);
            vwCash.setVisibility(View.INVISIBLE);
            vwUPI.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.GONE);
            CardDetails.setVisibility(View.VISIBLE);
            UPIDetails.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        } else if (view == btnUPI) {
            vwUPI.setVisibility(View.VISIBLE);
            vwCard.setVisibility(View.INVISIBLE);
            vwCash.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.GONE);
            CardDetails.setVisibility(View.GONE);
            UPIDetails.setVisibility(View.VISIBLE);
            cashTenderedField.setVisibility(View.GONE);
        } else if (view == etBankName) {
            Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
            intent.putExtra("FILTER", "BANK");
            activityResultforBank.launch(intent);
        } else if (view == btnHold) {
            holdSalesEntry();
        } else if (view == btnSelectCustomer) {
            Intent intent = new Intent(getActivity(), SelectPartyActivity2.class);
            intent.putExtra("FROM", "COUNTER");
            intent.putExtra("COUNTER2", true);
            // This reuses the bank launcher, as the hold-list long click does. One result callback
            // therefore receives bank, party and hold-list results.
            activityResultforBank.launch(intent);
        } else if (view == etRecAmt) {
            Intent intent = new Intent(getActivity(), ReceiptDialogActivity.class);
            intent.putExtra("VCHID", vchID2);
            intent.putExtra("VoucherNo", voucherNO2);
            intent.putExtra("salesAMT", voucherTotalAmt);
            intent.putExtra("ReceiptDATA", receipt);
            // UPDATE is 1 only when the receipt already holds a positive amount, so an existing
            // receipt is edited rather than added again.
            intent.putExtra("UPDATE", (receipt.amount > 0) ? 1 : 0);
            // SINVOICEUPDATE is true only when salesrecId is positive.
            intent.putExtra("SINVOICEUPDATE", salesrecId > 0);
            activityResultforReceiept.launch(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them LID, HOLDID, UPID and UPDATESTATUS stay 0 and LName
        // stays null.
        if (getArguments() != null) {
            LID = getArguments().getInt("LID", 0);
            LName = getArguments().getString("LNAME");
            HOLDID = getArguments().getInt("HOLDID", 0);
            UPID = getArguments().getInt("UPID", 0);
            UPDATESTATUS = getArguments().getInt("UPDATESTATUS", 0);
        }
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        cal = Calendar.getInstance();
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();
        VoucherDate = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.pos_design2, container, false);

        salesModeView = mView.findViewById(R.id.layout_salesModeView);
        vchTypeView = mView.findViewById(R.id.pos_vchTypeView);
        addDiscField = mView.findViewById(R.id.salesAddPer);

        spinnerSalesMode = (Spinner) mView.findViewById(R.id.sale_spSalesMode);
        spinnerVchType = (Spinner) mView.findViewById(R.id.pos_spVchType);
        spinnerDiscMode = (Spinner) mView.findViewById(R.id.sale_spDiscMode);
        tvVoucherNo = (TextView) mView.findViewById(R.id.pos_tvVoucherNo);
        tvDate = (TextView) mView.findViewById(R.id.sale_tvSalesDate);
        tvPriceList = (TextView) mView.findViewById(R.id.sale_tvPriceList);

        tvAmount = (TextView) mView.findViewById(R.id.pos_tvAmount);

        btnSave = mView.findViewById(R.id.salesEnt_btnSave);
        AutoReceiptView = mView.findViewById(R.id.layout_receipt);
        etRecAmt = (EditText) mView.findViewById(R.id.receipt_amt);
        addDiscField = mView.findViewById(R.id.salesAddPer);
        etAddDisc = (EditText) mView.findViewById(R.id.sale_etAddDiscPer);
        etCustomerName = (EditText) mView.findViewById(R.id.SalesEnt_etCustomerName);
        lvItems = (RecyclerView) mView.findViewById(R.id.salesEnt_ItemList);
        tvAmount = (TextView) mView.findViewById(R.id.pos_tvAmount);
        llTaxField = (LinearLayout) mView.findViewById(R.id.pos_llTaxField);
        tvSubTotal = (TextView) mView.findViewById(R.id.pos_tvSubTotal);
        NarrationView = mView.findViewById(R.id.layout_NarrationView);
        etNarration = (EditText) mView.findViewById(R.id.pos_etNarration);
        etBarcode = (EditText) mView.findViewById(R.id.pos_etBarcode);

        btnCash = (TextView) mView.findViewById(R.id.pos_btnCash);
        btnCard = (TextView) mView.findViewById(R.id.pos_btnCard);
        btnUPI = (TextView) mView.findViewById(R.id.pos_btnUPI);

        vwCash = (View) mView.findViewById(R.id.pos_vwCash);
        vwCard = (View) mView.findViewById(R.id.pos_vwCard);
        vwUPI = (View) mView.findViewById(R.id.pos_vwUPI);
        CashDetails = mView.findViewById(R.id.CASHDetails);
        CardDetails = mView.findViewById(R.id.CARDDetails);
        UPIDetails = mView.findViewById(R.id.UPIDetails);
        etCashAmount = (EditText) mView.findViewById(R.id.pos_CashAmount);
        etCardAmount = (EditText) mView.findViewById(R.id.pos_CardAmount);
        etUPIAmount = (EditText) mView.findViewById(R.id.pos_UPIAmount);
        cashTenderedField = mView.findViewById(R.id.layout_cashTended);
        etCashTendered = (EditText) mView.findViewById(R.id.pos_etCashTendered);
        tvCashTenderedBalance = (TextView) mView.findViewById(R.id.pos_tvBalance);
        tvItemCount = (TextView) mView.findViewById(R.id.pos_tvItemCount);
        etHFQty = (TextView) mView.findViewById(R.id.sale_tvTotalFree);
        etBankName = (EditText) mView.findViewById(R.id.pos_BankName);
        etCardNo = (EditText) mView.findViewById(R.id.pos_CardNo);
        etReference = (EditText) mView.findViewById(R.id.pos_CardRef);
        etUReference = (EditText) mView.findViewById(R.id.pos_UPIRef);
        btnHold = mView.findViewById(R.id.pos_btnHold);
        btnSelectCustomer = mView.findViewById(R.id.pos_btnSelectCustomer);
        POSCollectionView = mView.findViewById(R.id.pos_CollectionView);
        TimestampView = mView.findViewById(R.id.pos_TimeStampView);

        spinnerTimeStamp = (Spinner) mView.findViewById(R.id.sale_spTimeStamp);

        // etDisc is looked up only when HDSC is 1 and is left null otherwise.
        if (userSettings.HDSC == 1) {
            etDisc = mView.findViewById(R.id.salesEnt_etDiscount);
            etDisc.setVisibility(View.GONE);
        }

        if (permissions.freeQty == 1)
            etHFQty.setVisibility(View.VISIBLE);
        else
            etHFQty.setVisibility(View.GONE);

        // A customer can be picked only when no party id was passed in (LID <= 0).
        btnSelectCustomer.setEnabled(LID<=0);

        lvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), LinearLayoutManager.VERTICAL));


        // These run before the text watchers below are attached, so filling the fields here does
        // not trigger updateTotal or updatePaymentMode.
        setSalesDetailsEntry();
        invoiceItemList();

        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the amount toggles the tax breakdown between shown and hidden.
                if (llTaxField.getVisibility() == View.VISIBLE)
                    llTaxField.setVisibility(View.GONE);
                else
                    llTaxField.setVisibility(View.VISIBLE);
            }
        });

        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }
        });

        etCardAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Split amounts are redistributed only after the voucher has a positive total.
                // Edits on an empty voucher are ignored.
                if (voucherTotalAmt > 0)
                    updatePaymentMode();
            }
        });

        etUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (voucherTotalAmt > 0)
                    updatePaymentMode();
            }
        });

        etCashTendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                UpdateCashTendered();
            }
        });

        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerVchType.setOnItemSelectedListener(this);
        spinnerSalesMode.setOnItemSelectedListener(this);

        etRecAmt.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        tvPriceList.setOnClickListener(this);

        btnHold.setOnClickListener(this);
        btnHold.setOnLongClickListener(this);

        etBarcode.setOnEditorActionListener(this);
        lvItems.setOnFocusChangeListener(this);

        // Both the database flag and the user's CVD setting must allow it before long-pressing the
        // date opens the picker.
        if (dbUtils.isChangeVchDate() && userSettings.CVD == 1)
            tvDate.setOnLongClickListener(this);

        btnCash.setOnClickListener(this);
        btnCard.setOnClickListener(this);
        btnUPI.setOnClickListener(this);
        etBankName.setOnClickListener(this);
        btnSelectCustomer.setOnClickListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);

        setFocusOnBarCode();

        return mView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cursors opened by this fragment are closed here, and each one may still be null if it
        // was never queried.
        if (c != null)
            c.close();
        if (cr != null)
            cr.close();
        if (cTotal != null)
            cTotal.close();
        mListener = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Accepts IME Next or Done, or a hardware Enter key-down. Scanners that send Enter reach
        // the key-event branch, where event is not null.
        if ((actionId == EditorInfo.IME_ACTION_NEXT) ||
                (actionId == EditorInfo.IME_ACTION_DONE) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                // Items are added only for the cash party (LID 0 named "Cash") or a chosen party
                // (LID > 0). With LID 0 and any other name, the input is ignored.
                if ((LID == 0 && LName.equals("Cash")) || LID > 0) {
                    String barCode = etBarcode.getText().toString().trim();
                    SearchAndAddBarCodeItem(barCode);
                }
            }
        }
        // Always returns true to consume the action, so the keyboard does not move focus away from
        // the barcode field.
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // When the item list gains focus, focus goes straight back to the barcode field so the
        // next scan lands there.
        if (view.getId() == R.id.salesEnt_ItemList) {
            if (b)
                setFocusOnBarCode();
        } else
            view.requestFocus();
    }

    @Override
    public void onItemQtyEnetered(SItemListDataHolder item) {
        // The cart is backed up before totals are recalculated for each quantity change.
        invoiceItemListBackup();
        updateTotal();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.pos_spVchType:
                // Without the VchType permission the spinner's choice is ignored, and the voucher
                // is always B2B with SALES details.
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
                setVoucherDetails();
                break;

            case R.id.sale_spSalesMode:
                selectedsalesMode = ((TextView) view).getText().toString().trim();

                // When sales vouchers are typed, a credit sale ("No") follows the ledger: regular
                // parties get B2B and others get B2C. A cash sale is always B2C.
                if (dbUtils.isSalesVchType()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            // setSelection fires this listener again for pos_spVchType if the
                            // position changes. That call recomputes reqSVchDetail and the voucher
                            // details.
                            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2B"));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                    }
                }
                // A credit sale hides the POS collection and tendered fields, and shows
                // auto-receipt only when the AR permission is 1. A cash sale shows the collection
                // view instead.
                if (selectedsalesMode.equals("No")) {
                    if (permissions.AR == 1)
                        AutoReceiptView.setVisibility(View.VISIBLE);
                    else
                        AutoReceiptView.setVisibility(View.GONE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                } else {
                    AutoReceiptView.setVisibility(View.GONE);
                    POSCollectionView.setVisibility(View.VISIBLE);
                }
                // Recomputed after every sales-mode change, because the result depends on the
                // selected mode as well as the party.
                ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
                break;

            case R.id.sale_spDiscMode:
                selectedAddDiscMode = ((TextView) view).getText().toString().trim();
                // Switching between amount and percent discount changes the total, so it is
                // recalculated immediately.
                updateTotal();
                break;

            case R.id.sale_spTimeStamp:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == tvDate) {
            DatePickerFragment fragement = new DatePickerFragment();
            // dateFilter is reset to 0 before the picker opens.
            dateFilter = 0;
            fragement.show(getChildFragmentManager(), "Voucher Date");
        } else if (view == btnHold) {
            Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
            intent.putExtra("FILTER", "HOLDLIST");
            activityResultforBank.launch(intent);
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (adapterView.getId()) {
            case R.id.pos_spVchType:
                // When a spinner loses its selection, the last value stored in the matching field
                // is restored. The stored value must be one of that spinner's array entries for
                // the lookup to find its position.
                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
                break;
            case R.id.sale_spSalesMode:
                spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.sale_spDiscMode:
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;

            case R.id.sale_spTimeStamp:
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
        }
    }

    /**
     * Callbacks the host activity receives, with the voucher id, when a sale is saved or held.
     */
    public interface OnFragmentListner {
        public void onSalesSaved(int vchId);

        public void onTrigerHold(int vchId);
    }
}
