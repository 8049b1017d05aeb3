/*
 * Runs the sales return entry screen. It keeps the return's lines in the SRItemDetailsCart table,
 * shows them in a list, and each time the list reloads it recomputes tax, TCS, round-off and
 * advance amounts into an ordered ledger map. On save it writes the master, detail, ledger, stock,
 * outstanding and bill-wise rows for a new return. For an edited one (UPDATESTATUS 1 with UPID) it
 * first reverses those rows and then rewrites them. When lines carry replacement quantities, it
 * also creates or updates a linked stock transfer. onCreate sets up the screen through
 * setSalesReturnEntry, and onResume reloads the list and bill selection after the item and bill
 * screens change the carts. After a save, the return can be uploaded on a background executor;
 * when the server reports success, Status is set to 1 on the local rows.
 */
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
import android.content.ContentValues;
import android.location.Location;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import android.content.DialogInterface;
import com.velletec.pos.sale.R;
import android.content.Context;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.DatePicker;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.velletec.pos.sale.activity.selections.SalesReturnBillWiseSelectActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;

/**
 * The class implements the click, long-click, checked-change and spinner listener interfaces plus
 * the item adapter's callbacks, so each event kind has one method that branches on the view id.
 * onCreate does all the view wiring.
 */
public class SalesReturnActivity extends BaseActivity implements View.OnClickListener, SalesReturnItemListRecycleAdapter.OnItemDetailsListner
        , CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Fixed choices for the spinners. The position picked in each spinner indexes these arrays.
     */
    //Timestamp values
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
    /**
     * selectedVchTypeTemp keeps the voucher type read from a saved return, so the spinner can be
     * put back on it after the setup code changes selectedVchType.
     */
    private String selectedTimeStamp, selectedVchType, selectedVchTypeTemp, selectedAddDiscMode;
    /**
     * tvDate is static so the static DatePickerFragment can write the chosen date into it. It
     * points at the view of the most recently created instance.
     */
    private static TextView tvDate;
    /**
     * isRoundOff, roundtovalue and currencyNOD are static and are reloaded from the settings in
     * onCreate. currencyNOD is the number of decimals used by every round() built into the SQL and
     * by every displayed amount.
     */
    private static boolean isRoundOff = true;
    private static String roundtovalue = "1.0";
    /**
     * VoucherDate holds the chosen voucher date as "yyyy-MM-dd HH:mm:ss". It is static, shared
     * with DatePickerFragment, and reset to an empty string in onCreate.
     */
    private static String VoucherDate = "";
    private LinearLayout llTaxField;
    private static int currencyNOD = 2;
    /**
     * cr holds the cart rows from the most recent hasItems*InCart call and is read by position in
     * the save methods. c is the cursor shown in the list. cTotal is reused for the total queries.
     * crBillList holds the bills selected for this party.
     */
    private Cursor cr, c, cTotal, crBillList;
    private UserMenuSettings userMenuSettings;
    /**
     * vchID1 is the next or saved sales return counter. LID is the party id; it is 0 for a cash
     * party or for a party known only by LName.
     */
    private int vchID1, LID;
    private Calendar cal;
    /**
     * voucherNO1 is the full voucher number: prefix, padded counter and suffix. It is built in
     * setVoucherDetails or read from the saved master.
     */
    private String voucherNO1, MailingName = "", LName, LAddress, LAddress2, LAddress3, Mobile, Email, GSTIN, CST, priceList,
            State, StateCode, PinCode, ledgerGSTN, taxType, Phone, parent, reqSVchDetail, TIN, ledgerPAN, ReturnMode, vdate;
    /**
     * confirmStatus mirrors the confirm checkbox, and saving is refused while it is false.
     */
    private boolean ledgerisTCSApplicable, ledgerIntraSate, ledgerisRegular, confirmStatus = false;
    /**
     * updateTotal rebuilds voucherTotalAmt from the rounded subtotal plus each tax head, TCS and
     * round off. This amount is stored on the master and on the outstanding row.
     */
    private double voucherTotalAmt, openingBalance, closingBalance, closingSalesBalance;
    private String prefix = "", suffix = "", voucherNumer = "";
    private View TimestampView, vchTypeView, CRNoteAdvanceField, NarrationView, voucherModeView, customerView;
    private Switch swSalesReference;
    private ApplicationPermissions permissions;

    /**
     * UPID is the local _id of the return being edited, and SalesId is the linked sale.
     * UPDATESTATUS is 1 in edit mode; onCreate reads it from the intent.
     */
    private int UPID = 0, SalesId = 0;
    private int UPDATESTATUS = 0;
    /**
     * The R-prefixed fields hold the prefix, suffix, counter and voucher number of the replacement
     * stock transfer, matching the plain fields of the return.
     */
    private String Rprefix = "", Rsuffix = "", RvoucherNumer = "";
    /**
     * oldRPId is the _id of the stock transfer already linked to an edited return, or 0 when there
     * is none. oldVchRPOnly is "Yes" when the edited return was saved with replacement lines only.
     */
    private int RvchID1, oldRPId = 0;
    private String RvoucherNO1, oldVchRPOnly = "No";
    /**
     * recAdvamount is the part of the total that the selected bills do not take: voucherTotalAmt
     * minus the rounded receipt collection. updateTotal sets it, and the save writes it as an
     * advance entry when it is positive.
     */
    private double recAdvamount = 0.0;
    /**
     * isupdateAmt becomes true once the bill selection has been reset because the amount dropped.
     * It is passed on to the bill selection screen.
     */
    private boolean isupdateAmt = false;
    /**
     * ccrDetailsOld holds the bills saved with an edited return. It stays open from loading until
     * saveUpdateSaleOrderEntry uses it to undo their effect on the outstanding balances.
     */
    private Cursor ccrDetailsOld = null;
    /**
     * ledger maps each ledger head to its amount in insertion order. The setup methods add the
     * keys with 0.0, updateTotal fills in the amounts, and both the save methods and the ledger
     * view walk the map in that order.
     */
    private LinkedHashMap<String, Double> ledger = null;

    // Asks before leaving when the entry already holds items
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // c is the list cursor, so the prompt appears only while the shown cart has at least
            // one row. A null or empty cursor closes the screen at once.
            if (c != null && c.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesReturnActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");

                builder.setPositiveButton("Yes", (dialog, which) -> finish());

                builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

                // The dialog is not cancelable, so it ends only through Yes or No.
                builder.setCancelable(false);
                builder.create().show();
            } else {
                finish();
            }
        }
    };

    /**
     * Receives the result of the price list picker started from onClick. A RESULT_OK with FILTER
     * "PRICELIST" sets priceList and its label; any other result leaves both unchanged.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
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
     * Deletes every row of SRItemDetailsCart, for all parties and companies, not only this
     * party's.
     */
    private void clearItemCartDetails() {
        db.delete("SRItemDetailsCart", null, null);
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT srm._id as AndroidId,srm.VchId,srm.VoucherNo,srm.VoucherDate,srm.VoucherAmount,srm.PartyID,srm.Party,srm.Address," +
                    "srm.Address2,srm.Address3,srm.Mob,srm.Email,srm.GSTIN as PartyGSTIN,srm.State as PartyState,srm.partyParent as LEDGERPARENT,srm.PriceList," +
                    "srm.Narration,srm.Status as OrderStatus,srm.Lattitude,srm.longitude,srm.accuracy,srm.Prefix,srm.Suffix," +
                    "srm.VoucherNumber,srm.TripId,srm.VisitId,srm.ReturnMode,srm.SalesId as AndroidsalesId,ifnull(sm.VoucherNo,'') as SalesVchNo,ifnull(ReplaceNo,'') as ReplaceNo," +
                    "ifnull(RPId,0) as RPId,ifnull(ReplaceOnly,'') as ReplaceOnly,ifnull(srm.Godown,?) as Godown,ifnull(HasBillWise,'No') as HasBillWise,ifnull(BillCount,0) as BillCount," +
                    "ifnull(AdvanceAmt,0) as AdvanceAmt,ifnull(srm.TimeStampValue,'') as TimeStampValue,ifnull(srm.PINCode,'') as PINCode," +
                    "ifnull(srm.INDEIDetails,'') as INDEIDetails,ifnull(srm.INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(srm.INDEIACKNumber,'') as INDEIACKNumber," +
                    "ifnull(srm.INDEIACKDate,'') as INDEIACKDate,ifnull(srm.INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "ifnull(srm.EnteredCustomer,'') as EnteredCustomer,ifnull(srm.VchType,'B2B') as VchType FROM SalesReturnMaster srm " +
                    "LEFT JOIN SalesMaster sm on srm.salesId=sm._id and srm.companyId=sm.companyId WHERE srm.Status=0 and srm.CompanyId=? and srm.UserId=? and srm._id=? Order by srm._id";

    // Uploads the pending sales return with the given local id; true once the server accepts it
    private boolean doSendSalesx(int MID) {
        // crmaster is closed on the success return, after the loop, or in the IOException handler.
        // Any other exception propagates to the caller.
        Cursor crmaster = null;
        try {
            // Ledger rows come from SalesReturnLedgerDetails2 when the taxSeprate feature is 1,
            // otherwise from SalesReturnLedgerDetails. The save methods write both tables, so
            // either one is filled.
            String DBTABLE_SALES_R_LEDGER = "SalesReturnLedgerDetails";
            if (Utils.getApplicationFeatures().taxSeprate == 1) {
                DBTABLE_SALES_R_LEDGER = "SalesReturnLedgerDetails2";
            }

            // The bind arguments follow the placeholders of UPLOAD_SQL in order: the godown used
            // when srm.Godown is null, then company, user and the return's _id. The Status=0
            // filter means a return already marked as sent yields no row, and the method then
            // returns false.
            crmaster = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(MID)});
            if (crmaster != null) {
                if (crmaster.getCount() > 0) {
                    for (int k = 0; k < crmaster.getCount(); k++) {
                        crmaster.moveToPosition(k);
                        List<Map<String, String>> details = new ArrayList<>();
                        List<Map<String, String>> ledgers = new ArrayList<>();
                        List<Map<String, String>> blldetails = new ArrayList<>();
                        // Each master row found gets its own request, built as a flat set of
                        // fields plus three JSON-encoded lists.
                        APIRequest req = new APIRequest("");
                        req.put("type", "Android_MPOS_SalesReturnMasterNew7");

                        Cursor crd = MRApplication.db.rawQuery("SELECT * FROM SalesReturnDetails WHERE MID=?", new String[]{crmaster.getString(0)});
                        Cursor crl = MRApplication.db.rawQuery("SELECT * FROM " + DBTABLE_SALES_R_LEDGER + " WHERE MID=?", new String[]{crmaster.getString(0)});
                        Cursor crblld = MRApplication.db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM SalesReturnBillDetails WHERE MID=?", new String[]{crmaster.getString(0)});


                        // The identity fields are added first. Then every column of the master row
                        // is copied under its own alias: VoucherAmount is formatted by
                        // MRApplication.decimal, and null strings are sent as empty text.
                        req.put("customerId", MRApplication.dbUtils.getCustomerId());
                        req.put("companyId", MRApplication.dbUtils.getCompanyId());
                        req.put("userId", MRApplication.dbUtils.getAppUser());
                        String NAC[] = crmaster.getColumnNames();
                        for (String key : NAC) {
                            switch (key) {
                                case "VoucherAmount":
                                    req.put(key, MRApplication.decimal.format(crmaster.getDouble(crmaster.getColumnIndexOrThrow(key))));
                                    break;
                                default:
                                    req.put(key, crmaster.getString(crmaster.getColumnIndexOrThrow(key)) == null ? "" : crmaster.getString(crmaster.getColumnIndexOrThrow(key)));
                                    break;
                            }
                        }

                        // Each detail row becomes a map keyed by column name. The listed quantity,
                        // rate, tax and amount columns are formatted by MRApplication.decimal; all
                        // other columns are sent as text, with null turned into an empty string.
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

                                                map.put(key, MRApplication.decimal.format(crd.getDouble(crd.getColumnIndexOrThrow(key))));
                                                break;
                                            default:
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
                        // Ledger Rate and Amount are formatted, and other nulls become "0". When
                        // the table has no rows for this return, or the query returns null, a
                        // single zero-valued row with VchId 0 and an empty Ledger is sent instead,
                        // so the ledgers list never goes out empty.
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
                                                map.put(key, crl.getString(crl.getColumnIndexOrThrow(key)) == null ? "0" : crl.getString(crl.getColumnIndexOrThrow(key)));
                                                break;
                                        }
                                    }
                                    ledgers.add(map);
                                }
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

                        // Bill amounts are sent through String.valueOf rather than the decimal
                        // formatter. As with ledgers, a single zero row stands in when the return
                        // has no bill rows, so billdetails always holds at least one entry.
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


                        // Gson serializes the three lists into JSON strings, which are added as
                        // plain request fields. execute() runs the call synchronously on the
                        // calling thread, which is why this method is reached through the executor
                        // task.
                        req.put("details", new Gson().toJson(details));
                        req.put("ledgers", new Gson().toJson(ledgers));
                        req.put("billdetails", new Gson().toJson(blldetails));
                        Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), req).execute();

                        if (response != null && response.isSuccessful()) {
                            APIResponse res = response.body();
                            if (res != null) {
                                // On success, the local rows keyed by the ID in the response are
                                // marked with Status 1. The master also gets the server id, and
                                // the outstanding, combined-entry and bill-wise rows that refer to
                                // this return are flagged too. Any other response falls through to
                                // false.
                                if (res.d.isSuccess()) {

                                    MRApplication.db.execSQL("UPDATE SalesReturnMaster SET Status=1,UploadedServerID=? WHERE _id=?", new Object[]{res.d.ServerID, String.valueOf(res.d.ID)});
                                    MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(res.d.ID), "SALESRETURN"});
                                    MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET RTStatus=1 WHERE RTMID=?", new String[]{String.valueOf(res.d.ID)});
                                    MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(res.d.ID), "SALESRETURN"});

                                    crmaster.close();
                                    return true;
                                }
                            }
                        }
                    }
                }
                crmaster.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (crmaster != null) {
                crmaster.close();
            }
        }
        return false;
    }


    /**
     * Resets the party contact fields, then reloads them: from PartyMaster when LID is set, or
     * from NewPartyMaster by name for a party without an id. For the cash party no query runs and
     * the fields stay blank.
     */
    private void getCustomerDetails() {
        LAddress = "";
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
        MailingName = "";

        Cursor CmbID = null;
        // The lookup is by id for a known party. The branch below matches by name with LIKE,
        // which, given no wildcard, compares the whole name and ignores ASCII case.
        if (LID != 0) {
            CmbID = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode," +
                            "MailingName" +
                            " FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",
                    new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        } else if (LID == 0 && !LName.equals("Cash")) {
            // Same column layout as the PartyMaster query, so the indices below match
            CmbID = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent," +
                            "'' as PINCode,'' as MailingName FROM NewPartyMaster " +
                            "WHERE CompanyId=? AND Party like ? ORDER BY PARTY",
                    new String[]{dbUtils.getCompanyId(), LName});
        }
        // Only the first matching row is read. Positions 3 to 16 follow the column order that both
        // queries share.
        if (CmbID != null) {
            if (CmbID.getCount() > 0) {
                CmbID.moveToPosition(0);
                LAddress = CmbID.getString(3);
                LAddress2 = CmbID.getString(4);
                LAddress3 = CmbID.getString(5);
                Mobile = CmbID.getString(6);
                Phone = CmbID.getString(7);
                Email = CmbID.getString(8);
                CST = CmbID.getString(9);
                TIN = CmbID.getString(10);
                GSTIN = CmbID.getString(11);
                State = CmbID.getString(12);
                StateCode = CmbID.getString(13);
                parent = CmbID.getString(14);
                PinCode = CmbID.getString(15);
                MailingName = CmbID.getString(16).trim();
            }
            CmbID.close();
        }
    }

    // Loads the party's sales-return cart rows into cr; returns whether there are any.
    private boolean hasItemsInCart(final int id, final double discount) {
        // Builds SQL expressions for the tax on each cart row's TotalAMT, RTTotalAMT and
        // DTotalAMT, then runs the shared cart select. The save methods index the result by
        // position, for example 42 ConvQty, 45 RDConvQty and 67 MUNOD, so the column order must
        // stay the same in all three hasItems*InCart queries.
        String exs = "0";
        String rtExs = "0";
        String dExs = "0";
        String tax = "0";
        String rtTax = "0";
        String dTax = "0";
        String cess = "0";
        // Each fragment adds 0.00000000000009 before round(), so an amount stored just under a
        // half rounds up: 2.675 held as 2.67499… gives 2.68.
        String tExs = "ifnull(ic.TotalAMT,0)";
        String rtExs1 = "ifnull(ic.RTTotalAMT,0)";
        String dExs1 = "ifnull(ic.DTotalAMT,0)";
        // gstTax 0 taxes at the VAT rate and gstTax 1 at the IGST rate. Excise is added to the
        // base first only when EXCS is 1; otherwise the excise fragments stay "0". Any other
        // gstTax value leaves every fragment at "0".
        switch (permissions.gstTax) {
            case 0:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
            case 1:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                // For an intra-state GST party, the tax is the sum of separately rounded CGST and
                // SGST parts, which can differ from a single IGST rounding. On 100.05 at 9% plus
                // 9%, each half is 9.0045, giving 9.00 + 9.00 = 18.00, while 18% in one step gives
                // 18.009, rounded to 18.01.
                if (taxType.equals("GST") && ledgerIntraSate) {
                    tax = "round(((round((("+tExs+"+" + exs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+tExs+"+" + exs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    rtTax = "round(((round((("+rtExs1+"+" + rtExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+rtExs1+"+" + rtExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    dTax = "round(((round((("+dExs1+"+" + dExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+dExs1+"+" + dExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                }
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
        }
        // The previous cart cursor is closed before cr is reassigned, so whichever hasItems*InCart
        // call ran last decides what cr holds.
        if (cr != null) {
            cr.close();
        }
        // The stock join is limited to the current godown, compared case-insensitively. An item
        // with no stock row still appears, with CLQty 0. DiscType falls back to the current
        // item-wise discount setting.
        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS," +
                        "KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                        "ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                        "ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                        "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount," +
                        "im.SalesLedger,"+ tax + " taxAmt," +
                        "ifnull(ERPQty,0) ERPQty,ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,ifnull(ic.PriceList,'') PriceList," +
                        "ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) RTTotalAMT," +
                        "ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT," +
                        rtTax + " RTtaxAmt," + dTax + " DTaxAmt," + cess + " cessAmt," +
                        "ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit," +
                        "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty," +
                        "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty," +
                        "ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString," +
                        "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString," +
                        "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,ifnull(ic.RDUnit,im.Unit) RDUnit," +
                        "ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty," +
                        "ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(im.LocalName,'') as LocalName," +
                        "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit," +
                        "ifnull(Excise,0) as Excise," +  rtExs + " as RTexciseAmt," + dExs + " as DexciseAmt," + exs + " as RTDexciseAmt," +
                        "ifnull(im.MUNOD,0) as MUNOD," +
                        "ifnull(im.ALTUNOD,0) as ALTUNOD," +
                        "ifnull(im.ItemCode,'') as ItemCode" +
                        " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
                        " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId" +
                        " AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND ic.CompanyID=? Order by im.ItemName",
                new String[]{dbUtils.getGodown(), String.valueOf(id), dbUtils.getCompanyId()});
        // Returns true only for a non-null cursor with at least one row. cr stays open for the
        // caller to read.
        return !(cr == null || cr.getCount() <= 0);
    }

    // Like hasItemsInCart, limited to rows with RP/RD converted quantities.
    private boolean hasItemsRPInCart(final int id, final double discount) {
        // Uses the same expressions and result columns as hasItemsInCart, so positional reads of
        // cr work after either call.
        String exs = "0";
        String rtExs = "0";
        String dExs = "0";
        String tax = "0";
        String rtTax = "0";
        String dTax = "0";
        String cess = "0";
        String tExs = "ifnull(ic.TotalAMT,0)";
        String rtExs1 = "ifnull(ic.RTTotalAMT,0)";
        String dExs1 = "ifnull(ic.DTotalAMT,0)";
        switch (permissions.gstTax) {
            case 0:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
            case 1:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                if (taxType.equals("GST") && ledgerIntraSate) {
                    tax = "round(((round((("+tExs+"+" + exs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+tExs+"+" + exs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    rtTax = "round(((round((("+rtExs1+"+" + rtExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+rtExs1+"+" + rtExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    dTax = "round(((round((("+dExs1+"+" + dExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+dExs1+"+" + dExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                }
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
        }
        if (cr != null) {
            cr.close();
        }
        // Adds a filter so only rows with RP or RD converted quantities, in the main or alternate
        // unit, are returned. A bare ifnull(...) in the WHERE counts as true whenever the value is
        // nonzero.
        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS," +
                        "KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                        "ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                        "ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                        "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount," +
                        "im.SalesLedger,"+ tax + " taxAmt," +
                        "ifnull(ERPQty,0) ERPQty,ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,ifnull(ic.PriceList,'') PriceList," +
                        "ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) RTTotalAMT," +
                        "ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT," +
                        rtTax + " RTtaxAmt," + dTax + " DTaxAmt," + cess + " cessAmt," +
                        "ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit," +
                        "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty," +
                        "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty," +
                        "ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString," +
                        "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString," +
                        "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,ifnull(ic.RDUnit,im.Unit) RDUnit," +
                        "ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty," +
                        "ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(im.LocalName,'') as LocalName," +
                        "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit," +
                        "ifnull(Excise,0) as Excise," +  rtExs + " as RTexciseAmt," + dExs + " as DexciseAmt," + exs + " as RTDexciseAmt," +
                        "ifnull(im.MUNOD,0) as MUNOD," +
                        "ifnull(im.ALTUNOD,0) as ALTUNOD," +
                        "ifnull(im.ItemCode,'') as ItemCode" +
                        " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
                        " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId" +
                        " AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND ic.CompanyID=? "+
                        "AND (ifnull(ic.RPConvQty,0)>0 OR ifnull(ic.RDConvQty,0) OR ifnull(ic.ARPConvQty,0)>0 OR ifnull(ic.ARDConvQty,0)) Order by im.ItemName",
                new String[]{dbUtils.getGodown(), String.valueOf(id), dbUtils.getCompanyId()});
        // Also leaves cr open on the filtered rows, which the replacement transfer loops in both
        // save methods read.
        return !(cr == null || cr.getCount() <= 0);
    }

    /**
     * Returns the same result columns again, limited to rows with a main or alternate ConvQty or
     * DConvQty. Both save methods use the answer to decide whether the voucher has returned lines.
     */
    private boolean hasItemsRTInCart(int partyID, double myFont) {

        boolean hasData = false;

        String curVatCalQry = "0";
        String curExciseQry = "0";
        String curRTExciseQry = "0",curRTVatCalQry="0",curDTExciseQry = "0",curDTVatCalQry="0",curCsTaxCalQry="0";

        String curRTDExciseQry = "0";

        // 0: VAT based tax, 1: IGST / CGST+SGST; any other value leaves every tax column at 0
        switch (permissions.gstTax) {

            case 0:

                if (permissions.EXCS == 1) {

                    curExciseQry = "round((((ifnull(ic.TotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curRTExciseQry = "round((((ifnull(ic.RTTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curDTExciseQry = "round((((ifnull(ic.DTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }

                curVatCalQry = "round(((((ifnull(ic.TotalAMT,0)+"+curExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";
                curRTVatCalQry = "round(((((ifnull(ic.RTTotalAMT,0)+"+curRTExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";
                curDTVatCalQry = "round(((((ifnull(ic.DTotalAMT,0)+"+curDTExciseQry+")*VAT/100)))+0.00000000000009,"+currencyNOD+")";

                curCsTaxCalQry = "round(((((ifnull(ic.TotalAMT,0)+"+curExciseQry+")*CESS/100)))+0.00000000000009,"+currencyNOD+")";

                // curRTDExciseQry reuses the excise computed on TotalAMT and fills the
                // RTDexciseAmt column.
                curRTDExciseQry = curExciseQry;

                break;

            case 1:

                if (permissions.EXCS == 1) {
                    curExciseQry = "round((((ifnull(ic.TotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curRTExciseQry = "round((((ifnull(ic.RTTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    curDTExciseQry = "round((((ifnull(ic.DTotalAMT,0)*Excise/100)))+0.00000000000009," + currencyNOD + ")";


                }

                curVatCalQry = "round(((((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                curRTVatCalQry = "round(((((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                curDTVatCalQry = "round(((((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";


                // Intra-state GST splits the tax into separately rounded CGST and SGST parts,
                // matching hasItemsInCart.
                if (taxType.equals("GST") && ledgerIntraSate) {

                    curVatCalQry = "round(((round(((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";

                    curRTVatCalQry = "round(((round(((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.RTTotalAMT,0)+" + curRTExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";

                    curDTVatCalQry = "round(((round(((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*CGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+"
                            + "round(((round(((ifnull(ic.DTotalAMT,0)+" + curDTExciseQry + ")*SGST/100)"
                            + "+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";


                }

                curCsTaxCalQry = "round(((((ifnull(ic.TotalAMT,0)+" + curExciseQry + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";

                curRTDExciseQry = curExciseQry;

                break;
        }

        if (cr != null) {
            cr.close();
        }
        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,"
                + "SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') "
                + "Unit,ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) "
                + "CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) "
                + "Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) "
                + "FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger,"
                + "" + curVatCalQry + " taxAmt,ifnull(ERPQty,0) ERPQty,"
                + "ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0)"
                + " DQty,ifnull(ic.PriceList,'') PriceList,ifnull(ic.RTDisc,0) "
                + "RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) "
                + "RTTotalAMT,ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) "
                + "DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT,"+curRTVatCalQry+" RTtaxAmt,"+curDTVatCalQry+" DTaxAmt,"+curCsTaxCalQry+" cessAmt,ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit)"
                + " IPLUnit,ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty,"
                + "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty,ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString,"
                + "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString,"
                + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,"
                + "ifnull(ic.RDUnit,im.Unit) RDUnit,ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,"
                + "ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty,ifnull(ic.RateUnit,im.Unit) RateUnit,"
                + "ifnull(im.LocalName,'') as LocalName,"
                + "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,"
                + "ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit,"
                + "ifnull(Excise,0) as Excise,"+curRTExciseQry+" as RTexciseAmt,"+curDTExciseQry+" as DexciseAmt,"+curRTDExciseQry+" as RTDexciseAmt,"
                + "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode FROM SRItemDetailsCart "
                + "ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on "
                + "iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND "
                + "ic.CompanyID=? AND (ifnull(ic.ConvQty,0)>0 OR ifnull(ic.DConvQty,0) OR "
                + "ifnull(ic.AConvQty,0)>0 OR ifnull(ic.ADConvQty,0))"
                + " Order by im.ItemName", new String[]{
                dbUtils.getGodown(), String.valueOf(partyID), dbUtils.getCompanyId()});

        // Whatever the answer, cr now holds these filtered rows until the next reassignment.
        if (cr != null && cr.getCount() > 0) {

            hasData = true;

        }

        return hasData;

    }

    /**
     * Reloads the list cursor c from party LID's cart, hands it to the adapter and recomputes the
     * totals. It runs on every onResume and after a line is removed.
     */
    private void invoiceItemList() {

        String vlrt = "ifnull(ic.Rate,0)";
        String vltAmt = "ifnull(ic.TotalAMT,0)";

        // When the item list is set to show inclusive rates, the displayed rate is the entered
        // rate and the amount is grossed up by IGST, CESS and KFC. For example, 100 at 18, 0 and 1
        // shows 119.00 with currencyNOD 2.
        if (dbUtils.isEListWithIncRate() && (dbUtils.getInclusiveRate().equals("Yes"))) {

            vltAmt = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+currencyNOD+")";

            vlrt = "ifnull(ic.ERate,0)";

        }

        c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,"
                + "SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') "
                + "Unit," + vlrt + " Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) "
                + "CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) "
                + "Disc," + vltAmt + " TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) "
                + "FQty,ifnull(DiscAmt,0) DiscAmt,ifnull(ERPQty,0) ERPQty,"
                + "ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,"
                + "ifnull(ic.PriceList,'') PriceList,ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,"
                + "ifnull(ic.RTTotalAMT,0) RTTotalAMT,ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,"
                + "ifnull(ic.DTotalAMT,0) DTotalAMT,"
                + "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,"
                + "im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit,"
                + "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty,"
                + "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty,ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString,"
                + "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString,"
                + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,"
                + "ifnull(ic.RDUnit,im.Unit) RDUnit,ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,"
                + "ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty,ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(ism.ACLQty,0) ACLQty,"
                + "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit,"
                + "ifnull(Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,"
                + "'') as LocalName FROM SRItemDetailsCart ic "
                + "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on "
                + "iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND "
                + "ic.CompanyID=? Order by im.ItemName",
                new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

        // The first call creates the adapter and registers this activity for item clicks and
        // removals. Later calls swap the cursor inside a runnable posted to the list, so the
        // change happens on the UI thread.
        if (adapter == null) {

            adapter = new SalesReturnItemListRecycleAdapter(SalesReturnActivity.this, c);
            adapter.setOnItemDetailsListner(SalesReturnActivity.this);
            lvItems.setAdapter(adapter);

        } else {

            lvItems.post(new Runnable() {
                @Override
                public void run() {

                    adapter.changeCursor(c);
                    lvItems.invalidate();


                }

            });

        }

        // The count shown is the number of cart rows for this party.
        if (c != null && c.getCount() > 0)
            tvItemCount.setText("Item Count : " + c.getCount());
        else
            tvItemCount.setText("Item Count : 0");

        updateTotal();

    }

    // Sends the sales return and posts the result back through the main handler.
    private void sendSalesReturnxTask(final int lid) {
        // Runs on the executor: it performs the blocking upload, then hands the result to the main
        // thread, where views may be touched.
        boolean success = doSendSalesx(lid);
        mainHandler.post(() -> onSendSalesxPostExecute(success, lid));
    }

    private void onSendSalesxPostExecute(boolean success, int lid) {
        // The screen is cleared and closed whether or not the upload succeeded. A failed upload
        // leaves Status 0 on the saved rows.
        resetScreen(lid);
        hideProgressDialog();
    }

    private void refreshBillWiseCollectionList() {

        dbUtils.getReceiptCollectionRounded(LID);

        String payTypeQry = "";
        String invoiceFilterQry = "";


        // Only bills with a negative balance are offered for adjustment against the return.
        payTypeQry = payTypeQry + " and " + "BillBalance" + "<0.0";

        // In edit mode, the bill rows created by this same return (MID = UPID) are left out, so
        // its own entries are not counted against it.
        if (UPDATESTATUS == 1 && UPID > 0) {
            invoiceFilterQry = " and MID!=" + UPID + " ";

        } else {
            invoiceFilterQry = " ";
        }

        if (crBillList != null) {
            crBillList.close();
        }
        // Bills are grouped by company and name, with their balances summed. Column 1 is the
        // server-side outstanding id for one RefInVoucher kind and 0 otherwise, and column 7 is
        // the amount chosen in ReceiptBillCart. The rbc.selectStatus!=0 test is not true for bills
        // with no cart row, because a comparison with NULL is never true, so only selected bills
        // remain.
        crBillList = db.rawQuery("SELECT _id,CASE WHEN bwd.RefInVoucher='TALLY' THEN bwd.ServerODID ELSE" +
                " 0 END ID,bwd.BName,bwd.BDate,bwd.BillAmt,SUM(BillBalance) BillBalance,bwd.companyId,ifnull(rbc.CollectionAmt,0.0)" +
                " CollectionAmt,ifnull(rbc.selectStatus,0.0) as selectStatus From BillWiseDetails bwd LEFT JOIN ReceiptBillCart" +
                " rbc on bwd.BName=rbc.BName and bwd.CompanyId=rbc.CompanyId Where bwd.companyId=? and bwd.PartyId=? " + invoiceFilterQry + payTypeQry + " and rbc.selectStatus!=0 GROUP BY bwd.companyId,bwd.BName", new String[]{
                dbUtils.getCompanyId(), String.valueOf(LID)});


        // The switch and the View Bills button follow the selection: any selected bill turns the
        // switch on, and none turns it off.
        if (crBillList != null) {

            if (crBillList.getCount() > 0) {

                swSalesReference.setChecked(true);
                btnViewBills.setVisibility(View.VISIBLE);

            } else {

                swSalesReference.setChecked(false);
                btnViewBills.setVisibility(View.GONE);

            }

        }


    }

    /**
     * Deletes this party's cart rows. For a new entry it then opens the report detail for the
     * saved id before closing; an edit just closes.
     */
    private void resetScreen(int lid) {

        db.delete("SRItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        if (UPDATESTATUS == 0) {

            Intent intent = new Intent(SalesReturnActivity.this, TransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST", "SALESRETURN");
            intent.putExtra("ID", lid);
            startActivity(intent);

        }

        finish();

    }

	// Saves the cart as a sales return, updates stock, ledgers and bill-wise
	// outstanding, and records a replacement stock transfer when needed.
	private void saveSaleOrderEntry() {
		// Disabled at once so a second tap cannot save twice. Only the "Please Select Items" path
		// turns it back on; the other paths end in finish().
		btnSave.setEnabled(false);
		
		
		
		// cartTotal is the raw sum of TotalAMT over the party's cart. It is only passed through to
		// the hasItems*InCart calls.
		cTotal = db
				.rawQuery(
						"SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM SRItemDetailsCart ic "
								+ "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
								+ "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
								+ " WHERE  ic.PartyID=?  and ic.CompanyID=? ",
						new String[] { dbUtils.getGodown(), String.valueOf(LID),
								dbUtils.getCompanyId() });
		
		double cartTotal = 0.0;
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				cartTotal = cTotal.getDouble(0);
			}
			cTotal.close();
		}
		
		// Call order matters: the RT and RP calls each reassign cr, and hasItemsInCart runs last
		// inside the if, so cr holds every cart row for the writes below.
		boolean isReturn = hasItemsRTInCart(LID, cartTotal);
		boolean isReplace = hasItemsRPInCart(LID, cartTotal);
		if (hasItemsInCart(LID, cartTotal)) {
			ContentValues values = new ContentValues();
			ContentValues values1 = new ContentValues();
			ContentValues valuesLedger = new ContentValues();
			getCustomerDetails();
			
			// CreatedTime is the screen's opening time held in cal, not the moment of saving, and
			// is reused for the created, updated and acknowledgement stamps.
			String CreatedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(cal.getTime());
			
			// VoucherDate is static, so a value left from an earlier save survives. The user's
			// date is kept only when dbUtils.isChangeVchDate() holds and CVD is 1. Every other case stamps the
			// save time.
			if (VoucherDate.trim().length() <= 0) {
				VoucherDate = CreatedTime;
			}
			if (dbUtils.isChangeVchDate()) {
				if (userMenuSettings.CVD != 1) {
					VoucherDate = CreatedTime;
				}
			} else {
				VoucherDate = CreatedTime;
			}
			
			// A return with no returned lines is stored as replacement only. It gets VchId 0, no
			// return number, and a voucher number of "REPLACE/" plus RvoucherNumer, so it consumes
			// no sales return number.
			if (isReturn) {
				values.put("VchId", vchID1);
				values.put("VoucherNo", voucherNO1);
				values.put("Prefix",  prefix);
				values.put("Suffix",  suffix);
				values.put("VoucherNumber",  voucherNumer);
				// ReturnMode holds the spinner's "Yes" or "No", which is saved as "Cash" or
				// "Credit".
				values.put("ReturnMode", ReturnMode.equals("Yes") ? "Cash"
						: "Credit");
				values.put("VchType", selectedVchType);
			} else {
				values.put("VchId", 0);
				values.put("VoucherNo", "REPLACE/" + RvoucherNumer);
				values.put("Prefix", "");
				values.put("Suffix", "");
				values.put("VoucherNumber", RvoucherNumer);
				values.put("ReturnMode", "Credit");
				values.put("VchType", "B2B");
			}

			values.put("PartyID", LID);
			values.put("Party", LName);
			values.put("Address", LAddress);
			values.put("Address2", LAddress2);
			values.put("Address3", LAddress3);
			values.put("Email", Email);
			values.put("Mob", Mobile);
			values.put("VoucherDate", VoucherDate);
			values.put("VoucherAmount", voucherTotalAmt);
			values.put("Status", 0);
			values.put("PriceList", priceList);
			values.put("Narration", etNarration.getText().toString().trim());
			// These location placeholders of 0 are overwritten just below, either with the current
			// fix or again with 0.
			values.put("Lattitude", 0);
			values.put("Longitude", 0);
			values.put("accuracy", 0);
			values.put("UserID", dbUtils.getAppUser());
			values.put("CompanyId", dbUtils.getCompanyId());
			// ItemCount is the number of cart rows that cr holds after hasItemsInCart.
			values.put("ItemCount", cr.getCount());
			values.put("GSTIN", GSTIN);
			values.put("State", State);
			values.put("partyParent", parent);
			Location Locatn = MRApplication.locationController
					.getCurrentLocation();
			// Location updates are switched off once the fix has been read, whether or not one was
			// available.
			MRApplication.locationController.removeLocationUpdate();

			if (Locatn != null) {
				values.put("Lattitude", Locatn.getLatitude());
				values.put("Longitude", Locatn.getLongitude());
				values.put("accuracy", Locatn.getAccuracy());
			} else {
				values.put("Lattitude", 0);
				values.put("Longitude", 0);
				values.put("accuracy", 0);
			}
			values.put("Godown", dbUtils.getGodown());
			values.put("TripId", dbUtils.getActiveTripId());
			values.put("VisitId", dbUtils.getVisitId());
			values.put("SalesId", SalesId);
			values.put("CCStatus", 0);
			values.put("FinId", dbUtils.getFinId());
			values.put("CreatedTime", CreatedTime);
			values.put("UpdatedTime", CreatedTime);
			values.put("ReplaceNo", "");
			values.put("RPId", 0);
			values.put("ReplaceOnly", isReturn ? "No" : "Yes");
			values.put("HasBillWise", "No");
			values.put("BillCount", 0);
			values.put("AdvanceAmt", recAdvamount);
			values.put("TimeStampValue", selectedTimeStamp);
			values.put("PINCode", PinCode);
			
			// INDEIDetails is "Yes" only when the IEI feature is on and the party has a GSTIN
			// according to hasPartyGstin. In both cases the other fields start blank and the ACK
			// date starts as the creation time.
			if(permissions.IEI==1 && ledgerisRegular){
				values.put("INDEIDetails", "Yes");
				values.put("INDEIQREncryptedData","");
				values.put("INDEIACKNumber", "");
				values.put("INDEIACKDate", CreatedTime);
				values.put("INDEIIRNNumber", "");
			}else{
				values.put("INDEIDetails", "No");
				values.put("INDEIQREncryptedData","");
				values.put("INDEIACKNumber", "");
				values.put("INDEIACKDate", CreatedTime);
				values.put("INDEIIRNNumber", "");
			}
			
			values.put("MailingName", MailingName);
			values.put("EnteredCustomer", etCustomerName.getText().toString().trim());
			
			
			// ID is the new master's _id. Every detail, ledger, transfer-link and bill row below
			// refers to it as MID.
			long ID = db.insert("SalesReturnMaster", null, values);

			
			// Each cart row becomes one SalesReturnDetails row, read by position from the shared
			// column layout: 14 is Qty, 13 Rate, 19 TotalAMT, 25 taxAmt, 42 to 45 the converted
			// quantities, 53 to 56 their alternate-unit versions, and 67 and 68 the unit decimals.
			for (int i = 0; i < cr.getCount(); i++) {
				cr.moveToPosition(i);

				values1.put("MID", ID);
				values1.put("VchId", vchID1);
				values1.put("ItemID", cr.getInt(1));
				values1.put("ItemName", cr.getString(2));
				values1.put("Qty", cr.getDouble(14));
				values1.put("Unit", cr.getString(12));
				values1.put("Rate", cr.getDouble(13));
				values1.put("Vat", cr.getDouble(5));
				values1.put("VatAmt", cr.getDouble(25));
				values1.put("total", cr.getDouble(19));
				values1.put("disc", cr.getDouble(18));
				values1.put("discval", cr.getDouble(22));
				values1.put("Ledger", cr.getDouble(24));
				values1.put("CompanyId", dbUtils.getCompanyId());

				values1.put("IGST", cr.getDouble(5));
				values1.put("CGST", cr.getDouble(7));
				values1.put("SGST", cr.getDouble(6));
				values1.put("CESS", cr.getDouble(8));
				// HSN text containing "Not Found" is stored as empty.
				values1.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : cr.getString(4).trim());
				values1.put("enteredRate", cr.getDouble(11));
				values1.put("KFC", cr.getDouble(9));
				values1.put("EnteredDisc", cr.getDouble(16));
				values1.put("eneteredQty", cr.getDouble(10));
				
				values1.put("ERPQty", cr.getDouble(26));
				values1.put("RPQty", cr.getDouble(27));
				values1.put("EDQty", cr.getDouble(28));
				values1.put("DQty", cr.getDouble(29));
				values1.put("PriceList", cr.getString(30));
				values1.put("RTDisc", cr.getDouble(31));
				values1.put("RTDiscval", cr.getDouble(32));
				values1.put("RTTotalAMT", cr.getDouble(33));
				
				values1.put("DDisc", cr.getDouble(34));
				values1.put("DDiscval", cr.getDouble(35));
				values1.put("DTotalAMT", cr.getDouble(36));
				values1.put("RTVatAmt", cr.getDouble(37));
				values1.put("DVatAmt", cr.getDouble(38));
				values1.put("CESSAmt", cr.getDouble(39));
				values1.put("DiscType", cr.getDouble(17));
				values1.put("IPLRate", cr.getDouble(40));
				values1.put("IPLUnit", cr.getString(41));
				
				values1.put("ConvQty", cr.getDouble(42));
				values1.put("DConvQty", cr.getDouble(43));
				values1.put("RPConvQty", cr.getDouble(44));
				values1.put("RDConvQty", cr.getDouble(45));
				values1.put("QtyString", cr.getString(46));
				values1.put("DQtyString", cr.getString(47));
				values1.put("RPQtyString", cr.getString(48));
				values1.put("RDQtyString", cr.getString(49));
				values1.put("DUnit", cr.getString(50));
				values1.put("RPUnit", cr.getString(51));
				values1.put("RDUnit", cr.getString(52));
				values1.put("AConvQty", cr.getDouble(53));
				values1.put("ADConvQty", cr.getDouble(54));
				values1.put("ARPConvQty", cr.getDouble(55));
				values1.put("ARDConvQty", cr.getDouble(56));
				values1.put("RateUnit", cr.getString(57));
				values1.put("LItemName", cr.getString(58));
				values1.put("SRTUnit", cr.getString(59));
				values1.put("SDUnit", cr.getString(60));
				values1.put("SRPUnit", cr.getString(61));
				values1.put("SRDUnit", cr.getString(62));
				values1.put("Excise", cr.getDouble(63));
				values1.put("RTExciseAmt", cr.getDouble(64));
				values1.put("DExciseAmt", cr.getDouble(65));
				values1.put("RTDExciseAmt", cr.getDouble(66));
				values1.put("ItemCode", cr.getString(69).trim());

				db.insert("SalesReturnDetails", null, values1);

				// An existing stock row for the item in this godown is adjusted in place.
				// Otherwise a fresh row is inserted, with the same amounts as its starting values.
				if (dbUtils.hasItemGodownStock(cr.getInt(1))) {

					// Main-unit effect, each rounded to MUNOD decimals: SRQty grows by ConvQty,
					// CLQty by ConvQty minus RDConvQty, DQty by RDConvQty plus DConvQty, and
					// RPDQty by RDConvQty. For ConvQty 10, DConvQty 1 and RDConvQty 2, that is
					// +10, +8, +3 and +2. The A columns do the same with the alternate quantities
					// and ALTUNOD decimals, subtracting both ARPConvQty and ARDConvQty from
					// ACLQty.
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty+("
							+ cr.getDouble(42)
							+ ")," + cr.getInt(67) + "),CLQty=ROUND(CLQty+("
							+ (cr.getDouble(42) - cr.getDouble(45)) + ")," + cr.getInt(67) + "),"
							+ "DQty=ROUND(DQty+("
									+ (cr.getDouble(45) + cr.getDouble(43)) + ")," + cr.getInt(67) + "),RPDQty=ROUND(RPDQty+"
									+ cr.getDouble(45) + "," + cr.getInt(67) + ")," +
									"ASRQty=ROUND(ASRQty+"
									+ cr.getDouble(53) + "," + cr.getInt(68) + "),ACLQty=ROUND(ACLQty+("
									+ (cr.getDouble(53) - (cr.getDouble(55) + cr.getDouble(56))) + ")," + cr.getInt(68) + "),"
									+ "ADQty=ROUND(ADQty+("
									+ (cr.getDouble(54) + cr.getDouble(55) + cr.getDouble(56))
									+ ")," + cr.getInt(68) + "),ARPDQty=ROUND(ARPDQty+"
									+ cr.getDouble(56) + "," + cr.getInt(68) + ") WHERE ItemID=? "
									+ "AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] {
									cr.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown() });

				} else {

					// values is reused here for ItemMasterStock. Its master fields are cleared
					// first, and it is cleared again before any later reuse.
					values.clear();
					values.put("ItemID", cr.getInt(1));
					values.put("ItemName", cr.getString(2));
					values.put("CompanyId", dbUtils.getCompanyId());
					values.put("OpeningQty", 0);
					values.put("SQty", 0);
					values.put("SRQty", cr.getDouble(42));
					values.put("PQty", 0);
					values.put("PRQty", 0);
					values.put("STINQty", 0);
					values.put("STOUT", 0);
					values.put("CLQty", cr.getDouble(42)
							- cr.getDouble(45));
					values.put("MLSTKQty", 0);
					values.put("Date", CreatedTime);
					values.put("Unit", cr.getString(12));
					values.put("DQty", cr.getDouble(45)
									+ cr.getDouble(43));
					values.put("RPDQty", cr.getDouble(45));
					values.put("TripId", dbUtils.getActiveTripId());
					
					values.put("AOpeningQty", 0);
					values.put("ASQty", 0);
					values.put("ASRQty", cr.getDouble(53));
					values.put("APQty", 0);
					values.put("APRQty", 0);
					values.put("ASTINQty", 0);
					values.put("ASTOUT", 0);
					values.put("ACLQty", cr.getDouble(53)
							- (cr.getDouble(55) + cr.getDouble(56)));
					values.put("AMLSTKQty", 0);
					values.put("AUnit", "");
					values.put("ADQty", cr.getDouble(54)
					+ cr.getDouble(55) + cr.getDouble(56));
					values.put("ARPDQty", cr.getDouble(56));
					values.put("Godown", dbUtils.getGodown());
					db.insert("ItemMasterStock", null, values);
				}
			}

			// INSERT LEDGER
			for (String key : ledger.keySet()) {
				valuesLedger.clear();
				valuesLedger.put("MID", ID);
				valuesLedger.put("CompanyId", dbUtils.getCompanyId());
				valuesLedger.put("VchId", vchID1);
				valuesLedger.put("Ledger", key);
				valuesLedger.put("Amount", ledger.get(key));
				db.insert("SalesReturnLedgerDetails", null, valuesLedger);
			}

			// Groups this return's detail rows with a positive total by their CGST, SGST and IGST
			// rates. Per group it returns the summed rounded totals (0), the rates (1, 2, 6) and
			// each tax summed from rounded line amounts (3 CGST, 4 SGST, 5 IGST). These feed the
			// rate-wise rows of SalesReturnLedgerDetails2.
			Cursor cLedger = MRApplication.db
					.rawQuery(
							"Select SUM(round((total)+0.00000000000009,"
									+ currencyNOD
									+ ")) tot,CGST,SGST,round(SUM(round(((total)*CGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") cgstTot,round(SUM(round(((total)*SGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") sgstTot,round(SUM(round(((total)*IGST/100)+0.00000000000009,"
									+ currencyNOD
									+ "))+0.00000000000009,"
									+ currencyNOD
									+ ") igstTot,IGST from SalesReturnDetails  where MID="
									+ ID + " and CompanyId=" + dbUtils.getCompanyId() + " and total>0"
									+ "  group by CGST,SGST,IGST", null);

			if (cLedger != null) {
				// Nothing is written to SalesReturnLedgerDetails2 when no line has a positive
				// total.
				if (cLedger.getCount() > 0) {

					// The Discount row goes before the tax rows when both dbUtils.isAdditionalDisc() and
					// dbUtils.isAddDiscItemWise() hold. When only isAdditionalDisc() holds, it is added after them in the loop
					// below. Either way, the order of rows in SalesReturnLedgerDetails2 depends on
					// isAddDiscItemWise().
					if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
						valuesLedger.clear();
						valuesLedger.put("MID", ID);
						valuesLedger.put("CompanyId", dbUtils.getCompanyId());
						valuesLedger.put("VchId", vchID1);
						valuesLedger.put("Ledger", "Discount");
						valuesLedger
								.put("Amount", ledger.get("Discount"));
						db.insert("SalesReturnLedgerDetails2", null,
								valuesLedger);
					}
					// An inter-state party gets one IGST@rate row per group; an intra-state party
					// gets a CGST@rate row and an SGST@rate row per group. With 1000 at IGST 18,
					// the row is named IGST@ followed by 18 as formatted by MRApplication.decimal,
					// and its amount is 180.
					if (permissions.gstTax == 1) {
						if (!ledgerIntraSate) {

							for (int i = 0; i < cLedger.getCount(); i++) {
								cLedger.moveToPosition(i);

								String ledgerName = "IGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(6));
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.getCompanyId());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName);
								valuesLedger.put("Amount",
										cLedger.getDouble(5));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);
							}
						} else {

							for (int i = 0; i < cLedger.getCount(); i++) {
								cLedger.moveToPosition(i);

								String ledgerName = "CGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(1));
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.getCompanyId());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName);
								valuesLedger.put("Amount",
										cLedger.getDouble(3));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);

								String ledgerName2 = "SGST@"
										+ MRApplication.decimal
												.format(cLedger.getDouble(2));

								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.getCompanyId());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", ledgerName2);
								valuesLedger.put("Amount",
										cLedger.getDouble(4));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);

							}
						}
					} else if (permissions.gstTax == 0) {
						// Under VAT, the rate and amount come from the IGST columns of the grouped
						// query, and the row is named VAT@rate.
						for (int i = 0; i < cLedger.getCount(); i++) {
							cLedger.moveToPosition(i);

							String ledgerName = "VAT@"
									+ MRApplication.decimal
											.format(cLedger.getDouble(6));

							valuesLedger.clear();
							valuesLedger.put("MID", ID);
							valuesLedger.put("CompanyId", dbUtils.getCompanyId());
							valuesLedger.put("VchId", vchID1);
							valuesLedger.put("Ledger", ledgerName);
							valuesLedger.put("Amount", cLedger.getDouble(5));
							db.insert("SalesReturnLedgerDetails2", null,
									valuesLedger);
						}
					}

					// INSERT LEDGER 2
					for (String key : ledger.keySet()) {
						// After the rate rows, only CESS, TCS and Round Off are copied from the
						// map, because the plain tax heads are already covered by the rate-wise
						// rows.
						if (key.equals("CESS") || key.equals("TCS")
								|| key.equals("Round Off")) {
							valuesLedger.clear();
							valuesLedger.put("MID", ID);
							valuesLedger.put("CompanyId", dbUtils.getCompanyId());
							valuesLedger.put("VchId", vchID1);
							valuesLedger.put("Ledger", key);
							valuesLedger.put("Amount", ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null,
									valuesLedger);
						} else if (key.equals("Discount")) {

							if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
								valuesLedger.clear();
								valuesLedger.put("MID", ID);
								valuesLedger.put("CompanyId", dbUtils.getCompanyId());
								valuesLedger.put("VchId", vchID1);
								valuesLedger.put("Ledger", key);
								valuesLedger.put("Amount", ledger.get(key));
								db.insert("SalesReturnLedgerDetails2", null,
										valuesLedger);
							}
						}
					}

				}
				cLedger.close();
			}
			// cr is closed here. The replacement block below calls hasItemsRPInCart again, which
			// opens a new cr on the replacement rows.
			cr.close();

			// The SALESRETURN counter advances only when a return number was used; a
			// replacement-only save leaves it unchanged.
			if (isReturn) {
				db.execSQL(
						"UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? "
								+ "AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
						new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(),"SALESRETURN", String.valueOf(dbUtils.getFinId()) });
			}

			ContentValues valuesIn2 = new ContentValues();
			valuesIn2.put("CompanyId", dbUtils.getCompanyId());
			valuesIn2.put("PartyID", LID);
			valuesIn2.put("Party", LName);
			valuesIn2.put("VchDate", VoucherDate);
			valuesIn2.put("VchID", isReturn ? vchID1 : 0);
			valuesIn2.put("vchNo", isReturn ? voucherNO1 : "");
			valuesIn2.put("VoucherType", "SALESRETURN");
			// A cash return (ReturnMode "Yes") records 0 in BillWiseOutstanding, and a credit
			// return records the whole voucher total.
			if (ReturnMode.equals("Yes")) {
				valuesIn2.put("AMOUNT", 0);
			} else {
				valuesIn2.put("AMOUNT", voucherTotalAmt);
			}

			valuesIn2.put("AppID", ID);
			valuesIn2.put("Status", 0);
			valuesIn2.put("UserId", dbUtils.getAppUser());
			db.insert("BillWiseOutstanding", null, valuesIn2);

			// Bill-wise adjustment applies only to a credit return with a positive total, and only
			// while the bill-reference setting is on.
			if (voucherTotalAmt > 0.00 && ReturnMode.equals("No")) {
				if (dbUtils.isReferenceInCNote()) {
					ContentValues valuesBW2 = new ContentValues();
					ContentValues valuesBW = new ContentValues();

					if (crBillList != null) {
						if (crBillList.getCount() > 0) {

							// The master is marked as bill-wise, with the number of selected bills
							// and the advance.
							values.clear();
							values.put("HasBillWise", "Yes");
							values.put("BillCount", crBillList.getCount());
							values.put("AdvanceAmt", recAdvamount);
							db.update("SalesReturnMaster", values, "_id=?",
									new String[] { String.valueOf(ID) });

							// For each selected bill, a SalesReturnBillDetails row is stored, and
							// the chosen amount (column 7) is added to that bill's FINBAL and to
							// the party's FIN. A BillWiseDetails entry that refers to this return
							// is also written when the amount is not zero.
							for (int i = 0; i < crBillList.getCount(); i++) {
								crBillList.moveToPosition(i);

								valuesBW2.clear();
								valuesBW2.put("MID", ID);
								valuesBW2.put("MODID",
										crBillList.getInt(1));
								valuesBW2.put("BillName",
										crBillList.getString(2));
								valuesBW2.put("BillAmount",
										crBillList.getDouble(4));
								valuesBW2.put("BalanceAmt",
										crBillList.getDouble(5));
								valuesBW2.put("Amount",
										crBillList.getDouble(7));
								valuesBW2.put("CompanyId",
										crBillList.getInt(6));
								db.insert("SalesReturnBillDetails", null,
										valuesBW2);

								db.execSQL(
										"UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL+("
												+ crBillList.getDouble(7)
												+ ")+0.00000000000009,"
												+ currencyNOD + ") WHERE ID=? and CompanyId=?",
										new String[] {
												crBillList.getString(1),
												crBillList.getString(6) });

								db.execSQL(
										"UPDATE OutstandingMaster SET FIN=ROUND(FIN+("
												+ crBillList.getDouble(7)
												+ ")+0.00000000000009,"
												+ currencyNOD
												+ ") WHERE ID=? and CompanyId=?",
										new String[] {
												String.valueOf(dbUtils.getOutstandingId(LID)),
												dbUtils.getCompanyId() });

								if (crBillList.getDouble(7) != 0.00) {
									valuesBW.clear();
									valuesBW.put("CompanyId", dbUtils.getCompanyId());
									valuesBW.put("MID", ID);
									valuesBW.put("PartyId", LID);
									valuesBW.put("BDate",
											crBillList.getString(3));
									valuesBW.put("BName",
											crBillList.getString(2));
									valuesBW.put("BillBalance",
											crBillList.getDouble(7));
									valuesBW.put("RefIdIn", ID);
									valuesBW.put("RefInVoucher", "SALESRETURN");
									valuesBW.put("Status", 0);
									valuesBW.put("VchDate", VoucherDate);
									db.insert("BillWiseDetails", null, valuesBW);
								}

							}
						}
					}

					// Whatever part of the total the bills did not take becomes an entry named
					// after the voucher number and is added to FIN. For a 500 return with 350
					// placed on bills, that is 150. An exception here is caught and the save
					// continues.
					if (recAdvamount > 0.00) {
						try {
							valuesBW.clear();
							valuesBW.put("CompanyId", dbUtils.getCompanyId());
							valuesBW.put("MID", ID);
							valuesBW.put("PartyId", LID);
							valuesBW.put("BDate", VoucherDate);
							valuesBW.put("BName", voucherNO1);
							valuesBW.put("BillBalance", recAdvamount);
							valuesBW.put("RefIdIn", ID);
							valuesBW.put("RefInVoucher", "SALESRETURN");
							valuesBW.put("Status", 0);
							valuesBW.put("VchDate", VoucherDate);
							db.insert("BillWiseDetails", null, valuesBW);

							db.execSQL(
									"UPDATE OutstandingMaster SET FIN=ROUND(FIN+("
											+ recAdvamount+")+0.00000000000009,"
											+ currencyNOD + ")  WHERE ID=? and CompanyId=?",
									new String[] {
											String.valueOf(dbUtils.getOutstandingId(LID)),
											dbUtils.getCompanyId() });
						} catch (Exception e) {
							e.toString();
						}
					}

				}
			}

			// hasItemsRPInCart is called again because cr was closed above. It reopens cr on the
			// replacement rows, which the transfer lines are built from.
			if (isReplace && hasItemsRPInCart(LID, cartTotal)) {

				values.clear();
				values1.clear();

				values.put("VchID",RvchID1);
				values.put("VoucherNo", RvoucherNO1);
				// The transfer header uses the fixed godown name "Main Location" with the current
				// godown as fromGodown. Its date is the creation time, and RPMID points back at
				// the return.
				values.put("Godown", "Main Location");
				values.put("Status", 0);
				values.put("Narration", "");
				values.put("VoucherDate", CreatedTime);
				values.put("Lattitude", 0);
				values.put("Longitude", 0);
				values.put("accuracy", 0);
				values.put("UserID", dbUtils.getAppUser());
				values.put("CompanyId", dbUtils.getCompanyId());
				values.put("ItemCount", cr.getCount());
				values.put("fromGodown", dbUtils.getGodown());
				values.put("Prefix", Rprefix);
				values.put("Suffix", Rsuffix);
				values.put("VoucherNumber", RvoucherNumer);
				values.put("TransferType", "REPLACE");
				values.put("TripId", dbUtils.getActiveTripId());
				values.put("VisitId", dbUtils.getVisitId());
				values.put("FinId", dbUtils.getFinId());
				values.put("CreatedTime", CreatedTime);
				values.put("UpdatedTime", CreatedTime);
				values.put("isReplace", "Yes");
				values.put("RPMID", ID);
				values.put("LID", LID);
				values.put("LNAME", LName);
				values.put("CancelStatus", "No");
				long ID2 = db.insert("StockTransferMaster", null, values);

				// Each transfer line carries the replacement figures of its cart row: RPQty and
				// ERPQty become DQty and EDQty, the RD unit is used, RDConvQty and ARDConvQty
				// become DConvQty and ADConvQty, and RDQtyString is copied. The main quantities
				// stay 0.
				for (int i = 0; i < cr.getCount(); i++) {
					cr.moveToPosition(i);

					values1.put("MID", ID2);
					values1.put("VchId", RvchID1);					
					values1.put("ItemID", cr.getInt(1));
					values1.put("ItemName", cr.getString(2));
					values1.put("Qty", 0);
					values1.put("Unit", cr.getString(12));
					values1.put("CompanyId", dbUtils.getCompanyId());
					values1.put("EQty", 0);											
					values1.put("DQty", cr.getDouble(27));
					values1.put("EDQty", cr.getDouble(26));
					values1.put("DUnit", cr.getString(52).trim());
					values1.put("ConvQty", 0);
					values1.put("DConvQty", cr.getDouble(45));
					values1.put("QtyString", "");
					values1.put("DQtyString", cr.getString(49));
					values1.put("AConvQty", 0);
					values1.put("ADConvQty", cr.getDouble(56));

					db.insert("StockTransferDetails", null, values1);
				}

				// After the transfer is stored, the REPLACE counter advances and the return is
				// linked to the transfer through ReplaceNo and RPId.
				db.execSQL(
						"UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? "
								+ "AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
						new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(),"REPLACE", String.valueOf(dbUtils.getFinId()) });

				db.execSQL("UPDATE SalesReturnMaster SET ReplaceNo=?,RPId=" + ID2
						+ " WHERE _id=? AND CompanyID=?",
						new String[] { String.valueOf(RvoucherNO1), String.valueOf(ID), dbUtils.getCompanyId() });

				cr.close();
			}

			Utils.showToast("Sales Return  Saved", Toast.LENGTH_LONG);

			// With sync alerts on, the user is asked whether to upload now; otherwise the screen
			// is reset straight away.
			if (dbUtils.isSyncAlert()) {
				sendToServerRequest((int) ID);
			} else {
				resetScreen((int) ID);
			}
		} else {
			Utils.showToast("Please Select Items", Toast.LENGTH_LONG);
			btnSave.setEnabled(true);
		}

	}

	
	// Saves edits to an existing sales return: rewrites its master, item and ledger rows,
	// re-applies stock and outstanding balances and updates the linked replacement transfer.
	private void saveUpdateSaleOrderEntry() {

		// Same guard against a double save as in saveSaleOrderEntry.
		btnSave.setEnabled(false);

		cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM SRItemDetailsCart ic LEFT JOIN "+
				"ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN "+
				"ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ", new String[] { dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId() });
		double subtotal = 0;
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				subtotal = cTotal.getDouble(0);
			}
			cTotal.close();
		}
		// As in the new-entry save, hasItemsInCart runs after these two calls, so cr ends up
		// holding every cart row.
		boolean hasItemsRT=hasItemsRTInCart(LID,subtotal);
		boolean hasItemsRP=hasItemsRPInCart(LID,subtotal);
		// A return saved with returned lines cannot be saved with none; only a replacement-only
		// voucher may stay without them.
		if(oldVchRPOnly.equals("No")&&!hasItemsRT){
			Utils.showToast("Please Enter Valid return Entries",1);
			btnSave.setEnabled(true);
			return;
		}
		if(hasItemsInCart(LID,subtotal)){
			ContentValues cvRTmaster= new ContentValues();
			ContentValues cvRTDetails= new ContentValues();
			ContentValues cvRTLedger= new ContentValues();
			getCustomerDetails();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = format.format(cal.getTime());
			// VoucherDate falls back to vdate when blank. The entered date survives only when
			// dbUtils.isChangeVchDate() holds and CVD is 1.
			if(VoucherDate.trim().length()<=0){
				VoucherDate=vdate;
			}
			if(!(dbUtils.isChangeVchDate()&&userMenuSettings.CVD==1)){
				VoucherDate=vdate;
			}
			if(hasItemsRT){
				cvRTmaster.put("VchId",vchID1);
				cvRTmaster.put("VoucherNo",voucherNO1);
				cvRTmaster.put("Prefix",prefix);
				cvRTmaster.put("Suffix",suffix);
				cvRTmaster.put("VoucherNumber",voucherNumer);
				cvRTmaster.put("ReturnMode",ReturnMode.equals("Yes")?"Cash":"Credit");
				cvRTmaster.put("VchType",selectedVchType);
			}else{
				cvRTmaster.put("VchId",0);
				cvRTmaster.put("VoucherNo","REPLACE/"+RvoucherNumer);
				cvRTmaster.put("Prefix","");
				cvRTmaster.put("Suffix","");
				cvRTmaster.put("VoucherNumber",RvoucherNumer);
				cvRTmaster.put("ReturnMode","Credit");
				cvRTmaster.put("VchType","B2B");
			}
			cvRTmaster.put("PartyID",LID);
			cvRTmaster.put("Party",LName);
			cvRTmaster.put("Address", LAddress);
			cvRTmaster.put("Address2", LAddress2);
			cvRTmaster.put("Address3", LAddress3);
			cvRTmaster.put("Email", Email);
			cvRTmaster.put("Mob", Mobile);
			cvRTmaster.put("VoucherDate", VoucherDate);
			cvRTmaster.put("VoucherAmount", voucherTotalAmt);
			cvRTmaster.put("Status",0);
			cvRTmaster.put("PriceList", priceList);
			cvRTmaster.put("Narration", etNarration.getText().toString().trim());
			cvRTmaster.put("UserID", dbUtils.getAppUser());
			cvRTmaster.put("CompanyId", dbUtils.getCompanyId());
			cvRTmaster.put("ItemCount", cr.getCount());
			cvRTmaster.put("GSTIN", GSTIN);
			cvRTmaster.put("State", State);
			cvRTmaster.put("partyParent",parent);
			cvRTmaster.put("SalesId", SalesId);
			cvRTmaster.put("UpdatedTime",time);
			cvRTmaster.put("ReplaceOnly",hasItemsRT?"No":"Yes");
			cvRTmaster.put("HasBillWise","No");
			cvRTmaster.put("BillCount",0);
			cvRTmaster.put("AdvanceAmt",recAdvamount);
			cvRTmaster.put("TimeStampValue",selectedTimeStamp);
			cvRTmaster.put("PINCode",PinCode);
			if(permissions.IEI==1&&ledgerisRegular){
				cvRTmaster.put("INDEIDetails","Yes");
				cvRTmaster.put("INDEIQREncryptedData","");
				cvRTmaster.put("INDEIACKNumber","");
				cvRTmaster.put("INDEIACKDate",time);
				cvRTmaster.put("INDEIIRNNumber","");
			}else{
				cvRTmaster.put("INDEIDetails","No");
				cvRTmaster.put("INDEIQREncryptedData","");
				cvRTmaster.put("INDEIACKNumber","");
				cvRTmaster.put("INDEIACKDate",time);
				cvRTmaster.put("INDEIIRNNumber","");
			}
			cvRTmaster.put("MailingName", MailingName);
			cvRTmaster.put("EnteredCustomer", etCustomerName.getText().toString().trim());
			// The master row is updated in place by UPID, so its _id, CreatedTime and location
			// stay as first saved.
			db.update("SalesReturnMaster", cvRTmaster, "_id=? AND CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.getCompanyId() });

			// Reverse the stock effect of the previously saved return lines
			Cursor cr1=db.rawQuery("SELECT ItemID,ConvQty,RDConvQty,DConvQty,ifnull(AConvQty,0) AConvQty,ifnull(ADConvQty,0) ADConvQty,ifnull(ARPConvQty,0) ARPConvQty,ifnull(ARDConvQty,0) ARDConvQty,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) ALTUNOD FROM SalesReturnDetails sd LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId WHERE MID=?",new String[] { String.valueOf(UPID)});
			// Each stored line subtracts exactly what the original save added, rounded with the
			// item's MUNOD and ALTUNOD. Once the new lines are added back, stock moves only by the
			// difference: a ConvQty going from 10 to 7 leaves SRQty 3 lower. This step reads the
			// detail rows, so it must run before they are deleted.
			if(cr1!=null){
				for(int j=0;j<cr1.getCount();j++){
					cr1.moveToPosition(j);
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty-("+cr1.getDouble(1)+"),"+cr1.getInt(8)+"),CLQty=ROUND(CLQty-("+(cr1.getDouble(1)-cr1.getDouble(2))+"),"+cr1.getInt(8)+"),DQty=ROUND(DQty-("+(cr1.getDouble(2)+cr1.getDouble(3))+"),"+cr1.getInt(8)+"),RPDQty=ROUND(RPDQty-("+cr1.getDouble(2)+"),"+cr1.getInt(8)+"),ASRQty=ROUND(ASRQty-"+cr1.getDouble(4)+","+cr1.getInt(9)+"),ACLQty=ROUND(ACLQty-("+(cr1.getDouble(4)-(cr1.getDouble(6)+cr1.getDouble(7)))+"),"+cr1.getInt(9)+"),ADQty=ROUND(ADQty-("+(cr1.getDouble(5)+cr1.getDouble(6)+cr1.getDouble(7))+"),"+cr1.getInt(9)+"),ARPDQty=ROUND(ARPDQty-("+cr1.getDouble(7)+"),"+cr1.getInt(9)+") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] { (cr1.getString(0)), dbUtils.getCompanyId(), dbUtils.getGodown() });

				}
				cr1.close();
			}
			// The old detail rows and both ledger tables are cleared, then rebuilt from the cart
			// with MID = UPID.
			db.delete("SalesReturnDetails", "MID=?", new String[]{String.valueOf(UPID)});
			db.delete("SalesReturnLedgerDetails", "MID=?", new String[]{String.valueOf(UPID)});
			db.delete("SalesReturnLedgerDetails2", "MID=?", new String[]{String.valueOf(UPID)});
			for (int j = 0; j < cr.getCount(); j++) {
				cr.moveToPosition(j);
				cvRTDetails.put("MID",UPID);
				// VchId is the return counter while the voucher has returned lines, and 0 when it
				// becomes replacement only.
				if(hasItemsRT){
					cvRTDetails.put("VchId", vchID1);
				}else{
					cvRTDetails.put("VchId", 0);
				}
				cvRTDetails.put("ItemID", cr.getInt(1));
				cvRTDetails.put("ItemName", cr.getString(2));
				cvRTDetails.put("Qty", cr.getDouble(14));
				cvRTDetails.put("Unit", cr.getString(12));
				cvRTDetails.put("Rate", cr.getDouble(13));
				cvRTDetails.put("Vat",cr.getDouble(5));
				cvRTDetails.put("VatAmt",cr.getDouble(25));
				cvRTDetails.put("total", cr.getDouble(19));
				cvRTDetails.put("disc", cr.getDouble(18));
				cvRTDetails.put("discval", cr.getDouble(22));
				cvRTDetails.put("Ledger", cr.getDouble(24));
				cvRTDetails.put("CompanyId", dbUtils.getCompanyId());
				cvRTDetails.put("IGST",cr.getDouble(5));
				cvRTDetails.put("CGST", cr.getDouble(7));
				cvRTDetails.put("SGST", cr.getDouble(6));
				cvRTDetails.put("CESS", cr.getDouble(8));
				cvRTDetails.put("HSN", (cr.getString(4).trim().contains("Not Found")?"":cr.getString(4)).trim());
				cvRTDetails.put("enteredRate", cr.getDouble(11));
				cvRTDetails.put("KFC",cr.getDouble(9));
				cvRTDetails.put("EnteredDisc",cr.getDouble(16));
				cvRTDetails.put("eneteredQty",cr.getDouble(10));
				cvRTDetails.put("ERPQty", cr.getDouble(26));
				cvRTDetails.put("RPQty", cr.getDouble(27));
				cvRTDetails.put("EDQty", cr.getDouble(28));
				cvRTDetails.put("DQty", cr.getDouble(29));
				cvRTDetails.put("PriceList", cr.getString(30));
				cvRTDetails.put("RTDisc", cr.getDouble(31));
				cvRTDetails.put("RTDiscval", cr.getDouble(32));
				cvRTDetails.put("RTTotalAMT", cr.getDouble(33));
				cvRTDetails.put("DDisc", cr.getDouble(34));
				cvRTDetails.put("DDiscval", cr.getDouble(35));
				cvRTDetails.put("DTotalAMT", cr.getDouble(36));
				cvRTDetails.put("RTVatAmt", cr.getDouble(37));
				cvRTDetails.put("DVatAmt", cr.getDouble(38));
				cvRTDetails.put("CESSAmt", cr.getDouble(39));
				cvRTDetails.put("DiscType", cr.getDouble(17));
				cvRTDetails.put("IPLRate", cr.getDouble(40));
				cvRTDetails.put("IPLUnit", cr.getString(41));
				cvRTDetails.put("ConvQty", cr.getDouble(42));
				cvRTDetails.put("DConvQty", cr.getDouble(43));
				cvRTDetails.put("RPConvQty", cr.getDouble(44));
				cvRTDetails.put("RDConvQty", cr.getDouble(45));
				cvRTDetails.put("QtyString", cr.getString(46));
				cvRTDetails.put("DQtyString", cr.getString(47));
				cvRTDetails.put("RPQtyString", cr.getString(48));
				cvRTDetails.put("RDQtyString", cr.getString(49));
				cvRTDetails.put("DUnit", cr.getString(50));
				cvRTDetails.put("RPUnit", cr.getString(51));
				cvRTDetails.put("RDUnit", cr.getString(52));
				cvRTDetails.put("AConvQty", cr.getDouble(53));
				cvRTDetails.put("ADConvQty", cr.getDouble(54));
				cvRTDetails.put("ARPConvQty", cr.getDouble(55));
				cvRTDetails.put("ARDConvQty", cr.getDouble(56));
				cvRTDetails.put("RateUnit", cr.getString(57));
				cvRTDetails.put("LItemName", cr.getString(58));
				cvRTDetails.put("SRTUnit", cr.getString(59));
				cvRTDetails.put("SDUnit", cr.getString(60));
				cvRTDetails.put("SRPUnit", cr.getString(61));
				cvRTDetails.put("SRDUnit", cr.getString(62));
				cvRTDetails.put("Excise", cr.getDouble(63));
				cvRTDetails.put("RTExciseAmt", cr.getDouble(64));
				cvRTDetails.put("DExciseAmt", cr.getDouble(65));
				cvRTDetails.put("RTDExciseAmt", cr.getDouble(66));
				cvRTDetails.put("ItemCode", cr.getString(69).trim());
				db.insert("SalesReturnDetails", null, cvRTDetails);
				// Stock is reapplied with the same formulas as a new save, now taken from the
				// edited cart.
				if(dbUtils.hasItemGodownStock(cr.getInt(1))){
					db.execSQL("UPDATE ItemMasterStock SET SRQty=ROUND(SRQty+("+cr.getDouble(42)+"),"+cr.getInt(67)+"),CLQty=ROUND(CLQty+("+(cr.getDouble(42)-cr.getDouble(45))+"),"+cr.getInt(67)+"),DQty=ROUND(DQty+("+(cr.getDouble(45)+cr.getDouble(43))+"),"+cr.getInt(67)+"),RPDQty=ROUND(RPDQty+"+cr.getDouble(45)+","+cr.getInt(67)+"),ASRQty=ROUND(ASRQty+"+cr.getDouble(53)+","+cr.getInt(68)+"),ACLQty=ROUND(ACLQty+("+(cr.getDouble(53)-(cr.getDouble(55)+cr.getDouble(56)))+"),"+cr.getInt(68)+"),ADQty=ROUND(ADQty+("+(cr.getDouble(54)+cr.getDouble(55)+cr.getDouble(56))+"),"+cr.getInt(68)+"),ARPDQty=ROUND(ARPDQty+"+cr.getDouble(56)+","+cr.getInt(68)+") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] {(cr.getString(1)),dbUtils.getCompanyId(),dbUtils.getGodown()});
				}else{
					cvRTmaster.clear();
					cvRTmaster.put("ItemID", cr.getInt(1));
					cvRTmaster.put("ItemName", cr.getString(2));
					cvRTmaster.put("CompanyId", dbUtils.getCompanyId());
					cvRTmaster.put("OpeningQty", 0);
					cvRTmaster.put("SQty", 0);
					cvRTmaster.put("SRQty", cr.getDouble(42));
					cvRTmaster.put("PQty", 0);
					cvRTmaster.put("PRQty", 0);
					cvRTmaster.put("STINQty", 0);
					cvRTmaster.put("STOUT", 0);
					cvRTmaster.put("CLQty", cr.getDouble(42)-cr.getDouble(45));
					cvRTmaster.put("MLSTKQty", 0);
					cvRTmaster.put("Date", time);
					cvRTmaster.put("Unit", cr.getString(12));
					cvRTmaster.put("DQty", cr.getDouble(43)+cr.getDouble(45));
					cvRTmaster.put("RPDQty", cr.getDouble(45));
					cvRTmaster.put("AOpeningQty", 0);
					cvRTmaster.put("ASQty", 0);
					cvRTmaster.put("ASRQty", cr.getDouble(53));
					cvRTmaster.put("APQty", 0);
					cvRTmaster.put("APRQty", 0);
					cvRTmaster.put("ASTINQty", 0);
					cvRTmaster.put("ASTOUT", 0);
					cvRTmaster.put("ACLQty", cr.getDouble(53)-(cr.getDouble(55)+cr.getDouble(56)));
					cvRTmaster.put("AMLSTKQty", 0);
					cvRTmaster.put("AUnit", "");
					cvRTmaster.put("ADQty", cr.getDouble(54)+cr.getDouble(55)+cr.getDouble(56));
					cvRTmaster.put("ARPDQty", cr.getDouble(56));
					cvRTmaster.put("Godown", dbUtils.getGodown());
					db.insert("ItemMasterStock", null, cvRTmaster);
				}

			}
			// The ledger rebuild mirrors saveSaleOrderEntry, using MID UPID and VchId 0 for a
			// replacement-only voucher.
			for (String key : ledger.keySet()) {
				cvRTLedger.clear();
				cvRTLedger.put("MID",UPID);
				cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
				if(hasItemsRT){
					cvRTLedger.put("VchId", vchID1);
				}else{
					cvRTLedger.put("VchId", 0);
				}
				cvRTLedger.put("Ledger",key);
				cvRTLedger.put("Amount",ledger.get(key));
				db.insert("SalesReturnLedgerDetails", null, cvRTLedger);
			}
			// Same rate-grouped totals as in the new-entry save, read from the rewritten detail
			// rows.
			Cursor crsub = MRApplication.db.rawQuery("Select SUM(round((total)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST,round(SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot,round(SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot,round(SUM(round(((total)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot,IGST from SalesReturnDetails  where MID="+UPID+" and CompanyId="+dbUtils.getCompanyId()+" and total>0  group by CGST,SGST,IGST", null);
			if (crsub != null) {
				if (crsub.getCount() > 0 ) {
					// Discount reaches SalesReturnLedgerDetails2 at most once. It is written here
					// when isAdditionalDisc() and isAddDiscItemWise() both hold, otherwise in the loop below only when isAdditionalDisc() holds
					// and isAddDiscItemWise() does not. If the map has no "Discount" key, the Amount is null.
					if(dbUtils.isAdditionalDisc()&&dbUtils.isAddDiscItemWise()){
						cvRTLedger.clear();
						cvRTLedger.put("MID",UPID);
						cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
						if(hasItemsRT){
							cvRTLedger.put("VchId", vchID1);
						}else{
							cvRTLedger.put("VchId", 0);
						}
						cvRTLedger.put("Ledger","Discount");
						cvRTLedger.put("Amount",ledger.get("Discount"));
						db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
					}
					// Column positions are as in the new-entry save: 1 CGST rate, 2 SGST rate, 3
					// and 4 their totals, 5 the IGST total and 6 the IGST rate.
					if (permissions.gstTax==1) {
						if (ledgerIntraSate) {

							for (int i = 0; i < crsub.getCount(); i++) {
								crsub.moveToPosition(i);
								String cgst = "CGST@"
										+ MRApplication.decimal.format(crsub.getDouble(1));
								String sgst = "SGST@"
										+ MRApplication.decimal.format(crsub.getDouble(2));
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",cgst);
								cvRTLedger.put("Amount",crsub.getDouble(3));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",sgst);
								cvRTLedger.put("Amount",crsub.getDouble(4));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);

							}
						} else {
							for (int i = 0; i < crsub.getCount(); i++) {
								crsub.moveToPosition(i);
								String Igst = "IGST@"
										+ MRApplication.decimal.format(crsub.getDouble(6));
								cvRTLedger.clear();
								cvRTLedger.put("MID",UPID);
								cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
								if(hasItemsRT){
									cvRTLedger.put("VchId", vchID1);
								}else{
									cvRTLedger.put("VchId", 0);
								}
								cvRTLedger.put("Ledger",Igst);
								cvRTLedger.put("Amount",crsub.getDouble(5));
								db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
							}
						}
					}else if (permissions.gstTax==0) {
						for (int i = 0; i < crsub.getCount(); i++) {  // For VAT
							crsub.moveToPosition(i);
							String Igst = "VAT@"
									+ MRApplication.decimal.format(crsub.getDouble(6));
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",Igst);
							cvRTLedger.put("Amount",crsub.getDouble(5));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}
					}
					for (String key : ledger.keySet()) { //cess, round off and discount
						if(key.equals("CESS")||key.equals("TCS")||key.equals("Round Off")){
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",key);
							cvRTLedger.put("Amount",ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}else if(key.equals("Discount")&&dbUtils.isAdditionalDisc()&&!dbUtils.isAddDiscItemWise()){
							cvRTLedger.clear();
							cvRTLedger.put("MID",UPID);
							cvRTLedger.put("CompanyId",dbUtils.getCompanyId());
							if(hasItemsRT){
								cvRTLedger.put("VchId", vchID1);
							}else{
								cvRTLedger.put("VchId", 0);
							}
							cvRTLedger.put("Ledger",key);
							cvRTLedger.put("Amount",ledger.get(key));
							db.insert("SalesReturnLedgerDetails2", null, cvRTLedger);
						}
					}
				}
				crsub.close();
			}
			cr.close();

			// Only a voucher that had no return number and now has returned lines takes a new
			// number, the one read in setVoucherForUPDATEDetails. A voucher that already has a
			// number keeps it, and the counter stays.
			if(oldVchRPOnly.equals("Yes")&&hasItemsRT){
				db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(),"SALESRETURN",String.valueOf(dbUtils.getFinId())});
			}
			ContentValues mcv = new ContentValues();
			mcv.put("CompanyId", dbUtils.getCompanyId());
			mcv.put("PartyID", LID);
			mcv.put("Party", LName);
			mcv.put("VchDate", VoucherDate);
			mcv.put("VchID", hasItemsRT?vchID1:0);
			mcv.put("vchNo", hasItemsRT?voucherNO1:"");
			mcv.put("VoucherType", "SALESRETURN");
			if (ReturnMode.equals("Yes")) {
				mcv.put("AMOUNT", 0);
			} else {
				mcv.put("AMOUNT", voucherTotalAmt);
			}
			mcv.put("AppID", UPID);
			mcv.put("Status", 0);
			mcv.put("UserId", dbUtils.getAppUser());
			// The existing outstanding row for this return is updated rather than inserted,
			// matched by APPID, company and voucher type.
			db.update("BillWiseOutstanding", mcv,"APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(UPID),dbUtils.getCompanyId(),"SALESRETURN"});

			if(dbUtils.isReferenceInCNote()){// Bill Wise Updation
				// ccrDetailsOld is set only when the bill-reference setting was on at load. When
				// it is present, the old bill effects are undone before the new ones are applied.
				if (ccrDetailsOld != null) {
					// The BillWiseDetails amounts of this return whose bill name is not one of its
					// stored bills make up the advance entry, and their sum is taken off FIN.
					Cursor crAdvOld = db.rawQuery("SELECT ifnull(SUM(BillBalance),0) FROM BillWiseDetails WHERE MID=? and CompanyId=? and RefInVoucher=? and BName NOT IN (SELECT BillName FROM SalesReturnBillDetails WHERE MID=? and CompanyId=? and BillName IS NOT NULL)", new String[] { String.valueOf(UPID),dbUtils.getCompanyId(),"SALESRETURN",String.valueOf(UPID),dbUtils.getCompanyId() });
					if (crAdvOld != null) {
						if (crAdvOld.moveToFirst() && crAdvOld.getDouble(0) != 0) {
							db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-("+crAdvOld.getDouble(0)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=? ",new String[] { String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId() });
						}
						crAdvOld.close();
					}
					// Each old bill amount is taken off the party's FIN, and off the bill's FINBAL
					// when MODID is positive; the old bill rows are then deleted. The cursor was
					// already walked during loading, but moveToPosition reads it again from the
					// start.
					for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
						ccrDetailsOld.moveToPosition(i);
						if(ccrDetailsOld.getInt(0)>0){
							db.execSQL("UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL-("+ccrDetailsOld.getDouble(1)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=? ", new String[] { ccrDetailsOld.getString(0),ccrDetailsOld.getString(2) });
						}
						db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-("+ccrDetailsOld.getDouble(1)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=? ",new String[] { String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId() });

					}
					db.delete("SalesReturnBillDetails", "MID=? and CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.getCompanyId() });
					db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[] { String.valueOf(UPID),dbUtils.getCompanyId() });
					ccrDetailsOld.close();
				}
				// The new selection is applied exactly as a new save does, under MID UPID.
				if(voucherTotalAmt>0&&ReturnMode.equals("No")){
					ContentValues cv=new ContentValues();
					ContentValues cvbd=new ContentValues();	
					if (crBillList!= null&&crBillList.getCount() > 0) {
						cvRTmaster.clear();
						cvRTmaster.put("HasBillWise","Yes");
						cvRTmaster.put("BillCount",crBillList.getCount());
						cvRTmaster.put("AdvanceAmt",recAdvamount);
						db.update("SalesReturnMaster", cvRTmaster, "_id=?", new String[] { String.valueOf(UPID)});
						for (int i = 0; i < crBillList.getCount(); i++) {
							crBillList.moveToPosition(i);
							cv.clear();	
							cv.put("MID",UPID);
							cv.put("MODID",crBillList.getInt(1));
							cv.put("BillName",crBillList.getString(2));
							cv.put("BillAmount",crBillList.getDouble(4));
							cv.put("BalanceAmt",crBillList.getDouble(5));	
							cv.put("Amount",crBillList.getDouble(7));
							cv.put("CompanyId",crBillList.getInt(6));
							db.insert("SalesReturnBillDetails", null, cv);
							db.execSQL("UPDATE OutstandingDetails SET FINBAL=ROUND(FINBAL+("+crBillList.getDouble(7)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { crBillList.getString(1),crBillList.getString(6) });
							db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+("+crBillList.getDouble(7)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId() });
							if(crBillList.getDouble(7)!=0){
								cvbd.clear();
								cvbd.put("CompanyId", dbUtils.getCompanyId());
								cvbd.put("MID", UPID);
								cvbd.put("PartyId", LID);
								cvbd.put("BDate", crBillList.getString(3));
								cvbd.put("BName", crBillList.getString(2));
								cvbd.put("BillBalance", crBillList.getDouble(7));
								cvbd.put("RefIdIn", UPID);
								cvbd.put("RefInVoucher","SALESRETURN"); 
								cvbd.put("Status", 0);
								cvbd.put("VchDate", VoucherDate);
								db.insert("BillWiseDetails", null, cvbd);
							}
						}
					}
					if(recAdvamount>0){
						cvbd.clear();
						cvbd.put("CompanyId", dbUtils.getCompanyId());
						cvbd.put("MID", UPID);
						cvbd.put("PartyId", LID);
						cvbd.put("BDate", VoucherDate);
						cvbd.put("BName", voucherNO1);
						cvbd.put("BillBalance", recAdvamount);
						cvbd.put("RefIdIn", UPID);
						cvbd.put("RefInVoucher","SALESRETURN"); 
						cvbd.put("Status", 0);
						cvbd.put("VchDate", VoucherDate);
						db.insert("BillWiseDetails", null, cvbd);
						db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+("+recAdvamount+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?", new String[] { String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId() });
					}
				}

			}

			// With replacement lines, the existing transfer (oldRPId) is updated and its lines
			// replaced; when there was no transfer, a new one is inserted, numbered and linked.
			if(hasItemsRP){
				if(hasItemsRPInCart(LID,subtotal)){
					cvRTmaster.clear();
					cvRTDetails.clear();
					cvRTmaster.put("VchID", RvchID1);
					cvRTmaster.put("VoucherNo", RvoucherNO1);
					cvRTmaster.put("Godown", "Main Location");
					cvRTmaster.put("Status",0);
					cvRTmaster.put("Narration", "");
					cvRTmaster.put("VoucherDate", VoucherDate);
					cvRTmaster.put("Lattitude", 0);
					cvRTmaster.put("Longitude",0);
					cvRTmaster.put("accuracy", 0);
					cvRTmaster.put("UserID", dbUtils.getAppUser());
					cvRTmaster.put("CompanyId", dbUtils.getCompanyId());
					cvRTmaster.put("ItemCount", cr.getCount());
					cvRTmaster.put("fromGodown", dbUtils.getGodown());
					cvRTmaster.put("Prefix", Rprefix);
					cvRTmaster.put("Suffix",Rsuffix);
					cvRTmaster.put("VoucherNumber",RvoucherNumer);
					cvRTmaster.put("TransferType", "REPLACE");
					cvRTmaster.put("TripId", dbUtils.getActiveTripId());
					cvRTmaster.put("VisitId", dbUtils.getVisitId());
					cvRTmaster.put("FinId", dbUtils.getFinId());
					// CreatedTime is set only for a new transfer, so an updated transfer keeps its
					// original value.
					if(oldRPId<=0)
						cvRTmaster.put("CreatedTime", time);
					cvRTmaster.put("UpdatedTime", time);
					cvRTmaster.put("isReplace", "Yes");
					cvRTmaster.put("RPMID", UPID);
					cvRTmaster.put("LID", LID);
					cvRTmaster.put("LNAME", LName);
					cvRTmaster.put("CancelStatus", "No");
					long mid=oldRPId;
					if(oldRPId<=0){
						mid = db.insert("StockTransferMaster", null,cvRTmaster);	
					}else{
						db.update("StockTransferMaster", cvRTmaster,"_id=? and CompanyId=?",new String[]{String.valueOf(oldRPId),dbUtils.getCompanyId()});
						db.delete("StockTransferDetails", "MID=?",new String[]{String.valueOf(oldRPId)});
					}
					for (int j = 0; j < cr.getCount(); j++) {
						cr.moveToPosition(j);
						cvRTDetails.put("MID", mid);
						cvRTDetails.put("VchId",RvchID1);
						cvRTDetails.put("ItemID", cr.getInt(1));
						cvRTDetails.put("ItemName", cr.getString(2));
						cvRTDetails.put("Qty", 0);
						cvRTDetails.put("Unit", cr.getString(12));
						cvRTDetails.put("CompanyId", dbUtils.getCompanyId());
						cvRTDetails.put("EQty",0);
						cvRTDetails.put("DQty", cr.getDouble(27));
						cvRTDetails.put("EDQty", cr.getDouble(26));
						cvRTDetails.put("DUnit", cr.getString(52).trim());
						cvRTDetails.put("ConvQty", 0);
						cvRTDetails.put("DConvQty", cr.getDouble(45));
						cvRTDetails.put("QtyString", "");
						cvRTDetails.put("DQtyString",cr.getString(49));
						cvRTDetails.put("AConvQty", 0);
						cvRTDetails.put("ADConvQty", cr.getDouble(56));
						db.insert("StockTransferDetails", null, cvRTDetails);
					}
					// The REPLACE counter and the link on the master change only when the transfer
					// is new; an existing transfer keeps its number.
					if(oldRPId<=0){
						db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(),"REPLACE",String.valueOf(dbUtils.getFinId())});
						db.execSQL("UPDATE SalesReturnMaster SET ReplaceNo=?,RPId="+mid+" WHERE _id=? AND CompanyID=?", new String[] { RvoucherNO1,String.valueOf(UPID),dbUtils.getCompanyId() });
					}
					cr.close();
				}
			}else if(oldRPId>0){
				// When the edit removed all replacement lines, the linked transfer is kept but
				// marked CancelStatus "Yes". Its lines are deleted, and one placeholder line with
				// ItemID 0 and zero quantities is written under it.
				cvRTmaster.clear();
				cvRTDetails.clear();
				cvRTmaster.put("UpdatedTime", time);
				cvRTmaster.put("CancelStatus", "Yes");
				db.update("StockTransferMaster", cvRTmaster,"_id=? and CompanyId=?",new String[]{String.valueOf(oldRPId),dbUtils.getCompanyId()});
				db.delete("StockTransferDetails", "MID=?",new String[]{String.valueOf(oldRPId)});
				cvRTDetails.put("MID",oldRPId);
				cvRTDetails.put("VchId",RvchID1);
				cvRTDetails.put("ItemID", 0);
				cvRTDetails.put("ItemName", "No Name");
				cvRTDetails.put("Qty", 0);
				cvRTDetails.put("Unit", "");
				cvRTDetails.put("CompanyId", dbUtils.getCompanyId());
				cvRTDetails.put("EQty",0);
				cvRTDetails.put("DQty", 0);
				cvRTDetails.put("EDQty", 0);
				cvRTDetails.put("DUnit", 0);
				cvRTDetails.put("ConvQty", 0);
				cvRTDetails.put("DConvQty", 0);
				cvRTDetails.put("QtyString", "");
				cvRTDetails.put("DQtyString","");
				cvRTDetails.put("AConvQty", 0);
				cvRTDetails.put("ADConvQty", 0);
				db.insert("StockTransferDetails", null, cvRTDetails);
			}
			Utils.showToast("Sales Return  Updated Successfully", 1);
			// After saving, either sendToServerRequest or resetScreen runs for UPID, depending on
			// dbUtils.isSyncAlert().
			if(dbUtils.isSyncAlert()){
				sendToServerRequest(UPID);
			}
			else{
				resetScreen(UPID);
			}
		} else {
			Utils.showToast("Please Select Items",1);
			btnSave.setEnabled(true);
			return;
		}

	}

/**
 * Sales return screen: copies saved return items into the cart, fills in the voucher
 * and ledger fields, and sets up the entry screen and its dialogs.
 */

	private void sendToServerRequest(final int sId) {
		// Not cancelable. No resets the screen without uploading; Yes starts the background
		// upload, which resets the screen when it ends.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Upload Sales Return?");
		builder.setTitle("Alert");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				resetScreen(sId);
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendSalesReturnx(sId);
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies the saved lines of return UPID into SRItemDetailsCart under party LID so they can be
	 * edited, which means LID must already be loaded from the master. Free quantities come back as
	 * 0, and DiscType takes the current item-wise discount setting.
	 */
	private void setItemDetails() {
		Cursor cursor = db.rawQuery("SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,ERPQty,RPQty,EDQty,DQty," +
				"EnteredDisc,disc,discval,total,0 as EFQty,0 as FQty,PriceList,RTDisc,RTDiscval,RTTotalAMT,DDisc," +
				"DDiscval,DTotalAMT,ifnull(IPLRate,0) IPLRate,ifnull(IPLUnit,Unit) IPLUnit,ifnull(ConvQty,0) ConvQty," +
				"ifnull(DConvQty,0) DConvQty,ifnull(RPConvQty,0) RPConvQty,ifnull(RDConvQty,0) RDConvQty," +
				"ifnull(QtyString,'') QtyString,ifnull(DQtyString,'') DQtyString,ifnull(RPQtyString,'') RPQtyString," +
				"ifnull(RDQtyString,'') RDQtyString,ifnull(DUnit,Unit) DUnit,ifnull(RPUnit,Unit) RPUnit,ifnull(RDUnit," +
				"Unit) RDUnit,ifnull(AConvQty,0) AConvQty,ifnull(ADConvQty,0) ADConvQty,ifnull(ARPConvQty,0) ARPConvQty," +
				"ifnull(ARDConvQty,0) ARDConvQty,ifnull(RateUnit,Unit) RateUnit,ifnull(SRTUnit,Unit) SRTUnit,ifnull" +
				"(SDUnit,Unit) as SDUnit,ifnull(SRPUnit,Unit) SRPUnit,ifnull(SRDUnit,Unit) as SRDUnit  FROM " +
				"SalesReturnDetails WHERE MID=?", new String[]{String.valueOf(UPID)});

		if (cursor != null) {
			ContentValues values = new ContentValues();
			// Rows already in the cart for the same party, item and company are overwritten; the
			// rest are inserted.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				values.clear();

				values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
				values.put("PartyID", LID);
				values.put("ItemId", cursor.getInt(0));
				values.put("EQty", cursor.getDouble(1));
				values.put("ERate", cursor.getDouble(2));
				values.put("Unit", cursor.getString(3));
				values.put("Rate", cursor.getDouble(4));
				values.put("Qty", cursor.getDouble(5));
				values.put("ERPQty", cursor.getDouble(6));
				values.put("RPQty", cursor.getDouble(7));
				values.put("EDQty", cursor.getDouble(8));
				values.put("DQty", cursor.getDouble(9));
				values.put("DiscType", dbUtils.getItemWiseDiscount());
				values.put("EDisc", cursor.getDouble(10));
				values.put("Disc", cursor.getDouble(11));
				values.put("DiscAmt", cursor.getDouble(12));
				values.put("TotalAMT", cursor.getDouble(13));
				values.put("EFQty", cursor.getDouble(14));
				values.put("FQty", cursor.getDouble(15));
				values.put("PriceList", cursor.getString(16));
				values.put("RTDisc", cursor.getDouble(17));
				values.put("RTDiscval", cursor.getDouble(18));
				values.put("RTTotalAMT", cursor.getDouble(19));
				values.put("DDisc", cursor.getDouble(20));
				values.put("DDiscval", cursor.getDouble(21));
				values.put("DTotalAMT", cursor.getDouble(22));
				values.put("IPLRate", cursor.getDouble(23));
				values.put("IPLUnit", cursor.getString(24));
				values.put("ConvQty", cursor.getDouble(25));
				values.put("DConvQty", cursor.getDouble(26));
				values.put("RPConvQty", cursor.getDouble(27));
				values.put("RDConvQty", cursor.getDouble(28));
				values.put("QtyString", cursor.getString(29));
				values.put("DQtyString", cursor.getString(30));
				values.put("RPQtyString", cursor.getString(31));
				values.put("RDQtyString", cursor.getString(32));
				values.put("DUnit", cursor.getString(33));
				values.put("RPUnit", cursor.getString(34));
				values.put("RDUnit", cursor.getString(35));
				values.put("AConvQty", cursor.getDouble(36));
				values.put("ADConvQty", cursor.getDouble(37));
				values.put("ARPConvQty", cursor.getDouble(38));
				values.put("ARDConvQty", cursor.getDouble(39));
				values.put("RateUnit", cursor.getString(40));

				values.put("SRTUnit", cursor.getString(41));
				values.put("SDUnit", cursor.getString(42));
				values.put("SRPUnit", cursor.getString(43));
				values.put("SRDUnit", cursor.getString(44));

				// Update the cart row if this item is already there, otherwise add it
				Cursor cursor1 = MRApplication.db.rawQuery("SELECT ItemID From SRItemDetailsCart WHERE "
						+ "PartyID=? and ItemID=? and CompanyId=?", new String[]{
						String.valueOf(LID), String.valueOf(cursor.getInt(0)), dbUtils.getCompanyId()});
				if (cursor1 != null && cursor1.getCount() > 0) {
					db.update("SRItemDetailsCart", values, "PartyID=? and ItemID=? and CompanyId=?",
							new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(0)), dbUtils.getCompanyId()});
				} else {
					db.insert("SRItemDetailsCart", null, values);
				}
				if (cursor1 != null) {
					cursor1.close();
				}
			}
			cursor.close();
		}
	}

	/**
	 * Prepares a new entry. It empties the cart, shows today's date, and picks defaults for the
	 * voucher type, discount mode and return mode. It then loads the party flags, builds the
	 * ledger heads and the next voucher numbers, and shows the party's outstanding balance.
	 */
	private void setSalesReturnDetailsEntry() {
		clearItemCartDetails();

		tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		reqSVchDetail = "SALESRETURN";
		selectedVchType = "B2B";
		selectedAddDiscMode = "Amt";
		// ReturnMode starts from the configured default, "Yes" or "No", which indexes the
		// cashSaleReturn spinner.
		ReturnMode = dbUtils.getDefaultCashSalesReturn();
		// A cash party (LID 0 named "Cash") is always a cash return, and is B2C when isSalesVchType() holds.
		if (LID == 0 && LName.equals("Cash")) {
			ReturnMode = "Yes";
			if (dbUtils.isSalesVchType())
				selectedVchType = "B2C";
		}
		// These lookups are keyed by LID and LName; for a party without an id, the name is used.
		ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, "");
		ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
		priceList = dbUtils.getPriceList(LID, LName, Utils.getdefaultPrice());
		ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
		tvGSTIN.setText(ledgerGSTN);
		ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
		ledgerPAN = dbUtils.getPanNumber(LID, LName);

		taxType = "NA";
		taxType = Utils.gettaxType().trim();
		ledger = new LinkedHashMap<String, Double>();
		tvPriceList.setText(priceList);

		if (dbUtils.isSalesVchType()) {
			adapterVchType = new ArrayAdapter<String>(SalesReturnActivity.this, R.layout.spinner_text_item, vchType);
			spinnerVchType.setAdapter(adapterVchType);
			vchTypeView.setVisibility(View.VISIBLE);

			// Other parties get B2B when they have a GSTIN and B2C otherwise. For the cash party
			// the spinner is disabled on its default.
			if (!(LID == 0 && !LName.isEmpty() && LName.equals("Cash"))) {
				selectedVchType = (!ledgerGSTN.trim().isEmpty() ? "B2B" : "B2C");
				spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
			} else {
				spinnerVchType.setEnabled(false);
			}
		} else {
			vchTypeView.setVisibility(View.GONE);
		}

		if (dbUtils.isCashSaleReturn()) {

			adapterSMode = new ArrayAdapter<String>(SalesReturnActivity.this, R.layout.spinner_text_item, cashSaleReturn);
			spinnerSRMode.setAdapter(adapterSMode);
			spinnerSRMode.setSelection(Utils.getPositionOfArrayString(cashSaleReturn, ReturnMode));

			voucherModeView.setVisibility(View.VISIBLE);
			customerView.setVisibility(View.VISIBLE);

			// A known party, or a named party without an id, fixes the customer name and lets the
			// return mode change. The unnamed cash case lets a name be typed, keeps the mode fixed
			// and hides bill referencing.
			if (LID > 0) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSRMode.setEnabled(true);
			} else if (LID == 0 && !LName.isEmpty() && !LName.equals("Cash")) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSRMode.setEnabled(true);
			} else {
				etCustomerName.setText("");
				etCustomerName.setEnabled(true);
				spinnerSRMode.setEnabled(false);
				if (dbUtils.isSalesVchType()) {
					selectedVchType = (!ledgerGSTN.trim().isEmpty() ? "B2B" : "B2C");
					spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
					spinnerVchType.setEnabled(false);
				}

				swSalesReference.setVisibility(View.GONE);
				CRNoteAdvanceField.setVisibility(View.GONE);

			}

		} else {
			voucherModeView.setVisibility(View.GONE);
			customerView.setVisibility(View.GONE);
		}

		// This check and the one further down are exclusive, so Discount is added at most once.
		// isAddDiscItemWise() decides whether it comes before the tax heads or after CESS. For example, an
		// intra-state GST ledger with isAddDiscItemWise() false, TCS and round off gives SGST, CGST, CESS,
		// Discount, TCS, Round Off.
		if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
			ledger.put("Discount", 0.0);
		}

		// EXCISE follows an item-wise Discount and comes before the tax heads. KFCESS is added
		// only for an intra-state party without a GSTIN while legacy rounding is on.
		if (permissions.EXCS == 1) {
			ledger.put("EXCISE", 0.0);
		}

		if (taxType.equals("GST")) {
			if (ledgerIntraSate) {
				ledger.put("SGST", 0.0);
				ledger.put("CGST", 0.0);
				if (!ledgerisRegular && dbUtils.isLegacyRounding())
					ledger.put("KFCESS", 0.0);
			} else {
				ledger.put("IGST", 0.0);
			}
		} else if (taxType.equals("VAT")) {
			ledger.put("VAT", 0.0);
		}

		if (permissions.CESS == 1) {
			ledger.put("CESS", 0.0);
		}

		if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
			ledger.put("Discount", 0.0);
		}

		if (ledgerisTCSApplicable) {
			ledger.put("TCS", 0.0);
		}

		if (isRoundOff) {
			ledger.put("Round Off", 0.0);
		}

		// Must run after the reqSVchDetail assignment above, because setVoucherDetails picks the
		// counter row by that name.
		setVoucherDetails();

		// A negative outstanding is shown as a CR amount without its sign, and a positive one as
		// DR. For example, -250.5 with currencyNOD 2 shows the CR label and 250.50.
		openingBalance = dbUtils.getOutstandingSum(LID, LName);
		if (openingBalance < 0) {
			tvOutStanding.setText(getResources().getString(R.string.shortnameCR) + " " +
					String.format("%." + currencyNOD + "f", openingBalance * -1));
			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_credit_text));
		} else if (openingBalance > 0) {
			tvOutStanding.setText(getResources().getString(R.string.shortnameDR) + " " +
					String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_debit_text));
		} else {
			tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_debit_text));
		}
		// The totals start at 0; onResume runs invoiceItemList, whose updateTotal fills them.
		closingSalesBalance = 0;
		closingBalance = 0;
		voucherTotalAmt = 0;
	}

	/**
	 * Runs once from onCreate. It sets up bill referencing, the time stamp and the narration,
	 * empties both carts, then fills a new entry from the intent or loads the saved one.
	 */
	private void setSalesReturnEntry() {

		if (dbUtils.isReferenceInCNote()) {
			swSalesReference.setVisibility(View.VISIBLE);
			CRNoteAdvanceField.setVisibility(View.VISIBLE);
		} else {
			swSalesReference.setVisibility(View.GONE);
			CRNoteAdvanceField.setVisibility(View.GONE);
		}

		// The default stamp is the device clock's AM/PM marker, uppercased. When the stamp field
		// is shown, the last stamp used for sales returns replaces it.
		selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
		if (dbUtils.isTimeStamp() && dbUtils.isSrTimeStamp() && userMenuSettings.TMS == 1) {
			TimestampView.setVisibility(View.VISIBLE);
			selectedTimeStamp = dbUtils.getLastTimeStamp("SALESRETURN", selectedTimeStamp);
			adapterTimeStamp = new ArrayAdapter<String>(SalesReturnActivity.this, R.layout.spinner_text_item, timeStamp);
			spinnerTimeStamp.setAdapter(adapterTimeStamp);
			spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
		} else {
			TimestampView.setVisibility(View.GONE);
		}

		if (dbUtils.isNarration()) {
			NarrationView.setVisibility(View.VISIBLE);
			// The default narration joins the two salesman names with a comma, or uses whichever
			// one is present.
			if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
				String defNarration = dbUtils.getSalesman();
				if (dbUtils.getSalesman2().length() > 0) {
					if (defNarration.trim().length() > 0)
						defNarration = defNarration + "," + dbUtils.getSalesman2().trim();
					else
						defNarration = dbUtils.getSalesman2();
				}
				etNarration.setText(defNarration.trim());
			}
		} else
			NarrationView.setVisibility(View.GONE);

		// Both carts are emptied completely, for every party, before an entry is set up.
		db.delete("SRItemDetailsCart", null, null);
		db.delete("ReceiptBillCart", null, null);

		if (UPDATESTATUS == 0) {
			// A new entry takes the party from the LID and LNAME extras; LID defaults to 0.
			LID = getIntent().getIntExtra("LID", 0);
			LName = getIntent().getStringExtra("LNAME");

			getSupportActionBar().setTitle(LName);
			setSalesReturnDetailsEntry();

		} else {
			setUpdateSalesReturnEntry();
		}

		getSupportActionBar().setTitle(LName);

	}

    /**
     * Loads return UPID for editing. Party, date, price list, voucher number and mode come from
     * the master; then the ledger heads, saved bill selections, cart lines and replacement numbers
     * are set up.
     */
    private void setUpdateSalesReturnEntry() {
        String voucherDate = "";
        // Columns by position: 0 VchId, 1 VoucherNo, 2 PartyID, 3 Party, 4 VoucherDate, 6
        // PriceList, 7 Narration, 8 ReturnMode, 9 SalesId, 11 RPId, 12 ReplaceOnly, 13 to 15
        // prefix, suffix and number, 16 time stamp, 17 VchType and 18 entered customer.
        Cursor ccrDetails = db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,ifnull(ReturnMode,'Credit') as ReturnMode,ifnull(SalesId,0) as SalesId,ifnull(ReplaceNo,'') as ReplaceNo,ifnull(RPId,0) as RPId,ifnull(ReplaceOnly,'No') as ReplaceOnly,Prefix,Suffix,VoucherNumber,ifnull(TimeStampValue,'') as TimeStampValue,ifnull(VchType,'B2B') as VchType,ifnull(EnteredCustomer,'') as EnteredCustomer FROM SalesReturnMaster WHERE _id=? AND CompanyId=?", new String[]{"" + UPID, dbUtils.getCompanyId()});
        if (ccrDetails != null) {
            if (ccrDetails.getCount() > 0) {
                ccrDetails.moveToPosition(0); //0
                LID = ccrDetails.getInt(2); //2
                LName = ccrDetails.getString(3); //3
                voucherDate = ccrDetails.getString(4); //4
                // vdate keeps the stored date, which saveUpdateSaleOrderEntry falls back to.
                vdate = voucherDate;
                reqSVchDetail = "SALESRETURN";
                priceList = ccrDetails.getString(6).trim(); //6
                vchID1 = ccrDetails.getInt(0);
                voucherNO1 = ccrDetails.getString(1).trim();

                etNarration.setText(ccrDetails.getString(7).trim()); //7
                // A stored "Cash" maps back to "Yes" and anything else to "No", the values the
                // return mode spinner uses.
                if (ccrDetails.getString(8).trim().equals("Cash")) //8
                    ReturnMode = "Yes";
                else
                    ReturnMode = "No";
                SalesId = ccrDetails.getInt(9); //9
                //Replacement Details
                oldRPId = ccrDetails.getInt(11); //11
                oldVchRPOnly = ccrDetails.getString(12); //12
                prefix = ccrDetails.getString(13); //13
                suffix = ccrDetails.getString(14); //14
                voucherNumer = ccrDetails.getString(15); //15
                selectedTimeStamp = ccrDetails.getString(16).trim(); //16
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                // selectedVchTypeTemp keeps the stored type, so the spinner can be put back on it
                // after the code below changes selectedVchType.
                selectedVchTypeTemp = selectedVchType = ccrDetails.getString(17).trim(); //17
                etCustomerName.setText(ccrDetails.getString(18).trim()); //18
            }
            ccrDetails.close();
        }
        getSupportActionBar().setTitle(LName);
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, "");
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
        ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
        ledgerPAN = dbUtils.getPanNumber(LID, LName);
        tvGSTIN.setText(ledgerGSTN);


        taxType = "NA";

        taxType = Utils.gettaxType().trim();
        ledger = new LinkedHashMap<String, Double>();

        tvPriceList.setText(priceList);

        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.getDateOf(voucherDate));

        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<String>(this, R.layout.spinner_array_item_one, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }

        if (dbUtils.isCashSaleReturn()) {
            adapterSMode = new ArrayAdapter<String>(this, R.layout.spinner_array_item_one, cashSaleReturn);
            spinnerSRMode.setAdapter(adapterSMode);
            spinnerSRMode.setSelection(Utils.getPositionOfArrayString(cashSaleReturn, ReturnMode));
            voucherModeView.setVisibility(View.VISIBLE);
            customerView.setVisibility(View.VISIBLE);
            if (LID > 0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSRMode.setEnabled(true);
            } else if (LID == 0 && !LName.isEmpty() && !LName.equals("Cash")) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSRMode.setEnabled(true);
            } else {
                etCustomerName.setEnabled(true);
                spinnerSRMode.setEnabled(false);
                if (dbUtils.isSalesVchType()) {
                    if (!ledgerGSTN.trim().isEmpty()) {
                        selectedVchType = "B2B";
                    } else {
                        selectedVchType = "B2C";
                    }
                    spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
                    spinnerVchType.setEnabled(false);
                }
                swSalesReference.setVisibility(View.GONE);
                CRNoteAdvanceField.setVisibility(View.GONE);
            }
        } else {
            voucherModeView.setVisibility(View.GONE);
            customerView.setVisibility(View.GONE);
        }

        // The ledger heads are built in the same order as for a new entry.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.0);
        }

        if (permissions.EXCS == 1)
            ledger.put("EXCISE", 0.0);
        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular) {
                    if (dbUtils.isLegacyRounding())
                        ledger.put("KFCESS", 0.0);
                }
            } else {
                ledger.put("IGST", 0.0);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }
        if (permissions.CESS == 1)
            ledger.put("CESS", 0.0);
        if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.0);
        }

        if (ledgerisTCSApplicable == true) {
            ledger.put("TCS", 0.0);
        }
        if (isRoundOff)
            ledger.put("Round Off", 0.0);


        // The stored mode and type are restored and both spinners are locked, so an edit cannot
        // change them.
        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSRMode.setSelection(Utils.getPositionOfArrayString(cashSaleReturn, ReturnMode));
        spinnerSRMode.setEnabled(false);
        spinnerVchType.setEnabled(false);
        if (dbUtils.isReferenceInCNote()) {
            // The saved bill amounts are copied into ReceiptBillCart with selectStatus 1, so
            // refreshBillWiseCollectionList shows them as selected. The cursor stays open for the
            // reversal at save.
            ccrDetailsOld = db.rawQuery("Select MODID,Amount,companyId,BillName from SalesReturnBillDetails WHERE MID=? and CompanyId=?", new String[]{UPID + "", dbUtils.getCompanyId()});
            if (ccrDetailsOld != null) {
                ContentValues cv = new ContentValues();
                for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
                    ccrDetailsOld.moveToPosition(i);
                    cv.clear();
                    cv.put("LID", LID);
                    cv.put("MODID", ccrDetailsOld.getInt(0));
                    cv.put("CollectionAmt", ccrDetailsOld.getDouble(1));
                    cv.put("CompanyId", ccrDetailsOld.getInt(2));
                    cv.put("selectStatus", 1);
                    cv.put("BName", ccrDetailsOld.getString(3));
                    db.insert("ReceiptBillCart", null, cv);
                }
                if (ccrDetailsOld.getCount() > 0) {
                    swSalesReference.setVisibility(View.VISIBLE);
                    CRNoteAdvanceField.setVisibility(View.VISIBLE);
                    swSalesReference.setChecked(true);
                    btnViewBills.setVisibility(View.VISIBLE);
                } else {
                    if (dbUtils.isReferenceInCNote()) {
                        swSalesReference.setVisibility(View.VISIBLE);
                        CRNoteAdvanceField.setVisibility(View.VISIBLE);
                        swSalesReference.setChecked(false);
                        btnViewBills.setVisibility(View.GONE);
                    } else {
                        swSalesReference.setVisibility(View.GONE);
                        CRNoteAdvanceField.setVisibility(View.GONE);
                        swSalesReference.setChecked(false);
                        btnViewBills.setVisibility(View.GONE);
                    }
                }
            } else {
                if (dbUtils.isReferenceInCNote()) {
                    swSalesReference.setVisibility(View.VISIBLE);
                    CRNoteAdvanceField.setVisibility(View.VISIBLE);
                    swSalesReference.setChecked(false);
                    btnViewBills.setVisibility(View.GONE);
                } else {
                    swSalesReference.setVisibility(View.GONE);
                    CRNoteAdvanceField.setVisibility(View.GONE);
                    swSalesReference.setChecked(false);
                    btnViewBills.setVisibility(View.GONE);
                }
            }
        }
        // Cart lines are copied after LID has been read from the master, because setItemDetails
        // files them under it.
        setItemDetails();

        setVoucherForUPDATEDetails();

        openingBalance = dbUtils.getOutstandingSum(LID, LName);

        if (openingBalance < 0) {
            // The edit view labels the outstanding with return-specific strings and colours, again
            // showing a negative amount without its sign.
            tvOutStanding.setText(getResources().getString(R.string.opnBalReturnAdv) + " " + String.format("%." + currencyNOD + "f", (openingBalance * -1)));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkRed));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.opnBalReturn) + " " + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkBlue));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkBlue));
        }
        closingSalesBalance = 0;
        closingBalance = 0;
        voucherTotalAmt = 0;
    }

    /**
     * Works out the next sales return and replacement numbers from VoucherTypeMaster for this
     * company, godown and financial year, and shows the return number.
     */
    private void setVoucherDetails() {
        String Rremainingvchnumber = "", remainingvchnumber = "", Rvochprefix = "", Rvouchersuffix = "", vochprefix = "", vouchersuffix = "";
        // Counters default to 1, and widths to 4 and 0, when no matching row is found.
        vchID1 = 1;
        RvchID1 = 1;
        // sales return numbers default to a width of 4 when no row is found
        int vouchwidth = 4;
        int Rvouchwidth = 0;
        // A REPLACE counter row is created on first use, starting at CNo 1 with no prefix, suffix
        // or padding.
        if (!dbUtils.hasVoucherType("REPLACE")) {
            ContentValues cv = new ContentValues();
            cv.put("CompanyID", dbUtils.getCompanyId());
            cv.put("Godown", dbUtils.getGodown());
            cv.put("VoucherType", "REPLACE");
            cv.put("SNo", 1);
            cv.put("CNo", 1);
            cv.put("Prefix", "");
            cv.put("Sufix", "");
            cv.put("Width", 0);
            cv.put("FinId", dbUtils.getFinId());
            cv.put("Declaration", "");
            db.insert("VoucherTypeMaster", null, cv);
        }
        Cursor voucherDetails = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width " +
                        "FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=?)" +
                        " AND FinId=?",
                new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALESRETURN", "REPLACE", dbUtils.getFinId() + ""}
        );
        if (voucherDetails != null) {
            if (voucherDetails.getCount() > 0) {
                for (int v = 0; v < voucherDetails.getCount(); v++) {
                    voucherDetails.moveToPosition(v);
                    // The sales return row is matched through reqSVchDetail, which every
                    // assignment in this class sets to "SALESRETURN".
                    if (voucherDetails.getString(0).trim().equals(reqSVchDetail)) {
                        vochprefix = voucherDetails.getString(1);
                        vouchersuffix = voucherDetails.getString(2);
                        vchID1 = voucherDetails.getInt(3);
                        vouchwidth = voucherDetails.getInt(4);
                    } else if (voucherDetails.getString(0).trim().equals("REPLACE")) {
                        Rvochprefix = voucherDetails.getString(1);
                        Rvouchersuffix = voucherDetails.getString(2);
                        RvchID1 = voucherDetails.getInt(3);
                        Rvouchwidth = voucherDetails.getInt(4);
                    }
                }
            }
            voucherDetails.close();
        }
        Rprefix = Rvochprefix;
        prefix = vochprefix;
        Rsuffix = Rvouchersuffix;
        suffix = vouchersuffix;
        // Width pads the counter with zeros: width 4 and CNo 7 give "0007", so with prefix "SR/"
        // and no suffix, voucherNO1 is "SR/0007". Width 0 gives "7". CNo is the next number to
        // use, and it advances only when a save uses it.
        if (vouchwidth > 0)
            remainingvchnumber = String.format("%0" + vouchwidth + "d", vchID1);
        else
            remainingvchnumber = String.format("%d", vchID1);
        if (Rvouchwidth > 0)
            Rremainingvchnumber = String.format("%0" + Rvouchwidth + "d", RvchID1);
        else
            Rremainingvchnumber = String.format("%d", RvchID1);
        voucherNumer = remainingvchnumber;
        RvoucherNumer = Rremainingvchnumber;
        voucherNO1 = vochprefix + remainingvchnumber + vouchersuffix;
        RvoucherNO1 = Rvochprefix + Rremainingvchnumber + Rvouchersuffix;
        tvVoucherNo.setText("# : " + voucherNO1);
    }

	/**
	 * In edit mode the return number is kept from the master unless the voucher was replacement
	 * only; then the next sales return number is taken, in case the edit adds returned lines. The
	 * replacement number comes from the linked transfer or, when there is none, from the next
	 * REPLACE counter.
	 */
	private void setVoucherForUPDATEDetails() {
		Cursor voucherCursor;
		if (oldVchRPOnly.equals("Yes")) {
			voucherCursor = db
					.rawQuery(
							"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
							new String[] { dbUtils.getCompanyId(),
									dbUtils.getGodown(), "SALESRETURN",
									String.valueOf(dbUtils.getFinId())});
			String p = "", s = "";
			// Same defaults and padding as setVoucherDetails: width 4 unless a row says otherwise.
			int w = 4;
			if (voucherCursor != null) {
				if (voucherCursor.getCount() > 0) {
					for (int i = 0; i < voucherCursor.getCount(); i++) {
						voucherCursor.moveToPosition(i);
						if (voucherCursor.getString(0).trim().equals(reqSVchDetail)) {
							p = voucherCursor.getString(1);
							s = voucherCursor.getString(2);
							vchID1 = voucherCursor.getInt(3);
							w = voucherCursor.getInt(4);
						}
					}
				}
				voucherCursor.close();
			}
			prefix = p;
			suffix = s;
			voucherNumer = String.format(w > 0 ? "%0" + w + "d" : "%d", vchID1);
			voucherNO1 = p
						+ String.format(
						w > 0 ? "%0" + w + "d" : "%d",
						vchID1) + s;
			tvVoucherNo.setText("# : "+voucherNO1);
			if(oldRPId>0) {
				voucherCursor = db.rawQuery("SELECT VchId,VoucherNo,Prefix,Suffix,VoucherNumber FROM StockTransferMaster WHERE _id=?", new String[]{String.valueOf(oldRPId)});
				if (voucherCursor != null && voucherCursor.getCount() > 0) {
					voucherCursor.moveToPosition(0);
					RvchID1 = voucherCursor.getInt(0);
					RvoucherNO1 = voucherCursor.getString(1);
					Rprefix = voucherCursor.getString(2);
					Rsuffix = voucherCursor.getString(3);
					RvoucherNumer = voucherCursor.getString(4);
				}
				if (voucherCursor != null) {
					voucherCursor.close();
				}
			}
		} else {
			// A stored return keeps vchID1, voucherNO1, prefix and suffix as read from the master;
			// only the replacement fields are set here.
			if(oldRPId>0){
				voucherCursor = db.rawQuery("SELECT VchId,VoucherNo,Prefix,Suffix,VoucherNumber FROM StockTransferMaster WHERE _id=?", new String[]{String.valueOf(oldRPId)});
				if (voucherCursor != null && voucherCursor.getCount() > 0) {
					voucherCursor.moveToPosition(0);
					RvchID1 = voucherCursor.getInt(0);
					RvoucherNO1 = voucherCursor.getString(1);
					Rprefix = voucherCursor.getString(2);
					Rsuffix = voucherCursor.getString(3);
					RvoucherNumer = voucherCursor.getString(4);
				}
				if (voucherCursor != null) {
					voucherCursor.close();
				}
			}else{
				RvchID1 = 1;
				if(!dbUtils.hasVoucherType("REPLACE")){
					ContentValues cv = new ContentValues();
					cv.put("CompanyID", dbUtils.getCompanyId());
					cv.put("Godown", dbUtils.getGodown());
					cv.put("VoucherType", "REPLACE");
					cv.put("SNo", 1);
					cv.put("CNo", 1);
					cv.put("Prefix", "");
					cv.put("Sufix", "");
					cv.put("Width", 0);
					cv.put("FinId", dbUtils.getFinId());
					cv.put("Declaration", "");
					db.insert("VoucherTypeMaster", null, cv);
				}
				voucherCursor = db
						.rawQuery(
								"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
								new String[] { dbUtils.getCompanyId(),
										dbUtils.getGodown(), "REPLACE",
										String.valueOf(dbUtils.getFinId())});
				String p = "", s = "";
				int w1 = 0;
				if (voucherCursor != null) {
					if (voucherCursor.getCount() > 0) {
						for (int i = 0; i < voucherCursor.getCount(); i++) {
							voucherCursor.moveToPosition(i);
							if (voucherCursor.getString(0).trim()
									.equals("REPLACE")) {
								p = voucherCursor.getString(1);
								s = voucherCursor.getString(2);
								RvchID1 = voucherCursor.getInt(3);
								w1 = voucherCursor.getInt(4);
							}
						}
					}

					voucherCursor.close();
				}
				Rprefix = p;
				Rsuffix = s;
				RvoucherNumer = String.format(w1 > 0 ? "%0" + w1 + "d" : "%d", RvchID1);
				RvoucherNO1 = p
						+ String.format(w1 > 0 ? "%0" + w1 + "d"
						: "%d", RvchID1) + s;
			}
		}

	}

	/**
	 * Rebuilds the ledger rows under the totals from the map, in insertion order, with each amount
	 * formatted to currencyNOD decimals.
	 */
	private void updateLedgerView() {
		llTaxField.removeAllViews();
		minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (String key : ledger.keySet()) {
			View ledgerView = minFlater.inflate(
					R.layout.flater_item_receipt_type, null, false);
			TextView tvName = ledgerView.findViewById(R.id.textView2);
			TextView tvValue = ledgerView.findViewById(R.id.textView1);
			tvName.setText(key);
			tvValue.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
			llTaxField.addView(ledgerView);
		}
	}

	/**
	 * Recomputes the totals from the cart lines with a positive TotalAMT: the rounded subtotal,
	 * tax heads, TCS and round off. Each is written into ledger and added to voucherTotalAmt, and
	 * then the advance left after the selected bills is worked out.
	 */
	private void updateTotal() {
		double tot = 0,tot2 = 0, sGSTAmt = 0,cGSTAmt = 0, iGSTAmt = 0, cESSAmt = 0, kFCAmt = 0,tcsAmt = 0,exciseAmt = 0;
		voucherTotalAmt = 0;
		// subTotal sums the raw amounts and subTotal2 the amounts rounded line by line. The
		// rounded sum is both the base of the voucher total and the subtotal shown.
		cTotal = db
				.rawQuery(
						"SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
								+ currencyNOD
								+ ")) subTotal2 "
								+ " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
								" on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
								" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE " +
								" ic.PartyID=?  and ic.CompanyID=? and ic.TotalAMT>0",
						new String[] { dbUtils.getGodown(),
								String.valueOf(LID),
								dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				tot = cTotal.getDouble(0);
				tot2 = cTotal.getDouble(1);
				voucherTotalAmt = voucherTotalAmt + tot2;
			}
			cTotal.close();
		}
		tot = tot2;
		String subTotal2;
		tvSubTotal.setText(String.format("%." + currencyNOD + "f", tot));
		subTotal2 = "round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")";

		// cessCal holds the excise expression, which is zero unless EXCS is 1. Every tax is
		// charged on TotalAMT plus this excise.
		String cessCal = "0";
		if(permissions.EXCS == 1){
			cessCal = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
		}

		// TCS is charged on the full line value, that is the rounded amount plus each tax and the
		// excise, at the rate getTcsRate gives for the trimmed PAN length. For a 1000 base with
		// 180 tax at a rate of 0.1, the SQL gives 1.18, which is then passed through roundValue
		// with 0 places.
		String tcsAPExp = "0";
		if(ledgerisTCSApplicable){
			double tcsAP = dbUtils.getTcsRate(ledgerPAN.trim().length());
			if(ledgerIntraSate){
				tcsAPExp = "round((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + cessCal + ")*" + tcsAP + "/100)+0.00000000000009," + currencyNOD + ")";
			}else{
				tcsAPExp = "round((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + cessCal + ")*" + tcsAP + "/100)+0.00000000000009," + currencyNOD + ")";
			}
		}

		// Result columns: 0 and 1 are the subtotals, 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS
		// and 8 excise. Each tax is rounded per line before summing.
		String qry = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(" + subTotal2 + ") subTotal2," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," +
				"" + tcsAPExp + " as TCSAmt," +
				"SUM(" + cessCal + ") as ExciseAmt "
				+ " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
				" on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
				" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE " +
				" ic.PartyID=?  and ic.CompanyID=?  and ic.TotalAMT>0";

		cTotal = db.rawQuery(qry, new String[]{
				dbUtils.getGodown(), String.valueOf(LID),
				dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				if(permissions.EXCS == 1){
					exciseAmt = cTotal.getDouble(8);
					ledger.put("EXCISE", exciseAmt);
					voucherTotalAmt = voucherTotalAmt + exciseAmt;
				}
				// Each head is filled under the same conditions that added it at setup. VAT takes
				// the IGST column.
				if(taxType.equals("GST")){
					if(ledgerIntraSate){
						sGSTAmt = cTotal.getDouble(2);
						ledger.put("SGST", sGSTAmt);
						voucherTotalAmt = voucherTotalAmt + sGSTAmt;
						cGSTAmt = cTotal.getDouble(3);
						ledger.put("CGST", cGSTAmt);
						voucherTotalAmt = voucherTotalAmt + cGSTAmt;
						if(!ledgerisRegular && dbUtils.isLegacyRounding()){
							kFCAmt = cTotal.getDouble(6);
							ledger.put("KFCESS", kFCAmt);
							voucherTotalAmt = voucherTotalAmt + kFCAmt;
						}
					}else{
						iGSTAmt = cTotal.getDouble(4);
						ledger.put("IGST", iGSTAmt);
						voucherTotalAmt = voucherTotalAmt + iGSTAmt;
					}
				}else if(taxType.equals("VAT")){
					iGSTAmt = cTotal.getDouble(4);
					ledger.put("VAT", iGSTAmt);
					voucherTotalAmt = voucherTotalAmt + iGSTAmt;
				}
				if(permissions.CESS == 1){
					cESSAmt = cTotal.getDouble(5);
					ledger.put("CESS", cESSAmt);
					voucherTotalAmt = voucherTotalAmt + cESSAmt;
				}

				if(ledgerisTCSApplicable){
					tcsAmt = dbUtils.roundValue(cTotal.getDouble(7),0);
					ledger.put("TCS", tcsAmt);
					voucherTotalAmt = voucherTotalAmt + tcsAmt;
				}

				// Rounds off to the configured step. For 0.50 with currencyNOD 2, the paise part
				// of the total decides: 123.20 gives 20, which is at most 24, so the round off is
				// −0.20 and the total 123.00; 123.37 gives 37, so +0.13 and 123.50. The 0.25 step
				// works the same way with 25 and 12. Any other step uses the total rounded to 0
				// places minus the total.
				if(isRoundOff){
					double roundOff = 0.0, roundTotal = dbUtils.roundValue(voucherTotalAmt,0);
					double tempvalue = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt) * Math.pow(10, currencyNOD),0);
					switch (roundtovalue) {
						case "0.50":
						case "0.050":
						case "0.500":
							if (tempvalue != 0 && tempvalue != 50) {
								tempvalue %= 50;
								tempvalue = tempvalue * Math.pow(10, currencyNOD * -1);
								if (tempvalue > 0 && tempvalue <= 24 * Math.pow(10, currencyNOD * -1)) {
									roundOff = -1 * tempvalue;
								} else {
									if (tempvalue != 0) {
										tempvalue = 50 * Math.pow(10, currencyNOD * -1) - tempvalue;
									}
									roundOff = tempvalue;
								}
							}

							break;
						case "0.25":
						case "0.025":
						case "0.250":
							if (tempvalue != 0 && tempvalue != 50 && tempvalue != 25 && tempvalue != 75) {
								tempvalue %= 25;
								tempvalue = tempvalue * Math.pow(10, currencyNOD * -1);
								if (tempvalue > 0 && tempvalue <= 12 * Math.pow(10, currencyNOD * -1)) {
									roundOff = -1 * tempvalue;
								} else {
									if (tempvalue != 0) {
										tempvalue = 25 * Math.pow(10, currencyNOD * -1) - tempvalue;
									}
									roundOff = tempvalue;
								}
							}
							break;
						default:
							roundOff = roundTotal - voucherTotalAmt;
							break;
					}
					roundOff = dbUtils.roundValue(roundOff, currencyNOD);
					ledger.put("Round Off", roundOff);
					voucherTotalAmt = voucherTotalAmt + roundOff;
				}
				// The total is rounded to currencyNOD places before display, storage and the
				// advance calculation.
				voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
				tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));

				// The advance is the total less what the selected bills take. It goes negative
				// when bills were chosen against a larger earlier total.
				recAdvamount = voucherTotalAmt - dbUtils.getReceiptCollectionRounded(LID);
				tvAdvanceAmt.setText(String.format("%." + currencyNOD + "f", recAdvamount));
			}
			cTotal.close();
		}

		// A negative advance with bills selected shows a non-cancelable prompt. Its OK clears
		// ReceiptBillCart, refreshes the bill list to empty and recomputes, so the second pass
		// finds no bills and does not prompt again.
		if(recAdvamount < 0){
			if(crBillList != null && crBillList.getCount() > 0){
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SalesReturnActivity.this);
				dialog.setMessage("Bill Selection will reset.\n "
						+ "Select Bills Again");
				dialog.setTitle("Alert");
				dialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								db.delete("ReceiptBillCart", null, null);
								refreshBillWiseCollectionList();
								updateTotal();
								isupdateAmt = true;
							}
						});
				dialog.setCancelable(false);
				dialog.create().show();
			}
		}
		// The ledger rows are redrawn after every recomputation.
		updateLedgerView();
	}

// Activity for entering and updating sales returns.

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        // Setup order: database helpers and settings first, then views, then setSalesReturnEntry,
        // and only after that the listeners. This way, setChecked calls made while loading an
        // entry reach the switch before it has a listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sales_return);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // currencyNOD is set before any SQL is built, because every rounding expression embeds it.
        currencyNOD = dbUtils.getCurrencyDecimals();

        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();


        getSupportActionBar().setTitle("Return");

        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("UPID", 0);

        // Defaults set before loading; setSalesReturnDetailsEntry or setUpdateSalesReturnEntry
        // replace them.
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

        // HDSC 1 hides the discount label, and the hide-tax setting hides the tax label.
        if(userMenuSettings.HDSC==1){
            lblDiscField =findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        if(dbUtils.isHideTaxPerc()) {
            lblTaxField =findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }

        // The static voucher date is cleared so a date chosen on an earlier instance does not
        // carry into this entry.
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


        // Long-pressing the date opens the picker only when changing the voucher date is allowed
        // and CVD is 1.
        if(dbUtils.isChangeVchDate()) {
            if(userMenuSettings.CVD==1) {
                tvDate.setOnLongClickListener(this);
            }
        }

        // The back handler is bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        // Closes every cursor this screen may still hold open, and stops location updates.
        super.onDestroy();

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

        MRApplication.locationController.removeLocationUpdate();
    }

    @Override
    protected void onResume() {
        // The item and bill screens change the carts directly, so the list, totals and bill
        // selection are reloaded each time the screen returns.
        super.onResume();
        invoiceItemList();
        if (dbUtils.isReferenceInCNote()) {
            refreshBillWiseCollectionList();
        }
    }

    public void sendSalesReturnx(int i) {
        // The progress dialog stays until onSendSalesxPostExecute hides it. The upload runs as a
        // task on executorService, off the main thread.
        showProgressDialog("Uploading......");
        executorService.submit(() -> sendSalesReturnxTask(i));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Saving needs the confirm box ticked and, when ZRI is 1, no cart line at rate zero. Each
        // failure re-enables the button and stops.
        if (viewId == R.id.btnSave) {
            btnSave.setEnabled(false);


            if (!confirmStatus) {
                Utils.showToast("Confirm Sales Return Before Save", 1);
                btnSave.setEnabled(true);
                return;
            }

            if (userMenuSettings.ZRI==1) {

                if (dbUtils.hasZeroRateSalesReturnCartItems()) {
                    Utils.showToast("Item Rate Should Greater Than Zero", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            // UPDATESTATUS decides between inserting a new return and rewriting the loaded one.
            if(UPDATESTATUS==0){
                saveSaleOrderEntry();
            }else{
                saveUpdateSaleOrderEntry();
            }


        } else if (viewId == R.id.btnAddItemList) {
            Intent intent;
            // Opens the item list for this party and price list; onResume picks up the added
            // lines.
            intent = new Intent(this, AddSalesReturnItemListActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", "");
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALESRETURN");
            startActivity(intent);
        } else if (viewId == R.id.tvPriceList) {
            // The price list can change only with UPR set and an empty cart. Choosing one unticks
            // the confirm box, so the entry must be confirmed again.
            if(userMenuSettings.UPR==1) {
                if(c!=null && c.getCount()>0){
                    Utils.showToast("PriceList could not change",1);
                }else {
                    chConfirmed.setChecked(false);
                    Intent intent = new Intent(this, SelectFieldsActivity.class);
                    intent.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(intent);
                }
            }else{
                Utils.showToast("PriceList could not change",1);
            }

        }else if (viewId == R.id.btnViewBills) {
            // Bill selection needs a positive total. The total and the edit state go to the
            // selection screen, which writes its picks to ReceiptBillCart.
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

        // The checkbox state gates saving in onClick.
        if (id == R.id.chConfirmed) {
            confirmStatus=status;



        } else if (id == R.id.swSalesReference) {
            // Switching on opens bill selection when the total is positive; otherwise the switch
            // flips back off. Switching off clears every selected bill and recomputes, so the
            // whole total becomes advance again.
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
                db.delete("ReceiptBillCart", null,null);
                updateTotal();
                btnViewBills.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onItemClick(SRItemListDataHolder data) {
        // Opens the line editor with the party's tax context (intra-state, GSTIN status, tax type)
        // and price list; the changes show up on resume.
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

        // The mode spinner's text is "Yes" or "No". With voucher types on, a credit return from a
        // party with a GSTIN becomes B2B, and every other case becomes B2C.
        if (id == R.id.spinnerSRMode) {
            tv = (TextView) view;
            ReturnMode = tv.getText().toString().trim();

            if(dbUtils.isSalesVchType()) {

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

            // Bill referencing is shown only for a credit return while the setting is on.
            if(ReturnMode.equals("No")){
                if(dbUtils.isReferenceInCNote()) {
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

            // The intra-state flag is looked up again with the chosen mode, and later tax
            // expressions use it.
            ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, ReturnMode);



        }else if (id == R.id.additionalDiscountMode) {
            // Stores the additional discount mode and recomputes the totals.
            tv = (TextView) view;
            selectedAddDiscMode = tv.getText().toString().trim();

            updateTotal();

        }else if (id == R.id.spinnerVchType) {

            // Without the VchType permission the spinner choice is ignored and the voucher is
            // always B2B with the "SALESRETURN" detail.
            if(permissions.VchType==1) {
                tv = (TextView) view;
                selectedVchType = tv.getText().toString().trim();

                if(selectedVchType.equals("B2B")){
                    reqSVchDetail="SALESRETURN";
                }else{
                    reqSVchDetail="SALESRETURN";
                }
            }else{
                selectedVchType="B2B";
                reqSVchDetail="SALESRETURN";
            }

            // Runs after reqSVchDetail is set, because the voucher details depend on the chosen
            // type. An edited voucher keeps its loaded number.
            if (UPDATESTATUS == 0) {
                setVoucherDetails();
            }
        }else if (id == R.id.timestamp) {
            // Keeps the chosen AM/PM stamp for the master's TimeStampValue.
            tv = (TextView) view;
            selectedTimeStamp = tv.getText().toString().trim();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        // With nothing selected, the time stamp spinner goes back to the stored value.
        if(adapterView.getId()==R.id.timestamp) {
            this.spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(this.timeStamp,
                    selectedTimeStamp));
        }
    }

    @Override
    public void onRemoved(SRItemListDataHolder data) {
        // Asks before removing a line. Yes deletes that item's cart row for this party and company
        // and reloads the list; No leaves it in place.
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

                        db.delete("SRItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=?",
                                new String[]{String.valueOf(LID),dbUtils.getCompanyId(),
                                        String.valueOf(data.ItemID)});

                       invoiceItemList();

                    }
                });

        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * A date picker whose chosen date becomes the static VoucherDate and the text of the static
     * tvDate. It reaches the activity only through those static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog
            .OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            DatePickerDialog dpd;
            // API 24 and up read today's date from Calendar; older releases use the deprecated
            // Time class.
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

            // The latest date allowed is one day after the current time minus one second, so today
            // and tomorrow can be picked. 86400 * 1000 is 86,400,000, well inside int range.
            long now = System.currentTimeMillis() - 1000;
            long after = now + (86400 * 1000);
            dpd.getDatePicker().setMaxDate(after);

            return dpd;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The month is zero-based, hence the +1. Month 2 and day 5 give "-03-05 00:00:00" in
            // the stored date and "05-03-" followed by the year in the label.
            SalesReturnActivity.VoucherDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day) + " 00:00:00";
            String setdate= (day < 10 ? "0" + day : day) + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + year;
             SalesReturnActivity.tvDate.setText(setdate);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the date label opens the picker; returning true marks the long press as handled for
        // any view.
        if (view == tvDate) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Voucher Date");
        }
        return true;
    }
}
