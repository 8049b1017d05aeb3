/*
 * Builds the list in code and fills it first with the bonded devices, then with the devices that
 * ACTION_FOUND broadcasts report during a discovery scan. A click's position picks an address from
 * a list kept parallel to the rows. Discovery is cancelled when a device is picked and again in
 * onDestroy, which also unregisters the receiver.
 */
package com.velletec.pos.sale.printers.printerUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices, and those found by a scan, to pick a printer from. The
 * chosen device's address goes back to the caller in EXTRA_DEVICE_ADDRESS with RESULT_OK; going
 * back without a choice gives RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter adapter;
    /**
     * Parallel to the rows of devices: index i of both describes the same device. Only add()
     * appends to either, which keeps the click handler's lookup correct.
     */
    private final List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> devices;

    private final BroadcastReceiver discovery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) add(device);
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a printer");
        // Set first so that leaving any way other than a row click reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        ListView list = new ListView(this);
        devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(devices);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter != null) adapter.cancelDiscovery();
            Intent result = new Intent();
            result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(Activity.RESULT_OK, result);
            finish();
        });
        setContentView(list);

        // Registered before the adapter check, so onDestroy always has this receiver to
        // unregister, even on a device without Bluetooth.
        registerReceiver(discovery, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        try {
            // A SecurityException here skips the remaining bonded devices and startDiscovery, and
            // the list keeps whatever was already added.
            for (BluetoothDevice device : adapter.getBondedDevices()) add(device);
            adapter.startDiscovery();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void add(BluetoothDevice device) {
        String address = device.getAddress();
        // A paired device that the scan also finds, or a device found more than once, is listed
        // only once.
        if (addresses.contains(address)) return;
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        addresses.add(address);
        // Row text is the name (empty when unknown or unreadable), a newline, then the address.
        devices.add((name == null ? "" : name) + "\n" + address);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) adapter.cancelDiscovery();
        } catch (SecurityException ignored) {
        }
        unregisterReceiver(discovery);
    }
}
