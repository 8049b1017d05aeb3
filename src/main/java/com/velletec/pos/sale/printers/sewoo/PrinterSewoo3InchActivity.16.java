package com.velletec.pos.sale.printers.sewoo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import port.BluetoothPort;
import reader.ReadLoop;
import escpos.EscPosPrinter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext = null;

    private View btnCancel, btnPrint;
    private EscPosPrinter printfManager;

    private String Type, FROM;
    private int ID,  printMaxLimit;
    private boolean isEstimate;

    private BluetoothAdapter mBluetoothAdapter;
    private View vw_PrintCount;

    private int topTear, bottomTear;

    private Bitmap logoimg;

    private BroadcastReceiver discoveryResult, connectDevice;

    private Thread btThread;
    private TextView tvPrinter, tvPrintCount;
    private TextView tvMessage;

    private String seperator, seperator_;

    private ApplicationPermissions permissions;
    private Cursor crCompany;
    private int currencyNOD;


    private int creatStockTransferData() {
        int result;
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0)
            return printfManager.getLastStatus();

        StringBuilder prntStrngVcktSale = new StringBuilder();

        try {
            Cursor crStockTransfer = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown" +
                    " from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crStockTranferItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit" +
                    " from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crStockTransfer != null) {
                if (crStockTransfer.getCount() > 0) {

                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());
                    crCompany.moveToPosition(0);
                    crStockTransfer.moveToPosition(0);
                    if (dbUtils.D1()) {
                        if (logoimg != null) {
                            if (dbUtils.O().length() > 0) {
                                try {
                                    printfManager.printBitmap(logoimg, 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        prntStrngVcktSale.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Add = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Add = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Add.trim().length() > 0)
                            Add = Add + "," + crCompany.getString(18).trim();
                        else Add = crCompany.getString(18).trim();
                    }
                    if (Add.trim().length() > 0)
                        prntStrngVcktSale.append(Add + "\n");

                    String Add1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Add1 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Add1.trim().length() > 0)
                            Add1 = Add1 + "," + crCompany.getString(9).trim();
                        else Add1 = crCompany.getString(9).trim();
                    }

                    if (Add1.trim().length() > 0)
                        prntStrngVcktSale.append(Add1 + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        prntStrngVcktSale.append((permissions.gstTax == 1 ? "GSTIN " : "") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        prntStrngVcktSale.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    prntStrngVcktSale.append("\n");

                    String vctkType = "STOCK " + crStockTransfer.getString(5).trim();
                    prntStrngVcktSale.append(vctkType + "\n");
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 1, 0, 0);

                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());

                    prntStrngVcktSale.append(seperator);

                    prntStrngVcktSale.append("" + crStockTransfer.getString(0) + "\n");

                    String InvHdr = "DATE " + crStockTransfer.getString(1);
                    prntStrngVcktSale.append(String.format("", InvHdr));

                    InvHdr = "TIME " + crStockTransfer.getString(2);
                    prntStrngVcktSale.append(String.format("", InvHdr) + "\n");

                    prntStrngVcktSale.append(seperator);

                    prntStrngVcktSale.append(String.format("", "Godwon : "));
                    prntStrngVcktSale.append(crStockTransfer.getString(3) + "\n");

                    if (!crStockTransfer.getString(5).trim().equals("UNLOAD") && !crStockTransfer.getString(5).trim().equals("DAMAGETRANSFER") && !crStockTransfer.getString(5).trim().equals("REPLACE")) {
                        prntStrngVcktSale.append(String.format("", "To Godown : "));
                        prntStrngVcktSale.append(crStockTransfer.getString(6) + "\n");
                    }

                    prntStrngVcktSale.append(String.format("", "No Of Items : "));
                    prntStrngVcktSale.append(crStockTranferItems.getCount() + "\n");


                    prntStrngVcktSale.append(String.format("", ""));
                    prntStrngVcktSale.append(String.format("", "ItemName"));
                    prntStrngVcktSale.append(String.format("", "Qty"));
                    prntStrngVcktSale.append(String.format("", "Unit") + "\n");


                    prntStrngVcktSale.append(seperator);
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 0, 0, 0);
                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());

                    for (int i = 0; i < crStockTranferItems.getCount(); i++) {
                        crStockTranferItems.moveToPosition(i);

                        prntStrngVcktSale.append(String.format("", "" + (i + 1)));
                        prntStrngVcktSale.append(String.format("", crStockTranferItems.getString(1)) + "\n");

                        prntStrngVcktSale.append(String.format("", ""));
                        // damage and replace transfers print the damaged quantity and unit
                        if (crStockTransfer.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransfer.getString(5).trim().equals("REPLACE")) {
                            prntStrngVcktSale.append(String.format("", MRApplication.decimal.format(crStockTranferItems.getDouble(5))));
                            prntStrngVcktSale.append(String.format("", crStockTranferItems.getString(7).trim()) + "\n");
                        } else {
                            prntStrngVcktSale.append(String.format("", MRApplication.decimal.format(crStockTranferItems.getDouble(2))));
                            prntStrngVcktSale.append(String.format("", crStockTranferItems.getString(4).trim()) + "\n");
                        }

                    }

                    prntStrngVcktSale.append(seperator);
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 0, 0, 0);
                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());
                    crStockTranferItems.close();

                    if (dbUtils.K1()) {
                        if (crStockTransfer.getString(4).trim().length() > 0) {
                            printfManager.feedLines(1);
                            printfManager.printStyledText("Narration : " + crStockTransfer.getString(4).trim() + "\n", 0, 0, 0);
                        }
                    }

                    if (dbUtils.e2()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }
                }
                crStockTransfer.close();
            }
            result = 0;
        } catch (Exception e) {
            result = -110;
            tvMessage.setText(e.toString());
        }
        return result;
    }



    private void startConnectPrinter() {
        try {
            String MAC = dbUtils.i2();
            if (MAC.equals("")) {
                Utils.showToast("Error to Connect Printer", 1);
            } else {
                Utils.showToast(mBluetoothAdapter.getRemoteDevice(MAC).getAddress(), 1);
                btConn(mBluetoothAdapter.getRemoteDevice(MAC));
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.n5(Type, ID);
                tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "" : "" + printMaxLimit));

            }
        });
    }

    public void ConnectionFailedDevice() {

        new AlertDialog.Builder(PrinterSewoo3InchActivity.this)
                .setTitle("Error")
                .setMessage("The Bluetooth connection is lost.")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void DisconnectDevice() {
        try {
            bluetoothPort.disconnect();
            unregisterReceiver(connectDevice);
            if (btThread != null) {
                if (btThread.isAlive()) {
                    btThread.interrupt();
                }
            }
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void Init_BluetoothSet() {
        connectDevice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String action = arg1.getAction();
                if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    try {
                        if (bluetoothPort.isConnected()) {
                            bluetoothPort.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (btThread != null) {
                        if (btThread.isAlive()) {
                            btThread.interrupt();
                            btThread = null;
                        }
                    }
                    ConnectionFailedDevice();
                }
            }
        };
        discoveryResult = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (remoteDevice != null) {
                    //프린터 장치만 검색하는 MajorDeviceClass(1536)
                    if (remoteDevice.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING) {
                        return;
                    }

                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        String deviceName = remoteDevice.getName();
                        String deviceHardwareAddress = remoteDevice.getAddress(); // MAC address

                    } else {
                        String deviceName = remoteDevice.getName();
                        String deviceHardwareAddress = remoteDevice.getAddress(); // MAC address
                    }

                }

            }
        };
        registerReceiver(discoveryResult,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    private BluetoothPort bluetoothPort;

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            if (bluetoothPort.isConnected()) {
                if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
                    if (printMaxLimit <= dbUtils.E3(Type, ID)) {
                        Utils.showToast("Print Limit Exceeded", 1);
                        return;
                    }
                btnPrint.setEnabled(false);
                PrintMposData();
            } else Utils.ToastTextThread(this, "Printer Not Connected! Try Again");
        }
    }

    class connBT extends AsyncTask<BluetoothDevice, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(BluetoothDevice... params) {
            Integer retVal = null;
            try {
                bluetoothPort.connect(params[0]);
                retVal = Integer.valueOf(0);
            } catch (IOException e) {
                e.printStackTrace();
                retVal = Integer.valueOf(-1);
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result.intValue() == 0)// 연결 성공
            {
                ReadLoop loop = new ReadLoop();
                btThread = new Thread(loop);
                btThread.start();
                registerReceiver(connectDevice, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
                registerReceiver(connectDevice, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                btnPrint.setEnabled(true);
            } else {
                Utils.showToast("Connection failed", 1);
            }
            super.onPostExecute(result);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_algo_331);


        mContext = this;
        db = MRApplication.db;

        permissions = Utils.getApplicationFeatures();

        seperator = Utils.getSeperatorline("-", 48);
        seperator_ = Utils.getSeperatorline("_", 48);

        currencyNOD = MRApplication.dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();

        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        printfManager = new EscPosPrinter();

        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.D1() && dbUtils.O().length() > 0) {

            File dir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            } else
                dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");


            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f1 = new File(dir, dbUtils.T() + ".jpg");
            logoimg = BitmapFactory.decodeFile(f1.getAbsolutePath());
        }
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.message);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));

        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else vw_PrintCount.setVisibility(View.GONE);

        Init_BluetoothSet();
        bluetoothPort = BluetoothPort.getInstance();
        bluetoothPort.setAutoReconnect(false);
        
        btnPrint.setEnabled(false);
        startConnectPrinter();


        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (bluetoothPort.isConnected()) {
                bluetoothPort.disconnect();
                unregisterReceiver(connectDevice);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        unregisterReceiver(discoveryResult);
    }

    // sample 1
    public int sample1() throws UnsupportedEncodingException {
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0)
            return printfManager.getLastStatus();
        printfManager.printText("");
        printfManager.printText("");
        printfManager.printText("\033|cAThank you for coming to our shop!\n");
        printfManager.printText("");
        printfManager.printText("Chicken                             $10.00\n");
        printfManager.printText("Hamburger                           $20.00\n");
        printfManager.printText("Pizza                               $30.00\n");
        printfManager.printText("Lemons                              $40.00\n");
        printfManager.printText("Drink                               $50.00\n");
        printfManager.printText("Excluded tax                       $150.00\n");
        printfManager.printText("");
        printfManager.printText("");

        printfManager.printText("Payment                            $200.00\n");
        printfManager.printText("Change                              $42.50\n\n");

        printfManager.printBarcode("{Babc456789012", 111, 40, 512, 1, 2);
        return 0;
    }

}
