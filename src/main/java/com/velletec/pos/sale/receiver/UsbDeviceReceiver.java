/*
 * Watches USB broadcasts for one device model and forwards its permission, attach and detach
 * events to a CallBack given at construction. onReceive first drops intents with no device, then
 * devices with another vendor or product ID, then intents with no action. The remaining intents
 * are dispatched by action. The no-argument constructor is private, so code outside the class must
 * supply a CallBack.
 */
package com.velletec.pos.sale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbDeviceReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();

    private UsbDeviceReceiver() {
    }

    /**
     * Compared with the intent action to recognise the USB permission result.
     */
    public static final String ACTION_USB_PERMISSION = "com.hang.usb.action.USB_PERMISSION";
    /**
     * A device must match both the vendor ID and the product ID; any other USB device is ignored.
     */
    private final int VENDOR_ID = 0x067b;
    private final int PRODUCT_ID = 0x2303;
    private CallBack mCallBack;

    public interface CallBack {
        void onPermissionGranted(UsbDevice device);

        void onDeviceAttached(UsbDevice device);

        void onDeviceDetached(UsbDevice device);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        if (usbDevice == null) {
            return;
        }

        if (usbDevice.getVendorId() != VENDOR_ID || usbDevice.getProductId() != PRODUCT_ID) {
            return;
        }

        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_USB_PERMISSION:
                synchronized (this) {
                    // A missing extra defaults to false, so the result counts as denied, and a
                    // denial triggers no callback.
                    boolean haveUsbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (haveUsbPermission) {
                        mCallBack.onPermissionGranted(usbDevice);
                    }
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                mCallBack.onDeviceAttached(usbDevice);
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                mCallBack.onDeviceDetached(usbDevice);
                break;
        }
    }

    public UsbDeviceReceiver(UsbDeviceReceiver.CallBack callBack) {
        this.mCallBack = callBack;
    }
}
