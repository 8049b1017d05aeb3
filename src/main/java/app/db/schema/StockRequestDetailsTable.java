/*
 * Holds the SQL creating StockRequestDetails, plus ALTER statements that add ConvQty, QtyString
 * and AConvQty to an older table lacking them.
 */
package app.db.schema;

/**
 * StockRequestDetailsTable
 * ---------------------------------------------------------------------------
 * SQLite table holding the item rows of a Stock Request voucher.
 */
public class StockRequestDetailsTable {
   /**
    * Rows migrated by the ALTERs read 0.0 in the conversion columns and an empty QtyString. Each
    * ALTER fails if its column already exists.
    */
   public static String createTableSql="Create Table if not Exists StockRequestDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER, ItemName VARCHAR,Qty REAL,EQty REAL,Unit varchar,CompanyId INTEGER,ConvQty REAL,QtyString VARCHAR,AConvQty REAL)";


    public static String addConvQtyColumnSql = "ALTER TABLE StockRequestDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";
    
    public static String addQtyStringColumnSql = "ALTER TABLE StockRequestDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";
    
     public static String addAConvQtyColumnSql = "ALTER TABLE StockRequestDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";
}
