/*
 * Holds the SQL that creates AdditionalLedger, whose seven columns are all VARCHAR.
 */
package app.db.schema;

public class AdditionalLedgerTable {
    public static String createTableSql = "Create Table if not Exists AdditionalLedger(vch VARCHAR, Led VARCHAR, Rate VARCHAR, Amt VARCHAR, Vat VARCHAR,Type VARCHAR,TaxType VARCHAR);";
}
