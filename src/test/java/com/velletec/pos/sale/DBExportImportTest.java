/*
 * Checks that one call to backupDatabse writes exactly one MPOS2ODB_ file under the public
 * Documents folder, and that this file opens as a SQLite database holding the Registration row
 * written at login.
 */
package com.velletec.pos.sale;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Database backup. */
@RunWith(RobolectricTestRunner.class)
public class DBExportImportTest {

    @Test
    public void backupWritesACopyOfTheDatabase() {
        // The URL is only stored; the check below looks for the Registration values this call
        // writes, Test Traders and TT-501.
        DeviceState.loggedIn("http://127.0.0.1:1/app", 30, "0");
        DBExportImport.backupDatabse(RuntimeEnvironment.getApplication());

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
        File[] copies = dir.listFiles((d, name) -> name.startsWith("MPOS2ODB_"));
        assertNotNull(copies);
        assertEquals(1, copies.length);
        // The copy is opened read-only so that checking it cannot change it.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(copies[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = copy.rawQuery("SELECT customerName, AppCode FROM Registration", null)) {
            c.moveToFirst();
            assertEquals("Test Traders", c.getString(0));
            assertEquals("TT-501", c.getString(1));
        } finally {
            copy.close();
        }
    }
}
