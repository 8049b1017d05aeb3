/*
 * Edits one combined sales line in which an item can carry a sale quantity, a free quantity, a
 * replacement quantity, and return and damage quantities, each with its own rate and discount. The
 * starting values come from a serialized holder in the launching intent. Every EditText has its
 * own TextWatcher. Each watcher copies the parsed fields into the shared holder `data`, runs the
 * unit conversions, refreshes price-list rates, checks closing stock and then calls updateToal to
 * recompute the amounts and the three totals. The conversions must run before priceListDetails,
 * because it copies the converted quantities that updateToal multiplies. Save re-checks stock and
 * replaces the item's row in CombinedItemDetailsCart.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SCombinedItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class AddSalesCombinedItemActivity extends BaseActivity implements View.OnClickListener {

	private UserMenuSettings userPermissions;
	private ApplicationPermissions permissions;
	/**
	 * Party id from the intent extra "LID". It keys the cart row that addItemCart deletes and
	 * inserts, and it is passed to the last-entered-discount lookup.
	 */
	private int LID = 0;
	/**
	 * Number of decimals used for currency rounding and for the "%.Nf" total formats; the value 2
	 * is replaced in onCreate by dbUtils.getCurrencyDecimals().
	 */
	private int currencyNOD = 2;
	/**
	 * priceList selects the ItemPrice rows in pricelistPrice; when it is empty, that method falls
	 * back to the item's SalesRate or the rate already entered.
	 */
	private String taxType,priceList;
	/**
	 * Together with ledgerisRegular, this flag decides in updateToal whether KFCESS is also
	 * removed from inclusive rates.
	 */
	private boolean ledgerIntraSate;
	private boolean ledgerisRegular;
	/**
	 * Shared mutable state for the whole screen: the watchers, the conversion methods,
	 * pricelistPrice and updateToal all read and write this holder, and addItemCart persists it.
	 */
	SCombinedItemListDataHolder data;

	TextView tvBalanceStock,tvDisplayName,tvTotal,tvSTotal,tvRTTotal,tvItemAlias,tvItemCode;
	EditText etQty,etFQty,etRPQty,etRTQty,etDQty,etRate,etDisc,etRTRate,etRTDisc;
	View btnSave,btnCancel,RTView,RPView,DView,vwDiscount,vwSRDiscount, RTFields;
	/**
	 * Voucher type from "VCHTYPE". The stock checks compare it with "SALES" or "SALESRETURN", and
	 * discount lookups are skipped for "SALESRETURN".
	 */
	private String transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_salescombineditem);
		// Feature flags from Utils; freeQty decides below whether the free-quantity field is
		// shown.
		permissions = Utils.getApplicationFeatures();

		// dbUtils and db are inherited fields; they must be set before any of the dbUtils calls
		// that follow.
		dbUtils=MRApplication.dbUtils;
		db=MRApplication.db;
		userPermissions=Utils.getUserSettings();
		// Overrides the default of 2, so every later rounding and total format uses the company's
		// currency decimals.
		currencyNOD = dbUtils.getCurrencyDecimals();
		
		// Intent extras. LID defaults to 0 and the flags default to false when they are absent;
		// the string extras have no default.
		LID=getIntent().getIntExtra("LID", 0);
		ledgerIntraSate=getIntent().getBooleanExtra("INTRASTATE", false);
		ledgerisRegular=getIntent().getBooleanExtra("REGULARSTATUS", false);
		taxType=getIntent().getStringExtra("TAXTTYPE");
		priceList=getIntent().getStringExtra("PRICELIST");
		transaction=getIntent().getStringExtra("VCHTYPE");
		// The holder is deserialized from the intent, so edits made here reach the caller only
		// through the cart table that addItemCart writes.
		data=(SCombinedItemListDataHolder) getIntent().getSerializableExtra("DATA");

		tvBalanceStock=(TextView)findViewById(R.id.tvBalanceStock);
		tvDisplayName=(TextView)findViewById(R.id.tvDisplayName);
		tvTotal=(TextView)findViewById(R.id.tvTotal);
		tvSTotal=(TextView)findViewById(R.id.tvSTotal);
		tvRTTotal=(TextView)findViewById(R.id.tvRTTotal);
		etQty=(EditText)findViewById(R.id.etQty);
		etFQty=(EditText)findViewById(R.id.etFQty);
		etRPQty=(EditText)findViewById(R.id.etRPQty);
		etRTQty=(EditText)findViewById(R.id.etRTQty);
		etDQty=(EditText)findViewById(R.id.etDQty);
		btnSave=findViewById(R.id.btnSave);
		btnCancel=findViewById(R.id.btnCancel);
		etRate=(EditText)findViewById(R.id.etRate);
		etDisc=(EditText)findViewById(R.id.etDisc);
		etRTRate=(EditText)findViewById(R.id.etRTRate);
		etRTDisc=(EditText)findViewById(R.id.etRTDisc);
		RTView = findViewById(R.id.RTView);
		RPView = findViewById(R.id.RPView);
		DView = findViewById(R.id.DView);
		vwSRDiscount=findViewById(R.id.vwSRDiscount);
		vwDiscount=findViewById(R.id.vwDiscount);
		RTFields = findViewById(R.id.RTFields);
		tvItemAlias=(TextView)findViewById(R.id.tvItemAlias);
		tvItemCode=(TextView)findViewById(R.id.tvItemCode);

		// The balance-stock label is hidden when HCSK is 1 and shown for any other value.
		if(userPermissions.HCSK==1)
			tvBalanceStock.setVisibility(View.GONE);
		else
			tvBalanceStock.setVisibility(View.VISIBLE);

		// Alias and item code are shown only when they are non-empty and the matching display
		// option is on; setDataDetails repeats these checks.
		if(data.Alias.isEmpty())
			tvItemAlias.setVisibility(View.GONE);
		else{
			tvItemAlias.setVisibility(dbUtils.isShowItemAlias()?View.VISIBLE:View.GONE);
			tvItemAlias.setText(data.Alias);
		}

		if(data.ItemCode.isEmpty())
			tvItemCode.setVisibility(View.GONE);
		else{
			tvItemCode.setVisibility(dbUtils.isShowItemCode()?View.VISIBLE:View.GONE);
			tvItemCode.setText(data.ItemCode);
		}

		// Without the free-quantity feature, the free field is hidden and the quantity field gets
		// the single-field background; with it, both get the primary and secondary backgrounds.
		if(permissions.freeQty!=1){
			etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.editquantity));
			etFQty.setVisibility(View.GONE);
		}else{
			etQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.editquantityprimary));
			etFQty.setBackground(MRApplication.mContext.getResources().getDrawable(R.drawable.editquantitysecondary));
		}

		// The return, replacement and damage rows each follow their own dbUtils option.
		if(dbUtils.isRtQty())
			RTView.setVisibility(View.VISIBLE);
		else
			RTView.setVisibility(View.GONE);

		if(dbUtils.isRpQty())
			RPView.setVisibility(View.VISIBLE);
		else
			RPView.setVisibility(View.GONE);

		if(dbUtils.isDQty())
			DView.setVisibility(View.VISIBLE);
		else
			DView.setVisibility(View.GONE);

		// The shared return section is hidden only when both return and damage are off. Otherwise
		// it keeps its layout visibility.
		if(!dbUtils.isRtQty() && !dbUtils.isDQty())
			RTFields.setVisibility(View.GONE);


		// setDataDetails writes the stored values into the fields before the watchers below are
		// attached. Those setText calls therefore trigger no recalculation, and the final
		// updateToal in setDataDetails rebuilds the totals from the holder.
		if(data!=null){
			setDataDetails();
		}

		// Each field gets its own watcher, and every watcher does nothing unless its field has
		// focus. This lets pricelistPrice and the clearing code set text on unfocused fields
		// without starting another round of recalculation.
		etQty.addTextChangedListener(mTextWatcher4);
		etFQty.addTextChangedListener(mTextWatcher5);
		etRate.addTextChangedListener(mTextWatcher1);
		etDisc.addTextChangedListener(mTextWatcher2);
		etRTQty.addTextChangedListener(mTextWatcher);
		etDQty.addTextChangedListener(mTextWatcher3);
		etRTRate.addTextChangedListener(mTextWatcher6);
		etRTDisc.addTextChangedListener(mTextWatcher7);
		etRPQty.addTextChangedListener(mTextWatcher8);

		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);

	}



	/**
	 * Watcher for the sale quantity: it resyncs all entered values, converts units, reloads the
	 * price-list rate and discount into their fields, and then enforces stock for SALES vouchers.
	 */
	TextWatcher mTextWatcher4 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etQty.hasFocus()){
				String value=s.toString().trim();
				// An empty value, "." or "0" counts as a cleared field and goes to the else
				// branch, which zeroes the sale side. Any other text is parsed as a double.
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.EQty=Double.parseDouble(value);
					double ertQty=0,edQty=0,rpQty=0;

					// Every other field is read with the same rule, so a blank, "0" or "." field
					// contributes 0 rather than failing to parse.
					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;

					data.ERTQty=ertQty;
					data.EDQty=edQty;
					// Return and damage are converted before the sale quantity so that all
					// converted quantities are current when priceListDetails copies them into Qty,
					// RTQty and DQty.
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();

					// This may rewrite etRate and etDisc from ItemPrice. The next lines therefore
					// read those fields back, and the holder takes the price-list rate and
					// discount.
					priceListDetails();

					double rate=(etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))?Double.parseDouble(etRate.getText().toString().trim()):0;
					data.ERate=rate;

					double disc=(etDisc.getText().toString().trim().length()>0 && !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))?Double.parseDouble(etDisc.getText().toString().trim()):0;
					data.EDisc=disc;

					double rtRate=(etRTRate.getText().toString().trim().length()>0 && !etRTRate.getText().toString().trim().equals("0") && !etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rtRate;
					double rtDisc=(etRTDisc.getText().toString().trim().length()>0 && !etRTDisc.getText().toString().trim().equals("0") && !etRTDisc.getText().toString().trim().equals("."))?Double.parseDouble(etRTDisc.getText().toString().trim()):0;
					data.REDisc=rtDisc;

					double fQty=(etFQty.getText().toString().trim().length()>0 &&
							!etFQty.getText().toString().trim().equals("0")&&
							!etFQty.getText().toString().trim().equals("."))?Double.parseDouble(etFQty.getText().toString().trim()):0;
					data.EFQty=fQty;
					


					rpQty=(etRPQty.getText().toString().trim().length()>0 &&
							!etRPQty.getText().toString().trim().equals("0")&&
							!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
					data.ERPDQty=rpQty;

					// Replacement and free quantities are converted after they are re-read, so the
					// stock check below sums fresh converted values.
					updateDRPQtyConversion();
					updateEFQtyConversion();

					if(data.EQty>0) {
						// The stock check runs only for SALES vouchers and only when negative
						// stock is not allowed; in every other case the totals are updated
						// directly.
						if (dbUtils.isNegativeStock() || !transaction.equals("SALES"))
							updateToal();
						else{
							double enterQty=0,clsStock=0;
							// For multi-unit items, quantities are compared in the unit with the
							// larger factor. With Conversion 12 and Denom 1, the alternate unit is
							// used: 2 main units plus 1 free becomes AConvQty 24 + AFConvQty 12 =
							// 36, which is checked against AClosingStock.
							if (data.ArrayOfUnits.size() > 1){
								enterQty =(data.Denom>data.Conversion)?  data.RDConvQty + data.ConvQty+data.FConvQty :  data.ARDConvQty + data.AConvQty+data.AFConvQty ;
								clsStock =(data.Denom>data.Conversion)? data.ClosingStock : data.AClosingStock;
							} else {
								// Single-unit items compare the raw entered replacement, sale and
								// free quantities with ClosingStock.
								enterQty = data.ERPDQty + data.EQty+data.EFQty;
								clsStock =  data.ClosingStock;
							}
							if (enterQty <= clsStock)
								updateToal();
							else {
								// The field still has focus, so clearing it re-enters this watcher
								// through the else branch, which zeroes the sale quantity, rate
								// and discount.
								etQty.setText("");
								Utils.showToast("Insufficient Stock", 1);
							}
						}
					}else
						updateToal();
				}else{
					// A cleared sale quantity drops the converted quantities, the quantity text,
					// the rate and the discount. The rate is then refetched, and with EQty now 0,
					// pricelistPrice does not touch etRate.
					data.EQty=0;
					data.ERate=0;
					data.ConvQty=0;
					data.AConvQty=0;
					data.TConvQty=0;
					data.QtyString="";
					data.Rate=0;
					data.EDisc=0;
					data.Disc=0;
					// etRate and etDisc have no focus here, so clearing them does not run their
					// own watchers.
					etRate.setText("");
					etDisc.setText("");
					priceListDetails();
					double rate=(etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))?Double.parseDouble(etRate.getText().toString().trim()):0;
					data.ERate=rate;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the sale rate: it stores the typed rate, resyncs the quantities and conversions,
	 * and recomputes totals without any stock check or price-list lookup.
	 */
	TextWatcher mTextWatcher1 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etRate.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.ERate=Double.parseDouble(value.trim());
					double ertQty=0,edQty=0, dQty=0;

					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
					// The sale quantity is re-read from its field, so a rate typed first still
					// sees a later quantity edit.
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;
					data.ERTQty=ertQty;
					data.EDQty=edQty;
					data.EQty=dQty;
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();
					// The rate is read again from the focused field, which holds the same text, so
					// ERate ends with the typed value.
					double rate=(etRate.getText().toString().trim().length()>0 &&
							!etRate.getText().toString().trim().equals("0")&&
							!etRate.getText().toString().trim().equals("."))?Double.parseDouble(etRate.getText().toString().trim()):0;
					data.ERate=rate;
					updateToal();
				}else{
					// A cleared rate zeroes both the entered and the effective rate, so the sale
					// amount becomes 0.
					data.ERate=0;
					data.Rate=0;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	
	/**
	 * Watcher for the sale discount. The entered value is interpreted in updateToal as a
	 * percentage or an amount, depending on RDiscType.
	 */
	TextWatcher mTextWatcher2 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etDisc.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					// Only EDisc is set here. Disc and DiscAmt are derived from it in updateToal.
					data.EDisc=Double.parseDouble(value);
					double ertQty=0,edQty=0,dQty=0;

					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;
					data.ERTQty=ertQty;
					data.EDQty=edQty;
					data.EQty=dQty;
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();

					if(ertQty>0 && data.Rate>0)
						updateToal();
					else
						updateToal();

				}else{
					// A cleared discount zeroes its percentage and amount before totals are
					// recomputed.
					data.EDisc=0;
					data.Disc=0;
					data.DiscAmt=0;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the return quantity: it converts all quantities, reloads the return rate and
	 * discount from the price list, and checks the replacement quantity against stock.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etRTQty.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.ERTQty=Double.parseDouble(value);
					double edQty=0,dQty=0;

					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;
					data.EDQty=edQty;
					data.EQty=dQty;

					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();

					// With a return or damage quantity present, this may rewrite etRTRate and
					// etRTDisc, which the next lines read back into RERate and REDisc.
					priceListDetails();

					double rate=(etRTRate.getText().toString().trim().length()>0 &&
							!etRTRate.getText().toString().trim().equals("0")&&
							!etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					double disc=(etRTDisc.getText().toString().trim().length()>0 &&
							!etRTDisc.getText().toString().trim().equals("0")&&
							!etRTDisc.getText().toString().trim().equals("."))?Double.parseDouble(etRTDisc.getText().toString().trim()):0;
					data.REDisc=disc;
					double rpQty=(etRPQty.getText().toString().trim().length()>0 &&
							!etRPQty.getText().toString().trim().equals("0")&&
							!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
					data.ERPDQty=rpQty;
					double fQty=(etFQty.getText().toString().trim().length()>0 &&
							!etFQty.getText().toString().trim().equals("0")&&
							!etFQty.getText().toString().trim().equals("."))?Double.parseDouble(etFQty.getText().toString().trim()):0;
					data.EFQty=fQty;

					updateDRPQtyConversion();
					updateEFQtyConversion();

					// The stock check here covers the replacement quantity and is skipped only for
					// SALESRETURN vouchers or when negative stock is allowed.
					if(data.ERPDQty>0) {
						if (dbUtils.isNegativeStock() || transaction.equals("SALESRETURN"))
							updateToal();
						else{
							double enterQty=0,clsStock=0;
							if (data.ArrayOfUnits.size() > 1){
								// The same unit rule as the sale watcher applies: the main unit
								// when Denom exceeds Conversion, otherwise the alternate unit.
								enterQty =(data.Denom>data.Conversion)?  data.RDConvQty + data.ConvQty+data.FConvQty :  data.ARDConvQty + data.AConvQty+data.AFConvQty ;
								clsStock =(data.Denom>data.Conversion)? data.ClosingStock : data.AClosingStock;
							} else {
								enterQty = data.ERPDQty + data.EQty+data.EFQty;
								clsStock = data.ClosingStock;
							}
							if (enterQty <= clsStock )
								updateToal();
							else {
								// etRPQty has no focus, so its watcher does not run. The holder's
								// replacement values are therefore cleared directly, and the
								// totals are recomputed without them.
								etRPQty.setText("");
								clearReplacementQty();
								updateToal();
								Utils.showToast("Insufficient Stock", 1);
							}
						}
					}else
						updateToal();
				}else{
					// A cleared return quantity zeroes its entered, converted and text values.
					// Return rate and discount survive only while a damage quantity still needs
					// them.
					data.ERTQty=0;
					data.RTQty=0;
					data.RTConvQty=0;
					data.ARTConvQty=0;
					data.RTQtyString="";
					//clear return rate and discount when there is no damage qty either
					if(data.EDQty<=0){
						data.RERate=0;
						data.RRate=0;
						data.REDisc=0;
						data.RDisc=0;
						etRTRate.setText("");
						etRTDisc.setText("");
					}
					// The return rate is refetched for any remaining damage quantity and read back
					// into RERate.
					priceListDetails();
					double rate=(etRTRate.getText().toString().trim().length()>0 && !etRTRate.getText().toString().trim().equals("0") && !etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	
	/**
	 * Watcher for the damage quantity. It mirrors the return watcher, with damage as the typed
	 * value and return re-read from its field.
	 */
	TextWatcher mTextWatcher3 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etDQty.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.EDQty=Double.parseDouble(value);
					double ertQty=0,dQty=0;

					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;
					data.ERTQty=ertQty;
					data.EQty=dQty;

					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();

					priceListDetails();

					double rate=(etRTRate.getText().toString().trim().length()>0 &&
							!etRTRate.getText().toString().trim().equals("0")&&
							!etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					double disc=(etRTDisc.getText().toString().trim().length()>0 &&
							!etRTDisc.getText().toString().trim().equals("0")&&
							!etRTDisc.getText().toString().trim().equals("."))?Double.parseDouble(etRTDisc.getText().toString().trim()):0;
					data.REDisc=disc;
					double fQty=(etFQty.getText().toString().trim().length()>0 &&
							!etFQty.getText().toString().trim().equals("0")&&
							!etFQty.getText().toString().trim().equals("."))?Double.parseDouble(etFQty.getText().toString().trim()):0;
					data.EFQty=fQty;
					double rpQty=(etRPQty.getText().toString().trim().length()>0 &&
							!etRPQty.getText().toString().trim().equals("0")&&
							!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
					data.ERPDQty=rpQty;

					updateDRPQtyConversion();
					updateEFQtyConversion();

					// As in the return watcher, only the replacement quantity triggers the stock
					// check, and SALESRETURN vouchers skip it.
					if(data.ERPDQty>0) {
						if (dbUtils.isNegativeStock() || transaction.equals("SALESRETURN"))
							updateToal();
						else{
							double enterQty=0,clsStock=0;
							if (data.ArrayOfUnits.size() > 1){
								enterQty =(data.Denom>data.Conversion)?  data.RDConvQty + data.ConvQty+data.FConvQty :  data.ARDConvQty + data.AConvQty+data.AFConvQty ;
								clsStock =(data.Denom>data.Conversion)? data.ClosingStock : data.AClosingStock;
							} else {
								enterQty = data.ERPDQty + data.EQty+data.EFQty;
								clsStock = data.ClosingStock;
							}
							if (enterQty <= clsStock )
								updateToal();
							else {
								// The replacement field and the holder's replacement values are
								// cleared together, because the unfocused field's watcher does not
								// run.
								etRPQty.setText("");
								clearReplacementQty();
								updateToal();
								Utils.showToast("Insufficient Stock", 1);
							}
						}
					}else
						updateToal();
				}else{
					// A cleared damage quantity zeroes its values. Return rate and discount are
					// kept while a return quantity remains.
					data.EDQty=0;
					data.DQty=0;
					data.DConvQty=0;
					data.ADConvQty=0;
					data.DQtyString="";
					//clear all if return
					if(data.ERTQty<=0){
						data.RERate=0;
						data.RRate=0;
						data.REDisc=0;
						data.RDisc=0;
						etRTRate.setText("");
						etRTDisc.setText("");
					}
					priceListDetails();
					double rate=(etRTRate.getText().toString().trim().length()>0 && !etRTRate.getText().toString().trim().equals("0") && !etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the free quantity: it converts the free and replacement quantities and checks
	 * stock for SALES vouchers.
	 */
	TextWatcher mTextWatcher5 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etFQty.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					// Only the free and replacement quantities are refreshed here. The sale
					// conversions keep the values from the last sale-quantity edit.
					data.EFQty=Double.parseDouble(value);
					double rpQty=0;
					rpQty=(etRPQty.getText().toString().trim().length()>0 &&
							!etRPQty.getText().toString().trim().equals("0")&&
							!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
					data.ERPDQty=rpQty;
					updateDRPQtyConversion();
					updateEFQtyConversion();
					if(data.EFQty>0) {
						if (dbUtils.isNegativeStock() || !transaction.equals("SALES"))
							updateToal();
						else{
							double enterQty=0,clsStock=0;
							if (data.ArrayOfUnits.size() > 1){
								// Unlike the other watchers, multi-unit items here are always
								// compared in the alternate unit against AClosingStock, whatever
								// the Denom and Conversion values are.
								enterQty =data.ARDConvQty + data.AConvQty+data.AFConvQty ;
								clsStock =data.AClosingStock;
							} else {
								enterQty = data.ERPDQty + data.EQty+data.EFQty;
								clsStock = data.ClosingStock;
							}
							if (enterQty <= clsStock )
								updateToal();
							else {
								// The focused field is cleared, so this watcher runs again through
								// the else branch and zeroes the free values.
								etFQty.setText("");
								Utils.showToast("Insufficient Stock", 1);
							}
						}
					}else
						updateToal();
				}else{
					// Clearing the free quantity also blanks the sale rate and discount fields. It
					// then refetches them, and pricelistPrice refills them only while a sale
					// quantity is present.
					data.EFQty=0;
					data.FQty=0;
					data.FConvQty=0;
					data.AFConvQty=0;
					data.FQtyString="";
					etRate.setText("");
					etDisc.setText("");
					priceListDetails();
					double rate=(etRate.getText().toString().trim().length()>0 && !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))?Double.parseDouble(etRate.getText().toString().trim()):0;
					data.ERate=rate;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the return rate. It stores RERate, which updateToal turns into RRate for both
	 * the return and damage amounts.
	 */
	TextWatcher mTextWatcher6 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etRTRate.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.RERate=Double.parseDouble(value.trim());
					double ertQty=0,edQty=0, dQty=0;
					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;
					data.ERTQty=ertQty;
					data.EDQty=edQty;
					data.EQty=dQty;
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();

					double rate=(etRTRate.getText().toString().trim().length()>0 &&
							!etRTRate.getText().toString().trim().equals("0")&&
							!etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					updateToal();
				}else{
					// A cleared return rate zeroes both the entered and the effective return rate,
					// so the return and damage amounts become 0.
					data.RERate=0;
					data.RRate=0;
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the return discount. REDisc is shared by return and damage, and updateToal
	 * splits it between them.
	 */
	TextWatcher mTextWatcher7 = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			if(etRTDisc.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					data.REDisc=Double.parseDouble(value);
					double ertQty=0,edQty=0,dQty=0;
					ertQty=(etRTQty.getText().toString().trim().length()>0 &&
							!etRTQty.getText().toString().trim().equals("0")&&
							!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
					edQty=(etDQty.getText().toString().trim().length()>0 &&
							!etDQty.getText().toString().trim().equals("0")&&
							!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
					dQty=(etQty.getText().toString().trim().length()>0 &&
							!etQty.getText().toString().trim().equals("0")&&
							!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;

					data.ERTQty=ertQty;
					data.EDQty=edQty;
					data.EQty=dQty;
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();
					if(ertQty>0 && data.RRate>0)
						updateToal();
					else
						updateToal();
				}else{
					// A cleared return discount zeroes its percentage and the combined amount
					// before recompute.
					data.REDisc=0;
					data.RDisc=0;
					data.RDiscAmt=0;
					updateToal();
				}
			}
		}

		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	/**
	 * Watcher for the replacement quantity. It converts the other quantities first, reloads the
	 * return rate, and only then reads the replacement field into ERPDQty.
	 */
	TextWatcher mTextWatcher8 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etRPQty.hasFocus()){
				String value=s.toString().trim();
				if((value.length()>0 && !value.equals(".") && !value.equals("0"))){
					updateSRTQtyConversion();
					updateDRTQtyConversion();
					updateEQtyConversion();
					priceListDetails();
					double rate=(etRTRate.getText().toString().trim().length()>0 && !etRTRate.getText().toString().trim().equals("0") && !etRTRate.getText().toString().trim().equals("."))?Double.parseDouble(etRTRate.getText().toString().trim()):0;
					data.RERate=rate;
					double rpQty=0;
					rpQty=(etRPQty.getText().toString().trim().length()>0 &&
							!etRPQty.getText().toString().trim().equals("0")&&
							!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
					data.ERPDQty=rpQty;
					updateDRPQtyConversion();
					// As with return and damage, the replacement check is skipped only for
					// SALESRETURN vouchers or when negative stock is allowed.
					if(data.ERPDQty>0) {
						if (dbUtils.isNegativeStock()||transaction.equals("SALESRETURN"))
							updateToal();
						else{
							double enterQty=0,clsStock=0;
							if (data.ArrayOfUnits.size() > 1){
								// The multi-unit sum uses the converted sale and free quantities
								// from their last conversion, plus this freshly converted
								// replacement quantity.
								enterQty = (data.Denom>data.Conversion)?data.RDConvQty + data.ConvQty+data.FConvQty : data.ARDConvQty + data.AConvQty+data.AFConvQty;
								clsStock =(data.Denom>data.Conversion)? data.ClosingStock : data.AClosingStock;
							} else {
								enterQty = data.ERPDQty + data.EQty+data.EFQty;
								clsStock = data.ClosingStock;
							}
							if (enterQty <= clsStock)
								updateToal();
							else {
								// The field has focus, so clearing it re-enters this watcher's
								// else branch, which calls clearReplacementQty and recomputes
								// totals.
								etRPQty.setText("");
								Utils.showToast("Insufficient Stock", 1);
							}
						}
					}else
						updateToal();
				}else{
					// The holder's replacement values are reset before the price refresh and
					// totals, so none of them keep the old quantity.
					clearReplacementQty();
					priceListDetails();
					updateToal();
				}
			}
		}
		public void beforeTextChanged(CharSequence s,int start, int count,int after){}
		public void onTextChanged(CharSequence s, int start, int before,int count){}
	};

	

	/** Zeroes only the replacement side of data. Sale and return values are kept. */
	private void clearReplacementQty() {
		// RPDQty is the copy that updateDRPQtyConversion takes from ERPDQty, so both must be reset
		// together.
		data.ERPDQty=0;
		data.RPDQty=0;
		data.RDConvQty=0;
		data.ARDConvQty=0;
		data.RDQtyString="";
	}

	/**
	 * Fills the screen from a holder that may already contain values. It sets permissions on the
	 * rate and discount fields, the item labels, the stock label, the stored quantities and rates,
	 * and the totals.
	 */
	private void setDataDetails() {
		if(userPermissions!=null){
			etRate.setEnabled(userPermissions.E == 0 ? false : true);
			etDisc.setEnabled(userPermissions.I == 0 ? false : true);
			vwDiscount.setVisibility(userPermissions.HDSC == 1 ? View.GONE : View.VISIBLE);
			vwSRDiscount.setVisibility(userPermissions.HDSC ==1 ?View.GONE :View.VISIBLE);
		}
		tvDisplayName.setText(data.ItemName);
		if(data.Alias.isEmpty())
			tvItemAlias.setVisibility(View.GONE);
		else{
			tvItemAlias.setVisibility(dbUtils.isShowItemAlias()?View.VISIBLE:View.GONE);
			tvItemAlias.setText(data.Alias);
		}
		if(data.ItemCode.isEmpty())
			tvItemCode.setVisibility(View.GONE);
		else {
			tvItemCode.setVisibility(dbUtils.isShowItemCode() ? View.VISIBLE : View.GONE);
			tvItemCode.setText(data.ItemCode);
		}

		// The label shows the main-unit stock and adds the alternate unit in brackets when there
		// is one. For example, ClosingStock 10 Box with AClosingStock 120 Pcs gives "CL.Stock : 10
		// Box (120 Pcs)", subject to the MRApplication.decimal format.
		StringBuilder avlQtyDet = new StringBuilder();
		avlQtyDet.append(MRApplication.decimal.format(data.ClosingStock)).append(" ").append(data.FirstUnit);
		// A blank second unit or the text "Not Applicable" means the item has no alternate unit to
		// show.
		if (data.SecondUnit.trim().length() > 0 && !data.SecondUnit.trim().equals("Not Applicable")) {
			avlQtyDet.append(" (").append(MRApplication.decimal.format(data.AClosingStock)).append(" ").append(data.SecondUnit).append(")");
		}
		this.tvBalanceStock.setText("CL.Stock : " + avlQtyDet.toString());

		//Qty Details
		if(data.Qty>0)
			etQty.setText(MRApplication.decimal.format(data.EQty));
		if(data.FQty>0)
			etFQty.setText(MRApplication.decimal.format(data.EFQty));
		if(data.RPDQty>0)
			etRPQty.setText(MRApplication.decimal.format(data.ERPDQty));
		if(data.RTQty>0)
			etRTQty.setText(MRApplication.decimal.format(data.ERTQty));
		if(data.DQty>0)
			etDQty.setText(MRApplication.decimal.format(data.EDQty));
		if(data.ERate>0)
			etRate.setText(MRApplication.decimal.format(data.ERate));
		if(data.EDisc>0)
			etDisc.setText(MRApplication.decimal.format(data.EDisc));
		if(data.RERate>0)
			etRTRate.setText(MRApplication.decimal.format(data.RERate));
		if(data.REDisc>0)
			etRTDisc.setText(MRApplication.decimal.format(data.REDisc));
		// These stored totals are shown first and then immediately replaced by the recomputation
		// in updateToal.
		tvSTotal.setText(String.format("%."+currencyNOD+"f", data.STotalAMT));
		tvRTTotal.setText(String.format("%."+currencyNOD+"f", data.RTDTotalAMT));
		tvTotal.setText(String.format("%."+currencyNOD+"f", (data.STotalAMT-data.RTDTotalAMT)));
		updateToal();
	}

	/**
	 * Converts the entered sale quantity from the selected unit SBUnit into the main (ConvQty),
	 * alternate (AConvQty) and third (TConvQty) units for "Simple" items. With Conversion 12 and
	 * Denom 1, entering 2 in the main unit gives ConvQty 2 and AConvQty 24, and entering 24 in the
	 * second unit gives ConvQty 24*1/12 = 2. Nothing changes when EQty is not positive or the unit
	 * type differs.
	 */
	private void updateEQtyConversion() {

		if(data.EQty>0 && data.UnitType.trim().equals("Simple")){
			// Each unit comparison ignores case. An SBUnit that matches none of the three units
			// leaves the conversions unchanged but still rebuilds QtyString.
			if(data.SBUnit.equalsIgnoreCase(data.Unit)){
				data.ConvQty=dbUtils.roundValue(data.EQty, data.MUNOD);
				data.AConvQty=dbUtils.roundValue((data.EQty*data.Conversion)/(data.Denom),data.ALTUNOD);
				updateTQty_wr_MainUnit_AltUnit();
			}else if(data.SBUnit.equalsIgnoreCase(data.SecondUnit)){
				// The Conversion>0 guard makes the main quantity 0 instead of dividing by zero.
				data.ConvQty=(data.Conversion>0)?dbUtils.roundValue((data.EQty*data.Denom)/(data.Conversion),data.MUNOD):0;
				data.AConvQty=dbUtils.roundValue(data.EQty, data.ALTUNOD);
				updateTQty_wr_MainUnit_AltUnit();
			}else if(data.SBUnit.equalsIgnoreCase(data.ThirdUnit)){
				// For the third unit, the conversion goes through whichever unit TURelatedto
				// names. For example, related to the first unit with TConversion 6 and TDenom 1,
				// 12 third units give ConvQty 2, and the alternate quantity follows from ConvQty.
				data.ConvQty=0;
				data.AConvQty=0;
				data.TConvQty=dbUtils.roundValue(data.EQty, data.TUNOD);
				if(data.TURelatedto.equals(data.FirstUnit)){
					data.ConvQty=(data.TConversion>0)?dbUtils.roundValue((data.TConvQty*data.TDenom)/(data.TConversion),data.MUNOD):0;
					data.AConvQty=dbUtils.roundValue((data.ConvQty*data.Conversion)/(data.Denom),data.ALTUNOD);
				}else{
					data.AConvQty=(data.TConversion>0)?dbUtils.roundValue((data.TConvQty*data.TDenom)/(data.TConversion),data.ALTUNOD):0;
					data.ConvQty=(data.Conversion>0)?dbUtils.roundValue((data.AConvQty*data.Denom)/(data.Conversion),data.MUNOD):0;
				}
			}
			// Builds text such as "2.0Box=24.0Pcs", appending the alternate part only when it is
			// positive; doubles are appended in Java's default form.
			StringBuilder sb = new StringBuilder();
			sb.append(data.ConvQty).append(data.FirstUnit).append((data.AConvQty>0)?("="+data.AConvQty+data.SecondUnit):"");
			data.QtyString=sb.toString();
		}
	}


	/**
	 * Converts the entered return quantity for "Simple" items. Any SRTUnit other than the main
	 * Unit is treated as the second unit, and no third-unit case exists here.
	 */
	private void updateSRTQtyConversion() {
		if(data.ERTQty>0 && data.UnitType.trim().equals("Simple")){
			if(data.SRTUnit.equals(data.Unit)){
				data.RTConvQty=dbUtils.roundValue(data.ERTQty, data.MUNOD);
				data.ARTConvQty=dbUtils.roundValue((data.ERTQty*data.Conversion)/(data.Denom),data.ALTUNOD);
			}else{
				data.RTConvQty=0;
				// When Conversion is not positive, the main-unit return quantity stays 0 and the
				// alternate quantity still takes the entered value.
				if(data.Conversion>0)
					data.RTConvQty=dbUtils.roundValue((data.ERTQty*data.Denom)/(data.Conversion),data.MUNOD);
				data.ARTConvQty=dbUtils.roundValue(data.ERTQty, data.ALTUNOD);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(data.RTConvQty).append(data.FirstUnit).append((data.ARTConvQty>0)?("="+data.ARTConvQty+data.SecondUnit):"");
			data.RTQtyString=sb.toString();
		}
	}

	/**
	 * Converts the damage quantity with the same two-unit rule as the return quantity, keyed on
	 * SDUnit.
	 */
	private void updateDRTQtyConversion() {
		if(data.EDQty>0 && data.UnitType.trim().equals("Simple")){
			if(data.SDUnit.equals(data.Unit)){
				data.DConvQty=dbUtils.roundValue(data.EDQty, data.MUNOD);
				data.ADConvQty=dbUtils.roundValue((data.EDQty*data.Conversion)/(data.Denom),data.ALTUNOD);
			}else{
				data.DConvQty=0;
				if(data.Conversion>0)
					data.DConvQty=dbUtils.roundValue((data.EDQty*data.Denom)/(data.Conversion),data.MUNOD);
				data.ADConvQty=dbUtils.roundValue(data.EDQty, data.ALTUNOD);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(data.DConvQty).append(data.FirstUnit).append((data.ADConvQty>0)?("="+data.ADConvQty+data.SecondUnit):"");
			data.DQtyString=sb.toString();
		}
	}



	/**
	 * Converts the replacement quantity using SRDUnit. The converted values are set only for
	 * "Simple" items, but RPDQty is copied from ERPDQty for any positive entry.
	 */
	private void updateDRPQtyConversion() {
		if(data.ERPDQty>0 ){
			if(data.UnitType.trim().equals("Simple")){
				if(data.SRDUnit.equals(data.Unit)){
					data.RDConvQty=dbUtils.roundValue(data.ERPDQty, data.MUNOD);
					data.ARDConvQty=dbUtils.roundValue((data.ERPDQty*data.Conversion)/(data.Denom),data.ALTUNOD);
				}else{
					data.RDConvQty=0;
					if(data.Conversion>0)
						data.RDConvQty=dbUtils.roundValue((data.ERPDQty*data.Denom)/(data.Conversion),data.MUNOD);
					data.ARDConvQty=dbUtils.roundValue(data.ERPDQty, data.ALTUNOD);
				}
				StringBuilder sb = new StringBuilder();
				sb.append(data.RDConvQty).append(data.FirstUnit).append((data.ARDConvQty>0)?("="+data.ARDConvQty+data.SecondUnit):"");
				data.RDQtyString=sb.toString();
			}
			data.RPDQty=data.ERPDQty;
		}
	}

	/**
	 * Converts the free quantity using SFUnit, with main, second and third unit cases like the
	 * sale quantity. FQty takes the entered value whenever it is positive, whatever the unit type.
	 */
	private void updateEFQtyConversion() {

		if(data.EFQty>0){
			if(data.UnitType.trim().equals("Simple")){
				if(data.SFUnit.equals(data.Unit)){
					data.FConvQty=dbUtils.roundValue(data.EFQty, data.MUNOD);
					data.AFConvQty=dbUtils.roundValue((data.EFQty*data.Conversion)/(data.Denom),data.ALTUNOD);
					updateTFQty_wr_MainUnit_AltUnit();
				}else if(data.SFUnit.equals(data.SecondUnit)){
					data.FConvQty=0;
					if(data.Conversion>0)
						data.FConvQty=dbUtils.roundValue((data.EFQty*data.Denom)/(data.Conversion),data.MUNOD);
					data.AFConvQty=dbUtils.roundValue(data.EFQty, data.ALTUNOD);
					updateTFQty_wr_MainUnit_AltUnit();
				}else if(data.SFUnit.equals(data.ThirdUnit)){
					data.FConvQty=0;
					data.AFConvQty=0;
					data.TFConvQty=dbUtils.roundValue(data.EFQty, data.TUNOD);
					// Third-unit free quantities are converted through the unit named by
					// TURelatedto. Each division is guarded by its factor being positive;
					// otherwise the target stays 0.
					if(data.TURelatedto.equals(data.FirstUnit)){
						if(data.TConversion>0)
							data.FConvQty=dbUtils.roundValue((data.TFConvQty*data.TDenom)/(data.TConversion),data.MUNOD);
						data.AFConvQty=dbUtils.roundValue((data.FConvQty*data.Conversion)/(data.Denom),data.ALTUNOD);
					}else{
						if(data.TConversion>0)
							data.AFConvQty=dbUtils.roundValue((data.TFConvQty*data.TDenom)/(data.TConversion),data.ALTUNOD);
						if(data.Conversion>0)
							data.FConvQty=dbUtils.roundValue((data.AFConvQty*data.Denom)/(data.Conversion),data.MUNOD);
					}
				}
				StringBuilder sb = new StringBuilder();
				sb.append(data.FConvQty).append(data.FirstUnit).append((data.AFConvQty>0)?("="+data.AFConvQty+data.SecondUnit):"");
				data.FQtyString=sb.toString();
			}
			data.FQty=data.EFQty;
		}

	}


	/**
	 * Derives the third-unit sale quantity from the main quantity when TURelatedto equals Unit,
	 * and from the alternate quantity otherwise, rounded to TUNOD decimals.
	 */
	private void updateTQty_wr_MainUnit_AltUnit() {
		if(data.ThirdUnit.trim().length()>=0){
			if(data.TURelatedto.equals(data.Unit)){
				data.TConvQty=dbUtils.roundValue((data.ConvQty*data.TConversion)/(data.TDenom), data.TUNOD);
			}else{
				data.TConvQty=dbUtils.roundValue((data.AConvQty*data.TConversion)/(data.TDenom),data.TUNOD);
			}
		}

	}

	/**
	 * Derives the third-unit free quantity the same way from FConvQty or AFConvQty.
	 */
	private void updateTFQty_wr_MainUnit_AltUnit() {
		if(data.ThirdUnit.trim().length()>=0){
			if(data.TURelatedto.equals(data.Unit)){
				data.TFConvQty=dbUtils.roundValue((data.FConvQty*data.TConversion)/(data.TDenom), data.TUNOD);
			}else{
				data.TFConvQty=dbUtils.roundValue((data.AFConvQty*data.TConversion)/(data.TDenom),data.TUNOD);
			}
		}

	}

	private void priceListDetails() {
		pricelistPrice();
	}

	/**
	 * Fills the holder's billable quantities and units from the converted values, then sets the
	 * sale and return rate and discount fields. With a price list, the values come from ItemPrice
	 * slabs. Without one, they come from SalesRate or the rate already entered.
	 */
	private void pricelistPrice() {
		if(priceList.length()>0){
			if(data.EQty>0){
				// ipUnit decides whether Qty is counted in the first or the second unit. The same
				// choice decides which converted quantity is matched against the price slabs.
				if(data.ipUnit.equalsIgnoreCase(data.FirstUnit)){
					data.Qty=data.ConvQty;
					data.SelectedUnit=data.FirstUnit;
				}else{
					data.Qty=data.AConvQty;
					data.SelectedUnit=data.SecondUnit;
				}
				data.RateUnit=(data.RateUnit.length()>=0)?data.RateUnit:data.Unit;
				// A row matches when FromQty is 0 or at most Qty and ToQty is 0 or above Qty, so
				// FromQty is inclusive and ToQty exclusive: a Qty of 10 falls in a 10–20 slab, not
				// a 5–10 slab. The query has no ORDER BY, and the first returned row is used.
				Cursor cur = MRApplication.db.rawQuery("SELECT Rate,Discount,Unit from ItemPrice WHERE CompanyId=? AND " +
						"PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{dbUtils.getCompanyId(), priceList,String.valueOf(data.ItemId),String.valueOf(data.Qty),String.valueOf(data.Qty) });
				if(cur!=null){
					if(cur.getCount()>0){
						cur.moveToPosition(0);
						// The row's unit becomes RateUnit, so the stored rate is tied to the unit
						// it was priced in.
						data.RateUnit=cur.getString(2).trim();
						// A zero price-list rate falls back to the item's SalesRate; if that is
						// also zero, the field is blanked.
						etRate.setText((cur.getDouble(0)>0)?String.format(MRApplication.decimal.format(cur.getDouble(0))):((data.SalesRate>0)?String.format(MRApplication.decimal.format(data.SalesRate)):""));
						// With the party-item last-discount option on, and for any voucher except
						// SALESRETURN, the discount is the last one entered for this item and
						// party. Otherwise it is the slab's discount, blank when that is zero.
						if(dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")){
							double enteredDisc=MRApplication.dbUtils.getEnteredDiscount(data.ItemId,LID,transaction);
							etDisc.setText((enteredDisc>0)?String.format(MRApplication.decimal.format(enteredDisc)):"");
						}else
							etDisc.setText((cur.getDouble(1)>0)?String.format(MRApplication.decimal.format(cur.getDouble(1))):"");
					}else
						etRate.setText((data.SalesRate>0)?MRApplication.decimal.format(data.SalesRate):((data.ERate>0)?String.valueOf(data.ERate):""));
					cur.close();
				}else {
					etRate.setText((data.SalesRate>0)?MRApplication.decimal.format(data.SalesRate):((data.ERate>0)?String.valueOf(data.ERate):""));
				}
			}
			// Return and damage are priced together: their combined quantity, for example 3
			// returned plus 2 damaged = 5, selects the slab.
			if(data.ERTQty > 0 || data.EDQty > 0) {
				if (data.ipUnit.equalsIgnoreCase(data.FirstUnit)) {
					data.RTQty = data.RTConvQty;
					data.DQty = data.DConvQty;
					data.RTUnit= data.FirstUnit;
					data.DUnit= data.FirstUnit;
				} else {
					data.RTQty = data.ARTConvQty;
					data.DQty = data.ADConvQty;
					data.RTUnit= data.SecondUnit;
					data.DUnit= data.SecondUnit;
				}
				data.RTRateUnit = (data.RateUnit.length() >= 0) ? data.RateUnit : data.RUnit;
				Cursor cur = MRApplication.db.rawQuery("SELECT Rate,Discount,Unit from ItemPrice WHERE CompanyId=? " +
						"AND PriceList=? COLLATE NOCASE AND ItemID=?  and (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)", new String[]{dbUtils.getCompanyId(), priceList, String.valueOf(data.ItemId), String.valueOf(data.RTQty+data.DQty), String.valueOf(data.RTQty+data.DQty)});

				if (cur != null) {
					if (cur.getCount() > 0) {
						cur.moveToPosition(0);
						data.RTRateUnit = cur.getString(2).trim();
						// The return rate uses the same fallbacks as the sale rate: slab rate,
						// then SalesRate, then blank.
						etRTRate.setText((cur.getDouble(0) > 0) ? String.format(MRApplication.decimal.format(cur.getDouble(0))) : ((data.SalesRate > 0) ? MRApplication.decimal.format(data.SalesRate) : ""));
						if (dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {
							double enteredDisc = MRApplication.dbUtils.getEnteredDiscount(data.ItemId, LID, transaction);
							etRTDisc.setText((enteredDisc > 0) ? String.format(MRApplication.decimal.format(enteredDisc)) : "");
						} else
							etRTDisc.setText((cur.getDouble(1) > 0) ? String.format(MRApplication.decimal.format(cur.getDouble(1))) : "");
					} else
						etRTRate.setText((data.SalesRate > 0) ? MRApplication.decimal.format(data.SalesRate) : ((data.RERate > 0) ? String.valueOf(data.RERate) : ""));
					cur.close();
				} else
					etRTRate.setText((data.SalesRate > 0) ? MRApplication.decimal.format(data.SalesRate) : ((data.RERate > 0) ? String.valueOf(data.RERate) : ""));
			}
		}else{
			// Without a price list, only the quantities and units are copied. The rate field is
			// set to SalesRate or the previous entry, and the discount fields are not changed.
			if(data.EQty>0) {
				if (data.ipUnit.equalsIgnoreCase(data.FirstUnit)) {
					data.Qty=data.ConvQty;
					data.DUnit= data.FirstUnit;
					data.RTUnit= data.FirstUnit;
				} else {
					data.Qty=data.AConvQty;
					data.DUnit= data.SecondUnit;
					data.RTUnit= data.SecondUnit;
				}
				data.RateUnit=data.Unit;
				etRate.setText((data.SalesRate>0)?MRApplication.decimal.format(data.SalesRate):((data.ERate>0)?String.valueOf(data.ERate):""));
			}
			if(data.ERTQty>0 || data.EDQty>0) {
				if (data.ipUnit.equalsIgnoreCase(data.FirstUnit)) {
					data.RTQty = data.RTConvQty;
					data.DQty = data.DConvQty;
				} else {
					data.RTQty = data.ARTConvQty;
					data.DQty = data.ADConvQty;
				}
				data.RTRateUnit=data.RUnit;
				etRTRate.setText((data.SalesRate>0)?MRApplication.decimal.format(data.SalesRate):((data.RERate>0)?String.valueOf(data.RERate):""));
			}
		}
	}

	/**
	 * Recomputes the effective rates, the sale, return and damage amounts, their discounts and the
	 * net totals from the holder, then writes the three total labels.
	 */
	private void updateToal() {
		data.Rate=data.ERate;
		data.RRate=data.RERate;
		// For tax-inclusive entry, the tax share is removed from the typed rate. With ERate 118,
		// IGST 18 and CESS 0: 118 - 118*18/118 = 100.
		if(dbUtils.getInclusiveRate().equals("Yes")){
			data.Rate=dbUtils.roundValue(data.ERate  - (((data.ERate * (data.IGST+data.CESS)) / (data.IGST+data.CESS+100.00))), currencyNOD);
			data.RRate=dbUtils.roundValue(data.RERate  - (((data.RERate * (data.IGST+data.CESS)) / (data.IGST+data.CESS+100.00))), currencyNOD);

			// Under this combination of flags, KFCESS is also stripped. With IGST 18, CESS 0 and
			// KFCESS 1, a rate of 119 becomes 119 - 119*19/119 = 100.
			if(dbUtils.isLegacyRounding() && ledgerIntraSate && !ledgerisRegular && dbUtils.isLegacyTaxMode()) {
				data.Rate = dbUtils.roundValue(data.ERate - (((data.ERate * (data.IGST + data.CESS + data.KFCESS)) / (data.IGST + data.CESS + data.KFCESS + 100.00))), currencyNOD);
				data.RRate = dbUtils.roundValue(data.RERate - (((data.RERate * (data.IGST + data.CESS + data.KFCESS)) / (data.IGST + data.CESS + data.KFCESS + 100.00))), currencyNOD);
			}

		}
		// Amounts are rounded to currency decimals; for example, Qty 2 at Rate 100 gives 200.00.
		// Return and damage both use the return rate RRate.
		double sAmount=dbUtils.roundValue(data.Qty*data.Rate, currencyNOD);

		double rtAmount=dbUtils.roundValue(data.RTQty*data.RRate, currencyNOD);
		double dAmount=dbUtils.roundValue(data.DQty*data.RRate, currencyNOD);

		double rdAmount=rtAmount + dAmount;
		// These defaults treat the entered values as amounts; the percentage branch below replaces
		// them.
		data.RDiscAmt=data.REDisc;
		data.DiscAmt=data.EDisc;



		// RDiscType decides both the sale and the return handling. With "Perc", entries are
		// percentages: sAmount 200 with EDisc 10 gives DiscAmt 20, and the return percentage is
		// applied to the return and damage amounts separately.
		if(data.RDiscType.equals("Perc")){
			data.DiscAmt = dbUtils.roundValue(sAmount*data.EDisc/100.00, currencyNOD);
			data.RRTDiscAmt = dbUtils.roundValue(rtAmount*data.REDisc/100.00, currencyNOD);
			data.RDDiscAmt = dbUtils.roundValue(dAmount*data.REDisc/100.00, currencyNOD);
			data.RDiscAmt=data.RRTDiscAmt+data.RDDiscAmt;
			data.Disc=data.EDisc;
			data.RDisc=data.REDisc;
		}else {
			if(data.EDisc>0)
				data.Disc = (sAmount>0)?dbUtils.roundValue((100.00*data.EDisc)/sAmount, currencyNOD):0;

			if(data.REDisc>0)
				data.RDisc = dbUtils.roundValue((100.00*data.REDisc)/rdAmount, currencyNOD);

			data.RRTDisc=data.RDisc;
			data.RDDisc=data.RDisc;
			data.RRTDiscAmt = dbUtils.roundValue(rtAmount*data.RDisc/100.00, currencyNOD);
			data.RDDiscAmt = dbUtils.roundValue(dAmount*data.RDisc/100.00, currencyNOD);
			data.RDiscAmt=data.RRTDiscAmt+data.RDDiscAmt;
		}

		// The net amounts stay tax-exclusive. The return total covers both return and damage, and
		// the line total is sale minus that.
		data.STotalAMT=sAmount-data.DiscAmt;
		data.RTTotalAMT=rtAmount-data.RRTDiscAmt;
		data.DTotalAMT=dAmount-data.RDDiscAmt;
		data.RTDTotalAMT=rdAmount-data.RDiscAmt;

		// When inclusive rates are shown as entered, the labels add the taxes back. For example,
		// STotalAMT 180 with IGST 18 shows 212.40. Only the display changes; the stored totals
		// stay exclusive.
		if(dbUtils.isEListWithIncRate() &&dbUtils.getInclusiveRate().equals("Yes")) {
			double sTotal = dbUtils.roundValue(data.STotalAMT * (100.00 + data.IGST + data.CESS + data.KFCESS) / 100.00, currencyNOD);
			double rtTotal = dbUtils.roundValue(data.RTDTotalAMT * (100.00 + data.IGST + data.CESS + data.KFCESS) / 100.00, currencyNOD);
			tvSTotal.setText(String.format("%." + currencyNOD + "f", sTotal));
			tvRTTotal.setText(String.format("%." + currencyNOD + "f", rtTotal));
			tvTotal.setText(String.format("%." + currencyNOD + "f", (sTotal - rtTotal)));
		}else {
			tvSTotal.setText(String.format("%." + currencyNOD + "f", data.STotalAMT));
			tvRTTotal.setText(String.format("%." + currencyNOD + "f", data.RTDTotalAMT));
			tvTotal.setText(String.format("%." + currencyNOD + "f", (data.STotalAMT - data.RTDTotalAMT)));
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel returns RESULT_CANCELED without writing the cart.
		if(v==btnCancel){
			Intent intent=new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}else if(v==btnSave){
			// Save parses the fields with the same blank, "0" and "." rule as the watchers.
			double ertQty=0,edQty=0, dQty=0, rpQty = 0;
			rpQty=(etRPQty.getText().toString().trim().length()>0 &&
					!etRPQty.getText().toString().trim().equals("0")&&
					!etRPQty.getText().toString().trim().equals("."))?Double.parseDouble(etRPQty.getText().toString().trim()):0;
			ertQty=(etRTQty.getText().toString().trim().length()>0 &&
					!etRTQty.getText().toString().trim().equals("0")&&
					!etRTQty.getText().toString().trim().equals("."))?Double.parseDouble(etRTQty.getText().toString().trim()):0;
			edQty=(etDQty.getText().toString().trim().length()>0 &&
					!etDQty.getText().toString().trim().equals("0")&&
					!etDQty.getText().toString().trim().equals("."))?Double.parseDouble(etDQty.getText().toString().trim()):0;
			double fqty=(etFQty.getText().toString().trim().length()>0 &&
					!etFQty.getText().toString().trim().equals("0")&&
					!etFQty.getText().toString().trim().equals("."))?Double.parseDouble(etFQty.getText().toString().trim()):0;
			dQty=(etQty.getText().toString().trim().length()>0 &&
					!etQty.getText().toString().trim().equals("0")&&
					!etQty.getText().toString().trim().equals("."))?Double.parseDouble(etQty.getText().toString().trim()):0;

			// On save the sale, free and replacement quantities are checked against the closing
			// stock in the unit the watchers use, unless negative stock is allowed or the voucher
			// is a sales return.
			double stockQty=rpQty + dQty + fqty, clsStock=data.ClosingStock;
			// For multi-unit items, the converted values stored in the holder replace the raw
			// field sum. The unit choice follows Denom against Conversion, as in the watchers.
			if (data.ArrayOfUnits.size() > 1){
				stockQty =(data.Denom>data.Conversion)?  data.RDConvQty + data.ConvQty+data.FConvQty :  data.ARDConvQty + data.AConvQty+data.AFConvQty ;
				clsStock =(data.Denom>data.Conversion)? data.ClosingStock : data.AClosingStock;
			}
			// A shortfall only shows a message and keeps the screen open with nothing saved.
			if(!dbUtils.isNegativeStock() && !transaction.equals("SALESRETURN") && stockQty > clsStock){
				Utils.showToast("InSufficient Stock", Toast.LENGTH_LONG);
			}else if(data.ERPDQty>0 || data.EDQty>0 ||data.ERTQty>0 ||data.EQty>0 ||data.EFQty>0) {
				addItemCart(data);
				finish();
			}else
				Utils.showToast("Enter Qty Field", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Writes the holder as a single cart row. The earlier row for the same party, item and company
	 * is deleted first, so saving again replaces the line instead of adding a second one.
	 */
	private void addItemCart(SCombinedItemListDataHolder data) {
		// The delete and the insert use the same three keys, so the insert below takes the place
		// of what was removed.
		MRApplication.db.delete("CombinedItemDetailsCart","PartyID=? and ItemId=? and CompanyId=?",new String[]{String.valueOf(LID),String.valueOf(data.ItemId),dbUtils.getCompanyId()});
		ContentValues cv = new ContentValues();
		cv.put("CompanyId",MRApplication.dbUtils.getCompanyId());
		cv.put("PartyID",LID);
		cv.put("PriceList", priceList);
		cv.put("ItemId", data.ItemId);
		cv.put("EQty", data.EQty);
		cv.put("Qty", data.Qty);
		cv.put("EFQty", data.EFQty);
		cv.put("FQty", data.FQty);
		cv.put("Unit", data.Unit);
		cv.put("ERate", data.ERate);
		cv.put("Rate", data.Rate);
		cv.put("DiscType", data.DiscType);
		cv.put("EDisc", data.EDisc);
		cv.put("Disc", data.Disc);
		cv.put("DiscAmt", data.DiscAmt);
		cv.put("STotalAMT", data.STotalAMT);
		// HasReturn is written as 0 for every row saved from this screen.
		cv.put("HasReturn",0);
		
		cv.put("ERTQty", data.ERTQty);
		cv.put("RTQty", data.RTQty);
		
		// The cart column names ERPQty and RPQty take the holder's ERPDQty and RPDQty.
		cv.put("ERPQty", data.ERPDQty);
		cv.put("RPQty", data.RPDQty);
			
		cv.put("EDQty", data.EDQty);
		cv.put("DQty", data.DQty);
		
		cv.put("RUnit", data.RUnit);
		cv.put("RERate", data.RERate);
		cv.put("RRate", data.RRate);
		cv.put("RDiscType", data.RDiscType);
		cv.put("REDisc", data.REDisc);
		cv.put("RDisc", data.RDisc);
		cv.put("RDiscAmt", data.RDiscAmt);
		cv.put("RRTDisc", data.RRTDisc);
		cv.put("RRTDiscAmt", data.RRTDiscAmt);
		cv.put("RDDisc", data.RDDisc);
		cv.put("RDDiscAmt", data.RDDiscAmt);
		cv.put("RTDTotalAMT", data.RTDTotalAMT);
		cv.put("RTTotalAMT", data.RTTotalAMT);
		cv.put("DTotalAMT", data.DTotalAMT);
	

		cv.put("PriceList", priceList);
		// The price-list rate and unit are stored next to the rate actually used, so both remain
		// on the row.
		cv.put("IPLRate", data.ipRate);
		cv.put("IPLUnit", data.ipUnit);

		cv.put("ConvQty", data.ConvQty);
		cv.put("FConvQty", data.FConvQty);
		cv.put("RTConvQty", data.RTConvQty);
		cv.put("DConvQty", data.DConvQty);
		cv.put("RPConvQty", data.RPConvQty);
		cv.put("RDConvQty", data.RDConvQty);

		cv.put("QtyString", data.QtyString);
		cv.put("FQtyString", data.FQtyString);
		cv.put("RTQtyString", data.RTQtyString);
		cv.put("DQtyString", data.DQtyString);
		cv.put("RPQtyString", data.RPQtyString);
		cv.put("RDQtyString", data.RDQtyString);
		cv.put("FUnit", data.FUnit);
		cv.put("RTUnit", data.RTUnit);
		cv.put("DUnit", data.DUnit);
		cv.put("RPUnit", data.RPUnit);
		cv.put("RDUnit", data.RDUnit);
		cv.put("AConvQty", data.AConvQty);
		cv.put("AFConvQty", data.AFConvQty);
		cv.put("ARTConvQty", data.ARTConvQty);
		cv.put("ADConvQty", data.ADConvQty);
		cv.put("ARPConvQty", data.ARPConvQty);
		cv.put("ARDConvQty", data.ARDConvQty);
		cv.put("RateUnit", data.RateUnit);
		cv.put("RTRateUnit", data.RTRateUnit);
		cv.put("SRTUnit", data.SRTUnit);
		cv.put("SDUnit", data.SDUnit);
		cv.put("SRPUnit", data.SRPUnit);
		cv.put("SRDUnit", data.SRDUnit);
		cv.put("TConvQty", data.TConvQty);
		cv.put("TFConvQty", data.TFConvQty);
		// ContentValues keys must match the CombinedItemDetailsCart column names, or the insert
		// fails for the row.
		MRApplication.db.insert("CombinedItemDetailsCart",null,cv);
		finish();
	}


}
