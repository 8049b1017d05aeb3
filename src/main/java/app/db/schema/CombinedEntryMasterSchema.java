/*
 * Holds the SQL for CombinedEntryMaster, where each row carries three side-by-side groups of ID,
 * voucher-ID, voucher-number and status columns. It also holds four ALTER statements that add the
 * later columns to an older table.
 */
package app.db.schema;

public class CombinedEntryMasterSchema {
    /**
     * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and never reuses
     * an id from a deleted row.
     */
    public static String createTable = "Create Table if Not exists CombinedEntryMaster(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER," +
            "UserId INTEGER," +
            "SMID INTEGER," +
            "SVchId INTEGER," +
            "SVoucherNo VARCHAR," +
            "SStatus INTEGER," +
            "RTMID INTEGER," +
            "RTVchId INTEGER," +
            "RTVoucherNo VARCHAR," +
            "RTStatus INTEGER," +
            "RECMID INTEGER," +
            "RECVchId INTEGER," +
            "RECVoucherNo VARCHAR," +
            "RECStatus INTEGER," +
            "FinId INTEGER," +
            "CreatedTime VARCHAR," +
            "UpdatedTime VARCHAR," +
            "TimeStampValue VARCHAR" +
            ");";

    /**
     * Rows that existed before these ALTERs ran read FinId as 0 and the three time columns as
     * empty strings.
     */
    public static String addFinId = "ALTER TABLE CombinedEntryMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    public static String addCreatedTime = "ALTER TABLE CombinedEntryMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
    public static String addUpdatedTime = "ALTER TABLE CombinedEntryMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
    public static String addTimeStampValue = "ALTER TABLE CombinedEntryMaster ADD COLUMN TimeStampValue VARCHAR DEFAULT ''";


}
