package com.velletec.pos.sale.activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/*
Type :Frontend Activity
 */


public class SalesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,CompoundButton.OnCheckedChangeListener,TextView.OnEditorActionListener,
        View.OnFocusChangeListener,View.OnLongClickListener{

    //region Variables(Global,Const)
    private static int currencyNOD = 2;
    //endregion

    private String taxType;
    private String priceList;
    /**
     * Holds the cursor opened by hasItemsInCart.
     */
    private Cursor cr;

    private int LID;


    //for slab basis discamt
    private double AddDiscAmt;
    /**
     * ledgerIntraSate selects SGST+CGST(+KFC) over IGST. ledgerisTCSApplicable adds the TCS term
     * to the voucher total.
     */
    private boolean ledgerIntraSate,ledgerisTCSApplicable;
    private String ledgerPAN;
    private ApplicationPermissions permissions;

    /**
     * Returns the first matching index. A missing title also returns 0, the same as a match at
     * index 0. Elements of pages must not be null.
     */
    private int getPositionOfArrayString(String[] pages, String title) {
        int position=0;
        for(int i=0;i<pages.length;i++){
            if(pages[i].equals(title)){
                position=i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the cart's whole-unit voucher total with GST or VAT, optional cess, excise and TCS.
     * Returns 0 when the query yields no cursor.
     */
    private double getSlabCheckingVoucherAmt(){
        double VoucherAmt=0;
        String query;
        String joinType;
        if (BaseActivity.dbUtils.L3() || permissions.MPLG == 1) {
            joinType = "ExtraQtyFieldsCart";
            query = "ic.LID=?";
        } else {
            joinType = "ItemDetailsCart";
            query = "ic.PartyID=?";
        }



        // Excise is added to TotalAMT before any GST or cess percentage is applied. For example,
        // TotalAMT 100, Excise 10 and SGST 9 give excise 10.00 and SGST 9.90 on 110.
        String exciseAmt= permissions.EXCS == 1 ? "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")" : "0";

        String taxAmt="0";
        if(ledgerisTCSApplicable){
            // The TCS rate comes from dbUtils.e3 with the trimmed PAN length, so ledgerPAN must
            // not be null when TCS applies.
            double TCSRate=BaseActivity.dbUtils.e3(ledgerPAN.trim().length());
            String cessAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")";
            String SGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")";
            String CGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")";
            String IGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")";
            String KFCAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")";
            // TCS base = sum of line totals + taxes + excise − AddDiscAmt, times rate/100. For
            // example, (1000 + 180 − 0) × 0.1/100 gives 1.18. It is an aggregate added once,
            // outside the per-line sums.
            taxAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                    + currencyNOD + ")+" + SGSTAmt + "+" + CGSTAmt + "+" + cessAmt + "+" + KFCAmt + "+" + exciseAmt + ")-" + AddDiscAmt + ")*" + TCSRate + "/100)+0.00000000000009," + currencyNOD + ")";
            // Inter-state ledgers replace SGST and CGST with IGST in the TCS base. Cess, KFC and
            // excise stay.
            if (!ledgerIntraSate) {
                taxAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                        + currencyNOD + ")+" + IGSTAmt + "+" + cessAmt + "+" + KFCAmt + "+" + exciseAmt + ")-" + AddDiscAmt + ")*" + TCSRate + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        }

        // Before each round(x, currencyNOD) the expression adds 0.00000000000009, so values stored
        // just under a half still round up. For example, 2.005 is held as 2.00499999…; with the
        // nudge it becomes 2.0050000000001 and rounds to 2.01. The outer ROUND(…,0) gives a
        // whole-unit total. IFNULL turns a cart with no rows where TotalAMT>0 into 0.
        String query1 = "SELECT ROUND(IFNULL(SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) +\n" +
                "(CASE WHEN '" + taxType + "'='GST' THEN CASE WHEN "+ (ledgerIntraSate ? 1 : 0)+"=1 THEN  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) +SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) +SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) ELSE  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + "))\n END ELSE CASE WHEN '" + taxType + "'='VAT' THEN  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009,"+currencyNOD+")) ELSE 0 END END\n" +
                "+(CASE WHEN "+permissions.CESS+"=1 THEN SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) ELSE 0 END) + " + taxAmt + "\n" +
                "+ SUM(" + exciseAmt + ")" +
                "),0)+0.00000000000009,0) as Total  FROM " + joinType + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId\n" +
                " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + query + "  and ic.CompanyID=?  and ic.TotalAMT>0";

        // Bind values follow the placeholder order in the SQL: godown (in the ItemMasterStock
        // join) first, then the LID or PartyID filter, then CompanyID. LID is bound in both
        // branches. This local cr shadows the field, so the field's cursor is left untouched.
        Cursor cr=BaseActivity.db.rawQuery(query1, new String[]{dbUtils.C0(), String.valueOf(LID) ,dbUtils.T()});
        if (cr != null) {

            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                VoucherAmt = cr.getDouble(0);

            }
            cr.close();
        }
        return VoucherAmt;

    }

    /**
     * This LID parameter shadows the field of the same name. GrossAmt matters only when both
     * dbUtils.w() and dbUtils.y() hold.
     */
    private boolean hasItemsInCart(int LID,double GrossAmt){
        boolean flag=false;
        String query, joinType, fields,extraFields,schmFields;
        String extraColumns;


        // Both branches yield the same column names. Columns a cart table lacks are filled with
        // constants, so readers of the cursor work for either table.
        if (dbUtils.L3() || permissions.MPLG == 1) {
            joinType = "ExtraQtyFieldsCart";
            query = "ic.LID=? ";
            extraColumns="0 as ServerMId";
            fields = "ifnull(ic.BUnit,im.Unit) Unit";
            extraFields="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            schmFields="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        }else {
            joinType = "ItemDetailsCart";
            query = "ic.PartyID=? ";
            extraColumns="ifnull(ic.ServerMId,0) as ServerMId";
            fields = "ifnull(ic.Unit,im.Unit) Unit";
            extraFields="0 as XID,'' as XField,0 as XQty,0 as XCount ";
            schmFields="'' as XFField,0 as XFQty,0 as XFCount ";

        }

        String exciseAmt,taxAmt,IGSTAmt, CGSTAmt,cessAmt;
        //for slab base
        if (permissions.gstTax==1) {
            if (dbUtils.w() && dbUtils.y()) {
                // Here the additional discount is spread over lines in proportion to TotalAMT
                // before tax. For example, AddDiscAmt 50, GrossAmt 1000 and a 200 line give a
                // 10.00 share. A GrossAmt of 0 makes SQLite's division return NULL, so these
                // amounts come out NULL.
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                IGSTAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                // CGST and SGST are each rounded, then summed and rounded again, so the total
                // matches the two printed halves.
                CGSTAmt = "round(((round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                taxAmt = ledgerIntraSate ? CGSTAmt : IGSTAmt;
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }else{
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                IGSTAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                CGSTAmt = "round(((round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                taxAmt = ledgerIntraSate ? CGSTAmt : IGSTAmt;
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        }else if (permissions.gstTax==0) {
            if (dbUtils.w() && dbUtils.y()) {
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }else{
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        }else{
            exciseAmt = "0";
            taxAmt = "0";
            cessAmt = "0";
        }

        String query1 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," + fields
                + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty," +
                "ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + BaseActivity.dbUtils.F0() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger," + taxAmt + " taxAmt," +
                cessAmt + " cessAmt,ifnull(ic.PriceList,'" + priceList + "') as PriceList," + extraColumns +
                ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty," +
                "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty," +
                "ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +extraFields+
                ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise,"+exciseAmt+" as exciseAmt," +
                "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"+schmFields+",ifnull(im.ItemCode,'') as ItemCode FROM " + joinType + " ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty," +
                "SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty " +
                "FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                "WHERE  " + query + " AND ic.CompanyID=? ";

        //for add disc basis
        if (dbUtils.w() && dbUtils.y()){
            // The only change from the query above is that AddDiscAmount holds the proportional
            // discount share instead of 0. It is chosen by the same w()/y() test as the tax
            // expressions, so both stay consistent.
            query1 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," + fields
                    + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty," +
                    "ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + BaseActivity.dbUtils.F0() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt," +
                    "round(((("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+GrossAmt+")))+0.00000000000009," + currencyNOD + ") AddDiscAmount," +
                    "im.SalesLedger," + taxAmt + " taxAmt," +cessAmt + " cessAmt," +
                    "ifnull(ic.PriceList,'" + priceList + "') as PriceList," + extraColumns+ ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit," +
                    "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty," +
                    "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                    "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty," +
                    "ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +extraFields+
                    ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise,"+exciseAmt+" as exciseAmt," +
                    "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"+schmFields+",ifnull(im.ItemCode,'') as ItemCode FROM " + joinType + " ic " +
                    "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                    "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                    "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty," +
                    "SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty " +
                    "FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                    "WHERE  " + query + " AND ic.CompanyID=?";
        }

        // The same bind order applies: godown, LID, CompanyID. The cursor is kept in the field cr
        // and not closed here.
        cr = BaseActivity.db.rawQuery(query1, new String[]{dbUtils.C0(), String.valueOf(LID) ,dbUtils.T()});
        // True when any cart row exists. There is no TotalAMT filter here, unlike the voucher
        // total, so zero-amount lines count.
        if (cr!=null && cr.getCount() > 0) {
            flag=true;
        }
        return flag;
    }

}
