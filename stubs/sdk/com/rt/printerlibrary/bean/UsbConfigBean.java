// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// USB connection settings: the printer device and the intent that asks for permission to use it.
package com.rt.printerlibrary.bean;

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
