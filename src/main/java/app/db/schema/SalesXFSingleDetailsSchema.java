package app.db.schema;

/**
 * There is no primary key, so the same line inserted twice is stored twice.
 */
public class SalesXFSingleDetailsSchema {

    /**
     * IF NOT EXISTS leaves older tables as they are, so XFField, XFQty, XFCount and ItemCode reach
     * them only through the ALTERs below.
     */
    public static String createTableSql = "Create Table if not Exists SalesXFSingleDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR, Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL, discval REAL,Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR,enteredRate REAL,KFC REAL,EnteredDisc REAL,adddiscVal REAL,eneteredQty VARCHAR,enteredFQty VARCHAR,fQty REAL,CESSAmt REAL,DiscType VARCHAR,PriceList VARCHAR,RefServerMId INTEGER,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL,QtyString VARCHAR,FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR,LItemName VARCHAR,SEQty REAL DEFAULT 0.0,SQty REAL DEFAULT 0.0,SConvQty REAL DEFAULT 0.0,SAConvQty REAL DEFAULT 0.0,XID INTEGER DEFAULT 0,XField VARCHAR DEFAULT '',XQty REAL DEFAULT 0.0,XCount REAL DEFAULT 0.0,SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR,Excise REAL,ExciseAmt REAL,XFField VARCHAR,XFQty REAL,XFCount REAL,ItemCode VARCHAR);";

    /**
     * Run only where XFField is missing, because adding an existing column fails.
     */
    public static String addXFFieldSql = "ALTER TABLE SalesXFSingleDetails ADD COLUMN XFField VARCHAR DEFAULT ''";

    public static String addXFQtySql = "ALTER TABLE SalesXFSingleDetails ADD COLUMN XFQty REAL DEFAULT 0";

    public static String addXFCountSql = "ALTER TABLE SalesXFSingleDetails ADD COLUMN XFCount REAL DEFAULT 0";

    public static String addItemCodeSql = "ALTER TABLE SalesXFSingleDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";

}
