/*
 * Creates SavedItemDetails, holding item lines per TransType and PartyID. It keeps both computed
 * columns and entered columns such as enteredRate and EnteredDisc.
 */
package app.db.schema;

public class SavedItemDetailsTable {
    public static String createTableSql = "Create Table if not Exists SavedItemDetails(TransType VARCHAR,PartyID INTEGER, ItemID INTEGER,ItemName VARCHAR,Qty REAL,Unit VARCHAR,Rate REAL, Vat REAL, VatAmt REAL , total REAL, disc REAL,discval REAL,Ledger VARCHAR,CompanyId INTEGER, IGST REAL, CGST REAL, SGST REAL, CESS REAL,HSN VARCHAR,enteredRate REAL,KFC REAL,EnteredDisc REAL,eneteredQty VARCHAR,enteredFQty VARCHAR,fQty REAL);";
}
