/*
 * Defines the VoucherTypeMaster table and two ALTER statements that add FinId and Declaration, its
 * last two columns, to tables created without them.
 */
package app.db.schema;

public class VoucherTypeMasterSchema {

    public static String createTableSql = "Create Table if not Exists VoucherTypeMaster(CompanyID INTEGER," +
            "Godown VARCHAR," +
            "VoucherType VARCHAR," +
            "SNo INTEGER," +
            "CNo INTEGER," +
            "Prefix VARCHAR," +
            "Sufix VARCHAR," +
            "Width INTEGER," +
            "FinId INTEGER," +
            "Declaration VARCHAR);";

    /**
     * Existing rows get a FinId of 0 and an empty Declaration.
     */
    public static String addFinIdColumnSql = "ALTER TABLE VoucherTypeMaster ADD COLUMN FinId INTEGER DEFAULT 0";
    public static String addDeclarationColumnSql = "ALTER TABLE VoucherTypeMaster ADD COLUMN Declaration VARCHAR DEFAULT ''";
}
