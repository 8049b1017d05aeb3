// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// Label size in millimetres.
package com.rt.printerlibrary.bean;

public class LableSizeBean {
    public final int width;
    public final int height;

    public LableSizeBean(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
