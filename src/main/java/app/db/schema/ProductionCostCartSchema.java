package app.db.schema;

/**
 * The rows have no key, so the same LID can appear twice for a company.
 */
public class ProductionCostCartSchema {
    //    Creating a table to save additional cost item details
    public static String productionAdditionalCostCartCreateSql = "Create Table if not Exists ProductionAdditionalCostCart" +
            "(CompanyId INTEGER,LID INTEGER,LNAME VARCHAR,MailingName VARCHAR,EValue REAL,EValueType VARCHAR)";

}
