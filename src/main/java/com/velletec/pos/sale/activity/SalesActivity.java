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

public class SalesActivity extends BaseActivity implements View.OnClickListener
		, AdapterView.OnItemSelectedListener
		, SalesItemListRecycleAdapter.OnItemDetailsListner
		, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner
		, CompoundButton.OnCheckedChangeListener
		, TextView.OnEditorActionListener
		, View.OnFocusChangeListener
		, View.OnLongClickListener {

	private String vdate;
	private static String VoucherDate = "";
	private static boolean isRoundOff = true;
	private static String roundtovalue = "1.0";
	private TextView tvAmount;
	private TextView tvCashTenderedBalance;
	private TextView tvOutStanding;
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
	private static int currencyNOD = 2;
	private View btnSOtoS;
	private static EditText etLPONODate;
	private TextView lblcupi;
	private final String[] cashSale = new String[]{"Yes", "No"};
	private final String[] vchType = new String[]{"B2B", "B2C"};
	private final String[] discMode = new String[]{"Amt", "Per"};
	private final String[] timeStamp = new String[]{"AM", "PM"};
	private View LPONOView;
	private static TextView tvDate;
	private View GSTNView;
	private TextView tvGSTIN;
	private Switch swColectionMode;
	private static int dateFilter;
	private String LAddress,LAddress2,LAddress3,LName, Email, Mobile, PinCode, State, Phone, StateCode, TIN,CST,GSTIN,parent;
	private  int LID; 
	private LayoutInflater minFlater;
	private EditText etNarration;
	private int vchID1, vchID2;
	private String voucherNO1, voucherNO2, voucherNO2New;
	private Spinner spinnerDiscMode;
	private String selectedAddDiscMode;
	private ArrayAdapter<String> adapterDiscMode;
	private EditText etCashTendered, etAddDisc, etCustomerName, etBarcode;
	private String priceList, taxType, reqSVchDetail;
	private TextView tvPriceList, tvVoucherNo, tvItemCount, tvSubTotal;
	private static boolean hasLedgerDiscoundSlab = false;
	private double voucherTotalAmt, voucherTotalTaxAmt;
	private Cursor c, cr,cTotal;
	private EditText etLPONO, etRecAmt;
	private SalesItemListRecycleAdapter adapter;
	private XFieldDialogEntryItemListRecycleAdapter adapter1;
	/**
	 * Static, so the consignee chosen here outlives this instance, including the restart after
	 * printing.
	 */
	private static LedgerConsigneeAddressData consigneeData;
	private RecyclerView lvItems;
	private View customerView;
	private View btnSave;
	private View NarrationView;
	private Calendar cal;
	private ApplicationPermissions permissions;
	private double  AddDiscAmt, receiveAmt;
	private double EAddDisc;
	private boolean ledgerIntraSate;
	private ReceiptDetails receipt = null;
	private LinkedHashMap<String, Double> ledger = null;
	private String MailingName = "";
	private boolean confirmStatus = false;
	private String prefix = "", suffix = "";
	private String voucherNumer = "";
	private String prefix1 = "", suffix1 = "";
	private String voucherNumer1 = "";
	private boolean RMode = false;
	private String ledgerGSTN, ledgerPAN;
	private boolean ledgerisRegular, ledgerisTCSApplicable;
	private String selectedsalesMode;
	private final int UPID = 0;
	private final int UPDATESTATUS = 0;
	private final Cursor crDetailsOld = null;
	private final double srAmountOld = 0;
	private String RefStatus = "No";
	private final String RefVchNumber = "";
	private final int RefServerId = 0;
	private final int RefAndroidId = 0;
	private String PMode = "", BankName = "", CardNo = "",BReference = "",UReference="";
	private double cashAmount = 0, cardAmount = 0,upiAmount = 0;    //for multiple collection modes
	OnBackPressedCallback callback;
	ActivityResultLauncher<Intent> activityforConsigneeResult;
	ActivityResultLauncher<Intent> activityResultforPriceList;
	ActivityResultLauncher<Intent> activityResultforReceiept,activityResultforOrderReferance;
	ActivityResultLauncher<Intent> respondsAfterPrint;
	ActivityResultLauncher<Intent> responseSMode;
	ActivityResultLauncher<Intent> responseSPOSMode;
	private CheckBox chConfirmed;

	private UserMenuSettings userMenuSettings;

	public SalesActivity() {
		callback = new OnBackPressedCallback(true){
			@Override
			public void handleOnBackPressed(){
				// Asks for confirmation only when the entry cursor holds rows. An empty entry
				// closes at once.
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
					// Not cancelable, so the user must pick Yes or No.
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					finish();
				}
			}
		};
		activityforConsigneeResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					if (intent != null) {
						// The typed getSerializableExtra(String, Class) exists from API 33. Older
						// versions use the untyped call plus a cast.
						if (Build.VERSION.SDK_INT >= 33) {
							consigneeData = intent.getSerializableExtra("DATA_CONSIGNEE", LedgerConsigneeAddressData.class);
						} else {
							consigneeData = (LedgerConsigneeAddressData) intent.getSerializableExtra("DATA_CONSIGNEE");
						}
					}
				}
			}
		});
		activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					// Only results tagged FILTER "PRICELIST" change the selected price list.
					if (intent.getStringExtra("FILTER").equals("PRICELIST")) {
						priceList = intent.getStringExtra("NAME");
						tvPriceList.setText(priceList);
					}
				}
			}
		});
		activityResultforReceiept = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				String cash="";
				if (result.getResultCode() == RESULT_OK) {
					Intent intent = result.getData();
					receipt = (ReceiptDetails) intent.getSerializableExtra("ReceiptDATA");
					// Amounts of 0 or less leave the field empty instead of showing a zero. With
					// currencyNOD 2 the format is "%.2f", so 12.5 shows as "12.50".
					if (receipt.amount > 0) {
						etRecAmt.setText(String.format("%." + currencyNOD + "f", receipt.amount));
					} else {
						etRecAmt.setText("");
					}

					updateReceiveAmt();
				} else if (result.getResultCode() == RESULT_CANCELED) {
					Intent intent = result.getData();
					etRecAmt.setText(receipt.amount > 0 ? String.format("%." + currencyNOD + "f", receipt.amount) :cash);
					updateReceiveAmt();
				}
			}
		});

		// Both OK and CANCELED resync the cart, because the picker records its choice in
		// SalesSOrderDetailsCart rather than in the returned intent.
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
		// Runs whatever the result code is. It restarts this screen with the same intent plus LID
		// and LNAME, so a fresh entry opens for the same party.
		respondsAfterPrint = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putInt("LID", LID);
				bundle.putString("LNAME", LName);
				intent.putExtras(bundle);
				// Called before finish() and again before startActivity(), together with
				// FLAG_ACTIVITY_NO_ANIMATION, so the restart shows no transition.
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		});
		responseSMode = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// A RESULTCODE of 200 marks a successful payment. Any other code clears the stored
				// payment details and switches collection mode off.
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
					// On cancel, the switch is turned off only when no payment mode was recorded
					// earlier, so a previous successful collection is kept.
					if (PMode.trim().length() <= 0) {
						swColectionMode.setChecked(false);
					}
					Utils.showToast("Transaction Cancel", 1);
				}
				// Runs on every outcome, so the collection display matches whatever PMode now
				// holds.
				updateposCollection();
			}
		});
		// Split payment result. Each of the cash, card and UPI amounts defaults to 0 when its
		// extra is absent. PMode is not changed here.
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
		// One row per order offered for conversion. ServerID links it to
		// OrderToSalesPendingDetails.ServerMID and to the cart's ServerMId.
		Cursor crMaster=
				db.rawQuery("SELECT ServerID,Active FROM SalesSOrderDetailsCart",new String[]{});
		if (crMaster != null) {
			if (crMaster.getCount() > 0) {
				for (int m = 0; m < crMaster.getCount(); m++) {
					crMaster.moveToPosition(m);
					// Active is "Yes" for a selected order and "No" for a deselected one. Any
					// other value leaves the cart untouched for that order.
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
								// A single ContentValues is reused and cleared for each row, so no
								// column carries over from the previous item.
								ContentValues cv = new ContentValues();
								for (int i = 0; i < crDetails.getCount(); i++) {
									crDetails.moveToPosition(i);
									cv.clear();
									// Company and party come from the current entry, not from the
									// order.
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
									// Tags the cart row with its source order. Both the duplicate
									// check and the delete for deselected orders rely on this tag.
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
									// SBUnit takes the order line's Unit.
									cv.put("SBUnit", crDetails.getString(3));
									cv.put("RateUnit", crDetails.getString(21));

									// Skips the insert when the cart already holds this item for
									// this order (same ServerMId and ItemId). Re-running the sync
									// after the order picker closes again therefore adds no
									// duplicate lines.
									Cursor crExists = MRApplication.db.rawQuery("SELECT 1 From ItemDetailsCart" +
											" WHERE ServerMId=? and ItemId=?", new String[]{
											String.valueOf(crDetails.getInt(14)),
											String.valueOf(crDetails.getInt(0))});
									if (crExists != null && crExists.getCount() > 0) {
										crExists.close();
									} else {
										db.insert("ItemDetailsCart",null,cv);
									}
								}
								crDetails.close();
							}
						break;
						// Removes every cart row tagged with this order's ServerMId, so
						// deselecting an order undoes its earlier copy. Lines entered by hand
						// carry no such tag and stay.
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

}
