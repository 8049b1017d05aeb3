/*
 * Holds the SQL creating StockTransferMaster, which extends the StockRequestMaster columns with
 * isReplace, RPMID, LID, LNAME and CancelStatus. Alongside it are eight ALTER statements that add
 * later columns to an older table, all of which the create statement already contains.
 */
package app.db.schema;

public class StockTransferMasterTable {

	/**
	 * IF NOT EXISTS skips an existing table, so a new column needs its ALTER as well.
	 */
	public static String createTableSql="Create Table if Not exists StockTransferMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER,VoucherNo VARCHAR," +
			"VoucherDate VARCHAR,Godown VARCHAR, Status INTEGER,Narration VARCHAR, Lattitude REAL, Longitude REAL, " +
			"accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,fromGodown varchar,Prefix VARCHAR,Suffix VARCHAR," +
			"VoucherNumber VARCHAR,TransferType VARCHAR,TripId INTEGER,VisitId INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR,isReplace VARCHAR,RPMID INTEGER,LID INTEGER,LNAME VARCHAR,CancelStatus VARCHAR)";

	// FinId column migration
	public static String addFinIdColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN FinId INTEGER DEFAULT 0";
	
	// Migration to add CreatedTime and UpdatedTime columns
	public static String addCreatedTimeColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
	public static String addUpdatedTimeColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
	/**
	 * Migrated rows read 'No' here and in CancelStatus, and 0 in RPMID and LID.
	 */
	public static String addIsReplaceColumnSql="ALTER TABLE StockTransferMaster ADD COLUMN isReplace VARCHAR DEFAULT 'No'";

	public static String addRpmIdColumnSql="ALTER TABLE StockTransferMaster ADD COLUMN RPMID INTEGER DEFAULT 0";

	public static String addLidColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN LID INTEGER DEFAULT 0";
	/**
	 * LNAME also defaults to 'No' on migrated rows, so a row without a name reads 'No', not an
	 * empty string.
	 */
	public static String addLnameColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN LNAME VARCHAR DEFAULT 'No'";
	public static String addCancelStatusColumnSql = "ALTER TABLE StockTransferMaster ADD COLUMN CancelStatus VARCHAR DEFAULT 'No'";
}
