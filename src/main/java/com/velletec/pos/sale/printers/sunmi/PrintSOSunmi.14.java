package com.velletec.pos.sale.printers.sunmi;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

/**
 * Screen that formats a 32-column slip for the document named by the TYPE and ID intent extras and
 * sends it over a Bluetooth serial socket. Print-count display and limit checks apply only to
 * SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT when dbUtils.z1() is true.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener
{
    private View btnPrint, btnCancel;
    private TextView tvPrinter, tvMessage;
    private View vw_PrintCount;
    private TextView tvPrintCount;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;

    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    StringBuilder forcheck = new StringBuilder();
    private String Type;
    private int ID = 0;
    private String FROM;
    private ApplicationPermissions permissions;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private int topTear, bottomTear;
    private boolean isEstimate;

    /**
     * Builds the 32-column stock request slip into forcheck from crCompany and the master and
     * detail rows for ID. crCompany must already be open with at least one row. Returns false and
     * shows the exception text in tvMessage on any error.
     */
    private boolean creatStockRequestData()
    {
        boolean returnValue = false;
        StringBuilder sb = new StringBuilder();
        Cursor crItems, crMaster;
        // forcheck is emptied before the try and filled only after the whole text is built, so a
        // failure leaves it empty rather than half-filled. When no master row matches ID and
        // company it also stays empty, yet the method still returns true.
        forcheck.delete(0, forcheck.length());
        try
        {
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  " +
                            "where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.T()});
            // Items are matched by MID alone; the company filter applies only to the master row.
            crItems = db.rawQuery(
                    "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  " +
                            "where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // Column 3 is printed even when blank; the following lines are printed only
                    // when non-blank after trimming.
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    String state = "";
                    // Columns 16 and 18 are joined with a comma and a blank one is dropped, e.g.
                    // only column 18 set gives just that value; both blank prints no line.
                    if (crCompany.getString(16).trim().length() > 0)
                        state = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(18).trim();
                        else
                            state = crCompany.getString(18).trim();
                    }
                    if (state.trim().length() > 0)
                        sb.append(StringUtils.center(state, 32) + "\n");

                    // Columns 8 and 9 are combined the same way as the state line above.
                    String country = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        country = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (country.trim().length() > 0)
                            country += "," + crCompany.getString(9).trim();
                        else
                            country = crCompany.getString(9).trim();
                    }
                    if (country.trim().length() > 0)
                        sb.append(StringUtils.center(country, 32) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    // The label is "GSTIN " only when gstTax is 1, otherwise "TRN ".
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(
                                StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                        + crCompany.getString(12).trim(), 32)
                                        + "\n");

                    // The excise line needs both EXCS set to 1 and a non-blank column 39.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append(
                                StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    sb.append("\n");

                    sb.append(StringUtils.center("STOCK REQUEST", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // Date is left-aligned in 16 columns and time right-aligned in 16, together
                    // one 32-column line; "DATE " plus dd-mm-yyyy is 15 characters and "TIME "
                    // plus HH:MM is 10, so both fit.
                    sb.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crMaster.getString(3) + "\n");

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount() + "\n");

                    // The header widths 4 + 18 + 5 + 5 add up to the same 32 columns that every
                    // center() call and the separator line use.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++)
                    {
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        // %-28s pads a short name to 28 columns, so the serial number (4) plus the
                        // name fills the 32-column line; a longer name is not cut and runs past
                        // the line width.
                        sb.append(String.format("%-28s", crItems.getString(1)) + "\n");

                        // The 22 blank columns match the "Sln" (4) and "ItemName" (18) header
                        // widths, so the two 5-wide fields that follow sit under "Qty" and "Unit":
                        // 22 + 5 + 5 = 32.
                        sb.append(String.format("%22s", ""));
                        sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    // The narration is printed only when dbUtils.K1() is true and Narration is
                    // non-blank.
                    if (dbUtils.K1() && crMaster.getString(4).trim().length() > 0)
                    {
                        sb.append("\n");
                        // The narration ends without a newline; the "Printed on" block below
                        // starts with one, so the two never share a line.
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    if (dbUtils.e2())
                    {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            returnValue = true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Builds the stock transfer slip into forcheck with the same layout, company header and error
     * handling as creatStockRequestData, plus a title, destination line and quantity columns that
     * depend on TransferType.
     */
    private boolean creatStockTransferData()
    {
        boolean returnValue = false;
        StringBuilder sb = new StringBuilder();
        Cursor crItems, crMaster;
        // Emptied before the try for the same reason as in creatStockRequestData.
        forcheck.delete(0, forcheck.length());
        try
        {
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown " +
                            "from StockTransferMaster  " +
                            "where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.T()});
            crItems = db.rawQuery(
                    "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  " +
                            "where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0) //  PIN
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    String state = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        state = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(18).trim();
                        else
                            state = crCompany.getString(18).trim();
                    }
                    if (state.trim().length() > 0)
                        sb.append(StringUtils.center(state, 32) + "\n");

                    String country = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        country = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (country.trim().length() > 0)
                            country += "," + crCompany.getString(9).trim();
                        else
                            country = crCompany.getString(9).trim();
                    }
                    if (country.trim().length() > 0)
                        sb.append(StringUtils.center(country, 32) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) //  GSTIN/TRN
                        sb.append(
                                StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                        + crCompany.getString(12).trim(), 32)
                                        + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) //  Excise
                        sb.append(
                                StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    sb.append("\n");

                    // The title is built from TransferType, so one builder prints every transfer
                    // kind, e.g. "STOCK UNLOAD".
                    sb.append(StringUtils.center("STOCK " + crMaster.getString(5).trim(), 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(
                            crMaster.getString(3) + "\n");

                    // Unload, damage-transfer and replace vouchers print no destination line;
                    // every other TransferType prints Godown (column 6).
                    if (!crMaster.getString(5).trim().equals("UNLOAD") && !crMaster.getString(
                            5
                    ).trim().equals("DAMAGETRANSFER") && !crMaster.getString(5)
                            .trim()
                            .equals("REPLACE"))
                    {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crMaster.getString(6) + "\n");
                    }

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount() + "\n");

                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++)
                    {
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crItems.getString(1)) + "\n");

                        sb.append(String.format("%22s", ""));
                        // Damage and replace transfers print DQty and DUnit (columns 5 and 7)
                        // instead of Qty and Unit, for every item of the voucher.
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5)
                                .trim()
                                .equals("REPLACE"))
                        {
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(5))));
                            sb.append(String.format("%5s", crItems.getString(7).trim()) + "\n");
                        }
                        else
                        {
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(2))));
                            sb.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                        }
                    }
                    sb.append(seperator);
                    crItems.close();

                    if (dbUtils.K1() && crMaster.getString(4).trim().length() > 0)
                    {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    if (dbUtils.e2())
                    {
                        sb.append("\n");
                        sb.append(
                                "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            returnValue = true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Posts to the UI thread because it sets tvPrintCount, so callers on other threads can use it.
     * When init is false, dbUtils.n5 runs before the count is read, so the label shows the value
     * after that call. A printMaxLimit of 0 is shown as "NA".
     */
    private void updatePrintCount(boolean init)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!init)
                {
                    dbUtils.n5(Type, ID);
                }
                tvPrintCount.setText(
                        dbUtils.E3(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    /**
     * Keeps the first bonded device whose name equals name exactly; mmDevice is left as it was
     * when none matches.
     */
    void findBT(String name)
    {
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled())
            {
                // The enable request is answered asynchronously and this method does not wait, so
                // the bonded list read below can be empty while Bluetooth is still off.
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    if (device.getName().equals(name))
                    {
                        mmDevice = device;
                        break;
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * connect() blocks until the socket connects or fails. A failure is only printed, which leaves
     * the streams unset and the listener not started.
     */
    void openBT()
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void beginListenForData()
    {
        try
        {
            // The Handler binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            // One incoming line is collected here, up to 1024 bytes before its newline.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try
                        {
                            // Polling available() instead of a blocking read lets the loop
                            // re-check stopWorker between passes.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++)
                                {
                                    byte b = packetBytes[i];
                                    if (b == delimiter)
                                    {
                                        // The bytes before the newline are copied out and the
                                        // position reset, so the next line starts at index 0; the
                                        // newline itself is never stored.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, StandardCharsets.US_ASCII);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {

                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // A read error ends the loop and with it the worker thread.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // close the connection to bluetooth printer.
    void closeBT()
    {
        try
        {
            // stopWorker is volatile and set before the streams are closed, so the worker loop
            // sees it and stops polling the input stream being closed.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnCancel)
            finish();
        else if (v == btnPrint)
        {
            // Uses the same type list as onCreate; printing is refused once the E3 count has
            // reached printMaxLimit, e.g. limit 3 and count 3 shows the toast.
            if (dbUtils.z1() && (Type.equals("SALES") || Type
                    .equals("RECEIPT") || Type.equals("ORDER") || Type.equals(
                    "SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit <= dbUtils.E3(
                    Type, ID))
            {
                Utils.showToast("Print Limit Exceeded", 1);
            }
            else
            {
                PrintMposData();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492946);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        // Built here, before either builder runs; the field's initial "" would print no rule
        // lines. 32 dashes match the slip width.
        seperator = Utils.getSeperatorline("-", 32);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // A negative top tear value becomes 0.
        topTear = Math.max(topTear, 0);
        // A bottom tear of 0 or less becomes 4.
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        // The second value is shown in parentheses only when it is non-blank after trimming.
        tvPrinter.setText(dbUtils.h2() + (dbUtils.k2().trim()
                .length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
        btnPrint.setEnabled(true);

        Type = getIntent().getStringExtra("TYPE");
        // ID falls back to 0 when the intent carries none.
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.z1() && (Type.equals("SALES") || Type
                .equals("RECEIPT") || Type.equals("ORDER") || Type.equals(
                "SALESRETURN") || Type.equals("PAYMENT")))
        {
            // With init true the count is only read and shown, not changed.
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

}
