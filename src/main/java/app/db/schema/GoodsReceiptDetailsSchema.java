/*
 * Creates the goods receipt item table with no primary key; MID holds the master's _id, since the
 * upload selects these rows by MID=?.
 */
package app.db.schema;

public class GoodsReceiptDetailsSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS GoodsReceiveNoteDetails(MID INTEGER,VchId INTEGER," +
            "ItemID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR,CompanyId INTEGER,eneteredQty VARCHAR,ConvQty REAL," +
            "QtyString VARCHAR,AConvQty REAL,LItemName VARCHAR,SEQty REAL,SBUnit VARCHAR,TConvQty REAL);";
}
