/*
 * Lists the customer's non-admin users from the local SQLite table UserDetails, filtered as the
 * user types by a name substring. On resume or a swipe, if the network is up, it downloads user
 * details with company and godown mappings, replaces the local tables and then re-queries the
 * list. Without a network it only re-queries what is stored locally. db and dbUtils are taken from
 * MRApplication in onCreate, and the views are bound in onCreateView, so both must run before
 * either refresh path. Tapping a row opens AddNewUser with that row's user ID.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.AddNewUser;
import com.velletec.pos.sale.adapters.newmpos.UserListAdaptor;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener

{
	private SwipeRefreshLayout swipeRefresh;
	private SQLiteDatabase db;
	private AppDataStore dbUtils;
	private EditText searchInput;
	private ListView listView;
	private UserListAdaptor adaptor;

	/**
	 * The response's DATA holds three result sets. Index 0 has user rows, index 1 company mappings
	 * and index 2 godown mappings. Each row is a map whose keys are used directly as column names
	 * for the insert.
	 */
	private void getUserMaster() {
		APIRequest paramsNew = new APIRequest("");
		paramsNew.put("type", "Android_MPOS_GetUserDetails2");
		paramsNew.put("customerId", dbUtils.getCustomerId());
		Call<APIResponse> responseCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), paramsNew);
		responseCall.enqueue(new Callback<APIResponse>() {
			@Override
			public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
				if (response.isSuccessful()) {
					if (response.body().d.isSuccess()) {
						ArrayList<Object> masterData = response.body().d.DATA.get(0);
						ArrayList<Object> mapping1 = response.body().d.DATA.get(1);
						ArrayList<Object> mapping2 = response.body().d.DATA.get(2);
						// Both mapping tables are cleared on every successful response before
						// anything is inserted. A response with no mapping rows therefore leaves
						// them empty. UserDetails is also cleared in both branches below.
						db.delete("UserCompanyMapping", null, null);
						db.delete("UserGodownMapping", null, null);
						if (masterData != null && masterData.size() > 0) {
							db.delete("UserDetails", null, null);
							for (int i = 0; i < masterData.size(); i++) {
								LinkedTreeMap record = (LinkedTreeMap) masterData.get(i);
								if (record != null && record.size() > 0) {
									ContentValues values = new ContentValues();
									for (Object key : record.keySet()) {
										// Keys and values are trimmed, and a null value is stored
										// as an empty string. For example, {"Fullname":" Ann
										// ","mobile":null} inserts Fullname="Ann" and mobile="".
										values.put(key.toString().trim(), record.get(key) == null ? "" : record.get(key).toString().trim());
									}
									db.insert("UserDetails", null, values);
								}
							}
						} else {
							db.delete("UserDetails", null, null);
						}
						if (mapping1 != null && mapping1.size() > 0) {
							for (int i = 0; i < mapping1.size(); i++) {
								LinkedTreeMap record = (LinkedTreeMap) mapping1.get(i);
								if (record != null && record.size() > 0) {
									ContentValues values = new ContentValues();
									for (Object key : record.keySet()) {
										values.put(key.toString().trim(), record.get(key) == null ? "" : record.get(key).toString().trim());
									}
									db.insert("UserCompanyMapping", null, values);
								}
							}
						}
						if (mapping2 != null && mapping2.size() > 0) {
							for (int i = 0; i < mapping2.size(); i++) {
								LinkedTreeMap record = (LinkedTreeMap) mapping2.get(i);
								if (record != null && record.size() > 0) {
									ContentValues values = new ContentValues();
									for (Object key : record.keySet()) {
										values.put(key.toString().trim(), record.get(key) == null ? "" : record.get(key).toString().trim());
									}
									db.insert("UserGodownMapping", null, values);
								}
							}
						}
						// The spinner is stopped on every outcome: success, server-reported
						// failure, HTTP error and network failure.
						swipeRefresh.setRefreshing(false);
					} else {
						Utils.showToast(response.body().d.Message, 1);
						swipeRefresh.setRefreshing(false);
					}
				} else {
					// An unsuccessful HTTP response usually has no parsed body
					if (response.body() != null) {
						Utils.showToast(response.body().d.Message, 1);
					}
					swipeRefresh.setRefreshing(false);
				}
				// The list is re-queried whatever the outcome, so it always shows what the local
				// tables now hold, even if the download did not change them.
				refreshList();
			}

			@Override
			public void onFailure(Call<APIResponse> call, Throwable t) {
				Utils.showNetworkErrorToast();
				swipeRefresh.setRefreshing(false);
				refreshList();
			}
		});
	}

	public static UserFragment newInstance()
	{
		UserFragment fragment = new UserFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();

		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

	}

	/**
	 * Reads only this customer's non-admin users whose Fullname contains the trimmed search text.
	 * Typing "an" gives the pattern "%an%", which matches both "Ann" and "Jane". Any exception is
	 * caught, so a failed query leaves the list as it was.
	 */
	private void refreshList() {
		try {
			Cursor cursor = db.rawQuery(
					"Select ID _id,Fullname,username,pass,mobile From UserDetails where Fullname like ? and CustID=? and IsAdmin=0 order by Fullname",
					new String[]{
							"%" + searchInput.getText().toString().trim() + "%",
							String.valueOf(dbUtils.getCustomerId())
					});
			if (cursor != null && cursor.getCount() > 0) {
				// The adaptor is built once and is then fed each new cursor.
				if (adaptor == null) {
					adaptor = new UserListAdaptor(getActivity(), cursor,0);
					listView.setAdapter(adaptor);
				} else {
					adaptor.changeCursor(cursor);
					listView.invalidate();
				}
			} else {
				// When there are no rows, the empty cursor is closed and the adaptor is detached
				// and dropped. The next non-empty result then builds a fresh adaptor.
				if (cursor != null) {
					cursor.close();
				}
				if (adaptor != null) {
					adaptor.changeCursor(null);
				}
				adaptor = null;
				listView.setAdapter(null);
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =inflater.inflate(R.layout.fragment_user_page, container, false);

		listView = (ListView) view.findViewById(R.id.user_list);
		searchInput = (EditText) view.findViewById(R.id.edtSearch);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.user_swiperefresh);
		swipeRefresh.setOnRefreshListener(this);

		// Every edit re-runs only the local query and never calls the server.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This relies on each row view carrying a UserListAdaptor.DataHolder tag under
				// R.id.MD. Its uId is passed to AddNewUser as the "ID" extra.
				UserListAdaptor.DataHolder holder = (UserListAdaptor.DataHolder) view.getTag(R.id.MD);
				Intent intent = new Intent(getActivity(), AddNewUser.class);
				intent.putExtra("ID", holder.uId);
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshListView();
	}

	@Override
	public void onRefresh() {
		refreshListView();
	}

	/**
	 * When the network is up, the list is refreshed later from the download callback, not here.
	 * When it is down, a toast is shown and the local data is listed straight away.
	 */
	private void refreshListView()
	{
		if (Utils.isNetworkAvailable()) {
			swipeRefresh.setRefreshing(true);
			getUserMaster();
		}else {
			swipeRefresh.setRefreshing(false);
			Utils.showNoNetworkToast();
			refreshList();
		}
	}
}
