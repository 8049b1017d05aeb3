/*
 * Holds SQL for StockTransferReceiveMaster, with an autoincrement _id, plus one ALTER that adds
 * DGodown to an older table.
 */
package app.db.schema;

public class StockTransferReceiveSchema {
    public static String createTable = "Create Table if not exists StockTransferReceiveMaster " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerID INTEGER," +
            "VchID INTEGER," +
            "VchNo VARCHAR," +
            "Date VARCHAR," +
            "Narration VARCHAR," +
            "Status INTEGER," +
            "CompanyId INTEGER," +
            "SGodown VARCHAR," +
            "ItemCount INTEGER," +
            "DGodown VARCHAR)";

    /**
     * DGodown is already in createTable, so SQLite rejects this on a current table. On an older
     * table, existing rows read DGodown as ''.
     */
    public static String addDGodown = "ALTER TABLE StockTransferReceiveMaster ADD COLUMN DGodown VARCHAR DEFAULT ''";


}
