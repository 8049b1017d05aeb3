package app.log;

import android.util.Log;

import com.velletec.pos.sale.BuildConfig;

public class Logger {
    public static void info(String tag, String message) {
        // Messages are dropped unless BuildConfig.DEBUG is set, so release builds log nothing here.
        if (!BuildConfig.DEBUG) return;
        Log.i(tag, message);
    }
}
