/*
 * Holds the SQL that creates NewPartyMaster, plus an ALTER that adds OrderNo to an existing table
 * that lacks it.
 */
package app.db.schema;

public class NewPartyMasterSchema {

    public static String createTableSql = "Create Table if Not exists NewPartyMaster(CustID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR,Mob VARCHAR,Phone VARCHAR,Email VARCHAR,OutStand REAL,CrLimit REAL, PriceList VARCHAR, TaxType VARCHAR,CompanyId INTEGER,GSTIN VARCHAR,State VARCHAR,StateCode VARCHAR,Status INTEGER,parent VARCHAR,OrderNo INTEGER);";

    /**
     * Existing party rows get OrderNo 0. On a freshly created table, an insert that omits OrderNo
     * stores NULL instead, because the create statement gives no default.
     */
    public static String addOrderNoSql =  "ALTER TABLE NewPartyMaster ADD COLUMN OrderNo INTEGER DEFAULT 0";

}
