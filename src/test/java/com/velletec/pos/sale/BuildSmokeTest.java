package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The build's chain: merged manifest, aapt's resource apk, R, AAR classes, the app theme and the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {

    @Test
    public void resourcesThemeAndFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        assertEquals("MPOS", app.getString(R.string.app_name));

        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TypedValue primary = new TypedValue();
        assertTrue(themed.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true));
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), primary.data);
        new MaterialButton(themed); // needs a Theme.MaterialComponents theme

        // on a device the public folders lie in external storage; Robolectric keeps them apart unless told
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File pdf = new File(dir, "bill.pdf");
        pdf.createNewFile();
        Uri uri = FileProvider.getUriForFile(app, BuildConfig.APPLICATION_ID + ".fileprovider", pdf);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velletec.pos.sale.nano.fileprovider", uri.getAuthority());
    }
}
