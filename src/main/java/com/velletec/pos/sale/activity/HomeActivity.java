/*
 * Runs the main screen of the sales app: a navigation drawer whose header shows company, ledger
 * group, godown and trip state, plus a bottom tab bar whose buttons swap fragments into one
 * container through selectOption. Company, godown and ledger-group pickers return through
 * activity-result launchers; a company or godown switch either applies stored data at once or
 * first calls getVoucherDetails, which writes the server's voucher, settings, print-format and
 * printer rows locally before refreshCompanyDetails reloads the home tab. The flags show and
 * switchingCompany stop onResume from raising the master-sync prompt while one is open or a
 * company switch is running. It also attaches a stored USB printer, starts or stops the trip
 * location service, handles logout, barcode scan results and a two-press back exit.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.sencondTab.ReportsFragment;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.fragment.AboutusFragment;
import com.velletec.pos.sale.fragment.CSDesign2Fragment;
import com.velletec.pos.sale.fragment.ClassicTabHomeFragment;
import com.velletec.pos.sale.fragment.HomeFragment;
import com.velletec.pos.sale.fragment.ItemListFragment;
import com.velletec.pos.sale.fragment.LedgerListFragment;
import com.velletec.pos.sale.fragment.VisitFragment;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.receiver.UsbDeviceReceiver;
import com.velletec.pos.sale.services.LocationTrackService;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.factory.connect.UsbFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, CSDesign2Fragment.OnFragmentListner {
    /**
     * Tab identifiers passed to selectOption and kept in selectedOption; the back handler compares
     * against HOME to decide between exiting and returning home.
     */
    private static final int HOME = 1;
    private static final int CUSTOMERLIST = 2;
    private static final int ITEMLIST = 3;
    private static final int MORE = 4;
    private static final int VISIT = 5;
    private TextView tvStartTime;
    /**
     * True while the LoginSync dialog is on screen; its cancel and dismiss listeners set it back
     * to false, and onResume skips dailyMasterSync while it is true so prompts do not stack.
     */
    private boolean show = false;
    /**
     * Set to true by the company picker result before a switch starts and cleared by
     * refreshCompanyDetails or any failure path of getVoucherDetails; while true, onResume does
     * not call dailyMasterSync.
     */
    private boolean switchingCompany = false;
    /**
     * Set after opening the sales or order party screen from the drawer; onResume clears it.
     */
    private boolean force_to_refresh = false;
    private ApplicationPermissions permissions;
    private UserMenuSettings userSettings;
    private DrawerLayout drawer;
    private String[][] Party;
    private TextView btnHome;
    private TextView btnCustomerList;
    private TextView btnItemList;
    private TextView btnMore;
    private TextView btnVisit;
    /**
     * Tab currently shown, written by selectOption and read by the back-press callback.
     */
    private int selectedOption;
    //Companyline
    private TextView tvCompanyName;
    private View btnLogOut;
    private View btnSwitch;
    private View btnSwitch2;
    private TextView tvVersion, tvLogUser, tvGodownName;
    private View btnSwitch3;
    private UsbManager mUsbManager;
    private NavigationView navigationView;
    private TextView tvLedgerGroup;
    private View ledgerGroupField;
    private View GodwonField;
    private TextView tvGodown;
    private View tripDetailsField;
    /**
     * Builder for the logout confirmation, rebuilt on each logOut call that passes the trip check.
     */
    private AlertDialog.Builder build;
    private TextView btnTripManage;
    private View vStatus;

    /**
     * Asks whether to sync master data; "Yes" goes ahead only when Utils.isNetworkAvailable()
     * reports a connection, otherwise a toast is shown and nothing is sent.
     */
    private void LoginSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you want to sync master ?");
        builder.setTitle("Login Success");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.isNetworkAvailable()) {
                    sendAllTransactionstoServer("Yes");
                } else {
                    Utils.showToast("No Network Connection", 1);
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                show = false;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                show = false;
            }
        });

        builder.show();
        // Set after show() returns; the listeners run only on later main-thread events, so they
        // cannot reset the flag before this assignment.
        show = true;
    }

    /**
     * Keeps LocationTrackService running only while an active trip exists (id above 0) and stops
     * it otherwise; onResume calls this only when a trip is active, so the stop branch runs only
     * if another caller reaches it.
     */
    private void TrackingLocation() {
        if (dbUtils.getActiveTripId() > 0) {
            // From API 26 a service started while the app may be in the background must go through
            // startForegroundService, which obliges the service to call startForeground soon after
            // starting.
            if (Build.VERSION.SDK_INT >= 26) {
                MRApplication.mContext.startForegroundService(new Intent(MRApplication.mContext, LocationTrackService.class));
            } else {
                MRApplication.mContext.startService(new Intent(MRApplication.mContext, LocationTrackService.class));
            }
        } else {
            MRApplication.mContext.stopService(new Intent(MRApplication.mContext, LocationTrackService.class));
        }
    }

    /**
     * Refreshes the drawer's trip block: with an active trip it shows the trip date, a green
     * status bar and a "Finish Trip" label; without one it clears the time, uses the danger colour
     * and offers "Start Trip". The godown name is refreshed in both cases.
     */
    private void checkTripDetails() {
        if (dbUtils.getActiveTripId() > 0) {
            tvStartTime.setText(dbUtils.getTripDate());
            vStatus.setBackgroundColor(getResources().getColor(R.color.status_green));
            btnTripManage.setText("Finish Trip");
        } else {
            tvStartTime.setText("");
            vStatus.setBackgroundColor(getResources().getColor(R.color.text_danger));
            btnTripManage.setText("Start Trip");
        }
        tvGodownName.setText(dbUtils.getGodown());
    }

    /**
     * Hands the config to a new connection from the printer library's UsbFactory and asks the
     * system for USB permission only when the device does not already have it; the answer is
     * broadcast through usbConfig.permissionIntent.
     */
    private void connectUSB(UsbConfigBean usbConfig) {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        new UsbFactory().create().setConfigObject(usbConfig);
        if (!usbManager.hasPermission(usbConfig.device)) {
            usbManager.requestPermission(usbConfig.device, usbConfig.permissionIntent);
        }
    }

    /**
     * When hasMasterData() is false the prompt is always shown. When it is true, the prompt appears
     * only if time control is on and the sync time has expired.
     */
    private void dailyMasterSync() {
        if (!dbUtils.hasMasterData()) {
            LoginSync();
        } else {
            if (dbUtils.isSyncTimeControl()) {
                if (dbUtils.isSyncTimeExpired())
                    LoginSync();
            }
        }
    }

    /**
     * Fetches voucher numbering, common settings, print designs and printer details for the target
     * of a switch and stores them locally. For "COMPANY" the request names the new CmpId with the
     * current godown; for "GODOWN" it names the current company with the new GodownName. Without a
     * network it only clears switchingCompany and shows nothing.
     */
    private void getVoucherDetails(String switchRequest, String LedgerGroupName, String LedgerGroupID, int CmpId, String CompanyName, String GodownName) {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog("Voucher No Import......");
            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOS_LoggedVoucherDetails50");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("userId", dbUtils.getAppUser());
            request.put("companyId", (switchRequest.equalsIgnoreCase("COMPANY")) ? String.valueOf(CmpId) : dbUtils.getCompanyId());
            request.put("godown", (switchRequest.equalsIgnoreCase("COMPANY")) ? dbUtils.getGodown() : GodownName);
            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            // Saves the new company or godown before the writes below, which
                            // filter and delete by dbUtils.getCompanyId() and dbUtils.getGodown().
                            setSwitchCompanyDetails(switchRequest, LedgerGroupName, LedgerGroupID, CmpId, CompanyName, GodownName);
                            // DATA must hold at least four lists in this order: voucher types,
                            // common settings, print designs, printer details; a shorter DATA
                            // throws from get().
                            ArrayList<Object> VoucherTypenumber = response.body().d.DATA.get(0);
                            ArrayList<Object> setting = response.body().d.DATA.get(1);
                            ArrayList<Object> mDesign = response.body().d.DATA.get(2);
                            ArrayList<Object> printerDetails = response.body().d.DATA.get(3);
                            LinkedTreeMap row;
                            // cv1 is cleared and refilled for each row, copying every key trimmed
                            // and turning null values into empty strings; cv carries only the
                            // format columns for the partial update.
                            ContentValues cv = new ContentValues();
                            ContentValues cv1 = new ContentValues();
                            if (VoucherTypenumber != null && VoucherTypenumber.size() > 0) {
                                for (int i = 0; i < VoucherTypenumber.size(); i++) {
                                    row = (LinkedTreeMap) VoucherTypenumber.get(i);
                                    if (row != null && row.size() > 0) {
                                        cv1.clear();
                                        for (Object key : row.keySet()) {
                                            cv1.put(key.toString().trim(), (row.get(key) == null) ? "" : row.get(key).toString().trim());
                                        }

                                        // An existing voucher type for the current financial year
                                        // is updated in place, while an unknown one is inserted as
                                        // the full server row.
                                        if (dbUtils.hasVoucherTypeFin(row.get("VoucherType").toString().trim())) {
                                            // Server counter not behind the local one: take the whole row, else update only the format
                                            if (dbUtils.getVoucherNumber(row.get("VoucherType").toString().trim()) <= dbUtils.getIntFromExpression(row.get("CNo").toString().trim())) {
                                                db.update("VoucherTypeMaster", cv1, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), row.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                            } else {
                                                // Example: local number 25 and server CNo 20 make 25
                                                // <= 20 false, so only SNo, Prefix, Sufix, Width and
                                                // Declaration are taken and the local counter stays
                                                // at 25; with local 15 the whole row, counter
                                                // included, replaces it.
                                                cv.clear();
                                                cv.put("SNo", row.get("SNo").toString().trim());
                                                cv.put("Prefix", row.get("Prefix").toString().trim());
                                                cv.put("Sufix", row.get("Sufix").toString().trim());
                                                cv.put("Width", row.get("Width").toString().trim());
                                                cv.put("Declaration", row.get("Declaration").toString().trim());

                                                db.update("VoucherTypeMaster", cv, "CompanyId=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown(), row.get("VoucherType").toString().trim(), String.valueOf(dbUtils.getFinId())});
                                            }
                                        } else {
                                            db.insert("VoucherTypeMaster", null, cv1);
                                        }
                                    }
                                }
                            }

                            // Settings are replaced only when the server sends at least one row;
                            // an empty or missing list leaves the current company's rows in place.
                            if (setting != null && setting.size() > 0) {
                                db.delete("CommonSettings", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                                for (int i = 0; i < setting.size(); i++) {
                                    row = (LinkedTreeMap) setting.get(i);
                                    if (row != null && row.size() > 0) {
                                        cv1.clear();
                                        for (Object key : row.keySet()) {
                                            cv1.put(key.toString().trim(), (row.get(key) == null) ? "" : row.get(key).toString().trim());
                                        }
                                        db.insert("CommonSettings", null, cv1);
                                    }
                                }
                            }
                            // Each design row replaces any stored row with the same ServerId by
                            // deleting and then inserting. A row without ServerId keeps id at 0,
                            // so rows stored under ServerId 0 are the ones removed.
                            if (mDesign != null && mDesign.size() > 0) {
                                for (int i = 0; i < mDesign.size(); i++) {
                                    row = (LinkedTreeMap) mDesign.get(i);
                                    if (row != null && row.size() > 0) {
                                        cv1.clear();
                                        int id = 0;
                                        for (Object key : row.keySet()) {
                                            if (key.equals("ServerId")) {
                                                // ServerId is parsed through getIntFromExpression
                                                // here without a null check, unlike the value copied
                                                // just below.
                                                id = dbUtils.getIntFromExpression(row.get(key).toString().trim());
                                            }
                                            cv1.put(key.toString().trim(), (row.get(key) == null) ? "" : row.get(key).toString().trim());
                                        }
                                        db.delete("RegularPrintFormatDetails", "ServerId=?", new String[]{String.valueOf(id)});
                                        db.insert("RegularPrintFormatDetails", null, cv1);
                                    }
                                }
                            }
                            // A non-empty printer list replaces the whole PrinterMasterDetails
                            // table for every company, not only the current one.
                            if (printerDetails != null && printerDetails.size() > 0) {
                                db.delete("PrinterMasterDetails", null, null);
                                for (int i = 0; i < printerDetails.size(); i++) {
                                    row = (LinkedTreeMap) printerDetails.get(i);
                                    if (row != null && row.size() > 0) {
                                        cv1.clear();
                                        for (Object key : row.keySet()) {
                                            cv1.put(key.toString().trim(), row.get(key) == null ? "" : row.get(key).toString().trim());
                                        }
                                        db.insert("PrinterMasterDetails", null, cv1);
                                    }
                                }
                            }
                            // Reloads the home tab for the new selection; for "COMPANY" this also
                            // clears switchingCompany and rechecks the daily sync.
                            refreshCompanyDetails(switchRequest);
                            hideProgressDialog();
                        } else {
                            Utils.showToast(response.body().d.Message, 1);
                            // Every failure path clears switchingCompany so a later onResume can
                            // run dailyMasterSync again and the user can retry the switch.
                            switchingCompany = false;
                            hideProgressDialog();
                        }
                    } else {
                        Utils.showToast(response.message(), 1);
                        switchingCompany = false;
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showNetworkErrorToast();
                    switchingCompany = false;
                    hideProgressDialog();
                }
            });
        } else {
            switchingCompany = false;
        }
    }

    /**
     * Looks through the attached USB devices for the one whose id equals the stored printer
     * address parsed as an int, and stores the first match; with no match the selected device is
     * left unchanged. onCreate calls this only after checking that the address is not empty.
     */
    private void initData() {
        //init usb manager
        mUsbManager = (UsbManager) MRApplication.mContext.getSystemService(Context.USB_SERVICE);
        //init list devices
        HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
        for (UsbDevice d : list.values()) {
            if (d.getDeviceId() == Integer.parseInt(dbUtils.getPrinterUsbAddress())) {
                MRApplication.setSelectedUSBDevices(d);
                break;
            }
        }
    }

    /**
     * Logout is refused while the trip feature is on and a trip is active. Otherwise a
     * confirmation that cannot be cancelled by touching outside asks first, and only a successful
     * server logout clears the stored session keys and LoginDetails and returns to AppLogin; any
     * failure leaves the local session as it was.
     */
    private void logOut() {
        if (permissions.trip == 1 && dbUtils.getActiveTripId() > 0) {
            showAlertDialog2("Please Complete Your Trip and Try Again");
        } else {
            build = new AlertDialog.Builder(HomeActivity.this);
            build.setMessage("Are  you want to Logout ?");
            build.setTitle("Alert");
            build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (Utils.isNetworkAvailable()) {
                        showProgressDialog();
                        APIRequest request = new APIRequest("");
                        request.put("type", "Android_CreateLogoutUser");
                        request.put("UserID", dbUtils.getAppUser());
                        MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                            @Override
                            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                                if (response.isSuccessful()) {
                                    if (response.body().d.isSuccess()) {
                                        dbUtils.saveAppSetting("CustID", "");
                                        dbUtils.saveAppSetting("AppUser", "");
                                        dbUtils.saveAppSetting("IsAdmin", "");
                                        dbUtils.saveAppSetting("Godown", "");
                                        dbUtils.saveAppSetting("CompanyID", "");
                                        dbUtils.saveAppSetting("CompanyName", "");
                                        dbUtils.saveAppSetting("LedgerGroupName", "");
                                        dbUtils.saveAppSetting("LedgerGroupID", "");
                                        MRApplication.db.delete("LoginDetails", null, null);
                                        dialog.cancel();
                                        startActivity(new Intent(HomeActivity.this, AppLogin.class));
                                        finish();
                                    } else {
                                        Utils.showToast(response.body().d.getMessage(), 1);
                                    }
                                } else {
                                    Utils.showToast(response.message(), 1);
                                }
                                // Reached on both the success and the error branches, so the
                                // progress dialog closes however the server answers.
                                hideProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<APIResponse> call, Throwable th) {
                                hideProgressDialog();
                                Utils.showNetworkErrorToast();
                            }
                        });
                    } else {
                        Utils.showNoNetworkToast();
                    }
                }
            });
            build.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.setCancelable(false);
            AlertDialog alert = build.create();
            alert.show();
        }
    }

    /**
     * Finishes a switch once its data is stored. "COMPANY" reloads settings, ends the switching
     * state, shows home and runs dailyMasterSync for the new company; "GODOWN" only reloads home;
     * any other string does nothing.
     */
    private void refreshCompanyDetails(String switchType) {
        switch (switchType) {
            case "COMPANY":
                dbUtils.loadSettings();
                switchingCompany = false;
                selectOption(HOME);
                dailyMasterSync();
                break;
            case "GODOWN":
                selectOption(HOME);
                break;
        }
    }

    /**
     * Resets every tab to its grey, plain-icon look, then highlights only the chosen tab and
     * replaces the fragment in R.id.container. The tab position is reset to 0, which the back
     * handler reads. A value other than the five constants leaves all tabs grey and the container
     * unchanged.
     */
    private void selectOption(int selectedOption) {
        Utils.setTabPosition(0);
        this.selectedOption = selectedOption;
        btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_home, 0, 0);
        btnCustomerList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_person, 0, 0);
        btnVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_person, 0, 0);
        btnItemList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_inventory, 0, 0);
        btnMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_more, 0, 0);
        btnHome.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        btnCustomerList.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        btnVisit.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        btnItemList.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        btnMore.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        switch (selectedOption) {
            case HOME:
                Fragment fragment;
                // Home uses ClassicTabHomeFragment when the display mode is "Classic" and
                // userSettings.CSL is not 1; otherwise userSettings.CD2 picks HomeFragment for 0
                // and CSDesign2Fragment with (0, "Cash") for any other value.
                if (dbUtils.getDisplayMode().equals("Classic") && !dbUtils.getDisplayMode().equals("DashBoard") && userSettings.CSL != 1) {
                    fragment = ClassicTabHomeFragment.newInstance();
                } else {
                    fragment = userSettings.CD2 == 0 ? HomeFragment.newInstance() : CSDesign2Fragment.newInstance(0, "Cash");
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_home_color, 0, 0);
                btnHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case CUSTOMERLIST:
                // With userSettings.CD2 not 0 this tab shows ReportsFragment, matching the
                // "Reports" label that onCreate sets when CD2 is 1.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, userSettings.CD2 == 0 ? LedgerListFragment.newInstance() : ReportsFragment.newInstance(0)).commit();
                btnCustomerList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_person_color, 0, 0);
                btnCustomerList.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case MORE:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, AboutusFragment.newInstance()).commit();
                btnMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_more_color, 0, 0);
                btnMore.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case ITEMLIST:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, ItemListFragment.newInstance()).commit();
                btnItemList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_inventory_color, 0, 0);
                btnItemList.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case VISIT:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, VisitFragment.newInstance()).commit();
                btnVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_person_color, 0, 0);
                btnVisit.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
        }
    }

    private void setCompanyName() {
        // Shows the name followed by the id in brackets, e.g. name "Main" and id "3" give "Main
        // (3)".
        tvCompanyName.setText(dbUtils.getCompanyName() + " (" + dbUtils.getCompanyId() + ")");
    }

    /**
     * GSW 0 hides the whole godown field. Otherwise the switch button is hidden while
     * getTripId() is positive.
     */
    private void setGodownNameName() {
        if (Utils.getApplicationFeatures().GSW == 0) {
            GodwonField.setVisibility(View.GONE);
        } else {
            GodwonField.setVisibility(View.VISIBLE);
            if (dbUtils.getTripId() <= 0) {
                btnSwitch3.setVisibility(View.VISIBLE);
            } else {
                btnSwitch3.setVisibility(View.GONE);
            }
        }
        // The godown text is updated even when GSW is 0 and the field is hidden.
        tvGodown.setText(dbUtils.getGodown());
    }

    private void setLedgerGroupName() {
        tvLedgerGroup.setText(dbUtils.getLedgerGroupName());
    }

    /**
     * Each transaction entry shows only when both its feature permission and its user setting are
     * non-zero. Sales, sales return, receipt, payment and stock transfer are hidden when
     * permissions.VISIT is 1, while sales order needs VISIT set to 1, the trip feature on, SO and
     * salesOrder both 1 and ORC at 0. Create customer depends only on userSettings.PC.
     */
    private void setNavigationMenus() {
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_sales).setVisible(permissions.sales != 0 && userSettings.S != 0 && permissions.VISIT != 1);
        menu.findItem(R.id.nav_sales_order).setVisible(permissions.salesOrder == 1 && userSettings.SO == 1 && permissions.VISIT == 1 && userSettings.ORC == 0 && permissions.trip == 1);
        menu.findItem(R.id.nav_sales_return).setVisible(permissions.salesReturn != 0 && userSettings.SR != 0 && permissions.VISIT != 1);
        menu.findItem(R.id.nav_receipt).setVisible(permissions.receipt != 0 && userSettings.R != 0 && permissions.VISIT != 1);
        menu.findItem(R.id.nav_payment).setVisible(permissions.payment != 0 && userSettings.P != 0 && permissions.VISIT != 1);
        menu.findItem(R.id.nav_Stock_Transfer).setVisible(permissions.stockTransfer != 0 && userSettings.ST != 0 && permissions.VISIT != 1);
        menu.findItem(R.id.nav_create_customer).setVisible(userSettings.PC != 0);
    }

    /**
     * Applies a switch to stored settings and the drawer. "COMPANY" saves the ledger group name
     * and id (callers pass "" and "0") together with the company id and name, then refreshes the
     * header; "GODOWN" saves the godown and reloads the home tab.
     */
    private void setSwitchCompanyDetails(String switchRequest, String LedgerGroupName, String LedgerGroupID, int CmpId, String CompanyName, String GodownName) {
        switch (switchRequest) {
            case "COMPANY":
                dbUtils.saveAppSetting("LedgerGroupName", LedgerGroupName);
                dbUtils.saveAppSetting("LedgerGroupID", LedgerGroupID);
                dbUtils.saveAppSetting("CompanyID", String.valueOf(CmpId));
                dbUtils.saveAppSetting("CompanyName", CompanyName);
                setCompanyName();
                break;
            case "GODOWN":
                tvGodown.setText(GodownName);
                dbUtils.saveAppSetting("Godown", GodownName);
                selectOption(HOME);
                break;
        }
    }

    /**
     * Registers a receiver for USB attach and detach events, kept in mUsbReceiver so onDestroy can
     * unregister it. Only an attached device whose id equals the stored printer address is
     * selected and connected; any detach clears the selected device, whichever device left.
     */
    private void updateUSBDeviceConnected() {
        mUsbReceiver = new UsbDeviceReceiver(new UsbDeviceReceiver.CallBack() {
            @Override
            public void onDeviceAttached(UsbDevice d) {
                if (d.getDeviceId() == Integer.parseInt(dbUtils.getPrinterUsbAddress())) {
                    MRApplication.setSelectedUSBDevices(d);
                    // The broadcast intent's action is the package name, and FLAG_IMMUTABLE is
                    // required for PendingIntents on API 31 and above.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeActivity.this, 0, new Intent(getApplicationInfo().packageName), PendingIntent.FLAG_IMMUTABLE);
                    UsbConfigBean usbConfig = new UsbConfigBean(MRApplication.mContext, d, pendingIntent);
                    MRApplication.setSelectedUSBConfigBean(usbConfig);
                    connectUSB(usbConfig);
                }
            }

            @Override
            public void onDeviceDetached(UsbDevice d) {
                MRApplication.setSelectedUSBDevices(null);
            }

            @Override
            public void onPermissionGranted(UsbDevice d) {

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Both buttons record that the SMS notice was answered, so onStart stops showing it; the
     * stored flag is true for Allow and false for Disallow.
     */
    public void OpenPermissionSMSSettings() {
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Default SMS Alert").setMessage("MPOS2.O use default SMS service only for New Customer Creation notification to Admin Only .").setCancelable(false).setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.setSMSPermissionAlertShown(true);
            }
        }).setNegativeButton("Disallow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.setSMSPermissionAlertShown(false);
            }
        }).show();
    }

    /**
     * Both Allow and Disallow record the answer and then chain to the SMS notice when admin SMS is
     * on and that notice has not been answered. "Go to Settings" opens this app's system details
     * page and marks the notice as shown without chaining to the SMS notice.
     */
    public void OpenPermissionSettings() {
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Location Alert").setMessage("MPOS2.O collects location data to enable kilometers & live tracking even when the app is closed or not in use.").setCancelable(false).setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.setLocationAlertShown(true);
                if (dbUtils.isAdminSms() && !Utils.getSMSPermissionAlertShown()) {
                    OpenPermissionSMSSettings();
                }
            }
        }).setNegativeButton("Disallow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.setLocationAlertShown(false);
                if (dbUtils.isAdminSms() && !Utils.getSMSPermissionAlertShown()) {
                    OpenPermissionSMSSettings();
                }
            }
        }).setNeutralButton("Go to Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package",
                        getPackageName(), null));
                settingsActivityResponse.launch(i);
                Utils.setLocationAlertShown(true);
            }
        }).show();
    }

    public void exitActivityFromRemote() {
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns non-null only for results that belong to the scanner; other
        // results go on to the superclass.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Handle scan intent
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");
                // The scanned text, trimmed, is looked up as a party alias; a party id of 0 means
                // no match, otherwise the ledger transaction screen opens with LID and LNAME.
                int pid = dbUtils.getPartyIdByAlias(result.getContents().trim());
                String pName = dbUtils.getPartyByAlias(result.getContents().trim());
                if (pid == 0) {
                    Utils.showToast("No Details Found", 1);
                } else {
                    Intent i = new Intent(this, LedgerTransactionActivity.class);
                    i.putExtra("LID", pid);
                    i.putExtra("LNAME", pName);
                    startActivity(i);
                }
            }
        } else {
            // Handle other intents
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes clicks by comparing view identity with the stored buttons; the first five pick a tab
     * and the rest open switches, logout or the trip screen.
     */
    @Override
    public void onClick(View v) {
        if (v == btnMore) {
            selectOption(MORE);
        } else if (v == btnHome) {
            selectOption(HOME);
        } else if (v == btnCustomerList) {
            selectOption(CUSTOMERLIST);
        } else if (v == btnItemList) {
            selectOption(ITEMLIST);
        } else if (v == btnVisit) {
            selectOption(VISIT);
        } else if (v == btnLogOut) {
            logOut();
        } else if (v == btnSwitch) {
            // A company switch opens the picker only when no transactions are pending upload, so
            // pending data is not left under a company that is no longer current.
            if (!dbUtils.hasAnyPending()) {
                Intent i = new Intent(this, CompanyList.class);
                activityforResult.launch(i);
            } else {
                Utils.showToast("Please send all pending invoices", 1);
            }
        } else if (v == btnSwitch2) {
            Intent i = new Intent(this, LedgerParentActivity.class);
            activityforResultLedgerParent.launch(i);
        } else if (v == btnSwitch3) {
            if (dbUtils.hasAnyPending()) {
                Utils.showToast("Please upload all pending transactions", 1);
            } else if (Utils.getApplicationFeatures().GSW == 1 && dbUtils.getTripId() > 0) {
                Utils.showToast("Could not change Godown in Active trip.", 1);
            } else {
                Intent i = new Intent(this, SelectFieldsActivity.class);
                i.putExtra("FILTER", "ROUTEFORSWITCHING");
                activityResultforGodown.launch(i);
            }
        } else if (v == btnTripManage) {
            // The trip screen opens only with location services on; otherwise
            // checkGPSorLocationEnable handles the missing location.
            if (Utils.isLocationEnabled()) {
                startActivity(new Intent(this, TripInOutActivity.class));
            } else {
                checkGPSorLocationEnable();
            }
        }
    }

    /**
     * Order matters here: db and dbUtils must be bound from the application before any dbUtils
     * call, permissions and userSettings must be loaded before setNavigationMenus and selectOption
     * read them, and the tab buttons must be found before selectOption(HOME) styles them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        permissionCheck();

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();

        calendar = Calendar.getInstance();
        cvMaster = new ContentValues();
        hasparty = false;
        hasItemDetails = false;
        toolbar.setTitle("MPOS2.O");
        dbUtils.loadSettings();
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        tvVersion = navigationView.findViewById(R.id.tvVersion);
        btnLogOut = navigationView.findViewById(R.id.btnLogout);
        btnSwitch = headerView.findViewById(R.id.btnSwitch);
        btnSwitch2 = headerView.findViewById(R.id.btnSwitch2);
        tvCompanyName = headerView.findViewById(R.id.tvCompanyName);
        tvLedgerGroup = headerView.findViewById(R.id.tvLedgerGroup);
        ledgerGroupField = headerView.findViewById(R.id.ledgerGroupField);
        tvGodown = headerView.findViewById(R.id.tvGodown);
        btnSwitch3 = headerView.findViewById(R.id.btnSwitch3);
        GodwonField = headerView.findViewById(R.id.GodwonField);
        tvLogUser = headerView.findViewById(R.id.tvLogUser);
        tvGodownName = headerView.findViewById(R.id.tvGodownName);
        tvStartTime = headerView.findViewById(R.id.tvStartTime);
        tripDetailsField = headerView.findViewById(R.id.tripDetails);

        tvStartTime = headerView.findViewById(R.id.tvStartTime);
        btnTripManage = headerView.findViewById(R.id.btnTripManage);
        vStatus = headerView.findViewById(R.id.vStatus);


        tvLogUser.setText(dbUtils.getUserName());
        tvGodownName.setText(dbUtils.getGodown());
        // A trip feature of 0 hides the whole trip block; otherwise checkTripDetails fills it in.
        // onResume repeats this check on each resume.
        if (permissions.trip == 0) {
            tripDetailsField.setVisibility(View.GONE);
        } else {
            tripDetailsField.setVisibility(View.VISIBLE);
            checkTripDetails();
        }
        tvVersion.setText("v " + dbUtils.getVersionName());
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        setCompanyName();
        setLedgerGroupName();
        if (permissions.LG == 0) {
            ledgerGroupField.setVisibility(View.GONE);
        } else {
            ledgerGroupField.setVisibility(View.VISIBLE);
        }
        // Company switching shows only when both the feature flag and the user setting are
        // non-zero.
        if (permissions.CSW == 0 || userSettings.CSW == 0) {
            btnSwitch.setVisibility(View.GONE);
        } else {
            btnSwitch.setVisibility(View.VISIBLE);
        }
        btnHome = findViewById(R.id.btnHome);
        btnCustomerList = findViewById(R.id.btnLedgerList);
        btnItemList = findViewById(R.id.btnItemList);
        btnMore = findViewById(R.id.btnMore);
        btnVisit = findViewById(R.id.btnVisit);
        if (userSettings.CD2 == 1) {
            btnCustomerList.setText("Reports");
        }
        setNavigationMenus();
        this.selectOption(HOME);
        // With VISIT at 1 and userSettings.CSL at 0 the visit tab takes the place of the customer
        // list tab.
        if (permissions.VISIT == 1 && userSettings.CSL == 0) {
            btnCustomerList.setVisibility(View.GONE);
            btnVisit.setVisibility(View.VISIBLE);
        }
        if (userSettings.HCSK == 1) {
            btnItemList.setVisibility(View.GONE);
        }

        // The USB setup runs only for a "USB" printer with a stored address. With no device
        // selected yet it scans attached devices and then watches for new ones; with one already
        // selected it rebuilds the config from that device and reconnects, and no receiver is
        // registered in that case.
        if (dbUtils.getPrinterCommType().equals("USB")) {
            if (!dbUtils.getPrinterUsbAddress().isEmpty()) {
                if (MRApplication.getSelectedUSBDevices() == null) {
                    initData();
                    updateUSBDeviceConnected();
                } else {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(getApplicationInfo().packageName), PendingIntent.FLAG_IMMUTABLE);
                    UsbConfigBean usbConfig = new UsbConfigBean(MRApplication.mContext, MRApplication.getSelectedUSBDevices(), pendingIntent);
                    MRApplication.setSelectedUSBConfigBean(usbConfig);
                    connectUSB(usbConfig);
                }
            }
        }

        btnMore.setOnClickListener(this);
        btnVisit.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnItemList.setOnClickListener(this);
        btnCustomerList.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        btnLogOut.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);
        btnSwitch2.setOnClickListener(this);
        btnSwitch3.setOnClickListener(this);
        btnTripManage.setOnClickListener(this);

        // The callback is tied to this activity's lifecycle, so it is active only while the
        // activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUsbReceiver is set only when updateUSBDeviceConnected ran, so the check avoids
        // unregistering a receiver that was never registered.
        if (mUsbReceiver != null) {
            unregisterReceiver(mUsbReceiver);
        }
    }

    /**
     * Drawer choices open the matching screen; the transaction entries open SelectPartyActivity2
     * with a FROM extra naming the flow. The drawer closes after every selection, and returning
     * true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (id == R.id.nav_create_customer) {
            startActivity(new Intent(this, CreateNewParty.class));
        } else if (id == R.id.nav_Synchronisation) {
            // When isSyncMenu() is false the drawer entry shows the same sync prompt that
            // dailyMasterSync raises.
            if (dbUtils.isSyncMenu()) {
                startActivity(new Intent(this, SynchronisationMenuActivity.class));
            } else {
                LoginSync();
            }
        } else if (id == R.id.nav_sales) {
            Intent i = new Intent(this, SelectPartyActivity2.class);
            i.putExtra("FROM", "SALES");
            startActivity(i);
            force_to_refresh = true;
        } else if (id == R.id.nav_sales_order) {
            Intent i = new Intent(this, SelectPartyActivity2.class);
            i.putExtra("FROM", "ORDER");
            startActivity(i);
            force_to_refresh = true;
        } else if (id == R.id.nav_receipt) {
            Intent i = new Intent(this, SelectPartyActivity2.class);
            i.putExtra("FROM", "RECEIPT");
            startActivity(i);
        } else if (id == R.id.nav_sales_return) {
            Intent i = new Intent(this, SelectPartyActivity2.class);
            i.putExtra("FROM", "SALESRETURN");
            startActivity(i);
        } else if (id == R.id.nav_payment) {
            Intent i = new Intent(this, SelectPartyActivity2.class);
            i.putExtra("FROM", "PAYMENT");
            startActivity(i);
        } else if (id == R.id.nav_Stock_Transfer) {
            startActivity(new Intent(this, StockTransferActivity.class));
        } else if (id == R.id.nav_home) {
            selectOption(HOME);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Runs on each return to this screen, so trip state, tracking and godown switch visibility
     * reflect changes made in other screens such as the trip screen. An active trip rechecks GPS
     * and makes sure the location service is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("#### : OnResume");
        if (permissions.trip == 1) {
            tripDetailsField.setVisibility(View.VISIBLE);
            checkTripDetails();
            if (dbUtils.getActiveTripId() > 0) {
                checkGPSorLocationEnable(this);
                TrackingLocation();
            }
        } else {
            tripDetailsField.setVisibility(View.GONE);
        }
        if (userSettings.CD2 == 0 || force_to_refresh) {
            force_to_refresh = false;
        }
        setGodownNameName();
        // Skipped while a sync prompt is open or a company switch is running; in the switch case
        // refreshCompanyDetails calls dailyMasterSync itself once the switch completes.
        if (!show && !switchingCompany) {
            dailyMasterSync();
        }
    }

    /**
     * Callback from CSDesign2Fragment: after a sale is saved the container gets a fresh cash-mode
     * fragment, which clears the finished sale from the screen.
     */
    @Override
    public void onSalesSaved(int salesID) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, CSDesign2Fragment.newInstance(0, "Cash")).commit();
    }

    /**
     * Runs each time the activity becomes visible; the stored "shown" flags keep each notice from
     * returning once answered, and the location notice takes priority over the SMS notice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!Utils.getLocationAlertShown()) {
            OpenPermissionSettings();
        } else if (dbUtils.isAdminSms() && !Utils.getSMSPermissionAlertShown()) {
            OpenPermissionSMSSettings();
        }
    }

    /**
     * Reloads the cash-mode fragment with the given position passed as its third argument.
     */
    @Override
    public void onTrigerHold(int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, CSDesign2Fragment.newInstance(0, "Cash", position)).commit();
    }

    /**
     * Set by the first back press on the home tab; a second press within 2000 ms finishes the
     * activity. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only
     * show the toast again, because the delayed task has reset the flag.
     */
    boolean doubleBackToExitPressedOnce = false;
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Order of handling: an open drawer closes first; on the home tab at tab position 0
            // the two-press exit applies; anywhere else the press returns to the home tab.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (selectedOption == HOME && Utils.getTabPosition() == 0) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Utils.showToast("Please click BACK again to exit", 1);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                selectOption(HOME);
            }
        }
    };

    /**
     * Receiver created by updateUSBDeviceConnected; null means none was registered.
     */
    private UsbDeviceReceiver mUsbReceiver = null;


    /**
     * Godown picker result: the returned FILTER must echo "ROUTEFORSWITCHING". If the current
     * company (its id parsed as an int) has no SALES voucher type for the chosen godown, the data
     * is fetched from the server first; otherwise the switch applies at once.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data.getStringExtra("FILTER").equals("ROUTEFORSWITCHING")) {
                String godownName = data.getStringExtra("NAME");
                if (!dbUtils.hasVoucherTypeGodown("SALES", Integer.parseInt(dbUtils.getCompanyId()), godownName)) {
                    getVoucherDetails("GODOWN", "", "0", 0, "", godownName);
                } else {
                    setSwitchCompanyDetails("GODOWN", "", "0", 0, "", godownName);
                    selectOption(HOME);
                }
            }
        }
    });

    /**
     * Stores the chosen ledger group id (0 when LGID is absent) and name, then refreshes the
     * header and reloads the home tab.
     */
    ActivityResultLauncher<Intent> activityforResultLedgerParent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            dbUtils.saveAppSetting("LedgerGroupID", String.valueOf(data.getIntExtra("LGID", 0)));
            dbUtils.saveAppSetting("LedgerGroupName", data.getStringExtra("NAME"));
            setLedgerGroupName();
            selectOption(HOME);
        }
    });

    /**
     * Company picker result: choosing the company already in use changes nothing and only clears
     * switchingCompany. Example: current id "3" and a returned 5 differ, so a switch starts; a
     * returned 3 stops here. The flag is raised before either path so onResume does not prompt for
     * sync mid-switch.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (!dbUtils.getCompanyId().equals(String.valueOf(data.getIntExtra("CompanyID", 0)))) {
                switchingCompany = true;
                int CmpId = data.getIntExtra("CompanyID", 0);
                String CompanyName = data.getStringExtra("NAME");
                // A company with no stored SALES voucher type needs getVoucherDetails first;
                // otherwise the stored data is used and the switch finishes locally.
                if (!dbUtils.hasVoucherTypeForCompany("SALES", data.getIntExtra("CompanyID", 0))) {
                    getVoucherDetails("COMPANY", "", "0", CmpId, CompanyName, "");
                } else {
                    setSwitchCompanyDetails("COMPANY", "", "0", CmpId, CompanyName, "");
                    refreshCompanyDetails("COMPANY");
                }
            } else {
                switchingCompany = false;
            }
        }
    });

    /**
     * Launcher for the system app-settings page opened from the location notice; its result is not
     * used.
     */
    ActivityResultLauncher<Intent> settingsActivityResponse = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
            }
    );

}
