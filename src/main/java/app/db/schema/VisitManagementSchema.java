/*
 * Defines the VisitManagement table and an ALTER statement that adds PurposeOfVisit, its last
 * column, to tables created without it.
 */
package app.db.schema;

public class VisitManagementSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS VisitManagement(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VisitId INTEGER," +
            "TripId INTEGER," +
            "customerId INTEGER," +
            "LID INTEGER," +
            "LedgerName VARCHAR," +
            "CheckStatus INTEGER," +
            "CheckInTime VARCHAR," +
            "CheckOutTime VARCHAR," +
            "Remarks VARCHAR," +
            "Active INTEGER," +
            "PurposeOfVisit VARCHAR);";

    /**
     * Existing visits read 'REGULAR'. On a fresh table, an insert that leaves the column out
     * stores NULL.
     */
    public static String addPurposeOfVisitColumnSql = "ALTER TABLE VisitManagement ADD COLUMN PurposeOfVisit VARCHAR DEFAULT 'REGULAR'";
}
