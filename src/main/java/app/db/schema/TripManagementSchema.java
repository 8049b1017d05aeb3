/*
 * Holds the SQL that creates the TripManagement table, keyed by an auto-incrementing _id, only
 * when no table of that name exists.
 */
package app.db.schema;

public class TripManagementSchema {
    // Creating Table to manage Trip
    public static String tripManagementCreateSql = "Create Table IF NOT EXISTS TripManagement (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "TripId INTEGER,customerId INTEGER,userId INTEGER," +
            "godown VARCHAR,startKm REAL,endKm REAL,startTime VARCHAR,endTime VARCHAR,Active INTEGER);";
}
