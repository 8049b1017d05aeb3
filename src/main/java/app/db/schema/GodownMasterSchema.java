/*
 * Holds the SQL for the GodownMaster table. createTableSql builds it whole on a fresh database,
 * while the fourteen version 77 ALTER statements bring an older table up to the same columns one
 * at a time. Neither path declares a primary key, so nothing in the table stops two rows from
 * sharing an ID.
 */
package app.db.schema;

public class GodownMasterSchema {

    /**
     * Godowns of each company as the server lists them. The address and tax columns are printed in
     * voucher headers.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS GodownMaster(ID INTEGER,GodownName VARCHAR,CompanyId INTEGER," +
            "DisplayName VARCHAR,Address1 VARCHAR,Address2 VARCHAR,Address3 VARCHAR,PinCode VARCHAR,Phone VARCHAR," +
            "mobile VARCHAR,Email VARCHAR,GSTIN VARCHAR,Country VARCHAR,State VARCHAR,FSSAINo VARCHAR,GPAYNo VARCHAR," +
            "ExciseNo VARCHAR);";

    /**
     * The address columns (version 77). They fail as duplicates on a table built by createTableSql.
     */
    public static String upgradeV77Sql1 = "ALTER TABLE GodownMaster ADD COLUMN DisplayName VARCHAR DEFAULT ''";
    /**
     * Each statement adds a single column, because SQLite takes only one ADD COLUMN per ALTER.
     * DEFAULT '' gives godowns stored before the upgrade empty strings in the new columns rather
     * than null.
     */
    public static String upgradeV77Sql2 = "ALTER TABLE GodownMaster ADD COLUMN Address1 VARCHAR DEFAULT ''";
    public static String upgradeV77Sql3 = "ALTER TABLE GodownMaster ADD COLUMN Address2 VARCHAR DEFAULT ''";
    public static String upgradeV77Sql4 = "ALTER TABLE GodownMaster ADD COLUMN Address3 VARCHAR DEFAULT ''";
    public static String upgradeV77Sql5 = "ALTER TABLE GodownMaster ADD COLUMN PinCode VARCHAR DEFAULT ''";
    public static String upgradeV77Sql6 = "ALTER TABLE GodownMaster ADD COLUMN Phone VARCHAR DEFAULT ''";
    public static String upgradeV77Sql7 = "ALTER TABLE GodownMaster ADD COLUMN mobile VARCHAR DEFAULT ''";
    public static String upgradeV77Sql8 = "ALTER TABLE GodownMaster ADD COLUMN Email VARCHAR DEFAULT ''";
    public static String upgradeV77Sql9 = "ALTER TABLE GodownMaster ADD COLUMN GSTIN VARCHAR DEFAULT ''";
    public static String upgradeV77Sql10 = "ALTER TABLE GodownMaster ADD COLUMN Country VARCHAR DEFAULT ''";
    public static String upgradeV77Sql11 = "ALTER TABLE GodownMaster ADD COLUMN State VARCHAR DEFAULT ''";
    public static String upgradeV77Sql12 = "ALTER TABLE GodownMaster ADD COLUMN FSSAINo VARCHAR DEFAULT ''";
    public static String upgradeV77Sql13 = "ALTER TABLE GodownMaster ADD COLUMN GPAYNo VARCHAR DEFAULT ''";
    /**
     * The fourteen statements cover every createTableSql column except ID, GodownName and
     * CompanyId. SQLite appends each added column at the end, so on a table that held only those
     * three, running them in numeric order yields the createTableSql layout.
     */
    public static String upgradeV77Sql14 = "ALTER TABLE GodownMaster ADD COLUMN ExciseNo VARCHAR DEFAULT ''";
}
