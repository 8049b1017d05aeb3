/*
 * Holds the goods receipt header table and the ALTER statements that add its later columns to an
 * older table.
 */
package app.db.schema;

public class GoodsReceiptMasterSchema {

    /**
     * The upload picks rows with Status=0 for the current CompanyId and UserId, in _id order. Once
     * the server accepts one, it sets Status=1 and fills UploadedServerID from the reply. SQLite
     * matches column names regardless of case, so UserID answers to UserId.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS GoodsReceiveNoteMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VchId INTEGER,VoucherNo VARCHAR,PartyID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "Email VARCHAR,Mob VARCHAR,VoucherDate VARCHAR,VoucherAmount REAL,Status INTEGER,Narration VARCHAR," +
            "Lattitude REAL,Longitude REAL,accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,GSTIN VARCHAR," +
            "State VARCHAR,partyParent VARCHAR,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,Godown VARCHAR," +
            "TripId INTEGER,VisitId INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR," +
            "PINCode VARCHAR,UploadedServerID INTEGER,MailingName VARCHAR);";

    /**
     * The same columns the other voucher masters get in versions 76 and 79. They fail as
     * duplicates on a table built by createTableSql.
     */
    public static String upgradeV76Sql1 = "ALTER TABLE GoodsReceiveNoteMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
    /**
     * The defaults of '' and 0 give notes saved before the upgrade those values instead of null.
     */
    public static String upgradeV76Sql2 = "ALTER TABLE GoodsReceiveNoteMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
    public static String upgradeV79Sql = "ALTER TABLE GoodsReceiveNoteMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";
}
