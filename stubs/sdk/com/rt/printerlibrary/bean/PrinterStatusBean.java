// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// A status report of the printer after a job.
package com.rt.printerlibrary.bean;

import com.rt.printerlibrary.utils.PrintStatusCmd;

public class PrinterStatusBean {
    public PrintStatusCmd printStatusCmd;
    public boolean blPrintSucc;

    public PrinterStatusBean(PrintStatusCmd printStatusCmd, boolean blPrintSucc) {
        this.printStatusCmd = printStatusCmd;
        this.blPrintSucc = blPrintSucc;
    }
}
