/*
 * Edits a saved stock unload voucher. It loads the StockTransferMaster row named by the intent's
 * ID and copies that voucher's StockTransferDetails lines into the STItemDetailsCart table, which
 * acts as the working copy. onResume and the item callbacks re-query the cart, joined to
 * ItemMaster and to ItemMasterStock for the current godown, and bind the result to the
 * RecyclerView adapter. Saving rewrites the master row, reverses the stock movements of the old
 * detail lines and deletes them. It then inserts each cart row as a new detail line and applies
 * that line's movement to ItemMasterStock. The cart table is state shared across the screen: it is
 * cleared on entry and read back on save.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import app.data.AppDataStore;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.STItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.Calendar;

public class StockUnloadUpdateActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {
    /**
     * ID is the _id of the StockTransferMaster row being edited, read from the intent's "ID" extra
     * (0 if absent). vchID1 is the master's VchID, which is written back unchanged on save and
     * copied into each detail row.
     */
    private int ID, vchID1;
    private Calendar cal;
    private TextView tvVoucherNo, tvDate, btnGodown, tvItemCount;
    private View btnAddAllItem, btnAddItemList, btnSave, btnScanItem, NarrationView;
    private EditText etNarration;
    private RecyclerView lvItems;
    private SQLiteDatabase db;
    /**
     * voucherNO1 and vdate come from the master row and are saved back as loaded. toGodown is the
     * destination shown on btnGodown and must be non-blank to save. TransferType stays "UNLOAD"
     * unless the master row supplies another value.
     */
    private String voucherNO1, vdate, toGodown, TransferType = "UNLOAD";
    private ApplicationPermissions permissions;
    private STItemListRecycleAdapter adapter;
    /**
     * currentCursor backs the adapter and decides the back-press prompt. cartCursor is filled by
     * hasItemsInCart and read by column index in saveStockTransfer. The activity closes all three
     * cursors in onDestroy.
     */
    private Cursor currentCursor, cartCursor, cTotal;
    private AppDataStore dbUtils;
    /**
     * Back press exits at once when the displayed list is null or empty. Otherwise it asks for
     * confirmation in a dialog that cannot be cancelled from outside, and it finishes only on
     * "Yes".
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (currentCursor == null || currentCursor.getCount() <= 0) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(StockUnloadUpdateActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    };
    /**
     * Registering as a field initializer happens during construction, before the activity starts,
     * as the result API requires. Only an OK result whose "FILTER" extra is "ROUTE" updates
     * toGodown, taking the chosen name from the "NAME" extra.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        String filterString = intent.getStringExtra("FILTER");
                        if (filterString.equals("ROUTE")) {
                            toGodown = intent.getStringExtra("NAME");
                            btnGodown.setText(toGodown);
                        }
                    }
                }

            }
    );

    /**
     * Empties the whole cart table with no company filter, so rows of every company go. It runs
     * before the saved lines are reloaded, so the cart then holds only this voucher's lines.
     */
    private void clearItemCartDetails() {
        db.delete("STItemDetailsCart", null, null);
    }

    /**
     * Re-runs the cart query into cartCursor, closing the previous cursor first, and leaves it
     * open because saveStockTransfer reads its rows straight after. Both joins are LEFT JOINs, so
     * every cart row of the company appears even without master or stock data. Column positions
     * matter: saving reads ItemID at 1, Qty at 6, MUNOD at 15, ALTUNOD at 16, DUnit at 17, ConvQty
     * at 18 and AConvQty at 22.
     */
    private boolean hasItemsInCart() {
        if (cartCursor != null)
            cartCursor.close();
        cartCursor = db
                .rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,"
                        + "ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,"
                        + "ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty,im.UnitType,im.FirstUnit,"
                        + "im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                        + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,"
                        + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,"
                        + "ifnull(ism.ACLQty,0) as ACLQty1"
                        + " FROM STItemDetailsCart ic"
                        + " LEFT JOIN ItemMaster im "
                        + " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId"
                        + " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID "
                        + " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE "
                        + " ic.CompanyID=? ", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        if (cartCursor != null && cartCursor.getCount() > 0)
            return true;
        return false;
    }

    /**
     * Rebuilds currentCursor from the cart and refreshes both the list and the item count. It is
     * called from onResume and after an item is removed.
     */
    private void invoiceItemList() {

        String strB = "";
        String innerSelctSql = null;
        String stockJoinSql;
        // When negative-stock transfers are off, the quantity this voucher already took out is
        // added back to closing stock, since saving deducted it from ItemMasterStock. For example,
        // a closing CLQty of 10 and a saved line with ConvQty 4 shows 14 available. Rows whose
        // available quantity is not above zero are then dropped. When negative-stock transfers are
        // on, raw closing stock is shown and nothing is filtered.
        if (!dbUtils.isTransferNegStk()) {
            // The details join matches item and company for this master's lines only. ifnull falls
            // back to the cart's Qty when the item has no saved line.
            stockJoinSql = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + ID + " ";
            strB = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
            innerSelctSql = "ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
        } else {
            innerSelctSql = "ifnull(ism.CLQty,0)";
            stockJoinSql = " ";
        }

        // ACLQty1 is built from the same expression as CLQty1, so both columns carry the same
        // available quantity in this list.
        currentCursor = db
                .rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(ic.EQty,0) EQty,"
                        + "ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty,"
                        + innerSelctSql
                        + " CLQty1,"
                        + "ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty,im.UnitType,im.FirstUnit,"
                        + "im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                        + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,"
                        + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,"
                        + innerSelctSql + " as ACLQty1"
                        + " FROM STItemDetailsCart ic"
                        + " LEFT JOIN ItemMaster im "
                        + " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId"
                        + " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID "
                        + " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
                        + stockJoinSql
                        + "WHERE  ic.CompanyID=? " + strB + " ",
                        new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});

        // The first call creates the adapter and registers this activity as its listener. Later
        // calls swap the cursor through lvItems.post, so the swap runs later on the UI thread's
        // message queue.
        if (adapter == null) {
            adapter = new STItemListRecycleAdapter(this, currentCursor, "STOCKTRANSFER");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            lvItems.post(new Runnable() {
                public void run() {
                    adapter.changeCursor(currentCursor);
                    lvItems.invalidate();
                }
            });
        }
        // The count is taken after the stock filter, so a cart item without available stock is not
        // counted.
        if (currentCursor != null && currentCursor.getCount() > 0)
            tvItemCount.setText("Item Count : " + currentCursor.getCount());
        else
            tvItemCount.setText("Item Count : 0");

    }

    /**
     * Runs the same query as invoiceItemList but only passes the cursor to the adapter's
     * changeCursorOnly, leaving the item count text untouched. The new cursor also replaces
     * currentCursor, so the back-press check sees it.
     */
    private void invoiceItemListBackup() {

        String strB = "";
        String innerSelctSql = null;
        String stockJoinSql;
        if (!dbUtils.isTransferNegStk()) {
            stockJoinSql = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + ID + " ";
            strB = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
            innerSelctSql = "ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
        } else {
            innerSelctSql = "ifnull(ism.CLQty,0)";
            stockJoinSql = " ";
        }

        Cursor cursor = currentCursor = db
                .rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(ic.EQty,0) EQty,"
                        + "ifnull(ic.Unit,im.unit) Unit,ifnull(ic.Qty,0) Qty,"
                        + innerSelctSql
                        + " CLQty1,"
                        + "ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty,im.UnitType,im.FirstUnit,"
                        + "im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                        + "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,"
                        + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,"
                        + innerSelctSql + " as ACLQty1"
                        + " FROM STItemDetailsCart ic"
                        + " LEFT JOIN ItemMaster im "
                        + " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId"
                        + " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID "
                        + " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
                        + stockJoinSql
                        + "WHERE  ic.CompanyID=? " + strB + " ",
                        new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});

        // Before the first onResume the adapter is null, and the result is only kept in
        // currentCursor.
        if (adapter != null) {
            adapter.changeCursorOnly(cursor);
        }
    }

    /**
     * Save is disabled first so a second tap cannot run it twice. It is re-enabled only when the
     * cart is empty, because a successful save finishes the activity.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()) {
            // Status and the location fields are written as 0, and ItemCount is the number of cart
            // rows. fromGodown is the app's current godown, which also selects the ItemMasterStock
            // rows changed below.
            ContentValues values = new ContentValues();
            ContentValues values1 = new ContentValues();
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("Godown", toGodown);
            values.put("Status", 0);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("VoucherDate", vdate);
            values.put("Lattitude", 0);
            values.put("Longitude", 0);
            values.put("accuracy", 0);
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("ItemCount", cartCursor.getCount());
            values.put("fromGodown", dbUtils.getGodown());
            values.put("UpdatedTime", dbUtils.getDatabaseNow());
            // Updates the existing master row in place, keyed by company and ID, keeping its
            // loaded voucher number, VchId and date.
            db.update("StockTransferMaster", values, " CompanyId=? AND _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});

            // Revert the stock movements of the previously saved details before rewriting them
            Cursor cursor = db
                    .rawQuery("SELECT ItemID,ifnull(ConvQty,Qty) as ConvQty,ifnull(DConvQty,DQty) as DConvQty,"
                            + "ifnull(AConvQty,0) as AConvQty,ifnull(ADConvQty,0) as ADConvQty,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD FROM StockTransferDetails sd"
                            + " LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId"
                            + " WHERE MID=?", new String[]{String.valueOf(ID)});
            // Each reversal undoes one earlier save step. STOUT and ASTOUT go down by the saved
            // converted quantities, while CLQty, ACLQty, DQty, RPDQty, ADQty and ARPDQty go back
            // up. Main-unit columns round to MUNOD decimals and alternate ones to ALTUNOD, with 3
            // when unset. For example, a saved ConvQty of 4 with CLQty 6 restores CLQty to 10.
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    db.execSQL("UPDATE ItemMasterStock SET STOUT=ROUND(STOUT-(" + cursor.getDouble(1) + "),"
                            + cursor.getInt(5) + "),DQty=ROUND(DQty+" + cursor.getDouble(2) + "," + cursor.getInt(5) + "),"
                            + "RPDQty=ROUND(RPDQty+" + cursor.getDouble(2) + "," + cursor.getInt(5) + "),"
                            + "CLQty=ROUND(CLQty+" + cursor.getDouble(1) + "," + cursor.getInt(5) + "),"
                            + "ASTOUT=ROUND(ASTOUT-(" + cursor.getDouble(3) + ")," + cursor.getInt(6) + "),"
                            + "ADQty=ROUND(ADQty+" + cursor.getDouble(4) + "," + cursor.getInt(6) + "),"
                            + "ARPDQty=ROUND(ARPDQty+" + cursor.getDouble(4) + "," + cursor.getInt(6) + "),"
                            + "ACLQty=ROUND(ACLQty+" + cursor.getDouble(3) + "," + cursor.getInt(6) + ")"
                            + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                            new String[]{cursor.getString(0), dbUtils.getCompanyId(), dbUtils.getGodown()});
                }
                cursor.close();
            }
            // Old lines may be deleted only after the reversal above has read them. Deleting first
            // would leave their movement in ItemMasterStock on top of the new one.
            db.delete("StockTransferDetails", "MID=?", new String[]{String.valueOf(ID)});
            // Every key is put on each pass, so reusing values1 without clearing carries no value
            // over from the previous row.
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                values1.put("MID", ID);
                values1.put("VchId", vchID1);
                values1.put("ItemID", cartCursor.getInt(1));
                values1.put("ItemName", cartCursor.getString(2));
                values1.put("Qty", cartCursor.getDouble(6));
                values1.put("Unit", cartCursor.getString(5));
                values1.put("CompanyId", dbUtils.getCompanyId());
                values1.put("EQty", cartCursor.getDouble(4));
                values1.put("DQty", cartCursor.getDouble(9));
                values1.put("EDQty", cartCursor.getDouble(8));
                values1.put("DUnit", cartCursor.getString(17).trim());
                values1.put("ConvQty", cartCursor.getDouble(18));
                values1.put("DConvQty", cartCursor.getDouble(19));
                values1.put("QtyString", cartCursor.getString(20));
                values1.put("DQtyString", cartCursor.getString(21));
                values1.put("AConvQty", cartCursor.getDouble(22));
                values1.put("ADConvQty", cartCursor.getDouble(23));
                db.insert("StockTransferDetails", null, values1);

                // Applies the mirror image of the reversal for the new line. Continuing the
                // example, a new ConvQty of 6 takes CLQty from 10 to 4, so editing 4 to 6 leaves 2
                // fewer in stock overall.
                db.execSQL("UPDATE ItemMasterStock SET STOUT=ROUND(STOUT+"
                        + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + "),"
                        + "DQty=ROUND(DQty-("
                        + cartCursor.getDouble(19) + ")," + cartCursor.getInt(15) + "),"
                        + "RPDQty=ROUND(RPDQty-(" + cartCursor.getDouble(19) + ")," + cartCursor.getInt(15) + "),"
                        + "CLQty=ROUND(CLQty-(" + cartCursor.getDouble(18) + ")," + cartCursor.getInt(15) + "),"
                        + "ASTOUT=ROUND(ASTOUT+" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ")," +
                        "ADQty=ROUND(ADQty-(" + cartCursor.getDouble(23) + ")," + cartCursor.getInt(16) + ")," +
                        "ARPDQty=ROUND(ARPDQty-(" + cartCursor.getDouble(23) + ")," + cartCursor.getInt(16) + ")," +
                        "ACLQty=ROUND(ACLQty-(" + cartCursor.getDouble(22) + ")," + cartCursor.getInt(16) + ")" +
                        "  WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cartCursor.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});

            }
            // The cart table is left filled after saving; this screen clears it again on its next
            // entry.
            Utils.showToast("Stock Transfer Updated Successfully", 1);
            finish();
        } else {
            Utils.showToast("Select Item for Transfer", 1);
            btnSave.setEnabled(true);
        }

    }

    /**
     * Copies every saved detail line of this master into the cart, with PrimQty given the same
     * value as Qty. values is cleared on each pass because the one instance is reused.
     */
    private void setItemDetails() {
        Cursor cursor1 = db.rawQuery("SELECT ItemID,EQty,Unit,Qty,EDQty,DQty,ifnull(DUnit,'') DUnit,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty,"
                + "ifnull(DConvQty,ifnull(DQty,0)) as DConvQty,"
                + "ifnull(QtyString,'') as QtyString,ifnull(DQtyString,'') as DQtyString,"
                + "ifnull(AConvQty,0) as AConvQty,ifnull(ADConvQty,0) as ADConvQty "
                + " FROM StockTransferDetails WHERE MID=?", new String[]{String.valueOf(ID)});
        if (cursor1 != null) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor1.getCount(); i++) {
                cursor1.moveToPosition(i);
                values.clear();
                values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                values.put("ItemId", cursor1.getInt(0));
                values.put("EQty", cursor1.getDouble(1));
                values.put("Unit", cursor1.getString(2));
                values.put("Qty",  cursor1.getDouble(3));
                values.put("PrimQty",  cursor1.getDouble(3));
                // EDQty and DQty are read and stored as strings, while the other quantities go
                // through getDouble.
                values.put("EDQty", cursor1.getString(4));
                values.put("DQty", cursor1.getString(5));
                values.put("DUnit", cursor1.getString(6));
                values.put("ConvQty", cursor1.getDouble(7));
                values.put("DConvQty", cursor1.getDouble(8));
                values.put("QtyString", cursor1.getString(9));
                values.put("DQtyString", cursor1.getString(10));
                values.put("AConvQty", cursor1.getDouble(11));
                values.put("ADConvQty", cursor1.getDouble(12));
                // An existing cart row for the same company and item is updated rather than
                // duplicated. Since the cart was just cleared, this happens only when an item
                // appears twice in the saved lines, and then the later line wins.
                Cursor ocursor = MRApplication.db.rawQuery("SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?",
                        new String[]{dbUtils.getCompanyId(), String.valueOf(cursor1.getInt(0))});
                if (ocursor != null && ocursor.getCount() > 0) {
                    db.update("STItemDetailsCart", values, "CompanyId=? and ItemID=?",
                            new String[]{dbUtils.getCompanyId(), String.valueOf(cursor1.getInt(0))});
                } else {
                    db.insert("STItemDetailsCart", null, values);
                }
                if (ocursor != null)
                    ocursor.close();
            }
            cursor1.close();
        }
    }

    /**
     * Resets the cart, loads the master header into the fields and views, then fills the cart with
     * the saved lines. It must run after onCreate has bound the views it writes to.
     */
    private void setSTDetailsEntry() {
        clearItemCartDetails();

        btnAddAllItem.setVisibility(View.GONE);
        String vdate = "";
        Cursor cursor = db.rawQuery("SELECT VchID,Voucherno,VoucherDate,Godown,TransferType,Narration FROM StockTransferMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (cursor != null) {
            // If no master row matches, the fields keep their earlier values, so TransferType
            // stays "UNLOAD".
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                vdate = cursor.getString(2);
                this.vdate = vdate;
                this.vchID1 = cursor.getInt(0);
                this.voucherNO1 = cursor.getString(1).trim();
                this.toGodown = cursor.getString(3).trim();
                this.TransferType = cursor.getString(4).trim();
                etNarration.setText(cursor.getString(5).trim());
            }
            cursor.close();
        }
        tvVoucherNo.setText("# : " + voucherNO1);
        tvDate.setText(dbUtils.getDateOf(vdate));
        btnGodown.setText(toGodown);
        // For an unload the destination godown is locked; other transfer types can re-pick it
        // through btnGodown.
        if (TransferType.equals("UNLOAD"))
            btnGodown.setEnabled(false);
        setItemDetails();
    }

    @Override
    public void onClick(View v) {

        // The blank-godown check re-enables the button before returning; past it,
        // saveStockTransfer manages the button state.
        if (v == btnSave) {
            btnSave.setEnabled(false);
            if (toGodown.trim().length() <= 0) {
                Utils.showToast("Please Select Godown", 1);
                btnSave.setEnabled(true);
                return;
            }
            saveStockTransfer();
        } else if (v == btnGodown) {
            Intent intent = new Intent(StockUnloadUpdateActivity.this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "ROUTE");
            activityResultforGodown.launch(intent);
        } else if (v == btnAddItemList) {
            Intent intent = new Intent(StockUnloadUpdateActivity.this, AddSTItemListActivity.class);
            intent.putExtra("ISUPDATE", true);
            intent.putExtra("MASTERID", ID);
            intent.putExtra("TRANSFERTYPE", TransferType);
            intent.putExtra("REQUEST", "STOCKUNLOAD");
            startActivity(intent);
        }
    }

    /**
     * Order matters: views are looked up before setSTDetailsEntry writes to them, and the layout
     * manager is set before any adapter is attached. The list is first loaded by onResume, which
     * runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stock_transfer_update);
        getSupportActionBar().setTitle("Stock Unload");
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        Intent intent = getIntent();
        ID = intent.getIntExtra("ID", 0);
        tvVoucherNo = (TextView) findViewById(R.id.billno);
        tvDate = (TextView) findViewById(R.id.date);
        btnGodown = findViewById(R.id.btn1);
        btnAddItemList = findViewById(R.id.btn2);
        btnAddAllItem = findViewById(R.id.btn3);
        btnSave = findViewById(R.id.btnsave);
        lvItems = (RecyclerView) findViewById(R.id.productlist);
        tvItemCount = findViewById(R.id.listhead);
        NarrationView = findViewById(R.id.layoutnarr1);
        etNarration = findViewById(R.id.narration1);
        // The narration view is hidden or shown by setting, but etNarration is still filled from
        // the master and saved either way.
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

        // Binding the callback to this activity's lifecycle removes it when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentCursor != null)
            currentCursor.close();
        if (cartCursor != null)
            cartCursor.close();
        if (cTotal != null)
            cTotal.close();
    }

    @Override
    public void onItemQtyEnetered(STItemListDataHolder obj) {
        // With AUT nonzero and the transfer setting on, the item is edited in
        // UpdateSTItemDialogEntryActivity, and the list refreshes through onResume on return.
        // Otherwise the list is re-queried at once, without updating the item count.
        if (permissions.AUT != 0 && dbUtils.isAutInTransfer()) {
            Intent intent = new Intent(StockUnloadUpdateActivity.this, UpdateSTItemDialogEntryActivity.class);
            intent.putExtra("REQUEST", "STOCKUNLOAD");
            intent.putExtra("DATA", obj);
            startActivity(intent);
        } else {
            invoiceItemListBackup();
        }
    }

    @Override
    public void onRemoveItem(int itemId) {
        // Removes the item from the cart for the current company only, then runs the full refresh
        // so the item count follows.
        db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(itemId)});
        invoiceItemList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the cart each time the screen comes back, so any cart change made while
        // another activity was in front is shown.
        invoiceItemList();
    }

    @Override
    public void onUpdateItem() {

    }

}
