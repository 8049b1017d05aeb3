package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Screen for editing an existing sale, with item entry, payment collection and receipt details. It
 * registers itself as the listener for clicks, spinners, the item adapters, check changes, editor
 * actions, focus and long clicks.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private String selectedVchTypeTemp;
    private int ID=0, LID = 0;
    private LayoutInflater minFlater;

    private String CST, TIN, Mobile, Phone, GSTIN, LName, LAddress, LAddress2, LAddress3;
    private String StateCode, PinCode, Email, State, parent;
    private String ledgerGSTN, ledgerPAN, selectedVchType, selectedAddDiscMode;

    //Manage Dynamic Product list
    private SalesItemListRecycleAdapter adapter;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;

    private double voucherTotalAmt = 0, voucherTotalTaxAmt = 0;
    private double openingBalance = 0;
    private double closingSalesBalance = 0, closingBalance = 0;
    private boolean ledgerisRegular, ledgerIntraSate, ledgerisTCSApplicable;

    private Cursor c, cTotal,cr;
    /**
     * These static fields belong to the class, not the screen, so their values outlive this
     * activity and carry over to the next instance.
     */
    private static  LedgerConsigneeAddressData consigneeData = null;
    private static boolean isRoundOff = true, hasLedgerDiscoundSlab = false;
    private static int currencyNOD = 2, dateFilter=0;
    private static String roundtovalue = "1.0", VoucherDate="";
    private static TextView tvDate;
    private static EditText etLPONODate;
    private String reqSVchDetail, vdate, selectedTimeStamp;
    private final String[] cashSale = new String[]{"Yes", "No"};

    private final String[] vchType = new String[]{"B2B", "B2C"};
    private final String[] discMode = new String[]{"Amt", "Per"};
    private final String[] timeStamp = new String[]{"AM", "PM"};
    private String selectedsalesMode;
    private int vchID1, vchID2, vchID2New;
    private String voucherNO1, voucherNO2, voucherNO2New;

    private ReceiptDetails receipt = null;
    private double receiveAmt = 0, AddDiscAmt=0, EAddDisc = 0;
    private String priceList, taxType;
    private LinkedHashMap<String, Double> ledger = null;

    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    private Calendar cal;
    private String MailingName = "";
    private int salesrecId = 0;

    private boolean confirmStatus = false;

    private boolean RMode = false, RModeOld=false;

    private final String voucherNumer1New = "";
    private String prefix1New = "", suffix1New = "";
    private String PMode = "", BankName = "" ,CardNo = "", BReference = "", UReference = "";
    private double cashAmount = 0, cardAmount = 0, upiAmount = 0, salesVoucherAmountOld= 0, recVoucherAmountOld=0;


    private EditText etCustomerName;
    private EditText etNarration, etRecAmt, etLPONO, etAddDisc;
    private EditText etBarcode, etCashTendered;
    private Spinner spinnerSalesMode, spinnerVchType, spinnerDiscMode, spinnerTimeStamp;
    private ArrayAdapter<String> adapterSMode, adapterVchType, adapterDiscMode, adapterTimeStamp;
    private TextView tvVoucherNo, tvSubTotal , tvAmount;

    private TextView tvGSTIN, tvItemCount;
    private TextView tvPriceList,btnChangeAddress, btnSchemeOffer,tvOutStanding,tvCashTenderedBalance, lblcupi;
    private RecyclerView lvItems;
    private Switch swColectionMode;
    private View btnSave, btnScanItem, btnAddItemList;
    private View vchTypeView,salesModeView, ReceieptView, TimestampView, NarrationView, LPONOView, GSTNView, CollectionModeView, AutoReceiptView,row1;
    private View lblDiscField, lblTaxField, cashTenderedField, addDiscField;

    private LinearLayout llTaxField;
    private CheckBox chConfirmed;

    /**
     * Stores the consignee address picked on the address screen. Android 13 (API 33) and later use
     * the typed lookup; older versions need the cast. A result with no data leaves the previous
     * consignee in place.
     */
    ActivityResultLauncher<Intent> activityforConsigneeResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent=result.getData();
            if (intent != null) {
                if (Build.VERSION.SDK_INT >= 33) {
                    consigneeData = intent.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
                }else{
                    //noinspection deprecation
                    consigneeData = (LedgerConsigneeAddressData) intent.getSerializableExtra("DATA_CONSIGNEE");
                }
            }
        }
    });

    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // Only a result tagged "PRICELIST" changes the price list; other filters are ignored.
            if(intent.getStringExtra("FILTER").equals("PRICELIST")) {
                this.priceList = intent.getStringExtra("NAME");
                tvPriceList.setText(this.priceList);
            }
        }
    });

    /**
     * Fills the received-amount field from the receipt screen, formatted to currencyNOD decimals.
     * For example, with currencyNOD 2, an amount of 150.5 shows as "150.50". A zero or negative
     * amount clears the field.
     */
    ActivityResultLauncher<Intent> activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
            if(receipt.amount>0)
                etRecAmt.setText(String.format("%."+currencyNOD+"f", receipt.amount));
            else
                etRecAmt.setText("");
            // Totals are recomputed after the field changes, in both branches.
            updateReceiveAmt();

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            @SuppressWarnings("unused") Intent intent = result.getData();
            if(receipt.amount>0)
                etRecAmt.setText(String.format("%."+currencyNOD+"f", receipt.amount));
            else
                etRecAmt.setText("");
            updateReceiveAmt();
        }
    });

    // COLLECTION MODE
    ActivityResultLauncher<Intent> responseSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // A "RESULTCODE" of 200 means the payment succeeded. A missing code reads as 0 and is
            // treated as a failure.
            if (intent.getIntExtra("RESULTCODE", 0)==200) {
                Utils.showToast(intent.getStringExtra("RESULTMSG"), 1);
                PMode = intent.getStringExtra("PMODE");
                BankName = intent.getStringExtra("BANK");
                CardNo = intent.getStringExtra("CARDNO");
                BReference = intent.getStringExtra("BREFERENCE");
                UReference = intent.getStringExtra("UREFERENCE");
            } else {
                // On failure, every payment detail is wiped and the collection switch is turned
                // off, so the switch is never left on without details behind it.
                PMode = "";
                BankName = "";
                CardNo = "";
                BReference = "";
                UReference = "";
                swColectionMode.setChecked(false);
                Utils.showToast(intent.getStringExtra("RESULTMSG"), 1);
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // The switch is turned off only if no payment mode was recorded before. This keeps an
            // earlier successful collection on after a later cancel.
            if(PMode.trim().length()<=0)
                swColectionMode.setChecked(false);
            Utils.showToast("Transaction Cancel", 1);
        }
    });

    //POS MODE
    ActivityResultLauncher<Intent> responseSPOSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Records the bank details and the split across cash, card and UPI. Any amount that is
        // missing becomes 0. PMode is not set here.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            BankName = intent.getStringExtra("BANK");
            CardNo = intent.getStringExtra("CARDNO");
            BReference = intent.getStringExtra("BREFERENCE");
            UReference = intent.getStringExtra("UREFERENCE");

            this.cashAmount = intent.getDoubleExtra("CashAmount", 0);
            this.cardAmount = intent.getDoubleExtra("CardAmount", 0);
            this.upiAmount = intent.getDoubleExtra("UPIAmount", 0);
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if(PMode.trim().length()<=0)
                swColectionMode.setChecked(false);
            Utils.showToast("Transaction Cancel", 1);
        }
    });

    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {

            // A confirmation is asked only when the cursor has rows; with no rows, or no cursor,
            // the screen closes at once.
            if (c != null && c.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesUpdateActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed without a choice, so the user must pick Yes or
                // No.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                SalesUpdateActivity.this.finish();
            }
        }
    };

}
