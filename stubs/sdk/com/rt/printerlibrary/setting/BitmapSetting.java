// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// How a bitmap is printed: its greatest width in dots and the print mode.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.enumerate.BmpPrintMode;

public class BitmapSetting {
    public int bimtapLimitWidth = 384;
    public BmpPrintMode bmpPrintMode = BmpPrintMode.MODE_SINGLE_FAST;

    public void setBimtapLimitWidth(int width) {
        this.bimtapLimitWidth = width;
    }

    public void setBmpPrintMode(BmpPrintMode mode) {
        this.bmpPrintMode = mode;
    }
}
