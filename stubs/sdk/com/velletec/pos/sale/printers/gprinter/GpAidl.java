// Stand-in for the Gprinter SDK's print service interface (bound through the action
// "com.gprinter.aidl.GpPrintService") for runs and tests, under the name GprinterActivity gives
// it. GpService.Stub is the service side, acting as an idle Gprinter: openPort opens a Bluetooth
// port to any well-formed address and announces it with the "action.connect.status" broadcast
// (status 5, connected) to the app; sendCommand takes Base64 ESC commands and keeps the decoded
// bytes, readable through Stub.sent() / Stub.sentText(). Results are
// EscPrinterCommands.PrinterStatus.Result ordinals.
package com.velletec.pos.sale.printers.gprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class GpAidl {
    public interface GpService extends IInterface {
        String DESCRIPTOR = "com.gprinter.aidl.GpService";

        int openPort(int printerId, int portType, String address, int portNumber) throws RemoteException;

        void closePort(int printerId) throws RemoteException;

        int sendCommand(int printerId, String base64Command) throws RemoteException;

        class Stub extends Binder implements GpService {
            private static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

            private final Context context;
            private final Map<Integer, String> openPorts = new HashMap<>();

            public Stub(Context context) {
                this.context = context.getApplicationContext();
                attachInterface(this, DESCRIPTOR);
            }

            public static GpService asInterface(IBinder binder) {
                if (binder == null) return null;
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                return local instanceof GpService ? (GpService) local : null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public int openPort(int printerId, int portType, String address, int portNumber) {
                if (openPorts.containsKey(printerId))
                    return EscPrinterCommands.PrinterStatus.Result.DEVICE_ALREADY_OPEN.ordinal();
                if (portType != 4 || address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase()))
                    return EscPrinterCommands.PrinterStatus.Result.INVALID_PARAMETERS.ordinal();
                openPorts.put(printerId, address);
                announce(printerId, 5);
                return EscPrinterCommands.PrinterStatus.Result.SUCCESS.ordinal();
            }

            @Override
            public void closePort(int printerId) {
                if (openPorts.remove(printerId) != null) announce(printerId, 2);
            }

            @Override
            public int sendCommand(int printerId, String base64Command) {
                if (!openPorts.containsKey(printerId))
                    return EscPrinterCommands.PrinterStatus.Result.PORT_NOT_OPEN.ordinal();
                byte[] data = Base64.decode(base64Command, Base64.DEFAULT);
                synchronized (SENT) {
                    SENT.write(data, 0, data.length);
                }
                return EscPrinterCommands.PrinterStatus.Result.SUCCESS.ordinal();
            }

            private void announce(int printerId, int status) {
                Intent intent = new Intent("action.connect.status");
                intent.setPackage(context.getPackageName());
                intent.putExtra("connect.status", status);
                intent.putExtra("printer.id", printerId);
                context.sendBroadcast(intent);
            }

            /** All bytes printed so far. */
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
    }
}
