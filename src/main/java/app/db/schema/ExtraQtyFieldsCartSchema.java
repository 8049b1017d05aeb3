/*
 * Holds the SQL for the ExtraQtyFieldsCart table and the ALTER statements that bring an older copy
 * of it up to the current column list. The eleven ALTERs add exactly the last eleven columns of
 * the create statement, SBUnit through XFCount. Each gets an empty-string or 0 default, so a table
 * that is upgraded and a table that is freshly created end up with the same column set.
 */
package app.db.schema;

public class ExtraQtyFieldsCartSchema {

    /**
     * Each cart row has a local AUTOINCREMENT _id and carries a CompanyId, an LID and an ItemID.
     * Nothing makes ItemID unique, so one item may fill several rows. No column here has a
     * default, so values left out of an insert read NULL on a fresh table.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS ExtraQtyFieldsCart (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CompanyId INTEGER," +
            "LID INTEGER," +
            "ItemID INTEGER," +
            "XField VARCHAR," +
            "XQty REAL," +
            "XCount REAL," +
            "PriceList VARCHAR," +
            "IPLRate REAL," +
            "IPLUnit VARCHAR," +
            "EQty REAL," +
            "Qty REAL," +
            "ConvQty REAL," +
            "AConvQty REAL," +
            "QtyString VARCHAR," +
            "BUnit VARCHAR," +
            "EFQty REAL," +
            "FQty REAL," +
            "FConvQty REAL," +
            "AFConvQty REAL," +
            "FQtyString VARCHAR," +
            "FUnit VARCHAR," +
            "ERate REAL," +
            "Rate REAL," +
            "RateUnit VARCHAR," +
            "DiscType VARCHAR," +
            "EDisc REAL," +
            "Disc REAL," +
            "DiscAmt REAL," +
            "TotalAmt REAL," +
            "SBUnit VARCHAR," +
            "SFUnit VARCHAR," +
            "TConvQty REAL," +
            "TFConvQty REAL," +
            "XBarcode VARCHAR," +
            "XBarUnit VARCHAR," +
            "XBarPrice REAL," +
            "XBarPriceType VARCHAR," +
            "XFField VARCHAR," +
            "XFQty REAL," +
            "XFCount REAL);";

    /**
     * These eight statements add SBUnit through XBarPriceType. Any one of them fails with a
     * duplicate-column error on a table that already has its column.
     */
    public static String addSBUnitColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN SBUnit VARCHAR DEFAULT ''";
    public static String addSFUnitColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN SFUnit VARCHAR DEFAULT ''";
    public static String addTConvQtyColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQtyColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN TFConvQty REAL DEFAULT 0";
    public static String addXBarcodeColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XBarcode VARCHAR DEFAULT ''";
    public static String addXBarUnitColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XBarUnit VARCHAR DEFAULT ''";
    public static String addXBarPriceColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XBarPrice REAL DEFAULT 0";
    public static String addXBarPriceTypeColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XBarPriceType VARCHAR DEFAULT ''";

    /**
     * This second group adds XFField, XFQty and XFCount, which mirror the XField, XQty and XCount
     * columns declared earlier in the table.
     */
    public static String addXFFieldColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XFField VARCHAR DEFAULT ''";
    public static String addXFQtyColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XFQty REAL DEFAULT 0";
    public static String addXFCountColumnSql = "ALTER TABLE ExtraQtyFieldsCart ADD COLUMN XFCount REAL DEFAULT 0";


}
