/*
 * Defines the countryMaster table. Its local _id is an AUTOINCREMENT primary key that only grows
 * and is kept apart from countryId.
 */
package app.db.schema;

public class CountryMasterSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS countryMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "countryId INTEGER," +
            "countryName VARCHAR," +
            "mainCurrency VARCHAR," +
            "CurrencySymbol TEXT," +
            "decimalCurrency VARCHAR," +
            "currencyNOD INTEGER);";
}
