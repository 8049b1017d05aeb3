/*
 * Lets the user enter a quantity for one stock-transfer item, passed in as a serialized holder,
 * convert it across the item's main, alternate and third units, and store it in the
 * STItemDetailsCart table. onCreate reads the holder and the request type, fills the screen, and
 * then attaches the listeners. Typing in the quantity field or changing the unit spinner runs
 * applyEnteredQty, which calls updateEQtyConversion and then checks stock. data and dataSr point
 * to the same object, so any change made through data is also seen through dataSr. Save writes the
 * converted values and replaces any cart row the item already has.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class UpdateSTItemDialogEntryActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private View						btnSave, btnCancel;
	private ApplicationPermissions permissions;
	private UserMenuSettings		userPermissions;
	private EditText				etQty;
	private Spinner				spUnit;
	private TextView				tvDisplayName, tvUnit, tvQtyString;
	/**
	 * Stays true until the first onItemSelected call, which only recalculates conversions and
	 * skips the stock check and the Qty update.
	 */
	private boolean				initFlag;
	private int						LID;
	private STItemListDataHolder data, dataSr;
	/**
	 * Unit name last chosen in the spinner; applyEnteredQty matches it against FirstUnit,
	 * SecondUnit and ThirdUnit to decide which converted quantity becomes Qty.
	 */
	private String					SelectedUnit	= "";
	private int						currencyNOD;
	public boolean					isNegStockAllowed;
	/**
	 * Replaced in onCreate by the REQUEST extra; STOCKREQUEST and PHYSICALSTOCK skip the
	 * closing-stock check.
	 */
	public String					Request			= "STOCKTRANSFER";

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		} else if (v == btnSave) {
			// EQty is 0 after the field is cleared, after "." or "0" is entered, and after an
			// insufficient-stock rejection, so Save is refused in each of those cases.
			if (data.EQty <= 0) {
				Utils.showToast("Enter Quantity", 1);
				return;
			}
			saveQty();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_entry);
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		permissions = Utils.getApplicationFeatures();
		userPermissions = Utils.getUserSettings();
		currencyNOD = dbUtils.getCurrencyDecimals();
		initFlag = true;
		// When true, applyEnteredQty accepts quantities above closing stock.
		isNegStockAllowed = MRApplication.dbUtils.isTransferNegStk();
		Request = getIntent().getStringExtra("REQUEST");
		dataSr = data = (STItemListDataHolder) getIntent()
				.getSerializableExtra("DATA");
		tvDisplayName = (TextView) findViewById(R.id.tvDName);
		etQty = (EditText) findViewById(R.id.etQty);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		btnCancel = findViewById(R.id.btnCancel);
		btnSave = findViewById(R.id.btnSave);
		spUnit = (Spinner) findViewById(R.id.spUnit);
		tvQtyString = (TextView) findViewById(R.id.tvQtyString);
		setEntryScreenDetails();
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The watcher is attached after setEntryScreenDetails, so the text that method sets does
		// not pass through afterTextChanged.
		etQty.addTextChangedListener(mTextWatcher);
		spUnit.setOnItemSelectedListener(this);
	}

	private void saveQty() {
		// Deleting before inserting keeps one cart row per ItemId and company, so saving the item
		// again replaces the earlier entry.
		MRApplication.db.delete("STItemDetailsCart",
				"ItemID=? and CompanyId=?", new String[] {
						String.valueOf(data.ItemId), dbUtils.getCompanyId() });
		ContentValues cv = new ContentValues();
		cv.put("CompanyId", MRApplication.dbUtils.getCompanyId());
		cv.put("ItemId", data.ItemId);
		cv.put("EQty", data.EQty);
		cv.put("Unit", data.selectedUnit);
		cv.put("Qty", data.Qty);
		// PrimQty gets the same value as Qty.
		cv.put("PrimQty", data.Qty);
		cv.put("DUnit", data.DUnit);
		cv.put("ConvQty", data.ConvQty);
		cv.put("DConvQty", data.DConvQty);
		cv.put("QtyString", data.QtyString);
		cv.put("DQtyString", data.DQtyString);
		cv.put("AConvQty", data.AConvQty);
		cv.put("ADConvQty", data.ADConvQty);
		MRApplication.db.insert("STItemDetailsCart", null, cv);
		finish();
	}

	private void setEntryScreenDetails() {
		// The unit can only be changed when permissions.AUT is 1.
		spUnit.setEnabled(permissions.AUT == 1);
		tvDisplayName.setText(dataSr.ItemName);
		tvUnit.setText(dataSr.selectedUnit);
		SelectedUnit = dataSr.selectedUnit;
		spUnit.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, dataSr.ArrayOfUnits));
		spUnit.setSelection(dataSr.ArrayOfUnits.indexOf(SelectedUnit));
		// A passed-in quantity above zero is shown formatted; zero leaves the field empty.
		etQty.setText(dataSr.EQty > 0 ? MRApplication.decimal.format(dataSr.EQty)
				: "");
		// When dbUtils.isAutInTransfer() is true and no quantity was passed in, the quantity defaults to 1 and
		// is converted at once, so Save works without typing.
		if (dbUtils.isAutInTransfer() && data.EQty == 0) {
			etQty.setText("1");
			data.EQty = 1;
			applyEnteredQty();
		}
	}

	private TextWatcher	mTextWatcher	= new TextWatcher() {

												public void afterTextChanged(
														Editable s) {

													// Edits made while the field lacks focus, such as
													// text set from code, are not parsed.
													if (!etQty.hasFocus())
														return;
													String s1 = s.toString()
															.trim();
													// These inputs zero the quantities instead of being
													// parsed; "." on its own would make
													// Double.parseDouble throw.
													if (s1.length() <= 0 || s1
															.equals(".") || s1
															.equals("0")) {

														data.EQty = 0;
														data.Qty = 0;
														data.ConvQty = 0;
														data.AConvQty = 0;
														data.TConvQty = 0;
														data.QtyString = "";
														tvQtyString.setText("");
														return;
													}
													data.EQty = Double.parseDouble(s1);

													applyEnteredQty();
												}

												public void beforeTextChanged(
														CharSequence s,
														int start, int count,
														int after) {
												}

												public void onTextChanged(
														CharSequence s,
														int start, int before,
														int count) {

												}
											};

	/**
	 * Only runs for the "Simple" unit type. It converts EQty from the selected unit into the main
	 * (ConvQty), alternate (AConvQty) and third (TConvQty) quantities, rounding to MUNOD, ALTUNOD
	 * and TUNOD decimals. It then does the same for EDQty in DUnit and builds the two quantity
	 * strings.
	 */
	private void updateEQtyConversion() {
		
		if (data.UnitType.trim().equals("Simple")) {
			if (data.selectedUnit.equals(data.Unit)) {
				data.ConvQty = dbUtils.roundValue(data.EQty, data.MUNOD);
				// Example: 2 main units with Conversion 12 and Denom 1 give 2 * 12 / 1 = 24 before
				// roundValue.
				data.AConvQty = dbUtils.roundValue(
						data.EQty * data.Conversion / data.Denom, data.ALTUNOD);
				tvQtyString
						.setText(data.AConvQty > 0 ? MRApplication.decimal.format(data.AConvQty)
								+ data.SecondUnit
								: "");
				updateTQty_wr_MainUnit_AltUnit();
			} else if (data.selectedUnit.equals(data.SecondUnit)) {
				// Example: 24 alternate units with Conversion 12 and Denom 1 give 24 * 1 / 12 = 2
				// main units. A Conversion of 0 yields 0 so there is no division by zero.
				data.ConvQty = 0;
				data.ConvQty = data.Conversion > 0
						? dbUtils.roundValue(data.EQty * data.Denom / data.Conversion,
								data.MUNOD)
						: 0;
				data.AConvQty = dbUtils.roundValue(data.EQty, data.ALTUNOD);
				tvQtyString
						.setText(data.ConvQty > 0 ? MRApplication.decimal.format(data.ConvQty)
								+ data.FirstUnit
								: "");
				updateTQty_wr_MainUnit_AltUnit();
			} else if (data.selectedUnit.equals(data.ThirdUnit)) {
				data.ConvQty = 0;
				data.AConvQty = 0;
				data.TConvQty = dbUtils.roundValue(data.EQty, data.TUNOD);

				// Example: 6 third units with TConversion 3 and TDenom 1 give 2 main units, which
				// then convert to alternate units through Conversion/Denom. Otherwise the third
				// unit converts to alternate units first and then to main units.
				if (data.TURelatedto.equals(data.FirstUnit)) {
					data.ConvQty = data.TConversion > 0
							? dbUtils.roundValue(
									data.TConvQty * data.TDenom
											/ data.TConversion,
									data.MUNOD)
							: 0;
					data.AConvQty = dbUtils
							.roundValue(data.ConvQty * data.Conversion / data.Denom,
									data.ALTUNOD);
				} else {
					data.AConvQty = data.TConversion > 0 ? dbUtils.roundValue(
							data.TConvQty * data.TDenom / data.TConversion,
							data.ALTUNOD) : 0;
					data.ConvQty = data.Conversion > 0 ? dbUtils.roundValue(
							data.AConvQty * data.Denom / data.Conversion,
							data.MUNOD) : 0;
				}

				tvQtyString.setText(data.ConvQty + data.FirstUnit
						+ (data.AConvQty > 0 ? "=" + data.AConvQty
								+ data.SecondUnit : ""));

			}
			// Example: ConvQty 2.0, FirstUnit "BOX", AConvQty 24.0 and SecondUnit "PCS" give
			// "2.0BOX=24.0PCS"; the "=" part is left out when AConvQty is not positive.
			data.QtyString = data.ConvQty
					+ data.FirstUnit
					+ (data.AConvQty > 0 ? "=" + data.AConvQty + data.SecondUnit
							: "");
		}

		if (data.UnitType.trim().equals("Simple")) {
			// EDQty is converted in the same way, but any DUnit other than the main unit is
			// treated as the alternate unit.
			if (data.DUnit.equals(data.Unit)) {
				data.DConvQty = dbUtils.roundValue(data.EDQty, data.MUNOD);
				data.ADConvQty = dbUtils.roundValue(
						data.EDQty * data.Conversion / data.Denom, data.ALTUNOD);
			} else {
				data.DConvQty = 0;
				data.DConvQty = data.Conversion > 0
						? dbUtils.roundValue(data.EDQty * data.Denom / data.Conversion,
								data.MUNOD)
						: 0;
				data.ADConvQty = dbUtils.roundValue(data.EDQty, data.ALTUNOD);
			}
			data.DQtyString = data.DConvQty + data.FirstUnit
					+ (data.ADConvQty > 0 ? "=" + data.ADConvQty + data.SecondUnit
							: "");
		}
	}

	/**
	 * Derives the third-unit quantity from the main quantity when TURelatedto equals Unit, and
	 * from the alternate quantity otherwise. Example: ConvQty 2, TConversion 3 and TDenom 1 give
	 * 6.
	 */
	private void updateTQty_wr_MainUnit_AltUnit() {

		if (data.ThirdUnit.trim().length() >= 0) {
			if (data.TURelatedto.equals(data.Unit)) {
				data.TConvQty = dbUtils
						.roundValue(data.ConvQty * data.TConversion / data.TDenom,
								data.TUNOD);
			} else {
				data.TConvQty = dbUtils
						.roundValue(data.AConvQty * data.TConversion / data.TDenom,
								data.TUNOD);
			}
		}
	}

	/**
	 * Converts the entered quantity. Quantities above the closing stock are rejected unless
	 * negative stock is allowed: with more than one unit, the main-unit or alternate-unit
	 * quantity is compared with the matching closing stock, depending on whether Denom exceeds
	 * Conversion; with one unit, EQty is compared with ClosingStock. Qty then takes the
	 * converted quantity for the selected unit; if no unit name matches, it keeps its value.
	 */
	private void applyEnteredQty() {
		updateEQtyConversion();
		// Example: with two units, Denom 1 and Conversion 12, Denom does not exceed Conversion, so
		// AConvQty is compared with AClosingStock.
		if (!Request.equals("STOCKREQUEST") && !Request.equals("PHYSICALSTOCK") && !isNegStockAllowed
				&& ((data.ArrayOfUnits.size() > 1 ? ((data.Denom > data.Conversion) ? data.ConvQty : data.AConvQty) : data.EQty)
				> (data.ArrayOfUnits.size() > 1 ? ((data.Denom > data.Conversion) ? data.ClosingStock : data.AClosingStock) : data.ClosingStock))) {
			// While typing, clearing the field re-enters the watcher on the empty-text path,
			// which only repeats the zeroing below.
			etQty.setText("");
			Utils.showToast("Insufficient Stock", 1);
			data.EQty = 0;
			data.Qty = 0;
			data.ConvQty = 0;
			data.AConvQty = 0;
			data.TConvQty = 0;
			data.QtyString = "";
			tvQtyString.setText("");
			return;
		}
		if (SelectedUnit.equals(data.FirstUnit)) {
			data.Qty = data.ConvQty;
		} else if (SelectedUnit.equals(data.SecondUnit)) {
			data.Qty = data.AConvQty;
		} else if (SelectedUnit.equals(data.ThirdUnit)) {
			data.Qty = data.TConvQty;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.spUnit) {
			// The unit name is taken from the selected row's label text, trimmed.
			SelectedUnit = ((TextView) view).getText().toString().trim();
			data.selectedUnit = SelectedUnit;
			// The first selection event, or any selection while EQty is 0, only recalculates
			// conversions.
			if (!initFlag && data.EQty > 0) {
				applyEnteredQty();
			} else {
				updateEQtyConversion();
			}
			if (initFlag) {
				initFlag = false;
			} else {
				initFlag = false;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (parent.getId() == R.id.spUnit) {
			// Restores the spinner to the last chosen unit.
			spUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit));
		}
	}

}
