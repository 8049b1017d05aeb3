/*
 * Screen for entering a delivery note for one party. Lines are kept in the ItemDetailsCart table,
 * or in ExtraQtyFieldsCart when X-quantity entry or MPLG is on, where they are priced, taxed and
 * totalled before being written to DeliveryNoteMaster, DeliveryNoteDetails, DeliveryNoteLedger and
 * DeliveryNoteSOrderDetails. onCreate reads LID, LNAME, UPDATESTATUS and ID from the intent,
 * clears the carts, then either sets up a new note with the next voucher number or copies a stored
 * note back into the carts for editing. The list is rebuilt through invoiceItemList on each
 * onResume, after barcode adds and after removals, and that rebuild calls updateTotal to fill the
 * ledger map of tax, TCS and round-off amounts. Saving needs the confirm box ticked; a new note
 * also advances the voucher counter, and an optional upload sends the saved note on a background
 * thread and marks it Status 1 on success.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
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
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.schema.BarcodeFormat;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Response;

/**
 * The activity is its own listener for clicks, spinner selection, check changes, keys, focus and
 * long presses, so each handler below tells its sources apart by comparing the view object or its
 * ID. It also receives onItemClick and onRemoved from the list adapter it creates.
 */
public class DeliverNoteActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner,
        CompoundButton.OnCheckedChangeListener, View.OnKeyListener,
        View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * Static so that the static DatePickerFragment, which holds no reference to this activity, can
     * store the picked date here. An empty string means no date was picked, and saving then falls
     * back to the current time. onCreate resets it to empty for each new screen.
     */
    private static String VoucherDate = "";
    /**
     * Static for the same reason as VoucherDate: onDateSet writes the chosen day into this view
     * directly.
     */
    private static TextView tvDate;
    /**
     * Selects the branch taken in DatePickerFragment.onDateSet. onLongClick sets it to 0, which is
     * the only case handled there.
     */
    private static int dateFilter = 0;
    /**
     * Decimal places for money, loaded in onCreate from getCurrencyDecimals. It feeds every
     * roundValue call, every SQL round() built here and every String.format pattern; for example,
     * 2 gives the pattern %.2f and divides barcode prices by 100.
     */
    private static int currencyNOD = 2;
    /**
     * When true, the setup methods add a Round Off ledger key and updateTotal fills it with the
     * adjustment.
     */
    private static boolean isRoundOff = true;
    /**
     * Round-off step from getRoundOffValue. updateTotal matches it as a string, so only the exact
     * spellings listed in its switch select quarter or half steps; any other value, including this
     * default, rounds to a whole unit.
     */
    private static String roundtovalue = "1.0";
    private final Cursor crDetailsOld = null;
    private final double srAmountOld = 0.00;
    /**
     * Back handling, registered in onCreate. With at least one line in the list, a non-cancelable
     * Yes/No dialog guards against losing the entry; with an empty or null list the screen closes
     * at once. Cart rows are not deleted here, because onDestroy clears them.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (itemCursor != null && itemCursor.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeliverNoteActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                finish();
            }
        }
    };
    /**
     * Sales-mode spinner entries. Yes is stored as Cash and No as Credit when saving, and
     * getPositionOfArrayString maps the held value back to its index, so these strings must match
     * selectedsalesMode exactly.
     */
    private final String[] cashSale = {"Yes", "No"};
    /**
     * Voucher-type spinner entries. selectedVchType always holds one of these two strings, and
     * setSelection finds it by exact match.
     */
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    /**
     * Maps ledger name to amount for the tax panel and the DeliveryNoteLedger rows. The setup
     * methods insert each key with 0.0 in display order, and updateTotal overwrites the values.
     * Because it is a LinkedHashMap, that insertion order is kept both in updateLedgerView and
     * when saving.
     */
    private LinkedHashMap<String, Double> ledger;
    /**
     * itemCursor backs the list adapter and is replaced by each invoiceItemList. cartCursor is
     * built by hasItemsInCart and read, then closed, by the save methods. cTotal holds each totals
     * query only until its values are read.
     */
    private Cursor itemCursor, cartCursor, cTotal;
    private LayoutInflater minFlater;
    private EditText etCustomerName, etNarration, etBarcode;
    private Spinner spinnerVchType, spinnerSalesMode;

    /**
     * selectedVchType holds B2B or B2C and selectedsalesMode holds Yes or No, matching the spinner
     * strings. reqSVchDetail is the VoucherTypeMaster type that setVoucherDetails accepts; every
     * path here sets it to DELIVERYNOTE.
     */
    private String selectedVchType, selectedsalesMode, reqSVchDetail;
    private ArrayAdapter<String> adapterSMode, adapterVchType,
            adapterDiscMode;
    private LinearLayout llTaxField;
    private RecyclerView lvItems;
    private Calendar cal;
    /**
     * UPDATESTATUS 0 means a new note; any other value edits the DeliveryNoteMaster row whose _id
     * is UPID. vchID1 is the voucher counter value stored with the note and its lines.
     */
    private int LID, vchID1, UPDATESTATUS = 0, UPID = 0;
    private String LName, vdate, voucherNO1;
    private View row1, btnSave, btnAddItemList, btnScanItem, salesModeView,
            vchTypeView, lblDiscField, lblTaxField, GSTNView, btnSOtoS,
            customerView, NarrationView;
    /**
     * voucherTotalAmt and voucherTotalTaxAmt are rebuilt by updateTotal on every list refresh. The
     * save methods store voucherTotalAmt as VoucherAmount, so its value is whatever the last
     * refresh produced.
     */
    private double openingBalance, closingSalesBalance,
            closingBalance, voucherTotalAmt, voucherTotalTaxAmt;
    private String priceList, taxType;
    private TextView tvOutStanding, tvAmount, tvVoucherNo, tvPriceList, tvSubTotal,
            tvGSTIN, tvItemCount;
    /**
     * Party tax status, set during setup. Intra-state selects SGST/CGST over IGST, regular comes
     * from hasPartyGstin, and TCS-applicable adds a TCS ledger and a TCS amount in updateTotal.
     */
    private boolean ledgerIntraSate,
            ledgerisRegular, ledgerisTCSApplicable;
    private String ledgerGSTN, ledgerPAN;


    private CheckBox chConfirmed;
    private boolean confirmStatus = false;
    /**
     * Parts of the voucher number kept apart for the master row. voucherNumer is the zero-padded
     * counter on its own, without prefix or suffix.
     */
    private String prefix = "", suffix = "", voucherNumer = "";

    private String Mobile, Phone, Email, LAddress, LAddress2, CST, TIN, GSTIN,
            State, StateCode, parent, PinCode,
            MailingName = "", LAddress3;
    /**
     * Created on the first invoiceItemList and reused afterwards. This activity is registered as
     * its listener for onItemClick and onRemoved.
     */
    private SalesItemListRecycleAdapter adapter;

    /**
     * Feature switches and per-user settings, read once in onCreate. Their short flag names such
     * as O2S, MPLG, LBR, CSL and CVD are tested as they stand throughout this screen.
     */
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;

    /**
     * Becomes Yes at save time when any SalesSOrderDetailsCart row is Active. It is stored on the
     * master row and passed to the pending-order screen.
     */
    private String RefStatus = "No";
    /**
     * Receives the price list picked in SelectFieldsActivity; only a result tagged
     * FILTER=PRICELIST replaces priceList. Lines already in the cart are not repriced, and onClick
     * only launches this while the list is empty.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data.getStringExtra("FILTER").equals("PRICELIST")) {
                    priceList = data.getStringExtra("NAME");
                    tvPriceList.setText(priceList);
                }
            }
        }


    });
    /**
     * Both OK and cancel from the pending-order list merge the chosen orders into the cart,
     * because the selection is read from SalesSOrderDetailsCart rather than from the result
     * intent. The visible list is then rebuilt by invoiceItemList in onResume.
     */
    ActivityResultLauncher<Intent> activityResultforOrderReferance = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                result.getData();
                AddOrderItemInItem();
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                AddOrderItemInItem();
            }
        }


    });
    /**
     * Restarts this screen in place. The same intent is reused with LID and LNAME put back, and
     * animations are switched off on both the finish and the start so the reload does not animate.
     */
    ActivityResultLauncher<Intent> respondsAfterPrint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            Intent intent = DeliverNoteActivity.this.getIntent();
            Bundle bundle = new Bundle();
            bundle.putInt("LID", LID);
            bundle.putString("LNAME", LName);
            intent.putExtras(bundle);
            DeliverNoteActivity.this.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            DeliverNoteActivity.this.finish();
            DeliverNoteActivity.this.overridePendingTransition(0, 0);
            DeliverNoteActivity.this.startActivity(intent);
        }

    });

    /**
     * Syncs the cart with the order selection held in SalesSOrderDetailsCart. For each order row,
     * Active No removes that order's lines from ItemDetailsCart, while Active Yes copies in the
     * order's pending lines. A line already present for the same ServerMId and ItemId is left
     * untouched, so reopening the order list neither duplicates nor resets lines that were edited.
     */
    private void AddOrderItemInItem() {

        // The Active value is trimmed and compared as text. Rows holding anything other than Yes
        // or No fall through the switch unchanged.
        Cursor cSOD = db.rawQuery("SELECT ServerID,Active FROM SalesSOrderDetailsCart", new String[]{});
        if (cSOD != null) {
            if (cSOD.getCount() > 0) {
                for (int j = 0; j < cSOD.getCount(); j++) {
                    cSOD.moveToPosition(j);
                    switch (cSOD.getString(1).trim()) {
                        case "No":
                            // Lines from an order the user unticked are found by matching the
                            // cart's ServerMId to the order's ServerID.
                            db.delete("ItemDetailsCart", "ServerMId=?", new String[]{String.valueOf(cSOD.getInt(0))});
                            break;
                        case "Yes":
                            // Columns in this select are read by position in the copy loop below,
                            // so their order must stay in step with the getXxx indexes used there.
                            Cursor cSalesOrderDetails = db.rawQuery("SELECT ItemID,EQty,ERate,Unit,Rate,Qty,Disc,DiscAmt,TotalAmt,EDisc,EFQty,FQty,DiscType,PriceList,ServerMID,ifnull(IPLRate,0) as IPLRate, ifnull(IPLUnit,'') as IPLUnit,ifnull(ConvQty,0) as ConvQty,ifnull(FConvQty,0) as FConvQty,ifnull(QtyString,'') as QtyString,ifnull(FQtyString,'') as FQtyString,ifnull(FUnit,Unit) as FUnit,ifnull(AConvQty,0) as AConvQty,ifnull(AFConvQty,0) as AFConvQty,ifnull(RateUnit,Unit) as RateUnit FROM OrderToSalesPendingDetails spd  WHERE ServerMID=?", new String[]{
                                    String.valueOf(cSOD.getInt(0))});
                            // With partial conversion, the full-order query is replaced by one
                            // that subtracts, per item, the quantities already taken by delivery
                            // notes still at Status 0 that reference the same order. Only the
                            // remainder then enters the cart.
                            if (dbUtils.isSodvPartialConversion()) {
                                cSalesOrderDetails.close();

                                // The dvnd subquery sums quantities per order and item over
                                // DeliveryNoteDetails. TotalAmt is rebuilt from the remainder:
                                // remaining ConvQty times Rate when the rate unit is the item's
                                // first unit, otherwise remaining AConvQty times Rate. For
                                // example, 10 ordered with 4 already noted at Rate 5 gives 6 × 5 =
                                // 30. Columns keep the same positions as the plain query, so one
                                // copy loop serves both.
                                cSalesOrderDetails = db.rawQuery("SELECT sopd. ItemID,(sopd. EQty-ifnull(dvnd.EQty,0)) as EQty,sopd. ERate,sopd.Unit,sopd. Rate,(sopd. Qty-ifnull(dvnd.Qty,0)) as Qty,sopd. Disc,sopd. DiscAmt,CASE WHEN ifnull(RateUnit,sopd.Unit)=im.FirstUnit THEN (ifnull(sopd. ConvQty,0)-ifnull(dvnd. ConvQty,0)) *Rate ELSE (ifnull(sopd. AConvQty,0)-ifnull(dvnd. AConvQty,0))*Rate END  TotalAmt,sopd. EDisc,(sopd. EFQty-ifnull(dvnd.EFQty,0)) as EFQty,(sopd. FQty-ifnull(dvnd.FQty,0)) FQty,sopd. DiscType,sopd. PriceList,sopd. ServerMID,ifnull(sopd. IPLRate,0) as IPLRate, ifnull(sopd. IPLUnit,'') as IPLUnit,(ifnull(sopd. ConvQty,0)-ifnull(dvnd. ConvQty,0)) as RConvQty,(ifnull(sopd. FConvQty,0)-ifnull(dvnd. FConvQty,0)) as RFConvQty,ifnull(sopd. QtyString,'') as QtyString,ifnull(sopd. FQtyString,'') as FQtyString,ifnull(sopd. FUnit,sopd.Unit) as FUnit,(ifnull(sopd. AConvQty,0)-ifnull(dvnd. AConvQty,0)) as RAConvQty,(ifnull(sopd. AFConvQty,0)-ifnull(dvnd. AFConvQty,0)) as RAFConvQty,ifnull(sopd. RateUnit,sopd.Unit) as RateUnit FROM OrderToSalesPendingDetails  as  sopd  LEFT JOIN ItemMaster im ON sopd.CompanyId=im.CompanyId and sopd.ItemID=im.ID  LEFT JOIN   ( SELECT RefServerMId,ItemID,SUM(Qty) Qty,SUM(FQty) FQty,SUM(eneteredQty) EQty,SUM(enteredFQty) EFQty,  SUM(ConvQty) ConvQty,SUM(AConvQty) AConvQty,SUM(TConvQty) TConvQty,   SUM(FConvQty) FConvQty,SUM(AFConvQty) AFConvQty,SUM(TFConvQty) TFConvQty   FROM DeliveryNoteDetails dd  JOIN DeliveryNoteMaster dm ON dd.MID=dm._id and dm.Status=0 WHERE RefServerMId=? GROUP BY  RefServerMId,ItemID   ) as dvnd ON sopd. ServerMID=dvnd.RefServerMId and sopd. ItemID = dvnd.ItemID  WHERE sopd. ServerMID=? and (RConvQty>0 OR RAConvQty>0 and RFConvQty>0 and RAFConvQty>0)", new String[]{
                                        String.valueOf(cSOD.getInt(0)),
                                        String.valueOf(cSOD.getInt(0))});
                            }
                            if (cSalesOrderDetails != null) {
                                ContentValues cvItemDetails = new ContentValues();
                                // One ContentValues object is reused for every row; clear() at the
                                // start of each pass keeps values from the previous line out of
                                // the insert.
                                for (int i = 0; i < cSalesOrderDetails.getCount(); i++) {
                                    cSalesOrderDetails.moveToPosition(i);
                                    cvItemDetails.clear();
                                    cvItemDetails.put("CompanyId",
                                            MRApplication.dbUtils.getCompanyId());
                                    cvItemDetails.put("PartyID", LID);
                                    cvItemDetails.put("ItemId", cSalesOrderDetails.getInt(0));
                                    cvItemDetails.put("EQty", cSalesOrderDetails.getDouble(1));
                                    cvItemDetails.put("ERate", cSalesOrderDetails.getDouble(2));
                                    cvItemDetails.put("Unit", cSalesOrderDetails.getString(3));
                                    cvItemDetails.put("Rate", cSalesOrderDetails.getDouble(4));
                                    cvItemDetails.put("Qty", cSalesOrderDetails.getDouble(5));
                                    cvItemDetails.put("Disc", cSalesOrderDetails.getDouble(6));
                                    cvItemDetails.put("DiscAmt", cSalesOrderDetails.getDouble(7));
                                    cvItemDetails.put("TotalAMT", cSalesOrderDetails.getDouble(8));
                                    cvItemDetails.put("EDisc", cSalesOrderDetails.getDouble(9));
                                    cvItemDetails.put("DiscType", cSalesOrderDetails.getString(12));
                                    cvItemDetails.put("EFQty", cSalesOrderDetails.getDouble(10));
                                    cvItemDetails.put("FQty", cSalesOrderDetails.getDouble(11));
                                    cvItemDetails.put("PriceList", cSalesOrderDetails.getString(13));
                                    cvItemDetails.put("ServerMId", cSalesOrderDetails.getInt(14));
                                    cvItemDetails.put("IPLRate", cSalesOrderDetails.getDouble(15));
                                    cvItemDetails.put("IPLUnit", cSalesOrderDetails.getString(16));
                                    cvItemDetails.put("ConvQty", cSalesOrderDetails.getDouble(17));
                                    cvItemDetails.put("FConvQty", cSalesOrderDetails.getDouble(18));
                                    cvItemDetails.put("QtyString", cSalesOrderDetails.getString(19));
                                    cvItemDetails.put("FQtyString", cSalesOrderDetails.getString(20));
                                    cvItemDetails.put("FUnit", cSalesOrderDetails.getString(21));
                                    cvItemDetails.put("AConvQty", cSalesOrderDetails.getDouble(22));
                                    cvItemDetails.put("AFConvQty", cSalesOrderDetails.getDouble(23));
                                    cvItemDetails.put("RateUnit", cSalesOrderDetails.getString(24));
                                    cvItemDetails.put("SBUnit", cSalesOrderDetails.getString(3));
                                    cvItemDetails.put("SFUnit", cSalesOrderDetails.getString(21));
                                    // The existence check is keyed on order and item only, so each
                                    // order line enters the cart at most once, whatever party is
                                    // set.
                                    Cursor cOrderDetails = db.rawQuery("SELECT 1 From ItemDetailsCart WHERE ServerMId=? and ItemId=?", new String[]{String.valueOf(cSalesOrderDetails.getInt(14)), String.valueOf(cSalesOrderDetails.getInt(0))});
                                    if (cOrderDetails == null || cOrderDetails.getCount() <= 0)
                                        db.insert("ItemDetailsCart", null, cvItemDetails);
                                    if (cOrderDetails != null)
                                        cOrderDetails.close();
                                }
                                cSalesOrderDetails.close();
                            }

                            break;
                    }
                }
            }
            cSOD.close();
        }
    }

    /**
     * Adds the item whose ItemCode matches the code, using one unit or the quantity carried in the
     * barcode. The existing cart line for that item is read, deleted and inserted again with the
     * combined quantity. Unit conversions are redone, the rate found, discount and total worked
     * out, and the list refreshed. A code matching no item only shows a toast.
     */
    private void SearchAndAddBarCodeItem(String barCode) {
        BarcodeFormat barFormat = dbUtils.getBarcodeRange();
        // Defaults for a plain code: the whole string is the item code, the quantity is 1 and
        // there is no barcode price.
        String barCodeItemString = barCode, itemBarPrice = "0";
        double barCodeQTY = 0, barCodeRate = 0;
        int barcodeItemLocated = 0;
        try {
            boolean formatEnabled = dbUtils.isBarcodeSettings();
            barCodeQTY = 1;
            // A structured barcode is recognised only when barcode settings are on, its trimmed
            // length equals barcodeLength, and it starts with the configured prefix. Any other
            // code is used whole as the item code. Field positions from the settings are passed to
            // getsplitByposition with the start reduced by one.
            if (formatEnabled && barFormat.barcodeLength == barCode.trim().length() && barCode.startsWith(String.valueOf(barFormat.prefix))) {
                barCodeItemString = Utils.getsplitByposition(barCode, barFormat.itemCodeStart - 1, barFormat.itemCodeEnd);
                if (barFormat.hasQty) {
                    // A parse failure, such as letters in the quantity field, lands in the catch
                    // below, which shows a toast and adds nothing.
                    barCodeQTY = Double.parseDouble(Utils.getsplitByposition(barCode, barFormat.qtyStart - 1, barFormat.qtyEnd));
                }
                if (barFormat.hasPrice) {
                    itemBarPrice = Utils.getsplitByposition(barCode, barFormat.priceStart - 1, barFormat.priceEnd);
                    // Price digits carry currencyNOD implied decimals. With 2 places, the digits
                    // 01250 become 1250 / 100 = 12.50 before roundValue.
                    barCodeRate = dbUtils.roundValue(Double.parseDouble(itemBarPrice) / (Math.pow(10, currencyNOD)), currencyNOD);
                }
                // Marks that the code carried structured fields, so the quantity scaling and
                // barcode price further down apply only to such codes.
                barcodeItemLocated = 1;
            }
        } catch (Exception e) {
            Utils.showToast("Barcode Not Supported", Toast.LENGTH_LONG);
            return;
        }
        // The default join takes the price-list row for the current priceList, matched
        // case-insensitively on the list name and limited to tiers whose FromQty is at most 0 and
        // whose ToQty is not negative. Its Rate feeds the ipRate column.
        String priceJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        boolean priceJoinHasPriceList = true;
        // When LBR is set and a party is chosen, the join instead uses the party's last-sale
        // entered rate and discount from SalesDetails. That join has no price-list placeholder,
        // which is why priceJoinHasPriceList decides whether priceList goes into the argument
        // list.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            priceJoin = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from SalesDetails sd LEFT JOIN SalesMaster sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)" + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
            priceJoinHasPriceList = false;
        }
        // With inclusive rates, ipRate is the stored price-list rate, or 0 when the join finds
        // none.
        String priceColName = "ifnull(ip.Rate,0)";
        // For exclusive rates, ipRate is shown with tax added: Rate plus IGST, plus CESS when CESS
        // is permitted, and plus KFC under legacy rounding. For example, Rate 100 with IGST 18
        // gives round(118 + tiny, currencyNOD) = 118.00. The tiny addend nudges values stored just
        // under a half step so that round() goes up.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String totalTax = permissions.CESS == 1 ? "im.IGST".concat("+im.CESS") : "im.IGST";
            if (dbUtils.isLegacyRounding()) {
                totalTax += "+im.KFC";
            }
            priceColName = "round((ip.Rate+(ip.Rate*(" + totalTax + ")/100))+0.00000000000009," + currencyNOD + ")";
        }
        // Counts how often each item appears in the party's last three sales, taken by highest
        // _id, and exposes that count as RecCount.
        String recentSales = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM SalesMaster WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN SalesDetails sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        // The two LIKE '%%' tests match any non-null name and code, so the item is chosen by the
        // exact ItemCode test. Columns are read by position below, so adding or moving one shifts
        // every later index, such as 29 ServerMId and 35 MUNOD.
        String query = "SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + priceColName + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  " + priceJoin + recentSales + " WHERE  im.CompanyID=? and (im.ItemName like ? OR im.ItemCode like ? )   and im.ItemCode=? Order by im.ItemName";

        // Arguments follow the placeholder order in the query: cart party, godown, the optional
        // price list, company, the two LIKE patterns and finally the item code.
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(String.valueOf(LID));
        queryArgs.add(dbUtils.getGodown());
        if (priceJoinHasPriceList) {
            queryArgs.add(priceList);
        }
        queryArgs.add(dbUtils.getCompanyId());
        queryArgs.add("%%");
        queryArgs.add("%%");
        queryArgs.add(barCodeItemString);
        // Only the first matching row is used, so duplicate item codes resolve to the first item
        // by name.
        Cursor cItemMaster = db.rawQuery(query, queryArgs.toArray(new String[0]));
        if (cItemMaster != null) {
            if (cItemMaster.getCount() > 0) {
                cItemMaster.moveToPosition(0);
                // The cart line for this item is deleted and inserted again rather than updated.
                // Its old EQty and EFQty come from the row the query already returned, so scanning
                // an item already at 2 stores 2 + 1 = 3 on the new line.
                MRApplication.db.delete("ItemDetailsCart",
                        "PartyID=? and ItemID=? and ServerMId=?",
                        new String[]{String.valueOf(LID),
                                String.valueOf(cItemMaster.getInt(1)),
                                String.valueOf(cItemMaster.getInt(29))});
                // With the free-item scheme on, the zero-quantity lines of this item's scheme item
                // and its SchemeDetailsCart rows are removed along with the line.
                if (dbUtils.isFreeItemScheme()) {
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, cItemMaster.getInt(1)))});
                    db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(cItemMaster.getInt(1))});
                }
                int itemID = 0, noOfDecimal = 0, altNOD = 0, thirdNOD = 0;
                double selRate = 0, selDisc = 0, enterItemQty = 0, enterFQty = 0, igstper = 0, cessper = 0, kfcper = 0, iplRate = 0, conv = 0, denom = 0, thirdConv = 0, thirdDenom = 0, thirdConvQty = 0, thirdFConvQty = 0;
                double qty = 0, altConvQty = 0, fConvQty = 0, altFConvQty = 0, fQty = 0;
                String selItemUnit = "", priceUnit = "", firstUnit = "", secondUnit = "", unitType = "", ipUnit = "", fUnit = "", srUnit = "", mrUnit = "", rateUnit = "", sfUnit = "", thirdUnit = "", thirdRelateUnit = "";
                ArrayList<String> units1 = new ArrayList<>();
                units1.clear();


                // Values are read from fixed column positions of the query above. For example, 35
                // and 36 are the main and alternate decimal places, 33 and 34 are Conversion and
                // Denom, and 54 to 57 are the third-unit factors and cart quantities.
                itemID = cItemMaster.getInt(1);
                noOfDecimal = cItemMaster.getInt(35);
                altNOD = cItemMaster.getInt(36);
                thirdNOD = cItemMaster.getInt(52);
                selRate = cItemMaster.getDouble(11);
                selDisc = cItemMaster.getDouble(16);
                enterItemQty = cItemMaster.getDouble(10);
                enterFQty = cItemMaster.getDouble(20);
                igstper = cItemMaster.getDouble(5);
                cessper = cItemMaster.getDouble(8);
                kfcper = cItemMaster.getDouble(9);

                iplRate = cItemMaster.getDouble(23);
                conv = cItemMaster.getDouble(33);
                denom = cItemMaster.getDouble(34);

                thirdConv = cItemMaster.getDouble(54);
                thirdDenom = cItemMaster.getDouble(55);
                thirdConvQty = cItemMaster.getDouble(56);
                thirdFConvQty = cItemMaster.getDouble(57);

                selItemUnit = cItemMaster.getString(3);
                // Unit fields fall back to the item's base unit in column 3 when the cart or price
                // value is blank. rateUnit falls back to ipUnit, sfUnit falls back to fUnit, and
                // the third unit's related unit falls back to the first unit.
                priceUnit = cItemMaster.getString(cItemMaster.getString(12).trim().length() <= 0 ? 3 : 12);
                firstUnit = cItemMaster.getString(31);
                secondUnit = cItemMaster.getString(32);
                unitType = cItemMaster.getString(30);
                ipUnit = cItemMaster.getString(cItemMaster.getString(37).trim().length() <= 0 ? 3 : 37);
                fUnit = cItemMaster.getString(cItemMaster.getString(42).trim().length() <= 0 ? 3 : 42);
                srUnit = cItemMaster.getString(cItemMaster.getString(43).trim().length() <= 0 ? 3 : 43);
                mrUnit = cItemMaster.getString(cItemMaster.getString(44).trim().length() <= 0 ? 3 : 44);
                rateUnit = cItemMaster.getString(47).trim().length() <= 0 ? ipUnit : cItemMaster.getString(47);
                sfUnit = cItemMaster.getString(50).trim().length() <= 0 ? fUnit : cItemMaster.getString(50).trim();
                thirdUnit = cItemMaster.getString(51).trim();
                thirdRelateUnit = cItemMaster.getString(cItemMaster.getString(53).trim().length() <= 0 ? 31 : 53);
                // For Simple unit items, the usable units are first, second and third, skipping
                // blanks and the text Not Applicable.
                if (unitType.equals("Simple")) {
                    units1.clear();
                    units1.add(firstUnit);
                    if (secondUnit.trim().length() > 0 && !secondUnit.trim().equals("Not Applicable")) {
                        units1.add(secondUnit);
                    }
                    if (thirdUnit.trim().length() > 0 && !thirdUnit.trim().equals("Not Applicable")) {
                        units1.add(thirdUnit);
                    }
                }
                // Barcode quantity digits carry the item's main-unit decimals. With MUNOD 3, the
                // digits 01500 become 1500 / 1000 = 1.5.
                if (barcodeItemLocated != 0 && barFormat.hasQty) {
                    barCodeQTY = dbUtils.roundValue(barCodeQTY / (Math.pow(10, noOfDecimal)), noOfDecimal);
                }

                // The scanned quantity is added to what the cart line already held.
                enterItemQty = enterItemQty + barCodeQTY;
                String unitInDesc = "", fUnitInDesc = "";

                // Converts the entered quantity, given in the line's unit, into first-unit qty,
                // second-unit altConvQty and a third-unit quantity. The second unit is conv/denom
                // of the first: with conv 12 and denom 1, 2 in the first unit gives 24 in the
                // second, and 24 entered in the second gives 24 × 1 / 12 = 2. A zero conv leaves
                // qty at 0 rather than dividing by zero.
                if (unitType.trim().equals("Simple")) {
                    if (selItemUnit.equals(firstUnit)) {
                        qty = dbUtils.roundValue(enterItemQty, noOfDecimal);
                        altConvQty = dbUtils.roundValue((enterItemQty * conv / denom), altNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            // The third unit is defined against the unit named by TURelatedto, so
                            // its quantity is scaled by TConversion/TDenom from that unit's
                            // quantity: qty when it relates to the line unit, otherwise
                            // altConvQty.
                            if (thirdRelateUnit.equals(selItemUnit)) {
                                thirdConvQty = dbUtils.roundValue((qty * thirdConv / thirdDenom), thirdNOD);
                            } else {
                                thirdConvQty = dbUtils.roundValue((altConvQty * thirdConv / thirdDenom), thirdNOD);
                            }
                        }
                        altFConvQty = 0;
                        fConvQty = 0;

                    } else if (selItemUnit.equals(secondUnit)) {
                        if (conv > 0) {
                            qty = dbUtils.roundValue((enterItemQty * denom / conv), noOfDecimal);
                        } else {
                            qty = 0;
                        }
                        altConvQty = dbUtils.roundValue(enterItemQty, altNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdRelateUnit.equals(selItemUnit)) {
                                thirdConvQty = dbUtils.roundValue((qty * thirdConv / thirdDenom), thirdNOD);
                            } else {
                                thirdConvQty = dbUtils.roundValue((altConvQty * thirdConv / thirdDenom), thirdNOD);
                            }
                        }
                        altFConvQty = 0;
                        fConvQty = 0;
                    } else if (selItemUnit.equals(thirdUnit)) {
                        // When the line is in the third unit, the third-unit quantity is the entry
                        // itself. Free quantities are worked back from the stored third-unit free
                        // quantity, first into the unit it relates to and then across to the other
                        // unit. qty and altConvQty are set to 0 in this branch.
                        thirdConvQty = dbUtils.roundValue((enterItemQty), thirdNOD);
                        if (thirdRelateUnit.equals(firstUnit)) {
                            if (thirdConv > 0) {
                                fConvQty = dbUtils.roundValue((thirdFConvQty * thirdDenom / thirdConv), noOfDecimal);
                            } else {
                                fConvQty = 0;
                            }
                            altFConvQty = dbUtils.roundValue((fConvQty * conv / denom), altNOD);
                            qty = 0;
                            altConvQty = 0;

                        } else {
                            if (thirdConv > 0) {
                                altFConvQty = dbUtils.roundValue((thirdFConvQty * thirdDenom / thirdConv), altNOD);
                            } else {
                                altFConvQty = 0;
                            }
                            if (conv > 0) {
                                fConvQty = dbUtils.roundValue((altFConvQty * denom / conv), noOfDecimal);
                            } else {
                                fConvQty = 0;
                            }
                            qty = 0;
                            altConvQty = 0;

                        }
                    } else {
                        // A line unit matching none of the three units leaves every converted
                        // quantity at 0.
                        qty = 0;
                        altConvQty = 0;
                        altFConvQty = 0;
                        fConvQty = 0;
                    }

                    // Builds readable quantity text with Double.toString. For example, qty 2 and
                    // 24 in the second unit, with units Box and Pcs, gives 2.0Box=24.0Pcs; the
                    // second part appears only when it is positive.
                    unitInDesc = qty + firstUnit
                            + (altConvQty > 0 ? "=" + altConvQty + secondUnit
                            : "");

                    // The free quantity is converted the same way, keyed on the free unit sfUnit
                    // instead of the line unit, with the same zero-conv guards.
                    if (sfUnit.equals(selItemUnit)) {
                        fConvQty = dbUtils.roundValue((enterFQty), noOfDecimal);
                        altFConvQty = dbUtils.roundValue((enterFQty * conv / denom), altNOD);
                        if (thirdUnit.trim().length() >= 0) {

                            if (thirdRelateUnit.equals(selItemUnit)) {
                                thirdFConvQty = dbUtils.roundValue((fConvQty * thirdConv / thirdDenom), thirdNOD);
                            } else {
                                thirdFConvQty = dbUtils.roundValue((altFConvQty * thirdConv / thirdDenom), thirdNOD);
                            }
                        }
                    } else if (sfUnit.equals(secondUnit)) {
                        if (conv > 0) {
                            fConvQty = dbUtils.roundValue((enterFQty * denom / conv), noOfDecimal);
                        }
                        altFConvQty = dbUtils.roundValue((enterFQty), altNOD);
                        if (thirdUnit.trim().length() >= 0) {

                            if (thirdRelateUnit.equals(selItemUnit)) {
                                thirdFConvQty = dbUtils.roundValue((fConvQty * thirdConv / thirdDenom), thirdNOD);
                            } else {
                                thirdFConvQty = dbUtils.roundValue((altFConvQty * thirdConv / thirdDenom), thirdNOD);
                            }
                        }
                    } else if (sfUnit.equals(thirdUnit)) {
                        thirdFConvQty = dbUtils.roundValue((enterFQty), thirdNOD);
                        if (thirdRelateUnit.equals(firstUnit)) {
                            if (thirdConv > 0) {
                                fConvQty = dbUtils.roundValue((thirdDenom * thirdFConvQty / thirdConv), noOfDecimal);
                            } else {
                                fConvQty = 0;
                            }
                            altFConvQty = dbUtils.roundValue((fConvQty * conv / denom), altNOD);
                        } else {
                            if (thirdConv > 0) {
                                altFConvQty = dbUtils.roundValue((thirdDenom * thirdFConvQty / thirdConv), altNOD);
                            } else {
                                altFConvQty = 0;
                            }
                            if (conv > 0) {
                                fConvQty = dbUtils.roundValue((denom * altFConvQty / conv), noOfDecimal);
                            } else {
                                fConvQty = 0;
                            }

                        }
                    }

                    // Free-quantity text uses the same first-unit=second-unit form as unitInDesc.
                    fUnitInDesc = fConvQty + firstUnit
                            + (altFConvQty > 0 ? "=" + altFConvQty + secondUnit
                            : "");
                    fQty = enterFQty;

                }
                // quantity and unit the price lookup is based on
                String selUnit;
                double selection;
                // The price-list unit decides which converted quantity counts for tiered pricing.
                // If it matches none of the three units, selection is 0, which makes the amount
                // below 0.
                if (ipUnit.equals(firstUnit)) {
                    selUnit = firstUnit;
                    selection = qty;
                } else if (ipUnit.equals(secondUnit)) {
                    selUnit = secondUnit;
                    selection = altConvQty;
                } else if (ipUnit.equals(thirdUnit)) {
                    selUnit = thirdUnit;
                    selection = thirdConvQty;
                } else {
                    selUnit = priceUnit;
                    selection = 0;
                }
                // Rate priority: a positive barcode price wins. Otherwise, with LBR 0 the price
                // list is used; with LBR set, the party's last sale is used, falling back to the
                // price list when there was no earlier sale.
                if (barcodeItemLocated != 0 && barFormat.hasPrice && (barCodeRate > 0)) {
                    selRate = barCodeRate;
                } else {
                    if (permissions.LBR == 0) {
                        if (priceList.length() > 0) {
                            // With isPartyItemLastDis on, an empty discount is filled with the
                            // party's last entered discount for the item, and the price-list
                            // discount is then not applied.
                            if (!(selDisc > 0)) {
                                if (dbUtils.isPartyItemLastDis()) {
                                    selDisc = dbUtils.getEnteredDiscount(cItemMaster.getInt(1), LID, "SALES");
                                }
                            }
                            // A tier row applies when FromQty is 0 or at most the selection, and
                            // ToQty is 0 or above it, so 0 means open-ended. With tiers 0–10 and
                            // 10–0, a selection of 10 matches only the second. The first matching
                            // row supplies the rate, the discount and the rate unit.
                            Cursor cIPrice = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{
                                    MRApplication.dbUtils.getCompanyId(),
                                    priceList,
                                    String.valueOf(itemID),
                                    String.valueOf(selection),
                                    String.valueOf(selection)});
                            if (cIPrice != null) {
                                if (cIPrice.getCount() > 0) {
                                    cIPrice.moveToPosition(0);
                                    rateUnit = cIPrice.getString(2).trim();
                                    selRate = cIPrice.getDouble(0);
                                    if (!dbUtils.isPartyItemLastDis()) {
                                        selDisc = cIPrice.getDouble(1);
                                    }
                                }
                                cIPrice.close();
                            }
                        }
                    } else {
                        // Last sale of this item to this party, grouped with MAX(sd.MID); SQLite
                        // takes the other selected columns from the row holding that maximum. The
                        // entered rate in column 3 fills the rate only if it is not already
                        // positive, and the discount in column 4 likewise.
                        Cursor cLastRateBill = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from SalesDetails sd  LEFT JOIN SalesMaster sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? Group By sd.CompanyId,sd.ItemID", new String[]{
                                String.valueOf(LID),
                                MRApplication.dbUtils.getCompanyId(),
                                String.valueOf(itemID)
                        });
                        if (cLastRateBill != null) {
                            if (cLastRateBill.getCount() > 0) {
                                cLastRateBill.moveToPosition(0);
                                if (!(selRate > 0)) {
                                    selRate = cLastRateBill.getDouble(3);
                                }
                                if (!(selDisc > 0)) {
                                    if (!dbUtils.isPartyItemLastDis()) {
                                        selDisc = cLastRateBill.getDouble(4);
                                    }
                                }
                            } else {
                                // With no earlier sale, the price-list tier is looked up instead.
                                // Here the tier is matched on enterItemQty rather than the
                                // unit-based selection.
                                if (priceList.length() > 0) {
                                    if (!(selDisc > 0)) {
                                        if (dbUtils.isPartyItemLastDis()) {
                                            selDisc = dbUtils.getEnteredDiscount(cItemMaster.getInt(1), LID, "SALES");
                                        }
                                    }
                                    // The empty cursor is closed before the same variable is
                                    // reused for the price query.
                                    cLastRateBill.close();
                                    cLastRateBill = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{
                                            MRApplication.dbUtils.getCompanyId(),
                                            priceList,
                                            String.valueOf(itemID),
                                            String.valueOf(enterItemQty),
                                            String.valueOf(enterItemQty)});
                                    if (cLastRateBill != null && cLastRateBill.getCount() > 0) {
                                        cLastRateBill.moveToPosition(0);
                                        rateUnit = cLastRateBill.getString(2).trim();
                                        selRate = cLastRateBill.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            selDisc = cLastRateBill.getDouble(1);
                                        }
                                    }
                                }
                            }
                            cLastRateBill.close();
                        } else {
                            if (priceList.length() > 0) {
                                if (!(selDisc > 0)) {
                                    if (dbUtils.isPartyItemLastDis()) {
                                        selDisc = dbUtils.getEnteredDiscount(cItemMaster.getInt(1), LID, "SALES");
                                    }
                                }
                                Cursor cIPrice = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{
                                        MRApplication.dbUtils.getCompanyId(),
                                        priceList,
                                        String.valueOf(itemID),
                                        String.valueOf(selection),
                                        String.valueOf(selection)});
                                if (cIPrice != null) {
                                    if (cIPrice.getCount() > 0) {
                                        cIPrice.moveToPosition(0);
                                        rateUnit = cIPrice.getString(2).trim();
                                        selRate = cIPrice.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            selDisc = cIPrice.getDouble(1);
                                        }
                                    }
                                    cIPrice.close();

                                }
                            }
                        }
                    }
                }
                // rate without tax when entered rates include tax
                double netRate;
                // Takes the tax back out of an inclusive rate as selRate − selRate × t / (t +
                // 100). With IGST 18 and no CESS, 118 gives 118 − 18 = 100. Under legacy rounding
                // and the legacy tax mode, for an intra-state party that is not regular, KFC is
                // added to t.
                if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
                    double inclTaxPer = igstper + cessper;
                    netRate = MRApplication.dbUtils.roundValue(selRate - (selRate * inclTaxPer / (inclTaxPer + 100)), currencyNOD);
                    if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                        double inclKfcTaxPer = inclTaxPer + kfcper;
                        netRate = MRApplication.dbUtils.roundValue(selRate - (selRate * inclKfcTaxPer / (inclKfcTaxPer + 100)), currencyNOD);
                    }
                } else {
                    netRate = selRate;
                }

                // The amount is the price-unit quantity times the net rate, and the rounded figure
                // is kept for the discount and total.
                double grossAmount = selection * netRate;
                double selAmount = MRApplication.dbUtils.roundValue(grossAmount, currencyNOD);
                double selDisAmount, discPer;
                // Perc discounts are a percentage of the rounded amount. Otherwise the discount is
                // an amount per unit of selection, and its percentage is derived for the Disc
                // column. For example, selection 2 at 50 gives 100, a discount of 5 per unit gives
                // 10, and Disc becomes 10.
                if (dbUtils.getItemWiseDiscount().equals("Perc")) {
                    selDisAmount = MRApplication.dbUtils.roundValue((selAmount * selDisc / 100), currencyNOD);
                    discPer = selDisc;
                } else {
                    selDisAmount = MRApplication.dbUtils.roundValue(selDisc * selection, currencyNOD);
                    discPer = 0;
                    if (netRate > 0 && selection > 0) {
                        discPer = MRApplication.dbUtils.roundValue(100 * selDisAmount / grossAmount, currencyNOD);
                    }
                }
                // The stored TotalAMT is the rounded amount less the discount. It excludes tax,
                // which updateTotal adds per line when totalling.
                double selTotalAmount = (selAmount) - selDisAmount;
                ContentValues cv = new ContentValues();

                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("PartyID", LID);
                cv.put("ItemId", itemID);
                cv.put("EQty", enterItemQty);
                cv.put("ERate", selRate);
                cv.put("Unit", selUnit);
                cv.put("Rate", netRate);
                cv.put("Qty", selection);
                cv.put("Disc", discPer);
                cv.put("DiscAmt", selDisAmount);
                cv.put("TotalAMT", selTotalAmount);
                cv.put("EDisc", selDisc);
                cv.put("DiscType", dbUtils.getItemWiseDiscount());
                cv.put("EFQty", enterFQty);
                cv.put("FQty", fQty);
                cv.put("STKNegPermission", "No");
                cv.put("PriceList", priceList);
                // The new line keeps the ServerMId of the row that was read, so a scanned item
                // that came from an order stays linked to that order.
                cv.put("ServerMId", cItemMaster.getInt(29));

                cv.put("IPLRate", iplRate);
                cv.put("IPLUnit", ipUnit);
                cv.put("ConvQty", qty);
                cv.put("FConvQty", fConvQty);

                cv.put("QtyString", unitInDesc);
                cv.put("FQtyString", fUnitInDesc);
                cv.put("FUnit", fUnit);

                cv.put("AConvQty", altConvQty);
                cv.put("AFConvQty", altFConvQty);
                cv.put("RateUnit", rateUnit);

                cv.put("SBUnit", selItemUnit);
                cv.put("SFUnit", sfUnit);

                cv.put("TConvQty", thirdConvQty);
                cv.put("TFConvQty", thirdFConvQty);
                MRApplication.db.insert("ItemDetailsCart", null, cv);

                // Rebuilds the list and totals from the cart so the new line and its tax appear at
                // once.
                invoiceItemList();

            } else {
                Utils.showToast("No Item Found", Toast.LENGTH_LONG);

            }
            cItemMaster.close();
        } else {
            Utils.showToast("No Item Found", Toast.LENGTH_LONG);
        }
        // With CSL on, the barcode field is emptied and focused for the next scan, even when no
        // item was found.
        if (userMenuSettings.CSL == 1) {
            setFocusOnBarCode();
        }
    }

    /**
     * Empties all three cart tables for every party and company. It runs when the screen is built
     * and again when it is destroyed.
     */
    private void clearItemCartDetails() {
        db.delete("ItemDetailsCart", null, null);
        db.delete("ExtraQtyFieldsCart", null, null);
        db.delete("SalesSOrderDetailsCart", null, null);
    }

    // The select of this screen's upload, also sent by BaseActivity's "Send all".
    static String uploadSql() {
        // Four placeholders in order: the default godown for a null Godown, then company, user and
        // note _id. Status=0 rows are notes saved here and not yet marked uploaded by
        // doSendDeliveryNotex.
        return "SELECT _id as AndroidId,VchId,VoucherNo,SalesMode,VchType as VchType,VoucherDate,VoucherAmount,PartyID,Party,EnteredParty,Address,Address2,Address3,Mob,Email,PartyGSTIN,PartyState,LEDGERPARENT,PriceList,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,ifnull(RefStatus,'No') as RefStatus,ifnull(Godown,?) as Godown,ifnull(PINCode,'') as PINCode  FROM DeliveryNoteMaster WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";
    }

    /**
     * Uploads one saved note synchronously and returns true only when the server reports success.
     * It must run off the main thread, as sendDeliveryNotex arranges, because the call blocks. The
     * request carries the master columns as fields plus three JSON lists: detail lines, ledger
     * rows and linked orders.
     */
    private boolean doSendDeliveryNotex(int MId) {
        try {
            // Because of the Status=0 filter, an already uploaded note yields no row and the
            // method returns false without any network call.
            Cursor getData = db.rawQuery(uploadSql(), new String[]{MRApplication.dbUtils.getGodown(), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(MId)});
            if (getData != null) {
                if (getData.getCount() > 0) {
                    for (int cno = 0; cno < getData.getCount(); cno++) {
                        getData.moveToPosition(cno);
                        ArrayList<LinkedHashMap<String, String>> detailsdata = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> ledgerdata = new ArrayList<>();
                        ArrayList<LinkedHashMap<String, String>> soredetailsdata = new ArrayList<>();
                        APIRequest getServerDatReq = new APIRequest("");
                        getServerDatReq.put("type", "Android_MPOS_DeliveryNoteMaster2");
                        Cursor csdata = db.rawQuery("SELECT * FROM DeliveryNoteDetails WHERE MID=?", new String[]{getData.getString(0)});
                        Cursor csledger = db.rawQuery("SELECT * FROM DeliveryNoteLedger WHERE MID=?", new String[]{getData.getString(0)});

                        // CompanyId is added as a selected column from the current company, since
                        // the order-link rows are uploaded with it.
                        Cursor cSOrderDetails = db.rawQuery("SELECT *," + dbUtils.getCompanyId() + " as CompanyId FROM DeliveryNoteSOrderDetails WHERE MID=?", new String[]{getData.getString(0)});
                        getServerDatReq.put("customerId", MRApplication.dbUtils.getCustomerId());
                        getServerDatReq.put("companyId", MRApplication.dbUtils.getCompanyId());
                        getServerDatReq.put("userId", MRApplication.dbUtils.getAppUser());
                        // Every master column becomes a request field under its own name.
                        // VoucherAmount is formatted with MRApplication.decimal, and null text
                        // becomes an empty string.
                        for (String colname : getData.getColumnNames()) {
                            switch (colname) {
                                case "VoucherAmount":
                                    getServerDatReq.put(colname, MRApplication.decimal.format(getData.getDouble(getData.getColumnIndexOrThrow(colname))));
                                    break;
                                default:
                                    getServerDatReq.put(colname, getData.getString(getData.getColumnIndexOrThrow(colname)) == null ? "" : getData.getString(getData.getColumnIndexOrThrow(colname)));
                                    break;
                            }
                        }
                        detailsdata.clear();
                        if (csdata != null) {
                            if (csdata.getCount() > 0) {

                                for (int p = 0; p < csdata.getCount(); p++) {
                                    csdata.moveToPosition(p);
                                    LinkedHashMap<String, String> cvvalues = new LinkedHashMap<>();
                                    // The numeric detail columns listed here are sent through
                                    // MRApplication.decimal. Any other column goes as trimmed
                                    // text, with null sent as an empty string.
                                    for (String colname34 : csdata.getColumnNames()) {
                                        switch (colname34) {
                                            case "Rate":
                                            case "EnteredDisc":
                                            case "disc":
                                            case "adddiscVal":
                                            case "enteredRate":
                                            case "eneteredQty":
                                            case "enteredFQty":
                                            case "fQty":
                                            case "ConvQty":
                                            case "FConvQty":
                                            case "AConvQty":
                                            case "AFConvQty":
                                            case "CESSAmt":
                                            case "ExciseAmt":
                                            case "XBarPrice":
                                            case "VatAmt":
                                            case "SEQty":
                                            case "SQty":
                                            case "SConvQty":
                                            case "SAConvQty":
                                            case "XQty":
                                            case "XCount":
                                            case "Qty":
                                            case "discval":
                                            case "TConvQty":
                                            case "TFConvQty":
                                            case "total":
                                                cvvalues.put(colname34, MRApplication.decimal.format(csdata.getDouble(csdata.getColumnIndexOrThrow(colname34))));
                                                break;
                                            default:
                                                cvvalues.put(colname34, csdata.getString(csdata.getColumnIndexOrThrow(colname34)) == null ? "" : csdata.getString(csdata.getColumnIndexOrThrow(colname34)).trim());
                                                break;
                                        }
                                    }
                                    detailsdata.add(cvvalues);
                                }
                            }
                            csdata.close();
                        }
                        ledgerdata.clear();
                        if (csledger != null) {
                            if (csledger.getCount() > 0) {

                                for (int k = 0; k < csledger.getCount(); k++) {
                                    csledger.moveToPosition(k);
                                    LinkedHashMap<String, String> cvvalues3 = new LinkedHashMap<>();
                                    for (String colname31 : csledger.getColumnNames()) {
                                        switch (colname31) {
                                            case "Amount":
                                            case "Rate":
                                                cvvalues3.put(colname31, MRApplication.decimal.format(csledger.getDouble(csledger.getColumnIndexOrThrow(colname31))));
                                                break;
                                            default:
                                                // Null ledger values are sent as 0 rather than an
                                                // empty string.
                                                cvvalues3.put(colname31, csledger.getString(csledger.getColumnIndexOrThrow(colname31)) == null ? "0" : csledger.getString(csledger.getColumnIndexOrThrow(colname31)));
                                                break;
                                        }

                                    }
                                    ledgerdata.add(cvvalues3);
                                }
                            } else {
                                // A note with no ledger rows still sends one placeholder row with
                                // zero amounts and this note's MID, so the ledgers list is never
                                // empty. Linked orders get the same treatment below.
                                LinkedHashMap<String, String> cvvalues31 = new LinkedHashMap<>();
                                cvvalues31.put("MID", getData.getString(0));
                                cvvalues31.put("VchId", "0");
                                cvvalues31.put("Ledger", "");
                                cvvalues31.put("Rate", "0.0");
                                cvvalues31.put("Amount", "0.0");
                                cvvalues31.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                ledgerdata.add(cvvalues31);
                            }
                            csledger.close();
                        } else {
                            LinkedHashMap<String, String> cvvalues31 = new LinkedHashMap<>();
                            cvvalues31.put("MID", getData.getString(0));
                            cvvalues31.put("VchId", "0");
                            cvvalues31.put("Ledger", "");
                            cvvalues31.put("Rate", "0.0");
                            cvvalues31.put("Amount", "0.0");
                            cvvalues31.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            ledgerdata.add(cvvalues31);
                        }
                        soredetailsdata.clear();
                        if (cSOrderDetails != null) {
                            if (cSOrderDetails.getCount() > 0) {

                                for (int s = 0; s < cSOrderDetails.getCount(); s++) {
                                    cSOrderDetails.moveToPosition(s);
                                    LinkedHashMap<String, String> cvvalues34 = new LinkedHashMap<>();
                                    for (String colname34 : cSOrderDetails.getColumnNames()) {
                                        switch (colname34) {
                                            default:
                                                cvvalues34.put(colname34, cSOrderDetails.getString(cSOrderDetails.getColumnIndexOrThrow(colname34)) == null ? "0" : cSOrderDetails.getString(cSOrderDetails.getColumnIndexOrThrow(colname34)));
                                                break;
                                        }
                                    }
                                    soredetailsdata.add(cvvalues34);
                                }
                            } else {
                                LinkedHashMap<String, String> cvvalues34 = new LinkedHashMap<>();
                                cvvalues34.put("MID", getData.getString(0));
                                cvvalues34.put("VchId", "0");
                                cvvalues34.put("ServerID", "0");
                                cvvalues34.put("AndroidId", "0");
                                cvvalues34.put("VchNumber", "");
                                cvvalues34.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                soredetailsdata.add(cvvalues34);
                            }
                            cSOrderDetails.close();
                        } else {
                            LinkedHashMap<String, String> cvvalues34 = new LinkedHashMap<>();
                            cvvalues34.put("MID", getData.getString(0));
                            cvvalues34.put("VchId", "0");
                            cvvalues34.put("ServerID", "0");
                            cvvalues34.put("AndroidId", "0");
                            cvvalues34.put("VchNumber", "");
                            cvvalues34.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            soredetailsdata.add(cvvalues34);
                        }
                        Gson par = new Gson();
                        getServerDatReq.put("details", par.toJson(detailsdata));
                        getServerDatReq.put("ledgers", par.toJson(ledgerdata));
                        getServerDatReq.put("sorderdetails", par.toJson(soredetailsdata));
                        // execute() blocks until the server answers. A network failure surfaces as
                        // the IOException caught at the end, and the method then returns false.
                        Response<APIResponse> result = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), getServerDatReq).execute();
                        if (result != null) {
                            if (result.isSuccessful()) {
                                APIResponse mov = result.body();
                                if (mov != null) {
                                    if (mov.d.isSuccess()) {
                                        // On success, the master row named by the response ID is
                                        // marked Status 1 with the server's ID, which drops it
                                        // from uploadSql's Status=0 selection. The server ID is
                                        // concatenated into the SQL, while the row ID is bound as
                                        // an argument.
                                        db.execSQL("UPDATE DeliveryNoteMaster SET Status=1,UploadedServerID=" + mov.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(mov.d.ID)});
                                        getData.close();
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                }
                getData.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the party's address and tax fields for the master row. A ledger party (LID not 0) is
     * found by ID in PartyMaster. LID 0 with a name other than Cash is found in NewPartyMaster by
     * LIKE on the name. The Cash party gets no lookup and keeps the empty values set first, and
     * only the first matching row is used.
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

        Cursor cCustomer = null;
        if (LID != 0) {
            cCustomer = MRApplication.db
                    .rawQuery(
                            "SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address2,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?"
                                    + " "
                                    + " AND ID=?"
                                    + " ORDER BY PARTY",
                            new String[]{MRApplication.dbUtils.getCompanyId(),
                                    String.valueOf(LID)});
        } else if (LID == 0) {
            // LIKE without wildcards works as a whole-name match that, in SQLite, ignores ASCII
            // letter case.
            if (!LName.equals("Cash")) {
                cCustomer = MRApplication.db
                        .rawQuery(
                                "SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster"
                                        + " WHERE CompanyId=?"
                                        + " AND Party like ? ORDER BY PARTY",
                                new String[]{MRApplication.dbUtils.getCompanyId(),
                                        LName});
            }

        }
        if (cCustomer != null) {
            if (cCustomer.getCount() > 0) {
                cCustomer.moveToPosition(0);
                LAddress = cCustomer.getString(3);
                LAddress2 = cCustomer.getString(4);
                LAddress3 = cCustomer.getString(5);
                Mobile = cCustomer.getString(6);
                Phone = cCustomer.getString(7);

                Email = cCustomer.getString(8);

                CST = cCustomer.getString(9);
                TIN = cCustomer.getString(10);
                GSTIN = cCustomer.getString(11);
                State = cCustomer.getString(12);
                StateCode = cCustomer.getString(13);
                parent = cCustomer.getString(14);
                PinCode = cCustomer.getString(15);
                MailingName = cCustomer.getString(16).trim();

            }
            cCustomer.close();
        }

    }

    /**
     * Returns the index of the first exact match, or 0 when the value is absent, so an unknown
     * value selects the first spinner entry. For example, B2C in vchType gives 1.
     */
    private int getPositionOfArrayString(String[] strArray, String str) {
        int pos = 0;
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].equals(str)) {
                pos = i;
                break;
            }

        }
        return pos;
    }

    /**
     * Builds cartCursor, the full set of lines with per-line tax amounts, and reports whether it
     * has any rows. The cursor stays open in the field because saveDeliveryNote and
     * saveUpdateDeliveryNote read it by column position and close it.
     */
    private boolean hasItemsInCart(int LID, double subtotal) {
        boolean status = false;
        String tblName = "ItemDetailsCart", WhereClause = "ic.PartyID=? ", SelectCol = "ifnull(ic.ServerMId,0) as ServerMId", Unitname = "ifnull(ic.Unit,im.Unit) Unit", selectXFieldQufCol = "0 as XID,'' as XField,0 as XQty,0 as XCount ",
                xfFieldcol = "'' as XFField,0 as XFQty,0 as XFCount ";
        // With X-quantity entry or MPLG, lines come from ExtraQtyFieldsCart keyed by LID and carry
        // the X-field columns. Otherwise ItemDetailsCart, keyed by PartyID, supplies zero
        // placeholders for those columns, so both shapes share the same column positions.
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblName = "ExtraQtyFieldsCart";
            WhereClause = "ic.LID=? ";
            SelectCol = "0 as ServerMId";
            Unitname = "ifnull(ic.BUnit,im.Unit) Unit";
            selectXFieldQufCol = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xfFieldcol = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        }
        String taxAmt = "0", cessAmt = "0", exciseAmt = "0";
        // gstTax 0 taxes at the VAT rate, and 1 at IGST, or at rounded CGST plus rounded SGST for
        // intra-state parties. Excise, when enabled, is added to the base before tax, and any
        // other gstTax leaves the tax columns at 0. For example, TotalAMT 100 with CGST 9 and SGST
        // 9 gives 9.00 + 9.00 = 18.00.
        switch (permissions.gstTax) {
            case 0:
                if (permissions.EXCS == 1) {
                    exciseAmt = "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;
            case 1:
                if (permissions.EXCS == 1) {
                    exciseAmt = "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                }
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                if (ledgerIntraSate) {
                    taxAmt = "round(((round(   ((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                }
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
                break;

            default:
                break;
        }
        // The save loops rely on these column positions, for example 25 taxAmt, 26 cessAmt, 40 to
        // 43 the scheme sums, 44 to 47 the X fields and 59 ItemCode. The scheme sums come from
        // SchemeDetailsCart grouped per item, company and party, and are joined by company and
        // item.
        String query = "SELECT "
                + "ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"
                + Unitname + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger,"
                + taxAmt + " taxAmt,"
                + cessAmt + " cessAmt,ifnull(ic.PriceList,?) as PriceList," + SelectCol + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,"
                + "ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                + selectXFieldQufCol + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," + exciseAmt + " as exciseAmt,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"
                + xfFieldcol + ",ifnull(im.ItemCode,'') as ItemCode FROM " + tblName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE "
                + " " + WhereClause + " AND ic.CompanyID=? ";
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            query = "SELECT "
                    + "ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"
                    + Unitname + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger,"
                    + taxAmt + " taxAmt,"
                    + cessAmt + " cessAmt,ifnull(ic.PriceList,?) as PriceList," + SelectCol + ",ic.IPLRate as ipRate,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,"
                    + "ifnull(im.LocalName,'') as LocalName,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                    + selectXFieldQufCol + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(Excise,0) as Excise," + exciseAmt + " as exciseAmt,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD,"
                    + xfFieldcol + ",ifnull(im.ItemCode,'') as ItemCode FROM " + tblName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE "
                    + " " + WhereClause + " AND ic.CompanyID=?";
        }
        // Placeholder order is the price-list default, godown, party and company, matching their
        // order in the query.
        cartCursor = MRApplication.db
                .rawQuery(
                        query,
                        new String[]{priceList, dbUtils.getGodown(),
                                String.valueOf(LID), dbUtils.getCompanyId()});

        // A null cursor counts as an empty cart, so saving reports that no items were selected.
        if (cartCursor != null) {
            if (cartCursor.getCount() > 0) {
                status = true;
            }

        }
        return status;
    }

    /**
     * Re-queries the cart into itemCursor for the list, updates the item count and recomputes
     * totals. The first call creates the adapter, and later calls post a cursor swap to the list
     * so the existing adapter keeps its listener.
     */
    private void invoiceItemList() {
        String selectOrederByColName = "", WhereClause = "ic.PartyID=? ", SelectCol = "ifnull(ic.ServerMId,0) as ServerMId", Unitname = "ifnull(ic.Unit,im.Unit) Unit", selectXFieldQufCol = "0 as XID,'' as XField,0 as XQty,0 as XCount ",
                xfFieldcol = "'' as XFField,0 as XFQty,0 as XFCount ";
        String tblName = "ItemDetailsCart";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblName = "ExtraQtyFieldsCart";
            WhereClause = "ic.LID=? ";
            selectOrederByColName = ",'No' as STKNegPermission,0 as noSTKStatus";
            SelectCol = "0 as ServerMId";
            Unitname = "ifnull(ic.BUnit,im.Unit) Unit";
            selectXFieldQufCol = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xfFieldcol = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        } else {
            selectOrederByColName = ",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
        }
        String totalAmt = "ifnull(ic.TotalAMT,0)";
        String rateCol = "ifnull(ic.Rate,0)";
        // When the list should show inclusive rates, the amount is grossed up by IGST, CESS and
        // KFC, so 100 at 18% shows as 118.00, and the entered rate replaces the net rate.
        if (dbUtils.isEListWithIncRate() && (dbUtils.getInclusiveRate().equals("Yes"))) {
            totalAmt = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rateCol = "ifnull(ic.ERate,0)";
        }
        // Lines whose LocalLed value, read as minRate, exceeds the entered rate while the quantity
        // is positive get their item ID in minRateBlock, and all others get 0. The descending sort
        // therefore lists those lines first.
        itemCursor = db.rawQuery(
                "SELECT "
                        + "ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(ic.EQty,0) EQty,ifnull(ERate,0) ERate,"
                        + Unitname + "," + rateCol + " Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + totalAmt + " TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt"
                        + selectOrederByColName + ",ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate," + SelectCol + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                        + "ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) as ACLQty1,"
                        + "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                        + selectXFieldQufCol + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName,"
                        + xfFieldcol + "FROM " + tblName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE "
                        + " " + WhereClause + " AND ic.CompanyID=? Order by minRateBlock desc",
                new String[]{dbUtils.getGodown(),
                        String.valueOf(LID), dbUtils.getCompanyId()});
        // Only the first refresh registers this activity as the adapter's listener; later ones
        // reuse the same adapter.
        if (adapter == null) {
            adapter = new SalesItemListRecycleAdapter(this, itemCursor, "SALES");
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
        if (itemCursor != null) {
            if (itemCursor.getCount() > 0) {
                tvItemCount.setText("Item Count : " + itemCursor.getCount());
            } else {
                tvItemCount.setText("Item Count : 0");
            }
        } else {
            tvItemCount.setText("Item Count : 0");
        }

        // updateTotal runs after every rebuild, so the ledger amounts and the voucher total always
        // follow the current cart.
        updateTotal();
    }

    /**
     * The screen is reset whether or not the upload succeeded. A note that failed stays at Status
     * 0 and can be sent again later.
     */
    private void onSendDeliveryNotexPostExecute(boolean isValid, int MId) {
        resetScreen(MId);
        hideProgressDialog();
    }

    /**
     * Removes this party's lines from both carts, opens the saved note's details only for a new
     * note, and then closes the screen.
     */
    private void resetScreen(int MId) {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=?",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        if (UPDATESTATUS == 0) {
            Intent in = new Intent(DeliverNoteActivity.this,
                    TransactionsReportDetailsActivity.class);
            in.putExtra("REQUEST", "DELIVERYNOTE");
            in.putExtra("ID", MId);
            startActivity(in);
        }
        finish();
    }

    /**
     * Writes a new note from the cart: a master row, a detail row per cartCursor row, a ledger row
     * per ledger entry and links to active orders, then advances the voucher counter. The save
     * button is disabled at once and is re-enabled, with the confirm box unticked, only when the
     * cart turns out empty.
     */
    private void saveDeliveryNote() {
        btnSave.setEnabled(false);
        String tblName = "ItemDetailsCart", WhereClause = "ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblName = "ExtraQtyFieldsCart";
            WhereClause = "ic.LID=?";
        }
        cTotal = MRApplication.db
                .rawQuery(
                        "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM "
                                + tblName
                                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                                + WhereClause
                                + "  and ic.CompanyID=? ",
                        new String[]{dbUtils.getGodown(),
                                String.valueOf(LID), dbUtils.getCompanyId()});
        double subtotal = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subtotal = cTotal.getDouble(0);
            }
            cTotal.close();
        }
        // Any active order selection marks the note as referring to orders.
        Cursor cSOrderDetails = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'", new String[]{});
        if (cSOrderDetails != null) {
            if (cSOrderDetails.getCount() > 0) {
                RefStatus = "Yes";
            }
        }
        // hasItemsInCart both checks the cart and prepares cartCursor, so it must run before any
        // cartCursor read below.
        if (hasItemsInCart(LID, subtotal)) {
            long rid;
            ContentValues cv = new ContentValues();
            ContentValues ib = new ContentValues();
            ContentValues idl = new ContentValues();
            int j = 0;
            getCustomerDetails();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String voucherDate = df.format(cal.getTime());
            // The picked date is kept only when changing the date is allowed by both the setting
            // and CVD; otherwise the current time is used. CreatedTime and UpdatedTime always get
            // the current time.
            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = voucherDate;
            }
            if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
                VoucherDate = voucherDate;
            }
            cv.put("UserID", dbUtils.getAppUser());
            cv.put("Godown", dbUtils.getGodown());
            cv.put("TripId", dbUtils.getActiveTripId());
            cv.put("VisitId", dbUtils.getVisitId());
            cv.put("VchId", vchID1);
            cv.put("VoucherNo", voucherNO1);
            cv.put("VchType", selectedVchType);
            cv.put("VoucherDate", VoucherDate);
            // This is the total last worked out by updateTotal, including tax, TCS and round off.
            cv.put("VoucherAmount", voucherTotalAmt);
            cv.put("PartyID", LID);
            cv.put("Party", LName);
            cv.put("Address", LAddress);
            cv.put("Address2", LAddress2);
            cv.put("Address3", LAddress3);
            cv.put("Email", Email);
            cv.put("Mob", Mobile);
            cv.put("PartyGSTIN", GSTIN);
            cv.put("PartyState", State);
            cv.put("LEDGERPARENT", parent);
            cv.put("PriceList", priceList);
            cv.put("Narration", etNarration.getText().toString().trim());
            cv.put("Status", 0);
            // The current location fix is taken once and location updates are stopped. When there
            // is no fix, zeros are stored.
            Location loc = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();
            if (loc != null) {
                cv.put("Lattitude", loc.getLatitude());
                cv.put("Longitude", loc.getLongitude());
                cv.put("accuracy", loc.getAccuracy());
            } else {
                cv.put("Lattitude", 0);
                cv.put("Longitude", 0);
                cv.put("accuracy", 0);
            }

            cv.put("Prefix", prefix);
            cv.put("Suffix", suffix);
            cv.put("VoucherNumber", voucherNumer);

            // The spinner holds Yes or No, and the row stores Cash or Credit.
            cv.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash"
                    : "Credit");
            cv.put("EnteredParty", etCustomerName.getText().toString().trim());

            cv.put("CreatedTime", voucherDate);
            cv.put("UpdatedTime", voucherDate);
            cv.put("CompanyId", dbUtils.getCompanyId());
            // ItemCount is the number of cart lines, which is the row count of cartCursor.
            cv.put("ItemCount", cartCursor.getCount());
            cv.put("FinId", dbUtils.getFinId());

            cv.put("RefStatus", RefStatus);
            cv.put("PINCode", PinCode);
            cv.put("MailingName", MailingName);
            // rid is the new master _id, and it becomes the MID of every detail, ledger and
            // order-link row written below.
            rid = db.insert("DeliveryNoteMaster", null, cv);

            // Detail values come from cartCursor by position. Free quantities add the scheme sums
            // in columns 40 to 43, which setItemDetails subtracts again when a note is reopened,
            // so in the cart the scheme quantities stay separate.
            for (j = 0; j < cartCursor.getCount(); j++) {
                cartCursor.moveToPosition(j);
                ib.clear();
                ib.put("MID", rid);
                ib.put("VchId", vchID1);
                ib.put("ItemID", cartCursor.getInt(1));

                ib.put("ItemName", cartCursor.getString(2));
                ib.put("Qty", cartCursor.getDouble(14));
                ib.put("Unit", cartCursor.getString(12));
                ib.put("Rate", cartCursor.getDouble(13));
                ib.put("Vat", cartCursor.getDouble(5));
                ib.put("VatAmt", cartCursor.getDouble(25));
                ib.put("total", cartCursor.getDouble(19));
                ib.put("disc", cartCursor.getDouble(18));
                ib.put("discval", cartCursor.getDouble(22));
                ib.put("Ledger", cartCursor.getDouble(24));
                ib.put("CompanyId", dbUtils.getCompanyId());
                ib.put("IGST", cartCursor.getDouble(5));
                ib.put("CGST", cartCursor.getDouble(7));
                ib.put("SGST", cartCursor.getDouble(6));
                ib.put("CESS", cartCursor.getDouble(8));

                // HSN text containing Not Found is stored as an empty string.
                ib.put("HSN",
                        cartCursor.getString(4).trim().contains("Not Found") ? ""
                                : cartCursor.getString(4).trim());
                ib.put("enteredRate", cartCursor.getDouble(11));
                ib.put("KFC", cartCursor.getDouble(9));
                ib.put("EnteredDisc", cartCursor.getDouble(16));
                ib.put("adddiscVal", cartCursor.getDouble(23));
                ib.put("eneteredQty", cartCursor.getDouble(10));
                ib.put("enteredFQty", cartCursor.getDouble(20)+cartCursor.getDouble(40));
                ib.put("fQty", cartCursor.getDouble(21)+cartCursor.getDouble(41));

                ib.put("CESSAmt", cartCursor.getDouble(26));
                ib.put("DiscType", cartCursor.getString(17));
                ib.put("PriceList", cartCursor.getString(27));
                ib.put("RefServerMId", cartCursor.getInt(28));
                ib.put("IPLRate", cartCursor.getDouble(29));
                ib.put("IPLUnit", cartCursor.getString(30));
                ib.put("ConvQty", cartCursor.getDouble(31));
                ib.put("FConvQty", cartCursor.getDouble(32)+cartCursor.getDouble(42));
                ib.put("QtyString", cartCursor.getString(33));
                ib.put("FQtyString", cartCursor.getString(34));
                ib.put("FUnit", cartCursor.getString(35));
                ib.put("AConvQty", cartCursor.getDouble(36));
                ib.put("AFConvQty", cartCursor.getDouble(37)+cartCursor.getDouble(43));
                ib.put("RateUnit", cartCursor.getString(38));
                ib.put("LItemName", cartCursor.getString(39));

                ib.put("SEQty", cartCursor.getDouble(40));
                ib.put("SQty", cartCursor.getDouble(41));
                ib.put("SConvQty", cartCursor.getDouble(42));
                ib.put("SAConvQty", cartCursor.getDouble(43));

                ib.put("XID", cartCursor.getInt(44));
                ib.put("XField", cartCursor.getString(45));
                ib.put("XQty", cartCursor.getDouble(46));
                ib.put("XCount", cartCursor.getDouble(47));
                ib.put("SBUnit", cartCursor.getString(48));
                ib.put("SFUnit", cartCursor.getString(49));
                ib.put("TConvQty", cartCursor.getDouble(50));
                ib.put("TFConvQty", cartCursor.getDouble(51));
                ib.put("XBarcode", "");
                ib.put("XBarUnit", "");
                ib.put("XBarPrice", 0);
                ib.put("XBarPriceType", "");
                ib.put("Excise", cartCursor.getDouble(52));
                ib.put("ExciseAmt", cartCursor.getDouble(53));
                ib.put("XFField", cartCursor.getString(56));
                ib.put("XFQty", cartCursor.getDouble(57));
                ib.put("XFCount", cartCursor.getDouble(58));
                ib.put("ItemCode", cartCursor.getString(59).trim());

                db.insert("DeliveryNoteDetails", null, ib);
            }

            // One ledger row is written per key, including zero entries, in the order the setup
            // method inserted the keys.
            for (String s : ledger.keySet()) {
                idl.clear();
                idl.put("MID", rid);
                idl.put("CompanyId", dbUtils.getCompanyId());
                idl.put("VchId", vchID1);
                idl.put("Ledger", s);
                idl.put("Amount", ledger.get(s));
                db.insert("DeliveryNoteLedger", null, idl);
            }
            if (RefStatus.equals("Yes") && cSOrderDetails != null) {
                if (cSOrderDetails.getCount() > 0) {
                    // The link rows copy every Active order from SalesSOrderDetailsCart with this
                    // note's new _id and voucher counter. rid and vchID1 are numbers concatenated
                    // into the SQL.
                    db.execSQL("Insert into DeliveryNoteSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)SELECT " + rid + " as MID," + vchID1 + " as VchId,ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active=?", new String[]{
                            "Yes"});
                }
            }
            if (cSOrderDetails != null) {
                cSOrderDetails.close();
            }
            cartCursor.close();

            // Advances the DELIVERYNOTE counter for this company, godown and financial year, which
            // setVoucherDetails reads as the next number. Only new notes reach this.
            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{
                    dbUtils.getCompanyId(),
                    dbUtils.getGodown(),
                    "DELIVERYNOTE",
                    String.valueOf(dbUtils.getFinId())});
            Utils.showToast("Delivery Note Saved", Toast.LENGTH_LONG);
            // With sync alert on, the user is asked whether to upload now, and either answer ends
            // in resetScreen. Without it, the screen resets straight away.
            if (dbUtils.isSyncAlert()) {
                sendToServerRequest((int) rid);
            } else {
                resetScreen((int) rid);
            }
        } else {
            if (cSOrderDetails != null) {
                cSOrderDetails.close();
            }
            Utils.showToast("Please Select Items", Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
            chConfirmed.setChecked(false);
        }
    }

    /**
     * Rewrites the note with _id UPID from the cart. The master row is updated without touching
     * VchId, VoucherNo or CreatedTime, and detail, ledger and order-link rows are deleted and
     * inserted again. The voucher counter is not advanced.
     */
    private void saveUpdateDeliveryNote() {
        btnSave.setEnabled(false);
        String tblName = "ItemDetailsCart", WhereClause = "ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblName = "ExtraQtyFieldsCart";
            WhereClause = "ic.LID=?";
        }
        cTotal = MRApplication.db
                .rawQuery(
                        "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM "
                                + tblName
                                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                                + WhereClause
                                + "  and ic.CompanyID=? ",
                        new String[]{dbUtils.getGodown(),
                                String.valueOf(LID), dbUtils.getCompanyId()});
        double subtotal = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subtotal = cTotal.getDouble(0);
            }
            cTotal.close();
        }

        Cursor cSOrderDetails = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'", new String[]{});
        if (cSOrderDetails != null) {
            if (cSOrderDetails.getCount() > 0) {
                RefStatus = "Yes";
            }
        }
        if (hasItemsInCart(LID, subtotal)) {
            ContentValues cv = new ContentValues();
            ContentValues ib = new ContentValues();
            ContentValues idl = new ContentValues();
            int j = 0;
            getCustomerDetails();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String voucherDate = df.format(cal.getTime());
            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = voucherDate;
            }
            if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1) {
                VoucherDate = voucherDate;
            }
            cv.put("VoucherDate", VoucherDate);
            cv.put("VoucherAmount", voucherTotalAmt);
            cv.put("PartyID", LID);
            cv.put("Party", LName);
            cv.put("Address", LAddress);
            cv.put("Address2", LAddress2);
            cv.put("Address3", LAddress3);
            cv.put("Email", Email);
            cv.put("Mob", Mobile);
            cv.put("PartyGSTIN", GSTIN);
            cv.put("PartyState", State);
            cv.put("LEDGERPARENT", parent);
            cv.put("PriceList", priceList);
            cv.put("Narration", etNarration.getText().toString().trim());
            cv.put("Status", 0);
            Location loc = MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();
            if (loc != null) {
                cv.put("Lattitude", loc.getLatitude());
                cv.put("Longitude", loc.getLongitude());
                cv.put("accuracy", loc.getAccuracy());
            } else {
                cv.put("Lattitude", 0);
                cv.put("Longitude", 0);
                cv.put("accuracy", 0);
            }

            cv.put("EnteredParty", etCustomerName.getText().toString().trim());

            cv.put("UpdatedTime", voucherDate);
            cv.put("CompanyId", dbUtils.getCompanyId());
            cv.put("ItemCount", cartCursor.getCount());
            cv.put("FinId", dbUtils.getFinId());
            cv.put("RefStatus", RefStatus);
            cv.put("PINCode", PinCode);
            cv.put("MailingName", MailingName);
            // The update matches both _id and company, so a UPID from another company changes
            // nothing.
            db.update("DeliveryNoteMaster", cv, "_id=? AND companyId=?",
                    new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
            // Deleting and then re-inserting keeps the stored lines exactly equal to the cart,
            // including any lines that were removed.
            db.delete("DeliveryNoteDetails", "MID=?",
                    new String[]{String.valueOf(UPID)});
            for (j = 0; j < cartCursor.getCount(); j++) {
                cartCursor.moveToPosition(j);
                ib.clear();
                ib.put("MID", UPID);
                ib.put("VchId", vchID1);
                ib.put("ItemID", cartCursor.getInt(1));

                ib.put("ItemName", cartCursor.getString(2));
                ib.put("Qty", cartCursor.getDouble(14));
                ib.put("Unit", cartCursor.getString(12));
                ib.put("Rate", cartCursor.getDouble(13));
                ib.put("Vat", cartCursor.getDouble(5));
                ib.put("VatAmt", cartCursor.getDouble(25));
                ib.put("total", cartCursor.getDouble(19));
                ib.put("disc", cartCursor.getDouble(18));
                ib.put("discval", cartCursor.getDouble(22));
                ib.put("Ledger", cartCursor.getDouble(24));
                ib.put("CompanyId", dbUtils.getCompanyId());
                ib.put("IGST", cartCursor.getDouble(5));
                ib.put("CGST", cartCursor.getDouble(7));
                ib.put("SGST", cartCursor.getDouble(6));
                ib.put("CESS", cartCursor.getDouble(8));

                ib.put("HSN",
                        cartCursor.getString(4).trim().contains("Not Found") ? ""
                                : cartCursor.getString(4).trim());
                ib.put("enteredRate", cartCursor.getDouble(11));
                ib.put("KFC", cartCursor.getDouble(9));
                ib.put("EnteredDisc", cartCursor.getDouble(16));
                ib.put("adddiscVal", cartCursor.getDouble(23));
                ib.put("eneteredQty", cartCursor.getDouble(10));
                ib.put("enteredFQty", cartCursor.getDouble(20)+cartCursor.getDouble(40));
                ib.put("fQty", cartCursor.getDouble(21)+cartCursor.getDouble(41));
                ib.put("CESSAmt", cartCursor.getDouble(26));
                ib.put("DiscType", cartCursor.getString(17));
                ib.put("PriceList", cartCursor.getString(27));
                ib.put("RefServerMId", cartCursor.getInt(28));
                ib.put("IPLRate", cartCursor.getDouble(29));
                ib.put("IPLUnit", cartCursor.getString(30));
                ib.put("ConvQty", cartCursor.getDouble(31));
                ib.put("FConvQty", cartCursor.getDouble(32)+cartCursor.getDouble(42));
                ib.put("QtyString", cartCursor.getString(33));
                ib.put("FQtyString", cartCursor.getString(34));
                ib.put("FUnit", cartCursor.getString(35));
                ib.put("AConvQty", cartCursor.getDouble(36));
                ib.put("AFConvQty", cartCursor.getDouble(37)+cartCursor.getDouble(43));
                ib.put("RateUnit", cartCursor.getString(38));
                ib.put("LItemName", cartCursor.getString(39));

                ib.put("SEQty", cartCursor.getDouble(40));
                ib.put("SQty", cartCursor.getDouble(41));
                ib.put("SConvQty", cartCursor.getDouble(42));
                ib.put("SAConvQty", cartCursor.getDouble(43));

                ib.put("XID", cartCursor.getInt(44));
                ib.put("XField", cartCursor.getString(45));
                ib.put("XQty", cartCursor.getDouble(46));
                ib.put("XCount", cartCursor.getDouble(47));
                ib.put("SBUnit", cartCursor.getString(48));
                ib.put("SFUnit", cartCursor.getString(49));
                ib.put("TConvQty", cartCursor.getDouble(50));
                ib.put("TFConvQty", cartCursor.getDouble(51));
                ib.put("XBarcode", "");
                ib.put("XBarUnit", "");
                ib.put("XBarPrice", 0);
                ib.put("XBarPriceType", "");
                ib.put("Excise", cartCursor.getDouble(52));
                ib.put("ExciseAmt", cartCursor.getDouble(53));
                ib.put("XFField", cartCursor.getString(56));
                ib.put("XFQty", cartCursor.getDouble(57));
                ib.put("XFCount", cartCursor.getDouble(58));
                ib.put("ItemCode", cartCursor.getString(59).trim());

                db.insert("DeliveryNoteDetails", null, ib);
            }
            db.delete("DeliveryNoteLedger", "MID=?",
                    new String[]{String.valueOf(UPID)});
            for (String s : ledger.keySet()) {
                idl.clear();
                idl.put("MID", UPID);
                idl.put("CompanyId", dbUtils.getCompanyId());
                idl.put("VchId", vchID1);
                idl.put("Ledger", s);
                idl.put("Amount", ledger.get(s));
                db.insert("DeliveryNoteLedger", null, idl);
            }
            // Order links for this note are always deleted and are re-created only when orders are
            // active, so unticking every order clears them.
            db.delete("DeliveryNoteSOrderDetails", "MID=?", new String[]{
                    String.valueOf(UPID)});
            if (RefStatus.equals("Yes") && cSOrderDetails != null) {
                if (cSOrderDetails.getCount() > 0) {
                    db.execSQL("Insert into DeliveryNoteSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)SELECT " + UPID + " as MID," + vchID1 + " as VchId,ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active=?", new String[]{
                            "Yes"});
                }
                cSOrderDetails.close();
            }
            cartCursor.close();


            Utils.showToast("Delivery Note Updated", Toast.LENGTH_LONG);
            if (dbUtils.isSyncAlert()) {
                sendToServerRequest(UPID);
            } else {
                resetScreen(UPID);
            }
        } else {
            Utils.showToast("Please Select Items", Toast.LENGTH_LONG);
            btnSave.setEnabled(true);
            chConfirmed.setChecked(false);
        }
    }

    /**
     * Shows a non-cancelable dialog. No resets the screen, while Yes starts the background upload,
     * whose completion resets it.
     */
    private void sendToServerRequest(final int MId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Upload Delivery Note?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetScreen(MId);
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDeliveryNotex(MId);
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Applies display settings, empties all carts, and then either sets up a new note or loads the
     * stored note into the carts for editing.
     */
    private void setDeliveryNoteScreen() {
        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            // The default narration joins the two salesman names with a comma, or uses just the
            // one that is present when the other is empty.
            if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
                String Narration = dbUtils.getSalesman();
                if (dbUtils.getSalesman2().length() > 0) {

                    if (Narration.trim().length() > 0) {
                        Narration += "," + dbUtils.getSalesman2().trim();
                    } else {
                        Narration = dbUtils.getSalesman2();
                    }
                }

                etNarration.setText(Narration.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }
        // The order-to-note button is shown when O2S is 0.
        if (permissions.O2S == 0) {
            btnSOtoS.setVisibility(View.VISIBLE);
        } else {
            btnSOtoS.setVisibility(View.GONE);
        }

        // Clearing before loading means an edited note starts only from its stored lines, with
        // nothing left over from an earlier screen.
        clearItemCartDetails();
        if (UPDATESTATUS == 0) {

            setSalesDetailsEntry();
        } else {
            setUpdateSalesDetailsEntry();
        }
    }

    /**
     * Empties the barcode field and gives it focus. From API 26 it is marked as the default focus;
     * on older versions focus is requested directly.
     */
    private void setFocusOnBarCode() {
        etBarcode.setText("");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etBarcode.setFocusedByDefault(true);
        } else
            etBarcode.requestFocus();
    }

    /**
     * Copies the stored lines of note UPID back into the cart. Free quantities have the scheme
     * quantities SEQty, SQty, SConvQty and SAConvQty taken off again, undoing the addition made
     * when saving. With X-quantity entry or MPLG, rows go to ExtraQtyFieldsCart; otherwise they go
     * to ItemDetailsCart, updating a row with the same party, item and ServerMID or inserting a
     * new one.
     */
    private void setItemDetails() {
        // Columns are read by position in the loop. The subtracted free-quantity expressions sit
        // at positions 10, 11, 18 and 23.
        Cursor cItemMaster = db.rawQuery("SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc,(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),DiscType,PriceList,ifnull(RefServerMId,0) as RefServerMId,IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0)),RateUnit,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit),ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,'') as TFConvQty,ifnull(XFField,''),ifnull(XFQty,0),ifnull(XFCount,0)  FROM DeliveryNoteDetails WHERE MID=?", new String[]{
                String.valueOf(UPID)});
        if (cItemMaster != null) {
            ContentValues cvItemDetails = new ContentValues();
            for (int i = 0; i < cItemMaster.getCount(); i++) {
                cItemMaster.moveToPosition(i);
                cvItemDetails.clear();
                cvItemDetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cvItemDetails.put("ItemId", cItemMaster.getInt(0));
                cvItemDetails.put("EQty", cItemMaster.getDouble(1));
                cvItemDetails.put("ERate", cItemMaster.getDouble(2));
                cvItemDetails.put("Rate", cItemMaster.getDouble(4));
                cvItemDetails.put("Qty", cItemMaster.getDouble(5));
                cvItemDetails.put("Disc", cItemMaster.getDouble(6));
                cvItemDetails.put("DiscAmt", cItemMaster.getDouble(7));
                cvItemDetails.put("TotalAMT", cItemMaster.getDouble(8));
                cvItemDetails.put("EDisc", cItemMaster.getDouble(9));
                cvItemDetails.put("DiscType", cItemMaster.getString(12));
                cvItemDetails.put("EFQty", cItemMaster.getDouble(10));
                cvItemDetails.put("FQty", cItemMaster.getDouble(11));
                cvItemDetails.put("PriceList", cItemMaster.getString(13));

                cvItemDetails.put("IPLRate", cItemMaster.getDouble(15));
                cvItemDetails.put("IPLUnit", cItemMaster.getString(16).trim());
                cvItemDetails.put("ConvQty", cItemMaster.getDouble(17));
                cvItemDetails.put("FConvQty", cItemMaster.getDouble(18));
                cvItemDetails.put("QtyString", cItemMaster.getString(19));
                cvItemDetails.put("FQtyString", cItemMaster.getString(20));
                cvItemDetails.put("FUnit", cItemMaster.getString(21));
                cvItemDetails.put("AConvQty", cItemMaster.getDouble(22));
                cvItemDetails.put("AFConvQty", cItemMaster.getDouble(23));
                cvItemDetails.put("RateUnit", cItemMaster.getString(24).trim());
                cvItemDetails.put("SBUnit", cItemMaster.getString(28).trim());
                cvItemDetails.put("SFUnit", cItemMaster.getString(29).trim());
                cvItemDetails.put("TConvQty", cItemMaster.getDouble(30));
                cvItemDetails.put("TFConvQty", cItemMaster.getDouble(31));

                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    cvItemDetails.put("LID", LID);
                    cvItemDetails.put("XField", cItemMaster.getString(25).trim());
                    cvItemDetails.put("XQty", cItemMaster.getDouble(26));
                    cvItemDetails.put("XCount", cItemMaster.getDouble(27));
                    cvItemDetails.put("BUnit", cItemMaster.getString(3));

                    cvItemDetails.put("XFField", cItemMaster.getString(32).trim());
                    cvItemDetails.put("XFQty", cItemMaster.getDouble(33));
                    cvItemDetails.put("XFCount", cItemMaster.getDouble(34));
                    cvItemDetails.put("FUnit", cItemMaster.getString(21));
                    db.insert("ExtraQtyFieldsCart", null, cvItemDetails);
                } else {

                    cvItemDetails.put("PartyID", LID);
                    cvItemDetails.put("Unit", cItemMaster.getString(3));
                    cvItemDetails.put("ServerMId", cItemMaster.getInt(14));
                    // Matching on party, item and order lets the same item appear once for each
                    // order it came from.
                    Cursor cOrderDetails = db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=? and ServerMID=?", new String[]{String.valueOf(LID), String.valueOf(cItemMaster.getInt(0)), String.valueOf(cItemMaster.getInt(14))});
                    if (cOrderDetails != null) {
                        if (cOrderDetails.getCount() > 0) {
                            db.update("ItemDetailsCart", cvItemDetails, "PartyID=? and ItemID=? and ServerMID=?", new String[]{String.valueOf(LID), String.valueOf(cItemMaster.getInt(0)), String.valueOf(cItemMaster.getInt(14))});
                        } else
                            db.insert("ItemDetailsCart", null, cvItemDetails);
                        cOrderDetails.close();
                    } else
                        db.insert("ItemDetailsCart", null, cvItemDetails);
                }
            }
            cItemMaster.close();
        }
    }

    /**
     * Re-creates the note's order links as Active rows, so that saving the edit writes them again.
     */
    private void setOrderToDVNDetails() {
        db.execSQL("Insert into SalesSOrderDetailsCart (ServerID,AndroidId,VchNumber,Active) SELECT ServerID,AndroidId,VchNumber,'Yes' as Active FROM DeliveryNoteSOrderDetails WHERE  MID=?", new String[]{String.valueOf(UPID)});
    }

    /**
     * Sets up a new note: today's date, the default sales mode and voucher type, the party's tax
     * status and price list, the spinners, the ledger keys, the next voucher number and the
     * outstanding balance. The Cash party with LID 0 is always a cash sale and, when voucher types
     * are on, B2C.
     */
    private void setSalesDetailsEntry() {
        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
        selectedVchType = "B2B";
        reqSVchDetail = "DELIVERYNOTE";
        selectedsalesMode = dbUtils.getDefaultCashSale();
        if (LID == 0 && LName.equals("Cash")) {
            selectedsalesMode = "Yes";
            if (dbUtils.isSalesVchType()) {
                selectedVchType = "B2C";
            }
        }
        // These flags decide the tax split. ledgerIntraSate picks SGST/CGST over IGST and depends
        // on the sales mode, and ledgerisRegular comes from hasPartyGstin.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        priceList = dbUtils.getPriceList(LID, LName, Utils.getdefaultPrice());
        ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
        tvGSTIN.setText(ledgerGSTN);
        ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
        ledgerPAN = dbUtils.getPanNumber(LID, LName);

        // taxType comes from Utils.gettaxType. GST and VAT add their ledgers, and any other value
        // adds none.
        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        ledger = new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(DeliverNoteActivity.this, R.layout.onlyrowiteminacombobox, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            // The Cash party keeps its preset voucher type with the spinner locked. Other parties
            // get B2B when a GSTIN is known and B2C otherwise.
            if (LID == 0 && !LName.isEmpty()
                    && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            } else {
                if (ledgerGSTN.trim().length() > 0) {
                    selectedVchType = "B2B";
                } else {
                    selectedVchType = "B2C";
                }
                spinnerVchType.setSelection(getPositionOfArrayString(vchType,
                        selectedVchType));
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }
        if (dbUtils.isCashSale()) {
            adapterSMode = new ArrayAdapter<>(DeliverNoteActivity.this, R.layout.onlyrowiteminacombobox, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale,
                    selectedsalesMode));
            salesModeView.setVisibility(View.VISIBLE);
            customerView.setVisibility(View.VISIBLE);
            // A named party, either a ledger or a new party other than Cash, fixes the customer
            // name and lets the sales mode change. The Cash party instead allows typing a name but
            // locks the sales mode.
            if (LID > 0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
            } else {
                if (LID == 0 && !LName.isEmpty()
                        && !LName.equals("Cash")) {
                    etCustomerName.setText(LName);
                    etCustomerName.setEnabled(false);
                    spinnerSalesMode.setEnabled(true);
                } else {
                    etCustomerName.setText("");
                    etCustomerName.setEnabled(true);
                    spinnerSalesMode.setEnabled(false);
                    if (dbUtils.isSalesVchType()) {
                        if (ledgerGSTN.trim().length() > 0) {
                            selectedVchType = "B2B";
                        } else {
                            selectedVchType = "B2C";
                        }
                        spinnerVchType
                                .setSelection(getPositionOfArrayString(vchType,
                                        selectedVchType));

                        spinnerVchType.setEnabled(false);
                    }

                }
            }
        } else {
            salesModeView.setVisibility(View.GONE);
            customerView.setVisibility(View.GONE);
        }

        // Ledger keys go in with 0.0 in this order, which is also the order shown and saved:
        // EXCISE, then SGST and CGST (plus KFCESS for a non-regular intra-state party under legacy
        // rounding) or IGST, or VAT, then CESS, TCS and Round Off.
        if (permissions.EXCS == 1) {
            ledger.put("EXCISE", 0.0);
        }

        switch (taxType) {
            case "GST":

                if (ledgerIntraSate) {
                    ledger.put("SGST", 0.0);
                    ledger.put("CGST", 0.0);
                    if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                        ledger.put("KFCESS", 0.0);
                    }
                } else {
                    ledger.put("IGST", 0.0);
                }
                break;
            case "VAT":
                ledger.put("VAT", 0.0);
                break;
            default:
                break;

        }
        if (permissions.CESS == 1) {
            ledger.put("CESS", 0.0);

        }
        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.0);
        }

        if (isRoundOff) {
            ledger.put("Round Off", 0.0);
        }
        // setVoucherDetails runs after reqSVchDetail has been set above, since it filters the
        // counter rows on that value.
        setVoucherDetails();

        openingBalance = dbUtils.getOutstandingSum(LID, LName);
        // A negative balance is shown as a positive amount under msg_outstanding, a positive one
        // under msg_receivable, and zero with no label. For example, −250.5 with 2 places shows
        // 250.50.
        if (openingBalance < 0) {
            tvOutStanding.setText(getResources().getString(
                    R.string.msg_outstanding)
                    + " "
                    + String.format("%."+ currencyNOD +"f", openingBalance*-1));
            tvOutStanding.setTextColor(getResources().getColor(
                    R.color.colorMedBlue));

        } else {
            if (openingBalance > 0) {
                tvOutStanding.setText(getResources().getString(
                        R.string.msg_receivable)
                        + " "
                        + String.format("%."+ currencyNOD +"f",
                        openingBalance));
                tvOutStanding.setTextColor(getResources().getColor(
                        R.color.colorCobalt));
            } else {
                tvOutStanding.setText(String.format("%." + currencyNOD + "f",
                        openingBalance));
                tvOutStanding.setTextColor(getResources().getColor(
                        R.color.colorCobalt));
            }
        }

        // Totals start at zero; the invoiceItemList call in onResume fills them.
        closingSalesBalance = 0;
        closingBalance = 0;
        voucherTotalAmt = 0;
        voucherTotalTaxAmt = 0;


    }

    /**
     * Sets up editing of note UPID from its master row: party, date, voucher type, sales mode,
     * price list, voucher number, narration and customer name. The ledger keys are rebuilt as for
     * a new note, both spinners are locked, and the stored lines and order links are loaded into
     * the carts.
     */
    private void setUpdateSalesDetailsEntry() {
        selectedVchType = "B2B";
        reqSVchDetail = "DELIVERYNOTE";
        selectedsalesMode = "No";

        Cursor cDNote = MRApplication.db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,SalesMode,EnteredParty,LEDGERPARENT,VchType FROM DeliveryNoteMaster WHERE _id=? AND CompanyId=?", new String[]{
                String.valueOf(UPID), dbUtils.getCompanyId()});
        String vchDate = "";
        if (cDNote != null) {
            if (cDNote.getCount() > 0) {
                cDNote.moveToPosition(0);
                LID = cDNote.getInt(2);
                LName = cDNote.getString(3);
                vchDate = cDNote.getString(4);
                vdate = vchDate;
                selectedVchType = cDNote.getString(11).trim();
                reqSVchDetail = "DELIVERYNOTE";
                // A stored Cash maps back to the spinner's Yes, and anything else maps to No.
                selectedsalesMode = cDNote.getString(8).trim().equals("Cash") ? "Yes"
                        : "No";
                priceList = cDNote.getString(6).trim();

                vchID1 = cDNote.getInt(0);
                voucherNO1 = cDNote.getString(1).trim();
                etNarration.setText(cDNote.getString(7).trim());
                etCustomerName.setText(cDNote.getString(9).trim());
            }
            cDNote.close();
        }
        // The subtitle is set again because the party now comes from the stored note rather than
        // from the intent.
        getSupportActionBar().setSubtitle(LName);
        tvDate.setText(dbUtils.getDateOf(vchDate));
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
        tvGSTIN.setText(ledgerGSTN);
        ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
        ledgerPAN = dbUtils.getPanNumber(LID, LName);

        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        ledger = new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        // The stored voucher number is shown as it is, and setVoucherDetails is not called, so an
        // edit keeps the original number.
        tvVoucherNo.setText(voucherNO1);
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(DeliverNoteActivity.this, R.layout.onlyrowiteminacombobox, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            if (LID == 0 && !LName.isEmpty()
                    && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            } else {
                if (ledgerGSTN.trim().length() > 0) {
                    selectedVchType = "B2B";
                } else {
                    selectedVchType = "B2C";
                }
                spinnerVchType.setSelection(getPositionOfArrayString(vchType,
                        selectedVchType));
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }
        if (dbUtils.isCashSale()) {
            adapterSMode = new ArrayAdapter<>(DeliverNoteActivity.this, R.layout.onlyrowiteminacombobox, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale,
                    selectedsalesMode));
            salesModeView.setVisibility(View.VISIBLE);
            customerView.setVisibility(View.VISIBLE);
            if (LID > 0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
            } else {
                if (LID == 0 && !LName.isEmpty()
                        && !LName.equals("Cash")) {
                    etCustomerName.setText(LName);
                    etCustomerName.setEnabled(false);
                    spinnerSalesMode.setEnabled(true);
                } else {
                    etCustomerName.setText("");
                    etCustomerName.setEnabled(true);
                    spinnerSalesMode.setEnabled(false);
                    if (dbUtils.isSalesVchType()) {
                        if (ledgerGSTN.trim().length() > 0) {
                            selectedVchType = "B2B";
                        } else {
                            selectedVchType = "B2C";
                        }
                        spinnerVchType
                                .setSelection(getPositionOfArrayString(vchType,
                                        selectedVchType));

                        spinnerVchType.setEnabled(false);
                    }

                }
            }
        } else {
            salesModeView.setVisibility(View.GONE);
            customerView.setVisibility(View.GONE);
        }
        if (permissions.EXCS == 1) {
            ledger.put("EXCISE", 0.0);
        }
        switch (taxType) {
            case "GST":

                if (ledgerIntraSate) {
                    ledger.put("SGST", 0.0);
                    ledger.put("CGST", 0.0);
                    if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                        ledger.put("KFCESS", 0.0);
                    }
                } else {
                    ledger.put("IGST", 0.0);
                }
                break;
            case "VAT":
                ledger.put("VAT", 0.0);
                break;
            default:
                break;

        }
        if (permissions.CESS == 1) {
            ledger.put("CESS", 0.0);

        }
        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.0);
        }


        if (isRoundOff) {
            ledger.put("Round Off", 0.0);
        }
        // The spinners show selectedVchType and selectedsalesMode as they stand after the setup
        // above, and are then locked.
        spinnerVchType.setSelection(getPositionOfArrayString(vchType,
                selectedVchType));

        spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale,
                selectedsalesMode));
        spinnerSalesMode.setEnabled(false);
        spinnerVchType.setEnabled(false);
        // Loading runs after setDeliveryNoteScreen has cleared the carts, so only this note's
        // lines and links end up there.
        setItemDetails();
        setOrderToDVNDetails();
    }

    /**
     * Reads the DELIVERYNOTE counter row for this company, godown and financial year, and builds
     * the voucher number as prefix, then the counter padded to Width digits, then suffix. Prefix
     * DN, CNo 7 and Width 4 give DN0007, and Width 0 gives DN7. With no row, the counter is 1 and
     * the width 4, giving 0001.
     */
    private void setVoucherDetails() {

        vchID1 = 1;
        String prefix = "", suffix = "";
        int width = 4;
        Cursor cVoucherDetails = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{
                dbUtils.getCompanyId(),
                dbUtils.getGodown(),
                "DELIVERYNOTE",
                String.valueOf(dbUtils.getFinId())});
        if (cVoucherDetails != null) {
            if (cVoucherDetails.getCount() > 0) {
                for (int i = 0; i < cVoucherDetails.getCount(); i++) {
                    cVoucherDetails.moveToPosition(i);
                    // Only rows whose type equals reqSVchDetail are used; if several match, the
                    // last one wins.
                    if (cVoucherDetails.getString(0).trim().equals(reqSVchDetail)) {
                        prefix = cVoucherDetails.getString(1);
                        suffix = cVoucherDetails.getString(2);
                        vchID1 = cVoucherDetails.getInt(3);
                        width = cVoucherDetails.getInt(4);
                    }
                }
            }
            cVoucherDetails.close();
        }
        this.prefix = prefix;
        this.suffix = suffix;
        // %0Nd pads with zeros to N digits, and longer counters print in full, so 12345 with width
        // 4 stays 12345.
        voucherNumer = String.format(width > 0 ? ("%0" + width + "d")
                : "%d", vchID1);
        voucherNO1 = prefix
                + String.format(width > 0 ? ("%0" + width + "d")
                : "%d", vchID1) + suffix;

        tvVoucherNo.setText("# : " + voucherNO1);

    }

    /**
     * Rebuilds the tax panel with one inflated row per ledger entry, each amount formatted to
     * currencyNOD places.
     */
    private void updateLedgerView() {
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String s : ledger.keySet()) {
            View ledgerView = minFlater.inflate(R.layout.item_list_tax_view, null, false);
            TextView tvLedgerName = (TextView) ledgerView.findViewById(R.id.tvledgerName);
            TextView tvAmount = (TextView) ledgerView.findViewById(R.id.tvAmount);
            tvLedgerName.setText(s);
            tvAmount.setText(String.format("%." + currencyNOD + "f", ledger.get(s)));
            llTaxField.addView(ledgerView);
        }
    }

    /**
     * Works out the voucher total from the cart: the line subtotal, then per-line rounded tax sums
     * by ledger, TCS, excise and round off. Each amount is written into the ledger map, and
     * finally the panel is redrawn. Only lines with TotalAMT above 0 count.
     */
    private void updateTotal() {
        voucherTotalAmt = 0;
        voucherTotalTaxAmt = 0;
        String tableName = "ItemDetailsCart", WhereClause = "ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tableName = "ExtraQtyFieldsCart";
            WhereClause = "ic.LID=?";
        }
        String sqlExciseAmt = "0";

        // The first pass gives the subtotal, which is shown apart from taxes.
        cTotal = MRApplication.db
                .rawQuery(
                        "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2  FROM "
                                + tableName
                                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                                + WhereClause
                                + "  and ic.CompanyID=? and ic.TotalAMT>0",
                        new String[]{dbUtils.getGodown(),
                                String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                voucherTotalAmt = voucherTotalAmt + cTotal.getDouble(0);
            }
            cTotal.close();
        }
        tvSubTotal.setText(String.format("%." + currencyNOD + "f",
                voucherTotalAmt));
        double tcsPer = 0;
        String sqltcsAmt = "0";
        // Excise per line is a rounded percentage of TotalAMT. When enabled, it also joins the
        // base of every tax below.
        if (permissions.EXCS == 1) {
            sqlExciseAmt = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        }
        if (ledgerisTCSApplicable) {
            tcsPer = dbUtils.getTcsRate(ledgerPAN.trim().length());
            // TCS is a percentage of the whole bill for intra-state parties. The bill here is each
            // line's rounded amount plus its rounded SGST, CGST, CESS and KFC, plus excise, all
            // summed. The percentage comes from getTcsRate, which is given only the length of
            // the PAN string.
            sqltcsAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + sqlExciseAmt + "))*" + tcsPer + "/100)+0.00000000000009," + currencyNOD + ")";
            // For inter-state parties, the TCS base uses IGST in place of SGST and CGST, and
            // excise is left out of the tax bases.
            if (!ledgerIntraSate) {
                sqltcsAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0))*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0))*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0))*KFC/100)+0.00000000000009," + currencyNOD + ")+" + sqlExciseAmt + "))*" + tcsPer + "/100)+0.00000000000009," + currencyNOD + ")";
            }

        }
        // Column positions used below are 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS and 8
        // excise. Each tax is rounded per line before summing, so three lines of 0.333 tax give
        // 0.33 × 3 = 0.99, not 1.00.
        cTotal = MRApplication.db
                .rawQuery(
                        "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2,SUM(round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + sqlExciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + sqltcsAmt + " as TCSAmt,SUM(" + sqlExciseAmt + ") as ExciseAmt  FROM "
                                + tableName
                                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                                + WhereClause
                                + "  and ic.CompanyID=?  and ic.TotalAMT>0",
                        new String[]{dbUtils.getGodown(),
                                String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                // Excise is added to the total here and also sits inside each tax base above.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                // voucherTotalTaxAmt counts only SGST, CGST, IGST or VAT. KFCESS, CESS, TCS and
                // excise raise voucherTotalAmt only, and the VAT ledger takes the IGST-rate sum
                // from column 4.
                switch (taxType) {
                    case "GST":

                        if (ledgerIntraSate) {
                            ledger.put("SGST", cTotal.getDouble(2));
                            voucherTotalAmt += cTotal.getDouble(2);
                            voucherTotalTaxAmt += cTotal.getDouble(2);
                            ledger.put("CGST", cTotal.getDouble(3));
                            voucherTotalAmt += cTotal.getDouble(3);
                            voucherTotalTaxAmt += cTotal.getDouble(3);
                            if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                                ledger.put("KFCESS", cTotal.getDouble(6));
                                voucherTotalAmt += cTotal.getDouble(6);
                            }

                        } else {
                            ledger.put("IGST", cTotal.getDouble(4));
                            voucherTotalAmt += cTotal.getDouble(4);
                            voucherTotalTaxAmt += cTotal.getDouble(4);

                        }
                        break;
                    case "VAT":

                        ledger.put("VAT", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                        voucherTotalTaxAmt += cTotal.getDouble(4);
                        break;
                    default:
                        break;
                }
                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }
                // TCS goes through roundValue with 0 places before it is stored and added to the
                // total.
                if (ledgerisTCSApplicable) {
                    ledger.put("TCS",
                            dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7),
                            0);
                }

                // Round off works on the decimal part expressed in the smallest currency unit,
                // reminderValue. For example, 1234.37 with 2 places gives 37.
                if (isRoundOff) {
                    double tOut = dbUtils.roundValue(voucherTotalAmt, 0);
                    double ro = 0;
                    // decimal part of the total in the smallest currency unit
                    double reminderValue = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt) * Math.pow(10, currencyNOD), 0);
                    switch (roundtovalue) {
                        // Quarter steps: the remainder modulo 25 rounds down when it is 12 or less
                        // and up otherwise. 37 gives 12, so −0.12 brings 1234.37 to 1234.25; 38
                        // gives 13, so +0.12 brings 1234.38 to 1234.50. Remainders of 0, 25, 50
                        // and 75 need no change.
                        case "0.25":
                        case "0.025":
                        case "0.250":
                            if (reminderValue == 0 || reminderValue == 50 || reminderValue == 25 || reminderValue == 75) {
                                ro = 0;
                            } else {
                                ro = (reminderValue % 25) * Math.pow(10, currencyNOD * -1);
                                if (ro > 0 && ro <= (12 * Math.pow(10, currencyNOD * -1))) {
                                    ro = -1.0 * ro;
                                } else {
                                    if (ro != 0) {
                                        ro = (25 * Math.pow(10, currencyNOD * -1)) - ro;
                                    }
                                }
                            }
                            break;
                        // Half steps: modulo 50, a remainder of 24 or less rounds down. 37 gives
                        // +0.13, reaching 1234.50, and 20 gives −0.20, reaching 1234.00.
                        case "0.50":
                        case "0.050":
                        case "0.500":
                            if (reminderValue == 0 || reminderValue == 50) {
                                ro = 0;
                            } else {
                                ro = (reminderValue % 50) * Math.pow(10, currencyNOD * -1);
                                if (ro > 0 && ro <= (24 * Math.pow(10, currencyNOD * -1))) {
                                    ro = -1.0 * ro;
                                } else {
                                    if (ro != 0) {
                                        ro = (50 * Math.pow(10, currencyNOD * -1)) - ro;
                                    }
                                }
                            }
                            break;
                        // Any other step value rounds to a whole unit. The adjustment is the gap
                        // between the total and roundValue of the total at 0 places.
                        default:
                            ro = tOut - voucherTotalAmt;
                            break;
                    }

                    // Round Off is stored rounded to currencyNOD places, and that same rounded
                    // value is added to the total.
                    ledger.put("Round Off", dbUtils.roundValue(ro, currencyNOD));
                    voucherTotalAmt += dbUtils.roundValue(ro, currencyNOD);

                }


                // The final total is rounded to currencyNOD places before being shown and later
                // saved as VoucherAmount.
                voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
            }
            cTotal.close();
        }

        updateLedgerView();
    }

    /**
     * The barcode scan result arrives here. parseActivityResult returns null for other requests,
     * which go on to the superclass, and null content means the scan was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult sr = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (sr != null) {
            if (sr.getContents() == null) {
                Utils.showToast("Cancelled", Toast.LENGTH_LONG);
            } else {
                SearchAndAddBarCodeItem(sr.getContents().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saving is gated on confirmStatus. Item taps, price-list changes and opening item entry
     * untick the box, so the user has to confirm again after changing anything.
     */
    @Override
    public void onCheckedChanged(CompoundButton check, boolean isChecked) {
        switch (check.getId()) {
            case R.id.chConfirm:
                confirmStatus = isChecked;
                break;
        }


    }

    /**
     * Dispatches taps on save, scan, add-item, price list and the order button by comparing view
     * objects.
     */
    @Override
    public void onClick(View v) {
        // The button is disabled first so a second tap cannot start another save; it is re-enabled
        // only when saving stops early.
        if (v == btnSave) {
            btnSave.setEnabled(false);
            if (!confirmStatus) {
                Utils.showToast("Confirm Delivery Notes Before Save", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            }
            if (UPDATESTATUS == 0) {
                saveDeliveryNote();
            } else {
                saveUpdateDeliveryNote();
            }
        } else if (v == btnScanItem) {
            // Starts the ZXing scanner in any orientation, with a beep; the result comes back
            // through onActivityResult.
            IntentIntegrator sb = new IntentIntegrator(this);
            sb.setCaptureActivity(AnyOrientationCaptureActivity.class);
            sb.setPrompt("Place a barcode inside the rectangle to scan it.");
            sb.setBeepEnabled(true);
            sb.setOrientationLocked(false);
            sb.initiateScan();
        } else if (v == btnAddItemList) {
            chConfirmed.setChecked(false);
            Intent in;

            in = new Intent(DeliverNoteActivity.this,
                    AddSalesItemListActivity.class);
            // Chooses the item-entry screen. Later matches in this chain override earlier ones,
            // and X-quantity entry or MPLG overrides all of them.
            if (permissions.groupwise == 0
                    && (permissions.AUT == 1 || MRApplication.dbUtils.isDialogItemEntry())) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesDialogEntryItemListActivity.class);
            } else if (permissions.groupwise == 1
                    && (permissions.AUT == 1 || MRApplication.dbUtils.isDialogItemEntry())) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesGroupWiseDialogEntryItemListNewActivity.class);
            } else if (permissions.groupwise == 1 && permissions.itemImage != 1) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesGroupWiseItemListNewActivity.class);
            } else if (permissions.groupwise == 1 && permissions.itemImage == 1) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesGroupWiseItemWithImageListActivity.class);
            } else if (permissions.itemImage == 1) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesItemWithImageListActivity.class);
            }

            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                in = new Intent(DeliverNoteActivity.this,
                        AddSalesXFieldDialogEntryItemListActivity.class);
                if (permissions.groupwise == 1) {
                    in = new Intent(DeliverNoteActivity.this,
                            AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }
            }

            // The entry screen receives the party, sales mode and price list, and VCHTYPE is set
            // to SALES.
            in.putExtra("LID", LID);
            in.putExtra("LNAME", LName);
            in.putExtra("SMODE", selectedsalesMode);
            in.putExtra("PRICELIST", priceList);
            in.putExtra("VCHTYPE", "SALES");

            startActivity(in);

        } else if (v == tvPriceList) {

                // The price list can change only when UPR is set and the list is empty, because
                // lines already in the cart keep the rates they were priced at.
                if(userMenuSettings.UPR==1) {
                    if (itemCursor != null && itemCursor.getCount() > 0) {
                        Utils.showToast("PriceList could not change", Toast.LENGTH_LONG);
                    } else {
                        chConfirmed.setChecked(false);
                        Intent in = new Intent(DeliverNoteActivity.this, SelectFieldsActivity.class);
                        in.putExtra("FILTER", "PRICELIST");
                        activityResultforPriceList.launch(in);
                    }
                }else {
                    Utils.showToast("PriceList could not change", Toast.LENGTH_LONG);
                }
        }  else if (v == btnSOtoS) {
            // Passes SERVERID 0 and the current RefStatus to the pending-order screen; its result
            // is handled by activityResultforOrderReferance.
            Intent in = new Intent(DeliverNoteActivity.this, OrderPendingListActivity.class);
            in.putExtra("LID", LID);
            in.putExtra("LNAME", LName);
            in.putExtra("SERVERID", 0);
            in.putExtra("REFSTATUS", RefStatus);
            activityResultforOrderReferance.launch(in);
        }
    }

    /**
     * Reads settings and the intent, binds views, builds the screen through setDeliveryNoteScreen,
     * and registers the listeners. currencyNOD, isRoundOff and roundtovalue must be loaded before
     * setDeliveryNoteScreen, which formats amounts and builds ledger keys with them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sales_delivery_note);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // Location tracking starts here and again in onResume; the save methods take the fix and
        // stop the updates.
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();
        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        getSupportActionBar().setTitle("DELIVERY NOTE");
        getSupportActionBar().setSubtitle(LName);
        salesModeView = findViewById(R.id.salesModeList);
        vchTypeView = findViewById(R.id.vchTypeList);
        spinnerSalesMode = (Spinner) findViewById(R.id.spSalesMode);
        spinnerVchType = (Spinner) findViewById(R.id.spVchType);
        tvVoucherNo = (TextView) findViewById(R.id.tvVchNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvOutStanding = (TextView) findViewById(R.id.tvoutStanding);
        tvPriceList = (TextView) findViewById(R.id.tvPriceList);
        tvAmount = (TextView) findViewById(R.id.tvAmt);
        btnSave = findViewById(R.id.btnSave);
        etCustomerName = (EditText) findViewById(R.id.etCustomerName);

        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = (RecyclerView) findViewById(R.id.lvItem);
        tvAmount = (TextView) findViewById(R.id.tvAmt);
        llTaxField = (LinearLayout) findViewById(R.id.LLTAXField);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        row1 = findViewById(R.id.row1);
        tvGSTIN = (TextView) findViewById(R.id.tvGSTIN);
        chConfirmed = (CheckBox) findViewById(R.id.chConfirm);
        customerView = findViewById(R.id.customerFields);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNaration);
        btnSOtoS = findViewById(R.id.btnSalesToSales);
        etBarcode = (EditText) findViewById(R.id.etBarcode);

        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        GSTNView = findViewById(R.id.lblGSTN);
        if (userMenuSettings.HDSC == 1) {
            lblDiscField = findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }
        if (dbUtils.isHideTaxPerc() || dbUtils.isHideTaxPerc()) {
            lblTaxField = findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }
        if (dbUtils.isGstDisplay()) {
            GSTNView.setVisibility(View.VISIBLE);
        } else {
            GSTNView.setVisibility(View.GONE);
        }
        // With CSL, a text field replaces the camera scan button, and Enter in that field is
        // handled by onKey.
        if (userMenuSettings.CSL == 1) {
            btnScanItem.setVisibility(View.GONE);
            etBarcode.setVisibility(View.VISIBLE);
            etBarcode.setOnKeyListener(this);
        } else {
            btnScanItem.setVisibility(View.VISIBLE);
            etBarcode.setVisibility(View.GONE);
        }
        // Clears any date left in the static field by an earlier screen.
        VoucherDate = "";
        lvItems.setLayoutManager(new LinearLayoutManager(this));

        // UPDATESTATUS and ID must be read before setDeliveryNoteScreen, which branches on them.
        UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        UPID = getIntent().getIntExtra("ID", 0);
        setDeliveryNoteScreen();

        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener( tvAmount) {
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
        spinnerVchType.setOnItemSelectedListener(this);
        spinnerSalesMode.setOnItemSelectedListener(this);

        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        btnSOtoS.setOnClickListener(this);
        // Long-pressing the date opens the picker only when changing the date is allowed.
        if (dbUtils.isChangeVchDate() && userMenuSettings.CVD == 1) {
            tvDate.setOnLongClickListener(this);
        }
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Stops location updates and wipes every cart table, so no lines outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MRApplication.locationController.removeLocationUpdate();
        clearItemCartDetails();
    }

    /**
     * Focus landing on the item list moves to the barcode field, while any other view keeps focus
     * by requesting it again.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.lvItem: {
                if (hasFocus) {
                    setFocusOnBarCode();
                }
                break;
            }
            default:
                view.requestFocus();
                break;
        }
    }

    /**
     * Opens the editor for a tapped line, unless the line came from an order and neither O2S 0 nor
     * SVDU 1 allows editing order lines. The confirm box is unticked first, and the editor gets
     * the party's tax flags and price list.
     */
    @Override
    public void onItemClick(SItemListDataHolder itemListData) {
        chConfirmed.setChecked(false);
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || itemListData.RefServerMId == 0) {
            Intent in = new Intent(DeliverNoteActivity.this,
                    UpdateItemEntryActivity.class);
            if (permissions.AUT == 1 || MRApplication.dbUtils.isDialogItemEntry()) {
                in = new Intent(DeliverNoteActivity.this,
                        UpdateItemDialogEntryActivity.class);
            }
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                in = new Intent(DeliverNoteActivity.this,
                        UpdateItemXFieldDialogEntryActivity.class);
            }

            in.putExtra("FROM", "DELIVERYNOTE");
            in.putExtra("LID", LID);
            in.putExtra("INTRASTATE", ledgerIntraSate);
            in.putExtra("REGULARSTATUS", ledgerisRegular);
            in.putExtra("TAXTTYPE", taxType);
            in.putExtra("PRICELIST", priceList);
            in.putExtra("DATA", itemListData);
            in.putExtra("UPDATESTATUS", true);
            startActivity(in);
        }

    }

    /**
     * A sales-mode change picks the voucher type: cash forces B2C, and credit gives B2B for a
     * regular party and B2C otherwise. ledgerIntraSate is recomputed because isPartyStateValid
     * takes the sales mode.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.spSalesMode: {
                // The spinner's row view is a TextView, and its trimmed text is the chosen Yes or
                // No.
                selectedsalesMode = ((TextView) view).getText()
                        .toString().trim();
                if (dbUtils.isSalesVchType()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType
                                    .setSelection(getPositionOfArrayString(vchType,
                                            "B2B"));

                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType
                                    .setSelection(getPositionOfArrayString(vchType,
                                            "B2C"));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(
                                vchType, "B2C"));
                    }
                }
                ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
                break;
            }

            case R.id.spVchType: {
                // Without VchType permission the type is forced to B2B, and reqSVchDetail is
                // DELIVERYNOTE in every branch.
                if (permissions.VchType == 1) {

                    selectedVchType = ((TextView) view).getText().toString()
                            .trim();
                    if (selectedVchType.equals("B2B")) {
                        reqSVchDetail = "DELIVERYNOTE";
                    } else {
                        reqSVchDetail = "DELIVERYNOTE";
                    }
                } else {
                    selectedVchType = "B2B";
                    reqSVchDetail = "DELIVERYNOTE";
                }
                // For a new note, choosing a voucher type reloads the voucher number from its
                // counter row.
                if (UPDATESTATUS == 0) {
                    setVoucherDetails();
                }
                break;
            }
            default: {

                break;
            }
        }

    }

    /**
     * Handles Enter on the barcode field, on key down only. A known party (Cash with LID 0, or LID
     * above 0) gets the item added; otherwise the screen closes. Returning true consumes Enter so
     * it never reaches the field itself.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (etBarcode.getText().toString().trim().length() <= 0) {
                Toast.makeText(this, "Enter Item Code ", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if ((LID == 0 && LName.equals("Cash")) || LID > 0) {
                    SearchAndAddBarCodeItem(etBarcode.getText().toString()
                            .trim());
                } else {

                    finish();
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Only a long press on the date does anything, and the press is always reported as handled.
     */
    @Override
    public boolean onLongClick(View v) {

        // dateFilter 0 selects the voucher-date branch in onDateSet.
        if (v == tvDate) {
            dateFilter = 0;

            DialogFragment dateFragment = new DatePickerFragment();
            dateFragment.show(getSupportFragmentManager(), "Voucher Date");

        }

        return true;
    }

    /**
     * Restores each spinner to the value already held, so an empty selection leaves the state
     * unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spSalesMode: {
                spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale,
                        selectedsalesMode));
                break;
            }

            case R.id.spVchType: {
                spinnerVchType.setSelection(getPositionOfArrayString(vchType,
                        selectedVchType));
                break;
            }
            default: {

                break;
            }
        }

    }

    /**
     * Handles removing a list line. With the free-item scheme on, an item that has a cart row with
     * EQty and EFQty both at zero or below is treated as a scheme offer and kept; the alert then
     * only refreshes the list. Otherwise, when editing order lines is allowed, a confirmation
     * deletes the line and tidies linked orders and schemes.
     */
    @Override
    public void onRemoved(SItemListDataHolder itemListData) {

        if (dbUtils.isFreeItemScheme()) {


            Cursor cSchemeItems = MRApplication.db
                    .rawQuery(
                            "SELECT 1 From ItemDetailsCart WHERE PartyID=? and CompanyId=? and ItemID=? and EQty<=0.0 and EFQty<=0.0",
                            new String[]{String.valueOf(LID),
                                    MRApplication.dbUtils.getCompanyId(), String.valueOf(itemListData.ItemId)});
            if (cSchemeItems != null) {
                if (cSchemeItems.getCount() > 0) {
                    cSchemeItems.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String message = itemListData.ItemName + " Could not delete,\nItem is Scheme offer.";
                    builder.setMessage(message);
                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invoiceItemList();
                        }
                    });

                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                } else {
                    cSchemeItems.close();
                }
            }
        }

        // Lines from an order can be removed only when O2S is 0, SVDU is 1, or the line has no
        // order reference; otherwise nothing happens.
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || itemListData.RefServerMId == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = "Do you want to Remove " + itemListData.ItemName + " From List?";
            builder.setMessage(message);
            builder.setTitle("Alert");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Deletes from both cart tables; in the mode not in use, the matching delete
                    // finds no rows.
                    db.delete("ItemDetailsCart",
                            "PartyID=? And CompanyId=? and ItemId=? and ServerMId=?", new String[]{
                                    String.valueOf(LID),
                                    dbUtils.getCompanyId(),
                                    String.valueOf(itemListData.ItemId),
                                    String.valueOf(itemListData.RefServerMId)});
                    // The order link is dropped once no cart line refers to that order any more.
                    if (!dbUtils.hasCartItemByServerId(itemListData.RefServerMId))
                        db.delete("SalesSOrderDetailsCart", "ServerID=?", new String[]{String.valueOf(itemListData.RefServerMId)});
                    db.delete("ExtraQtyFieldsCart",
                            "LID=? And CompanyId=? and ItemId=? and _id=?", new String[]{
                                    String.valueOf(LID),
                                    dbUtils.getCompanyId(),
                                    String.valueOf(itemListData.ItemId),
                                    String.valueOf(itemListData.XID)});


                    if (dbUtils.isFreeItemScheme()) {
                        // Scheme rows tied to the removed item are cleared, as in the barcode
                        // path.
                        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, itemListData.ItemId))});
                        db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(itemListData.ItemId)});
                        // If hasSchemeInCart still reports a scheme for the item, a line with
                        // every quantity and amount at zero is inserted for it.
                        if (dbUtils.hasSchemeInCart(LID, itemListData.ItemId, 0)) {
                            ContentValues cvItemDetails = new ContentValues();
                            cvItemDetails.clear();
                            cvItemDetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                            cvItemDetails.put("PartyID", LID);
                            cvItemDetails.put("ItemId", itemListData.ItemId);
                            cvItemDetails.put("EQty", 0.0);
                            cvItemDetails.put("ERate", 0.0);
                            cvItemDetails.put("Unit", itemListData.Unit);
                            cvItemDetails.put("Rate", 0.0);
                            cvItemDetails.put("Qty", 0.0);
                            cvItemDetails.put("Disc", 0.0);
                            cvItemDetails.put("DiscAmt", 0.0);
                            cvItemDetails.put("TotalAMT", 0.0);
                            cvItemDetails.put("EDisc", 0.0);
                            cvItemDetails.put("DiscType", dbUtils.getItemWiseDiscount());
                            cvItemDetails.put("EFQty", 0.0);
                            cvItemDetails.put("FQty", 0.0);
                            cvItemDetails.put("STKNegPermission", "No");
                            cvItemDetails.put("PriceList", "");
                            cvItemDetails.put("ServerMId", 0);

                            cvItemDetails.put("IPLRate", 0.0);
                            cvItemDetails.put("IPLUnit", itemListData.ipUnit);
                            cvItemDetails.put("ConvQty", 0.0);
                            cvItemDetails.put("FConvQty", 0.0);
                            cvItemDetails.put("QtyString", "");
                            cvItemDetails.put("FQtyString", "");
                            cvItemDetails.put("FUnit", itemListData.Unit);
                            cvItemDetails.put("AConvQty", 0);
                            cvItemDetails.put("AFConvQty", 0);
                            cvItemDetails.put("RateUnit", itemListData.RateUnit);
                            cvItemDetails.put("SBUnit", itemListData.Unit);
                            cvItemDetails.put("SFUnit", itemListData.Unit);

                            cvItemDetails.put("TConvQty", 0);
                            cvItemDetails.put("TFConvQty", 0);
                            MRApplication.db.insert("ItemDetailsCart",
                                    null, cvItemDetails);

                        }
                    }

                    invoiceItemList();

                }
            });

            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Runs on start and on every return from another screen, so the list and totals reflect the
     * cart as it is now, and focus goes back to the barcode field.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MRApplication.locationController.findCurrentLocation();
        invoiceItemList();
        setFocusOnBarCode();

    }

    /**
     * Shows progress, runs the blocking upload on executorService, and hands the result back to
     * the main thread through mainHandler.
     */
    public void sendDeliveryNotex(int MId) {
        showProgressDialog("Uploading......");
        // doSendDeliveryNotex runs on the executor thread, and resetting the screen and hiding
        // progress are posted back to the main thread.
        executorService.submit(() -> {
            boolean isValid = doSendDeliveryNotex(MId);
            mainHandler.post(() -> onSendDeliveryNotexPostExecute(isValid, MId));
        });
    }

    /**
     * Static nested dialog for the voucher date. It reaches the activity's state only through the
     * static VoucherDate, tvDate and dateFilter fields.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year = 0;
            int month = 0;
            int day = 0;
            // Opens on today's date, read with Calendar from API 24 and with the older Time class
            // below that.
            if (Build.VERSION.SDK_INT >= 24) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                Time today = new Time();
                today.setToNow();
                year = today.year;
                month = today.month;
                day = today.monthDay;
            }
            DatePickerDialog dateFragDialog = new DatePickerDialog(
                    getActivity(), this, year, month, day);
            // setMaxDate with the current time stops a future voucher date from being picked.
            dateFragDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            return dateFragDialog;

        }

        /**
         * The picker's month counts from 0, so 1 is added; month index 2 and day 5 become 03 and
         * 05. VoucherDate stores year-MM-dd 00:00:00 for saving, and the view shows dd-MM-year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            switch (dateFilter) {

                case 0:
                    month += 1;
                    String mm = month < 10 ? "0" + month : month + "";
                    String dd = day < 10 ? "0" + day : day + "";
                    VoucherDate = year + "-" + mm + "-" + dd + " 00:00:00";
                    String vchDate = dd + "-" + mm + "-" + year;
                    tvDate.setText(vchDate);
                    break;



            }
        }
    }


}
