/*
 * Holds the SQL for SalesReturnMaster: a create statement with an AUTOINCREMENT _id, plus
 * twenty-one ALTERs that add FinId through VchType. IF NOT EXISTS leaves an existing table as it
 * is, so the ALTERs are how its missing columns arrive. Each ALTER fails if its column is already
 * there. The ALTERs are declared in the same order as the create statement lists these columns, so
 * running them top to bottom on a table missing all of them reproduces the fresh column order.
 */
package app.db.schema;

public class SalesReturnMasterSchema {

    /**
     * Declares no defaults. For example, ReplaceOnly is NULL on a fresh table when an insert omits
     * it, but 'No' on a table that received the column through addReplaceOnlySql.
     */
    public static String createTableSql = "Create Table if Not exists SalesReturnMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,VchId INTEGER,VoucherNo VARCHAR,PartyID INTEGER, Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR,Email VARCHAR,Mob VARCHAR,VoucherDate VARCHAR,VoucherAmount REAL,Status INTEGER,PriceList VARCHAR, Narration VARCHAR, Lattitude REAL, Longitude REAL, accuracy REAL,UserID INTEGER,CompanyId INTEGER,ItemCount INTEGER,partyParent VARCHAR,GSTIN VARCHAR,State VARCHAR,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,Godown VARCHAR,TripId INTEGER,VisitId INTEGER,ReturnMode VARCHAR,SalesId INTEGER,CCStatus INTEGER,FinId INTEGER,CreatedTime VARCHAR,UpdatedTime VARCHAR,ReplaceNo VARCHAR,RPId INTEGER,ReplaceOnly VARCHAR,PrintCount INTEGER,HasBillWise VARCHAR,BillCount INTEGER,AdvanceAmt REAL,TimeStampValue VARCHAR,INDEIDetails VARCHAR,INDEIQREncryptedData VARCHAR,INDEIACKNumber VARCHAR,INDEIACKDate VARCHAR,INDEIIRNNumber VARCHAR,PINCode VARCHAR,UploadedServerID INTEGER,MailingName VARCHAR,EnteredCustomer VARCHAR,VchType VARCHAR);";

    /**
     * FinId here, and RPId, PrintCount, BillCount and UploadedServerID below, back-fill existing
     * rows with 0.
     */
    public static String addFinIdSql = "ALTER TABLE SalesReturnMaster ADD COLUMN FinId INTEGER DEFAULT 0";

    public static String addCreatedTimeSql = "ALTER TABLE SalesReturnMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";

    public static String addUpdatedTimeSql =  "ALTER TABLE SalesReturnMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";

    public static String addReplaceNoSql = "ALTER TABLE SalesReturnMaster ADD COLUMN ReplaceNo VARCHAR DEFAULT ''";

    public static String addRPIdSql = "ALTER TABLE SalesReturnMaster ADD COLUMN RPId INTEGER DEFAULT 0";

    /**
     * ReplaceOnly, like HasBillWise, is a text column whose back-filled value is 'No', not 0 or
     * ''.
     */
    public static String addReplaceOnlySql = "ALTER TABLE SalesReturnMaster ADD COLUMN ReplaceOnly VARCHAR DEFAULT 'No'";

    public static String addPrintCountSql = "ALTER TABLE SalesReturnMaster ADD COLUMN PrintCount INTEGER DEFAULT 0";

    public static String addHasBillWiseSql = "ALTER TABLE SalesReturnMaster ADD COLUMN HasBillWise VARCHAR DEFAULT 'No'";

    public static String addBillCountSql = "ALTER TABLE SalesReturnMaster ADD COLUMN BillCount INTEGER DEFAULT 0";

    /**
     * Existing rows get an AdvanceAmt of 0.0.
     */
    public static String addAdvanceAmtSql =  "ALTER TABLE SalesReturnMaster ADD COLUMN AdvanceAmt REAL DEFAULT 0.0";

    public static String addTimeStampValueSql = "ALTER TABLE SalesReturnMaster ADD COLUMN TimeStampValue VARCHAR DEFAULT ''";

    /**
     * The INDEI columns that follow all back-fill existing rows with ''.
     */
    public static String addINDEIDetailsSql = "ALTER TABLE SalesReturnMaster ADD COLUMN INDEIDetails VARCHAR DEFAULT ''";

    public static String addINDEIQREncryptedDataSql = "ALTER TABLE SalesReturnMaster ADD COLUMN INDEIQREncryptedData VARCHAR DEFAULT ''";

    public static String addINDEIACKNumberSql = "ALTER TABLE SalesReturnMaster ADD COLUMN INDEIACKNumber VARCHAR DEFAULT ''";

    public static String addINDEIACKDateSql = "ALTER TABLE SalesReturnMaster ADD COLUMN INDEIACKDate VARCHAR DEFAULT ''";

    public static String addINDEIIRNNumberSql = "ALTER TABLE SalesReturnMaster ADD COLUMN INDEIIRNNumber VARCHAR DEFAULT ''";

    public static String addPINCodeSql = "ALTER TABLE SalesReturnMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";

    public static String addUploadedServerIDSql = "ALTER TABLE SalesReturnMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";

    public static String addMailingNameSql =  "ALTER TABLE SalesReturnMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";

    public static String addEnteredCustomerSql =  "ALTER TABLE SalesReturnMaster ADD COLUMN EnteredCustomer VARCHAR DEFAULT ''";

    /**
     * A table missing several of these columns gets them after its current last column, with
     * VchType ending up last.
     */
    public static String addVchTypeSql =  "ALTER TABLE SalesReturnMaster ADD COLUMN VchType VARCHAR DEFAULT ''";

}
