/*
 * Defines the CurrencyDenominationMaster table, with a local AUTOINCREMENT _id beside ServerID and
 * a REAL CurrencyDValue that can hold fractional values.
 */
package app.db.schema;

public class CurrencyDenominationMasterSchema {

    public static String createTableSql = "Create Table if not Exists CurrencyDenominationMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "ServerID INTEGER," +
            "CurrencyDName VARCHAR," +
            "DisplayName VARCHAR," +
            "CurrencyDValue REAL," +
            "CurrencyDOrder INTEGER," +
            "Active INTEGER);";

}
