/*
 * Holds the create statement for SalesOrderSchemeDetails, a keyless table with ItemId, discount
 * and quantity columns, tagged with MID, VchId and CompanyId.
 */
package app.db.schema;

public class SalesOrderSchemeDetailsSchema {

    public static String createSalesOrderSchemeDetailsSql="Create Table IF NOT EXISTS SalesOrderSchemeDetails (MID INTEGER,VchId INTEGER,CompanyId INTEGER," +
            "SchemeFor INTEGER,ItemId INTEGER,DiscType VARCHAR,EDisc REAL,DiscAmt REAL,EQty REAL,Qty REAL,Unit VARCHAR,ConvQty REAL,AConvQty REAL);";
}
