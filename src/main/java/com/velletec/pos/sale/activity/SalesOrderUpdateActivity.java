/*
 * Opens an existing sales order for editing. The order's master row, detail rows and scheme rows
 * are copied into the shared cart tables. Each resume rebuilds the item list and the tax and
 * discount summary from those carts. Saving writes everything back over the old order: it returns
 * the old quantities to stock, replaces the detail, scheme, ledger and consignee rows, and deducts
 * the new quantities. The cart table in use depends on the extra-quantity setting or the MPLG
 * permission. The static date fields are shared with the nested date picker, and the ledger map
 * holds the running voucher summary that is both shown and saved.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * One instance handles the adapters' item callbacks, the three spinners, the confirmation
 * checkbox, button clicks and the long click on the voucher date. Each callback routes on the view
 * or view id that it receives.
 */
public class SalesOrderUpdateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    /**
     * The spinner shows these strings, and updateTotal compares the selected text literally
     * against "Amt". Any other value, such as "Per", is treated as a percentage.
     */
    private final String[] discMode = {"Amt", "Per"};
    /**
     * Index 0 is the default that onNothingSelected falls back to when the stored type is not
     * found.
     */
    private final String[] vchType = {"B2B", "B2C"};
    /**
     * These must match the uppercased am/pm marker that setSalesOrderDetailsEntry formats from the
     * current time, or the spinner falls back to position 0.
     */
    private final String[] timeStamp = {"AM", "PM"};
    /**
     * Used both as a key in the ledger map and as the ledger name written to the order's ledger
     * tables. The save step compares keys against these same constants.
     */
    private static final String Discount = "Discount";
    private static final String RoundOff = "Round Off";
    /**
     * Number of currency decimals. It is spliced into every SQL round() call and every "%.Nf"
     * format; for example, 2 gives round(x,2) and "%.2f". Being static, it is shared by all
     * instances and is reset in onCreate.
     */
    private static int currencyNOD = 2;
    /**
     * Static, so it keeps its last value across instances. It is assigned only when the LDS
     * permission is 1 and LID is positive.
     */
    private static boolean hasLedgerDiscoundSlab = false;
    private static boolean isRoundOff = true;
    /**
     * Compared as a string in updateTotal's switch. Only the listed spellings of quarter and half
     * steps are matched; any other value rounds to a whole number.
     */
    private static String roundtovalue = "1.0";
    /**
     * Loaded from the saved order in setConsigneeAddressDetails and replaced by
     * ConsigneeAddressActivity's result. It is read on save to decide HasConsigneeDetails and to
     * write the address row.
     */
    private static LedgerConsigneeAddressData consigneeData;
    /**
     * Insertion order is set once in setSalesOrderDetailsEntry. Later puts on an existing key
     * replace the value without moving it, so the summary rows and the saved ledger rows keep that
     * order.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private LayoutInflater minFlater;
    private TextView tvVoucherNo, tvPriceList, tvSubTotal;
    private String voucherNO1;
    private View addDiscField, lblDiscField, lblTaxField, btnAddItemList, btnSave, btnScanItem, btnChangeAddress, GSTNView, NarrationView, TimestampView, DDView;
    private EditText etAddDisc, etNarration;
    private String selectedAddDiscMode, selectedVchType, selectedVchTypeTemp, selectedTimeStamp;
    private Spinner spinnerDiscMode, spinnerVchType, spinnerTimeStamp;
    private TextView tvOutStanding, tvAmount;
    /**
     * Voucher amounts. voucherTotalAmt is rebuilt from zero in each updateTotal call and saved as
     * VoucherAmount. AddDiscAmt is the additional discount in currency, and it is also spliced
     * into the SQL of the next totals query.
     */
    private double openingBalance, voucherTotalAmt, EAddDisc, AddDiscAmt, closingBalance, closingSalesBalance;
    /**
     * cr holds the per-item rows built by hasItemsInCart, which the save step reads by column
     * index. itemCursor backs the list. cTotal points at the latest totals query. onDestroy closes
     * whichever is still set.
     */
    private Cursor cr, itemCursor, cTotal;
    private RecyclerView lvItems;
    private SalesItemListRecycleAdapter adapter;
    private LinearLayout llTaxField;
    private TextView tvGSTIN, btnSchemeOffer;
    private CheckBox chConfirmed;
    private boolean confirmStatus = false;
    private String vdate;
    /**
     * LID is the party id from the order master; 0 means the party is looked up by name. ID is the
     * order master _id taken from the launching intent.
     */
    private int LID, vchID1, ID;
    private String LName, reqSVchDetail, priceList, taxType;
    private ArrayAdapter<String> adapterDiscMode, adapterVchType, adapterTimeStamp;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    private boolean ledgerIntraSate;
    private String ledgerGSTN;
    private boolean ledgerisRegular, ledgerisTCSApplicable;
    private String ledgerPAN;
    private Calendar cal;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;
    private View vchTypeView;
    /**
     * Set just before the date picker is shown, so that the static fragment knows which field its
     * picked date belongs to.
     */
    private static int dateFilter; // 0: VoucherDate, 1: Delivery Date
    private View row1;
    /**
     * Static so that the static DatePickerFragment can write the chosen date without a reference
     * to the activity.
     */
    private static TextView tvDate; // voucher Date
    private static EditText etDeliveryDate;
    private String State, Mobile, LAddress, LAddress2, LAddress3, Email, Phone, CST, TIN, GSTIN, parent, StateCode,PinCode;
    private String MailingName;

    /**
     * Empty until a voucher date is picked. The save step then falls back to the stored date in
     * vdate.
     */
    private static String VoucherDate = ""; // Store Date|Time

    /**
     * Deletes every row of the three cart tables, whatever the party or company. It runs before
     * the saved order is copied in, so the carts end up holding only this order's rows.
     */
    private void clearItemCartDetails() {
        db.delete("ItemDetailsCart", null, null);
        db.delete("ExtraQtyFieldsCart", null, null);
        db.delete("SchemeDetailsCart", null, null);
    }

    /**
     * Resets the party contact fields, then fills them from the first matching party row. Nothing
     * is read when LID is 0 and the name is "Cash", so the fields stay blank. Both queries return
     * the same column positions 3 to 16, which lets one read block serve either table.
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
        Cursor custDetail = null;

        // A positive party id is looked up by id in PartyMaster for the current company.
        if (LID != 0) {
            custDetail = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        } else if (LID == 0 && !LName.equals("Cash")) {
            // Parties without an id are matched by name in NewPartyMaster. LIKE without wildcards
            // is an exact match, but it ignores ASCII case. CST, TIN, PINCode and MailingName come
            // back as empty strings here.
            custDetail = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY", new String[]{dbUtils.getCompanyId(), LName});
        }
        if (custDetail != null) {
            if (custDetail.getCount() > 0) {
                custDetail.moveToPosition(0);
                LAddress = custDetail.getString(3);
                LAddress2 = custDetail.getString(4);
                LAddress3 = custDetail.getString(5);
                Mobile = custDetail.getString(6);
                Phone = custDetail.getString(7);
                Email = custDetail.getString(8);
                CST = custDetail.getString(9);
                TIN = custDetail.getString(10);
                GSTIN = custDetail.getString(11);
                State = custDetail.getString(12);
                StateCode = custDetail.getString(13);
                parent = custDetail.getString(14);
                PinCode = custDetail.getString(15);
                MailingName = custDetail.getString(16).trim();
            }
            custDetail.close();
        }
    }

    /**
     * Returns the index of the first element equal to the given string, or 0 when none matches;
     * for example, "Per" in discMode gives 1. A null selection matches nothing and so gives 0.
     */
    private int getPositionOfArrayString(String[] arrayString, String selectedString) {
        int pos = 0;
        for (int i = 0; i < arrayString.length; i++) {
            if (arrayString[i].equals(selectedString)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Returns the gross voucher value used to pick a discount slab. It adds item totals, the GST
     * or VAT amounts for the party's state, CESS when permitted, TCS and excise, rounded to a
     * whole number. Only cart rows with a positive TotalAMT count, and an empty cart yields 0
     * through IFNULL.
     */
    private double getSlabCheckingVoucherAmt() {
        Cursor c = null;
        String tblItemCart, lidCartPartyID;
        // The same table choice appears in every cart query. The extra-quantity cart is keyed by
        // LID, and the plain item cart is keyed by PartyID.
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblItemCart = "ExtraQtyFieldsCart";
            lidCartPartyID = "ic.LID=?";
        } else {
            tblItemCart = "ItemDetailsCart";
            lidCartPartyID = "ic.PartyID=?";
        }
        String EXCISEAmt = "0";
        if (permissions.EXCS == 1) {
            // With excise enabled, each row's excise is its total times the item's Excise rate.
            // Every tax below is then charged on the total plus that excise.
            EXCISEAmt = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        }
        double TCSValue = 0.0;
        String TCSAmt = "0";
        if (ledgerisTCSApplicable) {
            // The TCS rate comes from getTcsRate using the length of the party's PAN. TCS is
            // charged on the summed item totals and taxes minus the current AddDiscAmt, and it is
            // rounded to currency decimals.
            TCSValue = dbUtils.getTcsRate(ledgerPAN.trim().length());
            TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+" +
                    "round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
            if (!ledgerIntraSate) {
                TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+" +
                        "round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        }

        // Each round() adds a tiny constant first, so values that a double stores just under a
        // half still round up. The taxType literal and the intra-state flag are compared inside
        // SQL. GST intra-state adds SGST, CGST and KFC, GST inter-state adds IGST, and VAT also
        // reads the IGST column.
        String sql = "SELECT ROUND(IFNULL(SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) + " +
                "(CASE WHEN '" + taxType + "'='GST' THEN " +
                "CASE WHEN " + (ledgerIntraSate ? 1 : 0) + "=1" +
                " THEN" +
                " SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + "))" +
                " + SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + "))" +
                " +SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + "))" +
                " ELSE" +
                " SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + "))" +
                " END" +
                " ELSE" +
                " CASE WHEN '" + taxType + "'='VAT'" +
                " THEN" +
                " SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + "))" +
                " ELSE 0 END" +
                " END " +
                "+(CASE WHEN " + permissions.CESS + "=1 THEN" +
                " SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + "))" +
                " ELSE 0 END) + " + TCSAmt + "+ SUM(" + EXCISEAmt + ")" +
                "),0)+0.00000000000009,0) as Total  FROM " + tblItemCart + " ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + lidCartPartyID + "  and ic.CompanyID=?  and ic.TotalAMT>0";

        // Placeholders bind in text order: the godown placeholder sits in the stock join's ON
        // clause, ahead of the party and company placeholders in WHERE.
        c = db.rawQuery(sql, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

        double totalSum = 0.0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                totalSum = c.getDouble(0);
            }
            c.close();
        }
        return totalSum;
    }

    /**
     * Builds the per-item cursor that the save step copies into SalesOrderDetails, keeps it in cr
     * and reports whether it has rows. subTotal is the denominator for spreading an item-wise
     * additional discount; for example, AddDiscAmt 50 on a 400 row of a 1000 subtotal gives that
     * row 20.
     */
    private boolean hasItemsInCart(int LID1, double subTotal) {
        Cursor c = null;
        String tblItemCart, tblItemStatus, lidCartPartyID, serverMIdSql, unitSql, xFieldSql, xfFieldSql;
        // Extra-quantity rows carry x-field columns and a base unit BUnit, but no negative-stock
        // permission or ServerMId. Constants stand in for these so both carts return the same
        // column layout.
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblItemCart = "ExtraQtyFieldsCart";
            tblItemStatus = "'No' as STKNegPermission";
            lidCartPartyID = "ic.LID=? ";
            serverMIdSql = "0 as ServerMId";
            unitSql = "ifnull(ic.BUnit,im.Unit) Unit";
            xFieldSql = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xfFieldSql = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        } else {
            tblItemCart = "ItemDetailsCart";
            tblItemStatus = "ifnull(ic.STKNegPermission,'No') as STKNegPermission";
            lidCartPartyID = "ic.PartyID=? ";
            serverMIdSql = "ifnull(ic.ServerMId,0) as ServerMId";
            unitSql = "ifnull(ic.Unit,im.Unit) Unit";
            xFieldSql = "0 as XID,'' as XField,0 as XQty,0 as XCount ";
            xfFieldSql = "'' as XFField,0 as XFQty,0 as XFCount ";
        }
        String EXCISEAmt = "0";
        String TaxAmt = "0";
        String CESSAmt1 = "0";
        // gstTax 0 charges VAT and CESS. gstTax 1 charges CGST plus SGST intra-state or IGST
        // inter-state. In each case the base is reduced by the row's discount share only when the
        // discount is both enabled and item-wise.
        if (permissions.gstTax == 0) {
            if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                if (permissions.EXCS == 1) {
                    // Excise here is charged on the row total after its share of the additional
                    // discount has been removed.
                    EXCISEAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                TaxAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                CESSAmt1 = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            } else {
                if (permissions.EXCS == 1) {
                    EXCISEAmt = "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                TaxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                CESSAmt1 = "round(((((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        } else if (permissions.gstTax == 1) {
            if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                if (permissions.EXCS == 1) {
                    EXCISEAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                if (ledgerIntraSate) {
                    // CGST and SGST are rounded separately and then added. For example, a 380 base
                    // at 9% each gives 34.20 plus 34.20, so taxAmt is 68.40.
                    TaxAmt = "round(((round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                } else {
                    TaxAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                }
                CESSAmt1 = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            } else {
                if (permissions.EXCS == 1) {
                    EXCISEAmt = "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                if (ledgerIntraSate) {
                    TaxAmt = "round(((round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                } else {
                    TaxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                }
                CESSAmt1 = "round(((((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        }

        // saveSaleOrderEntry reads these columns by index: 1 ItemID, 5–9 tax rates, 10–22
        // quantities, rates, discounts and total, 23 AddDiscAmount, 25 taxAmt, 26 cessAmt, 28
        // PriceList, 30–39 rate, unit and conversion fields, 41–44 scheme sums, 45–48 x-field,
        // 49–54 units and excise, 55–56 decimals, 57–59 xf-field and 60 ItemCode. Adding or moving
        // a column shifts every later index.
        String sql2 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty," +
                "ifnull(ERate,0) ERate," + unitSql + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty," +
                "ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT," +
                "ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger," + TaxAmt + " taxAmt," + CESSAmt1 + " cessAmt," + tblItemStatus + "," +
                "ifnull(ic.PriceList,'" + priceList + "') as PriceList," + serverMIdSql + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty," +
                "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName," +
                "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                xFieldSql + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," + EXCISEAmt + " as exciseAmt," +
                "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD," + xfFieldSql + ",ifnull(im.ItemCode,'') as ItemCode FROM " + tblItemCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                "WHERE " + lidCartPartyID + " AND ic.CompanyID=? ";

        // This variant differs only in the AddDiscAmount column, which holds the row's rounded
        // share of the additional discount instead of 0.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {

            sql2 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty," +
                    "ifnull(ERate,0) ERate," + unitSql + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty," +
                    "ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc," +
                    "ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt," +
                    "round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")))+0.00000000000009," + currencyNOD + ") AddDiscAmount,im.SalesLedger," + TaxAmt + " taxAmt," + CESSAmt1 + " cessAmt," + tblItemStatus + "," +
                    "ifnull(ic.PriceList,'" + priceList + "') as PriceList," + serverMIdSql + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit," +
                    "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty," +
                    "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
                    "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(im.LocalName,'') as LocalName," +
                    "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                    xFieldSql + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," + EXCISEAmt + " as exciseAmt," +
                    "ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD," + xfFieldSql + ",ifnull(im.ItemCode,'') as ItemCode FROM " + tblItemCart + " ic " +
                    "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                    "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE " + lidCartPartyID + " AND ic.CompanyID=? ";
        }
        // The cursor is left open because cr takes it over. The save step, or onDestroy, closes
        // it.
        c = db.rawQuery(sql2, new String[]{dbUtils.getGodown(), String.valueOf(LID1), dbUtils.getCompanyId()});

        cr = c;
        return (c != null && c.getCount() > 0);
    }

    /**
     * Reloads the item list from the cart, then recomputes totals. The normal view lists one row
     * per cart line. The consolidated x-field view lists one row per item, with its x-field lines
     * packed into a JSON array.
     */
    private void invoiceItemList() {
        String tblItemCart = "ItemDetailsCart";
        String lidCartPartyID = "ic.PartyID=? ";
        String tblItemStatus;
        String TotalClosingStock = "ifnull(ism.MLSTKQty,0) ";
        String TotalACClosingStock = "ifnull(ism.AMLSTKQty,0) ";
        String orderQtyConImtQry = " ";

        // When editing a saved order, that order's own detail quantities are added back to the
        // stock shown. For example, MLSTKQty 10 with ConvQty 4 and FConvQty 1 on the order shows
        // 15 available.
        if (ID > 0) {
            orderQtyConImtQry = " LEFT JOIN " + (dbUtils.isXfSingleEntryView() ? "SalesOrderXFSingleDetails" : "SalesOrderDetails" )+ " sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + ID + " ";
            TotalClosingStock = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
            TotalACClosingStock = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
        }

        if (!dbUtils.isXfSingleEntryView()) {
            String serverMIdSql, unitSql, xFieldSql, xfFieldSql;
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                // Extra-quantity orders can hold several detail rows per item, so they are summed
                // per item first. Otherwise each item would be joined once per row and repeated.
                orderQtyConImtQry = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesOrderDetails WHERE MID=" + ID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
                tblItemStatus = ",'No' as STKNegPermission,0 as noSTKStatus";
                tblItemCart = "ExtraQtyFieldsCart";
                lidCartPartyID = "ic.LID=? ";
                serverMIdSql = "0 as ServerMId";
                unitSql = "ifnull(ic.BUnit,im.Unit) Unit";
                xFieldSql = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                xfFieldSql = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
            } else {
                tblItemStatus = ",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
                serverMIdSql = "ifnull(ic.ServerMId,0) as ServerMId";
                unitSql = "ifnull(ic.Unit,im.Unit) Unit";
                xFieldSql = "0 as XID,'' as XField,0 as XQty,0 as XCount ";
                xfFieldSql = "'' as XFField,0 as XFQty,0 as XFCount ";
            }
            String itemRate = "ifnull(ic.Rate,0)";
            String totalAmount = "ifnull(ic.TotalAMT,0)";
            // With inclusive-rate listing on, the entered rate is shown and each total is grossed
            // up by IGST, CESS and KFC. For example, a 100 total at 18% IGST shows as 118.00.
            if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                itemRate = "ifnull(ic.ERate,0)";
                totalAmount = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            }

            // minRateBlock is the item id when the item's minimum rate (LocalLed) exceeds the
            // entered rate on a row with quantity, and 0 otherwise. Sorting it descending lists
            // the offending items first.
            itemCursor = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," +
                    "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate," + unitSql + "," + itemRate + " Rate,ifnull(ic.Qty,0) Qty," +
                    TotalClosingStock + " CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," +
                    totalAmount + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt" +
                    tblItemStatus + "," +
                    "ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)>ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ," +
                    "im.SalesRate," + serverMIdSql + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty," +
                    "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                    "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit," +
                    TotalACClosingStock + " as ACLQty1," +
                    "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty," +
                    xFieldSql +
                    ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom," +
                    "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit," +
                    "ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit," +
                    "ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName," +
                    xfFieldSql +
                    "FROM " + tblItemCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " + orderQtyConImtQry +
                    "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID " +
                    "WHERE  " + lidCartPartyID + " AND ic.CompanyID=? Order by minRateBlock desc", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

            // The adapter is created once. Later refreshes swap the cursor in a posted runnable,
            // so the swap runs on the view's message queue after the current layout pass.
            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this, itemCursor, "ORDER");
                adapter.setOnItemDetailsListner(this);
                lvItems.setAdapter(adapter);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(itemCursor);
                        lvItems.invalidate();
                    }
                });
            }
        } else {
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                // The consolidated view groups extra-quantity cart rows into one row per company,
                // party and item. Quantities and totals are summed, while rate and discount fields
                // come from one of the grouped rows.
                tblItemCart = "(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) XQty,SUM(XCount) as XCount," +
                        "PriceList,IPLRate,IPLUnit, " +
                        "SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty," +
                        "'' as QtyString,BUnit," +
                        "SUM(EFQty) as EFQty,SUM(FQTY) as FQty,SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty," +
                        "'' as FQtyString,FUnit," +
                        "ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit," +
                        "SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType " +
                        "FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID" +
                        ")";
                lidCartPartyID = " ic.LID=? ";
            }
            // The average rate is the summed total over the summed main quantity; for example, 250
            // over 10 gives 25.00. In SQLite, a zero quantity makes the division yield NULL.
            String totalRateSql = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
            String rowAmountSql;
            String totalAmountSql;
            String rateField;
            if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                rowAmountSql = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                totalRateSql = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                totalAmountSql = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                rateField = "ERate";
            } else {
                rateField = "Rate";
                totalAmountSql = "SUM(TotalAmt)";
                rowAmountSql = "TotalAmt";
            }

            // xqty.details holds one JSON object per x-field line with TotalStatus 0, plus one
            // "Total " object with TotalStatus 1 that carries the summed quantities, the average
            // rate and the total. group_concat joins them into a JSON array string for the adapter
            // to parse.
            String query = " SELECT ic._id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC, ifnull(ism.CLQty,0) CLQty1,ifnull(ic.IPLRate,0) IPLRate,0 as  ipDiscount," +
                    "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)>ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock , 0 as RecCount," +
                    "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom, ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLUnit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit, ifnull(im.MRUnit,im.Unit) as MRUnit," +
                    "ifnull(ism.ACLQty,0) ACLQty1,xqty.details,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SBUnit,im.Unit) as SFUnit, " +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto, ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise, " +
                    "ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue, " +
                    "ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit, ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName  FROM " + tblItemCart +
                    " ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE   LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( " +
                    "SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + rateField + "||',\"TotalAmt\":'||" + rowAmountSql + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID " +
                    "UNION ALL " +
                    "SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM " +
                    "( SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty,(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty," + totalRateSql + " as Rate," + totalAmountSql + " as  TotalAmt,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId " +
                    "GROUP BY  efq.CompanyId,LID,ItemID " +
                    ") GROUP BY CompanyId,LID,ItemID" +
                    ") GROUP BY CompanyId,LID,ItemID" +
                    ") xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=?   WHERE " + lidCartPartyID + " and ic.CompanyID=? Order by minRateBlock desc";
            // Parameters bind in order: the godown, the LID of the xqty join, then the cart LID,
            // then the company.
            itemCursor = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), String.valueOf(LID), dbUtils.getCompanyId()});

            if (adapter1 == null) {
                // The adapter receives the state flag, registration, tax type, price list and
                // voucher type once, at creation. Later refreshes change only its cursor.
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, itemCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, selectedVchType);
                adapter1.setOnCartDetailsListner(this);
                lvItems.setAdapter(adapter1);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.changeCursor(itemCursor);
                        lvItems.invalidate();
                    }
                });
            }
        }
        // Runs after every list rebuild, so removing or editing an item also refreshes the ledger
        // summary and voucher amount.
        updateTotal();
    }

    /**
     * With items in the list, back asks before leaving. The carts are not cleared here, and the
     * order is only written by the save button.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(SalesOrderUpdateActivity.this);
                alert_box.setMessage("Do you want to exit entry?");
                alert_box.setTitle("Alert");
                alert_box.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert_box.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert_box.setCancelable(false);
                AlertDialog alertBox = alert_box.create();
                alertBox.show();
            }else {
                finish();
            }
        }
    };

    /**
     * Reads settings, binds views, loads the order into the carts and only then attaches
     * listeners. Loading first matters because setSalesOrderDetailsEntry sets etAddDisc before the
     * ledger map exists, and a watcher that already ran updateTotal would write to that null map.
     */
    @SuppressLint({"ClickableViewAccessibility", "Recycle"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_add);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // These statics are refreshed on each creation because they outlive any single instance.
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();
        // The order master _id to edit. It defaults to 0 when the extra is missing, and then no
        // master row is found.
        ID = getIntent().getIntExtra("ID", 0);
        getSupportActionBar().setTitle("Order");
        currencyNOD = dbUtils.getCurrencyDecimals();

        spinnerDiscMode = findViewById(R.id.spinnerDiscMode);
        // TextViews
        tvVoucherNo = findViewById(R.id.tvVoucherNo);
        tvDate = findViewById(R.id.tvDate);
        tvOutStanding = findViewById(R.id.tvOutStanding);
        tvPriceList = findViewById(R.id.tvPriceList);
        tvAmount = findViewById(R.id.tvAmount);
        // Buttons
        btnSave = findViewById(R.id.btnReceipts);
        addDiscField = findViewById(R.id.addDiscField);

        etAddDisc = findViewById(R.id.etAddDisc);
        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = findViewById(R.id.lvSalesItems);
        tvAmount = findViewById(R.id.tvAmount);
        llTaxField = findViewById(R.id.llTaxField);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        row1 = findViewById(R.id.row1);

        tvGSTIN = findViewById(R.id.tvGSTIN);
        chConfirmed = findViewById(R.id.chConfirmed);
        spinnerVchType = findViewById(R.id.spinnerVchType);
        vchTypeView = findViewById(R.id.vchTypeView);

        NarrationView = findViewById(R.id.NarrationView);
        etNarration = findViewById(R.id.etNarration);
        etDeliveryDate = findViewById(R.id.etDeliveryDate);
        DDView = findViewById(R.id.DDView);
        btnSchemeOffer = findViewById(R.id.btnSchemeOffer);
        GSTNView = findViewById(R.id.GSTNView);

        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = findViewById(R.id.spinnerTimestamp);

        btnChangeAddress = findViewById(R.id.btnChangeAddress);
        if (permissions.CA == 1) {
            btnChangeAddress.setVisibility(View.VISIBLE);
        } else {
            btnChangeAddress.setVisibility(View.GONE);
        }
        if (dbUtils.isGstDisplay()) {
            GSTNView.setVisibility(View.VISIBLE);
        } else {
            GSTNView.setVisibility(View.GONE);
        }

        // Hide Flags
        if (userMenuSettings.HDSC == 1) {
            // The view is only looked up when it has to be hidden, so the field stays null
            // otherwise.
            lblDiscField = findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }
        if (dbUtils.isHideTaxPerc() || dbUtils.isXfSingleEntryView()) {
            lblTaxField = findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), DividerItemDecoration.VERTICAL));

        // Both statics are reset, so a date picked in an earlier instance is not reused. The empty
        // VoucherDate makes the save step fall back to the stored date.
        dateFilter = 0;
        VoucherDate = "";
        setSalesOrderDetailsEntry();

        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With LDS on, updateTotal itself writes the slab percentage into this field.
                // Skipping the recompute here stops that setText from calling updateTotal again
                // without end.
                if (permissions.LDS == 0) {
                    updateTotal();
                }
            }
        });
        // Tapping the right-hand drawable of the amount toggles row1 between visible and gone.
        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {
                if (row1.getVisibility() == View.VISIBLE) {
                    row1.setVisibility(View.GONE);
                } else {
                    row1.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);

        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);

        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);

        // The voucher date can only be changed by long press when both the company setting and the
        // user's CVD flag allow it, and the default-date flag is not "Yes".
        if (dbUtils.isChangeVchDate() && userMenuSettings.CVD == 1) {
            if (!dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
                tvDate.setOnLongClickListener(this);
            }
        }
        if (dbUtils.isOrderDeliveryDate()) {
            etDeliveryDate.setOnClickListener(this);
        }

        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Closes the list, item and totals cursors that may still be open when the activity ends.
     */
    @Override
    protected void onDestroy() {
        if (itemCursor != null)
            itemCursor.close();
        if (cr != null)
            cr.close();
        if (cTotal != null)
            cTotal.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The button is disabled for the whole check and save. Every failing check re-enables it.
        // The checks run in order: minimum-rate items, confirmation, zero-rate items (when ZRI is
        // 1), then the delivery date (when that feature is on).
        if (v == btnSave) {
            v.setEnabled(false);
            if (dbUtils.hasBelowMinimumRateItems()) {
                showAlertDialog2("Some items have Rate below Min-Rate."
                        + "\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
            } else if (!confirmStatus) {
                Utils.showToast("Confirm Order Before Save", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
            } else {
                if (userMenuSettings.ZRI == 1 && dbUtils.hasZeroRateCartItems()) {
                    Utils.showToast("Item Rate Should Greater Than Zero", Toast.LENGTH_LONG);
                    btnSave.setEnabled(true);
                } else {
                    if (dbUtils.isOrderDeliveryDate() && etDeliveryDate.getText().toString().trim().length() <= 0) {
                        Utils.showToast("Please Select Date Of Delivery", Toast.LENGTH_LONG);
                        btnSave.setEnabled(true);
                    } else {
                        saveSaleOrderEntry();
                    }
                }
            }
        } else if (v == btnScanItem) {
        } else if (v == btnAddItemList) {
            // Adding items changes the cart, so the confirmation is cleared and must be ticked
            // again before saving.
            chConfirmed.setChecked(false);
            Intent nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesItemListActivity.class);
            // Each later assignment overrides the earlier ones. With the extra-quantity cart or
            // MPLG, the x-field entry screen is always used, in group-wise or plain form.
            if (permissions.groupwise == 1) {
                nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesGroupWiseItemListNewActivity.class);
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);
                } else if (permissions.itemImage == 1) {
                    nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesGroupWiseItemWithImageListActivity.class);
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }
            } else {
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesDialogEntryItemListActivity.class);
                    if (permissions.itemImage == 1) {
                        nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else {
                    if (permissions.itemImage == 1) {
                        nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesItemWithImageListActivity.class);
                    }
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    nextActivity = new Intent(SalesOrderUpdateActivity.this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }
            // ISUPDATE and MASTERID tell the item screen that it is editing this saved order.
            nextActivity.putExtra("LID", LID);
            nextActivity.putExtra("LNAME", LName);
            nextActivity.putExtra("SMODE", "");
            nextActivity.putExtra("PRICELIST", priceList);
            nextActivity.putExtra("ISUPDATE", true);
            nextActivity.putExtra("MASTERID", ID);
            nextActivity.putExtra("VCHTYPE", "SALEORDER");
            startActivity(nextActivity);

        } else if (v == tvPriceList) {
            // The price list can change only when UPR is 1 and the list is empty. Rows already in
            // the cart were priced from the current list.
            if (userMenuSettings.UPR == 1) {
                if (itemCursor != null && itemCursor.getCount() > 0) {
                    Utils.showToast("PriceList could not change", Toast.LENGTH_LONG);
                } else {
                    chConfirmed.setChecked(false);
                    Intent i = new Intent(SalesOrderUpdateActivity.this, SelectFieldsActivity.class);
                    i.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(i);
                }
            } else {
                Utils.showToast("PriceList could not change", Toast.LENGTH_LONG);
            }
        } else if (v == etDeliveryDate) {
            // Set before the picker is shown, so that onDateSet writes into the delivery date
            // field.
            dateFilter = 1;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Delivery Date");
        } else if (v == btnSchemeOffer) {
            Intent nextActivity = new Intent(SalesOrderUpdateActivity.this, SchemeSelectionActivity.class);
            nextActivity.putExtra("LID", LID);
            nextActivity.putExtra("REQUEST", "ORDER");
            nextActivity.putExtra("ISUPDATE", true);
            nextActivity.putExtra("MASTERID", ID);
            startActivity(nextActivity);
        } else if (v == btnChangeAddress) {
            Intent nextActivity = new Intent(SalesOrderUpdateActivity.this, ConsigneeAddressActivity.class);
            // The current consignee data goes to the address screen. Its result replaces
            // consigneeData through activityforConsigneeResult.
            nextActivity.putExtra("DATA", consigneeData);
            nextActivity.putExtra("LID", LID);
            activityforConsigneeResult.launch(nextActivity);
        }
    }

    /**
     * Rewrites the whole saved order from the cart. Stock is adjusted in two passes: old detail
     * quantities are returned first, then the new ones are deducted. All detail, scheme, ledger
     * and consignee rows for this master id are deleted and inserted again, and the activity
     * finishes.
     */
    private void saveSaleOrderEntry() {
        btnSave.setEnabled(false);
        Cursor c = null;
        String tblItemCart, lidCartPartyID;
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblItemCart = "ExtraQtyFieldsCart";
            lidCartPartyID = "ic.LID=?";
        } else {
            tblItemCart = "ItemDetailsCart";
            lidCartPartyID = "ic.PartyID=?";
        }
        // Sums all cart rows, including zero totals. hasItemsInCart uses the result as the
        // denominator when it spreads an item-wise discount.
        String query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + tblItemCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  " + lidCartPartyID + "  and ic.CompanyID=? ";
        c = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        cTotal = c;

        double subTotal = 0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                subTotal = c.getDouble(0);
            }
            c.close();
        }
        // When this returns true, cr holds the per-item rows used below. Otherwise nothing is
        // written and the user is asked to select items.
        if (hasItemsInCart(LID, subTotal)) {
            ContentValues values = new ContentValues();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(cal.getTime());

            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = vdate;
            }
            // The picked voucher date is kept only where changing it is allowed
            if (!(dbUtils.isChangeVchDate() && userMenuSettings.CVD == 1)) {
                VoucherDate = vdate;
            } else if (dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
                VoucherDate = vdate;
            }

            ContentValues values2 = new ContentValues();
            ContentValues values3 = new ContentValues();

            // Party contact fields are read again from the party masters at save time, so the
            // master row gets the current address, GSTIN, state and mailing name.
            getCustomerDetails();


            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("Address",  LAddress);
            values.put("Address2", LAddress2);
            values.put("Address3", LAddress3);
            values.put("Email", Email);
            values.put("Mob", Mobile);
            values.put("VoucherDate", VoucherDate);
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList",  priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            // ItemCount is the number of cart rows read into cr. For the extra-quantity cart, that
            // means x-field lines rather than distinct items.
            values.put("ItemCount", cr.getCount());
            values.put("GSTIN", GSTIN);
            values.put("State",  State);

            values.put("addDiscType", selectedAddDiscMode);
            // A blank entry or a lone "." is stored as an empty string, matching how updateTotal
            // treats it as 0.
            values.put("addDiscEntered", etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? etAddDisc.getText().toString().trim() : "");
            values.put("partyParent", parent);
            values.put("UpdatedTime",  currentDateandTime);
            if (dbUtils.isOrderDeliveryDate()) {
                values.put("DeliveryDate", etDeliveryDate.getText().toString().trim());
            } else {
                // Without the delivery-date feature, the delivery date is the date part of the
                // voucher date.
                values.put("DeliveryDate", dbUtils.getDateOf(VoucherDate));
            }
            values.put("TimeStampValue", selectedTimeStamp);
            if (permissions.CA == 1 && consigneeData != null) {
                if (!consigneeData.ConsigneeName.isEmpty()) {
                    values.put("HasConsigneeDetails", "Yes");
                } else {
                    values.put("HasConsigneeDetails", "No");
                }
            } else {
                values.put("HasConsigneeDetails", "No");
            }
            values.put("PINCode",  PinCode);
            values.put("MailingName",  MailingName);
            db.update("SalesOrderMaster", values, "_id=? AND CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // First pass: each old detail row gives its main plus free quantity back to MLSTKQty,
            // and its alternate quantities back to AMLSTKQty, in this godown. For example, ConvQty
            // 4 and FConvQty 1 add 5.
            Cursor cItem = db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty,SConvQty,SAConvQty FROM SalesOrderDetails WHERE MID=?", new String[]{String.valueOf(ID)});
            if (cItem != null) {
                for (int i = 0; i < cItem.getCount(); i++) {
                    cItem.moveToPosition(i);
                    db.execSQL("UPDATE ItemMasterStock SET MLSTKQty=MLSTKQty+" + (cItem.getDouble(1) + cItem.getDouble(2)) + ",AMLSTKQty=AMLSTKQty+" + (cItem.getDouble(3) + cItem.getDouble(4)) + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cItem.getString(0), dbUtils.getCompanyId(), dbUtils.getGodown()});
                }
                cItem.close();
            }
            // The old detail rows go only after their quantities have been returned, because the
            // first pass reads them.
            db.delete("SalesOrderDetails", "MID=?", new String[]{String.valueOf(ID)});
            // setItemDetails stripped the scheme quantities out of the free quantities when
            // loading. They are added back here, so the saved enteredFQty, fQty, FConvQty and
            // AFConvQty include scheme quantities again, for example EFQty 2 plus SEQty 1 stores
            // 3.
            for (int i = 0; i < cr.getCount(); i++) {
                cr.moveToPosition(i);
                values2.put("MID", ID);
                values2.put("VchId", vchID1);
                values2.put("ItemID", cr.getInt(1));
                values2.put("ItemName", cr.getString(2));
                values2.put("Qty", cr.getDouble(14));
                values2.put("Unit",  cr.getString(12));
                values2.put("Rate", cr.getDouble(13));
                values2.put("Vat", cr.getDouble(5));
                values2.put("VatAmt", cr.getDouble(25));
                values2.put("total", cr.getDouble(19));
                values2.put("disc", cr.getDouble(18));
                values2.put("discval", cr.getDouble(22));
                values2.put("Ledger", cr.getDouble(24));
                values2.put("CompanyId", dbUtils.getCompanyId());
                values2.put("IGST", cr.getDouble(5));
                values2.put("CGST", cr.getDouble(7));
                values2.put("SGST", cr.getDouble(6));
                values2.put("CESS", cr.getDouble(8));
                values2.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : cr.getString(4).trim());
                values2.put("enteredRate", cr.getDouble(11));
                values2.put("KFC", cr.getDouble(9));
                values2.put("EnteredDisc", cr.getDouble(16));
                values2.put("adddiscVal", cr.getDouble(23));
                values2.put("eneteredQty", cr.getDouble(10));
                values2.put("enteredFQty", cr.getDouble(20) + cr.getDouble(41));
                values2.put("fQty", cr.getDouble(21) + cr.getDouble(42));
                values2.put("CESSAmt", cr.getDouble(26));
                values2.put("DiscType", cr.getString(17));
                values2.put("PriceList", cr.getString(28));
                values2.put("IPLRate", cr.getDouble(30));
                values2.put("IPLUnit", cr.getString(31));
                values2.put("ConvQty", cr.getDouble(32));
                values2.put("FConvQty", cr.getDouble(33) + cr.getDouble(43));
                values2.put("QtyString", cr.getString(34));
                values2.put("FQtyString", cr.getString(35));
                values2.put("FUnit", cr.getString(36));
                values2.put("AConvQty", cr.getDouble(37));
                values2.put("AFConvQty", cr.getDouble(38) + cr.getDouble(44));
                values2.put("RateUnit", cr.getString(39));
                values2.put("LItemName", cr.getString(40));
                values2.put("SEQty", cr.getDouble(41));
                values2.put("SQty", cr.getDouble(42));
                values2.put("SConvQty", cr.getDouble(43));
                values2.put("SAConvQty", cr.getDouble(44));
                values2.put("XID", cr.getInt(45));
                values2.put("XField", cr.getString(46));
                values2.put("XQty", cr.getDouble(47));
                values2.put("XCount", cr.getDouble(48));
                values2.put("SBUnit", cr.getString(49));
                values2.put("SFUnit", cr.getString(50));
                values2.put("TConvQty", cr.getDouble(51));
                values2.put("TFConvQty", cr.getDouble(52));
                values2.put("XBarcode", "");
                values2.put("XBarUnit", "");
                values2.put("XBarPrice", 0);
                values2.put("XBarPriceType", "");
                values2.put("Excise", cr.getDouble(53));
                values2.put("ExciseAmt", cr.getDouble(54));
                values2.put("XFField", cr.getString(57));
                values2.put("XFQty", cr.getDouble(58));
                values2.put("XFCount", cr.getDouble(59));
                values2.put("ItemCode", cr.getString(60).trim());
                db.insert("SalesOrderDetails", null, values2);
                // Second pass: the new main, free and scheme quantities are deducted from stock.
                // The result is rounded to the item's main and alternate decimal places, columns
                // 55 and 56.
                db.execSQL("UPDATE ItemMasterStock SET MLSTKQty=ROUND(MLSTKQty-" + (cr.getDouble(32) + cr.getDouble(33) + cr.getDouble(43)) + "," + cr.getInt(55) + "),AMLSTKQty=ROUND(AMLSTKQty-" + (cr.getDouble(37) + cr.getDouble(38) + cr.getDouble(44)) + "," + cr.getInt(56) + ") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cr.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
            }
            // The consolidated table is rebuilt from the rows just inserted, with one row per
            // item. Quantities and amounts are summed, and the x-field columns are blanked.
            if (dbUtils.isXfSingleEntryView()) {
                db.delete("SalesOrderXFSingleDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                db.execSQL("Insert into SalesOrderXFSingleDetails Select MID,VchId,ItemID,ItemName,SUM(Qty) as Qty,Unit,Rate,Vat,Sum(VatAmt) as VatAmt,SUM(total) as total,disc,SUM(discval) as discval,Ledger,companyId,IGST,CGST,SGST,CESS,HSN,enteredRate,KFC,EnteredDisc,SUM(eneteredQty) as eneteredQty,SUM(enteredFQty) as enteredFQty,SUM(fQty) as fQty,adddiscVal,SUM(CESSAmt) as CESSAmt,'No' as STKNegPermission,DiscType,PriceList,IPLRate,IPLUnit,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,'' as QtyString,'' as FQtyString,FUnit,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty,RateUnit,LItemName,SUM(SEQty) as SEQty,SUM(SQty) as SQty,SUM(SConvQty) as SConvQty,SUM(SAConvQty) as SAConvQty,0 as XID,'' as XField,SUM(XQty) as  XQty,SUM(XCount) as XCount,SBUnit,SFUnit,SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType,Excise,SUM(ExciseAmt) as ExciseAmt,'' as XFField,SUM(XFQty) as  XFQty,SUM(XFCount) as XFCount,ifnull(ItemCode,'') as ItemCode FROM SalesOrderDetails WHERE MID=? and CompanyId=? GROUP BY MID,CompanyId,ItemId", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            }

            // Scheme rows are replaced from SchemeDetailsCart only when the free-item scheme
            // feature is on. Otherwise the old rows are deleted and none are written.
            db.delete("SalesOrderSchemeDetails", "MID=?", new String[]{String.valueOf(ID)});
            if (dbUtils.isFreeItemScheme()) {
                Cursor cScheme = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
                if (cScheme != null) {
                    for (int i = 0; i < cScheme.getCount(); i++) {
                        cScheme.moveToPosition(i);
                        values3.clear();
                        values3.put("MID", ID);
                        values3.put("VchId", vchID1);
                        values3.put("CompanyId", cScheme.getInt(0));
                        values3.put("SchemeFor", cScheme.getInt(1));
                        values3.put("ItemId", cScheme.getInt(2));
                        values3.put("DiscType", cScheme.getString(3).trim());
                        values3.put("EDisc", cScheme.getDouble(4));
                        values3.put("DiscAmt", cScheme.getDouble(5));
                        values3.put("EQty", cScheme.getDouble(6));
                        values3.put("Qty", cScheme.getDouble(7));
                        values3.put("Unit", cScheme.getString(8).trim());
                        values3.put("ConvQty", cScheme.getDouble(9));
                        values3.put("AConvQty", cScheme.getDouble(10));
                        db.insert("SalesOrderSchemeDetails", null, values3);
                    }
                    cScheme.close();
                }
            }

            db.delete("SalesOrderLedgerDetails", "MID=?", new String[]{String.valueOf(ID)});

            // Every ledger summary entry, taxes and zero values included, is saved in display
            // order.
            for (String key : ledger.keySet()) {
                values3.clear();
                values3.put("MID", ID);
                values3.put("CompanyId", dbUtils.getCompanyId());
                values3.put("VchId", vchID1);
                values3.put("Ledger",  key);
                values3.put("Amount", ledger.get(key));
                db.insert("SalesOrderLedgerDetails", null, values3);
            }
            db.delete("SalesOrderLedgerDetails2", "MID=?", new String[]{String.valueOf(ID)});

            // Groups the new details by tax rate over positive totals. Each group's tax is the sum
            // of per-row rounded amounts on total minus item discount; for example, two rows of
            // 100 and 200 at 9% CGST give cgstTot 9.00 plus 18.00, which is 27.00.
            String query1 = "Select SUM(round((total-adddiscVal)+0.00000000000009," + currencyNOD + ")) tot,CGST,SGST,round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") cgstTot,round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") sgstTot,round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") igstTot,IGST from SalesOrderDetails  where MID=" + ID + " and CompanyId=" + dbUtils.getCompanyId() + " and total>0  group by CGST,SGST,IGST";
            Cursor cTotal = MRApplication.db.rawQuery(query1, null);
            if (cTotal != null) {
                if (cTotal.getCount() > 0) {
                    // With item-wise discount, the discount row is written first in the rate-wise
                    // ledger table, ahead of the tax rows.
                    if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                        values3.clear();
                        values3.put("MID", ID);
                        values3.put("CompanyId", dbUtils.getCompanyId());
                        values3.put("VchId", vchID1);
                        values3.put("Ledger", Discount);
                        values3.put("Amount", ledger.get(Discount));
                        db.insert("SalesOrderLedgerDetails2", null, values3);
                    }
                    if (permissions.gstTax == 1) {
                        // Intra-state parties get a CGST and an SGST row for each rate group,
                        // named with the rate. Inter-state parties get one IGST row per group.
                        if (ledgerIntraSate) {
                            for (int i = 0; i < cTotal.getCount(); i++) {
                                cTotal.moveToPosition(i);
                                String cGSTledger = "CGST@" + MRApplication.decimal.format(cTotal.getDouble(1));
                                values3.clear();
                                values3.put("MID", ID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", cGSTledger);
                                values3.put("Amount", cTotal.getDouble(3));
                                db.insert("SalesOrderLedgerDetails2", null, values3);
                                String sGSTledger = "SGST@" + MRApplication.decimal.format(cTotal.getDouble(2));
                                values3.clear();
                                values3.put("MID", ID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", sGSTledger);
                                values3.put("Amount", cTotal.getDouble(4));
                                db.insert("SalesOrderLedgerDetails2", null, values3);
                            }
                        } else {
                            for (int i = 0; i < cTotal.getCount(); i++) {
                                cTotal.moveToPosition(i);
                                String iGSTledger = "IGST@" + MRApplication.decimal.format(cTotal.getDouble(6));
                                values3.clear();
                                values3.put("MID", ID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", iGSTledger);
                                values3.put("Amount", cTotal.getDouble(5));
                                db.insert("SalesOrderLedgerDetails2", null, values3);
                            }
                        }
                    } else if (permissions.gstTax == 0) {
                        // The VAT rows take their rate from the IGST column and their amount from
                        // igstTot.
                        for (int i = 0; i < cTotal.getCount(); i++) {
                            cTotal.moveToPosition(i);
                            String vatLedger = "VAT@" + MRApplication.decimal.format(cTotal.getDouble(6));
                            values3.clear();
                            values3.put("MID", ID);
                            values3.put("CompanyId", dbUtils.getCompanyId());
                            values3.put("VchId", vchID1);
                            values3.put("Ledger", vatLedger);
                            values3.put("Amount", cTotal.getDouble(5));
                            db.insert("SalesOrderLedgerDetails2", null, values3);
                        }
                    }

                    // After the rate-wise tax rows, CESS, TCS and Round Off are copied from the
                    // summary. Discount is also copied when it was not item-wise, since only that
                    // kind was not written earlier.
                    for (String key : ledger.keySet()) {
                        if (key.equals("CESS") || key.equals("TCS") || key.equals(RoundOff)) {
                            values3.clear();
                            values3.put("MID", ID);
                            values3.put("CompanyId", dbUtils.getCompanyId());
                            values3.put("VchId", vchID1);
                            values3.put("Ledger", key);
                            values3.put("Amount", ledger.get(key));
                            db.insert("SalesOrderLedgerDetails2", null, values3);
                        } else {
                            if (key.equals(Discount) && dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
                                values3.clear();
                                values3.put("MID", ID);
                                values3.put("CompanyId", dbUtils.getCompanyId());
                                values3.put("VchId", vchID1);
                                values3.put("Ledger", key);
                                values3.put("Amount", ledger.get(key));
                                db.insert("SalesOrderLedgerDetails2", null, values3);
                            }
                        }
                    }
                }
                cTotal.close();
            }
            // cr was taken over from hasItemsInCart and is closed here once every detail row has
            // been written.
            cr.close();
            db.delete("SalesOrderConsigneeAddressDetails", "MID=?", new String[]{String.valueOf(ID)});
            // A consignee row is written only when the CA permission is on and a non-empty
            // consignee name exists. The old row is deleted either way.
            if (permissions.CA == 1 && consigneeData != null) {
                if (!consigneeData.ConsigneeName.isEmpty()) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("MID", ID);
                    cValues.put("VchId", vchID1);
                    cValues.put("CompanyId", dbUtils.getCompanyId());
                    cValues.put("ConsigneeName", consigneeData.ConsigneeName.trim());
                    cValues.put("Address1", consigneeData.Address1.trim());
                    cValues.put("Address2", consigneeData.Address2.trim());
                    cValues.put("Address3", consigneeData.Address3.trim());
                    cValues.put("City", consigneeData.City);
                    cValues.put("Country", consigneeData.Country);
                    cValues.put("State", consigneeData.State);
                    cValues.put("PinCode", consigneeData.PinCode);
                    cValues.put("Email", consigneeData.Email);
                    cValues.put("ContactNo", consigneeData.ContactNo);
                    cValues.put("GSTIN", consigneeData.GSTIN);
                    db.insert("SalesOrderConsigneeAddressDetails", null, cValues);
                }
            }
            Utils.showToast("Sales Order Updated Successfully", Toast.LENGTH_LONG);
            finish();
        } else {
            Utils.showToast("Please Select Items", Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
        }

    }

    /**
     * Fires when the adapter is set and whenever the user picks an item. Discount mode changes
     * recompute totals at once, while the time stamp is only kept for the save step.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.spinnerDiscMode) {
            selectedAddDiscMode = ((TextView) selectedView).getText().toString().trim();
            updateTotal();
        } else if (viewId == R.id.spinnerTimestamp) {
            selectedTimeStamp = ((TextView) selectedView).getText().toString().trim();
        } else if (viewId == R.id.spinnerVchType) {
            if (permissions.VchType == 1) {
                selectedVchType = ((TextView) selectedView).getText().toString().trim();
                // B2B maps to the "ORDER" request and any other type to "ORDERB2C". Without the
                // VchType permission, B2B is forced.
                if (selectedVchType.equals("B2B")) {
                    reqSVchDetail = "ORDER";
                } else {
                    reqSVchDetail = "ORDERB2C";
                }
            } else {
                selectedVchType = "B2B";
                reqSVchDetail = "ORDER";
            }
        }
    }

    /**
     * Puts each spinner back on the position of its last known value, or on position 0 when that
     * value is not in the array.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        int viewId = parent.getId();
        if (viewId == R.id.spinnerDiscMode) {
            spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
        } else if (viewId == R.id.spinnerTimestamp) {
            spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else if (viewId == R.id.spinnerVchType) {
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
        }
    }

    /**
     * Opens the item editor matching the entry mode. Extra-quantity entry overrides the dialog
     * choice, and the consolidated view uses its own editor. On return, onResume refreshes the
     * list.
     */
    @Override
    public void onItemClick(SItemListDataHolder data) {
        Intent nextActivity = new Intent(SalesOrderUpdateActivity.this, UpdateItemEntryActivity.class);
        if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
            nextActivity = new Intent(SalesOrderUpdateActivity.this, UpdateItemDialogEntryActivity.class);
        }
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {

            nextActivity = new Intent(SalesOrderUpdateActivity.this, UpdateItemXFieldDialogEntryActivity.class);
            if(dbUtils.isXfSingleEntryView()){
                nextActivity = new Intent(SalesOrderUpdateActivity.this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
        }
        nextActivity.putExtra("FROM", "SALEORDER");
        nextActivity.putExtra("LID", LID);
        nextActivity.putExtra("INTRASTATE", ledgerIntraSate);
        nextActivity.putExtra("REGULARSTATUS", ledgerisRegular);
        nextActivity.putExtra("TAXTTYPE", taxType);
        nextActivity.putExtra("PRICELIST", priceList);
        nextActivity.putExtra("DATA", data);
        startActivity(nextActivity);
    }

    @Override
    public void onRemoveItem(SItemListDataHolder data) {
    }

    /**
     * Asks before removal. The Yes handler deletes the item from both carts and rebuilds the list
     * and totals.
     */
    @Override
    public void onRemoved(SItemListDataHolder data1) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(SalesOrderUpdateActivity.this);
        alert_box.setMessage("Do you want to Remove " + data1.ItemName + " From List?");
        alert_box.setTitle("Alert");
        alert_box.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        alert_box.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In the plain cart, every row of this item for the party is removed.
                db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data1.ItemId)});
                // In the extra-quantity cart, the _id must also match XID, so only that single
                // x-field line goes.
                db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data1.ItemId), String.valueOf(data1.XID)});

                invoiceItemList();
            }
        });
        alert_box.setCancelable(false);
        AlertDialog alertBox = alert_box.create();
        alertBox.show();

    }

    /**
     * Mirrors the checkbox into confirmStatus, which the save button requires to be true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.chConfirmed) {
            confirmStatus = isChecked;
        }
    }

    /**
     * Rebuilds voucherTotalAmt and the ledger map from the cart. The order is: subtotal, item-wise
     * discount, excise, taxes, CESS, then non-item-wise discount, TCS and round-off. Each step
     * adds its signed amount to the total. It ends by redrawing the summary rows.
     */
    private void updateTotal() {

        voucherTotalAmt = 0;
        Cursor c = null;
        String tblItemCart, lidCartPartyID;
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblItemCart = "ExtraQtyFieldsCart";
            lidCartPartyID = "ic.LID=?";
        } else {
            tblItemCart = "ItemDetailsCart";
            lidCartPartyID = "ic.PartyID=?";
        }
        String AmtMU1CurrencyDecial = "SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 ";
        // Only rows with a positive total count. Column 0 is the raw sum, and column 1 is the sum
        // of per-row rounded totals.
        String query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal," + AmtMU1CurrencyDecial + "  FROM " + tblItemCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  " + lidCartPartyID + "  and ic.CompanyID=? and ic.TotalAMT>0";
        c = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        cTotal = c;
        double subTotal = 0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                subTotal = c.getDouble(0);
                voucherTotalAmt = voucherTotalAmt + c.getDouble(0);
            }
            c.close();
        }

        // With ledger discount slabs, the gross voucher value picks a percentage from
        // getDiscountSlab, which is written into the discount field. The field's watcher skips the
        // recompute when LDS is on.
        if (permissions.LDS == 1 && hasLedgerDiscoundSlab) {
            double discPer = getSlabCheckingVoucherAmt();
            String sPer = dbUtils.getDiscountSlab(LID, LName, discPer);
            etAddDisc.setText(sPer);
        }

        // A blank field or a lone "." counts as 0; other text is parsed as a double.
        EAddDisc = etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;

        // The subtotal label shows item totals before any discount or tax.
        tvSubTotal.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
        // Item-wise discount is applied here, before the tax query, because the taxes below are
        // charged on each row after its share is removed.
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                if (selectedAddDiscMode.equals("Amt")) {
                    AddDiscAmt = EAddDisc;
                } else {
                    // In percent mode the discount is that share of the subtotal; for example, 5%
                    // of 1000 gives 50. A positive value is stored negated, so the summary shows
                    // -50 and the total drops by 50.
                    AddDiscAmt = (dbUtils.roundValue(((EAddDisc * subTotal) / 100), currencyNOD));
                }
                if (AddDiscAmt > 0) {
                    ledger.put(Discount, (AddDiscAmt * -1));
                } else {
                    ledger.put(Discount, AddDiscAmt);
                }

                voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1);
            }
        } else {
            AddDiscAmt = 0;
            voucherTotalAmt = voucherTotalAmt + AddDiscAmt;
        }

        // EXCISEAmt and TCSAmt are SQL fragments that are spliced into the totals query. The "0"
        // defaults make them add nothing when the feature is off.
        String TCSAmt = "0";
        String EXCISEAmt = "0";
        if (permissions.EXCS == 1) {

            EXCISEAmt = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        }
        double TCSValue = 0.0;
        if (ledgerisTCSApplicable) {
            TCSValue = dbUtils.getTcsRate(ledgerPAN.trim().length());
            TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+" +
                    "round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
            if (!ledgerIntraSate) {
                TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+" +
                        "round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        }

        // Result columns read below: 0 subTotal, 1 rounded subTotal, 2 SGST, 3 CGST, 4 IGST, 5
        // CESS, 6 KFC, 7 TCS and 8 excise. Each tax is the sum of per-row amounts rounded to
        // currency decimals.
        String sql = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal," + AmtMU1CurrencyDecial + "," +
                "    SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt," +
                "    SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt," +
                "    SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt," +
                "    SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt," +
                "    SUM(round(((ifnull(ic.TotalAMT,0)+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," +
                "" + TCSAmt + " as TCSAmt,SUM(" + EXCISEAmt + ") as ExciseAmt  FROM " + tblItemCart + " ic " +
                " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "    LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE " + lidCartPartyID + "  and ic.CompanyID=? " +
                " and ic.TotalAMT>0";
        // For item-wise discount, every row's base becomes its total minus AddDiscAmt times its
        // share of the subtotal. Excise and every tax, TCS included, are charged on that reduced
        // base.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            EXCISEAmt = "0";
            if (permissions.EXCS == 1) {
                EXCISEAmt = "round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + "))*Excise/100)+0.00000000000009," + currencyNOD + ")";
            }
            if (ledgerisTCSApplicable) {
                TCSValue = dbUtils.getTcsRate(ledgerPAN.trim().length());
                TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
                if (!ledgerIntraSate) {
                    TCSAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + EXCISEAmt + ")-" + AddDiscAmt + ")*" + TCSValue + "/100)+0.00000000000009," + currencyNOD + ")";
                }
            }

            sql = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal," + AmtMU1CurrencyDecial + ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt," +
                    "SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + EXCISEAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + TCSAmt + " as TCSAmt,SUM(" + EXCISEAmt + ") as ExciseAmt  FROM " + tblItemCart + " ic " +
                    "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId   " +
                    "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  " + lidCartPartyID + "  and ic.CompanyID=? and ic.TotalAMT>0";
        }

        c = db.rawQuery(sql, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        cTotal = c;

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                // Excise enters the total first, since every tax base above already includes it.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(8);
                }

                // GST parties within the state get SGST and CGST, plus KFCESS when unregistered
                // and legacy rounding is on. Other GST parties get IGST.
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(2);

                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(3);
                        if ((!ledgerisRegular) && dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cTotal.getDouble(6));
                            voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT reads the IGST amount column.
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(5);
                }
                // A discount that is not item-wise is applied after the taxes, so the taxes above
                // were charged on undiscounted totals.
                if (dbUtils.isAdditionalDisc()) {
                    if (!dbUtils.isAddDiscItemWise()) {
                        if (selectedAddDiscMode.equals("Amt")) {
                            AddDiscAmt = EAddDisc;
                        } else {
                            AddDiscAmt = (dbUtils.roundValue(((subTotal * EAddDisc) / 100), currencyNOD));
                        }
                        if (AddDiscAmt > 0) {
                            ledger.put(Discount, (AddDiscAmt * -1));
                        } else {
                            ledger.put(Discount, AddDiscAmt);
                        }
                        voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1);
                    }
                } else {
                    AddDiscAmt = 0;
                    voucherTotalAmt = voucherTotalAmt + AddDiscAmt;
                }
                // TCS is rounded to a whole number before it enters both the summary and the
                // total.
                if (ledgerisTCSApplicable) {
                    ledger.put("TCS", dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt = voucherTotalAmt + dbUtils.roundValue(cTotal.getDouble(7), 0);
                }

                // The remainder is the fractional part in units of the last currency decimal; for
                // example, 123.37 with two decimals gives 37. The step cases compare that
                // remainder with 25, 50 and 75.
                if (isRoundOff) {
                    double Tot = dbUtils.roundValue(voucherTotalAmt, 0);
                    double RmdVal = (int) voucherTotalAmt;
                    RmdVal = dbUtils.roundValue((voucherTotalAmt - RmdVal) * Math.pow(10, currencyNOD), 0);
                    double TCSValue1 = 0;
                    switch (roundtovalue) {
                        case "0.25":
                        case "0.025":
                        case "0.250":
                            // Quarter steps round to the nearest multiple of 25: 37 leaves 12,
                            // which is within 12, so Round Off is -0.12 and the total is 123.25.
                            // 40 leaves 15, so Round Off is +0.10 and the total is 123.50.
                            if (RmdVal == 0 || RmdVal == 50 || RmdVal == 25 || RmdVal == 75) {
                                TCSValue1 = 0.00;
                            } else {
                                TCSValue1 = RmdVal % 25;
                                TCSValue1 = TCSValue1 * Math.pow(10, currencyNOD * -1);
                                if (!(TCSValue1 > 0 && TCSValue1 <= (12 * Math.pow(10, currencyNOD * -1)))) {
                                    if (TCSValue1 != 0.00) {
                                        TCSValue1 = (25 * Math.pow(10, currencyNOD * -1)) - TCSValue1;
                                    }
                                } else {
                                    TCSValue1 = TCSValue1 * -1;
                                }
                            }
                            break;
                        case "0.50":
                        case "0.050":
                        case "0.500":
                            // Half steps round to the nearest multiple of 50: 37 gives +0.13 and a
                            // total of 123.50, while 20 gives -0.20 and a total of 123.00.
                            if (RmdVal == 0 || RmdVal == 50) {
                                TCSValue1 = 0.00;
                            } else {
                                TCSValue1 = RmdVal % 50;
                                TCSValue1 = TCSValue1 * Math.pow(10, currencyNOD * -1);
                                if (!(TCSValue1 > 0 && TCSValue1 <= (24 * Math.pow(10, currencyNOD * -1)))) {
                                    if (TCSValue1 != 0.00) {
                                        TCSValue1 = (50 * Math.pow(10, currencyNOD * -1)) - TCSValue1;
                                    }
                                } else {
                                    TCSValue1 = TCSValue1 * -1;
                                }
                            }
                            break;
                        default:
                            // Any other setting rounds to a whole number. Round Off is Tot minus
                            // the total, for example -0.37 when 123.37 rounds to 123.
                            TCSValue1 = Tot - voucherTotalAmt;
                            break;
                    }
                    ledger.put(RoundOff, dbUtils.roundValue(TCSValue1, currencyNOD));
                    voucherTotalAmt = voucherTotalAmt + dbUtils.roundValue(TCSValue1, currencyNOD);

                }

                // The final total is rounded to currency decimals, which clears the floating error
                // left by the additions above.
                voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
            }
            cTotal.close();
        }
        updateLedgerView();
    }

    /**
     * Replaces all summary rows with one inflated row per ledger key, in map order, each showing
     * its amount to currency decimals.
     */
    private void updateLedgerView() {
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (String key : ledger.keySet()) {
            View row = minFlater.inflate(R.layout.list_view_report_header1, null, false);
            TextView tvLeger = row.findViewById(R.id.tvLedger);
            TextView tvAmt = row.findViewById(R.id.tvTotal);

            tvLeger.setText(key);
            tvAmt.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
            llTaxField.addView(row);
        }
    }

    /**
     * Runs on first show and after every item or scheme screen returns, so the list and totals
     * always reflect the current cart. Schemes are re-checked only when no item is below its
     * minimum rate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invoiceItemList();
        if (dbUtils.hasBelowMinimumRateItems()) {
            showAlertDialog2("Some items have Rate below Min-Rate."
                    + "\nPlease Enter valid rate. ");
        } else {
            if (dbUtils.isFreeItemScheme()) {
                schemeManagement();
            }
        }
    }

    /**
     * The scheme button appears when an ORDER scheme is applicable. Its icon switches to the other
     * drawable once the cart already holds a scheme for this party.
     */
    private void schemeManagement() {
        if (dbUtils.hasApplicableScheme("ORDER")) {
            btnSchemeOffer.setVisibility(View.VISIBLE);
            btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_redeem_black_24dp, 0, 0, 0);
            if (dbUtils.hasSchemeInCart(LID, 0, 0)) {
                btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_redeemblack_24dp, 0, 0, 0);
            }
        } else {
            btnSchemeOffer.setVisibility(View.GONE);
        }
    }


    /**
     * Configures the optional fields and loads the order master. It then sets up the party's tax
     * flags, builds the ledger map in its fixed key order, shows the outstanding balance and
     * copies the saved rows into the cart. Every later step depends on the LID, taxType and ledger
     * values set here.
     */
    private void setSalesOrderDetailsEntry() {
        // The current am/pm marker is the default. It is replaced by the last used stamp when time
        // stamps are on, and by the stored stamp once the order row is read.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        if (dbUtils.isTimeStamp() && dbUtils.isSotimeStamp() && userMenuSettings.TMS == 1) {
            TimestampView.setVisibility(View.VISIBLE);
            selectedTimeStamp = dbUtils.getLastTimeStamp("ORDER", selectedTimeStamp);
            adapterTimeStamp = new ArrayAdapter<>(this, R.layout.spinner_item, timeStamp);
            spinnerTimeStamp.setAdapter(adapterTimeStamp);
            spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else {
            TimestampView.setVisibility(View.GONE);
        }
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            // The narration may be prefilled with one or both salesman names joined by a comma.
            // The stored narration replaces it below when the order row is found.
            if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
                String snSalesman = dbUtils.getSalesman();
                if (dbUtils.getSalesman2().length() > 0) {
                    if (snSalesman.trim().length() > 0) {
                        snSalesman = snSalesman + "," + dbUtils.getSalesman2().trim();
                    } else {
                        snSalesman = dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(snSalesman.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }
        if (dbUtils.isOrderDeliveryDate()) {
            DDView.setVisibility(View.VISIBLE);
            etDeliveryDate.setText("");
        } else {
            DDView.setVisibility(View.GONE);
            etDeliveryDate.setText("");
        }

        // The carts are emptied before setItemDetails copies this order's rows in, so no rows from
        // an earlier entry remain.
        clearItemCartDetails();
        selectedVchType = "B2B";
        selectedVchTypeTemp = "B2B";
        reqSVchDetail = "ORDER";

        selectedAddDiscMode = "Amt";

        // Fetching Sales Order Details :
        vdate = "";
        // Columns read: 0 VchId, 1 VoucherNo, 2 PartyID, 3 Party, 4 VoucherDate, 6 PriceList, 8
        // addDiscType, 9 addDiscEntered, 11 VchType, 13 Narration, 14 DeliveryDate and 15
        // TimeStampValue.
        Cursor c = db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,addDiscType,addDiscEntered,partyParent,VchType,InvNo,Narration,DeliveryDate,ifnull(TimeStampValue,'') as TimeStampValue FROM SalesOrderMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                LID = c.getInt(2);
                LName = c.getString(3);
                vdate = c.getString(4);
                selectedAddDiscMode = c.getString(8).trim();
                selectedVchType = c.getString(11).trim();

                selectedVchTypeTemp = selectedVchType;
                priceList = c.getString(6).trim();

                // Setting the discount text here does not recompute totals, because the field's
                // watcher is only attached after this method returns.
                etAddDisc.setText(c.getString(9).trim());
                vchID1 = c.getInt(0);
                voucherNO1 = c.getString(1).trim();
                etNarration.setText(c.getString(13).trim());

                if (dbUtils.isOrderDeliveryDate()) {
                    etDeliveryDate.setText(c.getString(14).trim());
                } else {
                    etDeliveryDate.setText("");
                }

                // The slab flag is looked up only for parties with an id. It decides whether
                // updateTotal asks for a slab percentage.
                if (permissions.LDS == 1) {
                    if (LID > 0) {
                        hasLedgerDiscoundSlab = dbUtils.hasDiscSlab(LID, LName);
                    }
                }
                selectedTimeStamp = c.getString(15).trim();
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
            }
            c.close();
        }

        getSupportActionBar().setSubtitle(LName);

        // These party flags pick the tax columns and the TCS path in every totals query. They are
        // also passed to the item editors.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, "");
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        ledgerGSTN = dbUtils.getPartyGstin(LID, LName);

        ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
        ledgerPAN = dbUtils.getPanNumber(LID, LName);
        tvGSTIN.setText(ledgerGSTN);

        taxType = "NA";
        taxType = Utils.gettaxType().trim();

        // Keys are inserted in the order the summary shows and the save step writes. Only keys
        // inserted here are ever shown, apart from those that updateTotal adds for enabled
        // features, such as EXCISE.
        ledger = new LinkedHashMap<String, Double>();
        tvPriceList.setText(priceList);
        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.getDateOf(vdate));

        if (dbUtils.isOrderVchType()) {
            adapterVchType = new ArrayAdapter<>(this, R.layout.spinner_item, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
            // The voucher type of a saved order is shown but cannot be changed.
            spinnerVchType.setEnabled(false);
        } else {
            vchTypeView.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc()) {
            adapterDiscMode = new ArrayAdapter<>(this, R.layout.spinner_item, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
            // With slabs, the discount is always a percentage chosen by the slab, so both the mode
            // and the amount field are locked.
            if (permissions.LDS == 1) {
                selectedAddDiscMode = "Per";
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, "Per"));
                spinnerDiscMode.setEnabled(false);
                etAddDisc.setEnabled(false);
            }
        } else {
            addDiscField.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            ledger.put(Discount, 0.00);
        }

        if (permissions.EXCS == 1) {
            ledger.put("EXCISE", 0.00);
        }
        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.00);
                ledger.put("CGST", 0.00);
                if ((!ledgerisRegular) && dbUtils.isLegacyRounding()) {
                    ledger.put("KFCESS", 0.00);
                }
            } else {
                ledger.put("IGST", 0.00);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.00);
        }
        if (permissions.CESS == 1) {
            ledger.put("CESS", 0.00);
        }
        if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
            ledger.put(Discount, 0.00);
        }
        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.00);
        }
        if (isRoundOff) {
            ledger.put(RoundOff, 0.00);
        }


        openingBalance = dbUtils.getOutstandingSum(LID, LName);
        // A negative balance is shown as a positive amount with the Dr label in red. A positive
        // one gets the Cr label in green, and zero is shown plainly in green.
        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(R.string.opnBlnDr) + " " + String.format("%." + currencyNOD + "f", (openingBalance * -1)));
            tvOutStanding.setTextColor(getResources().getColor(R.color.red));
        } else if (openingBalance > 0) {
            tvOutStanding.setText(getResources().getString(R.string.opnBlnCr) + " " + String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.green));
        } else {
            tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.green));
        }

        closingSalesBalance = 0;
        closingBalance = 0;
        voucherTotalAmt = 0;

        // Re-applied after the adapters exist, so the spinners land on the stored values instead
        // of their first entries.
        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
        spinnerVchType.setEnabled(false);
        if (permissions.CA == 1) {
            setConsigneeAddressDetails();
        }
        // Runs last, so the item and scheme rows land in carts that clearItemCartDetails emptied
        // earlier in this method.
        setItemDetails();
    }

    /**
     * Always creates a fresh consignee object. Its fields are filled only when the order has a
     * saved consignee row, and only the first row is used.
     */
    private void setConsigneeAddressDetails() {
        consigneeData = new LedgerConsigneeAddressData();
        Cursor cSalesEntry = db.rawQuery("SELECT " +
                "ConsigneeName,Address1,Address2,Address3,City,Country,State," +
                "PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN " +
                "FROM SalesOrderConsigneeAddressDetails where MID=? ", new String[]{String.valueOf(ID)});
        if (cSalesEntry != null) {
            if (cSalesEntry.getCount() > 0) {
                cSalesEntry.moveToPosition(0);
                consigneeData.ServerId = 0;
                consigneeData.ConsigneeName = cSalesEntry.getString(0).trim();
                consigneeData.Address1 = cSalesEntry.getString(1).trim();
                consigneeData.Address2 = cSalesEntry.getString(2).trim();
                consigneeData.Address3 = cSalesEntry.getString(3).trim();
                consigneeData.City = cSalesEntry.getString(4).trim();
                consigneeData.Country = cSalesEntry.getString(5).trim();
                consigneeData.State = cSalesEntry.getString(6).trim();
                consigneeData.PinCode = cSalesEntry.getString(7).trim();
                consigneeData.Email = cSalesEntry.getString(8).trim();
                consigneeData.ContactNo = cSalesEntry.getString(9).trim();
                consigneeData.GSTIN = cSalesEntry.getString(10).trim();
            }
            cSalesEntry.close();
        }
    }

    /**
     * Copies the saved detail rows into the active cart. Free quantities are reduced by their
     * scheme parts, because the scheme rows are copied separately into SchemeDetailsCart. The save
     * step adds those scheme parts back.
     */
    private void setItemDetails() {
        // Columns 10, 11, 19 and 24 hold free quantity, free main quantity, free conversion and
        // free alternate conversion, each minus its scheme share. For example, enteredFQty 3 with
        // SEQty 1 puts 2 in the cart.
        Cursor cSaleDetails = db.rawQuery("SELECT ItemID,eneteredQty," +
                "enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc," +
                "(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),STKNegPermission,DiscType,PriceList," +
                "0 as RefServerMId,IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0)),RateUnit," +
                "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit)," +
                "ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,0) as TFConvQty,ifnull(XFField,''),ifnull(XFQty,0),ifnull(XFCount,0) " +
                " FROM SalesOrderDetails WHERE MID=?", new String[]{String.valueOf(ID)});
        if (cSaleDetails != null) {
            ContentValues values3 = new ContentValues();
            for (int i = 0; i < cSaleDetails.getCount(); i++) {
                cSaleDetails.moveToPosition(i);
                values3.clear();
                values3.put("CompanyId",  MRApplication.dbUtils.getCompanyId());
                values3.put("ItemId", cSaleDetails.getInt(0));
                values3.put("EQty", cSaleDetails.getDouble(1));
                values3.put("ERate", cSaleDetails.getDouble(2));
                values3.put("Rate", cSaleDetails.getDouble(4));
                values3.put("Qty", cSaleDetails.getDouble(5));
                values3.put("Disc", cSaleDetails.getDouble(6));
                values3.put("DiscAmt", cSaleDetails.getDouble(7));
                values3.put("TotalAMT", cSaleDetails.getDouble(8));
                values3.put("EDisc", cSaleDetails.getDouble(9));
                values3.put("DiscType", cSaleDetails.getString(13));
                values3.put("EFQty", cSaleDetails.getDouble(10));
                values3.put("FQty", cSaleDetails.getDouble(11));
                values3.put("PriceList",  cSaleDetails.getString(14));
                values3.put("IPLRate", cSaleDetails.getDouble(16));
                values3.put("IPLUnit",  cSaleDetails.getString(17).trim());
                values3.put("ConvQty", cSaleDetails.getDouble(18));
                values3.put("FConvQty", cSaleDetails.getDouble(19));
                values3.put("QtyString",  cSaleDetails.getString(20));
                values3.put("FQtyString",  cSaleDetails.getString(21));
                values3.put("FUnit",  cSaleDetails.getString(22));
                values3.put("AConvQty", cSaleDetails.getDouble(23));
                values3.put("AFConvQty", cSaleDetails.getDouble(24));
                values3.put("RateUnit",  cSaleDetails.getString(25).trim());
                values3.put("SBUnit",  cSaleDetails.getString(29).trim());
                values3.put("SFUnit",  cSaleDetails.getString(30).trim());
                values3.put("TConvQty", cSaleDetails.getDouble(31));
                values3.put("TFConvQty", cSaleDetails.getDouble(32));
                // The plain cart holds one row per party and item: an existing row is updated and
                // a missing one inserted. If the saved order lists the same item twice, the last
                // row wins.
                if (!(dbUtils.hasXQtyEntry() || permissions.MPLG == 1)) {
                    values3.put("PartyID", LID);
                    values3.put("Unit",  cSaleDetails.getString(3));
                    values3.put("ServerMId", cSaleDetails.getInt(15));
                    values3.put("STKNegPermission",  cSaleDetails.getString(12));
                    Cursor c = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=?", new String[]{String.valueOf(LID), String.valueOf(cSaleDetails.getInt(0))});
                    if (c != null && c.getCount() > 0) {
                        db.update("ItemDetailsCart", values3, "PartyID=? and ItemID=?", new String[]{String.valueOf(LID), String.valueOf(cSaleDetails.getInt(0))});
                    } else {
                        db.insert("ItemDetailsCart", null, values3);
                    }
                    if (c != null) {
                        c.close();
                    }
                } else {
                    // The extra-quantity cart gets one row per saved detail, since each x-field
                    // line is a separate row there.
                    values3.put("LID", LID);
                    values3.put("XField",  cSaleDetails.getString(26).trim());
                    values3.put("XQty", cSaleDetails.getDouble(27));
                    values3.put("XCount", cSaleDetails.getDouble(28));
                    values3.put("BUnit",  cSaleDetails.getString(3));
                    values3.put("XFField",  cSaleDetails.getString(33).trim());
                    values3.put("XFQty", cSaleDetails.getDouble(34));
                    values3.put("XFCount", cSaleDetails.getDouble(35));
                    values3.put("FUnit",  cSaleDetails.getString(22));
                    db.insert("ExtraQtyFieldsCart", null, values3);
                }
            }
            cSaleDetails.close();
        }
        // Saved scheme rows are copied back to the scheme cart for this party, and the button
        // state is refreshed.
        if (dbUtils.isFreeItemScheme()) {
            Cursor cSchemeDetail = db.rawQuery("SELECT SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SalesOrderSchemeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
            if (cSchemeDetail != null) {
                ContentValues values1 = new ContentValues();
                for (int i = 0; i < cSchemeDetail.getCount(); i++) {
                    cSchemeDetail.moveToPosition(i);
                    values1.clear();
                    values1.put("CompanyId",  MRApplication.dbUtils.getCompanyId());
                    values1.put("PartyID", LID);
                    values1.put("SchemeFor", cSchemeDetail.getInt(0));
                    values1.put("ItemId", cSchemeDetail.getInt(1));
                    values1.put("DiscType",  cSchemeDetail.getString(2).trim());
                    values1.put("EDisc", cSchemeDetail.getDouble(3));
                    values1.put("DiscAmt", cSchemeDetail.getDouble(4));
                    values1.put("EQty", cSchemeDetail.getDouble(5));
                    values1.put("Qty", cSchemeDetail.getDouble(6));
                    values1.put("Unit",  cSchemeDetail.getString(7).trim());
                    values1.put("ConvQty", cSchemeDetail.getDouble(8));
                    values1.put("AConvQty", cSchemeDetail.getDouble(9));
                    db.insert("SchemeDetailsCart", null, values1);
                }
                cSchemeDetail.close();
            }
            schemeManagement();
        }
    }

    /**
     * Only the voucher date reacts. Returning true consumes the long press for any view this
     * listener is attached to.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == tvDate) {
            dateFilter = 0;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Voucher Date");
        }
        return true;
    }

    /**
     * Static, so it keeps no reference to the activity. It reads dateFilter and writes
     * VoucherDate, tvDate and etDeliveryDate through the activity's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = 0;
            int month = 0;
            int day = 0;

            // Both branches start the picker on today's date. The older Time API is used only
            // below Android N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Create a new instance of DatePickerDialog and return it
                Calendar cal1 = Calendar.getInstance();
                // This year, Month, Day value
                year = cal1.get(Calendar.YEAR);
                month = cal1.get(Calendar.MONTH);
                day = cal1.get(Calendar.DAY_OF_MONTH);
            } else {
                Time today = new Time();
                today.setToNow();
                year = today.year;
                month = today.month;
                day = today.monthDay;
            }

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);

            if (dateFilter == 0) {//Change Voucher Date
                // The voucher date is capped at now plus one day minus one second, expressed in
                // milliseconds.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis() + (86400000L - 1000));
            } else {
                // The delivery date cannot be earlier than the current moment.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis());
            }
            return dpd;
        }

        /**
         * The month is zero-based, so 1 is added. Single-digit months and days are zero-padded, so
         * month 0 and day 5 become "01" and "05".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (dateFilter == 0) {//Change Voucher Date
                int m = month + 1;
                // VoucherDate is stored as year-month-day with a midnight time, while the label
                // shows day-month-year.
                VoucherDate = year + "-"
                        + ((m < 10) ? ("0" + m) : m) + "-"
                        + ((day < 10) ? ("0" + day) : day) + " 00:00:00";
                String s = ((day < 10) ? ("0" + day) : day) + "-"
                        + ((m < 10) ? ("0" + m) : m) + "-" + year;
                tvDate.setText(s);
            } else if (dateFilter == 1) {
                // The delivery date is stored as year-month-day with no time part, the form the
                // save step writes to DeliveryDate.
                etDeliveryDate.setText(year + "-" + ((month + 1 < 10) ? ("0" + (month + 1)) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : day));
            }
        }
    }

    /**
     * On success, the returned consignee replaces consigneeData. API 33 and later use the typed
     * getSerializableExtra overload.
     */
    ActivityResultLauncher<Intent> activityforConsigneeResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            if (Build.VERSION.SDK_INT >= 33) {
                                consigneeData = data.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
                            } else {
                                consigneeData = (LedgerConsigneeAddressData) data.getSerializableExtra("DATA_CONSIGNEE");
                            }
                        }
                    }
                }
            });

    /**
     * Accepts the result only when it was a PRICELIST selection. It then sets priceList, which
     * later item screens and new cart rows use.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data.getStringExtra("FILTER").equals("PRICELIST")) {
                            priceList = data.getStringExtra("NAME");
                            tvPriceList.setText(priceList);
                        }

                    }
                }
            });

}
