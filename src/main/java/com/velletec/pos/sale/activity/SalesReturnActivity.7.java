package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.LinkedHashMap;

public class SalesReturnActivity extends BaseActivity implements View.OnClickListener, SalesReturnItemListRecycleAdapter.OnItemDetailsListner, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener {

    private static TextView tvDate;
    private SalesReturnItemListRecycleAdapter adapter;
    private double openingBalance;
    private int LID;
    private int vchID1;
    private int RvchID1;
    private String LName;
    private String priceList;
    private EditText etNarration, etCustomerName;
    private TextView tvVoucherNo, tvOutStanding, tvPriceList, tvGSTIN;
    private String voucherNO1, RvoucherNO1;
    private ApplicationPermissions permissions;
    private double voucherTotalAmt;
    private static boolean isRoundOff = true;
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private boolean ledgerisTCSApplicable;
    private String ledgerGSTN;
    private String ledgerPAN;
    private String taxType;
    private double closingSalesBalance, closingBalance;
    private View CRNoteAdvanceField, btnViewBills;
    private LinkedHashMap<String, Double> ledger = null;

    private String ReturnMode;
    private Cursor ccrDetailsOld;
    //Declarations to get Update Details
    private int UPID = 0, SalesId = 0;
    private String vdate, reqSVchDetail;
    private String Rprefix, Rsuffix, prefix = "";
    private String suffix = "";
    private String voucherNumer = "";
    private String RvoucherNumer;
    private int oldRPId;
    private String oldVchRPOnly;
    private static int currencyNOD = 2;
    //Timestamp values
    private final String[] timeStamp = {"AM", "PM"};
    private String selectedTimeStamp;
    private ArrayAdapter<String> adapterVchType;
    private final String[] cashSaleReturn = {"Yes", "No"};
    private final String[] vchType = {"B2B", "B2C"};
    private View customerView, voucherModeView, vchTypeView;
    private Switch swSalesReference;
    private Spinner spinnerVchType, spinnerTimeStamp;
    private Spinner spinnerSRMode;
    private String selectedVchType, selectedVchTypeTemp;
    private ArrayAdapter<String> adapterSMode;

    private void setUpdateSalesReturnEntry() {
        String voucherDate = "";
        // Columns are read by index below, so the select order must stay as written. The ifnull
        // defaults return 'Credit', 0, '', 'No' and 'B2B' when those columns are null.
        Cursor ccrDetails = db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,ifnull(ReturnMode,'Credit') as ReturnMode,ifnull(SalesId,0) as SalesId,ifnull(ReplaceNo,'') as ReplaceNo,ifnull(RPId,0) as RPId,ifnull(ReplaceOnly,'No') as ReplaceOnly,Prefix,Suffix,VoucherNumber,ifnull(TimeStampValue,'') as TimeStampValue,ifnull(VchType,'B2B') as VchType,ifnull(EnteredCustomer,'') as EnteredCustomer FROM SalesReturnMaster WHERE _id=? AND CompanyId=?", new String[]{"" + UPID, dbUtils.T()});
        if (ccrDetails != null) {
            if (ccrDetails.getCount() > 0) {
                ccrDetails.moveToPosition(0); //0
                LID = ccrDetails.getInt(2); //2
                LName = ccrDetails.getString(3); //3
                voucherDate = ccrDetails.getString(4); //4
                vdate = voucherDate;
                reqSVchDetail = "SALESRETURN";
                priceList = ccrDetails.getString(6).trim(); //6
                vchID1 = ccrDetails.getInt(0);
                voucherNO1 = ccrDetails.getString(1).trim();

                etNarration.setText(ccrDetails.getString(7).trim()); //7
                // The stored mode 'Cash' maps to the "Yes" entry of cashSaleReturn. Any other
                // value, including the 'Credit' default, maps to "No".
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
                selectedVchTypeTemp = selectedVchType = ccrDetails.getString(17).trim(); //17
                etCustomerName.setText(ccrDetails.getString(18).trim()); //18
            }
            ccrDetails.close();
        }
        getSupportActionBar().v(LName);
        ledgerIntraSate = dbUtils.o1(LID, LName, "");
        ledgerisRegular = dbUtils.p1(LID, LName);
        ledgerGSTN = dbUtils.k1(LID, LName);
        ledgerisTCSApplicable = dbUtils.q1(LID, LName);
        ledgerPAN = dbUtils.w1(LID, LName);
        tvGSTIN.setText(ledgerGSTN);


        taxType = "NA";

        taxType = Utils.gettaxType().trim();
        // Insertion order is kept, so the order of the put calls below fixes the order of the
        // ledger rows.
        ledger = new LinkedHashMap<String, Double>();

        tvPriceList.setText(priceList);

        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.i0(voucherDate));

        if (dbUtils.x2()) {
            adapterVchType = new ArrayAdapter<String>(this, R.layout.spinner_array_item_one, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
            // A party with LID 0 named "Cash" cannot change the voucher type.
            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }

        if (dbUtils.K2()) {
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
                if (dbUtils.G()) {
                    // A non-empty GSTIN selects B2B and an empty one selects B2C.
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

        if (dbUtils.w() && dbUtils.y()) {
            ledger.put("Discount", 0.0);
        }

        if (permissions.EXCS == 1)
            ledger.put("EXCISE", 0.0);
        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular) {
                    if (dbUtils.X0())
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
        if (dbUtils.w() && !dbUtils.y()) {
            ledger.put("Discount", 0.0);
        }

        if (ledgerisTCSApplicable == true) {
            ledger.put("TCS", 0.0);
        }
        if (isRoundOff)
            ledger.put("Round Off", 0.0);


        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSRMode.setSelection(Utils.getPositionOfArrayString(cashSaleReturn, ReturnMode));
        spinnerSRMode.setEnabled(false);
        spinnerVchType.setEnabled(false);
        if (dbUtils.o2()) {
            // Bills linked to this return are copied into ReceiptBillCart with selectStatus 1, so
            // they show as already selected.
            ccrDetailsOld = db.rawQuery("Select MODID,Amount,companyId,BillName from SalesReturnBillDetails WHERE MID=? and CompanyId=?", new String[]{UPID + "", dbUtils.T()});
            if (ccrDetailsOld != null) {
                ContentValues cv = new ContentValues();
                for (int i = 0; i < ccrDetailsOld.getCount(); i++) {
                    ccrDetailsOld.moveToPosition(i);
                    // One ContentValues is reused for every row. Clearing it keeps values from the
                    // previous bill out of the next insert.
                    cv.clear();
                    cv.put("LID", LID);
                    cv.put("MODID", ccrDetailsOld.getInt(0));
                    cv.put("CollectionAmt", ccrDetailsOld.getDouble(1));
                    cv.put("CompanyId", ccrDetailsOld.getInt(2));
                    cv.put("selectStatus", 1);
                    cv.put("BName", ccrDetailsOld.getString(3));
                    db.insert("ReceiptBillCart", null, cv);
                }
                // At least one linked bill turns the reference switch on and shows the bill list.
                if (ccrDetailsOld.getCount() > 0) {
                    swSalesReference.setVisibility(View.VISIBLE);
                    CRNoteAdvanceField.setVisibility(View.VISIBLE);
                    swSalesReference.setChecked(true);
                    btnViewBills.setVisibility(View.VISIBLE);
                } else {
                    if (dbUtils.o2()) {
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
                if (dbUtils.o2()) {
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
        setItemDetails();

        setVoucherForUPDATEDetails();

        // A negative balance is shown as an advance, using its absolute value in red. For example,
        // -150.5 with currencyNOD 2 displays "150.50". Zero and positive balances are shown in
        // blue.
        openingBalance = dbUtils.v1(LID, LName);

        if (openingBalance < 0) {
            // With currencyNOD 2 the pattern becomes "%.2f".
            tvOutStanding.setText(getResources().getString(R.string.opnBalReturnAdv) + " " + String.format("%." + currencyNOD + "f", (openingBalance * -1)));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkRed));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.opnBalReturn) + " " + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkBlue));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.darkBlue));
        }
        // The running totals start at zero for the loaded voucher.
        closingSalesBalance = 0;
        closingBalance = 0;
        voucherTotalAmt = 0;
    }

    /**
     * Builds the next sales return and replacement voucher numbers from VoucherTypeMaster for the
     * current company, godown and FinId.
     */
    private void setVoucherDetails() {
        String Rremainingvchnumber = "", remainingvchnumber = "", Rvochprefix = "", Rvouchersuffix = "", vochprefix = "", vouchersuffix = "";
        // Both counters start at 1 when no matching master row is found.
        vchID1 = 1;
        RvchID1 = 1;
        // sales return numbers default to a width of 4 when no row is found
        int vouchwidth = 4;
        // The replacement width defaults to 0, so without a row the number has no padding.
        int Rvouchwidth = 0;
        // A REPLACE row is created with counter 1 and width 0 when absent. The query below can
        // then find it.
        if (!dbUtils.Z3("REPLACE")) {
            ContentValues cv = new ContentValues();
            cv.put("CompanyID", dbUtils.T());
            cv.put("Godown", dbUtils.C0());
            cv.put("VoucherType", "REPLACE");
            cv.put("SNo", 1);
            cv.put("CNo", 1);
            cv.put("Prefix", "");
            cv.put("Sufix", "");
            cv.put("Width", 0);
            cv.put("FinId", dbUtils.Q());
            cv.put("Declaration", "");
            db.insert("VoucherTypeMaster", null, cv);
        }
        // Godown is compared case-insensitively. Both voucher types are fetched in one pass.
        Cursor voucherDetails = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width " +
                        "FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=?)" +
                        " AND FinId=?",
                new String[]{dbUtils.T(), dbUtils.C0(), "SALESRETURN", "REPLACE", dbUtils.Q() + ""}
        );
        if (voucherDetails != null) {
            if (voucherDetails.getCount() > 0) {
                for (int v = 0; v < voucherDetails.getCount(); v++) {
                    voucherDetails.moveToPosition(v);
                    // The sales return branch matches against reqSVchDetail, not a fixed string.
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
        // A positive width zero-pads the counter. CNo 27 with width 4 gives "0027". Width 0 gives
        // "27".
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
        // The prefix, padded number and suffix are joined as they are. Prefix "SR/", number "0027"
        // and an empty suffix give "SR/0027".
        voucherNO1 = vochprefix + remainingvchnumber + vouchersuffix;
        RvoucherNO1 = Rvochprefix + Rremainingvchnumber + Rvouchersuffix;
        // Only the sales return number is shown. The replacement number is kept in RvoucherNO1.
        tvVoucherNo.setText("# : " + voucherNO1);
    }

}
