/*
 * Holds the SQL for SalesOrderXFSingleDetails: a create statement, plus four ALTERs that add
 * XFField, XFQty, XFCount and ItemCode to a table lacking them. In the create statement, only the
 * columns from SEQty through XCount carry defaults. Every other column, XFField included, stores
 * NULL when an insert omits it, even though the ALTERs back-fill '' or 0.
 */
package app.db.schema;

public class SalesOrderXFSingleDetailsSchema {

    /**
     * Has the same columns as SalesXFSingleDetails except that it has STKNegPermission where that
     * table has RefServerMId, and adddiscVal sits later in the list. A positional INSERT ...
     * SELECT * between the two would therefore misalign.
     */
    public static String createTableSql = "Create Table if not Exists SalesOrderXFSingleDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR, Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL, discval REAL,Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR,enteredRate REAL,KFC REAL,EnteredDisc REAL,eneteredQty VARCHAR,enteredFQty VARCHAR,fQty REAL,adddiscVal REAL,CESSAmt REAL,STKNegPermission VARCHAR,DiscType VARCHAR,PriceList VARCHAR,IPLRate REAL,IPLUnit VARCHAR,ConvQty REAL,FConvQty REAL,QtyString VARCHAR,FQtyString VARCHAR,FUnit VARCHAR,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR,LItemName VARCHAR,SEQty REAL DEFAULT 0.0,SQty REAL DEFAULT 0.0,SConvQty REAL DEFAULT 0.0,SAConvQty REAL DEFAULT 0.0,XID INTEGER DEFAULT 0,XField VARCHAR DEFAULT '',XQty REAL DEFAULT 0.0,XCount REAL DEFAULT 0.0,SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL,TFConvQty REAL,XBarcode VARCHAR,XBarUnit VARCHAR,XBarPrice REAL,XBarPriceType VARCHAR,Excise REAL,ExciseAmt REAL,XFField VARCHAR,XFQty REAL,XFCount REAL,ItemCode VARCHAR);";

    /**
     * XFQty and XFCount below default to integer 0, which REAL affinity stores as 0.0.
     */
    public static String addXFFieldSql = "ALTER TABLE SalesOrderXFSingleDetails ADD COLUMN XFField VARCHAR DEFAULT ''";

    public static String addXFQtySql = "ALTER TABLE SalesOrderXFSingleDetails ADD COLUMN XFQty REAL DEFAULT 0";

    public static String addXFCountSql = "ALTER TABLE SalesOrderXFSingleDetails ADD COLUMN XFCount REAL DEFAULT 0";

    public static String addItemCodeSql = "ALTER TABLE SalesOrderXFSingleDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";
}
