/*
 * Holds the SQL for the SalesReturnDetails table: a create statement listing every column, plus
 * one ALTER per column for tables that lack it. IF NOT EXISTS leaves an existing table untouched,
 * so each ALTER must run only where its column is missing; adding a column that already exists
 * fails. ADD COLUMN appends at the end, so the column order of a migrated table follows the order
 * in which the ALTERs ran, not the order in the create statement.
 */
package app.db.schema;

public class SalesReturnDetailsSchema {

    /**
     * These four ALTERs are declared before addDiscTypeSql, yet the create statement lists their
     * columns last. Running every ALTER top to bottom on a table missing them all therefore gives
     * a column order that differs from a fresh create. The three excise amounts default to 0, so
     * existing lines read as zero excise.
     */
    public static String addRTExciseAmtSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RTExciseAmt REAL DEFAULT 0";

    public static String addDExciseAmtSql = "ALTER TABLE SalesReturnDetails ADD COLUMN DExciseAmt REAL DEFAULT 0";

    public static String addRTDExciseAmtSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RTDExciseAmt REAL DEFAULT 0";

    public static String addItemCodeSql = "ALTER TABLE SalesReturnDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";

    /**
     * Declares no defaults. On a fresh table, an insert that omits Excise stores NULL; on a table
     * that got Excise through addExciseSql, the same insert stores 0.
     */
    public static String createTableSql = "Create Table if not Exists SalesReturnDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR,Rate REAL, Vat REAL,VatAmt REAL,total REAL, disc REAL,discval REAL,Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR,enteredRate REAL,KFC REAL,EnteredDisc REAL,eneteredQty VARCHAR,ERPQty REAL,RPQty REAL,EDQty REAL,DQty REAL,PriceList VARCHAR,RTVatAmt REAL,RTDisc REAL,RTDiscval REAL,RTTotalAMT REAL,DVatAmt REAL,DDisc REAL,DDiscval REAL,DTotalAMT REAL,CESSAmt REAL,DiscType VARCHAR,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,DConvQty REAL,RPConvQty REAL,RDConvQty REAL,QtyString VARCHAR,DQtyString VARCHAR,RPQtyString VARCHAR,RDQtyString VARCHAR,RPUnit VARCHAR,DUnit VARCHAR,RDUnit VARCHAR,AConvQty REAL,ADConvQty REAL,ARPConvQty REAL,ARDConvQty REAL,RateUnit VARCHAR,LItemName VARCHAR,SRTUnit VARCHAR,SDUnit VARCHAR,SRPUnit VARCHAR,SRDUnit VARCHAR,Excise REAL,RTExciseAmt REAL,DExciseAmt REAL,RTDExciseAmt REAL,ItemCode VARCHAR);";

    /**
     * Text columns added from here on default to '' and quantity columns to 0.0. Rows present
     * before each ALTER therefore read as empty or zero, not NULL.
     */
    public static String addDiscTypeSql = "ALTER TABLE SalesReturnDetails ADD COLUMN DiscType VARCHAR DEFAULT ''";

    public static String addIPLRateSql = "ALTER TABLE SalesReturnDetails ADD COLUMN IPLRate REAL DEFAULT 0.0";

    public static String addIPLUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN IPLUnit VARCHAR DEFAULT ''";

    public static String addConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";

    public static String addDConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN DConvQty REAL DEFAULT 0.0";

    public static String addRPConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN RPConvQty REAL DEFAULT 0.0";

    public static String addRDConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN RDConvQty REAL DEFAULT 0.0";

    public static String addQtyStringSql = "ALTER TABLE SalesReturnDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";

    public static String addDQtyStringSql = "ALTER TABLE SalesReturnDetails ADD COLUMN DQtyString VARCHAR DEFAULT ''";

    public static String addRPQtyStringSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RPQtyString VARCHAR DEFAULT ''";

    public static String addRDQtyStringSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RDQtyString VARCHAR DEFAULT ''";

    public static String addRPUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RPUnit VARCHAR DEFAULT ''";

    public static String addDUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN DUnit VARCHAR DEFAULT ''";

    public static String addRDUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RDUnit VARCHAR DEFAULT ''";

    /**
     * AConvQty through ARDConvQty mirror ConvQty through RDConvQty one for one, and each defaults
     * to 0.0.
     */
    public static String addAConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";

    public static String addADConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN ADConvQty REAL DEFAULT 0.0";

    public static String addARPConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN ARPConvQty REAL DEFAULT 0.0";

    public static String addARDConvQtySql = "ALTER TABLE SalesReturnDetails ADD COLUMN ARDConvQty REAL DEFAULT 0.0";

    public static String addRateUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN RateUnit VARCHAR DEFAULT ''";

    public static String addLItemNameSql = "ALTER TABLE SalesReturnDetails ADD COLUMN LItemName VARCHAR DEFAULT ''";

    public static String addSRTUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN SRTUnit VARCHAR DEFAULT ''";

    public static String addSDUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN SDUnit VARCHAR DEFAULT ''";

    public static String addSRPUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN SRPUnit VARCHAR DEFAULT ''";

    public static String addSRDUnitSql = "ALTER TABLE SalesReturnDetails ADD COLUMN SRDUnit VARCHAR DEFAULT ''";

    /**
     * Excise defaults to integer 0 rather than 0.0; REAL affinity stores it as 0.0 either way.
     */
    public static String addExciseSql = "ALTER TABLE SalesReturnDetails ADD COLUMN Excise REAL DEFAULT 0";

}
