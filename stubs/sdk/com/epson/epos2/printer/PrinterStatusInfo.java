// Stand-in for the Epson ePOS2 SDK's printer status for runs and tests. Only the getters the app
// reads; the values are those of a connected, online, idle printer with paper and a full battery.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final boolean connected;

    PrinterStatusInfo(boolean connected) {
        this.connected = connected;
    }

    public int getConnection() {
        return connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getOnline() {
        return connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaper() {
        return Printer.PAPER_OK;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    public int getPanelSwitch() {
        return Printer.SWITCH_OFF;
    }

    public int getErrorStatus() {
        return Printer.NO_ERR;
    }

    public int getAutoRecoverError() {
        return Printer.NO_ERR;
    }

    public int getBatteryLevel() {
        return Printer.BATTERY_LEVEL_6;
    }
}
