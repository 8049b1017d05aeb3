/*
 * Holds the SQL text for the SalesOrderDetails table: the create statement with the full column
 * list, and one ALTER TABLE ADD COLUMN statement for each column that an older table may lack.
 * Some ALTERs are declared before the create statement and some after it. The class only holds
 * strings and runs nothing itself, so declaration order has no effect on when any statement
 * executes. Each added column is already in the create statement, so an ALTER run on a table that
 * has the column fails in SQLite with a duplicate column error.
 */
package app.db.schema;

public class SalesOrderDetailsSchema {

    /**
     * The ALTERs above the create statement cover the last ten columns of its list, from XBarcode
     * to ItemCode.
     */
    public static String addXBarcodeColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";
    public static String addExciseColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN Excise REAL DEFAULT 0";
    public static String addExciseAmtColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN ExciseAmt REAL DEFAULT 0";
    public static String addXFFieldColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XFField VARCHAR DEFAULT ''";
    public static String addXFQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XFQty REAL DEFAULT 0";
    public static String addXFCountColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XFCount REAL DEFAULT 0";


    public static String addItemCodeColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";
    /**
     * The table has no key and no foreign key on MID or VchId. The schema therefore neither blocks
     * duplicate lines nor deletes rows here along with rows of any other table. Columns without a
     * declared default hold NULL when omitted on insert into a fresh table, but hold the ALTER
     * default in a migrated one. For example, DiscType reads NULL in the first case and '' in the
     * second.
     */
    public static String createSalesOrderDetailsSql="Create Table if not Exists SalesOrderDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER," +
            "ItemName VARCHAR,Qty REAL,Unit VARCHAR, Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL, " +
            "discval REAL,Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR," +
            "enteredRate REAL,KFC REAL,EnteredDisc REAL,eneteredQty VARCHAR,enteredFQty VARCHAR,fQty REAL,adddiscVal REAL,"+
        "CESSAmt REAL,STKNegPermission VARCHAR,DiscType VARCHAR,PriceList VARCHAR,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL," +
        "FConvQty REAL,QtyString VARCHAR,FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR," +
        "LItemName VARCHAR,SEQty REAL DEFAULT 0.0,SQty REAL DEFAULT 0.0,SConvQty REAL DEFAULT 0.0,SAConvQty REAL DEFAULT 0.0" +
        ",XID INTEGER DEFAULT 0,XField VARCHAR DEFAULT '',XQty REAL DEFAULT 0.0,XCount REAL DEFAULT 0.0,SBUnit VARCHAR,SFUnit VARCHAR," +
        "TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR,Excise REAL,ExciseAmt REAL," +
        "XFField VARCHAR,XFQty REAL,XFCount REAL,ItemCode VARCHAR);";


    /**
     * The ALTERs from here down cover the columns from DiscType to TFConvQty, in the same order as
     * the create list.
     */
    public static String addDiscTypeColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN DiscType VARCHAR DEFAULT ''";

    public static String addPriceListColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN PriceList VARCHAR DEFAULT ''";

    public static String addIPLRateColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN IPLRate REAL DEFAULT 0.0";

    public static String addIPLUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN IPLUnit VARCHAR DEFAULT ''";

    public static String addConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";

    public static String addFConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN FConvQty REAL DEFAULT 0.0";

    public static String addQtyStringColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";

    public static String addFQtyStringColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN FQtyString VARCHAR DEFAULT ''";

    public static String addFUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN FUnit VARCHAR DEFAULT ''";

    public static String addAConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";

    public static String addAFConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN AFConvQty REAL DEFAULT 0.0";

    public static String addRateUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN RateUnit VARCHAR DEFAULT ''";

    public static String addLItemNameColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN LItemName VARCHAR DEFAULT ''";

    public static String addSEQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SEQty REAL DEFAULT 0.0";

    public static String addSQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SQty REAL DEFAULT 0.0";

    public static String addSConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SConvQty REAL DEFAULT 0.0";

    public static String addSAConvQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SAConvQty REAL DEFAULT 0.0";

    /**
     * For XID through XCount, as for SEQty through SAConvQty, the create statement declares the
     * same default as the ALTER. Fresh and migrated tables therefore agree on 0, 0.0 or ''.
     */
    public static String addXIDColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XID INTEGER DEFAULT 0";

    public static String addXFieldColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XField VARCHAR DEFAULT ''";

    public static String addXQtyColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XQty REAL DEFAULT 0.0";

    public static String addXCountColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN XCount REAL DEFAULT 0.0";

    public static String addSBUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SBUnit VARCHAR DEFAULT ''";

    public static String  addSFUnitColumnSql="ALTER TABLE SalesOrderDetails ADD COLUMN SFUnit VARCHAR DEFAULT ''";

    /**
     * TConvQty and TFConvQty use the integer literal 0 as default, which their REAL type stores as
     * 0.0, the same value the other REAL columns here get.
     */
    public static String addTConvQtyColumnSql = "ALTER TABLE SalesOrderDetails ADD COLUMN TConvQty REAL DEFAULT 0";

    public static String addTFConvQtyColumnSql = "ALTER TABLE SalesOrderDetails ADD COLUMN TFConvQty REAL DEFAULT 0";

}
