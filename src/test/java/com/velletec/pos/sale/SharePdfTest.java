package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.activity.TransactionReportActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** J29: a bill and the sales report shared as PDF files through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class SharePdfTest {

    /**
     * Public storage as on a device (inside external storage), and FileProvider's roots read afresh: it keeps
     * them in a static cache, which would still hold an earlier test's storage folder.
     */
    static void shareStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        DeviceState.forgetFileRoots();
    }

    /** The PDF the share chooser hands on, read through the FileProvider URI, copied to target/report-pdfs. */
    static File shared(Activity screen, String name) throws Exception {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velletec.pos.sale.nano.fileprovider", uri.getAuthority());
        // the file behind the URI (opening it through the resolver would close a ParcelFileDescriptor,
        // which Robolectric on Java 17 can't without java.io opened to it)
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/"), uri.getLastPathSegment());
        assertEquals(uri, FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.velletec.pos.sale.nano.fileprovider", file));
        File out = ReportPdf.file(name);
        Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    @Test
    public void billAndSalesReportAreSharedAsPdf() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String today = DeviceState.dateFromToday(0);
        long bill = ReportData.sale("S/0027", today, 11, "Anand Stores", 1,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        ReportData.sale("S/0028", today, 12, "Bharat Agencies", 1,
                new Object[]{102, "Rice 1kg", "1006", 2, 61.5, 5.0});

        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                .putExtra("REQUEST", "SALES").putExtra("ID", (int) bill).putExtra("isEstimate", false);
        TransactionsReportDetailsActivity details = Robolectric.buildActivity(TransactionsReportDetailsActivity.class, i).setup().get();
        Screens.click(details, R.id.btnShare);
        String text = ReportPdf.text(shared(details, "share-bill.pdf")).replaceAll("\\s+", " ");
        for (String s : new String[]{"S/0027", "Anand Stores", "Bath", "Rice", "200.00", "615.00", "881.75"}) {
            assertTrue("bill PDF lacks " + s + ": " + text, text.contains(s));
        }

        Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", "SALES");
        TransactionReportActivity report = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
        Screens.click(report, R.id.imgShare);
        String rep = ReportPdf.text(shared(report, "share-sales-report.pdf")).replaceAll("\\s+", " ");
        for (String s : new String[]{"S/0027", "S/0028", "Anand Stores", "Bharat Agencies", "881.75", "129.15"}) {
            assertTrue("report PDF lacks " + s + ": " + rep, rep.contains(s));
        }
    }
}
