package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesReturnItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.LinkedHashMap;

public class SalesReturnActivity extends BaseActivity implements
		View.OnClickListener, SalesReturnItemListRecycleAdapter.OnItemDetailsListner,
		CompoundButton.OnCheckedChangeListener, View.OnLongClickListener,
		AdapterView.OnItemSelectedListener {

	private ApplicationPermissions permissions;

	private static int currencyNOD = 2; //Number of Decimal
	private static boolean isRoundOff = true;
	private static String roundtovalue = "1.0";
	private boolean ledgerisTCSApplicable;
	private boolean ledgerisRegular;
	private boolean ledgerIntraSate;
	private String ledgerPAN;
	private String taxType;

	private int LID;

	private LayoutInflater minFlater;

	private String voucherNO1;
	private String prefix = "", suffix = "", voucherNumer = "";
	private int vchID1 = 0;
	private Cursor cTotal;

	private int RvchID1 = 0;
	private String RvoucherNO1;
	private String Rprefix, Rsuffix, RvoucherNumer;

	private boolean isupdateAmt;
	private double voucherTotalAmt;

	private Cursor crBillList;

	private double recAdvamount;

	private TextView tvAdvanceAmt, tvAmount, tvSubTotal, tvVoucherNo;
	private LinkedHashMap<String, Double> ledger = null;
	private LinearLayout llTaxField;

	private int oldRPId;
	private String oldVchRPOnly;
	private String reqSVchDetail;

	private void setVoucherForUPDATEDetails() {
		Cursor voucherCursor;
		// "Yes" takes the sales return number from the SALESRETURN voucher type whose name matches
		// reqSVchDetail. If several rows match, the last one wins. If none match, vchID1 keeps its
		// previous value.
		if (oldVchRPOnly.equals("Yes")) {
			voucherCursor = db
					.rawQuery(
							"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
							new String[] { dbUtils.getCompanyId(),
									dbUtils.getGodown(), "SALESRETURN",
									String.valueOf(dbUtils.getFinId())});
			String p = "", s = "";
			// Width falls back to 4 when no row matches. Example: prefix "SR", width 4 and number
			// 7 give "SR0007". A width of 0 leaves the number unpadded.
			int w = 4;
			if (voucherCursor != null) {
				if (voucherCursor.getCount() > 0) {
					for (int i = 0; i < voucherCursor.getCount(); i++) {
						voucherCursor.moveToPosition(i);
						if (voucherCursor.getString(0).trim().equals(reqSVchDetail)) {
							p = voucherCursor.getString(1);
							s = voucherCursor.getString(2);
							vchID1 = voucherCursor.getInt(3);
							w = voucherCursor.getInt(4);
						}
					}
				}
				voucherCursor.close();
			}
			prefix = p;
			suffix = s;
			voucherNumer = String.format(w > 0 ? "%0" + w + "d" : "%d", vchID1);
			voucherNO1 = p
						+ String.format(
						w > 0 ? "%0" + w + "d" : "%d",
						vchID1) + s;
			tvVoucherNo.setText("# : "+voucherNO1);
			// When editing an existing transfer, its stored voucher numbers are reused instead of
			// taking new ones.
			if(oldRPId>0) {
				voucherCursor = db.rawQuery("SELECT VchId,VoucherNo,Prefix,Suffix,VoucherNumber FROM StockTransferMaster WHERE _id=?", new String[]{String.valueOf(oldRPId)});
				if (voucherCursor != null && voucherCursor.getCount() > 0) {
					voucherCursor.moveToPosition(0);
					RvchID1 = voucherCursor.getInt(0);
					RvoucherNO1 = voucherCursor.getString(1);
					Rprefix = voucherCursor.getString(2);
					Rsuffix = voucherCursor.getString(3);
					RvoucherNumer = voucherCursor.getString(4);
				}
			}
		} else {
			if(oldRPId>0){
				voucherCursor = db.rawQuery("SELECT VchId,VoucherNo,Prefix,Suffix,VoucherNumber FROM StockTransferMaster WHERE _id=?", new String[]{String.valueOf(oldRPId)});
				if (voucherCursor != null && voucherCursor.getCount() > 0) {
					voucherCursor.moveToPosition(0);
					RvchID1 = voucherCursor.getInt(0);
					RvoucherNO1 = voucherCursor.getString(1);
					Rprefix = voucherCursor.getString(2);
					Rsuffix = voucherCursor.getString(3);
					RvoucherNumer = voucherCursor.getString(4);
				}
			}else{
				RvchID1 = 1;
				// Ensuring a REPLACE voucher type row exists, starting at number 1, lets the query
				// below always find a row for this company, godown and financial year.
				if(!dbUtils.hasVoucherType("REPLACE")){
					ContentValues cv = new ContentValues();
					cv.put("CompanyID", dbUtils.getCompanyId());
					cv.put("Godown", dbUtils.getGodown());
					cv.put("VoucherType", "REPLACE");
					cv.put("SNo", 1);
					cv.put("CNo", 1);
					cv.put("Prefix", "");
					cv.put("Sufix", "");
					cv.put("Width", 0);
					cv.put("FinId", dbUtils.getFinId());
					cv.put("Declaration", "");
					db.insert("VoucherTypeMaster", null, cv);
				}
				voucherCursor = db
						.rawQuery(
								"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=?) AND FinId=?",
								new String[] { dbUtils.getCompanyId(),
										dbUtils.getGodown(), "REPLACE",
										String.valueOf(dbUtils.getFinId())});
				String p = "", s = "";
				int w1 = 0;
				if (voucherCursor != null) {
					if (voucherCursor.getCount() > 0) {
						for (int i = 0; i < voucherCursor.getCount(); i++) {
							voucherCursor.moveToPosition(i);
							if (voucherCursor.getString(0).trim()
									.equals("REPLACE")) {
								p = voucherCursor.getString(1);
								s = voucherCursor.getString(2);
								RvchID1 = voucherCursor.getInt(3);
								w1 = voucherCursor.getInt(4);
							}
						}
					}

					voucherCursor.close();
				}
				Rprefix = p;
				Rsuffix = s;
				RvoucherNumer = String.format(w1 > 0 ? "%0" + w1 + "d" : "%d", RvchID1);
				RvoucherNO1 = p
						+ String.format(w1 > 0 ? "%0" + w1 + "d"
						: "%d", RvchID1) + s;
			}
		}

	}

	/**
	 * The tax rows are rebuilt from scratch on every call. ledger must already be non-null.
	 */
	private void updateLedgerView() {
		llTaxField.removeAllViews();
		minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (String key : ledger.keySet()) {
			View ledgerView = minFlater.inflate(
					R.layout.flater_item_receipt_type, null, false);
			TextView tvName = ledgerView.findViewById(R.id.textView2);
			TextView tvValue = ledgerView.findViewById(R.id.textView1);
			tvName.setText(key);
			tvValue.setText(String.format("%." + currencyNOD + "f", ledger.get(key)));
			llTaxField.addView(ledgerView);
		}
	}

	private void updateTotal() {
		double tot = 0,tot2 = 0, sGSTAmt = 0,cGSTAmt = 0, iGSTAmt = 0, cESSAmt = 0, kFCAmt = 0,tcsAmt = 0,exciseAmt = 0;
		voucherTotalAmt = 0;
		cTotal = db
				.rawQuery(
						"SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"
								+ currencyNOD
								+ ")) subTotal2 "
								+ " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
								" on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
								" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE " +
								" ic.PartyID=?  and ic.CompanyID=? and ic.TotalAMT>0",
						new String[] { dbUtils.getGodown(),
								String.valueOf(LID),
								dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				tot = cTotal.getDouble(0);
				tot2 = cTotal.getDouble(0);
				voucherTotalAmt = voucherTotalAmt + tot2;
			}
			cTotal.close();
		}
		tot = tot2;
		String subTotal2;
		tvSubTotal.setText(String.format("%." + currencyNOD + "f", tot));
		subTotal2 = "round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")";

		String cessCal = "0";
		if(permissions.EXCS == 1){
			// With excise enabled, each line's excise is added to the taxable base before
			// SGST/CGST/IGST/CESS/KFC are applied. Otherwise the base is TotalAMT alone.
			cessCal = "round((ifnull(ic.TotalAMT,0)*Excise/100)+0.00000000000009," + currencyNOD + ")";
		}

		String tcsAPExp = "0";
		if(ledgerisTCSApplicable){
			// The TCS rate is chosen from the length of the trimmed PAN, so ledgerPAN must be
			// non-null whenever TCS applies.
			double tcsAP = dbUtils.getTcsRate(ledgerPAN.trim().length());
			if(ledgerIntraSate){
				// TCS is charged on the whole voucher: the rounded line amounts plus every tax
				// plus excise. The expression wraps SUM, so it is one aggregate, not a per-line
				// value.
				tcsAPExp = "round((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*SGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + cessCal + ")*" + tcsAP + "/100)+0.00000000000009," + currencyNOD + ")";
			}else{
				tcsAPExp = "round((SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")+round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*IGST/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")+" +
						"round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")+" + cessCal + ")*" + tcsAP + "/100)+0.00000000000009," + currencyNOD + ")";
			}
		}

		// The getDouble indexes below follow this column order: 0 subTotal, 1 subTotal2, 2 SGST, 3
		// CGST, 4 IGST, 5 CESS, 6 KFC, 7 TCS, 8 Excise. Reordering columns shifts every read.
		String qry = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(" + subTotal2 + ") subTotal2," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*SGST/100)+0.00000000000009," + currencyNOD + ")) SGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CGST/100)+0.00000000000009," + currencyNOD + ")) CGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*IGST/100)+0.00000000000009," + currencyNOD + ")) IGSTAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*CESS/100)+0.00000000000009," + currencyNOD + ")) CESSAmt," +
				"SUM(round(((ifnull(ic.TotalAMT,0)+" + cessCal + ")*KFC/100)+0.00000000000009," + currencyNOD + ")) KFCAmt," +
				"" + tcsAPExp + " as TCSAmt," +
				"SUM(" + cessCal + ") as ExciseAmt "
				+ " FROM SRItemDetailsCart ic LEFT JOIN ItemMaster im " +
				" on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID " +
				" and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE  WHERE " +
				" ic.PartyID=?  and ic.CompanyID=?  and ic.TotalAMT>0";

		cTotal = db.rawQuery(qry, new String[]{
				dbUtils.getGodown(), String.valueOf(LID),
				dbUtils.getCompanyId()});
		if (cTotal != null) {
			if (cTotal.getCount() > 0) {
				cTotal.moveToPosition(0);
				if(permissions.EXCS == 1){
					exciseAmt = cTotal.getDouble(8);
					// ledger keeps insertion order, and updateLedgerView shows the rows in that
					// order. Recomputing overwrites existing keys rather than adding duplicates.
					ledger.put("EXCISE", exciseAmt);
					voucherTotalAmt = voucherTotalAmt + exciseAmt;
				}
				if(taxType.equals("GST")){
					if(ledgerIntraSate){
						sGSTAmt = cTotal.getDouble(2);
						ledger.put("SGST", sGSTAmt);
						voucherTotalAmt = voucherTotalAmt + sGSTAmt;
						cGSTAmt = cTotal.getDouble(3);
						ledger.put("CGST", cGSTAmt);
						voucherTotalAmt = voucherTotalAmt + cGSTAmt;
						if(!ledgerisRegular && dbUtils.isLegacyRounding()){
							kFCAmt = cTotal.getDouble(6);
							ledger.put("KFCESS", kFCAmt);
							voucherTotalAmt = voucherTotalAmt + kFCAmt;
						}
					}else{
						iGSTAmt = cTotal.getDouble(4);
						ledger.put("IGST", iGSTAmt);
						voucherTotalAmt = voucherTotalAmt + iGSTAmt;
					}
				}else if(taxType.equals("VAT")){
					// VAT reuses the IGST column, so the VAT rate is read from the IGST field.
					iGSTAmt = cTotal.getDouble(4);
					ledger.put("VAT", iGSTAmt);
					voucherTotalAmt = voucherTotalAmt + iGSTAmt;
				}
				if(permissions.CESS == 1){
					cESSAmt = cTotal.getDouble(5);
					ledger.put("CESS", cESSAmt);
					voucherTotalAmt = voucherTotalAmt + cESSAmt;
				}

				if(ledgerisTCSApplicable){
					// TCS is rounded to a whole unit before it is added.
					tcsAmt = dbUtils.roundValue(cTotal.getDouble(7),0);
					ledger.put("TCS", tcsAmt);
					voucherTotalAmt = voucherTotalAmt + tcsAmt;
				}

				if(isRoundOff){
					double roundOff = 0.0, roundTotal = dbUtils.roundValue(voucherTotalAmt,0);
					// tempvalue is the fractional part in the smallest currency unit. With
					// currencyNOD 2, a total of 123.37 gives 37 and 123.18 gives 18.
					double tempvalue = dbUtils.roundValue((voucherTotalAmt - (int) voucherTotalAmt) * Math.pow(10, currencyNOD),0);
					switch (roundtovalue) {
						// This rounds to the nearest 0.50 step. The thresholds 50 and 24 are in
						// hundredths, so they line up with currencyNOD 2. Example: 37 is above 24,
						// so the round-off is 0.50-0.37=+0.13, giving 123.50. For 18 the round-off
						// is -0.18, giving 123.00.
						case "0.50":
						case "0.050":
						case "0.500":
							if (tempvalue != 0 && tempvalue != 50) {
								tempvalue %= 50;
								tempvalue = tempvalue * Math.pow(10, currencyNOD * -1);
								if (tempvalue > 0 && tempvalue <= 24 * Math.pow(10, currencyNOD * -1)) {
									roundOff = -1 * tempvalue;
								} else {
									if (tempvalue != 0) {
										tempvalue = 50 * Math.pow(10, currencyNOD * -1) - tempvalue;
									}
									roundOff = tempvalue;
								}
							}

							break;
						// This rounds to the nearest 0.25 step, with the thresholds in hundredths.
						// Example: 123.37 gives 37%25=12, which is within 12, so the round-off is
						// -0.12, giving 123.25. 123.38 gives 13, so the round-off is +0.12, giving
						// 123.50.
						case "0.25":
						case "0.025":
						case "0.250":
							if (tempvalue != 0 && tempvalue != 50 && tempvalue != 25 && tempvalue != 75) {
								tempvalue %= 25;
								tempvalue = tempvalue * Math.pow(10, currencyNOD * -1);
								if (tempvalue > 0 && tempvalue <= 12 * Math.pow(10, currencyNOD * -1)) {
									roundOff = -1 * tempvalue;
								} else {
									if (tempvalue != 0) {
										tempvalue = 25 * Math.pow(10, currencyNOD * -1) - tempvalue;
									}
									roundOff = tempvalue;
								}
							}
							break;
						// Any other roundtovalue, including the default "1.0", rounds to the
						// nearest whole unit. Example: 123.37 gets a round-off of -0.37.
						default:
							roundOff = roundTotal - voucherTotalAmt;
							break;
					}
					roundOff = dbUtils.roundValue(roundOff, currencyNOD);
					ledger.put("Round Off", roundOff);
					voucherTotalAmt = voucherTotalAmt + roundOff;
				}
				voucherTotalAmt = dbUtils.roundValue(voucherTotalAmt, currencyNOD);
				tvAmount.setText(String.format("%." + currencyNOD + "f", voucherTotalAmt));

				// A negative result means more has already been collected than the return total.
				recAdvamount = voucherTotalAmt - dbUtils.getReceiptCollectionRounded(LID);
				tvAdvanceAmt.setText(String.format("%." + currencyNOD + "f", recAdvamount));
			}
			cTotal.close();
		}

		if(recAdvamount < 0){
			if(crBillList != null && crBillList.getCount() > 0){
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SalesReturnActivity.this);
				dialog.setMessage("Bill Selection will reset.\n "
						+ "Select Bills Again");
				dialog.setTitle("Alert");
				dialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Clearing the bill cart and recomputing lets the user pick bills
								// again against the new total.
								db.delete("ReceiptBillCart", null, null);
								refreshBillWiseCollectionList();
								updateTotal();
								isupdateAmt = true;
							}
						});
				dialog.setCancelable(false);
				dialog.create().show();
			}
		}
		updateLedgerView();
	}

}
