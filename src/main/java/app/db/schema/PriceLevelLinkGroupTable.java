/*
 * Creates PriceLevelLinkGroup, pairing a MainPriceList with a LinkedPriceList per company.
 */
package app.db.schema;

public class PriceLevelLinkGroupTable {

    public static String createTableSql = "Create Table IF NOT EXISTS PriceLevelLinkGroup (ServerID INTEGER,CompanyId INTEGER,MainPriceList VARCHAR,LinkedPriceList VARCHAR,UpdatedOn VARCHAR);";
}
