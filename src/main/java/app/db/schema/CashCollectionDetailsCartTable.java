/*
 * Creates CashCollectionDetailsCart, holding a count and total per CurrencyDID, without the MID
 * column of CashCollectionDetails.
 */
package app.db.schema;

public class CashCollectionDetailsCartTable {
    public static String createTableSql = "Create Table if Not exists CashCollectionDetailsCart(_id INTEGER PRIMARY KEY AUTOINCREMENT,CurrencyDID INTEGER,CurrencyCount INTEGER,TotalAmount REAL);";
}
