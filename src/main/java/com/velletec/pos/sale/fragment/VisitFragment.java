/*
 * Shows the signed-in user's visit reports from the local VisitReports table, filtered by a
 * check-in date range, a ledger-name search and a visit-purpose category chosen in a spinner.
 * Nearly all state is held in static fields: the views, database, cursor, adapter, dates and
 * filter. This lets the static refresh methods and the nested DatePickerFragment reach it, so
 * onCreate and onCreateView must run before any of them. When the view is created it fills the
 * spinner, sets both dates to today and refreshes from the server. A server refresh replaces the
 * matching local rows in one transaction and then re-queries the list. Picking either date
 * triggers another server refresh.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.VisitReportsRecycleAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;
import java.util.Calendar;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitFragment extends BaseFragment implements

	SwipeRefreshLayout.OnRefreshListener,

	AdapterView.OnItemSelectedListener,
	View.OnClickListener

{
	/**
	 * These fields are static so that the static methods and DatePickerFragment can use them. Each
	 * onCreateView overwrites them with its own views.
	 */
	private static Spinner spinnerFilter;
	private static EditText etSearch;
	private static RecyclerView lvDetails;
	private static SwipeRefreshLayout swipeRefresh;
	private static Context mContext;
	
	private ArrayAdapter<String> adapterFilter;
	private ArrayList<String> strFilter;
	
	private static Cursor cursor;

	private static String fromDate;
	private static String toDate;
	private static TextView btnFromDate;
	private static TextView btnToDate;
	/**
	 * Set to 1 when the from date is being picked and 2 for the to date. onClick sets it just
	 * before the dialog is shown, and onDateSet reads it.
	 */
	private static int dateSelectionFlag;

		/**
		 * "ALL" applies no purpose filter. Any other value is matched exactly against
		 * PurposeOfVisit.
		 */
		private static String SelectedFilter;

	private static SQLiteDatabase db;
	private static AppDataStore dbConnection;
	
	private static VisitReportsRecycleAdapter adapter;


	/**
	 * The list always starts with "ALL" and "REGULAR", followed by the company's own filter codes
	 * from AdditionalVisitCategoryMaster. Position 0 is therefore always "ALL", which
	 * onNothingSelected relies on. Only column 1, FilterCode, is shown.
	 */
	private void getFilterStringsSettings() {
		Cursor c = db.rawQuery("SELECT 0 as ServerID,'ALL' as FilterCode UNION ALL SELECT 0 as ServerID,'REGULAR' as FilterCode "
				+ "UNION ALL SELECT ServerID,FilterCode FROM AdditionalVisitCategoryMaster WHERE CompanyId=? ", new String[]{dbConnection.getCompanyId()});
		strFilter.clear();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				strFilter.add(c.getString(1).trim());
			}
			c.close();
		}
		adapterFilter = new ArrayAdapter<>(getActivity(), R.layout.maincategoryspinner, strFilter);

		spinnerFilter.setAdapter(adapterFilter);
	}


	/**
	 * DATA[0] carries the INSERT head as insertString. DATA[1] holds one row per report, with its
	 * value tuple in insertValues and its server ID in ID. Before inserting, existing rows with
	 * those ServerIds for this user are deleted, so a repeated download replaces rows instead of
	 * duplicating them. For example, records with IDs 5 and 9 give the placeholders "?,?" and the
	 * arguments ["5","9",user].
	 */
	public static void getVisitReports() {
		swipeRefresh.setRefreshing(true);
		APIRequest paramsNew = new APIRequest("");
		paramsNew.put("type", "Android_MPOS_GetVisitReport");
		paramsNew.put("customerId", dbConnection.getCustomerId());
		paramsNew.put("userId", dbConnection.getAppUser());
		paramsNew.put("fromDate", fromDate);
		paramsNew.put("toDate", toDate);
		Call<APIResponse> responseCall = MRApplication.api.apiCommonRequest(dbConnection.getCustomerUrl(), paramsNew);
		responseCall.enqueue(new Callback<APIResponse>() {
			@Override
			public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
				if (response.isSuccessful() && response.body() != null && response.body().d.isSuccess()) {
					ArrayList<Object> create = response.body().d.DATA.get(0);
					ArrayList<Object> records = response.body().d.DATA.get(1);
					String sqlIns = "";
					String queries = "";
					String serverId = "";
					ArrayList<String> deleteArgs = new ArrayList<>();

					// The server sends the INSERT statement head and the value tuples separately
					if (create != null && create.size() > 0) {
						LinkedTreeMap row = (LinkedTreeMap) create.get(0);
						sqlIns = (String) row.get("insertString");
					}
					if (records != null && records.size() > 0) {
						for (int i = 0; i < records.size(); i++) {
							LinkedTreeMap row = (LinkedTreeMap) records.get(i);
							// The first tuple and placeholder get no leading comma, and every
							// later one does. This keeps both lists valid inside VALUES and IN
							// (...).
							if (queries.trim().length() <= 0) {
								queries = queries + (String) row.get("insertValues");
								serverId = serverId + "?";
							} else {
								queries = queries + "," + row.get("insertValues");
								serverId = serverId + ",?";
							}
							deleteArgs.add(String.valueOf(row.get("ID")));
						}
						try {
							// The user ID is added last to match the trailing userId=?
							// placeholder, after the ServerId placeholders.
							deleteArgs.add(dbConnection.getAppUser());
							// The delete and the insert share one transaction. If the insert
							// throws, endTransaction runs without setTransactionSuccessful and the
							// delete is rolled back as well.
							db.beginTransaction();
							try {
								db.execSQL("DELETE FROM VisitReports WHERE ServerId in (" + serverId + ") and userId=?",
										deleteArgs.toArray(new String[0]));
								Utils.insertServerRows(db, "VisitReports", sqlIns, queries);
								db.setTransactionSuccessful();
							} finally {
								db.endTransaction();
							}
						} catch (Exception e) {
							e.toString();
						}
					}
				}
				// The list is re-queried after any outcome, including failure or an empty result,
				// so the local rows are always shown.
				refreshListView();
				swipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFailure(Call<APIResponse> call, Throwable t) {
				refreshListView();
				swipeRefresh.setRefreshing(false);
			}
		});
	}
	
	public VisitFragment()
	{
		// Required empty public constructor
	}


	public static VisitFragment newInstance()
	{
		VisitFragment fragment = new VisitFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();

		mContext = getActivity();
		// The adapter is static, so it is cleared here. The next refreshListView then builds a new
		// one using this instance's context.
		adapter = null;

		db = MRApplication.db;
		dbConnection = MRApplication.dbUtils;

		SelectedFilter="ALL";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_visit_page, container, false);

		etSearch = (EditText) view.findViewById(R.id.etSearch);
		spinnerFilter = (Spinner) view.findViewById(R.id.spFilter);
		lvDetails = (RecyclerView) view.findViewById(R.id.visit_list);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.user_swiperefresh);

		btnToDate=(TextView) view.findViewById(R.id.btnToDate);
		btnFromDate=(TextView) view.findViewById(R.id.btnFromDate);

		lvDetails.setLayoutManager(new LinearLayoutManager(getActivity()));

		lvDetails.addItemDecoration(new DividerItemDecoration(lvDetails.getContext(),
				DividerItemDecoration.VERTICAL));

		// strFilter must exist before getFilterStringsSettings fills it.
		strFilter = new ArrayList<>();

		getFilterStringsSettings();

		swipeRefresh.setOnRefreshListener(this);

		spinnerFilter.setOnItemSelectedListener(this);

		btnToDate.setOnClickListener(this);
		btnFromDate.setOnClickListener(this);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshListView();
			}
		});

		// The dates must be set first, because both the server request and the local query read
		// fromDate and toDate.
		setDates();
		refreshFromServer();
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		if (parentView.getId() == R.id.spFilter) {
			// The text shown in the selected spinner row becomes the filter code.
			SelectedFilter=((TextView) selectedItemView).getText().toString().trim();
			refreshListView();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
		if (parentView.getId() == R.id.spFilter) {
			spinnerFilter.setSelection(0);
		}
	}

	/**
	 * With a network, this downloads through getVisitReports, whose callback re-queries the list.
	 * Without one, it shows a toast and lists only local rows.
	 */
	private static void refreshFromServer()
	{
		if (Utils.isNetworkAvailable()) {
			refreshOrderPendingDataslocal();
		}else {
			Utils.showNoNetworkToast();
			refreshListView();
		}
	}

	@Override
	public void onRefresh() {
			refreshFromServer();
	}

	/**
	 * Arguments are added in the order of the placeholders: user, from date, to date, the name
	 * pattern, then the purpose only when it is not "ALL". For example, filter "REGULAR" with
	 * search "ab" gives [user, from, to, "%ab%", "REGULAR"]. Both date bounds are inclusive and
	 * are compared as yyyy-MM-dd text against DATE(CheckInTime).
	 */
	private static void refreshListView()
	{
		String filterCode="";
		ArrayList<String> args = new ArrayList<>();
		args.add(dbConnection.getAppUser());
		args.add(fromDate);
		args.add(toDate);
		args.add("%"+etSearch.getText().toString().trim()+"%");

		switch (SelectedFilter){
			case "ALL":
				filterCode=" ";
				break;
			default:
				filterCode=" AND PurposeOfVisit=? ";
				args.add(SelectedFilter);
				break;
		}

		String query="SELECT ServerId as _id,LedgerName,CheckInTime,CheckOutTime,InLatitude,InLongitude," +
				"OutLatitude,OutLongitude,Remarks,OrderCount,OrderValue,ReceiptCount,"+
				"ReceiptValue,PurposeOfVisit,ContactNo,ContactPerson,Designation FROM VisitReports WHERE userId=? "
				+ "AND DATE(CheckInTime)>=? AND DATE(CheckInTime)<=? "
				+ "AND LedgerName like ? "+ filterCode;
		cursor = db.rawQuery(query, args.toArray(new String[0]));
		if (adapter==null) {
			adapter = new VisitReportsRecycleAdapter(mContext,cursor);
			lvDetails.setAdapter(adapter);
		}else {
			// The swapped adapter is set again on lvDetails, which may have been recreated since
			// the adapter was first attached.
			adapter.changeCursor(cursor);
			lvDetails.setAdapter(adapter);
		}
	}

	private static void refreshOrderPendingDataslocal()
	{
	getVisitReports();
	}

	/**
	 * Both bounds start at today, so the first load covers a single day. The month from Calendar
	 * and Time is 0-based, so 1 is added. Padding keeps the yyyy-MM-dd form that the DATE()
	 * comparison needs, so month index 2 and day 5 give "-03-05".
	 */
	@SuppressLint("NewApi")
	private void setDates()
	{
		int selectedYear=0,selectedMonth=0,selectedDay=0;

		// Calendar is used from API level N, and the older android.text.format.Time is used
		// otherwise. Both give a 0-based month.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			Calendar now = Calendar.getInstance();

			selectedYear = now.get(Calendar.YEAR);
			selectedMonth = now.get(Calendar.MONTH);
			selectedDay = now.get(Calendar.DAY_OF_MONTH);
		}
		else
		{
			Time time=new Time();
			time.setToNow();

			selectedYear=time.year;
			selectedMonth=time.month;
			selectedDay=time.monthDay;
		}

		btnFromDate.setText(selectedYear + "-" + ((selectedMonth + 1)<10?("0"+(selectedMonth + 1)):(selectedMonth + 1)) + "-"
				+ (selectedDay<10?("0"+selectedDay):selectedDay));
		btnToDate.setText(selectedYear + "-" + ((selectedMonth + 1)<10?("0"+(selectedMonth + 1)):(selectedMonth + 1)) + "-"
				+ (selectedDay<10?("0"+selectedDay):selectedDay));

		fromDate=selectedYear + "-" + ((selectedMonth + 1)<10?("0"+(selectedMonth + 1)):(selectedMonth + 1)) + "-"
				+ (selectedDay<10?("0"+selectedDay):selectedDay);
		toDate=selectedYear + "-" + ((selectedMonth + 1)<10?("0"+(selectedMonth + 1)):(selectedMonth + 1)) + "-"
				+ (selectedDay<10?("0"+selectedDay):selectedDay);
	}

	@Override
	public void onClick(View v) {
		if (v==btnFromDate){
			dateSelectionFlag=1;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getChildFragmentManager(), "From Date");
		}
		else if (v==btnToDate){
			dateSelectionFlag=2;
			DialogFragment newFragment = new DatePickerFragment();
			newFragment.show(getChildFragmentManager(), "To Date");
		}
	}

	/**
	 * This is a static nested class so the framework can recreate it. It writes its result
	 * straight into the outer class's static date fields and views.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		@SuppressLint("NewApi")
		@Override
		public @NonNull Dialog onCreateDialog(Bundle savedInstanceState)
		{
			int selectedYear=0,selectedMonth=0,selectedDay=0;

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				Calendar now = Calendar.getInstance();

				selectedYear = now.get(Calendar.YEAR);
				selectedMonth = now.get(Calendar.MONTH);
				selectedDay = now.get(Calendar.DAY_OF_MONTH);
			}
			else
			{
				Time time=new Time();
				time.setToNow();

				selectedYear=time.year;
				selectedMonth=time.month;
				selectedDay=time.monthDay;
			}

			DatePickerDialog DatePkr=new DatePickerDialog(getActivity(),this,selectedYear,selectedMonth,selectedDay);
			// Future dates cannot be picked. The dialog always opens on today, not on the bound
			// currently set.
			DatePkr.getDatePicker().setMaxDate(System.currentTimeMillis());
			return DatePkr;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// Any value other than 1 or 2 does nothing. No order is enforced between the two
			// bounds, so a from date later than the to date makes the query return no rows.
			switch (dateSelectionFlag){
				case 1:
					fromDate=year+"-"+((month+1)<10?("0"+(month+1)):(month+1))+"-"+(day<10?("0"+day):day);
					btnFromDate.setText(fromDate);
					refreshFromServer();
					break;
				case 2:
					toDate=year+"-"+((month+1)<10?("0"+(month+1)):(month+1))+"-"+(day<10?("0"+day):day);
					btnToDate.setText(toDate);
					refreshFromServer();
					break;
			}
		}
	}
}
