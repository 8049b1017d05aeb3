// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// Makes Usb printer ports.
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PrinterInterface;

public class UsbFactory {
    public PrinterInterface create() {
        return new PrinterInterface("Usb");
    }
}
