/*
 * Holds the create statement for TCSMaster, with an autoincrement _id, REAL WithPAN and WithoutPAN
 * values, and Active stored as an integer.
 */
package app.db.schema;

public class TcsMasterSchema {

    public static String createTable = "Create Table if Not exists TCSMaster(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ID INTEGER," +
            "CompanyId INTEGER," +
            "TCS VARCHAR," +
            "ValueAs VARCHAR," +
            "WithPAN REAL," +
            "WithoutPAN REAL," +
            "Active INTEGER" +
            ");";

}
