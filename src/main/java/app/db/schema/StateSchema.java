package app.db.schema;

public class StateSchema {

    /**
     * State list filled at registration; _id is the state id that CompanyMaster.StateId points at.
     */
    public static String createTableSql = "Create Table IF NOT EXISTS state(_id INTEGER PRIMARY KEY," +
            "stateName VARCHAR," +
            "stateCode VARCHAR," +
            "countryId INTEGER);";
}
