/*
 * Holds the SQL text for the CombinedItemDetailsCart table. createTable builds it with all
 * columns, and each add field is a single ALTER TABLE that appends one column with a default.
 * Because createTable uses IF NOT EXISTS, an existing older table keeps its old shape until the
 * ALTER statements for its missing columns are run.
 */
package app.db.schema;

public class CombinedItemDetailsCartSchema {
    /**
     * The column list matches CombinedEntryDetailsSchema except that MID and ItemCode are absent.
     * A change to a shared column must be made in both files to keep them alike. There is no
     * primary key, so duplicate rows for the same ItemId are allowed.
     */
    public static String createTable =   "Create Table IF NOT EXISTS CombinedItemDetailsCart(" +
            "CompanyId INTEGER," +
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
            "TConvQty REAL,"+"TFConvQty REAL"+
            ");";

    /**
     * As in the details schema, each ALTER duplicates a column in createTable, so SQLite rejects
     * it on a freshly created table. Existing rows get 0.0 for IPLRate and '' for IPLUnit.
     */
    public static String addIPLRate = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN IPLRate REAL DEFAULT 0.0";
    public static String addIPLUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN IPLUnit VARCHAR DEFAULT ''";

    /**
     * REAL conversion quantities default to 0.0 so older rows take part in arithmetic as zero
     * rather than NULL.
     */
    public static String addConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN ConvQty REAL DEFAULT 0.0";
    public static String addFConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN FConvQty REAL DEFAULT 0.0";
    public static String addRTConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RTConvQty REAL DEFAULT 0.0";
    public static String addDConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN DConvQty REAL DEFAULT 0.0";
    public static String addRPConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RPConvQty REAL DEFAULT 0.0";
    public static String addRDConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RDConvQty REAL DEFAULT 0.0";

    /**
     * Quantity strings default to '' so older rows read as empty text.
     */
    public static String addQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN QtyString VARCHAR DEFAULT ''";
    public static String addFQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN FQtyString VARCHAR DEFAULT ''";
    public static String addRTQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RTQtyString VARCHAR DEFAULT ''";
    public static String addDQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN DQtyString VARCHAR DEFAULT ''";
    public static String addRPQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RPQtyString VARCHAR DEFAULT ''";
    public static String addRDQtyString = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RDQtyString VARCHAR DEFAULT ''";

    /**
     * Unit columns use the same empty-string default.
     */
    public static String addFUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN FUnit VARCHAR DEFAULT ''";
    public static String addRTUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RTUnit VARCHAR DEFAULT ''";
    public static String addDUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN DUnit VARCHAR DEFAULT ''";
    public static String addRPUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RPUnit VARCHAR DEFAULT ''";
    public static String addRDUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RDUnit VARCHAR DEFAULT ''";

    /**
     * The A-prefixed conversion quantities default to 0.0, matching the plain ones.
     */
    public static String addAConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN AConvQty REAL DEFAULT 0.0";
    public static String addAFConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN AFConvQty REAL DEFAULT 0.0";
    public static String addARTConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN ARTConvQty REAL DEFAULT 0.0";
    public static String addADConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN ADConvQty REAL DEFAULT 0.0";
    public static String addARPConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN ARPConvQty REAL DEFAULT 0.0";
    public static String addARDConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN ARDConvQty REAL DEFAULT 0.0";
    /**
     * Rate unit and S-prefixed unit columns default to ''.
     */
    public static String addRateUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RateUnit VARCHAR DEFAULT ''";
    public static String addRTRateUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN RTRateUnit VARCHAR DEFAULT ''";
    public static String addSBUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SBUnit VARCHAR DEFAULT ''";
    public static String addSFUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SFUnit VARCHAR DEFAULT ''";
    public static String addSRTUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SRTUnit VARCHAR DEFAULT ''";
    public static String addSDUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SDUnit VARCHAR DEFAULT ''";
    public static String addSRPUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SRPUnit VARCHAR DEFAULT ''";
    public static String addSRDUnit = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN SRDUnit VARCHAR DEFAULT ''";
    /**
     * TConvQty and TFConvQty close the column list here, since this table has no ItemCode.
     */
    public static String addTConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN TConvQty REAL DEFAULT 0";
    public static String addTFConvQty = "ALTER TABLE CombinedItemDetailsCart ADD COLUMN TFConvQty REAL DEFAULT 0";
}
