package com.velletec.pos.sale.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Screen for entering a sales return. It implements the click, long-click, check, spinner and
 * item-detail listeners itself, and it uploads saved returns.
 */
public class SalesReturnActivity extends BaseActivity implements View.OnClickListener, SalesReturnItemListRecycleAdapter.OnItemDetailsListner
        , CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Fixed choices for the spinners. The position picked in each spinner indexes these arrays.
     */
    private final String[] timeStamp = new String[]{"AM", "PM"};
    private final String[] cashSaleReturn = new String[]{"Yes", "No"};
    private final String[] discMode = new String[]{"Amt", "Per"};
    private final String[] vchType = new String[]{"B2B", "B2C"};
    private final Cursor crDetailsOld = null;
    private final double srAmountOld = 0.00;
    private LayoutInflater minFlater;
    private View btnScanItem, btnAddItemList, btnViewBills, row1;
    private TextView tvItemCount, tvPriceList, tvVoucherNo, tvAmount, tvAdvanceAmt, tvGSTIN, tvOutStanding;
    private View lblTaxField, lblDiscField;
    private RecyclerView lvItems;
    private SalesReturnItemListRecycleAdapter adapter;
    private EditText etCustomerName, etNarration;
    private TextView tvSubTotal;
    private View btnSave;
    private Spinner spinnerTimeStamp, spinnerSRMode, spinnerVchType;
    private ArrayAdapter<String> adapterTimeStamp, adapterSMode, adapterDiscMode, adapterVchType;
    private double EAddDisc, AddDiscAmt;
    private CheckBox chConfirmed;
    private String selectedTimeStamp, selectedVchType, selectedVchTypeTemp, selectedAddDiscMode;
    private static TextView tvDate;
    /**
     * Static, so this value is shared by all instances of the activity in the process and keeps
     * its value after the screen closes.
     */
    private static boolean isRoundOff = true;
    private static String roundtovalue = "1.0";
    private static String VoucherDate = "";
    private LinearLayout llTaxField;
    /**
     * Static number of decimal places used for the currency, shared across instances.
     */
    private static int currencyNOD = 2;
    private Cursor cr, c, cTotal, crBillList;
    private UserMenuSettings userMenuSettings;
    private int vchID1, LID;
    private Calendar cal;
    private String voucherNO1, MailingName = "", LName, LAddress, LAddress2, LAddress3, Mobile, Email, GSTIN, CST, priceList,
            State, StateCode, PinCode, ledgerGSTN, taxType, Phone, parent, reqSVchDetail, TIN, ledgerPAN, ReturnMode, vdate;
    private boolean ledgerisTCSApplicable, ledgerIntraSate, ledgerisRegular, confirmStatus = false;
    private double voucherTotalAmt, openingBalance, closingBalance, closingSalesBalance;
    private String prefix = "", suffix = "", voucherNumer = "";
    private View TimestampView, vchTypeView, CRNoteAdvanceField, NarrationView, voucherModeView, customerView;
    private Switch swSalesReference;
    private ApplicationPermissions permissions;

    /**
     * Zero in these ids means no existing record is being edited or linked.
     */
    private int UPID = 0, SalesId = 0;
    private int UPDATESTATUS = 0;
    private String Rprefix = "", Rsuffix = "", RvoucherNumer = "";
    private int RvchID1, oldRPId = 0;
    private String RvoucherNO1, oldVchRPOnly = "No";
    private double recAdvamount = 0.0;
    private boolean isupdateAmt = false;
    private Cursor ccrDetailsOld = null;
    /**
     * Stays null until ledger amounts are filled in. The LinkedHashMap keeps the ledgers in the
     * order they were inserted.
     */
    private LinkedHashMap<String, Double> ledger = null;

    // Asks before leaving when the entry already holds items
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // A non-empty cursor c means items are already entered, so the user is asked to
            // confirm before closing. With no items the activity closes at once.
            if (c != null && c.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesReturnActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");

                builder.setPositiveButton("Yes", (dialog, which) -> finish());

                builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

                // The dialog is not cancelable, so the user has to pick Yes or No.
                builder.setCancelable(false);
                builder.create().show();
            } else {
                finish();
            }
        }
    };

    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a RESULT_OK whose FILTER extra is "PRICELIST" changes the selected price list.
            // Any other result leaves it as it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent i = result.getData();
                if (i.getStringExtra("FILTER").equals("PRICELIST")) {
                    priceList = i.getStringExtra("NAME");
                    tvPriceList.setText(priceList);
                }
            }
        }
    });

    /**
     * There is no where clause, so every row in the cart table is removed, not just the rows for
     * this entry.
     */
    private void clearItemCartDetails() {
        db.delete("SRItemDetailsCart", null, null);
    }

    // Uploads the pending sales return with the given local id; true once the server accepts it
    private boolean doSendSalesx(int MID) {
        try {
            Cursor crmaster = null;
            String DBTABLE_SALES_R_LEDGER = "SalesReturnLedgerDetails";
            // When taxSeprate is 1, ledger rows come from the alternate table. The name is joined
            // into the SQL because table names cannot be bound as parameters.
            if (Utils.getApplicationFeatures().taxSeprate == 1) {
                DBTABLE_SALES_R_LEDGER = "SalesReturnLedgerDetails2";
            }

            // The first bound value fills the ifnull for Godown, so the argument order must follow
            // the placeholder order: godown, company, user, then id. Only rows still at Status=0
            // match, so a return already marked as uploaded is never sent again.
            crmaster = MRApplication.db.rawQuery("SELECT srm._id as AndroidId,srm.VchId,srm.VoucherNo,srm.VoucherDate,srm.VoucherAmount,srm.PartyID,srm.Party,srm.Address," +
                    "srm.Address2,srm.Address3,srm.Mob,srm.Email,srm.GSTIN as PartyGSTIN,srm.State as PartyState,srm.partyParent as LEDGERPARENT,srm.PriceList," +
                    "srm.Narration,srm.Status as OrderStatus,srm.Lattitude,srm.longitude,srm.accuracy,srm.Prefix,srm.Suffix," +
                    "srm.VoucherNumber,srm.TripId,srm.VisitId,srm.ReturnMode,srm.SalesId as AndroidsalesId,ifnull(sm.VoucherNo,'') as SalesVchNo,ifnull(ReplaceNo,'') as ReplaceNo," +
                    "ifnull(RPId,0) as RPId,ifnull(ReplaceOnly,'') as ReplaceOnly,ifnull(srm.Godown,?) as Godown,ifnull(HasBillWise,'No') as HasBillWise,ifnull(BillCount,0) as BillCount," +
                    "ifnull(AdvanceAmt,0) as AdvanceAmt,ifnull(srm.TimeStampValue,'') as TimeStampValue,ifnull(srm.PINCode,'') as PINCode," +
                    "ifnull(srm.INDEIDetails,'') as INDEIDetails,ifnull(srm.INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(srm.INDEIACKNumber,'') as INDEIACKNumber," +
                    "ifnull(srm.INDEIACKDate,'') as INDEIACKDate,ifnull(srm.INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "ifnull(srm.EnteredCustomer,'') as EnteredCustomer,ifnull(srm.VchType,'B2B') as VchType FROM SalesReturnMaster srm " +
                    "LEFT JOIN SalesMaster sm on srm.salesId=sm._id and srm.companyId=sm.companyId WHERE srm.Status=0 and srm.CompanyId=? and srm.UserId=? and srm._id=? Order by srm._id", new String[]{String.valueOf(MRApplication.dbUtils.getDefaultGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getUserId(), String.valueOf(MID)});
            if (crmaster != null) {
                if (crmaster.getCount() > 0) {
                    // The _id filter allows at most one row, and the method returns on the first
                    // accepted upload.
                    for (int k = 0; k < crmaster.getCount(); k++) {
                        crmaster.moveToPosition(k);
                        List<Map<String, String>> details = new ArrayList<>();
                        List<Map<String, String>> ledgers = new ArrayList<>();
                        List<Map<String, String>> blldetails = new ArrayList<>();
                        APIRequest req = new APIRequest("");
                        // This type string names the server call that the whole payload is built
                        // for.
                        req.put("type", "Android_MPOS_SalesReturnMasterNew7");

                        // Column 0 is the AndroidId alias of srm._id, and it is the MID that links
                        // the detail, ledger and bill rows to this master row.
                        Cursor crd = MRApplication.db.rawQuery("SELECT * FROM SalesReturnDetails WHERE MID=?", new String[]{crmaster.getString(0)});
                        Cursor crl = MRApplication.db.rawQuery("SELECT * FROM " + DBTABLE_SALES_R_LEDGER + " WHERE MID=?", new String[]{crmaster.getString(0)});
                        Cursor crblld = MRApplication.db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM SalesReturnBillDetails WHERE MID=?", new String[]{crmaster.getString(0)});


                        req.put("customerId", MRApplication.dbUtils.getCustomerId());
                        req.put("companyId", MRApplication.dbUtils.getCompanyId());
                        req.put("userId", MRApplication.dbUtils.getUserId());
                        // Every selected column goes into the request under its SQL alias, so
                        // renaming an alias such as AndroidId, PartyGSTIN or LEDGERPARENT changes
                        // the key the server receives.
                        String NAC[] = crmaster.getColumnNames();
                        for (String key : NAC) {
                            switch (key) {
                                case "VoucherAmount":
                                    // The voucher total is the only master column that is
                                    // formatted as a number. All other master columns are sent as
                                    // text.
                                    req.put(key, MRApplication.decimal.format(crmaster.getDouble(crmaster.getColumnIndexOrThrow(key))));
                                    break;
                                default:
                                    req.put(key, crmaster.getString(crmaster.getColumnIndexOrThrow(key)) == null ? "" : crmaster.getString(crmaster.getColumnIndexOrThrow(key)));
                                    break;
                            }
                        }

                        details.clear();
                        if (crd != null) {
                            if (crd.getCount() > 0) {
                                for (int i = 0; i < crd.getCount(); i++) {
                                    crd.moveToPosition(i);
                                    Map<String, String> map = new LinkedHashMap<>();
                                    String[] NCD = crd.getColumnNames();
                                    for (String key : NCD) {
                                        switch (key) {
                                            case "Qty":           // NUMERIC
                                            case "disc":           // NUMERIC
                                            case "EnteredDisc":           // NUMERIC
                                            case "eneteredQty":           // NUMERIC
                                            case "ERPQty":           // NUMERIC
                                            case "RPQty":           // NUMERIC
                                            case "EDQty":           // NUMERIC
                                            case "DQty":           // NUMERIC
                                            case "RTDisc":           // NUMERIC
                                            case "DDisc":           // NUMERIC

                                            case "ConvQty":           // NUMERIC
                                            case "DConvQty":           // NUMERIC
                                            case "RPConvQty":           // NUMERIC
                                            case "RDConvQty":           // NUMERIC
                                            case "AConvQty":           // NUMERIC
                                            case "ADConvQty":           // NUMERIC
                                            case "ARPConvQty":           // NUMERIC
                                            case "ARDConvQty":           // NUMERIC
                                            case "RTExciseAmt":           // NUMERIC
                                            case "DExciseAmt":           // NUMERIC
                                            case "RTDExciseAmt":           // NUMERIC
                                            case "Rate":           // NUMERIC
                                            case "VatAmt":           // NUMERIC
                                            case "discval":           // NUMERIC
                                            case "enteredRate":           // NUMERIC
                                            case "CESSAmt":           // NUMERIC
                                            case "RTTotalAMT":           // NUMERIC
                                            case "RTVatAmt":           // NUMERIC
                                            case "RTDiscval":           // NUMERIC
                                            case "DVatAmt":           // NUMERIC
                                            case "DDiscval":           // NUMERIC
                                            case "DTotalAMT":           // NUMERIC
                                            case "total":           // NUMERIC

                                                // These numeric columns go through the shared
                                                // decimal formatter so they share one number format.
                                                // A column missing from this list is sent as its raw
                                                // text.
                                                map.put(key, MRApplication.decimal.format(crd.getDouble(crd.getColumnIndexOrThrow(key))));
                                                break;
                                            default:
                                                // Any other column is sent as text, with null
                                                // becoming an empty string.
                                                map.put(key, crd.getString(crd.getColumnIndexOrThrow(key)) == null ? "" : crd.getString(crd.getColumnIndexOrThrow(key)));
                                                break;
                                        }
                                    }
                                    details.add(map);
                                }
                            }
                            crd.close();
                        }
                        ledgers.clear();
                        if (crl != null) {
                            if (crl.getCount() > 0) {
                                for (int i = 0; i < crl.getCount(); i++) {
                                    crl.moveToPosition(i);
                                    Map<String, String> map = new LinkedHashMap<>();
                                    String[] NCL = crl.getColumnNames();
                                    for (String key : NCL) {
                                        switch (key) {
                                            case "Rate":
                                            case "Amount":
                                                map.put(key, MRApplication.decimal.format(crl.getDouble(crl.getColumnIndexOrThrow(key))));
                                                break;
                                            default:
                                                // Null ledger values are sent as "0" here, while the
                                                // detail and bill maps send null as an empty string.
                                                map.put(key, crl.getString(crl.getColumnIndexOrThrow(key)) == null ? "0" : crl.getString(crl.getColumnIndexOrThrow(key)));
                                                break;
                                        }
                                    }
                                    ledgers.add(map);
                                }
                            } else {
                                // When there are no ledger rows, one placeholder row with zero
                                // rate and amount is sent, so the ledgers list is never empty.
                                Map<String, String> map = new LinkedHashMap<>();
                                map.put("MID", crmaster.getString(0));
                                map.put("VchId", "0");
                                map.put("Ledger", "");
                                map.put("Rate", "0.0");
                                map.put("Amount", "0.0");
                                map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                ledgers.add(map);

                            }
                            crl.close();
                        } else {
                            Map<String, String> map = new LinkedHashMap<>();
                            map.put("MID", crmaster.getString(0));
                            map.put("VchId", "0");
                            map.put("Ledger", "");
                            map.put("Rate", "0.0");
                            map.put("Amount", "0.0");
                            map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            ledgers.add(map);
                        }
                        blldetails.clear();

                        if (crblld != null) {
                            if (crblld.getCount() > 0) {
                                for (int i = 0; i < crblld.getCount(); i++) {
                                    crblld.moveToPosition(i);
                                    Map<String, String> map = new LinkedHashMap<>();
                                    String[] NCBLLD = crblld.getColumnNames();
                                    for (String key : NCBLLD) {
                                        switch (key) {
                                            case "Amount":
                                            case "BalanceAmt":
                                            case "BillAmount":
                                                // Bill amounts use the plain double text instead of
                                                // the decimal formatter, so 12.5 is sent as "12.5"
                                                // and 100 as "100.0".
                                                map.put(key, String.valueOf(crblld.getDouble(crblld.getColumnIndexOrThrow(key))));
                                                break;
                                            default:
                                                map.put(key, crblld.getString(crblld.getColumnIndexOrThrow(key)) == null ? "" : crblld.getString(crblld.getColumnIndexOrThrow(key)));
                                                break;
                                        }
                                    }
                                    blldetails.add(map);
                                }
                            } else {
                                // When there are no bill rows, one zero-valued placeholder row is
                                // sent, so billdetails always holds at least one entry.
                                Map<String, String> map = new LinkedHashMap<>();
                                map.put("AndroidId", "0");
                                map.put("MID", crmaster.getString(0));
                                map.put("MODID", "0");
                                map.put("BillName", "");
                                map.put("BillAmount", "0.0");
                                map.put("BalanceAmt", "0.0");
                                map.put("Amount", "0.0");
                                map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                blldetails.add(map);
                            }
                            crblld.close();
                        } else {
                            Map<String, String> map = new LinkedHashMap<>();
                            map.put("AndroidId", "0");
                            map.put("MID", crmaster.getString(0));
                            map.put("MODID", "0");
                            map.put("BillName", "");
                            map.put("BillAmount", "0.0");
                            map.put("BalanceAmt", "0.0");
                            map.put("Amount", "0.0");
                            map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            blldetails.add(map);
                        }


                        req.put("details", new Gson().toJson(details));
                        req.put("ledgers", new Gson().toJson(ledgers));
                        req.put("billdetails", new Gson().toJson(blldetails));
                        // execute() is a blocking call, so this method must run off the main
                        // thread. The request is built in full before this point, and nothing is
                        // written locally unless the server reports success.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getServerId(), req).execute();

                        if (response != null && response.isSuccessful()) {
                            APIResponse res = response.body();
                            if (res != null) {
                                if (res.d.isSuccess()) {

                                    // Rows are marked using the ID the server sends back, not MID.
                                    // Setting Status=1 removes the return from the Status=0 query
                                    // above, and the bill-wise and combined-entry rows keyed by
                                    // that ID are flagged along with it.
                                    MRApplication.db.execSQL("UPDATE SalesReturnMaster SET Status=1,UploadedServerID=? WHERE _id=?", new Object[]{res.d.ServerID, String.valueOf(res.d.ID)});
                                    MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(res.d.ID), "SALESRETURN"});
                                    MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET RTStatus=1 WHERE RTMID=?", new String[]{String.valueOf(res.d.ID)});
                                    MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(res.d.ID), "SALESRETURN"});

                                    return true;
                                }
                            }
                        }
                    }
                }
                crmaster.close();
            }
        } catch (IOException e) {
            // Only IOException from the network call is caught, and it leads to false. Other
            // exceptions reach the caller.
            e.printStackTrace();
        }
        // False means no pending row matched, the server rejected the data, or the request failed.
        return false;
    }

}
