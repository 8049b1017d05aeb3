/*
 * Creates PettyExpenseDetails with the same line columns as the cart table, except that VchID and
 * VchNo take the place of TripID.
 */
package app.db.schema;

public class PettyExpenseDetailsTable {

	public static String createTableSql = "Create Table IF NOT EXISTS PettyExpenseDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"VchID INTEGER," +
			"VchNo INTEGER," +
			"ExpLedgerID INTEGER," +
			"Particulars VARCHAR," +
			"Amount REAL," +
			"MeterReading REAL," +
			"FuelQty REAL," +
			"Remarks VARCHAR," +
			"ImagePath VARCHAR," +
			"FileName VARCHAR," +
			"FileType VARCHAR);";
}
