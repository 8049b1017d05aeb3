/*
 * Stand-in for the USB connection settings of the RT (Rugtek) printer SDK, which no public
 * registry serves. Written from the app's calls only: MRApplication keeps the selected one;
 * HomeActivity and Settings build it from the chosen device and the USB permission intent and read
 * the two back to ask for permission.
 */
package usb;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbConfigBean {
    public Context context;
    public UsbDevice device;
    public PendingIntent permissionIntent;

    public UsbConfigBean(Context context, UsbDevice device, PendingIntent permissionIntent) {
        this.context = context;
        this.device = device;
        this.permissionIntent = permissionIntent;
    }
}
