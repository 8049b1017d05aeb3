/*
 * Runs a goods receive (GRN/GRV) entry screen for one party. Items collect in the
 * GoodsReceiveNoteDetailsCart table, added by barcode scans here or by the add and update screens,
 * and the list is re-read from that table. Saving turns the cart into one GoodsReceiveNoteMaster
 * row plus GoodsReceiveNoteDetails rows. onCreate picks new or edit mode from the UPDATESTATUS
 * extra, and both modes empty the cart first; edit mode then copies the saved details back into
 * it. Save opens cartCursor through hasItemsInCart and walks it, then either offers a background
 * upload or goes straight to resetScreen, which clears the company's cart rows and closes the
 * screen.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.schema.BarcodeFormat;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.GRNGRVEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.GRNGRVItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import com.google.gson.Gson;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Also receives row taps and remove requests from the item list adapter through
 * OnCartDetailsListner.
 */
public class GoodsReceiveActivity extends BaseActivity implements View.OnClickListener ,  GRNGRVEntryItemListRecycleAdapter.OnCartDetailsListner {
    private TextView tvVoucherNo, etCustomerName, tvDate,tvItemCount;
    private Calendar cal;
    /**
     * Voucher counter: the CNo read from VoucherTypeMaster in new mode, or the stored VchID in
     * edit mode; stays 1 when no matching voucher type row exists.
     */
    private int vchID1;
    /**
     * Only filled in edit mode, from the loaded master row; saveUpdateGRNGRV writes it back
     * unchanged as VoucherDate.
     */
    private String vdate;
    /**
     * Display voucher number, built as prefix + zero-padded vchID1 + suffix, or read back from the
     * master row in edit mode.
     */
    private String voucherNO1;
    private String prefix = "", suffix = "";
    /**
     * The zero-padded counter alone, without prefix or suffix, stored as VoucherNumber on new
     * entries.
     */
    private String voucherNumer = "";
    private String MailingName = "";
    private RecyclerView lvItems;
    /**
     * _id of the GoodsReceiveNoteMaster row being edited; stays 0 for a new entry.
     */
    private int UPID = 0;
    /**
     * 0 means a new entry; any other value routes setup and save to the edit paths.
     */
    private int UPDATESTATUS = 0;
    /**
     * Currency decimal places, loaded from settings in onCreate and used to scale a price read
     * from a barcode.
     */
    private int currencyNOD = 2;
    private View btnAddItemList,btnScanItem,btnSave;
    /**
     * Party id that keys the cart rows; 0 makes getCustomerDetails look the party up by name
     * instead of by id.
     */
    private int LID;
    private String LName;
    private String PinCode;
    private String LAddress;
    private String LAddress2;
    private String LAddress3;
    private String Email;
    private String Mobile;
    private String Phone;
    private String CST;
    private String TIN;
    private String GSTIN;
    private String State, StateCode;
    private String parent;
    private GRNGRVEntryItemListRecycleAdapter adapter;
    /**
     * itemCursor backs the list and the back-press check; cartCursor is opened by hasItemsInCart
     * and closed by whichever save method called it.
     */
    private Cursor cartCursor,itemCursor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_invoice);
        // db and dbUtils are inherited fields, pointed at the application-wide database and helper
        // before any query runs.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        this.cal = Calendar.getInstance();
        currencyNOD = dbUtils.getCurrencyDecimals();
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");

        getSupportActionBar().setSubtitle("GRN/GRV");
        getSupportActionBar().setTitle(LName);
        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        etCustomerName = (TextView) findViewById(R.id.etCustomerName);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        btnSave = findViewById(R.id.btnSave);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        // The extras decide the mode; in edit mode setUpdateGRNDetailsEntry later replaces LID and
        // LName with the values stored on the master row.
        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("ID", 0);
        if (UPDATESTATUS == 0) {
            setGRNDetailsEntry();
        } else {
            setUpdateGRNDetailsEntry();
        }
        btnSave.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        // Back presses go through the callback below, so leaving a screen with listed items needs
        // confirmation.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the cart on every resume, so edits made on the add, update or scanner screens
        // show up on return.
        invoiceItemList();
    }
    /**
     * Asks before leaving only when the cart listing has rows; an empty list finishes at once.
     * Leaving deletes no cart rows; the next entry started here clears them in onCreate.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor!=null && itemCursor.getCount()>0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoodsReceiveActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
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
                AlertDialog dialog = builder.create();
                dialog.show();
            }else
            {
                finish();
            }
        }
    };
    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            // Disabled before dispatch so a second tap cannot start a second save; the save
            // methods only turn it back on when the cart is empty.
            btnSave.setEnabled(false);
            if (UPDATESTATUS == 0) {
                saveGRNGRV();
            } else {
                saveUpdateGRNGRV();
            }
        } else if (view == btnAddItemList) {
            // The add screen gets the party, the edit flag and the master id; anything it adds
            // lands in the cart and appears through onResume.
            Intent intent = new Intent(this, AddGRNGRVItemListActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("ISUPDATE", UPDATESTATUS == 1);
            intent.putExtra("MASTERID", UPID);
            startActivity(intent);
        }
        else  if (view == btnScanItem) {
            // Starts a scan with ZXing; the scanned text comes back through onActivityResult.
            IntentIntegrator scanBuilder=new IntentIntegrator(this);
            scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);
            scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");
            scanBuilder.setBeepEnabled(true);
            scanBuilder.setOrientationLocked(false);
            scanBuilder.initiateScan();
        }
    }

    /**
     * Deletes every cart row, for all companies and parties, so each entry starts from an empty
     * cart.
     */
    private void clearItemCartDetails() {
        db.delete("GoodsReceiveNoteDetailsCart", null, null);
    }
    @Override
    public void onItemClick(GRNGRVItemListDataHolder object) {
        // Opens the per-item edit screen with the tapped row; its changes show through the refresh
        // in onResume.
        Intent intent = new Intent(this, UpdateGRNGRVItemDialogEntryActivity.class);
        intent.putExtra("LID", LID);
        intent.putExtra("DATA", object);
        startActivity(intent);
    }

    /**
     * Asks before removing; Yes deletes this item's cart rows for the current company and party,
     * then reloads the list and count.
     */
    @Override
    public void onRemoveItem(GRNGRVItemListDataHolder entryObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Remove Item," + entryObject.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }

        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                db.delete("GoodsReceiveNoteDetailsCart", "CompanyId=? and ItemID=? and LID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(entryObject.ItemId), String.valueOf(LID)});
                invoiceItemList();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up a scanned code and adds to that item's cart quantity. A plain scan adds 1. A
     * barcode that matches the configured length and prefix has the item code, and optionally a
     * quantity, cut out of it. The new total is converted across the item's units, and the cart
     * row is replaced by a new one.
     */
    private void SearchAndAddBarCodeItem(String barcode) {
        boolean spiltbycode=false;
       double value=1;
       String itemCode=barcode;
       BarcodeFormat barcodeFormat= dbUtils.getBarcodeRange();
       try
        {
            // Barcodes with the configured prefix and length carry the item code and an optional quantity
            if (dbUtils.isBarcodeSettings() && barcodeFormat.barcodeLength==barcode.trim().length()&& barcode.startsWith(String.valueOf(barcodeFormat.prefix)))
            {
                spiltbycode=true;
                // The configured start position is passed lowered by one and the end as is, so the
                // code digits are taken from inside the barcode instead of the whole string.
                itemCode=Utils.getsplitByposition(barcode,barcodeFormat.itemCodeStart-1,barcodeFormat.itemCodeEnd);
                if (barcodeFormat.hasQty)
                {
                    // The quantity digits are parsed raw here and scaled later by the item's
                    // MUNOD, once the item row is known.
                    value=Double.parseDouble(Utils.getsplitByposition(barcode,barcodeFormat.qtyStart-1,barcodeFormat.qtyEnd));
                }
                if (barcodeFormat.hasPrice)
                {
                    double unitvalue=Double.parseDouble(Utils.getsplitByposition(barcode,barcodeFormat.priceStart-1,barcodeFormat.priceEnd));
                    unitvalue=unitvalue / Math.pow(10, currencyNOD);
                   dbUtils.roundValue(unitvalue,currencyNOD);
                }
            }
        }catch (Exception e)
        {
            Utils.showToast("Barcode Not Supported",1);
            return;
        }
        // Starts from ItemMaster so an item not yet in the cart is still found, left-joined to
        // this party's cart row to carry its current EQty; the match is on the exact ItemCode.
        // Indexes read below: 1 ItemID, 4 EQty, 10 Conversion, 11 Denom, 12 MUNOD, 13 ALTUNOD, 19
        // TUNOD, 21 TConversion, 22 TDenom, 24 LItemName.
        Cursor cursor = db.rawQuery("  SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,ifnull(ic.eneteredQty,0) EQty,ifnull(ic.Unit,im.Unit) SelectedUnit,ifnull(ic.Qty,0) Qty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(im.LocalName,'') as LItemName  FROM ItemMaster im LEFT JOIN GoodsReceiveNoteDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.LID=? WHERE  im.CompanyID=? and (im.ItemName like ? OR im.ItemCode like ? ) and im.ItemCode=?  Order by im.ItemName",
                        new String[]{String.valueOf(LID), dbUtils.getCompanyId(), "%%", "%%", itemCode});
        double selected_Qty = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // The old cart row is removed before the insert further down; its quantity was
                // already returned as EQty and is added to the new total, so the item keeps one
                // row per party.
                MRApplication.db.delete("GoodsReceiveNoteDetailsCart", "LID=? and ItemID=? and CompanyId=?", new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(1)), dbUtils.getCompanyId()});
                final ArrayList<String> listunits = new ArrayList<String>();
                listunits.clear();
                var itemId = cursor.getInt(1);
                var munod=cursor.getInt(12);
                var altmunod=cursor.getInt(13);
                var tunod=cursor.getInt(19);
                var eneteredQty = cursor.getDouble(4);
                var onlyconvFactor = cursor.getDouble(10);
                var onlydenomFactor = cursor.getDouble(11);
                var tonlyconvFactor = cursor.getDouble(21);
                var tonlydenomFactor = cursor.getDouble(22);
                var itemName = cursor.getString(2);
                var itemlocalName = cursor.getString(24);
                var baseUnit = cursor.getString(3);
                // Uses the unit stored in the cart when it is non-blank, else the item's base
                // unit; the Simple branches below overwrite it.
                var unitExists =cursor.getString(5).trim().length() > 0;
                var selectedUnit = cursor.getString(unitExists ? 5 : 3);
                var firstUnit = cursor.getString(8);
                var secondUnit = cursor.getString(9);
                var unitType = cursor.getString(7);
                var Tunit =cursor.getString(18).trim();
                // A blank third-unit relation falls back to FirstUnit, which decides below whether
                // the third unit is converted from the first or the second unit quantity.
                var TurealtedTo =  (cursor.getString(20).trim().length()>0)?cursor.getString(20):cursor.getString(8);
                if (unitType.equals("Simple")) {
                    listunits.clear();
                    listunits.add(firstUnit);
                    if (secondUnit.trim().length()>0 && !secondUnit.trim().equals("Not Applicable"))
                    {
                        listunits.add(secondUnit);
                    }
                    if (Tunit.trim().length()>0 && !Tunit.trim().equals("Not Applicable"))
                    {
                        listunits.add(Tunit);
                    }

                }
                // Scales the raw barcode digits by the main unit decimals, e.g. digits 01500 with
                // MUNOD 3 give 1500 / 1000 = 1.5.
                if (spiltbycode && barcodeFormat.hasQty)
                {
                    value = dbUtils.roundValue(value / Math.pow(10, munod), munod);
                }
                // Scanned amount plus what the cart already held, e.g. 2 already entered and a
                // plain scan give 3.
                selected_Qty = eneteredQty + value;
                double altconvFactorQty = 0,convFactorQty=0,TconvFactorQty=0,qty=0;
                String qtyString = "";

                // Simple items store the amount in first, second and third units; the second unit
                // equals the first times Conversion over Denom, and the third is derived with
                // TConversion and TDenom from whichever unit TURelatedto names.
                if (unitType.trim().equals("Simple")) {
                    // Base unit is the first unit: with 3 entered, Conversion 12 and Denom 1, the
                    // first unit qty is 3 and the second is 36.
                    if (baseUnit.equalsIgnoreCase(firstUnit)) {
                        convFactorQty =dbUtils.roundValue( selected_Qty,munod);
                        altconvFactorQty =dbUtils.roundValue( (selected_Qty * onlyconvFactor)/onlydenomFactor,altmunod);
                        TconvFactorQty =0;
                        if (Tunit.trim().length()>=0)
                        {
                            if (TurealtedTo.equals(baseUnit))
                            {
                                TconvFactorQty =dbUtils.roundValue( (convFactorQty * tonlyconvFactor)/tonlydenomFactor,tunod);
                            }
                            else
                            {
                                TconvFactorQty =dbUtils.roundValue( (altconvFactorQty * tonlyconvFactor)/tonlydenomFactor,tunod);
                            }
                        }
                        selectedUnit = firstUnit;
                        qty = convFactorQty;
                    } else if (baseUnit.equalsIgnoreCase(secondUnit)) {
                        if (onlyconvFactor > 0) {
                             convFactorQty =dbUtils.roundValue( (selected_Qty * onlydenomFactor)/onlyconvFactor,munod);
                        }
                         altconvFactorQty=dbUtils.roundValue( selected_Qty ,altmunod);
                        TconvFactorQty =0;
                        if (Tunit.trim().length()>=0)
                        {
                            if (TurealtedTo.equals(baseUnit))
                            {
                                TconvFactorQty =dbUtils.roundValue( (convFactorQty * tonlyconvFactor)/tonlydenomFactor,tunod);
                            }
                            else
                            {
                                TconvFactorQty =dbUtils.roundValue( (altconvFactorQty * tonlyconvFactor)/tonlydenomFactor,tunod);
                            }
                        }
                        qty = altconvFactorQty;
                        selectedUnit = secondUnit;

                    } else if (baseUnit.equalsIgnoreCase(Tunit))
                    {
                        TconvFactorQty=dbUtils.roundValue( selected_Qty,tunod);
                        if (TurealtedTo.equals(firstUnit))
                        {
                            if (tonlyconvFactor>0)
                            {
                                convFactorQty=dbUtils.roundValue( (TconvFactorQty *tonlydenomFactor)/tonlyconvFactor,munod);
                            }
                            altconvFactorQty =dbUtils.roundValue( (convFactorQty * onlyconvFactor) /onlydenomFactor,altmunod);
                        }
                        else
                        {
                            if (tonlyconvFactor>0)
                            {
                                altconvFactorQty=dbUtils.roundValue( (TconvFactorQty *tonlydenomFactor)/tonlyconvFactor,altmunod);
                            }
                            if (onlyconvFactor>0) {
                                convFactorQty = dbUtils.roundValue((altconvFactorQty * onlydenomFactor) / onlyconvFactor, munod);
                            }

                        }
                        selectedUnit = Tunit;
                        qty = TconvFactorQty;
                    }
                    else {
                        // A base unit matching none of the three units stores all converted
                        // quantities as 0.
                        convFactorQty=0;
                        altconvFactorQty=0;
                        TconvFactorQty=0;
                        qty=0;
                    }
                    // Readable summary such as 3.0BOX=36.0PCS for first unit BOX and second unit
                    // PCS; the second part is omitted when the second-unit qty is 0.
                    qtyString = convFactorQty + firstUnit;
                    qtyString += (altconvFactorQty>0) ? "=" + altconvFactorQty +secondUnit: "";

                }

                // For items that are not Simple the converted quantities stay 0, QtyString stays
                // empty and the unit stays as read, so only eneteredQty holds the amount.
                ContentValues contentValues = new ContentValues();
                contentValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                contentValues.put("LID", LID);
                contentValues.put("ItemId", itemId);
                contentValues.put("ItemName", itemName);
                contentValues.put("eneteredQty", selected_Qty);
                contentValues.put("Unit", selectedUnit);
                contentValues.put("Qty", qty);
                contentValues.put("ConvQty", convFactorQty);
                contentValues.put("QtyString", qtyString);
                contentValues.put("AConvQty", altconvFactorQty);
                contentValues.put("SBUnit", baseUnit);
                contentValues.put("TConvQty", TconvFactorQty);
                contentValues.put("LItemName", itemlocalName);
                MRApplication.db.insert("GoodsReceiveNoteDetailsCart", null, contentValues);
                invoiceItemList();

            } else {
                // Shown when the scanned code, or the code cut from it, matches no item of this
                // company.
                Utils.showToast("No Item Found", 1);
            }

            cursor.close();
        } else {
            Utils.showToast("No Item Found", 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those go on to the default handling.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanResult != null) {
            // No contents means the scan screen was closed without reading a code.
            if (scanResult.getContents() == null) {
                Utils.showToast("Cancelled", 1);
            } else {
                var scanned = scanResult.getContents();
                SearchAndAddBarCodeItem(scanned.trim());

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Reloads the cart for the list. The selected columns and their order match the scan lookup,
     * and the save methods read this same layout by index: 1 ItemID, 2 ItemName, 4 EQty, 5
     * SelectedUnit, 6 Qty, 14 ConvQty, 15 QtyString, 16 AConvQty, 17 SBUnit, 23 TConvQty, 24
     * LItemName.
     */
    private void invoiceItemList() {
        String itemQry = "  SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,ifnull(ic.eneteredQty,0) EQty,ifnull(ic.Unit,im.Unit) SelectedUnit,ifnull(ic.Qty,0) Qty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(im.LocalName,'') as LItemName  FROM GoodsReceiveNoteDetailsCart ic LEFT JOIN  ItemMaster im on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId and  ic.LID=? WHERE  ic.CompanyID=?  Order by im.ItemName";


        itemCursor = db.rawQuery(itemQry, new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        // The adapter is built once; later refreshes only hand it the new cursor.
        if (adapter == null) {
            adapter = new GRNGRVEntryItemListRecycleAdapter(this, itemCursor, LID);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);

        } else {
            // The cursor swap is posted to the RecyclerView so it runs on a later pass of the main
            // thread instead of inside a running layout.
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(itemCursor);
                }
            });

        }
        // The count label is set from the fresh cursor right away, before the posted swap runs.
        if (itemCursor!=null && itemCursor.getCount()>0)
        {
            tvItemCount.setText("Item Count : "+itemCursor.getCount());

        }
        else
        {
            tvItemCount.setText("Item Count : 0");
        }
    }

    /**
     * Saves an edited voucher. The master row keeps its number and date, gets a new item count,
     * godown, time and Status 0, and its detail rows are replaced with the current cart.
     */
    private void saveUpdateGRNGRV() {
        btnSave.setEnabled(false);

        Integer status = 0;
        if (!hasItemsInCart()) {
            Utils.showToast("Select Item for GRN/GRV", 1);
            btnSave.setEnabled(true);
            return;
        }

        ContentValues cvMaster = new ContentValues();
        ContentValues cvDetails = new ContentValues();

        // Only PinCode and MailingName from the party lookup are used by this update; the other
        // party fields stay as first saved.
        getCustomerDetails();


        cvMaster.put("VchId", vchID1);
        cvMaster.put("VoucherNo", voucherNO1);
        cvMaster.put("PartyID", LID);
        cvMaster.put("VoucherDate", vdate);
        // Status 0 marks the row as not uploaded, which the upload query requires, so an edited
        // voucher can be sent again.
        cvMaster.put("Status", status);
        cvMaster.put("CompanyId", MRApplication.dbUtils.getCompanyId());
        cvMaster.put("ItemCount", cartCursor.getCount());
        cvMaster.put("Godown", MRApplication.dbUtils.getGodown());
        cvMaster.put("UpdatedTime", MRApplication.dbUtils.getDatabaseNow());
        cvMaster.put("PINCode", this.PinCode);
        cvMaster.put("MailingName", this.MailingName);

        db.update("GoodsReceiveNoteMaster", cvMaster, "_id=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        // Old detail rows go first so that items removed from the cart do not stay on the saved
        // voucher.
        db.delete("GoodsReceiveNoteDetails", "CompanyId=? and MID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(UPID)});

        // cvDetails is reused, but every key is put again on each pass, so no value carries over
        // from the previous item.
        for (int i = 0; i < cartCursor.getCount(); i++) {
            cartCursor.moveToPosition(i);
            cvDetails.put("MID", UPID);
            cvDetails.put("VchId", vchID1);
            cvDetails.put("ItemID", cartCursor.getInt(1));
            cvDetails.put("ItemName", cartCursor.getString(2).trim());
            cvDetails.put("Qty", cartCursor.getDouble(6));
            cvDetails.put("Unit", cartCursor.getString(5));
            cvDetails.put("CompanyId", dbUtils.getCompanyId());
            cvDetails.put("eneteredQty", cartCursor.getDouble(4));
            cvDetails.put("ConvQty", cartCursor.getDouble(14));
            cvDetails.put("QtyString", cartCursor.getString(15).trim());
            cvDetails.put("AConvQty", cartCursor.getDouble(16));
            cvDetails.put("LItemName", cartCursor.getString(24));
            cvDetails.put("SEQty", 0);
            cvDetails.put("SBUnit", cartCursor.getString(17).trim());
            cvDetails.put("TConvQty", cartCursor.getDouble(23));

            db.insert("GoodsReceiveNoteDetails", null, cvDetails);

        }
        cartCursor.close();
        Utils.showToast("GRN/GRV Updated Succesfully", 1);
        // When the sync-alert setting is on, the user is asked about uploading; otherwise the cart
        // is cleared and the screen closes at once.
        if (dbUtils.isSyncAlert()) {
            sendToServerRequest(UPID);
        } else {
            resetScreen(UPID);
        }
    }

    /**
     * Opens cartCursor with the cart listing and reports whether it has rows. It closes the cursor
     * itself only when empty, so after a true result the caller must walk and close cartCursor.
     */
    private boolean hasItemsInCart() {

        cartCursor = db.rawQuery("  SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,ifnull(ic.eneteredQty,0) EQty,ifnull(ic.Unit,im.Unit) SelectedUnit,ifnull(ic.Qty,0) Qty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(im.LocalName,'') as LItemName  FROM GoodsReceiveNoteDetailsCart ic LEFT JOIN  ItemMaster im on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId and  ic.LID=? WHERE  ic.CompanyID=?  Order by im.ItemName",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        boolean hasItems = cartCursor != null && !(cartCursor.getCount() <= 0);
        if (cartCursor != null && !hasItems) cartCursor.close();
        return hasItems;
    }

    /**
     * Saves a new voucher: inserts the master row with the party, numbering, trip and visit data,
     * inserts one detail row per cart row, then raises the voucher counter.
     */
    private void saveGRNGRV() {
        btnSave.setEnabled(false);
        Integer status = 0;
        if (!hasItemsInCart()) {
            Utils.showToast("Select Item for GRN/GRV", 1);
            btnSave.setEnabled(true);
            return;
        }
        ContentValues cvMaster = new ContentValues();
        ContentValues cvDetails = new ContentValues();

        // Fills the address, contact, GSTIN, state and parent fields that are copied into the
        // master row below.
        getCustomerDetails();


        // VoucherDate comes from cal, which was set when the screen was created, not at the moment
        // of saving.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String t_paytime = df.format(cal.getTime());
        cvMaster.put("VchId", vchID1);
        cvMaster.put("VoucherNo", voucherNO1);
        cvMaster.put("PartyID", LID);
        cvMaster.put("Party", LName);
        cvMaster.put("Address", LAddress);
        cvMaster.put("Address2", LAddress2);
        cvMaster.put("Address3", LAddress3);
        cvMaster.put("Email", Email);
        cvMaster.put("Mob", Mobile);
        cvMaster.put("Status", status);
        cvMaster.put("Narration", "");
        cvMaster.put("VoucherDate", t_paytime);
        cvMaster.put("Lattitude", 0);
        cvMaster.put("Longitude", 0);
        cvMaster.put("accuracy", 0);
        cvMaster.put("UserID", dbUtils.getAppUser());
        cvMaster.put("CompanyId", dbUtils.getCompanyId());
        cvMaster.put("ItemCount", cartCursor.getCount());
        cvMaster.put("GSTIN", GSTIN);
        cvMaster.put("State", State);
        cvMaster.put("partyParent", parent);
        cvMaster.put("Prefix", prefix);
        cvMaster.put("Suffix", suffix);
        cvMaster.put("VoucherNumber", voucherNumer);
        cvMaster.put("Godown", dbUtils.getGodown());
        cvMaster.put("TripId", dbUtils.getActiveTripId());
        cvMaster.put("VisitId", dbUtils.getVisitId());
        cvMaster.put("FinId", dbUtils.getFinId());
        cvMaster.put("CreatedTime", dbUtils.getDatabaseNow());
        cvMaster.put("UpdatedTime", dbUtils.getDatabaseNow());
        cvMaster.put("PINCode", this.PinCode);
        cvMaster.put("MailingName", this.MailingName);

        // The new row id links every detail row through MID and is passed on to the upload or the
        // details screen.
        long inserted = db.insert("GoodsReceiveNoteMaster", null, cvMaster);
        for (int i = 0; i < cartCursor.getCount(); i++) {
            cartCursor.moveToPosition(i);
            cvDetails.put("MID", inserted);
            cvDetails.put("VchId", vchID1);
            cvDetails.put("ItemID", cartCursor.getInt(1));
            cvDetails.put("ItemName", cartCursor.getString(2).trim());
            cvDetails.put("Qty", cartCursor.getDouble(6));
            cvDetails.put("Unit", cartCursor.getString(5));
            cvDetails.put("CompanyId", dbUtils.getCompanyId());
            cvDetails.put("eneteredQty", cartCursor.getDouble(4));
            cvDetails.put("ConvQty", cartCursor.getDouble(14));
            cvDetails.put("QtyString", cartCursor.getString(15).trim());
            cvDetails.put("AConvQty", cartCursor.getDouble(16));
            cvDetails.put("LItemName", cartCursor.getString(24));
            cvDetails.put("SEQty", 0);
            cvDetails.put("SBUnit",  cartCursor.getString(17).trim());
            cvDetails.put("TConvQty", cartCursor.getDouble(23));

            db.insert("GoodsReceiveNoteDetails", null, cvDetails);
        }

        // Raises the counter on the same VoucherTypeMaster row setVoucherDetails read, so the next
        // new entry gets the next number.
        db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "GRN/GRV", String.valueOf(dbUtils.getFinId())});

        cartCursor.close();
        Utils.showToast("GRN/GRV Saved", 1);

        if (dbUtils.isSyncAlert())
            sendToServerRequest((int) inserted);
        else
            resetScreen((int) inserted);
    }


    /**
     * Resets the party fields and loads them again. A non-zero LID is looked up by id in
     * PartyMaster. LID 0 with a name other than Cash is looked up by name in NewPartyMaster. Cash
     * with LID 0 leaves every field empty. Only the first row found is used.
     */
    private void getCustomerDetails() {
        LAddress = "";
        Mobile = "";
        Phone = "";
        Email = "";
        CST = "";
        TIN = "";
        GSTIN = "";
        State = "";
        StateCode = "";
        parent = "";
        this.PinCode = "";
        this.MailingName = "";
        Cursor cursor = null;
        if (LID != 0) {
            cursor = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address3,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});

        } else if (!LName.equals("Cash")) {
            // The name is used as a LIKE pattern without wildcards, so it must match the whole
            // party name; NewPartyMaster has no CST, TIN, PINCode or MailingName, and they come
            // back as empty strings.
            cursor = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), LName});
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                LAddress = cursor.getString(3);
                LAddress2 = cursor.getString(4);
                LAddress3 = cursor.getString(5);
                Mobile = cursor.getString(6);
                Phone = cursor.getString(7);
                Email = cursor.getString(8);
                CST = cursor.getString(9);
                TIN = cursor.getString(10);
                GSTIN = cursor.getString(11);
                State = cursor.getString(12);
                StateCode = cursor.getString(13);
                parent = cursor.getString(14);
                this.PinCode = cursor.getString(15);
                this.MailingName = cursor.getString(16).trim();
            }
            cursor.close();
        }

    }

    /**
     * New entry: empties the cart, shows the current date as day-month-year and works out the next
     * voucher number.
     */
    private void setGRNDetailsEntry() {
        clearItemCartDetails();
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        setVoucherDetails();
    }

    /**
     * Edit entry: empties the cart, loads the number, date and party of the master row UPID, then
     * copies its detail rows into the cart. If the row is missing, the date and number shown stay
     * empty.
     */
    private void setUpdateGRNDetailsEntry() {
        clearItemCartDetails();
        Cursor cursor = db.rawQuery("SELECT VchID,Voucherno,VoucherDate,PartyID,Party FROM GoodsReceiveNoteMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        String vDate = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                vdate = vDate = cursor.getString(2);
                vchID1 = cursor.getInt(0);
                voucherNO1 = cursor.getString(1).trim();
                // The stored party replaces the one from the intent, so cart rows and party
                // lookups use the voucher's own party.
                LID = cursor.getInt(3);
                LName = cursor.getString(4).trim();
            }
            cursor.close();
        }
        tvDate.setText(dbUtils.getDateOf(vDate));
        tvVoucherNo.setText(voucherNO1);
        etCustomerName.setText(LName);
        setItemDetails();
    }

    /**
     * Builds the next voucher number from the GRN/GRV row of VoucherTypeMaster for this company,
     * godown and financial year. Example: prefix GRN, CNo 7, width 4 and empty suffix give
     * GRN0007; a width of 0 gives the unpadded GRN7.
     */
    private void setVoucherDetails() {
        vchID1 = 1;
        String prefix = "";
        int width = 4;
        String suffix = "";
        Cursor cursor = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "GRN/GRV", String.valueOf(dbUtils.getFinId())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // The query already filters on this type; the trimmed check keeps only exact
                    // matches, and if several rows match the last one wins.
                    if (cursor.getString(0).trim().equals("GRN/GRV")) {
                        prefix = cursor.getString(1);
                        suffix = cursor.getString(2);
                        vchID1 = cursor.getInt(3);
                        width = cursor.getInt(4);
                    }
                }
            }
            cursor.close();
        }
        // The locals shadow the fields while the row is read, and are copied here so saveGRNGRV
        // can store them.
        this.prefix = prefix;
        this.suffix = suffix;
        voucherNumer = String.format(width > 0 ? ("%0" + width + "d") : "%d", vchID1);

        voucherNO1 = prefix + String.format(width > 0 ? ("%0" + width + "d") : "%d", vchID1) + suffix;
        tvVoucherNo.setText("# : " + voucherNO1);
        etCustomerName.setText(LName);

    }

    /**
     * Copies each saved detail row of master UPID into the cart under the current party: an
     * existing cart row for the item is updated, otherwise a new one is inserted. ConvQty falls
     * back to Qty, and SBUnit to Unit, when they are null.
     */
    private void setItemDetails() {
        Cursor cursor = db.rawQuery("SELECT ItemID,eneteredQty,Unit,Qty,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty,ifnull(QtyString,'') as QtyString,ifnull(AConvQty,0) as AConvQty,ifnull(TConvQty,0) as TConvQty,ifnull(ItemName,'') as ItemName,ifnull(LItemName,'') as LItemName,ifnull(SBUnit,Unit) as SBUnit  FROM GoodsReceiveNoteDetails WHERE MID=?", new String[]{String.valueOf(UPID)});
        if (cursor != null) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                values.clear();
                values.put("LID", LID);
                values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                values.put("ItemId", cursor.getInt(0));
                values.put("eneteredQty", cursor.getDouble(1));
                values.put("Unit", cursor.getString(2));
                values.put("Qty", cursor.getDouble(3));
                values.put("ConvQty", cursor.getDouble(4));
                values.put("QtyString", cursor.getString(5));
                values.put("AConvQty", cursor.getDouble(6));
                values.put("TConvQty", cursor.getDouble(7));
                values.put("ItemName", cursor.getString(8));
                values.put("LItemName", cursor.getString(9));
                values.put("SBUnit", cursor.getString(10));


                Cursor cursor1 = MRApplication.db.rawQuery("SELECT ItemID From GoodsReceiveNoteDetailsCart WHERE CompanyId=? and ItemID=? and LID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(cursor.getInt(0)), String.valueOf(LID)});
                if (cursor1 != null && cursor1.getCount() > 0) {
                    db.update("GoodsReceiveNoteDetailsCart", values, "CompanyId=? and ItemID=? and LID=?", new String[]{MRApplication.dbUtils.getCompanyId(), String.valueOf(cursor.getInt(0)), String.valueOf(LID)});
                } else {
                    db.insert("GoodsReceiveNoteDetailsCart", null, values);
                }
                if (cursor1 != null) cursor1.close();
            }
            cursor.close();
        }
    }

    /**
     * Asks whether to upload the saved voucher. The dialog cannot be dismissed, so one of the two
     * choices always runs and both end in resetScreen.
     */
    private void sendToServerRequest(final int masterId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Entry?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                resetScreen(masterId);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendGRNGRVx(masterId);
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes every cart row of the company. After a new save it opens the details screen for the
     * saved voucher; after an edit it only closes this screen.
     */
    private void resetScreen(int masterId) {
        db.delete("GoodsReceiveNoteDetailsCart", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
        if (UPDATESTATUS == 0) {
            Intent intent = new Intent(GoodsReceiveActivity.this, StockTransferDetailsActivity.class);
            intent.putExtra("REQUEST", "GRN/GRV");
            intent.putExtra("ID", masterId);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Runs the upload on the inherited executor and posts the outcome back through mainHandler, so
     * the UI steps happen on the main thread.
     */
    public void sendGRNGRVx(int masterId) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean success = doSendGRNGRVx(masterId);
            mainHandler.post(() -> onSendGRNGRVxPostExecute(success, masterId));
        });
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT _id  as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,PartyID,Party,Address,Address2,Address3,Email,Mob,ifnull(VoucherAmount,0) as VoucherAmount,Status as GRVStatus,Narration,Lattitude,Longitude,accuracy,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,Prefix,Suffix,VoucherNumber,Godown,TripId,VisitId,ifnull(PINCode,'') as PINCode FROM GoodsReceiveNoteMaster WHERE Status=0 and CompanyId=? and UserId=? and _id =? Order by _id";

    /**
     * Uploads master row masterId if it is still at Status 0 and belongs to this company and user.
     * Every master column is sent as a string, with null as an empty string, plus a details field
     * holding the detail rows as JSON text. Returns true only when the server reports success,
     * after marking the row uploaded; an IOException or a failed response returns false.
     */
    private boolean doSendGRNGRVx(int masterId) {
        try {
            Cursor cursor = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(masterId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int iRow = 0; iRow < cursor.getCount(); iRow++) {
                        cursor.moveToPosition(iRow);
                        ArrayList<Map<String, Object>> dataResult = new ArrayList<Map<String, Object>>();
                        APIRequest data = new APIRequest("");
                        data.put("type", "Android_MPOS_GRNGRVMaster");
                        String filter = "SELECT * FROM GoodsReceiveNoteDetails WHERE MID=?";
                        Cursor cursor1 = MRApplication.db.rawQuery(filter, new String[]{cursor.getString(0)});
                        data.put("customerId", MRApplication.dbUtils.getCustomerId());
                        data.put("companyId", MRApplication.dbUtils.getCompanyId());
                        data.put("userId", MRApplication.dbUtils.getAppUser());

                        for (String columnName : cursor.getColumnNames()) {
                            // Each master column is copied under its own alias from the upload
                            // query, so renaming an alias there changes the key the server
                            // receives.
                            data.put(columnName, cursor.getString(cursor.getColumnIndexOrThrow(columnName)) == null ? "" : cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
                        }

                        dataResult.clear();
                        if (cursor1 != null) {
                            if (cursor1.getCount() > 0) {

                                // Quantity columns are sent as formatted decimals
                                ArrayList<String> columnNames = new ArrayList<String>();
                                columnNames.add("eneteredQty");
                                columnNames.add("Qty");
                                columnNames.add("ConvQty");
                                columnNames.add("SEQty");
                                columnNames.add("TConvQty");
                                columnNames.add("AConvQty");
                                for (int jRow = 0; jRow < cursor1.getCount(); jRow++) {
                                    cursor1.moveToPosition(jRow);
                                    Map<String, Object> rows = new LinkedHashMap<String, Object>();

                                    for (String columnName : cursor1.getColumnNames()) {
                                        // Quantity columns are formatted with the application's
                                        // decimal format; every other column is sent as text, with
                                        // null as an empty string.
                                        rows.put(columnName, columnNames.contains(columnName) ? MRApplication.decimal.format(cursor1.getDouble(cursor1.getColumnIndexOrThrow(columnName))) : (cursor1.getString(cursor1.getColumnIndexOrThrow(columnName)) == null ? "" : cursor1.getString(cursor1.getColumnIndexOrThrow(columnName))));
                                    }

                                    dataResult.add(rows);
                                }

                            }
                            cursor1.close();
                        }

                        Gson jsonConverter = new Gson();
                        // The detail list is serialised to a JSON string and sent as one field
                        // instead of a nested object.
                        String jsonResponse = jsonConverter.toJson(dataResult);
                        data.put("details", jsonResponse);

                            // execute() blocks until the server answers, so this must stay on the
                            // background thread.
                            retrofit2.Response<APIResponse> response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(),data).execute();

                            if (response != null && response.isSuccessful()) {

                                APIResponse result = response.body();

                                if (result != null && result.d.isSuccess()) {
                                    // Status 1 keeps the row out of later uploads; the row is
                                    // picked by the ID the server echoes back, and its ServerID is
                                    // stored.
                                    MRApplication.db.execSQL("UPDATE GoodsReceiveNoteMaster SET Status=1,UploadedServerID=? WHERE _id=?", new Object[]{result.d.ServerID, String.valueOf(result.d.ID)});
                                    cursor.close();
                                    return true;
                                }

                            }
                    }
                }
                cursor.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Resets the screen whatever the outcome; a failed upload leaves the master row at Status 0,
     * so the Send all action can still send it.
     */
    private void onSendGRNGRVxPostExecute(boolean success, int masterId) {
        resetScreen(masterId);
        hideProgressDialog();
    }
}
