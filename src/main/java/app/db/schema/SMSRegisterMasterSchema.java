package app.db.schema;

public class SMSRegisterMasterSchema {

    /**
     * SMS waiting to be sent after a sale or receipt; PStatus marks the rows still pending.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS SMSRegisterMaster(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "CustomerID INTEGER,UserId INTEGER,UserName VARCHAR,TYPE VARCHAR,VchNo VARCHAR,Amount REAL,DATE VARCHAR," +
            "Outstanding REAL,LID INTEGER,LName VARCHAR,Narration VARCHAR,CompanyId INTEGER,CompanyName VARCHAR," +
            "PStatus INTEGER,TransactionMode VARCHAR,ToNumber VARCHAR);";
}
