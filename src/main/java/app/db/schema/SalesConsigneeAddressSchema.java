/*
 * Creates the sales consignee address table with no primary key; the sales upload sends a
 * voucher's rows by matching MID.
 */
package app.db.schema;

public class SalesConsigneeAddressSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS SalesConsigneeAddressDetails (MID INTEGER,VchId INTEGER,CompanyId INTEGER," +
            "ConsigneeName VARCHAR,Address1 VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "City VARCHAR,Country VARCHAR,State VARCHAR,PinCode VARCHAR," +
            "Email VARCHAR,ContactNo VARCHAR,GSTIN VARCHAR);";

    /**
     * Adds GSTIN, defaulting to '', to an older table.
     */
    public static String addGstinColumn = "ALTER TABLE SalesConsigneeAddressDetails ADD COLUMN GSTIN VARCHAR DEFAULT ''";
}
