package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;
import android.content.ContentValues;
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
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Sale entry screen; this method rewrites an already saved sale identified by UPID, keeping the
 * same SalesMaster row and rebuilding everything that hangs off it.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * Static, so a voucher date chosen earlier carries over to later saves and other instances
     * until it is overwritten below.
     */
    private static String VoucherDate = "";
    /**
     * Number of decimals passed to SQL ROUND in the tax and outstanding updates.
     */
    private static int currencyNOD = 2;
    private SQLiteDatabase db;
    private AppDataStore dbUtils;
    private UserMenuSettings userSettings;
    private ApplicationPermissions permissions;
    private Cursor cTotal;
    private Cursor cr;
    private Calendar cal;
    private String priceList;
    private boolean ledgerIntraSate;
    private LinkedHashMap<String, Double> ledger = null;
    private String GSTIN;
    private String State;
    private String parent;
    private String LAddress;
    private String LAddress2;
    private String LAddress3;
    private String PinCode;
    private String MailingName = "";
    private double voucherTotalTaxAmt;
    private int LID;
    private String LName;
    private double voucherTotalAmt;
    private EditText etBankName, etCardNo, etReference, etUReference, etCardAmount, etUPIAmount, etCashAmount, etNarration, etAddDisc, etCustomerName, etCashTendered;
    private String selectedAddDiscMode, selectedVchType, selectedsalesMode;
    private String selectedTimeStamp;
    private double receiveAmt;
    private String prefix1 = "";
    private String suffix1 = "";
    private String voucherNumer1 = "";
    private String vdate, voucherNO1, voucherNO2;
    private int vchID2, vchID1, salesrecId;
    private int UPID = 0;
    private ReceiptDetails receipt = null;
    private View btnSave;

    /*
     * Saves an edited sale: rebuilds the sale master, details, scheme, ledger and
     * payment rows, and the receipt and outstanding records.
     */
    private void saveUpdateSaleEntry() {
        // Disabled at once so a second tap cannot start a second save; every early rejection below
        // turns it back on.
        btnSave.setEnabled(false);
        String tblCart = "ItemDetailsCart";
        String partyWhereClause = "ic.PartyID=?";
        // Extra-quantity carts are keyed by LID instead of PartyID, so the table and the party
        // column must be switched together.
        if (dbUtils.isXQtyEntry() || permissions.MPLG == 1) {
            tblCart = "ExtraQtyFieldsCart";
            partyWhereClause = "ic.LID=?";
        }
        double CardAmt = 0, UPIAmt = 0, CashAmt = 0;

        // A lone "." is skipped because Double.parseDouble cannot parse it; "0" and empty leave
        // the amount at 0.
        if (etCardAmount.getText().toString().trim().length() > 0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals(".")) {
            CardAmt = Double.parseDouble(etCardAmount.getText().toString().trim());
        }
        if (etUPIAmount.getText().toString().trim().length() > 0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals(".")) {
            UPIAmt = Double.parseDouble(etUPIAmount.getText().toString().trim());
        }
        if (etCashAmount.getText().toString().trim().length() > 0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")) {
            CashAmt = Double.parseDouble(etCashAmount.getText().toString().trim());
        }

        // A sale with a zero or positive total needs at least one positive payment amount; a
        // negative total skips this check.
        if (voucherTotalAmt >= 0 && (CashAmt <= 0 && UPIAmt <= 0 && CardAmt <= 0)) {
            Utils.showToast("Payment details not completed", 1);
            btnSave.setEnabled(true);
            return;
        } else if (voucherTotalAmt >= 0 && (CashAmt <= 0 && UPIAmt <= 0 && CardAmt <= 0)) {
            Utils.showToast("Payment details not completed", 1);
            btnSave.setEnabled(true);
            return;
        } else {
            // Bind order follows placeholder order: the godown in the JOIN comes before the party
            // and company in WHERE.
            cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + tblCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  " + partyWhereClause + "  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
            double subTotal = 0;
            // With no row returned, subTotal stays 0.
            if (cTotal != null) {
                if (cTotal.getCount() > 0) {
                    cTotal.moveToPosition(0);
                    subTotal = cTotal.getDouble(0);
                }
                cTotal.close();
            }
            if (hasItemsInCart(LID, subTotal)) {
                ContentValues values = new ContentValues();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(cal.getTime());
                // An empty carried-over date falls back to vdate.
                if (VoucherDate.trim().length() <= 0) {
                    VoucherDate = vdate;
                }
                // The date may differ from vdate only when both the store setting and the user's
                // CVD flag allow it.
                if (!dbUtils.isChangeVchDate() || userSettings.CVD != 1) {
                    VoucherDate = vdate;
                }
                String vchNo = voucherNO1;
                ContentValues valuesDetails = new ContentValues();
                ContentValues values3 = new ContentValues();
                getCustomerDetails();
                values.put("VchId", vchID1);
                values.put("VoucherNo", vchNo);
                values.put("PartyID", LID);
                values.put("VoucherDate", VoucherDate);
                values.put("VoucherAmount", voucherTotalAmt);
                values.put("Status", 0);
                values.put("PriceList", priceList);
                values.put("Narration", etNarration.getText().toString().trim());
                values.put("CompanyId", dbUtils.getCompanyId());
                // cr must already hold the cart lines; it is read again for the detail rows and
                // closed further down, so it has to be reopened before each save.
                values.put("ItemCount", cr.getCount());
                // "Yes" in the sales mode means a cash sale; anything else is saved as credit.
                values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
                values.put("EnteredName", etCustomerName.getText().toString().trim());
                values.put("addDiscType", selectedAddDiscMode);
                values.put("addDiscEntered", etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? etAddDisc.getText().toString().trim() : "");
                values.put("partyParent", parent);
                values.put("VchType", selectedVchType);
                values.put("InvNo", vchID1);
                values.put("ReceiptNo", "");
                values.put("RecId", 0);
                values.put("UpdatedTime", formattedDate);
                if (selectedsalesMode.equals("Yes")) {
                    values.put("RMode", "POS");
                    values.put("CardNo", "");
                    values.put("BankName", "");
                    values.put("PayReference", "");
                } else {
                    values.put("RMode", "");
                    values.put("CardNo", "");
                    values.put("BankName", "");
                    values.put("PayReference", "");
                }
                if (userSettings.CSL == 1) {
                    // Tendered cash is stored only when CSL is on; "0", "." and empty store 0.
                    values.put("CashTendered", etCashTendered.getText().toString().trim().length() > 0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".") ? Double.parseDouble(etCashTendered.getText().toString().trim()) : 0);
                } else {
                    values.put("CashTendered", 0);
                }
                if (dbUtils.hasGstin())
                    values.put("SAQREncryptedData", Utils.getSAQrCodeString(dbUtils, VoucherDate, voucherTotalAmt, voucherTotalTaxAmt));
                else values.put("SAQREncryptedData", "");
                values.put("LPONO", "");
                values.put("LPODATE", "");
                values.put("TimeStampValue", selectedTimeStamp);
                values.put("PINCode", PinCode);
                values.put("MailingName", MailingName);
                // The master row keeps _id UPID, which every child table below uses as MID.
                db.update("SalesMaster", values, "_id=? AND companyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                // reverse the stock effect of the previously saved lines
                Cursor cOldDetails = db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty,SConvQty,SAConvQty FROM SalesDetails WHERE MID=?", new String[]{String.valueOf(UPID)});
                if (cOldDetails != null) {
                    for (int i = 0; i < cOldDetails.getCount(); i++) {
                        cOldDetails.moveToPosition(i);
                        String itemId = cOldDetails.getString(0);
                        // Example: ConvQty 10 and FConvQty 3 give SQty -13 and CLQty +13 for that
                        // item in this godown.
                        db.execSQL("UPDATE ItemMasterStock SET SQty=SQty-" + (cOldDetails.getDouble(1) + cOldDetails.getDouble(2)) + ",CLQty=CLQty+" + (cOldDetails.getDouble(1) + cOldDetails.getDouble(2)) + ",ASQty=ASQty-" + (cOldDetails.getDouble(3) + cOldDetails.getDouble(4)) + ",ACLQty=ACLQty+" + (cOldDetails.getDouble(3) + cOldDetails.getDouble(4)) + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{itemId, dbUtils.getCompanyId(), dbUtils.getGodown()});
                    }
                    cOldDetails.close();
                }
                db.delete("SalesDetails", "MID=?", new String[]{String.valueOf(UPID)});
                for (int i = 0; i < cr.getCount(); i++) {
                    cr.moveToPosition(i);
                    valuesDetails.clear();
                    valuesDetails.put("MID", UPID);
                    valuesDetails.put("VchId", vchID1);
                    valuesDetails.put("ItemID", cr.getInt(1));
                    valuesDetails.put("ItemName", cr.getString(2));
                    valuesDetails.put("Qty", cr.getDouble(14));
                    valuesDetails.put("Unit", cr.getString(12));
                    valuesDetails.put("Rate", cr.getDouble(13));
                    valuesDetails.put("Vat", cr.getDouble(5));
                    valuesDetails.put("VatAmt", cr.getDouble(25));
                    valuesDetails.put("total", cr.getDouble(19));
                    valuesDetails.put("disc", cr.getDouble(18));
                    valuesDetails.put("discval", cr.getDouble(22));
                    valuesDetails.put("Ledger", cr.getDouble(24));
                    valuesDetails.put("CompanyId", dbUtils.getCompanyId());
                    valuesDetails.put("IGST", cr.getDouble(5));
                    valuesDetails.put("CGST", cr.getDouble(7));
                    valuesDetails.put("SGST", cr.getDouble(6));
                    valuesDetails.put("CESS", cr.getDouble(8));
                    // The "Not Found" placeholder is stored as an empty HSN.
                    valuesDetails.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : (cr.getString(4).trim()));
                    valuesDetails.put("enteredRate", cr.getDouble(11));
                    valuesDetails.put("KFC", cr.getDouble(9));
                    valuesDetails.put("EnteredDisc", cr.getDouble(16));
                    valuesDetails.put("adddiscVal", cr.getDouble(23));
                    valuesDetails.put("eneteredQty", cr.getDouble(10));
                    // Free quantities include the scheme quantity: entered free 1 plus scheme 2
                    // stores 3; the scheme part is also kept on its own in SEQty/SQty.
                    valuesDetails.put("enteredFQty", (cr.getDouble(20) + cr.getDouble(40)));
                    valuesDetails.put("fQty", (cr.getDouble(21) + cr.getDouble(41)));
                    valuesDetails.put("CESSAmt", cr.getDouble(26));
                    valuesDetails.put("DiscType", cr.getString(17));
                    valuesDetails.put("PriceList", cr.getString(27));
                    valuesDetails.put("RefServerMId", cr.getInt(28));
                    valuesDetails.put("IPLRate", cr.getDouble(29));
                    valuesDetails.put("IPLUnit", cr.getString(30));
                    valuesDetails.put("ConvQty", cr.getDouble(31));
                    // FConvQty and AFConvQty hold free plus scheme conversion, which the stock
                    // reversal above relies on.
                    valuesDetails.put("FConvQty", (cr.getDouble(32) + cr.getDouble(42)));
                    valuesDetails.put("QtyString", cr.getString(33));
                    valuesDetails.put("FQtyString", cr.getString(34));
                    valuesDetails.put("FUnit", cr.getString(35));
                    valuesDetails.put("AConvQty", cr.getDouble(36));
                    valuesDetails.put("AFConvQty", (cr.getDouble(37) + cr.getDouble(43)));
                    valuesDetails.put("RateUnit", cr.getString(38));
                    valuesDetails.put("LItemName", cr.getString(39));
                    valuesDetails.put("SEQty", cr.getDouble(40));
                    valuesDetails.put("SQty", cr.getDouble(41));
                    valuesDetails.put("SConvQty", cr.getDouble(42));
                    valuesDetails.put("SAConvQty", cr.getDouble(43));
                    valuesDetails.put("XID", cr.getInt(44));
                    valuesDetails.put("XField", cr.getString(45));
                    valuesDetails.put("XQty", cr.getDouble(46));
                    valuesDetails.put("XCount", cr.getDouble(47));

                    valuesDetails.put("SBUnit", cr.getString(48));
                    valuesDetails.put("SFUnit", cr.getString(49));
                    valuesDetails.put("TConvQty", cr.getDouble(50));
                    valuesDetails.put("TFConvQty", cr.getDouble(51));
                    valuesDetails.put("XBarcode", cr.getString(52));
                    valuesDetails.put("XBarUnit", cr.getString(53));
                    valuesDetails.put("XBarPrice", cr.getDouble(54));
                    valuesDetails.put("XBarPriceType", cr.getString(55));
                    valuesDetails.put("Excise", cr.getDouble(56));
                    valuesDetails.put("ExciseAmt", cr.getDouble(57));
                    valuesDetails.put("ItemCode", cr.getString(58).trim());
                    db.insert("SalesDetails", null, valuesDetails);
                    // Applies the new line to stock: ConvQty 10, FConvQty 2 and SConvQty 1 add 13
                    // to SQty and take 13 from CLQty.
                    db.execSQL("UPDATE ItemMasterStock SET SQty=SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ",CLQty=CLQty-" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ",ASQty=ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ",ACLQty=ACLQty-" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cr.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
                }
                // Old scheme rows are always removed; new ones are written only when the free-item
                // scheme is on.
                db.delete("SalesSchemeDetails", "MID=?", new String[]{String.valueOf(UPID)});
                if (dbUtils.isFreeItemScheme()) {
                    Cursor cScheme = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
                    if (cScheme != null) {
                        for (int i = 0; i < cScheme.getCount(); i++) {
                            cScheme.moveToPosition(i);
                            valuesDetails.clear();
                            valuesDetails.put("MID", UPID);
                            valuesDetails.put("VchId", vchID1);
                            // CompanyId comes from the scheme cart row here, not from dbUtils.
                            valuesDetails.put("CompanyId", cScheme.getInt(0));
                            valuesDetails.put("SchemeFor", cScheme.getInt(1));
                            valuesDetails.put("ItemId", cScheme.getInt(2));
                            valuesDetails.put("DiscType", cScheme.getString(3).trim());
                            valuesDetails.put("EDisc", cScheme.getDouble(4));
                            valuesDetails.put("DiscAmt", cScheme.getDouble(5));
                            valuesDetails.put("EQty", cScheme.getDouble(6));
                            valuesDetails.put("Qty", cScheme.getDouble(7));
                            valuesDetails.put("Unit", cScheme.getString(8).trim());
                            valuesDetails.put("ConvQty", cScheme.getDouble(9));
                            valuesDetails.put("AConvQty", cScheme.getDouble(10));
                            db.insert("SalesSchemeDetails", null, valuesDetails);
                        }
                        cScheme.close();
                    }
                }
                // One row per entry of the ledger map, in its insertion order; ledger has to be
                // filled before this runs.
                db.delete("SalesLedgerDetails", "MID=?", new String[]{String.valueOf(UPID)});
                for (String key : ledger.keySet()) {
                    values3.clear();
                    values3.put("MID", UPID);
                    values3.put("CompanyId", dbUtils.getCompanyId());
                    values3.put("VchId", vchID1);
                    values3.put("Ledger", key);
                    values3.put("Amount", ledger.get(key));
                    db.insert("SalesLedgerDetails", null, values3);
                }

                db.delete("SalesLedgerDetails2", "MID=?", new String[]{String.valueOf(UPID)});
                // Reads the detail rows just inserted, grouped by tax-rate triple; lines with
                // total 0 or less are left out. Columns: 0 taxable total, 1 CGST rate, 2 SGST
                // rate, 3 CGST amount, 4 SGST amount, 5 IGST amount, 6 IGST rate. Each line is
                // rounded before summing, and adding 9e-14 pushes values such as 2.675, stored as
                // 2.67499…, up to 2.68 instead of 2.67.
                Cursor c2 = MRApplication.db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009," + currencyNOD + ")) tot,CGST,SGST,round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") cgstTot,round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") sgstTot,round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") igstTot,IGST from SalesDetails  where MID=" + UPID + " and CompanyId=" + dbUtils.getCompanyId() + " and total>0  group by CGST,SGST,IGST", null);
                if (c2 != null) {

                    if (c2.getCount() > 0) {
                        // Item-wise additional discount is written ahead of the tax rows; the
                        // bill-level case is written in the loop further down, so only one of the
                        // two ever fires.
                        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                            values3.clear();
                            values3.put("MID", UPID);
                            values3.put("CompanyId", dbUtils.getCompanyId());
                            values3.put("VchId", vchID1);
                            values3.put("Ledger", "Discount");
                            values3.put("Amount", ledger.get("Discount"));
                            db.insert("SalesLedgerDetails2", null, values3);
                        }

                        if (permissions.gstTax == 1) {
                            // Inter-state sales get one IGST row per rate; intra-state sales get a
                            // CGST and an SGST row per rate group.
                            if (!ledgerIntraSate) {

                                for (int i = 0; i < c2.getCount(); i++) {
                                    c2.moveToPosition(i);
                                    String s = "IGST@" + MRApplication.decimal.format(c2.getDouble(6));

                                    values3.clear();
                                    values3.put("MID", UPID);
                                    values3.put("CompanyId", dbUtils.getCompanyId());
                                    values3.put("VchId", vchID1);
                                    values3.put("Ledger", s);
                                    values3.put("Amount", c2.getDouble(5));
                                    db.insert("SalesLedgerDetails2", null, values3);
                                }
                            } else {
                                for (int i = 0; i < c2.getCount(); i++) {
                                    c2.moveToPosition(i);
                                    String s = "CGST@" + MRApplication.decimal.format(c2.getDouble(1));

                                    values3.clear();
                                    values3.put("MID", UPID);
                                    values3.put("CompanyId", dbUtils.getCompanyId());
                                    values3.put("VchId", vchID1);
                                    values3.put("Ledger", s);
                                    values3.put("Amount", c2.getDouble(3));
                                    db.insert("SalesLedgerDetails2", null, values3);

                                    String s1 = "SGST@" + MRApplication.decimal.format(c2.getDouble(2));
                                    values3.clear();
                                    values3.put("MID", UPID);
                                    values3.put("CompanyId", dbUtils.getCompanyId());
                                    values3.put("VchId", vchID1);
                                    values3.put("Ledger", s1);
                                    values3.put("Amount", c2.getDouble(4));
                                    db.insert("SalesLedgerDetails2", null, values3);
                                }
                            }
                        } else if (permissions.gstTax == 0) {
                            for (int i = 0; i < c2.getCount(); i++) {
                                c2.moveToPosition(i);
                                String s = "VAT@" + MRApplication.decimal.format(c2.getDouble(6));
                                values3.clear();
                                values3.put("MID", UPID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", s);
                                values3.put("Amount", c2.getDouble(5));
                                db.insert("SalesLedgerDetails2", null, values3);
                            }
                        }


                        // Tax rows come from the query above, so only CESS, TCS, Round Off and a
                        // bill-level Discount are copied from the ledger map; other keys are left
                        // out.
                        for (String s : ledger.keySet()) {
                            if (s.equals("CESS") || s.equals("TCS") || s.equals("Round Off")) {
                                values3.clear();
                                values3.put("MID", UPID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", s);
                                values3.put("Amount", ledger.get(s));
                                db.insert("SalesLedgerDetails2", null, values3);
                            } else if (s.equals("Discount")) {
                                if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
                                    values3.clear();
                                    values3.put("MID", UPID);
                                    values3.put("CompanyId", dbUtils.getCompanyId());
                                    values3.put("VchId", vchID1);
                                    values3.put("Ledger", s);
                                    values3.put("Amount", ledger.get(s));
                                    db.insert("SalesLedgerDetails2", null, values3);
                                }
                            }
                        }


                    }
                    c2.close();
                }
                cr.close();

                // Payment rows are always cleared; they are written again only for a cash sale,
                // one row per mode with a positive amount.
                db.delete("SalesPaymentModeDetails", "CompanyId=? and MID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(UPID)});
                if (voucherTotalAmt >= 0 && selectedsalesMode.equals("Yes") && (CashAmt > 0 || UPIAmt > 0 || CardAmt > 0)) {
                    ContentValues values2 = new ContentValues();
                    if (CashAmt > 0) {
                        values2.clear();
                        values2.put("MID", UPID);
                        values2.put("VchId", vchID1);
                        values2.put("CompanyId", dbUtils.getCompanyId());
                        values2.put("PaymentMode", "Cash");
                        values2.put("Amount", CashAmt);
                        values2.put("BankName", "");
                        values2.put("CardNo", "");
                        values2.put("Reference", "");
                        db.insert("SalesPaymentModeDetails", null, values2);
                    }
                    if (CardAmt > 0) {
                        values2.clear();
                        values2.put("MID", UPID);
                        values2.put("VchId", vchID1);
                        values2.put("CompanyId", dbUtils.getCompanyId());
                        values2.put("PaymentMode", "Card");
                        values2.put("Amount", CardAmt);
                        values2.put("BankName", etBankName.getText().toString().trim());
                        values2.put("CardNo", etCardNo.getText().toString().trim());
                        values2.put("Reference", etReference.getText().toString().trim());
                        db.insert("SalesPaymentModeDetails", null, values2);
                    }
                    if (UPIAmt > 0) {
                        values2.clear();
                        values2.put("MID", UPID);
                        values2.put("VchId", vchID1);
                        values2.put("CompanyId", dbUtils.getCompanyId());
                        values2.put("PaymentMode", "UPI");
                        values2.put("Amount", UPIAmt);
                        values2.put("BankName", "");
                        values2.put("CardNo", "");
                        values2.put("Reference", etUReference.getText().toString().trim());
                        db.insert("SalesPaymentModeDetails", null, values2);
                    }
                }


                ContentValues values2 = new ContentValues();
                values2.put("CompanyId", dbUtils.getCompanyId());
                values2.put("PartyID", LID);
                values2.put("Party", LName);
                values2.put("VchDate", VoucherDate);
                values2.put("VchID", vchID1);
                values2.put("vchNo", voucherNO1);
                values2.put("VoucherType", "SALES");

                // Cash sales leave no outstanding; credit stores the total negated, so 1180
                // becomes -1180. This only updates an existing row and inserts none.
                if (selectedsalesMode.equals("Yes"))
                    values2.put("AMOUNT", 0);
                else values2.put("AMOUNT", (voucherTotalAmt * -1));
                values2.put("AppID", UPID);
                values2.put("Status", 0);
                values2.put("UserId", dbUtils.getAppUser());
                db.update("BillWiseOutstanding", values2, "APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId(), "SALES"});

                // Reference-wise balance: the old bill balance is first taken back out of FIN,
                // then the new one added. Example: old balance -1000 and new -1180 move FIN by
                // +1000 and then -1180, a net -180.
                if (dbUtils.isNewSaleInReference() && selectedsalesMode.equals("No") && voucherTotalAmt > 0) {

                    // Must be read before the delete below, which removes the row it reverses.
                    c2 = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                    if (c2 != null) {
                        if (c2.getCount() > 0) {

                            c2.moveToPosition(0);
                            db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c2.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                        }
                        c2.close();

                    }
                    db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                    values2 = new ContentValues();
                    values2.put("CompanyId", dbUtils.getCompanyId());
                    values2.put("MID", UPID);
                    values2.put("PartyId", LID);
                    values2.put("BDate", VoucherDate);
                    values2.put("BName", voucherNO1);
                    values2.put("BillBalance", voucherTotalAmt * -1);
                    values2.put("RefIdIn", UPID);
                    values2.put("RefInVoucher", "SALES");
                    values2.put("Status", 0);
                    values2.put("VchDate", VoucherDate);
                    db.insert("BillWiseDetails", null, values2);

                    db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + voucherTotalAmt * -1 + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                }


                // An exception here shows a toast only; the sale rows written above stay, and the
                // success toast and reset still follow.
                try {

                    // receipt must be set whenever receiveAmt is positive; its amount, not
                    // receiveAmt, is what gets stored.
                    if (receiveAmt > 0) {

                        values3 = new ContentValues();

                        values3.put("VchId", receipt.invoiceNo);
                        values3.put("VoucherNo", receipt.voucherNo);
                        values3.put("VoucherDate", VoucherDate);
                        values3.put("PartyID", LID);
                        values3.put("Party", LName);
                        values3.put("Address", LAddress);
                        values3.put("Address2", LAddress2);
                        values3.put("Address3", LAddress3);
                        values3.put("RMode", receipt.receieptMode);
                        values3.put("Account", receipt.account);
                        values3.put("chqdate", receipt.chequeDate);
                        values3.put("chqno", receipt.chequeNo);
                        values3.put("Bankname", receipt.bankName);
                        values3.put("Brname", receipt.branchName);
                        values3.put("VoucherAmount", receipt.amount);
                        values3.put("Status", 0);
                        values3.put("Narration", "");
                        values3.put("lattitude", 0);
                        values3.put("longitude", 0);
                        values3.put("accuracy", 0);
                        values3.put("UserID", dbUtils.getAppUser());
                        values3.put("CompanyId", dbUtils.getCompanyId());
                        values3.put("GSTIN", GSTIN);
                        values3.put("State", State);
                        values3.put("partyParent", parent);
                        values3.put("salesID", UPID);
                        values3.put("EntryVchMId", UPID);
                        values3.put("AdvanceAmt", 0);
                        values3.put("Discount", 0);
                        values3.put("ReceivedAmt", receipt.amount);
                        values3.put("DiscountType", receipt.discType);
                        values3.put("EDiscount", 0);
                        // Overpayment is stored as an advance only when that setting is on:
                        // receipt 1500 on a total of 1180 gives 320.
                        if (dbUtils.isArAdvanceAmt() && voucherTotalAmt < receipt.amount) {
                            double advanceAmt = receipt.amount - voucherTotalAmt;
                            values3.put("AdvanceAmt", advanceAmt);
                        }
                        values3.put("PINCode", PinCode);
                        values3.put("MailingName", MailingName);

                        // Update
                        if (salesrecId > 0) {
                            values3.put("UpdatedTime", formattedDate);
                            db.update("ReceiptMaster", values3, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                            db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + salesrecId + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(UPID), dbUtils.getCompanyId()});
                            // Old receipt detail rows are always removed but written again only
                            // when BWR is on.
                            db.delete("ReceiptDetails", "MID=?", new String[]{String.valueOf(salesrecId)});

                            if (permissions.BWR == 1) {
                                values3.clear();
                                values3.put("HasBillWise", "Yes");
                                values3.put("BillCount", 1);
                                db.update("ReceiptMaster", values3, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});

                                valuesDetails = new ContentValues();
                                valuesDetails.clear();
                                valuesDetails.put("MID", salesrecId);
                                valuesDetails.put("MODID", 0);
                                valuesDetails.put("BillName", voucherNO1);
                                valuesDetails.put("BillAmount", voucherTotalAmt);
                                // Zero when fully paid, else the shortfall as a negative: receipt
                                // 1000 on a total of 1180 gives -180.
                                valuesDetails.put("BalanceAmt", receipt.amount >= voucherTotalAmt ? 0 : receipt.amount - voucherTotalAmt);
                                valuesDetails.put("Amount", receipt.amount);
                                valuesDetails.put("CompanyId", dbUtils.getCompanyId());
                                db.insert("ReceiptDetails", null, valuesDetails);
                            }
                            values2.clear();
                            values2.put("CompanyId", dbUtils.getCompanyId());
                            values2.put("PartyID", LID);
                            values2.put("Party", LName);
                            values2.put("VchDate", VoucherDate);
                            values2.put("VchID", vchID2);
                            values2.put("vchNo", voucherNO2);
                            values2.put("VoucherType", "RECEIPT");
                            values2.put("AMOUNT", receipt.amount);
                            values2.put("AppID", salesrecId);
                            values2.put("Status", 0);
                            values2.put("UserId", dbUtils.getAppUser());
                            db.update("BillWiseOutstanding", values2, "AppID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId(), "RECEIPT"});

                            // Same reverse-then-add on FIN as for the sale, now for the receipt's
                            // own bill-wise row.
                            if (dbUtils.isNewSaleInReference() && voucherTotalAmt > 0) {

                                c2 = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                                if (c2 != null) {
                                    if (c2.getCount() > 0) {

                                        c2.moveToPosition(0);
                                        db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c2.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                                    }
                                    c2.close();

                                }
                                db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                                values2 = new ContentValues();
                                values2.put("CompanyId", dbUtils.getCompanyId());
                                values2.put("MID", salesrecId);
                                values2.put("PartyId", LID);
                                values2.put("BDate", VoucherDate);
                                values2.put("BName", voucherNO1);
                                values2.put("BillBalance", receipt.amount);
                                values2.put("RefIdIn", salesrecId);
                                values2.put("RefInVoucher", "RECEIPT");
                                values2.put("Status", 0);
                                values2.put("VchDate", VoucherDate);
                                db.insert("BillWiseDetails", null, values2);
                                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + receipt.amount + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                            }
                        }
                        // Insert
                        else {
                            values3.put("VoucherDate", VoucherDate);
                            values3.put("Prefix", prefix1);
                            values3.put("Suffix", suffix1);
                            values3.put("VoucherNumber", voucherNumer1);
                            values3.put("Godown", dbUtils.getGodown());
                            values3.put("TripId", dbUtils.getActiveTripColumn1());
                            values3.put("VisitId", dbUtils.getVisitId());
                            values3.put("HasBillWise", "No");
                            values3.put("BillCount", 0);
                            // Reset to 0 first so the advance is set only when the condition below
                            // holds.
                            values3.put("AdvanceAmt", 0);
                            if (dbUtils.isArAdvanceAmt() && voucherTotalAmt < receipt.amount) {
                                double advanceAmt = receipt.amount - voucherTotalAmt;
                                values3.put("AdvanceAmt", advanceAmt);
                            }
                            values3.put("CCStatus", 0);
                            values3.put("FinId", dbUtils.getFinId());
                            values3.put("CreatedTime", formattedDate);
                            values3.put("UpdatedTime", formattedDate);
                            values3.put("HasCostCenter", "No");
                            values3.put("CostCenterMode", "SINGLE");
                            values3.put("CostCenter", "");
                            long id = db.insert("ReceiptMaster", null, values3);
                            // The receipt counter advances only here, when a new receipt row is
                            // created, scoped to company, godown, RECEIPT type and financial year.
                            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});
                            // Links the sale to the new receipt row through its insert id.
                            db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + id + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(UPID), dbUtils.getCompanyId()});
                            if (permissions.BWR == 1) {
                                values3.clear();
                                values3.put("HasBillWise", "Yes");
                                values3.put("BillCount", 1);
                                db.update("ReceiptMaster", values3, "_id=? and CompanyId=?", new String[]{String.valueOf(id), dbUtils.getCompanyId()});

                                valuesDetails = new ContentValues();
                                valuesDetails.clear();
                                valuesDetails.put("MID", id);
                                valuesDetails.put("MODID", 0);
                                valuesDetails.put("BillName", voucherNO1);
                                valuesDetails.put("BillAmount", voucherTotalAmt);
                                valuesDetails.put("BalanceAmt", receipt.amount >= voucherTotalAmt ? 0 : receipt.amount - voucherTotalAmt);
                                valuesDetails.put("Amount", receipt.amount);
                                valuesDetails.put("CompanyId", dbUtils.getCompanyId());
                                db.insert("ReceiptDetails", null, valuesDetails);
                            }

                            values2.clear();
                            values2.put("CompanyId", dbUtils.getCompanyId());
                            values2.put("PartyID", LID);
                            values2.put("Party", LName);
                            values2.put("VchDate", VoucherDate);
                            values2.put("VchID", vchID2);
                            values2.put("vchNo", voucherNO2);
                            values2.put("VoucherType", "RECEIPT");
                            values2.put("AMOUNT", receipt.amount);
                            values2.put("AppID", id);
                            values2.put("Status", 0);
                            values2.put("UserId", dbUtils.getAppUser());
                            db.insert("BillWiseOutstanding", null, values2);

                            if (dbUtils.isNewSaleInReference() && voucherTotalAmt > 0) {
                                values2 = new ContentValues();
                                values2.put("CompanyId", dbUtils.getCompanyId());
                                values2.put("MID", id);
                                values2.put("PartyId", LID);
                                values2.put("BDate", VoucherDate);
                                values2.put("BName", voucherNO1);
                                values2.put("BillBalance", receipt.amount);
                                values2.put("RefIdIn", id);
                                values2.put("RefInVoucher", "RECEIPT");
                                values2.put("Status", 0);
                                values2.put("VchDate", VoucherDate);
                                db.insert("BillWiseDetails", null, values2);
                                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + receipt.amount + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?", new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                            }
                        }

                    }


                } catch (Exception e) {
                    Utils.showToast(e.toString(), 1);
                }
                Utils.showToast("Sales Updated", 1);
                resetScreen(UPID, "ENTRY");

            } else {
                Utils.showToast("Please Select Items", 1);
                btnSave.setEnabled(true);
            }

        }

    }

}
