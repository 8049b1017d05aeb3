/*
 * Shows sales-order quantities and values for the current company between a from-date and a
 * to-date: one row per item, plus one total row per parent group, optionally limited to the
 * current godown. All state lives in static fields so the static date-picker fragment and the
 * static query method can reach it. onCreate must fill those fields and the default dates before
 * onResume runs the first query. Picking either date re-runs the query at once. The print button
 * re-runs the same query into CreateSalesOrderSummaryPDF and offers the resulting file through a
 * share chooser.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.OrderSummaryReportAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.sharepdf.CreateSalesOrderSummaryPDF;

import java.io.File;
import java.util.Calendar;

public class SalesOrderSummaryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Static, so DatePickerFragment, which has no reference to the activity instance, can update
	 * these views and rerun searchSalesSummary.
	 */
	private static TextView btnOrderDate,btnOrderToDate;
	private static ApplicationPermissions permissions;
	/**
	 * Set to 1 for the from-date or 2 for the to-date before the shared picker opens; onDateSet
	 * ignores any other value.
	 */
	private static int selectedDateFlag=0;
	/**
	 * Kept as yyyy-MM-dd text, the form the SQL compares against Date(VoucherDate), so string
	 * order matches date order.
	 */
	private static String orderDate,orderToDate;
	private static View btnPrint;
	private static OrderSummaryReportAdapter adapter;
	private static ListView listView;
	private static View tvgrpRate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_order_summary_activity);

		db=MRApplication.db;
		dbUtils=MRApplication.dbUtils;
		permissions=Utils.getApplicationFeatures();
		btnOrderDate=(TextView)findViewById(R.id.btnOrderDate);
		btnOrderToDate=(TextView)findViewById(R.id.btnOrderToDate);
		listView=(ListView) findViewById(R.id.lvuvItems);
		btnPrint=findViewById(R.id.btnPrint);
		tvgrpRate=findViewById(R.id.tvgrpRate);
		// An SRRate setting of 1 shows the rate header; any other value removes it from the
		// layout.
		if(Utils.getUserSettings().SRRate==1) {
			tvgrpRate.setVisibility(View.VISIBLE);
		}else {
			tvgrpRate.setVisibility(View.GONE);
		}

		// Must run before onResume, because the first query binds orderDate and orderToDate.
		setDates();

		btnOrderDate.setOnClickListener(this);
		btnOrderToDate.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries each time the screen returns to the foreground, so the list reflects orders
		// saved elsewhere.
		searchSalesSummary();
	}
	private void setDates(){
		int year;
		int month;
		int day;
		// Both branches give a zero-based month, which is why the formatting below adds 1.
		if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			Calendar ct = Calendar.getInstance();
			year = ct.get(Calendar.YEAR);
			month = ct.get(Calendar.MONTH);
			day = ct.get(Calendar.DAY_OF_MONTH);
		}else{
			Time time=new Time();
			time.setToNow();
			year=time.year;
			month=time.month;
			day= time.monthDay;
		}
		// Month and day are zero-padded: month index 2 and day 5 become "03" and "05".
		orderDate=year+"-"+((month+1)<10?"0"+(month+1):(month+1))+"-"+((day<10?"0"+day:day));
		// Both ends start on today, so the first report covers a single day.
		orderToDate=orderDate;
		btnOrderDate.setText(orderDate);
		btnOrderToDate.setText(orderToDate);
	}
	@Override
	public void onClick(View v) {
		// The flag records which field the shared picker fragment should write back to.
		if(v == btnOrderDate){
			selectedDateFlag=1;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "From Date");
		}else if(v == btnOrderToDate){
			selectedDateFlag=2;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "To Date");
		}
		else if (v == btnPrint) {
			shareOrderSummary();
		}
	}
	/**
	 * A static nested fragment can be recreated by the framework without an outer instance; it
	 * works only through the activity's static fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int year;
			int month;
			int day;
			// The picker always opens on today, not on the date already chosen.
			if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
				Calendar ct = Calendar.getInstance();
				year = ct.get(Calendar.YEAR);
				month = ct.get(Calendar.MONTH);
				day = ct.get(Calendar.DAY_OF_MONTH);
			}else{
				Time time=new Time();
				time.setToNow();
				year=time.year;
				month=time.month;
				day= time.monthDay;
			}
			DatePickerDialog dp=new DatePickerDialog(getActivity(),this,year,month, day);
			// Dates later than now cannot be picked.
			dp.getDatePicker().setMaxDate(System.currentTimeMillis());
			return dp;
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// The chosen date is padded the same way as in setDates, and the list is refreshed
			// immediately.
			switch(selectedDateFlag){
			case 1:
				orderDate=year+"-"+(((monthOfYear+1)<10)?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth);
				btnOrderDate.setText(""+orderDate);
				searchSalesSummary();
				break;
			case 2:
				orderToDate=year+"-"+(((monthOfYear+1)<10)?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth);
				btnOrderToDate.setText(""+orderToDate);
				searchSalesSummary();
				break;
			}
		}
	}
	/**
	 * Two grouped selects are joined by UNION: gStatus '1' rows are per item (ItemID, name,
	 * parent, unit) and gStatus '0' rows total a whole parent group. Ordering by Parent then
	 * gStatus places each group's total row before its items. Items with no ItemMaster match are
	 * grouped under 'Other NA'. The constant _id gives the cursor the _id column that cursor
	 * adapters expect.
	 */
	private static void searchSalesSummary() {
		String sql="";
		String checkGodown="";
		// GSW set to 1 adds a case-insensitive godown filter on the order master; otherwise the
		// filter is a blank.
		if(permissions.GSW==1) {
			// quotes in the godown name are doubled so they stay inside the SQL literal
			checkGodown=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
		}else {
			checkGodown=" ";
		}
		sql="Select summary.* from (" +
				"Select 1 as _id,a.ItemName,a.Parent,SUM(a.Qty) sumQty,a.Unit,SUM(a.Qty*a.Rate) sumRate,'1' as gStatus,SUM(a.fQty) sumfQty from (" +
				"Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesOrderDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and " +
				" sd.MID in (Select _id From SalesOrderMaster WHERE CompanyId=? "+checkGodown+" and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.ItemID,a.ItemName,a.Parent,a.Unit " +
				"Union " +
				"Select 1 as _id,a.Parent,a.Parent,SUM(a.Qty) sumQty,'',SUM(a.Qty* a.Rate) sumRate,'0' as gStatus,SUM(a.fQty) sumfQty from (" +
				"Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesOrderDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and " +
				" sd.MID in (Select _id From SalesOrderMaster WHERE CompanyId=? "+checkGodown+" and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.Parent) summary Order by Parent,gStatus";

		// Eight arguments fill the placeholders in order, as company, company, from, to for each
		// half of the UNION.
		Cursor cur=db.rawQuery(sql, new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId() , orderDate, orderToDate,dbUtils.getCompanyId(), dbUtils.getCompanyId() , orderDate, orderToDate});
		if(cur!=null && cur.getCount()>0)
		{
			// The adapter is built once; later results only swap its cursor.
			if(adapter==null)
			{
				adapter=new OrderSummaryReportAdapter(MRApplication.mContext, cur);
				listView.setAdapter(adapter);				
			}else
			{
				adapter.changeCursor(cur);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				}
		}else
		{
			// An empty result closes the cursor and drops the adapter, so the next non-empty
			// result builds a new one.
			if(cur!=null) cur.close();
			if(adapter!=null) adapter.changeCursor(null);
			adapter=null;
			listView.setAdapter(null);
		}
	}
	private void shareOrderSummary() {
		// The millisecond timestamp gives every share its own file name.
		String shareFileName = "OrderSummary_" + Calendar.getInstance().getTimeInMillis() + ".pdf";
		createPDFFile(shareFileName);
		File pdfFile;
		// API 30 and above use the public Documents directory; older builds the same relative path
		// under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			pdfFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
		} else {
			pdfFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
		}
		// check if we have the required directory
		if (!pdfFile.exists()) {
			pdfFile.mkdirs();
		}
		File file = new File(pdfFile, shareFileName);
		// If the PDF was not written, the click does nothing and shows no message.
		if (file.exists()) {
			Intent target = new Intent(Intent.ACTION_SEND);
			target.setType("*/*");
			target.putExtra(Intent.EXTRA_EMAIL, new String[]{});
			target.putExtra(Intent.EXTRA_SUBJECT, "Order Summary");
			// The authority string must match the FileProvider declared for the app, or
			// getUriForFile throws.
			Uri fileUri = FileProvider.getUriForFile(MRApplication.mContext,
					"com.velletec.pos.sale.nano.fileprovider", file);
			target.putExtra(Intent.EXTRA_STREAM, fileUri);
			startActivity(Intent.createChooser(target, "Share Order Summary"));
		}
	}

	/**
	 * Collects three cursors (company row, report header values, summary rows) and hands them with
	 * the file name to CreateSalesOrderSummaryPDF. Any exception is swallowed, so a failure shows
	 * up only as no file to share.
	 */
	private void createPDFFile(String shareFileName) {
		try
		{
			// Without the permission the filter stays empty, which the query accepts.
			String checkGodown="";
			if(permissions.GSW==1) {
				// quotes in the godown name are doubled so they stay inside the SQL literal
				checkGodown=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
			}
			Cursor cc=db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
			Cursor d;
			// Selects literals only, returning one row of the godown name and the range as
			// from-date, hyphen, to-date.
			String sql="Select '"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"','"+orderDate+"-"+orderToDate+"'";
			d=db.rawQuery(sql, null);

			// Same summary query and bind order as searchSalesSummary, so the PDF matches the
			// list.
			sql="Select summary.* from (" +
					"Select 1 as _id,a.ItemName,a.Parent,SUM(a.Qty) sumQty,a.Unit,SUM(a.Qty*a.Rate) sumRate,'1' as gStatus,SUM(a.fQty) sumfQty from (" +
					"Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesOrderDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and " +
					" sd.MID in (Select _id From SalesOrderMaster WHERE CompanyId=? "+checkGodown+" and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.ItemID,a.ItemName,a.Parent,a.Unit " +
					"Union " +
					"Select 1 as _id,a.Parent,a.Parent,SUM(a.Qty) sumQty,'',SUM(a.Qty* a.Rate) sumRate,'0' as gStatus,SUM(a.fQty) sumfQty from (" +
					"Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesOrderDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and " +
					" sd.MID in (Select _id From SalesOrderMaster WHERE CompanyId=? "+checkGodown+" and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.Parent) summary Order by Parent,gStatus";

			Cursor c=db.rawQuery(sql, new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId() , orderDate, orderToDate,dbUtils.getCompanyId(), dbUtils.getCompanyId() , orderDate, orderToDate});

			new CreateSalesOrderSummaryPDF(this, cc, d, c, shareFileName);
		}
		catch(Exception e)
		{
			e.toString();
		}
	}
}
