/*
 * Holds the SQL that creates SalesReturnLedgerDetails, a keyless table of ledger, rate and amount
 * rows.
 */
package app.db.schema;

public class SalesReturnLedgerDetailsSchema {

    public static String createTableSql = "Create Table if not Exists SalesReturnLedgerDetails(MID INTEGER,VchId INTEGER, Ledger VARCHAR,Rate REAL, Amount REAL,CompanyId INTEGER);";

}
