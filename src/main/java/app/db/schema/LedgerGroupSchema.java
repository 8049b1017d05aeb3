/*
 * Holds the create statement for LedgerGroup, whose _id is an auto-incrementing row key.
 */
package app.db.schema;

public class LedgerGroupSchema {

    public static String createLedgerGroupSql="Create Table if not exists LedgerGroup(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ID INTEGER,GroupName VARCHAR,Parent VARCHAR,DayAllocation VARCHAR,CompanyId INTEGER);";
}
