package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.DeviceListActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that connects to a Bluetooth printer and sends formatted print data to it.
 */
public class BluetoothChat extends BaseActivity
        implements View.OnClickListener {

    private String receivedmsg = "";
    private boolean ifbattery = false;
    private String prevCmd = "";
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private ArrayAdapter<String> mConversationArrayAdapter;
    private ApplicationPermissions permissions;
    private StringBuffer mOutStringBuffer;
    private SharedPreferences my_Preferences;
    private View btnPrint, btnCancel, vw_PrintCount;
    private TextView tvPrinter, tvMessage, tvPrintCount;

    private String printadd = "";

    private int printMaxLimit, currencyNOD, topTear, bottomTear;
    private boolean isEstimate;
    private String Type, FROM;
    private int ID;
    private StringBuilder forcheck;
    private String seperator = "";
    private Bitmap logoimg;


    private void setupChat() {
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<String>(BluetoothChat.this, R.layout.message);

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(BluetoothChat.this, mHandler);
        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer();
        try {
            connectDevice(printadd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePrintCount(final boolean init) {
        final BluetoothChat m = this;
        m.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.n5(Type, ID);

                tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "" : printMaxLimit));
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BluetoothChat", "onActivityResult " + resultCode);
        switch (requestCode) {

            case 2:
                // Device chosen in the device list
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    connectDevice(address);
                }
                break;
            case 3:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    tvMessage.setText(R.string.bt_not_enabled_leaving);

                }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == btnCancel) {
            BluetoothChat.this.finish();
        } else if (v == btnPrint) {
            if (dbUtils.z1() && (Type.equals("SALES")
                    || Type.equals("RECEIPT")
                    || Type.equals("ORDER")
                    || Type.equals("SALESRETURN")
                    || Type.equals("PAYMENT"))) {
                if (printMaxLimit <= dbUtils.E3(Type, ID)) {
                    Utils.showToast("Print Limit Exceeded", 1);
                    return;
                }
            }

            PrintMposData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the window layout
        setContentView(R.layout.activity_bluetooth);
        my_Preferences = getSharedPreferences(Variables.Name, 0);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 47);
        forcheck = new StringBuilder();
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinterName);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.D1() && dbUtils.O().length() > 0) {
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            } else {
                String exSdStorage = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/";
                file = new File(exSdStorage);
            }

            if (!file.exists()) {
                file.mkdirs();
            }
            File myImageFile = new File(file, dbUtils.T() + ".jpg");
            logoimg = BitmapFactory.decodeFile(myImageFile.getAbsolutePath());
        }

        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        printadd = dbUtils.i2();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            tvMessage.setText("Bluetooth is not available");
            return;
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth chat services
        if (mChatService != null)
            mChatService.stop();
        Log.e("BluetoothChat", "--- ON DESTROY ---");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.insecure_connect_scan:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, 2);
                return true;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                return true;
        }
        return false;
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if (mChatService != null)
            mChatService.stop();
        Log.e("BluetoothChat", "- ON PAUSE -");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is 0 (not started), start the service
            if (mChatService.getState() == 0) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bluetooth is not supported on this device
        if (mBluetoothAdapter == null) {
            return;
        }
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 3);
            // Otherwise, setup the chat session
        } else {
            if (mChatService == null) setupChat();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the Bluetooth chat services
        if (mChatService != null)
            mChatService.stop();
        Log.e("BluetoothChat", "-- ON STOP --");
    }

    public void sendMessageTahi(String message) {
        receivedmsg = message;
        if (!ifbattery) {
            checkbattery();
        } else {

            try {
                Thread.sleep(1050);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (message.length() > 0) {


                Toast.makeText(this, "  Please wait Printing is in Progress ", Toast.LENGTH_LONG).show();
               String[] splitstr = message.split("<");
                String regex = "";
                try {
                    for (int i = 0; i < splitstr.length; i++) {
                        String cmd = "<" + splitstr[i];
                        Pattern patt = Pattern.compile(regex);
                        Matcher matcher = patt.matcher(cmd);
                        if (matcher.find()) {

                            String regex2 = "<" + matcher.group(1) + ">";
                            String groupdata = cmd.replace(regex2, "");
                            try {

                                if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    byte[] command = {};
                                    if (i == 1)
                                        Thread.sleep(1050);
                                    mChatService.write(command);
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write((byte) 0x0A);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            prevCmd = matcher.group(1);
                            byte[] send = groupdata.getBytes();
                            mChatService.write(send);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ifbattery = false;
                } catch (Exception e) {
                    tvMessage.setText(e.toString().trim());
                }
            }

        }

    }


}
