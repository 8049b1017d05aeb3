/*
 * Hosts the settings screen of the sale app: it loads stored printer, salesman, bank, price-list,
 * search-filter and voucher-date preferences into the form, lets the user change them, and writes
 * them back through dbUtils and Utils when Save is pressed. A printer model is chosen by server id
 * from the PrinterMasterDetails table, and printerFieldSettings turns that row's connection type
 * and feature flags into which controls are visible. Three activity-result launchers bring back a
 * Bluetooth or USB device, a bank ledger name or a printer model, and each updates the form or the
 * cached printer fields. onCreate binds views and listeners first, then calls setSwitch and
 * printerFieldSettings, so the printer row decides the final state of the cash drawer and second
 * screen boxes. A static date picker fragment writes its chosen date into the static etDefaultDate
 * field.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.DBExportImport;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.activity.selections.SelectPrinterModelActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.PrinterModelDataHolder;
import com.velletec.pos.sale.helper.DrawableClickListener;
import com.velletec.pos.sale.helper.Utils;

import commands.CommandRunner;
import com.google.gson.Gson;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.factory.connect.UsbFactory;

import java.util.Calendar;

public class Settings extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Switch  swPrinter, swsalesmanNarration, swDefaultBank, swSearchFilter, swDefaultDate, swInvoicePrintFormt2;
    private CheckBox   cbCashDrawer, cbSecordScreen;
    private EditText   etPrinterAddress, etDeviceOrPrinter, etTearGapTop, etTearGapBottom, etUSBPrinter,  etSalesMan1, etSalesMan2, etSalesMan1Mob, etSalesMan2Mob, etDefaultBank;
    private View   BTDetails, USBDetails, BankLedgerField, vwIminSecondDisplayCommad, DefaultVchDateField, SearchFilterField, btnSave, btnBackUp, btnSentToDvlp, btnImportDB, btnCommand1, btnCommand2, vwDeviceAddress, vwCashDDualScreeen;
    /**
     * Cache of the chosen PrinterMasterDetails row, filled by printerFieldSettings and read by
     * saveSettings and onCheckedChanged; an empty connection type matches neither "BT" nor "USB",
     * so the printer controls fall to their default branch.
     */
    private String SelectedPrinterDevice="",SelectedPrinterModel="",SelectedPrinterConType="",SelectedPrinterSize ="",SelectedDSupportCashDrawer ="No", SelectedDSupportDualScreen = "No", AppURL;
    private Spinner    spinnerPriceList, spinnerDefaultFilter;

    private ArrayAdapter<String> adapterFilter;
    /**
     * Static so that the static DatePickerFragment can write the picked date into it without
     * holding an activity reference; onDestroy clears it.
     */
    private static EditText etDefaultDate;

    //region Variables
    private String selectedPriceList, selectedFilter;
    ArrayAdapter<String> ad;
    /**
     * Server id of the chosen printer model; it is 0 when none is stored, is replaced by a result
     * from SelectPrinterModelActivity, and is the key for the PrinterMasterDetails lookup.
     */
    private  int DeviceServerID = 0;
    /**
     * Choices for the default search filter spinner; "Any" is the value the filter resets to when
     * the search filter switch is turned off.
     */
    private String[] filterMenu = {"Any", "Start With", "End With"};
    private ApplicationPermissions permission;
    private UserMenuSettings userMenuSettings;
    /**
     * USB printer picked in this session or restored from MRApplication; saveSettings hands it
     * back to MRApplication together with a fresh UsbConfigBean.
     */
    private UsbDevice selectedUSBDevice = null;
    //endregion

    //region ResultRunner
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Results come from either BluetoothDeviceList or USBDeviceList; the returned
            // DEVICETYPE extra chooses the branch, and any value other than "USB" is handled as a
            // Bluetooth pick.
            if (result.getResultCode() == RESULT_OK) {
                Intent selectData = result.getData();
                String deviceType = selectData.getStringExtra("DEVICETYPE");
                //Bluetooth selected
                final String bluetoothMacAddress = selectData.getStringExtra("ADDRESS");
                final String bluetoothName = selectData.getStringExtra("NAME");

                switch (deviceType) {
                    case "USB": {
                        // From API 33 the typed getParcelableExtra overload is used; older
                        // releases only have the untyped form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            selectedUSBDevice = selectData.getParcelableExtra("USBDeviceData",UsbDevice.class);
                        } else {
                            selectedUSBDevice = selectData.getParcelableExtra("USBDeviceData");
                        }
                        // The field shows the numeric device id, and that text is what
                        // saveSettings stores as PrinterUSBAddress.
                        etUSBPrinter.setText(String.valueOf(selectedUSBDevice.getDeviceId()));
                        // The broadcast intent uses the package name as its action; FLAG_IMMUTABLE
                        // is set because newer Android releases require a mutability flag on every
                        // PendingIntent.
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(Settings.this, 0, new Intent(getApplicationInfo().packageName), PendingIntent.FLAG_IMMUTABLE);
                        UsbConfigBean usbConnectionConfig = new UsbConfigBean(MRApplication.mContext, selectedUSBDevice, permissionIntent);
                        connectUSB(usbConnectionConfig);
                        break;
                    }
                    default: {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(Settings.this);
                        builder.setCancelable(false);
                        builder.setMessage("Select Printer Access Method");

                        // The user decides whether the printer address field keeps the Bluetooth
                        // MAC address or the device name; the dialog cannot be cancelled, so one
                        // of the two is always chosen.
                        builder.setPositiveButton("Mac Address", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                etPrinterAddress.setText(bluetoothMacAddress);
                            }
                        });
                        builder.setNegativeButton("Name", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                etPrinterAddress.setText(bluetoothName);
                            }
                        });
                        builder.show();

                        break;
                    }
                }
            }
        }
    });

    /**
     * Receives the ledger picked in SelectFieldsActivity; the name goes into the default bank
     * field only when the echoed FILTER is "BANK".
     */
    ActivityResultLauncher<Intent> activityResultforBank  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent selectData = result.getData();
                String filter = selectData.getStringExtra("FILTER");
                if(filter.equals("BANK")){
                    etDefaultBank.setText(selectData.getStringExtra("NAME"));


                }
            }
        }
    });

    /**
     * Receives a PrinterModelDataHolder from SelectPrinterModelActivity; only its id is kept, and
     * the rest of the printer data is re-read from the local table.
     */
    ActivityResultLauncher<Intent> activityResultforPrinters  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent selectData = result.getData();
                String filter = selectData.getStringExtra("FILTER");
                if(filter.equals("PRINTER")){
                    PrinterModelDataHolder prner= null;
                    // On API 33 and later the class-checked getSerializableExtra is used; before
                    // that the result must be cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                         prner = selectData.getSerializableExtra("PRINTERDATA", PrinterModelDataHolder.class);
                    } else {
                         prner = (PrinterModelDataHolder)selectData.getSerializableExtra("PRINTERDATA");
                    }
                    if (prner!=null){

                        // Setting the id first matters, because printerFieldSettings queries
                        // PrinterMasterDetails by DeviceServerID and redraws the printer controls
                        // from that row.
                        DeviceServerID = prner.id;
                        printerFieldSettings();
                    }

                }
            }
        }
    });



    /**
     * Hands the config to a new UsbFactory connection object and asks the user for USB permission
     * only when UsbManager reports it is not yet granted; the answer arrives through the
     * PendingIntent inside the config.
     */
    private void connectUSB(UsbConfigBean usbPrinterConfig) {
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        UsbFactory reader = new UsbFactory();
         reader.create().setConfigObject(usbPrinterConfig);
        if (!usbManager.hasPermission(usbPrinterConfig.device)) {
            usbManager.requestPermission(usbPrinterConfig.device, usbPrinterConfig.permissionIntent);
        }
    }

    /**
     * Looks up the printer model for DeviceServerID, copies its columns into the Selected* fields
     * and sets the visibility and values of the printer, tear gap, cash drawer, second screen and
     * print-format controls. If the cursor is null or the query returns no row, the fields reset
     * to empty text and "No" and the printer controls are hidden.
     */
    private void printerFieldSettings() {

        //Device/Printer Details
        String query = "SELECT * FROM PrinterMasterDetails WHERE ServerId=?";
        // The id is passed as a bound argument, so it is compared with ServerId as text.
        Cursor cursorCheck = db.rawQuery(query, new String[]{String.valueOf(DeviceServerID)});
        if (cursorCheck != null) {
            if (cursorCheck.getCount() > 0) {
                cursorCheck.moveToPosition(0); // first record
                // Columns are read by position (1 to 4, then 7 and 8), so this code depends on the
                // column order of PrinterMasterDetails; only the first matching row is used.
                SelectedPrinterDevice = cursorCheck.getString(1).trim();
                SelectedPrinterModel = cursorCheck.getString(2).trim();
                SelectedPrinterConType = cursorCheck.getString(3).trim();
                SelectedPrinterSize = cursorCheck.getString(4).trim();

                SelectedDSupportCashDrawer = cursorCheck.getString(7).trim();
                SelectedDSupportDualScreen = cursorCheck.getString(8).trim();

                // "BT" shows the enable switch and Bluetooth details, "USB" hides the switch and
                // shows the USB details, and any other type hides the printer address block.
                switch (SelectedPrinterConType) {
                    case "BT": {
                        swPrinter.setVisibility(View.VISIBLE);
                        USBDetails.setVisibility(View.GONE);
                        // The enable switch starts from the stored IsPrinter flag; the address and
                        // tear gaps are filled only when it is on.
                        swPrinter.setChecked(dbUtils.getPrinterEnabled().equals("Yes"));
                        if (swPrinter.isChecked()) {
                            vwDeviceAddress.setVisibility(View.VISIBLE);
                            BTDetails.setVisibility(View.VISIBLE);
                            etPrinterAddress.setText(dbUtils.getPrinterAddress().trim());
                            int cnt1 = dbUtils.getTearGapTop();
                            int cnt2 = dbUtils.getTearGapBottom();
                            // A stored gap of 0 or less shows an empty field rather than "0", for
                            // example a stored 0 top gap and 3 bottom gap show "" and "3".
                            etTearGapTop.setText(cnt1 > 0 ? String.valueOf(cnt1) : "");
                            etTearGapBottom.setText(cnt2 > 0 ? String.valueOf(cnt2) : "");
                        } else {
                            vwDeviceAddress.setVisibility(View.GONE);
                            BTDetails.setVisibility(View.GONE);
                            etPrinterAddress.setText("");
                            etTearGapTop.setText("");
                            etTearGapBottom.setText("");
                        }

                        break;
                    }
                    // USB printers have no enable switch; the switch is forced off, which also
                    // matches saveSettings storing IsPrinter as "No" for any non-Bluetooth type.
                    case "USB": {
                        swPrinter.setChecked(false);
                        swPrinter.setVisibility(View.GONE);
                        BTDetails.setVisibility(View.GONE);
                        etPrinterAddress.setText("");
                        USBDetails.setVisibility(View.VISIBLE);
                        vwDeviceAddress.setVisibility(View.VISIBLE);
                        // The USB device kept in MRApplication from an earlier save is restored,
                        // so a save without a new pick keeps the same device.
                        selectedUSBDevice = MRApplication.getSelectedUSBDevices();
                        etUSBPrinter.setText(dbUtils.getPrinterUsbAddress());
                        int cnt1 = dbUtils.getTearGapTop();
                        int cnt2 = dbUtils.getTearGapBottom();
                        etTearGapTop.setText(cnt1 > 0 ? String.valueOf(cnt1) : "");
                        etTearGapBottom.setText(cnt2 > 0 ? String.valueOf(cnt2) : "");
                        break;
                    }
                    default: {

                        swPrinter.setChecked(false);
                        swPrinter.setVisibility(View.GONE);
                        vwDeviceAddress.setVisibility(View.GONE);
                        etPrinterAddress.setText("");
                        etTearGapTop.setText("");
                        etTearGapBottom.setText("");
                        break;
                    }
                }
                // The combined block is shown when the row supports a cash drawer or a dual screen
                // (columns 7 and 8 equal "Yes"); each box inside is shown and restored only if its
                // own flag is "Yes", otherwise hidden and unchecked.
                if (cursorCheck.getString(7).trim().equals("Yes") || cursorCheck.getString(8).trim().equals("Yes")) {

                    vwCashDDualScreeen.setVisibility(View.VISIBLE);
                    if(cursorCheck.getString(7).trim().equals("Yes")){
                        cbCashDrawer.setVisibility(View.VISIBLE);
                        cbCashDrawer.setChecked(dbUtils.getCashDrawer().equals("Yes"));
                    }else{  cbCashDrawer.setVisibility(View.GONE); cbCashDrawer.setChecked(false); }
                    if(cursorCheck.getString(8).trim().equals("Yes")){
                        cbSecordScreen.setVisibility(View.VISIBLE);
                        cbSecordScreen.setChecked(dbUtils.getSecondScreen().equals("Yes"));
                        if (cbSecordScreen.isChecked()){

                            // The extra second-display command buttons appear only for the device
                            // named "imin" when the second screen box is checked.
                            if(SelectedPrinterDevice.equals("imin")){
                                vwIminSecondDisplayCommad.setVisibility(View.VISIBLE);
                            }else{
                                vwIminSecondDisplayCommad.setVisibility(View.GONE);
                            }
                        }
                    }
                    else{  cbSecordScreen.setVisibility(View.GONE); cbSecordScreen.setChecked(false);}

                } else {
                    // With neither feature supported, both boxes are unchecked, so saveSettings
                    // stores "No" for CashDrawer and SecondScreen.
                    vwCashDDualScreeen.setVisibility(View.GONE);
                    cbCashDrawer.setChecked(false);
                    cbSecordScreen.setChecked(false);
                }

            } else {
                //Default Settings
                SelectedPrinterDevice = "";
                SelectedPrinterModel = "";
                SelectedPrinterConType = "";
                SelectedPrinterSize = "";
                SelectedDSupportCashDrawer = "No";
                SelectedDSupportDualScreen = "No";
                swPrinter.setChecked(false);
                swPrinter.setVisibility(View.GONE);
                vwDeviceAddress.setVisibility(View.GONE);
                vwCashDDualScreeen.setVisibility(View.GONE);
                etPrinterAddress.setText("");
                etTearGapTop.setText("");
                etTearGapBottom.setText("");
            }
            // The cursor is closed here for both the empty and non-empty result; the null-cursor
            // branch has nothing to close.
            cursorCheck.close();
        } else {
            //Default Settings
            SelectedPrinterDevice = "";
            SelectedPrinterModel = "";
            SelectedPrinterConType = "";
            SelectedPrinterSize = "";
            SelectedDSupportCashDrawer = "No";
            SelectedDSupportDualScreen = "No";
            swPrinter.setChecked(false);
            swPrinter.setVisibility(View.GONE);
            vwDeviceAddress.setVisibility(View.GONE);
            vwCashDDualScreeen.setVisibility(View.GONE);
            etPrinterAddress.setText("");
            etTearGapTop.setText("");
            etTearGapBottom.setText("");
        }
        // The field shows device and model joined by "|"; with no row it shows just "|", which is
        // not blank, so the TextWatcher still shows the right-arrow drawable.
        etDeviceOrPrinter.setText(SelectedPrinterDevice + "|" + SelectedPrinterModel);
        // Only a printer model with server id 16 offers the alternative invoice print format; any
        // other id hides the switch and unchecks it, so saveSettings stores "No".
        if(DeviceServerID !=16){
            swInvoicePrintFormt2.setVisibility(View.GONE);
            swInvoicePrintFormt2.setChecked(false);
        }else{
            swInvoicePrintFormt2.setVisibility(View.VISIBLE);
            swInvoicePrintFormt2.setChecked(dbUtils.isSewooInvoicePrintFormat2());
        }
    }


    //endregion

    //region Database Backup/Restore
    //this method used to request to device for send db for import
    private void requestsendForImportDBtoDevice(){
           // Asks for confirmation before opening ImportRequestActivity; choosing No only closes
           // the dialog.
           AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
            builder.setCancelable(false);
            builder.setTitle("Alert");
            builder.setMessage("Do you want to send Request for Import DB to device?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent p = new Intent(Settings.this, ImportRequestActivity.class);
                    startActivity(p);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
    }
    //endregion


    //region Save Settings Data if Changed
    private void saveSettings() {
        // Validation runs before any write, so a failed check returns with a toast and nothing is
        // saved.
        switch (SelectedPrinterConType) {
            case "BT": {
                // A Bluetooth printer needs an address only when printing is switched on.
                if (swPrinter.isChecked() && etPrinterAddress.getText().toString().trim().length() <= 0) {
                    Utils.showToast("Enter Printer Address", 1);
                    return;
                }
                break;
            }
            case "USB": {
                // A USB printer always needs a selected device, since it has no enable switch.
                if (etUSBPrinter.getText().toString().trim().length() <= 0) {
                    Utils.showToast("Select Device Details", 1);
                    return;
                }
                break;
            }
        }
        // An enabled default bank needs a ledger name, and an enabled default date needs a date.
        if (swDefaultBank.isChecked() && etDefaultBank.getText().toString().trim().length() <=0 ) {
            Utils.showToast("Add default bank ledger", 1);
            return;
        }
        if (swDefaultDate.isChecked() && etDefaultDate.getText().toString().trim().isEmpty()) {
            Utils.showToast("Select default voucher date", 1);
            return;
        }
        // IsPrinter is "Yes" only for a Bluetooth printer with the switch on; USB and unknown
        // types always store "No".
        dbUtils.saveAppSetting("IsPrinter", SelectedPrinterConType.equals("BT") ? ((swPrinter.isChecked() ? "Yes" : "No")) : "No");
        // Each connection type clears the address setting of the other type, so only one of
        // PrinterAddress and PrinterUSBAddress holds a value after saving.
        switch (SelectedPrinterConType) {
            case "BT": {
                dbUtils.saveAppSetting("PrinterUSBAddress", "");
                dbUtils.saveAppSetting("PrinterAddress", etPrinterAddress.getText().toString().trim());
                break;
            }
            case "USB": {
                dbUtils.saveAppSetting("PrinterAddress", "");
                // A new UsbConfigBean is built from the current selectedUSBDevice so that
                // MRApplication holds a config matching the device it stores.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(Settings.this, 0, new Intent(getApplicationInfo().packageName), PendingIntent.FLAG_IMMUTABLE);
                UsbConfigBean usbConnectionConfig = new UsbConfigBean(MRApplication.mContext, selectedUSBDevice, permissionIntent);

                MRApplication.setSelectedUSBDevices(selectedUSBDevice);
                MRApplication.setSelectedUSBConfigBean(usbConnectionConfig);
                dbUtils.saveAppSetting("PrinterUSBAddress", etUSBPrinter.getText().toString().trim() );
                break;
            }
            default: {

                dbUtils.saveAppSetting("PrinterUSBAddress", "");
                dbUtils.saveAppSetting("PrinterAddress", "");
                break;
            }
        }

        //Info Fields
        dbUtils.saveAppSetting("Printer", SelectedPrinterDevice);
        dbUtils.saveAppSetting("PrinterModel", SelectedPrinterModel);
        dbUtils.saveAppSetting("SalesMan", etSalesMan1.getText().toString().trim());
        dbUtils.saveAppSetting("SalesManMob", etSalesMan1Mob.getText().toString().trim());
        dbUtils.saveAppSetting("SalesMan2", etSalesMan2.getText().toString().trim());
        dbUtils.saveAppSetting("SalesMan2Mob", etSalesMan2Mob.getText().toString().trim());
        dbUtils.saveAppSetting("IsSMASNARRATION", swsalesmanNarration.isChecked() ? "Yes" : "No");
        dbUtils.saveAppSetting("CashDrawer", cbCashDrawer.isChecked() ? "Yes" : "No");
        dbUtils.saveAppSetting("SecondScreen", cbSecordScreen.isChecked() ? "Yes" : "No");
        dbUtils.saveAppSetting("DeviceServerId", String.valueOf(DeviceServerID));
        // The first price-list row is the "Not Applicable" placeholder from the query in onCreate;
        // choosing it saves an empty default price list.
        Utils.setdefaultPrice(selectedPriceList.equals("Not Applicable") ? "" : selectedPriceList);
        dbUtils.setIsBankDefault(swDefaultBank.isChecked() ? "Yes" : "No");
        dbUtils.setBankDefault(etDefaultBank.getText().toString().trim());
        dbUtils.setSewooInvoicePrintFormat2(swInvoicePrintFormt2.isChecked()?"Yes" :"No");


        dbUtils.saveAppSetting("PrinterCommType", SelectedPrinterConType);

        // A blank entry or a lone "." is stored as "0"; other text is stored as typed, for example
        // "." gives "0" and " 2 " gives "2".
        String txtTopCnt = (etTearGapTop.getText().toString().trim().equals("") || etTearGapTop.getText().toString().trim().equals(".") || etTearGapTop.getText().toString().trim().length() <= 0) ? "0" : etTearGapTop.getText().toString().trim();
        String txtBottomCont = (etTearGapBottom.getText().toString().trim().equals("") || etTearGapBottom.getText().toString().trim().equals(".") || etTearGapBottom.getText().toString().trim().length() <= 0) ? "0" : etTearGapBottom.getText().toString().trim();

        dbUtils.saveAppSetting("TearGapTop", txtTopCnt);
        dbUtils.saveAppSetting("TearGapBottom", txtBottomCont);
        dbUtils.saveAppSetting("DeviceServerId", String.valueOf(DeviceServerID));
        // The search filter flag and the default filter are saved independently; turning the
        // switch off has already reset selectedFilter to "Any".
        Utils.setisSearchFieldFilter(swSearchFilter.isChecked() ? "Yes" : "No");
        Utils.setDefaultSearchFieldFilter(selectedFilter.trim());

        // The date text is stored even when the switch is off; the switch-off handler has already
        // cleared it to empty.
        dbUtils.setIsVoucherDateDefault(swDefaultDate.isChecked() ? "Yes" : "No");
        dbUtils.setVoucherDateDefault(etDefaultDate.getText().toString().trim());


        Utils.showToast("Settings Updated", 1);
        // Closing the screen after a successful save means the form is only redrawn the next time
        // the activity is opened.
        finish();
    }
    //endregion

    //region Set Data
    private void setSwitch() {
        // Restores the stored flags into the form before printerFieldSettings runs; the cash
        // drawer and second screen values set here can be replaced by printerFieldSettings when
        // the printer row lacks those features.
        swsalesmanNarration.setChecked(dbUtils.getSmsNarrationFlag().equals("Yes"));
        cbCashDrawer.setChecked(dbUtils.getCashDrawer().equals("Yes"));
        cbSecordScreen.setChecked(dbUtils.getSecondScreen().equals("Yes"));
        swDefaultBank.setChecked(dbUtils.getBankDefaultFlag().equals("Yes"));
        etDefaultBank.setText(dbUtils.getBankDefault().trim());

        swInvoicePrintFormt2.setChecked(dbUtils.isSewooInvoicePrintFormat2());
        swSearchFilter.setChecked(Utils.getisSearchFieldFilter());
        // The default voucher date option is offered only when changing the voucher date is
        // allowed and userMenuSettings.CVD is 1; otherwise it is hidden, unchecked and cleared, so
        // saveSettings stores "No" and an empty date.
        if (dbUtils.isChangeVchDate() && userMenuSettings.CVD ==1){
            swDefaultDate.setVisibility(View.VISIBLE);
            swDefaultDate.setChecked(dbUtils.getVoucherDateDefaultFlag().equals("Yes"));
            etDefaultDate.setText(dbUtils.getVoucherDateDefault().trim());
        }
        else{
            swDefaultDate.setVisibility(View.GONE);
            swDefaultDate.setChecked(false);
            etDefaultDate.setText("");
        }

    }
    //endregion

    //region OnCHeckedChnage Method
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One handler serves every switch and check box; it tells them apart by view id and only
        // changes visibility and the related fields, while nothing is written to storage until
        // Save.
        if (buttonView.getId() == R.id.swPrinter) {
            if (isChecked) {
                vwDeviceAddress.setVisibility(View.VISIBLE);
                // Turning the switch on reloads the Bluetooth address from storage for "BT"; for
                // any unknown type the address block is hidden again even though the switch is on.
                switch (SelectedPrinterConType) {
                    case "BT": {
                        BTDetails.setVisibility(View.VISIBLE);
                        etPrinterAddress.setText(dbUtils.getPrinterAddress());
                        etUSBPrinter.setText("");
                        break;
                    }
                    case "USB": {
                        etPrinterAddress.setText("");
                        USBDetails.setVisibility(View.VISIBLE);
                        // The stored printer address is parsed with Gson into a UsbDevice, which
                        // becomes the selected device, and its product name fills the USB field.
                        UsbDevice usb = new Gson().fromJson(dbUtils.getPrinterAddress(), UsbDevice.class);
                        selectedUSBDevice = usb;
                        etUSBPrinter.setText(usb.getProductName());
                        break;
                    }
                    default: {
                        vwDeviceAddress.setVisibility(View.GONE);
                        USBDetails.setVisibility(View.GONE);
                        etPrinterAddress.setText("");
                        etUSBPrinter.setText("");
                    }
                }
            } else {
                // Turning the switch off clears both address fields; saveSettings then writes
                // empty text for them.
                vwDeviceAddress.setVisibility(View.GONE);
                USBDetails.setVisibility(View.GONE);
                etPrinterAddress.setText("");
                etUSBPrinter.setText("");
            }
        } else if (buttonView.getId() == R.id.swDefaultBank) {
            // Turning the default bank off clears the ledger name, so an off switch always saves
            // an empty bank.
            if (isChecked) {
                BankLedgerField.setVisibility(View.VISIBLE);
            } else {
                BankLedgerField.setVisibility(View.GONE);
                etDefaultBank.setText("");
            }
        }
        else if (buttonView.getId() == R.id.cbSecordScreen) {
            if (isChecked) {

                // The imin command buttons follow the second screen box, and only for the device
                // named "imin".
                if(SelectedPrinterDevice.equals("imin")){
                    vwIminSecondDisplayCommad.setVisibility(View.VISIBLE);
                }
                else{
                    vwIminSecondDisplayCommad.setVisibility(View.GONE);
                }
            }
            else{
                vwIminSecondDisplayCommad.setVisibility(View.GONE);

            }
        }
        else if (buttonView.getId() == R.id.swSearchFilter) {
            if (isChecked) {
                SearchFilterField.setVisibility(View.VISIBLE);
            } else {
                SearchFilterField.setVisibility(View.GONE);
                // The spinner is moved back to "Any" and selectedFilter is set directly as well,
                // so the saved value is "Any" even before the spinner reports the new selection.
                spinnerDefaultFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, "Any"));
                selectedFilter = "Any";
            }
        } else if (buttonView.getId() == R.id.swDefaultDate) {
            if (isChecked) {
                DefaultVchDateField.setVisibility(View.VISIBLE);
            } else {
                // Turning the default date off clears the date text.
                DefaultVchDateField.setVisibility(View.GONE);
                etDefaultDate.setText("");
            }
        }
    }
    //endregion

    //region OnClick ClickListner
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in onCreate.
        if (v == btnSave) {
            saveSettings();
        }
        else if (v == btnBackUp) {

            DBExportImport.backupDatabse(this);
        } else if (v == btnImportDB) {

            requestsendForImportDBtoDevice();

        } else if (v == btnSentToDvlp) {
            DBExportImport.exportDatabse(this);
        }
        else if (v ==etDefaultBank)
        {
            Intent p = new Intent(this, SelectFieldsActivity.class);
            p.putExtra("FILTER", "BANK");
            activityResultforBank.launch(p);
        }else if (v== btnCommand1){
            // The command number is passed unchanged to CommandRunner.
            CommandRunner.getInstance(this).sendCommand(1);
        }
        else if (v== btnCommand2){
            CommandRunner.getInstance(this).sendCommand(4);
        }
        else if (v ==etDeviceOrPrinter)
        {
            // The current server id is passed so the picker can mark the present model; the answer
            // returns through activityResultforPrinters.
            Intent p = new Intent(this, SelectPrinterModelActivity.class);
            p.putExtra("FILTER", "PRINTER");
            p.putExtra("DEVICEID", DeviceServerID);
            activityResultforPrinters.launch(p);

        }
        else if (v ==etDefaultDate)
        {
            // The picked date comes back through DatePickerFragment.onDateSet into the static
            // etDefaultDate.
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Default Vch Date");
        }

    }
    //endregion

    //region on Create Initialization
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: db and dbUtils must be set before any query, views must be bound
        // before listeners, and setSwitch and printerFieldSettings run last so the stored values
        // land in finished controls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;



        // Loaded before setSwitch, which reads userMenuSettings.CVD to decide whether the default
        // date option is shown.
        permission = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        // Preset so saveSettings has a filter value even if the spinner never reports a selection.
        selectedFilter = "Any";
        btnSave = findViewById(R.id.btnSaveSettings);
        btnBackUp = findViewById(R.id.btnBackUp);
        btnSentToDvlp = findViewById(R.id.btnSentToDevlper);
        spinnerPriceList = findViewById(R.id.spinnerPriceList);
        swPrinter = findViewById(R.id.swPrinter);
        etPrinterAddress = (EditText) findViewById(R.id.etPrinterAddress);
        etSalesMan2 = (EditText) findViewById(R.id.etSalesMan2);
        etSalesMan1 = (EditText) findViewById(R.id.etSalesMan1);

        //region new
        swsalesmanNarration = (Switch) findViewById(R.id.swsalesmanNarration);
        cbCashDrawer = (CheckBox) findViewById(R.id.cbCashDrawer);
        BankLedgerField = findViewById(R.id.BankLedgerField);
        swDefaultBank = (Switch) findViewById(R.id.swDefaultBank);
        etDefaultBank = (EditText) findViewById(R.id.etDefaultBank);
        btnCommand1 = findViewById(R.id.btnCommand1);
        btnCommand2 = findViewById(R.id.btnCommand2);
        cbSecordScreen =(CheckBox)findViewById(R.id.cbSecordScreen) ;
        vwCashDDualScreeen = findViewById(R.id.vwCashDDualScreeen);
        vwIminSecondDisplayCommad = findViewById(R.id.vwIminSecondDisplayCommad);
        etDeviceOrPrinter = (EditText) findViewById(R.id.etDeviceOrPrinter);
        vwDeviceAddress = findViewById(R.id.vwDeviceAddress);
        etSalesMan1Mob = (EditText) findViewById(R.id.etSalesMan1Mob);
        etSalesMan2Mob = (EditText) findViewById(R.id.etSalesMan2Mob);
        swInvoicePrintFormt2 = (Switch)findViewById(R.id.swInvoicePrintFormt2);
        etTearGapTop = (EditText) findViewById(R.id.etTearGapTop);
        etTearGapBottom = (EditText) findViewById(R.id.etTearGapBottom);

        swSearchFilter = (Switch) findViewById(R.id.swSearchFilter);
        SearchFilterField = findViewById(R.id.SearchFilterField);
        spinnerDefaultFilter = (Spinner) findViewById(R.id.spinnerDefaultFilter);

        //endregion

//region Visibility

        BTDetails = findViewById(R.id.BTDetails);
        USBDetails = findViewById(R.id.USBDetails);
        etUSBPrinter = (EditText) findViewById(R.id.etUSBPrinter);
        swDefaultDate = (Switch) findViewById(R.id.swDefaultDate);
        DefaultVchDateField = findViewById(R.id.DefaultVchDateField);
        etDefaultDate = (EditText) findViewById(R.id.etDefaultDate);
        btnImportDB = findViewById(R.id.btnImportDB);
//endregion

        swPrinter.setOnCheckedChangeListener(this);
        // Listeners are attached before setSwitch and printerFieldSettings, so their setChecked
        // calls run onCheckedChanged whenever a state changes, which shows or hides the related
        // fields.
        swsalesmanNarration.setOnCheckedChangeListener(this);
        cbCashDrawer.setOnCheckedChangeListener(this);
        swDefaultBank.setOnCheckedChangeListener(this);
        btnSave.setOnClickListener(this);
        btnBackUp.setOnClickListener(this);
        btnSentToDvlp.setOnClickListener(this);
        etDefaultBank.setOnClickListener(this);
        btnCommand1.setOnClickListener(this);
        btnCommand2.setOnClickListener(this);
        cbSecordScreen.setOnCheckedChangeListener(this);
        swSearchFilter.setOnCheckedChangeListener(this);
        etDeviceOrPrinter.setOnClickListener(this);
        spinnerDefaultFilter.setOnItemSelectedListener(this);
        spinnerPriceList.setOnItemSelectedListener(this);
        etUSBPrinter.setOnClickListener(this);
        swDefaultDate.setOnCheckedChangeListener(this);
        etDefaultDate.setOnClickListener(this);

        btnImportDB.setOnClickListener(this);



        // The company id is concatenated into the SQL; UNION ALL puts the "Not Applicable" row
        // first, so a company with no price lists still gives a one-item spinner.
        String query = "Select 'Not Applicable' as PriceList UNION ALL Select PriceList From PriceList where CompanyId=" + dbUtils.getCompanyId();
        final String[] priceList = dbUtils.runQueryFirstColumn(query);

        ad = new ArrayAdapter<>(this, R.layout.spinner_text_new, priceList);
        spinnerPriceList.setAdapter(ad);
        // If the stored default price list is not in the array, ArrayAdapter.getPosition returns
        // -1.
        spinnerPriceList.setSelection(ad.getPosition(Utils.getdefaultPrice()));

        adapterFilter = new ArrayAdapter<>(this, R.layout.spinner_text_new_big, filterMenu);
        spinnerDefaultFilter.setAdapter(adapterFilter);
        // The stored filter text must match one of filterMenu exactly to be found by the adapter.
        spinnerDefaultFilter.setSelection(adapterFilter.getPosition(Utils.getDefaultSearchFieldFilter()));

        etSalesMan1.setText(dbUtils.getSalesman());
        etSalesMan1Mob.setText(dbUtils.getSalesmanMobile());
        etSalesMan2.setText(dbUtils.getSalesman2());
        etSalesMan2Mob.setText(dbUtils.getSalesman2Mobile());

        // An empty stored id gives 0; otherwise the text is parsed as a decimal integer.
        DeviceServerID = (dbUtils.getDeviceServerId().length() > 0) ? Integer.parseInt(dbUtils.getDeviceServerId()) : 0;

        // Tapping the right-hand drawable of the Bluetooth address opens the Bluetooth device
        // list; its result goes to activityforResult, which also handles USB.
        etPrinterAddress.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(etPrinterAddress) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {
                Intent p = new Intent(Settings.this, BluetoothDeviceList.class);
                p.putExtra("DEVICETYPE", "BLUETOOTH");
                activityforResult.launch(p);
                return true;
            }
        });
        // The USB field's drawable opens the USB device list through the same launcher, and the
        // DEVICETYPE extra it returns chooses the USB branch.
        etUSBPrinter.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(etUSBPrinter) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onDrawableClick() {
                Intent p = new Intent(Settings.this, USBDeviceList.class);
                p.putExtra("DEVICETYPE", "USB");
                activityforResult.launch(p);
                return true;
            }
        });

        // Shows the right-arrow drawable only while the printer field has text, which gives the
        // touch listener below something to hit.
        etDeviceOrPrinter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0)
                    etDeviceOrPrinter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next, 0);
                else
                    etDeviceOrPrinter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        // Tapping the drawable clears the shown text only; DeviceServerID and the cached printer
        // fields stay as they are.
        etDeviceOrPrinter.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(etDeviceOrPrinter) {
            @Override
            public boolean onDrawableClick() {
                etDeviceOrPrinter.setText("");
                return true;
            }
        });

        // printerFieldSettings runs after setSwitch and uses the DeviceServerID parsed above.
        setSwitch();
        printerFieldSettings();
    }
    //endregion

    //region Spinner Item Select Method
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The Spinner also reports its first selection through this callback after the adapter is
        // set, which fills selectedPriceList and selectedFilter from the stored defaults.
        switch (parent.getId()) {
            case R.id.spinnerDefaultFilter: {
                String userItem = ((TextView)view).getText().toString();
                selectedFilter = userItem;
                break;
            }
            case R.id.spinnerPriceList: {
                String userItem = ((TextView)view).getText().toString();
                selectedPriceList = userItem;
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // If the selection is lost, each spinner goes back to the stored default rather than
        // staying blank.
        switch (parent.getId()) {
            case R.id.spinnerDefaultFilter: {
                spinnerDefaultFilter.setSelection(adapterFilter.getPosition(Utils.getDefaultSearchFieldFilter()));
                break;
            }
            case R.id.spinnerPriceList: {
                spinnerPriceList.setSelection(ad.getPosition(Utils.getdefaultPrice()));
                break;
            }
        }
    }
    //endregion

    //region Resume Method
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still points at this activity's view, so a newer
        // Settings instance that has already rebound it is left alone.
        if (etDefaultDate == findViewById(R.id.etDefaultDate)) etDefaultDate = null;
        super.onDestroy();
    }
    //endregion

    //region Date Picker Class Method
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int yr = 0, month1=0,day1 = 0;
            // Calendar is used from API 24; older releases use android.text.format.Time. Both give
            // a zero-based month, as DatePickerDialog expects.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar calendar = Calendar.getInstance();
                 yr = calendar.get(Calendar.YEAR);
                 month1 = calendar.get(Calendar.MONTH);
                day1 = calendar.get(Calendar.DAY_OF_MONTH);
            }
            else
            {
                final Time today = new Time();
                today.setToNow();
                 yr = today.year;
                 month1 = today.month;
                 day1 = today.monthDay;
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dateFromDialog = new DatePickerDialog(getActivity(), this, yr, month1, day1);
            // The maximum is now plus 86,399,000 ms, which is 86,399 seconds or 23 h 59 min 59 s.
            long now = System.currentTimeMillis();
            // latest selectable moment lies just under one day ahead
            dateFromDialog.getDatePicker().setMaxDate(now + 86399000L);
            return dateFromDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month arrives zero-based, so one is added; month and day are padded to two
            // digits, for example month 8 and day 7 give the parts "09" and "07" in the
            // year-month-day text.
            etDefaultDate.setText(year + "-" + ((( month + 1) < 10)? "0" + (month + 1):(month +1)) + "-" + ((day<10)?"0" + day : day));
        }
    }
    //endregion



}
