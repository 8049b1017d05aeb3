package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.velletec.pos.sale.helper.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * B0 for the field-work jobs: a registered, logged-in device (DeviceState) whose company, settings,
 * parties and voucher numbering were downloaded from the back-office stand-in, plus a GPS fix.
 */
final class FieldWork {
    private FieldWork() {
    }

    static BackOfficeServer loggedIn(String featuresJson, String menuJson) {
        BackOfficeServer server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 365, "0");
        for (String t : new String[]{"CompanyMaster", "CommonSettings", "PartyMaster", "VoucherTypeMaster", "PriceList", "LedgerGroup"}) {
            download(server, t);
        }
        ContentValues c = new ContentValues();
        c.put("CountryId", 1);
        c.put("StateId", 1);
        MRApplication.db.update("CompanyMaster", c, null, null);
        MRApplication.db.execSQL("UPDATE Registration SET UserPermissions=?", new Object[]{featuresJson});
        MRApplication.db.execSQL("UPDATE LoginDetails SET UserPermission=?", new Object[]{menuJson});
        MRApplication.dbUtils.loadSettings();
        Utils.setLocationAlertShown(true);
        Utils.setSMSPermissionAlertShown(true);
        return server;
    }

    /** Copies the server's rows of a table into the app table, column for column (what the master download does). */
    static void download(BackOfficeServer server, String table) {
        Set<String> cols = columns(table);
        for (Map<String, String> row : server.table(table)) {
            ContentValues v = new ContentValues();
            for (Map.Entry<String, String> e : row.entrySet()) {
                for (String c : cols) if (c.equalsIgnoreCase(e.getKey())) v.put(c, e.getValue());
            }
            MRApplication.db.insert(table, null, v);
        }
    }

    static Set<String> columns(String table) {
        Set<String> cols = new HashSet<>();
        try (Cursor c = MRApplication.db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) cols.add(c.getString(1));
        }
        return cols;
    }

    /** The device's GPS has a fix at the given point. */
    static void gpsAt(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager s = shadowOf(lm);
        s.setLocationEnabled(true);
        s.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        s.simulateLocation(l);
    }

    /** Rows of a query as column-name maps. */
    static List<Map<String, String>> rows(String sql, String... args) {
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
}
