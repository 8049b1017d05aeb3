/*
 * Prints a per-item order summary for one date and company on a Bluetooth receipt printer, then
 * closes the activity. onCreate reads the mode, date, godown and company id from the intent
 * extras. When the stored printer type is Epson, mode 0 builds rows from an aggregate SQL query
 * and any non-zero mode uses a list passed in the intent. Both paths follow the same order: create
 * the ePOS2 Printer, queue text and position commands, connect, check status, then send; the
 * receive callback later ends the transaction and disconnects off the UI thread. A separate set of
 * methods finds a paired device by name, opens an RFCOMM socket, writes the accumulated forcheck
 * text and reads newline-terminated replies.
 */
package com.velletec.pos.sale.newreports;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.newreports.dataType.SalesOrderItemReportData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class PrintSummary extends AppCompatActivity implements ReceiveListener {
    Bundle intentExtras;
    MRApplication app;
    /**
     * Third byte of the three-byte header that sendData writes before the text.
     */
    private byte FONT_TYPE;
    /**
     * 0 selects the database query path and any other value the list path, but only the value 1
     * loads data from the extras.
     */
    int dataMode;
    private ArrayList<SalesOrderItemReportData> data = null;
    /**
     * date is compared with date(sm.ODate) in the query, so it must match the text form that
     * SQLite's date() returns.
     */
    String date, godown, companyId;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Holds the bytes of the current incoming line; readBufferPosition counts the bytes filled and
     * returns to 0 at each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    EditText bname;
    /**
     * Volatile so that the reader thread sees writes made by closeBT or by its own IOException
     * handler without locking.
     */
    volatile boolean stopWorker;
    /**
     * Null before initializeObject and after finalizeObject; every printer helper checks it first
     * and returns false or does nothing when it is null.
     */
    Printer mPrinter = null;
    /**
     * Mirrors every text piece queued to mPrinter so the layout can be logged and written raw by
     * sendData; nothing here clears it, so each build appends to earlier text.
     */
    StringBuilder forcheck = new StringBuilder();

    /**
     * Printing runs synchronously inside onCreate and finish() follows at once, so the activity
     * does not stay on screen; the job result arrives later through onPtrReceive.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_report_list);

        intentExtras = getIntent().getExtras();
        app = (MRApplication) getApplicationContext();
        // Without extras, dataMode stays 0 and date, godown and companyId stay null.
        if(intentExtras!=null){
            dataMode = intentExtras.getInt("dataMode");
            if(dataMode==1){
                // Unchecked cast: the extra must hold an ArrayList of SalesOrderItemReportData, or
                // a ClassCastException escapes onCreate.
                data = (ArrayList<SalesOrderItemReportData>) intentExtras.getSerializable("data");
            }
            date   = (String) intentExtras.get("date");
            godown   = (String) intentExtras.get("godown");
            companyId = (String) intentExtras.get("companyId");
        }
        // For any printer type other than Epson nothing is queued or sent, and the activity just
        // finishes.
        if (MRApplication.dbUtils.getPrinter().equals("Epson")) {
            if(dataMode==0){
                runPrintItemListSequence();
            }else{
                runPrintItemListSequence2();
            }
        }
        finish();
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);

                updateButtonState(true);

                // disconnectPrinter runs on its own thread so the UI thread does not wait on
                // endTransaction and disconnect.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                });

                thread.start();
            }
        });
    }

    private void updateButtonState(boolean state) {
    }

    /**
     * Each step has its own try block, so a failing endTransaction still lets disconnect run, and
     * finalizeObject runs after both.
     */
    private void disconnectPrinter() {

        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                }
            });
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {

            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                }
            });
        }

        // Reached even when both calls threw, so mPrinter is null afterwards in every case.
        finalizeObject();
    }

    private String makeErrorMessage(PrinterStatusInfo status) {
        return "";
    }

    /**
     * Same sequence as runPrintItemListSequence, but fills the buffer from the intent's list
     * through creatStockItemData2.
     */
    private boolean runPrintItemListSequence2() {
        try {
            if (!initializeObject()) {
                Log.e("initializeObject", "value");
                return false;
            }

            if (!creatStockItemData2()) {
                Log.e("createSalesData", "value");
                finalizeObject();
                return false;
            }

            if (!printData()) {
                Log.e("NotprintData", "printData");
                finalizeObject();
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());

        }
    return true;
    }
    /**
     * The order matters: commands must be queued before printData calls sendData. On a build or
     * send failure finalizeObject releases the Printer; on success mPrinter is kept until
     * onPtrReceive disconnects it.
     */
    private boolean runPrintItemListSequence() {
        try {
            if (!initializeObject()) {
                Log.e("initializeObject", "value");
                return false;
            }

            if (!creatStockItemData()) {
                Log.e("createSalesData", "value");
                finalizeObject();
                return false;
            }

            if (!printData()) {
                Log.e("NotprintData", "printData");
                finalizeObject();
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());

        }
    return true;
}

    /**
     * Returns true once sendData accepts the job; whether paper actually printed is reported later
     * to onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if(!connectPrinter()){
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // A not-printable status drops the connection but keeps the Printer and its queued
        // commands; the caller then finalizes.
        if (!isPrintable(status)) {
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    private void dispPrinterWarnings(PrinterStatusInfo status) {
    }

    /**
     * Opens the Bluetooth link and starts a transaction; every failure returns false, and a
     * failing beginTransaction disconnects so no half-open connection is left.
     */
    private boolean connectPrinter() {

        Log.e("ceck printer","null");
        if (mPrinter == null) {
            return false;
        }

        try {
            MRApplication app = (MRApplication) getApplicationContext();
            // Target is the "BT:" prefix followed by the value from dbUtils.getPrinterAddress().
            String target = "BT:"+MRApplication.dbUtils.getPrinterAddress();

            Log.e("macadd",target);
            // The target string is the address prefixed with "BT:", so the stored value must be
            // the bare device address.
            mPrinter.connect(target, Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            Log.e("error", e.getMessage());

            return false;
        }

        try {
            mPrinter.beginTransaction();
        }
        catch (Exception e) {
            // The disconnect result does not change the outcome; both branches return false.
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e2) {
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Creates the Printer and registers this activity for job-completion callbacks. If the
     * constructor throws, the method returns false and mPrinter keeps its earlier value.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(2, 0, this);
        }
        catch (Exception e) {
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Clears the queued commands and detaches the listener before dropping the reference, so this
     * Printer no longer calls back into the activity.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Requires a non-null status whose connection and online flags are both not Printer.FALSE; no
     * other status field is checked.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Queries the day's per-item sales for the company and queues a header, one row per item and a
     * footer, mirroring each piece into forcheck. When the query returns no rows, nothing is
     * queued and the method still returns true.
     */
    private boolean creatStockItemData(){
        String TABLE_SALES_MASTER   = "SalesOrderMaster";
        String TABLE_SALES_DETAILS  = "SalesOrderDetails";
        String TABLE_ITEM   = "ItemMaster";
        MRApplication app = (MRApplication) getApplicationContext();
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }
        String salesorder = "";
        String[] salesorderArgs;

        Cursor c = null;
        try {
            // The inner select sums Qty and total per ItemID over detail rows whose master has the
            // given ODate day and CompanyId; the outer join adds names from ItemMaster, sorted by
            // ItemName. Column indexes are 0 id, 1 ItemName, 2 ItemCode, 3 qty, 4 Unit, 5 amt.
            salesorder = "Select ID _id,ItemName,ItemCode,qty,Unit,amt From " + TABLE_ITEM + " it Join (Select ItemID,SUM(Qty) qty,SUM(total) amt from "+TABLE_SALES_DETAILS + " sd,"+TABLE_SALES_MASTER +" sm where sm.SalesID=sd.OrderID and date(sm.ODate)=? and sm.CompanyId=? group by ItemID) item on it.ID=item.ItemID Order By ItemName";
            // Both values are bound as query parameters rather than joined into the SQL text.
            salesorderArgs = new String[]{String.valueOf(date), String.valueOf(companyId)};
            c = MRApplication.db.rawQuery(salesorder, salesorderArgs);
            if (c != null && c.getCount() > 0) {
                int i = 0;
                c.moveToFirst();
                Log.e(" c.moveToFirst();", String.valueOf(c.getCount()));

                // Set "Text area".
                mPrinter.addPageArea(0, 0, 500, 500);

                // Each piece below follows the same steps: append it to textData, optionally set
                // addHPosition, call addText, copy into forcheck, then clear textData. Columns
                // start at 0 for the serial, 25 for the name, 150 for the quantity and 250 for the
                // amount.
                mPrinter.addHPosition(0);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                mPrinter.addTextSize(2,2);
                mPrinter.addHPosition(100);
                mPrinter.addTextSize(1,1);
                // textData is still empty at this point.
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("Godown :"+godown+"\n");
                textData.append("Order Date :" +date+ "\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("                Order Summary \n");
                textData.append("------------------------------------------\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("" + "Sl");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append(" Name\n");
                // The newline in " Name\n" ends the first header line, so "Qty" and "Total Amount"
                // print on a second line at 150 and 250.
                mPrinter.addHPosition(25);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("" +"Qty");
                mPrinter.addHPosition(150);
                mPrinter.addText(textData.toString());
                forcheck.append(textData );
                textData.delete(0, textData.length());
                textData.append("" +"Total Amount\n");
                mPrinter.addHPosition(250);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("------------------------------------------\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                // The first cursor only served the row-count check; the loop then reads a fresh
                // cursor from the same query.
                c.close();
                c = MRApplication.db.rawQuery(salesorder, salesorderArgs);
                c.moveToFirst();
                // i counts the rows printed and, being incremented first, also serves as the
                // 1-based serial number.
                while (i < c.getCount()) {
                    i++;
                    textData.append(i);
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    // Each item takes two printed lines. For example, the third row with name Tea,
                    // qty 2 and amount 40 gives "3" at 0 and " Tea" at 25, then a line break, then
                    // "2" at 150 and "40" at 250.
                    textData.append(" "+""+c.getString(1) +"\n");
                    mPrinter.addHPosition(25);
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    textData.append("" + c.getString(3));
                    mPrinter.addHPosition(150);
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    textData.append("" +c.getString(5));
                    // The position is set after textData is filled but before addText, so the
                    // amount still starts at 250.
                    mPrinter.addHPosition(250);
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData );
                    textData.delete(0, textData.length());
                    c.moveToNext();
                }
                // The footer is a dashed rule followed by three empty lines.
                textData.append("------------------------------------------\n");
                textData.append("\n");
                textData.append("\n");
                textData.append("\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());

                // textData is empty again, so only the extra line feed is queued before the cut.
                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());

                // Writes the whole mirrored layout to standard output.
                System.out.println("## : " + forcheck.toString());
                mPrinter.addCut(Printer.CUT_FEED);
            }
        }
        catch (Exception e) {
            Log.e("Exception", e.toString());
            return false;
        }
        finally {
            // Closes whichever cursor c holds at this point; the first cursor was already closed
            // before the requery.
            if (c != null) {
                c.close();
            }
        }

        return true;
    }

    /**
     * Uses the same layout as creatStockItemData, reading ItemName, qty and Total from each list
     * element. It requires data to be non-null; a null list throws inside the try, which is logged
     * and returns false.
     */
    private boolean creatStockItemData2(){
        MRApplication app = (MRApplication) getApplicationContext();
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            // An empty list queues nothing and the method returns true.
            if (data.size() > 0) {
                // Set "Text area".
                mPrinter.addPageArea(0, 0, 500, 500);

                mPrinter.addHPosition(0);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                mPrinter.addTextSize(2,2);
                mPrinter.addHPosition(100);
                mPrinter.addTextSize(1,1);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("Godown :" + godown + "\n");
                textData.append("Order Date :" +date+ "\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("                Order Summary \n");
                textData.append("------------------------------------------\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append(""+"Sl");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append(" Name\n");
                mPrinter.addHPosition(25);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append(""+"Qty");
                mPrinter.addHPosition(150);
                mPrinter.addText(textData.toString());
                forcheck.append(textData );
                textData.delete(0, textData.length());
                textData.append(""+"Total Amount\n");
                mPrinter.addHPosition(250);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                textData.append("------------------------------------------\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());
                for (int i = 0; i < data.size(); i++){

                    // The serial is i+1, so rows are numbered from 1.
                    textData.append(""+(i+1));
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    textData.append(" " + data.get(i).ItemName +"\n");
                    mPrinter.addHPosition(25);
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    textData.append("" + data.get(i).qty);
                    mPrinter.addHPosition(150);
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData);
                    textData.delete(0, textData.length());
                    textData.append("" +data.get(i).Total);
                    mPrinter.addHPosition(250);
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    forcheck.append(textData );
                    textData.delete(0, textData.length());
                }
                textData.append("------------------------------------------\n");
                textData.append("\n");
                textData.append("\n");
                textData.append("\n");
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());

                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);
                mPrinter.addText(textData.toString());
                forcheck.append(textData);
                textData.delete(0, textData.length());

                System.out.println("## : " + forcheck.toString());
                mPrinter.addCut(Printer.CUT_FEED);
            }
        }
        catch (Exception e) {
            Log.e("Exception", e.toString());
            return false;
        }

        return true;
    }

    /************Print Custom Thermal Printer use Bluetooth ********/
    void findBT(String deviceName) {
        // Stores the first paired device whose name equals deviceName in mmDevice; with no match,
        // mmDevice keeps its previous value.
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // startActivityForResult returns at once, so the paired devices are read without
            // waiting for the user's answer.
            if(!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if(pairedDevices.size() > 0) {
                for(BluetoothDevice device : pairedDevices) {
                    // A device with a null name throws here; the outer catch prints the stack
                    // trace and the search ends.
                    if(device.getName().equals(deviceName)) {

                        mmDevice = device;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires findBT to have set mmDevice. It connects the socket, takes both streams and starts
     * the reader thread; on failure the socket is closed and the stream fields keep their earlier
     * values.
     */
    void openBT() {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // Blocks until the link is up or throws.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Starts a thread that polls mmInputStream and splits the incoming bytes into lines at the
     * newline byte.
     */
    void beginListenForData() {
        try {
            // A Handler created with no arguments binds to the calling thread's Looper, so this
            // must run on a thread that has one, such as the UI thread.
            final Handler handler = new Handler();

            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Loops until the thread is interrupted or stopWorker is set; read is called
                    // only when available() reports waiting bytes.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];

                                    if (b == delimiter) {
                                        // Copies the bytes gathered so far without the newline.
                                        // For example, after receiving 'O', 'K' and then 10,
                                        // readBufferPosition is 2 and data is "OK".
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );

                                        final String data = new String(encodedBytes, StandardCharsets.US_ASCII);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    }
                                    else {
                                        // Bytes beyond the 1024th in one line are dropped, so an
                                        // over-long line is cut short instead of overflowing the
                                        // buffer.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }
                        }
                        catch (IOException ex) {
                            // A read error ends the loop at the next check of the condition.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires openBT to have succeeded and one of the creat methods to have filled forcheck;
     * otherwise only the header and a newline are written.
     */
    void sendData() {
        try {
            final byte[] BASE_FONT = new byte[]{
                    0x1B, 0x21, FONT_TYPE
            };

            // The header goes out before the text, so the printer receives it ahead of the text
            // bytes.
            mmOutputStream.write(BASE_FONT);
            String msg = forcheck.toString() + "\n";

            Log.e("msg", msg);

            mmOutputStream.write(msg.getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets stopWorker first so the reader loop exits. The two streams and then the socket are
     * closed in order, and an exception in one close skips the closes after it.
     */
    void closeBT() {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



}
