// Stand-in for the Epson ePOS2 SDK's print-result listener for runs and tests: the stand-in
// Printer calls it once a job has been sent.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
