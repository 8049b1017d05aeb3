/*
 * Holds SQL text for the ItemMaster table: a create statement with the full column list, plus an
 * ALTER statement for each column that an older table may lack. The create statement is complete
 * by itself; the ALTERs only matter for a table built without those columns, and each one fails if
 * its column is already present. The order in which the caller runs the ALTERs sets the position
 * each column takes in the table, since SQLite appends an added column at the end.
 */
package app.db.schema;

public class ItemMasterSchema {

    /**
     * Every column added by an ALTER in this class already appears in createItemMasterTable, so
     * these statements apply only to tables that were built without them.
     */
    public static String addHasPriceListColumn = "ALTER TABLE ItemMaster ADD COLUMN hasPriceList VARCHAR DEFAULT 'No'";
    public static String addExciseColumn = "ALTER TABLE ItemMaster ADD COLUMN Excise REAL DEFAULT 0.0";
    public static String addXFieldApplicableColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldApplicable VARCHAR DEFAULT 'No'";
    public static String addXFieldMainUnitNameColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldMainUnitName VARCHAR DEFAULT ''";
    public static String addXFieldAlterUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldAlterUnit VARCHAR DEFAULT ''";
    public static String addXFieldMuValueColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldMUValue INTEGR DEFAULT 0";
    public static String addXFieldConversionColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldConversion REAL DEFAULT 0.0";
    public static String addXFieldCoversionUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldCoversionUnit VARCHAR DEFAULT ''";
    /**
     * XFieldWidth is the one X-field column added with default 1 rather than 0, 'No' or empty
     * text.
     */
    public static String addXFieldWidthColumn = "ALTER TABLE ItemMaster ADD COLUMN XFieldWidth REAL DEFAULT 1";
    public static String addAleasColumn = "ALTER TABLE ItemMaster ADD COLUMN Aleas VARCHAR DEFAULT ''";
    public static String addUpdatestatusColumn = "ALTER TABLE ItemMaster ADD COLUMN Updatestatus INTEGER DEFAULT 0";
    public static String addUpdatedTimeColumn = "ALTER TABLE ItemMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
    public static String addStkGodownColumn = "ALTER TABLE ItemMaster ADD COLUMN STKGodown VARCHAR DEFAULT ''";


    /**
     * Only the T-unit columns carry defaults here; for the rest, an insert that omits, for
     * example, hasPriceList stores NULL in a table built by this statement, whereas rows that
     * existed before addHasPriceListColumn ran read 'No'.
     */
    public static String createItemMasterTable = "Create Table if Not Exists ItemMaster(ID INTEGER,ItemName VARCHAR, ItemCode VARCHAR, " +
            "ItemDesc VARCHAR, Unit VARCHAR, Vat REAL, Parent VARCHAR, Category VARCHAR,ClosingStock REAL," +
            "SOPen REAL,LocalLed VARCHAR,CSTLed VARCHAR,CSTWOLed VARCHAR,CompanyId " +
            "INTEGER,SalesLedger VARCHAR,PurchaseLedger VARCHAR," +
            "HSN VARCHAR,CGST REAL,SGST REAL,IGST REAL,CESS REAL,ItemClosingStock REAL,KFC REAL," +
            "opening REAL,MRP REAL,SalesRate REAL,ClosingRate REAL,ClosingValue REAL," +
            "UnitType VARCHAR,FirstUnit VARCHAR,SecondUnit VARCHAR,Conversion REAL,Denom REAL" +
            ",MUNOD INTEGER,ALTUNOD INTEGER,SRUnit VARCHAR,MRUnit VARCHAR,LocalName VARCHAR," +
            "SchemeApplicable VARCHAR,ItemDiscount INTEGER,ItemDiscQty REAL,ItemDiscUnit VARCHAR,SchemeQty REAL," +
            "SchemeUnit VARCHAR,TUnit varchar DEFAULT '',TUNOD int DEFAULT 0," +
            "TURelatedto VARCHAR DEFAULT '',TConversion REAL DEFAULT 0,TDenom REAL DEFAULT 1,hasBOM VARCHAR," +
            "hasPriceList VARCHAR,Excise REAL," +
            "XFieldApplicable VARCHAR,XFieldMainUnitName VARCHAR,XFieldAlterUnit VARCHAR,XFieldMUValue INTEGER," +
            "XFieldConversion REAL,XFieldCoversionUnit VARCHAR,XFieldWidth REAL,Aleas VARCHAR,Updatestatus INTEGER,UpdatedTime VARCHAR,STKGodown VARCHAR); ";

    public  static String addSalesRateColumn = "ALTER TABLE ItemMaster ADD COLUMN SalesRate REAL DEFAULT 0";
    public  static String addClosingRateColumn = "ALTER TABLE ItemMaster ADD COLUMN ClosingRate REAL DEFAULT 0";
    public  static String addClosingValueColumn = "ALTER TABLE ItemMaster ADD COLUMN ClosingValue REAL DEFAULT 0";
    /**
     * Rows already in the table when this runs read UnitType as 'Simple'; in a table built by the
     * create statement, the same omitted value stays NULL.
     */
    public  static String addUnitTypeColumn = "ALTER TABLE ItemMaster ADD COLUMN UnitType VARCHAR DEFAULT 'Simple'";
    public  static String addFirstUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN FirstUnit VARCHAR DEFAULT ''";
    public  static String addSecondUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN SecondUnit VARCHAR DEFAULT ''";
    public  static String addConversionColumn = "ALTER TABLE ItemMaster ADD COLUMN Conversion REAL DEFAULT 0";
    /**
     * Denom is added with default 0, while TDenom below is added with 1, so after an upgrade old
     * rows read 0 and 1 respectively for these two columns.
     */
    public  static String addDenomColumn = "ALTER TABLE ItemMaster ADD COLUMN Denom REAL DEFAULT 0";
    public  static String addMunodColumn = "ALTER TABLE ItemMaster ADD COLUMN MUNOD INTEGER DEFAULT 0";
    public  static String addAltunodColumn = "ALTER TABLE ItemMaster ADD COLUMN ALTUNOD INTEGER DEFAULT 0";
    public  static String addSrUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN SRUnit VARCHAR DEFAULT ''";
    public  static String addMrUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN MRUnit VARCHAR DEFAULT ''";
    public  static String addLocalNameColumn = "ALTER TABLE ItemMaster ADD COLUMN LocalName VARCHAR DEFAULT ''";
    public  static String addSchemeApplicableColumn = "ALTER TABLE ItemMaster ADD COLUMN SchemeApplicable VARCHAR DEFAULT 'No'";
    public  static String addItemDiscountColumn = "ALTER TABLE ItemMaster ADD COLUMN ItemDiscount INTEGER DEFAULT 0";
    public  static String addItemDiscQtyColumn = "ALTER TABLE ItemMaster ADD COLUMN ItemDiscQty REAL DEFAULT 0.0";
    public  static String addItemDiscUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN ItemDiscUnit VARCHAR DEFAULT ''";
    public  static String addSchemeQtyColumn = "ALTER TABLE ItemMaster ADD COLUMN SchemeQty REAL DEFAULT 0.0";
    public  static String addSchemeUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN SchemeUnit VARCHAR DEFAULT ''";
    public  static String addTUnitColumn = "ALTER TABLE ItemMaster ADD COLUMN TUnit varchar DEFAULT ''";
    public  static String addTunodColumn = "ALTER TABLE ItemMaster ADD COLUMN TUNOD int DEFAULT 0";
    public  static String addTuRelatedToColumn = "ALTER TABLE ItemMaster ADD COLUMN TURelatedto VARCHAR DEFAULT ''";
    public  static String addTConversionColumn = "ALTER TABLE ItemMaster ADD COLUMN TConversion REAL DEFAULT 0";
    /**
     * The default 1 matches the one in createItemMasterTable, so TDenom reads 1 for omitted values
     * in fresh and upgraded tables alike.
     */
    public  static String addTDenomColumn = "ALTER TABLE ItemMaster ADD COLUMN TDenom REAL DEFAULT 1";
    public  static String addHasBomColumn = "ALTER TABLE ItemMaster ADD COLUMN hasBOM VARCHAR DEFAULT 'No'";


}
