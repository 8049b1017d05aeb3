/*
 * Holds SQL text for the ItemDetailsCart table: one statement that creates it with its full column
 * set, and one ALTER statement for each column after STKNegPermission, so that a table lacking
 * those columns can be brought to the same shape. The strings carry no logic; the caller decides
 * which to execute and in what order. The create statement and the ALTER list cover the same later
 * columns, so a given table must get each of those columns from one of the two, not both.
 */
package app.db.schema;

public class ItemDetailsCartSchema {

    /**
     * Already includes every column the ALTER statements below add, so each of those ALTERs fails
     * on a table made by this statement: SQLite rejects ADD COLUMN for a name that already exists.
     */
    public static String createItemDetailsCartTable = "Create Table IF NOT EXISTS ItemDetailsCart (CompanyId INTEGER,PartyID INTEGER,ItemId INTEGER,EQty REAL," +
            "Unit VARCHAR,ERate REAL,Rate REAL,Qty REAL,DiscType VARCHAR,EDisc REAL,Disc REAL,DiscAmt REAL," +
            "TotalAMT REAL,EFQty REAL,FQty REAL,PriceList VARCHAR,STKNegPermission VARCHAR,ServerMId INTEGER," +
            "IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL,QtyString VARCHAR,FQtyString VARCHAR," +
            "FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR,SBUnit VARCHAR,SFUnit Varchar," +
            "TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR);";

    /**
     * Each ALTER upgrades a cart table that lacks its column; rows already present then read the
     * DEFAULT (0 here), while a fresh table from the create statement has no defaults, so an
     * insert that omits the column stores NULL.
     */
    public static String addServerMIdColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN ServerMId INTEGER DEFAULT 0";
    public static String addIplRateColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN IPLRate REAL DEFAULT 0";
    public static String addIplUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN IPLUnit VARCHAR DEFAULT ''";
    public static String addConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String addFConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN FConvQty REAL DEFAULT 0.0";
    public static String addQtyStringColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String addFQtyStringColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN FQtyString VARCHAR DEFAULT ''";
    public static String addFUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN FUnit VARCHAR DEFAULT ''";
    public static String addAConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String addAFConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN AFConvQty REAL DEFAULT 0.0";
    public static String addRateUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN RateUnit VARCHAR DEFAULT ''";
    public static String addSbUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN SBUnit VARCHAR DEFAULT ''";
    public static String addSfUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN SFUnit VARCHAR DEFAULT ''";
    /**
     * DEFAULT 0 here and DEFAULT 0.0 above end up the same, because REAL affinity stores an
     * integer 0 as 0.0.
     */
    public static String addTConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQtyColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN TFConvQty REAL DEFAULT 0";
    /**
     * The four XBar columns get the same types and defaults as in SalesDetails, SalesHoldDetails
     * and SalesHoldExtraItemQtyDetails, keeping those tables aligned on these columns.
     */
    public static String addXBarcodeColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumn = "ALTER TABLE ItemDetailsCart ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";
}
