/*
 * Creates PhysicalStockDetails, with the same columns as StockRequestDetails and no primary key.
 */
package app.db.schema;

public class PhysicalStockDetailsTable {

    public static String createTableSql = "Create Table if not Exists PhysicalStockDetails(MID INTEGER,VchId INTEGER, ItemID INTEGER, ItemName VARCHAR," +
            "Qty REAL,EQty REAL,Unit varchar,CompanyId INTEGER,ConvQty REAL,QtyString VARCHAR,AConvQty REAL)";
}
