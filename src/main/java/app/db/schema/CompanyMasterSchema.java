/*
 * Holds the SQL text for the CompanyMaster table: a CREATE TABLE statement and eleven ALTER TABLE
 * ADD COLUMN statements. The create statement does nothing when the table already exists, so an
 * older table keeps its old columns until the matching ALTERs run. Each ALTER adds one column and
 * gives existing rows that column's default. Nothing here executes SQL.
 */
package app.db.schema;

public class CompanyMasterSchema {

    /**
     * The last eleven columns, CompanyName2 through ExciseNo, are the ones the ALTERs add, so a
     * table built from this statement already has all of them. No column has a key or a default,
     * so ID may repeat and an omitted column reads NULL.
     */
    public static String createTableSql = "CREATE TABLE IF NOT EXISTS CompanyMaster" +
            "(ID INTEGER," +
            "companyId INTEGER," +
            "CompanyName VARCHAR, " +
            "DisplayName VARCHAR," +
            "Address1 VARCHAR," +
            "Address2 VARCHAR," +
            "Address3 VARCHAR," +
            "PinCode VARCHAR," +
            "Phone VARCHAR," +
            "mobile VARCHAR," +
            "Email VARCHAR, " +
            "CompanyType VARCHAR," +
            "GSTIN VARCHAR," +
            "Declaration VARCHAR, " +
            "CustomerId INTEGER," +
            "CountryId INTEGER," +
            "Country VARCHAR," +
            "StateId INTEGER," +
            "State VARCHAR," +
            "isUPID INTEGER," +
            "pa VARCHAR," +
            "pn VARCHAR," +
            "cu VARCHAR," +
            "Status INTEGER," +
            "isBankDetails VARCHAR," +
            "BankName VARCHAR," +
            "BranchName VARCHAR," +
            "AccountNo VARCHAR," +
            "IFSCCode VARCHAR," +
            "CompanyName2 VARCHAR," +
            "FinId INTEGER," +
            "FinancialDate VARCHAR," +
            "RepeatEveryYear VARCHAR," +
            "IsAdminSMS VARCHAR," +
            "AdminMobileNo VARCHAR," +
            "FSSAINo VARCHAR," +
            "GPAYNo VARCHAR," +
            "logoUrl VARCHAR," +
            "SealUrl VARCHAR," +
            "ExciseNo VARCHAR);";

    /**
     * An ALTER run against a table that already has its column fails with a duplicate-column
     * error, so each one applies only to a table that lacks that column.
     */
    public static String addCompanyName2ColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN CompanyName2 VARCHAR DEFAULT ''";
    public static String addFinIdColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    /**
     * FinancialDate gives existing rows a fixed placeholder date rather than the empty string that
     * most text columns here get.
     */
    public static String addFinancialDateColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN FinancialDate VARCHAR DEFAULT '2000-04-01'";
    /**
     * RepeatEveryYear and IsAdminSMS are VARCHAR flags that default to the text 'No', not to 0.
     */
    public static String addRepeatEveryYearColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN RepeatEveryYear VARCHAR DEFAULT 'No'";
    public static String addIsAdminSmsColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN IsAdminSMS VARCHAR DEFAULT 'No'";
    public static String addAdminMobileNoColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN AdminMobileNo VARCHAR DEFAULT ''";
    public static String addFssaiNoColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN FSSAINo VARCHAR DEFAULT ''";
    public static String addGpayNoColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN GPAYNo VARCHAR DEFAULT ''";
    public static String addLogoUrlColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN logoUrl VARCHAR DEFAULT ''";
    public static String addSealUrlColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN SealUrl VARCHAR DEFAULT ''";
    public static String addExciseNoColumnSql = "ALTER TABLE CompanyMaster ADD COLUMN ExciseNo VARCHAR DEFAULT ''";

}
