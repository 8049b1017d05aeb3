/*
 * Holds the create statement for PrinterMasterDetails, which has no primary key. Drawer,
 * SecondScreen and Active are stored as text, and CharCount as an integer.
 */
package app.db.schema;

public class PrinterMasterSchema {

    public static String createTable = "CREATE TABLE IF NOT EXISTS PrinterMasterDetails(" +
            "ServerId INTEGER," +
            "PrinterManufacture VARCHAR," +
            "PrinterModel VARCHAR," +
            "ConnectionType VARCHAR," +
            "PrinterSize VARCHAR," +
            "CharCount INTEGER," +
            "FontSizeAdjust VARCHAR," +
            "Drawer VARCHAR," +
            "SecondScreen VARCHAR," +
            "Active VARCHAR)";
}
