/*
 * Defines DeliveryNoteSOrderDetails, a keyless table that pairs a MID and a VchId with a ServerID,
 * an AndroidId and a VchNumber string.
 */
package app.db.schema;

public class DeliveryNoteSOrderDetailsSchema {

    public static String createTableSql = "Create Table if not Exists DeliveryNoteSOrderDetails(MID INTEGER," +
            "VchId INTEGER," +
            "ServerID INTEGER," +
            "AndroidId INTEGER," +
            "VchNumber VARCHAR); ";
}
