/*
 * Moves the app's SQLite database file between its private database path and folders under the
 * shared Documents directory. Import either copies a file named after the database with a trailing
 * "1" from the MPOS2.O/Import folder, or streams a content Uri the caller supplies; in both cases
 * the bytes are written over the live database file. Backup and export both run Utils.deleteFiles
 * on the MPOS2.O/DataBase folder and then write a timestamped copy there. Export then offers that
 * copy through a share chooser. Export reads MRApplication.mContext and MRApplication.dbUtils, so
 * it needs the application's onCreate to have run first.
 */
package com.velletec.pos.sale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.data.DatabaseHelper;

import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class DBExportImport {

    /** Copies the database file from the public Import folder over the app's database. */
    public static void ImportDatabse(Context ctx) {
        try {
            File sd;

            // From API 30 the public Documents folder is resolved through
            // getExternalStoragePublicDirectory; older releases build the same path by hand from
            // the external storage root.
            if (Build.VERSION.SDK_INT >= 30) {
                sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Import/");
            } else {
                sd = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Import/");
            }

            // The folder is created even when no import file is there yet, so after a File Not
            // Found result the path already exists for the next attempt.
            if (!sd.exists()) {
                sd.mkdirs();
            }

            File dbFile = Environment.getDataDirectory();

            String DATABASE_NAME = "//data//" + ctx.getPackageName() + "//databases//" + DatabaseHelper.DB_NAME;

            // The expected source name is the database name with "1" appended: a database named
            // pos.db would be looked for as pos.db1.
            File f = new File(sd,
                    DatabaseHelper.DB_NAME + "1");
            File currentDB = ctx.getDatabasePath(DatabaseHelper.DB_NAME); // the app database (under /data/data/<package>/databases on a phone)

            // Nothing is copied unless the app database has already been created and the import
            // file is present; if either is missing the user sees File Not Found.
            if (currentDB.exists() && f.exists()) {
                final FileInputStream inputStream = new FileInputStream(f);
                // Opening a FileOutputStream truncates the current database file, so its contents
                // are replaced wholesale by the imported bytes.
                final OutputStream output = new FileOutputStream(currentDB.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks; read returns -1 at end of file, which the > 0 test
                // treats as the end.
                while ((length = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                output.close();
                inputStream.close();

                Toast.makeText(ctx, "DB Import Completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "File Not Found", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure is shown to the user as the exception's text.
            e.printStackTrace();
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a timestamped copy of the app database into the DataBase folder with no user
     * feedback; failures only reach the stack trace.
     */
    public static void backupDatabse(Context ctx) {
        Calendar c = Calendar.getInstance();


        try {
            File sd;

            if (Build.VERSION.SDK_INT >= 30) {
                sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
            } else {
                sd = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
            }
            File dbFile = Environment.getDataDirectory();

            String DATABASE_NAME = "//data//" + ctx.getPackageName() + "//databases//" + DatabaseHelper.DB_NAME;

            File currentDB = ctx.getDatabasePath(DatabaseHelper.DB_NAME); // the app database (under /data/data/<package>/databases on a phone)

            if (currentDB.exists()) {
                // Utils.deleteFiles runs on the DataBase folder first, and the exists check that
                // follows recreates the folder in case that call removed it.
                Utils.deleteFiles(sd);
                if (!sd.exists()) {
                    sd.mkdirs();
                }
                final FileInputStream inputStream = new FileInputStream(currentDB);

                // The name is MPOS2ODB_ followed by the Calendar's milliseconds since the epoch,
                // taken when the method started.
                final File file = new File(sd, "MPOS2ODB_" + c.getTimeInMillis());

                if (!file.exists()) {
                    file.createNewFile();
                }

                final OutputStream output = new FileOutputStream(file.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                output.close();
                inputStream.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same copy as backupDatabse, then hands the new file to a share chooser. Unlike
     * backupDatabse, it reports failures in a toast and returns before any sharing is attempted.
     */
    public static void exportDatabse(Context ctx) {
        Calendar c = Calendar.getInstance();
        // This stays null when the app database does not exist yet, and that is how the File Not
        // Found branch below is reached.
        File file = null;

        try {
            File sd;

            if (Build.VERSION.SDK_INT >= 30) {
                sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
            } else {
                sd = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DataBase/");
            }
            File dbFile = Environment.getDataDirectory();

            String DATABASE_NAME = "//data//" + ctx.getPackageName() + "//databases//" + DatabaseHelper.DB_NAME;

            File currentDB = ctx.getDatabasePath(DatabaseHelper.DB_NAME); // the app database (under /data/data/<package>/databases on a phone)

            if (currentDB.exists()) {
                Utils.deleteFiles(sd);
                if (!sd.exists()) {
                    sd.mkdirs();
                }
                final FileInputStream inputStream = new FileInputStream(currentDB);

                file = new File(sd, "MPOS2ODB_" + c.getTimeInMillis());

                if (!file.exists()) {
                    file.createNewFile();
                }

                final OutputStream output = new FileOutputStream(file.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                output.close();
                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (file == null) {
            Toast.makeText(ctx, "File Not Found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // FileProvider turns the app-private file path into a content Uri under the authority
        // "package name + .fileprovider". That authority, with a path covering the DataBase
        // folder, must be declared for the app; otherwise getUriForFile throws
        // IllegalArgumentException, which reaches the caller because this runs outside the try.
        Uri fileURI = FileProvider.getUriForFile(MRApplication.mContext, MRApplication.mContext.getPackageName() + ".fileprovider", file);
        // The subject identifies the sender by joining customer, user, godown and version name
        // from AppDataStore with "|".
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MPOS 2.O(" + MRApplication.dbUtils.getCustomerName() + "|" + MRApplication.dbUtils.getUserName() + "|" + MRApplication.dbUtils.getGodown() + "|v" + MRApplication.dbUtils.getVersionName() + ") mobile db");
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        // createChooser makes the user pick the target app instead of using a default one.
        ctx.startActivity(Intent.createChooser(sendIntent, "Export database"));

    }

    public static void ImportDatabse(Context context, Uri fileUri) {
        try {
            File dataDirectory = Environment.getDataDirectory();
            String DATABASE_NAME = "//data//" + context.getPackageName() + "//databases//" + DatabaseHelper.DB_NAME;

            File sourceFile = new File(fileUri.getPath());
            File destFile = context.getDatabasePath(DatabaseHelper.DB_NAME);

            // Try-with-resources closes both streams even when the copy throws; the output is
            // opened on the database path, which truncates it.
            try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
                 FileOutputStream outputStream = new FileOutputStream(destFile)) {

                // openInputStream can return null, for example when the providing app has crashed;
                // turning that into an IOException lets the catch below report it.
                if (inputStream == null) {
                    throw new IOException("Failed to open input stream for URI: " + fileUri);
                }

                byte[] buffer = new byte[1024];
                int bytesRead;

                // Copies until read signals end of stream with -1.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                Toast.makeText(context, "DB Import Completed", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
