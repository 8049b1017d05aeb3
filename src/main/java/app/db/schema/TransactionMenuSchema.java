/*
 * Holds the create statement for TransactionMenuDetails. It has no key, so duplicate MenuName rows
 * are allowed.
 */
package app.db.schema;

public class TransactionMenuSchema {
    public static String createTable = "Create Table if Not Exists TransactionMenuDetails(" +
            "MenuName VARCHAR," +
            "DisplayName VARCHAR," +
            "Icon INTEGER," +
            "Type VARCHAR," +
            "Active INTEGER);";
}
