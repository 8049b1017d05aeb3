/*
 * Static helpers that put the device into a known state for the field-work tests and read results
 * back out. loggedIn starts the server, logs in, copies six master tables to the device, writes
 * features and rights, and reloads settings. gpsAt, camera and takePhoto feed Robolectric shadows
 * so that screens see a location fix, an installed camera and a captured photo. rows and
 * startedService read back local SQL rows and the services the app started.
 */
package com.velletec.pos.sale;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The base state for the field-work jobs: a registered, logged-in device (DeviceState) whose company, settings,
 * parties and voucher numbering were downloaded from the back-office stand-in, plus a GPS fix.
 */
final class FieldWork {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private FieldWork() {
    }

    /**
     * Starts a server and logs in with 365 and "0", then copies each listed table from the server
     * to the device. loadSettings runs after the copies and the feature and rights writes, so it
     * reads the downloaded CommonSettings. Tests that change CommonSettings later call
     * loadSettings again for the same reason.
     */
    static BackOfficeServer loggedIn(String featuresJson, String menuJson) {
        BackOfficeServer server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 365, "0");
        for (String t : new String[]{"CompanyMaster", "CommonSettings", "PartyMaster", "VoucherTypeMaster", "PriceList", "LedgerGroup"}) {
            DeviceState.copy(server, t);
        }
        DeviceState.features(featuresJson);
        DeviceState.rights(menuJson);
        MRApplication.dbUtils.loadSettings();
        DeviceState.noticesSeen();
        return server;
    }

    /** The device's GPS has a fix at the given point. */
    static void gpsAt(double lat, double lon) {
        // Location and the GPS provider are both switched on before the fix is simulated. The fix
        // has 8 m accuracy and is stamped with the current wall time and elapsed-realtime, so code
        // that checks how old a fix is sees it as current.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager s = shadowOf(lm);
        s.setLocationEnabled(true);
        s.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        s.simulateLocation(l);
    }

    /** Rows of a query as column-name maps. */
    static List<Map<String, String>> rows(String sql, String... args) {
        // Each row becomes a LinkedHashMap that keeps the column order of the query. Values are
        // read with getString, so numbers come back as text. args bind to the ? placeholders in
        // order, and a query with no matching rows gives an empty list.
        List<Map<String, String>> out = new ArrayList<>();
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Map<String, String> m = new java.util.LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) m.put(c.getColumnName(i), c.getString(i));
                out.add(m);
            }
        }
        return out;
    }

    /** A camera app is installed: ACTION_IMAGE_CAPTURE resolves. */
    static void camera() {
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a
        // handler, so screens that check for a camera app before launching one go ahead. The
        // PicassoProvider is set up so that Picasso can initialise under Robolectric.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        DeviceState.forgetFileRoots();
    }

    /** The service the app last started with this class, or null. */
    static android.content.Intent startedService(Class<?> service) {
        // Drains the whole queue of started services and keeps the last one whose component class
        // matches. The queue is emptied whether or not a match is found, so a second call returns
        // null unless another service was started in between.
        android.content.Intent found = null;
        android.content.Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) found = i;
        }
        return found;
    }

    /** Answers the camera intent the screen just started: writes a photo into its file and returns RESULT_OK. */
    static void takePhoto(android.app.Activity screen) throws java.io.IOException {
        // The screen must already have created its output file in the pictures directory. The
        // newest file is chosen, and the >= comparison lets a later-listed file win a tie. A 40x30
        // JPEG at quality 90 is written into it, and RESULT_OK is returned with null data, so the
        // screen has to read the photo from its own file. If no file exists, newest stays null and
        // opening the stream fails.
        android.content.Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        java.io.File newest = null;
        for (java.io.File f : screen.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()) {
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(newest)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, android.app.Activity.RESULT_OK, null);
    }
}
