/*
 * Runs the app's launch path under Robolectric against a local BackOfficeServer and records the
 * screen it reaches. start prepares a logged-in device and builds the manifest's launcher
 * activity. It then idles until a dialog appears, another screen starts or the launcher finishes.
 * activityClass turns each intent's class name into an Activity class, texts gathers the visible
 * strings that get printed, and save draws the screen, with any showing dialog, into a PNG. The
 * server stops in a finally block, so it goes down even when a step throws.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the back-office stand-in on 127.0.0.1, then MRApplication and the launcher
 * MainActivity under Robolectric on a device that was activated and logged in earlier (its
 * AppSettings.CustomerUrl, RegistrationApiUrl, SmsApiUrl and Registration.AppUrl point at the
 * stand-in). MainActivity re-checks the licence with the server; the screen it reaches is printed
 * (title and visible texts) and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            DeviceState.loggedIn(server.url(), 30, "0");
            // the registration and SMS hosts too (the licence refresh, countries and states, pending SMS)
            MRApplication.dbUtils.saveAppSetting("RegistrationApiUrl", server.url());
            MRApplication.dbUtils.saveAppSetting("SmsApiUrl", server.url());
            // The launcher entry of the manifest: MainActivity.
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = Robolectric.buildActivity(activityClass(launch.getComponent().getClassName()), launch).setup().get();
            // The launcher's checks run on loopers, so the test idles until one of three outcomes
            // is visible. peekNextStartedActivity leaves the started intent queued for the step
            // below.
            DeviceState.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    || shadowOf(main).peekNextStartedActivity() != null || main.isFinishing());
            Activity screen = main;

            // getNextStartedActivity takes the intent that the peek left. When there is one, that
            // screen is built and set up so its layout is what gets reported; otherwise
            // MainActivity itself is the screen.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
            }
            // The latest dialog may already have been dismissed. One that is not showing is
            // dropped, so it is neither printed nor drawn.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog = null;
            }

            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Title: " + screen.getTitle());
            for (String text : texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            if (dialog != null) {
                System.out.println("Dialog:");
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    System.out.println("  " + text);
                }
            }
            File png = save(screen, dialog);
            System.out.println("Saved: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * A name absent from the classpath becomes an IllegalStateException that carries the name. A
     * class that is not an Activity fails in asSubclass with a ClassCastException instead.
     */
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build yet (README, \"Not yet in the build\")", e);
        }
    }

    /**
     * Walks the tree depth first in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree, and texts that are blank after trimming are left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The activity's window with the open dialog (if any) drawn centred over it. */
    private static File save(Activity screen, Dialog dialog) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A decor view that was never laid out reports a size of 0, so the bitmap falls back to
        // 1080 x 1920.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // A dialog window that was never laid out is measured here at most nine tenths of the
            // canvas width (972 px on 1080) and at most the full height, so it has a size to
            // centre.
            if (top.getWidth() == 0) {
                top.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            }
            // The translucent black fill dims the screen under the dialog. save and restore keep
            // the centring shift to the dialog draw; for example, a 972 px dialog on a 1080 px
            // canvas starts 54 px from the left.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and mkdirs creates target when it is
        // missing.
        File out = new File("target/start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
