/*
 * Runs the screen for entering and editing a physical stock voucher. Items are staged in the
 * STItemDetailsCart table, whether they come from the barcode scanner, the item-list screen or a
 * saved entry being reopened, and the RecyclerView is rebuilt from that table. Saving copies the
 * staged rows into PhysicalStockMaster and PhysicalStockDetails. It then either offers to upload
 * the entry on a background thread or closes the screen. The UPDATESTATUS intent extra selects the
 * mode: 0 starts a new voucher with an emptied cart and a fresh number, and any other value
 * reloads entry UPID into the cart. hasItemsInCart must run before either save loop, because both
 * loops read cartCursor.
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

import app.db.schema.BarcodeFormat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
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

import retrofit2.Response;

/**
 * Implements the adapter's cart callbacks, so rows can ask this screen to remove an item or to
 * re-read quantities after an edit.
 */
public class PhysicalStockActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {
    private TextView tvVoucherNo, tvDate, btnGodown, tvItemCount;
    private View btnAddItemList, btnScanItem, btnSave, NarrationView;
    private RecyclerView lvItems;
    private Calendar cal;
    private String vdate;
    /**
     * itemCursor feeds the list adapter, and cartCursor is refilled by hasItemsInCart for the save
     * loops. All three cursors are closed in onDestroy.
     */
    private Cursor itemCursor, cartCursor, cTotal;
    private int currencyNOD;
    private ApplicationPermissions permissions;
    private EditText etNarration;
    /**
     * Voucher parts filled by setVoucherDetails for a new entry and written only by
     * saveStockTransfer; an update keeps the stored values.
     */
    private String prefix = "", suffix = "", voucherNumer = "";
    /**
     * UPDATESTATUS and UPID come from the launching intent; UPID is the PhysicalStockMaster _id
     * being edited, and it stays 0 for a new entry.
     */
    private int vchID1, UPID = 0, UPDATESTATUS = 0;
    private String voucherNO1, toGodown;
    private STItemListRecycleAdapter adapter;
    /**
     * Starts as PHYSICALSTOCK and is replaced by the stored TransferType when an existing entry is
     * opened.
     */
    private String TransferType = "PHYSICALSTOCK";

    /**
     * Binds views, shows the narration box only when the setting is on, then picks new or update
     * mode before listeners are attached. Because onResume runs after this, the list is first
     * filled there, once the cart has been prepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mpos_st);
        getSupportActionBar().setTitle("Physical Stock");
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        currencyNOD = dbUtils.getCurrencyDecimals();
        this.permissions = Utils.getApplicationFeatures();

        tvVoucherNo = (TextView) this.findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) this.findViewById(R.id.tvDate);
        btnGodown = (TextView) this.findViewById(R.id.btnGodown);

        btnAddItemList = this.findViewById(R.id.btnAddItemList);
        btnScanItem = this.findViewById(R.id.btnScanItem);
        btnSave = this.findViewById(R.id.btnEntrySave);

        lvItems = (RecyclerView) this.findViewById(R.id.lvInvoiceItemLIst);
        tvItemCount = (TextView) this.findViewById(R.id.tvItemCount);
        NarrationView = this.findViewById(R.id.NarrationView);
        etNarration = (EditText) this.findViewById(R.id.etNarration);

        if (dbUtils.isNarration())
            NarrationView.setVisibility(View.VISIBLE);
        else
            NarrationView.setVisibility(View.GONE);

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        // Both extras default to 0, so an intent with neither opens a blank new voucher.
        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("ID", 0);

        if (UPDATESTATUS == 0)
            setSTDetailsEntry();
        else setUpdateSTDetailsEntry();

        btnSave.setOnClickListener(this);
        btnGodown.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        btnAddItemList.setOnClickListener(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Back navigation asks for confirmation only when the list cursor holds at least one item;
     * with a null or empty cursor the screen closes at once.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhysicalStockActivity.this);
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
                builder.create().show();
            } else finish();
        }
    };

    /**
     * Handles the result of the ZXing scanner started from btnScanItem. parseActivityResult
     * returns null for results that are not scans, and those are passed on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A scan result with no contents means the user left the scanner without reading a
            // code.
            if (result.getContents() == null)
                Utils.showToast("Cancelled", 1);
            else
                SearchAndAddBarCodeItem(result.getContents().trim());

        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a scanned code into an item code, and optionally a quantity and price, then merges it
     * into the cart. A code is split by the configured layout only when barcode settings are on,
     * its trimmed length equals barcodeLength and it starts with the configured prefix. Otherwise
     * the whole code is used as the item code with quantity 1.
     */
    private void SearchAndAddBarCodeItem(String strBarcode) {
        String strItemCode = strBarcode;
        boolean hasbarcode = false;

        BarcodeFormat barcodeFormat = dbUtils.getBarcodeRange();

        double dQty = 1, dMRP = 0;

        try {
            // Each configured start position is passed one lower than stored, and the end position
            // is passed unchanged. Any parse or substring failure in this block shows "Barcode Not
            // Supported" and adds nothing.
            if (dbUtils.isBarcodeSettings() && (barcodeFormat.barcodeLength == strBarcode.trim().length() && strBarcode.startsWith(String.valueOf(barcodeFormat.prefix)))) {
                hasbarcode = true;
                //find item code
                strItemCode = Utils.getsplitByposition(strBarcode, barcodeFormat.itemCodeStart - 1, barcodeFormat.itemCodeEnd);

                //find Qty when it wants
                if (barcodeFormat.hasQty)
                    dQty = Double.parseDouble(Utils.getsplitByposition(strBarcode, barcodeFormat.qtyStart - 1, barcodeFormat.qtyEnd));

                //find price when it wants
                if (barcodeFormat.hasPrice) {
                    dMRP = Double.parseDouble(Utils.getsplitByposition(strBarcode, barcodeFormat.priceStart - 1, barcodeFormat.priceEnd));
                    dbUtils.roundValue((dMRP / Math.pow(10, currencyNOD)), currencyNOD);
                }
            }

        } catch (Exception ex) {
            Utils.showToast("Barcode Not Supported", 1);
            return;
        }

        // Looks up an exact ItemCode match for the current company and joins any cart row already
        // held for that item. The LIKE patterns are bound to "%%", so only the ItemCode equality
        // narrows the result. When several rows match, only the first in ItemName order is used.
        Cursor crItem = db.rawQuery("  SELECT im.ID as _id" +
                ",im.ID as ItemID,im.ItemName,im.Unit,ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) SelectedUnit,ifnull(ic.Qty,0) Qty" +
                ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD" +
                ",ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.AConvQty,0) as AConvQty " +
                ",ifnull(im.LocalName,'') as LItemName " +
                " FROM ItemMaster im " +
                " LEFT JOIN STItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId" +
                "  WHERE " +
                " im.CompanyID=? " +
                " and (im.ItemName like ? OR im.ItemCode like ? ) " +
                " and im.ItemCode=? " +
                " Order by im.ItemName"

                , new String[]{dbUtils.getCompanyId(), "%" + "%", "%" + "%", strItemCode});

        if (crItem != null) {
            if (crItem.getCount() > 0) {
                crItem.moveToPosition(0);

                // The existing cart row for the item is removed, and one replacement row is
                // inserted below with the old EQty added to the scanned quantity. Scanning the
                // same plain item twice therefore gives a single row with EQty 2.
                MRApplication.db.delete("STItemDetailsCart", "ItemID=? and CompanyId=?", new String[]{String.valueOf(crItem.getInt(1)), dbUtils.getCompanyId()});

                ArrayList<String> items = new ArrayList<>();
                items.clear();

                int ItemID = crItem.getInt(1);
                int MUNodzeros = crItem.getInt(12);
                int ALTUNodzeros = crItem.getInt(13);
                double EQty = crItem.getDouble(4);

                double Conversion = crItem.getDouble(10);
                double Denom = crItem.getDouble(11);

                String ItemName = crItem.getString(2);
                String LocalName = crItem.getString(17);

                String MUnit = crItem.getString(3);
                // A blank SelectedUnit from the join falls back to the item's own unit.
                String Unit = crItem.getString(5).trim().length() <= 0 ? crItem.getString(3) : crItem.getString(5);

                String FirstUnit = crItem.getString(8);
                String SecondUnit = crItem.getString(9);
                String UnitType = crItem.getString(7);

                // For Simple items the unit list holds FirstUnit, plus SecondUnit when it is set
                // and is not "Not Applicable".
                if (UnitType.equals("Simple")) {
                    items.clear();
                    items.add(FirstUnit);
                    if (SecondUnit.trim().length() > 0 && !SecondUnit.trim().equals("Not Applicable"))
                        items.add(SecondUnit);
                }

                // A quantity embedded in the barcode is read as an integer scaled by the main
                // unit's decimals. For example, a qty field of 1500 with MUNOD 3 gives 1500 / 10^3
                // = 1.5.
                if (hasbarcode)
                    dQty = dbUtils.roundValue(dQty / (Math.pow(10, MUNodzeros)), MUNodzeros);

                EQty = dQty + EQty;

                double Qty = 0, ConvQty = 0, AQty = 0;

                String UnitView = "";

                // Works out both unit quantities for Simple items, based on which unit is the
                // item's main unit. Items of any other UnitType keep zero quantities and an empty
                // QtyString.
                if (UnitType.trim().equals("Simple")) {
                    // Main unit is FirstUnit, so EQty is the first-unit count and the alternate
                    // count is EQty * Conversion / Denom. For example, EQty 2 with Conversion 12
                    // and Denom 1 gives AQty 24.
                    if (MUnit.equalsIgnoreCase(FirstUnit)) {
                        ConvQty = dbUtils.roundValue(EQty, MUNodzeros);
                        AQty = dbUtils.roundValue((EQty * Conversion / Denom), ALTUNodzeros);
                        Qty = ConvQty;
                        Unit = FirstUnit;
                    } else if (MUnit.equalsIgnoreCase(SecondUnit)) {
                        if (Conversion > 0)
                            ConvQty = dbUtils.roundValue(EQty * Denom / Conversion, MUNodzeros);
                        Qty = dbUtils.roundValue(EQty, ALTUNodzeros);
                        AQty = Qty;
                        Unit = SecondUnit;
                    }
                    // Display text such as "2.0" + FirstUnit + "=24.0" + SecondUnit. The "=" part
                    // is dropped when the alternate quantity is not positive.
                    UnitView = ConvQty + FirstUnit + (AQty > 0 ? "=" + AQty + SecondUnit : "");
                }

                // Each key written here is also read by the cart query, so the new row shows up in
                // the list once invoiceItemList runs below.
                ContentValues cv = new ContentValues();
                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("ItemId", ItemID);
                cv.put("EQty", (EQty));
                cv.put("Unit", Unit);
                cv.put("Qty", Qty);
                cv.put("PrimQty", Qty);
                cv.put("DUnit", 0);
                cv.put("ConvQty", ConvQty);
                cv.put("DConvQty", 0);
                cv.put("QtyString", UnitView);
                cv.put("DQtyString", "");
                cv.put("AConvQty", AQty);
                cv.put("ADConvQty", 0);
                MRApplication.db.insert("STItemDetailsCart", null, cv);

                invoiceItemList();

            } else Utils.showToast("No Item Found", 1);
            crItem.close();
        } else Utils.showToast("No Item Found", 1);
    }

    /**
     * Empties the whole cart for every company; it is used when the screen opens, so no rows are
     * left over from another session.
     */
    private void clearItemCartDetails() {
        db.delete("STItemDetailsCart", null, null);
    }

    /**
     * Shows the progress dialog, runs the upload on executorService and hands the outcome to
     * mainHandler, so the network call stays off the thread that posts the dialog work.
     */
    public void sendPhysicalStockx(int id) {
        // Show the progressDialog on main thread
        showProgressDialog("Uploading......");

        executorService.submit(() -> {
            boolean response = doSendPhysicalStockx(id);
            mainHandler.post(() -> {
                onSendPhysicalStockxPostExecute(response, id);
            });
        });
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount" +
                    ",Godown as ToGodown,fromGodown,Narration,Status as OrderStatus" +
                    ",Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType " +
                    "FROM PhysicalStockMaster " +
                    "WHERE Status=0 and CompanyId=? and UserId=? and _id =? " + "Order by _id";

    /**
     * Uploads one unsent entry and returns true only when the server reports success. The master
     * row's columns become top-level request fields, and its detail rows are sent as a JSON array
     * in "details". An IOException is printed and gives false; a cursor left open is closed in
     * finally.
     */
    private boolean doSendPhysicalStockx(int id) {
        APIResponse apiResponse;
        Cursor crEntry = null;
        try {
            APIRequest request;
            Cursor crItems;
            ArrayList<Map<String, Object>> items;

            // UPLOAD_SQL filters on Status=0, so an entry already marked as sent finds no row and
            // the method returns false without a request.
            crEntry = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(id)});

            if (crEntry != null) {
                if (crEntry.getCount() > 0) {
                    for (int i = 0; i < crEntry.getCount(); i++) {
                        crEntry.moveToPosition(i);
                        items = new ArrayList<>();

                        // A new request is built for each master row, with the fixed type name and
                        // the customer, company and user identifiers.
                        request = new APIRequest("");
                        request.put("type", "Android_MPOS_PhysicalStockMasterNew");

                        String sql1 = "SELECT * FROM PhysicalStockDetails WHERE MID=?";

                        crItems = MRApplication.db.rawQuery(sql1, new String[]{crEntry.getString(0)});

                        request.put("customerId", MRApplication.dbUtils.getCustomerId());
                        request.put("companyId", MRApplication.dbUtils.getCompanyId());
                        request.put("userId", MRApplication.dbUtils.getAppUser());

                        // Copies every selected master column under its own column name, and sends
                        // a SQL NULL as an empty string.
                        for (int col = 0; col < crEntry.getColumnCount(); col++) {
                            request.put(crEntry.getColumnName(col), crEntry.getString(crEntry.getColumnIndexOrThrow(crEntry.getColumnName(col))) == null ? "" : crEntry.getString(crEntry.getColumnIndexOrThrow(crEntry.getColumnName(col))));
                        }

                        items.clear();
                        if (crItems != null) {
                            if (crItems.getCount() > 0) {
                                for (int j = 0; j < crItems.getCount(); j++) {
                                    crItems.moveToPosition(j);
                                    Map<String, Object> params = new LinkedHashMap<>();
                                    for (int col = 0; col < crItems.getColumnCount(); col++) {
                                        // The four quantity columns are formatted with the
                                        // app-wide decimal format, and a NULL becomes "0.0". Every
                                        // other detail column is sent as text, with a NULL sent as
                                        // "".
                                        switch (crItems.getColumnName(col)) {
                                            case "EQty":
                                            case "Qty":
                                            case "ConvQty":
                                            case "AConvQty":
                                                params.put(crItems.getColumnName(col), crItems.getString(crItems.getColumnIndexOrThrow(crItems.getColumnName(col))) == null ? "0.0" : MRApplication.decimal.format(crItems.getDouble(crItems.getColumnIndexOrThrow(crItems.getColumnName(col)))));
                                                break;
                                            default:
                                                params.put(crItems.getColumnName(col), crItems.getString(crItems.getColumnIndexOrThrow(crItems.getColumnName(col))) == null ? "" : crItems.getString(crItems.getColumnIndexOrThrow(crItems.getColumnName(col))));
                                                break;
                                        }
                                    }
                                    items.add(params);
                                }
                            }
                            crItems.close();
                        }
                        request.put("details", new com.google.gson.Gson().toJson(items));
                        // execute() is synchronous, which is why this method must run on the
                        // executor and not on the UI thread.
                        Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();

                        if (response != null && response.isSuccessful() && (apiResponse = response.body()) != null && (apiResponse.d.isSuccess())) {
                            // Marks as sent the row whose _id the server returns in d.ID, so the
                            // next upload's Status=0 filter skips it.
                            MRApplication.db.execSQL("UPDATE PhysicalStockMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(apiResponse.d.ID)});
                            return true;
                        }
                    }
                }
                crEntry.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crEntry != null && !crEntry.isClosed())
                crEntry.close();
        }
        // Reached on a failed response, an IOException, or when no unsent row matches id.
        return false;
    }

    /**
     * Whatever the upload result, the cart is cleared and the screen moves on; the boolean is not
     * checked here.
     */
    private void onSendPhysicalStockxPostExecute(boolean response, int id) {
        resetScreen(id);
        hideProgressDialog();
    }

    /**
     * Clears this company's staged items, so the next session starts with an empty cart. It then
     * finishes the screen.
     */
    private void resetScreen(int id) {
        db.delete("STItemDetailsCart", "CompanyId=?", new String[]{dbUtils.getCompanyId()});

        // Only a new entry (UPID 0) goes on to the details screen for the saved id; an edited
        // entry just closes back to its caller.
        if (UPID == 0) {
            Intent intent = new Intent(PhysicalStockActivity.this, StockTransferDetailsActivity.class);
            intent.putExtra("REQUEST", "PHYSICALSTOCK");
            intent.putExtra("ID", id);
            startActivity(intent);
        }

        this.finish();
    }

    /**
     * Inserts a new PhysicalStockMaster row and one PhysicalStockDetails row per cart line. It
     * then advances the voucher counter and either asks about uploading or resets. The save button
     * stays disabled after a successful save; an empty cart re-enables it.
     */
    private void saveStockTransfer() {
        btnSave.setEnabled(false);
        int status = 0;

        // Refreshes cartCursor, which the ItemCount field and the detail loop below both depend
        // on.
        if (hasItemsInCart()) {
            ContentValues cv = new ContentValues();
            ContentValues cvDetails = new ContentValues();

            // The same timestamp string fills VoucherDate, CreatedTime and UpdatedTime; cal was
            // taken when the screen was created.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String cd = simpleDateFormat.format(cal.getTime());

            cv.put("VchID", vchID1);
            cv.put("VoucherNo", voucherNO1);
            cv.put("Godown", toGodown);
            cv.put("Status", status);
            cv.put("Narration", etNarration.getText().toString().trim());
            cv.put("VoucherDate", cd);
            cv.put("Lattitude", status);
            cv.put("Longitude", status);
            cv.put("accuracy", status);
            cv.put("UserID", dbUtils.getAppUser());
            cv.put("CompanyId", dbUtils.getCompanyId());
            cv.put("ItemCount", cartCursor.getCount());
            cv.put("fromGodown", dbUtils.getGodown());

            cv.put("Prefix", prefix);
            cv.put("Suffix", suffix);
            cv.put("VoucherNumber", voucherNumer);
            cv.put("TransferType", TransferType);
            cv.put("TripId", dbUtils.getActiveTripId());
            cv.put("VisitId", dbUtils.getVisitId());
            cv.put("FinId", dbUtils.getFinId());

            cv.put("CreatedTime", cd);
            cv.put("UpdatedTime", cd);

            // sid is the new master _id. It links the detail rows through MID and is the id later
            // uploaded or shown.
            long sid = db.insert("PhysicalStockMaster", null, cv);

            // cvDetails is reused for every row; each key is overwritten on each pass, so no value
            // carries over from the previous item.
            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);

                cvDetails.put("MID", sid);
                cvDetails.put("VchId", vchID1);
                // Column positions follow the cart query in hasItemsInCart: 1 ItemID, 2 ItemName,
                // 4 EQty, 5 Unit, 6 Qty, 18 ConvQty, 20 QtyString, 22 AConvQty.
                cvDetails.put("ItemID", cartCursor.getInt(1));
                cvDetails.put("ItemName", cartCursor.getString(2));
                cvDetails.put("Qty", cartCursor.getDouble(6));
                cvDetails.put("Unit", cartCursor.getString(5));
                cvDetails.put("CompanyId", dbUtils.getCompanyId());
                cvDetails.put("EQty", cartCursor.getDouble(4));
                cvDetails.put("ConvQty", cartCursor.getDouble(18));
                cvDetails.put("QtyString", cartCursor.getString(20));
                cvDetails.put("AConvQty", cartCursor.getDouble(22));

                db.insert("PhysicalStockDetails", null, cvDetails);
            }

            // Moves the PHYSICALSTOCK counter for this company, godown and financial year on by
            // one, so the next new voucher gets the next number. Only new saves do this; updates
            // keep their number.
            String sql = "UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                    "WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?";
            db.execSQL(sql, new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PHYSICALSTOCK", String.valueOf(dbUtils.getFinId())});

            Utils.showToast("Physical Stock Saved", 1);

            // With the sync alert setting on, the user is asked whether to upload; otherwise the
            // screen resets at once.
            if (dbUtils.isSyncAlert()) sendToServerRequest((int) sid);
            else resetScreen((int) sid);

        } else {
            Utils.showToast("Select Item for Physical Stock", 1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Re-runs the cart query into cartCursor, closing the previous cursor first, and reports
     * whether any staged rows exist for the current company. Stock columns come from
     * ItemMasterStock for the current godown, and they stay 0 when no stock row matches.
     */
    private boolean hasItemsInCart() {
        String sql = "SELECT ic.ItemID as _id" +
                ",ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty" +
                ",ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty " +
                ",ifnull(ism.ACLQty,0) as ACLQty1 " +
                "FROM STItemDetailsCart ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "WHERE  ic.CompanyID=? ";
        if (cartCursor != null)
            cartCursor.close();
        cartCursor = db.rawQuery(sql, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        return !(cartCursor == null || cartCursor.getCount() <= 0);
    }

    /**
     * Rewrites entry UPID from the cart. The master row is updated in place and its detail rows
     * are deleted and re-inserted, so removed items disappear from the saved entry. The stored
     * VoucherDate (vdate) is kept, and only UpdatedTime takes the current time.
     */
    private void saveUpdateStockTransfer() {
        btnSave.setEnabled(false);
        int status = 0;

        if (hasItemsInCart()) {
            ContentValues cv = new ContentValues();
            ContentValues cvDetails = new ContentValues();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String cd = simpleDateFormat.format(cal.getTime());

            cv.put("VchID", vchID1);
            cv.put("VoucherNo", voucherNO1);
            cv.put("Godown", toGodown);
            cv.put("Status", status);
            cv.put("Narration", etNarration.getText().toString().trim());
            cv.put("VoucherDate", vdate);
            cv.put("Lattitude", status);
            cv.put("Longitude", status);
            cv.put("accuracy", status);
            cv.put("UserID", dbUtils.getAppUser());
            cv.put("CompanyId", dbUtils.getCompanyId());
            cv.put("ItemCount", cartCursor.getCount());
            cv.put("fromGodown", dbUtils.getGodown());

            cv.put("TransferType", TransferType);
            cv.put("TripId", dbUtils.getActiveTripId());
            cv.put("VisitId", dbUtils.getVisitId());
            cv.put("FinId", dbUtils.getFinId());
            cv.put("UpdatedTime", cd);

            // The update and the delete are both limited to the current company, matching how the
            // entry was loaded.
            db.update("PhysicalStockMaster", cv, "_id=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
            db.delete("PhysicalStockDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});

            for (int i = 0; i < cartCursor.getCount(); i++) {
                cartCursor.moveToPosition(i);

                // Details are re-linked to UPID, which keeps the same master id across edits; the
                // column positions match saveStockTransfer.
                cvDetails.put("MID", UPID);
                cvDetails.put("VchId", vchID1);
                cvDetails.put("ItemID", cartCursor.getInt(1));
                cvDetails.put("ItemName", cartCursor.getString(2));
                cvDetails.put("Qty", cartCursor.getDouble(6));
                cvDetails.put("Unit", cartCursor.getString(5));
                cvDetails.put("CompanyId", dbUtils.getCompanyId());
                cvDetails.put("EQty", cartCursor.getDouble(4));
                cvDetails.put("ConvQty", cartCursor.getDouble(18));
                cvDetails.put("QtyString", cartCursor.getString(20));
                cvDetails.put("AConvQty", cartCursor.getDouble(22));
                db.insert("PhysicalStockDetails", null, cvDetails);
            }

            Utils.showToast("Physical Stock Updated", 1);
            // Uses the edited entry's own id both for uploading and for the reset.
            if (dbUtils.isSyncAlert()) sendToServerRequest(UPID);
            else resetScreen(UPID);

        } else {
            Utils.showToast("Select Item for Request", 1);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Asks whether to upload the saved entry. "Yes" starts the background upload, whose completion
     * resets the screen. "No" resets straight away. The dialog cannot be dismissed any other way,
     * so one of the two paths always runs.
     */
    private void sendToServerRequest(int sId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PhysicalStockActivity.this);
        builder.setMessage("Do you want to Upload Physical Stock Entry?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetScreen(sId);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendPhysicalStockx(sId);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Copies the saved detail rows of entry UPID into the cart so they can be edited. ConvQty
     * falls back to Qty and then to 0, and PrimQty is filled from the saved EQty. Second-unit
     * fields are zeroed.
     */
    private void setItemDetails() {

        String sql = "SELECT ItemID,EQty,Unit,Qty,ifnull(ConvQty,ifnull(Qty,0)) as ConvQty, ifnull(QtyString,'') as QtyString,ifnull(AConvQty,0) as AConvQty  " +
                " FROM PhysicalStockDetails WHERE MID=?";

        Cursor transferCursor = db.rawQuery(sql, new String[]{String.valueOf(UPID)});
        ContentValues cv;
        if (transferCursor != null) {
            cv = new ContentValues();

            for (int i = 0; i < transferCursor.getCount(); i++) {
                transferCursor.moveToPosition(i);

                cv.clear();
                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("ItemId", transferCursor.getInt(0));
                cv.put("EQty", transferCursor.getDouble(1));
                cv.put("Unit", transferCursor.getString(2));
                cv.put("Qty", transferCursor.getDouble(3));
                cv.put("PrimQty", transferCursor.getDouble(1));
                cv.put("EDQty", 0.0);
                cv.put("DQty", 0.0);
                cv.put("DUnit", "");
                cv.put("ConvQty", transferCursor.getDouble(4));
                cv.put("DConvQty", 0.0);
                cv.put("QtyString", transferCursor.getString(5));
                cv.put("DQtyString", "");
                cv.put("AConvQty", transferCursor.getDouble(6));
                cv.put("ADConvQty", 0.0);

                // If a cart row for the item already exists, such as when the entry holds the same
                // item twice, it is overwritten rather than duplicated; otherwise a row is
                // inserted.
                String sql1 = "SELECT ItemID From STItemDetailsCart WHERE CompanyId=? and ItemID=?";
                Cursor crCoupon = MRApplication.db.rawQuery(sql1, new String[]{dbUtils.getCompanyId(), String.valueOf(transferCursor.getInt(0))});
                if (crCoupon != null && crCoupon.getCount() > 0)
                    db.update("STItemDetailsCart", cv, "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(transferCursor.getInt(0))});
                else db.insert("STItemDetailsCart", null, cv);
                if (crCoupon != null)
                    crCoupon.close();
            }
            transferCursor.close();
        }
    }

    /**
     * New-entry mode: empty the cart, show today's date, leave the godown unset and build the next
     * voucher number.
     */
    private void setSTDetailsEntry() {

        clearItemCartDetails();
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        toGodown = "";
        setVoucherDetails();
    }

    /**
     * Update mode: load the master row UPID for the current company, fill the header fields and
     * narration, then stage its detail lines in the cart.
     */
    private void setUpdateSTDetailsEntry() {
        clearItemCartDetails();
        String sql = "SELECT VchID,Voucherno,VoucherDate,Godown,TransferType,Narration FROM PhysicalStockMaster WHERE _id=? AND CompanyId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        String voucherDate = "";

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // vdate keeps the raw stored date, so saveUpdateStockTransfer writes it back
                // unchanged.
                voucherDate = cursor.getString(2);
                vdate = voucherDate;
                vchID1 = cursor.getInt(0);
                voucherNO1 = cursor.getString(1).trim();
                toGodown = cursor.getString(3).trim();
                TransferType = cursor.getString(4).trim();
                etNarration.setText(cursor.getString(5).trim());
            }
            cursor.close();
        }
        // If no master row matched, voucherDate is still "" when it is passed for display.
        tvDate.setText(dbUtils.getDateOf(voucherDate));
        tvVoucherNo.setText(voucherNO1);
        btnGodown.setText(toGodown);

        // The godown cannot be changed on a reopened entry whose type is PHYSICALSTOCK.
        if (TransferType.equals("PHYSICALSTOCK"))
            btnGodown.setEnabled(false);

        setItemDetails();
    }

    /**
     * Builds the next voucher number from this godown's PHYSICALSTOCK row in VoucherTypeMaster.
     * Without a matching row it uses counter 1, width 4 and no prefix or suffix. If several rows
     * match, the last one read wins.
     */
    private void setVoucherDetails() {
        vchID1 = 1;

        Cursor cr = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PHYSICALSTOCK", String.valueOf(dbUtils.getFinId())});
        String prefix = "", suffix = "";
        int width = 4;
        if (cr != null) {
            if (cr.getCount() > 0) {
                for (int i = 0; i < cr.getCount(); i++) {
                    cr.moveToPosition(i);
                    if (cr.getString(0).trim().equals("PHYSICALSTOCK")) {
                        prefix = cr.getString(1);
                        suffix = cr.getString(2);
                        vchID1 = cr.getInt(3);
                        width = cr.getInt(4);
                    }
                }
            }
            cr.close();
        }

        this.prefix = prefix;
        this.suffix = suffix;
        // The counter is zero-padded to width digits. For example, width 4 and counter 7 give
        // "0007", and with prefix "PS" the voucher number is "PS0007". A width of 0 or less prints
        // the number unpadded.
        voucherNumer = String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID1);
        voucherNO1 = prefix + String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID1) + suffix;
        tvVoucherNo.setText("# : " + voucherNO1);
    }

    @Override
    protected void onDestroy() {
        if (itemCursor != null)
            itemCursor.close();
        if (cartCursor != null)
            cartCursor.close();

        if (cTotal != null)
            cTotal.close();
        super.onDestroy();
    }

    /**
     * Receives the choice from SelectFieldsActivity. The name is stored as toGodown only when the
     * reply is tagged FILTER "ROUTE", and it is later saved as the entry's Godown.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult result) {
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
     * Routes clicks: save in the current mode, pick a godown, open the item list for
     * PHYSICALSTOCK, or start a scan.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            // Disabled before saving to stop a double tap from creating two entries; the save
            // methods re-enable it only when the cart is empty.
            btnSave.setEnabled(false);
            if (UPDATESTATUS == 0)
                saveStockTransfer();
            else
                saveUpdateStockTransfer();

        } else if (v == btnGodown) {
            Intent intent = new Intent(PhysicalStockActivity.this, SelectFieldsActivity.class);
            intent.putExtra("FILTER", "ROUTE");
            activityResultforGodown.launch(intent);
        } else if (v == btnAddItemList) {
            Intent intent = new Intent(PhysicalStockActivity.this, AddSTItemListActivity.class);
            intent.putExtra("REQUEST", "PHYSICALSTOCK");
            startActivity(intent);
        } else if (v == btnScanItem) {
            // The scan result comes back through onActivityResult, where IntentIntegrator parses
            // it.
            IntentIntegrator s = new IntentIntegrator(this);
            s.setCaptureActivity(AnyOrientationCaptureActivity.class);
            s.setPrompt("Place a barcode inside the rectangle to scan it.");
            s.setOrientationLocked(true);
            s.setBeepEnabled(false);
            s.initiateScan();

        }
    }

    /**
     * Rebuilds the list from the cart with the same query as hasItemsInCart. The first call
     * creates and attaches the adapter. Later calls swap the cursor on the RecyclerView's queue.
     * The item count label is set from the new cursor.
     */
    private void invoiceItemList() {
        String sql = "SELECT ic.ItemID as _id" +
                ",ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty" +
                ",ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty " +
                ",ifnull(ism.ACLQty,0) as ACLQty1 " +

                "FROM STItemDetailsCart ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "WHERE  ic.CompanyID=? ";
        itemCursor = db.rawQuery(sql, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        if (adapter == null) {
            adapter = new STItemListRecycleAdapter(this, itemCursor, "PHYSICALSTOCK");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    // changeCursor hands the new cursor to the adapter in place of the one it
                    // held.
                    adapter.changeCursor(itemCursor);
                    lvItems.invalidate();
                }
            });

        if (itemCursor != null && itemCursor.getCount() > 0)
            tvItemCount.setText("Item Count : " + itemCursor.getCount());
        else
            tvItemCount.setText("Item Count : 0");
    }

    /**
     * Asks before removing an item. On "Yes", that item's cart row for the company is deleted and
     * the list is rebuilt; "No" leaves the cart unchanged.
     */
    @Override
    public void onRemoveItem(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PhysicalStockActivity.this);
        builder.setMessage("Do you want to Remove Item From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(id)});
                invoiceItemList();
            }
        });
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * Re-reads the cart and gives the adapter the new cursor through changeCursorOnly without
     * rebuilding the list. It is used after inline quantity edits and does nothing to the adapter
     * if none exists yet.
     */
    private void invoiceItemListBackup() {
        String sql = "SELECT ic.ItemID as _id" +
                ",ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty" +
                ",ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty " +
                ",ifnull(ism.ACLQty,0) as ACLQty1 " +

                "FROM STItemDetailsCart ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "WHERE  ic.CompanyID=? ";

        itemCursor = db.rawQuery(sql, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId()});
        if (adapter != null) {
            adapter.changeCursorOnly(itemCursor);
        }
    }

    /**
     * The list is re-read from the cart on every resume, including the first one after onCreate
     * and each return from the item, edit and scan screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invoiceItemList();
    }

    /**
     * When the AUT feature is present and enabled for transfers, the item is edited in
     * UpdateSTItemDialogEntryActivity and the list reloads on resume. Otherwise only the adapter's
     * cursor is refreshed.
     */
    @Override
    public void onItemQtyEnetered(STItemListDataHolder itemDetails) {
        if (permissions.AUT != 0 && dbUtils.isAutInTransfer()) {
            Intent intent = new Intent(PhysicalStockActivity.this, UpdateSTItemDialogEntryActivity.class);
            intent.putExtra("REQUEST", "PHYSICALSTOCK");
            intent.putExtra("DATA", itemDetails);
            startActivity(intent);
        } else invoiceItemListBackup();
    }

    @Override
    public void onUpdateItem() {
    }
}
