/*
 * Edits one item line of a cart table and saves it. The screen takes a serialized
 * SRItemListDataHolder plus party, tax, price-list and voucher-type extras, shows the item's names
 * and closing stock, and lets the user enter three quantities (RT, D and RP), each with its own
 * unit, plus a rate and a discount. Every text watcher and spinner listener writes into the shared
 * holder `data`. They then run the unit-conversion methods, which must come before updateToal
 * because updateToal reads the converted quantities they produce. On save the quantities are
 * checked against stock and the holder is written to SRItemDetailsCart as one row per party, item
 * and company, replacing any earlier row.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * Registers itself as the click listener for Save and Cancel and as the selection listener for all
 * five unit spinners, so both callbacks dispatch on the view or parent id.
 */
public class AddSalesReturnItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	
	private TextView tvBalanceStock,tvDisplayName,tvTotal,tvItemAlias,tvItemCode;
	private EditText etRTQty, etDQty, etRPQty, etRate, etDisc;
	private Spinner spRTUnit, spDUnit, spRPSUnit, spRPUnit, spRateUnit;
	private TextView tvRTQtyString, tvDQtyString, tvRPSQtyString, tvRPDQtyString;
	private View RTView, RPView, DView, vwDiscount;
	private View btnSave, btnCancel,RPFields,RTFields;
	/**
	 * initFlagRate suppresses the rate spinner's first selection event. ledgerIntraSate and
	 * ledgerisRegular only matter for the legacy inclusive-rate formula in updateToal.
	 */
	private boolean ledgerIntraSate, initFlag, initFlagRate, ledgerisRegular;
	private ApplicationPermissions permissions;
    private UserMenuSettings userPermissions;
	private String taxType,priceList,transaction;
	/**
	 * The holder that every handler mutates in place and that addItemCart persists; it is the only
	 * place entered and derived values are kept between events.
	 */
	private SRItemListDataHolder data;
    /**
     * LID is the party id used as PartyID in the cart table. currencyNOD starts at 2 but is
     * replaced in onCreate by the configured currency decimals and drives all money rounding and
     * the total's format.
     */
    private int LID = 0,currencyNOD = 2;
    /**
     * Last chosen unit names per spinner, mirrored into data.SRTUnit, SDUnit, SRPUnit and SRDUnit
     * so onNothingSelected can restore the selection by name.
     */
    private String SelectedRTSUnit = "",SelectedRTDUnit = "";
    private String SelectedRPSUnit = "",SelectedRPDUnit = "";
    /**
     * Decides in updateToal whether quantities are priced in the first or the second unit.
     */
    private String SelectedRateUnit = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales_return_items);
        
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        userPermissions = Utils.getUserSettings();
        // Decimal places for money values; a value of 2 makes updateToal format the total with
        // "%.2f".
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Both flags start true, but only initFlagRate is read, to skip the rate spinner's first
        // event; the quantity spinners use their view tags instead.
        initFlag = true;
        initFlagRate = true;
		// With no LID extra the party id is 0, which then becomes the PartyID key of the saved
		// cart row.
		LID = getIntent().getIntExtra("LID", 0);
		ledgerIntraSate = getIntent().getBooleanExtra("INTRASTATE", false);
		ledgerisRegular = getIntent().getBooleanExtra("REGULARSTATUS", false);
		taxType = getIntent().getStringExtra("TAXTTYPE");
		priceList = getIntent().getStringExtra("PRICELIST");
		transaction = getIntent().getStringExtra("VCHTYPE");
		// The holder is dereferenced right below (Alias, ItemCode), so the DATA extra must be
		// present and those two strings non-null.
		data = (SRItemListDataHolder) getIntent().getSerializableExtra("DATA");
		
		tvBalanceStock = (TextView)findViewById(R.id.tvbalanceStock);
		tvDisplayName = (TextView)findViewById(R.id.tvitemName);
		tvTotal = (TextView)findViewById(R.id.tvAmount);

		etRPQty = (EditText)findViewById(R.id.etSRPSQty);
		etRTQty = (EditText)findViewById(R.id.etSRQty);
		etDQty = (EditText)findViewById(R.id.etDQty);
		btnSave = findViewById(R.id.btnSave);
		btnCancel = findViewById(R.id.btnCancel);
		etRate = (EditText)findViewById(R.id.etSRRate);
		etDisc = (EditText)findViewById(R.id.etSDisc);
		RTView = findViewById(R.id.RTView);
		RPView = findViewById(R.id.RPView);
		DView = findViewById(R.id.DView);
		spRTUnit = (Spinner)findViewById(R.id.spSRUnit);
		spDUnit = (Spinner)findViewById(R.id.spDUnit);
		spRPSUnit = (Spinner)findViewById(R.id.spSRPSUnit);
		spRPUnit = (Spinner)findViewById(R.id.spSRPUnit);
		tvRTQtyString = (TextView)findViewById(R.id.tvSRQty);
		tvDQtyString = (TextView)findViewById(R.id.tvDQty);
		tvRPSQtyString = (TextView)findViewById(R.id.tvSRPSQty);
		tvRPDQtyString = (TextView)findViewById(R.id.tvSRPQty);
		RPFields = findViewById(R.id.RPFields);
		spRateUnit = (Spinner) findViewById(R.id.spSRRateUnit);  
		vwDiscount = findViewById(R.id.vwDiscount);
		RTFields =  findViewById(R.id.RTFields);
		
    	tvItemAlias = (TextView)findViewById(R.id.tvitemAlias);
		tvItemCode = (TextView)findViewById(R.id.tvitemCode);
		// An alias or item code is shown only when it is non-empty and the matching display
		// setting is on; setDataDetails repeats the same check.
		if(data.Alias.isEmpty()){
			tvItemAlias.setVisibility(View.GONE);
		}else{
			tvItemAlias.setVisibility((dbUtils.isShowItemAlias())?View.VISIBLE:View.GONE);
			tvItemAlias.setText(data.Alias);
		}
		if(data.ItemCode.isEmpty()){
			tvItemCode.setVisibility(View.GONE);
		}else{
			tvItemCode.setVisibility((dbUtils.isShowItemCode())?View.VISIBLE:View.GONE);
			tvItemCode.setText(data.ItemCode);
		}
		
		// HCSK equal to 1 hides the closing-stock line; any other value shows it.
		if(userPermissions.HCSK == 1) tvBalanceStock.setVisibility(View.GONE);
		else tvBalanceStock.setVisibility(View.VISIBLE);		
		
		// Each quantity section is shown or hidden by its own setting: RT, RP (with its fields
		// container) and D.
		if(dbUtils.isRtQty()){
			RTView.setVisibility(View.VISIBLE);
		}else{
			RTView.setVisibility(View.GONE);
		}
		
		if(dbUtils.isRpQty()){
			RPFields.setVisibility(View.VISIBLE);
			RPView.setVisibility(View.VISIBLE);
		}else{
			RPView.setVisibility(View.GONE);
			RPFields.setVisibility(View.GONE);
		}
		
		if(dbUtils.isDQty()){
			DView.setVisibility(View.VISIBLE);
		}else{
			DView.setVisibility(View.GONE);
		}
		
		// The shared RTFields container is hidden only when both the RT and the D sections are
		// off; the RP section is unaffected.
		if(!dbUtils.isRtQty() && !dbUtils.isDQty()){
			RTFields.setVisibility(View.GONE);
		}
		
		if(userPermissions != null){
    		etRate.setEnabled((userPermissions.E != 0)? true:false);
    		etDisc.setEnabled((userPermissions.I != 0)? true:false);
    		vwDiscount.setVisibility((userPermissions.HDSC != 1)? View.VISIBLE:View.GONE);
    	}
		// AUT equal to 1 enables all five unit spinners; otherwise the units stay as loaded from
		// the holder.
		if(permissions.AUT == 1){
			spRTUnit.setEnabled(true);
			spDUnit.setEnabled(true);
			spRPSUnit.setEnabled(true);
			spRPUnit.setEnabled(true);
			spRateUnit.setEnabled(true);
		}else{
			spRTUnit.setEnabled(false);
			spDUnit.setEnabled(false);
			spRPSUnit.setEnabled(false);
			spRPUnit.setEnabled(false);
			spRateUnit.setEnabled(false);
		}
		
        // Fields are filled before the text watchers are attached below, so the setText calls in
        // setDataDetails do not fire any watcher.
        if(data != null)
       	 setDataDetails();
        
        // Each watcher also checks that its own field has focus, so text set from code (for
        // example a re-priced rate) never re-enters the watcher logic.
        etRate.addTextChangedListener(mTextWatcher1);
        etDisc.addTextChangedListener(mTextWatcher2);
        etRTQty.addTextChangedListener(mTextWatcher);
        etDQty.addTextChangedListener(mTextWatcher3);
        etRPQty.addTextChangedListener(mTextWatcher4);
        
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        
        // Spinners still deliver one selection event once laid out, even though the selection was
        // set earlier. The first event of each spinner is absorbed in onItemSelected().
        spRTUnit.setOnItemSelectedListener(this);
        spDUnit.setOnItemSelectedListener(this);
        spRPSUnit.setOnItemSelectedListener(this);
        spRPUnit.setOnItemSelectedListener(this);
        spRateUnit.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onClick(View v){
		
		// Cancel returns RESULT_CANCELED with an empty intent and writes nothing.
		if(v == btnCancel){
			Intent resultIntent = new Intent();
	        setResult(RESULT_CANCELED, resultIntent);
	        finish();
		}else if(v == btnSave){
			double inputRPQty=0,inputRTQty=0,inputDQty=0;
			String qty1String = etRTQty.getText().toString().trim();
			String dqtyString = etDQty.getText().toString().trim();
			String rpqtyString = etRPQty.getText().toString().trim();
			
			// Blank, "0" and "." count as zero; "." is skipped because Double.parseDouble cannot
			// parse it.
			if(rpqtyString.length() > 0 && !rpqtyString.equals("0") && !rpqtyString.equals("."))
				inputRPQty = Double.parseDouble(rpqtyString);
			if(qty1String.length() > 0 && !qty1String.equals("0") && !qty1String.equals("."))
				inputRTQty = Double.parseDouble(qty1String);
			if(dqtyString.length() > 0 && !dqtyString.equals("0") && !dqtyString.equals("."))
				inputDQty = Double.parseDouble(dqtyString);
			
			// Saving needs at least one positive quantity among RP, RT and D.
			if(inputRPQty <= 0 && inputRTQty <= 0 && inputDQty <= 0){
				Utils.showToast("Enter Qty Field", 1);
				return;
			}

			// The field values are copied again and all three conversions are re-run before
			// totalling, because the watchers act only on the focused field and the holder may lag
			// behind the screen.
			data.ERPQty = inputRPQty;
			data.ERTQty = inputRTQty;
			data.EDQty = inputDQty;
			updateSRTQtyConversion();
			updateDRTQtyConversion();
			updateDRPQtyConversion();
			updateToal();
			
			// With more than one unit, the RP quantity in the second unit (ARDConvQty) is compared
			// with AClosingStock; with a single unit, the raw ERPQty is compared with
			// ClosingStock. Example: single unit, ERPQty 5, ClosingStock 3 blocks the save unless
			// negative stock is allowed. A zero RP quantity is never checked.
			double currentStock = (data.ArrayOfUnits.size() > 1)? data.ARDConvQty:data.ERPQty;
			double closingStcok = (data.ArrayOfUnits.size() > 1)? data.AClosingStock:data.ClosingStock;
			if(!dbUtils.isNegativeStock()){
				if(currentStock > 0 && (currentStock > closingStcok)){
					Utils.showToast("InSufficient Stock", 1);
					return;
                }
            }
			
	        // addItemCart writes the row and itself calls finish.
	        addItemCart(data);
	        finish();
		}
	}

	/**
	 * Refreshes the RT and D conversions first because pricelistPrice reads ConvQty, DConvQty,
	 * AConvQty and ADConvQty to build the quantity used for the price tier.
	 */
	private void priceListDetails(){
		updateSRTQtyConversion();
		updateDRTQtyConversion();
		pricelistPrice();
	}
	
	/**
	 * Re-prices the item from the price list. It first puts the RT and D quantities in the
	 * price-list unit (ipUnit), then looks up the tier row for their sum, and finally points the
	 * rate spinner at the resulting rate unit.
	 */
	private void pricelistPrice(){
		
		// If ipUnit matches FirstUnit (ignoring case), first-unit quantities are used; any other
		// value uses the second-unit quantities and SecondUnit.
		if(data.ipUnit.equalsIgnoreCase(data.FirstUnit)){
			data.RTQty = data.ConvQty;
			data.DQty = data.DConvQty;
			data.DUnit = data.SelectedUnit = data.FirstUnit;
		}else{
			data.RTQty = data.AConvQty;
			data.DQty = data.ADConvQty;
			data.DUnit = data.SelectedUnit = data.SecondUnit;
		}
		
		// An empty price list skips the database. The rate then falls back to SalesRate, else the
		// current ERate, else 0 (shown as blank).
		if(priceList.length() > 0){
			
			// The party's last entered discount is pre-filled only when no discount is set yet,
			// the setting is on and the voucher type is not SALESRETURN.
			if(data.EDisc <= 0 && dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")){
				data.EDisc =  MRApplication.dbUtils.getEnteredDiscount(data.ItemID,LID, transaction);
				etDisc.setText((data.EDisc > 0)? String.format(MRApplication.decimal.format(data.EDisc)):(data.EDisc > 0)? String.format(MRApplication.decimal.format(data.EDisc)):"");
			}
			
			// Selects the tier where FromQty is at most the total and ToQty is above it, with 0
			// meaning an open bound. Example: RTQty 4 and DQty 2 give 6, which matches a row with
			// FromQty 5 and ToQty 10, and also any row with both bounds 0. Only the first returned
			// row is read.
			Cursor c = MRApplication.db.rawQuery("SELECT Rate,Discount,Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=? "
					+ " and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)",
					new String[] { MRApplication.dbUtils.getCompanyId(), priceList, String.valueOf(data.ItemID), 
					String.valueOf(data.RTQty + data.DQty), String.valueOf(data.RTQty + data.DQty)});
			if(c != null){
				if (c.getCount() > 0){
					c.moveToPosition(0);
					data.RateUnit = c.getString(2).trim();
					// The rate is the row's rate if positive, else SalesRate, else the current
					// ERate, else 0. The row's Unit becomes the rate unit even when the rate falls
					// back.
					data.ERate = (c.getDouble(0) > 0)? c.getDouble(0):(data.SalesRate > 0)? data.SalesRate:(data.ERate > 0)?data.ERate:0;
					etRate.setText((data.ERate > 0)? String.format(MRApplication.decimal.format(data.ERate)):"");
					
					// The complement of the pre-fill rule above: the tier's discount replaces
					// EDisc only when last-discount pre-fill is off or this is a SALESRETURN.
					if(!dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")){
						data.EDisc = (c.getDouble(1) > 0)? c.getDouble(1):0;
						etDisc.setText((data.EDisc > 0)? String.format(MRApplication.decimal.format(data.EDisc)):"");
					}
				}else{
					data.ERate = (data.SalesRate > 0)? data.SalesRate:(data.ERate > 0)?data.ERate:0;
					etRate.setText((data.ERate > 0)? String.format(MRApplication.decimal.format(data.ERate)):"");
				}
				c.close();
			}else{
				data.ERate = (data.SalesRate > 0)? data.SalesRate:(data.ERate > 0)?data.ERate:0;
				etRate.setText((data.ERate > 0)? String.format(MRApplication.decimal.format(data.ERate)):"");
			}
		}else{
			data.ERate = (data.SalesRate > 0)? data.SalesRate:(data.ERate > 0)?data.ERate:0;
			etRate.setText((data.ERate > 0)? String.format(MRApplication.decimal.format(data.ERate)):"");
		}
		// A blank RateUnit falls back to the item's Unit; the spinner is positioned by looking the
		// name up in ArrayOfUnits.
		SelectedRateUnit = ((data.RateUnit.trim().length() > 0)? data.RateUnit:data.Unit).trim();
		spRateUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRateUnit));
	}
	
	/**
	 * Fills every view from the holder without recomputing conversions; the total shown comes from
	 * the converted quantities already stored in the holder.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setDataDetails(){
		
		tvDisplayName.setText(data.ItemName);
		if(data.Alias.isEmpty()){
			tvItemAlias.setVisibility(View.GONE);
		}else{
			tvItemAlias.setVisibility((dbUtils.isShowItemAlias())?View.VISIBLE:View.GONE);
			tvItemAlias.setText(data.Alias);
		}
		if(data.ItemCode.isEmpty()){
			tvItemCode.setVisibility(View.GONE);
		}else{
			tvItemCode.setVisibility((dbUtils.isShowItemCode())?View.VISIBLE:View.GONE);
			tvItemCode.setText(data.ItemCode);
		}
		
		// Builds the stock text as "<ClosingStock> <FirstUnit>", adding " (<AClosingStock>
		// <SecondUnit>)" only when SecondUnit is non-blank and not "Not Applicable", e.g. "12 Box
		// (144 Pcs)".
		String altClstock = MRApplication.decimal.format(data.ClosingStock)+" "+
				data.FirstUnit + ((data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable"))? 
						" (" + MRApplication.decimal.format(data.AClosingStock)+ " "+
						data.SecondUnit +")":"");

		tvBalanceStock.setText("CL.Stock : " + altClstock);
		
        // Restores each spinner's unit from the holder's saved unit names; they are matched to
        // positions by indexOf on ArrayOfUnits.
        SelectedRTSUnit = data.SRTUnit;
    	SelectedRTDUnit = data.SDUnit;
    	SelectedRPSUnit = data.SRPUnit;
    	SelectedRPDUnit = data.SRDUnit;
    	SelectedRateUnit = ((data.RateUnit.trim().length() > 0)? data.RateUnit:data.Unit).trim();
    	
    	// The same ArrayOfUnits list backs all five adapters, so a position means the same unit in
    	// every spinner.
    	spRTUnit.setAdapter(new ArrayAdapter(this, R.layout.custom_spinner_item, data.ArrayOfUnits));
    	spDUnit.setAdapter(new ArrayAdapter(this, R.layout.custom_spinner_item, data.ArrayOfUnits));
    	spRPSUnit.setAdapter(new ArrayAdapter(this, R.layout.custom_spinner_item, data.ArrayOfUnits));
    	spRPUnit.setAdapter(new ArrayAdapter(this, R.layout.custom_spinner_item, data.ArrayOfUnits));
    	spRateUnit.setAdapter(new ArrayAdapter(this, R.layout.custom_spinner_item, data.ArrayOfUnits));
        spRTUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRTSUnit));
    	spDUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRTDUnit));
    	spRPSUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRPSUnit));
    	spRPUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRPDUnit));
    	spRateUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRateUnit));
    	// Only positive values are shown; zero or negative leaves the field blank.
    	etRPQty.setText((data.ERPQty > 0)? MRApplication.decimal.format(data.ERPQty):"");
		etRTQty.setText((data.ERTQty > 0)? MRApplication.decimal.format(data.ERTQty):"");
		etDQty.setText((data.EDQty > 0)? MRApplication.decimal.format(data.EDQty):"");
    	etRate.setText((data.ERate > 0)? MRApplication.decimal.format(data.ERate):"");
    	etDisc.setText((data.EDisc > 0)? MRApplication.decimal.format(data.EDisc):"");
		updateToal();
	}
	
	/**
	 * RT quantity watcher. It updates the holder from the RT field, re-reads the D, rate, discount
	 * and RP fields, re-prices, checks RP stock and recomputes the total.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable s) {
	    	double inputDQty = 0,inputRate = 0,inputDisc = 0,inputRPQty = 0;
	    	if(etRTQty.hasFocus()){
		    	String qty1String = s.toString().trim();
		    	int len1 = qty1String.length();
		    	// Blank, "." or "0" is treated as a cleared quantity and handled in the else
		    	// branch.
		    	if(len1 > 0 && !qty1String.equals(".") && !qty1String.equals("0")){
		    		data.ERTQty = Double.parseDouble(qty1String);
		    		// The D quantity is re-read from its field because the holder's EDQty may not
		    		// reflect text entered while another field had focus.
		    		inputDQty = (etDQty.getText().toString().trim().length() > 0 && !etDQty.getText().toString().trim().equals("0") && !etDQty.getText().toString().trim().equals("."))? Double.parseDouble(etDQty.getText().toString().trim()):0;
		    		data.EDQty = inputDQty;
		    		updateSRTQtyConversion();
		    		updateDRTQtyConversion();
		    		// Re-pricing may rewrite the rate and discount fields, so ERate and EDisc are
		    		// read back from the fields right after it, keeping the holder equal to what
		    		// is displayed.
		    		priceListDetails();
		    		inputRate = (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()):0;
		    		data.ERate = inputRate;
		    		inputDisc = (etDisc.getText().toString().trim().length() > 0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))? Double.parseDouble(etDisc.getText().toString().trim()):0;
		    		data.EDisc = inputDisc;
		    		inputRPQty = (etRPQty.getText().toString().trim().length() > 0 && !etRPQty.getText().toString().trim().equals("0") && !etRPQty.getText().toString().trim().equals("."))? Double.parseDouble(etRPQty.getText().toString().trim()):0;
		    		data.ERPQty = inputRPQty;
		    		// With a positive RP quantity, negative stock disallowed and a voucher type
		    		// other than SALESRETURN, the RP quantity is checked against closing stock
		    		// using the same unit rule as Save. If it is too high the RP field is cleared
		    		// and the total is not recomputed.
		    		if(data.ERPQty > 0){
			    		if(!dbUtils.isNegativeStock() && !transaction.equals("SALESRETURN")){
				    		double currentStock = (data.ArrayOfUnits.size() > 1)? data.ARDConvQty:data.ERPQty;
							double availableStock = (data.ArrayOfUnits.size() > 1)? data.AClosingStock:data.ClosingStock;
	            			if(currentStock > availableStock){
	        		    		etRPQty.setText("");
	    						Utils.showToast("Insufficient Stock", 1);
	    						return;
	            			}else
	    						updateToal();
                        }else
                        	updateToal();
		    		}else
                    	updateToal();
		    	}else{
		    		// Clearing RT zeroes its entered and converted quantities. If D is also zero,
		    		// the rate and discount are reset too, so re-pricing starts from a clean
		    		// state.
		    		data.ERTQty = data.RTQty = data.ConvQty = data.AConvQty = 0;
		    		if(data.EDQty <= 0){
		    			data.Rate = data.ERate = data.Disc = data.EDisc = 0;
		    			etRate.setText("");
		    			etDisc.setText("");
		    		}
		    		// Re-prices on the D quantity alone; the rate is then read back and
		    		// reformatted.
		    		priceListDetails();
		    		inputRate = (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()):0;
		    		data.ERate = inputRate;
		    		etRate.setText((data.ERate > 0)? MRApplication.decimal.format(data.ERate):"");
		    		data.ConvQty = data.AConvQty = 0;
		    		// updateSRTQtyConversion, run inside priceListDetails, writes a "0.0<unit>"
		    		// style string for a simple unit, so the RT quantity text is blanked again
		    		// here.
		    		data.QtyString = "";
		        	tvRTQtyString.setText("");
		        	updateToal();
		    	}
	    	}
	    }
	};
	
	/**
	 * D quantity watcher, the mirror of the RT watcher. It also refreshes the RP conversion before
	 * the stock check, so ARDConvQty is current when it is compared.
	 */
	TextWatcher mTextWatcher3 = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable s) {
	    	double inputQty1 = 0,inputRate = 0,inputDisc = 0,inputRPQty = 0;
	    	if(etDQty.hasFocus()){
		    	String qty1String = s.toString().trim();
		    	int len1 = qty1String.length();
		    	// Blank, "." or "0" counts as a cleared D quantity.
		    	if(len1 > 0 && !qty1String.equals(".") && !qty1String.equals("0")){
		    		data.EDQty = Double.parseDouble(qty1String);
		    		inputQty1 = (etRTQty.getText().toString().trim().length() > 0 && !etRTQty.getText().toString().trim().equals("0") && !etRTQty.getText().toString().trim().equals("."))? Double.parseDouble(etRTQty.getText().toString().trim()):0;
		    		data.ERTQty = inputQty1;
		    		updateSRTQtyConversion();
		    		updateDRTQtyConversion();
		    		priceListDetails();
		    		inputRate = (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()):0;
		    		data.ERate = inputRate;
		    		inputDisc = (etDisc.getText().toString().trim().length() > 0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))? Double.parseDouble(etDisc.getText().toString().trim()):0;
		    		data.EDisc = inputDisc;
		    		inputRPQty = (etRPQty.getText().toString().trim().length() > 0 && !etRPQty.getText().toString().trim().equals("0") && !etRPQty.getText().toString().trim().equals("."))? Double.parseDouble(etRPQty.getText().toString().trim()):0;
		    		data.ERPQty = inputRPQty;
		    		updateDRPQtyConversion();
		    		
		    		// Same RP stock rule as the RT watcher: an overrun clears the RP field, shows
		    		// a toast and returns without updating the total.
		    		if(data.ERPQty > 0){
			    		if(!dbUtils.isNegativeStock() && !transaction.equals("SALESRETURN")){
				    		double currentStock = (data.ArrayOfUnits.size() > 1)? data.ARDConvQty:data.ERPQty;
							double availableStock = (data.ArrayOfUnits.size() > 1)? data.AClosingStock:data.ClosingStock;
            				if(currentStock > availableStock){
	        		    		etRPQty.setText("");
	    						Utils.showToast("Insufficient Stock", 1);
	    						return;
            				}else
	    						updateToal();
		    		   }else
	    					updateToal();
		    		}else
	    					updateToal();
		    	}else{
		    		// Clearing D zeroes its quantities. When RT is also zero, the rate and
		    		// discount are reset before re-pricing.
		    		data.DQty = data.EDQty = data.DConvQty = data.ADConvQty = 0;
		    		if(data.ERTQty <= 0){
		    			data.Rate = data.ERate = data.Disc = data.EDisc = 0;
		    			etRate.setText("");
			    		etDisc.setText("");
		    		}
		    		priceListDetails();
		    		inputRate = (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()):0;
		    		data.ERate = inputRate;
		    		etRate.setText((data.ERate > 0)? MRApplication.decimal.format(data.ERate):"");
		    		data.DConvQty = data.ADConvQty = 0;
		    		// Blanks the D quantity text that the conversion step rewrote from a zero
		    		// quantity.
		    		data.DQtyString = "";
		        	tvDQtyString.setText("");
		        	updateToal();
		    	}
	    	}
	    }
	};
	
	/**
	 * RP quantity watcher. It only updates the RP conversion and the text under the field; RP
	 * quantities are not used by updateToal, so the total is left as is.
	 */
	TextWatcher mTextWatcher4 = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable s) {
	    	double inputRPQty = 0;
	    	if(etRPQty.hasFocus()){
		    	String qty1String = s.toString().trim();
		    	int len1 = qty1String.length();
		    	if(len1 > 0 && !qty1String.equals(".") && !qty1String.equals("0")){
		    		data.ERPQty = Double.parseDouble(qty1String);
		    		inputRPQty = (etRPQty.getText().toString().trim().length() > 0 && !etRPQty.getText().toString().trim().equals("0") && !etRPQty.getText().toString().trim().equals("."))? Double.parseDouble(etRPQty.getText().toString().trim()):0;
		    		data.ERPQty = inputRPQty;
			    	updateDRPQtyConversion();
		    	}else{
		    		// Clearing RP zeroes the entered, plain and converted RP values and blanks
		    		// their label.
		    		data.ERPQty = data.RPQty = data.RPConvQty = data.ARPConvQty = 0;
		    		data.RPQtyString = "";
		        	tvRPDQtyString.setText("");
		    	}
	    	}
	    }
	};
	
	/**
	 * Rate watcher. It takes the typed rate, refreshes RT and D conversions from the quantity
	 * fields, then recomputes the total.
	 */
	TextWatcher mTextWatcher1 = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable s) {
	    	double inputRate = 0,RTQty1 = 0,RTQty2 = 0;
	    	if(etRate.hasFocus()){
		    	String rateString = s.toString().trim();
		    	int len = rateString.length();
		    	if(len > 0 && !rateString.equals(".")  && !rateString.equals("0")){
		    		data.ERate = inputRate = Double.parseDouble(rateString.trim());
		    		RTQty1 = (etRTQty.getText().toString().trim().length() > 0 && !etRTQty.getText().toString().trim().equals("0") && !etRTQty.getText().toString().trim().equals("."))? Double.parseDouble(etRTQty.getText().toString().trim()):0;
		    		RTQty2 = (etDQty.getText().toString().trim().length() > 0 && !etDQty.getText().toString().trim().equals("0") && !etDQty.getText().toString().trim().equals("."))? Double.parseDouble(etDQty.getText().toString().trim()):0;
		    		data.ERTQty = RTQty1;
		    		data.EDQty = RTQty2;
		    		updateSRTQtyConversion();
		    		updateDRTQtyConversion();
		    		data.ERate = inputRate = (etRate.getText().toString().trim().length() > 0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()):0;
			    	updateToal();
		    	}else{
		    		// A cleared rate zeroes both the entered and the net rate, so the total
		    		// recomputes to 0.
		    		data.ERate = data.Rate = 0;
		    		updateToal();
		    	}
	    	}
	    }
	};

	/**
	 * Discount watcher. It stores the typed discount, refreshes the conversions and recomputes the
	 * total; whether EDisc is a percentage or an amount is decided in updateToal by DiscType.
	 */
	TextWatcher mTextWatcher2 = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable s) {
	    	double inputDisc = 0,inputDQty = 0,inputQty1 = 0;
	    	if(etDisc.hasFocus()){
		    	String discString = s.toString().trim();
		    	int len = discString.length();
		    	if(len > 0 && !discString.equals(".") && !discString.equals("0")){
		    		data.EDisc = inputDisc = Double.parseDouble(discString);
		    		inputQty1 = (etRTQty.getText().toString().trim().length() > 0 && !etRTQty.getText().toString().trim().equals("0") && !etRTQty.getText().toString().trim().equals("."))? Double.parseDouble(etRTQty.getText().toString().trim()):0;
		    		inputDQty = (etDQty.getText().toString().trim().length() > 0 && !etDQty.getText().toString().trim().equals("0") && !etDQty.getText().toString().trim().equals("."))? Double.parseDouble(etDQty.getText().toString().trim()):0;
		    		data.ERTQty = inputQty1;
		    		data.EDQty = inputDQty;
		    		updateSRTQtyConversion();
		    		updateDRTQtyConversion();
		    		if(inputQty1 > 0 && data.Rate > 0)
		    			updateToal();
		    		else
		    			updateToal();
		    	}else{
		    		// Clearing the discount zeroes the entered, percentage and amount values
		    		// before the total is recomputed.
		    		data.EDisc = 0;
		    		data.Disc = 0;
		    		data.DiscAmt = 0;
		    		updateToal();
		    	}
	    	}
	    }
	};
	
	/**
	 * Converts the RT quantity between the first and second unit, only for UnitType "Simple";
	 * other unit types leave the converted values unchanged.
	 */
	private void updateSRTQtyConversion(){
		if(data.UnitType.trim().equals("Simple")){
	    	// If the RT unit is the item's Unit, the entry is in the main unit: ConvQty is ERTQty
	    	// rounded to MUNOD places and AConvQty is ERTQty × Conversion / Denom rounded to
	    	// ALTUNOD. Example: Conversion 12, Denom 1, ERTQty 2 gives ConvQty 2 and AConvQty 24.
	    	if(data.SRTUnit.equalsIgnoreCase(data.Unit)){
	    		
	    		data.ConvQty = dbUtils.roundValue(data.ERTQty, data.MUNOD);
	    		data.AConvQty = dbUtils.roundValue(data.ERTQty * data.Conversion / data.Denom, data.ALTUNOD);
	    		tvRTQtyString.setText((data.AConvQty > 0)? MRApplication.decimal.format(data.AConvQty)+ data.SecondUnit:"");
	    	}else{
		    	// An entry in the other unit converts back as ERTQty × Denom / Conversion, e.g. 24
		    	// with Conversion 12 gives 2. The Conversion > 0 guard leaves ConvQty at 0 instead
		    	// of dividing by zero.
		    	data.ConvQty = 0;
		    	if(data.Conversion > 0)
		    		data.ConvQty = dbUtils.roundValue((data.ERTQty * data.Denom / data.Conversion), data.MUNOD);
		    	
		    	data.AConvQty = dbUtils.roundValue(data.ERTQty, data.ALTUNOD);
		    	tvRTQtyString.setText((data.ConvQty > 0)? MRApplication.decimal.format(data.ConvQty)+ data.FirstUnit:"");
	        }
		    // The stored string joins raw doubles with no separator, e.g. "2.0Box=24.0Pcs". The
		    // "=" part is added only when the second-unit quantity is positive.
		    data.QtyString = data.ConvQty + data.FirstUnit + ((data.AConvQty > 0)? "=" + data.AConvQty + data.SecondUnit:"");
		}
	}

	/**
	 * Same conversion as updateSRTQtyConversion, applied to the D quantity with the SDUnit choice,
	 * writing DConvQty, ADConvQty and DQtyString.
	 */
	private void updateDRTQtyConversion(){
		if(data.UnitType.trim().equals("Simple")){
	    	if(data.SDUnit.equalsIgnoreCase(data.Unit)){
	    		
	    		data.DConvQty = dbUtils.roundValue(data.EDQty, data.MUNOD);
	    		data.ADConvQty = dbUtils.roundValue(data.EDQty * data.Conversion / data.Denom, data.ALTUNOD);
	    		tvDQtyString.setText((data.ADConvQty > 0)? MRApplication.decimal.format(data.ADConvQty)+ data.SecondUnit:"");
	    	}else{
		    	data.DConvQty = 0;
		    	if(data.Conversion > 0)
		    		data.DConvQty = dbUtils.roundValue((data.EDQty * data.Denom / data.Conversion), data.MUNOD);
		    	
		    	data.ADConvQty = dbUtils.roundValue(data.EDQty, data.ALTUNOD);
		    	tvDQtyString.setText((data.DConvQty > 0)? MRApplication.decimal.format(data.DConvQty)+ data.FirstUnit:"");
	        }
		    data.DQtyString = data.DConvQty + data.FirstUnit + ((data.ADConvQty > 0)?"=" + data.ADConvQty + data.SecondUnit:"");
		}
	}

	/**
	 * Same conversion applied to the RP quantity with the SRDUnit choice; its ARDConvQty result is
	 * what the stock checks compare.
	 */
	private void updateDRPQtyConversion(){
		if(data.UnitType.trim().equals("Simple")){
	    	if(data.SRDUnit.equalsIgnoreCase(data.Unit)){
	    		
	    		data.RDConvQty = dbUtils.roundValue(data.ERPQty, data.MUNOD);
	    		data.ARDConvQty = dbUtils.roundValue(data.ERPQty * data.Conversion / data.Denom, data.ALTUNOD);
	    		tvRPDQtyString.setText((data.ARDConvQty > 0)? MRApplication.decimal.format(data.ARDConvQty)+ data.SecondUnit:"");
	    	}else{
		    	data.RDConvQty = 0;
		    	if(data.Conversion > 0)
		    		data.RDConvQty = dbUtils.roundValue((data.ERPQty * data.Denom / data.Conversion), data.MUNOD);
		    	
		    	data.ARDConvQty = dbUtils.roundValue(data.ERPQty, data.ALTUNOD);
		    	tvRPDQtyString.setText((data.RDConvQty > 0)? MRApplication.decimal.format(data.RDConvQty)+ data.FirstUnit:"");
	        }
		    data.RDQtyString = data.RDConvQty + data.FirstUnit + ((data.ARDConvQty > 0)? "=" + data.ARDConvQty + data.SecondUnit:"");
		}
		// RPQty is set from the entered RP quantity whatever the unit type.
		data.RPQty = data.ERPQty;
	}
	
	/**
	 * Computes the net rate, the RT and D amounts, the discount split and the line total, and
	 * shows the total. It reads the converted quantities, so the conversion methods must run
	 * first.
	 */
	private void updateToal(){
		double stotal = 0,sdtotal = 0,totalAmt = 0;
		
		// Quantities are priced in the rate's unit: the first-unit conversions when the rate unit
		// is FirstUnit, otherwise the second-unit conversions.
		if(SelectedRateUnit.equalsIgnoreCase(data.FirstUnit)){
			data.RTQty = data.ConvQty;
			data.DQty = data.DConvQty;
			data.DUnit = data.SelectedUnit = data.FirstUnit;
		}else{
			data.RTQty = data.AConvQty;
			data.DQty = data.ADConvQty;
			data.DUnit = data.SelectedUnit = data.SecondUnit;
		}
		
		data.Rate = data.ERate;
		
		// take the tax share out of a tax-inclusive rate
		if(MRApplication.dbUtils.getInclusiveRate().equals("Yes")){
			// Removes the tax share from a tax-inclusive rate. Example: ERate 118, IGST 18, CESS 0
			// gives 118 − 18 × 118 / 118 = 100.
			data.Rate = dbUtils.roundValue(data.ERate - (((data.IGST + data.CESS)* data.ERate)/(data.IGST + data.CESS + 100)), currencyNOD);
			if(dbUtils.isLegacyRounding()){
				// In legacy mode, an intrastate, non-regular party also strips KFCESS. Example:
				// ERate 119 with IGST 18, CESS 0 and KFCESS 1 gives 119 − 19 × 119 / 119 = 100.
				if(ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()){
					data.Rate = dbUtils.roundValue(data.ERate - (((data.IGST + data.CESS + data.KFCESS)* data.ERate)/(data.IGST + data.CESS + data.KFCESS + 100)), currencyNOD);
				}
			}
		}
		
		// The RT and D amounts are rounded separately and then added, so the total is the sum of
		// two rounded figures.
		stotal = dbUtils.roundValue(data.RTQty * data.Rate, currencyNOD);
		sdtotal = dbUtils.roundValue(data.DQty * data.Rate, currencyNOD);
		totalAmt = stotal + sdtotal;
		data.DiscAmt = data.EDisc;
		// For "Perc", EDisc is a percentage applied to each amount. Example: stotal 200, sdtotal
		// 100 and EDisc 10 give 20 + 10 = 30.
		if(data.DiscType.equals("Perc")){
			data.RTDiscval = dbUtils.roundValue((data.EDisc * stotal)/100, currencyNOD);
			data.DDiscval = dbUtils.roundValue((data.EDisc * sdtotal)/100, currencyNOD);
			data.DiscAmt = data.RTDiscval + data.DDiscval;
			data.Disc = data.EDisc;
			data.RTDisc = data.EDisc;
			data.DDisc = data.EDisc;
		}else{
			// Otherwise EDisc is an amount, turned into a percentage of (RTQty + DQty) × Rate and
			// then split. Example: RTQty 2, DQty 1, Rate 100 and EDisc 30 give Disc 10, so 20 and
			// 10. With a zero rate or quantities, Disc keeps its earlier value.
			if(data.Rate > 0 && (data.RTQty > 0 || data.DQty > 0))
				data.Disc = dbUtils.roundValue((data.EDisc * 100)/((data.RTQty + data.DQty) * data.Rate), currencyNOD);
			
			data.RTDisc = data.Disc;
			data.DDisc = data.Disc;
			data.RTDiscval = dbUtils.roundValue((data.Disc * stotal)/100, currencyNOD);
			data.DDiscval = dbUtils.roundValue((data.Disc * sdtotal)/100, currencyNOD);
			data.DiscAmt = data.RTDiscval + data.DDiscval;
		}
		// Each part's total and the line total are net of their discount shares; after rounding,
		// DiscAmt can differ slightly from the entered amount.
		data.RTTotalAMT = stotal - data.RTDiscval;
		data.DTotalAMT = sdtotal - data.DDiscval;
		data.TotalAMT = totalAmt - data.DiscAmt;
		if(dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")){
			// When listing with inclusive rates, only the display is grossed back up by all taxes;
			// TotalAMT stays net. Example: TotalAMT 100 with IGST 18 shows 118.00.
			double inclusiveTotal = dbUtils.roundValue((data.TotalAMT * (data.IGST + 100 + data.CESS + data.KFCESS)) / 100, currencyNOD);
			tvTotal.setText(String.format("%."+currencyNOD+"f", inclusiveTotal));
		}else
			tvTotal.setText(String.format("%."+currencyNOD+"f", data.TotalAMT));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		switch(parent.getId()){
		case R.id.spSRUnit:
			// The unit name is read from the selected row's text and trimmed, then stored in both
			// the matching Selected field and the holder.
			SelectedRTSUnit = ((TextView) view).getText().toString().trim();
			data.SRTUnit = SelectedRTSUnit;
			updateSRTQtyConversion();
			// Each of the four quantity-unit spinners skips the price-list lookup on its own
			// initial selection event. Every later event runs pricelistPrice().
			if(!isInitialSelection(parent)) pricelistPrice();
			else initFlag = false;
			// The total is recomputed even on the first event, because the conversion above may
			// have changed.
			updateToal();
			break;
		case R.id.spDUnit:
			SelectedRTDUnit = ((TextView) view).getText().toString().trim();
			data.SDUnit = SelectedRTDUnit;
			updateDRTQtyConversion();
			if(!isInitialSelection(parent)) pricelistPrice();
			else initFlag = false;
			updateToal();
			break;
		case R.id.spSRPSUnit:
			// This spinner records no unit and triggers no conversion.
			if(!isInitialSelection(parent)) pricelistPrice();
    		else initFlag = false;
			break;
		case R.id.spSRPUnit:
			// The RP unit choice is stored as SRDUnit and drives updateDRPQtyConversion; the total
			// is not recomputed because RP quantities are not part of it.
			SelectedRPDUnit = ((TextView) view).getText().toString().trim();
			data.SRDUnit = SelectedRPDUnit;
			updateDRPQtyConversion();
			if(!isInitialSelection(parent)) pricelistPrice();
			else initFlag = false;
			break;
		case R.id.spSRRateUnit:
			// Stored as RateUnit. updateToal reads SelectedRateUnit to choose which converted
			// quantities get priced.
			SelectedRateUnit = ((TextView) view).getText().toString().trim();
			data.RateUnit = SelectedRateUnit;
			// The first event only clears initFlagRate. Later, choosing the price-list unit
			// re-prices, while any other unit blanks the rate because the price is only known in
			// ipUnit.
			if(!initFlagRate){
				if(SelectedRateUnit.equals(data.ipUnit)){
					priceListDetails();
				}else{
					etRate.setText("");
					data.Rate = data.ERate = 0;
				}
				initFlagRate = false;
			}else
				initFlagRate = false;
			// Recomputed every time, so switching the rate unit switches the priced quantities
			// between first and second unit.
			updateToal();
			break;
		}
	}
	
	/**
	 * Uses the spinner's view tag as a per-spinner marker. The first call sets the tag and returns
	 * true; every later call returns false. The logic depends on these spinners having no other
	 * tag.
	 */
	private boolean isInitialSelection(AdapterView<?> parent){
		if(parent.getTag() != null) return false;
		parent.setTag(Boolean.TRUE);
		return true;
	}
	
	/**
	 * Restores the last chosen unit by name, looking up its position in ArrayOfUnits.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		switch(parent.getId()){
		case R.id.spSRUnit:
			spRTUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRTSUnit));
			break;
		case R.id.spDUnit:
			spDUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRTDUnit));
			break;
		case R.id.spSRPUnit:
			spRPUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRPDUnit));
			break;
		case R.id.spSRRateUnit:
			spRateUnit.setSelection(data.ArrayOfUnits.indexOf(SelectedRateUnit));
			break;
		}
	}
	
	/**
	 * Writes the holder as the cart row for this party, item and company, then closes the screen.
	 */
	private void addItemCart(SRItemListDataHolder data){
		// Any existing row for the same key is deleted first, so the lookup below normally finds
		// none and the insert path writes the only row for the key.
		MRApplication.db.delete("SRItemDetailsCart", "PartyID=? and ItemID=? and CompanyId=?",
                new String[] { String.valueOf(LID), String.valueOf(data.ItemID),dbUtils.getCompanyId() });
		
		// Column names map directly to holder fields, entered (E-prefixed) and derived values
		// alike.
		ContentValues values = new ContentValues();
		values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
		values.put("PartyID", LID);
		values.put("ItemId", data.ItemID);
		values.put("EQty", data.ERTQty);
		values.put("ERate", data.ERate);
		values.put("Unit", data.SelectedUnit);
		values.put("Rate", data.Rate);
		values.put("Qty", data.RTQty);
		values.put("ERPQty",data.ERPQty);
		values.put("RPQty",data.RPQty);
		values.put("EDQty",data.EDQty);
		values.put("DQty",data.DQty);
		values.put("DiscType", data.DiscType);
		values.put("EDisc", data.EDisc);
		values.put("Disc", data.Disc);
		values.put("DiscAmt", data.DiscAmt);
		values.put("TotalAMT", data.TotalAMT);
		// The free quantities EFQty and FQty are never edited on this screen; they pass through
		// from the holder as received.
		values.put("EFQty", data.EFQty);
		values.put("FQty", data.FQty);
		values.put("PriceList", data.PriceList);
		values.put("RTDisc", data.RTDisc);
		values.put("RTDiscval", data.RTDiscval);
		values.put("RTTotalAMT", data.RTTotalAMT);
		values.put("DDisc", data.DDisc);
		values.put("DDiscval", data.DDiscval);
		values.put("DTotalAMT", data.DTotalAMT);
		// The price-list rate and unit travel with the row as IPLRate and IPLUnit.
		values.put("IPLRate", data.ipRate);
		values.put("IPLUnit", data.ipUnit);
		values.put("ConvQty", data.ConvQty);
		values.put("DConvQty", data.DConvQty);
		values.put("RPConvQty", data.RPConvQty);
		values.put("RDConvQty", data.RDConvQty);
		values.put("QtyString", data.QtyString);
		values.put("DQtyString", data.DQtyString);
		values.put("RPQtyString", data.RPQtyString);
		values.put("RDQtyString", data.RDQtyString);
		values.put("DUnit", data.DUnit);
		values.put("RPUnit", data.RPUnit);
		values.put("RDUnit", data.RDUnit);
		values.put("AConvQty", data.AConvQty);
		values.put("ADConvQty", data.ADConvQty);
		values.put("ARPConvQty", data.ARPConvQty);
		values.put("ARDConvQty", data.ARDConvQty);
		values.put("RateUnit", data.RateUnit);

		values.put("SRTUnit", data.SRTUnit);
		values.put("SDUnit", data.SDUnit);
		values.put("SRPUnit", data.SRPUnit);
		values.put("SRDUnit", data.SRDUnit);
		
	    // The update branch is used only if a row for the key still exists after the delete; the
	    // cursor is closed on both branches.
	    Cursor cursor = MRApplication.db.rawQuery("SELECT ItemID " + "From SRItemDetailsCart "
	                    + "WHERE PartyID=? and ItemID=? and CompanyId=?",
	                    new String[] { String.valueOf(LID), String.valueOf(data.ItemID),dbUtils.getCompanyId() });
	    if (cursor != null && cursor.getCount() > 0) {
	        MRApplication.db.update("SRItemDetailsCart", values, "PartyID=? and ItemID=? and CompanyID=?",
	                new String[] { String.valueOf(LID), String.valueOf(data.ItemID),dbUtils.getCompanyId() });
	        if (cursor != null) cursor.close();
	    } else {
	        MRApplication.db.insert("SRItemDetailsCart", null, values);
	        if (cursor != null) cursor.close();
	    }
	    finish();
	}
}
