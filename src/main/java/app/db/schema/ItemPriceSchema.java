/*
 * Holds the ItemPrice create statement and the ALTERs that add Unit and the three IDisc columns to
 * a table created without them.
 */
package app.db.schema;

public class ItemPriceSchema {

    public static String createItemPriceSql = "Create Table if not exists ItemPrice(ID INTEGER, ItemID INTEGER, PriceList VARCHAR, Rate REAL, FromQty REAL, ToQty REAL,Discount REAL,CompanyId INTEGER,Unit VARCHAR,IDiscItemId INTEGER,IDiscQty REAL,IDiscUnit VARCAHR);";

    /**
     * Rows present when this runs read Unit as '' rather than NULL.
     */
    public static String addUnitColumnSql="ALTER TABLE ItemPrice ADD COLUMN Unit VARCHAR DEFAULT ''";

    public static String addIDiscItemIdColumnSql="ALTER TABLE ItemPrice ADD COLUMN IDiscItemId INTEGER DEFAULT 0";
    public static String addIDiscQtyColumnSql="ALTER TABLE ItemPrice ADD COLUMN IDiscQty REAL DEFAULT 0.0";
    public static String addIDiscUnitColumnSql="ALTER TABLE ItemPrice ADD COLUMN IDiscUnit VARCHAR DEFAULT ''";


}
