package app.res;

import com.velletec.pos.sale.R;

/** Theme attributes read by app.theme.ThemedContexts (AppCompat's theme and Material's theme overlay). */
public final class AppAttrs {
    public static final int THEME_OVERLAY = R.attr.theme;
    public static final int STYLE_OVERLAY = R.attr.materialThemeOverlay;

    private AppAttrs() {
    }
}
