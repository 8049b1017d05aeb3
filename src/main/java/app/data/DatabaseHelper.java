/*
 * Creates and migrates a local SQLite database through Android's SQLiteOpenHelper, using SQL
 * strings held as constants in the app.db.schema classes. When the device has no database file,
 * onCreate runs every create statement for the current schema in one pass. When the stored version
 * is older than DB_VERSION, onUpgrade passes the next version number to applyUpgrades. Its switch
 * falls through from that case to case 80, calling one private step per version in ascending
 * order. Each step only runs execSQL: an unguarded statement that fails aborts the whole upgrade,
 * while a statement inside a try block is skipped on failure and the upgrade goes on.
 */
package app.data;

import app.db.schema.AdditionalLedgerTable;
import app.db.schema.AdditionalVisitCategoryTable;
import app.db.schema.StateSchema;
import app.db.schema.AppSettingsTable;
import app.db.schema.CountryMasterSchema;
import app.db.schema.BankLedgerTable;
import app.db.schema.BillWiseDetailsTable;
import app.db.schema.BillWiseOutstandingTable;
import app.db.schema.CashCollectionDetailsCartTable;
import app.db.schema.CashCollectionDetailsTable;
import app.db.schema.CashCollectionMasterTable;
import app.db.schema.CombinedEntryDetailsSchema;
import app.db.schema.CombinedEntryMasterSchema;
import app.db.schema.CombinedItemDetailsCartSchema;
import app.db.schema.CommonSettingsMigrations;
import app.db.schema.CommonSettingsTempSchema;
import app.db.schema.CompanyMasterSchema;
import app.db.schema.CostCenterMasterSchema;
import app.db.schema.CurrencyDenominationMasterSchema;
import app.db.schema.DeliveryNoteDetailsSchema;
import app.db.schema.DeliveryNoteLedgerSchema;
import app.db.schema.DeliveryNoteMasterSchema;
import app.db.schema.DeliveryNoteSOrderDetailsSchema;
import app.db.schema.ExpenseCategoryMasterSchema;
import app.db.schema.ExtraQtyFieldsCartSchema;
import app.db.schema.GodownMasterSchema;
import app.db.schema.GoodsReceiptCartSchema;
import app.db.schema.GoodsReceiptDetailsSchema;
import app.db.schema.GoodsReceiptMasterSchema;
import app.db.schema.ItemBarcodeDetailsSchema;
import app.db.schema.ItemBatchMasterSchema;
import app.db.schema.ItemBomDetailsSchema;
import app.db.schema.ItemDetailsCartSchema;
import app.db.schema.ItemMasterSchema;
import app.db.schema.ItemMasterStockSchema;
import app.db.schema.ItemPriceSchema;
import app.db.schema.LedgerConsigneeAddressSchema;
import app.db.schema.LedgerGroupSchema;
import app.db.schema.LedgerStatementItemDetailsSchema;
import app.db.schema.LedgerStatementLedgerDetailsSchema;
import app.db.schema.LedgerStatementMasterSchema;
import app.db.schema.LedgerStatementSchema;
import app.db.schema.LedgerUnblockingRequestSchema;
import app.db.schema.LocationTrackingMasterSchema;
import app.db.schema.LoginDetailsSchema;
import app.db.schema.NewPartyMasterSchema;
import app.db.schema.LiveItemStockMasterResponseSchema;
import app.db.schema.OrderApprovalDetailsSchema;
import app.db.schema.OrderApprovalLedgerDetailsSchema;
import app.db.schema.OrderApprovalMasterSchema;
import app.db.schema.OrderToSalesPendingDetailsSchema;
import app.db.schema.OrderToSalesPendingMasterSchema;
import app.db.schema.OutstandingDetailsTable;
import app.db.schema.OutstandingMasterTable;
import app.db.schema.PurchaseDetailsSchema;
import app.db.schema.PurchaseMasterSchema;
import app.db.schema.PartyDiscountSlabTable;
import app.db.schema.PartyMasterTable;
import app.db.schema.PaymentMasterTable;
import app.db.schema.PettyExpenseDetailsCartTable;
import app.db.schema.PettyExpenseDetailsTable;
import app.db.schema.PettyExpenseMasterTable;
import app.db.schema.PhysicalStockDetailsTable;
import app.db.schema.PhysicalStockMasterTable;
import app.db.schema.PriceLevelLinkGroupTable;
import app.db.schema.PriceListSchema;
import app.db.schema.PrinterMasterSchema;
import app.db.schema.ProductionAdditionalCostSchema;
import app.db.schema.ProductionBomCartSchema;
import app.db.schema.ProductionCostCartSchema;
import app.db.schema.ProductionDetailsSchema;
import app.db.schema.ProductionMasterSchema;
import app.db.schema.ReceiptBillCartSchema;
import app.db.schema.ReceiptDetailsSchema;
import app.db.schema.ReceiptMasterSchema;
import app.db.schema.RegistrationSchema;
import app.db.schema.RegularPrintFormatDetailsSchema;
import app.db.schema.RegularPrintFormatMasterSchema;
import app.db.schema.SRItemDetailsCartSchema;
import app.db.schema.STItemDetailsCartSchema;
import app.db.schema.SalesConsigneeAddressSchema;
import app.db.schema.SalesDetailsSchema;
import app.db.schema.SalesHoldDetailsSchema;
import app.db.schema.SalesHoldExtraItemQtyDetailsSchema;
import app.db.schema.SalesHoldMasterSchema;
import app.db.schema.SalesLedgerDetails2Schema;
import app.db.schema.SalesLedgerDetailsSchema;
import app.db.schema.SalesMasterSchema;
import app.db.schema.SalesOrderConsigneeAddressSchema;
import app.db.schema.SalesOrderDetailsSchema;
import app.db.schema.SalesOrderLedgerDetails2Schema;
import app.db.schema.SalesOrderLedgerDetailsSchema;
import app.db.schema.SalesOrderMasterSchema;
import app.db.schema.SalesOrderSchemeDetailsSchema;
import app.db.schema.SalesOrderXFSingleDetailsSchema;
import app.db.schema.SalesPaymentModeDetailsSchema;
import app.db.schema.SalesReturnBillDetailsSchema;
import app.db.schema.SalesReturnDetailsSchema;
import app.db.schema.SalesReturnLedgerDetails2Schema;
import app.db.schema.SalesReturnLedgerDetailsSchema;
import app.db.schema.SalesReturnMasterSchema;
import app.db.schema.SalesSOrderDetailsCartSchema;
import app.db.schema.SalesSOrderDetailsSchema;
import app.db.schema.SalesSchemeDetailsSchema;
import app.db.schema.SalesXFSingleDetailsSchema;
import app.db.schema.SavedItemDetailsTable;
import app.db.schema.SchemeDetailsCartTable;
import app.db.schema.StockCategoryMasterTable;
import app.db.schema.StockGroupMasterTable;
import app.db.schema.StockRequestDetailsTable;
import app.db.schema.StockRequestMasterTable;
import app.db.schema.StockTransferDetailsTable;
import app.db.schema.StockTransferInDetailsTable;
import app.db.schema.StockTransferInMasterTable;
import app.db.schema.StockTransferMasterTable;
import app.db.schema.StockTransferReceiveDetailsTable;
import app.db.schema.StockTransferReceiveSchema;
import app.db.schema.SMSRegisterMasterSchema;
import app.db.schema.TcsMasterSchema;
import app.db.schema.TransactionMenuSchema;
import app.db.schema.TripManagementSchema;
import app.db.schema.UserCompanyMappingSchema;
import app.db.schema.UserCompanyMappingTempSchema;
import app.db.schema.UserDetailsSchema;
import app.db.schema.UserGodownMappingSchema;
import app.db.schema.UserGodownMappingTempSchema;
import app.db.schema.VisitManagementSchema;
import app.db.schema.VisitReportsSchema;
import app.db.schema.VoucherTypeMasterSchema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper runs onCreate or onUpgrade inside one transaction on the first call for a
 * readable or writable database. It stores DB_VERSION in the file only when that callback returns
 * normally. An exception from any unguarded execSQL below therefore undoes every step of that pass
 * and keeps the old version. An exception caught inside a step lets the version move forward
 * without that statement. Only a later step that repeats the statement, as step 56 does for step
 * 55, gives it another chance to run.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file handed to the superclass. A different name opens a different file,
     * so onCreate would build a fresh schema there, and rows in the old file would no longer be
     * read through this helper.
     */
    public static String DB_NAME = "MPOSDB_X";

    /**
     * Version written to the file once onCreate or onUpgrade succeeds, and the value a stored
     * version is compared with. It has to equal the last case in applyUpgrades. Trace it with a
     * stored version of 80 and this raised to 81: onUpgrade(80, 81) calls applyUpgrades with 81,
     * no case matches, the default runs nothing, and the file is still marked 81. A new version
     * therefore needs its own case after case 80, with the break moved below it, and the same
     * change in onCreate.
     */
    public static int DB_VERSION = 80;

    public DatabaseHelper(Context context)
    {
        // A null cursor factory makes the database use the platform's default cursors. The
        // constructor does not open the file. The first request for a readable or writable
        // database opens it, and onCreate or onUpgrade runs at that point.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Step to version 15, run by case 15. Its single statement is unguarded, so a throw rolls back
     * the entire pass, and the next open starts again from the same stored version.
     */
    private void rep(SQLiteDatabase db) {
        db.execSQL(CommonSettingsTempSchema.addAddDiscInReceiptSql);
    }

    /**
     * Step to version 50, run by case 50. The two table creates come first and are unguarded, so a
     * failure there aborts the upgrade. The six settings statements after them are split into two
     * try blocks that do not depend on each other.
     */
    private void onCreate2(SQLiteDatabase db) {
        db.execSQL(SalesXFSingleDetailsSchema.createTableSql);
        db.execSQL(SalesOrderXFSingleDetailsSchema.createTableSql);

        // If mrpInPrintColumn throws, lpoDetailsInPrintColumn and lponoColumn are not attempted.
        // The block only swallows the error, so the CommonSettingsTempSchema block below still
        // runs.
        try{
            db.execSQL(CommonSettingsMigrations.mrpInPrintColumn);
            db.execSQL(CommonSettingsMigrations.lpoDetailsInPrintColumn);
            db.execSQL(CommonSettingsMigrations.lponoColumn);
        }catch (Exception ignored){}

        try{
            // These three statements run even when the block above stopped early, because each
            // block catches its own exception. Inside this block, a failure in addMrpInPrintSql
            // skips the other two.
            db.execSQL(CommonSettingsTempSchema.addMrpInPrintSql);
            db.execSQL(CommonSettingsTempSchema.addLpoDetailsInPrintSql);
            db.execSQL(CommonSettingsTempSchema.addLponoSql);
        }catch (Exception ignored){}
    }

    private void get(SQLiteDatabase db) {
    }

    /**
     * Step to version 17, run by case 17. All six statements are unguarded and run in this order.
     * One failure rolls back this step together with every earlier step of the same pass.
     */
    private void add(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.salesmanNamePrintColumn);
        db.execSQL(CommonSettingsMigrations.amtInWordsPrintColumn);

        db.execSQL(CommonSettingsTempSchema.addEstBillDateSql);
        db.execSQL(CommonSettingsTempSchema.addEstBillNoSql);

        db.execSQL(CommonSettingsMigrations.refInRecPrintColumn);

        db.execSQL(CommonSettingsTempSchema.addCancelVoucherSql);
    }

    /**
     * Step to version 18, run by case 18. It creates the SalesSOrderDetails table, its cart table
     * and the PrinterMaster table. onCreate runs the same three create constants, so new files and
     * upgraded files start from the same statements. Nothing here is guarded.
     */
    private void addex(SQLiteDatabase db) {

        db.execSQL(SalesSOrderDetailsSchema.createTableSql);

        db.execSQL(SalesSOrderDetailsCartSchema.createTableSql);
        db.execSQL(ItemDetailsCartSchema.addServerMIdColumn);

        db.execSQL(SalesDetailsSchema.addDiscTypeColumn);

        db.execSQL(PrinterMasterSchema.createTable);
        db.execSQL(LedgerStatementMasterSchema.addRunningBalanceColumnSql);
    }

    /**
     * Step to version 51, run by case 51. Each statement has its own try, so a failure in the
     * first does not stop the second from being attempted.
     */
    private void upgradeToVersion51(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.orderNegStkColumn);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.addOverDueDaysBlockingSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 19, run by case 19, and the longest step: more than a hundred unguarded
     * statements. They come from the item, sales, sales order, sales return, combined entry, stock
     * and cart schema classes. Because none is guarded, one failing statement cancels the whole
     * pass. For example, with a stored version of 10, steps 11 through 19 run in one transaction.
     * A throw anywhere in this method undoes steps 11 to 18 as well, and the file stays at version
     * 10.
     */
    private void upgradeToVersion19(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addSrUnitColumn);
        db.execSQL(ItemMasterSchema.addMrUnitColumn);
        db.execSQL(ItemPriceSchema.addIDiscItemIdColumnSql);
        db.execSQL(ItemPriceSchema.addIDiscQtyColumnSql);
        db.execSQL(ItemPriceSchema.addIDiscUnitColumnSql);
        db.execSQL(SalesDetailsSchema.addIplRateColumn);
        db.execSQL(SalesDetailsSchema.addIplUnitColumn);
        db.execSQL(SalesDetailsSchema.addConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addFConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addQtyStringColumn);
        db.execSQL(SalesDetailsSchema.addFQtyStringColumn);
        db.execSQL(SalesDetailsSchema.addFUnitColumn);
        db.execSQL(SalesDetailsSchema.addAConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addAFConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addRateUnitColumn);
        db.execSQL(SalesOrderDetailsSchema.addIPLRateColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addIPLUnitColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addFConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addQtyStringColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addFQtyStringColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addFUnitColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addAConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addAFConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addRateUnitColumnSql);
        db.execSQL(SalesReturnDetailsSchema.addIPLRateSql);
        db.execSQL(SalesReturnDetailsSchema.addIPLUnitSql);
        db.execSQL(SalesReturnDetailsSchema.addConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addDConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addRPConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addRDConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addQtyStringSql);
        db.execSQL(SalesReturnDetailsSchema.addDQtyStringSql);
        db.execSQL(SalesReturnDetailsSchema.addRPQtyStringSql);
        db.execSQL(SalesReturnDetailsSchema.addRDQtyStringSql);
        db.execSQL(SalesReturnDetailsSchema.addRPUnitSql);
        db.execSQL(SalesReturnDetailsSchema.addDUnitSql);
        db.execSQL(SalesReturnDetailsSchema.addRDUnitSql);
        db.execSQL(SalesReturnDetailsSchema.addAConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addADConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addARPConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addARDConvQtySql);
        db.execSQL(SalesReturnDetailsSchema.addRateUnitSql);
        db.execSQL(ItemDetailsCartSchema.addIplRateColumn);
        db.execSQL(ItemDetailsCartSchema.addIplUnitColumn);
        db.execSQL(ItemDetailsCartSchema.addConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addFConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addQtyStringColumn);
        db.execSQL(ItemDetailsCartSchema.addFQtyStringColumn);
        db.execSQL(ItemDetailsCartSchema.addFUnitColumn);
        db.execSQL(ItemDetailsCartSchema.addAConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addAFConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addRateUnitColumn);
        // The eighteen SRItemDetailsCartSchema statements run in ascending numbered order, one
        // through eighteen. So do the seven STItemDetailsCartSchema statements further down. A new
        // statement in either series belongs at the end of its run.
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql1);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql2);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql3);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql4);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql5);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql6);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql7);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql8);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql9);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql10);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql11);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql12);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql13);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql14);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql15);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql16);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql17);
        db.execSQL(SRItemDetailsCartSchema.upgradeV19Sql18);
        db.execSQL(CombinedEntryDetailsSchema.addIPLRate);
        db.execSQL(CombinedEntryDetailsSchema.addIPLUnit);
        db.execSQL(CombinedEntryDetailsSchema.addConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addFConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addRTConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addDConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addRPConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addRDConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addFQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addRTQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addDQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addRPQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addRDQtyString);
        db.execSQL(CombinedEntryDetailsSchema.addFUnit);
        db.execSQL(CombinedEntryDetailsSchema.addRTUnit);
        db.execSQL(CombinedEntryDetailsSchema.addDUnit);
        db.execSQL(CombinedEntryDetailsSchema.addRPUnit);
        db.execSQL(CombinedEntryDetailsSchema.addRDUnit);
        db.execSQL(CombinedEntryDetailsSchema.addAConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addAFConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addARTConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addADConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addARPConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addARDConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addRateUnit);
        db.execSQL(CombinedEntryDetailsSchema.addRTRateUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addIPLRate);
        db.execSQL(CombinedItemDetailsCartSchema.addIPLUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addFConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addRTConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addDConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addRPConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addRDConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addFQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addRTQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addDQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addRPQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addRDQtyString);
        db.execSQL(CombinedItemDetailsCartSchema.addFUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addRTUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addDUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addRPUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addRDUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addAConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addAFConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addARTConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addADConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addARPConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addARDConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addRateUnit);
        db.execSQL(CombinedItemDetailsCartSchema.addRTRateUnit);
        // These ItemMasterStock statements act on the table that onCreate builds from
        // ItemMasterStockSchema.createItemMasterStockSql. Step 21 later runs addGodownColumnSql on
        // the same table and fills that column.
        db.execSQL(ItemMasterStockSchema.addAOpeningQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addASQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addASRQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addAPQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addAPRQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addASTINQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addASTOUTColumnSql);
        db.execSQL(ItemMasterStockSchema.addACLQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addAMLSTKQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addADQtyColumnSql);
        db.execSQL(ItemMasterStockSchema.addAUnitColumnSql);
        db.execSQL(ItemMasterStockSchema.addARPDQtyColumnSql);
        // StockTransferMaster, StockTransferDetails and StockRequestDetails receive statements
        // here. The StockRequest tables are created in step 10, and the fall-through runs step 10
        // before this one in any pass that starts below 10.
        db.execSQL(StockTransferMasterTable.addIsReplaceColumnSql);
        db.execSQL(StockTransferMasterTable.addRpmIdColumnSql);
        db.execSQL(StockTransferMasterTable.addLidColumnSql);
        db.execSQL(StockTransferMasterTable.addLnameColumnSql);
        db.execSQL(StockTransferMasterTable.addCancelStatusColumnSql);
        db.execSQL(StockTransferDetailsTable.addDUnitColumnSql);
        db.execSQL(StockTransferDetailsTable.addConvQtyColumnSql);
        db.execSQL(StockTransferDetailsTable.addDConvQtyColumnSql);
        db.execSQL(StockTransferDetailsTable.addQtyStringColumnSql);
        db.execSQL(StockTransferDetailsTable.addDQtyStringColumnSql);
        db.execSQL(StockTransferDetailsTable.addAConvQtyColumnSql);
        db.execSQL(StockTransferDetailsTable.addADConvQtyColumnSql);
        db.execSQL(StockRequestDetailsTable.addConvQtyColumnSql);
        db.execSQL(StockRequestDetailsTable.addQtyStringColumnSql);
        db.execSQL(StockRequestDetailsTable.addAConvQtyColumnSql);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql1);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql2);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql3);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql4);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql5);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql6);
        db.execSQL(STItemDetailsCartSchema.upgradeV19Sql7);
        // Settings statements come from two holders, CommonSettingsMigrations and
        // CommonSettingsTempSchema. CommonSettingsTempSchema's create statement runs in step 5,
        // and no step before 5 runs any statement from that holder. So each
        // CommonSettingsTempSchema statement in a pass finds what step 5 created.
        db.execSQL(CommonSettingsMigrations.printOdetailsOnlyColumn);
        db.execSQL(CommonSettingsMigrations.taxSummaryInPrintColumn);
        db.execSQL(CommonSettingsTempSchema.addPrintOdetailsOnlySql);
        db.execSQL(CommonSettingsTempSchema.addTaxSummaryInPrintSql);
        db.execSQL(SalesReturnMasterSchema.addReplaceNoSql);
        db.execSQL(SalesReturnMasterSchema.addRPIdSql);
        db.execSQL(SalesReturnMasterSchema.addReplaceOnlySql);
    }

    /**
     * Step to version 52, run by case 52. It has five settings statements, then five more, then
     * two data updates, each group in its own try. Within a group, the first failure skips the
     * rest of that group. For instance, if overDueDaysBlockingColumn throws, the four statements
     * after it in the first block are not attempted, but the second block still runs.
     */
    private void upgradeToVersion52(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.overDueDaysBlockingColumn);
            db.execSQL(CommonSettingsMigrations.creditLimitBlockingColumn);
            db.execSQL(CommonSettingsMigrations.overDueNoOfBillsBlockingColumn);
            db.execSQL(CommonSettingsMigrations.overDueNoOfBillsColumn);
            db.execSQL(CommonSettingsMigrations.allowCashSalesColumn);
        } catch (Exception ignored) {}
        // addBillBlockInSalesSql runs here, while CommonSettingsMigrations.billBlockInSalesColumn
        // runs in step 54. A file stored at 52 or 53 therefore reaches only the second of the two.
        try {
            db.execSQL(CommonSettingsTempSchema.addCreditLimitBlockingSql);
            db.execSQL(CommonSettingsTempSchema.addOverDueNoOfBillsBlockingSql);
            db.execSQL(CommonSettingsTempSchema.addOverDueNoOfBillsSql);
            db.execSQL(CommonSettingsTempSchema.addAllowCashSalesSql);
            db.execSQL(CommonSettingsTempSchema.addBillBlockInSalesSql);
        } catch (Exception ignored) {}
        // Rounds ConvQty and AConvQty of every StockRequestDetails row, each row its own value.
        // The places come from a correlated subquery that joins ItemMaster on ItemID and
        // CompanyId: MUNOD for ConvQty and ALTUNOD for AConvQty. A row whose item has no
        // ItemMaster match keeps its quantities. The 0.00000000000009 added
        // before ROUND lifts a value that binary storage keeps just under a halfway point. For
        // example, 1.005 is stored as 1.00499999999999989. With the offset it becomes
        // 1.00500000000008989, so 2 places gives 1.01 instead of 1.0. QtyString is cleared on
        // every row.
        try {
            db.execSQL("UPDATE StockRequestDetails SET ConvQty = ifnull((SELECT ROUND(StockRequestDetails.ConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), ConvQty), AConvQty = ifnull((SELECT ROUND(StockRequestDetails.AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), AConvQty),QtyString=''");
        } catch (Exception ignored) {}
        // This applies the StockRequestDetails rounding above to StockTransferDetails. It has its
        // own try, so a failure on one table still lets the other be rounded. Each UPDATE is a
        // single SQLite statement, so it changes either all rows of its table or none.
        try {
            db.execSQL("UPDATE StockTransferDetails SET ConvQty = ifnull((SELECT ROUND(StockTransferDetails.ConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), ConvQty), AConvQty = ifnull((SELECT ROUND(StockTransferDetails.AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), AConvQty),QtyString=''");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 2, run by case 2. This is the lowest case, reached when onUpgrade sees a
     * stored version of 1. A stored version of 0 means a new file, and onCreate runs instead. Ten
     * statements come from constants named addFinId or addFinIdColumnSql across the master
     * schemas, plus one CompanyName2 statement. All of them are unguarded.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL(VoucherTypeMasterSchema.addFinIdColumnSql);
        db.execSQL(CompanyMasterSchema.addCompanyName2ColumnSql);
        db.execSQL(CompanyMasterSchema.addFinIdColumnSql);
        db.execSQL(SalesMasterSchema.addFinIdColumnSql);
        db.execSQL(SalesOrderMasterSchema.addFinIdColumnSql);
        db.execSQL(ReceiptMasterSchema.addFinIdColumnSql);
        db.execSQL(SalesReturnMasterSchema.addFinIdSql);
        db.execSQL(PaymentMasterTable.addFinIdColumnSql);
        db.execSQL(StockTransferMasterTable.addFinIdColumnSql);
        db.execSQL(PettyExpenseMasterTable.addFinIdColumnSql);
        db.execSQL(CombinedEntryMasterSchema.addFinId);
    }

    /**
     * Step to version 20, run by case 20: two CompanyMaster statements and one
     * RegularPrintFormatDetails statement, all unguarded. Step 13 creates the
     * RegularPrintFormatDetails table first.
     */
    private void upgradeToVersion20(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.addFssaiNoColumnSql);
        db.execSQL(CompanyMasterSchema.addGpayNoColumnSql);
        db.execSQL(RegularPrintFormatDetailsSchema.addPartNoColumnSql);
    }

    /**
     * Step to version 21, run by case 21. Every statement is unguarded, including the godown
     * lookup. A failing statement, or an exception thrown by that lookup, rolls back the pass.
     */
    private void upgradeToVersion21(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.mobileOrderToSaleColumn);
        db.execSQL(CommonSettingsMigrations.roundOffColumn);
        db.execSQL(CommonSettingsMigrations.roundOffValueColumn);
        db.execSQL(CommonSettingsMigrations.estHideKeyWordColumn);
        db.execSQL(CommonSettingsMigrations.estKeyWordColumn);
        db.execSQL(CommonSettingsMigrations.fastPosColumn);
        db.execSQL(CommonSettingsMigrations.skipQtyEntryColumn);
        db.execSQL(CommonSettingsTempSchema.addMobileOrderToSaleSql);
        db.execSQL(CommonSettingsTempSchema.addRoundOffSql);
        db.execSQL(CommonSettingsTempSchema.addRoundOffValueSql);
        db.execSQL(CommonSettingsTempSchema.addEstHideKeyWordSql);
        db.execSQL(CommonSettingsTempSchema.addEstKeyWordSql);
        db.execSQL(CommonSettingsTempSchema.addFastPosSql);
        db.execSQL(CommonSettingsTempSchema.addSkipQtyEntrySql);
        db.execSQL(ItemMasterSchema.addLocalNameColumn);
        db.execSQL(OrderToSalesPendingDetailsSchema.addIPLRateSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addIPLUnitSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addConvQtySql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addFConvQtySql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addQtyStringSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addFQtyStringSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addFUnitSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addAConvQtySql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addAFConvQtySql);
        db.execSQL(OrderToSalesPendingDetailsSchema.addRateUnitSql);
        // The column statement must stay ahead of the UPDATE below, which writes Godown on every
        // row.
        db.execSQL(ItemMasterStockSchema.addGodownColumnSql);
        // Existing stock rows get the godown that is configured in the database
        String godown = new DatabaseQueries(db).getDefaultGodown().trim();
        // The lookup uses a DatabaseQueries built on the db given to this step, so it reads inside
        // the same upgrade transaction. An empty or blank result leaves the column as the add
        // statement left it. Any other value is written to every ItemMasterStock row, replacing
        // whatever was there. The value is bound as a parameter, so a godown name containing a
        // quote character does not break the SQL text.
        if (godown.length() > 0) {
            db.execSQL("UPDATE ItemMasterStock SET Godown=?", new Object[]{godown});
        }
        db.execSQL(SalesDetailsSchema.addLItemNameColumn);
        db.execSQL(SalesOrderDetailsSchema.addLItemNameColumnSql);
        db.execSQL(SalesReturnDetailsSchema.addLItemNameSql);
        db.execSQL(OrderToSalesPendingMasterSchema.addTallyMasterIDSql);
        db.execSQL(OrderToSalesPendingMasterSchema.addTallyDeleteStatusSql);
    }

    /**
     * Step to version 53, run by case 53. It repeats the step 52 rounding of ConvQty and AConvQty
     * on both tables. It also rounds DConvQty to MUNOD places and ADConvQty to ALTUNOD places, and
     * clears QtyString and DQtyString. Rounding an already rounded value again changes nothing:
     * 1.01 plus the offset still rounds to 1.01 at 2 places. If a table lacks one of the named
     * columns, that table's whole UPDATE fails and its try swallows the error.
     */
    private void upgradeToVersion53(SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE StockRequestDetails SET ConvQty = ifnull((SELECT ROUND(StockRequestDetails.ConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), ConvQty), AConvQty = ifnull((SELECT ROUND(StockRequestDetails.AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), AConvQty),DConvQty = ifnull((SELECT ROUND(StockRequestDetails.DConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), DConvQty), ADConvQty = ifnull((SELECT ROUND(StockRequestDetails.ADConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), ADConvQty),QtyString='',DQtyString=''");
        } catch (Exception ignored) {}
        try {
            db.execSQL("UPDATE StockTransferDetails SET ConvQty = ifnull((SELECT ROUND(StockTransferDetails.ConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), ConvQty), AConvQty = ifnull((SELECT ROUND(StockTransferDetails.AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), AConvQty),DConvQty = ifnull((SELECT ROUND(StockTransferDetails.DConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), DConvQty), ADConvQty = ifnull((SELECT ROUND(StockTransferDetails.ADConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), ADConvQty),QtyString='',DQtyString=''");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 22, run by case 22. It runs ten CommonSettingsMigrations statements, ten
     * CommonSettingsTempSchema statements, then five master-table statements, all unguarded. Three
     * of the CommonSettingsTempSchema statements here are addSalesmanNamePrintSql,
     * addAmtInWordsPrintSql and addRefInRecPrintSql. The CommonSettingsMigrations statements with
     * matching stems run earlier, in case 17.
     */
    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.skipRateEntryColumn);
        db.execSQL(CommonSettingsMigrations.a4ShorPrOutstandingColumn);
        db.execSQL(CommonSettingsMigrations.locNameInBtPrintColumn);
        db.execSQL(CommonSettingsMigrations.salesLblPrintColumn);
        db.execSQL(CommonSettingsMigrations.limitPrintCountColumn);
        db.execSQL(CommonSettingsMigrations.printCountColumn);
        db.execSQL(CommonSettingsMigrations.switchPrinterColumn);
        db.execSQL(CommonSettingsMigrations.estBillDateColumn);
        db.execSQL(CommonSettingsMigrations.estBillNoColumn);
        db.execSQL(CommonSettingsMigrations.multMainLocColumn);
        db.execSQL(CommonSettingsTempSchema.addSkipRateEntrySql);
        db.execSQL(CommonSettingsTempSchema.addA4ShorPrOutstandingSql);
        db.execSQL(CommonSettingsTempSchema.addLocNameInBtPrintSql);
        db.execSQL(CommonSettingsTempSchema.addSalesmanNamePrintSql);
        db.execSQL(CommonSettingsTempSchema.addAmtInWordsPrintSql);
        db.execSQL(CommonSettingsTempSchema.addRefInRecPrintSql);
        db.execSQL(CommonSettingsTempSchema.addLimitPrintCountSql);
        db.execSQL(CommonSettingsTempSchema.addPrintCountSql);
        db.execSQL(CommonSettingsTempSchema.addSwitchPrinterSql);
        db.execSQL(CommonSettingsTempSchema.addMultMainLocSql);
        db.execSQL(SalesMasterSchema.addPrintCountColumnSql);
        db.execSQL(SalesOrderMasterSchema.addPrintCountColumnSql);
        db.execSQL(SalesReturnMasterSchema.addPrintCountSql);
        db.execSQL(ReceiptMasterSchema.addPrintCountColumnSql);
        db.execSQL(PaymentMasterTable.addPrintCountColumnSql);
    }

    /**
     * Step to version 54, run by case 54, in three guarded groups. The PartyMaster group is
     * independent of the two settings groups.
     */
    private void upgradeToVersion54(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.billBlockInSalesColumn);
            db.execSQL(CommonSettingsMigrations.billBlockInOrderColumn);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.addBillBlockInOrderSql);
            db.execSQL(CommonSettingsTempSchema.addHideTaxPercSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(PartyMasterTable.addCrNoOfBillsColumnSql);
            // Rows that existed before the column get NULL unless the column definition supplies a
            // default. ifnull turns NULL into 0 and keeps any value already set: a party with
            // CrNoOfBills NULL ends with 0, and one with 3 keeps 3. The update shares a try with
            // the add, so it is skipped when the add throws.
            db.execSQL("UPDATE PartyMaster SET CrNoOfBills=ifnull(CrNoOfBills,0)");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 23, run by case 23: one unguarded statement from each settings holder.
     */
    private void upgradeToVersion23(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.uaeBtPrintFormatColumn);
        db.execSQL(CommonSettingsTempSchema.addUaebtPrintFormatSql);
    }

    /**
     * Step to version 24, run by case 24. BillWiseDetails is created last here, unguarded, and
     * step 25 then runs two statements against it. onCreate creates the same table from the same
     * constant, so new files never run those step 25 statements.
     */
    private void upgradeToVersion24(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.addLogoUrlColumnSql);
        db.execSQL(CompanyMasterSchema.addSealUrlColumnSql);
        db.execSQL(CommonSettingsMigrations.logoInPrintColumn);
        db.execSQL(CommonSettingsMigrations.cancelVoucherColumn);
        db.execSQL(CommonSettingsMigrations.crDrRefInReceiptColumn);
        db.execSQL(CommonSettingsMigrations.referenceInCNoteColumn);
        db.execSQL(CommonSettingsMigrations.newSaleInReferenceColumn);
        db.execSQL(CommonSettingsTempSchema.addLogoInPrintSql);
        db.execSQL(CommonSettingsTempSchema.addCrDrRefInReceiptSql);
        db.execSQL(CommonSettingsTempSchema.addReferenceInCNoteSql);
        db.execSQL(CommonSettingsTempSchema.addNewSaleInReferenceSql);
        db.execSQL(CommonSettingsTempSchema.addFreeItemSchemeSql);
        db.execSQL(BillWiseDetailsTable.createTableSql);
    }

    /**
     * Step to version 25, run by case 25. The first three statements each have their own try, so
     * any of them may fail without affecting the others. The SalesReturnMaster statements and the
     * SalesReturnBillDetails create after them are unguarded and abort the pass on failure.
     */
    private void upgradeToVersion25(SQLiteDatabase db) {
        try {
            db.execSQL(ReceiptBillCartSchema.addBNameColumnSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(BillWiseDetailsTable.addServerOdIdColumnSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(BillWiseDetailsTable.addBillAmtColumnSql);
        } catch (Exception ignored) {}
        db.execSQL(SalesReturnMasterSchema.addHasBillWiseSql);
        db.execSQL(SalesReturnMasterSchema.addBillCountSql);
        db.execSQL(SalesReturnMasterSchema.addAdvanceAmtSql);
        db.execSQL(SalesReturnBillDetailsSchema.createTableSql);
    }

    /**
     * Step to version 55, run by case 55, in two guarded groups.
     */
    private void upgradeToVersion55(SQLiteDatabase db) {
        try {
            db.execSQL(ItemMasterSchema.addAleasColumn);
            // Aleas becomes '' wherever it is NULL, and only if the add before it succeeded, since
            // both share one try.
            db.execSQL("UPDATE ItemMaster SET Aleas=ifnull(Aleas,'')");
        } catch (Exception ignored) {}
        try {
            // If hideTaxPercColumn throws, the other three statements in this block are skipped.
            // Every pass that runs this step falls into step 56, which tries those three again,
            // each on its own.
            db.execSQL(CommonSettingsMigrations.hideTaxPercColumn);
            db.execSQL(CommonSettingsMigrations.eListWithIncRateColumn);
            db.execSQL(CommonSettingsTempSchema.addEListWithIncRateSql);
            db.execSQL(CommonSettingsTempSchema.addXFieldMualtuDialogSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 26, run by case 26. Three ItemMaster statements share one try and a fourth
     * has its own. The two settings statements and the last two ItemMaster statements are
     * unguarded.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        try {
            db.execSQL(ItemMasterSchema.addSchemeApplicableColumn);
            db.execSQL(ItemMasterSchema.addItemDiscountColumn);
            db.execSQL(ItemMasterSchema.addItemDiscQtyColumn);
        } catch (Exception ignored) {}
        db.execSQL(CommonSettingsMigrations.freeItemSchemeColumn);
        db.execSQL(CommonSettingsTempSchema.addItemStockWithValueSql);
        try {
            db.execSQL(ItemMasterSchema.addItemDiscUnitColumn);
        } catch (Exception ignored) {}
        db.execSQL(ItemMasterSchema.addSchemeQtyColumn);
        db.execSQL(ItemMasterSchema.addSchemeUnitColumn);
    }

    /**
     * Step to version 56, run by case 56. It runs three of the version 55 settings statements
     * again, each in its own try, so one failing does not skip the others.
     * CommonSettingsMigrations.hideTaxPercColumn is not among them.
     */
    private void upgradeToVersion56(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.eListWithIncRateColumn);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.addEListWithIncRateSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.addXFieldMualtuDialogSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 27, run by case 27. It creates the scheme cart, sales scheme and sales order
     * scheme tables, with SalesDetails and SalesOrderDetails statements between them. All are
     * unguarded.
     */
    private void upgradeToVersion27(SQLiteDatabase db) {
        db.execSQL(SchemeDetailsCartTable.createTableSql);
        db.execSQL(SalesSchemeDetailsSchema.createTableSql);
        db.execSQL(SalesDetailsSchema.addSeQtyColumn);
        db.execSQL(SalesDetailsSchema.addSQtyColumn);
        db.execSQL(SalesDetailsSchema.addSConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addSaConvQtyColumn);
        db.execSQL(SalesOrderSchemeDetailsSchema.createSalesOrderSchemeDetailsSql);
        db.execSQL(SalesOrderDetailsSchema.addSEQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addSQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addSConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addSAConvQtyColumnSql);
    }

    /**
     * Step to version 57, run by case 57. If the first statement throws, addXFieldInPrintSql is
     * not attempted.
     */
    private void upgradeToVersion57(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.xFieldMualtuDialogColumn);
            db.execSQL(CommonSettingsTempSchema.addXFieldInPrintSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 28, run by case 28. Every statement is unguarded, across the sales,
     * settings, party and new party schemas.
     */
    private void upgradeToVersion28(SQLiteDatabase db) {
        db.execSQL(SalesMasterSchema.addSAQREncryptedDataColumnSql);
        db.execSQL(CommonSettingsMigrations.itemStockWithValueColumn);
        db.execSQL(CommonSettingsMigrations.syncTimeControlColumn);
        db.execSQL(CommonSettingsMigrations.syncTimeColumn);
        db.execSQL(CommonSettingsMigrations.billBlockingColumn);
        db.execSQL(CommonSettingsMigrations.overDueDaysColumn);
        db.execSQL(CommonSettingsTempSchema.addSyncTimeControlSql);
        db.execSQL(CommonSettingsTempSchema.addSyncTimeSql);
        db.execSQL(CommonSettingsTempSchema.addBillBlockingSql);
        db.execSQL(CommonSettingsTempSchema.addOverDueDaysSql);
        db.execSQL(CommonSettingsTempSchema.addBarcodeSettingsSql);
        db.execSQL(PartyMasterTable.addCrPeriodColumnSql);
        db.execSQL(PartyMasterTable.addHasImageColumnSql);
        db.execSQL(NewPartyMasterSchema.addOrderNoSql);
    }

    /**
     * Step to version 58, run by case 58. The PartyMaster column, its fill and the
     * PartyDiscountSlab create share one try, so a throw from the column statement also skips the
     * table create. onCreate creates PartyDiscountSlab separately for new files. Existing parties
     * end with hasDiscSlab 'No' unless a value was already set.
     */
    private void upgradeToVersion58(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.addHasDiscSlabColumnSql);
            db.execSQL("UPDATE PartyMaster SET hasDiscSlab=ifnull(hasDiscSlab,'No')");
            db.execSQL(PartyDiscountSlabTable.createTableSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 29, run by case 29: four statements from each settings holder, all
     * unguarded.
     */
    private void upgradeToVersion29(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.barcodeSettingsColumn);
        db.execSQL(CommonSettingsMigrations.itemBarLengthColumn);
        db.execSQL(CommonSettingsMigrations.barStartNoColumn);
        db.execSQL(CommonSettingsMigrations.barQtyLengthColumn);
        db.execSQL(CommonSettingsTempSchema.addItemBarLengthSql);
        db.execSQL(CommonSettingsTempSchema.addBarStartNoSql);
        db.execSQL(CommonSettingsTempSchema.addBarQtyLengthSql);
        db.execSQL(CommonSettingsTempSchema.addItemBarStartSql);
    }

    /**
     * Step to version 3, run by case 3: two unguarded statements.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL(ReceiptMasterSchema.addEntryVchMIdColumnSql);
        db.execSQL(CommonSettingsMigrations.arAdvanceAmtColumn);
    }

    /**
     * Step to version 30, run by case 30. CommonSettingsTempSchema.addOverDueInfoSql runs here,
     * while CommonSettingsMigrations.overDueInfoColumn runs in step 31. A file stored at version
     * 30 therefore gets only the second of the two when upgraded.
     */
    private void upgradeToVersion30(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.itemBarStartColumn);
        db.execSQL(CommonSettingsMigrations.itemBarEndColumn);
        db.execSQL(CommonSettingsMigrations.barQtyStartColumn);
        db.execSQL(CommonSettingsMigrations.barQtyEndColumn);
        db.execSQL(CommonSettingsMigrations.uPriceStartColumn);
        db.execSQL(CommonSettingsMigrations.uPriceEndColumn);
        db.execSQL(CommonSettingsMigrations.hasQtyColumn);
        db.execSQL(CommonSettingsMigrations.hasUnitPriceColumn);
        db.execSQL(CommonSettingsMigrations.barcodeLengthColumn);
        db.execSQL(CommonSettingsTempSchema.addItemBarEndSql);
        db.execSQL(CommonSettingsTempSchema.addBarQtyStartSql);
        db.execSQL(CommonSettingsTempSchema.addBarQtyEndSql);
        db.execSQL(CommonSettingsTempSchema.addUPriceStartSql);
        db.execSQL(CommonSettingsTempSchema.addUPriceEndSql);
        db.execSQL(CommonSettingsTempSchema.addHasQtySql);
        db.execSQL(CommonSettingsTempSchema.addHasUnitPriceSql);
        db.execSQL(CommonSettingsTempSchema.addBarcodeLengthSql);
        db.execSQL(CommonSettingsTempSchema.addOverDueInfoSql);
    }

    /**
     * Step to version 31, run by case 31, unguarded. It also runs addClosingRateSql, while
     * closingRateColumn waits until step 32.
     */
    private void upgradeToVersion31(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.overDueInfoColumn);
        db.execSQL(CommonSettingsMigrations.overDueInfoDaysColumn);
        db.execSQL(CommonSettingsTempSchema.addOverDueInfoDaysSql);
        db.execSQL(CommonSettingsTempSchema.addClosingRateSql);
    }

    /**
     * Step to version 32, run by case 32: six unguarded settings statements.
     */
    private void upgradeToVersion32(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.closingRateColumn);
        db.execSQL(CommonSettingsMigrations.salesRateColumn);
        db.execSQL(CommonSettingsMigrations.itemMrpColumn);
        db.execSQL(CommonSettingsTempSchema.addSalesRateSql);
        db.execSQL(CommonSettingsTempSchema.addItemMrpSql);
        db.execSQL(CommonSettingsTempSchema.addXQtyEntrySql);
    }

    /**
     * Step to version 33, run by case 33: one unguarded create. Step 63 later updates rows of
     * LocationTrackingMaster.
     */
    private void upgradeToVersion33(SQLiteDatabase db) {
        db.execSQL(LocationTrackingMasterSchema.createTableSql);
    }

    /**
     * Step to version 34, run by case 34. ExtraQtyFieldsCart is created first, and steps 36, 38
     * and 70 run further statements from its schema.
     */
    private void upgradeToVersion34(SQLiteDatabase db) {
        db.execSQL(ExtraQtyFieldsCartSchema.createTableSql);
        db.execSQL(SalesDetailsSchema.addXIdColumn);
        db.execSQL(SalesDetailsSchema.addXFieldColumn);
        db.execSQL(SalesDetailsSchema.addXQtyColumn);
        db.execSQL(SalesDetailsSchema.addXCountColumn);
        db.execSQL(CommonSettingsMigrations.xQtyEntryColumn);
        db.execSQL(CommonSettingsMigrations.xFieldUnitColumn);
        db.execSQL(CommonSettingsTempSchema.addXFieldUnitSql);
        db.execSQL(CommonSettingsTempSchema.addGstDisplaySql);
        db.execSQL(SalesOrderDetailsSchema.addXIDColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXFieldColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXCountColumnSql);
        db.execSQL(RegularPrintFormatDetailsSchema.addXQtyColumnSql);
        db.execSQL(RegularPrintFormatDetailsSchema.addXCountColumnSql);
        db.execSQL(LedgerStatementItemDetailsSchema.addXQtyColumnSql);
        db.execSQL(LedgerStatementItemDetailsSchema.addXCountColumnSql);
    }

    /**
     * Step to version 35, run by case 35: four unguarded statements.
     */
    private void upgradeToVersion35(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.gstDisplayColumn);
        db.execSQL(CommonSettingsTempSchema.addMultipleBarcodeSql);
        db.execSQL(SalesMasterSchema.addLPONOColumnSql);
        db.execSQL(SalesMasterSchema.addLPODateColumnSql);
    }

    /**
     * Step to version 36, run by case 36. Everything sits in one try, in order, so the first
     * failure skips everything after it. If SalesPaymentModeDetails cannot be created, none of the
     * three SalesHold tables are created either. Step 38 later updates SalesHoldDetails and
     * SalesHoldExtraItemQtyDetails without a guard, so those tables have to exist by then.
     */
    private void upgradeToVersion36(SQLiteDatabase db) {
        try {
            db.execSQL(SalesPaymentModeDetailsSchema.createTableSql);
            db.execSQL(SalesHoldMasterSchema.createSalesHoldMasterTable);
            db.execSQL(SalesHoldDetailsSchema.createSalesHoldDetailsTable);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.createSalesHoldExtraItemQtyDetailsTable);
            db.execSQL(CommonSettingsMigrations.multipleBarcodeColumn);
            db.execSQL(CommonSettingsMigrations.posCollectionColumn);
            db.execSQL(CommonSettingsTempSchema.addPosCollectionSql);
            db.execSQL(CommonSettingsTempSchema.addOrderApprovalSql);
            db.execSQL(ItemDetailsCartSchema.addSbUnitColumn);
            db.execSQL(ItemDetailsCartSchema.addSfUnitColumn);
            db.execSQL(SalesDetailsSchema.addSbUnitColumn);
            db.execSQL(SalesDetailsSchema.addSfUnitColumn);
            db.execSQL(SalesOrderDetailsSchema.addSBUnitColumnSql);
            db.execSQL(SalesOrderDetailsSchema.addSFUnitColumnSql);
            db.execSQL(SRItemDetailsCartSchema.upgradeV36Sql1);
            db.execSQL(SRItemDetailsCartSchema.upgradeV36Sql2);
            db.execSQL(SRItemDetailsCartSchema.upgradeV36Sql3);
            db.execSQL(SRItemDetailsCartSchema.upgradeV36Sql4);
            db.execSQL(SalesReturnDetailsSchema.addSRTUnitSql);
            db.execSQL(SalesReturnDetailsSchema.addSDUnitSql);
            db.execSQL(SalesReturnDetailsSchema.addSRPUnitSql);
            db.execSQL(SalesReturnDetailsSchema.addSRDUnitSql);
            db.execSQL(CombinedItemDetailsCartSchema.addSBUnit);
            db.execSQL(CombinedItemDetailsCartSchema.addSFUnit);
            db.execSQL(CombinedItemDetailsCartSchema.addSRTUnit);
            db.execSQL(CombinedItemDetailsCartSchema.addSDUnit);
            db.execSQL(CombinedItemDetailsCartSchema.addSRPUnit);
            db.execSQL(CombinedItemDetailsCartSchema.addSRDUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSBUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSFUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSRTUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSDUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSRPUnit);
            db.execSQL(CombinedEntryDetailsSchema.addSRDUnit);
            db.execSQL(ExtraQtyFieldsCartSchema.addSBUnitColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addSFUnitColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 59, run by case 59: twelve settings statements in one try, so the first
     * failure skips the rest.
     */
    private void upgradeToVersion59(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.xFieldInPrintColumn);
            db.execSQL(CommonSettingsMigrations.xField1LabelColumn);
            db.execSQL(CommonSettingsMigrations.xField2LabelColumn);
            db.execSQL(CommonSettingsMigrations.categoryFilterColumn);
            db.execSQL(CommonSettingsMigrations.multipleCategoryFilterColumn);
            db.execSQL(CommonSettingsMigrations.categoryAsGroupColumn);
            db.execSQL(CommonSettingsTempSchema.addXField1LabelSql);
            db.execSQL(CommonSettingsTempSchema.addXField2LabelSql);
            db.execSQL(CommonSettingsTempSchema.addCategoryFilterSql);
            db.execSQL(CommonSettingsTempSchema.addMultipleCategoryFilterSql);
            db.execSQL(CommonSettingsTempSchema.addCategoryAsGroupSql);
            db.execSQL(CommonSettingsTempSchema.addEstPrintWithCustDetailsSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 37, run by case 37. It creates ItemBatchMaster, then runs five ItemMaster
     * statements and two settings statements, all unguarded.
     */
    private void upgradeToVersion37(SQLiteDatabase db) {
        db.execSQL(ItemBatchMasterSchema.createItemBatchMasterTable);
        db.execSQL(ItemMasterSchema.addTUnitColumn);
        db.execSQL(ItemMasterSchema.addTunodColumn);
        db.execSQL(ItemMasterSchema.addTuRelatedToColumn);
        db.execSQL(ItemMasterSchema.addTConversionColumn);
        db.execSQL(ItemMasterSchema.addTDenomColumn);
        db.execSQL(CommonSettingsMigrations.orderApprovalColumn);
        db.execSQL(CommonSettingsTempSchema.addSealInPrintSql);
    }

    /**
     * Step to version 60, run by case 60. Existing parties get UpdateStatus 0 and Active 1 where
     * those are NULL, and existing items get Updatestatus 0. A party already set to Active 0 stays
     * 0. All seven statements share one try, so a failure in a PartyMaster statement also skips
     * the ItemMaster ones.
     */
    private void upgradeToVersion60(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.addUpdateStatusColumnSql);
            db.execSQL(PartyMasterTable.addActiveColumnSql);
            db.execSQL(PartyMasterTable.addUpdatedOnColumnSql);
            db.execSQL("UPDATE PartyMaster SET UpdateStatus=ifnull(UpdateStatus,0),Active=ifnull(Active,1)");
            db.execSQL(ItemMasterSchema.addUpdatestatusColumn);
            db.execSQL(ItemMasterSchema.addUpdatedTimeColumn);
            db.execSQL("UPDATE ItemMaster SET Updatestatus=ifnull(Updatestatus,0)");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 38, run by case 38. The two unit updates come first and need SBUnit and
     * SFUnit to exist on both tables, which step 36 provides when its try completes.
     */
    private void upgradeToVersion38(SQLiteDatabase db) {
        // This fills the new unit columns from the existing ones only where they are NULL. A row
        // with Unit 'BOX', FUnit 'PCS' and both new columns NULL ends with SBUnit 'BOX' and SFUnit
        // 'PCS'. A row already holding values keeps them.
        db.execSQL("update SalesOrderDetails set SBUnit=ifnull(SBUnit,Unit),SFUnit=ifnull(SFUnit,FUnit)");
        db.execSQL("update SalesDetails set SBUnit=ifnull(SBUnit,Unit),SFUnit=ifnull(SFUnit,FUnit)");
        db.execSQL(ItemDetailsCartSchema.addTConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addTFConvQtyColumn);
        db.execSQL(ItemDetailsCartSchema.addXBarcodeColumn);
        db.execSQL(ItemDetailsCartSchema.addXBarUnitColumn);
        db.execSQL(ItemDetailsCartSchema.addXBarPriceColumn);
        db.execSQL(ItemDetailsCartSchema.addXBarPriceTypeColumn);
        db.execSQL(CombinedItemDetailsCartSchema.addTConvQty);
        db.execSQL(CombinedItemDetailsCartSchema.addTFConvQty);
        // The ExtraQtyFieldsCart and SalesHold groups are guarded. The SalesDetails,
        // SalesOrderDetails and CombinedEntryDetails statements around them are not.
        try {
            db.execSQL(ExtraQtyFieldsCartSchema.addTConvQtyColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addTFConvQtyColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXBarcodeColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXBarUnitColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXBarPriceColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXBarPriceTypeColumnSql);
        } catch (Exception ignored) {}
        db.execSQL(SalesDetailsSchema.addTConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addTFConvQtyColumn);
        db.execSQL(SalesDetailsSchema.addXBarcodeColumn);
        db.execSQL(SalesDetailsSchema.addXBarUnitColumn);
        db.execSQL(SalesDetailsSchema.addXBarPriceColumn);
        db.execSQL(SalesDetailsSchema.addXBarPriceTypeColumn);
        db.execSQL(SalesOrderDetailsSchema.addTConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addTFConvQtyColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXBarcodeColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXBarUnitColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXBarPriceColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addXBarPriceTypeColumnSql);
        db.execSQL(CombinedEntryDetailsSchema.addTConvQty);
        db.execSQL(CombinedEntryDetailsSchema.addTFConvQty);
        try {
            db.execSQL(SalesHoldDetailsSchema.addTConvQtyColumn);
            db.execSQL(SalesHoldDetailsSchema.addTFConvQtyColumn);
            db.execSQL(SalesHoldDetailsSchema.addXBarcodeColumn);
            db.execSQL(SalesHoldDetailsSchema.addXBarUnitColumn);
            db.execSQL(SalesHoldDetailsSchema.addXBarPriceColumn);
            db.execSQL(SalesHoldDetailsSchema.addXBarPriceTypeColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addTConvQtyColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addTFConvQtyColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addXBarcodeColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addXBarUnitColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addXBarPriceColumn);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.addXBarPriceTypeColumn);
        } catch (Exception ignored) {}
        // These five updates run unguarded after the guarded groups, so every column they name has
        // to exist, or the pass rolls back. They replace NULL with 0, '' or 'No' and leave other
        // values as they are. CombinedEntryDetails gets only its two quantity columns, matching
        // the two CombinedEntryDetails statements above.
        db.execSQL("update SalesOrderDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update SalesDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update CombinedEntryDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0)");
        db.execSQL("update SalesHoldDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update SalesHoldExtraItemQtyDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
    }

    /**
     * Step to version 39, run by case 39. It creates the goods receipt master and details tables,
     * unguarded. Steps 76 and 79 later run GoodsReceiptMasterSchema statements.
     */
    private void upgradeToVersion39(SQLiteDatabase db) {
        db.execSQL(GoodsReceiptMasterSchema.createTableSql);
        db.execSQL(GoodsReceiptDetailsSchema.createTableSql);
    }

    /**
     * Step to version 61, run by case 61: six settings statements in one try.
     */
    private void upgradeToVersion61(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.estPrintWithCustDetailsColumn);
            db.execSQL(CommonSettingsMigrations.estPrintLabelColumn);
            db.execSQL(CommonSettingsMigrations.estPrintFromReportColumn);
            db.execSQL(CommonSettingsTempSchema.addEstPrintLabelSql);
            db.execSQL(CommonSettingsTempSchema.addEstPrintFromReportSql);
            db.execSQL(CommonSettingsTempSchema.addShowItemAliasSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 4, run by case 4: two unguarded CompanyMaster statements.
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.addFinancialDateColumnSql);
        db.execSQL(CompanyMasterSchema.addRepeatEveryYearColumnSql);
    }

    /**
     * Step to version 62, run by case 62: six settings statements in one try, so a failure on
     * showItemAliasColumn skips all five after it.
     */
    private void upgradeToVersion62(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.showItemAliasColumn);
            db.execSQL(CommonSettingsMigrations.showItemCodeColumn);
            db.execSQL(CommonSettingsMigrations.syncMenuColumn);
            db.execSQL(CommonSettingsTempSchema.addShowItemCodeSql);
            db.execSQL(CommonSettingsTempSchema.addSyncMenuSql);
            db.execSQL(CommonSettingsTempSchema.addTimeStampSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 5, run by case 5. It creates TcsMaster and runs
     * CommonSettingsTempSchema.createCommonSettingsTempSql, which every later
     * CommonSettingsTempSchema statement follows in the chain. It also runs VoucherTypeMaster,
     * PartyMaster and PettyExpenseMaster statements, all unguarded.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.narrationInPrintColumn);
        db.execSQL(CommonSettingsMigrations.iwDiscoundPerQtyColumn);
        db.execSQL(CommonSettingsMigrations.soVchNoUserwiseColumn);
        db.execSQL(CommonSettingsMigrations.incRateInPrintColumn);
        db.execSQL(CommonSettingsMigrations.expenseToTallyColumn);
        db.execSQL(VoucherTypeMasterSchema.addDeclarationColumnSql);
        db.execSQL(PartyMasterTable.addIsTcsApplicableColumnSql);
        db.execSQL(PartyMasterTable.addPanNumberColumnSql);
        db.execSQL(TcsMasterSchema.createTable);
        db.execSQL(CommonSettingsTempSchema.createCommonSettingsTempSql);
        db.execSQL(PettyExpenseMasterTable.addIntegrationTypeColumnSql);
        db.execSQL(PettyExpenseMasterTable.addPrefixColumnSql);
        db.execSQL(PettyExpenseMasterTable.addSuffixColumnSql);
        db.execSQL(PettyExpenseMasterTable.addVoucherNumberColumnSql);
    }

    /**
     * Step to version 63, run by case 63. Only rows with Status 0 are touched. Their Speed is
     * rounded to 3 places with the same small offset as the quantity rounding in step 52, so a
     * Speed of 12.34567 becomes 12.346. Rows with any other Status keep full precision.
     */
    private void upgradeToVersion63(SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE LocationTrackingMaster SET Speed=ROUND(Speed+0.00000000000009,3) WHERE Status=0");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 6, run by case 6. It creates the outstanding master and details tables, then
     * runs created and updated time statements on seven master schemas plus sales reference
     * statements. All are unguarded.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL(OutstandingMasterTable.createTableSql);
        db.execSQL(OutstandingDetailsTable.createTableSql);
        db.execSQL(CashCollectionMasterTable.addCreatedTimeColumnSql);
        db.execSQL(CashCollectionMasterTable.addUpdatedTimeColumnSql);
        db.execSQL(CombinedEntryMasterSchema.addCreatedTime);
        db.execSQL(CombinedEntryMasterSchema.addUpdatedTime);
        db.execSQL(PettyExpenseMasterTable.addCreatedTimeColumnSql);
        db.execSQL(PettyExpenseMasterTable.addUpdatedTimeColumnSql);
        db.execSQL(StockTransferMasterTable.addCreatedTimeColumnSql);
        db.execSQL(StockTransferMasterTable.addUpdatedTimeColumnSql);
        db.execSQL(PaymentMasterTable.addCreatedTimeColumnSql);
        db.execSQL(PaymentMasterTable.addUpdatedTimeColumnSql);
        db.execSQL(SalesReturnMasterSchema.addCreatedTimeSql);
        db.execSQL(SalesReturnMasterSchema.addUpdatedTimeSql);
        db.execSQL(SalesReturnDetailsSchema.addDiscTypeSql);
        db.execSQL(ReceiptMasterSchema.addCreatedTimeColumnSql);
        db.execSQL(ReceiptMasterSchema.addUpdatedTimeColumnSql);
        db.execSQL(SalesOrderMasterSchema.addCreatedTimeColumnSql);
        db.execSQL(SalesOrderMasterSchema.addUpdatedTimeColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addDiscTypeColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addPriceListColumnSql);
        db.execSQL(SalesMasterSchema.addCreatedTimeColumnSql);
        db.execSQL(SalesMasterSchema.addUpdatedTimeColumnSql);
        db.execSQL(SalesMasterSchema.addRefStatusColumnSql);
        db.execSQL(SalesMasterSchema.addRefServerIdColumnSql);
        db.execSQL(SalesMasterSchema.addRefAndroidIdColumnSql);
        db.execSQL(SalesMasterSchema.addRefVchNumberColumnSql);
        db.execSQL(SalesDetailsSchema.addPriceListColumn);
        db.execSQL(SalesDetailsSchema.addRefServerMIdColumn);
    }

    /**
     * Step to version 40, run by case 40. It creates six tables and runs four other statements,
     * all unguarded.
     */
    private void upgradeToVersion40(SQLiteDatabase db) {
        db.execSQL(GoodsReceiptCartSchema.createTableSql);
        db.execSQL(PartyMasterTable.addLedgerTypeColumnSql);
        db.execSQL(PhysicalStockMasterTable.createTableSql);
        db.execSQL(PhysicalStockDetailsTable.createTableSql);
        db.execSQL(SalesOrderMasterSchema.addTImportStatusColumnSql);
        db.execSQL(CommonSettingsMigrations.sealInPrintColumn);
        db.execSQL(CommonSettingsTempSchema.addUpiQrInPrintSql);
        db.execSQL(OrderToSalesPendingMasterSchema.createTableSql);
        db.execSQL(OrderApprovalMasterSchema.createTableSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.createTableSql);
    }

    /**
     * Step to version 64, run by case 64. Rows with NULL ByVisitMark get 'No', and rows with any
     * value keep it. The update is skipped if the add throws.
     */
    private void upgradeToVersion64(SQLiteDatabase db) {
        try {
            db.execSQL(AdditionalVisitCategoryTable.addByVisitMarkColumnSql);
            db.execSQL("UPDATE AdditionalVisitCategoryMaster SET ByVisitMark=ifnull(ByVisitMark,'No')");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 7, run by case 7: two unguarded statements.
     */
    private void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL(PartyMasterTable.addOrderNoColumnSql);
        db.execSQL(LocationTrackingMasterSchema.addLocationAddressSql);
    }

    /**
     * Step to version 41, run by case 41: two ItemMaster statements and the ItemBarcodeDetails
     * create, all unguarded.
     */
    private void upgradeToVersion41(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addHasBomColumn);
        db.execSQL(ItemMasterSchema.addHasPriceListColumn);
        db.execSQL(ItemBarcodeDetailsSchema.createItemBarcodeDetailsTable);
    }

    /**
     * Step to version 65, run by case 65. Visits with NULL PurposeOfVisit get 'REGULAR'. The two
     * Registration statements follow in the same try, so they are skipped if either
     * VisitManagement statement throws.
     */
    private void upgradeToVersion65(SQLiteDatabase db) {
        try {
            db.execSQL(VisitManagementSchema.addPurposeOfVisitColumnSql);
            db.execSQL("UPDATE VisitManagement SET PurposeOfVisit=ifnull(PurposeOfVisit,'REGULAR')");
            db.execSQL(RegistrationSchema.addVersionCodeColumnSql);
            db.execSQL(RegistrationSchema.addVersionNameColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 8, run by case 8: seven unguarded statements on ItemMaster, the sales and
     * order masters and both settings holders.
     */
    private void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addSalesRateColumn);
        db.execSQL(SalesMasterSchema.addCashTenderedColumnSql);
        db.execSQL(SalesOrderMasterSchema.addDeliveryDateColumnSql);
        db.execSQL(CommonSettingsMigrations.orderDeliveryDateColumn);
        db.execSQL(CommonSettingsMigrations.changeVchDateColumn);
        db.execSQL(CommonSettingsTempSchema.addOrderDeliveryDateSql);
        db.execSQL(CommonSettingsTempSchema.addChangeVchDateSql);
    }

    /**
     * Step to version 42, run by case 42: one unguarded statement from each settings holder.
     */
    private void upgradeToVersion42(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upiQrInPrintColumn);
        db.execSQL(CommonSettingsTempSchema.addSosPartialConversionSql);
    }

    /**
     * Step to version 66, run by case 66: twelve statements in one try. A failure in the first
     * settings statement also keeps the four master-table statements at the end from running.
     */
    private void upgradeToVersion66(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.timeStampColumn);
            db.execSQL(CommonSettingsMigrations.salesTimeStampColumn);
            db.execSQL(CommonSettingsMigrations.soTimeStampColumn);
            db.execSQL(CommonSettingsMigrations.srTimeStampColumn);
            db.execSQL(CommonSettingsTempSchema.addSalesTimeStampSql);
            db.execSQL(CommonSettingsTempSchema.addSoTimeStampSql);
            db.execSQL(CommonSettingsTempSchema.addSrTimeStampSql);
            db.execSQL(CommonSettingsTempSchema.addReportsPeriodSql);
            db.execSQL(SalesMasterSchema.addTimeStampValueColumnSql);
            db.execSQL(SalesOrderMasterSchema.addTimeStampValueColumnSql);
            db.execSQL(SalesReturnMasterSchema.addTimeStampValueSql);
            db.execSQL(CombinedEntryMasterSchema.addTimeStampValue);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 9, run by case 9. It creates the user company mapping table and its temp
     * counterpart and adds to user and login details. All are unguarded.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addClosingRateColumn);
        db.execSQL(ItemMasterSchema.addClosingValueColumn);
        db.execSQL(UserCompanyMappingSchema.createUserCompanyMappingSql);
        db.execSQL(UserCompanyMappingTempSchema.createTableSql);
        db.execSQL(UserDetailsSchema.addCompanyCountColumnSql);
        db.execSQL(LoginDetailsSchema.addCompanyCountSql);
    }

    /**
     * Step to version 67, run by case 67: four settings statements in one try.
     */
    private void upgradeToVersion67(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.reportsPeriodColumn);
            db.execSQL(CommonSettingsMigrations.periodFilterColumn);
            db.execSQL(CommonSettingsTempSchema.addPeriodFilterSql);
            db.execSQL(CommonSettingsTempSchema.addAutInTransferSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 43, run by case 43. It creates the production cost cart, master and details
     * tables, unguarded. Step 45 then extends them under guards.
     */
    private void upgradeToVersion43(SQLiteDatabase db) {
        db.execSQL(ProductionCostCartSchema.productionAdditionalCostCartCreateSql);
        db.execSQL(ProductionMasterSchema.createTableSql);
        db.execSQL(ProductionDetailsSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.sosPartialConversionColumn);
        db.execSQL(CommonSettingsTempSchema.addSodvPartialConversionSql);
    }

    // for stock transfer
    private void clear(SQLiteDatabase db) {
        // Step to version 68, run by case 68. Every existing StockTransferReceiveMaster row is
        // deleted before StockTransferReceiveSchema.createTable runs. If the delete throws,
        // the create and both settings statements are skipped, and the version still advances.
        try {
            db.execSQL("DELETE FROM StockTransferReceiveMaster");
            // onCreate runs this same create constant for new files, so both paths build
            // StockTransferReceiveMaster from one statement.
            db.execSQL(StockTransferReceiveSchema.createTable);

            db.execSQL(CommonSettingsMigrations.autInTransferColumn);
            db.execSQL(CommonSettingsTempSchema.addSalesLblPrintSql);

        }catch (Exception ex){
        }
    }

    /**
     * Step to version 69, run by case 69: a single unguarded create.
     */
    private void upgradeToVersion69(SQLiteDatabase db) {
        db.execSQL(PriceLevelLinkGroupTable.createTableSql);
    }

    /**
     * Step to version 70, run by case 70: nine statements in one try. A failure on SalesDetails
     * leaves SalesOrderDetails and ExtraQtyFieldsCart unchanged as well.
     */
    private void upgradeToVersion70(SQLiteDatabase db) {
        try {
            db.execSQL(SalesDetailsSchema.addXFFieldColumn);
            db.execSQL(SalesDetailsSchema.addXFQtyColumn);
            db.execSQL(SalesDetailsSchema.addXFCountColumn);
            db.execSQL(SalesOrderDetailsSchema.addXFFieldColumnSql);
            db.execSQL(SalesOrderDetailsSchema.addXFQtyColumnSql);
            db.execSQL(SalesOrderDetailsSchema.addXFCountColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXFFieldColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXFQtyColumnSql);
            db.execSQL(ExtraQtyFieldsCartSchema.addXFCountColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 71, run by case 71. The two consignee address creates head the same try as
     * the twenty statements after them. If either create throws, none of the XF, SalesMaster,
     * SalesReturnMaster or DeliveryNoteDetails statements run.
     */
    private void upgradeToVersion71(SQLiteDatabase db) {
        try {
            db.execSQL(LedgerConsigneeAddressSchema.createLedgerConsigneeAddressSql);
            db.execSQL(SalesConsigneeAddressSchema.createTableSql);
            db.execSQL(SalesXFSingleDetailsSchema.addXFFieldSql);
            db.execSQL(SalesXFSingleDetailsSchema.addXFQtySql);
            db.execSQL(SalesXFSingleDetailsSchema.addXFCountSql);
            db.execSQL(SalesOrderXFSingleDetailsSchema.addXFFieldSql);
            db.execSQL(SalesOrderXFSingleDetailsSchema.addXFQtySql);
            db.execSQL(SalesOrderXFSingleDetailsSchema.addXFCountSql);
            // These SalesMaster statements run only when both creates and all six XF statements
            // above them have succeeded.
            db.execSQL(SalesMasterSchema.addINDEIDetailsColumnSql);
            db.execSQL(SalesMasterSchema.addINDEIQREncryptedDataColumnSql);
            db.execSQL(SalesMasterSchema.addINDEIACKNumberColumnSql);
            db.execSQL(SalesMasterSchema.addINDEIACKDateColumnSql);
            db.execSQL(SalesMasterSchema.addINDEIIRNNumberColumnSql);
            db.execSQL(SalesMasterSchema.addHasConsigneeDetailsColumnSql);
            db.execSQL(SalesReturnMasterSchema.addINDEIDetailsSql);
            db.execSQL(SalesReturnMasterSchema.addINDEIQREncryptedDataSql);
            db.execSQL(SalesReturnMasterSchema.addINDEIACKNumberSql);
            db.execSQL(SalesReturnMasterSchema.addINDEIACKDateSql);
            db.execSQL(SalesReturnMasterSchema.addINDEIIRNNumberSql);
            db.execSQL(DeliveryNoteDetailsSchema.addXFFieldColumnSql);
            db.execSQL(DeliveryNoteDetailsSchema.addXFQtyColumnSql);
            db.execSQL(DeliveryNoteDetailsSchema.addXFCountColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 72, run by case 72. The create has its own try, so the SalesOrderMaster and
     * PartyMaster statements are still attempted if it fails.
     */
    private void upgradeToVersion72(SQLiteDatabase db) {
        try {
            db.execSQL(SalesOrderConsigneeAddressSchema.createSalesOrderConsigneeAddressSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesOrderMasterSchema.addHasConsigneeDetailsColumnSql);
            db.execSQL(PartyMasterTable.addPinCodeColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 44, run by case 44. After the column statements, four unguarded updates turn
     * NULL excise values into 0 on ItemMaster, SalesDetails, SalesOrderDetails and
     * SalesReturnDetails. Non-null values are kept, so an item with Excise 5 stays 5.
     */
    private void upgradeToVersion44(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addExciseColumn);
        db.execSQL(SalesDetailsSchema.addExciseColumn);
        db.execSQL(SalesDetailsSchema.addExciseAmtColumn);
        db.execSQL(SalesOrderDetailsSchema.addExciseColumnSql);
        db.execSQL(SalesOrderDetailsSchema.addExciseAmtColumnSql);
        db.execSQL(SalesReturnDetailsSchema.addExciseSql);
        db.execSQL(SalesReturnDetailsSchema.addRTExciseAmtSql);
        db.execSQL(SalesReturnDetailsSchema.addDExciseAmtSql);
        db.execSQL(SalesReturnDetailsSchema.addRTDExciseAmtSql);
        db.execSQL("UPDATE ItemMaster SET Excise=ifnull(Excise,0)");
        db.execSQL("UPDATE SalesDetails SET Excise=ifnull(Excise,0),ExciseAmt=ifnull(ExciseAmt,0)");
        db.execSQL("UPDATE SalesOrderDetails SET Excise=ifnull(Excise,0),ExciseAmt=ifnull(ExciseAmt,0)");
        db.execSQL("UPDATE SalesReturnDetails SET Excise=ifnull(Excise,0),RTExciseAmt=ifnull(RTExciseAmt,0),DExciseAmt=ifnull(DExciseAmt,0),RTDExciseAmt=ifnull(RTDExciseAmt,0)");
    }

    /**
     * Step to version 73, run by case 73, in three independent tries. A failure in one does not
     * stop the next.
     */
    private void upgradeToVersion73(SQLiteDatabase db) {
        try {
            db.execSQL(LedgerConsigneeAddressSchema.addGSTINColumnSql);
            // The condition matches both NULL and '', and the update writes '', so only rows with
            // a NULL GSTIN actually change. A row already holding '' is rewritten with the same
            // value.
            db.execSQL("UPDATE LedgerConsigneeAddress SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesConsigneeAddressSchema.addGstinColumn);
            db.execSQL("UPDATE SalesConsigneeAddressDetails SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesOrderConsigneeAddressSchema.addGSTINColumnSql);
            db.execSQL("UPDATE SalesConsigneeAddressDetails SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
    }

    private void upgradeToVersion74(SQLiteDatabase db) {
        try {
            db.execSQL(RegularPrintFormatDetailsSchema.addIncAmtColumnSql);
            // The same pattern for a number: the condition matches NULL and 0, so only rows with a
            // NULL IncAmt actually change, to 0.
            db.execSQL("UPDATE RegularPrintFormatDetails SET IncAmt=0 WHERE IFNULL(IncAmt,0)==0");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 75, run by case 75: one statement from each settings holder in one try.
     */
    private void upgradeToVersion75(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.printBothRateColumn);
            db.execSQL(CommonSettingsTempSchema.addPrintBothRateSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 45, run by case 45, in four independent tries. The ProductionBomCart create
     * and its unit rate statement are in different tries, so the later statement is still
     * attempted when the create fails.
     */
    private void upgradeToVersion45(SQLiteDatabase db) {
        try {
            db.execSQL(ProductionBomCartSchema.createProductionBomCartSql);
            db.execSQL(ProductionAdditionalCostSchema.createTable);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionMasterSchema.addEffectiveCostColumnSql);
            db.execSQL(ProductionMasterSchema.addAdditionalCostColumnSql);
            db.execSQL(ProductionMasterSchema.addTotalProductionCostColumnSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionDetailsSchema.addUnitRateColumnSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionBomCartSchema.addUnitRateSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 76, run by case 76: twenty-one statements in one try. The first failure
     * skips every master and detail statement after it.
     */
    private void upgradeToVersion76(SQLiteDatabase db) {
        try {
            db.execSQL(SalesMasterSchema.addPINCodeColumnSql);
            db.execSQL(SalesMasterSchema.addUploadedServerIdColumnSql);
            db.execSQL(SalesReturnMasterSchema.addPINCodeSql);
            db.execSQL(SalesReturnMasterSchema.addUploadedServerIDSql);
            db.execSQL(SalesOrderMasterSchema.addPINCodeColumnSql);
            db.execSQL(SalesOrderMasterSchema.addUploadedServerIdColumnSql);
            db.execSQL(ReceiptMasterSchema.addPinCodeColumnSql);
            db.execSQL(ReceiptMasterSchema.addUploadedServerIdColumnSql);
            db.execSQL(PaymentMasterTable.addPinCodeColumnSql);
            db.execSQL(PaymentMasterTable.addUploadedServerIdColumnSql);
            db.execSQL(DeliveryNoteMasterSchema.addPinCodeColumnSql);
            db.execSQL(DeliveryNoteMasterSchema.addUploadedServerIdColumnSql);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV76Sql1);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV76Sql2);
            db.execSQL(SalesDetailsSchema.addItemCodeColumn);
            db.execSQL(SalesXFSingleDetailsSchema.addItemCodeSql);
            db.execSQL(CombinedEntryDetailsSchema.addItemCode);
            db.execSQL(SalesOrderDetailsSchema.addItemCodeColumnSql);
            db.execSQL(SalesOrderXFSingleDetailsSchema.addItemCodeSql);
            db.execSQL(SalesReturnDetailsSchema.addItemCodeSql);
            db.execSQL(DeliveryNoteDetailsSchema.addItemCodeColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 46, run by case 46. The four delivery note tables are created unguarded. The
     * ItemMasterStock, OrderToSalesPendingMaster and CompanyMaster statements after them are in
     * three separate tries.
     */
    private void upgradeToVersion46(SQLiteDatabase db) {
        db.execSQL(DeliveryNoteMasterSchema.createTableSql);
        db.execSQL(DeliveryNoteDetailsSchema.createTableSql);
        db.execSQL(DeliveryNoteLedgerSchema.createTableSql);
        db.execSQL(DeliveryNoteSOrderDetailsSchema.createTableSql);
        try {
            db.execSQL(ItemMasterStockSchema.addGRVQtyColumnSql);
            db.execSQL(ItemMasterStockSchema.addAGRVQtyColumnSql);
            db.execSQL(ItemMasterStockSchema.addDVNQtyColumnSql);
            db.execSQL(ItemMasterStockSchema.addADVNQtyColumnSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(OrderToSalesPendingMasterSchema.addUpdatedTimeSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CompanyMasterSchema.addExciseNoColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 77, run by case 77. The fourteen GodownMaster statements run in numbered
     * order, ahead of the settings statements and the user godown mapping creates, all in one try.
     * A failure among them also skips the mapping tables and the login and user details
     * statements.
     */
    private void upgradeToVersion77(SQLiteDatabase db) {
        try {
            db.execSQL(GodownMasterSchema.upgradeV77Sql1);
            db.execSQL(GodownMasterSchema.upgradeV77Sql2);
            db.execSQL(GodownMasterSchema.upgradeV77Sql3);
            db.execSQL(GodownMasterSchema.upgradeV77Sql4);
            db.execSQL(GodownMasterSchema.upgradeV77Sql5);
            db.execSQL(GodownMasterSchema.upgradeV77Sql6);
            db.execSQL(GodownMasterSchema.upgradeV77Sql7);
            db.execSQL(GodownMasterSchema.upgradeV77Sql8);
            db.execSQL(GodownMasterSchema.upgradeV77Sql9);
            db.execSQL(GodownMasterSchema.upgradeV77Sql10);
            db.execSQL(GodownMasterSchema.upgradeV77Sql11);
            db.execSQL(GodownMasterSchema.upgradeV77Sql12);
            db.execSQL(GodownMasterSchema.upgradeV77Sql13);
            db.execSQL(GodownMasterSchema.upgradeV77Sql14);
            db.execSQL(CommonSettingsMigrations.printGodownAddressColumn);
            db.execSQL(CommonSettingsTempSchema.addPrintGodownAddressSql);
            db.execSQL(UserGodownMappingSchema.createTableSql);
            db.execSQL(UserGodownMappingTempSchema.createTableSql);
            db.execSQL(LoginDetailsSchema.addGodownCountSql);
            db.execSQL(UserDetailsSchema.addGodownCountColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 78, run by case 78. CostCenterMaster is created first inside the try. If
     * that throws, the ReceiptMaster and settings statements are skipped.
     */
    private void upgradeToVersion78(SQLiteDatabase db) {
        try {
            db.execSQL(CostCenterMasterSchema.createTableSql);
            db.execSQL(ReceiptMasterSchema.addHasCostCenterColumnSql);
            db.execSQL(ReceiptMasterSchema.addCostCenterModeColumnSql);
            db.execSQL(ReceiptMasterSchema.addCostCenterColumnSql);
            db.execSQL(CommonSettingsMigrations.costCenterInReceiptColumn);
            db.execSQL(CommonSettingsMigrations.printDateInBtPrinterColumn);
            db.execSQL(CommonSettingsTempSchema.addCostCenterInReceiptSql);
            db.execSQL(CommonSettingsTempSchema.addPrintDateInBtPrinterSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 79, run by case 79: thirteen statements in one try, so the first failure
     * skips the rest.
     */
    private void upgradeToVersion79(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.cashSaleReturnColumn);
            db.execSQL(CommonSettingsMigrations.defaultCashSalesReturnColumn);
            db.execSQL(CommonSettingsTempSchema.addCashSaleReturnSql);
            db.execSQL(CommonSettingsTempSchema.addDefaultCashSalesReturnSql);
            db.execSQL(DeliveryNoteMasterSchema.addMailingNameColumnSql);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV79Sql);
            db.execSQL(ReceiptMasterSchema.addMailingNameColumnSql);
            db.execSQL(PaymentMasterTable.addMailingNameColumnSql);
            db.execSQL(SalesOrderMasterSchema.addMailingNameColumnSql);
            db.execSQL(SalesMasterSchema.addMailingNameColumnSql);
            db.execSQL(SalesReturnMasterSchema.addMailingNameSql);
            db.execSQL(SalesReturnMasterSchema.addEnteredCustomerSql);
            db.execSQL(SalesReturnMasterSchema.addVchTypeSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 47, run by case 47. The two creates are unguarded, and the seven ItemMaster
     * statements share one try.
     */
    private void upgradeToVersion47(SQLiteDatabase db) {
        db.execSQL(AdditionalVisitCategoryTable.createTableSql);
        db.execSQL(VisitReportsSchema.createTableSql);
        try {
            db.execSQL(ItemMasterSchema.addXFieldApplicableColumn);
            db.execSQL(ItemMasterSchema.addXFieldMainUnitNameColumn);
            db.execSQL(ItemMasterSchema.addXFieldAlterUnitColumn);
            db.execSQL(ItemMasterSchema.addXFieldMuValueColumn);
            db.execSQL(ItemMasterSchema.addXFieldConversionColumn);
            db.execSQL(ItemMasterSchema.addXFieldCoversionUnitColumn);
            db.execSQL(ItemMasterSchema.addXFieldWidthColumn);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 80, run by case 80, the last one. onCreate has to produce the same schema.
     * LedgerUnblockingRequest is created unguarded first; no earlier step creates it.
     */
    private void upgradeToVersion80(SQLiteDatabase db) {
        db.execSQL(LedgerUnblockingRequestSchema.createTableSql);
        // The settings and ItemMaster statements share one try. A failure here leaves the table
        // created above in place, and the pass still completes.
        try {
            db.execSQL(CommonSettingsMigrations.sosForOnlyGodownColumn);
            db.execSQL(CommonSettingsMigrations.sosSyncDaysValueColumn);
            db.execSQL(CommonSettingsMigrations.sosSyncDaysModeColumn);
            db.execSQL(CommonSettingsTempSchema.addSosForOnlyGodownSql);
            db.execSQL(CommonSettingsTempSchema.addSosSyncDaysValueSql);
            db.execSQL(CommonSettingsTempSchema.addSosSyncDaysModeSql);
            db.execSQL(ItemMasterSchema.addStkGodownColumn);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 48, run by case 48: four settings statements in one try.
     */
    private void upgradeToVersion48(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.sodvPartialConversionColumn);
            db.execSQL(CommonSettingsMigrations.xfSingleEntryViewColumn);
            db.execSQL(CommonSettingsTempSchema.addXFSingleEntryViewSql);
            db.execSQL(CommonSettingsTempSchema.addOrderNegStkSql);
        } catch (Exception ignored) {}
    }

    // The cases fall through on purpose, so every step from fromVersion up to DB_VERSION runs in order.
    private void applyUpgrades(SQLiteDatabase db, int fromVersion) {
        // fromVersion is the stored version plus one. Trace a stored version of 78: onUpgrade
        // passes 79, and the switch jumps to case 79 and runs upgradeToVersion79. It then falls
        // into case 80, runs upgradeToVersion80 and breaks. Cases 15 to 18, 50 and 68 call steps
        // whose names do not follow the upgradeToVersionN pattern, but they sit in the same chain
        // and run the same way.
        switch (fromVersion) {
            case 2:
                upgradeToVersion2(db);
            case 3:
                upgradeToVersion3(db);
            case 4:
                upgradeToVersion4(db);
            case 5:
                upgradeToVersion5(db);
            case 6:
                upgradeToVersion6(db);
            case 7:
                upgradeToVersion7(db);
            case 8:
                upgradeToVersion8(db);
            case 9:
                upgradeToVersion9(db);
            case 10:
                upgradeToVersion10(db);
            case 11:
                upgradeToVersion11(db);
            case 12:
                upgradeToVersion12(db);
            case 13:
                upgradeToVersion13(db);
            case 14:
                upgradeToVersion14(db);
            case 15:
                rep(db);
            case 16:
                get(db);
            case 17:
                add(db);
            case 18:
                addex(db);
            case 19:
                upgradeToVersion19(db);
            case 20:
                upgradeToVersion20(db);
            case 21:
                upgradeToVersion21(db);
            case 22:
                upgradeToVersion22(db);
            case 23:
                upgradeToVersion23(db);
            case 24:
                upgradeToVersion24(db);
            case 25:
                upgradeToVersion25(db);
            case 26:
                upgradeToVersion26(db);
            case 27:
                upgradeToVersion27(db);
            case 28:
                upgradeToVersion28(db);
            case 29:
                upgradeToVersion29(db);
            case 30:
                upgradeToVersion30(db);
            case 31:
                upgradeToVersion31(db);
            case 32:
                upgradeToVersion32(db);
            case 33:
                upgradeToVersion33(db);
            case 34:
                upgradeToVersion34(db);
            case 35:
                upgradeToVersion35(db);
            case 36:
                upgradeToVersion36(db);
            case 37:
                upgradeToVersion37(db);
            case 38:
                upgradeToVersion38(db);
            case 39:
                upgradeToVersion39(db);
            case 40:
                upgradeToVersion40(db);
            case 41:
                upgradeToVersion41(db);
            case 42:
                upgradeToVersion42(db);
            case 43:
                upgradeToVersion43(db);
            case 44:
                upgradeToVersion44(db);
            case 45:
                upgradeToVersion45(db);
            case 46:
                upgradeToVersion46(db);
            case 47:
                upgradeToVersion47(db);
            case 48:
                upgradeToVersion48(db);
            case 49:
                upgradeToVersion49(db);
            case 50:
                onCreate2(db);
            case 51:
                upgradeToVersion51(db);
            case 52:
                upgradeToVersion52(db);
            case 53:
                upgradeToVersion53(db);
            case 54:
                upgradeToVersion54(db);
            case 55:
                upgradeToVersion55(db);
            case 56:
                upgradeToVersion56(db);
            case 57:
                upgradeToVersion57(db);
            case 58:
                upgradeToVersion58(db);
            case 59:
                upgradeToVersion59(db);
            case 60:
                upgradeToVersion60(db);
            case 61:
                upgradeToVersion61(db);
            case 62:
                upgradeToVersion62(db);
            case 63:
                upgradeToVersion63(db);
            case 64:
                upgradeToVersion64(db);
            case 65:
                upgradeToVersion65(db);
            case 66:
                upgradeToVersion66(db);
            case 67:
                upgradeToVersion67(db);
            case 68:
                clear(db);
            case 69:
                upgradeToVersion69(db);
            case 70:
                upgradeToVersion70(db);
            case 71:
                upgradeToVersion71(db);
            case 72:
                upgradeToVersion72(db);
            case 73:
                upgradeToVersion73(db);
            case 74:
                upgradeToVersion74(db);
            case 75:
                upgradeToVersion75(db);
            case 76:
                upgradeToVersion76(db);
            case 77:
                upgradeToVersion77(db);
            case 78:
                upgradeToVersion78(db);
            case 79:
                upgradeToVersion79(db);
            case 80:
                upgradeToVersion80(db);
                // This is the only break after a step, and it must stay below the highest case. A
                // break placed earlier would stop lower versions short of the latest schema, while
                // SQLiteOpenHelper still records DB_VERSION.
                break;
            // Any fromVersion outside 2 to 80 runs no step. onUpgrade is only called for a stored
            // version below DB_VERSION, so while DB_VERSION is 80 this branch is not reached.
            default:
                break;
        }
    }

    /**
     * Step to version 10, run by case 10. It creates the StockRequest master and details tables
     * that steps 19, 52 and 53 later change. It also runs the ItemMaster statements named
     * addMunodColumn and addAltunodColumn, well before the MUNOD and ALTUNOD reads in those
     * rounding updates. All are unguarded.
     */
    private void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL(StockRequestMasterTable.createTableSql);
        db.execSQL(StockRequestDetailsTable.createTableSql);
        db.execSQL(ItemPriceSchema.addUnitColumnSql);
        db.execSQL(ItemMasterSchema.addUnitTypeColumn);
        db.execSQL(ItemMasterSchema.addFirstUnitColumn);
        db.execSQL(ItemMasterSchema.addSecondUnitColumn);
        db.execSQL(ItemMasterSchema.addConversionColumn);
        db.execSQL(ItemMasterSchema.addDenomColumn);
        db.execSQL(ItemMasterSchema.addMunodColumn);
        db.execSQL(ItemMasterSchema.addAltunodColumn);
        db.execSQL(CommonSettingsMigrations.dialogItemEntryColumn);
        db.execSQL(SalesMasterSchema.addBankNameColumnSql);
        db.execSQL(SalesMasterSchema.addPayReferenceColumnSql);
    }

    /**
     * Step to version 11, run by case 11: one unguarded statement.
     */
    private void upgradeToVersion11(SQLiteDatabase db) {
        db.execSQL(CommonSettingsTempSchema.addDialogItemEntrySql);
    }

    /**
     * Step to version 49, run by case 49: one statement in its own try.
     */
    private void upgradeToVersion49(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.addCountryColumnSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 12, run by case 12. It creates the two ledger statement detail tables and
     * runs LedgerStatementMaster, settings and CompanyMaster statements, all unguarded.
     */
    private void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL(LedgerStatementMasterSchema.addVchTypeMainColumnSql);
        db.execSQL(LedgerStatementMasterSchema.addNarrationColumnSql);
        db.execSQL(LedgerStatementMasterSchema.addVchNoteColumnSql);
        db.execSQL(LedgerStatementMasterSchema.addLedgerMasterIdColumnSql);
        db.execSQL(LedgerStatementItemDetailsSchema.createLedgerStatementItemDetailsSql);
        db.execSQL(LedgerStatementLedgerDetailsSchema.createLedgerStatementLedgerDetailsSql);
        db.execSQL(CommonSettingsMigrations.transferNegStkColumn);
        db.execSQL(CommonSettingsTempSchema.addTransferNegStkSql);
        db.execSQL(CompanyMasterSchema.addIsAdminSmsColumnSql);
        db.execSQL(CompanyMasterSchema.addAdminMobileNoColumnSql);
    }

    /**
     * Step to version 13, run by case 13. It creates the regular print format tables that steps
     * 20, 34 and 74 extend.
     */
    private void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL(RegularPrintFormatMasterSchema.createTableSql);
        db.execSQL(RegularPrintFormatDetailsSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.a4FormatColumn);
        db.execSQL(CommonSettingsTempSchema.addA4FormatSql);
    }

    /**
     * Step to version 14, run by case 14: one unguarded statement.
     */
    private void upgradeToVersion14(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.addDiscInReceiptColumn);
    }

    /**
     * Runs only for a file with no version yet. It builds the whole latest schema directly, and
     * applyUpgrades never runs for that file. Every table an upgrade step creates has to be
     * created here too; LedgerUnblockingRequest, from version 80, is the last. These create statements
     * must already hold every column the steps add, or new and upgraded installs end up with
     * different schemas. Nothing is guarded, so one failure rolls the file back and the next open
     * starts over.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CountryMasterSchema.createTableSql);
        db.execSQL(StateSchema.createTableSql);
        db.execSQL(RegistrationSchema.createTableSql);
        db.execSQL(CompanyMasterSchema.createTableSql);
        db.execSQL(OrderApprovalDetailsSchema.createTableSql);
        db.execSQL(UserDetailsSchema.createTableSql);
        db.execSQL(GodownMasterSchema.createTableSql);
        db.execSQL(PriceListSchema.createTable);
        db.execSQL(StockGroupMasterTable.createTableSql);
        db.execSQL(StockCategoryMasterTable.createTableSql);
        db.execSQL(LedgerGroupSchema.createLedgerGroupSql);
        db.execSQL(BankLedgerTable.createTableSql);
        db.execSQL(PartyMasterTable.createTableSql);
        db.execSQL(ItemMasterSchema.createItemMasterTable);
        db.execSQL(ItemPriceSchema.createItemPriceSql);
        db.execSQL(SalesMasterSchema.createSalesMasterSql);
        db.execSQL(SalesDetailsSchema.createSalesDetailsTable);
        db.execSQL(SalesLedgerDetailsSchema.createSalesLedgerDetailsTable);
        db.execSQL(SalesLedgerDetails2Schema.createSalesLedgerDetails2Table);
        db.execSQL(SalesOrderMasterSchema.createSalesOrderMasterSql);
        db.execSQL(SalesOrderDetailsSchema.createSalesOrderDetailsSql);
        db.execSQL(SalesOrderLedgerDetails2Schema.createSalesOrderLedgerDetails2Sql);
        db.execSQL(SalesOrderLedgerDetailsSchema.createSalesOrderLedgerDetailsSql);
        db.execSQL(ReceiptMasterSchema.createTableSql);
        db.execSQL(ReceiptDetailsSchema.createTableSql);
        db.execSQL(ReceiptBillCartSchema.createTableSql);
        db.execSQL(SalesReturnMasterSchema.createTableSql);
        db.execSQL(SalesReturnDetailsSchema.createTableSql);
        db.execSQL(SalesReturnLedgerDetails2Schema.createTableSql);
        db.execSQL(SalesReturnLedgerDetailsSchema.createTableSql);
        db.execSQL(PaymentMasterTable.createTableSql);
        db.execSQL(LedgerStatementSchema.createLedgerStatementSql);
        db.execSQL(StockTransferMasterTable.createTableSql);
        db.execSQL(StockTransferDetailsTable.createTableSql);
        // This is the same create constant that step 68 runs after emptying
        // StockTransferReceiveMaster.
        db.execSQL(StockTransferReceiveSchema.createTable);
        db.execSQL(StockTransferReceiveDetailsTable.createTableSql);
        db.execSQL(PurchaseMasterSchema.createTableSql);
        db.execSQL(PurchaseDetailsSchema.createTableSql);
        db.execSQL(SMSRegisterMasterSchema.createTableSql);
        db.execSQL(OrderApprovalLedgerDetailsSchema.createTableSql);
        db.execSQL(SavedItemDetailsTable.createTableSql);
        db.execSQL(VoucherTypeMasterSchema.createTableSql);
        db.execSQL(AdditionalLedgerTable.createTableSql);
        db.execSQL(AppSettingsTable.createTableSql);
        db.execSQL(ItemMasterStockSchema.createItemMasterStockSql);
        db.execSQL(TransactionMenuSchema.createTable);
        db.execSQL(ItemDetailsCartSchema.createItemDetailsCartTable);
        db.execSQL(STItemDetailsCartSchema.createTableSql);
        db.execSQL(BillWiseOutstandingTable.createTableSql);
        db.execSQL(StockTransferInDetailsTable.createTableSql);
        db.execSQL(StockTransferInMasterTable.createTableSql);
        db.execSQL(ItemBomDetailsSchema.createItemBomDetailsTable);
        db.execSQL(SRItemDetailsCartSchema.createTableSql);
        db.execSQL(TripManagementSchema.tripManagementCreateSql);
        // The CommonSettings table for new files comes only from this create constant. The
        // CommonSettingsMigrations column statements in the steps never run on a new file.
        db.execSQL(CommonSettingsMigrations.commonSettingsCreateSql);
        db.execSQL(NewPartyMasterSchema.createTableSql);
        db.execSQL(VisitManagementSchema.createTableSql);
        db.execSQL(ExpenseCategoryMasterSchema.createTableSql);
        db.execSQL(PettyExpenseMasterTable.createTableSql);
        db.execSQL(PettyExpenseDetailsTable.createTableSql);
        db.execSQL(PettyExpenseDetailsCartTable.createTableSql);
        db.execSQL(LoginDetailsSchema.createTableSql);
        db.execSQL(LedgerStatementMasterSchema.createLedgerStatementMasterSql);
        db.execSQL(CombinedItemDetailsCartSchema.createTable);
        db.execSQL(CombinedEntryMasterSchema.createTable);
        db.execSQL(CombinedEntryDetailsSchema.createTable);
        db.execSQL(LiveItemStockMasterResponseSchema.createTableSql);
        db.execSQL(CurrencyDenominationMasterSchema.createTableSql);
        db.execSQL(CashCollectionMasterTable.createTableSql);
        db.execSQL(CashCollectionDetailsTable.createTableSql);
        db.execSQL(CashCollectionDetailsCartTable.createTableSql);
        db.execSQL(TcsMasterSchema.createTable);
        // createCommonSettingsTempSql runs here as it does in step 5. The CommonSettingsTempSchema
        // add statements from the steps do not run for a new file.
        db.execSQL(CommonSettingsTempSchema.createCommonSettingsTempSql);
        db.execSQL(OutstandingMasterTable.createTableSql);
        db.execSQL(OutstandingDetailsTable.createTableSql);
        db.execSQL(UserCompanyMappingSchema.createUserCompanyMappingSql);
        db.execSQL(UserCompanyMappingTempSchema.createTableSql);
        db.execSQL(StockRequestMasterTable.createTableSql);
        db.execSQL(StockRequestDetailsTable.createTableSql);
        db.execSQL(LedgerStatementItemDetailsSchema.createLedgerStatementItemDetailsSql);
        db.execSQL(LedgerStatementLedgerDetailsSchema.createLedgerStatementLedgerDetailsSql);
        db.execSQL(RegularPrintFormatMasterSchema.createTableSql);
        db.execSQL(RegularPrintFormatDetailsSchema.createTableSql);
        db.execSQL(SalesSOrderDetailsSchema.createTableSql);
        db.execSQL(SalesSOrderDetailsCartSchema.createTableSql);
        db.execSQL(PrinterMasterSchema.createTable);
        db.execSQL(BillWiseDetailsTable.createTableSql);
        db.execSQL(SalesReturnBillDetailsSchema.createTableSql);
        db.execSQL(SchemeDetailsCartTable.createTableSql);
        db.execSQL(SalesSchemeDetailsSchema.createTableSql);
        db.execSQL(SalesOrderSchemeDetailsSchema.createSalesOrderSchemeDetailsSql);
        db.execSQL(LocationTrackingMasterSchema.createTableSql);
        db.execSQL(ExtraQtyFieldsCartSchema.createTableSql);
        db.execSQL(SalesPaymentModeDetailsSchema.createTableSql);
        db.execSQL(SalesHoldMasterSchema.createSalesHoldMasterTable);
        db.execSQL(SalesHoldDetailsSchema.createSalesHoldDetailsTable);
        db.execSQL(SalesHoldExtraItemQtyDetailsSchema.createSalesHoldExtraItemQtyDetailsTable);
        db.execSQL(ItemBatchMasterSchema.createItemBatchMasterTable);
        db.execSQL(GoodsReceiptMasterSchema.createTableSql);
        db.execSQL(GoodsReceiptDetailsSchema.createTableSql);
        db.execSQL(GoodsReceiptCartSchema.createTableSql);
        db.execSQL(PhysicalStockMasterTable.createTableSql);
        db.execSQL(PhysicalStockDetailsTable.createTableSql);
        db.execSQL(OrderToSalesPendingMasterSchema.createTableSql);
        db.execSQL(OrderApprovalMasterSchema.createTableSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.createTableSql);
        db.execSQL(ItemBarcodeDetailsSchema.createItemBarcodeDetailsTable);
        db.execSQL(ProductionCostCartSchema.productionAdditionalCostCartCreateSql);
        db.execSQL(ProductionMasterSchema.createTableSql);
        db.execSQL(ProductionDetailsSchema.createTableSql);
        db.execSQL(ProductionBomCartSchema.createProductionBomCartSql);
        db.execSQL(ProductionAdditionalCostSchema.createTable);
        db.execSQL(DeliveryNoteMasterSchema.createTableSql);
        db.execSQL(DeliveryNoteDetailsSchema.createTableSql);
        db.execSQL(DeliveryNoteLedgerSchema.createTableSql);
        db.execSQL(DeliveryNoteSOrderDetailsSchema.createTableSql);
        db.execSQL(AdditionalVisitCategoryTable.createTableSql);
        db.execSQL(VisitReportsSchema.createTableSql);
        // These two creates use the same constants as step 50. Steps 71 and 76 then run statements
        // against these tables, which only upgraded files receive.
        db.execSQL(SalesXFSingleDetailsSchema.createTableSql);
        db.execSQL(SalesOrderXFSingleDetailsSchema.createTableSql);
        db.execSQL(PartyDiscountSlabTable.createTableSql);
        db.execSQL(PriceLevelLinkGroupTable.createTableSql);
        db.execSQL(LedgerConsigneeAddressSchema.createLedgerConsigneeAddressSql);
        db.execSQL(SalesConsigneeAddressSchema.createTableSql);
        db.execSQL(SalesOrderConsigneeAddressSchema.createSalesOrderConsigneeAddressSql);
        db.execSQL(UserGodownMappingSchema.createTableSql);
        db.execSQL(UserGodownMappingTempSchema.createTableSql);
        db.execSQL(CostCenterMasterSchema.createTableSql);
        db.execSQL(LedgerUnblockingRequestSchema.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is not passed on. For any stored version from 1 to 79, the chain runs through
        // case 80. So a stored version of 40 reaches the latest schema in one pass, running the 40
        // steps from 41 to 80.
        applyUpgrades(db, oldVersion + 1);
    }
}
