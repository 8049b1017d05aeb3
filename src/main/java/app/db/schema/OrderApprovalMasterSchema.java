/*
 * Holds the SQL that creates OrderApprovalMaster with an AUTOINCREMENT _id. ServerId and OrderNo
 * have no uniqueness constraint, so repeated values are stored.
 */
package app.db.schema;

public class OrderApprovalMasterSchema {

    public static String createTableSql = "Create Table if not Exists OrderApprovalMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT,ServerId INTEGER,CompanyId INTEGER,OrderNo VARCHAR,VchDate VARCHAR,Party VARCHAR,Address VARCHAR,Address2 VARCHAR,Address3 VARCHAR,Amount REAL,TImportStatus VARCHAR,ApprovedBy VARCHAR,ApprovedOn VARCHAR,Godown VARCHAR)";
}
