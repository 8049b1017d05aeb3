/*
 * Defines the keyless UserCompanyMappingTemp table, which links a UserId to a CompanyId under a
 * ServerId.
 */
package app.db.schema;

public class UserCompanyMappingTempSchema {

    public static String createTableSql = "Create Table if Not exists UserCompanyMappingTemp(ServerId INTEGER," +
            "UserId INTEGER," +
            "CompanyId INTEGER);";

}
