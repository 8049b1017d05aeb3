/*
 * Runs a stock unload entry screen: the user fills a cart of items in the local STItemDetailsCart
 * table, and saving turns that cart into a StockTransferMaster row with one StockTransferDetails
 * row per item. Saving also lowers the item stock columns for the current godown and advances the
 * voucher counter. The item list, the save path and the back-press check all read the cart through
 * the same joined query and depend on its column order. After a save, the entry can be uploaded on
 * a background thread; either way the cart is cleared and the screen hands over to the transfer
 * details screen.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.STItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Activity behind the stock unload screen; it also receives quantity-entered and remove-item
 * callbacks from the list adapter, which it handles by requerying the cart or deleting rows from
 * it.
 */
public class StockUnloadActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {

    private TextView tvVoucherNo, tvDate, btnGodown, tvItemCount;
    private String toGodown;
    private View btnSave, btnAddItemList, btnAddAllItem, btnScanItem;
    /**
     * itemCursor feeds the list and the back-press check, while cartCursor is the snapshot that
     * saveStockTransfer walks by column index; cTotal is only closed in onDestroy.
     */
    private Cursor itemCursor, cartCursor, cTotal;
    private RecyclerView lvItems;
    private STItemListRecycleAdapter adapter;
    /**
     * Voucher pieces filled by setVoucherDetails: voucherNumer is the zero-padded counter alone
     * and voucherNO1 is prefix + padded counter + suffix.
     */
    private String prefix = "", suffix = "", voucherNO1, voucherNumer = "";
    /**
     * Counter value read from VoucherTypeMaster.CNo; it is stored as VchID on the master and
     * detail rows.
     */
    private int vchID1;
    /**
     * Captured once in onCreate, so both the date shown on screen and the VoucherDate saved later
     * use the time the screen opened, not the time of saving.
     */
    private Calendar cal;
    private EditText etNarration;
    private View NarrationView;
    private ApplicationPermissions permissions;

    /**
     * Wires the views and resets the entry through setSTDetailsEntry before any listener is
     * attached, so the screen starts with an empty cart and a fresh voucher number.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_unload);
        getSupportActionBar().setTitle("Stock Unload");
        // The shared database and helper come from the application object; every query here uses
        // the company id, user and godown that dbUtils returns.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        btnGodown = (TextView) findViewById(R.id.btnGodown);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnAddAllItem = findViewById(R.id.btnAddAllItem);
        btnSave = findViewById(R.id.btnSave);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);
        // The narration box is shown only when the narration setting is on; its text is saved
        // either way, trimmed, and is empty when the box is hidden.
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
        } else {
            NarrationView.setVisibility(View.GONE);
        }
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        setSTDetailsEntry();
        btnSave.setOnClickListener(this);
        btnGodown.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        btnAddAllItem.setOnClickListener(this);
        // Routes the system back action through the confirmation callback below instead of
        // finishing right away.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * When itemCursor holds rows, asks before leaving so a filled cart is not dropped by accident;
     * an empty or missing cursor finishes at once. The cart rows left behind are wiped by
     * setSTDetailsEntry the next time the screen is created.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StockUnloadActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                AlertDialog alert = builder.create();
                alert.show();
            } else
                finish();
        }
    };

    /**
     * Closes the cursors this activity opened itself; itemCursor is replaced on every refresh, so
     * only the latest one is closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (itemCursor != null)
            itemCursor.close();
        if (cartCursor != null)
            cartCursor.close();
        if (cTotal != null)
            cTotal.close();
    }

    /**
     * Deletes cart rows for every company, unlike resetScreen, which deletes only the current
     * company's rows.
     */
    private void clearItemCartDetails() {
        db.delete("STItemDetailsCart", null, null);

    }

    /**
     * Called by the adapter after a quantity is typed. Only when permissions.AUT is non-zero and
     * isAutInTransfer() is true does it open UpdateSTItemDialogEntryActivity with the row's data
     * holder. In every other case it just requeries the cart so the adapter sees the saved
     * quantity.
     */
    @Override
    public void onItemQtyEnetered(STItemListDataHolder stItemListDataHolder) {
        if (permissions.AUT != 0) {
            if (dbUtils.isAutInTransfer()) {
                Intent intent = new Intent(this, UpdateSTItemDialogEntryActivity.class);
                intent.putExtra("REQUEST", "STOCKTRANSFER");
                intent.putExtra("DATA", stItemListDataHolder);
                startActivity(intent);
            } else {
                invoiceItemListBackup();
            }
        } else {
            invoiceItemListBackup();
        }
    }

    /**
     * Asked only when the sync alert setting is on; "No" skips the upload but still clears the
     * cart and moves to the details screen, and "Yes" uploads first.
     */
    private void sendToServerRequest(final int sId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Entry?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(sId);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendStockTransferx(sId);
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uploads one saved transfer and blocks until the server answers, so it must run off the main
     * thread. Only a master row still at Status=0 for the current company and user matches. Any
     * other row gives an empty cursor and a false result. Returns true only when the server
     * reports success.
     */
    private boolean doSendStockTransferx(int sId) {
        Cursor localColl = null;
        try {
            // Column aliases become the request keys, e.g. _id is sent as AndroidId and Status as
            // OrderStatus; the ifnull defaults mean older rows without the replace and cancel
            // columns still send "No", 0 or an empty string.
            localColl = MRApplication.db.rawQuery("SELECT " +
                    "_id as AndroidId," +
                    "VchId," +
                    "VoucherNo," +
                    "VoucherDate," +
                    "ItemCount," +
                    "Godown as ToGodown," +
                    "fromGodown," +
                    "Narration," +
                    "Status as OrderStatus," +
                    "Lattitude," +
                    "longitude," +
                    "accuracy," +
                    "Prefix," +
                    "Suffix," +
                    "VoucherNumber," +
                    "TripId," +
                    "VisitId," +
                    "TransferType," +
                    "ifnull(isReplace,'No') as isReplace," +
                    "ifnull(RPMID,0) as RPMID," +
                    "ifnull(LID,0) as LID," +
                    "ifnull(LNAME,'') as LNAME," +
                    "ifnull(CancelStatus,'No') as CancelStatus FROM StockTransferMaster WHERE Status=0 and CompanyId=? and UserId=? and _id =? Order by _id", new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(sId)});

            if (localColl != null) {
                if (localColl.getCount() > 0) {
                    // The _id filter means at most one row, and the method returns from inside
                    // this loop as soon as an upload succeeds.
                    for (int i = 0; i < localColl.getCount(); i++) {
                        localColl.moveToPosition(i);
                        ArrayList<Map<String, String>> pcl = new ArrayList<>();
                        List<List<Map<String, String>>> pclChild = new ArrayList<>();
                        APIRequest request = new APIRequest("");
                        request.put("type", "Android_MPOS_StockTransferMasterNew");
                        Map<String, String> item;
                        // Detail rows are linked by MID, the master _id that saveStockTransfer
                        // stored when it inserted them.
                        Cursor local1 = MRApplication.db.rawQuery("SELECT * FROM StockTransferDetails WHERE MID=?", new String[]{localColl.getString(0)});
                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());
                        String colname;
                        // Copies every master column into the request as text, turning SQL NULL
                        // into an empty string so no key is left out.
                        for (String cn : localColl.getColumnNames()) {
                            colname = localColl.getString(localColl.getColumnIndexOrThrow(cn)) == null ? "" : localColl.getString(localColl.getColumnIndexOrThrow(cn));
                            request.put(cn, colname);
                        }
                        pcl.clear();
                        if (local1 != null) {
                            if (local1.getCount() > 0) {
                                for (int j = 0; j < local1.getCount(); j++) {
                                    local1.moveToPosition(j);
                                    item = new LinkedHashMap<>();
                                    String value;
                                    for (String cn1 : local1.getColumnNames()) {
                                        value = "";
                                        // Quantity columns go through the shared decimal
                                        // formatter, and a NULL quantity is sent as "0.0"; every
                                        // other detail column is sent as raw text, with NULL sent
                                        // as an empty string.
                                        switch (cn1) {
                                            case "Qty":
                                            case "EQty":
                                            case "DQty":
                                            case "EDQty":
                                            case "ConvQty":
                                            case "DConvQty":
                                            case "AConvQty":
                                            case "ADConvQty":
                                                value = (local1.getString(local1.getColumnIndexOrThrow(cn1)) == null) ? "0.0" : MRApplication.decimal.format(local1.getDouble(local1.getColumnIndexOrThrow(cn1)));
                                                break;
                                            default:
                                                value = (local1.getString(local1.getColumnIndexOrThrow(cn1)) == null) ? "" : local1.getString(local1.getColumnIndexOrThrow(cn1));
                                                break;
                                        }
                                        item.put(cn1, value);
                                    }
                                    pcl.add(item);
                                }
                            }
                            local1.close();
                        }
                        // The detail rows travel as one JSON array string under "details" rather
                        // than as nested request fields.
                        request.put("details", new com.google.gson.Gson().toJson(pcl));
                        // execute() performs the call synchronously on this worker thread; an
                        // IOException from it is caught below and yields false.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (null != response && response.isSuccessful()) {
                            APIResponse orderResponse = response.body();
                            if (null != orderResponse && orderResponse.d.isSuccess()) {
                                // Marks as uploaded the row whose id the server sends back in
                                // d.ID, setting Status=1 so later uploads skip it.
                                MRApplication.db.execSQL("UPDATE StockTransferMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(orderResponse.d.ID)});
                                return true;
                            }
                        }
                    }
                }
                localColl.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localColl != null)
                localColl.close();
        }
        return false;
    }

    /**
     * Shows a progress dialog, runs the blocking upload on the executor, then posts the result
     * back to the main thread, where views may be touched.
     */
    public void sendStockTransferx(final int sId) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean status = doSendStockTransferx(sId);
            mainHandler.post(() -> onSendStockTransferxPostExecute(status, sId));
        });
    }

    /**
     * The cart is cleared and the details screen opens in either case; hideProgressDialog runs
     * after resetScreen has already called finish().
     */
    private void onSendStockTransferxPostExecute(boolean status, int sId) {
        resetScreen(sId);
        hideProgressDialog();
    }


    /**
     * Clears only the current company's cart rows, then hands the saved master id to
     * StockTransferDetailsActivity with REQUEST "STOCKUNLOAD" and closes this screen, so back does
     * not return to a stale entry.
     */
    private void resetScreen(final int sId) {
        db.delete("STItemDetailsCart", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
        Intent intent = new Intent(StockUnloadActivity.this, StockTransferDetailsActivity.class);
        intent.putExtra("REQUEST", "STOCKUNLOAD");
        intent.putExtra("ID", sId);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the cart as one transfer. The button stays disabled from here on and is re-enabled
     * only when the cart is empty, because a successful save always ends in resetScreen, which
     * finishes the activity. hasItemsInCart must run first, since it loads the cartCursor read
     * below.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()) {
            ContentValues values = new ContentValues();
            ContentValues values1 = new ContentValues();
            // Stored as "yyyy-MM-dd HH:mm:ss" from the time held in cal, e.g. a screen opened at
            // 9:05 saves "…09:05:00" even if the save happens later.
            String newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            values.put("VchID", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("Godown", toGodown);
            values.put("Status", 0);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("VoucherDate", newDate);
            values.put("Lattitude", 0);
            values.put("Longitude", 0);
            values.put("accuracy", 0);
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            // Counts the rows in the cart snapshot, one row per item.
            values.put("ItemCount", cartCursor.getCount());
            values.put("fromGodown", dbUtils.getGodown());
            values.put("Prefix", prefix);
            values.put("Suffix", suffix);
            values.put("VoucherNumber", voucherNumer);
            values.put("TransferType", "UNLOAD");
            values.put("TripId", dbUtils.getActiveTripId());
            values.put("VisitId", dbUtils.getVisitId());
            values.put("FinId", dbUtils.getFinId());
            values.put("CreatedTime", dbUtils.getDatabaseNow());
            values.put("UpdatedTime", dbUtils.getDatabaseNow());
            values.put("isReplace", "No");
            values.put("RPMID", 0);
            values.put("LID", 0);
            values.put("LNAME", "");
            values.put("CancelStatus", "No");
            // The new row id becomes the MID of every detail row and the id passed on to the
            // upload and details screens.
            long sId = db.insert("StockTransferMaster", null, values);
            // Column indexes follow the cart query: 1 ItemID, 2 ItemName, 4 EQty, 5 Unit, 6 Qty, 8
            // EDQty, 9 DQty, 15 MUNOD, 16 ALTUNOD, 17 DUnit, 18 ConvQty, 19 DConvQty, 20-21 the
            // quantity strings, 22 AConvQty, 23 ADConvQty.
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                // values1 is reused for every row, but each key is put again on every pass, so no
                // value carries over from the previous item.
                values1.put("MID", sId);
                values1.put("VchId", vchID1);
                values1.put("ItemID", cartCursor.getInt(1));
                values1.put("ItemName", cartCursor.getString(2));
                values1.put("Qty", cartCursor.getDouble(6));
                values1.put("Unit", cartCursor.getString(5));
                values1.put("CompanyId", dbUtils.getCompanyId());
                values1.put("EQty", cartCursor.getDouble(4));
                values1.put("EDQty", cartCursor.getDouble(8));
                values1.put("DQty", cartCursor.getDouble(9));
                values1.put("DUnit", cartCursor.getString(17).trim());
                values1.put("ConvQty", cartCursor.getDouble(18));
                values1.put("DConvQty", cartCursor.getDouble(19));
                values1.put("QtyString", cartCursor.getString(20));
                values1.put("DQtyString", cartCursor.getString(21));
                values1.put("AConvQty", cartCursor.getDouble(22));
                values1.put("ADConvQty", cartCursor.getDouble(23));
                db.insert("StockTransferDetails", null, values1);

                // Adds ConvQty to STOUT and subtracts it from CLQty, and subtracts DConvQty from
                // DQty and RPDQty, each rounded to MUNOD digits; the A-prefixed columns do the
                // same with AConvQty and ADConvQty rounded to ALTUNOD digits. Example: CLQty 20,
                // ConvQty 5, MUNOD 3 gives CLQty 15 and raises STOUT by 5. The amounts are put
                // into the SQL text, while the item, company and godown are bound as arguments.
                String updateItem = "UPDATE ItemMasterStock SET " +
                        "STOUT=ROUND(STOUT+" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," +
                        "DQty=ROUND(DQty-(" + cartCursor.getDouble(19) + ")," + cartCursor.getInt(15) + ")," +
                        "RPDQty=ROUND(RPDQty-(" + cartCursor.getDouble(19) + ")," + cartCursor.getInt(15) + ")," +
                        "CLQty=ROUND(CLQty-(" + cartCursor.getDouble(18) + ")," + cartCursor.getInt(15) + ")," +

                        "ASTOUT=ROUND(ASTOUT+" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ")," +
                        "ADQty=ROUND(ADQty-(" + cartCursor.getDouble(23) + ")," + cartCursor.getInt(16) + ")," +
                        "ARPDQty=ROUND(ARPDQty-(" + cartCursor.getDouble(23) + ")," + cartCursor.getInt(16) + ")," +
                        "ACLQty=ROUND(ACLQty-(" + cartCursor.getDouble(22) + ")," + cartCursor.getInt(16) + ")" +

                        "  WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ";
                db.execSQL(updateItem, new String[]{cartCursor.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
            }
            // Advances the STOCKTRANSFER counter for this company, godown and financial year, so
            // the next entry's setVoucherDetails shows the following number.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId())});
            Utils.showToast("Stock Transfer Saved", Toast.LENGTH_LONG);
            // With the sync alert on, the user is asked whether to upload now; otherwise the
            // screen goes straight to the details screen without uploading.
            if (dbUtils.isSyncAlert()) {
                sendToServerRequest((int) sId);
            } else {
                resetScreen((int) sId);
            }
        } else {
            Utils.showToast("Select Item for Transfer", Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
        }
    }


    /**
     * Empties the cart for all companies, shows today's date as dd-MM-yyyy, and builds the voucher
     * number and target location.
     */
    private void setSTDetailsEntry() {
        clearItemCartDetails();
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        toGodown = "";
        setVoucherDetails();
    }

    /**
     * Builds the voucher number from the STOCKTRANSFER row of VoucherTypeMaster. With no matching
     * row the defaults apply: counter 1, width 4, no prefix or suffix, giving "0001".
     */
    private void setVoucherDetails() {
        vchID1 = 1;
        int width = 4;
        String vType = "", vPrefix = "", vSuffix = "";
        Cursor cursor = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    vType = cursor.getString(0).trim();
                    // The query already filters on this type, so every row passes, and if several
                    // rows match, the last one read wins.
                    if (vType.equals("STOCKTRANSFER")) {
                        vPrefix = cursor.getString(1);
                        vSuffix = cursor.getString(2);
                        vchID1 = cursor.getInt(3);
                        width = cursor.getInt(4);
                    }
                }
            }
            cursor.close();
        }
        prefix = vPrefix;
        suffix = vSuffix;
        // A positive width pads with zeros: prefix "ST/", counter 7, width 4 gives voucherNumer
        // "0007" and voucherNO1 "ST/0007". A width of 0 or less prints the bare counter, "7".
        voucherNumer = String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1);
        voucherNO1 = vPrefix + String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1) + vSuffix;
        tvVoucherNo.setText("# : " + voucherNO1);
        // Fixes the target location to "Main Location" and disables the godown button, so the
        // empty-godown check in onClick passes and the picker cannot be opened from this button
        // while it stays disabled.
        toGodown = "Main Location";
        btnGodown.setText(toGodown);
        btnGodown.setEnabled(false);
    }

    private void invoiceItemList() {
        // LEFT JOINs keep every cart row even without a matching item or stock record, and ifnull
        // supplies defaults such as 0 quantities and 3 rounding digits. The stock join is limited
        // to the current godown. hasItemsInCart and invoiceItemListBackup run the same select, and
        // saveStockTransfer reads it by index, so any change to the column order must be made in
        // all of them.
        itemCursor = db.rawQuery("SELECT ic.ItemID as _id," +
                        "ic.ItemID as ItemID," +
                        "im.ItemName," +
                        "im.Unit," +
                        "ifnull(EQty,0) EQty," +
                        "ifnull(ic.Unit,im.Unit) Unit," +
                        "ifnull(Qty,0) Qty," +
                        "ifnull(ism.CLQty,0) CLQty1," +
                        "ifnull(ic.EDQty,0) as EDQty," +
                        "ifnull(ic.DQty,0) as DQty," +
                        "im.UnitType," +
                        "im.FirstUnit," +
                        "im.SecondUnit," +
                        "im.Conversion," +
                        "im.Denom," +
                        "ifnull(im.MUNOD,3) as MUNOD," +
                        "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                        "ifnull(ic.DUnit,im.Unit) DUnit," +
                        "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                        "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                        "ifnull(ic.QtyString,'') as QtyString," +
                        "ifnull(ic.DQtyString,'') as DQtyString," +
                        "ifnull(ic.AConvQty,0) as AConvQty," +
                        "ifnull(ic.ADConvQty,0) as ADConvQty," +
                        "ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                        "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? "
                , new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        // The adapter is created and attached only on the first load; later loads swap its cursor
        // instead of rebuilding the list.
        if (null == adapter) {
            adapter = new STItemListRecycleAdapter(StockUnloadActivity.this, itemCursor, "STOCKTRANSFER");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            // The cursor swap is posted to the RecyclerView so it runs on the UI queue after any
            // pending layout pass, not in the middle of one.
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(itemCursor);
                    lvItems.invalidate();
                }
            });
        }

        // The count shows the number of cart rows, and 0 when the query gives no cursor or no
        // rows.
        if (itemCursor != null && itemCursor.getCount() > 0) {
            tvItemCount.setText("Item Count : " + itemCursor.getCount());
        } else
            tvItemCount.setText("Item Count : 0");
    }

    /**
     * Lighter refresh used after a quantity change: it requeries the cart and hands the cursor to
     * the adapter through changeCursorOnly. It does not update the item count, and it does nothing
     * to the list if no adapter exists yet.
     */
    private void invoiceItemListBackup() {
        itemCursor = db.rawQuery("SELECT ic.ItemID as _id," +
                        "ic.ItemID as ItemID," +
                        "im.ItemName," +
                        "im.Unit," +
                        "ifnull(EQty,0) EQty," +
                        "ifnull(ic.Unit,im.Unit) Unit," +
                        "ifnull(Qty,0) Qty," +
                        "ifnull(ism.CLQty,0) CLQty1," +
                        "ifnull(ic.EDQty,0) as EDQty," +
                        "ifnull(ic.DQty,0) as DQty," +
                        "im.UnitType," +
                        "im.FirstUnit," +
                        "im.SecondUnit," +
                        "im.Conversion," +
                        "im.Denom," +
                        "ifnull(im.MUNOD,3) as MUNOD," +
                        "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                        "ifnull(ic.DUnit,im.Unit) DUnit," +
                        "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                        "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                        "ifnull(ic.QtyString,'') as QtyString," +
                        "ifnull(ic.DQtyString,'') as DQtyString," +
                        "ifnull(ic.AConvQty,0) as AConvQty," +
                        "ifnull(ic.ADConvQty,0) as ADConvQty," +
                        "ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                        "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? "
                , new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        if (adapter != null) {
            adapter.changeCursorOnly(itemCursor);
        }
    }

    /**
     * Fills the cart with everything in stock at the current godown so the whole stock can be
     * unloaded in one go. Callers must reload the list afterwards, as the btnAddAllItem handler
     * does with invoiceItemList.
     */
    private void setUnloadAllItemList() {
        // Removes this company's existing cart rows first, so the filled cart holds exactly one
        // row per stocked item.
        db.execSQL("DELETE FROM STItemDetailsCart WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // Picks items with CLQty above zero in the current godown, rounded to the item's MUNOD and
        // ALTUNOD digits after a tiny upward nudge. RPDQty and ARPDQty are selected as literal 0.
        // ItemMaster is joined only where UpdateStatus=0.
        Cursor locColl = db.rawQuery("Select ItemID,round(CLQty+0.00000000000009,im.MUNOD) as CLQty,ims.Unit,0 as RPDQty,round(ACLQty+0.00000000000009,im.ALTUNOD) as ACLQty,AUnit,0 as ARPDQty from ItemMasterStock ims LEFT JOIN ItemMaster im on ims.itemID=im.ID and ims.companyId=im.companyId AND im.UpdateStatus=0 Where ims.CompanyId =? and (CLQTy>0) AND ims.godown=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        if (locColl != null) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < locColl.getCount(); i++) {
                locColl.moveToPosition(i);
                contentValues.clear();
                contentValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                contentValues.put("ItemId", locColl.getInt(0));
                contentValues.put("Unit", locColl.getString(2));
                contentValues.put("DUnit", locColl.getString(2));
                // The whole closing stock becomes the unload quantity: EQty, Qty, PrimQty and
                // ConvQty all take CLQty, and AConvQty takes ACLQty.
                if (locColl.getDouble(1) > 0 || locColl.getDouble(1) > 0) {
                    contentValues.put("EQty", locColl.getDouble(1));
                    contentValues.put("Qty", locColl.getDouble(1));
                    contentValues.put("PrimQty", locColl.getDouble(1));
                    contentValues.put("ConvQty", locColl.getDouble(1));
                    contentValues.put("AConvQty", locColl.getDouble(4));
                    // Builds the display text from the double and the unit, e.g. CLQty 12.5, Unit
                    // "Box", ACLQty 150, AUnit "Pcs" gives "12.5Box=150.0Pcs". The "=…" part is
                    // dropped when AUnit is blank or "Not Applicable", or when ACLQty is 0.
                    contentValues.put("QtyString", locColl.getDouble(1) + locColl.getString(2) + ((locColl.getString(5).trim().length() > 0 && !locColl.getString(5).trim().equals("Not Applicable") && locColl.getDouble(4) > 0) ? ("=" + locColl.getDouble(4) + locColl.getString(5).trim()) : ""));
                } else {
                    contentValues.put("EQty", 0);
                    contentValues.put("Qty", 0);
                    contentValues.put("PrimQty", 0);
                    contentValues.put("ConvQty", 0);
                    contentValues.put("AConvQty", 0);
                    contentValues.put("QtyString", "");
                }
                // Column 3 is the literal 0 from the query, so this test fails and all the
                // D-prefixed fields are stored as 0 with an empty DQtyString.
                if (locColl.getDouble(3) > 0) {
                    contentValues.put("EDQty", locColl.getDouble(3));
                    contentValues.put("DQty", locColl.getDouble(3));
                    contentValues.put("DConvQty", locColl.getDouble(3));
                    contentValues.put("ADConvQty", locColl.getDouble(6));
                    contentValues.put("DQtyString", locColl.getDouble(3) + locColl.getString(2) + ((locColl.getString(5).trim().length() > 0 && !locColl.getString(5).trim().equals("Not Applicable") && locColl.getDouble(6) > 0) ? ("=" + locColl.getDouble(6) + locColl.getString(5).trim()) : ""));
                } else {
                    contentValues.put("EDQty", 0);
                    contentValues.put("DQty", 0);
                    contentValues.put("DConvQty", 0);
                    contentValues.put("ADConvQty", 0);
                    contentValues.put("DQtyString", "");
                }
                db.insert("STItemDetailsCart", null, contentValues);
            }
            locColl.close();
            // Hides the add-all button after one fill; a second fill would rebuild the cart and
            // wipe any quantities already edited.
            btnAddAllItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            // Disabled at once so a double tap cannot start two saves; each early exit turns it
            // back on.
            btnSave.setEnabled(false);
            if (toGodown.trim().length() <= 0) {
                Utils.showToast("Please Select Godown", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            }
            saveStockTransfer();
        } else if (v == btnGodown) {
            Intent intent = new Intent(this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "ROUTE");
            activityResultforGodown.launch(intent);
        } else if (v == btnAddItemList) {
            // Started without a result callback; items added there reach the list because onResume
            // reloads the cart.
            Intent intent = new Intent(this, AddSTItemListActivity.class);
            intent.putExtra("REQUEST", "STOCKUNLOAD");
            startActivity(intent);
        } else if (v == btnAddAllItem) {
            // The cart table is filled first and the list is reloaded afterwards, so the new rows
            // and count show up.
            setUnloadAllItemList();
            invoiceItemList();
        }

    }

    /**
     * Registered as a field initializer because the result API needs registration before the
     * activity is started. A RESULT_OK reply whose FILTER is "ROUTE" sets the NAME extra as the
     * target location.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data.getStringExtra("FILTER").equals("ROUTE")) {
                    toGodown = data.getStringExtra("NAME");
                    btnGodown.setText(toGodown);
                }
            }
        }
    });

    /**
     * Closes the previous snapshot and keeps the new cursor open on purpose, since
     * saveStockTransfer reads it right after this returns; onDestroy closes it.
     */
    private boolean hasItemsInCart() {
        if (cartCursor != null)
            cartCursor.close();
        cartCursor = db.rawQuery("SELECT ic.ItemID as _id," +
                        "ic.ItemID as ItemID," +
                        "im.ItemName," +
                        "im.Unit," +
                        "ifnull(EQty,0) EQty," +
                        "ifnull(ic.Unit,im.Unit) Unit," +
                        "ifnull(Qty,0) Qty," +
                        "ifnull(ism.CLQty,0) CLQty1," +
                        "ifnull(ic.EDQty,0) as EDQty," +
                        "ifnull(ic.DQty,0) as DQty," +
                        "im.UnitType," +
                        "im.FirstUnit," +
                        "im.SecondUnit," +
                        "im.Conversion," +
                        "im.Denom," +
                        "ifnull(im.MUNOD,3) as MUNOD," +
                        "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                        "ifnull(ic.DUnit,im.Unit) DUnit," +
                        "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                        "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                        "ifnull(ic.QtyString,'') as QtyString," +
                        "ifnull(ic.DQtyString,'') as DQtyString," +
                        "ifnull(ic.AConvQty,0) as AConvQty," +
                        "ifnull(ic.ADConvQty,0) as ADConvQty," +
                        "ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                        "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? "
                , new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        // False when the query gives no cursor or no rows, which makes the save show "Select Item
        // for Transfer".
        return cartCursor != null && cartCursor.getCount() > 0;
    }

    @Override
    public void onRemoveItem(final int itemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Remove Item From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(itemId)});
                invoiceItemList();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onUpdateItem() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, which is how items added or edited in other
        // screens show up here, and also builds the list on first start.
        invoiceItemList();
    }
}
