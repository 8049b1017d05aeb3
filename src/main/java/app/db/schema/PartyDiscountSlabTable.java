/*
 * Creates PartyDiscountSlabDetails, holding FromValue, ToValue and DiscountValue as REAL for each
 * LID and ApplicableDate.
 */
package app.db.schema;

public class PartyDiscountSlabTable {
    public static String createTableSql = "Create Table IF NOT EXISTS PartyDiscountSlabDetails (ServerId INTEGER,LID INTEGER,CompanyId INTEGER,ApplicableDate VARCHAR,FromValue  REAL,ToValue  REAL,DiscountValue  REAL);";
}
