package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Lists the cart lines for ledger LID. When extra field entry is enabled the list uses
 * XFieldDialogEntryItemListRecycleAdapter with one row per item; otherwise it uses
 * SalesItemListRecycleAdapter with one row per cart line.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * Decimal places passed to every SQL Round() below. Because it is static, all instances share
     * one value.
     */
    private static int currencyNOD = 2;
    private SalesItemListRecycleAdapter adapter;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;
    private TextView tvItemCount;

    private RecyclerView lvItems;

    private Cursor c;

    private ApplicationPermissions permissions;

    private String selectedVchType, priceList, taxType;

    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;

    private int LID, ID;
    private String LName;

    /**
     * Rebuilds the cart cursor and item count, then calls updateTotal(). Every call opens a new
     * cursor into the field c.
     */
    private void invoiceItemList() {
        String releatedUnitBarCode;
        String releatedUnitAltBarCode;
        String releatedUnitCQtyJoin = " ";
        // ID > 0 means an existing voucher is open. Its saved quantities are added back to stock,
        // so the shown closing stock does not count this voucher's own lines as already sold.
        if (ID > 0) {
            releatedUnitCQtyJoin = " LEFT JOIN " + (dbUtils.isExtraFieldEntryEnabled() ? "SalesXFSingleDetails" : "SalesDetails") + " sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND ic.ServerMId=sd.RefServerMId AND MID=" + ID + " ";
            // For example, stock 10 with 3 sold and 1 free on this voucher shows 14.
            releatedUnitBarCode = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
            releatedUnitAltBarCode = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
        } else {
            releatedUnitBarCode = "ifnull(ism.CLQty,0) ";
            releatedUnitAltBarCode = "ifnull(ism.ACLQty,0) ";
        }

        // Defaults when no combiner is used: cart lines are read from ItemDetailsCart, matched by
        // party.
        String combinerqtytempTable = "ItemDetailsCart";
        String whereExp = "ic.PartyID=? ";

        if (!dbUtils.isExtraFieldEntryEnabled()) {
            String stockPermissionCols;
            String serverMIdCol;
            String unitCol;
            String extraFieldCols;
            String extraFreeFieldCols;

            // This join replaces the one set above. SalesDetails is summed per item so that
            // several saved rows cannot multiply the cart rows.
            if (dbUtils.isQtyCombinerEnabled() || permissions.MPLG == 1) {
                // combined quantities are read from the extra quantity cart
                releatedUnitCQtyJoin = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesDetails WHERE MID=" + ID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
                stockPermissionCols = ",'No' as STKNegPermission,0 as noSTKStatus";
                combinerqtytempTable = "ExtraQtyFieldsCart";
                // This cart is keyed by LID instead of PartyID. The same bound LID value fills the
                // placeholder.
                whereExp = "ic.LID=? ";
                serverMIdCol = "0 as ServerMId";
                unitCol = "ifnull(ic.BUnit,im.Unit) Unit";
                extraFieldCols = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                extraFreeFieldCols = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
            } else {
                stockPermissionCols = ",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
                serverMIdCol = "ifnull(ic.ServerMId,0) as ServerMId";
                unitCol = "ifnull(ic.Unit,im.Unit) Unit";
                extraFieldCols = "0 as XID,'' as XField,0 as XQty,0 as XCount ";
                extraFreeFieldCols = "'' as XFField,0 as XFQty,0 as XFCount ";
            }

            String totalAmtCol;
            String rateCol;
            if (dbUtils.isTaxApplicable() && dbUtils.getRateInclusiveOfTax().equals("Yes")) {
                // The stored amount excludes tax and is grossed up here. With IGST 18, CESS 0, KFC
                // 1, an amount of 100 becomes 119.00. The tiny addend lets a value stored as
                // 2.67499999… still round to 2.68.
                totalAmtCol = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
                rateCol = "ifnull(ic.ERate,0)";
            } else {
                rateCol = "ifnull(ic.Rate,0)";
                totalAmtCol = "ifnull(ic.TotalAMT,0)";
            }

            // The ? order is godown, then LID, then company, matching the argument array. Lines
            // priced below the item's LocalLed minimum with EQty > 0 get their ItemID as
            // minRateBlock, so they sort first. All other lines get 0.
            c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,"
                    + unitCol + "," + rateCol + " Rate,ifnull(ic.Qty,0) Qty," + releatedUnitBarCode
                    + " CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getDefaultDiscType()
                    + "') DiscType,ifnull(ic.Disc,0) Disc," + totalAmtCol
                    + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt" + stockPermissionCols
                    + ",ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate,"
                    + serverMIdCol
                    + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,"
                    + releatedUnitAltBarCode
                    + " as ACLQty1,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                    + extraFieldCols
                    + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName,"
                    + extraFreeFieldCols + "FROM " + combinerqtytempTable
                    + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
                    + releatedUnitCQtyJoin
                    + "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "
                    + whereExp + " AND ic.CompanyID=? Order by minRateBlock desc",
                    new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this, c, "SALES");
                adapter.setOnItemDetailsListner(this);
                lvItems.setAdapter(adapter);
            } else {
                // The Runnable reads the field c when it runs. If another refresh happens before
                // then, the newer cursor is the one shown.
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }
        } else {
            // Collapses the cart to one row per company, LID and item. Unsummed columns such as
            // Rate and ERate come from whichever row SQLite picks in the group.
            if (dbUtils.isQtyCombinerEnabled() || permissions.MPLG == 1) {
                combinerqtytempTable = "(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) XQty,SUM(XCount) as XCount,PriceList,IPLRate,IPLUnit, SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty,'' as QtyString,BUnit,SUM(EFQty) as EFQty,SUM(FQTY) as FQty,SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty,'' as FQtyString,FUnit,ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit,SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID)";
                whereExp = " ic.LID=? ";
            }

            // Average rate is the summed amount over the summed converted quantity: 250 / 20 gives
            // 12.50. If the quantities sum to 0, SQLite returns NULL, and the whole concatenated
            // total row becomes NULL.
            String averageRateExp = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
            String lineTotalExp;
            String totalAmtSumExp;
            String rateCol;
            if (dbUtils.isTaxApplicable() && dbUtils.getRateInclusiveOfTax().equals("Yes")) {
                // In tax-inclusive mode each line is grossed up and rounded before summing. This
                // keeps the total row equal to the sum of the shown line totals.
                lineTotalExp = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                averageRateExp = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                totalAmtSumExp = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                rateCol = "ERate";
            } else {
                rateCol = "Rate";
                totalAmtSumExp = "SUM(TotalAmt)";
                lineTotalExp = "TotalAmt";
            }

            // each item carries its extra field rows and a total row as a JSON array in "details"
            String query = " SELECT ic._id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC, ifnull(ism.CLQty,0) CLQty1,ifnull(ic.IPLRate,0) IPLRate,0 as  ipDiscount,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock , 0 as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom, ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLUnit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit, ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ism.ACLQty,0) ACLQty1,xqty.details,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SBUnit,im.Unit) as SFUnit, ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto, ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise, ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue, ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit, ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName  FROM "
                    + combinerqtytempTable
                    + " ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown='Godown1' COLLATE NOCASE   LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||"
                    + rateCol + "||',\"TotalAmt\":'||" + lineTotalExp
                    + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID UNION ALL SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty,(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty,"
                    + averageRateExp + " as Rate," + totalAmtSumExp
                    + " as  TotalAmt,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId GROUP BY  efq.CompanyId,LID,ItemID ) GROUP BY CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=?   WHERE "
                    + whereExp + " and ic.CompanyID=? Order by minRateBlock desc";

            // The first LID limits the JSON details to this ledger, the second fills whereExp, and
            // the last value is the company. The details array holds one object per extra field
            // row plus a "Total " object with TotalStatus 1. The ConvQty of the Total object
            // includes free quantity.
            c = db.rawQuery(query, new String[]{String.valueOf(LID), String.valueOf(LID), dbUtils.getCompanyId()});

            // The ledger, tax and price list values are passed only when the adapter is first
            // built. Later refreshes swap only the cursor.
            if (adapter1 == null) {
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, selectedVchType);
                adapter1.setOnCartDetailsListner(this);
                lvItems.setAdapter(adapter1);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }
        }
        // An empty or missing cursor shows a count of 0.
        if (c != null && c.getCount() > 0) {
            tvItemCount.setText("Item Count : " + c.getCount());
        } else {
            tvItemCount.setText("Item Count : 0");
        }
        updateTotal();
    }

    /**
     * Clears both carts for this ledger and company, then relaunches the same activity with LID
     * and LNAME so it starts from empty carts. The deletes must finish before startActivity, or
     * the new instance reads stale lines.
     */
    private void resetScreen() {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? ", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        Intent intent = getIntent();
        Bundle bundle = new Bundle();

        bundle.putInt("LID", LID);
        bundle.putString("LNAME", LName);

        intent.putExtras(bundle);

        // Animation is suppressed on both finish and start, so the restart appears as a redraw in
        // place.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);

    }

}
