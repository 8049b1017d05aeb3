/*
 * Defines the DeliveryNoteLedger table. It has no key column, so its rows relate to others only
 * through their MID and VchId values.
 */
package app.db.schema;

public class DeliveryNoteLedgerSchema {

    public static String createTableSql = "Create Table if not Exists DeliveryNoteLedger(MID INTEGER," +
            "VchId INTEGER," +
            " Ledger VARCHAR,Rate REAL," +
            " Amount REAL,CompanyId INTEGER); ";

}
