package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;

/**
 * Sale screen state: the selected party's details, the next RECEIPT voucher number, cash tendered
 * and the cart cursor with tax columns computed in SQL.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,TextView.OnEditorActionListener,SItemListRecycleDesign2Adapter.OnCartDetailsListner,View.OnFocusChangeListener, View.OnLongClickListener {
    private double AddDiscAmt;
    private AppDataStore dbUtils;
    private SQLiteDatabase db;
    private UserMenuSettings userSettings;
    private int LID,vchID2;
    private String LName,parent,voucherNO2,GSTIN,State,StateCode,CST,TIN,Mobile,LAddress,LAddress2,LAddress3,Email,Phone,PinCode;
    private String MailingName = "";
    private String prefix1="",suffix1="",voucherNumer1="";
    private ApplicationPermissions permissions;
    private String priceList;

    /**
     * Decimal places used both for on-screen amounts and for every round() in the cart SQL, so
     * display and stored tax agree.
     */
    private static int currencyNOD = 2;

    private EditText etCashAmount;private TextView tvCashTenderedBalance;private EditText etCashTendered;private boolean ledgerIntraSate;private Cursor cr;

    private void UpdateCashTendered()
    {
        double cashAmount = 0.00;
        // Blank, "0" and a lone "." are treated as zero; "." would make parseDouble throw. Other
        // malformed text still throws.
        if(etCashAmount.getText().toString().trim().length()>0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")) {
            cashAmount = Double.parseDouble(etCashAmount.getText().toString().trim());
        }
        // With no cash amount the balance label is left as it was, not cleared.
        if(cashAmount>0) {
            double cashTendered = 0.00;
            if (etCashTendered.getText().toString().trim().length() > 0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")) {
                cashTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
            }

            double cashTenderedBalance = cashTendered - cashAmount;
            // A zero balance shows as empty; short payment shows negative. Example: cash 150,
            // tendered 200 gives "50.00".
            tvCashTenderedBalance.setText((cashTenderedBalance != 0) ? String.format("%." + currencyNOD + "f", cashTenderedBalance) : "");
        }
    }

    private void clearItemCartDetails()
    {
        // No where clause, so every cart row for every party and company is removed.
        db.delete("ItemDetailsCart",null, null);
        db.delete("ExtraQtyFieldsCart",null, null);
        db.delete("SalesSOrderDetailsCart",null, null);
        db.delete("SchemeDetailsCart",null, null);
    }

    private void getCustomerDetails()
    {
        // Reset first so a party with no matching row ends up blank rather than showing the
        // previous party.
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
        PinCode = "";
        MailingName = "";
        Cursor cCust;
        if(LID != 0)
        {
            // Both queries return the same 17 columns in the same order, because the reads below
            // use fixed indexes.
            cCust = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address3,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        }
        else if(!LName.equals("Cash"))
            cCust = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY",new String[]{dbUtils.getCompanyId(), LName});
        else
            cCust = null;
        if (cCust != null) {
            if (cCust.getCount() > 0) {
                // Only the first matching row is used.
                cCust.moveToPosition(0);
                LAddress = cCust.getString(3);
                LAddress2 = cCust.getString(4);
                LAddress3 = cCust.getString(5);
                Mobile = cCust.getString(6);
                Phone = cCust.getString(7);
                Email = cCust.getString(8);
                CST = cCust.getString(9);
                TIN = cCust.getString(10);
                GSTIN = cCust.getString(11);
                State = cCust.getString(12);
                StateCode = cCust.getString(13);
                parent = cCust.getString(14);
                PinCode = cCust.getString(15);
                MailingName = cCust.getString(16).trim();
            }
            cCust.close();
        }
    }

    private void getNewVoucherDetails()
    {
        // Defaults apply when no RECEIPT row exists: width 4, number 1, no prefix or suffix.
        int vchW = 4;
        vchID2 = 1;
        String prefix = "";
        String suffix = "";
        Cursor cur = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});
        if(cur != null) {
            if(cur.getCount()>0) {
                // If several rows match, the last one wins.
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    if (cur.getString(0).trim().equals("RECEIPT")) {
                        prefix = cur.getString(1);
                        suffix = cur.getString(2);
                        vchID2 = cur.getInt(3);
                        vchW = cur.getInt(4);
                    }
                }
            }
            cur.close();
        }
        prefix1 = prefix;
        suffix1 = suffix;
        // Example: prefix "R", width 4, CNo 7, suffix "" gives "0007" here and "R0007" below. A
        // width of 0 or less means no zero padding.
        voucherNumer1 = String.format(vchW > 0 ? ("%0" + vchW + "d") : "%d", vchID2);
        voucherNO2 = prefix + String.format(vchW > 0 ? ("%0" + vchW + "d") : "%d", vchID2) + suffix;
    }

    private boolean hasItemsInCart(int LID,double Total)
    {
        String CYID = dbUtils.getCompanyId();

        String tblName, whereClause,extraFields,bUnit,extTaxAmt;

        // Both branches expose the same column aliases, so readers of the cursor need not know
        // which cart table was used. The extra-qty columns are filled with constants when they do
        // not apply.
        if(!dbUtils.isXQtyEntry() && permissions.MPLG != 1)
        {
            tblName = "ItemDetailsCart";
            whereClause = "ic.PartyID=? ";
            bUnit = "ifnull(ic.ServerMId,0) as ServerMId";
            extTaxAmt = "ifnull(ic.Unit,im.Unit) Unit";
            extraFields = "0 as XID," +
                    "'' as XField," +
                    "0 as XQty," +
                    "0 as XCount ";
        }
        else
        {
            tblName = "ExtraQtyFieldsCart";
            whereClause = "ic.LID=? ";
            bUnit = "0 as ServerMId";
            extTaxAmt = "ifnull(ic.BUnit,im.Unit) Unit";
            extraFields = "ifnull(ic._id,0) as XID," +
                    "ifnull(ic.XField,'') as XField," +
                    "ifnull(ic.XQty,0) as XQty," +
                    "ifnull(ic.XCount,0) as XCount ";
        }

        String Taxable;
        String excise,IGST,VAT,CESST,Sgst,Cgst,taxAmt,cessAmt,exciseAmt;
        // 0 is VAT, 1 is GST; any other value puts zero tax, cess and excise in the result.
        switch (permissions.gstTax)
        {
            case 0://"VAT":
                Taxable = "ifnull(ic.TotalAMT,0)";
                if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                    Taxable = "ifnull(ic.TotalAMT,0)" +
                            "-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + Total + ")))+0.00000000000009," + currencyNOD + ")";
                }

                excise = "0";
                if(permissions.EXCS == 1)
                    excise = "round((((("+Taxable+")*Excise/100)))+0.00000000000009," + currencyNOD + ")";

                // Tax is charged on taxable plus excise. Example: taxable 100, Excise 10% gives
                // 10, VAT 5% of 110 gives 5.50.
                VAT = "round((((("+Taxable+"+"+excise+")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                CESST = "round((((("+Taxable+"+"+excise+")*CESS/100)))+0.00000000000009," + currencyNOD + ")";

                taxAmt = VAT;
                cessAmt = CESST;
                exciseAmt = excise;
                break;
            case 1:// "GST":
                Taxable = "ifnull(ic.TotalAMT,0)";
                if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                    Taxable = "ifnull(ic.TotalAMT,0)" +
                            "-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + Total + ")))+0.00000000000009," + currencyNOD + ")";
                }


                excise = "0";
                if(permissions.EXCS == 1)
                    excise = "round((((("+Taxable+")*Excise/100)))+0.00000000000009," + currencyNOD + ")";

                IGST = "round((((("+Taxable+"+"+excise+")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                CESST = "round((((("+Taxable+"+"+excise+")*CESS/100)))+0.00000000000009," + currencyNOD + ")";

                Cgst = "round((("+Taxable+"+"+excise+")*CGST/100)+0.00000000000009," + currencyNOD + ")";
                Sgst = "round((("+Taxable+"+"+excise+")*SGST/100)+0.00000000000009," + currencyNOD + ")";
                // IGST is the default; an intra-state ledger uses CGST plus SGST instead.
                taxAmt = IGST;
                if(ledgerIntraSate)
                    taxAmt = "round(((" + Cgst + "+" + Sgst + ")))+0.00000000000009," + currencyNOD + ")";
                cessAmt = CESST;
                exciseAmt = excise;
                break;
            case 2:
                taxAmt = "0";
                cessAmt = "0";
                exciseAmt = "0";
                break;
            default:
                taxAmt = "0";
                cessAmt = "0";
                exciseAmt = "0";
                break;
        }

        String barcodeFields;
        // Barcode columns come from the cart only when both settings are on; otherwise constants
        // with the same aliases keep the column set fixed.
        if(userSettings.CD2 == 1 && dbUtils.isMultipleBarcode())
            barcodeFields = "ifnull(ic.XBarcode,'') as XBarcode," +
                    "ifnull(ic.XBarUnit,'') as XBarUnit," +
                    "ifnull(ic.XBarPrice,0) as XBarPrice," +
                    "ifnull(ic.XBarPriceType,'No') as XBarPriceType ";
        else
            barcodeFields = "'' as XBarcode," +
                    "'' as XBarUnit," +
                    "0 as XBarPrice," +
                    "'No' as XBarPriceType ";

        // Select columns shared by both queries, up to the discount amount
        String query1 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty," +
                "ifnull(ERate,0) ERate,"+extTaxAmt+",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty" +
                ",ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt";

        String query = query1 +
                ",0 AddDiscAmount,im.SalesLedger," +
                ""+taxAmt+" taxAmt," +
                "" + cessAmt + " cessAmt," +
                "ifnull(ic.PriceList,'"+priceList+"') as PriceList,"+bUnit+",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                "ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString," +
                "ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit," +
                "ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                ""+extraFields+",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +barcodeFields+" ,ifnull(Excise,0) as Excise,"+exciseAmt+" as exciseAmt,"+"ifnull(im.ItemCode,'') as ItemCode";

        query = query+" FROM "+
                tblName +" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "+whereClause+" AND ic.CompanyID=? ";

        // Rebuilds the whole query so AddDiscAmount carries each line's proportional share instead
        // of 0. The remaining columns and joins must stay in step with the query above.
        if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            query = query1 +
                    ",round((("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+Total+")))+0.00000000000009,"+currencyNOD+") " +
                    "AddDiscAmount,im.SalesLedger," + taxAmt + " taxAmt," + cessAmt + " cessAmt," +
                    "ifnull(ic.PriceList,'" + priceList + "') as PriceList," + bUnit + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty," +
                    "ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString," +
                    "ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                    "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName," +
                    "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                    "" + extraFields + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,"+ barcodeFields + ",ifnull(Excise,0) as Excise,"+exciseAmt+" as exciseAmt,"+"ifnull(im.ItemCode,'') as ItemCode";

            query = query + " FROM " + tblName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                    "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                    "AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  " + whereClause + " AND ic.CompanyID=?";
        }
        // Argument order follows the placeholders: godown in the stock join, then party/LID, then
        // company.
        cr = db.rawQuery(query, new String[]{dbUtils.getGodown(),String.valueOf(LID), CYID});
        // The cursor is kept in cr and not closed here, whatever the result, so the caller can
        // read the rows.
        return cr != null && cr.getCount() > 0;
    }

}
