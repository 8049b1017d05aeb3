/*
 * Holds the LedgerConsigneeAddress create statement and the ALTER that adds GSTIN to a table
 * created without that column.
 */
package app.db.schema;

public class LedgerConsigneeAddressSchema {

    public static String createLedgerConsigneeAddressSql = "Create Table IF NOT EXISTS LedgerConsigneeAddress (ServerId INTEGER,CompanyId INTEGER,LID INTEGER," +
            "ConsigneeName VARCHAR,Address1 VARCHAR,Address2 VARCHAR,Address3 VARCHAR," +
            "City VARCHAR,Country VARCHAR,State VARCHAR,PinCode VARCHAR," +
            "Email VARCHAR,ContactNo VARCHAR,LastUpdatedOn VARCHAR,GSTIN VARCHAR);";

    /**
     * Rows present when this runs get '' for GSTIN.
     */
    public static String addGSTINColumnSql="ALTER TABLE LedgerConsigneeAddress ADD COLUMN GSTIN VARCHAR DEFAULT ''";

}
