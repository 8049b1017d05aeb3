/*
 * Defines the Registration table and two ALTER statements that add VersionCode and VersionName,
 * the last two columns of the create statement, to tables that lack them.
 */
package app.db.schema;

public class RegistrationSchema {

    public static String createTableSql = "CREATE TABLE IF NOT EXISTS Registration" +
            "(ID INTEGER," +
            "customerName VARCHAR," +
            "AppUrl VARCHAR," +
            "ExpDate VARCHAR," +
            "AppCode VARCHAR," +
            "ApplicationLimit INTEGER," +
            "UserPermissions VARCHAR," +
            "VersionCode INTEGER," +
            "VersionName VARCHAR);";

    /**
     * Existing rows get a VersionCode of 0 and an empty VersionName.
     */
    public static String addVersionCodeColumnSql = "ALTER TABLE Registration ADD COLUMN VersionCode INTEGER DEFAULT 0";
    public static String addVersionNameColumnSql = "ALTER TABLE Registration ADD COLUMN VersionName VARCHAR DEFAULT ''";
}
