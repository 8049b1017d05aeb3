/*
 * Creates SchemeDetailsCart, holding for each PartyID and ItemId a DiscType, discount values and
 * quantity columns.
 */
package app.db.schema;

public class SchemeDetailsCartTable {
    public static String createTableSql = "Create Table IF NOT EXISTS SchemeDetailsCart (CompanyId INTEGER,PartyID INTEGER,SchemeFor INTEGER,ItemId INTEGER,DiscType VARCHAR,EDisc REAL,DiscAmt REAL,EQty REAL,Qty REAL,Unit VARCHAR,ConvQty REAL,AConvQty REAL);";
}
