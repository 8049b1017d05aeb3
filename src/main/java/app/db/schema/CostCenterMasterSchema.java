/*
 * Defines the CostCenterMaster table. ServerID has no primary-key or uniqueness constraint, so it
 * may repeat.
 */
package app.db.schema;

public class CostCenterMasterSchema {

    public static String createTableSql = "Create Table if Not exists CostCenterMaster(ServerID INTEGER," +
            "CompanyId INTEGER," +
            "CostCenterName VARCHAR," +
            "Active INTEGER);";
}
