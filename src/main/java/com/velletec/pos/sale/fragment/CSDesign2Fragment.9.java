package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.util.LinkedHashMap;

/**
 * Sales entry screen that reloads a saved voucher for editing. It handles spinner selections,
 * editor actions, focus changes, clicks and cart updates from the item adapter.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener
        , View.OnLongClickListener {

    /**
     * Static, so it is shared by every instance of this fragment.
     */
    private static TextView tvDate;
    private SQLiteDatabase db;
    private AppDataStore dbUtils;
    private EditText etCustomerName, etRecAmt, etAddDisc, etBankName, etUReference, etCardNo, etCashTendered, etReference, etNarration,
    etCashAmount, etCardAmount, etUPIAmount;
    private View vchTypeView, salesModeView, addDiscField;

    private Spinner spinnerVchType, spinnerSalesMode, spinnerTimeStamp;
    private TextView tvPriceList, tvVoucherNo;
    private ApplicationPermissions permissions;
    private LinkedHashMap<String, Double> ledger=null;
    private final String[] cashSale = {"Yes","No"};
    private final String[] vchType = {"B2B","B2C"};
    private String taxType;
    private ArrayAdapter<String> adapterVchType, adapterSMode, adapterDiscMode;
    private ReceiptDetails receipt=null;
    private double voucherTotalAmt, voucherTotalTaxAmt, openingBalance, closingBalance, closingSalesBalance;
    private Spinner spinnerDiscMode;
    private final String[] discMode={"Amt","Per"};
    private final String[] timeStamp={"AM","PM"};
    private String vdate,priceList,voucherNO1,voucherNO2,selectedVchType, selectedVchTypeTemp,reqSVchDetail,selectedsalesMode, selectedAddDiscMode, selectedTimeStamp;
    private int vchID1,vchID2,LID,UPID=0,salesrecId;
    private String LName,PMode,CardNo,BankName,BReference,UReference,ledgerGSTN,ledgerPAN;
    private boolean ledgerIntraSate,ledgerisRegular,ledgerisTCSApplicable;
    private View AutoReceiptView,POSCollectionView,cashTenderedField;
    private boolean RModeOld;
    private SItemListRecycleDesign2Adapter adapter;
    /**
     * Static and true by default, so every instance adds a Round Off ledger row while it stays
     * true.
     */
    private static boolean isRoundOff=true;

    // Loads the stored sales voucher into the entry screen: controls, ledger map, receipt and payment modes.
    private void updateSalesEntryScreen(){
        selectedVchType = "B2B"; selectedVchTypeTemp="B2B";reqSVchDetail="SALES";
        selectedAddDiscMode = "Amt"; selectedsalesMode="No";
        String voucherDate="";
                // Column positions read below follow this SELECT list, so adding or reordering a
                // column shifts every index. Narration is selected twice, and position 17 is the
                // one used.
                Cursor cursor=db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList" +
                        ",Narration,SalesMode,EnteredName,addDiscType,addDiscEntered,partyParent,VchType,InvNo" +
                        ",ReceiptNo,RecId,Narration,ifnull(RMode,'') RMode,ifnull(CardNo,'') CardNo,ifnull(CashTendered,'') as CashTendered" +
                        ",ifnull(BankName,'') BankName,ifnull(PayReference,'') as PayReference,ifnull(LPONO,'') as LPONO" +
                        ",ifnull(LPODATE,'') as LPODATE,ifnull(TimeStampValue,'') as TimeStampValue" +
                        " FROM SalesMaster WHERE _id=? AND CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
                if(cursor!=null) {
                    if(cursor.getCount()>0) {
                        // Only the first matching row is used. With no match, the defaults set
                        // above and the earlier LID and LName remain.
                        cursor.moveToPosition(0);
                        LID=cursor.getInt(2);
                        LName=cursor.getString(3);
                        voucherDate=vdate=cursor.getString(4);
                        selectedVchType=cursor.getString(13).trim();
                        selectedVchTypeTemp =selectedVchType;
                        reqSVchDetail="SALES";
                        selectedAddDiscMode=cursor.getString(10).trim();
                        // Only a stored SalesMode of exactly "Cash" counts as a cash sale. Any
                        // other value maps to "No".
                        selectedsalesMode =cursor.getString(8).trim().equals("Cash")?"Yes":"No";
                        priceList=cursor.getString(6).trim();
                        etAddDisc.setText(cursor.getString(11).trim());
                        vchID1=cursor.getInt(0);
                        salesrecId=cursor.getInt(16);
                        voucherNO1=cursor.getString(1).trim();
                        voucherNO2=cursor.getString(15).trim();
                        etNarration.setText(cursor.getString(17).trim());
                        if (selectedsalesMode.equals("Yes")) {
                            // Stored card, bank and reference details are kept only for UPI or
                            // Account receipts. PayReference goes to BReference for Account and to
                            // UReference for UPI.
                            if ((cursor.getString(18).trim().equals("UPI") || cursor.getString(18).trim().equals("Account"))) {
                                RModeOld = true;
                                PMode = cursor.getString(18).trim();
                                CardNo = cursor.getString(19).trim();
                                BankName = cursor.getString(21).trim();
                                if (cursor.getString(18).trim().equals("Account"))
                                    BReference = cursor.getString(22).trim();
                                else UReference = cursor.getString(22).trim();
                            }
                        }
                        etCustomerName.setText(cursor.getString(9).trim());
                        // CashTendered is read as '' when NULL, and '' reads as 0.0. So a missing
                        // or non-positive amount leaves the field blank instead of showing zero.
                        if (cursor.getDouble(20) > 0)
                            etCashTendered.setText(cursor.getString(20).trim());
                        else etCashTendered.setText("");
                        selectedTimeStamp = cursor.getString(25).trim();
                        spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                        }
                    cursor.close();
                    }
                // These party flags use LID and LName as loaded from the voucher, so they must run
                // after the cursor is read.
                ledgerIntraSate=dbUtils.isPartyStateValid(LID,LName,selectedsalesMode);
                ledgerisRegular=dbUtils.hasPartyGstin(LID,LName);
                ledgerGSTN=dbUtils.getPartyGstin(LID,LName);
                ledgerisTCSApplicable=dbUtils.isPartyTcsApplicable(LID,LName);
                ledgerPAN=dbUtils.getPanNumber(LID,LName);

                // Replaced at once by the value from Utils.gettaxType(). Only "GST" and "VAT" add
                // tax ledgers below.
                taxType="NA";
                taxType=Utils.gettaxType().trim();
        // Insertion order matters here: the LinkedHashMap keeps the order of the put calls, which
        // is the order of the ledger rows. The item-wise discount comes first, then excise, the
        // tax heads, cess, the bill-level discount, TCS and Round Off. Discount goes in at most
        // once, either before or after tax.
        ledger=new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.getDateOf(voucherDate));
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchTypeTemp));
            // A cash party with LID 0 cannot change the voucher type.
            if (LID==0 && !LName.isEmpty() && LName.equals("Cash"))
                spinnerVchType.setEnabled(false);
        } else vchTypeView.setVisibility(View.GONE);
        if (dbUtils.isCashSale()) {
            adapterSMode = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            salesModeView.setVisibility(View.VISIBLE);
            etCustomerName.setVisibility(View.VISIBLE);
            // Three party cases. LID > 0 is a ledger party. LID 0 with a name other than "Cash" is
            // a named walk-in customer. Anything else is the plain cash customer, whose name stays
            // editable.
            if(LID>0){
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                // The auto-receipt section replaces the collection and cash-tendered fields only
                // when the AR permission is 1.
                if(permissions.AR==1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }
            }else if(LID==0 && !LName.isEmpty() && !LName.equals("Cash")){
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);
            }else{
                etCustomerName.setEnabled(true);
                spinnerSalesMode.setEnabled(false);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);
                if (dbUtils.isSalesVchType()) {
                    // Only selectedVchType becomes B2C. The spinner position is still taken from
                    // selectedVchTypeTemp.
                    selectedVchType="B2C";
                    spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
                    spinnerVchType.setEnabled(false);
                }
            }
            if(dbUtils.isSalesVchType()) {
                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
                spinnerVchType.setEnabled(false);
            }

        } else {
            salesModeView.setVisibility(View.GONE);
            etCustomerName.setVisibility(View.GONE);
            if(permissions.AR==1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            }
            else  AutoReceiptView.setVisibility(View.GONE);
            POSCollectionView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc()) {
            adapterDiscMode = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
        }else addDiscField.setVisibility(View.GONE);
        if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise())
            ledger.put("Discount", 0.0);
        if(permissions.EXCS==1)
            ledger.put("EXCISE",0.0);
        if(taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if(!ledgerisRegular && dbUtils.isLegacyRounding())
                    ledger.put("KFCESS",0.0);
            }
            else{
                ledger.put("IGST", 0.0);
            }
        } else if(taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }
        if(permissions.CESS==1)
            ledger.put("CESS",0.0);
        if(dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise())
            ledger.put("Discount", 0.0);
        if(ledgerisTCSApplicable)
            ledger.put("TCS",0.0);
        if(isRoundOff)
            ledger.put("Round Off",0.0);
        // Default receipt. It is replaced below either from the stored receipt or after a new
        // voucher number is fetched.
        receipt =new ReceiptDetails();
        receipt.invoiceNo =vchID2;
        receipt.voucherNo =voucherNO2;
        receipt.receieptMode ="Cash";
        openingBalance=dbUtils.getOutstandingSum(LID,LName);
        closingSalesBalance=0;
        closingBalance=0;
       voucherTotalAmt=0; voucherTotalTaxAmt=0;
        // These selections are made after the adapters are set. They depend on the selected*
        // values loaded from the stored voucher.
        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale, selectedsalesMode));
        spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, selectedAddDiscMode));
        // Both spinners end up disabled whatever the branches above enabled, so an edited voucher
        // keeps its stored voucher type and sales mode.
        spinnerSalesMode.setEnabled(false);
        spinnerVchType.setEnabled(false);
        setItemDetails();
        if(salesrecId>0){
            // RecId from SalesMaster links to ReceiptMaster._id. The receipt keeps voucherNO2 from
            // the sales row, not the receipt's own VoucherNo column.
            cursor=db.rawQuery("SELECT VchId,VoucherNo,RMode,Account,chqdate,chqno,Bankname" +
                            ",Brname,VoucherDate,VoucherAmount,Status,salesId FROM ReceiptMaster WHERE _id=?",
                    new String[]{String.valueOf(salesrecId)});
                if(cursor!=null){
                    if(cursor.getCount()>0){
                        cursor.moveToPosition(0);
                        vchID2=cursor.getInt(0);
                        receipt.invoiceNo =vchID2;
                        receipt.voucherNo =voucherNO2;
                        receipt.receieptMode =cursor.getString(2).trim();
                        receipt.account =cursor.getString(3).trim();
                        receipt.chequeDate =cursor.getString(4).trim();
                        receipt.chequeNo =cursor.getString(5).trim();
                        receipt.bankName =cursor.getString(6).trim();
                        receipt.branchName =cursor.getString(7).trim();
                        receipt.amount =cursor.getDouble(9);
                        receipt.recStatus =cursor.getInt(10);
                        etRecAmt.setText(MRApplication.decimal.format(receipt.amount));
                    }
                }
        }
        else{
            // The receipt is rebuilt after getNewVoucherDetails so that it carries the vchID2 and
            // voucherNO2 values current at that point.
            getNewVoucherDetails();
            receipt =new ReceiptDetails();
            receipt.invoiceNo =vchID2;
            receipt.voucherNo =voucherNO2;
            receipt.receieptMode ="Cash";
        }
        // The payment split is read only for cash sales and is keyed by MID = UPID. Unknown modes
        // are ignored, and a later row of the same mode overwrites an earlier one.
        if(selectedsalesMode.equals("Yes")) {
            cursor=db.rawQuery("SELECT PaymentMode,Amount,BankName,CardNo,Reference FROM " +
                    "SalesPaymentModeDetails WHERE MID=? and CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
                    if(cursor!=null) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            switch (cursor.getString(0).trim()){
                                case "Cash":
                                    etCashAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    break;
                                case "Card":
                                    etCardAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    etBankName.setText(cursor.getString(2).trim());
                                    etCardNo.setText(cursor.getString(3).trim());
                                    etReference.setText(cursor.getString(4).trim());
                                    break;
                                case "UPI":
                                    etUPIAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    etUReference.setText(cursor.getString(4).trim());
                                    break;
                            }
                        }
                        cursor.close();
                }
        }

        }


}
