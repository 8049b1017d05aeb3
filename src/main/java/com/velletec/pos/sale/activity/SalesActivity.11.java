package com.velletec.pos.sale.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import java.util.Calendar;

@SuppressWarnings("Convert2Lambda")
public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {
    private static TextView tvDate;
    private int LID;
    private static String VoucherDate = "";
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    private static int dateFilter;
    private static EditText etLPONODate;

    @Override
    public void onRemoveItem(SItemListDataHolder itemListDataHolder) {
    }

    @Override
    public void onRemoved(SItemListDataHolder iList) {
        // While A0 holds, a cart row for this item with both EQty and EFQty at or below zero
        // blocks removal, and the user only gets an alert.
        if (dbUtils.A0()) {
            Cursor cursor = db.rawQuery("SELECT 1 From ItemDetailsCart" +
                            " WHERE PartyID=? AND CompanyId=? AND ItemID=? AND EQty<=0.0 AND EFQty<=0.0"
                    , new String[]{String.valueOf(LID), dbUtils.T(), String.valueOf(iList.ItemId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The cursor is closed on both paths before any dialog is shown.
                    cursor.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SalesActivity.this);
                    builder.setMessage(
                            iList.ItemName + " Could not delete,"
                                    + "\nItem is Scheme offer.");

                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reloads the list so the blocked item is shown again as it is.
                            invoiceItemList();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return;
                }
                cursor.close();
            }
        }
        // With O2S set, SVDU not 1 and a nonzero RefServerMId, removal returns silently with no
        // prompt.
        if (permissions.O2S != 0 && userMenuSettings.SVDU != 1 && iList.RefServerMId != 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SalesActivity.this);
        builder.setMessage("Do you want to Remove " + iList.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the cart row with this item's RefServerMId is deleted, and only the
                // extra-quantity row whose _id matches XID.
                db.delete("ItemDetailsCart", "PartyID=?"
                        + " And CompanyId=? and ItemId=? and ServerMId=?", new String[]{String.valueOf(LID),
                        dbUtils.T(), String.valueOf(iList.ItemId), String.valueOf(iList.RefServerMId)});
                db.delete("ExtraQtyFieldsCart",
                        "LID=? And CompanyId=? and ItemId=? and _id=?"
                        , new String[]{String.valueOf(LID), dbUtils.T(), String.valueOf(iList.ItemId), String.valueOf(iList.XID)});

                if (dbUtils.A0()) {
                    // Also drops zero-quantity rows for the item that dbUtils.N2 returns for this
                    // party.
                    db.delete("ItemDetailsCart", "PartyID=?"
                                    + " And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                            new String[]{String.valueOf(LID), dbUtils.T(),
                                    String.valueOf(dbUtils.N2(LID, iList.ItemId))});

                    // Scheme rows whose SchemeFor is the removed item go too.
                    db.delete("SchemeDetailsCart", "PartyID=?"
                            + " And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.T(),
                            String.valueOf(iList.ItemId)});
                    // When p4 holds, a zeroed row is put back for the item, with every quantity,
                    // rate and amount at 0 and ServerMId 0.
                    if (dbUtils.p4(LID, iList.ItemId, 0)) {
                        ContentValues cv = new ContentValues();
                        cv.clear();
                        cv.put("CompanyId", dbUtils.T());
                        cv.put("PartyID", LID);
                        cv.put("ItemId", iList.ItemId);
                        cv.put("EQty", 0.0);
                        cv.put("ERate", 0.0);
                        cv.put("Unit", iList.Unit);
                        cv.put("Rate", 0.0);
                        cv.put("Qty", 0.0);
                        cv.put("Disc", 0.0);
                        cv.put("DiscAmt", 0.0);
                        cv.put("TotalAMT", 0.0);
                        cv.put("EDisc", 0.0);
                        cv.put("DiscType", iList.UnitType);
                        cv.put("EFQty", 0.0);
                        cv.put("FQty", 0.0);
                        cv.put("STKNegPermission", "No");
                        cv.put("PriceList", "");
                        cv.put("ServerMId", 0);
                        cv.put("IPLRate", 0.0);
                        cv.put("IPLUnit", iList.ipUnit);
                        cv.put("ConvQty", 0.0);
                        cv.put("FConvQty", 0.0);
                        cv.put("QtyString", "");
                        cv.put("FQtyString", "");
                        cv.put("FUnit", iList.Unit);
                        cv.put("AConvQty", 0);
                        cv.put("AFConvQty", 0);
                        cv.put("RateUnit", iList.RateUnit);
                        cv.put("SBUnit", iList.Unit);
                        cv.put("SFUnit", iList.Unit);
                        cv.put("TConvQty", 0);
                        cv.put("TFConvQty", 0);
                        MRApplication.db.insert("ItemDetailsCart", null, cv);
                    }
                    // Schemes are worked out again only after the cart rows have changed.
                    schemeManagement();
                }

                invoiceItemList();
            }

        });
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MRApplication.locationController.findCurrentLocation();
        invoiceItemList();

        // The min-rate warning comes first, and schemeManagement is skipped while f4 holds.
        if (dbUtils.f4()) {
            showAlertDialog2("Some items have Rate below Min-Rate." + "\nPlease Enter valid rate. ");
        } else if (dbUtils.A0()) {
            schemeManagement();
        }
        setFocusOnBarCode();
    }

    public void sendSalesx(final int LID) {
        // The progress dialog is shown before the upload starts on the executor, off the UI
        // thread.
        showProgressDialog("Uploading......");
        executorService.submit(() -> _lambda$sendSalesx$1(LID));
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int year, month, day;
            // Calendar is used from API 24 and Time before it; both give a zero-based month, as
            // DatePickerDialog expects.
            if (Build.VERSION.SDK_INT >= 24) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                Time time = new Time();
                time.setToNow();
                year = time.year;
                month = time.month;
                day = time.monthDay;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            long now = System.currentTimeMillis();
            // Adds 86,399,000 ms, one second short of 24 hours, to now, so the picker's latest
            // selectable day can reach into tomorrow but no further.
            long after24hours = now - (-86399000L);
            datePickerDialog.getDatePicker().setMaxDate(after24hours);
            return datePickerDialog;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // dateFilter picks the target field: 0 sets the voucher date and its label, 1 sets the
            // LPO date, and any other value changes nothing.
            switch (dateFilter) {
                case 0:
                    // monthOfYear is zero-based, so 1 is added and month and day are zero-padded
                    // to two digits: monthOfYear 2 and dayOfMonth 5 give "yyyy-03-05 00:00:00".
                    VoucherDate = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + " 00:00:00";
                    // The same date is shown day first, e.g. "05-03-yyyy", while VoucherDate keeps
                    // the year-first form.
                    String dateToShow = (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + year;
                    tvDate.setText(dateToShow);
                    break;
                case 1:
                    etLPONODate.setText(year + "-" + (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth));
                    break;
                default:
                    break;
            }
        }
    }
}
