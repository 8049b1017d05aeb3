/*
 * Holds the statement that creates ItemBOMDetails if it is absent; with no key or unique
 * constraint, inserting the same row twice stores it twice.
 */
package app.db.schema;

public class ItemBomDetailsSchema {

    public static String
            createItemBomDetailsTable = "Create Table if not Exists ItemBOMDetails(ServerID INTEGER," +
            "BOMItemID INTEGER,BOMUnit VARCHAR," +
            "BOM VARCHAR,BOMQty REAL,ItemName VARCHAR,ItemUnit VARCHAR,Qty REAL," +
            "Rate REAL,ItemType VARCHAR,CompanyId INTEGER,ClosingBal REAL,Godown VARCHAR)";
}
