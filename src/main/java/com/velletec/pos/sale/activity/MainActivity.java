/*
 * Startup screen that makes sure country and state data exist, checks the device's activation and
 * then opens the screen the user should see next. onCreate stores version and device details in
 * the app settings if settings rows already exist. It then continues with the stored countries, or
 * downloads the country and state lists first. hasCountryAndState either seeds default settings
 * and opens Registration, or refreshes the registration. The refresh goes through the registration
 * server (getRegistration, which stores a customer URL) or straight to that customer URL
 * (getRegistrationSelfDB). After a refresh, or when offline, CheckApplicationStatus uses the days
 * left before expiry to warn, block or call LoadApp, which picks the next activity.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.DBExportImport;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.Registration;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DeviceAndAndroidDetails;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;
import java.util.Set;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
	ProgressBar progressBar;
	private ProgressBar pbLoading;
	private DeviceAndAndroidDetails deviceDetails;
	ApplicationPermissions permissions;
	/**
	 * Passed unchanged as the device argument of getRegistration; this class only gives it its
	 * empty initial value.
	 */
	String android_id = "";
	TextView tvVersion;

	@Override
	@SuppressLint("MissingPermission")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// db and dbUtils are inherited fields; pointing them at the application-wide instances
		// lets every method here read and write the same database.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		deviceDetails = MRApplication.getAndroidAndDetails();
		// The backup is taken before any setting below is written, so it holds the state from
		// before this launch.
		DBExportImport.backupDatabse(MainActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.simpleProgressBar);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loding_banner);
		tvVersion = (TextView) findViewById(R.id.tv_version_number);
		tvVersion.setText("v " + Utils.getApplicationVersion());


		// Version and device values are refreshed only when settings rows already exist; on a
		// fresh install these keys are first written in hasCountryAndState.
		if (MRApplication.dbUtils.hasAppSettings()) {
			dbUtils.saveAppSetting("VersionCode",
					String.valueOf(Utils.getApplicationVersionCode()));
			dbUtils.saveAppSetting("VersionName", Utils.getApplicationVersion());
			// When no device details are available, only the two version settings are updated.
			if (deviceDetails != null) {
				dbUtils.saveAppSetting("Manufacturer",
						deviceDetails.manufacturer);
				dbUtils.saveAppSetting("Model", deviceDetails.model);
				dbUtils.saveAppSetting("AndroidID",
						deviceDetails.m_androidId);
				dbUtils.saveAppSetting("Android_Version",
						String.valueOf(deviceDetails.version));
				dbUtils.saveAppSetting("VersionRelease",
						deviceDetails.versionRelease);
			}

		}
		permissions = Utils.getApplicationFeatures();
		// With countries already stored, startup goes straight to the registration check;
		// otherwise the download's success path calls hasCountryAndState itself.
		if (MRApplication.dbUtils.hasCountries()) {
			hasCountryAndState();
		} else {
			getStateFromServer();
		}
	}

	/**
	 * Splits the days left into three bands: more than 10 loads the app at once; 1 to 10 shows a
	 * warning with OK to continue and Refresh to re-check online; 0 or less shows an expiry dialog
	 * whose OK closes this activity. For example, 11 days loads directly, 7 days warns, and 0
	 * blocks.
	 */
	private void CheckApplicationStatus() {
		pbLoading.setVisibility(View.GONE);

		// days left before the activation expires
		int iReamining = dbUtils.getDaysToExpiry();

		if (iReamining > 10) {
			LoadApp();
		} else {

			if (iReamining > 0 && iReamining <= 10) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MainActivity.this);
				dialog.setMessage("App expired within " + iReamining + " days");
				dialog.setTitle("Message");
				dialog.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								LoadApp();
							}
						});
				dialog.setPositiveButton("Refresh",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Without a network the refresh is skipped and the app loads on
								// the locally stored expiry.
								if (Utils.isNetworkAvailable())
									getRegistration();
								else {
									LoadApp();
								}
							}
						});
				// Not cancelable, so the flow can only continue through one of the two buttons.
				dialog.setCancelable(false);
				dialog.create().show();

			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MainActivity.this);
				dialog.setMessage("App expired Contact support Team");
				dialog.setTitle("Message");
				dialog.setPositiveButton("Refresh",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// No network check here: getRegistration checks the network itself
								// and, when offline, calls CheckApplicationStatus again, which
								// shows this dialog once more.
								getRegistration();
							}
						});
				dialog.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						});
				dialog.setCancelable(false);
				dialog.create().show();
			}

		}
	}

	/**
	 * Routes by checking, in order: no registration opens Registration; no login opens AppLogin;
	 * admin flag "1" opens AdminHomeActivity; an open visit (id above 0) opens
	 * LedgerTransactionActivity or OtherVisitEntryActivity; anything else opens HomeActivity. This
	 * activity is not finished here, so it stays on the back stack.
	 */
	private void LoadApp() {
		try {
			if (!dbUtils.hasRegistration()) {
				Intent intent = new Intent(MainActivity.this,
						Registration.class);
				startActivity(intent);
			} else if (!dbUtils.hasLoginDetails()) {
				Intent intent = new Intent(MainActivity.this, AppLogin.class);
				startActivity(intent);
			} else {
				Intent intent;
				// Compared as the string "1"; any other value, including the empty default seeded
				// in hasCountryAndState, counts as non-admin.
				if(dbUtils.getIsAdmin().equals("1")){
					intent = new Intent(MainActivity.this,
							AdminHomeActivity.class);
				} else if (dbUtils.getVisitId() > 0) {
					intent = new Intent(MainActivity.this,
							LedgerTransactionActivity.class);
					// Only a category-0 visit with purpose REGULAR goes to the ledger screen,
					// carrying the ledger id and name as LID and LNAME extras.
					if (dbUtils.getVisitCategoryId() == 0
							&& dbUtils.getPurposeOfVisit().equals("REGULAR")) {
						intent.putExtra("LID", dbUtils.getVisitLedgerId());
						intent.putExtra("LNAME", dbUtils.getVisitLedgerName());
					} else {
						// Replaces the ledger intent built above, so the extras are only ever sent
						// with the ledger screen.
						intent = new Intent(MainActivity.this,
								OtherVisitEntryActivity.class);
					}
				}else {
					intent = new Intent(MainActivity.this,
							HomeActivity.class);
				}

				startActivity(intent);

			}
		} catch (Exception e) {
			e.toString();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** The RegistrationApiUrl setting; when empty, the default registration server (as Registration does). */
	private String registrationApiBase() {
		// Trimming makes a whitespace-only setting count as empty, so it falls back to the default
		// address as well.
		String ApiBase = dbUtils.getRegistrationApiUrl().trim();
		return ApiBase.length() <= 0 ? "http://registration.example:85/tally/" : ApiBase;
	}

	/**
	 * Asks the registration server about the stored activation code. A body whose first element
	 * starts with "Error" gets an invalid-code dialog. Any other non-empty body has its third
	 * element saved as CustomerUrl and chains into getRegistrationSelfDB. An empty body gets a
	 * server-error dialog.
	 */
	private void getRegistration() {
		if (Utils.isNetworkAvailable()) {
			MRApplication.api
					.getRegistration(
							registrationApiBase(),
							dbUtils.getRegistrationField4(),
							android_id, dbUtils.getVersionCode())
					.enqueue(new Callback<ArrayList<String>>() {
						@Override
						public void onResponse(
								Call<ArrayList<String>> call,
								final Response<ArrayList<String>> response) {
							// A non-success HTTP status shows nothing and starts no further step.
							if (response.isSuccessful()) {
								if (response.body().size() > 0) {
									if (response.body().get(0)
											.startsWith("Error")) {
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												MainActivity.this);
										dialog.setMessage("Invalid Activation Code");
										dialog.setTitle("Message");
										dialog.setPositiveButton("OK", null);
										dialog.setCancelable(true);
										dialog.create().show();
									} else {
										// Reads index 2, so a successful non-error answer needs at
										// least three elements.
										dbUtils.saveAppSetting("CustomerUrl", response
												.body().get(2));
										getRegistrationSelfDB();
									}
								} else {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											MainActivity.this);
									dialog.setMessage("Server Error Please Contact Support Team");
									dialog.setTitle("Message");
									dialog.setPositiveButton("OK", null);
									dialog.setCancelable(true);
									dialog.create().show();

								}
							}
						}

						@Override
						public void onFailure(
								Call<ArrayList<String>> call,
								Throwable t) {
							Toast.makeText(MainActivity.this,
									"Request Time Out", Toast.LENGTH_SHORT)
									.show();
							hideProgressDialog();

						}
					});
		} else {
			// Offline, the check falls back to the locally stored expiry so the app stays usable.
			CheckApplicationStatus();
			Toast.makeText(MainActivity.this, "You are in Offline Mode",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts an activation request to the stored customer URL. On success every Registration row is
	 * replaced with the rows of the first returned table, and CheckApplicationStatus then reads
	 * the expiry from the refreshed data.
	 */
	private void getRegistrationSelfDB() {
		if (Utils.isNetworkAvailable()) {

			APIRequest request = new APIRequest("");
			request.put("type", "Android_MPOS_ActivationNew");
			request.put("AppCode", dbUtils.getRegistrationField4());
			request.put("AndroidCode", dbUtils.getAndroidCode());
			request.put("AndroidVersion", dbUtils.getVersionCode());

			MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(),
					request).enqueue(new Callback<APIResponse>() {
				@Override
				public void onResponse(Call<APIResponse> call,
									   Response<APIResponse> response) {
					if (response.isSuccessful()) {
						if (response.body().d.isSuccess()) {
							APIResponse resultset = response.body();
							ArrayList<ArrayList<Object>> tables = resultset.d.DATA;
							ArrayList<Object> rows = tables.get(0);
							// The old rows are deleted only when new ones arrived, so an empty
							// first table keeps the previous registration.
							if (rows != null && rows.size() > 0) {
								db.delete("Registration", null, null);
								for (int i = 0; i < rows.size(); i++) {
									LinkedTreeMap values = (LinkedTreeMap) rows
											.get(i);
									if (values != null && values.size() > 0) {
										ContentValues cv = new ContentValues();
										Set<Object> alldata = values
												.keySet();
										for (Object key : alldata) {
											// Each map key becomes a column name and each value a
											// string, both trimmed; a null value is stored as an
											// empty string, e.g. key " Name " with value null
											// gives column Name holding "".
											cv.put(key.toString().trim(),
													values.get(key) == null ? ""
															: values.get(key).toString().trim());
										}
										db.insert("Registration", null, cv);

									}
								}
							}
							// Reached whether or not any rows were written.
							CheckApplicationStatus();
						} else {

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MainActivity.this);
							dialog.setMessage(response.body().d.Message);
							// Status 2 gets an Update dialog whose button opens the store listing;
							// every other failure gets an OK that finishes this activity.
							if (response.body().d.Status == 2) {
								dialog.setTitle("Update");
								dialog.setPositiveButton("Go PlayStore",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												playstoreMapping();
												dialog.dismiss();
											}
										});
							} else {
								dialog.setTitle("Message");
								dialog.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												finish();
											}
										});
							}
							dialog.setCancelable(true);
							dialog.create().show();
						}
					} else {

						// The HTTP status message is shown and no further step follows.
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								MainActivity.this);
						dialog.setMessage(response.message());
						dialog.setTitle("Message");
						dialog.setPositiveButton("OK",
								null);
						dialog.setCancelable(true);
						dialog.create().show();
					}

				}

				@Override
				public void onFailure(Call<APIResponse> call, Throwable t) {
					// Only a toast: there is no retry and no fallback to the local expiry check.
					Utils.showToast("Network Error ,Please Try Again",
							Toast.LENGTH_LONG);
				}
			});
		} else {
			CheckApplicationStatus();
			Toast.makeText(MainActivity.this, "You are in Offline Mode",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Downloads the country and state lists with fixed arguments, adds each country to
	 * countryMaster and each state to state, then continues with hasCountryAndState. Both failure
	 * and lack of network show a non-cancelable dialog whose OK retries, so startup cannot pass
	 * this step without the lists.
	 */
	private void getStateFromServer() {
		if (Utils.isNetworkAvailable()) {

			MRApplication.api
					.getcountrystate(
							registrationApiBase(),
							"0",
							"COUNTRYSTATE")
					.enqueue(new Callback<APIResponse.GetCountryState>() {
						@Override
						public void onResponse(
								Call<APIResponse.GetCountryState> call,
								Response<APIResponse.GetCountryState> response) {
							if (response.isSuccessful()) {
								// When the body reports failure, nothing is inserted and startup
								// stops here.
								if (response.body().isSuccess()) {
									if (response.body().data.size() > 0) {
										// Rows are inserted without clearing the tables first;
										// this method is only reached when hasCountries reported
										// no countries.
										for (int i = 0; i < response.body().data
												.size(); i++) {
											ContentValues content = new ContentValues();
											content.put(
													"countryId",
													response.body().data.get(i).ID);
											content.put(
													"countryName",
													response.body().data.get(i).CountryName);
											content.put(
													"mainCurrency",
													response.body().data.get(i).MainCurrency);
											content.put(
													"decimalCurrency",
													response.body().data.get(i).DecimalCurrency);
											content.put(
													"currencyNOD",
													response.body().data.get(i).CurrencyNOD);
											MRApplication.db.insert(
													"countryMaster", null, content);
										}
									}
									if (response.body().data2.size() > 0) {
										for (int j = 0; j < response.body().data2
												.size(); j++) {
											ContentValues values = new ContentValues();
											values.put("countryId",
													response.body().data2.get(j).countryId);
											values.put(
													"stateName",
													response.body().data2.get(j).State);
											values.put(
													"stateCode",
													response.body().data2.get(j).StateCode);
											MRApplication.db.insert("state", null,
													values);
										}
									}

									// Runs even when both lists were empty.
									hasCountryAndState();
								}
							}
						}

						@Override
						public void onFailure(
								Call<APIResponse.GetCountryState> call,
								Throwable t) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MainActivity.this);
							dialog.setMessage("Failed ,try Again get Country and State");
							dialog.setTitle("Alert");
							dialog.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											getStateFromServer();
										}
									});
							dialog.setCancelable(false);
							dialog.create().show();
						}
					});

		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					MainActivity.this);
			dialog.setMessage("Failed ,No Network Connection get Country and State");
			dialog.setTitle("Alert");
			dialog.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getStateFromServer();
						}
					});
			dialog.setCancelable(false);
			dialog.create().show();

		}
	}

	/**
	 * An unregistered device gets default settings, seeded only if no settings exist yet, and is
	 * sent to Registration. This activity is finished so Back does not return to it. A registered
	 * device is backed up again and its registration refreshed.
	 */
	private void hasCountryAndState() {
		if (!MRApplication.dbUtils.hasRegistration()) {
			if (!MRApplication.dbUtils.hasAppSettings()) {
				// Empty strings mark values filled in later; the country and currency defaults set
				// CurrencyNOD to 2 decimal places.
				dbUtils.saveAppSetting("CustomerUrl", "");
				dbUtils.saveAppSetting("CustID", "");
				dbUtils.saveAppSetting("CompanyID", "");
				dbUtils.saveAppSetting("MobileId", "");
				dbUtils.saveAppSetting("Godown", "");
				dbUtils.saveAppSetting("AppUser", "");
				dbUtils.saveAppSetting("IsAdmin", "");
				dbUtils.saveAppSetting("IsPrinter", "NO");
				dbUtils.saveAppSetting("PrinterAddress", "");
				dbUtils.saveAppSetting("VersionCode",
						String.valueOf(Utils.getApplicationVersionCode()));
				dbUtils.saveAppSetting("VersionName", Utils.getApplicationVersion());
				dbUtils.saveAppSetting("Country", "India");
				dbUtils.saveAppSetting("State", "Kerala");
				dbUtils.saveAppSetting("StateCode", "32");
				dbUtils.saveAppSetting("BaseCurency", "Indian Rupees");
				dbUtils.saveAppSetting("AltCurrency", "Paisa");
				dbUtils.saveAppSetting("CurrencyNOD", "2");
				dbUtils.saveAppSetting("SalesMan", "");
				dbUtils.saveAppSetting("SalesMan2", "");
				dbUtils.saveAppSetting("SalesManNo", "");
				dbUtils.saveAppSetting("CompanyName", "");
				dbUtils.saveAppSetting("SalesManNo", "");
				dbUtils.saveAppSetting("CompanyName", "");
				dbUtils.saveAppSetting("Printer", "Epson");
			}
			Intent intent = new Intent(MainActivity.this,
					Registration.class);
			startActivity(intent);
			finish();
		} else {
			DBExportImport.backupDatabse(MainActivity.this);
			// With no customer URL stored, the registration server is asked first; getRegistration
			// saves the URL and then chains into getRegistrationSelfDB itself.
			if (dbUtils.getCustomerUrl().trim().length() <= 0) {
				getRegistration();
			} else {
				getRegistrationSelfDB();
			}
		}
	}

	/**
	 * Opens this app's store page, first through the market: scheme.
	 */
	private void playstoreMapping() {


		final String appPackageName = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackageName));
		// resolveActivity returns null when no installed app handles the market: link; the same
		// package id is then opened as a web page.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Uri localUri = Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName);

			startActivity(new Intent(Intent.ACTION_VIEW, localUri));
		}
	}
}
