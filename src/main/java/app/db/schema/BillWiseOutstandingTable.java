/*
 * Creates BillWiseOutstanding, keyed by an autoincrementing _id, with AMOUNT stored as REAL and
 * dates as VARCHAR text.
 */
package app.db.schema;

public class BillWiseOutstandingTable {
	public static String createTableSql = "Create Table if Not Exists BillWiseOutstanding(_id INTEGER PRIMARY KEY AUTOINCREMENT,CompanyId INTEGER,PartyID INTEGER,Party VARCHAR,VoucherType VARCHAR,AMOUNT REAL,AppID INTEGER,vchID INTEGER,vchNo VARCHAR,VchDate VARCHAR,Status INTEGER,UserId INTEGER);";
}
