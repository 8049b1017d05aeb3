package com.velletec.pos.sale.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class SalesReturnActivity extends BaseActivity implements
        View.OnClickListener,
        SalesReturnItemListRecycleAdapter.OnItemDetailsListner,
        CompoundButton.OnCheckedChangeListener,
        View.OnLongClickListener,
        AdapterView.OnItemSelectedListener {

    private ApplicationPermissions permissions;

    private int LID;
    private String LName;
    private String MailingName = "";
    private String LAddress;
    private String LAddress2;
    private String LAddress3;
    private String Mobile;
    private String Phone;
    private String Email;
    private String CST;
    private String TIN;
    private String GSTIN;
    private String State;
    private String StateCode;
    private String parent;
    private String PinCode;
    private String taxType;
    /**
     * currencyNOD is the number of decimal places passed to every round() in the tax SQL. With 2,
     * amounts round to cents.
     */
    private static int currencyNOD = 2;
    private boolean ledgerIntraSate;
    /**
     * cr holds the cart rows from the most recent hasItemsInCart or hasItemsRPInCart call. Each
     * call replaces it.
     */
    private Cursor cr;

    /**
     * Contact fields are blanked first, so a party with no matching row leaves empty strings
     * rather than the previous party's values.
     */
    private void getCustomerDetails() {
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

        Cursor CmbID = null;
        // A nonzero LID looks up PartyMaster by ID. A zero LID with a name other than "Cash" falls
        // back to NewPartyMaster matched by name. A zero LID named "Cash" runs no query and keeps
        // the blanks.
        if (LID != 0) {
            // In the fallback query, LIKE with no added wildcards matches the whole name,
            // case-insensitively for ASCII letters. A '%' or '_' inside the name still acts as a
            // wildcard.
            CmbID = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode," +
                            "MailingName" +
                            " FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",
                    new String[]{dbUtils.T(), String.valueOf(LID)});
        } else if (LID == 0 && !LName.equals("Cash")) {
            // Same column layout as the PartyMaster query, so the indices below match
            CmbID = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent," +
                            "'' as PINCode,'' as MailingName FROM NewPartyMaster " +
                            "WHERE CompanyId=? AND Party like ? ORDER BY PARTY",
                    new String[]{dbUtils.T(), LName});
        }
        if (CmbID != null) {
            // Only the first row is read, even if the name match returns several parties.
            if (CmbID.getCount() > 0) {
                CmbID.moveToPosition(0);
                // The column indices 3 to 16 follow the SELECT order that both queries share.
                // Reordering either column list shifts every field.
                LAddress = CmbID.getString(3);
                LAddress2 = CmbID.getString(4);
                LAddress3 = CmbID.getString(5);
                Mobile = CmbID.getString(6);
                Phone = CmbID.getString(7);
                Email = CmbID.getString(8);
                CST = CmbID.getString(9);
                TIN = CmbID.getString(10);
                GSTIN = CmbID.getString(11);
                State = CmbID.getString(12);
                StateCode = CmbID.getString(13);
                parent = CmbID.getString(14);
                PinCode = CmbID.getString(15);
                MailingName = CmbID.getString(16).trim();
            }
            // The cursor is closed whether or not it had rows.
            CmbID.close();
        }
    }

    // Loads the party's sales-return cart rows into cr; returns whether there are any.
    private boolean hasItemsInCart(final int id, final double discount) {
        String exs = "0";
        String rtExs = "0";
        String dExs = "0";
        String tax = "0";
        String rtTax = "0";
        String dTax = "0";
        String cess = "0";
        String tExs = "ifnull(ic.TotalAMT,0)";
        String rtExs1 = "ifnull(ic.RTTotalAMT,0)";
        String dExs1 = "ifnull(ic.DTotalAMT,0)";
        // If gstTax is neither 0 nor 1, every tax, excise and cess column stays the literal 0.
        switch (permissions.gstTax) {
            case 0:
                if (permissions.EXCS == 1) {
                    // Adding 0.00000000000009 before round() stops a binary value just under a
                    // half from rounding down. For example, 2.675 is stored as 2.67499999…, so
                    // round(2.675,2) can give 2.67; with the nudge it gives 2.68.
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                // Excise is added to the base before VAT is applied. For example, TotalAMT 100,
                // Excise 10 and VAT 5 give exs 10.00 and tax round(110*5/100) = 5.50.
                tax = "round((((("+tExs+"+" + exs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
            case 1:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                if (taxType.equals("GST") && ledgerIntraSate) {
                    // For intra-state GST, CGST and SGST are each rounded before they are added,
                    // so the sum can differ from rounding the combined rate. For example, a base
                    // of 0.10 at 2.5% each gives 0.00 + 0.00, while 5% in one step gives 0.01.
                    tax = "round(((round((("+tExs+"+" + exs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+tExs+"+" + exs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    rtTax = "round(((round((("+rtExs1+"+" + rtExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+rtExs1+"+" + rtExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    dTax = "round(((round((("+dExs1+"+" + dExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+dExs1+"+" + dExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                }
                // Cess is only ever taken on TotalAMT plus its excise, even when intra-state GST
                // applies. No RT or D cess column is produced.
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
        }
        // The godown filter sits in the join condition rather than the WHERE clause. A cart item
        // with no stock row for that godown is therefore kept, with CLQty 0. The arguments must
        // stay in the order godown, party ID, company ID to match the placeholders.
        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS," +
                        "KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                        "ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                        "ifnull(DiscType,'" + dbUtils.F0() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                        "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount," +
                        "im.SalesLedger,"+ tax + " taxAmt," +
                        "ifnull(ERPQty,0) ERPQty,ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,ifnull(ic.PriceList,'') PriceList," +
                        "ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) RTTotalAMT," +
                        "ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT," +
                        rtTax + " RTtaxAmt," + dTax + " DTaxAmt," + cess + " cessAmt," +
                        "ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit," +
                        "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty," +
                        "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty," +
                        "ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString," +
                        "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString," +
                        "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,ifnull(ic.RDUnit,im.Unit) RDUnit," +
                        "ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty," +
                        "ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(im.LocalName,'') as LocalName," +
                        "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit," +
                        "ifnull(Excise,0) as Excise," +  rtExs + " as RTexciseAmt," + dExs + " as DexciseAmt," + exs + " as RTDexciseAmt," +
                        "ifnull(im.MUNOD,0) as MUNOD," +
                        "ifnull(im.ALTUNOD,0) as ALTUNOD," +
                        "ifnull(im.ItemCode,'') as ItemCode" +
                        " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
                        " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId" +
                        " AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND ic.CompanyID=? Order by im.ItemName",
                new String[]{dbUtils.C0(), String.valueOf(id), dbUtils.T()});
        // This is true only for a non-null cursor with at least one row. cr is left open for the
        // caller to read.
        return !(cr == null || cr.getCount() <= 0);
    }

    // Like hasItemsInCart, limited to rows with RP/RD converted quantities.
    private boolean hasItemsRPInCart(final int id, final double discount) {
        String exs = "0";
        String rtExs = "0";
        String dExs = "0";
        String tax = "0";
        String rtTax = "0";
        String dTax = "0";
        String cess = "0";
        String tExs = "ifnull(ic.TotalAMT,0)";
        String rtExs1 = "ifnull(ic.RTTotalAMT,0)";
        String dExs1 = "ifnull(ic.DTotalAMT,0)";
        // These tax expressions are the same as in hasItemsInCart and must be changed in both
        // methods together.
        switch (permissions.gstTax) {
            case 0:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
            case 1:
                if (permissions.EXCS == 1) {
                    exs = "round(((("+tExs+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    rtExs = "round(((("+rtExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                    dExs = "round(((("+dExs1+"*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                tax = "round((((("+tExs+"+" + exs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                rtTax = "round((((("+rtExs1+"+" + rtExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                dTax = "round((((("+dExs1+"+" + dExs + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                if (taxType.equals("GST") && ledgerIntraSate) {
                    tax = "round(((round((("+tExs+"+" + exs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+tExs+"+" + exs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    rtTax = "round(((round((("+rtExs1+"+" + rtExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+rtExs1+"+" + rtExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                    dTax = "round(((round((("+dExs1+"+" + dExs + ")*CGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")+round(((round((("+dExs1+"+" + dExs + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                }
                cess = "round((((("+tExs+"+" + exs + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
        }
        // This query matches the hasItemsInCart query column for column. The only difference is
        // the extra RP/RD quantity condition on the last line, so readers of cr get the same
        // columns from either method.
        cr = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS," +
                        "KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                        "ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                        "ifnull(DiscType,'" + dbUtils.F0() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                        "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount," +
                        "im.SalesLedger,"+ tax + " taxAmt," +
                        "ifnull(ERPQty,0) ERPQty,ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,ifnull(ic.PriceList,'') PriceList," +
                        "ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0)  RTDiscval,ifnull(ic.RTTotalAMT,0) RTTotalAMT," +
                        "ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT," +
                        rtTax + " RTtaxAmt," + dTax + " DTaxAmt," + cess + " cessAmt," +
                        "ifnull(ic.IPLRate,0) IPLRate,ifnull(ic.IPLUnit,im.Unit) IPLUnit," +
                        "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty," +
                        "ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty," +
                        "ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString," +
                        "ifnull(ic.RPQtyString,'') RPQtyString,ifnull(ic.RDQtyString,'') RDQtyString," +
                        "ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,ifnull(ic.RDUnit,im.Unit) RDUnit," +
                        "ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,ifnull(ic.ARPConvQty,0) ARPConvQty,ifnull(ic.ARDConvQty,0) ARDConvQty," +
                        "ifnull(ic.RateUnit,im.Unit) RateUnit,ifnull(im.LocalName,'') as LocalName," +
                        "ifnull(ic.SRTUnit,im.Unit) SRTUnit,ifnull(ic.SDUnit,im.Unit) SDUnit,ifnull(ic.SRPUnit,im.Unit) SRPUnit,ifnull(ic.SRDUnit,im.Unit) SRDUnit," +
                        "ifnull(Excise,0) as Excise," +  rtExs + " as RTexciseAmt," + dExs + " as DexciseAmt," + exs + " as RTDexciseAmt," +
                        "ifnull(im.MUNOD,0) as MUNOD," +
                        "ifnull(im.ALTUNOD,0) as ALTUNOD," +
                        "ifnull(im.ItemCode,'') as ItemCode" +
                        " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
                        " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId" +
                        " AND godown=? COLLATE NOCASE WHERE  ic.PartyID=? AND ic.CompanyID=? "+
                        "AND (ifnull(ic.RPConvQty,0)>0 OR ifnull(ic.RDConvQty,0) OR ifnull(ic.ARPConvQty,0)>0 OR ifnull(ic.ARDConvQty,0)) Order by im.ItemName",
                new String[]{dbUtils.C0(), String.valueOf(id), dbUtils.T()});
        // This is true only for a non-null cursor with at least one row. cr is left open for the
        // caller to read.
        return !(cr == null || cr.getCount() <= 0);
    }
}
