/*
 * Static helpers that reach the app through MRApplication.mContext and, for settings and
 * permission sets, MRApplication.dbUtils, so both must be set before those methods run. Settings
 * are stored as strings in AppSettings through a private read/write pair. Flags are saved as "Yes"
 * or "No" and read as true only for "Yes". The permission sets are parsed from JSON on each call.
 * The search and server-row helpers turn user or server text into SQL.
 */
package com.velletec.pos.sale.helper;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.data.AppDataStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.BuildConfig;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: toasts, network and location state, the feature and user
 * permission sets, small settings kept in AppSettings, text layout for printing, QR codes.
 */
public class Utils {
    /**
     * Keys of the AppSettings rows read and written here; renaming a key makes the stored value
     * unreachable, and its getter then returns the default.
     */
    private static final String KEY_LAST_GROUP_LIST_MODE = "LastGroupListMode";
    private static final String KEY_LAST_CATEGORY_LIST = "LastCategoryList";
    private static final String KEY_DEFAULT_SEARCH_FIELD_FILTER = "DefaultSearchFieldFilter";
    private static final String KEY_IS_SEARCH_FIELD_FILTER = "IsSearchFieldFilter";
    private static final String KEY_DEFAULT_PRICE = "DefaultPriceList";
    private static final String KEY_LOCATION_ALERT_SHOWN = "LocationAlertShown";
    private static final String KEY_SMS_PERMISSION_ALERT_SHOWN = "SMSPermissionAlertShown";
    /** Characters ignored when matching a typed search against a name. */
    private static final String[] SEARCH_SPECIAL_CHARACTERS = {" ", ".", ",", "-", "_", "/", "\\", "(", ")", "&", "'", "\"", "*", "+", "#", "@"};

    private static int tabPosition = 0;

    private static Context context() {
        return MRApplication.mContext;
    }

    // ---- messages

    /** Shows a toast on the main thread, from whatever thread calls it. */
    public static void showToast(String message, int duration) {
        final Context context = context();
        // Toast.makeText needs a thread with a Looper, so calls from worker threads are posted to
        // the main looper instead of being shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
        }
    }

    public static void ToastTextThread(final Activity activity, final String message) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise; the activity, not the application, is the toast's context.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void showNoNetworkToast() {
        showToast("No Network Connection", Toast.LENGTH_LONG);
    }

    public static void showNetworkErrorToast() {
        showToast("Network Error ,Please Try Again", Toast.LENGTH_LONG);
    }

    public static void hideKeyBoard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    // ---- device state

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, and isConnected is false while a
        // connection is still being set up, so both count as offline.
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getApplicationVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    // ---- permission sets

    /**
     * The licensed features, from the Registration row's UserPermissions (JSON of
     * ApplicationPermissions); the class defaults when there is none.
     */
    public static ApplicationPermissions getApplicationFeatures() {
        // Needs MRApplication.dbUtils to be set; a blank or unparsable JSON value gives a fresh
        // ApplicationPermissions with its field defaults.
        ApplicationPermissions permissions = fromJson(MRApplication.dbUtils.getApplicationPermissions(), ApplicationPermissions.class);
        return permissions == null ? new ApplicationPermissions() : permissions;
    }

    /**
     * The logged-in user's menu rights, from LoginDetails.UserPermission (JSON of
     * UserMenuSettings); the class defaults when there is none.
     */
    public static UserMenuSettings getUserSettings() {
        UserMenuSettings settings = fromJson(MRApplication.dbUtils.getUserPermission(), UserMenuSettings.class);
        return settings == null ? new UserMenuSettings() : settings;
    }

    /** "GST" for GST companies (gstTax 1), "NA" without tax (gstTax 1000), else "VAT". */
    public static String gettaxType() {
        // Each call reads and parses the permission JSON again; every gstTax value other than 1
        // and 1000 gives "VAT".
        int gstTax = getApplicationFeatures().gstTax;
        if (gstTax == 1) return "GST";
        if (gstTax == 1000) return "NA";
        return "VAT";
    }

    private static <T> T fromJson(String json, Class<T> type) {
        // Null, empty or whitespace-only text gives null without calling Gson. Gson reports
        // malformed JSON as a RuntimeException, which also becomes null, so callers fall back to
        // defaults.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json.trim(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- settings kept in AppSettings

    private static String setting(String key) {
        return MRApplication.dbUtils.getAppSetting(key);
    }

    private static void saveSetting(String key, String value) {
        MRApplication.dbUtils.saveAppSetting(key, value);
    }

    public static boolean getLastGroupListMode() {
        // Only the exact text "Yes" reads as true; any other stored text reads as false.
        return setting(KEY_LAST_GROUP_LIST_MODE).equals("Yes");
    }

    public static void setLastGroupListMode(boolean groupMode) {
        saveSetting(KEY_LAST_GROUP_LIST_MODE, groupMode ? "Yes" : "No");
    }

    public static ArrayList<String> getLastCategoryList() {
        ArrayList<String> list = null;
        String json = setting(KEY_LAST_CATEGORY_LIST);
        // An empty setting skips parsing, malformed JSON is ignored, and the JSON literal null
        // makes Gson return null; all three end as an empty list.
        if (json.length() > 0) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (RuntimeException ignored) {
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static void setLastCategoryList(ArrayList<String> categories) {
        // A null list is saved as "[]", so it reads back as an empty list.
        saveSetting(KEY_LAST_CATEGORY_LIST, new Gson().toJson(categories == null ? new ArrayList<String>() : categories));
    }

    /** One of "Any", "Start With", "End With"; "Any" until the user picks another. */
    public static String getDefaultSearchFieldFilter() {
        String filter = setting(KEY_DEFAULT_SEARCH_FIELD_FILTER);
        return filter.length() == 0 ? "Any" : filter;
    }

    public static void setDefaultSearchFieldFilter(String filter) {
        saveSetting(KEY_DEFAULT_SEARCH_FIELD_FILTER, filter);
    }

    public static boolean getisSearchFieldFilter() {
        return setting(KEY_IS_SEARCH_FIELD_FILTER).equals("Yes");
    }

    /**
     * Stores the caller's text as it is, so the getter is true only if the caller passed exactly
     * "Yes".
     */
    public static void setisSearchFieldFilter(String yesNo) {
        saveSetting(KEY_IS_SEARCH_FIELD_FILTER, yesNo);
    }

    /** The default price list name; "" means none ("Not Applicable"). */
    public static String getdefaultPrice() {
        return setting(KEY_DEFAULT_PRICE);
    }

    public static void setdefaultPrice(String priceList) {
        saveSetting(KEY_DEFAULT_PRICE, priceList);
    }

    public static boolean getLocationAlertShown() {
        return setting(KEY_LOCATION_ALERT_SHOWN).equals("Yes");
    }

    public static void setLocationAlertShown(boolean shown) {
        saveSetting(KEY_LOCATION_ALERT_SHOWN, shown ? "Yes" : "No");
    }

    public static boolean getSMSPermissionAlertShown() {
        return setting(KEY_SMS_PERMISSION_ALERT_SHOWN).equals("Yes");
    }

    public static void setSMSPermissionAlertShown(boolean shown) {
        saveSetting(KEY_SMS_PERMISSION_ALERT_SHOWN, shown ? "Yes" : "No");
    }

    /** The page last selected on the tabbed home screen (kept while the app runs). */
    public static int getTabPosition() {
        return tabPosition;
    }

    public static void setTabPosition(int position) {
        tabPosition = position;
    }

    // ---- search

    /**
     * An SQL condition matching column against text with the SEARCH_SPECIAL_CHARACTERS removed from
     * both, so "ab12" finds "AB-12". filter: "Start With", "End With", anything else matches
     * anywhere.
     */
    public static String getReplaceSpecialCharacterForSearch(String column, String text, String filter) {
        // Each special character adds one more nested REPLACE around the column, sixteen in all.
        // The same characters are stripped from the typed text, so both sides compare in the same
        // form.
        String columnExpr = column;
        String plain = text == null ? "" : text;
        for (String special : SEARCH_SPECIAL_CHARACTERS) {
            columnExpr = "REPLACE(" + columnExpr + ",'" + special.replace("'", "''") + "','')";
            plain = plain.replace(special, "");
        }
        // After the loop the text holds no underscore, since underscore is in the list, and % is
        // removed here, so only the pattern built below places LIKE wildcards.
        plain = plain.replace("%", "").replace("'", "''");
        String pattern;
        // Example: text "ab-1" with "Start With" gives the pattern ab1%. SQLite's LIKE ignores
        // ASCII case by default, so a column value "AB-12" matches.
        if ("Start With".equals(filter)) {
            pattern = plain + "%";
        } else if ("End With".equals(filter)) {
            pattern = "%" + plain;
        } else {
            pattern = "%" + plain + "%";
        }
        return columnExpr + " like '" + pattern + "'";
    }

    public static String getReplaceSpecialCharacterForSearch(String column, String text) {
        return getReplaceSpecialCharacterForSearch(column, text, "Any");
    }

    /** Index of value in array, or 0 when it is not there. */
    public static int getPositionOfArrayString(String[] array, String value) {
        // A null array, a null value or a missing value all give 0, the same as a match at index
        // 0. Elements must be non-null, because equals is called on them.
        if (array != null && value != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    // ---- text for printing

    public static String getSeperatorline(String character, int length) {
        return repeat(character, length);
    }

    public static String getNextLineCharaters(String lineFeed, int count) {
        return repeat(lineFeed, count);
    }

    /**
     * A count of zero or less returns the empty string.
     */
    private static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /** Cuts text into pieces of at most size characters. */
    public static String[] getsplitByNumber(String text, int size) {
        return splitEqually(text, size).toArray(new String[0]);
    }

    public static List<String> splitEqually(String text, int size) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        // Example: "abcdefg" with size 3 gives "abc", "def", "g", the last piece holding what
        // remains; empty text gives an empty list.
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }

    /** The characters of text from index from up to (not including) index to. */
    public static String getsplitByposition(String text, int from, int to) {
        // Needs 0 <= from <= to <= length, else substring throws StringIndexOutOfBoundsException.
        return text.substring(from, to);
    }

    public static DecimalFormat getDecimalFormat(int integerDigits, int fractionDigits) {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        // setMaximumIntegerDigits drops leading digits beyond the limit, so with integerDigits 3
        // the value 12345 prints as "345". Fractions round half-even, and trailing zeros go, so
        // 2.50 prints as "2.5".
        format.setMaximumIntegerDigits(integerDigits);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(fractionDigits);
        return format;
    }

    // ---- dates

    public static boolean isValidDate(String date) {
        // The length check rejects forms SimpleDateFormat would still parse, such as single-digit
        // months or days, or trailing extra text.
        if (date == null || date.length() != 10) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Non-lenient parsing rejects out-of-range fields, such as month 13 or a day past the
        // month's end, instead of rolling them over.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** The date itself when it is a valid yyyy-MM-dd date, else today's date. */
    public static String getValidDate(String date) {
        if (isValidDate(date)) {
            return date;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    // ---- images and files

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without an intrinsic
        // size, and createBitmap rejects sizes below 1, so such drawables become a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** QR code for the thermal printers. */
    public static Bitmap getQrCode(String content) {
        return qrCode(content, 250);
    }

    /** Larger QR code (e-invoice IRN data). */
    public static Bitmap getQrCode2(String content) {
        return qrCode(content, 300);
    }

    /** QR code sized for the A4/A5 PDFs. */
    public static Bitmap getQrCodePaymentPDF(String content) {
        return qrCode(content, 150);
    }

    /**
     * Encoding errors give null instead of an exception, so callers must handle a null bitmap;
     * size is the side of the square in pixels.
     */
    private static Bitmap qrCode(String content, int size) {
        try {
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The Saudi e-invoice (ZATCA) QR text: Base64 of the TLV fields seller name (1), VAT number (2),
     * time stamp (3), invoice total (4) and VAT total (5).
     */
    public static String getSAQrCodeString(AppDataStore dbUtils, String voucherDate, double total, double taxTotal) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        writeTlv(tlv, 1, dbUtils.getCompanyDisplayName());
        writeTlv(tlv, 2, dbUtils.getGstin());
        writeTlv(tlv, 3, voucherDate);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language; a
        // total of 115 becomes "115.00".
        writeTlv(tlv, 4, String.format(Locale.ENGLISH, "%.2f", total));
        writeTlv(tlv, 5, String.format(Locale.ENGLISH, "%.2f", taxTotal));
        return Base64.encodeToString(tlv.toByteArray(), Base64.NO_WRAP);
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        // Each field is one tag byte, one length byte, then the UTF-8 bytes; write(int) keeps only
        // the low 8 bits, so lengths up to 255 fit. Tag 4 with "115.00" writes 4, 6 and six
        // characters.
        out.write(tag);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Deletes the folder's contents and the folder itself. */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    // ---- rows sent by the back office

    /**
     * The server's "INSERT INTO table(cols) VALUES " head and its "(v,…),(v,…)" tuples, run as one insert per
     * tuple with each value (quoted text, NULL or a number) bound as a parameter, all or none; a head naming
     * another table, or anything else, throws.
     */
    public static void insertServerRows(SQLiteDatabase db, String table, String sqlIns, String queries) {
        // The head must match in full and name exactly this table, with Pattern.quote keeping the
        // table's characters literal. The captured column list may hold only letters, digits,
        // underscores, spaces and commas.
        Matcher head = Pattern.compile("(?i)\\s*INSERT\\s+INTO\\s+" + Pattern.quote(table) + "\\s*\\(([\\w\\s,]+)\\)\\s*VALUES\\s*").matcher(sqlIns);
        if (!head.matches()) throw new IllegalArgumentException("Not an insert into " + table + ": " + sqlIns);
        String tuples = queries.trim();
        // open accepts an optional comma and the "(" that starts the next tuple. value reads a
        // quoted text with doubled quotes inside, NULL, or a signed decimal number with an
        // optional exponent, plus the comma or ")" after it.
        Matcher open = Pattern.compile("\\s*,?\\s*\\(").matcher(tuples);
        Matcher value = Pattern.compile("(?i)\\s*(?:'((?:[^']++|'')*)'|(NULL)|([-+]?[0-9]*\\.?[0-9]+(?:E[-+]?[0-9]+)?))\\s*([,)])").matcher(tuples);
        // All inserts share one transaction: any throw skips setTransactionSuccessful, so
        // endTransaction in finally rolls every row back.
        db.beginTransaction();
        try {
            // at is the parse position; empty or whitespace-only queries skip the loop and commit
            // nothing.
            for (int at = 0; at < tuples.length(); ) {
                if (!open.region(at, tuples.length()).lookingAt()) throw new IllegalArgumentException("Not a value tuple: " + tuples.substring(at));
                at = open.end();
                ArrayList<Object> values = new ArrayList<>();
                String marks = "";
                do {
                    if (!value.region(at, tuples.length()).lookingAt()) throw new IllegalArgumentException("Not a value: " + tuples.substring(at));
                    at = value.end();
                    // Quoted text is unescaped, so O''Neil becomes O'Neil. NULL binds null, whole
                    // numbers bind as Long, and numbers with a dot or exponent bind as Double. A
                    // whole number beyond the long range throws NumberFormatException and rolls
                    // everything back.
                    values.add(value.group(1) != null ? value.group(1).replace("''", "'") : value.group(3) == null ? null
                            : value.group(3).matches("[-+]?[0-9]+") ? (Object) Long.valueOf(value.group(3)) : Double.valueOf(value.group(3)));
                    marks += marks.isEmpty() ? "?" : ",?";
                } while (value.group(4).equals(","));
                // Example: (1,'a',NULL),(2.5,'b',7) runs two inserts binding [1, "a", null] and
                // [2.5, "b", 7]. Only the table and the matched column list enter the SQL text.
                db.execSQL("INSERT INTO " + table + "(" + head.group(1) + ") VALUES (" + marks + ")", values.toArray());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
