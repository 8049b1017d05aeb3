/*
 * Lists the items that can be entered on a sales or sale-order voucher for one party. Each row
 * carries the item's stock, its price, how often the party bought it recently and, as a JSON
 * string, the rows already held for that item in the ExtraQtyFieldsCart table. FillListView builds
 * one raw SQL query from the search text, match mode, category, recent-items switch and voucher
 * settings, then hands the cursor to the recycler adapter and refreshes the cart total and entry
 * count. The query is rebuilt and re-run on typing, spinner changes, switch toggles, category
 * picks, item removals and each resume, so onCreate must fill the fields and views first.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

public class AddSalesXFieldDialogEntryItemListActivity extends  BaseActivity
        implements XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener , CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{
    /**
     * Party ledger id from the intent. It is bound as the xqty.LID parameter and pasted as a
     * number into the last-rate and recent-items subqueries.
     */
    private int LID = 0;
    private String LNAME = "";
    private String sMode = "";
    private EditText etSearch;
    private RecyclerView lvItems;
    /**
     * "All" adds no category clause. Otherwise this holds one name that is bound as a parameter,
     * or, when multipleCategories is set, a quote-doubled list that is pasted inside in('...').
     */
    private String selectedCategory;
    private boolean multipleCategories = false;
    private XFieldDialogEntryItemListRecycleAdapter adapter;
    private TextView tvAmount,tvSelecedCategory;
    private TextView tvItemCount;
    private String priceList = "";
    private View btnGotoEntry,btnClear;
    private Switch swRecentItems;
    private final  String srQuery = "";
    private final String srQueryTemp = "";
    /**
     * Cursor from the latest query, kept so that onDestroy can close it.
     */
    private Cursor itemCursor = null;
    private boolean refresh = false;
    private boolean isUpdate;
    private int masterID;
    private UserMenuSettings userPermission;
    private ApplicationPermissions permissions;
    private String taxType;
    private boolean ledgerIntraSate, ledgerisRegular;
    /**
     * Decimal places for money. The default of 2 is replaced in onCreate; the value is used both
     * as the SQL round() digits and in the "%.Nf" format of the total.
     */
    private int currencyNOD = 2;
    private String vchType;
    private Spinner spinnerFilter;
    private String selectedFilter;
    /**
     * These labels are matched as text in FillListView's switch. Any label other than the two
     * named cases gets a contains-match pattern.
     */
    private String[] filterMenu = new String[]{"Any","Start With","End With"};
    private ArrayAdapter<String> adapterFilter;
    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity starts. It receives the category chosen in GroupListingActivity and re-queries
     * the list.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        String from = data.getStringExtra("FILTER");

                        switch (from) {

                            case "ITEMCATEGORYLIST":
                                // A negative ID marks a multi-category pick. For example, NAME
                                // Tea','Nut's becomes Tea','Nut''s, which ends up in the query as
                                // in('Tea','Nut''s').
                                if (data.getIntExtra("ID", 0) < 0) {
                                    // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                                    selectedCategory = data.getStringExtra("NAME").trim().replace("'", "''").replace("'',''", "','");
                                    multipleCategories = true;
                                    // Setting the text notifies the search field's TextWatcher,
                                    // which refreshes the list with the new category already
                                    // stored.
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : " + "Selected");
                                } else {
                                    // ID 0 stands for the all-categories entry and maps to "All",
                                    // which FillListView treats as no filter. Any positive ID
                                    // keeps the trimmed name.
                                    selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                                    multipleCategories = false;
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : " + selectedCategory);
                                }

                                break;
                        }
                        // Only RESULT_OK reaches this refresh; a cancelled pick leaves the list as
                        // it is.
                        FillListView();
                    }
                }
            });

    /**
     * Assembles the item query piece by piece: stock columns and joins by voucher type, a price
     * join, a recent-purchase count, the cart JSON, then the WHERE filters. The order in which
     * placeholders are added to queryArgs must match the order of "?" in the final text.
     */
    private void FillListView() {
        String categoryFilter = " ";
        boolean categoryBound = false;
        // With "All", categoryFilter stays a single space, so groupFilter adds nothing to the
        // WHERE clause.
        if (!selectedCategory.equals("All")) {
            if (multipleCategories) {
                categoryFilter = " and im.Category in('" + selectedCategory + "')";
            } else {
                categoryFilter = " and im.Category in(?)";
                categoryBound = true;
            }
        }

        String otherFilterTemp = " ";
        String replaceSpecialCharacter = "";
        String groupFilter = categoryFilter;

        // If the spinner has not reported a choice yet, this falls back to the app-wide default so
        // the switch below never sees null.
        selectedFilter = selectedFilter != null ? selectedFilter : Utils.getDefaultSearchFieldFilter();
        switch (selectedFilter) {

            case "Start With":

                // For search text "tea", Start With gives "tea%", End With gives "%tea" and any
                // other mode gives "%tea%". The same pattern is bound three times, for the name,
                // code and alias LIKE tests.
                replaceSpecialCharacter = etSearch.getText().toString().trim() + "%";

                break;
            case "End With":

                replaceSpecialCharacter = "%" + etSearch.getText().toString().trim();

                break;
            default:

                replaceSpecialCharacter = "%" + etSearch.getText().toString().trim() + "%";

                break;

        }

        // Refers to the select-list aliases CLQty1 and ACLQty1, which SQLite allows in WHERE.
        // Items with no positive main or alternate quantity are dropped.
        String Selection_InStock = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String CLQty = "ifnull(ism.CLQty,0)";
        String ACLQty = "ifnull(ism.ACLQty,0)";
        String vchDetailsTable = "SalesDetails";
        String vchMasterTable = "SalesMaster";

        if (vchType.equals("SALES")) {

            if (!dbUtils.isNegativeStock()) {

                // When editing voucher masterID, that voucher's own quantities are added back to
                // stock, so its items still appear as available. For example, stock 2 plus 3
                // already on the voucher gives CLQty1 5.
                if (isUpdate) {
                    otherFilterTemp = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";

                    // The grouped subquery yields one sd row per item. The plain join would repeat
                    // an item once for each of its detail lines on the voucher.
                    if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                        otherFilterTemp = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesDetails WHERE MID=" + masterID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
                    }

                    CLQty = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    ACLQty = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                }

            } else {
                // When negative stock is allowed, there is no voucher join and no in-stock filter.
                otherFilterTemp = " ";
                Selection_InStock = "";
            }

        } else if (vchType.equals("SALEORDER")) {

            // Sale orders read the order tables and the MLSTKQty/AMLSTKQty stock columns instead
            // of CLQty/ACLQty.
            vchDetailsTable = "SalesOrderDetails";
            vchMasterTable = "SalesOrderMaster";

            if (!dbUtils.isOrderNegStk()) {

                if (isUpdate) {
                    otherFilterTemp = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";

                    if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                        otherFilterTemp = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesOrderDetails WHERE MID=" + masterID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
                    }

                    ACLQty = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                    CLQty = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";

                } else {

                    otherFilterTemp = " ";
                    ACLQty = "ifnull(ism.AMLSTKQty,0)";
                    CLQty = "ifnull(ism.MLSTKQty,0)";
                }

            } else {
                otherFilterTemp = " ";
                Selection_InStock = "";
                ACLQty = "ifnull(ism.AMLSTKQty,0)";
                CLQty = "ifnull(ism.MLSTKQty,0)";
            }


        } else {
            // For any other voucher type, all stock-ledger items are listed without the stock
            // filter.
            otherFilterTemp = " ";
            Selection_InStock = "";
        }

        // This is the default price source, with the price list bound as a parameter. The quantity
        // terms keep only rows whose FromQty is not above 0 and whose ToQty is 0 or not below 0.
        String filterItemPriceList = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        String mainJoinTable = filterItemPriceList;
        boolean priceListBound = true;

        // With the LBR feature and a known party, prices come from the party's last voucher of
        // this type instead. With a single MAX(), SQLite takes the bare columns from the row
        // holding the highest MID. The price-list argument must then be left out, or every later
        // placeholder would shift by one.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {

            String mainTableItemPriceList = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " + vchDetailsTable + " sd LEFT JOIN " + vchMasterTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";

            mainJoinTable = "LEFT JOIN " + mainTableItemPriceList + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
            priceListBound = false;
        }

        String mainColumnPrice = "ifnull(ip.Rate,0)";

        // For exclusive rates, tax is added to the shown price. For example, Rate 100 with IGST 18
        // and CESS 1 gives round(100+100*19/100, 2), which is 119.00.
        if (dbUtils.getInclusiveRate().equals("No")) {

            String GTR = "im.IGST";

            if (permissions.CESS == 1) {
                GTR = "im.IGST" + "+im.CESS";
            }

            if (dbUtils.isLegacyRounding()) {
                GTR = GTR + "+im.KFC";
            }

            mainColumnPrice = "round((ip.Rate+(ip.Rate*(" + GTR + ")/100))+0.00000000000009," + currencyNOD + ")";

        }

        String searchString = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // Counts, per item, how many of the party's three highest-_id vouchers of this type
        // contain it. The recent-items switch then keeps only items with RecCount above 0.
        String lastRecentQuery = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + vchMasterTable + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + vchDetailsTable + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        String extraSelection = swRecentItems.isChecked() ? " and RecCount>0 " : " ";

        String eRateField = "Rate";
        String tAmtField = "TotalAmt";

        // When the list shows inclusive rates, each cart row reports ERate and a tax-inclusive
        // total. For example, TotalAmt 100 with IGST 12, CESS 0 and KFC 1 gives 113.00.
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {

            eRateField = "ERate";
            tAmtField = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";

        }

        // Concatenates each item's cart rows for this party into a text array such as
        // [{"XField":...},{...}]. It is returned as the details column for the adapter, with the
        // party bound through xqty.LID.
        String xFildQtyTable = " LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM(SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + eRateField + "||',\"TotalAmt\":'||" + tAmtField + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId GROUP BY efq.CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? ";

        // The single-entry view adds, through UNION ALL, one "Total " object per item with
        // TotalStatus 1 (cart rows carry 0). Its quantities include free quantities, and its rate
        // is total amount divided by total quantity: rows of 100 for 10 and 50 for 5 give ConvQty
        // 15 and Rate 10.00.
        if (dbUtils.isXfSingleEntryView()) {

            String consoleRate = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
            String consoleTotalAmt = "SUM(TotalAmt)";


            if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                consoleRate = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                consoleTotalAmt = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
            }

            xFildQtyTable = " LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + eRateField + "||',\"TotalAmt\":'||" + tAmtField + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID UNION ALL SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":0'||',\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( SELECT  efq._id,efq.CompanyId,LID,ItemID,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty,(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty,"+consoleRate+" as Rate,"+consoleTotalAmt+" as  TotalAmt,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId GROUP BY  efq.CompanyId,LID,ItemID ) GROUP BY CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? ";
        }

        // Left joins keep every item of the company even when it has no stock, price, recent or
        // cart row; the ifnull defaults fill those gaps. Only rows with UpdateStatus 0 are listed,
        // ordered by name.
        String itemQuery = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," + CLQty + " CLQty1," + mainColumnPrice + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," + ACLQty + " ACLQty1,xqty.details,im.Unit as SBUnit,im.Unit as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " + otherFilterTemp + mainJoinTable + lastRecentQuery + xFildQtyTable + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + searchString + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + Selection_InStock + extraSelection + groupFilter + " Order by im.ItemName";

        String LN1 = replaceSpecialCharacter;
        String LN2 = replaceSpecialCharacter;
        String LN3 = replaceSpecialCharacter;

        // Placeholder order in the text is: godown, price list (only for the default join), party
        // for xqty, company, three LIKE patterns, then the single category (only when one category
        // is chosen).
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(dbUtils.getGodown());
        if (priceListBound)
            queryArgs.add(String.valueOf(priceList));
        queryArgs.add(String.valueOf(LID));
        queryArgs.add(dbUtils.getCompanyId());
        queryArgs.add(LN1);
        queryArgs.add(LN2);
        queryArgs.add(LN3);
        if (categoryBound)
            queryArgs.add(selectedCategory);

        final Cursor newCursor = db.rawQuery(itemQuery, queryArgs.toArray(new String[0]));
        // Only the newest cursor is remembered, for closing in onDestroy.
        itemCursor = newCursor;

        // The first run creates the adapter with the party and tax context. Later runs swap the
        // cursor through post(), so the swap happens on the UI thread after the current message.
        if (adapter == null) {

            adapter = new XFieldDialogEntryItemListRecycleAdapter(this, itemCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);

        } else {

            lvItems.post(new Runnable() {
                @Override
                public void run() {
                /* Runs in the UI */
                    adapter.changeCursor(newCursor);

                    lvItems.invalidate();

                }
            });
        }

        // Totals are refreshed after every query, so they follow the cart even when the list swap
        // is still pending.
        updateTotalField();
    }

    /**
     * Reads two values from the cart table for this party and company: the summed TotalAMT (column
     * 0) and the row count. It writes them into the footer; an empty result leaves both at 0.
     */
    private void updateTotalField() {
        String temp = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2  FROM " + "ExtraQtyFieldsCart" + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE  WHERE  ic.LID=?  and ic.CompanyID=? ";
        Cursor c = db.rawQuery(temp, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

        int entryCount = 0;
        double subTotal = 0.00;

        // Counts cart rows, not distinct items, so an item with two entries adds 2.
        temp = "SELECT COUNT(*) FROM " + "ExtraQtyFieldsCart" + " ic WHERE  ic.LID=?" + " AND ic.CompanyID=? ";
        Cursor c2 = db.rawQuery(temp, new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                subTotal = c.getDouble(0);
            }
            c.close();
        }
        if (c2 != null) {
            if (c2.getCount() > 0) {
                c2.moveToPosition(0);
                entryCount = c2.getInt(0);
            }
            c2.close();
        }
        // With currencyNOD 2 the format is "%.2f", so a sum of 7.5 shows as 7.50.
        tvAmount.setText(String.format("%." + currencyNOD + "f", subTotal));
        tvItemCount.setText(String.valueOf(entryCount));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the recent-items switch is handled; it re-queries with or without the RecCount
        // filter.
        switch (compoundButton.getId()) {
            case R.id.swRecentItems:
                FillListView();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGotoEntry:
                // No result is set; the entered quantities are already held in the cart table.
                finish();
                break;
            case R.id.tvSelecedCategory:
                // The picker is opened in group mode from "Primary", and its answer arrives in
                // activityResultforGroupList.
                Intent i = new Intent(this, GroupListingActivity .class);
                i.putExtra("FILTER", "ITEMCATEGORYLIST");
                i.putExtra("GROUPMODE", true);
                i.putExtra("GROUPNAME","Primary");
                activityResultforGroupList.launch(i);
                break;
            case R.id.btnClear:
                // Emptying the text fires the watcher, which hides this button and reloads the
                // list.
                etSearch.setText("");
                break;


        }

    }

    /**
     * Database handles and settings are taken from MRApplication before any query can run. The
     * intent supplies the party, price list, voucher type and edit target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfield_item_listing_view);

        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        currencyNOD = dbUtils.getCurrencyDecimals();
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();

        refresh = false;

        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);
        vchType = getIntent().getStringExtra("VCHTYPE");

        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";

        taxType = Utils.gettaxType().trim();

        // With no party id and a blank name there is no party to list for, so a toast is shown and
        // the screen closes.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error",Toast.LENGTH_LONG);
            finish();
        }

        // Must be set before anything calls FillListView, which calls equals on it.
        selectedCategory = "All";

        etSearch = findViewById(R.id.etSearch);
        lvItems = findViewById(R.id.rvItems);
        tvAmount = findViewById(R.id.tvAmount);
        tvItemCount = findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swRecentItems = findViewById(R.id.swRecentItems);
        tvSelecedCategory = findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.btnClear);
        spinnerFilter = findViewById(R.id.spinnerFilter);

        adapterFilter = new ArrayAdapter<String>(this,
                R.layout.spinner_text_layout, filterMenu);

        spinnerFilter.setAdapter(adapterFilter);

        // Preselects the default match mode, so the spinner agrees with FillListView's fallback.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility((Utils.getisSearchFieldFilter()) ? View.VISIBLE : View.GONE);

        if (dbUtils.isCategoryFilter())
            tvSelecedCategory.setVisibility(View.VISIBLE);

        tvSelecedCategory.setText("Cat : " + selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().trim().isEmpty()) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();

            }
        });

        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    /**
     * Closes the last cursor and stores an empty list as the last category list in Utils.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (itemCursor != null)
            itemCursor.close();

        ArrayList<String> tempCategory = new ArrayList<>();
        tempCategory.clear();

        Utils.setLastCategoryList(tempCategory);
    }

    /**
     * In single-entry view the consolidated editor is opened instead, matching the Total object
     * the query adds. Both screens get the same party, tax and voucher extras and the tapped row.
     */
    @Override
    public void onItemClick(SItemListDataHolder itemDetails) {
        Intent i = new Intent(this, UpdateItemXFieldDialogEntryActivity.class);

        if (dbUtils.isXfSingleEntryView()) {
            i = new Intent(this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
        }

        i.putExtra("FROM", vchType);
        i.putExtra("LID", LID);
        i.putExtra("INTRASTATE", ledgerIntraSate);
        i.putExtra("REGULARSTATUS", ledgerisRegular);
        i.putExtra("TAXTTYPE", taxType);
        i.putExtra("PRICELIST", priceList);
        i.putExtra("VCHTYPE", vchType);
        i.putExtra("DATA", itemDetails);
        startActivity(i);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {

        if (adapterView.getId() == R.id.spinnerFilter) {
            // The visible label becomes selectedFilter, so it must equal one of the switch cases
            // in FillListView.
            String selection = ((TextView) view).getText().toString().trim();
            selectedFilter = selection;
            FillListView();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // If the selection is cleared, the spinner returns to the default match mode.
        if (adapterView.getId() == R.id.spinnerFilter) {
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        }
    }

    @Override
    protected void onPause() {
        refresh = true;
        System.out.println("#### @ onPause");
        super.onPause();
    }

    @Override
    public void onRemoveItem(SItemListDataHolder itemDetails) {
        // Removing a cart entry changes the details column and the totals, so the list is rebuilt.
        FillListView();
    }

    @Override
    protected void onResume() {
        System.out.println("#### @ onResume");
        // Re-queries each time the screen returns to the foreground, so rows and totals reflect
        // the cart table as it now stands.
        FillListView();
        super.onResume();
    }

}
