package com.velletec.pos.sale.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.LinkedHashMap;

public class SalesUpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		  SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
		  CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		  View.OnLongClickListener {
	private boolean ledgerIntraSate;
	private static boolean hasLedgerDiscoundSlab;
	private TextView tvAmount;
	private TextView tvSubTotal;
	private double voucherTotalAmt = 0;
	private double voucherTotalTaxAmt = 0;
	private LinkedHashMap<String, Double> ledger = null;
	private Cursor cTotal;
	private double AddDiscAmt =0, EAddDisc = 0;
	private EditText etAddDisc;
	private static int currencyNOD = 2;
	private static boolean isRoundOff = true;
	private static String roundtovalue = "1.0";
	private String LName, taxType, ledgerPAN, selectedAddDiscMode;
	private int LID;
	private boolean ledgerisRegular, ledgerisTCSApplicable;
	private ApplicationPermissions permissions;

	/**
	 * Rebuilds the voucher total and the ledger entries from the cart on every call, so both
	 * running totals start from zero. Discount, tax and round-off entries are put into the ledger
	 * map by key and replace the previous values.
	 */
	private void updateTotal() {
		voucherTotalAmt = 0;
		voucherTotalTaxAmt = 0;
		EAddDisc = etAddDisc.getText().toString().trim().length() >0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("") ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;
		String tableName = "ItemDetailsCart", filterCondition = "ic.PartyID=?";
		// Both carts are filtered by the ledger id. Only the column name differs.
		if (dbUtils.isXQtyEntry() || permissions.MPLG == 1) {
			tableName = "ExtraQtyFieldsCart";
			filterCondition = "ic.LID=?";
		}
		double subTotal=0;
		// The first pass only fetches the undiscounted subtotal. The percentage discount and the
		// per-item discount share are both derived from it. The arguments follow placeholder
		// order: godown in the join, then the ledger filter, then company.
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

		// The slab depends on the voucher amount, so it is looked up after the subtotal is known.
		if(permissions.LDS==1 && hasLedgerDiscoundSlab){
			double slabCheckingVoucherAmt = getSlabCheckingVoucherAmt();
			etAddDisc.setText(dbUtils.getDiscountSlab(LID,LName,slabCheckingVoucherAmt));
		}
		// Read again because the slab lookup may have replaced the field text. Blank or a lone "."
		// counts as 0.
		EAddDisc = etAddDisc.getText().toString().trim().length() >0 && !etAddDisc.getText().toString().trim().equals(".") && !etAddDisc.getText().toString().trim().equals("")  ? Double.parseDouble(etAddDisc.getText().toString().trim()) : 0;
		tvSubTotal.setText(String.format("%."+currencyNOD+"f", voucherTotalAmt));
		// discount
		if (dbUtils.isAdditionalDisc()) {
			// The item-wise discount is fixed here, before the tax query, because its amount is
			// spliced into that SQL. The bill-level path below applies it after tax instead.
			if (dbUtils.isAddDiscItemWise()) {
				if (selectedAddDiscMode.equals("Amt")) {
					AddDiscAmt = EAddDisc;
				} else {
					// Example with currencyNOD 2: 10% of 1234.56 gives 123.456, which rounds to
					// 123.46.
					AddDiscAmt = dbUtils.roundValue((EAddDisc * (subTotal))/100,currencyNOD);
				}
				// A positive discount is stored as a negative ledger amount.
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
		if (permissions.EXCS==1) {
			exciseQry = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009,"+currencyNOD+")";
		}else{
			exciseQry="0";
		}

		/**
		 * TCS Calculation
		 */
		if (ledgerisTCSApplicable) {

			// The TCS rate is picked by the trimmed PAN length, so ledgerPAN must not be null.
			double mIT_TCS = dbUtils.getTcsRate(ledgerPAN.trim().length());
			// TCS is the rate applied to item amount plus taxes plus excise, minus the discount,
			// rounded once. Intra-state ledgers use SGST and CGST. Others use IGST.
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

		// Column order is relied on by index below: 0 subTotal, 1 subTotal2, 2 SGST, 3 CGST, 4
		// IGST, 5 CESS, 6 KFC, 7 TCS, 8 Excise. Inserting or moving a column shifts every
		// getDouble call.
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
			// Each item's share of the discount is removed before tax. Example: discount 100 on
			// subtotal 1000 taxes a 400 item on 360. Rows require TotalAMT>0, so whenever rows
			// exist subTotal is above zero. Excise is rebuilt first because the TCS text embeds
			// it.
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
		cTotal = db.rawQuery(totalQry,new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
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
						// KFC is booked only for non-regular intra-state ledgers when legacy
						// rounding is on.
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
					// VAT is read from the IGST-rate column.
					ledger.put("VAT", (cTotal.getDouble(4)));
					voucherTotalAmt += (cTotal.getDouble(4)) ;
					voucherTotalTaxAmt += (cTotal.getDouble(4)) ;
				}
				// CESS raises the voucher total but not the tax total.
				if (permissions.CESS==1) {
					ledger.put("CESS", (cTotal.getDouble(5)));
					voucherTotalAmt += (cTotal.getDouble(5)) ;
				}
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

				if (ledgerisTCSApplicable) {
					// TCS is booked to the whole unit.
					ledger.put("TCS",dbUtils.roundValue(cTotal.getDouble(7),0));
					voucherTotalAmt += dbUtils.roundValue(cTotal.getDouble(7),0);
				}

				// round the total to the configured step; unknown steps round to the whole unit
				if (isRoundOff) {
					double roundupamount = 0, amt10, intAmt, roundoffAmt = 0;
					intAmt = dbUtils.roundValue(voucherTotalAmt,0);
					// The fractional part in minor units, e.g. 123.37 gives 37 when currencyNOD is
					// 2. The 24 and 12 thresholds below are hundredths.
					amt10 = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt)*Math.pow(10,currencyNOD),0);
					switch (roundtovalue) {
						case "0.50":
						case "0.050":
						case "0.500":
							// Snap to the nearest 0.50. 123.20 goes down by 0.20 to 123.00. 123.37
							// goes up by 0.13 to 123.50.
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
							// Snap to the nearest 0.25. 123.37 has remainder 12 and drops to
							// 123.25. 123.40 has remainder 15 and rises to 123.50.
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
							// Any other step rounds to the whole unit, e.g. 123.37 gets -0.37.
							roundoffAmt = intAmt - voucherTotalAmt;
							break;
					}
					// The same rounded amount goes to the ledger and to the total, so the two stay
					// equal.
					ledger.put("Round Off",dbUtils.roundValue(roundoffAmt,currencyNOD));
					voucherTotalAmt +=dbUtils.roundValue(roundoffAmt,currencyNOD);
				}

				// Removes floating drift left by the repeated additions before display.
				voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt,currencyNOD);
				tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));

			}
			cTotal.close();
		}
		updateLedgerView();
		UpdateCashTendered();
	}

}
