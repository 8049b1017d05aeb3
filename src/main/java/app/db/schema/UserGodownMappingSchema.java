/*
 * Defines UserGodownMapping. It has the same columns as UserGodownMappingTemp plus a local
 * AUTOINCREMENT _id, so each mapping row gets its own key.
 */
package app.db.schema;

public class UserGodownMappingSchema {

    public static String createTableSql = "Create Table if Not exists UserGodownMapping(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerId INTEGER," +
            "UserId INTEGER," +
            "CompanyId INTEGER," +
            "GodownName VARCHAR);";


}
