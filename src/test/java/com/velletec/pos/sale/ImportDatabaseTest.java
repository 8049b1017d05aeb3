/*
 * Covers importing a database onto the device. Settings asks for confirmation, and
 * ImportRequestActivity then registers a request with the server and enables its save button. The
 * server's verification code opens a file chooser, and the picked file replaces the app's
 * database. The file to import is this device's own backup with the customer name changed, so the
 * replacement can be seen afterwards. Because the app ends itself with System.exit after the copy,
 * the test installs a SecurityManager that records the status and throws instead. A second test
 * points the app at a local HTTP server that answers 503 and expects a network error.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.velletec.pos.sale.activity.ImportRequestActivity;
import com.velletec.pos.sale.activity.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import app.data.DatabaseHelper;
import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A database is imported onto the device after the server approves the request. */
@RunWith(RobolectricTestRunner.class)
public class ImportDatabaseTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        // Switches on real spinner behaviour through DeviceState for the screens in this class.
        DeviceState.realSpinners();
        server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 30, "0");
        ContentValues cs = new ContentValues();
        cs.put("CompanyId", 1);
        // A CommonSettings row for company 1 is inserted, and loadSettings follows so the app's
        // loaded settings include it.
        MRApplication.db.insert("CommonSettings", null, cs);
        MRApplication.dbUtils.loadSettings();
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /** The database to import: this device's backup, as another device of the same customer would have it. */
    private static File otherDevicesDatabase() {
        // backupDatabse writes a copy of the app's database into the public Documents folder under
        // MPOS2.O/DataBase.
        DBExportImport.backupDatabse(RuntimeEnvironment.getApplication());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
        // The first file with the MPOS2ODB_ prefix is taken as that backup.
        File copy = dir.listFiles((d, name) -> name.startsWith("MPOS2ODB_"))[0];
        SQLiteDatabase other = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The changed customer name is what the test later looks for in the device database to
        // prove the import replaced it.
        other.execSQL("UPDATE Registration SET customerName=?", new Object[]{"Imported Traders"});
        other.close();
        return copy;
    }

    @Test
    public void approvedRequestImportsTheChosenDatabase() {
        File importFile = otherDevicesDatabase();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Screens.click(settings, R.id.btnImportDB);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Answering the confirmation with the positive button leads on to ImportRequestActivity.
        Screens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idle();
        ImportRequestActivity screen = Screens.next(settings, ImportRequestActivity.class);

        // The save button is enabled once the request is registered, so waiting on it makes the
        // server's ImportDBRequest row available to read.
        DeviceState.idleUntil(() -> screen.findViewById(R.id.prdlistSave).isEnabled());
        Map<String, String> request = server.table("ImportDBRequest").get(0);
        assertEquals("501", request.get("customerId"));
        assertEquals("7", request.get("UserId"));

        EditText code = screen.findViewById(R.id.reqConvref);
        // A code the test expects the server to reject: a toast says so and no chooser is started.
        Screens.reach(code).setText("000000");
        Screens.click(screen, R.id.prdlistSave);
        DeviceState.idleUntil(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The VerificationCode stored with the server's request row passes the check.
        Screens.reach(code).setText(request.get("VerificationCode"));
        Screens.click(screen, R.id.prdlistSave);
        // Peeking waits without taking the intent, which the next line then takes.
        DeviceState.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT intent, carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The app ends itself once the file is copied in; the test keeps the JVM alive and sees the exit.
        SecurityManager before = System.getSecurityManager();
        // A one-element array lets the anonymous manager write the status; -1 remains if no exit
        // is attempted.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Hands back the backup's file Uri as if it had been picked in the chooser; the import
            // runs inside this call up to the exit.
            shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(importFile)));
        } catch (SecurityException expected) {
            // System.exit(0) after the import
        } finally {
            // The earlier manager is restored whatever happened, so later tests are not stopped
            // from exiting.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertEquals("DB Import Completed", ShadowToast.getTextOfLatestToast());
        // The device database is opened directly, read-only, to read the customer name brought in
        // with the imported file.
        File db = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME);
        SQLiteDatabase imported = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = imported.rawQuery("SELECT customerName FROM Registration", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Imported Traders", c.getString(0));
        } finally {
            imported.close();
        }
    }

    @Test
    public void requestAnsweredWithAnErrorStatusShowsANetworkError() throws Exception {
        // the activation server is down for maintenance and answers 503 to every request
        com.sun.net.httpserver.HttpServer down = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 503 and, with -1 as the length, no response body.
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        try {
            // Registration's AppUrl is pointed at the failing server so the screen's request goes
            // there.
            MRApplication.db.execSQL("UPDATE Registration SET AppUrl=?", new Object[]{"http://127.0.0.1:" + down.getAddress().getPort()});
            ImportRequestActivity screen = Robolectric.buildActivity(ImportRequestActivity.class).setup().get();
            DeviceState.idleUntil(() -> "Network Error ,Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
            // After the failed request the save button stays disabled.
            assertFalse(screen.findViewById(R.id.prdlistSave).isEnabled());
        } finally {
            down.stop(0);
        }
    }
}
