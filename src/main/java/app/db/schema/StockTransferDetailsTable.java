/*
 * Holds the SQL creating StockTransferDetails, plus ALTER statements that add seven columns to
 * older tables. Each item row has a second, D-prefixed set of quantity, unit and conversion
 * columns beside the plain set.
 */
package app.db.schema;

public class StockTransferDetailsTable {
   public static String createTableSql="Create Table if not Exists StockTransferDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER, ItemName VARCHAR," +
        
           "Qty REAL,EQty REAL,Unit varchar,CompanyId INTEGER,DQty REAL,EDQty REAL,DUnit varchar,ConvQty REAL,DConvQty REAL,QtyString VARCHAR,DQtyString VARCHAR,AConvQty REAL,ADConvQty REAL)";
	

    /**
     * Migrated rows get a single space as DUnit, not the empty string that the text ALTERs below
     * use. Code testing for an empty DUnit will therefore not match them.
     */
    public static String addDUnitColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN DUnit VARCHAR DEFAULT ' '";


    public static String addConvQtyColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String addDConvQtyColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN DConvQty REAL DEFAULT 0.0";
    public static String addQtyStringColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";
    
     public static String addDQtyStringColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN DQtyString VARCHAR DEFAULT ''";
    
    public static String addAConvQtyColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String addADConvQtyColumnSql = "ALTER TABLE StockTransferDetails ADD COLUMN ADConvQty REAL DEFAULT 0.0";
    
}
