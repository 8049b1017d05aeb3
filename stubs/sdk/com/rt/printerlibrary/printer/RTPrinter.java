// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// A printer on a port. connect() succeeds for a Bluetooth or USB setting that names a device and
// reports it to the connect listener; writeMsg() "prints" a job as an idle printer would: the bytes
// are kept (readable through sent() / sentText()); afterwards, on the main thread, the connect
// listener hears the write completed and the print listener gets a finished, successful status.
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.PrinterStatusBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.utils.ConnectListener;
import com.rt.printerlibrary.utils.PrintListener;
import com.rt.printerlibrary.utils.PrintStatusCmd;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class RTPrinter {
    private static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    private PrinterInterface printerInterface;
    private ConnectListener connectListener;
    private PrintListener printListener;
    private Object connected;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    public void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }

    public void setPrintListener(PrintListener listener) {
        this.printListener = listener;
    }

    public void connect(Object config) throws Exception {
        boolean hasDevice = config instanceof BluetoothEdrConfigBean && ((BluetoothEdrConfigBean) config).mBluetoothDevice != null
                || config instanceof UsbConfigBean && ((UsbConfigBean) config).device != null;
        if (!hasDevice) throw new Exception("no printer device to connect to");
        connected = config;
        if (connectListener != null) connectListener.onPrinterConnected(config);
    }

    public void disConnect() {
        Object old = connected;
        connected = null;
        if (old != null && connectListener != null) connectListener.onPrinterDisconnect(old);
    }

    public void writeMsg(byte[] data) {
        if (connected == null || data == null) return;
        synchronized (SENT) {
            SENT.write(data, 0, data.length);
        }
        final Object config = connected;
        // The printer reports back once it has printed, after the call returns, on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connectListener != null) connectListener.onPrinterWritecompletion(config);
            if (printListener != null) printListener.onPrinterStatus(new PrinterStatusBean(PrintStatusCmd.cmd_PrintFinish, true));
        });
    }

    public static byte[] sent() {
        synchronized (SENT) {
            return SENT.toByteArray();
        }
    }

    /** The printed bytes read as text (commands show as control characters). */
    public static String sentText() {
        return new String(sent(), Charset.forName("GBK"));
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.reset();
        }
    }
}
