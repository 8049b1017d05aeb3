/*
 * Holds one process-wide binding to the printer service. initSunmiPrinterService asks to bind; the
 * ServiceConnection sets printerService once the service connects and clears it on disconnect;
 * deInitSunmiPrinterService unbinds. Every print method checks printerService first, so calls made
 * before the connection arrives, after a disconnect or after deInit are dropped. A RemoteException
 * is printed and not rethrown.
 */
package com.velletec.pos.sale.printers.printerUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Prints on the built-in printer of a Sunmi terminal through the printer service the terminal
 * runs. MRApplication binds at start; on any other device the service is absent, nothing is bound
 * and every print call does nothing.
 */
public class SunmiPrintHelper {
    private static final String TAG = "SunmiPrintHelper";
    private static final SunmiPrintHelper INSTANCE = new SunmiPrintHelper();

    /**
     * Null until onServiceConnected; every print method returns early while it is null.
     */
    private IWoyouService printerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    };

    /**
     * Records whether bindService succeeded; unbindService is called only when it did.
     */
    private boolean bound;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return INSTANCE;
    }

    public void initSunmiPrinterService(Context context) {
        Intent intent = new Intent(IWoyouService.SERVICE_ACTION);
        intent.setPackage(IWoyouService.SERVICE_PACKAGE);
        try {
            // bindService returns false when no service matches the intent; a SecurityException is
            // treated the same way.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) Log.i(TAG, "no Sunmi printer service on this device");
    }

    public void deInitSunmiPrinterService(Context context) {
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
            bound = false;
        }
        // Also cleared here, because unbinding does not call onServiceDisconnected.
        printerService = null;
    }

    /** Prints text in the given size (in the printer's font units), bold and underlined as asked. */
    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (printerService == null) return;
        try {
            // Bold and underline are sent on every call, whether on or off, so a previous call's
            // settings do not carry into this text.
            printerService.sendRAWData(isBold ? ESCUtil.boldOn() : ESCUtil.boldOff());
            printerService.sendRAWData(isUnderLine ? ESCUtil.underlineWithOneDotWidthOn() : ESCUtil.underlineOff());
            printerService.printTextWithFont(content, typeface, size);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Prints the bitmap centred; orientation 0 puts it on a line of its own. */
    public void printBitmap(Bitmap bitmap, int orientation) {
        if (printerService == null) return;
        try {
            // Centres the image, then goes back to alignment 0 so the output that follows is left
            // aligned.
            printerService.setAlignment(1);
            printerService.printBitmap(bitmap);
            // Any orientation other than 0 adds no line feed, so the next output follows straight
            // after the image.
            if (orientation == 0) printerService.lineWrap(1);
            printerService.setAlignment(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Feeds the given number of blank lines. */
    public void printLine(int lines) {
        if (printerService == null) return;
        try {
            // lines is passed on unchanged.
            printerService.lineWrap(lines);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendRawData(byte[] data) {
        if (printerService == null) return;
        try {
            printerService.sendRAWData(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cutpaper() {
        if (printerService == null) return;
        try {
            printerService.cutPaper();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openCashBox() {
        if (printerService == null) return;
        try {
            printerService.openDrawer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
