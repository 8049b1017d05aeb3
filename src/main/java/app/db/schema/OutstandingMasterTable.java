/*
 * Creates OutstandingMaster with its amount columns as REAL and DTE as text, and no primary key.
 */
package app.db.schema;

public class OutstandingMasterTable {
	public static String createTableSql = "Create Table if not exists OutstandingMaster(ID INTEGER, MasterID INTEGER, PartyID INTEGER, Party VARCHAR, OP REAL, CL REAL, OD REAL, OUT REAL, FIN REAL, DTE VARCHAR, AccAmt REAL,CompanyId INTEGER);";
}
