/*
 * Defines the keyless ReceiptBillCart table and an ALTER statement that adds its BName column.
 */
package app.db.schema;

public class ReceiptBillCartSchema {

    public static String createTableSql = "Create Table if not Exists ReceiptBillCart(LID int," +
            "MODID int," +
            "CollectionAmt REAL," +
            "CompanyId int," +
            "selectStatus int," +
            "BName VARCHAR);";

    /**
     * On older tables, rows already present get an empty-string BName.
     */
    public static String addBNameColumnSql = "ALTER TABLE ReceiptBillCart ADD COLUMN BName VARCHAR DEFAULT ''";

}
