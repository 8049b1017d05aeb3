package com.velletec.pos.sale.printers.ngxprinter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.printer.bluetooth.BluetoothPrinter;
import app.printer.bluetooth.PrintWidth;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.util.Calendar;

/**
 * Print screen for one document, picked by the TYPE and ID intent extras, sent to the shared
 * Bluetooth printer.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {
	private View btnPrint, btnCancel;
	private TextView tvMessage,tvPrinter,tvPrintCount;
	private View vw_PrintCount;
	public static SharedPreferences mSp;

	private Context mContext = null;
	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
	private String Type;
	private int ID;
	private String FROM,seperator="";
	private boolean isEstimate;
	private int topTear,bottomTear;
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private int printMaxLimit = 0;
	private Typeface tf;
	private Bitmap logoimg = null;
	private ApplicationPermissions permissions;

	/**
	 * Builds the stock transfer slip from the master row and its detail rows. It needs crCompany
	 * to be an open cursor with a first row, since columns 3 to 39 are read from it. It returns
	 * true even when no master row matches. On any exception it shows the error text in tvMessage
	 * and returns false.
	 */
	private boolean creatStockTransferData() {
		Cursor crTran = null, crTrans = null;
		StringBuilder sbEnter = new StringBuilder();
		try {
			crTran = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			crTrans = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
			if (crTran != null) {
				if (crTran.getCount() > 0) {
					sbEnter.delete(0, sbEnter.length());
					crCompany.moveToPosition(0);
					crTran.moveToPosition(0);

					TextPaint txtPaint = new TextPaint();
					txtPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));

					txtPaint.setTextSize(24);
					txtPaint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, txtPaint);
					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_CENTER, txtPaint);
					sbEnter.delete(0, sbEnter.length());

					if (crCompany.getString(4).trim().length() > 0) sbEnter.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0) sbEnter.append(crCompany.getString(5) + "\n");
					if (crCompany.getString(6).trim().length() > 0) sbEnter.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0) sbEnter.append("PIN " + crCompany.getString(7) + "\n");

					String area_city = "";
					// Area and city are joined with a comma only when both are non-blank. For
					// example, "A" and "B" give "A,B", and a blank area with "B" gives "B".
					if (crCompany.getString(16).trim().length() > 0) area_city = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (area_city.trim().length() > 0)
							area_city = area_city + "," + crCompany.getString(18).trim();
						else area_city = crCompany.getString(18).trim();
					if (area_city.trim().length() > 0) sbEnter.append(area_city + "\n");

					String country_state = "";
					if (crCompany.getString(8).trim().length() > 0) country_state = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (country_state.trim().length() > 0)
							country_state = country_state + "," + crCompany.getString(9).trim();
						else country_state = crCompany.getString(9).trim();
					if (country_state.trim().length() > 0) sbEnter.append(country_state + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						sbEnter.append(crCompany.getString(10).trim() + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						sbEnter.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						sbEnter.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					sbEnter.append("\n");
					sbEnter.append("STOCK " + crTran.getString(5).trim() + "\n");

					txtPaint.setTextSize(20);
					txtPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_CENTER, txtPaint);
					sbEnter.delete(0, sbEnter.length());


					sbEnter.append(seperator);

					sbEnter.append("NO." + crTran.getString(0) + "\n");

					// Date and time share one 42-character line: 21 left-aligned plus 21
					// right-aligned.
					sbEnter.append(String.format("%-21s", "DATE " + crTran.getString(1)));
					sbEnter.append(String.format("%21s", "TIME " + crTran.getString(2)) + "\n");

					sbEnter.append(seperator);

					sbEnter.append("NO." + crTran.getString(0) + "\n");
					sbEnter.append(String.format("%-21s", "DATE " + crTran.getString(1)));
					sbEnter.append(String.format("%21s", "TIME " + crTran.getString(2)) + "\n");
					sbEnter.append(seperator);

					sbEnter.append(String.format("%-10s", "Godwon : "));
					sbEnter.append(crTran.getString(3) + "\n");

					// UNLOAD, DAMAGETRANSFER and REPLACE have no destination line, so "To Godown"
					// is left out for them.
					if (!crTran.getString(5).trim().equals("UNLOAD") && !crTran.getString(5).trim().equals("DAMAGETRANSFER") && !crTran.getString(5).trim().equals("REPLACE")) {
						sbEnter.append(String.format("%-10s", "To Godown : "));
						sbEnter.append(crTran.getString(6) + "\n");
					}

					sbEnter.append(String.format("%-15s", "No Of Items : "));
					sbEnter.append(crTrans.getCount() + "\n");
					sbEnter.append(String.format("%-4s", "Sln"));
					sbEnter.append(String.format("%-26s", "ItemName"));
					sbEnter.append(String.format("%7s", "Qty"));
					sbEnter.append(String.format("%5s", "Unit") + "\n");

					sbEnter.append(seperator);

					int sln = 0;
					for (int i = 0; i < crTrans.getCount(); i++) {
						crTrans.moveToPosition(i);
						sln++;
						// Each item takes two 42-character lines: the serial in 4 columns and the
						// name padded to 38, then 30 blanks so qty (7) and unit (5) sit under the
						// Qty and Unit headings, because 4 + 26 = 30.
						sbEnter.append(String.format("%-4s", sln + ""));
						sbEnter.append(String.format("%-38s", crTrans.getString(1)) + "\n");
						sbEnter.append(String.format("%30s", ""));

						// For DAMAGETRANSFER and REPLACE, the slip prints DQty and DUnit (columns
						// 5 and 7) instead of Qty and Unit (columns 2 and 4).
						if (!crTran.getString(5).trim().equals("DAMAGETRANSFER") && !crTran.getString(5).trim().equals("REPLACE")) {
							sbEnter.append(String.format("%7s", MRApplication.decimal.format(crTrans.getDouble(2))));
							sbEnter.append(String.format("%5s", crTrans.getString(4).trim()) + "\n");
						} else {

							sbEnter.append(String.format("%7s", MRApplication.decimal.format(crTrans.getDouble(5))));
							sbEnter.append(String.format("%5s", crTrans.getString(7).trim()) + "\n");
						}
					}
					sbEnter.append(seperator);
					crTrans.close();


					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);
					sbEnter.delete(0, sbEnter.length());


					if(dbUtils.isNarrationPrintEnabled() && crTran.getString(4).trim().length()>0) {
						mBtp.printLine("\n");
						mBtp.printLine("Narration : " + crTran.getString(4).trim());
					}

					if(dbUtils.isPrintedOnEnabled()) {
						mBtp.printLine("\n");
						mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				crTran.close();
			}

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}
	/**
	 * Prints a fixed sample bill. Any connection state other than 3 is reported as not connected
	 * and nothing is printed.
	 */
	private void printEnglishBill(){
		try {
				int connState = mBtp.getConnectionState();
				if (connState != 3) {
					Toast.makeText(this, "Printer is not connected", Toast.LENGTH_SHORT).show();
					return;
				}

			Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");

			TextPaint txtPaint=new TextPaint();
			txtPaint.setTypeface(Typeface.create(tfBold, Typeface.BOLD));
			txtPaint.setTextSize(30);
			txtPaint.setColor(Color.BLACK);
			mBtp.addText("Cash Bill", Layout.Alignment.ALIGN_CENTER, txtPaint);
			StringBuilder sbEnter = new StringBuilder();
			sbEnter.append("Date: 31-05-2017  Bill No: 001\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Name: Kiran\n");
			sbEnter.append("Place: Bangalore\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			// Each line of this sample is laid out to exactly 32 characters, the width of the
			// dashed rules.
			sbEnter.append("Particulars    Qty   Rate    Amt\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Reynolds Pen     2     10     20\n");
			sbEnter.append("Nataraj Eraser  10      5     50\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Tot Items: 2      Amount: 66.50\n");
			sbEnter.append("Tot Qty  :12     Vat Amt:  3.50\n");
			sbEnter.append("                  -------------");

			txtPaint.setTextSize(20);
			txtPaint.setTypeface(tfBold);
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			sbEnter.setLength(0);
			sbEnter.append("           Net Amt: 70.00");

			txtPaint.setTextSize(25);
			txtPaint.setTypeface(Typeface.create(tfBold, Typeface.BOLD));
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			sbEnter.setLength(0);
			sbEnter.append("Payment Mode: CASH\n\n\n");

			txtPaint.setTextSize(20);
			txtPaint.setTypeface(tfBold);
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			mBtp.printBuffered();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread because it writes tvPrintCount. With init true the count is only
	 * shown, not incremented. A limit of 0 is shown as "NA", e.g. "2/NA", and otherwise as "2/5".
	 */
	private void updatePrintCount(final boolean init) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!init) dbUtils.incrementPrintCount(Type,ID);
				tvPrintCount.setText(dbUtils.getPrintCount(Type,ID)+ "/"+ (printMaxLimit==0?"NA":printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == btnCancel) finish();
		else if (view == btnPrint) {
			// The print limit applies only to these five types. Printing is refused once the
			// stored count has reached printMaxLimit.
			if(dbUtils.isPrintLimitEnabled() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") ||Type.equals("PAYMENT")) && printMaxLimit<=dbUtils.getPrintCount(Type,ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
			}else PrintMposData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_ngx_3inch);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();
		currencyNOD = dbUtils.getCurrencyDecimals();
		printMaxLimit = dbUtils.getPrintMaxLimit();
		seperator = Utils.getSeperatorline("-", 32);
		tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");

		topTear = dbUtils.getTopTear();
		bottomTear = dbUtils.getBottomTear();
		// A negative top tear becomes 0, and a bottom tear of 0 or less becomes 4.
		topTear =Math.max(topTear, 0);
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;

		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = findViewById(R.id.tvTitle);
		tvMessage = findViewById(R.id.tvMessage);
		vw_PrintCount=findViewById(R.id.vw_PrintCount);
		tvPrintCount = findViewById(R.id.tvPrintCount);
		tvMessage.setText("");
		tvPrinter.setText(dbUtils.getPrinterName()+ (dbUtils.getPrinterDescription().trim().length()>0?" ("+dbUtils.getPrinterDescription().trim()+") ":""));

		Type = getIntent().getStringExtra("TYPE");
		// ID falls back to 0 when the extra is absent.
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

		if (dbUtils.isLogoPrintEnabled() && dbUtils.getCompanyLogo().length() > 0) {
			File logoFile;
			// From API 30 the logo folder sits under the public Documents directory. Otherwise the
			// path is built from the external storage root. The folder is created when absent, and
			// the file is named after the company id with ".jpg".
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				logoFile = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			} else {
				logoFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
						Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			}
			if (!logoFile.exists()) logoFile.mkdirs();

			File logo_file = new File(logoFile, dbUtils.getCompanyId() + ".jpg");
			// decodeFile returns null when the file is missing or unreadable, so logoimg can stay
			// null even with logo printing enabled.
			logoimg = BitmapFactory.decodeFile(logo_file.getAbsolutePath());
		}

		// Type must be non-null here, since equals is called on it, so the TYPE extra is required.
		if (dbUtils.isPrintLimitEnabled() &&  (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") ||Type.equals("PAYMENT"))) {
			 updatePrintCount(true);vw_PrintCount.setVisibility(View.VISIBLE);
			}else vw_PrintCount.setVisibility(View.GONE);

		// An init failure is only logged. Print width and device address are still set afterwards.
		try {
			mBtp.initWithHandler(this, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBtp.setPrintWidth(PrintWidth.PRINT_WIDTH_48MM);
		mBtp.setDeviceAddress(dbUtils.getPrinterAddress(), this);

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
	}

	@Override
	public void onDestroy()
	{  mBtp.close(); super.onDestroy();
	}

}
