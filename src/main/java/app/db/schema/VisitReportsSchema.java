/*
 * Defines the keyless VisitReports table. Check-in and check-out times are stored as VARCHAR and
 * positions as REAL latitude and longitude pairs. The doubled spaces before some types in the
 * string are ordinary whitespace to SQL.
 */
package app.db.schema;

public class VisitReportsSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS VisitReports (ServerId INTEGER," +
            "userId INTEGER," +
            "TripId INTEGER," +
            "LedgerName VARCHAR," +
            "CheckInTime  VARCHAR," +
            "CheckOutTime  VARCHAR," +
            "InLatitude  REAL," +
            "InLongitude REAL," +
            "OutLatitude REAL," +
            "OutLongitude REAL," +
            "Remarks VARCHAR," +
            "OrderCount INTEGER," +
            "OrderValue REAL," +
            "ReceiptCount INTEGER," +
            "ReceiptValue REAL," +
            "PurposeOfVisit  VARCHAR," +
            "ContactNo  VARCHAR," +
            "ContactPerson  VARCHAR," +
            "Designation  VARCHAR);";
}
