/*
 * Builds a stock request voucher from a local cart table, saves it to the device database and can
 * upload it to the server. The intent's UPDATESTATUS chooses the mode. A new entry takes its
 * number from VoucherTypeMaster. An edit loads an existing StockRequestMaster row and copies its
 * detail lines into the STItemDetailsCart table. Item screens started from here write to that
 * cart, and onResume requeries it so the list and item count follow their changes. Saving turns
 * the cart into master and detail rows, then either asks about uploading or resets the screen; an
 * upload runs on a background executor and always ends in resetScreen.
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the cart adapter's listener, so row actions such as entering a quantity or removing
 * an item come back here. onClick tells the save, godown and add-item buttons apart by comparing
 * the clicked view.
 */
public class StockRequestActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {

    private TextView tvVoucherNo,btnGodown,tvDate,tvItemCount;
    private View btnAddItemList,btnSave,btnScanItem,NarrationView;
    private RecyclerView lvItems;
    private Calendar cal;
    /**
     * vdate and createdTime are filled only when editing, so an update keeps the original voucher
     * date and creation time. toGodown is the destination, either picked through
     * SelectFieldsActivity or loaded from the saved row.
     */
    private String vdate,voucherNO1,toGodown,createdTime;
    /**
     * Holds the running series counter (CNo) for a new entry, or the saved VchID when editing.
     */
    private int vchID1;
    /**
     * c backs the visible list and is replaced on every requery. cr is reopened by hasItemsInCart
     * and read by index in the save methods, so it has to be refreshed right before each save.
     */
    private Cursor c=null,cr=null,cTotal=null;
    private STItemListRecycleAdapter adapter;
    private ApplicationPermissions permissions ;
    /**
     * The prefix, the suffix and the padded number are kept apart as well as joined into
     * voucherNO1, because the master row stores all four.
     */
    private String prefix="";
    private String suffix="";
    private String voucherNumer="";
    /**
     * UPID is the StockRequestMaster _id being edited and is 0 for a new entry; a nonzero
     * UPDATESTATUS selects edit mode. Both come from the launching intent and default to 0.
     */
    private int UPID=0,UPDATESTATUS=0;
    private EditText etNarration;
    /**
     * Only loading a saved row can change this value. It is written to the master row and decides
     * whether the godown button stays enabled.
     */
    private String TransferType="STOCKREQUEST";
    /**
     * Asks for confirmation only when the cart cursor shows at least one line, so an empty entry
     * closes at once. The dialog can't be cancelled, so the user has to answer Yes or No.
     */
    OnBackPressedCallback callback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if(c!=null && c.getCount()>0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockRequestActivity.this);
                        builder.setMessage("Do you want to exit entry?");
                        builder.setTitle("Alert");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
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
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }else{
                        finish();
                    }
                }
            };

    /**
     * Binds the views, loads either a fresh voucher or the row being edited, and then attaches the
     * click listeners and the back callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_request);
        getSupportActionBar().setTitle("Stock Request");
        // db and dbUtils are fields inherited from BaseActivity and are taken from the application
        // object before any query runs.
        db=MRApplication.db;
        dbUtils=MRApplication.dbUtils;
        cal = Calendar.getInstance();
        // These feature flags are checked later in onItemQtyEnetered.
        permissions = Utils.getApplicationFeatures();
        tvVoucherNo=(TextView)findViewById(R.id.tvVoucherNo);
        tvDate=(TextView)findViewById(R.id.tvDate);
        btnGodown=(TextView)findViewById(R.id.btnGodown);
        btnAddItemList=findViewById(R.id.btnAddItemList);
        btnSave=findViewById(R.id.btnSave);
        lvItems=(RecyclerView) findViewById(R.id.lst);
        tvItemCount=(TextView)findViewById(R.id.tvItemCount);
        NarrationView=findViewById(R.id.layNarration);
        etNarration=(EditText)findViewById(R.id.etNarration);
        // The narration box is shown only when this setting is on, but both save paths store its
        // text either way.
        if(dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
        }else{
            NarrationView.setVisibility(View.GONE);
        }
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        UPDATESTATUS=getIntent().getIntExtra("UPDATESTATUS",0);
        UPID=getIntent().getIntExtra("ID",0);
        // An UPDATESTATUS of 0, which is also the default when the extra is missing, starts a new
        // voucher; any other value reloads the row whose _id came in as ID.
        if(UPDATESTATUS==0) {
            setSTDetailsEntry();
        }else{
            setUpdateSTDetailsEntry();
        }
        btnSave.setOnClickListener(this);
        btnGodown.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
        
    }

    /**
     * Starts a new voucher. It empties the whole cart table, stamps today's date from cal and
     * works out the next voucher number.
     */
    private void setSTDetailsEntry() {
        clearItemCartDetails();
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        toGodown="";
        setVoucherDetails();
    }
    /**
     * Reads the voucher series for the current company, godown and financial year. With no
     * matching row it falls back to number 1, width 4 and no prefix or suffix. Example: prefix
     * "SR-", suffix "", CNo 7 and width 4 give voucherNumer "0007" and voucherNO1 "SR-0007"; a
     * width of 0 or less gives the unpadded "7".
     */
    private void setVoucherDetails() {
        String vtype="STOCKREQUEST";
        vchID1=1;
        Cursor c=db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),vtype,String.valueOf(dbUtils.getFinId())});
        int width=4;
        String prefix="",suffix="";
        if(c!=null){
            if(c.getCount()>0){
                for(int k=0;k<c.getCount();k++){
                    c.moveToPosition(k);
                    // The SQL already filters on the type, so this check only confirms it again;
                    // if several rows match, the last one wins.
                    if(c.getString(0).trim().equals(vtype)){
                        prefix=c.getString(1);
                        suffix=c.getString(2);
                        vchID1 =c.getInt(3);
                        width=c.getInt(4);
                    }
                }

            }
            c.close();
        }

        // The local prefix and suffix shadow the fields, so they are copied back here for the save
        // methods.
        this.prefix=prefix;
        this.suffix=suffix;
        this.voucherNumer = String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1) ;
        voucherNO1=prefix+String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1)+suffix;
        tvVoucherNo.setText("# : "+voucherNO1);
    }

    /**
     * Edit mode. It clears the cart, loads the master row by _id and company into the fields, then
     * refills the cart from that row's detail lines. If no row matches, vdate stays empty and the
     * voucher fields keep their initial values.
     */
    private void setUpdateSTDetailsEntry() {
        clearItemCartDetails();
        String vdate="";
        Cursor cvm = db.rawQuery("SELECT VchID,Voucherno,VoucherDate,Godown,TransferType,Narration,Prefix,Suffix,VoucherNumber,CreatedTime FROM StockRequestMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
        if (cvm != null) {
            if (cvm.getCount() > 0) {
                cvm.moveToPosition(0);
                vdate = cvm.getString(2);
                this.vdate=vdate;
                vchID1 = cvm.getInt(0);
                // These trim() calls expect Voucherno, Godown, TransferType and Narration to be
                // non-null in the stored row.
                voucherNO1 = cvm.getString(1).trim();
                toGodown = cvm.getString(3).trim();
                TransferType=cvm.getString(4).trim();
                etNarration.setText(cvm.getString(5).trim());
                prefix = cvm.getString(6);
                suffix = cvm.getString(7);
                voucherNumer = cvm.getString(8);
                createdTime = cvm.getString(9);
            }
            cvm.close();
        }
        // The stored date goes through dbUtils.getDateOf only for display; an update writes back
        // the raw value held in this.vdate.
        tvDate.setText(dbUtils.getDateOf(vdate));
        tvVoucherNo.setText(voucherNO1);
        btnGodown.setText(toGodown);
        // A saved stock request keeps its destination godown locked; rows of any other transfer
        // type leave the button enabled.
        if(TransferType.equals("STOCKREQUEST")){
            btnGodown.setEnabled(false);
        }
        setItemDetails();
    }

    /**
     * Deletes every cart row whatever its company, whereas resetScreen deletes only the current
     * company's rows.
     */
    private void clearItemCartDetails() {
        db.delete("STItemDetailsCart", null, null);

    }

    @Override
    public void onClick(View v) {
        if (v==btnSave){
            // The button is disabled at once, so a second tap can't start another save; it is
            // turned back on only when the cart is found empty.
            btnSave.setEnabled(false);
            if(UPDATESTATUS==0) {
                saveStockTransfer();
            }else{
                saveUpdateStockTransfer();
            }
        }else if (v==btnGodown){
            // Opens the picker with FILTER ROUTE; the result handler accepts only replies that
            // carry the same filter.
            Intent i=new Intent(this, SelectFieldsActivity.class);
            i.putExtra("FILTER","ROUTE");
            activityResultforGodown.launch(i);
        }else if (v==btnAddItemList){
            // Uses a plain startActivity because the item screen writes to the cart table, and
            // onResume requeries that table on return.
            Intent i=new Intent(this, AddSTItemListActivity.class);
            i.putExtra("REQUEST","STOCKREQUEST");
            startActivity(i);
        }


    }

    /**
     * Inserts a new master row, then one detail row per cart line, then advances the series
     * counter. Example: with CNo 7 the voucher is saved as number 7 and CNo becomes 8, so the next
     * new entry shows 8.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        // hasItemsInCart also reopens cr, which the rest of this method reads by column position.
        if (hasItemsInCart()){
            ContentValues cv=new ContentValues();
            ContentValues cvd=new ContentValues();
            // cal is set once in onCreate and never refreshed, so this timestamp is the time the
            // screen opened and serves as both the voucher date and the creation time.
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            cv.put("VchID",vchID1);
            cv.put("VoucherNo",voucherNO1);
            cv.put("Godown",toGodown);
            cv.put("Status",0);
            cv.put("Narration",etNarration.getText().toString().trim());
            cv.put("VoucherDate",currentTime);
            // Location columns are written as zeros.
            cv.put("Lattitude",0);
            cv.put("Longitude",0);
            cv.put("accuracy",0);
            cv.put("UserID",dbUtils.getAppUser());
            cv.put("CompanyId", dbUtils.getCompanyId());
            cv.put("ItemCount",cr.getCount());
            cv.put("fromGodown", dbUtils.getGodown());
            cv.put("Prefix",prefix);
            cv.put("Suffix",suffix);
            cv.put("VoucherNumber",voucherNumer);
            cv.put("TransferType",TransferType);
            cv.put("TripId", dbUtils.getActiveTripId());
            cv.put("VisitId", dbUtils.getVisitId());
            cv.put("FinId", dbUtils.getFinId());
            cv.put("CreatedTime", currentTime);
            cv.put("UpdatedTime", currentTime);
            // The new row id links each detail row through MID and is the id passed on to the
            // upload or to the details screen.
            long id=db.insert("StockRequestMaster",null,cv);
            // cvd is reused, but every key is overwritten on each pass, so no value carries over
            // between lines. The indexes follow the cart select: 1 ItemID, 2 ItemName, 4 EQty, 5
            // Unit, 6 Qty, 18 ConvQty, 20 QtyString, 22 AConvQty. Reordering or inserting columns
            // in that select would shift these reads.
            for (int k =0; k< cr.getCount(); k++){
                cr.moveToPosition(k);
                cvd.put("MID",id);
                cvd.put("VchId",vchID1);
                cvd.put("ItemID",cr.getInt(1));
                cvd.put("ItemName",cr.getString(2));
                cvd.put("Qty",cr.getDouble(6));
                cvd.put("Unit",cr.getString(5));
                cvd.put("CompanyId", dbUtils.getCompanyId());
                cvd.put("EQty", cr.getDouble(4));
                cvd.put("ConvQty", cr.getDouble(18));
                cvd.put("QtyString", cr.getString(20));
                cvd.put("AConvQty", cr.getDouble(22));
                db.insert("StockRequestDetails",null,cvd);
            }
            // Advances the counter of the same series that setVoucherDetails read; in new-entry
            // mode TransferType is still STOCKREQUEST, so it matches vtype there.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),TransferType, String.valueOf(dbUtils.getFinId())});
            Utils.showToast("Stock Request Saved",1);
            // With sync alerts on, the user is asked before any upload; otherwise the screen
            // resets straight away.
            if(dbUtils.isSyncAlert()){
                sendToServerRequest((int)id);
            }else{
                resetScreen((int)id);
            }
        }else {
            Utils.showToast("Select Item for Request",1);
            btnSave.setEnabled(true);
        }
    }
    /**
     * Update path. It rewrites the master row in place, keeping the loaded date and creation time,
     * then replaces all of its detail rows by deleting them and reinserting them from the cart.
     * The series counter is left alone because this number is already in use.
     */
    private void saveUpdateStockTransfer() {
        btnSave.setEnabled(false);
        if (hasItemsInCart()){
            ContentValues cv=new ContentValues();
            ContentValues cvd=new ContentValues();
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            cv.put("VchID",vchID1);
            cv.put("VoucherNo",voucherNO1);
            cv.put("Godown",toGodown);
            cv.put("Status",0);
            cv.put("Narration",etNarration.getText().toString().trim());
            cv.put("VoucherDate",vdate);
            cv.put("Lattitude",0);
            cv.put("Longitude",0);
            cv.put("accuracy",0);
            cv.put("UserID",dbUtils.getAppUser());
            cv.put("CompanyId", dbUtils.getCompanyId());
            cv.put("ItemCount",cr.getCount());
            cv.put("fromGodown", dbUtils.getGodown());
            cv.put("Prefix",prefix);
            cv.put("Suffix",suffix);
            cv.put("VoucherNumber",voucherNumer);
            cv.put("TransferType",TransferType);
            cv.put("TripId", dbUtils.getActiveTripId());
            cv.put("VisitId", dbUtils.getVisitId());
            cv.put("FinId", dbUtils.getFinId());
            cv.put("CreatedTime", createdTime);
            cv.put("UpdatedTime", currentTime);
            // Both the master update and the detail delete are limited to UPID and the current
            // company.
            db.update("StockRequestMaster",cv,"_id=? and CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
            db.delete("StockRequestDetails","MID=? and CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
            for (int k =0; k< cr.getCount(); k++){
                cr.moveToPosition(k);
                cvd.put("MID",UPID);
                cvd.put("VchId",vchID1);
                cvd.put("ItemID",cr.getInt(1));
                cvd.put("ItemName",cr.getString(2));
                cvd.put("Qty",cr.getDouble(6));
                cvd.put("Unit",cr.getString(5));
                cvd.put("CompanyId", dbUtils.getCompanyId());
                cvd.put("EQty", cr.getDouble(4));
                cvd.put("ConvQty", cr.getDouble(18));
                cvd.put("QtyString", cr.getString(20));
                cvd.put("AConvQty", cr.getDouble(22));
                db.insert("StockRequestDetails",null,cvd);
            }
            Utils.showToast("Stock Request Updated",1);
            if(dbUtils.isSyncAlert()){
                sendToServerRequest(UPID);
            }else{
                resetScreen(UPID);
            }

        }else {
            Utils.showToast("Select Item for Request",1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * The parameter shadows the UPID field. Either answer ends in resetScreen: directly for No, or
     * after the upload for Yes. The dialog can't be dismissed without choosing.
     */
    private void sendToServerRequest(int UPID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Request?");
        builder.setTitle("Alert");
        int sId=UPID;
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(sId);
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendStockTransferx(sId);
            }
        });
        builder.setCancelable(false);
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Clears this company's cart and closes the screen. Only a new entry opens the details screen
     * for the saved row first, because the check uses the UPID field, not the id argument.
     */
    private void resetScreen(int id) {
        db.delete("STItemDetailsCart","CompanyId=?",new String[]{dbUtils.getCompanyId()});
        if(UPID==0) {
            Intent i = new Intent(StockRequestActivity.this, StockTransferDetailsActivity.class);
            i.putExtra("REQUEST", "STOCKREQUEST");
            i.putExtra("ID", id);
            startActivity(i);
        }
        finish();
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which the result
     * API requires. A cancelled pick leaves toGodown unchanged.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // On RESULT_OK this code expects the returned intent and its FILTER extra to be
                // present.
                String filter=data.getStringExtra("FILTER");

                if(filter.equals("ROUTE")){
                    toGodown=data.getStringExtra("NAME");
                    btnGodown.setText(toGodown);
                }

            }
        }
    });

    /**
     * The cursors stay open while the screen lives because the list and the save code read them;
     * they are closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(c !=null){
            c.close();
        }
        if (cr !=null){
            cr.close();
        }
        if(cTotal !=null){
            cTotal.close();
        }
    }

    /**
     * When both the AUT feature and the transfer setting are on, a quantity edit opens a separate
     * dialog screen that receives the row's data holder. Otherwise the cart is only requeried in
     * place.
     */
    @Override
    public void onItemQtyEnetered(STItemListDataHolder dataHolder) {
        if (permissions.AUT !=0 &&dbUtils.isAutInTransfer()) {
            Intent i = new Intent(this, UpdateSTItemDialogEntryActivity.class);
            i.putExtra("REQUEST", "STOCKREQUEST");
            i.putExtra("DATA", dataHolder);
            startActivity(i);
        }else{
            invoiceItemListBackup();
        }
    }

    /**
     * Removes the line only after confirmation, deleting it by company and item id, then reloads
     * the list and the count.
     */
    @Override
    public void onRemoveItem(final int itemID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Remove Item From List?");
        builder.setTitle("Alert");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(itemID)});
                invoiceItemList();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onUpdateItem() {

    }

    /**
     * Requeries on every resume, which is how changes made by the add-item and item-dialog screens
     * show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invoiceItemList();
    }

    /**
     * Loads the cart joined with the item master and with this godown's stock. The LEFT JOINs keep
     * cart lines that have no master or stock row, and ifnull turns their missing quantities into
     * 0. _id is an alias of ItemID for the cursor-based adapter.
     */
    private void invoiceItemList() {
        String query="SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit," +
                "ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty," +
                "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString," +
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im " +
                " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
                " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ";
        c=db.rawQuery(query,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});
        // The first call builds the adapter; later calls post the cursor swap to the
        // RecyclerView's queue, while the count label is updated at once from c.
        if(adapter==null) {
            adapter = new STItemListRecycleAdapter(this, c, "STOCKREQUEST");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else{
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(c);
                    lvItems.invalidate();
                }
            });
        }
        if(c !=null && c.getCount()>0){
            tvItemCount.setText("Item Count : "+ c.getCount());
        }else{
            tvItemCount.setText("Item Count : 0");
        }

    }

    /**
     * Runs the same select as invoiceItemList into cr, after closing the previous cursor, and
     * reports whether this company's cart has any line. The save methods rely on cr staying open
     * afterwards and read it by position.
     */
    private boolean hasItemsInCart() {
        String query="SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit," +
                "ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty," +
                "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString," +
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im " +
                " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
                " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ";
        if(cr!=null){
            cr.close();
        }
        cr=db.rawQuery(query,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});
        if(cr!=null && cr.getCount()>0){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Requery used after an inline quantity entry. Unlike invoiceItemList, its Unit column falls
     * back to an empty string rather than the item master unit. It passes the cursor to
     * changeCursorOnly and leaves the item count label as it is.
     */
    private void invoiceItemListBackup() {
        String query="SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,'') Unit," +
                "ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty," +
                "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString," +
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im " +
                " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on ic.ItemID=ism.ItemID " +
                " and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ";
        c=db.rawQuery(query,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId()});
        if(adapter!=null) {
            adapter.changeCursorOnly(c);
        }

    }

    /**
     * Copies the saved detail lines of UPID into the cart so editing starts from them. PrimQty
     * takes the EQty value and the secondary quantity fields are zeroed. An item already in the
     * cart is updated rather than inserted again, so repeated ItemIDs collapse into one cart row
     * that holds the last line's values.
     */
    private void setItemDetails() {
        Cursor cdi=db.rawQuery("SELECT ItemID,EQty,Unit,Qty,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty,ifnull(QtyString,'') as QtyString,ifnull(AConvQty,0) as AConvQty FROM StockRequestDetails WHERE MID=?",new String[]{String.valueOf(UPID)});
        if(cdi!=null) {
            ContentValues cv = new ContentValues();
            for (int k = 0; k < cdi.getCount(); k++) {
                cdi.moveToPosition(k);
                cv.clear();
                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("ItemId", cdi.getInt(0));
                cv.put("EQty", cdi.getDouble(1));
                cv.put("Unit", cdi.getString(2));
                cv.put("Qty", cdi.getDouble(3));
                cv.put("PrimQty", cdi.getDouble(1));
                cv.put("EDQty", 0.0);
                cv.put("DQty", 0.0);
                cv.put("DUnit", "");
                cv.put("ConvQty", cdi.getDouble(4));
                cv.put("DConvQty", 0.0);
                cv.put("QtyString", cdi.getString(5));
                cv.put("DQtyString", "");
                cv.put("AConvQty", cdi.getDouble(6));
                cv.put("ADConvQty", 0.0);
                Cursor ct = MRApplication.db.rawQuery("SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(cdi.getInt(0))});
                if (ct != null && ct.getCount() > 0) {
                    db.update("STItemDetailsCart", cv, "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(cdi.getInt(0))});
                } else {
                    db.insert("STItemDetailsCart", null, cv);
                }
                if (ct != null) {
                    ct.close();
                }

            }
            cdi.close();
        }
    }

    /**
     * Shows a progress dialog and runs the upload on BaseActivity's executorService. It then posts
     * the result back through mainHandler, so the screen reset and dialog dismissal happen on the
     * UI thread.
     */
    public void sendStockTransferx(int convId)  {
        showProgressDialog("Uploading......");
        // run some work background thread
        executorService.submit(() -> {
            final boolean bgResult = doSendStockTransferx(convId);
            // switch to main thread to run UI result
            mainHandler.post(() -> {
                onSendStockTransferxPostExecute(bgResult, convId);
            });
        });
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,Godown as ToGodown,fromGodown,Narration," +
                    "Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType FROM StockRequestMaster WHERE Status=0 and " +
                    "CompanyId=? and UserId=? and _id =? Order by _id";

    /**
     * Uploads one pending master row; the select returns it only while its Status is 0 and it
     * belongs to the current company and user. Each master column becomes a request field under
     * its SQL alias, and the detail rows become a JSON array. Returns true only when the HTTP call
     * succeeds and the response body reports success. No matching row, a failed response or an
     * IOException all return false.
     */
    private boolean doSendStockTransferx(int afterRegister)  {
        Cursor cm = null;
        try {

            cm = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(),String.valueOf(afterRegister)});
            if (cm != null) {
                if (cm.getCount() > 0) {
                    for (int k = 0; k < cm.getCount(); k++) {
                        cm.moveToPosition(k);
                        ArrayList<Map<String, String>> params = new ArrayList<>();
                        ArrayList<Map<String, String>> paramsm = new ArrayList<>();
                        APIRequest jObject = new APIRequest("");
                        jObject.put("type", "Android_MPOS_StockRequestMasterNew");
                        // SELECT * means every column of StockRequestDetails, MID included, goes
                        // into the request.
                        Cursor cd = MRApplication.db.rawQuery("SELECT * FROM StockRequestDetails WHERE MID=?",new String[]{cm.getString(0)});
                        jObject.put("customerId",MRApplication.dbUtils.getCustomerId());
                        jObject.put("companyId",MRApplication.dbUtils.getCompanyId());
                        jObject.put("userId",MRApplication.dbUtils.getAppUser());


                        for (String colName : cm.getColumnNames()) {
                            // Null values are sent as empty strings.
                            jObject.put(colName,cm.getString(cm.getColumnIndexOrThrow(colName)) == null?"":cm.getString(cm.getColumnIndexOrThrow(colName)));
                        }
                        params.clear();
                        if (cd != null) {
                            if (cd.getCount() > 0) {
                                for (int i = 0; i < cd.getCount(); i++) {
                                    cd.moveToPosition(i);
                                    // LinkedHashMap keeps the table's column order in the JSON.
                                    LinkedHashMap<String, String> param = new LinkedHashMap<>();
                                    for (String colName : cd.getColumnNames()) {
                                        switch (colName) {
                                            case "Qty":
                                            case "EQty":
                                            case "ConvQty":
                                            case "AConvQty":
                                                // Quantity columns are formatted with the shared
                                                // decimal formatter, or sent as "0.0" when null.
                                                param.put(colName,cd.getString(cd.getColumnIndexOrThrow(colName)) ==null?"0.0": MRApplication.decimal.format(cd.getDouble(cd.getColumnIndexOrThrow(colName))));
                                                break;
                                            default:
                                                param.put(colName,cd.getString(cd.getColumnIndexOrThrow(colName)) == null?"":cd.getString(cd.getColumnIndexOrThrow(colName)));
                                        }
                                    }
                                    params.add(param);
                                }
                            }
                            cd.close();
                        }

                        // details holds a JSON string inside the request, not a nested object.
                        jObject.put("details", new com.google.gson.Gson().toJson(params));
                        Call<APIResponse> call = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), jObject);
                        // execute() blocks until the reply arrives, which is why this code runs on
                        // the background executor.
                        Response<APIResponse> responseapi = call.execute();
                        if (responseapi != null && responseapi.isSuccessful()) {
                            APIResponse responsef = responseapi.body();
                            if (responsef != null && responsef.d.isSuccess()) {
                                // The row marked as uploaded is the one whose id the server
                                // returns in d.ID; Status 1 takes it out of UPLOAD_SQL's Status=0
                                // filter.
                                MRApplication.db.execSQL("UPDATE StockRequestMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(responsef.d.ID)});
                                cm.close();
                                return true;
                            }
                        }
                    }

                }
                cm.close();
            }
        } catch (IOException e) {
            if (cm != null) {
                cm.close();
            }
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Resets the screen whether or not the upload succeeded, so after a failure the saved row
     * stays local with Status 0.
     */
    private void onSendStockTransferxPostExecute(boolean bgResult,int id) {
        resetScreen(id);
        hideProgressDialog();
    }
}
