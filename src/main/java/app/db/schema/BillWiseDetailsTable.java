/*
 * Holds the SQL creating BillWiseDetails, plus ALTER statements that add ServerODID and BillAmt to
 * tables made without them.
 */
package app.db.schema;

public class BillWiseDetailsTable {
        public static String createTableSql ="Create Table if not exists BillWiseDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,CompanyId INTEGER,MID INTEGER,PartyId INTEGER,BDate VARCHAR, BName VARCHAR,BillBalance VARCHAR,RefIdIn INTEGER,RefInVoucher VARCHAR,Status INTEGER,VchDate VARCHAR,ServerODID INTEGER,BillAmt REAL);";


    /**
     * Rows present when this runs read 0 in ServerODID. Run it only on a table lacking the column.
     */
    public static String addServerOdIdColumnSql = "ALTER TABLE BillWiseDetails ADD COLUMN ServerODID INTEGER DEFAULT 0";
    
    public static String addBillAmtColumnSql = "ALTER TABLE BillWiseDetails ADD COLUMN BillAmt REAL DEFAULT 0";
}
