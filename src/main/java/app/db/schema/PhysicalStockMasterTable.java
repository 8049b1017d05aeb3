/*
 * Creates PhysicalStockMaster, whose columns match StockRequestMaster exactly. No ALTER statements
 * sit beside it, so IF NOT EXISTS leaves an older table's columns as they are.
 */
package app.db.schema;

public class PhysicalStockMasterTable {

	public static String createTableSql = "Create Table if Not exists PhysicalStockMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER,VoucherNo VARCHAR, VoucherDate VARCHAR," +
			"Godown VARCHAR, Status INTEGER,  Narration VARCHAR, Lattitude REAL, Longitude REAL, accuracy REAL,UserID INTEGER," +
			"CompanyId INTEGER,ItemCount INTEGER,fromGodown varchar,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,TransferType VARCHAR," +
			"TripId INTEGER,VisitId INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR)";
}
