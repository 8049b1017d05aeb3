/*
 * Holds the create statement for ProductionAdditionalCost, which has no primary key. It has
 * integer ID columns, text names and REAL values, and IF NOT EXISTS makes a repeated run change
 * nothing.
 */
package app.db.schema;

public class ProductionAdditionalCostSchema {

    public static String createTable = "Create Table if not Exists ProductionAdditionalCost(" +
            "MID INTEGER," +
            "VchId INTEGER," +
            "PRDItemID INTEGER," +
            "CompanyId INTEGER," +
            "LID INTEGER," +
            "LNAME VARCHAR," +
            "MailingName VARCHAR," +
            "EValue REAL," +
            "EValueType VARCHAR," +
            "ProductionCost REAL," +
            "AddCost REAL)";
}
