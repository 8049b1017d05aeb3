/*
 * Runs a stock-transfer entry screen. Other screens fill the STItemDetailsCart table, and this
 * screen lists those rows in a RecyclerView. On save, the cart is copied into StockTransferMaster
 * and StockTransferDetails, the source godown's ItemMasterStock rows are reduced and the voucher
 * counter is advanced. onCreate empties the cart and reads the next voucher number, and onResume
 * re-queries the cart each time the user comes back from adding or editing items. After a save,
 * the entry may be uploaded on a background executor with the result posted back to the main
 * thread, and every path then opens StockTransferDetailsActivity and finishes.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.STItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Response;

public class StockTransferActivity extends BaseActivity implements View.OnClickListener, STItemListRecycleAdapter.OnCartDetailsListner {

	private TextView tvVoucherNo, tvDate, btnGodown;
	private EditText etNarration;
	private View btnSave, btnAddItemList, btnScanItem, NarrationView;
	private Calendar cal;

	/**
	 * Destination godown name. setSTDetailsEntry sets it to "" and the picker result fills it;
	 * save refuses to run while it is blank after trimming.
	 */
	private String toGodown;
	/**
	 * Counter read from VoucherTypeMaster.CNo, defaulting to 1; it is formatted into the voucher
	 * number and written as VchID on both master and detail rows.
	 */
	private int vchID1;
	private String voucherNO1;
	/**
	 * voucherNumer holds only the zero-padded counter, while voucherNO1 holds prefix + padded
	 * counter + suffix.
	 */
	private String prefix = "", suffix = "", voucherNumer = "";

	// Cart Item List;
	private TextView tvItemCount;
	private RecyclerView lvItems;
	private STItemListRecycleAdapter adapter;
	/**
	 * itemCursor backs the adapter; cartCursor is re-queried just before saving and is read there
	 * by column position.
	 */
	private Cursor itemCursor, cartCursor, cTotal;

	
	/**
	 * Read once in onCreate; its AUT value decides whether tapping a row opens the edit screen.
	 */
	private ApplicationPermissions permissions;


	/**
	 * Asks for confirmation only when the listed cart has rows, otherwise finishes at once;
	 * leaving does not clear the cart here, but the next onCreate does through setSTDetailsEntry.
	 */
	OnBackPressedCallback callback = new OnBackPressedCallback(true) {

		@Override
		public void handleOnBackPressed() {
			if (itemCursor != null && itemCursor.getCount() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(StockTransferActivity.this);
				builder.setMessage("Do you want to exit entry?");
				builder.setTitle("Alert");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StockTransferActivity.this.finish();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Not cancelable, so only Yes or No can close the prompt.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				StockTransferActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_transfer);
		getSupportActionBar().setTitle("Stock Transfer");

		// db and dbUtils are taken from the application-wide instances before any query below uses
		// them.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		cal = Calendar.getInstance();
		permissions = Utils.getApplicationFeatures();

		tvVoucherNo = (TextView) findViewById(R.id.tvVoucherNo);
		tvDate = (TextView) findViewById(R.id.tvDate);
		btnGodown = (TextView) findViewById(R.id.btnGodown);
		btnAddItemList = findViewById(R.id.btnAddItemList);
		btnSave = findViewById(R.id.btnsave);
		lvItems = (RecyclerView) findViewById(R.id.lvItems);
		tvItemCount = (TextView) findViewById(R.id.tvItemCount);
		NarrationView = findViewById(R.id.NarrationView);
		etNarration = (EditText) findViewById(R.id.etNarration);

		// When narration is hidden, etNarration is still read on save and simply stays empty.
		if (dbUtils.isNarration()) {
			NarrationView.setVisibility(View.VISIBLE);
		} else {
			NarrationView.setVisibility(View.GONE);
		}

		lvItems.setLayoutManager(new LinearLayoutManager(this));

		// Must follow the view lookups because it writes tvDate and tvVoucherNo; it also empties
		// the cart so each new entry starts blank.
		setSTDetailsEntry();

		btnSave.setOnClickListener(this);
		btnGodown.setOnClickListener(this);
		btnAddItemList.setOnClickListener(this);

		// Registering with this activity as lifecycle owner ties the callback to the activity's
		// lifetime.
		this.getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (itemCursor != null)
			itemCursor.close();

		if (cartCursor != null)
			cartCursor.close();

		if (cTotal != null)
			cTotal.close();

	}

	@Override
	public void onClick(View view) {

		if (view == btnSave) {

			// Disabled first so a second tap cannot insert the entry twice; each path that does
			// not save turns it back on.
			btnSave.setEnabled(false);

			if (toGodown.trim().length() <= 0) {
				Utils.showToast("Please Select Godown", 1);
				btnSave.setEnabled(true);
				return;
			}					

			saveStockTransfer();

		} else if (view == btnGodown) {
			// The FILTER extra "ROUTE" is checked again in activityResultforGodown before the
			// returned NAME is accepted.
			Intent i = new Intent(StockTransferActivity.this, SelectFieldsActivity.class);
			i.putExtra("FILTER", "ROUTE");
			activityResultforGodown.launch(i);
		} else if (view == btnAddItemList) {
			// The add screen writes into the cart table; the list here refreshes through onResume
			// when the user returns.
			Intent i = new Intent(StockTransferActivity.this, AddSTItemListActivity.class);
			i.putExtra("REQUEST", "STOCKTRANSFER");
			startActivity(i);

		} 

	}

	private void clearItemCartDetails() {
		// A null where clause deletes every cart row for all companies, whereas resetScreen
		// deletes only the current company's rows.
		db.delete("STItemDetailsCart", null, null);
	}

	/**
	 * Closes any earlier cartCursor and re-runs the cart query. saveStockTransfer reads the result
	 * by position: 1 ItemID, 2 ItemName, 4 EQty, 5 Unit, 6 Qty, 15 MUNOD, 16 ALTUNOD, 17 DUnit, 18
	 * ConvQty, 19 DConvQty, 20 QtyString, 21 DQtyString, 22 AConvQty, 23 ADConvQty. Reordering the
	 * select list would shift every one of those reads.
	 */
	private boolean hasItemsInCart() {
		if (cartCursor != null)
			cartCursor.close();
		cartCursor = db
				.rawQuery(
						"SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ",
						new String[] { dbUtils.getGodown(), dbUtils.getCompanyId() });
		// True only when the query returned at least one cart row for this company.
		return cartCursor != null && cartCursor.getCount() > 0;
	}

	// The select of this screen's upload, also sent by BaseActivity's "Send all".
	static final String UPLOAD_SQL = "SELECT _id as AndroidId,VchId,VoucherNo,VoucherDate,ItemCount,Godown as ToGodown,fromGodown,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,TransferType,ifnull(isReplace,'No') as isReplace,ifnull(RPMID,0) as RPMID,ifnull(LID,0) as LID,ifnull(LNAME,'') as LNAME,ifnull(CancelStatus,'No') as CancelStatus FROM StockTransferMaster WHERE Status=0 and CompanyId=? and UserId=? and _id =? Order by _id";

	/**
	 * Runs on the executor thread and uploads one saved entry. Because of the Status=0 filter, an
	 * entry already marked uploaded returns no row and the method returns false without sending
	 * anything. It returns true only when the HTTP call succeeds and the body's d.isSuccess()
	 * holds; an IOException yields false.
	 */
	private boolean doSendStockTransferx(int mId) {
		Cursor c = null;
		try {
			c = MRApplication.db.rawQuery(UPLOAD_SQL, new String[] { MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(mId) });
			Cursor cDtls;
			APIRequest request;
			ArrayList<LinkedHashMap<String, String>> dLstVal;
			LinkedHashMap<String, String> aList;

			if (c != null) {

				if (c.getCount() > 0) {

					// The _id filter limits this loop to at most one row, and a successful upload
					// returns from inside it.
					for (int j = 0; j < c.getCount(); j++) {
						c.moveToPosition(j);
						dLstVal = new ArrayList<>();

						request = new APIRequest("");

						request.put("type", "Android_MPOS_StockTransferMasterNew");

						cDtls = MRApplication.db.rawQuery("SELECT * FROM StockTransferDetails WHERE MID=?", new String[] { c.getString(0) });

						request.put("customerId", MRApplication.dbUtils.getCustomerId());
						request.put("companyId", MRApplication.dbUtils.getCompanyId());
						request.put("userId", MRApplication.dbUtils.getAppUser());

						// Keys are the UPLOAD_SQL aliases, so for example Godown is sent as
						// ToGodown and Status as OrderStatus; null columns become "".
						for (String str : c.getColumnNames()) {
							request.put(str, c.getString(c.getColumnIndexOrThrow(str)) == null ? "" : c.getString(c.getColumnIndexOrThrow(str)));
						}

						dLstVal.clear();

						if (cDtls != null) {

							if (cDtls.getCount() > 0) {

								for (int k = 0; k < cDtls.getCount(); k++) {

									cDtls.moveToPosition(k);
									aList = new LinkedHashMap<String, String>();

									for (String dStr : cDtls.getColumnNames()) {

										// Quantity columns go through MRApplication.decimal
										// formatting, and a null quantity is sent as "0.0" instead
										// of "".
										switch (dStr) {
										case "Qty":
										case "EQty":
										case "DQty":
										case "EDQty":
										case "ConvQty":
										case "DConvQty":
										case "AConvQty":
										case "ADConvQty":
											aList.put(dStr, cDtls.getString(cDtls.getColumnIndexOrThrow(dStr)) == null ? "0.0" : MRApplication.decimal.format(cDtls.getDouble(cDtls.getColumnIndexOrThrow(dStr))));
											break;
										
										default:
											aList.put(dStr, cDtls.getString(cDtls.getColumnIndexOrThrow(dStr)) == null ? "" : cDtls.getString(cDtls.getColumnIndexOrThrow(dStr)));
											break;
										}
									}

									dLstVal.add(aList);
								}
							}
							cDtls.close();
						}

						// All detail rows go in as one "details" value built by Gson.
						request.put("details", new Gson().toJson(dLstVal));

						// execute() blocks until the server answers, which is why this method runs
						// only from sendStockTransferx's executor task.
						Response<APIResponse> response = MRApplication.api.apiCommonRequest(MRApplication.dbUtils.getCustomerUrl(), request).execute();

						if (null != response) {
							if (response.isSuccessful()) {
								// The request was successful; read the response body.
								APIResponse apiResponse = response.body();
								if (null != apiResponse && apiResponse.d.isSuccess()) {
									// The row marked uploaded is the one whose _id equals the ID
									// in the server reply, not mId directly.
									MRApplication.db.execSQL("UPDATE StockTransferMaster SET Status=1 WHERE _id=?", new String[] { String.valueOf(apiResponse.d.ID) });
									c.close();
									return true;
								}
							}
						}
					}
				}
				c.close();
			}
		} catch (IOException e) {
			if (c != null)
				c.close();
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Re-queries the cart. The first call creates the adapter; later calls post changeCursor to
	 * the RecyclerView so the swap happens on its message queue. The item-count label is updated
	 * on every call.
	 */
	private void invoiceItemList() {

		itemCursor = db
				.rawQuery(
						"SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty1,ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ",
						new String[] { dbUtils.getGodown(), dbUtils.getCompanyId() });
		if (adapter == null) {
			adapter = new STItemListRecycleAdapter(this, itemCursor, "STOCKTRANSFER");
			adapter.setOnCartDetailsListner(this);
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

		if (itemCursor != null && itemCursor.getCount() > 0) {
			tvItemCount.setText("Item Count : " + itemCursor.getCount());
		} else {
			tvItemCount.setText("Item Count : 0");
		}
	}

	/**
	 * Re-queries the cart and passes the cursor through changeCursorOnly without touching the
	 * item-count label; used after an inline quantity change.
	 */
	private void invoiceItemListBackup() {

		itemCursor = db
				.rawQuery(
						"SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,ifnull(EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty,ifnull(ism.ACLQty,0) as ACLQty1 FROM STItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE WHERE  ic.CompanyID=? ",
						new String[] { dbUtils.getGodown(), dbUtils.getCompanyId() });
		if (adapter != null) {
			adapter.changeCursorOnly(itemCursor);
		} 
	}

	/**
	 * The result is not checked, so success and failure both go to resetScreen; after a failed
	 * upload the master row keeps Status 0.
	 */
	private void onSendStockTransferxPostExecute(boolean result, int mId) {
		resetScreen(mId);
		hideProgressDialog();
	}

	/**
	 * Deletes the current company's cart rows, opens the details screen for the saved id and
	 * finishes, so Back does not return to an emptied form.
	 */
	private void resetScreen(int refId) {
		db.delete("STItemDetailsCart", "CompanyId=?", new String[] { dbUtils.getCompanyId() });
		Intent i = new Intent(StockTransferActivity.this, StockTransferDetailsActivity.class);
		i.putExtra("REQUEST", "STOCKTRANSFER");
		i.putExtra("ID", refId);		
		startActivity(i);		
		finish();
	}

	private void saveStockTransfer() {

		// Receives the new StockTransferMaster rowid; SQLiteDatabase.insert returns -1 if the
		// insert fails.
		long mId = 0;
		// eStatus is zero and is reused as the value for Status, the location fields, DQty and
		// EDQty.
		Integer eStatus = 0;

		btnSave.setEnabled(false);

		if (hasItemsInCart()) {

			ContentValues values = new ContentValues();
			ContentValues idetails_values = new ContentValues();
			// cal was taken in onCreate, so the stored date and times are those of when the screen
			// opened.
			String ondate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

			values.put("VchID", vchID1);
			values.put("VoucherNo", voucherNO1);
			values.put("Godown", toGodown);
			values.put("Status", eStatus);
			values.put("Narration", etNarration.getText().toString().trim());
			values.put("VoucherDate", ondate);
			values.put("Lattitude", eStatus);
			values.put("Longitude", eStatus);
			values.put("accuracy", eStatus);
			values.put("UserID", dbUtils.getAppUser());
			values.put("CompanyId", dbUtils.getCompanyId());
			values.put("ItemCount", cartCursor.getCount());
			// fromGodown is the user's current godown, while Godown holds the chosen destination.
			values.put("fromGodown", dbUtils.getGodown());
			values.put("Prefix", prefix);
			values.put("Suffix", suffix);
			values.put("VoucherNumber", voucherNumer);
			values.put("TransferType", "TRANSFER");
			values.put("TripId", dbUtils.getActiveTripId());
			values.put("VisitId", dbUtils.getVisitId());
			values.put("FinId", dbUtils.getFinId());

			values.put("CreatedTime", ondate);
			values.put("UpdatedTime", ondate);

			values.put("isReplace", "No");
			values.put("RPMID", 0);

			values.put("LID", 0);
			values.put("LNAME", "");
			values.put("CancelStatus", "No");

			mId = db.insert("StockTransferMaster", null, values);

			// Each cart row produces one detail row plus one stock update for the source godown.
			for (int k = 0; k < cartCursor.getCount(); k++) {

				cartCursor.moveToPosition(k);
				// The same ContentValues object is reused, but every key is rewritten on each
				// pass, so no value carries over from the previous item.
				idetails_values.put("MID", mId);
				idetails_values.put("VchId", vchID1);
				idetails_values.put("ItemID", cartCursor.getInt(1));
				idetails_values.put("ItemName", cartCursor.getString(2));
				idetails_values.put("Qty", cartCursor.getDouble(6));
				idetails_values.put("Unit", cartCursor.getString(5));

				idetails_values.put("CompanyId", dbUtils.getCompanyId());

				idetails_values.put("EQty", cartCursor.getDouble(4));
				idetails_values.put("DQty", eStatus);

				idetails_values.put("EDQty", eStatus);
				
				idetails_values.put("DUnit", cartCursor.getString(17).trim());
				idetails_values.put("ConvQty", cartCursor.getDouble(18));
				idetails_values.put("DConvQty", cartCursor.getDouble(19));
				idetails_values.put("QtyString", cartCursor.getString(20));
				idetails_values.put("DQtyString", cartCursor.getString(21));

				idetails_values.put("AConvQty", cartCursor.getDouble(22));
				idetails_values.put("ADConvQty", cartCursor.getDouble(23));				

				db.insert("StockTransferDetails", null, idetails_values);

				// Moves ConvQty from CLQty to STOUT rounded to MUNOD places, and AConvQty from
				// ACLQty to ASTOUT rounded to ALTUNOD places. Example: CLQty 10, ConvQty 2.5,
				// MUNOD 3 gives CLQty ROUND(10-(2.5),3) = 7.5 and STOUT rises by 2.5. Only rows
				// for the current godown match.
				db.execSQL("UPDATE ItemMasterStock SET STOUT=ROUND(STOUT+" + cartCursor.getDouble(18) + "," + cartCursor.getInt(15) + ")," + "CLQty=ROUND(CLQty-(" + cartCursor.getDouble(18) + ")," + cartCursor.getInt(15) + ")," +

						"ASTOUT=ROUND(ASTOUT+" + cartCursor.getDouble(22) + "," + cartCursor.getInt(16) + ")," + "ACLQty=ROUND(ACLQty-(" + cartCursor.getDouble(22) + ")," + cartCursor.getInt(16) + ") " +

						"WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ", new String[] { cartCursor.getString(1), dbUtils.getCompanyId(), dbUtils.getGodown() });				
			}

			// Uses the same filter as setVoucherDetails, so the next screen formats the following
			// number.
			db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId()) });

			Utils.showToast("Stock Transfer Saved", 1);

			// The entry is already saved locally with Status 0 whichever branch runs; isSyncAlert only
			// decides whether upload is offered.
			if (dbUtils.isSyncAlert()) {
				sendToServerRequest((int) mId);
			} else {
				resetScreen((int) mId);
			}

		} else {
			Utils.showToast("Select Item for Transfer", 1);
			btnSave.setEnabled(true);
		}
	}

	/**
	 * Both answers end in resetScreen: No directly, and Yes after the upload finishes in
	 * onSendStockTransferxPostExecute.
	 */
	private void sendToServerRequest(int mId) {

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(StockTransferActivity.this);
		builder.setMessage("Do you want to Upload Entry?");
		builder.setTitle("Alert");

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetScreen(mId);
			}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendStockTransferx(mId);
			}
		});

		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Order matters: cart first, then date and destination, then voucher number, so each entry
	 * starts with no items and no godown.
	 */
	private void setSTDetailsEntry() {
		clearItemCartDetails();
		tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		toGodown = "";
		setVoucherDetails();
	}

	/**
	 * Starts from counter 1 and width 4, then takes prefix, suffix, counter and width from the
	 * last matching VoucherTypeMaster row. Example: prefix "ST/", CNo 7, Width 4 gives
	 * voucherNumer "0007" and voucherNO1 "ST/0007".
	 */
	private void setVoucherDetails() {
		Cursor cursor;

		vchID1 = 1;
		prefix = "";
		suffix = "";
		int voucherLen = 4;

		cursor = db.rawQuery("SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?", new String[] { dbUtils.getCompanyId(), dbUtils.getGodown(), "STOCKTRANSFER", String.valueOf(dbUtils.getFinId()) });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (int k = 0; k < cursor.getCount(); k++) {
					cursor.moveToPosition(k);
					if (cursor.getString(0).trim().equals("STOCKTRANSFER")) {
						prefix = cursor.getString(1);
						suffix = cursor.getString(2);
						vchID1 = cursor.getInt(3);
						voucherLen = cursor.getInt(4);
					}
				}
			}
			cursor.close();
		}
		
		// A width of 0 or less falls back to "%d", so counter 7 with width 0 formats as "7".
		this.voucherNumer = String.format((voucherLen > 0 ? "%0" + voucherLen + "d" : "%d"), vchID1);
		this.voucherNO1 = prefix + String.format((voucherLen > 0 ? "%0" + voucherLen + "d" : "%d"), vchID1) + suffix;

		tvVoucherNo.setText("# : " + voucherNO1);
	}

	/**
	 * Also runs right after onCreate, so the adapter is first created here, and it reloads the
	 * list after returning from the add or edit screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		invoiceItemList();
	}

	@Override
	public void onItemQtyEnetered(STItemListDataHolder data1) {
		
		// When AUT is 0 or isAutInTransfer() is false, the list is only re-read; otherwise the row opens in the
		// edit screen.
		if (permissions.AUT==0 || !dbUtils.isAutInTransfer()) {
			invoiceItemListBackup();				
		} else {			
			Intent i = new Intent(StockTransferActivity.this, UpdateSTItemDialogEntryActivity.class);
			i.putExtra("REQUEST", "STOCKTRANSFER");
			i.putExtra("DATA", data1);
			startActivity(i);
		}		
	}

	@Override
	public void onRemoveItem(final int itemId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(StockTransferActivity.this);
		builder.setMessage("Do you want to Remove Item From List?");
		builder.setTitle("Alert");

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				db.delete("STItemDetailsCart", "CompanyId=? and ItemID=?", new String[] { dbUtils.getCompanyId(), String.valueOf(itemId) });
				invoiceItemList();					
			}
		});

		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * The network call runs on executorService, and mainHandler.post moves the follow-up back to
	 * the main thread, where hiding the dialog and starting activities must happen.
	 */
	public void sendStockTransferx(int mIds) {
		showProgressDialog("Uploading......");


		executorService.submit(() -> {
			// Perform the background work (e.g., a network request)
			boolean doItres = doSendStockTransferx(mIds);
			mainHandler.post(() -> {
				onSendStockTransferxPostExecute(doItres, mIds);
			});
		});
	}

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity is started. A cancelled pick or a different FILTER leaves toGodown unchanged.
	 */
	ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(
				ActivityResult result) {
			if (result.getResultCode() == RESULT_OK) {
				Intent data = result.getData();
				String TITLE = data.getStringExtra("FILTER");
				if (TITLE.equals("ROUTE")) {
					toGodown = data.getStringExtra("NAME");
					btnGodown.setText(toGodown);
				}
			}
		}
	});

	@Override
	public void onUpdateItem() {
		
	}

}
