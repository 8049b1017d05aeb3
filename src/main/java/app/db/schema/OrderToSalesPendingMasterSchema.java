/*
 * Holds the SQL that creates OrderToSalesPendingMaster, plus three ALTERs for TallyMasterID,
 * TallyDeleteStatus and UpdatedTime. These ALTERs apply only to an existing table that lacks those
 * columns.
 */
package app.db.schema;

public class OrderToSalesPendingMasterSchema {

    public static String createTableSql = "Create Table if Not exists OrderToSalesPendingMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,ServerID INTEGER,CompanyId INTEGER,UserID INTEGER,UserName VARCHAR,Godown VARCHAR,AndroidId INTEGER,VchNo VARCHAR,VchDate VARCHAR,VchType VARCHAR,VchAmount REAL,PartyID INTEGER,Party VARCHAR,PriceList VARCHAR,SOtoSApproval VARCHAR,SOtoSStatus VARCHAR,TallyMasterID INTEGER,TallyDeleteStatus VARCHAR,UpdatedTime VARCHAR);";

    public static String addTallyMasterIDSql = "ALTER TABLE OrderToSalesPendingMaster ADD COLUMN TallyMasterID INTEGER DEFAULT 0";

    /**
     * Rows that already exist get the text 'No', not an empty string or 0.
     */
    public static String addTallyDeleteStatusSql = "ALTER TABLE OrderToSalesPendingMaster ADD COLUMN TallyDeleteStatus VARCHAR DEFAULT 'No'";

    /**
     * Unlike the other ALTERs, this one has no DEFAULT, so rows present when it runs get NULL for
     * UpdatedTime.
     */
    public static String addUpdatedTimeSql = "ALTER TABLE OrderToSalesPendingMaster ADD COLUMN UpdatedTime VARCHAR ";


}
