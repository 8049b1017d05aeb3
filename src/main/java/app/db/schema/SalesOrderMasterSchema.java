/*
 * Holds the SalesOrderMaster create statement and the ALTER statements that add its columns FinId
 * through MailingName to a table created without them. The create statement is skipped for an
 * existing table, so those ALTERs are how an older table gains the columns. Each ALTER fails in
 * SQLite if its column is already there.
 */
package app.db.schema;

public class SalesOrderMasterSchema {
    /**
     * _id auto-increments and is never reused after a delete. Apart from addDiscType and
     * addDiscEntered, columns have no default, so a fresh table stores NULL where a migrated one
     * stores the ALTER default.
     */
    public static String createSalesOrderMasterSql="Create Table if Not exists SalesOrderMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VchId INTEGER,VoucherNo VARCHAR,PartyID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "Email VARCHAR,Mob VARCHAR, VoucherDate VARCHAR, VoucherAmount REAL,Status INTEGER,PriceList VARCHAR," +
            " Narration VARCHAR,Lattitude REAL, Longitude REAL, accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,GSTIN VARCHAR,State VARCHAR," +
             "partyParent VARCHAR,addDiscType VARCHAR default '',addDiscEntered REAL default 0,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,VchType varchar,InvNo int,Godown VARCHAR,"+
            "TripId INTEGER,VisitId INTEGER,STOCKSTATUS INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR,DeliveryDate VARCHAR,"+
            "PrintCount INTEGER,TImportStatus VARCHAR,TimeStampValue VARCHAR,HasConsigneeDetails VARCHAR,PINCode VARCHAR,UploadedServerID INTEGER,MailingName VARCHAR)";



    public static String addFinIdColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    public static String addCreatedTimeColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
    public static String addUpdatedTimeColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
    public static String addDeliveryDateColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN DeliveryDate VARCHAR DEFAULT ''";
    public static String addPrintCountColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN PrintCount INTEGER DEFAULT 0";
    /**
     * Existing rows take 'Yes' for TImportStatus, whereas a row inserted into a fresh table
     * without this column holds NULL.
     */
    public static String addTImportStatusColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN TImportStatus VARCHAR DEFAULT 'Yes'";
    public static String addTimeStampValueColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN TimeStampValue VARCHAR DEFAULT ''";
    public static String addHasConsigneeDetailsColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN HasConsigneeDetails VARCHAR DEFAULT ''";
    public static String addPINCodeColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
    public static String addUploadedServerIdColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
    public static String addMailingNameColumnSql="ALTER TABLE SalesOrderMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";


}
