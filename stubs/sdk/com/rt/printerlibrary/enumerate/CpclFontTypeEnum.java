// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
package com.rt.printerlibrary.enumerate;

public enum CpclFontTypeEnum {
    Font_Chinese_24x24(55);

    public final int fontNumber;

    CpclFontTypeEnum(int fontNumber) {
        this.fontNumber = fontNumber;
    }
}
