/*
 * Runs a point-of-sale sales entry screen that keeps the items being sold in SQLite cart tables.
 * ItemDetailsCart is used normally, and ExtraQtyFieldsCart when extra-quantity entry or MPLG is
 * on. Rows arrive from barcode scans, the item-list screens and pending orders copied in by
 * AddOrderItemInItem. invoiceItemList binds the cart to the RecyclerView and calls updateTotal,
 * which fills the ordered ledger map (discount, excise, taxes, CESS, TCS, round off) and the
 * voucher total. setSalesDetailsEntry must run first, because it builds that map and sets the
 * price list, tax type and voucher numbers that every later step reads. On save, saveSaleEntry
 * uses the cursor hasItemsInCart leaves in the shared field cr to write the master, detail,
 * ledger, stock, outstanding and optional receipt rows, then either asks to upload through an
 * executor task or resets the screen.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;
import java.util.LinkedHashMap;
import app.db.schema.BarcodeFormat;
import java.util.ArrayList;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import retrofit2.Call;
import retrofit2.Response;
import android.location.Location;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import android.content.Context;
import com.google.zxing.integration.android.IntentResult;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListActivity;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.format.Time;
import android.widget.DatePicker;
import androidx.fragment.app.DialogFragment;
import com.google.zxing.integration.android.IntentIntegrator;

public class SalesActivity extends BaseActivity implements View.OnClickListener
		, AdapterView.OnItemSelectedListener
		, SalesItemListRecycleAdapter.OnItemDetailsListner
		, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner
		, CompoundButton.OnCheckedChangeListener
		, TextView.OnEditorActionListener
		, View.OnFocusChangeListener
		, View.OnLongClickListener {

	private String vdate;
	/**
	 * Static, so it outlives a single activity instance. onCreate clears it, the date picker
	 * writes it as "yyyy-MM-dd 00:00:00", and saveSaleEntry fills it or overwrites it with the
	 * save timestamp.
	 */
	private static String VoucherDate = "";
	/**
	 * Static copy of dbUtils.isRoundOff(), refreshed in onCreate. It decides whether a "Round Off"
	 * key is placed last in the ledger map and whether updateTotal adds a rounding amount.
	 */
	private static boolean isRoundOff = true;
	/**
	 * Step string passed to roundOff. "0.25", "0.025" or "0.250" selects quarter steps, "0.50",
	 * "0.050" or "0.500" selects half steps, and any other value rounds to whole units.
	 */
	private static String roundtovalue = "1.0";
	private TextView tvAmount;
	private TextView tvCashTenderedBalance;
	private TextView tvOutStanding;
	/**
	 * openingBalance holds the party's outstanding sum for the header display.
	 * setSalesDetailsEntry sets the two closing balances to 0.
	 */
	private double closingBalance, openingBalance,closingSalesBalance;
	private View salesModeView;
	private View vchTypeView;
	private View lblDiscField;
	private View lblTaxField;
	private View AutoReceiptView;
	private View CollectionModeView;
	private LinearLayout llTaxField;
	private View cashTenderedField;
	private View addDiscField;
	private Spinner spinnerSalesMode;
	private ArrayAdapter<String> adapterSMode;
	private View row1;
	private View btnAddItemList, btnScanItem;
	private TextView btnSchemeOffer, btnChangeAddress;
	private View TimestampView;
	private String selectedTimeStamp, selectedVchType;
	private Spinner spinnerTimeStamp, spinnerVchType;
	private ArrayAdapter<String> adapterTimeStamp, adapterVchType;
	private View ReceieptView;
	/**
	 * Number of currency decimals. It is used in every String.format pattern and in every SQLite
	 * round() built here; the default is 2 until onCreate reads getCurrencyDecimals().
	 */
	private static int currencyNOD = 2;
	private View btnSOtoS;
	/**
	 * Static so the static DatePickerFragment can write the chosen LPO date straight into the
	 * field.
	 */
	private static EditText etLPONODate;
	private TextView lblcupi;
	/**
	 * Spinner choices. getPositionOfArrayString returns 0 for an unknown value, so the first entry
	 * of each array doubles as the fallback selection.
	 */
	private final String[] cashSale = new String[]{"Yes", "No"};
	private final String[] vchType = new String[]{"B2B", "B2C"};
	private final String[] discMode = new String[]{"Amt", "Per"};
	private final String[] timeStamp = new String[]{"AM", "PM"};
	private View LPONOView;
	/**
	 * Static for the same reason as etLPONODate: onDateSet in the static fragment writes the
	 * voucher date here.
	 */
	private static TextView tvDate;
	private View GSTNView;
	private TextView tvGSTIN;
	private Switch swColectionMode;
	/**
	 * Selects the target of the shared date picker: 0 writes the voucher date, 1 writes the LPO
	 * date. onLongClick and onClick set it before the picker is shown.
	 */
	private static int dateFilter;
	/**
	 * Party details that getCustomerDetails fills just before saving; saveSaleEntry and the
	 * receipt insert copy them into the voucher rows.
	 */
	private String LAddress,LAddress2,LAddress3,LName, Email, Mobile, PinCode, State, Phone, StateCode, TIN,CST,GSTIN,parent;
	/**
	 * Party id from the intent. A positive value is a PartyMaster ID. 0 means the party is known
	 * only by LName, which is either "Cash" or a name looked up in NewPartyMaster.
	 */
	private  int LID; 
	private LayoutInflater minFlater;
	private EditText etNarration;
	/**
	 * Next counters read from VoucherTypeMaster: vchID1 for the sales type in reqSVchDetail,
	 * vchID2 for RECEIPT. Both start at 1 when no row is found.
	 */
	private int vchID1, vchID2;
	/**
	 * voucherNO1 and voucherNO2 are the formatted sales and receipt numbers built by
	 * setVoucherDetails, with prefix, zero-padded counter and suffix.
	 */
	private String voucherNO1, voucherNO2, voucherNO2New;
	private Spinner spinnerDiscMode;
	private String selectedAddDiscMode;
	private ArrayAdapter<String> adapterDiscMode;
	private EditText etCashTendered, etAddDisc, etCustomerName, etBarcode;
	/**
	 * reqSVchDetail is "SALES" or "SALESB2C" and chooses which VoucherTypeMaster row supplies the
	 * sales number; taxType is the trimmed value of Utils.gettaxType().
	 */
	private String priceList, taxType, reqSVchDetail;
	private TextView tvPriceList, tvVoucherNo, tvItemCount, tvSubTotal;
	/**
	 * Static flag set in onCreate when LDS is on and the party has a discount slab. updateTotal
	 * then overwrites the additional-discount field from the slab.
	 */
	private static boolean hasLedgerDiscoundSlab = false;
	/**
	 * voucherTotalAmt is the grand total shown in tvAmount. voucherTotalTaxAmt sums only SGST,
	 * CGST, IGST or VAT, and it feeds the QR string written at save.
	 */
	private double voucherTotalAmt, voucherTotalTaxAmt;
	/**
	 * c is the cart-list cursor handed to the adapters, and its row count also drives the back
	 * prompt. cr holds hasItemsInCart's rows until saveSaleEntry has walked and closed them.
	 * cTotal is reused for each sum query.
	 */
	private Cursor c, cr,cTotal;
	private EditText etLPONO, etRecAmt;
	private SalesItemListRecycleAdapter adapter;
	private XFieldDialogEntryItemListRecycleAdapter adapter1;
	/**
	 * Static consignee address. onCreate replaces it with an empty object, and the consignee
	 * screen's result overwrites it.
	 */
	private static LedgerConsigneeAddressData consigneeData;
	private RecyclerView lvItems;
	private View customerView;
	private View btnSave;
	private View NarrationView;
	private Calendar cal;
	private ApplicationPermissions permissions;
    //for slab basis discamt
	private double  AddDiscAmt, receiveAmt;
	/**
	 * Raw number typed into etAddDisc, either an amount or a percentage depending on
	 * selectedAddDiscMode; blank or "." parses as 0.
	 */
	private double EAddDisc;
	/**
	 * True when dbUtils.isPartyStateValid holds for the party. Totals then post SGST and CGST, and
	 * otherwise IGST.
	 */
	private boolean ledgerIntraSate;
	/**
	 * Auto-receipt details. setSalesDetailsEntry creates it with the receipt number and mode
	 * "Cash", and ReceiptDialogActivity's result replaces it.
	 */
	private ReceiptDetails receipt = null;
	/**
	 * Ledger name to amount, kept in insertion order. updateTotal overwrites the values,
	 * updateLedgerView shows them, and saveSaleEntry posts them.
	 */
	private LinkedHashMap<String, Double> ledger = null;
	private String MailingName = "";
	/**
	 * Mirrors the chConfirmed checkbox; the save button refuses to save while it is false.
	 */
	private boolean confirmStatus = false;
	private String prefix = "", suffix = "";
	private String voucherNumer = "";
	private String prefix1 = "", suffix1 = "";
	private String voucherNumer1 = "";
	private boolean RMode = false;
	private String ledgerGSTN, ledgerPAN;
	private boolean ledgerisRegular, ledgerisTCSApplicable;
	/**
	 * "Yes" for a cash sale and "No" for credit, taken from the sales-mode spinner or the defaults
	 * in setSalesDetailsEntry.
	 */
	private String selectedsalesMode;
	private final int UPID = 0;
	private final int UPDATESTATUS = 0;
	private final Cursor crDetailsOld = null;
	private final double srAmountOld = 0;
	/**
	 * Set to "Yes" in saveSaleEntry when SalesSOrderDetailsCart has any Active='Yes' row. It is
	 * stored on the master and triggers the order-reference copy.
	 */
	private String RefStatus = "No";
	private final String RefVchNumber = "";
	private final int RefServerId = 0;
	private final int RefAndroidId = 0;
	/**
	 * Payment details returned by the payment-mode screens. PMode "UPI" makes saveSaleEntry store
	 * UReference as PayReference, and any other mode stores BReference.
	 */
	private String PMode = "", BankName = "", CardNo = "",BReference = "",UReference="";
	/**
	 * POS split of the voucher total. updateposCollection recomputes cashAmount as the remainder
	 * after card and UPI.
	 */
	private double cashAmount = 0, cardAmount = 0,upiAmount = 0;    //for multiple collection modes
	/**
	 * Back-press handler created in the constructor and attached in onCreate through
	 * getOnBackPressedDispatcher().
	 */
	OnBackPressedCallback callback;
	ActivityResultLauncher<Intent> activityforConsigneeResult;
	ActivityResultLauncher<Intent> activityResultforPriceList;
	ActivityResultLauncher<Intent> activityResultforReceiept,activityResultforOrderReferance;
	ActivityResultLauncher<Intent> respondsAfterPrint;
	ActivityResultLauncher<Intent> responseSMode;
	ActivityResultLauncher<Intent> responseSPOSMode;
	/**
	 * Confirmation checkbox. Actions that change the cart or receipt uncheck it, so the user must
	 * confirm again before saving.
	 */
	private CheckBox chConfirmed;

	/**
	 * User menu flags read in onCreate. CSL switches the screen to barcode-field entry, CVD allows
	 * a changed voucher date, and UPR allows a price-list change.
	 */
	private UserMenuSettings userMenuSettings;

	/**
	 * Every ActivityResultLauncher is registered here in the constructor, because AndroidX
	 * requires registration before the activity reaches STARTED.
	 */
	public SalesActivity() {
		callback = new OnBackPressedCallback(true){
			@Override
			public void handleOnBackPressed(){
				// Leaving is confirmed only when the cart list cursor has rows; with an empty or
				// unset cursor the screen closes at once.
				if(c!=null && c.getCount()>0){
					AlertDialog.Builder builder = new AlertDialog.Builder(SalesActivity.this);
					builder.setMessage("Do you want to exit entry?");
					builder.setTitle("Alert");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Not cancelable, so the prompt can only be closed with Yes or No.
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					finish();
				}
			}
		};
		// Takes a consignee address only from an OK result that carries data. API 33 and above use
		// the typed getSerializableExtra overload, older releases the cast form.
		activityforConsigneeResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					if (intent != null) {
						if (Build.VERSION.SDK_INT >= 33) {
							consigneeData = intent.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
						} else {
							consigneeData = (LedgerConsigneeAddressData) intent.getSerializableExtra("DATA_CONSIGNEE");
						}
					}
				}
			}
		});
		// The result is applied only when its FILTER extra is "PRICELIST". The new name becomes
		// priceList and is shown at once; it reaches cart rows on later item entry.
		activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					if (intent.getStringExtra("FILTER").equals("PRICELIST")) {
						priceList = intent.getStringExtra("NAME");
						tvPriceList.setText(priceList);
					}
				}
			}
		});
		// On OK the returned ReceiptDetails replaces receipt, and its amount is shown with
		// currencyNOD decimals, e.g. 150.5 with 2 gives "150.50". A zero amount clears the field.
		// Cancel re-shows the amount of the receipt already held.
		activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				String cash="";
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
					if (receipt.amount > 0) {
						etRecAmt.setText(String.format("%." + currencyNOD + "f", receipt.amount));
					} else {
						etRecAmt.setText("");
					}

					// Re-parses the field into receiveAmt, which saveSaleEntry uses to decide
					// whether a receipt is written.
					updateReceiveAmt();
				} else if (result.getResultCode() == RESULT_CANCELED) {
					Intent intent = result.getData();
					etRecAmt.setText(receipt.amount > 0 ? String.format("%." + currencyNOD + "f", receipt.amount) :cash);
					updateReceiveAmt();
				}
			}
		});

		// Both OK and cancel call AddOrderItemInItem, because the order picks are read back from
		// SalesSOrderDetailsCart and not from the result intent.
		activityResultforOrderReferance = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					AddOrderItemInItem();

				} else if (result.getResultCode() == RESULT_CANCELED) {
					AddOrderItemInItem();
				}
			}
		});
		// Runs after the print screen returns with any result code. It relaunches this activity
		// with the same LID and LNAME, so a fresh entry screen follows each printed sale.
		// overridePendingTransition(0, 0) around finish and start, plus
		// FLAG_ACTIVITY_NO_ANIMATION, keep the swap without animation.
		respondsAfterPrint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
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
		});
		// RESULTCODE 200 stores the chosen mode, bank, card and both references. Any other code
		// clears them and switches collection off. Cancel switches off only when no mode was
		// chosen before. Every path ends by re-splitting the POS amounts.
		responseSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					if (intent.getIntExtra("RESULTCODE", 0) == 200) {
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
				} else if (result.getResultCode() == RESULT_CANCELED) {
					if (PMode.trim().length() <= 0) {
						swColectionMode.setChecked(false);
					}
					Utils.showToast("Transaction Cancel", 1);
				}
				updateposCollection();
			}
		});
		// Stores bank, card, references and the cash/card/UPI split from the POS collection
		// screen. PMode is not touched here because the switch handler sets it to "POS" before
		// launching.
		responseSPOSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					BankName = intent.getStringExtra("BANK");
					CardNo = intent.getStringExtra("CARDNO");
					BReference = intent.getStringExtra("BREFERENCE");
					UReference = intent.getStringExtra("UREFERENCE");
					cashAmount = intent.getDoubleExtra("CashAmount", 0);
					cardAmount = intent.getDoubleExtra("CardAmount", 0);
					upiAmount = intent.getDoubleExtra("UPIAmount", 0);

				} else if (result.getResultCode() == RESULT_CANCELED) {
					if (PMode.trim().length() <= 0) {
						swColectionMode.setChecked(false);
					}
					Utils.showToast("Transaction Cancel", 1);
				}
			}
		});
	}

	// Copies the items of the selected orders into the item cart and removes those of deselected orders.
	private void AddOrderItemInItem() {
		Cursor crMaster=
				db.rawQuery("SELECT ServerID,Active FROM SalesSOrderDetailsCart",new String[]{});
		if (crMaster != null) {
			if (crMaster.getCount() > 0) {
				for (int m = 0; m < crMaster.getCount(); m++) {
					crMaster.moveToPosition(m);
					// The Active value is trimmed, so values padded with spaces still match "Yes"
					// or "No".
					switch (crMaster.getString(1).trim()) {
						case "Yes":
							Cursor crDetails =
									db.rawQuery("SELECT ItemID,EQty,ERate,Unit,Rate,Qty,Disc,DiscAmt," +
											"TotalAmt,EDisc,EFQty,FQty,DiscType,PriceList,ServerMID" +
											",ifnull(IPLRate,0) as IPLRate, ifnull(IPLUnit,'') as IPLUnit" +
											",ifnull(ConvQty,0) as ConvQty,ifnull(FConvQty,0) as FConvQty" +
											",ifnull(QtyString,'') as QtyString,ifnull(FQtyString,'') as FQtyString" +
											",ifnull(FUnit,Unit) as FUnit,ifnull(AConvQty,0) as AConvQty" +
											",ifnull(AFConvQty,0) as AFConvQty,ifnull(RateUnit,Unit) as RateUnit" +
											" FROM OrderToSalesPendingDetails WHERE ServerMID=?",
											new String[]{String.valueOf(crMaster.getInt(0))});
							if (crDetails != null) {
								// One ContentValues is reused and cleared per line, so no column
								// of the previous line leaks into the next insert.
								ContentValues cv = new ContentValues();
								for (int i = 0; i < crDetails.getCount(); i++) {
									crDetails.moveToPosition(i);
									cv.clear();
									cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
									cv.put("PartyID", LID);
									cv.put("ItemId", crDetails.getInt(0));
									cv.put("EQty", crDetails.getDouble(1));
									cv.put("ERate", crDetails.getDouble(2));
									cv.put("Unit", crDetails.getString(3));
									cv.put("Rate", crDetails.getDouble(4));
									cv.put("Qty", crDetails.getDouble(5));
									cv.put("Disc", crDetails.getDouble(6));
									cv.put("DiscAmt", crDetails.getDouble(7));
									cv.put("TotalAMT", crDetails.getDouble(8));
									cv.put("EDisc", crDetails.getDouble(9));
									cv.put("DiscType", crDetails.getString(12));
									cv.put("EFQty", crDetails.getDouble(10));
									cv.put("FQty", crDetails.getDouble(11));
									cv.put("PriceList", crDetails.getString(13));
									cv.put("ServerMId", crDetails.getInt(14));
									cv.put("IPLRate", crDetails.getDouble(15));
									cv.put("IPLUnit", crDetails.getString(16));
									cv.put("ConvQty", crDetails.getDouble(17));
									cv.put("FConvQty", crDetails.getDouble(18));
									cv.put("QtyString", crDetails.getString(19));
									cv.put("FQtyString", crDetails.getString(20));
									cv.put("FUnit", crDetails.getString(21));
									cv.put("AConvQty", crDetails.getDouble(22));
									cv.put("AFConvQty", crDetails.getDouble(23));
									cv.put("RateUnit", crDetails.getString(24));
									// SBUnit and SFUnit are copied from the order's Unit and FUnit
									// columns (indexes 3 and 21); the order select has no separate
									// columns for them.
									cv.put("SBUnit", crDetails.getString(3));
									cv.put("SFUnit", crDetails.getString(21));

									// A line is inserted only when no cart row has the same
									// ServerMId and ItemId. Reopening the order picker with the
									// same order checked therefore does not double its lines.
									Cursor crExists = MRApplication.db.rawQuery("SELECT 1 From ItemDetailsCart" +
											" WHERE ServerMId=? and ItemId=?", new String[]{
											String.valueOf(crDetails.getInt(14)),
											String.valueOf(crDetails.getInt(0))});
									if (crExists != null && crExists.getCount() > 0) {
										crExists.close();
									} else {
										if (crExists != null)
											crExists.close();
										db.insert("ItemDetailsCart",null,cv);
									}
								}
								crDetails.close();
							}
						break;
						case "No":
							db.delete("ItemDetailsCart",
									"ServerMId=?", new String[]{String.valueOf(crMaster.getInt(0))});
							break;
					}
				}
			}
			crMaster.close();
		}
	}



    /**
     * Adds or replaces the cart row for one scanned or typed code. When barcode settings are on
     * and the code's length and prefix match the configured format, the item code, quantity and
     * price are cut from fixed 1-based positions; otherwise the whole code is the item code. The
     * item must match ItemCode exactly. The old cart row for that item is deleted and a new one
     * inserted whose entered quantity is the old EQty plus the scanned quantity. Units are then
     * converted, the rate is chosen (barcode price, price list or last bill rate) and the discount
     * is applied.
     */
    private void SearchAndAddBarCodeItem(String code) {
            String q = "";
            double qty = 1, price = 0;
            BarcodeFormat barCodeFormat = dbUtils.getBarcodeRange();
            boolean qtyAvailable = false;
            try {
                boolean isBarocdeOn = dbUtils.isBarcodeSettings();
                // Embedded-barcode test. All three must hold: settings on, trimmed length equal to
                // barcodeLength, and the code starting with the prefix turned into a string.
                if (isBarocdeOn
                        && barCodeFormat.barcodeLength == code.trim().length()
                        && code.startsWith(String.valueOf(barCodeFormat.prefix))) {
                    // Start positions are 1-based in the settings, hence the minus 1 before
                    // Utils.getsplitByposition.
                    q = Utils.getsplitByposition(code, barCodeFormat.itemCodeStart - 1, barCodeFormat.itemCodeEnd);
                    if (barCodeFormat.hasQty)
                        qty = Double.parseDouble(Utils.getsplitByposition(code, barCodeFormat.qtyStart - 1, barCodeFormat.qtyEnd));
                    if (barCodeFormat.hasPrice) {
                        price = Double.parseDouble(Utils.getsplitByposition(code, barCodeFormat.priceStart - 1, barCodeFormat.priceEnd));
                        // The price digits carry implied decimals, e.g. "12550" with currencyNOD 2
                        // becomes 125.50.
                        price = dbUtils.roundValue(price / Math.pow(10, currencyNOD), currencyNOD);
                    }
                    qtyAvailable = true;
                } else {
                    q = code;
                }
            } catch (Exception ex) {
                Utils.showToast("Barcode Not Supported", 1);
                return;
            }
            // The price list name is concatenated into SQL with apostrophes doubled. The tier
            // conditions keep ItemPrice rows whose FromQty is at most 0 and whose ToQty is at
            // least 0. With LBR on and a real party, this join is replaced below by the
            // last-bill-rate join.
            String newSql = "";

            //Price
            newSql = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + String.valueOf(priceList).replace("'", "''") + "' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";


            //LastBillRate
            if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
                // Replaces the price-list join but keeps the alias ip, so rateString and
                // ip.Discount below work with either join. SQLite takes the bare Rate and Discount
                // columns from the row holding MAX(sd.MID), i.e. the latest detail row per item and party.
                newSql = "LEFT JOIN " +
                        "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " +
                        "SalesDetails" + " sd" +
                        " LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId" +
                        " Group By sd.CompanyId,sd.ItemID,sm.PartyId)" +
                        " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID
                ;
            }

            //Inclusive Of Tax
            String rateString;
            // With exclusive rates, ipRate is grossed up by IGST, plus CESS and KFC when their
            // flags are on, e.g. 100 at 18% gives 118.00. With inclusive rates the stored rate is
            // used as is.
            if (dbUtils.getInclusiveRate().equals("No")) {
                String taxString = "im.IGST";
                if (permissions.CESS == 1) {
                    taxString = taxString + "+im.CESS";
                }
                if (dbUtils.isLegacyRounding())
                    taxString = taxString + "+im.KFC";
                rateString = "round((ip.Rate+(ip.Rate*(" + taxString + ")/100))+0.00000000000009," + currencyNOD + ")";
            } else
                rateString = "ifnull(ip.Rate,0)";

                //Rec Count
            String recCount = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "
                    + "SalesMaster" + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm"
                    + " LEFT JOIN " + "SalesDetails" + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID "
                    + " GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

            // Column positions in this select are relied on by index below (for example 29
            // ServerMId, 35 MUNOD, 37 ipUnit, 54 to 57 third-unit data), so new columns must go at
            // the end. The joined cart row for this party supplies any quantity already entered
            // for the item.
            String sql = "SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Rate,0) Rate,ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1," +
                    "ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,ifnull(ic.TotalAMT,0) TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty," +
                    "ifnull(ic.DiscAmt,0) DiscAmt," + rateString + " ipRate,ifnull(ip.Discount,0) ipDiscount," +
                    "ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit," +
                    "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString," +
                    "ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty," +
                    "ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty " +
                    "FROM ItemMaster im " +
                    "LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                    "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                    " " + newSql +
                    recCount +
                    " WHERE " +
                    " im.CompanyID=? and (im.ItemName like ? OR im.ItemCode like ? ) " +
                    "  and im.ItemCode=? Order by im.ItemName";

            // Bind order is party for the cart join, godown for the stock join, company, two "%%"
            // patterns that match every name or code, and the exact item code q.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(LID), dbUtils.getGodown(),  dbUtils.getCompanyId(), "%%", "%%", q});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    // The item's existing cart row is deleted so that the insert below replaces
                    // it. Its quantities were already read into the cursor row and are carried
                    // over through eQty.
                    MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and ServerMId=?", new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(1)), String.valueOf(cursor.getInt(29))});

                    // Under the free-item scheme, the scheme's zero-quantity cart row for the item
                    // and its SchemeDetailsCart rows are cleared before the scheme button is
                    // refreshed.
                    if (dbUtils.isFreeItemScheme()) {
                        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, cursor.getInt(1)))});
                        db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(cursor.getInt(1))});

                        schemeManagement();
                    }

                    ArrayList<String> units = new ArrayList<>();
                    units.clear();
                    double eQty, fQty;
                    double disPerc, disAmt, finalRate, totalAmt;
                    int item_Ids = cursor.getInt(1);
                    int decimalPoints = cursor.getInt(35); //Quantity DecimalPoints
                    int rateDP = cursor.getInt(36); //Alternate Unit DecimalPoints
                    int tdp = cursor.getInt(52); //Third Unit Decimal Points
                    double entRate=cursor.getDouble(11);
                    double entDisc=cursor.getDouble(16);
                    eQty = cursor.getDouble(10);
                    double eFQty = cursor.getDouble(20);
                    double itemIGST = cursor.getDouble(5);
                    double itemSGST = cursor.getDouble(6);
                    double itemCGST = cursor.getDouble(7);
                    double itemCESS = cursor.getDouble(8);
                    double itemKFC = cursor.getDouble(9);
                    double iplRate = cursor.getDouble(23);
                    // unitRelatedTo is ItemMaster.Conversion and unitConverison is Denom. A
                    // first-unit quantity times Conversion over Denom gives the second-unit
                    // quantity, e.g. 2 boxes with Conversion 12 and Denom 1 give 24.
                    double unitRelatedTo = cursor.getDouble(33);
                    double unitConverison = cursor.getDouble(34);
                    double unitRelatedToForThird = cursor.getDouble(48);

                    //Third Unit Fields
                    double calculatedATConvQty = cursor.getDouble(54); //Filed From ItemMaster
                    double calculatedATConvDenom = cursor.getDouble(55); //Filed From ItemMaster
                    double tConvQty = cursor.getDouble(56);
                    double tFConvQty = cursor.getDouble(57);



                    String sUnit = cursor.getString(3);
                    // A blank unit on the cart row falls back to the item's main unit, as do the
                    // other unit fields below.
                    String voucherUnit = cursor.getString(12).trim().length() > 0 ? cursor.getString(12) : cursor.getString(3);
                    String aUnit = cursor.getString(31);
                    String aaUnit = cursor.getString(32);
                    String unitType = cursor.getString(30);
                    String ipUnit = cursor.getString(37).trim().length() > 0 ? cursor.getString(37) : cursor.getString(3);
                    String fUnit = cursor.getString(42).trim().length() > 0 ? cursor.getString(42) : cursor.getString(3);
                    String voucherFUnit = cursor.getString(43).trim().length() > 0 ? cursor.getString(43) : cursor.getString(3);
                    String acFUnit = cursor.getString(44).trim().length() > 0 ? cursor.getString(44) : cursor.getString(3);
                    String rateUnit = cursor.getString(47).trim().length() > 0 ? cursor.getString(47) : ipUnit;
                    String sfUnit = cursor.getString(50).trim().length() > 0 ? cursor.getString(50).trim() : fUnit;

                    //Third Unit
                    String tUnit = cursor.getString(51).trim();
                    String tUnitRelatedTo = "";
                    tUnitRelatedTo = cursor.getString(53).trim().length() > 0 ? cursor.getString(53) : cursor.getString(31);


                    //Converting Units
                    if (unitType.equals("Simple")) {
                        units.clear();
                        units.add(aUnit);
                        if (!aaUnit.trim().isEmpty() && !aaUnit.trim().equals("Not Applicable")) {
                            units.add(aaUnit);
                        }
                        if (!tUnit.trim().isEmpty() && !tUnit.trim().equals("Not Applicable")) {
                            units.add(tUnit);
                        }
                    }

                    // A quantity cut from the barcode carries the item's decimal places
                    // implicitly, e.g. "00250" with 3 decimals becomes 0.25.
                    if (qtyAvailable)
                        qty = dbUtils.roundValue(qty / Math.pow(10, decimalPoints), decimalPoints);

                    // A repeated scan adds to what the cart already held: 2 in the cart plus a
                    // scan of 1 gives 3. totalEQty keeps this entered figure for the EQty column.
                    qty += eQty;
                    // Entered quantity stored as EQty; qty is converted to the rate unit below
                    double totalEQty = qty;
                    String qtyString = "";
                    String fQtyString = "";

                    double convQty = 0;
                    double aConvQty = 0;
                    double aFConvQty = 0;
                    double fConvQty = 0;

                    String finalUnit = aUnit; //Third Unit

                    //Simple
                    if (unitType.trim().equals("Simple")) {

                        //Converting From First Unit
                        if (sUnit.equalsIgnoreCase(aUnit)) {
                            convQty = dbUtils.roundValue(qty, decimalPoints);

                            //Changes For Third Unit
                            aConvQty = dbUtils.roundValue(qty * unitRelatedTo / unitConverison, rateDP);
                            if (tUnit.trim().length() >= 0) {

                                //Changes for FIrst Unit Rated
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tConvQty = dbUtils.roundValue(convQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tConvQty = dbUtils.roundValue(aConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }
                            }

                        } else if (sUnit.equalsIgnoreCase(aaUnit)) {
                            // Entered in the second unit: convQty is the quantity times Denom over
                            // Conversion, or 0 when Conversion is not positive, e.g. 24 pieces
                            // with Conversion 12 give 2.
                            convQty = unitRelatedTo > 0 ? dbUtils.roundValue((qty * unitConverison / unitRelatedTo), decimalPoints) : 0;

                            //Changes For Third Unit
                            aConvQty = dbUtils.roundValue(qty, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                //Changes for FIrst Unit Rated
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tConvQty = dbUtils.roundValue(convQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tConvQty = dbUtils.roundValue(aConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }

                            }

                        } else if (sUnit.equalsIgnoreCase(tUnit)) {//Changes For Third Unit
                            // Entered in the third unit: tConvQty is the quantity, and the first-
                            // and second-unit figures are derived through TDenom over TConversion,
                            // guarded against a zero TConversion.
                            tConvQty = dbUtils.roundValue(qty, tdp);
                            //Changes for FIrst Unit Rated  && Third Unit
                            if (tUnitRelatedTo.equals(aUnit)) {
                                fConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, decimalPoints) : 0;
                                aFConvQty = dbUtils.roundValue(fConvQty * unitRelatedTo / unitConverison, rateDP);
                            } else {
                                aFConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, rateDP) : 0;  //Qty in Another Unit
                                //Get Rated(ConvQty) in First Unit Actual Unit
                                fConvQty = unitRelatedTo > 0 ? dbUtils.roundValue((aFConvQty * unitConverison / unitRelatedTo), decimalPoints) : 0;
                            }
                        }

                        // qtyString reads like "2.0Box=24.0Pcs"; the "=" part is added only when
                        // the second-unit quantity is positive. The numbers show Java's double
                        // formatting.
                        String f = "";
                        if (aConvQty > 0)
                            f = "=" + aConvQty + aaUnit;

                        qtyString = convQty + aUnit + f;

                        //Free Conversion
                        if (sfUnit.equalsIgnoreCase(sUnit)) {
                            //Changes For Third Unit
                            fConvQty = dbUtils.roundValue(eFQty, decimalPoints);
                            // The free quantity is converted the same way, starting from SFUnit,
                            // the unit the free quantity was entered in.
                            aFConvQty = dbUtils.roundValue(eFQty * unitRelatedTo / unitConverison, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tFConvQty = dbUtils.roundValue(fConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tFConvQty = dbUtils.roundValue(aFConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }
                            }
                        } else if (sfUnit.equalsIgnoreCase(aaUnit)) {
                            if (unitRelatedTo > 0)
                                fConvQty = dbUtils.roundValue((eFQty * unitConverison / unitRelatedTo), decimalPoints);

                            //Changes For Third Unit
                            aFConvQty = dbUtils.roundValue(eFQty, rateDP);
                            if (tUnit.trim().length() >= 0) {
                                if (tUnitRelatedTo.equals(sUnit)) {
                                    tFConvQty = dbUtils.roundValue(fConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                } else {
                                    tFConvQty = dbUtils.roundValue(aFConvQty * calculatedATConvQty / calculatedATConvDenom, tdp);
                                }


                            }
                            convQty = 0;
                        } else if (sfUnit.equalsIgnoreCase(tUnit)) { //Changes for Third Unit
                            //Free
                            tFConvQty = dbUtils.roundValue(eFQty, tdp);
                            if (tUnitRelatedTo.equals(aUnit)) {
                                fConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue((tFConvQty * calculatedATConvDenom) / calculatedATConvQty, decimalPoints) : 0;
                                aFConvQty = dbUtils.roundValue(fConvQty * unitRelatedTo / unitConverison, rateDP);
                            } else {
                                aFConvQty = calculatedATConvQty > 0 ? dbUtils.roundValue(tFConvQty * calculatedATConvDenom / calculatedATConvQty, rateDP) : 0;
                                fConvQty = unitRelatedTo > 0 ? dbUtils.roundValue(aFConvQty * unitConverison / unitRelatedTo, decimalPoints) : 0;
                            }
                        }


                        // fQtyString mirrors qtyString for the free quantity, again using the
                        // first unit and the optional "=" second-unit part.
                        double qty1 = fConvQty;
                        f = "";
                        if (aFConvQty > 0)
                            f = "=" + aFConvQty + aaUnit;

                        fQtyString = qty1 + aUnit + f;
                        fQty = eFQty;
                    }
                    else{
                        // For unit types other than Simple, the conversion fields and strings are
                        // reset to 0 and blank, so the rate-unit match below finds a converted
                        // quantity only in tConvQty.
                        qtyString="";
                        fQtyString="";
                        fQty=0;
                        fConvQty=0;
                        aConvQty=0;
                        aFConvQty=0;
                        convQty=0;
                    }


                    // Quantity and unit switch to the price-list unit ipUnit, so the rate
                    // multiplies the right figure, e.g. 2 boxes priced per piece give qty 24 in
                    // pieces. If ipUnit matches none of the item's units, qty is 0 and the voucher
                    // unit is kept.
                    if (ipUnit.equalsIgnoreCase(aUnit)) {
                        qty = convQty;
                        finalUnit = aUnit; //Third Unit
                    } else if (ipUnit.equalsIgnoreCase(aaUnit)) {
                        qty = aConvQty;
                        finalUnit = aaUnit;
                    } else if (ipUnit.equalsIgnoreCase(tUnit)) {
                        qty = tConvQty;
                        finalUnit = tUnit;
                    } else {
                        qty = 0;
                        finalUnit = voucherUnit;
                    }

                    // A price cut from the barcode wins over every other rate source.
                    if (qtyAvailable && barCodeFormat.hasPrice && price > 0) {
                        entRate = price;

                    } else {


                        // Without last bill rate, the rate comes from the price-list tier that
                        // matches the converted quantity. The discount is taken from the same tier
                        // unless isPartyItemLastDis is on; then the party's last entered discount
                        // fills an empty discount instead.
                        if (permissions.LBR == 0) {

                            if (priceList.length() > 0) {
                                if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                    entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                // Tier rule: FromQty is 0 or at most qty, and ToQty is 0 or above
                                // qty. With tiers 0–10 and 10–0, a qty of 12 picks the second
                                // tier.
                                Cursor ic = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(qty), String.valueOf(qty)});
                                if (ic != null) {
                                    if (ic.getCount() > 0) {
                                        ic.moveToPosition(0);
                                        rateUnit = ic.getString(2).trim();
                                        entRate = ic.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = ic.getDouble(1);
                                        }
                                    }
                                    ic.close();
                                }

                            }
                        } else {
                            // Last bill rate: the latest SalesDetails row for this party and item
                            // supplies rate and discount, but only where the entered values are
                            // not already positive.
                            Cursor brc = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId " +
                                    " from " + "SalesDetails" + " sd " +
                                    " LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId" +
                                    " Where PartyId=? and sd.CompanyId=? and ItemId=? Group By sd.CompanyId,sd.ItemID", new String[]{String.valueOf(LID), MRApplication.dbUtils.getCompanyId(), String.valueOf(item_Ids)});

                            if (brc != null) {
                                if (brc.getCount() > 0) {
                                    brc.moveToPosition(0);
                                    if (!(entRate > 0))
                                        entRate = brc.getDouble(3);
                                    if (!(entDisc > 0)) {
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = brc.getDouble(4);
                                        }

                                    }
                                } else if (priceList.length() > 0) {
                                    // With no earlier sale to this party, the price list is tried
                                    // instead, matching the tier against the entered quantity
                                    // totalEQty rather than the converted one.
                                    if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                        entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                    brc.close();
                                    brc = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(totalEQty), String.valueOf(totalEQty)});
                                    if (brc != null && brc.getCount() > 0) {
                                        brc.moveToPosition(0);
                                        rateUnit = brc.getString(2).trim();
                                        entRate = brc.getDouble(0);
                                        if (!dbUtils.isPartyItemLastDis()) {
                                            entDisc = brc.getDouble(1);
                                        }

                                    }
                                }
                                brc.close();
                            } else {
                                // Same price-list lookup as the LBR-off branch, used when the
                                // last-bill query returns no cursor at all.
                                if (priceList.length() > 0) {
                                    if (!(entDisc > 0) && dbUtils.isPartyItemLastDis())
                                        entDisc = MRApplication.dbUtils.getEnteredDiscount(cursor.getInt(1), LID, "SALES");

                                    Cursor ic = MRApplication.db.rawQuery("SELECT Rate,Discount,ifnull(Unit,'" + rateUnit.replace("'", "''") + "') as Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(item_Ids), String.valueOf(qty), String.valueOf(qty)});
                                    if (ic != null) {
                                        if (ic.getCount() > 0) {
                                            ic.moveToPosition(0);
                                            rateUnit = ic.getString(2).trim();
                                            entRate = ic.getDouble(0);
                                            if (!dbUtils.isPartyItemLastDis()) {
                                                entDisc = ic.getDouble(1);
                                            }

                                        }

                                        ic.close();
                                    }
                                }
                            }


                        }
                    }

                    // Inclusive rates have the tax part taken out of the entered rate: 118 with
                    // IGST 18 and CESS 0 gives 118 − 118×18/118 = 100.00. Under legacy rounding,
                    // an intra-state unregistered party in legacy tax mode also has KFC removed.
                    if (MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
                        finalRate = MRApplication.dbUtils.roundValue(entRate - (entRate * (itemIGST + itemCESS) / (100 + (itemIGST + itemCESS))), currencyNOD);
                        if(dbUtils.isLegacyRounding()) {
                            if(ledgerIntraSate&&!ledgerisRegular && dbUtils.isLegacyTaxMode())
                                finalRate =  MRApplication.dbUtils.roundValue(entRate-(entRate*(itemIGST+itemCESS+itemKFC)/(100+(itemIGST+itemCESS+itemKFC))),currencyNOD);//Intra State
                        }


                    } else
                        finalRate = entRate;

                    // Amount is qty times the net rate. "Perc" discount is a percentage of that
                    // amount; otherwise it is an amount per unit, back-computed to a percentage.
                    // For example, qty 10 at 50 with 2 per unit gives disAmt 20 and disPerc
                    // 20×100/500 = 4.00.
                    double amount = MRApplication.dbUtils.roundValue((qty * finalRate), currencyNOD);
                    if (dbUtils.getItemWiseDiscount().equals("Perc")) {
                        disAmt = MRApplication.dbUtils.roundValue(amount * entDisc / 100, currencyNOD);
                        disPerc = entDisc;
                    } else {
                        disAmt = MRApplication.dbUtils.roundValue(entDisc * qty, currencyNOD);
                        disPerc = 0;
                        if (finalRate > 0 && qty > 0) {
                            disPerc = MRApplication.dbUtils.roundValue((disAmt * 100) / (qty * finalRate), currencyNOD);
                        }
                    }

                    // Line total after the item discount and before tax; updateTotal and
                    // hasItemsInCart build all taxes from this TotalAMT.
                    totalAmt = (amount - disAmt);
                    // EQty stores the entered quantity and Qty the quantity in the rate unit, and
                    // the conversion fields record both sides for the upload and for stock
                    // updates.
                    ContentValues cv = new ContentValues();
                    cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                    cv.put("PartyID", LID);
                    cv.put("ItemId", item_Ids);
                    cv.put("EQty", totalEQty);
                    cv.put("ERate", entRate);
                    cv.put("Unit", finalUnit);
                    cv.put("Rate", finalRate);
                    cv.put("Qty", qty);
                    cv.put("Disc", disPerc);
                    cv.put("DiscAmt", disAmt);
                    cv.put("TotalAMT", totalAmt);
                    cv.put("EDisc", entDisc);
                    cv.put("DiscType", dbUtils.getItemWiseDiscount());
                    cv.put("EFQty", eFQty);
                    cv.put("FQty", fQty);
                    cv.put("STKNegPermission", "No");
                    cv.put("PriceList", this.priceList);
                    cv.put("ServerMId", cursor.getInt(29));
                    cv.put("IPLRate", iplRate);
                    cv.put("IPLUnit", ipUnit);
                    cv.put("ConvQty", convQty);
                    cv.put("FConvQty", fConvQty);
                    cv.put("QtyString", qtyString);
                    cv.put("FQtyString", fQtyString);
                    cv.put("FUnit", fUnit);
                    cv.put("AConvQty", aConvQty);
                    cv.put("AFConvQty", aFConvQty);
                    cv.put("RateUnit", rateUnit);

                    cv.put("SBUnit", sUnit);
                    cv.put("SFUnit", sfUnit);

                    //Third Unit
                    cv.put("TConvQty", tConvQty);
                    cv.put("TFConvQty", tFConvQty);
                    MRApplication.db.insert("ItemDetailsCart", null, cv);
                    // Rebinds the list, which also recomputes totals and the ledger rows.
                    invoiceItemList();
                } else {
                    Utils.showToast("No Item Found", 1);
                }
                cursor.close();
            } else {
                Utils.showToast("No Item Found", 1);
            }

            // In barcode-field mode, the field is cleared and refocused, ready for the next scan.
            if(userMenuSettings.CSL==1){
                setFocusOnBarCode();
            }



    }

    /**
     * Balance is the tendered cash minus the voucher total, e.g. 500 − 432.10 = 67.90. Blank, "0"
     * and "." count as 0. Nothing is updated while the total is not positive.
     */
    private void UpdateCashTendered() {
        double _CashTendered = 0, _Balance = 0;
        if (voucherTotalAmt > 0) {
            if (!etCashTendered.getText().toString().trim().isEmpty()
                    && !etCashTendered.getText().toString().trim().equals("0")
                    && !etCashTendered.getText().toString().trim().equals(".")) {
                _CashTendered = Double.parseDouble(etCashTendered.getText().toString().trim());
            }
            int NOD = currencyNOD;
            _Balance = _CashTendered - voucherTotalAmt;
            tvCashTenderedBalance.setText(String.format("%." + NOD + "f", _Balance));
        }
    }
    // Only vouchers with Status 0 are picked, and a successful upload sets Status to 1.
    // This keeps an uploaded voucher from being sent again. The aliases in this select
    // become the request keys for the master fields (also of BaseActivity's "Send all").
    static final String UPLOAD_SQL = "SELECT "
                    + "_id as AndroidId,"
                    + "VchId,"
                    + "VoucherNo,"
                    + "SalesMode,"
                    + "VchType as VchType,"
                    + "VoucherDate,"
                    + "VoucherAmount,"
                    + "PartyID,"
                    + "Party,"
                    + "EnteredName as EnteredParty,"
                    + "Address,"
                    + "Address2,"
                    + "Address3,"
                    + "Mob,"
                    + "Email,"
                    + "GSTIN as PartyGSTIN,"
                    + "State as PartyState,"
                    + "partyParent as LEDGERPARENT,"
                    + "PriceList,"
                    + "Narration,"
                    + "Status as OrderStatus,"
                    + "Lattitude,"
                    + "longitude,"
                    + "accuracy,"
                    + "Prefix,"
                    + "Suffix,"
                    + "VoucherNumber,"
                    + "TripId,"
                    + "VisitId,"
                    + "ifnull(RMode,'') as RMode,"
                    + "ifnull(CardNo,'') as CardNo,"
                    + "ifnull(RefStatus,'No') as RefStatus,"
                    + "ifnull(RefServerId,0) as RefServerId,"
                    + "ifnull(RefAndroidId,0) as RefAndroidId,"
                    + "ifnull(RefVchNumber,'') as RefVchNumber,"
                    + "ifnull(CashTendered,0) as CashTendered,"
                    + "ifnull(BankName,'') as  BankName,"
                    + "ifnull(PayReference,'') as PayReference,"
                    + "ifnull(Godown,?) as Godown,"
                    + "ifnull(SAQREncryptedData,'') as SAQREncryptedData,"
                    + "ifnull(LPONO,'') as LPONO,"
                    + "ifnull(LPODATE,'') as LPODATE,"
                    + "ifnull(TimeStampValue,'') as TimeStampValue,"
                    + "ifnull(INDEIDetails,'') as INDEIDetails,"
                    + "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
                    + "ifnull(INDEIACKNumber,'') as INDEIACKNumber,"
                    + "ifnull(INDEIACKDate,'') as INDEIACKDate,"
                    + "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,"
                    + "ifnull(HasConsigneeDetails,'') as HasConsigneeDetails,"
                    + "ifnull(PINCode,'') as PINCode "
                    + " FROM SalesMaster "
                    + "WHERE Status=0 and CompanyId=? and UserId=? and _id=? Order by _id";
    // Uploads one pending sales voucher with all its detail rows; returns true once the server accepts it.
    private boolean doSendSalesx(int SMID) {
        // Declared outside the try so the IOException handler can close it.
        Cursor c1 = null;
        try {
            int i = 0;
            Cursor c2 = null;
            // With taxSeprate on, the ledger list comes from SalesLedgerDetails2, the per-rate tax
            // rows written by saveSaleEntry, instead of the summary ledger table.
            String pTableName = "SalesLedgerDetails";
            if (Utils.getApplicationFeatures().taxSeprate == 1)
                pTableName = "SalesLedgerDetails2";
            // Bind order matches UPLOAD_SQL: godown as the fallback for ifnull(Godown,?), then
            // company, user and the SalesMaster id.
            c1 = MRApplication.db.rawQuery(UPLOAD_SQL, new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(SMID)});
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    // The method returns true on the first row the server accepts, and false after
                    // the loop when none is accepted.
                    for (i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);
                        List<Map<String, String>> dataDetail = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataLedger = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataSOrder = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataScheme = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataPaymentModeDetails = new ArrayList<Map<String, String>>();
                        List<Map<String, String>> dataConsigneeDetails = new ArrayList<Map<String, String>>();
                        // The request type string is sent as the "type" key, and the endpoint is
                        // chosen by the server from it.
                        APIRequest muh = new APIRequest("");
                        muh.put("type", "Android_MPOS_SalesMasterNew18");
                        // Every child table is read by MID equal to column 0 of c1, the local
                        // SalesMaster _id returned as AndroidId.
                        c2 = MRApplication.db.rawQuery("SELECT * FROM SalesDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c3 = MRApplication.db.rawQuery("SELECT * FROM " + pTableName + " WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c4 = MRApplication.db.rawQuery("SELECT *," + dbUtils.getCompanyId() + " as CompanyId FROM SalesSOrderDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c5 = MRApplication.db.rawQuery("SELECT * FROM SalesSchemeDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c6 = MRApplication.db.rawQuery("SELECT * FROM SalesPaymentModeDetails WHERE MID=?", new String[]{c1.getString(0)});
                        Cursor c7 = MRApplication.db.rawQuery("SELECT * FROM SalesConsigneeAddressDetails WHERE MID=?", new String[]{c1.getString(0)});
                        muh.put("customerId", MRApplication.dbUtils.getCustomerId());
                        muh.put("companyId", MRApplication.dbUtils.getCompanyId());
                        muh.put("userId", MRApplication.dbUtils.getAppUser());
                        // Each master column is sent under its select alias. VoucherAmount is
                        // formatted through MRApplication.decimal, and a null becomes "".
                        for (String s : c1.getColumnNames()) {
                            switch (s) {
                                case "VoucherAmount":
                                    muh.put(s, MRApplication.decimal.format(c1.getDouble(c1.getColumnIndexOrThrow(s))));
                                    break;
                                default:
                                    muh.put(s, c1.getString(c1.getColumnIndexOrThrow(s)) == null ? "" : c1.getString(c1.getColumnIndexOrThrow(s)));
                                    break;
                            }
                        }
                        //Details
                        {
                            dataDetail.clear();
                            if (c2 != null) {
                                if (c2.getCount() > 0) {
                                    for (int ii = 0; ii < c2.getCount(); ii++) {
                                        c2.moveToPosition(ii);
                                        Map<String, String> mapDetail = new LinkedHashMap<String, String>();
                                        // Listed numeric detail columns go through
                                        // MRApplication.decimal, so the server gets the same
                                        // number format for every quantity and amount; other
                                        // columns are sent as strings with null as "".
                                        for (String s : c2.getColumnNames()) {
                                            switch (s) {
                                                case "Qty":
                                                case "eneteredQty":
                                                case "enteredFQty":
                                                case "fQty":
                                                case "EnteredDisc":
                                                case "ConvQty":
                                                case "FConvQty":
                                                case "AConvQty":
                                                case "AFConvQty":
                                                case "SEQty":
                                                case "SQty":
                                                case "SConvQty":
                                                case "SAConvQty":
                                                case "XQty":
                                                case "XCount":
                                                case "TConvQty":
                                                case "TFConvQty":
                                                case "ExciseAmt":
                                                case "Rate":
                                                case "VatAmt":
                                                case "discval":
                                                case "enteredRate":
                                                case "CESSAmt":
                                                case "XBarPrice":
                                                case "total":
                                                    mapDetail.put(s, MRApplication.decimal.format(c2.getDouble(c2.getColumnIndexOrThrow(s))));
                                                    break;
                                                default:
                                                    mapDetail.put(s, c2.getString(c2.getColumnIndexOrThrow(s)) == null ? "" : c2.getString(c2.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataDetail.add(mapDetail);
                                    }
                                }
                                c2.close();
                            }
                        }
                        //Ledgers
                        {
                            dataLedger.clear();
                            if (c3 != null) {
                                if (c3.getCount() > 0) {
                                    for (int ii = 0; ii < c3.getCount(); ii++) {
                                        c3.moveToPosition(ii);
                                        Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                        // Rate and Amount are formatted; other ledger columns send
                                        // "0" for null.
                                        for (String s : c3.getColumnNames()) {
                                            switch (s) {
                                                case "Rate":
                                                case "Amount":
                                                    mapLedger.put(s, MRApplication.decimal.format(c3.getDouble(c3.getColumnIndexOrThrow(s))));
                                                    break;
                                                default:
                                                    mapLedger.put(s, c3.getString(c3.getColumnIndexOrThrow(s)) == null ? "0" : c3.getString(c3.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataLedger.add(mapLedger);
                                    }
                                } else {
                                    // An empty ledger result still yields one row of zeros for
                                    // this MID, so the "ledgers" array sent to the server is never
                                    // empty; the same holds for the null-cursor case below.
                                    Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                    mapLedger.put("MID", c1.getString(0));
                                    mapLedger.put("VchId", "0");
                                    mapLedger.put("Ledger", "");
                                    mapLedger.put("Rate", "0.0");
                                    mapLedger.put("Amount", "0.0");
                                    mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    dataLedger.add(mapLedger);
                                }
                                c3.close();
                            } else {
                                Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                mapLedger.put("MID", c1.getString(0));
                                mapLedger.put("VchId", "0");
                                mapLedger.put("Ledger", "");
                                mapLedger.put("Rate", "0.0");
                                mapLedger.put("Amount", "0.0");
                                mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                dataLedger.add(mapLedger);
                            }

                        }
                        //SOrderDetails
                        {
                            dataSOrder.clear();
                            if (c4 != null) {
                                if (c4.getCount() > 0) {
                                    for (int ii = 0; ii < c4.getCount(); ii++) {
                                        c4.moveToPosition(ii);
                                        Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                        for (String s : c4.getColumnNames()) {
                                            switch (s) {
                                                default:
                                                    mapLedger.put(s, c4.getString(c4.getColumnIndexOrThrow(s)) == null ? "0" : c4.getString(c4.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataSOrder.add(mapLedger);
                                    }
                                } else {
                                    // Placeholder order reference with ServerID and AndroidId 0
                                    // and an empty VchNumber, sent when no order was linked to
                                    // this sale.
                                    Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                    mapLedger.put("MID", c1.getString(0));
                                    mapLedger.put("VchId", "0");
                                    mapLedger.put("ServerID", "0");
                                    mapLedger.put("AndroidId", "0");
                                    mapLedger.put("VchNumber", "");
                                    mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    dataSOrder.add(mapLedger);
                                }
                                c4.close();
                            } else {
                                Map<String, String> mapLedger = new LinkedHashMap<String, String>();
                                mapLedger.put("MID", c1.getString(0));
                                mapLedger.put("VchId", "0");
                                mapLedger.put("ServerID", "0");
                                mapLedger.put("AndroidId", "0");
                                mapLedger.put("VchNumber", "");
                                mapLedger.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                dataSOrder.add(mapLedger);
                            }
                        }
                        //Scheme Details
                        {
                            dataScheme.clear();
                            if (c5 != null) {
                                if (c5.getCount() > 0) {
                                    for (int ii = 0; ii < c5.getCount(); ii++) {
                                        c5.moveToPosition(ii);
                                        Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                        for (String s : c5.getColumnNames()) {
                                            switch (s) {
                                                default:
                                                    mapScheme.put(s, c5.getString(c5.getColumnIndexOrThrow(s)) == null ? "0" : c5.getString(c5.getColumnIndexOrThrow(s)));
                                                    break;
                                            }
                                        }
                                        dataScheme.add(mapScheme);
                                    }
                                } else {
                                    // Placeholder scheme row with "AMT" discount type and zero
                                    // quantities, sent when the sale used no scheme.
                                    Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                    mapScheme.put("MID", c1.getString(0));
                                    mapScheme.put("VchId", "0");
                                    mapScheme.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                    mapScheme.put("SchemeFor", "0");
                                    mapScheme.put("ItemId", "0");
                                    mapScheme.put("DiscType", "AMT");
                                    mapScheme.put("EDisc", "0");
                                    mapScheme.put("DiscAmt", "0");
                                    mapScheme.put("EQty", "0");
                                    mapScheme.put("Qty", "0");
                                    mapScheme.put("Unit", "");
                                    mapScheme.put("ConvQty", "0");
                                    mapScheme.put("AConvQty", "0");
                                    dataScheme.add(mapScheme);
                                }
                                c5.close();
                            } else {
                                Map<String, String> mapScheme = new LinkedHashMap<String, String>();
                                mapScheme.put("MID", c1.getString(0));
                                mapScheme.put("VchId", "0");
                                mapScheme.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapScheme.put("SchemeFor", "0");
                                mapScheme.put("ItemId", "0");
                                mapScheme.put("DiscType", "AMT");
                                mapScheme.put("EDisc", "0");
                                mapScheme.put("DiscAmt", "0");
                                mapScheme.put("EQty", "0");
                                mapScheme.put("Qty", "0");
                                mapScheme.put("Unit", "");
                                mapScheme.put("ConvQty", "0");
                                mapScheme.put("AConvQty", "0");
                                dataScheme.add(mapScheme);
                            }
                        }
                        //PaymentMode Details
                        {
                            dataPaymentModeDetails.clear();
                            if (c6 != null && c6.getCount() > 0) {
                                for (int ii = 0; ii < c6.getCount(); ii++) {
                                    c6.moveToPosition(ii);
                                    Map<String, String> mapCashDetails = new LinkedHashMap<String, String>();
                                    for (String s : c6.getColumnNames()) {
                                        switch (s) {
                                            default:
                                                mapCashDetails.put(s, c6.getString(c6.getColumnIndexOrThrow(s)) == null ? "0" : c6.getString(c6.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    dataPaymentModeDetails.add(mapCashDetails);
                                }
                                c6.close();
                            } else {
                                // Placeholder payment row with mode "NA" and amount 0, sent when
                                // no split payment was stored.
                                Map<String, String> mapPaymentModedetails = new LinkedHashMap<String, String>();
                                mapPaymentModedetails.put("MID", c1.getString(0));
                                mapPaymentModedetails.put("VchId", "0");
                                mapPaymentModedetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapPaymentModedetails.put("PaymentMode", "NA");
                                mapPaymentModedetails.put("Amount", "0");
                                mapPaymentModedetails.put("BankName", "");
                                mapPaymentModedetails.put("CardNo", "");
                                mapPaymentModedetails.put("Reference", "");
                                dataPaymentModeDetails.add(mapPaymentModedetails);
                                // The else branch can also hold a non-null empty cursor, which is
                                // closed here.
                                if (c6 != null)
                                    c6.close();
                            }
                        }
                        //Consignee Details
                        {
                            dataConsigneeDetails.clear();
                            if (c7 != null && c7.getCount() > 0) {
                                for (int ii = 0; ii < c7.getCount(); ii++) {
                                    c7.moveToPosition(ii);
                                    Map<String, String> mapCashDetails = new LinkedHashMap<String, String>();
                                    for (String s : c7.getColumnNames()) {
                                        switch (s) {
                                            default:
                                                mapCashDetails.put(s, c7.getString(c7.getColumnIndexOrThrow(s)) == null ? "0" : c7.getString(c7.getColumnIndexOrThrow(s)));
                                                break;
                                        }
                                    }
                                    dataConsigneeDetails.add(mapCashDetails);
                                }
                                c7.close();
                            } else {
                                // Placeholder consignee row named "NA" with blank address fields.
                                Map<String, String> mapPaymentModedetails = new LinkedHashMap<String, String>();
                                mapPaymentModedetails.put("MID", c1.getString(0));
                                mapPaymentModedetails.put("VchId", "0");
                                mapPaymentModedetails.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                                mapPaymentModedetails.put("ConsigneeName", "NA");
                                mapPaymentModedetails.put("Address1", "");
                                mapPaymentModedetails.put("Address2", "");
                                mapPaymentModedetails.put("Address3", "");
                                mapPaymentModedetails.put("City", "");
                                mapPaymentModedetails.put("Country", "");
                                mapPaymentModedetails.put("State", "");
                                mapPaymentModedetails.put("PinCode", "");
                                mapPaymentModedetails.put("Email", "");
                                mapPaymentModedetails.put("ContactNo", "");
                                mapPaymentModedetails.put("GSTIN", "");
                                dataConsigneeDetails.add(mapPaymentModedetails);
                                if (c7 != null)
                                    c7.close();
                            }
                        }
                        // A separate Gson instance is made for each list. The string it returns
                        // from toJson() is what the server receives under each lowercase key.
                        com.google.gson.Gson jsonParserDetail = new com.google.gson.Gson();
                        String jsonDetails = jsonParserDetail.toJson(dataDetail);
                        muh.put("details", jsonDetails);
                        com.google.gson.Gson jsonParserLedgers = new com.google.gson.Gson();
                        String jsonLedgers = jsonParserLedgers.toJson(dataLedger);
                        muh.put("ledgers", jsonLedgers);
                        com.google.gson.Gson jsonParserSOrderDetails = new com.google.gson.Gson();
                        String jsonSOrderDetails = jsonParserSOrderDetails.toJson(dataSOrder);
                        muh.put("sorderdetails", jsonSOrderDetails);
                        com.google.gson.Gson jsonParserSchemeDetails = new com.google.gson.Gson();
                        String jsonSchemeDetails = jsonParserSchemeDetails.toJson(dataScheme);
                        muh.put("schemedetails", jsonSchemeDetails);
                        com.google.gson.Gson jsonParserPaymentModeDetails = new com.google.gson.Gson();
                        String jsonPaymentModeDetails = jsonParserPaymentModeDetails.toJson(dataPaymentModeDetails);
                        muh.put("paymentdetails", jsonPaymentModeDetails);
                        com.google.gson.Gson jsonParserConsigneeDetails = new com.google.gson.Gson();
                        String jsonConsigneeDetails = jsonParserConsigneeDetails.toJson(dataConsigneeDetails);
                        muh.put("consigneedetails", jsonConsigneeDetails);
                        // Retrofit's execute() blocks until the response arrives, so this must run
                        // off the main thread; runSendSalesx calls it from the executor.
                        Call<APIResponse> call = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), muh);
                        Response<APIResponse> jsonresponse = call.execute();
                        if (jsonresponse != null) {
                            if (jsonresponse.isSuccessful()) {
                                APIResponse chk = jsonresponse.body();
                                if (chk != null) {
                                    // On success the local row gets Status 1 and the server id,
                                    // and the matching outstanding, combined-entry and bill-wise
                                    // rows are marked sent, all keyed by the ID the server echoes
                                    // back.
                                    if (chk.d.isSuccess()) {
                                        MRApplication.db.execSQL("UPDATE SalesMaster SET Status=1,UploadedServerID=" + chk.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(chk.d.ID)});
                                        MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?",
                                                new String[]{String.valueOf(chk.d.ID), "SALES"});
                                        MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET SStatus=1 WHERE SMID=?", new String[]{String.valueOf(chk.d.ID)});
                                        MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(chk.d.ID), "SALES"});
                                        c1.close();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                c1.close();
            }
            // Reached when no row was found or the server did not confirm; the voucher keeps
            // Status 0 and can be sent later.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (c1 != null)
                c1.close();
            return false;
        }
    }
    /**
     * Fills the party fields used when saving. They are reset first. A real party is read from
     * PartyMaster by ID. A named walk-in party is read from NewPartyMaster with LIKE, which
     * without wildcards matches the name, ignoring case for ASCII letters. The "Cash" party keeps
     * the blanks.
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
        Cursor c = null;
        if (LID != 0) {
            c = MRApplication.db
                    .rawQuery(
                            "SELECT ID as _id,ID,Party,Address,ifnull(Address2,'') Address2,ifnull(Address3,'') Address3,Mob,Phone,Email,CST,TIN,ifnull(GSTIN,'') GSTIN,State,StateCode,parent,ifnull(PINCode,'') as PINCode,MailingName FROM PartyMaster WHERE CompanyID=?  AND ID=? ORDER BY PARTY",
                            new String[]{BaseActivity.dbUtils.getCompanyId(),
                                    String.valueOf(LID)});
        } else {
            if (!LName.equals("Cash")) {
                c = MRApplication.db
                        .rawQuery(
                                "SELECT  CustID as _id,CustID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Mob,Phone,Email,'' as CST," +
                                        "'' as TIN,GSTIN,State,StateCode,parent,'' as PINCode,'' as MailingName FROM NewPartyMaster WHERE CompanyId=? AND Party like ? ORDER BY PARTY",
                                new String[]{BaseActivity.dbUtils.getCompanyId(),
                                        LName});
            }
        }
        if (c != null) {
            if (c.getCount() > 0) {
                // Only the first matching row is used when several NewPartyMaster rows share the
                // name.
                c.moveToPosition(0);
                LAddress = c.getString(3);
                LAddress2 = c.getString(4);
                LAddress3 = c.getString(5);
                Mobile = c.getString(6);
                Phone = c.getString(7);
                Email = c.getString(8);
                CST = c.getString(9);
                TIN = c.getString(10);
                GSTIN = c.getString(11);
                State = c.getString(12);
                StateCode = c.getString(13);
                parent = c.getString(14);
                PinCode = c.getString(15);
                MailingName = c.getString(16).trim();
            }
            c.close();
        }

    }
    /**
     * Deletes every row of the four cart tables for all parties; it runs on screen setup and in
     * onDestroy.
     */
    private void clearItemCartDetails() {

        BaseActivity.db.delete("ItemDetailsCart", null, null);
        BaseActivity.db.delete("ExtraQtyFieldsCart", null, null);
        BaseActivity.db.delete("SalesSOrderDetailsCart", null, null);
        BaseActivity.db.delete("SchemeDetailsCart", null, null);

    }

/*
Type :Frontend Activity
 */

    private int getPositionOfArrayString(String[] pages, String title) {
        // Index of the first exact match, or 0 when the title is absent.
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
     * Gross voucher total used to look up the party's discount slab: rounded line totals plus GST
     * (split by intra/inter state), VAT from the IGST column, CESS when enabled, TCS and excise,
     * rounded to whole units.
     */
    private double getSlabCheckingVoucherAmt(){
        double VoucherAmt=0;
        String query;
        String joinType;
        if (BaseActivity.dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
            joinType = "ExtraQtyFieldsCart";
            query = "ic.LID=?";
        } else {
            joinType = "ItemDetailsCart";
            query = "ic.PartyID=?";
        }



        // Excise is a percentage of each line total when EXCS is on, and the other tax expressions
        // add it to their base.
        String exciseAmt= permissions.EXCS == 1 ? "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")" : "0";

        String taxAmt="0";
        // TCS applies its rate to the taxed total less the additional discount, summed over the
        // cart and rounded to currency places.
        if(ledgerisTCSApplicable){
            // The TCS rate comes from dbUtils.getTcsRate with the trimmed PAN length, so ledgerPAN must
            // not be null when TCS applies.
            double TCSRate=BaseActivity.dbUtils.getTcsRate(ledgerPAN.trim().length());
            String cessAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")";
            String SGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")";
            String CGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")";
            String IGSTAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + ")";
            String KFCAmt = "round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")";
            taxAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                    + currencyNOD + ")+" + SGSTAmt + "+" + CGSTAmt + "+" + cessAmt + "+" + KFCAmt + "+" + exciseAmt + ")-" + AddDiscAmt + ")*" + TCSRate + "/100)+0.00000000000009," + currencyNOD + ")";
            if (!ledgerIntraSate) {
                taxAmt = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                        + currencyNOD + ")+" + IGSTAmt + "+" + cessAmt + "+" + KFCAmt + "+" + exciseAmt + ")-" + AddDiscAmt + ")*" + TCSRate + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        }

        // Only rows with TotalAMT above 0 count, so zero-value scheme rows do not affect the slab
        // amount.
        String query1 = "SELECT ROUND(IFNULL(SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) +\n" +
                "(CASE WHEN '" + taxType + "'='GST' THEN CASE WHEN "+ (ledgerIntraSate ? 1 : 0)+"=1 THEN  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) +SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) +SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) ELSE  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009," + currencyNOD + "))\n END ELSE CASE WHEN '" + taxType + "'='VAT' THEN  SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*IGST/100)+0.00000000000009,"+currencyNOD+")) ELSE 0 END END\n" +
                "+(CASE WHEN "+permissions.CESS+"=1 THEN SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) ELSE 0 END) + " + taxAmt + "\n" +
                "+ SUM(" + exciseAmt + ")" +
                "),0)+0.00000000000009,0) as Total  FROM " + joinType + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId\n" +
                " LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                " WHERE  " + query + "  and ic.CompanyID=?  and ic.TotalAMT>0";

        // Bind order: godown for the stock join, party for the WHERE filter, then company.
        Cursor cr=BaseActivity.db.rawQuery(query1, new String[]{dbUtils.getGodown(), String.valueOf(LID) ,dbUtils.getCompanyId()});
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
     * dbUtils.isAdditionalDisc() and dbUtils.isAddDiscItemWise() hold.
     */
    private boolean hasItemsInCart(int LID,double GrossAmt){
        // Builds the save-time item query and reports whether the cart has any row for the party.
        // When it does, the cursor stays open in cr, and saveSaleEntry reads it by column index.
        boolean flag=false;
        String query, joinType, fields,extraFields,schmFields;
        String extraColumns;


        // Same table choice as everywhere else: ExtraQtyFieldsCart keyed by LID when
        // extra-quantity entry or MPLG is on, otherwise ItemDetailsCart keyed by PartyID.
        if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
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
            // With the additional discount applied item-wise, each line gets a share equal to
            // AddDiscAmt times the line total over GrossAmt, and tax is computed on the line less
            // that share. Example: discount 50, gross 1000 and a line of 400 give a share of 20
            // and taxable 380; at 18% IGST that is 68.40.
            if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                IGSTAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*IGST/100)))+0.00000000000009," + currencyNOD + ")";
                CGSTAmt = "round(((round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*SGST/100)+0.00000000000009," + currencyNOD + ")))+0.00000000000009," + currencyNOD + ")";
                // taxAmt is CGST plus SGST for an intra-state party and IGST otherwise; the row's
                // value lands in the detail's VatAmt column.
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
            // VAT mode takes its rate from the item's VAT column, with the same discount-share
            // treatment.
            if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()) {
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + "))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)-round((((" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + GrossAmt + ")))+0.00000000000009," + currencyNOD + ")+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }else{
                exciseAmt = permissions.EXCS == 1 ? "round(((((ifnull(ic.TotalAMT,0))*Excise/100)))+0.00000000000009," + currencyNOD + ")" : "0";
                taxAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*VAT/100)))+0.00000000000009," + currencyNOD + ")";
                cessAmt = "round(((((ifnull(ic.TotalAMT,0)+" + exciseAmt + ")*CESS/100)))+0.00000000000009," + currencyNOD + ")";
            }
        }else{
            // With gstTax neither 1 nor 0, every tax expression is the literal 0.
            exciseAmt = "0";
            taxAmt = "0";
            cessAmt = "0";
        }

        // Column order here is read by index in saveSaleEntry: 23 AddDiscAmount, 24 SalesLedger,
        // 25 taxAmt, 26 cessAmt, 40–43 scheme sums, 52–53 excise, 54–55 decimals, 59 ItemCode. Any
        // new column must go at the end.
        String query1 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," + fields
                + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty," +
                "ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + BaseActivity.dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,0 AddDiscAmount,im.SalesLedger," + taxAmt + " taxAmt," +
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
        if (dbUtils.isAdditionalDisc() && dbUtils.isAddDiscItemWise()){
            // The only change from the query above is that AddDiscAmount holds the proportional
            // discount share instead of 0. It is chosen by the same isAdditionalDisc()/isAddDiscItemWise() test as the tax
            // expressions, so both stay consistent.
            query1 = "SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0) ERate," + fields
                    + ",ifnull(Rate,0) Rate,ifnull(Qty,0) Qty," +
                    "ifnull(ism.CLQty,0) CLQty,ifnull(EDisc,0) EDisc,ifnull(DiscType,'" + BaseActivity.dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,ifnull(TotalAMT,0) TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt," +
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
        // and closed here only when it has no rows.
        if (cr != null)
            cr.close();
        // Bind order: godown, party, company.
        cr = BaseActivity.db.rawQuery(query1, new String[]{dbUtils.getGodown(), String.valueOf(LID) ,dbUtils.getCompanyId()});
        if (cr!=null && cr.getCount() > 0) {
            flag=true;
        } else if (cr != null) {
            cr.close();
        }
        return flag;
    }

    /*
    PUBLIC BEGIN          Print the list of invoice items
    */
    private void  invoiceItemList(){
        // Binds the cart to the list in one of two shapes. Without extra-quantity entry, each cart
        // row is one line in SalesItemListRecycleAdapter. With it, rows are grouped per item and
        // carry a JSON array of their parts for XFieldDialogEntryItemListRecycleAdapter. Either
        // way the field c holds the cursor, the item count is shown and totals are recomputed.
        boolean xEntry=dbUtils.hasXQtyEntry();
        String whereCondition="ic.PartyID=? ";
        String cartTable="ItemDetailsCart";
        String xFiledsData=",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
        String serverMid="ifnull(ic.ServerMId,0) as ServerMId";
        String ifnullBUnit="ifnull(ic.Unit,im.Unit) Unit";
        String xFields="0 as XID,'' as XField,0 as XQty,0 as XCount ";
        String xLFields="'' as XFField,0 as XFQty,0 as XFCount ";
        // Inside this branch hasXQtyEntry is false, so only MPLG == 1 switches the flat list to
        // ExtraQtyFieldsCart.
        if(!xEntry){
            if(dbUtils.hasXQtyEntry() || permissions.MPLG==1){
                xFiledsData=",'No' as STKNegPermission,0 as noSTKStatus";
                cartTable="ExtraQtyFieldsCart";
                whereCondition="ic.LID=? ";
                serverMid="0 as ServerMId";
                ifnullBUnit="ifnull(ic.BUnit,im.Unit) Unit";
                xFields="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                xLFields="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";

            }
            String rate="ifnull(ic.Rate,0)",TotalAMT="ifnull(ic.TotalAMT,0)";
            // With the entered-rate list option and inclusive rates, the list shows the entered
            // rate and a tax-inclusive total, e.g. 100 with IGST 18 and no CESS or KFC shows
            // 118.00.
            if(dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")){
                rate="ifnull(ic.ERate,0)";
                TotalAMT="Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+currencyNOD+")";
            }
            // minRateBlock is the item id when the minimum rate (LocalLed) is above the entered
            // rate for a positive quantity, and 0 otherwise. Sorting it descending puts such items
            // first.
            c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC," +
                    "ifnull(ic.EQty,0) EQty,ifnull(ERate,0) ERate,"+ ifnullBUnit +","+rate+" Rate," +
                    "ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType," +
                    "ifnull(ic.Disc,0) Disc,"+TotalAMT+" TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt"+xFiledsData+",ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate,"+serverMid+",im.UnitType," +
                    "im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString," +
                    "ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) as ACLQty1," +
                    "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"+xFields+",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty," +
                    "ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue" +
                    ",ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName,"+xLFields+
                    "FROM "+cartTable+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "+whereCondition+ " AND ic.CompanyID=? Order by minRateBlock desc", new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
            // The adapter is created once. Later refreshes swap in the new cursor on the list's
            // message queue through post.
            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this,c,"SALES");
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
        }else {
            // Groups the extra-quantity rows into one row per company, party and item, summing
            // quantities, counts and totals.
            if(dbUtils.hasXQtyEntry() || permissions.MPLG==1){
                cartTable="(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) as XQty,SUM(XCount) as XCount,PriceList,IPLRate,IPLUnit," +
                        " SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty,'' as QtyString,BUnit," +
                        "SUM(EFQty) as EFQty,SUM(FQTY) as FQty,SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty,'' as FQtyString,FUnit,ERate,Rate,RateUnit," +
                        "DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit,SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode," +
                        "XBarUnit,XBarPrice,XBarPriceType,'' as XFField,SUM(XFQty) XFQty,SUM(XFCount) as XFCount FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID)";
                whereCondition=" ic.LID=? ";
            }
            // Average rate of the grouped item is the total over the paid first-unit quantity,
            // e.g. 500 / 20 = 25.00.
            String SrateEx="round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
            String TotalAmtEx="SUM(TotalAmt)";
            String TotalAmtRow="TotalAmt";
            String Srate="Rate";
            if(dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                TotalAmtRow = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009,"+currencyNOD+")";
                Srate="ERate";
                SrateEx="round((SUM(" + TotalAmtRow + ")/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
                TotalAmtEx = "SUM(" + TotalAmtRow + ")";
            }

            // Placeholders are the godown in the stock join, the xqty join's LID, then the ledger
            // in the WHERE clause, then the company, which is why LID is bound twice.
            c =db.rawQuery(" SELECT " +
                    "ic._id," +
                    "im.ID as ItemID," +
                    "im.ItemName," +
                    "im.Unit," +
                    "im.HSN," +
                    "im.IGST," +
                    "im.SGST," +
                    "im.CGST," +
                    "im.CESS," +
                    "im.KFC," +
                    " ifnull(ism.CLQty,0) CLQty1," +
                    "ifnull(ic.IPLRate,0) IPLRate," +
                    "0 as  ipDiscount," +
                    "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ," +
                    " 0 as RecCount," +
                    "im.SalesRate," +
                    "im.UnitType," +
                    "im.FirstUnit,im.SecondUnit," +
                    "im.Conversion," +
                    "im.Denom," +
                    " ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(ic.IPLUnit,im.Unit) ipUnit," +
                    "ifnull(im.SRUnit,im.Unit) SRUnit," +
                    " ifnull(im.MRUnit,im.Unit) as MRUnit," +
                    "ifnull(ism.ACLQty,0) ACLQty1," +
                    "xqty.details," +
                    "ifnull(ic.SBUnit,im.Unit) as SBUnit," +
                    "ifnull(ic.SFUnit,im.FirstUnit) as SFUnit, " +
                    "ifnull(im.TUnit,'') as ThirdUnit," +
                    "ifnull(im.TUNOD,0) as TUNOD," +
                    "ifnull(im.TURelatedto,im.Unit) as TURelatedto, " +
                    "ifnull(im.TConversion,0) as TConversion," +
                    "ifnull(im.TDenom,1) as TDenom," +
                    "ifnull(im.Excise,0) as Excise, " +
                    "ifnull(XFieldApplicable,'No') as XFieldApplicable," +
                    "ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, " +
                    "ifnull(XFieldAlterUnit,'') as XFieldAlterUnit," +
                    "ifnull(XFieldMUValue,0) as XFieldMUValue," +
                    " ifnull(XFieldConversion,1) as XFieldConversion," +
                    "ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit," +
                    " ifnull(XFieldWidth,1.0) as XFieldWidth," +
                    "ifnull(im.ItemCode,'') as ItemCode," +
                    "ifnull(im.Aleas,'') as Aleas," +
                    "ifnull(im.LocalName,'') as LocalName  FROM "+cartTable+" ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE   LEFT JOIN (SELECT " +
                    " CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( " +
                    "SELECT efq.CompanyId,LID,ItemID,group_Concat(" +
                    "'{\"XField\":\"'||XField||" +
                    "'\",\"ConvQty\":'||ConvQty||" +
                    "',\"AConvQty\":'||AConvQty||" +
                    "',\"Rate\":'||"+Srate+"||" +
                    "',\"TotalAmt\":'||"+ TotalAmtRow +"||" +
                    "',\"XQty\":'||XQty||" +
                    "',\"XCount\":'||XCount||" +
                    "',\"TotalStatus\":0'||" +
                    "',\"ERate\":'||ERate||" +
                    "',\"RateUnit\":\"'||RateUnit||"+
                    "'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj " +
                    "FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 " +
                    "ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  " +
                    "GROUP BY efq.CompanyId,LID,ItemID UNION ALL" +
                    " SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||"+"'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( " +
                    "SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit," +
                    "(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty" +
                    ",(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty" +
                    ","+SrateEx+" as Rate," +
                    TotalAmtEx+" as  TotalAmt" +
                    ",SUM(XQty) as  XQty" +
                    ",SUM(XCount) as XCount " +
                    "FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId " +
                    "GROUP BY " +
                    " efq.CompanyId,LID,ItemID )" +
                    " GROUP BY CompanyId,LID,ItemID)" +
                    " GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? " +
                    "  WHERE "+whereCondition+" and ic.CompanyID=? Order by minRateBlock desc" ,
                    new String[]{dbUtils.getGodown(),String.valueOf(LID),String.valueOf(LID),dbUtils.getCompanyId()});
            // Each item's details column holds a JSON array with one object per extra-quantity row
            // plus a "Total " object (TotalStatus 1) that sums paid and free quantities. The
            // adapter is created with the tax context, price list and voucher type captured at
            // that moment.
            if (adapter1 == null) {
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList,selectedVchType);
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

        // Item count is the number of list rows, so in grouped mode several extra-quantity entries
        // of one item count once.
        if(c!=null && c.getCount()>0) {

            tvItemCount.setText("Item Count : "+c.getCount());
        }else {

            tvItemCount.setText("Item Count : 0");
        }
        // Totals are recomputed on every list refresh, so the ledger rows always follow the cart.
        updateTotal();
    }

    /*
    PUBLIC END   Print the list of invoice items
     */
    /**
     * Handles needed work after attempting to send the sales invoice.
     */
    private void postSendSalesx(boolean res, int id) {
        // Runs on the main thread, through mainHandler, after the upload finishes.
        onSendSalesxPostExecute(res, id);
    }

    /**
     * Performs the background save for sales invoice.
     */
    private void runSendSalesx(int id) {
        // Runs on the executor thread. Only the boolean result crosses back, through mainHandler,
        // because the follow-up touches views.
        boolean ok = doSendSalesx(id);
        mainHandler.post(() -> postSendSalesx(ok, id));
    }

    /**
     * Called after the sales invoice save attempt has finished on the background thread.
     */
    private void onSendSalesxPostExecute(boolean isSend, int id) {
        // Success and failure reset the screen the same way; a failed upload keeps Status 0 in
        // SalesMaster.
        if(isSend) {
            resetScreen(id);
        }else{
            resetScreen(id);
        }
        hideProgressDialog();
    }

    /**
     * Clears this party's cart rows and leaves the screen. A walk-in sale in barcode-field mode
     * either prints first and then restarts this screen through respondsAfterPrint, or restarts at
     * once. All other sales open the transaction report for the saved id and finish.
     */
    private void resetScreen(int id){
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});

        if(userMenuSettings.CSL!=0 && LID==0) {

            String IPLSettings=dbUtils.getPrinterEnabled();
            if(IPLSettings.equals("Yes")){
                Intent intent=new Intent(this,TransactionsReportDetailsActivity.class);
                intent.putExtra("REQUEST","SALES");
                intent.putExtra("ID",id);
                respondsAfterPrint.launch(intent);

            }else {
                Intent intent = getIntent();
                Bundle b = new Bundle();
                b.putInt("LID", LID);
                b.putString("LNAME", LName);
                intent.putExtras(b);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }else{
            Intent intent = new Intent(this, TransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST","SALES");
            intent.putExtra("ID",id);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Writes the whole sale. It sums the cart, detects order references and loads the save cursor
     * cr through hasItemsInCart. Then it inserts SalesMaster, the detail rows with their stock
     * updates, scheme, ledger, consignee, order-reference and payment rows, and increments the
     * voucher counter. Outstanding and bill-wise rows follow, then the optional receipt. Finally
     * it asks to upload or resets. With an empty cart it only re-enables the save button.
     */
    private void saveSaleEntry()
    {
        double restrictTotal = 0;
        // Disabled at once to block a second tap; only the empty-cart branch enables it again, and
        // the save path leaves the screen.
        btnSave.setEnabled(false);

        String filter,tableName;
        if(!dbUtils.hasXQtyEntry() && permissions.MPLG!=1)
        {
            tableName = "ItemDetailsCart";
            filter = "ic.PartyID=?";
        }
        else
        {
            tableName = "ExtraQtyFieldsCart";
            filter = "ic.LID=?";
        }
        // restrictTotal is the raw sum of line totals. It is the gross that hasItemsInCart divides
        // by when sharing the additional discount between lines.
        cTotal = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal " +
                "FROM "+tableName+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                "AND godown=? COLLATE NOCASE  " +
                "WHERE  "+filter+"  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        if(cTotal!=null)
        {
            if(cTotal.getCount()>0)
            {
                cTotal.moveToPosition(0);
                restrictTotal = cTotal.getDouble(0);
            }
            cTotal.close();
        }

        // A local cursor that shadows the field c. It is read again after the detail inserts to
        // copy order references, and then closed.
        Cursor c = db.rawQuery("SELECT ServerID,AndroidId,VchNumber FROM SalesSOrderDetailsCart WHERE Active='Yes'", new String[]{});
        if(c!=null) {
            if (c.getCount() > 0) {
                RefStatus = "Yes";
            }
        }
        if(hasItemsInCart(LID,restrictTotal))
        {
            ContentValues values = new ContentValues();
            ContentValues details = new ContentValues();
            ContentValues details2 = new ContentValues();

            getCustomerDetails();

            // Number of cart rows saved; also stored as ItemCount.
            int size=cr.getCount();

            // One timestamp serves as the voucher date fallback, the created and updated times and
            // the e-invoice acknowledgement date.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            // VoucherDate is static, so a date set earlier survives across screens. A set date is
            // kept only when isChangeVchDate() holds and CVD is 1 (a default date or a picked one). Every other path replaces it
            // with the current timestamp.
            if(VoucherDate.trim().length()<=0)
            {
                VoucherDate = timeStamp;
            }
            if(dbUtils.isChangeVchDate())
            {
                if(userMenuSettings.CVD==1){}
                else VoucherDate = timeStamp;
            }
            else VoucherDate = timeStamp;

            values.put("VchId",vchID1);
            values.put("VoucherNo",voucherNO1);
            values.put("PartyID",LID);
            values.put("Party",LName);
            values.put("Address",LAddress);
            values.put("Address2",LAddress2);
            values.put("Address3",LAddress3);
            values.put("Email",Email);
            values.put("Mob",Mobile);

            values.put("VoucherDate",VoucherDate);
            values.put("VoucherAmount",voucherTotalAmt);
            values.put("Status",0);
            values.put("PriceList",priceList);
            values.put("Narration",etNarration.getText().toString().trim());
            values.put("UserID",dbUtils.getAppUser());
            values.put("CompanyId",dbUtils.getCompanyId());
            values.put("ItemCount",size);
            values.put("GSTIN",GSTIN);
            values.put("State",State);
            // Spinner value "Yes" is stored as "Cash" and "No" as "Credit".
            values.put("SalesMode",(selectedsalesMode.equals("Yes"))?"Cash":"Credit");

            values.put("EnteredName",etCustomerName.getText().toString().trim());
            values.put("addDiscType",selectedAddDiscMode);

            // Blank or "." in the discount field is stored as an empty string; otherwise the typed
            // text is stored unchanged.
            values.put("addDiscEntered",
                    ((!etAddDisc.getText().toString().trim().isEmpty() &&
                        !etAddDisc.getText().toString().trim().equals(".")) &&
                            !etAddDisc.getText().toString().trim().equals("")?
                            etAddDisc.getText().toString().trim():""));
            //parent
            values.put("partyParent",parent);
            //voucher type
            values.put("VchType",selectedVchType);
            //Invoice No
            values.put("InvNo",vchID1);
            // Receipt link fields start empty; the receipt block below fills them when a receipt
            // is written.
            values.put("ReceiptNo","");
            values.put("RecId",0);
            //Gps location
            Location location = MRApplication.locationController.getCurrentLocation();
            //remove update request
            MRApplication.locationController.removeLocationUpdate();
            // Without a location fix, latitude, longitude and accuracy are stored as 0.
            if(location!=null)
            {
                values.put("Lattitude",location.getLatitude());
                values.put("Longitude",location.getLongitude());
                values.put("accuracy",location.getAccuracy());
            }
            else
            {
                values.put("Lattitude",0);
                values.put("Longitude",0);
                values.put("accuracy",0);
            }
            //Prefix ,Suffix
            values.put("Prefix",prefix);
            values.put("Suffix",suffix);
            values.put("VoucherNumber",voucherNumer);

            // Godown, trip and visit come from dbUtils at save time, not from when the screen
            // opened.
            values.put("Godown",dbUtils.getGodown());
            values.put("TripId",dbUtils.getActiveTripId());
            values.put("VisitId",dbUtils.getVisitId());

            values.put("CreatedTime",timeStamp);
            values.put("UpdatedTime",timeStamp);

            // For a cash sale without POS collection, RMode is PMode only when the collection switch is on,
            // else "Cash". The reference is UReference for UPI and BReference otherwise. With
            // POS collection, the sale is marked "POS" and the split goes to SalesPaymentModeDetails below.
            // Credit sales leave all payment fields blank.
            if(selectedsalesMode.equals("Yes"))
            {
                if(!dbUtils.isPosCollection()) {
                    values.put("RMode", (swColectionMode.isChecked()) ? PMode : "Cash");
                    values.put("CardNo", CardNo);
                    values.put("BankName", BankName);
                    values.put("PayReference", (PMode.trim().equals("UPI")) ? UReference : BReference);
                }
                else{

                    values.put("RMode", "POS");
                    values.put("CardNo", "");
                    values.put("BankName", "");
                    values.put("PayReference", "");
                }

            }
            else
            {
                values.put("RMode", "");
                values.put("CardNo", "");
                values.put("BankName", "");
                values.put("PayReference", "");
            }

            values.put("CCStatus",0);
            values.put("FinId",dbUtils.getFinId());

            // Only RefStatus differs between the branches; reference number and ids are 0 or empty
            // either way.
            if(RefStatus.equals("Yes"))
            {
                values.put("RefStatus",RefStatus);
                values.put("RefVchNumber","");
                values.put("RefServerId",0);
                values.put("RefAndroidId",0);

            }
            else
            {
                values.put("RefStatus","No");
                values.put("RefVchNumber","");
                values.put("RefServerId",0);
                values.put("RefAndroidId",0);
            }
            // Cash tendered is stored only in barcode-field mode; blank, "0" and "." store 0.
            if(userMenuSettings.CSL==1)
            {
                values.put("CashTendered",
                        (!etCashTendered.getText().toString().trim().isEmpty() &&
                        !etCashTendered.getText().toString().trim().equals("0") &&
                                !etCashTendered.getText().toString().trim().equals("."))?
                        Double.parseDouble(etCashTendered.getText().toString().trim()):0);
            }
            else
                values.put("CashTendered",0);

            // The QR string is built from the final voucher date, total and tax total, so these
            // must be settled before this point.
            if(dbUtils.hasGstin()) {

                values.put("SAQREncryptedData"
                        , Utils.getSAQrCodeString(dbUtils, VoucherDate,voucherTotalAmt,voucherTotalTaxAmt));
            }
            else
                values.put("SAQREncryptedData","");

            if(dbUtils.isLpoNo()) {

                values.put("LPONO", etLPONO.getText().toString().trim());
                values.put("LPODATE", etLPONODate.getText().toString().trim());
            }
            else
            {
                values.put("LPONO", "");
                values.put("LPODATE", "");
            }

            values.put("TimeStampValue",selectedTimeStamp);

            // E-invoice details are marked "Yes" only for IEI on and a registered party; the QR,
            // acknowledgement and IRN fields start empty in both cases.
            if(permissions.IEI==1 && ledgerisRegular) {
                values.put("INDEIDetails", "Yes");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", timeStamp);
                values.put("INDEIIRNNumber", "");
            }
            else
            {
                values.put("INDEIDetails", "No");
                values.put("INDEIQREncryptedData", "");
                values.put("INDEIACKNumber", "");
                values.put("INDEIACKDate", timeStamp);
                values.put("INDEIIRNNumber", "");
            }

            // HasConsigneeDetails is "Yes" only with CA on and a non-empty consignee name, the
            // same test used for the consignee insert further down.
            if(permissions.CA==1)
            {
                if(consigneeData!=null)
                {
                    if(!consigneeData.ConsigneeName.isEmpty())
                        values.put("HasConsigneeDetails", "Yes");
                    else
                        values.put("HasConsigneeDetails", "No");
                }
                else
                    values.put("HasConsigneeDetails", "No");
            }
            else
                values.put("HasConsigneeDetails", "No");

            values.put("PINCode",PinCode);
            values.put("MailingName",MailingName);

            // MID is the new local row id, and every child row below is keyed by it.
            long MID = db.insert("SalesMaster",null,values);
            // Any pending unblocking request for this party is removed once a sale is saved.
            db.delete("LedgerUnblockingRequest","LID=?",new String[]{String.valueOf(LID)});


            // Free quantities include scheme quantities: enteredFQty is EFQty plus SEQty, e.g. 1
            // entered free plus 2 from a scheme gives 3. FConvQty and AFConvQty add the scheme
            // conversions the same way.
            for(int i = 0;i<size;i++)
            {
                cr.moveToPosition(i);
                details.clear();
                details.put("MID",MID);
                details.put("VchId",vchID1);
                details.put("ItemID",cr.getInt(1));
                details.put("ItemName",cr.getString(2));
                details.put("Qty",cr.getDouble(14));
                details.put("Unit",cr.getString(12));
                details.put("Rate",cr.getDouble(13));
                details.put("Vat",cr.getDouble(5));
                details.put("VatAmt",cr.getDouble(25));
                details.put("total",cr.getDouble(19));
                details.put("disc",cr.getDouble(18));
                details.put("discval",cr.getDouble(22));
                details.put("Ledger",cr.getDouble(24));
                details.put("CompanyId",dbUtils.getCompanyId());

                details.put("IGST",cr.getDouble(5));
                details.put("CGST",cr.getDouble(7));
                details.put("SGST",cr.getDouble(6));
                details.put("CESS",cr.getDouble(8));
                // An HSN containing "Not Found" is stored blank.
                details.put("HSN",cr.getString(4).trim().contains("Not Found")?"":cr.getString(4).trim());
                details.put("enteredRate",cr.getDouble(11));
                details.put("KFC",cr.getDouble(9));
                details.put("EnteredDisc",cr.getDouble(16));
                details.put("adddiscVal",cr.getDouble(23));
                details.put("eneteredQty",cr.getDouble(10));

                details.put("enteredFQty",cr.getDouble(20)+cr.getDouble(40));
                details.put("fQty",cr.getDouble(21)+cr.getDouble(41));

                details.put("CESSAmt",cr.getDouble(26));
                details.put("DiscType",cr.getString(17));
                details.put("PriceList",cr.getString(27));
                details.put("RefServerMId",cr.getInt(28));
                details.put("IPLRate",cr.getDouble(29));
                details.put("IPLUnit",cr.getString(30));
                details.put("ConvQty",cr.getDouble(31));
                details.put("FConvQty",cr.getDouble(32)+cr.getDouble(42));
                details.put("QtyString",cr.getString(33));
                details.put("FQtyString",cr.getString(34));
                details.put("FUnit",cr.getString(35));
                details.put("AConvQty",cr.getDouble(36));
                details.put("AFConvQty",cr.getDouble(37)+cr.getDouble(43));
                details.put("RateUnit",cr.getString(38));
                details.put("LItemName",cr.getString(39));
                details.put("SEQty",cr.getDouble(40));
                details.put("SQty",cr.getDouble(41));
                details.put("SConvQty",cr.getDouble(42));
                details.put("SAConvQty",cr.getDouble(43));
                details.put("XID",cr.getInt(44));
                details.put("XField",cr.getString(45));
                details.put("XQty",cr.getDouble(46));
                details.put("XCount",cr.getDouble(47));
                details.put("SBUnit",cr.getString(48));
                details.put("SFUnit",cr.getString(49));
                details.put("TConvQty",cr.getDouble(50));
                details.put("TFConvQty",cr.getDouble(51));

                details.put("XBarcode","");
                details.put("XBarUnit","");
                details.put("XBarPrice",0);
                details.put("XBarPriceType","");

                details.put("Excise",cr.getDouble(52));
                details.put("ExciseAmt",cr.getDouble(53));
                details.put("XFField",cr.getString(56));
                details.put("XFQty",cr.getDouble(57));
                details.put("XFCount",cr.getDouble(58));
                details.put("ItemCode",cr.getString(59).trim());



                db.insert("SalesDetails",null,details);

                // Stock moves by paid plus free plus scheme quantity: SQty rises and CLQty falls
                // by the first-unit total rounded to MUNOD places, and the alternate-unit pair by
                // the second-unit total at ALTUNOD places. For example 10 + 2 + 1 moves 13 units.
                db.execSQL("UPDATE ItemMasterStock " +
                                "SET SQty=ROUND(SQty+" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ","+cr.getInt(54)+")," +
                                "CLQty=ROUND(CLQty-(" + (cr.getDouble(31) + cr.getDouble(32) + cr.getDouble(42)) + ")," + cr.getInt(54) + ")," +
                                "ASQty=ROUND(ASQty+" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ","+cr.getInt(55)+")," +
                                "ACLQty=ROUND(ACLQty-(" + (cr.getDouble(36) + cr.getDouble(37) + cr.getDouble(43)) + ")," + cr.getInt(55) + ")" +
                                " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE "
                        ,new String[]{cr.getString(1),dbUtils.getCompanyId(),dbUtils.getGodown()});
            }
            // In single-entry view, the detail rows are also collapsed into one row per item in
            // SalesXFSingleDetails, with quantities and amounts summed and the per-entry strings
            // blanked.
            if(dbUtils.isXfSingleEntryView())
            {
                db.execSQL("Insert into SalesXFSingleDetails " +
                        "Select " +
                        "MID,VchId,ItemID,ItemName,SUM(Qty) as Qty,Unit,Rate,Vat," +
                        "Sum(VatAmt) as VatAmt," +
                        "SUM(total) as total,disc,SUM(discval) as discval,Ledger,companyId,IGST,CGST,SGST,CESS,HSN,enteredRate,KFC," +
                        "EnteredDisc,adddiscVal,SUM(eneteredQty) as eneteredQty,SUM(enteredFQty) " +
                        "as enteredFQty,SUM(fQty) as fQty,SUM(CESSAmt) as CESSAmt,DiscType," +
                        "PriceList,0 as RefServerMId,IPLRate,IPLUnit,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty," +
                        "'' as QtyString,'' as FQtyString,FUnit,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty," +
                        "RateUnit,LItemName,SUM(SEQty) as SEQty,SUM(SQty) as SQty,SUM(SConvQty) as SConvQty,SUM(SAConvQty) as SAConvQty," +
                        "0 as XID,'' as XField,SUM(XQty) as  XQty,SUM(XCount) as XCount,SBUnit,SFUnit,SUM(TConvQty) as TConvQty" +
                        ",SUM(TFConvQty) as TFConvQty,XBarcode,XBarUnit,XBarPrice,XBarPriceType,Excise,SUM(ExciseAmt) as ExciseAmt" +
                        ",'' as XFField,SUM(XFQty) as  XFQty,SUM(XFCount) as XFCount" +
                        ",ifnull(ItemCode,'') as ItemCode " +
                        "FROM SalesDetails " +
                        "WHERE MID=? and CompanyId=? " +
                        "GROUP BY MID,CompanyId,ItemId"
                        ,new String[]{String.valueOf(MID),dbUtils.getCompanyId()});
            }


            // Scheme cart rows for the party are copied to SalesSchemeDetails under this voucher.
            if(dbUtils.isFreeItemScheme())
            {
                Cursor c1 = db.rawQuery("SELECT CompanyId,SchemeFor,ItemId,DiscType,EDisc,DiscAmt,EQty,Qty,Unit,ConvQty,AConvQty " +
                        "FROM SchemeDetailsCart WHERE PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
                if(c1!=null)
                {
                    for(int i = 0;i<c1.getCount();i++)
                    {
                        c1.moveToPosition(i);
                        details.clear();
                        details.put("MID",MID);
                        details.put("VchId",vchID1);
                        details.put("CompanyId",c1.getInt(0));
                        details.put("SchemeFor",c1.getInt(1));
                        details.put("ItemId",c1.getInt(2));
                        details.put("DiscType",c1.getString(3).trim());
                        details.put("EDisc",c1.getDouble(4));
                        details.put("DiscAmt",c1.getDouble(5));
                        details.put("EQty",c1.getDouble(6));
                        details.put("Qty",c1.getDouble(7));
                        details.put("Unit",c1.getString(8).trim());
                        details.put("ConvQty",c1.getDouble(9));
                        details.put("AConvQty",c1.getDouble(10));
                        db.insert("SalesSchemeDetails",null,details);
                    }
                    c1.close();
                }
            }

            // Every ledger key is posted to SalesLedgerDetails, zero-valued keys included, in the
            // map's display order.
            Iterator iterator = ledger.keySet().iterator();
            while(iterator.hasNext())
            {
                String key = (String) iterator.next();
                details2.clear();
                details2.put("MID",MID);
                details2.put("CompanyId",dbUtils.getCompanyId());
                details2.put("VchId",vchID1);
                details2.put("Ledger",key);
                details2.put("Amount",ledger.get(key));
                db.insert("SalesLedgerDetails",null,details2);
            }

            // Taxable totals and tax amounts per tax rate
            Cursor cTax = db.rawQuery("Select SUM(round((total-adddiscVal)+0.00000000000009,"+currencyNOD+")) tot,CGST,SGST," +
                    "round(SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") cgstTot," +
                    "round(SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") sgstTot," +
                    "round(SUM(round(((total-adddiscVal)*IGST/100)+0.00000000000009,"+currencyNOD+"))+0.00000000000009,"+currencyNOD+") igstTot," +
                    "IGST,0 as TCSTot1,0 as TCStot2 from SalesDetails  where MID="+MID+" and CompanyId="+dbUtils.getCompanyId()+" and total>0  group by CGST,SGST,IGST", null);
            // cTax has one row per CGST, SGST and IGST rate combination, with the taxable amount
            // being total less the additional discount share, and per-rate tax totals.
            if(cTax!=null)
            {
                if(cTax.getCount()>0)
                {
                    // Discount reaches SalesLedgerDetails2 at most once. With isAdditionalDisc() and isAddDiscItemWise() it is
                    // written here, before the tax rows. With isAdditionalDisc() and not isAddDiscItemWise() it is written in the
                    // loop below, after them.
                    if(dbUtils.isAdditionalDisc()&& dbUtils.isAddDiscItemWise())
                    {
                        details2.clear();
                        details2.put("MID",MID);
                        details2.put("CompanyId",dbUtils.getCompanyId());
                        details2.put("VchId",vchID1);
                        details2.put("Ledger","Discount");
                        details2.put("Amount",ledger.get("Discount"));
                        db.insert("SalesLedgerDetails2",null,details2);
                    }

                    // Inter-state parties get one IGST@rate row per rate group. Intra-state
                    // parties get a CGST@ and an SGST@ row per group. The rate in the name is
                    // formatted by MRApplication.decimal.
                    if (permissions.gstTax == 1) {

                        if (!ledgerIntraSate) {
                            // IGST@ENTRIES

                            for(int i=0;i<cTax.getCount();i++)
                            {
                                cTax.moveToPosition(i);
                                String tax = "IGST@" + MRApplication.decimal.format(cTax.getDouble(6));

                                details2.clear();
                                details2.put("MID", MID);
                                details2.put("CompanyId", dbUtils.getCompanyId());
                                details2.put("VchId", vchID1);
                                details2.put("Ledger", tax);
                                details2.put("Amount", cTax.getDouble(5));
                                db.insert("SalesLedgerDetails2", null, details2);

                            }
                        } else {
                            //CGST, SGST@ Entries
                            String cgst,sgst;



                            for(int i=0;i<cTax.getCount();i++)
                            {
                                cTax.moveToPosition(i);
                                cgst = "CGST@"+MRApplication.decimal.format(cTax.getDouble(1));

                                details2.clear();
                                details2.put("MID",MID);
                                details2.put("CompanyId",dbUtils.getCompanyId());
                                details2.put("VchId",vchID1);
                                details2.put("Ledger",cgst);
                                details2.put("Amount",cTax.getDouble(3));
                                db.insert("SalesLedgerDetails2",null,details2);

                                //SGST@ FOR INTRA
                                sgst = "SGST@"+MRApplication.decimal.format(cTax.getDouble(2));

                                details2.clear();
                                details2.put("MID",MID);
                                details2.put("CompanyId",dbUtils.getCompanyId());
                                details2.put("VchId",vchID1);
                                details2.put("Ledger",sgst);
                                details2.put("Amount",cTax.getDouble(4));
                                db.insert("SalesLedgerDetails2",null,details2);
                            }
                        }

                    } else if (permissions.gstTax == 0) {

                        // VAT rows are named VAT@ plus the IGST column's rate and take the IGST
                        // total, because VAT rates live in that column.
                        for(int i=0;i<cTax.getCount();i++)
                        {
                            cTax.moveToPosition(i);
                            String tax = "VAT@" + MRApplication.decimal.format(cTax.getDouble(6));

                            details2.clear();
                            details2.put("MID", MID);
                            details2.put("CompanyId", dbUtils.getCompanyId());
                            details2.put("VchId", vchID1);
                            details2.put("Ledger", tax);
                            details2.put("Amount", cTax.getDouble(5));
                            db.insert("SalesLedgerDetails2", null, details2);
                        }

                    }

                    // From the summary map, only CESS, TCS and Round Off are always copied to
                    // SalesLedgerDetails2, since the per-rate tax rows above already replace SGST,
                    // CGST, IGST and VAT.
                    Iterator iterator2 = ledger.keySet().iterator();
                    while(iterator2.hasNext())
                    {
                        String key = (String) iterator2.next();
                        // CESS, TCS and Round Off are always posted. Every other key is skipped,
                        // except Discount in the isAdditionalDisc()-and-not-isAddDiscItemWise() case.
                        if(!key.equals("CESS") && !key.equals("TCS") && !key.equals("Round Off"))
                        {
                                if((key.equals("Discount") && dbUtils.isAdditionalDisc())
                                        && !dbUtils.isAddDiscItemWise()) {
                                    details2.clear();
                                    details2.put("MID", MID);
                                    details2.put("CompanyId", dbUtils.getCompanyId());
                                    details2.put("VchId", vchID1);
                                    details2.put("Ledger", key);
                                    details2.put("Amount", ledger.get(key));
                                    db.insert("SalesLedgerDetails2", null, details2);
                                }
                        }
                        else
                        {
                            details2.clear();
                            details2.put("MID",MID);
                            details2.put("CompanyId",dbUtils.getCompanyId());
                            details2.put("VchId",vchID1);
                            details2.put("Ledger",key);
                            details2.put("Amount",ledger.get(key));
                            db.insert("SalesLedgerDetails2",null,details2);
                        }

                    }
                }
                // Closed only when the query returned a cursor; with no taxed line, none of the
                // SalesLedgerDetails2 rows are written.
                cTax.close();
            }

            // saveSaleEntry owns cr once hasItemsInCart returns true, so it is closed here after
            // the detail loop.
            cr.close();


            // The consignee address is stored only with CA on and a non-empty consignee name.
            if(permissions.CA==1)
            {
                if(consigneeData!=null) {

                    if (!consigneeData.ConsigneeName.isEmpty()) {
                        ContentValues values1 = new ContentValues();
                        values1.put("MID", MID);
                        values1.put("VchId", vchID1);
                        values1.put("CompanyId", dbUtils.getCompanyId());
                        values1.put("ConsigneeName", consigneeData.ConsigneeName.trim());
                        values1.put("Address1", consigneeData.Address1.trim());
                        values1.put("Address2", consigneeData.Address2.trim());
                        values1.put("Address3", consigneeData.Address3.trim());
                        values1.put("City", consigneeData.City);
                        values1.put("Country", consigneeData.Country);
                        values1.put("State", consigneeData.State);
                        values1.put("PinCode", consigneeData.PinCode);
                        values1.put("Email", consigneeData.Email);
                        values1.put("ContactNo", consigneeData.ContactNo);
                        values1.put("GSTIN", consigneeData.GSTIN);

                        db.insert("SalesConsigneeAddressDetails", null, values1);
                    }
                }
            }

            // Active order references are copied to SalesSOrderDetails, and those orders are
            // marked SOtoSStatus 'Yes' in OrderToSalesPendingMaster.
            if(RefStatus.equals("Yes"))
            {

                if(c!=null)
                {
                    if(c.getCount()>0)
                    {
                        db.execSQL("Insert into SalesSOrderDetails (MID,VchId,ServerID,AndroidId,VchNumber)" +
                                "SELECT "+MID+" as MID,"+vchID1+" as VchId,ServerID,AndroidId,VchNumber " +
                                "FROM SalesSOrderDetailsCart WHERE Active=?",new String[]{"Yes"});

                        db.execSQL("UPDATE OrderToSalesPendingMaster " +
                                        "SET SOtoSStatus='"+"Yes"+"' " +
                                        "WHERE CompanyID=? AND ServerID in " +
                                        "(SELECT ServerID FROM SalesSOrderDetailsCart" +
                                        " WHERE Active='Yes')",
                                new String[]{dbUtils.getCompanyId()});
                    }
                    c.close();
                }
            }

            // Split payments are written only for cash sales under POS collection. Each mode with a zero
            // amount is skipped.
            if((this.voucherTotalAmt>=0 && selectedsalesMode.equals("Yes")) && dbUtils.isPosCollection())
            {
                // At least one of cash, card or UPI must be positive for any payment row to be
                // written.
                if(cashAmount>0 || upiAmount>0 || cardAmount>0)
                {
                    ContentValues cv2 = new ContentValues();
                    if(cashAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.getCompanyId());
                        cv2.put("PaymentMode", "Cash");
                        cv2.put("Amount", cashAmount);
                        cv2.put("BankName", "");
                        cv2.put("CardNo", "");
                        cv2.put("Reference", "");

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }

                    if(cardAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.getCompanyId());
                        cv2.put("PaymentMode", "Card");
                        cv2.put("Amount", cardAmount);
                        cv2.put("BankName", BankName.trim());
                        cv2.put("CardNo", CardNo.trim());
                        cv2.put("Reference", BReference.trim());

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }

                    if(upiAmount>0)
                    {
                        cv2.clear();
                        cv2.put("MID", MID);
                        cv2.put("VchId", vchID1);
                        cv2.put("CompanyId", dbUtils.getCompanyId());
                        cv2.put("PaymentMode", "UPI");
                        cv2.put("Amount", upiAmount);
                        cv2.put("BankName", "");
                        cv2.put("CardNo", "");
                        cv2.put("Reference", UReference.trim());

                        db.insert("SalesPaymentModeDetails", null, cv2);
                    }
                }
            }


            // The counter that setVoucherDetails reads is incremented: SALES for B2B and SALESB2C
            // otherwise, for the current company, godown and financial year.
            if(selectedVchType.equals("B2B")) {

                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                "AND (VoucherType=?) " +
                                "AND FinId=?",
                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALES",String.valueOf(dbUtils.getFinId())});
            }
            else
            {
                db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                "AND (VoucherType=?) " +
                                "AND FinId=?",
                        new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "SALESB2C",String.valueOf(dbUtils.getFinId())});
            }
            // Insert into billwiseOutstanding

            ContentValues values1 = new ContentValues();
            // Every sale gets one BillWiseOutstanding row: 0 for a cash sale and the negated total
            // for credit, e.g. 1180 becomes -1180.
            values1.put("CompanyId",dbUtils.getCompanyId());
            values1.put("PartyID",LID);
            values1.put("Party",LName);
            values1.put("VchDate",VoucherDate);
            values1.put("VchID",vchID1);
            values1.put("vchNo",voucherNO1);
            values1.put("VoucherType","SALES");

            if(selectedsalesMode.equals("Yes"))
                values1.put("AMOUNT",0);
            else
                values1.put("AMOUNT",voucherTotalAmt*-1);

            values1.put("AppID",MID);
            values1.put("Status",0);
            values1.put("UserId",dbUtils.getAppUser());
            db.insert("BillWiseOutstanding",null, values1);

            // Insert Into BillWiseDetails

            if(dbUtils.isNewSaleInReference()) {
                // A bill-wise reference and the OutstandingMaster balance change are made only for
                // a credit sale with a positive total, and only when new sales count as
                // references.
                if ((selectedsalesMode.equals("No")) && voucherTotalAmt > 0) {

                    values1.clear();
                    values1.put("CompanyId", dbUtils.getCompanyId());
                    values1.put("MID", MID);
                    values1.put("PartyId", LID);
                    values1.put("BDate", VoucherDate);
                    values1.put("BName", voucherNO1);
                    values1.put("BillBalance", voucherTotalAmt * -1);
                    values1.put("RefIdIn", 0);
                    values1.put("RefInVoucher", "SALES");
                    values1.put("Status", 0);
                    values1.put("VchDate", VoucherDate);
                    values1.put("ServerODID", 0);
                    values1.put("BillAmt", voucherTotalAmt * -1);

                    // After the bill row, OutstandingMaster.FIN is moved by the negated total and
                    // rounded to currency places.
                    db.insert("BillWiseDetails", null, values1);

                    // Insert Into OutstandingMaster
                    db.execSQL("UPDATE OutstandingMaster" +
                                    " SET FIN=ROUND(FIN+(" + this.voucherTotalAmt * -1.0 + ")+0.00000000000009,"+currencyNOD+")" +
                                    " WHERE ID=? and CompanyId=?",
                            new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                }
            }
            // Receipt writes sit in their own try. A failure shows the exception text in a toast,
            // while the sale rows written above stay saved.
            try {
                // receiveAmt, parsed from the field, decides whether a receipt exists; the stored
                // amounts come from the receipt object.
                if(receiveAmt>0) {
                    ContentValues values2 = new ContentValues();
                    values2.put("VchId", receipt.invoiceNo);
                    values2.put("VoucherNo", receipt.voucherNo);
                    values2.put("VoucherDate", VoucherDate);
                    values2.put("PartyID", LID);
                    values2.put("Party", LName);
                    values2.put("Address", LAddress);
                    values2.put("Address2", LAddress2);
                    values2.put("Address3", LAddress3);
                    values2.put("RMode", receipt.receieptMode);
                    values2.put("Account", receipt.account);
                    values2.put("chqdate", receipt.chequeDate);
                    values2.put("chqno", receipt.chequeNo);
                    values2.put("Bankname", receipt.bankName);
                    values2.put("Brname", receipt.branchName);
                    values2.put("VoucherAmount", receipt.amount);
                    values2.put("Status", 0);
                    values2.put("Narration", "");
                    values2.put("lattitude", 0);
                    values2.put("longitude", 0);
                    values2.put("accuracy", 0);
                    values2.put("UserID", dbUtils.getAppUser());
                    values2.put("CompanyId", dbUtils.getCompanyId());
                    values2.put("GSTIN", GSTIN);
                    values2.put("State", State);
                    values2.put("partyParent", parent);
                    values2.put("salesID", MID);
                    values2.put("Prefix", prefix1);
                    values2.put("Suffix", suffix1);
                    values2.put("VoucherNumber", voucherNumer1);
                    values2.put("Godown", dbUtils.getGodown());
                    values2.put("TripId", dbUtils.getActiveTripId());
                    values2.put("VisitId", dbUtils.getVisitId());
                    values2.put("HasBillWise", "No");
                    values2.put("BillCount", 0);
                    values2.put("AdvanceAmt", 0);

                    // With advance amounts allowed, the excess of receipt over sale is stored as
                    // AdvanceAmt, e.g. 1500 received on 1180 gives 320.
                    if(dbUtils.isArAdvanceAmt())
                    {
                        if(voucherTotalAmt<receipt.amount)
                        {
                            values2.put("AdvanceAmt",receipt.amount-voucherTotalAmt);
                        }
                    }

                    values2.put("CCStatus", 0);
                    values2.put("FinId", dbUtils.getFinId());
                    values2.put("EntryVchMId", MID);
                    values2.put("Discount", 0);
                    values2.put("ReceivedAmt", receipt.amount);
                    values2.put("DiscountType", receipt.discType);
                    values2.put("EDiscount", 0);
                    values2.put("CreatedTime", timeStamp);
                    values2.put("UpdatedTime", timeStamp);

                    //PIN CODE
                    values2.put("PINCode",PinCode);

                    values2.put("HasCostCenter","No");
                    values2.put("CostCenterMode","SINGLE");
                    values2.put("CostCenter","");

                    values2.put("MailingName",MailingName);

                    // MID2 links the receipt to the sale. The RECEIPT counter is incremented and
                    // SalesMaster gets the receipt number and id.
                    long MID2 = db.insert("ReceiptMaster", null, values2);

                    // Update Voucher No
                    db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 " +
                                    "WHERE CompanyID=? AND Godown=? COLLATE NOCASE " +
                                    "AND (VoucherType=?) " +
                                    "AND FinId=?",
                            new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), "RECEIPT",String.valueOf(dbUtils.getFinId())});

                    // Update Sales Table
                    db.execSQL("UPDATE SalesMaster SET ReceiptNo=?,RecId=" + MID2
                            + " WHERE _id=? AND CompanyID=?", new String[]{voucherNO2, String.valueOf(MID), dbUtils.getCompanyId()});

                    // With bill-wise receipts on, the receipt is marked bill-wise with one bill
                    // and a ReceiptDetails row allocating its amount against this sale's number.
                    if (permissions.BWR == 1) {
                        values2.clear();
                        values2.put("HasBillWise", "Yes");
                        values2.put("BillCount", 1);

                        db.update("ReceiptMaster", values2, "_id=? and CompanyId=?"
                                , new String[]{String.valueOf(MID2), dbUtils.getCompanyId()});

                        // Insert into ReceiptDetails
                        values2 = new ContentValues();
                        values2.clear();
                        values2.put("MID", MID2);
                        values2.put("MODID", 0);
                        values2.put("BillName", voucherNO1);
                        values2.put("BillAmount", voucherTotalAmt * -1);
                        values2.put("BalanceAmt", voucherTotalAmt * -1);
                        values2.put("Amount", receipt.amount);
                        values2.put("CompanyId", dbUtils.getCompanyId());

                        db.insert("ReceiptDetails", null, values2);
                    }

                    // Insert into billwiseOutstanding
                    values1.clear();
                    // The receipt gets its own BillWiseOutstanding row with the received amount as
                    // a positive value.
                    values1.put("CompanyId", dbUtils.getCompanyId());
                    values1.put("PartyID", LID);
                    values1.put("Party", LName);
                    values1.put("VchDate", VoucherDate);
                    values1.put("VchID", vchID2);
                    values1.put("vchNo", voucherNO2);
                    values1.put("VoucherType", "RECEIPT");
                    values1.put("AMOUNT", receipt.amount);
                    values1.put("AppID", MID2);
                    values1.put("Status", 0);
                    values1.put("UserId", dbUtils.getAppUser());
                    db.insert("BillWiseOutstanding", null, values1);

                    // Insert Into BillWiseDetails

                    if(dbUtils.isNewSaleInReference()) {
                        // The receipt's bill-wise reference points at itself through RefIdIn and
                        // raises OutstandingMaster.FIN by the received amount.
                        if (voucherTotalAmt > 0) {
                            values1.clear();
                            values1.put("CompanyId", dbUtils.getCompanyId());
                            values1.put("MID", MID2);
                            values1.put("PartyId", LID);
                            values1.put("BDate", VoucherDate);
                            values1.put("BName", voucherNO1);
                            values1.put("BillBalance", receipt.amount);
                            values1.put("RefIdIn", MID2);
                            values1.put("RefInVoucher", "RECEIPT");
                            values1.put("Status", 0);
                            values1.put("VchDate", VoucherDate);
                            values1.put("ServerODID", 0);
                            values1.put("BillAmt", 0);

                            db.insert("BillWiseDetails", null, values1);

                            // Insert Into OutstandingMaster
                            db.execSQL("UPDATE OutstandingMaster" +
                                            " SET FIN=ROUND(FIN+("+receipt.amount+")+0.00000000000009,"+currencyNOD+")" +
                                            " WHERE ID=? and CompanyId=?",
                                    new String[]{String.valueOf(dbUtils.getOutstandingId(LID)), dbUtils.getCompanyId()});

                        }
                    }

                    // An SMS entry is queued only when getPartyMobile returns a non-empty value for the party.
                    if (permissions.RSMS == 1) {
                        // The SMS row takes its outstanding figure from dbUtils.getOutstandingSum
                        // at this point, after the sale and receipt rows were written.
                        if(!dbUtils.getPartyMobile(LID).isEmpty()) {
                            ContentValues vSMS = new ContentValues();
                            vSMS.put("CustomerID",dbUtils.getCustomerId());
                            vSMS.put("UserId", dbUtils.getAppUser());
                            vSMS.put("UserName", dbUtils.getUserName());
                            vSMS.put("TYPE", "RECEIPT");
                            vSMS.put("VchNo", receipt.voucherNo);
                            vSMS.put("Amount", receipt.amount);
                            vSMS.put("DATE", VoucherDate);
                            vSMS.put("Outstanding", dbUtils.getOutstandingSum(LID,LName));
                            vSMS.put("LID", LID);
                            vSMS.put("LName", LName);
                            vSMS.put("Narration", "");
                            vSMS.put("CompanyId", dbUtils.getCompanyId());
                            vSMS.put("CompanyName", dbUtils.getCompanyName());
                            vSMS.put("PStatus", 0);
                            vSMS.put("TransactionMode", receipt.receieptMode);
                            vSMS.put("ToNumber", Mobile);
                            db.insert("SMSRegisterMaster", null, vSMS);
                        }
                    }
                }
            }catch (Exception e)
            {
                Utils.showToast(e.toString(),1);
            }
            // Shown even when the receipt block failed.
            Utils.showToast("Sales Saved",1);

            // With SyncAlert on, the user is asked to send the new voucher; otherwise the screen is reset.
            if(dbUtils.isSyncAlert()) {
                // The id is cast from long to int for the upload and reset paths.
                sendToServerRequest((int) MID);
            }
            else {
                resetScreen((int) MID);
            }
        }
        else
        {
            // Empty cart: the save button is re-enabled and confirmation cleared, so the user must
            // confirm again after adding items.
            Utils.showToast("Please Select Items",1);
            btnSave.setEnabled(true);
            chConfirmed.setChecked(false);
        }
        // Closes the same local cursor a second time when order references were copied above.
        if (c != null)
            c.close();
    }

	/**
	 * The scheme button shows only when a SALES scheme applies, and its icon switches to the
	 * applied version when the party's cart already holds a scheme.
	 */
	private void schemeManagement() {
		if (dbUtils.hasApplicableScheme("SALES")) {
			btnSchemeOffer.setVisibility(View.VISIBLE);
			btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_scheme_offer, 0, 0, 0);
			if (dbUtils.hasSchemeInCart(LID, 0, 0))
				btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_scheme_offer_applied, 0, 0, 0);
		} else {
			btnSchemeOffer.setVisibility(View.GONE);
		}
	}

	/**
	 * Yes starts the background upload and No resets the screen. The dialog cannot be dismissed,
	 * so one path always runs.
	 */
	private void sendToServerRequest(final int sId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Upload Sales?");
		builder.setTitle("Alert");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetScreen(sId);
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendSalesx(sId);
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * API 26 and above mark the field as the default focus; older releases request focus directly.
	 */
	private void setFocusOnBarCode() {
		etBarcode.setText("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			etBarcode.setFocusedByDefault(true);
		} else {
			etBarcode.requestFocus();
		}
	}

	private void setSalesDetailsEntry() {
		// AM or PM taken from the current time, upper-cased to match the timeStamp array, e.g.
		// "pm" becomes "PM".
		selectedTimeStamp = new SimpleDateFormat("a").format(cal
				.getTime()).toUpperCase();
		// The AM/PM picker shows only when time stamps are on globally and for sales and TMS is 1;
		// it preselects the last time stamp used for SALES.
		if (dbUtils.isTimeStamp() && dbUtils.isSalesTimeStamp()
				&& userMenuSettings.TMS == 1) {
			TimestampView.setVisibility(View.VISIBLE);
			selectedTimeStamp = dbUtils.getLastTimeStamp("SALES", selectedTimeStamp);
			adapterTimeStamp = new ArrayAdapter<>(this,
					R.layout.spinner_text_item, timeStamp);
			spinnerTimeStamp.setAdapter(adapterTimeStamp);
			spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(
					timeStamp, selectedTimeStamp));
		} else {
			TimestampView.setVisibility(View.GONE);
		}

		if (dbUtils.isNarration()) {
			NarrationView.setVisibility(View.VISIBLE);
			if (dbUtils.getSmsNarrationFlag().equals("Yes")) {
				// Narration defaults to salesman names, joined by a comma when both are set;
				// either alone is used by itself.
				String narration = dbUtils.getSalesman();
				if (!dbUtils.getSalesman2().isEmpty()) {
					if (narration.trim().isEmpty()) {
						narration = dbUtils.getSalesman2();
					} else {
						narration = narration + ","
								+ dbUtils.getSalesman2().trim();
					}
				}
				etNarration.setText(narration.trim());
			}
		} else {
			NarrationView.setVisibility(View.GONE);
		}

		if (permissions.AR == 1) {
			AutoReceiptView.setVisibility(View.VISIBLE);
		} else {
			AutoReceiptView.setVisibility(View.GONE);
		}

		if (permissions.O2S == 1
				&& (dbUtils.hasUnsyncedOrderToSales(LID)|| dbUtils.isMobileOrderToSale())) {
			btnSOtoS.setVisibility(View.VISIBLE);
		} else {
			btnSOtoS.setVisibility(View.GONE);
		}

		if (dbUtils.isLpoNo()) {
			LPONOView.setVisibility(View.VISIBLE);
		} else {
			LPONOView.setVisibility(View.GONE);
		}

		if (!dbUtils.isPosCollection()) {
			if (!dbUtils.isUpidCompany()) {
				lblcupi.setText("Card");
			} else {
				lblcupi.setText("Other");
			}
		} else {
			lblcupi.setText("POS");
		}

		// Carts are cleared before any item can be added, so a new screen starts empty for every
		// party.
		clearItemCartDetails();

		// A configured default voucher date is set into VoucherDate and shown. Otherwise today's
		// date is only shown, and saveSaleEntry supplies the date when VoucherDate stays empty.
		if (dbUtils.getVoucherDateDefaultFlag().equals("Yes")) {
			VoucherDate = dbUtils.getVoucherDateDefault();
			tvDate.setText(VoucherDate);
		} else {
			tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		}

		selectedVchType = "B2B";
		reqSVchDetail = "SALES";
		selectedAddDiscMode = "Amt";

		selectedsalesMode = dbUtils.getDefaultCashSale();

		// The walk-in "Cash" party is forced to a cash sale and, when voucher types are on, to
		// B2C.
		if (LID == 0 && LName.equals("Cash")) {
			selectedsalesMode = "Yes";
			if (dbUtils.isSalesVchType()) {
				selectedVchType = "B2C";
			}
		}

		// Intra-state status depends on the sales mode, so it is recomputed whenever the
		// sales-mode spinner changes.
		ledgerIntraSate = dbUtils
				.isPartyStateValid(LID, LName, selectedsalesMode);

		ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
		priceList = dbUtils.getPriceList(LID, LName, Utils.getdefaultPrice());
		ledgerGSTN = dbUtils.getPartyGstin(LID, LName);
		tvGSTIN.setText(ledgerGSTN);
		ledgerisTCSApplicable = dbUtils.isPartyTcsApplicable(LID, LName);
		ledgerPAN = dbUtils.getPanNumber(LID, LName);
		taxType = "NA";

		taxType = Utils.gettaxType().trim();
		// Insertion order is display order, because updateLedgerView walks this LinkedHashMap as
		// inserted. Discount goes before the tax rows when dbUtils.isAddDiscItemWise() is true and after CESS
		// otherwise, so these puts must not be reordered.
		ledger = new LinkedHashMap<>();
		tvPriceList.setText(priceList);
		// Voucher type follows the party's GSTIN: B2B when one is present and B2C otherwise. The
		// walk-in cash party keeps its forced type with the spinner disabled.
		if (dbUtils.isSalesVchType()) {
			adapterVchType = new ArrayAdapter<>(this,
					R.layout.spinner_text_item, vchType);
			spinnerVchType.setAdapter(adapterVchType);
			vchTypeView.setVisibility(View.VISIBLE);
			if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
				spinnerVchType.setEnabled(false);
			} else {
				if (!ledgerGSTN.trim().isEmpty()) {
					selectedVchType = "B2B";
				} else {
					selectedVchType = "B2C";
				}
				spinnerVchType.setSelection(getPositionOfArrayString(
						vchType, selectedVchType));
			}

		} else {
			vchTypeView.setVisibility(View.GONE);
		}

		if (dbUtils.isCashSale()) {
			adapterSMode = new ArrayAdapter<>(this,
					R.layout.spinner_text_item, cashSale);
			spinnerSalesMode.setAdapter(adapterSMode);
			spinnerSalesMode.setSelection(getPositionOfArrayString(
					cashSale, selectedsalesMode));

			salesModeView.setVisibility(View.VISIBLE);
			customerView.setVisibility(View.VISIBLE);

			// A known party shows its name fixed and allows mode changes. With auto receipt on,
			// the receipt field shows instead of collection and cash tendered.
			if (LID > 0) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSalesMode.setEnabled(true);
				if (permissions.AR == 1) {
					AutoReceiptView.setVisibility(View.VISIBLE);
					CollectionModeView.setVisibility(View.GONE);
					cashTenderedField.setVisibility(View.GONE);
				}
			} else {
				// A named walk-in party shows its name fixed, hides auto receipt and shows
				// collection, plus cash tendered in barcode-field mode.
				if (LID == 0 && !LName.isEmpty() && !LName.equals("Cash")) {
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
					// The "Cash" walk-in sale lets the user type a customer name but locks the
					// sales mode, and locks the voucher type after choosing it from the GSTIN.
					etCustomerName.setText("");
					etCustomerName.setEnabled(true);
					spinnerSalesMode.setEnabled(false);
					AutoReceiptView.setVisibility(View.GONE);
					CollectionModeView.setVisibility(View.VISIBLE);
					if (dbUtils.isSalesVchType()) {
						if (!ledgerGSTN.trim().isEmpty()) {
							selectedVchType = "B2B";
						} else {
							selectedVchType = "B2C";
						}
						spinnerVchType.setSelection(
								getPositionOfArrayString(vchType,
										selectedVchType));
						spinnerVchType.setEnabled(false);
					}
					if (userMenuSettings.CSL == 1) {
						cashTenderedField.setVisibility(View.VISIBLE);
					} else {
						cashTenderedField.setVisibility(View.GONE);
					}
				}
			}
		} else {
			salesModeView.setVisibility(View.GONE);
			customerView.setVisibility(View.GONE);
			if (permissions.AR == 1) {
				AutoReceiptView.setVisibility(View.VISIBLE);
			} else {
				AutoReceiptView.setVisibility(View.GONE);
			}
			CollectionModeView.setVisibility(View.GONE);
			cashTenderedField.setVisibility(View.GONE);
		}

		// With a ledger discount slab (LDS), the mode is fixed to "Per" and both controls are
		// locked, because updateTotal fills the percentage from the slab.
		if (dbUtils.isAdditionalDisc()) {
			adapterDiscMode = new ArrayAdapter<>(this,
					R.layout.spinner_text_item, discMode);
			spinnerDiscMode.setAdapter(adapterDiscMode);
			addDiscField.setVisibility(View.VISIBLE);
			if (permissions.LDS == 1) {
				selectedAddDiscMode = "Per";
				spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(
						discMode, selectedAddDiscMode));
				spinnerDiscMode.setEnabled(false);
				etAddDisc.setEnabled(false);
			}
		} else {
			addDiscField.setVisibility(View.GONE);
		}

		if (dbUtils.isAdditionalDisc()
				&& dbUtils.isAddDiscItemWise()) {
			ledger.put("Discount", (double) 0);
		}

		if (permissions.EXCS == 1) {
			ledger.put("EXCISE", (double) 0);
		}

		if (taxType.equals("GST")) {
			if (ledgerIntraSate) {
				ledger.put("SGST", (double) 0);
				ledger.put("CGST", (double) 0);
				if (!ledgerisRegular && dbUtils.isLegacyRounding()) {
					ledger.put("KFCESS", (double) 0);
				}
			} else {
				ledger.put("IGST", (double) 0);
			}
		} else if (taxType.equals("VAT")) {
			ledger.put("VAT", (double) 0);
		}

		if (permissions.CESS == 1) {
			ledger.put("CESS", (double) 0);
		}

		if (dbUtils.isAdditionalDisc()
				&& !dbUtils.isAddDiscItemWise()) {
			ledger.put("Discount", (double) 0);
		}

		if (ledgerisTCSApplicable) {
			ledger.put("TCS", (double) 0);
		}

		// Round Off is put last, so it is shown and posted after every other ledger row.
		if (isRoundOff) {
			ledger.put("Round Off", (double) 0);
		}

		// Voucher numbers are read only after reqSVchDetail is set above, so they come from the
		// right counter.
		setVoucherDetails();

		// A fresh receipt carries the next receipt number and "Cash" mode; its amount starts at
		// the class default until the receipt dialog returns.
		receipt = new ReceiptDetails();
		receipt.invoiceNo = vchID2;
		receipt.voucherNo = voucherNO2;
		receipt.receieptMode = "Cash";

		// Negative outstanding is shown with the credit label and the sign removed, e.g. -250
		// shows "CR-label 250.00" in credit color; zero uses the debit color with no label.
		openingBalance = dbUtils.getOutstandingSum(LID, LName);

		if (openingBalance < 0) {
			tvOutStanding.setText(getResources().getString(R.string.shortnameCR) + " "
					+ String.format("%." + currencyNOD + "f", (openingBalance * -1)));

			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_credit_text));
		} else if (openingBalance > 0) {
			tvOutStanding.setText(getResources().getString(R.string.shortnameDR) + " "
					+ String.format("%." + currencyNOD + "f", openingBalance));

			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_debit_text));
		} else {
			tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));

			tvOutStanding.setTextColor(getResources().getColor(R.color.balance_debit_text));
		}

		closingSalesBalance = 0;
		closingBalance = 0;
		voucherTotalAmt = 0;
		voucherTotalTaxAmt = 0;
	}

	/**
	 * Reads the SALES, SALESB2C and RECEIPT counters for the company, godown and financial year.
	 * The row matching reqSVchDetail sets the sales number, RECEIPT sets the receipt number, and
	 * the other sales type is ignored. Width 4 and counter 1 are used when no row matches.
	 */
	private void setVoucherDetails() {

		String vchTypeR = "";
		vchID1 = 1;
		vchID2 = 1;
		prefix = "";
		suffix = "";
		prefix1 = "";
		suffix1 = "";
		int width1 = 4;
		int width2 = 4;
		Cursor cursor = db
				.rawQuery(
						"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=? OR VoucherType=?) AND FinId=?",
						new String[] { dbUtils.getCompanyId(),
								dbUtils.getGodown(), "SALES",
								"RECEIPT", "SALESB2C",
								String.valueOf(dbUtils.getFinId()) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					vchTypeR = cursor.getString(0);
					if (vchTypeR.trim().equals(reqSVchDetail)) {
						prefix = cursor.getString(1);
						suffix = cursor.getString(2);
						vchID1 = cursor.getInt(3);
						width1 = cursor.getInt(4);
					} else if (vchTypeR.trim().equals("RECEIPT")) {
						prefix1 = cursor.getString(1);
						suffix1 = cursor.getString(2);
						vchID2 = cursor.getInt(3);
						width2 = cursor.getInt(4);
					}
				}
			}
			cursor.close();
		}
		// Numbers are zero-padded to the configured width when one is set
		voucherNumer = String.format(width1 > 0 ? "%0" + width1 + "d"
				: "%d", vchID1);
		voucherNumer1 = String.format(width2 > 0 ? "%0" + width2 + "d"
				: "%d", vchID2);

		voucherNO1 = prefix
				+ String.format(width1 > 0 ? "%0" + width1 + "d"
				: "%d", vchID1) + suffix;

		voucherNO2 = prefix1
				+ String.format(width2 > 0 ? "%0" + width2 + "d"
				: "%d", vchID2) + suffix1;

		tvVoucherNo.setText("# : " + voucherNO1);
	}

	/**
	 * Blank or "." counts as 0; any other text must parse as a double.
	 */
	private void updateReceiveAmt() {
		receiveAmt = Double
				.parseDouble((etRecAmt.getText().toString().trim().equals("") | etRecAmt.getText().toString().trim()
						.equals(".")) ? "0"
						: etRecAmt.getText().toString().trim());
	}

	/**
	 * One inflated row per ledger key, in insertion order, each value printed with currencyNOD
	 * decimals.
	 */
	private void updateLedgerView() {
		llTaxField.removeAllViews();
		minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vTaxItem;
		TextView tvTaxName, tvTaxValue;

		for (String taxName : ledger.keySet()) {
			vTaxItem = minFlater.inflate(R.layout.flater_tax_item, null, false);
			tvTaxName = (TextView) vTaxItem.findViewById(R.id.tvTaxName);
			tvTaxValue = (TextView) vTaxItem
					.findViewById(R.id.tvTaxValue);
			tvTaxName.setText(taxName);
			tvTaxValue.setText(String.format("%." + currencyNOD + "f", ledger.get(taxName)));
			llTaxField.addView(vTaxItem);
		}
	}

    /**
     * Recomputes the voucher total and ledger rows from the cart. It starts from the sum of line
     * totals and applies the before-tax discount when item-wise. Then it adds excise, GST or VAT,
     * CESS, the after-tax discount when not item-wise, TCS and round off, and rounds to currency
     * places. The POS split and cash-tendered balance are refreshed at the end.
     */
    private void updateTotal() {
        String discountedExciseExpr = "0";
        this.voucherTotalAmt = 0.0;
        voucherTotalTaxAmt = 0.0;
        String partyCondition;
        String cartTable;
        if (!BaseActivity.dbUtils.hasXQtyEntry() && permissions.MPLG != 1) {
            cartTable = "ItemDetailsCart";
            partyCondition = "ic.PartyID=?";
        } else {
            cartTable = "ExtraQtyFieldsCart";
            partyCondition = "ic.LID=?";
        }
        // Only lines with TotalAMT above 0 count, and subTotal, the unrounded sum, is the base for
        // percentage discounts and discount shares.
        cTotal = BaseActivity.db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                + currencyNOD + ")) subTotal2  FROM " + cartTable
                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                + partyCondition + "  and ic.CompanyID=? and ic.TotalAMT>0",
                new String[]{BaseActivity.dbUtils.getGodown(), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        double subTotal = 0.0;
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                subTotal = cTotal.getDouble(0);
                voucherTotalAmt += cTotal.getDouble(0);
            }
            cTotal.close();
        }
        // With a discount slab, the discount field is overwritten with the slab value for the
        // slab-check total before it is read below.
        if (permissions.LDS == 1 && hasLedgerDiscoundSlab) {
            double slabCheckingVoucherAmt = getSlabCheckingVoucherAmt();
            etAddDisc.setText(BaseActivity.dbUtils.getDiscountSlab(LID, LName, slabCheckingVoucherAmt));
        }
        String addDiscText = etAddDisc.getText().toString().trim();
        // Blank or "." gives 0, so an empty field removes the discount.
        EAddDisc = !addDiscText.isEmpty() && !addDiscText.equals(".") ? Double.parseDouble(addDiscText) : 0.0;
        tvSubTotal.setText(String.format("%." + currencyNOD + "f", Double.valueOf(voucherTotalAmt)));

        // Discount applied before tax
        if (BaseActivity.dbUtils.isAdditionalDisc()) {
            if (BaseActivity.dbUtils.isAddDiscItemWise()) {
                if (selectedAddDiscMode.equals("Amt")) {
                    AddDiscAmt = EAddDisc;
                } else {
                    AddDiscAmt = BaseActivity.dbUtils.roundValue(EAddDisc * subTotal / 100.0, currencyNOD);
                }
                if (AddDiscAmt > 0.0) {
                    ledger.put("Discount", AddDiscAmt * -1.0);
                } else {
                    ledger.put("Discount", AddDiscAmt);
                }
                voucherTotalAmt += AddDiscAmt * -1.0;
            }
        } else {
            AddDiscAmt = 0.0;
            voucherTotalAmt += 0.0;
        }

        String exciseExpr;
        if (permissions.EXCS == 1) {
            // Excise is a percentage of each line total, rounded per line, and is added to the
            // base of every tax below.
            exciseExpr = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
        } else {
            exciseExpr = "0";
        }
        String tcsExpr;
        // TCS applies the PAN-dependent rate to the taxed total less the additional discount; the
        // inter-state form uses IGST in place of SGST and CGST.
        if (ledgerisTCSApplicable) {
            double tcsPercent = BaseActivity.dbUtils.getTcsRate(ledgerPAN.trim().length());
            tcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*SGST/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CGST/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                    + ")+round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exciseExpr
                    + ")-" + AddDiscAmt + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")";
            if (!ledgerIntraSate) {
                tcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*IGST/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*CESS/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0))*KFC/100)+0.00000000000009," + currencyNOD + ")+" + exciseExpr + ")-"
                        + AddDiscAmt + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")";
            }
        } else {
            tcsExpr = "0";
        }
        // Result columns by index: 0 subTotal, 1 subTotal2, 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6 KFC,
        // 7 TCS, 8 Excise.
        String totalsQuery = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                + currencyNOD + ")) subTotal2,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*SGST/100)+0.00000000000009,"
                + currencyNOD + ")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CGST/100)+0.00000000000009,"
                + currencyNOD + ")) CGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*IGST/100)+0.00000000000009,"
                + currencyNOD + ")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*CESS/100)+0.00000000000009,"
                + currencyNOD + ")) CESSAmt,SUM(round(((ifnull(ic.TotalAMT,0)+" + exciseExpr + ")*KFC/100)+0.00000000000009,"
                + currencyNOD + ")) KFCAmt," + tcsExpr + " as TCSAmt,SUM(" + exciseExpr + ") as ExciseAmt  FROM " + cartTable
                + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                + partyCondition + "  and ic.CompanyID=?  and ic.TotalAMT>0";

        // With the discount before tax, taxes are computed on each item's share of the discounted amount
        if (BaseActivity.dbUtils.isAdditionalDisc() && BaseActivity.dbUtils.isAddDiscItemWise()) {
            // With item-wise discount, every tax is computed on each line less its share
            // AddDiscAmt × line / subTotal, the same split hasItemsInCart uses at save.
            if (permissions.EXCS == 1) {
                discountedExciseExpr = "round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                        + "))*Excise/100)+0.00000000000009," + currencyNOD + ")";
            }
            if (ledgerisTCSApplicable) {
                double tcsPercent = BaseActivity.dbUtils.getTcsRate(ledgerPAN.trim().length());
                String intraStateTcsExpr = "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-("
                        + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*CGST/100)+0.00000000000009,"
                        + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"
                        + subTotal + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + discountedExciseExpr + ")-" + AddDiscAmt + ")*" + tcsPercent
                        + "/100)+0.00000000000009," + currencyNOD + ")";
                tcsExpr = !ledgerIntraSate
                        ? "round(((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD
                        + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr
                        + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-("
                        + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009,"
                        + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/"
                        + subTotal + ")+" + discountedExciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + discountedExciseExpr + ")-" + AddDiscAmt
                        + ")*" + tcsPercent + "/100)+0.00000000000009," + currencyNOD + ")" : intraStateTcsExpr;
            }
            totalsQuery = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
                    + currencyNOD + ")) subTotal2,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt
                    + "*ifnull(ic.TotalAMT,0)/" + subTotal + ")+" + discountedExciseExpr + ")*SGST/100)+0.00000000000009," + currencyNOD
                    + ")) SGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*CGST/100)+0.00000000000009," + currencyNOD
                    + ")) CGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*IGST/100)+0.00000000000009," + currencyNOD
                    + ")) IGSTAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*CESS/100)+0.00000000000009," + currencyNOD
                    + ")) CESSAmt,SUM(round(((ifnull(ic.TotalAMT,0)-(" + AddDiscAmt + "*ifnull(ic.TotalAMT,0)/" + subTotal
                    + ")+" + discountedExciseExpr + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," + tcsExpr + " as TCSAmt,SUM("
                    + discountedExciseExpr + ") as ExciseAmt  FROM " + cartTable
                    + " ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE  "
                    + partyCondition + "  and ic.CompanyID=? and ic.TotalAMT>0";
        }
        // Bind order: godown, party, company.
        cTotal = BaseActivity.db.rawQuery(totalsQuery,
                new String[]{BaseActivity.dbUtils.getGodown(), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                // Excise goes into the map and the total but not into voucherTotalTaxAmt.
                if (permissions.EXCS == 1) {
                    ledger.put("EXCISE", cTotal.getDouble(8));
                    voucherTotalAmt += cTotal.getDouble(8);
                }
                // Intra-state adds SGST and CGST to both the total and the tax total. KFC is added
                // to the total only, and only for unregistered parties under legacy rounding.
                if (taxType.equals("GST")) {
                    if (ledgerIntraSate) {
                        ledger.put("SGST", cTotal.getDouble(2));
                        voucherTotalAmt += cTotal.getDouble(2);
                        voucherTotalTaxAmt += cTotal.getDouble(2);
                        ledger.put("CGST", cTotal.getDouble(3));
                        voucherTotalAmt += cTotal.getDouble(3);
                        voucherTotalTaxAmt += cTotal.getDouble(3);
                        if (!ledgerisRegular && BaseActivity.dbUtils.isLegacyRounding()) {
                            ledger.put("KFCESS", cTotal.getDouble(6));
                            voucherTotalAmt += cTotal.getDouble(6);
                        }
                    } else {
                        ledger.put("IGST", cTotal.getDouble(4));
                        voucherTotalAmt += cTotal.getDouble(4);
                        voucherTotalTaxAmt += cTotal.getDouble(4);
                    }
                } else if (taxType.equals("VAT")) {
                    // VAT is read from the IGST column, index 4.
                    ledger.put("VAT", cTotal.getDouble(4));
                    voucherTotalAmt += cTotal.getDouble(4);
                    voucherTotalTaxAmt += cTotal.getDouble(4);
                }
                // CESS is added to the voucher total but not to voucherTotalTaxAmt.
                if (permissions.CESS == 1) {
                    ledger.put("CESS", cTotal.getDouble(5));
                    voucherTotalAmt += cTotal.getDouble(5);
                }

                // Discount applied after tax
                if (BaseActivity.dbUtils.isAdditionalDisc()) {
                    // Bill-level discount comes after tax and uses the same "Amt" or "Per" rule on
                    // subTotal.
                    if (!BaseActivity.dbUtils.isAddDiscItemWise()) {
                        if (selectedAddDiscMode.equals("Amt")) {
                            AddDiscAmt = EAddDisc;
                        } else {
                            AddDiscAmt = BaseActivity.dbUtils.roundValue(subTotal * EAddDisc / 100.0, currencyNOD);
                        }
                        if (AddDiscAmt > 0.0) {
                            ledger.put("Discount", AddDiscAmt * -1.0);
                        } else {
                            ledger.put("Discount", AddDiscAmt);
                        }
                        voucherTotalAmt += AddDiscAmt * -1.0;
                    }
                } else {
                    AddDiscAmt = 0.0;
                    voucherTotalAmt += 0.0;
                }
                // TCS is rounded to whole units both in the map and in the total.
                if (ledgerisTCSApplicable) {
                    ledger.put("TCS", BaseActivity.dbUtils.roundValue(cTotal.getDouble(7), 0));
                    voucherTotalAmt += BaseActivity.dbUtils.roundValue(cTotal.getDouble(7), 0);
                }
                // Round-off is computed on the running total and posted as its own ledger row.
                if (isRoundOff) {
                    double roundOff = roundOff(voucherTotalAmt, roundtovalue, currencyNOD);
                    ledger.put("Round Off", roundOff);
                    voucherTotalAmt += roundOff;
                }
                // Final rounding to currency places before display and save.
                voucherTotalAmt = BaseActivity.dbUtils.roundValue(voucherTotalAmt, currencyNOD);
                tvAmount.setText(String.format("%." + currencyNOD + "f", Double.valueOf(voucherTotalAmt)));
            }
            cTotal.close();
        }
        // The ledger rows are redrawn on every recompute, even when the totals query returned no
        // row.
        updateLedgerView();
        if (BaseActivity.dbUtils.isPosCollection()) {
            updateposCollection();
        }
        UpdateCashTendered();
    }

    /**
     * The Round Off that takes voucherTotalAmt to the RoundOffValue step (rounded to currency
     * places); also used by SalesCombinedActivity.
     */
    static double roundOff(double voucherTotalAmt, String roundtovalue, int currencyNOD) {
        // roundedTotal is used only by the default whole-unit case. fractionMinor is the fraction
        // in minor units; the int cast truncates toward zero.
        double roundedTotal = BaseActivity.dbUtils.roundValue(voucherTotalAmt, 0);
        // fractional part of the total in the currency's smallest unit
        double fractionMinor = BaseActivity.dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt) * Math.pow(10.0, currencyNOD), 0);
        double minorUnit = Math.pow(10.0, currencyNOD * -1);
        double roundOff;
        switch (roundtovalue) {
            case "0.25":
            case "0.025":
            case "0.250":
                // round to the nearest quarter
                if (fractionMinor != 0.0 && fractionMinor != 50.0 && fractionMinor != 25.0 && fractionMinor != 75.0) {
                    roundOff = fractionMinor % 25.0 * minorUnit;
                    if (roundOff > 0.0 && roundOff <= minorUnit * 12.0) {
                        roundOff *= -1.0;
                    } else if (roundOff != 0.0) {
                        roundOff = minorUnit * 25.0 - roundOff;
                    }
                } else {
                    roundOff = 0.0;
                }
                break;
            case "0.50":
            case "0.050":
            case "0.500":
                // round to the nearest half
                if (fractionMinor != 0.0 && fractionMinor != 50.0) {
                    roundOff = fractionMinor % 50.0 * minorUnit;
                    if (roundOff > 0.0 && roundOff <= minorUnit * 24.0) {
                        roundOff *= -1.0;
                    } else if (roundOff != 0.0) {
                        roundOff = minorUnit * 50.0 - roundOff;
                    }
                } else {
                    roundOff = 0.0;
                }
                break;
            default:
                // Whole-unit rounding: 432.60 rounds to 433, so the round-off is +0.40.
                roundOff = roundedTotal - voucherTotalAmt;
                break;
        }
        return BaseActivity.dbUtils.roundValue(roundOff, currencyNOD);
    }

    /**
     * Cash is whatever card and UPI do not cover, e.g. 1000 with card 600 and UPI 0 leaves cash
     * 400. Nothing changes while the total is not positive.
     */
    private void updateposCollection() {
        if (voucherTotalAmt > 0) {
            cashAmount = voucherTotalAmt - (cardAmount + upiAmount);
        }
    }

    /* BARCODE SCAN Code Starts here  */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not scans, and those go to the
        // base class. A scan with no contents means the user cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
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


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // chConfirmed only records the confirmation state. The collection switch opens the payment
        // or POS screen when turned on and clears all payment data when turned off.
        switch (buttonView.getId()) {

            case R.id.chConfirmed:

                confirmStatus = isChecked;

                break;
            case R.id.swColectionMode:

                if (isChecked) {

                    // Collection cannot start without a positive total; the switch is turned back
                    // off.
                    if (voucherTotalAmt <= 0) {
                        Utils.showToast("Please Check Voucher AMT", 1);
                        swColectionMode.setChecked(false);
                        return;
                    }

                    RMode = true;

                    // Without POS collection, UPI companies always pick a mode on the selection
                    // screen. Others use the default bank as mode "Account" when configured, and
                    // pick on the screen otherwise.
                    if (!BaseActivity.dbUtils.isPosCollection()) {

                        if (BaseActivity.dbUtils.isUpidCompany()) {

                            Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                            intent.putExtra("PMODE", PMode);
                            intent.putExtra("BANK", BankName);
                            intent.putExtra("CARDNO", CardNo);
                            intent.putExtra("BREFERENCE", BReference);
                            intent.putExtra("UREFERENCE", UReference);

                            responseSMode.launch(intent);

                            cashTenderedField.setVisibility(View.GONE);

                        } else {
                            if (BaseActivity.dbUtils.getBankDefaultFlag().equals("Yes")) {

                                PMode = "Account";
                                BankName = BaseActivity.dbUtils.getBankDefault();

                            } else {
                                Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                                intent.putExtra("PMODE", PMode);
                                intent.putExtra("BANK", BankName);
                                intent.putExtra("CARDNO", CardNo);
                                intent.putExtra("BREFERENCE", BReference);
                                intent.putExtra("UREFERENCE", UReference);

                                responseSMode.launch(intent);

                                cashTenderedField.setVisibility(View.GONE);
                            }
                        }

                    } else {

                        // PMode is set to "POS" before launching, so the cancel handler sees a
                        // mode and leaves the switch on.
                        PMode = "POS";

                        Intent intent = new Intent(SalesActivity.this, SalesPOSCollectionActivity.class);

                        intent.putExtra("VCHAMT", voucherTotalAmt);
                        intent.putExtra("BANK", BankName);
                        intent.putExtra("CARDNO", CardNo);
                        intent.putExtra("BREFERENCE", BReference);
                        intent.putExtra("UREFERENCE", UReference);
                        intent.putExtra("CARDAMT", cardAmount);
                        intent.putExtra("UPIAMT", upiAmount);

                        responseSPOSMode.launch(intent);
                    }

                } else {
                    // Turning collection off clears every payment field and split amount, and
                    // shows cash tendered again in barcode-field mode.
                    RMode = false;
                    PMode = CardNo = BankName = BReference = UReference = "";
                    cardAmount = cashAmount = upiAmount = 0;

                    updateposCollection();
                    if (userMenuSettings.CSL == 1) {
                        cashTenderedField.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }

    }

    @Override
    public void onClick(View v) {

        // Checks run in order: receipt not above the total (unless advances are allowed), no item
        // below minimum rate, sale confirmed, no zero rate when ZRI is on, LPO date present with
        // an LPO number, and credit blocking. Each failure re-enables the button and stops.
        if (v == btnSave) {

            v.setEnabled(false);


            if (!BaseActivity.dbUtils.isArAdvanceAmt()) {
                if (receipt.amount > 0 && receipt.amount > voucherTotalAmt) {

                    Utils.showToast("Please Correct Receipt Amount", 1);

                    btnSave.setEnabled(true);
                    return;
                }
            }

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

                if (BaseActivity.dbUtils.hasZeroRateCartItems()) {

                    Utils.showToast("Item Rate Should Greater Than Zero", 1);

                    btnSave.setEnabled(true);

                    return;
                }
            }


            if (BaseActivity.dbUtils.isLpoNo() && !etLPONO.getText().toString().trim().isEmpty() && etLPONODate.getText().toString().trim().length() <= 0) {

                Utils.showToast("Please select LPO Date", 1);

                btnSave.setEnabled(true);

                return;
            }

            // Credit sales are blocked for ledgers that fail any of the enabled checks
            if (BaseActivity.dbUtils.isBillBlocking() && BaseActivity.dbUtils.isBillBlockInSales() && !selectedsalesMode.equals("Yes")) {
                // A credit sale to a party over bill count, credit limit or due days is refused.
                // With auto receipt on, it passes only when a receipt covers the whole total, and
                // the unpaid remainder must still fit the credit limit.
                if ((BaseActivity.dbUtils.isOverDueBillsBlocking() && BaseActivity.dbUtils.isOverBillCount(LID)) || ((BaseActivity.dbUtils.isCreditLimitBlocking() && BaseActivity.dbUtils.isOverCreditLimit(LID, 0)) || (BaseActivity.dbUtils.isOverDueDaysBlocking() && BaseActivity.dbUtils.isOverDue(LID)))) {
                    if (permissions.AR == 0) {
                        Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                        btnSave.setEnabled(true);
                        return;
                    } else {
                        if (receipt.amount > 0 && voucherTotalAmt - receipt.amount > 0) {
                            Utils.showToast("Billing Blocked Only Cash sale Accept", 1);
                            btnSave.setEnabled(true);
                            return;
                        } else if (BaseActivity.dbUtils.isCreditLimitBlocking() && BaseActivity.dbUtils.isOverCreditLimit(LID, voucherTotalAmt - receipt.amount)) {
                            Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                            btnSave.setEnabled(true);
                            return;
                        }
                    }
                } else if (BaseActivity.dbUtils.isCreditLimitBlocking() && BaseActivity.dbUtils.isOverCreditLimit(LID, voucherTotalAmt)) {
                    Utils.showToast("Billing Blocked! Credit limit Exceeded", 1);
                    btnSave.setEnabled(true);
                    return;
                }
            }

            saveSaleEntry();
        } else if (v == btnScanItem) {

            // The scan result arrives in onActivityResult through the zxing integration, not
            // through a registered launcher.
            IntentIntegrator scanBuilder = new IntentIntegrator(SalesActivity.this);

            scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);

            scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");

            scanBuilder.setOrientationLocked(true);

            scanBuilder.setBeepEnabled(false);

            scanBuilder.initiateScan();

        } else if (v == btnAddItemList) {

            // Opening the item list unchecks confirmation, so any cart change must be confirmed
            // again.
            chConfirmed.setChecked(false);


            Intent intent;

            intent = new Intent(this, AddSalesItemListActivity.class);

            // Later checks override earlier choices: the extra-quantity screen wins over dialog
            // entry, which wins over the image list.
            if (permissions.groupwise == 1) {


                intent = new Intent(this, AddSalesGroupWiseItemListNewActivity.class);

                if (permissions.AUT == 1 || BaseActivity.dbUtils.isDialogItemEntry()) {

                    intent = new Intent(this, AddSalesGroupWiseDialogEntryItemListNewActivity.class);

                } else {

                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesGroupWiseItemWithImageListActivity.class);
                    }

                }

                if (BaseActivity.dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {

                    intent = new Intent(this, AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class);
                }

            } else {

                if (permissions.AUT == 1 || BaseActivity.dbUtils.isDialogItemEntry()) {

                    intent = new Intent(this, AddSalesDialogEntryItemListActivity.class);

                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesDialogEntryItemWithImageListActivity.class);
                    }
                } else {
                    if (permissions.itemImage == 1) {
                        intent = new Intent(this, AddSalesItemWithImageListActivity.class);
                    }
                }

                if (BaseActivity.dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {

                    intent = new Intent(this, AddSalesXFieldDialogEntryItemListActivity.class);
                }
            }

            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", selectedsalesMode);
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALES");

            startActivity(intent);

        } else if (v == etRecAmt) {

            chConfirmed.setChecked(false);

            // The current receipt is passed in, and UPDATE is 1 when it already has an amount.
            Intent intent = new Intent(this, ReceiptDialogActivity.class);

            intent.putExtra("VCHID", vchID2);
            intent.putExtra("VoucherNo", voucherNO2);
            intent.putExtra("salesAMT", voucherTotalAmt);

            intent.putExtra("ReceiptDATA", receipt);
            intent.putExtra("UPDATE", receipt.amount > 0 ? 1 : 0);

            activityResultforReceiept.launch(intent);

        } else if (v == tvPriceList) {

            // The price list can change only with UPR on and an empty cart, because rows already
            // in the cart keep the rate of the old list.
            if (userMenuSettings.UPR == 1) {

                if (c != null && c.getCount() > 0) {
                    Utils.showToast("PriceList could not change", 1);
                } else {

                    chConfirmed.setChecked(false);

                    Intent intent = new Intent(this, SelectFieldsActivity.class);

                    intent.putExtra("FILTER", "PRICELIST");
                    activityResultforPriceList.launch(intent);
                }
            } else Utils.showToast("PriceList could not change", 1);

        } else if (v == btnSOtoS) {
            // Order references chosen on the order screen are copied into the cart when it
            // returns, by AddOrderItemInItem.
            Intent intent = new Intent(this, OrderPendingListActivity.class);

            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SERVERID", 0);
            intent.putExtra("REFSTATUS", RefStatus);
            activityResultforOrderReferance.launch(intent);

        } else if (v == lblcupi) {

            // The collection label reopens the matching payment screen only while collection is
            // switched on.
            if (swColectionMode.isChecked()) {

                if (!BaseActivity.dbUtils.isPosCollection()) {
                    Intent intent = new Intent(SalesActivity.this, SalesPaymentModeSelectionActivity.class);

                    intent.putExtra("PMODE", PMode);
                    intent.putExtra("BANK", BankName);
                    intent.putExtra("CARDNO", CardNo);
                    intent.putExtra("BREFERENCE", BReference);
                    intent.putExtra("UREFERENCE", UReference);

                    responseSMode.launch(intent);
                } else {

                    Intent intent = new Intent(SalesActivity.this, SalesPOSCollectionActivity.class);

                    intent.putExtra("VCHAMT", voucherTotalAmt);
                    intent.putExtra("BANK", BankName);
                    intent.putExtra("CARDNO", CardNo);
                    intent.putExtra("BREFERENCE", BReference);
                    intent.putExtra("UREFERENCE", UReference);
                    intent.putExtra("CARDAMT", cardAmount);
                    intent.putExtra("UPIAMT", upiAmount);

                    responseSPOSMode.launch(intent);
                }
            }

        } else if (v == btnSchemeOffer) {
            Intent intent = new Intent(SalesActivity.this, SchemeSelectionActivity.class);

            intent.putExtra("LID", LID);
            intent.putExtra("REQUEST", "SALES");

            startActivity(intent);

        } else if (v == etLPONODate) {

            // dateFilter tells the shared picker to write the LPO field.
            dateFilter = 1;

            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "LPO Date");

        } else if (v == btnChangeAddress) {
            // The current consignee goes in so the address screen can edit it.
            Intent intent = new Intent(this, ConsigneeAddressActivity.class);
            intent.putExtra("DATA", consigneeData);
            intent.putExtra("LID", LID);
            activityforConsigneeResult.launch(intent);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        // The shared db and dbUtils fields of BaseActivity are assigned here, before any method in
        // this class uses them.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        MRApplication.locationController.findCurrentLocation();
        // The static rounding and decimal settings are refreshed on each creation, since they
        // outlive instances.
        currencyNOD = dbUtils.getCurrencyDecimals();
        isRoundOff = dbUtils.isRoundOff();
        roundtovalue = dbUtils.getRoundOffValue();

        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        getSupportActionBar().setSubtitle("Sales");
        getSupportActionBar().setTitle(LName);
        // The slab flag is set only for a real party with LDS on; otherwise the static keeps its
        // last value.
        if (permissions.LDS == 1 && LID > 0) {
            hasLedgerDiscoundSlab = dbUtils.hasDiscSlab(LID, LName);
        }

        // A fresh empty consignee replaces any address left in the static field from an earlier
        // sale.
        consigneeData = new LedgerConsigneeAddressData();


        row1 = findViewById(R.id.row1);
        salesModeView = findViewById(R.id.salesModeView);
        vchTypeView = findViewById(R.id.vchTypeView);
        addDiscField = findViewById(R.id.addDiscField);

        spinnerSalesMode = (Spinner) findViewById(R.id.spinnerSalesMode);
        spinnerVchType = (Spinner) findViewById(R.id.spinnerVchType);
        spinnerDiscMode = (Spinner) findViewById(R.id.spinnerDiscMode);

        tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvOutStanding = (TextView) findViewById(R.id.tvOutStanding);
        tvPriceList = (TextView) findViewById(R.id.tvPriceList);
        tvAmount = (TextView) findViewById(R.id.tvAmount);

        btnSave = findViewById(R.id.btnSave);

        addDiscField = findViewById(R.id.addDiscField);
        etAddDisc = (EditText) findViewById(R.id.etAddDisc);
        etRecAmt = (EditText) findViewById(R.id.etRecAmt);
        etCustomerName = (EditText) findViewById(R.id.etCustomerName);

        btnAddItemList = findViewById(R.id.btnAddItemList);
        btnScanItem = findViewById(R.id.btnScanItem);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);

        ReceieptView = findViewById(R.id.ReceieptView);
        tvGSTIN = (TextView) findViewById(R.id.tvGSTIN);
        chConfirmed = (CheckBox) findViewById(R.id.chConfirmed);

        customerView = findViewById(R.id.customerView);

        NarrationView = findViewById(R.id.NarrationView);
        etNarration = (EditText) findViewById(R.id.etNarration);

        AutoReceiptView = findViewById(R.id.AutoReceiptView);
        CollectionModeView = findViewById(R.id.CollectionModeView);
        swColectionMode = (Switch) findViewById(R.id.swColectionMode);
        btnSOtoS = findViewById(R.id.btnSOtoS);

        etBarcode = (EditText) findViewById(R.id.etBarcode);
        cashTenderedField = findViewById(R.id.cashTenderedField);
        etCashTendered = (EditText) findViewById(R.id.etCashTendered);
        tvCashTenderedBalance = (TextView) findViewById(R.id.tvCashTenderedBalance);
        lblcupi = (TextView) findViewById(R.id.lblcupi);
        btnSchemeOffer = (TextView) findViewById(R.id.btnSchemeOffer);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        LPONOView = findViewById(R.id.LPONOView);
        etLPONO = (EditText) findViewById(R.id.etLPONO);
        etLPONODate = (EditText) findViewById(R.id.etLPONODate);
        GSTNView = findViewById(R.id.GSTNView);

        TimestampView = findViewById(R.id.TimestampView);
        spinnerTimeStamp = (Spinner) findViewById(R.id.spinnerTimeStamp);
        btnChangeAddress = (TextView) findViewById(R.id.btnChangeAddress);
        if (permissions.CA == 1) {
            btnChangeAddress.setVisibility(View.VISIBLE);
        } else
            btnChangeAddress.setVisibility(View.GONE);

        if (dbUtils.isGstDisplay()) {
            GSTNView.setVisibility(View.VISIBLE);
        } else
            GSTNView.setVisibility(View.GONE);

        if (userMenuSettings.HDSC == 1) {
            lblDiscField = findViewById(R.id.lblDiscField);
            lblDiscField.setVisibility(View.GONE);
        }

        if (dbUtils.isHideTaxPerc() || dbUtils.isXfSingleEntryView()) {
            lblTaxField = findViewById(R.id.lblTaxField);
            lblTaxField.setVisibility(View.GONE);
        }

        // Barcode-field mode replaces the scan button with a text field that accepts typed or
        // scanner input.
        if (userMenuSettings.CSL == 1) {
            btnScanItem.setVisibility(View.GONE);
            etBarcode.setVisibility(View.VISIBLE);
        } else {
            btnScanItem.setVisibility(View.VISIBLE);
            etBarcode.setVisibility(View.GONE);
        }

        cal = Calendar.getInstance();
        // The static voucher date is cleared so a date picked on an earlier screen is not reused.
        VoucherDate = "";

        lvItems.setLayoutManager(new LinearLayoutManager(SalesActivity.this));
        lvItems.addItemDecoration(new DividerItemDecoration(lvItems.getContext(),
                LinearLayoutManager.VERTICAL));

        // Runs before the listeners below are attached, so its spinner selections do not call the
        // handlers yet.
        setSalesDetailsEntry();

        // With LDS on, the watcher does nothing, because updateTotal itself writes the slab
        // discount into this field and would otherwise trigger another recompute.
        etAddDisc.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (permissions.LDS == 0)
                    updateTotal();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Tapping the right drawable of the amount toggles the detail row row1.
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

        // Every edit of the tendered cash refreshes the balance.
        etCashTendered.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                UpdateCashTendered();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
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
        btnSOtoS.setOnClickListener(this);
        btnSchemeOffer.setOnClickListener(this);
        btnChangeAddress.setOnClickListener(this);

        // The Done or Enter key of the barcode field triggers a lookup, and its left drawable
        // opens the camera scanner.
        if (userMenuSettings.CSL == 1) {
            etBarcode.setOnEditorActionListener(this);
            lvItems.setOnFocusChangeListener(this);

            etBarcode.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(etBarcode) {
                @Override
                public boolean onDrawableClick() {

                    //Open AnyOrientationCaptureActivity Class to get results
                    IntentIntegrator scanBuilder = new IntentIntegrator(SalesActivity.this);
                    scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);
                    scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");
                    scanBuilder.setOrientationLocked(true);
                    scanBuilder.setBeepEnabled(false);

                    scanBuilder.initiateScan();
                    return true;
                }

            });
        }

        // The voucher date can be changed by long press only when changes are allowed, CVD is 1
        // and no default date is configured.
        if (dbUtils.isChangeVchDate() && userMenuSettings.CVD == 1) {
            if (!dbUtils.getVoucherDateDefaultFlag().equals("Yes"))
                tvDate.setOnLongClickListener(this);
        }
        lblcupi.setOnClickListener(this);
        etLPONODate.setOnClickListener(this);

        // The callback is tied to this activity's lifecycle, so it is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Last-bill details need a real party, so the menu item is hidden and no menu is shown
        // when LID is 0.
        getMenuInflater().inflate(R.menu.menu_details, menu);

        MenuItem item = menu.findItem(R.id.action_item_details);
        if (LID == 0) {
            item.setVisible(false);
            return false;
        } else
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cursors are closed, location updates stopped and all carts emptied when the screen goes
        // away.
        super.onDestroy();
        if (c != null)
            c.close();
        if (cr != null)
            cr.close();
        if (cTotal != null)
            cTotal.close();
        MRApplication.locationController.removeLocationUpdate();
        clearItemCartDetails();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Next and Enter key-down all trigger the lookup. Only the walk-in "Cash" party or a
        // real party may scan, and the event is consumed in every case.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.getText().toString().trim().isEmpty()) {
                Utils.showToast("Enter Item Code ", 1);
                v.requestFocus();
            } else {
                if ((LID == 0 && LName.equals("Cash")) || LID > 0) {
                    SearchAndAddBarCodeItem(etBarcode.getText().toString().trim());
                }
            }

            return true;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on any other view is requested back. When the list gains focus, focus moves to the
        // barcode field.
        if (v.getId() != R.id.lvItems)
            v.requestFocus();
        else if (hasFocus)
            setFocusOnBarCode();
    }

    @Override
    public void onItemClick(SItemListDataHolder data) {
        // Editing always unchecks confirmation. Lines copied from an order can be edited only when
        // O2S is off or SVDU is on. The edit screen follows the same entry-mode rules as adding
        // items.
        chConfirmed.setChecked(false);
        if (permissions.O2S == 0 || userMenuSettings.SVDU == 1 || data.RefServerMId == 0) {
            Intent i = new Intent(SalesActivity.this, UpdateItemEntryActivity.class);
            if (permissions.AUT == 1 || dbUtils.isDialogItemEntry())
                i = new Intent(SalesActivity.this,
                        UpdateItemDialogEntryActivity.class);
            if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1) {
                i = new Intent(SalesActivity.this,
                        UpdateItemXFieldDialogEntryActivity.class);
                if (dbUtils.isXfSingleEntryView())
                    i = new Intent(SalesActivity.this,
                            UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
            }
            i.putExtra("FROM", "SALES");
            i.putExtra("LID", LID);
            i.putExtra("INTRASTATE", ledgerIntraSate);
            i.putExtra("REGULARSTATUS", ledgerisRegular);
            i.putExtra("TAXTTYPE", taxType);
            i.putExtra("PRICELIST", priceList);
            i.putExtra("DATA", data);
            i.putExtra("UPDATESTATUS", true);

            startActivity(i);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3) {

        // Voucher type changes the counter used and re-reads the voucher numbers. Discount mode
        // recomputes totals. Sales mode resets the voucher type, the visible payment fields and
        // the intra-state flag.
        switch (arg0.getId()) {
            case R.id.spinnerVchType:
                if (permissions.VchType == 1) {
                    selectedVchType = ((TextView) view).getText().toString()
                            .trim();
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
            case R.id.spinnerDiscMode:
                selectedAddDiscMode = ((TextView) view).getText().toString()
                        .trim();
                updateTotal();
                break;
            case R.id.spinnerSalesMode:
                selectedsalesMode = ((TextView) view).getText().toString().trim();

                if (dbUtils.isSalesVchType()) {
                    // A credit sale takes B2B only for a registered party; a cash sale always
                    // takes B2C.
                    if (selectedsalesMode.equals("No")) {
                        if (ledgerisRegular) {
                            selectedVchType = "B2B";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2B"));
                        } else {
                            selectedVchType = "B2C";
                            spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2C"));
                        }
                    } else {
                        selectedVchType = "B2C";
                        spinnerVchType.setSelection(getPositionOfArrayString(vchType, "B2C"));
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

                ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, selectedsalesMode);
                break;
            case R.id.spinnerTimeStamp:
                selectedTimeStamp = ((TextView) view).getText().toString().trim();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // dateFilter 0 makes the shared picker write the voucher date.
        if (view == tvDate) {
            dateFilter = 0;
            new DatePickerFragment().show(getSupportFragmentManager(),
                    "Voucher Date");
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

        // With nothing selected, each spinner is set back to the value already stored in its
        // field.
        switch (arg0.getId()) {
            case R.id.spinnerVchType:
                spinnerVchType.setSelection(getPositionOfArrayString(vchType, selectedVchType));
                break;
            case R.id.spinnerDiscMode:
                spinnerDiscMode.setSelection(getPositionOfArrayString(discMode, selectedAddDiscMode));
                break;
            case R.id.spinnerSalesMode:
                spinnerSalesMode.setSelection(getPositionOfArrayString(cashSale, selectedsalesMode));
                break;
            case R.id.spinnerTimeStamp:
                spinnerTimeStamp.setSelection(getPositionOfArrayString(timeStamp, selectedTimeStamp));
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the party's last bill details with the current sales mode.
        if (item.getItemId() == R.id.action_item_details) {
            Intent i = new Intent(SalesActivity.this,
                    LastBillDetailsActivity.class);
            i.putExtra("LID", LID);
            i.putExtra("LNAME", LName);
            i.putExtra("REQUEST", "SALES");
            i.putExtra("SMODE", selectedsalesMode);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRemoveItem(SItemListDataHolder itemListDataHolder) {
    }

    @Override
    public void onRemoved(SItemListDataHolder iList) {
        // While isFreeItemScheme holds, a cart row for this item with both EQty and EFQty at or below zero
        // blocks removal, and the user only gets an alert.
        if (dbUtils.isFreeItemScheme()) {
            Cursor cursor = db.rawQuery("SELECT 1 From ItemDetailsCart" +
                            " WHERE PartyID=? AND CompanyId=? AND ItemID=? AND EQty<=0.0 AND EFQty<=0.0"
                    , new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(iList.ItemId)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SalesActivity.this);
                    builder.setMessage(
                            iList.ItemName + " Could not delete,"
                                    + "\nItem is Scheme offer.");

                    builder.setTitle("Alert");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            invoiceItemList();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return;
                }
                cursor.close();
            }
        }
        // Lines copied from an order are not removed while O2S is on and SVDU is off; the method
        // returns without a message.
        if (permissions.O2S != 0 && userMenuSettings.SVDU != 1 && iList.RefServerMId != 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SalesActivity.this);
        builder.setMessage("Do you want to Remove " + iList.ItemName + " From List?");
        builder.setTitle("Alert");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both carts are cleared for the line: ItemDetailsCart by item and order
                // ServerMId, ExtraQtyFieldsCart by item and its own row id XID.
                db.delete("ItemDetailsCart", "PartyID=?"
                        + " And CompanyId=? and ItemId=? and ServerMId=?", new String[]{String.valueOf(LID),
                        dbUtils.getCompanyId(), String.valueOf(iList.ItemId), String.valueOf(iList.RefServerMId)});
                db.delete("ExtraQtyFieldsCart",
                        "LID=? And CompanyId=? and ItemId=? and _id=?"
                        , new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(iList.ItemId), String.valueOf(iList.XID)});

                if (dbUtils.isFreeItemScheme()) {
                    // Also drops zero-quantity rows for the item that dbUtils.getSchemeItemId returns for this
                    // party.
                    db.delete("ItemDetailsCart", "PartyID=?"
                                    + " And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                            new String[]{String.valueOf(LID), dbUtils.getCompanyId(),
                                    String.valueOf(dbUtils.getSchemeItemId(LID, iList.ItemId))});

                    db.delete("SchemeDetailsCart", "PartyID=?"
                            + " And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(),
                            String.valueOf(iList.ItemId)});
                    // When hasSchemeInCart holds, a zeroed row is put back for the item, with every quantity,
                    // rate and amount at 0 and ServerMId 0.
                    if (dbUtils.hasSchemeInCart(LID, iList.ItemId, 0)) {
                        ContentValues cv = new ContentValues();
                        cv.clear();
                        cv.put("CompanyId", dbUtils.getCompanyId());
                        cv.put("PartyID", LID);
                        cv.put("ItemId", iList.ItemId);
                        cv.put("EQty", 0.0);
                        cv.put("ERate", 0.0);
                        cv.put("Unit", iList.Unit);
                        cv.put("Rate", 0.0);
                        cv.put("Qty", 0.0);
                        cv.put("Disc", 0.0);
                        cv.put("DiscAmt", 0.0);
                        cv.put("TotalAMT", 0.0);
                        cv.put("EDisc", 0.0);
                        cv.put("DiscType", dbUtils.getItemWiseDiscount());
                        cv.put("EFQty", 0.0);
                        cv.put("FQty", 0.0);
                        cv.put("STKNegPermission", "No");
                        cv.put("PriceList", "");
                        cv.put("ServerMId", 0);
                        cv.put("IPLRate", 0.0);
                        cv.put("IPLUnit", iList.ipUnit);
                        cv.put("ConvQty", 0.0);
                        cv.put("FConvQty", 0.0);
                        cv.put("QtyString", "");
                        cv.put("FQtyString", "");
                        cv.put("FUnit", iList.Unit);
                        cv.put("AConvQty", 0);
                        cv.put("AFConvQty", 0);
                        cv.put("RateUnit", iList.RateUnit);
                        cv.put("SBUnit", iList.Unit);
                        cv.put("SFUnit", iList.Unit);
                        cv.put("TConvQty", 0);
                        cv.put("TFConvQty", 0);
                        MRApplication.db.insert("ItemDetailsCart", null, cv);
                    }
                    // The scheme button is refreshed after the scheme rows change.
                    schemeManagement();
                }

                invoiceItemList();
            }

        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        // Other screens edit the cart while this one is paused, so the list and totals are rebuilt
        // on each resume.
        super.onResume();
        MRApplication.locationController.findCurrentLocation();
        invoiceItemList();

        // The min-rate warning comes first, and schemeManagement is skipped while hasBelowMinimumRateItems holds.
        if (dbUtils.hasBelowMinimumRateItems()) {
            showAlertDialog2("Some items have Rate below Min-Rate." + "\nPlease Enter valid rate. ");
        } else if (dbUtils.isFreeItemScheme()) {
            schemeManagement();
        }
        // The barcode field is cleared and refocused on each return to the screen.
        setFocusOnBarCode();
    }

    /**
     * The parameter shadows the field LID and is the SalesMaster id to upload. The progress dialog
     * stays up until onSendSalesxPostExecute hides it.
     */
    public void sendSalesx(final int LID) {
        showProgressDialog("Uploading......");
        executorService.submit(() -> runSendSalesx(LID));
    }

    /**
     * Static so it survives recreation. It reaches the activity's state only through the static
     * fields dateFilter, VoucherDate, tvDate and etLPONODate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int year, month, day;
            // API 24 and above read today's date from Calendar; older releases use
            // android.text.format.Time.
            if (Build.VERSION.SDK_INT >= 24) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                Time time = new Time();
                time.setToNow();
                year = time.year;
                month = time.month;
                day = time.monthDay;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            long now = System.currentTimeMillis();
            // Subtracting -86,399,000 ms sets the maximum to one second short of 24 hours ahead,
            // which keeps today selectable and caps later days.
            long after24hours = now - (-86399000L);
            datePickerDialog.getDatePicker().setMaxDate(after24hours);
            return datePickerDialog;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Month is zero-based and is shifted by one. Voucher dates are stored as "yyyy-MM-dd
            // 00:00:00" and shown as "dd-MM-yyyy"; month index 2, day 5 of year Y gives "Y-03-05
            // 00:00:00" and "05-03-Y".
            switch (dateFilter) {
                case 0:
                    VoucherDate = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + " 00:00:00";
                    String dateToShow = (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + year;
                    tvDate.setText(dateToShow);
                    break;
                case 1:
                    // The LPO date is written as "yyyy-MM-dd", the form saveSaleEntry stores in
                    // LPODATE.
                    etLPONODate.setText(year + "-" + (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth));
                    break;
                default:
                    break;
            }
        }
    }
}
