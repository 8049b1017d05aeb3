/*
 * Holds the SQLite create statement for UserCompanyMapping, whose rows pair a UserId with a
 * CompanyId and a ServerId.
 */
package app.db.schema;

public class UserCompanyMappingSchema {

     public static String createUserCompanyMappingSql = "Create Table if Not exists UserCompanyMapping(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerId INTEGER," +
            "UserId INTEGER," +
            "CompanyId INTEGER);";
}
