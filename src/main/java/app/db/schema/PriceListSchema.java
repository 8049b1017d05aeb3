/*
 * SQL that creates the PriceList table, keyed by an autoincrement _id, with separate ID and
 * CompanyId columns.
 */
package app.db.schema;

public class PriceListSchema {

    public static String createTable = "CREATE TABLE IF NOT EXISTS PriceList ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ID INTEGER," +
            "PriceList varchar," +
            "CompanyId INTEGER" +
            ");";


}
