/*
 * Lists the USB devices currently attached and keeps that list in step with attach and detach
 * broadcasts while the screen is open. Tapping a device returns it to the caller through the
 * result intent, together with its name, its numeric id as ADDRESS and the DEVICETYPE value that
 * was passed in. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.selections.UsbDeviceAdapter;
import com.velletec.pos.sale.receiver.UsbDeviceReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the list of attached USB devices and returns the selected one
 */
public class USBDeviceList extends BaseActivity {
    private static final String DEBUG_TAG = "DeviceListActivity";

    private UsbManager mUsbManager;
    private UsbDeviceAdapter mAdapter;
    private List<UsbDevice> mList;
    private UsbDeviceReceiver mUsbReceiver;

    private ListView lvPairedDevice = null;
    private TextView tvPairedDevice = null;
    /**
     * The default "USB" is overwritten in onCreate by getStringExtra, which gives null when the
     * caller sent no DEVICETYPE extra.
     */
    private String deviceType="USB";

    /**
     * init list of attached usb devices
     */
    private void initData() {
        // Takes a snapshot of the device map's values. The list order follows the HashMap's
        // iteration order. This must run before registerUsbReceiver, because its callbacks write
        // to mList and mAdapter.
        mList = new ArrayList<>();
        mUsbManager = (UsbManager) MRApplication.mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            mList.add(device);
        }

        mAdapter = new UsbDeviceAdapter(this, mList);
        lvPairedDevice.setAdapter(mAdapter);
    }

    /**
     *  on item click
     */
    private final OnItemClickListener mDeviceClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // arg2 is the tapped position in the adapter.
            UsbDevice item = (UsbDevice) av.getAdapter().getItem(arg2);
            if (item == null) {
                return;
            }
            String info = item.getDeviceName();
            // ADDRESS is the numeric device id as text, for example 1002 becomes "1002".
            String address = String.valueOf(item.getDeviceId());

            Intent intent = new Intent();
            intent.putExtra("DEVICETYPE", deviceType);
            intent.putExtra("ADDRESS", address);
            intent.putExtra("NAME", info);
            // UsbDevice is Parcelable, so the whole device object travels in the result.
            intent.putExtra("USBDeviceData",item);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * register usb receiver
     */
    private void registerUsbReceiver() {
        mUsbReceiver = new UsbDeviceReceiver(new UsbDeviceReceiver.CallBack() {
            @Override
            public void onDeviceAttached(UsbDevice device) {

                // Broadcast callbacks change the same list the adapter shows, then ask the adapter
                // to redraw.
                mList.add(device);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceDetached(UsbDevice device) {
                mList.remove(device);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPermissionGranted(UsbDevice device) {

            }
        });
        // Only attach and detach actions are registered, so onPermissionGranted is never triggered
        // by this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        registerReceiver(mUsbReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_list_device);

        Intent intent = getIntent();
        deviceType = intent.getStringExtra("DEVICETYPE");

        tvPairedDevice = (TextView) findViewById(R.id.tvPairedDevice);

        lvPairedDevice = (ListView) findViewById(R.id.lvPairedDevice);

        initData();

        registerUsbReceiver();

        lvPairedDevice.setOnItemClickListener(mDeviceClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mUsbReceiver);
    }

}
