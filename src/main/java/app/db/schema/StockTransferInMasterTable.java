/*
 * Creates StockTransferInMaster, which keeps both a local _id and a ServerID, with SGodown stored
 * as text.
 */
package app.db.schema;

public class StockTransferInMasterTable {

	public static String createTableSql="Create Table if not exists StockTransferInMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT,UserId INTEGER," +
			"ServerID INTEGER,VchID INTEGER,VchNo VARCHAR,Date VARCHAR,Narration VARCHAR,Status INTEGER,CompanyId INTEGER,SGodown VARCHAR," +
			"ItemCount INTEGER)";
}
