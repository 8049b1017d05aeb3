/*
 * Holds the SQL for OrderToSalesPendingDetails: a create statement with an AUTOINCREMENT _id, plus
 * ten ALTERs that add IPLRate through RateUnit. IF NOT EXISTS skips a table that already exists,
 * so these ALTERs are the only shown way its columns grow. Each ALTER fails with a
 * duplicate-column error where its column is already present, so each must run only on a table
 * lacking that column.
 */
package app.db.schema;

public class OrderToSalesPendingDetailsSchema {

    public static String createTableSql = "Create Table if Not exists OrderToSalesPendingDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,ServerID INTEGER,CompanyId INTEGER,ServerMID INTEGER,AndroidMID INTEGER,ItemID INTEGER,ItemName VARCHAR,EQty REAL,Unit VARCHAR,ERate REAL,Rate REAL,Qty REAL,DiscType VARCHAR,EDisc REAL,Disc REAL,DiscAmt REAL,TotalAmt REAL,EFQty REAL,FQty REAL,PriceList VARCHAR,STKNegPermission VARCHAR,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL,QtyString VARCHAR,FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR);";

    /**
     * Numeric columns added here default to 0.0 and text ones to ''. Rows already present
     * therefore read as zero or empty, while on a fresh table an omitted value is NULL.
     */
    public static String addIPLRateSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN IPLRate REAL DEFAULT 0.0";

    public static String addIPLUnitSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN IPLUnit VARCHAR DEFAULT ''";

    public static String addConvQtySql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";

    public static String addFConvQtySql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN FConvQty REAL DEFAULT 0.0";

    public static String addQtyStringSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";

    public static String addFQtyStringSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN FQtyString VARCHAR DEFAULT ''";

    public static String addFUnitSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN FUnit VARCHAR DEFAULT ''";

    public static String addAConvQtySql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";

    public static String addAFConvQtySql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN AFConvQty REAL DEFAULT 0.0";

    /**
     * Suppose the ALTERs run in declared order on a table missing all ten columns. The resulting
     * column order then matches the create statement, which also lists IPLRate through RateUnit
     * last.
     */
    public static String addRateUnitSql = "ALTER TABLE OrderToSalesPendingDetails ADD COLUMN RateUnit VARCHAR DEFAULT ''";

}
