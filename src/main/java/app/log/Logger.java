package app.log;

import android.util.Log;

import app.config.AppConfig;

public class Logger {
    public static void info(String tag, String message) {
        // Messages are dropped unless AppConfig.DEBUG is set, so release builds log nothing here.
        if (!AppConfig.DEBUG) return;
        Log.i(tag, message);
    }
}
