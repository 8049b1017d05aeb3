package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.db.schema.BarcodeFormat;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import java.util.ArrayList;

/**
 * Sales screen; the barcode path below resolves a scanned code to one item and rewrites that
 * item's cart row for the current party.
 */
public class SalesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Party key written as PartyID on cart rows; the last-bill-rate join is used only when it is
     * above 0.
     */
    private int LID = 0;
    private String priceList;
    private boolean ledgerisRegular, ledgerIntraSate;
    /**
     * Decimal places for money; used both to scale an embedded barcode price and to round rates
     * and amounts.
     */
    private static int currencyNOD = 2;
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;



    /**
     * A code is treated as a structured barcode only when barcode settings are on, its trimmed
     * length equals the format's length and it starts with the prefix; otherwise the whole code is
     * matched as an item code. Nothing is written when no item matches.
     */
    private void SearchAndAddBarCodeItem(String code) {
            String q = "";
            double qty = 1, price = 0;
            BarcodeFormat barCodeFormat = dbUtils.getBarcodeRange();
            boolean qtyAvailable = false;
            try {
                boolean isBarocdeOn = dbUtils.isBarcodeSettings();
                // The length check uses the trimmed code, but the substrings below are taken from
                // the untrimmed code.
                if (isBarocdeOn
                        && barCodeFormat.barcodeLength == code.trim().length()
                        && code.startsWith(String.valueOf(barCodeFormat.prefix))) {
                    // Format positions count from 1, hence the -1 on every start.
                    q = Utils.getsplitByposition(code, barCodeFormat.itemCodeStart - 1, barCodeFormat.itemCodeLength);
                    if (barCodeFormat.hasQty)
                        qty = Double.parseDouble(Utils.getsplitByposition(code, barCodeFormat.qtyStart - 1, barCodeFormat.qtyLength));
                    if (barCodeFormat.hasPrice) {
                        price = Double.parseDouble(Utils.getsplitByposition(code, barCodeFormat.priceStart - 1, barCodeFormat.priceLength));
                        // Price digits carry implied decimals: with currencyNOD 2, the digits
                        // 01250 give 1250 / 100 = 12.50.
                        price = dbUtils.roundValue(price / Math.pow(10, currencyNOD), currencyNOD);
                    }
                    qtyAvailable = true;
                } else {
                    q = code;
                }
            } catch (Exception ex) {
                // Any failure in the parsing above returns before the cart is touched.
                Utils.showToast("Barcode Not Supported", 1);
                return;
            }
            String newSql = "";

            //Price
            newSql = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + String.valueOf(priceList).replace("'", "''") + "' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";


            //LastBillRate
            if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
                // Replaces the price-list join but keeps the alias ip, so rateString and
                // ip.Discount below work with either join. SQLite takes the bare Rate and Discount
                // columns from the row holding MAX(sd.MID), i.e. the latest detail row per item.
                newSql = "LEFT JOIN " +
                        "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " +
                        "SalesDetails" + " sd" +
                        " LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId" +
                        " Group By sd.CompanyId,sd.ItemID)" +
                        " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID
                ;
            }

            //Inclusive Of Tax
            String rateString;
            if (dbUtils.getInclusiveRate().equals("No")) {
                String taxString = "im.IGST";
                if (permissions.CESS == 1) {
                    taxString = taxString + "+im.CESS";
                }
                if (dbUtils.isLegacyRounding())
                    taxString = taxString + "+im.KFC";
                // Grosses an exclusive rate up by the item's tax percent: rate 100 with IGST 18
                // gives 118.00. The tiny addend pushes values sitting just below a rounding half
                // over it.
                rateString = "round((ip.Rate+(ip.Rate*(" + taxString + ")/100))+0.00000000000009," + currencyNOD + ")";
            } else
                rateString = "ifnull(ip.Rate,0)";

                //Rec Count
            String recCount = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "
                    + "SalesMaster" + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm"
                    + " LEFT JOIN " + "SalesDetails" + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID "
                    + " GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

            // Column order is load-bearing: the getters below read by position (1 ItemID, 10 EQty,
            // 29 ServerMId, 35 MUNOD, 52 TUNOD, 54-57 third-unit fields). Inserting a column
            // shifts all of them. The recCount join counts how many of the party's last 3 invoices
            // contain the item.
            String sql = "SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1," +
                    "ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty," +
                    "ifnull(ic.DiscAmt,0) DiscAmt," + rateString + " ipRate,ifnull(ip.Discount,0) ipDiscount," +
                    "ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit," +
                    "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString," +
                    "ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                    "ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty " +
                    "FROM ItemMaster im " +
                    "LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                    "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                    " " + newSql +
                    recCount +
                    " WHERE " +
                    " im.CompanyID=? and (im.ItemName like ? OR im.ItemCode like ? ) " +
                    "  and im.ItemCode=? Order by im.ItemName";

            // Bind values follow placeholder order: party, godown, company, two '%%' patterns that
            // match any non-null name or code, then the exact item code.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(LID), dbUtils.getGodown(),  dbUtils.getCompanyId(), "%%", "%%", q});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    // getCount() above has already loaded the first row into the cursor, so the
                    // old cart values read below still describe the row deleted here. The row is
                    // re-inserted in full further down.
                    MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(1)), String.valueOf(cursor.getInt(29))});

                    if (dbUtils.isFreeItemScheme()) {
                        // With the free-item scheme, empty scheme rows and this item's scheme
                        // entries are cleared before schemes are recomputed.
                        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, cursor.getInt(1)))});
                        db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(cursor.getInt(1))});

                        schemeManagement();
                    }

                    ArrayList<String> units = new ArrayList<>();
                    units.clear();
                    double eQty, fQty;
                    double disPerc, disAmt, finalRate, totalAmt;
                    int item_Ids = cursor.getInt(1);
                    int decimalPoints = cursor.getInt(35); //Quantity DecimalPoints
                    int rateDP = cursor.getInt(36); //Alternate Unit DecimalPoints
                    int tdp = cursor.getInt(52); //Third Unit Decimal Points
                    double entRate=cursor.getDouble(11);
                    double entDisc=cursor.getDouble(16);
                    eQty = cursor.getDouble(10);
                    double eFQty = cursor.getDouble(20);
                    double itemIGST = cursor.getDouble(5);
                    double itemSGST = cursor.getDouble(6);
                    double itemCGST = cursor.getDouble(7);
                    double itemCESS = cursor.getDouble(8);
                    double itemKFC = cursor.getDouble(9);
                    double iplRate = cursor.getDouble(23);
                    double unitRelatedTo = cursor.getDouble(33);
                    double unitConverison = cursor.getDouble(34);
                    double unitRelatedToForThird = cursor.getDouble(48);

                    //Third Unit Fields
                    double calculatedATConvQty = cursor.getDouble(54); //Filed From ItemMaster
                    double calculatedATConvDenom = cursor.getDouble(55); //Filed From ItemMaster
                    double tConvQty = cursor.getDouble(56);
                    double tFConvQty = cursor.getDouble(57);



                    String sUnit = cursor.getString(3);
                    // A blank unit falls back to the item's base unit (column 3); the same rule
                    // applies to the unit lookups that follow.
                    String voucherUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                    String aUnit = cursor.getString(31);
                    String aaUnit = cursor.getString(32);
                    String unitType = cursor.getString(30);
                    String ipUnit = cursor.getString(37).trim().length() > 0 ? cursor.getString(37) : cursor.getString(3);
                    String fUnit = cursor.getString(42).trim().length() > 0 ? cursor.getString(42) : cursor.getString(3);
                    String voucherFUnit = cursor.getString(43).trim().length() > 0 ? cursor.getString(43) : cursor.getString(3);
                    String acFUnit = cursor.getString(44).trim().length() > 0 ? cursor.getString(44) : cursor.getString(3);
                    String rateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : ipUnit;
                    String sfUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50).trim() : fUnit;

                    //Third Unit
                    String tUnit = cursor.getString(51).trim();
                    String tUnitRelatedTo = "";
                    tUnitRelatedTo = cursor.getString(53).trim().length() > 0 ? cursor.getString(53) : cursor.getString(31);


                    //Converting Units
                    if (unitType.equals("Simple")) {
                        units.clear();
                        units.add(aUnit);
                        if (!aaUnit.trim().isEmpty() && !aaUnit.trim().equals("Not Applicable")) {
                            units.add(aaUnit);
                        }
                        if (!tUnit.trim().isEmpty() && !tUnit.trim().equals("Not Applicable")) {
                            units.add(tUnit);
                        }
                    }

                    // Quantity digits carry implied decimals like the price: with MUNOD 3, the
                    // digits 01500 give 1.5. This waits until now because the decimal count comes
                    // from the item row.
                    if (qtyAvailable)
                        qty = dbUtils.roundValue(qty / Math.pow(10, decimalPoints), decimalPoints);

                    // A scan adds to the quantity already in the cart, so scanning the same item
                    // twice accumulates.
                    qty += eQty;
                    // Entered quantity stored as EQty; qty is converted to the rate unit below
                    double totalEQty = qty;
                    String qtyString = "";
                    String fQtyString = "";

                    double convQty = 0;
                    double aConvQty = 0;
                    double aFConvQty = 0;
                    double fConvQty = 0;

                    String finalUnit = aUnit; //Third Unit

                    //Simple
                    if (unitType.trim().equals("Simple")) {

                        //Converting From First Unit
                        if (sUnit.equalsIgnoreCase(sUnit)) {
                            convQty = dbUtils.roundValue(qty, decimalPoints);

                            //Changes For Third Unit
                            aConvQty = dbUtils.roundValue(qty * unitRelatedTo / unitConverison, rateDP);
                            if (tUnit.trim().length() >= 0) {

                                //Changes for FIrst Unit Rated
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    // The third unit derives from whichever unit it relates to: 3
                                    // × TConversion 10 / TDenom 1 = 30.
                                    tConvQty = dbUtils.roundValue(convQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tConvQty = dbUtils.roundValue(aConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }
                            }

                        } else if (sUnit.equalsIgnoreCase(aaUnit)) {
                            // Reverse conversion; a Conversion of 0 yields 0 instead of dividing
                            // by zero.
                            convQty = unitRelatedTo > 0 ? dbUtils.roundValue((qty * unitConverison / unitRelatedTo), decimalPoints) : 0;

                            //Changes For Third Unit
                            aConvQty = dbUtils.roundValue(qty, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                //Changes for FIrst Unit Rated
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tConvQty = dbUtils.roundValue(convQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tConvQty = dbUtils.roundValue(aConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }

                            }

                        } else if (sUnit.equalsIgnoreCase(tUnit)) {//Changes For Third Unit
                            tConvQty = dbUtils.roundValue(qty, tdp);
                            //Changes for FIrst Unit Rated  && Third Unit
                            if (tUnitRelatedTo.equals(aUnit)) {
                                fConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, decimalPoints) : 0;
                                aFConvQty = dbUtils.roundValue(fConvQty * unitRelatedTo / unitConverison, rateDP);
                            } else {
                                aFConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, rateDP) : 0;  //Qty in Another Unit
                                //Get Rated(ConvQty) in First Unit Actual Unit
                                fConvQty = unitRelatedTo > 0 ? dbUtils.roundValue((aFConvQty * unitConverison / unitRelatedTo), decimalPoints) : 0;
                            }
                        }

                        String f = "";
                        if (aConvQty > 0)
                            f = "=" + aConvQty + aaUnit;

                        // Doubles concatenate with a decimal point: 2.0, "BOX", 24.0, "PCS" gives
                        // "2.0BOX=24.0PCS". The "=" part appears only when a second-unit quantity
                        // exists.
                        qtyString = convQty + aUnit + f;

                        //Free Conversion
                        if (sfUnit.equalsIgnoreCase(sUnit)) {
                            //Changes For Third Unit
                            fConvQty = dbUtils.roundValue(eFQty, decimalPoints);
                            aFConvQty = dbUtils.roundValue(eFQty * unitRelatedTo / unitConverison, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tFConvQty = dbUtils.roundValue(fConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tFConvQty = dbUtils.roundValue(aFConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }
                            }
                        } else if (sfUnit.equalsIgnoreCase(aaUnit)) {
                            if (unitRelatedTo > 0)
                                fConvQty = dbUtils.roundValue((eFQty * unitConverison / unitRelatedTo), decimalPoints);

                            //Changes For Third Unit
                            aFConvQty = dbUtils.roundValue(eFQty, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tFConvQty = dbUtils.roundValue(fConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tFConvQty = dbUtils.roundValue(aFConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }


                            }
                            convQty = 0;
                        } else if (sfUnit.equalsIgnoreCase(tUnit)) { //Changes for Third Unit
                            //Free
                            tFConvQty = dbUtils.roundValue(eFQty, tdp);
                            if (tUnitRelatedTo.equals(aUnit)) {
                                fConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue((tFConvQty * calculatedATConvDenom) / calculatedATConvQty, decimalPoints) : 0;
                                aFConvQty = dbUtils.roundValue(fConvQty * unitRelatedTo / unitConverison, rateDP);
                            } else {
                                aFConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, rateDP) : 0;
                                fConvQty = unitRelatedTo > 0 ? dbUtils.roundValue(aFConvQty * unitConverison / unitRelatedTo, decimalPoints) : 0;
                            }
                        }


                        double qty1 = fConvQty;
                        f = "";
                        if (aFConvQty > 0)
                            f = "=" + aFConvQty + aaUnit;

                        fQtyString = qty1 + aUnit + f;
                        fQty = eFQty;
                    }
                    else{
                        qtyString="";
                        fQtyString="";
                        fQty=0;
                        fConvQty=0;
                        aConvQty=0;
                        aFConvQty=0;
                        convQty=0;
                    }


                    // The priced quantity is expressed in the price-list unit; a unit matching
                    // none of the three gives qty 0 and therefore amount 0.
                    if (ipUnit.equalsIgnoreCase(aUnit)) {
                        qty = convQty;
                        finalUnit = aUnit; //Third Unit
                    } else if (ipUnit.equalsIgnoreCase(aaUnit)) {
                        qty = aConvQty;
                        finalUnit = aaUnit;
                    } else if (ipUnit.equalsIgnoreCase(tUnit)) {
                        qty = tConvQty;
                        finalUnit = tUnit;
                    } else {
                        qty = 0;
                        finalUnit = voucherUnit;
                    }

                    // A positive price embedded in the barcode overrides every rate lookup; a zero
                    // price falls through to them.
                    if (qtyAvailable && barCodeFormat.hasPrice && price > 0) {
                        entRate = price;

                    } else {


                        // Price-list slabs match FromQty <= qty < ToQty, with 0 meaning
                        // open-ended: From 10, To 0 matches qty 12.
                        if (permissions.LBR == 0) {

                            if (priceList.length() > 0) {
                                // With the party-item-last-discount setting, a missing discount
                                // comes from the party's last entered discount and the price-list
                                // discount is never applied.
                                if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                    entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                Cursor ic = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(qty), String.valueOf(qty)});
                                if (ic != null) {
                                    if (ic.getCount() > 0) {
                                        ic.moveToPosition(0);
                                        rateUnit = ic.getString(2).trim();
                                        entRate = ic.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = ic.getDouble(1);
                                        }
                                    }
                                    ic.close();
                                }

                            }
                        } else {
                            // Last bill rate: the latest detail row for this party and item. Rate
                            // and discount already present in the cart take priority; these only
                            // fill values that are not above 0.
                            Cursor brc = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId " +
                                    " from " + "SalesDetails" + " sd " +
                                    " LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId" +
                                    " Where PartyId=? and sd.CompanyId=? and ItemId=? Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(item_Ids)});

                            if (brc != null) {
                                if (brc.getCount() > 0) {
                                    brc.moveToPosition(0);
                                    if (!(entRate > 0))
                                        entRate = brc.getDouble(3);
                                    if (!(entDisc > 0)) {
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = brc.getDouble(4);
                                        }

                                    }
                                } else if (priceList.length() > 0) {
                                    if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                        entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                    // This fallback matches slabs against totalEQty, the entered
                                    // quantity, while the other lookups use the converted qty.
                                    brc = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(totalEQty), String.valueOf(totalEQty)});
                                    if (brc != null && brc.getCount() > 0) {
                                        brc.moveToPosition(0);
                                        rateUnit = brc.getString(2).trim();
                                        entRate = brc.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = brc.getDouble(1);
                                        }

                                    }
                                }
                                brc.close();
                            } else {
                                if (priceList.length() > 0) {
                                    if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                        entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                    Cursor ic = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(qty), String.valueOf(qty)});
                                    if (ic != null) {
                                        if (ic.getCount() > 0) {
                                            ic.moveToPosition(0);
                                            rateUnit = ic.getString(2).trim();
                                            entRate = ic.getDouble(0);
                                            if (!dbUtils.isPartyItemLastDis()) {
                                                entDisc = ic.getDouble(1);
                                            }

                                        }

                                        ic.close();
                                    }
                                }
                            }


                        }
                    }

                    // Backs tax out of an inclusive rate: 118 at 18% gives 118 − 118 × 18 / 118 =
                    // 100.00. KFC joins the rate only with legacy rounding, intra-state,
                    // non-regular party and legacy tax mode.
                    if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
                        finalRate = MRApplication.dbUtils.roundValue(entRate - (entRate * (itemIGST + itemCESS) / (100 + (itemIGST + itemCESS))), currencyNOD);
                        if(dbUtils.isLegacyRounding()) {
                            if(ledgerIntraSate&&!ledgerisRegular && dbUtils.isLegacyTaxMode())
                                finalRate =  MRApplication.dbUtils.roundValue(entRate-(entRate*(itemIGST+itemCESS+itemKFC)/(100+(itemIGST+itemCESS+itemKFC))),currencyNOD);//Intra State
                        }


                    } else
                        finalRate = entRate;

                    // Amount uses the priced-unit qty, so it follows the unit chosen above.
                    double amount = MRApplication.dbUtils.roundValue((qty * finalRate), currencyNOD);
                    if (dbUtils.getItemWiseDiscount().equals("Perc")) {
                        // Percentage discount applies to the rounded amount: 200.00 at 5 gives
                        // 10.00.
                        disAmt = MRApplication.dbUtils.roundValue(amount * entDisc / 100, currencyNOD);
                        disPerc = entDisc;
                    } else {
                        // Otherwise the discount is per unit and a percentage is derived back: qty
                        // 4, rate 25, discount 2 gives 8.00, which is 8.00% of 100.
                        disAmt = MRApplication.dbUtils.roundValue(entDisc * qty, currencyNOD);
                        disPerc = 0;
                        if (finalRate > 0 && qty > 0) {
                            disPerc = MRApplication.dbUtils.roundValue((disAmt * 100) / (qty * finalRate), currencyNOD);
                        }
                    }

                    // Both parts are already rounded to currencyNOD, so the difference needs no
                    // further rounding.
                    totalAmt = (amount - disAmt);
                    ContentValues cv = new ContentValues();
                    cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    cv.put("PartyID", LID);
                    cv.put("ItemId", item_Ids);
                    // EQty keeps the entered total in the scanned unit while Qty below holds the
                    // priced-unit quantity.
                    cv.put("EQty", totalEQty);
                    cv.put("ERate", entRate);
                    cv.put("Unit", finalUnit);
                    cv.put("Rate", finalRate);
                    cv.put("Qty", qty);
                    cv.put("Disc", disPerc);
                    cv.put("DiscAmt", disAmt);
                    cv.put("TotalAMT", totalAmt);
                    cv.put("EDisc", entDisc);
                    cv.put("DiscType", dbUtils.getItemWiseDiscount());
                    cv.put("EFQty", eFQty);
                    cv.put("FQty", fQty);
                    cv.put("STKNegPermission", "No");
                    cv.put("PriceList", this.priceList);
                    // ServerMId is carried over so the delete key used above matches this row on
                    // the next scan.
                    cv.put("ServerMId", cursor.getInt(29));
                    cv.put("IPLRate", iplRate);
                    cv.put("IPLUnit", ipUnit);
                    cv.put("ConvQty", convQty);
                    cv.put("FConvQty", fConvQty);
                    cv.put("QtyString", qtyString);
                    cv.put("FQtyString", fQtyString);
                    cv.put("FUnit", fUnit);
                    cv.put("AConvQty", aConvQty);
                    cv.put("AFConvQty", aFConvQty);
                    cv.put("RateUnit", rateUnit);

                    cv.put("SBUnit", sUnit);
                    cv.put("SFUnit", sfUnit);

                    //Third Unit
                    cv.put("TConvQty", tConvQty);
                    cv.put("TFConvQty", tFConvQty);
                    MRApplication.db.insert("ItemDetailsCart", null, cv);
                    // Refreshes the list from the cart after the insert.
                    invoiceItemList();
                } else {
                    Utils.showToast("No Item Found", 1);
                }
                cursor.close();
            } else {
                Utils.showToast("No Item Found", 1);
            }

            // With this setting on, focus returns to the barcode field for the next scan, even
            // when no item matched.
            if(userMenuSettings.CSL==1){
                setFocusOnBarCode();
            }



    }
}
