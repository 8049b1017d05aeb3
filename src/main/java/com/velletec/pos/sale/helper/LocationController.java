/*
 * Keeps the newest known Location in one field. findCurrentLocation registers this listener with
 * each enabled provider among GPS and network, and onLocationChanged overwrites the field with
 * every update. When nothing is stored yet, getCurrentLocation fills the field from the providers'
 * last known fixes. The updating flag blocks a second registration until removeLocationUpdate
 * clears it, and a missing location permission ends both lookups quietly with no fix.
 */
package com.velletec.pos.sale.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velletec.pos.sale.MRApplication;

/**
 * The app's single location source (MRApplication.locationController): findCurrentLocation()
 * starts GPS and network updates, getCurrentLocation() returns the latest fix (or the last known
 * one, or null), removeLocationUpdate() stops the updates.
 */
public class LocationController implements LocationListener {
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 0;

    private Location currentLocation;
    private boolean updating;

    private LocationManager getLocationManager() {
        return (LocationManager) MRApplication.mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void findCurrentLocation() {
        LocationManager manager = getLocationManager();
        // updating becomes true only once a provider has been registered, so if none was enabled,
        // a later call tries again.
        if (manager == null || updating) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // Updates arrive on the main looper at most every five seconds with no
                    // distance limit, so onLocationChanged runs on the main thread.
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    updating = true;
                    Location last = manager.getLastKnownLocation(provider);
                    if (isBetter(last)) {
                        currentLocation = last;
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: getCurrentLocation stays null
        }
    }

    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        if (currentLocation == null) {
            LocationManager manager = getLocationManager();
            if (manager != null) {
                try {
                    // getProviders(true) lists only enabled providers; isBetter keeps the fix with
                    // the latest time stamp among them.
                    for (String provider : manager.getProviders(true)) {
                        Location last = manager.getLastKnownLocation(provider);
                        if (isBetter(last)) {
                            currentLocation = last;
                        }
                    }
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
        return currentLocation;
    }

    public void removeLocationUpdate() {
        LocationManager manager = getLocationManager();
        if (manager != null) {
            manager.removeUpdates(this);
        }
        // currentLocation is left as it is, so getCurrentLocation still returns the last fix after
        // updates stop.
        updating = false;
    }

    private boolean isBetter(Location location) {
        return location != null && (currentLocation == null || location.getTime() > currentLocation.getTime());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored fix without the time comparison that isBetter applies to
        // last known fixes.
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
