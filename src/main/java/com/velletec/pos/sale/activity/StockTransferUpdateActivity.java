/*
 * Lets the user edit an already saved stock transfer voucher whose master row _id arrives as the
 * ID intent extra. onCreate empties the STItemDetailsCart working table, reads the
 * StockTransferMaster row into the voucher fields, and copies that voucher's StockTransferDetails
 * rows into the cart. onResume then queries the cart joined with item master and stock data to
 * fill the list. Item screens opened from here edit the same cart table, and each resume re-reads
 * it. Saving rewrites the master row, reverses the old details' stock movement, replaces the
 * details and applies the new quantities to ItemMasterStock.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own click listener and as the adapter's cart callback, so row edits and removals
 * come back to onItemQtyEnetered and onRemoveItem.
 */
public class StockTransferUpdateActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {


    /**
     * Voucher values read from the master row in setSTDetailsEntry; toGodown can also be replaced
     * from the selection screen, and all three are written back by saveStockTransfer.
     */
    private String vdate,voucherNO1,toGodown;
    /**
     * Captured once in onCreate, so the UpdatedTime written on save is the time the screen was
     * opened, not the time Save was tapped.
     */
    private Calendar cal;
    private STItemListRecycleAdapter adapter;
    private TextView tvDate,tvVoucherNo,btnGodown,tvItemCount;
    /**
     * itemCursor feeds the list and the back-press check; it and cTotal are closed in onDestroy
     * when set.
     */
    private Cursor itemCursor,cTotal;
    /**
     * ID is the StockTransferMaster _id being edited, 0 when the extra is absent; it keys the
     * master update and every MID lookup in the details table. vchID1 is copied from the master
     * row and written back unchanged.
     */
    private int vchID1,ID;
    private RecyclerView lvItems;
    /**
     * Defaults to TRANSFER and is overwritten from the master row; UNLOAD locks the destination
     * godown button, and the value is passed on to the add-items screen.
     */
    private String TransferType="TRANSFER";
    private ApplicationPermissions permissions;
    private View btnAddItemList,btnSave,NarrationView,btnScanItem;
    private EditText etNarration;



    /**
     * Added to the dispatcher in onCreate with this activity as owner, so it is active only while
     * the activity is started. A confirmation is asked only when the displayed list has at least
     * one row; an empty or not yet loaded list exits directly.
     */
    OnBackPressedCallback callback=new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor!=null && itemCursor.getCount()>0) {
                final android.app.AlertDialog.Builder alt = new android.app.AlertDialog.Builder(StockTransferUpdateActivity.this);
                alt.setMessage("Do you want to exit entry?");
                alt.setTitle("Alert");
                alt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alt.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through Yes or No.
                alt.setCancelable(false);
                final android.app.AlertDialog alert = alt.create();
                alert.show();
            } else {
                finish();
            }
        }
    };
    /**
     * Result of the last hasItemsInCart query; it stays open after that call because
     * saveStockTransfer reads its rows, and is closed by the next call or by onDestroy.
     */
    private Cursor cartCursor;


    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. Only results whose FILTER extra is ROUTE change the
     * destination godown; a cancelled result leaves the loaded value in place.
     */
    ActivityResultLauncher<Intent> activityResultforGodown= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent.getStringExtra("FILTER").equals("ROUTE")) {
                    toGodown = intent.getStringExtra("NAME");
                    btnGodown.setText(toGodown);
                }
            }
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer_entry);
        getSupportActionBar().setTitle("Stock Transfer");
        // The database handles come from the application object and must be set before any query
        // below, including those inside setSTDetailsEntry.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions=Utils.getApplicationFeatures();
        ID=getIntent().getIntExtra("ID",0);


        tvVoucherNo = findViewById(R.id.tvVoucherNo);
        tvDate = findViewById(R.id.tvDate);
        btnGodown =  findViewById(R.id.btnGodown);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnSave = findViewById(R.id.btnSave);
        lvItems = findViewById(R.id.lvItems);
        tvItemCount = findViewById(R.id.tvItemCount);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = findViewById(R.id.etNarration);

        // The narration box is shown only when the setting is on, but saveStockTransfer always
        // writes its text, which still holds the value loaded from the master row when hidden.
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
        }else{
            NarrationView.setVisibility(View.GONE);
        }

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        // Fills the cart before any list query; the list itself is built in onResume, which runs
        // after onCreate.
        setSTDetailsEntry();


        btnSave.setOnClickListener(this);
        btnGodown.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        // Binding the callback to this lifecycle owner removes it automatically when the activity
        // is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void clearItemCartDetails() {
        // With a null where clause every row of the cart table is removed, for all companies, so
        // an edit always starts from an empty cart.
        db.delete("STItemDetailsCart",null,null);
    }

    /**
     * Returns true when at least one cart row exists for the current company. saveStockTransfer
     * reads the result by column index: 1 ItemID, 2 ItemName, 4 EQty, 5 Unit, 6 Qty, 15 MUNOD, 16
     * ALTUNOD, 17 DUnit, 18 ConvQty through 23 ADConvQty, so the select order must stay as
     * written.
     */
    private boolean hasItemsInCart() {
        // Closing the previous result before re-querying keeps only one cart cursor open at a
        // time.
        if (cartCursor!=null)
            cartCursor.close();
        cartCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty," +
                "ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom," +
                "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,"+
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,"+
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 "+
                "FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? " ,
                new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});

        if (cartCursor!=null && cartCursor.getCount()>0)
            return true;

        return false;
    }


    /**
     * Builds the displayed list from the cart for the current company and godown, creating the
     * adapter on the first call and swapping the cursor on later calls, then updates the item
     * count label.
     */
    private void invoiceItemList() {
        String  qryWhere=" AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        // The stock column adds back this voucher's saved ConvQty, or the cart Qty when no saved
        // detail row matches. Example: CLQty 37 after an earlier save of 8 units shows 45
        // available. Rows with neither primary nor alternate stock above zero are filtered out.
        String qryWhere2=" LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID="+ID+" ";
        String STOCKQTY="ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
        String ASTOCKQTY="ifnull(ism.ACLQty,0)+ifnull(std.AConvQty,0)";
        // When isTransferNegStk holds, plain stock is shown and no row is filtered out.
        if (dbUtils.isTransferNegStk()) {
            qryWhere2=" ";
            STOCKQTY="ifnull(ism.CLQty,0)";
            ASTOCKQTY="ifnull(ism.ACLQty,0)";
            qryWhere = "";
        }

        itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,'') Unit,ifnull(ic.Qty,0) Qty," +
                STOCKQTY+" CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom," +
                "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,"+
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,"+
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,"+ASTOCKQTY+" as ACLQty1 "+
                "FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "+qryWhere2+"WHERE  ic.CompanyID=? "+qryWhere+" " ,
                new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});
        // The first call creates and attaches the adapter; the changeCursor swap on later calls is
        // posted to the view's queue so it runs after any layout pass in progress.
        if (adapter==null){
            adapter=new STItemListRecycleAdapter(this,itemCursor,"STOCKTRANSFER");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else{
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(itemCursor);
                    lvItems.invalidate();
                }
            });
        }

        // The label counts rows of the filtered query, so items hidden by the stock filter are not
        // counted.
        if (itemCursor != null && itemCursor.getCount()>0) {
            tvItemCount.setText("Item Count : "+itemCursor.getCount());
        }else{
            tvItemCount.setText("Item Count : 0");
        }

    }

    /**
     * Repeats the query of invoiceItemList but only swaps the adapter's cursor through
     * changeCursorOnly, without posting, creating an adapter or updating the item count; if no
     * adapter exists yet, the new cursor is only stored in itemCursor.
     */
    private void invoiceItemListBackup() {
        String qryWhere=" AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String qryWhere2=" LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID="+ID+" ";
        String STOCKQTY="ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
        String ASTOCKQTY="ifnull(ism.ACLQty,0)+ifnull(std.AConvQty,0)";
        if (dbUtils.isTransferNegStk()) {
            qryWhere2=" ";
            STOCKQTY="ifnull(ism.CLQty,0)";
            ASTOCKQTY="ifnull(ism.ACLQty,0)";
            qryWhere = "";
        }

        itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,'') Unit,ifnull(ic.Qty,0) Qty," +
                STOCKQTY+" CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom," +
                "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,"+
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,"+
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,"+ASTOCKQTY+" as ACLQty1 "+
                "FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "+qryWhere2+"WHERE  ic.CompanyID=? "+qryWhere+" " ,
                new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});
        if (adapter!=null){
            adapter.changeCursorOnly(itemCursor);
        }
    }
    /**
     * Save is disabled first so a second tap cannot run the update twice; it is enabled again only
     * when the cart is empty, since success finishes the activity.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()) {
            ContentValues cv= new ContentValues();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = sdf.format(cal.getTime());
            // One ContentValues object is reused for every detail row; each loop pass puts the
            // same keys, so earlier values are overwritten rather than carried over.
            ContentValues ledgerContentValues = new ContentValues();

            cv.put("VchId", vchID1);
            cv.put("VoucherNo", voucherNO1);
            cv.put("Godown", toGodown);
            cv.put("Status", 0);
            cv.put("Narration", etNarration.getText().toString().trim());
            cv.put("VoucherDate", vdate);
            // Location and accuracy are written as zero on every update.
            cv.put("Lattitude", 0);
            cv.put("Longitude", 0);
            cv.put("accuracy",0);
            cv.put("UserID", dbUtils.getAppUser());
            cv.put("CompanyId", dbUtils.getCompanyId());
            // ItemCount is the number of cart rows found by hasItemsInCart for the current
            // company.
            cv.put("ItemCount",cartCursor.getCount());
            cv.put("fromGodown", dbUtils.getGodown());
            cv.put("UpdatedTime", currentDate);


            // Only the master row for this ID and company is updated; no new master row is
            // inserted.
            db.update("StockTransferMaster",cv," CompanyId=? AND _id=?", new String[]{dbUtils.getCompanyId(),String.valueOf(ID)});

            // Reverse the stock movement of the previously saved details
            Cursor c1=db.rawQuery("SELECT ItemID,ifnull(ConvQty,Qty) as ConvQty,ifnull(DConvQty,DQty) as DConvQty,ifnull(AConvQty,0) as AConvQty,"+
                    "ifnull(ADConvQty,0) as ADConvQty,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD FROM StockTransferDetails sd "+
                    "LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId WHERE MID=?",new String[]{String.valueOf(ID)});
            // This must run before the delete below, since the saved details are the only record
            // of how much this voucher moved. Example with MUNOD 3: STOUT 10, CLQty 40 and a saved
            // ConvQty of 5 give STOUT 5 and CLQty 45.
            if (c1!=null) {
                for (int k = 0; k < c1.getCount(); k++) {
                    c1.moveToPosition(k);
                    db.execSQL("UPDATE ItemMasterStock SET " +
                                    "STOUT=ROUND(STOUT-("+c1.getDouble(1)+"),"+c1.getInt(5)+")," +
                                    "CLQty=ROUND(CLQty+"+c1.getDouble(1)+","+c1.getInt(5)+")," +
                                    "ASTOUT=ROUND(ASTOUT-("+c1.getDouble(3)+"),"+c1.getInt(6)+")," +
                                    "ACLQty=ROUND(ACLQty+"+c1.getDouble(3)+","+c1.getInt(6)+") " +
                                    " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                            new String[]{c1.getString(0),dbUtils.getCompanyId(),dbUtils.getGodown()});
                }
                c1.close();
            }



            // Old details are dropped after the reversal and rebuilt from the cart, so the saved
            // rows match the cart at save time.
            db.delete("StockTransferDetails","MID=?",new String[]{String.valueOf(ID)});

            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);
                ledgerContentValues.put("MID", ID);
                ledgerContentValues.put("VchId", vchID1);
                ledgerContentValues.put("ItemID",cartCursor.getInt(1));
                ledgerContentValues.put("ItemName",cartCursor.getString(2));
                ledgerContentValues.put("Qty", cartCursor.getDouble(6));
                ledgerContentValues.put("Unit", cartCursor.getString(5));
                ledgerContentValues.put("CompanyId", dbUtils.getCompanyId());
                ledgerContentValues.put("EQty", cartCursor.getDouble(4));
                // Damaged quantities DQty and EDQty are stored as zero whatever the cart holds,
                // while DConvQty and ADConvQty are copied from it.
                ledgerContentValues.put("DQty",0);
                ledgerContentValues.put("EDQty", 0);
                ledgerContentValues.put("DUnit", cartCursor.getString(17).trim());
                ledgerContentValues.put("ConvQty", cartCursor.getDouble(18));
                ledgerContentValues.put("DConvQty", cartCursor.getDouble(19));
                ledgerContentValues.put("QtyString", cartCursor.getString(20));
                ledgerContentValues.put("DQtyString", cartCursor.getString(21));
                ledgerContentValues.put("AConvQty", cartCursor.getDouble(22));
                ledgerContentValues.put("ADConvQty", cartCursor.getDouble(23));

                db.insert("StockTransferDetails", null, ledgerContentValues);

                // Applies the new quantity to the stock row of the godown from dbUtils.getGodown,
                // rounded to the item's MUNOD or ALTUNOD decimals (3 when unset). Continuing the
                // example, a new ConvQty of 8 moves STOUT from 5 to 13 and CLQty from 45 to 37.
                db.execSQL("UPDATE ItemMasterStock SET " +
                                "STOUT=ROUND(STOUT+"+cartCursor.getDouble(18)+","+cartCursor.getInt(15)+")," +
                                "CLQty=ROUND(CLQty-"+cartCursor.getDouble(18)+","+cartCursor.getInt(15)+")," +
                                "ASTOUT=ROUND(ASTOUT+"+cartCursor.getDouble(22)+","+cartCursor.getInt(16)+")," +
                                "ACLQty=ROUND(ACLQty-"+cartCursor.getDouble(22)+","+cartCursor.getInt(16)+") " +
                                " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cartCursor.getString(1),dbUtils.getCompanyId(),dbUtils.getGodown()});


            }

            Utils.showToast("Stock Transfer Updated Successfully",1);
            finish();

        }else{
            Utils.showToast("Select Item for Transfer",1);
            btnSave.setEnabled(true);
        }

    }


    /**
     * Copies each saved detail row of this voucher into the cart, updating an existing cart row
     * for the same item and company or inserting a new one, so repeated items collapse to one cart
     * row; PrimQty takes the saved Qty.
     */
    private void setItemDetails() {
        Cursor c=db.rawQuery("SELECT ItemID,EQty,Unit,Qty,EDQty,DQty,ifnull(DUnit,'') DUnit,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty," +
                "ifnull(DConvQty,ifnull(DQty,0)) as DConvQty,ifnull(QtyString,'') as QtyString,ifnull(DQtyString,'') as DQtyString," +
                "ifnull(AConvQty,0) as AConvQty,ifnull(ADConvQty,0) as ADConvQty  FROM StockTransferDetails WHERE MID=?",new String[]{String.valueOf(ID)});
        if (c!=null){
            Cursor c1;
            ContentValues values=new ContentValues();

            for (int i=0;i<c.getCount();i++) {
                c.moveToPosition(i);
                // Clearing per row keeps values of a previous row from leaking into this one.
                values.clear();
                values.put("CompanyId",MRApplication.dbUtils.getCompanyId());
                values.put("ItemId", c.getInt(0));
                values.put("EQty",c.getDouble(1));
                values.put("Unit",c.getString(2));
                values.put("Qty",c.getDouble(3));
                values.put("PrimQty",c.getDouble(3));
                values.put("EDQty",c.getDouble(4));
                values.put("DQty",c.getDouble(5));
                values.put("DUnit",c.getString(6));
                values.put("ConvQty",c.getDouble(7));
                values.put("DConvQty",c.getDouble(8));
                values.put("QtyString",c.getString(9));
                values.put("DQtyString",c.getString(10));
                values.put("AConvQty",c.getDouble(11));
                values.put("ADConvQty",c.getDouble(12));

                c1=MRApplication.db.rawQuery("SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?",
                        new String[]{dbUtils.getCompanyId(),String.valueOf(c.getInt(0))});
                if (c1!=null && c1.getCount()>0){
                    db.update("STItemDetailsCart",values,"CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(),String.valueOf(c.getInt(0))});
                }else{
                    db.insert("STItemDetailsCart",null,values);
                }
                if (c1!=null)
                    c1.close();

            }
            c.close();

        }
    }
    /**
     * Needs ID already read from the intent: it empties the cart, loads the master fields and
     * narration, shows them, then fills the cart from the saved details.
     */
    private void setSTDetailsEntry() {

        clearItemCartDetails();
        Cursor c = db.rawQuery("SELECT VchID,Voucherno,VoucherDate,Godown,TransferType,Narration " +
                "FROM StockTransferMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
        String voucherDate = "";
        // If no master row matches ID and company, the voucher fields keep their defaults and getDateOf
        // receives an empty string.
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
            }
            c.close();
        }
        tvDate.setText(dbUtils.getDateOf(voucherDate));
        tvVoucherNo.setText(voucherNO1);
        btnGodown.setText(toGodown);

        // For UNLOAD transfers the destination cannot be changed from this screen.
        if (TransferType.equals("UNLOAD")){
            btnGodown.setEnabled(false);
        }

        setItemDetails();
    }




    @Override
    public void onClick(View view) {
        Intent i;
        if (view==btnSave){
            btnSave.setEnabled(false);

            // A blank destination godown stops the save and re-enables the button.
            if (toGodown.trim().length()<=0){
                Utils.showToast("Please Select Godown",1);
                btnSave.setEnabled(true);
                return;
            }
            saveStockTransfer();

        }else if (view==btnGodown){
            // The chosen godown comes back through activityResultforGodown.
            i=new Intent(this, SelectFieldsActivity.class);
            i.putExtra("FILTER","ROUTE");
            activityResultforGodown.launch(i);
        }else if (view==btnAddItemList){
            // The add-items screen edits the cart table directly; its changes appear when onResume
            // rebuilds the list.
            i=new Intent(this, AddSTItemListActivity.class);
            i.putExtra("ISUPDATE", true); // Used for Updating of Stock Transfer
            i.putExtra("MASTERID", ID); // Used for Updating of Stock Transfer
            i.putExtra("TRANSFERTYPE", TransferType); // Used for Updating of Stock Transfer
            i.putExtra("REQUEST", "STOCKTRANSFER");
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes each cursor this activity may still hold open.
        if (itemCursor != null)
            itemCursor.close();

        if (cartCursor != null)
            cartCursor.close();

        if (cTotal!=null)
            cTotal.close();
    }


    @Override
    public void onItemQtyEnetered(STItemListDataHolder holder) {
        // The detail dialog opens only when AUT is nonzero and isAutInTransfer() is true. Otherwise the list is
        // re-read in place.
        if (permissions.AUT!=0 && dbUtils.isAutInTransfer()){
            Intent intent = new Intent(this, UpdateSTItemDialogEntryActivity.class);
            intent.putExtra("REQUEST", "STOCKTRANSFER");
            intent.putExtra("DATA", holder);
            startActivity(intent);

        }else {
            // Unlike invoiceItemList, this path leaves the item count label unchanged.
            invoiceItemListBackup();
        }
    }

    @Override
    public void onRemoveItem(int adapterPosition) {
        // Deletes the cart row whose ItemID equals the passed value for the current company, then
        // rebuilds the list and count.
        db.delete("STItemDetailsCart","CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(),String.valueOf(adapterPosition)});
        invoiceItemList();
    }

    @Override
    public void onUpdateItem() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume picks up cart changes made by the item screens opened from
        // here.
        invoiceItemList();
    }
}
