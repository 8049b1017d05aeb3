// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
package com.rt.printerlibrary.utils;

public interface ConnectListener {
    void onPrinterConnected(Object config);

    void onPrinterDisconnect(Object config);

    void onPrinterWritecompletion(Object config);
}
