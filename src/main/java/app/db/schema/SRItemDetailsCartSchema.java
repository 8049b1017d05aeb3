/*
 * Holds the SQL for the sales return item cart. createTableSql builds the full table on a fresh
 * database. The twenty-two ALTER statements of versions 19 and 36 bring an older table up to the
 * same columns.
 */
package app.db.schema;

/**
 * Item cart of the sales return screens.
 */
public class SRItemDetailsCartSchema {

    /**
     * The last twenty-two of the forty-nine columns, IPLRate through SRDUnit, are exactly those
     * the ALTER statements add, listed in the same order. When an older table already held the
     * first twenty-seven, a SELECT * after the upgrade returns every column in the same position
     * as on a fresh table.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS SRItemDetailsCart(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER,PartyID INTEGER,PriceList VARCHAR,ItemId INTEGER,EQty VARCHAR,Qty REAL," +
            "Unit VARCHAR,ERPQty VARCHAR,RPQty REAL,EDQty VARCHAR,DQty REAL,EFQty VARCHAR,FQty REAL," +
            "ERate VARCHAR,Rate REAL,DiscType VARCHAR,EDisc VARCHAR,Disc REAL,DiscAmt REAL,TotalAMT REAL," +
            "RTDisc REAL,RTDiscval REAL,RTTotalAMT REAL,DDisc REAL,DDiscval REAL,DTotalAMT REAL,IPLRate REAL," +
            "IPLUnit VARCHAR,ConvQty REAL,DConvQty REAL,RPConvQty REAL,RDConvQty REAL,QtyString VARCHAR," +
            "DQtyString VARCHAR,RPQtyString VARCHAR,RDQtyString VARCHAR,RPUnit VARCHAR,DUnit VARCHAR," +
            "RDUnit VARCHAR,AConvQty REAL,ADConvQty REAL,ARPConvQty REAL,ARDConvQty REAL,RateUnit VARCHAR," +
            "SRTUnit VARCHAR,SDUnit VARCHAR,SRPUnit VARCHAR,SRDUnit VARCHAR);";

    /**
     * Unit conversion columns (version 19) and the selected-unit columns (version 36). They fail
     * as duplicates on a table built by createTableSql.
     */
    public static String upgradeV19Sql1 = "ALTER TABLE SRItemDetailsCart ADD COLUMN IPLRate REAL DEFAULT 0.0";
    /**
     * Each statement adds one column, because SQLite allows only one per ALTER. REAL columns
     * default to 0.0 and VARCHAR ones to '', so cart rows already present read those values rather
     * than null.
     */
    public static String upgradeV19Sql2 = "ALTER TABLE SRItemDetailsCart ADD COLUMN IPLUnit VARCHAR DEFAULT ''";
    public static String upgradeV19Sql3 = "ALTER TABLE SRItemDetailsCart ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql4 = "ALTER TABLE SRItemDetailsCart ADD COLUMN DConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql5 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RPConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql6 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RDConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql7 = "ALTER TABLE SRItemDetailsCart ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql8 = "ALTER TABLE SRItemDetailsCart ADD COLUMN DQtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql9 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RPQtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql10 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RDQtyString VARCHAR DEFAULT ''";
    public static String upgradeV19Sql11 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RPUnit VARCHAR DEFAULT ''";
    public static String upgradeV19Sql12 = "ALTER TABLE SRItemDetailsCart ADD COLUMN DUnit VARCHAR DEFAULT ''";
    public static String upgradeV19Sql13 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RDUnit VARCHAR DEFAULT ''";
    public static String upgradeV19Sql14 = "ALTER TABLE SRItemDetailsCart ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql15 = "ALTER TABLE SRItemDetailsCart ADD COLUMN ADConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql16 = "ALTER TABLE SRItemDetailsCart ADD COLUMN ARPConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql17 = "ALTER TABLE SRItemDetailsCart ADD COLUMN ARDConvQty REAL DEFAULT 0.0";
    public static String upgradeV19Sql18 = "ALTER TABLE SRItemDetailsCart ADD COLUMN RateUnit VARCHAR DEFAULT ''";
    /**
     * SQLite appends each added column. Running these four after the eighteen version 19
     * statements therefore leaves SRTUnit, SDUnit, SRPUnit and SRDUnit last, as in createTableSql.
     */
    public static String upgradeV36Sql1 = "ALTER TABLE SRItemDetailsCart ADD COLUMN SRTUnit VARCHAR DEFAULT ''";
    public static String upgradeV36Sql2 = "ALTER TABLE SRItemDetailsCart ADD COLUMN SDUnit VARCHAR DEFAULT ''";
    public static String upgradeV36Sql3 = "ALTER TABLE SRItemDetailsCart ADD COLUMN SRPUnit VARCHAR DEFAULT ''";
    public static String upgradeV36Sql4 = "ALTER TABLE SRItemDetailsCart ADD COLUMN SRDUnit VARCHAR DEFAULT ''";
}
