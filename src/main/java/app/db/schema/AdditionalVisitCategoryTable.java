/*
 * Holds the SQL creating AdditionalVisitCategoryMaster, plus an ALTER that adds ByVisitMark to
 * tables built without that column.
 */
package app.db.schema;

public class AdditionalVisitCategoryTable {
    /**
     * IF NOT EXISTS leaves an older table as it is, so ByVisitMark reaches such a table only
     * through the ALTER string. SQLite rejects that ALTER if the column already exists, so it must
     * not run on a table this statement created.
     */
    public static String createTableSql = "Create Table if not Exists AdditionalVisitCategoryMaster(ServerID INTEGER, CompanyId INTEGER,MenuOrder INTEGER," +
            " VisitCategoryName VARCHAR, Name VARCHAR, NameMandatory VARCHAR, Address VARCHAR, AddressMandatory VARCHAR,PinNo VARCHAR, PinMandatory VARCHAR, " +
            "Place VARCHAR, " +
            "Country VARCHAR, "+
            "State VARCHAR, "+
            "ContactPerson VARCHAR, CPMandatory VARCHAR, "+
            "Designation VARCHAR, DesignationMandatory VARCHAR,"+
            "ContactNo VARCHAR, CNMandatory VARCHAR, "+
            "Email VARCHAR, "+
            "VisitImage VARCHAR, VisitImageMandatory VARCHAR," +
            "FilterCode VARCHAR,ByVisitMark VARCHAR); ";
    
    // Migration to add ByVisitMark column
    public static String addByVisitMarkColumnSql = "ALTER TABLE AdditionalVisitCategoryMaster ADD COLUMN ByVisitMark VARCHAR DEFAULT 'No'";
}
