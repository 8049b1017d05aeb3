/*
 * Holds the SQL that creates SalesPaymentModeDetails, a keyless table whose rows each pair a
 * payment mode with an amount.
 */
package app.db.schema;

public class SalesPaymentModeDetailsSchema {

    public static String createTableSql = "Create Table if not Exists SalesPaymentModeDetails(MID INTEGER,VchId INTEGER,CompanyId INTEGER,PaymentMode VARCHAR,Amount REAL,BankName VARCHAR,CardNo VARCHAR,Reference VARCHAR); ";
}
