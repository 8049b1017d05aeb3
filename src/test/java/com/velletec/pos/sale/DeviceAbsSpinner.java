package com.velletec.pos.sale;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's AbsSpinner shadow calls the selection listener at once with no selected view;
 * on a device the listener runs after layout with the row's view. This shadow leaves
 * setSelection to the framework, as a device does.
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinner extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner real;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Direct_.class, real).setSelection(position);
    }

    /** Spinners get this shadow too, so the method above finds its own shadow type on them. */
    @Implements(android.widget.Spinner.class)
    public static class OnSpinner extends DeviceAbsSpinner {
    }

    @ForType(value = AbsSpinner.class, direct = true)
    interface Direct_ {
        @Direct
        void setSelection(int position);
    }
}
