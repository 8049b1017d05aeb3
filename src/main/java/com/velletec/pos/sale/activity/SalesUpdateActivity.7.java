package com.velletec.pos.sale.activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Reloads a saved sale (SalesMaster row ID for the current company) and its linked receipt into
 * the entry form for editing.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private static TextView tvDate;
    private static EditText etLPONODate;
    private TextView tvPriceList, tvVoucherNo;
    private int ID,LID, vchID1, vchID2, vchID2New;
    private double openingBalance, closingBalance, closingSalesBalance, voucherTotalAmt, voucherTotalTaxAmt;
    private String LName, selectedVchType,CardNo, BankName, selectedVchTypeTemp, reqSVchDetail, selectedAddDiscMode,selectedsalesMode, vdate, priceList, voucherNO1, voucherNO2, voucherNO2New,taxType,ledgerGSTN, ledgerPAN,selectedTimeStamp;
    private EditText etCustomerName, etAddDisc,etNarration, etLPONO,etRecAmt,etCashTendered;
    private Switch swColectionMode;
    private Spinner spinnerVchType, spinnerSalesMode,spinnerDiscMode,spinnerTimeStamp;
    private LayoutInflater minFlater;
    private View addDiscField;
    private Calendar cal;
    private final String[] cashSale = {"Yes", "No"};
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    private ArrayAdapter<String> adapterVchType,adapterSMode, adapterDiscMode, adapterTimeStamp;
    private SalesItemListRecycleAdapter adapter;
    private ReceiptDetails receipt = null;
    private LinkedHashMap<String, Double> ledger = null;
    private TextView tvOutStanding,tvGSTIN,lblcupi;
    private LinearLayout llTaxField;
    private boolean ledgerisRegular, ledgerisTCSApplicable, ledgerIntraSate,RModeOld=false;
    private int salesrecId=0;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    /**
     * This is the number of decimals used in every amount format string; 2 gives "%.2f".
     */
    private static int currencyNOD=2;
    private double recVoucherAmountOld,salesVoucherAmountOld;
    private static boolean isRoundOff=true, hasLedgerDiscoundSlab;
    private double receiveAmt;
    private View salesModeView, AutoReceiptView, CollectionModeView, LPONOView, vchTypeView, NarrationView, TimestampView, cashTenderedField;
    private String BReference, UReference,PMode;
    private double cashAmount, cardAmount,upiAmount;


    private void setSalesDetailsEntry(){
        // The "a" pattern gives the AM/PM marker of the current time in the default locale. It is
        // upper-cased to match the timeStamp entries. A stored TimeStampValue replaces it when the
        // sale row is found.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        if (dbUtils.h3() && dbUtils.L2() && userMenuSettings.TMS==1) {
            TimestampView.setVisibility(View.VISIBLE);
            selectedTimeStamp = dbUtils.i1("SALES",selectedTimeStamp);
            adapterTimeStamp = new ArrayAdapter<>(this, R.layout.spiner_layout, timeStamp);
            spinnerTimeStamp.setAdapter(adapterTimeStamp);
            spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else {
            TimestampView.setVisibility(View.GONE);
        }

        if (dbUtils.J1()){
            NarrationView.setVisibility(View.VISIBLE);
            String val="";
            // The default narration joins D2() and F2() with a comma, e.g. "A" and "B" give "A,B".
            // It is only a placeholder: the stored narration set after the query overwrites it
            // when the row exists.
            if (dbUtils.R0().equals("Yes")){
                val = dbUtils.D2();
                if (dbUtils.F2().length()>0) {
                    if (val.trim().length() > 0) {
                        val = val + "," + dbUtils.F2().trim();
                    } else {
                        val = dbUtils.F2();
                    }
                }
                etNarration.setText(val.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }

        //AR=1: auto receipt enabled
        if (permissions.AR==1) {
            AutoReceiptView.setVisibility(View.VISIBLE);
        } else {
            AutoReceiptView.setVisibility(View.GONE);
        }

        if (dbUtils.a1()){
            LPONOView.setVisibility(View.VISIBLE);
        } else {
            LPONOView.setVisibility(View.GONE);
        }

        if (!dbUtils.a2()) {
            if (!dbUtils.X4()){
                lblcupi.setText("Card");
            } else {
                lblcupi.setText("Other");
            }
        } else {
            lblcupi.setText("POS");
        }

        // The defaults below stay in force when no SalesMaster row matches both ID and company.
        clearItemCartDetails();
        selectedVchType="B2B";
        selectedVchTypeTemp="B2B";
        reqSVchDetail="SALES";
        selectedAddDiscMode="Amt";
        selectedsalesMode="No";
        String voucherDate = "";
        // Columns are read back by position, so this SELECT list and the getXxx indices below must
        // change together; Narration is listed twice and index 17 is the one read. The ifnull
        // wrappers turn NULLs into '' so the trim() calls on those columns do not throw.
        Cursor cursor = db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,SalesMode,EnteredName,addDiscType,addDiscEntered,partyParent,VchType,InvNo,ReceiptNo,RecId,Narration,ifnull(RMode,'') RMode,ifnull(CardNo,'') CardNo,ifnull(CashTendered,'') as CashTendered,ifnull(BankName,'') BankName,ifnull(PayReference,'') as PayReference,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(TimeStampValue,'') as TimeStampValue FROM SalesMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                LID = cursor.getInt(2);
                LName = cursor.getString(3);
                voucherDate = cursor.getString(4);
                vdate = voucherDate;
                salesVoucherAmountOld =cursor.getDouble(5);
                selectedVchType = cursor.getString(13).trim();
                selectedVchTypeTemp= selectedVchType;
                reqSVchDetail = "SALES";
                selectedAddDiscMode = cursor.getString(10).trim();
                // Only a stored SalesMode of exactly "Cash" maps to "Yes". Anything else maps to
                // "No", which keeps the value in step with the cashSale spinner entries.
                selectedsalesMode = cursor.getString(8).trim().equals("Cash")?"Yes":"No";
                priceList = cursor.getString(6).trim();
                etAddDisc.setText(cursor.getString(11).trim());
                vchID1 = cursor.getInt(0);
                salesrecId = cursor.getInt(16);
                voucherNO1 = cursor.getString(1).trim();
                voucherNO2 = cursor.getString(15).trim();
                etNarration.setText(cursor.getString(17).trim());

                // The ledger discount slab check needs a real ledger (LID > 0). Under LDS the
                // discount is later forced to "Per" and locked.
                if (permissions.LDS == 1) {
                    if (LID > 0)
                        hasLedgerDiscoundSlab = dbUtils.y1(LID,LName);
                }

                // Payment details exist in two layouts. Without a2(), only a master-row RMode of
                // UPI or Account counts as a recorded collection mode. With a2(), split amounts
                // come from SalesPaymentModeDetails, and RModeOld is set even if that table has no
                // rows.
                if (selectedsalesMode.equals("Yes")){
                    if (!dbUtils.a2()) {
                        if (cursor.getString(18).trim().equals("UPI") || cursor.getString(18).trim().equals("Account")) {
                            RModeOld = true;
                            PMode=cursor.getString(18).trim();
                            CardNo = cursor.getString(19).trim();
                            BankName = cursor.getString(21).trim();
                            // PayReference holds the bank reference for Account and the UPI
                            // reference for UPI, so it is routed to one field or the other.
                            if (cursor.getString(18).trim().equals("Account")) {
                                BReference = cursor.getString(22).trim();
                            } else {
                                UReference = cursor.getString(22).trim();
                            }
                        }
                    } else {
                        RModeOld = true;
                        Cursor cursor1= db.rawQuery("SELECT PaymentMode,Amount,BankName,CardNo,Reference FROM SalesPaymentModeDetails WHERE MID=? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
                        if (cursor1 != null){
                            for (int i=0; i<cursor1.getCount(); i++){
                                cursor1.moveToPosition(i);
                                // Unknown modes are skipped. If a mode appears twice, the last row
                                // read wins.
                                switch (cursor1.getString(0).trim()) {
                                    case "Cash":
                                        cashAmount=cursor1.getDouble(1);
                                        break;
                                    case "Card":
                                        cardAmount=cursor1.getDouble(1);
                                        BankName= cursor1.getString(2).trim();
                                        CardNo= cursor1.getString(3).trim();
                                        BReference= cursor1.getString(4).trim();
                                        break;
                                    case "UPI":
                                        upiAmount=cursor1.getDouble(1);
                                        UReference= cursor1.getString(4).trim();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            cursor1.close();
                        }
                    }
                }

                etCustomerName.setText(cursor.getString(9).trim());

                // Only a positive tendered amount is shown. Zero or an empty stored value leaves
                // the field blank.
                if (cursor.getDouble(20)>0.0){
                    etCashTendered.setText(cursor.getString(20).trim());
                } else {
                    etCashTendered.setText("");
                }

                etLPONO.setText(cursor.getString(23).trim());
                etLPONODate.setText(cursor.getString(24).trim());
                selectedTimeStamp = cursor.getString(25).trim();
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp,selectedTimeStamp));
            }
            cursor.close();
        }


        getSupportActionBar().setTitle(LName);
        ledgerIntraSate=dbUtils.o1(LID,LName,selectedsalesMode);
        ledgerisRegular=dbUtils.p1(LID,LName);
        ledgerGSTN=dbUtils.k1(LID,LName);
        tvGSTIN.setText(ledgerGSTN);
        ledgerisTCSApplicable=dbUtils.q1(LID,LName);
        ledgerPAN=dbUtils.w1(LID,LName);

        taxType="NA";
        taxType = Utils.gettaxType().trim();

        // The insertion order of this LinkedHashMap is the row order updateLedgerView draws.
        // Discount goes in first when y() holds and after the tax and CESS rows otherwise, because
        // exactly one of the two w() blocks runs. Round Off, when present, is always last. Every
        // entry starts at 0.0.
        ledger = new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.i0(voucherDate));

        if (dbUtils.G()) {
            adapterVchType = new ArrayAdapter<>(this, R.layout.spiner_layout, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
            // A party with LID 0 named "Cash" keeps the voucher type spinner locked.
            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")){
                spinnerVchType.setEnabled(false);
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }

        if (dbUtils.H2()){
            adapterSMode = new ArrayAdapter<>(this, R.layout.spiner_layout, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            salesModeView.setVisibility(View.VISIBLE);
            etCustomerName.setVisibility(View.VISIBLE);
            // LID > 0 takes the ledger path. The else branch splits LID 0 into a named party other
            // than "Cash" and everything else. Only that last case leaves the customer name
            // editable.
            if (LID>0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                if (permissions.AR == 1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    CollectionModeView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }
            } else {
                if (LID==0 && !LName.isEmpty() && !LName.equals("Cash")){
                    etCustomerName.setText(LName);
                    etCustomerName.setEnabled(false);
                    spinnerSalesMode.setEnabled(true);
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                } else {
                    etCustomerName.setEnabled(true);
                    spinnerSalesMode.setEnabled(false);
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                    if (dbUtils.G()) {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        spinnerVchType.setEnabled(false);
                    }
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                }
            }
            if (dbUtils.G()) {
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                spinnerVchType.setEnabled(false);
            }

        } else {
            salesModeView.setVisibility(View.GONE);
            etCustomerName.setVisibility(View.GONE);
            if (permissions.AR == 1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            } else {
                AutoReceiptView.setVisibility(View.GONE);
            }
            CollectionModeView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        }

        swColectionMode.setChecked(RModeOld);


        if (dbUtils.w()) {
            adapterDiscMode = new ArrayAdapter<>(this, R.layout.spiner_layout, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
            if (permissions.LDS == 1) {
                selectedAddDiscMode="Per";
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, "Per"));
                spinnerDiscMode.setEnabled(false);
                etAddDisc.setEnabled(false);
            }
        } else {
            addDiscField.setVisibility(View.GONE);
        }

        if (dbUtils.w() && dbUtils.y()) {
            ledger.put("Discount", 0.0);
        }

        if (permissions.EXCS==1) {
            ledger.put("EXCISE", 0.0);
        }

        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular) {
                    if (dbUtils.X0()) {
                        ledger.put("KFCESS", 0.0);
                    }
                }
            } else {
                ledger.put("IGST", 0.0);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }

        if (permissions.CESS==1) {
            ledger.put("CESS", 0.0);
        }

        if (dbUtils.w() && !dbUtils.y()) {
            ledger.put("Discount", 0.0);
        }

        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.0);
        }

        if (isRoundOff) {
            ledger.put("Round Off", 0.0);
        }

        receipt = new ReceiptDetails();
        receipt.invoiceNo = vchID2;
        receipt.voucherNo = voucherNO2;
        // When no receipt is linked, the receipt defaults to Cash.
        receipt.receieptMode = "Cash";

        openingBalance = dbUtils.v1( LID,LName);
        if (openingBalance<0) {
            // A negative balance is shown as a credit with the sign flipped. With currencyNOD 2,
            // -150.5 shows as the credit label plus "150.50". Zero gets no label.
            tvOutStanding.setText(getResources().getString(R.string.lbl_creditBalance)+" "+String.format("%."+currencyNOD+"f", (openingBalance*-1)));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kgreen));
        } else if (openingBalance>0){
            tvOutStanding.setText(getResources().getString(R.string.lbl_debitBalance)+" "+String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kred));
        } else {
            tvOutStanding.setText(String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kred));
        }

        closingSalesBalance = 0.0;
        closingBalance = 0.0;
        voucherTotalAmt=0.0;
        voucherTotalTaxAmt=0.0;
        // The loaded row's voucher type, sales mode and discount mode are pushed back into the
        // spinners here, after all the branching above. Vch type and sales mode are then locked,
        // overriding the earlier setEnabled(true) calls, so neither can change while editing.
        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
        spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
        spinnerSalesMode.setEnabled(false);
        spinnerVchType.setEnabled(false);

        if (permissions.CA==1) {
            setConsigneeAddressDetails();
        }

        //Set sales voucher details
        setItemDetails();

        // A linked receipt replaces the defaults set just above. Its voucher number stays the
        // SalesMaster ReceiptNo rather than ReceiptMaster.VoucherNo.
        if (salesrecId > 0) {
            Cursor cursor2 = db.rawQuery("SELECT VchId,VoucherNo,RMode,Account,chqdate,chqno,Bankname,Brname,VoucherDate,VoucherAmount,Status,salesId FROM ReceiptMaster WHERE _id=?", new String[]{String.valueOf(salesrecId)});
            if (cursor2 != null) {
                if (cursor2.getCount() > 0) {
                    cursor2.moveToPosition(0);
                    vchID2 = cursor2.getInt(0);
                    receipt.invoiceNo = cursor2.getInt(0);
                    receipt.voucherNo = voucherNO2;
                    receipt.receieptMode = cursor2.getString(2).trim();
                    receipt.account = cursor2.getString(3).trim();
                    receipt.chequeDate = cursor2.getString(4).trim();
                    receipt.chequeNo = cursor2.getString(5).trim();
                    receipt.bankName = cursor2.getString(6).trim();
                    receipt.branchName = cursor2.getString(7).trim();
                    receipt.amount = cursor2.getDouble(9);
                    receipt.recStatus = cursor2.getInt(10);
                    // The amount as loaded is kept separately from the edited field.
                    etRecAmt.setText(MRApplication.decimal.format(receipt.amount));
                    recVoucherAmountOld=receipt.amount;
                }
                cursor2.close();
            }
        } else {
            // This must run before vchID2New and voucherNO2New are read. The receipt is rebuilt so
            // none of the linked-receipt fields carry over.
            getNewVoucherDetails();
            receipt = new ReceiptDetails();
            receipt.invoiceNo = vchID2New;
            receipt.voucherNo = voucherNO2New;
            receipt.receieptMode = "Cash";
        }
    }

    /**
     * Rows are rebuilt from scratch on each call, so repeated calls do not stack duplicates. It
     * needs ledger to be set first, which setSalesDetailsEntry does.
     */
    private void updateLedgerView(){
        llTaxField.removeAllViews();
        minFlater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi;
        TextView tvName,tvValue;
        for (String lname: ledger.keySet()) {
            vi = minFlater.inflate(R.layout.tax_row_expand, null, false);
            tvName= (TextView) vi.findViewById(R.id.tvName);
            tvValue=(TextView) vi.findViewById(R.id.tvValue);
            tvName.setText(lname);
            // Amounts are rounded for display only, e.g. 12.5 with currencyNOD 2 shows "12.50".
            tvValue.setText(String.format("%."+currencyNOD+"f", ledger.get(lname)));
            llTaxField.addView(vi);
        }
    }

    /**
     * A blank field or a lone "." counts as 0 so parseDouble is not handed them. Any other text
     * that is not a number still makes parseDouble throw.
     */
    private void updateReceiveAmt(){
        if (etRecAmt.getText().toString().trim().equals("") || etRecAmt.getText().toString().trim().equals("."))
            receiveAmt = 0;
        else
            receiveAmt = Double.parseDouble(etRecAmt.getText().toString().trim());
    }
}
