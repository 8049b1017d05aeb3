/*
 * Holds the SQL that creates SalesSOrderDetails, a keyless table with no autoincrement id.
 */
package app.db.schema;

public class SalesSOrderDetailsSchema {

    public static String createTableSql = "Create Table if not Exists SalesSOrderDetails(MID INTEGER,VchId INTEGER,ServerID INTEGER,AndroidId INTEGER,VchNumber VARCHAR); ";
}
