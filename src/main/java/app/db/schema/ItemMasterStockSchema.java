/*
 * Holds the SQL text for the ItemMasterStock table: a CREATE TABLE IF NOT EXISTS statement with
 * the full column list, and one ALTER TABLE ADD COLUMN statement for each column that a table
 * built from an older list may lack. The create statement is skipped when the table exists, so
 * only the ALTERs add columns to it. The table declares no key, so duplicate rows are kept.
 */
package app.db.schema;

public class ItemMasterStockSchema {

    /**
     * No column here has a DEFAULT. A fresh table therefore stores NULL for an omitted ASQty,
     * while a table that gained ASQty by ALTER gives 0.0.
     */
    public static String createItemMasterStockSql = "Create Table if not Exists ItemMasterStock(Date VARCHAR,CompanyId int,ItemID int,ItemName varchar,OpeningQty real,SQty REAL,SRQty REAL,PQty REAL,PRQty REAL,STINQty REAL,STOUT REAL,CLQty REAL,MLSTKQty REAL,DQty REAL,Unit VARCHAR,TripId INTEGER,RPDQty REAL,AOpeningQty real,ASQty REAL,ASRQty REAL,APQty REAL,APRQty REAL,ASTINQty REAL,ASTOUT REAL,ACLQty REAL,AMLSTKQty REAL,ADQty REAL,AUnit VARCHAR,ARPDQty REAL,Godown VARCHAR,GRVQty REAL,AGRVQty REAL,DVNQty REAL,ADVNQty REAL);";
    /**
     * Every ALTER names a column that is already in the create statement, so in SQLite it fails
     * with a duplicate column error unless the table lacks that column.
     */
    public static String addAOpeningQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN AOpeningQty REAL DEFAULT 0.0";
    public static String addASQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ASQty REAL DEFAULT 0.0";
    public static String addASRQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ASRQty REAL DEFAULT 0.0";
    public static String addAPQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN APQty REAL DEFAULT 0.0";
    public static String addAPRQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN APRQty REAL DEFAULT 0.0";
    public static String addASTINQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ASTINQty REAL DEFAULT 0.0";
    public static String addASTOUTColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ASTOUT REAL DEFAULT 0.0";
    public static String addACLQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ACLQty REAL DEFAULT 0.0";
    public static String addAMLSTKQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN AMLSTKQty REAL DEFAULT 0.0";
    public static String addADQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ADQty REAL DEFAULT 0.0";
    public static String addAUnitColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN AUnit VARCHAR DEFAULT ''";
    public static String addARPDQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ARPDQty REAL DEFAULT 0.0";

    public static String addGodownColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN Godown VARCHAR DEFAULT ''";
    public static String addGRVQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN GRVQty REAL DEFAULT 0.0";
    public static String addAGRVQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN AGRVQty REAL DEFAULT 0.0";
    public static String addDVNQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN DVNQty REAL DEFAULT 0.0";
    public static String addADVNQtyColumnSql = "ALTER TABLE ItemMasterStock ADD COLUMN ADVNQty REAL DEFAULT 0.0";



}
