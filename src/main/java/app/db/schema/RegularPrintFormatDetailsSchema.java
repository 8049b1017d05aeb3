/*
 * Holds the SQL for RegularPrintFormatDetails and four ALTER statements that add its last four
 * columns: PartNo, XQty, XCount and IncAmt. Every column is INTEGER except the text columns
 * FormatName, PaperType, Active and Font, and that includes columns named after printed fields,
 * such as ItemName and Amount.
 */
package app.db.schema;

public class RegularPrintFormatDetailsSchema {

    /**
     * INTEGER affinity keeps whole numbers as integers. A value such as 2.5 cannot convert without
     * loss, so SQLite would still store it as REAL.
     */
    public static String createTableSql = "Create Table if not Exists RegularPrintFormatDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerId INTEGER," +
            "FormatName VARCHAR," +
            "PaperType VARCHAR," +
            "Active VARCHAR," +
            "PaperHeight INTEGER," +
            "PaperWidth INTEGER," +
            "Font VARCHAR," +
            "CompanyFontSize INTEGER," +
            "HeadingFontSize INTEGER," +
            "DefaultFontSize INTEGER," +
            "ItemTopStarting INTEGER," +
            "LeftMargin INTEGER," +
            "RightMargin INTEGER," +
            "Sln INTEGER," +
            "ItemName INTEGER," +
            "HSN INTEGER," +
            "ShippedQty INTEGER," +
            "BilledQty INTEGER," +
            "MRP INTEGER," +
            "Tax INTEGER," +
            "IncRate INTEGER," +
            "Rate INTEGER," +
            "RateUnit INTEGER," +
            "Disc INTEGER," +
            "TaxableAmt INTEGER," +
            "CGSTAmt INTEGER," +
            "SGSTAmt INTEGER," +
            "CESSAmt INTEGER," +
            "Amount INTEGER," +
            "PartNo INTEGER," +
            "XQty INTEGER," +
            "XCount INTEGER," +
            "IncAmt INTEGER)";

    /**
     * Each statement gives existing rows 0. On a freshly created table these columns have no
     * default, so an insert that leaves them out stores NULL.
     */
    public static String addPartNoColumnSql = "ALTER TABLE RegularPrintFormatDetails ADD COLUMN PartNo INTEGER DEFAULT 0";
    public static String addXQtyColumnSql = "ALTER TABLE RegularPrintFormatDetails ADD COLUMN XQty INTEGER DEFAULT 0";
    public static String addXCountColumnSql = "ALTER TABLE RegularPrintFormatDetails ADD COLUMN XCount INTEGER DEFAULT 0";
    public static String addIncAmtColumnSql = "ALTER TABLE RegularPrintFormatDetails ADD COLUMN IncAmt INTEGER DEFAULT 0";
}
