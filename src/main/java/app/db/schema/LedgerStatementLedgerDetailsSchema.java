/*
 * Holds the create statement for LedgerStatementLedgerDetails: ledger names with CrAmount and
 * DrAmount columns, keyed by an auto-incrementing _id.
 */
package app.db.schema;

public class LedgerStatementLedgerDetailsSchema {

    public static String createLedgerStatementLedgerDetailsSql="Create Table IF NOT EXISTS LedgerStatementLedgerDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerID INTEGER,ServerMID INTEGER,LedgerName VARCHAR,CrAmount REAL,DrAmount REAL);";
}
