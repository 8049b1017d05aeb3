package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Sales return screen: copies saved return items into the cart, fills in the voucher
 * and ledger fields, and sets up the entry screen and its dialogs.
 */
public class SalesReturnActivity extends BaseActivity implements View.OnClickListener,
		SalesReturnItemListRecycleAdapter.OnItemDetailsListner, CompoundButton.OnCheckedChangeListener,
		View.OnLongClickListener, AdapterView.OnItemSelectedListener {
	private static TextView tvDate;
	private String ledgerGSTN;
	private View CRNoteAdvanceField;
	private View TimestampView, vchTypeView, customerView, voucherModeView;
	private UserMenuSettings userMenuSettings;
	private SalesReturnItemListRecycleAdapter adapter;

	private String priceList;
	private String taxType;
	private String reqSVchDetail;
	private ApplicationPermissions permissions;
	private String selectedVchType;
	private String selectedAddDiscMode;

	private int LID;
	private String LName;
	private EditText etNarration, etCustomerName;
	private String ledgerPAN;
	private boolean ledgerIntraSate;
	private boolean ledgerisRegular;
	private boolean ledgerisTCSApplicable;

	private TextView tvGSTIN;
	private TextView tvOutStanding;
	private TextView tvPriceList;

	private Spinner spinnerTimeStamp;
	private String selectedTimeStamp;
	private ArrayAdapter<String> adapterTimeStamp;
	private final String[] timeStamp = new String[]{"AM", "PM"};

	private static boolean isRoundOff = true;

	private String ReturnMode;
	private Spinner spinnerSRMode;
	private ArrayAdapter<String> adapterSMode;
	private final String[] cashSaleReturn = new String[]{"Yes", "No"};

	private Spinner spinnerVchType;
	private ArrayAdapter<String> adapterVchType;
	private final String[] vchType = new String[]{"B2B", "B2C"};

	private static int currencyNOD = 2;
	private LinkedHashMap<String, Double> ledger = null;
	private View NarrationView;
	private Calendar cal;

	private double closingSalesBalance;
	private double openingBalance;
	private double closingBalance;
	private double voucherTotalAmt;

	private Switch swSalesReference;

	private int UPID = 0;
	private int UPDATESTATUS = 0;

	/**
	 * The dialog cannot be dismissed, so exactly one path runs: "No" resets the screen for this id
	 * and "Yes" uploads it.
	 */
	private void sendToServerRequest(final int sId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Upload Sales Return?");
		builder.setTitle("Alert");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				resetScreen(sId);
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendSalesReturnx(sId);
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies every saved row of the return whose MID equals UPID into SRItemDetailsCart for the
	 * current party and company. Columns are read by position, so the SELECT list order must match
	 * the getters below. EFQty and FQty are always 0, missing unit columns fall back to Unit,
	 * missing conversion quantities to 0 and missing quantity strings to ''.
	 */
	private void setItemDetails() {
		Cursor cursor = db.rawQuery("SELECT ItemID,eneteredQty,enteredRate,Unit,Rate,Qty,ERPQty,RPQty,EDQty,DQty," +
				"EnteredDisc,disc,discval,total,0 as EFQty,0 as FQty,PriceList,RTDisc,RTDiscval,RTTotalAMT,DDisc," +
				"DDiscval,DTotalAMT,ifnull(IPLRate,0) IPLRate,ifnull(IPLUnit,Unit) IPLUnit,ifnull(ConvQty,0) ConvQty," +
				"ifnull(DConvQty,0) DConvQty,ifnull(RPConvQty,0) RPConvQty,ifnull(RDConvQty,0) RDConvQty," +
				"ifnull(QtyString,'') QtyString,ifnull(DQtyString,'') DQtyString,ifnull(RPQtyString,'') RPQtyString," +
				"ifnull(RDQtyString,'') RDQtyString,ifnull(DUnit,Unit) DUnit,ifnull(RPUnit,Unit) RPUnit,ifnull(RDUnit," +
				"Unit) RDUnit,ifnull(AConvQty,0) AConvQty,ifnull(ADConvQty,0) ADConvQty,ifnull(ARPConvQty,0) ARPConvQty," +
				"ifnull(ARDConvQty,0) ARDConvQty,ifnull(RateUnit,Unit) RateUnit,ifnull(SRTUnit,Unit) SRTUnit,ifnull" +
				"(SDUnit,Unit) as SDUnit,ifnull(SRPUnit,Unit) SRPUnit,ifnull(SRDUnit,Unit) as SRDUnit  FROM " +
				"SalesReturnDetails WHERE MID=?", new String[]{String.valueOf(UPID)});

		if (cursor != null) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				// One ContentValues is reused for every row; clearing it keeps keys from the
				// previous item out of this write.
				values.clear();

				values.put("CompanyId", MRApplication.dbUtils.T());
				values.put("PartyID", LID);
				values.put("ItemId", cursor.getInt(0));
				values.put("EQty", cursor.getDouble(1));
				values.put("ERate", cursor.getDouble(2));
				values.put("Unit", cursor.getString(3));
				values.put("Rate", cursor.getDouble(4));
				values.put("Qty", cursor.getDouble(5));
				values.put("ERPQty", cursor.getDouble(6));
				values.put("RPQty", cursor.getDouble(7));
				values.put("EDQty", cursor.getDouble(8));
				values.put("DQty", cursor.getDouble(9));
				values.put("DiscType", dbUtils.F0());
				values.put("EDisc", cursor.getDouble(10));
				values.put("Disc", cursor.getDouble(11));
				values.put("DiscAmt", cursor.getDouble(12));
				values.put("TotalAMT", cursor.getDouble(13));
				values.put("EFQty", cursor.getDouble(14));
				values.put("FQty", cursor.getDouble(15));
				values.put("PriceList", cursor.getString(16));
				values.put("RTDisc", cursor.getDouble(17));
				values.put("RTDiscval", cursor.getDouble(18));
				values.put("RTTotalAMT", cursor.getDouble(19));
				values.put("DDisc", cursor.getDouble(20));
				values.put("DDiscval", cursor.getDouble(21));
				values.put("DTotalAMT", cursor.getDouble(22));
				values.put("IPLRate", cursor.getDouble(23));
				values.put("IPLUnit", cursor.getString(24));
				values.put("ConvQty", cursor.getDouble(25));
				values.put("DConvQty", cursor.getDouble(26));
				values.put("RPConvQty", cursor.getDouble(27));
				values.put("RDConvQty", cursor.getDouble(28));
				values.put("QtyString", cursor.getString(29));
				values.put("DQtyString", cursor.getString(30));
				values.put("RPQtyString", cursor.getString(31));
				values.put("RDQtyString", cursor.getString(32));
				values.put("DUnit", cursor.getString(33));
				values.put("RPUnit", cursor.getString(34));
				values.put("RDUnit", cursor.getString(35));
				values.put("AConvQty", cursor.getDouble(36));
				values.put("ADConvQty", cursor.getDouble(37));
				values.put("ARPConvQty", cursor.getDouble(38));
				values.put("ARDConvQty", cursor.getDouble(39));
				values.put("RateUnit", cursor.getString(40));

				values.put("SRTUnit", cursor.getString(41));
				values.put("SDUnit", cursor.getString(42));
				values.put("SRPUnit", cursor.getString(43));
				values.put("SRDUnit", cursor.getString(44));

				// Update the cart row if this item is already there, otherwise add it
				Cursor cursor1 = MRApplication.db.rawQuery("SELECT ItemID From SRItemDetailsCart WHERE "
						+ "PartyID=? and ItemID=? and CompanyId=?", new String[]{
						String.valueOf(LID), String.valueOf(cursor.getInt(0)), dbUtils.T()});
				// A cart row is keyed by PartyID, ItemID and CompanyId. If the same item appears
				// twice in the saved return, the later row overwrites the earlier one instead of
				// adding a second line.
				if (cursor1 != null && cursor1.getCount() > 0) {
					db.update("SRItemDetailsCart", values, "PartyID=? and ItemID=? and CompanyId=?",
							new String[]{String.valueOf(LID), String.valueOf(cursor.getInt(0)), dbUtils.T()});
				} else {
					db.insert("SRItemDetailsCart", null, values);
				}
				// This cursor is opened once per item, so it is closed inside the loop.
				if (cursor1 != null) {
					cursor1.close();
				}
			}
			cursor.close();
		}
	}

	/**
	 * Prepares a new return for the party in LID and LName. Ledger heads are added to a
	 * LinkedHashMap, so the order of the puts below is the order the heads keep.
	 */
	private void setSalesReturnDetailsEntry() {
		clearItemCartDetails();

		tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		reqSVchDetail = "SALESRETURN";
		selectedVchType = "B2B";
		selectedAddDiscMode = "Amt";
		ReturnMode = dbUtils.m0();
		// A cash party (LID 0 named "Cash") is always a cash return, and is B2C when G() holds.
		if (LID == 0 && LName.equals("Cash")) {
			ReturnMode = "Yes";
			if (dbUtils.G())
				selectedVchType = "B2C";
		}
		ledgerIntraSate = dbUtils.o1(LID, LName, "");
		ledgerisRegular = dbUtils.p1(LID, LName);
		priceList = dbUtils.x1(LID, LName, Utils.getdefaultPrice());
		ledgerGSTN = dbUtils.k1(LID, LName);
		tvGSTIN.setText(ledgerGSTN);
		ledgerisTCSApplicable = dbUtils.q1(LID, LName);
		ledgerPAN = dbUtils.w1(LID, LName);

		taxType = "NA";
		taxType = Utils.gettaxType().trim();
		ledger = new LinkedHashMap<String, Double>();
		tvPriceList.setText(priceList);

		if (dbUtils.x2()) {
			adapterVchType = new ArrayAdapter<String>(SalesReturnActivity.this, 2131493175, vchType);
			spinnerVchType.setAdapter(adapterVchType);
			vchTypeView.setVisibility(View.VISIBLE);

			// For any other party, a GSTIN makes the voucher B2B and a blank one makes it B2C. For
			// the cash party, the spinner is locked and keeps the type set above.
			if (!(LID == 0 && !LName.isEmpty() && LName.equals("Cash"))) {
				selectedVchType = (!ledgerGSTN.trim().isEmpty() ? "B2B" : "B2C");
				spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
			} else {
				spinnerVchType.setEnabled(false);
			}
		} else {
			vchTypeView.setVisibility(View.GONE);
		}

		if (dbUtils.K2()) {

			adapterSMode = new ArrayAdapter<String>(SalesReturnActivity.this, 2131493175, cashSaleReturn);
			spinnerSRMode.setAdapter(adapterSMode);
			spinnerSRMode.setSelection(Utils.getPositionOfArrayString(cashSaleReturn, ReturnMode));

			voucherModeView.setVisibility(View.VISIBLE);
			customerView.setVisibility(View.VISIBLE);

			if (LID > 0) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSRMode.setEnabled(true);
			} else if (LID == 0 && !LName.isEmpty() && !LName.equals("Cash")) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSRMode.setEnabled(true);
			} else {
				// The customer is typed in here, so the return mode cannot be changed and the
				// sales reference fields are hidden.
				etCustomerName.setText("");
				etCustomerName.setEnabled(true);
				spinnerSRMode.setEnabled(false);
				if (dbUtils.G()) {
					selectedVchType = (!ledgerGSTN.trim().isEmpty() ? "B2B" : "B2C");
					spinnerVchType.setSelection(Utils.getPositionOfArrayString(vchType, selectedVchType));
					spinnerVchType.setEnabled(false);
				}

				swSalesReference.setVisibility(View.GONE);
				CRNoteAdvanceField.setVisibility(View.GONE);

			}

		} else {
			voucherModeView.setVisibility(View.GONE);
			customerView.setVisibility(View.GONE);
		}

		// This check and the one further down are exclusive, so Discount is added at most once.
		// y() decides whether it comes before the tax heads or after CESS. For example, an
		// intra-state GST ledger with y() false, TCS and round off gives SGST, CGST, CESS,
		// Discount, TCS, Round Off.
		if (dbUtils.w() && dbUtils.y()) {
			ledger.put("Discount", 0.0);
		}

		if (permissions.EXCS == 1) {
			ledger.put("EXCISE", 0.0);
		}

		if (taxType.equals("GST")) {
			if (ledgerIntraSate) {
				ledger.put("SGST", 0.0);
				ledger.put("CGST", 0.0);
				if (!ledgerisRegular && dbUtils.X0())
					ledger.put("KFCESS", 0.0);
			} else {
				ledger.put("IGST", 0.0);
			}
		} else if (taxType.equals("VAT")) {
			ledger.put("VAT", 0.0);
		}

		if (permissions.CESS == 1) {
			ledger.put("CESS", 0.0);
		}

		if (dbUtils.w() && !dbUtils.y()) {
			ledger.put("Discount", 0.0);
		}

		if (ledgerisTCSApplicable) {
			ledger.put("TCS", 0.0);
		}

		if (isRoundOff) {
			ledger.put("Round Off", 0.0);
		}

		setVoucherDetails();

		// The sign picks the label and colour, and the amount is always shown positive. For
		// example, -1250.5 with currencyNOD 2 shows "1250.50" after the first label.
		openingBalance = dbUtils.v1(LID, LName);
		if (openingBalance < 0) {
			tvOutStanding.setText(getResources().getString(2131886906) + " " +
					String.format("%." + currencyNOD + "f", openingBalance * -1));
			tvOutStanding.setTextColor(getResources().getColor(2131100485));
		} else if (openingBalance > 0) {
			tvOutStanding.setText(getResources().getString(2131886905) + " " +
					String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(2131099723));
		} else {
			tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));
			tvOutStanding.setTextColor(getResources().getColor(2131099723));
		}
		// The running totals start at zero for a fresh entry.
		closingSalesBalance = 0;
		closingBalance = 0;
		voucherTotalAmt = 0;
	}

	/**
	 * Sets up the screen, empties both carts, then loads either a new entry from the intent extras
	 * (UPDATESTATUS 0) or an existing one.
	 */
	private void setSalesReturnEntry() {

		if (dbUtils.o2()) {
			swSalesReference.setVisibility(View.VISIBLE);
			CRNoteAdvanceField.setVisibility(View.VISIBLE);
		} else {
			swSalesReference.setVisibility(View.GONE);
			CRNoteAdvanceField.setVisibility(View.GONE);
		}

		// The "a" pattern gives the AM/PM marker. It is upper-cased to match the "AM"/"PM" entries
		// the spinner is positioned against.
		selectedTimeStamp = new SimpleDateFormat("a").format(cal.getTime()).toUpperCase();
		if (dbUtils.h3() && dbUtils.B2() && userMenuSettings.TMS == 1) {
			TimestampView.setVisibility(View.VISIBLE);
			selectedTimeStamp = dbUtils.i1("SALESRETURN", selectedTimeStamp);
			adapterTimeStamp = new ArrayAdapter<String>(SalesReturnActivity.this, 2131493175, timeStamp);
			spinnerTimeStamp.setAdapter(adapterTimeStamp);
			spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(timeStamp, selectedTimeStamp));
		} else {
			TimestampView.setVisibility(View.GONE);
		}

		if (dbUtils.J1()) {
			NarrationView.setVisibility(View.VISIBLE);
			if (dbUtils.R0().equals("Yes")) {
				String defNarration = dbUtils.D2();
				// The two narrations are joined with a comma. For example, "Return" and " Damaged"
				// become "Return,Damaged". If the default is blank, the second text is used alone.
				if (dbUtils.F2().length() > 0) {
					if (defNarration.trim().length() > 0)
						defNarration = defNarration + "," + dbUtils.F2().trim();
					else
						defNarration = dbUtils.F2();
				}
				etNarration.setText(defNarration.trim());
			}
		} else
			NarrationView.setVisibility(View.GONE);

		// Both carts are emptied before either branch runs, so rows left from an earlier entry are
		// never carried into this one.
		db.delete("SRItemDetailsCart", null, null);
		db.delete("ReceiptBillCart", null, null);

		if (UPDATESTATUS == 0) {
			LID = getIntent().getIntExtra("LID", 0);
			LName = getIntent().getStringExtra("LNAME");

			getSupportActionBar().v(LName);
			setSalesReturnDetailsEntry();

		} else {
			setUpdateSalesReturnEntry();
		}

		// This runs after both branches, so the title shows whatever LName holds once the entry is
		// loaded.
		getSupportActionBar().v(LName);

	}

}
