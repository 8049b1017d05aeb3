/*
 * Edits one item line of a sale, sale order or sales return: it loads the item holder passed in
 * the intent, shows stock, units, rate and a tax breakdown, recalculates as the user types, and
 * writes the line into the ItemDetailsCart table on save. Text watchers and spinner listeners
 * write into the shared holder, then call updateEQtyConversion or updateEFQtyConversion to express
 * the entered quantity in first, second and third units. Next, priceListDetails or pricelistPrice
 * picks a rate. Finally updateToal prices the line and calls updateSubTotalLedger, which has
 * SQLite round each tax amount, refills the ledger map and redraws it through updateLedgerView.
 * Stock checks compare converted quantities with closing stock and either refuse the entry or ask
 * whether negative stock is allowed. onCreate must load the database handles, the permissions, the
 * intent extras and the ledger map before setEntryScreenDetails runs, because that method reads
 * all of them.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.LinkedHashMap;

public class UpdateItemDialogEntryActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Application feature flags read throughout: EXCS and CESS add tax rows, AUT unlocks the unit
	 * spinners, LBR switches rate lookup to party history, SOL affects sale-order stock refusal,
	 * freeQty and itemImage toggle views.
	 */
	private ApplicationPermissions permissions;
	private UserMenuSettings userPermissions;
	private TextView tvDisplayName, tvTotal, tvminRate;
	private TextView tvBalanceStock, tvUnit, tvQtyString, tvFQtyString;
	private ImageView ivItemImage;
	private EditText etQty, etRate, etDisc, etFQty;
	private View btnCancel, FQtyField;
	/**
	 * From the intent: an intrastate GST line is split into SGST and CGST, otherwise IGST is used;
	 * a non-regular intrastate party under legacy rounding also gets a KFCESS row.
	 */
	private boolean ledgerIntraSate, ledgerisRegular;
	private View btnSave, rateField, vwDiscount;
	/**
	 * Replaced in onCreate by the FROM extra; the code compares it with SALES, SALEORDER and
	 * SALESRETURN to choose stock rules, history tables and discount handling.
	 */
	private String transaction = "SALES";
	/**
	 * LID is the party id used in every cart and history query; currencyNOD is the number of
	 * decimals used to round amounts and format rates.
	 */
	private int LID, currencyNOD;
	/**
	 * Selects which tax rows the ledger holds; "GST" and "VAT" are handled, and any other value
	 * leaves only TOTAL, EXCISE and CESS.
	 */
	private String taxType;
	/**
	 * spUnit sets the unit of the entered quantity (SBUnit), spUnit2 the unit of the free quantity
	 * (SFUnit), and spUnit3 the unit the rate is quoted in (RateUnit).
	 */
	private Spinner spUnit, spUnit2, spUnit3;
	private LinearLayout llTaxField;
	private TextView tvItemAlias,tvItemCode;

	// Selected unit of the spinner
	private String SelectedUnit = "", SelectedUnit2 = "",
			SelectedUnit3 = "";
	/**
	 * onCreate points both fields at the same deserialized holder, so a write through either is
	 * seen through the other.
	 */
	private SItemListDataHolder data, dataSr;
	/**
	 * Both start true, so the first selection callback of spUnit and of spUnit3 (fired when their
	 * adapters are filled during setup) only clears the flag and skips the price lookup.
	 */
	private boolean initFlag, initFlagRate;
	private LayoutInflater minFlater;
	/**
	 * Price list name from the intent; an empty name skips the ItemPrice lookup and falls back to
	 * the item's sales rate.
	 */
	private String priceList;
	/**
	 * Label-to-amount map shown as tax rows; insertion order is kept, so TOTAL, put first in
	 * setEntryScreenDetails, stays at the top.
	 */
	private LinkedHashMap<String, Double> ledger = null;
	private final boolean isFreeItemScheme = false;
	/**
	 * Subtracted from closing stock in each stock check; nothing in this class changes them from
	 * 0.0, so the limit is the full closing stock.
	 */
	private double schemeConvQty = 0.0;
	private double schemeAConvQty = 0.0;

	/**
	 * Saves Qty entered in cart
	 */
	private void saveQty() {
		// Removes any cart row for this party, item and server master id; the existence query
		// below uses the same filter.
		MRApplication.db.delete("ItemDetailsCart",
				"PartyID=? and ItemID=? and ServerMId=?",
				new String[] { String.valueOf(this.LID),
						String.valueOf(data.ItemId),String.valueOf(data.RefServerMId)  });

		// With a free-item scheme, also drops the scheme's free item row when both its quantities
		// are zero or less, and every scheme row recorded for this item.
		if (BaseActivity.dbUtils.isFreeItemScheme()) {
			BaseActivity.db.delete("ItemDetailsCart",
					"PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
					new String[] { String.valueOf(this.LID),
							BaseActivity.dbUtils.getCompanyId(),String.valueOf(BaseActivity.dbUtils.getSchemeItemId(this.LID, data.ItemId)) });
			BaseActivity.db.delete("SchemeDetailsCart",
					"PartyID=? And CompanyId=? and SchemeFor=?",
					new String[] { String.valueOf(this.LID),
							BaseActivity.dbUtils.getCompanyId(),String.valueOf(data.ItemId) });
		}

		// One cart row is built from the holder exactly as the conversion, price and total methods
		// last left it, so those must have run before saving.
		ContentValues values = new ContentValues();
		values.put("CompanyId", MRApplication.dbUtils.getCompanyId());
		values.put("PartyID", this.LID);
		values.put("ItemId", data.ItemId);
		values.put("EQty", data.EQty);
		values.put("ERate", data.ERate);
		values.put("Unit", data.SelectedUnit);
		values.put("Rate", data.Rate);
		values.put("Qty", data.Qty);
		values.put("Disc", data.Disc);
		values.put("DiscAmt", data.DiscAmt);
		values.put("TotalAMT", data.TotalAMT);
		values.put("EDisc", data.EDisc);
		values.put("DiscType", data.DiscType);
		values.put("EFQty", data.EFQty);
		values.put("FQty", data.FQty);
		values.put("STKNegPermission", data.STKNegPermission);
		// The price list comes from the intent field rather than from the holder.
		values.put("PriceList", priceList);
		values.put("ServerMId", data.RefServerMId);
		values.put("IPLRate", data.ipRate);
		values.put("IPLUnit", data.ipUnit);
		values.put("ConvQty", data.ConvQty);
		values.put("FConvQty", data.FConvQty);
		values.put("QtyString", data.QtyString);
		values.put("FQtyString", data.FQtyString);
		values.put("FUnit", data.FUnit);
		values.put("AConvQty", data.AConvQty);
		values.put("AFConvQty", data.AFConvQty);
		values.put("RateUnit", data.RateUnit);
		values.put("SBUnit", data.SBUnit);
		values.put("SFUnit", data.SFUnit);
		values.put("TConvQty", data.TConvQty);
		values.put("TFConvQty", data.TFConvQty);
		values.put("XBarcode", data.XBarcode);
		values.put("XBarUnit", data.XBarUnit);
		values.put("XBarPrice", data.XBarPrice);
		values.put("XBarPriceType", data.XBarPriceType);

		// Decides between update and insert by looking for a row with the same party, item and
		// server master id.
		Cursor cur = MRApplication.db
				.rawQuery(
						"SELECT ItemID From ItemDetailsCart WHERE PartyID=? and ItemID=? and ServerMId=?",
						new String[] { String.valueOf(this.LID),
								String.valueOf(data.ItemId),String.valueOf(data.RefServerMId) });

		// The update matches on party and item only.
		if (cur != null && cur.getCount() > 0) {
			MRApplication.db.update("ItemDetailsCart", values,
					"PartyID=? and ItemID=?",
					new String[] { String.valueOf(this.LID),
							String.valueOf(data.ItemId)});
			cur.close();
		} else {
			MRApplication.db.insert("ItemDetailsCart", null, values);
			if (cur != null)
				cur.close();
		}
		// Closing the activity ends the edit; the result reaches the rest of the app only through
		// the ItemDetailsCart table.
		finish();
	}

	/**
	 * Fills the Ledger map with zero values for the taxes that are applicable
	 */
	private void setEmptyLedgers() {
		// The keys put here mirror the branches of updateSubTotalLedger, so a line with no
		// positive total still shows each applicable tax row with 0; for example intrastate
		// regular GST with CESS on gives SGST, CGST and CESS.
		if (permissions.EXCS == 1)
			ledger.put("EXCISE", 0.0);

		// taxType must be non-null here, because equals is called on it.
		if (taxType.equals("GST")) {
			if (ledgerIntraSate) {
				ledger.put("SGST", 0.0);
				ledger.put("CGST", 0.0);
				if ((!ledgerisRegular) && BaseActivity.dbUtils.isLegacyRounding())
					ledger.put("KFCESS", 0.0);				
			} else
				ledger.put("IGST", 0.0);
		} else if (taxType.equals("VAT")) {
			ledger.put("VAT", 0.0);
		}
		
		if (permissions.CESS == 1)
			ledger.put("CESS", 0.0);
	}

	/**
	 * Fills the dialog from the holder once, from onCreate: permissions, names, image, stock, unit
	 * spinners, minimum rate and the entered values. With the skip-quantity setting it may also
	 * pre-enter a quantity of 1.
	 */
	private void setEntryScreenDetails() {
		if (userPermissions != null) {
			this.etRate.setEnabled(userPermissions.E != 0);
			this.etDisc.setEnabled(userPermissions.I != 0);
			this.vwDiscount
					.setVisibility(userPermissions.HDSC == 1 ? View.GONE
							: View.VISIBLE);
		}

		// The AUT flag locks or unlocks all three unit spinners together.
		if (permissions.AUT == 1) {
			
			spUnit.setEnabled(true);
			spUnit2.setEnabled(true);
			spUnit3.setEnabled(true);			
		} else {
			spUnit.setEnabled(false);
			spUnit2.setEnabled(false);
			spUnit3.setEnabled(false);			
		}
		// TOTAL goes in before the tax keys so the ordered map shows it first.
		ledger.put("TOTAL", 0.0);
		setEmptyLedgers();

		tvDisplayName.setText(dataSr.ItemName);
		
		// Alias and code appear only when non-empty and the matching setting allows it; this
		// overrides the visibility set earlier in onCreate.
		if(data.Alias.isEmpty())
			tvItemAlias.setVisibility(View.GONE);
		else {
			tvItemAlias.setVisibility(BaseActivity.dbUtils.isShowItemAlias()?View.VISIBLE:View.GONE);
			tvItemAlias.setText(data.Alias);
		}
		
		if(data.ItemCode.isEmpty())
			tvItemCode.setVisibility(View.GONE);
		else {
			tvItemCode.setVisibility(BaseActivity.dbUtils.isShowItemCode()?View.VISIBLE:View.GONE);
			tvItemCode.setText(data.ItemCode);
		}

		// NO_CACHE tells Picasso not to read from or write to its memory cache, so the picture is
		// loaded again each time the dialog opens.
		if (permissions.itemImage == 1) {
			Picasso.get().load(data.url).fit().centerCrop()
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.placeholder(R.drawable.itemphoto).into(ivItemImage);
		}

		// Stock text in the first unit, plus the second unit in brackets when one exists and is
		// not "Not Applicable"; e.g. ClosingStock 12 BOX, AClosingStock 144 PCS gives "CL.ST : 12
		// BOX (144 PCS)" under MRApplication.decimal formatting.
		String closeStock = MRApplication.decimal.format(dataSr.ClosingStock)
				+ " " + dataSr.FirstUnit
				+ ((dataSr.SecondUnit.trim().length() > 0
						&& !dataSr.SecondUnit.trim().equals("Not Applicable") ? " ("
						+ MRApplication.decimal.format(dataSr.AClosingStock)
						+ " "
						+ dataSr.SecondUnit
						+ ")"
						: ""));
		tvBalanceStock.setText("CL.ST : " + closeStock);

		tvUnit.setText(dataSr.SelectedUnit);
		// Starting units: the saved quantity and free units, and a rate unit that falls back to
		// Unit when RateUnit is blank.
		SelectedUnit =  dataSr.SBUnit;
		SelectedUnit2 = dataSr.SFUnit;
		SelectedUnit3 =  ((dataSr.RateUnit.trim().length() > 0) ? dataSr.RateUnit
				: dataSr.Unit).trim();
		
		spUnit.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinneritem,
				dataSr.ArrayOfUnits));
		spUnit2.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinneritem,
				dataSr.ArrayOfUnits));
		spUnit3.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinneritem,
				dataSr.ArrayOfUnits));	
		
		 // Each spinner is positioned by looking up its unit name in the same unit list.
		 spUnit.setSelection(dataSr.ArrayOfUnits
		 			.indexOf(SelectedUnit));
		 spUnit2.setSelection(dataSr.ArrayOfUnits
		 			.indexOf(SelectedUnit2));
		 spUnit3.setSelection(dataSr.ArrayOfUnits
		 			.indexOf(SelectedUnit3));
		 		 			 
		 tvminRate.setText((dataSr.minRate>0)?(String.format("%." + currencyNOD
					+ "f", dataSr.minRate)+" "+data.RateUnit):"NA");

		

		// A zero or negative saved value is shown as an empty field rather than "0".
		this.etQty.setText(dataSr.EQty > 0 ? MRApplication.decimal
				.format(dataSr.EQty) : "");

		this.etFQty.setText(dataSr.EFQty > 0 ? MRApplication.decimal
				.format(dataSr.EFQty) : "");

		this.data.ERate = dataSr.ERate;
		this.etRate.setText(dataSr.ERate > 0 ? MRApplication.decimal
				.format(dataSr.ERate) : "");
		this.etDisc.setText(dataSr.EDisc > 0 ? MRApplication.decimal
				.format(dataSr.EDisc) : "");

		// With the skip-quantity setting, a line that has neither quantity nor free quantity gets
		// a quantity of 1. It then goes through the same steps as typing: conversion, rate lookup,
		// re-reading the fields, and the stock check.
		if (BaseActivity.dbUtils.isSkipQtyEntry()){
			if(this.data.EQty==0.00 && this.data.EFQty==0.00) {
				this.etQty.setText("1");
				data.EQty = 1;
				updateEQtyConversion();
				
				// The rate lookup may rewrite the rate and discount fields, which is why they are
				// parsed again afterwards.
				priceListDetails();
	
				// Blank, "0" and "." count as 0; any other text goes to Double.parseDouble, which
				// throws NumberFormatException on non-numeric input.
				double ERate = (this.etRate.getText().toString().trim().length() > 0
						&& !this.etRate.getText().toString().trim().equals("0") && !this.etRate.getText().toString().trim().equals("."))? Double.parseDouble(this.etRate.getText().toString().trim()): 0.00;			
				data.ERate = ERate;
	
				double EDisc = (this.etDisc.getText().toString().trim().length() > 0
						&& !this.etDisc.getText().toString().trim().equals("0") && !this.etDisc.getText().toString().trim().equals("."))? Double.parseDouble(this.etDisc.getText().toString().trim()): 0.00;			
				data.EDisc = EDisc;
	
				double FQty = (this.etFQty.getText().toString().trim().length() > 0
						&& !this.etFQty.getText().toString().trim().equals("0") && !this.etFQty.getText().toString().trim().equals("."))? Double.parseDouble(this.etFQty.getText().toString().trim()): 0.00;			
				data.EFQty = FQty;
				updateEFQtyConversion();
	
				// Stock is checked only for SALES when negative stock is off, or for SALEORDER
				// when order negative stock is off.
				if (data.EQty > 0 && ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
						|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")))) {
					double actual_stock = 0;
					// Multi-unit items are compared in the first unit when Denom > Conversion,
					// otherwise in the second unit; e.g. Conversion 12, Denom 1 and 2 BOX entered
					// gives AConvQty 24, which is checked against AClosingStock.
					if (data.ArrayOfUnits.size() > 1) {
						if (data.Denom > data.Conversion)
							actual_stock = data.ConvQty + data.FConvQty;
						else
							actual_stock = data.AConvQty + data.AFConvQty;
					} else
						actual_stock = data.EQty + data.EFQty;
	
					// The limit is taken in the same unit as actual_stock, less any scheme
					// quantity already reserved.
					if (actual_stock > ((data.ArrayOfUnits.size() > 1 && !(data.Denom > data.Conversion)) ?data.AClosingStock - this.schemeAConvQty : data.ClosingStock-this.schemeConvQty)) {
						// For a sale order, the line is refused outright only when SOL or LSH is
						// 0; otherwise the user is asked, unless permission was already given.
						if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
								|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
										&& (permissions.SOL == 0 || userPermissions.LSH == 0))) {
							clearEnteredQty();
	
							Utils.showToast("Insufficient Stock",Toast.LENGTH_LONG);
						} else if (!data.STKNegPermission.equals("Yes")) {
							// Checking permission for Negative Stock:
							AlertDialog.Builder alert = new AlertDialog.Builder(
									UpdateItemDialogEntryActivity.this);
							alert.setMessage(data.ItemName+ " has Only "
									+ data.ClosingStock + " " + data.Unit
									+".\nDo you want to add Item with NEGATIVE stock?");
							alert.setTitle("Warning");
	
							alert.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Yes only records permission; the total was already
											// refreshed by the updateToal call at the end of this
											// method, because show() does not wait for an answer.
											data.STKNegPermission = "Yes";
										}
									});
	
							alert.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// No removes the prefilled quantity and reprices the
											// line without it.
											clearEnteredQty();
											updateToal();
											
											dialog.dismiss();
										}
									});
	
							alert.create();
							alert.show();
						}
					}
				}
			}
		}

		// Runs whether or not a dialog is shown, because the alert is asynchronous.
		updateToal();
	}

	/** Clears the quantity field and the quantities held in data, as a refused line needs. */
	private void clearEnteredQty() {
		// Free quantity, rate and discount are left as they are.
		etQty.setText("");
		data.EQty = 0.00;
		data.ConvQty = 0.00;
		data.AConvQty = 0.00;
		data.TConvQty = 0.00;
		data.QtyString = "";
		tvQtyString.setText("");
	}

	/**
	 * For "Simple" unit types, turns the free quantity entered in SFUnit into first-unit
	 * (FConvQty), second-unit (AFConvQty) and third-unit (TFConvQty) amounts, where second = first
	 * × Conversion / Denom. Each is rounded to its unit's decimals (MUNOD, ALTUNOD, TUNOD). Other
	 * unit types only copy EFQty to FQty.
	 */
	private void updateEFQtyConversion() {
		if (data.UnitType.trim().equals("Simple")) {
			// Entered in the first unit: e.g. EFQty 2, Conversion 12, Denom 1 gives FConvQty 2 and
			// AFConvQty 24, shown as "24" followed by the second unit name.
			if (data.SFUnit.equalsIgnoreCase(data.Unit)) {
				data.FConvQty=BaseActivity.dbUtils.roundValue(data.EFQty,data.MUNOD);
				data.AFConvQty=BaseActivity.dbUtils.roundValue(((data.EFQty*data.Conversion)/data.Denom),data.ALTUNOD);
				tvFQtyString.setText(data.AFConvQty>0?(MRApplication.decimal.format(data.AFConvQty)+data.SecondUnit):"");
								
				updateTFQty_wr_MainUnit_AltUnit();
			}else if(data.SFUnit.equalsIgnoreCase(data.SecondUnit)){
				data.FConvQty=0;
				if(data.Conversion>0)
					data.FConvQty=BaseActivity.dbUtils.roundValue(((data.EFQty*data.Denom)/data.Conversion),data.MUNOD);
					
				data.AFConvQty=BaseActivity.dbUtils.roundValue(data.EFQty,data.ALTUNOD);
				
				tvFQtyString.setText(data.FConvQty>0?(MRApplication.decimal.format(data.FConvQty)+data.FirstUnit):"");
					
				updateTFQty_wr_MainUnit_AltUnit();
				
			}else if(data.SFUnit.equalsIgnoreCase(data.ThirdUnit)) {			
				data.FConvQty=0;
				data.AFConvQty=0;
					
				data.TFConvQty= BaseActivity.dbUtils.roundValue(data.EFQty,data.TUNOD);
					
				if(data.TURelatedto.equals(data.FirstUnit)) {
						if(data.TConversion>0)
							data.FConvQty=BaseActivity.dbUtils.roundValue(((data.TFConvQty*data.TDenom)/data.TConversion),data.MUNOD);
					
						data.AFConvQty=BaseActivity.dbUtils.roundValue(((data.FConvQty*data.Conversion)/data.Denom),data.ALTUNOD);
				}else {
						if(data.TConversion>0)
							data.AFConvQty=BaseActivity.dbUtils.roundValue(((data.TFConvQty*data.TDenom)/data.TConversion),data.ALTUNOD);
					
						if(data.Conversion>0)
							data.FConvQty=BaseActivity.dbUtils.roundValue(((data.AFConvQty*data.Denom)/data.Conversion),data.MUNOD);
				}
										
				// Built by plain double concatenation, so the text reads like "3.0BOX=36.0PCS";
				// the second part is dropped when the second-unit amount is 0.
				tvFQtyString.setText(data.FConvQty+data.FirstUnit +((data.AFConvQty>0)?("="+data.AFConvQty+data.SecondUnit):""));
			}
			
			// Saved to the cart in the same format as the label.
			data.FQtyString=data.FConvQty+data.FirstUnit +((data.AFConvQty>0)?("="+data.AFConvQty+data.SecondUnit):"");						
		}
		
		// FQty is always the raw entered figure, whatever the unit type.
		data.FQty = data.EFQty;
	}

	/**
	 * Mirror of updateEFQtyConversion for the main quantity: it fills ConvQty, AConvQty, TConvQty
	 * and QtyString from EQty in SBUnit. It does not set Qty; updateToal chooses that according to
	 * the rate unit.
	 */
	private void updateEQtyConversion() {
		if (data.UnitType.trim().equals("Simple")) {
			if (data.SBUnit.equalsIgnoreCase(data.Unit)) {
				data.ConvQty=BaseActivity.dbUtils.roundValue(data.EQty,data.MUNOD);
				data.AConvQty=BaseActivity.dbUtils.roundValue(((data.EQty*data.Conversion)/data.Denom),data.ALTUNOD);		
				tvQtyString.setText(data.AConvQty>0?(MRApplication.decimal.format(data.AConvQty)+data.SecondUnit):"");
				
				 // Once the first and second unit amounts are set, the third-unit amount is
				 // derived from whichever of them the third unit is tied to.
				 updateTQty_wr_MainUnit_AltUnit();
			}else if(data.SBUnit.equalsIgnoreCase(data.SecondUnit)){
				data.ConvQty=0;
				if(data.Conversion>0)
					data.ConvQty=BaseActivity.dbUtils.roundValue(((data.EQty*data.Denom)/data.Conversion),data.MUNOD);
					
				data.AConvQty=BaseActivity.dbUtils.roundValue(data.EQty,data.ALTUNOD);
					
				tvQtyString.setText(data.ConvQty>0?(MRApplication.decimal.format(data.ConvQty)+data.FirstUnit):"");
					
				updateTQty_wr_MainUnit_AltUnit();
				
			}else if(data.SBUnit.equalsIgnoreCase(data.ThirdUnit)) {			
				data.ConvQty=0;
				data.AConvQty=0;
					
				data.TConvQty=BaseActivity.dbUtils.roundValue(data.EQty,data.TUNOD);
					
				if(data.TURelatedto.equals(data.FirstUnit)) {
						if(data.TConversion>0)
							data.ConvQty=BaseActivity.dbUtils.roundValue(((data.TConvQty*data.TDenom)/data.TConversion),data.MUNOD);
					
						data.AConvQty=BaseActivity.dbUtils.roundValue(((data.ConvQty*data.Conversion)/data.Denom),data.ALTUNOD);
				}else {
						if(data.TConversion>0)
							data.AConvQty=BaseActivity.dbUtils.roundValue(((data.TConvQty*data.TDenom)/data.TConversion),data.ALTUNOD);
					
						if(data.Conversion>0)
							data.ConvQty=BaseActivity.dbUtils.roundValue(((data.AConvQty*data.Denom)/data.Conversion),data.MUNOD);
				}
										
				// When the quantity was entered in the third unit, both other units are shown,
				// e.g. "3.0BOX=36.0PCS".
				tvQtyString.setText(data.ConvQty+data.FirstUnit +((data.AConvQty>0)?("="+data.AConvQty+data.SecondUnit):""));
			}
			
			data.QtyString=data.ConvQty+data.FirstUnit +((data.AConvQty>0)?("="+data.AConvQty+data.SecondUnit):"");				
		}
	}
	
	/**
	 * Prices the line. Qty is taken in the rate unit, so rate × quantity uses matching units; e.g.
	 * 2 BOX = 24 PCS with the rate in PCS gives Qty 24. If SelectedUnit3 matches none of the three
	 * units, Qty and SelectedUnit keep their earlier values.
	 */
	private void updateToal() {
		if (SelectedUnit3.equals(data.FirstUnit)) {
			data.Qty=data.ConvQty;
			data.SelectedUnit= data.FirstUnit;			
		} else if (SelectedUnit3.equals(data.SecondUnit)) {
			data.Qty=data.AConvQty;
			data.SelectedUnit=data.SecondUnit;
		} else if (SelectedUnit3.equals(data.ThirdUnit)) {
			data.Qty=data.TConvQty;
			data.SelectedUnit=data.ThirdUnit;
		}
		
		 /** Rate **/
		 data.Rate = data.ERate;
		 // With inclusive rates, the tax share is removed from the entered rate: Rate = ERate −
		 // ERate·t/(100+t) with t = IGST+CESS; e.g. ERate 118, IGST 18, CESS 0 gives 118 − 18 =
		 // 100.
		 if(MRApplication.dbUtils.getInclusiveRate().equals("Yes")) {
		 			 data.Rate =  MRApplication.dbUtils.roundValue(data.ERate-
		 					 ( (((data.IGST+data.CESS)*data.ERate)/(100+(data.IGST+data.CESS))) ),currencyNOD);
		
		 			 // Under legacy rounding and tax mode, for a non-regular intrastate party,
		 			 // KFCESS is added into t as well.
		 			 if(BaseActivity.dbUtils.isLegacyRounding() && this.ledgerIntraSate && !this.ledgerisRegular && BaseActivity.dbUtils.isLegacyTaxMode())
		 				 data.Rate =  MRApplication.dbUtils.roundValue(data.ERate-
		 					 ( (((data.IGST+data.CESS+data.KFCESS)*data.ERate)/(100+(data.IGST+data.CESS+data.KFCESS))) ),currencyNOD);
		 	
		 }
		
		// The base amount is rounded to currency decimals before the discount is applied.
		double baseTotal = MRApplication.dbUtils.roundValue((data.Qty * data.Rate), currencyNOD);
		
		data.DiscAmt = data.EDisc;
		// "Perc" treats EDisc as a percent of the base, e.g. 5 on 500 gives 25. Otherwise EDisc is
		// an amount per unit: Qty 10, Rate 50, EDisc 5 gives DiscAmt 50 and Disc 10 percent. Disc
		// is left unchanged when rate or quantity is 0.
		if (data.DiscType.equals("Perc")) {
			data.DiscAmt = MRApplication.dbUtils.roundValue(((data.EDisc * baseTotal) / 100), currencyNOD);
			data.Disc = data.EDisc;
		} else  {
			data.DiscAmt = MRApplication.dbUtils.roundValue((data.EDisc * data.Qty), currencyNOD);
			if (data.Rate>0 && data.Qty>0)
				data.Disc = MRApplication.dbUtils.roundValue(((data.DiscAmt * 100) / baseTotal), currencyNOD);			
		}
			
		// TotalAMT is the taxable value, after discount and before tax.
		data.TotalAMT = baseTotal - data.DiscAmt;

		double netTotal=0.00;
		netTotal=updateSubTotalLedger();

		// Shows the figure returned with taxes added, not TotalAMT.
		tvTotal.setText(String.format("%." + currencyNOD + "f", netTotal));
	}

	/**
	 * Builds a constant SELECT so that SQLite's round() computes each tax on TotalAMT plus excise.
	 * It adds the applicable amounts to the subtotal, stores them in the ledger, redraws the
	 * ledger rows and returns the taxed total.
	 */
	private double updateSubTotalLedger() {
		double subTotal = this.data.TotalAMT;

		// A zero or negative taxable value skips the query and shows zero tax rows.
		if (subTotal > 0) {
			ledger.put("TOTAL", subTotal);

			// Excise is either the literal 0 or an inline SQL expression, e.g. TotalAMT 1000 at 10
			// percent gives 100, so SGST at 9 percent is charged on 1100, giving 99.
			String excise = "0";
			if (permissions.EXCS == 1)
				excise = "round(("+(this.data.TotalAMT * this.data.Excise)+"/100)+0.00000000000009,"+currencyNOD+")";

			// Columns by position: 0 subTotal, 1 subTotal2, 2 SGST, 3 CGST, 4 IGST, 5 CESS, 6
			// KFCESS, 7 excise; the reads below rely on this order. The tiny addend before each
			// round makes a value stored just below a half still round up.
			String sql = "SELECT " + this.data.TotalAMT
					+ " subTotal,round("+this.data.TotalAMT+"+0.00000000000009,"+currencyNOD+") subTotal2," +
					"round((("+this.data.TotalAMT+"+"+excise+")*"+ this.data.SGST+ "/100)+0.00000000000009,"+currencyNOD+") SGSTAmt," +
					"round((("+this.data.TotalAMT+"+"+excise+")*"+ this.data.CGST+ "/100)+0.00000000000009,"+currencyNOD+") CGSTAmt," +
					"round((("+this.data.TotalAMT+"+"+excise+")*"+ this.data.IGST+ "/100)+0.00000000000009,"+currencyNOD+") IGSTAmt," +
					"round((("+this.data.TotalAMT+"+"+excise+")*"+ this.data.CESS+ "/100)+0.00000000000009,"+currencyNOD+") CESSAmt," +
					"round((("+this.data.TotalAMT+"+"+excise+")*"+ this.data.KFCESS+ "/100)+0.00000000000009,"+currencyNOD+") KFCAmt,"+excise+" ExciseAmt ";
			Cursor cur = BaseActivity.db.rawQuery(sql, null);
			if (cur != null) {
				// The SELECT has no FROM, so it always returns exactly one row.
				cur.moveToPosition(0);

				if (permissions.EXCS == 1) {
					ledger.put("EXCISE", cur.getDouble(7));
					subTotal += cur.getDouble(7);
				}

				if (taxType.equals("GST")) {
					if (ledgerIntraSate) {
						ledger.put("SGST", cur.getDouble(2));
						subTotal += cur.getDouble(2);
						ledger.put("CGST", cur.getDouble(3));
						subTotal += cur.getDouble(3);
						if ((!ledgerisRegular) && BaseActivity.dbUtils.isLegacyRounding()) {
							ledger.put("KFCESS", cur.getDouble(6));
							subTotal += cur.getDouble(6);
						}
					} else {
						ledger.put("IGST", cur.getDouble(4));
						subTotal += cur.getDouble(4);
					}
				} else if (taxType.equals("VAT")) {
					// VAT is charged at the rate held in the IGST field, so it reads column 4.
					ledger.put("VAT", cur.getDouble(4));
					subTotal += cur.getDouble(4);
				}
				
				if (permissions.CESS == 1) {
					ledger.put("CESS", cur.getDouble(5));
					subTotal += cur.getDouble(5);
				}
				cur.close();
			}
		} else {
			// TOTAL keeps the zero or negative value and every applicable tax row is reset to 0.
			ledger.put("TOTAL", subTotal);
			setEmptyLedgers();
		}

		if (ledger != null && ledger.size() > 0) {
			updateLedgerView();
		}

		// The subtotal has each applicable tax amount added to it.
		return subTotal;
	}

	/**
	 * Redraws one label/value row per ledger entry, in map order; the old rows are removed first
	 * so repeated recalculation does not pile up duplicates.
	 */
	private void updateLedgerView() {
		this.llTaxField.removeAllViews();

		minFlater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The callers are UI callbacks, and runOnUiThread runs the block at once when already on
		// the UI thread, so the rows exist by the time this method returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				for (String key : ledger.keySet()) {
					View vw_taxField = minFlater.inflate(
							R.layout.field_layout, null, false);
					TextView tvLabel = (TextView) vw_taxField
							.findViewById(R.id.tv_fldLabel);
					TextView tvValue = (TextView) vw_taxField
							.findViewById(R.id.tv_fldValue);
					tvLabel.setText(key);
					// Each amount is shown with currencyNOD decimals, the same as the total.
					tvValue.setText(String.format("%."+currencyNOD + "f", ledger.get(key)));
					llTaxField.addView(vw_taxField);
				}
			}
		});
	}

	/**
	 * Derives the third-unit free quantity from the unit the third unit is tied to; e.g. tied to
	 * Unit, FConvQty 2, TConversion 10, TDenom 1 gives TFConvQty 20.
	 */
	private void updateTFQty_wr_MainUnit_AltUnit() {
		if(data.ThirdUnit.trim().length() >= 0){				
			if(data.TURelatedto.equals(data.Unit))
				data.TFConvQty=BaseActivity.dbUtils.roundValue(((data.FConvQty*data.TConversion)/data.TDenom),data.TUNOD);
			else
				data.TFConvQty=BaseActivity.dbUtils.roundValue(((data.AFConvQty*data.TConversion)/data.TDenom),data.TUNOD);
		}
	}	
	
	/**
	 * Same as above for the main quantity: e.g. ConvQty 2, TConversion 10, TDenom 1 gives TConvQty
	 * 20 when tied to Unit, otherwise it starts from AConvQty.
	 */
	private void updateTQty_wr_MainUnit_AltUnit() {
		if(data.ThirdUnit.trim().length() >= 0){				
			if(data.TURelatedto.equals(data.Unit))
				data.TConvQty=BaseActivity.dbUtils.roundValue(((data.ConvQty*data.TConversion)/data.TDenom),data.TUNOD);
			else
				data.TConvQty=BaseActivity.dbUtils.roundValue(((data.AConvQty*data.TConversion)/data.TDenom),data.TUNOD);
		}
	}	

	/**
	 * When LBR is 0, only the price list is consulted, and the caller must reprice the line
	 * itself. Otherwise the rate and discount last used for this party and item, in the current
	 * rate unit, are taken from past sales or orders, falling back to the price list, and the line
	 * is repriced here.
	 */
	private void priceListDetails() {
		// Rate Based on Price List
		if(permissions.LBR==0)
			pricelistPrice();
		else {
			// Sales returns read from the sales tables.
			String tblSales_Detail = "SalesDetails";
			String tblSales_Master = "SalesMaster";
			
			if (transaction.equals("SALEORDER")) {
				tblSales_Detail = "SalesOrderDetails";
				tblSales_Master = "SalesOrderMaster";
			}
			
			// The newest entry wins: with a single MAX aggregate, SQLite takes the other columns
			// from the row holding the largest MID. The filter uses data.SelectedUnit as the rate
			// unit.
			Cursor cur = MRApplication.db.rawQuery(" Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.RateUnit,sd.Unit "
					+ " from "
					+ tblSales_Detail
					+ " sd "
					+ " LEFT JOIN "
					+ tblSales_Master
					+ " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Where PartyId=? and sd.CompanyId=? and ItemId=? and sd.RateUnit=? COLLATE NOCASE Group By sd.CompanyId,sd.ItemID",
					new String[] { String.valueOf(this.LID),
							MRApplication.dbUtils.getCompanyId(),
							String.valueOf(this.data.ItemId), this.data.SelectedUnit });		
			
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					
					// History is used only when its rate unit matches the rate spinner; otherwise
					// rate and discount are blanked for manual entry.
					if (SelectedUnit3.equalsIgnoreCase(cur.getString(6).trim())) {
						
						// Rate precedence: the last rate if positive, then SalesRate, then the
						// current ERate, else empty and 0.
						if (cur.getDouble(3) > 0) {
							this.etRate.setText((cur.getDouble(3) > 0) ? String.format(MRApplication.decimal.format(cur.getDouble(3))):(this.data.SalesRate>0?String.format(MRApplication.decimal.format(this.data.SalesRate)):(this.data.ERate > 0?String.format(MRApplication.decimal.format(this.data.ERate)):"")));
							this.data.ERate = (cur.getDouble(3) > 0) ? cur.getDouble(3):(this.data.SalesRate>0?this.data.SalesRate:(this.data.ERate > 0?this.data.ERate:0.00));
							
						} else {
							this.etRate.setText((this.data.SalesRate>0?String.format(MRApplication.decimal.format(this.data.SalesRate)):(this.data.ERate > 0?String.format(MRApplication.decimal.format(this.data.ERate)):"")));
							this.data.ERate=this.data.SalesRate>0?this.data.SalesRate:(this.data.ERate > 0?this.data.ERate:0.00);
						}
						
						// The last discount is applied only when none is entered yet and the
						// party-item-last-discount setting is off, or this is a return.
						if (!(this.data.EDisc>0) && (!BaseActivity.dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN"))) {							
							this.etDisc.setText((cur.getDouble(4) > 0) ? 
		            				String.format(MRApplication.decimal.format(cur.getDouble(4))):(this.data.EDisc > 0?String.format(MRApplication.decimal.format(this.data.EDisc)):""));
		            	this.data.EDisc = (cur.getDouble(4) > 0) ? cur.getDouble(4):(this.data.EDisc > 0?this.data.EDisc:0.00);
						}
					}else {
						this.etRate.setText("");
						this.etDisc.setText("");
					}
					cur.close();
				} else {
					// No history for this party and item falls back to the price list.
					cur.close();
					pricelistPrice();
				}
			} else 
				pricelistPrice();
			updateToal();
		}
	}

	/**
	 * Rate from the price list slab that fits the quantity, else from SalesRate. ipUnit is kept
	 * only when it is one of the item's three units, otherwise it becomes SelectedUnit; Qty is
	 * then taken in that unit for the slab query.
	 */
	private void pricelistPrice() {		
		this.data.ipUnit=(this.data.ipUnit.equalsIgnoreCase(this.data.FirstUnit)|| this.data.ipUnit.equalsIgnoreCase(this.data.SecondUnit) || this.data.ipUnit.equalsIgnoreCase(this.data.ThirdUnit))?this.data.ipUnit:
																				this.data.SelectedUnit;
		
		if(this.data.ipUnit.equalsIgnoreCase(this.data.FirstUnit)) {			
			this.data.Qty=this.data.ConvQty;
			this.data.SelectedUnit=this.data.FirstUnit;
		}else if(this.data.ipUnit.equalsIgnoreCase(this.data.SecondUnit)) {
			this.data.Qty=this.data.AConvQty;
			this.data.SelectedUnit=this.data.SecondUnit;
		}else if(this.data.ipUnit.equalsIgnoreCase(this.data.ThirdUnit)) {
			this.data.Qty=this.data.TConvQty;
			this.data.SelectedUnit=this.data.ThirdUnit;
		}
		
		// Starts from the spinner's rate unit; a matching price list row replaces it with its own
		// unit.
		this.data.RateUnit=SelectedUnit3;

		// priceList must be non-null; an empty name uses SalesRate, then the current ERate.
		if (priceList.length() > 0) {
			if(!(this.data.EDisc>0)) {
				// With the last-discount setting (not for returns), the party's last discount for
				// this item is loaded when no discount is entered yet.
				if (BaseActivity.dbUtils.isPartyItemLastDis() && !transaction.equals("SALESRETURN")) {
					double lastDiscount = MRApplication.dbUtils.getEnteredDiscount(this.data.ItemId,this.LID,this.transaction); 
					this.data.EDisc = lastDiscount;
					this.etDisc.setText(lastDiscount > 0? String.format(MRApplication.decimal.format(lastDiscount)): "");
				}
			}
			

			// Slab match with 0 meaning open-ended: e.g. Qty 15 matches FromQty 10/ToQty 20 (10 ≤
			// 15 < 20) but not 20/50.
			String sql_PL = "SELECT Rate,Discount,Unit from ItemPrice WHERE CompanyId=? AND PriceList=? COLLATE NOCASE AND ItemID=?  And (FromQty=0 or FromQty <=?) And (ToQty=0 Or ToQty >?)";

			Cursor cur_PL = MRApplication.db.rawQuery(sql_PL, new String[] {
					MRApplication.dbUtils.getCompanyId(), priceList,
					String.valueOf(this.data.ItemId), String.valueOf(data.Qty),
					String.valueOf(data.Qty) });

			if (cur_PL != null) {
				if (cur_PL.getCount() > 0) {
					cur_PL.moveToPosition(0);
					this.data.RateUnit=cur_PL.getString(2).trim();
					// A zero price list rate falls back to SalesRate, then to the current ERate.
					this.data.ERate = (cur_PL.getDouble(0) > 0) ? cur_PL
							.getDouble(0) : this.data.SalesRate>0?this.data.SalesRate:(this.data.ERate>0?this.data.ERate:0);
					this.etRate.setText((this.data.ERate>0)?String.format(MRApplication.decimal.format(this.data.ERate)):"");					
					
					// The price list discount replaces EDisc, even with 0, unless the
					// last-discount setting applies outside returns.
					if (!BaseActivity.dbUtils.isPartyItemLastDis() || transaction.equals("SALESRETURN")) {					
						this.data.EDisc=(cur_PL.getDouble(1)>0)?cur_PL.getDouble(1):0.00;
						
						this.etDisc.setText((this.data.EDisc>0)?String.format(MRApplication.decimal.format(this.data.EDisc)):"");
					}
				} else {
					this.data.ERate=this.data.SalesRate>0?this.data.SalesRate:(this.data.ERate>0?this.data.ERate:0); 
					this.etRate.setText((this.data.ERate>0)?String.format(MRApplication.decimal.format(this.data.ERate)):"");
				}

				cur_PL.close();
			} else {
				this.data.ERate=this.data.SalesRate>0?this.data.SalesRate:(this.data.ERate>0?this.data.ERate:0); 				
				this.etRate.setText((this.data.ERate>0)?String.format(MRApplication.decimal.format(this.data.ERate)):"");
			}
		} else {
			this.data.ERate=(this.data.SalesRate>0)?this.data.SalesRate:(this.data.ERate>0?this.data.ERate:0);
			this.etRate.setText((this.data.ERate>0)?String.format(MRApplication.decimal.format(this.data.ERate)):"");
		}

		// The rate spinner is moved to the unit chosen here, falling back to Unit when RateUnit is
		// blank.
		SelectedUnit3 = (this.data.RateUnit.trim().length() > 0?this.data.RateUnit:this.data.Unit).trim();

		spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: database handles, permissions and extras must all be loaded before
		// setEntryScreenDetails reads them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlgitemdetails);

		// Copies the application's database handles into BaseActivity's static fields, which the
		// rest of this class uses.
		BaseActivity.db = MRApplication.db;
		BaseActivity.dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();
		userPermissions = Utils.getUserSettings();
		currencyNOD=BaseActivity.dbUtils.getCurrencyDecimals();
		// Set before setEntryScreenDetails so the selection callbacks fired by setup skip price
		// lookups.
		initFlag=initFlagRate=true;

		// FROM, TAXTTYPE and PRICELIST must be present, because later code calls methods on these
		// strings.
		transaction = getIntent().getStringExtra("FROM");
		LID = getIntent().getIntExtra("LID", 0);
		ledgerIntraSate = getIntent().getBooleanExtra("INTRASTATE", false);
		ledgerisRegular = getIntent().getBooleanExtra("REGULARSTATUS", false);
		taxType = getIntent().getStringExtra("TAXTTYPE");
		priceList = getIntent().getStringExtra("PRICELIST");
		// Changes to this holder reach storage only through saveQty; Cancel discards them.
		data = (SItemListDataHolder) getIntent().getSerializableExtra("DATA");
		dataSr=data;
		// Created before setEntryScreenDetails, which puts TOTAL into it first.
		ledger = new LinkedHashMap<String, Double>();

		tvDisplayName = (TextView) findViewById(R.id.tvitem_details);
		tvBalanceStock = (TextView) findViewById(R.id.tvbalancestock);
		etQty = (EditText) findViewById(R.id.etitemdetailsqty);
		etFQty = (EditText) findViewById(R.id.etFitemdetailsqty);
		etRate = (EditText) findViewById(R.id.etitemdetailsrate);
		etDisc = (EditText) findViewById(R.id.etitemdetailsdisc);
		tvTotal = (TextView) findViewById(R.id.tvitemvalue);
		ivItemImage = (ImageView) findViewById(R.id.ivs_itemImages);
		tvUnit = (TextView) findViewById(R.id.tvunit2);
		btnCancel = findViewById(R.id.btndlg_itemdetails_cancel);
		btnSave = findViewById(R.id.btndlg_itemdetails_ok);
		tvminRate = (TextView) findViewById(R.id.tvminrate);
		spUnit = (Spinner) findViewById(R.id.spUnit);
		spUnit2 = (Spinner) findViewById(R.id.spUnit2);
		tvQtyString = (TextView) findViewById(R.id.tvqtystring);
		tvFQtyString = (TextView) findViewById(R.id.tvfqtystring);
		llTaxField = (LinearLayout) this.findViewById(R.id.ll_taxfield);
		this.FQtyField = findViewById(R.id.FQty);
		spUnit3 = (Spinner) findViewById(R.id.spUnit3);
		this.vwDiscount = findViewById(R.id.vw_discount);
		tvItemAlias = (TextView) findViewById(R.id.tvItemAlias);	
		tvItemCode = (TextView) findViewById(R.id.tvItemCode);
		
		// HCSK hides the closing stock line for this user.
		if (userPermissions.HCSK == 1)
			tvBalanceStock.setVisibility(View.GONE);
		else 
			tvBalanceStock.setVisibility(View.VISIBLE);
		
		if(BaseActivity.dbUtils.isShowItemAlias())
			tvItemAlias.setVisibility(View.VISIBLE);
		else
			tvItemAlias.setVisibility(View.GONE);
		
		if(BaseActivity.dbUtils.isShowItemCode())
			tvItemCode.setVisibility(View.VISIBLE);
		else
			tvItemCode.setVisibility(View.GONE);

		// The free quantity field shows only with the freeQty feature and never for returns.
		if (permissions.freeQty != 1 || transaction.equals("SALESRETURN"))
			FQtyField.setVisibility(View.GONE);	
		
		// Runs before the watchers are attached, so its setText calls do not trigger
		// recalculation.
		setEntryScreenDetails();					

		etRate.addTextChangedListener(mTextWatcher1);
		etDisc.addTextChangedListener(mTextWatcher2);
		etQty.addTextChangedListener(mTextWatcher);
		etFQty.addTextChangedListener(mTextWatcher3);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The spinners' first callbacks, fired once layout runs, are absorbed by initFlag and
		// initFlagRate.
		spUnit.setOnItemSelectedListener(this);
		spUnit2.setOnItemSelectedListener(this);
		spUnit3.setOnItemSelectedListener(this);
	}

	/**
	 * Quantity watcher. The hasFocus check means only typing by the user drives it, not setText
	 * calls made by price lookups. It converts the quantity, looks up the rate, re-reads rate,
	 * discount and free quantity, checks stock and reprices.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etQty.hasFocus()){
				String txt = s.toString().trim();
	
				// Blank, "." or "0" goes to the else branch, which clears the whole line,
				// including rate and discount.
				if (txt.length() > 0 && !(txt.equals(".")) && !(txt.equals("0"))) {						
						data.EQty = Double.parseDouble(txt);
						updateEQtyConversion();
						
						// May rewrite the rate and discount fields; their watchers ignore this
						// because focus is on the quantity field.
						priceListDetails();						

						double ERate = (etRate.getText().toString().trim().length() > 0
								&& !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals("."))? Double.parseDouble(etRate.getText().toString().trim()): 0.00;			
						data.ERate = ERate;
			
						double EDisc = (etDisc.getText().toString().trim().length() > 0
								&& !etDisc.getText().toString().trim().equals("0") && !etDisc.getText().toString().trim().equals("."))? Double.parseDouble(etDisc.getText().toString().trim()): 0.00;			
						data.EDisc = EDisc;
			
						double FQty = (etFQty.getText().toString().trim().length() > 0
								&& !etFQty.getText().toString().trim().equals("0") && !etFQty.getText().toString().trim().equals("."))? Double.parseDouble(etFQty.getText().toString().trim()): 0.00;			
						data.EFQty = FQty;
						updateEFQtyConversion();
			
						if ((data.EQty > 0)) {
							if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
									|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {
								// Same unit choice as the other stock checks: first unit when
								// Denom > Conversion, second unit otherwise, raw entries for
								// single-unit items.
								double actual_stock = 0;
								if (data.ArrayOfUnits.size() > 1) {
									if (data.Denom > data.Conversion)
										actual_stock = data.ConvQty + data.FConvQty;
									else
										actual_stock = data.AConvQty + data.AFConvQty;
								} else
									actual_stock = data.EQty + data.EFQty;
		
								if (actual_stock > ((data.ArrayOfUnits.size() > 1 && !(data.Denom > data.Conversion)) ?data.AClosingStock - schemeAConvQty : data.ClosingStock-schemeConvQty)) {
									if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
											|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
													&& (permissions.SOL == 0 || userPermissions.LSH == 0))) {
										// Refusal clears quantity, rate, discount and the
										// negative-stock permission; free quantity is kept.
										etQty.setText("");
										data.EQty = 0.00;
										data.Qty = 0.00;
										data.ERate = 0.00;
										data.Rate = 0.00;
										data.EDisc = 0.00;
										data.Disc = 0.00;
										etRate.setText("");
										etDisc.setText("");
										data.STKNegPermission = "No";
										data.ConvQty = 0.00;
										data.AConvQty = 0.00;
										data.QtyString = "";
										
										tvQtyString.setText("");
		
										Utils.showToast("Insufficient Stock",Toast.LENGTH_LONG);
									} else if (!data.STKNegPermission.equals("Yes")) {
										// Checking permission for Negative Stock:
										AlertDialog.Builder alert = new AlertDialog.Builder(
												UpdateItemDialogEntryActivity.this);
										alert.setMessage(data.ItemName+ " has Only "+ data.ClosingStock + " " + data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
										alert.setTitle("Warning");
		
										alert.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
		
													@Override
													public void onClick(DialogInterface dialog,int which) {
														// Yes records permission and reprices with the
														// quantity kept.
														data.STKNegPermission = "Yes";
														updateToal();
													}
												});
		
										alert.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
		
													@Override
													public void onClick(DialogInterface dialog,int which) {
														// No clears the line as a refusal does; the total is
														// not recalculated here.
														etQty.setText("");
														data.EQty = 0.00;
														data.Qty = 0.00;
														data.ERate = 0.00;
														data.Rate = 0.00;
														data.EDisc = 0.00;
														data.Disc = 0.00;
														etRate.setText("");
														etDisc.setText("");
														data.STKNegPermission = "No";
														data.ConvQty = 0.00;
														data.AConvQty = 0.00;
														data.QtyString = "";
														
														tvQtyString.setText("");
														
														dialog.dismiss();
													}
												});
		
										alert.create();
										alert.show();
									} else
										updateToal();
								} else
									updateToal();
							} else
								updateToal();
						} else
							updateToal();
					}else {
						// Clearing also resets TConvQty and repricing shows zero totals.
						data.EQty = 0.00;
						data.Qty = 0.00;
						data.ERate = 0.00;
						data.Rate = 0.00;
						data.EDisc = 0.00;
						data.Disc = 0.00;
						etRate.setText("");
						etDisc.setText("");
						data.STKNegPermission = "No";
						data.ConvQty = 0.00;
						data.AConvQty = 0.00;
						data.TConvQty = 0.00;
						data.QtyString = "";
						
						tvQtyString.setText("");
			
						updateToal();
					}

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	};
	
	/**
	 * Free quantity watcher: converts and checks stock like the quantity watcher but skips the
	 * rate lookup. When stock is short and refusal does not apply, it asks every time without
	 * checking an earlier permission.
	 */
	private TextWatcher mTextWatcher3 = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if(etFQty.hasFocus()){
				String txt = s.toString().trim();

					if (txt.length() > 0 && !(txt.equals(".")) && !(txt.equals("0"))) {						
							data.EFQty = Double.parseDouble(txt);
							updateEFQtyConversion();
				
							if ((data.EFQty > 0)) {
								if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
										|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {
									double actual_stock = 0;
									if (data.ArrayOfUnits.size() > 1) {
										if (data.Denom > data.Conversion)
											actual_stock = data.ConvQty+ data.FConvQty;
										else
											actual_stock = data.AConvQty
													+ data.AFConvQty;
									} else
										actual_stock = data.EQty + data.EFQty;

									if (actual_stock > ((data.ArrayOfUnits.size() > 1 && !(data.Denom > data.Conversion)) ?(data.AClosingStock-schemeAConvQty) : (data.ClosingStock-schemeConvQty))) {
										if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
												|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
														&& (permissions.SOL == 0 || userPermissions.LSH == 0))) {
											// Refusal clears only the free quantity and its
											// conversions.
											etFQty.setText("");
											data.EFQty= 0.00;													
											data.FQty= 0.00;
											data.FConvQty = 0.00;
											data.AFConvQty = 0.00;																										
											data.FQtyString= "";
											tvFQtyString.setText("");
												
											Utils.showToast("Insufficient Stock",Toast.LENGTH_LONG);
										} else {
											AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemDialogEntryActivity.this);
											alert.setMessage(data.ItemName+ " has Only "+ data.ClosingStock + " " + data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
											alert.setTitle("Warning");

											alert.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {
															// Yes only records permission; the total is not
															// recalculated.
															data.STKNegPermission = "Yes";
														}
													});

											alert.setNegativeButton("No",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {
															etFQty.setText("");
															data.EFQty = 0.00;
															data.FQty = 0.00;
															data.FConvQty = 0.00;
															data.AFConvQty = 0.00;
															data.FQtyString = "";																	
															tvFQtyString.setText("");																	
															
															dialog.dismiss();
														}
													});

											alert.create();
											alert.show();
										}
									} else
										updateToal();
								} else
									updateToal();
							} else
								updateToal();
						}else {
							data.EFQty= 0.00;
							data.FQty= 0.00;
							data.FConvQty = 0.00;
							data.AFConvQty = 0.00;															
							data.FQtyString= "";
							tvFQtyString.setText("");
							 			
							updateToal();
						}
		
					}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	};

	/**
	 * Rate watcher: re-reads and converts the quantity from its field, so Qty reflects the text on
	 * screen, then reprices with the typed rate.
	 */
	private TextWatcher mTextWatcher1 = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(etRate.hasFocus()){
				String txt = s.toString().trim();

				if (txt.length() > 0 && !(txt.equals(".")) && !(txt.equals("0"))) {
					data.ERate = Double.parseDouble(txt.trim());
					double qty = (etQty.getText().toString().trim().length() > 0
							&& !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals("."))? Double.parseDouble(etQty.getText().toString().trim()): 0.00;						
						data.EQty = qty;
	
						updateEQtyConversion();
	
						// Re-parses the field with the same blank, "0" and "." rule used for the
						// other fields.
						double ERate = (etRate.getText().toString().trim().length() > 0
								&& !etRate.getText().toString().trim().equals("0") && !etRate.getText().toString().trim().equals(".")) ? Double.parseDouble(
										etRate.getText().toString().trim()) : 0.00;			
						data.ERate = ERate;
	
						if(qty>0 )
							updateToal();
						else
							updateToal();
				}else {
					// An empty or "0" rate zeroes both entered and net rate before repricing.
					data.ERate =0.00 ;
					data.Rate = 0.00;
					updateToal();
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	};

	/**
	 * Discount watcher: stores the typed discount, re-derives quantity from its field and
	 * reprices; DiscType decides in updateToal whether it is a percent or a per-unit amount.
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(etDisc.hasFocus()){
				String txt = s.toString().trim();

				if (txt.length() > 0 && !(txt.equals(".")) && !(txt.equals("0"))) {
					data.EDisc = Double.parseDouble(txt);
	
					
					double qty = (etQty.getText().toString().trim().length() > 0
							&& !etQty.getText().toString().trim().equals("0") && !etQty.getText().toString().trim().equals(".")) ? Double.parseDouble(
									etQty.getText().toString().trim()) : 0.00;						
					data.EQty = qty;
					updateEQtyConversion();
	
					if(qty>0 && data.Rate>0)
						updateToal();
					else
						updateToal();
				}else {
					// An empty or "0" discount clears the percent and the amount.
					data.EDisc = 0.00;
					data.Disc = 0.00;
					data.DiscAmt = 0.00;
					updateToal();
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	};

	/**
	 * Cancel leaves without writing. Save checks in order: some quantity entered, stock, minimum
	 * rate; only then is the line written by saveQty.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		} else if (v == btnSave) {
			// A line needs a quantity or a free quantity above zero.
			if  ((data.EQty<=0.00 && data.EFQty<=0.00)) {
				Utils.showToast("Enter Quantity", Toast.LENGTH_LONG);
				return;
			}else {
				if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
						|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER"))) {
					double actual_stock = 0;

					if (data.ArrayOfUnits.size() > 1) {
						if (data.Denom > data.Conversion)
							actual_stock = data.ConvQty + data.FConvQty;
						else
							actual_stock = data.AConvQty + data.AFConvQty;
					} else
						actual_stock = data.EQty + data.EFQty;

					// Same limit as the watchers, counting quantity and free quantity together.
					if (actual_stock > ((data.ArrayOfUnits.size() > 1 && !(data.Denom > data.Conversion)) ?data.AClosingStock - schemeAConvQty : data.ClosingStock-schemeConvQty)) {
						if ((!BaseActivity.dbUtils.isNegativeStock() && transaction.equals("SALES"))
								|| (!BaseActivity.dbUtils.isOrderNegStk() && transaction.equals("SALEORDER")
										&& (permissions.SOL == 0 || userPermissions.LSH == 0))) {
							Utils.showToast("Insufficient Stock", Toast.LENGTH_LONG);
							return;
						}

						// Asked only while permission is not yet given; Yes sets it and calls
						// onClick(btnSave) again, so the checks re-run, pass the stock step and
						// continue to the minimum rate check and save. No leaves the line unsaved.
						if (!data.STKNegPermission.equals("Yes")) {
						AlertDialog.Builder alert = new AlertDialog.Builder(UpdateItemDialogEntryActivity.this);
						alert.setMessage(data.ItemName+ " has Only "+ data.ClosingStock + " " + data.Unit+".\nDo you want to add Item with NEGATIVE stock?");
						alert.setTitle("Warning");

						alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										data.STKNegPermission = "Yes";												
										UpdateItemDialogEntryActivity.this.onClick(btnSave);
									}
								});

						alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								});

						alert.create();
						alert.show();
						return;
						}
					}
				}
				
				// With inclusive rates the entered rate is compared, otherwise the tax-stripped
				// Rate. The minimum is stated per first unit and converted when the rate is per
				// second unit: e.g. 120 with Conversion 12, Denom 1 gives 10. It is enforced only
				// when ZRI is 1.
				if(BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
					double rate = data.minRate;
					if(data.RateUnit.equalsIgnoreCase(data.SecondUnit))
						rate= BaseActivity.dbUtils.roundValue(((data.minRate*data.Denom)/data.Conversion),currencyNOD);
				 
					if(userPermissions.ZRI==1 && data.ERate< rate) {						
						Utils.showToast("Rate Should be min . "+rate, Toast.LENGTH_LONG);
						return;
					}				
				}else {					
					double rate = data.minRate;
					if(data.RateUnit.equalsIgnoreCase(data.SecondUnit))
						rate= BaseActivity.dbUtils.roundValue(((data.minRate*data.Denom)/data.Conversion),currencyNOD);
				 
					if(userPermissions.ZRI==1 && data.Rate< rate){	
						Utils.showToast("Rate Should be min . "+rate, Toast.LENGTH_LONG);
						return;
					}			
				}
			}

			saveQty();
		}
	}

	/**
	 * The view is read as a TextView, which ArrayAdapter's item layout provides here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// A new quantity unit reconverts the entered quantity. After the first callback, the rate
		// unit follows it: choosing the third unit locks the rate spinner, and any other unit
		// reloads the rate.
		case R.id.spUnit:
			SelectedUnit = ((TextView)view).getText().toString().trim();
			data.SBUnit = SelectedUnit;
			updateEQtyConversion();
			
			if(!initFlag) {
				SelectedUnit3 = SelectedUnit;
			
				spUnit3.setSelection(data.ArrayOfUnits.indexOf(SelectedUnit3));
				
				if (SelectedUnit.equalsIgnoreCase(data.ThirdUnit))
					spUnit3.setEnabled(false);
				else {
					priceListDetails();
					spUnit3.setEnabled(true);
				}											
				
				initFlag = false;				
			}else
				initFlag = false;			
			
			// Repricing always follows, including the first callback during setup.
			updateToal();
			
			break;
		// Free quantity unit change: it is stored as both SFUnit and FUnit, then the free quantity
		// is reconverted and the line repriced.
		case R.id.spUnit2:
			SelectedUnit2 = ((TextView)view).getText().toString().trim();
			data.SFUnit = SelectedUnit2;
			data.FUnit = data.SFUnit;
			updateEFQtyConversion();
			updateToal();
			break;
		// Rate unit change. With LBR 0, the price list rate is reloaded only when the unit equals
		// the price list unit; any other unit clears the rate for manual entry. With LBR on, the
		// rate is always reloaded.
		case R.id.spUnit3:
			SelectedUnit3 = ((TextView)view).getText().toString().trim();
			data.RateUnit = SelectedUnit3;
			if(!initFlagRate) {						
				if(permissions.LBR==0) {
					if(SelectedUnit3.equals(data.ipUnit)) {
						priceListDetails();
					}else {
						this.etRate.setText("");						
						data.Rate = 0.00;
						data.ERate = 0.00;						
					}
				}else
					priceListDetails();	
				
				initFlagRate = false;
			}else
				initFlagRate = false;
			
			// The minimum rate label is shown in the newly chosen rate unit.
			updateMinRateView();
			updateToal();
			break;
		}
	}

	/**
	 * Puts each spinner back on its stored unit name; getPosition returns -1 when the name is
	 * absent from the list.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		switch (parent.getId()) {
		case R.id.spUnit:
			spUnit.setSelection(((ArrayAdapter<String>)parent.getAdapter()).getPosition(SelectedUnit));
			break;
		case R.id.spUnit2:
			spUnit2.setSelection(((ArrayAdapter<String>)parent.getAdapter()).getPosition(SelectedUnit2));
			break;
		case R.id.spUnit3:
			spUnit3.setSelection(((ArrayAdapter<String>)parent.getAdapter()).getPosition(SelectedUnit3));
			break;
		}

	}

	/**
	 * Shows the minimum rate in the current rate unit, converted when the rate is per second unit
	 * (e.g. 120 with Conversion 12, Denom 1 shows 10), or "NA" when the item has no minimum.
	 */
	private void updateMinRateView() {
		double minRate=this.data.minRate;
		
		if(data.RateUnit.equalsIgnoreCase(data.SecondUnit))
			 minRate= BaseActivity.dbUtils.roundValue(((minRate*data.Denom)/data.Conversion),currencyNOD);
		
		tvminRate.setText((dataSr.minRate>0)?(String.format("%." + currencyNOD
				+ "f", minRate)+" "+data.RateUnit):"NA");
	}
}
