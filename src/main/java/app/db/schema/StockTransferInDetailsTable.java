/*
 * Creates StockTransferInDetails, matching StockTransferReceiveDetails column for column, with
 * CompanyId defaulting to 0.
 */
package app.db.schema;

public class StockTransferInDetailsTable {
   public static String createTableSql="Create Table if not exists StockTransferInDetails (MID INTEGER,ServerMID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,CompanyId INTEGER default 0,Unit VARCHAR)";

}
