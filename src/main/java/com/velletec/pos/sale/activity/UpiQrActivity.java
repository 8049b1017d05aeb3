/*
 * Shows a UPI payment QR code for the voucher amount passed in and returns the cashier's success
 * or failure choice to the caller. When the settings select a second screen with the "imin"
 * printer, the QR code is also shown on the customer display, which is switched to a wait image
 * when the activity is destroyed.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;

import com.google.zxing.BarcodeFormat;
import display.CustomerDisplay;

import java.util.Locale;

public class UpiQrActivity extends BaseActivity implements View.OnClickListener {

	private ImageView	ivQRCode;
	private View		btnFailure, btnSuccess;
	private double		vchAmount	= 0;
	private String		vchNo		= "";
	private int			currencyNOD	= 2;

	private Bitmap getQrCode(String value) {
		// The payload fills the upi_string template with company payment info, phone, the given
		// value (onCreate passes an empty string), the amount and the uppercased currency code.
		// Locale.US keeps a dot decimal separator; for example, 150.5 with currencyNOD 2 becomes
		// "150.50".
		String upiString = getString(R.string.upi_string, dbUtils.getCompanyPaymentInfo(),
				dbUtils.getCompanyPhone(), value,
				String.format(Locale.US, "%." + currencyNOD + "f", vchAmount),
				dbUtils.getCompanyCurrencyCode().toUpperCase());
		Bitmap bitmap = null;
		// Any encoding failure is swallowed, so null is returned and the image view is left with
		// no bitmap.
		try {
			bitmap = new BarcodeEncoder().encodeBitmap(upiString, BarcodeFormat.QR_CODE, 512, 512);
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v == btnFailure) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("RESULTCODE", 201);
			returnIntent.putExtra("RESULT", "FAILED");
			returnIntent.putExtra("RESULTMSG", "Payment Failed through upi");
			// Both buttons return RESULT_OK; the caller tells the outcome apart by RESULTCODE 201
			// or 200 and by RESULT.
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (v == btnSuccess) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("RESULTCODE", 200);
			returnIntent.putExtra("RESULT", "SUCCESS");
			returnIntent.putExtra("RESULTMSG", "Payment success through upi");
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_upi_scan);
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();
		// A missing VCHAMT extra gives an amount of 0.
		vchAmount = getIntent().getDoubleExtra("VCHAMT", 0);
		vchNo = getIntent().getStringExtra("VOUCHERNO");
		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		btnFailure = findViewById(R.id.btnFailure);
		btnSuccess = findViewById(R.id.btnSuccess);
		Bitmap qrCodeBitmap = getQrCode("");
		ivQRCode.setImageBitmap(qrCodeBitmap);
		if (dbUtils.getSecondScreen().equals("Yes")
				&& dbUtils.getPrinter().equals("imin")) {
			CustomerDisplay.getInstance(UpiQrActivity.this)
					.showBitmap(qrCodeBitmap);

		}
		btnFailure.setOnClickListener(this);
		btnSuccess.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Uses the same condition as onCreate, so the wait image only replaces the QR code on a
		// display that was showing it.
		if (dbUtils.getSecondScreen().equals("Yes")
				&& dbUtils.getPrinter().equals("imin")) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_wait,
					null);

			// Obtain a Bitmap from the Drawable
			Bitmap bitmap = Utils.drawableToBitmap(drawable);

			// Show it on the customer display
			CustomerDisplay.getInstance(UpiQrActivity.this)
					.showBitmap(bitmap);
		}
		super.onDestroy();
	}

}
