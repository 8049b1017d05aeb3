package app.db.schema;

/**
 * Item cart of the stock transfer, request, unload, damage and physical stock screens.
 */
public class STItemDetailsCartSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS STItemDetailsCart(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER,ItemId INTEGER,EQty VARCHAR,Qty REAL,Unit VARCHAR,PrimQty REAL,EDQty VARCHAR,DQty REAL," +
            "DUnit VARCHAR,ConvQty REAL,DConvQty REAL,QtyString VARCHAR,DQtyString VARCHAR,AConvQty REAL,ADConvQty REAL);";

    /**
     * The unit conversion columns (version 19). They fail as duplicates on a table built by
     * createTableSql.
     */
    public static String upgradeV19Sql1 = "ALTER TABLE STItemDetailsCart ADD COLUMN DUnit VARCHAR DEFAULT ''";
    public static String upgradeV19Sql2 = "ALTER TABLE STItemDetailsCart ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql3 = "ALTER TABLE STItemDetailsCart ADD COLUMN DConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql4 = "ALTER TABLE STItemDetailsCart ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql5 = "ALTER TABLE STItemDetailsCart ADD COLUMN DQtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql6 = "ALTER TABLE STItemDetailsCart ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql7 = "ALTER TABLE STItemDetailsCart ADD COLUMN ADConvQty REAL DEFAULT 0.0";
}
