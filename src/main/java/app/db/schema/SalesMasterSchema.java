/*
 * Holds the SQL text for the SalesMaster table: a CREATE TABLE IF NOT EXISTS statement with the
 * full column list, and one ALTER TABLE ADD COLUMN statement for each column that a table built
 * from an older list may lack. The create statement is skipped when the table exists, so the
 * ALTERs are the only way an existing table gains these columns. Every ALTER column also appears
 * in the create statement. In SQLite, running one against a freshly created table therefore fails
 * with a duplicate column error, so each must run only where its column is missing.
 */
package app.db.schema;

public class SalesMasterSchema {

    /**
     * _id is an auto-incrementing key that SQLite never reuses after a delete. Only addDiscType
     * and addDiscEntered carry defaults here. Other columns omitted on insert hold NULL, unlike
     * the same columns added later by ALTER, which get that ALTER's default.
     */
    public static String createSalesMasterSql="Create Table if Not exists SalesMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VchId INTEGER,VoucherNo VARCHAR,PartyID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "Email VARCHAR,Mob VARCHAR,VoucherDate VARCHAR,VoucherAmount REAL,Status INTEGER,PriceList VARCHAR, Narration VARCHAR," +
            "Lattitude REAL, Longitude REAL, accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,GSTIN VARCHAR,State VARCHAR," +
            "SalesMode VARCHAR,EnteredName VARCHAR,addDiscType VARCHAR default '',addDiscEntered REAL default 0,partyParent VARCHAR,VchType VARCHAR," +
            "ReceiptNo VARCHAR,RecId INTEGER,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,InvNo INTEGER,Godown VARCHAR,TripId INTEGER,VisitId INTEGER,RMode VARCHAR,CardNo VARCHAR,CCStatus INTEGER,"+
            "FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR,RefStatus VARCHAR,RefServerId INTEGER,RefAndroidId INTEGER,RefVchNumber VARCHAR," +
            "CashTendered REAL,BankName VARCHAR,PayReference VARCHAR,PrintCount INTEGER,SAQREncryptedData VARCHAR,LPONO VARCHAR,LPODATE VARCHAR," +
            "TimeStampValue VARCHAR,INDEIDetails VARCHAR,INDEIQREncryptedData VARCHAR," +
            "INDEIACKNumber VARCHAR,INDEIACKDate VARCHAR,INDEIIRNNumber VARCHAR,HasConsigneeDetails VARCHAR,PINCode VARCHAR,UploadedServerID INTEGER,MailingName VARCHAR)";

    public static String addFinIdColumnSql="ALTER TABLE SalesMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    public static String addCreatedTimeColumnSql="ALTER TABLE SalesMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
    public static String addUpdatedTimeColumnSql="ALTER TABLE SalesMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
    /**
     * Existing rows take 'No' for RefStatus rather than the empty string most text columns here
     * use. Code testing this column sees 'No' on a migrated table where a fresh table gives NULL.
     */
    public static String addRefStatusColumnSql="ALTER TABLE SalesMaster ADD COLUMN RefStatus VARCHAR DEFAULT 'No'";
    public static String addRefServerIdColumnSql="ALTER TABLE SalesMaster ADD COLUMN RefServerId INTEGER DEFAULT 0";
    public static String addRefAndroidIdColumnSql="ALTER TABLE SalesMaster ADD COLUMN RefAndroidId INTEGER DEFAULT 0";
    public static String addRefVchNumberColumnSql="ALTER TABLE SalesMaster ADD COLUMN RefVchNumber VARCHAR DEFAULT ''";
    /**
     * The integer default 0 is stored as 0.0 because CashTendered is declared REAL.
     */
    public static String addCashTenderedColumnSql="ALTER TABLE SalesMaster ADD COLUMN CashTendered REAL DEFAULT 0";
    public static String addBankNameColumnSql="ALTER TABLE SalesMaster ADD COLUMN BankName VARCHAR DEFAULT ''";
    public static String addPayReferenceColumnSql="ALTER TABLE SalesMaster ADD COLUMN PayReference VARCHAR DEFAULT ''";
    public static String addPrintCountColumnSql="ALTER TABLE SalesMaster ADD COLUMN PrintCount INTEGER DEFAULT 0";
    public static String addSAQREncryptedDataColumnSql="ALTER TABLE SalesMaster ADD COLUMN SAQREncryptedData VARCHAR DEFAULT ''";
    /**
     * The VARCHAR column gets the default 0, which SQLite's text affinity stores as the text '0'
     * on existing rows.
     */
    public static String addLPONOColumnSql="ALTER TABLE SalesMaster ADD COLUMN LPONO VARCHAR DEFAULT 0";
    public static String addLPODateColumnSql="ALTER TABLE SalesMaster ADD COLUMN LPODATE VARCHAR DEFAULT ''";
    public static String addTimeStampValueColumnSql="ALTER TABLE SalesMaster ADD COLUMN TimeStampValue VARCHAR DEFAULT ''";
    public static String addINDEIDetailsColumnSql="ALTER TABLE SalesMaster ADD COLUMN INDEIDetails VARCHAR DEFAULT ''";
    public static String addINDEIQREncryptedDataColumnSql="ALTER TABLE SalesMaster ADD COLUMN INDEIQREncryptedData VARCHAR DEFAULT ''";
    public static String addINDEIACKNumberColumnSql="ALTER TABLE SalesMaster ADD COLUMN INDEIACKNumber VARCHAR DEFAULT ''";
    public static String addINDEIACKDateColumnSql="ALTER TABLE SalesMaster ADD COLUMN INDEIACKDate VARCHAR DEFAULT ''";
    public static String addINDEIIRNNumberColumnSql="ALTER TABLE SalesMaster ADD COLUMN INDEIIRNNumber VARCHAR DEFAULT ''";
    public static String addHasConsigneeDetailsColumnSql="ALTER TABLE SalesMaster ADD COLUMN HasConsigneeDetails VARCHAR DEFAULT ''";
    public static String addPINCodeColumnSql="ALTER TABLE SalesMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
    public static String addUploadedServerIdColumnSql="ALTER TABLE SalesMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
    public static String addMailingNameColumnSql="ALTER TABLE SalesMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";




}
