/*
 * Builds a themed Context for a view from its XML attributes. The materialThemeOverlay style
 * resolved through the attribute set, the default style attribute and the default style becomes
 * the base of a ContextThemeWrapper. A theme named on the view itself is then forced on top of it.
 * Each private reader obtains one TypedArray and recycles it before returning a resource id, with
 * 0 meaning none.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemedContexts {
    private static final int[] THEME_ATTRS = {
        android.R.attr.theme,
        R.attr.theme
    };
    private static final int[] STYLE_ATTRS = {
        R.attr.materialThemeOverlay
    };

    /**
     * android:theme wins over R.attr.theme; returns 0 when neither is set.
     */
    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme = array.getResourceId(0, 0);
        int overlay = array.getResourceId(1, 0);
        array.recycle();
        return theme != 0 ? theme : overlay;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int style = array.getResourceId(0, 0);
        array.recycle();
        return style;
    }

    /**
     * Returns the given context unchanged when no style overlay resolves, or when it already wraps
     * that same style id according to getThemeResId().
     */
    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleResId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        boolean alreadyWrapped =
            context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
        if (styleResId == 0 || alreadyWrapped) {
            return context;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, styleResId);
        // The theme id is read from the original context, and applyStyle with force set to true
        // lets its values replace those the overlay has already set.
        int appearanceResId = readThemeResId(context, attrs);
        if (appearanceResId != 0) {
            wrapper.getTheme().applyStyle(appearanceResId, true);
        }
        return wrapper;
    }
}
