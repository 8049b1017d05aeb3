/*
 * Holds SQL text for SalesHoldExtraItemQtyDetails, whose rows carry MID and LID plus XField, XQty
 * and XCount beside quantity, rate and discount columns; nothing is declared on MID or LID, so the
 * database enforces no uniqueness on them. The six ALTERs add the same TConvQty through
 * XBarPriceType columns, with the same defaults, as SalesHoldDetails, keeping the two tables
 * aligned.
 */
package app.db.schema;

public class SalesHoldExtraItemQtyDetailsSchema {

    public static String createSalesHoldExtraItemQtyDetailsTable = "Create Table IF NOT EXISTS SalesHoldExtraItemQtyDetails (MID INTEGER,CompanyId INTEGER,LID INTEGER," +
            "ItemID INTEGER,XField VARCHAR,XQty REAL,XCount REAL,PriceList VARCHAR,IPLRate REAL," +
            "IPLUnit VARCHAR,EQty REAL,Qty REAL,ConvQty REAL,AConvQty REAL,QtyString VARCHAR,BUnit VARCHAR," +
            "EFQty REAL,FQty REAL," +
            "FConvQty REAL,AFConvQty REAL,FQtyString VARCHAR,FUnit VARCHAR,ERate REAL,Rate REAL,RateUnit VARCHAR,DiscType VARCHAR,EDisc REAL,Disc REAL,DiscAmt REAL," +
            "TotalAmt REAL,SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR);";
    /**
     * Run each only against a table that lacks its column, since SQLite rejects a duplicate
     * column. This table names its unit BUnit where the cart and hold tables use Unit, so column
     * lists cannot be reused between them as they stand.
     */
    public static String addTConvQtyColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQtyColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN TFConvQty REAL DEFAULT 0";
    public static String addXBarcodeColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumn = "ALTER TABLE SalesHoldExtraItemQtyDetails ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";



}
