/*
 * Holds the create statement for SalesOrderConsigneeAddressDetails and the ALTER that adds GSTIN
 * to a table created without it.
 */
package app.db.schema;

public class SalesOrderConsigneeAddressSchema {

    public static String createSalesOrderConsigneeAddressSql="Create Table IF NOT EXISTS SalesOrderConsigneeAddressDetails (MID INTEGER,VchId INTEGER,CompanyId INTEGER," +
            "ConsigneeName VARCHAR,Address1 VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "City VARCHAR,Country VARCHAR,State VARCHAR,PinCode VARCHAR," +
            "Email VARCHAR,ContactNo VARCHAR,GSTIN VARCHAR);";

    /**
     * Rows present when this runs read '' for GSTIN.
     */
    public static String addGSTINColumnSql="ALTER TABLE SalesOrderConsigneeAddressDetails ADD COLUMN GSTIN VARCHAR DEFAULT ''";

}
