/*
 * Holds the SQLite statement that creates ItemBarcodeDetails if it is absent; the table declares
 * no key, so duplicate barcode rows are accepted.
 */
package app.db.schema;

public class ItemBarcodeDetailsSchema {


    public static String createItemBarcodeDetailsTable = "Create Table if not exists ItemBarcodeDetails(ServerID INTEGER,CompanyId INTEGER,ItemID INTEGER, Barcode VARCHAR, Unit VARCHAR, UnitPrice REAL,IsInclusive VARCAHR);";
}
