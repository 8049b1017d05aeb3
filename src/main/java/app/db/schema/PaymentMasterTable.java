/*
 * Holds the SQL creating PaymentMaster, plus ALTER statements that add seven later columns, FinId
 * through MailingName, to an older table. Every ALTER column already appears in the create
 * statement, so a fresh table needs none of them.
 */
package app.db.schema;

public class PaymentMasterTable {
	/**
	 * IF NOT EXISTS leaves an older table unchanged, so each column added here also needs an ALTER
	 * below.
	 */
	public static String createTableSql = "Create Table if Not exists PaymentMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER,VoucherNo VARCHAR,PartyID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR,RMode VARCHAR,Account VARCHAR,chqdate VARCHAR,chqno VARCHAR,Bankname VARCHAR,Brname VARCHAR,VoucherDate VARCHAR,VoucherAmount REAL,Status INTEGER, Narration VARCHAR, lattitude REAL, longitude REAL, accuracy REAL,UserID INTEGER,CompanyId INTEGER,Mob VARCHAR,Email VARCHAR,GSTIN VARCHAR,State VARCHAR,partyParent VARCHAR,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,Godown VARCHAR,TripId INTEGER,VisitId INTEGER,CCStatus INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR,PrintCount INTEGER,PINCode VARCHAR,UploadedServerID INTEGER,MailingName VARCHAR);";

	// FinId column migration
	public static String addFinIdColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN FinId INTEGER DEFAULT 0";
	
	// Migration to add CreatedTime and UpdatedTime columns
	public static String addCreatedTimeColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
	public static String addUpdatedTimeColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
	
	/**
	 * Rows present when this runs get PrintCount 0 rather than NULL.
	 */
	public static String addPrintCountColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN PrintCount INTEGER DEFAULT 0";
	
	public static String addPinCodeColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";

	/**
	 * Existing rows get UploadedServerID 0. Each ALTER fails in SQLite if its column already
	 * exists, so run it only on a table lacking that column.
	 */
	public static String addUploadedServerIdColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
	
	public static String addMailingNameColumnSql = "ALTER TABLE PaymentMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";
}
