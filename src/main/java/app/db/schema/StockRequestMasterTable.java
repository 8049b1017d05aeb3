/*
 * Holds the SQL that creates StockRequestMaster, with no ALTER statements alongside it.
 */
package app.db.schema;

/**
 * StockRequestMasterTable
 * ---------------------------------------------------------------------------
 * SQLite table for Stock Request vouchers.
 */
public class StockRequestMasterTable {
    /**
     * IF NOT EXISTS means a table created earlier with fewer columns keeps only those, since no
     * migration is defined here.
     */
    public static String createTableSql = "Create Table if Not exists StockRequestMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER,VoucherNo VARCHAR, VoucherDate VARCHAR,Godown VARCHAR, Status INTEGER,  Narration VARCHAR, Lattitude REAL, Longitude REAL, accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,fromGodown varchar,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,TransferType VARCHAR,TripId INTEGER,VisitId INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR)";
}
