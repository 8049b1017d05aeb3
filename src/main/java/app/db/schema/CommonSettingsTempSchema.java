/*
 * Holds SQL text for a settings table in SQLite whose rows carry a CompanyID: one CREATE TABLE
 * statement listing every column, and a set of ALTER TABLE strings that each add one of those
 * columns with a default. The create statement uses IF NOT EXISTS, so where the table already
 * exists it changes nothing, even if the existing table has fewer columns. The ALTER strings bring
 * such an older table up to the current column set. Running an ALTER whose column is already
 * present fails with a duplicate-column error, so each one is only valid against a table that
 * lacks its column. Nothing in this class runs the statements; it only declares them.
 */
package app.db.schema;

/**
 * Every member is a public static String, so callers read the statements straight off the class
 * without creating an instance, and the class keeps no other state.
 */
public class CommonSettingsTempSchema {

     /**
      * No column here has a DEFAULT clause, so on a freshly created table any column an INSERT
      * leaves out is NULL. A table upgraded through the ALTER strings below instead carries each
      * added column's default, both for rows that existed when it was added and for later inserts
      * that omit it. For example, RoundOffValue reads NULL on a new-table row inserted without it,
      * but '1.00' on an upgraded table. Most flags are VARCHAR with text affinity, so comparisons
      * must match the stored text exactly. No primary key or unique constraint is declared, so the
      * table accepts several rows with the same CompanyID.
      */
     public static String createCommonSettingsTempSql = "Create Table IF NOT EXISTS CommonSettingsTemp(" +
            "CompanyID INTEGER," +
            "DisplayMode VARCHAR," +
            "InclusiveRate VARCHAR," +
            "ItemWiseDiscount VARCHAR," +
            "CashSale VARCHAR," +
            "SalesVchType VARCHAR," +
            "OrderVchType VARCHAR," +
            "AdditionalDisc VARCHAR," +
            "AddDiscItemWise VARCHAR," +
            "PartyItemLastDis VARCHAR," +
            "NegativeStock VARCHAR," +
            "SRQtySettings VARCHAR," +
            "RTQty VARCHAR," +
            "RPQty VARCHAR," +
            "DQty VARCHAR," +
            "DefaultCashSale VARCHAR," +
            "SyncAlert VARCHAR," +
            "Narration VARCHAR," +
            "OutstandingInPrint VARCHAR," +
            "RPLInPrint VARCHAR," +
            "ARAdvanceAmt VARCHAR," +
            "NarrationInPrint VARCHAR," +
            "IWDiscoundPerQty VARCHAR," +
            "SOVchNoUserwise VARCHAR," +
            "IncRateInPrint VARCHAR," +
            "ExpenseToTally VARCHAR," +
            "OrderDeliveryDate VARCHAR," +
            "ChangeVchDate VARCHAR," +
            "DialogItemEntry VARCHAR," +
            "TransferNegSTK VARCHAR," +
            "A4Format INTEGER," +
            "AddDiscInReceipt VARCHAR," +
            "PrintODetailsOnly VARCHAR," +
            "TaxSummaryInPrint VARCHAR," +
            "MobileOrderToSale VARCHAR," +
            "RoundOff VARCHAR," +
            "RoundOffValue VARCHAR," +
            "EstHideKeyWord VARCHAR," +
            "EstKeyWord VARCHAR," +
            "FastPOS VARCHAR," +
            "SkipQtyEntry VARCHAR," +
            "SkipRateEntry VARCHAR," +
            "A4ShorPrOutstanding VARCHAR," +
            "LocNameInBTPrint VARCHAR," +
            "SalesLblPrint VARCHAR," +
            "SalesmanNamePrint VARCHAR," +
            "AMTInWordsPrint VARCHAR," +
            "RefInRecPrint VARCHAR," +
            "LimitPrintCount VARCHAR," +
            "PrintCount INTEGER," +
            "SwitchPrinter VARCHAR," +
            "EstBillDate VARCHAR," +
            "EstBillNo VARCHAR," +
            "MultMainLoc VARCHAR," +
            "UAEBTPrintFormat VARCHAR," +
            "LogoInPrint VARCHAR," +
            "CancelVoucher VARCHAR," +
            "CrDrRefInReceipt VARCHAR," +
            "ReferenceInCNote VARCHAR," +
            "NewSaleInReference VARCHAR," +
            "FreeItemScheme VARCHAR," +
            "ItemStockWithValue VARCHAR," +
            "SyncTimeControl VARCHAR," +
            "SyncTime VARCHAR," +
            "BillBlocking VARCHAR," +
            "OverDueDays INTEGER," +
            "BarcodeSettings VARCHAR," +
            "ItemBarLength INTEGER," +
            "BarStartNo INTEGER," +
            "BarQtyLength INTEGER," +
            "ItemBarStart INTEGER," +
            "ItemBarEnd INTEGER," +
            "BarQtyStart INTEGER," +
            "BarQtyEnd INTEGER," +
            "UPriceStart INTEGER," +
            "UPriceEnd INTEGER," +
            "hasQty VARCHAR," +
            "hasUnitPrice VARCHAR," +
            "BarcodeLength INTEGER," +
            "OverDueInfo VARCHAR," +
            "OverDueInfoDays INTEGER," +
            "ClosingRate VARCHAR," +
            "SalesRate VARCHAR," +
            "ItemMRP VARCHAR," +
            "XQtyEntry VARCHAR," +
            "XFieldUnit VARCHAR," +
            "LPONO VARCHAR," +
            "GSTDisplay VARCHAR," +
            "MultipleBarcode VARCHAR," +
            "POSCollection VARCHAR," +
            "OrderApproval VARCHAR," +
            "SealInPrint VARCHAR," +
            "UPIQRInPrint VARCHAR," +
            "SOSPartialConversion VARCHAR," +
            "SODVPartialConversion VARCHAR," +
            "MRPInPrint VARCHAR," +
            "LPODetailsInPrint VARCHAR," +
            "XFSingleEntryView VARCHAR," +
            "OrderNegSTK VARCHAR," +
            "OverDueDaysBlocking VARCHAR," +
            "CreditLimitBlocking VARCHAR," +
            "OverDueNoOfBillsBlocking VARCHAR," +
            "OverDueNoOfBills INTEGER," +
            "AllowCashSales VARCHAR," +
            "BillBlockInSales VARCHAR," +
            "BillBlockInOrder VARCHAR," +
            "HideTAXPerc VARCHAR," +
            "EListWithIncRate VARCHAR," +
            "XFieldMUALTUDialog VARCHAR," +
            "XFieldInPrint VARCHAR," +
            "XField1Label VARCHAR," +
            "XField2Label VARCHAR," +
            "CategoryFilter VARCHAR," +
            "MultipleCategoryFilter VARCHAR," +
            "CategoryAsGroup VARCHAR," +
            "EstPrintWithCustDetails VARCHAR," +
            "EstPrintLabel VARCHAR," +
            "EstPrintFromReport VARCHAR," +
            "ShowItemAlias VARCHAR," +
            "ShowItemCode VARCHAR," +
            "SyncMenu VARCHAR," +
            "TimeStamp VARCHAR," +
            "SalesTimeStamp VARCHAR," +
            "SOTimeStamp VARCHAR," +
            "SRTimeStamp VARCHAR," +
            "ReportsPeriod VARCHAR," +
            "PeriodFilter VARCHAR," +
            "AUTInTransfer VARCHAR," +
            "PrintBothRate VARCHAR," +
            "PrintGodownAddress VARCHAR," +
            "CostCenterInReceipt VARCHAR," +
            "PrintDateInBTPrinter VARCHAR," +
            "CashSaleReturn VARCHAR," +
            "DefaultCashSalesReturn VARCHAR," +
            "SOSForOnlyGodown VARCHAR," +
            "SOSSyncDaysValue VARCHAR," +
            "SOSSyncDaysMode VARCHAR);";

     /**
      * Each ALTER string adds exactly one column, since SQLite's ADD COLUMN takes one column per
      * statement. Each one names a column the create statement above already declares, so against
      * a table built from that statement every one of them fails as a duplicate column. The
      * DEFAULT is filled into every existing row when the column is added; here rows saved before
      * hasQty existed read 'No' afterwards.
      */
     public static String addHasQtySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN hasQty VARCHAR DEFAULT 'No'";
     public static String addHasUnitPriceSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN hasUnitPrice VARCHAR DEFAULT 'No'";
     public static String addPrintGodownAddressSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PrintGodownAddress VARCHAR DEFAULT 'No'";
     public static String addOrderDeliveryDateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OrderDeliveryDate VARCHAR DEFAULT 'No'";
     /**
      * Integer columns added here default to the number 0 rather than text, so on an upgraded
      * table BarcodeLength reads 0 for older rows instead of NULL.
      */
     public static String addBarcodeLengthSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarcodeLength INTEGER DEFAULT 0";
     public static String addCostCenterInReceiptSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CostCenterInReceipt VARCHAR DEFAULT 'No'";
     public static String addChangeVchDateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ChangeVchDate VARCHAR DEFAULT 'No'";
     public static String addOverDueInfoSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueInfo VARCHAR DEFAULT 'No'";
     /**
      * The column is spelled PrintDateInBTPrinter, as in the create statement, while the field
      * name differs in case; SQLite matches column names case-insensitively, so only the spelling
      * of the letters matters.
      */
     public static String addPrintDateInBtPrinterSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PrintDateInBTPrinter VARCHAR DEFAULT 'No'";
     public static String addDialogItemEntrySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN DialogItemEntry VARCHAR DEFAULT 'No'";
     public static String addOverDueInfoDaysSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueInfoDays INTEGER DEFAULT 0";
     public static String addCashSaleReturnSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CashSaleReturn VARCHAR DEFAULT 'No'";
     public static String addTransferNegStkSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN TransferNegSTK VARCHAR DEFAULT 'No'";
     /**
      * ClosingRate is one of four ALTER strings whose default is 'Yes' rather than 'No', so rows
      * that predate it read 'Yes' once this runs.
      */
     public static String addClosingRateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ClosingRate VARCHAR DEFAULT 'Yes'";
     public static String addDefaultCashSalesReturnSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN DefaultCashSalesReturn VARCHAR DEFAULT 'No'";
     /**
      * A4Format is the only added INTEGER column whose default is 1 rather than 0, so upgraded
      * rows read 1 here.
      */
     public static String addA4FormatSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN A4Format INTEGER DEFAULT 1";
     public static String addSalesRateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SalesRate VARCHAR DEFAULT 'No'";
     public static String addSosForOnlyGodownSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SOSForOnlyGodown VARCHAR DEFAULT 'No'";
     public static String addAddDiscInReceiptSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN AddDiscInReceipt VARCHAR DEFAULT 'No'";
     public static String addItemMrpSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ItemMRP VARCHAR DEFAULT 'No'";
     /**
      * An empty-string default gives existing rows '' rather than NULL. Code reading
      * SOSSyncDaysValue therefore sees '' on an upgraded table but NULL on a fresh table when the
      * insert omitted it, and both cases need handling.
      */
     public static String addSosSyncDaysValueSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SOSSyncDaysValue VARCHAR DEFAULT ''";
     public static String addPrintOdetailsOnlySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PrintODetailsOnly VARCHAR DEFAULT 'No'";
     public static String addXQtyEntrySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XQtyEntry VARCHAR DEFAULT 'No'";
     /**
      * SOSSyncDaysMode defaults to 'ALL', not to a Yes/No value, so a check for 'Yes' or 'No'
      * never matches an upgraded row's value here.
      */
     public static String addSosSyncDaysModeSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SOSSyncDaysMode VARCHAR DEFAULT 'ALL'";
     public static String addTaxSummaryInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN TaxSummaryInPrint VARCHAR DEFAULT 'No'";
     public static String addXFieldUnitSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XFieldUnit VARCHAR DEFAULT ''";
     public static String addMobileOrderToSaleSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN MobileOrderToSale VARCHAR DEFAULT 'No'";
     public static String addLponoSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN LPONO VARCHAR DEFAULT 'No'";
     public static String addRoundOffSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN RoundOff VARCHAR DEFAULT 'No'";
     public static String addGstDisplaySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN GSTDisplay VARCHAR DEFAULT 'No'";
     /**
      * RoundOffValue holds a number as text. Existing rows get the string '1.00', which stays text
      * under VARCHAR affinity, so Java code reads it as the string "1.00" and must parse it, to
      * 1.0, before doing arithmetic.
      */
     public static String addRoundOffValueSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN RoundOffValue VARCHAR DEFAULT '1.00'";
     public static String addMultipleBarcodeSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN MultipleBarcode VARCHAR DEFAULT 'No'";
     public static String addEstHideKeyWordSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstHideKeyWord VARCHAR DEFAULT 'No'";
     public static String addPosCollectionSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN POSCollection VARCHAR DEFAULT 'No'";
     /**
      * EstKeyWord defaults to '' while EstHideKeyWord above defaults to 'No', so an upgraded row
      * starts with that flag at 'No' and an empty keyword.
      */
     public static String addEstKeyWordSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstKeyWord VARCHAR DEFAULT ''";
     public static String addOrderApprovalSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OrderApproval VARCHAR DEFAULT 'No'";
     public static String addFastPosSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN FastPOS VARCHAR DEFAULT 'No'";
     public static String addSealInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SealInPrint VARCHAR DEFAULT 'No'";
     public static String addSkipQtyEntrySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SkipQtyEntry VARCHAR DEFAULT 'No'";
     public static String addUpiQrInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN UPIQRInPrint VARCHAR DEFAULT 'No'";
     public static String addSkipRateEntrySql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SkipRateEntry VARCHAR DEFAULT 'No'";
     public static String addSosPartialConversionSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SOSPartialConversion VARCHAR DEFAULT 'No'";
     public static String addA4ShorPrOutstandingSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN A4ShorPrOutstanding VARCHAR DEFAULT 'No'";
     public static String addSodvPartialConversionSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SODVPartialConversion VARCHAR DEFAULT 'No'";
     public static String addLocNameInBtPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN LocNameInBTPrint VARCHAR DEFAULT 'No'";
     /**
      * MRPInPrint is another 'Yes' default, so upgraded rows read 'Yes'. A fresh-table row
      * inserted without it is NULL, which a check for 'Yes' treats differently.
      */
     public static String addMrpInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN MRPInPrint VARCHAR DEFAULT 'Yes'";
     public static String addSalesLblPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SalesLblPrint VARCHAR DEFAULT 'No'";
     public static String addLpoDetailsInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN LPODetailsInPrint VARCHAR DEFAULT 'No'";
     public static String addSalesmanNamePrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SalesmanNamePrint VARCHAR DEFAULT 'No'";
     public static String addXFSingleEntryViewSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XFSingleEntryView VARCHAR DEFAULT 'No'";
     public static String addAmtInWordsPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN AMTInWordsPrint VARCHAR DEFAULT 'No'";
     public static String addOrderNegStkSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OrderNegSTK VARCHAR DEFAULT 'No'";
     public static String addRefInRecPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN RefInRecPrint VARCHAR DEFAULT 'No'";
     public static String addOverDueDaysBlockingSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueDaysBlocking VARCHAR DEFAULT 'No'";
     public static String addLimitPrintCountSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN LimitPrintCount VARCHAR DEFAULT 'No'";
     public static String addCreditLimitBlockingSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CreditLimitBlocking VARCHAR DEFAULT 'No'";
     /**
      * PrintCount is INTEGER with default 0, beside the text column LimitPrintCount defaulting to
      * 'No'; upgraded rows start with 0 here and 'No' there.
      */
     public static String addPrintCountSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PrintCount INTEGER DEFAULT 0";
     public static String addOverDueNoOfBillsBlockingSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueNoOfBillsBlocking VARCHAR DEFAULT 'No'";
     public static String addSwitchPrinterSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SwitchPrinter VARCHAR DEFAULT 'No'";
     public static String addOverDueNoOfBillsSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueNoOfBills INTEGER DEFAULT 0";
     public static String addEstBillDateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstBillDate VARCHAR DEFAULT 'No'";
     public static String addAllowCashSalesSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN AllowCashSales VARCHAR DEFAULT 'No'";
     public static String addEstBillNoSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstBillNo VARCHAR DEFAULT 'No'";
     public static String addBillBlockInSalesSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BillBlockInSales VARCHAR DEFAULT 'No'";
     public static String addMultMainLocSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN MultMainLoc VARCHAR DEFAULT 'No'";
     public static String addBillBlockInOrderSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BillBlockInOrder VARCHAR DEFAULT 'No'";
     public static String addUaebtPrintFormatSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN UAEBTPrintFormat VARCHAR DEFAULT 'No'";
     public static String addHideTaxPercSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN HideTAXPerc VARCHAR DEFAULT 'No'";
     public static String addLogoInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN LogoInPrint VARCHAR DEFAULT 'No'";
     public static String addEListWithIncRateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EListWithIncRate VARCHAR DEFAULT 'No'";
     public static String addCancelVoucherSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CancelVoucher VARCHAR DEFAULT 'No'";
     public static String addXFieldMualtuDialogSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XFieldMUALTUDialog VARCHAR DEFAULT 'No'";
     public static String addCrDrRefInReceiptSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CrDrRefInReceipt VARCHAR DEFAULT 'No'";
     public static String addXFieldInPrintSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XFieldInPrint VARCHAR DEFAULT 'No'";
     public static String addReferenceInCNoteSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ReferenceInCNote VARCHAR DEFAULT 'No'";
     /**
      * Label columns default to '', so upgraded rows carry an empty label rather than NULL.
      */
     public static String addXField1LabelSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XField1Label VARCHAR DEFAULT ''";
     public static String addNewSaleInReferenceSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN NewSaleInReference VARCHAR DEFAULT 'No'";
     public static String addXField2LabelSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN XField2Label VARCHAR DEFAULT ''";
     public static String addFreeItemSchemeSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN FreeItemScheme VARCHAR DEFAULT 'No'";
     public static String addCategoryFilterSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CategoryFilter VARCHAR DEFAULT 'No'";
     /**
      * ItemStockWithValue is a further 'Yes' default, so upgraded rows read 'Yes' here.
      */
     public static String addItemStockWithValueSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ItemStockWithValue VARCHAR DEFAULT 'Yes'";
     public static String addMultipleCategoryFilterSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN MultipleCategoryFilter VARCHAR DEFAULT 'No'";
     public static String addSyncTimeControlSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SyncTimeControl VARCHAR DEFAULT 'No'";
     public static String addCategoryAsGroupSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN CategoryAsGroup VARCHAR DEFAULT 'No'";
     /**
      * SyncTime is text defaulting to '', unlike SyncTimeControl two lines up, which defaults to
      * 'No'.
      */
     public static String addSyncTimeSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SyncTime VARCHAR DEFAULT ''";
     public static String addEstPrintWithCustDetailsSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstPrintWithCustDetails VARCHAR DEFAULT 'Yes'";
     public static String addBillBlockingSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BillBlocking VARCHAR DEFAULT 'No'";
     public static String addEstPrintLabelSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstPrintLabel VARCHAR DEFAULT ''";
     /**
      * OverDueDays, like OverDueNoOfBills and OverDueInfoDays, is INTEGER with default 0, so
      * upgraded rows read 0 rather than NULL.
      */
     public static String addOverDueDaysSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN OverDueDays INTEGER DEFAULT 0";
     public static String addEstPrintFromReportSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN EstPrintFromReport VARCHAR DEFAULT 'No'";
     public static String addBarcodeSettingsSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarcodeSettings VARCHAR DEFAULT 'No'";
     public static String addShowItemAliasSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ShowItemAlias VARCHAR DEFAULT 'No'";
     /**
      * ItemBarLength and the barcode columns added among the lines that follow (BarStartNo,
      * BarQtyLength, ItemBarStart, ItemBarEnd, BarQtyStart, BarQtyEnd, UPriceStart, UPriceEnd) are
      * all INTEGER with default 0. On an upgraded table each start and end pair therefore reads 0
      * and 0 until it is set.
      */
     public static String addItemBarLengthSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ItemBarLength INTEGER DEFAULT 0";
     public static String addShowItemCodeSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ShowItemCode VARCHAR DEFAULT 'No'";
     public static String addBarStartNoSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarStartNo INTEGER DEFAULT 0";
     public static String addSyncMenuSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SyncMenu VARCHAR DEFAULT 'No'";
     public static String addBarQtyLengthSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarQtyLength INTEGER DEFAULT 0";
     /**
      * TimeStamp and the SalesTimeStamp, SOTimeStamp and SRTimeStamp columns below are VARCHAR
      * with default 'No', so upgraded rows hold that text, not a time value.
      */
     public static String addTimeStampSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN TimeStamp VARCHAR DEFAULT 'No'";
     public static String addItemBarStartSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ItemBarStart INTEGER DEFAULT 0";
     public static String addSalesTimeStampSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SalesTimeStamp VARCHAR DEFAULT 'No'";
     public static String addItemBarEndSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ItemBarEnd INTEGER DEFAULT 0";
     public static String addSoTimeStampSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SOTimeStamp VARCHAR DEFAULT 'No'";
     public static String addBarQtyStartSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarQtyStart INTEGER DEFAULT 0";
     public static String addSrTimeStampSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN SRTimeStamp VARCHAR DEFAULT 'No'";
     public static String addBarQtyEndSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN BarQtyEnd INTEGER DEFAULT 0";
     public static String addReportsPeriodSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN ReportsPeriod VARCHAR DEFAULT 'No'";
     public static String addUPriceStartSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN UPriceStart INTEGER DEFAULT 0";
     /**
      * PeriodFilter defaults to 'ALL', like SOSSyncDaysMode, so it is not a Yes/No flag.
      */
     public static String addPeriodFilterSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PeriodFilter VARCHAR DEFAULT 'ALL'";
     public static String addUPriceEndSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN UPriceEnd INTEGER DEFAULT 0";
     public static String addAutInTransferSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN AUTInTransfer VARCHAR DEFAULT 'No'";
     /**
      * A column added to the create statement later also needs its own ALTER string here.
      * Otherwise tables created before it never gain the column, because the IF NOT EXISTS create
      * leaves them untouched.
      */
     public static String addPrintBothRateSql = "ALTER TABLE CommonSettingsTemp ADD COLUMN PrintBothRate VARCHAR DEFAULT 'No'";
}
