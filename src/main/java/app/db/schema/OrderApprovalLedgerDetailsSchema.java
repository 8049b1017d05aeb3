/*
 * Holds the SQL that creates OrderApprovalLedgerDetails, a keyless table of ledger names and
 * amounts.
 */
package app.db.schema;

public class OrderApprovalLedgerDetailsSchema {

    public static String createTableSql = "Create Table if not Exists OrderApprovalLedgerDetails(ServerId INTEGER,MasterId INTEGER,Ledger VARCHAR,Amount REAL)";
}
