/*
 * Lists one kind of voucher between two dates, with search, an optional mode filter and, for
 * sales, orders and receipts, a totals panel plus print and share actions. onCreate reads the
 * FROM, XFROM, LID and LNAME extras into static fields, sets both dates to today and wires the
 * listeners. onResume, each edit of the search box, the filter spinner and the date picker all
 * call searchTrasactions, which rebuilds the cursors, swaps the list adapter and refreshes the
 * totals panel. The cursors, dates and filter are static, so the static DatePickerFragment, the
 * print and share actions and the PDF writers all read the same values.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.TransReportAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.TransData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;
import com.velletec.pos.sale.sharepdf.CreateReceiptReportPDF;
import com.velletec.pos.sale.sharepdf.CreateSalesOrderReportPDF;
import com.velletec.pos.sale.sharepdf.CreateSalesReportPDF;

import java.io.File;
import java.util.Calendar;

public class TransactionReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

	/**
	 * Spinner labels for receipts. The selected label's text becomes SelectedFilter, and
	 * searchTrasactions turns CASH, CHEQUE or UPI into an RMode clause; ALL adds no clause.
	 */
	private final String[] receiptFilter = {"ALL", "CASH", "CHEQUE", "UPI"};
	/**
	 * Spinner labels for sales, where CASH and CREDIT become a SalesMode clause. Orders hide the
	 * spinner, but onNothingSelected still restores an order selection from this array.
	 */
	private final String[] soFilter = {"ALL", "CASH", "CREDIT"};
	/**
	 * Request is the voucher kind from the FROM extra and chooses the query, the details screen
	 * and the print TYPE. fromDate and toDate are yyyy-MM-dd strings compared against
	 * date(VoucherDate). LNAME is the party name, used only when XRequest is 1 and LID is not
	 * positive. SelectedFilter is reset to "ALL" in onCreate.
	 */
	private static String Request = "SALES", fromDate, toDate, LNAME = "", SelectedFilter;
	/**
	 * dateSelectionFlag is 1 or 2 and tells onDateSet which date the shared picker is editing.
	 * currecyNOD is the number of decimals in amount formats: with 2 the pattern is "%.2f", so
	 * 1234.5 shows as 1234.50. XRequest 1 limits the report to one party given by LID or LNAME.
	 */
	private static int LID, dateSelectionFlag, currecyNOD = 2, XRequest;
	private static View btnPrint, btnShare, spinnerField;
	private static ApplicationPermissions permissions;
	static TextView btnFromDate, btnToDate;
	private static Menu defaultMenu;
	private static Spinner spinnerFilter;
	private static ListView listView;
	/**
	 * crMaster feeds the list. crTotalMaster is one row of sum, count, discount and collected
	 * amount. crSalesModeTotal holds one row per mode, and crItemsTotal holds quantities per unit
	 * for the PDFs. searchTrasactions replaces them, and onDestroy closes them.
	 */
	private static Cursor crMaster, crSalesModeTotal, crItemsTotal, crTotalMaster;
	/**
	 * Null whenever the last search found no rows; searchTrasactions builds a new adapter when
	 * rows come back.
	 */
	private static TransReportAdapter adapter;
	private static LinearLayout FieldView;
	static EditText etSearch;
	private ArrayAdapter<String> adapterFilter;
	private static LayoutInflater minFlater;

	/**
	 * Rebuilds the totals panel: a header row, a Total row from crTotalMaster, then for sales or
	 * receipts one row per crSalesModeTotal row. Orders get only the header and Total rows. The
	 * column indexes read here follow the select lists in searchTrasactions, so those queries must
	 * keep their column order. With crTotalMaster null the panel is only cleared.
	 */
	private static void UpdateTotalLayout() {
		// Cleared first so that repeated searches replace the rows instead of stacking them.
		FieldView.removeAllViews();
		minFlater = (LayoutInflater) MRApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (crTotalMaster != null) {

			View mView = minFlater.inflate(R.layout.transreportlayout, null, false);
			TextView txtName = mView.findViewById(R.id.txtName);
			TextView txtCount = mView.findViewById(R.id.txtCount);
			TextView txtAmount = mView.findViewById(R.id.txtAmount);
			TextView txtDisc = mView.findViewById(R.id.txtDisc);
			TextView txtCAmt = mView.findViewById(R.id.txtCAmt);

			// The header row leaves the name column blank and labels the numeric columns.
			txtName.setText("");
			txtCount.setText("Count");
			txtAmount.setText("Amount");
			txtDisc.setText("Disc.");
			txtCAmt.setText("C.AMT");

			// discount and collected amount columns only for receipts
			if (Request.equals("RECEIPT") && dbUtils.isAddDiscInReceipt()) {
				txtDisc.setVisibility(View.VISIBLE);
				txtCAmt.setVisibility(View.VISIBLE);
			} else {
				txtDisc.setVisibility(View.GONE);
				txtCAmt.setVisibility(View.GONE);
			}

			FieldView.addView(mView);

			// The totals query is an aggregate without GROUP BY, so it returns a single row even
			// when no voucher matches.
			crTotalMaster.moveToPosition(0);

			View mView2 = minFlater.inflate(R.layout.transreportlayout, null, false);
			TextView txtName2 = (TextView) mView2.findViewById(R.id.txtName);
			TextView txtCount2 = (TextView) mView2.findViewById(R.id.txtCount);
			TextView txtAmount2 = (TextView) mView2.findViewById(R.id.txtAmount);
			TextView txtDisc2 = (TextView) mView2.findViewById(R.id.txtDisc);
			TextView txtCAmt2 = (TextView) mView2.findViewById(R.id.txtCAmt);

			txtName2.setText("Total");
			// Column 1 is SUM(1), the voucher count. Column 0 is the amount, 2 the discount and 3
			// the collected amount, which are literal zeros for sales and orders.
			txtCount2.setText(crTotalMaster.getString(1));
			txtAmount2.setText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(0)));
			txtDisc2.setText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(2)));
			txtCAmt2.setText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(3)));

			if (Request.equals("RECEIPT") && dbUtils.isAddDiscInReceipt()) {
				txtDisc2.setVisibility(View.VISIBLE);
				txtCAmt2.setVisibility(View.VISIBLE);
			} else {
				txtDisc2.setVisibility(View.GONE);
				txtCAmt2.setVisibility(View.GONE);
			}

			FieldView.addView(mView2);

			// For sales, the columns are 0 mode name, 1 amount, 2 count and 3 the child flag.
			if (Request.equals("SALES")) {
				if (crSalesModeTotal != null) {
					for (int i = 0; i < crSalesModeTotal.getCount(); i++) {
						crSalesModeTotal.moveToPosition(i);

						mView2 = minFlater.inflate(R.layout.transreportlayout, null, false);
						txtName2 = (TextView) mView2.findViewById(R.id.txtName);
						txtCount2 = (TextView) mView2.findViewById(R.id.txtCount);
						txtAmount2 = (TextView) mView2.findViewById(R.id.txtAmount);

						// Reads the same two settings as the query choice in searchTrasactions, so
						// the rows always carry the child column this branch expects. If either
						// side changes, both must change together.
						if (Utils.getUserSettings().CD2 == 1 || dbUtils.isPosCollection()) {
							// child rows (payment mode split) are indented and show no count
							if (crSalesModeTotal.getInt(3) == 0) {
								txtName2.setText(crSalesModeTotal.getString(0));
								txtCount2.setText(crSalesModeTotal.getString(2));
								txtAmount2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)));
							} else {
								txtName2.setText("  " + crSalesModeTotal.getString(0));
								txtAmount2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)));
							}
						} else {
							txtName2.setText(crSalesModeTotal.getString(0));
							txtCount2.setText(crSalesModeTotal.getString(2));
							txtAmount2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)));
						}

						FieldView.addView(mView2);
					}
				}
			}

			// For receipts, column 3 is the discount total and column 4 the collected total of
			// each RMode group.
			if (Request.equals("RECEIPT")) {
				if (crSalesModeTotal != null) {
					for (int i = 0; i < crSalesModeTotal.getCount(); i++) {
						crSalesModeTotal.moveToPosition(i);

						mView2 = minFlater.inflate(R.layout.transreportlayout, null, false);
						txtName2 = (TextView) mView2.findViewById(R.id.txtName);
						txtCount2 = (TextView) mView2.findViewById(R.id.txtCount);
						txtAmount2 = (TextView) mView2.findViewById(R.id.txtAmount);
						txtDisc2 = (TextView) mView2.findViewById(R.id.txtDisc);
						txtCAmt2 = (TextView) mView2.findViewById(R.id.txtCAmt);

						// Same visibility rule as the header and Total rows, so the columns line
						// up.
						if (dbUtils.isAddDiscInReceipt()) {
							txtDisc2.setVisibility(View.VISIBLE);
							txtCAmt2.setVisibility(View.VISIBLE);
						} else {
							txtDisc2.setVisibility(View.GONE);
							txtCAmt2.setVisibility(View.GONE);
						}

						txtName2.setText(crSalesModeTotal.getString(0));
						txtCount2.setText(crSalesModeTotal.getString(2));
						txtAmount2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)));
						txtDisc2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(3)));
						txtCAmt2.setText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(4)));

						FieldView.addView(mView2);
					}
				}
			}
		}
	}

	/**
	 * Tolerates null, so cursors that were never built for the current kind can be passed.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {

		// Both date buttons open the same picker class. The flag set first is what onDateSet reads
		// to decide which date to store.
		if (v == btnFromDate) {
			dateSelectionFlag = 1;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "From Date");
		} else if (v == btnToDate) {
			dateSelectionFlag = 2;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "To Date");
		} else if (v == btnPrint) {
			printActivity();
		} else if (v == btnShare) {
			shareData();
		}
	}

	/**
	 * Hands Request to sendTransactionToServer only when a network is available; otherwise it only
	 * shows a toast.
	 */
	private void actionSelect() {
		if (Utils.isNetworkAvailable())
			sendTransactionToServer(Request);
		else
			Utils.showToast("No Network Connection", Toast.LENGTH_LONG);
	}

	/**
	 * Builds the company and header cursors and passes them with the current report cursors to the
	 * PDF writer, so the PDF matches what the screen last queried. shareData then looks for
	 * fileName in the share folder. Any exception ends in a toast and no file.
	 */
	private void createReceiptReportemail(String fileName) {
		try {
			Cursor crCompany = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
			// A one-row cursor: column 0 is the godown (bound), 1 the from date and 2 the to
			// date. It hands the header values to the PDF writer.
			Cursor crGodown = db.rawQuery("Select ?,'" + fromDate + "','" + toDate + "'", new String[]{dbUtils.getGodown()});
			CreateReceiptReportPDF pdf = new CreateReceiptReportPDF(TransactionReportActivity.this, crCompany, crGodown, crMaster, crTotalMaster, crSalesModeTotal, fileName);
		} catch (Exception e) {
			Utils.showToast("Unable to create report", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Same as the receipt version, but also passes crItemsTotal, the per-unit quantities.
	 */
	private void createsalesOrderReportemail(String fileName) {
		Cursor crCompany = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
		Cursor crGodown = db.rawQuery("Select ?,'" + fromDate + "','" + toDate + "'", new String[]{dbUtils.getGodown()});
		CreateSalesOrderReportPDF pdf = new CreateSalesOrderReportPDF(TransactionReportActivity.this, crCompany, crGodown, crMaster, crTotalMaster, crItemsTotal, crSalesModeTotal, fileName);
	}

	/**
	 * Gives the sales PDF writer the list, the Total row, the per-unit quantities and the per-mode
	 * rows.
	 */
	private void createsalesReportemail(String fileName) {
		try {
			Cursor crCompany = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
			Cursor crGodown = db.rawQuery("Select ?,'" + fromDate + "','" + toDate + "'", new String[]{dbUtils.getGodown()});
			CreateSalesReportPDF pdf = new CreateSalesReportPDF(TransactionReportActivity.this, crCompany, crGodown, crMaster, crTotalMaster, crItemsTotal, crSalesModeTotal, fileName);
		} catch (Exception e) {
			Utils.showToast("Unable to create report", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Chooses a printer activity from the device server ID, using one table when the printer
	 * setting is "Yes" and another otherwise. The extras let that activity run the same report
	 * again: TYPE is Request plus "REPORT" (for example "SALESREPORT"), with the same dates,
	 * filter and party scope.
	 */
	private void printActivity() {
		if (dbUtils.getPrinterEnabled().equals("Yes")) {
			Intent intent = null;
			// Some IDs share an activity. IDs not listed leave intent null, and the user only gets
			// a toast.
			switch (dbUtils.getDeviceServerId()) {
				case "1":
					intent = new Intent(this, PrinterEpsonTMP20Activity.class);
					break;
				case "2":
					intent = new Intent(this, PrinterEpsonTMP80Activity.class);
					break;
				case "3":
					intent = new Intent(this, BluetoothChat.class);
					break;
				case "4":
				case "5":
					intent = new Intent(this, PrintSOSunmiActivity.class);
					break;
				case "6":
					intent = new Intent(this, PrintSOSunmi.class);
					break;
				case "7":
					intent = new Intent(this, PrintSOSunmi80mm.class);
					break;
				case "8":
				case "9":
					intent = new Intent(this, PrintSOSunmiActivity.class);
					break;
				case "10":
					intent = new Intent(this, PrintSOSunmi80Activity.class);
					break;
				case "11":
					intent = new Intent(this, PrinterNgx2InchActivity.class);
					break;
				case "12":
					intent = new Intent(this, PrinterNgx3InchActivity.class);
					break;
				case "13":
					intent = new Intent(this, PrinterTVS58Activity.class);
					break;
				case "14":
					intent = new Intent(this, PrinterTVS58Activity.class);
					break;
				case "16":
					intent = new Intent(this, PrinterSewoo3InchActivity.class);
					break;
				case "17":
					intent = new Intent(this, PrinterSewoo3InchActivity.class);
					break;
				case "19":
					intent = new Intent(this, GprinterActivity.class);
					break;
				case "20":
					intent = new Intent(this, PrinterBPOSBT80Activity.class);
					break;
				case "22":
					intent = new Intent(this, PrinterBP02Activity.class);
					break;
				case "25":
					intent = new Intent(this, PrinterRP82Activity.class);
					break;
				case "27":
					intent = new Intent(this, ThermalPrinterActivity.class);
					break;
			}
			if (intent != null) {
				intent.putExtra("TYPE", Request + "REPORT");
				intent.putExtra("ID", 0);
				intent.putExtra("FROM", "");
				intent.putExtra("FROMDATE", fromDate);
				intent.putExtra("TODATE", toDate);
				intent.putExtra("FILTER", SelectedFilter);
				intent.putExtra("XREQUEST", XRequest);
				intent.putExtra("LID", LID);
				intent.putExtra("LNAME", LNAME);

				startActivity(intent);
			} else {
				Utils.showToast("Printer Not Configured", Toast.LENGTH_LONG);
			}
		} else {
			// With the printer setting off, only these IDs map to an activity.
			Intent intent = null;
			switch (dbUtils.getDeviceServerId()) {
				case "23":
					intent = new Intent(this, PrinterRP82Activity.class);
					break;
				case "15":
					intent = new Intent(this, PrintSOSunmiActivity.class);
					break;
				case "18":
				case "26":
					intent = new Intent(this, PrintDocumentActivity.class);
					break;
			}
			if (intent != null) {
				intent.putExtra("TYPE", Request + "REPORT");
				intent.putExtra("ID", 0);
				intent.putExtra("FROM", "");
				intent.putExtra("FROMDATE", fromDate);
				intent.putExtra("TODATE", toDate);
				intent.putExtra("FILTER", SelectedFilter);
				intent.putExtra("XREQUEST", XRequest);
				intent.putExtra("LID", LID);
				intent.putExtra("LNAME", LNAME);
				startActivity(intent);
			} else {
				Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rebuilds every cursor for the current kind, dates, search text, filter and party scope, then
	 * refreshes the list and totals. It builds three SQL fragments: SearchText for the party or
	 * text match, Selection for the godown limit and Filter for the mode. Dates, company, user and
	 * in some kinds the godown are bound as parameters. It runs from onResume, each search edit,
	 * filter changes and date changes.
	 */
	private static void searchTrasactions() {

		// Each fragment defaults to a single space, so the concatenated SQL stays valid when a
		// clause does not apply.
		String From = fromDate, To = toDate, SearchText = " ", Selection = " ", Filter = " ";
		// Once an adapter exists, changeCursor closes the old cursor. Without an adapter nothing
		// owns the old crMaster, so it is kept here and closed after the new one is built.
		Cursor previousMaster = adapter == null ? crMaster : null;

		// quotes are doubled so typed text and names stay inside the SQL string literals
		String Search = etSearch.getText().toString().trim().replace("'", "''");
		String PartyName = String.valueOf(LNAME).replace("'", "''");

		// Party scope: a positive LID gives " AND PartyID=42 " for LID 42 and ignores the search
		// box. Otherwise it matches the party name exactly and still applies the search text.
		if (XRequest == 1) {
			if (LID > 0) {
				SearchText = " AND PartyID=" + LID + " ";
			} else {
				SearchText = " AND Party='" + PartyName + "' AND (VoucherNo like '%"
						+ Search + "%' OR Party like '%"
						+ Search + "%') ";
			}
		} else {
			// Text search matches voucher number or party by default. Stock and production kinds
			// swap the second column for the one their table shows.
			SearchText = " AND (VoucherNo like '%" + Search + "%' OR Party like '%"
					+ Search + "%') ";

			if (Request.equals("STOCKTRANSFER")) {
				SearchText = " AND (VoucherNo like '%" + Search + "%' OR Godown like '%"
						+ Search + "%') ";
			} else if (Request.equals("STOCKREQUEST") || Request.equals("PHYSICALSTOCK")) {
				SearchText = " AND (VoucherNo like '%" + Search + "%' OR fromGodown like '%"
						+ Search + "%') ";
			} else if (Request.equals("PRODUCTION")) {
				SearchText = " AND (VoucherNo like '%" + Search + "%' OR PRDItemName like '%"
						+ Search + "%') ";
			}
		}

		// When GSW is 1, rows are limited to the current godown, and COLLATE NOCASE makes that
		// match case-insensitive.
		if (permissions.GSW == 1) {
			if (Request.equals("STOCKTRANSFER") || Request.equals("STOCKREQUEST")) {
				Selection = " AND Godown='" + dbUtils.getGodown().replace("'", "''") + "' COLLATE NOCASE";
			} else {
				Selection = " AND Godown='" + dbUtils.getGodown().replace("'", "''") + "' COLLATE NOCASE";
			}
		}

		if (Request != null && Request.equals("SALESRETURN")) {
			// Every list query returns 13 columns in the same positions: id, id again, date,
			// number, party, amount or item count, status, mode, payment mode, INDEIDetails,
			// INDEIIRNNumber and the two receipt amounts. TransReportAdapter can therefore read
			// any kind alike. Sales returns use a fixed mode text and build no totals.
			crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,Party,VoucherAmount,Status,'Return/Replace' as Mode,'' as PaymentMode,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM SalesReturnMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		} else if (Request.equals("SALES")) {
			// ALL, or any other label, leaves Filter as a space.
			switch (SelectedFilter) {
				case "CASH":
					Filter = " AND SalesMode='Cash' ";
					break;
				case "CREDIT":
					Filter = " AND SalesMode='Credit' ";
					break;
			}

			// Cash-party sales show EnteredName unless it is empty. Credit sales show a blank
			// payment mode.
			crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode,CASE WHEN SalesMode='Credit' THEN '' ELSE RMode END as PaymentMode,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Filter + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			// The totals cursors are closed before they are reassigned so the previous search's
			// cursors do not stay open.
			closeCursor(crTotalMaster);
			closeCursor(crItemsTotal);
			closeCursor(crSalesModeTotal);
			// SUM(1) counts vouchers: three matching vouchers of 100, 250 and 50 give an amount of
			// 400 and a count of 3.
			crTotalMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),0 as DiscTot,0 as colAmt FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Filter + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			// Quantity adds free quantity and is grouped by unit, so 2 Box plus 1 free Box gives 3
			// Box.
			crItemsTotal = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Filter + Selection + " ORDER BY _id desc) GROUP BY Unit",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			// In split mode the query unions the mode totals with cash sales broken down by
			// SalesPaymentModeDetails, so the four parameters are bound twice. The LEFT JOIN keeps
			// unsplit cash sales under the name Cash with their full amount. For example, a 300
			// sale split into 200 UPI and 100 Cash plus an unsplit 150 sale gives a parent Cash
			// row of 450 with a count of 2, and child rows Cash 250 and UPI 200.
			if (Utils.getUserSettings().CD2 == 1 || dbUtils.isPosCollection()) {
				// cash sales are also split by their payment modes as child rows
				crSalesModeTotal = db.rawQuery("SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv,0 as DiscTot,0 as colAmt FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Filter + Selection + " GROUP BY SalesMode" +
								" UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv,0 as DiscTot,0 as colAmt FROM" +
								"(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' " + SearchText + Filter + Selection + ")" +
								" GROUP BY SalesMode) ORder By orderv,child",
						new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser(), (From), (To), dbUtils.getCompanyId(), dbUtils.getAppUser()});
			} else {
				// Without the split, every row has child 0, so UpdateTotalLayout shows a count for
				// each mode, ordered by mode name.
				crSalesModeTotal = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv,0 as DiscTot,0 as colAmt FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Filter + Selection + " GROUP BY SalesMode ORDER BY SalesMode",
						new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			}
		} else if (Request.equals("PURCHASE")) {
			// The purchase query appends none of the fragments, so search, godown and party scope
			// do not change it, and no totals are built.
			crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,LedgerName,VoucherAmount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM PurchaseMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		} else if (Request.equals("PAYMENT")) {
			// The alias pm qualifies _id and CompanyID. Party is renamed LedgerName.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM PaymentMaster pm " +
							" WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY pm._id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		} else if (Request.equals("RECEIPT")) {
			switch (SelectedFilter) {
				case "CASH":
					Filter = " AND RMode='Cash' ";
					break;
				case "CHEQUE":
					Filter = " AND RMode='Cheque' ";
					break;
				case "UPI":
					Filter = " AND RMode='UPI' ";
					break;
			}

			// A null Discount or ReceivedAmt becomes 0.0, so the receipt amount columns are never
			// null.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + SearchText + Filter + Selection + " ORDER BY pm._id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});

			// Receipts rebuild the Total and per-mode cursors but not crItemsTotal.
			closeCursor(crTotalMaster);
			closeCursor(crSalesModeTotal);
			// Sums the discount and collected amounts under the same filter as the list, for
			// columns 2 and 3 of the Total row.
			crTotalMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " + " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + SearchText + Filter + Selection,
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			// One row per receipt mode; columns 3 and 4 feed the discount and collected columns in
			// the panel.
			crSalesModeTotal = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + SearchText + Filter + Selection + " GROUP BY RMode ORDER BY RMode",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});

		} else if (Request.equals("ORDER")) {
			// Orders get no Filter, since their spinner is hidden, and no per-mode rows.
			crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});

			closeCursor(crTotalMaster);
			closeCursor(crItemsTotal);
			crTotalMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),0 as DiscTot,0 as colAmt FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			crItemsTotal = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY _id desc) GROUP BY Unit",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		} else if (Request.equals("STOCKTRANSFER")) {
			// The current godown is bound as fromGodown. The destination Godown fills the party
			// column and ItemCount the amount column.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate ,VoucherNo,Godown as PartyName,ItemCount,Status,TransferType as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM StockTransferMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and fromGodown=? and UserId=? " + SearchText + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getGodown(), dbUtils.getAppUser()});
		} else if (Request.equals("STOCKREQUEST")) {
			// Stock requests show the source godown in the party column.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate ,VoucherNo,fromGodown as PartyName,ItemCount,Status,TransferType as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM StockRequestMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and fromGodown=? and UserId=? " + SearchText + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getGodown(), dbUtils.getAppUser()});
		} else if (Request.equals("GRN/GRV")) {
			// Selection sits before the UserId test here; either place gives the same AND chain.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate ,VoucherNo,Party,ItemCount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM GoodsReceiveNoteMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? " + Selection + " and UserId=? " + SearchText + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		} else if (Request.equals("PHYSICALSTOCK")) {
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate ,VoucherNo,fromGodown as PartyName,ItemCount,Status,TransferType as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM PhysicalStockMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and fromGodown=? and UserId=? " + SearchText + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getGodown(), dbUtils.getAppUser()});
		} else if (Request.equals("PRODUCTION")) {
			// Production shows the produced item and its quantity in the party and amount columns,
			// limited to the current godown.
			crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,VoucherDate ,VoucherNo,PRDItemName as PartyName,PRDQty as ItemCount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM ProductionMaster pm " +
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and Godown=? and UserId=? " + SearchText + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getGodown(), dbUtils.getAppUser()});
		} else if (Request.equals("DELIVERYNOTE")) {
			crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode,'' as PaymentMode,'No' as INDEIDetails,'' as INDEIIRNNumber,0 as RecDiscount,0 as RecCAmt FROM DeliveryNoteMaster pm  WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + SearchText + Selection + " ORDER BY _id desc",
					new String[]{From, To, dbUtils.getCompanyId(), dbUtils.getAppUser()});
		}

		// Closed only when no adapter owned it and a new cursor replaced it; otherwise the same
		// cursor would still back the list.
		if (previousMaster != null && previousMaster != crMaster) {
			previousMaster.close();
		}
		// With rows, the adapter is created once and later given the new cursor. With none, the
		// adapter drops its cursor and is discarded, which shows an empty list. The empty crMaster
		// stays in the field until the next search or onDestroy closes it.
		if (crMaster != null) {
			if (crMaster.getCount() > 0) {
				if (adapter == null) {
					adapter = new TransReportAdapter(MRApplication.mContext, crMaster, Request);
					listView.setAdapter(adapter);
				} else {
					adapter.changeCursor(crMaster);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}
			} else {
				if (adapter != null) {
					adapter.changeCursor(null);
				}
				adapter = null;
				listView.setAdapter(null);
			}
		}

		// Only these three kinds fill the totals panel; the other kinds leave it empty.
		if (Request.equals("ORDER") || Request.equals("SALES") || Request.equals("RECEIPT")) {
			UpdateTotalLayout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sales_report);

		// Database helpers must be assigned before anything queries, because searchTrasactions
		// uses them through static access.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();

		currecyNOD = dbUtils.getCurrencyDecimals();

		// FROM must be present: every kind check below calls equals on Request.
		Request = getIntent().getStringExtra("FROM");

		// XFROM 1 switches to party scope using LID and LNAME; the default 0 means all parties.
		XRequest = getIntent().getIntExtra("XFROM", 0);

		if (Request.equals("STOCKTRANSFER")) {
			getSupportActionBar().setTitle("Van Transfer");
		} else {
			getSupportActionBar().setTitle(Request + " SUMMARIES");
		}

		SelectedFilter = "ALL";

		if (XRequest == 1) {
			LID = getIntent().getIntExtra("LID", 0);
			LNAME = getIntent().getStringExtra("LNAME");
		}

		btnFromDate = (TextView) findViewById(R.id.btnFromDate);
		btnToDate = (TextView) findViewById(R.id.btnToDate);

		listView = findViewById(R.id.listView);

		btnPrint = findViewById(R.id.imgPrint);
		btnShare = findViewById(R.id.imgShare);
		etSearch = findViewById(R.id.etSearch);
		FieldView = findViewById(R.id.reportField);
		spinnerField = findViewById(R.id.spinnerField);
		spinnerFilter = findViewById(R.id.spinnerFiter);

		// Print, share and totals exist only for sales, orders and receipts. The filter spinner is
		// shown for receipts and, when cash sale is enabled, for sales.
		if (Request.equals("ORDER") || Request.equals("SALES") || Request.equals("RECEIPT")) {
			btnPrint.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			if (Request.equals("ORDER")) {
				spinnerField.setVisibility(View.GONE);
			} else if (Request.equals("SALES") && !dbUtils.isCashSale()) {
				spinnerField.setVisibility(View.GONE);
			} else if (Request.equals("RECEIPT")) {
				adapterFilter = new ArrayAdapter<>(this, R.layout.spinner_item, receiptFilter);
				spinnerFilter.setAdapter(adapterFilter);
			} else {
				adapterFilter = new ArrayAdapter<>(this, R.layout.spinner_item, soFilter);
				spinnerFilter.setAdapter(adapterFilter);
			}
		} else {
			btnPrint.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			spinnerField.setVisibility(View.GONE);
		}

		// Both dates must hold values before any search runs, and onResume runs one after
		// onCreate.
		setDates();

		btnFromDate.setOnClickListener(this);
		btnToDate.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		btnPrint.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		spinnerFilter.setOnItemSelectedListener(this);

		// long press opens a sale as an estimate
		if (Request != null && Request.equals("SALES") && permissions.EST == 1) {
			if (dbUtils.isEstPrintFromReport()) {
				listView.setOnItemLongClickListener(this);
			}
		}

		// Each edit of the search box runs the full query again.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				searchTrasactions();
			}
		});
	}

	/**
	 * Keeps the menu and shows this kind's pending count through setCount.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		defaultMenu = menu;

		getMenuInflater().inflate(R.menu.trans_report, menu);
		setCount(this, dbUtils.getPendingCount(Request), defaultMenu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Closes all four cursors and clears the adapter, so the next screen instance creates an
	 * adapter bound to its own list view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (crMaster != null) {
			crMaster.close();
		}

		if (crSalesModeTotal != null) {
			crSalesModeTotal.close();
		}

		if (crItemsTotal != null) {
			crItemsTotal.close();
		}

		if (crTotalMaster != null) {
			crTotalMaster.close();
		}
		adapter = null;
	}

	/**
	 * Opens the details screen that matches Request, passing the kind and the row's stId read from
	 * the view tag. Sales get their intent from the first if, because the else-if chain does not
	 * match them. Purchases fall through to the null check and open nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// view tag holding the row's TransData
		TransData data = (TransData) v.getTag(R.id.MD);

		Intent intent = null;

		if (Request == null || Request.equals("SALES")) {
			intent = new Intent(this, TransactionsReportDetailsActivity.class);
		}

		if (Request == null || Request.equals("ORDER")) {
			intent = new Intent(this, TransactionsReportDetailsActivity.class);
		} else if (Request.equals("PURCHASE")) {
			// purchases have no details screen
		} else if (Request.equals("SALESRETURN")) {
			intent = new Intent(this, TransactionsReportDetailsActivity.class);
		} else if (Request.equals("RECEIPT")) {
			intent = new Intent(this, TransactionReceiptPaymentReportDetailsActivity.class);
		} else if (Request.equals("PAYMENT")) {
			intent = new Intent(this, TransactionReceiptPaymentReportDetailsActivity.class);
		} else if (Request.equals("STOCKTRANSFER")) {
			intent = new Intent(this, StockTransferDetailsActivity.class);
		} else if (Request.equals("STOCKREQUEST")) {
			intent = new Intent(this, StockTransferDetailsActivity.class);
		} else if (Request.equals("GRN/GRV")) {
			intent = new Intent(this, StockTransferDetailsActivity.class);
		} else if (Request.equals("PHYSICALSTOCK")) {
			intent = new Intent(this, StockTransferDetailsActivity.class);
		} else if (Request.equals("PRODUCTION")) {
			intent = new Intent(this, ProductionTransactionsReportDetailsActivity.class);
		}

		if (Request == null || Request.equals("DELIVERYNOTE")) {
			intent = new Intent(this, TransactionsReportDetailsActivity.class);
		}

		if (intent == null) {
			return;
		}

		intent.putExtra("REQUEST", Request);
		intent.putExtra("ID", data.stId);
		startActivity(intent);
	}

	/**
	 * The filter is taken from the selected view's text, trimmed, so it must match the labels used
	 * in searchTrasactions.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SelectedFilter = ((TextView) view).getText().toString().trim();
		searchTrasactions();
	}

	/**
	 * Puts the spinner back on the filter already in use, so the filter and the shown selection
	 * stay in step.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		switch (Request) {
			case "RECEIPT":
				spinnerFilter.setSelection(Utils.getPositionOfArrayString(receiptFilter, SelectedFilter));
				break;
			case "SALES":
			case "ORDER":
				spinnerFilter.setSelection(Utils.getPositionOfArrayString(soFilter, SelectedFilter));
				break;
		}
	}

	/**
	 * The action_select item uploads this kind's transactions; other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.action_select:
				actionSelect();
				return (true);
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Queries again on each return, so changes made on a details screen show up in the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		searchTrasactions();
	}

	/**
	 * Opens the sales details screen with isEstimate set, for the long-press estimate print.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		TransData data = (TransData) v.getTag(R.id.MD);

		Intent intent = new Intent(this, TransactionsReportDetailsActivity.class);

		intent.putExtra("REQUEST", Request);
		intent.putExtra("ID", data.stId);
		intent.putExtra("isEstimate", true);
		startActivity(intent);
		return true;
	}

	/**
	 * Static nested class, so the framework can create it again. It reads and writes the outer
	 * class's static dates and flag.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			int year, month, day;

			// Both clocks give a zero-based month, which onDateSet corrects by adding 1.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				Time c = new Time();
				c.setToNow();
				year = c.year;
				month = c.month;
				day = c.monthDay;
			}

			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// restrict the selectable dates to the configured report period
			if (dbUtils.isReportsPeriod()) {
				switch (dbUtils.getPeriodFilter()) {
					case "WEEKLY":
					case "YEARLY":
					case "MONTHLY":
						datePickerDialog.getDatePicker().setMaxDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(), false));
						datePickerDialog.getDatePicker().setMinDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(), true));
						break;
					case "CURRENT":
						datePickerDialog.getDatePicker().setMaxDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(), false));
						datePickerDialog.getDatePicker().setMinDate(dbUtils.getEpochRange(dbUtils.getPeriodFilter(), false));
						break;
				}
			}

			return datePickerDialog;

		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			switch (dateSelectionFlag) {
				case 1:
					fromDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day));
					btnFromDate.setText(fromDate);

					searchTrasactions();
					break;
				case 2:
					toDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day));
					btnToDate.setText(toDate);

					searchTrasactions();
					break;
			}
		}
	}

	/**
	 * Both dates start at today, so the first list shows only today's vouchers.
	 */
	private void setDates() {
		int year, month, day;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			Time c = new Time();
			c.setToNow();
			year = c.year;
			month = c.month;
			day = c.monthDay;
		}

		btnFromDate.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day)));
		btnToDate.setText(year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day)));
		fromDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day));
		toDate = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : (day));
	}

	/**
	 * Writes the PDF for sales, orders or receipts under a name that includes the current
	 * milliseconds, then shares that file if it exists. Other kinds keep the default name, write
	 * nothing and share nothing.
	 */
	private void shareData() {
		String fname = "MPOS2.O";

		Calendar calendar = Calendar.getInstance();

		switch (Request) {
			case "SALES":
				fname = "SalesReport_" + calendar.getTimeInMillis() + ".pdf";
				createsalesReportemail(fname);
				break;
			case "ORDER":
				fname = "OrderReport_" + calendar.getTimeInMillis() + ".pdf";
				createsalesOrderReportemail(fname);
				break;
			case "RECEIPT":
				fname = "ReceiptReport_" + calendar.getTimeInMillis() + ".pdf";
				createReceiptReportemail(fname);
				break;
		}

		File tmpfile = null;
		// Android R and later resolve the public Documents directory; older versions build the
		// same relative path from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			tmpfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
		} else {
			tmpfile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
		}

		if (!tmpfile.exists()) {
			tmpfile.mkdirs();
		}

		// Must use the same folder and name that the PDF writers use, or file.exists fails and
		// nothing is shared.
		File file = new File(tmpfile, fname);

		// Sharing happens only if the PDF writer produced the file at this path. Otherwise the tap
		// shares nothing.
		if (file.exists()) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// The wildcard type lets any app that accepts files appear in the chooser. The file
			// goes out as a FileProvider content URI, not a raw path.
			shareIntent.setType("*/*");
			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, " Share Reports");
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file));
			startActivity(Intent.createChooser(shareIntent, "Share Invoice"));
		}
	}
}
