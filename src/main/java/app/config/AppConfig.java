package app.config;

import com.velletec.pos.sale.BuildConfig;

public final class AppConfig {
    /** Debug logging switch read by app.log.Logger; follows the build type. */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    private AppConfig() {
    }
}
