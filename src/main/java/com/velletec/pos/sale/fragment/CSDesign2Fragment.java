/*
 * Runs a point-of-sale bill screen that keeps the bill's lines in SQLite cart tables, prices
 * scanned codes into them, and writes the finished sale with its details, ledgers, payments, stock
 * movement, outstanding entries and an optional receipt. onCreate reads the arguments and
 * settings, and onCreateView builds the views and calls setSalesDetailsEntry, which empties the
 * carts and loads a new, held or stored bill. Scans go through SearchAndAddBarCodeItem, and
 * invoiceItemList reloads the list and calls updateTotal, which fills the ordered ledger map and
 * the payment split. Save, hold and print outcomes reach the host through OnFragmentListner.
 */
package com.velletec.pos.sale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDataStore;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleDesign2Adapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import java.util.Calendar;
import java.util.LinkedHashMap;
import android.content.ContentValues;
import android.widget.Toast;
import app.db.schema.BarcodeFormat;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.helper.Utils;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import android.os.Bundle;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import android.location.Location;
import java.util.Set;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.velletec.pos.sale.activity.ReceiptDialogActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.widget.DatePicker;
import androidx.fragment.app.DialogFragment;

/**
 * The fragment is its own spinner, click, editor-action, focus and long-click listener, and it
 * also takes the adapter's cart callbacks. One set of dispatch methods below therefore serves many
 * views, and they tell the views apart by object identity or by view id. A new view wired to
 * "this" needs a matching branch in the right method, or its events are ignored.
 */
public class CSDesign2Fragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextView.OnEditorActionListener, SItemListRecycleDesign2Adapter.OnCartDetailsListner, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach. Each call site checks it for null
     * before it reports a hold, a save or a print result, so events that arrive after detaching
     * are dropped.
     */
    private OnFragmentListner mListener;
    /**
     * Database helper taken from MRApplication in onCreate. It supplies the company id, godown,
     * financial year, voucher and party lookups, and the many feature switches that the queries
     * and the save paths read.
     */
    private AppDataStore dbUtils;
    /**
     * SQLite handle assigned from MRApplication.db in onCreate. Some statements write through
     * MRApplication.db directly, which is the object assigned here at that point, so both reach
     * the same database.
     */
    private SQLiteDatabase db;
    /**
     * Cursor behind the item list adapter. invoiceItemList and invoiceItemListBackup replace it,
     * onClick reads its row count to decide whether the price list may still change, and onDetach
     * closes it.
     */
    private Cursor c;
    /**
     * Layout sections that the settings and the payment mode show or hide. The vw views mark the
     * selected payment tab, and the Details views hold that tab's input fields.
     */
    private View POSCollectionView, TimestampView, AutoReceiptView, NarrationView, vchTypeView, salesModeView, vwCard, vwCash, vwUPI, CashDetails, CardDetails, UPIDetails;
    /**
     * The cash, card and UPI tabs are TextViews whose text shows the amount that updatePaymentMode
     * assigned to that mode, and which is empty when none is assigned.
     */
    private TextView btnCash, btnCard, tvItemCount, tvSubTotal, tvAmount, etHFQty, tvPriceList, tvCashTenderedBalance, btnUPI, tvVoucherNo;
    private RecyclerView lvItems;
    private SItemListRecycleDesign2Adapter adapter;
    private LinearLayout llTaxField;
    /**
     * etDisc is looked up only when userSettings.HDSC is 1, so it stays null otherwise. The other
     * views here are bound in onCreateView.
     */
    private View btnSave, btnHold, btnSelectCustomer, etDisc, cashTenderedField, addDiscField;
    private EditText etCustomerName, etBarcode, etReference, etCashTendered, etRecAmt, etNarration, etCardAmount, etCardNo, etBankName, etUPIAmount, etUReference, etCashAmount, etAddDisc;
    private ArrayAdapter<String> adapterVchType, adapterTimeStamp, adapterSMode, adapterDiscMode;
    private Spinner spinnerVchType, spinnerTimeStamp, spinnerSalesMode, spinnerDiscMode;
    /**
     * Calendar captured once in onCreate. Voucher, created and updated times and the AM/PM default
     * are all formatted from this one fixed instant, not from the moment of saving.
     */
    private Calendar cal;
    private LayoutInflater minFlater;
    /**
     * Party's parent group, set by getCustomerDetails and saved as partyParent on both the sale
     * and the receipt.
     */
    private String parent;

    /**
     * Per-user switches from Utils.getUserSettings. Fields such as CSL, CVD, CD2, ZRI and UPR are
     * compared with 1 to enable parts of the screen.
     */
    private UserMenuSettings userSettings;
    /**
     * cTotal holds the latest totals query and is closed right after it is read. cr holds the cart
     * rows loaded by hasItemsInCart and stays open until the save or hold that asked for it has
     * read it and closes it.
     */
    private Cursor cTotal, cr;

    /**
     * Decimal places for money, also used as the SQL round() precision and in the %.Nf display
     * formats. It is static, so the value read in onCreate is shared by every instance of this
     * fragment.
     */
    private static int currencyNOD = 2;
    /**
     * Round-off step that updateTotal compares as a string. Values outside that switch's case
     * labels fall back to rounding the bill to a whole amount, which the default of 1.0 also does.
     */
    private static String roundtovalue = "1.0";
    /**
     * When true, newsalesEntryScreen and updateSalesEntryScreen add a Round Off ledger key and
     * updateTotal fills it with the rounding adjustment.
     */
    private static boolean isRoundOff = true;
    /**
     * Reset to empty in onCreate so a date picked in an earlier instance does not carry into a new
     * entry.
     */
    // Static so the static nested date dialog can write them; every instance of this fragment
    // shares one value, and tvDate must be set before a date is picked.
    private static String VoucherDate = "";
    /**
     * Tells DatePickerFragment which field the picked date belongs to. onLongClick sets it to 0,
     * which is the one value onDateSet handles.
     */
    private static int dateFilter;
    /**
     * Date label of this fragment; the date dialog reaches it through its parent fragment.
     */
    private TextView tvDate;
    /**
     * Spinner items. Utils.getPositionOfArrayString maps a stored value such as Yes or B2C back to
     * its index in these arrays, so the spellings must match what the save methods write.
     */
    private final String[] cashSale = {"Yes", "No"};
    /**
     * In onItemSelected, B2B picks the SALES voucher series and B2C picks SALESB2C, through
     * reqSVchDetail.
     */
    private final String[] vchType = {"B2B", "B2C"};
    private final String[] discMode = {"Amt", "Per"};
    private final String[] timeStamp = {"AM", "PM"};
    /**
     * Receipt taken at the same time as the sale. The screen setup gives it a fresh cash receipt
     * numbered from the receipt series, ReceiptDialogActivity replaces it, and the save methods
     * write it to ReceiptMaster when receiveAmt is positive.
     */
    private ReceiptDetails receipt = null;
    private ApplicationPermissions permission;
    /**
     * Feature switches from Utils.getApplicationFeatures, filled by the same call as permission in
     * onCreate. Its numeric fields are compared with 0 or 1 to turn parts of the screen, the
     * queries and the save steps on or off.
     */
    private ApplicationPermissions permissions;
    /**
     * Sales voucher prefix and suffix from setVoucherDetails, saved with the sale. MailingName
     * comes from getCustomerDetails and goes onto the sale and the receipt.
     */
    private String MailingName = "", prefix = "", suffix = "";
    /**
     * voucherNumer is the zero-padded sales counter without prefix or suffix. vdate is the stored
     * date of the sale being edited, which saveUpdateSaleEntry keeps when the date may not change.
     */
    private String voucherNumer = "", vdate;
    /**
     * Sales counter read from VoucherTypeMaster.CNo, or the stored VchId when editing. It is saved
     * as the sale's VchId and InvNo, and saving a new sale raises CNo by one so the next screen
     * shows the following number.
     */
    private int vchID1 = 0;
    /**
     * voucherNO1 is the full sales voucher number. prefix1 and suffix1 belong to the receipt
     * series and are written to ReceiptMaster.
     */
    private String voucherNO1, prefix1 = "", suffix1 = "";
    /**
     * Zero-padded receipt counter without prefix, saved as the receipt's VoucherNumber.
     */
    private String voucherNumer1 = "";
    /**
     * Receipt counter. It becomes receipt.invoiceNo and the VchID of the receipt's
     * BillWiseOutstanding row.
     */
    private int vchID2 = 0;
    /**
     * Full receipt number, written to SalesMaster.ReceiptNo when a receipt is saved with the sale
     * and passed to the receipt dialog.
     */
    private String voucherNO2;
    /**
     * UPID is the SalesMaster _id being edited, and 0 for a new bill. A UPDATESTATUS other than 0
     * routes Save to saveUpdateSaleEntry.
     */
    private int UPID = 0, UPDATESTATUS = 0;
    /**
     * Ledger lines keyed by name. A LinkedHashMap keeps insertion order, so the screen setup
     * decides the order in which the lines are shown and saved, and updateTotal overwrites the
     * amounts under those keys.
     */
    private LinkedHashMap<String, Double> ledger = null;
    /**
     * Current spinner choices. selectedsalesMode is Yes for a cash sale and No for credit, and
     * selectedVchTypeTemp keeps the stored voucher type while the edit screen is being set up.
     */
    private String selectedVchType, selectedsalesMode, selectedVchTypeTemp, selectedAddDiscMode, selectedTimeStamp;
    private final Cursor crDetailsOld = null;
    private final double srAmountOld = 0.0;
    /**
     * Bill total after tax, discounts, TCS and round off, and the GST or VAT part of it.
     * updateTotal rebuilds both from zero.
     */
    private double voucherTotalAmt, voucherTotalTaxAmt;
    /**
     * AddDiscAmt is the additional discount amount that updateTotal works out from EAddDisc, the
     * typed value. receiveAmt is the receipt amount read from etRecAmt by updateReceiveAmt.
     */
    private double AddDiscAmt, EAddDisc, receiveAmt, openingBalance, closingBalance, closingSalesBalance;
    private final boolean isUpdate = false;
    private final int masterID = 0;
    /**
     * RefStatus becomes Yes in saveSaleEntry when SalesSOrderDetailsCart has active rows. The
     * other strings hold party details loaded by getCustomerDetails, plus the current price list
     * and tax type.
     */
    private String RefStatus = "No", TIN, GSTIN, CST, PinCode, Phone, Mobile, Email, StateCode, priceList, taxType;
    private final String RefVchNumber = "";
    /**
     * LName is the party name from the arguments or from the edited sale, and the literal Cash
     * with LID 0 marks the walk-in cash customer. reqSVchDetail names the VoucherTypeMaster series
     * used for the sales number.
     */
    private String LName, LAddress, LAddress2, LAddress3, State, reqSVchDetail, ledgerPAN, ledgerGSTN;
    /**
     * Party id. 0 means there is no PartyMaster row: the customer is either Cash or a name held in
     * NewPartyMaster.
     */
    private int LID;
    private final int RefServerId = 0, RefAndroidId = 0;
    /**
     * Payment details of an edited cash sale, restored from SalesMaster when its RMode was UPI or
     * Account. BankName also seeds the bank field whenever the card details are reset.
     */
    private String PMode = "", BankName = "", CardNo = "", BReference = "", UReference = "";
    /**
     * SalesHoldMaster _id of the held bill being recalled. Its rows are copied into the cart at
     * setup, and they are deleted after a save or a new hold.
     */
    private int HOLDID = 0;
    /**
     * ReceiptMaster _id linked to the edited sale through SalesMaster.RecId. A value above 0 makes
     * saveUpdateSaleEntry update that receipt instead of inserting a new one.
     */
    private int salesrecId = 0;
    /**
     * Set to true when the edited sale's RMode was UPI or Account.
     */
    private boolean RModeOld = false;
    /**
     * ledgerIntraSate chooses SGST plus CGST over IGST. ledgerisRegular is true when the party has
     * a GSTIN, and ledgerisTCSApplicable adds a TCS line to the ledger.
     */
    private boolean ledgerIntraSate, ledgerisTCSApplicable, ledgerisRegular;

    /**
     * Contract the host activity must implement; onAttach throws when it does not.
     */
    public interface OnFragmentListner {
        /**
         * Asks the host to reopen the screen on the held bill whose id was picked from the hold
         * list.
         */
        void onTrigerHold(int id);

        /**
         * Reports a finished save, hold or print. The id is the saved or held row _id, or 0 when a
         * print screen comes back cancelled.
         */
        void onSalesSaved(int actionID);
    }
    /**
     * Launchers are registered as field initializers because AndroidX requires registration before
     * the fragment reaches STARTED.
     */
    //activity result
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            // Only RESULT_OK with a PRICELIST filter changes the price list. The new name is
            // shown, and it is used by later barcode pricing, cart rows and list queries.
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                if (intent.getStringExtra("FILTER").equals("PRICELIST")) {
                    priceList = intent.getStringExtra("NAME");
                    tvPriceList.setText(priceList);
                }
            }
        }
    });
    ActivityResultLauncher<Intent> activityResultforBank = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            // One launcher serves the bank, hold-list, customer and print screens, and the
            // result's FILTER extra decides which branch runs: BANK fills the bank field and
            // COUNTER fills the customer name.
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                if (intent.getStringExtra("FILTER").equals("BANK"))
                    etBankName.setText(intent.getStringExtra("NAME"));
                else if (intent.getStringExtra("FILTER").equals("HOLDLIST")){
                    if (mListener != null) {
                        mListener.onTrigerHold(intent.getIntExtra("ID", 0));
                    }
                }
                else if (intent.getStringExtra("FILTER").equals("COUNTER"))
                    etCustomerName.setText(intent.getStringExtra("NAME"));
                else if (intent.getStringExtra("FILTER").equals("COUNTERPRINT")){
                    if (mListener != null) {
                        mListener.onSalesSaved(intent.getIntExtra("ID", 0));
                    }
                }
            }
            else {
                // A cancelled result that still carries FILTER COUNTERPRINT reports onSalesSaved
                // with id 0. getData is checked for null first because a cancelled activity may
                // return no intent.
                if (activityResultData.getData() != null && "COUNTERPRINT".equals(activityResultData.getData().getStringExtra("FILTER"))){
                    if (mListener != null) {
                        mListener.onSalesSaved(0);
                    }
                }
            }
        }
    });
    ActivityResultLauncher<Intent> activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResultData) {
            // The dialog returns the edited ReceiptDetails. Its amount fills etRecAmt with
            // currencyNOD decimals, so 250.5 with 2 decimals shows 250.50, and an amount of 0
            // clears the field.
            if (activityResultData.getResultCode() == Activity.RESULT_OK){
                Intent intent = activityResultData.getData();
                receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
                if (receipt.amount > 0)
                    etRecAmt.setText(String.format("%." + currencyNOD + "f", receipt.amount));
                else
                    etRecAmt.setText("");
                // receiveAmt must be read again from the field, because the save methods test
                // receiveAmt, not receipt.amount, to decide whether a receipt is written.
                updateReceiveAmt();
            }
            else {
                // On cancel the field is rewritten from the receipt already held, and receiveAmt
                // is refreshed from it.
                if (activityResultData.getResultCode() == Activity.RESULT_CANCELED){
                    Intent intent = activityResultData.getData();
                    etRecAmt.setText(receipt.amount > 0 ? String.format("%." + currencyNOD + "f", receipt.amount) : "");
                    updateReceiveAmt();
                }
            }
        }
    });


    /**
     * Handles one scanned code. It parses a weighed or priced barcode that matches the stored
     * layout, finds the item with its cart, stock, price-list and recent-sale joins, removes the
     * item's cart line, converts the quantity across the item's units, picks rate and discount,
     * and inserts one new ItemDetailsCart row before reloading the list. Quantity already on the
     * line is kept, because EQty comes from the old cart row and the scan is added to it.
     */
    private void SearchAndAddBarCodeItem(String itemCode) {
        // isMRP marks a code that matched the barcode layout, and priceIsMrp marks one that also
        // carried a price.
        boolean isMRP = false;
        double AutoQty = 1;
        double MRP = 0;
        boolean priceIsMrp = false;
        String ItemName = "";
        BarcodeFormat barcodeSetting = dbUtils.getBarcodeRange();
        try {
            // The layout applies when barcode settings are on, the trimmed length equals
            // barcodeLength and the code starts with the configured prefix. Other codes are looked
            // up as plain item codes.
            if (dbUtils.isBarcodeSettings() && barcodeSetting.barcodeLength == itemCode.trim().length() && itemCode.startsWith(String.valueOf(barcodeSetting.prefix))) {

                isMRP = true;
                // Layout positions are 1-based, so the start is shifted by one for
                // Utils.getsplitByposition. The sliced digits become the item code to search for.
                ItemName = Utils.getsplitByposition(itemCode, barcodeSetting.itemCodeStart - 1, barcodeSetting.itemCodeEnd);
                if (barcodeSetting.hasQty) {
                    // The quantity digits are parsed here and scaled further down by the item's
                    // MUNOD, once the item is known.
                    AutoQty = Double.parseDouble(Utils.getsplitByposition(itemCode, barcodeSetting.qtyStart - 1, barcodeSetting.qtyEnd));
                }
                if (barcodeSetting.hasPrice) {
                    // Price digits carry currencyNOD implied decimals: with 2 decimals, 01250
                    // becomes 1250 / 100 = 12.50.
                    MRP = Double.parseDouble(Utils.getsplitByposition(itemCode, barcodeSetting.priceStart - 1, barcodeSetting.priceEnd));
                    MRP = dbUtils.roundValue((MRP / Math.pow(10, currencyNOD)), currencyNOD);
                    priceIsMrp = true;
                }
            } else {
                ItemName = itemCode;
            }
        } catch (Exception ex) {
            // A layout-matching code whose slices do not parse as numbers stops here with a toast
            // and adds nothing to the cart.
            Utils.showToast("Barcode Not Supported", Toast.LENGTH_LONG);
            return;
        }
        // Default rate source is the ItemPrice row of the current price list whose slab bounds
        // admit a quantity of 0.
        String priceListQuery = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + priceList + "' and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        String lastRates = "Sales";
        // With the LBR feature on and a party chosen, the join switches to the party's last
        // entered rate, discount and unit per item, taken from SalesDetails and SalesMaster.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            priceListQuery = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " + lastRates + "Details sd LEFT JOIN " + lastRates + "Master sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)" + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        String ipRate = "ifnull(ip.Rate,0)";
        // When stored rates exclude tax, the list rate adds IGST, plus CESS when that feature is
        // on and KFC under legacy rounding. A rate of 100 at 18% IGST becomes 118.00.
        if ((dbUtils.getInclusiveRate()).equals("No")) {
            String gSt = "im.IGST";
            if (permissions.CESS == 1)
                gSt = "im.IGST" + "+im.CESS";

            ipRate = "round((ip.Rate+(ip.Rate*(" + (dbUtils.isLegacyRounding()==true?(gSt + "+im.KFC" ):gSt) + ")/100))+0" + ".00000000000009,"+currencyNOD+")";
        }

        // Counts how many of the party's last three SalesMaster bills contain each item, exposed
        // as RecCount.
        String recordsQuery = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from " +
                "(SELECT _id,companyId,PartyID FROM SalesMaster WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  " +
                "Order By _id desc limit 3) smm " +
                "LEFT JOIN SalesDetails sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID " +
                " GROUP BY sdd.companyId,sdd.itemID" +
                ") sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        // Matches the code against ItemCode. Both barcode forms use two placeholders, and both are
        // filled with the same code.
        String xBarcode = " and (im.ItemCode=? OR im.ItemCode=?)";


        String extraBarcodeColumns = "'' as XBarcode,'' as XBarUnit,0 as XBarPrice,'No' as XBarPriceType ";
        String fromQry = "";
        String barcodeJoin = " ";
        // With CD2 on and multiple barcodes enabled, the code may match an ItemBarcodeDetails row,
        // which brings its own unit, unit price and inclusive flag. The cart join is then narrowed
        // to the line with the same XBarcode.
        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode()) {
            fromQry = "and ic.XBarcode=? ";
            extraBarcodeColumns = "ifnull(ibd.Barcode,im.ItemCode) as XBarcode,ifnull(ibd.Unit,'') as XBarUnit,ifnull(ibd.UnitPrice,0) as XBarPrice,ifnull(ibd.IsInclusive,'No') as XBarPriceType ";
            xBarcode = " and (ibd.Barcode=? OR (ibd.Barcode is null AND im.ItemCode=?))";
            barcodeJoin = " LEFT JOIN ItemBarcodeDetails ibd on im.ID=ibd.ItemId and im.CompanyId=ibd.CompanyId ";
        }

        // Column positions of this select are read by index below: 1 ItemID, 10 EQty, 11 ERate, 16
        // EDisc, 20 EFQty, 23 ipRate, 29 ServerMId, 30 to 36 unit setup, 37 ipUnit, 47 RateUnit,
        // 50 SFUnit, 51 to 57 third unit, and 58 to 61 barcode columns. Adding or moving a column
        // shifts all of them.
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
        // The two LIKE filters receive %%, which matches any non-null name or code, so the
        // equality in xBarcode is what selects the item.
        if (fromQry.length() > 0)
            queryArgs = new String[]{String.valueOf(LID), ItemName, dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + "" + "%", "%" + "" + "%", ItemName, ItemName};
        else
            queryArgs = new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + "" + "%", "%" + "" + "%", ItemName, ItemName};
        Cursor cursor = db.rawQuery(itemQueryForOder, queryArgs);


        if (cursor != null) {
            // Only the first row is used. Rows are ordered by ItemName, so when a code matches
            // more than one item, the alphabetically first one is taken.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // Removes the existing cart line for this party, item, ServerMId and barcode, so
                // the insert below replaces it instead of adding a second line. The values read
                // below come from the cursor row already fetched by getCount.
                MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and ServerMId=? and XBarcode=?", new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(1)), String.valueOf(cursor.getInt(29)),cursor.getString(58)});

                // With the free-item scheme on, the scheme's empty placeholder line and the scheme
                // rows for this item are removed together with the replaced line.
                if (dbUtils.isFreeItemScheme()) {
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

                // Rate and Disc start from the existing cart line's entered rate and discount
                // (ERate and EDisc), and they are 0 for an item not yet in the cart.
                double Rate = cursor.getDouble(11);
                double Disc = cursor.getDouble(16);
                double EQty = cursor.getDouble(10);
                double EFQty = cursor.getDouble(20);
                // ipTax is the item's IGST rate, used further down to take tax out of an inclusive
                // rate.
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
                // Blank cart unit columns fall back to the item's own unit in column 3.
                String EUnit = cursor.getString(cursor.getString(12).trim().length() > 0 ? 12 : 3);
                String FUnit1 = cursor.getString(31);
                String SUnit1 = cursor.getString(32);
                String UnitType = cursor.getString(30);

                // Each fallback picks the item unit when the joined value is blank: the price-list
                // unit, the cart free unit, and the item SR and MR units. RateUnit and SFUnit fall
                // back to the price-list units instead.
                String IPLUnit = cursor.getString(cursor.getString(37).trim().length() > 0 ? 37 : 3);
                String IPLFUnit = cursor.getString(cursor.getString(42).trim().length() > 0 ? 42 : 3);
                String SRUnit = cursor.getString(cursor.getString(43).trim().length() > 0 ? 43 : 3);
                String MRUnit = cursor.getString(cursor.getString(44).trim().length() > 0 ? 44 : 3);
                String RateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : IPLUnit;
                String SFUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50).trim() : IPLFUnit;
                String thirdUnit = cursor.getString(51).trim();
                String thirdUnitRelatedto = cursor.getString(cursor.getString(53).trim().length() > 0 ? 53 : 31);

                String XBarcode = cursor.getString(58).trim();


                String XUnit = cursor.getString(59).trim();
                String XBarPriceType = cursor.getString(61).trim();

                // For Simple unit items the unit choices are the first unit, then the second and
                // third units when they are set and not Not Applicable.
                if (UnitType.equals("Simple")) {
                    unitList.clear();
                    unitList.add(FUnit1);
                    if (SUnit1.trim().length() > 0 && !SUnit1.trim().equals("Not Applicable"))
                        unitList.add(SUnit1);
                    if (thirdUnit.trim().length() > 0 && !thirdUnit.trim().equals("Not Applicable"))
                        unitList.add(thirdUnit);
                }

                // EntUnit is the unit the scan is counted in: the item unit, or the barcode row's
                // unit when multiple barcodes are on and the item has a third-unit conversion.
                String EntUnit = Unit;
                if (dbUtils.isMultipleBarcode() && thirdUnitConversion != 0)
                    EntUnit = XUnit;

                // A layout barcode's quantity digits carry MUNOD implied decimals: with MUNOD 3,
                // 01500 becomes 1.5.
                if (isMRP) {
                    AutoQty = dbUtils.roundValue((AutoQty / Math.pow(10, MUNOD)), MUNOD);
                }
                // Adds the scan to the quantity already on the line, so scanning the same item
                // twice with quantity 1 gives EQty 2.
                EQty += AutoQty;
                double Qty = 0, CQty = 0, FQty = 0, AFQty = 0, AFConvQty = 0;

                String qtyString = "", fQtyString = "";
                // Converts the entered quantity into first-unit Qty, second-unit AFQty and
                // third-unit TQty. Other unit types leave these at 0 and the quantity strings
                // empty.
                if (UnitType.trim().equals("Simple")) {


                    // Entered in the first unit: with Conversion 12 and Denom 1, EQty 2 gives Qty
                    // 2 and AFQty 24. TQty derives from Qty or from AFQty, depending on which unit
                    // TURelatedto names.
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

                        // Entered in the second unit: EQty 24 with Conversion 12 and Denom 1 gives
                        // Qty 2. A zero Conversion yields 0 instead of dividing by zero.
                        Qty = Conversion > 0 ? dbUtils.roundValue((EQty * Denom / Conversion), MUNOD) : 0;
                        AFQty = dbUtils.roundValue(EQty, SUNOD);
                        if (thirdUnit.trim().length() >= 0) {
                            if (thirdUnitRelatedto.equals(Unit))
                                TQty = dbUtils.roundValue((Qty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                            else
                                TQty = dbUtils.roundValue((AFQty * thirdUnitConversion / thirdUnitDenom), thirdUnitNOD);
                        }
                    } else if (EntUnit.equalsIgnoreCase(thirdUnit)) {
                        // Entered in the third unit: TQty is the entered value. It is converted
                        // back through the unit it relates to, then across the first-to-second
                        // conversion.
                        TQty = dbUtils.roundValue((EQty), thirdUnitNOD);
                        if (thirdUnitRelatedto.equals(FUnit1)) {
                            Qty = thirdUnitConversion > 0 ? dbUtils.roundValue((TQty * thirdUnitDenom / thirdUnitConversion), MUNOD) : 0;
                            AFQty = dbUtils.roundValue((Qty * Conversion / Denom), SUNOD);
                        } else {
                            AFQty = thirdUnitConversion > 0 ? dbUtils.roundValue((TQty * thirdUnitDenom / thirdUnitConversion), SUNOD) : 0;
                            Qty = Conversion > 0 ? dbUtils.roundValue((AFQty * Denom / Conversion), MUNOD) : 0;
                        }

                    }
                    // Display text such as 2.0BOX=24.0PCS. The part after the equals sign is left
                    // off when AFQty is 0.
                    qtyString = Qty + FUnit1 + (AFQty > 0 ? "=" + AFQty + SUnit1 : "");
                    fQtyString = "";
                    // The same conversion for the free quantity EFQty, counted in SFUnit, giving
                    // CQty, AFConvQty and TFQty.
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
                    // FQty keeps the free quantity as it was entered, without conversion.
                    FQty = EFQty;
                }

                // quantity and unit saved to the cart, taken from the barcode's unit or the price list unit
                double BillQty = 0;
                String BillUnit = SUnit1;
                // A barcode with its own unit bills in that unit, and BillQty takes Qty, AFQty or
                // TQty to match it.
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
                    // Billed in the second unit: BillUnit keeps its initial SUnit1 value.
                    BillQty = AFQty;
                } else if (IPLUnit.equalsIgnoreCase(thirdUnit)) {
                    BillUnit = thirdUnit;
                    BillQty = TQty;
                } else {
                    // A price-list unit that matches none of the item units keeps the cart unit
                    // and leaves BillQty at 0.
                    BillUnit = EUnit;
                }


                // RateToShow is the rate as displayed and entered, before any tax is taken out of
                // it.
                double RateToShow = 0;
                // A barcode with its own unit price uses that price and that unit for the rate.
                if (dbUtils.isMultipleBarcode() && thirdUnitConversion != 0) {
                    RateToShow = XBarPrice;
                    RateUnit = XUnit;
                } else {
                    // A price read from the barcode comes before any price list or last rate.
                    if (priceIsMrp && MRP > 0) {
                        RateToShow = MRP;
                    } else if (permissions.LBR != 0) {
                        Cursor cur = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from " +
                                lastRates + "Details sd  LEFT JOIN " + lastRates + "Master sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(ItemId)});
                        if (cur != null) {
                            if (cur.getCount() > 0) {
                                cur.moveToPosition(0);
                                Rate = Rate > 0 ? Rate : cur.getDouble(3);
                                // When isPartyItemLastDis is set, the current discount is kept
                                // here, even when it is 0.
                                Disc = (Disc > 0 || dbUtils.isPartyItemLastDis()) ? Disc : cur.getDouble(4);
                            } else {
                                // When the party has no earlier sale of the item and a price list
                                // is set, the price list slab is read for the entered quantity
                                // EQty.
                                if (priceList.length() > 0) {
                                    // Here the flag works the other way: with isPartyItemLastDis
                                    // set and no discount yet, the party's entered discount for
                                    // the item is fetched.
                                    Disc = (Disc > 0 || !dbUtils.isPartyItemLastDis()) ? Disc : MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");
                                    // Slab match: FromQty is 0 or at most the quantity, and ToQty
                                    // is 0 or above it. For 12 units, a slab from 10 with ToQty 0
                                    // matches, and a slab ending at 10 does not.
                                    cur = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + "'" + RateUnit + "'" + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
                                            new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(ItemId), String.valueOf(EQty), String.valueOf(EQty)});
                                    if (cur != null && cur.getCount() > 0) {
                                        cur.moveToPosition(0);
                                        // The price list's unit replaces RateUnit. The SQL's
                                        // ifnull falls back to the current RateUnit, which is
                                        // written into the query text.
                                        RateUnit = cur.getString(2).trim();
                                        Rate = cur.getDouble(0);
                                        // The price list discount applies unless
                                        // isPartyItemLastDis keeps the earlier one.
                                        Disc = dbUtils.isPartyItemLastDis() ? Disc : cur.getDouble(1);
                                    }
                                }
                            }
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
                        // Without LBR, a price list sets the rate and discount from the slab that
                        // matches the billed quantity BillQty.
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
                            // With no price list, the cart line's entered rate stays, which is 0
                            // for a new line.
                            RateToShow = Rate;
                        }
                    }
                }
                double RateToSave = 0;
                // Rates that include tax are split: with 18% IGST and no CESS, a shown 118 saves
                // 118 - 118*18/118 = 100. A barcode price flagged inclusive is split the same way.
                if (MRApplication.dbUtils.getInclusiveRate().equals("Yes") || XBarPriceType.equals("Yes")) {
                    RateToSave = MRApplication.dbUtils.roundValue((RateToShow - ((RateToShow * (ipTax + CESS) / (100 + (ipTax + CESS))))), currencyNOD);
                    // Under legacy rounding and legacy tax mode, an intra-state party without a
                    // GSTIN also has KFC taken out of the inclusive rate.
                    if(dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
                        RateToSave = MRApplication.dbUtils.roundValue((RateToShow - ((RateToShow * (ipTax + CESS + KFC) / (100 + (ipTax + CESS + KFC))))), currencyNOD);
                    }

                } else
                    RateToSave = RateToShow;

                // Line value before discount: BillQty 2 at RateToSave 50 gives 100.
                double Amount = BillQty * RateToSave;
                double Total = MRApplication.dbUtils.roundValue(Amount, currencyNOD);
                double DiscAmt = 0;
                double DiscPerc = 0;
                // Perc treats Disc as a percentage, so 10 on 100 gives DiscAmt 10. Otherwise Disc
                // is an amount per billed unit: 5 on 2 units gives 10, stored as 10% of 100.
                if (dbUtils.getItemWiseDiscount().equals("Perc")) {
                    DiscAmt = MRApplication.dbUtils.roundValue(Total * Disc / 100, currencyNOD);
                    DiscPerc = Disc;
                } else {
                    DiscAmt = MRApplication.dbUtils.roundValue(Disc * BillQty, currencyNOD);
                    // The percentage is left at 0 when the rate or the quantity is 0, which avoids
                    // dividing by an Amount of 0.
                    DiscPerc = RateToSave <= 0 || BillQty <= 0 ? 0 : MRApplication.dbUtils.roundValue(100 * DiscAmt / Amount, currencyNOD);
                }
                // TotalAMT saved to the cart is the discounted line value, 90 in the example
                // above.
                Total = Total - DiscAmt;

                // Builds the replacement cart line. It holds the entered values (EQty, ERate,
                // EDisc, EFQty) next to the converted and billed ones, plus the barcode columns
                // that key the line together with PartyID, ItemId and ServerMId.
                ContentValues values = new ContentValues();
                values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                values.put("PartyID", LID);
                values.put("ItemId", ItemId);
                values.put("EQty", EQty);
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

                // Insert, then reload: invoiceItemList rebuilds the list cursor and runs
                // updateTotal, so the totals include the new line.
                MRApplication.db.insert("ItemDetailsCart", null, values);

                invoiceItemList();
            }else
                Utils.showToast("No Item Found", Toast.LENGTH_LONG);
            cursor.close();
        } else
            Utils.showToast("No Item Found", Toast.LENGTH_LONG);
        // With CSL on, the barcode field is cleared and focused for the next scan, also after a
        // failed lookup.
        if (userSettings.CSL == 1)
            setFocusOnBarCode();
    }


    /**
     * Shows change due as cash tendered minus cash amount, so 500 - 437.50 gives 62.50, and a zero
     * difference clears the label. Blank, 0 and . read as 0, and with no cash amount the label is
     * left as it was.
     */
    private void UpdateCashTendered()
    {
        double cashAmount = 0.00;
        if(etCashAmount.getText().toString().trim().length()>0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")) {
            cashAmount = Double.parseDouble(etCashAmount.getText().toString().trim());
        }
        if(cashAmount>0) {
            double cashTendered = 0.00;
            if (etCashTendered.getText().toString().trim().length() > 0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")) {
                cashTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
            }

            double cashTenderedBalance = cashTendered - cashAmount;
            tvCashTenderedBalance.setText((cashTenderedBalance != 0) ? String.format("%." + currencyNOD + "f", cashTenderedBalance) : "");
        }
    }

    /**
     * Empties the four cart tables for every party and company, since no where clause is given.
     * setSalesDetailsEntry calls it before loading a new, held or edited bill.
     */
    private void clearItemCartDetails()
    {
        db.delete("ItemDetailsCart",null, null);
        db.delete("ExtraQtyFieldsCart",null, null);
        db.delete("SalesSOrderDetailsCart",null, null);
        db.delete("SchemeDetailsCart",null, null);
    }

    /**
     * Loads address, contact, tax and state details for the sale and receipt rows. It reads
     * PartyMaster by LID, NewPartyMaster by name for a named walk-in customer (LIKE without
     * wildcards compares the whole name, ignoring ASCII case), and nothing for Cash, whose fields
     * stay empty.
     */
    private void getCustomerDetails()
    {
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
            // Positions 3 to 16 are read below, and both queries alias their columns into the same
            // order, so one reader serves either table.
            cCust = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address3,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        }
        else if(!LName.equals("Cash"))
            cCust = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY",new String[]{dbUtils.getCompanyId(), LName});
        else
            cCust = null;
        if (cCust != null) {
            if (cCust.getCount() > 0) {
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

    /**
     * Reads the next RECEIPT number for this company, godown and year. The defaults are counter 1
     * and width 4: prefix R/, CNo 7 and Width 4 give R/0007, while Width 0 gives R/7.
     */
    private void getNewVoucherDetails()
    {
        int vchW = 4;
        vchID2 = 1;
        String prefix = "";
        String suffix = "";
        Cursor cur = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});
        if(cur != null) {
            if(cur.getCount()>0) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    // The query already filters to RECEIPT, so if more than one row matches, the
                    // last one wins.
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
        voucherNumer1 = String.format(vchW > 0 ? ("%0" + vchW + "d") : "%d", vchID2);
        voucherNO2 = prefix + String.format(vchW > 0 ? ("%0" + vchW + "d") : "%d", vchID2) + suffix;
    }

    /**
     * Loads the cart rows for a save or a hold into the field cr and returns whether there are
     * any. Total is the cart subtotal, used to spread the item-wise additional discount over the
     * lines in proportion to their totals.
     */
    private boolean hasItemsInCart(int LID,double Total)
    {
        String CYID = dbUtils.getCompanyId();

        String tblName, whereClause,extraFields,bUnit,extTaxAmt;

        // The extra-quantity cart replaces ItemDetailsCart when extra quantity entry or MPLG is
        // on. It keys rows by LID instead of PartyID and has no ServerMId.
        if(!dbUtils.hasXQtyEntry() && permissions.MPLG != 1)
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

        // Tax expressions are built as SQL text, so each cart row gets its own rounded tax amount.
        String Taxable;
        String excise,IGST,VAT,CESST,Sgst,Cgst,taxAmt,cessAmt,exciseAmt;
        switch (permissions.gstTax)
        {
            // gstTax 0 computes VAT and CESS on the taxable line value plus excise.
            case 0://"VAT":
                Taxable = "ifnull(ic.TotalAMT,0)";
                // Item-wise additional discount: the line's share is AddDiscAmt times its total
                // over Total, so 10 on a 50 line of a 200 bill lowers its taxable value to 47.50.
                if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                    Taxable = "ifnull(ic.TotalAMT,0)" +
                            "-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + Total + ")))+0.00000000000009," + currencyNOD + ")";
                }

                excise = "0";
                // Excise is computed first and added into the base of the other taxes.
                if(permissions.EXCS == 1)
                    excise = "round((((("+Taxable+")*Excise/100)))+0.00000000000009," + currencyNOD + ")";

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
                taxAmt = IGST;
                // Intra-state parties get CGST plus SGST as the tax amount instead of IGST.
                if(ledgerIntraSate)
                    taxAmt = "round(((" + Cgst + "+" + Sgst + "))+0.00000000000009," + currencyNOD + ")";
                cessAmt = CESST;
                exciseAmt = excise;
                break;
            // Other tax modes store zero tax, cess and excise.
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

        // Barcode columns come from the cart only when CD2 and multiple barcodes are on. Otherwise
        // constants fill the same positions, so the column indexes stay fixed.
        String barcodeFields;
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

        // Columns the save methods read by position: 12 Unit, 13 Rate, 14 Qty, 19 TotalAMT, 22
        // DiscAmt, 23 AddDiscAmount, 25 taxAmt, 26 cessAmt, 28 ServerMId, 31 to 38 conversions and
        // rate unit, 40 to 43 scheme sums, 44 to 47 extra fields, and 52 to 58 barcode, excise and
        // ItemCode.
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

        // The scheme cart is summed per item and joined in, so free scheme quantities reach the
        // save as SEQty, SQty, SConvQty and SAConvQty.
        query = query+" FROM "+
                tblName +" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "+whereClause+" AND ic.CompanyID=? ";

        // The same select, with AddDiscAmount set to each line's share of the additional discount
        // instead of 0.
        if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            query = query1 +
                    ",round(((("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+Total+")))+0.00000000000009,"+currencyNOD+") " +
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
        // The previous cr is closed before it is replaced.
        if (cr != null && !cr.isClosed())
            cr.close();
        // Argument order follows the placeholders: the godown in the stock join, the party in
        // whereClause, then the company.
        cr = db.rawQuery(query, new String[]{dbUtils.getGodown(),String.valueOf(LID), CYID});
        // The cursor is kept open in cr when it has rows, so the caller can read them.
        if (cr != null && cr.getCount() > 0)
            return true;
        if (cr != null)
            cr.close();
        return false;
    }

    /**
     * Stores the current cart as a held bill in the hold tables, then resets the screen.
     */
    private void holdSalesEntry() {
        // The button is disabled so a second tap cannot run while the hold is written. This method
        // turns it back on only when the cart is empty.
        btnHold.setEnabled(false);
        // Holding a recalled bill again replaces its earlier hold rows instead of keeping both
        // copies.
        if (HOLDID > 0) {
            db.delete("SalesHoldMaster", "_id=?", new String[]{String.valueOf(HOLDID)});
            db.delete("SalesHoldDetails", "MID=?", new String[]{String.valueOf(HOLDID)});
            db.delete("SalesHoldExtraItemQtyDetails", "MID=?", new String[]{String.valueOf(HOLDID)});
        }

        String where, query;
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            query = "ExtraQtyFieldsCart ic";
            where = "ic.LID=?";
        } else {
            query = "ItemDetailsCart ic";
            where = "ic.PartyID=?";
        }
        // Cart subtotal, passed to hasItemsInCart for the additional discount share.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + query + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+where+"  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        double Total = 0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                Total = cTotal.getDouble(0);
            }
            cTotal.close();
        }
        if (hasItemsInCart(LID, Total)) {
            ContentValues values = new ContentValues();
            // A picked voucher date is kept only when voucher dates may change and CVD is 1.
            // Otherwise the hold takes the time captured in cal.
            String VchDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            if (VoucherDate.trim().length() <= 0)
                VoucherDate = VchDate;

            if (!dbUtils.isChangeVchDate() || userSettings.CVD != 1)
                VoucherDate = VchDate;

            // Hold numbers come from their own counter and read HOLD/ followed by the id, for
            // example HOLD/12.
            vchID1 = dbUtils.getNextHoldVoucherId();
            voucherNO1 = "HOLD" + "/" + vchID1;

            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("VoucherDate", VoucherDate);
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList", priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("UserID", dbUtils.getAppUser());
            values.put("CompanyId", dbUtils.getCompanyId());
            // ItemCount is the number of cart rows that cr loaded.
            values.put("ItemCount", cr.getCount());
            // Yes in the sales-mode spinner is stored as Cash and No as Credit.
            values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
            values.put("EnteredName", etCustomerName.getText().toString().trim());
            values.put("addDiscType", selectedAddDiscMode);
            // A lone dot counts as no additional discount.
            values.put("addDiscEntered", ((etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")) ? etAddDisc.getText().toString().trim() : ""));
            values.put("VchType", selectedVchType);
            values.put("CreatedTime", VchDate);
            values.put("UpdatedTime", VchDate);

            // The new master _id becomes the MID of the copied detail rows, so the INSERT ...
            // SELECT statements put it in front of the cart columns.
            long _id = db.insert("SalesHoldMaster", null, values);
            // This company's ItemDetailsCart rows are copied with *, so SalesHoldDetails must have
            // MID followed by the cart's columns in the same order.
            if (!dbUtils.hasXQtyEntry() && permissions.MPLG != 1)
                db.execSQL("Insert into SalesHoldDetails SELECT " + _id + " as MID,* FROM ItemDetailsCart WHERE companyId=?", new String[]{dbUtils.getCompanyId()});
            else {
                // The extra-quantity cart is copied with an explicit column list, which must match
                // the column order of SalesHoldExtraItemQtyDetails.
                String SQL_Command = "Insert into SalesHoldExtraItemQtyDetails SELECT " + _id + " as MID,CompanyId,LID,ItemID,XField,XQty,XCount,PriceList,IPLRate,IPLUnit,EQty,Qty,ConvQty,AConvQty,QtyString,BUnit,EFQty,FQty,FConvQty,AFConvQty,FQtyString,FUnit,ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,TotalAmt,SBUnit,SFUnit,ifnull(ic.TConvQty,0),ifnull(ic.TFConvQty,0) FROM ExtraQtyFieldsCart ic WHERE companyId=?";
                db.execSQL(SQL_Command, new String[]{dbUtils.getCompanyId()});
            }
            cr.close();

            Utils.showToast("Hold last bill Successfully", 1);
            // resetScreen with HOLD clears this party's cart and reports the hold id to the host
            // without printing.
            resetScreen((int) _id, "HOLD");
        } else {
            Utils.showToast("Please Select Items", 1);
            btnHold.setEnabled(true);
        }
    }

    /**
     * Loads the cart items into the list, then updates the item count and the totals.
     */
    private void invoiceItemList() {
        String priceJoin, query;
        // Closing stock in the first and second units, shown with each line as CLQty1 and ACLQty1.
        String CLQty = "ifnull(ism.CLQty,0)";
        String ACLQty = "ifnull(ism.ACLQty,0)";

        String negCondition = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String UNDetails = "SalesDetails";
        String UNMaster = "SalesMaster";
        String masterQuery;

        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock())
                negCondition = "";
        } else if (vchType.equals("SALEORDER")) {
            if (dbUtils.isOrderNegStk())
                negCondition = "";

            CLQty = "ifnull(ism.MLSTKQty,0)";
            ACLQty = "ifnull(ism.AMLSTKQty,0)";
            UNDetails = "SalesOrderDetails";
            UNMaster = "SalesOrderMaster";
        } else {
            negCondition = "";
        }


        // Default price source is the current price list's slab that admits a quantity of 0, which
        // gives each line its list rate and discount.
        priceJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + priceList + "' and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";


        // With LBR on and a party chosen, rate and discount come from the row with the highest MID
        // per item and party. SQLite takes bare columns from the MAX row.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            masterQuery = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " + UNDetails + " sd LEFT JOIN " + UNMaster + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            priceJoin = "LEFT JOIN " + masterQuery + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        String itemRate = "ifnull(ip.Rate,0)";
        // Only rates stored without tax are adjusted; inclusive rates pass through as
        // ifnull(ip.Rate,0).
        if (dbUtils.getInclusiveRate().equals("No")) {
            String taxRate;
            if (permissions.CESS == 1)
                taxRate = "im.IGST" + "+im.CESS";
            else
                taxRate = "im.IGST";

            String kfc = "";
            if (dbUtils.isLegacyRounding())
                kfc = "+im.KFC";

            // Rate including tax, rounded to the currency's decimals
            itemRate = "round((ip.Rate+(ip.Rate*(" + taxRate + kfc + ")/100))+0.00000000000009," + currencyNOD + ")";
        }

        // RecCount counts how many of the party's three most recent bills contain the item.
        String itemCount = " LEFT JOIN (" +
                "Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + UNMaster + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm" +
                " LEFT JOIN " + UNDetails + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        // The select list is built in pieces and keeps the same column order as
        // SearchAndAddBarCodeItem's query up to the barcode columns. ItemCode, Aleas and LocalName
        // are added after them.
        String EQty = "im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,"
                + "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,"
                + "ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty," + CLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,"
                + "ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,"
                + "ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + itemRate + " ipRate,ifnull(ip.Discount,0) ipDiscount,"
                + "ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate";

        EQty = EQty + ",ifnull(ic.ServerMId,0) as ServerMId ";
        EQty = EQty + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit";

        EQty = EQty + ",ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + ACLQty + " ACLQty1";
        EQty = EQty + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit";

        EQty = EQty + ",ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty";

        // Barcode columns are constants unless CD2 and multiple barcodes are on, which keeps their
        // positions fixed for the adapter's cursor.
        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode())
            EQty = EQty + ",ifnull(ic.XBarcode,'') as XBarcode,ifnull(ic.XBarUnit,'') as XBarUnit,ifnull(ic.XBarPrice,0) as XBarPrice,ifnull(ic.XBarPriceType,'No') as XBarPriceType ";
        else
            EQty = EQty + ",'' as XBarcode,'' as XBarUnit,0 as XBarPrice,'No' as XBarPriceType ";


        EQty = EQty + ",ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName";

        // Lines are ordered by item name, and only cart rows of this company and party are listed.
        query = " SELECT im.ID as _id,im.ID as ItemID," + EQty
                + " FROM ItemDetailsCart ic"
                + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
                + " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId "
                + " AND godown=? COLLATE NOCASE  "
                + priceJoin
                + itemCount
                + " WHERE  im.CompanyID=? and  ic.PartyID=? " + negCondition + "  Order by im.ItemName";

        // Arguments bind in placeholder order: the godown in the stock join, then the company,
        // then the party.
        c = db.rawQuery(query, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), String.valueOf(LID)});


        // The first call creates the adapter with the party, tax and price list values of that
        // moment. Later calls only swap its cursor, so those constructor values do not follow
        // later changes.
        if (adapter == null) {
            adapter = new SItemListRecycleDesign2Adapter(getActivity(), c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, "SALES");
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    // Runs inside the Runnable posted to the list, so the cursor swap happens on
                    // the UI thread after the current call has returned.
                    adapter.changeCursor(c);
                    lvItems.invalidate();
                }
            });


        if (c != null && c.getCount() > 0)
            tvItemCount.setText(String.valueOf(c.getCount()));
        else
            tvItemCount.setText("0");

        // Totals are recomputed from the cart tables after each reload.
        updateTotal();
    }


    /**
     * Runs the list query again and hands the cursor to adapter.changeCursorOnly, without touching
     * the item count or the totals; onItemQtyEnetered calls updateTotal right after. Its select
     * stops at the barcode columns, without ItemCode, Aleas and LocalName.
     */
    private void invoiceItemListBackup()
    {
        boolean isSale=vchType.equals("SALES")?true:false;

        String whereCond=" AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String CLField="ifnull(ism.CLQty,0)",  ACLField="ifnull(ism.ACLQty,0)",dTableName="SalesDetails",mTableName="SalesMaster";
        if (isSale) {
            if (  dbUtils.isNegativeStock()) {
                whereCond="";
            }
        } else if (vchType.equals("SALEORDER")) {
            if ( dbUtils.isOrderNegStk()) {
                whereCond="";
            }
            CLField="ifnull(ism.MLSTKQty,0)";
            ACLField="ifnull(ism.AMLSTKQty,0)";
            dTableName="SalesOrderDetails";mTableName="SalesOrderMaster";
        } else {
            whereCond="";
        }


        String lEntries;
        lEntries=" LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='"+priceList+"'"+
                " and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) "  ;
        if (Utils.getApplicationFeatures().LBR==1 && LID>0) {
            String subQry="(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from "+dTableName+" sd" +
                    " LEFT JOIN "+mTableName+" sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            // With a single MAX, SQLite takes the bare columns from the row holding MAX(sd.MID).
            // Rate, Discount and Unit therefore come from the highest-MID detail row of each item
            // and party, and the join keeps the row of party LID.
            lEntries ="LEFT JOIN "+subQry+" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+LID;
        }


        String ipRate="ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            String IGST="im.IGST";
            if (permissions.CESS==1) {
                IGST=IGST+"+im.CESS";

            }
            if(dbUtils.isLegacyRounding()) {
                IGST=IGST+"+im.KFC";

            }
            ipRate="round((ip.Rate+(ip.Rate*("+IGST+")/100))+0.00000000000009,"+currencyNOD+")";
        }

        String recCountJoin;

        recCountJoin=" LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "+mTableName+
                " WHERE companyId="+dbUtils.getCompanyId()+" and PartyID="+LID+"  Order By _id desc limit 3) smm" +
                " LEFT JOIN "+dTableName+" sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID " +
                " GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";




        String barcodeFields;

        if (userSettings.CD2 == 1 && dbUtils.isMultipleBarcode())
        {
            barcodeFields =
                    "ifnull(ic.XBarcode,'') as XBarcode," +
                            "ifnull(ic.XBarUnit,'') as XBarUnit," +
                            "ifnull(ic.XBarPrice,0) as XBarPrice," +
                            "ifnull(ic.XBarPriceType,'No') as XBarPriceType ";
        }
        else
        {
            barcodeFields =
                    "'' as XBarcode," +
                            "'' as XBarUnit," +
                            "0 as XBarPrice," +
                            "'No' as XBarPriceType ";
        }



        c = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                "ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,"+CLField+" CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType," +
                "ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt,"+ipRate+" ipRate," +
                "ifnull(ip.Discount,0) "+"ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount," +
                "im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId " +
                ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit," +
                "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
                "ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                "ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+ACLField+" ACLQty1," +
                "ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit " +
                ",ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto," +
                "ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom," +
                "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +

                barcodeFields +



                 " FROM ItemDetailsCart ic" +
                " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE  "+lEntries+recCountJoin
                +
                " WHERE  im.CompanyID=? and  ic.PartyID=? "+whereCond+"  " +
                 "Order by im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),String.valueOf(LID)});

        // Nothing is handed over when invoiceItemList has not created the adapter yet.
        if(adapter!=null)
        {
            adapter.changeCursorOnly(c);
        }

    }

    /**
     * Factory for a new bill for party LID or a named customer. The arguments are read back in
     * onCreate, and Android keeps them when it recreates the fragment.
     */
    public static CSDesign2Fragment newInstance(int LID, String LName) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle args = new Bundle();
        args.putInt("LID", LID);
        args.putString("LNAME", LName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up a new bill: the defaults, party tax flags, price list, spinners and visibility, the
     * ordered ledger keys, the voucher numbers, an optional held bill copied into the cart, a
     * blank cash receipt, and the party's opening balance.
     */
    private void newsalesEntryScreen() {

        // Date Related

        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));


        // Defaults applied before the party rules below: B2B, the SALES series, an amount-mode
        // discount, and the configured cash-sale default.
        selectedVchType="B2B";
        reqSVchDetail="SALES";
        selectedAddDiscMode="Amt";
        selectedsalesMode=dbUtils.getDefaultCashSale();

        //For Cash Sales Automatically added the information.
        if (LID==0 && LName.equals("Cash")) {
            // The walk-in Cash customer becomes a cash sale and, when voucher types are on, a B2C
            // bill.
            selectedsalesMode="Yes";
            if (dbUtils.isSalesVchType()) {
                selectedVchType="B2C";
            }
        }

        ledger=new LinkedHashMap<>();
        // Party flags come from dbUtils by id and name. Here the intra-state check is given Cash
        // as its mode, while onItemSelected later passes the chosen sales mode.
        ledgerIntraSate=dbUtils.isPartyStateValid(LID,LName, "Cash");
        ledgerisRegular=dbUtils.hasPartyGstin(LID,LName);
        // Price list for this party from dbUtils, with Utils.getdefaultPrice passed as the default
        // argument.
        priceList=dbUtils.getPriceList(LID,LName,Utils.getdefaultPrice());
        ledgerGSTN=dbUtils.getPartyGstin(LID,LName);
        ledgerisTCSApplicable=dbUtils.isPartyTcsApplicable(LID,LName);
        ledgerPAN=dbUtils.getPanNumber(LID,LName);


        taxType="NA";
        taxType=Utils.gettaxType().trim();
        tvPriceList.setText(priceList);


        // Voucher Type Related Settings
        if (dbUtils.isSalesVchType()) {
            // With voucher types on, a party with a GSTIN starts as B2B and one without as B2C,
            // and the Cash customer's type is locked.
            adapterVchType = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);

            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
                spinnerVchType.setEnabled(false);
            }  else {


                if (!ledgerGSTN.trim().isEmpty()) {
                    selectedVchType="B2B";
                } else {
                    selectedVchType="B2C";
                }

                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchType));
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }


        // Cash Sales Settings
        if (dbUtils.isCashSale()) {
            // With cash sales enabled, the controls depend on the customer. A party locks the name
            // and may use auto receipt, a named walk-in keeps POS collection, and the Cash
            // customer may type a name but cannot switch to credit.
            adapterSMode = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale,selectedsalesMode));

            salesModeView.setVisibility(View.VISIBLE);
            if (LID>0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);

                if (permissions.AR==1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }

            } else if (LID==0 && !LName.isEmpty() && !LName.equals("Cash")) {

                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);

                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);

            } else {
                etCustomerName.setText("");
                etCustomerName.setEnabled(true);
                spinnerSalesMode.setEnabled(false);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);

                // For the Cash customer the voucher type is also fixed from the GSTIN and then
                // locked.
                if (dbUtils.isSalesVchType()) {
                    if (ledgerGSTN.trim().length() > 0) {
                        selectedVchType = "B2B";
                    } else {
                        selectedVchType = "B2C";
                    }
                    spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchType));
                    spinnerVchType.setEnabled(false);
                }
            }
        } else {
            // Without cash sales the POS payment area and cash tendered are hidden, and the auto
            // receipt shows when permissions.AR is 1.
            salesModeView.setVisibility(View.GONE);
            if (permissions.AR==1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            } else {
                AutoReceiptView.setVisibility(View.GONE);
            }

            POSCollectionView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);

        }

        // Additional Disc and Additional Disc Item Wise
        if (dbUtils.isAdditionalDisc()) {

            adapterDiscMode  = new ArrayAdapter<>(getActivity(), R.layout.drop_down_hint_title, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);

        } else {
            addDiscField.setVisibility(View.GONE);
        }


        // Ledger keys are inserted in display and save order: the item-wise discount first, then
        // excise, the GST or VAT lines, CESS, the bill-level discount, TCS and Round Off. Amounts
        // start at 0 and updateTotal fills them.
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                ledger.put("Discount", 0.0);

            }
        }

        if (permissions.EXCS==1) ledger.put("EXCISE", 0.0);

        // GST parties in the same state get SGST and CGST, plus KFCESS for unregistered parties
        // under legacy rounding; other GST parties get IGST.
        if (taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if (!ledgerisRegular) {
                    if (dbUtils.isLegacyRounding()) {
                        ledger.put("KFCESS", 0.0);
                    }
                }
            } else {
                ledger.put("IGST", 0.0);
            }
        } else if (taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }

        if (permissions.CESS==1) ledger.put("CESS", 0.0);



        if (dbUtils.isAdditionalDisc()) {
            if (!dbUtils.isAddDiscItemWise()) {
                ledger.put("Discount", 0.0);
            }
        }


        // Tcs Settings
        if(ledgerisTCSApplicable) ledger.put("TCS", 0.0);
        if (isRoundOff) ledger.put("Round Off", 0.0);

        // Fills the sales and receipt numbers for the series named by reqSVchDetail. This has to
        // happen before the receipt below takes vchID2 and voucherNO2.
        setVoucherDetails();

        //Hold Datas
        if (HOLDID>0) {

           // The local cursor c hides the field c, which is left untouched. SELECT * is read by
           // position (8 price list, 9 narration, 14 entered name, 15 and 16 additional discount),
           // so these indexes depend on SalesHoldMaster's column order.
           Cursor c= db.rawQuery("SELECT * FROM SalesHoldMaster WHERE _id=?",new String[]{String.valueOf(HOLDID)});

            if (c!=null) {
                if(c.getCount()>0) {
                    c.moveToPosition(0);
                    etCustomerName.setText(c.getString(14).trim());
                    tvPriceList.setText(c.getString(8).trim());
                    etNarration.setText(c.getString(9).trim());

                    if (dbUtils.isAdditionalDisc()) {
                        spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode,c.getString(15).trim()));
                        etAddDisc.setText(MRApplication.decimal.format(c.getDouble(16)));
                    }

                    // Held rows are copied back into the live cart. Which cart is used depends on
                    // hasXQtyEntry and MPLG. INSERT ... SELECT maps by position, so the select list must
                    // follow the target table's column order. The ifnull calls replace nulls in
                    // the held rows with the cart's defaults.
                    if (!dbUtils.hasXQtyEntry() && permissions.MPLG != 1) {
                        db.execSQL("Insert into ItemDetailsCart SELECT CompanyId,PartyID,ItemId,EQty,Unit,ERate,Rate,Qty,DiscType,EDisc,Disc,DiscAmt,TotalAMT," +
                                        "EFQty,FQty,PriceList,STKNegPermission,ServerMId,IPLRate,IPLUnit,ConvQty,FConvQty,QtyString," +
                                        "FQtyString,FUnit,AConvQty,AFConvQty,RateUnit,SBUnit,SFUnit,ifnull(TConvQty,0),ifnull(TFConvQty,0)," +
                                        "ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0),ifnull(XBarPriceType,'No') " +
                                        "FROM SalesHoldDetails  WHERE MID=?",
                                new String[]{String.valueOf(HOLDID)});
                    } else {
                        db.execSQL("Insert into ExtraQtyFieldsCart SELECT CompanyId,LID,ItemID,XField,XQty,XCount,PriceList,IPLRate," +
                                "IPLUnit,EQty,Qty,ConvQty,AConvQty,QtyString,BUnit,EFQty,FQty,FConvQty,AFConvQty,FQtyString,FUnit," +
                                "ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt," +
                                        "TotalAmt,SBUnit,SFUnit,ifnull(TConvQty,0),ifnull(TFConvQty,0),ifnull(TConvQty,0),ifnull(TFConvQty,0)," +
                                        "ifnull(TConvQty,0),ifnull(TFConvQty,0),ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0)," +
                                                "ifnull(XBarPriceType,'No') FROM SalesHoldExtraItemQtyDetails WHERE MID=?",
                                new String[]{String.valueOf(HOLDID)});
                    }

                }

                c.close();
            }
        }

        // A fresh cash receipt numbered from the receipt series, which the receipt dialog edits
        // later.
        receipt=new ReceiptDetails();
        receipt.invoiceNo=vchID2;
        receipt.voucherNo=voucherNO2;
        receipt.receieptMode="Cash";

        // Outstanding balance from dbUtils.getOutstandingSum before this bill; the closing
        // balances start at 0.
        openingBalance=dbUtils.getOutstandingSum(LID,LName);
        closingSalesBalance=0;
        closingBalance=0;
        voucherTotalAmt=0;voucherTotalTaxAmt=0;

        // The bank field defaults to the restored BankName, or to the configured default bank when
        // there is none.
        etBankName.setText(BankName.trim().length()>0?BankName.trim():dbUtils.getBankDefault());
    }

    /**
     * Clears this party's rows from both item carts, then prints or reports. For a sale on a
     * device that has a print status screen, that screen is launched through activityResultforBank
     * and the host hears back from its result. Otherwise, and for holds, onSalesSaved is called at
     * once with the id.
     */
    private void resetScreen(int id,String action) {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});

        if (!action.equals("HOLD")) {

            // The printer-enabled setting chooses between two device lists. getDeviceServerId then
            // selects the print screen, and an id without a case leaves iK null.
            boolean isXClass = dbUtils.getPrinterEnabled().equals("Yes") ? true : false;
            Intent iK = null;
            if (isXClass) {

                switch (dbUtils.getDeviceServerId()) {
                    case  "10" :
                        iK = new Intent(getActivity(), PrintSOSunmi80Activity.class); // Mobile Sunmi Thermal Printing Status Screen
                        break;
                }

                if (iK != null) {
                    // The print screen gets the sale id and COUNTER2 true, the same flag that is
                    // passed when choosing a customer.
                    iK.putExtra("TYPE", "SALES");
                    iK.putExtra("ID", id);
                    iK.putExtra("FROM", "ENTRY");
                    iK.putExtra("COUNTER2", true);
                    activityResultforBank.launch(iK);
                } else {
                    if (mListener != null) mListener.onSalesSaved(id);
                }

            } else {

                switch (dbUtils.getDeviceServerId()) {
                    case   "23" :
                        iK = new Intent(getActivity(), PrinterRP82Activity.class); // Mobile Rugtek Thermal Printing Status Screen
                        break;
                }

                if (iK != null) {
                    iK.putExtra("TYPE", "SALES");
                    iK.putExtra("ID", id);
                    iK.putExtra("FROM", "ENTRY");
                    iK.putExtra("COUNTER2", true);
                    activityResultforBank.launch(iK);
                } else {
                    if (mListener != null) mListener.onSalesSaved(id);
                }

            }
        } else {
            if (mListener != null) mListener.onSalesSaved(id);
        }
    }

    /**
     * Saves a new bill. It checks the payment, loads the cart into cr, inserts SalesMaster and its
     * detail, scheme, ledger, tax, payment and order-link rows, moves stock, raises the voucher
     * counter, and writes outstanding rows. When an amount was received it also writes a receipt
     * with its own outstanding rows, then resets the screen.
     */
    private void saveSaleEntry(){
        // Save stays disabled for the whole save. The early exits below turn it back on, and a
        // successful save leaves it for the reset screen.
        btnSave.setEnabled(false);
        String where="ic.PartyID=?";

        if (dbUtils.hasXQtyEntry() || permissions.MPLG==1){
            where="ic.LID=?";
        }

        String tableName = "ItemDetailsCart";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG==1) {
            tableName = "ExtraQtyFieldsCart";
        }
        // Blank, 0 and . count as 0; other text goes to Double.parseDouble.
        double cardAmt=etCardAmount.getText().toString().trim().length()>0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals(".")?Double.parseDouble(etCardAmount.getText().toString().trim()):0;
        double upiAmt=etUPIAmount.getText().toString().trim().length()>0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals(".")?Double.parseDouble(etUPIAmount.getText().toString().trim()):0;
        double cashAmt=etCashAmount.getText().toString().trim().length()>0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")?Double.parseDouble(etCashAmount.getText().toString().trim()):0;
        // With a non-negative total, at least one of cash, card or UPI must be above 0, whatever
        // the sales mode.
        if(voucherTotalAmt>=0 && cashAmt<=0 && upiAmt<=0 && cardAmt<=0){
            Utils.showToast("Payment details not completed",1);
            btnSave.setEnabled(true);
            return;
        }

        double subTotal=0;
        // Subtotal of the cart lines, used by hasItemsInCart to spread the item-wise additional
        // discount.
        cTotal= db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM "+tableName+" ic "
                        + " LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId" +
                        " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                        " WHERE  "+where+"  and ic.CompanyID=? ",
                new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        if(cTotal!=null){
            if(cTotal.getCount()>0){
                cTotal.moveToPosition(0);
                subTotal=cTotal.getDouble(0);
            }
            cTotal.close();
        }

        // Active sales-order links in SalesSOrderDetailsCart mark the bill as referencing orders;
        // the cursor is used again further down.
        Cursor cSO = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'",new String[]{});
        if(cSO!=null && cSO.getCount()>0){
            RefStatus="Yes";
        }

        if(hasItemsInCart(LID,subTotal)){
            ContentValues cv=new ContentValues();
            ContentValues cvDet=new ContentValues();
            ContentValues cvLed=new ContentValues();
            // Party details have to be loaded before the master and receipt values below use them.
            getCustomerDetails();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate=formatter.format(cal.getTime());
            // The picked voucher date survives only when date changes are allowed and CVD is 1.
            // Otherwise the time captured in cal is used.
            VoucherDate=VoucherDate.trim().length()>0?VoucherDate:currentDate;
            if(dbUtils.isChangeVchDate())
            {
                if(userSettings.CVD==1){
                }else{
                    VoucherDate=currentDate;
                }
            }else{
                VoucherDate=currentDate;
            }
            // vchID1 and voucherNO1 come from setVoucherDetails, so the number saved is the one
            // shown on screen.
            cv.put("VchId",vchID1);
            cv.put("VoucherNo",voucherNO1);
            cv.put("PartyID", LID);
            cv.put("Party",LName);
            cv.put("Address",LAddress);
            cv.put("Address2",LAddress2);
            cv.put("Address3",LAddress3);
            cv.put("Email",Email);
            cv.put("Mob",Mobile);
            cv.put("VoucherDate",VoucherDate);
            cv.put("VoucherAmount",voucherTotalAmt);
            cv.put("Status",0);
            cv.put("PriceList",priceList);
            cv.put("Narration",etNarration.getText().toString().trim());
            cv.put("UserID",dbUtils.getAppUser());
            cv.put("CompanyId",dbUtils.getCompanyId());
            // Item count is the number of cart rows that cr loaded.
            cv.put("ItemCount",cr.getCount());
            cv.put("GSTIN",GSTIN);
            cv.put("State",State);
            cv.put("SalesMode",selectedsalesMode.equals("Yes")?"Cash":"Credit");
            cv.put("EnteredName",etCustomerName.getText().toString().trim());
            cv.put("addDiscType",selectedAddDiscMode);
            cv.put("addDiscEntered",etAddDisc.getText().toString().trim().length()>0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")?etAddDisc.getText().toString().trim():"");
            cv.put("partyParent",parent);
            cv.put("VchType",selectedVchType);
            cv.put("InvNo",vchID1);
            cv.put("ReceiptNo","");
            cv.put("RecId",0);
            // The current location from the location controller is stored with the bill, and 0
            // when none is available. removeLocationUpdate is called after reading it.
            Location location=MRApplication.locationController.getCurrentLocation();
            MRApplication.locationController.removeLocationUpdate();
            if(location!=null){
                cv.put("Lattitude",location.getLatitude());
                cv.put("Longitude",location.getLongitude());
                cv.put("accuracy",location.getAccuracy());
            }else{
                cv.put("Lattitude",0);
                cv.put("Longitude",0);
                cv.put("accuracy",0);
            }
            cv.put("Prefix", prefix);
            cv.put("Suffix", suffix);
            cv.put("VoucherNumber", voucherNumer);
            cv.put("Godown",dbUtils.getGodown());
            cv.put("TripId",dbUtils.getTripId());
            cv.put("VisitId",dbUtils.getVisitId());
            cv.put("CreatedTime",currentDate);
            cv.put("UpdatedTime",currentDate);
            // Cash bills record RMode POS. The individual payments go to SalesPaymentModeDetails,
            // not to these columns.
            if(selectedsalesMode.equals("Yes")){
                cv.put("RMode","POS");
                cv.put("CardNo","");
                cv.put("BankName","");
                cv.put("PayReference","");
            }else{
                cv.put("RMode","");
                cv.put("CardNo","");
                cv.put("BankName","");
                cv.put("PayReference","");
            }
            cv.put("CCStatus",0);
            cv.put("FinId",dbUtils.getFinId());
            if(RefStatus.equals("Yes")){
                cv.put("RefStatus",RefStatus);
                cv.put("RefVchNumber","");
                cv.put("RefServerId",0);
                cv.put("RefAndroidId",0);
            }else{
                cv.put("RefStatus","No");
                cv.put("RefVchNumber","");
                cv.put("RefServerId",0);
                cv.put("RefAndroidId",0);
            }
            // Cash tendered is stored only when CSL is on, and blank, 0 or . store 0.
            if(userSettings.CSL==1){
                cv.put("CashTendered",etCashTendered.getText().toString().trim().length()>0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")?Double.parseDouble(etCashTendered.getText().toString().trim()):0);
            }else{
                cv.put("CashTendered",0);
            }
            // Companies with a GSTIN get a QR payload from Utils.getSAQrCodeString, built from the
            // date, the total and the tax amount.
            if(dbUtils.hasGstin()){
                cv.put("SAQREncryptedData",Utils.getSAQrCodeString(dbUtils,VoucherDate,voucherTotalAmt,voucherTotalTaxAmt));
            }else{
                cv.put("SAQREncryptedData","");
            }
            cv.put("LPONO","");
            cv.put("LPODATE","");
            cv.put("TimeStampValue",selectedTimeStamp);
            cv.put("PINCode",PinCode);
            cv.put("MailingName",MailingName);
            // The new _id links the child rows written below through their MID column.
            long mid=db.insert("SalesMaster",null, cv);
            // Any ledger unblocking request for this party is removed once a bill is saved.
            db.delete("LedgerUnblockingRequest","LID=?",new String[]{String.valueOf(LID)});
            // One SalesDetails row per cart row, read by the column positions listed in
            // hasItemsInCart.
            for(int i=0;i<cr.getCount();i++){
                cr.moveToPosition(i);
                cvDet.clear();
                cvDet.put("MID",mid);
                cvDet.put("VchId",vchID1);
                cvDet.put("ItemID",cr.getInt(1));
                cvDet.put("ItemName",cr.getString(2));
                cvDet.put("Qty",cr.getDouble(14));
                cvDet.put("Unit",cr.getString(12));
                cvDet.put("Rate",cr.getDouble(13));
                cvDet.put("Vat",cr.getDouble(5));
                cvDet.put("VatAmt",cr.getDouble(25));
                cvDet.put("total",cr.getDouble(19));
                cvDet.put("disc",cr.getDouble(18));
                cvDet.put("discval",cr.getDouble(22));
                cvDet.put("Ledger",cr.getDouble(24));
                cvDet.put("CompanyId",dbUtils.getCompanyId());
                cvDet.put("IGST",cr.getDouble(5));
                cvDet.put("CGST",cr.getDouble(7));
                cvDet.put("SGST",cr.getDouble(6));
                cvDet.put("CESS",cr.getDouble(8));
                cvDet.put("HSN",cr.getString(4).trim().contains("Not Found")?"":cr.getString(4).trim());
                cvDet.put("enteredRate",cr.getDouble(11));
                cvDet.put("KFC",cr.getDouble(9));
                cvDet.put("EnteredDisc",cr.getDouble(16));
                cvDet.put("adddiscVal",cr.getDouble(23));
                cvDet.put("eneteredQty",cr.getDouble(10));
                // Free quantities include the scheme's free quantity: entered free 2 plus scheme 1
                // saves enteredFQty 3. setItemDetails subtracts the scheme part again when the
                // bill is edited.
                cvDet.put("enteredFQty",cr.getDouble(20)+cr.getDouble(40));
                cvDet.put("fQty",cr.getDouble(21)+cr.getDouble(41));
                cvDet.put("CESSAmt",cr.getDouble(26));
                cvDet.put("DiscType",cr.getString(17));
                cvDet.put("PriceList",cr.getString(27));
                cvDet.put("RefServerMId",cr.getInt(28));
                cvDet.put("IPLRate",cr.getDouble(29));
                cvDet.put("IPLUnit",cr.getString(30));
                cvDet.put("ConvQty",cr.getDouble(31));
                cvDet.put("FConvQty",cr.getDouble(32)+cr.getDouble(42));
                cvDet.put("QtyString",cr.getString(33));
                cvDet.put("FQtyString",cr.getString(34));
                cvDet.put("FUnit",cr.getString(35));
                cvDet.put("AConvQty",cr.getDouble(36));
                cvDet.put("AFConvQty",cr.getDouble(37)+cr.getDouble(43));
                cvDet.put("RateUnit",cr.getString(38));
                cvDet.put("LItemName",cr.getString(39));
                cvDet.put("SEQty",cr.getDouble(40));
                cvDet.put("SQty",cr.getDouble(41));
                cvDet.put("SConvQty",cr.getDouble(42));
                cvDet.put("SAConvQty",cr.getDouble(43));
                cvDet.put("XID",cr.getInt(44));
                cvDet.put("XField",cr.getString(45));
                cvDet.put("XQty",cr.getDouble(46));
                cvDet.put("XCount",cr.getDouble(47));
                cvDet.put("SBUnit",cr.getString(48));
                cvDet.put("SFUnit",cr.getString(49));
                cvDet.put("TConvQty",cr.getDouble(50));
                cvDet.put("TFConvQty",cr.getDouble(51));
                cvDet.put("XBarcode",cr.getString(52));
                cvDet.put("XBarUnit",cr.getString(53));
                cvDet.put("XBarPrice",cr.getDouble(54));
                cvDet.put("XBarPriceType",cr.getString(55));
                cvDet.put("Excise",cr.getDouble(56));
                cvDet.put("ExciseAmt",cr.getDouble(57));
                cvDet.put("ItemCode",cr.getString(58).trim());
                // After the detail row, stock moves by ConvQty plus free FConvQty plus scheme
                // SConvQty in the first unit, and by the A-prefixed columns in the second: 2 sold
                // plus 1 free lowers CLQty by 3 and raises SQty by 3.
                db.insert("SalesDetails", null, cvDet);

                // Move the sold quantity from closing stock to sold stock
                db.execSQL("UPDATE ItemMasterStock SET SQty=SQty+"+(cr.getDouble(31)+cr.getDouble(32)+cr.getDouble(42))+",CLQty=CLQty-"+(cr.getDouble(31)+cr.getDouble(32)+cr.getDouble(42))+",ASQty=ASQty+"+(cr.getDouble(36)+cr.getDouble(37)+cr.getDouble(43))+",ACLQty=ACLQty-"+(cr.getDouble(36)+cr.getDouble(37)+cr.getDouble(43))+" WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cr.getString(1),dbUtils.getCompanyId(),dbUtils.getGodown()});
            }

            // Scheme rows from the cart are saved against the same MID and VchId.
            if(dbUtils.isFreeItemScheme()){
                Cursor cScheme= db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
                if(cScheme!=null){
                    for(int i=0;i<cScheme.getCount();i++){
                        cScheme.moveToPosition(i);
                        cvDet.clear();
                        cvDet.put("MID",mid);
                        cvDet.put("VchId",vchID1);
                        cvDet.put("CompanyId",cScheme.getInt(0));
                        cvDet.put("SchemeFor",cScheme.getInt(1));
                        cvDet.put("ItemId",cScheme.getInt(2));
                        cvDet.put("DiscType",cScheme.getString(3).trim());
                        cvDet.put("EDisc",cScheme.getDouble(4));
                        cvDet.put("DiscAmt",cScheme.getDouble(5));
                        cvDet.put("EQty",cScheme.getDouble(6));
                        cvDet.put("Qty",cScheme.getDouble(7));
                        cvDet.put("Unit",cScheme.getString(8).trim());
                        cvDet.put("ConvQty",cScheme.getDouble(9));
                        cvDet.put("AConvQty",cScheme.getDouble(10));
                        db.insert("SalesSchemeDetails", null, cvDet);
                    }
                    cScheme.close();
                }
            }

            // Each ledger key is saved with its current amount to SalesLedgerDetails in map order.
            Set<String> keys=ledger.keySet();
            for(String key:keys){
                cvLed.clear();
                cvLed.put("MID",mid);
                cvLed.put("CompanyId", dbUtils.getCompanyId());
                cvLed.put("VchId",vchID1);
                cvLed.put("Ledger", key);
                cvLed.put("Amount",ledger.get(key));
                db.insert("SalesLedgerDetails",null, cvLed);
            }

            // Tax totals of the saved lines, grouped by tax rate
            Cursor cTaxTotal = db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST,"
                            + "round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot,"
                            + "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot,"
                            + "round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot,IGST,"
                            + "0 as TCSTot1,0 as TCStot2"
                            + " from SalesDetails "
                            + " where MID="+mid+" and CompanyId="+dbUtils.getCompanyId()+" and total>0 "
                            + " group by CGST,SGST,IGST"
                    ,null);
            // cTaxTotal is read from the SalesDetails rows just inserted. Its base is total minus
            // adddiscVal, and lines with total 0 are left out. Positions: 1 CGST rate, 2 SGST
            // rate, 3 to 5 the CGST, SGST and IGST sums, 6 IGST rate. The breakup is written only
            // when at least one line has a positive total.
            if(cTaxTotal!=null){
                if(cTaxTotal.getCount()>0){

                    // The item-wise discount total goes first in SalesLedgerDetails2.
                    if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()){
                        cvLed.clear();
                        cvLed.put("MID",mid);
                        cvLed.put("CompanyId", dbUtils.getCompanyId());
                        cvLed.put("VchId",vchID1);
                        cvLed.put("Ledger", "Discount");
                        cvLed.put("Amount",ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2",null, cvLed);
                    }

                    // GST gives one IGST@rate line per rate group for parties in another state, or
                    // a CGST@rate and SGST@rate pair per group within the state. The rate is
                    // formatted with MRApplication.decimal, for example IGST@18.
                    if(permissions.gstTax==1){
                        if(!ledgerIntraSate){
                            for(int i=0;i<cTaxTotal.getCount();i++){
                                cTaxTotal.moveToPosition(i);
                                String led="IGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(6));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(5));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }else{
                            for(int i=0;i<cTaxTotal.getCount();i++){
                                cTaxTotal.moveToPosition(i);
                                String led="CGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(1));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(3));
                                db.insert("SalesLedgerDetails2",null, cvLed);

                                led="SGST@"+MRApplication.decimal.format(cTaxTotal.getDouble(2));
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", led);
                                cvLed.put("Amount",cTaxTotal.getDouble(4));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }
                    }else if(permissions.gstTax==0){
                        // VAT mode uses the IGST rate and sum columns as the VAT rate and amount.
                        for(int i=0;i<cTaxTotal.getCount();i++){
                            cTaxTotal.moveToPosition(i);
                            String led="VAT@"+MRApplication.decimal.format(cTaxTotal.getDouble(6));
                            cvLed.clear();
                            cvLed.put("MID",mid);
                            cvLed.put("CompanyId", dbUtils.getCompanyId());
                            cvLed.put("VchId",vchID1);
                            cvLed.put("Ledger", led);
                            cvLed.put("Amount",cTaxTotal.getDouble(5));
                            db.insert("SalesLedgerDetails2",null, cvLed);
                        }
                    }

                    // CESS, TCS and Round Off are copied across from the ledger map. The
                    // bill-level discount is copied too, while the item-wise one was written
                    // above.
                    for(String key:keys){
                        if(key.equals("CESS") || key.equals("TCS") || key.equals("Round Off")){
                            cvLed.clear();
                            cvLed.put("MID",mid);
                            cvLed.put("CompanyId", dbUtils.getCompanyId());
                            cvLed.put("VchId",vchID1);
                            cvLed.put("Ledger", key);
                            cvLed.put("Amount",ledger.get(key));
                            db.insert("SalesLedgerDetails2",null, cvLed);
                        }else if(key.equals("Discount")){
                            if(dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()){
                                cvLed.clear();
                                cvLed.put("MID",mid);
                                cvLed.put("CompanyId", dbUtils.getCompanyId());
                                cvLed.put("VchId",vchID1);
                                cvLed.put("Ledger", key);
                                cvLed.put("Amount",ledger.get(key));
                                db.insert("SalesLedgerDetails2",null, cvLed);
                            }
                        }
                    }
                }
                cTaxTotal.close();
            }

            // Payment rows are written for cash sales only, one per mode with an amount above 0.
            // Card rows carry the bank, card number and reference, and UPI rows carry the
            // reference.
            if((voucherTotalAmt>=0) && (selectedsalesMode.equals("Yes") && (cashAmt>0 || upiAmt>0 || cardAmt>0) )){
                ContentValues cvPay= new ContentValues();
                if(cashAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","Cash");
                    cvPay.put("Amount",cashAmt);
                    cvPay.put("BankName","");
                    cvPay.put("CardNo","");
                    cvPay.put("Reference","");
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
                if(cardAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","Card");
                    cvPay.put("Amount",cardAmt);
                    cvPay.put("BankName",etBankName.getText().toString().trim());
                    cvPay.put("CardNo",etCardNo.getText().toString().trim());
                    cvPay.put("Reference",etReference.getText().toString().trim());
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
                if(upiAmt>0){
                    cvPay.clear();
                    cvPay.put("MID",mid);
                    cvPay.put("VchId",vchID1);
                    cvPay.put("CompanyId",dbUtils.getCompanyId());
                    cvPay.put("PaymentMode","UPI");
                    cvPay.put("Amount",upiAmt);
                    cvPay.put("BankName","");
                    cvPay.put("CardNo","");
                    cvPay.put("Reference",etUReference.getText().toString().trim());
                    db.insert("SalesPaymentModeDetails",null, cvPay);
                }
            }

            // Order links are copied to SalesSOrderDetails under this bill, and the linked pending
            // orders are marked SOtoSStatus Yes.
            if(RefStatus.equals("Yes")  && cSO!=null){
                if(cSO.getCount()>0){
                    db.execSQL("Insert into SalesSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)"
                                    + "SELECT "+mid+" as MID,"+vchID1+" as VchId,ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active=?",
                            new String[]{"Yes"});

                    db.execSQL("UPDATE OrderToSalesPendingMaster SET SOtoSStatus='Yes' WHERE CompanyID=? AND ServerID in (SELECT ServerID FROM SalesSOrderDetailsCart WHERE Active='Yes')",new String[]{dbUtils.getCompanyId()});
                }
                cSO.close();
            } else if (cSO != null) {
                cSO.close();
            }

            cr.close();

            // Raises the counter of the series for the voucher type, SALES for B2B and SALESB2C
            // for B2C, so the next bill gets the next number.
            if(selectedVchType.equals("B2B")){
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                        new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALES", String.valueOf(dbUtils.getFinId())});
            }else{
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                        new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALESB2C", String.valueOf(dbUtils.getFinId())});
            }

            // Bill-wise outstanding row: AMOUNT is 0 for a cash sale and minus the total for
            // credit, so a 1180 bill gives -1180.
            ContentValues cvBillWise=new ContentValues();
            cvBillWise.put("CompanyId",dbUtils.getCompanyId());
            cvBillWise.put("PartyID",LID);
            cvBillWise.put("Party",LName);
            cvBillWise.put("VchDate",VoucherDate);
            cvBillWise.put("VchID",vchID1);
            cvBillWise.put("vchNo",voucherNO1);
            cvBillWise.put("VoucherType","SALES");
            if(selectedsalesMode.equals("Yes")){
                cvBillWise.put("AMOUNT",0);
            }else{
                cvBillWise.put("AMOUNT",voucherTotalAmt*(-1));
            }
            cvBillWise.put("AppID",mid);
            cvBillWise.put("Status",0);
            cvBillWise.put("UserId",dbUtils.getAppUser());
            db.insert("BillWiseOutstanding",null, cvBillWise);

            // With new sales kept as references, a credit bill with a positive total opens a
            // BillWiseDetails balance of minus the total and moves the party's FIN outstanding by
            // the same amount.
            if(dbUtils.isNewSaleInReference()){
                if(selectedsalesMode.equals("No") && voucherTotalAmt>0){
                    ContentValues cvRef=new ContentValues();
                    cvRef.put("CompanyId",dbUtils.getCompanyId());
                    cvRef.put("MID",mid);
                    cvRef.put("PartyId",LID);
                    cvRef.put("BDate",VoucherDate);
                    cvRef.put("BName",voucherNO1);
                    cvRef.put("BillBalance",voucherTotalAmt*(-1));
                    cvRef.put("RefIdIn",0);
                    cvRef.put("RefInVoucher","SALES");
                    cvRef.put("Status",0);
                    cvRef.put("VchDate",VoucherDate);
                    db.insert("BillWiseDetails",null, cvRef);

                    String out="FIN";

                    db.execSQL("UPDATE OutstandingMaster SET "+out+"=ROUND("+out+"+("+(voucherTotalAmt*(-1))+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?",
                            new String[]{String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId()});
                }
            }

            // Drop the held bill this sale was recalled from
            if(HOLDID>0){
                db.delete("SalesHoldMaster","_id=?",new String[]{String.valueOf(HOLDID)});
                db.delete("SalesHoldDetails","MID=?",new String[]{String.valueOf(HOLDID)});
                db.delete("SalesHoldExtraItemQtyDetails","MID=?",new String[]{String.valueOf(HOLDID)});
            }



            Utils.showToast("Sales Saved",1);

            // Receipt writing sits in its own try block. A failure there shows the exception text,
            // the sale already written stays, and the screen still resets.
            try{

                // A receipt is written when receiveAmt, read from the receipt field, is above 0.
                if(receiveAmt>0){
                    ContentValues cvRec=new ContentValues();
                    cvRec.put("VchId",receipt.invoiceNo);
                    cvRec.put("VoucherNo",receipt.voucherNo);
                    cvRec.put("VoucherDate",VoucherDate);
                    cvRec.put("PartyID",LID);
                    cvRec.put("Party",LName);
                    cvRec.put("Address",LAddress);
                    cvRec.put("Address2",LAddress2);
                    cvRec.put("Address3",LAddress3);
                    cvRec.put("RMode",receipt.receieptMode);
                    cvRec.put("Account",receipt.account);
                    cvRec.put("chqdate",receipt.chequeDate);
                    cvRec.put("chqno",receipt.chequeNo);
                    cvRec.put("Bankname",receipt.bankName);
                    cvRec.put("Brname",receipt.branchName);
                    cvRec.put("VoucherAmount",receipt.amount);
                    cvRec.put("Status",0);
                    cvRec.put("Narration","");
                    cvRec.put("lattitude",0);
                    cvRec.put("longitude",0);
                    cvRec.put("accuracy",0);
                    cvRec.put("UserID",dbUtils.getAppUser());
                    cvRec.put("CompanyId",dbUtils.getCompanyId());
                    cvRec.put("GSTIN",GSTIN);
                    cvRec.put("State",State);
                    cvRec.put("partyParent",parent);
                    cvRec.put("salesID",mid);

                    cvRec.put("Prefix", prefix1);
                    cvRec.put("Suffix", suffix1);
                    cvRec.put("VoucherNumber", voucherNumer1);
                    cvRec.put("Godown",dbUtils.getGodown());
                    cvRec.put("TripId",dbUtils.getTripId());
                    cvRec.put("VisitId",dbUtils.getVisitId());
                    cvRec.put("HasBillWise","No");
                    cvRec.put("BillCount",0);
                    cvRec.put("AdvanceAmt",0);
                    // With advance amounts enabled, money received above the bill total is stored
                    // as an advance: 600 on a 500 bill gives 100.
                    if(dbUtils.isArAdvanceAmt()){
                        if(voucherTotalAmt<receipt.amount){
                            cvRec.put("AdvanceAmt",receipt.amount-voucherTotalAmt);
                        }
                    }
                    cvRec.put("CCStatus",0);
                    cvRec.put("FinId",dbUtils.getFinId());
                    cvRec.put("EntryVchMId",mid);
                    cvRec.put("Discount",0);
                    cvRec.put("ReceivedAmt",receipt.amount);
                    cvRec.put("DiscountType",receipt.discType);
                    cvRec.put("EDiscount",0);
                    cvRec.put("CreatedTime",currentDate);
                    cvRec.put("UpdatedTime",currentDate);
                    cvRec.put("HasCostCenter","No");
                    cvRec.put("CostCenterMode","SINGLE");
                    cvRec.put("CostCenter","");
                    cvRec.put("PINCode",PinCode);
                    cvRec.put("MailingName",MailingName);
                    long id1=db.insert("ReceiptMaster", null, cvRec);

                    // Raises the receipt counter, then links the receipt to the sale by its number
                    // and its _id.
                    db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                            new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"RECEIPT",String.valueOf(dbUtils.getFinId())});

                    db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId="+id1+" WHERE _id=? AND CompanyID=?",
                            new Object[]{voucherNO2,String.valueOf(mid),dbUtils.getCompanyId()});

                    // With BWR on, the receipt is marked bill-wise, with one ReceiptDetails row
                    // against this bill. BalanceAmt is 0 when the bill is fully paid, otherwise
                    // received minus total: 300 on 500 gives -200.
                    if(permissions.BWR==1){
                        cvRec.clear();
                        cvRec.put("HasBillWise","Yes");
                        cvRec.put("BillCount",1);
                        db.update("ReceiptMaster",cvRec,"_id=? and CompanyId=?",new String[]{String.valueOf(id1),dbUtils.getCompanyId()});

                        ContentValues cvRD = new ContentValues();
                        cvRD.clear();
                        cvRD.put("MID", id1);
                        cvRD.put("MODID", 0);
                        cvRD.put("BillName", voucherNO1);
                        cvRD.put("BillAmount", voucherTotalAmt);
                        cvRD.put("BalanceAmt", receipt.amount>=voucherTotalAmt?0:receipt.amount-voucherTotalAmt);
                        cvRD.put("Amount", receipt.amount);
                        cvRD.put("CompanyId", dbUtils.getCompanyId());
                        db.insert("ReceiptDetails", null, cvRD);
                    }

                    // The receipt's outstanding row carries the received amount as a positive
                    // AMOUNT, against the sale's negative one.
                    cvBillWise.clear();
                    cvBillWise.put("CompanyId",dbUtils.getCompanyId());
                    cvBillWise.put("PartyID",LID);
                    cvBillWise.put("Party",LName);
                    cvBillWise.put("VchDate",VoucherDate);
                    cvBillWise.put("VchID",vchID2);
                    cvBillWise.put("vchNo",voucherNO2);
                    cvBillWise.put("VoucherType","RECEIPT");
                    cvBillWise.put("AMOUNT",receipt.amount);
                    cvBillWise.put("AppID",id1);
                    cvBillWise.put("Status",0);
                    cvBillWise.put("UserId",dbUtils.getAppUser());
                    db.insert("BillWiseOutstanding",null, cvBillWise);

                    // In reference mode, a receipt against a positive bill adds a RECEIPT balance
                    // and raises FIN by the received amount.
                    if(dbUtils.isNewSaleInReference()){
                        if(voucherTotalAmt>0){
                            ContentValues cvRef=new ContentValues();
                            cvRef.put("CompanyId",dbUtils.getCompanyId());
                            cvRef.put("MID",id1);
                            cvRef.put("PartyId",LID);
                            cvRef.put("BDate",VoucherDate);
                            cvRef.put("BName",voucherNO1);
                            cvRef.put("BillBalance",receipt.amount);
                            cvRef.put("RefIdIn",id1);
                            cvRef.put("RefInVoucher","RECEIPT");
                            cvRef.put("Status",0);
                            cvRef.put("VchDate",VoucherDate);
                            db.insert("BillWiseDetails",null, cvRef);

                            String out="FIN";

                            db.execSQL("UPDATE OutstandingMaster SET "+out+"=ROUND("+out+"+("+(receipt.amount)+")+0.00000000000009,"+currencyNOD+") WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.getOutstandingId(LID)),dbUtils.getCompanyId()});
                        }
                    }

                    // With RSMS on and a party mobile number, a row is added to SMSRegisterMaster
                    // with PStatus 0 and the outstanding balance after this save.
                    if(permissions.RSMS==1 && dbUtils.getPartyMobile(LID).length()>0){
                        ContentValues cv1=new ContentValues();
                        cv1.put("CustomerID",dbUtils.getRegistrationId());
                        cv1.put("UserId",dbUtils.getAppUser());
                        cv1.put("UserName",dbUtils.getUserName());
                        cv1.put("TYPE","RECEIPT");
                        cv1.put("VchNo",receipt.voucherNo);
                        cv1.put("Amount",receipt.amount);
                        cv1.put("DATE",VoucherDate);
                        cv1.put("Outstanding",dbUtils.getOutstandingSum(LID,LName));
                        cv1.put("LID", LID);
                        cv1.put("LName",LName);
                        cv1.put("Narration","");
                        cv1.put("CompanyId",dbUtils.getCompanyId());
                        cv1.put("CompanyName",dbUtils.getCompanyName());
                        cv1.put("PStatus",0);
                        cv1.put("TransactionMode",receipt.receieptMode);
                        cv1.put("ToNumber",Mobile);
                        db.insert("SMSRegisterMaster",null,cv1);
                    }

                }

            }catch(Exception e){
                Utils.showToast(e.toString(),1);
            }


            // ENTRY makes resetScreen clear the cart, then print or report the saved id.
            resetScreen((int) mid,"ENTRY");

        }else{
            // With nothing to save, the order-link cursor is closed and the button turned back on.
            if(cSO!=null)
                cSO.close();
            Utils.showToast("Please Select Items",1);
            btnSave.setEnabled(true);
        }
    }


    /*
     * Saves an edited sale: rebuilds the sale master, details, scheme, ledger and
     * payment rows, and the receipt and outstanding records.
     */
    private void saveUpdateSaleEntry() {
        // Save stays disabled while the edit is written. The sale keeps its _id UPID, and its
        // child rows are deleted and rebuilt under it.
        btnSave.setEnabled(false);
        String tblCart = "ItemDetailsCart";
        String partyWhereClause = "ic.PartyID=?";
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tblCart = "ExtraQtyFieldsCart";
            partyWhereClause = "ic.LID=?";
        }
        double CardAmt = 0, UPIAmt = 0, CashAmt = 0;

        if (etCardAmount.getText().toString().trim().length() > 0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals(".")) {
            CardAmt = Double.parseDouble(etCardAmount.getText().toString().trim());
        }
        if (etUPIAmount.getText().toString().trim().length() > 0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals(".")) {
            UPIAmt = Double.parseDouble(etUPIAmount.getText().toString().trim());
        }
        if (etCashAmount.getText().toString().trim().length() > 0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals(".")) {
            CashAmt = Double.parseDouble(etCashAmount.getText().toString().trim());
        }

        // The same payment check as for a new bill: a non-negative total needs some cash, card or
        // UPI amount.
        if (voucherTotalAmt >= 0 && (CashAmt <= 0 && UPIAmt <= 0 && CardAmt <= 0)) {
            Utils.showToast("Payment details not completed", 1);
            btnSave.setEnabled(true);
            return;
        } else if (voucherTotalAmt >= 0 && (CashAmt <= 0 && UPIAmt <= 0 && CardAmt <= 0)) {
            Utils.showToast("Payment details not completed", 1);
            btnSave.setEnabled(true);
            return;
        } else {
            cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + tblCart + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  " + partyWhereClause + "  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
            double subTotal = 0;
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
                // Without a picked date, or when date changes are not allowed, the stored date
                // vdate is kept instead of the current time.
                if (VoucherDate.trim().length() <= 0) {
                    VoucherDate = vdate;
                }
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
                values.put("ItemCount", cr.getCount());
                values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
                values.put("EnteredName", etCustomerName.getText().toString().trim());
                values.put("addDiscType", selectedAddDiscMode);
                values.put("addDiscEntered", etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? etAddDisc.getText().toString().trim() : "");
                values.put("partyParent", parent);
                values.put("VchType", selectedVchType);
                values.put("InvNo", vchID1);
                values.put("ReceiptNo", "");
                values.put("RecId", 0);
                // Only UpdatedTime changes among the timestamps. Columns not put here, such as
                // CreatedTime, location and numbering, keep their stored values.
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
                // ReceiptNo and RecId are written as empty and 0 here, and they are written again
                // below if a receipt is kept.
                db.update("SalesMaster", values, "_id=? AND companyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
                // reverse the stock effect of the previously saved lines
                Cursor cOldDetails = db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty,SConvQty,SAConvQty FROM SalesDetails WHERE MID=?", new String[]{String.valueOf(UPID)});
                // Stored FConvQty and AFConvQty already include the scheme quantities, so
                // subtracting ConvQty plus FConvQty undoes what the earlier save added: 2 sold
                // plus 1 free returns 3 to CLQty.
                if (cOldDetails != null) {
                    for (int i = 0; i < cOldDetails.getCount(); i++) {
                        cOldDetails.moveToPosition(i);
                        String itemId = cOldDetails.getString(0);
                        db.execSQL("UPDATE ItemMasterStock SET SQty=SQty-" + (cOldDetails.getDouble(1) + cOldDetails.getDouble(2)) + ",CLQty=CLQty+" + (cOldDetails.getDouble(1) + cOldDetails.getDouble(2)) + ",ASQty=ASQty-" + (cOldDetails.getDouble(3) + cOldDetails.getDouble(4)) + ",ACLQty=ACLQty+" + (cOldDetails.getDouble(3) + cOldDetails.getDouble(4)) + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{itemId, dbUtils.getCompanyId(), dbUtils.getGodown()});
                    }
                    cOldDetails.close();
                }
                // The old lines are deleted and the cart rows inserted again, moving stock by the
                // new quantities as a new save does.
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
                    valuesDetails.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : (cr.getString(4).trim()));
                    valuesDetails.put("enteredRate", cr.getDouble(11));
                    valuesDetails.put("KFC", cr.getDouble(9));
                    valuesDetails.put("EnteredDisc", cr.getDouble(16));
                    valuesDetails.put("adddiscVal", cr.getDouble(23));
                    valuesDetails.put("eneteredQty", cr.getDouble(10));
                    valuesDetails.put("enteredFQty", (cr.getDouble(20) + cr.getDouble(40)));
                    valuesDetails.put("fQty", (cr.getDouble(21) + cr.getDouble(41)));
                    valuesDetails.put("CESSAmt", cr.getDouble(26));
                    valuesDetails.put("DiscType", cr.getString(17));
                    valuesDetails.put("PriceList", cr.getString(27));
                    valuesDetails.put("RefServerMId", cr.getInt(28));
                    valuesDetails.put("IPLRate", cr.getDouble(29));
                    valuesDetails.put("IPLUnit", cr.getString(30));
                    valuesDetails.put("ConvQty", cr.getDouble(31));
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
                    db.execSQL("UPDATE ItemMasterStock SET SQty=SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ",CLQty=CLQty-" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ",ASQty=ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ",ACLQty=ACLQty-" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[]{cr.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown()});
                }
                // Scheme rows are replaced. New ones are written only when the scheme feature is
                // on now.
                db.delete("SalesSchemeDetails", "MID=?", new String[]{String.valueOf(UPID)});
                if (dbUtils.isFreeItemScheme()) {
                    Cursor cScheme = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
                    if (cScheme != null) {
                        for (int i = 0; i < cScheme.getCount(); i++) {
                            cScheme.moveToPosition(i);
                            valuesDetails.clear();
                            valuesDetails.put("MID", UPID);
                            valuesDetails.put("VchId", vchID1);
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
                // The sale's ledger rows are replaced with the current map, in its order.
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

                // The tax breakup is rebuilt from the new SalesDetails rows, with the same
                // grouping as a new save.
                db.delete("SalesLedgerDetails2", "MID=?", new String[]{String.valueOf(UPID)});
                Cursor c2 = MRApplication.db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009," + currencyNOD + ")) tot,CGST,SGST,round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") cgstTot,round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") sgstTot,round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") igstTot,IGST from SalesDetails  where MID=" + UPID + " and CompanyId=" + dbUtils.getCompanyId() + " and total>0  group by CGST,SGST,IGST", null);
                if (c2 != null) {

                    if (c2.getCount() > 0) {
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

                // Payment rows are replaced, so a credit edit leaves none.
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


                // The existing SALES outstanding row is updated in place, found by AppID, instead
                // of inserted.
                ContentValues values2 = new ContentValues();
                values2.put("CompanyId", dbUtils.getCompanyId());
                values2.put("PartyID", LID);
                values2.put("Party", LName);
                values2.put("VchDate", VoucherDate);
                values2.put("VchID", vchID1);
                values2.put("vchNo", voucherNO1);
                values2.put("VoucherType", "SALES");

                if (selectedsalesMode.equals("Yes"))
                    values2.put("AMOUNT", 0);
                else values2.put("AMOUNT", (voucherTotalAmt * -1));
                values2.put("AppID", UPID);
                values2.put("Status", 0);
                values2.put("UserId", dbUtils.getAppUser());
                db.update("BillWiseOutstanding", values2, "APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId(), "SALES"});

                // Reference mode: the old bill balance is taken back out of FIN before the new one
                // is added. With an old balance of -500 and a new total of 600, FIN first rises by
                // 500, then falls by 600.
                if (dbUtils.isNewSaleInReference() && selectedsalesMode.equals("No") && voucherTotalAmt > 0) {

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


                try {

                    // A positive receipt updates the linked receipt when salesrecId is set, and
                    // otherwise inserts a new one with the next receipt number.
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
                        if (dbUtils.isArAdvanceAmt() && voucherTotalAmt < receipt.amount) {
                            double advanceAmt = receipt.amount - voucherTotalAmt;
                            values3.put("AdvanceAmt", advanceAmt);
                        }
                        values3.put("PINCode", PinCode);
                        values3.put("MailingName", MailingName);

                        // Update
                        if (salesrecId > 0) {
                            // The receipt keeps its number and creation data. Its ReceiptDetails
                            // are cleared, and they are rebuilt below when BWR is on.
                            values3.put("UpdatedTime", formattedDate);
                            db.update("ReceiptMaster", values3, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                            db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + salesrecId + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(UPID), dbUtils.getCompanyId()});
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

                            // Reference mode: the receipt's previous balance is reversed out of
                            // FIN, its BillWiseDetails row is replaced, and the new received
                            // amount is added back.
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
                            // A new receipt for an edited sale takes its number from
                            // getNewVoucherDetails and raises the RECEIPT counter, as a new sale
                            // does.
                            values3.put("VoucherDate", VoucherDate);
                            values3.put("Prefix", prefix1);
                            values3.put("Suffix", suffix1);
                            values3.put("VoucherNumber", voucherNumer1);
                            values3.put("Godown", dbUtils.getGodown());
                            values3.put("TripId", dbUtils.getTripId());
                            values3.put("VisitId", dbUtils.getVisitId());
                            values3.put("HasBillWise", "No");
                            values3.put("BillCount", 0);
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
                            db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});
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
                // The success toast shows even when the receipt part failed, because that
                // exception is caught above.
                Utils.showToast("Sales Updated", 1);
                resetScreen(UPID, "ENTRY");

            } else {
                Utils.showToast("Please Select Items", 1);
                btnSave.setEnabled(true);
            }

        }

    }


    /**
     * Clears the barcode field and gives it focus for the next scan. setFocusedByDefault exists
     * from API 26, and older versions call requestFocus.
     */
    private void setFocusOnBarCode() {
        etBarcode.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etBarcode.setFocusedByDefault(true);
        } else{
            etBarcode.requestFocus();
        }
    }
    /**
     * Rebuilds the cart from saved sale UPID for editing. Saved free and converted quantities
     * included the scheme parts, so they are subtracted here: enteredFQty 3 with SEQty 1 gives
     * back EFQty 2. Rows go to ExtraQtyFieldsCart or ItemDetailsCart, as the cart mode requires.
     */
    private void setItemDetails() {
        // Positions read below: 0 ItemID, 1 entered quantity, 2 entered rate, 3 unit, 10 and 11
        // free quantities net of scheme, 14 RefServerMId, 18 and 23 free conversions net of
        // scheme, 25 to 27 extra fields, and 32 to 35 barcode columns.
        Cursor CRItem = db.rawQuery("SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc,(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),DiscType,PriceList,ifnull(RefServerMId,0) as RefServerMId,IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0)),RateUnit,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit),ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,'') as TFConvQty,ifnull(XBarcode,''),ifnull(XBarUnit,''),ifnull(XBarPrice,0),ifnull(XBarPriceType,'No') "
                + " FROM SalesDetails WHERE MID=?", new String[] { String.valueOf(UPID) });
        if (CRItem != null) {
            ContentValues container = new ContentValues();
            for (int i = 0; i < CRItem.getCount(); i++) {
                CRItem.moveToPosition(i);
                container.clear();
                container.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                container.put("ItemId", CRItem.getInt(0));
                container.put("EQty", CRItem.getDouble(1));
                container.put("ERate", CRItem.getDouble(2));
                container.put("Rate", CRItem.getDouble(4));
                container.put("Qty", CRItem.getDouble(5));
                container.put("Disc", CRItem.getDouble(6));
                container.put("DiscAmt", CRItem.getDouble(7));
                container.put("TotalAMT", CRItem.getDouble(8));
                container.put("EDisc", CRItem.getDouble(9));
                container.put("DiscType", CRItem.getString(12));
                container.put("EFQty", CRItem.getDouble(10));
                container.put("FQty", CRItem.getDouble(11));
                container.put("PriceList", CRItem.getString(13));
                container.put("IPLRate", CRItem.getDouble(15));
                container.put("IPLUnit", CRItem.getString(16).trim());
                container.put("ConvQty", CRItem.getDouble(17));
                container.put("FConvQty", CRItem.getDouble(18));
                container.put("QtyString", CRItem.getString(19));
                container.put("FQtyString", CRItem.getString(20));
                container.put("FUnit", CRItem.getString(21));
                container.put("AConvQty", CRItem.getDouble(22));
                container.put("AFConvQty", CRItem.getDouble(23));
                container.put("RateUnit", CRItem.getString(24).trim());
                container.put("SBUnit", CRItem.getString(28).trim());
                container.put("SFUnit", CRItem.getString(29).trim());
                container.put("TConvQty", CRItem.getDouble(30));
                container.put("TFConvQty", CRItem.getDouble(31));
                container.put("XBarcode", CRItem.getString(32).trim());
                container.put("XBarUnit", CRItem.getString(33).trim());
                container.put("XBarPrice", CRItem.getDouble(34));
                container.put("XBarPriceType", CRItem.getString(35).trim());
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    container.put("LID", LID);
                    container.put("XField", CRItem.getString(25).trim());
                    container.put("XQty", CRItem.getDouble(26));
                    container.put("XCount", CRItem.getDouble(27));
                    container.put("BUnit", CRItem.getString(3));
                    db.insert("ExtraQtyFieldsCart", null, container);
                } else {
                    container.put("PartyID", LID);
                    container.put("Unit", CRItem.getString(3));
                    container.put("ServerMId", CRItem.getInt(14));
                    // Lines with the same party, item, ServerMID and barcode merge: a later saved
                    // line overwrites the cart line instead of adding another.
                    Cursor crHold = MRApplication.db.rawQuery("SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=? and ServerMID=? and XBarcode=?",
                            new String[] { String.valueOf(LID), String.valueOf(CRItem.getInt(0)),String.valueOf(CRItem.getInt(14)),String.valueOf(CRItem.getString(32).trim()) });
                    if (crHold != null) {
                        if (crHold.getCount() > 0) {
                            db.update("ItemDetailsCart", container, "PartyID=? and ItemID=? and ServerMID=? and XBarcode=?", new String[] { String.valueOf(LID),
                                    String.valueOf(CRItem.getInt(0)),String.valueOf(CRItem.getInt(14)),String.valueOf(CRItem.getString(32).trim()) });
                        } else {
                            db.insert("ItemDetailsCart", null, container);
                        }
                        crHold.close();
                    } else{
                        db.insert("ItemDetailsCart", null, container);
                    }
                }
            }
            CRItem.close();
        }
        // Saved scheme rows return to SchemeDetailsCart under the current party.
        if(dbUtils.isFreeItemScheme()){
            CRItem = db.rawQuery("SELECT SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty FROM SalesSchemeDetails WHERE MID=?", new String[] { String.valueOf(UPID) });
            if (CRItem != null) {
                ContentValues container = new ContentValues();
                for (int i = 0; i < CRItem.getCount(); i++) {
                    CRItem.moveToPosition(i);
                    container.clear();
                    container.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    container.put("PartyID", LID);
                    container.put("SchemeFor", CRItem.getInt(0));
                    container.put("ItemId", CRItem.getInt(1));
                    container.put("DiscType", CRItem.getString(2).trim());
                    container.put("EDisc", CRItem.getDouble(3));
                    container.put("DiscAmt", CRItem.getDouble(4));
                    container.put("EQty", CRItem.getDouble(5));
                    container.put("Qty", CRItem.getDouble(6));
                    container.put("Unit", CRItem.getString(7).trim());
                    container.put("ConvQty", CRItem.getDouble(8));
                    container.put("AConvQty", CRItem.getDouble(9));
                    db.insert("SchemeDetailsCart", null, container);
                }
                CRItem.close();
            }
        }
    }
    /**
     * Applies the settings shared by new and edited bills: time stamp, narration, receipt and UPI
     * visibility, and the hold button. It then hands over to newsalesEntryScreen or
     * updateSalesEntryScreen, depending on UPID.
     */
    private void setSalesDetailsEntry() {
        // Default AM or PM from the captured time through the a pattern, upper-cased. 14:00 gives
        // PM with an English default locale.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        if (dbUtils.isTimeStamp() && dbUtils.isSalesTimeStamp() && userSettings.TMS == 1) {
            TimestampView.setVisibility(View.VISIBLE);
            // With time stamps on, dbUtils.getLastTimeStamp supplies the value, given the default
            // as its fallback argument.
            selectedTimeStamp = dbUtils.getLastTimeStamp("SALES", selectedTimeStamp);
            adapterTimeStamp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, timeStamp);
            spinnerTimeStamp.setAdapter(adapterTimeStamp);
            spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else {
            TimestampView.setVisibility(View.GONE);
        }

        if (dbUtils.isNarration()) {
            NarrationView.setVisibility(View.VISIBLE);
            // The narration may be prefilled with the salesman names, joined by a comma when both
            // are set.
            if(dbUtils.getSmsNarrationFlag().equals("Yes")){
                String sm = dbUtils.getSalesman();
                if(dbUtils.getSalesman2().length() > 0){
                    if(sm.trim().length() > 0){
                        sm = sm + "," + dbUtils.getSalesman2().trim();
                    } else {
                        sm = dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(sm.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }

        if (permissions.AR == 1) {
            AutoReceiptView.setVisibility(View.VISIBLE);
        } else{
            AutoReceiptView.setVisibility(View.GONE);
        }
        // The UPI tab is made INVISIBLE rather than GONE, so it keeps its space in the tab row.
        if(dbUtils.isUpidCompany() == false){
            btnUPI.setVisibility(View.INVISIBLE);
        } else{
            btnUPI.setVisibility(View.VISIBLE);
        }
        cashTenderedField.setVisibility(View.VISIBLE);
        // Hold is offered only for a walk-in bill that is not an edit.
        if(LID > 0 || UPID > 0){
            btnHold.setVisibility(View.GONE);
        }

        // The carts are emptied first, because both setup paths fill them with the held or stored
        // lines.
        clearItemCartDetails();
        if(UPID == 0){
            newsalesEntryScreen();
        } else{
            updateSalesEntryScreen();
        }
    }
    /**
     * Reads the SALES, SALESB2C and RECEIPT rows for this company, godown and year, picks the
     * sales row named by reqSVchDetail, and builds both voucher numbers. Missing rows leave
     * counter 1 and width 4, with an empty prefix and suffix.
     */
    private void setVoucherDetails()
    {
        this.vchID1 = 1;
        this.vchID2 = 1;
        String com = "";
        String dep = "";
        Cursor CR = null;
        String vchTyp1 = "";
        int numWidth1 = 4;
        String vchTyp2 = "";
        int numWidth2 = 4;

        CR = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=? OR VoucherType=?) AND FinId=?",new String[]{dbUtils.getCompanyId(),dbUtils.getGodown(),"SALES","RECEIPT","SALESB2C",String.valueOf(dbUtils.getFinId())});
        if (CR != null) {
            if (CR.getCount() > 0) {
                for (int i = 0; i < CR.getCount(); i++) {
                    CR.moveToPosition(i);
                    // The sales row not chosen is skipped, so only one series feeds vchID1.
                    if(CR.getString(0).trim().equals(reqSVchDetail)){
                        vchTyp1 = CR.getString(1);
                        dep = CR.getString(2);
                        this.vchID1 = CR.getInt(3);
                        numWidth1 = CR.getInt(4);
                    } else if(CR.getString(0).trim().equals("RECEIPT")){
                        vchTyp2 = CR.getString(1);
                        com = CR.getString(2);
                        this.vchID2 = CR.getInt(3);
                        numWidth2 = CR.getInt(4);
                    }
                }
            }
            CR.close();
        }
        prefix = vchTyp1;
        suffix = dep;
        // A width above 0 zero-pads the number: prefix INV/, CNo 42 and Width 5 give INV/00042.
        String varFormat = numWidth1 > 0 ? "%0" + numWidth1 + "d" : "%d";
        voucherNumer = String.format(varFormat, this.vchID1);
        prefix1 = vchTyp2;
        suffix1 = com;
        String varFormat2 = numWidth2 > 0 ? "%0" + numWidth2 + "d" : "%d";
        voucherNumer1 = String.format(varFormat2, this.vchID2);
        voucherNO1 = vchTyp1 + String.format(varFormat, this.vchID1) + dep;
        voucherNO2 = vchTyp2 + String.format(varFormat2, this.vchID2) + com;
        tvVoucherNo.setText("I.NO: " + voucherNO1);
    }
    /**
     * Redraws the ledger rows from the map in its order, each amount with currencyNOD decimals.
     * The panel is cleared first so repeated calls do not stack rows.
     */
    private void updateLedgerView(){
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View schemeView = null;
        TextView tvSchemeDisplay = null, tvSchemePrice = null;
        for (String key : ledger.keySet()) {
            schemeView = minFlater.inflate(R.layout.view_line_detail_row, null, false);
            tvSchemeDisplay = (TextView) schemeView.findViewById(R.id.alertIteCaption);
            tvSchemePrice = (TextView) schemeView.findViewById(R.id.alertIteLable);
            tvSchemeDisplay.setText(key);
            tvSchemePrice.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
            llTaxField.addView(schemeView);
        }
    }
    /**
     * Splits the bill between modes: cash takes what card and UPI leave, so 1000 - 300 - 200 =
     * 500. When card and UPI together exceed the total, the visible panel's entries are cleared
     * and nothing is assigned.
     */
    private void updatePaymentMode() {
        double cardAmt = 0.0, upiAmt = 0.0;
        if(etCardAmount.getText().toString().trim().length() > 0 && etCardAmount.getText().toString().trim().equals("0") == false && etCardAmount.getText().toString().trim().equals(".") == false){
            cardAmt = Double.parseDouble(etCardAmount.getText().toString().trim());
        }
        if(etUPIAmount.getText().toString().trim().length() > 0 && etUPIAmount.getText().toString().trim().equals("0") == false && etUPIAmount.getText().toString().trim().equals(".") == false){
            upiAmt = Double.parseDouble(etUPIAmount.getText().toString().trim());
        }
        if(voucherTotalAmt < cardAmt + upiAmt){
            if(vwCard.getVisibility() == View.VISIBLE){
                // This setText fires the card watcher, which calls back into this method with the
                // card amount now empty.
                etCardAmount.setText("");
                etBankName.setText(BankName.trim().length() > 0 ? BankName.trim() : dbUtils.getBankDefault());
                etCardNo.setText("");
                etReference.setText("");
            } else if(vwUPI.getVisibility() == View.VISIBLE){
                etUPIAmount.setText("");
                etUReference.setText("");
            }
            Utils.showToast("Please Check Input Amount", Toast.LENGTH_LONG);
            return;
        } else{
            double cash = 0;
            // A total of 0 or less clears the payment amounts, references and tab labels.
            if(voucherTotalAmt > 0){
                cash = voucherTotalAmt - (cardAmt + upiAmt);
                etCashAmount.setText(cash > 0 ? String.format("%." + currencyNOD + "f", cash) : "");
                btnCash.setText(cash > 0 ? String.format("%." + currencyNOD + "f", cash) : "");
                btnCard.setText(cardAmt > 0 ? String.format("%." + currencyNOD + "f", cardAmt) : "");
                btnUPI.setText(upiAmt > 0 ? String.format("%." + currencyNOD + "f", upiAmt) : "");
            } else {
                etCardAmount.setText("");
                etCashAmount.setText("");
                etUPIAmount.setText("");

                btnCash.setText("");
                btnCard.setText("");
                btnUPI.setText("");
                etBankName.setText(BankName.trim().length() > 0 ? BankName.trim() : dbUtils.getBankDefault());
                etCardNo.setText("");
                etReference.setText("");
                etUReference.setText("");
            }
        }
        // Change due follows the new cash amount.
        UpdateCashTendered();
    }
    /**
     * A blank field or a lone dot reads as 0.
     */
    private void updateReceiveAmt() {
        receiveAmt = Double.parseDouble(!etRecAmt.getText().toString().trim().equals("") && !etRecAmt.getText().toString().trim().equals(".") ? etRecAmt.getText().toString().trim() : "0");
    }


    // Loads the stored sales voucher into the entry screen: controls, ledger map, receipt and payment modes.
    private void updateSalesEntryScreen(){
        // Defaults used when the sale row is not found: B2B, the SALES series, an amount-mode
        // discount, and credit.
        selectedVchType = "B2B"; selectedVchTypeTemp="B2B";reqSVchDetail="SALES";
        selectedAddDiscMode = "Amt"; selectedsalesMode="No";
        String voucherDate="";
                // Positions read below: 2 PartyID, 3 Party, 4 VoucherDate, 6 PriceList, 8
                // SalesMode, 10 and 11 additional discount, 13 VchType, 15 ReceiptNo, 16 RecId, 17
                // Narration, 18 RMode, 20 CashTendered, 25 TimeStampValue.
                Cursor cursor=db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList" +
                        ",Narration,SalesMode,EnteredName,addDiscType,addDiscEntered,partyParent,VchType,InvNo" +
                        ",ReceiptNo,RecId,Narration,ifnull(RMode,'') RMode,ifnull(CardNo,'') CardNo,ifnull(CashTendered,'') as CashTendered" +
                        ",ifnull(BankName,'') BankName,ifnull(PayReference,'') as PayReference,ifnull(LPONO,'') as LPONO" +
                        ",ifnull(LPODATE,'') as LPODATE,ifnull(TimeStampValue,'') as TimeStampValue" +
                        " FROM SalesMaster WHERE _id=? AND CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
                if(cursor!=null) {
                    if(cursor.getCount()>0) {
                        cursor.moveToPosition(0);
                        // The party comes from the stored sale and replaces the empty name given
                        // by the edit factory.
                        LID=cursor.getInt(2);
                        LName=cursor.getString(3);
                        voucherDate=vdate=cursor.getString(4);
                        selectedVchType=cursor.getString(13).trim();
                        selectedVchTypeTemp =selectedVchType;
                        reqSVchDetail="SALES";
                        selectedAddDiscMode=cursor.getString(10).trim();
                        // A stored Cash maps back to Yes in the sales-mode spinner, and anything
                        // else to No.
                        selectedsalesMode =cursor.getString(8).trim().equals("Cash")?"Yes":"No";
                        priceList=cursor.getString(6).trim();
                        etAddDisc.setText(cursor.getString(11).trim());
                        vchID1=cursor.getInt(0);
                        salesrecId=cursor.getInt(16);
                        voucherNO1=cursor.getString(1).trim();
                        voucherNO2=cursor.getString(15).trim();
                        etNarration.setText(cursor.getString(17).trim());
                        if (selectedsalesMode.equals("Yes")) {
                            if ((cursor.getString(18).trim().equals("UPI") || cursor.getString(18).trim().equals("Account"))) {
                                RModeOld = true;
                                PMode = cursor.getString(18).trim();
                                CardNo = cursor.getString(19).trim();
                                BankName = cursor.getString(21).trim();
                                if (cursor.getString(18).trim().equals("Account"))
                                    BReference = cursor.getString(22).trim();
                                else UReference = cursor.getString(22).trim();
                            }
                        }
                        etCustomerName.setText(cursor.getString(9).trim());
                        // A zero cash tendered leaves the field empty.
                        if (cursor.getDouble(20) > 0)
                            etCashTendered.setText(cursor.getString(20).trim());
                        else etCashTendered.setText("");
                        selectedTimeStamp = cursor.getString(25).trim();
                        spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                        }
                    cursor.close();
                    }
                // Party tax flags are recomputed with the stored sales mode.
                ledgerIntraSate=dbUtils.isPartyStateValid(LID,LName,selectedsalesMode);
                ledgerisRegular=dbUtils.hasPartyGstin(LID,LName);
                ledgerGSTN=dbUtils.getPartyGstin(LID,LName);
                ledgerisTCSApplicable=dbUtils.isPartyTcsApplicable(LID,LName);
                ledgerPAN=dbUtils.getPanNumber(LID,LName);

                taxType="NA";
                taxType=Utils.gettaxType().trim();
        ledger=new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.getDateOf(voucherDate));
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType,selectedVchTypeTemp));
            if (LID==0 && !LName.isEmpty() && LName.equals("Cash"))
                spinnerVchType.setEnabled(false);
        } else vchTypeView.setVisibility(View.GONE);
        // Visibility follows the same customer rules as a new bill, but the voucher type spinner
        // is locked afterwards.
        if (dbUtils.isCashSale()) {
            adapterSMode = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            salesModeView.setVisibility(View.VISIBLE);
            etCustomerName.setVisibility(View.VISIBLE);
            if(LID>0){
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                if(permissions.AR==1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }
            }else if(LID==0 && !LName.isEmpty() && !LName.equals("Cash")){
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);
            }else{
                etCustomerName.setEnabled(true);
                spinnerSalesMode.setEnabled(false);
                AutoReceiptView.setVisibility(View.GONE);
                POSCollectionView.setVisibility(View.VISIBLE);
                if (dbUtils.isSalesVchType()) {
                    selectedVchType="B2C";
                    spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
                    spinnerVchType.setEnabled(false);
                }
            }
            if(dbUtils.isSalesVchType()) {
                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
                spinnerVchType.setEnabled(false);
            }

        } else {
            salesModeView.setVisibility(View.GONE);
            etCustomerName.setVisibility(View.GONE);
            if(permissions.AR==1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            }
            else  AutoReceiptView.setVisibility(View.GONE);
            POSCollectionView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc()) {
            adapterDiscMode = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
        }else addDiscField.setVisibility(View.GONE);
        // Ledger keys are added in the same order as for a new bill, so the saved ledger rows line
        // up the same way.
        if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise())
            ledger.put("Discount", 0.0);
        if(permissions.EXCS==1)
            ledger.put("EXCISE",0.0);
        if(taxType.equals("GST")) {
            if (ledgerIntraSate) {
                ledger.put("SGST", 0.0);
                ledger.put("CGST", 0.0);
                if(!ledgerisRegular && dbUtils.isLegacyRounding())
                    ledger.put("KFCESS",0.0);
            }
            else{
                ledger.put("IGST", 0.0);
            }
        } else if(taxType.equals("VAT")) {
            ledger.put("VAT", 0.0);
        }
        if(permissions.CESS==1)
            ledger.put("CESS",0.0);
        if(dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise())
            ledger.put("Discount", 0.0);
        if(ledgerisTCSApplicable)
            ledger.put("TCS",0.0);
        if(isRoundOff)
            ledger.put("Round Off",0.0);
        // A blank cash receipt is set first; a stored receipt, if there is one, replaces its
        // details below.
        receipt =new ReceiptDetails();
        receipt.invoiceNo =vchID2;
        receipt.voucherNo =voucherNO2;
        receipt.receieptMode ="Cash";
        openingBalance=dbUtils.getOutstandingSum(LID,LName);
        closingSalesBalance=0;
        closingBalance=0;
       voucherTotalAmt=0; voucherTotalTaxAmt=0;
        // Spinner selections are set from the stored values, then the sales mode and voucher type
        // are locked for the edit.
        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale, selectedsalesMode));
        spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, selectedAddDiscMode));
        spinnerSalesMode.setEnabled(false);
        spinnerVchType.setEnabled(false);
        // The stored lines are copied into the carts here, and onCreateView's invoiceItemList then
        // shows them.
        setItemDetails();
        // A linked receipt reloads its mode, cheque, bank and amount into receipt and into the
        // receipt field. Otherwise a new receipt number is read.
        if(salesrecId>0){
            cursor=db.rawQuery("SELECT VchId,VoucherNo,RMode,Account,chqdate,chqno,Bankname" +
                            ",Brname,VoucherDate,VoucherAmount,Status,salesId FROM ReceiptMaster WHERE _id=?",
                    new String[]{String.valueOf(salesrecId)});
                if(cursor!=null){
                    if(cursor.getCount()>0){
                        cursor.moveToPosition(0);
                        vchID2=cursor.getInt(0);
                        receipt.invoiceNo =vchID2;
                        receipt.voucherNo =voucherNO2;
                        receipt.receieptMode =cursor.getString(2).trim();
                        receipt.account =cursor.getString(3).trim();
                        receipt.chequeDate =cursor.getString(4).trim();
                        receipt.chequeNo =cursor.getString(5).trim();
                        receipt.bankName =cursor.getString(6).trim();
                        receipt.branchName =cursor.getString(7).trim();
                        receipt.amount =cursor.getDouble(9);
                        receipt.recStatus =cursor.getInt(10);
                        etRecAmt.setText(MRApplication.decimal.format(receipt.amount));
                    }
                    cursor.close();
                }
        }
        else{
            getNewVoucherDetails();
            receipt =new ReceiptDetails();
            receipt.invoiceNo =vchID2;
            receipt.voucherNo =voucherNO2;
            receipt.receieptMode ="Cash";
        }
        // For a cash sale, the saved payment rows fill the cash, card and UPI fields again.
        if(selectedsalesMode.equals("Yes")) {
            cursor=db.rawQuery("SELECT PaymentMode,Amount,BankName,CardNo,Reference FROM " +
                    "SalesPaymentModeDetails WHERE MID=? and CompanyId=?",new String[]{String.valueOf(UPID),dbUtils.getCompanyId()});
                    if(cursor!=null) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            switch (cursor.getString(0).trim()){
                                case "Cash":
                                    etCashAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    break;
                                case "Card":
                                    etCardAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    etBankName.setText(cursor.getString(2).trim());
                                    etCardNo.setText(cursor.getString(3).trim());
                                    etReference.setText(cursor.getString(4).trim());
                                    break;
                                case "UPI":
                                    etUPIAmount.setText(MRApplication.decimal.format(cursor.getDouble(1)));
                                    etUReference.setText(cursor.getString(4).trim());
                                    break;
                            }
                        }
                        cursor.close();
                }
        }

        }

    /**
     * Recomputes the bill from the cart: subtotal, additional discount, tax per line, CESS, TCS
     * and round off. Each part goes into the ledger map and the running total into
     * voucherTotalAmt, then the ledger view and payment split are refreshed. Lines with TotalAMT 0
     * or less are left out of both queries.
     */
    private void updateTotal() {
        voucherTotalAmt = 0;
        voucherTotalTaxAmt = 0;
        double subTotal2 = 0;
        // Typed additional discount; blank or . counts as 0.
        EAddDisc = etAddDisc.getText().toString().trim().length() > 0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;

        String castname;
        String castname2;
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            castname = "ExtraQtyFieldsCart";
            castname2 = "ic.LID=?";
        } else {
            castname = "ItemDetailsCart";
            castname2 = "ic.PartyID=?";
        }

        // First pass: the subtotal of positive lines, which is also the base for a percentage
        // discount.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + castname2 + "  and ic.CompanyID=? and ic.TotalAMT>0", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {

                cTotal.moveToPosition(0);
                subTotal2 = cTotal.getDouble(0);
                voucherTotalAmt += cTotal.getDouble(0);
            }
            cTotal.close();
        }

        tvSubTotal.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
        // The item-wise discount comes off before tax. Per mode takes a percentage of subTotal2,
        // so 5% of 400 is 20, while Amt uses the typed figure. It is kept negative in the ledger.
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                if (selectedAddDiscMode.equals("Amt"))
                    AddDiscAmt = EAddDisc;
                else
                    AddDiscAmt = dbUtils.roundValue((subTotal2 * EAddDisc) / 100, currencyNOD);

                if (AddDiscAmt > 0) {
                    ledger.put("Discount", AddDiscAmt * -1.0);
                } else {
                    ledger.put("Discount", AddDiscAmt);
                }

                voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1.0);
            }
        } else {
            AddDiscAmt = 0;
            voucherTotalAmt += 0;
        }

        // Excise per line as SQL text, added to the base of the other taxes.
        String exci = "0";
        if (permissions.EXCS == 1)
            exci = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        else
            exci = "0";
        String tcsamt = "0";
        // TCS is a percentage of the lines plus their taxes and excise, less the additional
        // discount, with the rate from dbUtils.getTcsRate given the PAN's length. 1000 of goods
        // with 180 tax at 0.1% gives 1.18, rounded later to 1.
        if (ledgerisTCSApplicable) {
            double tcsRate = dbUtils.getTcsRate(ledgerPAN.trim().length());
            tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                    "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")" +
                    "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")" +
                    "+" + exci + ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
            // Parties in another state use IGST instead of SGST plus CGST in that base.
            if (!ledgerIntraSate)
                tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                        "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")" +
                        "+round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exci + ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";

        }

        // Result positions: 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS, 8 excise.
        String query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt" +
                ",SUM(round(((ifnull(ic.TotalAMT,0)+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsamt + " as TCSAmt" +
                ",SUM(" + exci + ") as ExciseAmt " +
                " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + castname2 + "  and ic.CompanyID=?  and ic.TotalAMT>0";
        if (dbUtils.isAdditionalDisc()) {
            if (dbUtils.isAddDiscItemWise()) {
                // Item-wise discount: spread the additional discount over each line in proportion to its amount
                exci = "0";
                // Each line's tax base drops by its discount share: 20 off a 400 bill takes 5 from
                // a 100 line, and 9% SGST on 95 gives 8.55.
                if (permissions.EXCS == 1)
                    exci = "round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + "))*Excise/100)+0.00000000000009," + currencyNOD + ")";

                tcsamt = "0";
                if (ledgerisTCSApplicable) {
                    double tcsRate = dbUtils.getTcsRate(ledgerPAN.trim().length());
                    tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                            "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")" +
                            "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")" +
                            ")-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
                    if (!ledgerIntraSate)
                        tcsamt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")" +
                                "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")" +
                                "+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + "))-" + AddDiscAmt + ")*" + tcsRate + "/100)+0.00000000000009," + currencyNOD + ")";
                }

                query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt" +
                        ",SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal2 + ")+" + exci + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsamt + " as TCSAmt" +
                        ",SUM(" + exci + ") as ExciseAmt " +
                        " FROM " + castname + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                        " WHERE  " + castname2 + "  and ic.CompanyID=? and ic.TotalAMT>0";
            }
        }

        // Argument order: godown, party, company.
        cTotal = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                // Excise, then the GST or VAT lines, are added to both the ledger and the total.
                // voucherTotalTaxAmt collects the GST and VAT amounts.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt += cTotal.getDouble(2);
                        voucherTotalTaxAmt += cTotal.getDouble(2);
                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt += cTotal.getDouble(3);
                        voucherTotalTaxAmt += cTotal.getDouble(3);

                        // KFC joins the total only for unregistered intra-state parties under
                        // legacy rounding.
                        if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cTotal.getDouble(6));
                            voucherTotalAmt += cTotal.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                        voucherTotalTaxAmt += cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT takes its amount from the IGST column, position 4.
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt += cTotal.getDouble(4);
                    voucherTotalTaxAmt += cTotal.getDouble(4);
                }

                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }

                // The bill-level discount is subtracted after tax and does not reduce the tax
                // base.
                if (dbUtils.isAdditionalDisc()) {
                    if (!dbUtils.isAddDiscItemWise()) {
                        if (selectedAddDiscMode.equals("Amt"))
                            AddDiscAmt = EAddDisc;
                        else
                            AddDiscAmt = dbUtils.roundValue((subTotal2 * EAddDisc) / 100, currencyNOD);

                        if (AddDiscAmt > 0) {
                            ledger.put("Discount", AddDiscAmt * -1.0);
                        } else {
                            ledger.put("Discount", AddDiscAmt);
                        }

                        voucherTotalAmt = voucherTotalAmt + (AddDiscAmt * -1.0);
                    }
                } else {
                    AddDiscAmt = 0;
                    voucherTotalAmt += 0;
                }

                // TCS is rounded to a whole amount before it joins the ledger and the total.
                if (ledgerisTCSApplicable) {
                    ledger.put("TCS", dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7), 0);
                }

                if (isRoundOff) {
                    // Round the total to the configured step (0.25 or 0.50 units), otherwise to the nearest whole amount
                    double RoundOffAmt = dbUtils.roundValue(voucherTotalAmt, 0);
                    // value is the fractional part in hundredths when currencyNOD is 2, so 123.37
                    // gives 37.
                    double value = dbUtils.roundValue(((voucherTotalAmt - (int) voucherTotalAmt) * (Math.pow(10, currencyNOD))), 0);
                    double value2 = 0;
                    switch (roundtovalue) {
                        // Half-unit step: 37 gives 0.37, which is above 0.24, so 0.13 is added and
                        // the bill becomes 123.50. 20 gives 0.20, within 0.24, so 0.20 comes off
                        // and it becomes 123.00. 0 and 50 need no change.
                        case "0.050":
                        case "0.500":
                        case "0.50":
                            if (value != 0 && value != 50) {
                                value2 = value % 50 * Math.pow(10, currencyNOD * -1);
                                if (value2 > 0 && value2 <= 24 * Math.pow(10, currencyNOD * -1))
                                    RoundOffAmt = -1 * value2;
                                else if (value2 != 0)
                                    RoundOffAmt = (50 * Math.pow(10, currencyNOD * -1)) - value2;
                                else
                                    RoundOffAmt = value2;
                            } else
                                RoundOffAmt = 0;
                            break;
                        // Quarter step works on the remainder over 25, rounding down when it is
                        // 0.12 or less and up otherwise. 37 leaves 12, so 0.12 comes off and the
                        // bill becomes 123.25.
                        case "0.025":
                        case "0.250":
                        case "0.25":
                            if (value != 0 && value != 50 && value != 25 && value != 75) {
                                value2 = value % 25 * Math.pow(10, currencyNOD * -1);
                                if (value2 > 0 && value2 <= 12 * Math.pow(10, currencyNOD * -1))
                                    RoundOffAmt = -1 * value2;
                                else if (value2 != 0)
                                    RoundOffAmt = (25 * Math.pow(10, currencyNOD * -1)) - value2;
                                else
                                    RoundOffAmt = value2;
                            } else
                                RoundOffAmt = 0;
                            break;
                        // Whole-unit rounding: RoundOffAmt becomes the rounded total minus the
                        // total, so 123.37 gets -0.37.
                        default:
                            RoundOffAmt = RoundOffAmt - voucherTotalAmt;
                            break;
                    }
                    ledger.put("Round Off", dbUtils.roundValue(RoundOffAmt, currencyNOD));
                    voucherTotalAmt = voucherTotalAmt + dbUtils.roundValue(RoundOffAmt, currencyNOD);
                }

                voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));
            }
            cTotal.close();
        }


        // Ledger rows and the payment split follow the new total.
        updateLedgerView();
        updatePaymentMode();
        UpdateCashTendered();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentListner, or attaching throws.
        if (context instanceof OnFragmentListner) {
            mListener = (OnFragmentListner) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Save checks minimum rates, then zero rates when ZRI is on, before choosing the new-bill
        // or the update path.
        if (view == btnSave) {
            btnSave.setEnabled(false);

            if (dbUtils.hasBelowMinimumRateItems()) {
                showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
                return;
            }
            if (userSettings.ZRI == 1 && dbUtils.hasZeroRateCartItems()) {
                Utils.showToast("Item Rate Should Greater Than Zero", 1);
                btnSave.setEnabled(true);
                return;
            }
            if (UPDATESTATUS == 0)
                saveSaleEntry();
            else
                saveUpdateSaleEntry();
        } else if (view == tvPriceList) {
            // The price list can only change while the cart is still empty
            if (userSettings.UPR == 1 && (c == null || c.getCount() <= 0)) {
                Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
                intent.putExtra("FILTER", "PRICELIST");
                activityResultforPriceList.launch(intent);
            } else
                Utils.showToast("PriceList could not change", 1);
        } else if (view == btnCash) {
            // The vw views underline the chosen tab. The other two turn INVISIBLE so the tab row
            // keeps its layout, while the unused detail panels are GONE, and cash tendered shows
            // only with the cash panel.
            vwCash.setVisibility(View.VISIBLE);
            vwCard.setVisibility(View.INVISIBLE);
            vwUPI.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.VISIBLE);
            CardDetails.setVisibility(View.GONE);
            UPIDetails.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.VISIBLE);
        } else if (view == btnCard) {
            vwCard.setVisibility(View.VISIBLE);
            vwCash.setVisibility(View.INVISIBLE);
            vwUPI.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.GONE);
            CardDetails.setVisibility(View.VISIBLE);
            UPIDetails.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        } else if (view == btnUPI) {
            vwUPI.setVisibility(View.VISIBLE);
            vwCard.setVisibility(View.INVISIBLE);
            vwCash.setVisibility(View.INVISIBLE);

            CashDetails.setVisibility(View.GONE);
            CardDetails.setVisibility(View.GONE);
            UPIDetails.setVisibility(View.VISIBLE);
            cashTenderedField.setVisibility(View.GONE);
        } else if (view == etBankName) {
            Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
            intent.putExtra("FILTER", "BANK");
            activityResultforBank.launch(intent);
        } else if (view == btnHold) {
            holdSalesEntry();
        } else if (view == btnSelectCustomer) {
            // Customer picking goes through activityResultforBank, where a COUNTER result fills
            // the customer name.
            Intent intent = new Intent(getActivity(), SelectPartyActivity2.class);
            intent.putExtra("FROM", "COUNTER");
            intent.putExtra("COUNTER2", true);
            activityResultforBank.launch(intent);
        } else if (view == etRecAmt) {
            // The receipt dialog gets the receipt number, the bill total and the current receipt,
            // plus flags for an existing amount and for a linked saved receipt.
            Intent intent = new Intent(getActivity(), ReceiptDialogActivity.class);
            intent.putExtra("VCHID", vchID2);
            intent.putExtra("VoucherNo", voucherNO2);
            intent.putExtra("salesAMT", voucherTotalAmt);
            intent.putExtra("ReceiptDATA", receipt);
            intent.putExtra("UPDATE", (receipt.amount > 0) ? 1 : 0);
            intent.putExtra("SINVOICEUPDATE", salesrecId > 0);
            activityResultforReceiept.launch(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from the newInstance factories, and keys a factory does not set read as
        // 0.
        if (getArguments() != null) {
            LID = getArguments().getInt("LID", 0);
            LName = getArguments().getString("LNAME");
            HOLDID = getArguments().getInt("HOLDID", 0);
            UPID = getArguments().getInt("UPID", 0);
            UPDATESTATUS = getArguments().getInt("UPDATESTATUS", 0);
        }
        // Shared application objects and settings are read once here. Currency decimals and
        // round-off settings go into static fields.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
        permissions = Utils.getApplicationFeatures();
        cal = Calendar.getInstance();
        // findCurrentLocation is called here, and the save reads getCurrentLocation later.
        MRApplication.locationController.findCurrentLocation();
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();
        VoucherDate = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.pos_design2, container, false);

        salesModeView = mView.findViewById(R.id.layout_salesModeView);
        vchTypeView = mView.findViewById(R.id.pos_vchTypeView);
        addDiscField = mView.findViewById(R.id.salesAddPer);

        spinnerSalesMode = (Spinner) mView.findViewById(R.id.sale_spSalesMode);
        spinnerVchType = (Spinner) mView.findViewById(R.id.pos_spVchType);
        spinnerDiscMode = (Spinner) mView.findViewById(R.id.sale_spDiscMode);
        tvVoucherNo = (TextView) mView.findViewById(R.id.pos_tvVoucherNo);
        tvDate = (TextView) mView.findViewById(R.id.sale_tvSalesDate);
        tvPriceList = (TextView) mView.findViewById(R.id.sale_tvPriceList);

        tvAmount = (TextView) mView.findViewById(R.id.pos_tvAmount);

        btnSave = mView.findViewById(R.id.salesEnt_btnSave);
        AutoReceiptView = mView.findViewById(R.id.layout_receipt);
        etRecAmt = (EditText) mView.findViewById(R.id.receipt_amt);
        addDiscField = mView.findViewById(R.id.salesAddPer);
        etAddDisc = (EditText) mView.findViewById(R.id.sale_etAddDiscPer);
        etCustomerName = (EditText) mView.findViewById(R.id.SalesEnt_etCustomerName);
        lvItems = (RecyclerView) mView.findViewById(R.id.salesEnt_ItemList);
        tvAmount = (TextView) mView.findViewById(R.id.pos_tvAmount);
        llTaxField = (LinearLayout) mView.findViewById(R.id.pos_llTaxField);
        tvSubTotal = (TextView) mView.findViewById(R.id.pos_tvSubTotal);
        NarrationView = mView.findViewById(R.id.layout_NarrationView);
        etNarration = (EditText) mView.findViewById(R.id.pos_etNarration);
        etBarcode = (EditText) mView.findViewById(R.id.pos_etBarcode);

        btnCash = (TextView) mView.findViewById(R.id.pos_btnCash);
        btnCard = (TextView) mView.findViewById(R.id.pos_btnCard);
        btnUPI = (TextView) mView.findViewById(R.id.pos_btnUPI);

        vwCash = mView.findViewById(R.id.pos_vwCash);
        vwCard = mView.findViewById(R.id.pos_vwCard);
        vwUPI = mView.findViewById(R.id.pos_vwUPI);
        CashDetails = mView.findViewById(R.id.CASHDetails);
        CardDetails = mView.findViewById(R.id.CARDDetails);
        UPIDetails = mView.findViewById(R.id.UPIDetails);
        etCashAmount = (EditText) mView.findViewById(R.id.pos_CashAmount);
        etCardAmount = (EditText) mView.findViewById(R.id.pos_CardAmount);
        etUPIAmount = (EditText) mView.findViewById(R.id.pos_UPIAmount);
        cashTenderedField = mView.findViewById(R.id.layout_cashTended);
        etCashTendered = (EditText) mView.findViewById(R.id.pos_etCashTendered);
        tvCashTenderedBalance = (TextView) mView.findViewById(R.id.pos_tvBalance);
        tvItemCount = (TextView) mView.findViewById(R.id.pos_tvItemCount);
        etHFQty = (TextView) mView.findViewById(R.id.sale_tvTotalFree);
        etBankName = (EditText) mView.findViewById(R.id.pos_BankName);
        etCardNo = (EditText) mView.findViewById(R.id.pos_CardNo);
        etReference = (EditText) mView.findViewById(R.id.pos_CardRef);
        etUReference = (EditText) mView.findViewById(R.id.pos_UPIRef);
        btnHold = mView.findViewById(R.id.pos_btnHold);
        btnSelectCustomer = mView.findViewById(R.id.pos_btnSelectCustomer);
        POSCollectionView = mView.findViewById(R.id.pos_CollectionView);
        TimestampView = mView.findViewById(R.id.pos_TimeStampView);

        spinnerTimeStamp = (Spinner) mView.findViewById(R.id.sale_spTimeStamp);

        // With HDSC on, the discount view is hidden.
        if (userSettings.HDSC == 1) {
            etDisc = mView.findViewById(R.id.salesEnt_etDiscount);
            etDisc.setVisibility(View.GONE);
        }

        if (permissions.freeQty == 1)
            etHFQty.setVisibility(View.VISIBLE);
        else
            etHFQty.setVisibility(View.GONE);

        // Customer selection is possible only when no party was passed in.
        btnSelectCustomer.setEnabled(LID<=0);

        lvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), LinearLayoutManager.VERTICAL));


        // Screen setup and the first list load run before the watchers below are attached, so
        // setText during setup does not trigger updateTotal or updatePaymentMode through them.
        setSalesDetailsEntry();
        invoiceItemList();

        // Tapping the total shows or hides the ledger breakdown.
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llTaxField.getVisibility() == View.VISIBLE)
                    llTaxField.setVisibility(View.GONE);
                else
                    llTaxField.setVisibility(View.VISIBLE);
            }
        });

        // Each change to the additional discount recomputes the bill.
        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }
        });

        // Card and UPI edits rebalance the cash amount only while the total is positive.
        etCardAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (voucherTotalAmt > 0)
                    updatePaymentMode();
            }
        });

        etUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (voucherTotalAmt > 0)
                    updatePaymentMode();
            }
        });

        etCashTendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                UpdateCashTendered();
            }
        });

        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerVchType.setOnItemSelectedListener(this);
        spinnerSalesMode.setOnItemSelectedListener(this);

        etRecAmt.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        tvPriceList.setOnClickListener(this);

        btnHold.setOnClickListener(this);
        btnHold.setOnLongClickListener(this);

        etBarcode.setOnEditorActionListener(this);
        lvItems.setOnFocusChangeListener(this);

        // Long-press on the date opens the picker only when voucher dates may change and CVD is 1.
        if (dbUtils.isChangeVchDate() && userSettings.CVD == 1)
            tvDate.setOnLongClickListener(this);

        btnCash.setOnClickListener(this);
        btnCard.setOnClickListener(this);
        btnUPI.setOnClickListener(this);
        etBankName.setOnClickListener(this);
        btnSelectCustomer.setOnClickListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);

        setFocusOnBarCode();

        return mView;
    }

    @Override
    public void onDetach() {
        // Open cursors are closed and the host reference dropped when the fragment detaches.
        super.onDetach();
        if (c != null)
            c.close();
        if (cr != null)
            cr.close();
        if (cTotal != null)
            cTotal.close();
        mListener = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Next, Done, or an Enter key press submits the code.
        if ((actionId == EditorInfo.IME_ACTION_NEXT) ||
                (actionId == EditorInfo.IME_ACTION_DONE) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                // Codes are searched only for the Cash customer or a chosen party, so a named
                // walk-in with LID 0 gets no lookup.
                if ((LID == 0 && LName.equals("Cash")) || LID > 0) {
                    String barCode = etBarcode.getText().toString().trim();
                    SearchAndAddBarCodeItem(barCode);
                }
            }
        }
        // Returning true consumes the action, so the editor does not run its default IME handling.
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // When the list gains focus, focus goes back to the barcode field.
        if (view.getId() == R.id.salesEnt_ItemList) {
            if (b)
                setFocusOnBarCode();
        } else
            view.requestFocus();
    }

    @Override
    public void onItemQtyEnetered(SItemListDataHolder item) {
        // Quantity edits refresh the list cursor without recreating the adapter, then the totals.
        invoiceItemListBackup();
        updateTotal();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.pos_spVchType:
                // With VchType on, the spinner text picks the series; otherwise B2B and SALES are
                // forced. setVoucherDetails then shows that series' next number.
                if (permissions.VchType == 1) {
                    selectedVchType = ((TextView) view).getText().toString().trim();
                    if (selectedVchType.equals("B2B"))
                        reqSVchDetail = "SALES";
                    else
                        reqSVchDetail = "SALESB2C";
                } else {
                    selectedVchType = "B2B";
                    reqSVchDetail = "SALES";
                }
                setVoucherDetails();
                break;

            case R.id.sale_spSalesMode:
                // The sales mode sets the voucher type: credit follows the GSTIN flag, and cash is
                // B2C. setSelection on the type spinner can in turn reach the pos_spVchType
                // branch.
                selectedsalesMode = ((TextView) view).getText().toString().trim();

                if (dbUtils.isSalesVchType()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2B"));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, "B2C"));
                    }
                }
                // Credit hides POS collection and cash tendered, and shows the auto receipt when
                // allowed. Cash shows POS collection.
                if (selectedsalesMode.equals("No")) {
                    if (permissions.AR == 1)
                        AutoReceiptView.setVisibility(View.VISIBLE);
                    else
                        AutoReceiptView.setVisibility(View.GONE);
                    POSCollectionView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                } else {
                    AutoReceiptView.setVisibility(View.GONE);
                    POSCollectionView.setVisibility(View.VISIBLE);
                }
                // The intra-state flag depends on the sales mode, so it is recomputed here.
                ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
                break;

            case R.id.sale_spDiscMode:
                // Switching between Amt and Per changes how the discount figure is read, so the
                // totals are recomputed.
                selectedAddDiscMode = ((TextView) view).getText().toString().trim();
                updateTotal();
                break;

            case R.id.sale_spTimeStamp:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == tvDate) {
            DatePickerFragment fragement = new DatePickerFragment();
            // dateFilter 0 tells the dialog to write VoucherDate and the date label.
            dateFilter = 0;
            fragement.show(getChildFragmentManager(), "Voucher Date");
        } else if (view == btnHold) {
            // Long-press on Hold opens the held bills list, and a pick returns through
            // activityResultforBank as HOLDLIST.
            Intent intent = new Intent(getActivity(), SelectFieldsActivity.class);
            intent.putExtra("FILTER", "HOLDLIST");
            activityResultforBank.launch(intent);
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Restores the last known choice so the spinner does not stay empty.
        switch (adapterView.getId()) {
            case R.id.pos_spVchType:
                spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
                break;
            case R.id.sale_spSalesMode:
                spinnerSalesMode.setSelection(Utils.getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.sale_spDiscMode:
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;

            case R.id.sale_spTimeStamp:
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
        }
    }

    @Override
    public void onRemoveItem(SItemListDataHolder data) {
        // Asks for confirmation before removing a line. No only puts focus back on the barcode
        // field, and only when CSL is on.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to Remove " + data.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (userSettings.CSL == 1) {
                    setFocusOnBarCode();
                }
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes from both carts by their own keys; a row that is absent from one cart is
                // not deleted there.
                db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and ServerMId=? and XBarcode=?",
                        new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId), data.XBarcode});
                db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?",
                        new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.XID)});
                // With schemes on, the scheme's placeholder line and the scheme rows for this item
                // go too. If hasSchemeInCart still reports a scheme for the item, a zero-quantity,
                // zero-rate line for it is inserted.
                if (dbUtils.isFreeItemScheme()) {
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                            new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, data.ItemId))});
                    db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",
                            new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
                    if (dbUtils.hasSchemeInCart(LID, data.ItemId, 0)) {
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("CompanyId", dbUtils.getCompanyId());
                        values.put("PartyID", LID);
                        values.put("ItemId", data.ItemId);
                        values.put("EQty", 0.0);
                        values.put("ERate", 0.0);
                        values.put("Unit", data.Unit);
                        values.put("Rate", 0.0);
                        values.put("Qty", 0.0);
                        values.put("Disc", 0.0);
                        values.put("DiscAmt", 0.0);
                        values.put("TotalAMT", 0.0);
                        values.put("EDisc", 0.0);
                        values.put("DiscType", dbUtils.getItemWiseDiscount());
                        values.put("EFQty", 0.0);
                        values.put("FQty", 0.0);
                        values.put("STKNegPermission", "No");
                        values.put("PriceList", "");
                        values.put("ServerMId", 0);
                        values.put("IPLRate", 0.0);
                        values.put("IPLUnit", data.ipUnit);
                        values.put("ConvQty", 0.0);
                        values.put("FConvQty", 0.0);
                        values.put("QtyString", "");
                        values.put("FQtyString", "");
                        values.put("FUnit", data.Unit);
                        values.put("AConvQty", 0);
                        values.put("AFConvQty", 0);
                        values.put("RateUnit", data.RateUnit);
                        values.put("SBUnit", data.Unit);
                        values.put("SFUnit", data.Unit);
                        values.put("TConvQty", 0);
                        values.put("TFConvQty", 0);
                        values.put("XBarcode", "");
                        values.put("XBarUnit", "");
                        values.put("XBarPrice", 0);
                        values.put("XBarPriceType", 0);
                        MRApplication.db.insert("ItemDetailsCart", null, values);
                    }
                }

                // The list and the totals reload after the delete.
                invoiceItemList();

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onUpdateTotal() {
        updateTotal();
    }

    /**
     * Factory for recalling a held bill: HOLDID makes newsalesEntryScreen copy that hold into the
     * cart.
     */
    public static CSDesign2Fragment newInstance(int lid, String lname, int holdId) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LID", lid);
        bundle.putString("LNAME", lname);
        bundle.putInt("HOLDID", holdId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for editing: party and hold are blank, UPID names the sale, and a non-zero
     * updateStatus sends Save to saveUpdateSaleEntry.
     */
    public static CSDesign2Fragment newInstance(int upId, int updateStatus) {
        CSDesign2Fragment fragment = new CSDesign2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LID", 0);
        bundle.putString("LNAME", "");
        bundle.putInt("HOLDID", 0);
        bundle.putInt("UPID", upId);
        bundle.putInt("UPDATESTATUS", updateStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The date dialog is a static nested DialogFragment, so Android can recreate it without an
     * outer instance. It reaches the screen through the static VoucherDate and getParentFragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts on today: from API 24 a Calendar supplies the date, and below that the older
            // Time class does.
            int year = 0, month = 0, day = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
            } else {
                Time now = new Time();
                now.setToNow();
                year = now.year;
                month = now.month;
                day = now.monthDay;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Dates after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String stringMonth, stringDay;
            // Only dateFilter 0 is handled, and it stores VoucherDate as yyyy-MM-dd 00:00:00.
            // DatePicker months start at 0, so month 0 is written 01, and days below 10 get a
            // leading zero.
            if (dateFilter == 0) {
                VoucherDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-"
                        + (day < 10 ? "0" + day : day) + " 00:00:00";
                stringMonth = (month + 1) < 10 ? "0" + (month + 1) : String.valueOf((month + 1));
                stringDay = (day < 10) ? "0" + day : String.valueOf(day);
                // The label shows dd-MM-yyyy, the same format newsalesEntryScreen uses.
                String mDate = stringDay + "-" + stringMonth + "-" + year;
                // The label is updated only when this fragment's child manager showed the dialog,
                // which makes it the parent.
                if (getParentFragment() instanceof CSDesign2Fragment)
                    ((CSDesign2Fragment) getParentFragment()).tvDate.setText(mDate);
            }
        }
    }
}
