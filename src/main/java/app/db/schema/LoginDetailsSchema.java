/*
 * Holds the SQL that creates LoginDetails, plus two ALTERs that add CompanyCount and GodownCount
 * to a table lacking them, in the same order the create statement lists them.
 */
package app.db.schema;

public class LoginDetailsSchema {

    public static String createTableSql = "CREATE TABLE IF NOT EXISTS LoginDetails(ID INTEGER,CustID INTEGER,fullname VARCHAR,username VARCHAR,DeviceID VARCHAR,IsAdmin INTEGER,Godown VARCHAR,UserPermission VARCHAR,CompanyCount INTEGER,GodownCount INTEGER);";

    /**
     * Rows that already exist get 0. Running this on a table made by the create statement fails
     * because the column already exists.
     */
    public static String addCompanyCountSql =  "ALTER TABLE LoginDetails ADD COLUMN CompanyCount INTEGER DEFAULT 0";

    public static String addGodownCountSql =  "ALTER TABLE LoginDetails ADD COLUMN GodownCount INTEGER DEFAULT 0";
}
