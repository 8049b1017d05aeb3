package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velletec.pos.sale.helper.Utils;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The database state a device has after activation and login, written through the app's own
 * MRApplication.db / dbUtils: country and state list, a Registration row whose licence runs to
 * the given date, the session settings and a LoginDetails row. Nothing here passes a licence
 * check; the checks read this state as they would on a device.
 */
final class DeviceState {
    private DeviceState() {
    }

    /** The country/state list MainActivity otherwise fetches from the registration host; the states are the stand-in's, stored in its order. */
    static void countries() {
        ContentValues country = new ContentValues();
        country.put("countryId", 1);
        country.put("countryName", "India");
        country.put("mainCurrency", "Indian Rupees");
        country.put("decimalCurrency", "Paisa");
        country.put("currencyNOD", 2);
        MRApplication.db.insert("countryMaster", null, country);
        try (java.io.Reader in = new java.io.InputStreamReader(BackOfficeServer.class.getResourceAsStream("backoffice-data.json"), java.nio.charset.StandardCharsets.UTF_8)) {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("states")) {
                com.google.gson.JsonObject s = e.getAsJsonObject();
                ContentValues state = new ContentValues();
                state.put("countryId", s.get("countryId").getAsInt());
                state.put("stateName", s.get("State").getAsString());
                state.put("stateCode", s.get("StateCode").getAsInt());
                MRApplication.db.insert("state", null, state);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Activated: Registration row (licence until today + expiresInDays) and the customer URL. */
    static void registered(String customerUrl, int expiresInDays) {
        countries();
        ContentValues reg = new ContentValues();
        reg.put("ID", 501);
        reg.put("customerName", "Test Traders");
        reg.put("AppUrl", customerUrl);
        reg.put("ExpDate", dateFromToday(expiresInDays));
        reg.put("AppCode", "TT-501");
        reg.put("ApplicationLimit", 2);
        reg.put("UserPermissions", "{\"trip\":0,\"VISIT\":0}");
        reg.put("VersionCode", BuildConfig.VERSION_CODE);
        reg.put("VersionName", BuildConfig.VERSION_NAME);
        MRApplication.db.insert("Registration", null, reg);
        MRApplication.dbUtils.saveAppSetting("CustomerUrl", customerUrl);
        MRApplication.dbUtils.saveAppSetting("CustID", "501");
    }

    /** Registered and logged in as user 7 (isAdmin "1" for the admin side). */
    static void loggedIn(String customerUrl, int expiresInDays, String isAdmin) {
        registered(customerUrl, expiresInDays);
        ContentValues login = new ContentValues();
        login.put("ID", 7);
        login.put("CustID", 501);
        login.put("fullname", "Test User");
        login.put("username", "test");
        login.put("DeviceID", "");
        login.put("IsAdmin", isAdmin);
        login.put("Godown", "Main Location");
        login.put("UserPermission", "{}");
        login.put("CompanyCount", 1);
        login.put("GodownCount", 1);
        MRApplication.db.insert("LoginDetails", null, login);
        MRApplication.dbUtils.saveAppSetting("AppUser", "7");
        MRApplication.dbUtils.saveAppSetting("IsAdmin", isAdmin);
        MRApplication.dbUtils.saveAppSetting("CompanyID", "1");
        MRApplication.dbUtils.saveAppSetting("CompanyName", "Test Traders");
        MRApplication.dbUtils.saveAppSetting("Godown", "Main Location");
    }

    /**
     * Copies the stand-in server's rows of a table into the app's table, as the master download does:
     * the rows whose column key holds value (every row with key null), each column the app's table has.
     */
    static void copy(BackOfficeServer server, String table, String key, String value) {
        Set<String> cols = columns(table);
        for (Map<String, String> row : server.table(table)) {
            if (key != null && !value.equals(row.get(key))) continue;
            ContentValues v = new ContentValues();
            for (Map.Entry<String, String> e : row.entrySet())
                if (cols.contains(e.getKey().toLowerCase())) v.put(e.getKey(), e.getValue());
            MRApplication.db.insert(table, null, v);
        }
    }

    static void copy(BackOfficeServer server, String table) {
        copy(server, table, null, null);
    }

    /** The app table's column names, lower case. */
    static Set<String> columns(String table) {
        Set<String> cols = new HashSet<>();
        try (Cursor c = MRApplication.db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) cols.add(c.getString(1).toLowerCase());
        }
        return cols;
    }

    /** The licence's feature flags (Registration.UserPermissions, JSON). */
    static void features(String json) {
        MRApplication.db.execSQL("UPDATE Registration SET UserPermissions=?", new Object[]{json});
    }

    /** The logged-in user's menu rights (LoginDetails.UserPermission, JSON). */
    static void rights(String json) {
        MRApplication.db.execSQL("UPDATE LoginDetails SET UserPermission=?", new Object[]{json});
    }

    static String dateFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs what is queued on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Spinner.setSelection(int) as on a device: the listener runs after layout with the row's
     * view, not at once with a null view (Robolectric's default), which the screens cast to TextView.
     */
    static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The location and SMS-permission notices shown at start-up were seen already. */
    static void noticesSeen() {
        Utils.setLocationAlertShown(true);
        Utils.setSMSPermissionAlertShown(true);
    }

    /** FileProvider keeps its roots per authority in a static cache across tests: drop the earlier tests' folders. */
    static void forgetFileRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive there). */
    /** Waits until the app's HTTP calls have ended and their callbacks have run, so that none lands in the next test. */
    static void settle() {
        try {
            java.lang.reflect.Field client = com.velletec.pos.sale.networknew.RetrofitClient.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            okhttp3.OkHttpClient http = (okhttp3.OkHttpClient) client.get(null);
            if (http != null) idleUntil(() -> http.dispatcher().runningCallsCount() == 0 && http.dispatcher().queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
