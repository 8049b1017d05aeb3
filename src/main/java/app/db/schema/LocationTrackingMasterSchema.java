/*
 * Holds the SQL that creates LocationTrackingMaster, plus an ALTER that adds locationAddress to an
 * existing table that lacks it. IF NOT EXISTS leaves such a table unchanged, so the ALTER is the
 * only way that column is added.
 */
package app.db.schema;

public class LocationTrackingMasterSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS LocationTrackingMaster (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "customerId INTEGER," +
            "TripId INTEGER," +
            "TrackTime VARCHAR," +
            "latitude REAL," +
            "longitude REAL," +
            "accuracy REAL," +
            "Status INTEGER," +
            "Provider VARCHAR," +
            "DistanceKM REAL," +
            "Speed REAL," +
            "BatteryStatus REAL," +
            "locationAddress VARCHAR" +
            ");";

    /**
     * The create statement already has locationAddress, so running this on a table it made fails
     * with a duplicate-column error. Rows that exist when the ALTER runs get '' rather than NULL.
     */
    public static String addLocationAddressSql =  "ALTER TABLE LocationTrackingMaster ADD COLUMN locationAddress VARCHAR DEFAULT ''";

}
