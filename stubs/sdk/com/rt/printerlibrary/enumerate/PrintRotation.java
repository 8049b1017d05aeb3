// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
package com.rt.printerlibrary.enumerate;

public enum PrintRotation {
    Rotate0(0), Rotate90(90), Rotate180(180), Rotate270(270);

    public final int degrees;

    PrintRotation(int degrees) {
        this.degrees = degrees;
    }
}
