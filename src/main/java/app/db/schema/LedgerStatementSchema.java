/*
 * Holds the create statement for LedgerStatement, a keyless table with debit and credit ledger and
 * amount columns.
 */
package app.db.schema;

public class LedgerStatementSchema {

    public static String createLedgerStatementSql = "Create Table if not Exists LedgerStatement(VchID INTEGER,VoucherNo VARCHAR,Date VARCHAR,VchType VARCHAR,DrLedger VARCHAR,DrAmount REAL,CrLedger VARCHAR,CrAmount REAL,CompanyId INTEGER);";
}
