package com.velletec.pos.sale.printers.gprinter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.util.Calendar;

import printcommand.EscPrinter;
import printcommand.PrinterCommands;
import printport.PortParameters;
import printservice.IGpService;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPrinter;
    private TextView tvMessage, tvPrintCount;
    private View btnPrint, btnCancel, vw_PrintCount;
    private String Type, FROM;
    private int ID;
    private PortParameters mPortParam = null;
    private PrinterServiceConnection conn = null;
    private IGpService mGpService;
    private EscPrinter esc = null;
    private ApplicationPermissions permissions;
    private String seperator = "";
    private boolean isEstimate;
    private Cursor crCompany = null;
    private int currencyNOD = 2, printMaxLimit = 0, topTear, bottomTear;
    private Bitmap logoimg = null;

    private boolean creatStockTransferData() {
        StringBuilder data = new StringBuilder();
        String gst = "";
        try {
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "fromGodown,Narration,TransferType,Godown from StockTransferMaster " +
                            " where _id =? and CompanyId=?"
                    , new String[]{String.valueOf(ID), dbUtils.T()});

            Cursor crDet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit " +
                            "from StockTransferDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    // crCompany must already hold the company row. Its columns (3 to 12, 16, 18,
                    // 39) are read by position, so changing that query's column order changes what
                    // prints.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    esc.setAlignment(EscPrinter.Alignment.CENTER);
                    // The logo prints only when D1() is true, O() is non-empty and the bitmap
                    // decoded. Otherwise one line is fed so the header still starts on a fresh
                    // line. A failed image print is logged and the text printing continues.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLine((byte) 1);
                    }
                    // The company name uses FONTB with the second and third toggles on. The next
                    // call resets everything to FONTA with all toggles off, so later lines are not
                    // styled.
                    esc.setTextStyle(EscPrinter.FontType.FONTB,
                            EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON
                            , EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF
                    );
                    esc.printText(crCompany.getString(3));
                    esc.newLine();
                    esc.setTextStyle(EscPrinter.FontType.FONTA,
                            EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF
                            , EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF
                    );
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }
                    gst = "";
                    // Columns 16 and 18 share one line, joined by a comma only when both are
                    // non-empty. For example, "A" and "B" give "A,B", and "" and "B" give "B".
                    if (crCompany.getString(16).trim().length() > 0) {
                        gst = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (gst.trim().length() > 0) {
                            gst += "," + crCompany.getString(18).trim();
                        } else {
                            gst = crCompany.getString(18).trim();
                        }
                    }
                    if (gst.trim().length() > 0) {
                        esc.printText(gst);
                        esc.newLine();
                    }
                    gst = "";
                    // The same joining rule applies to columns 8 and 9.
                    if (crCompany.getString(8).trim().length() > 0) {
                        gst = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (gst.trim().length() > 0) {
                            gst += "," + crCompany.getString(9).trim();
                        } else {
                            gst = crCompany.getString(9).trim();
                        }
                    }
                    if (gst.trim().length() > 0) {
                        esc.printText(gst);
                        esc.newLine();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number label is "GSTIN" when gstTax is 1, and "TRN" otherwise.
                        esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +
                                crCompany.getString(12));
                        esc.newLine();
                    }
                    if (permissions.EXCS == 1 &&
                            crCompany.getString(39).trim().length() > 0) {
                        esc.printText("EXCISE NO:" + crCompany.getString(39));
                        esc.newLine();
                    }
                    gst = "STOCK " + cr.getString(5).trim();
                    esc.printText(gst);
                    esc.newLine();
                    data.delete(0, data.length());
                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    gst = "DATE " + cr.getString(1);
                    // The date is left-padded to 21 and the time right-padded to 21, which puts
                    // both on one 42-column line.
                    data.append(String.format("%-21s", gst));
                    gst = "TIME " + cr.getString(2);
                    data.append(String.format("%21s", gst) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Godwon : "));
                    data.append(cr.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE have no destination line. Every other
                    // transfer type prints "To Godown" from column 6.
                    if (!cr.getString(5).trim().equals("UNLOAD") &&
                            !cr.getString(5).trim().equals("DAMAGETRANSFER") &&
                            !cr.getString(5).trim().equals("REPLACE")) {
                        data.append(String.format("%-10s", "To Godown : "));
                        data.append(cr.getString(6) + "\n");
                    }
                    data.append(String.format("%-15s", "No Of Items : "));
                    data.append(crDet.getCount() + "\n");
                    data.append(seperator);
                    data.append(String.format("%-4s", "Sln"));
                    data.append(String.format("%-26s", "ItemName"));
                    data.append(String.format("%7s", "Qty"));
                    data.append(String.format("%5s", "Unit") + "\n");
                    data.append(seperator);
                    // Row numbers start at 1.
                    for (int i = 0; i < crDet.getCount(); i++) {
                        crDet.moveToPosition(i);
                        // The column widths add up to 42. The header is 4+26+7+5. Each item is
                        // shown as a 4+38 name line, then a 30-space indent plus a 7-wide quantity
                        // and a 5-wide unit, so the quantity sits under "Qty" and the unit under
                        // "Unit".
                        data.append(String.format("%-4s", (i + 1) + ""));
                        data.append(String.format("%-38s", crDet.getString(1)) + "\n");
                        data.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty (column 5) and DUnit (column 7).
                        // Every other type prints Qty (column 2) and Unit (column 4). These are
                        // positions in the detail SELECT list.
                        if (cr.getString(5).trim().equals("DAMAGETRANSFER") ||
                                cr.getString(5).trim().equals("REPLACE")) {
                            data.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(5))));
                            data.append(String.format("%5s", crDet.getString(7).trim()) + "\n");
                        } else {
                            data.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(2))));
                            data.append(String.format("%5s", crDet.getString(4).trim()) + "\n");
                        }
                    }
                    data.append(seperator);
                    esc.printText(data.toString());
                    data.delete(0, data.length());
                    crDet.close();
                    // The narration prints only when K1() is true and the text is non-empty.
                    if (dbUtils.K1()) {
                        if (cr.getString(4).trim().length() > 0) {
                            esc.newLine();
                            esc.printText("Narration : " + cr.getString(4).trim());
                        }
                    }
                    if (dbUtils.e2()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            // This feed line runs even when no master row matches. In that case the method still
            // returns true, having printed nothing else.
            esc.feedLine((byte) 1);
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        // From API 26 the overload with flags is used, so the receiver is not exported and only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(PrinterStatusBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(PrinterStatusBroadcastReceiver, filter);
        }
    }

    /**
     * This runs on the UI thread because it touches tvPrintCount. With init false, n5 runs before
     * E3 is read. A limit of 0 is shown as "NA", giving for example "3/NA", while a limit of 5
     * gives "3/5".
     */
    private void updatePrintCount(boolean init) {
        GprinterActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!init)
                                                        dbUtils.n5(Type, ID);
                                                    tvPrintCount.setText(dbUtils.E3(Type, ID) + "/" +
                                                            (printMaxLimit == 0 ? "NA" : printMaxLimit));
                                                }
                                            }
        );
    }

    class PrinterServiceConnection implements ServiceConnection {
        @SuppressLint("LongLogTag")
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("GprinterActivity_GpService", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped and a Bluetooth connection is started at once. mGpService
            // becomes null again on disconnect.
            mGpService = IGpService.Stub.asInterface(service);
            getBluetoothDevice();
        }
    }

    Boolean CheckPortParamters(PortParameters param) {
        int type = param.getType();

        // 4 is the Bluetooth port type
        if (type == 4) {
            // Port type 4 needs an address. Type 3 needs a USB name and a non-zero USB id. Type 2
            // needs an IP. Any other type is rejected.
            return !param.getAddress().equals("");
        } else if (type == 3) {
            return !param.getUsbName().equals("")
                    && (param.getUsbId() != 0);
        } else if (type == 2) {
            return !param.getIp().equals("");
        }
        return false;
    }

    /**
     * This toggles the state. A port that is not connected is opened, and only type 4 actually
     * calls openPort. A connected port has port 0 closed instead.
     */
    void connectOrDisConnectToDevice() {
        if (!mPortParam.isConnected()) {
            Boolean res = CheckPortParamters(mPortParam);

            if (!res) {
                System.out.println("Error Con or discon :" + "Invalid Param");
                return;
            }

            int resultIndex = 0;
            if (mPortParam.getType() == 4) {
                try {
                    resultIndex = mGpService.openPort(0,
                            mPortParam.getType(), mPortParam.getAddress(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The port call's return value is used as an ordinal into CommandResult, so it must be
            // a valid index, or this throws ArrayIndexOutOfBoundsException. When the type is not
            // 4, or openPort throws, the index stays 0 and the first constant is used.
            PrinterCommands.CommandResult result = PrinterCommands.CommandResult.values()[resultIndex];

            if (result != PrinterCommands.CommandResult.SUCCESS) {
                // DEVICE_ALREADY_OPEN is the only result that marks the port connected here. Other
                // failures are just logged, and the port stays unconnected.
                if (result == PrinterCommands.CommandResult.DEVICE_ALREADY_OPEN) {
                    mPortParam.setConnected(true);
                } else {
                    System.out.println("Error Con or discon :" +
                            PrinterCommands.describe(result));
                }
            }
        } else {
            //Disconnection
            setProgressBarIndeterminateVisibility(true);
            try {
                mGpService.closePort(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getBluetoothDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            System.out.println("Bluetooth is not supported by the device");
            return;
        } else {
            // When Bluetooth is off, this only asks the user to enable it (request code 1), and no
            // connection is attempted here.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                // Bluetooth is enabled
                mPortParam.setAddress(dbUtils.i2());
                mPortParam.setType(4);
                connectOrDisConnectToDevice();

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // The limit applies only to these five types when z1() is true. Printing is blocked
            // once the count reaches the limit, so with a limit of 3 and E3 returning 3 the print
            // is refused.
            if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT")
                    || Type.equals("ORDER") || Type.equals("SALESRETURN")
                    || Type.equals("PAYMENT")) && printMaxLimit <= dbUtils
                    .E3(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
                return;
            }
            PrintMposData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprinter);
        mPortParam = new PortParameters();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 48);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // A negative top tear becomes 0, and a bottom tear of 0 or less becomes 4. For example, -2
        // gives 0, and 0 gives 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");

        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim().length() > 0 ?
                " (" + dbUtils.k2().trim() + ") " : ""));
        // The intent must carry "TYPE", because Type.equals below would throw NullPointerException
        // on null.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        if (dbUtils.D1() && dbUtils.O()
                .length() > 0) {
            File root = null;
            // From API 30 the logo path is under the public Documents directory. Earlier releases
            // build the same relative path under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS
                                + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            } else {
                root = new File(Environment.getExternalStorageDirectory()
                        .getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS
                        + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
            }
            if (!root.exists()) {
                root.mkdirs();
            }
            File sdImageMainDirectory = new File(root, dbUtils.T() + ".jpg");
            // decodeFile returns null when the file is missing or unreadable. logoimg then stays
            // null and the header feeds a line instead.
            Bitmap bmp = BitmapFactory.decodeFile(sdImageMainDirectory.getAbsolutePath());
            logoimg = bmp;
        }
        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT")
                || Type.equals("ORDER") || Type.equals("SALESRETURN")
                || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        // The receiver is registered here and unregistered in onDestroy. Both must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerBroadcast();
        connection();
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        Log.e("GprinterActivity_", "onDestroy ");
        super.onDestroy();
        unregisterReceiver(PrinterStatusBroadcastReceiver);

        // conn is null when no binding was made, and unbindService must not be called then.
        if (conn != null)
            unbindService(conn);
    }

}
