/*
 * Splits a voucher total between cash, card and UPI and returns the split to the calling screen.
 * The total and any earlier card and UPI amounts and details arrive as intent extras. The user
 * types card and UPI amounts, and cash is recalculated as the remainder after each edit. Tab
 * buttons switch which detail panel is shown. The bank name comes from a selection screen. On
 * submit, the amounts and card or UPI details go back in a RESULT_OK intent.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.helper.Utils;

public class SalesPOSCollectionActivity extends BaseActivity implements View.OnClickListener{
	private View btnCancel,btnSubmit,vwCash,vwCard,vwUPI,CashDetails,CardDetails,UPIDetails;
	private TextView btnCash,btnCard,btnUPI;
	private EditText etCashAmount,etCardAmount,etUPIAmount,etBankName,etCardNo,etReference,etUReference;
	/**
	 * Taken from the VCHAMT extra; when it is not positive, typing amounts does not recalculate
	 * cash.
	 */
	private double voucherTotalAmt=0.0d;
	/**
	 * Number of decimals in displayed amounts, taken from getCurrencyDecimals().
	 */
	private int currencyNOD=2;

	private final String PMode="";
	/**
	 * The caller must supply all four extras, since setPaymentMode trims them. The bank name kept
	 * here is restored whenever the card fields are reset.
	 */
	private String BankName="",CardNo="",BReference="",UReference="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_collection_activity);

		db=MRApplication.db;
		dbUtils =MRApplication.dbUtils;
		currencyNOD=BaseActivity.dbUtils.getCurrencyDecimals();		

		voucherTotalAmt=getIntent().getDoubleExtra("VCHAMT", 0.0d);

		BankName=getIntent().getStringExtra("BANK");
		CardNo=getIntent().getStringExtra("CARDNO");
		BReference=getIntent().getStringExtra("BREFERENCE");
		UReference=getIntent().getStringExtra("UREFERENCE");

		btnCancel=findViewById(R.id.btnCancelPay);
		btnSubmit=findViewById(R.id.btnSubmitPay);
		vwCash=findViewById(R.id.vwCashPay);
		vwCard=findViewById(R.id.vwCardPay);
		vwUPI=findViewById(R.id.vwUPIPay);
		CashDetails=findViewById(R.id.CashDetails);
		CardDetails=findViewById(R.id.CardDetails);
		UPIDetails=findViewById(R.id.UPIDetails);

		etCashAmount=(EditText)findViewById(R.id.etCashAmount);
		etCardAmount=(EditText)findViewById(R.id.etCardAmount);
		etUPIAmount=findViewById(R.id.etUPIAmount);
		etBankName=(EditText)findViewById(R.id.etBankName);
		etCardNo=(EditText)findViewById(R.id.etCardNo);
		etReference=(EditText)findViewById(R.id.etReference);
		etUReference=findViewById(R.id.etUReference);

		btnCash=(TextView)findViewById(R.id.btnCashPay);
		btnCard=(TextView)findViewById(R.id.btnCardPay);
		btnUPI=findViewById(R.id.btnUPIPay);

		// INVISIBLE hides the UPI tab but keeps its space, so the other tabs do not shift.
		if(!BaseActivity.dbUtils.isUpidCompany()) {
			btnUPI.setVisibility(View.INVISIBLE);
		}else {
			btnUPI.setVisibility(View.VISIBLE);
		}

		setPaymentMode();

		// Clearing a field inside updatePaymentMode fires this watcher again. That second pass
		// reads the cleared field as zero and stops.
		etCardAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {	}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if(voucherTotalAmt>0)
				{
					updatePaymentMode();
				}
			}
		});
		etUPIAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {	}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				if(voucherTotalAmt>0)
				{
					updatePaymentMode();
				}
			}
		});
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etBankName.setOnClickListener(this);
		btnCash.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		btnUPI.setOnClickListener(this);
	}
	/**
	 * Fills the qr_scheme string resource with company payment info, company phone, payee, amount
	 * at currencyNOD decimals and the upper-cased currency code, then encodes it as a 512x512 QR
	 * bitmap. Returns null if encoding throws.
	 */
	private Bitmap getQrCode(String payeeName, double amountToPay) {
		String  qrCodeMessage = getString(R.string.qr_scheme,
				dbUtils.getCompanyPaymentInfo(),
				dbUtils.getCompanyPhone(),
				payeeName,
				String.format("%."+currencyNOD+"f", amountToPay),
				dbUtils.getCompanyCurrencyCode().toUpperCase());
		Bitmap encodedBitmap = null;
		try {
			 encodedBitmap = new BarcodeEncoder().encodeBitmap(qrCodeMessage, BarcodeFormat.QR_CODE, 512, 512);
		} catch (Exception e) {
		}
		return encodedBitmap;

	}
	private void setPaymentMode() {
		double cardAmount=getIntent().getDoubleExtra("CARDAMT", 0.0d);
		double upiAmount=getIntent().getDoubleExtra("UPIAMT", 0.0d);

		// Drops trailing zeros, keeps at most three decimals and always uses a dot: 12.50 shows as
		// "12.5" and 10.0 as "10", text Double.parseDouble can read back.
		DecimalFormat decimal = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		etCardAmount.setText(cardAmount>0?decimal.format(cardAmount):"");
		etUPIAmount.setText(upiAmount>0?decimal.format(upiAmount):"");

		// A bank name passed in takes precedence. A blank one falls back to getBankDefault().
		etBankName.setText(BankName.trim().length()>0?BankName.trim():dbUtils.getBankDefault());
		etCardNo.setText(CardNo.trim());
		etReference.setText(BReference.trim());
		etUReference.setText(UReference.trim());

		// Computes the cash remainder and tab labels from the prefilled values.
		updatePaymentMode();
	}
	private void updatePaymentMode() {
		double cardAmount=0.0d,cashAmount=0.0d,upiAmount=0.0d;

		// A blank, "0" or "." field counts as zero.
		if(etCardAmount.getText().toString().trim().length()>0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals("."))
		{
			cardAmount=Double.parseDouble(etCardAmount.getText().toString().trim());
		}
		if(etUPIAmount.getText().toString().trim().length()>0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals("."))
		{
			upiAmount=Double.parseDouble(etUPIAmount.getText().toString().trim());
		}

		// Card plus UPI may not exceed the total. For a total of 100 with card 60 and UPI 50, the
		// field on the visible card or UPI tab is cleared. With the cash tab showing, nothing is
		// cleared and only the toast appears.
		if(voucherTotalAmt < (cardAmount+upiAmount))
		{
			if(vwCard.getVisibility()==View.VISIBLE)
			{
				etCardAmount.setText("");
				etBankName.setText(BankName.trim().length()>0?BankName.trim():dbUtils.getBankDefault());
				etCardNo.setText("");
				etReference.setText("");
			}else if(vwUPI.getVisibility()==View.VISIBLE)
			{
				etUPIAmount.setText("");
				etUReference.setText("");
			}
			Utils.showToast("Please Check Input Amount", 1);
			return;
		}

		if(voucherTotalAmt > 0)
		{
			// The remainder becomes cash: total 100, card 30 and UPI 20 leave 50.00; a zero
			// remainder shows as empty.
			cashAmount=(voucherTotalAmt - (cardAmount+upiAmount));

			// The cash field uses Locale.ROOT so submit can parse it; the tab labels are
			// display-only and use the default locale.
			etCashAmount.setText(cashAmount>0?String.format(Locale.ROOT, "%."+currencyNOD+"f", cashAmount):"");

			btnCash.setText(cashAmount>0?String.format("%."+currencyNOD+"f", cashAmount):"");
			btnCard.setText(cardAmount>0?String.format("%."+currencyNOD+"f", cardAmount):"");
			btnUPI.setText(upiAmount>0?String.format("%."+currencyNOD+"f", upiAmount):"");
		}else
		{
			// A non-positive total clears every amount and detail, and the bank name returns to
			// the passed or default value.
			etCardAmount.setText("");
			etCashAmount.setText("");
			etUPIAmount.setText("");

			btnCash.setText("");
			btnCard.setText("");
			btnUPI.setText("");
			etBankName.setText(BankName.trim().length()>0?BankName.trim():dbUtils.getBankDefault());
			etCardNo.setText("");
			etReference.setText("");
			etUReference.setText("");
		}
	}
	@Override
	public void onClick(View view) {
		if(view==btnCancel)
		{
			finish();
		}else if(view==btnSubmit)
		{
			double cashAmount=0.0d,cardAmount=0.0d,upiAmount=0.0d;

			if(etCardAmount.getText().toString().trim().length()>0 && !etCardAmount.getText().toString().trim().equals("0") && !etCardAmount.getText().toString().trim().equals("."))
			{
				cardAmount=Double.parseDouble(etCardAmount.getText().toString().trim());
			}
			if(etUPIAmount.getText().toString().trim().length()>0 && !etUPIAmount.getText().toString().trim().equals("0") && !etUPIAmount.getText().toString().trim().equals("."))
			{
				upiAmount=Double.parseDouble(etUPIAmount.getText().toString().trim());
			}
			// Cash is read back from its field, so a hand-edited cash amount is what gets
			// returned.
			if(etCashAmount.getText().toString().trim().length()>0 && !etCashAmount.getText().toString().trim().equals("0") && !etCashAmount.getText().toString().trim().equals("."))
			{
				cashAmount=Double.parseDouble(etCashAmount.getText().toString().trim());
			}

			// Any card amount requires a bank name.
			if(cardAmount>0 && etBankName.getText().toString().trim().length()<=0)
			{
				Utils.showToast("Select Bank in Card Payment", 1);
				return;
			}
			// At least one of the three amounts must be positive.
			if(voucherTotalAmt>=0 && cashAmount<=0 && upiAmount<=0 && cardAmount<=0)
			{
				Utils.showToast("Payment details not completed", 1);
				return;
			}


			Intent returnIntent = new Intent();
			returnIntent.putExtra("CashAmount",cashAmount);
			returnIntent.putExtra("CardAmount", cardAmount);
			returnIntent.putExtra("UPIAmount", upiAmount);
			returnIntent.putExtra("BANK", etBankName.getText().toString().trim());
			returnIntent.putExtra("CARDNO", etCardNo.getText().toString().trim());
			returnIntent.putExtra("BREFERENCE", etReference.getText().toString().trim());
			returnIntent.putExtra("UREFERENCE", etUReference.getText().toString().trim());
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}else if(view==etBankName)
		{
			Intent intent = new Intent(this, SelectFieldsActivity.class);
			intent.putExtra("FILTER", "BANK");
			activityResultforBank.launch(intent);
		}
		else if(view==btnCash)
		{
			// Each tab hides the other indicators with INVISIBLE but removes the other detail
			// panels with GONE.
			vwCard.setVisibility(View.INVISIBLE);
			vwUPI.setVisibility(View.INVISIBLE);
			vwCash.setVisibility(View.VISIBLE);
			CardDetails.setVisibility(View.GONE);
			UPIDetails.setVisibility(View.GONE);
			CashDetails.setVisibility(View.VISIBLE);
		}else if(view==btnCard)
		{
			vwCash.setVisibility(View.INVISIBLE);
			vwUPI.setVisibility(View.INVISIBLE);
			vwCard.setVisibility(View.VISIBLE);
			CashDetails.setVisibility(View.GONE);
			UPIDetails.setVisibility(View.GONE);
			CardDetails.setVisibility(View.VISIBLE);
		}else if(view==btnUPI)
		{
			vwCash.setVisibility(View.INVISIBLE);
			vwCard.setVisibility(View.INVISIBLE);
			vwUPI.setVisibility(View.VISIBLE);
			CashDetails.setVisibility(View.GONE);
			CardDetails.setVisibility(View.GONE);
			UPIDetails.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Registered as a field initializer, so it exists before the activity starts, as the Activity
	 * Result API requires. Only a result whose FILTER is BANK updates the field; BankName itself
	 * keeps the passed value.
	 */
	ActivityResultLauncher<Intent> activityResultforBank = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),   result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					if (data.getStringExtra("FILTER").equals("BANK")) {
						etBankName.setText(data.getStringExtra("NAME"));
					}
				}
			});
}
