/*
 * Holds the SQL for the DeliveryNoteMaster table and three ALTER statements for its last three
 * columns. Its _id is an AUTOINCREMENT primary key, so SQLite gives each new row a larger id than
 * any before it and never reuses the id of a deleted row.
 */
package app.db.schema;

public class DeliveryNoteMasterSchema {

    /**
     * VoucherAmount is VARCHAR rather than REAL, so it compares and sorts as text unless it is
     * cast, and a value of "100" sorts before "99".
     */
    public static String createTableSql = "Create Table if not Exists DeliveryNoteMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "UserID INTEGER," +
            "Godown VARCHAR," +
            "CompanyId INTEGER," +
            "TripId INTEGER," +
            "VisitId INTEGER," +
            "VchId INTEGER," +
            "VoucherNo VARCHAR," +
            "VchType VARCHAR," +
            "VoucherDate VARCHAR,VoucherAmount VARCHAR," +
            "PartyID INTEGER," +
            "Party VARCHAR," +
            "Address VARCHAR," +
            "Address2 VARCHAR," +
            "Address3 VARCHAR," +
            "Mob VARCHAR," +
            "Email VARCHAR," +
            "PartyGSTIN VARCHAR," +
            "PartyState VARCHAR," +
            "LEDGERPARENT VARCHAR," +
            "PriceList VARCHAR," +
            "Narration VARCHAR," +
            "Status INTEGER," +
            "Lattitude REAL," +
            "longitude REAL," +
            "accuracy REAL," +
            "Prefix VARCHAR," +
            "Suffix VARCHAR," +
            "VoucherNumber VARCHAR," +
            "SalesMode VARCHAR," +
            "EnteredParty VARCHAR," +
            "CreatedTime VARCHAR," +
            "UpdatedTime VARCHAR," +
            "ItemCount INTEGER," +
            "FinId INTEGER," +
            "RefStatus VARCHAR," +
            "PINCode VARCHAR," +
            "UploadedServerID INTEGER," +
            "MailingName VARCHAR)";

    /**
     * Each statement adds one of PINCode, UploadedServerID or MailingName, with an empty-string or
     * 0 default, to a table created before that column was in the list above.
     */
    public static String addPinCodeColumnSql = "ALTER TABLE DeliveryNoteMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
    public static String addUploadedServerIdColumnSql = "ALTER TABLE DeliveryNoteMaster ADD COLUMN UploadedServerID INTEGER DEFAULT 0";
    public static String addMailingNameColumnSql = "ALTER TABLE DeliveryNoteMaster ADD COLUMN MailingName VARCHAR DEFAULT ''";
}
