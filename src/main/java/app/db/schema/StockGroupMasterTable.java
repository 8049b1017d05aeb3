/*
 * Creates StockGroupMaster, where Parent is text and ID is separate from the local _id.
 */
package app.db.schema;

public class StockGroupMasterTable {
	public static String createTableSql = "Create Table if not exists StockGroupMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER,GroupName VARCHAR, Parent VARCHAR,CompanyId INTEGER);";
}
