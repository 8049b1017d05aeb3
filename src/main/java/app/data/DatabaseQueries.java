package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the helper needs while it upgrades the schema. It works on the handle it is given, so the
 * reads see the upgrade transaction's own changes.
 */
public class DatabaseQueries {

    private final SQLiteDatabase db;

    public DatabaseQueries(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The godown stored under the Godown key of AppSettings at login, or "" when none is stored.
     */
    public String getDefaultGodown() {
        String godown = "";
        Cursor cursor = db.rawQuery("Select Value from AppSettings Where Keys=?", new String[]{"Godown"});
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            godown = cursor.getString(0);
        }
        cursor.close();
        return godown;
    }
}
