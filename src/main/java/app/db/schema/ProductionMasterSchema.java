/*
 * Holds the SQL for the ProductionMaster table and the three ALTER statements that add its cost
 * columns. The create statement already ends with EffectiveCost, AdditionalCost and
 * TotalProductionCost, the same three the ALTERs add, so a new table needs none of the ALTERs. Its
 * _id is an AUTOINCREMENT primary key.
 */
package app.db.schema;

public class ProductionMasterSchema {

    /**
     * Some names carry a leading space inside the string, as before Narration. SQL treats that as
     * ordinary whitespace, so the column is still named Narration.
     */
    public static String createTableSql = "Create Table if Not exists ProductionMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VchId INTEGER," +
            "VoucherNo VARCHAR, " +
            "VoucherDate VARCHAR," +
            "Godown VARCHAR, " +
            "Status INTEGER, " +
            " Narration VARCHAR, " +
            "Lattitude REAL, " +
            "Longitude REAL, " +
            "accuracy REAL," +
            "UserID INTEGER," +
            "CompanyId INTEGER," +
            "PRDItemID INTEGER," +
            "PRDItemName VARCHAR," +
            "EPRDQty REAL," +
            "SelectedUnit VARCHAR," +
            "PRDQty REAL," +
            "PRDUnit VARCHAR," +
            "BOMName VARCHAR," +
            "ConvertQty REAL," +
            "AConvertQty REAL," +
            "TConvertQty REAL," +
            "FirstUnit VARCHAR," +
            "SecondUnit VARCHAR," +
            "ThirdUnit VARCHAR," +
            "MUNOD INTEGER," +
            "ALTUNOD INTEGER," +
            "TUNOD INTEGER," +
            "BatchName VARCHAR," +
            "ExpiryDate VARCHAR," +
            "Prefix VARCHAR," +
            "Suffix VARCHAR," +
            "VoucherNumber VARCHAR," +
            "FinId INTEGER," +
            "TripId INTEGER," +
            "VisitId INTEGER," +
            "CreatedTime VARCHAR," +
            "UpdatedTime VARCHAR," +
            "EffectiveCost REAL," +
            "AdditionalCost REAL," +
            "TotalProductionCost REAL)";

    /**
     * With defaults of 0, upgraded rows report a cost of zero rather than NULL. Nothing in the
     * schema keeps TotalProductionCost equal to the other two costs combined.
     */
    public static String addEffectiveCostColumnSql = "ALTER TABLE ProductionMaster ADD COLUMN EffectiveCost REAL DEFAULT 0";
    public static String addAdditionalCostColumnSql = "ALTER TABLE ProductionMaster ADD COLUMN AdditionalCost REAL DEFAULT 0";
    public static String addTotalProductionCostColumnSql = "ALTER TABLE ProductionMaster ADD COLUMN TotalProductionCost REAL DEFAULT 0";

}
