/*
 * Records a damage stock transfer out of the current godown. Items are gathered in the
 * STItemDetailsCart table and shown in a RecyclerView. Saving writes one StockTransferMaster row
 * and its StockTransferDetails rows, and moves each quantity in ItemMasterStock from closing stock
 * into damage stock. onCreate chooses new or edit mode from the UPDATESTATUS extra: new mode
 * numbers the voucher from VoucherTypeMaster, while edit mode loads the saved master and copies
 * its details into the cart. onResume rebuilds the list from the cart, so items added on other
 * screens appear on return; after saving, an optional background upload runs, then the cart is
 * cleared and the screen closes.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class StockDamageTransferActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {
    /**
     * Set once in onCreate. Its time is shown as the date and saved as VoucherDate for new
     * entries, so the stored time is when the screen opened, not when Save was tapped.
     */
    private Calendar cal;
    /**
     * Original VoucherDate of the entry being edited; saveUpdateStockTransfer writes it back
     * unchanged.
     */
    private String vdate;
    private TextView tvVoucherNo, tvDate, btnGodown;
    private View btnSave, btnAddItemList;
    private TextView tvItemCount;
    private RecyclerView lvItems;
    /**
     * Result of the latest list query, replaced on each refresh. Its row count decides whether
     * back asks for confirmation.
     */
    private Cursor itemCursor;

    /**
     * cartCursor holds the unfiltered cart rows from hasItemsInCart. The save methods read its
     * columns by index, so its SELECT order must stay matched to them.
     */
    private Cursor cartCursor, cTotal;
    /**
     * Destination godown written to the master's Godown column; onClick refuses to save while it
     * is blank.
     */
    private String toGodown;
    private ApplicationPermissions permissions;
    private EditText etNarration;
    private View NarrationView, btnScanItem;
    /**
     * Full voucher number shown on screen: prefix, then the padded counter, then the suffix.
     */
    private String voucherNO1;
    /**
     * Counter stored as VchID/VchId. New entries take it from VoucherTypeMaster.CNo, falling back
     * to 1.
     */
    private int vchID1;

    /**
     * voucherNumer holds the padded counter alone, without prefix or suffix.
     */
    private String prefix = "", suffix = "", voucherNumer = "";
    /**
     * StockTransferMaster _id of the entry being edited; 0 in new mode.
     */
    private int UPID = 0;
    /**
     * 0 creates a new entry and 1 edits entry UPID; read once from the launching intent in
     * onCreate.
     */
    private int UPDATESTATUS = 0;
    /**
     * Edit mode replaces this with the stored value; an UNLOAD entry locks the godown picker.
     */
    private String TransferType = "DAMAGETRANSFER";
    private STItemListRecycleAdapter adapter;


    /**
     * Confirms before leaving only when the list shows at least one row, otherwise finishes at
     * once. The cart table is left as is; it is emptied the next time this screen sets up an
     * entry.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(StockDamageTransferActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                finish();
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        });

                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                finish();
            }

        }
    };

    /**
     * Deletes cart rows for every company, unlike resetScreen, which deletes only the current
     * company's rows.
     */
    private void clearItemCartDetails() {
        db.delete("STItemDetailsCart", null, null);
    }

    /**
     * Uploads one saved master row with its details and returns true only when the server reports
     * success. It blocks on a synchronous Retrofit execute(), so it must run off the main thread.
     * The filter on Status=0 plus company, user and _id means an entry that is already posted, or
     * belongs to another user, yields no row and false.
     */
    private boolean doSendStockTransferx(int ID) {
        Cursor c = null;
        try {
            c = MRApplication.db.rawQuery("SELECT _id as AndroidId," +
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
                    "TripId,VisitId," +
                    "TransferType,ifnull(isReplace,'No') as isReplace," +
                    "ifnull(RPMID,0) as RPMID," +
                    "ifnull(LID,0) as LID," +
                    "ifnull(LNAME,'') as LNAME,ifnull(CancelStatus,'No') as CancelStatus " +
                    "FROM StockTransferMaster WHERE Status=0 and CompanyId=? and UserId=? and _id =? Order by _id", new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});

            if (c != null) {
                if (c.getCount() > 0) {
                    // _id matches at most one row, so this loop runs at most once, and it returns
                    // from inside on success.
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        List<Map<String, String>> list = new ArrayList<>();
                        List<LinkedHashMap<String, String>> itemValueList = new ArrayList<>();

                        APIRequest request = new APIRequest("");
                        request.put("type", "Android_MPOS_StockTransferMasterNew");
                        Cursor cdt = MRApplication.db.rawQuery("SELECT * FROM StockTransferDetails WHERE MID=?", new String[]{c.getString(0)});

                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());
                        // Each master column is sent under its SQL alias (AndroidId, ToGodown,
                        // OrderStatus and so on), with null sent as an empty string.
                        for (String headerRowName : c.getColumnNames()) {
                            request.put(headerRowName, c.getString(c.getColumnIndexOrThrow(headerRowName)) == null ? "" : c.getString(c.getColumnIndexOrThrow(headerRowName)));
                        }

                        list.clear();

                        if (cdt != null) {
                            if (cdt.getCount() > 0) {
                                for (int k = 0; k < cdt.getCount(); k++) {
                                    cdt.moveToPosition(k);
                                    LinkedHashMap<String, String> lineArray = new LinkedHashMap<>();

                                    for (String lineRowName : cdt.getColumnNames()) {
                                        // Quantity columns are formatted through
                                        // MRApplication.decimal, with null sent as "0.0". Every
                                        // other column is sent as text, with null sent as an empty
                                        // string.
                                        switch (lineRowName) {
                                            case "Qty":
                                            case "EQty":
                                            case "DQty":
                                            case "EDQty":
                                            case "ConvQty":
                                            case "DConvQty":
                                            case "AConvQty":
                                            case "ADConvQty":
                                                lineArray.put(lineRowName, cdt.getString(cdt.getColumnIndexOrThrow(lineRowName)) == null ? "0.0" : MRApplication.decimal.format(cdt.getDouble(cdt.getColumnIndexOrThrow(lineRowName))));
                                                break;
                                            default:
                                                lineArray.put(lineRowName, cdt.getString(cdt.getColumnIndexOrThrow(lineRowName)) == null ? "" : cdt.getString(cdt.getColumnIndexOrThrow(lineRowName)));
                                                break;
                                        }
                                    }
                                    itemValueList.add(lineArray);
                                }
                            }
                            cdt.close();
                        }
                        // All detail rows travel as one JSON array string in the details field;
                        // LinkedHashMap keeps each row's keys in column order.
                        request.put("details", new com.google.gson.Gson().toJson(itemValueList));
                        Response<APIResponse> apiResponse = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();
                        if (apiResponse != null) {
                            if (apiResponse.isSuccessful()) {
                                APIResponse b = apiResponse.body();
                                if (b != null) {
                                    if (b.d.isSuccess()) {
                                        // Marks the row posted using the ID from the response
                                        // body, not the ID argument. Status 1 keeps the row out of
                                        // this method's query from then on.
                                        MRApplication.db.execSQL("UPDATE StockTransferMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(b.d.ID)});
                                        c.close();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                c.close();
            }

        } catch (IOException e) {
            if (c != null) c.close();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads the current company's cart rows, joined to ItemMaster and to the source godown's
     * ItemMasterStock. Unlike the list query, it applies no stock filter and no edit-mode
     * add-back, so save writes every cart row. Closing the previous cursor first keeps repeated
     * Save taps from leaving cursors open.
     */
    private boolean hasItemsInCart() {
        if (cartCursor != null) cartCursor.close();
        cartCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty," +
                "ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType," +
                "im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                "ifnull(ic.QtyString,'') as QtyString," +
                "ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.ADConvQty,0) as ADConvQty," +
                "ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID " +
                "and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "WHERE  ic.CompanyID=? ", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        return cartCursor != null && cartCursor.getCount() > 0;
    }

    /**
     * Rebuilds the visible list from the cart. CLQty1 and ACLQty1 show stock in the source godown.
     * In edit mode the entry's own saved DConvQty and ADConvQty are added back, because saving
     * already took them out of closing stock. Example: CLQty 3 with a saved DConvQty of 2 shows 5
     * available.
     */
    private void invoiceItemList() {
        String whereClose = "";
        // Unless negative-stock transfers are allowed, rows with no positive main or alternate
        // stock are hidden from the list, though they stay in the cart.
        if (!(dbUtils.isTransferNegStk())) {
            whereClose = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        }
        String UQUERY = " ", CLQty = "ifnull(ism.CLQty,0)", ACLQty = "ifnull(ism.ACLQty,0)";

        if (UPDATESTATUS == 1) {
            // UPID is an int from the intent and is concatenated straight into the join; the join
            // matches saved detail lines by item for this master only.
            UQUERY = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + UPID + " ";
            CLQty = "ifnull(ism.CLQty,0)+ifnull(std.DConvQty,0)";
            ACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.ADConvQty,0)";
        }

        itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty," +
                CLQty + " CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType," +
                "im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                "ifnull(ic.QtyString,'') as QtyString," +
                "ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.ADConvQty,0) as ADConvQty," +
                ACLQty + " as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID " +
                "and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                "AND godown=? COLLATE NOCASE " + UQUERY + "WHERE  ic.CompanyID=? " + whereClose + " ", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        // The first call creates and attaches the adapter. Later calls swap the cursor through the
        // view's message queue, so the swap runs after any pending layout.
        if (adapter == null) {
            adapter = new STItemListRecycleAdapter(this, itemCursor, "STOCKTRANSFER");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);

        } else {
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(itemCursor);
                    lvItems.invalidate();
                }
            });
        }
        // The label counts rows after the stock filter, not all cart rows.
        if (itemCursor != null && itemCursor.getCount() > 0)
            tvItemCount.setText("Item Count : " + itemCursor.getCount());
        else
            tvItemCount.setText("Item Count : 0");
    }

    /**
     * Variant used after an inline quantity edit. In edit mode it adds back the saved DConvQty
     * and ADConvQty, as invoiceItemList does. It only swaps the adapter cursor and leaves the item
     * count label unchanged.
     */
    private void invoiceItemListBackup() {
        String whereClose = "";
        if (!(dbUtils.isTransferNegStk())) {
            whereClose = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        }
        String UQUERY = " ", CLQty = "ifnull(ism.CLQty,0)", ACLQty = "ifnull(ism.ACLQty,0)";

        if (UPDATESTATUS == 1) {
            UQUERY = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + UPID + " ";
            CLQty = "ifnull(ism.CLQty,0)+ifnull(std.DConvQty,0)";
            ACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.ADConvQty,0)";
        }

        itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty," +
                CLQty + " CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType," +
                "im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                "ifnull(ic.QtyString,'') as QtyString," +
                "ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.ADConvQty,0) as ADConvQty," +
                ACLQty + " as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID " +
                "and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " + UQUERY + "WHERE  ic.CompanyID=? " + whereClose + " ", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});

        // If no adapter exists yet, nothing is shown; the new cursor waits in itemCursor for
        // invoiceItemList.
        if (adapter != null) {
            adapter.changeCursorOnly(itemCursor);

        }
    }

    /**
     * Runs on the main thread after the upload. sent_status is not read, so the cart is cleared
     * and the screen closes either way, and an entry that failed to upload stays at Status 0.
     */
    private void onSendStockTransferxPostExecute(boolean sent_status, int ID) {

        resetScreen(ID);
        this.hideProgressDialog();
    }


    /**
     * Clears only the current company's cart rows. A new entry then opens
     * StockTransferDetailsActivity for the saved master ID; an edit just finishes and returns to
     * its caller.
     */
    private void resetScreen(int ID) {
        db.delete("STItemDetailsCart", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
        if (UPDATESTATUS == 0) {
            Intent intent = new Intent(StockDamageTransferActivity.this, StockTransferDetailsActivity.class);
            intent.putExtra("REQUEST", "STOCKTRANSFER");
            intent.putExtra("ID", ID);
            startActivity(intent);
        }
        finish();

    }

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity reaches STARTED. Only a result tagged FILTER=ROUTE sets the destination godown and
     * its label.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent.getStringExtra("FILTER").equals("ROUTE")) {
                            toGodown = intent.getStringExtra("NAME");
                            btnGodown.setText(toGodown);
                        }
                    }
                }
            });

    /**
     * Creates a new entry. It inserts the master, then adds one detail row per cart row, moves
     * each quantity from closing to damage stock, and advances the voucher counter. On success
     * Save stays disabled because the screen is about to close; it is re-enabled only when the
     * cart is empty.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()) {
            ContentValues values = new ContentValues();
            ContentValues contentValues = new ContentValues();
            // Formats cal, which was fixed in onCreate, so VoucherDate records when the screen
            // opened.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            values.put("VchID", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("Godown", toGodown);
            values.put("Status", 0);//0-new entry,1-entry Posted
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("VoucherDate", currentDate);
            values.put("Lattitude", 0);
            values.put("Longitude", 0);
            values.put("accuracy", 0);
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("ItemCount", cartCursor.getCount());
            values.put("fromGodown", dbUtils.getGodown());
            values.put("Prefix", prefix);
            values.put("Suffix", suffix);
            values.put("VoucherNumber", voucherNumer);
            values.put("TransferType", "DAMAGETRANSFER");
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
            // stid is the new master _id; every detail row points to it through MID.
            long stid = db.insert("StockTransferMaster", null, values);
            // Cart columns by index: 1 ItemID, 2 ItemName, 3 ItemMaster Unit, 4 EQty, 5 Unit, 6
            // Qty, 15 MUNOD, 16 ALTUNOD, 18 ConvQty, 20 QtyString, 22 AConvQty. The cart's entered
            // quantities go into the damage columns (EDQty, DQty, DConvQty, DQtyString,
            // ADConvQty), and the plain quantity columns are written as zero.
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                // contentValues is reused without clear(), but every key is set again on each row,
                // so no value carries over from the previous row.
                contentValues.put("MID", stid);
                contentValues.put("VchId", vchID1);
                contentValues.put("ItemID", cartCursor.getInt(1));
                contentValues.put("ItemName", cartCursor.getString(2));

                contentValues.put("Qty", 0.00);
                contentValues.put("Unit", cartCursor.getString(5));
                contentValues.put("CompanyId", dbUtils.getCompanyId());

                contentValues.put("EQty", 0.00);
                contentValues.put("EDQty", cartCursor.getDouble(4));
                contentValues.put("DQty", cartCursor.getDouble(6));
                contentValues.put("DUnit", cartCursor.getString(3).trim());
                contentValues.put("ConvQty", 0.00);
                contentValues.put("DConvQty", cartCursor.getDouble(18));
                contentValues.put("QtyString", "");
                contentValues.put("DQtyString", cartCursor.getString(20));
                contentValues.put("AConvQty", 0.00);
                contentValues.put("ADConvQty", cartCursor.getDouble(22));
                db.insert("StockTransferDetails", null, contentValues);
                // Moves the converted quantity from CLQty to DQty, rounded to MUNOD decimal places
                // (3 when unset); the alternate-unit pair ACLQty/ADQty uses ALTUNOD. Example:
                // CLQty 10, DQty 0, ConvQty 2.5, MUNOD 3 gives CLQty 7.5 and DQty 2.5. The doubles
                // are concatenated into the SQL as Java number text.
                db.execSQL("UPDATE ItemMasterStock " +
                        "SET DQty=ROUND(DQty+" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," +
                        "CLQty=ROUND(CLQty-" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," +
                        "ADQty=ROUND(ADQty+" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ")," +
                        "ACLQty=ROUND(ACLQty-" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ") " +
                        " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cartCursor.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
            }
            // Advances the STOCKTRANSFER counter for this godown and financial year;
            // setVoucherDetails reads the same row for the next number.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId())});
            Utils.showToast("Stock Damage Transfer Saved", 1);
            // With sync alert on, the user chooses whether to upload now; both answers end in
            // resetScreen.
            if (dbUtils.isSyncAlert())
                sendToServerRequest((int) stid);
            else
                resetScreen((int) stid);
        } else {
            Utils.showToast("Select Item for Transfer", 1);
            btnSave.setEnabled(true);

        }
    }

    /**
     * Edits entry UPID in place. It rewrites the master, keeping vdate and leaving CreatedTime
     * untouched. It then undoes the stock moves of the previously saved details, replaces those
     * details with the cart rows, and applies the new moves. The voucher counter is not advanced,
     * since the number already exists.
     */
    private void saveUpdateStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()) {
            ContentValues values = new ContentValues();
            ContentValues contentValues = new ContentValues();
            values.put("VchID", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("Godown", toGodown);
            values.put("Status", 0);//0-new entry,1-entry Posted
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("VoucherDate", vdate);
            values.put("Lattitude", 0);
            values.put("Longitude", 0);
            values.put("accuracy", 0);
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("ItemCount", cartCursor.getCount());
            values.put("fromGodown", dbUtils.getGodown());
            values.put("Prefix", prefix);
            values.put("Suffix", suffix);
            values.put("VoucherNumber", voucherNumer);
            values.put("TransferType", "DAMAGETRANSFER");
            values.put("TripId", dbUtils.getActiveTripId());
            values.put("VisitId", dbUtils.getVisitId());
            values.put("FinId", dbUtils.getFinId());
            values.put("UpdatedTime", dbUtils.getDatabaseNow());
            db.update("StockTransferMaster", values, "_id=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
            // Must run before the delete below: these old quantities are what the stock revert
            // needs. ItemMaster supplies the rounding places, with 3 as the default.
            Cursor tmp = db.rawQuery("SELECT ItemID,ifnull(ConvQty,Qty) as ConvQty,ifnull(DConvQty,DQty) as DConvQty,ifnull(AConvQty,0) as AConvQty,ifnull(ADConvQty,0) as ADConvQty,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD FROM StockTransferDetails sd LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId WHERE MID=?", new String[]{String.valueOf(UPID)});
            if (tmp != null) {
                // revert the stock moved by the previously saved details
                for (int i = 0; i < tmp.getCount(); i++) {
                    tmp.moveToPosition(i);
                    // Inverse of the save update: DConvQty (column 2) goes back from DQty to
                    // CLQty, and ADConvQty (column 4) from ADQty to ACLQty. Example: an old
                    // DConvQty of 2.5 turns CLQty 7.5 and DQty 2.5 back into 10 and 0.
                    db.execSQL("UPDATE ItemMasterStock " +
                            "SET DQty=ROUND(DQty-" + tmp.getDouble(2) + "," + tmp.getInt(5) + ")," +
                            "CLQty=ROUND(CLQty+" + tmp.getDouble(2) + "," + tmp.getInt(5) + ")," +
                            "ADQty=ROUND(ADQty-" + tmp.getDouble(4) + "," + tmp.getInt(6) + ")," +
                            "ACLQty=ROUND(ACLQty+" + tmp.getDouble(4) + "," + tmp.getInt(6) + ")" +
                            "WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{String.valueOf(tmp.getInt(0)), dbUtils.getCompanyId(), dbUtils.getGodown()});
                }
                tmp.close();
            }
            // The old details are dropped and rebuilt from the cart, so items removed from the
            // cart vanish and their stock stays restored.
            db.delete("StockTransferDetails", "MID=?", new String[]{String.valueOf(UPID)});
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                // Same column mapping as saveStockTransfer, with MID fixed to UPID instead of a
                // new insert ID.
                contentValues.put("MID", UPID);
                contentValues.put("VchId", vchID1);
                contentValues.put("ItemID", cartCursor.getInt(1));
                contentValues.put("ItemName", cartCursor.getString(2));

                contentValues.put("Qty", 0.00);
                contentValues.put("Unit", cartCursor.getString(5));
                contentValues.put("CompanyId", dbUtils.getCompanyId());

                contentValues.put("EQty", 0.00);
                contentValues.put("EDQty", cartCursor.getDouble(4));
                contentValues.put("DQty", cartCursor.getDouble(6));
                contentValues.put("DUnit", cartCursor.getString(3).trim());
                contentValues.put("ConvQty", 0.00);
                contentValues.put("DConvQty", cartCursor.getDouble(18));
                contentValues.put("QtyString", "");
                contentValues.put("DQtyString", cartCursor.getString(20));
                contentValues.put("AConvQty", 0.00);
                contentValues.put("ADConvQty", cartCursor.getDouble(22));

                db.insert("StockTransferDetails", null, contentValues);
                System.out.println("#### : " + (cartCursor.getDouble(18)));
                db.execSQL("UPDATE ItemMasterStock " +
                        "SET DQty=ROUND(DQty+" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," +
                        "CLQty=ROUND(CLQty-" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," +
                        "ADQty=ROUND(ADQty+" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ")," +
                        "ACLQty=ROUND(ACLQty-" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ") " +
                        " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cartCursor.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
            }
            Utils.showToast("Stock Damage Transfer Updated Succesfully", 1);
            if (dbUtils.isSyncAlert())
                sendToServerRequest(UPID);
            else
                resetScreen(UPID);
        } else {
            Utils.showToast("Select Item for Transfer", 1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Asks whether to upload the saved entry now. No resets at once; Yes starts the background
     * upload, which resets when it finishes. The dialog cannot be cancelled, so one of these two
     * paths always runs.
     */
    private void sendToServerRequest(int sId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Entry?");
        builder.setTitle("Alert");

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        resetScreen(sId);
                    }
                });

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        sendStockTransferx(sId);
                    }
                });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies the saved details of UPID into the cart so the list starts from them. It reverses the
     * save mapping: the damage columns fill the cart's entered-quantity columns (DQty to Qty,
     * EDQty to EQty, DConvQty to ConvQty, DQtyString to QtyString, ADConvQty to AConvQty), the
     * plain columns fill the damage ones, and the stored Qty is kept as PrimQty.
     */
    private void setItemDetails() {
        Cursor c = db.rawQuery("SELECT ItemID,EQty,Unit,Qty,EDQty,DQty," +
                "ifnull(DUnit,'') DUnit,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty," +
                "ifnull(DConvQty,ifnull(DQty,0)) as DConvQty," +
                "ifnull(QtyString,'') as QtyString," +
                "ifnull(DQtyString,'') as DQtyString,ifnull(AConvQty,0) as AConvQty," +
                "ifnull(ADConvQty,0) as ADConvQty " +
                " FROM StockTransferDetails WHERE MID=?", new String[]{String.valueOf(UPID)});
        if (c != null) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                contentValues.clear();

                contentValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                contentValues.put("ItemId", c.getInt(0));
                contentValues.put("EQty", c.getDouble(4));
                contentValues.put("Unit", c.getString(2));
                contentValues.put("Qty", c.getDouble(5));
                contentValues.put("PrimQty", c.getDouble(3));
                contentValues.put("EDQty", c.getDouble(4));
                contentValues.put("DQty", c.getDouble(5));
                contentValues.put("DUnit", c.getString(6));
                contentValues.put("ConvQty", c.getDouble(8));
                contentValues.put("DConvQty", c.getDouble(7));
                contentValues.put("QtyString", c.getString(10));
                contentValues.put("DQtyString", c.getString(9));
                contentValues.put("AConvQty", c.getDouble(12));
                contentValues.put("ADConvQty", c.getDouble(11));

                // Upsert keyed on company and item. An existing cart row is updated, otherwise one
                // is inserted, so several detail lines for one item collapse into a single cart
                // row holding the last line's values.
                Cursor cursor = MRApplication.db.rawQuery("SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(c.getInt(0))});
                if (cursor != null && cursor.getCount() > 0)
                    db.update("STItemDetailsCart", contentValues, "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(c.getInt(0))});
                else
                    db.insert("STItemDetailsCart", null, contentValues);
                if (cursor != null) cursor.close();
            }
            c.close();
        }

    }

    /**
     * New mode: empties the cart and shows today's date. setVoucherDetails then overrides the
     * blank toGodown set here.
     */
    private void setSTDetailsEntry() {
        clearItemCartDetails();

        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        toGodown = "";

        setVoucherDetails();
    }

    /**
     * Edit mode: loads the master header into the fields and the details into the cart. The cart
     * is cleared first so only this entry's items remain. If no row matches UPID, the fields keep
     * their defaults and getDateOf receives an empty string.
     */
    private void setUpdateSTDetailsEntry() {
        clearItemCartDetails();
        Cursor c = db.rawQuery("SELECT VchID," +
                "Voucherno," +
                "VoucherDate," +
                "Godown," +
                "TransferType," +
                "Narration,Prefix,Suffix,VoucherNumber FROM StockTransferMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        String voucherDate = "";
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                voucherDate = c.getString(2);
                vdate = voucherDate;
                vchID1 = c.getInt(0);
                voucherNO1 = c.getString(1).trim();
                toGodown = c.getString(3).trim();
                TransferType = c.getString(4).trim();
                etNarration.setText(c.getString(5).trim());
                prefix = c.getString(6);
                suffix = c.getString(7);
                voucherNumer = c.getString(8);
            }
            c.close();
        }
        tvDate.setText(dbUtils.getDateOf(voucherDate));
        tvVoucherNo.setText(voucherNO1);
        btnGodown.setText(toGodown);
        // UNLOAD entries keep their stored destination; the picker is disabled so it cannot be
        // changed.
        if (TransferType.equals("UNLOAD"))
            btnGodown.setEnabled(false);
        setItemDetails();
    }

    /**
     * Builds the next voucher number from the STOCKTRANSFER row of VoucherTypeMaster for this
     * company, godown and financial year. With no row it falls back to counter 1, width 4, and no
     * prefix or suffix; when several rows match, the last one read wins.
     */
    private void setVoucherDetails() {
        prefix = "";
        suffix = "";
        vchID1 = 1;
        int width = 4;

        Cursor c = db.rawQuery("SELECT VoucherType," +
                "Prefix," +
                "Sufix," +
                "CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId())});


        if (c != null) {
            if (c.getCount() > 0) {
                for (int j = 0; j < c.getCount(); j++) {
                    c.moveToPosition(j);
                    if (c.getString(0).trim().equals("STOCKTRANSFER")) {
                        prefix = c.getString(1);
                        suffix = c.getString(2);
                        vchID1 = c.getInt(3);
                        width = c.getInt(4);
                    }
                }
            }
            c.close();
        }
        // Width pads the counter with zeros: prefix "A", CNo 7, width 4 gives voucherNumer "0007"
        // and voucherNO1 "A0007". A width of 0 or less gives just "7".
        voucherNumer = String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1);
        voucherNO1 = prefix + String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1) + suffix;
        tvVoucherNo.setText("# : " + voucherNO1);
        // New damage transfers go to Main Location, and the picker is disabled so the user cannot
        // pick another godown.
        toGodown = "Main Location";
        btnGodown.setText("Main Location");
        btnGodown.setEnabled(false);
    }

    /**
     * Save disables itself first so a double tap cannot write the entry twice. Each path that
     * leaves the screen open turns it back on.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            btnSave.setEnabled(false);
            if (toGodown.trim().length() <= 0) {
                Utils.showToast("Please Select Godown", 1);
                btnSave.setEnabled(true);
            } else {
                if (UPDATESTATUS == 0) {
                    saveStockTransfer();
                } else {
                    saveUpdateStockTransfer();
                }
            }
        } else if (v == btnGodown) {
            Intent i = new Intent(StockDamageTransferActivity.this, SelectFieldsActivity.class);
            i.putExtra("FILTER", "ROUTE");
            activityResultforGodown.launch(i);
        } else if (v == btnAddItemList) {
            Intent intent = new Intent(StockDamageTransferActivity.this, AddSTItemListActivity.class);
            intent.putExtra("ISUPDATE", UPDATESTATUS == 1 ? true : false);
            intent.putExtra("MASTERID", UPID);
            intent.putExtra("TRANSFERTYPE", TransferType);
            intent.putExtra("REQUEST", "DAMAGETRANSFER");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer);
        getSupportActionBar().setTitle("Stock Damage Transfer");
        // db and dbUtils are taken from MRApplication before any query below runs.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();

        permissions = Utils.getApplicationFeatures();

        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        btnGodown = (TextView) findViewById(R.id.btnGodown);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnSave = findViewById(R.id.btnsave);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);

        if (dbUtils.isNarration()) NarrationView.setVisibility(View.VISIBLE);
        else NarrationView.setVisibility(View.GONE);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        // Mode and UPID must be read before the entry setup, because both setup paths depend on
        // them.
        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("ID", 0);

        if (UPDATESTATUS == 0) {
            setSTDetailsEntry();
        } else {
            setUpdateSTDetailsEntry();
        }

        btnSave.setOnClickListener(this);
        btnGodown.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);

        // Tied to this activity's lifecycle, so the callback is active only while the activity is
        // started.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onUpdateItem() {}

    /**
     * Closes the cursors this screen still holds so they are not left open after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (itemCursor != null) itemCursor.close();
        if (cartCursor != null) cartCursor.close();
        if (cTotal != null) cTotal.close();
    }

    /**
     * Without the AUT feature, or with AUT off for transfers, the list cursor is refreshed in
     * place. Otherwise UpdateSTItemDialogEntryActivity takes the edited row, and onResume
     * refreshes the list afterwards.
     */
    @Override
    public void onItemQtyEnetered(STItemListDataHolder data) {
        if (permissions.AUT == 0 || !dbUtils.isAutInTransfer())
            invoiceItemListBackup();
        else {
            Intent intent = new Intent(StockDamageTransferActivity.this, UpdateSTItemDialogEntryActivity.class);
            intent.putExtra("REQUEST", "DAMAGETRANSFER");
            intent.putExtra("DATA", data);
            startActivity(intent);
        }
    }

    /**
     * Deletes the item's cart row only after confirmation, then rebuilds the list. Saved details
     * change only on the next save. No closes the dialog without changes.
     */
    @Override
    public void onRemoveItem(int itemID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Remove Item From List?");
        builder.setTitle("Alert");

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {

                    }
                });

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(itemID)});
                        invoiceItemList();
                    }
                });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the list each time the screen comes to the front, including the first start right
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invoiceItemList();
    }

    /**
     * Shows progress, runs the blocking upload on executorService, and posts the result back
     * through mainHandler so reset and dialog work happen on the main thread. Android throws
     * NetworkOnMainThreadException for network calls made on the main thread.
     */
    public void sendStockTransferx(int ID) {
        this.showProgressDialog("Uploading......");
        executorService.submit(() -> {
            final boolean sent_status = doSendStockTransferx(ID);
            mainHandler.post(() -> onSendStockTransferxPostExecute(sent_status, ID));
        });
    }
}
