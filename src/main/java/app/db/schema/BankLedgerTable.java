/*
 * Creates BankLedger, where _id autoincrements locally and ID is whatever value the inserter
 * provides.
 */
package app.db.schema;

public class BankLedgerTable {

	public static String createTableSql = "CREATE TABLE IF NOT EXISTS BankLedger ( _id INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER,BankName varchar,CompanyId INTEGER);";
}
