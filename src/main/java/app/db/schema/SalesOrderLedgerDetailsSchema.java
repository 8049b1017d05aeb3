/*
 * Holds the create statement for SalesOrderLedgerDetails, a keyless table of ledger, rate and
 * amount rows tagged with MID, VchId and CompanyId.
 */
package app.db.schema;

public class SalesOrderLedgerDetailsSchema {

    public static String createSalesOrderLedgerDetailsSql="Create Table if not Exists SalesOrderLedgerDetails(MID INTEGER,VchId INTEGER," +
            " Ledger VARCHAR, Rate REAL, Amount REAL,CompanyId INTEGER) ";
}
