package com.velletec.pos.sale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import retrofit2.Response;

/**
 * Base of the app's screens: the shared database handles, a worker thread with a main-thread
 * handler for network and database jobs, progress and alert dialogs, permission and GPS prompts.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST_CODE = 100;

    public static AppDataStore dbUtils;
    public static SQLiteDatabase db;

    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressDialog mProgressDialog;
    public AlertDialog alertDialog;
    public Calendar calendar;
    public ContentValues cvMaster;
    public boolean hasItemDetails;
    public boolean hasparty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A progress dialog must not outlive its screen.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    public void showProgressDialog() {
        showProgressDialog("Loading");
    }

    public void showProgressDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(text + "...");
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showAlertDialog2(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only OK closes it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks before logging the admin out; Yes clears the session settings and LoginDetails and
     * opens the login screen, as the home screen's logout does.
     */
    public void showAlertLogoutAdmin(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Alert");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbUtils.saveAppSetting("CustID", "");
                dbUtils.saveAppSetting("AppUser", "");
                dbUtils.saveAppSetting("IsAdmin", "");
                dbUtils.saveAppSetting("Godown", "");
                dbUtils.saveAppSetting("CompanyID", "");
                dbUtils.saveAppSetting("CompanyName", "");
                db.delete("LoginDetails", null, null);
                dialog.dismiss();
                startActivity(new Intent(BaseActivity.this, AppLogin.class));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void checkGPSorLocationEnable() {
        checkGPSorLocationEnable(this);
    }

    /** When location is off, offers the system location settings. */
    public void checkGPSorLocationEnable(final Activity activity) {
        if (!Utils.isLocationEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle("GPS Alert")
                    .setMessage("Please Enable GPS?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /** Requests the runtime permissions the screens need that are not yet granted. */
    public void permissionCheck() {
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        wanted.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            wanted.add(Manifest.permission.BLUETOOTH);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /** Shows the number of vouchers waiting for upload on the menu's send action. */
    public void setCount(Activity activity, int count, Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_select);
        if (item != null) {
            item.setTitle("Send (" + count + ")");
        }
    }

    // ---- master download: each type answers with one DATA list per table, in this order

    static final String[] LEDGER_MASTER_TABLES = {"PartyMaster", "LedgerGroup", "BankLedger", "CostCenterMaster",
            "LedgerConsigneeAddress", "PartyDiscountSlabDetails", "NewPartyMaster", "TCSMaster", "OutstandingMaster",
            "OutstandingDetails"};
    static final String[] ITEM_MASTER_TABLES = {"ItemMaster", "StockGroupMaster", "StockCategoryMaster", "ItemBOMDetails",
            "ItemBarcodeDetails", "PriceLevelLinkGroup", "ItemMasterStock"};
    static final String[] PRICE_MASTER_TABLES = {"ItemPrice", "PriceList"};
    static final String[] OTHER_MASTER_TABLES = {"CurrencyDenominationMaster", "ExpenseCategoryMaster",
            "StockTransferReceiveMaster", "StockTransferReceiveDetails"};

    /** The sync time of a master never downloaded: everything is sent and replaces the table. */
    static final String FIRST_SYNC = "1900-01-01 00:00:00.000";

    /** Parties, the other ledger masters and the bill-wise outstanding. showResult 1: progress dialog and result toast. */
    public void getOtherMastersForLedger(int showResult) {
        downloadMasters("Android_MPOS_GetOtherMastersForLedger", LEDGER_MASTER_TABLES, dbUtils.getLmSyncTime(), showResult,
                () -> dbUtils.setLmSyncTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime())));
    }

    /** Items, stock groups and categories, BOMs, barcodes, price-level links and the stock. */
    public void getOtherMastersForItem(int showResult) {
        downloadMasters("Android_MPOS_GetOtherMastersForItem", ITEM_MASTER_TABLES, dbUtils.getImSyncTime(), showResult,
                () -> dbUtils.setImSyncTime(dbUtils.getLastItemUpdate()));
    }

    /**
     * Item prices and price lists. fromStart 1 asks for every price, 0 for those changed since the
     * last price sync.
     */
    public void getItemPriceMasterNew(int fromStart, int showResult) {
        downloadMasters("Android_MPOS_GetItemPriceMasterNew", PRICE_MASTER_TABLES,
                fromStart == 1 ? FIRST_SYNC : dbUtils.getIpSyncTime(), showResult, null);
    }

    /** Denominations, expense categories and stock sent to this godown. */
    public void getOtherMasters(int showResult) {
        downloadMasters("Android_MPOS_GetOtherMasters", OTHER_MASTER_TABLES, FIRST_SYNC, showResult, null);
    }

    /**
     * The stock transfers waiting to be received here (StockTransferReceiveMaster/Details); the
     * call runs on the worker while the calling thread waits for it. False when the server cannot
     * be reached or refuses.
     */
    public boolean getStockInMasterMasters() {
        try {
            return executorService.submit(() -> doDownloadMasters("Android_MPOS_GetOtherMasters", OTHER_MASTER_TABLES, FIRST_SYNC)).get() == null;
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            return false;
        }
    }

    private void downloadMasters(String type, String[] tables, String lastSyncTime, int showResult, Runnable onSuccess) {
        if (showResult == 1) {
            showProgressDialog("Downloading");
        }
        executorService.submit(() -> {
            final String error = doDownloadMasters(type, tables, lastSyncTime);
            if (error == null && onSuccess != null) {
                onSuccess.run();
            }
            mainHandler.post(() -> {
                if (showResult == 1) {
                    hideProgressDialog();
                    Utils.showToast(error == null ? "Download Completed" : error, 1);
                }
            });
        });
    }

    /**
     * Sends the request and stores the returned lists, one per table. On a first sync
     * (FIRST_SYNC) each list replaces the table's rows of the current company (all rows where the
     * table has no CompanyId); otherwise a row with an ID (or ServerID) replaces the stored row with
     * that key and other rows are added. The stock (ItemMasterStock, rows without a key) is always
     * replaced. The ledger masters' outstanding bills are then copied into BillWiseDetails.
     * Returns null on success, else the message to show.
     */
    String doDownloadMasters(String type, String[] tables, String lastSyncTime) {
        APIRequest request = new APIRequest("");
        request.put("type", type);
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());
        request.put("userId", dbUtils.getAppUser());
        request.put("godown", dbUtils.getGodown());
        request.put("lastSyncTime", lastSyncTime);
        boolean firstSync = FIRST_SYNC.equals(lastSyncTime);
        try {
            Response<APIResponse> response = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return "Network Error ,Please Try Again";
            }
            if (!response.body().d.isSuccess()) {
                return response.body().d.Message;
            }
            ArrayList<ArrayList<Object>> data = response.body().d.DATA;
            db.beginTransaction();
            try {
                for (int t = 0; t < tables.length && t < data.size(); t++) {
                    if (firstSync || tables[t].equals("ItemMasterStock")) {
                        try {
                            db.delete(tables[t], "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                        } catch (SQLiteException noCompanyColumn) {
                            db.delete(tables[t], null, null);
                        }
                    }
                    ContentValues values = new ContentValues();
                    for (Object row : data.get(t)) {
                        values.clear();
                        LinkedTreeMap columns = (LinkedTreeMap) row;
                        for (Object key : columns.keySet()) {
                            values.put(key.toString().trim(), columns.get(key) == null ? "" : columns.get(key).toString().trim());
                        }
                        String key = values.containsKey("ID") ? "ID" : values.containsKey("ServerID") ? "ServerID" : null;
                        if (firstSync || key == null || updateByKey(tables[t], key, values) == 0) {
                            db.insert(tables[t], null, values);
                        }
                    }
                }
                if (tables == LEDGER_MASTER_TABLES) {
                    dbUtils.cleanBillWiseDetails(Integer.parseInt(dbUtils.getCompanyId()));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        } catch (IOException e) {
            return "Network Error ,Please Try Again";
        } catch (SQLiteException e) {
            return e.getMessage();
        }
    }

    /** Replaces the current company's row with the same key (any row with it where there is no CompanyId). */
    private int updateByKey(String table, String key, ContentValues values) {
        try {
            return db.update(table, values, key + "=? and CompanyId=?", new String[]{values.getAsString(key), dbUtils.getCompanyId()});
        } catch (SQLiteException noCompanyColumn) {
            return db.update(table, values, key + "=?", new String[]{values.getAsString(key)});
        }
    }

    // ---- pending voucher upload: the vouchers saved here with Status=0 go to the server

    /**
     * Per voucher type (as the reports name it): request type, master table, whether it goes to
     * ReceiveRequestNew (which also returns the ServerID kept in UploadedServerID), the child
     * lists sent as JSON strings {request key, table, table when taxes are kept separately}, the
     * select of the voucher type's own screen upload (its aliases are the request keys) and, for
     * the vouchers of a combined entry, the CombinedEntryMaster flag set once uploaded.
     */
    static final Object[][] UPLOADS = {
            {"SALES", "Android_MPOS_SalesMasterNew18", "SalesMaster", true, new String[][]{{"details", "SalesDetails"},
                    {"ledgers", "SalesLedgerDetails", "SalesLedgerDetails2"}, {"sorderdetails", "SalesSOrderDetails"},
                    {"schemedetails", "SalesSchemeDetails"}, {"paymentdetails", "SalesPaymentModeDetails"},
                    {"consigneedetails", "SalesConsigneeAddressDetails"}}, (Supplier<String>) () -> SalesActivity.UPLOAD_SQL, "SStatus=1 WHERE SMID"},
            {"SALESRETURN", "Android_MPOS_SalesReturnMasterNew7", "SalesReturnMaster", true, new String[][]{{"details", "SalesReturnDetails"},
                    {"ledgers", "SalesReturnLedgerDetails", "SalesReturnLedgerDetails2"}, {"billdetails", "SalesReturnBillDetails"}},
                    (Supplier<String>) () -> SalesReturnActivity.UPLOAD_SQL, "RTStatus=1 WHERE RTMID"},
            {"ORDER", "Android_MPOS_OrderMaster15", "SalesOrderMaster", true, new String[][]{{"details", "SalesOrderDetails"},
                    {"ledgers", "SalesOrderLedgerDetails", "SalesOrderLedgerDetails2"}, {"schemedetails", "SalesOrderSchemeDetails"},
                    {"consigneedetails", "SalesOrderConsigneeAddressDetails"}}, (Supplier<String>) SalesOrderActivity::uploadSql},
            {"DELIVERYNOTE", "Android_MPOS_DeliveryNoteMaster2", "DeliveryNoteMaster", true, new String[][]{{"details", "DeliveryNoteDetails"},
                    {"ledgers", "DeliveryNoteLedger"}, {"sorderdetails", "DeliveryNoteSOrderDetails"}}, (Supplier<String>) DeliverNoteActivity::uploadSql},
            {"RECEIPT", "Android_MPOS_ReceiptMaster", "ReceiptMaster", true, new String[][]{{"details", "ReceiptDetails"}},
                    (Supplier<String>) () -> ReceiptActivity.uploadSql(dbUtils.getCurrencyDecimals()), "RECStatus=1 WHERE RECMID"},
            {"PAYMENT", "Android_MPOS_PaymentMaster", "PaymentMaster", true, new String[][]{}, (Supplier<String>) () -> PaymentActivity.UPLOAD_SQL},
            {"GRN/GRV", "Android_MPOS_GRNGRVMaster", "GoodsReceiveNoteMaster", true, new String[][]{{"details", "GoodsReceiveNoteDetails"}}, (Supplier<String>) () -> GoodsReceiveActivity.UPLOAD_SQL},
            {"STOCKTRANSFER", "Android_MPOS_StockTransferMasterNew", "StockTransferMaster", false, new String[][]{{"details", "StockTransferDetails"}}, (Supplier<String>) () -> StockTransferActivity.UPLOAD_SQL},
            {"STOCKREQUEST", "Android_MPOS_StockRequestMasterNew", "StockRequestMaster", false, new String[][]{{"details", "StockRequestDetails"}}, (Supplier<String>) () -> StockRequestActivity.UPLOAD_SQL},
            {"PHYSICALSTOCK", "Android_MPOS_PhysicalStockMasterNew", "PhysicalStockMaster", false, new String[][]{{"details", "PhysicalStockDetails"}}, (Supplier<String>) () -> PhysicalStockActivity.UPLOAD_SQL},
            {"PRODUCTION", "Android_MPOS_ProductionMaster1", "ProductionMaster", false, new String[][]{{"details", "ProductionDetails"},
                    {"addCostdetails", "ProductionAdditionalCost"}}, (Supplier<String>) () -> ProductionActivity.UPLOAD_SQL},
    };

    /**
     * Uploads every pending voucher of every type; with syncMasters "Yes" the masters are then
     * downloaded (ledgers, items, prices, others) and the master sync time saved.
     */
    public void sendAllTransactionstoServer(String syncMasters) {
        showProgressDialog("Uploading");
        executorService.submit(() -> {
            int failed = 0;
            for (Object[] upload : UPLOADS) {
                failed += doUploadPending(upload);
            }
            String error = null;
            if ("Yes".equals(syncMasters)) {
                error = doDownloadMasters("Android_MPOS_GetOtherMastersForLedger", LEDGER_MASTER_TABLES, dbUtils.getLmSyncTime());
                if (error == null) error = doDownloadMasters("Android_MPOS_GetOtherMastersForItem", ITEM_MASTER_TABLES, dbUtils.getImSyncTime());
                if (error == null) error = doDownloadMasters("Android_MPOS_GetItemPriceMasterNew", PRICE_MASTER_TABLES, dbUtils.getIpSyncTime());
                if (error == null) error = doDownloadMasters("Android_MPOS_GetOtherMasters", OTHER_MASTER_TABLES, FIRST_SYNC);
                if (error == null) {
                    dbUtils.setLmSyncTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                    dbUtils.setImSyncTime(dbUtils.getLastItemUpdate());
                    dbUtils.saveMasterSyncTime();
                }
            }
            final String message = error != null ? error
                    : failed > 0 ? failed + " Transaction(s) not sent" : "Sync Completed";
            mainHandler.post(() -> {
                hideProgressDialog();
                Utils.showToast(message, 1);
            });
        });
    }

    /** Uploads the pending vouchers of one type (SALES, ORDER, RECEIPT, ...). */
    public void sendTransactionToServer(String voucherType) {
        for (Object[] upload : UPLOADS) {
            if (upload[0].equals(voucherType)) {
                showProgressDialog("Uploading");
                executorService.submit(() -> {
                    int failed = doUploadPending(upload);
                    mainHandler.post(() -> {
                        hideProgressDialog();
                        Utils.showToast(failed > 0 ? failed + " Transaction(s) not sent" : "Upload Completed", 1);
                    });
                });
                return;
            }
        }
    }

    /**
     * Sends each Status=0 voucher of the user and company: the master row as its screen's upload
     * selects it, each column under its alias as a top-level key (its _id as AndroidId), the child
     * rows as JSON lists. The server echoes AndroidId in d.ID; that voucher is then marked Status=1
     * (and its combined entry's flag set). Returns how many were not accepted.
     */
    int doUploadPending(Object[] upload) {
        String type = (String) upload[1];
        String master = (String) upload[2];
        boolean withServerId = (Boolean) upload[3];
        String[][] children = (String[][]) upload[4];
        boolean taxSeparate = Utils.getApplicationFeatures().taxSeprate == 1;
        int failed = 0;
        Cursor pending;
        try {
            pending = db.rawQuery("SELECT _id FROM " + master + " WHERE Status=0 and CompanyId=? and UserId=? Order by _id",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getAppUser()});
        } catch (SQLiteException noTable) {
            return 0;
        }
        try {
            while (pending.moveToNext()) {
                // The screen's select binds its default godown first when it has one.
                String sql = ((Supplier<String>) upload[5]).get();
                String[] args = {dbUtils.getGodown(), dbUtils.getCompanyId(), dbUtils.getAppUser(), pending.getString(0)};
                Cursor vouchers = db.rawQuery(sql, sql.contains("Godown,?)") ? args : Arrays.copyOfRange(args, 1, 4));
                vouchers.moveToFirst();
                APIRequest request = new APIRequest("");
                request.put("type", type);
                request.put("customerId", dbUtils.getCustomerId());
                request.put("companyId", dbUtils.getCompanyId());
                request.put("userId", dbUtils.getAppUser());
                for (String column : vouchers.getColumnNames()) {
                    String value = vouchers.getString(vouchers.getColumnIndexOrThrow(column));
                    request.put(column, value == null ? "" : value);
                }
                String androidId = vouchers.getString(0);
                vouchers.close();
                for (String[] child : children) {
                    String table = taxSeparate && child.length > 2 ? child[2] : child[1];
                    request.put(child[0], new Gson().toJson(rows(table, androidId)));
                }
                try {
                    Response<APIResponse> response = (withServerId
                            ? MRApplication.api.apiCommonRequestWithServerID(dbUtils.getCustomerUrl(), request)
                            : MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request)).execute();
                    if (response.isSuccessful() && response.body() != null && response.body().d.isSuccess()) {
                        if (withServerId) {
                            db.execSQL("UPDATE " + master + " SET Status=1,UploadedServerID=? WHERE _id=?",
                                    new Object[]{response.body().d.ServerID, response.body().d.ID});
                        } else {
                            db.execSQL("UPDATE " + master + " SET Status=1 WHERE _id=?", new Object[]{response.body().d.ID});
                        }
                        if (upload.length > 6) {
                            db.execSQL("UPDATE CombinedEntryMaster SET " + upload[6] + "=?", new Object[]{response.body().d.ID});
                        }
                        // its bill-wise rows went up with it, as each screen's own upload marks them
                        db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new Object[]{response.body().d.ID, upload[0]});
                        db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new Object[]{response.body().d.ID, upload[0]});
                    } else {
                        failed++;
                    }
                } catch (IOException e) {
                    failed++;
                }
            }
        } finally {
            pending.close();
        }
        return failed;
    }

    private List<Map<String, String>> rows(String table, String mid) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE MID=?", new String[]{mid})) {
            while (c.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String column : c.getColumnNames()) {
                    String value = c.getString(c.getColumnIndexOrThrow(column));
                    row.put(column, value == null ? "" : value);
                }
                rows.add(row);
            }
        } catch (SQLiteException noTable) {
            // a child table this database does not have sends an empty list
        }
        return rows;
    }
}
