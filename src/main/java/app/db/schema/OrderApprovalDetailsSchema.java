/*
 * Holds the SQL that creates OrderApprovalDetails, a keyless table of item lines with quantity,
 * rate and converted-quantity columns; duplicate rows are not rejected.
 */
package app.db.schema;

public class OrderApprovalDetailsSchema {

    public static String createTableSql = "Create Table if not Exists OrderApprovalDetails(ServerId INTEGER,MasterId INTEGER,ItemId INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR,Rate REAL,Total REAL,cnt INTEGER,FQty REAL,TAX REAL,discPer REAL,ConvQty REAL,FConvQty REAL,AConvQty REAL,AFConvQty REAL,RateUnit VARCHAR)";

}
