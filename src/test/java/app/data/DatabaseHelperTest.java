/*
 * Checks the SQLite schema that DatabaseHelper creates and upgrades, under Robolectric. One test
 * compares a fresh file against a fixed list of table names. The other two build a fresh file,
 * strip or seed it to look like an older version, lower its stored version, close it, and reopen
 * it through a new DatabaseHelper so the upgrade steps run on it. Table and column names are
 * lowered before every comparison, so spelling case in CREATE statements does not matter.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Every table the app reads or writes. */
    private static final String TABLES_IN_USE =
            "AdditionalVisitCategoryMaster AppSettings BankLedger BillWiseDetails " +
            "BillWiseOutstanding CashCollectionDetails CashCollectionDetailsCart " +
            "CashCollectionMaster CombinedEntryMaster CombinedItemDetailsCart CommonSettings " +
            "CommonSettingsTemp CompanyMaster CostCenterMaster CurrencyDenominationMaster " +
            "DeliveryNoteDetails DeliveryNoteLedger DeliveryNoteMaster DeliveryNoteSOrderDetails " +
            "ExpenseCategoryMaster ExtraQtyFieldsCart GodownMaster GoodsReceiveNoteDetails " +
            "GoodsReceiveNoteDetailsCart GoodsReceiveNoteMaster ItemBOMDetails ItemBarcodeDetails " +
            "ItemDetailsCart ItemMaster ItemMasterStock ItemPrice LedgerConsigneeAddress LedgerGroup " +
            "LedgerStatementItemDetails LedgerStatementLedgerDetails LedgerStatementMaster " +
            "LedgerUnblockingRequest LiveItemStockMasterResponse LocationTrackingMaster LoginDetails " +
            "NewPartyMaster OrderApprovalDetails OrderApprovalLedgerDetails OrderApprovalMaster " +
            "OrderToSalesPendingDetails OrderToSalesPendingMaster OutstandingDetails " +
            "OutstandingMaster PartyDiscountSlabDetails PartyMaster PaymentMaster " +
            "PettyExpenseDetails PettyExpenseDetailsCart PettyExpenseMaster PhysicalStockDetails " +
            "PhysicalStockMaster PriceLevelLinkGroup PriceList PrinterMasterDetails " +
            "ProductionAdditionalCost ProductionAdditionalCostCart ProductionBOMCart " +
            "ProductionDetails ProductionMaster PurchaseDetails PurchaseMaster ReceiptBillCart " +
            "ReceiptDetails ReceiptMaster Registration RegularPrintFormatDetails " +
            "RegularPrintFormatMaster SMSRegisterMaster SRItemDetailsCart STItemDetailsCart " +
            "SalesConsigneeAddressDetails SalesDetails SalesHoldDetails SalesHoldExtraItemQtyDetails " +
            "SalesHoldMaster SalesLedgerDetails SalesLedgerDetails2 SalesMaster " +
            "SalesOrderConsigneeAddressDetails SalesOrderDetails SalesOrderLedgerDetails " +
            "SalesOrderLedgerDetails2 SalesOrderMaster SalesOrderSchemeDetails " +
            "SalesOrderXFSingleDetails SalesPaymentModeDetails SalesReturnBillDetails " +
            "SalesReturnDetails SalesReturnLedgerDetails SalesReturnLedgerDetails2 SalesReturnMaster " +
            "SalesSOrderDetails SalesSOrderDetailsCart SalesSchemeDetails SalesXFSingleDetails " +
            "SchemeDetailsCart StockCategoryMaster StockGroupMaster StockRequestDetails " +
            "StockRequestMaster StockTransferDetails StockTransferInDetails StockTransferInMaster " +
            "StockTransferMaster StockTransferReceiveDetails StockTransferReceiveMaster TCSMaster " +
            "TripManagement UserCompanyMapping UserCompanyMappingTemp UserDetails UserGodownMapping " +
            "UserGodownMappingTemp VisitManagement VisitReports VoucherTypeMaster countryMaster " +
            "state";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseHasEveryTableTheCodeUses() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        TreeSet<String> tables = tables(db);
        for (String table : TABLES_IN_USE.split(" ")) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, tables.contains(table.toLowerCase()));
        }
        assertEquals(DatabaseHelper.DB_VERSION, db.getVersion());
        db.close();
    }

    @Test
    public void upgradeFromVersion79EndsWithTheFreshSchema() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // The fresh schema's full table.column set is the target that the upgraded file must match
        // exactly.
        TreeSet<String> fresh = columns(db);
        // A version 79 file: no LedgerUnblockingRequest and none of the version 80 columns.
        db.execSQL("DROP TABLE LedgerUnblockingRequest");
        db.execSQL("ALTER TABLE ItemMaster DROP COLUMN STKGodown");
        for (String settings : new String[]{"CommonSettings", "CommonSettingsTemp"}) {
            for (String column : new String[]{"SOSForOnlyGodown", "SOSSyncDaysValue", "SOSSyncDaysMode"}) {
                db.execSQL("ALTER TABLE " + settings + " DROP COLUMN " + column);
            }
        }
        // Lowering the stored version before closing makes the next open treat the file as version
        // 79 and run the steps after it.
        db.setVersion(79);
        db.close();

        SQLiteDatabase upgraded = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(DatabaseHelper.DB_VERSION, upgraded.getVersion());
        // Comparing the whole column set catches both a step that fails to add something and one
        // that adds an extra column.
        assertEquals(fresh, columns(upgraded));
        upgraded.close();
    }

    @Test
    public void upgradeTo52RoundsEachStockLineToItsItemsDecimals() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Item 7 has MUNOD 2 and ALTUNOD 0. The expected values show that these set the decimal
        // places of ConvQty and AConvQty respectively.
        db.execSQL("INSERT INTO ItemMaster (ID, ItemName, CompanyId, MUNOD, ALTUNOD) VALUES (7, 'Rice 1kg', 1, 2, 0)");
        for (String table : new String[]{"StockRequestDetails", "StockTransferDetails"}) {
            // two lines of the same item, and one of an item the item list no longer has
            db.execSQL("INSERT INTO " + table + " (MID, ItemID, CompanyId, ConvQty, AConvQty) VALUES (1, 7, 1, 2.004, 24.4), (2, 7, 1, 5.126, 61.6), (2, 8, 1, 3.5, 3.5)");
        }
        // Starting from 51 makes the reopen run the step to 52, which does the rounding, along
        // with every later step.
        db.setVersion(51);
        db.close();

        SQLiteDatabase upgraded = new DatabaseHelper(context).getWritableDatabase();
        for (String table : new String[]{"StockRequestDetails", "StockTransferDetails"}) {
            // The subquery sorts rows by MID and then ItemID, so the joined string lists the three
            // lines in the order they were inserted.
            Cursor c = upgraded.rawQuery("SELECT group_concat(ConvQty || '/' || AConvQty, ' ') FROM (SELECT * FROM " + table + " ORDER BY MID, ItemID)", null);
            c.moveToFirst();
            // At 2 places 2.004 becomes 2.0 and 5.126 becomes 5.13. At 0 places 24.4 becomes 24.0
            // and 61.6 becomes 62.0. Item 8 has no ItemMaster row, so its line keeps 3.5/3.5.
            assertEquals(table, "2.0/24.0 5.13/62.0 3.5/3.5", c.getString(0));
            c.close();
        }
        upgraded.close();
    }

    /**
     * Lowered names let callers test membership without caring how CREATE TABLE spelled them.
     */
    private static TreeSet<String> tables(SQLiteDatabase db) {
        TreeSet<String> names = new TreeSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) names.add(c.getString(0).toLowerCase());
        c.close();
        return names;
    }

    private static TreeSet<String> columns(SQLiteDatabase db) {
        TreeSet<String> names = new TreeSet<>();
        for (String table : tables(db)) {
            // SQLite's internal tables and Android's android_metadata are skipped because they are
            // not part of the app's schema.
            if (table.startsWith("sqlite_") || table.equals("android_metadata")) continue;
            Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            while (c.moveToNext()) names.add(table + "." + c.getString(1).toLowerCase());
            c.close();
        }
        return names;
    }
}
