/*
 * Holds the SQL that creates SalesReturnBillDetails. Its int columns get INTEGER affinity in
 * SQLite, the same as INTEGER.
 */
package app.db.schema;

public class SalesReturnBillDetailsSchema {
    public static String createTableSql = "Create Table if not Exists SalesReturnBillDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,MID int,MODID int,BillName VARCHAR,BillAmount REAL,BalanceAmt REAL,Amount REAL,CompanyId int);";
}
