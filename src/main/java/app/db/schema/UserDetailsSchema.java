/*
 * Holds the SQL for the UserDetails table and two ALTER statements that add CompanyCount and
 * GodownCount, its final two columns, to tables created without them. ID has no key constraint, so
 * it may repeat.
 */
package app.db.schema;

public class UserDetailsSchema {

    public static String createTableSql = "CREATE TABLE IF NOT EXISTS UserDetails" +
            "(ID INTEGER," +
            "CustID INTEGER," +
            "fullname VARCHAR," +
            "username VARCHAR," +
            "pass VARCHAR," +
            "mobile VARCHAR," +
            "Email VARCHAR," +
            "DeviceID VARCHAR," +
            "IsAdmin INTEGER," +
            "Godown VARCHAR," +
            "UserPermission VARCHAR," +
            "Status INTEGER," +
            "CompanyCount INTEGER," +
            "GodownCount INTEGER);";

    /**
     * Both counts default to 0 for users already stored.
     */
    public static String addCompanyCountColumnSql = "ALTER TABLE UserDetails ADD COLUMN CompanyCount INTEGER DEFAULT 0";
    public static String addGodownCountColumnSql = "ALTER TABLE UserDetails ADD COLUMN GodownCount INTEGER DEFAULT 0";

}
