/*
 * Creates AppSettings, two text columns with no key, so duplicate Keys values are allowed.
 */
package app.db.schema;

public class AppSettingsTable {
     public static String createTableSql = "Create Table if not Exists AppSettings(Keys VARCHAR,Value VARCHAR);";
}
