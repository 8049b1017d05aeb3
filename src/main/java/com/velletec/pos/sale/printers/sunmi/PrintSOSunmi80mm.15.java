package com.velletec.pos.sale.printers.sunmi;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.ESCUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * Printing dialog that sends a receipt over a Bluetooth RFCOMM socket as ESC/POS bytes: feed,
 * optional logo, text body, optional QR, feed, optional drawer kick, cut.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {

    private int ID,topTear,bottomTear;
    private String Type,FROM;
    private boolean isEstimate;

    /**
     * sendData writes the whole body as one block, with one trailing newline added.
     */
    StringBuilder forcheck=new StringBuilder();

    private View btnPrint;
    private View btnCancel;

    private TextView tvPrinter,tvMessage;


    private View vw_PrintCount;
    private TextView tvPrintCount;


    private ApplicationPermissions permissions;


    private String seperator="";
    private int currencyNOD=2;
    private int printMaxLimit=0;
    /**
     * The QR code is printed only for SALES and only while this string is non-empty.
     */
    private String SAQRString="";

    //<editor-fold desc="Bluetooth Thread : Handles Opening & Closing of BT">

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;

    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because closeBT sets it from another thread; without it the reader loop might never
     * see the change and keep polling.
     */
    volatile boolean stopWorker;

    void beginListenForData(){
        try{
            final Handler handler = new Handler();
            // Incoming bytes are split into lines on byte 10 (newline); the delimiter itself is
            // never stored.
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable(){
                public void run(){
                    while(!Thread.currentThread().isInterrupted() && !stopWorker){
                        try {
                            int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable  > 0){
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++){
                                    byte b = packetBytes[i];
                                    if(b == delimiter){
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer,0,encodedBytes,0,encodedBytes.length);
                                        String data = new String(encodedBytes,StandardCharsets.US_ASCII);
                                        // Resetting here starts the next line at the front of
                                        // readBuffer.
                                        readBufferPosition = 0;

                                        handler.post(new Runnable(){
                                            public void run(){

                                            }
                                        });
                                    }
                                    else{
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // Any read failure ends the loop; the listener is not restarted.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    void closeBT() {
        try {
            // The flag is set before the streams close so the reader loop stops instead of polling
            // closed streams.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void findBT(String btName) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Enabling is only requested; the bonded-device search below runs at once either way.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The match is exact and case-sensitive, and the first hit wins. With no
                    // match, mmDevice keeps its previous value.
                    if (device.getName().equals(btName)){
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //</editor-fold>

    private void updatePrintCount(final boolean Init)
    {
        // Posted to the UI thread because it updates tvPrintCount. The label reads e.g. "3/5", or
        // "3/NA" when printMaxLimit is 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!Init)
                {
                    // This runs before the count below is read, so the label shows the value after
                    // this call.
                    dbUtils.n5(Type, ID);
                }
                tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" + (printMaxLimit==0?"NA":printMaxLimit));
            }
        });

    }
    @Override
    public void onClick(View view) {
        if(view==btnCancel)
        {
            finish();
        }
        else if(view==btnPrint)
        {
            if(dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
            {
                // Printing is refused once the count reaches the limit, e.g. limit 2 with count 2
                // shows the toast and returns.
                if(printMaxLimit <=dbUtils.E3(Type, ID))
                {
                    Utils.showToast("Print Limit Exceeded",Toast.LENGTH_LONG);
                    return;
                }

            }

            PrintMposData();
        }

    }

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printing);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions= Utils.getApplicationFeatures();
        seperator= Utils.getSeperatorline("-",48);
        currencyNOD= dbUtils.b0();
        printMaxLimit= dbUtils.d2();

        topTear= dbUtils.g3();
        bottomTear= dbUtils.f3();
        // Negative top values become 0, while a bottom value of 0 or less becomes 4. For example,
        // -2 and 0 give 0 and 4.
        topTear=Math.max(topTear,0);
        bottomTear=bottomTear<=0?4:bottomTear;


        btnPrint=findViewById(R.id.completesale_printbtn);
        btnCancel=findViewById(R.id.completesale_cancelbtn);
        tvPrinter=(TextView)findViewById(R.id.printing_policy);
        tvMessage=(TextView)findViewById(R.id.msg);

        vw_PrintCount=(View)findViewById(R.id.printing_countdetail);
        tvPrintCount=(TextView)findViewById(R.id.printing_printcount);


        tvMessage.setText("");
        // The part in brackets is added only when the trimmed k2 value is non-empty.
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length()>0?" (" + dbUtils.k2().trim() + ") ":""));
        btnPrint.setEnabled(true);


        // These extras must be read before the check below, which calls Type.equals and uses ID.
        Type=getIntent().getStringExtra("TYPE");
        ID=getIntent().getIntExtra("ID",0);
        FROM=getIntent().getStringExtra("FROM");

        isEstimate=getIntent().getBooleanExtra("ISESTIMATE",false);

        if(dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }
        else
        {
            vw_PrintCount.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    void openBT() {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is up or fails. The streams are taken only after it,
            // and the listener starts last because it reads mmInputStream.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            beginListenForData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendData() {
        try {
            // Everything below goes out in this order; any IOException skips the remaining writes,
            // including the cut.
            mmOutputStream.write(ESCUtil.nextLine(topTear));

            //PRINT OUT MY LOGO IMAGE
            if(dbUtils.D1() && dbUtils.O().length()>0)
            {
                File path;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/DownLoad/" +dbUtils.T()+"/Logo/");
                }else {
                    path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
                }
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(path, dbUtils.T() + ".jpg");

                // decodeFile returns null when the logo file is absent or unreadable, so a missing
                // logo is simply skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (dbUtils.D1() && bitmap != null && dbUtils.O().length()>0) {

                    // ESC ! 0 resets the print mode to the default font, before and after the
                    // image.
                    byte[] prefixes = {
                            (byte) 0x1B,
                            (byte) 0x21, (byte) 0x00};
                    mmOutputStream.write(prefixes);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bitmap));
                    mmOutputStream.write(prefixes);
                }
            }



            byte[] cc = new byte[]{(byte) 0x1B, (byte) 0x21, 0x00};
            mmOutputStream.write(cc);
            String msg=forcheck.toString()+"\n";
            Log.e("msg", msg);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            mmOutputStream.write(msg.getBytes());


            if(Type.equals("SALES") && dbUtils.h() && SAQRString.length() >0)
            {
                Bitmap bitmap =Utils.getQrCode(SAQRString);
                // Caught locally so a QR failure still lets the feed, drawer and cut commands go
                // out.
                try {
                    byte[] cc1 = new byte[]{(byte) 0x1B, (byte) 0x21, 0x00};
                    mmOutputStream.write(cc1);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bitmap));
                    mmOutputStream.write(cc1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mmOutputStream.write(cc);
            // The bottom feed comes before the cut so the last printed lines move past the cutter.
            mmOutputStream.write(ESCUtil.nextLine(bottomTear));
            // Only the exact, case-sensitive value "Yes" opens the drawer, and only for SALES.
            if(Type.equals("SALES") && dbUtils.L0().equals("Yes")) {
                mmOutputStream.write(ESCUtil.DrawerOpen());
            }
            mmOutputStream.write(ESCUtil.cutter());
        } catch (IOException ex) {
            tvMessage.setText(ex.toString());
        }

    }

}
