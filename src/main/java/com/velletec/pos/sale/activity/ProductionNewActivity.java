/*
 * Records a new production voucher or edits a saved one: a produced item is built from a bill of
 * materials, its component and non-component lines are costed, and closing stock in
 * ItemMasterStock is moved. The intent extra "ID" picks the mode: zero starts a new voucher
 * numbered from VoucherTypeMaster, while a positive value loads a ProductionMaster row together
 * with its additional costs. The item, BOM and quantity come back from UpdateProductionActivity as
 * an activity result, after which refreshBOMDetails rebuilds the ProductionBOMCart table from
 * ItemBOMDetails and updateTotalCost fills the cost labels. Saving copies the cart into
 * ProductionMaster, ProductionDetails and ProductionAdditionalCost, adjusts stock, and may upload
 * the voucher on a background thread before the screen closes. ProductionBOMCart is the state
 * every step shares, so it is cleared on entry and again in resetScreen.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.production.AddProductionAdditionalCostActivity;
import com.velletec.pos.sale.activity.production.ProductionSectionsPagerAdapter;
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
 * One onClick serves the reset, save and add-cost buttons, which it tells apart by comparing the
 * clicked view with the stored fields.
 */
public class ProductionNewActivity extends BaseActivity implements View.OnClickListener{
    private EditText etItemName, etBOMName,etQty;
    private TextView tvUnit;
    private TextView tvVoucherNo, tvDate;
    /**
     * The field is static, so its value outlives any single screen; onCreate sets it back to
     * empty, and setDetailsforUpdate fills it with the stored date when an entry is edited.
     */
    private static String VoucherDate = "";
    private CheckBox chConfirmed;
    private EditText etNarration;
    private static int dateFilter;
    private TextView btnSave, btnAddCost;
    private TextView tvAmount, tvEffectiveCost, tvAdditionalCost,tvRateofunitItem;
    private ViewPager viewPager;
    private TabLayout tabs;
    /**
     * Stays 0 until a produced item is loaded or returned from UpdateProductionActivity. While it
     * is 0 the add-cost button does nothing, and the BOM queries, which bind it as BOMItemID,
     * match no rows.
     */
    private int ItemID;
    private String ItemName;
    private String BOMName;
    /**
     * Carries the produced item's units, the entered quantity (EQty, SelectedUnit) and its
     * converted forms (ConvQty, AConvQty, TConvQty). The activity result replaces the whole
     * object, and refreshBOMDetails writes its quantities into the SQL text as literals.
     */
    private ItemDataHolder ItemData = null;
    /**
     * Opened by the save click on the cart rows of the current company and godown, then read by
     * saveProductionEntry or updateProductionEntry. It is closed before each new query and in
     * onDestroy.
     */
    private Cursor crBOMDetails;
    private Calendar cal;
    private ApplicationPermissions permissions;
    private View btnReset;
    /**
     * Only onDestroy uses this field; the methods below declare local cursors with the same name,
     * which hide it.
     */
    private Cursor cursor;
    private UserMenuSettings userMenuSettings;

    /**
     * Filled by setVoucherDetails and written to ProductionMaster by saveProductionEntry only. The
     * update path leaves the stored prefix, suffix and number as they were.
     */
    private String prefix = "";
    private String suffix = "";
    private String voucherNumer = "";
    /**
     * For a new voucher this is the CNo counter read from VoucherTypeMaster, or 1 if no row
     * matches. For an edit it is the VchID of the saved row. It is copied into ProductionDetails
     * and ProductionAdditionalCost as VchId.
     */
    private int vchID1;
    private String voucherNO1;

    /**
     * The ProductionMaster _id being edited, or 0 for a new entry. It selects update or insert on
     * save, and whether resetScreen opens the report screen.
     */
    private int UPID;
    /**
     * Values of the saved entry before the edit. updateProductionEntry uses OldItemID, OldConvQty
     * and OldAConvQty to take the earlier production back out of stock before the new one is
     * added.
     */
    private int OldItemID = 0;
    private double OldPrdQty = 0,OldConvQty=0,OldAConvQty=0,OldTConvQty=0;
    /**
     * Number of decimals used for amounts. onCreate replaces the default 2 with
     * dbUtils.getCurrencyDecimals(), and the value is put into SQL round() calls and "%.Nf"
     * formats.
     */
    private int currencyNOD=2;
    /**
     * Recomputed by updateTotalCost on every BOM refresh. saveProductionEntry and
     * updateProductionEntry store the additional and total values.
     */
    private double totalEffectiveCost=0,totalAdditionalCost=0,totalProductionCost=0;
    private ProductionSectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Set true when an edit is loaded so the first updateTabVieComponents call skips selecting a
     * tab; that call cleans the flag.
     */
    private boolean initUpdate=false;
    /**
     * Wires the views, loads the new-voucher number or the saved entry, and only then builds the
     * pager adapter, so the adapter receives the ItemID, names and ItemData that
     * setDetailsforUpdate may have filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity);
        getSupportActionBar().setTitle("PRODUCTION");
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        cal = Calendar.getInstance();
        // Starts a location lookup now, so saveProductionEntry or updateProductionEntry can read
        // the latest fix when the voucher is stored.
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();


        etItemName = (EditText) findViewById(R.id.edittext_production_item_name);
        etBOMName = (EditText) findViewById(R.id.edittext_production_bom_name);
        etQty = (EditText) findViewById(R.id.edittext_production_qty);
        tvUnit = (TextView) findViewById(R.id.tvProductionunit);
        tvVoucherNo = (TextView) findViewById(R.id.textview_production_voucher_no);
        tvDate = (TextView) findViewById(R.id.textview_production_date);
        chConfirmed = (CheckBox) findViewById(R.id.checkbox_production_confirm);
        etNarration = (EditText) findViewById(R.id.edittext_narration);
        btnSave = (TextView) findViewById(R.id.textview_adhoc_production_save);
        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);
        tvAmount = (TextView) findViewById(R.id.textview_production_total);
        btnAddCost = findViewById(R.id.btnAddProductionCost);
        tvEffectiveCost = (TextView)findViewById(R.id.textview_production_transactionvalue);
        tvAdditionalCost = (TextView)findViewById(R.id.textview_production_additionalcost);
        tvRateofunitItem = findViewById(R.id.txt_rateofunit_productionitem);

        ItemID = 0;
        ItemName = "";
        BOMName = "";
        ItemData = new ItemDataHolder();
        // VoucherDate is static, so a value left by an earlier instance is cleared here before
        // setProductionDetails runs.
        VoucherDate = "";

        // A missing extra gives 0, which means a new production entry.
        UPID = getIntent().getIntExtra("ID", 0);

        // This has to run before the adapter and tabs are set up. On the edit path it calls
        // refreshBOMDetails while the pager is still empty, and the initUpdate flag stops
        // updateTabVieComponents from touching the tabs at that point.
        setProductionDetails();
        sectionsPagerAdapter = new ProductionSectionsPagerAdapter(this,
                getSupportFragmentManager(), ItemID, ItemName, BOMName, ItemData);
        viewPager.setAdapter(sectionsPagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.getTabAt(0).select();

        btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnAddCost.setOnClickListener(this);


    }

    /**
     * Closes the two cursors held in fields; the local cursors opened elsewhere close themselves.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(crBOMDetails != null) {
            crBOMDetails.close();
        }

        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Rebuilds the cart and totals each time the screen returns to the front, for example after
     * AddProductionAdditionalCostActivity, so additional costs entered there show in the labels.
     * With no item chosen the cart ends up empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshBOMDetails();
    }

    @Override
    public void onClick(View v) {
        // Sends the current selection to UpdateProductionActivity so the user can change it. The
        // reply arrives in activityResultforProductionDetails.
        if(v == btnReset) {
            Intent intent = new Intent(ProductionNewActivity.this, UpdateProductionActivity.class);
            intent.putExtra("ID", UPID);
            intent.putExtra("ITEMID", ItemID);
            intent.putExtra("ITEMNAME", ItemName);
            intent.putExtra("BOMNAME", BOMName);
            intent.putExtra("ITEMDATA", ItemData);

            activityResultforProductionDetails.launch(intent);
        } else if(v == btnSave) {
            // The button is disabled while the save runs. Every early return below turns it back
            // on, so it is not left dead after a failed check.
            btnSave.setEnabled(false);

            if (!chConfirmed.isChecked()) {
                Utils.showToast("Please  confirm entry before save", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            }

            if (crBOMDetails != null) {
                crBOMDetails.close();
            }
            // The cart is read fresh at save time and filtered by company and godown, matching
            // case-insensitively on godown. The save methods read this cursor by column position.
            crBOMDetails = db.rawQuery("SELECT * from ProductionBOMCart WHERE CompanyId=? AND godown=? COLLATE NOCASE", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            if(crBOMDetails == null) {
                Utils.showToast("Please add PRODUCTION details", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            } else if(crBOMDetails.getCount() <= 0) {
                Utils.showToast("Please add PRODUCTION details", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            }

            // UPID above 0 means an existing ProductionMaster row is rewritten; otherwise a new
            // one is inserted.
            if (UPID > 0) {
                updateProductionEntry();
            } else {
                saveProductionEntry();
            }
        }else if(v==btnAddCost) {
            // The component cost is handed to the cost screen, where percentage-based additional
            // costs can be worked out from it.
            double CompCost = getComponentProductionCost();


            if (ItemID > 0) {
                Intent intent = new Intent(ProductionNewActivity.this, AddProductionAdditionalCostActivity.class);
                intent.putExtra("PRODUCTIONCOST", CompCost);
                startActivity(intent);

            }
        }

    }
    /**
     * Rebuilds ProductionBOMCart for the chosen item, BOM and quantity, then refreshes the tabs
     * and cost labels. Two queries run in turn: the first sums component amounts, and the second
     * uses that sum to price the non-component lines. The result is written to the cart, which the
     * save methods and the cost getters read.
     */
    private void refreshBOMDetails() {

        // Both CASE expressions pick ConvQty when the BOM unit equals the produced item's first
        // unit, and AConvQty otherwise. They differ only in the table alias each query uses for
        // that item, and the values are written into the SQL as literals.
        String strEDependQty="CASE WHEN ibd.BOMUnit=im2.FirstUnit THEN "+ItemData.ConvQty+" ELSE "+ItemData.AConvQty+" END";
        String strPDependQty="CASE WHEN it.BOMUnit=im.FirstUnit THEN "+ItemData.ConvQty+" ELSE "+ItemData.AConvQty+" END";
        String strProductionQty=strPDependQty;

        // Sums the component amounts for the chosen item and BOM. Each row's quantity is scaled by
        // production quantity divided by the BOM's base quantity. Example: BOMQty 10, production
        // 25, row quantity 4 at rate 3 gives 25/10*4 = 10 units and an amount of 30, rounded to
        // currencyNOD.
        String sqlBOMQty="WITH Intermediate AS ("
                +"   SELECT ibd.BOMItemID,ibd.BOMQty,ibd.BOMUnit,ibd.BOM,ibd.ItemName , ibd.ItemType,ibd.ItemUnit,"
                +"   CASE WHEN ibd.ItemUnit=im.FirstUnit THEN ibd.Qty ELSE CASE WHEN im.Conversion>0 THEN ibd.Qty*im.Denom/im.Conversion ELSE 0 END END as ConvQty,"
                +"   CASE WHEN ibd.ItemUnit=im.SecondUnit THEN ibd.Qty ELSE ibd.Qty* im.Conversion/ im.Denom END as AConvQty,"
                +"   ibd.Rate,ibd.CompanyId,ibd.Godown,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD "
                +"   FROM ItemBOMDetails ibd "
                +"   LEFT JOIN ItemMaster im ON ibd.CompanyId=im.CompanyId and ibd.ItemName=im.ItemName "
                +"   LEFT JOIN ItemMaster im2 ON ibd.CompanyId=im2.CompanyId and ibd.BOMItemID=im2.ID"
                +" WHERE ibd.ItemType='Component' "
                +") "
                +" SELECT "
                +"SUM(round((round((("+strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.BOMUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END) * it.Rate ) +0.00000000000009,"+currencyNOD+")) as TotalAMT "
                +" FROM "
                +"   Intermediate as it"
                +" LEFT JOIN  ItemMaster im ON it.CompanyId=im.CompanyId and it.BOMItemID=im.ID"
                +" WHERE it.BOMItemID=? and it.CompanyId=? and it.BOM=? GROUP BY it.BOMItemID,it.BOM";
        // The result lands in a local named BOMQty, but it holds the summed component amount that
        // the next query needs.
        Cursor cursor = db.rawQuery(sqlBOMQty, new String[]{String.valueOf(ItemID), dbUtils.getCompanyId(), BOMName});
        double BOMQty=0;
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                BOMQty = BOMQty + cursor.getDouble(0);

            }

            cursor.close();
        }


        // Builds one cart row per BOM line. Component rows keep their own Rate. For other rows,
        // Rate is a percentage of component plus additional cost, spread over that row's scaled
        // quantity: a total of 225 with Rate 10 gives 22.5, and a scaled quantity of 2.5*2 = 5
        // gives a rate of 4.5. BOMConvQty and BOMAConvQty restate the scaled quantity in the row
        // item's first and second units; the first becomes 0 when Conversion is not positive.
        String sql = "WITH Intermediate AS ("
                +"   SELECT ibd.BOMItemID,ibd.BOMQty,ibd.BOMUnit,ibd.BOM,ibd.ItemName , ibd.ItemType,ibd.ItemUnit,"
                +"   CASE WHEN ibd.ItemUnit=im.FirstUnit THEN ibd.Qty ELSE CASE WHEN im.Conversion>0 THEN ibd.Qty*im.Denom/im.Conversion ELSE 0 END END as ConvQty,"
                +"   CASE WHEN ibd.ItemUnit=im.SecondUnit THEN ibd.Qty ELSE ibd.Qty* im.Conversion/ im.Denom END as AConvQty,"
                +"   CASE WHEN ibd.ItemType='Component' THEN ibd.Rate ELSE round(("+(BOMQty + getAdditionalProductionCost())+"*ibd.Rate/100)/(round(("+strEDependQty+"/ibd.BOMQty)+0.00000000000009,CASE WHEN ibd.ItemUnit=im.FirstUnit THEN im.MUNOD ELSE im.ALTUNOD END)*(CASE WHEN ibd.ItemUnit=im.FirstUnit THEN CASE WHEN ibd.ItemUnit=im.FirstUnit THEN ibd.Qty ELSE CASE WHEN im.Conversion>0 THEN ibd.Qty*im.Denom/im.Conversion ELSE 0 END END ELSE CASE WHEN ibd.ItemUnit=im.SecondUnit THEN ibd.Qty ELSE ibd.Qty* im.Conversion/ im.Denom END END))+0.00000000000009,5) END Rate, "
                +" ibd.CompanyId,ibd.Godown,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ibd.Rate as UnitRate"
                +"   FROM ItemBOMDetails ibd "
                +"   LEFT JOIN ItemMaster im ON ibd.CompanyId=im.CompanyId and ibd.ItemName=im.ItemName "
                +"   LEFT JOIN ItemMaster im2 ON ibd.CompanyId=im2.CompanyId and ibd.BOMItemID=im2.ID"
                +" ) "
                +" SELECT "
                +" it.BOMItemID as PRDItemID,"+ItemData.EQty+" as EPRDQty,'"+ItemData.SelectedUnit+"' as SelectedUnit,"+strProductionQty+" as PRDQty,it.BOMUnit as PRDUnit,it.BOM as BOMName,it.ItemName as BOMItemName,round(((" +strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END)  as BOMItemQty "
                +",it.ItemUnit as BOMItemUnit,it.Rate as BOMItemRate, it.ItemType as BOMItemType, "
                +"round((round((("+strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END) * it.Rate ) +0.00000000000009,"+currencyNOD+") as TotalAMT "
                +",round(CASE WHEN it.ItemUnit=it.FirstUnit THEN (round(((" +strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END) ) ELSE CASE WHEN it.Conversion>0 THEN (round(((" +strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END) )*it.Denom/it.Conversion ELSE 0 END END+0.00000000000009,it.MUNOD) as BOMConvQty "
                +",round(CASE WHEN it.ItemUnit=it.SecondUnit THEN(round(((" +strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END) ) ELSE (round(((" +strProductionQty+"/it.BOMQty)*(CASE WHEN  it.ItemUnit=it.FirstUnit THEN it.ConvQty ELSE it.AConvQty END))+0.00000000000009, CASE WHEN it.ItemUnit=it.FirstUnit THEN it.MUNOD ELSE it.ALTUNOD END) )* it.Conversion/ it.Denom END+0.00000000000009,it.ALTUNOD) as BOMAConvQty "
                +",'' as BOMQtyString,"
                +" it.CompanyId,it.Godown,it.FirstUnit,it.SecondUnit,it.ThirdUnit,it.MUNOD,it.ALTUNOD,it.TUNOD,it.UnitRate" +
                " FROM "
                +"   Intermediate as it"
                +" LEFT JOIN  ItemMaster im ON it.CompanyId=im.CompanyId and it.BOMItemID=im.ID"
                +" WHERE it.BOMItemID=? and it.CompanyId=? and it.BOM=?";
        // Every cart row is deleted, whatever the company, before the fresh rows are inserted, so
        // repeated refreshes never pile up lines.
        db.execSQL("Delete From ProductionBOMCart");
        db.execSQL("Insert into ProductionBOMCart (PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate) " + sql, new String[]{String.valueOf(ItemID), dbUtils.getCompanyId(), BOMName});
        // The tabs come first, then the totals. updateTotalCost reads the cart that was just
        // written.
        updateTabVieComponents();
        updateTotalCost();
    }


    /**
     * Inserts a new ProductionMaster row built from the form, the cart and ItemData. It adds the
     * produced quantity to stock, copies the cart into ProductionDetails, moves each line's stock,
     * copies the additional-cost cart, and raises the voucher counter. An exception at any step
     * shows its text and turns the save button back on; writes made before it are not undone here.
     */
    private void saveProductionEntry() {
        btnSave.setEnabled(false);
        ContentValues contentValues = new ContentValues();

        // One timestamp, taken from the Calendar captured in onCreate, serves as CreatedTime,
        // UpdatedTime and the default VoucherDate.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = formatter.format(cal.getTime());

        // The date defaults to now. A non-empty VoucherDate survives only when dbUtils.isChangeVchDate() is true
        // and userMenuSettings.CVD is 1; otherwise it is overwritten with the current time.
        if(VoucherDate.trim().length() <= 0) VoucherDate = currentDateandTime;

        if(!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
            VoucherDate = currentDateandTime;
        }

        // Header values such as EPRDQty, SelectedUnit, PRDQty and PRDUnit are read from the first
        // cart row by position (2 to 5). Every row carries the same production values, so any row
        // would do.
        crBOMDetails.moveToPosition(0);
        try {

            contentValues.put("VchId", vchID1);
            contentValues.put("VoucherNo", voucherNO1);
            contentValues.put("VoucherDate", VoucherDate);

            contentValues.put("Godown", dbUtils.getGodown());
            contentValues.put("Status", 0);

            contentValues.put("Narration", etNarration.getText().toString().trim());



            contentValues.put("UserID", dbUtils.getAppUser());
            contentValues.put("CompanyId", dbUtils.getCompanyId());
            contentValues.put("PRDItemID", ItemID);
            contentValues.put("PRDItemName", ItemName);
            contentValues.put("EPRDQty", crBOMDetails.getDouble(2));
            contentValues.put("SelectedUnit", crBOMDetails.getString(3));
            contentValues.put("PRDQty", crBOMDetails.getDouble(4));
            contentValues.put("PRDUnit", crBOMDetails.getString(5));
            contentValues.put("BOMName", BOMName);

            // Converted quantities and unit settings come from ItemData, the same values
            // refreshBOMDetails used to scale the BOM.
            contentValues.put("ConvertQty", ItemData.ConvQty);
            contentValues.put("AConvertQty", ItemData.AConvQty);
            contentValues.put("TConvertQty", ItemData.TConvQty);
            contentValues.put("FirstUnit", ItemData.FirstUnit);
            contentValues.put("SecondUnit", ItemData.SecondUnit);
            contentValues.put("ThirdUnit", ItemData.ThirdUnit);
            contentValues.put("MUNOD", ItemData.MUNOD);
            contentValues.put("ALTUNOD", ItemData.ALTUNOD);
            contentValues.put("TUNOD", ItemData.TUNOD);

            contentValues.put("BatchName", "");
            contentValues.put("ExpiryDate", "2024-12-31");

            // The last location fix is read and location updates are then stopped. With no fix,
            // latitude, longitude and accuracy are stored as 0.
            Location lastLocation = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();

            if(lastLocation != null) {
                contentValues.put("Lattitude", lastLocation.getLatitude());
                contentValues.put("Longitude", lastLocation.getLongitude());
                contentValues.put("accuracy", lastLocation.getAccuracy());
            } else {
                contentValues.put("Lattitude", 0);
                contentValues.put("Longitude", 0);
                contentValues.put("accuracy", 0);
            }

            contentValues.put("Prefix", prefix);
            contentValues.put("Suffix", suffix);
            contentValues.put("VoucherNumber", voucherNumer);
            contentValues.put("TripId", dbUtils.getActiveTripId());
            contentValues.put("VisitId", dbUtils.getVisitId());
            contentValues.put("CreatedTime", currentDateandTime);
            contentValues.put("UpdatedTime", currentDateandTime);

            // EffectiveCost is recomputed from the cart and cost tables. AdditionalCost and
            // TotalProductionCost are the figures updateTotalCost last computed.
            contentValues.put("EffectiveCost", (getComponentProductionCost() + getAdditionalProductionCost()));
            contentValues.put("AdditionalCost", totalAdditionalCost);
            contentValues.put("TotalProductionCost", totalProductionCost);

            contentValues.put("FinId", dbUtils.getFinId());

            // The new row's _id becomes MID in the detail and cost tables, and the ID passed to
            // upload and reset.
            long Id = db.insert("ProductionMaster", null, contentValues);

            // The produced item gains its quantity in both the first unit (CLQty) and the second
            // unit (ACLQty) in the current godown.
            db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty+"+ItemData.ConvQty+",ACLQty=ACLQty+"+ItemData.AConvQty+"  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{String.valueOf(ItemData.ItemId), dbUtils.getCompanyId(),dbUtils.getGodown()});


            // Cart lines are copied into ProductionDetails under the new MID, keeping their
            // computed quantities and amounts.
            db.execSQL("Insert into ProductionDetails (MID,VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate) " +
                    " SELECT "+Id+" as MID,"+vchID1+" as VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                    " FROM ProductionBOMCart WHERE CompanyId=? and BOMName=?", new String[]{dbUtils.getCompanyId(), BOMName});


            // Each line moves stock by item name using cart columns 11 (type), 13 and 14 (first-
            // and second-unit quantities). Components are taken out and other lines are put in: a
            // component with BOMConvQty 10 lowers CLQty by 10, and a non-component line of 2
            // raises it by 2.
            for (int i = 0; i < crBOMDetails.getCount(); i++) {
                crBOMDetails.moveToPosition(i);

                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN '"+crBOMDetails.getString(11).trim()+"'='Component' THEN CLQty-"+crBOMDetails.getDouble(13) +" ELSE CLQty+"+crBOMDetails.getDouble(13)+" END "+
                    ",ACLQty=CASE WHEN '"+crBOMDetails.getString(11).trim()+"'='Component' THEN ACLQty-"+crBOMDetails.getDouble(14)+" ELSE ACLQty+"+crBOMDetails.getDouble(14)+" END "+
                    " WHERE ItemName=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{crBOMDetails.getString(7).trim(), dbUtils.getCompanyId(),dbUtils.getGodown()});


            }

             double CompCost = getComponentProductionCost();

            // Each additional cost row is stored with the component cost as ProductionCost. 'Per'
            // rows get AddCost = CompCost*EValue/100, so 200 at 5 gives 10.00; any other type
            // keeps EValue as a flat amount.
            db.execSQL("Insert into ProductionAdditionalCost (MID,VchId,PRDItemID,CompanyId,LID,LNAME,MailingName,EValue,EValueType,ProductionCost,AddCost) " +
                    " SELECT "+Id+" as MID,"+vchID1+" as VchId,"+ItemID+" as PRDItemID,CompanyId,LID,LNAME,MailingName,EValue,EValueType,"+CompCost+" as ProductionCost,(CASE WHEN EValueType='Per' THEN round("+CompCost+" * EValue/100+0.00000000000009,"+currencyNOD+") ELSE EValue END) as AddCost FROM ProductionAdditionalCostCart WHERE CompanyId=? ", new String[]{dbUtils.getCompanyId()});


            // The PRODUCTION counter for this company, godown and financial year is raised, so
            // setVoucherDetails gives the next voucher a higher number.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PRODUCTION", String.valueOf(dbUtils.getFinId())});

            Utils.showToast("Production Saved", Toast.LENGTH_LONG);
            // dbUtils.isSyncAlert() decides whether upload is offered. Both paths end in resetScreen.
            if(dbUtils.isSyncAlert()) {
                sendToServerRequest((int)Id);
            } else {
                resetScreen((int) Id);
            }

        } catch (Exception ex) {
            Utils.showToast(ex.toString().trim(), Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Rewrites the ProductionMaster row UPID. The earlier stock effect is reversed first, then the
     * new one is applied: the old produced quantity and old detail lines are undone, the details
     * and additional costs are deleted and copied again from the carts. On failure the error text
     * is shown and saving is enabled again.
     */
    private void updateProductionEntry() {
        btnSave.setEnabled(false);
        ContentValues contentValues = new ContentValues();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = formatter.format(cal.getTime());

        crBOMDetails.moveToPosition(0);
        try {

            contentValues.put("VchId", vchID1);
            contentValues.put("VoucherNo", voucherNO1);
            // On an edit the voucher date becomes the current time. VoucherNo and VchId keep the
            // values loaded by setDetailsforUpdate.
            contentValues.put("VoucherDate", currentDateandTime);

            contentValues.put("Godown", dbUtils.getGodown());
            contentValues.put("Status", 0);

            contentValues.put("Narration", etNarration.getText().toString().trim());



            contentValues.put("UserID", dbUtils.getAppUser());
            contentValues.put("CompanyId", dbUtils.getCompanyId());
            contentValues.put("PRDItemID", ItemID);
            contentValues.put("PRDItemName", ItemName);
            contentValues.put("EPRDQty", crBOMDetails.getDouble(2));
            contentValues.put("SelectedUnit", crBOMDetails.getString(3));
            contentValues.put("PRDQty", crBOMDetails.getDouble(4));
            contentValues.put("PRDUnit", crBOMDetails.getString(5));
            contentValues.put("BOMName", BOMName);

            contentValues.put("ConvertQty", ItemData.ConvQty);
            contentValues.put("AConvertQty", ItemData.AConvQty);
            contentValues.put("TConvertQty", ItemData.TConvQty);
            contentValues.put("FirstUnit", ItemData.FirstUnit);
            contentValues.put("SecondUnit", ItemData.SecondUnit);
            contentValues.put("ThirdUnit", ItemData.ThirdUnit);
            contentValues.put("MUNOD", ItemData.MUNOD);
            contentValues.put("ALTUNOD", ItemData.ALTUNOD);
            contentValues.put("TUNOD", ItemData.TUNOD);

            contentValues.put("BatchName", "");
            contentValues.put("ExpiryDate", "2024-12-31");

            Location lastLocation = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();

            if(lastLocation != null) {
                contentValues.put("Lattitude", lastLocation.getLatitude());
                contentValues.put("Longitude", lastLocation.getLongitude());
                contentValues.put("accuracy", lastLocation.getAccuracy());
            } else {
                contentValues.put("Lattitude", 0);
                contentValues.put("Longitude", 0);
                contentValues.put("accuracy", 0);
            }

            contentValues.put("TripId", dbUtils.getActiveTripId());
            contentValues.put("VisitId", dbUtils.getVisitId());
            contentValues.put("UpdatedTime", currentDateandTime);
            contentValues.put("FinId", dbUtils.getFinId());

            contentValues.put("EffectiveCost", (getComponentProductionCost() + getAdditionalProductionCost()));
            contentValues.put("AdditionalCost", totalAdditionalCost);
            contentValues.put("TotalProductionCost", totalProductionCost);

            // CreatedTime, Prefix, Suffix and VoucherNumber are absent here, so the update leaves
            // those columns as they are.
            db.update("ProductionMaster", contentValues, "_id=?", new String[]{String.valueOf(UPID)});


           // The old production quantity leaves the old item's stock before the new quantity is
           // added. With the same item, an old 25 and a new 30 net to +5.
           db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty-"+OldConvQty+",ACLQty=ACLQty-"+OldAConvQty+"  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{String.valueOf(OldItemID), dbUtils.getCompanyId(),dbUtils.getGodown()});
            db.execSQL("UPDATE ItemMasterStock SET CLQty=CLQty+"+ItemData.ConvQty+",ACLQty=ACLQty+"+ItemData.AConvQty+"  WHERE ItemId=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{String.valueOf(ItemData.ItemId), dbUtils.getCompanyId(),dbUtils.getGodown()});

            // The saved detail lines must be read before they are deleted below, because their
            // stored quantities are what gets reversed.
            Cursor cursor=db.rawQuery("SELECT BOMItemName,BOMItemType,BOMConvQty,BOMAConvQty from ProductionDetails WHERE CompanyId=? and Godown=? and MID=?",new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), String.valueOf(UPID)});

            // Reverse the stock movements of the previously saved details
            for(int i=0;i<cursor.getCount();i++) {
                cursor.moveToPosition(i);

                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN '"+cursor.getString(1).trim()+"'='Component' THEN CLQty+"+cursor.getDouble(2) +" ELSE CLQty-"+cursor.getDouble(2)+" END "+
                        ",ACLQty=CASE WHEN '"+cursor.getString(1).trim()+"'='Component' THEN ACLQty+"+cursor.getDouble(3)+" ELSE ACLQty-"+cursor.getDouble(3)+" END "+
                        " WHERE ItemName=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cursor.getString(0).trim(), dbUtils.getCompanyId(),dbUtils.getGodown()});
            }

            cursor.close();
            // The old details are removed before the cart is copied in, so the entry holds only
            // the current lines.
            db.delete("ProductionDetails", "MID=?", new String[]{String.valueOf(UPID)});

            db.execSQL("Insert into ProductionDetails (MID,VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate) " +
                    " SELECT "+UPID+" as MID,"+vchID1+" as VchId,PRDItemID,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,BOMConvQty,BOMAConvQty,BOMQtyString,CompanyId,Godown,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                    " FROM ProductionBOMCart WHERE CompanyId=? and BOMName=?", new String[]{dbUtils.getCompanyId(), BOMName});

            // The new lines move stock exactly as saveProductionEntry does: components out, other
            // lines in.
            for (int i = 0; i < crBOMDetails.getCount(); i++) {
                crBOMDetails.moveToPosition(i);

                db.execSQL("UPDATE ItemMasterStock SET CLQty=CASE WHEN '"+crBOMDetails.getString(11).trim()+"'='Component' THEN CLQty-"+crBOMDetails.getDouble(13) +" ELSE CLQty+"+crBOMDetails.getDouble(13)+" END "+
                    ",ACLQty=CASE WHEN '"+crBOMDetails.getString(11).trim()+"'='Component' THEN ACLQty-"+crBOMDetails.getDouble(14)+" ELSE ACLQty+"+crBOMDetails.getDouble(14)+" END "+
                    " WHERE ItemName=? AND  CompanyId=? AND Godown=? COLLATE NOCASE ", new String[]{crBOMDetails.getString(7).trim(), dbUtils.getCompanyId(),dbUtils.getGodown()});
            }
            // The old cost rows are replaced with the additional-cost cart, which
            // setUpdateProductionAddCost seeded from them and the cost screen may have changed.
            db.execSQL("DELETE FROM ProductionAdditionalCost WHERE MID=?", new String[]{String.valueOf(UPID)});
            double CompCost = getComponentProductionCost();

            db.execSQL("Insert into ProductionAdditionalCost (MID,VchId,PRDItemID,CompanyId,LID,LNAME,MailingName,EValue,EValueType,ProductionCost,AddCost) " +
                    " SELECT "+UPID+" as MID,"+vchID1+" as VchId,"+ItemID+" as PRDItemID,CompanyId,LID,LNAME,MailingName,EValue,EValueType,"+CompCost+" as ProductionCost,(CASE WHEN EValueType='Per' THEN round("+CompCost+" * EValue/100+0.00000000000009,"+currencyNOD+") ELSE EValue END) as AddCost FROM ProductionAdditionalCostCart WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});

            Utils.showToast("Production updated", Toast.LENGTH_LONG);
            if(dbUtils.isSyncAlert()) {
                sendToServerRequest(UPID);
            } else {
                resetScreen(UPID);
            }
        } catch (Exception ex) {
            Utils.showToast(ex.toString().trim(), Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Asks whether to upload. "No" goes straight to resetScreen. "Yes" uploads, and the screen
     * resets once the upload finishes. The dialog cannot be cancelled, so one of the two paths
     * always runs.
     */
    private void sendToServerRequest(final int pId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ProductionNewActivity.this);
        dialog.setMessage("Do you want to Upload Production?");
        dialog.setTitle("Alert");
        dialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        resetScreen(pId);
                    }
                });

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendProductionx(pId);
            }
        });

        dialog.setCancelable(false);
        dialog.create().show();
    }
    /**
     * The network call runs on executorService. Its result is posted to mainHandler so the dialog
     * and screen are handled on the UI thread.
     */
    public void sendProductionx(final int pId) {
        showProgressDialog("Uploading......");

        // Background Thread
        executorService.submit(() -> {

            final boolean success = doSendProductionx(pId);

            // UI Thread [Handler]
            mainHandler.post(() -> {
                onSendProductionxPostExecute(success, pId);
            });
        });
    }

    /**
     * Uploads one voucher and reports success. It reads the unsent (Status 0) ProductionMaster row
     * for this company, user and id. It sends the header fields, the details as JSON and the
     * additional costs as JSON in one request. Only a successful HTTP reply whose body says
     * success returns true; an IOException, a failed reply or no matching row returns false.
     */
    private boolean doSendProductionx(final int pID) {
        Cursor cursor = null;
        try {
            String sql="SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,Godown,Narration, Lattitude,Longitude,accuracy,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,ConvertQty,AConvertQty,TConvertQty,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,BatchName,ExpiryDate,Prefix,Suffix,VoucherNumber,FinId,TripId,VisitId,ifnull(EffectiveCost,0) as EffectiveCost,ifnull(AdditionalCost,0) as AdditionalCost,ifnull(TotalProductionCost,0) as TotalProductionCost FROM ProductionMaster WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";
            cursor = MRApplication.db.rawQuery(sql, new String[]{MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(pID)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        List<Object> mcontentValues = new ArrayList<>();
                        List<Object> acontentValues = new ArrayList<>();

                        // The request's type names the server operation; customer, company and
                        // user identify the sender.
                        APIRequest apiRequest = new APIRequest("");
                        apiRequest.put("type", "Android_MPOS_ProductionMaster1");
                        Cursor c2 = MRApplication.db.rawQuery("SELECT * FROM ProductionDetails WHERE MID=?", new String[]{cursor.getString(0)});
                        Cursor c3 = MRApplication.db.rawQuery("SELECT * FROM ProductionAdditionalCost WHERE MID=?", new String[]{cursor.getString(0)});


                        apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                        apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                        apiRequest.put("userId", MRApplication.dbUtils.getAppUser());

                        // Every selected master column goes into the request under its own name.
                        // Quantity and cost columns are formatted with MRApplication.decimal, and
                        // null becomes "0". Other columns go as strings, and null becomes "".
                        for (String columnName : cursor.getColumnNames()) {
                            switch (columnName) {
                                case "EPRDQty":
                                case "PRDQty":
                                case "ConvertQty":
                                case "AConvertQty":
                                case "TConvertQty":
                                case "EffectiveCost":
                                case "AdditionalCost":
                                case "TotalProductionCost":
                                    String value = "0";
                                    if (cursor.getString(cursor.getColumnIndexOrThrow(columnName)) != null) {
                                        value = MRApplication.decimal.format(cursor.getDouble(cursor.getColumnIndexOrThrow(columnName)));
                                    }
                                    apiRequest.put(columnName, value);
                                    break;
                                default:
                                    value = "";
                                    if (cursor.getString(cursor.getColumnIndexOrThrow(columnName)) != null) {
                                        value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                                    }
                                    apiRequest.put(columnName, value);
                                    break;
                            }
                        }

                        int id = 0;
                        mcontentValues.clear();

                        if (c2 != null) {
                            if (c2.getCount() > 0) {
                                for (int j = 0; j < c2.getCount(); j++) {
                                    c2.moveToPosition(j);
                                    // A LinkedHashMap keeps the columns in query order in the JSON
                                    // object. Detail amounts and quantities are formatted, and
                                    // other columns are sent as strings with null as "".
                                    Map<String, Object> contentValues = new LinkedHashMap<>();

                                    for (String columnName : c2.getColumnNames()) {
                                        switch (columnName) {
                                            case "EPRDQty":
                                            case "PRDQty":
                                            case "BOMItemQty":
                                            case "BOMItemRate":
                                            case "BOMConvQty":
                                            case "BOMAConvQty":
                                            case "TotalAMT":
                                                contentValues.put(columnName, MRApplication.decimal.format(c2.getDouble(c2.getColumnIndexOrThrow(columnName))));
                                                break;
                                            default:
                                                String strValue = "";
                                                if (c2.getString(c2.getColumnIndexOrThrow(columnName)) != null) {
                                                    strValue = c2.getString(c2.getColumnIndexOrThrow(columnName));
                                                }
                                                contentValues.put(columnName, strValue);
                                                break;
                                        }
                                    }

                                    mcontentValues.add(contentValues);
                                }
                            }
                            c2.close();
                        }

                        acontentValues.clear();
                        if (c3 != null) {
                            if (c3.getCount() > 0) {
                                for (int j = 0; j < c3.getCount(); j++) {
                                    c3.moveToPosition(j);
                                    Map<String, Object> contentValues = new LinkedHashMap<>();


                                    for (String columnName : c3.getColumnNames()) {
                                        switch (columnName) {
                                            case "EValue":
                                            case "ProductionCost":
                                            case "AddCost":
                                                contentValues.put(columnName, MRApplication.decimal.format(c3.getDouble(c3.getColumnIndexOrThrow(columnName))));
                                                break;
                                            default:
                                                String strValue = "";
                                                if (c3.getString(c3.getColumnIndexOrThrow(columnName)) != null) {
                                                    strValue = c3.getString(c3.getColumnIndexOrThrow(columnName));
                                                }
                                                contentValues.put(columnName, strValue);
                                                break;
                                        }
                                    }


                                    acontentValues.add(contentValues);
                                }
                            } else {
                                // When the entry has no additional costs, a single zero-valued
                                // 'Per' row is sent so addCostdetails is never an empty list. The
                                // branch below does the same when the cursor itself is null.
                                Map<String, Object> contentValues = new LinkedHashMap<>();

                                contentValues.put("MID", cursor.getString(0));
                                contentValues.put("VchId", "0");
                                contentValues.put("PRDItemID","0");
                                contentValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                contentValues.put("LID", "0");
                                contentValues.put("LNAME", "");
                                contentValues.put("MailingName",  "");
                                contentValues.put("EValue", "0");
                                contentValues.put("EValueType","Per");
                                contentValues.put("ProductionCost", "0");
                                contentValues.put("AddCost", "0");


                                acontentValues.add(contentValues);
                            }

                            c3.close();
                        } else {
                            Map<String, Object> contentValues = new LinkedHashMap<>();

                            contentValues.put("MID", cursor.getString(0));
                            contentValues.put("VchId", "0");
                            contentValues.put("PRDItemID","0");
                            contentValues.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            contentValues.put("LID", "0");
                            contentValues.put("LNAME", "");
                            contentValues.put("MailingName",  "");
                            contentValues.put("EValue", "0");
                            contentValues.put("EValueType","Per");
                            contentValues.put("ProductionCost", "0");
                            contentValues.put("AddCost", "0");


                            acontentValues.add(contentValues);
                        }

                        // Both lists are turned into JSON strings with Gson and sent as ordinary
                        // request fields.
                        apiRequest.put("details", new com.google.gson.Gson().toJson(mcontentValues));
                        apiRequest.put("addCostdetails", new com.google.gson.Gson().toJson(acontentValues));


                        // execute() blocks until the reply arrives, which is possible here because
                        // this method runs on the background thread.
                        Response<APIResponse> networkResponse = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), apiRequest).execute();

                        if (networkResponse != null && networkResponse.isSuccessful()) {
                            APIResponse r = networkResponse.body();
                            if (r != null && r.d.isSuccess()) {
                                id = r.d.ID;

                                // The ProductionMaster row whose _id equals the ID in the server
                                // reply is set to Status 1. That status keeps it out of the
                                // Status=0 query used for upload.
                                MRApplication.db.execSQL("UPDATE ProductionMaster SET Status=1 WHERE _id=?", new String[]{String.valueOf(id)});

                                return true;
                            }
                        }
                    }
                }

                cursor.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The upload result is not consulted; the screen resets either way once the progress dialog
     * has been dismissed.
     */
    private void onSendProductionxPostExecute(boolean status, final int pId) {
        resetScreen(pId);
        hideProgressDialog();
    }
    /**
     * Empties ProductionBOMCart and closes the screen. After a new entry it first opens
     * ProductionTransactionsReportDetailsActivity for that id; after an edit it just returns.
     */
    private void resetScreen(int pId) {
        db.execSQL("Delete From ProductionBOMCart");

        if(UPID == 0) {
            Intent intent = new Intent(ProductionNewActivity.this, ProductionTransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST", "PRODUCTION");
            intent.putExtra("ID", pId);
            startActivity(intent);
        }
        finish();
    }
    /**
     * Sums the additional-cost cart against the current component cost. 'Per' rows add
     * CompCost*EValue/100 rounded to currencyNOD, and other rows add EValue. With 200 in
     * components, a 5% row and a flat 15 give 10 + 15 = 25.
     */
    private double getAdditionalProductionCost(){
        double CompCost = 0;

         CompCost = getComponentProductionCost();
        double TCost = 0;
        Cursor cursor = db.rawQuery("Select SUM(CASE WHEN EValueType='Per' THEN round(" + CompCost + " * EValue/100+0.00000000000009,"+currencyNOD+") ELSE EValue END) as TotalAmt FROM ProductionAdditionalCostCart WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                TCost = cursor.getDouble(0);

            }

            cursor.close();
        }
        return TCost;
    }
    /**
     * Adds up TotalAMT of the component lines in the cart, treating null as 0, across all cart
     * rows with no company filter. Non-component lines are left out.
     */
    private double getComponentProductionCost(){
        double CompCost = 0;

        Cursor cursor=db.rawQuery("SELECT SUM(ifnull(TotalAMT,0)) as Total FROM ProductionBOMCart Where BOMItemType='Component'",null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                CompCost=cursor.getDouble(0);

            }

            cursor.close();
        }
        return CompCost;
    }
    /**
     * Both carts are emptied so a new or loaded entry starts without lines or costs from an
     * earlier screen.
     */
    private void clearItemCartDetails() {
        db.execSQL("Delete From ProductionBOMCart");
        db.execSQL("Delete From ProductionAdditionalCostCart");
    }

    /**
     * Loads the produced item's unit settings into ItemData, then applies the given quantity and
     * unit and converts them. The ifnull defaults cover missing settings: Simple type, FirstUnit
     * from Unit, Denom 1, three decimals for the main and alternate units.
     */
    private void setItemDetails(double itemQty, String itemUnit) {
        // Item Details //

        Cursor cursor = db.rawQuery("SELECT  ID,ItemName,Unit,ifnull(UnitType,'Simple'),ifnull(FirstUnit,Unit),ifnull(SecondUnit,''),ifnull(Conversion,0),ifnull(Denom,1),ifnull(MUNOD,3),ifnull(ALTUNOD,3),ifnull(TUnit,''),ifnull(TUNOD,0),ifnull(TURelatedto,''),ifnull(TConversion,0),ifnull(TDenom,1) FROM ItemMaster WHERE ID=? and CompanyId=?", new String[]{String.valueOf(ItemID), dbUtils.getCompanyId()});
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

                // The unit list holds the first unit, then the second and third units when they
                // are non-empty and not "Not Applicable". Other unit types leave the list
                // untouched.
                if (ItemData.UnitType.equals("Simple")) {
                    ItemData.ArrayOfUnits.clear();

                    ItemData.ArrayOfUnits.add(ItemData.FirstUnit);

                    if (ItemData.SecondUnit.trim().length() > 0 && !ItemData.SecondUnit.trim().equals("Not Applicable")) {
                        ItemData.ArrayOfUnits.add(ItemData.SecondUnit);
                    }

                    if (ItemData.ThirdUnit.trim().length() > 0 && !ItemData.ThirdUnit.trim().equals("Not Applicable")) {
                        ItemData.ArrayOfUnits.add(ItemData.ThirdUnit);
                    }
                }
            }

            cursor.close();
        }

        // The quantity must be set before updateEQtyConversion, which reads EQty and SelectedUnit.
        ItemData.EQty = itemQty;
        ItemData.SelectedUnit = itemUnit;
        updateEQtyConversion();
    }
    /**
     * Both carts are cleared, the date label is set to today as dd-MM-yyyy, and then either the
     * saved entry is loaded or a new voucher number is prepared.
     */
    private void setProductionDetails() {

        clearItemCartDetails();

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
        tvDate.setText(sdfDate.format(cal.getTime()));

        if(UPID > 0) {
            initUpdate=true;
            setDetailsforUpdate();
        } else {
            initUpdate=false;
            setVoucherDetails();
        }
    }
    /**
     * Copies the saved additional costs of entry UPID into the cart, so the totals and the cost
     * screen start from them. The cart must already be empty, or the rows would be doubled.
     */
    private void setUpdateProductionAddCost() {
        db.execSQL("Insert into ProductionAdditionalCostCart (CompanyId,LID,LNAME,MailingName,EValue,EValueType) " +
                " SELECT CompanyId,LID,LNAME,MailingName,EValue,EValueType " +
                " FROM ProductionAdditionalCost WHERE CompanyId=? and MID=?", new Object[]{dbUtils.getCompanyId(), String.valueOf(UPID)});
    }
    /**
     * Loads the ProductionMaster row UPID into the fields and form. It seeds the additional-cost
     * cart and converts the stored quantity, then rebuilds the BOM cart when an item and a
     * positive quantity are present.
     */
    private void setDetailsforUpdate() {
        clearItemCartDetails();


        String sql = "SELECT VchID,Voucherno,VoucherDate,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,BOMName,PRDQty,ConvertQty,AConvertQty,TConvertQty,Narration FROM ProductionMaster WHERE _id=? AND CompanyId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});

        String resultDate="";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                resultDate = cursor.getString(2);
                VoucherDate = resultDate;

                // OldItemID and the old converted quantities are kept apart from ItemData, which
                // the user may change, so updateProductionEntry can reverse exactly what was
                // stored.
                OldItemID = ItemID = cursor.getInt(3);
                ItemName = cursor.getString(4).trim();
                BOMName = cursor.getString(7).trim();
                OldPrdQty = cursor.getDouble(8);
                OldConvQty= cursor.getDouble(9);
                OldAConvQty= cursor.getDouble(10);
                OldTConvQty= cursor.getDouble(11);


                etNarration.setText(cursor.getString(12).trim());

                vchID1 = cursor.getInt(0);
                voucherNO1 = cursor.getString(1).trim();

                // The cost cart is filled before setItemDetails and the refresh below, so the
                // non-component rates already include these additional costs.
                setUpdateProductionAddCost();
                setItemDetails(cursor.getDouble(5), cursor.getString(6).trim());
            }

            cursor.close();
        }

        etItemName.setText(ItemName);
        etBOMName.setText(BOMName);
        etQty.setText(ItemData.EQty>0?MRApplication.decimal.format(ItemData.EQty):"");
        tvUnit.setText(ItemData.SelectedUnit);

        // The date label is overwritten with the stored voucher date, formatted by
        // dbUtils.getDateOf, replacing today's date set in setProductionDetails.
        tvDate.setText(dbUtils.getDateOf(resultDate));
        tvVoucherNo.setText(voucherNO1);

        // This refresh runs while initUpdate is still true, so updateTabVieComponents skips the
        // tabs, which are not yet attached to the pager.
        if(ItemData.ItemId > 0 && ItemData.EQty > 0) {
            refreshBOMDetails();
        }
    }

    /**
     * Builds the next voucher number from the PRODUCTION row of VoucherTypeMaster for this
     * company, godown and financial year. Without such a row it falls back to counter 1, width 4
     * and no prefix or suffix. If several rows match, the last one read wins.
     */
    private void setVoucherDetails() {

        vchID1 = 1;
        String sql = "SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?";

        Cursor cursor = db.rawQuery(sql, new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "PRODUCTION", String.valueOf(dbUtils.getFinId())});
        String prefix = "", sufix = "";
        int width = 4;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    prefix = cursor.getString(1);
                    sufix = cursor.getString(2);
                    vchID1 = cursor.getInt(3);
                    width = cursor.getInt(4);
                }
            }
            cursor.close();
        }

        this.prefix = prefix;
        this.suffix = sufix;

        // The counter is zero-padded to the width: CNo 7 with width 4 gives "0007", and with
        // prefix "PR/" the voucher shows as "PR/0007". A width of 0 or less gives plain "7".
        voucherNumer = String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID1);


        this.voucherNO1 = prefix + String.format((width > 0 ? "%0" + width + "d" : "%d"), vchID1) + sufix;

        tvVoucherNo.setText("# : " + this.voucherNO1);
    }
    /**
     * This method converts the entered quantity into first, second and third unit quantities. With
     * box and pcs, Conversion 12 and Denom 1, 3 box gives ConvQty 3 and AConvQty 36, while 30 pcs
     * gives ConvQty 30*1/12 = 2.5 before dbUtils.roundValue. Unit types other than "Simple" leave the
     * quantities unchanged.
     */
    private void updateEQtyConversion() {
        if (ItemData.UnitType.trim().equals("Simple")) {
            if (ItemData.SelectedUnit.equalsIgnoreCase(ItemData.FirstUnit)) {
                ItemData.ConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.MUNOD);
                ItemData.AConvQty = dbUtils.roundValue((ItemData.EQty * ItemData.Conversion / ItemData.Denom), ItemData.ALTUNOD);

                updateTQty_wr_MainUnit_AltUnit();
            } else if (ItemData.SelectedUnit.equalsIgnoreCase(ItemData.SecondUnit)) {
                ItemData.ConvQty = 0;
                if (ItemData.Conversion > 0) {
                    ItemData.ConvQty = (dbUtils.roundValue((ItemData.EQty * ItemData.Denom / ItemData.Conversion), ItemData.MUNOD));
                }

                ItemData.AConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.ALTUNOD);

                updateTQty_wr_MainUnit_AltUnit();
            } else if (ItemData.SelectedUnit.equalsIgnoreCase(ItemData.ThirdUnit)) {
                ItemData.ConvQty = 0;
                ItemData.AConvQty = 0;

                ItemData.TConvQty = dbUtils.roundValue(ItemData.EQty, ItemData.TUNOD);

                if (ItemData.TURelatedto.equals(ItemData.FirstUnit)) {
                    if (ItemData.TConversion > 0) {
                        ItemData.ConvQty = dbUtils.roundValue((ItemData.TConvQty * ItemData.TDenom / ItemData.TConversion), ItemData.MUNOD);
                    }

                    ItemData.AConvQty = dbUtils.roundValue(ItemData.ConvQty * ItemData.Conversion / ItemData.Denom, ItemData.ALTUNOD);
                } else {
                    if (ItemData.TConversion > 0) {
                        ItemData.AConvQty = dbUtils.roundValue(ItemData.TConvQty * ItemData.TDenom / ItemData.TConversion, ItemData.ALTUNOD);
                    }

                    if (ItemData.Conversion > 0) {
                        ItemData.ConvQty = dbUtils.roundValue(ItemData.AConvQty * ItemData.Denom / ItemData.Conversion, ItemData.MUNOD);
                    }
                }
            }

            // Text such as "3.0box=36.0pcs". The "=second" part is added only when AConvQty is
            // positive.
            ItemData.QtyString = ItemData.ConvQty + ItemData.FirstUnit + (ItemData.AConvQty > 0 ? ("=" + ItemData.AConvQty + ItemData.SecondUnit) : "");
        }
    }
    /**
     * Derives the third-unit quantity from whichever unit TURelatedto names. The first branch
     * compares against ItemData.Unit, not FirstUnit.
     */
    private void updateTQty_wr_MainUnit_AltUnit() {
        if (ItemData.ThirdUnit.trim().length() < 0)
            return;

        // Example: ConvQty 3 with TConversion 6 and TDenom 1 gives TConvQty 18, rounded to TUNOD
        // decimals.
        if (ItemData.TURelatedto.equals(ItemData.Unit)) {
            ItemData.TConvQty = dbUtils.roundValue((ItemData.ConvQty * ItemData.TConversion / ItemData.TDenom), ItemData.TUNOD);
        } else {
            ItemData.TConvQty = dbUtils.roundValue((ItemData.AConvQty * ItemData.TConversion / ItemData.TDenom), ItemData.TUNOD);
        }
    }

    /**
     * Receives the item, BOM and quantity chosen in UpdateProductionActivity. It is registered as
     * a field initializer, so registration happens before the activity starts, as the result API
     * requires.
     */
    ActivityResultLauncher<Intent> activityResultforProductionDetails = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            ItemID = data.getIntExtra("ITEMID", 0);
                            ItemName = data.getStringExtra("ITEMNAME");
                            BOMName = data.getStringExtra("BOMNAME");
                            // The returned object replaces ItemData, so the converted quantities
                            // come from that screen rather than from updateEQtyConversion.
                            ItemData = (ItemDataHolder) data.getSerializableExtra("ITEMDATA");

                            etItemName.setText(ItemName);
                            etBOMName.setText(BOMName);
                            etQty.setText(ItemData.EQty>0?MRApplication.decimal.format(ItemData.EQty):"");
                            tvUnit.setText(ItemData.SelectedUnit);
                        }
                    }

                    // This check runs even when the result is not RESULT_OK, so cancelling still
                    // rebuilds the cart for an item that was already chosen.
                    if(ItemData.ItemId > 0 && ItemData.EQty > 0) {
                        refreshBOMDetails();
                    }
                }
            });
    /**
     * Reselects the current tab, except on the first call after an edit is loaded, and then clears
     * the flag so later refreshes reselect normally.
     */
    private void updateTabVieComponents() {

        if (initUpdate == false) {
            tabs.getTabAt(viewPager.getCurrentItem()).select();
        }
        initUpdate = false;
    }
    /**
     * Computes the three totals from the carts and writes them to the labels. Then it prices one
     * produced unit using PRDQty and PRDUnit from the first cart row of this company; with no row
     * the rate label is cleared.
     */
    private void updateTotalCost() {
        totalEffectiveCost = 0;
        totalAdditionalCost = 0;
        totalProductionCost = 0;


        // Components add their amount and positive non-component amounts are subtracted.
        // Components of 200 and a non-component line of 20 give 180.
        String sql = "SELECT SUM(CASE WHEN BOMItemType='Component' THEN ifnull(TotalAMT,0) ELSE CASE WHEN ifnull(TotalAMT,0)>0 THEN -1*ifnull(TotalAMT,0) ELSE 0 END END) as Total FROM ProductionBOMCart";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                totalEffectiveCost = cursor.getDouble(0);
            }

            cursor.close();
        }

        // The total production cost is the net amount from the query above plus the additional
        // cost: 180 + 25 = 205.
        totalAdditionalCost = getAdditionalProductionCost();
        totalProductionCost = totalEffectiveCost + totalAdditionalCost;

        // The effective-cost label shows components plus additional cost (200 + 25 = 225) and is
        // computed separately from totalEffectiveCost.
        tvEffectiveCost.setText(String.format("%." + currencyNOD + "f",getComponentProductionCost() + getAdditionalProductionCost()));
        tvAdditionalCost.setText(String.format("%." + currencyNOD + "f", totalAdditionalCost));
        tvAmount.setText(String.format("%." + currencyNOD + "f", totalProductionCost));

        sql="Select PRDQty,PRDUnit FROM ProductionBOMCart WHERE CompanyId=?";

        cursor = db.rawQuery(sql,new String[]{dbUtils.getCompanyId()});

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);

               // A total production cost of 205 over a PRDQty of 20 gives 10.25, shown as "10.25/"
               // followed by the production unit.
               double unitPrice=dbUtils.roundValue(totalProductionCost/cursor.getDouble(0),currencyNOD);

               tvRateofunitItem.setText(String.format("%." + currencyNOD + "f", unitPrice)+"/"+cursor.getString(1));

            } else tvRateofunitItem.setText("");

            cursor.close();
        } else tvRateofunitItem.setText("");


    }
}
