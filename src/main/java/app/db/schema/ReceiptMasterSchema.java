/*
 * Holds the SQL for the ReceiptMaster table: a CREATE TABLE statement and the ALTER statements
 * that follow it. The last eleven columns of the create statement, FinId through MailingName, are
 * the same eleven the ALTERs add, in the same order. A table built from the full create statement
 * already has all eleven, so the ALTERs serve only tables created without them, and each fills
 * existing rows with its default.
 */
package app.db.schema;

public class ReceiptMasterSchema {

    /**
     * _id is an AUTOINCREMENT primary key. VoucherAmount, AdvanceAmt, Discount and ReceivedAmt are
     * REAL, so they are stored as floating point and a value such as 0.1 is held only
     * approximately. The leading spaces before Narration and lattitude are ignored by SQL.
     */
    public static String createTableSql = "Create Table if Not exists ReceiptMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VchId INTEGER," +
            "VoucherNo VARCHAR," +
            "PartyID INTEGER," +
            "Party VARCHAR," +
            "Address VARCHAR," +
            "Address2 VARCHAR," +
            "Address3 VARCHAR," +
            "RMode VARCHAR," +
            "Account VARCHAR," +
            "chqdate VARCHAR," +
            "chqno VARCHAR," +
            "Bankname VARCHAR," +
            "Brname VARCHAR," +
            "VoucherDate VARCHAR," +
            "VoucherAmount REAL," +
            "Status INTEGER," +
            " Narration VARCHAR," +
            " lattitude REAL," +
            "longitude REAL, " +
            "accuracy REAL," +
            "UserID INTEGER," +
            "CompanyId INTEGER," +
            "Mob VARCHAR," +
            "Email VARCHAR," +
            "GSTIN VARCHAR," +
            "State VARCHAR," +
            "partyParent VARCHAR," +
            "salesId INTEGER," +
            "Prefix VARCHAR,Suffix VARCHAR," +
            "VoucherNumber VARCHAR," +
            "Godown VARCHAR," +
            "TripId INTEGER," +
            "VisitId INTEGER," +
            "HasBillWise VARCHAR," +
            "BillCount INTEGER," +
            "AdvanceAmt REAL," +
            "Discount REAL," +
            "ReceivedAmt REAL," +
            "DiscountType VARCHAR," +
            "EDiscount REAL," +
            "CCStatus INTEGER," +
            "FinId INTEGER," +
            "EntryVchMId INTEGER," +
            "CreatedTime VARCHAR," +
            "UpdatedTime VARCHAR," +
            "PrintCount INTEGER," +
            "PINCode VARCHAR," +
            "UploadedServerID INTEGER," +
            "HasCostCenter VARCHAR," +
            "CostCenterMode VARCHAR," +
            "CostCenter VARCHAR," +
            "MailingName VARCHAR);";

    /**
     * FinId, EntryVchMId, PrintCount and UploadedServerID default to 0, and the text columns
     * default to an empty string, so rows from before the upgrade read those values rather than
     * NULL.
     */
    public static String addFinIdColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    public static String addEntryVchMIdColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN EntryVchMId INTEGER DEFAULT 0";
    public static String addCreatedTimeColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
    public static String addUpdatedTimeColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
    public static String addPrintCountColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN PrintCount INTEGER DEFAULT 0";
    public static String addPinCodeColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
    public static String addUploadedServerIdColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
    /**
     * The three cost-center columns are added by separate statements, so running only some of them
     * leaves the table with just part of the set.
     */
    public static String addHasCostCenterColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN HasCostCenter VARCHAR DEFAULT ''";
    public static String addCostCenterModeColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN CostCenterMode VARCHAR DEFAULT ''";
    public static String addCostCenterColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN CostCenter VARCHAR DEFAULT ''";
    public static String addMailingNameColumnSql = "ALTER TABLE ReceiptMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";
}
