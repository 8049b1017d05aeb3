/*
 * Defines UserGodownMappingTemp, a keyless table that maps a UserId and a CompanyId to a
 * GodownName under a ServerId.
 */
package app.db.schema;

public class UserGodownMappingTempSchema {

    public static String createTableSql = "Create Table if Not exists UserGodownMappingTemp(ServerId INTEGER," +
            "UserId INTEGER," +
            "CompanyId INTEGER," +
            "GodownName VARCHAR);";
}
