// Stand-in for the Epson ePOS2 SDK's exception type for runs and tests. Only what the app's
// printer screens use: it is thrown by the stand-in Printer and caught by them.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
