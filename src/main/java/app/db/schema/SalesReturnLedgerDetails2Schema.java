/*
 * Holds the SQL that creates SalesReturnLedgerDetails2, with the same columns as
 * SalesReturnLedgerDetails.
 */
package app.db.schema;

public class SalesReturnLedgerDetails2Schema {

    public static String createTableSql = "Create Table if not Exists SalesReturnLedgerDetails2(MID INTEGER,VchId INTEGER, Ledger VARCHAR,Rate REAL, Amount REAL,CompanyId INTEGER);";

}
