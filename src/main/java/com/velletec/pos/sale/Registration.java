/*
 * Activates the app from a code the user types, in two network steps. getRegistration asks a
 * registration server (the stored URL, or a default when that is blank). A reply whose first
 * element starts with "Error" means the code was rejected; otherwise its third element is saved as
 * CustomerUrl. getRegistrationSelfDB then posts the code, Android code and version to
 * dbUtils.getCustomerUrl(). It replaces the local Registration table with the returned rows, opens
 * AppLogin and finishes. Separately, onStart shows a location notice dialog and an SMS notice
 * dialog, driven by flags kept in Utils.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velletec.pos.sale.activity.AppLogin;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registration extends BaseActivity{
	
	/**
	 * code holds the trimmed text typed before Register is pressed; both request methods read it
	 * from this field.
	 */
	TextView clickhere;
	EditText registration;
	View btnRegister;
	View btnCancel;
	String code = "";
	String android_id = "";
	Calendar calendar;
	private ApplicationPermissions permissions;
	private String permission;
	
	/**
	 * Launcher for the app-details settings screen opened from the location dialog; its callback
	 * ignores the result. It is registered as a field initializer because
	 * registerForActivityResult must run before the activity is started.
	 */
	ActivityResultLauncher<Intent> settingsActivityResponse = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult activityResult) {
				}
			});

	/**
	 * First activation step. No progress dialog is shown when there is no network. A
	 * non-successful HTTP reply only hides the progress dialog, with no message. An empty reply
	 * list shows a server-error dialog. On the accepted path the progress dialog stays up, because
	 * getRegistrationSelfDB continues the flow and hides it when it ends.
	 */
	private void getRegistration()
	{

		if(Utils.isNetworkAvailable())
		{
			showProgressDialog();
			// an empty stored URL falls back to the default registration server
			String ApiBase = dbUtils.getRegistrationApiUrl().trim();
			// The stored URL is trimmed first, so a value made only of spaces also selects the
			// default server.
			if(ApiBase.length() <=0){
				ApiBase = "http://registration.example:85/tally/";
			}

			Call<ArrayList<String>>   apiCall = MRApplication.api.getRegistration(ApiBase,code, android_id, dbUtils.getVersionCode());
			apiCall.enqueue(new Callback<ArrayList<String>>() {
				
				@Override
				public void onFailure(Call<ArrayList<String>> call, Throwable t) {
					Utils.showNetworkErrorToast();
					hideProgressDialog();
				}

				@Override
				public void onResponse(Call<ArrayList<String>> call,Response<ArrayList<String>> response) {

					if (response.isSuccessful()) {
						if(response.body().size() >0){
						// Only the first element is checked for the rejection marker; any other
						// first value counts as accepted.
						if(response.body().get(0).startsWith("Error")){

							AlertDialog.Builder dialog = new AlertDialog.Builder(Registration.this);
							dialog.setMessage("Invalid Activation Code");
							dialog.setTitle("Message");
							dialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog,
												int which) {
									}});
							dialog.setCancelable(true);
							dialog.create().show();
							// Hidden before the early return, since nothing later in this path
							// would close the progress dialog.
							hideProgressDialog();
							return;
						    }else{
								// The customer URL is stored before getRegistrationSelfDB runs,
								// because that method sends its request to
								// dbUtils.getCustomerUrl().
								dbUtils.saveAppSetting("CustomerUrl",response.body().get(2));
						    	getRegistrationSelfDB();
							}
						}else{
							AlertDialog.Builder dialog = new AlertDialog.Builder(Registration.this);
							dialog.setMessage("Server Error Please Contact Support Team");
							dialog.setTitle("Message");
							dialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog,
												int which) {
										}});
							dialog.setCancelable(true);
							dialog.create().show();
							hideProgressDialog();
						}
				}else{
					hideProgressDialog();
				}
			}});
		}else{
			Utils.showNoNetworkToast();
		}
	}
	
	/**
	 * Second activation step. On success the server rows replace the Registration table and the
	 * login screen opens. On a rejected reply its Message is shown, and Status 2 offers a Play
	 * Store update. On an HTTP failure the HTTP status message is shown.
	 */
	private void getRegistrationSelfDB() {

		if(Utils.isNetworkAvailable())
		{
			showProgressDialog();
			APIRequest request=new APIRequest("");
			request.put("type", "Android_MPOS_ActivationNew");
			request.put("AppCode", code);
			request.put("AndroidCode", dbUtils.getAndroidCode());
			request.put("AndroidVersion", dbUtils.getVersionCode());

			Call<APIResponse> apiCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);

			apiCall.enqueue(new Callback<APIResponse>() {

				@Override
				public void onFailure(Call<APIResponse> call, Throwable t) {
					Utils.showToast("Network Error ,Please Try Again", 1);
					hideProgressDialog();
				}

				@Override
				public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

					if (response.isSuccessful()) {
						if(response.body().d.isSuccess()) {
							ArrayList<Object> dbSync = response.body().d.DATA.get(0);
							// The table is cleared only when the first data set has rows. A null
							// or empty set keeps the existing Registration rows, yet the flow
							// still goes on to login.
							if (dbSync != null && dbSync.size() > 0) {
								db.delete("Registration", null, null);
								for (int i = 0; i < dbSync.size(); i++) {
									// Gson turns each JSON object in the untyped reply into a
									// LinkedTreeMap, so each row is read as key/value pairs.
									LinkedTreeMap rowData = (LinkedTreeMap) dbSync.get(i);
									if (rowData != null && rowData.size() > 0) {
										ContentValues insertVals = new ContentValues();
										Iterator mapIterator = rowData.keySet().iterator();
										while (mapIterator.hasNext()) {
											Object key = mapIterator.next();
											// Every column is stored as trimmed text, with null
											// turned into an empty string. For example, {"Name ":"
											// Shop ","Tax":null} inserts Name="Shop" and Tax="".
											insertVals.put(key.toString().trim(), rowData.get(key) == null ? "" : rowData.get(key).toString().trim());
										}
										db.insert("Registration", null, insertVals);
									}
								}
							}
							// Login starts only after all rows have been inserted, and finish()
							// removes this screen from the back stack.
							Registration.this.startActivity(new Intent(Registration.this, AppLogin.class));
							hideProgressDialog();
							finish();
						}else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(Registration.this);
							dialog.setMessage(response.body().d.Message);
							// Status 2 marks a required update, so the dialog's button opens the
							// store page instead of just closing.
							if(response.body().d.Status ==2){
								dialog.setTitle("Update");
								dialog.setPositiveButton("Go PlayStore",
										new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog,
																int which) {
												playstoreMapping();
												dialog.dismiss();
											}});
							} else{
								dialog.setTitle("Message");
								dialog.setPositiveButton("OK",null);
							}

							dialog.setCancelable(true);
							dialog.create().show();
							hideProgressDialog();
						}

					}else{
						AlertDialog.Builder dialog = new AlertDialog.Builder(Registration.this);
						dialog.setMessage(response.message());
						dialog.setTitle("Message");
						dialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,
														int which) {
								}});
						dialog.setCancelable(true);
						dialog.create().show();
						hideProgressDialog();
					}
			}});

		}else{
			// The progress dialog is hidden here too, because when this runs after
			// getRegistration's accepted path, that dialog is still showing.
			Utils.showNoNetworkToast();
			hideProgressDialog();
		}
	}
	
	private void playstoreMapping()
	{		
	  	final String appPackageName = getPackageName(); 
	   	Intent intent = new Intent(Intent.ACTION_VIEW);  		
	   	intent.setData(Uri.parse("market://details?id=" + appPackageName));  		
	    if (intent.resolveActivity(getPackageManager()) != null) {  		        
	    	startActivity(intent);  		
	    }	    
	   	else {  			
	        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);  			
	        intent = new Intent(Intent.ACTION_VIEW, uri);  			
	        startActivity(intent);  		
	    }
	    
	}
	
	
	/**
	 * The dialog cannot be cancelled, so the user must choose a button. Allow stores the SMS flag
	 * as true and Disallow stores it as false, so after Disallow onStart shows this dialog again.
	 */
	public void OpenPermissionSMSSettings() {

		alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Default SMS Alert")
				.setMessage("MPOS2.O use default SMS service only for New Customer Creation notification to Admin Only .")
				.setCancelable(false)
				.setPositiveButton("Allow",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.setSMSPermissionAlertShown(true);
					}
				})
				.setNegativeButton("Disallow",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.setSMSPermissionAlertShown(false);
					}
				})
				.show();
	}

	/**
	 * Allow and Disallow record the location flag and chain straight to the SMS dialog while the
	 * SMS flag is false. "Go to Settings" instead opens the app-details screen and sets the flag
	 * to true. When the user returns, onStart finds the location flag set and shows the SMS dialog
	 * if it is still pending.
	 */
	public void OpenPermissionSettings() {
		alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Location Alert")
				.setMessage("MPOS2.O collects location data to enable kilometers & live tracking even when the app is closed or not in use.")
				.setCancelable(false)
				.setPositiveButton("Allow",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.setLocationAlertShown(true);

						if(!Utils.getSMSPermissionAlertShown()) {
							OpenPermissionSMSSettings();
						}
					}
				})
				.setNegativeButton("Disallow",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.setLocationAlertShown(false);
						if(!Utils.getSMSPermissionAlertShown()) {
							OpenPermissionSMSSettings();
						}
					}
				})
				.setNeutralButton("Go to Settings",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myAppSettings = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						myAppSettings.setData(Uri.fromParts("package",
								getPackageName(), null));
						settingsActivityResponse.launch(myAppSettings);
						Utils.setLocationAlertShown(true);
					}
				})
				.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		permissionCheck();
		
		calendar = Calendar.getInstance();
		// db and dbUtils must be set before any click, since both request methods use them.
		db =MRApplication.db;		
		dbUtils = MRApplication.dbUtils;

		btnRegister = (View)findViewById(R.id.btnRegister);	
		btnCancel = (View)findViewById(R.id.btnCancel);
		registration = (EditText)findViewById(R.id.txtregistration);
		clickhere = (TextView) findViewById(R.id.clickhere);
		
		

		
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				 code = registration.getText().toString().trim();
				 
				 // A blank code shows a toast and refocuses the field, and no request is sent.
				 if(code.length() <= 0)
				 {
					 Utils.showToast("Please Enter Acpplication Code",1);
					 registration.requestFocus();
					 return;
				 }

 				
				 getRegistration();	  			 
				 
			}
	});
		
		
   		btnCancel.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
   					
   					// Cancel closes the screen without registering.
   					Registration.this.finish();
   				
   				}
   		});
		
	}

	/**
	 * Shows at most one dialog per start, with location first. For example, on a first launch both
	 * flags are false, so the location dialog appears. After Allow, the location flag is true and
	 * the SMS dialog is chained from its handler.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if( !Utils.getLocationAlertShown()){
			OpenPermissionSettings();
		} else if( !Utils.getSMSPermissionAlertShown()){
			OpenPermissionSMSSettings();
		}
	}
}
