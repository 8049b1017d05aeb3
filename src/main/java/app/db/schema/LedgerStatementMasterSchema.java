/*
 * Holds the LedgerStatementMaster create statement and five ALTERs. Each ALTER adds one of the
 * later columns to a table created without it.
 */
package app.db.schema;

public class LedgerStatementMasterSchema {

    /**
     * With AUTOINCREMENT, SQLite never reuses the _id of a deleted row, so each new row gets a
     * value above the largest one ever issued.
     */
    public static String createLedgerStatementMasterSql="Create Table IF NOT EXISTS LedgerStatementMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER,ServerID INTEGER,MasterID INTEGER,PartyID INTEGER,VchDate VARCHAR,VchType VARCHAR," +
            "VchNo VARCHAR,DrAmount REAL,CrAmount REAL,ChqDate VARCHAR,PostStatus INTEGER," +
            "VchTypeMain VARCHAR,Narration VARCHAR,VchNote VARCHAR,LedgerMasterId INTEGER,RunningBalance REAL);";

    /**
     * After migration, existing rows read '' here. In a fresh table, a row inserted without
     * VchTypeMain reads NULL.
     */
    public static String addVchTypeMainColumnSql="ALTER TABLE LedgerStatementMaster ADD COLUMN VchTypeMain VARCHAR DEFAULT ''";
    public static String addNarrationColumnSql="ALTER TABLE LedgerStatementMaster ADD COLUMN Narration VARCHAR DEFAULT ''";
    public static String addVchNoteColumnSql="ALTER TABLE LedgerStatementMaster ADD COLUMN VchNote VARCHAR DEFAULT ''";
    public static String addLedgerMasterIdColumnSql="ALTER TABLE LedgerStatementMaster ADD COLUMN LedgerMasterId INTEGER DEFAULT 0";
    /**
     * RunningBalance starts at 0 on every existing row; the ALTER computes no balance.
     */
    public static String addRunningBalanceColumnSql="ALTER TABLE LedgerStatementMaster ADD COLUMN RunningBalance REAL DEFAULT 0";
}
