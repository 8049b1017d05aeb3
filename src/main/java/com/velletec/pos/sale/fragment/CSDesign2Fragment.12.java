package com.velletec.pos.sale.fragment;

import utils.Utility;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import java.util.Calendar;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {
    // Static so the static nested date dialog can write them; every instance of this fragment
    // shares one value, and tvDate must be set before a date is picked.
    private static String VoucherDate = "";
    private static int dateFilter;
    private static TextView tvDate;

    private SQLiteDatabase db;
    private int LID;
    private Utility dbUtils;
    private UserMenuSettings userSettings;

    @Override
    public void onRemoveItem(SItemListDataHolder data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to Remove " + data.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns focus to the barcode field only when CSL is 1.
                if (userSettings.CSL == 1) {
                    setFocusOnBarCode();
                }
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Barcode and server id are part of the match, so other cart rows of the same item
                // with a different barcode stay.
                db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and ServerMId=? and XBarcode=?",
                        new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId), data.XBarcode});
                db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?",
                        new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.XID)});
                if (dbUtils.isFreeItemScheme()) {
                    // Drops the scheme's linked item row only while both its entered quantity and
                    // free quantity are zero or less.
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                            new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, data.ItemId))});
                    db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",
                            new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
                    // If scheme details still exist for the item, a placeholder row with every
                    // quantity, rate and amount at zero and an empty barcode is put back.
                    if (dbUtils.hasSchemeDetails(LID, data.ItemId, 0)) {
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("CompanyId", dbUtils.getCompanyId());
                        values.put("PartyID", LID);
                        values.put("ItemId", data.ItemId);
                        values.put("EQty", 0.0);
                        values.put("ERate", 0.0);
                        values.put("Unit", data.Unit);
                        values.put("Rate", 0.0);
                        values.put("Qty", 0.0);
                        values.put("Disc", 0.0);
                        values.put("DiscAmt", 0.0);
                        values.put("TotalAMT", 0.0);
                        values.put("EDisc", 0.0);
                        values.put("DiscType", data.UnitType);
                        values.put("EFQty", 0.0);
                        values.put("FQty", 0.0);
                        values.put("STKNegPermission", "No");
                        values.put("PriceList", "");
                        values.put("ServerMId", 0);
                        values.put("IPLRate", 0.0);
                        values.put("IPLUnit", data.ipUnit);
                        values.put("ConvQty", 0.0);
                        values.put("FConvQty", 0.0);
                        values.put("QtyString", "");
                        values.put("FQtyString", "");
                        values.put("FUnit", data.Unit);
                        values.put("AConvQty", 0);
                        values.put("AFConvQty", 0);
                        values.put("RateUnit", data.RateUnit);
                        values.put("SBUnit", data.Unit);
                        values.put("SFUnit", data.Unit);
                        values.put("TConvQty", 0);
                        values.put("TFConvQty", 0);
                        values.put("XBarcode", "");
                        values.put("XBarUnit", "");
                        values.put("XBarPrice", 0);
                        values.put("XBarPriceType", 0);
                        MRApplication.db.insert("ItemDetailsCart", null, values);
                    }
                }

                // Reloads the list so it reflects the deleted rows.
                invoiceItemList();

            }
        });
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onUpdateTotal() {
        updateTotal();
    }

    public static CSDesign2Fragment newInstance(int lid, String lname, int holdId) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LID", lid);
        bundle.putString("LNAME", lname);
        bundle.putInt("HOLDID", holdId);
        fragment.setArguments(bundle);
        return fragment;
    }

    // For updating an existing sale: no party, empty name and no hold, with UPID and UPDATESTATUS
    // added.
    public static CSDesign2Fragment newInstance(int upId, int updateStatus) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LID", 0);
        bundle.putString("LNAME", "");
        bundle.putInt("HOLDID", 0);
        bundle.putInt("UPID", upId);
        bundle.putInt("UPDATESTATUS", updateStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnFragmentListner {
        void onTrigerHold(int holdId);

        void onSalesSaved(int id);
    }

    // Public and static so the framework can recreate the dialog without an instance of the outer
    // fragment.
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = 0, month = 0, day = 0;
            // Both branches yield a zero-based month, matching what DatePickerDialog expects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
            } else {
                Time now = new Time();
                now.setToNow();
                year = now.year;
                month = now.month;
                day = now.monthDay;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The maximum date is the current time, so no future date can be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String stringMonth, stringDay;
            // Only filter 0 updates the voucher date; any other value leaves VoucherDate and the
            // label unchanged.
            if (dateFilter == 0) {
                // DatePicker months are zero-based, so one is added and single digits are
                // zero-padded; month 2 and day 5 give "-03-05 00:00:00" after the year.
                VoucherDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
                        + (day < 10 ? "0" + day : day) + " 00:00:00";
                stringMonth = (month + 1) < 10 ? "0" + (month + 1) : String.valueOf((month + 1));
                stringDay = (day < 10) ? "0" + day : String.valueOf(day);
                // The label shows day-month-year, while VoucherDate holds year-month-day with a
                // midnight time.
                String mDate = stringDay + "-" + stringMonth + "-" + year;
                tvDate.setText(mDate);
            }
        }
    }

}
