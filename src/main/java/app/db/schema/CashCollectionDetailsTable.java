/*
 * Creates CashCollectionDetails, which unlike the cart table copies each denomination's name and
 * value and carries an MID column.
 */
package app.db.schema;

public class CashCollectionDetailsTable {
    public static String createTableSql = "Create Table if Not exists CashCollectionDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,MID INTEGER,CurrencyDID INTEGER,CurrencyDName VARCHAR,CurrencyDValue REAL,CurrencyCount INTEGER,TotalAmount REAL);";
}
