/*
 * Creates OutstandingDetails, which has no primary key, so identical rows may repeat. ODDays and
 * FINBAL are stored as text.
 */
package app.db.schema;

public class OutstandingDetailsTable {
    public static String createTableSql = "Create Table if not exists OutstandingDetails(ID INTEGER, LID INTEGER, BDate VARCHAR, BName VARCHAR, OP REAL, Pen REAL, DueON VARCHAR, ODDays VARCHAR, FINBAL VARCHAR,CompanyId INTEGER);";

}
