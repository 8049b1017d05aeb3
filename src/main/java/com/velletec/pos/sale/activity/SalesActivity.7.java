package com.velletec.pos.sale.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails;
import com.velletec.pos.sale.helper.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class SalesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
		View.OnFocusChangeListener, View.OnLongClickListener {
	private final String[] cashSale = { "Yes", "No" };
	private final String[] vchType = { "B2B", "B2C" };
	private final String[] discMode = { "Amt", "Per" };
	private final String[] timeStamp = { "AM", "PM" };
	private ApplicationPermissions permissions;
	private TextView tvOutStanding, tvPriceList, tvVoucherNo, tvGSTIN;
	private UserMenuSettings userMenuSettings;
	private Calendar cal;
	private double receiveAmt = 0.0;
	private double openingBalance = 0, closingBalance = 0, voucherTotalAmt = 0, voucherTotalTaxAmt = 0;
	private double closingSalesBalance;
	private static int currencyNOD = 2;
	private static boolean isRoundOff = true;
	private int vchID1, vchID2, LID;
	private ArrayAdapter<String> adapterSMode, adapterVchType, adapterDiscMode,
			adapterTimeStamp;
	private static TextView tvDate;
	private String LName, taxType, voucherNO1, voucherNO2, reqSVchDetail, priceList,
			ledgerGSTN, ledgerPAN, selectedAddDiscMode, selectedTimeStamp;
	private String selectedVchType, selectedsalesMode;
	private static String VoucherDate = "";
	private boolean ledgerIntraSate, ledgerisRegular, ledgerisTCSApplicable;
	private View vchTypeView, salesModeView, customerView, addDiscField,
			CollectionModeView, cashTenderedField, AutoReceiptView, LPONOView,
			TimestampView, btnSOtoS, NarrationView;
	private TextView lblcupi;
	private Spinner spinnerSalesMode, spinnerVchType, spinnerDiscMode,
			spinnerTimeStamp;
	private EditText etCustomerName, etRecAmt, etAddDisc, etNarration, etBarcode;
	private ReceiptDetails receipt = null;
	private LinkedHashMap<String, Double> ledger = null;
	private LinearLayout llTaxField;
	private SalesItemListRecycleAdapter adapter;
	private LayoutInflater minFlater;
	private TextView btnSchemeOffer;
	private String prefix = "", suffix = "", voucherNumer = "";
	private String prefix1 = "", suffix1 = "", voucherNumer1 = "";

	private void schemeManagement() {
		if (dbUtils.Q4("SALES")) {
			btnSchemeOffer.setVisibility(View.VISIBLE);
			btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(
					2131230974, 0, 0, 0);
			if (dbUtils.p4(LID, 0, 0))
				btnSchemeOffer.setCompoundDrawablesWithIntrinsicBounds(
						2131230975, 0, 0, 0);
		} else {
			btnSchemeOffer.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog cannot be dismissed, so the user must choose: No only resets the screen for this
	 * sale id, Yes uploads it.
	 */
	private void sendToServerRequest(final int sId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Upload Sales?");
		builder.setTitle("Alert");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetScreen(sId);
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendSalesx(sId);
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setFocusOnBarCode() {
		etBarcode.setText("");
		// setFocusedByDefault exists only from API 26, so older devices fall back to requestFocus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			etBarcode.setFocusedByDefault(true);
		} else {
			etBarcode.requestFocus();
		}
	}

	/**
	 * Rebuilds the whole entry screen for the current ledger (LID, LName). LName must be non-null,
	 * since equals and isEmpty are called on it. It also resets the ledger rows, the voucher
	 * numbers, the receipt and all running totals.
	 */
	private void setSalesDetailsEntry() {
		// The AM/PM marker follows the default locale and is upper-cased so it can be matched
		// against the timeStamp array.
		selectedTimeStamp = new SimpleDateFormat("a").format(cal
				.getTime()).toUpperCase();
		if (dbUtils.h3() && dbUtils.L2()
				&& userMenuSettings.TMS == 1) {
			TimestampView.setVisibility(View.VISIBLE);
			selectedTimeStamp = dbUtils.i1("SALES", selectedTimeStamp);
			adapterTimeStamp = new ArrayAdapter<>(this,
					2131493175, timeStamp);
			spinnerTimeStamp.setAdapter(adapterTimeStamp);
			spinnerTimeStamp.setSelection(Utils.getPositionOfArrayString(
					timeStamp, selectedTimeStamp));
		} else {
			TimestampView.setVisibility(View.GONE);
		}

		if (dbUtils.J1()) {
			NarrationView.setVisibility(View.VISIBLE);
			if (dbUtils.R0().equals("Yes")) {
				String narration = dbUtils.D2();
				// The two narration parts are joined with a comma; if the first is blank, the
				// second is used alone.
				if (!dbUtils.F2().isEmpty()) {
					if (narration.trim().isEmpty()) {
						narration = dbUtils.F2();
					} else {
						narration = narration + ","
								+ dbUtils.F2().trim();
					}
				}
				etNarration.setText(narration.trim());
			}
		} else {
			NarrationView.setVisibility(View.GONE);
		}

		if (permissions.AR == 1) {
			AutoReceiptView.setVisibility(View.VISIBLE);
		} else {
			AutoReceiptView.setVisibility(View.GONE);
		}

		if (permissions.O2S == 1
				&& (dbUtils.o4(LID)|| dbUtils.O0())) {
			btnSOtoS.setVisibility(View.VISIBLE);
		} else {
			btnSOtoS.setVisibility(View.GONE);
		}

		if (dbUtils.a1()) {
			LPONOView.setVisibility(View.VISIBLE);
		} else {
			LPONOView.setVisibility(View.GONE);
		}

		if (!dbUtils.a2()) {
			if (!dbUtils.X4()) {
				lblcupi.setText("Card");
			} else {
				lblcupi.setText("Other");
			}
		} else {
			lblcupi.setText("POS");
		}

		clearItemCartDetails();

		if (dbUtils.N0().equals("Yes")) {
			VoucherDate = dbUtils.l0();
			tvDate.setText(VoucherDate);
		} else {
			tvDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		}

		selectedVchType = "B2B";
		reqSVchDetail = "SALES";
		selectedAddDiscMode = "Amt";

		selectedsalesMode = dbUtils.k0();

		// A ledger with id 0 named "Cash" is the walk-in cash customer. It always gets sales mode
		// "Yes", and B2C when voucher types are shown.
		if (LID == 0 && LName.equals("Cash")) {
			selectedsalesMode = "Yes";
			if (dbUtils.G()) {
				selectedVchType = "B2C";
			}
		}

		ledgerIntraSate = dbUtils
				.o1(LID, LName, selectedsalesMode);

		ledgerisRegular = dbUtils.p1(LID, LName);
		priceList = dbUtils.x1(LID, LName, Utils.getdefaultPrice());
		ledgerGSTN = dbUtils.k1(LID, LName);
		tvGSTIN.setText(ledgerGSTN);
		ledgerisTCSApplicable = dbUtils.q1(LID, LName);
		ledgerPAN = dbUtils.w1(LID, LName);
		taxType = "NA";

		taxType = Utils.gettaxType().trim();
		// Insertion order is display order, because updateLedgerView walks this LinkedHashMap as
		// inserted. Discount goes before the tax rows when dbUtils.y() is true and after CESS
		// otherwise, so these puts must not be reordered.
		ledger = new LinkedHashMap<>();
		tvPriceList.setText(priceList);
		if (dbUtils.G()) {
			adapterVchType = new ArrayAdapter<>(this,
					2131493175, vchType);
			spinnerVchType.setAdapter(adapterVchType);
			vchTypeView.setVisibility(View.VISIBLE);
			// For the cash customer the voucher type stays fixed; otherwise a GSTIN means B2B and
			// a blank one means B2C.
			if (LID == 0 && !LName.isEmpty() && LName.equals("Cash")) {
				spinnerVchType.setEnabled(false);
			} else {
				if (!ledgerGSTN.trim().isEmpty()) {
					selectedVchType = "B2B";
				} else {
					selectedVchType = "B2C";
				}
				spinnerVchType.setSelection(getPositionOfArrayString(
						vchType, selectedVchType));
			}

		} else {
			vchTypeView.setVisibility(View.GONE);
		}

		if (dbUtils.H2()) {
			adapterSMode = new ArrayAdapter<>(this,
					2131493175, cashSale);
			spinnerSalesMode.setAdapter(adapterSMode);
			spinnerSalesMode.setSelection(getPositionOfArrayString(
					cashSale, selectedsalesMode));

			salesModeView.setVisibility(View.VISIBLE);
			customerView.setVisibility(View.VISIBLE);

			if (LID > 0) {
				etCustomerName.setText(LName);
				etCustomerName.setEnabled(false);
				spinnerSalesMode.setEnabled(true);
				if (permissions.AR == 1) {
					AutoReceiptView.setVisibility(View.VISIBLE);
					CollectionModeView.setVisibility(View.GONE);
					cashTenderedField.setVisibility(View.GONE);
				}
			} else {
				// LID 0 with a name other than "Cash" is a named customer without a ledger id. The
				// name is shown but locked.
				if (LID == 0 && !LName.isEmpty() && !LName.equals("Cash")) {
					etCustomerName.setText(LName);
					etCustomerName.setEnabled(false);
					spinnerSalesMode.setEnabled(true);
					AutoReceiptView.setVisibility(View.GONE);
					CollectionModeView.setVisibility(View.VISIBLE);
					if (userMenuSettings.CSL == 1) {
						cashTenderedField.setVisibility(View.VISIBLE);
					} else {
						cashTenderedField.setVisibility(View.GONE);
					}
				} else {
					etCustomerName.setText("");
					etCustomerName.setEnabled(true);
					spinnerSalesMode.setEnabled(false);
					AutoReceiptView.setVisibility(View.GONE);
					CollectionModeView.setVisibility(View.VISIBLE);
					if (dbUtils.G()) {
						if (!ledgerGSTN.trim().isEmpty()) {
							selectedVchType = "B2B";
						} else {
							selectedVchType = "B2C";
						}
						spinnerVchType.setSelection(
								getPositionOfArrayString(vchType,
										selectedVchType));
						spinnerVchType.setEnabled(false);
					}
					if (userMenuSettings.CSL == 1) {
						cashTenderedField.setVisibility(View.VISIBLE);
					} else {
						cashTenderedField.setVisibility(View.GONE);
					}
				}
			}
		} else {
			salesModeView.setVisibility(View.GONE);
			customerView.setVisibility(View.GONE);
			if (permissions.AR == 1) {
				AutoReceiptView.setVisibility(View.VISIBLE);
			} else {
				AutoReceiptView.setVisibility(View.GONE);
			}
			CollectionModeView.setVisibility(View.GONE);
			cashTenderedField.setVisibility(View.GONE);
		}

		if (dbUtils.w()) {
			adapterDiscMode = new ArrayAdapter<>(this,
					2131493175, discMode);
			spinnerDiscMode.setAdapter(adapterDiscMode);
			addDiscField.setVisibility(View.VISIBLE);
			if (permissions.LDS == 1) {
				selectedAddDiscMode = "Per";
				spinnerDiscMode.setSelection(Utils.getPositionOfArrayString(
						discMode, selectedAddDiscMode));
				spinnerDiscMode.setEnabled(false);
				etAddDisc.setEnabled(false);
			}
		} else {
			addDiscField.setVisibility(View.GONE);
		}

		if (dbUtils.w()
				&& dbUtils.y()) {
			ledger.put("Discount", (double) 0);
		}

		if (permissions.EXCS == 1) {
			ledger.put("EXCISE", (double) 0);
		}

		// GST splits into SGST+CGST for intra-state ledgers and IGST otherwise, so a voucher never
		// carries both sets.
		if (taxType.equals("GST")) {
			if (ledgerIntraSate) {
				ledger.put("SGST", (double) 0);
				ledger.put("CGST", (double) 0);
				if (!ledgerisRegular && dbUtils.X0()) {
					ledger.put("KFCESS", (double) 0);
				}
			} else {
				ledger.put("IGST", (double) 0);
			}
		} else if (taxType.equals("VAT")) {
			ledger.put("VAT", (double) 0);
		}

		if (permissions.CESS == 1) {
			ledger.put("CESS", (double) 0);
		}

		if (dbUtils.w()
				&& !dbUtils.y()) {
			ledger.put("Discount", (double) 0);
		}

		if (ledgerisTCSApplicable) {
			ledger.put("TCS", (double) 0);
		}

		if (isRoundOff) {
			ledger.put("Round Off", (double) 0);
		}

		// reqSVchDetail is set above and must be in place before this call, and the receipt below
		// reads vchID2 and voucherNO2 set by it.
		setVoucherDetails();

		receipt = new ReceiptDetails();
		receipt.invoiceNo = vchID2;
		receipt.voucherNo = voucherNO2;
		receipt.receieptMode = "Cash";

		openingBalance = dbUtils.v1(LID, LName);

		// The balance is shown as its absolute value, with a label and colour picked by sign. For
		// example, -150.5 with currencyNOD 2 shows "150.50" after the negative-balance label.
		if (openingBalance < 0) {
			tvOutStanding.setText(getResources().getString(2131886906) + " "
					+ String.format("%." + currencyNOD + "f", (openingBalance * -1)));

			tvOutStanding.setTextColor(getResources().getColor(2131100485));
		} else if (openingBalance > 0) {
			tvOutStanding.setText(getResources().getString(2131886905) + " "
					+ String.format("%." + currencyNOD + "f", openingBalance));

			tvOutStanding.setTextColor(getResources().getColor(2131099723));
		} else {
			tvOutStanding.setText(String.format("%." + currencyNOD + "f", openingBalance));

			tvOutStanding.setTextColor(getResources().getColor(2131099723));
		}

		closingSalesBalance = 0;
		closingBalance = 0;
		voucherTotalAmt = 0;
		voucherTotalTaxAmt = 0;
	}

	/**
	 * Loads the next sales and receipt numbers for this company, godown and financial year.
	 * Without matching rows, both numbers default to 1 with width 4.
	 */
	private void setVoucherDetails() {

		String vchTypeR = "";
		vchID1 = 1;
		vchID2 = 1;
		prefix = "";
		suffix = "";
		prefix1 = "";
		suffix1 = "";
		int width1 = 4;
		int width2 = 4;
		Cursor cursor = db
				.rawQuery(
						"SELECT VoucherType,Prefix,Sufix,CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND (VoucherType=? OR VoucherType=? OR VoucherType=?) AND FinId=?",
						new String[] { dbUtils.T(),
								dbUtils.C0(), "SALES",
								"RECEIPT", "SALESB2C",
								String.valueOf(dbUtils.Q()) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					vchTypeR = cursor.getString(0);
					// Only rows equal to reqSVchDetail or "RECEIPT" are used; other rows are
					// skipped. If several rows match, the last one wins.
					if (vchTypeR.trim().equals(reqSVchDetail)) {
						prefix = cursor.getString(1);
						suffix = cursor.getString(2);
						vchID1 = cursor.getInt(3);
						width1 = cursor.getInt(4);
					} else if (vchTypeR.trim().equals("RECEIPT")) {
						prefix1 = cursor.getString(1);
						suffix1 = cursor.getString(2);
						vchID2 = cursor.getInt(3);
						width2 = cursor.getInt(4);
					}
				}
			}
			cursor.close();
		}
		// Numbers are zero-padded to the configured width when one is set
		voucherNumer = String.format(width1 > 0 ? "%0" + width1 + "d"
				: "%d", vchID1);
		voucherNumer1 = String.format(width2 > 0 ? "%0" + width2 + "d"
				: "%d", vchID2);

		// With prefix "S/", CNo 27, width 4 and suffix "" this gives "S/0027". Width does not
		// truncate, so 12345 stays "12345".
		voucherNO1 = prefix
				+ String.format(width1 > 0 ? "%0" + width1 + "d"
				: "%d", vchID1) + suffix;

		voucherNO2 = prefix1
				+ String.format(width2 > 0 ? "%0" + width2 + "d"
				: "%d", vchID2) + suffix1;

		tvVoucherNo.setText("# : " + voucherNO1);
	}

	/**
	 * An empty field or a lone "." would make parseDouble throw, so both count as 0. Any other
	 * text is parsed as is.
	 */
	private void updateReceiveAmt() {
		receiveAmt = Double
				.parseDouble((etRecAmt.getText().toString().trim().equals("") | etRecAmt.getText().toString().trim()
						.equals(".")) ? "0"
						: etRecAmt.getText().toString().trim());
	}

	/**
	 * Rows are rebuilt from scratch on every call, in ledger insertion order, with currencyNOD
	 * decimals. The method needs ledger to be non-null, so setSalesDetailsEntry must run first.
	 */
	private void updateLedgerView() {
		llTaxField.removeAllViews();
		minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vTaxItem;
		TextView tvTaxName, tvTaxValue;

		for (String taxName : ledger.keySet()) {
			vTaxItem = minFlater.inflate(2131493124, null, false);
			tvTaxName = (TextView) vTaxItem.findViewById(2131297821);
			tvTaxValue = (TextView) vTaxItem
					.findViewById(2131297919);
			tvTaxName.setText(taxName);
			tvTaxValue.setText(String.format("%." + currencyNOD + "f", ledger.get(taxName)));
			llTaxField.addView(vTaxItem);
		}
	}

}
