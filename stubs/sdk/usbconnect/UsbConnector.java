/*
 * Stand-in for the USB connector of the RT (Rugtek) printer SDK, which no public registry serves.
 * Written from the app's calls only: HomeActivity (and Settings) call
 * new UsbConnector().open().connect(config) with the chosen device before asking for permission.
 * connect() keeps the config and opens the device when the app already holds the permission;
 * lastConfig() and isConnected() let a test read back what the app asked for.
 */
package usbconnect;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.bean.UsbConfigBean;

public class UsbConnector {
    private static UsbConfigBean lastConfig;
    private static boolean connected;

    public UsbConnector open() {
        return this;
    }

    public void connect(UsbConfigBean config) {
        lastConfig = config;
        UsbManager manager = (UsbManager) config.context.getSystemService(Context.USB_SERVICE);
        connected = config.device != null && manager != null && manager.hasPermission(config.device)
                && manager.openDevice(config.device) != null;
    }

    public static UsbConfigBean lastConfig() {
        return lastConfig;
    }

    public static boolean isConnected() {
        return connected;
    }
}
