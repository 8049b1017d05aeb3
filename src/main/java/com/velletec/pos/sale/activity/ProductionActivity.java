/*
 * Records a production voucher: one finished item made from a bill of materials (BOM), with the
 * component lines consumed. The user picks the item, BOM and quantity on UpdateProductionActivity.
 * refreshBOMDetails then writes the scaled component lines into the ProductionBOMCart table, and
 * that table feeds the list and the save. Saving inserts or rewrites the ProductionMaster and
 * ProductionDetails rows and moves ItemMasterStock quantities. A new entry also advances the
 * voucher counter, and the entry can then be uploaded. UPID chooses the mode: 0 means a new
 * voucher and a positive value edits that stored row, and the ItemData, ItemID, BOMName and cursor
 * fields are shared by every step.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.ProductionBOMItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ItemDataHolder;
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
 * One screen serves both creating and editing a production entry; the Reset button opens the
 * item/BOM picker and the Save button commits whatever ProductionBOMCart currently holds.
 */
public class ProductionActivity extends BaseActivity implements View.OnClickListener {
    private EditText etItemName, etBOMName, etQty, etNarration;
    private RecyclerView lvItems;
    private TextView tvUnit, tvVoucherNo, btnSave;
    private CheckBox chConfirmed;


    /**
     * Cursor over all ProductionBOMCart rows that is handed to the list adapter; onDestroy closes
     * it.
     */
    private Cursor bomCartCursor;

    /**
     * Id of the finished item being produced; written to ProductionMaster as PRDItemID and used as
     * the BOMItemID filter when the cart is built.
     */
    private int ItemID;
    private String ItemName;
    private String BOMName;
    /**
     * ProductionMaster _id taken from the launching intent's "ID" extra; 0 selects a new entry and
     * any positive value selects editing that row.
     */
    private int UPID;
    /**
     * Static, so onCreate clears it for each new screen; edit mode loads it from the stored row
     * and saveProductionEntry fills it with the current time when it is empty.
     */
    private static String VoucherDate = "";
    /**
     * Holds the selected item's unit setup (units, conversion factors, decimal counts) and its
     * entered quantity converted into first, second and third units; the cart query and both save
     * methods read these values.
     */
    private ItemDataHolder ItemData = null;
    private ApplicationPermissions permissions;

    private UserMenuSettings userMenuSettings;

    /**
     * Filled by setVoucherDetails for a new entry: voucherNumer is the zero-padded counter alone
     * and voucherNO1 is prefix, counter and suffix together; edit mode only reloads voucherNO1.
     */
    private String prefix = "", suffix = "", voucherNO1, voucherNumer = "";
    /**
     * For a new entry this is the CNo counter read from VoucherTypeMaster; in edit mode it is the
     * stored VchID, and it is copied into every ProductionDetails row as VchId.
     */
    private int vchID1;

    private TextView tvDate;
    private Calendar cal;
    private static int dateFilter;

    /**
     * Cart rows read fresh when Save is pressed; both save methods read its columns by position (2
     * to 5, 7, 11, 13, 14), so they rely on ProductionBOMCart's column order.
     */
    private Cursor crBOMDetails;
    private View btnReset;
    private ProductionBOMItemListRecycleAdapter adapter;

    /**
     * Values of the stored entry captured in edit mode; updateProductionEntry subtracts OldConvQty
     * and OldAConvQty from OldItemID's stock before adding the new quantities.
     */
    private int OldItemID = 0;
    private double OldPrdQty = 0.0, OldConvQty = 0.0, OldAConvQty = 0.0, OldTConvQty = 0.0;

    /**
     * Receives the picker's result; on RESULT_OK it replaces ItemID, ItemName, BOMName and
     * ItemData with the returned extras and refills the item, BOM, quantity and unit views.
     */
    ActivityResultLauncher<Intent> activityResultforProductionDetails = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    ItemID = data.getIntExtra("ITEMID", 0);
                    ItemName = data.getStringExtra("ITEMNAME");
                    BOMName = data.getStringExtra("BOMNAME");
                    ItemData = (ItemDataHolder) data.getSerializableExtra("ITEMDATA");

                    etItemName.setText(ItemName);
                    etBOMName.setText(BOMName);
                    etQty.setText(ItemData.EQty > 0.0 ? MRApplication.decimal.format(ItemData.EQty) : "");
                    tvUnit.setText(ItemData.SelectedUnit);
                }
            }

            // The cart is rebuilt only for a real item with a positive quantity; this check runs
            // for any result code, using whatever ItemData then holds.
            if (ItemData.ItemId > 0) {
                if (ItemData.EQty > 0.0) {
                    refreshBOMDetails();
                }
            }
        }
    });

    /**
     * Sets up the screen in an order the later steps rely on: db and dbUtils must be set and every
     * view found before setProductionDetails, because that call queries the database and writes
     * into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        cal = Calendar.getInstance();
        // Starts a location lookup early so that a fix may be ready when the save methods read
        // getCurrentLocation.
        MRApplication.locationController.findCurrentLocation();

        etItemName = findViewById(R.id.et_item_name);
        etBOMName = findViewById(R.id.et_bom);
        etQty = findViewById(R.id.et_qty);
        tvUnit = findViewById(R.id.tv_unit);
        lvItems = findViewById(R.id.lv_items);
        tvVoucherNo = findViewById(R.id.tv_number);
        tvDate = findViewById(R.id.tv_date);
        chConfirmed = findViewById(R.id.ch_confirm);
        etNarration = findViewById(R.id.et_narration);
        btnSave = findViewById(R.id.btn_save);

        // These resets give each screen instance a clean state; VoucherDate in particular is
        // static and would otherwise carry a value from an earlier screen.
        ItemID = 0;

        ItemName = "";
        BOMName = "";

        ItemData = new ItemDataHolder();

        VoucherDate = "";

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        UPID = getIntent().getIntExtra("ID", 0);

        // Clears the cart and then either loads the stored entry (UPID > 0) or reads the next
        // voucher number.
        setProductionDetails();

        btnReset = findViewById(R.id.btn_reset);

        btnReset.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    /**
     * Closes the two cursors this screen may still hold; either may be null if no cart was built
     * or no save was attempted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bomCartCursor != null) {
            bomCartCursor.close();
        }
        if (crBOMDetails != null) {
            crBOMDetails.close();
        }
    }

    /**
     * Reset passes the current selection to UpdateProductionActivity so the picker starts from it;
     * Save checks the confirm box and a non-empty cart before choosing update or insert.
     */
    @Override
    public void onClick(View view) {
        if (view == btnReset) {
            Intent intent = new Intent(ProductionActivity.this, UpdateProductionActivity.class);
            intent.putExtra("ID", UPID);
            intent.putExtra("ITEMID", ItemID);
            intent.putExtra("ITEMNAME", ItemName);
            intent.putExtra("BOMNAME", BOMName);
            intent.putExtra("ITEMDATA", ItemData);
            activityResultforProductionDetails.launch(intent);
        } else if (view == btnSave) {
            if (!chConfirmed.isChecked()) {
                Utils.showToast("Please  confirm entry before save", Toast.LENGTH_LONG);
                return;
            }
            // Only cart rows for the current company and godown count; this cursor becomes
            // crBOMDetails, which the save methods then read.
            Cursor cursor = db.rawQuery("SELECT * from ProductionBOMCart WHERE CompanyId=? and Godown=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            // The cursor from an earlier Save press is closed before being replaced, so repeated
            // presses after a failed save do not leave cursors open.
            if (this.crBOMDetails != null) {
                this.crBOMDetails.close();
            }
            this.crBOMDetails = cursor;
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    Utils.showToast("Please add PRODUCTION details", Toast.LENGTH_LONG);
                    return;
                }
                // A positive UPID rewrites the existing entry; otherwise a new one is inserted.
                if (UPID > 0) {
                    updateProductionEntry();
                } else {
                    saveProductionEntry();
                }
            } else {
                Utils.showToast("Please add PRODUCTION details", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Deletes every cart row, with no company or godown filter, so the cart only ever holds the
     * lines of the entry on this screen.
     */
    private void clearItemCartDetails() {
        db.execSQL("Delete From ProductionBOMCart");
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static final String UPLOAD_SQL = "SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,Godown,Narration, Lattitude,Longitude,accuracy,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,ConvertQty,AConvertQty,TConvertQty,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,BatchName,ExpiryDate,Prefix,Suffix,VoucherNumber,FinId,TripId,VisitId,ifnull(EffectiveCost,0) as EffectiveCost,ifnull(AdditionalCost,0) as AdditionalCost,ifnull(TotalProductionCost,0) as TotalProductionCost FROM ProductionMaster WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";

    /**
     * Runs on the executor thread and blocks on the network call. It builds one request from the
     * Status=0 master row with this _id and that row's ProductionDetails and
     * ProductionAdditionalCost lines. It returns true only when the response is successful and
     * r.d.isSuccess() holds; any other result, or an IOException, gives false.
     */
    private boolean doSendProductionx(int aid) {
        // Declared outside the try so that finally can close it whether the loop returns early,
        // throws or ends normally.
        Cursor crProduction = null;
        try {
            crProduction = MRApplication.db.rawQuery(UPLOAD_SQL,
                    new String[]{MRApplication.dbUtils.getCompanyId(),
                            MRApplication.dbUtils.getAppUser(), String.valueOf(aid)});
            if (crProduction != null) {
                if (crProduction.getCount() > 0) {
                    // Each matching master row becomes its own request; the method returns after
                    // the first row that uploads successfully.
                    for (int i = 0; i < crProduction.getCount(); i++) {
                        crProduction.moveToPosition(i);
                        List<Map<String, String>> details = new ArrayList<>();
                        List<Map<String, String>> additionalCost = new ArrayList<>();
                        APIRequest req = new APIRequest("");
                        req.put("type", "Android_MPOS_ProductionMaster1");
                        // Column 0 of UPLOAD_SQL is AndroidId (the master _id), which is the MID
                        // that links the detail and additional-cost rows to their master.
                        Cursor crProductionDetails = MRApplication.db.rawQuery("SELECT * FROM ProductionDetails WHERE MID=?", new String[]{crProduction.getString(0)});
                        Cursor crProductionAdditionalCost = MRApplication.db.rawQuery("SELECT * FROM ProductionAdditionalCost WHERE MID=?", new String[]{crProduction.getString(0)});
                        req.put("customerId", MRApplication.dbUtils.getCustomerId());
                        req.put("companyId", MRApplication.dbUtils.getCompanyId());
                        req.put("userId", MRApplication.dbUtils.getAppUser());
                        // Every master column becomes a request field under its own name. The cost
                        // and quantity columns are formatted with MRApplication.decimal, and a
                        // null one is sent as "0"; any other null column is sent as "".
                        for (String column : crProduction.getColumnNames()) {
                            switch (column) {
                                case "EPRDQty":
                                case "PRDQty":
                                case "ConvertQty":
                                case "AConvertQty":
                                case "TConvertQty":
                                case "EffectiveCost":
                                case "AdditionalCost":
                                case "TotalProductionCost":
                                    req.put(column, crProduction.getString(crProduction.getColumnIndexOrThrow(column)) == null ? "0" : MRApplication.decimal.format(crProduction.getDouble(crProduction.getColumnIndexOrThrow(column))));
                                    break;

                                default:
                                    req.put(column, crProduction.getString(crProduction.getColumnIndexOrThrow(column)) == null ? "" : crProduction.getString(crProduction.getColumnIndexOrThrow(column)));
                                    break;
                            }
                        }

                        details.clear();

                        if (crProductionDetails != null) {
                            if (crProductionDetails.getCount() > 0) {
                                for (int v = 0; v < crProductionDetails.getCount(); v++) {
                                    crProductionDetails.moveToPosition(v);
                                    Map<String, String> m = new LinkedHashMap<>();
                                    // Each detail row becomes an ordered map keyed by column name;
                                    // quantity, rate and amount columns are formatted with
                                    // MRApplication.decimal and other nulls become "".
                                    for (String column : crProductionDetails.getColumnNames()) {
                                        switch (column) {
                                            case "EPRDQty":
                                            case "PRDQty":
                                            case "BOMItemQty":
                                            case "BOMItemRate":
                                            case "BOMConvQty":
                                            case "BOMAConvQty":
                                            case "TotalAMT":
                                                m.put(column, MRApplication.decimal.format(crProductionDetails.getDouble(crProductionDetails.getColumnIndexOrThrow(column))));
                                                break;

                                            default:
                                                m.put(column, crProductionDetails.getString(crProductionDetails.getColumnIndexOrThrow(column)) == null ? "" : crProductionDetails.getString(crProductionDetails.getColumnIndexOrThrow(column)));
                                                break;
                                        }
                                    }

                                    details.add(m);
                                }
                            }

                            crProductionDetails.close();
                        }


                        additionalCost.clear();

                        // Additional-cost rows are sent as they are; when there are none, or the
                        // query gives no cursor, a single row of zero values for this MID is sent
                        // instead, so addCostdetails never goes out empty.
                        if (crProductionAdditionalCost != null) {
                            if (crProductionAdditionalCost.getCount() > 0) {
                                for (int v = 0; v < crProductionAdditionalCost.getCount(); v++) {
                                    crProductionAdditionalCost.moveToPosition(v);
                                    Map<String, String> m = new LinkedHashMap<>();
                                    for (String column : crProductionAdditionalCost.getColumnNames()) {
                                        switch (column) {
                                            case "EValue":
                                            case "ProductionCost":
                                            case "AddCost":
                                                m.put(column, MRApplication.decimal.format(crProductionAdditionalCost.getDouble(crProductionAdditionalCost.getColumnIndexOrThrow(column))));
                                                break;

                                            default:
                                                m.put(column, crProductionAdditionalCost.getString(crProductionAdditionalCost.getColumnIndexOrThrow(column)) == null ? "" : crProductionAdditionalCost.getString(crProductionAdditionalCost.getColumnIndexOrThrow(column)));
                                                break;
                                        }
                                    }

                                    additionalCost.add(m);
                                }
                            } else {
                                Map<String, String> m = new LinkedHashMap<>();
                                m.put("MID", crProduction.getString(0));
                                m.put("VchId", "0");
                                m.put("PRDItemID", "0");
                                m.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                m.put("LID", "0");
                                m.put("LNAME", "");
                                m.put("MailingName", "");
                                m.put("EValue", "0");
                                m.put("EValueType", "Per");
                                m.put("ProductionCost", "0");
                                m.put("AddCost", "0");
                                additionalCost.add(m);
                            }

                            crProductionAdditionalCost.close();
                        } else {
                            Map<String, String> m = new LinkedHashMap<>();
                            m.put("MID", crProduction.getString(0));
                            m.put("VchId", "0");
                            m.put("PRDItemID", "0");
                            m.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            m.put("LID", "0");
                            m.put("LNAME", "");
                            m.put("MailingName", "");
                            m.put("EValue", "0");
                            m.put("EValueType", "Per");
                            m.put("ProductionCost", "0");
                            m.put("AddCost", "0");
                            additionalCost.add(m);
                        }

                        // Both line lists are sent as JSON strings inside the single request
                        // rather than as nested objects.
                        req.put("details", new com.google.gson.Gson().toJson(details));
                        req.put("addCostdetails", new com.google.gson.Gson().toJson(additionalCost));
                        // Retrofit's execute() runs the call synchronously on this thread; that is
                        // why sendProductionx runs this method on executorService and not on the
                        // main thread.
                        Response<APIResponse> ck = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), req).execute();
                        if (ck != null) {
                            if (ck.isSuccessful()) {
                                APIResponse r = ck.body();
                                if (r != null && r.d.isSuccess()) {
                                    // The row marked as sent (Status=1) is the one with the ID
                                    // that the server response returns, not aid; once marked,
                                    // UPLOAD_SQL's Status=0 filter no longer selects it.
                                    MRApplication.db.execSQL("UPDATE ProductionMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(r.d.ID)});
                                    return true;
                                }
                            }
                        }
                    }
                }

                crProduction.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crProduction != null && !crProduction.isClosed()) {
                crProduction.close();
            }
        }

        return false;
    }

    /**
     * Runs on the main thread after the upload attempt; resetScreen clears the cart, may open the
     * report screen and finishes this screen, and the progress dialog is hidden afterwards.
     */
    private void onSendProductionxPostExecute(boolean status, int id) {
        resetScreen(id);
        hideProgressDialog();
    }

    /**
     * Rebuilds ProductionBOMCart with one row per component of BOM BOMName for item ItemID, scaled
     * to the produced quantity. Intermediate converts each component's BOM quantity into its first
     * unit (ConvQty) and its second unit (AConvQty) via ItemMaster matched by name. For example,
     * Qty 24 in the second unit with Conversion 12 and Denom 1 gives ConvQty 2 and AConvQty 24.
     */
    private void refreshBOMDetails() {
        String itemType = "WITH Intermediate AS (" +
                "   SELECT ibd.BOMItemID,ibd.BOMQty,ibd.BOMUnit,ibd.BOM,ibd.ItemName , ibd.ItemType,ibd.ItemUnit,   " +
                "CASE WHEN ibd.ItemUnit=im.FirstUnit THEN ibd.Qty ELSE CASE WHEN im.Conversion>0 THEN ibd.Qty*im.Denom/im.Conversion ELSE 0 END END as ConvQty,   " +
                "CASE WHEN ibd.ItemUnit=im.SecondUnit THEN ibd.Qty ELSE ibd.Qty* im.Conversion/ im.Denom END as AConvQty,   " +
                "ibd.Rate,ibd.CompanyId,ibd.Godown,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD " +
                "   FROM ItemBOMDetails ibd    " +
                "LEFT JOIN ItemMaster im ON ibd.CompanyId=im.CompanyId and ibd.ItemName=im.ItemName ) ";
        // Produced quantity in the unit the BOM is defined in: ItemData.ConvQty when the BOM unit
        // is the item's first unit, otherwise ItemData.AConvQty; these values and EQty are written
        // into the SQL text as numbers.
        String convQty = "CASE WHEN it.BOMUnit=im.FirstUnit THEN " + ItemData.ConvQty + " ELSE " + ItemData.AConvQty + " END";
        // BOMItemQty is the produced quantity divided by the BOM's batch quantity, times the
        // component quantity, rounded to MUNOD or ALTUNOD of the produced item (im). Example:
        // BOMQty 10, component 4, produced 25 gives 25/10*4 = 10. TotalAMT is BOMItemQty times
        // Rate rounded to 2 places. BOMConvQty and BOMAConvQty convert BOMItemQty into the
        // component's first and second units, rounded with the component's own decimals;
        // BOMConvQty is 0 when Conversion is not positive.
        String query = itemType + "SELECT it.BOMItemID as PRDItemID," + ItemData.EQty + " as EPRDQty,? as SelectedUnit," + convQty + " as PRDQty,it.BOMUnit as PRDUnit,it.BOM as BOMName,it.ItemName as BOMItemName," +
                "round(((" + convQty + "/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END)  as BOMItemQty ," +
                "it.ItemUnit as BOMItemUnit,it.Rate as BOMItemRate, it.ItemType as BOMItemType, round((round((("+convQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) * it.Rate ) +0.00000000000009,2)" +
                "as TotalAMT,round(CASE WHEN it.ItemUnit=it.FirstUnit THEN (round((("+convQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) ) " +
                "ELSE CASE WHEN it.Conversion>0 THEN (round((("+convQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) )*it.Denom/it.Conversion " +
                "ELSE 0 END END+0.00000000000009,it.MUNOD) as BOMConvQty,round(CASE WHEN it.ItemUnit=it.SecondUnit THEN(round((("+convQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) ) " +
                "ELSE (round((("+convQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) )* it.Conversion/ it.Denom END+0.00000000000009,it.ALTUNOD) as BOMAConvQty," +
                "'' as BOMQtyString,it.CompanyId,it.Godown,it.FirstUnit,it.SecondUnit,it.ThirdUnit,it.MUNOD,it.ALTUNOD,it.TUNOD" +
                " FROM    Intermediate as it LEFT JOIN  ItemMaster im ON it.CompanyId=im.CompanyId and it.BOMItemID=im.ID WHERE it.BOMItemID=? and it.CompanyId=? and it.BOM=?";

        // The cart is emptied first so that it holds only this BOM's lines; the four arguments
        // bind, in order, the "? as SelectedUnit" placeholder and then the BOMItemID, CompanyId
        // and BOM filters.
        db.execSQL("Delete From ProductionBOMCart");
        db.execSQL("Insert into ProductionBOMCart (PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD) " + query,
                new String[]{ItemData.SelectedUnit, String.valueOf(ItemID), dbUtils.getCompanyId(), BOMName});
        // On the first build a new adapter is attached; later builds pass the new cursor to the
        // existing adapter through lvItems.post, so the change runs on the UI thread.
        bomCartCursor = db.rawQuery("SELECT * FROM ProductionBOMCart", null);
        if (adapter == null) {
            adapter = new ProductionBOMItemListRecycleAdapter(this, bomCartCursor, "SALES");

            lvItems.setAdapter(adapter);
        } else {
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(bomCartCursor);

                    lvItems.invalidate();
                }
            });
        }
    }

    /**
     * Ends the screen after a save or upload; for a new entry it first opens the production report
     * details for the saved id, while an edit just returns to the caller.
     */
    private void resetScreen(int id) {
        db.execSQL("Delete From ProductionBOMCart");
        if (UPID == 0) {
            Intent intent = new Intent(ProductionActivity.this, ProductionTransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST", "PRODUCTION");
            intent.putExtra("ID", id);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Inserts a new ProductionMaster row, copies the cart into ProductionDetails, updates stock,
     * advances the voucher counter and then offers an upload or closes the screen. The Save button
     * is disabled at once so a second tap cannot insert twice; only the exception path enables it
     * again.
     */
    private void saveProductionEntry() {
        btnSave.setEnabled(false);

        ContentValues values = new ContentValues();

        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String vDate = dtf.format(cal.getTime());

        // The current time is used when no voucher date was set. It is also used whenever
        // dbUtils.isChangeVchDate() is false or CVD is not 1.
        if (VoucherDate.trim().length() <= 0) {
            VoucherDate = vDate;
        }
        if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
            VoucherDate = vDate;
        }

        // Header quantities come from cart row 0; refreshBOMDetails gives every row the same
        // EPRDQty, SelectedUnit and PRDQty.
        crBOMDetails.moveToPosition(0);
        try {
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("VoucherDate", VoucherDate);
            values.put("Godown", dbUtils.getGodown());
            values.put("Status", 0);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("PRDItemID", ItemID);
            values.put("PRDItemName", ItemName);
            values.put("EPRDQty", crBOMDetails.getDouble(2));
            values.put("SelectedUnit", crBOMDetails.getString(3));
            values.put("PRDQty", crBOMDetails.getDouble(4));
            values.put("PRDUnit", crBOMDetails.getString(5));
            values.put("BOMName", BOMName);
            values.put("ConvertQty", ItemData.ConvQty);
            values.put("AConvertQty", ItemData.AConvQty);
            values.put("TConvertQty", ItemData.TConvQty);
            values.put("FirstUnit", ItemData.FirstUnit);
            values.put("SecondUnit", ItemData.SecondUnit);
            values.put("ThirdUnit", ItemData.ThirdUnit);
            values.put("MUNOD", ItemData.MUNOD);
            values.put("ALTUNOD", ItemData.ALTUNOD);
            values.put("TUNOD", ItemData.TUNOD);
            values.put("BatchName", "");
            values.put("ExpiryDate", "2024-12-31");
            // The location is read once and updates are stopped at once; without a fix, latitude,
            // longitude and accuracy are stored as 0.
            Location l = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();

            if (l != null) {
                values.put("Lattitude", l.getLatitude());
                values.put("Longitude", l.getLongitude());
                values.put("accuracy", l.getAccuracy());
            } else {
                values.put("Lattitude", 0);
                values.put("Longitude", 0);
                values.put("accuracy", 0);
            }


            values.put("Prefix", prefix);
            values.put("Suffix", suffix);
            values.put("VoucherNumber", voucherNumer);
            values.put("TripId", dbUtils.getActiveTripId());
            values.put("VisitId", dbUtils.getVisitId());
            values.put("CreatedTime", vDate);
            values.put("UpdatedTime", vDate);

            // A new entry carries no costs; these three columns start at 0.
            values.put("EffectiveCost", 0);
            values.put("AdditionalCost", 0);
            values.put("TotalProductionCost", 0);

            values.put("FinId", dbUtils.getFinId());
            // The returned row id becomes the MID of the detail rows and the id passed on to the
            // upload or the report screen.
            long masterId = db.insert("ProductionMaster", null, values);

            // The finished item's stock rises by the entered quantity in both units: ConvQty in
            // CLQty and AConvQty in ACLQty. The row is matched by ItemId, company and a
            // case-insensitive godown.
            db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty+" + ItemData.ConvQty + ",ACLQty=ACLQty+" + ItemData.AConvQty + "  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                    new String[]{String.valueOf(ItemData.ItemId), dbUtils.getCompanyId(), dbUtils.getGodown()});

            // Cart rows for this company and BOM are copied into ProductionDetails under the new
            // MID and the current VchId.
            db.execSQL("Insert into ProductionDetails (MID,VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD) "
                            + " SELECT " + masterId + " as MID," + vchID1 + " as VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD " +
                            " FROM ProductionBOMCart WHERE CompanyId=? and BOMName=?",
                    new String[]{dbUtils.getCompanyId(), BOMName}
            );

            // For each component line, rows whose type is 'Component' lose BOMConvQty and
            // BOMAConvQty from their stock and rows of any other type gain them. Example: CLQty 10
            // and BOMConvQty 2.5 gives 7.5 for a Component row. Stock rows are matched by item
            // name.
            for (int i = 0; i < crBOMDetails.getCount(); i++) {
                crBOMDetails.moveToPosition(i);
                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN ?='Component' THEN CLQty-"+crBOMDetails.getDouble(13)+" ELSE CLQty+"+crBOMDetails.getDouble(13)+" END ,ACLQty=CASE WHEN ?='Component' THEN ACLQty-"+crBOMDetails.getDouble(14)+" ELSE ACLQty+"+crBOMDetails.getDouble(14)+" END  WHERE ItemName=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{crBOMDetails.getString(11).trim(), crBOMDetails.getString(11).trim(), crBOMDetails.getString(7).trim(), dbUtils.getCompanyId(), dbUtils.getGodown()}
                );
            }

            // Advances the PRODUCTION counter for this company, godown and financial year so the
            // next new entry gets the next number; edits do not change it.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PRODUCTION", String.valueOf(dbUtils.getFinId())});

            Utils.showToast("Production Saved", Toast.LENGTH_LONG);

            // When dbUtils.isSyncAlert() is true the user is asked whether to upload; otherwise the screen
            // closes.
            if (dbUtils.isSyncAlert()) {
                sendToServerRequest((int) masterId);
            } else {
                resetScreen((int) masterId);
            }
        } catch (Exception e) {
            Utils.showToast(e.toString().trim(), Toast.LENGTH_LONG);

            btnSave.setEnabled(true);
        }
    }

    /**
     * A dialog that cannot be cancelled, so the user must choose: No closes through resetScreen,
     * Yes uploads in the background and then closes through onSendProductionxPostExecute.
     */
    private void sendToServerRequest(int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder.setMessage("Do you want to Upload Production?");
        // set title
        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(id);
            }
        });
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendProductionx(id);
            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Loads the stored entry UPID for the current company into the fields and views, keeps its old
     * quantities for stock reversal, rebuilds ItemData through setItemDetails and then rebuilds
     * the cart.
     */
    private void setDetailsforUpdate() {
        clearItemCartDetails();

        String i = "SELECT VchID,Voucherno,VoucherDate,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,BOMName,PRDQty,ConvertQty,AConvertQty,TConvertQty,Narration FROM ProductionMaster WHERE _id=? AND CompanyId=?";
        Cursor cursor = db.rawQuery(i, new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        String vDate = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                vDate = cursor.getString(2);
                // The stored voucher date is kept so that tvDate shows it; updateProductionEntry
                // writes the current time to VoucherDate instead.
                VoucherDate = vDate;

                ItemID = cursor.getInt(3);
                ItemName = cursor.getString(4).trim();
                BOMName = cursor.getString(7).trim();
                OldPrdQty = cursor.getDouble(8);
                OldConvQty = cursor.getDouble(9);
                OldAConvQty = cursor.getDouble(10);
                OldTConvQty = cursor.getDouble(11);
                etNarration.setText(cursor.getString(12).trim());
                OldItemID = ItemID;
                vchID1 = cursor.getInt(0);
                voucherNO1 = cursor.getString(1).trim();
                // Column 5 is the entered quantity and column 6 the unit it was entered in;
                // setItemDetails turns them back into converted quantities.
                setItemDetails(cursor.getDouble(5), cursor.getString(6).trim());
            }
            cursor.close();
        }

        etItemName.setText(ItemName);
        etBOMName.setText(BOMName);
        etQty.setText(ItemData.EQty > 0.0 ? MRApplication.decimal.format(ItemData.EQty) : "");
        tvUnit.setText(ItemData.SelectedUnit);
        // Replaces the current date that setProductionDetails had shown with the stored voucher
        // date.
        tvDate.setText(dbUtils.getDateOf(vDate));

        tvVoucherNo.setText(voucherNO1);

        // As after the picker, the cart is rebuilt only for a found item with a positive quantity.
        if (ItemData.ItemId > 0) {
            if (ItemData.EQty > 0.0) {
                refreshBOMDetails();
            }
        }
    }

    /**
     * Fills ItemData from ItemMaster for ItemID, then sets the quantity and unit and recalculates
     * the conversions. The ifnull defaults cover missing setup: UnitType 'Simple', FirstUnit falls
     * back to Unit, Denom and TDenom 1, MUNOD and ALTUNOD 3. If no row is found, ItemData keeps
     * its earlier values.
     */
    private void setItemDetails(double qty, String unit) {
        Cursor cursor = db.rawQuery("SELECT  ID,ItemName,Unit,ifnull(UnitType,'Simple'),ifnull(FirstUnit,Unit),ifnull(SecondUnit,''),ifnull(Conversion,0),ifnull(Denom,1),ifnull(MUNOD,3),ifnull(ALTUNOD,3),ifnull(TUnit,''),ifnull(TUNOD,0),ifnull(TURelatedto,''),ifnull(TConversion,0),ifnull(TDenom,1) FROM ItemMaster WHERE ID=? and CompanyId=?",
                new String[]{String.valueOf(ItemID), dbUtils.getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                ItemData.ItemId = cursor.getInt(0);
                ItemData.ItemName = cursor.getString(1).trim();
                ItemData.Unit = cursor.getString(2).trim();
                ItemData.UnitType = cursor.getString(3).trim();
                ItemData.FirstUnit = cursor.getString(4).trim();
                ItemData.SecondUnit = cursor.getString(5).trim();
                ItemData.Conversion = cursor.getDouble(6);
                ItemData.Denom = cursor.getDouble(7);
                ItemData.MUNOD = cursor.getInt(8);
                ItemData.ALTUNOD = cursor.getInt(9);

                ItemData.ThirdUnit = cursor.getString(10).trim();
                ItemData.TUNOD = cursor.getInt(11);
                ItemData.TURelatedto = cursor.getString(12).trim();
                ItemData.TConversion = cursor.getDouble(13);
                ItemData.TDenom = cursor.getDouble(14);

                // For a Simple item the unit list is the first unit plus any second and third unit
                // that is neither empty nor "Not Applicable".
                if (ItemData.UnitType.equals("Simple")) {
                    ItemData.ArrayOfUnits.clear();
                    ItemData.ArrayOfUnits.add(ItemData.FirstUnit);
                    if (ItemData.SecondUnit.trim().length() > 0) {
                        if (!ItemData.SecondUnit.trim().equals("Not Applicable")) {
                            ItemData.ArrayOfUnits.add(ItemData.SecondUnit);
                        }
                    }
                    if (ItemData.ThirdUnit.trim().length() > 0) {
                        if (!ItemData.ThirdUnit.trim().equals("Not Applicable")) {
                            ItemData.ArrayOfUnits.add(ItemData.ThirdUnit);
                        }
                    }
                }
            }
            cursor.close();
        }

        ItemData.EQty = qty;
        ItemData.SelectedUnit = unit;

        // Must run after EQty and SelectedUnit are set, because the conversion reads both.
        updateEQtyConversion();
    }

    /**
     * Empties the cart, shows today's date, and then loads the stored entry or reads the next
     * voucher number, depending on UPID.
     */
    private void setProductionDetails() {
        clearItemCartDetails();

        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));

        if (UPID > 0) {
            setDetailsforUpdate();
        } else {
            setVoucherDetails();
        }
    }

    /**
     * Reads the PRODUCTION numbering for the current company, godown and financial year. The
     * number shown is CNo itself; saveProductionEntry increments CNo after the insert. With no
     * matching row, number 1 and width 4 are used; with several, the last row wins.
     */
    private void setVoucherDetails() {
        vchID1 = 1;
        Cursor cr = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", new String[]{dbUtils.getCompanyId(),
                dbUtils.getGodown(), "PRODUCTION", String.valueOf(dbUtils.getFinId())});
        String prefix1 = "", suffix1 = "";
        int width = 4;
        if (cr != null) {
            if (cr.getCount() > 0) {
                for (int k = 0; k < cr.getCount(); k++) {
                    cr.moveToPosition(k);
                    prefix1 = cr.getString(1);
                    suffix1 = cr.getString(2);
                    vchID1 = cr.getInt(3);
                    width = cr.getInt(4);
                }
            }

            cr.close();
        }
        this.prefix = prefix1;
        this.suffix = suffix1;
        // A positive width pads with zeros, otherwise there is no padding: CNo 7, width 4, prefix
        // "A" and suffix "B" give "0007" and "A0007B".
        this.voucherNumer = String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1);
        this.voucherNO1 = prefix1 + String.format(width > 0 ? "%0" + width + "d" : "%d", vchID1) + suffix1;
        this.tvVoucherNo.setText("# : " + this.voucherNO1);
    }

    /**
     * Converts the entered quantity into the first unit (ConvQty), second unit (AConvQty) and
     * third unit (TConvQty) according to the selected unit; items whose UnitType is not Simple
     * keep their earlier values. Second-unit example: EQty 24, Conversion 12, Denom 1 gives
     * ConvQty 2 and AConvQty 24.
     */
    private void updateEQtyConversion() {
        if (ItemData.UnitType.trim().equals("Simple")) {
            if (ItemData.SelectedUnit.equals(ItemData.FirstUnit)) {
                // First unit selected: with Conversion 12 and Denom 1, EQty 3 gives 3 and 36
                // before dbUtils.roundValue is applied with MUNOD and ALTUNOD.
                ItemData.ConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.MUNOD);
                ItemData.AConvQty = dbUtils.roundValue(ItemData.EQty * ItemData.Conversion / ItemData.Denom, ItemData.ALTUNOD);

                updateTQty_wr_MainUnit_AltUnit();
            } else if (ItemData.SelectedUnit.equals(ItemData.SecondUnit)) {
                ItemData.ConvQty = 0.0;
                if (ItemData.Conversion > 0.0)
                    ItemData.ConvQty = dbUtils.roundValue(ItemData.EQty * ItemData.Denom / ItemData.Conversion, ItemData.MUNOD);
                ItemData.AConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.ALTUNOD);

                updateTQty_wr_MainUnit_AltUnit();
            } else if (ItemData.SelectedUnit.equals(ItemData.ThirdUnit)) {
                ItemData.ConvQty = 0.0;
                ItemData.AConvQty = 0.0;
                ItemData.TConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.TUNOD);

                if (ItemData.TURelatedto.equals(ItemData.FirstUnit)) {
                    if (ItemData.TConversion > 0.0)
                        ItemData.ConvQty = dbUtils.roundValue(ItemData.TConvQty * ItemData.TDenom / ItemData.TConversion, ItemData.MUNOD);

                    ItemData.AConvQty = dbUtils.roundValue((ItemData.ConvQty * ItemData.Conversion / ItemData.Denom), ItemData.ALTUNOD);
                } else {
                    if (ItemData.TConversion > 0.0)
                        ItemData.AConvQty = dbUtils.roundValue(ItemData.TConvQty * ItemData.TDenom / ItemData.TConversion, ItemData.ALTUNOD);

                    if (ItemData.Conversion > 0.0)
                        ItemData.ConvQty = dbUtils.roundValue(ItemData.AConvQty * ItemData.Denom / ItemData.Conversion, ItemData.MUNOD);
                }
            }

            // Display text built by plain concatenation, so ConvQty 2.0 with units "Box" and "Pcs"
            // and AConvQty 24.0 reads "2.0Box=24.0Pcs"; the second part is left out when AConvQty
            // is not positive.
            ItemData.QtyString = ItemData.ConvQty + ItemData.FirstUnit + (ItemData.AConvQty > 0.0 ? "=" + ItemData.AConvQty + ItemData.SecondUnit : "");
        }
    }

    /**
     * Rewrites entry UPID. It undoes the stock effect of the stored quantities and detail rows,
     * replaces the detail rows from the cart and applies the new stock effect. Prefix, Suffix,
     * VoucherNumber and CreatedTime are not in values, so the update leaves those columns as they
     * were.
     */
    private void updateProductionEntry() {
        btnSave.setEnabled(false);

        ContentValues values = new ContentValues();

        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String vDate = dtf.format(cal.getTime());

        crBOMDetails.moveToPosition(0);
        try {
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("VoucherDate", vDate);
            values.put("Godown", dbUtils.getGodown());
            values.put("Status", 0);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("PRDItemID", ItemID);
            values.put("PRDItemName", ItemName);
            values.put("EPRDQty", crBOMDetails.getDouble(2));
            values.put("SelectedUnit", crBOMDetails.getString(3));
            values.put("PRDQty", crBOMDetails.getDouble(4));
            values.put("PRDUnit", crBOMDetails.getString(5));
            values.put("BOMName", BOMName);
            values.put("ConvertQty", ItemData.ConvQty);
            values.put("AConvertQty", ItemData.AConvQty);
            values.put("TConvertQty", ItemData.TConvQty);
            values.put("FirstUnit", ItemData.FirstUnit);
            values.put("SecondUnit", ItemData.SecondUnit);
            values.put("ThirdUnit", ItemData.ThirdUnit);
            values.put("MUNOD", ItemData.MUNOD);
            values.put("ALTUNOD", ItemData.ALTUNOD);
            values.put("TUNOD", ItemData.TUNOD);
            values.put("BatchName", "");
            values.put("ExpiryDate", "2024-12-31");
            Location l = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();

            if (l != null) {
                values.put("Lattitude", l.getLatitude());
                values.put("Longitude", l.getLongitude());
                values.put("accuracy", l.getAccuracy());
            } else {
                values.put("Lattitude", 0);
                values.put("Longitude", 0);
                values.put("accuracy", 0);
            }

            values.put("TripId", dbUtils.getActiveTripId());
            values.put("VisitId", dbUtils.getVisitId());
            values.put("UpdatedTime", vDate);
            values.put("FinId", dbUtils.getFinId());
            db.update("ProductionMaster", values, "_id=?", new String[]{String.valueOf(UPID)});

            // The old finished quantity is taken off the old item first, then the new one is
            // added, so changing the item or the quantity moves stock correctly.
            db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty-" + OldConvQty + ",ACLQty=ACLQty-" + OldAConvQty + "  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                    new String[]{String.valueOf(OldItemID), dbUtils.getCompanyId(), dbUtils.getGodown()});
            db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty+" + (ItemData.ConvQty) + ",ACLQty=ACLQty+" + (ItemData.AConvQty) + "  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                    new String[]{String.valueOf(ItemData.ItemId), dbUtils.getCompanyId(), dbUtils.getGodown()});

            // The stored detail lines must be read before the delete below; each one reverses the
            // save logic, so Component rows get their quantity back and other rows lose it.
            Cursor c = db.rawQuery("SELECT BOMItemName,BOMItemType,BOMConvQty,BOMAConvQty from ProductionDetails WHERE CompanyId=? and Godown=? and MID=?",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), String.valueOf(UPID)});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN ?='Component' THEN CLQty+"+c.getDouble(2)+" ELSE CLQty-"+c.getDouble(2)+" END ,ACLQty=CASE WHEN ?='Component' THEN ACLQty+"+c.getDouble(3)+" ELSE ACLQty-"+c.getDouble(3)+" END  WHERE ItemName=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{c.getString(1).trim(), c.getString(1).trim(), c.getString(0).trim(), dbUtils.getCompanyId(), dbUtils.getGodown()});
            }
            c.close();

            // The old detail lines are replaced by the current cart under the same MID and VchId.
            db.delete("ProductionDetails", "MID=?", new String[]{String.valueOf(UPID)});
            db.execSQL("Insert into ProductionDetails (MID,VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD) "
                            + " SELECT " + (UPID) + " as MID," + vchID1 + " as VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD " +
                            " FROM ProductionBOMCart WHERE CompanyId=? and BOMName=?",
                    new String[]{dbUtils.getCompanyId(), BOMName}
            );

            // The new component lines are then applied with the same rule that saveProductionEntry
            // uses.
            for (int i = 0; i < crBOMDetails.getCount(); i++) {
                crBOMDetails.moveToPosition(i);
                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN ?='Component' THEN CLQty-"+crBOMDetails.getDouble(13)+" ELSE CLQty+"+crBOMDetails.getDouble(13)+" END ,ACLQty=CASE WHEN ?='Component' THEN ACLQty-"+crBOMDetails.getDouble(14)+" ELSE ACLQty+"+crBOMDetails.getDouble(14)+" END  WHERE ItemName=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{crBOMDetails.getString(11).trim(), crBOMDetails.getString(11).trim(), crBOMDetails.getString(7).trim(), dbUtils.getCompanyId(), dbUtils.getGodown()}
                );
            }

            Utils.showToast("Production updated", Toast.LENGTH_LONG);

            // As for a new entry, the upload prompt appears only when dbUtils.isSyncAlert() is
            // true; the id uploaded is UPID.
            if (dbUtils.isSyncAlert()) {
                sendToServerRequest(UPID);
            }else{
                resetScreen(UPID);
            }
        } catch (Exception e) {
            Utils.showToast(e.toString().trim(), Toast.LENGTH_LONG);

            btnSave.setEnabled(true);
        }
    }

    /**
     * TConvQty comes from ConvQty when TURelatedto equals Unit, and otherwise from AConvQty.
     * ConvQty 2 with TConversion 5 and TDenom 1 gives 10 before dbUtils.roundValue.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (ItemData.ThirdUnit.trim().length() >= 0) {
            if (ItemData.TURelatedto.equals(ItemData.Unit))//M.I
                ItemData.TConvQty = dbUtils.roundValue(ItemData.ConvQty * ItemData.TConversion / ItemData.TDenom, ItemData.TUNOD);
            else//ALT.I
                ItemData.TConvQty = dbUtils.roundValue(ItemData.AConvQty * ItemData.TConversion / ItemData.TDenom, ItemData.TUNOD);
        }
    }

    /**
     * Shows a progress dialog, runs the blocking upload on executorService and posts the result
     * back through mainHandler, so onSendProductionxPostExecute touches the views on the main
     * thread.
     */
    public void sendProductionx(int id) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> {
            boolean status = doSendProductionx(id);
            mainHandler.post(() -> onSendProductionxPostExecute(status, id));
        });
    }
}
