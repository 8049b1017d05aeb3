/*
 * Wraps one android.location.Location, exposed both as the public field and through
 * getLocationData, which returns that same reference.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import android.location.Location;

public class LocationData {
    public Location location;
    public LocationData(Location location) {
        this.location=location;
    }

    public Location getLocationData() {
        return location;
    }
}
