/*
 * Holds the SQLite create statement for the ProductionBOMCart table, with REAL quantities and
 * rates beside unit names, plus one ALTER string that adds UnitRate.
 */
package app.db.schema;

public class ProductionBomCartSchema {

    /**
     * AUTOINCREMENT makes SQLite never reuse the _id of a deleted row, so ids only grow.
     */
    public static String createProductionBomCartSql = "Create Table if not Exists ProductionBOMCart(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "PRDItemID INTEGER," +
            "EPRDQty REAL," +
            "SelectedUnit VARCHAR," +
            "PRDQty REAL," +
            "PRDUnit VARCHAR," +
            "BOMName VARCHAR," +
            "BOMItemName VARCHAR," +
            "BOMItemQty REAL," +
            "BOMItemUnit VARCHAR," +
            "BOMItemRate REAL," +
            "BOMItemType VARCHAR," +
            "TotalAMT REAL," +
            "BOMConvQty REAL," +
            "BOMAConvQty REAL," +
            "BOMQtyString VARCHAR," +
            "CompanyId INTEGER," +
            "Godown VARCHAR," +
            "FirstUnit VARCHAR," +
            "SecondUnit VARCHAR," +
            "ThirdUnit VARCHAR," +
            "MUNOD INTEGER," +
            "ALTUNOD INTEGER," +
            "TUNOD INTEGER," +
            "UnitRate REAL)";

    /**
     * UnitRate is already the last column of the create statement, so this ALTER fails as a
     * duplicate on new tables; on older tables it gives existing rows 0.
     */
    public static String addUnitRateSql = "ALTER TABLE ProductionBOMCart ADD COLUMN UnitRate REAL DEFAULT 0";

}
