package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.pos.sale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the paired Bluetooth devices and returns the selected one, the Bluetooth counterpart of
 * USBDeviceList: DEVICETYPE is echoed back, ADDRESS is the MAC address and NAME the device name.
 * Settings lets the user keep either of the two as the printer address.
 */
public class BluetoothDeviceList extends BaseActivity {

    private final List<BluetoothDevice> mList = new ArrayList<>();

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_device_list);
        final String deviceType = getIntent().getStringExtra("DEVICETYPE");

        TextView tvPairedDevice = findViewById(R.id.bluetooth_device_list_title);
        ListView lvPairedDevice = findViewById(R.id.bluetooth_device_list_devices);

        List<String> labels = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Without a Bluetooth adapter the list stays empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                mList.add(device);
                labels.add(device.getName() + "\n" + device.getAddress());
            }
        }
        tvPairedDevice.setText(mList.isEmpty() ? R.string.bluetooth_device_list_none : R.string.bluetooth_device_list_paired);
        lvPairedDevice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        lvPairedDevice.setOnItemClickListener((av, v, position, id) -> {
            BluetoothDevice item = mList.get(position);
            Intent intent = new Intent();
            intent.putExtra("DEVICETYPE", deviceType);
            intent.putExtra("ADDRESS", item.getAddress());
            intent.putExtra("NAME", item.getName());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
