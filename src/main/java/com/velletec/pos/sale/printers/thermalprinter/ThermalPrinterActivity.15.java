package com.velletec.pos.sale.printers.thermalprinter;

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
import com.velletec.pos.sale.printers.printerUtils.BluetoothUtil;

import java.io.File;

/**
 * Thermal printer screen: sets up the view, handles the print and cancel buttons,
 * updates the print count, and sends the receipt content and QR codes to the
 * Bluetooth printer.
 */
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener{

	private int topTear , bottomTear , printMaxLimit = 0;

	private TextView tvPrinter, tvMessage, tvPrintCount;
	private View btnPrint, btnCancel, vw_PrintCount;

	private BluetoothUtil printer_utils;

	private int ID,currencyNOD = 2;

	private boolean isCounter2, isEstimate;
	private String FROM, Type;
	private ApplicationPermissions permissions;

	private String seperator = "",SAQRString = "";
	private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
	private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";

	private void updatePrintCount(final boolean init) {
		// setText must run on the UI thread, so the update is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When not initialising, n5 runs before E3 is read, so the shown count reflects
				// this print.
				if (!init)
					dbUtils.n5(Type, ID);
				// Shows "count/limit", such as "2/5", or "count/NA" when the limit is 0.
				tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v == btnCancel) {

			finish();

		} else if (v == btnPrint) {

			// Printing is blocked once the stored count reaches the limit, but only when z1() is
			// on and Type is one of the five counted types. With a limit of 5 and a count of 5, a
			// sixth print is refused.
			if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT")
					|| Type.equals("ORDER") || Type.equals("SALESRETURN")
					|| Type.equals("PAYMENT"))
					&& printMaxLimit <= dbUtils.E3(Type, ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
				return;
			}

			PrintMposData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.printer_screen);

		printer_utils = new BluetoothUtil(this, dbUtils.i2());
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();
		seperator = Utils.getSeperatorline("-", 48);
		currencyNOD = dbUtils.b0();
		printMaxLimit = dbUtils.d2();

		topTear = dbUtils.g3();
		bottomTear = dbUtils.f3();
		// A non-positive top tear becomes 0 feed lines, and a non-positive bottom tear becomes 4.
		// For example, f3() returning -1 gives 4.
		topTear = topTear > 0 ? topTear : 0;
		bottomTear = bottomTear > 0 ? bottomTear : 4;

		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = (TextView) findViewById(R.id.tvPrinterName);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		vw_PrintCount = findViewById(R.id.vw_PrintCount);
		tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

		tvMessage.setText("");
		tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
		btnPrint.setEnabled(false);

		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
		isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);

		if (dbUtils.z1()
				&& (Type.equals("SALES") || Type.equals("RECEIPT")
				|| Type.equals("ORDER") || Type.equals("SALESRETURN")
				|| Type.equals("PAYMENT"))) {
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else {
			vw_PrintCount.setVisibility(View.GONE);
		}

		// Initialising bluetooth printer
		if (printer_utils.connectBlueTooth()) {
			// The print button stays disabled unless the Bluetooth connection succeeds.
			btnPrint.setEnabled(true);
		}

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);

		/**
		 * Counter printer: print right away and return the result.
		 */
		if (isCounter2) {
			// In counter mode the layout is replaced by an empty view. Data is printed at once,
			// then the activity returns FILTER and ID and finishes.
			setContentView(new View(this));
			PrintMposData();

			if(isCounter2) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FILTER", "COUNTERPRINT");
				returnIntent.putExtra("ID", ID);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every finish, including the counter-mode path.
		printer_utils.disconnectBlueTooth();
	}

	public void onPrintData(String pData) {

		printer_utils.initPrinter();
		printer_utils.printFeedLines(topTear);

		if (dbUtils.D1() && !dbUtils.O().isEmpty()) {

			File logoDirectory;

			// From API 30 the public Documents directory is used. Older builds build the same
			// relative path from the external storage root.
			if (Build.VERSION.SDK_INT >= 30)
				logoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
			else
				logoDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
						+ File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");

			// Create the storage directory if it does not exist
			if (!logoDirectory.exists())
				logoDirectory.mkdirs();

			File imageFile = new File(logoDirectory, dbUtils.T() + ".jpg");
			Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

			// bmp is null when the logo file is missing or cannot be decoded, and then no logo is
			// printed.
			if (dbUtils.D1() && bmp != null && !dbUtils.O().isEmpty()) {
				try {
					printer_utils.printBitmap(bmp, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		printer_utils.printFeedLine();
		printer_utils.setAlignmentLeft();
		printer_utils.printByBlueTooth(pData);

		// SIEI Print
		if(Type.equals("SALES") && permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() ) {
			StringBuilder sb2 = new StringBuilder();
			sb2.delete(0, sb2.length());
			Bitmap qrCode = Utils.getQrCode(INDEIQREncryptedData);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb2.append("IRN NUMBER (Sales)" + "\n");
			sb2.append(INDEIIRNNumber);
			printer_utils.setAlignmentLeft();
			printer_utils.printByBlueTooth(sb2.toString().trim());
			sb2.delete(0, sb2.length());
		}

		// RTIEI Print
		if(Type.equals("SALES") && permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() ) {
			StringBuilder sb2 = new StringBuilder();
			sb2.delete(0, sb2.length());
			Bitmap qrCode = Utils.getQrCode(RTINDEIQREncryptedData);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb2.append("IRN NUMBER (Sales Return)" + "\n");
			sb2.append(RTINDEIIRNNumber);
			printer_utils.setAlignmentLeft();
			printer_utils.printByBlueTooth(sb2.toString().trim());
			sb2.delete(0, sb2.length());
		}

		// The payment QR is only a fallback, printed when the SALES QR branch is not taken.
		if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {
			Bitmap qrCode = Utils.getQrCode(SAQRString);
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (dbUtils.q3() && dbUtils.X4()) {
			Bitmap qrCode = Utils.getQrCode(getString(R.string.PAY_INFO, dbUtils.Z4(), dbUtils.a5(), "","", dbUtils.Y4().toUpperCase()));
			printer_utils.printFeedLine();
			try {
				printer_utils.printBitmap(qrCode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Bottom feed lines come before the cut so the printed content clears the cutter.
		printer_utils.printFeedLines(bottomTear);

		// The drawer opens only for SALES with L0() equal to "Yes", and before the paper is cut.
		if (Type.equals("SALES") && dbUtils.L0().equals("Yes"))
			printer_utils.openDrawer();
		printer_utils.CutPaper();
	}
}
