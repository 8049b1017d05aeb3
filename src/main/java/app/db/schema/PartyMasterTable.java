/*
 * Holds the SQL that creates PartyMaster with its full column list, plus ALTER statements that add
 * later columns to an older table, each giving existing rows a default. The create statement
 * already contains every column the ALTERs add. A fresh table therefore needs none of them, while
 * an older table needs only the ones it lacks.
 */
package app.db.schema;

public class PartyMasterTable {
    /**
     * IF NOT EXISTS makes this a no-op on an existing table, so any column added here must also
     * get an ALTER below. Location is held in separate REAL latitude, longitude and accuracy
     * columns.
     */
    public static String createTableSql = "Create Table  if Not Exists PartyMaster(ID INTEGER,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR,Mob VARCHAR," +
            "Phone VARCHAR,Email VARCHAR,OutStand REAL,CrLimit REAL, PriceList VARCHAR, TaxType VARCHAR,CompanyId INTEGER,CST VARCHAR," +
            "TIN VARCHAR,GSTIN VARCHAR,State VARCHAR,StateCode VARCHAR,parent VARCHAR,hasLocation VARCHAR,latitude REAL,longitude REAL," +
            "accuracy REAL,hasUpdation VARCHAR,Alias VARCHAR,MailingName VARCHAR,IsExpense VARCHAR,IsTCSApplicable VARCHAR,PANNumber VARCHAR,OrderNo INTEGER,CrPeriod VARCHAR,hasImage VARCHAR,LedgerType VARCHAR,Country VARCHAR,CrNoOfBills INTEGER,hasDiscSlab VARCHAR,UpdateStatus INTEGER,Active INTEGER,updatedOn VARCHAR,PINCode VARCHAR);";

    /**
     * Existing rows read 'No'. SQLite rejects this if IsTCSApplicable already exists, so apply it
     * only to tables lacking the column.
     */
    public static String addIsTcsApplicableColumnSql = "ALTER TABLE PartyMaster ADD COLUMN IsTCSApplicable VARCHAR DEFAULT 'No'";

    public static String addPanNumberColumnSql = "ALTER TABLE PartyMaster ADD COLUMN PANNumber VARCHAR DEFAULT ''";

    public static String addOrderNoColumnSql = "ALTER TABLE PartyMaster ADD COLUMN OrderNo INTEGER DEFAULT 0";

    public static String addCrPeriodColumnSql="ALTER TABLE PartyMaster ADD COLUMN CrPeriod VARCHAR DEFAULT ''";

    public static String addHasImageColumnSql = "ALTER TABLE PartyMaster ADD COLUMN hasImage VARCHAR DEFAULT ''";

    public static String addLedgerTypeColumnSql = "ALTER TABLE PartyMaster ADD COLUMN LedgerType VARCHAR DEFAULT ''";

    public static String addCountryColumnSql = "ALTER TABLE PartyMaster ADD COLUMN Country VARCHAR DEFAULT ''";

    /**
     * Rows existing when these run read 0 for CrNoOfBills and 'No' for hasDiscSlab instead of
     * NULL.
     */
    public static String addCrNoOfBillsColumnSql = "ALTER TABLE PartyMaster ADD COLUMN CrNoOfBills INTEGER DEFAULT 0";
    public static String addHasDiscSlabColumnSql = "ALTER TABLE PartyMaster ADD COLUMN hasDiscSlab VARCHAR DEFAULT 'No'";
    
    // Migration to add UpdateStatus column
    public static String addUpdateStatusColumnSql = "ALTER TABLE PartyMaster ADD COLUMN UpdateStatus INTEGER DEFAULT 0";
    
    // Migration to add Active column
    public static String addActiveColumnSql = "ALTER TABLE PartyMaster ADD COLUMN Active INTEGER DEFAULT 0";
    
    // Migration to add updatedOn column
    public static String addUpdatedOnColumnSql = "ALTER TABLE PartyMaster ADD COLUMN updatedOn VARCHAR DEFAULT ''";
    
    // Migration to add PINCode column
    public static String addPinCodeColumnSql = "ALTER TABLE PartyMaster ADD COLUMN PINCode VARCHAR DEFAULT ''";
}
