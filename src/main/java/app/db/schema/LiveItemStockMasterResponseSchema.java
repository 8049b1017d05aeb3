/*
 * Holds the SQL that creates LiveItemStockMasterResponse, whose AUTOINCREMENT _id never reuses the
 * id of a deleted row.
 */
package app.db.schema;

public class LiveItemStockMasterResponseSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS LiveItemStockMasterResponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,CompanyId INTEGER,MID INTEGER,ItemID INTEGER,MLCSTK REAL);";

}
