/*
 * Shows a two-column grid of items to add to a sale or sale order for one party, read from SQLite
 * with a raw query that joins each item's cart row, godown stock, price or the party's last rate,
 * and how often it was on the party's recent vouchers. FillListView builds that query from the
 * current search text, match mode, category, recent-items switch and stock rules, then binds
 * arguments through itemQueryArgs. The adapter's callbacks change the cart and call back in to
 * re-query and refresh totals. lastCursor holds the newest query result and is closed in
 * onDestroy.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SItemWithImageListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

/**
 * Acts as its own listener for the adapter's cart events, button clicks, the recent-items switch
 * and the match-mode spinner.
 */
public class AddSalesItemWithImageListActivity extends BaseActivity implements SItemWithImageListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{


    /**
     * Voucher mode read from the intent; used only to check the party's state.
     */
    private String sMode = "";
    /**
     * Party ledger id from the intent (0 if absent); bound as ic.PartyID and written straight into
     * the party-rate and recent-voucher subqueries.
     */
    private int LID = 0;
    private String LNAME = "";
    private EditText etSearch;
    private RecyclerView lvItems;
    private TextView tvAmount, tvItemCount, tvSelecedCategory;
    private View btnGotoEntry, btnClear;
    private Switch swRecentItems;
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private String taxType;
    /**
     * Newest cursor from either query method; posted swaps compare against it, and onDestroy
     * closes it.
     */
    private Cursor lastCursor = null;
    private String vchType = "SALES";
    /**
     * Id of the voucher being edited; with isUpdate it selects that voucher's detail rows so their
     * quantities count as stock again.
     */
    private int masterID;
    private boolean refresh = false, isUpdate;
    /**
     * Either "All" (no category filter) or the category name(s) returned by the group picker.
     */
    private String selectedCategory;
    private SItemWithImageListRecycleAdapter adapter;
    /**
     * Decimal places for the SQL rounding and the total's display; stays 2 until onCreate reads
     * the company setting.
     */
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermission;

    private ArrayAdapter<String> adapterFilter;
    /**
     * These labels must match the case labels in both query methods; any other text falls back to
     * a contains match.
     */
    private String[] filterMenu = new String[]{"Any", "Start With", "End With"};
    private Spinner spinnerFilter;
    private String selectedFilter;

    /**
     * Price list name bound to ip.PriceList when the ItemPrice join is used.
     */
    private String priceList = "";


    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                // There are no request codes
                Intent data = result.getData();
                // Only the category picker result is handled; any other OK result still refills
                // the list below.
                switch (data.getStringExtra("FILTER")) {
                    case "ITEMCATEGORYLIST":
                        // A negative ID marks a multi-category result: the label shows "Selected"
                        // instead of the joined names.
                        if (data.getIntExtra("ID", 0) < 0) {
                            selectedCategory = data.getStringExtra("NAME").trim();
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : Selected");
                        } else {
                            // ID 0 means the picker's root entry, mapped to "All" so FillListView
                            // drops the category condition.
                            selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                            // Clearing the search fires the text watcher, which already refills
                            // the list before the explicit call below.
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }
                        break;
                    default:
                        break;
                }
                FillListView();

            }
        }
    });


    private void FillListView() {
        String strQry;
        Cursor cursor;
        String groupFilter = " ";
        String selectedCategoryFilter;
        if (selectedCategory.equals("All")) {
            selectedCategoryFilter = " ";
        } else {
            // The category name is inlined into the SQL, so single quotes are doubled to keep the
            // literal intact; the ',' separators of several names are kept.
            selectedCategoryFilter = " and im.Category in('" + selectedCategory.replace("'", "''").replace("'',''", "','") + "')";
        }

        // selectedFilter stays null until the spinner reports a choice, so the stored default
        // match mode is used.
        selectedFilter = selectedFilter != null ? selectedFilter : Utils.getDefaultSearchFieldFilter();
        String str;
        // For the text "ab": "Start With" gives "ab%", "End With" gives "%ab", anything else gives
        // "%ab%". The pattern is bound to the ItemName, ItemCode and Aleas LIKE placeholders.
        switch (selectedFilter) {
            case "Start With":
                str = etSearch.getText().toString() + "%";
                break;
            case "End With":
                str = "%" + etSearch.getText().toString();
                break;
            default:
                str = "%" + etSearch.getText().toString() + "%";
                break;
        }

        String joinEntry = " ";
        // SQLite lets WHERE use the select's aliases, so this hides items with no stock in either
        // the main or the alternate unit.
        String pendingStockFilter = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String stockCloumn = "ifnull(ism.CLQty,0)";
        String stockAllUnitCloumn = "ifnull(ism.ACLQty,0)";
        String itemDetailCart = "SalesDetails";
        String masterTable = "SalesMaster";
        if (vchType.equals("SALES")) {
            // When negative stock is allowed, out-of-stock items stay in the list and the plain
            // closing-stock columns are shown.
            if (dbUtils.isNegativeStock()) {
                pendingStockFilter = "";
            } else {
                // While editing a voucher, its own detail quantities are added back. Example:
                // CLQty 0 and ConvQty 2 on this voucher gives CLQty1 = 2, so an item already on
                // the voucher still passes the stock filter.
                if (isUpdate) {
                    joinEntry = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    stockCloumn = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                }
            }
        } else if (vchType.equals("SALEORDER")) {
            // Sale orders show the MLSTKQty/AMLSTKQty stock columns instead of CLQty/ACLQty, and
            // read party history from the order tables.
            if (dbUtils.isOrderNegStk()) {
                pendingStockFilter = "";
                stockCloumn = "ifnull(ism.MLSTKQty,0)";
                stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)";
            } else {
                if (isUpdate) {
                    joinEntry = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    stockCloumn = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                } else {
                    stockCloumn = "ifnull(ism.MLSTKQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)";
                }
            }
            itemDetailCart = "SalesOrderDetails";
            masterTable = "SalesOrderMaster";
        } else {
            // Any other voucher type shows items regardless of stock.
            pendingStockFilter = "";
        }

        String partyWiseItemRate = "";
        // Default rate source: the ItemPrice row for the bound price list, limited to rows whose
        // FromQty is zero or below.
        String itemPriceJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE " + " and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        boolean bindPriceList = true;

        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            // SQLite takes the bare columns of a MAX() aggregate from the row holding the maximum.
            // Grouped by party too, so each item's Rate, Discount, PartyId and Unit come from the
            // party's detail row with the highest MID. The join below keeps LID's row.
            partyWiseItemRate = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " +
                    itemDetailCart + " sd LEFT JOIN " + masterTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            itemPriceJoin = "LEFT JOIN " + partyWiseItemRate + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
            // The party-rate join has no price-list placeholder, so itemQueryArgs must leave that
            // argument out to keep the rest aligned.
            bindPriceList = false;
        }
        String finalItemRate = "";
        // For exclusive rates, ipRate adds tax to the base rate. Rate 100 with IGST 18 gives
        // 118.00; with CESS on and 1% cess, 119.00. KFC is added only under legacy rounding.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String cesVarible = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            cesVarible = dbUtils.isLegacyRounding() ? cesVarible + "+im.KFC" : cesVarible;
            // The tiny addend pushes halves that binary doubles store just below .5 up before
            // rounding: 1.005 is held as 1.00499999…, so without it round(…,2) gives 1.00 instead
            // of 1.01.
            cesVarible = "round((ip.Rate+(ip.Rate*(" + cesVarible + ")/100))+0.00000000000009," + currencyNOD + ")";
            finalItemRate = cesVarible;
        } else {
            finalItemRate = "ifnull(ip.Rate,0)";
        }
        // Match built by Utils from the trimmed text and match mode; it is ORed with the three
        // LIKE tests, so a hit on name, code or alias is enough.
        String finalsearch = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // RecCount counts the party's detail rows for each item across its three highest-_id
        // vouchers of this type; company and party are written into the SQL here, not bound.
        String recentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from " +
                "(SELECT _id,companyId,PartyID FROM " + masterTable + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + itemDetailCart +
                " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        String recentItem = "";
        // The recent-items switch keeps only items found on those vouchers.
        if (swRecentItems.isChecked()) {
            recentItem = " and RecCount>0 ";
        }

        String strRate = "ifnull(ic.Rate,0)";
        String strTotalAMT = "ifnull(ic.TotalAMT,0)";
        // With this setting on and inclusive rates, the list shows the entered rate and a
        // tax-inclusive total. Example: TotalAMT 100, IGST 18, CESS 0, KFC 1 gives 119.00.
        boolean isEnterFeature = dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes");

        if (isEnterFeature) {
            strTotalAMT = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            strRate = "ifnull(ic.ERate,0)";
        }

        // Columns are read by name in the adapter. The ifnull wrappers give zeros or blanks for
        // items with no cart row, stock row or price row, and the unit columns fall back to the
        // item's own unit.
        strQry = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,"
                + strRate + " Rate,ifnull(ic.Qty,0) Qty," + stockCloumn + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + strTotalAMT + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + finalItemRate
                + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId"
                + " ,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,"
                + "ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as "
                + "MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + stockAllUnitCloumn + " " +
                "ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom"
                + ",ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas"
                + ",ifnull(im.LocalName,'') as LocalName"
                + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic "
                + " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " + joinEntry + itemPriceJoin + recentJoin + " "
                + "WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + finalsearch + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                + pendingStockFilter + recentItem + selectedCategoryFilter + groupFilter + "Order by im.ItemName";
        // Bound arguments must follow the placeholder order: party, godown, optional price list,
        // company, then the search pattern three times.
        cursor = db.rawQuery(strQry, itemQueryArgs(bindPriceList, str));
        this.lastCursor = cursor;
        // The adapter is created once, on the first fill, with this cursor and the party's tax
        // context. Later fills only swap cursors.
        if (adapter == null) {
            adapter = new SItemWithImageListRecycleAdapter(this, cursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            // The swap is posted to the RecyclerView's queue. It reads lastCursor when it runs, so
            // if several fills happen before it runs, only the newest cursor is applied and the
            // older ones are closed.
            final Cursor postedCursor = cursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    if (postedCursor != lastCursor) {
                        postedCursor.close();
                        return;
                    }
                    adapter.changeCursor(lastCursor);
                    lvItems.invalidate();
                }
            });
        }
        // Refreshes the cart total and count shown under the list.
        updateTotalField();

    }

    // Re-queries the item list and swaps the cursor without rebuilding the adapter
    private void FillDataBackup() {
        // Builds the same query as FillListView. Any change to the filters, joins or columns there
        // must be repeated here or the two lists will disagree.
        String strQry;
        Cursor cursor;
        String groupFilter = " ";
        String selectedCategoryFilter;
        if (selectedCategory.equals("All")) {
            selectedCategoryFilter = " ";
        } else {
            selectedCategoryFilter = " and im.Category in('" + selectedCategory.replace("'", "''").replace("'',''", "','") + "')";
        }
        selectedFilter = selectedFilter != null ? selectedFilter : Utils.getDefaultSearchFieldFilter();
        String str;
        switch (selectedFilter) {
            case "Start With":
                str = etSearch.getText().toString() + "%";
                break;
            case "End With":
                str = "%" + etSearch.getText().toString();
                break;
            default:
                str = "%" + etSearch.getText().toString() + "%";
                break;
        }

        String joinEntry = " ";
        String pendingStockFilter = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String stockCloumn = "ifnull(ism.CLQty,0)";
        String stockAllUnitCloumn = "ifnull(ism.ACLQty,0)";
        String itemDetailCart = "SalesDetails";
        String masterTable = "SalesMaster";
        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock()) {
                pendingStockFilter = "";
            } else {
                if (isUpdate) {
                    joinEntry = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    stockCloumn = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                }
            }
        } else if (vchType.equals("SALEORDER")) {
            if (dbUtils.isOrderNegStk()) {
                pendingStockFilter = "";
                stockCloumn = "ifnull(ism.MLSTKQty,0)";
                stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)";
            } else {
                if (isUpdate) {
                    joinEntry = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    stockCloumn = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                } else {
                    stockCloumn = "ifnull(ism.MLSTKQty,0)";
                    stockAllUnitCloumn = "ifnull(ism.AMLSTKQty,0)";
                }
            }

            itemDetailCart = "SalesOrderDetails";
            masterTable = "SalesOrderMaster";

        } else {
            pendingStockFilter = "";
        }

        String partyWiseItemRate = "";
        String itemPriceJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE " + " and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        boolean bindPriceList = true;

        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            partyWiseItemRate = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " +
                    itemDetailCart + " sd LEFT JOIN " + masterTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            itemPriceJoin = "LEFT JOIN " + partyWiseItemRate + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
            bindPriceList = false;
        }
        String finalItemRate = "";
        if (dbUtils.getInclusiveRate().equals("No")) {
            String cesVarible = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            cesVarible = dbUtils.isLegacyRounding() ? cesVarible + "+im.KFC" : cesVarible;
            cesVarible = "round((ip.Rate+(ip.Rate*(" + cesVarible + ")/100))+0.00000000000009," + currencyNOD + ")";
            finalItemRate = cesVarible;
        } else {
            finalItemRate = "ifnull(ip.Rate,0)";
        }

        String finalsearch = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        String recentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from " +
                "(SELECT _id,companyId,PartyID FROM " + masterTable + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + itemDetailCart +
                " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        String recentItem = "";
        if (swRecentItems.isChecked()) {
            recentItem = " and RecCount>0 ";
        }

        String strRate = "ifnull(ic.Rate,0)";
        String strTotalAMT = "ifnull(ic.TotalAMT,0)";
        boolean isEnterFeature = dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes");

        if (isEnterFeature) {
            strTotalAMT = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            strRate = "ifnull(ic.ERate,0)";
        }

        strQry = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,"
                + strRate + " Rate,ifnull(ic.Qty,0) Qty," + stockCloumn + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + strTotalAMT + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + finalItemRate
                + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId"
                + " ,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,"
                + "ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as "
                + "MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + stockAllUnitCloumn + " " +
                "ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom"
                + ",ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas"
                + ",ifnull(im.LocalName,'') as LocalName"
                + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic "
                + " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " + joinEntry + itemPriceJoin + recentJoin + " "
                + "WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + finalsearch + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                + pendingStockFilter + recentItem + selectedCategoryFilter + groupFilter + "Order by im.ItemName";


        // Unlike FillListView, the cursor is handed over at once and totals are left to the
        // caller.
        cursor = db.rawQuery(strQry, itemQueryArgs(bindPriceList, str));
        this.lastCursor = cursor;
        if (adapter != null) {
            adapter.changeCursorOnly(cursor);
        }

    }


    /**
     * Arguments in placeholder order. Example with the price-list join: {LID, godown, priceList,
     * companyId, s, s, s}; with the party-rate join it drops priceList, leaving six.
     */
    private String[] itemQueryArgs(boolean bindPriceList, String search) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(LID));
        args.add(dbUtils.getGodown());
        if (bindPriceList) {
            args.add(String.valueOf(priceList));
        }
        args.add(dbUtils.getCompanyId());
        args.add(search);
        args.add(search);
        args.add(search);
        return args.toArray(new String[0]);
    }

    /**
     * Sums the cart's TotalAMT for this party and company (only the unrounded first column is
     * read) and counts the cart rows, then shows both.
     */
    private void updateTotalField() {
        Double subTotal = 0.0;
        // Stock is joined for the same godown as the list, so the godown is the first bound
        // argument.
        String strQry = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                " WHERE  ic.PartyID=?  and ic.CompanyID=? ";


        Cursor crAmount = db.rawQuery(strQry, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        Cursor crItemCount = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        if (crAmount != null) {
            // An aggregate with no GROUP BY returns exactly one row, so position 0 always exists.
            if (crAmount.getCount() > 0) {
                crAmount.moveToPosition(0);
                subTotal = crAmount.getDouble(0);

            }
            crAmount.close();
        }
        int itemCount = 0;
        if (crItemCount != null) {
            if (crItemCount.getCount() > 0) {
                crItemCount.moveToPosition(0);
                itemCount = crItemCount.getInt(0);
            }
            crItemCount.close();
        }

        // Builds the format from the company's decimals. With currencyNOD 2 and a subtotal of
        // 118.5, this shows "118.50".
        String str1 = "%." + currencyNOD + "f";
        tvAmount.setText(String.format(str1, subTotal));
        tvItemCount.setText(String.valueOf(itemCount));
    }

    @Override
    public void onItemQtyEnetered(SItemListDataHolder holder) {
        // After a quantity entry the cart changed, so the list is re-queried in place and the
        // totals recalculated.
        FillDataBackup();
        updateTotalField();
    }

    @Override
    public void onRemoveItem(int position) {
        // The int passed in is used as the ItemID of the cart row to delete for this party; the
        // full refill then redraws the list and totals.
        db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and CompanyID=?", new String[]{String.valueOf(LID), String.valueOf(position), dbUtils.getCompanyId()});
        FillListView();
    }

    @Override
    public void onUpdateTotal() {
        updateTotalField();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewID = buttonView.getId();
        switch (viewID) {
            // Toggling recent items changes only the WHERE clause, so a refill is enough.
            case R.id.swRecentItems:
                FillListView();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGotoEntry:
                // Finishes without setting a result; chosen items remain in ItemDetailsCart.
                finish();
                break;
            case R.id.tvSelecedCategory:
                // Opens the group list in group mode from "Primary"; the chosen category comes
                // back through activityResultforGroupList.
                Intent intent = new Intent(AddSalesItemWithImageListActivity.this, GroupListingActivity.class);
                intent.putExtra("FILTER", "ITEMCATEGORYLIST");
                intent.putExtra("GROUPMODE", true);
                intent.putExtra("GROUPNAME", "Primary");
                activityResultforGroupList.launch(intent);
                break;
            case R.id.btnClear:
                // The text watcher sees the empty text, hides this button and refills the list.
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales_item_with_listview);
        // The database handles must be set before the first FillListView, which uses both.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        // The feature flags are read before the first fill, because the exclusive-rate formula
        // checks permissions.CESS.
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        refresh = false;
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        vchType = getIntent().getStringExtra("VCHTYPE");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);

        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();

        // finish() does not end onCreate, so the view setup and first fill below still run.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", Toast.LENGTH_LONG);
            finish();
        }
        // Set before the first fill, because both query methods call equals on it.
        selectedCategory = "All";
        etSearch = findViewById(R.id.etSearch);
        lvItems = findViewById(R.id.lvItem);
        tvAmount = findViewById(R.id.tvAmount);
        tvItemCount = findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swRecentItems = findViewById(R.id.swRecentItems);
        tvSelecedCategory = findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.btnClear);
        spinnerFilter = findViewById(R.id.spinnerFilter);

        adapterFilter = new ArrayAdapter<>(this, R.layout.material_spinner_item_new, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts the spinner on the stored default mode, the same one the queries fall back to
        // while selectedFilter is null.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);

        if (dbUtils.isCategoryFilter()) {
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }
        tvSelecedCategory.setText("Cat : " + selectedCategory);
        // Two spans, so items lay out two per row.
        final LinearLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        lvItems.setLayoutManager(layoutManager);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while there is non-blank search text; every edit
                // refills the list.
                if (!editable.toString().trim().isEmpty()) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();
            }
        });
        // Initial fill; the click, switch and spinner listeners are attached afterwards.
        FillListView();
        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the newest cursor is closed here.
        if (lastCursor != null)
            lastCursor.close();

        // Passes an empty list to Utils.setLastCategoryList as the activity goes away.
        ArrayList<String> lastStrAL = new ArrayList<>();
        lastStrAL.clear();
        Utils.setLastCategoryList(lastStrAL);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        switch (parent.getId()) {
            case R.id.spinnerFilter:
                // The selected row's text becomes the match mode, so it must equal a label in
                // filterMenu.
                selectedFilter = ((TextView) view).getText().toString().trim();
                FillListView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spinnerFilter:
                // With no selection, the spinner goes back to the default match mode without a
                // refill.
                spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
                break;
            default:
                break;
        }
    }
}
