package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner,
        View.OnFocusChangeListener, View.OnLongClickListener {
    // region Constants and fields
    private static int currencyNOD = 2;
    private static String VoucherDate = "";
    private SQLiteDatabase db;
    private ApplicationPermissions permissions;
    private AppDataStore dbUtils;
    private UserMenuSettings userSettings;
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private String priceList;
    private String taxType;

    private EditText etCustomerName;
    private EditText etAddDisc;
    private EditText etNarration;
    private View btnHold;
    private RecyclerView lvItems;
    private TextView tvItemCount;
    private Cursor cr, c;
    private Cursor cTotal;
    private Calendar cal;
    private SItemListRecycleDesign2Adapter adapter;

    private final String[] vchType = {"B2B", "B2C"};

    private String selectedsalesMode;
    private String selectedAddDiscMode, selectedVchType;
    private int LID, HOLDID;
    private String LName;
    private int vchID1;
    private String voucherNO1;
    private double voucherTotalAmt;
    // endregion

    /**
     * Stores the current cart as a held bill in the hold tables, then resets the screen.
     */
    private void holdSalesEntry() {
        // Disabled so a repeated tap cannot hold the same cart twice. It is turned back on below
        // only when nothing is held.
        btnHold.setEnabled(false);
        // Re-holding a bill that is already held drops its master row and both detail tables
        // first, so the bill is stored again under a new id.
        if (HOLDID > 0) {
            db.delete("SalesHoldMaster", "_id=?", new String[]{String.valueOf(HOLDID)});
            db.delete("SalesHoldDetails", "MID=?", new String[]{String.valueOf(HOLDID)});
            db.delete("SalesHoldExtraItemQtyDetails", "MID=?", new String[]{String.valueOf(HOLDID)});
        }

        String where, query;
        // Extra-quantity entry, or MPLG set to 1, keeps its cart in ExtraQtyFieldsCart keyed by
        // LID. Otherwise the cart is ItemDetailsCart keyed by PartyID.
        if (dbUtils.isXQtyEntry() || permissions.MPLG == 1) {
            query = "ExtraQtyFieldsCart ic";
            where = "ic.LID=?";
        } else {
            query = "ItemDetailsCart ic";
            where = "ic.PartyID=?";
        }
        // Bind values follow the placeholder order: godown in the join, then the party, then the
        // company.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + query + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+where+"  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        // SUM over no matching rows yields NULL, which is read here as 0.
        double Total = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                Total = cTotal.getDouble(0);
            }
            cTotal.close();
        }
        if (hasItemsInCart(LID, Total)) {
            ContentValues values = new ContentValues();
            String VchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // VoucherDate is static, so a date set earlier outlives this fragment instance. It is
            // filled with the current time when blank.
            if (VoucherDate.trim().length() <= 0)
                VoucherDate = VchDate;

            // A chosen date is kept only when both the store and the user setting CVD allow
            // changing it. Otherwise the current time is used.
            if (!dbUtils.isChangeVchDate() || userSettings.CVD != 1)
                VoucherDate = VchDate;

            vchID1 = dbUtils.getNextSalesHoldId();
            voucherNO1 = "HOLD" + "/" + vchID1;

            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("VoucherDate", VoucherDate);
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList", priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("ItemCount", cr.getCount());
            // Only the exact value "Yes" means Cash; anything else is stored as Credit.
            values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
            values.put("EnteredName", etCustomerName.getText().toString().trim());
            values.put("addDiscType", selectedAddDiscMode);
            // A blank discount or a lone "." is stored as an empty string rather than as a number.
            values.put("addDiscEntered", ((etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")) ? etAddDisc.getText().toString().trim() : ""));
            values.put("VchType", selectedVchType);
            values.put("CreatedTime", VchDate);
            values.put("UpdatedTime", VchDate);

            // insert returns -1 on failure, and the detail rows below would then carry MID -1.
            long _id = db.insert("SalesHoldMaster", null, values);
            if (!dbUtils.isXQtyEntry())
                db.execSQL("Insert into SalesHoldDetails SELECT " + _id + " as MID,* FROM ItemDetailsCart WHERE companyId=?", new String[]{dbUtils.getCompanyId()});
            else {
                // Null third-unit quantities are stored as 0.
                String SQL_Command = "Insert into SalesHoldExtraItemQtyDetails SELECT " + _id + " as MID,CompanyId,LID,ItemID,XField,XQty,XCount,PriceList,IPLRate,IPLUnit,EQty,Qty,ConvQty,AConvQty,QtyString,BUnit,EFQty,FQty,FConvQty,AFConvQty,FQtyString,FUnit,ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,TotalAmt,SBUnit,SFUnit,ifnull(ic.TConvQty,0),ifnull(ic.TFConvQty,0) FROM ExtraQtyFieldsCart ic WHERE companyId=?";
                db.execSQL(SQL_Command, new String[]{dbUtils.getCompanyId()});
            }
            cr.close();

            Utils.showToast("Hold last bill Successfully", 1);
            resetScreen((int) _id, "HOLD");
        } else {
            Utils.showToast("Please Select Items", 1);
            btnHold.setEnabled(true);
        }
    }

    /**
     * Loads the cart items into the list, then updates the item count and the totals.
     */
    private void invoiceItemList() {
        String priceJoin, query;
        String CLQty = "ifnull(ism.CLQty,0)";
        String ACLQty = "ifnull(ism.ACLQty,0)";

        // Hides cart rows that have no stock in either the main or the alternate unit.
        String negCondition = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String UNDetails = "SalesDetails";
        String UNMaster = "SalesMaster";
        String masterQuery;

        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock())
                negCondition = "";
        } else if (vchType.equals("SALEORDER")) {
            if (dbUtils.isOrderNegStk())
                negCondition = "";

            CLQty = "ifnull(ism.MLSTKQty,0)";
            ACLQty = "ifnull(ism.AMLSTKQty,0)";
            UNDetails = "SalesOrderDetails";
            UNMaster = "SalesOrderMaster";
        } else {
            negCondition = "";
        }


        priceJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + priceList + "' and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";


        // With LBR on and a party chosen, rate and discount come from the row with the highest MID
        // per item. SQLite takes bare columns from the MAX row.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            masterQuery = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " + UNDetails + " sd LEFT JOIN " + UNMaster + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID)";
            priceJoin = "LEFT JOIN " + masterQuery + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        String itemRate = "ifnull(ip.Rate,0)";
        // When rates exclude tax, the listed rate adds IGST, plus CESS and KFC when enabled.
        // Example: Rate 100 with IGST 18 and CESS 1 gives 119.00.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String taxRate;
            if (permissions.CESS == 1)
                taxRate = "im.IGST" + "+im.CESS";
            else
                taxRate = "im.IGST";

            String kfc = "";
            if (dbUtils.isLegacyRounding())
                kfc = "+im.KFC";

            // Rate including tax, rounded to the currency's decimals
            itemRate = "round((ip.Rate+(ip.Rate*(" + taxRate + kfc + ")/100))+0.00000000000009," + currencyNOD + ")";
        }

        // For each item, counts how many of the party's three most recent bills contain it.
        String itemCount = " LEFT JOIN (" +
                "Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + UNMaster + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm" +
                " LEFT JOIN " + UNDetails + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        String EQty = "im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,"
                + "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,"
                + "ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty," + CLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,"
                + "ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,"
                + "ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + itemRate + " ipRate,ifnull(ip.Discount,0) ipDiscount,"
                + "ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate";

        EQty = EQty + ",ifnull(ic.ServerMId,0) as ServerMId ";
        EQty = EQty + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit";

        EQty = EQty + ",ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + ACLQty + " ACLQty1";
        EQty = EQty + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit";

        EQty = EQty + ",ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty";

        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode())
            EQty = EQty + ",ifnull(ic.XBarcode,'') as XBarcode,ifnull(ic.XBarUnit,'') as XBarUnit,ifnull(ic.XBarPrice,0) as XBarPrice,ifnull(ic.XBarPriceType,'No') as XBarPriceType ";
        else
            EQty = EQty + ",'' as XBarcode,'' as XBarUnit,0 as XBarPrice,'No' as XBarPriceType ";


        EQty = EQty + ",ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName";

        query = " SELECT im.ID as _id,im.ID as ItemID," + EQty
                + " FROM ItemDetailsCart ic"
                + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
                + " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId "
                + " AND godown=? COLLATE NOCASE  "
                + priceJoin
                + itemCount
                + " WHERE  im.CompanyID=? and  ic.PartyID=? " + negCondition + "  Order by im.ItemName";

        // Bind order matches the placeholders: godown in the join first, then company and party in
        // WHERE.
        c = db.rawQuery(query, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), String.valueOf(LID)});


        // The adapter is built once. Later loads only swap the cursor, posted to the list's own
        // message queue.
        if (adapter == null) {
            adapter = new SItemListRecycleDesign2Adapter(getActivity(), c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, "SALES");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(c);
                    lvItems.invalidate();
                }
            });


        // The count shown is the number of cart rows left after the stock filter.
        if (c != null && c.getCount() > 0)
            tvItemCount.setText(String.valueOf(c.getCount()));
        else
            tvItemCount.setText("0");

        updateTotal();
    }
}
