/*
 * Holds the statement that creates SalesLedgerDetails if it is absent; the table has no key, so
 * the same ledger row can be stored twice.
 */
package app.db.schema;

public class SalesLedgerDetailsSchema {

    public static String
            createSalesLedgerDetailsTable = "Create Table if not Exists SalesLedgerDetails(MID INTEGER,VchId INTEGER, Ledger VARCHAR,Rate REAL," +
            " Amount REAL,CompanyId INTEGER); ";
}
