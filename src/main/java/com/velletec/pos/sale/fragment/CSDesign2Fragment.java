package com.velletec.pos.sale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * The fragment itself handles spinner selection, clicks, editor actions, cart callbacks from the
 * item adapter, focus changes and long clicks for its views.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {

    private OnFragmentListner mListener;
    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private Cursor c;
    private View POSCollectionView, TimestampView, AutoReceiptView, NarrationView, vchTypeView, salesModeView, vwCard, vwCash, vwUPI, CashDetails, CardDetails, UPIDetails;
    private TextView btnCash, btnCard, tvItemCount, tvSubTotal, tvAmount, etHFQty, tvPriceList, tvCashTenderedBalance, btnUPI, tvVoucherNo;
    private RecyclerView lvItems;
    private SItemListRecycleDesign2Adapter adapter;
    private LinearLayout llTaxField;
    private View btnSave, btnHold, btnSelectCustomer, etDisc, cashTenderedField, addDiscField;
    private EditText etCustomerName, etBarcode, etReference, etCashTendered, etRecAmt, etNarration, etCardAmount, etCardNo, etBankName, etUPIAmount, etUReference, etCashAmount, etAddDisc;
    private ArrayAdapter<String> adapterVchType, adapterTimeStamp, adapterSMode, adapterDiscMode;
    private Spinner spinnerVchType, spinnerTimeStamp, spinnerSalesMode, spinnerDiscMode;
    private Calendar cal;
    private LayoutInflater minFlater;
    private String parent;

    private UserMenuSettings userSettings;
    private Cursor cTotal, cr;

    /**
     * These statics are shared by every instance and keep their values after a fragment is
     * recreated. With currencyNOD at 2, amounts are formatted with "%.2f", so 12.5 shows as
     * "12.50".
     */
    private static int currencyNOD = 2;
    private static String roundtovalue = "1.0";
    private static boolean isRoundOff = true;
    private static String VoucherDate = "";
    private static int dateFilter;
    private static TextView tvDate;
    private final String[] cashSale = {"Yes", "No"};
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    private ReceiptDetails receipt = null;
    private ApplicationPermissions permission;
    private ApplicationPermissions permissions;
    private String MailingName = "", prefix = "", suffix = "";
    private String voucherNumer = "", vdate;
    private int vchID1 = 0;
    private String voucherNO1, prefix1 = "", suffix1 = "";
    private String voucherNumer1 = "";
    private int vchID2 = 0;
    private String voucherNO2;
    private int UPID = 0, UPDATESTATUS = 0;
    private LinkedHashMap<String, Double> ledger = null;
    private String selectedVchType, selectedsalesMode, selectedVchTypeTemp, selectedAddDiscMode, selectedTimeStamp;
    private final Cursor crDetailsOld = null;
    private final double srAmountOld = 0.0;
    private double voucherTotalAmt, voucherTotalTaxAmt;
    private double AddDiscAmt, EAddDisc, receiveAmt, openingBalance, closingBalance, closingSalesBalance;
    private final boolean isUpdate = false;
    private final int masterID = 0;
    private String RefStatus = "No", TIN, GSTIN, CST, PinCode, Phone, Mobile, Email, StateCode, priceList, taxType;
    private final String RefVchNumber = "";
    private String LName, LAddress, LAddress2, LAddress3, State, reqSVchDetail, ledgerPAN, ledgerGSTN;
    private int LID;
    private final int RefServerId = 0, RefAndroidId = 0;
    private String PMode = "", BankName = "", CardNo = "", BReference = "", UReference = "";
    private int HOLDID = 0;
    private int salesrecId = 0;
    private boolean RModeOld = false;
    private boolean ledgerIntraSate, ledgerisTCSApplicable, ledgerisRegular;

    /**
     * The host gets these callbacks: a chosen held bill ID, or the action ID after a sale is saved
     * or printed.
     */
    public interface OnFragmentListner {
        void onTrigerHold(int id);

        void onSalesSaved(int actionID);
    }
    /**
     * Launchers are registered as field initializers because AndroidX requires registration before
     * the fragment reaches STARTED.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                // Only a PRICELIST result updates the price list. Results with any other FILTER
                // value are ignored.
                if (intent.getStringExtra("FILTER").equals("PRICELIST")) {
                    priceList = intent.getStringExtra("NAME");
                    tvPriceList.setText(priceList);
                }
            }
        }
    });
    /**
     * One launcher serves several pickers. The FILTER extra (BANK, HOLDLIST, COUNTER,
     * COUNTERPRINT) decides which field or callback gets the result.
     */
    ActivityResultLauncher<Intent> activityResultforBank = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                if (intent.getStringExtra("FILTER").equals("BANK"))
                    etBankName.setText(intent.getStringExtra("NAME"));
                else if (intent.getStringExtra("FILTER").equals("HOLDLIST")){
                    // Without an attached listener the hold selection is dropped. The ID defaults
                    // to 0 when the extra is absent.
                    if (mListener != null) {
                        mListener.onTrigerHold(intent.getIntExtra("ID", 0));
                    }
                }
                else if (intent.getStringExtra("FILTER").equals("COUNTER"))
                    etCustomerName.setText(intent.getStringExtra("NAME"));
                else if (intent.getStringExtra("FILTER").equals("COUNTERPRINT")){
                    if (mListener != null) {
                        mListener.onSalesSaved(intent.getIntExtra("ID", 0));
                    }
                }
            }
            else {
                // On a non-OK result only COUNTERPRINT reports back. It sends action ID 0, so the
                // host still learns that the print screen closed.
                if (activityResultData.getData().getStringExtra("FILTER").equals("COUNTERPRINT")){
                    if (mListener != null) {
                        mListener.onSalesSaved(0);
                    }
                }
            }
        }
    });
    ActivityResultLauncher<Intent> activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                // The returned receipt replaces the one held before.
                receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
                // An amount of zero or less clears the field instead of showing "0.00".
                if (receipt.amount > 0)
                    etRecAmt.setText(String.format("%." + currencyNOD + "f", receipt.amount));
                else
                    etRecAmt.setText("");
                // The received total is recomputed each time the field text changes here.
                updateReceiveAmt();
            }
            else {
                // On cancel the returned data is not read. The field is restored from the receipt
                // already held, using the same formatting rule.
                if (activityResultData.getResultCode() == Activity.RESULT_CANCELED){
                    Intent intent = activityResultData.getData();
                    etRecAmt.setText(receipt.amount > 0 ? String.format("%." + currencyNOD + "f", receipt.amount) : "");
                    updateReceiveAmt();
                }
            }
        }
    });
}
