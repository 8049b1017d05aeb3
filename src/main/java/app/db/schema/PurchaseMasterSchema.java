/*
 * Creates the purchase voucher header table: an autoincrementing _id with party, ledger, amounts,
 * item count, status, company and user.
 */
package app.db.schema;

public class PurchaseMasterSchema {

    public static String createTableSql = "Create Table IF NOT EXISTS PurchaseMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "VoucherNo VARCHAR,VoucherDate VARCHAR,PartyName VARCHAR,LedgerName VARCHAR,VoucherAMT REAL,VoucherAmount REAL," +
            "PaymentAMT REAL,ItemCount INTEGER,Status INTEGER,CompanyId INTEGER,UserId INTEGER);";
}
