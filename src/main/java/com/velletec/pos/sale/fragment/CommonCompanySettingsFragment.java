/*
 * An Android screen that loads one company's common POS settings from the server into SQLite,
 * shows a few of them as switches and radio buttons, and posts the full settings row back. Tapping
 * the company field asks the host activity to pick a company, which must implement
 * OnSearchCompanySettings. The search button runs getCompanyMaster, which replaces the local
 * CommonSettings and RegularPrintFormatMaster rows and then calls setSettingsView to fill the
 * controls. Save reads the CommonSettingsTemp row prepared by copySettingsTemp, overrides the
 * fields that the switches control, and sends it. The settings panel and save button stay hidden
 * until a search has found a row, so a save always follows a successful load.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.AdditionalSettingsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment hosting the settings form; it listens to its own clicks and switch changes, and all of
 * them route through onClick and onCheckedChanged.
 */
public class CommonCompanySettingsFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private SQLiteDatabase db;
	private AppDataStore dbUtils;

	/**
	 * Zero means no company is chosen; search and save both refuse to run while it is zero.
	 */
	private int SelectedCompanyId=0;
	private String SelectedCompany="";
	private String AppURL = "";

	/**
	 * Holds "Yes" or "No" for whether a cash sale is the default, taken from the cash radio button
	 * or from the stored row.
	 */
	private String SelectDefaultCashSale="";
	private String SelectDefaultCashSaleReturn="";

	/**
	 * Feature flags read in onCreateView; setSettingsView uses them to hide the voucher-type and
	 * sales-mode switches.
	 */
	private ApplicationPermissions permissions;

	// Views & Objects
	private EditText etCompany;
	private TextView btnSearch;
	private View ViewSettings;
	/**
	 * Container for the cash and credit radio buttons; it is shown only while the cash-sale switch
	 * is on.
	 */
	private View CashCreditSelectionField;
	private View SRCashCreditSelectionField;
	private Switch swSalesMode,swB2BB2C,swIWDiscInPer,swIWDiscPerQty,swIncRate,swViewSettings,swSalesReturnMode;
	private RadioButton rbCash,rbCredit,rbSRCash,rbSRCredit;
	private View btnAdditionSettings,btnSave;


	/**
	 * Callback the host activity must implement so that a tap on the company field can open its
	 * company picker.
	 */
	public interface OnSearchCompanySettings {
		void OnCompanySearchAction();
	}

	private OnSearchCompanySettings mListner;


	public CommonCompanySettingsFragment() {
	}

	/**
	 * Builds the fragment with no company chosen, using id 0 and an empty name, so the company
	 * field starts blank and search and save show a prompt.
	 */
	public static CommonCompanySettingsFragment newInstance() {
		CommonCompanySettingsFragment f = new CommonCompanySettingsFragment();
		Bundle data = new Bundle();
		data.putInt("CompanyId",0);
		data.putString("CompanyName", "");
		f.setArguments(data);
		return f;
	}
	/**
	 * Builds the fragment for a company that is already chosen; the id and name go into the
	 * arguments bundle that onCreate reads.
	 */
	public static CommonCompanySettingsFragment newInstance(int SelectedCompanyId,String SelectedCompany) {
		CommonCompanySettingsFragment f = new CommonCompanySettingsFragment();
		Bundle data = new Bundle();
		data.putInt("CompanyId",SelectedCompanyId);
		data.putString("CompanyName", SelectedCompany);
		f.setArguments(data);
		return f;
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement the callback; attaching to any other context throws at once
		// instead of failing later on the first tap.
		if (activity instanceof OnSearchCompanySettings) {
			mListner = (OnSearchCompanySettings) activity;
		} else {
			throw new RuntimeException(activity + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			SelectedCompanyId = getArguments().getInt("CompanyId");
			// The name is trimmed, so surrounding spaces never reach the company field or the
			// extras sent to the additional-settings screen.
			SelectedCompany = getArguments().getString("CompanyName").trim();
		}
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		// Shared database handles come from the application object, so this fragment uses the same
		// connection as the rest of the app.
		AppURL = dbUtils.getAppUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflates the form, binds each control, hides the settings panel and save button until a
		// search succeeds, and wires the listeners.
		View view = inflater.inflate(R.layout.frag_sales_settings_view,
				container, false);
		permissions = Utils.getApplicationFeatures();

		etCompany = (EditText)view.findViewById(R.id.FSV_etCompany);
		btnSearch = (TextView)view.findViewById(R.id.FSV_btnSearch);

		ViewSettings = view.findViewById(R.id.FSVSettings);
		swIncRate = (Switch) view.findViewById(R.id.FSVSwInclusiveRate);
		swIWDiscInPer = (Switch) view.findViewById(R.id.FSVSwItemWiseDiscount);
		btnSave = view.findViewById(R.id.btnSaveSettings);
		swB2BB2C = (Switch) view.findViewById(R.id.FSVSwVchType);
		swSalesMode = (Switch) view.findViewById(R.id.FSVSwCashSale);
		swViewSettings = (Switch) view.findViewById(R.id.FSVSwDisplayMode);
		rbCash = (RadioButton) view.findViewById(R.id.FSVrbCash);
		rbCredit = (RadioButton) view.findViewById(R.id.FSVrbCredit);
		CashCreditSelectionField = view.findViewById(R.id.FSVCashCreditSelection);
		btnAdditionSettings = view.findViewById(R.id.btnMoreSettings);
		swIWDiscPerQty = (Switch)view.findViewById(R.id.FSVSwItemWiseDiscountperQty);
		swSalesReturnMode = (Switch) view.findViewById(R.id.FSVSwCashSaleReturn);
		SRCashCreditSelectionField = view.findViewById(R.id.FSVSRCashCreditSelection);
		rbSRCash = (RadioButton) view.findViewById(R.id.FSVrbSRCash);
		rbSRCredit = (RadioButton) view.findViewById(R.id.FSVrbSRCredit);

		// Hidden at the start; setSettingsView shows them only when a CommonSettings row exists
		// for the chosen company.
		ViewSettings.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);

		if (SelectedCompanyId==0){
			etCompany.setText("");
		}
		else{
			etCompany.setText(SelectedCompany);
		}

		// Click and checked-change listeners
		etCompany.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		// The per-quantity discount switch gets no listener, so its changes are read only when
		// saving.
		swIncRate.setOnCheckedChangeListener(this);
		swIWDiscInPer.setOnCheckedChangeListener(this);
		swSalesMode.setOnCheckedChangeListener(this);
		swSalesReturnMode.setOnCheckedChangeListener(this);
		swB2BB2C.setOnCheckedChangeListener(this);
		swViewSettings.setOnCheckedChangeListener(this);
		btnSave.setOnClickListener(this);
		btnAdditionSettings.setOnClickListener(this);
		return view;
	}

	/**
	 * Shows the progress dialog and starts the fetch; every path of the fetch callback hides the
	 * dialog again.
	 */
	private void refreshCompanyView()
	{
		if (Utils.isNetworkAvailable()) {
			showProgressDialog();
			getCompanyMaster();
		} else {
			hideProgressDialog();
			Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener stops later company-field taps from reaching a host that has gone.
		mListner = null;
		hideProgressDialog();
	}
	/**
	 * Keeps dependent controls consistent when a switch flips. Programmatic setChecked calls in
	 * setSettingsView also land here, but only when the state really changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
			// Percentage and per-quantity item discounts exclude each other. Turning percentage on
			// hides the per-quantity switch and unchecks it; turning it off shows the switch and
			// checks it.
			case R.id.FSVSwItemWiseDiscount:
				if(isChecked){
					swIWDiscPerQty.setChecked(false);
					swIWDiscPerQty.setVisibility(View.GONE);
				}
				else{
					swIWDiscPerQty.setChecked(true);
					swIWDiscPerQty.setVisibility(View.VISIBLE);
				}
				break;
			// With cash sale off, the cash/credit choice is hidden and forced to credit, so a save
			// then sends DefaultCashSale "No".
			case R.id.FSVSwCashSale:
				if (isChecked) {
					CashCreditSelectionField.setVisibility(View.VISIBLE);
				}
				else{
					CashCreditSelectionField.setVisibility(View.GONE);
					rbCredit.setChecked(true);
				}
				break;
			// Sales-return counterpart of the cash-sale case: turning it off hides the return
			// choice and forces return credit.
			case R.id.FSVSwCashSaleReturn:
				if (isChecked) {
					SRCashCreditSelectionField.setVisibility(View.VISIBLE);
				}
				else{
					SRCashCreditSelectionField.setVisibility(View.GONE);
					rbSRCredit.setChecked(true);
				}
				break;
		}

	}

	@Override
	public void onClick(View v) {

		// A tap on the company field does not edit text here; it hands control to the host's
		// company search.
		if(v == etCompany)
		{
			if (mListner != null)
				mListner.OnCompanySearchAction();
		}
		else if (v == btnSearch)
		{
			//check validation
			if(SelectedCompanyId==0){
				Utils.showToast("Please Select Company", Toast.LENGTH_LONG);
			}
			else {
				//check Internet connection
				if (Utils.isNetworkAvailable())
					refreshCompanyView();
				else
					Utils.showNoNetworkToast();
			}
		}

		else if(v == btnSave)
		{
			//check validation
			if(SelectedCompanyId==0){
				Utils.showToast("Please Select Company", Toast.LENGTH_LONG);
			}
			else {
				// A hidden panel means no settings row has been loaded, so there would be no temp
				// row to save from.
				if(ViewSettings.getVisibility()==View.GONE || ViewSettings.getVisibility()==View.INVISIBLE){
					Utils.showToast("Please Search Company Settings", Toast.LENGTH_LONG);
				}
				else {
					// Snapshot of the radio choices. Only the sales-return value is read from
					// these fields by the request; the cash-sale default is read straight from
					// rbCash.
					SelectDefaultCashSale = rbCash.isChecked() ? "Yes":"No";
					SelectDefaultCashSaleReturn = rbSRCash.isChecked() ? "Yes":"No";

					if (Utils.isNetworkAvailable()) {
						showProgressDialog();
						sendSettingsChangeRequest();
					} else
						Utils.showNoNetworkToast();
				}
			}
		}
		else if(v == btnAdditionSettings)
		{
			Intent intent = new Intent(getActivity(), AdditionalSettingsActivity.class);
			intent.putExtra("SELECTEDCOMPANYID",SelectedCompanyId);
			intent.putExtra("SELECTEDCOMPANY",SelectedCompany);
			startActivity(intent);
		}
	}

	/**
	 * Builds the save request from the first CommonSettingsTemp row of the chosen company. Fields
	 * that this screen controls come from the switches, and every other field is copied from the
	 * row unchanged. If the cursor is null or empty, the request is sent with none of these
	 * fields.
	 */
	private void sendSettingsChangeRequest()
	{
		APIRequest apiRequest = new APIRequest("");
		Cursor c;
		// SELECT * with the positional reads below depends on the table's column order: index 6
		// must be OrderVchType, 15 the default cash sale, and so on. Adding or reordering columns
		// shifts them.
		c = db.rawQuery("SELECT * FROM CommonSettingsTemp WHERE CompanyID=?", new String[]{String.valueOf(SelectedCompanyId)});
		cSettings = c;
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToPosition(0);
				apiRequest.put("type","Android_MPOS_Create_CompanyCommonSettingsNew4");
				apiRequest.put("customerId",dbUtils.getCustomerId());
				apiRequest.put("companyId",String.valueOf(SelectedCompanyId));
				apiRequest.put("DisplayMode",(swViewSettings.isChecked() ? "DashBoard":"Classic"));
				apiRequest.put("InclusiveRate",(swIncRate.isChecked() ? "Yes":"No"));
				apiRequest.put("ItemWiseDiscount",(swIWDiscInPer.isChecked() ? "Perc":"Amt"));
				apiRequest.put("CashSale",(swSalesMode.isChecked() ? "Yes":"No"));
				apiRequest.put("SalesVchType",(swB2BB2C.isChecked() ? "Yes":"No"));
				// Columns 6 to 20 are read by position, except 15, whose value is replaced by the
				// cash radio button.
				apiRequest.put("OrderVchType",c.getString(6));
				apiRequest.put("AdditionalDisc",c.getString(7));
				apiRequest.put("AddDiscItemWise",c.getString(8));
				apiRequest.put("PartyItemLastDis",c.getString(9));
				apiRequest.put("NegativeStock",c.getString(10));
				apiRequest.put("SRQtySettings",c.getString(11));
				apiRequest.put("RTQty",c.getString(12));
				apiRequest.put("RPQty",c.getString(13));
				apiRequest.put("DQty",c.getString(14));
				apiRequest.put("DefaultCashSale",(rbCash.isChecked() ? "Yes":"No"));
				apiRequest.put("SyncAlert",c.getString(16));
				apiRequest.put("Narration",c.getString(17));
				apiRequest.put("OutstandingInPrint",c.getString(18));
				apiRequest.put("RPLInPrint",c.getString(19));
				apiRequest.put("ARAdvanceAmt",c.getString(20));
				apiRequest.put("IWDiscoundPerQty",(swIWDiscPerQty.isChecked() ? "Yes":"No"));
				// From here on, columns are looked up by name, so a missing column throws
				// IllegalArgumentException instead of silently reading the wrong field.
				apiRequest.put("NarrationInPrint",c.getString(c.getColumnIndexOrThrow("NarrationInPrint")));
				apiRequest.put("SOVchNoUserwise",c.getString(c.getColumnIndexOrThrow("SOVchNoUserwise")));
				apiRequest.put("IncRateInPrint",c.getString(c.getColumnIndexOrThrow("IncRateInPrint")));
				apiRequest.put("ExpenseToTally",c.getString(c.getColumnIndexOrThrow("ExpenseToTally")));
				apiRequest.put("OrderDeliveryDate",c.getString(c.getColumnIndexOrThrow("OrderDeliveryDate")));
				apiRequest.put("ChangeVchDate",c.getString(c.getColumnIndexOrThrow("ChangeVchDate")));
				apiRequest.put("TransferNegSTK", c.getString(c.getColumnIndexOrThrow("TransferNegSTK")));
				apiRequest.put("A4Format", c.getString(c.getColumnIndexOrThrow("A4Format")));
				apiRequest.put("AddDiscInReceipt", c.getString(c.getColumnIndexOrThrow("AddDiscInReceipt")));
				apiRequest.put("PrintODetailsOnly", c.getString(c.getColumnIndexOrThrow("PrintODetailsOnly")));
				apiRequest.put("TaxSummaryInPrint", c.getString(c.getColumnIndexOrThrow("TaxSummaryInPrint")));
				apiRequest.put("MobileOrderToSale", c.getString(c.getColumnIndexOrThrow("MobileOrderToSale")));
				apiRequest.put("DialogItemEntry", c.getString(c.getColumnIndexOrThrow("DialogItemEntry")));
				apiRequest.put("RoundOff", c.getString(c.getColumnIndexOrThrow("RoundOff")));
				// Later values are trimmed before sending; a null column value here would throw
				// instead of being sent.
				apiRequest.put("RoundOffValue", c.getString(c.getColumnIndexOrThrow("RoundOffValue")).trim());
				apiRequest.put("EstHideKeyWord", c.getString(c.getColumnIndexOrThrow("EstHideKeyWord")));
				apiRequest.put("EstKeyWord", c.getString(c.getColumnIndexOrThrow("EstKeyWord")).trim());
				apiRequest.put("FastPOS", c.getString(c.getColumnIndexOrThrow("FastPOS")).trim());
				apiRequest.put("SkipQtyEntry", c.getString(c.getColumnIndexOrThrow("SkipQtyEntry")).trim());
				apiRequest.put("SkipRateEntry", c.getString(c.getColumnIndexOrThrow("SkipRateEntry")).trim());
				apiRequest.put("A4ShorPrOutstanding", c.getString(c.getColumnIndexOrThrow("A4ShorPrOutstanding")).trim());
				apiRequest.put("LocNameInBTPrint", c.getString(c.getColumnIndexOrThrow("LocNameInBTPrint")).trim());
				apiRequest.put("SalesLblPrint", c.getString(c.getColumnIndexOrThrow("SalesLblPrint")).trim());
				apiRequest.put("SalesmanNamePrint", c.getString(c.getColumnIndexOrThrow("SalesmanNamePrint")).trim());
				apiRequest.put("AMTInWordsPrint", c.getString(c.getColumnIndexOrThrow("AMTInWordsPrint")).trim());
				apiRequest.put("RefInRecPrint", c.getString(c.getColumnIndexOrThrow("RefInRecPrint")).trim());
				apiRequest.put("LimitPrintCount", c.getString(c.getColumnIndexOrThrow("LimitPrintCount")).trim());
				apiRequest.put("PrintCount", c.getString(c.getColumnIndexOrThrow("PrintCount")).trim());
				apiRequest.put("SwitchPrinter", c.getString(c.getColumnIndexOrThrow("SwitchPrinter")).trim());
				apiRequest.put("EstBillDate", c.getString(c.getColumnIndexOrThrow("EstBillDate")).trim());
				apiRequest.put("EstBillNo", c.getString(c.getColumnIndexOrThrow("EstBillNo")).trim());
				apiRequest.put("MultMainLoc", c.getString(c.getColumnIndexOrThrow("MultMainLoc")).trim());
				apiRequest.put("UAEBTPrintFormat", c.getString(c.getColumnIndexOrThrow("UAEBTPrintFormat")).trim());
				apiRequest.put("CancelVoucher", c.getString(c.getColumnIndexOrThrow("CancelVoucher")).trim());
				apiRequest.put("NewSaleInReference", c.getString(c.getColumnIndexOrThrow("NewSaleInReference")).trim());
				apiRequest.put("LogoInPrint", c.getString(c.getColumnIndexOrThrow("LogoInPrint")).trim());
				apiRequest.put("CrDrRefInReceipt", c.getString(c.getColumnIndexOrThrow("CrDrRefInReceipt")).trim());
				apiRequest.put("ReferenceInCNote", c.getString(c.getColumnIndexOrThrow("ReferenceInCNote")).trim());
				apiRequest.put("FreeItemScheme", c.getString(c.getColumnIndexOrThrow("FreeItemScheme")).trim());
				apiRequest.put("ItemStockWithValue", c.getString(c.getColumnIndexOrThrow("ItemStockWithValue")).trim());
				apiRequest.put("SyncTimeControl", c.getString(c.getColumnIndexOrThrow("SyncTimeControl")).trim());
				apiRequest.put("SyncTime", c.getString(c.getColumnIndexOrThrow("SyncTime")).trim());
				apiRequest.put("BillBlocking", c.getString(c.getColumnIndexOrThrow("BillBlocking")).trim());
				apiRequest.put("OverDueDays", c.getString(c.getColumnIndexOrThrow("OverDueDays")).trim());
				apiRequest.put("BarcodeSettings", c.getString(c.getColumnIndexOrThrow("BarcodeSettings")).trim());
				apiRequest.put("ItemBarLength", c.getString(c.getColumnIndexOrThrow("ItemBarLength")).trim());
				apiRequest.put("BarStartNo", c.getString(c.getColumnIndexOrThrow("BarStartNo")).trim());
				apiRequest.put("BarQtyLength", c.getString(c.getColumnIndexOrThrow("BarQtyLength")).trim());
				apiRequest.put("ItemBarStart", c.getString(c.getColumnIndexOrThrow("ItemBarStart")).trim());
				apiRequest.put("ItemBarEnd", c.getString(c.getColumnIndexOrThrow("ItemBarEnd")).trim());
				apiRequest.put("BarQtyStart", c.getString(c.getColumnIndexOrThrow("BarQtyStart")).trim());
				apiRequest.put("BarQtyEnd", c.getString(c.getColumnIndexOrThrow("BarQtyEnd")).trim());
				apiRequest.put("UPriceStart", c.getString(c.getColumnIndexOrThrow("UPriceStart")).trim());
				apiRequest.put("UPriceEnd", c.getString(c.getColumnIndexOrThrow("UPriceEnd")).trim());
				apiRequest.put("hasQty", c.getString(c.getColumnIndexOrThrow("hasQty")).trim());
				apiRequest.put("hasUnitPrice", c.getString(c.getColumnIndexOrThrow("hasUnitPrice")).trim());
				apiRequest.put("BarcodeLength", c.getString(c.getColumnIndexOrThrow("BarcodeLength")).trim());
				apiRequest.put("OverDueInfo", c.getString(c.getColumnIndexOrThrow("OverDueInfo")).trim());
				apiRequest.put("OverDueInfoDays", c.getString(c.getColumnIndexOrThrow("OverDueInfoDays")).trim());
				apiRequest.put("ClosingRate", c.getString(c.getColumnIndexOrThrow("ClosingRate")).trim());
				apiRequest.put("SalesRate", c.getString(c.getColumnIndexOrThrow("SalesRate")).trim());
				apiRequest.put("ItemMRP", c.getString(c.getColumnIndexOrThrow("ItemMRP")).trim());
				apiRequest.put("XQtyEntry", c.getString(c.getColumnIndexOrThrow("XQtyEntry")).trim());
				apiRequest.put("XFieldUnit", c.getString(c.getColumnIndexOrThrow("XFieldUnit")).trim());
				apiRequest.put("LPONO", c.getString(c.getColumnIndexOrThrow("LPONO")).trim());
				apiRequest.put("GSTDisplay", c.getString(c.getColumnIndexOrThrow("GSTDisplay")).trim());
				apiRequest.put("MultipleBarcode", c.getString(c.getColumnIndexOrThrow("MultipleBarcode")).trim());
				apiRequest.put("POSCollection", c.getString(c.getColumnIndexOrThrow("POSCollection")).trim());
				apiRequest.put("OrderApproval", c.getString(c.getColumnIndexOrThrow("OrderApproval")).trim());
				apiRequest.put("SealInPrint", c.getString(c.getColumnIndexOrThrow("SealInPrint")).trim());
				apiRequest.put("UPIQRInPrint", c.getString(c.getColumnIndexOrThrow("UPIQRInPrint")).trim());
				apiRequest.put("SOSPartialConversion", c.getString(c.getColumnIndexOrThrow("SOSPartialConversion")).trim());
				apiRequest.put("SODVPartialConversion", c.getString(c.getColumnIndexOrThrow("SODVPartialConversion")).trim());
				apiRequest.put("MRPInPrint", c.getString(c.getColumnIndexOrThrow("MRPInPrint")).trim());
				apiRequest.put("LPODetailsInPrint", c.getString(c.getColumnIndexOrThrow("LPODetailsInPrint")).trim());
				apiRequest.put("XFSingleEntryView", c.getString(c.getColumnIndexOrThrow("XFSingleEntryView")).trim());
				apiRequest.put("OrderNegSTK", c.getString(c.getColumnIndexOrThrow("OrderNegSTK")).trim());
				apiRequest.put("OverDueDaysBlocking", c.getString(c.getColumnIndexOrThrow("OverDueDaysBlocking")).trim());
				apiRequest.put("CreditLimitBlocking", c.getString(c.getColumnIndexOrThrow("CreditLimitBlocking")).trim());
				apiRequest.put("OverDueNoOfBillsBlocking", c.getString(c.getColumnIndexOrThrow("OverDueNoOfBillsBlocking")).trim());
				apiRequest.put("OverDueNoOfBills", c.getString(c.getColumnIndexOrThrow("OverDueNoOfBills")).trim());
				apiRequest.put("AllowCashSales", c.getString(c.getColumnIndexOrThrow("AllowCashSales")).trim());
				apiRequest.put("BillBlockInSales", c.getString(c.getColumnIndexOrThrow("BillBlockInSales")).trim());
				apiRequest.put("BillBlockInOrder", c.getString(c.getColumnIndexOrThrow("BillBlockInOrder")).trim());
				apiRequest.put("HideTAXPerc", c.getString(c.getColumnIndexOrThrow("HideTAXPerc")).trim());
				apiRequest.put("EListWithIncRate", c.getString(c.getColumnIndexOrThrow("EListWithIncRate")).trim());
				apiRequest.put("XFieldMUALTUDialog", c.getString(c.getColumnIndexOrThrow("XFieldMUALTUDialog")).trim());
				apiRequest.put("XFieldInPrint", c.getString(c.getColumnIndexOrThrow("XFieldInPrint")).trim());
				apiRequest.put("XField1Label", c.getString(c.getColumnIndexOrThrow("XField1Label")).trim());
				apiRequest.put("XField2Label", c.getString(c.getColumnIndexOrThrow("XField2Label")).trim());
				apiRequest.put("CategoryFilter", c.getString(c.getColumnIndexOrThrow("CategoryFilter")).trim());
				apiRequest.put("MultipleCategoryFilter", c.getString(c.getColumnIndexOrThrow("MultipleCategoryFilter")).trim());
				apiRequest.put("CategoryAsGroup", c.getString(c.getColumnIndexOrThrow("CategoryAsGroup")).trim());
				apiRequest.put("EstPrintFromReport", c.getString(c.getColumnIndexOrThrow("EstPrintFromReport")).trim());
				apiRequest.put("EstPrintWithCustDetails", c.getString(c.getColumnIndexOrThrow("EstPrintWithCustDetails")).trim());
				apiRequest.put("EstPrintLabel", c.getString(c.getColumnIndexOrThrow("EstPrintLabel")).trim());
				apiRequest.put("ShowItemAlias", c.getString(c.getColumnIndexOrThrow("ShowItemAlias")).trim());
				apiRequest.put("ShowItemCode", c.getString(c.getColumnIndexOrThrow("ShowItemCode")).trim());
				apiRequest.put("SyncMenu", c.getString(c.getColumnIndexOrThrow("SyncMenu")).trim());
				apiRequest.put("TimeStamp", c.getString(c.getColumnIndexOrThrow("TimeStamp")).trim());
				apiRequest.put("SalesTimeStamp", c.getString(c.getColumnIndexOrThrow("SalesTimeStamp")).trim());
				apiRequest.put("SOTimeStamp", c.getString(c.getColumnIndexOrThrow("SOTimeStamp")).trim());
				apiRequest.put("SRTimeStamp", c.getString(c.getColumnIndexOrThrow("SRTimeStamp")).trim());
				apiRequest.put("ReportsPeriod", c.getString(c.getColumnIndexOrThrow("ReportsPeriod")).trim());
				apiRequest.put("PeriodFilter", c.getString(c.getColumnIndexOrThrow("PeriodFilter")).trim());
				apiRequest.put("AUTInTransfer", c.getString(c.getColumnIndexOrThrow("AUTInTransfer")).trim());
				apiRequest.put("PrintBothRate", c.getString(c.getColumnIndexOrThrow("PrintBothRate")).trim());
				apiRequest.put("PrintGodownAddress", c.getString(c.getColumnIndexOrThrow("PrintGodownAddress")).trim());
				apiRequest.put("CostCenterInReceipt", c.getString(c.getColumnIndexOrThrow("CostCenterInReceipt")).trim());
				apiRequest.put("PrintDateInBTPrinter", c.getString(c.getColumnIndexOrThrow("PrintDateInBTPrinter")).trim());
				// Sales-return fields come from the return switch and the snapshot taken in
				// onClick, not from the temp row.
				apiRequest.put("CashSaleReturn",(swSalesReturnMode.isChecked() ? "Yes":"No"));
				apiRequest.put("DefaultCashSalesReturn",SelectDefaultCashSaleReturn);
				apiRequest.put("SOSForOnlyGodown",c.getString(c.getColumnIndexOrThrow("SOSForOnlyGodown")).trim());
				apiRequest.put("SOSSyncDaysValue",c.getString(c.getColumnIndexOrThrow("SOSSyncDaysValue")).trim());
				apiRequest.put("SOSSyncDaysMode",c.getString(c.getColumnIndexOrThrow("SOSSyncDaysMode")).trim());

			}
			// The cursor is closed before the asynchronous call, so nothing in the callback
			// touches it.
			c.close();
		}

		// Posts to the customer-specific URL. On success it resets the screen to "no company",
		// clears CommonSettings and re-runs setSettingsView.
		MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),apiRequest).enqueue(new Callback<APIResponse>() {
			@Override
			public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
				if (response.isSuccessful()) {
					// Trace of a success: the id becomes 0 and CommonSettings is emptied, so the
					// query in setSettingsView for CompanyID 0 finds no row and the panel stays
					// hidden until the next search.
					if (response.body().d.isSuccess()) {
						SelectedCompany = "";
						SelectedCompanyId = 0;
						ViewSettings.setVisibility(View.GONE);
						btnSave.setVisibility(View.GONE);
						etCompany.setText(SelectedCompany);
						hideProgressDialog();
						// Clears the whole table, not only this company's rows, so the next search
						// has to fetch again.
						db.delete("CommonSettings", null, null);
						Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
						setSettingsView();
					} else {
						hideProgressDialog();
						Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
					}
				} else {
					hideProgressDialog();
					// an unsuccessful response carries no body
					if (response.body() != null)
						Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
					else
						Utils.showNetworkErrorToast();
				}
			}

			@Override
			public void onFailure(Call<APIResponse> call, Throwable t) {
				hideProgressDialog();
				Utils.showNetworkErrorToast();
			}
		});
	}
	/**
	 * Points at the most recent settings cursor; both methods that set it close that cursor before
	 * returning.
	 */
	Cursor cSettings;
	/**
	 * Fetches the company's settings. DATA[0] is the settings table and DATA[1] the print formats.
	 * Each local table is replaced with the rows received, or cleared if none came back.
	 */
	private void getCompanyMaster()
	{
		APIRequest apiRequest = new APIRequest("");
		apiRequest.put("type", "Android_MPOS_GetCompanyCommonSettings44");
		apiRequest.put("customerId", dbUtils.getCustomerId());
		apiRequest.put("companyId", String.valueOf(SelectedCompanyId));
		MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),apiRequest).enqueue(new Callback<APIResponse>() {
			@Override
			public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
				if(response.isSuccessful()){
					if(response.body().d.isSuccess())
					{
						ArrayList<ArrayList<Object>> arCollection = response.body().d.DATA;
						// Both tables are taken by index, so the response has to carry at least
						// two result sets.
						ArrayList<Object> arTableData = arCollection.get(0);
						ArrayList<Object> arPrintTableData = response.body().d.DATA.get(1);

						if(arTableData!=null&&arTableData.size()>0){
							// The table is emptied before inserting, so afterwards it holds only
							// the rows of this response.
							db.delete("CommonSettings", null, null);
							for(int i = 0;i<arTableData.size();i++)
							{
								// Each row is a Gson map whose keys become column names. For
								// example, {" Narration ": " x "} is stored as column Narration
								// with value "x", and a null value is stored as an empty string.
								LinkedTreeMap row = (LinkedTreeMap)arTableData.get(i);
								if(row!=null&&row.size()>0){
									ContentValues cvReceipt = new ContentValues();
									for (Object key : row.keySet() ) {
										cvReceipt.put(key.toString().trim(),(row.get(key)==null ? "" : row.get(key).toString().trim()));
									}
									db.insert("CommonSettings", null, cvReceipt);
								}
							}
						}else{
							db.delete("CommonSettings", null, null);
						}

						if(arPrintTableData!=null&&arPrintTableData.size()>0){
							// Print formats are replaced in the same way, independent of whether
							// any settings rows came back.
							db.delete("RegularPrintFormatMaster", null, null);
							for(int j = 0;j<arPrintTableData.size();j++)
							{
								LinkedTreeMap row = (LinkedTreeMap)arPrintTableData.get(j);
								if(row!=null&&row.size()>0){
									ContentValues cvPrintReceipt = new ContentValues();
									for (Object key : row.keySet() ) {
										cvPrintReceipt.put(key.toString().trim(),(row.get(key)==null ? "" : row.get(key).toString().trim()));
									}
									db.insert("RegularPrintFormatMaster", null, cvPrintReceipt);
								}
							}
						}else{
							db.delete("RegularPrintFormatMaster", null, null);
						}

						hideProgressDialog();
						// Runs on every successful response, even when both tables came back
						// empty; in that case setSettingsView finds no row and keeps the panel
						// hidden.
						setSettingsView();
					}
					else
					{
						hideProgressDialog();
						Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
					}
				}
				else {
					hideProgressDialog();
					// an unsuccessful response carries no body
					if (response.body() != null)
						Utils.showToast(response.body().d.Message,Toast.LENGTH_LONG);
					else
						Utils.showNetworkErrorToast();
				}
			}

			@Override
			public void onFailure(Call<APIResponse> call, Throwable t) {
				hideProgressDialog();
				Utils.showNetworkErrorToast();
			}
		});
	}
	/**
	 * Prepares the temp copy that save reads from, then fills the controls from the first
	 * CommonSettings row of the chosen company and reveals the panel and save button. With no row,
	 * both stay hidden.
	 */
	private void setSettingsView()
	{
		// Must run before any save, because sendSettingsChangeRequest reads CommonSettingsTemp and
		// not CommonSettings.
		dbUtils.copySettingsTemp(SelectedCompanyId);

		Cursor c = db.rawQuery("SELECT * FROM CommonSettings WHERE CompanyID=?", new String[]{String.valueOf(SelectedCompanyId)});
		cSettings = c;
		if(c!=null)
		{
			if(c.getCount()>0)
			{
				ViewSettings.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
				c.moveToPosition(0);
				// Columns 1 to 5 are read by position: display mode, inclusive rate, discount
				// type, cash sale and voucher type.
				swViewSettings.setChecked(c.getString(1).equals("DashBoard"));
				swIncRate.setChecked(c.getString(2).equals("Yes"));
				swIWDiscInPer.setChecked(c.getString(3).equals("Perc"));
				// Set after the discount-type switch, so the stored value replaces whatever that
				// switch's listener just chose, although the visibility the listener set stays.
				swIWDiscPerQty.setChecked(c.getString(c.getColumnIndexOrThrow("IWDiscoundPerQty")).equals("Yes"));
				swSalesMode.setChecked(c.getString(4).equals("Yes"));
				swB2BB2C.setChecked(c.getString(5).equals("Yes"));
				// Visibility is set here as well as in the listener, because setChecked with an
				// unchanged state does not call the listener.
				if(c.getString(4).equals("Yes")) {
					CashCreditSelectionField.setVisibility(View.VISIBLE);
				}
				else{
					CashCreditSelectionField.setVisibility(View.GONE);
					rbCredit.setChecked(true);
				}
				// The radio buttons are set after the sales-mode switch, so the stored default
				// wins over the credit choice that the listener forces.
				SelectDefaultCashSale = c.getString(15).trim();
				if(SelectDefaultCashSale.equals("Yes")){
					rbCash.setChecked(true);
				}
				else{
					rbCredit.setChecked(true);
				}

				// Checking first makes the next call a real change whenever the stored value is
				// "No", so the listener runs, hides the return choice and selects credit.
				swSalesReturnMode.setChecked(true);
				swSalesReturnMode.setChecked(c.getString(c.getColumnIndexOrThrow("CashSaleReturn")).trim().equals("Yes"));
				SelectDefaultCashSaleReturn = c.getString(c.getColumnIndexOrThrow("DefaultCashSalesReturn")).trim();
				if(SelectDefaultCashSaleReturn.equals("Yes")){
					rbSRCash.setChecked(true);
				}
				else{
					rbSRCredit.setChecked(true);
				}

				// Permission flags of 0 uncheck and hide the matching switches, so a save sends
				// "No" for features the user may not use.
				if (permissions.VchType == 0) {
					swB2BB2C.setChecked(false);
					swB2BB2C.setVisibility(View.GONE);
				}
				if (permissions.sales == 0) {
					swB2BB2C.setChecked(false);
					swSalesMode.setChecked(false);
					swSalesMode.setVisibility(View.GONE);
					swB2BB2C.setVisibility(View.GONE);
				}
			}
			else{
				ViewSettings.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);
			}
			// Closing here leaves cSettings pointing at a closed cursor; it must not be read after
			// this method.
			c.close();
		}
		else{
			ViewSettings.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
		}
	}
}
