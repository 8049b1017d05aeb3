/*
 * Holds the create statement for SalesOrderLedgerDetails2, whose columns match
 * SalesOrderLedgerDetails exactly.
 */
package app.db.schema;

public class SalesOrderLedgerDetails2Schema {

    public static String createSalesOrderLedgerDetails2Sql="Create Table if not Exists SalesOrderLedgerDetails2(MID INTEGER,VchId INTEGER, " +
            "Ledger VARCHAR, Rate REAL, Amount REAL,CompanyId INTEGER) ";
}
