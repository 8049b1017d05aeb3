/*
 * Holds the SQL for the ProductionDetails table and one ALTER that adds UnitRate to tables created
 * before UnitRate was listed. The table has no key, so its rows are tied together only by a shared
 * MID and VchId.
 */
package app.db.schema;

public class ProductionDetailsSchema {

    public static String createTableSql = "Create Table if Not exists ProductionDetails(MID INTEGER," +
            "VchId INTEGER," +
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
     * Existing rows get UnitRate 0. On a freshly created table the column already exists, so this
     * statement would fail there with a duplicate-column error.
     */
    public static String addUnitRateColumnSql = "ALTER TABLE ProductionDetails ADD COLUMN UnitRate REAL DEFAULT 0";

}
