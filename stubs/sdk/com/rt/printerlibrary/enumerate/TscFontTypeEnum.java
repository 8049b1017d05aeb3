// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
package com.rt.printerlibrary.enumerate;

public enum TscFontTypeEnum {
    Font_TSS24_BF2_For_Simple_Chinese("TSS24.BF2");

    public final String fontName;

    TscFontTypeEnum(String fontName) {
        this.fontName = fontName;
    }
}
