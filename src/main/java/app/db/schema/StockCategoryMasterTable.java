/*
 * Creates StockCategoryMaster, whose columns match StockGroupMaster, with Parent stored as text.
 */
package app.db.schema;

public class StockCategoryMasterTable {
	public static String createTableSql = "Create Table if not exists StockCategoryMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER,GroupName VARCHAR, Parent VARCHAR,CompanyId INTEGER);";
}
