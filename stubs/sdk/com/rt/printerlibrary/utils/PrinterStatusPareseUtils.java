// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
package com.rt.printerlibrary.utils;

import com.rt.printerlibrary.bean.PrinterStatusBean;

public class PrinterStatusPareseUtils {
    /** A readable line for a status report. */
    public static String getPrinterStatusStr(PrinterStatusBean status) {
        if (status == null) return "No status";
        if (status.blPrintSucc) return "Print finished";
        return "Print failed (" + status.printStatusCmd + ")";
    }
}
