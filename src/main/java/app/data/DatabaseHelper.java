package app.data;

import app.db.schema.AdditionalLedgerTable;
import app.db.schema.AdditionalVisitCategoryTable;
import app.db.schema.AppInfoSchema;
import app.db.schema.AppSettingsTable;
import app.db.schema.AppVersionSchema;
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
import app.db.schema.LocationTrackingMasterSchema;
import app.db.schema.LoginDetailsSchema;
import app.db.schema.NewPartyMasterSchema;
import app.db.schema.OpeningStockSchema;
import app.db.schema.OrderApprovalDetailsSchema;
import app.db.schema.OrderApprovalLedgerDetailsSchema;
import app.db.schema.OrderApprovalMasterSchema;
import app.db.schema.OrderToSalesPendingDetailsSchema;
import app.db.schema.OrderToSalesPendingMasterSchema;
import app.db.schema.OutstandingDetailsTable;
import app.db.schema.OutstandingMasterTable;
import app.db.schema.PackingSlipDetailsSchema;
import app.db.schema.PackingSlipMasterSchema;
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
import app.db.schema.SalesBillDetailsSchema;
import app.db.schema.SalesBillMasterSchema;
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
import app.db.schema.StockTransferReceiveMasterSchema;
import app.db.schema.SyncLogSchema;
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
 * Opens the app's SQLite file and keeps its schema at DB_VERSION. A file with no version yet is
 * built by onCreate, which creates the latest schema in one go. An older file is brought forward
 * by onUpgrade, which replays every step after its stored version. SQLiteOpenHelper runs onCreate
 * and onUpgrade inside one transaction. An exception that escapes either one rolls back all of its
 * work and leaves the stored version as it was, so the same steps run again on the next open.
 * Statements wrapped in try/catch never escape. When one of them fails it is dropped, the
 * statements after it in the same try are skipped, and the version still advances.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the file name on the device. Changing it makes the helper open a different file,
     * which starts empty and goes through onCreate. The file under the old name stays where it is.
     */
    public static String DB_NAME = "MPOSDB_X";

    /**
     * Must equal the highest case in applyUpgrades, the one that ends with break. Raising it needs
     * three things: a new upgradeToVersionN, a case N after case 80 with the break moved down to
     * it, and the same change folded into onCreate. Lowering it below a version already on a
     * device makes opening fail, because SQLiteOpenHelper's default onDowngrade throws.
     */
    public static int DB_VERSION = 80;

    /**
     * The name and version are read when the helper is built, so changing the static fields
     * afterwards does not affect helpers that already exist. The null factory means the default
     * cursors.
     */
    public DatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Step to version 15, run by case 15 for files at version 14 or lower. Its single statement is
     * unguarded, so a failure aborts the whole upgrade.
     */
    private void rep(SQLiteDatabase db) {
        db.execSQL(CommonSettingsTempSchema.addAddDiscInReceiptSql);
    }

    /**
     * Step to version 50, run by case 50. The two table creations are unguarded and abort the
     * upgrade if either throws. The column additions are guarded in two groups, one per settings
     * table, so a failure in the first group does not stop the second. Inside a group, the
     * statements after a failing one are skipped.
     */
    private void onCreate2(SQLiteDatabase db) {
        db.execSQL(SalesXFSingleDetailsSchema.createTableSql);
        db.execSQL(SalesOrderXFSingleDetailsSchema.createTableSql);

        try{
            db.execSQL(CommonSettingsMigrations.mrpInPrintColumn);
            db.execSQL(CommonSettingsMigrations.lpoDetailsInPrintColumn);
            db.execSQL(CommonSettingsMigrations.lponoColumn);
        }catch (Exception ignored){}

        try{
            db.execSQL(CommonSettingsTempSchema.addMrpInPrintSql);
            db.execSQL(CommonSettingsTempSchema.addLpoDetailsInPrintSql);
            db.execSQL(CommonSettingsTempSchema.addLponoSql);
        }catch (Exception ignored){}
    }

    /**
     * Step to version 16, run by case 16; it changes nothing. The case must stay in the switch.
     * Without it, a file at version 15 would get fromVersion 16, land on default and skip every
     * later step.
     */
    private void get(SQLiteDatabase db) {
    }

    /**
     * Step to version 17, run by case 17. Every statement is unguarded and runs in this order, so
     * one failure rolls back the whole upgrade.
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
     * Step to version 18, run by case 18. The order is fixed: the two sales-order detail tables
     * first, then the cart and sales detail changes, then the printer table and the ledger
     * statement change. Everything is unguarded.
     */
    private void addex(SQLiteDatabase db) {

        db.execSQL(SalesSOrderDetailsSchema.createTableSql);

        db.execSQL(SalesSOrderDetailsCartSchema.createTableSql);
        db.execSQL(ItemDetailsCartSchema.upgradeV18Sql);

        db.execSQL(SalesDetailsSchema.addDiscTypeColumn);

        db.execSQL(PrinterMasterSchema.createTable);
        db.execSQL(LedgerStatementMasterSchema.upgradeV18Sql);
    }

    /**
     * Step to version 51, run by case 51. Each settings table is changed in its own try, so a
     * failure on one still lets the other run.
     */
    private void upgradeToVersion51(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV51Sql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.upgradeV51Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 19, run by case 19. Every statement is unguarded. If any of them throws,
     * nothing from this step or from the steps before it in the same upgrade is kept, and the file
     * stays at its old version until the next open tries again. Each schema's numbered statements
     * run in ascending order.
     */
    private void upgradeToVersion19(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.upgradeV19Sql1);
        db.execSQL(ItemMasterSchema.upgradeV19Sql2);
        db.execSQL(ItemPriceSchema.addIDiscItemIdColumnSql);
        db.execSQL(ItemPriceSchema.addIDiscQtyColumnSql);
        db.execSQL(ItemPriceSchema.addIDiscUnitColumnSql);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql2);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql3);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql4);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql5);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql6);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql7);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql8);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql9);
        db.execSQL(SalesDetailsSchema.upgradeV19Sql10);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql3);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql4);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql5);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql6);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql7);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql8);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql9);
        db.execSQL(SalesOrderDetailsSchema.upgradeV19Sql10);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql1);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql2);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql3);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql4);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql5);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql6);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql7);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql8);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql9);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql10);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql11);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql12);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql13);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql14);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql15);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql16);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql17);
        db.execSQL(SalesReturnDetailsSchema.upgradeV19Sql18);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql1);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql2);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql3);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql4);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql5);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql6);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql7);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql8);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql9);
        db.execSQL(ItemDetailsCartSchema.upgradeV19Sql10);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql1);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql2);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql3);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql4);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql5);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql6);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql7);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql8);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql9);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql10);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql11);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql12);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql13);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql14);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql15);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql16);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql17);
        db.execSQL(SalesBillDetailsSchema.upgradeV19Sql18);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql1);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql2);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql3);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql4);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql5);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql6);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql7);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql8);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql9);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql10);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql11);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql12);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql13);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql14);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql15);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql16);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql17);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql18);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql19);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql20);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql21);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql22);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql23);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql24);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql25);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql26);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV19Sql27);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql1);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql2);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql3);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql4);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql5);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql6);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql7);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql8);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql9);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql10);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql11);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql12);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql13);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql14);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql15);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql16);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql17);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql18);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql19);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql20);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql21);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql22);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql23);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql24);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql25);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql26);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV19Sql27);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql1);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql2);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql3);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql4);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql5);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql6);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql7);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql8);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql9);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql10);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql11);
        db.execSQL(ItemMasterStockSchema.upgradeV19Sql12);
        db.execSQL(StockTransferMasterTable.upgradeV19Sql1);
        db.execSQL(StockTransferMasterTable.upgradeV19Sql2);
        db.execSQL(StockTransferMasterTable.upgradeV19Sql3);
        db.execSQL(StockTransferMasterTable.upgradeV19Sql4);
        db.execSQL(StockTransferMasterTable.upgradeV19Sql5);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql1);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql2);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql3);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql4);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql5);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql6);
        db.execSQL(StockTransferDetailsTable.upgradeV19Sql7);
        db.execSQL(StockRequestDetailsTable.upgradeV19Sql1);
        db.execSQL(StockRequestDetailsTable.upgradeV19Sql2);
        db.execSQL(StockRequestDetailsTable.upgradeV19Sql3);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql1);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql2);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql3);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql4);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql5);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql6);
        db.execSQL(SalesBillMasterSchema.upgradeV19Sql7);
        db.execSQL(CommonSettingsMigrations.upgradeV19Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV19Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV19Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV19Sql2);
        db.execSQL(SalesReturnMasterSchema.upgradeV19Sql1);
        db.execSQL(SalesReturnMasterSchema.upgradeV19Sql2);
        db.execSQL(SalesReturnMasterSchema.upgradeV19Sql3);
    }

    /**
     * Step to version 52, run by case 52. It has four independent guards: each settings table,
     * then each stock detail table. A failure in one does not stop the others.
     */
    private void upgradeToVersion52(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV52Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV52Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV52Sql3);
            db.execSQL(CommonSettingsMigrations.upgradeV52Sql4);
            db.execSQL(CommonSettingsMigrations.upgradeV52Sql5);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.upgradeV52Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV52Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV52Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV52Sql4);
            db.execSQL(CommonSettingsTempSchema.upgradeV52Sql5);
        } catch (Exception ignored) {}
        // Sets ConvQty and AConvQty on every StockRequestDetails row. The value comes from a
        // correlated subquery that joins ItemMaster on ItemID and CompanyId. It is rounded to
        // MUNOD places for ConvQty and to ALTUNOD places for AConvQty. The 0.00000000000009 added
        // before ROUND lifts a value that binary storage keeps just under a halfway point. For
        // example, 1.005 is stored as 1.00499999999999989. With the offset it becomes
        // 1.00500000000008989, so 2 places gives 1.01 instead of 1.0. QtyString is cleared on
        // every row.
        try {
            db.execSQL("UPDATE StockRequestDetails SET ConvQty = (SELECT ROUND(ConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), AConvQty = (SELECT ROUND(AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId),QtyString=''");
        } catch (Exception ignored) {}
        // The same rewrite for StockTransferDetails, with the same offset, the same ItemMaster
        // match and the same clearing of QtyString.
        try {
            db.execSQL("UPDATE StockTransferDetails SET ConvQty = (SELECT ROUND(ConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), AConvQty = (SELECT ROUND(AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId),QtyString=''");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 2, run by case 2, the lowest case. onUpgrade only runs for a file that
     * already has a version, so fromVersion is at least 2. A file at version 1 replays every step
     * from here on.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL(VoucherTypeMasterSchema.upgradeV2Sql);
        db.execSQL(CompanyMasterSchema.upgradeV2Sql1);
        db.execSQL(CompanyMasterSchema.upgradeV2Sql2);
        db.execSQL(SalesMasterSchema.upgradeV2Sql);
        db.execSQL(SalesOrderMasterSchema.upgradeV2Sql);
        db.execSQL(ReceiptMasterSchema.upgradeV2Sql);
        db.execSQL(SalesReturnMasterSchema.upgradeV2Sql);
        db.execSQL(PaymentMasterTable.upgradeV2Sql);
        db.execSQL(StockTransferMasterTable.upgradeV2Sql);
        db.execSQL(PettyExpenseMasterTable.upgradeV2Sql);
        db.execSQL(CombinedEntryMasterSchema.upgradeV2Sql);
    }

    /**
     * Step to version 20, run by case 20. Unguarded, so a failing statement aborts the whole
     * upgrade.
     */
    private void upgradeToVersion20(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.upgradeV20Sql1);
        db.execSQL(CompanyMasterSchema.upgradeV20Sql2);
        db.execSQL(RegularPrintFormatDetailsSchema.upgradeV20Sql);
    }

    /**
     * Step to version 21, run by case 21. Unguarded throughout, including the godown backfill in
     * the middle.
     */
    private void upgradeToVersion21(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql5);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql6);
        db.execSQL(CommonSettingsMigrations.upgradeV21Sql7);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql5);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql6);
        db.execSQL(CommonSettingsTempSchema.upgradeV21Sql7);
        db.execSQL(ItemMasterSchema.upgradeV21Sql);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql1);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql2);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql3);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql4);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql5);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql6);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql7);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql8);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql9);
        db.execSQL(OutstandingDetailsTable.upgradeV21Sql10);
        db.execSQL(ItemMasterStockSchema.upgradeV21Sql);
        // Existing stock rows get the godown that is configured in the database
        String godown = new DatabaseQueries(db).getDefaultGodown().trim();
        // A blank or whitespace-only default leaves Godown untouched on every row. The name is
        // passed as a bound argument, so quotes in it need no escaping. The default is read
        // through DatabaseQueries on the same handle, inside the upgrade transaction, after this
        // step's settings changes. The UPDATE needs ItemMasterStock's Godown column, so it stays
        // after the ItemMasterStock statement above.
        if (godown.length() > 0) {
            db.execSQL("UPDATE ItemMasterStock SET Godown=?", new Object[]{godown});
        }
        db.execSQL(SalesDetailsSchema.upgradeV21Sql);
        db.execSQL(SalesOrderDetailsSchema.upgradeV21Sql);
        db.execSQL(SalesReturnDetailsSchema.upgradeV21Sql);
        db.execSQL(OutstandingMasterTable.upgradeV21Sql1);
        db.execSQL(OutstandingMasterTable.upgradeV21Sql2);
    }

    /**
     * Step to version 53, run by case 53. It repeats the version 52 rounding and adds DConvQty and
     * ADConvQty. Files upgraded from version 51 or lower run both steps, so ConvQty and AConvQty
     * are rounded twice. The second pass leaves an already rounded value unchanged: 1.01 at 2
     * places plus the offset still rounds to 1.01.
     */
    private void upgradeToVersion53(SQLiteDatabase db) {
        try {
            // DConvQty rounds with MUNOD and ADConvQty with ALTUNOD, the same pairing as ConvQty
            // and AConvQty. QtyString and DQtyString are cleared on every row.
            db.execSQL("UPDATE StockRequestDetails SET ConvQty = (SELECT ROUND(ConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), AConvQty = (SELECT ROUND(AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId),DConvQty = (SELECT ROUND(DConvQty + 0.00000000000009, im.MUNOD)FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId), ADConvQty = (SELECT ROUND(ADConvQty + 0.00000000000009, im.ALTUNOD) FROM StockRequestDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockRequestDetails.ItemID = strd.ItemID AND StockRequestDetails.CompanyId = strd.CompanyId),QtyString='',DQtyString=''");
        } catch (Exception ignored) {}
        try {
            db.execSQL("UPDATE StockTransferDetails SET ConvQty = (SELECT ROUND(ConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), AConvQty = (SELECT ROUND(AConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId),DConvQty = (SELECT ROUND(DConvQty + 0.00000000000009, im.MUNOD)FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId), ADConvQty = (SELECT ROUND(ADConvQty + 0.00000000000009, im.ALTUNOD) FROM StockTransferDetails AS strd JOIN ItemMaster AS im ON strd.ItemID = im.ID AND strd.CompanyId = im.CompanyId WHERE StockTransferDetails.ItemID = strd.ItemID AND StockTransferDetails.CompanyId = strd.CompanyId),QtyString='',DQtyString=''");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 22, run by case 22. Unguarded: settings columns first, then the voucher
     * master tables.
     */
    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql5);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql6);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql7);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql8);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql9);
        db.execSQL(CommonSettingsMigrations.upgradeV22Sql10);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql5);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql6);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql7);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql8);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql9);
        db.execSQL(CommonSettingsTempSchema.upgradeV22Sql10);
        db.execSQL(SalesMasterSchema.upgradeV22Sql);
        db.execSQL(SalesOrderMasterSchema.upgradeV22Sql);
        db.execSQL(SalesReturnMasterSchema.upgradeV22Sql);
        db.execSQL(ReceiptMasterSchema.upgradeV22Sql);
        db.execSQL(PaymentMasterTable.upgradeV22Sql);
    }

    /**
     * Step to version 54, run by case 54. It has three independent guards: the two settings tables
     * and the party column.
     */
    private void upgradeToVersion54(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV54Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV54Sql2);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.upgradeV54Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV54Sql2);
        } catch (Exception ignored) {}
        try {
            db.execSQL(PartyMasterTable.addCrNoOfBillsColumn);
            // Existing parties get 0 in place of NULL. This is skipped when the column addition
            // above throws, since both share the try.
            db.execSQL("UPDATE PartyMaster SET CrNoOfBills=ifnull(CrNoOfBills,0)");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 23, run by case 23. Unguarded.
     */
    private void upgradeToVersion23(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV23Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV23Sql);
    }

    /**
     * Step to version 24, run by case 24. Unguarded. BillWiseDetails is created last, after the
     * company and settings columns.
     */
    private void upgradeToVersion24(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.upgradeV24Sql1);
        db.execSQL(CompanyMasterSchema.upgradeV24Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV24Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV24Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV24Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV24Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV24Sql5);
        db.execSQL(CommonSettingsTempSchema.upgradeV24Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV24Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV24Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV24Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV24Sql5);
        db.execSQL(BillWiseDetailsTable.createTableSql);
    }

    /**
     * Step to version 25, run by case 25. The ReceiptBillCart statement and each BillWiseDetails
     * statement are guarded alone, so any of them can fail without stopping the rest. The
     * SalesReturnMaster changes and the SalesReturnBillDetails table are unguarded and abort the
     * upgrade on failure.
     */
    private void upgradeToVersion25(SQLiteDatabase db) {
        try {
            db.execSQL(ReceiptBillCartSchema.upgradeV25Sql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(BillWiseDetailsTable.upgradeV25Sql1);
        } catch (Exception ignored) {}
        try {
            db.execSQL(BillWiseDetailsTable.upgradeV25Sql2);
        } catch (Exception ignored) {}
        db.execSQL(SalesReturnMasterSchema.upgradeV25Sql1);
        db.execSQL(SalesReturnMasterSchema.upgradeV25Sql2);
        db.execSQL(SalesReturnMasterSchema.upgradeV25Sql3);
        db.execSQL(SalesReturnBillDetailsSchema.createTableSql);
    }

    /**
     * Step to version 55, run by case 55. The ItemMaster change and the four settings statements
     * are two separate guards.
     */
    private void upgradeToVersion55(SQLiteDatabase db) {
        try {
            db.execSQL(ItemMasterSchema.addAleasColumnSql);
            // Existing items get '' in place of NULL Aleas. This is skipped when the column
            // addition above throws.
            db.execSQL("UPDATE ItemMaster SET Aleas=ifnull(Aleas,'')");
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV55Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV55Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV55Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV55Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 26, run by case 26. ItemMaster statements 1 to 3 share one guard and
     * statement 4 has its own. The settings statements and ItemMaster statements 5 and 6 are
     * unguarded.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        try {
            db.execSQL(ItemMasterSchema.upgradeV26Sql1);
            db.execSQL(ItemMasterSchema.upgradeV26Sql2);
            db.execSQL(ItemMasterSchema.upgradeV26Sql3);
        } catch (Exception ignored) {}
        db.execSQL(CommonSettingsMigrations.upgradeV26Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV26Sql);
        try {
            db.execSQL(ItemMasterSchema.upgradeV26Sql4);
        } catch (Exception ignored) {}
        db.execSQL(ItemMasterSchema.upgradeV26Sql5);
        db.execSQL(ItemMasterSchema.upgradeV26Sql6);
    }

    /**
     * Step to version 56, run by case 56. It runs three of the version 55 settings statements
     * again, each in its own try, so one failing does not skip the others.
     * CommonSettingsMigrations.upgradeV55Sql1 is not among them.
     */
    private void upgradeToVersion56(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV55Sql2);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.upgradeV55Sql1);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CommonSettingsTempSchema.upgradeV55Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 27, run by case 27. The scheme tables are created before the sales and sales
     * order detail columns. Everything is unguarded.
     */
    private void upgradeToVersion27(SQLiteDatabase db) {
        db.execSQL(SchemeDetailsCartTable.createTableSql);
        db.execSQL(SalesSchemeDetailsSchema.createTableSql);
        db.execSQL(SalesDetailsSchema.upgradeV27Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV27Sql2);
        db.execSQL(SalesDetailsSchema.upgradeV27Sql3);
        db.execSQL(SalesDetailsSchema.upgradeV27Sql4);
        db.execSQL(SalesOrderSchemeDetailsSchema.createTableSql);
        db.execSQL(SalesOrderDetailsSchema.upgradeV27Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV27Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV27Sql3);
        db.execSQL(SalesOrderDetailsSchema.upgradeV27Sql4);
    }

    /**
     * Step to version 57, run by case 57. Both statements share one try, so a failure of the first
     * skips the second.
     */
    private void upgradeToVersion57(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV57Sql);
            db.execSQL(CommonSettingsTempSchema.upgradeV57Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 28, run by case 28. Unguarded.
     */
    private void upgradeToVersion28(SQLiteDatabase db) {
        db.execSQL(SalesMasterSchema.upgradeV28Sql);
        db.execSQL(CommonSettingsMigrations.upgradeV28Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV28Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV28Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV28Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV28Sql5);
        db.execSQL(CommonSettingsTempSchema.upgradeV28Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV28Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV28Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV28Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV28Sql5);
        db.execSQL(PartyMasterTable.upgradeV28Sql1);
        db.execSQL(PartyMasterTable.upgradeV28Sql2);
        db.execSQL(NewPartyMasterSchema.upgradeV28Sql);
    }

    /**
     * Step to version 58, run by case 58.
     */
    private void upgradeToVersion58(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.addHasDiscSlabColumn);
            // Existing parties get 'No' in place of NULL hasDiscSlab.
            db.execSQL("UPDATE PartyMaster SET hasDiscSlab=ifnull(hasDiscSlab,'No')");
            // Runs only if the column addition and backfill above succeed, because all three share
            // the try.
            db.execSQL(PartyDiscountSlabTable.createTableSql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 29, run by case 29. Unguarded.
     */
    private void upgradeToVersion29(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV29Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV29Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV29Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV29Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV29Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV29Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV29Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV29Sql4);
    }

    /**
     * Step to version 3, run by case 3. Unguarded.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL(ReceiptMasterSchema.upgradeV3Sql);
        db.execSQL(CommonSettingsMigrations.upgradeV3Sql);
    }

    /**
     * Step to version 30, run by case 30. Unguarded; both settings tables get the same
     * nine-statement series.
     */
    private void upgradeToVersion30(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql5);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql6);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql7);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql8);
        db.execSQL(CommonSettingsMigrations.upgradeV30Sql9);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql4);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql5);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql6);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql7);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql8);
        db.execSQL(CommonSettingsTempSchema.upgradeV30Sql9);
    }

    /**
     * Step to version 31, run by case 31. Unguarded.
     */
    private void upgradeToVersion31(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV31Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV31Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV31Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV31Sql2);
    }

    /**
     * Step to version 32, run by case 32. Unguarded.
     */
    private void upgradeToVersion32(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV32Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV32Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV32Sql3);
        db.execSQL(CommonSettingsTempSchema.upgradeV32Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV32Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV32Sql3);
    }

    /**
     * Step to version 33, run by case 33. Unguarded.
     */
    private void upgradeToVersion33(SQLiteDatabase db) {
        db.execSQL(LocationTrackingMasterSchema.createTableSql);
    }

    /**
     * Step to version 34, run by case 34. Unguarded. The extra quantity cart table is created
     * before the detail, print format and ledger statement columns.
     */
    private void upgradeToVersion34(SQLiteDatabase db) {
        db.execSQL(ExtraQtyFieldsCartSchema.createTableSql);
        db.execSQL(SalesDetailsSchema.upgradeV34Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV34Sql2);
        db.execSQL(SalesDetailsSchema.upgradeV34Sql3);
        db.execSQL(SalesDetailsSchema.upgradeV34Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV34Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV34Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV34Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV34Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV34Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV34Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV34Sql3);
        db.execSQL(SalesOrderDetailsSchema.upgradeV34Sql4);
        db.execSQL(RegularPrintFormatDetailsSchema.upgradeV34Sql1);
        db.execSQL(RegularPrintFormatDetailsSchema.upgradeV34Sql2);
        db.execSQL(LedgerStatementItemDetailsSchema.upgradeV34Sql1);
        db.execSQL(LedgerStatementItemDetailsSchema.upgradeV34Sql2);
    }

    /**
     * Step to version 35, run by case 35. Unguarded.
     */
    private void upgradeToVersion35(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV35Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV35Sql);
        db.execSQL(SalesMasterSchema.upgradeV35Sql1);
        db.execSQL(SalesMasterSchema.upgradeV35Sql2);
    }

    /**
     * Step to version 36, run by case 36. One try covers every statement, table creations
     * included. The first failure skips all the statements after it, and the file still moves on
     * to version 36.
     */
    private void upgradeToVersion36(SQLiteDatabase db) {
        try {
            db.execSQL(SalesPaymentModeDetailsSchema.createTableSql);
            db.execSQL(SalesHoldMasterSchema.createTableSql);
            db.execSQL(SalesHoldDetailsSchema.createTableSql);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.createTableSql);
            db.execSQL(CommonSettingsMigrations.upgradeV36Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV36Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV36Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV36Sql2);
            db.execSQL(ItemDetailsCartSchema.upgradeV36Sql1);
            db.execSQL(ItemDetailsCartSchema.upgradeV36Sql2);
            db.execSQL(SalesDetailsSchema.upgradeV36Sql1);
            db.execSQL(SalesDetailsSchema.upgradeV36Sql2);
            db.execSQL(SalesOrderDetailsSchema.upgradeV36Sql1);
            db.execSQL(SalesOrderDetailsSchema.upgradeV36Sql2);
            db.execSQL(SalesBillDetailsSchema.upgradeV36Sql1);
            db.execSQL(SalesBillDetailsSchema.upgradeV36Sql2);
            db.execSQL(SalesBillDetailsSchema.upgradeV36Sql3);
            db.execSQL(SalesBillDetailsSchema.upgradeV36Sql4);
            db.execSQL(SalesReturnDetailsSchema.upgradeV36Sql1);
            db.execSQL(SalesReturnDetailsSchema.upgradeV36Sql2);
            db.execSQL(SalesReturnDetailsSchema.upgradeV36Sql3);
            db.execSQL(SalesReturnDetailsSchema.upgradeV36Sql4);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql1);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql2);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql3);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql4);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql5);
            db.execSQL(CombinedItemDetailsCartSchema.upgradeV36Sql6);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql1);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql2);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql3);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql4);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql5);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV36Sql6);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV36Sql1);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV36Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 59, run by case 59. Both settings tables share one try, so a failure in the
     * first skips the second.
     */
    private void upgradeToVersion59(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql3);
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql4);
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql5);
            db.execSQL(CommonSettingsMigrations.upgradeV59Sql6);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql4);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql5);
            db.execSQL(CommonSettingsTempSchema.upgradeV59Sql6);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 37, run by case 37. Unguarded. The batch table is created before the
     * ItemMaster columns.
     */
    private void upgradeToVersion37(SQLiteDatabase db) {
        db.execSQL(ItemBatchMasterSchema.createTableSql);
        db.execSQL(ItemMasterSchema.upgradeV37Sql1);
        db.execSQL(ItemMasterSchema.upgradeV37Sql2);
        db.execSQL(ItemMasterSchema.upgradeV37Sql3);
        db.execSQL(ItemMasterSchema.upgradeV37Sql4);
        db.execSQL(ItemMasterSchema.upgradeV37Sql5);
        db.execSQL(CommonSettingsMigrations.upgradeV37Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV37Sql);
    }

    /**
     * Step to version 60, run by case 60. One shared try, so a failure in a PartyMaster statement
     * also skips the ItemMaster changes.
     */
    private void upgradeToVersion60(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.upgradeV60Sql1);
            db.execSQL(PartyMasterTable.upgradeV60Sql2);
            db.execSQL(PartyMasterTable.upgradeV60Sql3);
            // Existing parties get UpdateStatus 0 and Active 1 where those are NULL.
            db.execSQL("UPDATE PartyMaster SET UpdateStatus=ifnull(UpdateStatus,0),Active=ifnull(Active,1)");
            db.execSQL(ItemMasterSchema.upgradeV60Sql1);
            db.execSQL(ItemMasterSchema.upgradeV60Sql2);
            // Existing items get Updatestatus 0 where it is NULL.
            db.execSQL("UPDATE ItemMaster SET Updatestatus=ifnull(Updatestatus,0)");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 38, run by case 38.
     */
    private void upgradeToVersion38(SQLiteDatabase db) {
        // A row whose SBUnit or SFUnit is NULL takes that row's Unit or FUnit. Rows that already
        // have a value keep it.
        db.execSQL("update SalesOrderDetails set SBUnit=ifnull(SBUnit,Unit),SFUnit=ifnull(SFUnit,FUnit)");
        db.execSQL("update SalesDetails set SBUnit=ifnull(SBUnit,Unit),SFUnit=ifnull(SFUnit,FUnit)");
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql1);
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql2);
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql3);
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql4);
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql5);
        db.execSQL(ItemDetailsCartSchema.upgradeV38Sql6);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV38Sql1);
        db.execSQL(CombinedItemDetailsCartSchema.upgradeV38Sql2);
        // The extra quantity cart columns are guarded, so a failure here does not stop the sales
        // detail changes after it.
        try {
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql1);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql2);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql3);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql4);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql5);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV38Sql6);
        } catch (Exception ignored) {}
        db.execSQL(SalesDetailsSchema.upgradeV38Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV38Sql2);
        db.execSQL(SalesDetailsSchema.upgradeV38Sql3);
        db.execSQL(SalesDetailsSchema.upgradeV38Sql4);
        db.execSQL(SalesDetailsSchema.upgradeV38Sql5);
        db.execSQL(SalesDetailsSchema.upgradeV38Sql6);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql3);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql4);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql5);
        db.execSQL(SalesOrderDetailsSchema.upgradeV38Sql6);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV38Sql1);
        db.execSQL(CombinedEntryDetailsSchema.upgradeV38Sql2);
        // The sales hold columns are guarded together, so one failure skips the rest of this block
        // only.
        try {
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql1);
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql2);
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql3);
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql4);
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql5);
            db.execSQL(SalesHoldDetailsSchema.upgradeV38Sql6);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql1);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql2);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql3);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql4);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql5);
            db.execSQL(SalesHoldExtraItemQtyDetailsSchema.upgradeV38Sql6);
        } catch (Exception ignored) {}
        // Turns NULLs in the new columns into fixed defaults: 0 for amounts, '' for text and 'No'
        // for XBarPriceType. These updates are unguarded and need every column they set. They stay
        // after the statements above that add the columns.
        db.execSQL("update SalesOrderDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update SalesDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update CombinedEntryDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0)");
        db.execSQL("update SalesHoldDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
        db.execSQL("update SalesHoldExtraItemQtyDetails set TConvQty=ifnull(TConvQty,0),TFConvQty=ifnull(TFConvQty,0),XBarcode=ifnull(XBarcode,''),XBarUnit=ifnull(XBarUnit,''),XBarPrice=ifnull(XBarPrice,0),XBarPriceType=ifnull(XBarPriceType,'No')");
    }

    /**
     * Step to version 39, run by case 39. Unguarded.
     */
    private void upgradeToVersion39(SQLiteDatabase db) {
        db.execSQL(GoodsReceiptMasterSchema.createTableSql);
        db.execSQL(GoodsReceiptDetailsSchema.createTableSql);
    }

    /**
     * Step to version 61, run by case 61. One shared try.
     */
    private void upgradeToVersion61(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV61Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV61Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV61Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV61Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV61Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV61Sql3);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 4, run by case 4. Unguarded.
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL(CompanyMasterSchema.upgradeV4Sql1);
        db.execSQL(CompanyMasterSchema.upgradeV4Sql2);
    }

    /**
     * Step to version 62, run by case 62. One shared try.
     */
    private void upgradeToVersion62(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV62Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV62Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV62Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV62Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV62Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV62Sql3);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 5, run by case 5. The settings temp table used by many later steps is
     * created here, so it exists before any of them runs.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV5Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV5Sql2);
        db.execSQL(CommonSettingsMigrations.upgradeV5Sql3);
        db.execSQL(CommonSettingsMigrations.upgradeV5Sql4);
        db.execSQL(CommonSettingsMigrations.upgradeV5Sql5);
        db.execSQL(VoucherTypeMasterSchema.upgradeV5Sql);
        db.execSQL(PartyMasterTable.upgradeV5Sql1);
        db.execSQL(PartyMasterTable.upgradeV5Sql2);
        db.execSQL(TcsMasterSchema.createTableSql);
        db.execSQL(CommonSettingsTempSchema.createTableSql);
        db.execSQL(PettyExpenseMasterTable.upgradeV5Sql1);
        db.execSQL(PettyExpenseMasterTable.upgradeV5Sql2);
        db.execSQL(PettyExpenseMasterTable.upgradeV5Sql3);
        db.execSQL(PettyExpenseMasterTable.upgradeV5Sql4);
    }

    /**
     * Step to version 63, run by case 63.
     */
    private void upgradeToVersion63(SQLiteDatabase db) {
        try {
            // Only rows with Status 0 are rounded, to 3 places, using the same offset as the stock
            // detail rounding. For example, a speed stored as 12.34449999999999 becomes
            // 12.34450000000008 and rounds to 12.345.
            db.execSQL("UPDATE LocationTrackingMaster SET Speed=ROUND(Speed+0.00000000000009,3) WHERE Status=0");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 6, run by case 6. Unguarded. The outstanding tables are created before the
     * voucher columns.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL(OutstandingMasterTable.createTableSql);
        db.execSQL(OutstandingDetailsTable.createTableSql);
        db.execSQL(CashCollectionMasterTable.upgradeV6Sql1);
        db.execSQL(CashCollectionMasterTable.upgradeV6Sql2);
        db.execSQL(CombinedEntryMasterSchema.upgradeV6Sql1);
        db.execSQL(CombinedEntryMasterSchema.upgradeV6Sql2);
        db.execSQL(PettyExpenseMasterTable.upgradeV6Sql1);
        db.execSQL(PettyExpenseMasterTable.upgradeV6Sql2);
        db.execSQL(StockTransferMasterTable.upgradeV6Sql1);
        db.execSQL(StockTransferMasterTable.upgradeV6Sql2);
        db.execSQL(PaymentMasterTable.upgradeV6Sql1);
        db.execSQL(PaymentMasterTable.upgradeV6Sql2);
        db.execSQL(SalesReturnMasterSchema.upgradeV6Sql1);
        db.execSQL(SalesReturnMasterSchema.upgradeV6Sql2);
        db.execSQL(SalesReturnDetailsSchema.upgradeV6Sql);
        db.execSQL(ReceiptMasterSchema.upgradeV6Sql1);
        db.execSQL(ReceiptMasterSchema.upgradeV6Sql2);
        db.execSQL(SalesOrderMasterSchema.upgradeV6Sql1);
        db.execSQL(SalesOrderMasterSchema.upgradeV6Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV6Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV6Sql2);
        db.execSQL(SalesMasterSchema.upgradeV6Sql1);
        db.execSQL(SalesMasterSchema.upgradeV6Sql2);
        db.execSQL(SalesMasterSchema.upgradeV6Sql3);
        db.execSQL(SalesMasterSchema.upgradeV6Sql4);
        db.execSQL(SalesMasterSchema.upgradeV6Sql5);
        db.execSQL(SalesMasterSchema.upgradeV6Sql6);
        db.execSQL(SalesDetailsSchema.upgradeV6Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV6Sql2);
    }

    /**
     * Step to version 40, run by case 40. Unguarded.
     */
    private void upgradeToVersion40(SQLiteDatabase db) {
        db.execSQL(GoodsReceiptCartSchema.createTableSql);
        db.execSQL(PartyMasterTable.upgradeV40Sql);
        db.execSQL(PhysicalStockMasterTable.createTableSql);
        db.execSQL(PhysicalStockDetailsTable.createTableSql);
        db.execSQL(SalesOrderMasterSchema.upgradeV40Sql);
        db.execSQL(CommonSettingsMigrations.upgradeV40Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV40Sql);
        db.execSQL(OrderToSalesPendingMasterSchema.createTableSql);
        db.execSQL(OrderApprovalMasterSchema.createTableSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.createTableSql);
    }

    /**
     * Step to version 64, run by case 64.
     */
    private void upgradeToVersion64(SQLiteDatabase db) {
        try {
            db.execSQL(AdditionalVisitCategoryTable.addByVisitMarkColumn);
            // Existing categories get 'No' in place of NULL ByVisitMark. This is skipped when the
            // column addition throws.
            db.execSQL("UPDATE AdditionalVisitCategoryMaster SET ByVisitMark=ifnull(ByVisitMark,'No')");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 7, run by case 7. Unguarded.
     */
    private void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL(PartyMasterTable.upgradeV7Sql);
        db.execSQL(OrderApprovalLedgerDetailsSchema.upgradeV7Sql);
    }

    /**
     * Step to version 41, run by case 41. Unguarded.
     */
    private void upgradeToVersion41(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.upgradeV41Sql1);
        db.execSQL(ItemMasterSchema.upgradeV41Sql2);
        db.execSQL(ItemBarcodeDetailsSchema.createTableSql);
    }

    /**
     * Step to version 65, run by case 65. One shared try, so the Registration changes are skipped
     * if the visit column or its backfill throws.
     */
    private void upgradeToVersion65(SQLiteDatabase db) {
        try {
            db.execSQL(VisitManagementSchema.addPurposeOfVisitColumn);
            // Existing visits get 'REGULAR' in place of NULL PurposeOfVisit.
            db.execSQL("UPDATE VisitManagement SET PurposeOfVisit=ifnull(PurposeOfVisit,'REGULAR')");
            db.execSQL(RegistrationSchema.upgradeV65Sql1);
            db.execSQL(RegistrationSchema.upgradeV65Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 8, run by case 8. Unguarded.
     */
    private void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.upgradeV8Sql);
        db.execSQL(SalesMasterSchema.upgradeV8Sql);
        db.execSQL(SalesOrderMasterSchema.upgradeV8Sql);
        db.execSQL(CommonSettingsMigrations.upgradeV8Sql1);
        db.execSQL(CommonSettingsMigrations.upgradeV8Sql2);
        db.execSQL(CommonSettingsTempSchema.upgradeV8Sql1);
        db.execSQL(CommonSettingsTempSchema.upgradeV8Sql2);
    }

    /**
     * Step to version 42, run by case 42. Unguarded.
     */
    private void upgradeToVersion42(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV42Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV42Sql);
    }

    /**
     * Step to version 66, run by case 66. One shared try across settings and voucher masters.
     */
    private void upgradeToVersion66(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV66Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV66Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV66Sql3);
            db.execSQL(CommonSettingsMigrations.upgradeV66Sql4);
            db.execSQL(CommonSettingsTempSchema.upgradeV66Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV66Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV66Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV66Sql4);
            db.execSQL(SalesMasterSchema.upgradeV66Sql);
            db.execSQL(SalesOrderMasterSchema.upgradeV66Sql);
            db.execSQL(SalesReturnMasterSchema.upgradeV66Sql);
            db.execSQL(CombinedEntryMasterSchema.upgradeV66Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 9, run by case 9. Unguarded.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.upgradeV9Sql1);
        db.execSQL(ItemMasterSchema.upgradeV9Sql2);
        db.execSQL(UserCompanyMappingSchema.createTableSql);
        db.execSQL(UserCompanyMappingTempSchema.createTableSql);
        db.execSQL(UserDetailsSchema.upgradeV9Sql);
        db.execSQL(OrderApprovalDetailsSchema.upgradeV9Sql);
    }

    /**
     * Step to version 67, run by case 67. One shared try.
     */
    private void upgradeToVersion67(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV67Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV67Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV67Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV67Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 43, run by case 43. Unguarded. The production tables are created before the
     * settings columns.
     */
    private void upgradeToVersion43(SQLiteDatabase db) {
        db.execSQL(ProductionCostCartSchema.createTableSql);
        db.execSQL(ProductionMasterSchema.createTableSql);
        db.execSQL(ProductionDetailsSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.upgradeV43Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV43Sql);
    }

    // for stock transfer
    private void clear(SQLiteDatabase db) {
        // Step to version 68, run by case 68. Every existing StockTransferReceiveMaster row is
        // deleted before StockTransferReceiveMasterSchema.createTable runs. If the delete throws,
        // the create and both settings statements are skipped, and the version still advances.
        try {
            db.execSQL("DELETE FROM StockTransferReceiveMaster");
            db.execSQL(StockTransferReceiveMasterSchema.createTable);

            db.execSQL(CommonSettingsMigrations.upgradeV68Sql);
            db.execSQL(CommonSettingsTempSchema.addSalesLblPrintSql);

        }catch (Exception ex){
        }
    }

    /**
     * Step to version 69, run by case 69. Unguarded.
     */
    private void upgradeToVersion69(SQLiteDatabase db) {
        db.execSQL(PriceLevelLinkGroupTable.createTableSql);
    }

    /**
     * Step to version 70, run by case 70. One shared try.
     */
    private void upgradeToVersion70(SQLiteDatabase db) {
        try {
            db.execSQL(SalesDetailsSchema.upgradeV70Sql1);
            db.execSQL(SalesDetailsSchema.upgradeV70Sql2);
            db.execSQL(SalesDetailsSchema.upgradeV70Sql3);
            db.execSQL(SalesOrderDetailsSchema.upgradeV70Sql1);
            db.execSQL(SalesOrderDetailsSchema.upgradeV70Sql2);
            db.execSQL(SalesOrderDetailsSchema.upgradeV70Sql3);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV70Sql1);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV70Sql2);
            db.execSQL(ExtraQtyFieldsCartSchema.upgradeV70Sql3);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 71, run by case 71. One shared try. The consignee tables come first, so a
     * failure there skips every column change after them.
     */
    private void upgradeToVersion71(SQLiteDatabase db) {
        try {
            db.execSQL(LedgerConsigneeAddressSchema.createTableSql);
            db.execSQL(SalesConsigneeAddressSchema.createTableSql);
            db.execSQL(SalesXFSingleDetailsSchema.upgradeV71Sql1);
            db.execSQL(SalesXFSingleDetailsSchema.upgradeV71Sql2);
            db.execSQL(SalesXFSingleDetailsSchema.upgradeV71Sql3);
            db.execSQL(SalesOrderXFSingleDetailsSchema.upgradeV71Sql1);
            db.execSQL(SalesOrderXFSingleDetailsSchema.upgradeV71Sql2);
            db.execSQL(SalesOrderXFSingleDetailsSchema.upgradeV71Sql3);
            db.execSQL(SalesMasterSchema.upgradeV71Sql1);
            db.execSQL(SalesMasterSchema.upgradeV71Sql2);
            db.execSQL(SalesMasterSchema.upgradeV71Sql3);
            db.execSQL(SalesMasterSchema.upgradeV71Sql4);
            db.execSQL(SalesMasterSchema.upgradeV71Sql5);
            db.execSQL(SalesMasterSchema.upgradeV71Sql6);
            db.execSQL(SalesReturnMasterSchema.upgradeV71Sql1);
            db.execSQL(SalesReturnMasterSchema.upgradeV71Sql2);
            db.execSQL(SalesReturnMasterSchema.upgradeV71Sql3);
            db.execSQL(SalesReturnMasterSchema.upgradeV71Sql4);
            db.execSQL(SalesReturnMasterSchema.upgradeV71Sql5);
            db.execSQL(DeliveryNoteDetailsSchema.upgradeV71Sql1);
            db.execSQL(DeliveryNoteDetailsSchema.upgradeV71Sql2);
            db.execSQL(DeliveryNoteDetailsSchema.upgradeV71Sql3);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 72, run by case 72. The consignee table has its own guard, separate from the
     * two column changes.
     */
    private void upgradeToVersion72(SQLiteDatabase db) {
        try {
            db.execSQL(SalesOrderConsigneeAddressSchema.createTableSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesOrderMasterSchema.upgradeV72Sql);
            db.execSQL(PartyMasterTable.upgradeV72Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 44, run by case 44. Unguarded.
     */
    private void upgradeToVersion44(SQLiteDatabase db) {
        db.execSQL(ItemMasterSchema.addExciseColumn);
        db.execSQL(SalesDetailsSchema.upgradeV44Sql1);
        db.execSQL(SalesDetailsSchema.upgradeV44Sql2);
        db.execSQL(SalesOrderDetailsSchema.upgradeV44Sql1);
        db.execSQL(SalesOrderDetailsSchema.upgradeV44Sql2);
        db.execSQL(SalesReturnDetailsSchema.upgradeV44Sql1);
        db.execSQL(SalesReturnDetailsSchema.upgradeV44Sql2);
        db.execSQL(SalesReturnDetailsSchema.upgradeV44Sql3);
        db.execSQL(SalesReturnDetailsSchema.upgradeV44Sql4);
        // The backfills turn NULL into 0. They run after every Excise column above is added, and
        // they would abort the upgrade if a column were missing.
        db.execSQL("UPDATE ItemMaster SET Excise=ifnull(Excise,0)");
        db.execSQL("UPDATE SalesDetails SET Excise=ifnull(Excise,0),ExciseAmt=ifnull(ExciseAmt,0)");
        db.execSQL("UPDATE SalesOrderDetails SET Excise=ifnull(Excise,0),ExciseAmt=ifnull(ExciseAmt,0)");
        db.execSQL("UPDATE SalesReturnDetails SET Excise=ifnull(Excise,0),RTExciseAmt=ifnull(RTExciseAmt,0),DExciseAmt=ifnull(DExciseAmt,0),RTDExciseAmt=ifnull(RTDExciseAmt,0)");
    }

    /**
     * Step to version 73, run by case 73. Each table's column and backfill share a try, separate
     * from the others.
     */
    private void upgradeToVersion73(SQLiteDatabase db) {
        try {
            db.execSQL(LedgerConsigneeAddressSchema.addGstinColumn);
            // NULL GSTIN becomes ''; rows already holding '' or a value are left as they are.
            db.execSQL("UPDATE LedgerConsigneeAddress SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesConsigneeAddressSchema.addGstinColumn);
            db.execSQL("UPDATE SalesConsigneeAddressDetails SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
        try {
            db.execSQL(SalesOrderConsigneeAddressSchema.addGstinColumn);
            db.execSQL("UPDATE SalesConsigneeAddressDetails SET GSTIN='' WHERE IFNULL(GSTIN,'')==''");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 74, run by case 74.
     */
    private void upgradeToVersion74(SQLiteDatabase db) {
        try {
            db.execSQL(RegularPrintFormatDetailsSchema.addIncAmtColumn);
            // NULL IncAmt becomes 0; any other value is left alone.
            db.execSQL("UPDATE RegularPrintFormatDetails SET IncAmt=0 WHERE IFNULL(IncAmt,0)==0");
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 75, run by case 75. One shared try.
     */
    private void upgradeToVersion75(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV75Sql);
            db.execSQL(CommonSettingsTempSchema.upgradeV75Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 45, run by case 45. It has four independent guards: the new tables, the
     * master columns, the details column and the cost cart column.
     */
    private void upgradeToVersion45(SQLiteDatabase db) {
        try {
            db.execSQL(ProductionBomCartSchema.createTableSql);
            db.execSQL(ProductionAdditionalCostSchema.createTableSql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionMasterSchema.upgradeV45Sql1);
            db.execSQL(ProductionMasterSchema.upgradeV45Sql2);
            db.execSQL(ProductionMasterSchema.upgradeV45Sql3);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionDetailsSchema.upgradeV45Sql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(ProductionCostCartSchema.upgradeV45Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 76, run by case 76. One shared try, so the first failing statement skips
     * every master and detail change after it.
     */
    private void upgradeToVersion76(SQLiteDatabase db) {
        try {
            db.execSQL(SalesMasterSchema.upgradeV76Sql1);
            db.execSQL(SalesMasterSchema.upgradeV76Sql2);
            db.execSQL(SalesReturnMasterSchema.upgradeV76Sql1);
            db.execSQL(SalesReturnMasterSchema.upgradeV76Sql2);
            db.execSQL(SalesOrderMasterSchema.upgradeV76Sql1);
            db.execSQL(SalesOrderMasterSchema.upgradeV76Sql2);
            db.execSQL(ReceiptMasterSchema.upgradeV76Sql1);
            db.execSQL(ReceiptMasterSchema.upgradeV76Sql2);
            db.execSQL(PaymentMasterTable.upgradeV76Sql1);
            db.execSQL(PaymentMasterTable.upgradeV76Sql2);
            db.execSQL(DeliveryNoteMasterSchema.upgradeV76Sql1);
            db.execSQL(DeliveryNoteMasterSchema.upgradeV76Sql2);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV76Sql1);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV76Sql2);
            db.execSQL(SalesDetailsSchema.upgradeV76Sql);
            db.execSQL(SalesXFSingleDetailsSchema.upgradeV76Sql);
            db.execSQL(CombinedEntryDetailsSchema.upgradeV76Sql);
            db.execSQL(SalesOrderDetailsSchema.upgradeV76Sql);
            db.execSQL(SalesOrderXFSingleDetailsSchema.upgradeV76Sql);
            db.execSQL(SalesReturnDetailsSchema.upgradeV76Sql);
            db.execSQL(DeliveryNoteDetailsSchema.upgradeV76Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 46, run by case 46. The four delivery note tables are unguarded. The
     * ItemMasterStock, OutstandingMaster and CompanyMaster changes each have their own guard.
     */
    private void upgradeToVersion46(SQLiteDatabase db) {
        db.execSQL(DeliveryNoteMasterSchema.createTableSql);
        db.execSQL(DeliveryNoteDetailsSchema.createTableSql);
        db.execSQL(DeliveryNoteLedgerSchema.createTableSql);
        db.execSQL(DeliveryNoteSOrderDetailsSchema.createTableSql);
        try {
            db.execSQL(ItemMasterStockSchema.upgradeV46Sql1);
            db.execSQL(ItemMasterStockSchema.upgradeV46Sql2);
            db.execSQL(ItemMasterStockSchema.upgradeV46Sql3);
            db.execSQL(ItemMasterStockSchema.upgradeV46Sql4);
        } catch (Exception ignored) {}
        try {
            db.execSQL(OutstandingMasterTable.upgradeV46Sql);
        } catch (Exception ignored) {}
        try {
            db.execSQL(CompanyMasterSchema.upgradeV46Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 77, run by case 77. One shared try. The godown mapping tables are created
     * only if all fourteen GodownMaster statements and the settings changes succeed.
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
            db.execSQL(CommonSettingsMigrations.upgradeV77Sql);
            db.execSQL(CommonSettingsTempSchema.upgradeV77Sql);
            db.execSQL(UserGodownMappingSchema.createTableSql);
            db.execSQL(UserGodownMappingTempSchema.createTableSql);
            db.execSQL(OrderApprovalDetailsSchema.upgradeV77Sql);
            db.execSQL(UserDetailsSchema.upgradeV77Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 78, run by case 78. One shared try, beginning with the cost centre table.
     */
    private void upgradeToVersion78(SQLiteDatabase db) {
        try {
            db.execSQL(CostCenterMasterSchema.createTableSql);
            db.execSQL(ReceiptMasterSchema.upgradeV78Sql1);
            db.execSQL(ReceiptMasterSchema.upgradeV78Sql2);
            db.execSQL(ReceiptMasterSchema.upgradeV78Sql3);
            db.execSQL(CommonSettingsMigrations.upgradeV78Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV78Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV78Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV78Sql2);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 79, run by case 79. One shared try.
     */
    private void upgradeToVersion79(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV79Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV79Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV79Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV79Sql2);
            db.execSQL(DeliveryNoteMasterSchema.upgradeV79Sql);
            db.execSQL(GoodsReceiptMasterSchema.upgradeV79Sql);
            db.execSQL(ReceiptMasterSchema.upgradeV79Sql);
            db.execSQL(PaymentMasterTable.upgradeV79Sql);
            db.execSQL(SalesOrderMasterSchema.upgradeV79Sql);
            db.execSQL(SalesMasterSchema.upgradeV79Sql);
            db.execSQL(SalesReturnMasterSchema.upgradeV79Sql1);
            db.execSQL(SalesReturnMasterSchema.upgradeV79Sql2);
            db.execSQL(SalesReturnMasterSchema.upgradeV79Sql3);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 47, run by case 47. The two tables are unguarded. The seven ItemMaster
     * statements share one try.
     */
    private void upgradeToVersion47(SQLiteDatabase db) {
        db.execSQL(AdditionalVisitCategoryTable.createTableSql);
        db.execSQL(VisitReportsSchema.createTableSql);
        try {
            db.execSQL(ItemMasterSchema.upgradeV47Sql1);
            db.execSQL(ItemMasterSchema.upgradeV47Sql2);
            db.execSQL(ItemMasterSchema.upgradeV47Sql3);
            db.execSQL(ItemMasterSchema.upgradeV47Sql4);
            db.execSQL(ItemMasterSchema.upgradeV47Sql5);
            db.execSQL(ItemMasterSchema.upgradeV47Sql6);
            db.execSQL(ItemMasterSchema.upgradeV47Sql7);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 80, run by case 80, the last one. onCreate has to produce the same schema.
     */
    private void upgradeToVersion80(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV80Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV80Sql2);
            db.execSQL(CommonSettingsMigrations.upgradeV80Sql3);
            db.execSQL(CommonSettingsTempSchema.upgradeV80Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV80Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV80Sql3);
            db.execSQL(ItemMasterSchema.upgradeV80Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 48, run by case 48. One shared try.
     */
    private void upgradeToVersion48(SQLiteDatabase db) {
        try {
            db.execSQL(CommonSettingsMigrations.upgradeV48Sql1);
            db.execSQL(CommonSettingsMigrations.upgradeV48Sql2);
            db.execSQL(CommonSettingsTempSchema.upgradeV48Sql1);
            db.execSQL(CommonSettingsTempSchema.upgradeV48Sql2);
        } catch (Exception ignored) {}
    }

    // The cases fall through on purpose, so every step from fromVersion up to DB_VERSION runs in order.
    private void applyUpgrades(SQLiteDatabase db, int fromVersion) {
        // fromVersion is the first version still to reach, because onUpgrade passes oldVersion +
        // 1. Case N runs the step that turns version N-1 into N, then falls into every later case.
        // For a file at version 66 that means upgradeToVersion67, then clear, then 69 through 80.
        // Only case 80 breaks. A fromVersion outside 2 to 80 lands on default and changes nothing.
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
            // This is the version 50 step. It only adds the XFSingle tables and print columns; it
            // does not rebuild the schema.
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
            // This is the version 68 step.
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
            // A new version goes after this case and takes over the break.
            case 80:
                upgradeToVersion80(db);
                break;
            default:
                break;
        }
    }

    /**
     * Step to version 10, run by case 10. Unguarded. It creates the stock request tables that
     * versions 52 and 53 later rewrite.
     */
    private void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL(StockRequestMasterTable.createTableSql);
        db.execSQL(StockRequestDetailsTable.createTableSql);
        db.execSQL(ItemPriceSchema.upgradeV10Sql);
        db.execSQL(ItemMasterSchema.upgradeV10Sql1);
        db.execSQL(ItemMasterSchema.upgradeV10Sql2);
        db.execSQL(ItemMasterSchema.upgradeV10Sql3);
        db.execSQL(ItemMasterSchema.upgradeV10Sql4);
        db.execSQL(ItemMasterSchema.upgradeV10Sql5);
        db.execSQL(ItemMasterSchema.upgradeV10Sql6);
        db.execSQL(ItemMasterSchema.upgradeV10Sql7);
        db.execSQL(CommonSettingsMigrations.upgradeV10Sql);
        db.execSQL(SalesMasterSchema.upgradeV10Sql1);
        db.execSQL(SalesMasterSchema.upgradeV10Sql2);
    }

    /**
     * Step to version 11, run by case 11. Unguarded.
     */
    private void upgradeToVersion11(SQLiteDatabase db) {
        db.execSQL(CommonSettingsTempSchema.upgradeV11Sql);
    }

    /**
     * Step to version 49, run by case 49. Guarded alone.
     */
    private void upgradeToVersion49(SQLiteDatabase db) {
        try {
            db.execSQL(PartyMasterTable.upgradeV49Sql);
        } catch (Exception ignored) {}
    }

    /**
     * Step to version 12, run by case 12. Unguarded. The ledger statement detail tables are
     * created after the master columns.
     */
    private void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL(LedgerStatementMasterSchema.upgradeV12Sql1);
        db.execSQL(LedgerStatementMasterSchema.upgradeV12Sql2);
        db.execSQL(LedgerStatementMasterSchema.upgradeV12Sql3);
        db.execSQL(LedgerStatementMasterSchema.upgradeV12Sql4);
        db.execSQL(LedgerStatementItemDetailsSchema.createTableSql);
        db.execSQL(LedgerStatementLedgerDetailsSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.upgradeV12Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV12Sql);
        db.execSQL(CompanyMasterSchema.upgradeV12Sql1);
        db.execSQL(CompanyMasterSchema.upgradeV12Sql2);
    }

    /**
     * Step to version 13, run by case 13. Unguarded.
     */
    private void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL(RegularPrintFormatMasterSchema.createTableSql);
        db.execSQL(RegularPrintFormatDetailsSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.upgradeV13Sql);
        db.execSQL(CommonSettingsTempSchema.upgradeV13Sql);
    }

    /**
     * Step to version 14, run by case 14. Unguarded.
     */
    private void upgradeToVersion14(SQLiteDatabase db) {
        db.execSQL(CommonSettingsMigrations.upgradeV14Sql);
    }

    /**
     * Runs only for a file with no version yet. It builds the whole latest schema directly, and
     * applyUpgrades never runs for that file. Every table an upgrade step creates has to be
     * created here too; CostCenterMaster, from version 78, is the last. These create statements
     * must already hold every column the steps add, or new and upgraded installs end up with
     * different schemas. Nothing is guarded, so one failure rolls the file back and the next open
     * starts over.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppVersionSchema.createTableSql);
        db.execSQL(AppInfoSchema.createTableSql);
        db.execSQL(RegistrationSchema.createTableSql);
        db.execSQL(CompanyMasterSchema.createTableSql);
        db.execSQL(OrderApprovalDetailsSchema.createTableSql);
        db.execSQL(UserDetailsSchema.createTableSql);
        db.execSQL(GodownMasterSchema.createTableSql);
        db.execSQL(PriceListSchema.createTableSql);
        db.execSQL(StockGroupMasterTable.createTableSql);
        db.execSQL(StockCategoryMasterTable.createTableSql);
        db.execSQL(LedgerGroupSchema.createTableSql);
        db.execSQL(BankLedgerTable.createTableSql);
        db.execSQL(PartyMasterTable.createTableSql);
        db.execSQL(ItemMasterSchema.createTableSql);
        db.execSQL(ItemPriceSchema.createTableSql);
        db.execSQL(SalesMasterSchema.createTableSql);
        db.execSQL(SalesDetailsSchema.createTableSql);
        db.execSQL(SalesLedgerDetailsSchema.createTableSql);
        db.execSQL(SalesLedgerDetails2Schema.createTableSql);
        db.execSQL(SalesOrderMasterSchema.createTableSql);
        db.execSQL(SalesOrderDetailsSchema.createTableSql);
        db.execSQL(SalesOrderLedgerDetails2Schema.createTableSql);
        db.execSQL(SalesOrderLedgerDetailsSchema.createTableSql);
        db.execSQL(ReceiptMasterSchema.createTableSql);
        db.execSQL(ReceiptDetailsSchema.createTableSql);
        db.execSQL(ReceiptBillCartSchema.createTableSql);
        db.execSQL(SalesReturnMasterSchema.createTableSql);
        db.execSQL(SalesReturnDetailsSchema.createTableSql);
        db.execSQL(SalesReturnLedgerDetails2Schema.createTableSql);
        db.execSQL(SalesReturnLedgerDetailsSchema.createTableSql);
        db.execSQL(PaymentMasterTable.createTableSql);
        db.execSQL(LedgerStatementSchema.createTableSql);
        db.execSQL(StockTransferMasterTable.createTableSql);
        db.execSQL(StockTransferDetailsTable.createTableSql);
        db.execSQL(StockTransferReceiveMasterSchema.createTableSql);
        db.execSQL(StockTransferReceiveDetailsTable.createTableSql);
        db.execSQL(PackingSlipMasterSchema.createTableSql);
        db.execSQL(PackingSlipDetailsSchema.createTableSql);
        db.execSQL(SyncLogSchema.createTableSql);
        db.execSQL(OrderApprovalLedgerDetailsSchema.createTableSql);
        db.execSQL(SavedItemDetailsTable.createTableSql);
        db.execSQL(VoucherTypeMasterSchema.createTableSql);
        db.execSQL(AdditionalLedgerTable.createTableSql);
        db.execSQL(AppSettingsTable.createTableSql);
        db.execSQL(ItemMasterStockSchema.createTableSql);
        db.execSQL(TransactionMenuSchema.createTableSql);
        db.execSQL(ItemDetailsCartSchema.createTableSql);
        db.execSQL(SalesBillMasterSchema.createTableSql);
        db.execSQL(BillWiseOutstandingTable.createTableSql);
        db.execSQL(StockTransferInDetailsTable.createTableSql);
        db.execSQL(StockTransferInMasterTable.createTableSql);
        db.execSQL(ItemBomDetailsSchema.createTableSql);
        db.execSQL(SalesBillDetailsSchema.createTableSql);
        db.execSQL(TripManagementSchema.createTableSql);
        db.execSQL(CommonSettingsMigrations.createTableSql);
        db.execSQL(NewPartyMasterSchema.createTableSql);
        db.execSQL(VisitManagementSchema.createTableSql);
        db.execSQL(ExpenseCategoryMasterSchema.createTableSql);
        db.execSQL(PettyExpenseMasterTable.createTableSql);
        db.execSQL(PettyExpenseDetailsTable.createTableSql);
        db.execSQL(PettyExpenseDetailsCartTable.createTableSql);
        db.execSQL(LoginDetailsSchema.createTableSql);
        db.execSQL(LedgerStatementMasterSchema.createTableSql);
        db.execSQL(CombinedItemDetailsCartSchema.createTableSql);
        db.execSQL(CombinedEntryMasterSchema.createTableSql);
        db.execSQL(CombinedEntryDetailsSchema.createTableSql);
        db.execSQL(OpeningStockSchema.createTableSql);
        db.execSQL(CurrencyDenominationMasterSchema.createTableSql);
        db.execSQL(CashCollectionMasterTable.createTableSql);
        db.execSQL(CashCollectionDetailsTable.createTableSql);
        db.execSQL(CashCollectionDetailsCartTable.createTableSql);
        db.execSQL(TcsMasterSchema.createTableSql);
        db.execSQL(CommonSettingsTempSchema.createTableSql);
        db.execSQL(OutstandingMasterTable.createTableSql);
        db.execSQL(OutstandingDetailsTable.createTableSql);
        db.execSQL(UserCompanyMappingSchema.createTableSql);
        db.execSQL(UserCompanyMappingTempSchema.createTableSql);
        db.execSQL(StockRequestMasterTable.createTableSql);
        db.execSQL(StockRequestDetailsTable.createTableSql);
        db.execSQL(LedgerStatementItemDetailsSchema.createTableSql);
        db.execSQL(LedgerStatementLedgerDetailsSchema.createTableSql);
        db.execSQL(RegularPrintFormatMasterSchema.createTableSql);
        db.execSQL(RegularPrintFormatDetailsSchema.createTableSql);
        db.execSQL(SalesSOrderDetailsSchema.createTableSql);
        db.execSQL(SalesSOrderDetailsCartSchema.createTableSql);
        db.execSQL(PrinterMasterSchema.createTable);
        db.execSQL(BillWiseDetailsTable.createTableSql);
        db.execSQL(SalesReturnBillDetailsSchema.createTableSql);
        db.execSQL(SchemeDetailsCartTable.createTableSql);
        db.execSQL(SalesSchemeDetailsSchema.createTableSql);
        db.execSQL(SalesOrderSchemeDetailsSchema.createTableSql);
        db.execSQL(LocationTrackingMasterSchema.createTableSql);
        db.execSQL(ExtraQtyFieldsCartSchema.createTableSql);
        db.execSQL(SalesPaymentModeDetailsSchema.createTableSql);
        db.execSQL(SalesHoldMasterSchema.createTableSql);
        db.execSQL(SalesHoldDetailsSchema.createTableSql);
        db.execSQL(SalesHoldExtraItemQtyDetailsSchema.createTableSql);
        db.execSQL(ItemBatchMasterSchema.createTableSql);
        db.execSQL(GoodsReceiptMasterSchema.createTableSql);
        db.execSQL(GoodsReceiptDetailsSchema.createTableSql);
        db.execSQL(GoodsReceiptCartSchema.createTableSql);
        db.execSQL(PhysicalStockMasterTable.createTableSql);
        db.execSQL(PhysicalStockDetailsTable.createTableSql);
        db.execSQL(OrderToSalesPendingMasterSchema.createTableSql);
        db.execSQL(OrderApprovalMasterSchema.createTableSql);
        db.execSQL(OrderToSalesPendingDetailsSchema.createTableSql);
        db.execSQL(ItemBarcodeDetailsSchema.createTableSql);
        db.execSQL(ProductionCostCartSchema.createTableSql);
        db.execSQL(ProductionMasterSchema.createTableSql);
        db.execSQL(ProductionDetailsSchema.createTableSql);
        db.execSQL(ProductionBomCartSchema.createTableSql);
        db.execSQL(ProductionAdditionalCostSchema.createTableSql);
        db.execSQL(DeliveryNoteMasterSchema.createTableSql);
        db.execSQL(DeliveryNoteDetailsSchema.createTableSql);
        db.execSQL(DeliveryNoteLedgerSchema.createTableSql);
        db.execSQL(DeliveryNoteSOrderDetailsSchema.createTableSql);
        db.execSQL(AdditionalVisitCategoryTable.createTableSql);
        db.execSQL(VisitReportsSchema.createTableSql);
        db.execSQL(SalesXFSingleDetailsSchema.createTableSql);
        db.execSQL(SalesOrderXFSingleDetailsSchema.createTableSql);
        db.execSQL(PartyDiscountSlabTable.createTableSql);
        db.execSQL(PriceLevelLinkGroupTable.createTableSql);
        db.execSQL(LedgerConsigneeAddressSchema.createTableSql);
        db.execSQL(SalesConsigneeAddressSchema.createTableSql);
        db.execSQL(SalesOrderConsigneeAddressSchema.createTableSql);
        db.execSQL(UserGodownMappingSchema.createTableSql);
        db.execSQL(UserGodownMappingTempSchema.createTableSql);
        db.execSQL(CostCenterMasterSchema.createTableSql);
    }

    /**
     * newVersion is not used; the upgrade always runs to the end of the switch at case 80.
     * SQLiteOpenHelper calls this only when the stored version is below DB_VERSION, so oldVersion
     * is at least 1 here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        applyUpgrades(db, oldVersion + 1);
    }
}
