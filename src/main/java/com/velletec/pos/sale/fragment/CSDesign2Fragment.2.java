package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.schema.BarcodeFormat;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import java.util.ArrayList;

/**
 * Sales entry screen that turns a scanned code into a row of ItemDetailsCart for the current party
 * (LID), using the stored barcode layout, unit conversions, price lists and tax settings.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener,View.OnLongClickListener {
    /**
     * Decimal places used for every money rounding here, and the power of ten that scaled barcode
     * prices are divided by.
     */
    private static int currencyNOD = 2;
    private int LID;
    private AppDataStore dbUtils;
    private UserMenuSettings userSettings;
    private SQLiteDatabase db;
    private ApplicationPermissions permissions;
    private String priceList;
    private boolean ledgerIntraSate,ledgerisRegular;

    /**
     * Adds one scan to the cart. A repeat scan of the same item adds to the quantity already in
     * the cart, because the old row is read, deleted and written again with the sum.
     */
    private void SearchAndAddBarCodeItem(String itemCode) {
        boolean isMRP = false;
        double AutoQty = 1;
        double MRP = 0;
        boolean priceIsMrp = false;
        String ItemName = "";
        BarcodeFormat barcodeSetting = dbUtils.getBarcodeRange();
        try {
            // Only a code with the configured length that starts with the configured prefix is
            // split into item, quantity and price fields. Any other code is looked up whole as an
            // item code.
            if (dbUtils.isBarcodeSettings() && barcodeSetting.barcodeLength == itemCode.trim().length() && itemCode.startsWith(String.valueOf(barcodeSetting.prefix))) {

                isMRP = true;
                // The From position is lowered by one before the call and the To position is
                // passed unchanged.
                ItemName = Utils.getsplitByposition(itemCode, barcodeSetting.itemCodeFrom - 1, barcodeSetting.itemCodeTo);
                if (barcodeSetting.hasQty) {
                    AutoQty = Double.parseDouble(Utils.getsplitByposition(itemCode, barcodeSetting.qtyFrom - 1, barcodeSetting.qtyTo));
                }
                if (barcodeSetting.hasPrice) {
                    // The price digits carry no decimal point. With currencyNOD 2, the digits
                    // "01250" become 12.50.
                    MRP = Double.parseDouble(Utils.getsplitByposition(itemCode, barcodeSetting.priceFrom - 1, barcodeSetting.priceTo));
                    MRP = dbUtils.roundValue((MRP / Math.pow(10, currencyNOD)), currencyNOD);
                    priceIsMrp = true;
                }
            } else {
                ItemName = itemCode;
            }
        } catch (Exception ex) {
            Utils.showToast("Barcode Not Supported", Toast.LENGTH_LONG);
            return;
        }
        String priceListQuery = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + priceList + "' and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        String lastRates = "Sales";
        // With the LBR feature on and a party chosen, the rate comes from that party's last sale
        // of the item instead of the price list. SQLite takes the bare columns of a MAX() group
        // from the row that holds the maximum MID.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            priceListQuery = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " + lastRates + "Details sd LEFT JOIN " + lastRates + "Master sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID)" + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        String ipRate = "ifnull(ip.Rate,0)";
        // Stored rates exclude tax here, so ipRate has IGST added (plus CESS, and KFC under legacy
        // rounding). A rate of 100 at 18% gives 118.00. The tiny addend lifts values that floating
        // point leaves just under a half before they are rounded.
        if ((dbUtils.getInclusiveRate()).equals("No")) {
            String gSt = "im.IGST";
            if (permissions.CESS == 1)
                gSt = "im.IGST" + "+im.CESS";

            ipRate = "round((ip.Rate+(ip.Rate*(" + (dbUtils.isLegacyRounding()==true?(gSt + "+im.KFC" ):gSt) + ")/100))+0" + ".00000000000009,"+currencyNOD+")";
        }

        // Counts how many times each item appears in this party's last three sales.
        String recordsQuery = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from " +
                "(SELECT _id,companyId,PartyID FROM SalesMaster WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  " +
                "Order By _id desc limit 3) smm " +
                "LEFT JOIN SalesDetails sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID " +
                " GROUP BY sdd.companyId,sdd.itemID" +
                ") sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String xBarcode = " and (im.ItemCode=? OR im.ItemCode=?)";


        String extraBarcodeColumns = "'' as XBarcode,'' as XBarUnit,0 as XBarPrice,'No' as XBarPriceType ";
        String fromQry = "";
        String barcodeJoin = " ";
        // When alternate barcodes are on, a scan matches an ItemBarcodeDetails barcode. It falls
        // back to ItemCode only for items that have no barcode row.
        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode()) {
            fromQry = "and ic.XBarcode=? ";
            extraBarcodeColumns = "ifnull(ibd.Barcode,im.ItemCode) as XBarcode,ifnull(ibd.Unit,'') as XBarUnit,ifnull(ibd.UnitPrice,0) as XBarPrice,ifnull(ibd.IsInclusive,'No') as XBarPriceType ";
            xBarcode = " and (ibd.Barcode=? OR (ibd.Barcode is null AND im.ItemCode=?))";
            barcodeJoin = " LEFT JOIN ItemBarcodeDetails ibd on im.ID=ibd.ItemId and im.CompanyId=ibd.CompanyId ";
        }

        String itemQueryForOder = "SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1," +
                "ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
                ipRate + " ipRate," +
                "ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1 ,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +
                extraBarcodeColumns +
                " FROM ItemMaster im " +
                "LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " + fromQry +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  " +
                priceListQuery + recordsQuery + barcodeJoin +
                " WHERE  im.CompanyID=? and (im.ItemName like ? OR im.ItemCode like ? )  " + xBarcode +
                " Order by im.ItemName";

        // the scanned barcode is bound right after the cart's PartyID when the barcode filter is on
        String[] queryArgs;
        // The order here must follow the ? placeholders. "%"+""+"%" is "%%", which with LIKE
        // matches every non-null name and code, so only the last two values (the scanned code)
        // narrow the rows.
        if (fromQry.length() > 0)
            queryArgs = new String[]{String.valueOf(LID), ItemName, dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + "" + "%", "%" + "" + "%", ItemName, ItemName};
        else
            queryArgs = new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + "" + "%", "%" + "" + "%", ItemName, ItemName};
        // Every index read from this cursor below depends on the column order of the SELECT. For
        // example, 29 is ServerMId and 58 is XBarcode. Inserting a column shifts all later
        // indexes.
        Cursor cursor = db.rawQuery(itemQueryForOder, queryArgs);


        if (cursor != null) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // The existing cart line is removed first because EQty below already includes its
                // quantity. Keeping it would count the item twice.
                MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and ServerMId=? and XBarcode=?", new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(1)), String.valueOf(cursor.getInt(29)),cursor.getString(58)});

                if (dbUtils.isFreeItemScheme()) {
                    // Scheme-related cart rows for this item are cleared on every scan of it,
                    // including free-item rows with no entered quantity.
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0"
                            , new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, cursor.getInt(1)))});
                    db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?"
                            , new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(cursor.getInt(1))});
                }

                ArrayList<String> unitList = new ArrayList<String>();
                unitList.clear();
                int ItemId = cursor.getInt(1);
                int MUNOD = cursor.getInt(35);
                int SUNOD = cursor.getInt(36);
                int thirdUnitNOD = cursor.getInt(52);

                double Rate = cursor.getDouble(11);
                double Disc = cursor.getDouble(16);
                double EQty = cursor.getDouble(10);
                double EFQty = cursor.getDouble(20);
                double ipTax = cursor.getDouble(5);
                double SGST = cursor.getDouble(6);
                double CGST = cursor.getDouble(7);
                double CESS = cursor.getDouble(8);
                double KFC = cursor.getDouble(9);
                double ipRate1 = cursor.getDouble(23);
                double Conversion = cursor.getDouble(33);
                double Denom = cursor.getDouble(34);
                double ACLQty = cursor.getDouble(48);

                double thirdUnitConversion = cursor.getDouble(54);
                double thirdUnitDenom = cursor.getDouble(55);

                double TQty = cursor.getDouble(56);
                double TFQty = cursor.getDouble(57);

                double XBarPrice = cursor.getDouble(60);


                String Unit = cursor.getString(3);
                // The cart unit is used when it is present. An empty unit falls back to the item
                // master unit in column 3.
                String EUnit = cursor.getString(cursor.getString(12).trim().length() > 0 ? 12 : 3);
                String FUnit1 = cursor.getString(31);
                String SUnit1 = cursor.getString(32);
                String UnitType = cursor.getString(30);

                String IPLUnit = cursor.getString(cursor.getString(37).trim().length() > 0 ? 37 : 3);
                String IPLFUnit = cursor.getString(cursor.getString(42).trim().length() > 0 ? 42 : 3);
                String SRUnit = cursor.getString(cursor.getString(43).trim().length() > 0 ? 43 : 3);
                String MRUnit = cursor.getString(cursor.getString(44).trim().length() > 0 ? 44 : 3);
                String RateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : IPLUnit;
                String SFUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50).trim() : IPLFUnit;
                String thirdUnit = cursor.getString(51).trim();
                // If no related unit is set for the third unit, it relates to the first unit.
                String thirdUnitRelatedto = cursor.getString(cursor.getString(53).trim().length() > 0 ? 53 : 31);

                String XBarcode = cursor.getString(58).trim();


                String XUnit = cursor.getString(59).trim();
                String XBarPriceType = cursor.getString(61).trim();

                if (UnitType.equals("Simple")) {
                    unitList.clear();
                    unitList.add(FUnit1);
                    if (SUnit1.trim().length() > 0 && !SUnit1.trim().equals("Not Applicable"))
                        unitList.add(SUnit1);
                    if (thirdUnit.trim().length() > 0 && !thirdUnit.trim().equals("Not Applicable"))
                        unitList.add(thirdUnit);
                }

                String EntUnit = Unit;
                // The scanned barcode's unit becomes the entry unit only when alternate barcodes
                // are on and the third-unit conversion is non-zero.
                if (dbUtils.isMultipleBarcode() && thirdUnitConversion != 0)
                    EntUnit = XUnit;

                if (isMRP) {
                    // The quantity digits are scaled by the item's own decimal places. With MUNOD
                    // 3, the digits "01500" become 1.5.
                    AutoQty = dbUtils.roundValue((AutoQty / Math.pow(10, MUNOD)), MUNOD);
                }
                // Adds to the quantity already in the cart for this item.
                EQty += AutoQty;
                double Qty = 0, CQty = 0, FQty = 0, AFQty = 0, AFConvQty = 0;

                String qtyString = "", fQtyString = "";
                if (UnitType.trim().equals("Simple")) {


                    // Conversion/Denom is the number of second units per first unit. With 12/1, 2
                    // boxes entered give AFQty 24; entering 24 in the second unit gives Qty 2.
                    if (EntUnit.equalsIgnoreCase(Unit)) {
                        Qty = dbUtils.roundValue(EQty, MUNOD);
                        AFQty = dbUtils.roundValue((EQty * Conversion / Denom), SUNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdUnitRelatedto.equals(Unit))
                                TQty = dbUtils.roundValue((Qty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                            else
                                TQty = dbUtils.roundValue((AFQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                        }

                    } else if (EntUnit.equalsIgnoreCase(SUnit1)) {

                        // A zero Conversion yields 0 instead of a division by zero.
                        Qty = Conversion > 0 ? dbUtils.roundValue((EQty * Denom / Conversion), MUNOD) : 0;
                        AFQty = dbUtils.roundValue(EQty, SUNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdUnitRelatedto.equals(Unit))
                                TQty = dbUtils.roundValue((Qty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                            else
                                TQty = dbUtils.roundValue((AFQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                        }
                    } else if (EntUnit.equalsIgnoreCase(thirdUnit)) {
                        TQty = dbUtils.roundValue((EQty), thirdUnitNOD);
                        if (thirdUnitRelatedto.equals(FUnit1)) {
                            // The third unit is converted through whichever unit it is related to,
                            // then carried on to the remaining unit.
                            Qty = thirdUnitConversion > 0 ? dbUtils.roundValue((TQty * thirdUnitDenom / thirdUnitConversion), MUNOD) : 0;
                            AFQty = dbUtils.roundValue((Qty * Conversion / Denom), SUNOD);
                        } else {
                            AFQty = thirdUnitConversion > 0 ? dbUtils.roundValue((TQty * thirdUnitDenom / thirdUnitConversion), SUNOD) : 0;
                            Qty = Conversion > 0 ? dbUtils.roundValue((AFQty * Denom / Conversion), MUNOD) : 0;
                        }

                    }
                    // Java prints doubles with a decimal point, so this reads like
                    // "2.0Box=24.0Pcs". The second part is left out when AFQty is 0.
                    qtyString = Qty + FUnit1 + (AFQty > 0 ? "=" + AFQty + SUnit1 : "");
                    fQtyString = "";
                    if (SFUnit.equalsIgnoreCase(Unit)) {
                        CQty = dbUtils.roundValue(EFQty, MUNOD);
                        AFConvQty = dbUtils.roundValue((Conversion * EFQty / Denom), SUNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdUnitRelatedto.equals(Unit))
                                TFQty = dbUtils.roundValue((CQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                            else
                                TFQty = dbUtils.roundValue((AFConvQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                        }

                    } else if (SFUnit.equalsIgnoreCase(SUnit1)) {
                        CQty = Conversion > 0 ? dbUtils.roundValue((EFQty * Denom / Conversion), MUNOD) : 0;
                        AFConvQty = dbUtils.roundValue(EFQty, SUNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdUnitRelatedto.equals(Unit))
                                TFQty = dbUtils.roundValue((CQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                            else
                                TFQty = dbUtils.roundValue((AFConvQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                        }
                        Qty = 0;
                    } else if (SFUnit.equalsIgnoreCase(thirdUnit)) {
                        TFQty = dbUtils.roundValue((EFQty), thirdUnitNOD);
                        if (thirdUnitRelatedto.equals(FUnit1)) {
                            CQty = thirdUnitConversion > 0 ? dbUtils.roundValue((thirdUnitDenom * TFQty / thirdUnitConversion), MUNOD) : 0;
                            AFConvQty = dbUtils.roundValue((Conversion * CQty / Denom), SUNOD);
                        } else {
                            AFConvQty = thirdUnitConversion > 0 ? dbUtils.roundValue((thirdUnitDenom * TFQty / thirdUnitConversion), SUNOD) : 0;
                            CQty = Conversion > 0 ? dbUtils.roundValue((Denom * AFConvQty / Conversion), MUNOD) : 0;
                        }

                    }


                    fQtyString = CQty + FUnit1 + (AFConvQty > 0 ? "=" + AFConvQty + SUnit1 : "");
                    // The free quantity is stored as entered, in SFUnit.
                    FQty = EFQty;
                }

                // quantity and unit saved to the cart, taken from the barcode's unit or the price list unit
                double BillQty = 0;
                // BillUnit starts as the second unit, which is the answer when the price list unit
                // matches it. In the final else branch BillQty stays 0, so Amount and Total come
                // out 0.
                String BillUnit = SUnit1;
                if (dbUtils.isMultipleBarcode() && thirdUnitConversion != 0) {
                    BillUnit = XUnit;
                    if (XUnit.equals(FUnit1))
                        BillQty = Qty;
                    else if (XUnit.equals(SUnit1))
                        BillQty = AFQty;
                    else if (XUnit.equals(thirdUnit))
                        BillQty = TQty;
                } else if (IPLUnit.equalsIgnoreCase(FUnit1)) {
                    BillUnit = FUnit1;
                    BillQty = Qty;
                } else if (IPLUnit.equalsIgnoreCase(SUnit1)) {
                    BillQty = AFQty;
                } else if (IPLUnit.equalsIgnoreCase(thirdUnit)) {
                    BillUnit = thirdUnit;
                    BillQty = TQty;
                } else {
                    BillUnit = EUnit;
                }


                // Rate precedence: barcode price, then the barcode MRP, then the party's last sale
                // (LBR), then the price list slab, then the rate already in the cart.
                double RateToShow = 0;
                if (dbUtils.isMultipleBarcode() && thirdUnitConversion != 0) {
                    RateToShow = XBarPrice;
                    RateUnit = XUnit;
                } else {
                    if (priceIsMrp && MRP > 0) {
                        RateToShow = MRP;
                    } else if (permissions.LBR != 0) {
                        Cursor cur = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from " +
                                lastRates + "Details sd  LEFT JOIN " + lastRates + "Master sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(ItemId)});
                        if (cur != null) {
                            if (cur.getCount() > 0) {
                                cur.moveToPosition(0);
                                // A rate already in the cart wins over the last sale rate.
                                Rate = Rate > 0 ? Rate : cur.getDouble(3);
                                Disc = (Disc > 0 || dbUtils.isPartyItemLastDis()) ? Disc : cur.getDouble(4);
                            } else {
                                if (priceList.length() > 0) {
                                    Disc = (Disc > 0 || !dbUtils.isPartyItemLastDis()) ? Disc : MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");
                                    // This slab lookup matches on EQty, the entered quantity. The
                                    // two lookups below match on BillQty. A slab bound of 0 means
                                    // open. FromQty 10 with ToQty 50 matches 10 but not 50.
                                    cur = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + "'" + RateUnit + "'" + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                                            new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(ItemId), String.valueOf(EQty), String.valueOf(EQty)});
                                    if (cur != null && cur.getCount() > 0) {
                                        cur.moveToPosition(0);
                                        RateUnit = cur.getString(2).trim();
                                        Rate = cur.getDouble(0);
                                        Disc = dbUtils.isPartyItemLastDis() ? Disc : cur.getDouble(1);
                                    }
                                }
                            }
                            // Both branches above leave cur pointing at an open cursor, so it is
                            // closed here.
                            cur.close();
                            RateToShow = Rate;
                        } else {
                            if (priceList.length() > 0) {
                                Disc = (Disc > 0 || !dbUtils.isPartyItemLastDis()) ? Disc : MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");
                                cur = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + "'" + RateUnit + "'" + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                                        new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(ItemId), String.valueOf(BillQty), String.valueOf(BillQty)});
                                if (cur == null) {
                                    RateToShow = Rate;
                                } else {
                                    if (cur.getCount() > 0) {
                                        cur.moveToPosition(0);
                                        RateUnit = cur.getString(2).trim();
                                        Rate = cur.getDouble(0);
                                        Disc = dbUtils.isPartyItemLastDis() ? Disc : cur.getDouble(1);
                                    }
                                    cur.close();
                                    RateToShow = Rate;
                                }
                            } else {
                                RateToShow = Rate;
                            }
                        }
                    } else {
                        if (priceList.length() > 0) {
                            Disc = (Disc > 0 || !dbUtils.isPartyItemLastDis()) ? Disc : MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");
                            Cursor cur = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + "'" + RateUnit + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                                    new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(ItemId), String.valueOf(BillQty), String.valueOf(BillQty)});
                            if (cur != null) {
                                if (cur.getCount() > 0) {
                                    cur.moveToPosition(0);
                                    RateUnit = cur.getString(2).trim();
                                    Rate = cur.getDouble(0);
                                    Disc = dbUtils.isPartyItemLastDis() ? Disc : cur.getDouble(1);
                                }
                                cur.close();
                            }
                            RateToShow = Rate;
                        } else {
                            RateToShow = Rate;
                        }
                    }
                }
                double RateToSave = 0;
                if (MRApplication.dbUtils.getInclusiveRate().equals("Yes") || XBarPriceType.equals("Yes")) {
                    // Removes the tax that is included in the shown rate. A rate of 118 at IGST 18
                    // and CESS 0 gives 118 - 118*18/118 = 100.
                    RateToSave = MRApplication.dbUtils.roundValue((RateToShow - ((RateToShow * (ipTax + CESS) / (100 + (ipTax + CESS))))), currencyNOD);
                    // KFC is removed as well only under legacy rounding with legacy tax mode, for
                    // an intra-state ledger that is not regular.
                    if(dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                        RateToSave = MRApplication.dbUtils.roundValue((RateToShow - ((RateToShow * (ipTax + CESS + KFC) / (100 + (ipTax + CESS + KFC))))), currencyNOD);
                    }

                } else
                    RateToSave = RateToShow;

                double Amount = BillQty * RateToSave;
                double Total = MRApplication.dbUtils.roundValue(Amount, currencyNOD);
                double DiscAmt = 0;
                double DiscPerc = 0;
                // "Perc" treats Disc as a percent of the line total. Otherwise Disc is an amount
                // per unit: 2 units at 100 with Disc 5 give DiscAmt 10 and DiscPerc 5.00.
                if (dbUtils.getItemWiseDiscount().equals("Perc")) {
                    DiscAmt = MRApplication.dbUtils.roundValue(Total * Disc / 100, currencyNOD);
                    DiscPerc = Disc;
                } else {
                    DiscAmt = MRApplication.dbUtils.roundValue(Disc * BillQty, currencyNOD);
                    // The guard avoids dividing by a zero Amount.
                    DiscPerc = RateToSave <= 0 || BillQty <= 0 ? 0 : MRApplication.dbUtils.roundValue(100 * DiscAmt / Amount, currencyNOD);
                }
                Total = Total - DiscAmt;

                ContentValues values = new ContentValues();
                values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                values.put("PartyID", LID);
                values.put("ItemId", ItemId);
                values.put("EQty", EQty);
                // ERate keeps the rate as shown, which may include tax. Rate holds the
                // tax-excluded value used for the totals.
                values.put("ERate", RateToShow);
                values.put("Unit", BillUnit);
                values.put("Rate", RateToSave);
                values.put("Qty", BillQty);
                values.put("Disc", DiscPerc);
                values.put("DiscAmt", DiscAmt);
                values.put("TotalAMT", Total);
                values.put("EDisc", Disc);
                values.put("DiscType", dbUtils.getItemWiseDiscount());
                values.put("EFQty", EFQty);
                values.put("FQty", FQty);
                values.put("STKNegPermission", "No");
                values.put("PriceList", priceList);
                values.put("ServerMId", cursor.getInt(29));
                values.put("IPLRate", ipRate1);
                values.put("IPLUnit", IPLUnit);
                values.put("ConvQty", Qty);
                values.put("FConvQty", CQty);
                values.put("QtyString", qtyString);
                values.put("FQtyString", fQtyString);
                values.put("FUnit", IPLFUnit);
                values.put("AConvQty", AFQty);
                values.put("AFConvQty", AFConvQty);
                values.put("RateUnit", RateUnit);
                values.put("SBUnit", EntUnit);
                values.put("SFUnit", SFUnit);

                values.put("TConvQty", TQty);
                values.put("TFConvQty", TFQty);
                values.put("XBarcode", XBarcode);
                values.put("XBarUnit", XUnit);
                values.put("XBarPrice", XBarPrice);
                values.put("XBarPriceType", XBarPriceType);

                MRApplication.db.insert("ItemDetailsCart", null, values);

                invoiceItemList();
            }else
                Utils.showToast("No Item Found", Toast.LENGTH_LONG);
            cursor.close();
        } else
            Utils.showToast("No Item Found", Toast.LENGTH_LONG);
        // The barcode field is refocused after a found item and after "No Item Found", but not
        // after the parse-failure return above.
        if (userSettings.CSL == 1)
            setFocusOnBarCode();
    }

}
