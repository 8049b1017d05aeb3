/*
 * Holds the SQL creating CashCollectionMaster, plus ALTER statements that add CreatedTime and
 * UpdatedTime to tables created without them.
 */
package app.db.schema;

public class CashCollectionMasterTable {

	public static String createTableSql = "Create Table if Not exists CashCollectionMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,UserID INTEGER,TripID INTEGER,CollectDate VARCHAR,TotalAmount REAL,Remarks VARCHAR,DenomCount INTEGER,Status INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR);";

	// Migration to add CreatedTime and UpdatedTime columns
	public static String addCreatedTimeColumnSql = "ALTER TABLE CashCollectionMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
	/**
	 * Run each ALTER once per older table. Rows already present get an empty string as their time.
	 */
	public static String addUpdatedTimeColumnSql = "ALTER TABLE CashCollectionMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
}
