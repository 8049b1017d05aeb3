package com.velletec.pos.sale.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's screens: the shared database handles, a worker thread with a main-thread
 * handler for network and database jobs, progress and alert dialogs, permission and GPS prompts.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST_CODE = 100;

    public static AppDataStore dbUtils;
    public static SQLiteDatabase db;

    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressDialog mProgressDialog;
    public AlertDialog alertDialog;
    public Calendar calendar;
    public ContentValues cvMaster;
    public boolean hasItemDetails;
    public boolean hasparty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A progress dialog must not outlive its screen.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    public void showProgressDialog() {
        showProgressDialog("Loading");
    }

    public void showProgressDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(text + "...");
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showAlertDialog2(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only OK closes it.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks before logging the admin out; Yes clears the session settings and LoginDetails and
     * opens the login screen.
     */
    public void showAlertLogoutAdmin(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Alert");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbUtils.saveAppSetting("CustID", "");
                dbUtils.saveAppSetting("AppUser", "");
                dbUtils.saveAppSetting("IsAdmin", "");
                dbUtils.saveAppSetting("Godown", "");
                dbUtils.saveAppSetting("CompanyID", "");
                dbUtils.saveAppSetting("CompanyName", "");
                db.delete("LoginDetails", null, null);
                dialog.dismiss();
                startActivity(new Intent(BaseActivity.this, AppLogin.class));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void checkGPSorLocationEnable() {
        checkGPSorLocationEnable(this);
    }

    /** When location is off, offers the system location settings. */
    public void checkGPSorLocationEnable(final Activity activity) {
        if (!Utils.isLocationEnabled()) {
            new AlertDialog.Builder(activity)
                    .setTitle("GPS Alert")
                    .setMessage("Please Enable GPS?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /** Requests the runtime permissions the screens need that are not yet granted. */
    public void permissionCheck() {
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        wanted.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            wanted.add(Manifest.permission.BLUETOOTH);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /** Shows the number of vouchers waiting for upload on the menu's send action. */
    public void setCount(Activity activity, int count, Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_select);
        if (item != null) {
            item.setTitle("Send (" + count + ")");
        }
    }
}
