/*
 * Creates PettyExpenseDetailsCart, linked by TripID, holding expense lines with meter reading,
 * fuel quantity and an attached file's path, name and type.
 */
package app.db.schema;

public class PettyExpenseDetailsCartTable {

	public static String createTableSql = "Create Table IF NOT EXISTS PettyExpenseDetailsCart (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"TripID INTEGER," +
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
