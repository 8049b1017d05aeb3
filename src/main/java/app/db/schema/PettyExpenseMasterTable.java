/*
 * Holds the SQL creating PettyExpenseMaster, plus ALTER statements that add FinId,
 * IntegrationType, Prefix, Suffix, VoucherNumber, CreatedTime and UpdatedTime to an older table.
 * Each of those columns is already in the create statement.
 */
package app.db.schema;

public class PettyExpenseMasterTable {

	/**
	 * Here Prefix, Suffix and VoucherNumber have no default, so rows inserted without them hold
	 * NULL. Rows on a table migrated by the ALTERs below read 'OTHER' instead.
	 */
	public static String createTableSql = "Create Table IF NOT EXISTS PettyExpenseMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"VchNo INTEGER," +
			"VoucherNo TEXT," +
			"VoucherDate TEXT," +
			"ExpenseAmount REAL," +
			"ItemCount INTEGER," +
			"Status INTEGER," +
			"UserId INTEGER," +
			"Godown VARCHAR," +
			"CompanyId INTEGER," +
			"tripID INTEGER," +
			"Narration TEXT," +
			"Latitude REAL," +
			"Longitude REAL," +
			"Accuracy REAL,CCStatus INTEGER,FinId INTEGER,IntegrationType VARCHAR,Prefix VARCHAR,Suffix VARCHAR,VoucherNumber VARCHAR,CreatedTime VARCHAR,UpdatedTime VARCHAR);";

	// FinId column migration
	public static String addFinIdColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN FinId INTEGER DEFAULT 0";

	// IntegrationType column migration - 'OTHER' by default
	public static String addIntegrationTypeColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN IntegrationType VARCHAR DEFAULT 'OTHER'";
	
	// Prefix, Suffix, VoucherNumber columns migration
	public static String addPrefixColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN Prefix VARCHAR DEFAULT 'OTHER'";
	public static String addSuffixColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN Suffix VARCHAR DEFAULT 'OTHER'";
	/**
	 * An ALTER default fills the rows that exist when it runs, and also later inserts that omit
	 * the column.
	 */
	public static String addVoucherNumberColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN VoucherNumber VARCHAR DEFAULT 'OTHER'";
	
	// Migration to add CreatedTime and UpdatedTime columns
	public static String addCreatedTimeColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN CreatedTime VARCHAR DEFAULT ''";
	public static String addUpdatedTimeColumnSql = "ALTER TABLE PettyExpenseMaster ADD COLUMN UpdatedTime VARCHAR DEFAULT ''";
}
