package app.db.schema;

/**
 * Layout of a structured (scale) barcode, filled from the barcode settings. Positions count from
 * 1 and an end position is inclusive, so a field is code.substring(start - 1, end): with
 * itemCodeStart 2 and itemCodeEnd 7 the item code is characters 2 to 7.
 */
public class BarcodeFormat {

    /** The number a structured barcode starts with (setting BarStartNo). */
    public int prefix;
    /** Total length of a structured barcode. */
    public int barcodeLength;
    public int itemCodeStart;
    public int itemCodeEnd;
    public boolean hasQty;
    public int qtyStart;
    public int qtyEnd;
    /** The barcode carries a unit price (setting hasUnitPrice). */
    public boolean hasPrice;
    public int priceStart;
    public int priceEnd;
}
