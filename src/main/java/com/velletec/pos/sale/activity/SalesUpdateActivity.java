package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;
import java.util.LinkedHashMap;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.widget.Toast;
import app.db.schema.BarcodeFormat;
import com.velletec.pos.sale.MRApplication;
import java.util.ArrayList;
import android.os.Bundle;
import java.text.SimpleDateFormat;
import com.velletec.pos.sale.R;
import android.content.Context;
import androidx.fragment.app.DialogFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.format.Time;
import android.widget.DatePicker;

/**
 * Acts as its own listener for clicks, spinners, the checkbox and switch, the barcode editor
 * action, focus changes and long clicks, and as the callback target of both item-list adapters.
 * Because one object receives all of these events, onClick compares the view against the stored
 * view fields, and onCheckedChanged, onItemSelected and onNothingSelected switch on the view or
 * spinner id. A new widget therefore needs a branch in the matching handler as well as its
 * listener registration in onCreate.
 */
public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Voucher type as read from the saved voucher. Every spinner position for the voucher type is
     * restored from this copy, while selectedVchType itself may be switched to B2C by the
     * sales-mode logic without moving the spinner.
     */
    private String selectedVchTypeTemp;
    /**
     * ID is the _id of the SalesMaster row being edited, taken from the ID intent extra. LID is
     * the party id read from that row; it is 0 both for the Cash party and for a walk-in customer
     * kept only by name, and the cart queries filter on it through PartyID or LID.
     */
    private int ID=0, LID = 0;
    private LayoutInflater minFlater;

    /**
     * Party contact and tax details. LName comes from the saved row and drives the Cash and
     * walk-in checks; the other fields are refilled by getCustomerDetails just before saving and
     * copied into the receipt row when a receipt amount is entered.
     */
    private String CST, TIN, Mobile, Phone, GSTIN, LName, LAddress, LAddress2, LAddress3;
    private String StateCode, PinCode, Email, State, parent;
    private String ledgerGSTN, ledgerPAN, selectedVchType, selectedAddDiscMode;

    //Manage Dynamic Product list
    private SalesItemListRecycleAdapter adapter;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;

    /**
     * Running totals rebuilt from zero on each updateTotal call. voucherTotalAmt is the payable
     * amount after discount, taxes, CESS, excise, TCS and round off; voucherTotalTaxAmt adds up
     * only the SGST, CGST, IGST or VAT parts and is passed to the QR string on save.
     */
    private double voucherTotalAmt = 0, voucherTotalTaxAmt = 0;
    /**
     * Outstanding of the party when the screen loads, used only to build the coloured balance
     * label.
     */
    private double openingBalance = 0;
    private double closingSalesBalance = 0, closingBalance = 0;
    /**
     * Party flags loaded in setSalesDetailsEntry. ledgerIntraSate picks CGST plus SGST over IGST
     * and is recomputed when the sales mode spinner changes; ledgerisRegular means the party has a
     * GSTIN; ledgerisTCSApplicable adds a TCS row whose rate comes from the PAN length.
     */
    private boolean ledgerisRegular, ledgerIntraSate, ledgerisTCSApplicable;

    /**
     * c is the cursor behind the item list and is replaced on each invoiceItemList call; the back
     * handler and the price-list click read its count to know whether the cart has lines. cr is
     * opened by hasItemsInCart and read row by row in saveSaleEntry. cTotal holds the totals
     * query. All three are closed in onDestroy.
     */
    private Cursor c, cTotal,cr;
    /**
     * Static, so one value is shared by every instance of this activity. onCreate resets it to an
     * empty object, setConsigneeAddressDetails reloads it from the saved voucher when CA is 1, and
     * the consignee screen result replaces it. Save writes consignee rows only when its
     * ConsigneeName is not empty.
     */
    private static  LedgerConsigneeAddressData consigneeData = null;
    /**
     * isRoundOff comes from the round-off setting read in onCreate and adds the Round Off row.
     * hasLedgerDiscoundSlab is set in setSalesDetailsEntry when LDS is 1 and the party is a
     * ledger; with it, updateTotal overwrites the additional discount field with the slab value
     * for the current total.
     */
    private static boolean isRoundOff = true, hasLedgerDiscoundSlab = false;
    /**
     * currencyNOD is the number of money decimals, spliced into the money format patterns and the
     * SQL round calls; 2 turns the pattern into %.2f and the SQL into round(x,2). dateFilter tells
     * DatePickerFragment where a picked date goes: 0 for the voucher date, 1 for the LPO date.
     */
    private static int currencyNOD = 2, dateFilter=0;
    /**
     * roundtovalue is the round-off step as text and is matched against the case labels in
     * updateTotal, so only those exact strings get half or quarter rounding. VoucherDate holds a
     * picked voucher date as yyyy-MM-dd 00:00:00; it is emptied in onCreate, and an empty value
     * makes saveSaleEntry keep the saved date.
     */
    private static String roundtovalue = "1.0", VoucherDate="";
    /**
     * Static because DatePickerFragment is a static nested class with no reference to the activity
     * instance; it writes the picked date straight into these views.
     */
    private static TextView tvDate;
    private static EditText etLPONODate;
    /**
     * reqSVchDetail follows the voucher type spinner, SALES for B2B and SALESB2C otherwise. vdate
     * keeps the voucher date as stored in SalesMaster. selectedTimeStamp holds AM or PM and is
     * saved as TimeStampValue.
     */
    private String reqSVchDetail, vdate, selectedTimeStamp;
    /**
     * Labels of the cash-sale spinner. Yes marks a cash sale and is saved as SalesMode Cash, No is
     * saved as Credit, and loading maps Cash back to Yes. Spinner positions are found by string
     * match, so these labels must equal the values held in selectedsalesMode.
     */
    private final String[] cashSale = new String[]{"Yes", "No"};

    /**
     * Choices for the voucher type, additional discount mode and time stamp spinners. The selected
     * text is compared against these exact strings elsewhere, for example Amt versus Per in
     * updateTotal, so changing a label changes which branch runs.
     */
    private final String[] vchType = new String[]{"B2B", "B2C"};
    private final String[] discMode = new String[]{"Amt", "Per"};
    private final String[] timeStamp = new String[]{"AM", "PM"};
    /**
     * Yes or No from cashSale. Changing it also switches which receipt, collection and
     * cash-tendered views are visible.
     */
    private String selectedsalesMode;
    /**
     * vchID1 and voucherNO1 are the sale's own number and are written back unchanged on save.
     * vchID2 and voucherNO2 belong to the receipt already linked to the sale. The New pair is the
     * next receipt number from VoucherTypeMaster, used when a receipt is first attached during
     * this edit.
     */
    private int vchID1, vchID2, vchID2New;
    private String voucherNO1, voucherNO2, voucherNO2New;

    /**
     * Receipt collected against this sale. It is replaced by the ReceiptDialogActivity result, and
     * saveSaleEntry writes a ReceiptMaster row from it when the entered amount is above zero.
     */
    private ReceiptDetails receipt = null;
    /**
     * receiveAmt is parsed from the receipt amount field by updateReceiveAmt. AddDiscAmt is the
     * additional discount as money, worked out in updateTotal and spliced as a literal into the
     * tax SQL. EAddDisc is the raw number typed in the discount field, an amount or a percentage
     * depending on the discount mode.
     */
    private double receiveAmt = 0, AddDiscAmt=0, EAddDisc = 0;
    /**
     * priceList is read from the saved voucher and can be changed only while the cart list is
     * empty. taxType comes from Utils.gettaxType() and chooses GST rows, a single VAT row, or no
     * tax rows.
     */
    private String priceList, taxType;
    /**
     * Ordered ledger rows shown under the totals and saved into SalesLedgerDetails. Keys and their
     * order are set up in setSalesDetailsEntry; updateTotal fills in the values.
     */
    private LinkedHashMap<String, Double> ledger = null;

    /**
     * Per-user menu flags such as CSL, CVD, ZRI, HDSC, SVDU and TMS, read once in onCreate.
     */
    private UserMenuSettings userMenuSettings;
    /**
     * Feature flags read once in onCreate; gstTax, EXCS, CESS, LDS, AR, CA, MPLG, BWR and others
     * switch whole branches of the queries, the visible views and the save.
     */
    private ApplicationPermissions permissions;
    /**
     * Captured once in onCreate; its time gives the default AM or PM and the UpdatedTime and
     * CreatedTime values written on save.
     */
    private Calendar cal;
    private String MailingName = "";
    /**
     * RecId of the saved voucher. Above zero means a receipt already exists and is updated in
     * place on save; zero means a new receipt is inserted if a receipt amount is entered.
     */
    private int salesrecId = 0;

    /**
     * Mirrors the confirm checkbox. Save is refused while it is false, and adding items, editing a
     * line or opening the price list unchecks the box, so any change has to be confirmed again.
     */
    private boolean confirmStatus = false;

    /**
     * RMode records the collection switch state set by the user. RModeOld says the saved sale
     * already had a collection mode and gives the switch its initial state.
     */
    private boolean RMode = false, RModeOld=false;

    private final String voucherNumer1New = "";
    /**
     * Prefix and suffix of the receipt voucher type, stored on a newly created receipt row.
     */
    private String prefix1New = "", suffix1New = "";
    /**
     * Collection details returned by the payment screens. An empty PMode means no collection mode
     * was chosen; the bank or card reference and the UPI reference are kept separately.
     */
    private String PMode = "", BankName = "" ,CardNo = "", BReference = "", UReference = "";
    /**
     * cashAmount, cardAmount and upiAmount are the split from the POS collection screen and become
     * SalesPaymentModeDetails rows. salesVoucherAmountOld and recVoucherAmountOld are the sale and
     * receipt amounts as loaded, used to offset the credit-limit check for the amount already
     * booked by this voucher.
     */
    private double cashAmount = 0, cardAmount = 0, upiAmount = 0, salesVoucherAmountOld= 0, recVoucherAmountOld=0;


    private EditText etCustomerName;
    private EditText etNarration, etRecAmt, etLPONO, etAddDisc;
    private EditText etBarcode, etCashTendered;
    private Spinner spinnerSalesMode, spinnerVchType, spinnerDiscMode, spinnerTimeStamp;
    private ArrayAdapter<String> adapterSMode, adapterVchType, adapterDiscMode, adapterTimeStamp;
    private TextView tvVoucherNo, tvSubTotal , tvAmount;

    private TextView tvGSTIN, tvItemCount;
    private TextView tvPriceList,btnChangeAddress, btnSchemeOffer,tvOutStanding,tvCashTenderedBalance, lblcupi;
    private RecyclerView lvItems;
    private Switch swColectionMode;
    private View btnSave, btnScanItem, btnAddItemList;
    private View vchTypeView,salesModeView, ReceieptView, TimestampView, NarrationView, LPONOView, GSTNView, CollectionModeView, AutoReceiptView,row1;
    private View lblDiscField, lblTaxField, cashTenderedField, addDiscField;

    private LinearLayout llTaxField;
    private CheckBox chConfirmed;

    /**
     * Takes the edited consignee address back. Only an OK result with data replaces the static
     * consigneeData; on API 33 and above the typed getSerializableExtra overload is used, below it
     * the older cast form. A cancelled screen keeps the previous address.
     */
    ActivityResultLauncher<Intent> activityforConsigneeResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent=result.getData();
            if (intent != null) {
                if (Build.VERSION.SDK_INT >= 33) {
                    consigneeData = intent.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
                }else{
                    //noinspection deprecation
                    consigneeData = (LedgerConsigneeAddressData) intent.getSerializableExtra("DATA_CONSIGNEE");
                }
            }
        }
    });

    /**
     * Applies a picked price list only when the returned FILTER is PRICELIST, updating both the
     * field used by the item queries and its label.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if(intent.getStringExtra("FILTER").equals("PRICELIST")) {
                this.priceList = intent.getStringExtra("NAME");
                tvPriceList.setText(this.priceList);
            }
        }
    });

    /**
     * Both outcomes rewrite the receipt field from the current receipt object and then call
     * updateReceiveAmt, so receiveAmt matches the text. On cancel the object is not replaced, so
     * the field goes back to the last accepted amount. With currencyNOD 2 an amount of 150 shows
     * as 150.00; zero leaves the field empty.
     */
    ActivityResultLauncher<Intent> activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
            if(receipt.amount>0)
                etRecAmt.setText(String.format("%."+currencyNOD+"f", receipt.amount));
            else
                etRecAmt.setText("");
            updateReceiveAmt();

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            @SuppressWarnings("unused") Intent intent = result.getData();
            if(receipt.amount>0)
                etRecAmt.setText(String.format("%."+currencyNOD+"f", receipt.amount));
            else
                etRecAmt.setText("");
            updateReceiveAmt();
        }
    });

    // COLLECTION MODE
    ActivityResultLauncher<Intent> responseSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The payment-mode screen reports success with RESULTCODE 200 in its data. Success stores
        // the chosen mode, bank, card and both references; any other code clears them all and
        // turns the collection switch off, which runs onCheckedChanged with false.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent.getIntExtra("RESULTCODE", 0)==200) {
                Utils.showToast(intent.getStringExtra("RESULTMSG"), 1);
                PMode = intent.getStringExtra("PMODE");
                BankName = intent.getStringExtra("BANK");
                CardNo = intent.getStringExtra("CARDNO");
                BReference = intent.getStringExtra("BREFERENCE");
                UReference = intent.getStringExtra("UREFERENCE");
            } else {
                PMode = "";
                BankName = "";
                CardNo = "";
                BReference = "";
                UReference = "";
                swColectionMode.setChecked(false);
                Utils.showToast(intent.getStringExtra("RESULTMSG"), 1);
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Cancelling turns the switch off only when no mode had been chosen before, so backing
            // out of a change keeps an earlier selection.
            if(PMode.trim().length()<=0)
                swColectionMode.setChecked(false);
            Utils.showToast("Transaction Cancel", 1);
        }
    });

    //POS MODE
    ActivityResultLauncher<Intent> responseSPOSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The POS screen returns the split amounts and the card and UPI details. PMode stays POS
        // as set in onCheckedChanged before launch. On cancel the switch is turned off only when
        // no mode was recorded.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            BankName = intent.getStringExtra("BANK");
            CardNo = intent.getStringExtra("CARDNO");
            BReference = intent.getStringExtra("BREFERENCE");
            UReference = intent.getStringExtra("UREFERENCE");

            this.cashAmount = intent.getDoubleExtra("CashAmount", 0);
            this.cardAmount = intent.getDoubleExtra("CardAmount", 0);
            this.upiAmount = intent.getDoubleExtra("UPIAmount", 0);
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if(PMode.trim().length()<=0)
                swColectionMode.setChecked(false);
            Utils.showToast("Transaction Cancel", 1);
        }
    });

    /**
     * Registered enabled in onCreate, so it handles the back press. While the list cursor has rows
     * the user must confirm leaving; with an empty list the screen closes at once. Leaving this
     * way saves nothing, and onDestroy then clears the cart tables.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {

            if (c != null && c.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SalesUpdateActivity.this);
                builder.setMessage("Do you want to exit entry?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                SalesUpdateActivity.this.finish();
            }
        }
    };


	/**
	 * Adds one scanned or typed code to the cart. The code is first tried as a scale barcode, then
	 * the item is looked up by exact ItemCode together with its current cart row, a rate and
	 * discount are chosen, quantities are converted between the item's units, and the item's cart
	 * row is deleted and inserted again with the new totals. The old cart quantity is added into
	 * the new row, so repeated scans add up. invoiceItemList then refreshes the list and totals.
	 */
	private void SearchAndAddBarCodeItem(String newText) {
		String barcodeItemCode = newText;
		boolean isBarCode = false;
		double waidtQty = 1, pieceQty = 0;
		double waitPrice = 0;

		// Holds the scale barcode layout: total length, prefix, and the 1-based start and end
		// positions of the item code, quantity and price.
		BarcodeFormat barcodeFormat = dbUtils.getBarcodeRange();

		// A scale barcode carries the item code and, optionally, an embedded quantity and price
		try{
			// A scale barcode is recognised only when barcode settings are on, the trimmed length
			// equals the configured length and the text starts with the prefix; anything else is
			// used whole as the item code with a quantity of 1.
			if (dbUtils.isBarcodeSettings() && barcodeFormat.barcodeLength == newText.trim().length() && newText.startsWith(String.valueOf(barcodeFormat.prefix))) {
				// Positions are stored 1-based, hence the -1 on each start index.
				barcodeItemCode = Utils.getsplitByposition(newText, barcodeFormat.itemCodeStart - 1, barcodeFormat.itemCodeEnd);

				if (barcodeFormat.hasQty) {
					// The quantity digits carry no decimal point; they are scaled later by the
					// item's MUNOD. Digits 01250 parse to 1250 here.
					waidtQty = Double.parseDouble(Utils.getsplitByposition(newText, barcodeFormat.qtyStart - 1, barcodeFormat.qtyEnd));
				}
				if (barcodeFormat.hasPrice) {
					pieceQty = Double.parseDouble(Utils.getsplitByposition(newText, barcodeFormat.priceStart - 1, barcodeFormat.priceEnd));
					// The price digits are scaled by the money decimals: 4500 with currencyNOD 2
					// becomes 45.00, which later replaces any price-list or last-billed rate.
					waitPrice = dbUtils.roundValue(pieceQty / Math.pow(10, currencyNOD), currencyNOD);
				}
				isBarCode = true;
			}
		}
		catch (Exception ex){
			// A failure while reading any part of the barcode, such as digits that do not parse,
			// drops the whole scan without touching the cart, and the barcode field is not
			// cleared.
			Utils.showToast("Barcode Not Supported",Toast.LENGTH_LONG);
			return;
		}
		String strRate;
		// Joins the selected price-list row whose quantity slab covers zero; priceList is escaped
		// with sqlEscapeString because it is spliced into the text. Its Rate becomes the ipRate
		// column.
		String ilp = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=" + DatabaseUtils.sqlEscapeString(String.valueOf(priceList)) + " COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
		// With last-billed rates on and a ledger party, the rate join instead uses the latest
		// sales line of this party for each item.
		if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
			ilp = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " +
					"SalesDetails" + " sd LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)" +
					" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID + "";
		}
		// For tax-exclusive price lists the ipRate column adds IGST, plus CESS when CESS is on,
		// plus KFC under legacy rounding: a rate of 100 with IGST 18 shows 118. Inclusive lists
		// show the stored rate, or 0 when there is no price row.
		if (dbUtils.getInclusiveRate().equals("No")) {
			String strRateLed = "im.IGST";

			if(permissions.CESS==1) {
				strRateLed = "im.IGST" + "+im.CESS";
			}

			if (dbUtils.isLegacyRounding()) {
				strRate = "round((ip.Rate+(ip.Rate*(" + strRateLed + "+im.KFC)/100))+0.00000000000009," + currencyNOD + ")";
			} else {
				strRate = "round((ip.Rate+(ip.Rate*(" + strRateLed + ")/100))+0.00000000000009," + currencyNOD + ")";
			}
		} else {
			strRate = "ifnull(ip.Rate,0)";
		}

		// Counts how often each item appears in this party's three latest sales by _id, exposed as
		// RecCount.
		String recChkQuery = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM SalesMaster WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN SalesDetails sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

		// Columns are read by position below, so their order matters: 1 ItemID, 3 item unit, 5
		// IGST, 8 CESS, 9 KFC, 10 cart EQty, 11 cart ERate, 16 cart EDisc, 20 cart EFQty, 23
		// ipRate, 29 ServerMId, 30 UnitType, 31 and 32 first and second unit, 33 Conversion, 34
		// Denom, 35 MUNOD, 36 ALTUNOD, 37 price unit, 42 cart FUnit, 47 cart RateUnit, 50 SFUnit.
		// Cart quantities read 0 when the item is not yet in the cart.
		String strItems = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
				"" + strRate + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit," +
				"ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1," +
				" ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit" +
				" FROM ItemMaster im" +
				" LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=?" +
				" LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE" +
				"  " + ilp + "" + recChkQuery + "" +
				" WHERE " +
				" im.CompanyID=? and " +
				"(im.ItemName like ?" +
				" OR im.ItemCode like ? ) " +
				"  and im.ItemCode=?" +
				" Order by im.ItemName";

		// Binds party, godown, company, two LIKE patterns and the item code in that order. Both
		// patterns are %%, which match any non-null name or code, so the exact ItemCode comparison
		// selects the item.
		Cursor itemCursor = db.rawQuery(strItems, new String[]{String.valueOf(LID),
				dbUtils.getGodown(),
				dbUtils.getCompanyId(), "%" + ""+ "%","%" + "" + "%",
				barcodeItemCode});
		if (itemCursor != null) {
			if (itemCursor.getCount() > 0) {
				itemCursor.moveToPosition(0);
				// The item's cart row for this party is removed before a fresh row is inserted
				// below; its old quantities come from this cursor and are added into the new row.
				MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? ", new String[]{String.valueOf(LID), String.valueOf(itemCursor.getInt(1))});

				// With free-item schemes on, the zero-quantity offer row of this item's scheme
				// item and this item's SchemeDetailsCart rows are also removed, and the scheme
				// button is refreshed.
				if (dbUtils.isFreeItemScheme()) {
					BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
							new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, itemCursor.getInt(1)))});

					BaseActivity.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",
							new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(itemCursor.getInt(1))});
					schemeManagement();
				}
				ArrayList<String> units = new ArrayList<String>();
				units.clear();
				// Item id from column 1; the cart row and the price queries below are keyed on it.
				int lid = itemCursor.getInt(1);
				int firstDecimal = itemCursor.getInt(35);
				int secondDecimal = itemCursor.getInt(36);
				double chkRate = itemCursor.getDouble(11);
				double chkDisc = itemCursor.getDouble(16);
				double enterdQty = itemCursor.getDouble(10);
				double efqty = itemCursor.getDouble(20);
				double trate = itemCursor.getDouble(5);
				itemCursor.getDouble(6);
				itemCursor.getDouble(7);
				double tcess = itemCursor.getDouble(8);
				double skfc = itemCursor.getDouble(9);
				double ipl = itemCursor.getDouble(23);
				double conv = itemCursor.getDouble(33);
				double denm = itemCursor.getDouble(34);
				itemCursor.getDouble(48);

				String entdUnit = itemCursor.getString(3);
				itemCursor.getString(itemCursor.getString(12).trim().length() <= 0 ? 3 : 12);
				String unit1 = itemCursor.getString(31),
						unit2 = itemCursor.getString(32),
						unitType = itemCursor.getString(30),
						iplunit = itemCursor.getString(3),
						altUnit = itemCursor.getString(3);
				if (itemCursor.getString(37).trim().length() > 0) {
					iplunit = itemCursor.getString(37);
				}
				if (itemCursor.getString(42).trim().length() > 0) {
					altUnit = itemCursor.getString(42);
				}
				itemCursor.getString(itemCursor.getString(43).trim().length() <= 0 ? 3 : 43);
				itemCursor.getString(itemCursor.getString(44).trim().length() <= 0 ? 3 : 44);

				String rateUnit = iplunit,
						sAltUnit = altUnit;
				if (itemCursor.getString(47).trim().length() > 0) {
					rateUnit = itemCursor.getString(47);
				}
				if (itemCursor.getString(50).trim().length() > 0) {
					sAltUnit = itemCursor.getString(50).trim();
				}
				if (unitType.equals("Simple")) {
					units.clear();
					units.add(unit1);
					if (unit2.trim().length() > 0 && !unit2.trim().equals("Not Applicable")) {
						units.add(unit2);
					}
				}

				// A scanned quantity is scaled by the item's decimal places before it is added
				double pQty = enterdQty;
				// Example with MUNOD 3: a cart EQty of 1 and embedded digits 1250 give 1 + 1.25 =
				// 2.25. A plain code adds 1, so a second scan of the same code turns 1 into 2.
				if (isBarCode) {
					pQty = enterdQty + dbUtils.roundValue(waidtQty / Math.pow(10, firstDecimal), firstDecimal);
				} else {
					pQty = enterdQty + waidtQty;
				}

				double altConvQty = 0, eQtyY = 0, fQtyY = 0, aconvqty = 0, aaltConvQty = 0, fQty = 0;
				String qtyStr = "", fqtyStr = "";

				// Only the Simple unit type gets conversions. altConvQty is the quantity in the
				// first unit and aconvqty in the second, using Conversion over Denom; for other
				// unit types both stay 0.
				if (unitType.trim().equals("Simple")) {

					if (entdUnit.equalsIgnoreCase(entdUnit)) {
						altConvQty = dbUtils.roundValue(pQty, firstDecimal);
						// With Conversion 12 and Denom 1, an entered 2 gives 2.0 in the first unit
						// and 24.0 in the second.
						aconvqty = dbUtils.roundValue(pQty * conv / denm, secondDecimal);
					} else {
						if (conv > 0) {
							altConvQty = dbUtils.roundValue(pQty * denm / conv, firstDecimal);
						} else {
							altConvQty = 0;
						}
						aconvqty = dbUtils.roundValue(pQty, secondDecimal);
					}

					// Text shown in the list, for example 2.0Box=24.0Pcs with those numbers; the
					// second part is left off when the converted quantity is 0, as when Conversion
					// is 0.
					qtyStr = altConvQty + unit1 + (aconvqty > 0 ? "=" + aconvqty + unit2 : "");

					// The free quantity from the cart goes through the same conversion against the
					// saved free unit and is stored as FConvQty, AFConvQty and FQtyString.
					if (sAltUnit.equalsIgnoreCase(entdUnit)) {
						fQtyY = dbUtils.roundValue(efqty, firstDecimal);
						aaltConvQty = dbUtils.roundValue(conv * efqty / denm, secondDecimal);
					} else {
						if (conv > 0) {
							fQtyY = dbUtils.roundValue(efqty * denm / conv, firstDecimal);
						} else {
							fQtyY = 0;
						}
						aaltConvQty = dbUtils.roundValue(efqty, secondDecimal);
					}
					fqtyStr = fQtyY + unit1 + (aaltConvQty > 0 ? "=" + aaltConvQty + unit2 : "");
					fQty = efqty;
				}
				// The priced quantity follows the price unit: when it is the first unit the
				// first-unit quantity is used, otherwise the second-unit quantity is used and the
				// stored Unit becomes the second unit.
				if (iplunit.equalsIgnoreCase(unit1)) {
					eQtyY = altConvQty;
				} else {
					unit1 = unit2;
					eQtyY = aconvqty;
				}
				// Rate priority: a price embedded in the barcode wins; without last-billed rates
				// the price-list slab rate is used; with them the party's last billed rate fills
				// in only when the cart row has no rate yet, and the price list is tried when the
				// party has no earlier sale of the item.
				if (isBarCode && barcodeFormat.hasPrice && waitPrice > 0) {
					chkRate = waitPrice;
				} else if (permissions.LBR == 0) {
					// An empty price list skips the lookup and keeps the cart's rate and discount.
					if (priceList.length() > 0) {
						// When last-discount mode is on and the cart holds no discount, the
						// discount last entered for this party and item is used, and the
						// price-list discount is then ignored.
						if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
							chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
						}
						// Picks the slab that covers the priced quantity: a row with FromQty 10
						// and ToQty 50 matches 20 but not 50, and a 0 in either bound leaves that
						// side open. When several rows match, the first row returned is used.
						Cursor c = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
								new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(eQtyY), String.valueOf(eQtyY)});
						if (c != null) {
							if (c.getCount() > 0) {
								c.moveToPosition(0);
								// The price row's unit, or the cart rate unit when the row has
								// none, becomes the saved RateUnit.
								rateUnit = c.getString(2).trim();
								chkRate = c.getDouble(0);
								if (!dbUtils.isPartyItemLastDis()) {
									chkDisc = c.getDouble(1);
								}
							}
							c.close();
						}
					}
				} else {
					// Last rate and discount billed to this party for the item
					Cursor c = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId  from " +
							"SalesDetails" + " sd  LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=?" +
							" Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(lid)});

					// When the party has bought the item before, that rate and discount fill in
					// only what the cart row lacks, and the discount only outside last-discount
					// mode.
					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToPosition(0);
							if (!(chkRate > 0)) {
								chkRate = c.getDouble(3);
							}
							if (!(chkDisc > 0)) {
								if (!dbUtils.isPartyItemLastDis()) {
									chkDisc = c.getDouble(4);
								}
							}

						} else {
							// No earlier sale: fall back to the price-list slab as in the other
							// branch, matched on the priced quantity.
							if (priceList.length() > 0) {
								if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
									chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
								}
								c.close();
								c = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(eQtyY), String.valueOf(eQtyY)});
								if (c != null) {
									if (c.getCount() > 0) {
										c.moveToPosition(0);
										rateUnit = c.getString(2).trim();
										chkRate = c.getDouble(0);
										if (!dbUtils.isPartyItemLastDis()) {
											chkDisc = c.getDouble(1);
										}
									}
								}
							}
						}
						c.close();
					} else {
						// Without a cursor the price list is tried directly, with the slab matched
						// on pQty rather than the priced quantity.
						if (priceList.length() > 0) {
							if (!(chkDisc > 0) && dbUtils.isPartyItemLastDis()) {
								chkDisc = MRApplication.dbUtils.getEnteredDiscount(itemCursor.getInt(1), LID, "SALES");
							}
							Cursor c1 = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit," + DatabaseUtils.sqlEscapeString(rateUnit) + ") as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(lid), String.valueOf(pQty), String.valueOf(pQty)});
							if (c1 != null) {
								if (c1.getCount() > 0) {
									c1.moveToPosition(0);
									rateUnit = c1.getString(2).trim();
									chkRate = c1.getDouble(0);
									if (!dbUtils.isPartyItemLastDis()) {
										chkDisc = c1.getDouble(1);
									}
								}
								c1.close();
							}
						}
					}
				}

				// spRate keeps the rate as found, possibly tax-inclusive, and is saved as ERate;
				// chkRate may be turned into the base rate below and is saved as Rate.
				double spRate = chkRate;

				// Inclusive rates are converted back to the tax-exclusive base rate
				if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
					double taxPerc = trate + tcess;
					// Example: an inclusive 118 with IGST 18 and no CESS gives 118 - 118*18/118 =
					// 100.00.
					double brate = MRApplication.dbUtils.roundValue(chkRate - chkRate * taxPerc / (taxPerc + 100), currencyNOD);
					// Under legacy rounding and legacy tax mode, an intrastate unregistered party
					// also has KFC taken out: 119 with 18 plus 1 KFC gives 119 - 119*19/119 =
					// 100.00.
					if (dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
						double taxPercKfc = taxPerc + skfc;
						brate = MRApplication.dbUtils.roundValue(chkRate - chkRate * taxPercKfc / (taxPercKfc + 100), currencyNOD);
					}
					chkRate = brate;
				}
				// erate holds the gross amount, priced quantity times base rate, rounded to money
				// decimals.
				double grossAmt = eQtyY * chkRate;
				double erate = MRApplication.dbUtils.roundValue(grossAmt, currencyNOD);
				double discount = chkDisc;
				double dAMT = 0;
				// Percent mode: quantity 2 at 50 gives 100.00, a 10 percent discount takes 10.00
				// and the line total is 90.00.
				if (dbUtils.getItemWiseDiscount().equals("Perc")) {
					discount = chkDisc;
					dAMT = MRApplication.dbUtils.roundValue(erate * chkDisc / 100, currencyNOD);
				} else {
					// Amount mode treats the discount as money per unit: 5 on a quantity of 2
					// takes 10.00, and on a gross of 100 the stored percent is 10.00. A zero rate
					// or quantity stores 0 percent.
					dAMT = MRApplication.dbUtils.roundValue(chkDisc * eQtyY, currencyNOD);
					if (chkRate > 0 && eQtyY > 0) {
						discount = MRApplication.dbUtils.roundValue(100 * dAMT / grossAmt, currencyNOD);
					} else {
						discount = 0;
					}
				}

				double totAMT = erate - dAMT;

				// EQty keeps the entered quantity including earlier scans, Qty the quantity in the
				// price unit, ERate the rate as found and Rate the base rate. STKNegPermission is
				// reset to No.
				ContentValues cv = new ContentValues();
				cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
				cv.put("PartyID", LID);
				cv.put("ItemId", lid);
				cv.put("EQty", pQty);
				cv.put("ERate", spRate);
				cv.put("Unit", unit1);
				cv.put("Rate", chkRate);
				cv.put("Qty", eQtyY);
				cv.put("Disc", discount);
				cv.put("DiscAmt", dAMT);
				cv.put("TotalAMT", totAMT);
				cv.put("EDisc", chkDisc);
				cv.put("DiscType", dbUtils.getItemWiseDiscount());
				cv.put("EFQty", efqty);
				cv.put("FQty", fQty);
				cv.put("STKNegPermission", "No");
				cv.put("PriceList", priceList);
				cv.put("ServerMId", itemCursor.getInt(29));
				cv.put("IPLRate", ipl);
				cv.put("IPLUnit", iplunit);
				cv.put("ConvQty", altConvQty);
				cv.put("FConvQty", fQtyY);
				cv.put("QtyString", qtyStr);
				cv.put("FQtyString", fqtyStr);
				cv.put("FUnit", altUnit);
				cv.put("AConvQty", aconvqty);
				cv.put("AFConvQty", aaltConvQty);
				cv.put("RateUnit", rateUnit);
				cv.put("SBUnit", entdUnit);
				cv.put("SFUnit", sAltUnit);

				MRApplication.db.insert("ItemDetailsCart", null, cv);
				// Rebinds the list and recomputes the totals from the cart.
				invoiceItemList();
			} else {
				// No item with this exact code in the current company.
				Utils.showToast("No Item Found", Toast.LENGTH_LONG);
			}
			itemCursor.close();
		} else {
			Utils.showToast("No Item Found", Toast.LENGTH_LONG);
		}
		// Clears the field and puts focus back for the next scan, whether or not the item was
		// found.
		setFocusOnBarCode();
	}

	/**
	 * Shows change due as tendered cash minus voucher total: 500 tendered on 437.50 shows 62.50,
	 * and an empty field shows -437.50. When the total is zero or less the label keeps whatever it
	 * showed before.
	 */
	private void UpdateCashTendered() {

		if (voucherTotalAmt > 0) {

			double cTendered = 0.00;

			// Blank, 0 and a lone dot leave tendered at 0.00 instead of being parsed.
			if (etCashTendered.getText().toString().trim().length() > 0 && !etCashTendered.getText().toString().trim().equals("0") && !etCashTendered.getText().toString().trim().equals(".")){
				cTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
			}
			tvCashTenderedBalance.setText(String.format("%." + currencyNOD + "f", cTendered - voucherTotalAmt));

		}
	}

	/**
	 * Empties the four cart tables completely, with no party or company filter. It runs before a
	 * voucher is loaded and again in onDestroy, so lines do not carry over from one screen into
	 * the next.
	 */
	private void clearItemCartDetails() {
		BaseActivity.db.delete("ItemDetailsCart", null, null);
		BaseActivity.db.delete("ExtraQtyFieldsCart", null, null);
		BaseActivity.db.delete("SalesSOrderDetailsCart", null, null);
		BaseActivity.db.delete("SchemeDetailsCart", null, null);
	}


    /**
     * Reloads contact and tax details of the party for the saved voucher and the receipt. Most
     * fields are blanked first, so a party that is not found saves empty values for them.
     */
    private void getCustomerDetails() {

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
        // A ledger party is read from PartyMaster by id. A walk-in customer, LID 0 with a name
        // other than Cash, is read from NewPartyMaster by name; LIKE without wildcards matches the
        // whole name, case-insensitively for ASCII. The Cash party reads nothing and keeps the
        // blanks. The walk-in query returns the same column layout, so the index reads below serve
        // both.
        if(LID!=0) {
            cr3 = MRApplication.db.rawQuery("SELECT ID as _id,ID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,CST,TIN,GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=? " +
                    " AND ID=? ORDER BY PARTY",new String[] {dbUtils.getCompanyId(),String.valueOf(LID)});
        } else if(!LName.equals("Cash")) {
            // Same column layout as the PartyMaster query, so the indices below line up
            cr3 = MRApplication.db.rawQuery("SELECT  CustID as _id,CustID,Party,Address,'' as Address2,'' as Address3,Mob,Phone,Email,'' as CST,'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? " +
                    "AND Party like ? ORDER BY PARTY",new String[] {dbUtils.getCompanyId(),LName});
        }

        // No row found leaves the blanked values.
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
     * Works out the next receipt number for the current company, godown and financial year.
     * Without a RECEIPT row the counter stays 1 with width 4 and no prefix or suffix.
     */
    private void getNewVoucherDetails(){
        vchID2New=1;
        Cursor cr = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?",
                new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});

        String prefix="", sufix="";
        int width=4;

        if (cr != null) {
            if (cr.getCount() > 0) {

                for (int i = 0; i < cr.getCount(); i++) {
                    cr.moveToPosition(i);
                    // Only a row whose trimmed type is RECEIPT is used; if several match, the last
                    // one read wins.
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

        // Zero pads the counter to the configured width: prefix R, counter 7, width 4 and no
        // suffix give R0007. A width of 0 or less prints the bare number.
        String format = width > 0 ? "%0" + width + "d" : "%d";
        voucherNO2New= prefix + String.format(format, vchID2New) + sufix;
    }

    /**
     * Returns the index of the first exact match, or 0 when there is none, so an unknown saved
     * value selects the first entry: Per in the discount modes gives 1, an empty string gives 0.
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
     * Returns the voucher total used to look up the ledger discount slab: rounded line totals plus
     * taxes, CESS, excise and TCS, rounded to whole units. Lines with a total of zero or less are
     * left out. The additional discount is taken off only inside the TCS term.
     */
    private double getSlabCheckingVoucherAmt(){
        double tcsAMT=0;
        String tblNAME="ItemDetailsCart",partyIDNAME="ic.PartyID";
        // Reads ExtraQtyFieldsCart, keyed by LID, when extra quantity entry or MPLG is on;
        // otherwise ItemDetailsCart keyed by PartyID. The same switch appears in the other total
        // and list queries.
        if((dbUtils.hasXQtyEntry() || permissions.MPLG==1)){
            tblNAME="ExtraQtyFieldsCart";
            partyIDNAME="ic.LID";
        }
        String exciseAMT0="0";
        // With excise on, each line's excise is its total times the item's Excise rate, rounded,
        // and taxes are charged on total plus excise.
        if (permissions.EXCS == 1) {
            exciseAMT0 = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        }
        String tcsAMTIN="0";
        // TCS is the sum of rounded line totals, taxes on total plus excise, and excise, minus
        // AddDiscAmt, times the TCS rate over 100, rounded. The intrastate form adds SGST, CGST,
        // CESS and KFC; the interstate form below uses IGST, CESS and KFC. A base of 1000 at rate
        // 0.1 gives 1.00.
        if(ledgerisTCSApplicable){
            double tcsVAL=dbUtils.getTcsRate(ledgerPAN.trim().length());
            tcsAMTIN="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*SGST/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CGST/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
                    "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+exciseAMT0+")-"+AddDiscAmt+")*"+tcsVAL+"/100)+0.00000000000009,"+currencyNOD+")";
            if(!ledgerIntraSate)
                tcsAMTIN="round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*IGST/100)+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
                        "round(((ifnull(ic.TotalAMT,0)+"+exciseAMT0+")*KFC/100)+0.00000000000009,"+currencyNOD+")+"+exciseAMT0+")-"+AddDiscAmt+")*"+tcsVAL+"/100)+0.00000000000009,"+currencyNOD+")";
        }
        // taxType and the intrastate flag are spliced in as literals and chosen inside SQL by
        // CASE: GST intrastate adds SGST, CGST and KFC, GST interstate adds IGST, VAT adds the
        // IGST column, anything else adds no tax. CESS is added when enabled and the whole sum is
        // rounded to 0 places.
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
                        " and ic.CompanyID=?  and ic.TotalAMT>0", new String[]{dbUtils.getGodown(), String.valueOf(LID),dbUtils.getCompanyId()});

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
     * Runs the full cart query used for saving into the field cr and returns whether it has rows;
     * cr is left open for saveSaleEntry, which reads its columns by index. mSTs is the party id
     * and REFValue the cart subtotal used to share the additional discount across lines.
     */
    private boolean hasItemsInCart(int mSTs, double REFValue) {
        String tblNAME="ItemDetailsCart",partyIDNAME="ic.PartyID",ifServID="ifnull(ic.ServerMId,0) as ServerMId",
                yUNIT="ifnull(ic.Unit,im.Unit) Unit",xFDETAILS="0 as XID,'' as XField,0 as XQty,0 as XCount ",
                xFDETAILS2="'' as XFField,0 as XFQty,0 as XFCount ";
        // In the extra quantity layout, rows come from ExtraQtyFieldsCart keyed by LID, the unit
        // comes from BUnit, ServerMId is fixed at 0 and the XID, XField and XFField columns carry
        // real values instead of blanks.
        if((dbUtils.hasXQtyEntry() || permissions.MPLG==1)){
            tblNAME="ExtraQtyFieldsCart";
            partyIDNAME="ic.LID";
            ifServID="0 as ServerMId";
            yUNIT="ifnull(ic.BUnit,im.Unit) Unit";
            xFDETAILS="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
            xFDETAILS2="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
        }
        String excAMT="0",gtAMTQRY="0",cessAMTQRY="0";

            // Builds the per-line tax and CESS expressions. gstTax 0 uses the item's VAT rate, 1
            // uses IGST or, for an intrastate party, separately rounded CGST plus SGST; any other
            // value leaves both at the literal 0.
            switch (permissions.gstTax) {

                case 0: {

                    // With item-wise additional discount, each line's tax base is reduced by its
                    // share AddDiscAmt * TotalAMT / REFValue: a discount of 10 over a subtotal of
                    // 200 takes 2.50 from a line of 50.
                    if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()){
                        if(permissions.EXCS == 1) {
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
                    if(dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()){
                        if(permissions.EXCS == 1) {
                            excAMT="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")";
                        }
                        gtAMTQRY="round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"+REFValue+")))+0.00000000000009," + currencyNOD
                                + ")+"+excAMT+")*IGST/100)))+0.00000000000009," + currencyNOD +")";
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

        // Column positions read by saveSaleEntry: 1 ItemID, 2 name, 4 HSN, 5 to 9 IGST, SGST,
        // CGST, CESS, KFC, 10 EQty, 11 ERate, 12 unit, 13 Rate, 14 Qty, 16 EDisc, 17 DiscType, 18
        // Disc, 19 TotalAMT, 20 EFQty, 21 FQty, 22 DiscAmt, 23 AddDiscAmount, 24 SalesLedger, 25
        // taxAmt, 26 cessAmt, 27 PriceList, 28 ServerMId, 29 to 38 price and quantity details, 39
        // LocalName, 40 to 43 scheme sums, 44 to 47 extra field, 48 and 49 units, 50 and 51
        // third-unit quantities, 52 Excise, 53 exciseAmt, 54 MUNOD, 55 ALTUNOD, 56 to 58 free
        // extra field, 59 ItemCode.
        String str="SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"+yUNIT+",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0)" +
                " CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) " +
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

        // The item-wise variant keeps every column in the same position and only fills
        // AddDiscAmount at 23 with each line's share of the additional discount instead of 0; a
        // column added to one query has to be added at the same place in the other.
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {

            str = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate,"
                    + yUNIT + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc," +
                    "ifnull(DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,round(((("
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

        // Bound in order: godown for the stock join, party, company.
        cr = db.rawQuery(str, new String[]{dbUtils.getGodown(), String.valueOf(mSTs), dbUtils.getCompanyId()});
        boolean cartHAVEDATA = false;

        if (cr != null) {
            if (cr.getCount() > 0) {
                cartHAVEDATA = true;
            }
        }

        return cartHAVEDATA;
    }


    /**
     * Reloads the cart into the list. The normal layout lists each cart row through
     * SalesItemListRecycleAdapter; the single-entry view groups extra field rows per item through
     * XFieldDialogEntryItemListRecycleAdapter. Both replace the field c, update the item count and
     * end with updateTotal.
     */
    private void invoiceItemList() {
        String releatedUnitBarCode;
        String releatedUnitAltBarCode;
        String releatedUnitCQtyJoin = " ";
        // While editing a saved voucher the shown stock adds back what this voucher already took:
        // closing stock 10 with saved ConvQty 3 and FConvQty 1 shows 14.
        if (ID > 0) {
            releatedUnitCQtyJoin = " LEFT JOIN " + (dbUtils.isXfSingleEntryView() ? "SalesXFSingleDetails" : "SalesDetails") + " sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND ic.ServerMId=sd.RefServerMId AND MID=" + ID + " ";
            releatedUnitBarCode = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
            releatedUnitAltBarCode = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
        } else {
            releatedUnitBarCode = "ifnull(ism.CLQty,0) ";
            releatedUnitAltBarCode = "ifnull(ism.ACLQty,0) ";
        }

        String combinerqtytempTable = "ItemDetailsCart";
        String whereExp = "ic.PartyID=? ";

        if (!dbUtils.isXfSingleEntryView()) {
            String stockPermissionCols;
            String serverMIdCol;
            String unitCol;
            String extraFieldCols;
            String extraFreeFieldCols;

            // In the extra quantity layout the saved quantities are summed per item, rows come
            // from ExtraQtyFieldsCart keyed by LID, stock permission is fixed to No and the extra
            // field columns are filled.
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                // combined quantities are read from the extra quantity cart
                releatedUnitCQtyJoin = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesDetails WHERE MID=" + ID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
                stockPermissionCols = ",'No' as STKNegPermission,0 as noSTKStatus";
                combinerqtytempTable = "ExtraQtyFieldsCart";
                whereExp = "ic.LID=? ";
                serverMIdCol = "0 as ServerMId";
                unitCol = "ifnull(ic.BUnit,im.Unit) Unit";
                extraFieldCols = "ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                extraFreeFieldCols = "ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";
            } else {
                stockPermissionCols = ",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
                serverMIdCol = "ifnull(ic.ServerMId,0) as ServerMId";
                unitCol = "ifnull(ic.Unit,im.Unit) Unit";
                extraFieldCols = "0 as XID,'' as XField,0 as XQty,0 as XCount ";
                extraFreeFieldCols = "'' as XFField,0 as XFQty,0 as XFCount ";
            }

            String totalAmtCol;
            String rateCol;
            // When inclusive rates are listed, the line total is shown with IGST, CESS and KFC
            // added back, 100.00 with IGST 18 showing 118.00, and the rate column shows ERate.
            if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                totalAmtCol = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
                rateCol = "ifnull(ic.ERate,0)";
            } else {
                rateCol = "ifnull(ic.Rate,0)";
                totalAmtCol = "ifnull(ic.TotalAMT,0)";
            }

            // minRateBlock is the item id when the item's minimum rate in LocalLed is above the
            // entered rate and a quantity is entered, else 0; sorting on it descending puts those
            // lines ahead of the rest when item ids are positive.
            c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,"
                    + unitCol + "," + rateCol + " Rate,ifnull(ic.Qty,0) Qty," + releatedUnitBarCode
                    + " CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount()
                    + "') DiscType,ifnull(ic.Disc,0) Disc," + totalAmtCol
                    + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt" + stockPermissionCols
                    + ",ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate,"
                    + serverMIdCol
                    + ",im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,"
                    + releatedUnitAltBarCode
                    + " as ACLQty1,ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"
                    + extraFieldCols
                    + ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName,"
                    + extraFreeFieldCols + "FROM " + combinerqtytempTable
                    + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE "
                    + releatedUnitCQtyJoin
                    + "LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "
                    + whereExp + " AND ic.CompanyID=? Order by minRateBlock desc",
                    new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});

            // The adapter is created on the first call; later calls post the cursor swap to the
            // list's message queue so it runs on the UI thread after the current work.
            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this, c, "SALES");
                adapter.setOnItemDetailsListner(this);
                lvItems.setAdapter(adapter);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }
        } else {
            // In the single-entry view with extra quantities, the cart is first collapsed to one
            // row per company, party and item with quantities and totals summed.
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                combinerqtytempTable = "(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) XQty,SUM(XCount) as XCount,PriceList,IPLRate,IPLUnit, SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty,'' as QtyString,BUnit,SUM(EFQty) as EFQty,SUM(FQTY) as FQty,SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty,'' as FQtyString,FUnit,ERate,Rate,RateUnit,DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit,SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID)";
                whereExp = " ic.LID=? ";
            }

            // Rate shown on an item's Total row: summed total over summed quantity, 300.00 over 4
            // giving 75.00.
            String averageRateExp = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
            String lineTotalExp;
            String totalAmtSumExp;
            String rateCol;
            if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                lineTotalExp = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                averageRateExp = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                totalAmtSumExp = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                rateCol = "ERate";
            } else {
                rateCol = "Rate";
                totalAmtSumExp = "SUM(TotalAmt)";
                lineTotalExp = "TotalAmt";
            }

            // each item carries its extra field rows and a total row as a JSON array in "details"
            String query = " SELECT ic._id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC, ifnull(ism.CLQty,0) CLQty1,ifnull(ic.IPLRate,0) IPLRate,0 as  ipDiscount,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock , 0 as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom, ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.IPLUnit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit, ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ism.ACLQty,0) ACLQty1,xqty.details,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SBUnit,im.Unit) as SFUnit, ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(im.TURelatedto,im.Unit) as TURelatedto, ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise, ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue, ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit, ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName  FROM "
                    + combinerqtytempTable
                    + " ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE   LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||"
                    + rateCol + "||',\"TotalAmt\":'||" + lineTotalExp
                    + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID UNION ALL SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty,(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty,"
                    + averageRateExp + " as Rate," + totalAmtSumExp
                    + " as  TotalAmt,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId GROUP BY  efq.CompanyId,LID,ItemID ) GROUP BY CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=?   WHERE "
                    + whereExp + " and ic.CompanyID=? Order by minRateBlock desc";

            // The godown comes first, then the first LID limits the JSON details to this ledger, the
            // second fills whereExp, and the last value is the company. The details array holds one object per extra field
            // row plus a "Total " object with TotalStatus 1. The ConvQty of the Total object
            // includes free quantity.
            c = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), String.valueOf(LID), dbUtils.getCompanyId()});

            // The party flags, tax type, price list and voucher type are handed over when the
            // adapter is created; later calls only swap its cursor.
            if (adapter1 == null) {
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, selectedVchType);
                adapter1.setOnCartDetailsListner(this);
                lvItems.setAdapter(adapter1);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }
        }
        // Counts rows of c; in the extra quantity layout without the single-entry view that is one
        // row per extra field entry, not per item.
        if (c != null && c.getCount() > 0) {
            tvItemCount.setText("Item Count : " + c.getCount());
        } else {
            tvItemCount.setText("Item Count : 0");
        }
        // Totals are recomputed from the cart after each list refresh.
        updateTotal();
    }

    private void resetScreen() {
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? ", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        Intent intent = getIntent();
        Bundle bundle = new Bundle();

        bundle.putInt("LID", LID);
        bundle.putString("LNAME", LName);

        intent.putExtras(bundle);

        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);

    }


    /**
     * Writes the edited voucher back. It refreshes receiveAmt, disables the save button, sums the
     * cart and stops with a message if hasItemsInCart finds no rows. Otherwise it updates
     * SalesMaster, reverses and replaces the detail lines and their stock, and rebuilds scheme,
     * ledger, consignee, payment, outstanding and receipt rows before closing the screen.
     */
    private void saveSaleEntry() {
        updateReceiveAmt();
        // Disabled to stop a second tap from saving twice; within this method it is enabled again
        // only on the empty-cart path, since a completed save finishes the activity.
        btnSave.setEnabled(false);

        Cursor c = null;
        double totalAmt = 0.0;

        String tableCart = "ItemDetailsCart";
        String cartFilterColumn = "ic.PartyID=?";
        // When dbUtils.hasXQtyEntry() is true or MPLG is 1, the cart comes from ExtraQtyFieldsCart filtered
        // by LID instead of ItemDetailsCart by PartyID.
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            tableCart = "ExtraQtyFieldsCart";
            cartFilterColumn = "ic.LID=?";
        }

        // Sum of all cart line totals, zero or negative included, passed as REFValue for sharing
        // the additional discount.
        c = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal FROM " + tableCart + " ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism " +
                "on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + cartFilterColumn + "  and ic.CompanyID=?", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        cTotal = c;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                totalAmt = c.getDouble(0);
            }
            c.close();
        }

        // Besides answering whether the cart has rows, this fills cr, which ItemCount and the
        // detail loop below read.
        if (hasItemsInCart(LID, totalAmt)) {
            ContentValues values = new ContentValues();
            // dateu is the time from cal, which was captured in onCreate, not the moment of
            // saving.
            String dateu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // Without a picked date the stored voucher date is kept.
            if (VoucherDate.trim().length() <= 0) {
                VoucherDate = vdate;
            }
            // An entered voucher date is kept only when changing the voucher date is allowed
            if (!dbUtils.isChangeVchDate() || userMenuSettings.CVD != 1 || dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
                VoucherDate = vdate;
            }
            ContentValues detailValues = new ContentValues();
            ContentValues ledgerValues = new ContentValues();
            // Party details are refreshed here because the receipt row below copies them.
            getCustomerDetails();
            values.put("VchId", vchID1);
            values.put("VoucherNo", voucherNO1);
            values.put("PartyID", LID);
            values.put("VoucherDate", VoucherDate);
            values.put("VoucherAmount", voucherTotalAmt);
            values.put("Status", 0);
            values.put("PriceList", priceList);
            values.put("Narration", etNarration.getText().toString().trim());
            values.put("CompanyId", dbUtils.getCompanyId());
            // Number of cart rows, which in the extra quantity layout counts each extra field row.
            values.put("ItemCount", cr.getCount());
            values.put("SalesMode", selectedsalesMode.equals("Yes") ? "Cash" : "Credit");
            values.put("EnteredName", etCustomerName.getText().toString().trim());
            values.put("addDiscType", selectedAddDiscMode);
            // The entered discount text is stored as typed, or empty when it is blank or a lone
            // dot.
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
                // When dbUtils.isPosCollection() is true, RMode is "POS", and per-mode amounts go to
                // SalesPaymentModeDetails further down. Otherwise one mode is stored here: PMode
                // only while the switch is on, else Cash.
                if (!dbUtils.isPosCollection()) {
                    values.put("RMode", swColectionMode.isChecked() ? PMode : "Cash");
                    values.put("CardNo", CardNo);
                    values.put("BankName", BankName);
                    // A UPI mode stores the UPI reference; any other mode stores the bank
                    // reference.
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
            // Cash tendered is stored only when CSL enables the field; blank, 0 and a lone dot
            // store 0.
            if (userMenuSettings.CSL == 1)
                values.put("CashTendered", (etCashTendered.getText().toString().trim().length() > 0
                        && !etCashTendered.getText().toString().trim().equals("0")
                        && !etCashTendered.getText().toString().trim().equals(".")) ?
                        Double.parseDouble(etCashTendered.getText().toString().trim()) : 0d);
            else values.put("CashTendered", 0);
            // With a company GSTIN, a QR string is built from date, total and tax total;
            // voucherTotalTaxAmt leaves out CESS, KFC, excise and TCS.
            if (dbUtils.hasGstin())
                values.put("SAQREncryptedData", Utils.getSAQrCodeString(dbUtils, VoucherDate, voucherTotalAmt, voucherTotalTaxAmt));
            else
                values.put("SAQREncryptedData", "");

            // LPO number and date are saved only when LPO entry is enabled; otherwise both are
            // stored empty.
            if (dbUtils.isLpoNo()) {
                values.put("LPONO", etLPONO.getText().toString().trim());
                values.put("LPODATE", etLPONODate.getText().toString().trim());
            } else {
                values.put("LPONO", "");
                values.put("LPODATE", "");
            }
            values.put("TimeStampValue", selectedTimeStamp);

            // INDEIDetails is Yes only for a registered party when IEI is on; acknowledgement
            // number, IRN and QR data are stored empty either way and the acknowledgement date is
            // set to dateu.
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
            // Marks the voucher as having consignee details under the same condition used below to
            // write the consignee row.
            if (permissions.CA == 1 && (consigneeData != null && !consigneeData.ConsigneeName.isEmpty()))
                values.put("HasConsigneeDetails", "Yes");
            else values.put("HasConsigneeDetails", "No");
            values.put("PINCode", PinCode);
            values.put("MailingName", MailingName);
            // Only this voucher's row is updated; VchId and VoucherNo are written with the values
            // loaded, so the number does not change.
            db.update("SalesMaster", values, "_id=? AND companyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Reverse the stock taken by the previously saved details
            c = db.rawQuery("SELECT ItemID,ConvQty,FConvQty,AConvQty,AFConvQty,SConvQty,SAConvQty,ifnull(im.MUNOD,0) as MUNOD,ifnull(im.ALTUNOD,0) as ALTUNOD " +
                    "FROM SalesDetails sd LEFT JOIN ItemMaster im ON sd.ItemId=im.ID and sd.CompanyId=im.CompanyId  WHERE MID=?", new String[]{String.valueOf(ID)});
            if (c != null) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    // Undoes the stock effect of each previously saved line before those lines are
                    // deleted below. The base-unit quantity is ConvQty+FConvQty and the
                    // alternate-unit one is AConvQty+AFConvQty; the stored free quantities already
                    // include the scheme quantities. Both are rounded to the
                    // item's MUNOD/ALTUNOD places, or 0 places when the item is missing. Example:
                    // 2 + 1.5 lowers SQty by 3.5 and raises CLQty by 3.5.
                    db.execSQL("UPDATE ItemMasterStock SET SQty=ROUND(SQty-(" + (c.getDouble(1) + c.getDouble(2)) + ")," + c.getInt(7) + "),CLQty=ROUND(CLQty+" + (c.getDouble(1) + c.getDouble(2)) + "," + c.getInt(7) + ")," +
                                    "ASQty=ROUND(ASQty-(" + (c.getDouble(3) + c.getDouble(4)) + ")," + c.getInt(8) + "),ACLQty=ROUND(ACLQty+" + (c.getDouble(3) + c.getDouble(4)) + "," + c.getInt(8) + ") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                            new String[]{c.getString(0), dbUtils.getCompanyId(),dbUtils.getGodown()});
                }
                c.close();
            }
            // The old lines are deleted only after their stock has been reversed above, since the
            // reversal reads them.
            db.delete("SalesDetails", "MID=?", new String[]{String.valueOf(ID)});

            // Each cart row becomes one SalesDetails line and takes its stock at once, so after
            // this loop stock reflects only the edited lines.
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
                detailValues.put("CompanyId", dbUtils.getCompanyId());
                detailValues.put("IGST", cr.getDouble(5));
                detailValues.put("CGST", cr.getDouble(7));
                detailValues.put("SGST", cr.getDouble(6));
                detailValues.put("CESS", cr.getDouble(8));
                detailValues.put("HSN", cr.getString(4).trim().contains("Not Found") ? "" : cr.getString(4).trim());
                detailValues.put("enteredRate", cr.getDouble(11));
                detailValues.put("KFC", cr.getDouble(9));
                detailValues.put("EnteredDisc", cr.getDouble(16));
                detailValues.put("adddiscVal", cr.getDouble(23));
                detailValues.put("eneteredQty", cr.getDouble(10));
                // Free quantities add the scheme quantities back onto the manual ones: EFQty 2
                // with a scheme SEQty of 1 is stored as 3. setItemDetails subtracts them again
                // when loading, so the round trip keeps the split.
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
                // Takes stock for the new line: ConvQty 2, FConvQty 1 and scheme SConvQty 0.5
                // raise SQty by 3.5 and lower CLQty by 3.5, rounded to MUNOD; the alternate unit
                // uses columns 36, 37 and 43 and ALTUNOD.
                db.execSQL("UPDATE ItemMasterStock SET SQty=ROUND(SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + "," + cr.getInt(54) + "),CLQty=ROUND(CLQty-(" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ")," + cr.getInt(54) + ")," +
                                "ASQty=ROUND(ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + "," + cr.getInt(55) + "),ACLQty=ROUND(ACLQty-(" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ")," + cr.getInt(55) + ") WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                        new String[]{cr.getString(1), dbUtils.getCompanyId(),dbUtils.getGodown()});
            }
            // SalesXFSingleDetails is rebuilt only when dbUtils.isXfSingleEntryView() is true, one row per item.
            if (dbUtils.isXfSingleEntryView()) {
                // Rebuilt from the lines just inserted, summing quantities and amounts per item.
                db.delete("SalesXFSingleDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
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
                        , new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            }

            // Old scheme rows are always removed; new ones come from the cart only when
            // dbUtils.isFreeItemScheme() is true.
            db.delete("SalesSchemeDetails", "MID=?", new String[]{String.valueOf(ID)});
            if (dbUtils.isFreeItemScheme()) {
                // Copies the scheme cart for this party into SalesSchemeDetails; these rows are
                // what setItemDetails reads back on the next edit.
                c = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty" +
                        " FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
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
            // SalesLedgerDetails gets one row per ledger map entry, in map order, including
            // entries that are 0.
            db.delete("SalesLedgerDetails", "MID=?", new String[]{String.valueOf(ID)});
            for (String key : ledger.keySet()) {
                ledgerValues.clear();
                ledgerValues.put("MID", ID);
                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                ledgerValues.put("VchId", vchID1);
                ledgerValues.put("Ledger", key);
                ledgerValues.put("Amount", ledger.get(key));
                db.insert("SalesLedgerDetails", null, ledgerValues);
            }
            // SalesLedgerDetails2 is rebuilt from the saved lines grouped by tax rates; each
            // group's tax is the sum of per-line rounded amounts on total minus the line's
            // additional discount share. Two lines of 100 and 50 at CGST 9 give 9.00 and 4.50, a
            // group amount of 13.50. Lines with a total of zero or less are skipped. The ledger
            // name is the tax name, @, and the rate formatted by MRApplication.decimal.
            db.delete("SalesLedgerDetails2", "MID=?", new String[]{String.valueOf(ID)});
            // Tax totals grouped by rate
            c = MRApplication.db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009," + currencyNOD + ")) tot,CGST,SGST,round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") cgstTot," +
                    "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") sgstTot,round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009," + currencyNOD + "))+0.00000000000009," + currencyNOD + ") igstTot,IGST from SalesDetails  where MID=" + ID + " and CompanyId=" + dbUtils.getCompanyId() + " and total>0  group by CGST,SGST,IGST", null);
            // With no taxable line there are no groups, and none of the discount, CESS, TCS or
            // Round Off rows are written to this table either.
            if (c != null) {
                if (c.getCount() > 0) {
                    // With dbUtils.isAdditionalDisc() true, Discount is written once. When isAddDiscItemWise() is also true it is
                    // written here, ahead of the tax rows. Otherwise it is written in the loop
                    // below, after them.
                    if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                        ledgerValues.clear();
                        ledgerValues.put("MID", ID);
                        ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                        ledgerValues.put("VchId", vchID1);
                        ledgerValues.put("Ledger", "Discount");
                        ledgerValues.put("Amount", ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2", null, ledgerValues);
                    }
                    // For GST an interstate party gets one IGST row per group, using column 6 for
                    // the rate and 5 for the amount; an intrastate party gets a CGST and an SGST
                    // row per group.
                    if (permissions.gstTax == 1) {
                        if (!ledgerIntraSate) {
                            for (int i = 0; i < c.getCount(); i++) {
                                c.moveToPosition(i);
                                String tax = "IGST@" + MRApplication.decimal.format(c.getDouble(6));
                                ledgerValues.clear();
                                ledgerValues.put("MID", ID);
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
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
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", tax);
                                ledgerValues.put("Amount", c.getDouble(3));
                                db.insert("SalesLedgerDetails2", null, ledgerValues);
                                tax = "SGST@" + MRApplication.decimal.format(c.getDouble(2));
                                ledgerValues.clear();
                                ledgerValues.put("MID", ID);
                                ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                                ledgerValues.put("VchId", vchID1);
                                ledgerValues.put("Ledger", tax);
                                ledgerValues.put("Amount", c.getDouble(4));
                                db.insert("SalesLedgerDetails2", null, ledgerValues);
                            }
                        }
                    } else if (permissions.gstTax == 0) {
                        // VAT rows use the IGST column as the rate and the IGST total as the
                        // amount.
                        for (int i = 0; i < c.getCount(); i++) {
                            c.moveToPosition(i);
                            String tax = "VAT@" + MRApplication.decimal.format(c.getDouble(6));
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", tax);
                            ledgerValues.put("Amount", c.getDouble(5));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        }
                    }
                    // Only CESS, TCS, Round Off and, without item-wise mode, Discount are copied
                    // from the map; EXCISE and KFCESS do not appear in this table.
                    for (String key : ledger.keySet()) {
                        if (key.equals("CESS") || key.equals("TCS") || key.equals("Round Off")) {
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", key);
                            ledgerValues.put("Amount", ledger.get(key));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        } else if (key.equals("Discount") && dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
                            ledgerValues.clear();
                            ledgerValues.put("MID", ID);
                            ledgerValues.put("CompanyId", dbUtils.getCompanyId());
                            ledgerValues.put("VchId", vchID1);
                            ledgerValues.put("Ledger", key);
                            ledgerValues.put("Amount", ledger.get(key));
                            db.insert("SalesLedgerDetails2", null, ledgerValues);
                        }
                    }
                }
                c.close();
            }
            // cr is closed here, on the path where hasItemsInCart found rows.
            cr.close();

            // The consignee row is replaced: the old one is removed and a new one is inserted only
            // when CA is on and a consignee name is set.
            db.delete("SalesConsigneeAddressDetails", "MID=?", new String[]{String.valueOf(ID)});
            if (permissions.CA == 1 && consigneeData != null && !consigneeData.ConsigneeName.isEmpty()) {
                ContentValues conValues = new ContentValues();
                conValues.put("MID", ID);
                conValues.put("VchId", vchID1);
                conValues.put("CompanyId", dbUtils.getCompanyId());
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

            // Old split payment rows are removed before any new ones are written.
            db.delete("SalesPaymentModeDetails", "CompanyId=? and MID=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            // Split payment rows are written only for a cash sale with dbUtils.isPosCollection() true and a
            // total not below zero. Each mode with a positive amount gets one row.
            if (voucherTotalAmt >= 0.0)
                if (selectedsalesMode.equals("Yes") && dbUtils.isPosCollection()) {
                    // A mode with a zero amount gets no row; Card rows carry bank, card number and
                    // bank reference, UPI rows the UPI reference, Cash rows no details.
                    if (cashAmount > 0 || upiAmount > 0 || cardAmount > 0) {
                        ContentValues pmValues = new ContentValues();
                        if (cashAmount > 0) {
                            pmValues.clear();
                            pmValues.put("MID", ID);
                            pmValues.put("VchId", vchID1);
                            pmValues.put("CompanyId", dbUtils.getCompanyId());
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
                            pmValues.put("CompanyId", dbUtils.getCompanyId());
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
                            pmValues.put("CompanyId", dbUtils.getCompanyId());
                            pmValues.put("PaymentMode", "UPI");
                            pmValues.put("Amount", upiAmount);
                            pmValues.put("BankName", "");
                            pmValues.put("CardNo", "");
                            pmValues.put("Reference", UReference.trim());
                            db.insert("SalesPaymentModeDetails", null, pmValues);
                        }
                    }
                }

            // The sale's outstanding row is rewritten: a cash sale carries 0 and a credit sale
            // minus the total, so 600.00 is stored as -600.00.
            values.clear();
            values.put("CompanyId", dbUtils.getCompanyId());
            values.put("PartyID", LID);
            values.put("Party", LName);
            values.put("VchDate", VoucherDate);
            values.put("VchID", vchID1);
            values.put("vchNo", voucherNO1);
            values.put("VoucherType", "SALES");
            if (selectedsalesMode.equals("Yes"))
                values.put("AMOUNT", 0);
            else
                values.put("AMOUNT", voucherTotalAmt * -1);
            values.put("AppID", ID);
            values.put("Status", 0);
            values.put("UserId", dbUtils.getAppUser());
            db.update("BillWiseOutstanding", values, "APPID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId(), "SALES"});
            // With new-sale references on, a credit sale above zero first backs out the old bill
            // balance from the party's FIN and then books the new one: FIN 1000 with an old
            // balance of -500 and a new total of 600 becomes 1000 + 500 - 600 = 900.
            if (dbUtils.isNewSaleInReference()) {
                if (selectedsalesMode.equals("No") && voucherTotalAmt > 0) {
                    c = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToPosition(0);
                            // The old balance is read from this voucher's BillWiseDetails row and
                            // subtracted before that row is deleted, so the bill is not counted
                            // twice in FIN.
                            db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                        }
                        c.close();
                    }
                    db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                    ContentValues billWiseValues = new ContentValues();
                    billWiseValues.put("CompanyId", dbUtils.getCompanyId());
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
                            new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                }
            }
            // An exception inside the receipt block only shows a toast; the save still reports
            // success and closes the screen.
            try {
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
                    receiptValues.put("UserID", dbUtils.getAppUser());
                    receiptValues.put("CompanyId", dbUtils.getCompanyId());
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
                    // With advance receipts allowed, the part of the receipt above the sale total
                    // is stored as advance: 1000 against 900 gives 100.
                    if(dbUtils.isArAdvanceAmt())
                    {
                        if(voucherTotalAmt<receipt.amount)
                        {
                            receiptValues.put("AdvanceAmt", (receipt.amount-voucherTotalAmt));
                        }
                    }

                    // An existing receipt is updated in place, keeps its number voucherNO2 and
                    // loses its old bill-wise detail rows.
                    if (salesrecId > 0) {
                        receiptValues.put("UpdatedTime", dateu);

                        db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                        db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + salesrecId + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(ID), dbUtils.getCompanyId()});
                        db.delete("ReceiptDetails", "MID=?", new String[]{String.valueOf(salesrecId)});
                        // With bill-wise receipts, one detail row links the receipt to this sale's
                        // voucher number; bill amount and balance are stored as minus the total.
                        if (permissions.BWR == 1) {
                            receiptValues.clear();
                            receiptValues.put("HasBillWise", "Yes");
                            receiptValues.put("BillCount", 1);
                            db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});

                            ContentValues receiptDetailValues = new ContentValues();
                            receiptDetailValues.clear();
                            receiptDetailValues.put("MID", salesrecId);
                            receiptDetailValues.put("MODID", 0);
                            receiptDetailValues.put("BillName", voucherNO1);
                            receiptDetailValues.put("BillAmount", (voucherTotalAmt) * -1);
                            receiptDetailValues.put("BalanceAmt", (voucherTotalAmt) * -1);
                            receiptDetailValues.put("Amount", receipt.amount);
                            receiptDetailValues.put("CompanyId", dbUtils.getCompanyId());
                            db.insert("ReceiptDetails", null, receiptDetailValues);
                        }
                        values.clear();
                        values.put("CompanyId", dbUtils.getCompanyId());
                        values.put("PartyID", LID);
                        values.put("Party", LName);
                        values.put("VchDate", VoucherDate);
                        values.put("VchID", vchID2);
                        values.put("vchNo", voucherNO2);
                        values.put("VoucherType", "RECEIPT");
                        values.put("AMOUNT", receipt.amount);
                        values.put("AppID", salesrecId);
                        values.put("Status", 0);
                        values.put("UserId", dbUtils.getAppUser());
                        db.update("BillWiseOutstanding", values, "AppID=? AND CompanyId=? AND VoucherType=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId(), "RECEIPT"});
                        // The receipt's bill-wise row is replaced the same way as the sale's,
                        // backing its old balance out of FIN and booking the receipt amount.
                        if (dbUtils.isNewSaleInReference()) {
                            if (voucherTotalAmt > 0) {
                                c = db.rawQuery("Select BillBalance FROM BillWiseDetails WHERE MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                                if (c != null) {
                                    if (c.getCount() > 0) {
                                        c.moveToPosition(0);
                                        db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(" + c.getDouble(0) + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                                new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                                    }
                                    c.close();
                                }

                                db.delete("BillWiseDetails", "MID=? and CompanyId=?", new String[]{String.valueOf(salesrecId), dbUtils.getCompanyId()});
                                ContentValues billWiseValues = new ContentValues();
                                billWiseValues.put("CompanyId", dbUtils.getCompanyId());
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
                                        new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                            }
                        }

                    } else {
                        // A new receipt row gets the receipt prefix and suffix, godown, trip,
                        // visit and financial year, and no cost centre.
                        receiptValues.put("VoucherDate", VoucherDate);
                        receiptValues.put("Prefix", prefix1New);
                        receiptValues.put("Suffix", suffix1New);
                        receiptValues.put("VoucherNumber", "");
                        receiptValues.put("Godown", dbUtils.getGodown());
                        receiptValues.put("TripId", dbUtils.getActiveTripId());
                        receiptValues.put("VisitId", dbUtils.getVisitId());
                        receiptValues.put("HasBillWise", "No");
                        receiptValues.put("BillCount", 0);
                        receiptValues.put("AdvanceAmt", 0);
                        if(dbUtils.isArAdvanceAmt())
                        {
                            if(voucherTotalAmt<receipt.amount)
                            {
                                receiptValues.put("AdvanceAmt", (receipt.amount-voucherTotalAmt));
                            }
                        }
                        receiptValues.put("CCStatus", 0);
                        receiptValues.put("FinId", dbUtils.getFinId());
                        receiptValues.put("CreatedTime", dateu);
                        receiptValues.put("UpdatedTime", dateu);
                        receiptValues.put("HasCostCenter", "No");
                        receiptValues.put("CostCenterMode", "SINGLE");
                        receiptValues.put("CostCenter", "");

                        // id is the new ReceiptMaster row id, used as RecId on the sale and as
                        // AppID and MID of the linked rows.
                        long id = db.insert("ReceiptMaster", null, receiptValues);
                        // The receipt counter is advanced after the insert, so the next new
                        // receipt gets the following number; the sale stores voucherNO2New as its
                        // ReceiptNo.
                        db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
                                new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT", String.valueOf(dbUtils.getFinId())});
                        db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + id + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2New, String.valueOf(ID), dbUtils.getCompanyId()});
                        if (permissions.BWR == 1) {
                            receiptValues.clear();
                            receiptValues.put("HasBillWise", "Yes");
                            receiptValues.put("BillCount", 1);
                            db.update("ReceiptMaster", receiptValues, "_id=? and CompanyId=?", new String[]{String.valueOf(id), dbUtils.getCompanyId()});

                            ContentValues receiptDetailValues = new ContentValues();
                            receiptDetailValues.clear();
                            receiptDetailValues.put("MID", id);
                            receiptDetailValues.put("MODID", 0);
                            receiptDetailValues.put("BillName", voucherNO1);
                            receiptDetailValues.put("BillAmount", (voucherTotalAmt));
                            // Balance is 0 when the receipt covers the sale, else receipt minus
                            // total: 400 against 600 stores -200.
                            receiptDetailValues.put("BalanceAmt", (receipt.amount >= voucherTotalAmt ? 0.0 : receipt.amount-voucherTotalAmt));
                            receiptDetailValues.put("Amount", receipt.amount);
                            receiptDetailValues.put("CompanyId", dbUtils.getCompanyId());
                            db.insert("ReceiptDetails", null, receiptDetailValues);
                        }
                        values.clear();
                        values.put("CompanyId", dbUtils.getCompanyId());
                        values.put("PartyID", LID);
                        values.put("Party", LName);
                        values.put("VchDate", VoucherDate);
                        values.put("VchID", vchID2New);
                        values.put("vchNo", voucherNO2New);
                        values.put("VoucherType", "RECEIPT");
                        values.put("AMOUNT", receipt.amount);
                        values.put("AppID", id);
                        values.put("Status", 0);
                        values.put("UserId", dbUtils.getAppUser());
                        // A new outstanding row is inserted for the receipt, while the
                        // existing-receipt path updates its row instead.
                        db.insert("BillWiseOutstanding", null, values);
                        if (dbUtils.isNewSaleInReference()) {
                            if (voucherTotalAmt > 0) {
                                ContentValues billWiseValues = new ContentValues();
                                billWiseValues.put("CompanyId", dbUtils.getCompanyId());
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
                                // BillAmt here is the receipt amount, whereas the existing-receipt
                                // path stores 0.
                                billWiseValues.put("BillAmt", receipt.amount);
                                db.insert("BillWiseDetails", null, billWiseValues);
                                db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+(" + receipt.amount + ")+0.00000000000009," + currencyNOD + ") WHERE ID=? and CompanyId=?",
                                        new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utils.showToast(e.toString(), 1);
            }

            Utils.showToast("Sales Updated", 1);
            // The screen closes after saving; onDestroy then clears the carts.
            finish();

        } else {
            Utils.showToast("Please Select Items", 1);
            // Nothing was written; the button is enabled again so the user can add items and
            // retry.
            btnSave.setEnabled(true);
        }
    }

    /**
     * Shows the scheme button only when some sales scheme applies, with the disabled icon when no
     * scheme is in this party's cart and the active icon when one is.
     */
    private void schemeManagement() {

        if (BaseActivity.dbUtils.hasApplicableScheme("SALES")) {

            btnSchemeOffer.setVisibility(View.VISIBLE);

            btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scheme_disabled
                    , 0, 0, 0);

            if (BaseActivity.dbUtils.hasSchemeInCart(LID, 0, 0)) {

                btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scheme
                        , 0, 0, 0);

            }

        } else btnSchemeOffer.setVisibility(View.GONE);

    }

    /**
     * Replaces consigneeData with a new object and fills it from this voucher's saved consignee
     * row; with no row the new object keeps its defaults.
     */
    private void setConsigneeAddressDetails() {

        consigneeData = new LedgerConsigneeAddressData();

        String query = "SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State" +
                ",PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN FROM SalesConsigneeAddressDetails where MID=? ";

        Cursor cus = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});

        if (cus != null) {

            if (cus.getCount() > 0) {

                cus.moveToPosition(0);

                consigneeData.ServerId = 0;
                consigneeData.ConsigneeName = cus.getString(0).trim();
                consigneeData.Address1 = cus.getString(1).trim();
                consigneeData.Address2 = cus.getString(2).trim();
                consigneeData.Address3 = cus.getString(3).trim();
                consigneeData.City = cus.getString(4).trim();
                consigneeData.Country = cus.getString(5).trim();
                consigneeData.State = cus.getString(6).trim();
                consigneeData.PinCode = cus.getString(7).trim();
                consigneeData.Email = cus.getString(8).trim();
                consigneeData.ContactNo = cus.getString(9).trim();
                consigneeData.GSTIN = cus.getString(10).trim();

            }

            cus.close();
        }
    }

    /**
     * Empties the barcode field and gives it focus: API 26 and later mark it as the default focus,
     * older releases request focus directly.
     */
    private void setFocusOnBarCode() {
        etBarcode.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etBarcode.setFocusedByDefault(true);
        } else etBarcode.requestFocus();
    }

    //Copies the saved line items (and scheme details) of this sale into the cart tables
    private void setItemDetails() {

        // Scheme quantities are taken back out of the free quantities: a saved FConvQty of 3 with
        // SConvQty 1 loads as 2, because the scheme part is restored separately into
        // SchemeDetailsCart below and saveSaleEntry adds it again.
        String query = "SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,disc,discval,total,EnteredDisc"
                + ",(enteredFQty-ifnull(SEQty,0)),(fQty-ifnull(SQty,0)),DiscType,PriceList,ifnull(RefServerMId,0) as RefServerMId"
                + ",IPLRate,IPLUnit,ConvQty,(FConvQty-ifnull(SConvQty,0)),QtyString,FQtyString,FUnit,AConvQty,(AFConvQty-ifnull(SAConvQty,0))"
                + ",RateUnit,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(SBUnit,Unit),ifnull(SFUnit,Unit)"
                + ",ifnull(TConvQty,0) as TConvQty,ifnull(TFConvQty,'') as TFConvQty,ifnull(XFField,''),ifnull(XFQty,0),ifnull(XFCount,0) "
                + " FROM SalesDetails WHERE MID=?";

        Cursor scd = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});

        if (scd != null) {

            ContentValues cv = new ContentValues();
            for (int i = 0; i < scd.getCount(); i++) {

                scd.moveToPosition(i);

                cv.clear();
                cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                cv.put("ItemId", scd.getInt(0));
                cv.put("EQty", scd.getDouble(1));
                cv.put("ERate", scd.getDouble(2));
                cv.put("Rate", scd.getDouble(4));
                cv.put("Qty", scd.getDouble(5));
                cv.put("Disc", scd.getDouble(6));
                cv.put("DiscAmt", scd.getDouble(7));
                cv.put("TotalAMT", scd.getDouble(8));
                cv.put("EDisc", scd.getDouble(9));
                cv.put("DiscType", scd.getString(12));
                cv.put("EFQty", scd.getDouble(10));
                cv.put("FQty", scd.getDouble(11));

                cv.put("PriceList", scd.getString(13));
                cv.put("IPLRate", scd.getDouble(15));
                cv.put("IPLUnit",scd.getString(16).trim());

                cv.put("ConvQty", scd.getDouble(17));
                cv.put("FConvQty", scd.getDouble(18));
                cv.put("QtyString", scd.getString(19));
                cv.put("FQtyString", scd.getString(20));
                cv.put("FUnit", scd.getString(21));
                cv.put("AConvQty", scd.getDouble(22));
                cv.put("AFConvQty", scd.getDouble(23));
                cv.put("RateUnit", scd.getString(24).trim());
                cv.put("SBUnit", scd.getString(28).trim());
                cv.put("SFUnit", scd.getString(29).trim());
                cv.put("TConvQty", scd.getDouble(30));
                cv.put("TFConvQty", scd.getDouble(31));

                // The normal layout writes ItemDetailsCart with PartyID, Unit and ServerMId; saved
                // lines sharing item and ServerMId update the same cart row, so the last one read
                // is kept.
                if (!BaseActivity.dbUtils.hasXQtyEntry() && permissions.MPLG!=1) {

                    cv.put("PartyID", LID);
                    cv.put("Unit", scd.getString(3));
                    cv.put("ServerMId", scd.getInt(14));

                    String chkQry = "SELECT ItemID From ItemDetailsCart WHERE PartyID=? and "
                            + "ItemID=? and ServerMID=?";

                    Cursor cartCursor = MRApplication.db.rawQuery(chkQry, new String[]{
                            String.valueOf(LID), String.valueOf(scd.getInt(0))
                            , String.valueOf(scd.getInt(14))});

                    if (cartCursor != null) {

                        if (cartCursor.getCount() > 0) {

                            BaseActivity.db.update("ItemDetailsCart", cv,
                                    "PartyID=? and ItemID=? and ServerMID=?", new String[]{
                                            String.valueOf(LID), String.valueOf(scd.getInt(0)),
                                            String.valueOf(scd.getInt(14))});

                        } else BaseActivity.db.insert("ItemDetailsCart", null, cv);

                        cartCursor.close();

                    } else BaseActivity.db.insert("ItemDetailsCart", null, cv);

                } else {

                    // The extra quantity layout writes one ExtraQtyFieldsCart row per saved line,
                    // keyed by LID, with the extra field values and BUnit.
                    cv.put("LID", LID);
                    cv.put("XField",scd.getString(25).trim() );
                    cv.put("XQty", scd.getDouble(26));
                    cv.put("XCount", scd.getDouble(27));
                    cv.put("BUnit", scd.getString(3));

                    cv.put("XFField",scd.getString(32).trim());
                    cv.put("XFQty", scd.getDouble(33));
                    cv.put("XFCount", scd.getDouble(34));
                    cv.put("FUnit",scd.getString(21));

                    BaseActivity.db.insert("ExtraQtyFieldsCart", null, cv);

                }

            }

            scd.close();

        }

        // Scheme lines of the voucher are copied into SchemeDetailsCart for this party, then the
        // scheme button is refreshed.
        if (BaseActivity.dbUtils.isFreeItemScheme()) {

            String schemeQry = "SELECT SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty"
                    + ",Qty,Unit,ConvQty,AConvQty FROM SalesSchemeDetails WHERE MID=?";

            Cursor sCurso = BaseActivity.db.rawQuery(schemeQry, new String[]{String.valueOf(ID)});

            if (sCurso != null) {

                ContentValues sCv = new ContentValues();
                for (int i = 0; i < sCurso.getCount(); i++) {

                    sCurso.moveToPosition(i);

                    sCv.clear();
                    sCv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    sCv.put("PartyID", LID);
                    sCv.put("SchemeFor", sCurso.getInt(0));
                    sCv.put("ItemId", sCurso.getInt(1));
                    sCv.put("DiscType", sCurso.getString(2).trim());
                    sCv.put("EDisc", sCurso.getDouble(3));
                    sCv.put("DiscAmt", sCurso.getDouble(4));
                    sCv.put("EQty", sCurso.getDouble(5));
                    sCv.put("Qty", sCurso.getDouble(6));
                    sCv.put("Unit", sCurso.getString(7).trim());
                    sCv.put("ConvQty", sCurso.getDouble(8));
                    sCv.put("AConvQty", sCurso.getDouble(9));

                    BaseActivity.db.insert("SchemeDetailsCart", null, sCv);

                }

                sCurso.close();
            }

            schemeManagement();

        }

    }


    /**
     * Loads the saved voucher and sets up the screen around it. Defaults are set first, then
     * replaced from SalesMaster; LID and LName come from that row, not from the intent. Party
     * flags, tax type, the ledger map, spinners and visibility follow, then consignee, cart lines
     * and receipt. It runs in onCreate before the listeners are attached, so setting the discount
     * text and the collection switch here does not run their handlers.
     */
    private void setSalesDetailsEntry(){
        // Defaults to the AM or PM of the time captured in onCreate, upper-cased.
        selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
        // The AM/PM spinner is shown only when time stamps are on for sales and for this user; the
        // last used value then replaces the default.
        if (dbUtils.isTimeStamp() && dbUtils.isSalesTimeStamp() && userMenuSettings.TMS==1) {
            TimestampView.setVisibility(View.VISIBLE);
            selectedTimeStamp = dbUtils.getLastTimeStamp("SALES",selectedTimeStamp);
            adapterTimeStamp = new ArrayAdapter<>(this, R.layout.spiner_layout, timeStamp);
            spinnerTimeStamp.setAdapter(adapterTimeStamp);
            spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
        } else {
            TimestampView.setVisibility(View.GONE);
        }

        if (dbUtils.isNarration()){
            NarrationView.setVisibility(View.VISIBLE);
            String val="";
            // The default narration joins getSalesman() and getSalesman2() with a comma, e.g. "A" and "B" give "A,B".
            // It is only a placeholder: the stored narration set after the query overwrites it
            // when the row exists.
            if (dbUtils.getSmsNarrationFlag().equals("Yes")){
                val = dbUtils.getSalesman();
                if (dbUtils.getSalesman2().length()>0) {
                    if (val.trim().length() > 0) {
                        val = val + "," + dbUtils.getSalesman2().trim();
                    } else {
                        val = dbUtils.getSalesman2();
                    }
                }
                etNarration.setText(val.trim());
            }
        } else {
            NarrationView.setVisibility(View.GONE);
        }

        //AR=1: auto receipt enabled
        if (permissions.AR==1) {
            AutoReceiptView.setVisibility(View.VISIBLE);
        } else {
            AutoReceiptView.setVisibility(View.GONE);
        }

        if (dbUtils.isLpoNo()){
            LPONOView.setVisibility(View.VISIBLE);
        } else {
            LPONOView.setVisibility(View.GONE);
        }

        // The collection label reads POS with split collection, Other for a UPI company, Card
        // otherwise.
        if (!dbUtils.isPosCollection()) {
            if (!dbUtils.isUpidCompany()){
                lblcupi.setText("Card");
            } else {
                lblcupi.setText("Other");
            }
        } else {
            lblcupi.setText("POS");
        }

        // Carts are emptied before loading so they hold only this voucher's lines.
        clearItemCartDetails();
        selectedVchType="B2B";
        selectedVchTypeTemp="B2B";
        reqSVchDetail="SALES";
        selectedAddDiscMode="Amt";
        selectedsalesMode="No";
        String voucherDate = "";
        // Columns read below by position: 0 VchId, 1 VoucherNo, 2 PartyID, 3 Party, 4 VoucherDate,
        // 5 VoucherAmount, 6 PriceList, 8 SalesMode, 9 EnteredName, 10 addDiscType, 11
        // addDiscEntered, 13 VchType, 15 ReceiptNo, 16 RecId, 17 Narration, 18 RMode, 19 CardNo,
        // 20 CashTendered, 21 BankName, 22 PayReference, 23 LPONO, 24 LPODATE, 25 TimeStampValue.
        Cursor cursor = db.rawQuery("SELECT VchId,VoucherNo,PartyID,Party,VoucherDate,VoucherAmount,PriceList,Narration,SalesMode,EnteredName,addDiscType,addDiscEntered,partyParent,VchType,InvNo,ReceiptNo,RecId,Narration,ifnull(RMode,'') RMode,ifnull(CardNo,'') CardNo,ifnull(CashTendered,'') as CashTendered,ifnull(BankName,'') BankName,ifnull(PayReference,'') as PayReference,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(TimeStampValue,'') as TimeStampValue FROM SalesMaster WHERE _id=? AND CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                // Party identity comes from the saved row; the cart and party queries that follow
                // use it.
                LID = cursor.getInt(2);
                LName = cursor.getString(3);
                voucherDate = cursor.getString(4);
                vdate = voucherDate;
                salesVoucherAmountOld =cursor.getDouble(5);
                selectedVchType = cursor.getString(13).trim();
                selectedVchTypeTemp= selectedVchType;
                reqSVchDetail = "SALES";
                selectedAddDiscMode = cursor.getString(10).trim();
                // Stored Cash maps back to the spinner label Yes, anything else to No.
                selectedsalesMode = cursor.getString(8).trim().equals("Cash")?"Yes":"No";
                priceList = cursor.getString(6).trim();
                // The saved discount text is restored before onCreate attaches the field's
                // watcher, so it does not trigger updateTotal here.
                etAddDisc.setText(cursor.getString(11).trim());
                vchID1 = cursor.getInt(0);
                salesrecId = cursor.getInt(16);
                voucherNO1 = cursor.getString(1).trim();
                voucherNO2 = cursor.getString(15).trim();
                etNarration.setText(cursor.getString(17).trim());

                // The discount slab is looked up only for ledger parties when LDS is on.
                if (permissions.LDS == 1) {
                    if (LID > 0)
                        hasLedgerDiscoundSlab = dbUtils.hasDiscSlab(LID,LName);
                }

                // Payment details exist in two layouts. Without isPosCollection(), only a master-row RMode of
                // UPI or Account counts as a recorded collection mode. With isPosCollection(), split amounts
                // come from SalesPaymentModeDetails, and RModeOld is set even if that table has no
                // rows.
                if (selectedsalesMode.equals("Yes")){
                    if (!dbUtils.isPosCollection()) {
                        if (cursor.getString(18).trim().equals("UPI") || cursor.getString(18).trim().equals("Account")) {
                            RModeOld = true;
                            PMode=cursor.getString(18).trim();
                            CardNo = cursor.getString(19).trim();
                            BankName = cursor.getString(21).trim();
                            if (cursor.getString(18).trim().equals("Account")) {
                                BReference = cursor.getString(22).trim();
                            } else {
                                UReference = cursor.getString(22).trim();
                            }
                        }
                    } else {
                        RModeOld = true;
                        Cursor cursor1= db.rawQuery("SELECT PaymentMode,Amount,BankName,CardNo,Reference FROM SalesPaymentModeDetails WHERE MID=? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
                        if (cursor1 != null){
                            for (int i=0; i<cursor1.getCount(); i++){
                                cursor1.moveToPosition(i);
                                switch (cursor1.getString(0).trim()) {
                                    case "Cash":
                                        cashAmount=cursor1.getDouble(1);
                                        break;
                                    case "Card":
                                        cardAmount=cursor1.getDouble(1);
                                        BankName= cursor1.getString(2).trim();
                                        CardNo= cursor1.getString(3).trim();
                                        BReference= cursor1.getString(4).trim();
                                        break;
                                    case "UPI":
                                        upiAmount=cursor1.getDouble(1);
                                        UReference= cursor1.getString(4).trim();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            cursor1.close();
                        }
                    }
                }

                etCustomerName.setText(cursor.getString(9).trim());

                // Cash tendered is shown only when the stored amount is above zero.
                if (cursor.getDouble(20)>0.0){
                    etCashTendered.setText(cursor.getString(20).trim());
                } else {
                    etCashTendered.setText("");
                }

                etLPONO.setText(cursor.getString(23).trim());
                etLPONODate.setText(cursor.getString(24).trim());
                // The saved AM or PM replaces the default and selects the matching spinner entry;
                // an unknown value selects the first entry.
                selectedTimeStamp = cursor.getString(25).trim();
                spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp,selectedTimeStamp));
            }
            cursor.close();
        }


        getSupportActionBar().setTitle(LName);
        // Party-dependent flags; the intrastate test also takes the sales mode.
        ledgerIntraSate=dbUtils.isPartyStateValid(LID,LName,selectedsalesMode);
        ledgerisRegular=dbUtils.hasPartyGstin(LID,LName);
        ledgerGSTN=dbUtils.getPartyGstin(LID,LName);
        tvGSTIN.setText(ledgerGSTN);
        ledgerisTCSApplicable=dbUtils.isPartyTcsApplicable(LID,LName);
        ledgerPAN=dbUtils.getPanNumber(LID,LName);

        taxType="NA";
        // The NA value is overwritten at once by the configured tax type.
        taxType = Utils.gettaxType().trim();

        // The insertion order of this LinkedHashMap is the row order updateLedgerView draws.
        // Discount goes in first when isAddDiscItemWise() holds and after the tax and CESS rows otherwise, because
        // exactly one of the two isAdditionalDisc() blocks runs. Round Off, when present, is always last. Every
        // entry starts at 0.0.
        ledger = new LinkedHashMap<>();
        tvPriceList.setText(priceList);
        tvVoucherNo.setText(voucherNO1);
        tvDate.setText(dbUtils.getDateOf(voucherDate));

        // The voucher type row is shown when enabled, and locked for the Cash party.
        if (dbUtils.isSalesVchType()) {
            adapterVchType = new ArrayAdapter<>(this, R.layout.spiner_layout, vchType);
            spinnerVchType.setAdapter(adapterVchType);
            vchTypeView.setVisibility(View.VISIBLE);
            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
            if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")){
                spinnerVchType.setEnabled(false);
            }
        } else {
            vchTypeView.setVisibility(View.GONE);
        }

        // Three customer cases: a ledger party with LID above 0, a named walk-in with LID 0 and a
        // name other than Cash, and the Cash party. The name field shows and locks the party name
        // for the first two; receipt and collection views and the cash-tendered field depend on
        // the case and on AR and CSL.
        if (dbUtils.isCashSale()){
            adapterSMode = new ArrayAdapter<>(this, R.layout.spiner_layout, cashSale);
            spinnerSalesMode.setAdapter(adapterSMode);
            salesModeView.setVisibility(View.VISIBLE);
            etCustomerName.setVisibility(View.VISIBLE);
            if (LID>0) {
                etCustomerName.setText(LName);
                etCustomerName.setEnabled(false);
                spinnerSalesMode.setEnabled(true);
                if (permissions.AR == 1) {
                    AutoReceiptView.setVisibility(View.VISIBLE);
                    CollectionModeView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);
                }
            } else {
                if (LID==0 && !LName.isEmpty() && !LName.equals("Cash")){
                    etCustomerName.setText(LName);
                    etCustomerName.setEnabled(false);
                    spinnerSalesMode.setEnabled(true);
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                } else {
                    etCustomerName.setEnabled(true);
                    spinnerSalesMode.setEnabled(false);
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                    if (dbUtils.isSalesVchType()) {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        spinnerVchType.setEnabled(false);
                    }
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    } else {
                        cashTenderedField.setVisibility(View.GONE);
                    }
                }
            }
            if (dbUtils.isSalesVchType()) {
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                spinnerVchType.setEnabled(false);
            }

        } else {
            salesModeView.setVisibility(View.GONE);
            etCustomerName.setVisibility(View.GONE);
            if (permissions.AR == 1) {
                AutoReceiptView.setVisibility(View.VISIBLE);
            } else {
                AutoReceiptView.setVisibility(View.GONE);
            }
            CollectionModeView.setVisibility(View.GONE);
            cashTenderedField.setVisibility(View.GONE);
        }

        // The listener is not attached yet, so this restores the saved collection state without
        // opening a payment screen.
        swColectionMode.setChecked(RModeOld);


        // With LDS on the mode is forced to percent and both discount inputs are locked, since the
        // value is written from the slab.
        if (dbUtils.isAdditionalDisc()) {
            adapterDiscMode = new ArrayAdapter<>(this, R.layout.spiner_layout, discMode);
            spinnerDiscMode.setAdapter(adapterDiscMode);
            addDiscField.setVisibility(View.VISIBLE);
            if (permissions.LDS == 1) {
                selectedAddDiscMode="Per";
                spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(discMode, "Per"));
                spinnerDiscMode.setEnabled(false);
                etAddDisc.setEnabled(false);
            }
        } else {
            addDiscField.setVisibility(View.GONE);
        }

        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.0);
        }

        if (permissions.EXCS==1) {
            ledger.put("EXCISE", 0.0);
        }

        // GST gives SGST and CGST rows for an intrastate party, with KFCESS added for an
        // unregistered one under legacy rounding, or a single IGST row otherwise; VAT gives one
        // VAT row.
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

        if (permissions.CESS==1) {
            ledger.put("CESS", 0.0);
        }

        if (dbUtils.isAdditionalDisc() && !dbUtils.isAddDiscItemWise()) {
            ledger.put("Discount", 0.0);
        }

        if (ledgerisTCSApplicable) {
            ledger.put("TCS", 0.0);
        }

        if (isRoundOff) {
            ledger.put("Round Off", 0.0);
        }

        // Default receipt numbered from the existing receipt fields; replaced below either by the
        // saved receipt or by a new number.
        receipt = new ReceiptDetails();
        receipt.invoiceNo = vchID2;
        receipt.voucherNo = voucherNO2;
        receipt.receieptMode = "Cash";

        // Negative outstanding is shown with the credit label in green with the sign removed,
        // positive with the debit label in red, zero in red with no label: -250 with currencyNOD 2
        // shows the credit label and 250.00.
        openingBalance = dbUtils.getOutstandingSum( LID,LName);
        if (openingBalance<0) {
            tvOutStanding.setText(getResources().getString(R.string.lbl_creditBalance)+" "+String.format("%."+currencyNOD+"f", (openingBalance*-1)));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kgreen));
        } else if (openingBalance>0){
            tvOutStanding.setText(getResources().getString(R.string.lbl_debitBalance)+" "+String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kred));
        } else {
            tvOutStanding.setText(String.format("%."+currencyNOD+"f", openingBalance));
            tvOutStanding.setTextColor(getResources().getColor(R.color.kred));
        }

        closingSalesBalance = 0.0;
        closingBalance = 0.0;
        voucherTotalAmt=0.0;
        voucherTotalTaxAmt=0.0;
        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
        spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
        spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
        // Both spinners end up disabled, so sales mode and voucher type cannot be changed while
        // editing.
        spinnerSalesMode.setEnabled(false);
        spinnerVchType.setEnabled(false);

        // Consignee data is reloaded only when CA is on; otherwise it stays the empty object set
        // in onCreate.
        if (permissions.CA==1) {
            setConsigneeAddressDetails();
        }

        //Set sales voucher details
        setItemDetails();

        // A linked receipt is loaded into the receipt object and the amount field, and its amount
        // is kept as recVoucherAmountOld; voucherNO2 from the sale row stays the receipt number.
        if (salesrecId > 0) {
            Cursor cursor2 = db.rawQuery("SELECT VchId,VoucherNo,RMode,Account,chqdate,chqno,Bankname,Brname,VoucherDate,VoucherAmount,Status,salesId FROM ReceiptMaster WHERE _id=?", new String[]{String.valueOf(salesrecId)});
            if (cursor2 != null) {
                if (cursor2.getCount() > 0) {
                    cursor2.moveToPosition(0);
                    vchID2 = cursor2.getInt(0);
                    receipt.invoiceNo = cursor2.getInt(0);
                    receipt.voucherNo = voucherNO2;
                    receipt.receieptMode = cursor2.getString(2).trim();
                    receipt.account = cursor2.getString(3).trim();
                    receipt.chequeDate = cursor2.getString(4).trim();
                    receipt.chequeNo = cursor2.getString(5).trim();
                    receipt.bankName = cursor2.getString(6).trim();
                    receipt.branchName = cursor2.getString(7).trim();
                    receipt.amount = cursor2.getDouble(9);
                    receipt.recStatus = cursor2.getInt(10);
                    etRecAmt.setText(MRApplication.decimal.format(receipt.amount));
                    recVoucherAmountOld=receipt.amount;
                }
                cursor2.close();
            }
        } else {
            // No linked receipt yet: take the next receipt number so one can be created on save.
            getNewVoucherDetails();
            receipt = new ReceiptDetails();
            receipt.invoiceNo = vchID2New;
            receipt.voucherNo = voucherNO2New;
            receipt.receieptMode = "Cash";
        }
    }

    /**
     * Redraws one name and value row per ledger entry in map order, formatted to currencyNOD
     * places; the old rows are removed first so repeated calls do not stack.
     */
    private void updateLedgerView(){
        llTaxField.removeAllViews();
        minFlater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi;
        TextView tvName,tvValue;
        for (String lname: ledger.keySet()) {
            vi = minFlater.inflate(R.layout.tax_row_expand, null, false);
            tvName= (TextView) vi.findViewById(R.id.tvName);
            tvValue=(TextView) vi.findViewById(R.id.tvValue);
            tvName.setText(lname);
            tvValue.setText(String.format("%."+currencyNOD+"f", ledger.get(lname)));
            llTaxField.addView(vi);
        }
    }

    /**
     * Blank or a lone dot count as 0; any other text is parsed as a number.
     */
    private void updateReceiveAmt(){
        if (etRecAmt.getText().toString().trim().equals("") || etRecAmt.getText().toString().trim().equals("."))
            receiveAmt = 0;
        else
            receiveAmt = Double.parseDouble(etRecAmt.getText().toString().trim());
    }

	/**
	 * Recomputes all totals from the cart in two queries. The first gives the subtotal of lines
	 * above zero; the second, built from the discount and tax settings, gives tax, CESS, KFC, TCS
	 * and excise sums. Values are added into voucherTotalAmt and the ledger map in a fixed order,
	 * round off is applied last, and the labels, ledger rows and change due are refreshed.
	 */
	private void updateTotal() {
		voucherTotalAmt = 0;
		voucherTotalTaxAmt = 0;
		// Parsed before the slab may change the field, then parsed again below.
		EAddDisc = etAddDisc.getText().toString().trim().length() >0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;
		String tableName = "ItemDetailsCart", filterCondition = "ic.PartyID=?";
		if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
			tableName = "ExtraQtyFieldsCart";
			filterCondition = "ic.LID=?";
		}
		double subTotal=0;
		// Only lines with a total above zero count towards the subtotal.
		cTotal = db.rawQuery("SELECT SUM(" +
				"ifnull(ic.TotalAMT,0)) subTotal," +
				"SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")) " +
				"subTotal2 " +
				" FROM " + tableName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
				" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+filterCondition+" " +
				" and ic.CompanyID=? and ic.TotalAMT>0",new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				subTotal = cTotal.getDouble(0);
				voucherTotalAmt += cTotal.getDouble(0);
			}
			cTotal.close();
		}

		// The slab value is written into the discount field; with LDS on the field's watcher does
		// not call updateTotal, so writing it here does not start another pass.
		if(permissions.LDS==1 && hasLedgerDiscoundSlab){
			double slabCheckingVoucherAmt = getSlabCheckingVoucherAmt();
			etAddDisc.setText(dbUtils.getDiscountSlab(LID,LName,slabCheckingVoucherAmt));
		}
		EAddDisc = etAddDisc.getText().toString().trim().length() >0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")  ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;
		tvSubTotal.setText(String.format("%."+currencyNOD+"f", voucherTotalAmt));
		// discount
		if (dbUtils.isAdditionalDisc()) {
			// Item-wise mode takes the discount off before the taxes, which are then worked out on
			// the reduced line amounts. Percent mode: 5 on a subtotal of 200 gives 10.00, stored
			// as -10.00 in the ledger and taken off the total.
			if (dbUtils.isAddDiscItemWise()) {
				if (selectedAddDiscMode.equals("Amt")) {
					AddDiscAmt = EAddDisc;
				} else {
					AddDiscAmt = dbUtils.roundValue((EAddDisc * (subTotal))/100,currencyNOD);
				}
				// A positive discount is stored negated; a zero or negative entry is stored as it
				// is. Either way the total changes by minus AddDiscAmt.
				if(AddDiscAmt > 0){
					ledger.put("Discount", (AddDiscAmt)*-1);
				}else{
					ledger.put("Discount", AddDiscAmt);
				}
				voucherTotalAmt +=(AddDiscAmt * -1);
			}
		} else {
			AddDiscAmt = 0;
			voucherTotalAmt += 0 ;
		}
		String exciseQry="",ledgerTCSQry="";
		// Excise per line is total times Excise rate, rounded; without excise the expression is
		// the literal 0.
		if (permissions.EXCS==1) {
			exciseQry = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009,"+currencyNOD+")";
		}else{
			exciseQry="0";
		}

		/**
		 * TCS Calculation
		 */
		if (ledgerisTCSApplicable) {

			// The TCS rate comes from getTcsRate with the PAN length.
			double mIT_TCS = dbUtils.getTcsRate(ledgerPAN.trim().length());
			ledgerTCSQry += "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
					"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*SGST/100)+0.00000000000009,"+currencyNOD+")+" +
					"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*CGST/100)+0.00000000000009,"+currencyNOD+")+" +
					"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
					"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")+" +
					exciseQry+")-"+AddDiscAmt+")*"+mIT_TCS+"/100)+0.00000000000009,"+currencyNOD+")";
			if (!ledgerIntraSate) {
				ledgerTCSQry = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*IGST/100)+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")+" +
						exciseQry+")-"+AddDiscAmt+")*"+mIT_TCS+"/100)+0.00000000000009,"+currencyNOD+")";
			}
		}else{
			ledgerTCSQry = "0";
		}

		// Columns: 0 subtotal, 1 rounded subtotal, 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS, 8
		// excise. The VAT branch below reads column 4.
		String totalQry = "SELECT SUM(" +
				"ifnull(ic.TotalAMT,0)) subTotal," +
				"SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")) subTotal2," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*SGST/100)+0.00000000000009,"+currencyNOD+")) SGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*CGST/100)+0.00000000000009,"+currencyNOD+")) CGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*IGST/100)+0.00000000000009,"+currencyNOD+")) IGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")) CESSAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")) KFCAmt," +ledgerTCSQry+" as TCSAmt," +
				"SUM(" +
				""+exciseQry+") as ExciseAmt " +
				" FROM " + tableName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
				" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+filterCondition+" " +
				" and ic.CompanyID=?  and ic.TotalAMT>0";

		// item-wise discount: excise, taxes and TCS are computed on the discounted item amounts
		if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
			// Each line's share of the discount is AddDiscAmt * TotalAMT / subTotal; with 10 off a
			// subtotal of 200 a line of 50 is taxed on 47.50, and the excise base is reduced the
			// same way.
			if (permissions.EXCS==1) {
				exciseQry = "round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+"))*Excise/100)+0.00000000000009,"+currencyNOD+")";
			}else{
				exciseQry="0";
			}
			if (ledgerisTCSApplicable) {
				double mIT_TCS = dbUtils.getTcsRate(ledgerPAN.trim().length());
				ledgerTCSQry = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*SGST/100)+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*CGST/100)+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
						"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")+" +
						exciseQry+")-"+AddDiscAmt+")*"+mIT_TCS+"/100)+0.00000000000009,"+currencyNOD+")";
				if (!ledgerIntraSate) {
					ledgerTCSQry = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")+" +
							"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*IGST/100)+0.00000000000009,"+currencyNOD+")+" +
							"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")+" +
							"round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")+" +
							exciseQry+")-"+AddDiscAmt+")*"+mIT_TCS+"/100)+0.00000000000009,"+currencyNOD+")";
				}
			}
			totalQry = "SELECT SUM(" +
					"ifnull(ic.TotalAMT,0)) subTotal," +
					"SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+currencyNOD+")) subTotal2," +
					"SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*SGST/100)+0.00000000000009,"+currencyNOD+")) SGSTAmt," +
					"SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*CGST/100)+0.00000000000009,"+currencyNOD+")) CGSTAmt," +
					"SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*IGST/100)+0.00000000000009,"+currencyNOD+")) IGSTAmt," +
					"SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*CESS/100)+0.00000000000009,"+currencyNOD+")) CESSAmt," +
					"SUM(round(((ifnull(ic.TotalAMT,0)-("+AddDiscAmt+"*ifnull(ic.TotalAMT,0)/"+subTotal+")+"+exciseQry+")*KFC/100)+0.00000000000009,"+currencyNOD+")) KFCAmt," +ledgerTCSQry+" as TCSAmt," +
					"SUM(" +
					""+exciseQry+") as ExciseAmt " +
					" FROM " + tableName + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
					" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "+filterCondition+" " +
					" and ic.CompanyID=? and ic.TotalAMT>0";
		}
		// Bound in order: godown, party, company.
		cTotal = db.rawQuery(totalQry,new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				// Each component is written to its ledger row and added to the total; only SGST,
				// CGST, IGST and VAT go into voucherTotalTaxAmt.
				if (permissions.EXCS==1) {
					ledger.put("EXCISE", (cTotal.getDouble(8)));
					voucherTotalAmt += (cTotal.getDouble(8)) ;
				}
				if (taxType.equals("GST")) {
					if (ledgerIntraSate) {
						ledger.put("SGST", (cTotal.getDouble(2)));
						voucherTotalAmt += (cTotal.getDouble(2)) ;
						voucherTotalTaxAmt += (cTotal.getDouble(2)) ;
						ledger.put("CGST", (cTotal.getDouble(3)));
						voucherTotalAmt += (cTotal.getDouble(3)) ;
						voucherTotalTaxAmt += (cTotal.getDouble(3)) ;
						if (!ledgerisRegular) {
							if(dbUtils.isLegacyRounding()) {
								ledger.put("KFCESS", (cTotal.getDouble(6)));
								voucherTotalAmt += (cTotal.getDouble(6));
							}
						}
					} else {
						ledger.put("IGST", (cTotal.getDouble(4)));
						voucherTotalAmt += (cTotal.getDouble(4)) ;
						voucherTotalTaxAmt += (cTotal.getDouble(4)) ;
					}
				} else if (taxType.equals("VAT")) {
					ledger.put("VAT", (cTotal.getDouble(4)));
					voucherTotalAmt += (cTotal.getDouble(4)) ;
					voucherTotalTaxAmt += (cTotal.getDouble(4)) ;
				}
				if (permissions.CESS==1) {
					ledger.put("CESS", (cTotal.getDouble(5)));
					voucherTotalAmt += (cTotal.getDouble(5)) ;
				}
				// Without item-wise mode the discount is taken after the taxes, which were
				// computed on the undiscounted amounts.
				if (dbUtils.isAdditionalDisc()) {
					if (!dbUtils.isAddDiscItemWise()) {
						if (selectedAddDiscMode.equals("Amt")) {
							AddDiscAmt = EAddDisc;
						} else {
							AddDiscAmt = dbUtils.roundValue((EAddDisc * subTotal)/100,currencyNOD);
						}
						if(AddDiscAmt > 0){
							ledger.put("Discount", (AddDiscAmt)*-1);
						}else{
							ledger.put("Discount", AddDiscAmt);
						}
						voucherTotalAmt +=(AddDiscAmt * -1);
					}
				} else {
					AddDiscAmt = 0;
					voucherTotalAmt += 0 ;
				}

				// TCS is rounded to whole units before it is stored and added.
				if (ledgerisTCSApplicable) {
					ledger.put("TCS",dbUtils.roundValue(cTotal.getDouble(7),0));
					voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7),0);
				}

				// round the total to the configured step; unknown steps round to the whole unit
				if (isRoundOff) {
					double roundupamount = 0, amt10, intAmt, roundoffAmt = 0;
					intAmt = dbUtils.roundValue(voucherTotalAmt,0);
					// amt10 is the fraction beyond the whole part in the smallest money unit:
					// 103.37 with currencyNOD 2 gives 37.
					amt10 = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt)*Math.pow(10,currencyNOD),0);
					switch (roundtovalue) {
						case "0.50":
						case "0.050":
						case "0.500":
							// Half-unit rounding: remainders up to 24 go down, others up to the
							// next 50. 103.12 gives -0.12 for 103.00, 103.37 gives +0.13 for
							// 103.50, 103.62 gives -0.12 for 103.50 and 103.87 gives +0.13 for
							// 104.00.
							if (amt10 == 0 ||amt10==50) {
							} else {

								roundupamount = (amt10%50) * Math.pow(10,currencyNOD*-1);
								if (roundupamount >0 && roundupamount<=Math.pow(10,currencyNOD*-1)*24) {
									roundoffAmt = roundupamount *-1;
								} else {
									if (roundupamount != 0) {
										roundoffAmt = (50*Math.pow(10,currencyNOD*-1))  - roundupamount;
									} else {
										roundoffAmt = roundupamount;
									}
								}

							}
							break;
						case "0.25":
						case "0.025":
						case "0.250":
							// Quarter rounding: remainders up to 12 go down, others up to the next
							// 25. 103.37 gives -0.12 for 103.25 and 103.38 gives +0.12 for 103.50.
							if (amt10 == 0 || amt10==50||amt10==25 ||amt10==75) {
							} else {

								roundupamount = (amt10%25) * Math.pow(10,currencyNOD*-1);
								if (roundupamount >0 && roundupamount<=Math.pow(10,currencyNOD*-1)*12) {
									roundoffAmt = roundupamount *-1;
								} else {
									if (roundupamount != 0) {
										roundoffAmt = (25*Math.pow(10,currencyNOD*-1))  - roundupamount;
									} else {
										roundoffAmt = roundupamount;
									}
								}

							}
							break;
						default:
							// Any other step rounds to the whole unit: if roundValue gives 103 for
							// 103.37, the Round Off row is -0.37.
							roundoffAmt = intAmt - voucherTotalAmt;
							break;
					}
					ledger.put("Round Off",dbUtils.roundValue(roundoffAmt,currencyNOD));
					voucherTotalAmt +=dbUtils.roundValue(roundoffAmt,currencyNOD);
				}

				// The final total is rounded once more to money decimals before display.
				voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt,currencyNOD);
				tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));

			}
			cTotal.close();
		}
		// The ledger rows and the change-due label are refreshed from the new values.
		updateLedgerView();
		UpdateCashTendered();
	}


    /**
     * ZXing's parser returns null for results it did not start, which then go to the default
     * handling; a scan with no contents shows Cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Utils.showToast("Cancelled", 1);
            } else {
                SearchAndAddBarCodeItem(scanResult.getContents().trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * The confirm checkbox just sets confirmStatus. The collection switch opens a payment screen
     * when turned on and clears the payment details when turned off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        switch (id) {
            case R.id.chConfirmed:

                confirmStatus = isChecked;
                break;
            case R.id.swColectionMode:
                if (isChecked) {
                    // A collection mode needs a total above zero; otherwise the switch is turned
                    // back off.
                    if (voucherTotalAmt > 0) {
                        RMode = true;
                        // Without split collection, a UPI company picks the mode on the selection
                        // screen; otherwise a default bank makes it an Account collection with no
                        // screen, and without one the selection screen opens. The cash-tendered
                        // field is hidden whenever the screen opens.
                        if (!dbUtils.isPosCollection()) {
                            if (dbUtils.isUpidCompany()) {
                                Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPaymentModeSelectionActivity.class);
                                intentCheque.putExtra("PMODE", PMode);
                                intentCheque.putExtra("BANK", BankName);
                                intentCheque.putExtra("CARDNO", CardNo);
                                intentCheque.putExtra("BREFERENCE", BReference);
                                intentCheque.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intentCheque);
                                cashTenderedField.setVisibility(View.GONE);
                            } else if (dbUtils.getBankDefaultFlag().equals("Yes")) {
                                PMode = "Account";
                                BankName = dbUtils.getBankDefault();

                            } else {
                                Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPaymentModeSelectionActivity.class);
                                intentCheque.putExtra("PMODE", PMode);
                                intentCheque.putExtra("BANK", BankName);
                                intentCheque.putExtra("CARDNO", CardNo);
                                intentCheque.putExtra("BREFERENCE", BReference);
                                intentCheque.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intentCheque);
                                cashTenderedField.setVisibility(View.GONE);
                            }

                        } else {
                            // Split collection sets PMode to POS and opens the POS screen with the
                            // total and the current split.
                            PMode = "POS";
                            Intent intentCheque = new Intent(SalesUpdateActivity.this, SalesPOSCollectionActivity.class);
                            intentCheque.putExtra("VCHAMT", voucherTotalAmt);
                            intentCheque.putExtra("BANK", BankName);
                            intentCheque.putExtra("CARDNO", CardNo);
                            intentCheque.putExtra("BREFERENCE", BReference);
                            intentCheque.putExtra("UREFERENCE", UReference);
                            intentCheque.putExtra("CARDAMT", cardAmount);
                            intentCheque.putExtra("UPIAMT", upiAmount);

                            responseSPOSMode.launch(intentCheque);

                        }


                    } else {
                        Utils.showToast("Please Check Voucher AMT", 1);
                        swColectionMode.setChecked(false);
                    }
                } else {
                    // Turning the switch off forgets the mode and references and shows the
                    // cash-tendered field again when CSL is on.
                    RMode = false;
                    PMode = "";
                    BankName = "";
                    CardNo = "";
                    BReference = "";
                    UReference = "";
                    if (userMenuSettings.CSL == 1)
                        cashTenderedField.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    /**
     * Handles taps by comparing the view against the stored fields. Save runs the checks below in
     * order and returns at the first failure with the button enabled again.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            btnSave.setEnabled(false);
            // Unless advance receipts are allowed, a receipt above the total is refused.
            if (!dbUtils.isArAdvanceAmt()) {
                if (receipt.amount > 0 && receipt.amount > voucherTotalAmt) {
                    Utils.showToast("Please Correct Receipt Amount", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            // A cart line below its minimum rate blocks saving.
            if (dbUtils.hasBelowMinimumRateItems()) {
                showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
                btnSave.setEnabled(true);
                return;
            }
            if (!confirmStatus) {
                Utils.showToast("Confirm Sales Before Save", 1);
                btnSave.setEnabled(true);
                return;
            }
            if (userMenuSettings.ZRI == 1) {
                if (dbUtils.hasZeroRateCartItems()) {
                    Utils.showToast("Item Rate Should Greater Than Zero", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            if (dbUtils.isLpoNo()) {
                if (etLPONO.getText().toString().trim().length() > 0 && etLPONODate.getText().toString().trim().length() <= 0) {
                    Utils.showToast("Please select LPO Date", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }


            if (dbUtils.isBillBlocking() && dbUtils.isBillBlockInSales()) {
                // diff is minus the outstanding this voucher already added: an old sale of 1000
                // with a receipt of 400 gives -600, so a new total of 1000 reaches the
                // credit-limit check as 400.
                double diff = (salesVoucherAmountOld - recVoucherAmountOld) * -1;
                // Blocking applies only to credit sales.
                if (!selectedsalesMode.equals("Yes")) {
                    if ((dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LID))
                            || (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, diff))
                            || (dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LID))) {
                        // When the party is blocked: without auto receipt any credit sale is
                        // refused; with it, a receipt that covers only part of the total is
                        // refused, and otherwise diff plus the unpaid amount is checked against
                        // the credit limit.
                        if (permissions.AR == 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (receipt.amount > 0 && (voucherTotalAmt - receipt.amount) > 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, diff + (voucherTotalAmt - receipt.amount))) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    } else {
                        // A party that is not blocked is still checked against the credit limit
                        // with diff plus the full new total.
                        if (dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LID, diff + voucherTotalAmt)) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                }
            }

            saveSaleEntry();
        } else if (v == btnScanItem) {
            // Starts the ZXing scanner in any orientation; the result comes back through
            // onActivityResult.
            final IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(false);
            integrator.initiateScan();
        } else if (v == btnAddItemList) {
            // A change of items needs a fresh confirmation.
            chConfirmed.setChecked(false);

            Intent i = new Intent(this, AddSalesItemListActivity.class);
            // Later assignments override earlier ones. hasXQtyEntry() or MPLG wins over every other choice,
            // then AUT or isDialogItemEntry(), then itemImage.
            if (permissions.groupwise == 1) {
                i = new Intent(this, AddSalesGroupWiseItemListNewActivity.class);
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    i = new Intent(this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);
                } else {
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesGroupWiseItemWithImageListActivity.class);
                    }
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    i = new Intent(this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }
            } else {
                if (permissions.AUT == 1 || dbUtils.isDialogItemEntry()) {
                    i = new Intent(this, AddSalesDialogEntryItemListActivity.class);
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else {
                    if (permissions.itemImage == 1) {
                        i = new Intent(this, AddSalesItemWithImageListActivity.class);
                    }
                }
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                    i = new Intent(this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }

            // The picker gets the party, sales mode, price list and this voucher's id, with
            // ISUPDATE set.
            i.putExtra("LID", LID);
            i.putExtra("LNAME", LName);
            i.putExtra("SMODE", selectedsalesMode);
            i.putExtra("PRICELIST", priceList);
            i.putExtra("VCHTYPE", "SALES");
            i.putExtra("ISUPDATE", true);
            i.putExtra("MASTERID", ID);

            startActivity(i);

        } else if (v == etRecAmt) {

            // Opens the receipt dialog with the existing receipt number, or the next one when the
            // sale has none yet. UPDATE is 1 when an amount is already entered and SINVOICEUPDATE
            // marks an existing receipt.
            Intent intent = new Intent(this, ReceiptDialogActivity.class);

            if (salesrecId > 0) {
                intent.putExtra("VCHID", vchID2);
                intent.putExtra("VoucherNo", voucherNO2);
            } else {
                intent.putExtra("VCHID", vchID2New);
                intent.putExtra("VoucherNo", voucherNO2New);
            }
            Utils.showToast("AMT : " + voucherTotalAmt, 1);
            intent.putExtra("salesAMT", voucherTotalAmt);
            intent.putExtra("ReceiptDATA", receipt);
            if (receipt.amount > 0) {
                intent.putExtra("UPDATE", 1);
            } else {
                intent.putExtra("UPDATE", 0);
            }
            if (salesrecId > 0) {
                intent.putExtra("SINVOICEUPDATE", true);
            } else {
                intent.putExtra("SINVOICEUPDATE", false);
            }
            activityResultforReceiept.launch(intent);

        } else if (v == tvPriceList) {
            // The price list can only be changed while the list is empty.
            if (c != null && c.getCount() > 0) {
                Utils.showToast("PriceList could not change", 1);
            } else {
                chConfirmed.setChecked(false);
                Intent i = new Intent(this, SelectFieldsActivity.class);
                i.putExtra("FILTER", "PRICELIST");
                activityResultforPriceList.launch(i);
            }

        } else if (v == lblcupi) {
            // The label reopens the matching payment screen only while the collection switch is
            // on.
            if (swColectionMode.isChecked()) {
                if (!dbUtils.isPosCollection()) {
                    Intent intentCheque = new Intent(this, SalesPaymentModeSelectionActivity.class);
                    intentCheque.putExtra("PMODE", PMode);
                    intentCheque.putExtra("BANK", BankName);
                    intentCheque.putExtra("CARDNO", CardNo);
                    intentCheque.putExtra("BREFERENCE", BReference);
                    intentCheque.putExtra("UREFERENCE", UReference);

                    responseSMode.launch(intentCheque);
                } else {
                    Intent intentCheque = new Intent(this, SalesPOSCollectionActivity.class);
                    intentCheque.putExtra("VCHAMT", voucherTotalAmt);
                    intentCheque.putExtra("BANK", BankName);
                    intentCheque.putExtra("CARDNO", CardNo);
                    intentCheque.putExtra("BREFERENCE", BReference);
                    intentCheque.putExtra("UREFERENCE", UReference);
                    intentCheque.putExtra("CARDAMT", cardAmount);
                    intentCheque.putExtra("UPIAMT", upiAmount);

                    responseSPOSMode.launch(intentCheque);
                }
            }
        } else if (v == btnSchemeOffer) {
            // Opens scheme selection for this party and voucher.
            Intent intent = new Intent(this, SchemeSelectionActivity.class);
            intent.putExtra("LID", LID);

            intent.putExtra("REQUEST", "SALES");
            intent.putExtra("ISUPDATE", true);
            intent.putExtra("MASTERID", ID);
            startActivity(intent);

        } else if (v == etLPONODate) {
            // dateFilter 1 routes the picked date into the LPO date field.
            dateFilter = 1;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "LPO Date");

        } else if (v == btnChangeAddress) {
            // Sends the current consignee data; the result is handled by
            // activityforConsigneeResult.
            Intent i = new Intent(this, ConsigneeAddressActivity.class);
            i.putExtra("DATA", consigneeData);
            i.putExtra("LID", LID);
            activityforConsigneeResult.launch(i);
        }
    }


    /**
     * Reads settings and permissions, binds views, loads the voucher through setSalesDetailsEntry,
     * then attaches listeners and the back callback. Loading before attaching means that restoring
     * the discount text and collection switch does not run the handlers below.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_entry);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        // These settings are kept in static fields, so they are read again each time the screen is
        // created.
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();
        consigneeData = new LedgerConsigneeAddressData();

        // 0 when the extra is missing.
        ID = getIntent().getIntExtra("ID", 0);

        getSupportActionBar().setTitle("Sales");
        salesModeView = findViewById(R.id.layout4);
        vchTypeView = findViewById(R.id.layout5);
        addDiscField = findViewById(R.id.layout76);
        spinnerSalesMode = findViewById(R.id.spinner1);
        spinnerVchType = findViewById(R.id.spinner2);
        spinnerDiscMode = findViewById(R.id.spinner3);

        tvVoucherNo = findViewById(R.id.tvVNo);
        tvDate = findViewById(R.id.tvDate);
        tvOutStanding = findViewById(R.id.tvOutStanding);
        tvPriceList = findViewById(R.id.tvPriceList);
        tvAmount = findViewById(R.id.tvAmount);
        btnSave = findViewById(R.id.button7);
        addDiscField = findViewById(R.id.layout76);
        etAddDisc = findViewById(R.id.etAddDisc);
        etRecAmt = findViewById(R.id.etReceivedAmount);
        etCustomerName = findViewById(R.id.etCustomerName);
        btnAddItemList = findViewById(R.id.button_add_item);
        btnScanItem = findViewById(R.id.button_scanner);
        lvItems = findViewById(R.id.itemsRecycleView);
        tvAmount = findViewById(R.id.tvAmount);
        llTaxField = findViewById(R.id.labelAti);
        tvSubTotal = findViewById(R.id.tvSubTotal);

        row1 = findViewById(R.id.row1);
        ReceieptView = findViewById(R.id.ReceieptView);
        tvGSTIN = findViewById(R.id.tvGstin);
        chConfirmed = findViewById(R.id.chConfirmed);
        NarrationView = findViewById(R.id.NarrationView);
        etNarration = findViewById(R.id.etNarration);
        AutoReceiptView = findViewById(R.id.AutoReceiptView);
        CollectionModeView = findViewById(R.id.CollectionModeView);
        swColectionMode = findViewById(R.id.swColectionMode);
        etBarcode = findViewById(R.id.etBarCode);
        cashTenderedField = findViewById(R.id.CashTenderedField);
        etCashTendered = findViewById(R.id.etCashTendered);
        tvCashTenderedBalance = findViewById(R.id.tvCashTenderedBalance);
        lblcupi = findViewById(R.id.lbl_cupi);
        btnSchemeOffer = findViewById(R.id.button_scheme);
        tvItemCount = findViewById(R.id.itemCount);
        LPONOView = findViewById(R.id.LPONOView);
        etLPONO = findViewById(R.id.etLPONO);
        etLPONODate = findViewById(R.id.etLPONODate);
        GSTNView = findViewById(R.id.GSTNView);
        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = findViewById(R.id.spinner7);
        btnChangeAddress = findViewById(R.id.button_address);

        if (permissions.CA == 1)
            btnChangeAddress.setVisibility(View.VISIBLE);
        else
            btnChangeAddress.setVisibility(View.GONE);

        if (dbUtils.isGstDisplay())
            GSTNView.setVisibility(View.VISIBLE);
        else
            GSTNView.setVisibility(View.GONE);

        // HDSC hides the discount column header; the tax header is hidden when tax percent is
        // hidden or in the single-entry view.
        if (userMenuSettings.HDSC == 1) {
            lblDiscField = findViewById(R.id.labelDisc);
            lblDiscField.setVisibility(View.GONE);
        }
        if (dbUtils.isHideTaxPerc() ||
                dbUtils.isXfSingleEntryView()) {
            lblTaxField = findViewById(R.id.labelTax);
            lblTaxField.setVisibility(View.GONE);
        }
        // VoucherDate is static, so a date picked on an earlier instance is cleared here;
        // otherwise saving would reuse it.
        VoucherDate = "";
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(), DividerItemDecoration.VERTICAL));
        // Runs after the views above are bound, since it fills them.
        setSalesDetailsEntry();
        etAddDisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With LDS on, updateTotal itself writes this field, so the watcher stays idle to
                // avoid calling it again.
                if (permissions.LDS == 0)
                    updateTotal();
            }
        });
        // Tapping the right drawable of the total toggles the breakdown row.
        tvAmount.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(tvAmount) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {
                if (row1.getVisibility() == View.VISIBLE)
                    row1.setVisibility(View.GONE);
                else
                    row1.setVisibility(View.VISIBLE);
                return false;
            }

        });
        etCashTendered.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UpdateCashTendered();
            }
        });

        spinnerVchType.setOnItemSelectedListener(this);
        spinnerDiscMode.setOnItemSelectedListener(this);
        spinnerSalesMode.setOnItemSelectedListener(this);
        spinnerTimeStamp.setOnItemSelectedListener(this);
        btnAddItemList.setOnClickListener(this);
        btnScanItem.setOnClickListener(this);
        etRecAmt.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvPriceList.setOnClickListener(this);
        chConfirmed.setOnCheckedChangeListener(this);
        swColectionMode.setOnCheckedChangeListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);

        // With CSL on, pressing Done, Next or Enter in the barcode field adds the item and focus
        // on the list moves to the field; in both cases tapping the field's left drawable opens
        // the scanner.
        if (userMenuSettings.CSL == 1) {
            etBarcode.setOnEditorActionListener(this);
            lvItems.setOnFocusChangeListener(this);
            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {
                    IntentIntegrator integrator = new IntentIntegrator(SalesUpdateActivity.this);
                    integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
                    integrator.setOrientationLocked(true);
                    integrator.setBeepEnabled(false);
                    integrator.initiateScan();
                    return true;
                }
            });
        } else {
            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {
                    IntentIntegrator integrator = new IntentIntegrator(SalesUpdateActivity.this);
                    integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    integrator.setPrompt("Place a barcode inside the rectangle to scan it.");
                    integrator.setOrientationLocked(true);
                    integrator.setBeepEnabled(false);
                    integrator.initiateScan();
                    return true;
                }
            });
        }

        // The voucher date can be picked only under the same conditions that let saveSaleEntry
        // keep it.
        if (dbUtils.isChangeVchDate() &&
                userMenuSettings.CVD == 1 && !dbUtils.getVoucherDateDefaultFlag().equals("Yes"))
            tvDate.setOnLongClickListener(this);

        lblcupi.setOnClickListener(this);
        etLPONODate.setOnClickListener(this);

        // Registered with this activity as owner, so it is removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Closes the three cursor fields and empties the cart tables, so the carts are left empty
     * whether the screen was saved or abandoned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (c != null) c.close();
        if (cr != null) cr.close();
        if (cTotal != null) cTotal.close();
        clearItemCartDetails();
    }

    /**
     * Handles Done, Next and an Enter key down; returning true consumes the action in every case.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                // Items are added by code only for the Cash party or a ledger party; a named
                // walk-in customer is ignored.
                if ((LID == 0 && LName.equals("Cash")) || LID > 0)
                    SearchAndAddBarCodeItem(etBarcode.getText().toString().trim());
            }
        }
        return true;
    }

    /**
     * Focus landing on the item list is moved to the barcode field so typing continues there.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.itemsRecycleView) {
            if (hasFocus) {
                setFocusOnBarCode();
            }
        } else {
            v.requestFocus();
        }

    }

    /**
     * Opens an editor for a tapped line; the confirmation is cleared first.
     */
    @Override
    public void onItemClick(SItemListDataHolder data) {
        chConfirmed.setChecked(false);
        // Editing is allowed when O2S is 0, when SVDU is 1, or when the line has RefServerMId 0.
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            Intent intent = new Intent(this, UpdateItemEntryActivity.class);
            // Later choices override earlier ones: the extra quantity editor wins over the dialog
            // editor, and its consolidated form is used in the single-entry view.
            if (permissions.AUT == 1 || dbUtils.isDialogItemEntry())
                intent = new Intent(this, UpdateItemDialogEntryActivity.class);
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                intent = new Intent(this, UpdateItemXFieldDialogEntryActivity.class);
                if (dbUtils.isXfSingleEntryView())
                    intent = new Intent(this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
            intent.putExtra("FROM", "SALES");
            intent.putExtra("LID", LID);
            intent.putExtra("INTRASTATE", ledgerIntraSate);
            intent.putExtra("REGULARSTATUS", ledgerisRegular);
            intent.putExtra("TAXTTYPE", taxType);
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("DATA", data);
            intent.putExtra("UPDATESTATUS", true);
            startActivity(intent);
        }
    }

    /**
     * Spinner changes: sales mode adjusts the voucher type and the receipt and collection views,
     * voucher type sets reqSVchDetail, discount mode recomputes totals, and time stamp stores AM
     * or PM.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        switch (parent.getId()) {
            case R.id.spinner1:
                selectedsalesMode = ((TextView) view).getText().toString().trim();
                if (dbUtils.isSalesVchType()) {
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                    }
                }
                if (selectedsalesMode.equals("No")) {
                    if (permissions.AR == 1)
                        AutoReceiptView.setVisibility(View.VISIBLE);
                    else
                        AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.GONE);
                    cashTenderedField.setVisibility(View.GONE);

                } else {
                    AutoReceiptView.setVisibility(View.GONE);
                    CollectionModeView.setVisibility(View.VISIBLE);

                    if (userMenuSettings.CSL == 1)
                        cashTenderedField.setVisibility(View.VISIBLE);
                    else
                        cashTenderedField.setVisibility(View.GONE);
                }
                // The intrastate flag takes the sales mode, so it is recomputed here.
                ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
                break;
            case R.id.spinner2:
                // Without the VchType permission the type is forced back to B2B.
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
                break;
            case R.id.spinner3:
                selectedAddDiscMode = ((TextView) view).getText().toString().trim();
                updateTotal();
                break;
            case R.id.spinner7:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == tvDate) {
            dateFilter = 0;
            new DatePickerFragment().show(getSupportFragmentManager(), "Voucher Date");
        }
        return true;
    }

    /**
     * Restores each spinner to its stored value when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spinner1:
                spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.spinner2:
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchTypeTemp));
                break;
            case R.id.spinner3:
                spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;
            case R.id.spinner7:
                spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
        }
    }

    /**
     * Handles a remove request from the list. Scheme offer rows are refused; other lines are
     * removed after confirmation, with their scheme rows, under the same permission rule as
     * editing.
     */
    @Override
    public void onRemoved(SItemListDataHolder data) {
        if (dbUtils.isFreeItemScheme()) {
            // Items added as a scheme offer (no entered quantity) cannot be removed by hand
            String isSchemeOffer = "SELECT 1 From ItemDetailsCart WHERE PartyID=? and CompanyId=? and ItemID=? and EQty<=0.0 and EFQty<=0.0";
            Cursor cursor = db.rawQuery(isSchemeOffer, new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(data.ItemName + " Could not delete,\nItem is Scheme offer.");
                    alertDialog.setTitle("Alert");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            invoiceItemList();
                        }
                    });
                    alertDialog.setCancelable(false);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    return;
                }
                cursor.close();
            }
        }
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Do you want to Remove " + data.ItemName + " From List?");
            alertDialog.setTitle("Alert");
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The first delete matches the normal layout by ServerMId, the second the
                    // extra quantity layout by XID.
                    db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and ServerMId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.RefServerMId)});
                    db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=? and ItemId=? and _id=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId), String.valueOf(data.XID)});
                    // The line's scheme offer row and scheme cart rows are removed with it.
                    if (dbUtils.isFreeItemScheme()) {
                        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, data.ItemId))});
                        db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});

                        // When hasSchemeInCart still reports an offer, a zero row for this item is
                        // inserted back. With EQty and EFQty at 0.0 it matches the scheme-offer
                        // check above, so it cannot be removed by hand.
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
                            MRApplication.db.insert("ItemDetailsCart", null, values);
                        }

                        schemeManagement();
                    }
                    // The list and totals are rebuilt after the removal.
                    invoiceItemList();
                }
            });
            alertDialog.setCancelable(false);
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

	/**
	 * Returning from a picker, editor or scheme screen reloads the list, warns about below-minimum
	 * rates and puts focus back on the barcode field.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		invoiceItemList();
		// When dbUtils.hasBelowMinimumRateItems() holds, schemeManagement() is skipped.
		if (dbUtils.hasBelowMinimumRateItems()) {
			showAlertDialog2("Some items have Rate below Min-Rate.\nPlease Enter valid rate. ");
		} else if (dbUtils.isFreeItemScheme()) {
			schemeManagement();
		}
		setFocusOnBarCode();		
	}

	@Override
	public void onRemoveItem(SItemListDataHolder ObjItemList) {
	}

	/**
	 * Date picker shared by the voucher date and the LPO date; being static it writes only to the
	 * static fields of the activity.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int year, month, day;
			// API 24 and later read today from Calendar, older releases from Time.
			if (Build.VERSION.SDK_INT >= 24){
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				Time now = new Time();
				now.setToNow();
				year = now.year;
				month = now.month;
				day = now.monthDay;
			}
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					year, month, day);
			long now = System.currentTimeMillis();
			// Allow picking up to the end of today
			int dAyMILLI = 24 * 60 * 60 * 1000 - 1000;
			// 24*60*60*1000 - 1000 is 86,399,000 ms, one day less a second, added to the current
			// time.
			dialog.getDatePicker().setMaxDate(now + dAyMILLI);
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String date;
			String dateword;
			// dateFilter was set by the caller: 0 from the long click on the date, 1 from the LPO
			// date field.
			switch (dateFilter) {
			case 0:
				// Month is 0-based, so 1 is added, and single digits are zero padded: day 5 of
				// month index 2 gives a stored date ending -03-05 00:00:00 and shown text starting
				// 05-03-.
				VoucherDate = year
						+ "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1))
								: (month + 1))
						+ "-"
						+ ((day < 10) ? ("0" + day) : day) + " " + "00:00:00";
				dateword = ((day < 10) ? ("0" + day) : day) + "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1))
						+ "-" + year;
				tvDate.setText(dateword);
				break;
			case 1:
				// The LPO date is stored as yyyy-MM-dd without a time part.
				date = year + "-"
						+ (((month + 1) < 10) ? ("0" + (month + 1)) : (month + 1))
						+ "-"
						+ ((day < 10) ? ("0" + day) : day);
				etLPONODate.setText(date);
				break;
			}
		}
	}
}
