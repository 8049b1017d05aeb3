package app.db.schema;

public class PurchaseDetailsSchema {

    /**
     * Item rows and ledger rows of a purchase share this table, joined to PurchaseMaster by MID.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS PurchaseDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "MID INTEGER,ItemID INTEGER,ItemName VARCHAR,Qty REAL,UnitPrefix VARCHAR,Rate REAL,TotalAMT REAL,IGST REAL," +
            "disc REAL,Ledger VARCHAR,Amount REAL,CompanyId INTEGER);";
}
