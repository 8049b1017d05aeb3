// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// Page settings: alignment for receipts; label size, gap, direction and speed for labels.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.enumerate.SpeedEnum;

public class CommonSetting {
    public int align;
    public int labelGap = 2;
    public LableSizeBean lableSizeBean = new LableSizeBean(80, 40);
    public PrintDirection printDirection = PrintDirection.NORMAL;
    public SpeedEnum speedEnum;

    public void setAlign(int align) {
        this.align = align;
    }

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    public void setLableSizeBean(LableSizeBean lableSizeBean) {
        this.lableSizeBean = lableSizeBean;
    }

    public void setPrintDirection(PrintDirection printDirection) {
        this.printDirection = printDirection;
    }

    public void setSpeedEnum(SpeedEnum speedEnum) {
        this.speedEnum = speedEnum;
    }
}
