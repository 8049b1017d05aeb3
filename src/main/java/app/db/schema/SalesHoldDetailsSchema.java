/*
 * Holds SQL text for the SalesHoldDetails table, whose columns repeat ItemDetailsCart's in the
 * same order with an extra leading MID column. It also holds ALTERs that add the six columns from
 * TConvQty through XBarPriceType to a table that lacks them.
 */
package app.db.schema;

public class SalesHoldDetailsSchema {

    public static String createSalesHoldDetailsTable = "Create Table IF NOT EXISTS SalesHoldDetails (MID INTEGER,CompanyId INTEGER,PartyID INTEGER,ItemId INTEGER,EQty REAL," +
            "Unit VARCHAR,ERate REAL,Rate REAL,Qty REAL,DiscType VARCHAR,EDisc REAL,Disc REAL,DiscAmt REAL,TotalAMT REAL,EFQty REAL,FQty REAL," +
            "PriceList VARCHAR,STKNegPermission VARCHAR,ServerMId INTEGER,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL," +
            "QtyString VARCHAR,FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR," +
            "SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR);";

    /**
     * Each fails on a table that already has the column, including any built by
     * createSalesHoldDetailsTable. Old rows read 0 for TConvQty, TFConvQty and XBarPrice, and ''
     * for XBarcode, XBarUnit and XBarPriceType.
     */
    public static String addTConvQtyColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQtyColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN TFConvQty REAL DEFAULT 0";
    public static String addXBarcodeColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumn = "ALTER TABLE SalesHoldDetails ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";

}
