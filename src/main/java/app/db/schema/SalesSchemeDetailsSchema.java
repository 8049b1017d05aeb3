/*
 * Holds the SQL that creates SalesSchemeDetails, a keyless table. Because of IF NOT EXISTS, later
 * column changes to this string never reach an existing table unless a separate ALTER is run.
 */
package app.db.schema;

public class SalesSchemeDetailsSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS SalesSchemeDetails " +
            "(MID INTEGER," +
            "VchId INTEGER," +
            "CompanyId INTEGER," +
            "SchemeFor INTEGER," +
            "ItemId INTEGER," +
            "DiscType VARCHAR," +
            "EDisc REAL," +
            "DiscAmt REAL," +
            "EQty REAL," +
            "Qty REAL," +
            "Unit VARCHAR," +
            "ConvQty REAL," +
            "AConvQty REAL" +
            ");";


}
