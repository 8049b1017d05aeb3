/*
 * Holds the SQL that creates the LedgerUnblockingRequest table. IF NOT EXISTS makes reruns a
 * no-op, and because the table has no key column, duplicate rows are all kept.
 */
package app.db.schema;

public class LedgerUnblockingRequestSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS LedgerUnblockingRequest " +
            "(ServerId INTEGER," +
            "CustomerId INTEGER," +
            "CompanyId INTEGER," +
            "UserId INTEGER," +
            "LID INTEGER," +
            "RequestStatus INTEGER," +
            "RequestDate VARCHAR" +
            ");";
}
