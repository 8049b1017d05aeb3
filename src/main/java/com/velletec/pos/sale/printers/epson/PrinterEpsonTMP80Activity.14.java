package com.velletec.pos.sale.printers.epson;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.util.Calendar;

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {
	private String seperator = "";
	private TextView tvPrinter, tvMessage;
	private View btnPrint, btnCancel;
	private static Context mContext = null;
	public static Printer mPrinter = null;
	private ApplicationPermissions permissions;
	private String Type, FROM;
	private int ID = 0;
	private boolean isEstimate = false;
	private Cursor crCompany = null;
	private int currencyNOD = 2, topTear = 0, bottomTear = 0;
	private int printMaxLimit = 0;
	private Bitmap logoimg = null;
	private View vw_PrintCount;
	private TextView tvPrintCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_epsontmp80);
		mContext = this;
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		permissions = Utils.getApplicationFeatures();
		// A 48-character rule; every row built by the printing code is sized to this 48-column
		// width.
		seperator = Utils.getSeperatorline("-", 48);
		currencyNOD = dbUtils.b0();
		printMaxLimit = dbUtils.d2();
		topTear = dbUtils.g3();
		bottomTear = dbUtils.f3();
		topTear = Math.max(topTear, 0);
		// A zero or negative bottom tear falls back to 4, while a negative top tear is clamped to
		// 0.
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;
		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = (TextView) findViewById(R.id.tvPrinter);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		vw_PrintCount = findViewById(R.id.vw_PrintCount);
		tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
		tvMessage.setText("");
		// The k2 value is appended in parentheses only when it is not blank.
		tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

		if (dbUtils.O().length() > 0) {
			File documentsDir = null;
			// Android R and later use the public Documents directory; older versions build the
			// same Documents path under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				documentsDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
			}else {
				documentsDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
			}
			if (!documentsDir.exists()) {
				documentsDir.mkdirs();
			}
			File filePath = new File(documentsDir, dbUtils.T() + ".jpg");
			// decodeFile returns null for a missing or unreadable file, so logoimg stays null and
			// no logo is available.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
			logoimg = bitmap;
		}

		// This type list and z1() must match the check in onClick so that the counter shown is the
		// one that is enforced.
		if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else {
			vw_PrintCount.setVisibility(View.GONE);
		}

		try {
			if (initializeObject()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!connectPrinter()) {
							btnPrint.setEnabled(false);
						} else {
							PrinterStatusInfo status = mPrinter.getStatus();
							dispPrinterWarnings(status);
							if (!isPrintable(status)) {
								tvMessage.setText(makeErrorMessage(status));
								try {
									mPrinter.disconnect();
								} catch (Exception ex) {
								}
								btnPrint.setEnabled(false);
							}
							btnPrint.setEnabled(true);
						}
					}
				});
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		disconnectPrinter();
		finalizeObject();
	}

	/**
	 * crCompany must already be open with at least 40 columns, because the header reads up to
	 * index 39. Returns true even when no transfer row matches, leaving only the center alignment
	 * queued.
	 */
	private boolean creatStockTransferData() {
		StringBuilder textData = new StringBuilder();
		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);
			// Header columns by index: 0 VoucherNo, 1 date, 2 time, 3 fromGodown, 4 Narration, 5
			// TransferType, 6 Godown.
			Cursor crRow = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
			// Item columns used: 1 name, 2 Qty, 4 Unit, 5 DQty, 7 DUnit.
			Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
			if (crRow != null) {
				if (crRow.getCount() > 0) {
					textData.delete(0, textData.length());
					crCompany.moveToPosition(0);
					crRow.moveToPosition(0);
					mPrinter.addTextSize(2, 2);
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
					mPrinter.addText(crCompany.getString(3) + "\n");
					mPrinter.addTextSize(1, 1);
					if (crCompany.getString(4).trim().length() > 0) {
						textData.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						textData.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						textData.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						textData.append("PIN " + crCompany.getString(7) + "\n");
					}
					// Joins the two parts as "a,b", or keeps whichever one is non-blank.
					String address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					if (crCompany.getString(18).trim().length() > 0) {
						address = address.trim().length() > 0 ? address + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
					}
					if (address.trim().length() > 0) {
						textData.append(address + "\n");
					}
					address = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					if (crCompany.getString(9).trim().length() > 0) {
						address = address.trim().length() > 0 ? address + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
					}
					if (address.trim().length() > 0) {
						textData.append(address + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						textData.append(crCompany.getString(10).trim() + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						// The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					}
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
					textData.append("STOCK " + crRow.getString(5).trim() + "\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("NO." + crRow.getString(0) + "\n");
					// Date is padded to 21 columns and time right-aligned in 21, so the row spans
					// 42 columns.
					textData.append(String.format("%-21s", "DATE " + crRow.getString(1)));
					textData.append(String.format("%21s", "TIME " + crRow.getString(2)) + "\n");
					textData.append(seperator);
					textData.append(String.format("%-10s", "Godwon : "));
					textData.append(crRow.getString(3) + "\n");
					// UNLOAD, DAMAGETRANSFER and REPLACE transfers print no destination godown
					// line.
					if (!crRow.getString(5).trim().equals("UNLOAD") && !crRow.getString(5).trim().equals("DAMAGETRANSFER") && !crRow.getString(5).trim().equals("REPLACE")) {
						textData.append(String.format("%-10s", "To Godown : "));
						textData.append(crRow.getString(6) + "\n");
					}
					textData.append(String.format("%-15s", "No Of Items : "));
					textData.append(crItems.getCount() + "\n");
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
					mPrinter.addTextSize(1, 1);
					textData.append(String.format("%-4s", "Sln"));
					textData.append(String.format("%-30s", "ItemName"));
					textData.append(String.format("%9s", "Qty"));
					textData.append(String.format("%5s", "Unit") + "\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
					mPrinter.addTextSize(1, 1);
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					for (int j = 0; j < crItems.getCount(); j++) {
						crItems.moveToPosition(j);
						textData.append(String.format("%-4s", (j + 1) + ""));
						// Each item takes two rows: a 48-column name row, then a row of 34 spaces
						// so quantity (9) and unit (5) end at column 48, matching the header's
						// 4+30+9+5.
						textData.append(String.format("%-44s", crItems.getString(1)) + "\n");
						textData.append(String.format("%34s", ""));
						// Damage and replace transfers print the damaged quantity and unit
						if (!crRow.getString(5).trim().equals("DAMAGETRANSFER") && !crRow.getString(5).trim().equals("REPLACE")) {
							textData.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(2))));
							textData.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
						} else {
							textData.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(5))));
							textData.append(String.format("%5s", crItems.getString(7).trim()) + "\n");
						}
					}
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					crItems.close();
					if (dbUtils.K1()) {
						if (crRow.getString(4).trim().length() > 0) {
							mPrinter.addFeedLine(1);
							mPrinter.addText("Narration : " + crRow.getString(4).trim());
						}
					}
					if (dbUtils.e2()) {
						mPrinter.addFeedLine(1);
						mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				crRow.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		} else if (v == btnPrint) {
			if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
				// Printing is refused once the stored count reaches printMaxLimit; with a limit of
				// 3, a count of 3 blocks a fourth print.
				if (printMaxLimit <= dbUtils.E3(Type, ID)) {
					Utils.showToast("Print Limit Exceeded", Toast.LENGTH_LONG);
					return;
				}
			}
			try {
				PrintMposData();
			} catch (Epos2Exception e) {
				// The checked Epos2Exception is rewrapped because onClick cannot declare it, so it
				// leaves the click handler unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	private boolean initializeObject() {
		try {
			// The receive listener is registered straight after creation so that send results
			// reach onPtrReceive.
			mPrinter = new Printer(Printer.TM_P80, Printer.MODEL_ANK, this);
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

		mPrinter.setReceiveEventListener(this);
		return true;
	}

	private void finalizeObject() {
		if (mPrinter == null) {
			return;
		}

		// Queued commands are cleared and the listener is detached before the shared static
		// reference is dropped.
		mPrinter.clearCommandBuffer();
		mPrinter.setReceiveEventListener(null);
		mPrinter = null;
	}

	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}
		try {
			// If the send fails the printer is disconnected, so a later print needs a new
			// connection.
			mPrinter.sendData(Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			try {
				mPrinter.disconnect();
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

	/**
	 * endTransaction and disconnect are tried separately, so a failure in the first still lets the
	 * disconnect run. Errors are posted to the UI thread because this may be called from another
	 * thread.
	 */
	private void disconnectPrinter() {
		if (mPrinter == null) {
			return;
		}
		try {
			mPrinter.endTransaction();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					tvMessage.setText(e.toString());
				}
			});
		}
		try {
			mPrinter.disconnect();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					tvMessage.setText(e.toString());
				}
			});
		}
		// finalizeObject nulls mPrinter, so the later call in onDestroy returns early.
		finalizeObject();
	}
	@Override
	public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
		runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() {
				tvMessage.setText(code + ":" + makeErrorMessage(status));
				dispPrinterWarnings(status);
			}
		});
	}

	private void dispPrinterWarnings(PrinterStatusInfo status) {
		String warningsMsg = "";

		if (status == null) {
			return;
		}

		if (status.getPaper() == Printer.PAPER_NEAR_END) {
			warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
		}

		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
			warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
		}
	}

	/**
	 * Only connection and online state decide printability; cover, paper and error states are
	 * reported by makeErrorMessage instead.
	 */
	private boolean isPrintable(PrinterStatusInfo status) {
		if (status == null) {
			return false;
		}

		if (status.getConnection() == Printer.FALSE) {
			return false;
		} else if (status.getOnline() == Printer.FALSE) {
			return false;
		}

		return true;
	}

	/**
	 * status must be non-null. Every matching condition is appended, so several messages can
	 * appear together, and the result is empty when none apply.
	 */
	private String makeErrorMessage(PrinterStatusInfo status) {
		String msg = "";

		if (status.getOnline() == Printer.FALSE) {
			msg += getString(R.string.handlingmsg_err_offline);
		}
		if (status.getConnection() == Printer.FALSE) {
			msg += getString(R.string.handlingmsg_err_no_response);
		}
		if (status.getCoverOpen() == Printer.TRUE) {
			msg += getString(R.string.handlingmsg_err_cover_open);
		}
		if (status.getPaper() == Printer.PAPER_EMPTY) {
			msg += getString(R.string.handlingmsg_err_receipt_end);
		}
		if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
			msg += getString(R.string.handlingmsg_err_paper_feed);
		}
		if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
			msg += getString(R.string.handlingmsg_err_autocutter);
			msg += getString(R.string.handlingmsg_err_need_recover);
		}
		if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
			msg += getString(R.string.handlingmsg_err_unrecover);
		}
		if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
			if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_head);
			}
			if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_motor);
			}
			if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_battery);
			}
			if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
				msg += getString(R.string.handlingmsg_err_wrong_paper);
			}
		}
		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
			msg += getString(R.string.handlingmsg_err_battery_real_end);
		}

		return msg;
	}

	/**
	 * With init true the count is only displayed; otherwise n5 runs before the count is read.
	 * Shows "count/limit", for example "2/5", or "2/NA" when the limit is 0.
	 */
	private void updatePrintCount(final boolean init) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!init) dbUtils.n5(Type, ID);
				tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}
}
