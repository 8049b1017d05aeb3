package com.velletec.pos.sale.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Sale update screen. The methods here read party details, the next receipt number and cart totals
 * from the local SQLite database.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Decimal places used by every SQL round(...) on currency amounts below.
     */
    private static int currencyNOD = 2;

    private ApplicationPermissions permissions;

    private boolean ledgerIntraSate,ledgerisTCSApplicable;

    private int LID,vchID2New;

    private String LName,LAddress,LAddress2,LAddress3,Mobile,Phone,Email,CST,TIN,GSTIN,State,taxType,
            StateCode,priceList;

    private String voucherNO2New,prefix1New = "",suffix1New = "",MailingName = "",parent,PinCode,ledgerPAN;

    private double AddDiscAmt=0;

    private Cursor cr;

    /**
     * Loads the contact and tax fields of the current party. Only the first matching row is used.
     */
    private void getCustomerDetails() {

        // Cleared first so a previous party's values never remain when the lookup finds nothing,
        // or when LID is 0 and LName is "Cash" (no query runs then).
        LAddress="";
        Mobile="";
        Phone="";
        Email="";
        CST="";
        TIN="";
        GSTIN="";
        State="";
        StateCode="";
        parent="";
        PinCode="";
        MailingName ="";

        Cursor cr3=null;
        // A non-zero LID is looked up by ID in PartyMaster. Otherwise LName is matched with LIKE
        // in NewPartyMaster, so LName must not be null, and any % or _ in it acts as a wildcard.
        if(LID!=0) {
            cr3 = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=? " +
                    " AND ID=? ORDER BY PARTY",new String[] {dbUtils.T(),String.valueOf(LID)});
        } else if(!LName.equals("Cash")) {
            // Same column layout as the PartyMaster query, so the indices below line up
            cr3 = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? " +
                    "AND Party like ? ORDER BY PARTY",new String[] {dbUtils.T(),LName});
        }

        // Column indices rely on both queries returning the same column order.
        if (cr3 != null) {
            if (cr3.getCount() > 0) {
                cr3.moveToPosition(0);
                LAddress=cr3.getString(3);
                LAddress2=cr3.getString(4);
                LAddress3=cr3.getString(5);
                Mobile=cr3.getString(6);
                Phone=cr3.getString(7);
                Email=cr3.getString(8);
                CST=cr3.getString(9);
                TIN=cr3.getString(10);
                GSTIN=cr3.getString(11);
                State=cr3.getString(12);
                StateCode=cr3.getString(13);
                parent=cr3.getString(14);
                PinCode=cr3.getString(15);
                MailingName =cr3.getString(16).trim();
            }
            cr3.close();
        }
    }

    /**
     * Builds the next RECEIPT voucher number for the current godown, company and financial year.
     */
    private void getNewVoucherDetails(){
        // Used as the number when no RECEIPT row exists.
        vchID2New=1;
        Cursor cr = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                new String[]{dbUtils.T(), dbUtils.C0(), "RECEIPT", String.valueOf(dbUtils.Q())});

        String prefix="", sufix="";
        int width=4;

        if (cr != null) {
            if (cr.getCount() > 0) {

                // If several rows match, the last one's prefix, suffix, counter and width are
                // kept.
                for (int i = 0; i < cr.getCount(); i++) {
                    cr.moveToPosition(i);
                    if(cr.getString(0).trim().equals("RECEIPT")){
                        width=cr.getInt(4);
                        prefix = cr.getString(1);
                        sufix = cr.getString(2);
                        prefix1New = cr.getString(1);
                        suffix1New = cr.getString(2);
                        vchID2New = cr.getInt(3);
                    }
                }
            }
            cr.close();
        }

        // Width 4 and counter 7 give "%04d" and "0007", so prefix "R/" gives "R/0007". A width of
        // 0 or less gives no padding.
        String format = width > 0 ? "%0" + width + "d" : "%d";
        voucherNO2New= prefix + String.format(format, vchID2New) + sufix;
    }

    /**
     * Returns 0 both when str is at index 0 and when it is not found or arr is empty. A null
     * element throws.
     */
    private int getPositionOfArrayString(String[] arr, String str){
        int ret=0;
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(str)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Whole-rupee grand total of the party's cart lines with TotalAMT > 0: base plus GST or VAT,
     * optional CESS, excise and TCS. For example, intra-state GST with one line of 1000 at SGST 9
     * and CGST 9 gives 1000 + 90 + 90 = 1180.
     */
    private double getSlabCheckingVoucherAmt(){
        double tcsAMT=0;
        String tblNAME="ItemDetailsCart",partyIDNAME="ic.PartyID";
        // The cart table and its party column depend on this flag. hasItemsInCart uses the same
        // switch, so the two must stay in step.
        if((dbUtils.L3() || permissions.MPLG==1)){
            tblNAME="ExtraQtyFieldsCart";
            partyIDNAME="ic.LID";
        }
        String exciseAMT0="0";
        if (permissions.EXCS == 1) {
            // The tiny 0.00000000000009 added before each round() lifts values like 2.675, which
            // is stored just below itself, over the half so they round up to 2.68 and not 2.67.
            // The same nudge appears throughout these queries.
            exciseAMT0 = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        }
        String tcsAMTIN="0";
        if(ledgerisTCSApplicable){
            // tcsVAL is applied as a percentage (*tcsVAL/100). ledgerPAN must be non-null when TCS
            // applies.
            double tcsVAL=dbUtils.e3(ledgerPAN.trim().length());
            // TCS base: summed amount plus taxes, KFC, CESS and excise, minus AddDiscAmt.
            // SGST+CGST is used for intra-state parties.
            tcsAMTIN="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*SGST/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CGST/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+exciseAMT0+")-"+AddDiscAmt+")*"+tcsVAL+"/100)+0.00000000000009,"+currencyNOD+")";
            // Inter-state parties use IGST in the TCS base.
            if(!ledgerIntraSate)
                tcsAMTIN="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*IGST/100)+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+exciseAMT0+")-"+AddDiscAmt+")*"+tcsVAL+"/100)+0.00000000000009,"+currencyNOD+")";
        }
        // taxType is compared as a literal. GST adds SGST+CGST+KFC (intra-state) or IGST, VAT adds
        // the IGST column, and any other value adds no tax. The result is rounded to 0 decimals.
        Cursor cr = db.rawQuery("SELECT ROUND(IFNULL(SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) +" +
                        " (CASE WHEN '" + taxType + "'='GST' THEN CASE WHEN " + (ledgerIntraSate ? 1 : 0) + "=1 THEN " +
                        "SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) + " +
                        "SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) +" +
                        "SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) ELSE" +
                        " SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) END " +
                        "ELSE CASE WHEN '" + taxType + "'='VAT' THEN SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) ELSE 0 END END +" +
                        "(CASE WHEN " + permissions.CESS + "=1 THEN SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAMT0 + ")*CESS/100)" +
                        "+0.00000000000009," + currencyNOD + ")) ELSE 0 END) + " + tcsAMTIN + "+ SUM(" + exciseAMT0 + ")),0)+0.00000000000009,0) as Total " +
                        " FROM " + tblNAME + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                        "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  " +
                        "WHERE  "+partyIDNAME+"=? " +
                        " and ic.CompanyID=?  and ic.TotalAMT>0", new String[]{dbUtils.C0(), String.valueOf(LID),dbUtils.T()});

        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                tcsAMT = cr.getDouble(0);
            }
            cr.close();
        }
        return tcsAMT;
    }

    /**
     * True when the party mSTs has any cart row. The tax, discount and unit columns built here do
     * not affect the result, only the row count does.
     */
    private boolean hasItemsInCart(int mSTs, double REFValue) {
        String tblNAME="ItemDetailsCart",partyIDNAME="ic.PartyID",ifServID="ifnull(ic.ServerMId,0) as ServerMId",
                yUNIT="ifnull(ic.Unit,im.Unit) Unit",xFDETAILS="0 as XID,'' as XField,0 as XQty,0 as XCount ",
                xFDETAILS2="'' as XFField,0 as XFQty,0 as XFCount ";
        // Extra-quantity carts have no ServerMId and keep their unit in BUnit, so constants or
        // other columns are substituted to keep the column list the same.
        if((dbUtils.L3() || permissions.MPLG==1)){
            tblNAME="ExtraQtyFieldsCart";
            partyIDNAME="ic.LID";
            ifServID="0 as ServerMId";
            yUNIT="ifnull(ic.BUnit,im.Unit) Unit";
            xFDETAILS="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xFDETAILS2="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        }
        String excAMT="0",gtAMTQRY="0",cessAMTQRY="0";

            // gstTax 0 uses the VAT column and 1 uses IGST or CGST+SGST. Any other value leaves
            // taxAmt, cessAmt and exciseAmt at 0.
            switch (permissions.gstTax) {

                case 0: {

                    if(dbUtils.w() && dbUtils.y()){
                        if(permissions.EXCS == 1) {
                            // When this flag pair is on, AddDiscAmt is spread over lines in
                            // proportion to TotalAMT/REFValue before tax. AddDiscAmt 50, REFValue
                            // 1000 and a 400 line give a 20 share and a taxable 380. A REFValue of
                            // 0 makes SQLite's division return NULL, so these amounts become NULL.
                            excAMT="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                        }
                        gtAMTQRY="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                + ")+"+excAMT+")*VAT/100)))+0.00000000000009," + currencyNOD +")";
                        cessAMTQRY="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                + ")+"+excAMT+")*CESS/100)))+0.00000000000009," + currencyNOD +")";
                    }else{
                        if(permissions.EXCS == 1) {
                            excAMT="round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                        }
                        gtAMTQRY="round(((((ifnull(ic.TotalAMT,0)+"+excAMT+")*VAT/100)))+0.00000000000009," + currencyNOD +")";
                        cessAMTQRY="round(((((ifnull(ic.TotalAMT,0)+"+excAMT+")*CESS/100)))+0.00000000000009," + currencyNOD +")";
                    }
                    break;
                }
                case 1: {
                    if(dbUtils.w() && dbUtils.y()){
                        if(permissions.EXCS == 1) {
                            excAMT="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                        }
                        gtAMTQRY="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                + ")+"+excAMT+")*IGST/100)))+0.00000000000009," + currencyNOD +")";
                        // Intra-state parties get CGST and SGST rounded separately, then summed.
                        if(ledgerIntraSate) {
                            gtAMTQRY = "round(((round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                    + ")+" + excAMT + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                    + ")+" + excAMT + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                        }
                        cessAMTQRY="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                + ")+"+excAMT+")*CESS/100)))+0.00000000000009," + currencyNOD +")";
                    }else{
                        if(permissions.EXCS == 1) {
                            excAMT="round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                        }
                        gtAMTQRY="round(((((ifnull(ic.TotalAMT,0)+"+excAMT+")*IGST/100)))+0.00000000000009," + currencyNOD +")";
                        if(ledgerIntraSate)
                            gtAMTQRY="round(((round(((ifnull(ic.TotalAMT,0)+"+excAMT+")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+"+excAMT+")*" +
                                    "SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD +")";
                        cessAMTQRY="round(((((ifnull(ic.TotalAMT,0)+"+excAMT+")*CESS/100)))+0.00000000000009," + currencyNOD +")";
                    }
                    break;
                }
            }

        String str="SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"+yUNIT+",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0)" +
                " CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'"+dbUtils.F0()+"') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) " +
                "TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount," +
                "im.SalesLedger,"+gtAMTQRY+" taxAmt,"+cessAMTQRY+" cessAmt,ifnull(ic.PriceList,'" + priceList + "') as PriceList," +ifServID+",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit" +
                ",ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') " +
                "as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit" +
                ",ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"+xFDETAILS+"" +
                ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," +
                excAMT+" as exciseAmt,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"+xFDETAILS2+",ifnull(im.ItemCode,'') as ItemCode" +
                " FROM "+tblNAME+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc " +
                "on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "+partyIDNAME+"=?  AND ic.CompanyID=?";

        // Same columns as above, except AddDiscAmount holds each line's share of AddDiscAmt
        // instead of 0.
        if (dbUtils.w() && dbUtils.y()) {

            str = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"
                    + yUNIT + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                    "ifnull(DiscType,'"+dbUtils.F0()+"') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,round(((("
                    + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD + ") AddDiscAmount,im.SalesLedger,"+gtAMTQRY+" taxAmt,"+cessAMTQRY+" " +
                    "cessAmt,ifnull(ic.PriceList,'" + priceList + "') as PriceList," +ifServID+",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit," +
                    "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString," +
                    "ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit" +
                    ",ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"+xFDETAILS+"" +
                    ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," +
                    "" +excAMT+" as exciseAmt,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"+xFDETAILS2+",ifnull(im.ItemCode,'') as ItemCode FROM "+tblNAME+" ic " +
                    "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  " +
                    "and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                    "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc " +
                    "on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                    "WHERE  "+partyIDNAME+"=?  AND ic.CompanyID=?";
        }

        // Parameters bind in placeholder order: godown (join), party, company.
        cr = db.rawQuery(str, new String[]{dbUtils.C0(), String.valueOf(mSTs), dbUtils.T()});
        boolean cartHAVEDATA = false;

        if (cr != null) {
            if (cr.getCount() > 0) {
                cartHAVEDATA = true;
            }
        }

        return cartHAVEDATA;
    }
}
