/*
 * Lets a user collect petty expenses for the active trip in a temporary cart table, save them as
 * one numbered voucher, and upload pending vouchers to a server. onCreate empties the cart and
 * reads the voucher number, and the add, edit and long-press delete actions change cart rows tied
 * to the active trip. Saving copies the cart into PettyExpenseMaster and PettyExpenseDetails and
 * advances the voucher counter, then either uploads or restarts the screen. Uploading runs on a
 * background executor one voucher per round, looping through sendPendingTransaction until nothing
 * is pending or a round fails.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.ExpenseDetailsListAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;

public class PettyExpenseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private EditText etCategory, etAmount, etRemarks;
    private EditText etFuelQty, etMeterReading;
    private View btnAdd, btnSave, btnClear;
    private View lbl8, lbl9;
    /**
     * _id of the cart row being edited; 0 means the next Add inserts a new row, any other value
     * makes Add update that row instead.
     */
    private int udID = 0;
    private String SelectedCategory;
    /**
     * SelectedExpIdPrev keeps the id from before the latest category pick, so the picker result
     * can tell whether the category really changed.
     */
    private int SelectedExpId,SelectedExpIdPrev;
    private final int UPID = 0;
    private Calendar calendar;
    private ActionBar actionBar;
    private ListView listView;
    private TextView tvTotalAmt;
    private Cursor listCursor;
    private ExpenseDetailsListAdapter adapter = null;
    /**
     * Filled by getVoucherNumber during onCreate and reused unchanged by saveExpenseEntry, so the
     * number shown in the title is the one written to the master row.
     */
    private String prefix = "", suffix = "", voucherNumer = "";
    /**
     * sno holds the counter read from VoucherTypeMaster.CNo and stays 1 if no matching row exists;
     * currencyNOD is the number of decimals used to show the total.
     */
    private int sno = 1, currencyNOD = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petty_expense_screen_new);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        calendar = Calendar.getInstance();
        // Starts the location lookup as soon as the screen opens, so a fix may already be
        // available when the voucher is saved.
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();
        actionBar = getSupportActionBar();
        actionBar.setSubtitle("Expense Entry");
        // Calling getVoucherNumber here also sets prefix, suffix, voucherNumer and sno, which the
        // save step depends on.
        actionBar.setTitle("# : " + getVoucherNumber());
        SelectedCategory = "";
        SelectedExpId = 0;
        etCategory = (EditText) findViewById(R.id.etCategory);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etFuelQty = (EditText) findViewById(R.id.etFuelQty);
        etMeterReading = (EditText) findViewById(R.id.etMeterReading);
        btnAdd = findViewById(R.id.btnAdd);
        btnSave = findViewById(R.id.btnSave);
        lbl8 = findViewById(R.id.lbl8);
        lbl9 = findViewById(R.id.lbl9);
        btnClear = findViewById(R.id.btnClear);
        listView = (ListView) findViewById(R.id.listView);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        tvTotalAmt = (TextView) findViewById(R.id.tvTotalAmt);

        // Empties the cart for every trip, so each visit to this screen starts with an empty list.
        db.delete("PettyExpenseDetailsCart", null, null);

        btnSave.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        etCategory.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_petty_expense_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The report option opens the report screen with FROM set to PETTYEXPENSE; every item
        // still falls through to the base handling.
        if (item.getItemId() == R.id.option_report) {
            Intent mIntent = new Intent(this, PettyExpenseReportActivity.class);
            mIntent.putExtra("FROM", "PETTYEXPENSE");
            startActivity(mIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            AddExpenseEntry();
        } else if (v == btnSave) {
            // Save is disabled before saving so a second tap cannot write the voucher twice; only
            // the empty-cart paths enable it again.
            btnSave.setEnabled(false);
            saveExpenseEntry();
        } else if (v == etCategory) {
            Intent mIntent = new Intent(this, SelectFieldsActivity.class);
            mIntent.putExtra("FILTER", "EXPENSECATEGORY");
            // The category picker is filtered to expense categories, and its answer is handled by
            // expenseResponse.
            expenseResponse.launch(mIntent);
        } else if (v == btnClear) {
            clearFields();
        }
    }

    /**
     * Checks the category, the amount and, for fuel categories, the fuel quantity and meter
     * reading, then writes one cart row for the active trip and resets the form; the first failed
     * check marks its field and stops.
     */
    private void AddExpenseEntry() {

        if (SelectedExpId <= 0) {
            Utils.showToast("Select Expense Category", 1);
            return;
        }
        // Blank input or a lone "." counts as 0 instead of being parsed, so for example "." ends
        // at the "Please Enter Amount" error.
        double expenseAmt = (etAmount.getText().toString().trim().length() == 0 || etAmount.getText().toString().trim().equals("") || etAmount.getText().toString().trim().equals(".")) ? 0 : Double.parseDouble(etAmount.getText().toString().trim());
        if (expenseAmt <= 0) {
            etAmount.setError("Please Enter Amount");
            return;
        }
        double fuelQty = 0, meterreading = 0;
        // A category counts as fuel when its upper-cased name contains FUEL, DISEL or PETROL; for
        // example "Petrol Bike" becomes "PETROL BIKE" and matches.
        if (SelectedCategory.toUpperCase().contains("FUEL") || SelectedCategory.toUpperCase().contains("DISEL") || SelectedCategory.toUpperCase().contains("PETROL")) {
            //Fuel Expense
            fuelQty = (etFuelQty.getText().toString().trim().length() == 0 || etFuelQty.getText().toString().trim().equals("") || etFuelQty.getText().toString().trim().equals(".")) ? 0 : Double.parseDouble(etFuelQty.getText().toString().trim());
            meterreading = (etMeterReading.getText().toString().trim().length() == 0 || etMeterReading.getText().toString().trim().equals("") || etMeterReading.getText().toString().trim().equals(".")) ? 0 : Double.parseDouble(etMeterReading.getText().toString().trim());
            // Quantity is checked before the meter reading, so when both are missing only the
            // quantity field shows an error.
            if (fuelQty <= 0) {
                etFuelQty.setError("Enter Fuel Qty");
                return;
            } else if (meterreading <= 0) {
                etMeterReading.setError("Enter Meter Reading");
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("TripID", dbUtils.getActiveTripId());
        values.put("ExpLedgerID", SelectedExpId);
        values.put("Particulars", SelectedCategory);
        values.put("Amount", expenseAmt);
        // For non-fuel categories both values stay 0, and setField later skips showing them
        // because they are not above 0.
        values.put("MeterReading", meterreading);
        values.put("FuelQty", fuelQty);
        values.put("Remarks", etRemarks.getText().toString().trim());
        values.put("ImagePath", "");
        values.put("FileName", "");
        values.put("FileType", "");
        // udID selects insert or update; the update also matches TripID, so it only changes a row
        // of the active trip.
        if (udID == 0)
            db.insert("PettyExpenseDetailsCart", null, values);
        else db.update("PettyExpenseDetailsCart", values, "_id=? and TripID=?", new String[]{String.valueOf(udID), String.valueOf(dbUtils.getActiveTripId())});
        Utils.showToast("Expense Added", 1);
        refreshListView();
        clearFields();
    }

    /**
     * Resets the selection and udID as well as the text, so the next Add creates a new row; the
     * fuel inputs are hidden again.
     */
    private void clearFields() {
        etCategory.setText("");
        etAmount.setText("");
        etFuelQty.setText("");
        etMeterReading.setText("");
        etRemarks.setText("");
        SelectedExpIdPrev = 0;
        SelectedExpId = 0;
        SelectedCategory = "";
        udID = 0;
        setFuelExpenseFields(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's data from its view tag under R.id.item_data and switches the form into
        // edit mode for that cart row.
        ExpenseDetailsListAdapter.DataHolder holder = (ExpenseDetailsListAdapter.DataHolder) view.getTag(R.id.item_data);
        SelectedExpId = holder.expId;
        SelectedCategory = holder.Particulars;
        udID = holder.Id;
        setField(udID);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press asks for confirmation; Yes deletes the cart row by _id and refreshes both the
        // list and the total.
        ExpenseDetailsListAdapter.DataHolder holder = (ExpenseDetailsListAdapter.DataHolder) view.getTag(R.id.item_data);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do  you want to Remove " + holder.Particulars.toUpperCase() + " From List ?");
        builder.setTitle("Alert");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                db.delete("PettyExpenseDetailsCart", "_id=?", new String[]{String.valueOf(holder.Id)});
                refreshListView();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // The dialog cannot be dismissed by tapping outside it, so the user must answer Yes or No.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the list cursor and empties the cart, so entries that were never saved are
        // dropped when the screen is destroyed.
        super.onDestroy();
        if (listCursor != null)
            listCursor.close();
        db.delete("PettyExpenseDetailsCart", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the list on every resume keeps the list and the total in step with the cart
        // table.
        refreshListView();
    }

    /**
     * Queries the cart for the active trip; the first call creates the adapter, and later calls
     * pass the new cursor through changeCursor instead of creating a new adapter.
     */
    private void refreshListView() {
        listCursor = db.rawQuery("SELECT _id,ExpLedgerID,Particulars,Amount,Remarks FROM PettyExpenseDetailsCart WHERE TripID=?",
                new String[]{String.valueOf(dbUtils.getActiveTripId())});
        if (adapter == null) {
            adapter = new ExpenseDetailsListAdapter(this, listCursor);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(listCursor);
            listView.invalidate();
        }
        // The total is recomputed with every list refresh, so adding, editing or deleting a row
        // also updates the shown sum.
        getTotalAmount();
    }

    /**
     * SUM over the trip's cart rows, shown with currencyNOD decimals; for example with currencyNOD
     * 2 the pattern is "%.2f" and 12.5 is shown as "12.50".
     */
    private void getTotalAmount() {
        double total = 0;
        Cursor dataCursor = db.rawQuery("SELECT SUM(Amount) FROM PettyExpenseDetailsCart WHERE TripID=?",
                new String[]{String.valueOf(dbUtils.getActiveTripId())});
        if (dataCursor != null) {
            if (dataCursor.getCount() > 0) {
                dataCursor.moveToPosition(0);
                total = dataCursor.getDouble(0);
            }
            dataCursor.close();
        }
        tvTotalAmt.setText(String.format("%." + currencyNOD + "f", total));
    }

    /**
     * Same sum as getTotalAmount but returned as a number; the save step stores it as
     * ExpenseAmount.
     */
    private double getTotalAmountValue() {
        double total = 0;
        Cursor dataCursor = db.rawQuery("SELECT SUM(Amount) FROM PettyExpenseDetailsCart WHERE TripID=?",
                new String[]{String.valueOf(dbUtils.getActiveTripId())});
        if (dataCursor != null) {
            if (dataCursor.getCount() > 0) {
                dataCursor.moveToPosition(0);
                total = dataCursor.getDouble(0);
            }
            dataCursor.close();
        }
        return total;
    }

    /**
     * Chooses the voucher type from the expense-to-Tally setting, then reads prefix, suffix,
     * counter and width from VoucherTypeMaster for the current financial year, company and godown.
     */
    private String getVoucherNumber() {
        String vchType = "Petty Expense";
        if (dbUtils.isExpenseToTally())
            vchType = "EXPENSE";
        // The COLLATE NOCASE clause attaches to the Godown comparison.
        Cursor voucherCursor = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE VoucherType=? AND FinId=? AND CompanyId=? AND Godown=? COLLATE NOCASE ",
                new String[]{vchType, String.valueOf(dbUtils.getFinId()), dbUtils.getCompanyId(), dbUtils.getGodown()});
        String prefix = "", suffix = "";
        int width = 4;
        if (voucherCursor != null) {
            if (voucherCursor.getCount() > 0) {
                for (int i = 0; i < voucherCursor.getCount(); i++) {
                    voucherCursor.moveToPosition(i);
                    // Only a row whose trimmed VoucherType equals vchType exactly is used, and
                    // when several rows match, the last one wins.
                    if (voucherCursor.getString(0).trim().equals(vchType)) {
                        prefix = voucherCursor.getString(1);
                        suffix = voucherCursor.getString(2);
                        sno = voucherCursor.getInt(3);
                        width = voucherCursor.getInt(4);
                    }
                }
            }
            voucherCursor.close();
        }
        // Stored in fields because saveExpenseEntry rebuilds the same voucher number from them.
        this.prefix = prefix;
        this.suffix = suffix;
        Object[] args;
        // The width sets zero padding; for example width 4 and sno 27 give "%04d" and "0027", so
        // prefix "PE/" yields "PE/0027", while width 0 gives "%d" and "27".
        String formatString = width > 0 ? "%0" + width + "d" : "%d";
        args = new Object[]{sno};
        voucherNumer = String.format(formatString, args);
        return this.prefix + voucherNumer + this.suffix;
    }

    /**
     * Turns the active trip's cart into one master row and one detail row per cart row, advances
     * the voucher counter, then offers an upload or restarts the screen; an empty cart only shows
     * a message and enables Save again.
     */
    private void saveExpenseEntry() {
        Location loc ;
        Cursor cursor = db.rawQuery("SELECT ExpLedgerID,Particulars,Amount,Remarks, MeterReading,FuelQty,ImagePath,FileName,FileType FROM PettyExpenseDetailsCart WHERE TripID=? ",
                new String[]{String.valueOf(dbUtils.getActiveTripId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                try {
                    String vchNo = prefix + voucherNumer + suffix;
                    // One timestamp with seconds is used for VoucherDate, CreatedTime and
                    // UpdatedTime.
                    Calendar now = Calendar.getInstance();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String vchDate = format.format(now.getTime());
                    format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(now.getTime());
                    // Location updates stop once the fix is read; without a fix, latitude,
                    // longitude and accuracy are stored as "0".
                    loc = MRApplication.locationController.getCurrentLocation();
                    MRApplication.locationController.removeLocationUpdate();
                    ContentValues values = new ContentValues();
                    values.put("VchNo", sno);
                    values.put("VoucherNo", vchNo);
                    values.put("VoucherDate", vchDate);
                    values.put("ExpenseAmount", getTotalAmountValue());
                    values.put("ItemCount", cursor.getCount());
                    // Status 0 marks the voucher as pending: doSendEXPToServer only selects
                    // Status=0 rows and sets 1 once the server accepts one.
                    values.put("Status", 0);
                    values.put("Narration", "");
                    values.put("UserId", dbUtils.getAppUser());
                    values.put("Godown", dbUtils.getGodown());
                    values.put("CompanyId", dbUtils.getCompanyId());
                    values.put("tripID", dbUtils.getActiveTripId());
                    if(loc != null) {
                        values.put("Latitude", String.valueOf(loc.getLatitude()));
                        values.put("Longitude", String.valueOf(loc.getLongitude()));
                        values.put("Accuracy", String.valueOf(loc.getAccuracy()));
                    } else {
                        values.put("Latitude", "0");
                        values.put("Longitude", "0");
                        values.put("Accuracy", "0");
                    }
                    // The same expense-to-Tally setting that chose the voucher type picks PAYMENT
                    // or OTHER here.
                    values.put("IntegrationType", dbUtils.isExpenseToTally() ? "PAYMENT" : "OTHER");
                    values.put("CCStatus", 0);
                    values.put("Prefix", prefix);
                    values.put("Suffix",suffix);
                    values.put("VoucherNumber",voucherNumer);
                    values.put("FinId",dbUtils.getFinId());
                    values.put("CreatedTime", vchDate);
                    values.put("UpdatedTime", vchDate);
                    // The new master _id links each detail row through VchID and is passed on to
                    // resetScreen for printing.
                    long faTransId = db.insert("PettyExpenseMaster", null, values);
                    values = new ContentValues();
                    // Cursor indexes follow the SELECT order: 0 ExpLedgerID, 1 Particulars, 2
                    // Amount, 3 Remarks, 4 MeterReading, 5 FuelQty, 6 to 8 image and file fields.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        values.clear();
                        values.put("VchID", faTransId);
                        values.put("VchNo", sno);
                        values.put("ExpLedgerID", cursor.getInt(0));
                        values.put("Particulars", cursor.getString(1));
                        values.put("Amount", cursor.getDouble(2));
                        values.put("MeterReading", cursor.getDouble(4));
                        values.put("FuelQty", cursor.getDouble(5));
                        values.put("Remarks", cursor.getString(3));
                        values.put("ImagePath", cursor.getString(6));
                        values.put("FileName", cursor.getString(7));
                        values.put("FileType", cursor.getString(8));
                        db.insert("PettyExpenseDetails", null, values);
                    }
                    String vchType = "Petty Expense";
                    if (dbUtils.isExpenseToTally())
                        vchType = "EXPENSE";
                    // Advances the counter for the same type, year, company and godown after the
                    // voucher is written, so the restarted screen shows the next number.
                    db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE  VoucherType=? AND FinId=? AND CompanyId=? AND Godown=? COLLATE NOCASE ",
                            new String[]{vchType, String.valueOf(dbUtils.getFinId()), dbUtils.getCompanyId(), dbUtils.getGodown()});
                    cursor.close();
                    Utils.showToast("Expense Entry Saved", 1);
                    // With a network, Yes starts the upload loop, which ends by finishing the
                    // screen, while No goes through resetScreen; without a network resetScreen
                    // runs directly.
                    if (Utils.isNetworkAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Do  you want to Send Expense ?");
                        builder.setTitle("Alert");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendPendingTransaction();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                resetScreen((int) faTransId);

                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else
                        resetScreen((int) faTransId);
                } catch (Exception e) {
                    e.toString();
                }
            } else {
                Utils.showToast("Please Add Expense Entry", 1);
                btnSave.setEnabled(true);
            }
            cursor.close();
        } else {
            Utils.showToast("Please Add Expense Entry", 1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * When the print or report screen returns, with any result, this activity is restarted with
     * empty extras and no animation, so onCreate clears the cart and reads the next voucher
     * number.
     */
    ActivityResultLauncher<Intent> respondsAfterPrint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Intent intent = getIntent();
            intent.putExtras(new Bundle());
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
    });

    /**
     * With the printer setting "Yes" the saved voucher is opened by id in the report details
     * screen, and respondsAfterPrint restarts this screen afterwards; otherwise the restart
     * happens at once.
     */
    private void resetScreen(final int faTransId) {
        if(!dbUtils.getPrinterEnabled().equals("Yes")) {
            final Intent intent = getIntent();
            intent.putExtras(new Bundle());
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PettyExpensesReportDetailsActivity.class);
            intent.putExtra("REQUEST", "PETTYEXPENSE");
            intent.putExtra("ID", faTransId);
            respondsAfterPrint.launch(intent);
        }
    }

    /**
     * Each upload round sends at most one voucher and then comes back here. Another round runs
     * while hasPendingPettyExpenses holds; a round in which no voucher is accepted ends the screen.
     */
    private void sendPendingTransaction() {
        if (dbUtils.hasPendingPettyExpenses()){
            sendEXPToServer();
        } else {
            Utils.showToast("Send Expense Successfully", 1);
            finish();
        }
    }

    /**
     * Runs off the main thread and reads pending master rows oldest first; for each one it builds
     * a request from all master columns plus a JSON list of its detail rows and posts it
     * synchronously. The first voucher the server accepts is marked sent and ends the method with
     * true; rejected or failed requests move on to the next row, and false means no voucher was
     * accepted or an IOException occurred.
     */
    private boolean doSendEXPToServer() {
        Cursor commonCursor = null;
        try {
            // Column aliases become request keys, for example _id is sent as AndroidID and FinId
            // as FYear; the ifnull defaults fill older rows, with VoucherNumber falling back to
            // VchNo.
            commonCursor = db.rawQuery("SELECT _id as AndroidID,VchNo,VoucherNo,VoucherDate,ExpenseAmount," +
                            "ItemCount,UserId,Godown,CompanyId,TripID,Narration,ifnull(Latitude,0) as Latitude," +
                            "ifnull(Longitude,0) as Longitude,ifnull(Accuracy,0) as Accuracy," +
                            "ifnull(IntegrationType,'OTHER') as IntegrationType,ifnull(Prefix,'') as Prefix,ifnull(Suffix,'') as Suffix," +
                            "ifnull(VoucherNumber,VchNo) as VoucherNumber,FinId as FYear " +
                            " FROM PettyExpenseMaster WHERE Status=0 Order by _id", null);
            if (commonCursor != null) {
                if (commonCursor.getCount() > 0) {
                    String key = "";
                    for (int i = 0; i < commonCursor.getCount(); i++) {
                        commonCursor.moveToPosition(i);

                        ArrayList<Object> propObject = new ArrayList<>();
                        APIRequest request = new APIRequest(key);
                        request.put("type","Android_CreatePettyExpenseNew");
                        // Detail rows are found by VchID equal to the master _id, read from column
                        // 0 (AndroidID).
                        Cursor detailsCursor = db.rawQuery("SELECT _id as ID,VchID,VchNo,VchNo,ExpLedgerID,Particulars,Amount," +
                                        "MeterReading,FuelQty,Remarks,ImagePath,FileName,FileType FROM PettyExpenseDetails WHERE VchID=?",
                                new String[]{commonCursor.getString(0)});
                        // Every master column is sent as a string, except ExpenseAmount, which is
                        // formatted with MRApplication.decimal.
                        for(String col: commonCursor.getColumnNames()){
                            switch (col) {
                                case "ExpenseAmount":
                                    request.put(col, MRApplication.decimal.format(commonCursor.getDouble(commonCursor.getColumnIndexOrThrow(col))));
                                    break;
                                default:
                                    request.put(col, commonCursor.getString(commonCursor.getColumnIndexOrThrow(col)));
                            }
                        }
                        propObject.clear();
                        if (detailsCursor != null) {
                            if (detailsCursor.getCount() > 0) {
                                for (int j = 0; j < detailsCursor.getCount(); j++) {
                                    detailsCursor.moveToPosition(j);
                                    Map<String, Object> propDetails = new LinkedHashMap<String, Object>();
                                    for (String col : detailsCursor.getColumnNames()) {
                                        switch (col) {
                                            case "Amount":
                                            case "MeterReading":
                                            case "FuelQty":
                                                // Amount, MeterReading and FuelQty are formatted
                                                // with MRApplication.decimal; every other detail
                                                // column is sent as its string value, and
                                                // LinkedHashMap keeps the column order in the JSON.
                                                propDetails.put(col, MRApplication.decimal.format(detailsCursor.getDouble(detailsCursor.getColumnIndexOrThrow(col))));
                                                break;
                                            default:
                                                propDetails.put(col, detailsCursor.getString(detailsCursor.getColumnIndexOrThrow(col)));
                                        }
                                    }
                                    propObject.add(propDetails);
                                }
                            }
                            detailsCursor.close();
                        }
                        // The detail list is sent as one JSON string field built with Gson, not as
                        // a nested object.
                        request.put("expenseDetails", new com.google.gson.Gson().toJson(propObject));
                        Call<APIResponse> apireq = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),request);
                        // execute blocks until the response arrives, which is why this method runs
                        // on the executor.
                        retrofit2.Response<APIResponse> httpResponse = apireq.execute();
                        if (httpResponse.isSuccessful()) {
                            APIResponse response = httpResponse.body();
                            if (response != null) {
                                if (response.d.isSuccess()) {
                                    // The row marked as sent is the one whose _id equals the ID
                                    // returned in the response, not the local cursor position.
                                    db.execSQL("UPDATE PettyExpenseMaster SET Status=1 WHERE _id=?",
                                            new String[]{String.valueOf(response.d.ID)});
                                    commonCursor.close();
                                    return true;
                                }
                            }
                        }
                    }
                }

                commonCursor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (commonCursor != null)
                commonCursor.close();
        }
        return false;
    }

    /**
     * Runs on the main thread after each round; a failed round shows a message and closes the
     * screen, a successful one starts the next round through sendPendingTransaction.
     */
    private void onSendEXPToServerPostExecute(boolean success) {
        hideProgressDialog();
        if (!success) {
            Utils.showToast("Send Expense Failed", 1);
            finish();
            return;
        }
        sendPendingTransaction();
    }

    /**
     * Shows a progress dialog, runs one upload round on executorService and posts its result back
     * through mainHandler.
     */
    public void sendEXPToServer() {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            final boolean result = doSendEXPToServer();
            mainHandler.post(() -> onSendEXPToServerPostExecute(result));
        });
    }

    /**
     * Loads the chosen cart row into the form; the amount is always shown, while meter reading and
     * fuel quantity are shown only when above 0, and the fuel inputs are shown by the same name
     * test used in AddExpenseEntry.
     */
    @SuppressLint("NewApi")
    private void setField(int udID) {
        boolean isFuel = false;
        Cursor cursor = db.rawQuery("SELECT ExpLedgerID,Particulars,Amount,Remarks, MeterReading,FuelQty,Remarks,ImagePath,FileName,FileType FROM PettyExpenseDetailsCart WHERE TripID=? and _id=?",
                new String[]{String.valueOf(dbUtils.getActiveTripId()), String.valueOf(udID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                etCategory.setText(SelectedCategory);
                etAmount.setText(MRApplication.decimal.format(cursor.getDouble(2)));
                if (cursor.getDouble(4) > 0)
                    etMeterReading.setText(MRApplication.decimal.format(cursor.getDouble(4)));
                if (cursor.getDouble(5) > 0)
                    etFuelQty.setText(MRApplication.decimal.format(cursor.getDouble(5)));
                // Index 3 is the first Remarks column in this SELECT.
                etRemarks.setText(cursor.getString(3).trim());

                if (SelectedCategory.toUpperCase().contains("FUEL") || SelectedCategory.toUpperCase().contains("DISEL") || SelectedCategory.toUpperCase().contains("PETROL")) {
                    isFuel = true;
                }
                setFuelExpenseFields(isFuel);
            }
            cursor.close();
        }
    }

    /**
     * Handles the category picker; only RESULT_OK with FILTER EXPENSECATEGORY is processed, and a
     * returned ID of 0 leaves the form unchanged.
     */
    ActivityResultLauncher<Intent> expenseResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            String processName = data.getStringExtra("FILTER");
            switch (processName) {
                case "EXPENSECATEGORY":
                    SelectedExpIdPrev = SelectedExpId;
                    SelectedExpId = data.getIntExtra("ID", 0);
                    SelectedCategory = data.getStringExtra("NAME");
                    // udID is not reset here, so picking a new category while editing makes the
                    // next Add update the same cart row with the new category.
                    if (SelectedExpId > 0) {
                        etCategory.setText(SelectedCategory);
                        // Amount, meter and fuel inputs are cleared only when the category really
                        // changes; for example picking id 5 again after id 5 keeps the typed
                        // amount.
                        if (SelectedExpId != SelectedExpIdPrev) {
                            etAmount.setText("");
                            etMeterReading.setText("");
                            etFuelQty.setText("");
                        }
                        if (SelectedCategory.toUpperCase().contains("FUEL") || SelectedCategory.toUpperCase().contains("DISEL") || SelectedCategory.toUpperCase().contains("PETROL")) {
                            // Fuel Expense   for FUEL Qty & Mileage
                            setFuelExpenseFields(true);
                        } else {
                            // For non-fuel categories the fuel inputs are emptied as well as
                            // hidden.
                            etFuelQty.setText("");
                            etMeterReading.setText("");
                            setFuelExpenseFields(false);
                        }
                    }
                    break;
            }
        }
    });

    /**
     * Shows or hides both labels and both fuel inputs together; GONE also removes the space they
     * take in the layout.
     */
    private void setFuelExpenseFields(boolean isShow) {
        if (isShow) {
            lbl8.setVisibility(View.VISIBLE);
            lbl9.setVisibility(View.VISIBLE);
            etFuelQty.setVisibility(View.VISIBLE);
            etMeterReading.setVisibility(View.VISIBLE);
        } else {
            lbl8.setVisibility(View.GONE);
            lbl9.setVisibility(View.GONE);
            etFuelQty.setVisibility(View.GONE);
            etMeterReading.setVisibility(View.GONE);
        }
    }
}
