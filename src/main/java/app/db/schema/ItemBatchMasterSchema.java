/*
 * Holds the statement that creates ItemBatchMaster only when no table of that name exists yet.
 */
package app.db.schema;

public class ItemBatchMasterSchema {


    public static String
            createItemBatchMasterTable = "CREATE TABLE IF NOT EXISTS ItemBatchMaster(itemID INTEGER,batch VARCHAR,Stock REAL,expDate VARCHAR,CompanyId INTEGER);";
}
