/*
 * Creates the goods receipt cart table: each row has an autoincrementing _id, a CompanyId, and an
 * item with its entered and converted quantities.
 */
package app.db.schema;

public class GoodsReceiptCartSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS GoodsReceiveNoteDetailsCart(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER,LID INTEGER,ItemId INTEGER,ItemName VARCHAR,eneteredQty VARCHAR,Unit VARCHAR,Qty REAL," +
            "ConvQty REAL,QtyString VARCHAR,AConvQty REAL,SBUnit VARCHAR,TConvQty REAL,LItemName VARCHAR);";
}
