/*
 * Defines ReceiptDetails, which stores bill lines under a local AUTOINCREMENT _id. Its MID is not
 * unique, so many lines can share one MID.
 */
package app.db.schema;

public class ReceiptDetailsSchema {

    public static String createTableSql = "Create Table if not Exists ReceiptDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "MID int," +
            "MODID int," +
            "BillName VARCHAR," +
            "BillAmount REAL," +
            "BalanceAmt REAL," +
            "Amount REAL," +
            "CompanyId int);";

}
