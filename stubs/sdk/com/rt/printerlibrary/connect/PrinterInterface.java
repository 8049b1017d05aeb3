// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// One printer port (Bluetooth or USB) and its connection settings.
package com.rt.printerlibrary.connect;

public class PrinterInterface {
    private final String kind;
    private Object configObject;

    public PrinterInterface(String kind) {
        this.kind = kind;
    }

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public Object getConfigObject() {
        return configObject;
    }

    public String getKind() {
        return kind;
    }
}
