package com.velletec.pos.sale.printers.sunmiwithmac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;
import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;

import java.io.File;

/**
 * Prints the document named by the TYPE and ID intent extras through SunmiPrintHelper. With
 * COUNTER2 set, it prints at once and returns to the caller without user input.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

	private String FROM;
	private String Type;

	private int ID;

	private View btnPrint;
	private View btnCancel;
	private TextView tvMessage;
	private TextView tvPrinter;
	private TextView tvPrintCount;
	private View vw_PrintCount;

	private ApplicationPermissions permissions;

	private String seperator = "";

	private boolean isEstimate;
	private boolean isCounter2;
	private boolean isBold;
	private boolean isUnderLine;
	private String testFont;

	private int topTear;
	private int bottomTear;

	private int currencyNOD = 2;

	private int printMaxLimit = 0;

	private String SAQRString = "";

	private String INDEIDetails = "No";
	private String INDEIQREncryptedData = "";
	private String INDEIIRNNumber = "";

	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";

	/**
	 * When init is false, dbUtils.n5 runs before the count is read, so the label shows the value
	 * after it. A limit of 0 shows as "NA", e.g. "3/NA"; otherwise it shows e.g. "3/5". Runs on
	 * the UI thread because it updates a view.
	 */
	private void updatePrintCount(boolean init) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!init)
					dbUtils.n5(Type, ID);

				tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view == btnCancel) {
			finish();
		} else if (view == btnPrint) {

			// Only these five types are limited. Printing is refused once the stored count reaches
			// printMaxLimit, e.g. count 5 with limit 5. Keep this type list in sync with the one
			// in onCreate.
			if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit <= dbUtils.E3(Type, ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
				return;
			}
			PrintMposData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);

		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();

		// The separator is 48 characters wide.
		seperator = Utils.getSeperatorline("-", 48);
		currencyNOD = dbUtils.b0();

		printMaxLimit = dbUtils.d2();

		topTear = dbUtils.g3();
		bottomTear = dbUtils.f3();
		// A negative top feed becomes 0. A bottom feed of zero or less falls back to 4 lines.
		topTear = Math.max(topTear, 0);
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;

		btnPrint = (View) findViewById(R.id.btn_print);
		btnCancel = (View) findViewById(R.id.btn_cancel);
		tvPrinter = (TextView) findViewById(R.id.tv_printer);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		vw_PrintCount = (View) findViewById(R.id.vw_printcount);
		tvPrintCount = (TextView) findViewById(R.id.tv_printcount);

		tvMessage.setText("");
		tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
		btnPrint.setEnabled(true);

		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
		isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);

		// Uses the same type list as the print-limit check in onClick.
		if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else
			vw_PrintCount.setVisibility(View.GONE);

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);

		// Replaces the layout with a blank view, prints immediately, then returns
		// FILTER=COUNTERPRINT and the ID to the caller.
		if (isCounter2) {

			setContentView(new View(PrintSOSunmi80Activity.this));
			PrintMposData();

			if (isCounter2) {
				Intent intent = new Intent();
				intent.putExtra("FILTER", "COUNTERPRINT");
				intent.putExtra("ID", ID);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Print order is top feed, optional logo, body text, IRN QR blocks, SA QR code, bottom feed,
	 * cash drawer, then cut. The cut comes last so everything lands on one slip.
	 */
	public void onPrintData(String data) {

		SunmiPrintHelper.getInstance().printLine(topTear);
		if (dbUtils.D1() && dbUtils.O().length() > 0) {
			// Uses the same Documents-relative logo folder on every API level; only how the path
			// is resolved differs from Android R onward.
			File logopath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/") :
					new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
			// If the logo file is absent, decodeFile returns null and the logo is skipped.
			if (!logopath.exists()) {
				logopath.mkdirs();
			}

			File logofile = new File(logopath, dbUtils.T() + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeFile(logofile.getAbsolutePath());

			if (dbUtils.D1() && bitmap != null && dbUtils.O().length() > 0) {

				try {

					// This same command is sent before and after the bitmap.
					byte[] command = new byte[]{0x1B, 0x21, 0x0};
					SunmiPrintHelper.getInstance().sendRawData(command);
					SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_CENTER);
					SunmiPrintHelper.getInstance().sendRawData(BytesUtil.decodeBitmap(bitmap));
					SunmiPrintHelper.getInstance().sendRawData(command);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Resets alignment after the centered logo.
		SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
		SunmiPrintHelper.getInstance().printText(data, 24, isBold, isUnderLine, testFont);

		// Printed only for SALES when the feature flag is 1 and an IRN exists. A QR failure is
		// logged, and the IRN text still prints.
		if (Type.equals("SALES") && permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {

			StringBuilder irn = new StringBuilder();
			irn.delete(0, irn.length());

			Bitmap qrcode = Utils.getQrCode(INDEIQREncryptedData);

			try {
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			irn.append("IRN NUMBER (Sales)\n");
			irn.append(INDEIIRNNumber);

			SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
			SunmiPrintHelper.getInstance().printText(irn.toString().trim(), 24, isBold, isUnderLine, testFont);

			irn.delete(0, irn.length());
		}

		if (Type.equals("SALES") && permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

			StringBuilder irn = new StringBuilder();
			irn.delete(0, irn.length());

			Bitmap qrcode = Utils.getQrCode(RTINDEIQREncryptedData);

			try {
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			irn.append("IRN NUMBER (Sales Return)\n");
			irn.append(RTINDEIIRNNumber);

			SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
			SunmiPrintHelper.getInstance().printText(irn.toString().trim(), 24, isBold, isUnderLine, testFont);

			irn.delete(0, irn.length());
		}

		if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {

			Bitmap qrcode = Utils.getQrCode(SAQRString);

			try {
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SunmiPrintHelper.getInstance().printLine(bottomTear);

		if (Type.equals("SALES") && dbUtils.L0().equals("Yes")) {
			SunmiPrintHelper.getInstance().openCashBox();
		}

		SunmiPrintHelper.getInstance().cutpaper();

	}

	/**
	 * Values 17 to 19 map to 0 to 2, e.g. 18 gives 1. Unlisted values return 0.
	 */
	private byte codeParse(int fontType) {
		byte font = 0;

		switch (fontType) {
			case 20:
				font = -1;
				break;
			case 12:
				font = 21;
				break;
			case 13:
				font = 33;
				break;
			case 14:
				font = 34;
				break;
			case 15:
				font = 36;
				break;
			case 16:
				font = 37;
				break;
			case 1:
				font = 2;
				break;
			case 2:
				font = 3;
				break;
			case 3:
				font = 4;
				break;
			case 4:
				font = 5;
				break;
			case 5:
				font = 13;
				break;
			case 6:
				font = 14;
				break;
			case 7:
				font = 15;
				break;
			case 8:
				font = 16;
				break;
			case 9:
				font = 17;
				break;
			case 10:
				font = 18;
				break;
			case 11:
				font = 19;
				break;
			case 17:
			case 18:
			case 19:
				font = (byte) (fontType - 17);
				break;
		}
		return font;
	}

}
