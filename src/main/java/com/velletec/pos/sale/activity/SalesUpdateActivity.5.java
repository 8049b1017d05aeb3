package com.velletec.pos.sale.activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Screen for editing a saved sale; saveSaleEntry writes the changes back.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
        CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener, View.OnLongClickListener {

    private boolean ledgerIntraSate;
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;
    private EditText etLPONO;
    /**
     * Static, so the field is shared by every instance of this activity.
     */
    private static EditText etLPONODate;
    private EditText etNarration, etCustomerName, etCashTendered;

    private Switch swColectionMode;

    private Cursor cTotal, cr;
    private View btnSave;

    private Calendar cal;

    private int salesrecId = 0;
    private boolean ledgerisRegular;
    private String priceList;
    private int ID;
    private double voucherTotalAmt, voucherTotalTaxAmt;
    private EditText etAddDisc;

    private static LedgerConsigneeAddressData consigneeData;

    /**
     * Static, so a date set on one screen survives into the next until it is replaced in
     * saveSaleEntry.
     */
    private static String VoucherDate = "";
    private String vdate;
    private String selectedTimeStamp;
    private String selectedsalesMode;

    private String selectedAddDiscMode;
    private String parent;

    private String selectedVchType;
    private int vchID1, vchID2, vchID2New;
    private String voucherNO1, voucherNO2, voucherNO2New;
    private String Email;
    private String GSTIN;

    private String State;
    private double receiveAmt;
    private ReceiptDetails receipt = null;
    /**
     * Decimal places passed to every SQL ROUND for amounts.
     */
    private static int currencyNOD = 2;

    private LinkedHashMap<String, Double> ledger = null;
    private String MailingName="";


    private int LID;
    private String LName;
    private String LAddress;
    private String LAddress2;
    private String LAddress3;
    private String PinCode;
    private String PMode;
    private String BankName;
    private String CardNo;
    private String BReference;
    private String UReference;
    private String prefix1New = "";
    private String suffix1New = "";
    private double cashAmount;
    private double cardAmount;
    private double upiAmount;

    /**
     * Rewrites an existing sale (_id = ID) from the cart. It updates the master row and swaps old
     * detail lines and their stock effect for the cart's. It then rebuilds scheme, ledger, tax,
     * consignee and payment-mode rows, party outstanding and the linked receipt. Save stays
     * disabled from here on; it is re-enabled only when the cart is empty.
     */
    private void saveSaleEntry() {
        updateReceiveAmt();
        btnSave.setEnabled(false);

        Cursor c = null;
        double totalAmt = 0.0;

        String tableCart = "ItemDetailsCart";
        String cartFilterColumn = "ic.PartyID=?";
        // When dbUtils.L3() is true or MPLG is 1, the cart comes from ExtraQtyFieldsCart filtered
        // by LID instead of ItemDetailsCart by PartyID.
        if (dbUtils.L3() || permissions.MPLG == 1) {
            tableCart = "ExtraQtyFieldsCart";
            cartFilterColumn = "ic.LID=?";
        }

        // The godown value is bound first because its placeholder sits in the JOIN, ahead of the
        // WHERE placeholders. An empty cart returns one row with a NULL sum, read as 0.
        c = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + tableCart + " ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism " +
                "on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + cartFilterColumn + "  and ic.CompanyID=?", new String[]{dbUtils.C0(), String.valueOf(LID), dbUtils.T()});
        cTotal = c;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                totalAmt = c.getDouble(0);
            }
            c.close();
        }

        // Nothing is written unless the cart has items.
        if (hasItemsInCart(LID, totalAmt)) {
            ContentValues values = new ContentValues();
            String dateu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // A blank date falls back to vdate. VoucherDate is static, so a date left from an
            // earlier screen is also replaced by the check below unless date change is allowed.
            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = vdate;
            }
            // An entered voucher date is kept only when changing the voucher date is allowed
            if (!dbUtils.l() || userMenuSettings.CVD != 1 || !dbUtils.N0().equals("Yes")) {
                VoucherDate = vdate;
            }
            ContentValues detailValues = new ContentValues();
            ContentValues ledgerValues = new ContentValues();
            getCustomerDetails();
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("VoucherDate", VoucherDate);
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList", priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("CompanyId", dbUtils.T());
            // cr is the cart cursor read by fixed column index below, so its query's column order
            // must not change.
            values.put("ItemCount", cr.getCount());
            // "Yes" is a cash sale; any other value is stored as Credit.
            values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
            values.put("EnteredName", etCustomerName.getText().toString().trim());
            values.put("addDiscType", selectedAddDiscMode);
            // An empty field or a lone "." is stored as an empty string rather than a number.
            values.put("addDiscEntered", (etAddDisc.getText().toString().trim().length() > 0
                    && !etAddDisc.getText().toString().trim().equals(".")
                    && !etAddDisc.getText().toString().trim().equals("")) ? etAddDisc.getText().toString().trim() : "");
            values.put("partyParent", parent);
            values.put("VchType", selectedVchType);
            values.put("InvNo", vchID1);
            values.put("ReceiptNo", "");
            values.put("RecId", 0);
            values.put("UpdatedTime", dateu);

            if (selectedsalesMode.equals("Yes")) {
                // When dbUtils.a2() is true, RMode is "POS", and per-mode amounts go to
                // SalesPaymentModeDetails further down. Otherwise one mode is stored here: PMode
                // only while the switch is on, else Cash.
                if (!dbUtils.a2()) {
                    values.put("RMode", swColectionMode.isChecked() ? PMode : "Cash");
                    values.put("CardNo", CardNo);
                    values.put("BankName", BankName);
                    // The reference matches the mode: the UPI reference for UPI, the bank
                    // reference otherwise.
                    values.put("PayReference", PMode.trim().equals("UPI") ? UReference : BReference);
                } else {
                    values.put("RMode", "POS");
                    values.put("CardNo", "");
                    values.put("BankName", "");
                    values.put("PayReference", "");
                }
            } else {
                values.put("RMode", "");
                values.put("CardNo", "");
                values.put("BankName", "");
                values.put("PayReference", "");
            }
            // Empty, "0" and "." store 0; other text is parsed as a number.
            if (userMenuSettings.CSL == 1)
                values.put("CashTendered", (etCashTendered.getText().toString().trim().length() > 0
                        && !etCashTendered.getText().toString().trim().equals("0")
                        && !etCashTendered.getText().toString().trim().equals(".")) ?
                        Double.parseDouble(etCashTendered.getText().toString().trim()) : 0d);
            else values.put("CashTendered", 0);
            if (dbUtils.h())
                values.put("SAQREncryptedData", Utils.getSAQrCodeString(dbUtils, VoucherDate, voucherTotalAmt, voucherTotalTaxAmt));
            else
                values.put("SAQREncryptedData", "");

            if (dbUtils.a1()) {
                values.put("LPONO", etLPONO.getText().toString().trim());
                values.put("LPODATE", etLPONODate.getText().toString().trim());
            } else {
                values.put("LPONO", "");
                values.put("LPODATE", "");
            }
            values.put("TimeStampValue", selectedTimeStamp);

            // The e-invoice fields are reset to blank on every update; only INDEIDetails depends
            // on the permission and the party.
            if (permissions.IEI == 1 && ledgerisRegular) {
                values.put("INDEIDetails", "Yes");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", dateu);
                values.put("INDEIIRNNumber", "");
            } else {
                values.put("INDEIDetails", "No");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", dateu);
                values.put("INDEIIRNNumber", "");
            }
            // Uses the same test as the consignee insert below, so the flag always matches whether
            // a consignee row exists.
            if (permissions.CA == 1 && (consigneeData != null && !consigneeData.ConsigneeName.isEmpty()))
                values.put("HasConsigneeDetails", "Yes");
            else values.put("HasConsigneeDetails", "No");
            values.put("PINCode", PinCode);
            values.put("MailingName", MailingName);
            db.update("SalesMaster", values, "_id=? AND companyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            // Reverse the stock taken by the previously saved details
            c = db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty,SConvQty,SAConvQty,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD " +
                    "FROM SalesDetails sd LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId  WHERE MID=?", new String[]{String.valueOf(ID)});
            if (c != null) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    // Undoes the stock effect of each previously saved line before those lines are
                    // deleted below. The base-unit quantity is ConvQty+FConvQty+SConvQty and the
                    // alternate-unit one is AConvQty+AFConvQty+SAConvQty. Both are rounded to the
                    // item's MUNOD/ALTUNOD places, or 0 places when the item is missing. Example:
                    // 2 + 1 + 0.5 lowers SQty by 3.5 and raises CLQty by 3.5.
                    db.execSQL("UPDATE ItemMasterStock SET SQty=ROUND(SQty-(" + (c.getDouble(1) + c.getDouble(2) + c.getDouble(5)) + ")," + c.getInt(7) + "),CLQty=ROUND(CLQty+" + (c.getDouble(1) + c.getDouble(2) + c.getDouble(5)) + "," + c.getInt(7) + ")," +
                                    "ASQty=ROUND(ASQty-(" + (c.getDouble(3) + c.getDouble(4) + c.getDouble(6)) + ")," + c.getInt(8) + "),ACLQty=ROUND(ACLQty+" + (c.getDouble(3) + c.getDouble(4) + c.getDouble(6)) + "," + c.getInt(8) + ") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                            new String[]{c.getString(0), dbUtils.T(),dbUtils.C0()});
                }
                c.close();
            }
            // Must stay after the reversal loop above, which reads these rows to know how much
            // stock to give back.
            db.delete("SalesDetails", "MID=?", new String[]{String.valueOf(ID)});

            for (int i = 0; i < cr.getCount(); i++) {
                cr.moveToPosition(i);
                detailValues.clear();
                detailValues.put("MID", ID);
                detailValues.put("VchId", vchID1);
                detailValues.put("ItemID", cr.getInt(1));
                detailValues.put("ItemName", cr.getString(2));
                detailValues.put("Qty", cr.getDouble(14));
                detailValues.put("Unit", cr.getString(12));
                detailValues.put("Rate", cr.getDouble(13));
                detailValues.put("Vat", cr.getDouble(5));
                detailValues.put("VatAmt", cr.getDouble(25));
                detailValues.put("total", cr.getDouble(19));
                detailValues.put("disc", cr.getDouble(18));
                detailValues.put("discval", cr.getDouble(22));
                detailValues.put("Ledger", cr.getDouble(24));
                detailValues.put("CompanyId", dbUtils.T());
                detailValues.put("IGST", cr.getDouble(5));
                detailValues.put("CGST", cr.getDouble(7));
                detailValues.put("SGST", cr.getDouble(6));
                detailValues.put("CESS", cr.getDouble(8));
                // A placeholder HSN containing "Not Found" is stored as empty.
                detailValues.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : cr.getString(4).trim());
                detailValues.put("enteredRate", cr.getDouble(11));
                detailValues.put("KFC", cr.getDouble(9));
                detailValues.put("EnteredDisc", cr.getDouble(16));
                detailValues.put("adddiscVal", cr.getDouble(23));
                detailValues.put("eneteredQty", cr.getDouble(10));
                // Free quantities include the scheme quantities in columns 40 to 43, so a line
                // with 1 entered free and 2 scheme free stores 3.
                detailValues.put("enteredFQty", cr.getDouble(20) + cr.getDouble(40));
                detailValues.put("fQty", cr.getDouble(21) + cr.getDouble(41));
                detailValues.put("CESSAmt", cr.getDouble(26));
                detailValues.put("DiscType", cr.getString(17));
                detailValues.put("PriceList", cr.getString(27));
                detailValues.put("RefServerMId", cr.getInt(28));
                detailValues.put("IPLRate", cr.getDouble(29));
                detailValues.put("IPLUnit", cr.getString(30));
                detailValues.put("ConvQty", cr.getDouble(31));
                detailValues.put("FConvQty", cr.getDouble(32) + cr.getDouble(42));
                detailValues.put("QtyString", cr.getString(33));
                detailValues.put("FQtyString", cr.getString(34));
                detailValues.put("FUnit", cr.getString(35));
                detailValues.put("AConvQty", cr.getDouble(36));
                detailValues.put("AFConvQty", cr.getDouble(37) + cr.getDouble(43));
                detailValues.put("RateUnit", cr.getString(38));
                detailValues.put("LItemName", cr.getString(39));
                detailValues.put("SEQty", cr.getDouble(40));
                detailValues.put("SQty", cr.getDouble(41));
                detailValues.put("SConvQty", cr.getDouble(42));
                detailValues.put("SAConvQty", cr.getDouble(43));
                detailValues.put("XID", cr.getInt(44));
                detailValues.put("XField", cr.getString(45));
                detailValues.put("XQty", cr.getDouble(46));
                detailValues.put("XCount", cr.getDouble(47));
                detailValues.put("SBUnit", cr.getString(48));
                detailValues.put("SFUnit", cr.getString(49));
                detailValues.put("TConvQty", cr.getDouble(50));
                detailValues.put("TFConvQty", cr.getDouble(51));
                detailValues.put("XBarcode", "");
                detailValues.put("XBarUnit", "");
                detailValues.put("XBarPrice", 0);
                detailValues.put("XBarPriceType", "");
                detailValues.put("Excise", cr.getDouble(52));
                detailValues.put("ExciseAmt", cr.getDouble(53));
                detailValues.put("XFField", cr.getString(56));
                detailValues.put("XFQty", cr.getDouble(57));
                detailValues.put("XFCount", cr.getDouble(58));
                detailValues.put("ItemCode", cr.getString(59).trim());
                db.insert("SalesDetails", null, detailValues);
                // Applies the new line to stock, the mirror of the reversal above. Base quantity
                // is columns 31+32+42 and alternate is 36+37+43, rounded to the places in columns
                // 54 and 55. Example: ConvQty 4, FConvQty 1, SConvQty 0 raise SQty by 5 and lower
                // CLQty by 5.
                db.execSQL("UPDATE ItemMasterStock SET SQty=ROUND(SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + "," + cr.getInt(54) + "),CLQty=ROUND(CLQty-(" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ")," + cr.getInt(54) + ")," +
                                "ASQty=ROUND(ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + "," + cr.getInt(55) + "),ACLQty=ROUND(ACLQty-(" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ")," + cr.getInt(55) + ") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cr.getString(1), dbUtils.T(),dbUtils.C0()});
            }
            // SalesXFSingleDetails is rebuilt only when dbUtils.G3() is true, one row per item.
            if (dbUtils.G3()) {
                db.delete("SalesXFSingleDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
                // The INSERT has no column list, so the SELECT must list columns in the table's
                // order. Summed columns add up all lines of an item. Non-summed columns such as
                // Rate and disc take their value from one of the grouped rows, as SQLite does for
                // bare columns. XID, XField, QtyString, FQtyString and XFField are blanked because
                // they differ per line.
                db.execSQL(
                        "Insert into SalesXFSingleDetails " +
                                "Select MID,VchId,ItemID,ItemName," +
                                "SUM(Qty) as Qty,Unit,Rate,Vat,Sum(VatAmt) as VatAmt," +
                                "SUM(total) as total,disc," +
                                "SUM(discval) as discval,Ledger,companyId," +
                                "IGST,CGST,SGST,CESS,HSN,enteredRate," +
                                "KFC,EnteredDisc,adddiscVal,SUM(eneteredQty) as eneteredQty," +
                                "SUM(enteredFQty) as enteredFQty,SUM(fQty) as fQty," +
                                "SUM(CESSAmt) as CESSAmt,DiscType,PriceList,0 as RefServerMId," +
                                "IPLRate,IPLUnit,SUM(ConvQty) as ConvQty," +
                                "SUM(FConvQty) as FConvQty,'' as QtyString," +
                                "'' as FQtyString,FUnit,SUM(AConvQty) as AConvQty," +
                                "SUM(AFConvQty) as AFConvQty,RateUnit,LItemName," +
                                "SUM(SEQty) as SEQty,SUM(SQty) as SQty,SUM(SConvQty) as SConvQty," +
                                "SUM(SAConvQty) as SAConvQty,0 as XID,'' as XField," +
                                "SUM(XQty) as  XQty,SUM(XCount) as XCount," +
                                "SBUnit,SFUnit,SUM(TConvQty) as TConvQty," +
                                "SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice," +
                                "XBarPriceType,Excise,SUM(ExciseAmt) as ExciseAmt,'' as XFField," +
                                "SUM(XFQty) as  XFQty,SUM(XFCount) as XFCount," +
                                "ifnull(ItemCode,'') as ItemCode FROM SalesDetails " +
                                "WHERE MID=? and CompanyId=? GROUP BY MID,CompanyId,ItemId"
                        , new String[]{String.valueOf(ID), dbUtils.T()});
            }

            // Old scheme rows are always removed; new ones come from the cart only when
            // dbUtils.A0() is true.
            db.delete("SalesSchemeDetails", "MID=?", new String[]{String.valueOf(ID)});
            if (dbUtils.A0()) {
                c = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty" +
                        " FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.T()});
                if (c != null) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        detailValues.clear();
                        detailValues.put("MID", ID);
                        detailValues.put("VchId", vchID1);
                        detailValues.put("CompanyId", c.getInt(0));
                        detailValues.put("SchemeFor", c.getInt(1));
                        detailValues.put("ItemId", c.getInt(2));
                        detailValues.put("DiscType", c.getString(3).trim());
                        detailValues.put("EDisc", c.getDouble(4));
                        detailValues.put("DiscAmt", c.getDouble(5));
                        detailValues.put("EQty", c.getDouble(6));
                        detailValues.put("Qty", c.getDouble(7));
                        detailValues.put("Unit", c.getString(8).trim());
                        detailValues.put("ConvQty", c.getDouble(9));
                        detailValues.put("AConvQty", c.getDouble(10));
                        db.insert("SalesSchemeDetails", null, detailValues);
                    }
                    c.close();
                }
            }
            db.delete("SalesLedgerDetails", "MID=?", new String[]{String.valueOf(ID)});
            // ledger must have been filled before saving; a null map fails here.
            for (String key : ledger.keySet()) {
                ledgerValues.clear();
                ledgerValues.put("MID", ID);
                ledgerValues.put("CompanyId", dbUtils.T());
                ledgerValues.put("VchId", vchID1);
                ledgerValues.put("Ledger", key);
                ledgerValues.put("Amount", ledger.get(key));
                db.insert("SalesLedgerDetails", null, ledgerValues);
            }
            db.delete("SalesLedgerDetails2", "MID=?", new String[]{String.valueOf(ID)});
            // Tax totals grouped by rate
            c = MRApplication.db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009," + currencyNOD + ")) tot,CGST,SGST,round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") cgstTot," +
                    "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") sgstTot,round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") igstTot,IGST from SalesDetails  where MID=" + ID + " and CompanyId=" + dbUtils.T() + " and total>0  group by CGST,SGST,IGST", null);
            if (c != null) {
                // When no line has a positive total, no SalesLedgerDetails2 row is written at all,
                // including Discount, CESS, TCS and Round Off.
                if (c.getCount() > 0) {
                    // With dbUtils.w() true, Discount is written once. When y() is also true it is
                    // written here, ahead of the tax rows. Otherwise it is written in the loop
                    // below, after them.
                    if (dbUtils.w() && dbUtils.y()) {
                        ledgerValues.clear();
                        ledgerValues.put("MID", ID);
                        ledgerValues.put("CompanyId", dbUtils.T());
                        ledgerValues.put("VchId", vchID1);
                        ledgerValues.put("Ledger", "Discount");
                        ledgerValues.put("Amount", ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2", null, ledgerValues);
                    }
                    // gstTax 1 writes one IGST row per rate for an inter-state party, or a CGST
                    // and an SGST row per rate for an intra-state one. gstTax 0 writes VAT rows.
                    // Any other value writes no tax rows.
                    if (permissions.gstTax == 1) {
                        if (!ledgerIntraSate) {
                            for (int i = 0; i < c.getCount(); i++) {
                                c.moveToPosition(i);
                                String tax = "IGST@" + MRApplication.decimal.format(c.getDouble(6));
                                ledgerValues.clear();
                                ledgerValues.put("MID", ID);
                                ledgerValues.put("CompanyId", dbUtils.T());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", tax);
                                ledgerValues.put("Amount", c.getDouble(5));
                                db.insert("SalesLedgerDetails2", null, ledgerValues);
                            }
                        } else {
                            for (int i = 0; i < c.getCount(); i++) {
                                c.moveToPosition(i);
                                String tax = "CGST@" + MRApplication.decimal.format(c.getDouble(1));
                                ledgerValues.clear();
                                ledgerValues.put("MID", ID);
                                ledgerValues.put("CompanyId", dbUtils.T());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", tax);
                                ledgerValues.put("Amount", c.getDouble(3));
                                db.insert("SalesLedgerDetails2", null, ledgerValues);
                                tax = "SGST@" + MRApplication.decimal.format(c.getDouble(2));
                                ledgerValues.clear();
                                ledgerValues.put("MID", ID);
                                ledgerValues.put("CompanyId", dbUtils.T());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", tax);
                                ledgerValues.put("Amount", c.getDouble(4));
                                db.insert("SalesLedgerDetails2", null, ledgerValues);
                            }
                        }
                    } else if (permissions.gstTax == 0) {
                        for (int i = 0; i < c.getCount(); i++) {
                            c.moveToPosition(i);
                            // Reads the IGST columns because each detail line stores the same cart
                            // value (column 5) in both Vat and IGST.
                            String tax = "VAT@" + MRApplication.decimal.format(c.getDouble(6));
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.T());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", tax);
                            ledgerValues.put("Amount", c.getDouble(5));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        }
                    }
                    for (String key : ledger.keySet()) {
                        // Only these keys are copied, in the map's insertion order. Other ledger
                        // entries stay in SalesLedgerDetails only.
                        if (key.equals("CESS") || key.equals("TCS") || key.equals("Round Off")) {
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.T());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", key);
                            ledgerValues.put("Amount", ledger.get(key));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        } else if (key.equals("Discount") && dbUtils.w() && !dbUtils.y()) {
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.T());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", key);
                            ledgerValues.put("Amount", ledger.get(key));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        }
                    }
                }
                c.close();
            }
            // Last use of the cart cursor; nothing below reads it.
            cr.close();

            db.delete("SalesConsigneeAddressDetails", "MID=?", new String[]{String.valueOf(ID)});
            // Old consignee rows are always removed. Name and address fields must be non-null, as
            // they are trimmed.
            if (permissions.CA == 1 && consigneeData != null && !consigneeData.ConsigneeName.isEmpty()) {
                ContentValues conValues = new ContentValues();
                conValues.put("MID", ID);
                conValues.put("VchId", vchID1);
                conValues.put("CompanyId", dbUtils.T());
                conValues.put("ConsigneeName", consigneeData.ConsigneeName.trim());
                conValues.put("Address1", consigneeData.Address1.trim());
                conValues.put("Address2", consigneeData.Address2.trim());
                conValues.put("Address3", consigneeData.Address3.trim());
                conValues.put("City", consigneeData.City);
                conValues.put("Country", consigneeData.Country);
                conValues.put("State", consigneeData.State);
                conValues.put("PinCode", consigneeData.PinCode);
                conValues.put("Email", consigneeData.Email);
                conValues.put("ContactNo", consigneeData.ContactNo);
                conValues.put("GSTIN", consigneeData.GSTIN);
                db.insert("SalesConsigneeAddressDetails", null, conValues);
            }

            db.delete("SalesPaymentModeDetails", "CompanyId=? and MID=?", new String[]{dbUtils.T(), String.valueOf(ID)});
            // Split payment rows are written only for a cash sale with dbUtils.a2() true and a
            // total not below zero. Each mode with a positive amount gets one row.
            if (voucherTotalAmt >= 0.0)
                if (selectedsalesMode.equals("Yes") && dbUtils.a2()) {
                    if (cashAmount > 0 || upiAmount > 0 || cardAmount > 0) {
                        ContentValues pmValues = new ContentValues();
                        if (cashAmount > 0) {
                            pmValues.clear();
                            pmValues.put("MID", ID);
                            pmValues.put("VchId", vchID1);
                            pmValues.put("CompanyId", dbUtils.T());
                            pmValues.put("PaymentMode", "Cash");
                            pmValues.put("Amount", cashAmount);
                            pmValues.put("BankName", "");
                            pmValues.put("CardNo", "");
                            pmValues.put("Reference", "");
                            db.insert("SalesPaymentModeDetails", null, pmValues);
                        }
                        if (cardAmount > 0) {
                            pmValues.clear();
                            pmValues.put("MID", ID);
                            pmValues.put("VchId", vchID1);
                            pmValues.put("CompanyId", dbUtils.T());
                            pmValues.put("PaymentMode", "Card");
                            pmValues.put("Amount", cardAmount);
                            pmValues.put("BankName", BankName.trim());
                            pmValues.put("CardNo", CardNo.trim());
                            pmValues.put("Reference", BReference.trim());
                            db.insert("SalesPaymentModeDetails", null, pmValues);
                        }
                        if (upiAmount > 0) {
                            pmValues.clear();
                            pmValues.put("MID", ID);
                            pmValues.put("VchId", vchID1);
                            pmValues.put("CompanyId", dbUtils.T());
                            pmValues.put("PaymentMode", "UPI");
                            pmValues.put("Amount", upiAmount);
                            pmValues.put("BankName", "");
                            pmValues.put("CardNo", "");
                            pmValues.put("Reference", UReference.trim());
                            db.insert("SalesPaymentModeDetails", null, pmValues);
                        }
                    }
                }

            values.clear();
            values.put("CompanyId", dbUtils.T());
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("VchDate", VoucherDate);
            values.put("VchID", vchID1);
            values.put("vchNo", voucherNO1);
            values.put("VoucherType", "SALES");
            // A cash sale leaves nothing outstanding; a credit sale of 1500 is stored as -1500.
            if (selectedsalesMode.equals("Yes"))
                values.put("AMOUNT", 0);
            else
                values.put("AMOUNT", voucherTotalAmt * -1);
            values.put("AppID", ID);
            values.put("Status", 0);
            values.put("UserId", dbUtils.v3());
            // Only updates the sale's existing outstanding row; none is inserted if it is missing.
            db.update("BillWiseOutstanding", values, "APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(ID), dbUtils.T(), "SALES"});
            if (dbUtils.O1()) {
                // Only an exact "No" gets bill-wise rows, while SalesMode above treats anything
                // other than "Yes" as Credit. The old balance is backed out of FIN before the new
                // negative balance is added. Example: old BillBalance -1200 and new total 1500
                // give FIN +1200 then -1500, a net change of -300.
                if (selectedsalesMode.equals("No") && voucherTotalAmt > 0) {
                    c = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
                    if (c != null) {
                        if (c.getCount() > 0) {
                            // Only the first BillWiseDetails row of this sale is reversed before
                            // all of them are deleted.
                            c.moveToPosition(0);
                            db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});
                        }
                        c.close();
                    }
                    db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

                    ContentValues billWiseValues = new ContentValues();
                    billWiseValues.put("CompanyId", dbUtils.T());
                    billWiseValues.put("MID", ID);
                    billWiseValues.put("PartyId", LID);
                    billWiseValues.put("BDate", VoucherDate);
                    billWiseValues.put("BName", voucherNO1);
                    billWiseValues.put("BillBalance", voucherTotalAmt * -1);
                    billWiseValues.put("RefIdIn", ID);
                    billWiseValues.put("RefInVoucher", "SALES");
                    billWiseValues.put("Status", 0);
                    billWiseValues.put("VchDate", VoucherDate);
                    billWiseValues.put("ServerODID", 0);
                    billWiseValues.put("BillAmt", voucherTotalAmt * -1);
                    db.insert("BillWiseDetails", null, billWiseValues);
                    db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + voucherTotalAmt * -1 + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                            new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});
                }
            }
            // A failure in the receipt steps shows only a toast. Everything written above is kept,
            // and "Sales Updated" still shows before the screen closes.
            try {
                // receiveAmt is refreshed by updateReceiveAmt at the start. receipt must be set
                // whenever it is positive; a null receipt lands in the catch below.
                if (receiveAmt > 0) {
                    ContentValues receiptValues = new ContentValues();
                    receiptValues.put("VchId", receipt.invoiceNo);
                    receiptValues.put("VoucherNo", receipt.voucherNo);
                    receiptValues.put("VoucherDate", VoucherDate);
                    receiptValues.put("PartyID", LID);
                    receiptValues.put("Party", LName);
                    receiptValues.put("Address", LAddress);
                    receiptValues.put("Address2", LAddress2);
                    receiptValues.put("Address3", LAddress3);
                    receiptValues.put("RMode", receipt.receieptMode);
                    receiptValues.put("Account", receipt.account);
                    receiptValues.put("chqdate", receipt.chequeDate);
                    receiptValues.put("chqno", receipt.chequeNo);
                    receiptValues.put("Bankname", receipt.bankName);
                    receiptValues.put("Brname", receipt.branchName);
                    receiptValues.put("VoucherAmount", receipt.amount);
                    receiptValues.put("Status", 0);
                    receiptValues.put("Narration", "");
                    receiptValues.put("lattitude", 0);
                    receiptValues.put("longitude", 0);
                    receiptValues.put("accuracy", 0);
                    receiptValues.put("UserID", dbUtils.v3());
                    receiptValues.put("CompanyId", dbUtils.T());
                    receiptValues.put("GSTIN", GSTIN);
                    receiptValues.put("State", State);
                    receiptValues.put("partyParent", parent);
                    receiptValues.put("salesID", ID);
                    receiptValues.put("EntryVchMId", ID);
                    receiptValues.put("AdvanceAmt", 0);
                    receiptValues.put("Discount", 0);
                    receiptValues.put("ReceivedAmt", receipt.amount);
                    receiptValues.put("DiscountType", receipt.discType);
                    receiptValues.put("EDiscount", 0);
                    receiptValues.put("PINCode", PinCode);
                    receiptValues.put("MailingName", MailingName);
                    // The receipt amount above the sale total is recorded as advance. Example:
                    // total 800 and received 1000 give AdvanceAmt 200; otherwise it stays 0.
                    if(dbUtils.m2())
                    {
                        if(voucherTotalAmt<receipt.amount)
                        {
                            receiptValues.put("AdvanceAmt", (receipt.amount-voucherTotalAmt));
                        }
                    }

                    // A positive salesrecId means the sale already has a receipt, which is updated
                    // in place. Otherwise a new receipt is created and linked.
                    if (salesrecId > 0) {
                        receiptValues.put("UpdatedTime", dateu);

                        db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.T()});
                        db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + salesrecId + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(ID), dbUtils.T()});
                        // Old receipt bill lines are removed and re-added only when BWR is 1.
                        db.delete("ReceiptDetails", "MID=?", new String[]{String.valueOf(salesrecId)});
                        if (permissions.BWR == 1) {
                            receiptValues.clear();
                            receiptValues.put("HasBillWise", "Yes");
                            receiptValues.put("BillCount", 1);
                            db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.T()});

                            ContentValues receiptDetailValues = new ContentValues();
                            receiptDetailValues.clear();
                            receiptDetailValues.put("MID", salesrecId);
                            receiptDetailValues.put("MODID", 0);
                            receiptDetailValues.put("BillName", voucherNO1);
                            // In this branch both amounts are the negated sale total, so a 1500
                            // sale stores -1500.
                            receiptDetailValues.put("BillAmount", (voucherTotalAmt) * -1);
                            receiptDetailValues.put("BalanceAmt", (voucherTotalAmt) * -1);
                            receiptDetailValues.put("Amount", receipt.amount);
                            receiptDetailValues.put("CompanyId", dbUtils.T());
                            db.insert("ReceiptDetails", null, receiptDetailValues);
                        }
                        values.clear();
                        values.put("CompanyId", dbUtils.T());
                        values.put("PartyID", LID);
                        values.put("Party", LName);
                        values.put("VchDate", VoucherDate);
                        values.put("VchID", vchID2);
                        values.put("vchNo", voucherNO2);
                        values.put("VoucherType", "RECEIPT");
                        values.put("AMOUNT", receipt.amount);
                        values.put("AppID", salesrecId);
                        values.put("Status", 0);
                        values.put("UserId", dbUtils.v3());
                        db.update("BillWiseOutstanding", values, "AppID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(salesrecId), dbUtils.T(), "RECEIPT"});
                        if (dbUtils.O1()) {
                            // Replaces the receipt's bill-wise balance with the receipt amount,
                            // which is positive and so offsets the sale's negative balance.
                            // Example: sale -1500 and receipt 1000 leave FIN 500 lower than before
                            // the sale.
                            if (voucherTotalAmt > 0) {
                                c = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.T()});
                                if (c != null) {
                                    if (c.getCount() > 0) {
                                        c.moveToPosition(0);
                                        db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                                new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});
                                    }
                                    c.close();
                                }

                                db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.T()});
                                ContentValues billWiseValues = new ContentValues();
                                billWiseValues.put("CompanyId", dbUtils.T());
                                billWiseValues.put("MID", salesrecId);
                                billWiseValues.put("PartyId", LID);
                                billWiseValues.put("BDate", VoucherDate);
                                billWiseValues.put("BName", voucherNO1);
                                billWiseValues.put("BillBalance", receipt.amount);
                                billWiseValues.put("RefIdIn", salesrecId);
                                billWiseValues.put("RefInVoucher", "RECEIPT");
                                billWiseValues.put("Status", 0);
                                billWiseValues.put("VchDate", VoucherDate);
                                billWiseValues.put("ServerODID", 0);
                                billWiseValues.put("BillAmt", 0);
                                db.insert("BillWiseDetails", null, billWiseValues);

                                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + receipt.amount + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                        new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});
                            }
                        }

                    } else {
                        // VoucherNumber is left empty; Prefix and Suffix come from the fields held
                        // for the new receipt number.
                        receiptValues.put("VoucherDate", VoucherDate);
                        receiptValues.put("Prefix", prefix1New);
                        receiptValues.put("Suffix", suffix1New);
                        receiptValues.put("VoucherNumber", "");
                        receiptValues.put("Godown", dbUtils.C0());
                        receiptValues.put("TripId", dbUtils.o3());
                        receiptValues.put("VisitId", dbUtils.z3());
                        receiptValues.put("HasBillWise", "No");
                        receiptValues.put("BillCount", 0);
                        receiptValues.put("AdvanceAmt", 0);
                        if(dbUtils.m2())
                        {
                            if(voucherTotalAmt<receipt.amount)
                            {
                                receiptValues.put("AdvanceAmt", (receipt.amount-voucherTotalAmt));
                            }
                        }
                        receiptValues.put("CCStatus", 0);
                        receiptValues.put("FinId", dbUtils.Q());
                        receiptValues.put("CreatedTime", dateu);
                        receiptValues.put("UpdatedTime", dateu);
                        receiptValues.put("HasCostCenter", "No");
                        receiptValues.put("CostCenterMode", "SINGLE");
                        receiptValues.put("CostCenter", "");

                        long id = db.insert("ReceiptMaster", null, receiptValues);
                        // Advances the RECEIPT counter for this company, godown and FinId after a
                        // new receipt is inserted.
                        db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                                new String[]{dbUtils.T(), dbUtils.C0(), "RECEIPT", String.valueOf(dbUtils.Q())});
                        // Links the sale to the newly inserted receipt row id and the new receipt
                        // number.
                        db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + id + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2New, String.valueOf(ID), dbUtils.T()});
                        if (permissions.BWR == 1) {
                            receiptValues.clear();
                            receiptValues.put("HasBillWise", "Yes");
                            receiptValues.put("BillCount", 1);
                            db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(id), dbUtils.T()});

                            ContentValues receiptDetailValues = new ContentValues();
                            receiptDetailValues.clear();
                            receiptDetailValues.put("MID", id);
                            receiptDetailValues.put("MODID", 0);
                            receiptDetailValues.put("BillName", voucherNO1);
                            receiptDetailValues.put("BillAmount", (voucherTotalAmt));
                            // Zero when the receipt covers the total; otherwise the shortfall as a
                            // negative. Example: received 1000 on a total of 1500 stores -500.
                            receiptDetailValues.put("BalanceAmt", (receipt.amount >= voucherTotalAmt ? 0.0 : receipt.amount-voucherTotalAmt));
                            receiptDetailValues.put("Amount", receipt.amount);
                            receiptDetailValues.put("CompanyId", dbUtils.T());
                            db.insert("ReceiptDetails", null, receiptDetailValues);
                        }
                        values.clear();
                        values.put("CompanyId", dbUtils.T());
                        values.put("PartyID", LID);
                        values.put("Party", LName);
                        values.put("VchDate", VoucherDate);
                        values.put("VchID", vchID2New);
                        values.put("vchNo", voucherNO2New);
                        values.put("VoucherType", "RECEIPT");
                        values.put("AMOUNT", receipt.amount);
                        values.put("AppID", id);
                        values.put("Status", 0);
                        values.put("UserId", dbUtils.v3());
                        // A new receipt needs a new outstanding row, whereas the existing-receipt
                        // branch only updates its row.
                        db.insert("BillWiseOutstanding", null, values);
                        if (dbUtils.O1()) {
                            if (voucherTotalAmt > 0) {
                                ContentValues billWiseValues = new ContentValues();
                                billWiseValues.put("CompanyId", dbUtils.T());
                                billWiseValues.put("MID", id);
                                billWiseValues.put("PartyId", LID);
                                billWiseValues.put("BDate", VoucherDate);
                                billWiseValues.put("BName", voucherNO1);
                                billWiseValues.put("BillBalance", receipt.amount);
                                billWiseValues.put("RefIdIn", id);
                                billWiseValues.put("RefInVoucher", "RECEIPT");
                                billWiseValues.put("Status", 0);
                                billWiseValues.put("VchDate", VoucherDate);
                                billWiseValues.put("ServerODID", 0);
                                billWiseValues.put("BillAmt", receipt.amount);
                                db.insert("BillWiseDetails", null, billWiseValues);
                                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + receipt.amount + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                        new String[]{String.valueOf(dbUtils.u1(LID)), dbUtils.T()});
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utils.showToast(e.toString(), 1);
            }

            Utils.showToast("Sales Updated", 1);
            finish();

        } else {
            Utils.showToast("Please Select Items", 1);
            btnSave.setEnabled(true);
        }
    }

}
