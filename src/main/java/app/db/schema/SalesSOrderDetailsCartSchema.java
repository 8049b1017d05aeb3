/*
 * Holds the SQL that creates SalesSOrderDetailsCart, keyed by an AUTOINCREMENT _id, with Active
 * stored as text.
 */
package app.db.schema;

public class SalesSOrderDetailsCartSchema {

    public static String createTableSql = "Create Table if not Exists SalesSOrderDetailsCart(_id INTEGER PRIMARY KEY AUTOINCREMENT,ServerID INTEGER,AndroidId INTEGER,VchNumber VARCHAR,Active VARCHAR); ";
}
