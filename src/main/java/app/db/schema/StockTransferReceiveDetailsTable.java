/*
 * Creates StockTransferReceiveDetails, with ServerMID beside MID and CompanyId defaulting to 0.
 */
package app.db.schema;

public class StockTransferReceiveDetailsTable {

   public static String createTableSql = "Create Table if not exists StockTransferReceiveDetails (MID INTEGER,ServerMID INTEGER,VchId INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,CompanyId INTEGER default 0,Unit VARCHAR)";

}
