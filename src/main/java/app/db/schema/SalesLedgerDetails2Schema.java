/*
 * Holds the statement that creates SalesLedgerDetails2 if it is absent, with the same columns and
 * types as SalesLedgerDetails.
 */
package app.db.schema;

public class SalesLedgerDetails2Schema {

    public static String
            createSalesLedgerDetails2Table = "Create Table if not Exists SalesLedgerDetails2(MID INTEGER,VchId INTEGER, Ledger VARCHAR,Rate REAL," +
            " Amount REAL,CompanyId INTEGER); ";
}
