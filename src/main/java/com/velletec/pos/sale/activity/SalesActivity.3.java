package com.velletec.pos.sale.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Decimal places used when showing money on screen; the balance format below becomes "%.2f"
     * with this value.
     */
    private static int currencyNOD = 2;
    private int LID;
    private double voucherTotalAmt;
    private String LName, Mobile, Phone, MailingName = "";
    private String LAddress, LAddress2, LAddress3, Email, GSTIN, CST, TIN, State, StateCode, PinCode, parent;
    private TextView tvCashTenderedBalance;
    private EditText etCashTendered;
    /**
     * Shows the change due, which is cash tendered minus the voucher total. The label is only
     * updated while the total is above zero; otherwise it keeps whatever it showed before.
     */
    private void UpdateCashTendered() {
        double _CashTendered = 0, _Balance = 0;
        if (voucherTotalAmt > 0) {
            // An empty field, a lone "0" or a lone "." counts as nothing tendered. Any other text
            // goes to Double.parseDouble, so the field must then hold a plain number.
            if (!etCashTendered.getText().toString().trim().isEmpty()
                    && !etCashTendered.getText().toString().trim().equals("0")
                    && !etCashTendered.getText().toString().trim().equals(".")) {
                _CashTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
            }
            int NOD = currencyNOD;
            // The balance goes negative while the tender is short. For example, a total of 250.5
            // with "300" tendered shows 49.50, and with an empty field it shows -250.50.
            _Balance = _CashTendered - voucherTotalAmt;
            tvCashTenderedBalance.setText(String.format("%." + NOD + "f", _Balance));
        }
    }
    // Uploads one pending sales voucher with all its detail rows; returns true once the server accepts it.
    private boolean doSendSalesx(int SMID) {
        try {
            // The cursors are declared outside the loop so the master cursor can be closed after
            // it.
            int i = 0;
            Cursor c1 = null;
            Cursor c2 = null;
            String pTableName = "SalesLedgerDetails";
            // When taxSeprate is 1, the ledger rows for this voucher are read from the alternate
            // table. The choice is made once per call.
            if (Utils.getApplicationFeatures().taxSeprate == 1)
                pTableName = "SalesLedgerDetails2";
            // Only vouchers with Status 0 are picked, and a successful upload sets Status to 1.
            // This keeps an uploaded voucher from being sent again. The aliases in this select
            // become the request keys for the master fields.
            String sqlQuery = "SELECT "
                    + "_id as AndroidId,"
                    + "VchId,"
                    + "VoucherNo,"
                    + "SalesMode,"
                    + "VchType as VchType,"
                    + "VoucherDate,"
                    + "VoucherAmount,"
                    + "PartyID,"
                    + "Party,"
                    + "EnteredName as EnteredParty,"
                    + "Address,"
                    + "Address2,"
                    + "Address3,"
                    + "Mob,"
                    + "Email,"
                    + "GSTIN as PartyGSTIN,"
                    + "State as PartyState,"
                    + "partyParent as LEDGERPARENT,"
                    + "PriceList,"
                    + "Narration,"
                    + "Status as OrderStatus,"
                    + "Lattitude,"
                    + "longitude,"
                    + "accuracy,"
                    + "Prefix,"
                    + "Suffix,"
                    + "VoucherNumber,"
                    + "TripId,"
                    + "VisitId,"
                    + "ifnull(RMode,'') as RMode,"
                    + "ifnull(CardNo,'') as CardNo,"
                    + "ifnull(RefStatus,'No') as RefStatus,"
                    + "ifnull(RefServerId,0) as RefServerId,"
                    + "ifnull(RefAndroidId,0) as RefAndroidId,"
                    + "ifnull(RefVchNumber,'') as RefVchNumber,"
                    + "ifnull(CashTendered,0) as CashTendered,"
                    + "ifnull(BankName,'') as  BankName,"
                    + "ifnull(PayReference,'') as PayReference,"
                    + "ifnull(Godown,?) as Godown,"
                    + "ifnull(SAQREncryptedData,'') as SAQREncryptedData,"
                    + "ifnull(LPONO,'') as LPONO,"
                    + "ifnull(LPODATE,'') as LPODATE,"
                    + "ifnull(TimeStampValue,'') as TimeStampValue,"
                    + "ifnull(INDEIDetails,'') as INDEIDetails,"
                    + "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
                    + "ifnull(INDEIACKNumber,'') as INDEIACKNumber,"
                    + "ifnull(INDEIACKDate,'') as INDEIACKDate,"
                    + "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,"
                    + "ifnull(HasConsigneeDetails,'') as HasConsigneeDetails,"
                    + "ifnull(PINCode,'') as PINCode "
                    + " FROM SalesMaster "
                    + "WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";
            // The first placeholder sits in the select list (the Godown fallback), ahead of the
            // WHERE placeholders. The default godown must therefore stay first in the arguments,
            // followed by company, user and voucher id in that order.
            c1 = MRApplication.db.rawQuery(sqlQuery, new String[]{String.valueOf(MRApplication.dbUtils.getDefaultGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getUserId(), String.valueOf(SMID)});
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    // The filter on _id leaves at most one row in practice. The method returns as
                    // soon as a voucher is accepted.
                    for (i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);
                        List<Map<String, String>> dataDetail = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataLedger = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataSOrder = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataScheme = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataPaymentModeDetails = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataConsigneeDetails = new ArrayList<Map<String, String>>();
                        APIRequest muh = new APIRequest("");
                        // This type value selects the server-side handler for the request.
                        muh.put("type", "Android_MPOS_SalesMasterNew18");
                        // Column 0 is the master's AndroidId (_id). Every child table links to the
                        // voucher through MID equal to that value.
                        c2 = MRApplication.db.rawQuery("SELECT * FROM SalesDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c3 = MRApplication.db.rawQuery("SELECT * FROM " + pTableName + " WHERE MID=?", new String[]{c1.getString(0)});
                        // CompanyId is added as a literal column, so every order row carries it
                        // even though the table is read with SELECT *.
                        Cursor c4 = MRApplication.db.rawQuery("SELECT *," + dbUtils.getCompanyId() + " as CompanyId FROM SalesSOrderDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c5 = MRApplication.db.rawQuery("SELECT * FROM SalesSchemeDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c6 = MRApplication.db.rawQuery("SELECT * FROM SalesPaymentModeDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c7 = MRApplication.db.rawQuery("SELECT * FROM SalesConsigneeAddressDetails WHERE MID=?", new String[]{c1.getString(0)});
                        muh.put("customerId", MRApplication.dbUtils.getCustomerId());
                        muh.put("companyId", MRApplication.dbUtils.getCompanyId());
                        muh.put("userId", MRApplication.dbUtils.getUserId());
                        // Every master column is copied into the request under its column or alias
                        // name. Renaming a column in the query therefore renames the request key.
                        for (String s : c1.getColumnNames()) {
                            switch (s) {
                                case "VoucherAmount":
                                    // VoucherAmount goes through the shared decimal formatter. All
                                    // other master columns are sent as raw text, with null sent as
                                    // "".
                                    muh.put(s, MRApplication.decimal.format(c1.getDouble(c1.getColumnIndexOrThrow(s))));
                                    break;
                                default:
                                    muh.put(s, c1.getString(c1.getColumnIndexOrThrow(s)) == null ? "" : c1.getString(c1.getColumnIndexOrThrow(s)));
                                    break;
                            }
                        }
                        //Details
                        {
                            dataDetail.clear();
                            if (c2 != null) {
                                if (c2.getCount() > 0) {
                                    for (int ii = 0; ii < c2.getCount(); ii++) {
                                        c2.moveToPosition(ii);
                                        Map<String, String> mapDetail = new LinkedHashMap<String, String>();
                                        for (String s : c2.getColumnNames()) {
                                            switch (s) {
                                                // These quantity, rate and amount columns go through
                                                // the shared decimal formatter. Any other column is
                                                // sent as raw text, with null as "".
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
                                                    mapDetail.put(s, MRApplication.decimal.format(c2.getDouble(c2.getColumnIndexOrThrow(s))));
                                                    break;
                                                default:
                                                    mapDetail.put(s, c2.getString(c2.getColumnIndexOrThrow(s)) == null ? "" : c2.getString(c2.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataDetail.add(mapDetail);
                                    }
                                }
                                // A cursor is only closed when it is non-null, because each close
                                // sits inside its own null check.
                                c2.close();
                            }
                        }
                        //Ledgers
                        {
                            dataLedger.clear();
                            if (c3 != null) {
                                if (c3.getCount() > 0) {
                                    for (int ii = 0; ii < c3.getCount(); ii++) {
                                        c3.moveToPosition(ii);
                                        Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                        for (String s : c3.getColumnNames()) {
                                            switch (s) {
                                                // In ledger rows only Rate and Amount are formatted.
                                                // Other nulls become "0" here, unlike the item
                                                // lines, which use "".
                                                case "Rate":
                                                case "Amount":
                                                    mapLedger.put(s, MRApplication.decimal.format(c3.getDouble(c3.getColumnIndexOrThrow(s))));
                                                    break;
                                                default:
                                                    mapLedger.put(s, c3.getString(c3.getColumnIndexOrThrow(s)) == null ? "0" : c3.getString(c3.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataLedger.add(mapLedger);
                                    }
                                } else {
                                    Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                    mapLedger.put("MID", c1.getString(0));
                                    mapLedger.put("VchId", "0");
                                    mapLedger.put("Ledger", "");
                                    mapLedger.put("Rate", "0.0");
                                    mapLedger.put("Amount", "0.0");
                                    mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    dataLedger.add(mapLedger);
                                }
                                c3.close();
                            } else {
                                Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                mapLedger.put("MID", c1.getString(0));
                                mapLedger.put("VchId", "0");
                                mapLedger.put("Ledger", "");
                                mapLedger.put("Rate", "0.0");
                                mapLedger.put("Amount", "0.0");
                                mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                dataLedger.add(mapLedger);
                            }

                        }
                        //SOrderDetails
                        {
                            dataSOrder.clear();
                            if (c4 != null) {
                                if (c4.getCount() > 0) {
                                    for (int ii = 0; ii < c4.getCount(); ii++) {
                                        c4.moveToPosition(ii);
                                        Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                        for (String s : c4.getColumnNames()) {
                                            switch (s) {
                                                default:
                                                    mapLedger.put(s, c4.getString(c4.getColumnIndexOrThrow(s)) == null ? "0" : c4.getString(c4.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataSOrder.add(mapLedger);
                                    }
                                } else {
                                    Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                    mapLedger.put("MID", c1.getString(0));
                                    mapLedger.put("VchId", "0");
                                    mapLedger.put("ServerID", "0");
                                    mapLedger.put("AndroidId", "0");
                                    mapLedger.put("VchNumber", "");
                                    mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    dataSOrder.add(mapLedger);
                                }
                                c4.close();
                            } else {
                                Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                mapLedger.put("MID", c1.getString(0));
                                mapLedger.put("VchId", "0");
                                mapLedger.put("ServerID", "0");
                                mapLedger.put("AndroidId", "0");
                                mapLedger.put("VchNumber", "");
                                mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                dataSOrder.add(mapLedger);
                            }
                        }
                        //Scheme Details
                        {
                            dataScheme.clear();
                            if (c5 != null) {
                                if (c5.getCount() > 0) {
                                    for (int ii = 0; ii < c5.getCount(); ii++) {
                                        c5.moveToPosition(ii);
                                        Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                        for (String s : c5.getColumnNames()) {
                                            switch (s) {
                                                default:
                                                    mapScheme.put(s, c5.getString(c5.getColumnIndexOrThrow(s)) == null ? "0" : c5.getString(c5.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataScheme.add(mapScheme);
                                    }
                                } else {
                                    Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                    mapScheme.put("MID", c1.getString(0));
                                    mapScheme.put("VchId", "0");
                                    mapScheme.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    mapScheme.put("SchemeFor", "0");
                                    mapScheme.put("ItemId", "0");
                                    mapScheme.put("DiscType", "AMT");
                                    mapScheme.put("EDisc", "0");
                                    mapScheme.put("DiscAmt", "0");
                                    mapScheme.put("EQty", "0");
                                    mapScheme.put("Qty", "0");
                                    mapScheme.put("Unit", "");
                                    mapScheme.put("ConvQty", "0");
                                    mapScheme.put("AConvQty", "0");
                                    dataScheme.add(mapScheme);
                                }
                                c5.close();
                            } else {
                                Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                mapScheme.put("MID", c1.getString(0));
                                mapScheme.put("VchId", "0");
                                mapScheme.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapScheme.put("SchemeFor", "0");
                                mapScheme.put("ItemId", "0");
                                mapScheme.put("DiscType", "AMT");
                                mapScheme.put("EDisc", "0");
                                mapScheme.put("DiscAmt", "0");
                                mapScheme.put("EQty", "0");
                                mapScheme.put("Qty", "0");
                                mapScheme.put("Unit", "");
                                mapScheme.put("ConvQty", "0");
                                mapScheme.put("AConvQty", "0");
                                dataScheme.add(mapScheme);
                            }
                        }
                        //PaymentMode Details
                        {
                            dataPaymentModeDetails.clear();
                            // The null and empty checks are combined here, so a cursor with no
                            // rows falls into the else branch and is closed there.
                            if (c6 != null && c6.getCount() > 0) {
                                for (int ii = 0; ii < c6.getCount(); ii++) {
                                    c6.moveToPosition(ii);
                                    Map<String, String> mapCashDetails = new LinkedHashMap<String, String>();
                                    for (String s : c6.getColumnNames()) {
                                        switch (s) {
                                            default:
                                                mapCashDetails.put(s, c6.getString(c6.getColumnIndexOrThrow(s)) == null ? "0" : c6.getString(c6.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    dataPaymentModeDetails.add(mapCashDetails);
                                }
                                c6.close();
                            } else {
                                // With no payment split recorded, one row with PaymentMode "NA"
                                // and amount 0 stands in for it.
                                Map<String, String> mapPaymentModedetails = new LinkedHashMap<String, String>();
                                mapPaymentModedetails.put("MID", c1.getString(0));
                                mapPaymentModedetails.put("VchId", "0");
                                mapPaymentModedetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapPaymentModedetails.put("PaymentMode", "NA");
                                mapPaymentModedetails.put("Amount", "0");
                                mapPaymentModedetails.put("BankName", "");
                                mapPaymentModedetails.put("CardNo", "");
                                mapPaymentModedetails.put("Reference", "");
                                dataPaymentModeDetails.add(mapPaymentModedetails);
                                if (c6 != null)
                                    c6.close();
                            }
                        }
                        //Consignee Details
                        {
                            dataConsigneeDetails.clear();
                            // Consignee rows follow the same rule as payments: either the stored
                            // rows or a single "NA" row with blank address fields.
                            if (c7 != null && c7.getCount() > 0) {
                                for (int ii = 0; ii < c7.getCount(); ii++) {
                                    c7.moveToPosition(ii);
                                    Map<String, String> mapCashDetails = new LinkedHashMap<String, String>();
                                    for (String s : c7.getColumnNames()) {
                                        switch (s) {
                                            default:
                                                mapCashDetails.put(s, c7.getString(c7.getColumnIndexOrThrow(s)) == null ? "0" : c7.getString(c7.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    dataConsigneeDetails.add(mapCashDetails);
                                }
                                c7.close();
                            } else {
                                Map<String, String> mapPaymentModedetails = new LinkedHashMap<String, String>();
                                mapPaymentModedetails.put("MID", c1.getString(0));
                                mapPaymentModedetails.put("VchId", "0");
                                mapPaymentModedetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapPaymentModedetails.put("ConsigneeName", "NA");
                                mapPaymentModedetails.put("Address1", "");
                                mapPaymentModedetails.put("Address2", "");
                                mapPaymentModedetails.put("Address3", "");
                                mapPaymentModedetails.put("City", "");
                                mapPaymentModedetails.put("Country", "");
                                mapPaymentModedetails.put("State", "");
                                mapPaymentModedetails.put("PinCode", "");
                                mapPaymentModedetails.put("Email", "");
                                mapPaymentModedetails.put("ContactNo", "");
                                mapPaymentModedetails.put("GSTIN", "");
                                dataConsigneeDetails.add(mapPaymentModedetails);
                                if (c7 != null)
                                    c7.close();
                            }
                        }
                        // A separate j1.e_2 instance is made for each list. The string it returns
                        // from s() is what the server receives under each lowercase key.
                        j1.e_2 jsonParserDetail = new j1.e_2();
                        String jsonDetails = jsonParserDetail.s(dataDetail);
                        muh.put("details", jsonDetails);
                        j1.e_2 jsonParserLedgers = new j1.e_2();
                        String jsonLedgers = jsonParserLedgers.s(dataLedger);
                        muh.put("ledgers", jsonLedgers);
                        j1.e_2 jsonParserSOrderDetails = new j1.e_2();
                        String jsonSOrderDetails = jsonParserSOrderDetails.s(dataSOrder);
                        muh.put("sorderdetails", jsonSOrderDetails);
                        j1.e_2 jsonParserSchemeDetails = new j1.e_2();
                        String jsonSchemeDetails = jsonParserSchemeDetails.s(dataScheme);
                        muh.put("schemedetails", jsonSchemeDetails);
                        j1.e_2 jsonParserPaymentModeDetails = new j1.e_2();
                        String jsonPaymentModeDetails = jsonParserPaymentModeDetails.s(dataPaymentModeDetails);
                        muh.put("paymentdetails", jsonPaymentModeDetails);
                        j1.e_2 jsonParserConsigneeDetails = new j1.e_2();
                        String jsonConsigneeDetails = jsonParserConsigneeDetails.s(dataConsigneeDetails);
                        muh.put("consigneedetails", jsonConsigneeDetails);
                        // The request is routed by the stored server id.
                        Call<APIResponse> call = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getServerId(), muh);
                        // The call runs synchronously on the calling thread, so this method must
                        // not run on the Android main thread.
                        Response<APIResponse> jsonresponse = call.execute();
                        if (jsonresponse != null) {
                            if (jsonresponse.isSuccessful()) {
                                APIResponse chk = jsonresponse.body();
                                if (chk != null) {
                                    // Only an HTTP success whose body also reports success counts.
                                    // Anything else falls through and the method returns false,
                                    // leaving Status at 0 so the voucher is picked up again.
                                    if (chk.d.isSuccess()) {
                                        // All four updates are keyed by the ID the server echoes
                                        // back, not by SMID. That echoed ID must be the local
                                        // voucher _id. ServerID is written into the statement
                                        // text, while the ID is bound as a parameter.
                                        MRApplication.db.execSQL("UPDATE SalesMaster SET Status=1,UploadedServerID=" + chk.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(chk.d.ID)});
                                        // The outstanding, combined-entry and bill-wise rows for
                                        // this voucher are marked with status 1 in the same step
                                        // as the master row. Vouchers are matched on the type
                                        // "SALES".
                                        MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?",
                                                new String[]{String.valueOf(chk.d.ID), "SALES"});
                                        MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET SStatus=1 WHERE SMID=?", new String[]{String.valueOf(chk.d.ID)});
                                        MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(chk.d.ID), "SALES"});
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                c1.close();
            }
            // Reached when no pending row matches the ids or the server does not accept the
            // voucher.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Loads the selected party's contact and tax fields into the activity. Most fields are first
     * reset to "" so that a missed lookup leaves them blank.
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
        Cursor c = null;
        // A non-zero LID means a party from PartyMaster is looked up by id.
        if (LID != 0) {
            c = MRApplication.db
                    .rawQuery(
                            "SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address3,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",
                            new String[]{BaseActivity.dbUtils.getCompanyId(),
                                    String.valueOf(LID)});
        } else {
            // With no id, the party is found by name in NewPartyMaster. The name "Cash" skips the
            // lookup, so a cash sale keeps the blank fields. LName must be non-null on this path.
            if (!LName.equals("Cash")) {
                c = MRApplication.db
                        .rawQuery(
                                "SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST," +
                                        "'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY",
                                new String[]{BaseActivity.dbUtils.getCompanyId(),
                                        LName});
            }
        }
        // Only the first row is used when several parties match.
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                // Fields are read by position, so both queries must keep the same column order:
                // address at 3 through mailing name at 16.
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
                PinCode = c.getString(15);
                MailingName = c.getString(16).trim();
            }
            c.close();
        }

    }
    /**
     * Passing null as the where clause deletes every row in these four cart tables. The current
     * cart is emptied no matter which voucher it belonged to.
     */
    private void clearItemCartDetails() {

        BaseActivity.db.delete("ItemDetailsCart", null, null);
        BaseActivity.db.delete("ExtraQtyFieldsCart", null, null);
        BaseActivity.db.delete("SalesSOrderDetailsCart", null, null);
        BaseActivity.db.delete("SchemeDetailsCart", null, null);

    }
}
