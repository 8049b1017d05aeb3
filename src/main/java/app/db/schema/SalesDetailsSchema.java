/*
 * Holds SQL text for the SalesDetails table, whose rows carry item, quantity, rate, tax, discount
 * and unit-conversion values. The create statement holds the full column list; the ALTER fields
 * add the same later columns one at a time to a table that lacks them. Because SQLite refuses to
 * add a column that already exists, a table gets each later column either from the create
 * statement or from its ALTER, never from both.
 */
package app.db.schema;

public class SalesDetailsSchema {

    /**
     * ALTERs sit both above and below the create statement, but where a field sits in the class
     * has no effect; the order the caller runs them in sets where each column lands, which matters
     * to any code that reads columns by position.
     */
    public static String addTFConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN TFConvQty REAL DEFAULT 0";
    public static String addXBarcodeColumn = "ALTER TABLE SalesDetails ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumn = "ALTER TABLE SalesDetails ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumn = "ALTER TABLE SalesDetails ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";
    public static String addExciseColumn = "ALTER TABLE SalesDetails ADD COLUMN Excise REAL DEFAULT 0";
    public static String addExciseAmtColumn = "ALTER TABLE SalesDetails ADD COLUMN ExciseAmt REAL DEFAULT 0";
    public static String addXFFieldColumn = "ALTER TABLE SalesDetails ADD COLUMN XFField VARCHAR DEFAULT ''";
    public static String addXFQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN XFQty REAL DEFAULT 0";
    public static String addXFCountColumn = "ALTER TABLE SalesDetails ADD COLUMN XFCount REAL DEFAULT 0";
    public static String addItemCodeColumn = "ALTER TABLE SalesDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";




    /**
     * Already includes every column the ALTER fields add. Only SEQty through XCount have defaults
     * here; for the other later columns, an insert that omits them stores NULL in a fresh table,
     * but rows that existed before the upgrade read the ALTER default.
     */
    public static String
            createSalesDetailsTable = "Create Table if not Exists SalesDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR," +
            "Qty REAL,Unit VARCHAR, Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL, discval REAL," +
            "Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR," +
            "enteredRate REAL,KFC REAL,EnteredDisc REAL,adddiscVal REAL,eneteredQty VARCHAR," +
            "enteredFQty VARCHAR,fQty REAL,CESSAmt REAL," +
            "DiscType VARCHAR,PriceList VARCHAR," +
            "RefServerMId INTEGER,IPLRate REAL," +
            "IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL,QtyString VARCHAR," +
            "FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR," +
            "LItemName VARCHAR,SEQty REAL DEFAULT 0.0,SQty REAL DEFAULT 0.0,SConvQty REAL DEFAULT 0.0,SAConvQty REAL DEFAULT 0.0," +
            "XID INTEGER DEFAULT 0,XField VARCHAR DEFAULT '',XQty REAL DEFAULT 0.0,XCount REAL DEFAULT 0.0," +
            "SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR," +
            "Excise REAL,ExciseAmt REAL,XFField VARCHAR,XFQty REAL,XFCount REAL,ItemCode VARCHAR);";

    /**
     * After these run, old rows read '' for DiscType and PriceList rather than NULL, so a test
     * such as PriceList = '' matches them but would not match a NULL from a fresh-table insert
     * that left the column out.
     */
    public static String addDiscTypeColumn = "ALTER TABLE SalesDetails ADD COLUMN DiscType VARCHAR DEFAULT ''";
    public static String addPriceListColumn = "ALTER TABLE SalesDetails ADD COLUMN PriceList VARCHAR DEFAULT ''";
    public static String addRefServerMIdColumn = "ALTER TABLE SalesDetails ADD COLUMN RefServerMId INTEGER DEFAULT 0";
    public static String addIplRateColumn = "ALTER TABLE SalesDetails ADD COLUMN IPLRate REAL DEFAULT 0.0";
    public static String addIplUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN IPLUnit VARCHAR DEFAULT ''";
    public static String addConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String addFConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN FConvQty REAL DEFAULT 0.0";
    public static String addQtyStringColumn = "ALTER TABLE SalesDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String addFQtyStringColumn = "ALTER TABLE SalesDetails ADD COLUMN FQtyString VARCHAR DEFAULT ''";
    public static String addFUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN FUnit VARCHAR DEFAULT ''";
    public static String addAConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String addAFConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN AFConvQty REAL DEFAULT 0.0";
    public static String addRateUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN RateUnit VARCHAR DEFAULT ''";
    public static String addLItemNameColumn = "ALTER TABLE SalesDetails ADD COLUMN LItemName VARCHAR DEFAULT ''";

    /**
     * SEQty, SQty, SConvQty, SAConvQty, XID, XField, XQty and XCount get the same defaults here as
     * in createSalesDetailsTable, so these eight read alike in fresh and upgraded tables.
     */
    public static String addSeQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN SEQty REAL DEFAULT 0.0";
    public static String addSQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN SQty REAL DEFAULT 0.0";
    public static String addSConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN SConvQty REAL DEFAULT 0.0";
    public static String addSaConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN SAConvQty REAL DEFAULT 0.0";
    public static String addXIdColumn = "ALTER TABLE SalesDetails ADD COLUMN XID INTEGER DEFAULT 0";
    public static String addXFieldColumn = "ALTER TABLE SalesDetails ADD COLUMN XField VARCHAR DEFAULT ''";
    public static String addXQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN XQty REAL DEFAULT 0.0";
    public static String addXCountColumn = "ALTER TABLE SalesDetails ADD COLUMN XCount REAL DEFAULT 0.0";
    public static String addSbUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN SBUnit VARCHAR DEFAULT ''";
    public static String addSfUnitColumn = "ALTER TABLE SalesDetails ADD COLUMN SFUnit VARCHAR DEFAULT ''";
    public static String addTConvQtyColumn = "ALTER TABLE SalesDetails ADD COLUMN TConvQty REAL DEFAULT 0";




}
