/*
 * Defines ExpenseCategoryMaster. Its Active column is VARCHAR, so it is compared as text, unlike
 * the INTEGER Active of CostCenterMaster.
 */
package app.db.schema;

public class ExpenseCategoryMasterSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS ExpenseCategoryMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "EID INTEGER," +
            "ExpenseCategory VARCHAR," +
            "Active VARCHAR);";
}
