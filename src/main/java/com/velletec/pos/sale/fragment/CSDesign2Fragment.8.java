package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Sales entry screen. It loads a saved or held voucher into the cart tables, works out the invoice
 * and receipt numbers, and splits the voucher total across cash, card and UPI.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * Number of decimals for every amount shown. With 2, a value of 12.5 is shown as "12.50".
     */
    private static int currencyNOD = 2;
    private LayoutInflater minFlater;
    private int vchID1, vchID2;
    private String voucherNO1, voucherNO2;
    private double voucherTotalAmt;
    private double receiveAmt;

    private String prefix = "", suffix = "", voucherNumer = "";
    private String prefix1 = "", suffix1 = "", voucherNumer1 = "";

    private Calendar cal;

    private final String[] timeStamp = { "AM", "PM" };
    private Spinner spinnerTimeStamp;
    private String selectedTimeStamp;
    private ArrayAdapter<String> adapterTimeStamp;
    private View TimestampView;
    private View NarrationView;
    private View AutoReceiptView;

    private View btnHold;
    private EditText etNarration, etReference, etUReference, etCardNo, etCardAmount, etBankName, etRecAmt, etUPIAmount;
    private TextView tvVoucherNo;
    private TextView btnCard, btnCash, btnUPI;

    private SQLiteDatabase db;
    private ApplicationPermissions permissions;
    private AppDataStore dbUtils;

    private LinearLayout llTaxField;
    private LinkedHashMap<String, Double> ledger = null;
    private EditText etCashAmount;
    private View cashTenderedField;
    private View vwCard, vwUPI;

    private UserMenuSettings userSettings;
    private String reqSVchDetail;

    private int LID, UPID = 0;
    private String BankName;

    private EditText etBarcode;
    private SItemListRecycleDesign2Adapter adapter;


    /**
     * Clears the barcode field and puts focus back on it. setFocusedByDefault needs API 26 (O), so
     * older devices call requestFocus instead.
     */
    private void setFocusOnBarCode() {
        etBarcode.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etBarcode.setFocusedByDefault(true);
        } else{
            etBarcode.requestFocus();
        }
    }
    /**
     * Copies the detail rows of the voucher with MID = UPID into the cart tables, tagged with LID.
     * Free quantities are read net of the SEQty, SQty, SConvQty and SAConvQty columns, with null
     * counted as 0.
     */
    private void setItemDetails() {
        Cursor CRItem = db.rawQuery("SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc,(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),DiscType,PriceList,ifnull(RefServerMId,0) as RefServerMId,IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0)),RateUnit,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit),ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,'') as TFConvQty,ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0),ifnull(XBarPriceType,'No') "
                + " FROM SalesDetails WHERE MID=?", new String[] { String.valueOf(UPID) });
        if (CRItem != null) {
            // One ContentValues is reused for every row. It is cleared each time so no column from
            // the previous row leaks into the next insert.
            ContentValues container = new ContentValues();
            for (int i = 0; i < CRItem.getCount(); i++) {
                CRItem.moveToPosition(i);
                container.clear();
                container.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                container.put("ItemId", CRItem.getInt(0));
                container.put("EQty", CRItem.getDouble(1));
                container.put("ERate", CRItem.getDouble(2));
                container.put("Rate", CRItem.getDouble(4));
                container.put("Qty", CRItem.getDouble(5));
                container.put("Disc", CRItem.getDouble(6));
                container.put("DiscAmt", CRItem.getDouble(7));
                container.put("TotalAMT", CRItem.getDouble(8));
                container.put("EDisc", CRItem.getDouble(9));
                container.put("DiscType", CRItem.getString(12));
                container.put("EFQty", CRItem.getDouble(10));
                container.put("FQty", CRItem.getDouble(11));
                container.put("PriceList", CRItem.getString(13));
                container.put("IPLRate", CRItem.getDouble(15));
                container.put("IPLUnit", CRItem.getString(16).trim());
                container.put("ConvQty", CRItem.getDouble(17));
                container.put("FConvQty", CRItem.getDouble(18));
                container.put("QtyString", CRItem.getString(19));
                container.put("FQtyString", CRItem.getString(20));
                container.put("FUnit", CRItem.getString(21));
                container.put("AConvQty", CRItem.getDouble(22));
                container.put("AFConvQty", CRItem.getDouble(23));
                container.put("RateUnit", CRItem.getString(24).trim());
                container.put("SBUnit", CRItem.getString(28).trim());
                container.put("SFUnit", CRItem.getString(29).trim());
                container.put("TConvQty", CRItem.getDouble(30));
                container.put("TFConvQty", CRItem.getDouble(31));
                container.put("XBarcode", CRItem.getString(32).trim());
                container.put("XBarUnit", CRItem.getString(33).trim());
                container.put("XBarPrice", CRItem.getDouble(34));
                container.put("XBarPriceType", CRItem.getString(35).trim());
                // With XQty entry on, or MPLG == 1, rows go to ExtraQtyFieldsCart as plain
                // inserts. Running this twice for the same voucher adds the rows twice.
                if (dbUtils.isXQtyEntry() || permissions.MPLG == 1) {
                    container.put("LID", LID);
                    container.put("XField", CRItem.getString(25).trim());
                    container.put("XQty", CRItem.getDouble(26));
                    container.put("XCount", CRItem.getDouble(27));
                    container.put("BUnit", CRItem.getString(3));
                    db.insert("ExtraQtyFieldsCart", null, container);
                } else {
                    container.put("PartyID", LID);
                    container.put("Unit", CRItem.getString(3));
                    container.put("ServerMId", CRItem.getInt(14));
                    // ItemDetailsCart is upserted on PartyID, ItemID, ServerMID and the trimmed
                    // XBarcode. A line already in the cart is overwritten rather than duplicated.
                    Cursor crHold = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=? and ServerMID=? and XBarcode=?",
                            new String[] { String.valueOf(LID), String.valueOf(CRItem.getInt(0)),String.valueOf(CRItem.getInt(14)),String.valueOf(CRItem.getString(32).trim()) });
                    if (crHold != null) {
                        if (crHold.getCount() > 0) {
                            db.update("ItemDetailsCart", container, "PartyID=? and ItemID=? and ServerMID=? and XBarcode=?", new String[] { String.valueOf(LID),
                                    String.valueOf(CRItem.getInt(0)),String.valueOf(CRItem.getInt(14)),String.valueOf(CRItem.getString(32).trim()) });
                        } else {
                            db.insert("ItemDetailsCart", null, container);
                        }
                        crHold.close();
                    } else{
                        db.insert("ItemDetailsCart", null, container);
                    }
                }
            }
            CRItem.close();
        }
        // Scheme rows are copied only when the free item scheme is on. They are always inserted
        // and never upserted.
        if(dbUtils.isFreeItemScheme()){
            CRItem = db.rawQuery("SELECT SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SalesSchemeDetails WHERE MID=?", new String[] { String.valueOf(UPID) });
            if (CRItem != null) {
                ContentValues container = new ContentValues();
                for (int i = 0; i < CRItem.getCount(); i++) {
                    CRItem.moveToPosition(i);
                    container.clear();
                    container.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    container.put("PartyID", LID);
                    container.put("SchemeFor", CRItem.getInt(0));
                    container.put("ItemId", CRItem.getInt(1));
                    container.put("DiscType", CRItem.getString(2).trim());
                    container.put("EDisc", CRItem.getDouble(3));
                    container.put("DiscAmt", CRItem.getDouble(4));
                    container.put("EQty", CRItem.getDouble(5));
                    container.put("Qty", CRItem.getDouble(6));
                    container.put("Unit", CRItem.getString(7).trim());
                    container.put("ConvQty", CRItem.getDouble(8));
                    container.put("AConvQty", CRItem.getDouble(9));
                    db.insert("SchemeDetailsCart", null, container);
                }
                CRItem.close();
            }
        }
    }
    /**
     * Sets up the optional panels, then clears the cart before choosing the new or edit path. This
     * way neither path starts with leftover cart lines.
     */
    private void setSalesDetailsEntry() {
        // The default AM/PM comes from the current time. It is upper-cased so it can match the
        // "AM" and "PM" entries in timeStamp.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        if (dbUtils.isTimeStamp() && dbUtils.isSalesTimeStamp() && userSettings.TMS == 1) {
            TimestampView.setVisibility(View.VISIBLE);
            // When the spinner is shown, the last stored SALES timestamp replaces the clock value
            // and falls back to it.
            selectedTimeStamp = dbUtils.getLastTimeStamp("SALES", selectedTimeStamp);
            adapterTimeStamp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, timeStamp);
            spinnerTimeStamp.setAdapter(adapterTimeStamp);
            spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else {
            TimestampView.setVisibility(View.GONE);
        }

        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            if(dbUtils.getSmsNarrationFlag().equals("Yes")){
                String sm = dbUtils.getSalesman();
                // Joins the two salesmen with a comma only when both are non-empty. For example,
                // "A" and "B" give "A,B", and "" and "B" give "B".
                if(dbUtils.getSalesman2().length() > 0){
                    if(sm.trim().length() > 0){
                        sm = sm + "," + dbUtils.getSalesman2().trim();
                    } else {
                        sm = dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(sm.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }

        if (permissions.AR == 1) {
            AutoReceiptView.setVisibility(View.VISIBLE);
        } else{
            AutoReceiptView.setVisibility(View.GONE);
        }
        if(dbUtils.isUpidCompany() == false){
            btnUPI.setVisibility(View.INVISIBLE);
        } else{
            btnUPI.setVisibility(View.VISIBLE);
        }
        cashTenderedField.setVisibility(View.VISIBLE);
        // Hold is hidden when editing a voucher or when a party is already set.
        if(LID > 0 || UPID > 0){
            btnHold.setVisibility(View.GONE);
        }

        clearItemCartDetails();
        if(UPID == 0){
            newsalesEntryScreen();
        } else{
            updateSalesEntryScreen();
        }
    }
    /**
     * Reads the current counter, prefix, suffix and width for the voucher type in reqSVchDetail
     * and for RECEIPT, for this company, godown (case-insensitive) and financial year. With no
     * matching row the counter stays 1 and the width 4.
     */
    private void setVoucherDetails()
    {
        this.vchID1 = 1;
        this.vchID2 = 1;
        String com = "";
        String dep = "";
        Cursor CR = null;
        String vchTyp1 = "";
        int numWidth1 = 4;
        String vchTyp2 = "";
        int numWidth2 = 4;

        CR = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=? OR VoucherType=?) AND FinId=?",new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALES","RECEIPT","SALESB2C",String.valueOf(dbUtils.getFinId())});
        if (CR != null) {
            if (CR.getCount() > 0) {
                for (int i = 0; i < CR.getCount(); i++) {
                    CR.moveToPosition(i);
                    // If several rows match the same type, the last one read wins.
                    if(CR.getString(0).trim().equals(reqSVchDetail)){
                        vchTyp1 = CR.getString(1);
                        // dep holds the sales suffix and com holds the receipt suffix.
                        dep = CR.getString(2);
                        this.vchID1 = CR.getInt(3);
                        numWidth1 = CR.getInt(4);
                    } else if(CR.getString(0).trim().equals("RECEIPT")){
                        vchTyp2 = CR.getString(1);
                        com = CR.getString(2);
                        this.vchID2 = CR.getInt(3);
                        numWidth2 = CR.getInt(4);
                    }
                }
            }
            CR.close();
        }
        prefix = vchTyp1;
        suffix = dep;
        // A width of 0 or less means no zero padding. A wider number is never cut, so 12345 at
        // width 4 stays "12345".
        String varFormat = numWidth1 > 0 ? "%0" + numWidth1 + "d" : "%d";
        voucherNumer = String.format(varFormat, this.vchID1);
        prefix1 = vchTyp2;
        suffix1 = com;
        String varFormat2 = numWidth2 > 0 ? "%0" + numWidth2 + "d" : "%d";
        voucherNumer1 = String.format(varFormat2, this.vchID2);
        // For example, prefix "INV", counter 7, width 4 and suffix "A" give "INV0007A".
        voucherNO1 = vchTyp1 + String.format(varFormat, this.vchID1) + dep;
        voucherNO2 = vchTyp2 + String.format(varFormat2, this.vchID2) + com;
        tvVoucherNo.setText("I.NO: " + voucherNO1);
    }
    /**
     * Rebuilds the ledger rows from scratch. Removing the old views first stops rows from piling
     * up on repeated calls. ledger starts null and must be set before this runs.
     */
    private void updateLedgerView(){
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View schemeView = null;
        TextView tvSchemeDisplay = null, tvSchemePrice = null;
        for (String key : ledger.keySet()) {
            schemeView = minFlater.inflate(R.layout.view_line_detail_row, null, false);
            tvSchemeDisplay = (TextView) schemeView.findViewById(R.id.alertIteCaption);
            tvSchemePrice = (TextView) schemeView.findViewById(R.id.alertIteLable);
            tvSchemeDisplay.setText(key);
            tvSchemePrice.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
            llTaxField.addView(schemeView);
        }
    }
    /**
     * Splits voucherTotalAmt into card, UPI and cash. Cash is whatever card and UPI leave over.
     */
    private void updatePaymentMode() {
        double cardAmt = 0.0, upiAmt = 0.0;
        // Empty, "0" and "." count as zero. A lone "." would make parseDouble throw.
        if(etCardAmount.getText().toString().trim().length() > 0 && etCardAmount.getText().toString().trim().equals("0") == false && etCardAmount.getText().toString().trim().equals(".") == false){
            cardAmt = Double.parseDouble(etCardAmount.getText().toString().trim());
        }
        if(etUPIAmount.getText().toString().trim().length() > 0 && etUPIAmount.getText().toString().trim().equals("0") == false && etUPIAmount.getText().toString().trim().equals(".") == false){
            upiAmt = Double.parseDouble(etUPIAmount.getText().toString().trim());
        }
        // When card plus UPI is more than the total, only the visible panel is reset, with card
        // checked first. The method returns before UpdateCashTendered runs, so the cash fields
        // keep their old values.
        if(voucherTotalAmt < cardAmt + upiAmt){
            if(vwCard.getVisibility() == View.VISIBLE){
                etCardAmount.setText("");
                // Falls back to the default bank when no bank name is set. BankName must not be
                // null here.
                etBankName.setText(BankName.trim().length() > 0 ? BankName.trim() : dbUtils.getBankDefault());
                etCardNo.setText("");
                etReference.setText("");
            } else if(vwUPI.getVisibility() == View.VISIBLE){
                etUPIAmount.setText("");
                etUReference.setText("");
            }
            Utils.showToast("Please Check Input Amount", Toast.LENGTH_LONG);
            return;
        } else{
            double cash = 0;
            if(voucherTotalAmt > 0){
                // For example, a total of 500 with 200 by card and 100 by UPI gives 300.00 cash.
                // When the split is exact the cash is 0 and its fields are left blank.
                cash = voucherTotalAmt - (cardAmt + upiAmt);
                etCashAmount.setText(cash > 0 ? String.format("%." + currencyNOD + "f", cash) : "");
                btnCash.setText(cash > 0 ? String.format("%." + currencyNOD + "f", cash) : "");
                btnCard.setText(cardAmt > 0 ? String.format("%." + currencyNOD + "f", cardAmt) : "");
                btnUPI.setText(upiAmt > 0 ? String.format("%." + currencyNOD + "f", upiAmt) : "");
            } else {
                etCardAmount.setText("");
                etCashAmount.setText("");
                etUPIAmount.setText("");

                btnCash.setText("");
                btnCard.setText("");
                btnUPI.setText("");
                etBankName.setText(BankName.trim().length() > 0 ? BankName.trim() : dbUtils.getBankDefault());
                etCardNo.setText("");
                etReference.setText("");
                etUReference.setText("");
            }
        }
        UpdateCashTendered();
    }
    private void updateReceiveAmt() {
        // An empty or "." field is read as 0 so that parseDouble does not throw.
        receiveAmt = Double.parseDouble(!etRecAmt.getText().toString().trim().equals("") && !etRecAmt.getText().toString().trim().equals(".") ? etRecAmt.getText().toString().trim() : "0");
    }
}
