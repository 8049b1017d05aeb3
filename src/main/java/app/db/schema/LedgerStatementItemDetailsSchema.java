/*
 * Holds the LedgerStatementItemDetails create statement and the two ALTERs that add XQty and
 * XCount to a table created without them.
 */
package app.db.schema;

public class LedgerStatementItemDetailsSchema {

        public static String createLedgerStatementItemDetailsSql = "Create Table IF NOT EXISTS LedgerStatementItemDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT,ServerID INTEGER," +
                "ServerMID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR,Rate REAL,RateUnit VARCHAR,DiscPer REAL,Amount REAL,XQty REAL,XCount REAL);";

        /**
         * The integer default 0 is stored as 0.0 because the column is declared REAL.
         */
        public static String addXQtyColumnSql = "ALTER TABLE LedgerStatementItemDetails ADD COLUMN XQty REAL DEFAULT 0";
        public static String addXCountColumnSql = "ALTER TABLE LedgerStatementItemDetails ADD COLUMN XCount REAL DEFAULT 0";
}
