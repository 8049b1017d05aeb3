package com.velletec.pos.sale.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.data.AppDataStore;
import app.db.schema.LocationInfo;

/**
 * Records the route of the active trip. AppLogin, HomeActivity and TripInOutActivity start it
 * (as a foreground service from API 26) while a trip is active and stop it when the trip ends;
 * every location fix becomes an unsent (Status=0) LocationTrackingMaster row, which
 * TripInOutActivity uploads with Android_MPOS_LocationTrackNew and UserRouteMapActivity draws.
 */
public class LocationTrackService extends Service implements LocationListener {

    private static final String CHANNEL_ID = "LocationTrackService";
    private static final int NOTIFICATION_ID = 1001;
    /** A fix is recorded at most once a minute, and only after moving at least 20 m. */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 20;

    private LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.location_track_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // A service started with startForegroundService must enter the foreground promptly.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.location_track_service_title))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, as long as the trip is still running.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        AppDataStore dbUtils = MRApplication.dbUtils;
        int tripId = dbUtils.getActiveTripId();
        // The trip was closed without stopping the service: stop tracking.
        if (tripId <= 0) {
            stopSelf();
            return;
        }
        // DistanceKM is the distance from the trip's previous point (0 for the first point).
        LocationInfo last = dbUtils.getLastTrackedLocation();
        double distanceKm = last.location != null ? last.location.distanceTo(location) / 1000.0 : 0;
        BatteryManager bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);

        ContentValues cv = new ContentValues();
        cv.put("customerId", dbUtils.getCustomerId());
        cv.put("TripId", tripId);
        cv.put("TrackTime", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        cv.put("accuracy", location.getAccuracy());
        cv.put("Status", 0);
        cv.put("Provider", location.getProvider());
        cv.put("DistanceKM", distanceKm);
        // Speed in km/h (Location gives metres per second).
        cv.put("Speed", location.getSpeed() * 3.6);
        cv.put("BatteryStatus", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        cv.put("locationAddress", "");
        MRApplication.db.insert("LocationTrackingMaster", null, cv);
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
