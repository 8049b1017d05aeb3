/*
 * Holds the statement that creates SalesHoldMaster if it does not exist yet.
 */
package app.db.schema;

public class SalesHoldMasterSchema {
    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it from the rowid on insert; AUTOINCREMENT
     * stops the ids of deleted rows from being handed out again.
     */
    public static String createSalesHoldMasterTable = "Create Table if Not exists SalesHoldMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER," +
            "VoucherNo VARCHAR,PartyID INTEGER,Party VARCHAR,VoucherDate VARCHAR,VoucherAmount REAL," +
            "Status INTEGER,PriceList VARCHAR, Narration VARCHAR,UserID INTEGER,CompanyId INTEGER," +
            "ItemCount INTEGER,SalesMode VARCHAR,EnteredName VARCHAR,addDiscType VARCHAR default '',addDiscEntered REAL default 0," +
            "VchType VARCHAR,CreatedTime VARCHAR,UpdatedTime VARCHAR)";
}
