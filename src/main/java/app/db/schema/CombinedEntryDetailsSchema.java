/*
 * Holds the SQL text for the CombinedEntryDetails table. createTable builds the table with every
 * column, and each add field holds one ALTER TABLE statement that appends a single column to an
 * existing table that lacks it. Because createTable uses IF NOT EXISTS, running it against an
 * older table changes nothing, so the ALTER statements are the only way such a table gains the
 * later columns. Nothing here executes the strings or decides which ALTER statements to run.
 */
package app.db.schema;

public class CombinedEntryDetailsSchema {
    /**
     * The table has no primary key or unique constraint, so the schema itself allows two rows with
     * the same MID and ItemId. In SQLite, VARCHAR without a length gets TEXT affinity with no size
     * limit, and REAL holds floating-point values.
     */
    public static String createTable =   "Create Table IF NOT EXISTS CombinedEntryDetails(" +
            "MID INTEGER," +"CompanyId INTEGER," +
            "PartyID INTEGER," +"PriceList VARCHAR," +
            "ItemId INTEGER," +
            "EQty REAL," +"Qty REAL," +"EFQty REAL," +
            "FQty REAL," +"Unit VARCHAR," +"ERate REAL," +"Rate REAL," +
            "DiscType VARCHAR," +"EDisc REAL," +"Disc REAL," +"DiscAmt REAL," +
            "STotalAMT REAL," +"HasReturn INTEGER," +"ERTQty REAL," +"RTQty REAL," +
            "ERPQty REAL," +"RPQty REAL," +"EDQty REAL," +"DQty REAL," +
            "RUnit VARCHAR," +"RERate REAL," +"RRate REAL," +"RDiscType VARCHAR," +
            "REDisc REAL," +"RDisc REAL," +"RDiscAmt REAL," +"RRTDisc REAL," +
            "RRTDiscAmt REAL," +"RDDisc REAL," +"RDDiscAmt REAL," +
            "RTDTotalAMT REAL," +"RTTotalAMT REAL," +"DTotalAMT REAL,"+
            "IPLRate REAL," +"IPLUnit VARCHAR,"+
            "ConvQty REAL," +"FConvQty REAL," +"RTConvQty REAL," +
            "DConvQty REAL," +"RPConvQty REAL," +"RDConvQty REAL,"+
            "QtyString VARCHAR," +"FQtyString VARCHAR," +"RTQtyString VARCHAR," +
            "DQtyString VARCHAR," +"RPQtyString VARCHAR," +"RDQtyString VARCHAR," +
            "FUnit VARCHAR," +"RTUnit VARCHAR," +"DUnit VARCHAR," +"RPUnit VARCHAR," +
            "RDUnit VARCHAR," +"AConvQty REAL," +"AFConvQty REAL," +"ARTConvQty REAL," +
            "ADConvQty REAL," +"ARPConvQty REAL," +"ARDConvQty REAL,"+
            "RateUnit VARCHAR," +"RTRateUnit VARCHAR," +"SBUnit VARCHAR," +"SFUnit VARCHAR,"+
            "SRTUnit VARCHAR," +"SDUnit VARCHAR," +"SRPUnit VARCHAR," +"SRDUnit VARCHAR,"+
            "TConvQty REAL,"+"TFConvQty REAL,"+
            "ItemCode VARCHAR);";

    /**
     * Each ALTER in this class adds a column that createTable already lists. On a table built from
     * the current createTable, SQLite rejects it with a duplicate column error, so it only fits a
     * table created without that column. DEFAULT 0.0 gives existing rows 0.0 rather than NULL for
     * IPLRate, and DEFAULT '' gives IPLUnit an empty string.
     */
    public static String addIPLRate = "ALTER TABLE CombinedEntryDetails ADD COLUMN IPLRate REAL DEFAULT 0.0";
    public static String addIPLUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN IPLUnit VARCHAR DEFAULT ''";

    /**
     * The six conversion quantity columns share one shape: REAL with default 0.0. Older rows
     * therefore read as zero, so an expression such as Qty * ConvQty yields a number instead of
     * NULL.
     */
    public static String addConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String addFConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN FConvQty REAL DEFAULT 0.0";
    public static String addRTConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN RTConvQty REAL DEFAULT 0.0";
    public static String addDConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN DConvQty REAL DEFAULT 0.0";
    public static String addRPConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN RPConvQty REAL DEFAULT 0.0";
    public static String addRDConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN RDConvQty REAL DEFAULT 0.0";

    /**
     * Quantity string columns default to '' so rows written before they existed come back as empty
     * text rather than NULL.
     */
    public static String addQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String addFQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN FQtyString VARCHAR DEFAULT ''";
    public static String addRTQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN RTQtyString VARCHAR DEFAULT ''";
    public static String addDQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN DQtyString VARCHAR DEFAULT ''";
    public static String addRPQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN RPQtyString VARCHAR DEFAULT ''";
    public static String addRDQtyString = "ALTER TABLE CombinedEntryDetails ADD COLUMN RDQtyString VARCHAR DEFAULT ''";

    /**
     * Unit columns follow the same empty-string default.
     */
    public static String addFUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN FUnit VARCHAR DEFAULT ''";
    public static String addRTUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN RTUnit VARCHAR DEFAULT ''";
    public static String addDUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN DUnit VARCHAR DEFAULT ''";
    public static String addRPUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN RPUnit VARCHAR DEFAULT ''";
    public static String addRDUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN RDUnit VARCHAR DEFAULT ''";

    /**
     * The A-prefixed conversion quantities default to 0.0 like the plain ones above.
     */
    public static String addAConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String addAFConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN AFConvQty REAL DEFAULT 0.0";
    public static String addARTConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN ARTConvQty REAL DEFAULT 0.0";
    public static String addADConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN ADConvQty REAL DEFAULT 0.0";
    public static String addARPConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN ARPConvQty REAL DEFAULT 0.0";
    public static String addARDConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN ARDConvQty REAL DEFAULT 0.0";
    /**
     * The rate unit and S-prefixed unit columns again default to ''.
     */
    public static String addRateUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN RateUnit VARCHAR DEFAULT ''";
    public static String addRTRateUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN RTRateUnit VARCHAR DEFAULT ''";
    public static String addSBUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SBUnit VARCHAR DEFAULT ''";
    public static String addSFUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SFUnit VARCHAR DEFAULT ''";
    public static String addSRTUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SRTUnit VARCHAR DEFAULT ''";
    public static String addSDUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SDUnit VARCHAR DEFAULT ''";
    public static String addSRPUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SRPUnit VARCHAR DEFAULT ''";
    public static String addSRDUnit = "ALTER TABLE CombinedEntryDetails ADD COLUMN SRDUnit VARCHAR DEFAULT ''";

    public static String addTConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQty = "ALTER TABLE CombinedEntryDetails ADD COLUMN TFConvQty REAL DEFAULT 0";

    /**
     * ItemCode is the last column in createTable and has no counterpart in
     * CombinedItemDetailsCartSchema.
     */
    public static String addItemCode = "ALTER TABLE CombinedEntryDetails ADD COLUMN ItemCode VARCHAR DEFAULT ''";
}
