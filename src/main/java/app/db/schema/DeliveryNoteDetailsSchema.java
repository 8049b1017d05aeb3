/*
 * Holds the SQL for the DeliveryNoteDetails table and four ALTER statements. Its rows carry a MID
 * and a VchId but have no key of their own, so many rows can share one MID. The create statement
 * already ends with the four columns the ALTERs add, so those statements matter only for a table
 * created without them.
 */
package app.db.schema;

public class DeliveryNoteDetailsSchema {

    /**
     * Columns declared with DEFAULT, SEQty through XCount, read 0.0 or an empty string when an
     * insert leaves them out. All other columns read NULL on a freshly created table, including
     * the four that are given defaults only by the ALTERs.
     */
    public static String createTableSql = "Create Table if not Exists DeliveryNoteDetails(MID INTEGER," +
            "VchId INTEGER, " +
            "ItemID INTEGER," +
            "ItemName VARCHAR,Qty REAL," +
            "Unit VARCHAR, Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL, discval REAL," +
            "Ledger VARCHAR," +
            "CompanyId INTEGER, " +
            "IGST REAL, CGST REAL, SGST REAL, CESS REAL," +
            "HSN VARCHAR,enteredRate REAL," +
            "KFC REAL," +
            "EnteredDisc REAL," +
            "adddiscVal REAL," +
            "eneteredQty VARCHAR," +
            "enteredFQty VARCHAR," +
            "fQty REAL," +
            "CESSAmt REAL," +
            "DiscType VARCHAR," +
            "PriceList VARCHAR," +
            "RefServerMId INTEGER," +
            "IPLRate REAL," +
            "IPLUnit VARCHAR," +
            "ConvQty REAL," +
            "FConvQty REAL," +
            "QtyString VARCHAR," +
            "FQtyString VARCHAR," +
            "FUnit VARCHAR," +
            "AConvQty REAL," +
            "AFConvQty REAL," +
            "RateUnit VARCHAR," +
            "LItemName VARCHAR," +
            "SEQty REAL DEFAULT 0.0," +
            "SQty REAL DEFAULT 0.0," +
            "SConvQty REAL DEFAULT 0.0," +
            "SAConvQty REAL DEFAULT 0.0," +
            "XID INTEGER DEFAULT 0," +
            "XField VARCHAR DEFAULT ''," +
            "XQty REAL DEFAULT 0.0," +
            "XCount REAL DEFAULT 0.0," +
            "SBUnit VARCHAR,SFUnit VARCHAR,TConvQty REAL," +
            "TFConvQty REAL," +
            "XBarcode VARCHAR," +
            "XBarUnit VARCHAR," +
            "XBarPrice REAL," +
            "XBarPriceType VARCHAR," +
            "Excise REAL," +
            "ExciseAmt REAL," +
            "XFField VARCHAR," +
            "XFQty REAL," +
            "XFCount REAL," +
            "ItemCode VARCHAR);";

    /**
     * These defaults of an empty string or 0 mean that rows already present before the upgrade
     * read those values instead of NULL.
     */
    public static String addXFFieldColumnSql = "ALTER TABLE DeliveryNoteDetails ADD COLUMN XFField VARCHAR DEFAULT ''";
    public static String addXFQtyColumnSql = "ALTER TABLE DeliveryNoteDetails ADD COLUMN XFQty REAL DEFAULT 0";
    public static String addXFCountColumnSql = "ALTER TABLE DeliveryNoteDetails ADD COLUMN XFCount REAL DEFAULT 0";
    public static String addItemCodeColumnSql = "ALTER TABLE DeliveryNoteDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";

}
