// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// Label print speed in inches per second.
package com.rt.printerlibrary.enumerate;

public enum SpeedEnum {
    SPEED_1("1"), SPEED_2("2"), SPEED_3("3"), SPEED_4("4"), SPEED_5("5");

    public final String value;

    SpeedEnum(String value) {
        this.value = value;
    }

    /** The speed named by its value ("1" to "5"); null for any other. */
    public static SpeedEnum getSpeedEnum(String value) {
        for (SpeedEnum speed : values()) if (speed.value.equals(value)) return speed;
        return null;
    }
}
