/*
 * Application subclass that builds process-wide state at startup and exposes it through static
 * fields read elsewhere, for example by DBExportImport. onCreate stores the application context,
 * opens the writable database and wraps it in AppDataStore, and creates the API service, the
 * shared formats and a cached thread pool. It then starts the Sunmi printer service and registers
 * a receiver for connectivity and package-named SENDSMS broadcasts. The statics filled in onCreate
 * stay null until it has run.
 */
package com.velletec.pos.sale;

import app.data.AppDataStore;
import app.data.DatabaseHelper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.velletec.pos.sale.datatypes.DeviceAndAndroidDetails;
import com.velletec.pos.sale.helper.LocationController;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.ApiService;
import com.velletec.pos.sale.networknew.RetrofitClient;
import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;
import com.velletec.pos.sale.receiver.NetworkChangeReceiver;

import com.rt.printerlibrary.bean.UsbConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MRApplication extends Application {


    public static Context mContext;
    public static Calendar calender;
    public static DatabaseHelper dbHandler;
    public static SQLiteDatabase db;
    /**
     * Pads s with size spaces on both sides, then cuts out size characters around the middle. For
     * s = "ab" and size 6 the padded text has 14 characters, mid is 7, start is 4 and end is 10,
     * giving "  ab  ". With size 5 the window is 4 to 9, so the extra space lands on the left.
     * When s is longer than size, both ends of s are cut off.
     */
    public static String center(final String s, final int size)
    {
        final String format = String.format("%" + size + "s%s%" + size + "s", "", s, "");
        final float mid = (format.length() / 2);
        final float start = mid - (size / 2);
        final float end = start + size;
        return format.substring((int) start, (int) end);
    }

    public static SimpleDateFormat dateFormat;
    public static DecimalFormat decimal;
    public static AppDataStore dbUtils;
    public static LocationController locationController;
    public static ApiService api;
    public static DeviceAndAndroidDetails getAndroidAndDetails() {
        DeviceAndAndroidDetails m_deviceAndAndroidDetails = new DeviceAndAndroidDetails();
        long m_version;
        String m_release;
        String manufacturer;
        String model;
        // ANDROID_ID is read through mContext, so this must not be called before onCreate.
        String m_androidId = Settings.Secure.getString(MRApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        m_deviceAndAndroidDetails.m_androidId = m_androidId;
        manufacturer = Build.MANUFACTURER;
        m_deviceAndAndroidDetails.manufacturer = manufacturer;
        model = Build.MODEL;
        m_deviceAndAndroidDetails.model = model;
        m_version = Build.VERSION.SDK_INT;
        m_release = Build.VERSION.RELEASE;
        // SDK_INT fits in an int, so the cast back from long loses nothing.
        m_deviceAndAndroidDetails.version = (int) m_version;
        m_deviceAndAndroidDetails.versionRelease = m_release;
        return m_deviceAndAndroidDetails;
    }

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    static MRApplication instance;
    /**
     * The chosen USB printer device and its configuration, kept statically so any screen can reach
     * them; the getters and setters below only read and write these fields.
     */
    public static UsbDevice selectedUSBDevice = null;
    public static UsbConfigBean selectedUSBConfigBean = null;
    public static UsbDevice getSelectedUSBDevices() {
        return selectedUSBDevice;
    }
    public static void setSelectedUSBDevices(UsbDevice selectedUSBDevice) {
        MRApplication.selectedUSBDevice = selectedUSBDevice;
    }
    public static UsbConfigBean getSelectedUSBConfigBean() {
        return selectedUSBConfigBean;
    }
    public static void setSelectedUSBConfigBean(UsbConfigBean selectedUSBConfigBean) {
        MRApplication.selectedUSBConfigBean = selectedUSBConfigBean;
    }
    /**
     * Appends one entry per call to errorlog.txt in Documents/MPOS2.O/Dev_Doc: a newline, a
     * yyyy-MM-dd HH:mm:ss timestamp, the activity name and the error text, separated by "::".
     * createNewFile does nothing when the file already exists, and the stream opens in append
     * mode, so earlier entries are kept. A new SimpleDateFormat is made on each call, so
     * concurrent callers never share one.
     */
    public static void writeErrorLogToFile(String activityName, String error) {

        File sd;

        if (Build.VERSION.SDK_INT >= 30) {
            sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Dev_Doc/");
        } else {
            sd = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Dev_Doc/");
        }
        if (!sd.exists()) {
            sd.mkdirs();
        }
        File file = new File(sd, "errorlog.txt");

        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file, true);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos)) {
                Date date = Calendar.getInstance().getTime();
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDate = dateFormat.format(date);
                outputStreamWriter.append("\n" + strDate + "::" + activityName + " :: " + error);
            }
        } catch (IOException e) {
            // Write failures are only logged; the caller is never told.
            Log.e("Exception", "File write failed: " + e);
        }

    }
    /**
     * Created in onCreate; getCachedThreadPool returns null before then.
     */
    ExecutorService cachedThreadPool = null;

    public ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, and the
     * Application object is created on the main thread, so runnables posted here run on the main
     * thread.
     */
    private final Handler handler = new Handler();

    public Handler getHandler() {
        return handler;
    }

    public static MRApplication getInstance() {
        return instance;
    }

    NetworkChangeReceiver mNetworkReceiver;
    IntentFilter mIntentFilterNetwork;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        instance = this;
        cachedThreadPool = Executors.newCachedThreadPool();
        dbHandler = new DatabaseHelper(mContext);
        // getWritableDatabase opens or creates the database, so DatabaseHelper's create or upgrade
        // work happens here on the main thread, before any screen opens.
        db = dbHandler.getWritableDatabase();
        // AppDataStore receives the open database handle, so this line must come after the one
        // above.
        dbUtils = new AppDataStore(db);
        locationController = new LocationController();
        api = RetrofitClient.getApiService();
        decimal = Utils.getDecimalFormat(18, 3);
        calender = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        init();
        networkChangeReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the Sunmi printer service that init started.
        SunmiPrintHelper.getInstance().deInitSunmiPrinterService(this);
    }

    private void init() {
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);//init Sunmi Service
    }

    private void networkChangeReceiver() {

        mNetworkReceiver = new NetworkChangeReceiver();
        mIntentFilterNetwork = new IntentFilter();
        // On Android 7 and later, CONNECTIVITY_ACTION reaches only receivers registered at run
        // time, as this one is. The second action is an app-specific broadcast named after the
        // package.
        mIntentFilterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilterNetwork.addAction(this.getPackageName() + ".SENDSMS");
        registerNetworkBroadcastForNougat();

    }

    private void registerNetworkBroadcastForNougat() {
        // From Android 13 (TIRAMISU), registerReceiver takes an export flag. RECEIVER_EXPORTED
        // lets broadcasts from other apps reach the receiver, while older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNetworkReceiver, mIntentFilterNetwork, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNetworkReceiver, mIntentFilterNetwork);
        }
    }
}
