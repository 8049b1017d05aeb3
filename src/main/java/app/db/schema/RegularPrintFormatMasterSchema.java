/*
 * Defines RegularPrintFormatMaster with its own AUTOINCREMENT _id. Its columns are the same
 * ServerId, FormatName, PaperType and Active that begin RegularPrintFormatDetails.
 */
package app.db.schema;

public class RegularPrintFormatMasterSchema {

    public static String createTableSql = "Create Table if not Exists RegularPrintFormatMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerId INTEGER," +
            "FormatName VARCHAR," +
            "PaperType VARCHAR," +
            "Active VARCHAR)";

}
